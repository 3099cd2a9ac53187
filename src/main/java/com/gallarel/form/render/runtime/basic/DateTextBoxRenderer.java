/*
 * Renders a date input component and reads its submitted text back from the request. decode copies
 * the request parameter named by the component's client id into the submitted value, turning blank
 * text into null, and skips components that are not inputs or not editable. encodeBegin picks one
 * of two browser widgets: when the component uses a text field it writes a display div and an
 * isc.DateItem script; otherwise it hands off to encodeBeginForMy97DatePicker, which writes a
 * plain HTML input that opens a laydate popup on click. On Ajax requests each path writes
 * JavaScript between writeAjaxStart and writeAjaxEnd instead, updating the already rendered
 * widget's value and edit state. encodeBeginForICalender is a further plain-input path that binds
 * the input to an lCalendar script.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.validator.ClientValidator;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractDateTextBoxRender;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MEditableValueHolder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.validator.MValidator;

/**
 * Uses the inherited logger and the inherited helpers setSubmittedValue, getCurrentValue,
 * getCurrentValueForAjax, getDatePattern and getDateTextBoxRenderType.
 */
public class DateTextBoxRenderer extends AbstractDateTextBoxRender {
	private final String DATE_TEXT_FIELD_SUFFIX = "_dateTextField";
	/**
	 * Appended to the client id to build comImgId in both plain-input encoders.
	 */
	private final String DATE_TEXT_IMG_SUFFIX = "_img";
	
	
	public DateTextBoxRenderer() {
		super();
	}


	/**
	 * Stores the raw request text as the submitted value. No date parsing happens here; conversion
	 * and validation of that text come later.
	 */
	@Override  
    public void decode(MFacesContext context, MUIComponent component) { 
        // Both arguments are checked before any use, and a null one raises a NullPointerException
        // with a localized message.
        if(context == null){
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",new Object[]{"context"}));
        }
		
		if(component == null){
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",new Object[]{"component"}));
		}
		
		if(logger.isLoggable(Level.FINER)){
		    logger.log(Level.FINER,"Begin decoding component " + component.getId());
		}

		// A component that is not an MUIInput returns here without reading the request.
		if (!(component instanceof MUIInput)) {
			if(logger.isLoggable(Level.FINE)){
			    logger.fine("No decoding necessary since the component " + component.getId() + " is not an instance or a sub class of UIInput");
			}
			return;
		}
		
		//只有Editabled
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,component);
		// A non-editable component keeps its current value, because no submitted value is set for
		// it.
		if(disabled){
			return ;
		}
		
		// Assumes that every MUIInput reaching this renderer is a DateTextBox; any other input
		// type fails the cast with a ClassCastException.
		DateTextBox dateTextBox = (DateTextBox)component;
		String clientId = dateTextBox.getClientId(context);
		assert (clientId != null);

