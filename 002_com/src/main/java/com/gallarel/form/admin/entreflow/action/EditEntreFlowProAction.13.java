package com.gallarel.form.admin.entreflow.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.servlet.FormPathContent;

import commonj.sdo.DataObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {
	@Resource
	FormInfoService formInfoService;

	// -------------------部门变量将数据库存储的id值转换后为UI显示值-----------------------------
	private String convertCondition2Name(String condition) {
		// Rewrites a stored condition into display text: variable ids become labels, and org,
		// number and code ids become names. A null condition returns "".
		if (condition != null) {
			FormStore formStore = (FormStore) MFormContext
					.getService("matrixFormStore");
			List<FormVariable> formVars=null;
			try{
				DataService dataService = (DataService) MFormContext
						.getService("DataService");
				FormModel model = null;
				String mid = (String) request.getSession().getAttribute(
						"COMPOSITE_TEMPLATE_FORM_MID");
				// A composite template id in the session takes precedence: its form model is the
				// one with the highest m_version for that m_id, not the action's own form.
				if (mid != null) {
					// single quotes are doubled so the id stays inside the SQL literal
					String safeMid = mid.replace("'", "''");
					String mUuid = (String) dataService.querySqlValue(
							"select m_uuid from mf_tmpl_form where m_id = '"
									+ safeMid
									+ "' and m_version = (select max(m_version) from mf_tmpl_form where m_id = '"
									+ safeMid + "')", null, null);
					String entity = FormPathContent.getInstance()
							.getEntityFromPath(mUuid);
					model = formInfoService.getFormModelByFormTmplId(mUuid,
							entity);
				} else {
					model = this.getFormModel();
				}
				// Starts empty so the loop below does nothing when no model is found.
				formVars =new ArrayList<FormVariable>();
				Map<String, List> datasources = getFormDataSource(model);
				if (model != null) {
					formVars = model.getFormVariables();
				}
				for (Iterator<FormVariable> itter = formVars.iterator(); itter
						.hasNext();) {
					FormVariable formInfo = (FormVariable) itter.next();

					List properties = CommonHelper.getEntityProps(
							formInfo.getId(), datasources);
					if (formInfo.getType().equals("DataObject")) {
						for (Iterator iter = properties.iterator(); iter
								.hasNext();) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
									.next();
							//父名.字段名 
							String optValue = formInfo.getId() + "."
									+ basicInfo.getMid();
							
							String optText ="[主表]" + basicInfo.getName();
							
							String editorType = basicInfo.getEditorType();

							// The quoted form must be replaced before the bare one. Otherwise the
							// bare replace would turn '#{v.f}' into '{[主表]name}' and the quotes
							// would surround braces.
							condition = condition.replace("'#{" + optValue
									+ "}'", "'" + optText + "'");
							condition = condition.replace("#{" + optValue + "}",
									"{" + optText + "}");
						}
						// The two system date fields are replaced for DataObject variables only.
						condition = condition.replace("#{"
								+ formInfo.getId() + ".createDate}", "[创建时间]");
						condition = condition.replace("#{"
								+ formInfo.getId() + ".lastModifyDate}",
								"[修改时间]");
					} else {
						for (Iterator iter = properties.iterator(); iter
								.hasNext();) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
									.next();
							
							String optValue = formInfo.getId() + "."
									+ basicInfo.getMid();
							String editorType = basicInfo.getEditorType();
							String optText;
							// Ids ending in AllListVar are labelled 重复表, but ids ending in
							// RAllListVar are labelled 重复节, like every other non-DataObject
							// variable.
							if (formInfo.getId().endsWith("AllListVar") && !formInfo.getId().endsWith("RAllListVar")) {
								optText = "[重复表]"+ basicInfo.getName();
							}else {
								optText = "[重复节]"+ basicInfo.getName();
							}
							// As above, the quoted bracket form is replaced before the bare one.
							condition = condition.replace("'[" + optValue
									+ "]'", "'" + optText + "'");
							condition = condition.replace("[" + optValue + "]",
									"{" + optText + "}");
						}
					}
				}
			}
			catch (Exception e) {
				// A failed model lookup is only printed. The org, date and function conversions
				// below still run on whatever has been converted so far.
				e.printStackTrace();
			}

			//部门属性
			for (int i = 0; i < orgVarArray.length; i++) {
				String reg = "[" + orgVarArrayVal[i] + "]";
				String replaceStr = "[" + orgVarArray[i] + "]";
				condition = condition.replace(reg, replaceStr);
			}
			for (int i = 0; i < dateVarArray.length; i++) {
				String reg = "[" + dateVarArrayVal[i] + "]";
				String replaceStr = "[" + dateVarArray[i] + "]";
				condition = condition.replace(reg, replaceStr);
			}
			condition = condition.replace("[主表]mBizId", "[主表]业务主键");
			
			//部门包含、不包含部门
			condition = converId2Name(condition, "{部门包含", "{depInclude");
			condition = converId2Name(condition, "{部门不包含", "{depUninclude");
			
			//角色包含、不包含角色
			condition = converId2Name(condition, "{角色包含", "{roleInclude");
			condition = converId2Name(condition, "{角色不包含", "{roleUninclude");
			
			//当前部门包含
			condition = converId2Name(condition, "{当前部门包含", "{currentdepInclude");
			condition = converId2Name(condition, "{当前部门不包含", "{currentdepUninclude");
			
			//部门包含、不包含部门(旧-兼容)
			condition = converId2NameOld(condition, "部门包含", "depInclude");
			condition = converId2NameOld(condition, "部门不包含", "depUninclude");
			
			//角色包含、不包含角色（旧-兼容）
			condition = converId2NameOld(condition, "角色包含", "roleInclude");
			condition = converId2NameOld(condition, "角色不包含", "roleUninclude");
			
			//部门
			condition = converId1Name(condition, "{部门", "{dep");
			//角色
			condition = converId1Name(condition, "{角色", "{role");
			//人员
			condition = converId1Name(condition, "{人员", "{user");
			
			//当前部门
			condition = converId1Name(condition, "{当前部门", "{currentDep");
			//流水号
			condition = converId3Name(condition, "{流水号", "{number");
			//代码
			condition = converId4Name(condition, "{代码", "{code");
			

		}

		if (condition == null) {
			condition = "";
		}
		return condition;
	}

	/**
	 * Rewrites each methodId(param1,'id1,id2,...')} into methodName(label,'name1,name2,...')}. The
	 * loop ends only when no methodId( remains, so each pass must replace the token it found.
	 */
	private static String converId2Name(String express, String methodName,
			String methodId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int index = express.indexOf(methodId + "(");
		while (index >= 0) {
			String express2 = express.substring(index + methodId.length() + 1);
			// The parameters end at the first ")", so they cannot contain one.
			int endIndex = express2.indexOf(")");
			String paramsValue = express2.substring(0, endIndex);
			if (paramsValue != null) {
				String[] params = paramsValue.split(",");
				String param1 = params[0];
				String param2 = null;
				// Everything after param1 and between the outer quotes. For example,
				// 'curDepId','10,20' gives param2 "10,20".
				param2 = paramsValue.replace(param1 + ",", "");
				param2 = param2.substring(param2.indexOf("'") + 1, param2
						.lastIndexOf("'"));
				String[] result = param2.split(",");
				StringBuffer condition = new StringBuffer();
				StringBuffer fieldStr = new StringBuffer();
				boolean isOracle = false;
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties()
						.getDbType())) {
					isOracle = true;
				}
				boolean operation = false;
				if (result != null && result.length > 0) {
					condition.append("(");
					boolean flag = false;
					int i=1;
					for (String name : result) {
						
						// A [..] entry is a field reference. It is kept as param2 and is not
						// looked up.
						if ( name.startsWith("[") && name.endsWith("]")) {
							param2 = name;
						} else {
							operation = true;  //是否存在部门或角色
							if (flag) {
								condition.append(",");
								fieldStr.append(",");
							}
							condition.append("'");
							condition.append(name.replace("'", "''"));
							condition.append("'");
							fieldStr.append("'");
							fieldStr.append(name.replace("'", "''"));
							fieldStr.append("'");
							// On Oracle, decode(id,'a','1','b','2') maps each id to its position.
							// Elsewhere, field(id,'a','b') does the same. This keeps the names in
							// the order the ids were listed.
							if(isOracle){
								fieldStr.append(",");
								fieldStr.append("'");
								fieldStr.append(i);
								fieldStr.append("'");
							}
							flag = true;
							i++;
						}
					}
					condition.append(")");
				}

				// A param1 with neither "Dep" nor "[" after its first character takes the role
				// branch. For example, 'curRoleId' is a role and 'curDepId' is a department.
				if (param1.indexOf("Dep") <= 0 && param1.indexOf("[") <= 0) {
					if (param2 != null && param2.trim().length() > 0) {
						List<DataObject> roleList = null;
						if(isOracle){
							roleList = dataService
									.queryList(
											"from foundation.org.Role where roleId in "
													+ condition
													+ " order by decode(roleId,"+fieldStr+")", null);
						}else{
							roleList = dataService
									.queryList(
											"from foundation.org.Role where roleId in "
													+ condition
													+ " order by field(roleId,"+fieldStr+")", null);
						}
						
						StringBuffer roleIds = new StringBuffer();

						if (roleList != null && roleList.size() > 0) {
							for (DataObject role : roleList) {
								roleIds.append(role.getString("roleName"));
								// No comma follows any entry equal to the last one.
								if (!role.equals(roleList.get(roleList.size() - 1))) {
									roleIds.append(",");
								}
							}
						}
						param2 = roleIds.toString();

					}
				} else {
					// Department names are looked up only when at least one non-bracket id was
					// present.
					if (param2 != null && param2.trim().length() > 0 && operation) {
						List<DataObject> deptList = null;
						if(isOracle){
							deptList = dataService
									.queryList(
											"from foundation.org.Department where sequenceId in "
													+ condition
													+ " and isDeleted = 0 order by decode(sequenceId,"+fieldStr+")", null);
						}else{
							deptList = dataService
									.queryList(
											"from foundation.org.Department where sequenceId in "
													+ condition
													+ " and isDeleted = 0 order by field(sequenceId,"+fieldStr+")", null);
						}
						
						StringBuffer deptIds = new StringBuffer();

						if (deptList != null && deptList.size() > 0) {
							for (DataObject dept : deptList) {
								deptIds.append(dept.getString("depName"));
								if (!dept.equals(deptList.get(deptList.size() - 1))) {
									deptIds.append(",");
								}
							}
						}
						param2 = deptIds.toString();

					}
				}

				// Known ids get Chinese labels. Any other param1 is kept unchanged.
				if ("'curDepId'".equals(param1)) {
					param1 = "'当前人部门编码'";
				} else if ("'startDepId'".equals(param1)) {
					param1 = "'发起人部门编码'";
				} else if ("'lastActDepId'".equals(param1)) {
					param1 = "'上一环节执行人部门编码'";
				} else if ("'curRoleId'".equals(param1)) {
					param1 = "'当前人角色编码'";
				} else if ("'startRoleId'".equals(param1)) {
					param1 = "'发起人角色编码'";
				} else if ("'lastActRoleId'".equals(param1)) {
					param1 = "'上一环节执行人角色编码'";
				}

				StringBuffer textBuffer = new StringBuffer();
				textBuffer.append(methodName + "("+param1+",'" + param2 + "')}");

				StringBuffer valueBuffer = new StringBuffer();
				valueBuffer.append(methodId + "(" + paramsValue + ")}");

				// Replaces every identical occurrence at once.
				express = express.replace(valueBuffer, textBuffer);
			}
			index = express.indexOf(methodId + "(");

		}
		return express;
	}

	/**
	 * Replaces methodId(id)} with methodName(name)} for one id per token. String concatenation
	 * turns a null name into the text "null".
	 */
	private static String converId1Name(String express, String methodName,
			String methodId) {

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int index = express.indexOf(methodId + "(");
		while (index >= 0) {
			String express2 = express.substring(index + methodId.length() + 1);
			int endIndex = express2.indexOf(")");
			String paramsValue = express2.substring(0, endIndex);
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId + "(" + paramsValue + ")}");
			StringBuffer textBuffer = new StringBuffer();
			if (express != null && express.trim().length() > 0) {
				// single quotes are doubled so the id stays inside the SQL literal
				String safeParamsValue = paramsValue.replace("'", "''");
				// The matches are not exclusive of each other. Each methodId adds only the lookups
				// whose prefix it contains.
				if(methodId.indexOf("{dep")!=-1){
					String depName = (String) dataService.querySqlValue(
							"select dep_name from mf_org_dep where sequence_id='"
									+ safeParamsValue + "' and is_deleted=0", null,
							null);
					textBuffer.append(methodName + "(" + depName + ")}");
				}
				if(methodId.indexOf("{role")!=-1){
					String roleName = (String) dataService.querySqlValue(
							"select role_name from mf_org_role where role_id='"
									+ safeParamsValue + "'", null, null);
					textBuffer.append(methodName + "(" + roleName + ")}");
				}
				if(methodId.indexOf("{user")!=-1){
					String userName = (String) dataService.querySqlValue(
							"select user_name from mf_org_user where user_id='"
									+ safeParamsValue + "' and is_deleted=0", null,
							null);
					textBuffer.append(methodName + "(" + userName + ")}");
				}
				if(methodId.indexOf("{currentDep")!=-1){
					String currentdeptName = (String) dataService.querySqlValue(
							"select dep_name from mf_org_dep where sequence_id='"
									+safeParamsValue+"' and is_deleted=0", null, null);
					textBuffer.append(methodName + "(" + currentdeptName + ")}");
				}
				
				
				express = express.replace(valueBuffer, textBuffer);
			}
			index = express.indexOf(methodId + "(");
		}
		return express;
	}

	/**
	 * Replaces {number(id)} with the name of the number definition.
	 */
	private static String converId3Name(String express, String methodName,
			String methodId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int index = express.indexOf(methodId + "(");
		while (index >= 0) {
			String express2 = express.substring(index + methodId.length() + 1);
			int endIndex = express2.indexOf(")");
			String paramsValue = express2.substring(0, endIndex);
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId + "(" + paramsValue + ")}");
			StringBuffer textBuffer = new StringBuffer();
			if (paramsValue != null) {
				String mName = (String) dataService.querySqlValue(
						"select m_name from mf_number_def where m_id = '"
								+ paramsValue.replace("'", "''") + "'", null, null);
				textBuffer.append(methodName + "(" + mName + ")}");
			}
			express = express.replace(valueBuffer, textBuffer);
			index = express.indexOf(methodId + "(");
		}
		return express;
	}

	/**
	 * Replaces {code(codeId:opt1,opt2)} with {代码(codeName:optName1,optName2)}. The token ends at
	 * ")}", so options may contain ")".
	 */
	private static String converId4Name(String express, String methodName,
			String methodId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int index = express.indexOf(methodId + "(");
		while (index >= 0) {
			String express2 = express.substring(index + methodId.length() + 1);
			int endIndex = express2.indexOf(")}");
			String paramValue = express2.substring(0, endIndex);
			// parameter has the form codeId:optionId1,optionId2,...
			String mId = paramValue.substring(0, paramValue.indexOf(":"));
			String mOptionId = paramValue.substring(paramValue.indexOf(":") + 1);

			String[] result = mOptionId.split(",");
			StringBuffer condition = new StringBuffer();
			if (result != null && result.length > 0) {
				condition.append("(");
				for (String id : result) {
					condition.append("'");
					condition.append(id.replace("'", "''"));
					condition.append("'");
					// No comma follows any id equal to the last one.
					if (!id.equals(result[result.length - 1]))
						condition.append(",");
				}
				condition.append(")");
			}

			String safeMId = mId.replace("'", "''");
			// Stays "" when the code id is not found, so the option query then matches only
			// options whose parent uuid is "".
			String parentId = "";
			List list = dataService.querySqlList(
					"select m_uuid from m_code where m_id = '" + safeMId + "'",
					null, null);
			if (list.size() > 0) {
				parentId = (String) list.get(0);
			}

			List list2 = dataService.querySqlList(
					"select m_name from m_code where m_id = '" + safeMId + "'",
					null, null);
			String mName = "";
			if (list2.size() > 0) {
				mName = (String) list2.get(0);
			}

			// No ORDER BY is applied, so option names follow the database's order, not the listed
			// order.
			List mOptionIdList = dataService.querySqlList(
					"select m_name from m_code where m_id in " + condition
							+ " and m_parent_uuid= '" + parentId + "'", null,
					null);
			StringBuffer optionNames = new StringBuffer();
			for (int i = 0; i < mOptionIdList.size(); i++) {
				optionNames.append(mOptionIdList.get(i));
				if (i != mOptionIdList.size() - 1) {
					optionNames.append(",");
				}
			}
			String mOptionName = optionNames.toString();
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName + "(" + mName + ":" + mOptionName
					+ ")}");
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId + "(" + mId + ":" + mOptionId + ")}");

			express = express.replace(valueBuffer, textBuffer);
			index = express.indexOf(methodId + "(");
		}
		return express;
	}

	/**
	 * Stored logged-in-user tokens. They map by index to orgVarArray when a condition is shown.
	 */
	private static String[] orgVarArrayVal = new String[] { "loger_id",
			"loger_name", "loger_deptId", "loger_deptName", "loger_topDeptId",
			"loger_topDeptName", "loger_orgId", "loger_orgName" };

	//系统属性 配置时日期属性显示
	private static String[] sysDataVarArray = new String[] { "创建时间", "修改时间" };
	//取值时对应日期属性
	private static String[] sysDataVarArrayVal = new String[] { "create_date", 
		"modify_date" };


	/**
	 * Arrays.asList returns a fixed-size view over the shared static array. set() changes it for
	 * every caller, and add() throws.
	 */
	public static List<String> getOrgVarsList() {
		return Arrays.asList(orgVarArray);
	}
	
	public static List<String> getDateVarsList() {
		return Arrays.asList(dateVarArray);
	}
	public static List<String> getSysDataVarsList() {
		return Arrays.asList(sysDataVarArray);
	}
	public static List<String> getDateValList() {
		return Arrays.asList(dateVarArrayVal);
	}
	public static List<String> getOrgValList() {
		return Arrays.asList(orgVarArrayVal);
	}
	public static List<String> getSysDataValList() {
		return Arrays.asList(sysDataVarArrayVal);
	}

	
}
