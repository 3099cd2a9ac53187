/*
 * Renders a single-user picker field and, on submit, writes the chosen user back into a bound data
 * object. encodeBegin does nothing for Ajax requests. Otherwise it builds either SmartClient
 * script markup or an HTML5 input group, depending on the page mode. Both renditions write a
 * hidden input named after the component id plus "Id" that carries the user id, with a row-index
 * suffix inside repeating rows, while the visible field carries the user name. decode reads both
 * posted values, parses the "#{object.property}" binding in propertyA, and stores the name on that
 * property and the id on "<property>Id" of the request-scoped DataObject. A default applies only
 * when propertyB is exactly "#{FormValue.userName}", and it takes the current user from FormValue.
 */
package com.gallarel.office.custom.component;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.DataObject;

import form.MFORMCONTEXT;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

/**
 * 
 * <p>文件名称：用户选择器renderer</p>
 * <p>功能说明： 单选用户框定制</p>
 *
 */
public class UserSelectRRender extends BaseRenderer
{

	/**
	 * 用户选择器<br>
	 * 生成html5或smartclient组件<br>
	 * 属性说明：<br>
	 * propertyA:扩展属性 对应数据模型POJO属性
	 * propertyB：默认值
	 * propertyC:是否必输（true false）
	 * propertyE:用户选择器回调事件
	 * @param context
	 * @param component
	 * @throws IOException
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
	{
		if (AjaxUtils.isAjaxRequest(context))
		{
			// Ajax请求不需要处理
			return;
		}
		RenderKitUtils.isRenderCurrentComponent(context, component);
		// Both render paths append their script to this buffer. The SmartClient path always
		// flushes it to the JS writer; the HTML5 path flushes it only when it renders the editable
		// input.
		StringBuffer componentJS = new StringBuffer();
		if (RenderKitUtils.isHtml5(context))
		{
			html5Code(componentJS, context, component);
		}
		else
		{
			smartclientCode(componentJS, context, component);
		}
	}

	@Override
	public void decode(MFacesContext context, MUIComponent component)
	{
		if (context == null)
		{
			// Fails fast with a localized message that names whichever argument was null.
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}
		if (component == null)
		{
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}

		// Hidden components are skipped, so their bound object keeps its previous values.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);

		// 判断当前状态是否可见
		if (!rendered)
		{
			return;
		}

		String clientId = component.getClientId(context);
		assert (clientId != null);
		Map<String, String> requestMap = context.getExternalContext().getRequestParameterMap();
		// If the visible field was not posted at all, nothing is written back.
		if (!requestMap.containsKey(clientId))
		{
			return;
		}
		String newValue = requestMap.get(clientId);
		String rowIndexValue = null;
		// "matrix_rowIndexvar" holds the name of a request attribute that carries the current row
		// index. For example, component "owner" in row 2 reads the hidden parameter "ownerId_2".
		// This naming must match what both render methods write.
		String rowIndexVar = (String) context.getExternalContext().getRequestMap().get("matrix_rowIndexvar");
		if (rowIndexVar != null)
		{
			rowIndexValue = context.getExternalContext().getRequestMap().get(rowIndexVar) + "";
		}

		String id = component.getId() + "Id";
		if (rowIndexValue != null)
		{
			id = component.getId() + "Id" + "_" + rowIndexValue;
		}

		// userId is null when the hidden field was not posted, and that null is still stored on
		// the "<property>Id" property when the type declares it.
		String userId = requestMap.get(id);

		Map<String, Object> attrProsMap = component.getAttributes();
		String bindValue = (String) attrProsMap.get("propertyA");
		// For "#{task.owner}", objStr becomes "task" and property becomes "owner". The split uses
		// the first dot and the first closing brace, so "#{a.b.c}" gives objStr "a" and property
		// "b.c".
		if (bindValue != null && bindValue.trim().length() > 0 && bindValue.contains("#{"))
		{
			String objStr = bindValue.substring(bindValue.indexOf("{") + 1, bindValue.indexOf("."));
			String property = bindValue.substring(bindValue.indexOf(".") + 1, bindValue.indexOf("}"));
			// The DataObject must already sit in the request attributes under objStr; if it is
			// absent, nothing is stored.
			DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
			if (object != null)
			{
				object.setString(property, newValue);
				// Only types that declare a companion "<property>Id" property receive the id;
				// other types get just the name.
				if (object.getType().getProperty(property + "Id") != null)
				{
					object.set(property + "Id", userId);
				}
				// Puts the updated object back under the same attribute name for later processing
				// in the request.
				MFormContext.setRequestAttribute(objStr, object);
			}
		}
	}

	/**
	 * 生成Smartclient控件
	 * 
	 * @param componentJS
	 * @param context
	 * @param component
	 * @throws IOException
	 */
	private void smartclientCode(StringBuffer componentJS, MFacesContext context, MUIComponent component) throws IOException
	{
		// Builds the SmartClient rendition: the hidden id input, a table whose cell hosts an
		// isc.TextItem, a picker icon, and a shared picker dialog window.
		Map<String, Object> map = component.getAttributes();

		String currentValue = (String) map.get("propertyA");
		CustomComponent custComponent = (CustomComponent) component;
		String defaultValue = custComponent.getPropertyB();
		String defaultValueId = null;
		String defaultValueName = null;
		String onblur = (String) map.get("propertyE");

		// 默认值为当前用户
		Boolean isDefaultValue = false;

		// The default value is considered only when the "adid" request parameter is absent or does
		// not start with "c_"; otherwise isDefaultValue stays false.
		String adid = MFormContext.getParameter("adid");
		if (adid == null || !adid.startsWith("c_"))
			isDefaultValue = RenderKitUtils.isDefaultValue(context, component);
		Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
		String styleClass = (String) map.get("styleClass");
		// Only the literal "#{FormValue.userName}" is recognized as a default. Any other propertyB
		// leaves defaultValueId and defaultValueName null.
		if (isDefaultValue && defaultValue != null && defaultValue.trim().length() > 0)
		{
			FormValue formValue = new FormValue();
			if ("#{FormValue.userName}".equals(defaultValue))
			{
				defaultValueId = formValue.getUserId();
				defaultValueName = formValue.getUserName();
			}
		}

		boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);

		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String displayId = RenderKitUtils.getComponentDisplayId(clientId);

