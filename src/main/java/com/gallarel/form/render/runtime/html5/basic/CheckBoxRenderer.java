/*
 * Renders a checkbox component either as HTML5 markup or as ajax script updates, and turns posted
 * request parameters back into a submitted value. A checkbox either stands alone and holds a
 * boolean, or belongs to a group named by its groupId attribute. In a group, each member carries
 * an itemValue and the group's value is a comma-separated list of the checked item values. decode
 * gathers the posted parameters into a string for setSubmittedValue, and getConvertedValue then
 * keeps that string for grouped boxes or parses it to a boolean for standalone ones. encodeBegin
 * marks a box checked when its itemValue appears among the current value's comma-separated
 * entries, and writes one of three outputs: an ajax refresh script, a read-only view-mode input,
 * or an editable div holding an input for the iCheck jQuery plugin.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.render.abstracts.AbstractCheckBoxRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckBoxRenderer extends AbstractCheckBoxRenderer {
	/**
	 * Commons-logging log named "PageView", used only for the missing-itemValue error in
	 * encodeBegin; the other messages go through logger with java.util.logging levels.
	 */
	private static Log loggerM = LogFactory.getLog("PageView");

	public CheckBoxRenderer() {
		super();
	}

	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		// Both null checks throw NullPointerException with a message built from the same key,
		// passing the name of the null argument.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component "
					+ component.getId());
		}
		String clientId = component.getClientId(context);
		assert (clientId != null);
		Map<String, String> requestParameterMap= context.getExternalContext().getRequestParameterMap();

		// For a standalone box the value is the parameter named by the client id; a box with no
		// such parameter falls back to "false".
		String newValue = requestParameterMap.get(clientId);
		String groupId = (String) component.getAttributes().get("groupId");
		if (StringUtils.isEmpty(groupId)) {
			if (StringUtils.isEmpty(newValue)) {
				newValue = "false";
			}
		}

		// Every parameter whose name starts with groupId plus "_" adds its non-empty value.
		// Example: groupId "g" with g_a=x, g_b= and g_c=y gives "x,y", in the key order of the
		// map. If nothing matches, the value is the empty string.
		if (StringUtils.isNotEmpty(groupId)) {
			groupId = groupId + "_";
			String groupValueStr = "";
			for (Iterator it = requestParameterMap
					.keySet().iterator(); it.hasNext();) {
				Object paramNameObj = it.next();
				if (paramNameObj != null) {
					String paramName = paramNameObj.toString();
					if (paramName.startsWith(groupId)) {
						String checkValue = requestParameterMap
								.get(paramName);
						if (checkValue != null && !"".equals(checkValue)
								&& !"".equalsIgnoreCase(checkValue)) {
							if (!"".equals(groupValueStr)) {
								groupValueStr = groupValueStr + "," + checkValue;
							} else {
								groupValueStr = checkValue;
							}

						}
					}
				}
			}
			newValue = groupValueStr;

		} else {
			// Standalone values are normalised: "on", "yes" or "true" in any case become "true",
			// and anything else becomes "false".
			if ("on".equalsIgnoreCase(newValue)
					|| "yes".equalsIgnoreCase(newValue)
					|| "true".equalsIgnoreCase(newValue)) {
				newValue = "true";
			} else {
				newValue = "false";
			}
		}
	
		context.getExternalContext().getRequestParameterMap();

		// The submitted value is always a string here; getConvertedValue turns it into the model
		// type.
		setSubmittedValue(component, newValue);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("new value after decoding" + newValue);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger
					.log(Level.FINER, "End decoding component "
							+ component.getId());
		}
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		MResponseWriter jsWriter = context.getJsWriter();
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		CheckBox checkBox = null;
		checkBox = (CheckBox) component;
		String styleClass = (String) component.getAttributes().get("styleClass");
		String clientId = checkBox.getClientId(context);
		String groupId = (String) component.getAttributes().get("groupId"); 
		String itemValue = (String) component.getAttributes().get("itemValue");
		// A grouped checkbox needs its own itemValue, because selection is decided by finding
		// itemValue among the comma-separated current values. A missing itemValue is rejected
		// with an exception.
		if (StringUtils.isNotEmpty(groupId)) {
			if(StringUtils.isEmpty(itemValue)){
				if(loggerM.isErrorEnabled()){
					loggerM.error("itemValue is must input when groupId is not empty!");
				}
				throw new RuntimeException("itemValue is must input when groupId is not empty!");
			}
			
		}

		// The component's default value only applies when RenderKitUtils.isDefaultValue allows it,
		// and only when the current value is empty.
		Boolean defaultValue = ((CheckBox) component).isDefaultValue();
		Boolean isDefault = RenderKitUtils.isDefaultValue(context, component);
		if (!isDefault) {
			defaultValue = false;
		}
		
		String componentId = component.getId();
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		String currentValue = this.getCurrentValue(context, component);
	
		// A grouped box takes its element id and name from getGroupItemId. A standalone box uses
		// the client id and forces itemValue to "true", so a current value of "true" from decode
		// matches it.
		String checkboxName = clientId;
		if (!FacesUtils.isEmpty(groupId)) {
			checkboxName = RenderKitUtils.getGroupItemId(groupId,clientId);
		}else{
			//group id is empty
			itemValue = "true";
		}
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
		String isRenderCheckBox = context.getExternalContext().getRequestParameterMap().get("isRenderCheckBox");
		// row/header selection checkboxes are always enabled
		boolean isSelectCheckBox = false;
		// Client ids containing _trCheckBox or _headCheckBox mark row and header selection boxes,
		// which the iCheck branch always enables.
		if(clientId.contains("_trCheckBox")||clientId.contains("_headCheckBox")){
			isSelectCheckBox = true;
		}
		// On an ajax request, a component not flagged for refresh writes nothing. Otherwise the
		// script goes between writeAjaxStart and writeAjaxEnd.
		if (AjaxUtils.isAjaxRequest(context)) {
			if(!RenderKitUtils.isRefreshCurrentComponent(context, component)){
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);
				RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
				
				boolean isSelected = false;
				// Matching is exact and untrimmed. Example: currentValue "a,b" with itemValue "b"
				// checks the box, but "a, b" does not, because the second entry is " b".
				if(!FacesUtils.isEmpty(currentValue))
				{
					String[] cValues = currentValue.split(",");
					for (String value : cValues) {
						if(itemValue.equals(value))
						{
							isSelected = true;
							break;
						}
					}
				}
				if (isSelected) {
					jsWriter.write("$(\"#"+checkboxName+"\").iCheck('check');");
				
				}else{		
					jsWriter.write("$(\"#"+checkboxName+"\").iCheck('uncheck');");	
				}
			
			// When the request parameter isRenderCheckBox is "true", enabling goes through iCheck,
			// and the wrapper's readonly flag is only updated for enabled boxes. Otherwise the
			// native disabled property is set and readonly is always updated.
			if (isRenderCheckBox != null && isRenderCheckBox.trim().length()>0 && "true".equals(isRenderCheckBox)) {
				if(isSelectCheckBox)
				{
					jsWriter.write("$(\"#"+checkboxName+"\").iCheck('enable');");	
				}else
				{
					if (!disabled) {
						jsWriter.write("$(\"#"+checkboxName+"\").iCheck('enable');");
						boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
						if(!canEdit)
						{
							jsWriter.write("document.getElementById(\""+ checkboxName + "_div\").setAttribute('readonly', 'true');");
						}
						else
						{
							jsWriter.write("document.getElementById(\""+ checkboxName + "_div\").removeAttribute(\"readonly\");");
						}
					} else {		
						jsWriter.write("$(\"#"+checkboxName+"\").iCheck('disable');");	
					}
				}
			
			}else{
				
				if (!disabled) {
					jsWriter.write("document.getElementById(\""+ checkboxName + "\").disabled=false;");
				}else {		
					jsWriter.write("document.getElementById(\""+ checkboxName + "\").disabled=true;");	
				}
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
				if(!canEdit)
				{
					jsWriter.write("document.getElementById(\""+ checkboxName + "_div\").setAttribute('readonly', 'true');");
				}
				else
				{
					jsWriter.write("document.getElementById(\""+ checkboxName + "_div\").removeAttribute(\"readonly\");");
				}
				
			}
			
			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {
			// View mode writes a readonly input whose onclick returns false, so a click never
			// toggles it. It is checked from the current value, or from the default when the
			// current value is empty.
			String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
			if ("true".equalsIgnoreCase(viewFlag)) {
			
				String labelValue = checkBox.getLabelValue();
				if (labelValue == null) {
					labelValue = "";
				}
				boolean isChecked = false;
				if(!FacesUtils.isEmpty(currentValue))
				{
					String[] cValues = currentValue.split(",");
					for (String value : cValues) {
						if(itemValue.equals(value))
						{
							isChecked = true;
							break;
						}
					}
				}else {
					if (defaultValue) {
						isChecked = true;
					}
				}
				if (isChecked) {
					writer.write("<label><input id='"+checkboxName+"' name='"+checkboxName+"' readonly type='checkbox' onclick='return false' checked value='"+StringEscapeUtils.escapeHtml(itemValue)+"' />"+labelValue+" </label>");
				} else {
					writer.write("<label><input id='"+checkboxName+"' name='"+checkboxName+"' readonly type='checkbox' onclick='return false'  value='"+StringEscapeUtils.escapeHtml(itemValue)+"' />"+labelValue+" </label>");
				}
				
			} else {
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
				String name = checkBox.getName();
				String style = checkBox.getStyle();
				StringBuffer checkBoxHtml5Str = new StringBuffer();
				// The component style is appended with a trailing semicolon added when missing, so
				// display: none can follow. Example: "color:red" becomes "color:red;display: none;
				// ".
				checkBoxHtml5Str.append("<div class=\"form-group\" style=\"height: 34px;padding-top: 6px;");
				if (!FacesUtils.isEmpty(style)) {
					checkBoxHtml5Str.append(style);
					if (!style.endsWith(";")) {
						checkBoxHtml5Str.append(";");
					}
				}
			
				if (!rendered) {
					checkBoxHtml5Str.append("display: none; ");
				}
				checkBoxHtml5Str.append(" \"");
				// The wrapper div's id is the checkbox name plus "_div", which the ajax scripts
				// address when they set or remove readonly.
				checkBoxHtml5Str.append("id=\""+checkboxName+"_div\" name=\""+checkboxName+"_div\" ");
				if (!canEdit) {
					checkBoxHtml5Str.append(" readonly ");
				}
				checkBoxHtml5Str.append(">");
				checkBoxHtml5Str.append("<input type=\"checkbox\" class=\"box\" ");
				checkBoxHtml5Str.append("id=\""+checkboxName+"\" name=\""+checkboxName + "\" ");
				
			
				// The input is positioned absolutely at zero opacity, while its value attribute
				// carries the HTML-escaped itemValue.
				checkBoxHtml5Str.append("style=\"position: absolute; opacity: 0;\" ");
				checkBoxHtml5Str.append("value=\""+StringEscapeUtils.escapeHtml(itemValue)+"\" ");
				// The checked state comes from the same itemValue search as in the other branches,
				// with the effective default used only when the current value is empty.
				if(!FacesUtils.isEmpty(currentValue))
				{
					String[] cValues = currentValue.split(",");
					for (String value : cValues) {
						if(itemValue.equals(value))
						{
							checkBoxHtml5Str.append("checked");
							break;
						}
					}
				}else {
					if (defaultValue) {
						checkBoxHtml5Str.append("checked");
					}
				}
				if (!canEdit) {
					checkBoxHtml5Str.append(" readOnly=\"true");
					checkBoxHtml5Str.append("\" ");
				}
				boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
				if (isRequired) {
					checkBoxHtml5Str.append(" required=\"" + isRequired+ "\" ");
				}
				// Validator attributes from ComponentValidatorHelper and any rendered JS event
				// attributes are added before the tag closes.
				checkBoxHtml5Str.append(ComponentValidatorHelper.getComponentValidatorsHtml(checkBox));
				String jsEvent = RenderKitUtils.renderISCAttributeForJSEventHtml5(context,component);
				if (!FacesUtils.isEmpty(jsEvent)) {
					checkBoxHtml5Str.append(" " + jsEvent + " ");
				}
				checkBoxHtml5Str.append("/>");
				String labelValue = checkBox.getLabelValue();
				if (labelValue == null) {
					labelValue = "";
				}
				checkBoxHtml5Str.append("&nbsp;"+labelValue);
				checkBoxHtml5Str.append("</div>");
				
				writer.write(checkBoxHtml5Str.toString());
				// A non-blank onchange script is bound through jQuery to the ifChanged event of
				// the input, written to jsWriter inside a script tag.
				String onchangeFunc = checkBox.getOnchange();
				if (onchangeFunc != null && onchangeFunc.trim().length() > 0) {
					jsWriter
					.write("<script>$('#" + checkboxName +"').on('ifChanged', function (event) {" + onchangeFunc + "});</script>");
				}
				//when getNewRepeatSection 为true 时候，表示增加repeat table section
				String newRepeatSection = context.getExternalContext().getRequestParameterMap().get("getNewRepeatSection");
				// For a newly added repeat section, iCheck is initialised on this input right away
				// with the icheckbox_square-blue class and a 20% increased area.
				if ("true".equalsIgnoreCase(newRepeatSection)) {
					jsWriter
					.write("<script>$('#" + checkboxName + "').iCheck({ checkboxClass: 'icheckbox_square-blue', increaseArea: '20%'  });</script>");
				}
				
			}
		}
	}

	/**
	 * Builds an ins element with class iCheck-helper, positioned absolutely to cover its parent at
	 * full width and height with zero opacity.
	 */
	private String getMouseClickCheckBoxActionElement() {
		StringBuffer str = new StringBuffer();
		str.append("<ins class=\"iCheck-helper\" ");
		str.append("style=\"position: absolute; top: 0%; left: 0%; display: block; width: 100%; height: 100%; margin: 0px; padding: 0px; border: 0px; opacity: 0; background: rgb(255, 255, 255);\"/> ");
		str.append("</ins>");
		return str.toString();
	}

	@Override
	public void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {

	}

	/**
	 * Grouped boxes keep the comma-separated string. Standalone ones go through Boolean.valueOf,
	 * so "true" in any case gives true and anything else, including null, gives false.
	 */
	public Object getConvertedValue(MFacesContext context,
			MUIComponent component, Object submittedValue)
			throws MConverterException {
		String groupId = (String) component.getAttributes().get("groupId");
		String newValue = (String) submittedValue;
		if (StringUtils.isNotEmpty(groupId)) {
			return newValue;
		} else {
			return Boolean.valueOf(newValue).booleanValue();
		}
	}

}
