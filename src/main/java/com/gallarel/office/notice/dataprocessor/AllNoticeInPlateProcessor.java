/*
 * Loads notice rows into a QueryForm for the plate view, limited by a plate condition built from
 * the "isDep" request parameter. loadData(Object) builds that condition with getCondition. For
 * department plates, getCondition walks each of the user's departments up the org tree to collect
 * sequenceIds. loadData(Object,String) then passes the form to loadDataForQueryForm, which picks a
 * paged query (queryTemplatePage) or a full list (queryComments) from the form's pagination and
 * query-all flags. It writes the rows and counts back onto the form. Request parameters placed
 * into query strings go through escapeQuote.
 */
package com.gallarel.office.notice.dataprocessor;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.office.common.CommonHelper;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全部通知版面数据查询
 */

public class AllNoticeInPlateProcessor implements DataProcessor {
	
	public void noticeProcessor(){ 
		
	}
	
	public void loadData(Object dataProvider) {
			
		 //true means query department plates, otherwise non-department plates
		String isDep = MFormContext.getParameter("isDep");
		String condition = this.getCondition(isDep);
		this.loadData(dataProvider, condition);
	}
	
	/**
	 * Returns a select of plate uuids, not a full where clause; the loaders wrap it as "C_M_BIZID
	 * in (...)". Example: isDep "true", department condition "('X','P')", typeId "t1" gives
	 * "select distinct c_uuid from mo_column where c_is_dep_plate=1 and c_dep_id in ('X','P') and
	 * c_status=1 and c_uuid= 't1'".
	 */
	private String getCondition(String isDep){
		
		MFUser user = MFormContext.getUser();
		//当前用户所在部门
		List<String> depIds = user.getDepIds();
		String typeId = escapeQuote(MFormContext.getParameter("typeId"));
		String depIdsCondition = this.getCurFirstDepAndChildrenDepIds(depIds);
		String hql = "";
		if ((isDep != null) && ("true".equals(isDep))) {
			//查询版面类型为部门版面的并且包含当前用户所在部门
			if(depIdsCondition == null || depIdsCondition.trim().length() == 0) {
				// Returning "" makes the loaders skip the plate filter and fall back to the uuid
				// parameter, instead of matching no plates.
				return "";
			}
			hql = "select distinct c_uuid from mo_column where c_is_dep_plate=1 and c_dep_id in " + depIdsCondition;
		}
		else {
			hql = "select distinct c_uuid from mo_column where c_is_dep_plate=0";
		}
		
		// Both branches already end in a where clause, so the status and typeId filters can be
		// added with "and".
		hql += " and c_status=1";
		if(typeId != null && typeId.trim().length() > 0)
		{
			hql += " and c_uuid= '"+ typeId +"'";
		}
		
		StringBuffer sb = new StringBuffer();
		return hql;
	}
	
	/**
	 * 获取用户所在部门及其depType为2的上级部门的sequenceId，拼成in条件
	 * @param depIds
	 * @return
	 */
	private String getCurFirstDepAndChildrenDepIds(List<String> depIds) {
		// For each department, getCurDepFirstDepId returns a piece such as "'X','P'," or "". The
		// loop below strips each trailing comma and joins the pieces inside one pair of
		// parentheses. Example: depIds [X, Y], where Y yields "", gives "('X','P')". Ids repeated
		// across departments are kept.
		List<String> allDepIds = new ArrayList<String>();
		
		if (null != depIds && depIds.size() > 0) {
			for (String depId : depIds) {
				String tempStr = getCurDepFirstDepId(depId);
				allDepIds.add(tempStr);
			}
		}
		StringBuffer joined = new StringBuffer();
		if (null != allDepIds && allDepIds.size() > 0) {
			joined.append("(");
            for (String allDepId : allDepIds) {
            	// A department whose own depType is not "2", or that is not found, yields "" and
            	// is skipped here.
            	if(null == allDepId || allDepId.trim().length() == 0)
            		continue;
                String lastChar = allDepId.substring(allDepId.length() - 1);
                if (",".equals(lastChar)) {
                    String trimmedDepId = allDepId.substring(0, allDepId.length() - 1);
                    // 已有部门时先加分隔符
                    if (joined.length() > 1) {
                        joined.append(",");
                    }
                    joined.append(trimmedDepId);
                }
            }
            // 没有可用部门时返回空串
            if (joined.length() == 1) {
                return "";
            }
			joined.append(")");
			return joined.toString();
		}
		return "";
	}
	
