package com.gallarel.form.admin.entreflow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.servlet.FormPathContent;

import commonj.sdo.DataObject;
import java.util.ArrayList;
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
	private CatalogService catalogService;

	@Resource
	FormInfoService formInfoService;

	private static String[] orgVarArrayVal = new String[] { "loger_id", "loger_name",
			"loger_deptId", "loger_deptName", "loger_topDeptId", "loger_topDeptName",
			"loger_orgId", "loger_orgName", };

	private String entityFullName;

	private String catalogListToJson(List<CatalogInfo> catalogNodes, boolean isFolder) {
		String nodeIcon = request.getContextPath()
				+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png";
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				String proEntityType = null;
				CatalogInfo cata = catalogNodes.get(i);
				String mid = cata.getMid();
				String tenantId = cata.getTenantId();
				int nodeType = cata.getType();
				if (nodeType == 15) {
					proEntityType = entityFullName.trim() + mid;
				}
				if (nodeType == 16) {
					String parentUuid = cata.getParentUuid();
					proEntityType = catalogService.getNodeFullPath(parentUuid, mid);
				}
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(mid);
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"pdid\":\"");
				jsonStr.append(mid);
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getName());
				jsonStr.append("\",\"isFolder\":" + isFolder + ",");
				jsonStr.append("\"type\":");
				jsonStr.append(cata.getType());
				jsonStr.append(",\"icon\":");
				if (!isFolder) {
					jsonStr.append("\"" + nodeIcon + "\"");
				} else {
					jsonStr.append("\"jstree-node-offline\"");
				}
				jsonStr.append(",\"tenantId\":\"");
				jsonStr.append(tenantId);
				jsonStr.append("\"");
				jsonStr.append(",\"proEntityType\":\"");
				jsonStr.append(proEntityType);
				jsonStr.append("\"");
				jsonStr.append(",\"comType\":\"");
				jsonStr.append(cata.getComType());
				jsonStr.append("\",\"children\": true");
				jsonStr.append("}");
			}
		}

		jsonStr.append("]");
		return jsonStr.toString();
	}

	public void clearSession() {
		request.getSession().removeAttribute(ACTIVITY_MODEL_COPY);
	}

	public static String ACTIVITY_MODEL_COPY = "matrix_activity_copy";

	private MFExecutionService getExecutionService() {
		MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession()
				.getAttribute("ExecutionService");
		return service;
	}

	/**
	 * 将表达式中的所有条件名字转换为id
	 * 
	 */
	private String convertName2Condition(String condition) {
		if (condition != null) {
			try {
				// 获取当前的formModel
				FormModel model = null;
				String mid = (String) request.getSession().getAttribute(
						"COMPOSITE_TEMPLATE_FORM_MID");
				if (mid != null) {
					DataService dataService = (DataService) MFormContext
							.getService("DataService");
					String mUuid = (String) dataService
							.querySqlValue(
									"select m_uuid from mf_tmpl_form where m_id = '"
											+ mid.replace("'", "''")
											+ "' and m_version = (select max(m_version) from mf_tmpl_form where m_id = '"
											+ mid.replace("'", "''") + "')", null, null);
					String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
					model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
				}

				Map<String, List> datasources = getFormDataSource(model);
				List<FormVariable> formVars = new ArrayList<FormVariable>();
				if (model != null)
					formVars = model.getFormVariables();
				// 替换公式数据
				for (FormVariable formInfo : formVars) {
					List properties = CommonHelper.getEntityProps(formInfo.getId(), datasources);
					if (formInfo.getType().equals("DataObject")) {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							String optValue = formInfo.getId() + "." + basicInfo.getMid();
							String optText = "[主表]" + basicInfo.getName();
							String reg = "{" + optText + "}";
							String replaceStr = "#{" + optValue + "}";
							String reg1 = "'" + optText + "'";
							String replaceStr1 = "'#{" + optValue + "}'";
							condition = condition.replace(reg, replaceStr);
							condition = condition.replace(reg1, replaceStr1);
						}
						condition = condition.replace("[创建时间]", "#{" + formInfo.getId()
								+ ".createDate}");
						condition = condition.replace("[修改时间]", "#{" + formInfo.getId()
								+ ".lastModifyDate}");
					} else {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							String optValue = formInfo.getId() + "." + basicInfo.getMid();
							basicInfo.getEditorType();
							String optText;
							if (formInfo.getId().endsWith("AllListVar")
									&& !formInfo.getId().endsWith("RAllListVar")) {
								optText = "[重复表]" + basicInfo.getName();
							} else {
								optText = "[重复节]" + basicInfo.getName();
							}
							String reg = "{" + optText + "}";
							String reg1 = "'" + optText + "'";
							String replaceStr = "[" + optValue + "]";
							String replaceStr1 = "'[" + optValue + "]'";
							condition = condition.replace(reg, replaceStr);
							condition = condition.replace(reg1, replaceStr1);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			condition = condition.replace("[主表]业务主键", "[主表]mBizId");
			for (int i = 0; i < orgVarArray.length; i++) {
				String reg = "[" + orgVarArray[i] + "]";
				String replaceStr = "[" + orgVarArrayVal[i] + "]";
				condition = condition.replace(reg, replaceStr);
			}
			for (int i = 0; i < dateVarArray.length; i++) {
				String reg = "[" + dateVarArray[i] + "]";
				String replaceStr = "[" + dateVarArrayVal[i] + "]";
				condition = condition.replace(reg, replaceStr);
			}

			condition = convertName2Id(condition, "{部门包含", "{depInclude");
			condition = convertName2Id(condition, "{部门不包含", "{depUninclude");
			condition = convertName2Id(condition, "{角色包含", "{roleInclude");
			condition = convertName2Id(condition, "{角色不包含", "{roleUninclude");
			condition = convertName2Id(condition, "{当前部门包含", "{currentdepInclude");
			condition = convertName2Id(condition, "{当前部门不包含", "{currentdepUninclude");
			condition = convertName2IdOld(condition, "部门包含", "depInclude");
			condition = convertName2IdOld(condition, "部门不包含", "depUninclude");
			condition = convertName2IdOld(condition, "角色包含", "roleInclude");
			condition = convertName2IdOld(condition, "角色不包含", "roleUninclude");
			condition = convertName1Id(condition, "{部门", "{dep");
			condition = convertName1Id(condition, "{角色", "{role");
			condition = convertName1Id(condition, "{人员", "{user");
			condition = convertName1Id(condition, "{当前部门", "{currentDep");
			condition = convertName3Id(condition, "{流水号", "{number");
			condition = convertName4Id(condition, "{代码", "{code");
		}
		if (condition == null) {
			condition = "";
		}
		return condition;
	}

	/**
	 * 进行名字转换
	 * 
	 * @param express
	 * @param methodName
	 *            查询的方法名称 如：部门包含
	 * @param methodId
	 *            替换到文本中的方法名称
	 */
	private String convertName2Id(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 查询方法内容
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			// 将字符从指定位置截取到字符尾部
			String express2 = express.substring(index + methodName.length() + 1);
			int endIndex = express2.indexOf(")");
			// 获取括号中的内容
			String paramsValue = express2.substring(0, endIndex);
			if (paramsValue != null) {
				// 查出部门名字和人名
				String[] params = paramsValue.split(",");
				String param1 = params[0];
				String param2 = null;
				param2 = paramsValue.replace(param1 + ",", "");
				param2 = param2.substring(param2.indexOf("'") + 1, param2.lastIndexOf("'"));
				String[] result = param2.split(",");
				StringBuffer condition = new StringBuffer();
				StringBuffer fieldStr = new StringBuffer();
				boolean isOracle = false;
				String dbType = MFormContext.getFormProperties().getDbType();
				boolean operation = false;
				if ("Oracle".equalsIgnoreCase(dbType)) {
					isOracle = true;
				}
				if (result != null && result.length > 0) {
					condition.append("(");
					int i = 1;
					boolean flag = false;
					// 判断人员名称或者部门名称是 字符串，还是有流程或，是变量，比如当前部门
					for (String name : result) {
						if (name.startsWith("[") && name.endsWith("]")) {
							param2 = name;
						} else {
							operation = true;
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
							if (isOracle) {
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
					fieldStr.append(")");
				}
				// 当前包含标签中的第一个字，判断 是部门，还是角色
				if (param1.indexOf("部门") <= 0 && param1.indexOf("{") <= 0) {
					if (param2 != null && param2.trim().length() > 0) {
						List<DataObject> roleList = null;
						if (isOracle) {
							roleList = dataService.queryList(
									"from foundation.org.Role where roleName in " + condition
											+ " order by decode(roleName," + fieldStr + ")", null);
						} else {
							roleList = dataService.queryList(
									"from foundation.org.Role where roleName in " + condition
											+ " order by field(roleName," + fieldStr + ")", null);
						}
						StringBuffer roleIds = new StringBuffer();
						if (roleList != null && roleList.size() > 0) {
							for (DataObject role : roleList) {
								roleIds.append(role.getString("roleId"));
								if (!role.equals(roleList.get(roleList.size() - 1)))
									roleIds.append(",");
							}
						}
						param2 = roleIds.toString();
					}

				} else {
					if (param2 != null && param2.trim().length() > 0 && operation) {
						// 查询出部门
						List<DataObject> deptList = null;
						if (isOracle) {
							deptList = dataService.queryList(
									"from foundation.org.Department where depName in " + condition
											+ " and isDeleted = 0 order by decode(depName," + fieldStr
											+ ")", null);
						} else {
							deptList = dataService.queryList(
									"from foundation.org.Department where depName in " + condition
											+ " and isDeleted = 0 order by field(depName," + fieldStr + ")",
									null);
						}
						StringBuffer deptIds = new StringBuffer();
						if (deptList != null && deptList.size() > 0) {
							for (DataObject dept : deptList) {
								deptIds.append(dept.getString("sequenceId"));
								if (!dept.equals(deptList.get(deptList.size() - 1)))
									deptIds.append(",");
							}
						}
						param2 = deptIds.toString();
					}
				}

				if ("'当前人部门编码'".equals(param1)) {
					param1 = "'curDepId'";
				}
				else if ("'发起人部门编码'".equals(param1)) {
					param1 = "'startDepId'";
				}
				else if ("'上一环节执行人部门编码'".equals(param1)) {
					param1 = "'lastActDepId'";
				}
				else if ("'当前人角色编码'".equals(param1)) {
					param1 = "'curRoleId'";
				}
				else if ("'发起人角色编码'".equals(param1)) {
					param1 = "'startRoleId'";
				}
				else if ("'上一环节执行人角色编码'".equals(param1)) {
					param1 = "'lastActRoleId'";
				}
				StringBuffer textBuffer = new StringBuffer();
				textBuffer.append(methodName + "(" + paramsValue + ")}");
				StringBuffer valueBuffer = new StringBuffer();
				valueBuffer.append(methodId + "(" + param1 + ",'" + param2 + "')}");
				express = express.replace(textBuffer, valueBuffer);
			}
			index = express.indexOf(methodName + "(");
		}
		return express;
	}

	/**
	 * 进行名字转换 用于人员和部门和角色与角色包含替换规则相同
	 * 
	 * @param express
	 * @param methodName
	 *            查询的方法名称 如：{人员、{角色
	 * 
	 */
	private static String convertName1Id(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 查询方法内容
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			// 将字符从指定位置截取到字符尾部
			String express2 = express.substring(index + methodName.length() + 1);
			int endIndex = express2.indexOf(")");
			// 获取括号中的内容
			String paramsValue = express2.substring(0, endIndex);
			// ${人员(示例人员)}
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName + "(" + paramsValue + ")}");
			StringBuffer valueBuffer = new StringBuffer();
			if (paramsValue != null && paramsValue.trim().length() > 0) {
				if (methodName.indexOf("{部门") != -1) {
					String sequence_id = (String) dataService
							.querySqlValue(
									"select sequence_id from mf_org_dep where dep_name='"
											+ paramsValue.replace("'", "''") + "' and is_deleted=0", null, null);
					valueBuffer.append(methodId + "(" + sequence_id + ")}");
				}
				if (methodName.indexOf("{角色") != -1) {
					String role_id = (String) dataService
							.querySqlValue(
									"select role_id from mf_org_role where role_name='"
											+ paramsValue.replace("'", "''") + "'", null, null);
					valueBuffer.append(methodId + "(" + role_id + ")}");
				}
				if (methodName.indexOf("{人员") != -1) {
					String user_id = (String) dataService
							.querySqlValue(
									"select user_id from mf_org_user where user_name='"
											+ paramsValue.replace("'", "''") + "' and is_deleted=0", null, null);
					valueBuffer.append(methodId + "(" + user_id + ")}");
				}
				if (methodName.indexOf("{当前部门") != -1) {
					String currentdept_id = (String) dataService
							.querySqlValue(
									"select sequence_id from mf_org_dep where dep_name='"
											+ paramsValue.replace("'", "''") + "' and is_deleted=0", null, null);
					valueBuffer.append(methodId + "(" + currentdept_id + ")}");
				}
				express = express.replace(textBuffer, valueBuffer);
			}
			index = express.indexOf(methodName + "(");
		}
		return express;
	}

	/**
	 * 进行名字转换 用于数据字典流水号的转换
	 * 
	 */
	private static String convertName3Id(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 查询方法内容
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			// 将字符从指定位置截取到字符尾部
			String express2 = express.substring(index + methodName.length() + 1);
			int endIndex = express2.indexOf(")");
			// 获取括号中的内容
			String paramsValue = express2.substring(0, endIndex);
			// ${流水号(aa)}
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName + "(" + paramsValue + ")}");
			StringBuffer valueBuffer = new StringBuffer();
			if (paramsValue != null) {
				String mUuid = (String) dataService.querySqlValue(
						"select m_id from mf_number_def where m_name = '" + paramsValue.replace("'", "''") + "'",
						null, null);
				valueBuffer.append(methodId + "(" + mUuid + ")}");
			}
			express = express.replace(textBuffer, valueBuffer);
			index = express.indexOf(methodName + "(");
		}
		return express;
	}

	/**
	 * 进行名字转换 用于数据字典代码的转换
	 * 
	 */
	private static String convertName4Id(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 查询方法内容
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			// 将字符从指定位置截取到字符尾部
			String express2 = express.substring(index + methodName.length() + 1);
			int endIndex = express2.indexOf(")}");
			// 获取括号中的内容
			String paramValue = express2.substring(0, endIndex);
			// [${代码(aa:bb)}]
			String mName = paramValue.substring(0, paramValue.indexOf(":"));
			String mOptionName = paramValue.substring(paramValue.indexOf(":") + 1);
			String[] result = mOptionName.split(",");
			StringBuffer condition = new StringBuffer();
			if (result != null && result.length > 0) {
				condition.append("(");
				for (String name : result) {
					condition.append("'");
					condition.append(name.replace("'", "''"));
					condition.append("'");
					if (!name.equals(result[result.length - 1])) {
						condition.append(",");
					}
				}
				condition.append(")");

			}
			List list = dataService.querySqlList("select m_uuid from m_code where m_name = '"
					+ mName.replace("'", "''") + "'", null, null);
			String parentId = (String) list.get(0);
			List list2 = dataService.querySqlList("select m_id from m_code where m_name = '"
					+ mName.replace("'", "''") + "'", null, null);
			String mId = (String) list2.get(0);

			List mOptionIdList = dataService.querySqlList(
					"select m_id from m_code where m_name in " + condition + " and m_parent_uuid= '"
							+ parentId.replace("'", "''") + "'", null, null);

			StringBuffer optionIds = new StringBuffer();

			for (int i = 0; i < mOptionIdList.size(); i++) {
				optionIds.append(mOptionIdList.get(i));
				if (i != mOptionIdList.size() - 1) {
					optionIds.append(",");
				}
			}
			String mOptionId = optionIds.toString();

			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName + "(" + mName + ":" + mOptionName + ")}");
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId + "(" + mId + ":" + mOptionId + ")}");
			express = express.replace(textBuffer, valueBuffer);
			index = express.indexOf(methodName + "(");
		}
		return express;
	}
}
