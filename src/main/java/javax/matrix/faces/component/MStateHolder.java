package javax.matrix.faces.component;

import javax.matrix.faces.context.MFacesContext;

/**
 * An object that can hand its state out and take it back between requests.
 */
public interface MStateHolder {

    Object saveState(MFacesContext context);

    void restoreState(MFacesContext context, Object state);

    boolean isTransient();

    void setTransient(boolean newTransientValue);
}
