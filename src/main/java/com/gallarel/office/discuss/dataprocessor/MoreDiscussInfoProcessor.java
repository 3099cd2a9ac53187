/*
 * Lists discussions visible to the current user, optionally limited to the boards of a given
 * column or of the user's departments. loadData reads "isDep". getCondition turns it and "column"
 * into text that is later placed inside "column in (...)". loadDataForQueryForm then runs a paged
 * or full HQL query and stores the counts and data on the QueryForm. In department mode,
 * departments are walked up the tree through repeated DataService lookups. Both query paths
 * combine the authority subquery from authorCondition with the column condition and sort by
 * createDate descending. Only the paged path also applies the title and starter filters.
 */
package com.gallarel.office.discuss.dataprocessor;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.AbstractDataProcessor;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>Title: MoreDiscussInfoProcessor </p>
 *
 * <p>Description: 更多讨论列表</p>
 *
 */
public class MoreDiscussInfoProcessor extends AbstractDataProcessor  {
    public void loadData(Object dataProvider)
    {
    	// Only the exact string "true" turns on department mode.
    	String isDep = MFormContext.getParameter("isDep");
        String condition = getCondition(isDep);
        loadData(dataProvider, condition);
    }

    public void loadData(Object dataProvider, String condition)
    {
        if(dataProvider == null)
            return;
        if(dataProvider instanceof QueryForm)
        {
            QueryForm qf = (QueryForm)dataProvider;
            if(qf.isQueryCached())
                AppContext.setQueryCachedFlag(true);
            loadDataForQueryForm(qf , condition);
        }
    }
    /**
     * There are three outcomes. In department mode it returns a subquery over department boards
     * whose depId is in the collected list, or "" if none were found. With a non-blank column it
     * returns the quoted value, so news becomes 'news'. Otherwise it returns a subquery over
     * non-department boards. The loaders wrap the result as " and column in (" + text + ")".
     */
    private String getCondition(String isDep) {
    	MFUser user = MFormContext.getUser();
    	// Uses getDepIds here, while the authority clause uses getTotalDepIds.
    	List<String> depIds = user.getDepIds();
    	String column=MFormContext.getParameter("column");
    	String curDepIds = getCurFirstDepAndChildrenDepIds(depIds);
    	String hql = "";
    	if(isDep!=null&&"true".equals(isDep)){
	    	// Returning "" makes both loaders skip the column clause, so department mode with no
	    	// matching departments lists every authorised discussion.
	    	if(curDepIds==null||curDepIds.trim().length()==0){
	    		return "";
	    	}
	    	hql+="select distinct uuid from comprehensive.discuss.discussmodule.DiscussBoardBO where isDepPlate is true and depId in "+curDepIds;
    	}else{
    		if(column!=null&&column.trim().length()>0){
    			// Quotes are doubled, so the value works as one literal inside "column in (...)".
    			hql="'" + column.replace("'", "''") + "'";
    		}else{
    			hql+= "select distinct uuid from comprehensive.discuss.discussmodule.DiscussBoardBO where isDepPlate is false";
    		}
    	}

    	StringBuffer queryCondtion = new StringBuffer();
        return hql;
    }
    /**
     * Each depId yields a string such as "'a','b'," from getCurDepFirstDepId. Its trailing comma
     * is removed and the pieces are joined with commas inside parentheses. For example, pieces
     * "'a'," and "'b','c'," give "('a','b','c')". A null or empty input, or only blank results,
     * returns "".
     */
    private String getCurFirstDepAndChildrenDepIds(List<String> depIds) {
		List<String> allDepIds = new ArrayList<String>();
		if(depIds!=null&&depIds.size()>0){
			for(String depId:depIds){
				String tempStr = getCurDepFirstDepId(depId);
				if(tempStr!=null&&tempStr.trim().length()>0){
					allDepIds.add(tempStr);
				}
			}
		}
    	StringBuffer builder = new StringBuffer();
		if(allDepIds!=null&&allDepIds.size()>0){
			builder.append("(");
			for(String allDepId:allDepIds){
				// Entries were kept only when non-blank, so length()-1 is never negative here.
				String lastChar = allDepId.substring(allDepId.length()-1);
				if(",".equals(lastChar)){
					String trimmedDepId =  allDepId.substring(0,allDepId.length()-1);
					builder.append(trimmedDepId);
					if(!allDepId.equals(allDepIds.get(allDepIds.size()-1))){
						builder.append(",");
					}
				}
			}
			builder.append(")");
			return builder.toString();
		}else{
			return "";
		}
	}
	// 沿父部门向上遍历 depType 为 "2" 的部门，收集带引号、以逗号结尾的 sequenceId
	private String getCurDepFirstDepId(String depId) {
    	// Returns "" for a blank id or an unknown department. It also returns "" when the first
    	// department's depType is not "2", because the loop never runs. The walk stops at the
    	// first ancestor whose type differs, and that ancestor is left out. Example: d3 (type 2),
    	// whose parent d2 is type 2, whose parent d1 is type 1, yields "'d3','d2',".
    	if(depId!=null&&depId.trim().length()>0){
	    	DataService dataService = (DataService)MFormContext.getService("DataService");
	    	String hql="from foundation.org.Department where sequenceId='"+depId+"'";
	    	DataObject department = (DataObject) dataService.queryObject(hql,null);
	        StringBuffer builder = new StringBuffer();
	        String lastSequenceId=null;
	        if(department!=null){
	        	String depType = department.getString("depType");
				while("2".equals(depType)){
					String parentId = department.getString("parentId");
					lastSequenceId = department.getString("sequenceId");
					builder.append("'");
					builder.append(lastSequenceId);
					builder.append("'");
					builder.append(",");
					// Each step up the tree costs one more query, so a deeper chain means more
					// lookups.
					hql="from foundation.org.Department where sequenceId='"+parentId+"'";
			    	department = (DataObject) dataService.queryObject(hql,null);
			    	depType = department.getString("depType");
				}
	        	return builder.toString();
	        }
    	}
    	return "";
	}
	/**
	 * Same flow as the essence processor. The paged path reads the page directly, so
	 * queryTemplatePage must not return null here.
	 */
	private void loadDataForQueryForm(QueryForm qf,String otherQueryCondition)
    {
        List listData = null;

        if(qf.getPagination() && !qf.isQueryAll())
        {
            Page page = queryTemplatePage(qf , otherQueryCondition);
            listData = page.getDataList();
            qf.setTotalCount(Integer.parseInt(String.valueOf(page.getTotalSize())));
        } else
        {
            listData = queryComments(qf, otherQueryCondition);
            if(listData != null) {
                qf.setTotalCount(listData.size());
                if(qf.isQueryAll()){
                    qf.setPerPageCount(listData.size());
                    qf.setCurrentPageNumber(1);
                }
            }else{
                qf.setTotalCount(0);
            }
        }
        if(listData == null)
            listData = new ArrayList();

        ArrayList<Object> result = new ArrayList<Object>();
        result.addAll(listData);
        qf.setData(result);
    }

