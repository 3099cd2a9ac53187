package javax.matrix.faces.lifecycle;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseListener;

/**
 * Runs the phases of a request: execute() all phases up to invoke application, render() the
 * response.
 */
public abstract class MLifecycle {

    public abstract void addPhaseListener(MPhaseListener listener);

    public abstract MPhaseListener[] getPhaseListeners();

    public abstract void removePhaseListener(MPhaseListener listener);

    public abstract void execute(MFacesContext context) throws MFacesException;

    public abstract void render(MFacesContext context) throws MFacesException;
}
