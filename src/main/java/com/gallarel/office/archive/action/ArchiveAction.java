/*
 * Supplies the tree-loading callbacks for a document archive: one returns category (ArciveType)
 * nodes and the other returns folder instances (ArchiveInsInfo) under a node. Both read the
 * current user from MFormContext and build HQL or SQL text whose permission filters come from that
 * user's id, roles, departments, organisation and positions. The private helpers turn those into
 * quoted IN lists or OR'd criteria. At the root level, a personal "我的文档" category is created and
 * saved on the fly when the user has none, together with a DocPower row and a documentDetail row
 * tying it to the user. Categories shared through ShareAuthBO are appended after the user's own
 * categories.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

public class ArchiveAction {

	/**
	 * Result depends on the node's entity id. MatrixClientTreeNode.RootNodeId yields the single
	 * category loaded from dtn.getRootEntityId(). "root" yields the permitted categories plus the
	 * personal and shared ones. Any other id yields an empty list.
	 */
	public List loadArchiveTypeChildren(MatrixClientTreeNode mtn, Tree tree,
			DynamicTreeNode dtn) {
		List<DataObject> result = new ArrayList<DataObject>();
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		
		if (MatrixClientTreeNode.RootNodeId.equals(mtn.getEntityId())) {
			DataObject rootArchiveType = this.getDataService().load("office.archive.document.ArciveType", dtn.getRootEntityId());
			result.add(rootArchiveType);
		} else {
			MFUser curUser =this.getCurUser();
			String userId = curUser.getUserId();
			List<String> curUserDepIds = this.getCurUser().getTotalDepIds();
			List<String> curUserRoleIds = this.getCurUser().getTotalRoleIds();
			
			String depIdStr =  this.getDepIdStr(curUserDepIds);
			String roleIdStr = this.getRoleIdStr(curUserRoleIds);
			
			StringBuffer secArcUuids = new StringBuffer();
			// Users holding SysAdmin or SubSysAdmin skip the documentDetail filter below and get
			// every category with status 1 and seperManaCate 0.
			boolean isSysAdmin = this.IsSysAdmin(curUserRoleIds);
			if ("root".equals(mtn.getEntityId())) {
				// "我的文档" categories are excluded here so that the user's own personal category can
				// be added separately, ahead of the rest.
				String hql =" from office.archive.document.ArciveType where name!='我的文档' and status=1 and seperManaCate=0 ";
				if(!isSysAdmin){
					MFUser curUser2 =MFormContext.getUser(); 
					// Matches documentDetail rows granted to the user, the user's departments,
					// roles, organisation chain or positions. The extra depId/roleId IN terms
					// match those ids whatever the row's type.
					String secHql="from office.archive.document.documentDetail where "+ArchiveAction.generateCriteria2(curUser2);
					if(depIdStr!=null){
						secHql+=" or depId in "+ depIdStr ;
					}
					if(roleIdStr!=null){
						secHql+=" or roleId in "+ roleIdStr;
					}
					List<DataObject> ArcTypeSecList = this.getDataService().queryList(secHql, null);
					if(ArcTypeSecList!=null && ArcTypeSecList.size()>0){
						// Collects the granted mBizId values as an IN list; rows for A and B give
						// ('A','B').
						secArcUuids.append("(");
						for(DataObject archiveType:ArcTypeSecList){
							secArcUuids.append("'");
							secArcUuids.append(archiveType.getString("mBizId"));
							secArcUuids.append("'");
							if(!archiveType.equals(ArcTypeSecList.get(ArcTypeSecList.size()-1))){
								secArcUuids.append(",");
							}
						}
						secArcUuids.append(")");
					}
					// With any grants, a category must be granted or be one of the two fixed ids.
					// With no grants, only those two fixed ids remain.
					if(secArcUuids!=null && secArcUuids.toString().trim().length()>0){
						hql+=" and (mBizId in "+ secArcUuids;
						hql+=" or mBizId in ('danweiwendang','xiangmuwendang')) ";
					} else {
						hql+=" and mBizId in ('danweiwendang','xiangmuwendang') ";
					}
				}
				hql+=" ORDER BY cOrder asc";
				List<DataObject> subArchiveTypes = this.getDataService().queryList(hql, null);
				boolean hasMyArchive = false;
				//首先判断还显示不显示我的文档目录
				String existHql = "from office.archive.document.ArciveType where name = '我的文档' and mBizId in ";
				// A personal category counts as existing only when a documentDetail row of type 1
				// links its mBizId to the current user id, which is the row autoAddMyArchive
				// writes.
				existHql += "(select mBizId from office.archive.document.documentDetail where type = 1 and userId = '"+MFormContext.getUser().getUserId()+"')";
				List<DataObject> myDocObj = this.getDataService().queryList(existHql, null);
				if (myDocObj.size() > 0) {
					hasMyArchive = true;
					result.add(myDocObj.get(0));
				}
				if (subArchiveTypes != null && subArchiveTypes.size()>0) {

					// Whether it was found or has just been created, the personal category ends up
					// at index 0 of the result.
					if (!hasMyArchive) {
						DataObject myArchive = this.autoAddMyArchive();
						subArchiveTypes.add(0, myArchive);
					}
					
					result.addAll(subArchiveTypes);
				} else if (!hasMyArchive) {
					DataObject myArchive = this.autoAddMyArchive();
					result.add(myArchive);
				}
				
				//加入共享给当前用户的分类
				String str = getCurUserAuthStr();
				// Share rows whose authId is the user id, one of the user's roles or departments,
				// or the organisation id.
				String shareHql = "from office.archive.document.ShareAuthBO where authId in ("+ str +")";
				List<DataObject> shareList = this.getDataService().queryList(shareHql, null);
				
				// hasMyArchive is passed so that a shared "我的文档" is dropped when the user's own
				// one is already listed.
				List<DataObject> resultShareList = this.removeHasArchiveTypeFromShareList(result, shareList, hasMyArchive);
				if(resultShareList!=null && resultShareList.size()>0){
					List<DataObject> list = new ArrayList<DataObject>();
					// Appends only shared categories not already in the result, judged by
					// DataObject.equals, so a category that is both granted and shared is listed
					// once.
					for(int i=0; i<resultShareList.size();i++){
						boolean sign = true;
						DataObject obj_1 = resultShareList.get(i);
						for(int j=0;j<result.size();j++){
							DataObject obj_2 = result.get(j);
							if(obj_1.equals(obj_2)){
								sign = false;
							}
						} 
						if(sign){
							list.add(obj_1);
						}
					}
					if(list!=null && list.size()>0){
						result.addAll(list);
					}
				} 
			}
		}
		return result;
	}
	
	/**
	 * Null or empty role lists give false; otherwise true when either admin role id is present.
	 */
	private boolean IsSysAdmin(List<String> curUserRoleIds) {
		if (curUserRoleIds != null && curUserRoleIds.size() > 0
				&& (curUserRoleIds.contains("SysAdmin") || curUserRoleIds.contains("SubSysAdmin"))) {
			return true;
		}
		return false;
	}

	//查询共享集合中对应的分类，“我的文档”已显示时将其排除
	private List<DataObject> removeHasArchiveTypeFromShareList(List<DataObject> subArchiveTypes,List<DataObject> shareList,boolean hasMyArchive ){
		if(shareList==null || shareList.size()==0){
			return null;
		}
		
		List<DataObject> result = new ArrayList<DataObject>();
		
		if(subArchiveTypes!=null && subArchiveTypes.size()!=0){
			Map<String,DataObject> map = new HashMap<String, DataObject>();
			for(DataObject archiveType:subArchiveTypes){
				map.put(archiveType.getString("mBizId"), archiveType);
			}
			result.addAll(shareList);
		}else{
			result.addAll(shareList);
		}
		StringBuffer str = new StringBuffer();
		
		if(result!=null && result.size()>0){
			// Shares pointing at X and Y give ('X','Y'); the early return above guarantees at
			// least one entry here.
			str.append("(");
			for(DataObject security:result){
				str.append("'");
				str.append(security.getString("archiveTypeUuid"));
				str.append("'");
				if(!security.equals(result.get(result.size()-1))){
					str.append(",");
				}
			}
			str.append(")");
		}
		List<DataObject> resultList = null;
		List<DataObject> list = new ArrayList<DataObject>();
		if(str.toString()!=null && str.toString().length()>0){
			String hql =" FROM office.archive.document.ArciveType WHERE status=1 and seperManaCate=0  ";
			hql+=" and mBizId in "+ str.toString();
			hql+=" ORDER BY cOrder ";
			resultList = this.getDataService().queryList(hql, null);
			//如果“我的文档”已经显示则不重复显示
			for (DataObject obj : resultList) {
				if(obj!=null && (!hasMyArchive || !"我的文档".equals(obj.getString("name")))){
					list.add(obj);
				}
			}
			return list;
		}
		return list;
	}
	//获取当前用户的查询字符串 带‘’号
	private String getCurUserAuthStr(){
		MFUser user = MFormContext.getUser();
		String userId = user.getUserId();//当前用户Id
		List roleList = user.getTotalRoleIds();//角色ID 
		List depList = user.getTotalDepIds();//部门ID
		String orgId = user.getOrgId();
		
		StringBuffer str = new StringBuffer();
		if(userId!=null && userId.trim().length()>0){
			str.append("'");
			str.append(userId);
			str.append("'");
		}
		if(roleList!=null && roleList.size()>0){
			// A separator is added only when an earlier part has already written something.
			if(str!=null && str.toString().length()>0){
				str.append(",");
			}
			for(Object obj:roleList){
				String roleId = (String)obj;
				str.append("'");
				str.append(roleId);
				str.append("'");
				if(!obj.equals(roleList.get(roleList.size()-1))){
					str.append(",");
				}
			}
		}
		if(depList!=null && depList.size()>0){
			if(str!=null && str.toString().length()>0){
				str.append(",");
			}
			for(Object obj:depList){
				String depId = (String)obj;
				str.append("'");
				str.append(depId);
				str.append("'");
				if(!obj.equals(depList.get(depList.size()-1))){
					str.append(",");
				}
			}
		}
		if(orgId!=null && orgId.trim().length()>0){
			if(str!=null && str.toString().length()>0){
				str.append(",");
			}
			str.append("'");
			str.append(orgId);
			str.append("'");
		}
		return str.toString();
	}
	
	
	/**
	 * 加载分类下的文档实例信息
	 * 
	 * @param mtn
	 * @param tree
	 * @param dtn
	 * @return
	 */

	public List loadArchiveChildren(MatrixClientTreeNode mtn, Tree tree, DynamicTreeNode dtn) {
		// For a category node, owners listed in mo_archive_security and system admins get every
		// live type-2 instance under it, highest cOrder first. Other users get only instances
		// whose uuid a ShareAuthBO row names for this category and one of their auth ids. For a
		// non-category node, its child instances are returned. "root" returns nothing.
		List result = new ArrayList();
		
		String subHql = "";
		boolean isArchiveTypeNode = this.isArchiveTypeNode(mtn.getEntityId()); //是否为分类目录
		boolean isAdmin = isAdmin(mtn.getEntityId());
		List<String> curUserRoleIds = this.getCurUser().getTotalRoleIds();
		boolean isSysAdmin = this.IsSysAdmin(curUserRoleIds);
		if (isArchiveTypeNode) { // 当为分类节点就取该分类下的实例
			if (isAdmin) {
				subHql = "from office.archive.document.ArchiveInsInfo where parentId='" + escapeLiteral(mtn.getEntityId()) + "' and type=2 and deleteFlag = 0 order by cOrder desc";
			} else {
				if(isSysAdmin){
					subHql = "from office.archive.document.ArchiveInsInfo where parentId='" + escapeLiteral(mtn.getEntityId()) + "' and type=2 and deleteFlag = 0 order by cOrder desc";
				}else{
					// The share subquery narrows both the category and the user's auth ids, so a
					// share granted for another category does not open instances here.
					String str = this.getCurUserAuthStr();
					//查询出用户所有权限在当前分类目录下可查看的文档文件夹
					String shareHql = "select relativeUuid from office.archive.document.ShareAuthBO where archiveTypeUuid='" + escapeLiteral(mtn.getEntityId()) + "'"
							+ " and authId in ("+ str +")";
					subHql = "from office.archive.document.ArchiveInsInfo where  type=2 and deleteFlag = 0"
							+ " and uuid in ("+ shareHql +") ";
					
				}
			}
		} else {
			if(!"root".equals(mtn.getEntityId())){
					subHql = "from office.archive.document.ArchiveInsInfo where parentId='" + escapeLiteral(mtn.getEntityId()) + "' and type=2 and deleteFlag = 0 order by cOrder desc";
			}
		}

		// Only the "root" node leaves subHql empty; it returns an empty list without querying.
		if(subHql.trim().length()==0){
			return result;
		}
		
		List<DataObject> subArchiveContents = this.getDataService().queryList(subHql, null);
		
		if (subArchiveContents != null) {
			result.addAll(subArchiveContents);
		}
		return result;
	}
	
	//判断是否为管理员
		private boolean isAdmin(String entityId){
			MFUser curUser =MFormContext.getUser(); 
			String secHql="select count(*) from mo_archive_security where C_M_BIZ_ID = '"+escapeLiteral(entityId)+"' and (";
			secHql+=ArchiveAction.generateCriteriaForAdmin(curUser);
			secHql+=" )";
			int count = Integer.parseInt(String.valueOf(this.getDataService().querySqlValue(secHql, null, null)));
			if(count>0){
				return true;
			}
			return false;
		}
		
		//当uuid为一级分类且在共享集合中时返回true
		private boolean onlyShowShareCatalog(String uuid,List<DataObject> shareList){
			if(uuid!=null && uuid.trim().length()>0){
				String hql = "from office.archive.document.ArciveType where mBizId ='" + escapeLiteral(uuid) + "'";
				boolean isFirstSubCata = false;//是否为第一个子分类
				DataObject obj = (DataObject)this.getDataService().queryObject(hql, null);
				if(obj!=null && "root".equals(obj.getString("parent"))){
					isFirstSubCata = true;
				}
				boolean isInShareList = false;//是否有共享给用户的权限
				if(shareList!=null && shareList.size()>0){
					for(DataObject share:shareList){
						if(uuid.equals(share.getString("archiveTypeUuid"))){
							isInShareList = true;
							break ;
						}
					}
				}
				if(isFirstSubCata && isInShareList){
					return true;
				}
			}
			return false;
		}
		//判断uuid指定的文件夹是否为分类，而不是实例
		private boolean isArchiveTypeNode(String uuid){
			if(uuid!=null && uuid.trim().length()>0){
				if("root".equals(uuid)){
					return false;
				}
				String hql = "from office.archive.document.ArciveType where mBizId ='" + escapeLiteral(uuid) + "'";
				DataObject obj = (DataObject)this.getDataService().queryObject(hql, null);
				if(obj!=null){
					return true;
				}
			}
			return false;
		}
		
		// 获取用户权限产生的共享集合中的对象,不管是文件夹还是文件都加进去而不去除实例
		private List<DataObject> getShareList() {
			String str = this.getCurUserAuthStr();
			String shareHql = "from office.archive.document.ShareAuthBO where authId in (" + str + ")";
			return this.getDataService().queryList(shareHql, null);
		}
		
		
		/**
		 * 自动添加个人的“我的文档”分类，并给创建者增加相应权限
		 */
		private DataObject autoAddMyArchive(){
			DataService dataService=(DataService)MFormContext.getService("DataService"); 
			DataObject myArchive = CommonServiceHelper.createDataObject("office.archive.document.ArciveType");
			myArchive.set("name","我的文档");
			myArchive.set("seperManaCate",false);
			myArchive.set("isSystemDef",1);
			myArchive.set("html",true);
			myArchive.set("recordHistory",false);
			myArchive.set("office",true);
			myArchive.set("excel",true);
			myArchive.set("upload",true);
			myArchive.set("operationLog",true);
			myArchive.set("downLoad",true);
			myArchive.set("reName",true);
			myArchive.set("status",1);
			myArchive.set("parent","root");
			dataService.save(myArchive);
			
			String uuid=myArchive.getString("mBizId");
			if(uuid != null && uuid.trim().length() > 0){
				MFUser user = MFormContext.getUser();//获得当前用户
				// areaIds is the user id followed by ":1"; user u1 gives "u1:1".
				String allId=user.getUserId()+":1";
				String userName =user.getUserName();
				DataObject detailData = CommonServiceHelper.createDataObject("office.archive.document.DocPower");
				detailData.setBoolean("add", true);
				detailData.setBoolean("edit", true);
				detailData.setBoolean("delete", true);
				detailData.setBoolean("baseInfo", true);
				detailData.setBoolean("detailInfo", true);
				detailData.setBoolean("downLoad", true);
				detailData.setBoolean("printDoc", true);
				detailData.setBoolean("comment", true);
				detailData.setString("mBizId",uuid);
				detailData.setString("areaName", userName);
				detailData.setString("areaIds", allId);
				dataService.save(detailData);
				
				// uId links this row to the DocPower row just saved. Type 1 plus the user id is
				// exactly what the existence query in loadArchiveTypeChildren looks for, so the
				// next load finds this category instead of creating another one.
				DataObject authData = CommonServiceHelper.createDataObject("office.archive.document.documentDetail");
				authData.setString("mBizId",uuid);
				authData.setString("uId", detailData.getString("uuid"));
				authData.setInt("type",1);
				authData.setString("userId",user.getUserId());
				dataService.save(authData);
			}
			return myArchive;
		}
		
		/**
		 * Turns [r1, r2] into ('r1','r2'). It returns null for a null or empty list, and the
		 * caller then leaves out its OR term.
		 */
		private String getRoleIdStr(List<String> curUserRoleIds) {
			StringBuffer roleIdStr = new StringBuffer();
			if (curUserRoleIds != null && curUserRoleIds.size() > 0) {
				roleIdStr.append("(");
				for (String roleId : curUserRoleIds) {
					roleIdStr.append("'");
					roleIdStr.append(roleId);
					roleIdStr.append("'");
					if (!roleId.equals(curUserRoleIds.get(curUserRoleIds.size() - 1))) {
						roleIdStr.append(",");
					}
				}
				roleIdStr.append(")");
				return roleIdStr.toString();
			}
			return null;
		}
		
		/**
		 * Same shape as getRoleIdStr for department ids: [d1] gives ('d1'), and null or empty
		 * gives null.
		 */
		private String getDepIdStr(List<String> curUserDepIds) {
			StringBuffer depIds = new StringBuffer();
			if(curUserDepIds!=null&&curUserDepIds.size() >0){
				depIds.append("(");
				for(String depId:curUserDepIds){
					depIds.append("'");
					depIds.append(depId );
					depIds.append("'");
					if(!depId.equals(curUserDepIds.get(curUserDepIds.size()-1))){
						depIds.append(",");
					}
				}
				depIds.append(")");
				return depIds.toString();
				 
			}else{
				return null;
			}
			
		}

		
		private DataService getDataService(){
			return (DataService) MFormContext.getService("DataService");
		}
		
		private MFUser getCurUser(){
			return MFormContext.getUser();
		}
		
		/**
		 * Doubles single quotes so that a value can sit inside a quoted literal; O'Neil becomes
		 * O''Neil. Null passes through unchanged.
		 */
		private static String escapeLiteral(String value){
			return value == null ? null : value.replace("'", "''");
		}
		
		/**
		 * Walks up Department.parentId, appending one OR (depId='…') term per department found. It
		 * stops at a parent of "org", a null parent or an unknown id. With o1 whose parent is d0,
		 * and d0's parent "org", it appends terms for o1 then d0, and returns the buffer's full
		 * text.
		 */
		private static String getAllParentOrgId(String orgId,StringBuffer str){
			String hql="from foundation.org.Department where depId='"+orgId+"'";
			DataService dataService=(DataService)MFormContext.getService("DataService"); 
			DataObject department=(DataObject) dataService.queryObject(hql, null);
			if(department!=null){
				str.append(" OR (depId='"+orgId+"') ");
				String parentId=department.getString("parentId");
				if(parentId!=null&&!parentId.equals("org")){
					getAllParentOrgId(parentId,str);
				}
				
			}
			return str.toString();	
		}
		
		/**
		 * Same walk as getAllParentOrgId, but it writes C_DEPT_CODE terms for the
		 * mo_archive_security SQL used by isAdmin.
		 */
		private static String getAllParentOrgIdForAdmin(String orgId,StringBuffer str){
			String hql="from foundation.org.Department where depId='"+orgId+"'";
			DataService dataService=(DataService)MFormContext.getService("DataService"); 
			DataObject department=(DataObject) dataService.queryObject(hql, null);
			if(department!=null){
				str.append(" OR (C_DEPT_CODE='"+orgId+"') ");
				String parentId=department.getString("parentId");
				if(parentId!=null&&!parentId.equals("org")){
					getAllParentOrgIdForAdmin(parentId,str);
				}
				
			}
			return str.toString();	
		}
		/**
		 * 生成 documentDetail 的权限查询条件
		 * @param curUser
		 * @return
		 * @throws MFFoundationException
		 */
		public static String generateCriteria2(MFUser curUser) throws MFFoundationException{
			// Type codes are 1 for user, 2 for department, 3 for role and 4 for position
			// (department plus role); organisation terms carry no type. For user u1, department
			// d1, role r1, no org and no positions the result is ( ( userId ='u1' AND type =1 ) OR
			// ( depId ='d1' AND type =2 ) OR ( roleId ='r1' AND type=3 ) ).
			String userId = curUser.getUserId();
			List<String> depId = curUser.getTotalDepIds();
			List<String> roleId = curUser.getTotalRoleIds();
			List<MFRole> position = (List<MFRole>) curUser.getPositions();
			List<String> totalRoleIds = new ArrayList<String>();
			String orgId = curUser.getOrgId();
			// The department, role and position lists are dereferenced directly, so the user
			// object must return non-null lists.
			totalRoleIds.addAll(roleId);
			StringBuffer sql = new StringBuffer();
			//用户权限
			sql.append(" ( ( userId ='"+userId+"' AND type =1" );
			sql.append(" ) ");
			//部门权限
			StringBuffer groupCriteria = new StringBuffer();
			for (int i = 0; i < depId.size(); i++) {
				String depid = depId.get(i);
				if (groupCriteria.length() > 0) {
					groupCriteria.append(" OR ");
				}
				groupCriteria.append(" ( depId ='"+depid+"' AND type =2");
				groupCriteria.append(" ) ");
			}
			//角色权限
			StringBuffer titleCriteria = new StringBuffer();
			for (int i = 0; i < totalRoleIds.size(); i++) {
				String roleId1 = totalRoleIds.get(i);
				if (titleCriteria.length() > 0) {
					titleCriteria.append(" OR ");
				}
				titleCriteria.append(" ( roleId ='"+roleId1+"' AND type=3");
				titleCriteria.append(" ) ");
			}
			//获取单位的权限
			if(orgId!=null&&orgId.trim().length()>0){
				StringBuffer str = new StringBuffer();
			   // Each organisation term begins with its own " OR ", so the terms attach directly
			   // after the user term.
			   sql.append(getAllParentOrgId(orgId,str));
			}	
			//角色部门
			StringBuffer positionCriteria=new StringBuffer();
			for (int i = 0; i < position.size(); i++) {
				MFRole postion1 = position.get(i);
				if(positionCriteria.length()>0){
					positionCriteria.append(" OR ");
				}
				positionCriteria.append(" ( depId ='"+postion1.getLimitDepId()+"' AND roleId='"+postion1.getRoleId()+"' AND type =4 ");
				positionCriteria.append(" ) ");
			}
			// Groups are joined only when non-empty, so an empty list never leaves a bare OR
			// inside the outer parentheses.
			if (depId.size() >= 1) {
				sql.append(" OR ");
				sql.append(groupCriteria.toString());
			}
			if (totalRoleIds.size() >= 1) {
				sql.append(" OR ");
				sql.append(titleCriteria.toString());
			}
			if(positionCriteria.length()>0){
				sql.append(" OR ");
				sql.append(positionCriteria.toString());
			}
			sql.append(" ) ");
			return sql.toString();
		}
		/**
		 * security專用
		 * @param curUser
		 * @return
		 * @throws MFFoundationException
		 */
		public static String generateCriteriaForAdmin(MFUser curUser) throws MFFoundationException{
			// Same structure as generateCriteria2, using the mo_archive_security columns
			// C_USER_CODE, C_DEPT_CODE, C_ROLE_CODE and C_TYPE. isAdmin wraps the result in "and (
			// … )".
			String userId = curUser.getUserId();
			List<String> depId = curUser.getTotalDepIds();
			List<String> roleId = curUser.getTotalRoleIds();
			List<MFRole> position = (List<MFRole>) curUser.getPositions();
			List<String> totalRoleIds = new ArrayList<String>();
			String orgId = curUser.getOrgId();
			totalRoleIds.addAll(roleId);
			StringBuffer sql = new StringBuffer();
			//用户权限
			sql.append(" ( ( C_USER_CODE ='"+userId+"' AND C_TYPE =1" );
			sql.append(" ) ");
			//部门权限
			StringBuffer groupCriteria = new StringBuffer();
			for (int i = 0; i < depId.size(); i++) {
				String depid = depId.get(i);
				if (groupCriteria.length() > 0) {
					groupCriteria.append(" OR ");
				}
				groupCriteria.append(" ( C_DEPT_CODE ='"+depid+"' AND C_TYPE =2");
				groupCriteria.append(" ) ");
			}
			//角色权限
			StringBuffer titleCriteria = new StringBuffer();
			for (int i = 0; i < totalRoleIds.size(); i++) {
				String roleId1 = totalRoleIds.get(i);
				if (titleCriteria.length() > 0) {
					titleCriteria.append(" OR ");
				}
				titleCriteria.append(" ( C_ROLE_CODE ='"+roleId1+"' AND C_TYPE=3");
				titleCriteria.append(" ) ");
			}
			//获取单位的权限
			if(orgId!=null&&orgId.trim().length()>0){
				StringBuffer str = new StringBuffer();
			   sql.append(getAllParentOrgIdForAdmin(orgId,str));
			}	
			//角色部门
			StringBuffer positionCriteria=new StringBuffer();
			for (int i = 0; i < position.size(); i++) {
				MFRole postion1 = position.get(i);
				if(positionCriteria.length()>0){
					positionCriteria.append(" OR ");
				}
				positionCriteria.append(" ( C_DEPT_CODE ='"+postion1.getLimitDepId()+"' AND C_ROLE_CODE='"+postion1.getRoleId()+"' AND C_TYPE =4 ");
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
			if(positionCriteria.length()>0){
				sql.append(" OR ");
				sql.append(positionCriteria.toString());
			}
			sql.append(" ) ");
			return sql.toString();
		}
}
