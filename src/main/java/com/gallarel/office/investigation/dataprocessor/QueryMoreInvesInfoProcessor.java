/*
 * Loads survey records into a query form, limited by survey plate and by what the current user may
 * see. The one-argument loadData reads the isDep parameter, and getCondition turns it into the
 * body of an "invesPlateId in (...)" clause. loadDataForQueryForm then takes one of two routes. A
 * paginated form that does not ask for all rows gets one page from queryInfoPage, filtered by
 * status, end time, publish departments and the search fields. Any other form gets the full list
 * from queryComments, filtered by document and authority subqueries. For the department branch,
 * the department ids come from walking up from each of the user's departments while depType is
 * "2".
 */
package com.gallarel.office.investigation.dataprocessor;

import com.gallarel.api.identity.MFUser;
import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.office.investigation.common.CommonHelper;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryMoreInvesInfoProcessor implements DataProcessor{
	public void QueryInvesPlateProcessor(){
	}

	@Override
	public void loadData(Object dataProvider) {
		// isDep comes from the form request. Only the exact string "true" selects the department
		// branch in getCondition.
		String isDep = MFormContext.getParameter("isDep");
		String condition = getCondition(isDep);	
		loadData(dataProvider,condition);
	}

	@Override
	public void loadData(Object dataProvider, String condition) {
		// A provider that is not a QueryForm, including null, is ignored, and no data is set
		// anywhere.
		if(dataProvider!=null && dataProvider instanceof QueryForm){
			QueryForm qf = (QueryForm)dataProvider;
			// The cached-query flag is set on AppContext before loading, so it is already in place
			// while the query runs.
			if(qf.isQueryCached()){
				AppContext.setQueryCachedFlag(true);				
			}
			
			loadDataForQueryForm(qf,condition);			
		}
	}
	
	/**
	 * Builds the text that callers place inside "invesPlateId in (...)". isDep "true" takes
	 * precedence: it gives a subquery over department plates whose depId is in the user's
	 * department list, or "" when that list is empty. Otherwise a non-blank invesPlateId becomes
	 * one quoted literal, so it's becomes 'it''s'. With neither, it gives a subquery over plates
	 * not marked as department plates.
	 */
	private String getCondition(String isDep){
		MFUser user = MFormContext.getUser();
		List<String> depIds = user.getDepIds();
		String invesPlateId = MFormContext.getParameter("invesPlateId");
		String str = getCurFirstDepAndChildrenDepIds(depIds);
		String hql = "";
		if(isDep != null && "true".equals(isDep)){
			if(str == null || str.trim().length() == 0){
				return "";
			}else{
				  hql = "select distinct uuid from comprehensive.survery.surverymodule.SurveryColumnBo where isDepPlate is true and depId in "+str;
			}	
		}
	    else if(invesPlateId!=null&&invesPlateId.trim().length()>0)
		{		
	    	  hql = "'"+escapeQuote(invesPlateId)+"'";
		}
	    else
	    {
	    	 hql = "select distinct uuid from comprehensive.survery.surverymodule.SurveryColumnBo where isDepPlate is false";
	    }
		StringBuffer sb = new StringBuffer();
		return hql;
	}
	
    /**
     * Joins the quoted ids collected for each of the user's departments into one parenthesised
     * list. Each piece ends with a comma, which is cut, and a comma is put between pieces. For
     * example, pieces 'A','B', and 'C', give ('A','B','C'). Returns "" when no department yields a
     * piece.
     */
    private String getCurFirstDepAndChildrenDepIds(List<String> depIds){
    	List<String> allDepIds = new ArrayList<String>();
        if(depIds != null && depIds.size()>0){
        	for(String depId:depIds){
        		String tempStr = getCurDepFirstDepId(depId);	
        		if(tempStr != null && tempStr.trim().length()>0){
        			allDepIds.add(tempStr);
        		}
        	}
        }
        
        StringBuffer str = new StringBuffer();
        if(allDepIds != null && allDepIds.size()>0){
        	str.append("(");
        	for(String allDepId:allDepIds){
        		// Entries here are never empty, because blank results were filtered out when the
        		// list was filled.
        		String lastChar = allDepId.substring(allDepId.length()-1);
        		if(",".equals(lastChar)){
        			String trimmedDepId = allDepId.substring(0,allDepId.length()-1);
        			 str.append(trimmedDepId);
        			 // The separator is decided by comparing content with the last entry, so any
        			 // piece equal to the last one also gets no comma after it.
        			 if(!allDepId.equals(allDepIds.get(allDepIds.size()-1))){
        				 str.append(",");
        			 }   		 
        		}        		
        	}
        	str.append(")");
        	return str.toString();
		}else{
			return "";
		}
    }
    /**
     * Starting from the department with this sequenceId, appends its id as 'id', and moves to its
     * parent for as long as depType is "2". The first department of another type ends the walk and
     * is not included. For example, a chain X(2), then Y(2), then Z(1) gives 'X','Y',. A blank id,
     * an unknown department or a starting department not of type "2" each give "".
     */
    private String getCurDepFirstDepId(String depId){
    	
    	if(depId != null && depId.trim().length() > 0){
    		DataService dataService = (DataService) MFormContext.getService("DataService");
    	    String hql = "from foundation.org.Department where sequenceId='"+depId+"'";
    	    DataObject department = (DataObject)dataService.queryObject(hql, null);
    	    StringBuffer str = new StringBuffer();
    	    String lastSequenceId = null;
    	    if(department != null){
    	    	String depType = department.getString("depType");
        	    while("2".equals(depType)){  
            	    String parentId = department.getString("parentId");
            	    lastSequenceId = department.getString("sequenceId");
            	    str.append("'");
            	    str.append(lastSequenceId);
            	    str.append("'");
            	    str.append(",");
            	    hql = "from foundation.org.Department where sequenceId='"+parentId+"'";
            	    department = (DataObject)dataService.queryObject(hql, null);
            	    depType = department.getString("depType");
        	    }
               return str.toString();
    	    }
    	    if(department == null){    	    	
    	    	return "";
    	    }else{
    	    	return "";
    	    }
    	}else{
    		return "";
    	}
    }

	/**
	 * A paginated form that does not ask for all rows gets one page and the page's total size.
	 * Every other form gets the full list. With queryAll, the page size becomes the list size and
	 * the current page becomes 1, so the whole list shows as a single page.
	 */
	private void loadDataForQueryForm(QueryForm qf,String otherQueryCondition)
	{
	   List listData = null;
	   if(qf.getPagination() && !qf.isQueryAll())
	   {
		 Page page = queryInfoPage(qf,otherQueryCondition);
		 if(page != null){
			 listData = page.getDataList();
			 // The total size is turned into an int through its string form. A failed page query,
			 // which returns null, leaves a count of 0.
			 qf.setTotalCount(Integer.parseInt(""+page.getTotalSize()));
		 }else{
			 qf.setTotalCount(0);
		 }
	   }else{
		 listData = queryComments(qf,otherQueryCondition);		
		  
		 if(listData != null){
			 
			 //查询条件，可以查询所有数据
			 qf.setTotalCount(listData.size());
			 if(qf.isQueryAll()){
				 qf.setPerPageCount(listData.size());	
				 qf.setCurrentPageNumber(1);
			 }
		 }else{
			 qf.setTotalCount(0);
		 }				 	
	   }	   
	   // A null list becomes empty, so the form always receives a list. The rows are copied into a
	   // new ArrayList before setData.
	   if(listData == null)
	     listData = new ArrayList();
	   ArrayList result = new ArrayList();
	   result.addAll(listData);
	   
	   qf.setData(result);
	}
	/**
	 * Queries survey infos with status '1'. With a plate condition, it also requires invesPlateId
	 * in that list and an endTime not before now, using sysdate on Oracle and the formatted
	 * current time elsewhere. publicDepId must contain one of CommonHelper's terms or 'root'.
	 * Non-blank title, starter-name and starter-department fields add substring filters. Results
	 * are newest startTime first, limited to the form's current page. Any exception gives null.
	 */
	private Page queryInfoPage(QueryForm qf,String otherQueryCondition) {
		StringBuffer hql = new StringBuffer();
	    DataService ds = (DataService) MFormContext.getService("DataService");
	    MFUser curUser = MFormContext.getUser();
		String invesPlateId = MFormContext.getParameter("invesPlateId");
		String discussName = MFormContext.getParameter("QueryField002");
		String pubName = MFormContext.getParameter("QueryField003");
		String pubDepName = MFormContext.getParameter("QueryField004");
		StringBuffer condition = new StringBuffer();
		//发布范围
		 CommonHelper helper = new CommonHelper();
		 // The publish-range terms for the current user arrive as one ';'-separated string.
		 condition = helper.getCondition(curUser);		
		 
		 com.gallarel.office.common.CommonHelper.generateCriteria2(curUser);
		 StringBuffer filter ;
	     filter = new StringBuffer();
	     {   
			hql.append("from comprehensive.survery.surverymodule.SurveryInfoBo ");
			if(otherQueryCondition!=null&&otherQueryCondition.trim().length()>0)
			{
				hql.append(" where invesPlateId in ("); 
				hql.append(otherQueryCondition+")");
				hql.append(" and status='1'");
				//判断问卷调查是否过期
				//问卷调查状态为发布且其结束时间要在当前时间之后
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String now=sdf.format(new Date());
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					hql.append(" and (sysdate <= endTime )");
				}else{
					hql.append(" and ('"+now+"' <= endTime )");
				}
			}
			else
			{
				hql.append(" where status='1'");
			}			
			filter.append("(");				
			if(condition.toString()!=null && condition.toString().trim().length()>0){					   
			String[] conditionAarray = condition.toString().split(";");
				 for(int i = 0;i<conditionAarray.length;i++)
				 {
					 String term = conditionAarray[i];						
					 filter.append(" publicDepId like '%"+term+"%' ");
					 // "or" is left out after any term equal to the last one. Terms a;b give "(
					 // publicDepId like '%a%' or publicDepId like '%b%' " before the root clause
					 // is added.
					 if(term.equals(conditionAarray[conditionAarray.length-1])){
						 
					}else{
						filter.append("or");
					}
				}
			}	
			// A length above 1 means a term follows the opening parenthesis, so "or" is needed.
			// With no terms, the filter is just "( publicDepId like '%root%')".
			filter.append((filter.length() > 1 ? "or" : "") + " publicDepId like '%root%'");
			filter.append(")");
			
			hql.append(" and "+filter+" ");
		}	    
		
		// Search fields are quote-escaped and matched as substrings. A blank field adds no filter.
		if(discussName!=null && discussName.trim().length()>0)
		{
			hql.append(" and C_TITLE like '%"+escapeQuote(discussName)+"%' ");
		}
		
		if(pubName!=null && pubName.trim().length()>0)
		{
			hql.append(" and C_STARTER_NAME like '%"+escapeQuote(pubName)+"%' ");
		}
		
		if(pubDepName!=null && pubDepName.trim().length()>0)
		{
			hql.append(" and C_STARTER_DEP like '%"+escapeQuote(pubDepName)+"%' ");
		}		
		hql.append(" order by startTime desc");
		try
		{
			// The start row and page size come from the form, so the page follows the form's
			// current navigation.
			int startRow = qf.getStartRowNumber();
		    int rowCount = qf.getPerPageCount();
	    	return ds.queryPage(hql.toString(), null, startRow,rowCount);
		}
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
	}	
	
	/**
	 * Lists survey infos whose mBizId appears either in document details that match the criteria
	 * generateCriteria2 builds for the user, or in authority records for the user's id. The plate
	 * condition narrows the list when it is non-blank, and rows are ordered by cOrder, highest
	 * first. Any exception gives null, which loadDataForQueryForm counts as 0 rows.
	 */
	private List queryComments(QueryForm qf,String otherQueryCondition) {
		StringBuffer hql = new StringBuffer();
	    DataService ds = (DataService) MFormContext.getService("DataService");
	    MFUser curUser = MFormContext.getUser();
		String invesPlateId = MFormContext.getParameter("invesPlateId");
		
		String sql = com.gallarel.office.common.CommonHelper.generateCriteria2(curUser);
		hql.append("from comprehensive.survery.surverymodule.SurveryInfoBo ");
		//当前用户有权查看的问卷
		hql.append("where ( mBizId in ( select  mBizId from office.archive.document.documentDetail where "+sql+" ) or mBizId in ( select mBizId from comprehensive.officesupplies.suppliesmodule.AuthorityBO where c_user_Id='"+curUser.getUserId()+"' ))");		
		if(otherQueryCondition!=null && otherQueryCondition.trim().length()>0){
			hql.append(" and invesPlateId in (");
			hql.append(otherQueryCondition+")");
		}
		hql.append(" order by cOrder desc");
		try{
			
	    	return ds.queryList(hql.toString(), null);
		}catch(Exception e){
	    	e.printStackTrace();
	    	return null;
	    }
	}

	//单引号转义，防止破坏查询语句
	private static String escapeQuote(String value){
		// Doubling keeps a quote inside the literal, so it's becomes it''s. null stays null.
		return value == null ? null : value.replace("'", "''");
	}

}
