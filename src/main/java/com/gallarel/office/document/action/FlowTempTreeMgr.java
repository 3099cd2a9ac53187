/*
 * Supplies the child nodes for a two-level dynamic tree: flow-type catalogs first, then the
 * document templates under a catalog that the current user may see. Both loaders take the clicked
 * tree node and return lists of DataObjects fetched through the DataService looked up from
 * MFormContext. Template visibility rests on authorCondition, which turns the current user's id,
 * department ids and role ids into an OR filter over FlowSecurity rows. The clicked node id is
 * passed through quoteLiteral before it is placed in a query.
 */
package com.gallarel.office.document.action;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class FlowTempTreeMgr {
	/**
	 * At the root placeholder id, the tree's single root FlowType is loaded by the id held on the
	 * dynamic node. Otherwise the children are the FlowType rows with that parent and type 2, in
	 * ascending cOrder. A missing root or an empty query yields an empty list.
	 */
	public List loadFlowTempTreeChildren(MatrixClientTreeNode mtn, Tree tree,
			DynamicTreeNode dtn) {
		List result = new ArrayList();
		if (MatrixClientTreeNode.RootNodeId.equals(mtn.getEntityId())) {
			DataObject rootArchiveType = getDataService().load("office.document.common.FlowType",
					dtn.getRootEntityId());
			if (rootArchiveType != null) {
				result.add(rootArchiveType);
			}
		} else {
			String hql = "from office.document.common.FlowType where parentId='"+quoteLiteral(mtn.getEntityId())+"' and type =2 order by cOrder asc";
			 List<DataObject> catalogList = getDataService().queryList(hql, null);  
			if(catalogList!=null&&catalogList.size()>0){
				result.addAll(catalogList);
			}
		}
		return result;
	}
	
	/**
	 * Returns an empty list for the flowRoot node. Otherwise it lists the node's templates with
	 * status 1 whose type matches sysType. Form templates pass without a security check. Private
	 * templates need a FlowSecurity row matching the user, and public templates need a
	 * FlowSecurity row for depId 'root'.
	 */
	public List loadSubCatalogChildren(MatrixClientTreeNode mtn, Tree tree, DynamicTreeNode dtn){
		List result = new ArrayList();
		String sysType = MFormContext.getParameter("sysType");
		String userId = this.getCurUser().getUserId();
		List<String> depId = this.getCurUser().getTotalDepIds();
		List<String> roleId = this.getCurUser().getTotalRoleIds();
		List<MFRole> position = this.getCurUser().getPositions();

		if(!"flowRoot".equals(mtn.getEntityId())){
			String sql = authorCondition(userId, depId, roleId, position);
			//虚拟文档模板
			String virHql = "select mBizId from office.document.common.DocTemplateBO where parentId ='"+quoteLiteral(mtn.getEntityId())+"' and isFormTemplate=1";
			this.getDataService().queryList(virHql,null);
			//文档模板			
			String hql = "from office.document.common.DocTemplateBO where parentId = '"+quoteLiteral(mtn.getEntityId())+"' and templateStatus=1 " +
					"and ((isFormTemplate=1) or ((isPublic=0 and mBizId in (select mBizId from office.document.common.FlowSecurity where "+sql+"  ))" +
					" or (isPublic=1 and mBizId in (select mBizId from office.document.common.FlowSecurity where depId = 'root')))) ";
			// Only sysType "2" selects type 2; a null, blank or any other value falls through to
			// type 1.
			if(sysType!=null&&sysType.trim().length()>0&&"2".equals(sysType)){
				hql+=" and type=2 ORDER BY cOrder asc";
			}else{
				hql+=" and type=1 ORDER BY cOrder asc";
			}
			List<DataObject> tempList = this.getDataService().queryList(hql,null);
			result.addAll(tempList);
			// The loop runs over tempList rather than result, so removing from result inside it
			// does not disturb the iteration. Each form template is replaced by its own status-1
			// children: public ones unconditionally, private ones through the same user filter.
			// For a form template F with children A and B, the list ends up holding A and B, and F
			// is removed.
			for(DataObject dataObject : tempList ){
				Integer isFormTemplate = dataObject.getInt("isFormTemplate");
				if(isFormTemplate!=null&&isFormTemplate==1){
					String getChildHql = "from office.document.common.DocTemplateBO where parentId='"+dataObject.getString("mBizId")+"'" +
							" and templateStatus=1 and ((isPublic=0 and mBizId in (select mBizId from office.document.common.FlowSecurity where "+sql+"  ))" +
									" or (isPublic=1))";
					List<DataObject> tempChildList = this.getDataService().queryList(getChildHql,null);
					result.addAll(tempChildList);
					result.remove(dataObject);
				}
			}

			return result;
		}else{
			return result;
		}
	}
	
	
	/**
	 * 取得roleId字符串
	 * @param curUserRoleIds
	 * @return
	 */
	private String getRoleIdStr(List<String> curUserRoleIds){
		// Builds an SQL IN list such as ('r1','r2'); a null or empty list gives null rather than
		// ().
		StringBuffer roleIdStr = new StringBuffer();
		if(curUserRoleIds!=null&&curUserRoleIds.size()>0){
			roleIdStr.append("(");
			for(String roleId : curUserRoleIds){
				roleIdStr.append("'");
				roleIdStr.append(roleId);
				roleIdStr.append("'");
				// The comma is skipped for any id equal to the last element, so the separator
				// depends on the value, not the position.
				if(!roleId.equals(curUserRoleIds.get(curUserRoleIds.size()-1))){
					roleIdStr.append(",");
				}
			}
			roleIdStr.append(")");
			return roleIdStr.toString();
		}
		return null;				
	}
	
	/**
	 * Builds the same IN-list form as getRoleIdStr, for department ids, and returns null for a
	 * null or empty list.
	 */
	private String getDepIdStr(List<String> curUserDepIds){
		StringBuffer depIds = new StringBuffer();
		if(curUserDepIds!=null&&curUserDepIds.size()>0){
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
		return null;
	}
	
	private DataService getDataService() {
		return (DataService)MFormContext.getService("DataService");
	}
	
	private MFUser getCurUser(){
		return MFormContext.getUser();
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted literal; for example, a'b
	 * becomes a''b. A null value throws NullPointerException.
	 */
	private static String quoteLiteral(String value){
		return value.replace("'", "''");
	}
	
	/**
	 * 组织用户权限条件字符串
	 * @param userId
	 * @param depId
	 * @param roleId
	 * @param position
	 * @return
	 */
	public String authorCondition(String userId,List<String> depId,List<String> roleId,List<MFRole> position){
		//动态生成模板搜索语句
		StringBuffer sql = new StringBuffer();
		// The result always starts with the user clause (type 1); type 2 marks department rows and
		// type 3 marks role rows. For user u1, departments [d1] and no roles, it reads ( ( userId
		// ='u1' AND type =1 ) OR ( ( depId ='d1' AND type =2 ) ) ). A null department or role list
		// throws NullPointerException.
		sql.append(" ( ( userId ='");
		sql.append(userId);
		sql.append("' AND type =1");
		sql.append(" ) ");
		StringBuffer titleCriteria = new StringBuffer();
				
		for (int i = 0; i < roleId.size(); i++) {
			String name =  roleId.get(i);
			
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
					
			}
			titleCriteria.append(" ( roleId ='");
			titleCriteria.append(name);
			titleCriteria.append("' AND type=3");
			titleCriteria.append(" ) ");
		}

		
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depId.size(); i++) {
			String name =  depId.get(i);
						
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");			
			}
			groupCriteria.append(" ( depId ='");
			groupCriteria.append(name);
			groupCriteria.append("' AND type =2");
			groupCriteria.append(" ) ");
		}

		// Each group is appended only when its list is non-empty, so no empty OR ( ) appears.
		// Departments are placed before roles even though the role clauses are built first.
		if (depId.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}

		if (roleId.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());			
			sql.append(" ) ");
		}
		sql.append(" ) ");
		return sql.toString();
	}
	
	
}
