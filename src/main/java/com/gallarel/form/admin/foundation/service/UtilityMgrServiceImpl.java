/*
 * Produces tree JSON for organization pickers. Role trees are read through ServiceRequest calls to
 * the IOrganization module. Department and user trees come from HQL queries run by the DataService
 * looked up in MFormContext, and user display names are resolved in one batch through the
 * session's execution service. Where a tree mixes folders and leaves, folders are written first.
 */
package com.gallarel.form.admin.foundation.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFIdentityService;
import com.gallarel.api.identity.MFRole;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.service.ServiceRequest;
import com.gallarel.engine.service.ServiceResponse;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.util.JSONBuilder;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UtilityMgrServiceImpl implements UtilityMgrService {

	@Override
	public String getRoleTreeJsonStr(String roleCatalogId,
			boolean mulSelectFlag, MFIdentityService identityService) {

		// A null or blank catalog id returns an empty string instead of an empty tree.
		if (roleCatalogId == null || roleCatalogId.trim().length() == 0) {
			return "";
		}
		// Both lists come from separate IOrganization calls; role catalogs are emitted first as
		// folders, then roles as leaves, each element read as an MFRole.
		List roles = this.getSubRoleInfosOfRoleCatalog(roleCatalogId);
		List roleCatalogs = this.getSubRoleCatalogInfosOfRoleCatalog(roleCatalogId);

		StringWriter sw = new StringWriter();
		sw.append(CommonUtil.getTreeJsonStart());
		sw.append("{\"items\":");
		// The builder writes into sw, so the array lands between the hand-written {"items": and
		// the closing brace, inside the tree start and end text.
		JSONBuilder jsonbuilder = new JSONBuilder(sw);
		jsonbuilder = jsonbuilder.array();
		if (roleCatalogs != null && roleCatalogs.size() > 0) {
			MFRole role = null;
			Iterator iter = roleCatalogs.iterator();
			while (iter.hasNext()) {
				role = (MFRole) iter.next();
				jsonbuilder = jsonbuilder.object();
				jsonbuilder = jsonbuilder.key("id").value(role.getRoleId());
				jsonbuilder = jsonbuilder.key("text").value(
						role.getRoleName());
				jsonbuilder = jsonbuilder.key("isFolder").value(true);
				jsonbuilder = jsonbuilder.endObject();
			}
		}
		if (roles != null && roles.size() > 0) {
			MFRole role = null;
			Iterator iter = roles.iterator();
			while (iter.hasNext()) {
				role = (MFRole) iter.next();
				jsonbuilder = jsonbuilder.object();
				jsonbuilder = jsonbuilder.key("id").value(role.getRoleId());
				jsonbuilder = jsonbuilder.key("text").value(
						role.getRoleName());
				jsonbuilder = jsonbuilder.key("isFolder").value(false);
				jsonbuilder = jsonbuilder.endObject();
			}
		}
		jsonbuilder = jsonbuilder.endArray();
		sw.append("}");
		sw.append(CommonUtil.getTreeJsonEnd());
		return sw.toString();
	}

	@Override
	public String getDepTreeJsonStr(String depId, boolean mulSelectFlag,
			MFIdentityService identityService) {

		if (depId == null || depId.trim().length() == 0) {
			return "";
		}
		// Lists only the direct, non-deleted sub-departments of depId; departments below those are
		// not fetched here.
		List deps = this.getSubDepList(depId);
		return convertDepListToJson(deps);
	}

	@Override
	public String getUserTreeJsonStr(String depId, boolean mulSelectFlag,
			MFIdentityService identityService) {

		if (depId == null || depId.trim().length() == 0) {
			return "";
		}
		// Sub-departments of depId become folders and the users assigned to depId itself become
		// leaves.
		List deps = this.getSubDepList(depId);
		List users = this.getUserListByDepId(depId);
		return convertUserListToJson(deps, users);
	}

	/**
	 * Returns just the {"items":[...]} object with no tree start or end text around it; each
	 * department becomes a folder whose id is its sequenceId, e.g.
	 * {"id":"d7","text":"Sales","type":"1","isFolder":true}.
	 */
	private String convertDepListToJson(List deps) {

		StringWriter sw = new StringWriter();
		sw.append("{\"items\":");
		JSONBuilder jsonbuilder = new JSONBuilder(sw);
		jsonbuilder = jsonbuilder.array();
		if (deps != null && deps.size() > 0) {
			DataObject dep = null;
			Iterator iter = deps.iterator();
			while (iter.hasNext()) {
				dep = (DataObject) iter.next();
				jsonbuilder = jsonbuilder.object();
				jsonbuilder = jsonbuilder.key("id").value(
						dep.getString("sequenceId"));
				jsonbuilder = jsonbuilder.key("text").value(
						dep.getString("depName"));
				jsonbuilder = jsonbuilder.key("type").value(
						dep.getString("depType"));
				jsonbuilder = jsonbuilder.key("isFolder").value(true);
				jsonbuilder = jsonbuilder.endObject();
			}
		}
		jsonbuilder = jsonbuilder.endArray();
		sw.append("}");

		return sw.toString();
	}

	private String convertUserListToJson(List deps, List users) {

		StringWriter sw = new StringWriter();
		List userIdList = new ArrayList();
		Map map = new HashMap();

		// The execution service is read from the current session's "ExecutionService" attribute on
		// every call, before it is known whether there are any users.
		MFExecutionService service = (MFExecutionService) SessionContextHolder
				.getSession().getAttribute("ExecutionService");

		sw.append("{\"items\":");
		JSONBuilder jsonbuilder = new JSONBuilder(sw);
		jsonbuilder = jsonbuilder.array();
		// Department folders here carry no type key, unlike the department tree.
		if (deps != null && deps.size() > 0) {
			DataObject dep = null;
			Iterator iter = deps.iterator();
			while (iter.hasNext()) {
				dep = (DataObject) iter.next();
				jsonbuilder = jsonbuilder.object();
				jsonbuilder = jsonbuilder.key("text").value(
						dep.getString("depName"));
				jsonbuilder = jsonbuilder.key("id").value(
						dep.getString("sequenceId"));
				jsonbuilder = jsonbuilder.key("isFolder").value(true);
				jsonbuilder = jsonbuilder.endObject();
			}
		}
		// User ids are gathered first so all display names come from one getUserIdAndNameMap call
		// rather than one lookup per user; with no users the lookup is skipped and the map stays
		// empty.
		if (users != null && users.size() > 0) {
			DataObject user = null;
			Iterator iter = users.iterator();
			while (iter.hasNext()) {
				user = (DataObject) iter.next();
				userIdList.add(user.getString("userId"));
			}
			map = service.getIdentityService().getUserIdAndNameMap(userIdList);
		}
		if (users != null && users.size() > 0) {
			DataObject user = null;
			Iterator iter = users.iterator();
			while (iter.hasNext()) {
				user = (DataObject) iter.next();
				jsonbuilder = jsonbuilder.object();
				// The display name is the map value for the user's id; the id itself goes into the
				// id key.
				jsonbuilder = jsonbuilder.key("text").value(
						map.get(user.getString("userId")).toString());
				jsonbuilder = jsonbuilder.key("id").value(
						user.getString("userId"));
				jsonbuilder = jsonbuilder.key("isFolder").value(false);
				jsonbuilder = jsonbuilder.endObject();
			}
		}
		jsonbuilder = jsonbuilder.endArray();
		sw.append("}");

		return sw.toString();
	}

	/**
	 * Synchronous request to the IOrganization module; the returned RoleCatalogInfos value is cast
	 * to List and its elements are later read as MFRole.
	 */
	private List getSubRoleCatalogInfosOfRoleCatalog(String catalogId) {
		ServiceRequest context = new ServiceRequest();
		context.setModule("IOrganization");
		context.setService("GetSubRoleCatalogInfosOfRoleCatalog");
		context.setInputParameter("CatalogId", catalogId);
		ServiceResponse response = context.send();
		return (List) response.getReturnData("RoleCatalogInfos");
	}

	/**
	 * Same request shape as the catalog lookup, but calls GetSubRoleInfosOfRoleCatalog and reads
	 * the RoleInfos key.
	 */
	private List getSubRoleInfosOfRoleCatalog(String catalogId) {
		ServiceRequest context = new ServiceRequest();
		context.setModule("IOrganization");
		context.setService("GetSubRoleInfosOfRoleCatalog");
		context.setInputParameter("CatalogId", catalogId);
		ServiceResponse response = context.send();
		return (List) response.getReturnData("RoleInfos");
	}

	/**
	 * Users assigned to the department, ordered by userIndex; an id such as o'neil is written into
	 * the HQL as 'o''neil'.
	 */
	private List getUserListByDepId(String depId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// quotes are doubled so the id stays inside the string literal
		String hql = new StringBuilder(
				"from foundation.org.UserInOrg where depId='").append(depId.replace("'", "''"))
				.append("' order by userIndex").toString();
		return dataService.queryList(hql, null);
	}

	/**
	 * Direct child departments whose isDeleted is 0, ordered by depIndex.
	 */
	private List getSubDepList(String depId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// quotes are doubled so the id stays inside the string literal
		String hql = new StringBuilder(
				"from foundation.org.Department where parentId='").append(
				depId.replace("'", "''")).append("' and isDeleted = 0 order by depIndex").toString();
		return dataService.queryList(hql, null);
	}

}
