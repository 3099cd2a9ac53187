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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives a new instance each time Spring looks this controller up. The methods use
 * the request and response inherited from BaseAction.
 */
@Controller
@Scope("prototype")
public class PrintAction extends BaseAction {
	//对比运行时长
	public String chartImprove() throws UnsupportedEncodingException{
		String templet =request.getParameter("templetId");
		String start   =request.getParameter("startTime");
		String end   =request.getParameter("endTime");
		String start_2   =request.getParameter("startTime_2");
		String end_2   =request.getParameter("endTime_2");
		//日期格式转换
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//利用StringBuilder构建字符串数组
		StringBuilder legend = new StringBuilder();
		StringBuilder xAxis = new StringBuilder();//横坐标
		StringBuilder series= new StringBuilder();  //坐标系数值
		series.append("[");
		if(templet != null && !templet.isEmpty()){ //判断流程是否为空
			List list =null; //储存第一个区间对象中的值
			List list_2=null;//储存第二个区间对象中的值
			DataService dataService = (DataService) MFormContext.getService("DataService");
			//区间一截止 始止时间
			Timestamp startTime= Timestamp.valueOf(sdf.format(new Date(start)));
			Timestamp endTime  = Timestamp.valueOf(sdf.format(new Date(end)));
			//区间二截止 始止时间
			Timestamp startTime_2= Timestamp.valueOf(sdf.format(new Date(start_2)));
			Timestamp endTime_2  = Timestamp.valueOf(sdf.format(new Date(end_2)));
			
			StringBuffer sql_1   = new StringBuffer(); //sql对象
			StringBuffer sql_2   = new StringBuffer();
			sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
			// The loop reads o[1] (STARTED_DATE) and o[3] (COMPLETED_DATE), so rows without a
			// completion date are excluded.
			sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from  wf_ins_process where ");
			sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			//参数
			Object [] params = new Object[3];
			params[0]=templet;
			params[1]=startTime;
			params[2]=endTime;
			//定义最长时间    最小时间   平均时间
			double min_1 = Double.MAX_VALUE;
			double max_1 = Double.MIN_VALUE;
			double sum_1 = 0;
			
			//定义最长时间    最小时间   平均时间
			double min_2 = Double.MAX_VALUE;
			double max_2 = Double.MIN_VALUE;
			double sum_2 = 0;
			//区间一
			list = dataService.querySqlList(sql_1.toString(), params, null);
			for(int i=0;i<list.size();i++){
				Object [] o =(Object[]) list.get(i);//首止时间和结束时间
				Date begin_2 =null;
				Date ended_2 =null;
				try {
					begin_2 = sdf.parse(o[1].toString());//得到开始时间
					ended_2 = sdf.parse(o[3].toString());//得到结束时间
				} catch (ParseException e) {
					e.printStackTrace();
				}
				double runTime =ended_2.getTime() - begin_2.getTime(); //默认单位 millisecond（毫秒）
				//判断最长最短时间  及平均运行时常
				if(min_1>runTime){
					min_1 = runTime; 
				}
				if(min_1>runTime){
					min_1 = runTime; 
				}
				sum_1 =sum_1 + runTime; //总运行时长
				
			}
			//区间二
			Object [] params_2 = new Object[3];
			params_2[0]=templet;
			params_2[1]=startTime_2;
			params_2[2]=endTime_2;
			// The second interval runs the same statement as the first, bound to params_2.
			list_2 = dataService.querySqlList(sql_1.toString(), params_2, null);
			//将时间字符串转换成日期对象
			for(int i=0;i<list_2.size();i++){
				Object [] o =(Object[]) list_2.get(i);//首止时间和结束时间
				Date begin_2 =null;
				Date ended_2 =null;
				try {
					begin_2 = sdf.parse(o[1].toString());//得到开始时间
					ended_2 = sdf.parse(o[3].toString());//得到结束时间
				} catch (ParseException e) {
					e.printStackTrace();
				}
				double runTime =ended_2.getTime() - begin_2.getTime(); //默认单位 millisecond（毫秒）
				//判断最长最短时间  及平均运行时常
				if(min_2>runTime){
					min_2 = runTime; 
				}
				if(max_2<runTime){//MAX VALUE
					max_2 = runTime; 
				}
				sum_2 =sum_2 + runTime; //总运行时长
			}
			
			//拼装数据
			xAxis.append("['区间一','区间二',");
			series.append("'");
			// Guards the division: with no rows, 0.0/0 would give NaN, so "0" is written instead.
			if(list.size()>0){
				// Average in hours is total milliseconds / row count / 3600000. For example, runs
				// of 1.5 h and 0.5 h give 7200000 / 2 / 3600000 = 1.0.
				series.append(sum_1/(list.size())/3600000); //运行时长，小时
			}else{
				series.append("0"); //运行时长，小时
			}
			series.append("','");
			if(list_2.size()>0){
				series.append(sum_2/(list_2.size())/3600000); //运行时长，小时
			}else{
				series.append("0"); //运行时长，小时
			}
			series.append("'");
			
		}
		// These closing brackets run whether or not a templet was given. With none, series is "[]"
		// and xAxis is just "]".
		xAxis.append("]");
		series.append("]");
		legend.append("['运行时长']");
		//到request请求
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);
		request.setAttribute("series", series);
		return "improveChart";
	}
	/**
	 *综合统计，供打印页面使用
	 */
	public String comprehensive(){
        // Up to two decimals with no trailing zeros: 33.333 gives "33.33" and 50.0 gives "50".
        DecimalFormat df = new DecimalFormat("#.##");
	    int curPageNum = 1; 
	    int totalPageNum = 0; 
	    int pageSize = 10; 
	    Long totalSize = Long.parseLong("0");
		int startPage =1; 
	    HashMap<String, String> map = new HashMap<String, String>();
	    String temSql = "select C_UUID,C_TEMPLATE_NAME from MO_DOC_TEMPLATE";
	    response.setContentType("text/html;charset=utf-8");
	    
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		final String dataGridId = request.getParameter("dataGridId");
		String curPageNumStr = request.getParameter("brpageDataGrid001_page");
		request.getParameter("QueryField002");
		// The page-size parameter name is prefixed with the grid id. A value of "0" counts as
		// absent, so the default of 10 is kept.
		String pageSizeStr = request.getParameter(dataGridId+"_brpageDataGrid001_dynamic_perpage_count");
		if("0".equals(pageSizeStr)){
			pageSizeStr = null;
		}
		if(curPageNumStr!=null&&curPageNumStr.length()>0){
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if(pageSizeStr!=null&&pageSizeStr.trim().length()>0)	{
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		// Row offset of the page: page 3 at size 10 starts at 20.
		startPage =(curPageNum-1)*pageSize;
	    
		String flowType =request.getParameter("flowType");
		String type     =request.getParameter("type");
		String start    =request.getParameter("startTime");
		String end    =request.getParameter("endTime");
		StringBuilder str = new StringBuilder();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_size = new StringBuffer();
		
		str.append("[");
		// Both dates are required. Otherwise str stays "[]" and the paging values keep their
		// defaults.
		if(start!=null&&!start.isEmpty()&&end!=null&&!end.isEmpty()){
			DataService dataService = (DataService) MFormContext.getService("DataService");
			//加载全部模板信息
			List templateList =dataService.querySqlList(temSql,null,null);
			for(int i=0;i<templateList.size();i++){
				Object[] tem = (Object[]) templateList.get(i);
				map.put(tem[0].toString(), tem[1].toString());
			}
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The dates arrive as yyyy-MM-dd, and midnight is appended so Timestamp.valueOf
			// accepts them. Because the filter is STARTED_DATE < end, processes started on the end
			// day itself are not counted.
			start =start+" 00:00:00";
			end=end+" 00:00:00";
			Timestamp startTime= Timestamp.valueOf(start);
			Timestamp endTime  = Timestamp.valueOf(end);
			
			// Type "0" lists every template grouped by C_PLATE_ID. Any other value reports the
			// single template from templetId.
			if("0".equals(type)){		
				Object params[]=new Object[2];
				params[0]=startTime;
				params[1]=endTime;
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				// flowType "0" selects C_TYPE '3', and every other value selects '1'.
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_PLATE_ID,C_TITLE ");
				sql_size
				.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql_size.append("C_TYPE='3' ");
				}else{
					sql_size.append("C_TYPE='1' ");
				}
				sql_size
				.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_PLATE_ID,C_TITLE ");
				List data = dataService.querySqlList(sql.toString(), params, null);
				List allData =dataService.querySqlList(sql_size.toString(), params,null);
				// The total passed in is the number of grouped rows in allData. The paging values
				// below are read back from comprePage.
				Page comprePage = new PageVO(data, startPage, pageSize, allData.size() );
				//平均逾期时间
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND C_PLATE_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(*) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
				}else{
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND C_PLATE_ID=?  AND C_COMPLETED_TIME>PROCESS_EXPIRE_TIME AND (PROCESS_EXPIRE_TIME IS NOT NULL) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");	
				curPageNum = comprePage.getCurrentPageNumber(); 
				totalPageNum = comprePage.getTotalPageNumber(); 
				pageSize = comprePage.getPageSize(); 
				totalSize = comprePage.getTotalSize();
				List list = comprePage.getDataList();
				for(int i=0;i<list.size();i++){
					// Columns: 0 C_TITLE, 1 COUNT, 2 C_PLATE_ID, 3 average work duration, 4
					// average overdue duration.
					Object[] objects =(Object[]) list.get(i);
					Object[] params_2=new Object[3];
					params_2[0]=objects[2];
					params_2[1]=startTime;
					params_2[2]=endTime;
					
					Object[] templetId = new Object[1];
					templetId[0] =objects[2];
					Object value_2 =dataService.querySqlValue(sql_2.toString(), params_2, null);
					  Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(),templetId, null);
					
					str.append("{'title':'");
					// The title comes from the template map keyed by C_UUID. A plate id with no
					// template appends the text null.
					str.append(map.get(objects[2]));
					str.append("',");
					
					str.append("'count':'");
					str.append(objects[1]);
					str.append("',");
					
					str.append("'templateId':'");
					str.append(objects[2]);
					str.append("',");
					
					str.append("'refreTime':'");
					// C_DATE_TYPE 1 is hours, 2 is days and 3 is months. Any other type leaves
					// refreTime empty.
					if(dateRefe!=null&&dateRefe[0]!=null&&!dateRefe[0].equals("")){
						if(Integer.parseInt(dateRefe[0].toString())==1){
							if(dateRefe[1]!=null){
							str.append(dateRefe[1]+"小时");
							}
						}else if(Integer.parseInt(dateRefe[0].toString())==2){
							if(dateRefe[1]!=null){
							str.append(dateRefe[1]+"天");	
							}
							
						}else if(Integer.parseInt(dateRefe[0].toString())==3){
							if(dateRefe[1]!=null){
							str.append(dateRefe[1]+"月");
							}
						}
					}
					str.append("',");	
					
					str.append("'avgRunTime':'");
					if(objects[3]!=null&&!"0".equals(objects[3].toString())){
						str.append(dateSub(Math.round(Double.parseDouble((objects[3].toString())))+""));
					}
					str.append("',");
					str.append("'efficiency':'");
					if(objects[3]!=null&&!"0".equals(objects[3].toString())){
						if(dateRefe!=null&&dateRefe[1]!=null){
							// Strips a trailing ".00" so Integer.parseInt below accepts the value:
							// "8.00" becomes "8".
							dateRefe[1]=dateRefe[1].toString().endsWith(".00")?dateRefe[1].toString().substring(0, dateRefe[1].toString().length()-3):dateRefe[1];
						}
						if(dateRefe!=null&&dateRefe[0]!=null&&!dateRefe[0].equals("")){
							if(dateRefe!=null&&Integer.parseInt(dateRefe[0].toString())==1){
								if(dateRefe[1]!=null){
								// The reference time is turned into seconds before dividing by the
								// average C_WORK_DURATION. For example, 8 hours is 28800, and
								// 28800 / 14400 = 2.0.
								str.append(Integer.parseInt(dateRefe[1].toString())*60*60/Double.parseDouble(objects[3].toString())	);
								}
							}else if(dateRefe!=null&&Integer.parseInt(dateRefe[0].toString())==2){
								if(dateRefe[1]!=null){
								str.append( Integer.parseInt(dateRefe[1].toString())*24*60*60/ Double.parseDouble(objects[3].toString()));	
								}
								
							}else if(dateRefe!=null&&Integer.parseInt(dateRefe[0].toString())==3){
								if(dateRefe[1]!=null){
								// A month is counted as 30 days here, so 1 month is 2592000
								// seconds.
								str.append( Integer.parseInt(dateRefe[1].toString())*30*24*60*60/ Double.parseDouble(objects[3].toString()));	
								}
							}							
						}
					}
					str.append("',");
					str.append("'overTime':'");
					str.append(value_2);
					str.append("',");
					
					str.append("'overTimeRate':'");	
					// Overdue count over total count as a percentage: 3 of 8 gives "37.5%".
					str.append(df.format((Double.parseDouble(value_2.toString())/Double.parseDouble(objects[1].toString()))*100)+"%");
					str.append("',");	
					
					str.append("'avgOverTime':'");
					if(objects[4]!=null){
						str.append(dateSub(Math.round(Double.parseDouble((objects[4].toString())))+""));
					}else{
						str.append("-");
					}
				
					// A comma separates the objects, so the last one closes without it.
					if(i!=list.size()-1){
						str.append("'},");
					}else{
						str.append("'}");
					}
				}
			}else{
				String templetId = request.getParameter("templetId");
				Object params[]=new Object[3];
				params[0]=templetId;
				params[1]=startTime;
				params[2]=endTime;
				sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql.append("C_TYPE='3' ");
				}else{
					sql.append("C_TYPE='1' ");
				}
				sql.append("AND C_PLATE_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
				// In the single-template branch only one grouped row is read, through
				// querySqlValue.
				Object[] o=(Object[]) dataService.querySqlValue(sql.toString(), params, null);
				//平均逾期时间
				StringBuffer sql_1 = new StringBuffer();
				StringBuffer sql_2 = new StringBuffer();
				sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
				if("0".equals(flowType)){
					sql_1.append("C_TYPE='3' ");
				}else{
					sql_1.append("C_TYPE='1' ");
				}
				sql_1.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
				if("0".equals(flowType)){
					sql_2.append("C_TYPE='3' ");
				}else{
					sql_2.append("C_TYPE='1' ");
				}
				sql_2.append("AND PROCESS_DEF_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				StringBuffer sql_3 = new StringBuffer();
				sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");	
				Object [] value_1 =(Object[]) dataService.querySqlValue(sql_1.toString(), params, null);
				Object value_2 =dataService.querySqlValue(sql_2.toString(), params, null);
				Object[] templetIds = new Object[1];
				templetIds[0] =templetId;
				Object[] dateRefe = (Object[])dataService.querySqlValue(sql_3.toString(),templetIds, null);
				if(o!=null){
					str.append("{'title':'");
					str.append(map.get(templetId));
					str.append("',");
					
					str.append("'count':'");
					if(o!=null){
					  str.append(o[1]);
					}
					str.append("',");
					
					str.append("'templateId':'");
					// templetId comes straight from the request, so it is escaped before it enters
					// the quoted text.
					str.append(escapeJsString(templetId));
					str.append("',");
					
					str.append("'refreTime':'");
					if(dateRefe!=null){
						if(Integer.parseInt(dateRefe[0].toString())==1){
							if(dateRefe[1]!=null){
							 str.append(dateRefe[1]+"小时");
							}
						}else if(Integer.parseInt(dateRefe[0].toString())==2){
							if(dateRefe[1]!=null){
							  str.append(dateRefe[1]+"天");	
							}
							
						}else if(Integer.parseInt(dateRefe[0].toString())==3){
							if(dateRefe[1]!=null){
							   str.append(dateRefe[1]+"月");
							}
						}
					}
					str.append("',");	
					
					str.append("'avgRunTime':'");
					if(o!=null){
					   str.append(o[3]);
					}
					str.append("',");
					
					str.append("'efficiency':'");
					if(dateRefe!=null){
						if(Integer.parseInt(dateRefe[0].toString())==1){
							if(dateRefe[1]!=null){
							   // This branch reports efficiency as a percentage, based on the
							   // average from value_1[0].
							   str.append(((Integer.parseInt(dateRefe[1].toString())*60*60/Double.parseDouble(value_1[0].toString()))*100)+"%");
							}
						}else if(Integer.parseInt(dateRefe[0].toString())==2){
							if(dateRefe[1]!=null){
							   str.append(((Integer.parseInt(dateRefe[1].toString())*24*60*60/Double.parseDouble(value_1[0].toString()))*100)+"%");	
							}
						}else if(Integer.parseInt(dateRefe[0].toString())==3){
							if(dateRefe[1]!=null){
							   str.append(((Integer.parseInt(dateRefe[1].toString())*30*24*60*60/Double.parseDouble(value_1[0].toString()))*100)+"%");	
							}
						}
						
						
					}
					str.append("',");
					
					str.append("'overTime':'");
					if(value_2!=null&&value_2.equals(0)){
						str.append(value_2);
					}
					str.append("',");
					
					str.append("'overTimeRate':'");	
					if(o!=null){
					    str.append((df.format(Double.parseDouble(value_2.toString())/Double.parseDouble(o[1].toString())*100)+"%"));
					}
					str.append("',");	
					str.append("'avgOverTime':'");
					if(o[4]!=null){
						str.append(dateSub(Math.round(Double.parseDouble((o[4].toString())))+""));
					}else{
						//如果没有逾期时间 则显示  -
						str.append("-");
					}
					str.append("'}");
				}
	   }
	}
	str.append("]");
		try {
			StringBuffer resultSB = null;
			if(isAjaxRequest()){
				PrintWriter out = response.getWriter();
				resultSB = new StringBuffer();				
				resultSB.append(writeAjaxStart());
				
				//只保留安全字符，避免注入脚本
				String safeGridId = dataGridId==null?null:dataGridId.replaceAll("[^A-Za-z0-9_\\-]", "");
				resultSB.append("Matrix.getMatrixComponentById('").append(safeGridId).append("').setData(");
				resultSB.append(str);
				resultSB.append(");");
				// The top and bottom paginators get the same numbers.
				resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001',").append(curPageNum).append(",").append(totalPageNum).append(",").append(pageSize).append(",'DataGrid001',").append(totalSize).append(");");
				resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001',").append(curPageNum).append(",").append(totalPageNum).append(",").append(pageSize).append(",'DataGrid001',").append(totalSize).append(");");
		        resultSB.append(writeAjaxEnd());				
				out.write(resultSB.toString());
				
				request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
			    // Returning null means no view is rendered, because the script has already been
			    // written to the response.
			    return null;
			}
			request.setAttribute("str", str);
			request.setAttribute("curPageNum", curPageNum);
			request.setAttribute("totalPageNum", totalPageNum);
			request.setAttribute("pageSize", pageSize);
			request.setAttribute("totalSize", totalSize);
		
			} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "comprehensivePrint";
	}
	
	/**
	 * Turns a value into text that can sit inside a quoted JavaScript string. A null value returns
	 * the four-letter text null.
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// U+2028 and U+2029 are line terminators in JavaScript source, so they are escaped
			// along with control characters, quotes, backslash and the HTML-significant < > &.
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	
}
