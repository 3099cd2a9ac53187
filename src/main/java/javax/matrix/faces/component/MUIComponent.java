/*
 * Abstract contract for a node in a component tree: identity and client id, parent, children and
 * facets, attributes with value expressions, listeners and events, the decode, validate and update
 * passes, and the begin, children and end encoding calls. Only encodeAll is implemented here, as
 * the walk that ties the three encoding calls together.
 */
package javax.matrix.faces.component;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.el.MValueBinding;
import javax.matrix.faces.event.MFacesEvent;
import javax.matrix.faces.event.MFacesListener;
import javax.matrix.faces.render.MRenderer;

/**
 * The base of every component in a view tree: identity, tree position, attributes, value
 * expressions, the request-processing passes and the encoding calls.
 */
public abstract class MUIComponent implements MStateHolder, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public abstract Map<String, Object> getAttributes();

    public abstract ValueExpression getValueExpression(String name);

    public abstract void setValueExpression(String name, ValueExpression binding);

    public abstract MValueBinding getValueBinding(String name);

    public abstract void setValueBinding(String name, MValueBinding binding);

    /**
     * In MUIComponentBase the client id is the id prefixed by the nearest naming container's
     * client id, joined with SEPARATOR_CHAR.
     */
    public abstract String getClientId(MFacesContext context);

    public abstract String getFamily();

    public abstract String getId();

    public abstract void setId(String id);

    public abstract boolean hasId();

    public abstract String getOldId();

    public abstract void setOldId(String oldId);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getTagName();

    public abstract boolean isDataCell();

    public abstract MUIComponent getParent();

    public abstract void setParent(MUIComponent parent);

    public abstract boolean isRendered();

    public abstract void setRendered(boolean rendered);

    public abstract String getRendererType();

    public abstract void setRendererType(String rendererType);

    public abstract boolean getRendersChildren();

    /** The children; the element type follows the caller (a list of menu items, say). */
    public abstract <T extends MUIComponent> List<T> getChildren();

    public abstract int getChildCount();

    public abstract MUIComponent findComponent(String expr);

    public abstract Map<String, MUIComponent> getFacets();

    public abstract MUIComponent getFacet(String name);

    public abstract Iterator<MUIComponent> getFacetsAndChildren();

    public abstract void broadcast(MFacesEvent event);

    public abstract void decode(MFacesContext context);

    public abstract void encodeBegin(MFacesContext context) throws IOException;

    public abstract void encodeChildren(MFacesContext context) throws IOException;

    public abstract void encodeEnd(MFacesContext context) throws IOException;

    /**
     * Encodes this component and, when it does not render its own children, each rendered child.
     */
    public void encodeAll(MFacesContext context) throws IOException {
        // A null context is rejected before the rendered check, so even a hidden component throws
        // NullPointerException for it.
        if (context == null) {
            throw new NullPointerException();
        }
        // A component that is not rendered writes nothing, and neither do its children, since the
        // walk stops here.
        if (!isRendered()) {
            return;
        }
        encodeBegin(context);
        // A renderer that renders its children gets them in one encodeChildren call; otherwise
        // each child runs encodeAll itself and applies its own rendered check and renderer. Facets
        // are not walked here.
        if (getRendersChildren()) {
            encodeChildren(context);
        } else if (getChildCount() > 0) {
            for (MUIComponent child : getChildren()) {
                child.encodeAll(context);
            }
        }
        // encodeEnd comes after the children, so a renderer can close markup it opened in
        // encodeBegin.
        encodeEnd(context);
    }

    public abstract void addFacesListener(MFacesListener listener);

    public abstract MFacesListener[] getFacesListeners(Class<?> clazz);

    public abstract void removeFacesListener(MFacesListener listener);

    public abstract void queueEvent(MFacesEvent event);

    public abstract void processDecodes(MFacesContext context);

    public abstract void processValidators(MFacesContext context);

    public abstract void processUpdates(MFacesContext context);

    public abstract MFacesContext getFacesContext();

    public abstract MRenderer getRenderer(MFacesContext context);
}
