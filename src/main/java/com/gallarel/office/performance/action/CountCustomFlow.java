/*
 * Computes workflow instance statistics for a start-time window and returns them as data-grid
 * rows, chart series, printable grid rows or an Excel sheet. Each public action reads the same
 * request parameters: flowType picks C_TYPE '3' or '1', type "0" covers all default-flow instances
 * while any other value restricts to one templetId, and statisType "0" filters by department
 * (depId) while any other value filters by starter (userId). Each action then builds four SQL
 * counts (sent, issued, overdue, backlog), runs them through the DataService looked up from
 * MFormContext, and merges the lists row by row. Merging is either by key column through
 * countForDep or by list position. Department and user ids pass through escapeSqlValue before
 * being spliced into quoted SQL literals, and values written into script text pass through
 * escapeJsValue.
 */
package com.gallarel.office.performance.action;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Registered as a Spring controller with prototype scope, so each lookup from the container yields
 * a fresh instance. The actions keep no fields of their own; they work on the request and response
 * inherited from BaseAction, which must be populated before any action runs.
 */
@Controller
@Scope("prototype")
public class CountCustomFlow extends BaseAction {

	
    /**
     * Produces one grid row per starter department (type "0") or per department for a single
     * template (other type) and returns the "flowList" view name. For Ajax requests it instead
     * writes a script that loads the rows into the grid and refreshes both paginators, and it
     * returns null.
     */
    public String countFlow(){
        
        // Defaults used when the request gives no paging values and when the list query yields no
        // rows: page 1, 10 rows per page, zero pages and zero total.
        int curPageNum = 1; 
        int totalPageNum = 0;
        int pageSize = 10;
        // Parsing "0" gives a boxed Long of 0, so totalSize has the same boxed type that
        // page.getTotalSize() is assigned into later.
        Long totalSize = Long.parseLong("0");    
        int startPage = 1;
        
        // The content type and charset are set before any writer is obtained, because the servlet
        // API applies the charset only to writers fetched afterwards.
        response.setContentType("text/html;charset=utf-8");
        try {
            // Request encoding must be set before the first getParameter call, or the container
            // may already have decoded the parameters with its default charset and non-ASCII
            // values would arrive garbled.
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException encodingEx) {
            encodingEx.printStackTrace();
        }
                
        String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        String queryField002 = request.getParameter("QueryField002");
        // The page-size parameter name is prefixed with the grid id. For example, dataGridId
        // "DataGrid001" reads "DataGrid001_brpageDataGrid001_dynamic_perpage_count"; a null grid
        // id yields the prefix "null".
        String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
        // A page size of "0" is treated as absent so the default of 10 stays in place instead of a
        // zero-row page.
        if ("0".equals(pageSizeStr)){
            pageSizeStr = null;
        }
        // Only non-empty values are parsed. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which nothing in this method catches.
        if (curPageNumStr != null && curPageNumStr.length() > 0) {
            curPageNum = Integer.parseInt(curPageNumStr.trim());
        }
        if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
            pageSize = Integer.parseInt(pageSizeStr.trim());
        }
        // Zero-based offset of the first row on the requested page; for page 3 with 10 rows per
        // page it is (3 - 1) * 10 = 20.
        startPage = (curPageNum - 1) * pageSize;
        String unionId="";
        String flowType = request.getParameter("flowType");
        String type=request.getParameter("type");
        String statisType=request.getParameter("statisType");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        // Accumulates a JavaScript array literal of single-quoted object literals, for example
        // [{'title':'x',...},{...}], which the client receives as the grid data.
        StringBuilder result= new StringBuilder();
        result.append("[");

