/*
 * Finds the newest query setting or application setting of a form that the current user may
 * access, and builds the hidden inputs that carry that key to the page. checkHasAuthFirstQuerySet
 * reads the user's id, roles, all departments and positions from MFormContext. It turns them into
 * an OR criteria with generateCriteria2 and uses that as an authorization subquery in an HQL
 * lookup through DataService. addInputHiddens then writes the found key, the mode and other values
 * as hidden fields into the FormModel and also returns them as a list. The mode string "false"
 * selects the application-setting tables and labels; any other value, null included, selects the
 * query-setting ones.
 */
package com.gallarel.servlet;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

public class BizDataListUtil {

	/**
	 * 查找用户拥有数据权限的最新查询设置（或应用设置）的主键
	 */
	public static String checkHasAuthFirstQuerySet(String templateId,String mIsQueryMode) {
		// Stays null when the user is authorized for no setting of the form, so callers must
		// accept a null key.
		String uuid=null;
		
		MFUser mFUser = MFormContext.getUser();
		String userId = mFUser.getUserId();
		List roleId = mFUser.getRoleIds();
		List depId = mFUser.getTotalDepIds();// 这里需要计算用户的所有部门,不仅仅主部门
		List position = mFUser.getPositions();
		String criteria = generateCriteria2(userId, depId, roleId, position);

		DataService dataService = (DataService) MFormContext.getService("DataService");
		// Only the exact string "false" takes this branch; null, blank or "true" fall through to
		// QuerySetInfo.
		if(mIsQueryMode!=null&&mIsQueryMode.trim().length()>0&&"false".equals(mIsQueryMode)){
			String authStr = "select utiliId from UtiliAuth where " + criteria;
			// The catalog and authorization conditions are repeated inside the max(lastEdit)
			// subquery, so the maximum is taken only over rows the user may see, not over every
			// setting of the form.
			String hql="from Utilization where catalogId in(select uuid from UtilizationTree where formId='"+escapeHql(templateId)+"') and uuid in ("+authStr+") and lastEdit=(select max(lastEdit) from Utilization where catalogId in(select uuid from UtilizationTree where formId='"+escapeHql(templateId)+"') and uuid in ("+authStr+"))";
			Utilization utilization=(Utilization)dataService.queryObject(hql, null);
			if(null!=utilization){
				uuid=utilization.getUuid();
			}
		}else{
			String authStr = "select queryId from Auth where " + criteria;
			String hql="from QuerySetInfo where catalogId in (select uuid from Catalog where formId='"+escapeHql(templateId)+"') and uuid in ("+authStr+") and lastEdit=(select max(lastEdit) from QuerySetInfo where catalogId in (select uuid from Catalog where formId='"+escapeHql(templateId)+"') and uuid in ("+authStr+"))";
			QuerySetInfo querySetInfo=(QuerySetInfo)dataService.queryObject(hql, null);
			if(null!=querySetInfo){
				uuid=querySetInfo.getUuid();
			}
		}
		return uuid;
	}
	
	
	/**
	 * Builds one parenthesized OR over type codes 1 user, 2 department, 3 role and 4 position,
	 * with columns that both Auth and UtiliAuth must have. Example: userId u1, depId [d1] and
	 * empty roles and positions give " ( ( userId ='u1' AND type =1 )  OR  ( depId ='d1' AND type
	 * =2 )  ) ".
	 */
	public static String generateCriteria2(String userId, List depId, List roleId, List position) throws MFFoundationException {
		// Roles are copied into a new list, so the caller's list is never changed here.
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleId);
		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( userId ='" + userId + "' AND type =1");
		sql.append(" ) ");
		// 部门
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depId.size(); i++) {
			String depid = (String) depId.get(i);
			// " OR " is added only between entries, never before the first one.
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='" + depid + "' AND type =2");
			groupCriteria.append(" ) ");
		}

