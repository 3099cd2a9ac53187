/*
 * Top of the component tree for one form. Components queue events here; after the superclass runs
 * each of the decode, validation and update passes, the matching process method broadcasts the
 * events tagged for that phase, and processApplication broadcasts the invoke-application events
 * without a child pass. The root also issues sequential generated ids, resolves the locale, finds
 * the first Form below it and holds form-wide settings. saveState and restoreState share a
 * twelve-slot array whose order both methods must keep.
 */
package javax.matrix.faces.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MFacesEvent;
import javax.matrix.faces.event.MPhaseId;

import com.gallarel.form.model.component.basic.Form;

/**
 * The root of a view (one form). It keeps the queued events and broadcasts them at the end of
 * each phase, hands out generated ids and carries the form-wide settings.
 */
public class MUIViewRoot extends MUIComponentBase {
    public static final String COMPONENT_TYPE = "javax.faces.ViewRoot";
    public static final String COMPONENT_FAMILY = "javax.faces.ViewRoot";
    /**
     * Prefix of every id from createUniqueId, for example j_id0 and j_id1.
     */
    public static final String UNIQUE_ID_PREFIX = "j_id";

    private String viewId;
    /**
     * The render kit used until setRenderKitId or restoreState replaces it.
     */
    private String renderKitId = "HTML_BASIC";
    private Locale locale;
    private String formTId;
    private boolean designTimeFlag;
    private String renderType;
    /**
     * Starts as TRUE; the Boolean setter also accepts null, which the boolean overload cannot
     * produce.
     */
    private Boolean enableForm = Boolean.TRUE;
    /**
     * Neither this field nor locale is in the saved state, so on a freshly restored root both keep
     * their defaults.
     */
    private boolean isLoading;
    private String onLoad;
    private String validAlert;
    private String style;
    private String styleClass;
    /**
     * Saved and restored, so generated ids continue after a restore instead of starting again at
     * j_id0.
     */
    private int lastId;
    /**
     * Created by the first queueEvent and null until then, which broadcastEvents treats as nothing
     * to do.
     */
    private List<MFacesEvent> events;

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public String getTagName() {
        return "viewRoot";
    }

    public String createUniqueId() {
        // Post-increment: a fresh root gives j_id0, then j_id1; each root keeps its own counter.
        return UNIQUE_ID_PREFIX + (lastId++);
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getRenderKitId() {
        return renderKitId;
    }

    public void setRenderKitId(String renderKitId) {
        this.renderKitId = renderKitId;
    }

    public Locale getLocale() {
        // Order of choice: the locale set here, then the request locale, then the JVM default, so
        // the result is never null.
        if (locale != null) {
            return locale;
        }
        MFacesContext context = getFacesContext();
        if (context != null && context.getExternalContext() != null) {
            Locale requestLocale = context.getExternalContext().getRequestLocale();
            if (requestLocale != null) {
                return requestLocale;
            }
        }
        return Locale.getDefault();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** The first form component of the tree, or null. */
    public Form getForm() {
        return findForm(this);
    }

    private static Form findForm(MUIComponent component) {
        // Pre-order depth-first: a Form nested under the first child is returned before a Form
        // that is the second child.
        for (MUIComponent child : component.getChildren()) {
            if (child instanceof Form) {
                return (Form) child;
            }
            Form found = findForm(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public String getFormTId() {
        return formTId;
    }

    public void setFormTId(String formTId) {
        this.formTId = formTId;
    }

    public boolean isDesignTime() {
        return designTimeFlag;
    }

    public void setDesignTimeFlag(boolean designTimeFlag) {
        this.designTimeFlag = designTimeFlag;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public Boolean getEnableForm() {
        return enableForm;
    }

    public void setEnableForm(Boolean enableForm) {
        this.enableForm = enableForm;
    }

    public void setEnableForm(boolean enableForm) {
        this.enableForm = Boolean.valueOf(enableForm);
    }

    public boolean getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public String getOnLoad() {
        return onLoad;
    }

    public void setOnLoad(String onLoad) {
        this.onLoad = onLoad;
    }

    public String getValidAlert() {
        return validAlert;
    }

    public void setValidAlert(String validAlert) {
        this.validAlert = validAlert;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public void queueEvent(MFacesEvent event) {
        // Refused here because broadcastEvents would otherwise dereference it.
        if (event == null) {
            throw new NullPointerException();
        }
        if (events == null) {
            events = new ArrayList<MFacesEvent>();
        }
        events.add(event);
    }

    /** Broadcasts the events queued for this phase (or for any phase), in queue order. */
    public void broadcastEvents(MFacesContext context, MPhaseId phaseId) {
        if (events == null) {
            return;
        }
        boolean found = true;
        // Passes repeat until one finds no match, so events queued during a broadcast for this
        // phase are delivered in the same call.
        while (found) {
            found = false;
            // Iterates over a copy, so removals and newly queued events do not disturb the loop.
            for (Iterator<MFacesEvent> it = new ArrayList<MFacesEvent>(events).iterator(); it.hasNext();) {
                MFacesEvent event = it.next();
                MPhaseId eventPhase = event.getPhaseId();
                // A null phase counts as any phase; events for other phases stay queued for their
                // own call.
                if (eventPhase == null || MPhaseId.ANY_PHASE.equals(eventPhase) || eventPhase.equals(phaseId)) {
                    // Dequeued before its broadcast, so an event whose broadcast throws is not
                    // retried by a later pass.
                    events.remove(event);
                    found = true;
                    event.getComponent().broadcast(event);
                }
            }
        }
    }

    public void processDecodes(MFacesContext context) {
        // Children decode first, so the events they queue are present for this broadcast.
        super.processDecodes(context);
        broadcastEvents(context, MPhaseId.APPLY_REQUEST_VALUES);
    }

    public void processValidators(MFacesContext context) {
        super.processValidators(context);
        broadcastEvents(context, MPhaseId.PROCESS_VALIDATIONS);
    }

    public void processUpdates(MFacesContext context) {
        super.processUpdates(context);
        broadcastEvents(context, MPhaseId.UPDATE_MODEL_VALUES);
    }

    public void processApplication(MFacesContext context) {
        // Only broadcasts; the superclass is not called, so there is no child pass for this phase.
        broadcastEvents(context, MPhaseId.INVOKE_APPLICATION);
    }

    public Object saveState(MFacesContext context) {
        // restoreState reads these slots back by index 0 to 11, so this order must match it.
        return new Object[] { super.saveState(context), viewId, renderKitId, formTId,
                Boolean.valueOf(designTimeFlag), renderType, enableForm, onLoad, validAlert, style, styleClass,
                Integer.valueOf(lastId) };
    }

    public void restoreState(MFacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        viewId = (String) values[1];
        renderKitId = (String) values[2];
        formTId = (String) values[3];
        designTimeFlag = ((Boolean) values[4]).booleanValue();
        renderType = (String) values[5];
        enableForm = (Boolean) values[6];
        onLoad = (String) values[7];
        validAlert = (String) values[8];
        style = (String) values[9];
        styleClass = (String) values[10];
        lastId = ((Integer) values[11]).intValue();
    }
}
