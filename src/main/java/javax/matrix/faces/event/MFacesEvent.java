package javax.matrix.faces.event;

import java.util.EventObject;

import javax.matrix.faces.component.MUIComponent;

/**
 * An event raised by a component, broadcast by the view root in the phase it is meant for.
 */
public abstract class MFacesEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private MPhaseId phaseId = MPhaseId.ANY_PHASE;

    public MFacesEvent(MUIComponent component) {
        super(component);
    }

    public MUIComponent getComponent() {
        return (MUIComponent) getSource();
    }

    public MPhaseId getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(MPhaseId phaseId) {
        this.phaseId = phaseId;
    }

    public void queue() {
        getComponent().queueEvent(this);
    }

    public abstract boolean isAppropriateListener(MFacesListener listener);

    public abstract void processListener(MFacesListener listener);
}
