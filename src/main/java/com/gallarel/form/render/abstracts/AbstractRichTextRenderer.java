/*
 * Base for rich-text renderers built on the textarea renderer; subclasses must write the closing
 * markup from the component and its current value.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.TextareaRenderer2;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractRichTextRenderer extends TextareaRenderer2 {
	protected abstract void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException;

}
