/*
 * Renders a numeric spinner form item as client-side script and turns its submitted text back into
 * a number. On an ajax refresh, encodeBegin writes only property updates, wrapped by
 * writeAjaxStart and writeAjaxEnd, and returns early. On a full render it works out a default
 * value, may switch the item to read-only text, and otherwise builds an isc.SpinnerItem creation
 * script and registers it with the form proxy. getFormatedValue formats text in the ajax path.
 * getConvertedValue parses submissions for BigDecimal items and hands every other case to the
 * superclass.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageFactory2;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractNumberSpinnerRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;

/**
 * 数字输入接件。
 */
public class NumberSpinnerRenderer extends AbstractNumberSpinnerRenderer {
	/**
	 * <b>Summary: </b>
	 * Overriden method
	 * @param context
	 * @param component
	 * @exception IOException
	 * @see javax.matrix.faces.render.Renderer#encodeBegin(javax.matrix.faces.context.MFacesContext, javax.matrix.faces.component.MUIComponent)
	 */
	@Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// writer receives the HTML display div, and jsWriter receives the generated script
		// statements.
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		//判断是否表单项是否显示
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		//获取值
		String currentValue = getCurrentValue(context, component);

		// The cast assumes the component is always a NumberSpinner.
		NumberSpinner numberSpinner = (NumberSpinner)component;
		String clientId = numberSpinner.getClientId(context);
		// itemID is the script-side ID that the setProperty, setValue and setCanEdit calls target,
		// while clientId names the JS variable and the field name.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String formProxyId = RenderKitUtils.getFormProxyId(component,context);

		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		String styleClass = (String) component.getAttributes().get("styleClass");
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);

		//ajax页面刷新请求
		if (AjaxUtils.isAjaxRequest(context)) {
			//begin ajax
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component))
				return;
			// This branch returns before the default-value logic runs, so a refreshed item never
			// gets the "0" default, and a null value is sent as an empty string.
			RenderKitUtils.writeAjaxStart(jsWriter);
			if (currentValue == null) currentValue = "";
			if (toText != null && toText) {
				String style =(String) component.getAttributes().get("style");
				//如果组件本身不显示，则将style中的display属性设为none
				if (rendered == false) style = (style == null ? "" : style) +";display:none;" ;
				boolean isBigDecimal = ((NumberSpinner)component).isBigDecimal();
				String viewValue = currentValue;
				String formatPattern =((NumberSpinner)component).getFormatPattern();
				// Formatting runs only for a non-empty value and a non-blank pattern, and
				// getFormatedValue chooses between DHM, DAY and DecimalFormat.
				if(!FacesUtils.isEmpty(viewValue)&&formatPattern!=null&&formatPattern.trim().length()>0){
					viewValue = this.getFormatedValue(formatPattern, viewValue);
				}
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(viewValue, viewValue,clientId, style,styleClass));
			} else {
				RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
				if (!FacesUtils.isEmpty(styleClass)) {
					jsWriter.write(itemID+".setProperty('textBoxStyle','"+styleClass+"');");
				}
				RenderKitUtils.renderISCPassThruAttributesForAjax(context, jsWriter, component);
				currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
				// Special characters are converted before the value is embedded inside a
				// double-quoted script string.
				jsWriter.write(itemID + ".setValue(\""
						+ currentValue + "\");");
				//处理CanEdit属性
				if (!disabled) {
					// Editing is switched on first to reset any earlier refresh state, and
					// canEditableCurrentComponent can then switch it off again.
					jsWriter.write(itemID + ".setCanEdit(true);");
					boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
					if(!canEdit) jsWriter.write(itemID + ".setCanEdit(false);");
				} else {
					jsWriter.write(itemID + ".setCanEdit(false);");
				}
			}

			RenderKitUtils.writeAjaxEnd(jsWriter);

			return;
			//end ajax
		}
		//默认值
		String defaultValue = RenderKitUtils.getDefaultValue(context,component);
		//如果有常量函数表单项，则不给数字项默认值
		boolean isQueryItem = false;
		// If any child is a QueryItem, the default stays null instead of falling back to "0".
		List children = component.getChildren();
		Iterator iter= children.iterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			if(obj instanceof QueryItem){
				isQueryItem = true;
				break;
			}
		}
		// For example, an item with no configured default and no QueryItem child starts at 0 on a
		// first render.
		if (defaultValue == null && !isQueryItem){defaultValue="0";}
		boolean canEdit = true;
		if (!disabled) canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		//增加在不允许编辑的时候显示FormText
		if ((disabled || !canEdit)) {
			// For a non-editable item, these request parameters can force display as plain text.
			String adid = MFormContext.getParameter("adid");
			String authId = MFormContext.getParameter("authId");
			String matrix_view_flag = MFormContext.getParameter("matrix_view_flag");
			// Text mode applies when authId equals a fixed value, when matrix_view_flag is "true",
			// or when adid starts with "c_".
			if("4028846f5a6a1a50015a6d9d14aa05ef".equals(authId) || "true".equals(matrix_view_flag) || (adid != null && adid.startsWith("c_"))){
				Set adSecIds = (Set)MFormContext.getRequestAttribute("matrix_ad_sec_ids");
				// Components whose id appears in this request-scoped set keep the spinner widget
				// even when they are read-only.
				if (!adSecIds.contains(component.getId()))
					toText = true;
			}	
		}
		if (toText != null && toText) {
			String textValue = currentValue;
			//如果当前没有数值，显示默认值
			if (textValue == null)
				textValue = defaultValue;
			boolean isBigDecimal = ((NumberSpinner)component).isBigDecimal();
			String formatPattern =((NumberSpinner)component).getFormatPattern();
			// Only BigDecimal items are formatted here, and "#,###.##" is replaced so that 1234.5
			// shows as "1,234.50" rather than "1,234.5", and 0.5 shows as "0.50" rather than ".5".
			if(!FacesUtils.isEmpty(textValue)&&isBigDecimal&&formatPattern!=null&&formatPattern.trim().length()>0){
				if("#,###.##".equals(formatPattern)){
					formatPattern = "#,##0.00";
				}
				DecimalFormat decimalFormat = new DecimalFormat(formatPattern);
				// new BigDecimal throws NumberFormatException if the text is not numeric.
				textValue =  decimalFormat.format(new BigDecimal(textValue));
			}
			RenderKitUtils.writeISCToTextContent(context, textValue, textValue,
					component,clientId);
			return;
		}
		
		// The display div is written to the page first because the script refers to it through
		// displayId.
		String componentDiv = RenderKitUtils.renderDisplayDivForFormItem(context,component,rendered);
		writer.write(componentDiv);

		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");

		componentJS.append(" var ");
		componentJS.append(clientId);
		componentJS.append("=");
		componentJS.append("isc.SpinnerItem.create({");
		componentJS.append("ID:\"" +itemID+ "\"");
		componentJS.append(",name:\"" +clientId+ "\"");
		componentJS.append(",editorType:\"SpinnerItem\"");

		String displayID =RenderKitUtils.getComponentDisplayId(clientId);
		componentJS.append(",displayId:\"" +displayID+ "\"");
		componentJS.append(RenderKitUtils.renderPanelIdForComponent(context,component));
		boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
		if (isAbsolute == false){
			componentJS.append(",position:\"relative\"");
		}
		
		// The current value wins; the default is used only on a first (non-postback) render, so a
		// value the user cleared is not filled in again.
		if (currentValue != null && currentValue.trim().length() > 0) {
			componentJS.append(",value:\"" + RenderKitUtils.convertSpecialCharacter(currentValue) + "\"");

		} else if (defaultValue != null && defaultValue.trim().length() > 0 && !FacesUtils.isPostBack(context)) {
			componentJS.append(",value:\"" + RenderKitUtils.convertSpecialCharacter(defaultValue) + "\"");
		}
		
		componentJS.append(",autoDraw:false");

		boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context,
				component);
		// Required items get a "required" class, and "textItem" is added as the base class when no
		// styleClass is set.
		if (isRequired == true) {
			if (styleClass == null || styleClass.trim().length() == 0)
				styleClass = "textItem required ";
			else
				styleClass += " required ";
		}
		if (!FacesUtils.isEmpty(styleClass)) {
			componentJS.append(",textBoxStyle:\"" + styleClass + "\"");
		}
		componentJS.append(RenderKitUtils.getFormItemSize(component,"width"));
		componentJS.append(RenderKitUtils.getFormItemSize(component,"height"));
		
			if (isRequired == true) {
				componentJS.append(",required:" + isRequired);
			}
 

		// The pass-through text is appended after a leading comma because it comes back without
		// one.
		String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(
				context, writer, component,
				RenderKitUtils.JS_EVENT_ATTRIBUTES);
		if (!FacesUtils.isEmpty(passThruAttr)) {
			componentJS.append("," + passThruAttr);
		}

		String validators = RenderKitUtils.renderValidatorForComponent(context,component);
		if (!FacesUtils.isEmpty(validators)) {
			componentJS.append(",validators:" + validators);
		}

		// The onchange handler is rendered as its own config entry.
		String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context,
				component, new String[] { "onchange" });
		if (!FacesUtils.isEmpty(jsEvent)) {
			componentJS.append("," + jsEvent);
		}



		// Text mode has already returned at this point, so only the disabled state adds readonly
		// and canEdit:false to the config.
		if (toText!= true&&disabled == true) {
			componentJS.append(",readonly:" + disabled + "");
			componentJS.append(",canEdit:false");
		}

		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute))
			componentJS.append(extAttribute);


		componentJS.append("});");

			// The field is added to the form proxy only after its creation statement is closed.
			componentJS.append(formProxyId + ".addField(" + clientId + ");");
 

		// An item that is enabled but not editable under canEditableCurrentComponent is locked
		// after it is created.
		if (disabled == false && canEdit == false) { //当前项可编辑性的处理
			componentJS.append(itemID + ".setCanEdit(false);");
		}
		//如果当前不显示
		if (rendered == false) {
			String displayId =RenderKitUtils.getComponentDisplayId(clientId);
			// A hidden item is still created and registered; only its display div is hidden.
			componentJS.append("document.getElementById('" + displayId+ "').style.display='none';");
		}
		componentJS.append("</script>");

		jsWriter.write(componentJS.toString());

	}

	/**
	 * The empty body means no trailing text is written for this component.
	 */
	@Override
    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue) throws IOException{
		
	}
	/**
	 * <b>Summary: </b>
	 * Overriden method
	 * @param context
	 * @param component
	 * @param submittedValue
	 * @return
	 * @exception MConverterException
	 * @see com.gallarel.form.render.abstracts.AbstractNumberSpinnerRenderer#getConvertedValue(javax.matrix.faces.context.MFacesContext, javax.matrix.faces.component.MUIComponent, java.lang.Object)
	 */
	@Override
    public Object getConvertedValue(MFacesContext context, MUIComponent component,
			Object submittedValue) throws MConverterException {
		// For BigDecimal items, null or "" becomes null, and commas are stripped, so "1,234.50"
		// becomes 1234.50. A parse failure becomes an MConverterException whose message carries
		// the submitted value and a title looked up by client id.
		boolean isBigDecimal = ((NumberSpinner)component).isBigDecimal();
		if(isBigDecimal){
			if (submittedValue == null ||submittedValue.equals("")) {
				return null;
			}
			else if (submittedValue !=null){
				try{
					 submittedValue = (submittedValue+"").replaceAll(",", ""); //替换掉数字中的逗号分隔符
					 return new java.math.BigDecimal(submittedValue+"");
				}catch (Exception e) {
					e.printStackTrace();
					String title = Messages.getResourceString(component.getClientId(context));
					Object[] params = {submittedValue, title};
					throw new MConverterException
					(MessageFactory2.getMessage(context, "com.gallarel.form.faces.TYPECONVERSION_ERROR",params));
				}
			}
		}
		// Items that are not BigDecimal keep the superclass conversion.
		return super.getConvertedValue(context, component, submittedValue);
	}

	private String getFormatedValue(String formPattern,String textValue){
	// Minutes are split into 8-hour days. For example, 1000 gives day 2 (1000/480), hour 0
	// ((1000-960)/60) and min 40, which yields "2天0小时40分".
	if("DHM".equals(formPattern)){
		long amountLong = Long.valueOf(textValue);
		int day =new Long(amountLong/(8*60)).intValue();
		int hour = new Long((amountLong -day*8*60)/60).intValue();
		int min = new Long(amountLong-day*8*60-hour*60).intValue();
		return day+"天"+hour+"小时"+min+"分";
	}else if("DAY".equals(formPattern)){
		// Minutes are divided by 480.0, so 1200 becomes "2.50天".
		long amountLong = Long.valueOf(textValue);
		double day = amountLong/(8*60.0);
		textValue = String.format("%.2f", day);
		textValue +="天";
		return textValue;
	}else{
		// A blank pattern returns the text unchanged, and any other pattern formats it as a
		// BigDecimal through DecimalFormat.
		if(formPattern ==null||formPattern.trim().length()==0){
			return textValue;
		}
		DecimalFormat decimalFormat = new DecimalFormat(formPattern);
		textValue =  decimalFormat.format(new BigDecimal(textValue));
		return textValue;
	}
	}

}
