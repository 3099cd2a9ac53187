/*
 * Fills a query form with the archive types the current user may see. A form that paginates and is
 * not in query-all mode takes the paged path, whose filter is built from documentDetail grants
 * matched against the user's id, departments, roles, positions and organisation chain. That filter
 * also admits two fixed type ids and any type shared with one of the user's identifiers. Otherwise
 * a full list is read, limited to type ids found in documentDetail rows for the user's id, roles
 * or direct departments. Both paths write the rows and a total count back into the form, and each
 * query fetches the user and DataService from MFormContext.
 */
package com.gallarel.office.archive.processor;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class QueryAuthArchType implements DataProcessor {

	@Override
	public void loadData(Object dataProvider) {
		this.loadData(dataProvider, null);		
	}

	@Override
	public void loadData(Object dataProvider, String condition) {
		// A null provider or any other provider type is ignored, and the form keeps whatever data
		// it already had.
		if(dataProvider != null 
				&& dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if(qf.isQueryCached()) {
				// This sets the shared AppContext flag to true but never resets it.
				AppContext.setQueryCachedFlag(true);							
			}
			loadDataForQueryForm(qf, condition);
		} 
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		// Paging is used only when the form paginates and isQueryAll is false; query-all mode
		// falls through to the full list.
		if(qf.getPagination() && !qf.isQueryAll()){
			
			Page page = queryAuthArchTypeByPage(qf);
			listData = page.getDataList();
			// getTotalSize is turned into a string and parsed back to int, so a total beyond
			// Integer.MAX_VALUE would throw NumberFormatException.
			qf.setTotalCount(Integer.parseInt(page.getTotalSize()+""));
			
		} else {
			listData = queryAllAuthArchTypes(qf);
			if (listData != null){			
				qf.setTotalCount(listData.size());
				if(qf.isQueryAll()){
					// In query-all mode the page size becomes the row count and the page is reset
					// to 1, so 37 rows give one page of 37.
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);		
				}			
			} else {
				qf.setTotalCount(0);			
			}
		}		
		if(listData == null) {
			listData = new ArrayList();
		}
		
		// The form always receives a new ArrayList, which is empty when the query produced
		// nothing.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	
	/*查询结果分页*/
	private Page queryAuthArchTypeByPage(QueryForm qf){
		// Any failure here, whether getting the user or running a query, is printed and turned
		// into a null Page.
		try {
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			
			DataService ds = (DataService)MFormContext.getService("DataService");
			MFUser curUser = MFormContext.getUser();
			curUser.getUserId();
			// Total department ids are used here, while getAuthCondition uses only getDepIds.
			List<String> curUserDepIds = curUser.getTotalDepIds();
			List<String> curUserRoleIds = curUser.getRoleIds();
			
			String depIdStr = getDepIdStr(curUserDepIds);
			String roleIdStr = getRoleIdStr(curUserRoleIds);
			
			boolean isSysAdmin = IsSysAdmin(curUserRoleIds);
			StringBuffer secArcUuids = new StringBuffer();
			// A SysAdmin skips the grant lookup entirely and leaves secArcUuids empty.
			if(!isSysAdmin){
				// The grant query ORs the typed criteria from generateCriteria2 with plain
				// membership tests, so roles r1 and r2 add " or roleId in ('r1','r2')".
				String secHql = "from office.archive.document.documentDetail where " + generateCriteria2(curUser);
				if(depIdStr != null){
					secHql += " or depId in "+depIdStr;
				}
				if(roleIdStr != null){
					secHql += " or roleId in "+roleIdStr;
				}
				List<DataObject> ArcTypeSecList = ds.queryList(secHql, null);
				// Each matching grant row adds its mBizId as a quoted item of an IN list such as
				// ('a','b'); with no rows the buffer stays empty.
				if (ArcTypeSecList != null && ArcTypeSecList.size() > 0){
					secArcUuids.append("(");
					for(DataObject archiveType : ArcTypeSecList){
						secArcUuids.append("'");
						secArcUuids.append(archiveType.getString("mBizId"));
						secArcUuids.append("'");
						if(!archiveType.equals(ArcTypeSecList.get(ArcTypeSecList.size()-1))){
							secArcUuids.append(",");
						}
					}
					secArcUuids.append(")");
				}
			}
			
			String hql = null;
			List<DataObject> subArchiveTypes = null;
			// Three ORed parts follow, all limited by status=1 and seperManaCate=0: the
			// grant-filtered group opened here, the two fixed ids, and the types shared with the
			// user.
			hql = " FROM office.archive.document.ArciveType WHERE status=1 and seperManaCate=0 and (( 1=1 ";
			// A non-admin with no grants gets 1=0, so only fixed and shared types can match; an
			// admin keeps 1=1 and sees every active type.
			if (secArcUuids.toString() != null && secArcUuids.toString().length() > 0) {
				if (secArcUuids != null && secArcUuids.toString().trim().length()>0) {
					hql += " and mBizId in " + secArcUuids;
				}
			} else if (!isSysAdmin) {
				hql += " and 1=0 ";
			}
			hql += " ) or mBizId in ('danweiwendang','xiangmuwendang') ";
			String curUserAuthStr = this.getCurUserAuthStr();
			// Shared types come from a subquery on ShareAuthBO whose authId equals one of the
			// user, role, department or organisation ids built by getCurUserAuthStr.
			String shareHql = "select archiveTypeUuid from office.archive.document.ShareAuthBO where authId in (" + curUserAuthStr+")";
			hql += " or  mBizId in (" + shareHql +")";
			hql += " ) ORDER BY cOrder ";
			subArchiveTypes = ds.queryList(hql, null);
			// The same HQL is run as one page that starts at startRow and holds rowCount rows.
			Page resultObj = ds.queryPage(hql.toString(), null, startRow, rowCount);
			
			return resultObj;
		} catch(Exception e) { 
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads the active archive types whose ids are in the list from getAuthCondition, ordered by
	 * cOrder. An empty list gives 1=0 and so no rows, and a query error gives null.
	 */
	private List queryAllAuthArchTypes(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		hql.append("from office.archive.document.ArciveType ");
		hql.append("where status=1 ");
		String authCondition = getAuthCondition();
		if(authCondition != null && authCondition.length()>0) {
			hql.append(" and mBizId"+" in"+authCondition);
		} else {
			hql.append(" and 1=0");
		}
		hql.append(" order by cOrder");
		try {
			DataService ds = (DataService)MFormContext.getService("DataService");
			return ds.queryList(hql.toString(), null);
		} catch(Exception e) { 
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a parenthesised, quoted list of mBizId values such as ('t1','t2') from
	 * documentDetail rows that match the user id or one of the user's roles or direct departments,
	 * or an empty string when none match. Unlike generateCriteria2, it does not test the type
	 * column.
	 */
	public String getAuthCondition() {
		MFUser user = MFormContext.getUser();
		String userId = user.getUserId();
		List<String> roleIds = user.getRoleIds();
		List<String> depIds = user.getDepIds();
		String hql = "from office.archive.document.documentDetail where userId = '" + userId + "'";
		StringBuffer roleIdStr = new StringBuffer();
		StringBuffer depIdStr = new StringBuffer();
		if(roleIds != null && roleIds.size() > 0) {
			roleIdStr.append("(");
			for(String roleId:roleIds) {
				roleIdStr.append("'");
				roleIdStr.append(roleId);
				roleIdStr.append("'");
				if(!roleId.equals(roleIds.get(roleIds.size()-1))) {
					roleIdStr.append(",");
				}
			}
			roleIdStr.append(")");
			hql = hql + " or roleId in " + roleIdStr.toString();
		}
		if(depIds != null && depIds.size() > 0) {
			depIdStr.append("(");
			for(String depId:depIds) {
				depIdStr.append("'");
				depIdStr.append(depId);
				depIdStr.append("'");
				if(!depId.equals(depIds.get(depIds.size()-1))) {
					depIdStr.append(",");
				}
			}
			depIdStr.append(")");
			hql = hql + " or depId in " + depIdStr.toString();
		}
		DataService dataService = (DataService)MFormContext.getService("DataService");
	    List<DataObject> authList = dataService.queryList(hql, null);
	    StringBuffer authStr = new StringBuffer();
	    
	    if(authList != null && authList.size() > 0) {
	    	authStr.append("(");
	    	for(DataObject authObj:authList) {
	    		authStr.append("'");
	    		authStr.append(authObj.getString("mBizId"));
				authStr.append("'");
				if(!authObj.equals(authList.get(authList.size()-1))) {
					authStr.append(",");
				}
	    	}
	    	authStr.append(")");
	  
	    }
		return authStr.toString();
	}
	
	/**
	 * Returns true only when the list holds the exact id SysAdmin; a null or empty list gives
	 * false.
	 */
	private boolean IsSysAdmin(List<String> curUserRoleIds){
		boolean isSysAdmin=false;
		if (curUserRoleIds != null && curUserRoleIds.size() > 0){
			if(curUserRoleIds.contains("SysAdmin")){
				isSysAdmin=true;
			}
			
		}
		return isSysAdmin;
	}
	
	/**
	 * Formats roles as ('r1','r2') for an HQL IN clause, or returns null for a null or empty list
	 * so the caller leaves that clause out.
	 */
	private String getRoleIdStr(List<String> curUserRoleIds){
		StringBuffer roleIdStr = new StringBuffer();
		if(curUserRoleIds != null && curUserRoleIds.size() > 0) {
			roleIdStr.append("(");
			for(String roleId: curUserRoleIds) {
				roleIdStr.append("'");
				roleIdStr.append(roleId);
				roleIdStr.append("'");
				if(!roleId.equals(curUserRoleIds.get(curUserRoleIds.size()-1))) {
					roleIdStr.append(",");
				}
			}
			roleIdStr.append(")");
			return roleIdStr.toString();
		}
		return null;
	}
	
	/**
	 * Formats department ids the same way as getRoleIdStr, with null for a null or empty list.
	 */
	private String getDepIdStr(List<String> curUserDepIds){
		StringBuffer depIds = new StringBuffer();
		if (curUserDepIds != null && curUserDepIds.size() > 0){
			depIds.append("(");
			for (String depId : curUserDepIds){
				depIds.append("'");
				depIds.append(depId);
				depIds.append("'");
				if(!depId.equals(curUserDepIds.get(curUserDepIds.size()-1))) {
					depIds.append(",");
				}
			}
			depIds.append(")");
			return depIds.toString();
		}
		return null;
	}
	
	//按用户进行权限过滤
	public static String generateCriteria2(MFUser curUser) throws MFFoundationException  {
		  // Builds one parenthesised OR of grants keyed by type code: 1 for the user id, 2 per
		  // total department, 3 per role, 4 per position's limit department and role pair. Bare
		  // depId terms are added for the organisation and its ancestors. For example, user u with
		  // department d and role r gives " ( ( userId ='u' AND type =1 ) OR ( depId ='d' AND type
		  // =2 ) OR ( roleId ='r' AND type=3 ) ) ".
		  String userId = curUser.getUserId();
		  List<String> depId = curUser.getTotalDepIds();
	      List<String> roleId = curUser.getRoleIds();
	      List position = curUser.getPositions();
	      List totalRoleIds = new ArrayList();
	      String orgId = curUser.getOrgId();
	      totalRoleIds.addAll(roleId);
	
	      StringBuffer sql = new StringBuffer();
	      sql.append(" ( ( userId ='" + userId + "'" + " AND type =1");
	      sql.append(" ) ");
	
	      StringBuffer groupCriteria = new StringBuffer();
	      for (int i = 0; i < depId.size(); ++i) {
	    	String depid = depId.get(i);
	        if (groupCriteria.length() > 0) {
	        	groupCriteria.append(" OR ");
	        }
	        groupCriteria.append(" ( depId ='" + depid + "'" + " AND type =2");
	        groupCriteria.append(" ) ");
	      }
	
	      StringBuffer titleCriteria = new StringBuffer();
	      for (int i = 0; i < totalRoleIds.size(); ++i) {
	        String roleIdItem = (String)totalRoleIds.get(i);
	        if (titleCriteria.length() > 0) 
	        	titleCriteria.append(" OR ");
	        titleCriteria.append(" ( roleId ='" + roleIdItem + "'" + " AND type=3");
	        titleCriteria.append(" ) ");
	      }
	
	      if ((orgId != null) && (orgId.trim().length() > 0)) {
	    	StringBuffer orgCriteria = new StringBuffer();
	        // The organisation terms go straight after the user term, ahead of the other groups,
	        // and each one already starts with OR, so no separator is added.
	        sql.append(getAllParentOrgId(orgId, orgCriteria));
	      }
	
	      StringBuffer positionCriteria = new StringBuffer();
	      for (int i = 0; i < position.size(); ++i) {
	    	MFRole postion1 = (MFRole)position.get(i);
	        if (positionCriteria.length() > 0)
	        	positionCriteria.append(" OR ");
	        positionCriteria.append(" ( depId ='" + postion1.getLimitDepId() + "'" + " AND roleId='" + postion1.getRoleId() + "'" + " AND type =4 ");
	        positionCriteria.append(" ) ");
	      }
	
	      // Each group is joined only when it is non-empty, which avoids a dangling OR.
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
	
	/**
	 * Walks up the Department table from orgId and appends " OR (depId='x') " for each department
	 * it finds. The walk stops at a missing row, a null parentId or the parent id org, and the
	 * shared buffer collects the whole chain, so d3 under d1 under org yields terms for d3 and
	 * then d1.
	 */
	private static String getAllParentOrgId(String orgId, StringBuffer parentOrgIds)
  	{
    String hql = "from foundation.org.Department where depId='" + orgId + "'";
    DataService dataService = (DataService)MFormContext.getService("DataService");
    DataObject department = (DataObject)dataService.queryObject(hql, null);
    if (department != null) {
      parentOrgIds.append(" OR (depId='" + orgId + "') ");
      String parentId = department.getString("parentId");
      if ((parentId != null) && (!parentId.equals("org"))) {
        getAllParentOrgId(parentId, parentOrgIds);
      }
    }
    return parentOrgIds.toString();
  	}
	
	//拼接当前用户的授权标识，用于查询共享档案类别
	private String getCurUserAuthStr() {
		// Builds a comma-separated list of quoted ids in the order user id, roles, total
		// departments and organisation, skipping empty parts, for example 'u','r1','d1','o'. A
		// comma goes before a part only when something precedes it.
		MFUser user = MFormContext.getUser();
		String userId = user.getUserId();
		List roleList = user.getRoleIds();
		List depList = user.getTotalDepIds();
		String orgId = user.getOrgId();
		StringBuffer authStr = new StringBuffer();
		if(userId != null && userId.trim().length() > 0) {
			authStr.append("'");
			authStr.append(userId);
			authStr.append("'");
		}
		if(roleList != null && roleList.size() > 0) {
			if(authStr != null && authStr.toString().length() > 0) {
				authStr.append(",");
			}
			for(Object obj:roleList) {
				String roleId = (String) obj;
				authStr.append("'");
				authStr.append(roleId);
				authStr.append("'");
				if(!obj.equals(roleList.get(roleList.size()-1))) {
					authStr.append(",");
				}
			}
		}
		if(depList != null && depList.size() > 0) {
			if(authStr != null && authStr.toString().length() > 0) {
				authStr.append(",");
			}
			for(Object obj:depList) {
				String depId = (String) obj;
				authStr.append("'");
				authStr.append(depId);
				authStr.append("'");
				if(!obj.equals(depList.get(depList.size()-1))) {
					authStr.append(",");
				}
			}
		}
		if(orgId != null && orgId.trim().length() > 0) {
			if(authStr != null && authStr.toString().length() > 0) {
				authStr.append(",");
			}
			authStr.append("'");
			authStr.append(orgId);
			authStr.append("'");
		}
		return authStr.toString();
	}

}
