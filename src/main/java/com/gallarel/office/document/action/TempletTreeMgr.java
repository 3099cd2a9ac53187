/*
 * Supplies child nodes for a template tree shaped like the one in FlowTempTreeMgr, but with no
 * user security filtering and no type filtering. The first loader walks FlowType catalogs. The
 * second returns the templates one level below a catalog's templates. Both fetch through the
 * DataService from MFormContext and escape the clicked node id with quoteLiteral.
 */
package com.gallarel.office.document.action;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class TempletTreeMgr {
	/**
	 * The root placeholder id loads the single FlowType named by the dynamic node's root entity
	 * id. Any other node returns all FlowType rows with that parent, of any type and in query
	 * order.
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
			String hql = "from office.document.common.FlowType where parentId='"+quoteLiteral(mtn.getEntityId())+"'";
			 List<DataObject> catalogList = getDataService().queryList(hql, null);  
			if(catalogList!=null&&catalogList.size()>0){
				result.addAll(catalogList);
			}
		}
		return result;
	}
	
	public List loadSubCatalogChildren(MatrixClientTreeNode  mtn,Tree tree,DynamicTreeNode dtn){
		List result = new ArrayList();
		MFormContext.getParameter("sysType");

		// The flowRoot node gets an empty list.
		if(!"flowRoot".equals(mtn.getEntityId())){
			//文档模板
			String hql = "select mBizId from office.document.common.DocTemplateBO where parentId = '"+quoteLiteral(mtn.getEntityId())+"'";
			
			// The nested select makes this a two-level lookup. For catalog C holding templates T1
			// and T2, it returns the rows whose parent is T1 or T2, not T1 and T2 themselves, in
			// descending cOrder.
			String getChildHql = "from office.document.common.DocTemplateBO where parentId in ( "+hql+" ) ORDER BY cOrder desc";
			List<DataObject> tempList = this.getDataService().queryList(getChildHql,null);
			
			result.addAll(tempList);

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
		// Builds an IN list such as ('r1','r2'), or null for a null or empty list; a comma is
		// skipped after any id equal to the last one.
		StringBuffer roleIdStr = new StringBuffer();
		if(curUserRoleIds!=null&&curUserRoleIds.size()>0){
			roleIdStr.append("(");
			for(String roleId : curUserRoleIds){
				roleIdStr.append("'");
				roleIdStr.append(roleId);
				roleIdStr.append("'");
				if(!roleId.equals(curUserRoleIds.get(curUserRoleIds.size()-1))){
					roleIdStr.append(",");
				}
			}
			roleIdStr.append(")");
			return roleIdStr.toString();
		}
		return null;				
	}
	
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
	 * Doubles single quotes so the id fits inside a quoted literal; for example, a'b becomes a''b.
	 * A null value throws NullPointerException.
	 */
	private static String quoteLiteral(String value){
		return value.replace("'", "''");
	}
	
	
}
