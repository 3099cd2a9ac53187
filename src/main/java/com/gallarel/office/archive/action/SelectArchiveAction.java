/*
 * Supplies the child nodes of two lazily loaded trees: archive types, and the archive content
 * entries beneath them. Both are read through the DataService using HQL or SQL text assembled from
 * the current user's id, roles, departments, positions and organization. loadArchiveTypeChildren
 * returns the root entity for the tree's synthetic root node. For the "root" node it returns the
 * active top-level types the user is granted, and first creates and saves a personal "我的文档" type
 * with its permission rows when it is missing. loadArchiveChildren lists type 2 content entries
 * under a node, filtered for non-matching users to entries shared with their identities.
 */
package com.gallarel.office.archive.action;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

public class SelectArchiveAction {

	/**
	 * Three cases: the RootNodeId node yields the single ArciveType loaded by the tree's root
	 * entity id, an entity id of "root" yields the visible top-level types, and any other id
	 * yields an empty list.
	 */
	public List loadArchiveTypeChildren(MatrixClientTreeNode mtn, Tree tree, DynamicTreeNode dtn){

		List<DataObject> result = new ArrayList<DataObject>();

		MFacesContext 		mfc = MFacesContext.getCurrentInstance();
		HttpServletRequest   req = (HttpServletRequest) mfc.getExternalContext().getRequest();

		if(MatrixClientTreeNode.RootNodeId .equals(mtn.getEntityId() )) {
			DataObject rootArchiveType = getDataService()
					.load("office.archive.document.ArciveType",
							dtn.getRootEntityId());
			result.add(rootArchiveType);
		} else {

			/****************************系统管理员判断start***********************************/
			String userId = getCurUser().getUserId();
			// Departments and roles come as "total" lists and are rendered as "('a','b')" strings,
			// which are null when the list is empty; isSysAdmin needs the exact role id
			// "SysAdmin".
			List<String> curUserDepIds = getCurUser().getTotalDepIds() ;
			List<String>  curUserRoleIds = getCurUser().getTotalRoleIds();
			String depIdStr = getDepIdStr(curUserDepIds);
			String roleIdStr = getRoleIdStr(curUserRoleIds);
			StringBuffer secArcUuids = new StringBuffer();
			boolean isSysAdmin = IsSysAdmin(curUserRoleIds);

			/****************************系统管理员判断end***********************************/


			if("root".equals(mtn.getEntityId())){
				//如果是Root节点查询子节点
				if(!isSysAdmin){
				//如果不是系统管理员，首先获取有权限访问的目录ID
				String secHql = "";
				MFUser curUser = MFormContext.getUser();
				// generateCriteria2 yields one parenthesised OR group covering grants to the user
				// (type 1), parent organizations, departments (type 2), roles (type 3) and
				// positions (type 4).
				secHql = "from office.archive.document.documentDetail where " + generateCriteria2(curUser);

				// Each extra clause is appended only when its list is non-null, so the text never
				// contains "in null".
				if(depIdStr != null){
					secHql = new StringBuilder(secHql).append(" or depId in ").append(depIdStr).toString();
				}
				if(roleIdStr != null){
					secHql = new StringBuilder(secHql).append(" or roleId in ").append(roleIdStr).toString();
				}
				List<DataObject> ArcTypeSecList = getDataService().queryList(secHql, null);
				// Collects each permission row's mBizId into "('id1','id2')"; a comma follows each
				// row that does not equal the list's last element.
				if(ArcTypeSecList != null && ArcTypeSecList.size()>0){
					secArcUuids.append("(");
					for(DataObject archiveType:ArcTypeSecList){
						secArcUuids.append("'");
						secArcUuids.append(archiveType.getString("mBizId"));
						secArcUuids.append("'");
						if(!archiveType.equals(ArcTypeSecList.get(ArcTypeSecList.size() - 1))){
							secArcUuids.append(",");
						}
					}
					secArcUuids.append(")");
				}
				}

				//查询该用户为有权限的档案类型
				String hql = null;

				List<DataObject> subArchiveTypes = null;
				// Only types with status 1 and seperManaCate 0 are candidates; system admins skip
				// the mBizId restriction below.
				hql = " FROM office.archive.document.ArciveType WHERE status=1 and seperManaCate=0  ";
				if(!isSysAdmin){
					// When no ids were collected, "('')" is substituted so the IN clause still has
					// a list.
					hql = new StringBuilder(hql).append(" and mBizId in ").append(secArcUuids.length()>0 ? secArcUuids.toString() : "('')").toString();
				}

				// The ORDER BY has to come after every WHERE fragment, so it is appended last.
				hql = new StringBuilder(hql).append(" ORDER BY cOrder ").toString();
				subArchiveTypes =( List<DataObject>) getDataService().queryList(hql, null);

				List<DataObject> shareArchiveTypes = null; // 共享档案类型

				String hasAuthArchiveTypeStr = getCurUserAuthStr();

				boolean hasMyArchive = false;

				if(subArchiveTypes == null || subArchiveTypes.size() ==0){
					// With nothing visible, the personal type is created, saved with its
					// permission rows, and becomes the only entry.
					result.add(autoAddMyArchive());
				}else{

					//判断是否已经存在“我的文档”
					if(subArchiveTypes != null && subArchiveTypes.size()>0){
						// Presence of the personal type is detected by an exact match on its name,
						// not by id.
						for(DataObject obj: subArchiveTypes){
							if("我的文档".equals(obj.getString("name"))){
								hasMyArchive = true;
								break;
							}
						}
					}
					//判断是否有我的文档   不存在则自动增加
					if(!hasMyArchive){
						DataObject myArchive = autoAddMyArchive();
						// Inserted at index 0 so the personal type heads the list shown under
						// root.
						subArchiveTypes.add(0, myArchive);
					}
					result.addAll(subArchiveTypes);
				}
				/****************************系统管理员作特殊处理（不让其查我的档案目录）start***********************************/

				if(isSysAdmin){
					// For system admins every entry named "我的文档" is dropped, including one created
					// just above. An admin who sees no types therefore gets an empty list,
					// although a personal type was still saved.
					List<DataObject> adminResult = new ArrayList<DataObject>();
					if(result != null && result.size()>0){
						for(DataObject obj : result){
							// 将我的文档的目录忽略掉
							if("我的文档".equals(obj.getString("name"))){
								continue;
							}
							adminResult.add(obj);
						}
						return adminResult;
					}else{
						return adminResult;
					}
				}
				/****************************系统管理员作特殊处理（不让其查我的档案目录）end***********************************/
			}
		}
		return result;
	}


