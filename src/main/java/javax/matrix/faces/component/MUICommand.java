/*
 * A command component whose attributes read a local value or, when that is unset, the value
 * expression of the same name through the base class helpers. Queuing its own action event picks
 * the phase from the immediate flag. Broadcasting that event, after the registered listeners have
 * run, evaluates the action text as a no-argument method expression and passes the outcome's text
 * to the navigation handler. saveState and restoreState move every field through one positional
 * array whose first slot holds the base class state.
 */
package javax.matrix.faces.component;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MActionEvent;
import javax.matrix.faces.event.MFacesEvent;

import com.gallarel.form.model.action.FormEvent;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * A button or link. When its action event is broadcast, the action method named by actionStr
 * (for example "#{FormAction.doAction}") is invoked and its outcome handed to the application's
 * navigation handler, which leads on to where it names.
 */
public class MUICommand extends MUIComponentBase {
    public static final String COMPONENT_TYPE = "javax.faces.Command";
    public static final String COMPONENT_FAMILY = "javax.faces.Command";

    /**
     * A local value, once set, hides any "value" expression; setValue(null) makes getValue read
     * the expression again.
     */
    @MatrixUIAttribute
    private Object value;
    @MatrixUIAttribute
    private String actionStr;
    /**
     * Not annotated as an attribute, unlike its neighbours, but still saved and restored with the
     * state in slot 3.
     */
    private FormEvent formEvent;
    @MatrixUIAttribute
    private Boolean immediate;
    @MatrixUIAttribute
    private String onclick;
    @MatrixUIAttribute
    private String onpreclick;
    @MatrixUIAttribute
    private String onpostclick;
    @MatrixUIAttribute
    private String onfocus;
    @MatrixUIAttribute
    private String ondblclick;
    @MatrixUIAttribute
    private String onchange;
    @MatrixUIAttribute
    private String onblur;

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public Object getValue() {
        if (value != null) {
            return value;
        }
        return getComponentValue("value");
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The action method expression text. A stored form keeps it as an attribute that reads back
     * as an expression binding, whose text it is.
     */
    public String getActionStr() {
        ValueExpression binding = getValueExpression("actionStr");
        return actionStr != null || binding == null ? actionStr : binding.getExpressionString();
    }

    public void setActionStr(String actionStr) {
        this.actionStr = actionStr;
    }

    public FormEvent getFormEvent() {
        return formEvent;
    }

    public void setFormEvent(FormEvent formEvent) {
        this.formEvent = formEvent;
    }

    public boolean isImmediate() {
        // Local flag, else the "immediate" expression (a Boolean, or text equal to "true" in any
        // case), else false.
        return booleanValue(immediate, "immediate", false);
    }

    public Boolean getImmediate() {
        return Boolean.valueOf(isImmediate());
    }

    /** The action method expression text, or null when the command has no action. */
    public String getAction() {
        String action = getActionStr();
        // Blank text counts as no action: "  " gives null, while "#{FormAction.doAction}" is
        // returned unchanged.
        return action == null || action.trim().length() == 0 ? null : action;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = Boolean.valueOf(immediate);
    }

    /**
     * Local text, else the "onclick" expression converted with toString, else null; every event
     * handler getter below follows the same pattern.
     */
    public String getOnclick() {
        return stringValue(onclick, "onclick");
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOnpreclick() {
        return stringValue(onpreclick, "onpreclick");
    }

    public void setOnpreclick(String onpreclick) {
        this.onpreclick = onpreclick;
    }

    public String getOnpostclick() {
        return stringValue(onpostclick, "onpostclick");
    }

    public void setOnpostclick(String onpostclick) {
        this.onpostclick = onpostclick;
    }

    public String getOnfocus() {
        return stringValue(onfocus, "onfocus");
    }

    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
    }

    public String getOndblclick() {
        return stringValue(ondblclick, "ondblclick");
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public String getOnchange() {
        return stringValue(onchange, "onchange");
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public String getOnblur() {
        return stringValue(onblur, "onblur");
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    public void broadcast(MFacesEvent event) {
        // Registered listeners are notified before the action method runs, so they see the event
        // even when the action later fails.
        super.broadcast(event);
        if (!(event instanceof MActionEvent)) {
            return;
        }
        // Same blank check as getAction: a command without action text only notifies listeners and
        // does no navigation.
        String action = getActionStr();
        if (action == null || action.trim().length() == 0) {
            return;
        }
        MFacesContext context = getFacesContext();
        ELContext el = context.getELContext();
        // Built against the current EL context with expected type Object and no parameters, so the
        // action method must take no arguments.
        MethodExpression me = context.getApplication().getExpressionFactory()
                .createMethodExpression(el, action, Object.class, new Class<?>[0]);
        Object outcome;
        try {
            outcome = me.invoke(el, new Object[0]);
        } catch (RuntimeException e) {
            // The cause of a runtime failure, for example an exception thrown inside the action
            // method, becomes the cause of the MFacesException; a failure without a cause is
            // wrapped itself.
            throw new MFacesException(e.getCause() != null ? e.getCause() : e);
        }
        // A null outcome is passed on as null and any other outcome as its toString, so an Integer
        // outcome 2 arrives as "2".
        context.getApplication().getNavigationHandler().handleNavigation(context, outcome == null ? null : outcome.toString());
    }

    public void queueEvent(MFacesEvent event) {
        // Only action events whose source is this command get a phase: an immediate command's
        // action runs during APPLY_REQUEST_VALUES, any other during INVOKE_APPLICATION.
        if (event instanceof MActionEvent && event.getComponent() == this) {
            event.setPhaseId(isImmediate() ? javax.matrix.faces.event.MPhaseId.APPLY_REQUEST_VALUES
                    : javax.matrix.faces.event.MPhaseId.INVOKE_APPLICATION);
        }
        // The event then travels up through the parents as in the base class, which throws
        // IllegalStateException when this command has no parent.
        super.queueEvent(event);
    }

    public Object saveState(MFacesContext context) {
        // Slot order is the contract with restoreState: slot 0 holds the base state, 1 to 11 the
        // fields declared above this method and 12 to 26 those declared below it. A new field
        // needs the same slot in both methods.
        return new Object[] { super.saveState(context), value, actionStr, formEvent, immediate, onclick, onpreclick,
                onpostclick, onfocus, ondblclick, onchange, onblur, ondbclick, onkeydown, onkeypress, onkeyup,
                onmousedown, onmousemove, onmouseout, onmouseover, onmouseup, onselect, title, style, styleClass,
                disabledStr, disabled };
    }

    public void restoreState(MFacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // Restores the base fields first, which also clears the cached client id. A state array of
        // another shape fails with ClassCastException or ArrayIndexOutOfBoundsException.
        super.restoreState(context, values[0]);
        value = values[1];
        actionStr = (String) values[2];
        formEvent = (FormEvent) values[3];
        immediate = (Boolean) values[4];
        onclick = (String) values[5];
        onpreclick = (String) values[6];
        onpostclick = (String) values[7];
        onfocus = (String) values[8];
        ondblclick = (String) values[9];
        onchange = (String) values[10];
        onblur = (String) values[11];
        ondbclick = (String) values[12];
        onkeydown = (String) values[13];
        onkeypress = (String) values[14];
        onkeyup = (String) values[15];
        onmousedown = (String) values[16];
        onmousemove = (String) values[17];
        onmouseout = (String) values[18];
        onmouseover = (String) values[19];
        onmouseup = (String) values[20];
        onselect = (String) values[21];
        title = (String) values[22];
        style = (String) values[23];
        styleClass = (String) values[24];
        disabledStr = (String) values[25];
        disabled = (Boolean) values[26];
    }

    /**
     * ondbclick is a separate attribute from ondblclick above, with its own getter, setter and
     * state slot (12 against 9).
     */
    @MatrixUIAttribute
    private String ondbclick;

    public String getOndbclick() {
        return stringValue(ondbclick, "ondbclick");
    }

    public void setOndbclick(String ondbclick) {
        this.ondbclick = ondbclick;
    }

    @MatrixUIAttribute
    private String onkeydown;

    public String getOnkeydown() {
        return stringValue(onkeydown, "onkeydown");
    }

    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    @MatrixUIAttribute
    private String onkeypress;

    public String getOnkeypress() {
        return stringValue(onkeypress, "onkeypress");
    }

    public void setOnkeypress(String onkeypress) {
        this.onkeypress = onkeypress;
    }

    @MatrixUIAttribute
    private String onkeyup;

    public String getOnkeyup() {
        return stringValue(onkeyup, "onkeyup");
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }

    @MatrixUIAttribute
    private String onmousedown;

    public String getOnmousedown() {
        return stringValue(onmousedown, "onmousedown");
    }

    public void setOnmousedown(String onmousedown) {
        this.onmousedown = onmousedown;
    }

    @MatrixUIAttribute
    private String onmousemove;

    public String getOnmousemove() {
        return stringValue(onmousemove, "onmousemove");
    }

    public void setOnmousemove(String onmousemove) {
        this.onmousemove = onmousemove;
    }

    @MatrixUIAttribute
    private String onmouseout;

    public String getOnmouseout() {
        return stringValue(onmouseout, "onmouseout");
    }

    public void setOnmouseout(String onmouseout) {
        this.onmouseout = onmouseout;
    }

    @MatrixUIAttribute
    private String onmouseover;

    public String getOnmouseover() {
        return stringValue(onmouseover, "onmouseover");
    }

    public void setOnmouseover(String onmouseover) {
        this.onmouseover = onmouseover;
    }

    @MatrixUIAttribute
    private String onmouseup;

    public String getOnmouseup() {
        return stringValue(onmouseup, "onmouseup");
    }

    public void setOnmouseup(String onmouseup) {
        this.onmouseup = onmouseup;
    }

    @MatrixUIAttribute
    private String onselect;

    public String getOnselect() {
        return stringValue(onselect, "onselect");
    }

    public void setOnselect(String onselect) {
        this.onselect = onselect;
    }

    @MatrixUIAttribute
    private String title;

    public String getTitle() {
        return stringValue(title, "title");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @MatrixUIAttribute
    private String style;

    public String getStyle() {
        return stringValue(style, "style");
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @MatrixUIAttribute
    private String styleClass;

    public String getStyleClass() {
        return stringValue(styleClass, "styleClass");
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    /**
     * Text form of the disabled flag, kept apart from the Boolean disabled below; neither getter
     * reads the other.
     */
    @MatrixUIAttribute
    private String disabledStr;

    public String getDisabledStr() {
        return stringValue(disabledStr, "disabledStr");
    }

    public void setDisabledStr(String disabledStr) {
        this.disabledStr = disabledStr;
    }

    @MatrixUIAttribute
    private Boolean disabled;

    /**
     * Same resolution as isDisabled, boxed, so it never returns null.
     */
    public Boolean getDisabled() {
        return Boolean.valueOf(booleanValue(disabled, "disabled", false));
    }

    public boolean isDisabled() {
        return booleanValue(disabled, "disabled", false);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = Boolean.valueOf(disabled);
    }
}
