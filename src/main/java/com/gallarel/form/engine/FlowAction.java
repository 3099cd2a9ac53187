/*
 * Lists human tasks a page at a time. Each public entry point calls queryTasks. queryTasks builds
 * a filter from request parameters, sets paging and optional sorting on the QueryForm with id
 * QueryForm001, and fetches one page from the HumanTaskMgr service. It then stores the rows and
 * the total count back on that QueryForm. queryTasks() loads page 1 unsorted, pageTasks loads a
 * given page, and sortTasks reloads page 1 in the grid's chosen order.
 */
package com.gallarel.form.engine;

import com.gallarel.app.api.BizException;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.process.humantask.HumanTaskMgr;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.QueryForm;

import java.util.Map;

import javax.matrix.faces.context.MExternalContext;
import javax.matrix.faces.context.MFacesContext;

public class FlowAction {
	
	/**
	 * Id of the QueryForm that keeps the paging state and receives the query results.
	 */
	private static String MATRIX_DATAGRID_QUERYFORM = "QueryForm001";
	public void queryTasks(){
		  try
	        {
	            queryTasks(1,null);
	        }
	        catch (BizException e)
	        {
	            e.printStackTrace();
	        }
	}

	public void sortTasks(){
		 MFacesContext context = MFacesContext.getCurrentInstance();
	        Map paramMap = context.getExternalContext().getRequestParameterMap();
	        
	        
	        DataGrid dataGrid = getDataGrid();
	        dataGrid.getDataProvider();
	        
	        String EVENT_SORT_ATTR = "_GridEventSortAttr";

	        // The sort field is read from a parameter named by the grid's escaped client id plus
	        // "_GridEventSortAttr"; if that parameter is missing, trim() throws.
	        String tempAttr = (String) paramMap.get(FacesUtils.getEscapedClientId(dataGrid, context)
	                + EVENT_SORT_ATTR);
	        String fieldName = tempAttr.trim();
	        
	        // A new sort always restarts from page 1.
	        int page = 1;
	        try{
	        	queryTasks(page,fieldName);
	        } catch(BizException e){
	        	e.printStackTrace();
	        }
	}
	
	/**
	 * 分页查询
	 * @param page
	 */
	
	public void pageTasks(Integer page){
		  try
	        {
	            queryTasks(page.intValue(),null);
	        }
	        catch (BizException e)
	        {
	            e.printStackTrace();
	        }
	}

	private DataGrid getDataGrid(){
		 MFacesContext context = MFacesContext.getCurrentInstance();
	        Map paramMap = context.getExternalContext().getRequestParameterMap();
	        
	       String gridId = (String) paramMap.get("OP_GRID_ID");
	       DataGrid dataGrid = (DataGrid) FacesUtils.findComponentById(MFacesContext
	                .getCurrentInstance().getViewRoot(), gridId);
	        return dataGrid;
	}
	
	
	/**
	 * 根据页面查询条件分页查询工作项
	 */
	
	private void queryTasks(int page,String orderValue) throws BizException{
		 MExternalContext context = MFacesContext.getCurrentInstance().getExternalContext();
		  HumanTaskMgr humantaskMgr=null;
		  humantaskMgr=(HumanTaskMgr)MFormContext.getService("HumanTaskMgr");	
		  StringBuffer whereStr = new StringBuffer();
		  // Only tasks with status 1 or 2 are listed; each non-blank filter adds an AND clause
		  // matching its text anywhere in the column.
		  whereStr.append(" ( STATUS = 1 or STATUS = 2 ) ");
		  
		  String processName=context.getRequestParameterMap().get("processName");	    		   
		   if(processName != null && processName.trim().length() > 0){
			   whereStr.append(" AND PROCESS_NAME LIKE '%"+escapeLiteral(processName)+"%' ");
		   }
		   String activityName = context.getRequestParameterMap().get("activityName");
		   if(activityName != null && activityName.trim().length() > 0){
			   whereStr.append(" AND ACTIVITY_NAME LIKE '%"+escapeLiteral(activityName)+"%' ");
		   }
		   String desc = context.getRequestParameterMap().get("desc");
		   if(desc != null && desc.trim().length() > 0){
			   whereStr.append(" AND DESCRIPTION LIKE '%"+escapeLiteral(desc)+"%' ");
		   }
		   QueryForm qf=(QueryForm)FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(),MATRIX_DATAGRID_QUERYFORM);

		   qf.setCurrentPageNumber(page);
		   
		   String orderFilter = null;
		   if(orderValue != null && orderValue.trim().length() > 0){
			   String orderField = convertAttributeToField(orderValue);
			   if(orderField != null){
				   orderFilter = " ORDER BY " + orderField;
			   }
			   // resetOrder gets the raw value even when it maps to no column, so the form's order
			   // can change while the query itself stays unsorted.
			   qf.resetOrder(orderValue);
		   }
		   int startRow = qf.getStartRowNumber();
           int rowCount = qf.getPerPageCount();
		   try{
			   
		  // The service is given the form's start row plus one as its start.
		  Page resultObj=humantaskMgr.queryTasksPage(whereStr.toString(),orderFilter,startRow + 1,rowCount);
		  qf.setData(resultObj.getDataList());
	      qf.setTotalCount(Integer.valueOf(""+resultObj.getTotalSize())); 
		   } catch(Exception e){
			   e.printStackTrace();
			   // Failures leave as RuntimeException, which the BizException handlers in the public
			   // methods do not catch.
			   throw new RuntimeException(e);
		   }
	}
	
	private String convertAttributeToField(String orderValue){
		 if (orderValue != null && orderValue.trim().length() > 0){
		       // Example: "receivedDate desc" splits into two parts and gives "RECEIVED_DATE
		       // DESC", and "status" alone gives "STATUS". Three or more parts, an unknown
		       // attribute, or a direction other than asc/desc gives null.
		       String[] parts = orderValue.trim().split("\\s+");
		       if(parts.length > 2){
		    	   return null;
		       }
		       String field = columnOf(parts[0]);
		       if(field == null){
		    	   return null;
		       }
		       if(parts.length == 2){
		    	   if("asc".equalsIgnoreCase(parts[1]) || "desc".equalsIgnoreCase(parts[1])){
		    		   return field + " " + parts[1].toUpperCase();
		    	   }
		    	   return null;
		       }
		       return field;
		 }
		 return null;
	}

	private String columnOf(String attribute){
		// Only column names from this fixed table ever reach the ORDER BY clause; any other
		// attribute gives null.
		if("processName".equals(attribute)) return "PROCESS_NAME";
		if("desc".equals(attribute)) return "DESCRIPTION";
		if("activityName".equals(attribute)) return "ACTIVITY_NAME";
		if("status".equals(attribute)) return "STATUS";
		if("priority".equals(attribute)) return "PRIORITY";
		if("receivedDate".equals(attribute)) return "RECEIVED_DATE";
		if("starterName".equals(attribute)) return "STARTER";
		return null;
	}

	private String escapeLiteral(String value){
		// Doubling each single quote keeps the value inside its quoted literal: it's becomes
		// it''s.
		return value.replace("'", "''");
	}
	

}
