/*
 * Renders a Messages component by setting its layout to "table" and then handing off to the
 * inherited encodeEnd, so any other layout is replaced on every render.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.model.component.basic.Messages;
import com.gallarel.form.render.abstracts.AbstractMessagesRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class MessagesRenderer extends AbstractMessagesRenderer {
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		Messages messages = (Messages) (Object) component;
		messages.setLayout("table");
		super.encodeEnd(context, component);
	}
}
