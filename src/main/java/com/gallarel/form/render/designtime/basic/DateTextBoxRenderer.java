/*
 * Emits the design-time script for a date text box by passing the component to the shared
 * form-item encoder with the DateItem type, after checking that context and component are
 * non-null. The end-text hook is left empty, so nothing is written after the item.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.AbstractDateTextBoxRender;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class DateTextBoxRenderer extends AbstractDateTextBoxRender{

	@Override
	protected void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {

	}
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		 if (context == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
	        }
	        if (component == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
	        }
	      
	        MResponseWriter writer = context.getResponseWriter();
	        StringBuffer componentJS = new StringBuffer();
	        // The type name picks the client item class that the shared encoder writes; the
	        // file-upload renderer makes the same call with SpinnerItem.
	        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component,"DateItem"));
	        writer.write(componentJS.toString());

		
	}
}
