/*
 * Decides, for one form template and component, whether the current user's request shows, edits,
 * requires, renders as text or prefills that component, based on the form's authorization scopes.
 * getFormSecurityInfo supplies the form's security info, and getValidScopeIds turns the user and
 * request into the set of scope ids that apply, either by matching scope items against the user
 * or, when Redis is enabled, from a per-request cache. Each is* check looks up the
 * AuthorizationInfo stored under scopeId + "_" + componentId for every valid scope. In the
 * display, edit and required checks, the first condition set whose condition holds decides;
 * otherwise the entry's own flag is used. executeSecurity collects the entity properties that
 * these conditions reference and appends Matrix.blurJSDisplay calls to the matching inputs' client
 * handlers.
 */
package com.gallarel.form.render.util;

import com.gallarel.api.identity.MFUser;
import com.gallarel.app.MAppProperties;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.AuthorizationScope;
import com.gallarel.form.model.form.security.AuthorizationScopeItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.security.MSecurityRedisSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * The static helpers read the current request through MFacesContext.getCurrentInstance(), so they
 * must run inside a faces request; the instance methods walk the form model's component tree or
 * list the entries that carry conditions.
 */
public class FormSecurityHelper implements IFormSecurityHelper {

	
	/**
	 * Returns true only when componentId is among the form's authorization keys and the user has
	 * at least one valid scope. It returns false when no form model is in the request. formId is
	 * used both to load the security info and to resolve the scopes.
	 */
	public static boolean isSetSecurity(String formId,String componentId) {
		HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
		FormModel formModel = (FormModel) request.getAttribute(ActionConstants.FORM_MODEL);
		if(formModel==null)
			return false;
		// Keys stored on the request take precedence; the form model's own key set is only a
		// fallback.
		Set keys = (Set) request.getAttribute(FormConstants.MATRIX_FORM_AUTH_KEYS);
		if(keys==null)
			keys = formModel.getAuthoItemkeys();
		boolean isSetSecurity = keys.contains(componentId);
		FormSecurityInfo securityInfo = getFormSecurityInfo(formId);
		Set validScopeIds = getValidScopeIds(MFacesContext.getCurrentInstance(),securityInfo,formId);
		// A component with a key still counts as unsecured when no scope applies to the user.
		if(validScopeIds==null||validScopeIds.size()==0)
			isSetSecurity = false;
		return isSetSecurity;
	}
	
	
	/**
	 * With no security info the component is shown. Otherwise each valid scope's entry is checked,
	 * and scopes without an entry are skipped. The first holding condition decides:
	 * conditionSecurity 2 hides the component and any other value shows it. Without a holding
	 * condition the entry's display flag is used, and any entry that allows display wins. Example:
	 * scope A has display=false and scope B has display=true, so the result is true.
	 */
	public static boolean isRenderedComponent(MFacesContext context, String formTid, String componentId) {
		if(MAppProperties.getIsUsedRedis()){
			return isRenderedComponent4Redis(context,formTid,componentId);
		}
		
		FormSecurityInfo securityInfo = getFormSecurityInfo( formTid);

		if (securityInfo == null) {
			return true;
		}
		Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
		boolean isDisplay = true;
		for (Iterator iter = validScopeIds.iterator(); iter.hasNext();) {
			String scopeId = (String) iter.next();
			// The entry key joins the scope id and component id, e.g. scope "s1" and component
			// "name" give "s1_name".
			String fullId = scopeId + "_" + componentId;
			AuthorizationInfo auInfo = securityInfo
					.getAuthorizationInfo(fullId);
			if (auInfo == null) {
				continue;
			}
			// Reset for each entry found, so when no entry allows display, the value from the last
			// entry visited (false) is returned.
			isDisplay = true;
			if (auInfo != null) {
				List conditionSets = auInfo.getConditionSet();
				if (conditionSets != null && conditionSets.size() > 0) {
					for (Iterator iter2 = conditionSets.iterator(); iter2
							.hasNext();) {
						FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2
								.next();
						String condition = conditionSet.getCondition();
						if (evaluateCondition(condition)) {
							int secType = conditionSet
									.getConditionSecurity();
							if (secType == 2) {
								return false;
							} else {
								return true;
							}
						}
					}
				}
				isDisplay = auInfo.isDisplay();
			}
			if (isDisplay){
				return true;
			}
		}
		// Reaching here means either no scope had an entry (true) or every entry hid the component
		// (false).
		return isDisplay;
	}
	