	/**
	 * 从当前部门向上查找depType为2的部门，返回以逗号结尾的sequenceId串
	 */
	private String getCurDepFirstDepId(String depId) {
	       // Queries one department per level and follows parentId while depType is "2", quoting
	       // each visited sequenceId. The first department of another type ends the walk and is
	       // left out. Example: X(2) → P(2) → G(1) returns "'X','P',". A start department that is
	       // missing or not of type "2" returns "".
	       if(depId != null && depId.trim().length() > 0){
	            DataService dataService = (DataService) MFormContext.getService("DataService");
	            String hql = "from foundation.org.Department where sequenceId='" + escapeQuote(depId) + "'";
	            DataObject department = (DataObject) dataService.queryObject(hql, null);
	            StringBuffer ids = new StringBuffer();
	            String lastSequenceId = null;
	            if (null != department) {
	                String depType = department.getString("depType");
	                while ("2".equals(depType)) {
	                    String parentId = department.getString("parentId");
	                    lastSequenceId = department.getString("sequenceId");
	                    ids.append("'");
	                    ids.append(escapeQuote(lastSequenceId));
	                    ids.append("'");
	                    ids.append(",");
	                    hql = "from foundation.org.Department where sequenceId='" + escapeQuote(parentId) + "'";
	                    department = (DataObject) dataService.queryObject(hql, null);
	                    depType = department.getString("depType");
	                }
	                return ids.toString();
	            }
	        }
	        return "";
	 }

	
	/**
	 * Appends " OR (c_dept_code='id') " for orgId, then recurses into its parent until parentId is
	 * null or "root" or a lookup finds nothing. All levels go into the same buffer, whose full
	 * text is returned. Example: A → B → root gives " OR (c_dept_code='A')  OR (c_dept_code='B')
	 * ".
	 */
	private static String getAllParentOrgId(String orgId, StringBuffer sb) {
		
		String hql = "from foundation.org.Department where sequenceId='"+escapeQuote(orgId)+"'";
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject department = (DataObject) dataService.queryObject(hql, null);
		if (null != department) {			
			sb.append(" OR (c_dept_code='" + escapeQuote(orgId) + "') ");
			String parentId = department.getString("parentId");
			if(null != parentId && !"root".equals(parentId)){
				getAllParentOrgId(parentId,sb);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 转义单引号（非Oracle数据库同时转义反斜杠），防止拼接条件时被注入
	 */
	private static String escapeQuote(String value) {
		if (value == null) {
			return null;
		}
		String escaped = value;
		// Backslashes are doubled only for non-Oracle databases, where they can act as escape
		// characters inside string literals. Quotes are doubled for all databases, so "a'b"
		// becomes "a''b". The LIKE wildcards % and _ are left as they are.
		if (!"Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}
	
	public void loadData(Object dataProvider, String condition) {
		
		// Any provider that is not a QueryForm is ignored without error.
		if ((dataProvider == null) || (!(dataProvider instanceof QueryForm))) {
			return;
		}
		
		QueryForm qf = (QueryForm) dataProvider;
		if (qf.isQueryCached()) {
			AppContext.setQueryCachedFlag(true);
		}
		
		loadDataForQueryForm(qf,condition);
	}
	
	
	/**
	 * Load data for query form
	 * 
	 * @param qf
	 */
	private void loadDataForQueryForm(QueryForm qf,String otherQueryCondition) {
		
		// A paged form that is not query-all gets one page, with its total taken from the page.
		// Every other case fetches the full list and counts it; query-all also sets the page size
		// to that count and the page to 1, so everything shows on one page. Only the paged query
		// adds the name filters, the security subquery and the seven-day top rule.
		List listData = null;
		//分页查询
		if (qf.getPagination()) {
			if (!qf.isQueryAll()) {
				Page page = queryTemplatePage(qf, otherQueryCondition);
				if (page != null) {
					listData = page.getDataList();
					// The total is turned into text and parsed, which accepts any numeric type but
					// throws NumberFormatException above Integer.MAX_VALUE.
					qf.setTotalCount(Integer.parseInt((page.getTotalSize() + "")));
				}
				else {
					qf.setTotalCount(0);
				}
			}
			else {
				listData = queryComments(qf, otherQueryCondition);
				if (listData != null) {
					qf.setTotalCount(listData.size());
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
				else {
					qf.setTotalCount(0);
				}
			}
		}
		else {
			listData = queryComments(qf, otherQueryCondition);
			if (listData != null) {
				qf.setTotalCount(listData.size());
				if (qf.isQueryAll()) {
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}
			else {
				qf.setTotalCount(0);
			}
		}
		// A failed query still leaves the form holding an empty list rather than null.
		if (listData == null) {
			listData = new ArrayList();
		}
		
		List result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	
	
	
	
	/**
	 * hql is the paged query that is returned. hql2 shares its filters and selects the rows that
	 * are updated before paging.
	 */
	private Page queryTemplatePage(QueryForm qf,String otherQueryCondition) {
		
		String uuid = escapeQuote(MFormContext.getParameter("uuid"));
		
		// QueryField001 to QueryField003 filter by notice name, publisher name and publisher
		// department name, matching anywhere in the value (%value%).
		String noticeName  = escapeQuote(MFormContext.getParameter("QueryField001"));
		String pubName = escapeQuote(MFormContext.getParameter("QueryField002"));
		String pubDepName = escapeQuote(MFormContext.getParameter("QueryField003"));	
		
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List depId = curUser.getTotalDepIds();
		List roleId = curUser.getTotalRoleIds();
		List position = curUser.getPositions();
		
		
		String sql = CommonHelper.generateCriteria2(curUser);
		// Appended after the permission criteria inside the security subquery, this also admits
		// mo_archive_security rows whose user or department code is "root".
		String noAreaSql = " or c_user_code = 'root' or c_dept_code='root'";
		
		StringBuffer hql = new StringBuffer();
		StringBuffer hql2 = new StringBuffer();
		hql.append("from office.info.notice.noticeQueryInfo");
		hql2.append("from office.info.notice.noticeQueryInfo");
		hql.append(" where o.c_is_file_position<>1 and C_STATUS=1");
		hql2.append(" where o.c_is_file_position<>1 and C_STATUS=1");

		
		if((null != noticeName) && (noticeName.trim().length() > 0)) {
			
			hql.append(" and o.c_name like '%" + noticeName + "%'");
			hql2.append(" and o.c_name like '%" + noticeName + "%'");
		}

		if((null != pubName) && (pubName.trim().length() > 0)) {
			
			hql.append(" and o.c_pub_name like '%" + pubName + "%'");
			hql2.append(" and o.c_pub_name like '%" + pubName + "%'");
		}
		
		if((null != pubDepName) && (pubDepName.trim().length() > 0)) {
			
			hql.append(" and o.C_PUB_DEP_NAME like '%" + pubDepName + "%'");
			hql2.append(" and o.C_PUB_DEP_NAME like '%" + pubDepName + "%'");
		}
		// A non-empty plate condition takes precedence over the uuid parameter here. The uuid
		// filter is added again after the permission clause whenever uuid is given, so the two can
		// apply together.
		if(otherQueryCondition != null && otherQueryCondition.trim().length() > 0)
		{
			hql.append(" and o.C_M_BIZID in (");
			hql.append(otherQueryCondition + ")");
			hql2.append(" and o.C_M_BIZID in (");
			hql2.append(otherQueryCondition + ")");
		}else if((uuid != null) && (uuid.length() > 0)){
			
			hql.append(" and o.C_M_BIZID='" + uuid + "'");
			hql2.append(" and o.C_M_BIZID='" + uuid + "'");
		}
		
		/**权限*/
		hql.append(" and o.C_UUID in (select c_m_biz_id from mo_archive_security where "+sql+noAreaSql+")");
		hql2.append(" and o.C_UUID in (select c_m_biz_id from mo_archive_security where "+sql+noAreaSql+")");
		
		if((uuid != null) && (uuid.trim().length() > 0))
		{
			hql.append(" and o.C_M_BIZID ='" + uuid + "'");
			hql2.append(" and o.C_M_BIZID ='" + uuid + "'");
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// `now` uses the JVM's default time zone and feeds only the non-Oracle datediff. On
		// Oracle, sysdate - c_time counts days directly.
		String now = sdf.format(new Date());
		if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) { 
			// hql keeps c_top = 0 rows up to 7 days old plus every c_top = 1 row. hql2 picks the
			// c_top = 0 rows older than 7 days.
			hql.append(" and ((o.c_top = 0 and sysdate - o.c_time <= 7) or o.c_top = 1)");
			hql.append(" Order By o.top asc,o.auditDate desc");
			hql2.append(" and (o.c_top = 0 and sysdate - o.c_time > 7)");
		} else {
			hql.append(" and ((o.c_top = 0 and (select datediff('"+now+"',o.c_time) AS DiffDate) <= 7 ) or o.c_top = 1)");
			hql.append(" Order By o.top asc,o.auditDate desc");
			hql2.append(" and (o.c_top = 0 and (select datediff('"+now+"',o.c_time) AS DiffDate) > 7 )");
		}

		
		try {
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext.getService("DataService");
			// Before the page is fetched, each row from hql2 gets c_top set to 1 in mo_notice, one
			// update per row, so it then matches the c_top = 1 branch of hql. This write runs on
			// every paged load.
			List<DataObject> list = (List<DataObject>) ds.queryList(hql2.toString(), null);
			for(DataObject dataObject : list) {
				String mBizId = (String)dataObject.get("mBizId");
				ds.executeSql("update mo_notice set c_top = 1 where c_uuid = '"+escapeQuote(mBizId)+"'",null,null);
			}
			return ds.queryPage(hql.toString(), null, startRow, rowCount);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Query comments by query form
	 * 
	 * @param qf
	 */
	private List queryComments(QueryForm qf,String otherQueryCondition) {
		
		StringBuffer hql = new StringBuffer();
		
		// With no uuid parameter, getFirstNoticeId supplies one. A non-empty plate condition still
		// takes precedence over it below.
		String uuid = escapeQuote(MFormContext.getParameter("uuid"));

		if((uuid == null) || (uuid.trim().length() == 0)) {
			
			uuid = this.getFirstNoticeId();
		}
		/**权限*/
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List depId = curUser.getTotalDepIds();
		List roleId = curUser.getRoleIds();
		List position = curUser.getPositions();
		String sql = CommonHelper.generateCriteria2(curUser);		
		hql.append("from office.info.notice.noticeQueryInfo ");
		hql.append(" where  o.c_is_file_position<>1 and C_STATUS=1 ");		
		
		if(otherQueryCondition != null && otherQueryCondition.trim().length() > 0){
			hql.append(" and o.C_M_BIZID in (");
			hql.append(otherQueryCondition + ")");
		} else {
			if((uuid != null) && (uuid.length() > 0)) {
				
				hql.append(" and o.C_M_BIZID='" + uuid + "' ");
			}
		}
		
		try {
			DataService ds = (DataService) MFormContext.getService("DataService");
			return ds.queryList(hql.toString(), null);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The user clause is always present; each empty list drops its group. Example: userId "u1",
	 * depIds ["d1"], no roles or positions gives " ( ( c_user_code ='u1' AND c_type =1 )  OR (  (
	 * c_dept_code ='d1' AND c_type =2 )  )  ) ". All lists must be non-null, and position items
	 * must be MFRole.
	 */
	public static String generateCriteria2(String userId,List depIds,List roleIds,List positions) 
			throws MFFoundationException
	{
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleIds);
		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( c_user_code ='"+userId+"' AND c_type =1");
		sql.append(" ) ");
		StringBuffer groupCriteria = new StringBuffer();
		
		for(int i=0; i < depIds.size(); i++)
		{
			String depItemId = (String)depIds.get(i);
			if(groupCriteria.length() > 0){
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( c_dept_code ='"+depItemId+"' AND c_type =2");
			groupCriteria.append(" ) ");
			
		}
		StringBuffer titleCriteria = new StringBuffer(); 
		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleItemId = (String) totalRoleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( c_role_code ='" + roleItemId + "' AND c_type=3");
			titleCriteria.append(" ) ");
		}
	
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < positions.size(); i++) {
			MFRole mfRole = (MFRole) positions.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			String depItemId = mfRole.getLimitDepId();
			String roleItemId = mfRole.getRoleId();
			// A position matches only when both its limit department and its role match the same
			// row.
			positionCriteria.append(" ( c_dept_code ='" + depItemId + "' AND c_role_code='" + roleItemId + "' AND c_type =4 ");
			positionCriteria.append(" ) ");
		}
		
		if (depIds.size() >= 1) {
				sql.append(" OR ( ");
				sql.append(groupCriteria.toString());
				sql.append(" ) ");
		}

		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}
		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}  
		
		sql.append(" ) ");
		return sql.toString();
	}
	/**
	 * Returns the uuid of the status-1 noticeColumn with the lowest cOrder among columns that have
	 * a documentDetail row matching the user's criteria. It builds those criteria from the direct
	 * department and role lists. When no column matches, it returns the fixed string "2".
	 */
	private String getFirstNoticeId() {
		
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List depId = curUser.getDepIds();
		List roleId = curUser.getRoleIds();
		List position = curUser.getPositions();
		
		StringBuffer hql = new StringBuffer();
		
		String sql = generateCriteria2(userId, depId, roleId, position);
		hql.append("from office.info.notice.noticeColumn ");
		hql.append("where cOrder = (select min(cOrder) from office.info.notice.noticeColumn where status=1" +
				" and uuid in (select mBizId from office.archive.document.documentDetail where " + sql + ")" +
				" order by cOrder)");
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DataObject firstObj = (DataObject) dataService.queryObject(hql.toString(), null);
		if(null != firstObj){
			return firstObj.getString("uuid");
		}
		else{
			return "2";
		}
	}


}
