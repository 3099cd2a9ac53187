/*
 * Renders a group of checkboxes and reads its posted selection back. encodeBegin either writes
 * each option as a client CheckboxItem script through renderItems, or, during an Ajax refresh,
 * only updates the items already on the page through renderItemsForAjax. Each box is checked with
 * the value "_m_" plus the option value and unchecked with an empty string. decode collects the
 * checked values from request parameters whose names start with the group prefix and strips "_m_".
 * getConvertedValue then turns those strings into the type of the value expression: a comma-joined
 * String, a DataObject list or a List of DataObjects.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.dasservice.DASHelper;
import com.gallarel.form.core.el.ElHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.render.abstracts.AbstractGroupRenderer;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUISelectMany;
import javax.matrix.faces.component.MUISelectOne;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;
import javax.matrix.faces.model.MSelectItem;

import org.eclipse.emf.ecore.util.EDataTypeEList;

public class CheckBoxGroupRenderer extends AbstractGroupRenderer {

    @Override
    public void decode(MFacesContext context, MUIComponent component) {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[]{"component"}));
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Begin decoding component " + component.getId());
        }

        if (Util2.componentIsDisabled(component)) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("No decoding necessary since the component " + component.getId() + " is disabled");
            }
            return;
        }

        // a first opening (no postback) posts no box: the group shows its value
        if (!FacesUtils.isPostBack(context)) {
            return;
        }
        String clientId = component.getClientId(context);
        assert (clientId != null);
        
        // An empty groupId falls back to the client id, so the raw-parameter branch below reads
        // the parameter named after the client id.
        String groupId=((CheckBoxGroup)component).getGroupId();
        if(FacesUtils.isEmpty(groupId))
        	groupId=clientId;
        
        Boolean toText=RenderKitUtils.isToTextCurrentComponent(context, component);
        if(toText==null||!toText){
        	
        	Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
        	
        	// The prefix is built the same way renderItems builds the group id, plus a trailing
        	// underscore. For example, groupId "g" and client id "f:c" give "g_f:c_", while no
        	// groupId gives "f:c_".
        	String groupName=(FacesUtils.isEmpty(((CheckBoxGroup)component).getGroupId())?clientId:groupId+"_"+clientId)+"_";
        	
        	List<String> values=new ArrayList<String>();
        	
        	Iterator<?> it=requestParameterMap.keySet().iterator();
        	
        	// Values are collected in the iteration order of the request parameter map. Parameters
        	// with null or empty values are unchecked boxes and are skipped.
        	while(it.hasNext()){
        		Object paramNameObj=it.next();
        		
        		if(paramNameObj==null){
        			continue;
        		}
        		String paramName=paramNameObj.toString();
        		
        		if(paramName.startsWith(groupName)){
        			
        			String checkValue=requestParameterMap.get(paramName);
        			
        			if(checkValue==null||"".equals(checkValue)||"".equalsIgnoreCase(checkValue)){
        				continue;
        			}
        			
        			// Checked boxes post "_m_" plus the option value (see the valueMap in
        			// renderItems), so "_m_a" becomes "a".
        			if(checkValue.startsWith("_m_")){
        				checkValue=checkValue.substring("_m_".length());
        			}
        			
        			values.add(checkValue);
        			
        		}
        		
        	}
        	
            
            // When no box is checked, an empty array is submitted rather than null, so a postback
            // with nothing checked still clears the selection.
            setSubmittedValue(component, (Object) values.toArray(new String[values.size()]));

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("submitted values for UISelectMany component " + component.getId() + " after decoding "
                        + values);
            }
        
        }else{
        	
        	// In text mode a single parameter named groupId carries the whole selection as
        	// comma-separated text. "a,b" becomes {"a","b"}, and a missing or empty parameter
        	// becomes an empty array.
        	String	 params=context.getExternalContext().getRequestParameterMap().get(groupId);
        	
        	if(!FacesUtils.isEmpty(params)){
        		String[]values=params.split(",");
        		setSubmittedValue(component, (Object) values);
        	}else{
        		setSubmittedValue(component, (Object)new String[0]);
        	}
        	
        }
    }
    /**
     * Values are chosen by the component kind. Anything other than MUISelectMany is cast to
     * MUISelectOne, its value to String, and passed to convertSelectOneValue. For a select-many,
     * the first child and the value expression's type pick the result.
     */
    public Object getConvertedValue( MFacesContext context,MUIComponent component,Object submittedValue) throws MConverterException{
    	if(component instanceof MUISelectMany){
    		Map<String,Object> requestMap=context.getExternalContext().getRequestMap();
    		// The component is put in the request map before any conversion, so code run during
    		// conversion can find the component being converted.
    		requestMap.put("com.gallarel.form.faces.ComponentForValue", component);
    		
    		MUISelectMany select=(MUISelectMany)component;
    		String[]values=(String[])submittedValue;
    
    		// A lone submitted value holding commas, as the text-mode decode can give, is split
    		// again: {"a,b"} becomes {"a","b"}.
    		if(values!=null&&(values.length==1)){
    			if(values[0].indexOf(",")!=-1){
    				values=values[0].split(",");
    			}
    		}
    		
    		List<MUIComponent> childrens=select.getChildren();
    		if(childrens!=null&&childrens.size()>0){
    			MUIComponent firstChild=childrens.get(0);
    			// This is null when the value expression's type cannot be found; that case is
    			// joined into a String below.
    			Class c=ElHelper.getElExpressionObjectType(component.getValueExpression("value"));
    			
    			if(firstChild instanceof SelectItems){
    				SelectItems matrixSelectItem=(SelectItems)firstChild;
    				String dataType=matrixSelectItem.getDataType();
    				matrixSelectItem.getCatalogId();
    				String entity=matrixSelectItem.getEntity();
    				String itemValue="";
    			
    				// For "code", itemValue stays empty. For "pageVar", the property name is the
    				// text after the first dot, so "row.code" gives "code". Any other dataType
    				// makes the whole conversion return null.
    				if("code".equals(dataType)){
    				
    				}else if("pageVar".equals(dataType)){
    					itemValue=matrixSelectItem.getItemValue();
    					itemValue=itemValue.substring(itemValue.indexOf(".")+1,itemValue.length());
    				}else{
    					return null;
    				}
    				
    				if(c==null){
    				
    					String testStr="";
    					if(values!=null){
							// The joining skips an empty first result: {"", "a"} gives "a", while
							// {"a", "", "b"} gives "a,,b". Null values give an empty string.
							for(String s:values){
    						
    							if("".equals(testStr)){
    								testStr=s;
    								continue;
    							}
							
    							testStr=testStr+","+s;
						
    						}
					
    						return testStr;
    					}
					
    					return testStr;
    				}else if(c.equals(DataObject.class)){
    					DataObject checksObject=DASHelper.getList();
    					// Each non-empty value becomes a new entity DataObject with the itemValue
    					// property set, added to the list held under "list". Null values return
    					// the object with an empty list.
    					EDataTypeEList checksList=(EDataTypeEList)checksObject.getList("list");
					
    					if(values!=null){
							for(String s:values){
							
								
    							if("".equals(s)){
    								continue;
    							}
							
								DataObject dto=DataObjectHelper.getDataObjectOfEntity(entity);
								dto.set(itemValue, s);
								checksList.add(dto);
								
							}
						
							return checksObject;
						
    					}
				
    					return checksObject;
					
    				}else if(c.equals(String.class)){
    					String testStr="";
					
    					if(values!=null){
							for(String s:values){
							
    							if("".equals(testStr)){
    								testStr=s;
    								continue;
    							}
							
    							testStr=testStr+","+s;
							
							}
						
							return testStr;
						
    					}
				
    					return testStr;
				
    				}else if(c.equals(List.class)||Arrays.asList((c.getInterfaces())).contains(List.class)){
    					List reList=new ArrayList();
					
    					if(values!=null){
							for(String s:values){
							
    							if("".equals(s)){
    								continue;
    							}
							
								DataObject dto=DataObjectHelper.getDataObjectOfEntity(entity);
								dto.set(itemValue, s);
								reList.add(dto);
							}
						
							return reList;
						
    					}
				
    					return reList;
				
    				}else{
    					return null;
    				}
			
    			}else{
    				// With a first child other than SelectItems, values are joined with commas
    				// whatever the expression type is.
    				String testStr="";
				
    				if(values!=null){
						for(String s:values){
						
    						if("".equals(testStr)){
    							testStr=s;
    							continue;
    						}
						
    						testStr=testStr+","+s;
						}
					
						return testStr;
				
    				}
    				return testStr;
    			}
			
    		}else{
    			String testStr="";
			
    			if(values!=null){
					for(String s:values){
					
    					// Without children, the literal string "null" is dropped before joining,
    					// so {"null","a"} gives "a".
    					if("null".equals(s)){
    						continue;
    					}
					
    					if("".equals(testStr)){
    						testStr=s;
    						continue;
    					}else{
    						testStr=testStr+","+s;
    					}
					
					}
				
					return testStr;
			
    			}
			
    			return testStr;
			
    		}
		
    	}else{
    		return this.convertSelectOneValue(context, ((MUISelectOne)component), ((String)submittedValue));
    	}
    }
    @Override
    protected String[] getCurrentSelectedValues(MFacesContext context, MUIComponent component) {
        return RenderKitUtils.getComponentSelectedValues(context, component);
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[]{"component"}));
        }
        // Nothing is written for a component that is not rendered, nor during an Ajax request that
        // does not refresh this component.
        if (!component.isRendered()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("End encoding component " + component.getId() + " since " + "rendered attribute is "
                        + "set to false ");
            }
            return;
        }
        if(AjaxUtils.isAjaxRequest(context)){
        	if(!RenderKitUtils.isRefreshCurrentComponent(context, component)){
        		return;
        	}
        }
        MResponseWriter writer = context.getResponseWriter();
        assert (writer != null);
        MResponseWriter jsWriter=context.getJsWriter();

        CheckBoxGroup checkBoxGroup=(CheckBoxGroup)component;
        String clientId=checkBoxGroup.getClientId(context);
        Boolean toText=RenderKitUtils.isToTextCurrentComponent(context, component);
        
        
        // An Ajax refresh writes only update script, wrapped between writeAjaxStart and
        // writeAjaxEnd. A full render writes the markup and item scripts.
        if(AjaxUtils.isAjaxRequest(context)){
        	if(!RenderKitUtils.isRefreshCurrentComponent(context, component)){
        		return;
        	}
        	RenderKitUtils.writeAjaxStart(jsWriter);
        	// Text mode applies only when CommonUtil.isZR() is true; otherwise toText is forced to
        	// false in both branches.
        	if(!CommonUtil.isZR()){
    			toText=false;
    		}
			 if(toText!=null&&toText){
				String groupDivId=RenderKitUtils.getComponentDisplayId(clientId);
				List<MSelectItem> selects=RenderKitUtils.getSelectItems(context,
	                    component, CommonDBServiceProxy.getInstance());
				String groupId=checkBoxGroup.getGroupId();
		        if(!FacesUtils.isEmpty(groupId)){
		        	// The composed group id matches the one renderItems gives the items, so the
		        	// text content replaces the same group.
		        	groupId=groupId+"_"+clientId;
		        }else{
		        	groupId=clientId;
		        }
				 String  style=(String) component.getAttributes().get("style");
					String  styleClass=(String) component.getAttributes().get("styleClass");
					 String[] currentValues = getCurrentSelectedValues(context, component);
					 String displayValue = RenderKitUtils.convertToTextString(currentValues,
				               selects, checkBoxGroup.getDisplaySeparator());
			        
				 jsWriter.write(RenderKitUtils.writeISCToTextContentForGroupAjax(getValue(currentValues), displayValue, groupDivId, groupId, style, styleClass));
				
				
			}else{
		        String  styleClass=(String) component.getAttributes().get("styleClass");
				List<MSelectItem> kids=RenderKitUtils.getSelectItems(context,
		                component, CommonDBServiceProxy.getInstance());
		        String groupDivId=RenderKitUtils.getComponentDisplayId(clientId);
		        RenderKitUtils.writeStyleForAjax(jsWriter, checkBoxGroup.getStyle(), groupDivId);
		        RenderKitUtils.writeStyleClassForAjax(jsWriter, styleClass, groupDivId);
		        // The style and style class are applied to the group's display div before the
		        // items are updated one by one.
		        renderItemsForAjax(context, component, jsWriter,kids);
			}
			 
			RenderKitUtils.writeAjaxEnd(jsWriter);
        }else{
			
			String[] currentValue = getCurrentSelectedValues(context, component);
			String defaultValue =RenderKitUtils.getDefaultValue(context, component);
			// The default value is used only on a first render with no current value. For example,
			// "a,b" preselects options a and b.
			if(currentValue==null&&defaultValue!=null&&!FacesUtils.isPostBack(context)){
				currentValue=defaultValue.split(",");
			}
			
			if(!CommonUtil.isZR()){
				toText=false;
			}
			
		    if(toText!=null&&toText){
		    	List<MSelectItem> kids=RenderKitUtils.getSelectItems(context,
			                component, CommonDBServiceProxy.getInstance());
		    	String displayValue = RenderKitUtils.convertToTextString(currentValue,
                        kids, checkBoxGroup.getDisplaySeparator());
		    	// Text mode writes the selected labels joined by the display separator, plus the
		    	// comma-joined raw values, and returns without rendering the boxes.
		    	RenderKitUtils.writeISCToTextContent(context, displayValue, getValue(currentValue), component, clientId);
		    	return;
		    }
		    
			// The three steps must run in this order. renderBody calls renderItems once per
			// option, and each item writes its own script to the JS writer.
			renderBeginText(context, component, writer);
			renderBody(context, component, writer);
	        renderEndText(component, writer);
        }
		
    }

    @Override
    protected void renderItems(MFacesContext context, MUIComponent component, MResponseWriter writer, MSelectItem curItem, int itemNumber) throws IOException {
    	String labelClass = null;
    	 boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,component);
    	 Boolean toText=RenderKitUtils.isToTextCurrentComponent(context, component);
        Map requestParameterMap=context.getExternalContext().getRequestParameterMap();
		// A request flag "matrix_view_flag" equal to "true" (any case) forces text mode and clears
		// disabled, so no readonly settings are written. The item is still made non-editable
		// through toText.
		String viewFlag = (String)requestParameterMap.get("matrix_view_flag");		
		if("true".equalsIgnoreCase(viewFlag)){
			disabled=false;
			toText=true;
		}
         // A box uses disabledClass when either the whole group or this one option is disabled.
         if(!disabled&&!curItem.isDisabled()){
        	  labelClass = (String)component.getAttributes().get("enabledClass");
         }else{
        	 labelClass = (String)component.getAttributes().get("disabledClass");
         }
         CheckBoxGroup checkBoxGroup=(CheckBoxGroup)component;
         String clientId=checkBoxGroup.getClientId(context);
         String formProxyId= RenderKitUtils.getFormProxyId(checkBoxGroup,context);
         String groupId=checkBoxGroup.getGroupId();
         if(!FacesUtils.isEmpty(groupId)){
         	groupId=groupId+"_"+clientId;
         }else{
         	groupId=clientId;
         }
        
         // The item name comes from the composed group id and the option's position. decode relies
         // on posted names starting with the same group id.
         String itemName=RenderKitUtils.getGroupItemId(groupId, itemNumber+"");
         String itemID=RenderKitUtils.getMatrixComponentID(itemName);
         
         String itemLabel = curItem.getLabel();
         if(itemLabel == null)
             itemLabel = "";
        

         Object[] submittedValues = getSubmittedSelectedValues(context, component);
         String[] currentValue = getCurrentSelectedValues(context, component);
         String valueString = getFormattedValue(context, component, curItem.getValue());
         
         Class type = String.class;
         Object valuesArray = null;
         Object itemValue=null;
         // Once values have been submitted, they are compared with the formatted option string.
         // Otherwise the raw option value is compared with the current values, or with the
         // comma-split default value on a first render.
         if (submittedValues != null){
        	 valuesArray = submittedValues;
        	 itemValue=valueString;
         } else{ 
        	 String defaultValue =(String) component.getAttributes().get("defaultValue");
             if (currentValue == null && defaultValue != null) {
             	if (!FacesUtils.isPostBack(context)) {
                      valuesArray=defaultValue.split(",");
                 }
             } else {
            	 valuesArray = currentValue;
             }
        	
        	 itemValue=curItem.getValue();
         }
         
         if (valuesArray != null) {
             // The option value is coerced to the element type of the compared array. For example,
             // with Integer[] current values, option "3" becomes 3 and can equal an element.
             type = valuesArray.getClass().getComponentType();
         }
         
         Map<String,Object> requestMap=context.getExternalContext().getRequestMap();
         requestMap.put("com.gallarel.form.faces.ComponentForValue", component);
         Object newValue = context.getApplication().getExpressionFactory().coerceToType(itemValue, type);
         boolean isSelected=isSelected(newValue, valuesArray);
         
         int columns=getColumnCount(component);
         int width=getWidth(component, columns);
         String widthStr="width:"+width+"px;";
         // A computed width of 0 leaves out the width style, so the item div keeps its natural
         // width.
         if(width==0)
         	widthStr="";
        
         String	componentDiv=RenderKitUtils.renderDisplayDivForGroupItem(context, component,itemNumber+"",widthStr);
         writer.write(componentDiv);
         
         
         StringBuffer componentJS=new StringBuffer();
         componentJS.append("<script>");
         componentJS.append(" var ");
         componentJS.append(itemName);
         componentJS.append("=");
         componentJS.append("isc.CheckboxItem.create({");
         componentJS.append("ID:\""+itemID+"\"");
         componentJS.append(",name:\""+itemName+"\"");
         componentJS.append(",editorType:\"CheckboxItem\"");
         componentJS.append(",displayId:\""+RenderKitUtils.getComponentDisplayId(itemName)+"\"");
         
         // The checked value carries the "_m_" marker that decode strips. The valueMap maps the
         // empty string to unchecked and the marked value to checked.
         componentJS.append(",value:\""+"_m_"+jsString(itemValue)+"\"");
         
         componentJS.append(",valueMap:{\""+""+"\":false,\""+"_m_"+jsString(itemValue)+"\":true}");
         componentJS.append(",title:\""+jsString(itemLabel)+"\"");
         
         componentJS.append(",position:\"relative\"");
         componentJS.append(",groupId:\""+groupId+"\"");
         componentJS.append(",autoDraw:false");
         
         if(toText!=null&&toText){
        	 componentJS.append(",canEdit:\"false\"");
         }
         componentJS.append(RenderKitUtils.renderPanelIdForComponent(context, component));
         if(!FacesUtils.isEmpty(labelClass)){
         	componentJS.append(",textBoxStyle:\""+jsString(labelClass)+"\"");
         }
         String passThruAttr=RenderKitUtils.renderISCPassThruGroupAttributes(context,writer,component,RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
 		if(!FacesUtils.isEmpty(passThruAttr)){
 			componentJS.append(","+passThruAttr);
 		}
 		//校验
         if(isLastItem()){//group只要在最后一个加载验证器即可
        	 boolean required=RenderKitUtils.isRequiredCurrentComponent(context, component);
        	 if(required){
        		 String validatorJS=renderRequiredValidationJS(context, component);
        		 if(!FacesUtils.isEmpty(validatorJS)){
        			 componentJS.append(",validators:["+validatorJS+"]");
        		 }
        	 }
         }
         
         String jsEvent=RenderKitUtils.renderISCAttributeForJSEvent(context,component);
           if(!FacesUtils.isEmpty(jsEvent)){
           	componentJS.append(","+jsEvent);
           }
         // A disabled group writes both readonly and canEdit:false into the item definition.
         if(disabled){
        	 componentJS.append(",readonly:"+disabled);
        	 componentJS.append(",canEdit:false");
         }
         String extAttribute=RenderKitUtils.renderComponentExtetionAttribute(component);
         if(!FacesUtils.isEmpty(extAttribute)){
         	componentJS.append(extAttribute);
         }
         componentJS.append("});");
         
         // The field must be added to the form proxy before setValue, which selects it by name. An
         // unselected box gets an empty value.
         componentJS.append(formProxyId+".addField("+itemName+");");
         if(isSelected){
        	 componentJS.append(formProxyId+".setValue(\""+itemName+"\",\""+"_m_"+jsString(itemValue)+"\");");
         }else{
        	 componentJS.append(formProxyId+".setValue(\""+itemName+"\",\""+""+"\");");
         }
 		// An editable group can still be locked by canEditableCurrentComponent. Text mode locks
 		// the item in any case.
 		if(!disabled){
 			boolean canEdit=RenderKitUtils.canEditableCurrentComponent(context, component);
 			if(!canEdit){
 				componentJS.append(itemID+".setCanEdit(false);");
 			}
 		}
        if(toText!=null&&toText){
    		componentJS.append(itemID+".setCanEdit(false);");
    	}
         
         
         //写出onChange\onBlur\onFocus事件方法
         String functionJS=renderOverrideFunction(context,component,itemID);
         if(!FacesUtils.isEmpty(functionJS)){
         	componentJS.append(functionJS);
         }
         componentJS.append("</script>");

         MResponseWriter jsWriter=context.getJsWriter();
         jsWriter.write(componentJS.toString());
    }

    /**
     * Updates items that renderItems has already created on the client, addressing each by the ID
     * built from the composed group id and its position i, counted from 0. Unlike renderItems,
     * this method has no default-value fallback.
     */
    protected void renderItemsForAjax(MFacesContext context, MUIComponent component, MResponseWriter writer,
            List<MSelectItem> kids) throws IOException {
    	MResponseWriter jsWriter=context.getJsWriter();
    	String clientId = component.getClientId(context);
    	   String groupId=((CheckBoxGroup)component).getGroupId();
           if(!FacesUtils.isEmpty(groupId)){
           	groupId=groupId+"_"+clientId;
           }else{
           	groupId=clientId;
           }
        
         Object[] submittedValues = getSubmittedSelectedValues(context, component);
         String[] currentValue = getCurrentSelectedValues(context, component);
         int i=0;
         for (MSelectItem curItem : kids) {
             String itemName=RenderKitUtils.getGroupItemId(groupId, i+"");
             
             String itemID=RenderKitUtils.getMatrixComponentID(itemName);
             
             String labelClass = null;
             // The group's editability is checked again for every item, so the result does not
             // vary between items; only the label class also depends on the option itself.
             boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,component);
             if(!disabled&&!curItem.isDisabled()){
            	  labelClass = (String)component.getAttributes().get("enabledClass");
             }else{
            	 labelClass = (String)component.getAttributes().get("disabledClass");
             }
             if(!FacesUtils.isEmpty(labelClass)){
            	 jsWriter.write(itemID+".setProperty('textBoxStyle','"+jsString(labelClass)+"');");
             }
             
             String valueString = getFormattedValue(context, component, curItem.getValue());
             Class type = String.class;
             Object valuesArray = null;
             Object itemValue=null;
             if (submittedValues != null){
            	 valuesArray = submittedValues;
            	 itemValue=valueString;
             } else{ 
            	 valuesArray = currentValue;
            	 itemValue=curItem.getValue();
             }
             
             if (valuesArray != null) {
                 type = valuesArray.getClass().getComponentType();
             }
             
             Object newValue = context.getApplication().getExpressionFactory().coerceToType(itemValue, type);

             // The value is replaced after coercion, so a null option value is written as an empty
             // string rather than the text "null".
             if(itemValue==null)
            	  itemValue="";
             
             boolean isSelected=isSelected(newValue, valuesArray);
             if(isSelected){
                 jsWriter.write(itemID+".setValue(\""+"_m_"+jsString(itemValue)+"\");");
             }else{
            	 jsWriter.write(itemID+".setValue(\""+""+"\");");
             }
             
             // Every item is explicitly enabled or disabled, so an earlier disabled state on the
             // client is overwritten either way.
             if(!disabled){
            	 jsWriter.write(itemID+".setDisabled(false);");
            	 boolean canEdit=RenderKitUtils.canEditableCurrentComponent(context, component);
     			if(!canEdit){
     				jsWriter.write(itemID+".setCanEdit(false);");
     			}
             }else{
            	 jsWriter.write(itemID+".setDisabled(true);");
             }
             
             i++;
         }
    }

	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '&': sb.append("\\u0026"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins the values with commas and then removes the trailing comma, so {"a","b"} gives "a,b".
	 * Null or an empty array gives "".
	 */
	private String getValue(String[] currentValue) {
		String value="";
		
		if(currentValue!=null){
			for (String s : currentValue) {
				value+=(s+",");
			}
		
		}
		
		if(!value.equals("")){
			value=value.substring(0, value.length()-(",".length()));
		}
		
		return value;
	}
	
}
