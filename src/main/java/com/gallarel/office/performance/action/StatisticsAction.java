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
import java.util.Calendar;
import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.GregorianCalendar;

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
			// Closing the writer flushes and commits the response, so no view could be rendered
			// afterwards; an IOException is only printed and the method still returns null.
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
		// The four filters arrive as raw strings: flowType picks the item type, status picks which
		// of the two queries feed the result, and startTime and endTime are expected as yyyy-MM-dd
		// dates.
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
		// The result is a single-quoted array literal such as
		// [{'time':'yyyy-MM','count':'12','avg':'4'}], so the view receives JavaScript-style text
		// rather than strict JSON; every value, the average included, is quoted.
		StringBuilder result = new StringBuilder();
		result.append("[");
		// Without a status and both dates, no query runs and the page receives "[]".
		if(status==null || start==null || start.isEmpty() || end==null 
				|| end.isEmpty()){
			
		}else{
			// list1 and list2 hold the raw rows of the two queries as Object arrays; listData
			// receives the merged rows and is used only by status "0".
			List list1 = null;
			List list2 = null;
			List listData = new ArrayList();
			// The DataService is fetched by name from MFormContext on every call; no field holds
			// it.
			DataService ds = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// toFormat must match the padded strings up to the seconds; SimpleDateFormat is
			// lenient by default, so an out-of-range field such as day 32 rolls into the next
			// month instead of failing.
			SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = null;
			try {
				// A ParseException is only printed and leaves d1 null for the Timestamp conversion
				// just below.
				d1 = toFormat.parse(start);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// The Timestamp keeps the parsed instant, read in the JVM default time zone, and
			// becomes the lower window bound of whichever query runs.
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
				// On Oracle, to_char returns the year and month as text; the Mysql branch returns
				// them as numbers from year() and month().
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
				// Every query in this method has exactly these two placeholders, filled in order
				// by the start and end Timestamps from the params arrays below.
				sql1.append(" C_START_TIME> ? AND C_START_TIME < ? ");
				sql1.append("GROUP BY ");
				sql1.append("to_char(C_START_TIME,'yyyy'), to_char(C_START_TIME,'mm') ");
				
				
				
				// Listing two tables joined by the EXATTRIBUTEA condition makes an inner join, so
				// a task whose EXATTRIBUTEA matches no item C_UUID is not counted.
				sql2.append("select to_char(RECEIVED_DATE,'yyyy'), to_char(RECEIVED_DATE,'mm'),count(TASK_IID),count(distinct C_STARTER_DEP_ID) ");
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
				sql2.append("to_char(RECEIVED_DATE,'yyyy'), to_char(RECEIVED_DATE,'mm') ");
			}else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// Apart from year() and month() replacing to_char, the Mysql statements mirror the
				// Oracle ones, with the same filters, the same column order and the same
				// placeholders.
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
				// Both queries take the same two-element array because each has only the start and
				// end placeholders.
				list1 = ds.querySqlList(sql1.toString(),params,null);
				list2 = ds.querySqlList(sql2.toString(),params,null);
				// 同月的已发和已办数据合并到已发行中
				for (int i=0;i<list1.size();i++){
					// For each sent row the inner loop scans the handled rows; a match adds the
					// handled counts into the sent row's array in place and then removes the
					// handled row from list2, so it is not output a second time.
					for(int j=0;j<list2.size();j++){

						Object[] o1 = (Object[])list1.get(i);
						Object[] o2 = (Object[])list2.get(j);
						// A handled row matches only when both the year and the month column
						// objects are equal, compared through equals on the types the driver
						// returned.
						if(o1[0].equals(o2[0]) && o1[1].equals(o2[1])){
							// Same-month rows are merged into the sent row. Counts 5 and 7 give
							// 12, and department counts 2 and 3 are added to give 5 rather than
							// being recounted as distinct.
							o1[2] = Integer.parseInt(o1[2].toString())+Integer.parseInt(o2[2].toString());
							o1[3] = Integer.parseInt(o1[3].toString())+Integer.parseInt(o2[3].toString());
							list2.remove(j);
						}
					}

				}
				// Merged sent rows are emitted first, in query order, followed by any handled
				// months that had no sent row, so the output is not re-sorted by month across the
				// two groups.
				for (int i=0;i<list1.size();i++){
					listData.add(list1.get(i));
				}
				// At this point list2 holds only the handled rows that found no same-month sent
				// row.
				if(list2!=null && list2.size()>0){
					for(int j=0;j<list2.size();j++){
						listData.add(list2.get(j));
					}
				}

				for(int i=0;i<listData.size();i++){
					// obj carries year, month, item count and department count at indexes 0 to 3,
					// whether it came from sql1 or sql2.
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
					// For status "0" the count written here is the merged total of both queries
					// when a month appeared in both.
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
				// Status "1" runs only the sent query and formats its rows with the same time,
				// count and average rules as the status "0" loop.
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
				// Rows are written in the order the database returns them; neither statement has
				// an ORDER BY, so month order is not guaranteed by the SQL.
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
		// The closing bracket is added on every path, so the view always receives a complete
		// literal, "[]" when no query ran or no rows came back; result is stored as the
		// StringBuilder itself and read through toString.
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
		// Takes the same four filters as countIssued and runs the same kinds of query, but writes
		// the rows as chart arrays for the issuedChart view instead of a list literal.
		String flowType = request.getParameter("flowType");
		String status = request.getParameter("status");
		String start =  request.getParameter("startTime");
		String end = request.getParameter("endTime");
		// Both bounds stay null unless a date is given; the empty-input branch below then skips
		// every query, so a null bound never reaches a placeholder.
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
		
		// legend, xAxis and series are built as separate bracketed literals and stored as three
		// request attributes; xAxis holds double-quoted labels and series bare numbers.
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
			// As in countIssued, each statement returns year, month, item or task count and
			// distinct department count, read as obj[0] to obj[3].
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
			
			// Each status branch opens xAxis and series itself, so every path adds exactly one
			// opening and one closing bracket to each.
			if("0".equals(status)){
				//包括已办数据
				xAxis.append("[");
				series.append("[");
				// startTime and endTime are already Timestamps from Timestamp.valueOf, so no
				// string parsing happens at this stage.
				Object[] params = new Object[]{startTime,endTime};
				list1 = ds.querySqlList(sql1.toString(),params,null);
				list2 = ds.querySqlList(sql2.toString(),params,null);
				// 同月的已发和已办数据合并到已发行中
				for (int i=0;i<list1.size();i++){
					// Handled rows whose month value equals a sent row's are added into that sent
					// row in place and removed from list2; the department counts are summed, not
					// recounted.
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
				// Sent rows come first and unmatched handled rows follow, so labels are in query
				// order within each group.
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
					// series takes the count as a bare integer, so the chart gets numbers while
					// the labels stay quoted strings; a label like "yyyy-07" pairs with the count
					// at the same index.
					series.append(Integer.parseInt(obj[2].toString()));
					if(i!=listData.size()-1){
						xAxis.append("\",");
						series.append(",");
					}else{
						// The last label gets only its closing quote and the last count no comma,
						// so the "]" appended after the loop closes each array cleanly.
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
				// Status "1" charts the sent query alone, labelled with the sent legend below.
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
				// Any status other than "0" or "1" charts the handled task query alone.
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
		// All three attributes are set on every path, the empty-input one included, as
		// StringBuilder objects that the view renders through toString.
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


/*
 * Spring creates a new instance of this prototype-scoped controller on every lookup. Both actions
 * read request parameters, run count queries, and leave the result as a request attribute for the
 * named view.
 */
	
	/**
	 * Counts processes in the overdue and not-overdue groups. Both groups share the same flowType,
	 * status and STARTED_DATE window. Returns the view name; the result is the request attribute
	 * "str", a StringBuilder rather than a String.
	 */
	public String countOverdue(){
		// sb holds the single-element array literal that is stored under "str" on every return
		// path.
		StringBuilder sb =new StringBuilder();
		String type = request.getParameter("flowType");
		
		String status = request.getParameter("status");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		
		// A 10-character value is taken as yyyy-MM-dd and padded to midnight, so it can be parsed
		// with the full pattern below. Because STARTED_DATE < end is strict, an end date padded
		// this way leaves that whole day out of the window.
		if(startTime!=null && startTime.trim().length()==10){
			startTime+=" 00:00:00";
		}
		if(endTime!=null && endTime.trim().length()==10){
			endTime+=" 00:00:00";
		}

		sb.append("[");
		
		// A missing status or a missing or empty time yields "[]", and no query is run. A missing
		// flowType is not checked here; it falls into the C_TYPE='1' case.
		if(status==null || startTime==null || startTime.isEmpty()  || endTime==null || endTime.isEmpty() ) {
			sb.append("]");
			
			request.setAttribute("str", sb);
			
			return "h5OverdueList";
		}
		
		DataService ds = (DataService)MFormContext.getService("DataService");  
		StringBuffer overSql = null;
		StringBuffer inSql = null;
		// Status "0" counts STATUS 1, 2 and 3, "1" counts only STATUS 3, and any other value
		// counts STATUS 1 and 2.
		if("0".equals(status)){
			SimpleDateFormat _f=new SimpleDateFormat("yyyyMMddHHmmss");
			// f parses the padded values; a start or end that was not exactly 10 characters must
			// already include a time in yyyy-MM-dd HH:mm:ss form.
			SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date sdate = null;
			try {
				sdate = f.parse(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A time that does not match yyyy-MM-dd HH:mm:ss leaves sdate null, so this line
			// throws NullPointerException.
			Timestamp start=new Timestamp(sdate.getTime());
			Date _today=null;
			try {
				_today = f.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// today holds the parsed end parameter and serves as the upper STARTED_DATE bound; the
			// current time enters only through sysdate or now() inside the SQL.
			Timestamp today=new Timestamp(_today.getTime());
			
			overSql = new StringBuffer();
			// overSql and inSql use the same join, type filter, status filter and window, and
			// differ only in the expiry test that sorts processes into overdue and not overdue.
			overSql.append("select count(PROCESS_INS_ID) from  wf_ins_PROCESS,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			// flowType "0" selects C_TYPE '3'. Every other value, null included, selects C_TYPE
			// '1'.
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// The status, expiry and date clauses, with the two placeholders bound below, are
				// appended only for the Oracle and Mysql db types, compared case-insensitively.
				overSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL " 
						+"AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR " 
						+"(PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < sysdate)) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// Unlike the Oracle text, Mysql gives the expiry a one-minute margin before a
				// completed process counts as late. A process completed 30 seconds after its
				// expiry is therefore overdue on Oracle and not overdue here.
				overSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL " 
						+"AND DATE_ADD(mo_flow_biz_info.PROCESS_EXPIRE_TIME,INTERVAL 1 MINUTE) < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR" 
						+"(PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(PROCESS_INS_ID) from  wf_ins_PROCESS,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
				// The title is appended while inSql is built, so the object is opened before
				// either query runs; its text depends only on flowType.
				sb.append("{'title':'");
				sb.append("协同-已办和当前待办");
				sb.append("',");
			}
			else {
				inSql.append("C_TYPE='1' ");
				sb.append("{'title':'");
				sb.append("公文-已办和当前待办");
				sb.append("',");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL " 
						+"AND mo_flow_biz_info.PROCESS_EXPIRE_TIME > wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR " 
						+"(PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > sysdate)) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// The comparisons are strict, so a COMPLETED_DATE exactly equal to the adjusted
				// expiry counts in neither the completed-late nor the completed-on-time test.
				inSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL " 
						+"AND DATE_ADD(mo_flow_biz_info.PROCESS_EXPIRE_TIME,INTERVAL 1 MINUTE) > wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR " 
						+"(PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			
			// The parameters bind in order to STARTED_DATE > ? and STARTED_DATE < ?. Both bounds
			// are exclusive.
			Object over = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object in = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			// Each value is written as a quoted string in a single-quoted, JavaScript-style
			// literal, not strict JSON. Example: [{'title':'…','over':'4','in':'9'}].
			sb.append("'over':'");
			// querySqlValue returns the single count value; its toString text, as the driver
			// returns it, is written between quotes.
			sb.append(over.toString());				
			sb.append("',");
			
			sb.append("'in':'");
			sb.append(in.toString());				
			sb.append("'}");
		}
		//已结束
		else if("1".equals(status)){
			// The status "1" branch restricts both counts to STATUS '3' and drops the
			// completion-date comparison used by status "0".
			SimpleDateFormat _f=new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date sdate = null;
			try {
				sdate = f.parse(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp start=new Timestamp(sdate.getTime());
			Date _today=null;
			try {
				_today = f.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp today=new Timestamp(_today.getTime());
			
			overSql = new StringBuffer();
			overSql.append("select count(PROCESS_INS_ID) from  wf_ins_PROCESS,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// Here a finished process counts as overdue when its stored expiry is before the
				// current time, whatever its completion date.
				overSql.append("AND ( STATUS='3') AND ( (PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < sysdate)) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND ( STATUS='3') AND ( (PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(PROCESS_INS_ID) from  wf_ins_PROCESS,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
				sb.append("{'title':'");
				sb.append("协同-已办和当前待办");
				sb.append("',");
			}
			else {
				inSql.append("C_TYPE='1' ");
				sb.append("{'title':'");
				sb.append("公文-已办和当前待办");
				sb.append("',");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// Not overdue means no expiry at all, or an expiry still after the current time;
				// with strict comparisons, an expiry exactly equal to the current time falls in
				// neither count.
				inSql.append("AND ( STATUS='3') AND (  (PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > sysdate)) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND ( STATUS='3') AND (  (PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			
			Object over = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object in = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			sb.append("'over':'");
			sb.append(over.toString());				
			sb.append("',");
			
			sb.append("'in':'");
			sb.append(in.toString());				
			sb.append("'}");
		}else{
			// The remaining branch covers STATUS '1' and '2' only, and its titles differ from the
			// other two branches to match that narrower set.
			SimpleDateFormat _f=new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date sdate = null;
			try {
				sdate = f.parse(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp start=new Timestamp(sdate.getTime());
			Date _today=null;
			try {
				_today = f.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp today=new Timestamp(_today.getTime());
			
			overSql = new StringBuffer();
			overSql.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_process.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// For these open processes, overdue means an expiry already in the past; no
				// completion date is involved.
				overSql.append("AND (STATUS='2' OR STATUS='1') AND (PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < sysdate) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND (STATUS='2' OR STATUS='1') AND (PROCESS_EXPIRE_TIME IS NOT NULL AND PROCESS_EXPIRE_TIME < now()) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_PROCESS.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
				sb.append("{'title':'");
				sb.append("协同-当前待办");
				sb.append("',");
			}
			else {
				inSql.append("C_TYPE='1' ");
				sb.append("{'title':'");
				sb.append("公文-当前待办");
				sb.append("',");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1') AND ( (PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > sysdate) ) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1') AND ( (PROCESS_EXPIRE_TIME IS NULL OR PROCESS_EXPIRE_TIME > now())) AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			}
			Object over = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object in = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			sb.append("'over':'");
			sb.append(over.toString());				
			sb.append("',");
			
			sb.append("'in':'");
			sb.append(in.toString());				
			sb.append("'}");
		}
		// The closing bracket follows whichever branch ran, so "str" holds exactly one object
		// inside the brackets once a query has run.
		sb.append("]");
		
		request.setAttribute("str", sb);
		
		return "h5OverdueList";
	}

	/**
	 * Same grouping as countOverdue, but it counts wf_ins_task rows by RECEIVED_DATE. startTime
	 * and endTime are expected as yyyyMM months, and the output goes to the "legend" and "series"
	 * attributes for the chart view.
	 */
	public String chartOverdue(){
		String type = request.getParameter("flowType");
		String status = request.getParameter("status");
		
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		
		StringBuilder legend = new StringBuilder();
		StringBuilder over = new StringBuilder();
		StringBuilder series = new StringBuilder();
		series.append("[");
		legend.append("[");
		// The legend always lists both labels, even when the series is left empty.
		legend.append("'超期'"+","+"'未超期'");
		
		// With any required parameter missing, the series is "[]" and the legend still holds both
		// labels.
		if(status==null || startTime==null || startTime.isEmpty()  || endTime==null || endTime.isEmpty() ) {
			series.append("]");
			legend.append("]");
						
			request.setAttribute("legend", legend);
			request.setAttribute("series", series);
			
			return "overdueChart";
		}
		
		DataService ds = (DataService)MFormContext.getService("DataService");  

		// sdfp reads the compact yyyyMMddHHmmss form built from the month parameters, and sdf
		// writes the dashed form that Timestamp.valueOf accepts further down.
		SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Appending "01000000" turns a 6-character yyyyMM into a 14-character yyyyMMddHHmmss
			// value for the first day of that month at 00:00:00. The lenient default parser rolls
			// an out-of-range month into the following year instead of failing.
			startTime=sdf.format(sdfp.parse(startTime.concat("01000000")));
			Calendar calender=Calendar.getInstance();
			// The end month is loaded into a Calendar so month and minute arithmetic can be
			// applied before formatting.
			calender.setTime(sdfp.parse(endTime.concat("01000000")));
			// Adding one month and subtracting one minute moves the end to 23:59:00 on the last
			// day of the end month, whatever that month's length. Since RECEIVED_DATE < ? is
			// strict, the final minute of the month is outside the window.
			calender.add(Calendar.MONTH, 1);
			calender.add(Calendar.MINUTE, -1);
			// Example: an end month of February in a non-leap year becomes 1 March at 00:00, then
			// 23:59:00 on 28 February after the minute is taken off.
			endTime=sdf.format(calender.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// If parsing failed above, the raw parameter reaches Timestamp.valueOf. That method
		// requires yyyy-[m]m-[d]d hh:mm:ss and throws IllegalArgumentException otherwise.
		Timestamp start=Timestamp.valueOf(startTime);
		Timestamp today=Timestamp.valueOf(endTime);
		
		StringBuffer overSql = null;
		StringBuffer inSql = null;
		// Status "0" covers task STATUS 1, 2 and 3, "1" only STATUS 3, and any other value STATUS
		// 1 and 2, matching the three branches of countOverdue.
		if("0".equals(status)){
			overSql = new StringBuffer();
			// Each statement counts TASK_IID over the inner join of wf_ins_task and
			// mo_flow_biz_info on EXATTRIBUTEA = C_UUID, so tasks without an item row are left
			// out.
			overSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// A task is overdue here if it was last modified after its expiry or its expiry is
				// already past. This holds for open and finished tasks alike.
				overSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
			}
			else {
				inSql.append("C_TYPE='1' ");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// Not overdue means an expiry after the last modification, no expiry at all, or an
				// expiry still in the future.
				inSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > sysdate)) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1' OR STATUS='3') AND ((EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) OR (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now())) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			
			// o and i are the overdue and not-overdue counts, both bound to the same start and end
			// Timestamps.
			Object o = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object i = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			// The value is a bare number and the name key is unquoted. The overdue item always
			// comes first, matching the legend order.
			series.append("{'value':");
			series.append(o.toString());
			series.append(",name:'超期'},");
			
			series.append("{'value':");
			series.append(i.toString());
			series.append(",name:'未超期'}");
		}
		//已结束
		else if("1".equals(status)){
			// This branch compares only stored columns and never the current time, so it needs no
			// separate Oracle and Mysql text.
			overSql = new StringBuffer();
			// Finished tasks are judged by stored columns alone: overdue when last modified after
			// the expiry.
			overSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			overSql.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			
			inSql = new StringBuffer();
			inSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
			}
			else {
				inSql.append("C_TYPE='1' ");
			}
			//获取未超期的
			inSql.append("AND STATUS='3' AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE > LAST_MODIFIED_DATE) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");

			// A finished task with no expiry, or last modified exactly at its expiry, is counted
			// in neither query.
			Object o = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object i = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			series.append("{'value':");
			series.append(o.toString());
			series.append(",name:'超期'},");
			
			series.append("{'value':");
			series.append(i.toString());
			series.append(",name:'未超期'}");
		}
		else{
			overSql = new StringBuffer();
			overSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) overSql.append("C_TYPE='3' ");
			else overSql.append("C_TYPE='1' ");
			//获取超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// Open tasks are overdue once their expiry has passed; the last modification time
				// is not compared.
				overSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				overSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NOT NULL AND EXPIRED_DATE < now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			
			inSql = new StringBuffer();
			inSql.append("select count(TASK_IID) from  wf_ins_task,mo_flow_biz_info where mo_flow_biz_info.C_UUID=wf_ins_task.EXATTRIBUTEA AND ");
			if("0".equals(type)) {
				inSql.append("C_TYPE='3' ");
			}
			else {
				inSql.append("C_TYPE='1' ");
			}
			//获取未超期的
			if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				// Open tasks with no expiry, or an expiry still ahead, count as not overdue.
				inSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE >sysdate) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}
			else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
				inSql.append("AND (STATUS='2' OR STATUS='1') AND (EXPIRED_DATE IS NULL OR EXPIRED_DATE > now()) AND RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
			}

			Object o = ds.querySqlValue(overSql.toString(), new Object[]{start,today}, null);
			Object i = ds.querySqlValue(inSql.toString(), new Object[]{start,today}, null);
			
			series.append("{'value':");
			series.append(o.toString());
			series.append(",name:'超期'},");
			
			series.append("{'value':");
			series.append(i.toString());
			series.append(",name:'未超期'}");
		}

		// Both arrays are closed here for all three status branches; the early return closed them
		// itself.
		series.append("]");
		legend.append("]");
					
		request.setAttribute("legend", legend);
		request.setAttribute("series", series);
		
		return "overdueChart";
	}


    /**
     * Writes {"rows": str} straight to the response writer and returns null, so no view is
     * rendered; the posted text is passed through without being checked.
     */
    public String h5CountNode() {
        String str = request.getParameter("str");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rows", str);
        try {
            PrintWriter out = response.getWriter();
            out.write(jsonObject.toString());
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }


    /**
     * Lists, per activity of one template's processes, the activity name, item title and
     * WORK_DURATION for items started in the window, with grid paging. An ajax request gets a
     * script written to the response and a null return; any other request gets request attributes
     * and the h5NodeList view. Because getWriter is called outside a try block, an IOException
     * propagates to the caller.
     */
    public String countNode() throws IOException {
        Timestamp startTime = null;
        Timestamp endTime = null;
        // Paging starts at page 1 with 10 rows; start becomes a zero-based row offset, and
        // totalSize stays null unless a page object is built.
        int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
        Long totalSize = null;
        int start = 1;
        // The content type is set before getWriter is called, so the UTF-8 charset applies to the
        // ajax script.
        response.setContentType("text/html;charset=utf-8");
        // 设定接收的字符编码
        try {
            // Setting the request encoding only affects parameters not yet read, which is why it
            // comes before every getParameter call below.
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        String dataGridId = request.getParameter("dataGridId");
        // The page number comes from a fixed parameter name, while the page-size parameter name is
        // built from dataGridId.
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        request.getParameter("QueryField002");
        // For a dataGridId of "DataGrid001" this reads
        // "DataGrid001_brpageDataGrid001_dynamic_perpage_count"; a missing dataGridId makes the
        // name start with "null_".
        String pageSizeStr = request.getParameter(dataGridId + "_" + "brpageDataGrid001" + "_dynamic_perpage_count");

        // A page size of "0" is treated as absent, so the default of 10 remains.
        if ("0".equals(pageSizeStr)) {
            pageSizeStr = null;
        }
        if (curPageNumStr != null && curPageNumStr.length() > 0) {
            // The page number is trimmed before parsing; a non-numeric value throws
            // NumberFormatException out of the action.
            curPageNum = Integer.parseInt(curPageNumStr.trim());

        }
        if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
            pageSize = Integer.parseInt(pageSizeStr.trim());

        }

        // start is a row offset, not a page number: page 1 gives 0 and page 4 with 25 rows gives
        // 75.
        start = (curPageNum - 1) * pageSize;
        String templet = request.getParameter("templetId");
        String start1 = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        // Unlike most actions here, a missing bound is widened to a far past or far future
        // midnight, so an absent date leaves that side of the window open instead of emptying the
        // result.
        if (start1 != null && !start1.equals("")) {
            start1 = start1 + " 00:00:00";
        } else {
            start1 = "1800-01-01 00:00:00";
        }
        // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss, so a supplied date in any other shape
        // throws IllegalArgumentException.
        startTime = Timestamp.valueOf(start1);

        if (end != null && !end.equals("")) {
            end = end + " 00:00:00";
        } else {
            end = "4000-01-01 00:00:00";
        }
        endTime = Timestamp.valueOf(end);
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // str1 collects the rows as a single-quoted array literal, for example
        // [{'name':'…','title':'…','time':'1小时30分'}].
        StringBuilder str1 = new StringBuilder();
        str1.append("[");

        // Without a templetId no query runs: the grid gets "[]", paging stays at 1, 0 and 10, and
        // totalSize stays null, which the ajax script writes as the text null.
        if (templet != null && !templet.isEmpty()) {
            List<?> list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            StringBuffer sqlPage = new StringBuffer();
            StringBuffer sqlAll = new StringBuffer();
            // Activities are joined to their item through PROCESS_INS_ID = C_PIID; the columns
            // ACTIVITY_NAME, WORK_DURATION and C_TITLE are read below as o[0], o[1] and o[2].
            sqlPage.append("select ACTIVITY_NAME,WORK_DURATION,mo_flow_biz_info.C_TITLE "
                    + " from  wf_ins_activity,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=C_PIID AND ");
            sqlPage.append("C_PLATE_ID=? "
                    + " AND  C_START_TIME > ? AND C_START_TIME < ? ");
            // Neither statement limits rows in SQL; the offset and page size go to PageVO instead.
            sqlAll.append("select ACTIVITY_NAME,WORK_DURATION,mo_flow_biz_info.C_TITLE "
                    + " from  wf_ins_activity,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=C_PIID AND ");
            sqlAll.append("C_PLATE_ID=? "
                    + " AND  C_START_TIME > ? AND C_START_TIME < ?");
            // The array follows the placeholder order: C_PLATE_ID first, then the lower and upper
            // C_START_TIME bounds, both strict.
            Object[] params = new Object[3];
            params[0] = templet;
            params[1] = startTime;
            params[2] = endTime;

            // sqlPage and sqlAll carry the same filters, so list and allData hold the same rows;
            // allData is used only for its size as the paging total.
            list = dataService.querySqlList(sqlPage.toString(), params, null);

            //用于获取分页所需size
            List allData = dataService.querySqlList(sqlAll.toString(), params, null);

            // The page object receives the rows, the offset, the page size and the total count;
            // the paging values read back from it replace the local ones.
            Page page = new PageVO(list, start, pageSize, allData.size());
            request.getParameter("DataGrid001_brpageDataGrid001_dynamic_perpage_count");

            curPageNum = page.getCurrentPageNumber();

            //设置此处的totalPageNum为新的分页对象返回的totalPageNum
            if (list != null) {
                // totalPageNum is taken from the page object whenever list is not null, and falls
                // back to 1 otherwise.
                totalPageNum = page.getTotalPageNumber();
            } else {
                totalPageNum = 1;
            }
            pageSize = page.getPageSize();
            totalSize = page.getTotalSize();


            // Rows are written from the page object's data list.
            List lists = page.getDataList();
            for (int i = 0; i < lists.size(); i++) {
                Object[] o = (Object[]) lists.get(i);
                str1.append("{'name':'");
                str1.append(o[0].toString());
                str1.append("',");
                str1.append("'title':'");
                str1.append(o[2].toString());
                str1.append("',");
                str1.append("'time':'");
                // WORK_DURATION goes through dateSub as a whole number of minutes, so 90 becomes
                // 1小时30分; a null duration shows "-".
                if (o[1] != null) {
                    str1.append(dateSub(o[1].toString()));
                } else {
                    str1.append("-");
                }
                if (i != list.size() - 1) {
                    str1.append("'},");
                } else {
                    str1.append("'}");
                }
            }
        }
        str1.append("]");

        StringBuffer resultSB = null;
        // For ajax requests the grid is filled by a generated script: one data call and two
        // paginator calls, all between the start and end markers.
        if (isAjaxRequest()) {
            PrintWriter out = response.getWriter();
            resultSB = new StringBuffer();
            resultSB.append(writeAjaxStart());
            // dataGridId passes through escapeJs before it sits inside a quoted script string;
            // str1 is inserted as a literal argument, not as a string.
            resultSB.append("Matrix.getMatrixComponentById(" + "'" + escapeJs(dataGridId) + "')" + ".setData("); //设置表格数据
            resultSB.append(str1);
            resultSB.append(");");
            // The same four paging values fill the paginators named brpageDataGrid001 and
            // blpageDataGrid001, each tied to 'DataGrid001'.
            resultSB.append("Matrix.fillDataPaginator('" + "brpageDataGrid001" + "',"
                    + curPageNum + "," + totalPageNum + "," + pageSize + ","
                    + "'DataGrid001'," + totalSize + ");");
            resultSB.append("Matrix.fillDataPaginator('" + "blpageDataGrid001" + "',"
                    + curPageNum + "," + totalPageNum + "," + pageSize + ","
                    + "'DataGrid001'," + totalSize + ");");
            resultSB.append(writeAjaxEnd());
            out.write(resultSB.toString());
            // The paging attributes are also set on the ajax path, though the method returns null
            // there after writing the script.
            request.setAttribute("curPageNum", curPageNum);
            request.setAttribute("totalPageNum", totalPageNum);
            request.setAttribute("pageSize", pageSize);
            request.setAttribute("totalSize", totalSize);

        } else {
            // Non-ajax requests get the literal and paging values as attributes for the h5NodeList
            // view.
            request.setAttribute("str", str1);
            request.setAttribute("curPageNum", curPageNum);
            request.setAttribute("totalPageNum", totalPageNum);
            request.setAttribute("pageSize", pageSize);
            request.setAttribute("totalSize", totalSize);
            return "h5NodeList";
        }

        return null;
    }

    /**
     * 环节耗时统计->图表模块
     */
    public String chartNode() throws UnsupportedEncodingException, ParseException {
        // Dates stay null when absent, and a comparison with a null bound is never true in SQL, so
        // the query then returns no rows and the chart arrays stay empty.
        Timestamp startTime = null;
        Timestamp endTime = null;

        String templet = request.getParameter("templetId");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");


        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (start != null && !start.equals("")) {
            start = start + " 00:00:00";
            startTime = Timestamp.valueOf(start);
        }
        if (end != null && !end.equals("")) {
            end = end + " 00:00:00";
            endTime = Timestamp.valueOf(end);
        }


        StringBuilder legend = new StringBuilder();
        StringBuilder xAxis = new StringBuilder();
        StringBuilder series = new StringBuilder();
        // The arrays are opened before the optional query and closed after it, so they are
        // well-formed literals even without a templetId.
        series.append("[");
        xAxis.append("[");
        // The legend always holds one label, the average handling time, whether or not rows are
        // found.
        legend.append("[");

        //设置图例
        legend.append("'平均处理时间'");


        // Only a non-empty templetId triggers the query.
        if (templet != null && !templet.isEmpty()) {
            List<?> list = null;

            DataService dataService = (DataService) MFormContext.getService("DataService");
            StringBuffer sqlPage = new StringBuffer();
            // Columns ACTIVITY_NAME and WORK_DURATION are read as o[0] and o[1]; there is no GROUP
            // BY, so each activity row becomes its own axis entry and a name can repeat.
            sqlPage.append("select ACTIVITY_NAME, WORK_DURATION from "
                    + " wf_ins_activity,mo_flow_biz_info where wf_ins_activity.PROCESS_INS_ID=C_PIID AND ");
            // This chart filters on RECEIVED_DATE, while countNode filters on C_START_TIME, so the
            // list and the chart can cover different rows for the same dates.
            sqlPage.append("C_PLATE_ID=? "
                    + " AND  RECEIVED_DATE> ? AND RECEIVED_DATE < ? ");
            Object[] params = new Object[3];
            params[0] = templet;
            params[1] = startTime;
            params[2] = endTime;

            list = dataService.querySqlList(sqlPage.toString(), params, null);
            //设置X轴和对应数据
            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[]) list.get(i);
                // A null row adds nothing to either array.
                if (o != null) {
                    // Every entry but the last gets a trailing comma, and each row adds one label
                    // and one value, which keeps the two arrays the same length.
                    if (i != list.size() - 1) {
                        xAxis.append("'");
                        xAxis.append(o[0].toString());
                        xAxis.append("',");
                        // Durations are written as quoted strings, and a null duration is charted
                        // as '0'.
                        if (o[1] != null) {
                            series.append("'");
                            series.append(o[1].toString());
                            series.append("',");
                        } else {
                            series.append("'");
                            series.append("0");
                            series.append("',");
                        }
                    } else {
                        xAxis.append("'");
                        xAxis.append(o[0].toString());
                        xAxis.append("'");
                        if (o[1] != null) {
                            series.append("'");
                            series.append(o[1].toString());
                            series.append("'");
                        } else {
                            series.append("'");
                            series.append("0");
                            series.append("'");
                        }
                    }
                }
            }
        }
        series.append("]");
        xAxis.append("]");
        legend.append("]");

        // The three StringBuilders are stored as they are; the nodeChart view reads their text.
        request.setAttribute("legend", legend);
        request.setAttribute("xAxis", xAxis);
        request.setAttribute("series", series);


        return "nodeChart";
    }


    /**
     * Same pass-through as the other h5 methods: {"rows": str} goes to the response and null is
     * returned, so no view is rendered.
     */
    public String h5CountOverTime() {
        String str = request.getParameter("str");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rows", str);
        try {
            PrintWriter out = response.getWriter();
            out.write(jsonObject.toString());
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the process instances of one template started within the window, optionally limited by
     * status flags, with grid paging. Each row shows the title, run time, overdue time, deadline
     * term and instance id. Ajax requests get a grid script and a null return; other requests get
     * attributes and the h5OverTimeList view.
     */
    public String countOverTime() throws UnsupportedEncodingException {

        Timestamp startTime = null;
        Timestamp endTime = null;
        int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
        // totalSize starts at 0 here, so without a templetId the paginators receive 0 rather than
        // null.
        Long totalSize = Long.parseLong("0");
        int startPage = 1;

        response.setContentType("text/html;charset=utf-8");
        // 设定接收的字符编码
        try {
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        request.getParameter("QueryField002");
        String pageSizeStr = request.getParameter(dataGridId + "_" + "brpageDataGrid001" + "_dynamic_perpage_count");

        if ("0".equals(pageSizeStr)) {
            pageSizeStr = null;
        }
        if (curPageNumStr != null && curPageNumStr.length() > 0) {
            curPageNum = Integer.parseInt(curPageNumStr.trim());

        }
        if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
            pageSize = Integer.parseInt(pageSizeStr.trim());

        }

        // startPage is a row offset despite its name: page 2 with 10 rows gives 10.
        startPage = (curPageNum - 1) * pageSize;


        String templet = request.getParameter("templetId");
        String start = request.getParameter("startTime");
        String end = request.getParameter("endTime");
        // Each flag counts as set only when its value is exactly "1"; any other value, null
        // included, leaves that status out.
        String complete = request.getParameter("complete");
        String notFinish = request.getParameter("notFinish");
        String cutout = request.getParameter("cutout");


        // A missing date leaves its Timestamp null; the bound then compares against NULL in SQL
        // and no rows match.
        if (start != null && !start.equals("")) {
            start = start + " 00:00:00";
            startTime = Timestamp.valueOf(start);
        }
        if (end != null && !end.equals("")) {
            end = end + " 00:00:00";
            endTime = Timestamp.valueOf(end);
        }
        // sql_in starts as "(" and gains one STATUS test per set flag, joined by OR; complete and
        // cutout together give "(STATUS='3' OR STATUS='4') AND ".
        String sql_in = "(";
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder str = new StringBuilder();
        str.append("[");

        if (templet != null && !templet.isEmpty()) {
            List<?> list = null;
            DataService dataService = (DataService) MFormContext.getService("DataService");
            StringBuffer sqlPage = new StringBuffer();
            // Columns are read below by position: title o[0], STARTED_DATE o[1], deadline type
            // o[2], deadline value o[3], work duration o[4], over duration o[5], instance id o[6]
            // and template o[7].
            sqlPage.append("select C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_OVER_DURATION,C_PIID,C_PLATE_ID "
                    + " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
            if ("1".equals(complete)) {
                sql_in += "STATUS='3'";
            }
            if ("1".equals(notFinish)) {
                if ("1".equals(complete)) {
                    sql_in += " OR ";
                }
                sql_in += "STATUS='2'";
            }
            if ("1".equals(cutout)) {
                if ("1".equals(complete) || "1".equals(notFinish)) {
                    sql_in += " OR ";
                }
                sql_in += "STATUS='4'";
            }
            // With no flag set, sql_in is still just "(" and is reset to an empty string, so
            // neither statement gets a status filter.
            if (!sql_in.endsWith("(")) {
                sql_in += ") AND ";
                sqlPage.append(sql_in);
            } else {
                sql_in = "";
            }
            // The Oracle text groups by every selected column; both texts order by STARTED_DATE
            // descending, so the newest instances come first.
            if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                sqlPage.append("C_PLATE_ID=? "
                        + " AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_OVER_DURATION,C_PIID,C_PLATE_ID "
                        + "order by STARTED_DATE desc  ");
            } else {
                sqlPage.append("C_PLATE_ID=? "
                        + " AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_PLATE_ID "
                        + "order by STARTED_DATE desc  ");
            }
            // sqlSize repeats the filters of sqlPage and is run only for its row count, which the
            // page object uses as the total.
            StringBuffer sqlSize = new StringBuffer();
            sqlSize.append("select C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_OVER_DURATION,C_PIID "
                    + " from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
            sqlSize.append(sql_in);
            if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
                sqlSize.append("C_PLATE_ID=? "
                        + " AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_TITLE,STARTED_DATE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_OVER_DURATION,C_PIID,C_PLATE_ID  "
                        + "order by STARTED_DATE desc ");
            } else {
                sqlSize.append("C_PLATE_ID=? "
                        + " AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_PLATE_ID  "
                        + "order by STARTED_DATE desc ");
            }


            // The array follows the placeholder order after the optional status test: template id,
            // then the strict lower and upper STARTED_DATE bounds.
            Object[] params = new Object[3];
            params[0] = templet;
            params[1] = startTime;
            params[2] = endTime;

            list = dataService.querySqlList(sqlPage.toString(), params, null);
            //用于获取分页所需size
            List allData = dataService.querySqlList(sqlSize.toString(), params, null);

            // The page object receives the rows, the offset, the page size and the total; its
            // values replace the local paging variables.
            Page page = new PageVO(list, startPage, pageSize, allData.size());

            curPageNum = page.getCurrentPageNumber();
            //设置此处的totalPageNum为新的分页对象返回的totalPageNum
            totalPageNum = page.getTotalPageNumber();
            pageSize = page.getPageSize();
            totalSize = page.getTotalSize();

            for (int i = 0; i < list.size(); i++) {
                Object[] o = (Object[]) list.get(i);
                str.append("{'title':'");
                str.append(o[0].toString());
                str.append("',");
                str.append("'runTime':'");
                // C_WORK_DURATION and C_OVER_DURATION go through dateSub as whole minutes, so 150
                // reads 2小时30分; null shows "-".
                if (o[4] != null) {
                    str.append(dateSub(o[4].toString()));
                } else {
                    str.append("-");
                }
                str.append("',");
                str.append("'overTime':'");
                if (o[5] != null) {
                    str.append(dateSub(o[5].toString()));
                } else {
                    str.append("-");
                }
                str.append("',");
                str.append("'term':'");
                // Deadline types 1, 2 and 3 append the deadline value with an hours, days or
                // months label, so type 2 with value 5 gives "5天". Another type, or a null value,
                // leaves the term empty, and a null type shows "-".
                if (o[2] != null) {
                    if (Integer.parseInt(o[2].toString()) == 1) {
                        if (o[3] != null) {
                            str.append(o[3] + "小时");
                        }
                    } else if (Integer.parseInt(o[2].toString()) == 2) {
                        if (o[3] != null) {
                            str.append(o[3] + "天");
                        }
                    } else if (Integer.parseInt(o[2].toString()) == 3) {
                        if (o[3] != null) {
                            str.append(o[3] + "月");
                        }
                    }
                } else {
                    str.append("-");
                }
                str.append("',");
                str.append("'piid':'");
                // The instance id is appended as an object, so a null id is written as the text
                // null.
                str.append(o[6]);
                if (i != list.size() - 1) {
                    str.append("'},");
                } else {
                    str.append("'}");
                }

            }
        }
        str.append("]");
        StringBuffer resultSB = null;
        try {
            // Ajax requests get the grid script and a null return; an exception anywhere in this
            // block is only printed, after which the method falls through to return the view name.
            if (isAjaxRequest()) {
                PrintWriter out = response.getWriter();
                resultSB = new StringBuffer();
                resultSB.append(writeAjaxStart());
                resultSB.append("Matrix.getMatrixComponentById(" + "'" + escapeJs(dataGridId) + "')" + ".setData("); //设置表格数据
                resultSB.append(str);
                resultSB.append(");");
                resultSB.append("Matrix.fillDataPaginator('" + "brpageDataGrid001" + "',"
                        + curPageNum + "," + totalPageNum + "," + pageSize + ","
                        + "'DataGrid001'," + totalSize + ");");
                resultSB.append("Matrix.fillDataPaginator('" + "blpageDataGrid001" + "',"
                        + curPageNum + "," + totalPageNum + "," + pageSize + ","
                        + "'DataGrid001'," + totalSize + ");");
                resultSB.append(writeAjaxEnd());
                out.write(resultSB.toString());
                request.setAttribute("curPageNum", curPageNum);
                request.setAttribute("totalPageNum", totalPageNum);
                request.setAttribute("pageSize", pageSize);
                request.setAttribute("totalSize", totalSize);
                return null;
            } else {
                request.setAttribute("str", str);
                request.setAttribute("curPageNum", curPageNum);
                request.setAttribute("totalPageNum", totalPageNum);
                request.setAttribute("pageSize", pageSize);
                request.setAttribute("totalSize", totalSize);

                // The raw filters go back to the view; start and end already carry the appended "
                // 00:00:00", or stay null when absent.
                request.setAttribute("templetId", templet);
                request.setAttribute("startTime", start);
                request.setAttribute("endTime", end);
                request.setAttribute("complete", complete);
                request.setAttribute("notFinish", notFinish);
                request.setAttribute("cutout", cutout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "h5OverTimeList";
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }




	/**
	 * Charts each process instance of one template, started within the window and passing the same
	 * status flags as countOverTime, as two series values: its run duration and its deadline
	 * converted to minutes.
	 */
	public String chartOverTime() throws UnsupportedEncodingException, NumberFormatException, ParseException {
		Timestamp startTime = null;
		Timestamp endTime = null;
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
        String complete = request.getParameter("complete");
		String notFinish = request.getParameter("notFinish");
		 String cutout = request.getParameter("cutout");
				// Date handling matches countOverTime: midnight is appended, an absent date leaves
				// a null bound, and a null bound matches no rows.
				if (start != null && !start.equals("")) {
					start = start + " 00:00:00";
					startTime = Timestamp.valueOf(start);
				}
				if (end != null && !end.equals("")) {
					end = end + " 00:00:00";
					endTime = Timestamp.valueOf(end);
				}
				// sql_in collects the STATUS tests for the set flags, as in countOverTime.
				String sql_in = "(";
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// 运行超时分析相关代码
				                      //数据区
				StringBuilder legend = new StringBuilder();
				StringBuilder xAxis = new StringBuilder();
				StringBuilder series = new StringBuilder();
				// series_2 holds the deadline baseline in minutes, next to series holding the run
				// time.
				StringBuilder series_2 = new StringBuilder();
				//数据区括号
				xAxis.append("[");
				series.append("[");
				series_2.append("[");
				if (templet != null && !templet.isEmpty()) {
					List list = null;
					DataService dataService = (DataService) MFormContext.getService("DataService");
					StringBuffer sql_1 = new StringBuffer();
					// Columns are read by position: title o[0], work duration o[1], deadline type
					// o[2] and deadline value o[3].
					sql_1.append("select C_TITLE,C_WORK_DURATION,C_DEADLINE_TYPE,C_DEADLINE_VALUE  from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
					if("1".equals(complete)){
						sql_in+="STATUS='3'";
					}
					
					if("1".equals(notFinish)){
		                 if("1".equals(complete)){
							 sql_in=sql_in+" OR ";
						 }
						  sql_in+="STATUS='2'";
                    }
					
					if("1".equals(cutout)){
						// This if/else-if adds the OR exactly when either earlier flag was set,
						// the same outcome as countOverTime's combined test.
						if("1".equals(complete)){
							sql_in=sql_in+" OR ";
						 }
						 else if("1".equals(notFinish)){
							 sql_in=sql_in+" OR ";
						 }
						   sql_in+="STATUS='4'";
                     }
					
					// When no flag is set, sql_in is simply not appended, so every status passes.
					if(!sql_in.endsWith("(")){
						sql_in=sql_in+") AND ";
						sql_1.append(sql_in);
					}
					sql_1.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
                	
					// Parameters follow the placeholder order: template id, then the strict lower
					// and upper STARTED_DATE bounds.
					Object[] params = new Object[] { templet, startTime, endTime };
					list = dataService.querySqlList(sql_1.toString(), params,null);
					for(int i=0;i<list.size();i++){
						Object[] o = (Object[]) list.get(i);
                          //x轴
						xAxis.append("'");
						// One axis label per instance, taken from its title; rows are not grouped,
						// so titles can repeat.
						xAxis.append(o[0].toString());
							    //运行时长
						series.append("'");
						// Run time is charted only when both the deadline value and the duration
						// exist; otherwise '0' is written, so an instance without a deadline also
						// shows no run time.
						if(o[3]!=null && o[1]!=null){
							series.append(o[1].toString());
						}else{
							series.append("0");
						}
                           //基准时长
						series_2.append("'");
						// Hours times 60, days times 60×24 and months times 60×24×30 give the
						// deadline in minutes, so 2 days gives 2880. A type other than 1, 2 or 3
						// appends nothing and leaves an empty '' entry.
						if(o[3]!=null && o[2]!=null){
							if(Integer.parseInt(o[2].toString())==1){
								if(o[3]!=null){
									series_2.append(Integer.parseInt(o[3].toString())*60);
								}
							}
							else if(Integer.parseInt(o[2].toString())==2){
								if(o[3]!=null){
									series_2.append(Integer.parseInt(o[3].toString())*60*24);
								}
							}
							else if(Integer.parseInt(o[2].toString())==3){
								if(o[3]!=null){
									series_2.append(Integer.parseInt(o[3].toString())*60*24*30);
									
								}
							}
							
						}else{
							series_2.append(0);
						}
						
						// Each row adds one entry to all three arrays and only the last omits the
						// comma, so labels and both series stay aligned by index.
						if(i!=(list.size())-1){
							xAxis.append("',");
							series.append("',");
							series_2.append("',");
						}else{
							xAxis.append("'");
							series.append("'");
							series_2.append("'");
						}
						
					} 
				}
				
				xAxis.append("]");
				series.append("]");
				series_2.append("]");
				
				
				// The legend order, run time then baseline, matches series_1 then series_2.
				legend.append("['运行时长'"+","+"'基准时长']");
				
				
				request.setAttribute("legend", legend);
				request.setAttribute("xAxis", xAxis);
				// The run-time builder is stored under the name series_1, next to series_2 for the
				// baseline.
				request.setAttribute("series_1", series);
				request.setAttribute("series_2", series_2);
			
		return "overTimeChart";
	}
	
	/**
	 * Another pass-through: the posted str is wrapped as {"rows": str}, written and closed, and
	 * null is returned.
	 */
	public String h5CountEfficiency(){
		
		String str = request.getParameter("str");
		PrintWriter out = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", str);

			out = response.getWriter();
               
			out.write(jsonObject.toString());
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
		
	}

	/**
	 * Lists each process instance of one template started within the window with its deadline
	 * term, run time and an efficiency ratio of planned to actual minutes, with grid paging. Ajax
	 * requests get a grid script; others get attributes and the h5EfficiList view.
	 */
	public String countEfficiency() throws UnsupportedEncodingException {
		Timestamp startTime = null;
		Timestamp endTime = null;
		
		int curPageNum = 1;
		int totalPageNum = 0;
		int pageSize = 10;
		// totalSize starts at 0, so an empty query still gives the paginators a number.
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String dataGridId = request.getParameter("dataGridId");
        String curPageNumStr = request.getParameter("brpageDataGrid001_page");
        request.getParameter("QueryField002");
        // The page-size parameter name is built from dataGridId, as in the other grid actions.
        String pageSizeStr =request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		
        if ("0".equals(pageSizeStr)) {
			pageSizeStr = null;
		}
		if (curPageNumStr != null && curPageNumStr.length() > 0) {
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}

		// startPage is a row offset: page 2 with 20 rows gives 20.
		startPage = (curPageNum - 1) * pageSize;
		
		
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		//查询时间赋给查询sql
				if (start != null && !start.equals("")) {
					start = start + " 00:00:00";
					startTime = Timestamp.valueOf(start);
				}
				if (end != null && !end.equals("")) {
					end = end + " 00:00:00";
					endTime = Timestamp.valueOf(end);
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 运行效率分析相关代码
				                      //数据区
				StringBuilder str = new StringBuilder();
				//数据区括号
				str.append("[");
				// No templetId means no query, and the grid gets "[]" with the initial paging
				// values.
				if (templet != null && !templet.isEmpty()) {
					List list = null;
					DataService dataService = (DataService) MFormContext.getService("DataService");
					StringBuffer sql_1 = new StringBuffer();
					// Columns are read by position: title o[0], deadline type o[1], deadline value
					// o[2], work duration o[3] and instance id o[4].
					sql_1.append("select C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE, C_WORK_DURATION,C_PIID  from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			
					// Grouping by every selected column collapses identical rows into one, and
					// sql_size does the same so the total matches.
					sql_1.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_PIID  ");
					
					 StringBuffer sql_size = new StringBuffer();//分页参数使用
                		sql_size.append("select C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE, C_WORK_DURATION,C_PIID  from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
                		sql_size.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE,C_WORK_DURATION,C_PIID ");
                	    
					// Parameters follow the placeholder order: template id, then the strict lower
					// and upper STARTED_DATE bounds.
					Object[] params = new Object[] { templet, startTime, endTime };
					list = dataService.querySqlList(sql_1.toString(), params,null); 
					 List allData = dataService.querySqlList(sql_size.toString(),params, null);
                    
                    
                     // The page object's current page, page count, size and total replace the
                     // local paging values.
                     Page comprePage = new PageVO(list, startPage, pageSize,
    						allData.size());
    				curPageNum = comprePage.getCurrentPageNumber();
    				totalPageNum = comprePage.getTotalPageNumber();
    				pageSize = comprePage.getPageSize();
    				totalSize = comprePage.getTotalSize();
					for(int i=0;i<list.size();i++){
						Object[] o = (Object[]) list.get(i);
                          
                          str.append("{'title':'");
                          str.append(o[0].toString());
                          
                          str.append("',");
//                        任务期限
                          str.append("'term':'");
						// The term shows the deadline value with an hours, days or months label by
						// type, so type 1 with value 8 gives "8小时"; a null type shows "-".
						if(o[1]!=null){
				             if(Integer.parseInt(o[1].toString())==1){
				            	 if(o[2]!=null){
				            		 str.append(o[2]+"小时");// 计划时长
				            	 }
				             }else if(Integer.parseInt(o[1].toString())==2){
				            	 if(o[2]!=null){
				            		 str.append(o[2]+"天");// 计划时长
				            	 }
				             }else if(Integer.parseInt(o[1].toString())==3){
				            	 if(o[2]!=null){
				            		 str.append(o[2]+"月");// 计划时长
				            	 }
				             }
						}else{
							str.append("-");
						}
						
			    		  str.append("',");
//			    		  流程模板
			    		  str.append("'template':'");			    		
			    		  // The template id comes from the request and is placed inside single
			    		  // quotes, so it goes through escapeJsString first.
			    		  str.append(escapeJsString(templet));			    		
		                  str.append("',");
//		                  运行时长			    		  
			    		  str.append("'runTime':'");
			    		  if(o[3]!=null){
			    			 // The duration is rounded to a whole number first because dateSub
			    			 // parses a long; 90.6 becomes 91, shown as 1小时31分.
			    			 str.append(dateSub(Math.round(Double.parseDouble(o[3].toString()))+""));
			    		  
			    		  }else{
			    			 str.append("-");
			    		  }
			    		  str.append("',");
			    		  
			    		  str.append("'effici':'");
			    		  
			    	   	// Efficiency is the deadline in minutes divided by the work duration: type
			    	   	// 2 with value 1 is 1440 minutes, and over 720 gives "2.00". A zero or
			    	   	// missing duration or a missing deadline value shows "-".
			    	   	if(o[3]!=null && o[2]!=null && !"0".equals(o[3].toString())){
							if(Integer.parseInt(o[1].toString())==1){
								if(o[2]!=null){
									// The "#.00" pattern always prints two decimals and drops a
									// leading zero, so a ratio of one half prints as ".50".
									DecimalFormat df = new DecimalFormat("#.00");
									str.append((df.format((Double.parseDouble(o[2].toString()))*60/Long.parseLong(o[3].toString()))));// 计划时长
									
								}
							}
							else if(Integer.parseInt(o[1].toString())==2){
								if(o[2]!=null){
									DecimalFormat df = new DecimalFormat("#.00");
									str.append((df.format((Double.parseDouble(o[2].toString()))*60*24/Long.parseLong(o[3].toString()))));
								}
							}
							else if(Integer.parseInt(o[1].toString())==3){
								if(o[2]!=null){
									DecimalFormat df = new DecimalFormat("#.00");
									str.append((df.format((Double.parseDouble(o[2].toString()))*60*24*30/Long.parseLong(o[3].toString()))));
									
								}
							}
							
						}else{
							str.append("-");
		    			  } 
			    	   	str.append("',");
//			    	   	流程实例id
			    		  str.append("'piid':'");	
			    		  // The instance id is appended as an object, so a null id reads as the
			    		  // text null.
			    		  str.append(o[4]);	
			    		  
						
						if(i!=(list.size())-1){
							str.append("'},");
						}else{
							str.append("'}");
						}
						
					} 
				}
				
				str.append("]");
				// 其坐标轴数据源由人为编制sql语句动态生成，需人工编写分页参数
				
		    
				try {
					StringBuffer resultSB = null;
					// Ajax requests receive the grid script between the start and end markers,
					// then a null return.
					if(isAjaxRequest()) {
						PrintWriter out = response.getWriter();
						resultSB = new StringBuffer();
					
//                       json数据后有分号
						resultSB.append(writeAjaxStart());
						// Here the grid id goes through escapeJsString, which escapes quotes,
						// backslash and markup characters, rather than escapeJs.
						resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
						
						resultSB.append(str);
						resultSB.append(");");
						// Both paginators get the same current page, page count, size and total.
						resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001',").append(curPageNum).append(",").append(totalPageNum).append(",").append(pageSize).append(",'DataGrid001',").append(totalSize).append(");");
					
						resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001',").append(curPageNum).append(",").append(totalPageNum).append(",").append(pageSize).append(",'DataGrid001',").append(totalSize).append(");");
					   resultSB.append(writeAjaxEnd());
						
						out.write(resultSB.toString());
						
						request.setAttribute("curPageNum", curPageNum);
						request.setAttribute("totalPageNum", totalPageNum);
						request.setAttribute("pageSize", pageSize);
						request.setAttribute("totalSize", totalSize);
						
						return null;
					}else {
//非ajax请求：把查询结果交给前台页面
							request.setAttribute("str", str);
							request.setAttribute("curPageNum", curPageNum);
							request.setAttribute("totalPageNum", totalPageNum);
							request.setAttribute("pageSize", pageSize);
							request.setAttribute("totalSize", totalSize);
							// The template id and the padded dates go back to the view next to the
							// data and paging values.
							request.setAttribute("templetId", templet);
							request.setAttribute("startTime", start);
							request.setAttribute("endTime", end);
							
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		// An exception in the block above is only printed, after which the view name is returned
		// even on the ajax path.
		return "h5EfficiList";
	}
	
   /**
    * Charts, for each process instance of one template started within the window, its work
    * duration and its efficiency ratio of deadline minutes to work duration, for the efficiChart
    * view.
    */
   public String chartEfficiency() throws UnsupportedEncodingException{
		
	   Timestamp startTime = null;
		Timestamp endTime = null;
		String templet = request.getParameter("templetId");//流程模板
		String start = request.getParameter("startTime");//开始时间
		String end = request.getParameter("endTime");//结束时间
				SimpleDateFormat sdf = new SimpleDateFormat(
			   "yyyy-MM-dd HH:mm:ss");
				// Missing dates leave null bounds, so the query matches no rows and every array
				// stays "[]".
				if (start != null && !start.equals("")) {
					start = start + " 00:00:00";
					startTime = Timestamp.valueOf(start);
				}
				if (end != null && !end.equals("")) {
					end = end + " 00:00:00";
					endTime = Timestamp.valueOf(end);
				}
				//运行时长
				                      //数据区
				StringBuilder legend = new StringBuilder();
				StringBuilder xAxis = new StringBuilder();
				StringBuilder series_1 = new StringBuilder();
				StringBuilder series_2 = new StringBuilder();
				//数据区括号
				xAxis.append("[");
				series_1.append("[");
				series_2.append("[");
				if (templet != null && !templet.isEmpty()) {
					List list = null;
					DataService dataService = (DataService) MFormContext.getService("DataService");
					StringBuffer sql_1 = new StringBuffer();
					// Columns are read by position: title o[0], deadline type o[1], deadline value
					// o[2] and work duration o[3]; unlike countEfficiency there is no GROUP BY, so
					// duplicate rows each get an entry.
					sql_1.append("select C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE, C_WORK_DURATION  from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
					sql_1.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
					Object[] params = new Object[] { templet, startTime, endTime };
					list = dataService.querySqlList(sql_1.toString(), params,null); 
					// Each row adds one label and one value to each series; only the last row's
					// entries omit the comma, keeping all three arrays aligned.
					for(int i=0;i<list.size();i++){
						Object[] o = (Object[]) list.get(i);
						if(i!=(list.size())-1){
			               
						xAxis.append("'");
						xAxis.append(o[0].toString());
						xAxis.append("',");
						series_2.append("'");
						// The ratio is appended unformatted: type 1 with value 2 is 120 minutes,
						// and over 60 minutes gives 2.0. A zero or missing duration or a missing
						// deadline value gives 0.
						if(o[3]!=null && o[2]!=null && !"0".equals(o[3].toString())){
							if(Integer.parseInt(o[1].toString())==1){
								if(o[2]!=null){
									series_2.append(((Double.parseDouble(o[2].toString()))*60/Long.parseLong(o[3].toString())));
								}
							}
							else if(Integer.parseInt(o[1].toString())==2){
								if(o[2]!=null){
									series_2.append(((Double.parseDouble(o[2].toString()))*60*24/Long.parseLong(o[3].toString())));
								}
							}
							else if(Integer.parseInt(o[1].toString())==3){
								if(o[2]!=null){
									series_2.append(((Double.parseDouble(o[2].toString()))*60*24*30/Long.parseLong(o[3].toString())));
								}
							}
							
						}else{
							series_2.append(0);
						}
		    			  series_2.append("',");
		    			  // series_1 takes the raw work duration, or 0 when it is null.
		    			  if(o[3]!=null){
		    			  series_1.append("'");
		    			  series_1.append(o[3]);
		    			  series_1.append("',");
		    			    
		    			  }else{
		    				  series_1.append("'");
		    				 series_1.append(0);
		    				 series_1.append("',");  
		    			  }
					
						}else{
                       
						// The last row repeats the same rules without the trailing commas.
						xAxis.append("'");
						xAxis.append(o[0].toString());
						xAxis.append("'");
						
						series_2.append("'");
						
						
						if(o[3]!=null && o[2]!=null && !"0".equals(o[3].toString())){
				    		  
							if(Integer.parseInt(o[1].toString())==1){
								if(o[2]!=null){
									series_2.append((Double.parseDouble(o[2].toString()))*60/Long.parseLong(o[3].toString()));
								}
							}
							else if(Integer.parseInt(o[1].toString())==2){
								if(o[2]!=null){
									series_2.append((Double.parseDouble(o[2].toString()))*60*24/Long.parseLong(o[3].toString()));
								}
							}
							else if(Integer.parseInt(o[1].toString())==3){
								if(o[2]!=null){
									series_2.append((Double.parseDouble(o[2].toString()))*60*24*30/Long.parseLong(o[3].toString()));
								}
							}
							
						}else{
							series_2.append(0);
		    			  } 
		    			  series_2.append("'");
		    			  
		    			  if(o[3]!=null){
				    			  series_1.append("'");
				    			  series_1.append(o[3]);
				    			  series_1.append("'");
				    			    
				    			  }else{
				    				  series_1.append("'");
				    				 series_1.append(0);
				    				 series_1.append("'");  
				    			  }
						
						}
					} 
				}
				
				xAxis.append("]");
				series_1.append("]");
				series_2.append("]");
				
				
				// The legend order, run time then efficiency, matches series_1 then series_2.
				legend.append("['运行时长'"+","+"'运行效率']");
				
				
				request.setAttribute("legend", legend);
				request.setAttribute("xAxis", xAxis);
				request.setAttribute("series_1", series_1);
				request.setAttribute("series_2", series_2);
			
		return "efficiChart";
	}
   
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

   /**
    * Echo action: wraps the posted str as {"rows": str}, writes it to the response and returns
    * null.
    */
   public String h5CountImprove(){
		
		String str = request.getParameter("str");
		PrintWriter out = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", str);

			out = response.getWriter();
               //输出json字符串
			out.write(jsonObject.toString());
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
		
	}

	/**
	 * 流程耗时比对
	 */
	public String countImprove() throws UnsupportedEncodingException{
		// Compares run times of one process definition across two start-date intervals. The result
		// is put on the request as "str" for the h5ImproveList view.
		Timestamp startTime=null;
		Timestamp endTime=null;
		Timestamp startTime_2=null;
		Timestamp endTime_2=null;
		String templet= request.getParameter("templetId");
		String start= request.getParameter("startTime");
		String end= request.getParameter("endTime");
		String start_2= request.getParameter("startTime_2");
		String end_2= request.getParameter("endTime_2");
		// Dates must arrive as yyyy-MM-dd. Midnight is appended so Timestamp.valueOf accepts them;
		// any other shape throws IllegalArgumentException. A blank or missing date leaves the
		// bound null.
		if(start!=null&&!start.equals("")){
			start=start+" 00:00:00";
			startTime=Timestamp.valueOf(start);
		}
		if(start_2!=null&&!start_2.equals("")){
			start_2=start_2+" 00:00:00";
			startTime_2=Timestamp.valueOf(start_2);
		}
		// The end bound is also midnight, and the query compares strictly. Processes started on
		// the end day itself therefore fall outside the interval.
		if(end!=null&&!end.equals("")){
			end=end+" 00:00:00";
			endTime=Timestamp.valueOf(end);
		}
		if(end_2!=null&&!end_2.equals("")){
			end_2=end_2+" 00:00:00";
			endTime_2=Timestamp.valueOf(end_2);
		}
		// Parses the database date strings. Run times depend on o[1] and o[3] printing in this
		// pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder str=new StringBuilder();
		str.append("[");
		if(templet!=null && !templet.isEmpty()){
		   List list=null;
		   List list_2=null;
		   DataService dataService = (DataService)MFormContext.getService("DataService");
		   StringBuffer sql_1 = new StringBuffer();
		   StringBuffer sql_2 = new StringBuffer();
		   // sql_1 reads instance id, STARTED_DATE, EXPIRED_DATE and COMPLETED_DATE as o[0] to
		   // o[3], for instances of the given process definition.
		   sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
		   sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
		   sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
		   sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
		   Object[]  params=new Object[]{templet,startTime,endTime};
		   // The minimum starts at Double.MAX_VALUE, so the first run time replaces it.
		   double min_1=Double.MAX_VALUE;
		   // The maximum starts at Double.MIN_VALUE, the smallest positive double rather than the
		   // most negative, so any positive run time replaces it.
		   double max_1=Double.MIN_VALUE;
		   double sum_1=0;
		   double min_2=Double.MAX_VALUE;
		   double max_2=Double.MIN_VALUE;
		   double sum_2=0;
		   list=dataService.querySqlList(sql_1.toString(), params, null);//区间一
		   for(int i=0;i<list.size();i++){
			   Object[] o = (Object[]) list.get(i);
			   Date begin_2 = null;
			   Date ended_2 = null;
			   try {
				   // The dates are parsed from their toString text; DateFormat.parse stops at the
				   // end of the pattern, so a trailing part after the seconds, such as fractional
				   // seconds, is ignored.
				   begin_2 = sdf.parse(o[1].toString());
				   ended_2= sdf.parse(o[3].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			   // Run time is in milliseconds; a two-hour run gives 7200000.
			   double runTime=ended_2.getTime()-begin_2.getTime();
			   // Minimum, maximum and sum are tracked in one pass; the average is formed later by
			   // dividing the sum by the row count.
			   if(min_1>runTime){
				   min_1=runTime;
			   }
			   if(max_1<runTime){
				   max_1=runTime;
			   } 
			   sum_1+=runTime;
		   }
		   // The second interval uses its own bounds from startTime_2 and endTime_2.
		   Object[]  params_2=new Object[]{templet,startTime_2,endTime_2};
		   // Interval two also runs sql_1, so both intervals count only instances with a
		   // COMPLETED_DATE.
		   list_2=dataService.querySqlList(sql_1.toString(), params_2, null);//区间二
		   for(int i=0;i<list_2.size();i++){
			   Object[] o = (Object[]) list_2.get(i);
			   Date begin_2 = null;
			   Date ended_2 = null;
			   double runTime=0;
			   // A row missing either date counts as a zero run time. It still adds one to the
			   // divisor and can set min_2 to 0.
			   if(o[1]!= null && o[3]!=null){
				   try {
					   begin_2 = sdf.parse(o[1].toString());
					   ended_2= sdf.parse(o[3].toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				   runTime=ended_2.getTime()-begin_2.getTime();
			   }else{
				   runTime=0;
			   }
			 
			   if(min_2>runTime){
				   min_2=runTime;
			   }
		       if(max_2<runTime){
				   max_2=runTime;
			   }
			   sum_2+=runTime;
		   }  
		   // An interval with no rows is written with avg '0' and '-' for max and min.
		   if(list.size()>0){
			   str.append("{'name':'区间一',");
			   str.append("'avg':'");
			   if(list.size()>0){
			     // getTimesub turns the average milliseconds into day, hour and minute text; an
			     // average of 5400000 reads 1小时30分.
			     str.append(getTimesub(sum_1/list.size()));
			   }else{
				   str.append("0");
			   }
			   str.append("','max':'");
			   // max and min use the same conversion, so a run under one second reads "-".
			   str.append(getTimesub(max_1));
			   str.append("','min':'");
			   str.append(getTimesub(min_1));
			   str.append("'},");
		   }else{
			   str.append("{'name':'区间一',");
			   str.append("'avg':'");
			   if(list.size()>0){
			     str.append(getTimesub(sum_2/list.size()));
			   }else{
				   str.append("0");
			   }
			   str.append("','max':'");
			   str.append("-");
			   str.append("','min':'");
			   str.append("-");
			   str.append("'},");
		   }
		   // No comma follows this object, since it is always the last of exactly two entries.
		   if(list_2.size()>0){
			   str.append("{'name':'区间二',");
			   str.append("'avg':'");
			   if(list_2.size()>0){
			     str.append(getTimesub(sum_2/list_2.size()));
			   }else{
				   str.append("0");
			   }
			   str.append("','max':'");
			   str.append(getTimesub(max_2));
			   str.append("','min':'");
			   str.append(getTimesub(min_2));
			   str.append("'}");
		   }else{
			   str.append("{'name':'区间二',");
			   str.append("'avg':'");
			   if(list_2.size()>0){
			     str.append(getTimesub(sum_2/list_2.size()));
			   }else{
				   str.append("0");
			   }
			   str.append("','max':'");
			   str.append("-");
			   str.append("','min':'");
			   str.append("-");
			   str.append("'}");
		   }
		}  
		// Without a templetId the result is just "[]". Otherwise it is a two-element array quoted
		// with single quotes, for example
		// [{'name':'区间一','avg':..,'max':..,'min':..},{'name':'区间二',..}].
		str.append("]");
		request.setAttribute("str", str);
		return "h5ImproveList";
	}
	/**
	 * 结果对比图形
	 */
	public String chartImprove() throws UnsupportedEncodingException{
		// Builds chart data from the same two intervals, but only the averages reach the series.
		Timestamp startTime=null;
		Timestamp endTime=null;
		Timestamp startTime_2=null;
		Timestamp endTime_2=null;
		String templet= request.getParameter("templetId");
		String start= request.getParameter("startTime");
		String end= request.getParameter("endTime");
		String start_2= request.getParameter("startTime_2");
		String end_2= request.getParameter("endTime_2");
		// Dates are padded and parsed as in countImprove, so an absent date leaves a null bound
		// that matches no rows.
		if(start!=null&&!start.equals("")){
			start=start+" 00:00:00";
			startTime=Timestamp.valueOf(start);
		}
		
		if(start_2!=null&&!start_2.equals("")){
			start_2=start_2+" 00:00:00";
			startTime_2=Timestamp.valueOf(start_2);
		}
		if(end!=null&&!end.equals("")){
			end=end+" 00:00:00";
			endTime=Timestamp.valueOf(end);
		}
		if(end_2!=null&&!end_2.equals("")){
			end_2=end_2+" 00:00:00";
			endTime_2=Timestamp.valueOf(end_2);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder legend=new StringBuilder();
		StringBuilder xAxis=new StringBuilder();
		StringBuilder series=new StringBuilder();
		series.append("[");
		xAxis.append("[");
		if(templet!=null && !templet.isEmpty()){
	       List list=null;
		   List list_2=null;
		   DataService dataService = (DataService)MFormContext.getService("DataService");
		   StringBuffer sql_1 = new StringBuffer();
		   StringBuffer sql_2 = new StringBuffer();
		   // The same sql_1 text serves both intervals here too, so only completed instances are
		   // averaged.
		   sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
		   sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
		   sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
		   sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
		   Object[]  params=new Object[]{templet,startTime,endTime};
		   double min_1=Double.MAX_VALUE;
		   double max_1=Double.MIN_VALUE;
		   double sum_1=0;
		   double min_2=Double.MAX_VALUE;
		   double max_2=Double.MIN_VALUE;
		   double sum_2=0;
		   // Interval one is queried with startTime and endTime.
		   list=dataService.querySqlList(sql_1.toString(), params, null);
		   for(int i=0;i<list.size();i++){
			   Object[] o = (Object[]) list.get(i);
			   Date begin_2 = null;
			   Date ended_2 = null;
			   try {
				   begin_2 = sdf.parse(o[1].toString());
				   ended_2= sdf.parse(o[3].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			   double runTime=ended_2.getTime()-begin_2.getTime();
			   if(min_1>runTime){
				   min_1=runTime;
			   }
			   if(min_1>runTime){
				   min_1=runTime;
			   } 
			   sum_1+=runTime;
		   }
		   Object[]  params_2=new Object[]{templet,startTime_2,endTime_2};
		   // Interval two reuses the statement with its own bounds.
		   list_2=dataService.querySqlList(sql_1.toString(), params_2, null);
		   for(int i=0;i<list_2.size();i++){
			   Object[] o = (Object[]) list_2.get(i);
			   Date begin_2 = null;
			   Date ended_2 = null;
			   try {
				   begin_2 = sdf.parse(o[1].toString());
				   ended_2= sdf.parse(o[3].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			   double runTime=ended_2.getTime()-begin_2.getTime();
			   if(min_2>runTime){
				   min_2=runTime;
			   }
		       if(max_2<runTime){
				   max_2=runTime;
			   }
			   sum_2+=runTime;
		   }
		   // The x-axis labels and series values must stay in the same order: interval one first,
		   // interval two second.
		   xAxis.append("'区间一','区间二'");
		   // Each average is written between single quotes, and an interval with no rows gets '0'.
		   series.append("'");
		   // average run time in hours
		   if(list.size()>0){
		     // Converts average milliseconds to hours, 3600000 ms per hour; an average of 5400000
		     // gives 1.5.
		     series.append(sum_1/list.size()/3600000);
		   }else{
			 series.append("0");
		   }
		   series.append("','");
		   if(list_2.size()>0){
			   // The second average follows after a "','" separator, giving a literal like
			   // ['1.5','2.25'].
			   series.append(sum_2/list_2.size()/3600000);
		   }else{
			 series.append("0");
		   }
		   series.append("'");
		}
		xAxis.append("]");
		series.append("]");
		// A single legend label, run duration, covers both averages.
		legend.append("['运行时长']");
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series", series);
		return "improveChart";
	}
	/**
	 * Echoes the "str" parameter back unchanged as {"rows": str} on the response writer. Returning
	 * null means no view name is handed back.
	 */
	public String h5Comprehensive(){
		String str = request.getParameter("str");
		try {
			PrintWriter out = this.response.getWriter();
			JSONObject object = new JSONObject();
			object.put("rows", str);
			out.write(object.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
		



	public String comprehensive() {
		// "#.##" prints at most two decimals and no trailing zeros, so 25.0 prints "25" and 33.333
		// prints "33.33".
		DecimalFormat df = new DecimalFormat("#.##");
		int curPageNum = 1;
		int totalPageNum = 0;
		int pageSize = 10;
		Long totalSize = Long.parseLong("0");
		int startPage = 1;
		// map is filled from MO_DOC_TEMPLATE with template UUID to template name, and supplies the
		// titles below.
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
		// The page-number parameter has a fixed name, while the page-size parameter name is built
		// from dataGridId.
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
			// Every template row is loaded on each request before the main query; tem[0] is the
			// UUID and tem[1] the name.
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
				// Columns are title o[0], instance count o[1], template id o[2], average work
				// duration o[3] and average over duration o[4], one row per C_PLATE_ID; only
				// instances with a COMPLETED_DATE count.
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
				// Templates with the most completed instances come first.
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
				List data = dataService.querySqlList(sql.toString(),params,null);
				// Same filter as the listing query but without ordering. Only its row count is
				// used, as the total for paging.
				List allData = dataService.querySqlList(sql_size.toString(),params,null);
				// The page object receives the rows, the row offset, the page size and the total
				// row count from sql_size.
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
				// An instance counts as overdue when C_COMPLETED_TIME is later than
				// PROCESS_EXPIRE_TIME; a null completion time makes the comparison unknown in SQL,
				// so open instances are left out.
				sql_2.append("AND C_PLATE_ID=? " + " AND C_COMPLETED_TIME>PROCESS_EXPIRE_TIME AND (PROCESS_EXPIRE_TIME IS NOT NULL) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
				
				//统计模板的刷新周期
				StringBuffer sql_3 = new StringBuffer();
				// sql_3 reads the template's period type and value, used for the refresh time and
				// the efficiency ratio.
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				
				curPageNum =comprePage.getCurrentPageNumber();
				totalPageNum =comprePage.getTotalPageNumber();
				pageSize =comprePage.getPageSize();
				totalSize =comprePage.getTotalSize();
				// Rows are read from the page object's data list.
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
					// Two more queries run for each listed row, the overdue count and the refresh
					// period, so a page of 10 templates costs up to 20 extra queries.
					Object value_2 = dataService.querySqlValue(sql_2.toString(),params_2,null);
					Object[] params_3=new Object[1];
					params_3[0] = templetId[0];
					// The result is cast to Object[], treating the period row as its two columns,
					// C_DATE_TYPE then C_DATE_VALUE.
					Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(), params_3, null);
					// Each row becomes a single-quoted object literal. The title is looked up by
					// template id in the map built from MO_DOC_TEMPLATE.
					str.append("{'title':'");
					str.append(map.get(objects[2]));
					str.append("',");
					
					str.append("'count':'");
					// count is the number of completed instances of this template in the window,
					// as returned by the main query.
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
						// The average work duration is rounded to whole minutes for dateSub, so
						// 89.6 reads 1小时30分.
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
						// The average over duration uses the same rounding and dateSub text, or
						// "-" when it is null.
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
				// The single-template branch reads templetId and totals the instances of its child
				// templates.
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
					
				// The grouped result is read through querySqlValue and cast to a row array o with
				// the same column positions as the listing query.
				Object[] o = (Object[])dataService.querySqlValue(sql.toString(), params, null);

				//统计每个流程的平均审批时长
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				// Both texts average whole days: Oracle subtracts dates into day numbers and
				// rounds them, Mysql's DATEDIFF counts calendar days.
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
				// Here an instance is overdue when COMPLETED_DATE is later than EXPIRED_DATE; a
				// null on either side matches nothing.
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
				// The refresh period is read for templetId itself, not for its child templates.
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
								// The value is shown as stored, without the ".00" trimming applied
								// in the list branch.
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
						// The average work duration is written raw here, not converted by dateSub
						// as in the list branch.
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
					if (value_2 != null) {
						str.append(value_2);
					}
					str.append("',");

					str.append("'overTimeRate':'");
					if (o != null) {
						// The rate uses "#.##", so 1 overdue of 3 gives "33.33%".
						str.append(df.format(Double.parseDouble(value_2.toString())/Double.parseDouble(o[1].toString())*100) + "%");
					}
					str.append("',");
										
					str.append("'avgOverTime':'");
					// The average over duration is rounded and converted by dateSub, or "-" when
					// null.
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


/*
 * Prototype scope gives a new instance each time the bean is requested.
 */
	/**
	 * Builds the four chart series as bracketed, single-quoted array literals plus x-axis labels
	 * for the "comprehensiveChart" view. Entry n of each series belongs to x-axis label n. Without
	 * both dates every array stays "[]".
	 */
	public String chartComprehensive(){
		// type "0" charts every template and any other value charts only templetId; flowType picks
		// the item type.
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
		// map holds template UUID to name and supplies the axis labels.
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
				// This statement reads mo_flow_biz_info alone, filtered on C_START_TIME; columns
				// are title, count, template id, average work duration and average over duration.
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION)  from  mo_flow_biz_info where  ");
				// flowType "0" selects C_TYPE '3'; any other value, including null, selects C_TYPE
				// '1'.
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_START_TIME> ? AND C_START_TIME < ? group by C_PLATE_ID,C_TITLE");
				// listData holds one row per C_PLATE_ID and C_TITLE pair, so a template listed
				// under several titles gives several rows.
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
				// sql_3 reads the template's period type and value for the efficiency series.
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
				for(int i = 0; i<listData.size();i++ ){
					Object object[] = (Object[])listData.get(i);
					Object []params_2 = {object[2],startTime,endTime};
					Object []templetId = {object[2]};
					// Rows whose plate id has no template name in map are left out of all series
					// and labels.
					if (null!=map.get(templetId[0])) {
						// Two extra queries run per charted row: the overdue count and the period
						// row.
						Object value_2 = dataService.querySqlValue(sql_2.toString(), params_2, null);
						Object []templetIds ={templetId[0]};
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
							// series_3 takes the instance count from the main query and series_4
							// the overdue count from sql_2.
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
				// The single-template branch reads templetId and builds exactly one entry per
				// array.
				String templetId = request.getParameter("templetId");
				Object []params = {templetId,startTime,endTime};
				// Column positions differ from the all-template branch: count o[1], average work
				// duration o[2] and average over duration o[3].
				sql.append("select  C_TITLE,COUNT(1),AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from   wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? group by C_PLATE_ID,C_TITLE");
				// The grouped row is read through querySqlValue and cast to Object[].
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
				// params is reused for sql_2, whose placeholders also run template id, start, end.
				Object value_2 = dataService.querySqlValue(sql_2.toString(), params, null);
				Object []params_2 = {templetId};
				Object returnObj = dataService.querySqlValue(sql_3.toString(), params_2, null);
				dateRefe=(Object[])returnObj;
				xAxis.append("'");
				// The axis label is the template name from map, or the text null when the id is
				// unknown.
				xAxis.append(map.get(templetId));
				xAxis.append("'");
				series_1.append("'");
				// Efficiency divides by o[2], the average work duration in this row's column
				// layout.
				if(o!=null&&o[2]!=null&&!"0".equals(o[2].toString())){
						if(Integer.parseInt(dateRefe[0].toString())==1){
							if(dateRefe[1]!=null)
								series_1.append( Double.parseDouble(dateRefe[1].toString())*60/Double.parseDouble(o[2].toString()));
							else
								series_1.append(0);
						}else if(Integer.parseInt(dateRefe[0].toString())==2){
							if(dateRefe[1]!=null)
								series_1.append( Double.parseDouble(dateRefe[1].toString())*24*60/Double.parseDouble(o[2].toString()));
							else
								series_1.append(0);
						}else if(Integer.parseInt(dateRefe[0].toString())==3){
							if(dateRefe[1]!=null)
								series_1.append( Double.parseDouble(dateRefe[1].toString())*30*24*60/Double.parseDouble(o[2].toString()));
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
					// value_2 is appended as returned, so an absent count reads as the text null.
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
		// Every array is stored even when no query ran, so the view always finds all six
		// attributes.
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


	/**
	 * 点击统计中的流程数，则列出流程相关数据
	 */
	public String countFlow() {
        // Lists, per process and publishing department, the started, finished, overdue and pending
        // counts for items started by a department or a user within the window, with a grid script
        // for ajax requests. type "0" spans every process definition except defaultFlow; any other
        // type limits rows to the flow of templetId.
        int curPageNum = 1;//当前页码
		int totalPageNum = 0;//总页数
		int pageSize = 10;//当页默认页显示数据量
		Long totalSize = Long.parseLong("0");//数据库中分页总数据
        int startPage = 1;		
		response.setContentType("text/html;charset=utf-8");
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		request.getParameter("QueryField002");
        // The page-size parameter name is built from dataGridId, as in the other grid actions.
        String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");//每页分页数量
        if("0".equals(pageSizeStr)){
        	pageSizeStr = null;
        }
		if(curPageNumStr != null && curPageNumStr.length() > 0){
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if(pageSizeStr != null && pageSizeStr.trim().length() > 0){
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
        startPage = (curPageNum - 1) * pageSize;

		// unionId holds the department or user id that narrows every statement below.
		String unionId = "";
		String flowType = request.getParameter("flowType");
		String type = request.getParameter("type");
		// statisType "0" filters on the starter's department, any other value on the starter user.
		String statisType = request.getParameter("statisType");	
		
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		// A plain date gains midnight so sdf can parse it below.
		if(start != null && !start.equals("")){
			start = start + " 00:00:00";
		}
		
		if(end != null && !end.equals("")){
			end = end + " 00:00:00";
		}
		
		
		StringBuilder str = new StringBuilder();
		str.append("[");
		// Without both dates no query runs and the grid gets "[]" with the initial paging values.
		if(start != null && !start.isEmpty() && end != null && !end.isEmpty()){
			if("0".equals(statisType)){
				unionId = request.getParameter("depId");	
			}else{
				unionId = request.getParameter("userId");
			}		
			// unionId is concatenated into the SQL below, so its quotes are escaped
			if(unionId != null){
				unionId = unionId.replace("'", "''");
				if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					// Mysql also reads backslash as an escape inside string literals, so it is
					// doubled there.
					unionId = unionId.replace("\\", "\\\\");
				}
			}
			
			DataService dataService = (DataService) MFormContext.getService("DataService");
			new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(start!=null && start.trim().length()==16){
				start=start+":00";
			}
			if(end!=null && end.trim().length()==16){
				end=end+":00";
			}
			Date startDate = null;
			try {
				startDate = sdf.parse(start);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The parsed start becomes the strict lower C_START_TIME or STARTED_DATE bound of
			// every statement.
			Timestamp startTime = new Timestamp(startDate.getTime());
			new GregorianCalendar();
			Date endDate = null;
			try {
				endDate = sdf.parse(end);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Timestamp endTime = new Timestamp(endDate.getTime());
			// type "0" lists every process definition except defaultFlow, one row per process and
			// publishing department.
			if("0".equals(type)){
				StringBuffer sql = new StringBuffer(); //发起流程数
				Object[] params = {startTime,endTime};
				// Columns are process name o_1[0], count o_1[1], process definition id o_1[2],
				// department name o_1[3] and publishing department id o_1[4].
				sql.append("select t.PROCESS_NAME,COUNT(b.C_PUB_DEP_ID),t.PROCESS_DEF_ID,d.DEP_NAME,b.C_PUB_DEP_ID from  wf_ins_process t,mo_flow_biz_info b,mf_org_dep d where d.SEQUENCE_ID=b.C_PUB_DEP_ID AND b.C_PIID=t.PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql.append(" b.C_TYPE='3' ");
				}else{
					sql.append(" b.C_TYPE='1' ");
				}
				sql.append(" AND (b.C_STATUS='2' OR b.C_STATUS='3') ");
				if("0".equals(statisType)){
					// A missing depId or "root" adds no department filter.
					if(unionId != null && !"root".equals(unionId)){
						sql.append(" AND b.C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					// In user mode the clause is always added; a null userId becomes the text
					// 'null' inside the quotes.
					sql.append(" AND b.C_STARTER_ID='" + unionId + "' ");
				}
				// Rows are ordered by process name and publishing department, the order the side
				// statements also use, since they are matched to these rows by index.
				sql.append(" AND b.C_START_TIME > ? AND b.C_START_TIME < ? AND t.PROCESS_DEF_ID<>'defaultFlow' group by t.PROCESS_NAME,b.C_PUB_DEP_ID,t.PROCESS_DEF_ID,d.DEP_NAME  ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> listData = dataService.querySqlList(sql.toString(), params, null);
				StringBuffer sql_1 = new StringBuffer(); //发起并完成流程数
				// Each side statement returns one summed value per group: here the number of items
				// with C_STATUS '3'.
				sql_1.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID  AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_1.append(" AND  C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_1.append(" AND  C_STARTER_ID='" + unionId + "' ");
				}
				sql_1.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> issused = dataService.querySqlList(sql_1.toString(), params, null);
				StringBuffer sql_2 = new StringBuffer(); //逾期流程数
				StringBuffer sql_2_sum = new StringBuffer(); 
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					// An item is overdue when it completed after its expiry, or is still open at
					// STATUS 1 or 2 with its expiry already passed; the Mysql text allows one
					// extra minute before a completion counts as late.
					sql_2.append("select sum(case when ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < sysdate AND (wf_ins_process.STATUS=1 OR wf_ins_process.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_process,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_process.PROCESS_INS_ID=C_PIID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_2.append("select sum(case when ( (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND DATE_ADD(mo_flow_biz_info.PROCESS_EXPIRE_TIME,INTERVAL 1 MINUTE) < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < now() AND (wf_ins_process.STATUS=1 OR wf_ins_process.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_process,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_process.PROCESS_INS_ID=C_PIID AND ");
				}
				sql_2_sum.append("select EXPIRED_DATE, LAST_MODIFIED_DATE from  mo_flow_biz_info,wf_ins_process,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND wf_ins_process.PROCESS_INS_ID=C_PIID AND ");
				if("0".equals(flowType)){
					sql_2.append(" C_TYPE='3' ");
					sql_2_sum.append(" C_TYPE='3' ");
				}else{
					sql_2.append(" C_TYPE='1' ");
					sql_2_sum.append(" C_TYPE='1' ");
				}
				sql_2.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				sql_2_sum.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_2.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
						sql_2_sum.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_2.append(" AND C_STARTER_ID='" + unionId + "' ");
					sql_2_sum.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_2.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_2_sum.append(" AND ((mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < wf_ins_process.COMPLETED_DATE  AND wf_ins_process.STATUS=3) OR (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < sysdate AND (wf_ins_process.STATUS=1 OR wf_ins_process.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_2_sum.append(" AND ((mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND DATE_ADD(mo_flow_biz_info.PROCESS_EXPIRE_TIME,INTERVAL 1 MINUTE) < wf_ins_process.COMPLETED_DATE AND wf_ins_process.STATUS=3) OR (mo_flow_biz_info.PROCESS_EXPIRE_TIME IS NOT NULL AND mo_flow_biz_info.PROCESS_EXPIRE_TIME < now() AND (wf_ins_process.STATUS=1 OR wf_ins_process.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				}
				List<?> overdue = dataService.querySqlList(sql_2.toString(), params, null);
				StringBuffer sql_5 = new StringBuffer(); //逾期任务数
				StringBuffer sql_5_sum = new StringBuffer();
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_5.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_5.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND DATE_ADD(wf_ins_task.EXPIRED_DATE,INTERVAL 1 MINUTE) < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now() AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) then 1 else 0 end) from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND  wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				}
				sql_5_sum.append("select EXPIRED_DATE, LAST_MODIFIED_DATE from  mo_flow_biz_info,wf_ins_task,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND wf_ins_task.PROCESS_INS_ID=C_PIID AND ");
				if("0".equals(flowType)){
					sql_5.append(" C_TYPE='3' ");
					sql_5_sum.append(" C_TYPE='3' ");
				}else{
					sql_5.append(" C_TYPE='1' ");
					sql_5_sum.append(" C_TYPE='1' ");
				}
				sql_5.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				sql_5_sum.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_5.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
						sql_5_sum.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_5.append(" AND C_STARTER_ID='" + unionId + "' ");
					sql_5_sum.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_5.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_5_sum.append(" AND ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_5_sum.append(" AND ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND DATE_ADD(wf_ins_task.EXPIRED_DATE,INTERVAL 1 MINUTE) < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now() AND (wf_ins_task.STATUS=1 OR wf_ins_task.STATUS=2))) AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				}
				dataService.querySqlList(sql_5.toString(), params, null);
				StringBuffer sql_3 = new StringBuffer(); //待办事宜数
				// backlog sums the items with C_STATUS '2' in each group.
				sql_3.append("select SUM(case when(C_STATUS='2' )then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where SEQUENCE_ID=C_PUB_DEP_ID AND C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_3.append(" C_TYPE='3' ");
				}else{
					sql_3.append(" C_TYPE='1' ");
				}
				sql_3.append(" AND (C_STATUS='2' OR C_STATUS='3') ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_3.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_3.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_3.append(" AND C_START_TIME > ? AND C_START_TIME < ? AND PROCESS_DEF_ID<>'defaultFlow' group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> backlog = dataService.querySqlList(sql_3.toString(), params, null);
				
				// All rows form one page: offset 0 and a page size equal to the row count.
				if(listData != null && listData.size()>0){
					Page test = new PageVO(listData,0,listData.size(),listData.size());
					curPageNum = test.getCurrentPageNumber();
					totalPageNum = test.getTotalPageNumber();
					pageSize = test.getPageSize();
					totalSize = test.getTotalSize();
				}
				
				// The side lists are read by index without a size check, so each must return as
				// many rows, in the same order, as listData.
				for(int i=0;i<listData.size();i++){
					Object[] o_1 = (Object[]) listData.get(i);  //发起流程数
					Object o_2 = issused.get(i);    //发起并完成流程数
					Object o_3 = overdue.get(i);    //逾期流程数
					Object o_5 = backlog.get(i);    //待办事宜数					
					str.append("{'title':'");
					str.append(o_1[0]);
					str.append("',");
					str.append("'depName':'");
					str.append(o_1[3]);
					str.append("',");
					str.append("'depId':'");
					// depId shows "-" when the publishing department id is null.
					str.append(o_1[4] != null ? o_1[4] : "-");
					str.append("',");
					str.append("'send':'");
					str.append(o_1[1]);
					str.append("',");
					str.append("'piid':'");
					// piid carries the process definition id from o_1[2], not an instance id.
					str.append(o_1[2]);
					str.append("',");
					str.append("'issused':'");
					str.append(o_2);
					str.append("',");
					str.append("'overdue':'");
					str.append(o_3);
					str.append("',");
					str.append("'backlog':'");
				    if(o_5 != null) {
				    	str.append(o_5);
				    } else {
				    	str.append("-");
				    }
					
					if(i != (listData.size() -1)){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}else{
				// Otherwise one template is reported: its flow uuid is looked up and used as the
				// process definition filter.
				String templetId = request.getParameter("templetId");
				// templetId is concatenated into the SQL below, so its quotes are escaped
				if(templetId != null){
					templetId = templetId.replace("'", "''");
					if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
						templetId = templetId.replace("\\", "\\\\");
					}
				}
				// The template's c_flow_uuid replaces templetId and fills the PROCESS_DEF_ID
				// placeholder of every statement below.
				String sql = "select c_flow_uuid from mo_doc_template where c_uuid='" + templetId + "'";
				templetId = (String)dataService.querySqlValue(sql, null, null);
				
				// Parameters follow the placeholder order shared by these statements: the two
				// STARTED_DATE bounds, then PROCESS_DEF_ID.
				Object[] params = {startTime,endTime,templetId};
				
				StringBuffer sql_1 = new StringBuffer(); //发起流程数
				// Column positions differ from the type "0" branch: department name is o_1[2] and
				// the definition id o_1[3], and the department is joined through C_STARTER_DEP_ID.
				sql_1.append("select p.PROCESS_NAME,COUNT(p.PROCESS_INS_ID),d.DEP_NAME,p.PROCESS_DEF_ID,b.C_PUB_DEP_ID from wf_ins_process p,mo_flow_biz_info b,mf_org_dep d  where b.C_PIID=p.PROCESS_INS_ID AND b.C_STARTER_DEP_ID=d.SEQUENCE_ID AND ");
				if("0".equals(flowType)){
					sql_1.append(" b.C_TYPE='3' ");
				}else{
					sql_1.append(" b.C_TYPE='1' ");
				}
				sql_1.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				sql_1.append(" AND (b.C_STATUS='2' OR b.C_STATUS='3' OR b.C_STATUS='4' OR b.C_STATUS='5')  ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_1.append(" AND b.C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_1.append(" AND b.C_STARTER_ID='" + unionId + "' ");
				}
				
				sql_1.append(" AND p.STARTED_DATE> ? AND p.STARTED_DATE < ? AND p.PROCESS_DEF_ID=?  group by p.PROCESS_NAME,b.C_PUB_DEP_ID,p.PROCESS_DEF_ID,d.DEP_NAME ORDER BY p.PROCESS_NAME,b.C_PUB_DEP_ID");
				List<?> listData = dataService.querySqlList(sql_1.toString(), params, null);
				StringBuffer sql_1_1 = new StringBuffer(); //发起并完成流程数
				sql_1_1.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_1_1.append(" C_TYPE='3' ");
				}else{
					sql_1_1.append(" C_TYPE='1' ");
				}
				sql_1_1.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_1_1.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_1_1.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_1_1.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME,C_PUB_DEP_ID,PROCESS_DEF_ID  ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> issused = dataService.querySqlList(sql_1_1.toString(), params, null);
				StringBuffer sql_3_1 = new StringBuffer(); //逾期流程数
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					// Here the overdue sum counts tasks, not items, over the join of process, item
					// and task rows.
					sql_3_1.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate)) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_3_1.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}
				if("0".equals(flowType)){
					sql_3_1.append(" C_TYPE='3'  ");
				}else{
					sql_3_1.append(" C_TYPE='1' ");
				}
				sql_3_1.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_3_1.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_3_1.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_3_1.append(" AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=? group by wf_ins_process.PROCESS_NAME,mo_flow_biz_info.C_PUB_DEP_ID,wf_ins_process.PROCESS_DEF_ID  ORDER BY wf_ins_process.PROCESS_NAME,mo_flow_biz_info.C_PUB_DEP_ID");
				List<?> overdue = dataService.querySqlList(sql_3_1.toString(), params, null);
				StringBuffer sql_3_2 = new StringBuffer(); //逾期任务数
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					sql_3_2.append("select sum(case when ((wf_ins_process.EXPIRED_DATE IS NOT NULL AND wf_ins_process.EXPIRED_DATE < wf_ins_process.LAST_MODIFIED_DATE) OR (wf_ins_process.EXPIRED_DATE IS NOT NULL AND wf_ins_process.EXPIRED_DATE < sysdate)) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				} else if ("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
					sql_3_2.append("select sum(case when ((wf_ins_process.EXPIRED_DATE IS NOT NULL AND wf_ins_process.EXPIRED_DATE < wf_ins_process.LAST_MODIFIED_DATE) OR (wf_ins_process.EXPIRED_DATE IS NOT NULL AND wf_ins_process.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where  C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}
				if("0".equals(flowType)){
					sql_3_2.append(" C_TYPE='3'  ");
				}else{
					sql_3_2.append(" C_TYPE='1' ");
				}
				sql_3_2.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_3_2.append(" AND C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_3_2.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_3_2.append(" AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=? group by wf_ins_process.PROCESS_NAME,mo_flow_biz_info.C_PUB_DEP_ID,wf_ins_process.PROCESS_DEF_ID  ORDER BY wf_ins_process.PROCESS_NAME,mo_flow_biz_info.C_PUB_DEP_ID");
				dataService.querySqlList(sql_3_2.toString(), params, null);
				
				StringBuffer sql_2 = new StringBuffer(); //待办事宜数
				// sql_2 sums items with C_STATUS '2' per group, the pending count.
				sql_2.append("select SUM(case when(C_STATUS='2' )then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_2.append(" C_TYPE='3' ");
				}else{
					sql_2.append(" C_TYPE='1' ");
				}
				sql_2.append(" AND (C_STATUS='2' OR C_STATUS='3' ) ");
				if("0".equals(statisType)){
					if(unionId != null && !"root".equals(unionId)){
						sql_2.append(" AND  C_STARTER_DEP_ID='" +unionId +"' ");
					}
				}else{
					sql_2.append(" AND C_STARTER_ID='" + unionId + "' ");
				}
				sql_2.append(" AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME,C_PUB_DEP_ID,PROCESS_DEF_ID  ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List<?> backlog = dataService.querySqlList(sql_2.toString(), params, null);
				
				// As in the type "0" branch, the side lists are read by index and must line up
				// with listData.
				for(int i=0;i<listData.size();i++){
					Object[] o_1 = (Object[]) listData.get(i);
					Object o_1_1 = issused.get(i);
					Object o_1_2 = overdue.get(i);
					Object o_1_4 = backlog.get(i);
					
					str.append("{'title':'");
					str.append(o_1[0]!= null ? o_1[0] : "-");
					str.append("',");
					str.append("'depName':'");
					str.append(o_1[2]!= null ? o_1[2] : "-");
					str.append("',");
					str.append("'piid':'");
					// piid is the flow uuid looked up from the template, the same for every row.
					str.append(templetId);
					str.append("',");
					str.append("'send':'");
					str.append(o_1[1]!= null ? o_1[1] : "-");
					str.append("',");
					str.append("'issused':'");
					//发起并完成流程数
					str.append(o_1_1!= null ? o_1_1 : "-");
					//逾期流程数
					str.append("',");
					str.append("'overdue':'");
					str.append(o_1_2!= null ? o_1_2 : "-");
					//待办事宜数
					str.append("',");
					str.append("'backlog':'");
					str.append(o_1_4!= null ? o_1_4 : "-");					
					
					if(i != (listData.size() -1)){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}
		}
		// The closing bracket is added on every path.
		str.append("]");
		try{
         StringBuffer resultSB = null;
         if(isAjaxRequest()){
          PrintWriter out = response.getWriter();
          resultSB = new StringBuffer();
          resultSB.append(writeAjaxStart());
          // The grid id goes through escapeJsString before it sits inside the quoted script call.
          resultSB.append("Matrix.getMatrixComponentById('" + escapeJsString(dataGridId) + "').setData(");
          resultSB.append(str);
          resultSB.append(");");
          // Both paginators get the same paging values; in the type "0" branch these come from the
          // single all-rows page.
          resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
          resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001'," + curPageNum + "," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
          resultSB.append(writeAjaxEnd());
          out.write(resultSB.toString());
          
          request.setAttribute("curPageNum",curPageNum);
          request.setAttribute("totalPageNum",totalPageNum);
          request.setAttribute("pageSize",pageSize);
          request.setAttribute("totalSize",totalSize);
          return null;
         }
         
         // Non-ajax requests get the literal and paging values as attributes for the h5FlowList
         // view.
         request.setAttribute("str",str);
         request.setAttribute("curPageNum",curPageNum);
         request.setAttribute("totalPageNum",totalPageNum);
         request.setAttribute("pageSize",pageSize);
         request.setAttribute("totalSize",totalSize);
        }catch(Exception e){
      	  // An exception is only printed, and the view name is returned afterwards even on the
      	  // ajax path.
      	  e.printStackTrace();
        }
        
		return "h5FlowList";
	}

	


/*
 * Prototype scope makes Spring create a new instance for each lookup instead of sharing one.
 */

	/**
	 * 流程办理情况统计图，各流程总和已发、已办、超期、待办数，个数
	 */
	@SuppressWarnings("unchecked")
	public String chartFlow(){
		response.setContentType("text/html;charset=utf-8");
		// The axis and four series are opened here and closed at the end; the legend is written
		// once at the end.
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();
		StringBuilder series_1 = new StringBuilder();
		StringBuilder series_2 = new StringBuilder();
		StringBuilder series_3 = new StringBuilder();
		StringBuilder series_4 = new StringBuilder();
		series_1.append("[");
		series_2.append("[");
		series_3.append("[");
		series_4.append("[");
		xAxis.append("[");
		
		String unionId = "";
		String flowType = request.getParameter("flowType"); //流程类型(0:C_TYPE为3；非0:C_TYPE为1)
		String type = request.getParameter("type"); //流程分类或流程(0:按分类；非0:按流程)
		String statisType = request.getParameter("statisType"); //统计类型(0:部门；非0:个人)
		String start = request.getParameter("startTime");//开始时间
		String end = request.getParameter("endTime");//结束时间
		
		StringBuilder flowId = new StringBuilder();
		// Timestamp.valueOf needs a time part, so a date-only parameter of form yyyy-MM-dd gets
		// midnight appended. Other formats make valueOf throw IllegalArgumentException.
		if(start!=null && !start.equals("")){			
			start += " 00:00:00";
		}
		if(end!=null && !end.equals("")){
			end += " 00:00:00";
		}
		
		flowId.append("[");
		// If either bound is missing, no query runs and the page still gets the legend with empty
		// arrays "[]".
		if(start==null||start.isEmpty()||end==null || end.isEmpty()){
			
		}else{
			//查询部门或个人
			if("0".equals(statisType)){
				// statisType "0" reads depId; any other value reads userId.
				unionId = request.getParameter("depId");	
			}else{
				unionId = request.getParameter("userId");
			}	
			// DataService is fetched by name, as in the other actions.
			DataService ds = (DataService) MFormContext.getService("DataService");
			SimpleDateFormat temp = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// startTime has midnight of the start day. The strict STARTED_DATE > ? bound leaves
			// out a process started exactly at that instant.
			Timestamp startTime = Timestamp.valueOf(start);//设置开始时间
			Calendar cl = new GregorianCalendar(); //结束时间加一天
			try {
				// The end string is parsed into a Calendar so a day can be added; a ParseException
				// is only printed and leaves the Calendar at the current time.
				cl.setTime(sdf.parse(end));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Adding one day makes the whole end date count under the strict STARTED_DATE < ?
			// bound. For example, end day D is sent as day D+1 at 00:00:00.
			cl.add(Calendar.DATE, 1);
			Timestamp endTime = Timestamp.valueOf(sdf.format(cl.getTime()));//设置结束时间
			
			if("0".equals(type)){ //按流程分类	
				
				StringBuffer countSQL = new StringBuffer();
				//按部门或个人过滤时，unionId作为第一个参数
				List<Object> parmList = new ArrayList<Object>();
				// Parameter order must match the placeholders: unionId comes first only when a
				// C_STARTER_DEP_ID=? or C_STARTER_ID=? clause is appended, which is when
				// statisType is not "0" or depId is present and not "root". Then come startTime
				// and endTime.
				if(!"0".equals(statisType) || (unionId!=null && !"root".equals(unionId))){
					parmList.add(unionId);
				}
				parmList.add(startTime);
				parmList.add(endTime);
				Object[] parms = parmList.toArray();
				
				// Columns are process name tis[0], instance count tis[1] and process definition id
				// tis[2].
				countSQL.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),PROCESS_DEF_ID from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
				if("0".equals(flowType)){
					countSQL.append("C_TYPE='3' ");
				}else{
					countSQL.append("C_TYPE='1' ");
				}
				countSQL.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5') ");					
				
				if("0".equals(statisType)){//按部门查询
					// A missing depId or "root" means no department filter.
					if(unionId!=null && !"root".equals(unionId)){
						countSQL.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					countSQL.append("AND C_STARTER_ID=? ");
				}
				
				// The category branch groups by PROCESS_DEF_ID and PROCESS_NAME, so xAxis receives
				// one label per returned row.
				countSQL.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID,PROCESS_NAME ");		
				
				// countList sets the axis: one label per process, with series_1 holding its
				// instance count.
				List countList = ds.querySqlList(countSQL.toString(), parms, null);
				
				StringBuffer issused = new StringBuffer();
				issused.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID  AND ");
				
				if("0".equals(flowType)){
					issused.append("C_TYPE='3' ");
				}else{
					issused.append("C_TYPE='1' ");
				}
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						issused.append("AND  C_STARTER_DEP_ID=? ");						
					}					
				}else{
					issused.append("AND  C_STARTER_ID=? ");
				}
				
				
				issused.append("AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				// issuedList sums the finished items, C_STATUS '3'.
				List issuedList = ds.querySqlList(issused.toString(), parms, null);
				
				StringBuffer overTime = new StringBuffer();
				// A task counts as overdue when its expiry is before its last modification or
				// before the current time. Only Oracle and Mysql get a select prefix, and they
				// differ only in sysdate versus now().
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					overTime.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate )) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID  AND ");
				}else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					overTime.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID  AND ");
				}
				
				if("0".equals(flowType)){
					overTime.append("C_TYPE='3' ");
				}else{
					overTime.append("C_TYPE='1' ");
				}
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						overTime.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					overTime.append("AND C_STARTER_ID=? ");
				}
				
				
				overTime.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? group by wf_ins_process.PROCESS_DEF_ID,wf_ins_process.PROCESS_NAME");				
				// overTimeList sums overdue tasks per process definition.
				List overTimeList = ds.querySqlList(overTime.toString(), parms, null);
				
				StringBuffer waitsql = new StringBuffer();
				waitsql.append("select SUM(case when(C_STATUS='2' )then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
				if("0".equals(flowType)){
					waitsql.append("C_TYPE='3' ");
				}else{
					waitsql.append("C_TYPE='1' ");
				}
				
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						waitsql.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					waitsql.append("AND C_STARTER_ID=? ");
				}
				
				waitsql.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");		
				
				// waitList sums the pending items, C_STATUS '2'.
				List waitList = ds.querySqlList(waitsql.toString(), parms, null);
                
				// Side-query rows are paired with countList rows by position only. Where a side
				// list has fewer rows than countList, 0 is shown for that entry.
				for (int i = 0; i < countList.size(); i++) {
					Object[] tis = (Object[]) countList.get(i);
					Object isuss = 0;
					if (issuedList.size()>i) {
						isuss = issuedList.get(i);
					}
					Object oTime = 0;
					if (overTimeList.size()>i) {
						oTime = overTimeList.get(i);
					}
					Object wait = 0;
					if (waitList.size()>i) {
						wait = waitList.get(i);
					}

					// The last entry gets no trailing comma, so each buffer closes as a literal
					// such as ['A','B']. All values, counts included, are written as quoted
					// strings.
					if (i != countList.size() - 1) {
						xAxis.append("'");
						xAxis.append(tis[0]);
						xAxis.append("',");
						series_1.append("'");
						series_1.append(tis[1]);
						series_1.append("',");
						series_2.append("'");
						series_2.append(isuss);
						series_2.append("',");
						series_3.append("'");
						series_3.append(oTime);
						series_3.append("',");
						series_4.append("'");
						// A null pending value is charted as 0.
						if (wait != null) {
							series_4.append(wait);
						} else {
							series_4.append("0");
						}
						series_4.append("',");
					} else {
						xAxis.append("'");
						xAxis.append(tis[0]);
						xAxis.append("'");
						series_1.append("'");
						series_1.append(tis[1]);
						series_1.append("'");
						series_2.append("'");
						series_2.append(isuss);
						series_2.append("'");
						series_3.append("'");
						series_3.append(oTime);
						series_3.append("'");
						series_4.append("'");
						if (wait != null) {
							series_4.append(wait);
						} else {
							series_4.append("0");
						}
						series_4.append("'");
					}
				}				
			}else{ //按流程
				// The single-process branch filters every statement by templetId as
				// PROCESS_DEF_ID, bound last.
				String templetId = request.getParameter("templetId");
				//按部门或个人过滤时，unionId作为第一个参数
				List<Object> parmList = new ArrayList<Object>();
				// Same rule as the category branch, with templetId added last for the trailing
				// PROCESS_DEF_ID=?. All four queries here share this one array, so each must use
				// the same placeholder order.
				if(!"0".equals(statisType) || (unionId!=null && !"root".equals(unionId))){
					parmList.add(unionId);
				}
				parmList.add(startTime);
				parmList.add(endTime);
				parmList.add(templetId);
				Object[] parms = parmList.toArray();
				
				StringBuffer sql = new StringBuffer();
				// MAX(DEP_NAME) picks one department name per process-name group, since DEP_NAME
				// is not grouped.
				sql.append("select PROCESS_NAME,COUNT(PROCESS_INS_ID),MAX(DEP_NAME) from  wf_ins_process,mo_flow_biz_info,mf_org_dep where C_PIID=PROCESS_INS_ID AND C_STARTER_DEP_ID=SEQUENCE_ID AND ");

				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				
				sql.append("AND (C_STATUS='2' OR C_STATUS='3' OR C_STATUS='4' OR C_STATUS='5')  ");
				
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						sql.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					sql.append("AND C_STARTER_ID=? ");
				}
				
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME");
				
				// listtis sets the axis labels and the series_1 counts.
				List listtis = ds.querySqlList(sql.toString(), parms, null);
				
				StringBuffer issused = new StringBuffer();
				issused.append("select SUM(case when(C_STATUS='3')then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
				if("0".equals(flowType)){
					issused.append("C_TYPE='3' ");
				}else{
					issused.append("C_TYPE='1' ");
				}
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						issused.append("AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					issused.append("AND C_STARTER_ID=? ");
				}
				
				issused.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				
				List issusList = ds.querySqlList(issused.toString(), parms, null);
				
				StringBuffer overTime = new StringBuffer();
				
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					overTime.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < sysdate )) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}else if("Mysql".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					overTime.append("select sum(case when ((wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < wf_ins_task.LAST_MODIFIED_DATE) OR (wf_ins_task.EXPIRED_DATE IS NOT NULL AND wf_ins_task.EXPIRED_DATE < now())) then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info,wf_ins_task where wf_ins_task.PROCESS_INS_ID=wf_ins_process.PROCESS_INS_ID AND C_PIID=wf_ins_process.PROCESS_INS_ID AND ");
				}
				
				if("0".equals(flowType)){
					overTime.append("C_TYPE='3'  ");
				}else{
					overTime.append("C_TYPE='1' ");
				}
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						overTime.append(" AND C_STARTER_DEP_ID=? ");						
					}					
				}else{
					overTime.append(" AND C_STARTER_ID=? ");
				}				
				// This statement has no GROUP BY, so it returns one total for the whole filter.
				overTime.append("AND wf_ins_process.STARTED_DATE > ? AND wf_ins_process.STARTED_DATE < ? AND wf_ins_process.PROCESS_DEF_ID=?");
				
				List listold = ds.querySqlList(overTime.toString(), parms, null);
				
				StringBuffer waitsql = new StringBuffer();
				waitsql.append("select SUM(case when(C_STATUS='2' )then 1 else 0 end) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				
				if("0".equals(flowType)){
					waitsql.append("C_TYPE='3' ");
				}else{
					waitsql.append("C_TYPE='1' ");
				}
				// With this extra C_STATUS='2' filter, the case expression counts every joined
				// row.
				waitsql.append("AND (C_STATUS='2' ) ");
				if("0".equals(statisType)){//按部门查询
					if(unionId!=null && !"root".equals(unionId)){
						waitsql.append("AND  C_STARTER_DEP_ID=? ");						
					}					
				}else{
					waitsql.append("AND C_STARTER_ID=? ");
				}
				
				waitsql.append("AND STARTED_DATE> ? AND STARTED_DATE < ? AND PROCESS_DEF_ID=? group by PROCESS_NAME,C_PUB_DEP_ID ORDER BY PROCESS_NAME,C_PUB_DEP_ID");
				List waitList = ds.querySqlList(waitsql.toString(), parms, null);
                
				// As in the category branch, 0 is shown where a side list has fewer rows than listtis.
				for (int i = 0; i < listtis.size(); i++) {
					Object[] tis = (Object[]) listtis.get(i);
					Object isuss = issusList.size() > i ? issusList.get(i) : 0;
					Object old = listold.size() > i ? listold.get(i) : 0;
					Object wait = waitList.size() > i ? waitList.get(i) : 0;

					if (i != listtis.size() - 1) {
						xAxis.append("'");
						xAxis.append(tis[0]);
						xAxis.append("',");
						series_1.append("'");
						series_1.append(tis[1]);
						series_1.append("',");
						series_2.append("'");
						series_2.append(isuss);
						series_2.append("',");
						series_3.append("'");
						series_3.append(old);
						series_3.append("',");
						series_4.append("'");
						if (wait != null) {
							series_4.append(wait);
						} else {
							series_4.append("0");
						}
						series_4.append("',");
					} else {
						xAxis.append("'");
						xAxis.append(tis[0]);
						xAxis.append("'");
						series_1.append("'");
						series_1.append(tis[1]);
						series_1.append("'");
						series_2.append("'");
						series_2.append(isuss);
						series_2.append("'");
						series_3.append("'");
						series_3.append(old);
						series_3.append("'");
						series_4.append("'");
						if (wait != null) {
							series_4.append(wait);
						} else {
							series_4.append("0");
						}
						series_4.append("'");
					}
				}					
			}		
		}
		
		// The legend order matches series_1 to series_4. These are the count of statuses 2 to 5,
		// the sum of status 3, overdue tasks, and the sum of status 2.
		legend.append("['已发','已办','超期','待办']");
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		series_3.append("]");
		series_4.append("]");

		// All six attributes are stored on every path for the flowChart view.
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series_1", series_1);
		request.setAttribute("series_2", series_2);
		request.setAttribute("series_3", series_3);
		request.setAttribute("series_4", series_4);

		return "flowChart";
	}

    //返回时间差  
    public String getTimesub(double between){
    	String str="";
        // between is in milliseconds. For example, 90061000 gives day 1, hour 1, min 1 and s 1.
        // Seconds are shown only when day is 0, so the result is 1天1小时1分.
        long day=new Double(between/(24*60*60*1000)).longValue(); 
        // Each unit subtracts the larger units already counted, leaving its remainder; longValue
        // truncates toward zero, so partial units are dropped.
        long hour=new Double(between/(60*60*1000)-day*24).longValue(); 
        long min=new Double(between/(60*1000)-day*24*60-hour*60).longValue(); 
        long s=new Double(between/(1000)-day*24*60*60-hour*60*60-min*60).longValue(); 
        
        // Zero units are skipped, so 3600000 gives 1小时 alone.
        if(day>0){
        	str=str+day+"天";
        }        
        if(hour>0){
        	str=str+hour+"小时";
        }
        if(min>0){
        	str=str+min+"分";
        }
        if(s>0 && day==0){
        	str=str+s+"秒";
        }
        // str still refers to the initial literal only when nothing was appended. This happens for
        // spans under one second or negative spans, which then return "-".
        if(str!= ""){
        	return str;
        }else{
        	return "-";
        }
    }
    
    //返回时间差  
    public String dateSub(String time){
    	String str="";
    	long between=0;
        // time is a whole number of minutes and must not be null. An empty string counts as 0, and
        // non-digits make parseLong throw NumberFormatException.
        if(!time.isEmpty()){
        	between = Long.parseLong(time); 
        }
        // For example, "1501" gives day 1, hour 1, min 1, which is 1天1小时1分. Zero or negative input
        // returns an empty string.
        long day=between/(60*24); 
        // hour and min are the remainders after whole days and hours; 59 minutes gives 59分 alone,
        // with no day or hour part.
        long hour=between/60-day*24; 
        long min=between-day*24*60-hour*60;
        
        if(day>0){
        	str=str+day+"天";
        }        
        if(hour>0){
        	str=str+hour+"小时";
        }
        if(min>0){
        	str=str+min+"分";
        }
        
        // The result can be empty; callers write it as is.
        return str;
    }

    //返回时间差 
    public String dateSub(String endTime,String beginTime){
    	// Takes two date-time strings with milliseconds and returns the span between them as day,
    	// hour, minute and second text.
    	String str="";
        // Both arguments must include milliseconds in this format. If parsing fails, between stays
        // 0 and the result is an empty string.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        long between=0;

        try { 
            // beginTime is parsed first; any exception from either parse, including one from a
            // null argument, is printed and skips the subtraction.
            Date begin=dfs.parse(beginTime); 
            Date end = dfs.parse(endTime); 
            between=(end.getTime()-begin.getTime());
        } catch (Exception ex) { 
            ex.printStackTrace(); 
        } 
        
        // Seconds are shown only for spans under one day. An end before begin leaves every part
        // non-positive, so the result is empty.
        long day=between/(24*60*60*1000); 
        // Example: a span of 3723000 ms gives hour 1, min 2 and s 3, written 1小时2分3秒.
        long hour=(between/(60*60*1000)-day*24); 
        long min=((between/(60*1000))-day*24*60-hour*60); 
        long s=(between/1000-day*24*60*60-hour*60*60-min*60);
        
        if(day>0){
        	str=str+day+"天";
        }        
        if(hour>0){
        	str=str+hour+"小时";
        }
        if(min>0){
        	str=str+min+"分";
        }
        if(s>0 && day==0){
        	str=str+s+"秒";
        }
        return str;
    }
	
	/**
	 * ajax返回结束标志
	 */
	protected String writeAjaxEnd(){
		// This marker pairs with writeAjaxStart and closes the bracketed payload that begins with
		// "====[".
		return "]====";
	}
	
	/**
	 * ajax返回开始标志
	 */
	protected String writeAjaxStart(){
		// Ajax responses write this prefix, then the script, then the "]====" suffix from
		// writeAjaxEnd.
		return "====[";
	}
}
