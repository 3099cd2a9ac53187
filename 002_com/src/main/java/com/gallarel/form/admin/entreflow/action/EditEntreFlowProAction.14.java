package com.gallarel.form.admin.entreflow.action;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.flow.service.FlowEditService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.template.object.datafield.DataField;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * With prototype scope, each lookup gets its own instance of this action.
 */
@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {
	@Resource
	private FlowEditService flowEditService;
	@Resource
	FormInfoService formInfoService;
	

	/**
	 * 取到关联的数据对象的多属性值的哈希表
	 * 
	 * @param model
	 */

	@SuppressWarnings("unchecked")
	private Map getFormDataSource(FormModel model) {
		// A null model gives an empty map that has no root node entry.
		if (model == null) {
			return new HashMap();
		}
		String fdid = model.getId();
		Map<String, List> map = new HashMap<String, List>();
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		// The root key, the form id and each variable id share one map, so a later put under the
		// same key replaces the earlier list.
		map.put("RootTreeNode", rootList);
		
		List<FormVariable> formVars = model.getFormVariables();
		if (formVars != null && formVars.size() > 0) {
			map.put(fdid, formVars);
			List<String> entityList = new ArrayList<String>();
			for (FormVariable formVar : formVars) {
				entityList.add(formVar.getEntity());
			}
			// This builds an SQL IN list, for example "('a','b')" for entities a and b, and it is
			// passed to both the property query and the entity query.
			StringBuffer condition = new StringBuffer();
			if (entityList != null && entityList.size() > 0) {
				condition.append("(");
				for (String entity : entityList) {
					condition.append("'");
					condition.append(entity);
					condition.append("'");
					if (!entity.equals(entityList.get(entityList.size() - 1))) {
						condition.append(",");
					}
				}
				condition.append(")");
			}
			
			List<EntityProperty> proList = formInfoService.getEntityPropertys(condition);
			List<EntityInfo> entityInfoList = formInfoService.getEntityInfos(condition);
			
			Map<String, List<EntityProperty>> propertyMap = new HashMap<String, List<EntityProperty>>();
			if (entityInfoList != null && entityInfoList.size() > 0) {
				for(EntityInfo entity:entityInfoList){
					List<EntityProperty> list = new ArrayList<EntityProperty>();
					String entityPath = entity.getEntity();
					String uuid = entity.getUuid();
					if (proList != null && proList.size() > 0) {
						boolean isMachProperty = false;
						for (EntityProperty property: proList) {
							// The entity uuid must not be null, because equals is called on it.
							if(uuid.equals(property.getEntityUuid())){
								property.getMid();
								list.add(property);
								isMachProperty = true;
							}
						}
						// An entity with no matching properties gets no entry, so its variables
						// get no key in the result.
						if(isMachProperty){
							propertyMap.put(entityPath, list);
						}
					}
				}
				for (FormVariable formVar : formVars) {
					String entityPath = formVar.getEntity();
					String mid = formVar.getId();
					List<EntityProperty> propertyList = propertyMap.get(entityPath);
					if(propertyList!=null&&propertyList.size()>0){
						map.put(mid, propertyList);
					}
				}
				return map;
			}else{
				return map;
			}

		}
		return map;
	}
	/**
	 * 取到流程变量id和名称的哈希表
	 */

	@SuppressWarnings("unchecked")
	private Map getProcessVariableMap() {
		// This maps data field id to name. A repeated id keeps the last name, and a missing
		// process or empty field list gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		WorkflowProcess process = this.getProcessModel();
		List<DataField> dataFields = null;
		if(process!=null){
			dataFields = process.getDataFields();
		}else{
			return map;
		}
		if (dataFields != null && dataFields.size() > 0) {
			for(Iterator it=dataFields.iterator();it.hasNext();){
			    DataField dataField=(DataField)it.next();
			    map.put(dataField.getId(), dataField.getName());
			}
			return map;
		}
		return map;
	}

	/**
	 * 部门名称和角色转化成id
	 * 
	 * @param expressStr
	 * @return
	 */
	private String convertDepAndRole2Id(String expressStr) {
		Map<String, DataObject[]> map = new HashMap<String, DataObject[]>();
		List<DataObject> deps = flowEditService.getAllDepList();
		List<DataObject> roles = flowEditService.getAllRoleList();
		List<DataObject> users = flowEditService.getAllUserList();
		if (deps != null && deps.size() > 0) {
			for(Iterator it=deps.iterator();it.hasNext();){
			    DataObject dep=(DataObject)it.next();
			    String sequenceId = dep.getString("sequenceId");
			    String name = dep.getString("depName");
				// Only quoted whole tokens are replaced. Departments are processed before roles
				// and users, so a name shared by a department and a role gets the department's id.
				if (expressStr.contains("'" + name + "'")) {
					expressStr = expressStr.replace("'" + name + "'", "'" + sequenceId + "'");
				}
			}
		}
		if (roles != null && roles.size() > 0) {
			for(Iterator it=roles.iterator();it.hasNext();){
			    DataObject role=(DataObject)it.next();
			    String roleId = role.getString("roleId");
			    String name = role.getString("roleName");
				if (expressStr.contains("'" + name + "'")) {
					expressStr = expressStr.replace("'" + name + "'", "'" + roleId + "'");
				}
			}
		}
		if (users != null && users.size() > 0) {
			for(Iterator it=users.iterator();it.hasNext();){
			    DataObject user=(DataObject)it.next();
			    String userId = user.getString("userId");
			    String name = user.getString("userName");
				if (expressStr.contains("'" + name + "'")) {
					expressStr = expressStr.replace("'" + name + "'", "'" + userId + "'");
				}
			}
			return expressStr;
		}
		return expressStr;
	}

	/**
	 * 部门id和角色id转化成name
	 * 
	 * @param expressStr
	 * @return
	 */
	private String convertDepAndRole(String expressStr) {
		Map<String, DataObject[]> map = new HashMap<String, DataObject[]>();
		List<DataObject> deps = flowEditService.getAllDepList();
		List<DataObject> roles = flowEditService.getAllRoleList();
		List<DataObject> users = flowEditService.getAllUserList();
		if (deps != null && deps.size() > 0) {
			for(Iterator it=deps.iterator();it.hasNext();){
				DataObject dep=(DataObject)it.next();
				String sequenceId = dep.getString("sequenceId");
				String name = dep.getString("depName");
				// Ids are matched with their quotes so that an id is not replaced inside a longer
				// value. The same department, role, user order decides which name wins.
				if (expressStr.contains("'" + sequenceId + "'")) {
					expressStr = expressStr.replace("'" + sequenceId + "'", "'" + name + "'");
				}
			}
		}
		if (roles != null && roles.size() > 0) {
			for(Iterator it=roles.iterator();it.hasNext();){
				DataObject role=(DataObject)it.next();
				String roleId = role.getString("roleId");
				String name = role.getString("roleName");
				if (expressStr.contains("'" + roleId + "'")) {
					expressStr = expressStr.replace("'" + roleId + "'", "'" + name + "'");
				}
			}
		}
		if (users != null && users.size() > 0) {
			for(Iterator it=users.iterator();it.hasNext();){
				DataObject user=(DataObject)it.next();
				String userId = user.getString("userId");
				String name = user.getString("userName");
				if (expressStr.contains("'" + userId + "'")) {
					expressStr = expressStr.replace("'" + userId + "'", "'" + name + "'");
				}
			}
			return expressStr;
		}
		return expressStr;
	}

	/**
	 * 表达式中的方法名和部门、角色名称转化成方法id和部门、角色id。
	 * 参数名含“部门”时查询部门表，否则查询角色表。
	 * 
	 * @param express
	 * @return
	 */
	private String convertName2IdOld(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			boolean replaced = false;
			String express2 = express.substring(index + methodName.length() + 1);
			int endIndex = express2.indexOf(")");
			String paramsValue = express2.substring(0, endIndex);
			if (paramsValue != null) {
				String[] params = paramsValue.split(",");
				// Only two-argument calls are rewritten. Since arguments are split on every comma,
				// a value that contains a comma is left unchanged, and the search moves past it.
				if (params.length == 2) {
					String param1 = params[0];
					String param2 = params[1];
					// The label keeps its opening quote, so the keyword is matched only after the
					// first character. Any label without it is looked up in the role table.
					if (param1.indexOf("部门") > 0) {
						if (param2 != null && param2.trim().length() > 0) {
							param2 = (String) dataService.querySqlValue("select sequence_id from mf_org_dep where dep_name=" + toSqlLiteral(param2), null, null);
						}
					} else {
						if (param2 != null && param2.trim().length() > 0) {
							param2 = (String) dataService.querySqlValue("select role_id from mf_org_role where role_name=" + toSqlLiteral(param2), null, null);
						}
					}
					// Only these six labels are mapped to codes. Any other first argument is
					// copied through as written.
					if ("'当前人部门编码'".equals(param1)) {
						param1 = "'curDepId'";
					} else if ("'发起人部门编码'".equals(param1)) {
						param1 = "'startDepId'";
					} else if ("'上一环节执行人部门编码'".equals(param1)) {
						param1 = "'lastActDepId'";
					} else if ("'当前人角色编码'".equals(param1)) {
						param1 = "'curRoleId'";
					} else if ("'发起人角色编码'".equals(param1)) {
						param1 = "'startRoleId'";
					} else if ("'上一环节执行人角色编码'".equals(param1)) {
						param1 = "'lastActRoleId'";
					}
					String s1 = express.substring(0, index);
					// param2 loses its quotes in toSqlLiteral, so the looked-up value is wrapped
					// in single quotes again here.
					String s2 = methodId + "(" + param1 + ",'" + param2 + "')";
					// The suffix starts past "name(" (name length + 1), then past the arguments
					// (endIndex) and the closing ")" (+1). For "f(a,b)+1" with name "f" at 0,
					// express2 is "a,b)+1", endIndex is 3, and s3 starts at 6, giving "+1".
					String s3 = express.substring(index + methodName.length() + 1 + endIndex + 1);
					express = s1 + s2 + s3;
					replaced = true;
				}
			}
			// 未替换时从下一个位置继续查找，避免重复匹配同一处
			index = replaced ? express.indexOf(methodName + "(") : express.indexOf(methodName + "(", index + 1);
		}
		return express;
	}

	/**
	 * 表达式中的方法id和部门、角色id转化成方法名和部门、角色名称。
	 * 参数名含“Dep”时查询部门表，否则查询角色表。
	 * 
	 * @param expressStr
	 * @return
	 */
	private String converId2NameOld(String expressStr, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		int index = expressStr.indexOf(methodId + "(");
		while (index >= 0) {
			boolean replaced = false;
			String express2 = expressStr.substring(index + methodId.length() + 1);
			int endIndex = express2.indexOf(")");
			String paramsValue = express2.substring(0, endIndex);
			if (paramsValue != null) {
				String[] params = paramsValue.split(",");
				if (params.length == 2) {
					String param1 = params[0];
					String param2 = params[1];
					if (param1.indexOf("Dep") > 0) {
						if (param2 != null && param2.trim().length() > 0) {
							param2 = (String) dataService.querySqlValue("select dep_name from mf_org_dep where sequence_id=" + toSqlLiteral(param2), null, null);
						}
					} else {
						if (param2 != null && param2.trim().length() > 0) {
							param2 = (String) dataService.querySqlValue("select role_name from mf_org_role where role_id=" + toSqlLiteral(param2), null, null);
						}
					}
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
					String s1 = expressStr.substring(0, index);
					String s2 = methodName + "(" + param1 + ",'" + param2 + "')";
					// Same offset arithmetic as in the name-to-id direction, measured with the id
					// instead of the name.
					String s3 = expressStr.substring(index + methodId.length() + 1 + endIndex + 1);
					expressStr = s1 + s2 + s3;
					replaced = true;
				}
			}
			// 未替换时从下一个位置继续查找，避免重复匹配同一处
			index = replaced ? expressStr.indexOf(methodId + "(") : expressStr.indexOf(methodId + "(", index + 1);
		}
		return expressStr;
	}

	/**
	 * 将表达式中的参数值转成SQL字符串常量
	 */
	private static String toSqlLiteral(String value) {
		// The value must not be null. Outer quotes are removed once and inner quotes are doubled,
		// so "'a'b'" becomes "'a''b'".
		String v = value.trim();
		if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
			v = v.substring(1, v.length() - 1);
		}
		return "'" + v.replace("'", "''") + "'";
	}

}
