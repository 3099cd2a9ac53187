/*
 * Runs the apply-request-values step by asking the view root to decode the submitted request
 * values into its components. When the context has no view root, the phase does nothing.
 */
package com.gallarel.form.faces.lifecycle;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseId;

/**
 * Decodes the submitted values into the components of the view.
 */
public class ApplyRequestValuesPhase2 extends Phase2 {

    public MPhaseId getId() {
        return MPhaseId.APPLY_REQUEST_VALUES;
    }

    public void execute(MFacesContext context) {
        MUIViewRoot root = context.getViewRoot();
        if (root != null) {
            root.processDecodes(context);
        }
    }
}