		// 角色
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleIdValue = (String) totalRoleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='" + roleIdValue + "' AND type=3");
			titleCriteria.append(" ) ");
		}

		// 任职的角色及其限制部门
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < position.size(); i++) {
			MFRole positionRole = (MFRole) position.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			// A position matches only when its limit department and its role both match the same
			// row.
			positionCriteria.append(" ( depId ='" + positionRole.getLimitDepId() + "' AND roleId='" + positionRole.getRoleId() + "' AND type =4 ");
			positionCriteria.append(" ) ");
		}

		// A section is appended only when it has entries, so no dangling " OR " appears. The user
		// clause is always present, so the result is never empty parentheses.
		if (depId.size() >= 1) {
			sql.append(" OR ");
			sql.append(groupCriteria.toString());
		}

		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ");
			sql.append(titleCriteria.toString());
		}

		if (positionCriteria.length() > 0) {
			sql.append(" OR ");
			sql.append(positionCriteria.toString());
		}

		sql.append(" ) ");
		return sql.toString();
	}
	
	/**
	 * Each field is added both to initModel and to the returned list, in the order formId,
	 * templateId, mIsQueryMode, then uuids and ftid when they apply, then userId.
	 */
	public static List<InputHidden> addInputHiddens(FormModel initModel,String formId,String uuid,String mIsQueryMode){
		List<InputHidden> inputHiddens=new ArrayList<InputHidden>();
		
		//定义表单编号
		InputHidden formIdHidden = new InputHidden();
		formIdHidden.setId("formId");
		formIdHidden.setName("表单编码");
		formIdHidden.setDefaultValue(formId);
		formIdHidden.setDisabled(false);
		formIdHidden.setRequired(false);
		initModel.getInputHiddens().add(formIdHidden);
		inputHiddens.add(formIdHidden);
		
		//查询设置的uuid
		InputHidden templateIdHidden = new InputHidden();
		templateIdHidden.setId("templateId");
		templateIdHidden.setName("查询设置主键");
		if(mIsQueryMode!=null&&mIsQueryMode.trim().length()>0&&"false".equals(mIsQueryMode)){
			templateIdHidden.setName("应用设置主键");
		}
		// The setting key may be null when checkHasAuthFirstQuerySet found nothing.
		templateIdHidden.setDefaultValue(uuid);
		templateIdHidden.setDisabled(false);
		templateIdHidden.setRequired(false);
		inputHiddens.add(templateIdHidden);
		initModel.getInputHiddens().add(templateIdHidden);
		
		//判断是：查询设置模式或是应用设置模式
		InputHidden modeHidden = new InputHidden();
		modeHidden.setId("mIsQueryMode");
		modeHidden.setName("查询设置标志");
		if(mIsQueryMode!=null&&mIsQueryMode.trim().length()>0&&"false".equals(mIsQueryMode)){
			modeHidden.setName("应用设置标志");
		}
		modeHidden.setDefaultValue(mIsQueryMode);
		modeHidden.setDisabled(false);
		modeHidden.setRequired(false);
		inputHiddens.add(modeHidden);
		initModel.getInputHiddens().add(modeHidden);
		
		if(mIsQueryMode!=null&&mIsQueryMode.trim().length()>0&&"false".equals(mIsQueryMode)){
			//应用设置模式下添加列表选择数据的主键
			InputHidden uuidsHidden = new InputHidden();
			// This field gets no default value; it carries the keys of the rows selected in the
			// list.
			uuidsHidden.setId("uuids");
			uuidsHidden.setName("列表选择数据的主键");
			uuidsHidden.setDisabled(false);
			uuidsHidden.setRequired(false);
			initModel.getInputHiddens().add(uuidsHidden);
			inputHiddens.add(uuidsHidden);
		}
		
		
		//查找表单的FTID
		String hql="select ftid from FormInfo where mid = (select formId from Utilization where uuid = '"+escapeHql(uuid)+"')";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// The key is mapped through Utilization.formId to FormInfo.mid. When no row matches, obj
		// is null, ftid stays null and the ftid field is skipped.
		Object obj = dataService.queryObject(hql, null);
		String ftid=null;
		if(null!=obj){
			ftid = obj.toString();
		}
		
		if(null!=ftid&&ftid.trim().length()>0){
			InputHidden ftidHidden = new InputHidden();
			ftidHidden.setId("ftid");
			ftidHidden.setName("ftid");
			// ftid and userId are set with setValue, while the earlier fields use setDefaultValue.
			ftidHidden.setValue(ftid);
			ftidHidden.setDisabled(false);
			ftidHidden.setRequired(false);
			initModel.getInputHiddens().add(ftidHidden);
			inputHiddens.add(ftidHidden);
		}
		
		
		//将当前用户id存放到inputhidden中
		InputHidden userIdHidden = new InputHidden();
		userIdHidden.setId("userId");
		userIdHidden.setName("userId");
		userIdHidden.setValue(MFormContext.getUser().getUserId());
		userIdHidden.setDisabled(false);
		userIdHidden.setRequired(false);
		initModel.getInputHiddens().add(userIdHidden);
		inputHiddens.add(userIdHidden);
		
		return inputHiddens;
	}
	
	// 转义HQL字符串字面量中的单引号
	private static String escapeHql(String value) {
		// Null passes through unchanged. Each single quote is doubled, so a'b becomes a''b and the
		// value stays inside its quoted HQL literal.
		return value == null ? null : value.replace("'", "''");
	}
	
}
