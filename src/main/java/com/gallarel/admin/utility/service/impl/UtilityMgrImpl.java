/*
 * Builds JSON text for tree widgets that browse role catalogs, roles, departments, users and
 * process catalogs. Every node is read from the MFIdentityService passed into each call, and the
 * class keeps no fields, so nothing is shared between calls. Three methods write a bare array
 * through a json-lib JSONBuilder into a StringWriter, with node titles made by
 * TextUtils.formateImgTitle. The other methods concatenate node objects by hand into StringBuffers
 * shaped as {"items":[...]} and wrap them in CommonUtil's tree start and end pieces. Private
 * helpers turn lists of departments, users or roles into comma-separated objects, and ids and
 * names read from entity objects on these hand-built paths go through escapeJson. As a Spring
 * service marked @Transactional, each public call runs inside a transaction.
 */
package com.gallarel.admin.utility.service.impl;

import com.gallarel.admin.common.util.TextUtils;
import com.gallarel.admin.utility.service.UtilityMgr;
import com.gallarel.api.identity.MFDep;
import com.gallarel.api.identity.MFIdentityService;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.foundation.domain.ProcessCatalog;
import com.gallarel.engine.foundation.rule.RuleException;
import com.gallarel.form.admin.common.utils.CommonUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.util.JSONBuilder;
import net.sf.json.util.JSONUtils;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 公共组件管理器的实现类
 * 
 */
@Service("utilityMgr")
@Transactional
public class UtilityMgrImpl implements UtilityMgr {
	/**
	 * 得到角色目录的根节点的JSON字符串
	 * 
	 * @param roleCatalogId
	 *            角色目录ID
	 * @param mulSelectFlag
	 *            多选复选框选择标识
	 * @param contextPath
	 *            应用上下文
	 * @param identityService
	 *            用户与角色服务接口
	 * @return 返回JSON字符串
	 */
	@Override
	public String getRoleTreeJsonStr(String roleCatalogId, boolean mulSelectFlag, String contextPath,
			MFIdentityService identityService) {

		// A null or blank catalog id returns the empty string before any service call, so the
		// caller gets no array at all, not "[]".
		if (roleCatalogId == null || roleCatalogId.trim().length() == 0) {
			return "";
		}

		// Both lists are fetched up front. Sub-catalogs are written before roles, so folder nodes
		// come ahead of leaf nodes in the array.
		List roles = identityService.getSubRoleInfosOfRoleCatalog(roleCatalogId);
		List roleCatalogs = identityService.getSubRoleCatalogInfosOfRoleCatalog(roleCatalogId);

		StringWriter sw = new StringWriter();
		// The builder writes into sw as each call runs and returns itself for chaining. sw holds a
		// complete array only after endArray has run.
		JSONBuilder jsonbuilder = new JSONBuilder(sw);
		jsonbuilder = jsonbuilder.array();
		// ///装配角色根目录
		if (roleCatalogs != null && roleCatalogs.size() > 0) {
			Iterator iter = roleCatalogs.iterator();
			while (iter.hasNext()) {
				// Sub-catalogs also arrive as MFRole objects. Here getRoleId is the catalog's own
				// id and becomes the objectId suffix.
				MFRole role = (MFRole) iter.next();
				jsonbuilder = jsonbuilder.object();
				// Catalog titles pass null for the three trailing formateImgTitle arguments
				// whatever mulSelectFlag is; only the role rows below can receive the selection
				// arguments.
				jsonbuilder = jsonbuilder.key("title").value(
						TextUtils.formateImgTitle(contextPath + "/images/folder.gif", role.getRoleName(), null, null,
								null));
				jsonbuilder = jsonbuilder.key("name").value(role.getRoleName());
				jsonbuilder = jsonbuilder.key("isFolder").value(true);
				StringBuffer sb = new StringBuffer();
				// objectId格式为ObjectType+"_##_"+ObjectId
				sb.append("RoleCatalog").append("_##_").append(
						role.getRoleId());
				// For a catalog with id 7, this writes objectId "RoleCatalog_##_7".
				jsonbuilder = jsonbuilder.key("objectId").value(sb.toString());
				jsonbuilder = jsonbuilder.endObject();
			}
		}

		if (roles != null && roles.size() > 0) {
			Iterator iter = roles.iterator();
			while (iter.hasNext()) {
				MFRole role = (MFRole) iter.next();
				jsonbuilder = jsonbuilder.object();
				StringBuffer sb = new StringBuffer();
				// 判断多选复选框是否启动,如果启动则用formateImgTitle方法进行格式化
				if (mulSelectFlag) {
					jsonbuilder = jsonbuilder.key("title").value(
							TextUtils.formateImgTitle(contextPath + "/images/role.gif", role.getRoleName(),
									"01", "roleId", role.getRoleId()));
				} else {
					jsonbuilder = jsonbuilder.key("title").value(
							TextUtils.formateImgTitle(contextPath + "/images/role.gif", role.getRoleName(), null, null,
									null));
				}
				jsonbuilder = jsonbuilder.key("name").value(role.getRoleName());
				jsonbuilder = jsonbuilder.key("isFolder").value(false);

				// objectId格式为ObjectType+"_##_"+ObjectId
				sb.append("Role").append("_##_").append(
						role.getRoleId());
				// For example, role id 42 gives "Role_##_42". A fresh StringBuffer per role keeps
				// earlier ids out of the value.
				jsonbuilder = jsonbuilder.key("objectId").value(sb.toString());
				jsonbuilder = jsonbuilder.endObject();
			}
		}
		// endArray writes the closing bracket into sw. With no catalogs and no roles, the result
		// is "[]".
		jsonbuilder = jsonbuilder.endArray();
		return sw.toString();
	}

