package javax.matrix.faces.application;

import java.io.IOException;

import javax.matrix.faces.context.MFacesContext;

/**
 * Builds the URLs a view posts back to and writes the view state marker into a form.
 */
public abstract class MViewHandler {

    public abstract String getActionURL(MFacesContext context, String viewId);

    public abstract void writeState(MFacesContext context) throws IOException;
}