	/**
	 * In Redis mode the securityInfo argument is not consulted and the request-cached scope set is
	 * returned. Otherwise the flow activity id "adid" is read from the request parameters and
	 * passed on.
	 */
	public static Set getValidScopeIds(MFacesContext context,FormSecurityInfo securityInfo,String formTid) {
		if(MAppProperties.getIsUsedRedis()){
			HttpServletRequest req = (HttpServletRequest) context.getExternalContext().getRequest();
			return getValidScopeIds4Request(req, formTid);
		}

		Map requestMap = context.getExternalContext()
				.getRequestParameterMap();
		String adid = (String) requestMap.get("adid");
		return getValidScopeIds2(context, securityInfo, formTid,adid);
	}
	
	/**
	 * Returns an empty set when there is no security info. Otherwise every item of every scope is
	 * matched against the current user and the request, and each matching item contributes its
	 * scope uuid. Several items of one scope may match; because the result is a set, the uuid
	 * appears once.
	 */
	public static Set getValidScopeIds2(MFacesContext context,FormSecurityInfo securityInfo,String formTid,String adid) {
		Map requestMap = context.getExternalContext()
				.getRequestParameterMap();
		String pdid = (String) requestMap.get("pdid");
		String mAuthScopeId = (String) requestMap.get("mAuthScopeId");
		// Records where mAuthScopeId came from, because an id from a request attribute is accepted
		// without matching items, while an id from a parameter still needs a matching item.
		boolean scopeFromParameter = true;
		if (mAuthScopeId == null||mAuthScopeId.trim().length()==0) {
			mAuthScopeId = (String) MFormContext.getRequestAttribute("mAuthScopeId");
			scopeFromParameter = false;
		}
		// The user is fetched before the null check and is dereferenced by every item comparison
		// below.
		MFUser user = MFormContext.getUser();
		Set validScopeIds = new HashSet();
		if (securityInfo == null) {
			return validScopeIds;
		}
		Map scopes = securityInfo.getScopes();
		for (Iterator iter = scopes.values().iterator(); iter.hasNext();) {
			AuthorizationScope scope = (AuthorizationScope) iter.next();
			
			// an explicit mAuthScopeId restricts the result to that scope only
			// a scope named by a request parameter also requires the user to match one of its items
			if(mAuthScopeId!=null&&mAuthScopeId.trim().length()>0){
				if(!mAuthScopeId.equals(scope.getUuid())){
					continue;
				}
				if(!scopeFromParameter){
					validScopeIds.add(scope.getUuid());				
					break;
				}
			}
			List items = scope.getItems();
			for (Iterator iter2 = items.iterator(); iter2.hasNext();) {
				AuthorizationScopeItem item = (AuthorizationScopeItem) iter2
						.next();
				if (item == null) {
					continue;
				}
				// For group items the group id is stored in the item's userId field and compared
				// with the user's security groups.
				if (item.getType() == AuthorizationScopeItem.GROUP_TYPE
						&& user.getSecurityGroups().contains(
								item.getUserId())) {

					validScopeIds.add(item.getScopeUuid());
				} else if (item.getType() == AuthorizationScopeItem.FLOWACT_TYPE
						&& (pdid != null && pdid.equals(item.getPdid()))
						&& (adid != null && adid.equals(item.getAdid()))) {
					// Reached for a flow-activity item only when pdid and adid from the request
					// are both non-null and equal the item's values.
					validScopeIds.add(item.getScopeUuid());
				} else if (item.getType() == AuthorizationScopeItem.ROLE_TYPE
						&& user.getTotalRoleIds() != null
						&& user.getTotalRoleIds().contains(item.getRoleId())) {
					validScopeIds.add(item.getScopeUuid());
				} else if (item.getType() == AuthorizationScopeItem.POSITION_TYPE
						&& user.getDepIds() != null
						&& user.getTotalDepIds().contains(item.getDepId())
						&& user.getRoleIds() != null
						&& user.getRoleIds().contains(item.getRoleId())) {
					// Position items need both the department, taken from the user's total
					// department ids, and the role, taken from the user's direct role ids, not the
					// total role ids.
					validScopeIds.add(item.getScopeUuid());
				} else if (item.getType() == AuthorizationScopeItem.USER_TYPE
						&& user.getUserId().equals(item.getUserId())) {
					validScopeIds.add(item.getScopeUuid());
				} else if (item.getType() == AuthorizationScopeItem.DEP_TYPE
						&& user.getDepIds() != null
						&& user.getTotalDepIds().contains((item.getDepId()))) {
					// Department items match against the user's total department ids, so ids
					// outside the user's direct departments can also match.
					validScopeIds.add(item.getScopeUuid());
				}
			}
			// With a scope id given, the loop stops after the first scope that passed the id
			// check, so at most one scope is examined.
			if(mAuthScopeId!=null&&mAuthScopeId.trim().length()>0){
				break;
			}
		}
		return validScopeIds;
	}
	/**
	 * 是否可编辑
	 */
	public static boolean isEditableComponent(MFacesContext context,String formTid,String componentId) { 
		// Uses the same walk over the scopes as the display check, but the codes are reversed: a
		// holding condition with conditionSecurity 1 makes the component editable and any other
		// value makes it read-only. Otherwise any entry with editable set wins. With no security
		// info the scope set is empty, so the result is true.
		if(MAppProperties.getIsUsedRedis()){
			return isEditableComponent4Redis(context,formTid,componentId);
		}

		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
		boolean isEditable = true;
		for (Iterator iter = validScopeIds.iterator(); iter.hasNext();) {
			String scopeId = (String) iter.next();
			String fullId = scopeId + "_" + componentId;
			AuthorizationInfo auInfo = securityInfo
					.getAuthorizationInfo(fullId);

			if (auInfo == null) {
				continue;
			}
			isEditable = true;
			
			if (auInfo != null) {
				List conditionSets = auInfo.getConditionSet();
				
				if (conditionSets != null && conditionSets.size() > 0) {
					for (Iterator iter2 = conditionSets.iterator(); iter2.hasNext();) {
						FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2.next();
						String condition = conditionSet.getCondition();
						if (evaluateCondition(condition)) {
							int secType = conditionSet.getConditionSecurity();
							if (secType == 1) {
								return true;
							} else {
								return false;
							}
						}
					}
				}
				isEditable = auInfo.isEditable();
			}
			if (isEditable){
				return true;
			}
		}
		
		return isEditable;
	} 
	
