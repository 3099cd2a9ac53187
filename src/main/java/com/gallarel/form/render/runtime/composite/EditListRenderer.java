/*
 * Renders an edit list as a div and, after the base decode, changes the submitted rows in place.
 * Rows are read through EL expressions evaluated by the registered ExpressionConverter and written
 * back with ElExpressionObjectConverterDefaultImpl. A data-list component works on the list behind
 * its own list variable; any other works on the data expressions of a DataGrid found under it.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ElExpressionObjectConverterDefaultImpl;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * 编辑列表的渲染器. 提交时把行序号写入 orderId 属性, 并把 relationValue 表达式的值写入各行的 relationId 属性.
 */
public class EditListRenderer extends  BasicLayoutRenderer{

	
	protected String getLocalName() {
		return "div";
	}
	
	public void encodeBegin(MFacesContext context, MUIComponent component)
				throws IOException {
			Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
					component);
			if (!rendered) {
				return;
			}
			super.encodeBegin(context,component);
		}

		protected String getAddTagName() {
			return "div";
		}
		
		/**
		 * In both branches, order numbers are set before the relation value is stamped.
		 */
		public void decode(MFacesContext context, MUIComponent component) {
			super.decode(context, component);
			ElExpressionObjectConverterDefaultImpl elConverter = new ElExpressionObjectConverterDefaultImpl();

			EditList editList = (EditList) component;
			if(editList.isDataList()){
				String orderId = editList.getOrderId();
				// With no orderId, work continues only when both relationId and relationValue are
				// set; the empty branch just falls through.
				if(CommonUtil.isNullOrEmpty(orderId)){//没有orderId且关联属性不完整时，无需处理
					if(!CommonUtil.isNullOrEmpty(editList.getRelationId()) && !CommonUtil.isNullOrEmpty(editList.getRelationValue())){
						
					}else{
						return;
					}
				}
				
				String relationId;
				String relationValue;
				Object value;
				
				String allEL = editList.getListVariable();
				// The list variable must evaluate to a List of DataObjects; for example, three
				// rows get orderId values 0, 1 and 2.
				Object data = getValueOfEL(allEL, component, context);
				List list = ((List)data);
				if(!CommonUtil.isNullOrEmpty(orderId)){
					for(int i = 0; i < list.size(); i++){
						DataObject dataObject = (DataObject)list.get(i);
						dataObject.set(orderId, i);
					}
				}
				
				//Order is over
				relationId = editList.getRelationId();
				relationValue = editList.getRelationValue();
				value = null;
				// The relation expression is evaluated once, and the same value is set on every
				// row whose type has that property.
				if(!CommonUtil.isNullOrEmpty(editList.getRelationId()) && !CommonUtil.isNullOrEmpty(editList.getRelationValue())){
					value = getValueOfEL(relationValue, component, context);
					for(int i=0; i<list.size();i++){
						DataObject dataObject = (DataObject)list.get(i);
						updateObjectValue(dataObject, relationId, value);
					}
				}
				
				// The list is written back even when only the order changed.
				elConverter.setValue(data, allEL);
				
			}else{
				// findComponentByType looks up the grid by the type name DataGrid; its expressions
				// supply the row lists below.
				DataGrid dataGrid = (DataGrid)editList.findComponentByType(editList, "DataGrid");
				String newEL;
				Object newData;
				String updateEL;
				Object updateData;
				String delEL;
				Object delData;
				String allEL;
				Object allData;
				
				/******** order id **********/
				if(!CommonUtil.isNullOrEmpty(editList.getOrderId())){
					String orderId = editList.getOrderId();
					allEL = dataGrid.getAllDataEL();
					Object data = getValueOfEL(allEL, component, context);
					
					List list = (List)data;
					for(int i=0; i<list.size(); i++){
						DataObject dataObject = (DataObject)list.get(i);
						dataObject.set(orderId, i);
					}
				}
				/**** order id end ********/
				
				/**********relation id************/
				if(CommonUtil.isNullOrEmpty(editList.getRelationId()) || CommonUtil.isNullOrEmpty(editList.getRelationValue())){
					// Without both relation settings, decoding ends after the ordering step.
					return;
				}else{
					String relationId;
					String relationValue;
					Object value;
					
					relationId = editList.getRelationId();
					relationValue = editList.getRelationValue();
					value = getValueOfEL(relationValue, component, context);
					
					// Each of the new, updated, deleted and all-data lists is handled only when
					// its expression is set: it is stamped with the same value and written back.
					newEL = dataGrid.getNewDataEL();
					if(!CommonUtil.isNullOrEmpty(newEL)){
						newData = getValueOfEL(newEL, component, context);
						updateObjectValue(newData, relationId, value);
						elConverter.setValue(newData, newEL);
					}
					
					updateEL = dataGrid.getUpdateDataEL();
					if(!CommonUtil.isNullOrEmpty(updateEL)){
						updateData = getValueOfEL(updateEL, component, context);
						updateObjectValue(updateData, relationId, value);
						elConverter.setValue(updateData, updateEL);
					}
					
					delEL = dataGrid.getDeleteDataEL();
					if(!CommonUtil.isNullOrEmpty(delEL)){
						delData = getValueOfEL(delEL, component, context);
						updateObjectValue(delData, relationId, value);
						elConverter.setValue(delData, delEL);
					}
					
					allEL = dataGrid.getAllDataEL();
					if(!CommonUtil.isNullOrEmpty(allEL)){
						allData = getValueOfEL(allEL, component, context);
						updateObjectValue(allData, relationId, value);
						elConverter.setValue(allData, allEL);
					}
				}
				/**** relation id end ***********/
			}
		}
		
		
		/**
		 * Sets the property on one DataObject, or on every element of a List, but only when the
		 * type has that property. For a List, the first element's type decides for all, and an
		 * empty list is left unchanged. Any other value is ignored.
		 */
		private void updateObjectValue(Object data, String property, Object value){
			if(data instanceof DataObject){
				Type type = ((DataObject)data).getType();
				if(type.getProperty(property) == null){
					return;
				}
				((DataObject)data).set(property, value);
			}else if(data instanceof List){
				if(((List)data).size() == 0){
					return;
				}
				Type type = ((DataObject)((List)data).get(0)).getType();
				if(type.getProperty(property) == null){
					return;
				}
				Iterator iter = ((List)data).iterator();
				while(iter.hasNext()){
					DataObject dataObject = (DataObject)iter.next();
					dataObject.set(property, value);
				}
			}
		}
		
		/**
		 * Evaluates the expression through the converter from HelperBeansRegistry.
		 */
		private Object getValueOfEL(String el, MUIComponent component, MFacesContext context){
			Object value = null;
			ExpressionConverter converter = HelperBeansRegistry
			.getExpressionConverter();
			value = converter.getValue(el);
			return value;
		}
}
