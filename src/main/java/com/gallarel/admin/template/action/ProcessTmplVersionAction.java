/*
 * Serves AJAX requests that build organisation and role trees and a role list. Each method writes
 * its result straight to the HTTP response and returns nothing usable. The tree methods parse the
 * JSON "data" parameter, read entityId and type from its currentNode, and pick one of the
 * inherited utilityMgr tree builders from those values. They pass the identity service taken from
 * the session's ExecutionService. getRoleList instead queries roles by an optional name filter and
 * wraps them in a "rows" field.
 */
package com.gallarel.admin.template.action;

import com.gallarel.admin.common.action.BaseAction;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFIdentityService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 版本信息Action
 */
public class ProcessTmplVersionAction extends BaseAction {
	private String pkgTid;

	public ProcessTmplVersionAction() {
	}

	public String getPkgTid() {
		return pkgTid;
	}

	public void setPkgTid(String pkgTid) {
		this.pkgTid = pkgTid;
	}

	/**
	 * Writes the tree fragment for the clicked node. Type "0" asks for the top-level departments
	 * and organisations, "Org" for the children of organisation entityId, and "Dep" for the users
	 * and departments in department entityId. Any other type, or a blank id or type, writes an
	 * empty string. The final builder argument is 1 here and 2 in getdepsInDepOrOrg.
	 */
	public String getUserInDep() {
		PrintWriter out = null;
		try {
			MFExecutionService service = (MFExecutionService) session
					.get("ExecutionService");
			MFIdentityService identityService = service.getIdentityService();
			String data = request.getParameter("data");
			String contextPath = request.getContextPath();

			JSONObject jsonObject = null;

			// A data value that is not JSON throws here, and the catch only prints it, so the
			// client receives no tree text.
			jsonObject = JSONObject.fromObject(data);
			JSONObject node = jsonObject.getJSONObject("currentNode");
			String treeStr = "";
			if (node != null) {
				out = response.getWriter();
				String entityId = node.getString("entityId");
				String type = node.getString("type");
				// Both id and type must be non-blank, even for type "0", whose builder call does
				// not use entityId.
				if (entityId != null && entityId.trim().length() > 0
						&& type != null && type.trim().length() > 0) {
					if ("0".equals(type)) {
						treeStr = utilityMgr.getDepAndOrg(false, contextPath,
								identityService, 1);
					} else if ("Org".equals(type)) {
						treeStr = utilityMgr.getSubDepAndOrg(entityId, false,
								contextPath, identityService, 1);
					} else if ("Dep".equals(type)) {
						treeStr = utilityMgr.getUsersAndDepsInDep(entityId,
								false, contextPath, identityService, 1);
					}
				}
			}
			out.write(treeStr);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned because the tree text has already been written to the response.
		return null;
	}

	/**
	 * Uses the same node dispatch as getUserInDep but passes 2 as the last builder argument. It
	 * also opens the writer first and checks data for blank, so a missing or blank parameter gives
	 * an empty body.
	 */
	public String getdepsInDepOrOrg() {
		PrintWriter out = null;
		try {
			MFExecutionService service = (MFExecutionService) session
					.get("ExecutionService");
			MFIdentityService identityService = service.getIdentityService();
			String data = request.getParameter("data");
			String treeStr = "";
			out = response.getWriter();
			if (data != null && data.trim().length() > 0) {
				String contextPath = request.getContextPath();

				JSONObject jsonObject = null;

				jsonObject = JSONObject.fromObject(data);
				JSONObject node = jsonObject.getJSONObject("currentNode");
				if (node != null) {
					String entityId = node.getString("entityId");
					String type = node.getString("type");
					if (entityId != null && entityId.trim().length() > 0
							&& type != null && type.trim().length() > 0) {
						if ("0".equals(type)) {
							treeStr = utilityMgr.getDepAndOrg(false, contextPath,
									identityService, 2);
						} else if ("Org".equals(type)) {
							treeStr = utilityMgr.getSubDepAndOrg(entityId, false,
									contextPath, identityService, 2);
						} else if ("Dep".equals(type)) {
							treeStr = utilityMgr.getUsersAndDepsInDep(entityId,
									false, contextPath, identityService, 2);
						}
					}
				}
			}
			out.write(treeStr);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取群组数据
	 */
	public void getRoleList() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String roleName = request.getParameter("roleName");
		StringBuffer hql = new StringBuffer();

		// The constant 1=1 lets the optional name filter always begin with "and".
		hql.append("from foundation.org.Role where 1=1 ");
		if (roleName != null && roleName.trim().length() > 0) {
			// This is a contains-match: roleName "adm" becomes ROLE_NAME like '%adm%'.
			hql.append("and ROLE_NAME like '%");
			// 转义单引号,防止查询语句被注入
			hql.append(roleName.replace("'", "''") + "%'");
		}
		StringBuffer str = new StringBuffer();
		List queryResult = dataService.queryList(hql.toString(), null);
		str.append("[");
		// Builds the array by hand with single-quoted keys and values, and the last element gets
		// no trailing comma. For example, two roles give
		// [{'text':'A','id':'1'},{'text':'B','id':'2'}]. Only roleName passes through escapeText;
		// roleId is inserted as read.
		for (int i = 0; i < queryResult.size(); i++) {
			DataObject dataObject = (DataObject) queryResult.get(i);
			if (i != queryResult.size() - 1) {
				str.append("{'text':'"
						+ escapeText(dataObject.getString("roleName")) + "',");
				str.append("'id':'"
						+ dataObject.getString("roleId") + "'},");
			} else {
				str.append("{'text':'"
						+ escapeText(dataObject.getString("roleName")) + "',");
				str.append("'id':'"
						+ dataObject.getString("roleId") + "'}");
			}
		}
		str.append("]");
		JSONObject jsonObject = new JSONObject();
		try {
			PrintWriter out = response.getWriter();
			// The array text is stored as a string value, so the client gets rows as one string it
			// must parse again, e.g. {"rows":"[{'text':'A','id':'1'}]"}.
			jsonObject.put("rows", str.toString());
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取群组树
	 * @return	String
	 */
	public String getRoleInRoleCatalog() {
		// An entityId of RootTreeNode loads the top-level roles of the catalog, and any other id
		// loads the sub-roles of that node. type is forwarded unchanged to both builders rather
		// than choosing the branch.
		PrintWriter out = null;
		try {
			MFExecutionService service = (MFExecutionService) session
					.get("ExecutionService");
			MFIdentityService identityService = service.getIdentityService();
			String data = request.getParameter("data");
			String contextPath = request.getContextPath();

			JSONObject jsonObject = null;
			jsonObject = JSONObject.fromObject(data);

			JSONObject node = jsonObject.getJSONObject("currentNode");
			String treeStr = "";
			if (node != null) {
				out = response.getWriter();
				String entityId = node.getString("entityId");
				String type = node.getString("type");
				if (entityId != null && "RootTreeNode".equals(entityId)) {
					treeStr = utilityMgr.getRolesInCatalog(false, contextPath,
							identityService, type);
				} else if (entityId != null) {
					treeStr = utilityMgr.getSubRolesInCatalog(entityId, false,
							contextPath, identityService, type);
				}
			}
			out.write(treeStr);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Backslashes are doubled before each quote gets its backslash, so the added backslash is not
	 * doubled again: a'b\c becomes a\'b\\c. Null stays null and is concatenated as the text null.
	 */
	private static String escapeText(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