		String buttonId = clientId + "_button";
		RenderKitUtils.getMatrixComponentID(buttonId);
		RenderKitUtils.getComponentDisplayId(buttonId);

		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();

		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
		String value = null;
		try
		{
			// If evaluating the binding throws, value stays null and the field renders as if
			// unbound, so the default name may then apply.
			value = (String) converter.getValue(currentValue);
		}
		catch (Exception e)
		{
		}

		Map requestMap = context.getExternalContext().getRequestMap();

		String rowIndexValue = null;
		String rowIndexVar = (String) requestMap.get("matrix_rowIndexvar");
		if (rowIndexVar != null)
		{
			rowIndexValue = requestMap.get(rowIndexVar) + "";
		}
		// 加上rowIndexValue，保证表中多行数据对应的隐藏域不会一样
		String id = component.getId() + "Id";
		if (rowIndexValue != null)
		{
			id = component.getId() + "Id" + "_" + rowIndexValue;
		}

		// 增加隐藏字段 取对应ID
		writer.write("<input type='hidden' id='" + id + "' name='" + id + "' ");
		// When the binding resolves to a non-empty name, the hidden value comes from
		// "<property>Id" on the request DataObject. If that property is not declared, newvalue
		// stays null.
		if (currentValue != null && currentValue.trim().length() > 0 && value != null && value.trim().length() > 0)
		{
			String objStr = currentValue.substring(currentValue.indexOf("{") + 1, currentValue.indexOf("."));
			String property = currentValue.substring(currentValue.indexOf(".") + 1, currentValue.indexOf("}"));
			Object attrObj = MFormContext.getRequestAttribute(objStr);
			if (attrObj instanceof DataObject)
			{
				DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
				String newvalue = null;
				if (object != null && object.getType().getProperty(property + "Id") != null)
				{
					newvalue = RenderKitUtils.convertSpecialCharacter(object.getString(property + "Id"));

				}
				writer.append(" value='" + newvalue + "'");
			}
		}
		else
		{
			// 默认取当前人员的ID
			if (isDefaultValue && defaultValueId != null && defaultValueId.trim().length() > 0 && !FacesUtils.isPostBack(context))
			{
				// The default id is written only on the first, non-postback rendering; on postback
				// the hidden input carries no value here.
				writer.write(" value='" + RenderKitUtils.convertSpecialCharacter(defaultValueId) + "'");
			}
		}
		writer.write("/>");

