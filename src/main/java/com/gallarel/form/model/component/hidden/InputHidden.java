/*
 * A hidden input component with the matrix.faces.InputHidden renderer type and the
 * matrix.faces.Hidden family. Its state holds only the parent's saved state.
 */
package com.gallarel.form.model.component.hidden;

import com.gallarel.form.model.component.abstracts.AbstractInputHidden;

import javax.matrix.faces.context.MFacesContext;

public class InputHidden extends AbstractInputHidden {
    private Object[] values;

    public InputHidden() {
        super();
        setRendererType("matrix.faces.InputHidden");
    }

    @Override
    public String getFamily() {
        return "matrix.faces.Hidden";
    }

    /**
     * Slot 0 holds the parent state; slot 1 is allocated but never filled. Each save makes a new
     * array.
     */
    @Override
    public Object saveState(MFacesContext context) {
        values = new Object[2];
        values[0] = super.saveState(context);

        return values;
    }

    @Override
    public void restoreState(MFacesContext context, Object _state) {
        // Expects the array that saveState produced. A state that is not an Object[] throws
        // ClassCastException, and an empty array throws on index 0.
        values = (Object[]) _state;
        super.restoreState(context, values[0]);
    }

    @Override
    public String getTagName() {
        return "inputHidden";
    }
}
