/*
 * Supplies values that form expressions read as properties: the current user and their
 * departments, the organisation and tenant, the current date and time, UUIDs, sequence numbers,
 * the request phase, and flags about the component being designed. User values come from
 * MFormContext.getUser() on each call. Department names are looked up through the identity service
 * of the MFExecutionService stored in the session under "ExecutionService". Every department
 * getter starts from the first id in the user's department list, returns null when there is no
 * user, and returns an empty string when that list is null or empty. Hierarchy walks stop at the
 * root id from MFSystemProperties.getDepRootValue().
 */
package com.gallarel.form.engine;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.app.MAppContext;
import com.gallarel.app.MAppProperties;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.container.ResourceContainer;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.util.CommonUtil;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * 调用表单提供变量
 *
 */
public class FormValue {

	
	public String getUserId(){
		// Null when no user is bound to the form context; the user name getter below uses the same
		// guard.
		if(MFormContext.getUser()==null)return null;
		
		return MFormContext.getUser().getUserId();
	}
	
	public String getUserName(){
		if(MFormContext.getUser()==null)return null;
		
		return MFormContext.getUser().getUserName();
	}
	
	@SuppressWarnings("unchecked")
	public String getDepId(){		
        
		if(MFormContext.getUser()==null)return null;
		
		List depIds = MFormContext.getUser().getDepIds();
		
		if (depIds != null && depIds.size() > 0) { 
			// With department ids [D1, D2] this returns D1. An empty list yields "" while a
			// missing user yields null, so callers can tell the two cases apart.
			return  (String)MFormContext.getUser().getDepIds().get(0);
		} else {
			return "";
		}		
	}
	
	@SuppressWarnings("unchecked")
	public String getDepName(){
		
		if(MFormContext.getUser()==null)return null;
		
		List depIds = MFormContext.getUser().getDepIds();
		
		if (depIds != null && depIds.size() > 0) { 
			String depId = (String)MFormContext.getUser().getDepIds().get(0);
			MFExecutionService execService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");

			List ids = new ArrayList();
			ids.add(depId);

			// The identity service resolves names for a list of ids. Only this id is read from the
			// returned map, so an id with no entry yields null.
			Map map = execService.getIdentityService().getDepIdAndNameMap(ids);

			String name = (String) map.get(depId);
			return name;
		} else {
			return "";
		}				
	}
	
	@SuppressWarnings("unchecked")
	public String getParentDepName(){
		if(MFormContext.getUser()==null)return null;
		
		List depIds = MFormContext.getUser().getDepIds();
		
		if (depIds != null && depIds.size() > 0) { 
			String depId = (String)MFormContext.getUser().getDepIds().get(0);
			MFExecutionService execService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");

			// Only one level up: the parent of the first department, which is the root itself when
			// the department sits directly under it.
			String parentDepId = execService.getIdentityService().getParentDepIdOfDep(depId);
			List ids = new ArrayList();
			ids.add(parentDepId);

			Map map = execService.getIdentityService().getDepIdAndNameMap(ids);

			String name = (String) map.get(parentDepId);
			return name;
		} else {
			return "";
		}
	}
	
	public String getParentDepId(){
		if(MFormContext.getUser()==null)return null;
		
		List depIds = MFormContext.getUser().getDepIds();
		
		if (depIds != null && depIds.size() > 0) { 
			String depId = (String)MFormContext.getUser().getDepIds().get(0);
			MFExecutionService execService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");

			String parentDepId = execService.getIdentityService().getParentDepIdOfDep(depId);
			return parentDepId;
		} else {
			return "";
		}
	}
	@SuppressWarnings("unchecked")
	public String getTopDepName(){
		if(MFormContext.getUser()==null)return null;
		
		List depIds = MFormContext.getUser().getDepIds();
		
		if (depIds != null && depIds.size() > 0) { 
			String depId = (String)MFormContext.getUser().getDepIds().get(0);
			MFExecutionService execService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");

			String parentDepId = execService.getIdentityService().getParentDepIdOfDep(depId);
			String orgId = MFSystemProperties.getInstance().getDepRootValue();
			// Climbs until the parent is the root or null, leaving depId at the highest department
			// below the root. For the chain D0 -> A -> T -> root, depId moves to A and then T, and
			// the loop stops when the parent is the root, so T's name is returned. A department
			// directly under the root returns its own name.
			while(parentDepId != null && !parentDepId.equals(orgId)) {
				depId = parentDepId;
				parentDepId = execService.getIdentityService().getParentDepIdOfDep(parentDepId) ;
			}
			List ids = new ArrayList();
			ids.add(depId);

			Map map = execService.getIdentityService().getDepIdAndNameMap(ids);

			String name = (String) map.get(depId);
			return name;
		} else {
			return "";
		}
	}
	
