/*
 * Hands the context to the view root's processValidators during PROCESS_VALIDATIONS, between apply
 * request values and update model values.
 */
package com.gallarel.form.faces.lifecycle;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseId;

/**
 * Converts and validates the submitted values.
 */
public class ProcessValidationsPhase2 extends Phase2 {

    public MPhaseId getId() {
        return MPhaseId.PROCESS_VALIDATIONS;
    }

    public void execute(MFacesContext context) {
        MUIViewRoot root = context.getViewRoot();
        // Without a view root there is nothing to validate, so the phase does nothing.
        if (root != null) {
            root.processValidators(context);
        }
    }
}
