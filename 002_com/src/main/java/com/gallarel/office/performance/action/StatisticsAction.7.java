package com.gallarel.office.performance.action;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives a new instance each time the bean is requested.
 */
@Controller
@Scope("prototype")
public class StatisticsAction extends BaseAction {
	/**
	 * Builds the four chart series as bracketed, single-quoted array literals plus x-axis labels
	 * for the "comprehensiveChart" view. Entry n of each series belongs to x-axis label n. Without
	 * both dates every array stays "[]".
	 */
	public String chartComprehensive(){
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		
		StringBuilder legend = new StringBuilder(); //图例
		StringBuilder xAxis = new StringBuilder();  //类别
		StringBuilder series_1 = new StringBuilder();
		StringBuilder series_2 = new StringBuilder();
		StringBuilder series_3 = new StringBuilder();
		StringBuilder series_4 = new StringBuilder();
		HashMap<String,String> map = new HashMap<String, String>();
		String temSql = "select C_UUID,C_TEMPLATE_NAME from MO_DOC_TEMPLATE";
		StringBuffer sql = new StringBuffer();
		
		series_1.append("[");
		series_2.append("[");
		series_3.append("[");
		series_4.append("[");
		xAxis.append("[");
		
		if(start!=null&&!start.isEmpty()&&end!=null&&!end.isEmpty()){
			DataService dataService = (DataService) MFormContext.getService("DataService");
			List listData = new ArrayList();
			// Maps template UUID to template name for the x-axis labels.
			List templateList = dataService.querySqlList(temSql, null, null);
			for (int i = 0; i < templateList.size(); i++) {
				Object[] tem = (Object[])templateList.get(i);
				map.put(tem[0].toString(), tem[1].toString());
			}
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The dates are expected as yyyy-MM-dd; the appended time makes them parse with
			// Timestamp.valueOf, which throws IllegalArgumentException for any other shape. Both
			// bounds are midnight and compared strictly, so starts on the end date are not
			// counted.
			start += " 00:00:00";
			end += " 00:00:00";
			Timestamp startTime = Timestamp.valueOf(start);
			Timestamp endTime = Timestamp.valueOf(end);
			// Type "0" charts every template; any other value charts only the templetId parameter.
			if("0".equals(type)){  //所有模板的统计
				Object []params = {startTime,endTime};
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION)  from  mo_flow_biz_info where  ");
				// flowType "0" selects C_TYPE '3'; any other value, including null, selects C_TYPE
				// '1'.
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_START_TIME> ? AND C_START_TIME < ? group by C_PLATE_ID,C_TITLE");
				listData = dataService.querySqlList(sql.toString(),params , null);
				
				StringBuffer sql_2 = new StringBuffer();
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
				}else{
					sql_2.append("C_TYPE='1' ");
				}
				// A process counts as overdue when it completed after its expiry date.
				sql_2.append("AND C_PLATE_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				for(int i = 0; i<listData.size();i++ ){
					Object object[] = (Object[])listData.get(i);
					Object []params_2 = {object[2],startTime,endTime};
					Object []templetId = {object[2]};
					// Rows whose plate id has no template name in map are left out of all series
					// and labels.
					if (null!=map.get(templetId[0])) {
						Object value_2 = dataService.querySqlValue(sql_2.toString(), params_2, null);
						Object []templetIds ={templetId};
						Object [] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(), templetIds, null);
						// Only the last row gets no trailing comma, so the joined entries form a
						// valid array once "]" is appended.
						if(i!=listData.size()-1){
							xAxis.append("'");
							xAxis.append(map.get(object[2]));
							xAxis.append("',");
							
							series_1.append("'");
							// C_DATE_VALUE is scaled to minutes by C_DATE_TYPE (1 ×60, 2 ×24×60, 3
							// ×30×24×60) and divided by the averaged duration. E.g. type 2, value
							// 3 gives 4320; over an average of 1440 that is 3.0. Any other type
							// appends nothing, leaving an empty '' entry.
							if(dateRefe!=null&&object[3]!=null&&dateRefe[0]!=null&&!"0".equals(object[3])){
								if(Integer.parseInt(dateRefe[0].toString())==1){
									if(dateRefe[1]!=null)
										series_1.append( Double.parseDouble(dateRefe[1].toString())*60/Double.parseDouble(object[3].toString()));
									else
										series_1.append(0);
								}else if(dateRefe[0]!=null&&Integer.parseInt(dateRefe[0].toString())==2){
									if(dateRefe[1]!=null)
										series_1.append( Double.parseDouble(dateRefe[1].toString())*24*60/Double.parseDouble(object[3].toString()));
									else
										series_1.append(0);
								}else if(dateRefe[0]!=null&&Integer.parseInt(dateRefe[0].toString())==3){
									if(dateRefe[1]!=null)
										series_1.append( Double.parseDouble(dateRefe[1].toString())*30*24*60/Double.parseDouble(object[3].toString()));
									else
										series_1.append(0);
								}
							}else{
								series_1.append(0);
							}
							series_1.append("',");
							series_2.append("'");							
							// Timeout rate is overdue count over total count, e.g. 2 of 8 gives
							// 0.25.
							series_2.append(Double.parseDouble(value_2.toString())/Double.parseDouble(object[1].toString()));
							series_2.append("',");
							series_3.append("'");
							series_3.append(object[1]);
							series_3.append("',");
							series_4.append("'");
							series_4.append(value_2);
							series_4.append("',");
						}else{
							xAxis.append("'");
							xAxis.append(map.get(object[2]));
							xAxis.append("'");
							series_1.append("'");
							if(dateRefe!=null&&object[3]!=null&&!"0".equals(object[3])){
									
								if(Integer.parseInt(dateRefe[0].toString())==1){
									if(dateRefe[1]!=null)
										series_1.append( Double.parseDouble(dateRefe[1].toString())*60/Double.parseDouble(object[3].toString()));
									else
										series_1.append(0);
								}else if(Integer.parseInt(dateRefe[0].toString())==2){
									if(dateRefe[1]!=null)
										series_1.append( Double.parseDouble(dateRefe[1].toString())*24*60/Double.parseDouble(object[3].toString()));
									else
										series_1.append(0);
								}else if(Integer.parseInt(dateRefe[0].toString())==3){
									if(dateRefe[1]!=null)
										series_1.append( Double.parseDouble(dateRefe[1].toString())*30*24*60/Double.parseDouble(object[3].toString()));
									else
										series_1.append(0);
								}
							}else{
								series_1.append(0);
							}
							series_1.append("'");
							series_2.append("'");
							series_2.append(Double.parseDouble(value_2.toString())/Double.parseDouble(object[1].toString()));
							series_2.append("'");
							series_3.append("'");
							series_3.append(object[1]);
							series_3.append("'");
							series_4.append("'");
							series_4.append(value_2);
							series_4.append("'");
						}
					}
				}			
				
			}else{//单个模板的统计
				String templetId = request.getParameter("templetId");
				Object []params = {templetId,startTime,endTime};
				sql.append("select  C_TITLE,COUNT(1),AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from   wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? group by C_PLATE_ID,C_TITLE");
				Object []o = (Object[])dataService.querySqlValue(sql.toString(),params , null);
				StringBuffer sql_2 = new StringBuffer();
				StringBuffer sql_3  = new StringBuffer();
					sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
				}else{
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append(" AND C_PLATE_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				Object[] dateRefe ;
				Object value_2 = dataService.querySqlValue(sql_2.toString(), params, null);
				Object []params_2 = {templetId};
				Object returnObj = dataService.querySqlValue(sql_3.toString(), params_2, null);
				dateRefe=(Object[])returnObj;
				xAxis.append("'");
				xAxis.append(map.get(templetId));
				xAxis.append("'");
				series_1.append("'");
				if(o!=null&&o[3]!=null&&!"0".equals(o[3].toString())){
						if(Integer.parseInt(dateRefe[0].toString())==1){
							if(dateRefe[1]!=null)
								series_1.append( Double.parseDouble(dateRefe[1].toString())*60/Double.parseDouble(o[3].toString()));
							else
								series_1.append(0);
						}else if(Integer.parseInt(dateRefe[0].toString())==2){
							if(dateRefe[1]!=null)
								series_1.append( Double.parseDouble(dateRefe[1].toString())*24*60/Double.parseDouble(o[3].toString()));
							else
								series_1.append(0);
						}else if(Integer.parseInt(dateRefe[0].toString())==3){
							if(dateRefe[1]!=null)
								series_1.append( Double.parseDouble(dateRefe[1].toString())*30*24*60/Double.parseDouble(o[3].toString()));
							else
								series_1.append(0);
						}
					}else{
						series_1.append(0);
					}
					series_1.append("'");
					series_2.append("'");
					// With no matching row, the rate falls back to 0 and the call count to a blank
					// entry.
					if(o!=null&&o[1]!=null)
						series_2.append(Double.parseDouble(value_2.toString())/Double.parseDouble(o[1].toString()));
					else 
						series_2.append(0);
					series_2.append("'");
					series_3.append("'");
					if(o!=null&&o[1]!=null)
						series_3.append(o[1]);
					else series_3.append(" ");
					series_3.append("'");
					series_4.append("'");
					series_4.append(value_2);
					series_4.append("'");
					
				}
		}
		// Legend order must match series_1 to series_4.
		legend.append("['运行效率','超时率','调用次数','超时次数']");
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		series_3.append("]");
		series_4.append("]");
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series_1", series_1);
		request.setAttribute("series_2", series_2);
		request.setAttribute("series_3", series_3);
		request.setAttribute("series_4", series_4);
		return "comprehensiveChart";
	}

	/**
	 * Echoes the str parameter back as {"rows": str}. Returning null means no view is rendered,
	 * because the response is written directly. An IOException is only printed.
	 */
	public String h5CountFlow(){
		String str = request.getParameter("str");
		try {
		PrintWriter out = response.getWriter();
		JSONObject object = new JSONObject();
			object.put("rows",str);
			out.write(object.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
