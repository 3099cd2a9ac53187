/*
 * Designer renderer for a combo box: after rejecting null arguments, it hands all script
 * generation to RenderKitUtils.encodeFormItemForDesigntime and writes the result in a single call.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.render.abstracts.AbstractComboRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * DesignTime版的ComboBox渲染器
 */
public class ComboBoxRenderer extends AbstractComboRenderer {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
        // Null arguments raise NullPointerException with a localized message that names the
        // missing parameter.
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
        }
        MResponseWriter writer = context.getResponseWriter();
        StringBuffer componentJS = new StringBuffer();
        // The editor type is the ComboBox constant, not the tag name that
        // CheckBoxRenderer.encodeBegin2 passes.
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, ComboBox.EDITOR_TYPE));
        writer.write(componentJS.toString());
	}
}