	public String getTopDepId(){
		if(MFormContext.getUser()==null)return null;
		
		List depIds = MFormContext.getUser().getDepIds();
		
		if (depIds != null && depIds.size() > 0) { 
			String depId = (String)MFormContext.getUser().getDepIds().get(0);
			MFExecutionService execService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");

			String parentDepId = execService.getIdentityService().getParentDepIdOfDep(depId);
			String orgId = MFSystemProperties.getInstance().getDepRootValue();
			// Same climb as getTopDepName, returning the id instead of the name.
			while(parentDepId != null && !parentDepId.equals(orgId)) {
				depId = parentDepId;
				parentDepId = execService.getIdentityService().getParentDepIdOfDep(parentDepId) ;
			}
			return depId;
		} else {
			return "";
		}
	}
	
	@SuppressWarnings("unchecked")
	public String getSecondDepName(){
		if(MFormContext.getUser()==null)return null;
		
		String depId ="";
		
		
		depId = getSecondDepId();
		// A null or blank id from getSecondDepId is returned as is, so the result is null or ""
		// and no name lookup happens.
		if(depId==null||depId.trim().length()==0)return depId; 
		
		MFExecutionService execService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");
			
		
		List ids = new ArrayList();
		ids.add(depId);

		Map map = execService.getIdentityService().getDepIdAndNameMap(ids);

		String name = (String) map.get(depId);
		return name;
	}
	
	public String getSecondDepId(){
		if(MFormContext.getUser()==null)return null;
		
		List depIds = MFormContext.getUser().getDepIds();
		
		if (depIds != null && depIds.size() > 0) { 
			String depId = (String)MFormContext.getUser().getDepIds().get(0);
			MFExecutionService execService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");

			String parentDepId = execService.getIdentityService().getParentDepIdOfDep(depId);
			String orgId = MFSystemProperties.getInstance().getDepRootValue();
			// A department whose parent is missing, blank or the root has no second level above
			// it, so null is returned.
			if(parentDepId==null || parentDepId.trim().length()==0 ||parentDepId.equals(orgId))return null;
		
			String nextDepId = execService.getIdentityService().getParentDepIdOfDep(parentDepId) ;
			if (nextDepId== null || nextDepId.trim().length()==0)return null;
			
			
			// Moves a window of three ids (depId, parentDepId, nextDepId) upward until nextDepId
			// is the root, so parentDepId ends as a top-level department and depId as its child.
			// For D0 -> A -> T -> root the window goes from (D0, A, T) to (A, T, root) and A is
			// returned. For D0 -> T -> root the loop never runs and D0 is returned. A chain that
			// ends in null before the root returns null.
			while(nextDepId!= null && !nextDepId.equals(orgId)) {
				depId = parentDepId;
				parentDepId=nextDepId;
				nextDepId = execService.getIdentityService().getParentDepIdOfDep(parentDepId) ;
				if (nextDepId== null)return null;
				
				
			}
		return depId;
	} else {
			return "";
	}
}
	
	
	
	public String getOrgId(){
		if(MFormContext.getUser()==null)return null;
		
		// Guarded by the user check like the getters above, but the id comes from the application
		// context, not from the user.
		return MAppContext.getOrgId();		
	}
	
	public String getOrgName(){
		if(MFormContext.getUser()==null)return null;
		
		String orgId = MAppContext.getOrgId();
		// A null organisation id gives "" without any lookup.
		if (orgId != null ) {
			
			MFExecutionService execService = (MFExecutionService)MFormContext.getSessionAttribute("ExecutionService");
			
			
			List ids = new ArrayList();
			ids.add(orgId);

			Map map = execService.getIdentityService().getDepIdAndNameMap(ids);

			String name = (String) map.get(orgId);
			return name;
		} else {
			return "";
		}	
	}

	public MFUser getUser() {
		return MFormContext.getUser();
	}

	/**
	 *获取当前用户公司id用：
	 *<img src="#{formValue.getOrgRootAuthId}&amp;width=270&amp;gap=20" />
	 */
	public String getOrgRootAuthId() {
		// The root department id with ":2" appended, e.g. root R gives "R:2". No user is needed.
		return MFSystemProperties.getInstance().getDepRootValue()+":2";
	}
	
	
	/**
	 * @goal 获取表单当前日期
	 * @return
	 */
	public Date getDate(){
		java.util.Date tempDate = new java.util.Date();	
		
		Date date = tempDate;
		
		return date;
	}
	/**
	 * @goal 获取当前时间
	 * @return
	 */
	public String getTime(){
		 String datePattern = "HH:mm:ss";
		 // 24-hour clock in the JVM default time zone, e.g. 14:05:09. A new formatter is built per
		 // call, so no SimpleDateFormat instance is shared between threads.
		 SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
		 java.util.Date tempDate = new java.util.Date();
		 return sdf.format(tempDate);
	}
	
	public Date getDateTime(){
		// Same value as getDate, a fresh Date per call. Formatting is left to the caller.
		return new java.util.Date();
	}
	
	/**
	 * @goal 获取Id
	 * @return
	 */
	public String getUUID(){
		// A random UUID, new on every call, so two reads in one page give different values.
		return UUID.randomUUID().toString();
	}
	
