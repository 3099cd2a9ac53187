/*
 * Hands the context to the view root's processUpdates during UPDATE_MODEL_VALUES, after validation
 * and before the application is invoked.
 */
package com.gallarel.form.faces.lifecycle;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseId;

/**
 * Writes the valid local values into the model.
 */
public class UpdateModelValuesPhase2 extends Phase2 {

    public MPhaseId getId() {
        return MPhaseId.UPDATE_MODEL_VALUES;
    }

    public void execute(MFacesContext context) {
        MUIViewRoot root = context.getViewRoot();
        // Without a view root there is nothing to update, so the phase does nothing.
        if (root != null) {
            root.processUpdates(context);
        }
    }
}