	/**
	 * 查询角色信息，返回分页对象
	 * 
	 * @param roleId
	 *            角色ID
	 * @param roleName
	 *            角色名称
	 * @param sortFilter
	 *            排序字段信息
	 * @param start
	 *            数据开始位置
	 * @param count
	 *            返回的最大条数
	 * @param identityService
	 *            用户与角色服务接口
	 * @return 返回分页对象
	 * @throws RuleException
	 */
	@Override
	public Page queryRoles(String roleId, String roleName, String sortFilter, int start, int count,
			MFIdentityService identityService) throws RuleException {
		// Pure delegation. Filtering, sorting and the start/count window are all left to
		// identityService.queryRoleInfos, which receives the arguments unchanged.
		return identityService.queryRoleInfos(roleId, roleName, sortFilter, start, count);
	}

	/**
	 * 递归得到本节点下的所有角色
	 * 
	 * @param subRoleCatalogs
	 *            本节点下的所有子角色目录
	 * @param allRoles
	 *            本节点下的所有子角色
	 * @param identityService
	 *            用户与角色服务接口
	 */
	private void getAllSubRoles(List subRoleCatalogs, List allRoles, MFIdentityService identityService) {
		// Depth-first walk. A null or empty catalog list ends the current branch. allRoles is the
		// only output and is filled by appending, so it should be a mutable list.
		if (subRoleCatalogs == null || subRoleCatalogs.size() <= 0) {
			return;
		} else {
			Iterator it = subRoleCatalogs.iterator();
			while (it.hasNext()) {
				MFRole roleCatalog = (MFRole) it.next();
				String roleCatalogId = roleCatalog.getRoleId();
				// Direct roles of this catalog are appended before its sub-catalogs are visited,
				// so allRoles ends up in pre-order: a catalog's roles come before those of its
				// descendants.
				List subRoles = identityService.getSubRoleInfosOfRoleCatalog(roleCatalogId);
				if (subRoles != null && subRoles.size() > 0) {
					allRoles.addAll(subRoles);
				}
				List newSubRoleCatalogs = identityService.getSubRoleCatalogInfosOfRoleCatalog(roleCatalogId);
				// The recursion ends on a catalog that has no sub-catalogs, at the guard at the
				// top.
				getAllSubRoles(newSubRoleCatalogs, allRoles, identityService);
			}
		}
	}

