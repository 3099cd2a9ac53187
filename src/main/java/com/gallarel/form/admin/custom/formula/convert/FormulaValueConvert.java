/*
 * Finds the formulas that reference a given component and sends their results back as a JSON
 * array. convertTextToValue reads the component id from request parameter comId and the FormModel
 * from the faces request map. It marks each formula whose branches or else result reference that
 * component under any form variable, and drops duplicate ids. For each marked formula it locates
 * the target component, its grid and its property class. For setType other than "0", conditions
 * are resolved by ExpressionHelper and picked by getFlag using the sandboxed JEXL engine.
 */
package com.gallarel.form.admin.custom.formula.convert;

import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.foundation.FormStoreImpl;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;

public class FormulaValueConvert {

	// Field values are put into the conditions as text; the engine, sandboxed with no permitted
	// classes as in DataMappingConvertService, evaluates only operators and literals.
	private static final JexlEngine JEXL = new JexlBuilder().sandbox(new JexlSandbox(false)).create();
	
	/**
	 * Builds the fixed formula that is the only input to convertTextToValue. Its target is
	 * MyAppTestEntityVar.mfield0 with setType "1". It has one branch, comparing mfield0 with
	 * mfield1 and yielding mfield2, and an else result that mixes an entity reference with a sum
	 * over a list field.
	 */
	public FormulaItems getFormular(){
		FormulaItems item = new FormulaItems();
		item.setId("MyAppTestEntityVar.mfield0");
		FormulaModel fmodel = new FormulaModel();
		fmodel.setElseResult("#{MyAppTestEntityVar.mfield1}sum([MyAppTest0AllListVar.field0])");
		fmodel.setSetType("1");
		List ifList = new ArrayList();
		IfModel ifmodel = new IfModel();
		ifmodel.setIfCondition("#{MyAppTestEntityVar.mfield0}==#{MyAppTestEntityVar.mfield1}");
		ifmodel.setIfResult("#{MyAppTestEntityVar.mfield2}");
		ifList.add(ifmodel);
		fmodel.setIfList(ifList);		
		item.setFormulaModel(fmodel);		
		return item;	
	}
	
	
	public void convertTextToValue() throws Exception {
		// comId is matched against the field part of references. For example, comId mfield1 with
		// entity variable MyAppTestEntityVar gives #{MyAppTestEntityVar.mfield1}.
		String comId = MFormContext.getParameter("comId");
		MFacesContext context = MFacesContext.getCurrentInstance();
		// The form model must already be in the request map; its variables decide which reference
		// syntax is searched for.
		FormModel model0 = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
		List<FormulaItems> list = new ArrayList<FormulaItems>();
		list.add(getFormular());
		
		
		
		List<FormVariable> formVars = model0.getFormVariables();
		FormStoreImpl impl = new FormStoreImpl();
		List idList = new ArrayList();
		for(int i=0;i<list.size();i++){
			FormulaItems formula = list.get(i);
			String id = formula.getId();
			FormulaModel fmodel = formula.getFormulaModel();
            String result = fmodel.getElseResult();
            // Starts false for each formula. Once any branch or the else result references the
            // component, it stays true.
            boolean flag = false;
			List ifList = fmodel.getIfList();
			for(int k=0;k<ifList.size();k++){
				IfModel ifmodel = (IfModel) ifList.get(k);
				String ifcondition = ifmodel.getIfCondition();
				String ifresult = ifmodel.getIfResult();
				for (FormVariable formVar : formVars) {
					((FormStore) impl).getEntityPropsByName(formVar.getEntity());
					// DataObject variables are referenced as #{var.field}. Every other type uses
					// ([var.field]), the form found inside calls such as
					// sum([MyAppTest0AllListVar.field0]).
					if (formVar.getType().equals("DataObject")&&formVar!=null) {
						String optValue = formVar.getId() + "." + comId;
						String replaceStr = (new StringBuilder("#{")).append(optValue).append("}").toString();						
						if(ifcondition.contains(replaceStr) || ifresult.contains(replaceStr)){
                           flag = true;
                           // Leaves only the variable loop. The remaining branches are still
                           // scanned, and nothing there can clear the flag.
                           break;
                         }
					} else {
						String optValue = formVar.getId() + "." + comId;
						String replaceStr = (new StringBuilder("([")).append(optValue).append("])").toString();
						if(ifcondition.contains(replaceStr) || ifresult.contains(replaceStr)){
                            flag = true;
                            break;
                         }
					} 
				}
			}
			for (FormVariable formVar : formVars) {
				((FormStore) impl).getEntityPropsByName(formVar.getEntity());
				if (formVar.getType().equals("DataObject")&&formVar!=null) {
					String optValue = formVar.getId() + "." + comId;
					String replaceStr = (new StringBuilder("#{")).append(optValue).append("}").toString();
					if(result.contains(replaceStr)){
                        flag = true;
                        break;
                      }
				} else {
					String optValue = formVar.getId() + "." + comId;
					String replaceStr = (new StringBuilder("([")).append(optValue).append("])").toString();
					if(result.contains(replaceStr)){
                        flag = true;
                        break;
                     }
				} 
		    }
			if(flag)
			{
				idList.add(id);
			}
		}
		List resultList = new ArrayList();
		//去除重复的
		for (int m = 0; m < idList.size() - 1; m++) {  
            for (int j = idList.size() - 1; j > m; j--) {  
                if (idList.get(j).equals(idList.get(m))) {  
                    idList.remove(j);  
                }  
            }  
        }  
		
		for(int k=0;k<idList.size();k++)
		{
			Object idd = idList.get(k);
			// The inner loop does not stop at the first match, so each formula sharing the id adds
			// its own result entry.
			for(int i=0;i<list.size();i++){
				FormulaItems formula = list.get(i);
				String id = formula.getId();
				//获取相应的字段
				if(idd.equals(id))
				{
                 String instanceclass ="";							
				 // The id must have the form variable.field. For example,
				 // MyAppTestEntityVar.mfield0 gives variable0 MyAppTestEntityVar and fromId1
				 // mfield0. An id without a dot throws ArrayIndexOutOfBoundsException, and any
				 // parts after a second dot are ignored.
				 String[] idArr = id.split("\\.");
				 String variable0 = idArr[0];
				 String fromId1=idArr[1];
				 FormulaModel fmodel = formula.getFormulaModel();
				 String elseresult = fmodel.getElseResult();
				 String setType = fmodel.getSetType();
				 // The field part is also used as the component id looked up in the current view
				 // root.
				 MUIComponent component = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), fromId1);
				 int flag = 0;
			     String gridId="";
			     // For a grid cell, the cell's grandparent is taken as its DataGrid and that
			     // grid's id becomes gridId. For any other component, gridId stays empty.
			     if(component instanceof DataCell) {
			         flag = 1;
			         DataCell com1 = (DataCell)component;
			         DataGrid grid = (DataGrid)com1.getParent().getParent();
			         gridId = grid.getId();					       
		         }
			
		         if(flag != 1 && (component instanceof MUIInput)){
			        flag = 2;
		         }
				  //获取字段类型（列表变量取第一行）
				  
				  for (FormVariable formVar : formVars) {
					  if (formVar.getType().equals("DataObject") && variable0.equals(formVar.getId())) {
						   DataObject formObj = (DataObject) context.getExternalContext().getRequestMap().get(variable0);
                           instanceclass = formObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();							  
						   break;
					  }else if (formVar.getType().equals("List")&& variable0.equals(formVar.getId())) {
				    	     Object obj = context.getExternalContext().getRequestMap().get(variable0);
					         if (obj instanceof List) {
						         List datalist = (List) obj;
						         Iterator iter = datalist.iterator();
						         if(iter.hasNext())
						         {	
							       DataObject formObj = (DataObject) iter.next();
							       instanceclass = formObj.getType().getProperty(fromId1).getType()
									.getInstanceClass().getName();
						          }
					          }
				          }
			      }

					// setType "0" emits an entry with an empty result; any other value takes the
					// condition path.
					if("0".equals(setType)){
						ExpressionHelper helper = (ExpressionHelper) MFormContext.getService("expressionHelper");
						String result2 = "";
						// Entries are single-quoted strings of the form
						// {'id':..,'setType':..,'gridId':..,'result':..,'instanceclass':..}, built
						// by concatenation.
						String resultdata = (new StringBuilder("{'id':'")).append(fromId1).append("','setType':'0','gridId':'").append(gridId).append("','result':'").append(result2).append("','instanceclass':'").append(instanceclass).append("'}").toString();
						resultList.add(resultdata);
					}else{						
						StringBuffer ifcondition = new StringBuffer();
						List<IfModel> iflist = fmodel.getIfList();
						ExpressionHelper helper = (ExpressionHelper) MFormContext.getService("expressionHelper");
						String result2 ="";	
						List conditionList = new ArrayList();
						List resultsList = new ArrayList();
						if (iflist != null && iflist.size() > 0) {
							// Condition i and result i are stored at the same index, so getFlag
							// can pair them.
							for (IfModel ifmodel : iflist) {
								String ifcondition1 = ifmodel.getIfCondition();
								String ifresult = ifmodel.getIfResult();	
								String ifconditionValue = helper.getConditionResult(ifcondition1);
								String ifresultValue = "";
								conditionList.add(ifconditionValue);
								resultsList.add(ifresultValue);
							}
						}
						String result3 = this.getFlag(conditionList, resultsList,result2);
						String resultdata = (new StringBuilder("{'id':'")).append(fromId1).append("','setType':'1','gridId':'").append(gridId).append("','result':'").append(result3).append("','instanceclass':'").append(instanceclass).append("'}").toString();
						resultList.add(resultdata);
					}
				}
		   }
		}
		JSONArray  jsonArray = JSONArray.fromObject(resultList);
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		toolMgr.outputData(jsonArray);

	}
	
	/**
	 * 获取flag
	 * 
	 * @param conditionList
	 *            条件集合
	 * @param resultList
	 *            结果值集合
	 * @param resultStr
	 *            条件都不成立时的结果值
	 * @return 结果值
	 */
	public String getFlag(List conditionList, List resultList, String resultStr) {
		// Stays null only when the list is empty; in that case resultStr is returned.
		Boolean flag = null;
		String s = "";
		// 结果值
		for (int i = 0; i < conditionList.size(); i++) {
			// 条件
			String conditionVal = conditionList.get(i).toString();
			// Each condition runs against an empty MapContext, so it can use only literals and
			// operators. Any non-Boolean result counts as false. For example, conditions [1==2,
			// 3>=2] with results [a, b] and default c give b.
			flag = Boolean.TRUE.equals(JEXL.createExpression(conditionVal).evaluate(new MapContext()));
			if (flag != null && flag) {
				s = resultList.get(i).toString();
				break;
			}
		}
		if (flag == null || !flag) {
			s = resultStr;
		}
		return s;
	}
}
