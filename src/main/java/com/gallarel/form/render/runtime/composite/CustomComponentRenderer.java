/*
 * Renders and decodes custom components by handing each call to a renderer class chosen by the
 * component's custom type. encodeBegin, encodeEnd and decode each reject a null context or
 * component with a NullPointerException, then ask getRenderClass for a delegate. When a delegate
 * is found, the same call is passed to it and the method returns. getRenderClass matches the
 * custom type against the extension components in the form properties and instantiates the
 * configured class by reflection. Without a delegate, the encode methods write an empty string.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.UserDefinedComponent;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class CustomComponentRenderer extends BaseRenderer {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}

		writer = context.getResponseWriter();
		assert (writer != null);

		CustomComponent customCom = (CustomComponent) component;
		// 获取扩展类型的渲染类
		BaseRenderer render = getRenderClass(customCom);
		if (render != null) {
			render.encodeBegin(context, component);
			return;
		}
		String clientId = customCom.getClientId(context);
		RenderKitUtils.getMatrixComponentID(clientId);

		StringBuffer componentJS = new StringBuffer();

		writer.write(componentJS.toString());
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}

		writer = context.getResponseWriter();
		assert (writer != null);

		CustomComponent customCom = (CustomComponent) component;
		BaseRenderer render = getRenderClass(customCom);
		if (render != null) {
			render.encodeEnd(context, component);
			return;
		}
		String clientId = customCom.getClientId(context);
		RenderKitUtils.getMatrixComponentID(clientId);

		StringBuffer componentJS = new StringBuffer();

		writer.write(componentJS.toString());
	}

	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}

		CustomComponent customCom = (CustomComponent) component;
		BaseRenderer render = getRenderClass(customCom);
		if (render != null) {
			render.decode(context, component);
			return;
		}

		customCom.getClientId(context);
	}

	/**
	 * Returns null for a blank custom type, for a missing or empty extension list, when no entry
	 * matches, when the matching entry names no renderer, or when loading, instantiating or
	 * casting the class fails. In that last case the exception is printed and swallowed. For
	 * example, a type "chart" with an entry of type "chart" whose renderer names a BaseRenderer
	 * subclass yields a new instance of that class.
	 */
	private BaseRenderer getRenderClass(CustomComponent customCom) {
		String customType = customCom.getCustomType();
		if (customType == null || customType.trim().length() <= 0) {
			return null;
		}
		List exComponents = MFormContext.getFormProperties()
				.getExComponents();
		if (exComponents == null || exComponents.size() <= 0) {
			return null;
		}
		UserDefinedComponent component;
		for (Iterator it = exComponents.iterator(); it.hasNext();) {
			component = (UserDefinedComponent) it.next();
			// The first entry whose type matches decides the result: if its renderer name is
			// blank, null is returned even when a later entry with the same type names a class.
			if (customType.equals(component.getType())) {
				String render = component.getRRender();
				if (render != null && render.trim().length() > 0) {
					// 类型渲染类.
					try {
						return (BaseRenderer) Class.forName(render)
								.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				} else {
					return null;
				}
			}
		}
		return null;
	}
}