		String formId = MFORMCONTEXT.getParameter("formId");
		// For the form whose formId parameter is "mFormFlow007", a non-editable field is forced
		// into text mode.
		if (canEdit == false && "mFormFlow007".equals(formId))
			toText = true;// 编辑权限
		// Text mode emits only the hidden input and plain text, then returns before the table,
		// script item and dialog are written. The text falls back to the default user name when
		// the binding gave nothing.
		if (toText)
		{
			String textValue = value;
			if (textValue == null)
				textValue = defaultValueName;
			RenderKitUtils.writeISCToTextContent(context, textValue, textValue, component, clientId);
			return;
		}
		String width = RenderKitUtils.getComponentStyleAttr(component, "width");
		// Width falls back to 150px when it is not styled; height is used exactly as returned.
		if (width == null || width.trim().length() == 0)
			width = "150px";
		String height = RenderKitUtils.getComponentStyleAttr(component, "height");
		writer.write("<table id='" + clientId + "_table' class=\"formCell\" "
				+ " style='width:" + width + ";height:" + height + ";table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;display:inline-block;vertical-align:middle;'>");
		writer.write("<tr>");
		writer.write("<td style='padding:0;width:100%;height:100%;'>");
		// The TextItem draws into this div through its displayId, and the eventProxy attribute
		// links the div to the form proxy.
		writer.write("<div id='" + displayId + "' style='width:100%;height:100%;position:relative;' eventProxy='"
				+ formProxyId + "' class='formCell' ></div>");
		writer.write("</td>");
		writer.write("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
		if (toText == false)
		{
			// The icon opens the picker through mSelectUserH5 on mobile or mSelectUser elsewhere,
			// passing the visible field id and the hidden input id. When the field is not
			// editable, the same icon is written but hidden with display:none.
			if (canEdit == true)
			{
				if (RenderKitUtils.isMobile())
					writer.write("<img id='" + clientId
							+ "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\"mSelectUserH5(\'"
							+ clientId
							+ "\',\'"
							+ id + "\');\"></img>");
				else
					writer.write("<img id='" + clientId
							+ "_img'  src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\"mSelectUser(\'"
							+ clientId
							+ "\',\'"
							+ id + "\');\"></img>");
			}
			else
			{
				if (RenderKitUtils.isMobile())
					writer.write("<img id='" + clientId
							+ "_img'  src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' style=\"display:none;\" onclick=\"mSelectUserH5(\'"
							+ clientId
							+ "\',\'"
							+ id + "\');\"></img>");
				else
					writer.write("<img id='" + clientId
							+ "_img'  src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png'  style=\"display:none;\" onclick=\"mSelectUser(\'"
							+ clientId
							+ "\',\'"
							+ id + "\');\"></img>");
			}
		}
		writer.write("</td></tr></table>");

		// Declares a JS variable named after clientId that holds the TextItem, then registers it
		// with the form proxy through addField.
		componentJS.append("<script> var ");
		componentJS.append(clientId);
		componentJS.append("=isc.TextItem.create({");
		componentJS.append("ID:'" + itemID + "',name:'" + clientId + "',");
		componentJS.append("editorType:'TextItem',displayId:'" + displayId + "'");
		// The visible value is the bound name first; otherwise it is the default user name, and
		// only on a non-postback request.
		if (value != null && value.trim().length() > 0)
			componentJS.append(",value:\"" + RenderKitUtils.convertSpecialCharacter(value) + "\"");
		else
		{
			if (isDefaultValue && defaultValueName != null && defaultValueName.trim().length() > 0 && !FacesUtils.isPostBack(context))
				componentJS.append(",value:\"" + RenderKitUtils.convertSpecialCharacter(defaultValueName) + "\"");
		}
		if (isRequired)
		{
			componentJS.append(",required:true");
		}
		else
		{
			componentJS.append(",required:false");
		}

		if (toText == true)
			componentJS.append(",toText:true");

		// Editable fields get " required" or " textItemEdit" appended to their styleClass, or to
		// "textItem" when none is set. For example, styleClass "wide" on a required, editable
		// field becomes "wide required". Non-editable fields keep styleClass as given.
		if (isRequired && canEdit)
		{
			if (styleClass != null && !"".equals(styleClass.trim()))
				styleClass = styleClass + " required";
			else
				styleClass = "textItem required";
		}
		else if (!isRequired && canEdit)
		{
			if (styleClass != null && !"".equals(styleClass.trim()))
				styleClass = styleClass + " textItemEdit";
			else
				styleClass = "textItem textItemEdit";
		}

		if (!FacesUtils.isEmpty(styleClass))
			componentJS.append(",textBoxStyle:\"" + styleClass + "\"");
		if (onblur != null && onblur.trim().length() > 0)
			componentJS.append(",blur:\"" + onblur + "\"");
		componentJS.append(",width:'100%',position:'relative',");
		// canEdit:false stops the name from being typed into the item; autoDraw:false leaves
		// drawing to the page.
		componentJS.append("canEdit:false,autoDraw:false});");
		// 增加事件监听
		componentJS.append(formProxyId + ".addField(" + clientId + ");");
		componentJS.append("</script>");

		String flag = context.getExternalContext().getRequestParameterMap().get("getNewRepeatSection");
		// The shared dialog with the fixed ID 'MSelectUserDialog' is not emitted when the
		// getNewRepeatSection parameter is "true".
		if (!"true".equalsIgnoreCase(flag))
		{
			componentJS.append("<script>isc.Window.create({");// window对象可以用Window.getById()或者Canvas.getById()获取
			componentJS.append("ID:'MSelectUserDialog',");
			componentJS.append("id:'SelectUserDialog',");
			componentJS.append("name:'SelectUserDialog',");

			componentJS.append("position:'absolute',");
			boolean isMobile = RenderKitUtils.isMobile();
			// On mobile the dialog is a fixed 500×580 px, not centered, with no close button. On
			// desktop it is 60%×80% of the space, centered, with a close button.
			if (isMobile)
			{
				componentJS.append("height: '580px',");
				componentJS.append("width: '500px',");
				componentJS.append("title: '单选用户',");
				componentJS.append("autoCenter: false,");
				componentJS.append("animateMinimize: false,");
				componentJS.append("canDragReposition: false,");
				componentJS.append("showHeaderIcon:false,");
				componentJS.append("showTitle:true,");
				componentJS.append("showMinimizeButton:false,");
				componentJS.append("showMaximizeButton:false,");
				componentJS.append("showCloseButton:false,");
			}
			else
			{
				componentJS.append("height: '80%',");
				componentJS.append("width: '60%',");
				componentJS.append("title: '单选用户',");
				componentJS.append("autoCenter: true,");
				componentJS.append("animateMinimize: false,");
				componentJS.append("canDragReposition: false,");
				componentJS.append("showHeaderIcon:false,");
				componentJS.append("showTitle:true,");
				componentJS.append("showMinimizeButton:false,");
				componentJS.append("showMaximizeButton:false,");
				componentJS.append("showCloseButton:true,");
			}
			componentJS.append("showModalMask: false,");
			componentJS.append("isModal:true,");
			componentJS.append("autoDraw: false});");
			// The dialog is created modal but starts hidden.
			componentJS.append("MSelectUserDialog.hide();</script>");
		}

		// The script goes to the separate JS writer, not to the HTML response writer.
		jsWriter.write(componentJS.toString());
	}

