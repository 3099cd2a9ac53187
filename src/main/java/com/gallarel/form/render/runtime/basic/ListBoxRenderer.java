/*
 * Decodes and renders a multi-select list box. decode stores the string array posted under the
 * client id plus "_value" as the submitted value, and skips non-input and non-editable components.
 * encodeBegin writes read-only text, Ajax update calls, or a full script that creates a grid-style
 * multiple-select item. The Ajax and full paths both fill the item's value map through
 * renderListBoxValueMap, which loads the select items via CommonDBServiceProxy. Selected values
 * are joined with commas, and on a first (non-postback) request with no current values, the
 * default value is split on commas.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.abstracts.AbstractListBox;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractListBoxRenderer;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

public class ListBoxRenderer extends AbstractListBoxRenderer {

	 /**
     * @param context MFacesContext for the request we are processing
     * @param component UIComponent to be decoded.
     */
    
    public void decode(MFacesContext context, MUIComponent component) {

        // Each null argument raises a NullPointerException whose localized message names the
        // missing parameter.
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
						   new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
						   new Object[]{"component"}));
        }

        if (logger.isLoggable(Level.FINER)) {
	    logger.log(Level.FINER,
		       "Begin decoding component "+component.getId());
	}

        // Components that are not inputs carry no submitted value, so decoding stops here.
        if (!(component instanceof MUIInput)) {
            if (logger.isLoggable(Level.FINE)) {
		logger.fine("No decoding necessary since the component "+
			    component.getId()+" is not an instance or a sub class of UIInput");
	    }
            return;
        }
        // Non-editable components keep their submitted value untouched, so anything posted for
        // them is ignored.
        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
    	if(disabled){
    		return;
    	}
        // check if data is submitted
        String clientId = component.getClientId(context);
        assert(clientId != null);
        Map<String,String[]> requestMap = context.getExternalContext().getRequestParameterValuesMap();
        // The submitted value is set only when the "_value" key is present, and the whole posted
        // array is stored.
        if(requestMap.containsKey(clientId+"_value")){
        	String[] newValue = requestMap.get(clientId+"_value");
	        setSubmittedValue(component, newValue);
	        if (logger.isLoggable(Level.FINE)) {
	            logger.fine(("new value after decoding")+newValue);
	         }
        }

        if (logger.isLoggable(Level.FINER)) {
	    logger.log(Level.FINER,
		       "End decoding component "+clientId);
	}
    }
    
    
    /**
     * Unlike the text renderer, rendered does not cause an early return here; it is only passed to
     * renderDisplayDivForFormItem.
     */
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        MResponseWriter jsWriter =  context.getJsWriter();
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        ListBox listBox = (ListBox)component;
        String clientId = listBox.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        String formProxyId = RenderKitUtils.getFormProxyId(component, context);
        Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
        String[] currentValues = getCurrentSelectedValues(context, component);
       if(AjaxUtils.isAjaxRequest(context)){
    	   //判断是否部分刷新组件
    	  if(!RenderKitUtils.isRefreshCurrentComponent(context, component)){
    		  // A component outside the refreshed set returns before writeAjaxStart, so no Ajax
    		  // markers are written for it.
    		  return;    		 
    	  }
    	  RenderKitUtils.writeAjaxStart(jsWriter);
        	
    	   if(toText != null && toText.booleanValue()){
    		   List<MSelectItem> selects = RenderKitUtils.getSelectItems(context, component,
   					CommonDBServiceProxy.getInstance());
				String style = (String)component.getAttributes().get("style");
				String styleClass = (String)component.getAttributes().get("styleClass");
				// The display text comes from matching the selected values against the select
				// items and joining them with the list box's display separator. The raw value is
				// the comma-joined array from getValue.
				String displayValue = RenderKitUtils.convertToTextString(currentValues, selects, listBox.getDisplaySeparator());
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(getValue(currentValues), displayValue,clientId,style,styleClass));
           }else{
        		String  styleClass = (String)component.getAttributes().get("styleClass");
        		RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
        		if(!FacesUtils.isEmpty(styleClass)){
            		jsWriter.write(itemID +".setProperty('textBoxStyle','"+styleClass+"');");
            	}
        		RenderKitUtils.renderISCPassThruAttributesForAjax( context, jsWriter, component);
        		StringBuffer vm = new StringBuffer();
        		// In Ajax edit mode, renderListBoxValueMap resets both the option list and the
        		// current selection on the existing item.
        		renderListBoxValueMap(vm,  context,  listBox);
        		jsWriter.write(vm.toString());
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
    	   String defaultValue = RenderKitUtils.getDefaultValue(context, component);
    	   // The default applies only when currentValues is null (an empty array keeps no
    	   // default), a default exists and the request is not a postback. For example, "a,b"
    	   // becomes ["a","b"].
    	   if(currentValues == null && defaultValue != null&& !FacesUtils.isPostBack(context)){
    		   currentValues = defaultValue.split(",");//取默认值
    	   }
    	   StringBuffer currentValue = new StringBuffer();
   			// The values are joined with commas, so ["a","b"] gives "a,b", and null gives an empty
   			// buffer.
   			if(currentValues != null){
   				for(Object element:currentValues){
   					if(currentValue.length()>0){
   						currentValue.append(",");
   					}
   					currentValue.append(element);
   				}
   			}
    	   if(toText != null && toText.booleanValue()){
    		   List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, component,
   					CommonDBServiceProxy.getInstance());
				String displayValue = RenderKitUtils.convertToTextString(currentValues, kids, listBox.getDisplaySeparator());
				RenderKitUtils.writeISCToTextContent(context, displayValue,currentValue.toString(), component, clientId);
           }else{
        	   String valueMapId = itemID+"_VM";
        	   String shadowVisId = itemID+"_VIS";
        	   String componentDiv = RenderKitUtils.renderDisplayDivForFormItem(context, component, rendered);
   	        	writer.write(componentDiv);
   	        	StringBuffer componentJS = new StringBuffer();
   	        	componentJS.append("<script>");
   	        	componentJS.append(" var ");
   	        	componentJS.append(valueMapId);
   	        	// The value map variable is declared as an empty array before the create call
   	        	// references it. renderListBoxValueMap later assigns the real array and calls
   	        	// setValueMap.
   	        	componentJS.append("=[];");
   	        	componentJS.append(" var ");
   		        componentJS.append(clientId);
   		        componentJS.append("=");
   		        componentJS.append("isc."+ListBox.EDITOR_TYPE+".create({");
   		        componentJS.append("ID:\""+itemID+"\"");
   		        componentJS.append(",name:\""+clientId+"\"");
   		        componentJS.append(",editorType:\""+ListBox.EDITOR_TYPE+"\"");
   		        componentJS.append(",displayId:\""+RenderKitUtils.getComponentDisplayId(clientId)+"\"");
   		        componentJS.append(RenderKitUtils.renderPanelIdForComponent(context, component));
   		        //指定多选
   		        componentJS.append(",multiple:true");
   		        //是否可输入项
   		        componentJS.append(",addUnknownValues:false");
   		     	//isListBox模式
   		        componentJS.append(",multipleAppearance:\"grid\"");
	   		     //valueMap
		        componentJS.append(",valueMap:"+valueMapId);
		        if(!FacesUtils.isEmpty(currentValue)){
		        	componentJS.append(",value:\""+RenderKitUtils.convertSpecialCharacter(currentValue.toString())+"\"");
		        }		        
		        String  styleClass = (String)component.getAttributes().get("styleClass");
		        if(!FacesUtils.isEmpty(styleClass)){
		        	componentJS.append(",textBoxStyle:\""+styleClass+"\"");
		        }
		        boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
    			if(!isAbsolute){
    				componentJS.append(",position:\"relative\"");
    			}
    			componentJS.append(",autoDraw:false");
		        componentJS.append(RenderKitUtils.getFormItemSize(component, "width"));
		        componentJS.append(RenderKitUtils.getFormItemSize(component, "height"));
		        String passThruAttr = RenderKitUtils.renderISCPassThruAttributes( context,
		        		jsWriter, component, RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);//渲染组价JS API 参数
		        if(!FacesUtils.isEmpty(passThruAttr)){
		        	componentJS.append(","+passThruAttr);
		        }
		        //创建pageItem校验方法
		        String validators = RenderKitUtils.renderValidatorForComponent(context, component);
		        if(!FacesUtils.isEmpty(validators)){
		        	componentJS.append(",validators:"+validators);
		        }
		        
		        // ISC 事件
		        String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context, component);
		    	if(!FacesUtils.isEmpty(jsEvent)){
		    		componentJS.append(","+jsEvent);
		    	}
		    	 //插件组价 属性扩展
				 String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
				 if(!FacesUtils.isEmpty(extAttribute)){
					 componentJS.append(extAttribute);
				 }
				// canEdit:false is written only for disabled items; editable items rely on the
				// setCanEdit call below.
				if(disabled){
					componentJS.append(",canEdit:"+(!disabled));
				}
				boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
				if(isRequired){
					componentJS.append(",required:"+(isRequired));
				}
				
    		    componentJS.append("});");
    		    //注册isc
    		    componentJS.append(formProxyId+".addField("+clientId+");");
    		    // This must follow the create call, because the value map script calls methods on
    		    // the item through its ID.
    		    renderListBoxValueMap(componentJS, context, listBox);
    		    //如果不可编辑模式
    		    if(!disabled){
    		    	boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        			if(!canEdit){
        				componentJS.append(itemID +".setCanEdit(false);");
        			}
    		    }
    		    componentJS.append("</script>");
				jsWriter.write(componentJS.toString());
           }
       }
    }
    /**
     * Appends script that rebuilds the item's options and selection from the select items and the
     * current values. It is used both inside the full-render script and as an Ajax update.
     */
    private void renderListBoxValueMap(StringBuffer vm,  MFacesContext context, AbstractListBox listBox ) throws IOException{
    	 List<MSelectItem> kids = new ArrayList<MSelectItem>();			
			kids = RenderKitUtils.getSelectItems(context, listBox,
					CommonDBServiceProxy.getInstance());
			// The item ID is derived here from the component id, not from the client id.
			String itemID = RenderKitUtils.getMatrixComponentID(listBox.getId());
			String valueMapId = itemID + "_VM";
			Object[] selectedValues = getCurrentSelectedValues(context,
					listBox);
			String defaultValue =  (String)listBox.getAttributes().get("defaultValue");
			
			// The comma-split default is used only on a non-Ajax, non-postback request with no
			// selection, so an Ajax refresh with nothing selected clears the value.
			if(!AjaxUtils.isAjaxRequest(context) &&  selectedValues == null && defaultValue != null&& !FacesUtils.isPostBack(context)){
				selectedValues = defaultValue.split(",");//取默认值
			}
			
			StringBuffer currentValue = new StringBuffer();
			if(selectedValues != null){
				for(Object element:selectedValues){
					if(currentValue.length()>0){
						currentValue.append(",");
					}
					currentValue.append(element);
				}
			}
			// Two forms are built from the same items: an array that becomes the value map, and a
			// display map stored on the item's displayValueMap property.
			String displayValueMap = RenderKitUtils.convertItemsToValueMap(kids);
			String valueMap = RenderKitUtils.convertItemsToValueArray(kids);			
			vm.append(valueMapId+"="+valueMap+";");
			vm.append(itemID+".displayValueMap="+displayValueMap+";");
			vm.append(itemID+".setValueMap("+valueMapId+");");
			// An empty joined value calls setValue(null), which clears any earlier selection
			// instead of leaving it in place.
			if(!FacesUtils.isEmpty(currentValue.toString())){
				vm.append(itemID+".setValue(\""+RenderKitUtils.convertSpecialCharacter(currentValue.toString())+"\");");
			}else{
				vm.append(itemID+".setValue(null);");
			}
    }
    /**
     * Joins the values with commas by appending each one with a trailing separator, then cutting
     * the last one off. For example, ["a","b"] gives "a,b," and then "a,b"; null or an empty array
     * gives "".
     */
    private String getValue(String[] currentValue){
    	
    	String value = "";
    	if( currentValue != null){
    		for(String element:currentValue){
    			value += element+",";
    		}
    	}
    	if(!value.equals("")){
    		value = value.substring(0, value.length() - ",".length());
    	}
    	return value;
    }

}
