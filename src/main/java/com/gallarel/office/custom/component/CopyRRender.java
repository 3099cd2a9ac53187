/*
 * Renders a field as a read-only text box with a lookup button that opens a modal selection
 * window, and writes the submitted value back into a request-scoped data object. encodeBegin
 * writes the table layout to the response writer and every script to the JS writer. The window
 * loads SelectCarbonCopy.rform, and a generated close callback copies data.copyNames into the
 * field. decode reads the request parameter named by the same client id used as the script item's
 * name. It stores that value through the "#{obj.property}" expression held in propertyA.
 */
package com.gallarel.office.custom.component;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * 抄送选择组件渲染器，将该组件渲染为只读文本框和选择按钮，点击按钮在弹出窗口中进行选择，
 * 选择结果回填到文本框中 <br>
 */

public class CopyRRender extends BaseRenderer {

	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		StringBuffer componentJS = new StringBuffer();

		Map<String, Object> map = component.getAttributes();
		// propertyA holds a binding expression rather than the value itself; it is resolved
		// through the expression converter below and parsed again in decode.
		String currentValue = (String) map.get("propertyA");
		String defaultValue = (String) map.get("propertyB");// 默认值
		String required = (String) map.get("propertyC");// 是否是必须的
		String toText = (String) map.get("propertyD");// 是否设置为文本显示
		String styleClass = (String) map.get("styleClass");
		// 根据组件ID得到唯一id（可以直接对应到脚本中的组件ID）
		String id = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(id);
		String displayId = RenderKitUtils.getComponentDisplayId(id);

		// Button ids add the suffix "_button" to the field id, so field "copy1" gets button
		// "copy1_button" and each field's button stays distinct.
		String buttonId = id + "_button";
		String buttonID = RenderKitUtils.getMatrixComponentID(buttonId);
		String buttonDisplayId = RenderKitUtils
				.getComponentDisplayId(buttonId);

		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		ExpressionConverter converter = HelperBeansRegistry
				.getExpressionConverter();
		String value = (String) converter.getValue(currentValue);

		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();

		// 一个table，包含文本显示区域和选择按钮两列
		writer.write("<table id='"
				+ id
				+ "_table' style='width:90%;height:22px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'>");
		writer.write("<tr>");
		writer.write("<td style='padding:0;width:88%;height:100%;'>");
		writer.write("<div id='"
				+ displayId
				+ "' style='width:100%;height:100%' eventProxy='"
				+ formProxyId + "' ></div>");
		writer.write("</td>");

