package com.gallarel.office.performance.action;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 统计Action
 */
@Controller
@Scope("prototype")
public class StatisticsAction extends BaseAction {
	/**
	 * 收文、发文统计（手机页面）
	 * @return
	 */
	public String h5CountIssued(){
		// Echoes the "str" parameter back as {"rows": ...} and writes it straight to the response.
		// Returning null means no view is rendered.
		String rows = request.getParameter("str");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("rows", rows);
		PrintWriter out;
		try {
			out = response.getWriter();
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}				
		return null;
	}
	
	/**
	 * 收文、发文统计
	 * @return
	 */
	public String countIssued(){
		String flowType = request.getParameter("flowType");
		String status = request.getParameter("status");
		String start =  request.getParameter("startTime");
		String end = request.getParameter("endTime");
		// A "yyyy-MM-dd" value gets a midnight time so that it matches toFormat below. A null or
		// empty value is left alone and produces the empty "[]" result.
		if(start!=null && !start.trim().equals("")){
			start = start + " 00:00:00";
		}
		// The end bound is midnight and the queries compare with a strict "<", so items on the end
		// date itself are not counted. Likewise ">" leaves out the exact midnight of the start
		// date.
		if(end!=null && !end.trim().equals("")){
			end = end + " 00:00:00";
		}
		StringBuilder result = new StringBuilder();
		result.append("[");
		// Without a status and both dates, no query runs and the page receives "[]".
		if(status==null || start==null || start.isEmpty() || end==null 
				|| end.isEmpty()){
			
		}else{
			List list1 = null;
			List list2 = null;
			List listData = new ArrayList();
			DataService ds = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = null;
			try {
				d1 = toFormat.parse(start);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			Timestamp startTime = new Timestamp(d1.getTime());

			Date d2 = null;
			try {
				d2 = toFormat.parse(end);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			Timestamp endTime = new Timestamp(d2.getTime());

			// sql1 counts started items of the chosen type in statuses 2 to 5. sql2 counts tasks
			// in STATUS='3', joined to their item through EXATTRIBUTEA and filtered on
			// RECEIVED_DATE. Both return year, month, item count and distinct starter departments
			// in that column order, which the loops below read as obj[0] to obj[3].
			StringBuffer sql1 = new StringBuffer();
			StringBuffer sql2 = new StringBuffer();
			// Only an Oracle or Mysql dbType builds the statements, and the match ignores case.
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				sql1.append("select to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm'),count(C_UUID),count(distinct C_STARTER_DEP_ID) ");
				sql1.append("from  mo_flow_biz_info ");
				sql1.append("where ");
				// Any flowType other than "0", null included, counts C_TYPE='1'.
				if("0".equals(flowType)){
					sql1.append("C_TYPE='3' ");//发文
				}else{
					sql1.append("C_TYPE='1' ");//收文
				}
				sql1.append("AND ");
				sql1.append("(C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");
				sql1.append("AND ");
				sql1.append(" C_START_TIME> ? AND C_START_TIME < ? ");
				sql1.append("GROUP BY ");
				sql1.append("to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm') ");
				
				
				
				sql2.append("select to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm'),count(TASK_IID),count(distinct C_STARTER_DEP_ID) ");
				sql2.append("from  wf_ins_task,mo_flow_biz_info ");
				sql2.append("where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				
				if("0".equals(flowType)){
					sql2.append("mo_flow_biz_info.C_TYPE='3' ");//发文
				}else{
					sql2.append("mo_flow_biz_info.C_TYPE='1' ");//收文
				}
				
				sql2.append("AND ");
				sql2.append("STATUS='3' ");
				sql2.append("AND ");
				sql2.append(" RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				sql2.append("GROUP BY ");
				sql2.append("to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm') ");
			}else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				sql1.append("select year(C_START_TIME), month(C_START_TIME),count(C_UUID),count(distinct C_STARTER_DEP_ID) ");
				sql1.append("from  mo_flow_biz_info ");
				sql1.append("where ");
				if("0".equals(flowType)){
					sql1.append("C_TYPE='3' ");//发文
				}else{
					sql1.append("C_TYPE='1' ");//收文
				}
				sql1.append("AND ");
				sql1.append("(C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");
				sql1.append("AND ");
				sql1.append(" C_START_TIME> ? AND C_START_TIME < ? ");
				sql1.append("GROUP BY ");
				sql1.append("year(C_START_TIME), month(C_START_TIME) ");
				
				
				
				sql2.append("select year(RECEIVED_DATE), month(RECEIVED_DATE),count(TASK_IID),count(distinct C_STARTER_DEP_ID) ");
				sql2.append("from  wf_ins_task,mo_flow_biz_info ");
				sql2.append("where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				
				if("0".equals(flowType)){
					sql2.append("mo_flow_biz_info.C_TYPE='3' ");//发文
				}else{
					sql2.append("mo_flow_biz_info.C_TYPE='1' ");//收文
				}
				
				sql2.append("AND ");
				sql2.append("STATUS='3' ");
				sql2.append("AND ");
				sql2.append(" RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				sql2.append("GROUP BY ");
				sql2.append("year(RECEIVED_DATE), month(RECEIVED_DATE) ");
			}
			
			// Status "0" combines both queries, "1" uses sql1 only, and any other value uses sql2
			// only.
			if("0".equals(status)){
				//包括已办数据
				Object[] params = new Object[]{startTime,endTime};
				list1 = ds.querySqlList(sql1.toString(),params,null);
				list2 = ds.querySqlList(sql2.toString(),params,null);
				// 同月的已发和已办数据合并到已发行中
				for (int i=0;i<list1.size();i++){
					for(int j=0;j<list2.size();j++){

						Object[] o1 = (Object[])list1.get(i);
						Object[] o2 = (Object[])list2.get(j);
						if(o1[1].equals(o2[1])){
							// Same-month rows are merged into the sent row. Counts 5 and 7 give
							// 12, and department counts 2 and 3 are added to give 5 rather than
							// being recounted as distinct.
							o1[2] = Integer.parseInt(o1[2].toString())+Integer.parseInt(o2[2].toString());
							o1[3] = Integer.parseInt(o1[3].toString())+Integer.parseInt(o2[3].toString());
							list2.remove(j);
						}
					}

				}
				for (int i=0;i<list1.size();i++){
					listData.add(list1.get(i));
				}
				if(list2!=null && list2.size()>0){
					for(int j=0;j<list2.size();j++){
						listData.add(list2.get(j));
					}
				}

				for(int i=0;i<listData.size();i++){
					Object[] obj = (Object[]) listData.get(i);
					result.append("{");
					result.append("'time':'");
					// Months below 10 get a leading zero so labels read "yyyy-MM". Month 3 gives
					// "-03" and month 11 gives "-11".
					if(Integer.parseInt(obj[1].toString())<10){
						result.append(obj[0].toString()+"-"+"0"+obj[1].toString());
					}else{
						result.append(obj[0].toString()+"-"+obj[1].toString());
					}
					result.append("',");
					result.append("'count':'");
					result.append(obj[2].toString());
					result.append("',");
					result.append("'avg':'");
					// Integer division truncates the per-department average: 10 items over 3
					// departments gives 3.
					result.append(Integer.parseInt(obj[2].toString())/Integer.parseInt(obj[3].toString()));//按部门平均
					// A comma follows every object except the last, so the list closes directly
					// before "]".
					if(i!=listData.size()-1){
						result.append("'},");
					}else{
						result.append("'}");
					}
				}
			}else if("1".equals(status)){
				//已发事项统计
				Object[] params = new Object[]{startTime,endTime};
				list1 = ds.querySqlList(sql1.toString(),params,null);
				for(int i=0;i<list1.size();i++){
					Object[] obj = (Object[]) list1.get(i);
					result.append("{");
					result.append("'time':'");
					if(Integer.parseInt(obj[1].toString())<10){
						result.append(obj[0].toString()+"-"+"0"+obj[1].toString());
					}else{
						result.append(obj[0].toString()+"-"+obj[1].toString());
					}
					result.append("',");
					result.append("'count':'");
					result.append(obj[2].toString());
					result.append("',");
					result.append("'avg':'");
					result.append(Integer.parseInt(obj[2].toString())/Integer.parseInt(obj[3].toString()));//按部门平均
					if(i!=list1.size()-1){
						result.append("'},");
					}else{
						result.append("'}");
					}
				}
			}else{
				//已办事项统计
				Object[] params = new Object[]{startTime,endTime};
				// Handled rows come from sql2 but are read with the same column positions as sql1
				// rows.
				list1 = ds.querySqlList(sql2.toString(),params,null);
				for(int i=0;i<list1.size();i++){
					Object[] obj = (Object[]) list1.get(i);
					result.append("{");
					result.append("'time':'");

					if(Integer.parseInt(obj[1].toString())<10){
						result.append(obj[0].toString()+"-"+"0"+obj[1].toString());
					}else{
						result.append(obj[0].toString()+"-"+obj[1].toString());
					}
							result.append("',");
					result.append("'count':'");
					result.append(obj[2].toString());
					result.append("',");
					result.append("'avg':'");
					result.append(Integer.parseInt(obj[2].toString())/Integer.parseInt(obj[3].toString()));//按部门平均
					if(i!=list1.size()-1){
						result.append("'},");
					}else{
						result.append("'}");
					}
				}
			}

		}
		result.append("]");
		// The text reaches the h5IssuedList view through the "str" request attribute instead of
		// being written to the response.
		request.setAttribute("str",result);
		return "h5IssuedList";
	}

	/**
	 * 收文、发文统计图形
	 * @return
	 */
	public String chartIssued(){
		String flowType = request.getParameter("flowType");
		String status = request.getParameter("status");
		String start =  request.getParameter("startTime");
		String end = request.getParameter("endTime");
		Timestamp startTime = null;
		Timestamp endTime = null;
		// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss", so the midnight suffix is required. A
		// value in any other format throws IllegalArgumentException.
		if(start!=null && !start.trim().equals("")){
			start = start + " 00:00:00";
			startTime = Timestamp.valueOf(start);
		}
		if(end!=null && !end.trim().equals("")){
			end = end + " 00:00:00";
			endTime = Timestamp.valueOf(end);
		}
		
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();
		StringBuilder series = new StringBuilder();
		// With missing input the chart still gets three empty arrays, so the view always has
		// legend, xAxis and series to render.
		if(status==null || start==null || start.isEmpty() || end==null 
				|| end.isEmpty()){
			xAxis.append("[");
			series.append("[");
			xAxis.append("]");
			series.append("]");
			legend.append("[]");
		}else{
			List list1 = null;
			List list2 = null;
			List listData = new ArrayList();
			DataService ds = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			StringBuffer sql1 = new StringBuffer();
			StringBuffer sql2 = new StringBuffer();
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				sql1.append("select to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm'),count(C_UUID),count(distinct C_STARTER_DEP_ID) ");
				sql1.append("from  mo_flow_biz_info ");
				sql1.append("where ");
				if("0".equals(flowType)){
					sql1.append("C_TYPE='3' ");//发文
				}else{
					sql1.append("C_TYPE='1' ");//收文
				}
				sql1.append("AND ");
				sql1.append("(C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");
				sql1.append("AND ");
				sql1.append(" C_START_TIME> ? AND C_START_TIME < ? ");
				sql1.append("GROUP BY ");
				sql1.append("to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm') ");
				
				
				
				sql2.append("select to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm'),count(TASK_IID),count(distinct C_STARTER_DEP_ID) ");
				sql2.append("from  wf_ins_task,mo_flow_biz_info ");
				sql2.append("where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				
				if("0".equals(flowType)){
					sql2.append("mo_flow_biz_info.C_TYPE='3' ");//发文
				}else{
					sql2.append("mo_flow_biz_info.C_TYPE='1' ");//收文
				}
				
				sql2.append("AND ");
				sql2.append("STATUS='3' ");
				sql2.append("AND ");
				sql2.append(" RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				sql2.append("GROUP BY ");
				sql2.append("to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm') ");
			}else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				sql1.append("select year(C_START_TIME), month(C_START_TIME),count(C_UUID),count(distinct C_STARTER_DEP_ID) ");
				sql1.append("from  mo_flow_biz_info ");
				sql1.append("where ");
				if("0".equals(flowType)){
					sql1.append("C_TYPE='3' ");//发文
				}else{
					sql1.append("C_TYPE='1' ");//收文
				}
				sql1.append("AND ");
				sql1.append("(C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");
				sql1.append("AND ");
				sql1.append(" C_START_TIME> ? AND C_START_TIME < ? ");
				sql1.append("GROUP BY ");
				sql1.append("year(C_START_TIME), month(C_START_TIME) ");
				
				
				
				sql2.append("select year(RECEIVED_DATE), month(RECEIVED_DATE),count(TASK_IID),count(distinct C_STARTER_DEP_ID) ");
				sql2.append("from  wf_ins_task,mo_flow_biz_info ");
				sql2.append("where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
				
				if("0".equals(flowType)){
					sql2.append("mo_flow_biz_info.C_TYPE='3' ");//发文
				}else{
					sql2.append("mo_flow_biz_info.C_TYPE='1' ");//收文
				}
				
				sql2.append("AND ");
				sql2.append("STATUS='3' ");
				sql2.append("AND ");
				sql2.append(" RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
				sql2.append("GROUP BY ");
				sql2.append("year(RECEIVED_DATE), month(RECEIVED_DATE) ");
			}
			
			if("0".equals(status)){
				//包括已办数据
				xAxis.append("[");
				series.append("[");
				Object[] params = new Object[]{startTime,endTime};
				list1 = ds.querySqlList(sql1.toString(),params,null);
				list2 = ds.querySqlList(sql2.toString(),params,null);
				// 同月的已发和已办数据合并到已发行中
				for (int i=0;i<list1.size();i++){
					for(int j=0;j<list2.size();j++){
						Object[] o1 = (Object[])list1.get(i);
						Object[] o2 = (Object[])list2.get(j);
						if(o1[1].equals(o2[1])){
							o1[2] = Integer.parseInt(o1[2].toString())+Integer.parseInt(o2[2].toString());
							o1[3] = Integer.parseInt(o1[3].toString())+Integer.parseInt(o2[3].toString());
							list2.remove(j);
						}
					}

				}
				for (int i=0;i<list1.size();i++){
					listData.add(list1.get(i));
				}
				if(list2!=null && list2.size()>0){
					for(int j=0;j<list2.size();j++){
						listData.add(list2.get(j));
					}
				}
				// xAxis collects the quoted month labels and series the matching counts at the
				// same index, so both arrays keep the same length.
				for(int i=0;i<listData.size();i++){
					Object[] obj = (Object[]) listData.get(i);
					xAxis.append("\"");

					if(Integer.parseInt(obj[1].toString())<10){
						xAxis.append(obj[0].toString()+"-"+"0"+obj[1].toString());
					}else{
						xAxis.append(obj[0].toString()+"-"+obj[1].toString());
					}
					series.append(Integer.parseInt(obj[2].toString()));
					if(i!=listData.size()-1){
						xAxis.append("\",");
						series.append(",");
					}else{
						xAxis.append("\"");
					}
				}
				xAxis.append("]");
				series.append("]");
				// The legend label shows which of the three status branches ran.
				legend.append("['已办和已发统计']");
			}else if("1".equals(status)){
				//已发事项统计
				xAxis.append("[");
				series.append("[");
				Object[] params = new Object[]{startTime,endTime};
				list1 = ds.querySqlList(sql1.toString(),params,null);
				for(int i=0;i<list1.size();i++){
					Object[] obj = (Object[]) list1.get(i);
					xAxis.append("\"");
					if(Integer.parseInt(obj[1].toString())<10){
						xAxis.append(obj[0].toString()+"-"+"0"+obj[1].toString());
					}else{
						xAxis.append(obj[0].toString()+"-"+obj[1].toString());
					}
					series.append(Integer.parseInt(obj[2].toString()));
					if(i!=list1.size()-1){
						xAxis.append("\",");
						series.append(",");
					}else{
						xAxis.append("\"");
					}
				}
				xAxis.append("]");
				series.append("]");
				legend.append("['已发统计']");
			}else{
				//已办事项统计
				xAxis.append("[");
				series.append("[");
				Object[] params = new Object[]{startTime,endTime};
				list1 = ds.querySqlList(sql2.toString(),params,null);
				for(int i=0;i<list1.size();i++){
					Object[] obj = (Object[]) list1.get(i);
					xAxis.append("\"");
					if(Integer.parseInt(obj[1].toString())<10){
						xAxis.append(obj[0].toString()+"-"+"0"+obj[1].toString());
					}else{
						xAxis.append(obj[0].toString()+"-"+obj[1].toString());
					}

					series.append(Integer.parseInt(obj[2].toString()));
					if(i!=list1.size()-1){
						xAxis.append("\",");
						series.append(",");
					}else{
						xAxis.append("\"");
					}
				}
				xAxis.append("]");
				series.append("]");
				legend.append("['已办统计']");
			}

		}
		request.setAttribute("legend",legend);	
		request.setAttribute("xAxis",xAxis);
		request.setAttribute("series",series);
		return "issuedChart";
	}

	/**
	 * 超期统计（手机页面）
	 * @return
	 */
	public String h5CountOverdue(){
		// Same echo as h5CountIssued: the "str" parameter is returned as {"rows": ...} and no view
		// is rendered.
		String rows = request.getParameter("str");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("rows", rows);
		PrintWriter out;
		try {
			out = response.getWriter();
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