	/**
	 * 生成html5控件
	 * 
	 * @param componentJS
	 * @param context
	 * @param component
	 * @throws IOException
	 */
	private void html5Code(StringBuffer componentJS, MFacesContext context, MUIComponent component) throws IOException
	{
		// Builds the HTML5 rendition: the hidden id input, followed by either read-only text or a
		// signature image, or an input group with picker and clear buttons.
		Map<String, Object> map = component.getAttributes();
		String currentValue = (String) map.get("propertyA");
		CustomComponent custComponent = (CustomComponent) component;
		String defaultValue = custComponent.getPropertyB();
		String defaultValueId = null;
		String defaultValueName = null;
		String required = (String) map.get("propertyC");
		String isAutograph = (String) map.get("propertyE");

		String styleClass = (String) map.get("styleClass");

		// 默认值为当前用户
		Boolean isDefaultValue = RenderKitUtils.isDefaultValue(context, component);
		Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
		boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		if (isDefaultValue && defaultValue != null && defaultValue.trim().length() > 0)
		{
			FormValue formValue = new FormValue();
			// 默认取FormValue里的当前人员
			if ("#{FormValue.userName}".equals(defaultValue))
			{
				defaultValueId = formValue.getUserId();
				defaultValueName = formValue.getUserName();
			}
		}

		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);

		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		RenderKitUtils.isToTextCurrentComponent(context, component);