	/**
	 * 得到一个部门节点下的所有部门和用户信息
	 * 
	 * @param depId
	 *            部门ID
	 * @param mulSelectFlag
	 *            多选复选框选择标识
	 * @param contextPath
	 *            应用上下文
	 * @param identityService
	 *            用户与角色服务接口
	 * @return 返回JSON字符串
	 */
	@Override
	public String getUserTreeJsonStr(String depId, boolean mulSelectFlag, String contextPath,
			MFIdentityService identityService) {

		// Same blank-id guard as the role tree: the empty string comes back and the service is not
		// called.
		if (depId == null || depId.trim().length() == 0) {
			return "";
		}

		// Sub-departments are written before users, so the array lists folders first and then user
		// leaves.
		List users = identityService.getSubUserInfosOfDep(depId);
		List deps = identityService.getSubDepInfosOfDep(depId);

		StringWriter sw = new StringWriter();
		// The builder writes directly into sw, which is read only after endArray closes the array.
		JSONBuilder jsonbuilder = new JSONBuilder(sw);
		jsonbuilder = jsonbuilder.array();
		// ///装配部门根节点
		if (deps != null && deps.size() > 0) {
			Iterator iter = deps.iterator();
			while (iter.hasNext()) {
				MFDep dep = (MFDep) iter.next();
				jsonbuilder = jsonbuilder.object();
				jsonbuilder = jsonbuilder.key("title").value(
						TextUtils.formateImgTitle(contextPath + "/images/folder.gif", dep.getDepName(), null, null,
								null));
				jsonbuilder = jsonbuilder.key("name").value(dep.getDepName());
				jsonbuilder = jsonbuilder.key("isFolder").value(true);
				StringBuffer sb = new StringBuffer();
				// objectId格式为ObjectType+"_##_"+ObjectId
				sb.append("Dep").append("_##_").append(
						dep.getDepId());
				jsonbuilder = jsonbuilder.key("objectId").value(sb.toString());
				jsonbuilder = jsonbuilder.endObject();
			}
		}

		if (users != null && users.size() > 0) {
			Iterator iter = users.iterator();
			while (iter.hasNext()) {
				MFUser user = (MFUser) iter.next();
				jsonbuilder = jsonbuilder.object();
				// ////判断多选复选框是否启动,如果启动则用formateImgTitle方法进行格式化
				if (mulSelectFlag) {
					jsonbuilder = jsonbuilder.key("title").value(
							TextUtils.formateImgTitle(contextPath + "/images/user.gif", user.getUserName(),
									"01", "userId", user.getUserId()));
				} else {
					jsonbuilder = jsonbuilder.key("title").value(
							TextUtils
									.formateImgTitle(contextPath + "/images/user.gif", user.getUserName(), null, null,
											null));
				}
				jsonbuilder = jsonbuilder.key("name").value(user.getUserName());
				jsonbuilder = jsonbuilder.key("isFolder").value(false);
				StringBuffer sb = new StringBuffer();
				// objectId格式为ObjectType+"_##_"+ObjectId
				sb.append("User").append("_##_").append(
						user.getUserId());
				jsonbuilder = jsonbuilder.key("objectId").value(sb.toString());
				jsonbuilder = jsonbuilder.endObject();

			}
		}

		// With no departments and no users, the output is "[]".
		jsonbuilder = jsonbuilder.endArray();
		return sw.toString();
	}

	/**
	 * 得到组织树根节点的JSON字符串
	 * 
	 * @param depId
	 *            部门ID
	 * @param mulSelectFlag
	 *            多选复选框选择标识
	 * @param contextPath
	 *            应用上下文
	 * @param identityService
	 *            用户与角色服务接口
	 * @return 返回JSON字符串
	 */
	@Override
	public String getDepTreeJsonStr(String depId, boolean mulSelectFlag, String contextPath,
			MFIdentityService identityService) {

		if (depId == null || depId.trim().length() == 0) {
			return "";
		}

		// Only sub-departments are fetched here, with no users. Each department is a folder node.
		List deps = identityService.getSubDepInfosOfDep(depId);

		StringWriter sw = new StringWriter();
		JSONBuilder jsonbuilder = new JSONBuilder(sw);
		jsonbuilder = jsonbuilder.array();
		// ///装配部门根节点
		if (deps != null && deps.size() > 0) {
			Iterator iter = deps.iterator();
			while (iter.hasNext()) {
				MFDep dep = (MFDep) iter.next();
				jsonbuilder = jsonbuilder.object();
				// Unlike the user tree, the department nodes themselves take the selection
				// arguments here, with field name "depId".
				if (mulSelectFlag) {
					jsonbuilder = jsonbuilder.key("title").value(
							TextUtils.formateImgTitle(contextPath + "/images/folder.gif", dep.getDepName(),
									"01", "depId", dep.getDepId()));
				} else {
					jsonbuilder = jsonbuilder.key("title").value(
							TextUtils.formateImgTitle(contextPath + "/images/folder.gif", dep.getDepName(), null, null,
									null));
				}
				jsonbuilder = jsonbuilder.key("name").value(dep.getDepName());
				jsonbuilder = jsonbuilder.key("isFolder").value(true);
				StringBuffer sb = new StringBuffer();
				// objectId格式为ObjectType+"_##_"+ObjectId
				sb.append("Dep").append("_##_").append(
						dep.getDepId());
				jsonbuilder = jsonbuilder.key("objectId").value(sb.toString());
				jsonbuilder = jsonbuilder.endObject();
			}
		}

		jsonbuilder = jsonbuilder.endArray();
		return sw.toString();
	}