    /**
     * 分页查询查询
     */
    private Page queryTemplatePage(QueryForm qf,String otherQueryCondition)
    {
    	MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getTotalDepIds();
        // The authority clause here uses direct role ids, not total role ids.
        List<String> roleId = curUser.getRoleIds();
        List<MFRole> position = curUser.getPositions();
        // Title and starter come from the QueryField003 and QueryField001 parameters. Quotes are
        // doubled and each becomes a substring match ending in " and ", so the authority clause
        // attaches after it. For example, title plan gives " title like '%plan%' and ".
        String discussInfoName = MFormContext.getParameter("QueryField003"); //标题
        String pubName = MFormContext.getParameter("QueryField001"); //发起人
        String column=MFormContext.getParameter("column");
        String sql= this.authorCondition(userId, depId, roleId, position);
        
        StringBuffer hql = new StringBuffer();
        hql.append("from comprehensive.discuss.discussmodule.DiscussInfoBO where ");
        //条件拼接
        if(null!=discussInfoName&&discussInfoName.trim().length()>0){
        	hql.append(" title like '%" + discussInfoName.replace("'", "''") + "%' and ");
        }
        if(null!=pubName&&pubName.trim().length()>0){
        	hql.append(" starter like '%" + pubName.replace("'", "''") + "%' and ");
        }
        hql.append("uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where "
	               + sql + ") ");
        // The condition from getCondition is wrapped here. For example, 'news' becomes " and
        // column in ('news')", which is placed after the authority subquery.
        if(otherQueryCondition!=null&&otherQueryCondition.trim().length()>0){
        	hql.append(" and column in (");            
            hql.append(new StringBuilder(otherQueryCondition).append(")").toString());
        }
        hql.append("order by createDate desc");
        Page resultObj = null;
        // The start row and page size come from the form. An exception is printed and leaves
        // resultObj null.
        try {
        	int startRow = qf.getStartRowNumber();
        	int rowCount = qf.getPerPageCount();
        	DataService ds = (DataService)MFormContext.getService("DataService");
        	resultObj = ds.queryPage(hql.toString(), null, startRow, rowCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    /**
     * 查询讨论列表
     */
    private List queryComments(QueryForm qf,String otherQueryCondition)
    {

    	MFUser curUser = MFormContext.getUser();
        String userId = curUser.getUserId();
        List<String> depId = curUser.getTotalDepIds();
        List<String> roleId = curUser.getRoleIds();
        List<MFRole> position = curUser.getPositions();
        String column=MFormContext.getParameter("column");

        String sql= this.authorCondition(userId, depId, roleId, position);

        StringBuffer hql = new StringBuffer();
        hql.append("from comprehensive.discuss.discussmodule.DiscussInfoBO where ");
        hql.append("uuid in (select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where "
	               + sql + ") ");
        if(otherQueryCondition!=null&&otherQueryCondition.trim().length()>0){
        	hql.append(" and column in (");
            hql.append(new StringBuilder(otherQueryCondition).append(")").toString());
        }
        hql.append("order by createDate desc");
        List resultObj = null;
        try {
        	DataService ds = (DataService)MFormContext.getService("DataService");
        	resultObj = ds.queryList(hql.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    /**
     * Role criteria are built before department criteria but appended after them. Unlike
     * generateCriteria2, each non-empty group gets its own parentheses. Example: u1 with roles
     * [r1] and nothing else gives roughly " ( ( userId ='u1' AND type =1 )  OR (  ( roleId ='r1'
     * AND type=3 )  )  ) ". All lists must be non-null.
     */
    public String authorCondition(String userId, List<String> depIds, List<String> roleIds,List<MFRole> positions) {
    	StringBuffer sql = new StringBuffer();
    	sql.append(" ( ( userId ='" + userId + "' AND type =1");
	    sql.append(" ) ");
	
	    //角色字符串连接
	    StringBuffer titleCriteria = new StringBuffer();
	    for (int i = 0; i < roleIds.size(); i++) {
	    	String roleId = roleIds.get(i);
	        if (titleCriteria.length() > 0) {
	            titleCriteria.append(" OR ");
	        }
	        titleCriteria.append(" ( roleId ='" + roleId + "' AND type=3");
	        titleCriteria.append(" ) ");
	    }
	
	    //群组字符串连接
	    StringBuffer groupCriteria = new StringBuffer();
	    for (int i = 0; i < depIds.size(); i++) {
	    	String depId = depIds.get(i);
	        if (groupCriteria.length() > 0) {
	            groupCriteria.append(" OR ");
	        }
	        groupCriteria.append(" ( depId ='" + depId + "' AND type =2");
	        groupCriteria.append(" ) ");
	    }
	
	    //岗位字符串连接
	    StringBuffer positionCriteria = new StringBuffer();
	    for (int i = 0; i < positions.size(); i++) {
	    	MFRole mfRole = positions.get(i);
	        if (positionCriteria.length() > 0) {
	            positionCriteria.append(" OR ");
	        }
	        String depItemId = mfRole.getLimitDepId();
	        String roleItemId = mfRole.getRoleId();
	        positionCriteria.append(" ( depId ='" + depItemId + "' AND roleId='" + roleItemId + "' AND type =4 ");
	        positionCriteria.append(" ) ");
	    }
	
	    // A group is added only when its list is non-empty, so an empty list leaves no dangling
	    // OR.
	    if (depIds.size() >= 1) {
	        sql.append(" OR ( ");
	        sql.append(groupCriteria.toString());
	        sql.append(" ) ");
	    }
	    if (roleIds.size() >= 1) {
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

}
