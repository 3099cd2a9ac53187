/*
 * Base for number-spinner text renderers; each subclass must write the closing markup from the
 * component and its current value, which may throw IOException.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.TextRenderer2;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractNumberSpinnerRenderer extends TextRenderer2 {

	protected abstract void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException;
}
