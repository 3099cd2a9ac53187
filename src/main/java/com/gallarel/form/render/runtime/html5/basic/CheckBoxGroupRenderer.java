/*
 * Decodes and renders a group of HTML5 checkboxes, either as editable inputs or as read-only text.
 * On postback, decode gathers the values of every request parameter whose name starts with the
 * group prefix, or in text mode one comma-separated parameter, and stores them as the submitted
 * value. getConvertedValue then turns that String array into a comma-joined string, a DataObject
 * holding a list, or a List of entity DataObjects, chosen by the value expression's type and the
 * first child's data type. encodeBegin writes full markup plus a script block, or a script of DOM
 * updates for an Ajax refresh. The item names and the groupId attribute all come from the same
 * prefix, groupId + "_" + clientId or clientId alone.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.dasservice.DASHelper;
import com.gallarel.form.core.el.ElHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.render.abstracts.AbstractGroupRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * decode, renderItems, renderItemsForAjax and the event script all build the group prefix the same
 * way, so a change to that rule must be made everywhere or posted boxes and event bindings stop
 * matching.
 */
public class CheckBoxGroupRenderer extends AbstractGroupRenderer {



	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		// Both arguments are checked first and a NullPointerException with a localized message
		// names whichever one is missing.
		if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", 
                        new Object[] { "context" } ));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString(
                        "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", 
                        new Object[] { "component" } ));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER,
                    "Begin decoding component " + component.getId());
        }

        // a first opening (no postback) posts no box: the group shows its value
        if (!FacesUtils.isPostBack(context)) {
            return;
        }
        String clientId = component.getClientId(context);
        assert(clientId != null);
        // groupId falls back to clientId here; in text mode this raw value, not the combined
        // prefix, is the request parameter read.
        String groupId = ((CheckBoxGroup)component).getGroupId();
        if (FacesUtils.isEmpty(groupId)) {
        	groupId = clientId;
        }
    	// A null toText result is treated like false, so the component decodes as editable
    	// checkboxes.
    	Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
    	if(toText == null || !toText) {

	        Map requestParameterMap = context.getExternalContext().getRequestParameterMap();
	        // Example: groupId "g1" and clientId "f:cb" give the prefix "g1_f:cb_"; with no
	        // groupId the prefix is "f:cb_". Item names from renderItems are built from the same
	        // group id, so the posted boxes fall under this prefix.
	        String groupName = new StringBuilder(FacesUtils.isEmpty(((CheckBoxGroup)component).getGroupId()) ? clientId : groupId + "_" + clientId).append("_").toString();
	        List<String> values = new ArrayList<String>();
	        // Values are collected in the map's key order, not in item order. Browsers post only
	        // checked checkboxes, so every hit here is a checked box.
	        for( Object paramNameObj : requestParameterMap.keySet()) {
	        	if(paramNameObj == null) continue;
	        	String paramName = paramNameObj.toString();
	        	if(paramName.startsWith(groupName)) {
	        		String checkValue = (String) requestParameterMap.get(paramName);
	        		// Empty values are dropped so that a box posting no value adds nothing to the
	        		// selection.
	        		if(checkValue != null && !"".equals(checkValue) && !"".equalsIgnoreCase(checkValue)){
					values.add(checkValue);
	        		}
	        	}
	        }
	       // An array is always set, even an empty one, so a postback with no box checked clears
	       // the selection instead of leaving the submitted value null.
	       setSubmittedValue(component, values.toArray(new String[values.size()]));
	        if (logger.isLoggable(Level.FINE)) {
	            logger.fine("submitted values for UISelectMany component " + component.getId()
	                        + " after decoding " + values);
	        }
	   } else {
		// Text mode posts one parameter: "a,b" becomes ["a","b"]; a missing or empty parameter
		// becomes an empty array.
		String params = context.getExternalContext().getRequestParameterMap().get(groupId);
            if (!FacesUtils.isEmpty(params)) {
            	String[] values = params.split(",");
            	setSubmittedValue(component, values);
            } else {
            	setSubmittedValue(component, new String[0]);
            }	
		
	   }

	}

	

	/**
	 * Only MUISelectMany components get the multi-value handling below; any other component is
	 * cast to MUISelectOne and its request value treated as a single String.
	 */
	public Object getConvertedValue(MFacesContext context, MUIComponent component, Object reqValue) throws MConverterException {
		if(component instanceof MUISelectMany) {

		Map<String,Object> requestMap = context.getExternalContext().getRequestMap();
		// The component is put into the request map under this key before conversion so that it
		// can be looked up there while values are coerced.
		requestMap.put("com.gallarel.form.faces.ComponentForValue", component);

		MUISelectMany select = (MUISelectMany) component;
		String[] values = (String[]) reqValue;

		// A single element holding commas is split so that text-mode input matches per-box input:
		// ["a,b"] becomes ["a","b"].
		if(values !=null && values.length==1 && values[0].indexOf(",")!=-1){
			values = values[0].split(",");
		}
		// With no children the code falls to the final branch, which joins values and skips
		// literal "null" strings.
		List<MUIComponent> childrens = select.getChildren();
		if(childrens!=null && childrens.size()>0){
			MUIComponent firstChild = childrens.get(0);
            //如果 MCheckBoxGroup 是通过值、请求对象绑定的。
			Class c = ElHelper.getElExpressionObjectType(component.getValueExpression("value"));  //首先获取  校验getValue表达式是否不为空 且 不为 #{}时的 表达式
			// Without a SelectItems child the values are joined with commas. An empty leading
			// value is replaced by the next one: ["","x"] gives "x", while ["x",""] gives "x,".
			if(!(firstChild instanceof SelectItems)){
				String testStr ="";
				if(values != null){
					for (String s : values) {
						if(("").equals(testStr)){
							testStr = s ;
						}else{
							testStr =  testStr+","+s ;
						}
					}
				}
				return testStr;
			}

			SelectItems matrixSelectItem = (SelectItems) firstChild;
			String dataType =  matrixSelectItem.getDataType();
			matrixSelectItem.getCatalogId();
			String entity = matrixSelectItem.getEntity();
			String itemValue = "";
			 // itemValue ends up as the property name to set on each entity object. For pageVar
			 // the text after the first dot is kept, so "row.deptId" gives "deptId"; with no dot,
			 // indexOf returns -1 and the whole string is kept.
			 if(("code").equals(dataType)){
				 itemValue  = "";
			 } else if(("pageVar").equals(dataType)){
				 itemValue = matrixSelectItem.getItemValue();
				 itemValue = itemValue.substring(itemValue.indexOf(".")+1, itemValue.length());
			 }else {
				return null; // 这里是接口实体
			}
            // No binding type is available, so the joined string is returned as in the plain case.
            if(c == null){  
                String testStr = "";
                if(values != null){
                    for (String s : values) {
                        if(("").equals(testStr)){
                            testStr = s ;
                        }else{
                            testStr =  testStr+","+s ;
                        }
                    }
                }
                return testStr;
            }
            
            // Each non-empty value becomes a new entity DataObject with the itemValue property set
            // to it, appended to the "list" of the object from DASHelper.getList(), which is
            // returned whole.
            if ( c.equals(DataObject.class)){
                DataObject checksObject = DASHelper.getList();
                EDataTypeEList checksList = (EDataTypeEList) checksObject.getList("list");
                if(values != null){
                    for(String s : values){
                        if(!"".equals(s)){
                        	//将选中的值存放到 checksList 中
                    		DataObject dto=DataObjectHelper.getDataObjectOfEntity(entity);
                    		dto.set(itemValue,s);
                    		checksList.add(dto);
                        }
                    }
                }
                return checksObject;
           }else if(c.equals(String.class)){
				String testStr = "";
				if(values != null){
					for (String s : values) {
						if(("").equals(testStr)){
							testStr = s ;
						}else{
							testStr =  testStr+","+s ;
						}
					}
				}
			return testStr;
			} else if (c.equals(List.class)|| Arrays.asList(c.getInterfaces()).contains(List.class) ) {
				List reList = new ArrayList();
				if(values != null){
					for (String s : values) {
						if(!"".equals(s)){
							DataObject dto=DataObjectHelper.getDataObjectOfEntity(entity);
							dto.set(itemValue,s);
							reList.add(dto);
						}
					}
				}
				return reList;
			}
			// Any other bound type yields null.
			return null;
		}else {
			String testStr = "";
			if(values != null){
				for(String s : values){
					// Literal "null" strings are skipped here: ["a","null","b"] gives "a,b".
					if(!"null".equals(s)){
					if(("").equals(testStr)){
						testStr = s;
					}else{
						testStr =testStr+","+s;
					}
				 }
				}
			}
			return testStr;
		}
		}
		return convertSelectOneValue(context, (MUISelectOne)component, (String)reqValue);

	}

	@Override
    protected String[] getCurrentSelectedValues (MFacesContext context,
            MUIComponent component) {
	    // encodeBegin, renderItems and renderItemsForAjax all read the current selection through
	    // this method.
	    return RenderKitUtils.getComponentSelectedValues(context, component);
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", 
                        new Object[] { "context" } ));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString(
                        "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", 
                        new Object[] { "component" } ));
        }

		//if component is not rendered, return
        if (!component.isRendered()) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("End encoding component " + component.getId()
                            + " since " + "rendered attribute is set to false ");
            return;
        }

        // During Ajax requests only components flagged for refresh are re-encoded; the others are
        // left as they are on the page.
        if(AjaxUtils.isAjaxRequest(context)){
        	if(!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
        		return;
        	}
        }

        MResponseWriter writer = context.getResponseWriter();
        assert(writer != null);
        // jsWriter collects script output separately from the markup written through writer.
        MResponseWriter jsWriter = context.getJsWriter();    
        
        CheckBoxGroup checkBoxGroup = (CheckBoxGroup)component;
        String clientId =checkBoxGroup.getClientId(context);
        
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
        
        if (AjaxUtils.isAjaxRequest(context)) {
        	if(!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
       	  		return;
       	  	}
        	// The Ajax output is bracketed by writeAjaxStart and writeAjaxEnd, so every Ajax
        	// branch below must write between them.
        	RenderKitUtils.writeAjaxStart(jsWriter);
        	// Text mode is honoured in Ajax only when CommonUtil.isZR() is true; otherwise the
        	// group is refreshed as editable checkboxes.
        	if(!CommonUtil.isZR()){
        		toText = false;
        	}
            if(toText != null && toText) {
            	String groupDivId = RenderKitUtils.getComponentDisplayId(clientId);
                List<MSelectItem> selects = RenderKitUtils.getSelectItems(context, component,CommonDBServiceProxy.getInstance());
                String groupId = checkBoxGroup.getGroupId();
                if(!FacesUtils.isEmpty(groupId)) {
                	groupId = new StringBuilder(groupId).append("_").append(clientId).toString();
                } else {
                	groupId = clientId;
                }
                String style = (String)component.getAttributes().get("style");
                String styleClass = (String)component.getAttributes().get("styleClass");
                String[] currentValues = getCurrentSelectedValues(context, component);
                // Display text is built from the labels of the selected items joined with the
                // display separator, while getValue supplies the raw comma-joined values.
                String displayValue = RenderKitUtils.convertToTextString(currentValues,selects,checkBoxGroup.getDisplaySeparator());
                jsWriter.write(RenderKitUtils.writeISCToTextContentForGroupAjax(getValue(currentValues),displayValue,groupDivId,groupId,style,styleClass));
            } else {
            	String styleClass = (String)component.getAttributes().get("styleClass");
            	List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, component,CommonDBServiceProxy.getInstance());
            	String groupDivId = RenderKitUtils.getComponentDisplayId(clientId);
            	RenderKitUtils.writeStyleForAjax(jsWriter,checkBoxGroup.getStyle(),groupDivId);
				RenderKitUtils.writeStyleClassForAjax(jsWriter,styleClass,groupDivId);
                // The editable Ajax refresh updates the existing inputs in place rather than
                // writing new markup.
                renderItemsForAjax(context, component, jsWriter, kids);
            }
            RenderKitUtils.writeAjaxEnd(jsWriter);
        } else {
            String[] currentValue = getCurrentSelectedValues(context, component);
            String defaultValue = RenderKitUtils.getDefaultValue(context, component);
            // The default value is used only on a first request with no current value: default
            // "a,b" preselects ["a","b"].
            if(currentValue == null && defaultValue != null && !FacesUtils.isPostBack(context)) {
            	currentValue = defaultValue.split(",");
            }
            if(toText != null && toText){
                List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, component,CommonDBServiceProxy.getInstance());
                String displayValue = RenderKitUtils.convertToTextString(currentValue,kids,checkBoxGroup.getDisplaySeparator());
               	RenderKitUtils.writeISCToTextContent(context,displayValue,getValue(currentValue),component, clientId);
            } else {
		// renderBody from the base class writes the items between the begin and end text.
		renderBeginText(context, component, writer);
		renderBody(context, component, writer);
                StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");
		/** just for htmlEvent */
			String jsEvent = RenderKitUtils.renderISCAttributeForJSEventHtml5(context,component);
				if (!FacesUtils.isEmpty(jsEvent)) {
					componentJS.append("$(document).ready(function(){");
					// The event string is split on spaces and each part on "=": onchange="save()"
					// gives trigger "change" and handler save(), bound as
					// .on('change',function(){save()}).
					String[] methodArr = jsEvent.split(" ");
					if (methodArr != null && methodArr.length > 0) {
						for (String method : methodArr) {
							String ontriggerEvent = method.split("=")[0];
							String triggerEvent = ontriggerEvent.substring(2);
							String event = method.split("=")[1].replace("\"", "");
							if (triggerEvent != null && !"".equals(triggerEvent)
									&& event != null && !"".equals(event)) {
								// The selector matches the groupId attribute that renderItems
								// writes on every input, so one binding covers all boxes of the
								// group.
								String itemGroupId = FacesUtils.isEmpty(checkBoxGroup.getGroupId()) ? clientId : new StringBuilder(checkBoxGroup.getGroupId()).append("_").append(clientId).toString();
								componentJS.append("$(").append("'input[groupId=\"").append(itemGroupId).append("\"]').on('").append(triggerEvent).append("',").append("function(){");
								componentJS.append(event);
								componentJS.append("});");
							}
						}
					}
					componentJS.append("});");
				}
		/** end for htmlEvent */

				String newRepeatSection = context.getExternalContext().getRequestParameterMap().get("getNewRepeatSection");
				// When getNewRepeatSection is true, an extra script applies the iCheck jQuery
				// plugin to the element with this clientId; it is written before the event script.
				if("true".equalsIgnoreCase(newRepeatSection)){
					jsWriter.write("<script>$('#"+clientId+"').iCheck({ checkboxClass: 'icheckbox_square-blue', increaseArea: '20%'  });</script>");
				}
			// The script element is closed and written even when no event was bound, which leaves
			// an empty script block.
			componentJS.append("</script>");
			// support MUIComponent javascript event
			jsWriter.write(componentJS.toString());
		    renderEndText(component, writer);
           }  
        }
		
    }
	

    @Override
	protected void renderItems(MFacesContext context, MUIComponent component,
			MResponseWriter writer, MSelectItem curItem, int itemNumber) throws IOException {
    	  String labelClass = null;
          boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
          Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		  String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
  		if("true".equalsIgnoreCase(viewFlag)){
			  disabled = false;
			  toText = true;
		}
          
          if (disabled
                  || curItem.isDisabled()) {
              labelClass = (String) component.getAttributes().get("disabledClass");
          } else {
              labelClass = (String) component.getAttributes().get("enabledClass");
          }
		
         CheckBoxGroup checkBoxGroup = (CheckBoxGroup)component;
		 String clientId =checkBoxGroup.getClientId(context);
		RenderKitUtils.getFormProxyId(checkBoxGroup, context);
      
       // Same prefix rule as decode; itemName below is used as both id and name so that decode can
       // match posted names by prefix.
       String groupId =  checkBoxGroup.getGroupId();
		if(!FacesUtils.isEmpty(groupId)) {
			groupId = new StringBuilder(groupId).append("_").append(clientId).toString();
		} else {
			groupId = clientId;
		}
       String itemName = RenderKitUtils.getGroupItemId(groupId, String.valueOf(itemNumber));
		
       RenderKitUtils.getMatrixComponentID(itemName);
      
       String itemLabel = curItem.getLabel();
        // A null label renders as an empty label; others are resolved as resource keys.
        if (itemLabel == null) {                
            itemLabel = "";
        } else {
			itemLabel = Messages.getResourceString(itemLabel);
        }
              
        String[] currentValue = getCurrentSelectedValues(context, component);
         getFormattedValue(context, component, curItem.getValue());
        
            Boolean isDefault = RenderKitUtils.isDefaultValue(context, component);
            Class type = String.class;
            Object valuesArray = null;
            Object itemValue = null;
            String defaultValue = (String)component.getAttributes().get("defaultValue");
            // && binds tighter than ||, so the current value is used unless the component is in
            // its default state, has a default value and has no current value. In that case the
            // default applies on a first request; on a postback valuesArray stays null and no box
            // is checked.
            if (currentValue != null && currentValue.toString().trim().length() !=0  || !isDefault || defaultValue ==null) {
                valuesArray = currentValue;
            } else  if(!FacesUtils.isPostBack(context)) {
				valuesArray = defaultValue.split(",");
            }
           itemValue = curItem.getValue();
            if (valuesArray != null) {
                // The element type of the selection array becomes the target type, so a String[]
                // selection makes an item value of 3 compare as "3".
                type = valuesArray.getClass().getComponentType();
            }

			Map<String,Object> requestMap = context.getExternalContext().getRequestMap();
			requestMap.put("com.gallarel.form.faces.ComponentForValue", component);

        // The item value is coerced with the application's expression factory so that it compares
        // with the selection in the same type.
        Object newValue = context.getApplication().getExpressionFactory().coerceToType(itemValue,
                    type);
		boolean isSelected = isSelected(newValue, valuesArray);


		StringBuffer html5Str = new StringBuffer();
		html5Str.append("<input type=\"checkbox\" class=\"box\""
				+ " id=\"" + itemName + "\"" + " name=\"" + itemName + "\" ");
		// The value is escaped so that quotes or angle brackets cannot end the attribute early.
		html5Str.append("value=\"" + escapeHtml(String.valueOf(itemValue)) + "\" ");
		if(isSelected) html5Str.append("checked ");
		
		//write group id
		html5Str.append(" groupId=\"" + groupId + "\"  ");

		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		// Items the user cannot edit get a readOnly attribute.
		if(!canEdit){      
			html5Str.append(" readOnly=\"true");
			html5Str.append("\" ");
		}	
              
		// Only the first item, number 0, carries the required attribute, so the group is marked
		// required once.
		if(itemNumber == 0){
			boolean required = RenderKitUtils.isRequiredCurrentComponent(context, component);
			if(required){
				html5Str.append("required ");
			}
		}   
		
		
		// Validator attributes from the group are appended to every input before the tag is
		// closed.
		html5Str.append(ComponentValidatorHelper.getComponentValidatorsHtml(checkBoxGroup));

		html5Str.append("/>");
		html5Str.append("&nbsp<label style=\"color:black;font-weight:normal\">" + escapeHtml(itemLabel) + "</label>");
        writer.write(html5Str.toString());
	}

	protected void renderItemsForAjax(MFacesContext context, MUIComponent component,
			MResponseWriter writer, List<MSelectItem> kids) throws IOException {
		 // Output goes to the context's jsWriter; the writer argument is not written to.
		 MResponseWriter jsWriter = context.getJsWriter();
		 
       String clientId = component.getClientId(context);
       String groupId = ((CheckBoxGroup)component).getGroupId();
       if(!FacesUtils.isEmpty(groupId)) {
		   groupId = new StringBuilder(groupId).append("_").append(clientId).toString();
       } else {
    	   groupId = clientId;
       }
       
       // Submitted values, when present, are compared against the formatted item string; otherwise
       // the current values are compared against the raw item value.
       Object[] submittedValues = getSubmittedSelectedValues(context, component);
       String[] currentValue = getCurrentSelectedValues(context, component);
       // The counter assumes items are numbered from 0 in list order, so item ids line up with the
       // itemNumber used when the inputs were first rendered.
       int i=0;

        for (MSelectItem item:kids) {

            String itemName = RenderKitUtils.getGroupItemId(groupId, String.valueOf(i)); 
		    String itemID =RenderKitUtils.getMatrixComponentID(itemName);
	
			itemID = itemName;
			

            String labelClass = null;
            boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
            String valueString = getFormattedValue(context, component, item.getValue());
            
            Class type = String.class;
            Object valuesArray = null;
            Object itemValue = null;
            if (submittedValues != null) {
                valuesArray = submittedValues;
                itemValue = valueString;
            } else {
                valuesArray = currentValue;
                itemValue = item.getValue();
            }
            if (valuesArray != null) {
                type = valuesArray.getClass().getComponentType();
            }

           Object newValue = context.getApplication().getExpressionFactory().coerceToType(itemValue,
                    type);
			// A null item value is written as an empty string rather than "null".
			if(itemValue == null){
				itemValue = "";
			}
            
			boolean isSelected = isSelected(newValue, valuesArray);

			// The selection is signalled through the input's checked state; the input always keeps
			// its item value. escapeJs keeps the value inside the double-quoted literal and out
			// of any enclosing script tag.
			if(isSelected) {
				jsWriter.write("document.getElementById(\"" + itemID + "\").value=\"" + escapeJs(String.valueOf(itemValue)) + "\";");
				jsWriter.write("document.getElementById(\"" + itemID + "\").checked=true;");
			} else {
				jsWriter.write("document.getElementById(\"" + itemID + "\").value=\"" + escapeJs(String.valueOf(itemValue)) + "\";");
				jsWriter.write("document.getElementById(\"" + itemID + "\").checked=false;");
			}
            
            // Enabled items are re-enabled and the group element gains or loses its readonly
            // attribute according to canEdit; disabled items are just disabled.
            if (!disabled) {
				jsWriter.write("document.getElementById(\"" + itemID + "\").disabled=false;");

				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
				String groupDivId = RenderKitUtils.getComponentDisplayId(clientId);
				if(!canEdit){
					jsWriter.write("document.getElementById(\"" + groupDivId + "\").setAttribute('readonly', 'true');");
				} else {
					jsWriter.write("document.getElementById(\"" + groupDivId + "\").removeAttribute(\"readonly\");");
					jsWriter.write("document.getElementById(\"" + itemID + "\").disabled=false;");
				}
            } else {
				jsWriter.write("document.getElementById(\"" + itemID + "\").disabled=true;");
            }
            i++;
        }
	}

	/**
	 * Replaces the five HTML-special characters with entities: a"<b becomes a&quot;&lt;b. Every
	 * call passes a non-null string.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins the values with commas and strips the final one: ["a","b"] gives "a,b"; null or an
	 * empty array gives "".
	 */
	private String getValue(String[] currentValue) {
		String value = "";
		if(currentValue != null) {
			for (String s : currentValue) {
				value = new StringBuilder(value).append(s).append(",").toString();
			}
		}
		if (!value.equals(""))
			value = value.substring(0, value.length() - ",".length());
		return value;
	}


}
