/*
 * Parses a stored form snippet with RunTimeCompHelper and reads its component attributes back. The
 * faces context is built straight from the implementation classes, using a request proxy that
 * answers null to every call. Bound attributes such as #{1 == 2} must evaluate to Boolean false.
 * The literal showDown value must come through as Boolean true. After the test, release frees
 * whatever context is current.
 */
package com.gallarel.form.model.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gallarel.form.faces.context.ExternalContextImpl2;
import com.gallarel.form.faces.context.FacesContextImpl2;
import com.gallarel.form.faces.lifecycle.LifecycleImpl2;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.config.RunTimeCompHelper;

import java.lang.reflect.Proxy;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Test;

/** The attributes of a stored form's components, as the runtime reads them. */
public class ComponentAttributesTest {

	/** A form's canEdit and a button's validateForm bound to false are read, and a button's showDown is kept. */
	@Test
	public void boundAndLiteralAttributesOfAFormAndItsButtonAreRead() throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> null);
		// The context is built directly rather than through a factory, and it gets a view root
		// before parsing.
		MFacesContext context = new FacesContextImpl2(new ExternalContextImpl2(null, request, null), new LifecycleImpl2());
		context.setViewRoot(new MUIViewRoot());
		Form form = (Form) RunTimeCompHelper.parseElement(context, DocumentHelper.parseText(
				"<form id='f' canEdit='#{1 == 2}'><button id='b' validateForm='#{1 == 2}' showDown='true'/></form>").getRootElement());
		// The expression 1 == 2 evaluates to false, and it reaches the form as Boolean.FALSE, not
		// as text.
		assertEquals(Boolean.FALSE, form.getCanEdit());
		CommandButton button = (CommandButton) form.getChildren().get(0);
		assertFalse(button.isValidateForm());
		assertEquals(Boolean.TRUE, button.getShowDown());
	}

	@After
	public void release() {
		// Frees the current context, so that it does not carry over into later tests on the same
		// thread.
		if (MFacesContext.getCurrentInstance() != null) {
			MFacesContext.getCurrentInstance().release();
		}
	}
}