		// The parameter name is the full client id. This matches the name every encoder writes:
		// name:clientId in the DateItem config and name='clientId' on the plain input.
		Map<String, String> requestMap = context.getExternalContext().getRequestParameterMap();
		// A missing parameter leaves the submitted value untouched. A parameter that is present
		// but blank clears it to null.
		if (requestMap.containsKey(clientId)) {
			String newValue = requestMap.get(clientId);
			// Whitespace-only text such as "  " becomes null, so an emptied field submits null
			// rather than text that cannot be parsed.
			if (newValue != null && newValue.trim().length() == 0) {
				newValue = null;
			}
			setSubmittedValue(component, newValue);
				if(logger.isLoggable(Level.FINE)){
				    logger.fine("new value after decoding" + newValue);
				}
		}		
		if(logger.isLoggable(Level.FINER)){
		    logger.log(Level.FINER,"End decoding component " + component.getId());
		}
	}


	/**
	 * Left empty, so no trailing markup is written after the component's value.
	 */
	@Override  
    protected void getEndTextToRender(MFacesContext context,MUIComponent component, String currentValue) throws IOException {
    }
	
	/**
	 * Markup goes to the response writer and scripts go to the separate JS writer. The text-field
	 * mode is checked first, and every other mode is handed to encodeBeginForMy97DatePicker.
	 */
	@Override
	public void encodeBegin(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = null;
	    if(context == null){
	        throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",new Object[]{"context"}));
	    }
	    if(component == null){
	        throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",new Object[]{"component"}));
	    }
	    if(logger.isLoggable(Level.FINER)){
	        logger.log(Level.FINER,"Begin encoding component " + component.getId());
	    }
	    
	    // When the component is not rendered, nothing at all is written, not even the display div.
	    Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		if(!rendered){
			if(logger.isLoggable(Level.FINE)){
			    logger.fine("End encoding component " + component.getId() + " since " + "rendered attribute is set to false ");
			}    
			return;
		}
	    
		writer = context.getResponseWriter();
		assert writer != null;
		
		MResponseWriter jsWriter = context.getJsWriter();
		
		DateTextBox dateTextBox = (DateTextBox)component;
		
		// With isUseTextFieldOfDate false, the plain-input encoder writes all the output and this
		// method returns straight after it.
		if(!dateTextBox.isUseTextFieldOfDate()){
			encodeBeginForMy97DatePicker(context,component);
			return;
		}
		
		
		String styleClass = (String)component.getAttributes().get("styleClass");
		
		String clientId = dateTextBox.getClientId(context);
		
		// itemID becomes the isc widget's ID and is used in later setValue and setCanEdit calls.
		// The full clientId becomes both the JavaScript variable name and the field name.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,component);
		
		
		// An Ajax request only patches the existing widget through script. It never writes the div
		// or creates the widget again.
		if(AjaxUtils.isAjaxRequest(context)){
			
			// Components that are not marked for refresh in this request produce no Ajax output.
			if (!RenderKitUtils.isRefreshCurrentComponent(context,component)) {
				return;
			}
			
			RenderKitUtils.writeAjaxStart(jsWriter);
		
			String textValue = getCurrentValueForAjax(dateTextBox);
			
			// In text mode, the widget is replaced by static text built from the same value, used
			// for both display and title.
			if(toText!=null&&toText){
				String style = (String)component.getAttributes().get("style");
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(textValue,textValue, clientId, style, styleClass));
			}else{
				RenderKitUtils.writeISCStyleForAjax(context, component,jsWriter);
				
				if(!FacesUtils.isEmpty(styleClass)){
					jsWriter.write(itemID +".setProperty('textBoxStyle',"+"'"+styleClass+"');");
				}
				
				RenderKitUtils.renderISCPassThruAttributesForAjax(context,jsWriter,component);
				// Special characters are converted before the value goes inside a double-quoted
				// JavaScript string. The client then parses it with the same pattern the server
				// used to format it.
				textValue = RenderKitUtils.convertSpecialCharacter(textValue);
				if(!FacesUtils.isEmpty(textValue)){
					jsWriter.write(itemID + ".setValue(Matrix.parseDate(\"" + textValue + "\",\"" + this.getDatePattern(dateTextBox) + "\"));");
				}else{
					jsWriter.write(itemID + ".setValue(null);");
				}
				
				
				// When the component is not disabled, setCanEdit(true) is written first and then
				// overridden with setCanEdit(false) if canEdit is false. A disabled component gets
				// false directly, so the client always ends with an explicit edit state.
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,component);
				if(!disabled){
					jsWriter.write(itemID+".setCanEdit(true);");
					if(!canEdit){
						jsWriter.write(itemID+".setCanEdit(false);");
					}
				}else{
					jsWriter.write(itemID+".setCanEdit(false);");
				}
				
			}
			
			RenderKitUtils.writeAjaxEnd(jsWriter);
		}else{

			
			// A full page render writes the display div to the markup and the widget creation
			// script to the JS writer.
			String currentValue = getCurrentValue(context,dateTextBox);
			if(logger.isLoggable(Level.FINE)){
			    logger.log(Level.FINE,"Value to be rendered " + currentValue);
			}
			
			// Text mode writes static content and returns, so no widget is created and no field is
			// added to the form proxy.
			if(toText!=null&&toText){
				RenderKitUtils.writeISCToTextContent(context,currentValue,currentValue, component, clientId);
				return;
			}
			
			String componentDiv;
			// This div is the widget's display container. The script below points to it through
			// displayId, using the same getComponentDisplayId value.
			componentDiv = RenderKitUtils.renderDisplayDivForFormItem(context,component,rendered);
			writer.write(componentDiv);
			
			StringBuffer componentJS = new StringBuffer();
			
			componentJS.append("<script>"); 
			
			// The value variable starts as null, so an empty current value creates an empty item.
			// A non-empty value is parsed on the client with the component's date pattern.
			componentJS.append(" var " + itemID + "_value=null;");
			if(!FacesUtils.isEmpty(currentValue)){
				componentJS.append(itemID + "_value=Matrix.parseDate(\"" + RenderKitUtils.convertSpecialCharacter(currentValue) + "\",\"" + this.getDatePattern(dateTextBox) + "\");");
			}
			
			// The item is assigned to a global variable named by the client id. The addField call
			// further down uses that variable.
			componentJS.append(" var " + clientId + "=");
			componentJS.append("isc.DateItem.create({");
			
			componentJS.append("ID:\"" + itemID + "\"");
			componentJS.append(",name:\"" + clientId + "\"");
			componentJS.append(",value:" + itemID + "_value");
			
			componentJS.append(",type:" + "\"" + this.getDateTextBoxRenderType(dateTextBox)+ "\"" );
			
			componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
			
			
			componentJS.append(RenderKitUtils.renderPanelIdForComponent(context,component));
			
			// Both functions delegate to Matrix.parseDate and Matrix.formatDate. The formatter
			// reads the pattern from the item's own formatPattern property through the itemID
			// global.
			componentJS.append(",paseDateFun:function(value,formatPattern){return Matrix.parseDate(value,formatPattern);}");
			
			componentJS.append(",dateFormatter:function(_1){return Matrix.formatDate(this," + itemID + ".formatPattern);}");
			
			componentJS.append(",formatPattern:" + "\"" + this.getDatePattern(dateTextBox) + "\"");
			
			// The item is not drawn when it is created. It is registered with the form proxy at
			// the end of the script.
			componentJS.append(",autoDraw:false");
	      
			// This check always passes here, because the method returned earlier when the
			// text-field mode is off.
			if(dateTextBox.isUseTextFieldOfDate()){
				componentJS.append(",useTextField:true");
			}
			
			// An unset enforceDate defaults to true. The value is written as a bare JavaScript
			// boolean literal.
			Boolean enforceDate = dateTextBox.getEnforceDate();
			if(enforceDate == null){
				enforceDate = true;
			}
			componentJS.append(",enforceDate:" + enforceDate);
			
			// The message is inserted between double quotes as it stands, without character
			// conversion.
			String datePatternInvalidMessage = (String)component.getAttributes().get("datePatternInvalidMessage");
			if(!FacesUtils.isEmpty(datePatternInvalidMessage)){
				componentJS.append(",invalidDateStringMessage:" + "\"" + datePatternInvalidMessage + "\"");
			}
			
			// Items outside an absolute layout are positioned relatively so that they flow with
			// the surrounding markup.
			boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
			if(!isAbsolute){
				componentJS.append(",position:\"relative\"");
			}
			
			if(!FacesUtils.isEmpty(styleClass)){
				componentJS.append(",textBoxStyle:" + "\"" + styleClass + "\"");
			}
			
	    	componentJS.append(RenderKitUtils.getFormItemSize(component,"width"));
			componentJS.append(RenderKitUtils.getFormItemSize(component,"height"));
			
			
			// Only the event attributes listed in ISC_JS_EVENT_ATTRIBUTES are passed through. They
			// are joined to the config with a leading comma.
			String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(context,writer,component,RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
			
			if(!FacesUtils.isEmpty(passThruAttr)){
				componentJS.append("," + passThruAttr);
			}
			
			
			// For any MEditableValueHolder this is a non-empty array literal, because the custom
			// date-check entry is always appended.
			String validators = renderValidatorForComponent(context,component);
			
			if(!FacesUtils.isEmpty(validators)){
				componentJS.append(",validators:" + validators);
			}
			
			// Fixes the pickable range at 1 Jan 1900 to 1 Jan 2050. JavaScript Date months count
			// from zero, so the month argument 0 means January.
			componentJS.append(",startDate:new Date(1900,0,1),endDate:new Date(2050,0,1)");
			
			String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context, component);
			if(!FacesUtils.isEmpty(jsEvent)){
				componentJS.append("," + jsEvent);
			}
			
			
			// A disabled component that is not in text mode is created read-only with canEdit
			// false.
			if(!toText&&disabled){
				componentJS.append(",readonly:"+disabled);
				componentJS.append(",canEdit:false");
			}

			
			if(toText!=null&&toText){
				componentJS.append(",toText:true");
			}
			
			// The required flag is written only when it is true, so optional items leave the
			// property unset.
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context,component);
	        if(isRequired){
	        	componentJS.append(",required:"+isRequired);
	        }
	        
	        String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
	        if(!FacesUtils.isEmpty(extAttribute)){
	        	componentJS.append(extAttribute);
	        }
			
	        // The closing brace ends the create({...}) call. Everything appended above must come
	        // before it as comma-led properties.
	        componentJS.append("});");
	        
	        // Registers the item with the form's event proxy. The proxy variable name comes from
	        // getFormProxyId.
	        componentJS.append(formProxyId + ".addField(" + clientId + ");");
	        
	        //如果不可编辑,是不可获取焦点的
			if(!disabled){
				// A component that is editable by state but not by permission gets
				// setCanEdit(false) after creation. A disabled component already received
				// canEdit:false inside the config.
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,component);
				if(!canEdit){
					componentJS.append(itemID+".setCanEdit(false);");
				}
			}

			
			componentJS.append("</script>");
			
			jsWriter.write(componentJS.toString());
			
		}
		
		
	}
	
	/**
	 * Builds a JavaScript array literal of validators. For example, two client validators A and B
	 * give "[A,B,{type:"custom",...}]", and no validators give "[{type:"custom",...}]". A
	 * component that is not an MEditableValueHolder gives null.
	 */
	public String renderValidatorForComponent(MFacesContext context,MUIComponent component){
		
		if(component instanceof MEditableValueHolder){
			MEditableValueHolder valueHolder = (MEditableValueHolder)component;
		
			
			boolean hasValidator = RenderKitUtils.hasClientValidator((MEditableValueHolder)component);
			StringBuffer validators = new StringBuffer();
		
			if(hasValidator){
				MValidator[] validatorArray = valueHolder.getValidators();
				
				// When hasClientValidator reports true, every validator on the component is cast
				// to ClientValidator. Each script is joined with a comma separator.
				for(MValidator validator:validatorArray){
					String validatorJS = ((ClientValidator)validator).renderValidateScript(context,component);
					if(validators.length() > 0){
						validators.append(",");
					}
					validators.append(validatorJS);
				}
			}
			
			// A comma is added only when earlier entries exist, so the custom entry never starts
			// the array with a stray comma.
			if(validators.length() > 0){
				validators.append(",");
			}
			
			RenderKitUtils.getMatrixComponentID(component.getClientId(context));
			
			// The custom entry delegates to the item's validateDateValue. Its error text is the
			// invalidDateStringMessage defined on the DateItem prototype.
			validators.append("{type:\"custom\",condition:function(item, validator, value, record){return item.validateDateValue(value);}");
			validators.append(",errorMessage:isc.DateItem.getPrototype().invalidDateStringMessage}");
			
			// This test always passes after the append above, so value holders always receive a
			// bracketed array.
			if(validators.length() > 0){
				return "[" + validators.toString() + "]";
			}
		}
		return null;
	}

	
	/**
	 * Formats the value on the server and writes a plain input that opens a laydate popup on
	 * click. On Ajax requests it instead writes a script that updates the input by its element id.
	 */
	public void encodeBeginForMy97DatePicker(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		
		DateTextBox dateTextBox = (DateTextBox)component;
		String clientId = dateTextBox.getClientId(context);
		String comImgId = clientId + this.DATE_TEXT_IMG_SUFFIX;
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		// readonly follows the edit permission, while disabled comes from the "disabled"
		// attribute. That attribute must be present as a Boolean, because it is unboxed directly.
		boolean readonly = !RenderKitUtils.canEditableCurrentComponent(context,component);
		boolean disabled = (Boolean)component.getAttributes().get("disabled");
		Object valueObj = dateTextBox.getValue();
		String styleClass = (String)component.getAttributes().get("styleClass");
		if(styleClass != null && styleClass.trim().length() > 0){
			// The suffix is appended after a separating space, so a styleClass of "a" becomes
			// "a textItem".
			styleClass += " textItem";
		}else{
			styleClass = "textItem";
		}
		String style = (String)component.getAttributes().get("style");
		
		String textValue = null;
		// Timestamp values are turned into plain Dates before formatting. A null value leaves
		// textValue null, and a non-Date value fails the cast.
		if(valueObj != null){
			Date dateValue = null;
			if(valueObj instanceof Timestamp){
				dateValue = new Date(((Timestamp)valueObj).getTime());
			}else{
				dateValue = (Date)valueObj;
			}
			// An empty or missing pattern falls back to yyyy-MM-dd for display.
			String datePattern = getDatePattern(dateTextBox);
			if(datePattern == null || datePattern.trim().length() == 0){
				datePattern = "yyyy-MM-dd";
			}
			
			String datePatternDisValue = datePattern;
			// The pattern "yyyy-MM-dd hh:mm" is formatted as "yyyy-MM-dd HH:mm", so 15:30 prints
			// as 15:30 rather than 03:30. An hh at index 0 is not replaced, because the test uses
			// indexOf greater than 0.
			if(datePattern != null && datePattern.indexOf("hh") > 0){
				datePatternDisValue = datePatternDisValue.replace("hh","HH");
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(datePatternDisValue);
			textValue = dateFormat.format(dateValue);
		}
		
		if(AjaxUtils.isAjaxRequest(context)){
			
			if (!RenderKitUtils.isRefreshCurrentComponent(context,component)) {
				return;
			}
			
			RenderKitUtils.writeAjaxStart(jsWriter);
			
			if(toText!=null&&toText){
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(textValue,textValue, clientId, style, styleClass));
			}else{
				RenderKitUtils.renderPassThruAttributesForAjax(jsWriter, component, clientId);
				
				
				RenderKitUtils.writeStyleClassForAjax(jsWriter,styleClass,clientId);
				RenderKitUtils.writeStyleForAjax(jsWriter,style,clientId);
				
				
				RenderKitUtils.renderPassThruAttributesForAjax(jsWriter, component, clientId);
				
				textValue = RenderKitUtils.convertSpecialCharacter(textValue);
				
				// Every DOM change is wrapped in a test that the element exists, so a missing
				// input does nothing instead of raising a script error.
				jsWriter.write("if(document.getElementById('"+clientId+"')){");
				
				if(!FacesUtils.isEmpty(textValue)){
					jsWriter.write("document.getElementById('"+clientId+"')"+".value="+"\""+textValue+"\"" +";");
				}else{
					jsWriter.write("document.getElementById('"+clientId+"')"+".value='';");
				}
				
				
				// A disabled component sets disabled=true. Otherwise disabled is cleared, and
				// readOnly=true is added when editing is not permitted.
				if(!disabled){
					jsWriter.write("document.getElementById('"+clientId+"')"+".disabled=false;");
					if(readonly){
						jsWriter.write("document.getElementById('"+clientId+"')"+".readOnly=true;");
					}
				}else{
					jsWriter.write("document.getElementById('"+clientId+"')" + ".disabled=true;");
				}
				jsWriter.write("}");
			}
			
			RenderKitUtils.writeAjaxEnd(jsWriter);
		}else{
			
			// Non-Ajax path: the value to render may be replaced by the component's default value
			// before the input is written.
			String currentValue = textValue;
			
			if(currentValue == null){
				Boolean isDefaultValue = false;
				String adid = MFormContext.getParameter("adid");
				// Requests whose adid parameter starts with "c_" skip the default-value check
				// entirely.
				if(adid == null || !adid.startsWith("c_")){//自定义表达不走此
					isDefaultValue = RenderKitUtils.isDefaultValue(context,component);
				}
				if(isDefaultValue){
					dateTextBox.getDefaultValue();
					String defaultValue = (String)dateTextBox.getAttributes().get("defaultValue");
					// A literal "null" string in the defaultValue attribute counts as no default,
					// and the formatted value is kept.
					if("null".equals(defaultValue)){
						defaultValue = null;
					}
					if(defaultValue != null){
						currentValue = defaultValue;	
					}
				}
			}else{
				// Even a field that already has a value is overwritten with the default when
				// isAuthedDefaultValue reports true.
				Boolean isDefaultValue = false;
				String adid = MFormContext.getParameter("adid");
				if(adid == null || !adid.startsWith("c_")){//自定义表达不走此
					isDefaultValue = RenderKitUtils.isAuthedDefaultValue(context,component);
				}
				if(isDefaultValue){
					String defaultValue = (String)dateTextBox.getAttributes().get("defaultValue");
					if("null".equals(defaultValue)){
						defaultValue = null;
					}
					if(defaultValue != null){
						currentValue = defaultValue;	
					}
				}
			}

			
			if(logger.isLoggable(Level.FINE)){
			    logger.log(Level.FINE,"Value to be rendered " + currentValue);
			}
			
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,component);
			
			String formId = MFormContext.getParameter("formId");
			// A non-editable field is forced into text mode when the formId parameter equals
			// "mFormFlow007".
			if(!canEdit && "mFormFlow007".equals(formId)){
				toText = true;
			}
			
			if(toText!=null&&toText){
				RenderKitUtils.writeISCToTextContent(context, currentValue, currentValue, component, clientId);
				return;
			}
		      
			StringBuffer divSB = new StringBuffer();
			divSB.append("<div");
			divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
			divSB.append(" class='matrixInline' eventProxy=\"" + RenderKitUtils.getFormProxyId(component,context) + "\"");
			// Adjusts the component's own style for the wrapper div. For example, "color:red"
			// becomes "color:red;width:140px;;" and "width:100%;" becomes "width:98%;". A missing,
			// blank or "null" style becomes "width:140px;".
			if(style != null && !("null".equals(style)) && style.trim().length() > 0){
				if("width:100%;".equals(style.trim())){
					style = "width:98%";
				}
				if(style.toLowerCase().indexOf("width") < 0){
					style += ";width:140px;";
				}
				if(style.toLowerCase().indexOf("height") < 0){
					style += ";";
				}
			}else{
				style = "width:140px;";
			}
			// position:relative is always placed before the adjusted style on the wrapper div.
			divSB.append(" style=\"position:relative;" + style + "\"");
			divSB.append(">");
			
			writer.write(divSB.toString());
			
			writer.write("<input ");
			writer.write("id='" + clientId + "' ");
			writer.write("name='" + clientId + "' ");
			// The value is escaped because it sits inside a single-quoted attribute. A null value
			// leaves the attribute out, which shows an empty field.
			if(currentValue != null){
				writer.write("value='" + escapeAttribute(currentValue) + "' ");
			}
			if(disabled){
				writer.write("disabled='true' ");
			}
			
			if(readonly){
				writer.write("readOnly='true' ");
			}
			// Handler scripts are written as given inside double quotes. Blank handlers are left
			// out.
			if(((DateTextBox)component).getOnblur()!=null&&((DateTextBox)component).getOnblur().trim().length()>0){
				writer.write("onblur=\"" + ((DateTextBox)component).getOnblur() + "\" ");
			}
			if(((DateTextBox)component).getOnkeyup()!=null&&((DateTextBox)component).getOnkeyup().trim().length()>0){
				writer.write("onkeyup=\"" + ((DateTextBox)component).getOnkeyup() + "\" ");
			}
			writer.write("AUTOCOMPLETE='off' ");
			// The component style was already applied to the wrapper div. The input itself gets a
			// fixed style: the picker icon sits at the right, and 22px of right padding keeps text
			// clear of it.
			style = "width:99%;height:28px;background-image:url(" + getImageForDatePicker(context,dateTextBox) + ");background-position:right;background-repeat:no-repeat;padding:0px;padding-right: 22px;-webkit-box-sizing: border-box;-moz-box-sizing: border-box;  box-sizing: border-box;"; 
			writer.write("style='" + style + "' ");
			
			// Read-only inputs gain the textItemReadOnly class. For example, "textItem" becomes
			// "textItem textItemReadOnly ".
			if(readonly){
				if(!FacesUtils.isEmpty(styleClass)){
					styleClass = styleClass + " textItemReadOnly ";
				}else{
					styleClass = "textItemReadOnly";
				}
			}
			
			// The required class and the bare required attribute are written only for inputs that
			// are not read-only.
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context,component);
	        if(isRequired&&!readonly){
	        	if(!FacesUtils.isEmpty(styleClass)){
					writer.write("class='" + styleClass + " required' ");
				}else{
					writer.write("class='required' ");
				}
	        	writer.write(" required ");
	        }else{
	        	if(!FacesUtils.isEmpty(styleClass)){
	    			writer.write("class='" + styleClass + "' ");
	    		}
	        }	        
			
			//placeholder
			if(dateTextBox.getHint() != null && dateTextBox.getHint().trim().length() > 0){
				writer.write("placeholder='" + escapeAttribute(dateTextBox.getHint()) + "' ");
			}
			
			// laydate expects hh for hours and upper-case YYYY/DD for year and day
			boolean istime = false;
			// The raw pattern from the component is used here, not the fallback used for
			// formatting. For example, "yyyy-MM-dd HH:mm" becomes "YYYY-MM-DD hh:mm", which sets
			// istime to true.
			String dateFormat = dateTextBox.getDatePattern();
			if(dateFormat != null && dateFormat.indexOf("HH") > 0){
				dateFormat = dateFormat.replaceAll("HH","hh");
			}
			if(dateFormat != null && dateFormat.indexOf("yyyy年MM月dd日") >= 0){
				dateFormat = dateFormat.replaceAll("yyyy年MM月dd日","YYYY年MM月DD日");
			}
			if(dateFormat != null && dateFormat.indexOf("yyyy-MM-dd") >= 0){
				dateFormat = dateFormat.replaceAll("yyyy-MM-dd","YYYY-MM-DD");
			}
			// An empty pattern falls back to YYYY-MM-DD, matching the displayed yyyy-MM-dd value,
			// and the check for istime runs after this fallback.
			if(dateFormat==null||dateFormat.trim().length()==0){
				dateFormat="YYYY-MM-DD";
			}
			if(dateFormat != null && dateFormat.indexOf("hh") >= 0){
				istime = true;
			}
			// The popup opens only while the input's readOnly is false. The format string is
			// placed inside single quotes in the click handler.
			String onClick = "if(document.getElementById('"+clientId+"').readOnly==false){laydate({istime:"+istime+", format:'"+dateFormat+"'})}" ;
			writer.write("onClick=\"" + onClick + "\"");
			
			writer.write("/>"); 
			
			writer.write("</div>");
		
			
		}
	}
	/**
	 * Always returns "default".
	 */
	private String getSkinForDatePicker(){
		String skin = "default";
		return skin;
	}
	
	/**
	 * Escapes the five characters that are special in HTML attributes. For example, a<'b' becomes
	 * a&lt;&#39;b&#39;. A null input returns null.
	 */
	private static String escapeAttribute(String value){
		if(value == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
/**
 * Follows the same steps as encodeBeginForMy97DatePicker, with these differences: any hour pattern
 * is displayed as "yyyy-MM-dd HH:mm", Ajax updates change readOnly rather than disabled, the input
 * has no click handler, and the non-Ajax render ends with an lCalendar script.
 */
public void encodeBeginForICalender(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		
		DateTextBox dateTextBox = (DateTextBox)component;
		String clientId = dateTextBox.getClientId(context);
		String comImgId = clientId + this.DATE_TEXT_IMG_SUFFIX;
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		boolean readonly = !RenderKitUtils.canEditableCurrentComponent(context,component);
		boolean disabled = (Boolean)component.getAttributes().get("disabled");
		Object valueObj = dateTextBox.getValue();
		String styleClass = (String)component.getAttributes().get("styleClass");
		if(styleClass != null && styleClass.trim().length() > 0){
			styleClass += " textItem";
		}else{
			styleClass = "textItem";
		}
		String style = (String)component.getAttributes().get("style");
		
		String textValue = null;
		if(valueObj != null){
			Date dateValue = null;
			if(valueObj instanceof Timestamp){
				dateValue = new Date(((Timestamp)valueObj).getTime());
			}else{
				dateValue = (Date)valueObj;
			}
			String datePattern = getDatePattern(dateTextBox);
			if(datePattern == null || datePattern.trim().length() == 0){
				datePattern = "yyyy-MM-dd";
			}
			
			String datePatternDisValue = datePattern;
			// Any hh or HH after index 0 switches display to a fixed pattern. For example,
			// "yyyy/MM/dd hh:mm:ss" displays as "yyyy-MM-dd HH:mm".
			if(datePattern != null && (datePattern.indexOf("hh") > 0 || datePattern.indexOf("HH") > 0)){
				datePatternDisValue = "yyyy-MM-dd HH:mm";
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(datePatternDisValue);
			textValue = dateFormat.format(dateValue);
		}
		
		if(AjaxUtils.isAjaxRequest(context)){
			
			if (!RenderKitUtils.isRefreshCurrentComponent(context,component)) {
				return;
			}
			
			RenderKitUtils.writeAjaxStart(jsWriter);
			
			if(toText!=null&&toText){
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(textValue,textValue, clientId, style, styleClass));
			}else{
				RenderKitUtils.renderPassThruAttributesForAjax(jsWriter, component, clientId);
				
				
				RenderKitUtils.writeStyleClassForAjax(jsWriter,styleClass,clientId);
				RenderKitUtils.writeStyleForAjax(jsWriter,style,clientId);
				
				
				RenderKitUtils.renderPassThruAttributesForAjax(jsWriter, component, clientId);
				
				textValue = RenderKitUtils.convertSpecialCharacter(textValue);
				
				jsWriter.write("if(document.getElementById('"+clientId+"')){");
				
				if(!FacesUtils.isEmpty(textValue)){
					jsWriter.write("document.getElementById('"+clientId+"')"+".value="+"\""+textValue+"\"" +";");
				}else{
					jsWriter.write("document.getElementById('"+clientId+"')"+".value='';");
				}
				
				
				// This path only sets readOnly, never the disabled property. Disabled and
				// non-editable inputs both end with readOnly=true.
				if(!disabled){
					jsWriter.write("document.getElementById('"+clientId+"')"+".readOnly=false;");
					if(readonly){
						jsWriter.write("document.getElementById('"+clientId+"')"+".readOnly=true;");
					}
				}else{
					jsWriter.write("document.getElementById('"+clientId+"')" + ".readOnly=true;");
				}
				jsWriter.write("}");
			}
			
			RenderKitUtils.writeAjaxEnd(jsWriter);
		}else{
			
			String currentValue = textValue;
			
			// The default-value rules match the laydate path, including the "c_" adid skip and the
			// literal "null" check.
			if(currentValue == null){
				Boolean isDefaultValue = false;
				String adid = MFormContext.getParameter("adid");
				if(adid == null || !adid.startsWith("c_")){//自定义表达不走此
					isDefaultValue = RenderKitUtils.isDefaultValue(context,component);
				}
				if(isDefaultValue){
					String defaultValue = (String)dateTextBox.getAttributes().get("defaultValue");
					if("null".equals(defaultValue)){
						defaultValue = null;
					}
					if(defaultValue != null){
						currentValue = defaultValue;	
					}
				}
			}else{
				Boolean isDefaultValue = false;
				String adid = MFormContext.getParameter("adid");
				if(adid == null || !adid.startsWith("c_")){//自定义表达不走此
					isDefaultValue = RenderKitUtils.isAuthedDefaultValue(context,component);
				}
				if(isDefaultValue){
					String defaultValue = (String)dateTextBox.getAttributes().get("defaultValue");
					if("null".equals(defaultValue)){
						defaultValue = null;
					}
					if(defaultValue != null){
						currentValue = defaultValue;	
					}
				}
			}

			
			if(logger.isLoggable(Level.FINE)){
			    logger.log(Level.FINE,"Value to be rendered " + currentValue);
			}
			
			if(toText!=null&&toText){
				RenderKitUtils.writeISCToTextContent(context, currentValue, currentValue, component, clientId);
				return;
			}
		      
			StringBuffer divSB = new StringBuffer();
			divSB.append("<div");
			divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
			divSB.append(" class='matrixInline' eventProxy=\"" + RenderKitUtils.getFormProxyId(component,context) + "\"");
			if(style != null && !("null".equals(style)) && style.trim().length() > 0){
				if("width:100%;".equals(style.trim())){
					style = "width:98%";
				}
				if(style.toLowerCase().indexOf("width") < 0){
					style += ";width:140px;";
				}
				if(style.toLowerCase().indexOf("height") < 0){
					style += ";";
				}
			}else{
				style = "width:140px;";
			}
			divSB.append(" style=\"position:relative;" + style + "\"");
			divSB.append(">");
			
			writer.write(divSB.toString());
			
			writer.write("<input ");
			writer.write("id='" + clientId + "' ");
			writer.write("name='" + clientId + "' ");
			if(currentValue != null){
				writer.write("value='" + escapeAttribute(currentValue) + "' ");
			}
			if(disabled){
				writer.write("disabled='true' ");
			}
			if(readonly){
				writer.write("readonly='readonly' ");
			}
			if(((DateTextBox)component).getOnblur()!=null&&((DateTextBox)component).getOnblur().trim().length()>0){
				writer.write("onblur=\"" + ((DateTextBox)component).getOnblur() + "\" ");
			}
			if(((DateTextBox)component).getOnkeyup()!=null&&((DateTextBox)component).getOnkeyup().trim().length()>0){
				writer.write("onkeyup=\"" + ((DateTextBox)component).getOnkeyup() + "\" ");
			}
			style = "width:99%;height:28px;background-image:url(" + getImageForDatePicker(context,dateTextBox) + ");background-position:right;background-repeat:no-repeat;padding:0px;padding-right: 22px;-webkit-box-sizing: border-box;-moz-box-sizing: border-box;  box-sizing: border-box;"; 
			writer.write("style='" + style + "' ");
			
			if(readonly){
				if(!FacesUtils.isEmpty(styleClass)){
					styleClass = styleClass + " textItemReadOnly ";
				}else{
					styleClass = "textItemReadOnly";
				}
			}
			
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context,component);
	        if(isRequired&&!readonly){
	        	if(!FacesUtils.isEmpty(styleClass)){
					writer.write("class='" + styleClass + " required' ");
				}else{
					writer.write("class='required' ");
				}
	        	writer.write(" required ");
	        }else{
	        	if(!FacesUtils.isEmpty(styleClass)){
	    			writer.write("class='" + styleClass + "' ");
	    		}
	        }	        
			
			//placeholder
			if(dateTextBox.getHint() != null && dateTextBox.getHint().trim().length() > 0){
				writer.write("placeholder='" + escapeAttribute(dateTextBox.getHint()) + "' ");
			}
			writer.write("/>");
			
			
			
			writer.write("</div>");
			// The raw component pattern decides the calendar type, even when the value was
			// formatted with the fallback pattern.
			String pattern = dateTextBox.getDatePattern();
			
			
			// A pattern containing an hour token after its first character selects the "datetime"
			// calendar type, and any other pattern selects "date".
			if((pattern!=null && (pattern.indexOf("hh") > 0 || pattern.indexOf("HH") > 0))){
				
				jsWriter.append("<script>"); 
				// The calendar object is stored in a global variable named by the client id. It is
				// bound to the input through the '#clientId' selector.
				jsWriter.append("var " + clientId +" = new lCalendar();");
				jsWriter.append(clientId + ".init({'trigger': '#" + clientId + "','type': 'datetime'});");
				jsWriter.append("</script>"); 
			}else{
				jsWriter.append("<script>"); 
				jsWriter.append("var " + clientId +" = new lCalendar();");
				jsWriter.append(clientId + ".init({'trigger': '#" + clientId + "','type': 'date'});");
				jsWriter.append("</script>"); 
			}
			
		}
	}

	/**
	 * Editable fields get the default skin icon and non-editable ones get the disabled icon. The
	 * chosen path goes through encodeResourceURL before it is placed in the CSS url().
	 */
	private String getImageForDatePicker(MFacesContext context,DateTextBox dateTextBox){
		String resourceDir = "";
		String isomorphicDir = "";
		String src = resourceDir + isomorphicDir +  "/resource/date/skins/default/icon.png";
		
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,dateTextBox);
		if(disabled){
			src = resourceDir + isomorphicDir + "My97DatePicker/skin/date_control_Disabled.png";
		}
		
		return RenderKitUtils.encodeResourceURL(context,src);
	}
}
