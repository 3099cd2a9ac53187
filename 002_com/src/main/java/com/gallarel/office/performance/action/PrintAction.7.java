package com.gallarel.office.performance.action;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each lookup of this controller its own instance.
 */
@Controller
@Scope("prototype")
public class PrintAction extends BaseAction{
	
	
	/**
	 * 综合图表(流程运行情况)
	 * 
	 * @return 视图名称 comprehensiveChart
	 */
	public String chartComprehensive() {
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();
		StringBuilder series_1 = new StringBuilder();
		StringBuilder series_2 = new StringBuilder();
		StringBuilder series_3 = new StringBuilder();
		StringBuilder series_4 = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		series_1.append("[");
		series_2.append("[");
		series_3.append("[");
		series_4.append("[");
		xAxis.append("[");
		// Without both bounds, every series stays an empty array "[]" and the chart renders empty.
		if (start == null || start.isEmpty() || end == null || end.isEmpty()) {
			// 未指定时间范围时输出空图表
		} else {
			List listData = new ArrayList();
			// 引入数据库服务接口，通过sql获取数据
			DataService dataService = 
			(DataService) MFormContext.getService("DataService");
			// Both formatters are created per call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// The start parameter is a year-month (yyyyMM); appending "01000000" makes it
				// midnight on the first day of that month before it is reformatted for
				// Timestamp.valueOf.
				start = sdf.format(sdfp.parse(start.concat("01000000")));
				Calendar calender = Calendar.getInstance();
				// The end month is expanded the same way, then moved forward one month and back
				// one minute, so the end becomes 23:59:00 on the last day of that month.
				calender.setTime(sdfp.parse(end.concat("01000000")));
				calender.add(Calendar.MONTH, 1);
				calender.add(Calendar.MINUTE, -1);
				end = sdf.format(calender.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If parsing failed above, start and end still hold the raw parameters, and
			// Timestamp.valueOf throws IllegalArgumentException on them.
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			// Type "0" charts every process definition that has instances in the range. Any other
			// value charts only the one definition named by templetId.
			if ("0".equals(type)) {
				Object[] params = new Object[2];
				params[0] = startTime;
				params[1] = endTime;
				sql.append("select C_TITLE,COUNT(1),PROCESS_DEF_ID,C_PLATE_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				// flowType "0" selects C_TYPE '3'. Any other value, including a missing one,
				// selects '1'.
				if ("0".equals(flowType)) {
					sql.append("C_TYPE='3' ");
				} else {
					sql.append("C_TYPE='1' ");
				}
				// Both time bounds are exclusive.
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				listData = dataService.querySqlList(sql.toString(), params, null);
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				} else {
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				} else {
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND PROCESS_DEF_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append( "select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				for (int i = 0; i < listData.size(); i++) {
					Object[] objects = (Object[]) listData.get(i);
					Object[] params_2 = new Object[3];
					// The row columns are title, started count, process definition id and plate
					// id. The plate id is used below as the template key.
					params_2[0] = (Object) objects[2];
					params_2[1] = startTime;
					params_2[2] = endTime;
					Object[] templetId = new Object[]{objects[3]};
					Object [] value_1 = (Object[]) dataService.querySqlValue(sql_1.toString(),
							params_2, null);// 流转时间(平均)
					Object value_2 = dataService.querySqlValue(sql_2.toString(),
							params_2, null);// 超时次数
					Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(),
							templetId,null);// 模板流程期限类型
					// Every entry except the last ends with a comma, so each series closes as a
					// valid array literal such as ['a','b'].
					if (i != listData.size() - 1) {
						xAxis.append("'");
						xAxis.append((objects[0]));
						xAxis.append("',");
						series_1.append("'");
						// The numerator is the template's time limit in seconds: type 1 counts
						// hours (×3600), type 2 days (×86400) and type 3 30-day months (×2592000).
						// For a 2-day limit and an average of 4, the value is 172800 / 4 = 43200.
						// Any other type leaves an empty quoted entry.
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1]!=null) {
								series_1.append(
							Integer.parseInt(dateRefe[1].toString()) * 60 * 60
							/ Double.parseDouble(value_1[0].toString())); 
							} else {
							series_1.append(0);}
						} else if (Integer.parseInt(dateRefe[0].toString()) == 2) {
							if (dateRefe[1] != null) {
								series_1.append(Integer.parseInt(dateRefe[1].toString()) * 24 * 60
										* 60
										/ Double.parseDouble(value_1[0].toString())); 
							} else {series_1.append(0);}
						} else if(Integer.parseInt(dateRefe[0].toString()) == 3){
							if (dateRefe[1] != null) {
								series_1.append(Integer.parseInt(dateRefe[1].toString()) * 30 * 24 * 60
										* 60
										/ Double.parseDouble(value_1[0].toString())); 
							} else {series_1.append(0);}
						}
						series_1.append("',");
						series_2.append("'");
						// The overtime rate is the overdue count divided by the started count, for
						// example 3 / 12 = 0.25. Each grouped row counts at least one instance, so
						// the divisor is never zero here.
						series_2.append(Double.parseDouble((value_2.toString()))
								/ Double.parseDouble((objects[1].toString()))); // 超时率
						series_2.append("',");
						series_3.append("'");
						series_3.append(objects[1]); // 流转次数
						series_3.append("',");
						series_4.append("'");
						series_4.append(value_2); // 超时次数
						series_4.append("',");
					} else {
						xAxis.append("'");
						xAxis.append((objects[0]));
						xAxis.append("'");
						series_1.append("'");
						if (Integer.parseInt(dateRefe[0].toString()) == 1) {
							if (dateRefe[1] != null) {
								series_1.append(
							Integer.parseInt(dateRefe[1].toString()) * 60 * 60
							/ Double.parseDouble(value_1[0].toString()));
							} else {
							series_1.append(0);
							}
						} else if (Integer.parseInt(dateRefe[0].toString())==2) {
							if (dateRefe[1] != null) {
								series_1.append(Integer.parseInt(dateRefe[1].toString())*24*60*60
										/ Double.parseDouble(value_1[0].toString())); 
							} else {series_1.append(0);}
						} else if(Integer.parseInt(dateRefe[0].toString())==3){
							if (dateRefe[1] != null) {
								series_1.append(Integer.parseInt(dateRefe[1].toString())*30*24*60*60
										/ Double.parseDouble(value_1[0].toString()));
							} else {series_1.append(0);}
						}
						series_1.append("'");
						series_2.append("'");
						series_2.append(Double.parseDouble((value_2.toString()))
								/ Double.parseDouble((objects[1].toString()))); // 超时率
						series_2.append("'");
						series_3.append("'");
						series_3.append((objects[1])); // 流转次数
						series_3.append("'");
						series_4.append("'");
						series_4.append(value_2); // 超时次数
						series_4.append("'");
					}
				}

			} else {
				// In this branch templetId serves both as PROCESS_DEF_ID and as the template key.
				String templetId = request.getParameter("templetId");
				Object[] params = new Object[3];
				params[0] = templetId;
				params[1] = startTime;
				params[2] = endTime;
				sql.append("select PROCESS_NAME,COUNT(1),PROCESS_DEF_ID from  wf_ins_process where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql.append("C_TYPE='3' ");
				} else {
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				Object[] o = (Object[]) dataService.querySqlValue(sql.toString(),
						params, null);
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				StringBuffer sql_3 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_1.append("C_TYPE='3' ");
				} else {
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if ("0".equals(flowType)) {
					sql_2.append("C_TYPE='3' ");
				} else {
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND PROCESS_DEF_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				Object[] value_1 = (Object[])dataService.querySqlValue(sql_1.toString(),
						params, null);
				Object value_2 = dataService.querySqlValue(sql_2.toString(),
						params, null);
				Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(),
						templetId,null);
				xAxis.append("'");
				xAxis.append( o[0]);
				xAxis.append("'");
				series_1.append("'");
				if (Integer.parseInt(dateRefe[0].toString())==1) {
					if (dateRefe[1] != null) {
						series_1.append(Integer.parseInt(dateRefe[1].toString())*60*60
								/ Double.parseDouble(value_1[0].toString()));}
					else {series_1.append(0);}
					}
				else if (Integer.parseInt(dateRefe[0].toString())==2) {
					if (dateRefe[1] != null) {
						series_1.append(Integer.parseInt(dateRefe[1].toString())*24*60*60
						/ Double.parseDouble(value_1[0].toString())); 
					} else {series_1.append(0);}
				}
				else if (Integer.parseInt(dateRefe[0].toString())==3) {
					if (dateRefe[1] != null) {
						series_1.append(Integer.parseInt(dateRefe[1].toString())*30*24*60*60
						/ Double.parseDouble(value_1[0].toString())); 
					} else {series_1.append(0);}
				}
				series_1.append("'");
				series_2.append("'");
				series_2.append( Double.parseDouble((value_2.toString()))
						/ Double.parseDouble((o[1].toString()))); // 超时率
				series_2.append("'");
				series_3.append("'");
				series_3.append((o[1])); // 流转次数
				series_3.append("'");
				series_4.append("'");
				series_4.append(value_2); // 超时次数
				series_4.append("'");
			}

		}
		// The legend order must match series_1 through series_4.
		legend.append("['运行效率','超时率','调用次数','超时次数']");
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		series_3.append("]");
		series_4.append("]");
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series_1", series_1); // 运行效率
		request.setAttribute("series_2", series_2); // 超时率
		request.setAttribute("series_3", series_3); // 调用次数
		request.setAttribute("series_4", series_4); // 超时次数
		return "comprehensiveChart";
	}
}