        // The empty branch means that when end is null or either bound is empty, no query runs and
        // the response carries the empty array "[]" with the default paging values.
        if(start.isEmpty() || end==null || end.isEmpty()){
            
        }else{        	  	
	        // statisType "0" selects department statistics with the id from depId. Every other
	        // value, including a missing parameter, selects per-user statistics with the id from
	        // userId.
	        if("0".equals(statisType)){
	           unionId=request.getParameter("depId");
	        }else{
	        	unionId=request.getParameter("userId");
	        }
	        // unionId is concatenated inside single-quoted literals in every query below, so
	        // quotes and backslashes are doubled first. For example, x'y becomes x''y. A null id
	        // stays null.
	        unionId = escapeSqlValue(unionId);
	       
	        // The service is fetched by name on each call rather than injected, so each request
	        // resolves it afresh from the form context.
	        DataService dataService = (DataService) MFormContext.getService("DataService");
	        SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMddHHmmss");
	        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        // startTime is expected at minute precision, as in "yyyy-MM-dd HH:mm"; appending ":00"
	        // supplies the seconds that the sdf2 pattern requires.
	        start = start + ":00";
	        Date date=null;
			try {
				date = sdf2.parse(start);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        Timestamp startTime = new Timestamp(date.getTime());
	        GregorianCalendar gc=new GregorianCalendar();	  
	        // Only a 16-character value, which is minute precision, receives ":00". A value that
	        // already carries seconds (19 characters) is parsed as given. Unlike start, end is not
	        // padded unconditionally.
	        if(end!=null && end.trim().length() == 16){
	        	end = end + ":00"; 	
	        }
	        // date is reset so that, if parsing end fails, the start instant left in date is not
	        // silently reused as the end bound.
	        date=null;
			try {
				date = sdf2.parse(end);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        Timestamp endTime = new Timestamp(date.getTime());       
	        if("0".equals(type)){   //类型为全部          
	        	// This branch covers instances of the "defaultFlow" process definition when
	        	// flowType is "0", grouped by the starter's department.
	        	StringBuffer listSql = new StringBuffer();
		        // The two bind values fill the two ? placeholders of every query in this branch,
		        // in order: lower bound, then upper bound.
		        Object[] params = new Object[2];  
		        params[0] = startTime;
		        params[1] = endTime;
		        // Joins process instances to business info on C_PIID and to departments on
		        // SEQUENCE_ID. The row layout is name, instance count, department name and
		        // department id; row[3] is the key later passed to countForDep.
		        listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME,C_STARTER_DEP_ID from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
		        // flowType "0" restricts to C_TYPE '3' and the defaultFlow definition. Any other
		        // flowType restricts to C_TYPE '1' without a definition filter.
		        if("0".equals(flowType)){
		        	listSql.append("C_TYPE='3' ");
		        	listSql.append(" AND PROCESS_DEF_ID='defaultFlow' ");
		        }else{
		        	listSql.append("C_TYPE='1' ");  
		        }      
			    // Instances in statuses 2 through 5 form the "sent" count; statuses 1 and any
			    // others are left out of this query.
			    listSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");           
	            if("0".equals(statisType)){
	            	 // A department id of "root" or null adds no department filter, so every
	            	 // department appears. In user mode the starter filter is appended whatever
	            	 // unionId holds.
	            	 if (unionId != null && !"root".equals(unionId)) {
			              listSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
			         }
			        }else{
			         listSql.append("AND C_STARTER_ID='" + unionId + "' ");
			        }
		        // Strict comparisons exclude instances started exactly at either bound. DEP_INDEX
		        // fixes the row order shown in the grid.
		        listSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_STARTER_DEP_ID ORDER BY DEP_INDEX ");    
		        List listData = dataService.querySqlList(listSql.toString(), params, null);
		        
		        StringBuffer issuedSql = new StringBuffer();
		        // Counts status-3 instances per department. The department id is returned as the
		        // second column because countForDep matches on r[1] and returns r[0].
		        issuedSql.append("select SUM(case when(C_STATUS='3')then 1 else 0 end),C_STARTER_DEP_ID from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
		        if("0".equals(flowType)){
		        	issuedSql.append("C_TYPE='3' ");
		        	issuedSql.append(" AND PROCESS_DEF_ID='defaultFlow' ");
		        }else{
		        	issuedSql.append("C_TYPE='1' ");  
		        }   		        
		        if("0".equals(statisType)){
		        	 if (unionId != null && !"root".equals(unionId)) {
				         issuedSql.append("AND  C_STARTER_DEP_ID='" + unionId + "' ");
				     }
				}else{
				     issuedSql.append("AND  C_STARTER_ID='" + unionId + "' ");    
				}	        
		        // No ORDER BY is needed here because these counts are matched to list rows by
		        // department id, not by position.
		        issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_STARTER_DEP_ID");    
		        List issusList= dataService.querySqlList(issuedSql.toString(), params, null);          
		        
		        StringBuffer overdueSql = new StringBuffer();
		        // Joins tasks to instances. A task counts as overdue when it has an expiry date
		        // earlier than its last modification or earlier than now(). Because the sum runs
		        // over task rows, an instance with three overdue tasks adds 3 to its department.
		        overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end),C_STARTER_DEP_ID from  wf_ins_process,mo_flow_biz_info,wf_ins_task,mf_org_dep where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
		        if("0".equals(flowType)){
		        	overdueSql.append("C_TYPE='3' ");
		        	// Columns found in both the task and process tables are qualified.
		        	// PROCESS_DEF_ID is taken from the task row here, and STARTED_DATE from the
		        	// process row below.
		        	overdueSql.append(" AND wf_ins_task.PROCESS_DEF_ID='defaultFlow' ");
		        }else{
		        	overdueSql.append("C_TYPE='1' ");  
		        }
		        			      
		        // The overdue count considers instances in statuses 1, 2 and 3, which differs from
		        // the 2–5 set used for sent.
		        overdueSql.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') ");			        
		        if("0".equals(statisType)){
		        	 if (unionId != null && !"root".equals(unionId)) {
		        		 overdueSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
		        	 }
		        }else{
		        	overdueSql.append("AND C_STARTER_ID='" + unionId + "' ");    
		        }
		        overdueSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ?  group by C_STARTER_DEP_ID");    
		        List oveList =dataService.querySqlList(overdueSql.toString(), params, null);
		        
		        StringBuffer backlogSql = new StringBuffer();
		        // Backlog counts instances in status 1 or 2 per department. The status test sits
		        // inside the CASE, so departments with no such instances still yield a row with 0.
		        backlogSql.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end),C_STARTER_DEP_ID from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
		        if("0".equals(flowType)){
		        	backlogSql.append("C_TYPE='3' ");
		        	backlogSql.append(" AND PROCESS_DEF_ID='defaultFlow' ");
		        }else{
		        	backlogSql.append("C_TYPE='1' ");  
		        }        
		        if("0".equals(statisType)){
		        	if (unionId != null && !"root".equals(unionId)) {
		        		backlogSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
		        	}
		        }else{
		        	backlogSql.append("AND C_STARTER_ID='" + unionId + "' ");    
		        }
		        backlogSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? group by C_STARTER_DEP_ID");    
		        List logList=dataService.querySqlList(backlogSql.toString(), params, null); 
		        
		        // The whole result is treated as one page, with offset 0 and both page size and
		        // total equal to the row count. With 7 rows, PageVO gets 7, 7, and the paginator
		        // numbers are whatever PageVO derives from them.
		        if (listData != null && listData.size() > 0) {
                    Page page = new PageVO(listData, 0, listData.size(), listData.size());
                    curPageNum = page.getCurrentPageNumber();
                    totalPageNum = page.getTotalPageNumber();
                    pageSize = page.getPageSize();
                    totalSize = page.getTotalSize();

                }	        	        
				// For each department row, the three counts are looked up by department id in
				// row[3]. A department missing from a count list gets 0 from countForDep.
				for (int i = 0; i < listData.size(); i++){
					Object[] row = (Object[])listData.get(i);	    					
					Object issuedCount=countForDep(issusList, row[3]);
					Object overdueCount=countForDep(oveList, row[3]);
					Object backlogCount=countForDep(logList, row[3]);
					result.append("{'title':'");
					// Every row in this branch gets the same fixed title label and the fixed piid
					// "defaultFlow", since all counted instances share that definition.
					result.append("自建流程");
					result.append("',");
					result.append("'depName':'");
					result.append(row[2]);
					result.append("',");
					result.append("'piid':'");
					result.append("defaultFlow");
					result.append("',");
					result.append("'send':'");
					result.append(row[1]);
					result.append("',");
					result.append("'issused':'");
					result.append(issuedCount);
					result.append("',");
					result.append("'overdue':'");
					result.append(overdueCount);
					result.append("',");
					result.append("'backlog':'");
					// backlogCount is null only when the matching row's SUM came back null. A
					// department with no matching row gets 0 rather than "-".
					if(backlogCount!=null){
						result.append(backlogCount);
					}else{
						result.append("-");
					}
					// A comma follows every object except the last, so three rows produce
					// {...},{...},{...} and the enclosing brackets make a valid array.
					if(i!=listData.size()-1){
						result.append("'},");	   
					}else{
						result.append("'}");	 
					}
				}		
		        
	        }else{
		        // For a single template, templetId is bound as the third parameter to each
		        // PROCESS_DEF_ID=? placeholder.
		        String templetId = request.getParameter("templetId");
		        Object[] params = new Object[3];
		        params[0] = startTime;
		        params[1] = endTime;
		        params[2] = templetId;
		        StringBuffer listSql = new StringBuffer();
		        // Groups per starter department. The row layout is name, count, department name,
		        // with no key column, so the other lists are paired with it by position.
		        listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
		        if("0".equals(flowType)){
		        	listSql.append("C_TYPE='3' ");
		        }else{
		        	listSql.append("C_TYPE='1' ");   
		        }     
			    listSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')  ");         
	            if("0".equals(statisType)){
	                if (unionId != null && !"root".equals(unionId)) {
	                listSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
	            }
	        }else{
	                listSql.append("AND C_STARTER_ID='" + unionId + "' ");    
	                }
	            listSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
	            List listData = dataService.querySqlList(listSql.toString(), params, null);
	            
	            StringBuffer issuedSql=new StringBuffer();
	            // The issued query returns only the sum, so issusList.get(i) is read against
	            // listData row i. The pairing holds only while both queries produce the same
	            // department groups in the same order.
	            issuedSql.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
	            if("0".equals(flowType)){
	            	issuedSql.append("C_TYPE='3' ");
	            }else{
	            	issuedSql.append("C_TYPE='1' ");  
	            }      	     
	            if("0".equals(statisType)){
	            	 if (unionId != null && !"root".equals(unionId)) {
		                 issuedSql.append("AND  C_STARTER_DEP_ID='" + unionId + "' ");
		             }
		        }else{
		             issuedSql.append("AND  C_STARTER_ID='" + unionId + "' ");    
		        } 	      
	            issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
	            List issusList=dataService.querySqlList(issuedSql.toString(), params, null);   
	            
	            StringBuffer overdueSql = new StringBuffer();
	            // Unlike the type "0" branch, this overdue query does not join the department
	            // table. PROCESS_DEF_ID is compared on the task row.
	            overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
	            if("0".equals(flowType)){
	            	overdueSql.append("C_TYPE='3' ");
	            }else{
	            	overdueSql.append("C_TYPE='1' ");  
	            }            
	            overdueSql.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3')  ");	              
	            if("0".equals(statisType)){
	            	if (unionId != null && !"root".equals(unionId)) {
	            		overdueSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
	            	}
		        }else{
		                overdueSql.append("AND C_STARTER_ID='" + unionId + "' ");    
		        }
	            overdueSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_task.PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
	            List oveList =dataService.querySqlList(overdueSql.toString(), params, null);
	            
	            StringBuffer backlogSql = new StringBuffer();
	            // The backlog query joins only instances and business info. Its groups are still
	            // per C_STARTER_DEP_ID, and it is read by index like the two before it.
	            backlogSql.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
	            if("0".equals(flowType)){
	                backlogSql.append("C_TYPE='3' ");
	            }else{
	                   backlogSql.append("C_TYPE='1' ");  
	            }        	      
	                if("0".equals(statisType)){
		            	if (unionId != null && !"root".equals(unionId)) {
		            		backlogSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
		            	}
			        }else{
			                backlogSql.append("AND C_STARTER_ID='" + unionId + "' ");    
			        }
	                backlogSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");
	                List logList=dataService.querySqlList(backlogSql.toString(), params, null); 
	                // Rows are merged by index across four lists. If a count list holds fewer
	                // entries than listData, get(i) throws IndexOutOfBoundsException.
	                for (int i = 0; i < listData.size(); i++) {
	                    Object[] row = (Object[])listData.get(i);
	                    Object issuedCount=issusList.get(i);                    
	                    Object overdueCount=oveList.get(i);                    
	                    Object backlogCount=logList.get(i);                    
	                    result.append("{'title':'");
	                    result.append(row[0]);
	                    result.append("',");
	                    result.append("'depName':'");
	                    result.append(row[2]);
	                    result.append("',");
	                    result.append("'piid':'");
	                    // templetId comes from the request and is written into a quoted script
	                    // string, so it is escaped here. The database values around it are
	                    // appended unchanged.
	                    result.append(escapeJsValue(templetId));
	                    result.append("',");
	                    result.append("'send':'");
	                    result.append(row[1]);
	                    result.append("',");
	                    result.append("'issused':'");
	                    result.append(issuedCount);
	                    result.append("',");
	                    result.append("'overdue':'");
	                    result.append(overdueCount);
	                    result.append("',");
	                    result.append("'backlog':'");
	                    if(backlogCount!=null){
	                    	result.append(backlogCount);
	                    }else{
	                    	result.append("-");
	                    }
	                    if(i!=listData.size()-1){
	                    	result.append("'},");	    	
	                    }else{
	                    	result.append("'}");	  
	                    }    
	                }
	        	}              
			}
        // The array is closed on every path, so an empty or skipped query still yields "[]".
        result.append("]");
        try {
            StringBuffer resultSB = null;
            // The Ajax response is a script framed by writeAjaxStart and writeAjaxEnd. It sets the
            // grid's data and fills the two paginator components, brpageDataGrid001 and
            // blpageDataGrid001, with identical numbers.
            if (isAjaxRequest()) {
                PrintWriter out = response.getWriter();
                resultSB = new StringBuffer();
                resultSB.append(writeAjaxStart());
                // dataGridId is request input placed inside a single-quoted script string, so it
                // goes through escapeJsValue.
                resultSB.append("Matrix.getMatrixComponentById('" + escapeJsValue(dataGridId) + "').setData(");
                resultSB.append(result);
                resultSB.append(");");
                // The paginator arguments are, in order: current page, total pages, page size, the
                // grid id literal 'DataGrid001' and the total row count.
                resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
                resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
                resultSB.append(writeAjaxEnd());
                out.write(resultSB.toString());
                // The paging values are also stored as request attributes, even though the method
                // returns null on this path.
                request.setAttribute("curPageNum", curPageNum);
                request.setAttribute("totalPageNum", totalPageNum);
                request.setAttribute("pageSize", pageSize);
                request.setAttribute("totalSize", totalSize);
                // Returning null rather than a view name signals that the response has already
                // been written.
                return null;
            } else {
                // For full-page requests the view reads the array text from the "str" attribute.
                // The StringBuilder itself is stored, not a String copy.
                request.setAttribute("str", result);
                request.setAttribute("curPageNum", curPageNum);
                request.setAttribute("totalPageNum", totalPageNum);
                request.setAttribute("pageSize", pageSize);
                request.setAttribute("totalSize", totalSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return "flowList";
    	
    }

	
	/**
	 * Builds chart inputs as JavaScript array literals: one category axis of names and four series
	 * of sent, issued, overdue and backlog values. Everything goes into request attributes, and
	 * the "flowChart" view name is returned.
	 */
	public String chartFlow() {
		response.setContentType("text/html;charset=utf-8");
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();
		StringBuilder series_1 = new StringBuilder();
		StringBuilder series_2 = new StringBuilder();
		StringBuilder series_3 = new StringBuilder();
		StringBuilder series_4 = new StringBuilder();
		// Each array is opened up front and closed after the data block, so when the time bounds
		// are missing every attribute still holds "[]".
		series_1.append("[");
		series_2.append("[");
		series_3.append("[");
		series_4.append("[");
		xAxis.append("[");
		String unionId = "";
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String statisType = request.getParameter("statisType");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		StringBuilder result = new StringBuilder();
		result.append("[");
		// The same bound check as the grid actions, written positively: queries run only when both
		// bounds are non-empty and end is present.
		if (!start.isEmpty() && end != null && !end.isEmpty()) {

			if ("0".equals(statisType)) {
				unionId = request.getParameter("depId");
			} else {
				unionId = request.getParameter("userId");
			}
			// The id is escaped for use inside quoted SQL literals. Department mode with "root" or
			// null still adds no filter.
			unionId = escapeSqlValue(unionId);
			DataService dataService = (DataService) MFormContext
					.getService("DataService");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			// Dashes are turned into slashes so the deprecated Date(String) constructor can parse
			// the value. The result is reformatted with sdf2 so Timestamp.valueOf receives
			// "yyyy-MM-dd HH:mm:ss". An unparseable value makes Date(String) throw
			// IllegalArgumentException, which is not caught here.
			Timestamp startTime = Timestamp.valueOf(sdf2.format(new java.util.Date(
					start.replace('-', '/'))));
			Timestamp endTime = Timestamp.valueOf(sdf2.format(new java.util.Date(end.replace('-', '/'))));

			// Type "0" counts only the defaultFlow definition, fixed in the SQL text, and groups
			// by department in DEP_INDEX order. flowType here changes only C_TYPE.
			if ("0".equals(type)) {

				StringBuffer listSql = new StringBuffer();

				Object[] params = new Object[2];

				params[0] = startTime;

				params[1] = endTime;
				
				// The list query yields name, count and department name. row[0], the process name
				// of each group, becomes the axis label.
				listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
			    if("0".equals(flowType)){
			        listSql.append("C_TYPE='3' ");
			        }else{
			        listSql.append("C_TYPE='1' ");  
			        }      
			        listSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");           
			        if("0".equals(statisType)){
			        	if (unionId != null && !"root".equals(unionId)) {
			                listSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
			            }
			        }else{
			                listSql.append("AND C_STARTER_ID='" + unionId + "' ");    
			        }
			        listSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID='defaultFlow' group by C_STARTER_DEP_ID ORDER BY DEP_INDEX ");  
				List listData = dataService.querySqlList(listSql.toString(),
						params, null);
				
				StringBuffer issuedSql = new StringBuffer();				
				// The issued query returns only the sum, so its rows are paired with the list rows
				// by index rather than by key.
				issuedSql.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
					if("0".equals(flowType)){
						issuedSql.append("C_TYPE='3' ");
					}else{
						issuedSql.append("C_TYPE='1' ");  
					}  	        
					if("0".equals(statisType)){
						if (unionId != null && !"root".equals(unionId)) {
				        	issuedSql.append("AND  C_STARTER_DEP_ID='" + unionId + "' ");
				        }
					}else{
				       	issuedSql.append("AND  C_STARTER_ID='" + unionId + "' ");    
					}	        
				issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID='defaultFlow' group by C_STARTER_DEP_ID");    
				List issusList= dataService.querySqlList(issuedSql.toString(), params, null);      
		       
				StringBuffer overdueSql = new StringBuffer();
		        // The overdue sum is per task row, using the same rule as the grid: an expiry date
		        // before the last modification or before now(). The defaultFlow filter is applied
		        // to the task's PROCESS_DEF_ID.
		        overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task,mf_org_dep where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
		        if("0".equals(flowType)){
		        	overdueSql.append("C_TYPE='3' ");
		        }else{
		        	overdueSql.append("C_TYPE='1' ");  
		        }
				overdueSql.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') ");				        
				if("0".equals(statisType)){
				      if (unionId != null && !"root".equals(unionId)) {
				    		overdueSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
				      }
				}else{
				      overdueSql.append("AND C_STARTER_ID='" + unionId + "' ");    
				}
				overdueSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_task.PROCESS_DEF_ID='defaultFlow' group by C_STARTER_DEP_ID");    
				List oveList =dataService.querySqlList(overdueSql.toString(), params, null);
				
				StringBuffer backlogSql = new StringBuffer();
				// Backlog counts status 1 or 2 per department inside the CASE, so each department
				// group yields a sum even when it is 0.
				backlogSql.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
				if("0".equals(flowType)){
				    backlogSql.append("C_TYPE='3' ");
				}else{
					backlogSql.append("C_TYPE='1' ");  
				}        
				if("0".equals(statisType)){
					if (unionId != null && !"root".equals(unionId)) {
						backlogSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
				    }
				}else{
					backlogSql.append("AND C_STARTER_ID='" + unionId + "' ");    
				}
				backlogSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND PROCESS_DEF_ID='defaultFlow' group by C_STARTER_DEP_ID");    
				List logList=dataService.querySqlList(backlogSql.toString(), params, null); 
						    
				// The four lists are read at the same index i. Each series gets a single-quoted
				// value, and every entry except the last is followed by a comma.
				for (int i = 0; i < listData.size(); i++){
					Object[] row = (Object[])listData.get(i);						
					Object issuedCount=issusList.get(i);	   						
					Object overdueCount=oveList.get(i);		
					Object backlogCount=logList.get(i);
					if (i != listData.size() - 1) {
						xAxis.append("'");
						xAxis.append(row[0]);
						xAxis.append("',");
						series_1.append("'");
						series_1.append(row[1]);
						series_1.append("',");
						series_2.append("'");
						series_2.append(issuedCount);
						series_2.append("',");
						series_3.append("'");
						series_3.append(overdueCount);
						series_3.append("',");
						series_4.append("'");
						// A null backlog becomes "0" here, whereas the grid actions show "-", so
						// the chart series stays numeric.
						if(backlogCount!=null){
							series_4.append(backlogCount);
						}else{
							series_4.append("0");
						}
						series_4.append("',");
					} else {
						xAxis.append("'");
						xAxis.append(row[0]);
						xAxis.append("'");
						series_1.append("'");
						series_1.append(row[1]);
						series_1.append("'");
						series_2.append("'");
						series_2.append(issuedCount);
						series_2.append("'");
						series_3.append("'");
						series_3.append(overdueCount);
						series_3.append("'");
						series_4.append("'");
						if(backlogCount!=null){
							series_4.append(backlogCount);
						}else{
							series_4.append("0");
						}
						series_4.append("'");
					}
				}
			} else {

				// For a single template, all four queries bind templetId to PROCESS_DEF_ID=? as
				// the third parameter.
				String templetId = request.getParameter("templetId");
				Object[] params = new Object[3];

				params[0] = startTime;

				params[1] = endTime;

				params[2] = templetId;
				
			    StringBuffer listSql = new StringBuffer();
			    listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
			        if("0".equals(flowType)){
			            listSql.append("C_TYPE='3' ");
			        }else{
			           listSql.append("C_TYPE='1' ");   
			        }       
			        listSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')  ");           
			        if("0".equals(statisType)){
			        	 if (unionId != null && !"root".equals(unionId)) {
			                listSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
			            }
			        }else{
			                listSql.append("AND C_STARTER_ID='" + unionId + "' ");    
			        }
			        listSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
			        List listData = dataService.querySqlList(listSql.toString(), params, null);

			        StringBuffer issuedSql=new StringBuffer();
		            // This issued query adds C_STATUS='3' to the WHERE clause as well as the CASE,
		            // so every counted row contributes 1. It joins no department table.
		            issuedSql.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
		            if("0".equals(flowType)){
		               issuedSql.append("C_TYPE='3' ");
		            }else{
		               issuedSql.append("C_TYPE='1' ");  
		            }      
		            issuedSql.append("AND  C_STATUS='3' ");                 
		            if("0".equals(statisType)){
		                 if (unionId != null && !"root".equals(unionId)) {
		                     issuedSql.append("AND  C_STARTER_DEP_ID='" + unionId + "' ");
		                 }
		            }else{
		                    issuedSql.append("AND  C_STARTER_ID='" + unionId + "' ");    
		            }          
		            issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
		            List issusList= dataService.querySqlList(issuedSql.toString(), params, null);   
			        
		            StringBuffer overdueSql = new StringBuffer();
		            // Without the department join, the overdue rows group only on C_STARTER_DEP_ID
		            // from the joined instance data. They are still read by position.
		            overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
		            if("0".equals(flowType)){
		               overdueSql.append("C_TYPE='3' ");
		            }else{
		               overdueSql.append("C_TYPE='1' ");  
		            }
		            overdueSql.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3')  ");			              
		            if("0".equals(statisType)){
		                if (unionId != null && !"root".equals(unionId)) {
		                    overdueSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
		                }
		                    }else{
		                    overdueSql.append("AND C_STARTER_ID='" + unionId + "' ");    
		            }
		            overdueSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_task.PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
		            List oveList =dataService.querySqlList(overdueSql.toString(), params, null);
		            
		            StringBuffer backlogSql = new StringBuffer();
		            backlogSql.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
		            if("0".equals(flowType)){
		                backlogSql.append("C_TYPE='3' ");
		            }else{
		                   backlogSql.append("C_TYPE='1' ");  
		            }     	             
		                // Filtering on status 1 or 2 in the WHERE means departments with no
		                // backlog produce no row at all. That can make logList shorter than
		                // listData.
		                backlogSql.append("AND (C_STATUS='2' OR C_STATUS='1')  ");	              
		            if("0".equals(statisType)){
		                if (unionId != null && !"root".equals(unionId)) {
		                    backlogSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
		               }
		            }else{
		                    backlogSql.append("AND C_STARTER_ID='" + unionId + "' ");    
		            }
		                backlogSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");
		                List logList=dataService.querySqlList(backlogSql.toString(), params, null); 
			        
			        	// Same positional merge as the type "0" branch: axis label from row[0],
			        	// sent from row[1], then the three counts taken at index i.
			        	for (int i = 0; i < listData.size(); i++) {
			        		Object[] row = (Object[])listData.get(i);				  						  												        												
							Object issuedCount=issusList.get(i);
							Object overdueCount=oveList.get(i);
							Object backlogCount=logList.get(i);
							
						if (i != listData.size() - 1) {
							xAxis.append("'");
							xAxis.append(row[0]);
							xAxis.append("',");
							series_1.append("'");
							series_1.append(row[1]);
							series_1.append("',");
							series_2.append("'");
							series_2.append(issuedCount);
							series_2.append("',");
							series_3.append("'");
							series_3.append(overdueCount);
							series_3.append("',");
							series_4.append("'");
							if(backlogCount!=null){
								series_4.append(backlogCount);
							}else{
								series_4.append("0");
							}
							series_4.append("',");
						} else {
							xAxis.append("'");
							xAxis.append(row[0]);
							xAxis.append("'");
							series_1.append("'");
							series_1.append(row[1]);
							series_1.append("'");
							series_2.append("'");
							series_2.append(issuedCount);
							series_2.append("'");
							series_3.append("'");
							series_3.append(overdueCount);
							series_3.append("'");
							series_4.append("'");
							if(backlogCount!=null){
								series_4.append(backlogCount);
							}else{
								series_4.append("0");
							}
							series_4.append("'");
						}
					}
			}
		}
		// The legend holds four fixed labels in the same order as series_1 to series_4: sent,
		// issued, overdue and backlog.
		legend.append("['已发','已办','超期','待办']");
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		series_3.append("]");
		series_4.append("]");
		// The builders themselves are stored as attributes. A view that renders them as text sees
		// the finished arrays.
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series_1", series_1);
		request.setAttribute("series_2", series_2);
		request.setAttribute("series_3", series_3);
		request.setAttribute("series_4", series_4);
		return "flowChart";
	}

	
	/**
	 * Works like countFlow and returns the "flowPrint" view. For type "0" it groups by process
	 * definition instead of department, so each printed row is one process with its definition id
	 * as piid.
	 */
	public String printFlow(){
		int curPageNum = 1; 
		int totalPageNum = 0;
		int pageSize = 10;
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException encodingEx) {
			encodingEx.printStackTrace();
		}
		
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		// QueryField002 is read here as in countFlow; nothing below uses it.
		String queryField002 = request.getParameter("QueryField002");
		String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");
		// As in countFlow, a page size of "0" keeps the default of 10, and a non-numeric page or
		// size value makes parseInt throw.
		if ("0".equals(pageSizeStr)){
			pageSizeStr = null;
		}
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		startPage = (curPageNum - 1) * pageSize;
		String unionId="";
	    String flowType = request.getParameter("flowType");
	    String type=request.getParameter("type");
	    String statisType=request.getParameter("statisType");
		String start = request.getParameter("startTime");
	    String end = request.getParameter("endTime");
		StringBuilder result= new StringBuilder();
		result.append("[");
		// Missing or empty bounds skip all queries and leave the result as "[]".
		if(start.isEmpty() || end==null || end.isEmpty()){
	        	
		}else{        	  	
		if("0".equals(statisType)){
	           unionId=request.getParameter("depId");
		}else{
	           unionId=request.getParameter("userId");
		 }       
		unionId = escapeSqlValue(unionId);
		DataService dataService = (DataService) MFormContext.getService("DataService");
	    SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  	
		// Bounds are parsed the same way as in chartFlow: dashes become slashes for Date(String),
		// then the value is reformatted for Timestamp.valueOf. An unparseable bound throws
		// IllegalArgumentException.
		Timestamp startTime = Timestamp.valueOf(sdf2.format(new java.util.Date(start.replace('-', '/'))));
		Timestamp endTime = Timestamp.valueOf(sdf2.format(new java.util.Date(end.replace('-', '/'))));        
		   if("0".equals(type)){   //类型为全部          
			   StringBuffer listSql = new StringBuffer();
			   	Object[] params = new Object[2];  
		        params[0] = startTime;
		        params[1] = endTime;
		        // The list query has no department join. It returns name, count and
		        // PROCESS_DEF_ID, and row[2] serves as the lookup key for the three count lists.
		        listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
		        if("0".equals(flowType)){
		        	listSql.append("C_TYPE='3' ");
		        }else{
		        	listSql.append("C_TYPE='1' ");   
		        }        
		        // The sent statuses 2–5 match countFlow. flowType "0" here restricts only C_TYPE,
		        // with no defaultFlow filter.
		        listSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");           
		            if("0".equals(statisType)){
			            if (unionId != null && !"root".equals(unionId)) {
			                listSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
			            }
		            }else{
		                listSql.append("AND C_STARTER_ID='" + unionId + "' ");    
		            }
		        // Grouping by PROCESS_DEF_ID yields one row per process definition. No ORDER BY is
		        // given because counts are matched by key.
		        listSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID ");    
		        List listData = dataService.querySqlList(listSql.toString(), params, null);
		        	      
		        StringBuffer issuedSql = new StringBuffer();
		        // The definition id is returned as the second column so countForDep can match it
		        // against row[2].
		        issuedSql.append("select SUM(case when(C_STATUS='3')then 1 else 0 end),PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID  AND ");
		        	if("0".equals(flowType)){
		        		issuedSql.append("C_TYPE='3' ");
		        	}else{
		        		issuedSql.append("C_TYPE='1' ");  
		        	} 	        
		            if("0".equals(statisType)){
						 if (unionId != null && !"root".equals(unionId)) {
							 issuedSql.append("AND  C_STARTER_DEP_ID='" + unionId + "' ");
					     }
					}else{
					     issuedSql.append("AND  C_STARTER_ID='" + unionId + "' ");    
					}	        
		        issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");    
		        List issusList= dataService.querySqlList(issuedSql.toString(), params, null);
		        
		        StringBuffer overdueSql = new StringBuffer();
		        // This overdue query has no status filter, unlike countFlow. It groups on the
		        // process row's PROCESS_DEF_ID, which is also the column returned for key
		        // matching.
		        overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end),wf_ins_process.PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID  AND ");		        
		    	if("0".equals(flowType)){
		    		overdueSql.append("C_TYPE='3' ");
		    	}else{
		    		overdueSql.append("C_TYPE='1' ");  
		    	}       				      		         					        
		        if("0".equals(statisType)){
		        	if (unionId != null && !"root".equals(unionId)) {
		        		overdueSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
		        	}
		        }else{
		        	overdueSql.append("AND C_STARTER_ID='" + unionId + "' ");    
		        }
		        overdueSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? group by wf_ins_process.PROCESS_DEF_ID");    
		        List oveList =dataService.querySqlList(overdueSql.toString(), params, null);
		          
		        StringBuffer backlogSql = new StringBuffer();
		        // Backlog per definition, counting status 1 or 2 inside the CASE. The grouping key
		        // is the second column.
		        backlogSql.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end),PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");                       	  
		            if("0".equals(flowType)){
		            	backlogSql.append("C_TYPE='3' ");
		            }else{
		            	backlogSql.append("C_TYPE='1' ");  
		            } 				        
		        if("0".equals(statisType)){
		        	if (unionId != null && !"root".equals(unionId)) {
		        		backlogSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
		        	}
		        }else{
		        	backlogSql.append("AND C_STARTER_ID='" + unionId + "' ");    
		        }
		        backlogSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? group by PROCESS_DEF_ID");    
		        List logList=dataService.querySqlList(backlogSql.toString(), params, null); 
		        
		        // The paginator again treats all rows as a single page, sized by the row count, as
		        // in countFlow.
		        if (listData != null && listData.size() > 0) {
		            Page page = new PageVO(listData, 0, listData.size(), listData.size());
		            curPageNum = page.getCurrentPageNumber();
		            totalPageNum = page.getTotalPageNumber();
		            pageSize = page.getPageSize();
		            totalSize = page.getTotalSize();
		        } 
				// Each definition row looks up its three counts by id. A definition with no
				// issued, overdue or backlog row gets 0.
				for (int i = 0; i < listData.size(); i++) {
					Object[] row = (Object[])listData.get(i);	    					
					Object issuedCount=countForDep(issusList, row[2]);
					Object overdueCount=countForDep(oveList, row[2]);
					Object backlogCount=countForDep(logList, row[2]);
					result.append("{'title':'");
					result.append(row[0]);
					result.append("',");
					result.append("'send':'");
					result.append(row[1]);
					result.append("',");
					result.append("'piid':'");
					// The piid shown is the definition id from the row itself, not a fixed value.
					result.append(row[2]);
					result.append("',");
					result.append("'issused':'");
					result.append(issuedCount);
					result.append("',");
					result.append("'overdue':'");
					result.append(overdueCount);
					result.append("',");
					result.append("'backlog':'");
					if(backlogCount!=null){
						result.append(backlogCount);
					}else{
						result.append("-");
					}
					if(i!=listData.size()-1){
						result.append("'},");	   
					}else{
						result.append("'}");	 
					}
				}		
		        
		        }else{		      
		        	// For a single template the queries carry no GROUP BY. Each aggregate
		        	// therefore yields one row covering all matching instances, and the loop below
		        	// pairs row 0 of every list.
		        	String templetId = request.getParameter("templetId");
		        	Object[] params = new Object[3];
		        	params[0] = startTime;
		        	params[1] = endTime;
		        	params[2] = templetId;
		        	
		        	StringBuffer listSql = new StringBuffer();
		        	// This query still joins departments, so DEP_NAME comes from a joined row
		        	// within the ungrouped aggregate.
		        	listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
		        	if("0".equals(flowType)){
		        		listSql.append("C_TYPE='3' ");
		        	}else{
		        		listSql.append("C_TYPE='1' ");  
		        	}        
			        listSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')  ");          
			        if("0".equals(statisType)){
			        	if (unionId != null && !"root".equals(unionId)) {
			        		listSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
			        	}
			        }else{
			        		listSql.append("AND C_STARTER_ID='" + unionId + "' ");    
			        }
			        listSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");    
			     	List listData = dataService.querySqlList(listSql.toString(), params, null);         
			  
			        StringBuffer issuedSql=new StringBuffer();
			        // The issued sum carries no status filter in the WHERE. It counts status-3
			        // instances among all instances matching the type, starter and window.
			        issuedSql.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			        if("0".equals(flowType)){
			        	issuedSql.append("C_TYPE='3' ");
			        }else{
			        	issuedSql.append("C_TYPE='1' ");  
			        }      
			        if("0".equals(statisType)){
			            if (unionId != null && !"root".equals(unionId)) {
			                  issuedSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
			            }
			        }else{
			                  issuedSql.append("AND C_STARTER_ID='" + unionId + "' ");    
			        } 	      
			        issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");    
			        List issusList= dataService.querySqlList(issuedSql.toString(), params, null);   
			        
			        StringBuffer overdueSql = new StringBuffer();
			        // Overdue for one template is compared on the process row's PROCESS_DEF_ID,
			        // where countFlow compares on the task row.
			        overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
			        if("0".equals(flowType)){
			        	overdueSql.append("C_TYPE='3'  ");
			        }else{
			        	overdueSql.append("C_TYPE='1' ");  
			        }          		          
			               if("0".equals(statisType)){
			               	if (unionId != null && !"root".equals(unionId)) {
			               		overdueSql.append(" AND C_STARTER_DEP_ID='" + unionId + "' ");
			               	}
			               }else{
			               		overdueSql.append(" AND C_STARTER_ID='" + unionId + "' ");    
			               }
			        overdueSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=?");    
			        List oveList =dataService.querySqlList(overdueSql.toString(), params, null);
				       
			        StringBuffer backlogSql = new StringBuffer();
			        backlogSql.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				        if("0".equals(flowType)){
				            	backlogSql.append("C_TYPE='3' ");
				        }else{
				            	backlogSql.append("C_TYPE='1' ");  
				        } 	        
				        // Filtering backlog to status 1 or 2 still leaves one aggregate row,
				        // because an ungrouped aggregate returns a row even when nothing matches.
				        // The sum is then null, which prints as "-".
				        backlogSql.append("AND (C_STATUS='2' OR C_STATUS='1') ");
				            if("0".equals(statisType)){
				            	if (unionId != null && !"root".equals(unionId)) {
				            		backlogSql.append("AND  C_STARTER_DEP_ID='" + unionId + "' ");
				            	}
				            }else{
				            		backlogSql.append("AND C_STARTER_ID='" + unionId + "' ");    
				            }
				        	backlogSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=?");              
				            List logList=dataService.querySqlList(backlogSql.toString(), params, null);            
				            // The lists are paired by index, which holds here because each
				            // ungrouped aggregate list has one row.
				            for (int i = 0; i < listData.size(); i++) {
				            	Object[] row = (Object[])listData.get(i);				  						  												        												
				            	Object issuedCount=issusList.get(i);
				            	Object overdueCount=oveList.get(i);
				            	Object backlogCount=logList.get(i);
				            	result.append("{'title':'");
				            	result.append(row[0]);
				            	result.append("',");
				            	result.append("'depName':'");
				            	result.append(row[2]);
				            	result.append("',");
				            	result.append("'piid':'");
				            	// The templetId from the request is escaped before being written
				            	// into the quoted piid value.
				            	result.append(escapeJsValue(templetId));
				            	result.append("',");
				            	result.append("'send':'");
				            	result.append(row[1]);
				            	result.append("',");
				            	result.append("'issused':'");
				            	result.append(issuedCount);
				            	result.append("',");
				            	result.append("'overdue':'");
				            	result.append(overdueCount);
				            	result.append("',");
				            	result.append("'backlog':'");
				            	if(backlogCount!=null){
				            		result.append(backlogCount);
				            	}else{
				            		result.append("-");
				            	}
				            	if(i!=listData.size()-1){
				            		result.append("'},");	    	
				            	}else{
				            		result.append("'}");	  
				            	}
				  }    
		        
			}
		}           
		result.append("]");
		try {
			StringBuffer resultSB = null;
			// The Ajax response is framed and structured as in countFlow: grid data, then both
			// paginators with the same numbers.
			if (isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				resultSB.append("Matrix.getMatrixComponentById('" + escapeJsValue(dataGridId) + "').setData(");
				resultSB.append(result);
				resultSB.append(");");
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return null;
			} else {
				request.setAttribute("str", result);
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		return "flowPrint";
	}
		
	
	/**
	 * Builds one CustomFlow per statistics row and hands the list, a header map and a sheet name
	 * to ExportExcel, which writes the workbook to the response. Nothing is returned, and no view
	 * name is produced.
	 */
	public void exportFlow(){
		
			String unionId = "";
			String flowType = request.getParameter("flowType");
			String type = request.getParameter("type");
			String statisType = request.getParameter("statisType");
			String start = request.getParameter("startTime");
			String end = request.getParameter("endTime");
			StringBuilder result = new StringBuilder();
			// export collects the rows in query order. The result builder is also appended to
			// below, but only export reaches the workbook.
			List<CustomFlow> export = new ArrayList<CustomFlow>();
			result.append("[");

			// Missing or empty bounds leave export empty, and an empty list is still passed to
			// ExportExcel.
			if (start.isEmpty() || end == null || end.isEmpty()) {
					
			}else{
				
				if ("0".equals(statisType)) {
					unionId = request.getParameter("depId");
				}else{
					unionId = request.getParameter("userId");
				}
				unionId = escapeSqlValue(unionId);
				DataService dataService = (DataService) MFormContext.getService("DataService");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Both bounds get ":00" unconditionally and go straight to Timestamp.valueOf. Each
				// must therefore be exactly "yyyy-MM-dd HH:mm"; a value that already has seconds
				// or uses slashes makes valueOf throw IllegalArgumentException.
				Timestamp startTime = Timestamp.valueOf(start + ":00");
				Timestamp endTime = Timestamp.valueOf(end + ":00");

				// Type "0" uses the same four defaultFlow queries as chartFlow's type "0" branch,
				// grouped by department in DEP_INDEX order.
				if ("0".equals(type)) {
						StringBuffer listSql = new StringBuffer();
						Object[] params = new Object[2];
						params[0] = startTime;
						params[1] = endTime;
						listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
						if("0".equals(flowType)){
						   listSql.append("C_TYPE='3' ");
						   }else{
						   listSql.append("C_TYPE='1' ");  
						   }      
						   listSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");           
						   if("0".equals(statisType)){
						       if (unionId != null && !"root".equals(unionId)) {
						           listSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
						       }
			       			   }else{
						       listSql.append("AND C_STARTER_ID='" + unionId + "' ");    
						   }
						   listSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID='defaultFlow' group by C_STARTER_DEP_ID ORDER BY DEP_INDEX ");  
						   List listData = dataService.querySqlList(listSql.toString(),params, null);           
						   
						  StringBuffer issuedSql = new StringBuffer();				
						  issuedSql.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
						  if("0".equals(flowType)){
							   issuedSql.append("C_TYPE='3' ");
						      }else{
							   issuedSql.append("C_TYPE='1' ");  
						      }  	        
						  if("0".equals(statisType)){
							 if (unionId != null && !"root".equals(unionId)) {
					        	issuedSql.append("AND  C_STARTER_DEP_ID='" + unionId + "' ");
					          }
						   }else{
					       	 issuedSql.append("AND  C_STARTER_ID='" + unionId + "' ");    
						}	        
						  issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID='defaultFlow' group by C_STARTER_DEP_ID");    
						  List issusList= dataService.querySqlList(issuedSql.toString(), params, null);           
			       
						  StringBuffer overdueSql = new StringBuffer();
				          overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task,mf_org_dep where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
				          if("0".equals(flowType)){
					    	overdueSql.append("C_TYPE='3' ");
				          }else{
					    	overdueSql.append("C_TYPE='1' ");  
				          }
				          overdueSql.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3') ");				        
					      if("0".equals(statisType)){
					         if (unionId != null && !"root".equals(unionId)) {
					    		overdueSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
					          }
					       }else{
					          overdueSql.append("AND C_STARTER_ID='" + unionId + "' ");    
					       }
				            overdueSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_task.PROCESS_DEF_ID='defaultFlow' group by C_STARTER_DEP_ID");    
				            List oveList =dataService.querySqlList(overdueSql.toString(), params, null);
				         
						  StringBuffer backlogSql = new StringBuffer();
						  backlogSql.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
						  if("0".equals(flowType)){
						    backlogSql.append("C_TYPE='3' ");
						  }else{
							backlogSql.append("C_TYPE='1' ");  
						  }        
						  if("0".equals(statisType)){
							if (unionId != null && !"root".equals(unionId)) {
						    	backlogSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
							}
						  }else{
							backlogSql.append("AND C_STARTER_ID='" + unionId + "' ");    
						  }
						  backlogSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND PROCESS_DEF_ID='defaultFlow' group by C_STARTER_DEP_ID");    
						  List logList=dataService.querySqlList(backlogSql.toString(), params, null); 
						    
						  // Counts are paired with list rows by index, as in chartFlow. Each value
						  // is converted with toString before being stored on the CustomFlow.
						  for (int i = 0; i < listData.size(); i++) {
							  CustomFlow cf = new CustomFlow();
							  Object[] row = (Object[])listData.get(i);						
							  Object issuedCount=issusList.get(i);	   						
							  Object overdueCount=oveList.get(i);		
							  Object backlogCount=logList.get(i);
							  result.append("{'title':'");
							  // Every exported row in this branch carries the same fixed title
							  // label, matching the grid's defaultFlow rows.
							  cf.setTitle("自建流程");
							  result.append("',");
							  cf.setDepName(row[2].toString());
							  result.append(row[2]);
							  result.append("',");
							  result.append("'piid':'");
							  result.append("defaultFlow");
							  result.append("',");
							  result.append("'send':'");
							  cf.setSend(row[1].toString());
							  result.append("',");
							  result.append("'issused':'");
							  cf.setIssused(issuedCount.toString());
							  result.append("',");
							  result.append("'overdue':'");
							  cf.setOverdue(overdueCount.toString());
							  result.append("',");
							  result.append("'backlog':'");
							  // A null backlog sum is exported as "-", matching the grid display.
							  if(backlogCount!=null){
								  cf.setBacklog(backlogCount.toString());
							  }else{
								  cf.setBacklog("-");
							  }
							  if(i!=listData.size()-1){
								  result.append("'},");	   
							  }else{
								  result.append("'}");	 
							  }
							  export.add(cf);
						 }
			          }else{
			
			    	// The single-template branch binds templetId as the third parameter to every
			    	// PROCESS_DEF_ID=? placeholder.
			    	String templetId = request.getParameter("templetId");
			        Object[] params = new Object[3];
			        params[0] = startTime;
			        params[1] = endTime;
			        params[2] = templetId;
			        StringBuffer listSql = new StringBuffer();
			        listSql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),DEP_NAME from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");
			        if("0".equals(flowType)){
			        	listSql.append("C_TYPE='3' ");
			        }else{
			        	listSql.append("C_TYPE='1' ");   
			        }     
				    listSql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')  ");         
			            if("0".equals(statisType)){
				               if (unionId != null && !"root".equals(unionId)) {
				                listSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
				              }
			            }else{
				                listSql.append("AND C_STARTER_ID='" + unionId + "' ");    
			            }
			            listSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
			            List listData = dataService.querySqlList(listSql.toString(), params, null);
		            
			            StringBuffer issuedSql=new StringBuffer();
			            issuedSql.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			            if("0".equals(flowType)){
			            	issuedSql.append("C_TYPE='3' ");
			            }else{
			            	issuedSql.append("C_TYPE='1' ");  
			            }      	     
			            // As in chartFlow, the status-3 filter in the WHERE makes the issued sum
			            // equal the number of matching rows per department.
			            issuedSql.append("AND  C_STATUS='3' ");
			            if("0".equals(statisType)){
			            	 if (unionId != null && !"root".equals(unionId)) {
				                 issuedSql.append("AND  C_STARTER_DEP_ID='" + unionId + "' ");
				             }
				        }else{
				             issuedSql.append("AND  C_STARTER_ID='" + unionId + "' ");    
				        } 	      
			            issuedSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
			            List issusList=dataService.querySqlList(issuedSql.toString(), params, null);   
		                 
			            StringBuffer overdueSql = new StringBuffer();
			            overdueSql.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
			            if("0".equals(flowType)){
			            	overdueSql.append("C_TYPE='3' ");
			            }else{
			            	overdueSql.append("C_TYPE='1' ");  
			            }            
			            overdueSql.append("AND  (C_STATUS='2' OR C_STATUS='1' OR C_STATUS='3')  ");	              
			            if("0".equals(statisType)){
			            	if (unionId != null && !"root".equals(unionId)) {
			            		overdueSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
			            	}
				        }else{
				                overdueSql.append("AND C_STARTER_ID='" + unionId + "' ");    
				        }
		                overdueSql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_task.PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");    
		                List oveList =dataService.querySqlList(overdueSql.toString(), params, null);
		           
		                StringBuffer backlogSql = new StringBuffer();
		                backlogSql.append("select SUM(case when(C_STATUS='2' OR C_STATUS='1')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
		                if("0".equals(flowType)){
		                    backlogSql.append("C_TYPE='3' ");
		                }else{
		                       backlogSql.append("C_TYPE='1' ");  
		                }        	      
		                   // Filtering backlog on status 1 or 2 in the WHERE can drop departments
		                   // without backlog from logList, while the loop below still reads it by
		                   // index.
		                   backlogSql.append("AND (C_STATUS='2' OR C_STATUS='1')  ");
		                   if("0".equals(statisType)){
			            	if (unionId != null && !"root".equals(unionId)) {
			            		backlogSql.append("AND C_STARTER_DEP_ID='" + unionId + "' ");
			            	}
				        }else{
				                backlogSql.append("AND C_STARTER_ID='" + unionId + "' ");    
				        }
		                   backlogSql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by C_STARTER_DEP_ID");              
		                   List logList=dataService.querySqlList(backlogSql.toString(), params, null); 
		                   for (int i = 0; i < listData.size(); i++) {
		                	   CustomFlow cf = new CustomFlow();
		                       Object[] row = (Object[])listData.get(i);
		                       Object issuedCount=issusList.get(i);                    
		                       Object overdueCount=oveList.get(i);                    
		                       Object backlogCount=logList.get(i);                    
		                       result.append("{'title':'");
		                       // Titles in this branch come from each row's process name instead
		                       // of the fixed label.
		                       cf.setTitle(row[0].toString());
		                       result.append("',");
		                       cf.setDepName(row[2].toString());
		                       result.append(row[2]);
		                       result.append("',");
		                       result.append("'piid':'");
		                       result.append("defaultFlow");
		                       result.append("',");
		                       result.append("'send':'");
		                       cf.setSend(row[1].toString());
		                       result.append("',");
		                       result.append("'issused':'");
		                       cf.setIssused(issuedCount.toString());
		                       result.append("',");
		                       result.append("'overdue':'");
		                       cf.setOverdue(overdueCount.toString());
		                       result.append("',");
		                       result.append("'backlog':'");
		                       if(backlogCount!=null){
		                    	   cf.setBacklog(backlogCount.toString());
		                       }else{
		                    	   cf.setBacklog("-");
		                       }
		                       if(i!=listData.size()-1){
		                    	   result.append("'},");
		                       }else{
		                    	   result.append("'}");	  
		                       }    
		                  export.add(cf);
		                 }
			          }
			  }
		// LinkedHashMap keeps insertion order, so iterating the map yields the keys in the order
		// put here. Each key names the CustomFlow value set above, and each value is the column
		// header label.
		Map<String,String> titleMap = new LinkedHashMap<String,String>();
		titleMap.put("title", "流程模板");
		titleMap.put("depName", "部门");
		titleMap.put("send", "已发");
		titleMap.put("issused", "已办");
		titleMap.put("overdue", "超期");
		titleMap.put("backlog", "待办");
		// The fixed label used as the sheet name.
		String sheetName = "自建流程统计";
		ExportExcel ex = new ExportExcel();
		// Writes the workbook straight to the HTTP response, which is why the method returns void.
		ex.excelExport(export, titleMap,sheetName, response);
		
	}

    // Escapes a value that is embedded in a single-quoted SQL literal.
    private static String escapeSqlValue(String value) {
        // A null id passes through unchanged, so department mode then skips its filter.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled, and single quotes are doubled into the SQL-standard escaped
        // quote. For example, a\b'c becomes a\\b''c, which stays inside the surrounding '...'
        // literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Returns the count of the grouped row whose key column (department or process) matches, or 0 when it has no row.
    private static Object countForDep(List rows, Object depId) {
        // A null list yields 0, the same as a missing key.
        if (rows != null) {
            for (Object o : rows) {
                Object[] r = (Object[]) o;
                // Keys are compared with equals, so the database must return the same Java type
                // for the key column in both queries. For example, a Long 5 does not equal an
                // Integer 5, and the lookup would yield 0. The first matching row wins.
                if (r[1] != null && r[1].equals(depId)) {
                    // The returned count is the row's own value, which can be null when the SQL
                    // SUM was null.
                    return r[0];
                }
            }
        }
        // Integer 0 stands in for a group absent from the count list. Its text form "0" is what
        // the grid shows.
        return 0;
    }

    // Escapes a value that is embedded in a quoted JavaScript string literal.
    private static String escapeJsValue(String value) {
        if (value == null) {
            return null;
        }
        // The builder is sized to the input length, since most characters map to themselves and
        // only escaped ones grow.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                // The backslash is escaped first within each character's case, so an input
                // backslash becomes \\ and cannot merge with a following escape.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                // U+2028 and U+2029 count as line terminators in older JavaScript string literals,
                // so they are written as escapes to keep the literal on one logical line.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
   
    /**
     * The opening marker written before the Ajax script payload; subclasses may override it. Its
     * text must pair with writeAjaxEnd for the client to find the payload.
     */
    protected String writeAjaxStart() {
        return "====[";
    }

    /**
     * The closing marker that ends the Ajax script payload opened by writeAjaxStart.
     */
    protected String writeAjaxEnd() {
        return "]====";
    }
}