	/**
	 * 得到组织树根节点的JSON字符串
	 * 
	 * @param mulSelectFlag
	 *            多选复选框选择标识
	 * @param contextPath
	 *            应用上下文
	 * @param identityService
	 *            用户与角色服务接口
	 * @return 返回JSON字符串
	 */
	@Override
	public String getDepAndOrg(boolean mulSelectFlag, String contextPath, MFIdentityService identityService, int flag) {

		// 1.加载组织树根结点信息
		List rootIds = new ArrayList();
		// The root department id comes from MFSystemProperties and is read again at each use
		// below.
		rootIds.add(MFSystemProperties.getInstance().getDepRootValue());
		Map map = identityService.getDepIdAndNameMap(rootIds);
		// The display name comes from the id-to-name map the service returns for this one-element
		// id list.
		String rootName = (String) map.get(MFSystemProperties.getInstance().getDepRootValue());
		List deps = identityService.getSubDepInfosOfDep(MFSystemProperties.getInstance().getDepRootValue());
		// parse2JsonArray returns a complete "[...]" array of the root's direct sub-departments.
		// Its closing bracket is cut off below so root users can join the same array.
		String children = parse2JsonArray(deps, identityService);
		// 2.加载组织根结点下的部门信息
		StringBuffer rootJsonBuf = new StringBuffer();

		rootJsonBuf.append(CommonUtil.getTreeJsonStart());

		rootJsonBuf.append("{\"items\":[");

		rootJsonBuf.append("{\"id\":\"");

		// The root node uses the configured root id as id, the fixed text "root" as entityId, and
		// type "0". It is marked loaded and open, so its children are included inline.
		rootJsonBuf.append(MFSystemProperties.getInstance().getDepRootValue());

		rootJsonBuf.append("\",\"entityId\":");
		rootJsonBuf.append("\"");
		rootJsonBuf.append("root");
		rootJsonBuf.append("\",\"text\":\"");
		rootJsonBuf.append(escapeJson(rootName));
		rootJsonBuf.append("\",\"isFolder\":");
		rootJsonBuf.append("true");
		rootJsonBuf.append(",\"type\":");
		rootJsonBuf.append("\"0\"");
		rootJsonBuf.append(",\"loaded\":");
		rootJsonBuf.append("true");
		rootJsonBuf.append(",\"_isOpen_MTree0_DS\":");
		rootJsonBuf.append("true");
		rootJsonBuf.append(",\"children\":");
		// 去掉部门数组末尾的"]"，以便继续追加根部门下的用户
		children = children.substring(0, (children.length() - 1));
		rootJsonBuf.append(children);
		List users = identityService.getSubUserInfosOfDep(MFSystemProperties.getInstance().getDepRootValue());
		if (users != null && users.size() > 0) {
			if (children.length() > 1) {
				rootJsonBuf.append(",");
			}
			// Root users are added as leaf nodes (isFolder false) after the departments.
			rootJsonBuf.append(users2Json(users, false));
		}
		// Closes, in order, the children array, the root object, and then the items array with its
		// enclosing object.
		rootJsonBuf.append("]");

		rootJsonBuf.append("}");
		rootJsonBuf.append("]}");

		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());