	/**
	 * 是否业务阶段
	 * @return true or false
	 */
	public boolean getIsBizPhase(){
		// The phase id is read from the form context on each call. The three phase getters compare
		// it with different constants, so at most one of them is true.
		if(MFormContext.getPhaseId() == 4){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否请求阶段
	 * @return
	 */
	public boolean getIsReqPhase(){
		if(MFormContext.getPhaseId() == 1){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否在发送阶段
	 * @return
	 */
	public boolean getIsDepPhase(){
		if(MFormContext.getPhaseId() == 3){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否baisc表单 
	 * @return
	 */
	public boolean getIsBasicForm(){
		String formId = MFormContext.getParameter("formId");
		// With no formId parameter the form counts as basic. Otherwise it is basic only when its
		// id is listed in ResourceContainer's basic form ids.
		if (formId != null && formId.trim().length() > 0) {
			boolean isContained = ResourceContainer.getBasicFormIds().contains(formId);
			return isContained;
		} else {
			return true;
		}

	}
	
	/**
	 * 是否为在matrix表单设计器中定义的表单
	 * @return
	 */
	public boolean getIsMatrixForm(){
		return CommonUtil.isMatrixFormType();
	}
	
	public String getSeqId(){
		String seqDefIdKey = "M_SEQ_DEF_ID";
		String seqDefId = (String)MFormContext.getRequestAttribute(seqDefIdKey);
		String value = "";
		
		if(seqDefId != null && seqDefId.trim().length() > 0){
			// A sequence value is requested only when a definition id was placed in the request;
			// otherwise "" is returned.
			value = MFormContext.getExecutionService().getNextSeqId(seqDefId);
		}
		
		// The key is removed from the faces request map whether or not a value was produced.
		MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().remove(seqDefIdKey);
		return value;
		
	}
	
	/**
	 * 变量，判断组件是否为可过滤的input rendered="#{formValue.isFilterInput}"
	 * @return
	 */
	public boolean getIsFilterInput(){
		MUIComponent subComponent = getSubComponent();
		if(subComponent != null && subComponent instanceof DataCell){
			// Text and PopupSelect editors count as filterable. Any other editor, or a
			// sub-component that is not a DataCell, gives false.
			if("Text".equals(((DataCell)subComponent).getEditor()) || "PopupSelect".equals(((DataCell)subComponent).getEditor())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断组件是否为下拉框
	 * @return
	 */
	public boolean getIsComboBox(){
		MUIComponent subComponent = getSubComponent();
		if(subComponent != null && subComponent instanceof DataCell){
			if("ComboBox".equals(((DataCell)subComponent).getEditor())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否为自定义业务组件
	 * @return
	 */
	public boolean getIsBizComponent(){
		MUIComponent subComponent = getSubComponent();
		if(subComponent != null && subComponent instanceof CustomComponent){
			return true;
		}
		return false;
	}
	
	/**
	 * reads "id" of the request's "bCustomer" object and always returns false
	 * @return
	 */
	public boolean getIsNull(){
		DataObject value=(DataObject)MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().get("bCustomer");
		value.getString("id");
		return false;
	}
	
	/**
	 * get current sub component
	 * @return
	 */
	private MUIComponent getSubComponent() {
		// The session holds a map of sub-component models. With none stored, or no entry for the
		// key, the result is null and the editor and business-component flags above return false.
		Object obj = MFormContext.getSessionAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if(obj != null){
			Map subComMap = (Map)obj;
			// The key is the request's component type parameter followed by the sub-component
			// suffix. If the parameter is absent, string concatenation yields the text "null" plus
			// the suffix.
			String subItemKey = MFormContext.getParameter(ActionConstants.COMPONENT_TYPE) + ActionConstants.SUBCOMPONETN_SUFFIX;
			Object subItemObj = subComMap.get(subItemKey);
			if(subItemObj != null){
				return (MUIComponent)subItemObj;
			}
		}
		return null;
	}
	
	public boolean getIsTenantEnable(){
		// Read from application properties, independent of the current user.
		return MAppProperties.getInstance().isTenantEnable();
	}
	
	public boolean getIsGroupEnable(){
        return MAppProperties.getInstance().isGroupEnable();
    }
	
	public String getTenantId(){
		return MAppContext.getTenantId();
	}
	
	/**
	 * 是否在querylist定义中
	 * @return
	 */
	public boolean getIsInQueryList(){
		MUIComponent parentObj=(MUIComponent) MFormContext.getSessionAttribute(ActionConstants.COMPOSITE_MODEL);
		
		// A missing composite model gives false; a stored QueryList gives true.
		if (parentObj!=null && parentObj instanceof QueryList) {
			return true;
		}
		return false;	
	}
	
	public boolean getIsSysAdmin(){
		// Delegates to the admin CommonUtil, not the form CommonUtil imported above. getIsAdmin
		// also passes it the session's execution service.
		return com.gallarel.form.admin.common.utils.CommonUtil.isSysAdmin();		
	}
	
	public boolean getIsAdmin(){
		return com.gallarel.form.admin.common.utils.CommonUtil.isAdmin((MFExecutionService) MFormContext.getSessionAttribute("ExecutionService"));
	}
}