	/**
	 * Redis counterpart of the edit check. A missing or empty scope set leaves the component
	 * editable. Entries come from getAuthorizationInfos4Request rather than from the security
	 * info.
	 */
	private static boolean isEditableComponent4Redis(MFacesContext context, String formTid, String componentId) {
		boolean isEditable = true;
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		Set validScopeIds = getValidScopeIds4Request(request, formTid);
		if (validScopeIds == null || validScopeIds.isEmpty()) {
			return isEditable;
		}
		List<AuthorizationInfo> authorizationInfos = getAuthorizationInfos4Request(request, validScopeIds, componentId);
		for (AuthorizationInfo auInfo:authorizationInfos) {
			// A list cached on the request may hold entries for other components, so only entries
			// for this componentId are considered.
			if (auInfo == null || !componentId.equals(auInfo.getComponentId())) {
				continue;
			}
			List conditionSets = auInfo.getConditionSet();
			if (conditionSets != null && conditionSets.size() > 0) {
				for (Iterator iter2 = conditionSets.iterator(); iter2.hasNext();) {
					FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2.next();
					String condition = conditionSet.getCondition();
					if (evaluateCondition(condition)) {
						int secType = conditionSet.getConditionSecurity();
						if (secType == 1) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
			isEditable = auInfo.isEditable();
			if (isEditable){
				return true;
			}
		}
		return isEditable;
	}
	
	/**
	 * Defaults to not required. A holding condition returns that condition set's own required flag
	 * directly, without using conditionSecurity. Otherwise any entry with required set makes the
	 * component required.
	 */
	public static boolean isRequiredComponent(MFacesContext context,String formTid,String componentId) { 
		if(MAppProperties.getIsUsedRedis()){
			return isRequiredComponent4Redis(context,formTid,componentId);
		}else{

			FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
			
			Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
			boolean isRequired = false;
			for (Iterator iter = validScopeIds.iterator(); iter.hasNext();) {
				String scopeId = (String) iter.next();
				String fullId = scopeId + "_" + componentId;
				AuthorizationInfo auInfo = securityInfo.getAuthorizationInfo(fullId);
				if (auInfo == null) {
					continue;
				}
				isRequired = false;
				if (auInfo != null) {
					List conditionSets = auInfo.getConditionSet();
					
					if (conditionSets != null && conditionSets.size() > 0) {
						for (Iterator iter2 = conditionSets.iterator(); iter2.hasNext();) {
							FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2.next();
							String condition = conditionSet.getCondition();
							if (evaluateCondition(condition)) {
								return conditionSet.isRequired();
							}
						}
					}
					isRequired = auInfo.isRequired();
				}
				if (isRequired){
					return true;
				}
			}
			return isRequired;
		}
	} 
	
	/**
	 * Redis counterpart of the required check; a missing or empty scope set means not required.
	 */
	private static boolean isRequiredComponent4Redis(MFacesContext context, String formTid, String componentId) {
		boolean isRequired = false;
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		Set validScopeIds = getValidScopeIds4Request(request, formTid);
		if (validScopeIds == null || validScopeIds.isEmpty()) {
			return isRequired;
		}
		List<AuthorizationInfo> authorizationInfos = getAuthorizationInfos4Request(request, validScopeIds, componentId);
		for (AuthorizationInfo auInfo:authorizationInfos) {
			if (auInfo == null || !componentId.equals(auInfo.getComponentId())) {
				continue;
			}
			List conditionSets = auInfo.getConditionSet();
			if (conditionSets != null && conditionSets.size() > 0) {
				for (Iterator iter2 = conditionSets.iterator(); iter2.hasNext();) {
					FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2.next();
					String condition = conditionSet.getCondition();
					if (evaluateCondition(condition)) {
						return conditionSet.isRequired();
					}
				}
			}
			isRequired = auInfo.isRequired();
			if (isRequired){
				return true;
			}
		}
		return isRequired;
	}
	
	/**
	 * Aggregates the other way from the display and edit checks: condition sets are ignored, and
	 * any entry without toText returns false. The result is true only when at least one entry
	 * exists and all entries found have toText. Example: A is true and B is false, so the result
	 * is false.
	 */
	public static boolean isToTextComponent(MFacesContext context,String formTid,String componentId) { 

		if(MAppProperties.getIsUsedRedis()){
			return isToTextComponent4Redis(context,formTid,componentId);
		}
		
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
		boolean isToText = false;
		for (Iterator iter = validScopeIds.iterator(); iter.hasNext();) {
			String scopeId = (String) iter.next();
			String fullId = scopeId + "_" + componentId;
			AuthorizationInfo auInfo = securityInfo
					.getAuthorizationInfo(fullId);

			if (auInfo == null) {
				continue;
			}
			isToText = false;
			if (auInfo != null) {
				isToText = auInfo.isToText();
			}
			if (!isToText){
				return false;
			}
			
		}
		// False also when no valid scope had an entry for the component.
		return isToText;
	}
	
	/**
	 * Redis counterpart; with no scopes the component is never turned into text.
	 */
	private static boolean isToTextComponent4Redis(MFacesContext context, String formTid, String componentId) {
		Set validScopeIds = getValidScopeIds4Request((HttpServletRequest) context.getExternalContext().getRequest(), formTid);
		if (validScopeIds == null || validScopeIds.isEmpty()) {
			return false;
		}
		boolean isToText = false;
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		List<AuthorizationInfo> authorizationInfos = getAuthorizationInfos4Request(request, validScopeIds, componentId);
		for (AuthorizationInfo auInfo:authorizationInfos) {
			if (auInfo == null || !componentId.equals(auInfo.getComponentId())) {
				continue;
			}
			isToText = false;
			if (auInfo != null) {
				isToText = auInfo.isToText();
			}
			if (!isToText){
				return false;
			}
		}
		return isToText;
	}


	/**
	 * Resolves the security info and then the scopes; it gives the same set as the three-argument
	 * getValidScopeIds.
	 */
	public static Set getValidScopIds(MFacesContext context,String formTid) {
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		
		return getValidScopeIds(context, securityInfo, formTid);
	}
	
	/**
	 * Uses the same all-entries rule as the text check: every entry found must have defaultValue,
	 * and at least one must exist. The scope set must not be null; an empty set gives false.
	 */
	public static boolean isDefaultValue(String formTid, Set validScopeIds, String componentId) {
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		boolean isDefault = false;
		for (Iterator iter = validScopeIds.iterator(); iter.hasNext();) {
			String scopeId = (String) iter.next();
			String fullId = scopeId + "_" + componentId;
			AuthorizationInfo auInfo = securityInfo.getAuthorizationInfo(fullId);
			if (auInfo == null) {
				continue;
			}
			isDefault = false;
			if (auInfo != null) {
				isDefault = auInfo.isDefaultValue();
			}
			if (!isDefault){
				return false;
			}
			
		}
		return isDefault;
	}
	
	/**
	 * A null or empty scope set returns false before the security info is searched.
	 */
	public static boolean isDefaultValue(MFacesContext context,String formTid,String componentId) { 
		if(MAppProperties.getIsUsedRedis()){
			return isDefaultValue4Redis(context,formTid,componentId);
		}
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
		if(validScopeIds==null||validScopeIds.size()==0){
			return false;
		}
		return isDefaultValue(formTid, validScopeIds, componentId);
	}
	/**
	 * Unlike the other Redis paths, the scope set is taken straight from MSecurityRedisSingleton
	 * instead of the request-cached attribute, and it is not stored on the request.
	 */
	private static boolean isDefaultValue4Redis(MFacesContext context, String formTid, String componentId) {
		Set validScopeIds = MSecurityRedisSingleton.getInstance().getValidScopeIds(MFacesContext.getCurrentInstance(), formTid);
		if (validScopeIds == null || validScopeIds.isEmpty()) {
			return false;
		}
		boolean isDefault = false;
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		List<AuthorizationInfo> authorizationInfos = getAuthorizationInfos4Request(request, validScopeIds, componentId);
		for (AuthorizationInfo auInfo:authorizationInfos) {
			if (auInfo == null || !componentId.equals(auInfo.getComponentId())) {
				continue;
			}
			isDefault = false;
			if (auInfo != null) {
				isDefault = auInfo.isDefaultValue();
			}
			if (!isDefault){
				return false;
			}
		}
		return isDefault;
	}
	
	/**
	 * Variant for callers that already hold the scope set; a null or empty set gives false.
	 */
	public static boolean isDefaultValue(MFacesContext context,Set validScopeIds,String formTid,String componentId) {
		if(validScopeIds==null||validScopeIds.size()==0){
			return false;
		}
		return isDefaultValue(formTid, validScopeIds, componentId);
	}
	
	/**
	 * Resolves the form's security info and then the user's valid scopes for it.
	 */
	public static Set getValidScopeIds(MFacesContext context,String formTid,String componentId) {
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		
		return getValidScopeIds(context, securityInfo, formTid);
	}

	/**
	 * The security info stored on the request under MATRIX_FORM_SEC_INFOS is used whatever formTid
	 * is passed, and FormContainer is consulted only when that attribute is absent. The result may
	 * be null.
	 */
	public static FormSecurityInfo getFormSecurityInfo(String formTid) {
		HttpServletRequest request = (HttpServletRequest) MFacesContext
		.getCurrentInstance().getExternalContext().getRequest();
		FormSecurityInfo securityInfo = (FormSecurityInfo) request.getAttribute(FormConstants.MATRIX_FORM_SEC_INFOS);
		
		if(securityInfo==null)
			securityInfo = FormContainer.getInstance().getFormSecurityInfo(formTid);

		return securityInfo;
	}

	/**
	 * A blank condition counts as true, so a condition set with no condition always decides the
	 * checks that call this method. The literal words true and false are handled directly, and any
	 * other text is evaluated by the "expressionHelper" service. Any exception makes the condition
	 * false.
	 */
	private static boolean evaluateCondition(String condition) {
		try {
			if (condition == null || condition.trim().length() == 0) {
				return true;
			}
			if ("true".equalsIgnoreCase(condition)) {
				return true;
			}
			if ("false".equalsIgnoreCase(condition)) {
				return false;
			}

			// Boolean words are rewritten as 1 and 0 only after a space or "==", e.g.
			// "#{v.flag}==true" becomes "#{v.flag}==1 " and "a == true" becomes "a == 1 ". A form
			// such as "!=true" is left unchanged.
			condition = StringUtils.replace(condition, " true", " 1 ");
			condition = StringUtils.replace(condition, "==true", "==1 ");
			condition = StringUtils.replace(condition, " false", " 0 ");
			condition = StringUtils.replace(condition, "==false", "==0 ");

			ExpressionHelper helper = (ExpressionHelper) MFormContext
					.getService("expressionHelper");
			// The helper returns a result string, and ExpressionHelper.getFlag converts it into
			// the boolean.
			condition = helper.getConditionResult(condition);
			return ExpressionHelper.getFlag(condition);
		} catch (Exception e) {
			// a condition that cannot be evaluated counts as not met
		}
		return false;
	}

	/**
	 * Lists the property mids of DataObject form variables that this component's conditions
	 * reference in the form "#{varId.mid}". For example, variable "order" with property "amount"
	 * is found by searching for "#{order.amount}" and adds "amount". The same mid can be added
	 * more than once; executeSecurity removes the duplicates.
	 */
	public static List handleCondition(MFacesContext context,
			String formTid, String componentId) {
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		FormModel formModel = (FormModel) context
				.getExternalContext().getRequestMap().get(
						ActionConstants.FORM_MODEL);
		List<FormVariable> formVars = formModel.getFormVariables();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		
		List mainList = new ArrayList();
		boolean flag = true;
		if(securityInfo==null){
			flag = true;
		}
		
		Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
		if(validScopeIds!=null&&validScopeIds.size()>0){
			// Only the first scope in the set's iteration order is consulted, not every valid
			// scope.
			String scopeId = (String) validScopeIds.iterator().next();
			String fullId = scopeId + "_" + componentId;
			AuthorizationInfo auInfo = securityInfo
					.getAuthorizationInfo(fullId);
			if(auInfo !=null){
				String componentauthId = auInfo.getComponentId();
				// The entry must belong to this component; otherwise the result is an empty list.
				if(componentId.equals(componentauthId)){
					List conditionSets = auInfo.getConditionSet();
					
					if (conditionSets != null && conditionSets.size() > 0) {
						for (Iterator iter2 = conditionSets.iterator(); iter2.hasNext();) {
							FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2.next();
							String condition = conditionSet.getCondition();
							for (FormVariable formInfo : formVars) {
								// The entity's properties are looked up again for every variable
								// of every condition set.
								List properties = formStore.getEntityPropsByName(formInfo.getEntity());
								if (formInfo.getType().equals("DataObject")&&formInfo != null) {
									for (Iterator iter = properties.iterator(); iter.hasNext();) {
										PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
										String mid = basicInfo.getMid();
										String id = "#{"+formInfo.getId()+"."+mid+"}";
										if(condition.contains(id)){
											mainList.add(mid);
										}
									}
												
											
								}
							}
						}
					}
				}
			}
			
		}
		
		return mainList ;
	}
	
	/**
	 * Collects the editable components of the form model held in the request, starting at its view
	 * root.
	 */
	public List getEditItems() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) context.getExternalContext().getRequestMap().get(
						ActionConstants.FORM_MODEL);
		List list = new ArrayList();
	
		handleSubComponent(formModel.getViewRoot(), list);

		return list;
	}
	/**
	 * Non-hidden inputs and the listed custom selector and file types are added and not searched
	 * further. Any other component with children is searched recursively.
	 */
	private void handleSubComponent(MUIComponent component,List list) {
		List children = component.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			MUIComponent subCom = (MUIComponent) iter.next();
			
			if (subCom instanceof MUIInput&&!(subCom instanceof InputHidden)) {
				list.add(subCom);
				continue;
			}
			// EditList has no continue, so it is added and its children are still searched, which
			// collects its inner inputs as well.
			if (subCom instanceof EditList) {
				list.add(subCom);
			}
			if (subCom instanceof CustomComponent) {
				String type = ((CustomComponent)subCom).getCustomType();
				if("userSelect".equals(type) 
						|| "usersSelect".equals(type)
						|| "depSelect".equals(type) 
						|| "depsSelect".equals(type)
						|| "singleFile".equals(type)
						|| "multiFile".equals(type) 
						|| "relativeArchive".equals(type)){
					list.add(subCom);
					continue;
				}
			}
			
			if (subCom.getChildCount() > 0){
				handleSubComponent(subCom, list);
			}
		}
	} 

	
	/**
	 * Gathers the properties referenced by the conditions of every editable component, removes
	 * duplicates, and attaches Matrix.blurJSDisplay(id) to each matching component, so that
	 * changing a value on the client triggers a display check for that id.
	 */
	@Override
	public void executeSecurity() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		RenderKitUtils.isHtml5(context);
		FormModel formModel = (FormModel) context
				.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List comList = getEditItems();
		String formTid = formModel.getFtid();
		List allList = new ArrayList();
		for (int i = 0; i < comList.size(); i++) {
			MUIComponent com1 = (MUIComponent) comList.get(i);

			List list = handleCondition(context, formTid, com1.getId());
			allList.addAll(list);

		}
		// In-place duplicate removal that keeps the first occurrence. The inner loop runs
		// backwards, so a removal never shifts an index not yet visited. Example: [a,b,a,c,b]
		// becomes [a,b,c,b] when m=0, then [a,b,c] when m=1.
		for (int m = 0; m < allList.size()-1; m++) {
			for (int j = allList.size()-1; j > m; j--) {
				if (allList.get(j).equals(allList.get(m))) {
					allList.remove(j);
				}
			}
		}
    	String jssrc = formModel.getJsSrc();
		if (allList != null && allList.size() > 0) {
			StringBuffer blurJS = new StringBuffer();
			if(jssrc!=null&&jssrc.trim().length()>0){
		    	blurJS.append("; ");
			}
			
			for (int i = 0; i < allList.size(); i++) {
				String id = (String) allList.get(i);
				// The collected mids are looked up as component ids in the current view root; ids
				// with no component are skipped.
				MUIComponent componentclick = FacesUtils.findComponentById(
						MFacesContext.getCurrentInstance().getViewRoot(), id);
				if(componentclick!=null){
					
					if(componentclick instanceof FormItem){// a FormItem wraps the actual editing component
						MUIComponent subEditItem =((FormItem)componentclick).getSubEditCom();
						if(subEditItem!=null&&subEditItem instanceof MUIInput){
							componentclick = subEditItem;
						}else{
							// A FormItem whose sub-component is not an input gets no handler.
							continue;
						}
					}
					
					if (componentclick instanceof MUIInput ) {
						MUIInput com1 = (MUIInput)componentclick;
						// Choice components receive the call on onchange and all other inputs on
						// onblur. The call is appended to any existing handler with no separator,
						// e.g. "doX();" becomes "doX();Matrix.blurJSDisplay('amount');".
						if(com1 instanceof ComboBox||com1 instanceof CheckBoxGroup||com1 instanceof CheckBox||com1 instanceof RadioGroup||com1 instanceof Radio){
							String change = com1.getOnchange();
					    	if(change!=null&&change.trim().length()>0){
						    	change +="Matrix.blurJSDisplay('"+id+"');";
					    	}else{
						    	change ="Matrix.blurJSDisplay('"+id+"');";
					    	}
					    	com1.setOnchange(change);
						}else{
					    	String blur = com1.getOnblur();
					    	if(blur!=null&&blur.trim().length()>0){
						    	blur +="Matrix.blurJSDisplay('"+id+"');";
					    	}else{
						    	blur ="Matrix.blurJSDisplay('"+id+"');";
					    	}
					    	com1.setOnblur(blur);
					    }
					}else if(componentclick instanceof CustomComponent){
						CustomComponent com1 = (CustomComponent)componentclick;
						String change = "Matrix.blurJSDisplay('"+id+"');";
				    	// For custom components the call is set through setPropertyE and replaces
				    	// its previous value.
				    	com1.setPropertyE(change);
					}
				}
			}
			
		}

	}

	/**
	 * Returns the component ids of every authorization entry, across all scopes and not only the
	 * user's, that has at least one non-blank condition. The set is empty when there is no
	 * security info or no entry map.
	 */
	public Set getAdvancedSecComIds(MFacesContext context,String formTid) { 
		Set adSecComIds = new HashSet();
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		boolean isDisplay = true;
		if (securityInfo == null) {
			return adSecComIds;
		}
		HashMap map = securityInfo.getAuthorizationInfos();
		if (map == null) {
			return adSecComIds;
		}
		for (Iterator iter = map.values().iterator(); iter.hasNext();) {
			AuthorizationInfo auInfo = (AuthorizationInfo) iter.next();
			boolean isSetAdSec = false;
			if (auInfo != null) {
				List conditionSets = auInfo.getConditionSet();
				if (conditionSets != null && conditionSets.size() > 0) {
					for (Iterator iter2 = conditionSets.iterator(); iter2.hasNext();) {
						FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2.next();
						String condition = conditionSet.getCondition();
						if (condition != null && condition.trim().length() > 0) {
							isSetAdSec = true;
							break;
						}
					}
				}
			}
			if (isSetAdSec){
				adSecComIds.add(auInfo.getComponentId());
			}
		}
			
		return adSecComIds;
	} 

	/**
	 * Redis counterpart of the display check. A missing or empty scope set shows the component.
	 * The decision rules are the same: conditionSecurity 2 hides, and any entry allowing display
	 * wins.
	 */
	private static boolean isRenderedComponent4Redis(MFacesContext context, String formTid,
			String componentId) {
		Set validScopeIds = getValidScopeIds4Request((HttpServletRequest) context.getExternalContext().getRequest(),formTid);
		if (validScopeIds == null||validScopeIds.isEmpty()) {
			return true;
		}
		boolean isDisplay = true;
		List<AuthorizationInfo> authorizationInfos = getAuthorizationInfos4Request(
				(HttpServletRequest) context.getExternalContext().getRequest(), 
				validScopeIds, componentId);
		for (AuthorizationInfo auInfo:authorizationInfos) {
			if (auInfo == null || !componentId.equals(auInfo.getComponentId())) {
				continue;
			}
			isDisplay = true;
			if (auInfo != null) {
				List conditionSets = auInfo.getConditionSet();
				if (conditionSets != null && conditionSets.size() > 0) {
					for (Iterator iter2 = conditionSets.iterator(); iter2
							.hasNext();) {
						FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2
								.next();
						String condition = conditionSet.getCondition();
						if (evaluateCondition(condition)) {
							int secType = conditionSet
									.getConditionSecurity();
							if (secType == 2) {
								return false;
							} else {
								return true;
							}
						}
					}
				}
				isDisplay = auInfo.isDisplay();
			}
			if (isDisplay){
				return true;
			}
		}
		return isDisplay;
	}

	/**
	 * Same rules as isRenderedComponent, but before evaluation every "fromVar." in a condition is
	 * replaced by "toVar.", e.g. "row.amount>0" becomes "item.amount>0" for fromVar "row" and
	 * toVar "item". There is no separate Redis branch; the scopes come from getValidScopeIds in
	 * either mode.
	 */
	public static boolean isRenderOperation(MFacesContext context, String formTid,
			String componentId, String fromVar, String toVar) {
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);

		if (securityInfo == null) {
			return true;
		}
		Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
		boolean isDisplay = true;
		for (Iterator iter = validScopeIds.iterator(); iter.hasNext();) {
			String scopeId = (String) iter.next();
			String fullId = scopeId + "_" + componentId;
			AuthorizationInfo auInfo = securityInfo
					.getAuthorizationInfo(fullId);
			if (auInfo == null) {
				continue;
			}
			isDisplay = true;
			if (auInfo != null) {
				List conditionSets = auInfo.getConditionSet();
				if (conditionSets != null && conditionSets.size() > 0) {
					for (Iterator iter2 = conditionSets.iterator(); iter2
							.hasNext();) {
						FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2
								.next();
						String condition = conditionSet.getCondition();
						if (condition != null && condition.trim().length() > 0) {
							condition = StringUtils.replace(condition, fromVar + ".",
									toVar + ".");
						}
						if (evaluateCondition(condition)) {
							int secType = conditionSet
									.getConditionSecurity();
							if (secType == 2) {
								return false;
							} else {
								return true;
							}
						}
					}
				}
				isDisplay = auInfo.isDisplay();
			}
			if (isDisplay){
				return true;
			}
		}
		return isDisplay;
	} 
	
	/**
	 * Returns the first non-blank condition text found among this component's entries in the
	 * user's valid scopes, without evaluating it. It returns null when there is no security info
	 * or no condition. The form id is taken from the form model in the request.
	 */
	public static String getOperationCondition(MFacesContext context,
			String componentId) {
		FormModel formModel = (FormModel) context
		.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		String formTid = formModel.getFtid();
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);
		
		if (securityInfo == null) {
			return null;
		}
		Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
		boolean isDisplay = true;
		for (Iterator iter = validScopeIds.iterator(); iter.hasNext();) {
			String scopeId = (String) iter.next();
			String fullId = scopeId + "_" + componentId;
			AuthorizationInfo auInfo = securityInfo.getAuthorizationInfo(fullId);
			if (auInfo == null) {
				continue;
			}
			isDisplay = true;
			if (auInfo != null) {
				List conditionSets = auInfo.getConditionSet();
				if (conditionSets != null && conditionSets.size() > 0) {
					for (Iterator iter2 = conditionSets.iterator(); iter2.hasNext();) {
						FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2.next();
						String condition = conditionSet.getCondition();
						if (condition != null && condition.trim().length() > 0) {
							return condition;
						}
					}
				}
				isDisplay = auInfo.isDisplay();
			}
		}
		return null;
	}

	/**
	 * True when any of this component's entries in a valid scope has a non-blank condition; false
	 * when there is no security info.
	 */
	public static boolean hasCondition(MFacesContext context,
			String componentId) {
		FormModel formModel = (FormModel) context
		.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		String formTid = formModel.getFtid();
		FormSecurityInfo securityInfo = getFormSecurityInfo(formTid);

		if (securityInfo == null) {
			return false;
		}
		Set validScopeIds = getValidScopeIds(context, securityInfo, formTid);
		boolean isDisplay = true;
		for (Iterator iter = validScopeIds.iterator(); iter.hasNext();) {
			String scopeId = (String) iter.next();
			String fullId = scopeId + "_" + componentId;
			AuthorizationInfo auInfo = securityInfo
					.getAuthorizationInfo(fullId);
			if (auInfo == null) {
				continue;
			}
			
			if (auInfo != null) {
				List conditionSets = auInfo.getConditionSet();
				if (conditionSets != null && conditionSets.size() > 0) {
					for (Iterator iter2 = conditionSets.iterator(); iter2
							.hasNext();) {
						FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2
								.next();
						String condition = conditionSet.getCondition();
						if (condition != null && condition.trim().length() > 0) {
								return true;
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * The scope set is computed once per request through MSecurityRedisSingleton and stored as a
	 * request attribute for later calls. A null result is stored too, but it is recomputed next
	 * time. With a null formTid only the cached value, possibly null, is returned.
	 */
	private static Set getValidScopeIds4Request(HttpServletRequest request,String formTid){
		Set set = (Set)MFormContext.getRequestAttribute(MSecurityRedisSingleton.MATRIX_FORM_AUTH_VALID_SCOPE);
		if(set==null && formTid != null){
			set = MSecurityRedisSingleton.getInstance().getValidScopeIds(MFacesContext.getCurrentInstance(), formTid);
			request.setAttribute(MSecurityRedisSingleton.MATRIX_FORM_AUTH_VALID_SCOPE, set);
		}
		return set;
	}

	/**
	 * A list stored on the request is used as it is, for any component, which is why callers
	 * filter by componentId. Otherwise the entries are fetched from MSecurityRedisSingleton for
	 * these scopes and this component, and they are not stored on the request.
	 */
	private static List<AuthorizationInfo> getAuthorizationInfos4Request(HttpServletRequest request,Set validScopeIds,String componentId){
		List<AuthorizationInfo> authorizationInfos = (List<AuthorizationInfo>)MFormContext.getRequestAttribute(MSecurityRedisSingleton.MATRIX_FORM_AUTH_SECURITY_LIST);
		if (authorizationInfos == null) {
			authorizationInfos = MSecurityRedisSingleton.getInstance().getAuthorizationInfos(validScopeIds, componentId);
		}
		return authorizationInfos;
	}
}
