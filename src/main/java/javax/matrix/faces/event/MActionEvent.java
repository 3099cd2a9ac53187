/*
 * An event for an activated component that starts out set to the invoke-application phase.
 * processListener casts without checking, so a listener must pass isAppropriateListener first or
 * the cast throws ClassCastException.
 */
package javax.matrix.faces.event;

import javax.matrix.faces.component.MUIComponent;

/**
 * A button or link was activated.
 */
public class MActionEvent extends MFacesEvent {
    private static final long serialVersionUID = 1L;

    public MActionEvent(MUIComponent component) {
        super(component);
        setPhaseId(MPhaseId.INVOKE_APPLICATION);
    }

    public boolean isAppropriateListener(MFacesListener listener) {
        return listener instanceof MActionListener;
    }

    public void processListener(MFacesListener listener) {
        ((MActionListener) listener).processAction(this);
    }
}
