/*
 * Design-time renderer for a hidden input: it keeps the parent's rendering and overrides only the
 * end-text hook, so that hook adds no output.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.render.abstracts.AbstractInputHiddenRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * @Class Name InputHiddenRenderer
 */

public class InputHiddenRenderer extends AbstractInputHiddenRenderer {
    
    /**
     * Left empty so nothing is written after the hidden field at design time.
     */
    protected void getEndTextToRender(MFacesContext context, MUIComponent component,
            String currentValue) throws IOException {
    }
    
    
}