		writer.write("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
		writer.write("<div id='"
				+ buttonDisplayId
				+ "' style='position:relative;width:100%;height:100%;vertical-align:middle;padding-left:10px;' class='matrixInline'>");
		
		// The lookup button is created only when propertyD is null or blank; any non-blank
		// propertyD, even "false", suppresses it, while only the exact "true" adds toText:true
		// further down.
		if (toText==null||toText.trim().length()==0) {
				componentJS.append("<script>isc.ImgButton.create({");
				componentJS.append("ID:'" + buttonID
						+ "',");
				componentJS.append("name:'"
						+ buttonId + "',");
				componentJS.append("displayId:'"
						+ buttonDisplayId + "',");
				componentJS
						.append("showDisabled:false,showDisabledIcon:false,showDown:false,showDownIcon:false,showRollOver:false,showRollOverIcon:false,position:'relative',width:16,height:16,");
				componentJS.append("src:'[skin]/images/matrix/actions/query.png'});");
				componentJS.append(buttonID + ".click=function(){");
				componentJS.append("Matrix.showMask();");
				// The window is addressed as the field id plus "Dialog", matching the id given to
				// the isc.Window created below; a false result hides the mask and cancels the
				// click.
				componentJS.append("var x = eval('Matrix.showWindow(\"" + id
						+ "Dialog\");');");
				componentJS.append("if(x!=null && x==false){");
				componentJS.append("Matrix.hideMask();");
				componentJS.append("return false;");
				componentJS.append("}");
				componentJS.append("Matrix.hideMask();");
				componentJS.append("};</script>");
		}
		writer.write("</div></td></tr></table>");
		// The script variable is named by the raw client id so that addField and the close
		// callback can refer to the item.
		componentJS.append("<script> var ");
		componentJS.append(id);
		componentJS.append("=isc.TextItem.create({");
		componentJS.append("ID:'" + itemID
				+ "',name:'" + id + "',");// name都用id
		componentJS.append("editorType:'TextItem',displayId:'"
				+ displayId + "'");
		// Value precedence: a non-blank bound value wins. Otherwise propertyB is used, but only on
		// the initial request, so a postback with an empty bound value leaves the field empty.
		if (value != null && value.trim().length() > 0) {
			// 为控件赋默认值
			value = RenderKitUtils.convertSpecialCharacter(value);
			componentJS.append(",value:\"" + value
					+ "\"");
		} else if (defaultValue != null && defaultValue.trim().length() > 0
				&& !FacesUtils.isPostBack(context)) {
			componentJS.append(",value:\"" +
					RenderKitUtils.convertSpecialCharacter(defaultValue)
					+ "\"");
		}
		// required becomes true only for the exact string "true"; null or any other text gives
		// false.
		if (required != null && "true".equals(required)) {
			componentJS.append(",required:true");
		} else {
			componentJS.append(",required:false");
		}
		if (toText != null && "true".equals(toText)) {
			componentJS.append(",toText:true");
		}
		if (!FacesUtils.isEmpty(styleClass))
			componentJS.append(",textBoxStyle:\"" +
					styleClass + "\"");

		componentJS.append(",width:'100%',position:'relative',");
		// canEdit:false keeps the box read-only so its text comes from the dialog, and
		// autoDraw:false leaves drawing to the form it is added to.
		componentJS.append("canEdit:false,autoDraw:false});");
		componentJS.append(formProxyId + ".addField(" + id + ");</script>");

		// 创建表单项对应的选择对话框
		componentJS.append("<script>isc.Window.create({");
		componentJS.append("ID:'" + itemID
				+ "Dialog',");
		componentJS.append("id:'" + id
				+ "Dialog',");
		componentJS.append("name:'" + id
				+ "Dialog',");
		componentJS.append("position:'absolute',");
		componentJS
				.append("height: '50%',width: '50%',title: '请选择',");
		componentJS
				.append("autoCenter: true,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,");
		componentJS
				.append("showTitle:true,showMinimizeButton:false,showMaximizeButton:false,howCloseButton:true,");
		componentJS
				.append("showModalMask: false,isModal:true,autoDraw: false,");
		componentJS
				.append("initSrc:webContextPath+'/SelectCarbonCopy.rform',");
		componentJS.append("src:webContextPath+'/SelectCarbonCopy.rform'});</script>");
		//默认一开始将该对话框隐藏
		componentJS.append("<script>" + itemID + "Dialog.hide();" + "</script>");
		//定义回调函数
		componentJS.append("<script>");
		// The callback name is "on" + id + "DialogClose", so id "copy1" gives oncopy1DialogClose.
		// A null data argument leaves the field unchanged.
		componentJS.append("function on" + id
				+ "DialogClose(data){");
		componentJS.append("if(data!=null){");
		// 从data中得到copyNames，将其赋到界面对应的组件中
		componentJS.append("var allNames= data.copyNames;");
		// 唯一标识直接用的本表单项变量名
		componentJS.append("Matrix.setFormItemValue('" + id + "',allNames);}}");
		componentJS.append("</script>");
		jsWriter.write(componentJS.toString());
	}

	/**
	 * 将请求中提交的值写回到propertyA所绑定的表达式（如#{obj.property}）对应的数据对象属性中
	 * 
	 * @param context
	 * @param component
	 */
	public void decode(MFacesContext context, MUIComponent component) {

		if (context == null)
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] {
									"context" }));
		if (component == null)
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] {
									"component" }));

		// Non-editable components return before reading the request, so their bound property is
		// never changed here.
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);

		if (disabled)
			return;

		String id = component.getClientId(context);
		assert (id != null);

		// request参数中如果没有该组件，处理结束
		Map<String, String> requestMap = context.getExternalContext()
				.getRequestParameterMap();
		// Both an absent parameter and a blank one at the next check return early, so submitting
		// empty text never clears the bound property.
		if (!requestMap.containsKey(id))
			return;

		// 取得该组件提交的值
		String newValue = requestMap.get(id);
		if (newValue == null || newValue.trim().length() <= 0)
			return;

		Map<String, Object> attrProsMap = component.getAttributes();
		String bindValue = (String) attrProsMap.get("propertyA");// 绑定的值

		if (bindValue == null || bindValue.trim().length() <= 0
				|| !bindValue.contains("#{"))
			return;
		// Example: "#{mail.copyTo}" yields objStr "mail" and property "copyTo"; parsing uses the
		// first "{", the first "." and the first "}".
		String objStr = bindValue.substring(bindValue.indexOf("{") + 1,
				bindValue.indexOf("."));
		String property = bindValue.substring(bindValue.indexOf(".") + 1,
				bindValue.indexOf("}"));
		// When no data object is stored under that request attribute name, the submitted value is
		// dropped.
		DataObject object = (DataObject) MFormContext
				.getRequestAttribute(objStr);
		if (object != null) {
			object.setString(property, newValue);
			MFormContext.setRequestAttribute(objStr, object);
		}
	}
}