		String clientId = component.getClientId(context);
		RenderKitUtils.getMatrixComponentID(clientId);
		RenderKitUtils.getComponentDisplayId(clientId);
		String buttonId = clientId + "_button";
		RenderKitUtils.getMatrixComponentID(buttonId);
		RenderKitUtils.getComponentDisplayId(buttonId);
		String style = RenderKitUtils.getComponentStyleAttr(component);
		RenderKitUtils.getFormProxyId(component, context);

		ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();

		String value = (String) converter.getValue(currentValue);

		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();

		Map requestMap = context.getExternalContext().getRequestMap();
		String rowIndexVar = (String) requestMap.get("matrix_rowIndexvar");
		String id = component.getId() + "Id";
		// The row suffix uses the raw request attribute value, giving the same "Id_<row>" name
		// that decode reads.
		if (rowIndexVar != null)
			id = component.getId() + "Id" + "_" + requestMap.get(rowIndexVar);
		writer.write("<input type='hidden' id='" + id + "' name='" + id + "' ");

		String newvalue = null;
		// Here the stored id is looked up whenever propertyA is non-empty, whether or not the
		// binding resolved to a name.
		if (currentValue != null && currentValue.trim().length() > 0)
		{
			String objStr = currentValue.substring(currentValue.indexOf("{") + 1, currentValue.indexOf("."));
			String property = currentValue.substring(currentValue.indexOf(".") + 1, currentValue.indexOf("}"));
			DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
			if (object != null && object.getType().getProperty(property + "Id") != null)
			{
				newvalue = RenderKitUtils.convertSpecialCharacter(object.getString(property + "Id"));
			}
		}
		// Writes the stored id when it is non-empty. Otherwise, on a first non-postback render, it
		// writes the default user id; the guard tests defaultValueName, which is always set
		// together with defaultValueId.
		if (newvalue != null && newvalue.trim().length() > 0)
		{
			writer.append(" value='" + newvalue + "'");
		}
		else
		{
			if (isDefaultValue && defaultValueName != null && defaultValueName.trim().length() > 0 && !FacesUtils.isPostBack(context))
			{
				writer.write(" value='" + RenderKitUtils.convertSpecialCharacter(defaultValueId) + "'");
			}
		}
		writer.write("/>");

