/*
 * Loads notice rows into a query form for a single notice column. loadData accepts only a
 * QueryForm, then loadDataForQueryForm picks the paged query or the full-list query and writes the
 * rows, total and paging state back to the form. Both queries take the column id from the parentId
 * request parameter, or else from getFirstNoticeId, which builds a visibility clause from the
 * user's id, departments, roles and positions with this class's generateCriteria2. A query that
 * throws yields null, which the loader turns into a zero total and an empty list.
 */
package com.gallarel.office;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a QueryForm with notices for one notice column, taken from the parentId parameter or else
 * the first column the user can see.
 */
public class noticeProcessor implements DataProcessor{
	public void noticeProcessor(){
	
	}
	@Override
	public void loadData(Object dataProvider) {
		// Delegates with no extra query condition.
		loadData(dataProvider, null);
	}

	@Override
	public void loadData(Object dataProvider, String otherQueryCondition) {
		if(dataProvider!=null && dataProvider instanceof QueryForm){
			QueryForm qf = (QueryForm) dataProvider;
			// The cached flag is set in the application context before any data is loaded.
			if(qf.isQueryCached()){
				AppContext.setQueryCachedFlag(true);
			}
			loadDataForQueryForm(qf, otherQueryCondition);
		}
	}

	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;
		// Paging is used only when the form paginates and is not in query-all mode; every other
		// case reads the full list.
		if(qf.getPagination() && (!qf.isQueryAll())){
			Page page = queryTemplatePage(qf);
			// queryTemplatePage returns null when its query throws, which leaves a total of 0 and
			// an empty data list.
			if(page != null){
				listData = page.getDataList();
				// The total size goes through its string form, so it must fit in an int or
				// parseInt throws.
				qf.setTotalCount(Integer.parseInt(page.getTotalSize() + ""));
			}else{
				qf.setTotalCount(0);
			}
		}else{
			listData = queryComments(qf);
			if(listData != null){
				qf.setTotalCount(listData.size());
				// In query-all mode all rows fit on one page, e.g. 12 rows give 12 per page and
				// page 1.
				if(qf.isQueryAll()){
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			}else{
				qf.setTotalCount(0);
			}
		}
		// A null result becomes an empty list, so the form always gets a new, non-null ArrayList.
		if(listData == null)
			listData = new ArrayList(); 
		ArrayList result = new ArrayList();
		result.addAll(listData);
		qf.setData(result);
	}
	
