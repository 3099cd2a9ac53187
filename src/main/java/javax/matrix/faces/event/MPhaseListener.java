package javax.matrix.faces.event;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Called before and after the lifecycle phase it names (or every phase for ANY_PHASE).
 */
public interface MPhaseListener extends EventListener, Serializable {

    void afterPhase(MPhaseEvent event);

    void beforePhase(MPhaseEvent event);

    MPhaseId getPhaseId();
}