		// Text mode looks up the userNo for the stored id. If a userNo is found and propertyE is
		// "true", an image at "<contextPath>/images/autograph/<userNo>.jpg" replaces the text. A
		// failed query leaves userNo null and falls back to plain text.
		if (toText)
		{

			DataService dataService = (DataService) MFormContext.getService("DataService");
			String userNo = null;
			try
			{
				if (newvalue != null && newvalue.trim().length() > 0)
					userNo = (String) dataService.queryValue("select userNo from foundation.org.User where userId = '" + newvalue.replace("'", "''") + "'", null);
			}
			catch (Exception e)
			{
			}
			if (userNo != null && userNo.trim().length() > 0 && "true".equals(isAutograph))
			{
				HttpServletRequest request = SessionContextHolder.getRequest();
				String contextPath = request.getContextPath();
				writer.write("<img src=\"" + contextPath + "/images/autograph/" + userNo + ".jpg\">");
				return;
			}
			String textValue = value;
			if (textValue == null)
				textValue = defaultValueName;
			RenderKitUtils.writeISCToTextContent(context, textValue, textValue, component, clientId);

		}
		else
		{

			StringBuffer userSelectHtml = new StringBuffer();
			userSelectHtml.append("\n<div class=\"");
			userSelectHtml.append("col-md-12 ");
			userSelectHtml.append("input-group ");
			if (!FacesUtils.isEmpty(styleClass))
			{
				userSelectHtml.append(styleClass + " ");
			}
			userSelectHtml.append("\" ");
			userSelectHtml.append(" id=\"");
			userSelectHtml.append(clientId + "_div\"");
			userSelectHtml.append("style=\"display: inline-table;  vertical-align: middle; ");
			// When the component is not rendered, the group is still written but hidden with
			// display:none.
			if (rendered == false)
			{
				userSelectHtml.append(" display: none; ");
			}
			// 设置group默认宽度
			String width = RenderKitUtils.getComponentStyleAttr(component, "width");
			// The 150px default is added only when no width is styled; a styled width arrives
			// through the style string below.
			if (width == null || width.trim().length() == 0)
			{
				userSelectHtml.append("width:" + "150px" + ";");
			}

			if (!(style == null || style.trim().length() <= 0 || "null".equals(style.trim())))
			{
				// 去掉外层的高度设置，输入框高度取100%
				String height = RenderKitUtils.getComponentStyleAttr(component, "height");
				if (!(height == null || height.trim().length() <= 0 || "null".equals(height.trim())))
				{
					// Removes the exact text "height:<value>;" so the inner input's 100% height
					// governs. For example, "width:200px;height:30px;" with height "30px" becomes
					// "width:200px;".
					style = style.replace("height:" + height + ";", "");
				}
				userSelectHtml.append(style);
			}

			userSelectHtml.append("\"> ");
			userSelectHtml.append("<input id=\"");
			userSelectHtml.append(clientId);
			userSelectHtml.append("\" name=\"");
			userSelectHtml.append(clientId);
			userSelectHtml.append("\" ");
			if (isRequired)
			{
				// The required attribute comes from the component's required rule or from
				// propertyC being "true"; both can add it.
				userSelectHtml.append("required ");
			}
			userSelectHtml.append("type=\"text\" ");
			if (required != null && "true".equals(required))
				userSelectHtml.append("required ");
			userSelectHtml.append("class=\"");
			userSelectHtml.append("form-control ");
			userSelectHtml.append("\" ");

			userSelectHtml.append("style=\" ");
			// 必输字段加背景色，可编辑字段为白色背景
			if (isRequired)
			{
				userSelectHtml.append("height:100%;width:100%;background-color: rgb(253, 253, 219);");
			}
			else if (canEdit)
			{
				userSelectHtml.append("height:100%;width:100%;background-color: #fff;");
			}
			else
			{
				userSelectHtml.append("height:100%;width:100%;");
			}
			userSelectHtml.append("\" ");

			if (value != null && value.trim().length() > 0)
			{
				userSelectHtml.append("value=\"" + RenderKitUtils.convertSpecialCharacter(value) + "\"");
			}
			else
			{

				if (isDefaultValue && defaultValueName != null && defaultValueName.trim().length() > 0 && !FacesUtils.isPostBack(context))
				{
					userSelectHtml.append("value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValueName) + "\" ");
				}
			}
			// propertyE also serves as the signature flag in text mode; here its text becomes the
			// onblur handler.
			String onblur = (String) map.get("propertyE");
			if (onblur != null && onblur.trim().length() > 0)
			{
				userSelectHtml.append(" onblur=\"" + onblur + "\" ");
			}
			// The text input is read-only; the user name changes only through the picker addon,
			// which calls mSelectUser with the visible and hidden ids, or through the clear span.
			userSelectHtml.append("readOnly=\"true\">");
			userSelectHtml.append("<span class=\"input-group-addon addon-udSelect udSelect \" ");
			if (canEdit == false)
			{
				// When the field is not editable, only a readOnly attribute is added to the addon
				// span.
				userSelectHtml.append(" readOnly='true' ");
			}
			userSelectHtml.append(" id=\"");
			userSelectHtml.append(clientId + "_btn\" ");

			userSelectHtml.append(" onclick=\"mSelectUser('" + clientId + "','" + id + "');\" >");
			userSelectHtml.append("<i class=\"fa fa-user\" style=\"padding: 0 2px;\">");
			userSelectHtml.append("</i>");
			userSelectHtml.append("</span>");

			userSelectHtml.append("<span class=\"input-data__clear\" id=\"" + clientId + "_clear\" onclick=\"Matrix.clearPopupSelectData('" + clientId
					+ "')\"  >×</span>");
			userSelectHtml.append("</div>");
			writer.write(userSelectHtml.toString());

			componentJS.append("<script>\n");

			// When the binding gives no value and a default id exists, on first render a script
			// also sets the hidden input to the current user's id in the browser.
			if (value == null && defaultValueId != null && defaultValueId.trim().length() > 0 && !FacesUtils.isPostBack(context))
			{
				// 默认为当前用户
				componentJS.append("document.getElementById('" + id + "').value='" + defaultValueId + "';");
			}
			componentJS.append("</script>");

			jsWriter.write(componentJS.toString());
		}
	}

}
