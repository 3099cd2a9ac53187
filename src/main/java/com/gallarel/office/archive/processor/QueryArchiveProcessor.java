/*
 * Fills a QueryForm with archive entries chosen from request parameters read through MFormContext.
 * loadData sends the form to a paged query or a full-list query, then writes the total count, page
 * settings and a fresh data list back onto the form. Both query builders decide whether to show
 * only entries shared to the user, then build HQL over ArchiveInsInfo. The shared-only queries use
 * getCurUserAuthStr's quoted id list. Searches widen a parent into a subtree through a
 * database-specific helper.
 */
package com.gallarel.office.archive.processor;

import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;

import commonj.sdo.DataObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Has no fields, so each call gets its inputs from MFormContext and the QueryForm passed in.
 */
public class QueryArchiveProcessor implements DataProcessor {

	/**
	 * Same as the two-argument form with a null condition.
	 */
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}

	public void loadData(Object dataProvider, String condition) {
		// The instanceof test also rejects null, so any other provider leaves the form untouched.
		if (dataProvider != null && dataProvider instanceof QueryForm) {
			QueryForm qf = (QueryForm) dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, condition);
		}
	}

	/**
	 * The form's pagination and query-all settings pick the path. Both paths leave totalCount set
	 * and data non-null.
	 */
	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {

		List listData = null;

		// Pagination with query-all still takes the full-list path. For example, 37 rows give
		// perPageCount 37 and page 1, so one page holds every row.
		if (qf.getPagination() && !qf.isQueryAll()) {
			Page page = queryAuthArchTypeByPage(qf);
			if (page != null) {
				listData=page.getDataList();
				// The page total is turned into text and parsed back to an int before it is
				// stored.
				qf.setTotalCount(Integer.parseInt(page.getTotalSize()+""));
			} else {
				// A null page comes from a failed query, which is shown as zero rows.
				qf.setTotalCount(0);
			}
		} else {
			listData = queryAllAuthArchTypes(qf);
			if (listData != null) {
				qf.setTotalCount(listData.size());
				if (qf.isQueryAll()) {
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			} else {
				qf.setTotalCount(0);
			}
		}

		// An empty list stands in for a failed or null result, so setData always receives a list.
		if (listData == null) {
			listData = new ArrayList();
		}

		// The form gets its own ArrayList, filled with the same elements the service returned.
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	
	/**
	 * 判断是否只显示文件夹还是同时显示文件夹和文件
	 * 当点击共享过来的目录，则只显示文件夹，
	 * 点击自建目录，同时显示文件目录和文档
	 * @param isShare isShare==true
	 * @param archiveTypeUuid 资料库文档的ArchiveTypeUuid字段
	 * @param mBizId mBizId==archiveTypeUuid
	 * @return
	 */
	private boolean onlyShowShareList(String isShare ,String archiveTypeUuid,String mBizId){
		// Returns true only when isShare is exactly "true" and both ids are non-blank and equal.
		// For example, isShare "true" with archiveTypeUuid "A" and mBizId "A" gives true, but
		// mBizId "B" gives false.
		boolean isShareCata = false;
		if (isShare != null && "true".equals(isShare)){
			isShareCata = true;
		}
		boolean isFirstCatalog = false;
		// Trimming only tests for blank values; the equality check compares the untrimmed strings.
		if (archiveTypeUuid != null && archiveTypeUuid.trim().length() >0
				&& mBizId != null && mBizId.trim().length()>0
				&& archiveTypeUuid.equals(mBizId)){
			isFirstCatalog = true;
		}
		//显示共享的
		if (isShareCata && isFirstCatalog){
			return true;
		}
		return false;
	}

	/**
	 * 分页查询当前用户权限内的资料库
	 * 
	 * @param qf
	 * @return
	 */
	private Page queryAuthArchTypeByPage(QueryForm qf) {
		StringBuffer hql = new StringBuffer();
		// An absent operation becomes "", so the later "true" and length checks cannot fail on
		// null.
		String isShare = MFormContext.getParameter("isShare");
		String archiveName = MFormContext.getParameter("QueryField001");
		String operation=MFormContext.getParameter("operation");
		if(operation==null)
			operation="";
		
		//是否点击自建目录或共享目录
		String archiveTypeUuid = MFormContext.getParameter("archiveTypeUuid");
		String mBizId = MFormContext.getParameter("mBizId");
		String parentId = MFormContext.getParameter("parentId");
		// Outside a search, a non-blank parentId replaces mBizId. During a shared search, parentId
		// replaces it even when parentId is blank or null.
		if(operation.length()==0&&(parentId!=null&&parentId.trim().length()>0))
			mBizId=parentId;
		//判断点击的搜索，查询结果的parentId值
		if(operation.equals("true")&&("true".equals(isShare)))
			mBizId = parentId;
			
		
		// The share decision uses the adjusted mBizId, before the two fallbacks below copy
		// parentId and mBizId into each other.
		boolean onlyShowShareAuthCata = onlyShowShareList(isShare, archiveTypeUuid, mBizId);
		
		if (parentId==null||parentId.trim().length()==0)
			parentId=mBizId;
		if (mBizId==null)
			mBizId=parentId;
		//判断文件夹为文档或项目文档
		if (parentId!=null && (parentId.equals("danweiwendang") || parentId.equals("xiangmuwendang"))){
			String result = getAuthCondition();
			if (!result.contains(archiveTypeUuid)){
				onlyShowShareAuthCata = true;
			}
		}
		
		MFormContext.getParameter("loadArea");
		String authStr = getCurUserAuthStr();
		hql.append("from office.archive.document.ArchiveInsInfo where ");
		// In shared mode, an operation of "true" adds a subtree filter ANDed before the sharing
		// subquery. A non-blank QueryField001 also adds a name match inside that filter.
		if(onlyShowShareAuthCata){  // 只显示共享的文件夹
			if (mBizId == null) {
				mBizId = archiveTypeUuid;
			}
			
			//如果有输入搜索条件  则在点击的结果内进行搜索
			if(archiveName !=null && archiveName.trim().length()>0 && "true".equals(operation)){
				StringBuffer parentIdsFilter;
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					parentIdsFilter = oracleTreeQuery(parentId);
				} else {
					parentIdsFilter = mysqlTreeQuery(parentId);
				}
				hql.append("(" + parentIdsFilter + ")");
				hql.append("" +
						" and archiveName like '%" + escapeQuote(archiveName) + "%' ");	
				hql.append(" and ");
			}
			if((archiveName==null||archiveName.trim().length()<=0)&&"true".equals(operation)){
				StringBuffer parentIdsFilter;
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					parentIdsFilter = oracleTreeQuery(parentId);
				} else {
					parentIdsFilter = mysqlTreeQuery(parentId);
				}
				hql.append("(" + parentIdsFilter + ")");
				hql.append(" and ");
			}
			
			// Keeps only entries shared under this archive type to any id from getCurUserAuthStr.
			hql.append("uuid in (select relativeUuid from office.archive.document" +
					".ShareAuthBO where archiveTypeUuid='" + escapeQuote(archiveTypeUuid) + "' "
					+ "and authId in (" + authStr + "))");
			hql.append("  and deleteFlag <>1 ");
			hql.append(" order by cOrder desc");
		}else{
			// With a parentId, an operation of "true" filters by the subtree. An empty operation
			// lists the direct children of mBizId, which by now equals parentId.
			if(parentId!=null&&parentId.length()>0){
				if(archiveName !=null && archiveName.trim().length()>0 && "true".equals(operation)){
					StringBuffer parentIdsFilter;
					if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
						parentIdsFilter = oracleTreeQuery(parentId);
					} else {
						parentIdsFilter = mysqlTreeQuery(parentId);
					}
					hql.append("(" + parentIdsFilter + ")");
					hql.append("" +
							" and archiveName like '%" + escapeQuote(archiveName) + "%' ");	
				}
				
				if((archiveName==null||archiveName.trim().length()<=0)&&"true".equals(operation)){
					StringBuffer parentIdsFilter;
					if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
						parentIdsFilter = oracleTreeQuery(parentId);
					} else {
						parentIdsFilter = mysqlTreeQuery(parentId);
					}
					hql.append("(" + parentIdsFilter + ")");
				}
			    
				if(operation==null||operation.trim().length()==0){
					hql.append("  parentId ='" + escapeQuote(mBizId) + "' ");
				}
			}else{
				//显示我自己创建的资料库内容和公开的资料库内容（非项目文档）
				hql.append(" ( status = 1 or ( (status =0 or status =2) and creatorId = '"
						+ MFormContext.getUser().getUserId() + "') ) ");
			}
			hql.append(" and deleteFlag <>1  ");
			hql.append(" order by cOrder desc");
		}
		
		try {
			// The form's start row and page size pick the slice. Any exception is printed and
			// turned into a null page.
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryPage(hql.toString(), null, startRow, rowCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * mysql树的数据拼装
	 * @param parentId
	 * @return
	 */
	private StringBuffer mysqlTreeQuery(String parentId){
		// Calls the database function getChildLst with parentId and reads its VARCHAR result. That
		// result is used as a comma-separated uuid list in FIND_IN_SET.
		Connection conn = null;
		CallableStatement cstmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// A HashSet drops duplicate uuids, and its iteration order sets the order of the OR terms.
		Set parentIds = new HashSet();
		try {	
			conn = DBHelper.getConnection();		
			cstmt = conn.prepareCall("{? = call getChildLst(?)}");
			cstmt.registerOutParameter(1, Types.VARCHAR);
			cstmt.setString(2, parentId);			
			cstmt.execute();

			String value=cstmt.getString(1);			
			String sql="select C_UUID from mo_archive_ins_info where FIND_IN_SET(C_UUID, ?)";

			ps = conn.prepareStatement(sql);
			ps.setString(1, value);
			rs = ps.executeQuery();

			while (rs.next()) {
				String id=rs.getString(1);
				parentIds.add(id);
			}
		}  catch (Exception e) {
			// Failures are rethrown unchecked after the finally block has released the JDBC
			// resources.
			throw new RuntimeException(e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ie) {
			}
			try {
				if (cstmt != null) {
					cstmt.close();
				}
			} catch (Exception ie2) {
			}
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ie2) {
			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ie2) {
			}
		}
		
		// Matches rows whose parent is the start node or any uuid found. For example, "P" with
		// {C1} gives " parentId ='P'  or  parentId='C1' ".
		StringBuffer parentIdsFilter = new StringBuffer();
		parentIdsFilter.append(" parentId ='");
		parentIdsFilter.append(escapeQuote(parentId));
		parentIdsFilter.append("' ");
		Iterator iter = parentIds.iterator();
		while (iter.hasNext()) {
			String pid = (String) iter.next();
			parentIdsFilter.append(" or ");
			parentIdsFilter.append(" parentId='");
			parentIdsFilter.append(escapeQuote(pid));
			parentIdsFilter.append("' ");
		}
		return parentIdsFilter;
	}
	/**
	 * oracle树的数据拼装 
	 * @param parentId
	 * @return
	 */
	private StringBuffer oracleTreeQuery(String parentId){
		// CONNECT BY starts from rows whose C_BIZ_ID is parentId. It then adds, again and again,
		// rows whose C_BIZ_ID is the C_UUID of a row already found.
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		List uuids = dataService.querySqlList("select C_UUID from mo_archive_ins_info t start with t.C_BIZ_ID = '"
				+ escapeQuote(parentId) + "' connect by PRIOR " + "t.C_UUID = t.C_BIZ_ID ", null, null);
		StringBuffer parentIdsFilter = new StringBuffer();
		// flag is true until the first term is written, so " or " appears only between terms. For
		// example, [U1,U2] gives " uuid='U1'  or  uuid='U2' ".
		boolean flag = true;
		if (uuids != null && uuids.size()>0){
			for (int i = 0; i < uuids.size(); i++) {
				String uuid = (String) uuids.get(i);
				if (flag == false) {
					parentIdsFilter.append(" or ");
				}
				parentIdsFilter.append(" uuid='");
				parentIdsFilter.append(escapeQuote(uuid));
				parentIdsFilter.append("' ");			
				flag = false;
			} 
			return parentIdsFilter;
		}
		// With no rows found, it falls back to matching direct children by parentId.
		parentIdsFilter.append(" parentId='");
		parentIdsFilter.append(escapeQuote(parentId));
		parentIdsFilter.append("' ");
		return parentIdsFilter;
	}
	/**
	 * 查询当前用户权限内的资料库
	 * 
	 * @param qf
	 * @return
	 */
	private List queryAllAuthArchTypes(QueryForm qf) {
		// Unlike the paged query, this one does not read operation or search text, so it never
		// expands a subtree.
		StringBuffer hql = new StringBuffer();
		String parentId = MFormContext.getParameter("parentId");
		String isShare = MFormContext.getParameter("isShare");
		String archiveTypeUuid = MFormContext.getParameter("archiveTypeUuid");
		String mBizId = MFormContext.getParameter("mBizId");
		
		// The fallbacks run before the share decision here, so a null mBizId takes parentId's
		// value before it is compared with archiveTypeUuid.
		if (parentId==null||parentId.trim().length()==0)
			parentId=mBizId;
		if (mBizId==null)
			mBizId=parentId;
		
		boolean onlyShowShareAuthCata = onlyShowShareList(isShare, archiveTypeUuid, mBizId);
		//判断文件夹为文档或项目文档
		if (parentId!=null && (parentId.equals("danweiwendang") || parentId.equals("xiangmuwendang"))){
			String result = getAuthCondition();
			if (!result.contains(archiveTypeUuid)){
				onlyShowShareAuthCata = true;
			}
		}
		
		hql.append("from office.archive.document.ArchiveInsInfo where ");

		if(onlyShowShareAuthCata){  // 只显示共享的文件夹
			if (mBizId == null) {
				mBizId = archiveTypeUuid;
			}
			// In shared mode, lists only the direct children of mBizId that are shared to the
			// user.
			hql.append(" parentId = '" + escapeQuote(mBizId) + "' and uuid in " +
					"(select relativeUuid from office.archive.document.ShareAuthBO where " +
					"archiveTypeUuid='" + escapeQuote(archiveTypeUuid) + "' and authId in ("
					+ getCurUserAuthStr() + "))");
			hql.append("  and deleteFlag <>1 ");
			hql.append(" order by cOrder desc");
		}else{
			if(parentId!=null&&parentId.length()>0){	
				hql.append("  parentId ='" + escapeQuote(parentId) + "' ");
				hql.append(" and deleteFlag <>1 ");
			}else{
				//显示我自己创建的资料库内容和公开的资料库内容
				hql.append(" ( status = 1 or ( (status =0 or status =2) and creatorId = '"
						+ MFormContext.getUser().getUserId() + "') ) ");
				hql.append(" and deleteFlag <>1");
			}	
		hql.append(" order by cOrder desc");
		}
		try {
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryList(hql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得当前登陆用户权限内的文档
	 * @return
	 * String
	 */
	public String getAuthCondition(){    	
    	// Matches documentDetail rows by user id, by any role in getTotalRoleIds, or by any
    	// department in getTotalDepIds. Their mBizId values are returned as "('x','y')", or ""
    	// when nothing matches.
    	MFUser user = MFormContext.getUser();  	
    	String userId = user.getUserId();
    	List<String> roleIds = user.getTotalRoleIds();
    	List<String> depIds = user.getTotalDepIds();
    	
    	String hql = "" +
    			"from office.archive.document.documentDetail where userId = '"
    			+ userId + "'";
    	StringBuffer roleIdStr =  new StringBuffer();
    	StringBuffer depIdStr =  new StringBuffer();
    	if (roleIds!=null && roleIds.size()>0){
    		roleIdStr.append("(");
    		for (String roleId : roleIds) {
    			roleIdStr.append("'");
    			roleIdStr.append(roleId);
    			roleIdStr.append("'");
    			// A comma follows each role that is not equal to the last one. For example,
    			// [R1,R2] gives "('R1','R2')".
    			if (!roleId.equals(roleIds.get(roleIds.size()-1))){
    				roleIdStr.append(",");
    			}
			}
    		roleIdStr.append(")");
    		hql = "" +
    				hql + " or roleId in " + roleIdStr.toString();
    	}
    	if (depIds != null && depIds.size()>0){
    		depIdStr.append("(");
    		for (String depId : depIds) {
    			depIdStr.append("'");
    			depIdStr.append(depId);
    			depIdStr.append("'");
    			if (!depId.equals(depIds.get(depIds.size()-1))){
    				depIdStr.append(",");
    			}
			}
    		depIdStr.append(")");
    		hql = "" +
    				hql + " or depId in " + depIdStr.toString();
    	}
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	List<DataObject> authList = dataService.queryList(hql, null);    	
    	StringBuffer mBizIds = new StringBuffer();
    	if (authList != null && authList.size() >0){
    		mBizIds.append("(");
    		for (DataObject authObj : authList) {
    			mBizIds.append("'");
    			mBizIds.append(authObj.getString("mBizId"));
    			mBizIds.append("'");
    			if (!authObj.equals(authList.get(authList.size()-1))){
    				mBizIds.append(",");
    			}
			}
    		mBizIds.append(")");
    	}    	
    	return mBizIds.toString();
    }
	
	/**
	 * 查询当前的用户和所属的角色等授权信息
	 * @return
	 * String
	 */
	private String getCurUserAuthStr(){
		// Unlike getAuthCondition, this uses getRoleIds rather than getTotalRoleIds.
		MFUser  user=MFormContext.getUser();
		String userId=user.getUserId();
		List roleList=user.getRoleIds();
		List depList=user.getTotalDepIds();
		String orgId=user.getOrgId();		
		StringBuffer authStr=new StringBuffer();
		//添加个人
		if(userId!=null&&userId.trim().length()>0){
			authStr.append("'");
			authStr.append(userId);
			authStr.append("'");
		}
		if(roleList!=null&&roleList.size()>0){
			if(authStr!=null&&authStr.toString().length()>0){
				authStr.append(",");
			}
			for(Object obj : roleList){
				String roleId=(String)obj;
				authStr.append("'");
				authStr.append(roleId);
				authStr.append("'");
				if(!obj.equals(roleList.get((roleList.size()-1)))){
					authStr.append(",");
				}
			}			
		}
		if(depList!=null&&depList.size()>0){
			if(authStr!=null&&authStr.toString().length()>0){
				authStr.append(",");
			}
			for(Object obj : depList){
				String depId=(String)obj;
				authStr.append("'");
				authStr.append(depId);
				authStr.append("'");
				if(!obj.equals(depList.get((depList.size()-1)))){
					authStr.append(",");
				}
			}
		}
		if(orgId!=null&&orgId.trim().length()>0){
			if (authStr!=null&&authStr.toString().length()>0){
				authStr.append(",");
			}
			authStr.append("'");
			authStr.append(orgId);
			authStr.append("'");
		}
		return authStr.toString();
	}
	
	/**
	 * 转义查询字符串中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeQuote(String value){
		// Doubles each single quote so the value can sit inside a quoted literal: "O'Brien"
		// becomes "O''Brien". Null is returned unchanged.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
}
