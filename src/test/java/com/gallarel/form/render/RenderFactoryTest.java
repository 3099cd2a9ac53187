/*
 * Checks which renderer class the run-time and design-time factories return for a component
 * instance. The HTML5 test builds a faces context around a proxied request that carries
 * mHtml5Flag=true and sets a view root on it. The other two tests make no context of their own.
 * The @After method releases whatever context is current, so one test's context is not seen by the
 * next.
 */
package com.gallarel.form.render;

import static org.junit.Assert.assertTrue;

import com.gallarel.form.faces.context.ExternalContextImpl2;
import com.gallarel.form.faces.context.FacesContextImpl2;
import com.gallarel.form.faces.lifecycle.LifecycleImpl2;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.layout.UIRelativeLayout;


import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

/** The components find their renderers by renderer type, at design time and at run time. */
public class RenderFactoryTest {

	@Test
	public void runtimeRenderersByType() {
		// No faces context is made here. InputText and UIRelativeLayout get their plain run-time
		// renderers, while FormItem gets a renderer from the html5 package even so.
		assertTrue(RunTimeRenderFactory.getRender(new InputText()) instanceof com.gallarel.form.render.runtime.basic.InputTextRenderer);
		assertTrue(RunTimeRenderFactory.getRender(new UIRelativeLayout()) instanceof com.gallarel.form.render.runtime.layout.UIRelativeLayoutRenderer);
		assertTrue(RunTimeRenderFactory.getRender(new FormItem()) instanceof com.gallarel.form.render.runtime.html5.composite.FormItemRenderer);
	}

	/** A request with mHtml5Flag=true gets the HTML5 renderer of a type that has one, and the plain one otherwise. */
	@Test
	public void html5RenderersForHtml5Requests() {
		// getParameter answers "true" for mHtml5Flag and null for any other name.
		final Map<String, String> params = Collections.singletonMap("mHtml5Flag", "true");
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// The proxy handles only the parameter and attribute methods and returns null for every
		// other call, so the request holds nothing beyond this flag and what the context stores.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					String name = method.getName();
					if ("getParameter".equals(name)) {
						return params.get(args[0]);
					} else if ("getParameterNames".equals(name)) {
						return Collections.enumeration(params.keySet());
					} else if ("getAttribute".equals(name)) {
						return attributes.get(args[0]);
					} else if ("setAttribute".equals(name)) {
						// Attributes that the context sets go into the map, so a later
						// getAttribute finds them.
						attributes.put((String) args[0], args[1]);
					} else if ("getAttributeNames".equals(name)) {
						return Collections.enumeration(attributes.keySet());
					}
					return null;
				});
		MFacesContext context = new FacesContextImpl2(new ExternalContextImpl2(null, request, null), new LifecycleImpl2());
		context.setViewRoot(new MUIViewRoot());
		// ComboBox has an HTML5 renderer and gets it; InputText gets the same plain renderer as
		// without the flag.
		assertTrue(RunTimeRenderFactory.getRender(new ComboBox()) instanceof com.gallarel.form.render.runtime.html5.basic.ComboBoxRenderer);
		assertTrue(RunTimeRenderFactory.getRender(new InputText()) instanceof com.gallarel.form.render.runtime.basic.InputTextRenderer);
	}

	@After
	public void release() {
		// The design-time test and the plain run-time test make no context, so none may be current
		// here.
		if (MFacesContext.getCurrentInstance() != null) {
			MFacesContext.getCurrentInstance().release();
		}
	}

	@Test
	public void designtimeRenderersByType() {
		assertTrue(DesignTimeRenderFactory.getRender(new InputText()) instanceof com.gallarel.form.render.designtime.basic.InputTextRenderer);
		assertTrue(DesignTimeRenderFactory.getRender(new UIRelativeLayout()) instanceof com.gallarel.form.render.designtime.layout.UIRelativeLayoutRenderer);
	}
}
