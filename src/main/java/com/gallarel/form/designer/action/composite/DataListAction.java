/*
 * Initialises a new DataList with a full-size style, row variable "rowData" and index variable
 * "rowIndex" in every phase. In phase 4 it also binds the list to the form variable named by the
 * formvar request parameter, setting its id, name, relation fields, entity type and value
 * expression.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

/**
 * 数据表格的编辑ACTION。
 * 
 * 
 */
public class DataListAction extends AbstractComponentAction {

	protected void initComponent(MUIComponent component) {
		component.getAttributes().put("style","width:100%;height:100%;"); 
		DataList dataList = (DataList) component;
		if (MFormContext.getPhaseId() == 4){
			String formvar = super.getRequest().getParameter("formvar");
			String entity = super.getRequest().getParameter("entity");
		
			String varName = formvar;
			
			FormModel formModel = (FormModel) super.getRequest().getSession().getAttribute("matrix_form_model");
			List variables = formModel.getFormVariables();
			Iterator iter = variables.iterator();
			// The name comes from the last FormVariable whose id equals formvar, and stays formvar
			// itself when none matches; for example, formvar "v1" with a variable named "orders"
			// gives name "orders" and value "#{v1}".
			while(iter.hasNext()){
				FormVariable variable = (FormVariable)iter.next();
				if (variable.getId().equals(formvar))
					varName = variable.getName();
			}
			
			dataList.setId(formvar);
			dataList.setName(varName);
			dataList.setRelationId("rBizId");
			dataList.setRelationValue("#{param.mFlowBizId}");
			dataList.setRowIndexVar("rowIndex");
			dataList.setVar("rowData");
			
			if (entity != null)
				dataList.setEntityType(entity);
			
			if (formvar != null)
				dataList.setValue("#{" + formvar + "}");

		}else{
			dataList.setRowIndexVar("rowIndex");
			dataList.setVar("rowData");
		}

	}

}