		return rootJsonBuf.toString();
	}

	/**
	 * Elements that are not MFDep are skipped. Each department is written as a folder of type
	 * "Dep" with tenantId "root" and its parentId as parentNodeId. Its id, entityId and sid all
	 * carry the same department id.
	 */
	private String parse2JsonArray(List deps, MFIdentityService identityService) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if (deps != null && deps.size() > 0) {
			for (int i = 0; i < deps.size(); i++) {
				Object obj = deps.get(i);
				MFDep dep = null;
				if (obj instanceof MFDep) {
					dep = (MFDep) obj;
				}
				if (dep != null) {
					// The separator depends on the list index: a comma goes before each written
					// department except the one at index 0.
					if (i != 0) {
						jsonStr.append(",");
					}
					jsonStr.append("{\"id\":\"");
					jsonStr.append(escapeJson(dep.getDepId()));
					jsonStr.append("\",\"entityId\":");

					jsonStr.append("\"");
					jsonStr.append(escapeJson(dep.getDepId()));
					jsonStr.append("\"");

					jsonStr.append(",\"text\":\"");
					jsonStr.append(escapeJson(dep.getDepName()));
					jsonStr.append("\"");
					jsonStr.append(",\"sid\":\"");
					jsonStr.append(escapeJson(dep.getDepId()));
					jsonStr.append("\"");

					jsonStr.append(",\"isFolder\":");
					jsonStr.append("true");
					jsonStr.append(",\"type\":");
					jsonStr.append("\"");
					jsonStr.append("Dep");
					jsonStr.append("\"");
					jsonStr.append(",\"tenantId\":");
					jsonStr.append("\"");
					jsonStr.append("root");
					jsonStr.append("\"");
					jsonStr.append(",\"parentNodeId\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(dep.getParentId()));
					jsonStr.append("\"");

					jsonStr.append("}");
				}

			}
		}
		jsonStr.append("]");
		return jsonStr.toString();
	}

	/**
	 * 得到组织下级部门的JSON字符串
	 * 
	 * @param entityId
	 *            组织id
	 * @param mulSelectFlag
	 *            多选复选框选择标识
	 * @param contextPath
	 *            应用上下文
	 * @param identityService
	 *            用户与角色服务接口
	 * @return 返回JSON字符串
	 */
	@Override
	public String getSubDepAndOrg(String entityId, boolean mulSelectFlag, String contextPath,
			MFIdentityService identityService, int flag) {

		StringBuffer jsonStr = new StringBuffer();

		// entityId is passed to the service as given. A null or empty result still produces the
		// envelope with an empty items array.
		List subs = identityService.getSubDepInfosOfDep(entityId);
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (subs != null && subs.size() > 0) {
			// flag is passed on to list2Json, where it decides how each department's isFolder
			// value is worked out.
			String content = list2Json(subs, identityService, flag);
			jsonStr.append(content);
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}

	/**
	 * Returns comma-separated department objects without enclosing brackets, so callers provide
	 * the surrounding "[" and "]". With flag 1 or 2, each department costs one more service call.
	 */
	private String list2Json(List subs, MFIdentityService identityService, int flag) {
		StringBuffer jsonStr = new StringBuffer();

		for (int i = 0; i < subs.size(); i++) {
			Object obj = subs.get(i);
			MFDep dep = null;

			if (obj instanceof MFDep) {
				dep = (MFDep) obj;
			}

			// flag为1时按部门下是否有用户、为2时按是否有下级部门判断是否为文件夹
			boolean isFolder = false;
			List list = null;
			// Example: a department holding three users and no sub-departments is a folder with
			// flag 1 but a leaf with flag 2. Any other flag leaves list null, so every entry gets
			// isFolder false.
			if (flag == 1) {
				list = identityService.getSubUserInfosOfDep(dep.getDepId());

			} else if (flag == 2) {
				list = identityService.getSubDepInfosOfDep(dep.getDepId());
			}
			if (list != null && list.size() > 0) {
				isFolder = true;
			} else {
				isFolder = false;
			}
			if (i != 0) {
				jsonStr.append(",");
			}
			jsonStr.append("{\"id\":\"");
			jsonStr.append(escapeJson(dep.getDepId()));
			jsonStr.append("\",\"entityId\":");

			jsonStr.append("\"");
			jsonStr.append(escapeJson(dep.getDepId()));
			jsonStr.append("\"");

			jsonStr.append(",\"text\":\"");
			jsonStr.append(escapeJson(dep.getDepName()));
			jsonStr.append("\"");
			jsonStr.append(",\"sid\":\"");
			jsonStr.append(escapeJson(dep.getDepId()));
			jsonStr.append("\",\"isFolder\":");
			jsonStr.append(isFolder + "");
			jsonStr.append(",\"type\":");
			jsonStr.append("\"Dep\"");
			jsonStr.append(",\"tenantId\":");
			jsonStr.append("\"root\"");
			jsonStr.append(",\"parentNodeId\":");
			jsonStr.append("\"");
			jsonStr.append(escapeJson(dep.getParentId()));
			jsonStr.append("\"");
			jsonStr.append("}");

		}
		return jsonStr.toString();
	}

	/**
	 * 得到部门下的下级部门和用户的JSON字符串
	 * 
	 * @param entityId
	 *            组织id
	 * @param mulSelectFlag
	 *            多选复选框选择标识
	 * @param contextPath
	 *            应用上下文
	 * @param identityService
	 *            用户与角色服务接口
	 * @return 返回JSON字符串
	 */
	@Override
	public String getUsersAndDepsInDep(String entityId, boolean mulSelectFlag, String contextPath,
			MFIdentityService identityService, int flag) {
		StringBuffer jsonStr = new StringBuffer();
		// A null or blank entityId returns the empty string with no envelope, unlike
		// getSubDepAndOrg, which always returns the envelope.
		if (entityId != null && entityId.trim().length() > 0) {
			List subs = identityService.getSubDepInfosOfDep(entityId);
			List users = identityService.getSubUserInfosOfDep(entityId);
			jsonStr.append(CommonUtil.getTreeJsonStart());
			jsonStr.append("{\"items\":[");
			// hasDeps decides whether a comma is needed between the department objects and the
			// user objects.
			boolean hasDeps = false;
			if (subs != null && subs.size() > 0) {
				jsonStr.append(list2Json(subs, identityService, flag));
				hasDeps = true;
			}
			// Users are added only when flag is 1, the same value for which list2Json marks a
			// department as a folder when it holds users. Both lists are fetched whatever the flag
			// is.
			if (flag == 1) {
				if (users != null && users.size() > 0) {
					if (hasDeps) {
						jsonStr.append(",");
					}
					jsonStr.append(users2Json(users, false));
				}
			}
			jsonStr.append("]}");
			jsonStr.append(CommonUtil.getTreeJsonEnd());
		}
		return jsonStr.toString();
	}

	/**
	 * Like list2Json, this returns objects without brackets. Each user gets type "User", tenantId
	 * "root" and the given isFolder value, but no parentNodeId. Callers in this class pass false.
	 */
	private String users2Json(List subs, boolean isFolder) {
		StringBuffer jsonStr = new StringBuffer();
		for (int i = 0; i < subs.size(); i++) {
			Object obj = subs.get(i);
			MFUser user = null;
			if (obj instanceof MFUser) {
				user = (MFUser) obj;
			}
			if (i != 0) {
				jsonStr.append(",");
			}
			jsonStr.append("{\"id\":\"");
			jsonStr.append(escapeJson(user.getUserId()));
			jsonStr.append("\",\"entityId\":");

			jsonStr.append("\"");
			jsonStr.append(escapeJson(user.getUserId()));
			jsonStr.append("\"");

			jsonStr.append(",\"text\":\"");
			jsonStr.append(escapeJson(user.getUserName()));
			jsonStr.append("\"");
			jsonStr.append(",\"sid\":\"");
			jsonStr.append(escapeJson(user.getUserId()));
			jsonStr.append("\"");

			jsonStr.append(",\"isFolder\":");
			jsonStr.append(isFolder + "");
			jsonStr.append(",\"type\":");
			jsonStr.append("\"User\"");
			jsonStr.append(",\"tenantId\":");
			jsonStr.append("\"root\"");
			jsonStr.append("}");
		}
		return jsonStr.toString();
	}

	@Override
	public String getRolesInCatalog(boolean mulSelectFlag, String contextPath, MFIdentityService identityService,
			String type) {

		// The configured role root id is the starting catalog. Its direct sub-catalogs and roles
		// become the children of one root node labelled "角色".
		List roleCatas = identityService.getSubRoleCatalogInfosOfRoleCatalog(MFSystemProperties.getInstance()
				.getRoleRootValue());

		List roles = identityService.getSubRoleInfosOfRoleCatalog(MFSystemProperties.getInstance().getRoleRootValue());
		String children = parseRole2JsonArray(roleCatas, roles);

		StringBuffer rootJsonBuf = new StringBuffer();

		rootJsonBuf.append(CommonUtil.getTreeJsonStart());

		rootJsonBuf.append("{\"items\":[");

		rootJsonBuf.append("{\"id\":\"");

		rootJsonBuf.append(MFSystemProperties.getInstance().getRoleRootValue());

		rootJsonBuf.append("\",\"entityId\":");
		rootJsonBuf.append("\"");
		// The role root id serves as both id and entityId of the root node, which is marked loaded
		// and open so its children are included inline.
		rootJsonBuf.append(MFSystemProperties.getInstance().getRoleRootValue());
		rootJsonBuf.append("\",\"text\":\"");
		rootJsonBuf.append("角色");
		rootJsonBuf.append("\",\"isFolder\":");
		rootJsonBuf.append("true");
		rootJsonBuf.append(",\"type\":");
		rootJsonBuf.append("\"RoleCatalog\"");
		rootJsonBuf.append(",\"loaded\":");
		rootJsonBuf.append("true");
		rootJsonBuf.append(",\"_isOpen_MTree0_DS\":");
		rootJsonBuf.append("true");
		rootJsonBuf.append(",\"children\":");
		rootJsonBuf.append(children);
		rootJsonBuf.append("}");
		rootJsonBuf.append("]}");

		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());

		return rootJsonBuf.toString();
	}

	@Override
	public String getSubRolesInCatalog(String catalogId, boolean mulSelectFlag, String contextPath,
			MFIdentityService identityService, String type) {
		List roleCatas = identityService.getSubRoleCatalogInfosOfRoleCatalog(catalogId);
		List roles = identityService.getSubRoleInfosOfRoleCatalog(catalogId);
		// parseRole2JsonArray always writes the role root id as parentNodeId. The replace below
		// points those entries at catalogId: with root R and catalog C, "parentNodeId":"R" becomes
		// "parentNodeId":"C".
		String children = parseRole2JsonArray(roleCatas, roles);
		children = children.replace("\"parentNodeId\":\"" + MFSystemProperties.getInstance().getRoleRootValue() + "\"",
				"\"parentNodeId\":\"" + escapeJson(catalogId) + "\"");
		StringBuffer rootJsonBuf = new StringBuffer();

		rootJsonBuf.append(CommonUtil.getTreeJsonStart());

		// There is no root node here: the children array itself becomes items.
		rootJsonBuf.append("{\"items\":");
		rootJsonBuf.append(children);
		rootJsonBuf.append("}");

		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());

		return rootJsonBuf.toString();
	}

	/**
	 * Catalogs are written first as folders of type "RoleCatalog", then roles as leaves of type
	 * "Role". Elements that are not MFRole are skipped, and every entry takes the role root id as
	 * parentNodeId.
	 */
	private String parseRole2JsonArray(List roleCatas, List roles) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");

		boolean hasRoleCata = false;
		if (roleCatas != null && roleCatas.size() > 0) {
			hasRoleCata = true;
			for (int i = 0; i < roleCatas.size(); i++) {
				Object obj = roleCatas.get(i);
				MFRole role = null;

				if (obj instanceof MFRole) {
					role = (MFRole) obj;
				}

				if (role != null) {

					if (i != 0) {
						jsonStr.append(",");
					}
					jsonStr.append("{\"id\":\"");
					jsonStr.append(escapeJson(role.getRoleId()));
					jsonStr.append("\",\"entityId\":");

					jsonStr.append("\"");
					jsonStr.append(escapeJson(role.getRoleId()));
					jsonStr.append("\"");

					jsonStr.append(",\"text\":\"");
					jsonStr.append(escapeJson(role.getRoleName()));
					jsonStr.append("\"");
					jsonStr.append(",\"sid\":\"");
					jsonStr.append(escapeJson(role.getRoleId()));
					jsonStr.append("\",\"isFolder\":");
					jsonStr.append("true");
					jsonStr.append(",\"type\":");
					jsonStr.append("\"RoleCatalog\"");
					jsonStr.append(",\"tenantId\":");
					jsonStr.append("\"root");
					jsonStr.append("\"");
					jsonStr.append(",\"parentNodeId\":");
					jsonStr.append("\"");
					jsonStr.append(MFSystemProperties.getInstance().getRoleRootValue()).append("\"");

					jsonStr.append("}");
				}

			}
		}

		if (roles != null && roles.size() > 0) {
			// hasRoleCata is true whenever the catalog list is non-empty, and then a comma
			// separates the two groups. Within each group, the comma depends on the index, as in
			// parse2JsonArray.
			if (hasRoleCata) {
				jsonStr.append(",");
			}
			for (int i = 0; i < roles.size(); i++) {
				Object obj = roles.get(i);
				MFRole role = null;

				if (obj instanceof MFRole) {
					role = (MFRole) obj;
				}

				if (role != null) {

					if (i != 0) {
						jsonStr.append(",");
					}
					jsonStr.append("{\"id\":\"");
					jsonStr.append(escapeJson(role.getRoleId()));
					jsonStr.append("\",\"entityId\":");

					jsonStr.append("\"");
					jsonStr.append(escapeJson(role.getRoleId()));
					jsonStr.append("\"");

					jsonStr.append(",\"text\":\"");
					jsonStr.append(escapeJson(role.getRoleName()));
					jsonStr.append("\"");
					jsonStr.append(",\"sid\":\"");
					jsonStr.append(escapeJson(role.getRoleId()));
					jsonStr.append("\",\"isFolder\":");
					jsonStr.append("false");
					jsonStr.append(",\"type\":");
					jsonStr.append("\"Role\"");
					jsonStr.append(",\"tenantId\":");
					jsonStr.append("\"root");
					jsonStr.append("\"");
					jsonStr.append(",\"parentNodeId\":");
					jsonStr.append("\"");
					jsonStr.append(MFSystemProperties.getInstance().getRoleRootValue()).append("\"");

					jsonStr.append("}");
				}

			}
		}

		jsonStr.append("]");
		return jsonStr.toString();
	}

	/**
	 * 得到流程模板目录树形的Json字符串
	 * 
	 * @param processTmpls
	 *            流程目录和流程的集合
	 * @param isLoadRoot
	 *            是否加载根目录
	 * @return 返回流程模板目录树形的Json字符串
	 */
	@Override
	public String getProcessTreeConstructData(List processTmpls, boolean isLoadRoot) {
		// processTmpls is read with size() and get() and must not be null. Each non-null element
		// is cast to ProcessCatalog.
		StringBuffer jsonStr = new StringBuffer();

		jsonStr.append(CommonUtil.getTreeJsonStart());

		jsonStr.append("{\"items\":[");
		// With isLoadRoot, the entries become children of a root node whose id is "root" and whose
		// entityId is the department root value. That node is marked loaded, and its closing "]"
		// and "}" are appended after the loop.
		if (isLoadRoot) {
			jsonStr.append("{\"id\":\"");
			jsonStr.append("root");

			jsonStr.append("\",\"entityId\":");

			jsonStr.append("\"");
			jsonStr.append(MFSystemProperties.getInstance().getDepRootValue());
			jsonStr.append("\"");

			jsonStr.append(",\"text\":\"");
			jsonStr.append("流程目录");
			jsonStr.append("\"");

			jsonStr.append(",\"isFolder\":");
			jsonStr.append("true");
			jsonStr.append(",\"type\":");
			jsonStr.append("\"ProcessTmplCatalog\"");
			jsonStr.append(",\"loaded\":");
			jsonStr.append("true");
			jsonStr.append(",\"children\":");

			jsonStr.append("[");

		}
		for (int i = 0; i < processTmpls.size(); i++) {
			Object obj = processTmpls.get(i);
			if (obj != null) {
				ProcessCatalog processTmpl = (ProcessCatalog) obj;

				jsonStr.append("{\"entityId\":\"");
				jsonStr.append(escapeJson(processTmpl.getId()));
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(escapeJson(processTmpl.getName()));
				jsonStr.append("\",\"id\":\"");
				jsonStr.append(escapeJson(processTmpl.getId()));
				jsonStr.append("\",\"parentNodeId\":\"");
				jsonStr.append(escapeJson(processTmpl.getParentId()) + "\"");
				// 类型0为流程目录，1为流程模板
				if (processTmpl.getType() == 0) {
					jsonStr.append(",\"isFolder\":");
					jsonStr.append("true");
					jsonStr.append(",\"type\":");
					jsonStr.append("\"ProcessTmplCatalog\"");

				} else if (processTmpl.getType() == 1) {
					jsonStr.append(",\"isFolder\":");
					jsonStr.append("false");
					jsonStr.append(",\"type\":");
					jsonStr.append("\"ProcessTmpl\",");
					jsonStr.append("\"processId\":\"");
					jsonStr.append(escapeJson(processTmpl.getProcessId()) + "\"");
				}

				jsonStr.append("}");
				// The comma follows each element except the one at the last index. For example,
				// three entries give {..},{..},{..}.
				if (i < processTmpls.size() - 1) {
					jsonStr.append(",");
				}

			}
		}

		if (isLoadRoot) {
			jsonStr.append("]");
			jsonStr.append("}");
		}
		jsonStr.append("]}");

		jsonStr.append(CommonUtil.getTreeJsonEnd());

		return jsonStr.toString();
	}

	/**
	 * 将值转义为JSON字符串内容（不含两端引号）
	 */
	private static String escapeJson(Object value) {
		// JSONUtils.quote escapes quotes, backslashes and control characters and wraps the text in
		// double quotes; dropping the first and last characters leaves only the escaped body. For
		// example, He said "hi" comes back as He said \"hi\". Because of String.valueOf, a null
		// value becomes the text null.
		String quoted = JSONUtils.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

}
