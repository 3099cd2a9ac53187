/*
 * Renders a text or password input in one of two ways: as a full client-side form item on a normal
 * request, or as update calls during an Ajax partial refresh. Both paths first resolve the render,
 * read-only ("to text"), editable and style state through RenderKitUtils. They then write plain
 * text for read-only display, or JavaScript through the context's JS writer. When the component is
 * flagged as BigDecimal, displayed text is reformatted with its DecimalFormat pattern, and
 * getConvertedValue parses submitted strings into BigDecimal. A parse failure becomes a conversion
 * error, and all other components use the parent conversion.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageFactory2;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractInputTextRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import form.MFORMCONTEXT;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;

public class InputTextRenderer extends AbstractInputTextRenderer {

	    /**
	     * Intentionally writes nothing, so no trailing text follows the rendered item.
	     */
	    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue)
	        throws IOException
	    {

    }
	    
	    /**
	     * Writes all of the output in this one call: the display div goes to the page writer and
	     * all item script goes to the JS writer.
	     */
	    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        MResponseWriter jsWriter =  context.getJsWriter();
        // A component that is not to be rendered gets no output on either writer, on both Ajax and
        // full requests.
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        if(!rendered){
        	return;
        }
        String currentValue = getCurrentValue(context, component);
        InputText inputText = (InputText)component;
        String clientId = inputText.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        String formProxyId = RenderKitUtils.getFormProxyId(component, context);
        Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
        String styleClass = (String)component.getAttributes().get("styleClass");
        // disabled is the inverse of editable, and later decides between readonly/canEdit:false
        // and the canEdit rules.
        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
        if(AjaxUtils.isAjaxRequest(context)){
        	//组件局部刷新
        	if(!RenderKitUtils.isRefreshCurrentComponent(context, component)){
        		//判断是否为局部组件刷新，如果不是，直接返回
        		return;
        	}
        	// Every Ajax update is wrapped between writeAjaxStart and writeAjaxEnd. The early
        	// returns above happen before the start marker, so a skipped component writes neither
        	// marker.
        	RenderKitUtils.writeAjaxStart(jsWriter);
        	// A null value is replaced with an empty string so the concatenation below never emits
        	// the text null.
        	if(currentValue == null){
        		currentValue = "";
        	}
        	if(toText != null && toText.booleanValue()){
        		String style = (String)component.getAttributes().get("style");
        		boolean isBigDecimal = ((InputText)component).isBigDecimal();
        		String textValue = currentValue;
        		String formatPattern = ((InputText)component).getFormatPattern();
        		// Formatting needs a non-empty value, the BigDecimal flag and a non-blank pattern.
        		// For example, pattern "#,##0.00" turns "1234.5" into "1,234.50". Text that
        		// BigDecimal cannot parse throws NumberFormatException out of this method.
        		if(!FacesUtils.isEmpty(textValue) && isBigDecimal && formatPattern != null && formatPattern.trim().length() > 0){
        			DecimalFormat df1 = new DecimalFormat(formatPattern);
        			textValue = df1.format(new BigDecimal(textValue));
        		}
        		jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(textValue,textValue,clientId,style,styleClass));
        	}else{
        		RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
        		if(!FacesUtils.isEmpty(styleClass)){
            		jsWriter.write(itemID +".setProperty('textBoxStyle','"+styleClass+"');");
            	}
        		RenderKitUtils.renderISCPassThruAttributesForAjax( context, jsWriter, component);
        		// Special characters are converted before the value is placed inside the
        		// double-quoted JavaScript string literal.
        		currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
        		jsWriter.write(itemID +".setValue(\""+currentValue+"\");");
        		// An editable item is first switched to editable, then switched off again if
        		// canEditableCurrentComponent refuses, so the later call wins.
        		if(!disabled){
        			jsWriter.write(itemID +".setCanEdit(true);");
        			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        			if(!canEdit){
        				jsWriter.write(itemID +".setCanEdit(false);");
        			}
        		}else{
        			jsWriter.write(itemID +".setCanEdit(false);");
        		}
        	}
        	RenderKitUtils.writeAjaxEnd(jsWriter);
        }else{
        	boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        	String formId = MFORMCONTEXT.getParameter("formId");
        	// On a full render, a non-editable field is forced into text mode only when the formId
        	// parameter equals this one literal form id.
        	if(!canEdit && "mFormFlow007".equals(formId)){
        		toText = true;
        	}
        	String defaultValue = RenderKitUtils.getDefaultValue(context, component);
	        if(toText != null && toText.booleanValue()){
	        	String textValue = currentValue;
	        	// The default value is used only when the current value is null; an empty string
	        	// is kept as it is.
	        	if(textValue == null){
	        		textValue = defaultValue;
	        	}
	        	boolean isBigDecimal = ((InputText)component).isBigDecimal();
	        	String formatPattern = ((InputText)component).getFormatPattern();
        		if(!FacesUtils.isEmpty(textValue) && isBigDecimal && formatPattern != null && formatPattern.trim().length() > 0){
        			DecimalFormat df1 = new DecimalFormat(formatPattern);
        			textValue = df1.format(new BigDecimal(textValue));
        		}
	        	// The same string is passed as both the stored value and the displayed text.
	        	RenderKitUtils.writeISCToTextContent(context,textValue,textValue,component,clientId);        	
	        }else{
	        	String componentDiv = RenderKitUtils.renderDisplayDivForFormItem(context, component, rendered);
	        	writer.write(componentDiv);
	        	// The script declares a page-level variable named after the client id and holds
	        	// the created item in it, so the addField call at the end can refer to it.
	        	StringBuffer componentJS = new StringBuffer();
	        	componentJS.append("<script>");
	        	componentJS.append(" var ");
		        componentJS.append(clientId);
		        componentJS.append("=");
		        // The isSecret flag is read twice, once to pick the create class and once to set
		        // editorType; both choices must stay in step.
		        if(((InputText)component).getIsSecret()){
		        	componentJS.append("isc.PasswordItem.create({");
		        }else{
		        	componentJS.append("isc.TextItem.create({");
		        }
		        componentJS.append("ID:\""+itemID+"\"");
		        componentJS.append(",name:\""+clientId+"\"");
		        if(((InputText)component).getIsSecret()){
		        	componentJS.append(",editorType:\""+"PasswordItem\"");
		        }else{
		        	componentJS.append(",editorType:\""+"TextItem\"");
		        }
		        componentJS.append(",displayId:\""+RenderKitUtils.getComponentDisplayId(clientId)+"\"");
		        componentJS.append(RenderKitUtils.renderPanelIdForComponent(context, component));
		        boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
    			if(!isAbsolute){
    				componentJS.append(",position:\"relative\"");
    			}
    			if(toText != null && toText.booleanValue()){
    				componentJS.append(",toText:true");
    			}
    			//主冀联行双击弹出窗口
    			if("majorUnit".equals(component.getId())){
    				componentJS.append(",doubleClick:'openMajorUnitDialog();'");
    			}else if("copyUnit".equals(component.getId())){
    				componentJS.append(",doubleClick:'openCopyUnitDialog();'");
    			}else if("copyReportUnit".equals(component.getId())){
    				//copyReportUnit 不绑定双击事件
    			}else if("subjectItems".equals(component.getId())){
    				componentJS.append(",doubleClick:'openSubjectDialog();'");
    			}
    			// autoDraw:false keeps the item from drawing itself when it is created.
    			componentJS.append(",autoDraw:false");
		        String mask = inputText.getMask();
		        if(!FacesUtils.isEmpty(mask)){
		        	componentJS.append(",mask:\""+mask+"\"");
		        }
		        // A non-blank current value wins. The default value is written only on a first
		        // (non-postback) request, so a field cleared by the user does not get its default
		        // back after a submit.
		        if(currentValue != null && currentValue.trim().length() > 0){
		        	currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
		        	componentJS.append(",value:\""+currentValue+"\"");
		        }else if((defaultValue != null) && (defaultValue.trim().length() > 0)&& !FacesUtils.isPostBack(context)){
		        	componentJS.append(",value:\""+RenderKitUtils.convertSpecialCharacter(defaultValue)+"\"");
		        }		        
		        boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);		        
		        // The required style is added only when the field is both required and editable.
		        // For example, a null styleClass becomes "textItem required ", and "box" becomes
		        // "box required ".
		        if(isRequired && canEdit){
		        	if(styleClass == null || styleClass.trim().length()==0){
		        		styleClass = "textItem required ";
		        	}else{
		        		styleClass += " required ";
		        	}
		        }
		        if(!FacesUtils.isEmpty(styleClass)){
		        	componentJS.append(",textBoxStyle:\""+styleClass+"\"");
		        }
		        componentJS.append(RenderKitUtils.getFormItemSize(component, "width"));
		        componentJS.append(RenderKitUtils.getFormItemSize(component, "height"));
		        
		        String passThruAttr = RenderKitUtils.renderISCPassThruAttributes( context,
		        		writer, component, RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);//渲染组价JS API 参数
		        if(!FacesUtils.isEmpty(passThruAttr)){
		        	componentJS.append(","+passThruAttr);
		        }
		      //创建pageItem校验方法
		        String validators = RenderKitUtils.renderValidatorForComponent(context, component);
		        if(!FacesUtils.isEmpty(validators)){
		        	componentJS.append(",validators:"+validators);
		        }
		        String processType = context.getExternalContext().getRequestParameterMap().get("processType");//处理类型
				String type = context.getExternalContext().getRequestParameterMap().get("type");
				boolean isDocForm = false;
				// Document-form mode applies when either processType or type equals "1". In that
				// mode, JavaScript event handlers are rendered only for editable fields.
				if("1".equals(processType) || "1".equals(type)){
					isDocForm = true;
				}
		     // ISC 事件
		        if(!isDocForm || (isDocForm && canEdit)){
		        	//非公文表单，或公文表单且字段可编辑时才渲染
			        String onclick = inputText.getOnclick();
			        if(onclick != null){
						inputText.setOnclick(onclick);
			        }
			        String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context, component);
		    		if(!FacesUtils.isEmpty(jsEvent)){
		    			componentJS.append(","+jsEvent);
		    		}
		        }
		        // A disabled item outside text mode is marked readonly:true and canEdit:false.
		        if(!toText && disabled){
		        	componentJS.append(",readonly:"+disabled);
		        	componentJS.append(",canEdit:false");
		        }
		        if(isRequired){
		        	componentJS.append(",required:"+isRequired);
		        }
		        
		        //插件组价 属性扩展
				 String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
				 if(!FacesUtils.isEmpty(extAttribute)){
					 componentJS.append(extAttribute);
				 }
		        
				// These two checks both require !disabled and exclude each other, so together with
				// the disabled branch above exactly one canEdit property is written for an item
				// outside text mode.
				if((toText == null || !toText.booleanValue())&&
				     (!disabled &&!canEdit)){
					 componentJS.append(",canEdit:false");
				}
				
				if((toText == null || !toText.booleanValue())&&
					(!disabled &&canEdit)){
					 componentJS.append(",canEdit:true");
				}
			    componentJS.append("});");
			    // The item is registered with the form proxy only after its create call is closed.
			    componentJS.append(formProxyId+".addField("+clientId+");");
			    componentJS.append("</script>");
				jsWriter.write(componentJS.toString());
	        }
        }

    }
    
	 
	  /**
	   * For BigDecimal components, null or "" converts to null and anything else is parsed from
	   * its string form, so "12.50" becomes BigDecimal 12.50. For "abc", the stack trace is
	   * printed and an MConverterException is thrown, built from the TYPECONVERSION_ERROR message
	   * with the submitted value and the title looked up by client id.
	   */
	  public Object getConvertedValue(MFacesContext context, MUIComponent component,
		        Object submittedValue)
		        throws MConverterException {
		    	
		    	boolean isBigDecimal = ((InputText)component).isBigDecimal();
		    	if(isBigDecimal){
		    		if(submittedValue == null || submittedValue.equals(""))
		                return null;
		            
		            try
		            {
		                return new BigDecimal(submittedValue+"");
		            }
		            catch(Exception e)
		            {
		            	e.printStackTrace();
		            	String title = Messages.getResourceString(component.getClientId(context));
		                Object params[] = {
		                    submittedValue, title
		                };
		                throw new MConverterException(MessageFactory2.getMessage(context, "com.gallarel.form.faces.TYPECONVERSION_ERROR", params));
		            }
		    	}else{
		    		 return super.getConvertedValue(context, component, submittedValue);
		    	}
		       
		    }
}
