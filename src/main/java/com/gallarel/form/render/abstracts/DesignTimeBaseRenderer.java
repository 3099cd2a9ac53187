/*
 * Emits a client-side script for a custom component in the form designer. encodeBegin creates an
 * isc.MDCustomComponent carrying the component's ids, tag name, layout position, design-time
 * default size and the HTML from getInnerHtml. It then registers the component under its visible
 * parent at its visible index. Subclasses supply the displayed content by overriding getInnerHtml.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * 设计器中显示的定制控件渲染器
 */
public abstract class DesignTimeBaseRenderer extends BaseRenderer {

	/**
	 * The result is placed inside double quotes without escaping, so it must not contain unescaped
	 * double quotes or line breaks.
	 */
	protected String getInnerHtml(MUIComponent component) {
		return "";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

		MResponseWriter writer = null;

		// Missing arguments raise NullPointerException with a localized message.
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}
		writer = context.getResponseWriter();
		assert (writer != null);
		// Any component that is not a CustomComponent fails this cast with ClassCastException.
		CustomComponent customCom = (CustomComponent) component;
		String clientId = customCom.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDCustomComponent.create({");
		componentJS.append("ID:'" + itemID + "'");
		componentJS.append(",id:'" + clientId + "'");
		componentJS.append(",name:'" + clientId + "'");
		componentJS.append(",componentType:'" + component.getTagName() + "'");
		// 标记是设计时控件
		componentJS.append(",isMDComponent: true");

		// 得到渲染相对位置
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:'" + position + "'");

		// 属性处理
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "MDCustomComponent", "width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "MDCustomComponent", "height");

		// Width and height are written unquoted, so they are emitted as script expressions.
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		componentJS.append(",contentsType:null");

		// 设计器用样式
		componentJS.append(",contents:\"" + getInnerHtml(component) + "\"");
		componentJS.append("});");

		// addcomponent
		// 使用实时显示的父亲ID和index
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);

		// The parent and item ids are written unquoted, so they act as script references to the
		// created objects; the index is numeric.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());

	}

}