	private Page queryTemplatePage(QueryForm qf) {

		String uuid = MFormContext.getParameter("parentId");
		MFUser curUser = MFormContext.getUser();
		curUser.getUserId();
		curUser.getTotalDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		// A blank parentId falls back to the user's first visible column.
		if(uuid==null||uuid.trim().length()==0){
			uuid = this.getFirstNoticeId();
		}
		CommonHelper.generateCriteria2(curUser);
		String noAreaSql = " c_user_code = 'root'" +
				" or c_dept_code='root'";
		StringBuffer hql = new StringBuffer();

		hql.append("from office.info.notice.noticeQueryInfo");
		hql.append(" where ");
		// The column filter, the security subquery and the sort are added only when an id is
		// present.
		if(uuid!=null&&uuid.length()>0){
			// escape quotes before embedding the id in the query
			hql.append(" o.C_M_BIZID='"+uuid.replace("'", "''")+"' and o.C_UUID in " +
					"(select c_m_biz_id from mo_archive_security where "+noAreaSql+")" +
					" order by o.c_order desc");
		}
		
		try {
			// The start row and page size come from the form's current paging state.
			int startRow = qf.getStartRowNumber();
			int rowCount = qf.getPerPageCount();
			DataService ds = (DataService) MFormContext
					.getService("DataService");

			// No query parameters are passed, because the values are already written into the
			// query string.
			Page resultObj = ds.queryPage(hql.toString(), null, startRow,
					rowCount);
			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private List queryComments(QueryForm qf) {

		StringBuffer hql = new StringBuffer();
		String uuid = MFormContext.getParameter("parentId");
		// The same fallback as the paged path, so both paths open the same column when no parentId
		// is given.
		if(uuid==null||uuid.trim().length()==0){
			uuid = this.getFirstNoticeId();
		}
		MFUser curUser = MFormContext.getUser();
		curUser.getUserId();
		curUser.getTotalDepIds();
		curUser.getRoleIds();
		curUser.getPositions();
		CommonHelper.generateCriteria2(curUser);
		// Matches security rows whose user code or department code is 'root'.
		String noAreaSql = " c_user_code = 'root'" +
				" or c_dept_code='root'";
		hql.append("from office.info.notice.noticeQueryInfo ");
		hql.append(" where ");
		// The list path sorts by c_top ascending, then c_order and c_time descending, while the
		// paged path sorts by c_order descending only.
		if(uuid!=null&&uuid.length()>0){
			// escape quotes before embedding the id in the query
			hql.append(" o.C_M_BIZID='"+uuid.replace("'", "''")+"' and o.C_UUID in " +
					"(select c_m_biz_id from mo_archive_security where "+noAreaSql+")" +
					" order by o.c_top asc,o.c_order desc,o.c_time desc");

		}
        
		try {

			DataService ds = (DataService) MFormContext
					.getService("DataService");
			List resultObj = ds.queryList(hql.toString(), null);

			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same clause builder as in newsProcessor; getFirstNoticeId uses this one.
	 */
	public static String generateCriteria2(String userId, List depIds, List roleIds, List positions) throws MFFoundationException {

		// The title loop reads this copy of the role ids.
		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleIds);

		StringBuffer sql = new StringBuffer();
		// The user clause (type 1) is always written first, so every later section can begin with
		// OR.
		sql.append(" ( ( c_user_code ='"+userId+"' AND c_type =1");
		sql.append(" ) ");

		//group criteria
		StringBuffer groupCriteria = new StringBuffer();
		for ( int i = 0; i < depIds.size(); ++i)
		{
			// A department id that is not a String makes this cast throw ClassCastException.
			String str = (String)depIds.get(i);
			if(groupCriteria.length() > 0)
				groupCriteria.append(" OR ");
			groupCriteria.append(" ( c_dept_code ='"+str +"' AND c_type =2");
			groupCriteria.append(" ) ");
		}

		//title criteria
		StringBuffer titleCriteria = new StringBuffer();
		for ( int  i = 0; i < totalRoleIds.size(); ++i)
		{
			String str = (String)totalRoleIds.get(i);
			if(titleCriteria.length() > 0)
				titleCriteria.append(" OR ");
			titleCriteria.append(" ( c_role_code ='"+str+"' AND c_type=3");
			titleCriteria.append(" ) ");
		}

		StringBuffer positionCriteria = new StringBuffer();
		for ( int  i = 0; i < positions.size(); ++i)
		{
			// Each position becomes a type 4 clause that pairs its limit department with its role.
			MFRole mfRole = (MFRole)positions.get(i);
			if(positionCriteria.length() > 0)
				positionCriteria.append(" OR ");
			String dep_code = mfRole.getLimitDepId();
			String role_code = mfRole.getRoleId();
			positionCriteria.append(" ( c_dept_code ='"+dep_code+"' AND c_role_code='"+role_code+"' AND c_type =4 ");
			positionCriteria.append(" ) ");
		}
		// Only non-empty sections are added. E.g. user u with roles r1 and r2 and no departments
		// or positions gives ( ( c_user_code ='u' AND c_type =1 ) OR ( ( c_role_code ='r1' AND
		// c_type=3 ) OR ( c_role_code ='r2' AND c_type=3 ) ) ).
		if (depIds.size() >= 1)
		{

			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}
		if (totalRoleIds.size() >= 1)
		{

			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}
		if (positionCriteria.length() > 0)
		{

			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}
		sql.append(" ) ");

		return sql.toString();
	}
	/**
	 * Returns the uuid of the status 1 column with the smallest cOrder among those visible to the
	 * user, or the fixed id "2" when none is found.
	 */
	private String getFirstNoticeId() {
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List depId =curUser.getDepIds();
		List roleId =curUser.getRoleIds();
		List position =curUser.getPositions();
		StringBuffer hql = new StringBuffer();
		// The same clause is used twice, in the outer filter and inside the min subquery, so the
		// minimum cOrder is taken only over columns this user can see.
		String sql = generateCriteria2(userId, depId, roleId, position);
		hql.append("from office.info.notice.noticeColumn ");
		// The row is picked by matching the minimum cOrder, so it depends on that subquery
		// returning a single value.
		hql.append("where status=1 and " +
				"uuid in (select mBizId from office.archive.document.documentDetail where "+sql+")" +
				" and cOrder = (select min(cOrder) from office.info.notice.noticeColumn" +
				" where status=1 and " +
				"uuid in (select mBizId from office.archive.document.documentDetail where "+sql+") order by cOrder)");

		DataService dataService = (DataService)MFormContext.getService("DataService");
		// The single result is read as an SDO DataObject, and its uuid property is read as a
		// string.
		DataObject firstObj = (DataObject)dataService.queryObject(hql.toString(), null);
		// Null means that no status 1 column visible to the user was found.
		if(firstObj!=null){
			return firstObj.getString("uuid");
		}
		return "2";
	}
}
