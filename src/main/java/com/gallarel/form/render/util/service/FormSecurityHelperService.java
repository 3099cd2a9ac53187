/*
 * Works out, for the form in the current request, which security type and required flag apply to
 * each editable component, and writes them out as a JSON array. getEditItems gathers the
 * components from the form model's view root. getSecurityById looks up each component's
 * authorization entry under the first valid scope and keeps the condition sets that mention the
 * requested field of a DataObject variable. getFlag evaluates those conditions in order through
 * evaluateCondition and the sandboxed engine, and the first one that is true supplies the result.
 */
package com.gallarel.form.render.util.service;

import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.foundation.FormStoreImpl;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.FormSecurityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.apache.commons.lang.StringUtils;

public class FormSecurityHelperService {

	// Field values are put into the conditions as text; the engine, sandboxed with no permitted
	// classes as in DataMappingConvertService, evaluates only operators and literals.
	private static final JexlEngine JEXL = new JexlBuilder().sandbox(new JexlSandbox(false)).create();
    

    
	/**
	 * Reads the FormModel from the request map, so a model must already be stored under
	 * ActionConstants.FORM_MODEL for this request. Returns the inputs and edit lists in
	 * depth-first document order.
	 */
	public List getEditItems(){
		MFacesContext context = MFacesContext.getCurrentInstance();

		FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(
				ActionConstants.FORM_MODEL);
		
		List ret = new ArrayList();
		List list = new ArrayList();
		handleSubComponent(model.getViewRoot(), list);
		return list;
	}


	
	private void handleSubComponent(MUIComponent component, List list) {
		List children = component.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			MUIComponent subCom = (MUIComponent) iter.next();
			if (subCom instanceof MUIInput) {
				// inputs are collected without descending into their children
				list.add(subCom);
				continue;
			} else if(subCom instanceof EditList){
				list.add(subCom);
			}
			if (subCom.getChildCount() > 0) {
				handleSubComponent(subCom, list);
			}

		}

	}
	
	/**
	 * Builds a fixed entry for component mfield0 with two condition sets, neither required.
	 * Security type 0 applies when the two fields are equal, and type 2 applies when they differ.
	 */
	public AuthorizationInfo getauth(){
		AuthorizationInfo auth = new AuthorizationInfo();
		auth.setComponentId("mfield0");
		List cond = new ArrayList();
		FormSecurityOperateSet conset = new FormSecurityOperateSet();
		conset.setCondition("#{TestForm123EntityVar.mfield0}==#{TestForm123EntityVar.mfield1}");
		conset.setRequired(false);
		conset.setConditionSecurity(0);
		cond.add(conset);
		FormSecurityOperateSet conset2 = new FormSecurityOperateSet();
		conset2.setCondition("#{TestForm123EntityVar.mfield0}<>#{TestForm123EntityVar.mfield1}");
		conset2.setRequired(false);
		conset2.setConditionSecurity(2);
		cond.add(conset2);
		auth.setConditionSet(cond);
		return auth;
	}

	
	
	/**
	 * Writes the result through ToolMgr instead of returning it. Each entry is a single-quoted
	 * string such as {'id':'mfield0','secType':'2','isRequired':'false'}.
	 */
	@SuppressWarnings("unchecked")
	public void getSecurityById() throws Exception{
		String comId = MFormContext.getParameter("comId");
		
		List<MUIComponent> comList = this.getEditItems();
		MFacesContext context = MFacesContext.getCurrentInstance();
		
		String formTid = MFormContext.getParameter("matrix_form_tid");
		FormSecurityInfo securityInfo = FormSecurityHelper
				.getFormSecurityInfo(formTid);

		FormModel formModel = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		
		List<FormVariable> formVars = formModel.getFormVariables();
		
		FormStore formStore = new FormStoreImpl();
		
		List resultList =new ArrayList();	
		for(int i=0;i<comList.size();i++){
			MUIComponent com1 = comList.get(i);
			String componentId = com1.getId();
			
			Map conditionResultMap = new HashMap();
			List conList = new ArrayList();
			List secTypelist =new ArrayList();
			List isrequiredlist =new ArrayList();
			// Without security info for the form tid, no component is examined and an empty array
			// is written.
			if (securityInfo == null) {
				break;
			}
			
			Set validScopeIds = FormSecurityHelper.getValidScopeIds(context,
					securityInfo, formTid);
	
			if (validScopeIds != null && validScopeIds.size() > 0) {
	
				// Only the first scope the set's iterator yields is used. Authorization entries
				// are keyed as scopeId_componentId, so a scope s1 and component mfield0 give
				// s1_mfield0.
				String scopeId = (String) validScopeIds.iterator().next();
				String fullId = scopeId + "_" + componentId;
	
				AuthorizationInfo auInfo = securityInfo.getAuthorizationInfo(fullId);
				if (auInfo != null) {
					String componentauthId = auInfo.getComponentId();
					if (componentId.equals(componentauthId)) {
						
						List conditionSets = auInfo.getConditionSet();
						
						if (conditionSets != null && conditionSets.size() > 0) {
							for (Iterator iter2 = conditionSets.iterator(); iter2
									.hasNext();) {
								FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2
										.next();
								String condition = conditionSet.getCondition();
								// A condition is recorded at most once per DataObject variable, so
								// it can be added more than once when several variables match.
								for (Iterator iterator = formVars.iterator(); iterator
										.hasNext();) {
									FormVariable formInfo = (FormVariable) iterator.next();
									
									List properties = formStore.getEntityPropsByName(formInfo.getEntity());
									if (formInfo.getType().equals(
											"DataObject")
											&& formInfo != null) {
										// The properties are only counted off; the check does not
										// use them. It runs at most once per variable, and not at
										// all when the entity has no properties.
										for (Iterator iter = properties.iterator(); iter
												.hasNext();) {
											
											iter.next();
											// The placeholder is built from the comId request
											// parameter, not from the component being examined.
											// For variable v and comId mfield1 it is #{v.mfield1}.
											String id = "#{" + formInfo.getId() + "." + comId + "}";
											if (condition.contains(id)) {
												int secType = conditionSet.getConditionSecurity();
												boolean isRequired = conditionSet.isRequired();										
		
												ExpressionHelper helper = new ExpressionHelper();
												String conditionValue = helper.getConditionResult(condition);
																			
												conList.add(conditionValue);
												secTypelist.add(secType);
												isrequiredlist.add(isRequired);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				// A null value means no recorded condition held, so the component gets no entry.
				Object value = getFlag(conList,secTypelist,isrequiredlist);
				
				if(value!=null){
					String valuestr = (String) value;
					// getFlag joins the values as secType,isRequired, so index 0 is the type and
					// index 1 is the flag.
					String[] valuearr = valuestr.split(",");
					Object sectype = valuearr[0];
					Object required = valuearr[1];
					String resultStr =  "{'id':'"+componentId+"','secType':'"+sectype+"','isRequired':'"+required+"'}";
					resultList.add(resultStr);
				}
	
			}
		}
		JSONArray jsonArray = JSONArray.fromObject(resultList);
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		toolMgr.outputData(jsonArray);
	}
	
	/**
	 * Only a result equal to Boolean.TRUE counts as true. Any exception during evaluation gives
	 * false.
	 */
	private static boolean evaluateCondition(Object conditionstr){
		try {
			
			// A missing condition is treated as satisfied.
			if (conditionstr == null) {
				return true;
			}
			String condition = (String) conditionstr;
			if ("true".equalsIgnoreCase(condition)) {
				return true;
			}
			if ("false".equalsIgnoreCase(condition)) {
				return false;
			}
	
			// Boolean words become 1 and 0 so they compare with numeric text. For example, "x==
			// true" becomes "x== 1 ", and "1==true" becomes "1==1 ", which evaluates true.
			condition = StringUtils.replace(condition, " true", " 1 ");
			condition = StringUtils.replace(condition, "==true", "==1 ");
			condition = StringUtils.replace(condition, " false", " 0 ");
			condition = StringUtils.replace(condition, "==false", "==0 ");
	
			ExpressionHelper helper = new ExpressionHelper();
			condition = helper.getConditionResult(condition);
	
			// An empty MapContext means no variables are defined, so the expression can only use
			// its literal text.
			boolean flag = Boolean.TRUE.equals(JEXL.createExpression(condition).evaluate(new MapContext()));
			return flag;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * The three lists are parallel by index. For conditions [false-yielding, true-yielding] with
	 * types [0, 2] and flags [false, true], the result is "2,true".
	 */
	public Object getFlag(List conditionList,List secTypelist,List isrequiredlist ){
		Boolean flag = false;
		Object secType = 0;
		Object isRequired = false;
		Object result = "";
		for(int i=0;i<conditionList.size();i++){
			Object condition = conditionList.get(i);
			flag = evaluateCondition(condition);
			if (flag) {
				if(flag!=null){
					secType = secTypelist.get(i);
					isRequired = isrequiredlist.get(i);
					result = secType+","+isRequired;
			    	break;	
				}
			}
		}
		// An empty list, or one where no condition holds, leaves flag false and returns null
		// rather than the empty string.
		if(!flag) result = null;
		return result;
	}


}