	/*
	 * 判断一个用户是否是系统管理员
	 */
	private boolean IsSysAdmin(List<String> curUserRoleIds) {
		// A null or empty role list gives false; otherwise the exact id "SysAdmin" must be
		// present.
		if(curUserRoleIds != null && curUserRoleIds.size()>0){
			if(curUserRoleIds.contains("SysAdmin")){
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns null for a null or empty shareList. Otherwise it returns the active, seperManaCate 0
	 * ArciveType rows whose mBizId appears as archiveTypeUuid in shareList, ordered by cOrder. It
	 * leaves out any row named "我的文档" when hasMyArchive is true.
	 */
	private List<DataObject> removeHasArchiveTypeFromShareList(List<DataObject> subArchiveTypes, List<DataObject> shareList,boolean hasMyArchive) {

		if(shareList == null || shareList.size() ==0){
			return null;
		}

		List<DataObject> result = new ArrayList<DataObject>();
		if(subArchiveTypes ==null || subArchiveTypes.size()==0){
			result.addAll(shareList);
		}else{
			Map<String, DataObject> map = new HashMap<String, DataObject>();
			for(DataObject archiveType:subArchiveTypes){
				map.put(archiveType.getString("mBizId"), archiveType);
			}

			result.addAll(shareList);
		}

		StringBuffer str = new StringBuffer();
		// Builds "('t1','t2')" from the archiveTypeUuid of every share row.
		if(result !=null  &&  result.size() >0){
			str.append("(");
			for(DataObject security:result){
				str.append("'");
				str.append(security.getString("archiveTypeUuid"));
				str.append("'");
				if(!security.equals(result.get(result.size() - 1))){
					str.append(",");
				}
			}
			str.append(")");
		}
		List<DataObject> resultList = null;
		List<DataObject> list = new ArrayList<DataObject>();
		if(str.toString() !=null  &&  str.toString().length() >0){
			String hql = " FROM office.archive.document.ArciveType WHERE status=1 and seperManaCate=0  ";
			hql = new StringBuilder(hql).append(" and mBizId in ").append(str.toString()).toString();
			hql = new StringBuilder(hql).append(" ORDER BY cOrder ").toString();
			resultList =( List<DataObject>) getDataService().queryList(hql, null);
			//共享并由自己产生的档案类型从中过滤以避免重复
			for(DataObject obj:resultList){

				if(obj != null){
					// Only the personal type is filtered, and only when the caller reports that
					// one already exists.
					if(hasMyArchive && "我的文档".equals(obj.getString("name"))){
						// 已经存在我的文档则不将其加入共享列表
					}else{
						list.add(obj);
					}

				}
			}
			return list;
		}else{
			return list;
		}

	}

	/**
	 * Builds a comma-separated list of quoted ids with no parentheses, for use inside "authId in
	 * (...)": user id, then role ids, then department ids, then org id. For example, user "u1"
	 * with roles r1 and r2, no departments and org "o1" gives "'u1','r1','r2','o1'". If every part
	 * is absent, the result is empty.
	 */
	private String getCurUserAuthStr() {
		MFUser user = MFormContext.getUser();
		String userId = user.getUserId();
		List roleList = user.getTotalRoleIds();
		List depList = user.getTotalDepIds();
		String orgId = user.getOrgId();
		StringBuffer str = new StringBuffer();

		// 增加当前人自己的档案权限
		if (userId != null && userId.trim().length() > 0) {
			str.append("'");
			str.append(userId);
			str.append("'");
		}
		if (roleList != null && roleList.size() > 0) {

			// A leading comma is written only when something precedes, so the list never starts
			// with a separator.
			if (str != null && str.toString().length() > 0) {
				str.append(",");
			}

			for (Object obj : roleList) {
				String roleId = (String) obj;
				str.append("'");
				str.append(roleId);
				str.append("'");

				if (!obj.equals(roleList.get(roleList.size() - 1))) {
					str.append(",");
				}
			}
		}

		if (depList != null && depList.size() > 0) {

			if (str != null && str.toString().length() > 0) {
				str.append(",");
			}
			for (Object obj : depList) {
				String depId = (String) obj;
				str.append("'");
				str.append(depId);
				str.append("'");

				if (!obj.equals(depList.get(depList.size() - 1))) {
					str.append(",");
				}
			}
		}
		// 增加当前人所所在的公司的档案权限
		if (orgId != null && orgId.trim().length() > 0) {
			if (str != null && str.toString().length() > 0) {
				str.append(",");
			}
			str.append("'");
			str.append(orgId);
			str.append("'");
		}
		return str.toString();
	}

	/**
	 * Lists ArchiveInsInfo rows with type 2 and deleteFlag 0. On an ArciveType node, users matched
	 * by isAdmin get every entry with that parentId. Other users get only entries whose uuid is a
	 * relativeUuid in ShareAuthBO rows for that type and any of their identities.
	 */
	public List loadArchiveChildren(MatrixClientTreeNode mtn, Tree tree, DynamicTreeNode dtn) {
		List result = new ArrayList();
		String subHql = ""; // 子档案类型或内容查询

		List<DataObject> shareList = getShareList();

		//若果用户是在共享目录中，则只显示共享的子目录档案
		boolean onlyShowShareCatalog = onlyShowShareCatalog(mtn.getEntityId(), shareList);

		boolean isArchiveTypeNode = isArchiveTypeNode(mtn.getEntityId());

		//是否是管理员
		boolean isAdmin = isAdmin(mtn.getEntityId());

		if(isArchiveTypeNode){
			//如果是管理员
			if(isAdmin){
				// escapeLiteral doubles single quotes so the node id stays inside the quoted
				// literal.
				subHql = "from office.archive.document.ArchiveInsInfo where parentId='" + escapeLiteral(mtn.getEntityId()) + "' and type=2 and deleteFlag = 0";
			}else{
				String str = getCurUserAuthStr();
				// The share lookup is nested as an IN subselect, so the filtering happens in one
				// query.
				String shareHql =
						"select relativeUuid from office.archive.document.ShareAuthBO"
						+ " where  archiveTypeUuid='" +
								escapeLiteral(mtn.getEntityId()) +
										"' and authId in (" + str + ")";
				subHql =
						"from office.archive.document.ArchiveInsInfo"
						+ " where  type=2 and deleteFlag = 0 and uuid in (" + shareHql + ")";
			}
		}else{
			//如果节点不是档案类型节点
			if(!"root".equals(mtn.getEntityId())){
				// Nodes that are neither archive types nor "root" are treated as content folders
				// and listed by parentId.
				subHql = "from office.archive.document.ArchiveInsInfo where parentId='" + escapeLiteral(mtn.getEntityId()) + "' and type=2 and deleteFlag = 0";
			}
		}

		// An empty query means a "root" or blank node, so the method returns without querying.
		if (subHql.trim().length() == 0) {
			return result;
		}
		List<DataObject> subArchiveContents = (List<DataObject>) getDataService().queryList(subHql, null);
		if (subArchiveContents != null) {
			result.addAll(subArchiveContents);
		}
		return result;
	}

	/**
	 * Runs native SQL against mo_archive_security and returns true when at least one row has
	 * C_M_BIZ_ID equal to entityId and matches the user through generateCriteriaForAdmin.
	 */
	private boolean isAdmin(String entityId) {

		/****************************系统管理员判断start***********************************/
		String userId = getCurUser().getUserId();
		List<String> curUserDepIds = getCurUser().getTotalDepIds() ;
		List<String>  curUserRoleIds = getCurUser().getRoleIds();
		String depIdStr = getDepIdStr(curUserDepIds);
		String roleIdStr = getRoleIdStr(curUserRoleIds);
		StringBuffer secArcUuids = new StringBuffer();
		boolean isSysAdmin = IsSysAdmin(curUserRoleIds);

		/****************************系统管理员判断end***********************************/

		String secHql = "";

		MFUser curUser = MFormContext.getUser();
		// The "(" opened here is closed below, so the OR-joined grants stay bound to the
		// C_M_BIZ_ID condition, e.g. "C_M_BIZ_ID = 'x' and ( ( (C_USER_CODE ='u' AND C_TYPE =1) OR
		// ... ) )".
		secHql = "select count(*) from mo_archive_security where C_M_BIZ_ID = '" + escapeLiteral(entityId) + "' and (" + generateCriteriaForAdmin(curUser);

		secHql = new StringBuilder(secHql).append(" )").toString();
		// The count is parsed from its string form, so any numeric type whose text is a plain
		// integer works.
		int count = Integer.parseInt(String.valueOf(getDataService().querySqlValue(secHql, null, null)));
		if(count > 0){
			return true;
		}

		return false;
	}



	/**
	 * True only when uuid names an ArciveType whose parent is "root" and some share row's
	 * archiveTypeUuid equals uuid. Blank ids return false without querying.
	 */
	private boolean onlyShowShareCatalog(String uuid, List<DataObject> shareList) {

		if(uuid == null || uuid.trim().length()==0 ){
			return false;
		}else{
			String hql = "from office.archive.document.ArciveType where mBizId ='" + escapeLiteral(uuid) + "'";
			boolean isFirstSubCata = false;
			DataObject obj = (DataObject)getDataService().queryObject(hql, null);
			if(obj != null &&  "root".equals(obj.getString("parent"))){
				isFirstSubCata = true;
			}
			boolean isInShareList = false;
			if(shareList !=null && shareList.size()>0){
				for(DataObject share : shareList ){
					if(uuid.equals(share.getString("archiveTypeUuid"))){
						isInShareList = true;
						break;
					}
				}
			}

			// 如果是一档档案目录，且在共享目录内，则显示二档已经共享的档案目录
			if(isFirstSubCata && isInShareList){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * Blank ids and "root" return false without querying; any other id is a type node exactly when
	 * an ArciveType with that mBizId exists.
	 */
	private boolean isArchiveTypeNode(String uuid){

		if(uuid == null || uuid.trim().length()==0 ){
			return false;
		}else if("root".equals(uuid)){
			return false;
		}else{
			String hql = "from office.archive.document.ArciveType where mBizId ='" + escapeLiteral(uuid) + "'";
			boolean isFirstSubCata = false;
			DataObject obj = (DataObject)getDataService().queryObject(hql, null);
			if(obj != null){
				return true;
			}else{
				return false;
			}
		}
	}


	private List<DataObject> getShareList(){
		String str = getCurUserAuthStr();
		// Every ShareAuthBO row whose authId is one of the user's identities from
		// getCurUserAuthStr.
		String shareHql = "from office.archive.document.ShareAuthBO where authId in (" + str + ")";
		return getDataService().queryList(shareHql,null);
	}

	/**
	 * Saves a new top-level ArciveType with fixed flags, parent "root" and status 1. When the save
	 * leaves an mBizId, it also saves a full-rights DocPower row and a type 1 documentDetail row
	 * for the user, which generateCriteria2's user clause matches on later loads. The type is
	 * returned whether or not those rows were written.
	 */
	private DataObject autoAddMyArchive() {

		DataService dataService = (DataService) MFormContext.getService("DataService");

		/*****************************在档案类型表中新增一项**************************************/

		DataObject myArchive = CommonServiceHelper.createDataObject("office.archive.document.ArciveType");

		myArchive.set("name", "我的文档");

		//不启用分级管理
		myArchive.set("seperManaCate", false);
		myArchive.set("isSystemDef", 1);
		myArchive.set("html", true);
		myArchive.set("recordHistory", false);
		myArchive.set("office", true);
		myArchive.set("excel", true);
		myArchive.set("upload", true);
		myArchive.set("operationLog", true);
		myArchive.set("downLoad", true);
		myArchive.set("reName", true);
		myArchive.set("status", 1);
		myArchive.set("parent", "root");

		dataService.save(myArchive);

		/*****************************在档案内容表中自动增加一项**********************************/
		String uuid = myArchive.getString("mBizId");
		// mBizId is read after save and must be non-blank before the permission rows can refer to
		// it.
		if(uuid != null && uuid.trim().length()>0){
			MFUser user = MFormContext.getUser();
			// areaIds takes the form userId plus ":1", e.g. "u1" becomes "u1:1".
			String allId = user.getUserId() + ":1";
			String userName = user.getUserName();
			DataObject detailData = CommonServiceHelper.createDataObject("office.archive.document.DocPower");

			String uid = UUID.randomUUID().toString();
			detailData.setBoolean("add", true);
			detailData.setBoolean("edit", true);
			detailData.setBoolean("delete", true);
			detailData.setBoolean("baseInfo", true);
			detailData.setBoolean("detailInfo", true);
			detailData.setBoolean("downLoad", true);
			detailData.setBoolean("printDoc", true);
			detailData.setBoolean("comment", true);
			detailData.setString(
					"mBizId", uuid);
			detailData.setString("areaName", userName);
			detailData.setString("areaIds", allId);

			// DocPower must be saved before authData is built, because authData's uId is read from
			// its uuid.
			dataService.save(detailData);// 保存档案内容详细列表

			// 为当前用户添加档案权限记录

			DataObject authData = CommonServiceHelper.createDataObject("office.archive.document.documentDetail");
			authData.setString("mBizId", uuid);
			authData.setString("uId", detailData.getString("uuid"));
			// Type 1 marks a grant to a single user, matching the "userId = ... AND type =1"
			// clause.
			authData.setInt("type", 1);
			authData.setString("userId", user.getUserId());
			dataService.save(authData);

		}

		return myArchive;

	}

	/**
	 * Null or empty input gives null, not "()"; ["a","b"] gives "('a','b')".
	 */
	private String getRoleIdStr(List<String> curUserRoleIds) {
		StringBuffer roleIdStr = new StringBuffer();
		if(curUserRoleIds==null || curUserRoleIds.size()==0){
			return null;
		}else{
			roleIdStr.append("(");
			for(String roleId:curUserRoleIds){
				roleIdStr.append("'");
				roleIdStr.append(roleId);
				roleIdStr.append("'");
				if(!roleId.equals(curUserRoleIds.get(curUserRoleIds.size() - 1))){
					roleIdStr.append(",");
				}
			}
			roleIdStr.append(")");
			return roleIdStr.toString();
		}
	}

	/**
	 * Same shape as getRoleIdStr, applied to department ids; null when there are none.
	 */
	private String getDepIdStr(List<String> curUserDepIds) {

		StringBuffer depIds = new StringBuffer();
		if(curUserDepIds==null || curUserDepIds.size()==0){
			return null;
		}else{
			depIds.append("(");
			for(String depId:curUserDepIds){
				depIds.append("'");
				depIds.append(depId);
				depIds.append("'");
				if(!depId.equals(curUserDepIds.get(curUserDepIds.size()-1))){
					depIds.append(",");
				}
			}
			depIds.append(")");
			return depIds.toString();
		}
	}

	private DataService getDataService() {

		// The service is looked up from MFormContext on every call rather than held in a field.
		return (DataService) MFormContext.getService("DataService");

	}

	private static String escapeLiteral(String value) {
		// Doubles each single quote, e.g. "a'b" becomes "a''b"; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private MFUser getCurUser() {

		return MFormContext.getUser();

	}

	/**
	 * 获取当前组织的所有父节点，拼成 depId 条件
	 *
	 * @param orgId
	 * @param str
	 * @return
	 */
	private static String getAllParentOrgId(String orgId, StringBuffer str) {
		// Walks upward from orgId and appends " OR (depId='id') " for each department found. The
		// walk stops at a missing department, a null parent, or parent "org". For d3 with parent
		// d2, whose parent is "org", the result is " OR (depId='d3')  OR (depId='d2') ". Each
		// level costs one query and one recursive call.
		String hql = "from foundation.org.Department where depId='" + orgId + "'";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject department = (DataObject) dataService.queryObject(hql,null);
		if (department != null) {

			str.append(" OR (depId='" + orgId + "') ");
			String parentId = department.getString("parentId");
			if ((parentId != null) && (!parentId.equals("org"))) {
				getAllParentOrgId(parentId, str);
			}
		}
		return str.toString();
	}

	/**
	 * 获取当前组织的所有父节点，拼成 C_DEPT_CODE 条件
	 *
	 * @param orgId
	 * @param str
	 * @return
	 */
	private static String getAllParentOrgIdForAdmin(String orgId, StringBuffer str) {
		// Same upward walk as getAllParentOrgId, emitting C_DEPT_CODE column conditions for the
		// native security query.
		String hql = "from foundation.org.Department where depId='" + orgId + "'";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject department = (DataObject) dataService.queryObject(hql,null);
		if (department != null) {

			str.append(" OR (C_DEPT_CODE='" + orgId + "') ");
			String parentId = department.getString("parentId");
			if ((parentId != null) && (!parentId.equals("org"))) {
				getAllParentOrgIdForAdmin(parentId, str);
			}
		}
		return str.toString();
	}


	/**
	 * 产生用户的详细权限到HQL语句用于档案的权限检查
	 * @param curUser  当前用户
	 * @return
	 * @throws MFFoundationException
	 */
	public static String generateCriteria2(MFUser curUser) throws MFFoundationException
	{
		// The returned group always starts with the user clause and is never empty. Department,
		// role and position groups are each added after a leading " OR " only when they are
		// non-empty. The department, role and position lists must be non-null, since their sizes
		// are read unguarded.
		String userId = curUser.getUserId();
		// 得到用户部门流 如jsj,yf,zg
		List<String>  depId = curUser.getTotalDepIds();
		// 得到用户角色如 JPUBL01,JSCY02
		List<String> roleId = curUser.getTotalRoleIds();
		// 得到用户岗位
		List position = curUser.getPositions();

		List<String> totalRoleIds = new ArrayList<String>();
		String orgId = curUser.getOrgId();

		totalRoleIds.addAll(roleId);
		StringBuffer sql = new StringBuffer();
		// The org parent chain is appended straight after this clause; its text already begins
		// with " OR ".
		sql.append(" (" + " ( userId ='" + userId + "'" + " AND type =1");
		sql.append(" ) ");
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depId.size(); i++) {
			String depid = depId.get(i);
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='" + depid + "'" + " AND type =2");
			groupCriteria.append(" ) ");
		}
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleId1 = totalRoleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='" + roleId1 + "'" + " AND type=3");
			titleCriteria.append(" ) ");
		}
		// A blank org id adds no organization terms.
		if ((orgId != null) && (orgId.trim().length() > 0)) {
			StringBuffer str = new StringBuffer();
			sql.append(getAllParentOrgId(orgId, str));
		}
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < position.size(); i++) {
			// Each position must be an MFRole; it contributes its limit department and role id
			// together as one type 4 term.
			MFRole postion1 = (MFRole) position.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			positionCriteria.append(" ( depId ='" + postion1.getLimitDepId()
					+ "'" + " AND roleId='" + postion1.getRoleId() + "'"
					+ " AND type =4 ");
			positionCriteria.append(" ) ");
		}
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
		// The closing parenthesis wraps the whole OR group, e.g. " ( ( userId ='u1' AND type =1 )
		// OR  ( depId ='d1' AND type =2 ) ) ".
		sql.append(" ) ");
		return sql.toString();
	}

	/**
	 * Mirrors generateCriteria2 term for term, using the table's column names C_USER_CODE,
	 * C_DEPT_CODE, C_ROLE_CODE and C_TYPE so the group fits inside isAdmin's native SQL.
	 */
	public static String generateCriteriaForAdmin(MFUser curUser) throws MFFoundationException
	{
		String userId = curUser.getUserId();
		// 得到用户部门流 如jsj,yf,zg
		List<String>  depId = curUser.getTotalDepIds();
		// 得到用户角色如 JPUBL01,JSCY02
		List<String> roleId = curUser.getTotalRoleIds();
		// 得到用户岗位
		List position = curUser.getPositions();

		List<String> totalRoleIds = new ArrayList<String>();
		String orgId = curUser.getOrgId();

		totalRoleIds.addAll(roleId);
		StringBuffer sql = new StringBuffer();
		sql.append(" (" + " ( C_USER_CODE ='" + userId + "'" + " AND C_TYPE =1");
		sql.append(" ) ");
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depId.size(); i++) {
			String depid = depId.get(i);
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( C_DEPT_CODE ='" + depid + "'" + " AND C_TYPE =2");
			groupCriteria.append(" ) ");
		}
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleId1 = totalRoleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( C_ROLE_CODE ='" + roleId1 + "'" + " AND C_TYPE=3");
			titleCriteria.append(" ) ");
		}
		if ((orgId != null) && (orgId.trim().length() > 0)) {
			StringBuffer str = new StringBuffer();
			// A fresh buffer is passed in because getAllParentOrgIdForAdmin appends to it
			// recursively and returns the accumulated text.
			sql.append(getAllParentOrgIdForAdmin(orgId, str));
		}
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < position.size(); i++) {
			MFRole postion1 = (MFRole) position.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			positionCriteria.append(" ( C_DEPT_CODE ='" + postion1.getLimitDepId()
					+ "'" + " AND C_ROLE_CODE='" + postion1.getRoleId() + "'"
					+ " AND C_TYPE =4 ");
			positionCriteria.append(" ) ");
		}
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



}
