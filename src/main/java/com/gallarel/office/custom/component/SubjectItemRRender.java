/*
 * Renders a subject-term field at run time and reads its posted value back. encodeBegin writes an
 * HTML table straight to the response, while all script is gathered and sent to the separate
 * script writer in one write at the end. That script holds an optional button that opens a popup
 * window, a read-only text item with the current or default value, the hidden window loading
 * MutiSubject.rform, and a close callback that copies the chosen subject into the field. decode
 * stores a posted value into the request-scoped data object named by the #{object.property}
 * binding in propertyA.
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

public class SubjectItemRRender extends BaseRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		StringBuffer componentJS=new StringBuffer();
		// propertyA holds a binding expression, propertyB a default text, propertyC the required
		// flag and propertyD the toText flag; each is cast to String.
		Map<String, Object> map = component.getAttributes();
		String keySubject = (String) map
				.get("propertyA");

		String popSelectDescribe = (String) map
				.get("propertyB");

		String required = (String) map
				.get("propertyC");
		String toText = (String) map
				.get("propertyD");
		String styleClass = (String) map.get("styleClass");

		String clientID = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientID);

		String displayId = RenderKitUtils.getComponentDisplayId(clientID);
		String buttonId = clientID + "_button";
		String buttonID = RenderKitUtils.getMatrixComponentID(buttonId);
		String buttonDisplayId = RenderKitUtils.getComponentDisplayId(buttonId);

		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		// The converter evaluates the raw propertyA text for display, while decode parses that
		// same raw text to find where a posted value is written.
		ExpressionConverter exConvert = HelperBeansRegistry
				.getExpressionConverter();

		// 获取主题类别
		String keyValueSubject = (String) exConvert.getValue(keySubject);

		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		writer.write("<table id='"
				+ clientID
				+ "_table' style='width:90%;height:22px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'>");
		writer.write("<tr>");

		writer.write("<td style='padding:0;width:88%;height:100%;'>");
		// 设置显示div
		writer.write("<div id='" + displayId
				+ "' style='width:100%;height:100%' eventProxy='"
				+ formProxyId + "' ></div>");
		writer.write("</td>");

		writer.write("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
		writer.write("<div id='"
				+ buttonDisplayId
				+ "' style='position:relative;width:100%;height:100%;vertical-align:middle;padding-left:10px;' class='"
				+ "matrixInline" + "'>");

		// 新增功能渲染的脚本
		if (toText == null || toText.trim().length() == 0) {
			// The button script is emitted only when propertyD is null or blank; any non-blank
			// value, even false, leaves the button cell empty.
			componentJS.append("<script>");
			componentJS.append("isc.ImgButton.create({");
			componentJS.append("ID:'" + buttonID
					+ "',");
			componentJS.append("name:'" + buttonId
					+ "',");
			componentJS.append("displayId:'" +
					buttonDisplayId + "',");

			componentJS
					.append("showDisabled:false,showDisabledIcon:false,showDown:false,showDownIcon:false,showRollOver:false,showRollOverIcon:false,position:'relative',width:16,height:16,");
			componentJS
					.append("src:'[skin]/images/matrix/actions/query.png'});");
			// The click handler shows the mask and opens the window named by client id plus
			// Dialog; if that call returns exactly false it hides the mask and returns false,
			// otherwise it just hides the mask.
			componentJS.append(buttonID + ".click=function(){");
			// 显示蒙板
			componentJS.append("Matrix.showMask();");

			componentJS.append("var x = eval('Matrix.showWindow(\"" + clientID
					+ "Dialog\");');");

			componentJS.append("if(x!=null && x==false){");
			componentJS.append("Matrix.hideMask();");
			componentJS.append("return false;");

			componentJS.append("}");
			// 隐藏蒙板
			componentJS.append("Matrix.hideMask();");
			componentJS.append("};");
			componentJS.append("</script>");
		}
		writer.write("</div></td></tr></table>");
		// The text item becomes a global script variable named by the client id and is passed to
		// the form proxy by that name, so the client id must be a valid script identifier.
		componentJS.append("<script> var ");
		componentJS.append(clientID);
		
		componentJS.append("=isc.TextItem.create({");
		componentJS.append("ID:'" + itemID +
				"',name:'" + clientID + "',");
		componentJS
				.append("editorType:'TextItem',displayId:'"
						+ displayId + "'");

		// A non-blank evaluated binding wins; otherwise propertyB is used, but only on a first
		// request. For example, an empty binding with propertyB set shows propertyB on the first
		// GET and no value on a postback. Both texts are escaped and placed between double quotes.
		if (keyValueSubject != null && keyValueSubject.trim().length() > 0) {
			keyValueSubject = RenderKitUtils
					.convertSpecialCharacter(keyValueSubject);
			componentJS.append(",value:\"" +
					keyValueSubject + "\"");
		}else{
			//提供默认显示功能
			if (popSelectDescribe != null
					&& popSelectDescribe.trim().length() > 0
					&& !FacesUtils.isPostBack(context)) {
				componentJS.append(",value:\"" +
						RenderKitUtils.convertSpecialCharacter(popSelectDescribe) +
						"\"");
	
			}
		}
		// Only the exact lower-case string true sets required:true or adds toText:true; TRUE or
		// yes gives required:false and no toText entry.
		if (required != null && "true".equals(required)) {
			componentJS.append(",required:true");
		} else {
			componentJS.append(",required:false");
		}
		if (toText != null && "true".equals(toText)) {
			componentJS.append(",toText:true");
		}
	
		if (!FacesUtils.isEmpty(styleClass)) {// 对应属性名称必须为textBoxStyle
			componentJS.append(",textBoxStyle:\"" +
					styleClass + "\"");
		}
		componentJS.append(",width:'100%',position:'relative',");
	
		componentJS.append("canEdit:false,autoDraw:false});");
		componentJS.append(formProxyId + ".addField(" + clientID + ");");
		componentJS.append("</script>");
	
		// The window is modal, centred and loads its page relative to webContextPath; it is hidden
		// right after creation so it appears only when opened.
		componentJS.append(
				"<script>isc.Window.create({")
				.append("ID:'" + itemID + "Dialog',");
		componentJS.append(
				"id:'"
						+ clientID + "Dialog',");
		componentJS.append(
				"name:'"
						+ clientID + "Dialog',");
		
		componentJS.append("position:'absolute',");
		componentJS.append("height: '50%',width: '50%',title: '选择主题词',");
		componentJS.append("autoCenter: true,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,");
		componentJS.append("showTitle:true,showMinimizeButton:false,showMaximizeButton:false,howCloseButton:true,");
		componentJS.append("showModalMask: false,isModal:true,autoDraw: false,");
		componentJS.append("initSrc:webContextPath+'/MutiSubject.rform',");
		componentJS.append("src:webContextPath+'/MutiSubject.rform'});</script>");
		componentJS.append(
				"<script>" + itemID
						+ "Dialog.hide()</script>");
		// 回调函数
		componentJS.append("<script>");
		// The callback name is on plus client id plus DialogClose, e.g. client id f1 gives
		// onf1DialogClose; a null argument is ignored, otherwise its subject property becomes the
		// field's value.
		componentJS.append("function on").append(clientID)
				.append("DialogClose(data){");
		componentJS.append("if(data!=null){");
		componentJS.append("var subject= data.subject;");
		componentJS.append("Matrix.setFormItemValue(");
		componentJS.append("'").append(clientID).append("',subject");
		componentJS.append(");}}");
		componentJS.append("</script>");
		jsWriter.write(componentJS.toString());
 	}

	/*
	 * 重写此方法得主要目的是为了将重设后页面模板元素的属性值重新赋值到Bean对象中 1.本算法针对的是选择后的设置值属于外部元数据项
	 * 2.对于Bean对象内部而言，直接采用Bean Property进行。
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[]{"context"}));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[]{"component"}));
		}

		boolean disabled = !RenderKitUtils
				.isEditableCurrentComponent(context, component);
		if (disabled) {
			return;
		}

		String clientId = component.getClientId(context);
		assert (clientId != null);

		Map<String, String> requestMap = context.getExternalContext()
				.getRequestParameterMap();
		// 只有客户端传递回自己的屏幕组件值，才进行值设置操作。
		if (requestMap.containsKey(clientId)) {
			// A missing key, a null value or blank text leaves the bound object unchanged.
			String newValue = requestMap.get(clientId);
			if (newValue == null || newValue.trim().length() == 0) {
				return;
			}

			// 2. 分析popupSelectDialog组件的binding属性值中property内容，进行进一步问题域判别与设置
			Map<String, Object> attrProsMap = component.getAttributes();
			
			// The raw propertyA text decides the target, and without #{ nothing is stored.
			String bindValue = (String) attrProsMap
					.get("propertyA");

			// 判别popupSelectDialog功能对应的组件从属对象，是否专属于某个外部bean对象（对于页头部分组件的值传递）
			if (bindValue == null || bindValue.trim().length() == 0
					|| (!bindValue.contains("#{"))) {
				return;
			}

			// The object name lies between the first { and the first dot, and the property between
			// that dot and the first }: #{doc.subject} gives doc and subject, #{a.b.c} gives a and
			// b.c. Without a dot or a closing brace the bounds are invalid and substring throws.
			String objStr = bindValue.substring(bindValue.indexOf("{") + 1,
					bindValue.indexOf("."));
			String property = bindValue.substring(bindValue.indexOf(".") + 1,
					bindValue.indexOf("}"));

			// 调用MFormContext设置对应对象的属性
			DataObject object = (DataObject) MFormContext
					.getRequestAttribute(objStr);
			// With no data object under that name the value is dropped; otherwise the property is
			// set as a string and the object is stored back under the same name.
			if (object != null) {
				// 设置某一属性的值
				object.setString(property, newValue);
				MFormContext.setRequestAttribute(objStr, object);
			}

		}

	}
}
