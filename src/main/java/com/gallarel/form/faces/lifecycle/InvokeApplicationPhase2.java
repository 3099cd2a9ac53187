/*
 * Hands the context to the view root's processApplication during the INVOKE_APPLICATION step,
 * which LifecycleImpl2 runs last, after the model values are updated.
 */
package com.gallarel.form.faces.lifecycle;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseId;

/**
 * Broadcasts the action events queued for the application (button actions).
 */
public class InvokeApplicationPhase2 extends Phase2 {

    public MPhaseId getId() {
        return MPhaseId.INVOKE_APPLICATION;
    }

    public void execute(MFacesContext context) {
        MUIViewRoot root = context.getViewRoot();
        // Without a view root there is nothing to invoke, so the phase does nothing instead of
        // failing.
        if (root != null) {
            root.processApplication(context);
        }
    }
}
