/*
 * Base for each lifecycle phase: a subclass supplies its id and its work in execute, and doPhase
 * wraps that work in listener calls filtered by phase id.
 */
package com.gallarel.form.faces.lifecycle;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseEvent;
import javax.matrix.faces.event.MPhaseId;
import javax.matrix.faces.event.MPhaseListener;
import javax.matrix.faces.lifecycle.MLifecycle;

/**
 * One phase of the lifecycle. doPhase tells the listeners before and after, and runs execute
 * unless the response is already complete.
 */
public abstract class Phase2 {

    public abstract MPhaseId getId();

    public abstract void execute(MFacesContext context) throws MFacesException;

    public void doPhase(MFacesContext context, MLifecycle lifecycle, MPhaseListener[] listeners) {
        // One event object goes to every listener, both before and after. With no listeners no
        // event is built, and the loops never run.
        MPhaseEvent event = listeners.length == 0 ? null : new MPhaseEvent(context, getId(), lifecycle);
        for (MPhaseListener listener : listeners) {
            if (applies(listener)) {
                listener.beforePhase(event);
            }
        }
        try {
            // Checked again here because a beforePhase listener may have completed the response.
            if (!context.getResponseComplete()) {
                execute(context);
            }
        } finally {
            // The finally block calls afterPhase even when execute throws. It walks the listeners
            // in reverse, so they nest like brackets: for listeners A then B, the calls are
            // A.before, B.before, execute, B.after, A.after.
            for (int i = listeners.length - 1; i >= 0; i--) {
                if (applies(listeners[i])) {
                    listeners[i].afterPhase(event);
                }
            }
        }
    }

    private boolean applies(MPhaseListener listener) {
        MPhaseId id = listener.getPhaseId();
        // A listener with ANY_PHASE hears every phase; a listener with RESTORE_VIEW hears only
        // RestoreViewPhase2.
        return MPhaseId.ANY_PHASE.equals(id) || getId().equals(id);
    }
}
