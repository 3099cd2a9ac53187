/*
 * Runs the first five phases in execute and the render phase on its own in render, each through
 * Phase2.doPhase. Both use the same listener list, but each call works on its own array snapshot,
 * so a listener added during a run only takes effect on later runs. The phase instances keep no
 * per-request fields, so one set of them serves every call.
 */
package com.gallarel.form.faces.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseListener;
import javax.matrix.faces.lifecycle.MLifecycle;

/**
 * The default lifecycle: restore view, apply request values, process validations, update model
 * values, invoke application; then render response. A phase that asks for the response to be
 * rendered (or completed) ends the run of execute.
 */
public class LifecycleImpl2 extends MLifecycle {
    /**
     * The array order is the order in which the phases run.
     */
    private final Phase2[] phases = new Phase2[] { new RestoreViewPhase2(), new ApplyRequestValuesPhase2(),
            new ProcessValidationsPhase2(), new UpdateModelValuesPhase2(), new InvokeApplicationPhase2() };
    private final Phase2 renderPhase = new RenderResponsePhase2();
    /**
     * A copy-on-write list lets other threads add or remove listeners while a snapshot is in use.
     */
    private final CopyOnWriteArrayList<MPhaseListener> listeners = new CopyOnWriteArrayList<MPhaseListener>();

    public void addPhaseListener(MPhaseListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        listeners.add(listener);
    }

    /**
     * Returns a new array each time, so a caller cannot change the list through it.
     */
    public MPhaseListener[] getPhaseListeners() {
        return listeners.toArray(new MPhaseListener[0]);
    }

    /**
     * Removes one occurrence; removing a listener that is not in the list does nothing.
     */
    public void removePhaseListener(MPhaseListener listener) {
        listeners.remove(listener);
    }

    public void execute(MFacesContext context) throws MFacesException {
        if (context == null) {
            throw new NullPointerException();
        }
        // One snapshot covers the whole run, so every phase of this request sees the same
        // listeners.
        MPhaseListener[] current = getPhaseListeners();
        for (Phase2 phase : phases) {
            // Checked before each phase. If restore view calls renderResponse, as
            // RestoreViewPhase2 does when it creates a new empty root, the other four phases are
            // skipped and only render does work.
            if (context.getRenderResponse() || context.getResponseComplete()) {
                break;
            }
            phase.doPhase(context, this, current);
        }
    }

    public void render(MFacesContext context) throws MFacesException {
        if (context == null) {
            throw new NullPointerException();
        }
        // Only a completed response skips rendering; the renderResponse flag does not, since that
        // flag is the request to render.
        if (!context.getResponseComplete()) {
            renderPhase.doPhase(context, this, getPhaseListeners());
        }
    }
}
