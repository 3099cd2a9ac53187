/*
 * Converts the values submitted to a multi-select filtering menu into the type of its "value"
 * expression; single-select components go to convertSelectOneValue. It follows the listbox
 * conversion with three differences. A component with no children returns null. Custom items are
 * not looked up, so every non-code item takes the entity from its select item. The current
 * selection comes from RenderKitUtils instead of a comma split.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.dasservice.DASHelper;
import com.gallarel.form.core.el.ElHelper;
import com.gallarel.form.faces.renderkit.html_basic.MenuRenderer2;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUISelectMany;
import javax.matrix.faces.component.MUISelectOne;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverterException;

import org.eclipse.emf.ecore.util.EDataTypeEList;

public class AbstractMultiFilteringSelectRenderer extends MenuRenderer2 {
	
   public Object getConvertedValue(MFacesContext context, 
                                   MUIComponent component,
                                   Object submittedValue)
        throws MConverterException {
		// signalize that component can be used for Get Value function. 
        if (component instanceof MUISelectMany) {
        	Map<String,Object> requestMap = context.getExternalContext().getRequestMap();
        	requestMap.put("com.gallarel.form.faces.ComponentForValue",component);	      		
            MUISelectMany select = (MUISelectMany) component;            
            String[] values = (String[]) submittedValue;
            // Only a single comma-joined entry is split, so {"x,y"} becomes {"x","y"} but
            // {"x","y,z"} stays as it is.
            if (values!=null&&values.length==1&&values[0].indexOf(",")!=-1){
            	values=values[0].split(",");
            }            
    		List<MUIComponent> childrens = select.getChildren();
    		// With no select items there is nothing to decide the conversion, so null is returned
    		// before the target type is checked.
    		if (childrens.size() == 0) {
    			return null;
    		}
    		MUIComponent firstChild = childrens.get(0);
    		Class<?> c = ElHelper.getElExpressionObjectType(component.getValueExpression("value"));
    		// With an unknown target type the values are joined by commas, with an empty first
    		// entry absorbed: {"","b"} gives "b".
    		if(c==null){
    			String testStr="";
    			if(values!=null){
    				for(String s:values){
    					if("".equals(testStr)){
    						testStr=s;
    					}else{
    						testStr+=","+s;
    					}
    				}
    				return testStr;
    			}
    			return testStr;
    		}
    		if(firstChild instanceof com.gallarel.form.model.component.basic.SelectItems){
    			com.gallarel.form.model.component.basic.SelectItems  matrixSelectItem = (com.gallarel.form.model.component.basic.SelectItems)firstChild;
    			String dataType = matrixSelectItem.getDataType();
    			String itemValue="";
    			// Code items build code entries keyed by their id; the other types take the select item's entity.
    			String entity = matrixSelectItem.getEntity();
    			// Only code and pageVar items set a property name; for every other type itemValue stays "".
    			if("code".equals(dataType)){
    				entity="com.gallarel.form.model.MCode";
    				itemValue=CommonDBServiceProxy.PARAMETER_ENTIRY_VALUE;
    			}else if("pageVar".equals(dataType)){
    				itemValue = matrixSelectItem.getItemValue();
    				// Strips everything up to the first dot, so "row.code" gives "code"; with no
    				// dot the whole string is kept.
    				itemValue=itemValue.substring(itemValue.indexOf(".")+1,itemValue.length());
    			}
    			// Each non-empty value becomes an entity object added to the list object; for
    			// types other than code and pageVar the property name is "".
    			if(c.equals(DataObject.class)){
    				DataObject checksObject = DASHelper.getList();
    		        EDataTypeEList checksList = (EDataTypeEList)checksObject.getList("list");
    		        if(values!=null){
    		        	for(String s:values){
    						if(!"".equals(s)){
    			        		DataObject dto = DataObjectHelper.getDataObjectOfEntity(entity);
    			        		dto.set(itemValue, s);
    			        		checksList.add(dto);
    			        	}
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
    						}else{
    							testStr+=","+s;
    						}
    					}
    					return testStr;
    				}
    				return testStr;
    			}else if(c.equals(List.class)||Arrays.asList(c.getInterfaces()).contains(List.class)){
    				List reList =new ArrayList();
    				if(values!=null){
    					for(String s:values){
    						if(!"".equals(s)){
    			        		DataObject dto = DataObjectHelper.getDataObjectOfEntity(entity);
    			        		dto.set(itemValue, s);
    			        		reList.add(dto);
    			        	}
    					}
    					return reList;
    				}
    				return reList;
    			}		       
    		}else{
    			String testStr="";
    			if(values!=null){
    				for(String s:values){
    					if("".equals(testStr)){
    						testStr=s;
    					}else{
    						testStr+=","+s;
    					}
    				}
    				return testStr;
    			}
    			return testStr;
    		}
    		// Target types that are not DataObject, String or a List type give null.
    		return null;
        } else {
            return convertSelectOneValue(context, (MUISelectOne) component,
                                         (String) submittedValue);
        }
    }
   
	protected String[] getCurrentSelectedValues(MFacesContext context, MUIComponent component) {
		// Selected values come from the shared render-kit helper.
		return RenderKitUtils.getComponentSelectedValues(context, component);
	}
}
