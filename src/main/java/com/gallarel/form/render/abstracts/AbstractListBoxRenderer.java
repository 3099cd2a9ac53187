/*
 * Turns the values submitted to a listbox into the type that the component's "value" expression
 * expects, and reads back its current selection. getConvertedValue handles multi-select
 * components. It records the component in the request map, splits a single comma-joined entry and
 * then picks the result from the expression type and the first child's data type. Single-select
 * components go to convertSelectOneValue. For "custom" items, getEntityOfSelectItems runs a query
 * to find the entity name. getCurrentSelectedValues splits the current value on commas.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASHelper;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.core.el.ElHelper;
import com.gallarel.form.faces.renderkit.html_basic.ListboxRenderer2;
import com.gallarel.form.render.util.CommonDBServiceProxy;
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

public abstract class AbstractListBoxRenderer extends ListboxRenderer2 {
	 public Object getConvertedValue(MFacesContext context, 
             MUIComponent component,
             Object submittedValue)
    throws MConverterException {
		// signalize that component can be used for Get Value function. 
        if (component instanceof MUISelectMany) {
        	Map<String,Object> requestMap = context.getExternalContext().getRequestMap();
        	requestMap.put("com.gallarel.form.faces.ComponentForValue",component);	      		
            MUISelectMany select = (MUISelectMany) component;            
            // A lone entry that contains a comma is split, so {"a,b"} becomes {"a","b"}; with two
            // or more entries, {"a","b,c"} stays as it is.
            String[] values = (String[]) submittedValue;
            if (values!=null&&values.length==1&&values[0].indexOf(",")!=-1){
            	values=values[0].split(",");
            }            
    		List<MUIComponent> childrens = select.getChildren();
    		// Only the first child decides the conversion; with none (no select items yet, as the
    		// designer adds it) the values are joined as for a child that is no select items.
    		MUIComponent firstChild = childrens.isEmpty() ? null : childrens.get(0);
    		// With no known target type the values are joined by commas; an empty first entry is
    		// absorbed, so {"","b"} gives "b", while {"a","","c"} gives "a,,c".
    		Class c = ElHelper.getElExpressionObjectType(component.getValueExpression("value"));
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
    			com.gallarel.form.model.component.basic.SelectItems matrixSelectItem = (com.gallarel.form.model.component.basic.SelectItems)firstChild;
    			String dataType = matrixSelectItem.getDataType();
    			String entity="";
    			String itemValue="";
    			// The data type picks the entity and the property to fill; any type other than
    			// code, custom or pageVar returns null.
    			if("code".equals(dataType)){
    				entity="com.gallarel.form.model.MCode";
    				itemValue=CommonDBServiceProxy.PARAMETER_ENTIRY_VALUE;
    			}else if("custom".equals(dataType)){
    				entity = getEntityOfSelectItems((com.gallarel.form.model.component.basic.SelectItems)firstChild);
    				itemValue=CommonDBServiceProxy.getInstance().getSelectItemsData(matrixSelectItem).getItemValue();
    			}else if("pageVar".equals(dataType)){
    				entity = matrixSelectItem.getEntity();
    				itemValue = matrixSelectItem.getItemValue();
    				// Keeps only the text after the first dot: "row.id" gives "id", and with no
    				// dot indexOf gives -1, so the whole string is kept.
    				itemValue=itemValue.substring(itemValue.indexOf(".")+1,itemValue.length());
    			}else{
    				return null;
    			}
    			// One new entity object is added per non-empty value, with property itemValue set
    			// to that value; with null values the empty list object is still returned.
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
    		// Reached when the target type is neither DataObject, String nor a List type.
    		return null;
        } else {
            return convertSelectOneValue(context,(MUISelectOne) component, (String) submittedValue);
        }
    }
	 
	/**
	 * Asks the DataService bean for the custom-code entity whose code id equals the catalog id,
	 * and returns the first row as a string.
	 */
	private String getEntityOfSelectItems(com.gallarel.form.model.component.basic.SelectItems matrixSelects){
		String entity=null;		
		DataService dbService=(DataService)SpringAdapter.getBean("DataService");
		StringBuffer sql=new StringBuffer(100);
		sql.append("select mcc.entity from com.gallarel.form.model.MCode mc,com.gallarel.form.model.MCustomCode mcc where mc.uuid=mcc.codeUUID and mc.id='");
        // quotes are doubled so the catalog id stays inside the string literal
        sql.append(String.valueOf(matrixSelects.getCatalogId()).replace("'", "''"));
        sql.append("'");
        List entitys = dbService.queryList(sql.toString(),null);
        // No rows, or a null first row, leaves entity null, so the caller builds objects for a
        // null entity name.
        if(entitys != null && entitys.size() > 0 && entitys.get(0) != null) {
        	entity=entitys.get(0).toString();
        }
        return entity;
	}


	/**
	 * Splits the comma-joined current value, so "a,b" gives {"a","b"}; returns null when there is
	 * no current value.
	 */
	protected String[] getCurrentSelectedValues(MFacesContext context, MUIComponent component) {
		if(getCurrentValue(context,component)!=null){
			return getCurrentValue(context,component).split(",");
		}
		return null;
	}
}
