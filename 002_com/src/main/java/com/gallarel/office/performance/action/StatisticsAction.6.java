package com.gallarel.office.performance.action;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class StatisticsAction extends BaseAction {

	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String comprehensive() {
		DecimalFormat df = new DecimalFormat("#.##");
		int curPageNum = 1;
		int totalPageNum = 0;
		int pageSize = 10;
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		HashMap<String,String> map = new HashMap<String,String>();
		String temSql = "select C_UUID,C_TEMPLATE_NAME from MO_DOC_TEMPLATE";
		// The content type is set before getWriter so the UTF-8 charset applies to the script
		// written back.
		response.setContentType("text/html;charset=utf-8");
		try {
			// This must run before any getParameter call, or the servlet container has already
			// decoded the parameters with its default charset.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		String queryField002 = request.getParameter("QueryField002");
		String pageSizeStr = request.getParameter(dataGridId+ "_brpageDataGrid001_dynamic_perpage_count");
		// A page size of "0" counts as absent, so the default of 10 stays.
		if("0".equals(pageSizeStr)){
			pageSizeStr=null;
		}
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		// This is a row offset, not a page number. Page 3 with size 10 gives 20.
		startPage = (curPageNum-1)*pageSize;
		
		String flowType = request.getParameter("flowType");   //获取查询接口传入的流程类型
		String type = request.getParameter("type");   //获取查询接口传入的查询类型,0为按模板查询,其余为根据单模板查询
		String start = request.getParameter("startTime");   //获取查询接口传入的开始时间
		String end = request.getParameter("endTime");    //获取查询接口传入的结束时间
		StringBuilder str = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_size = new StringBuffer();
		str.append("[");
		
		// Both dates are required. Without them the grid gets "[]" and the initial paging values
		// 1/0/10/0.
		if (!(start == null || start.isEmpty() || end == null || end.isEmpty())) {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			//获得所有的模板
			List templateList = dataService.querySqlList(temSql,null,null);
			for (int i = 0; i <templateList.size(); i++) {
				Object[] tem = (Object[])templateList.get(i);
				map.put(tem[0].toString(), tem[1].toString());
			}
			new SimpleDateFormat("yyyyMMddHHmmss");  
	        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			// Dates are expected as yyyy-MM-dd. Midnight is appended so Timestamp.valueOf can
			// parse them, and it throws IllegalArgumentException on any other shape. Because the
			// filter is STARTED_DATE < end midnight, instances started on the end day itself are
			// left out.
			start = start + " 00:00:00";
			end = end + " 00:00:00";
			Timestamp startTime=Timestamp.valueOf(start);
			Timestamp endTime=Timestamp.valueOf(end);
			// Type "0" lists every template with paging. Any other value reports one template
			// taken from the templetId parameter.
			if ("0".equals(type)) {
				Object[] params=new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION)" + 
						  " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
					if ("0".equals(flowType)) {
						sql.append("C_TYPE='3' ");
					}else{
						sql.append("C_TYPE='1' ");
					}
					// Both bounds are strict, so an instance started exactly at the start midnight
					// is not counted.
					sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql.append(" group by C_PLATE_ID order by COUNT(1) desc");
				
				sql_size.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION)" + 
						  " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
					if ("0".equals(flowType)) {
						sql_size.append("C_TYPE='3' ");
					}else{
						sql_size.append("C_TYPE='1' ");
					}
					sql_size.append("AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_size.append(" group by C_PLATE_ID");
				List data = (List)dataService.querySqlList(sql.toString(),params,null);
				// Same filter as the listing query but without ordering. Only its row count is
				// used, as the total for paging.
				List allData = (List)dataService.querySqlList(sql_size.toString(),params,null);
				Page comprePage =new PageVO(data,startPage,pageSize,allData.size());
				//统计每个模板的平均审批时长
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType()))
					sql_1.append("select avg(ROUND(TO_NUMBER(COMPLETED_DATE-STARTED_DATE))),avg(ROUND(TO_NUMBER(COMPLETED_DATE-EXPIRED_DATE)))" + 
						  " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				else
					sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE))" + 
						  " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND C_PLATE_ID=? " + " AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				
				//统计每个模板的超时量
				sql_2.append("select count(*) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				}else{
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND C_PLATE_ID=? " + " AND C_COMPLETED_TIME>PROCESS_EXPIRE_TIME AND (PROCESS_EXPIRE_TIME IS NOT NULL) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
				
				//统计模板的刷新周期
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				
				curPageNum =comprePage.getCurrentPageNumber();
				totalPageNum =comprePage.getTotalPageNumber();
				pageSize =comprePage.getPageSize();
				totalSize =comprePage.getTotalSize();
				List list = comprePage.getDataList();
				for (int i = 0; i < list.size(); i++) {
					Object[] objects =  (Object[])list.get(i);
					// Placeholder order in sql_2 is C_PLATE_ID, start, end, and the array must
					// follow it.
					Object[] params_2=new Object[3];
					params_2[0] = objects[2];
					params_2[1] = startTime;
					params_2[2] = endTime;
					Object[] templetId=new Object[1];
					templetId[0] = objects[2];
					Object value_2 = dataService.querySqlValue(sql_2.toString(),params_2,null);
					Object[] params_3=new Object[1];
					params_3[0] = templetId[0];
					Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(), params_3, null);
					// Each row becomes a single-quoted object literal. The title is looked up by
					// template id in the map built from MO_DOC_TEMPLATE.
					str.append("{'title':'");
					str.append(map.get(objects[2]));
					str.append("',");
					
					str.append("'count':'");
					str.append(objects[1]);
					str.append("',");

					str.append("'templateId':'");
					str.append(objects[2]);
					str.append("',");

					str.append("'refreTime':'");
					if (dateRefe != null && dateRefe[0] != null && 
							!dateRefe[0].equals("")) {
						// C_DATE_TYPE 1, 2 and 3 are labelled hours, days and months.
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								// A trailing ".00" is dropped for display, so "8.00" shows as "8".
								dateRefe[1] = dateRefe[1].toString().endsWith(".00")?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
								str.append(dateRefe[1]+"小时");
							}
						}else if(Integer.parseInt(dateRefe[0].toString()) == 2){
							if (dateRefe[1] != null) {
								dateRefe[1] = dateRefe[1].toString().endsWith(".00")?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
								str.append(dateRefe[1]+"天");
							}
						}else if(Integer.parseInt(dateRefe[0].toString()) == 3){
							if (dateRefe[1] != null) {
								dateRefe[1] = dateRefe[1].toString().endsWith(".00")?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
								str.append(dateRefe[1]+"月");
							}
						}
					}
					str.append("',");
						
					str.append("'avgRunTime':'");
					// The average run time stays empty when the average is null or exactly "0".
					if (objects[3] == null || "0".equals(objects[3].toString())) {
						
					}else{
						str.append(dateSub(Math.round(Double.parseDouble(objects[3].toString()))+""));
					}
					str.append("',");
					
					str.append("'efficiency':'");
					if (objects[3] == null || "0".equals(objects[3].toString())) {
						
					}else{
						// Efficiency is the refresh period converted to seconds, divided by
						// AVG(C_WORK_DURATION) taken as seconds. For example, a 2-day period is
						// 172800, and 172800 / 86400 = 2.0.
						if (dateRefe != null && (dateRefe[0] == null || !dateRefe[0].equals(""))) {
							if (dateRefe !=null && dateRefe[0] != null && Integer.parseInt(dateRefe[0].toString()) == 1) {
								if (dateRefe[1] != null) {
									str.append((Double.parseDouble(dateRefe[1].toString())*60*60)/Double.parseDouble(objects[3].toString()));
								}
							}else if(dateRefe !=null && dateRefe[0] != null && Integer.parseInt(dateRefe[0].toString()) == 2){
								if (dateRefe[1] != null) {
									str.append((Double.parseDouble(dateRefe[1].toString())*24*60*60)/Double.parseDouble(objects[3].toString()));
								}
							}else if(dateRefe !=null && dateRefe[0] != null && Integer.parseInt(dateRefe[0].toString()) == 3){
								if (dateRefe[1] != null) {
									// A month counts as 30 days here.
									str.append((Double.parseDouble(dateRefe[1].toString()) * 30 * 24 * 60 * 60) / Double.parseDouble(objects[3].toString()));
								}
							}
						}
					}
					str.append("',");
					
					str.append("'overTime':'");
					str.append(value_2);
					str.append("',");
					
					str.append("'overTimeRate':'");
					// Overdue count over instance count, as a percent with at most two decimals.
					// For example, 3 of 12 gives "25%".
					str.append(df.format(Double.parseDouble(value_2.toString())/Double.parseDouble(objects[1].toString())*100) + "%");
					str.append("',");
					
					str.append("'avgOverTime':'");
					if (objects[4] != null) {
						str.append(dateSub(Math.round(Double.parseDouble(objects[4].toString()))+""));
					}else{
						str.append("-");
					}
					// Objects are separated by commas with no comma after the last one, so the
					// array literal stays well-formed.
					if (i != list.size()-1) {
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}else {
				String templetId = request.getParameter("templetId");  //获取查询接口传入的模板id
				Object[] params=new Object[3];
				params[0] = templetId;
				params[1] = startTime;
				params[2] = endTime;
				//查询指定模板下的流程实例信息
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION)" + 
						  " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
					if ("0".equals(flowType)) {
						sql.append("C_TYPE='3' ");
					}else{
						sql.append("C_TYPE='1' ");
					}
					// Matches instances of every template whose parent is templetId, grouped per
					// process definition.
					sql.append("AND C_PLATE_ID IN (select C_UUID from mo_doc_template where C_PARENT_UUID=?) " + " AND STARTED_DATE> ? AND STARTED_DATE < ?" );
				sql.append(" group by PROCESS_DEF_ID,C_TITLE,C_PLATE_ID");
					
				Object[] o = (Object[])dataService.querySqlValue(sql.toString(), params, null);

				//统计每个流程的平均审批时长
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType()))
					sql_1.append("select avg(ROUND(TO_NUMBER(COMPLETED_DATE-STARTED_DATE))),avg(ROUND(TO_NUMBER(COMPLETED_DATE-EXPIRED_DATE)))" + 
						  " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				else
					sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE))" + 
						  " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");

				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=? " + " AND STARTED_DATE> ? AND STARTED_DATE < ? ");

					
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				}else{
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND PROCESS_DEF_ID=? " + " AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");

					
				//统计模板的刷新周期
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
					
					
				// The same three-element params array is reused, so the first placeholder receives
				// templetId.
				Object[] value_1 = (Object[])dataService.querySqlValue(sql_1.toString(),params,null);
				Object value_2 = dataService.querySqlValue(sql_2.toString(),params,null);
				Object[] templetIds=new Object[1];
				templetIds[0] = templetId;
				Object[] dateRefe=(Object[])dataService.querySqlValue(sql_3.toString(), templetIds, null);
				// When the query returns nothing, no object is written and the grid data stays
				// "[]".
				if (o != null) {
					str.append("{'title':'");
					str.append(map.get(templetId));
					str.append("',");
					
					str.append("'count':'");
					if (o != null) {
						str.append(o[1]);
					}
					str.append("',");
							
					str.append("'templateId':'");
					str.append(escapeJs(templetId));
					str.append("',");
							
					str.append("'refreTime':'");
					if (dateRefe != null && dateRefe[0] != null && 
							!dateRefe[0].equals("")) {
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								str.append(dateRefe[1]+"小时");
							}
						}else if(Integer.parseInt(dateRefe[0].toString()) == 2){
							if (dateRefe[1] != null) {
								str.append(dateRefe[1]+"天");
							}
						}else if(Integer.parseInt(dateRefe[0].toString()) == 3){
							if (dateRefe[1] != null) {
								str.append(dateRefe[1]+"月");
							}
						}
					}
					str.append("',");
							
					str.append("'avgRunTime':'");
					if (o[3] != null) {
						str.append(o[3]);
					}
					str.append("',");
					
					str.append("'efficiency':'");
					if (dateRefe != null && dateRefe[0] != null && 
							!dateRefe[0].equals("")) {
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								// In this branch efficiency is multiplied by 100 and shown with
								// "%". The list branch emits the plain ratio.
								str.append((Integer.parseInt(dateRefe[1].toString())*60*60/Double.parseDouble(value_1[0].toString()))*100 + "%");
							}
						}else if(Integer.parseInt(dateRefe[0].toString()) == 2){
							if (dateRefe[1] != null) {
								str.append((Integer.parseInt(dateRefe[1].toString())*24*60*60/Double.parseDouble(value_1[0].toString()))*100 + "%");
							}
						}else if(Integer.parseInt(dateRefe[0].toString()) == 3){
							if (dateRefe[1] != null) {
								str.append((Integer.parseInt(dateRefe[1].toString())*30*24*60*60/Double.parseDouble(value_1[0].toString()))*100 + "%");
							}
						}
					}
					str.append("',");
					
					str.append("'overTime':'");
					if (value_2 != null && value_2.equals(0)) {
						str.append(value_2);
					}
					str.append("',");

					str.append("'overTimeRate':'");
					if (o != null) {
						str.append(df.format(Double.parseDouble(value_2.toString())/Double.parseDouble(o[1].toString())) + "%");
					}
					str.append("',");
										
					str.append("'avgOverTime':'");
					if (o[4] != null) {
						str.append(dateSub(Math.round(Double.parseDouble(o[4].toString()))+""));
					}else{
						str.append("-");
					}
					str.append("'}");
					
				}
				
			}
			// After any dated query, paging is fixed at one page of 10 with a total of 1. This
			// also replaces the values read from comprePage above.
			curPageNum =1;
			totalPageNum =1;
			pageSize =10;
			totalSize =Long.parseLong("1");
		}
		str.append("]");
		
		// ajax调用
		try {
			StringBuffer resultSB = null;
			// Ajax callers get a script that loads the data into the grid and fills both
			// paginators. Returning null means no view is rendered.
			if (isAjaxRequest()) {
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();
				resultSB.append(writeAjaxStart());
				// dataGridId comes from the request and is placed inside a single-quoted JS
				// string, so it goes through escapeJs first.
				resultSB.append("Matrix.getMatrixComponentById('").append(escapeJs(dataGridId)).append("').setData(");
				resultSB.append(str);
				resultSB.append(");");
				resultSB.append(
						"Matrix.fillDataPaginator('brpageDataGrid001',").append(curPageNum)
						.append(",").append(totalPageNum).append(",")
						.append(pageSize).append(",'DataGrid001',")
						.append(totalSize)
						.append(");");
				resultSB.append(
						"Matrix.fillDataPaginator('blpageDataGrid001',").append(curPageNum)
						.append(",").append(totalPageNum).append(",")
						.append(pageSize).append(",'DataGrid001',")
						.append(totalSize)
						.append(");");
				resultSB.append(writeAjaxEnd());
				out.write(resultSB.toString());
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
				return null;
			} else {
				// Non-ajax callers get the JSON-like text and paging values as request attributes
				// for the h5ComprehensiveList view.
				request.setAttribute("str", str);
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "h5ComprehensiveList";
		
	}

}
