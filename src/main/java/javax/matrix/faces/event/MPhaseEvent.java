/*
 * Carries the faces context and the phase to phase listeners, with the lifecycle that runs the
 * phases as the event source.
 */
package javax.matrix.faces.event;

import java.util.EventObject;

import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.lifecycle.MLifecycle;

/**
 * Sent to phase listeners before and after each phase.
 */
public class MPhaseEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient MFacesContext context;
    private final MPhaseId phaseId;

    public MPhaseEvent(MFacesContext context, MPhaseId phaseId, MLifecycle lifecycle) {
        super(lifecycle);
        // A null context or phase id throws here; a null lifecycle is already refused by
        // EventObject with IllegalArgumentException.
        if (context == null || phaseId == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.phaseId = phaseId;
    }

    public MFacesContext getFacesContext() {
        return context;
    }

    public MPhaseId getPhaseId() {
        return phaseId;
    }
}
