package com.gallarel.office.performance.action;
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
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PrintAction extends BaseAction {
	/**
	 * 用于生成报表趋势分析图表、报表追求时效分析图表页面
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws ParseException 
	 * @throws NumberFormatException 
	 */
	@SuppressWarnings("unchecked")
	public String chartOverTime() throws UnsupportedEncodingException, NumberFormatException, ParseException {
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String complete = request.getParameter("complete");// 已完成
		String notFinish = request.getParameter("notFinish");// 未完成
		String cutout = request.getParameter("cutout");// 已终止
		List<Object[]> list = null;
		String sql_in = "(";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder legend = new StringBuilder("");
		StringBuilder xAxis = new StringBuilder("");
		StringBuilder series = new StringBuilder("");
		StringBuilder series_2 = new StringBuilder("");
		xAxis.append("[");
		series.append("[");
		series_2.append("[");
		if (templet != null && !templet.isEmpty()) {			
			DataService dataService = (DataService) MFormContext.getService("DataService");
			Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
			Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));			
			StringBuffer sql_1 = new StringBuffer();
			sql_1.append("select C_TITLE,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from " +
					" wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			if ("1".equals(complete)) {
				sql_in += "STATUS='3'";// 已完成
			}
			if ("1".equals(notFinish)) {
				if ("1".equals(complete)) {
					sql_in += " OR ";
				} 
				sql_in += "STATUS='2'";// 未完成
			}
			if ("1".equals(cutout)) {
				if ("1".equals(complete) || "1".equals(notFinish)) {
					sql_in += " OR ";
				}
				sql_in += "STATUS='4'";// 已终止
			}
			if (!sql_in.endsWith("(")) {
				sql_in += ") AND ";
				sql_1.append(sql_in);
			} 
			sql_1.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			Object[] params = new Object[3];
			params[0] = templet;
			params[1] = startTime;
			params[2] = endTime;
			list = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params, null);							
			for (int i=0; i<list.size(); i++) {
				Object[] o = list.get(i);
				xAxis.append("'").append(o[0].toString());	
				series.append("'");
				if (o[3]!=null && o[1]!=null) {
					series.append((sdf.parse(o[3].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
				} else {
					series.append("0");
				}
				series_2.append("'");			
				if (o[2]!=null && o[1]!=null) {
					series_2.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
				} else {
					series_2.append("0");
				}
				if (i!=list.size()-1) {
					xAxis.append("',");
					series.append("',");
					series_2.append("',");
				} else {
					xAxis.append("'");
					series.append("'");
					series_2.append("'");
				}
			}
		}
		xAxis.append("]");
		series.append("]");
		series_2.append("]");
		legend.append("['运行时长','基准时长']");		
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);			
		request.setAttribute("series_1", series);	
		request.setAttribute("series_2", series_2);
		return "overTimeChart";
	}

	/**
	 * 生成报表运行效率分析表格页面
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@SuppressWarnings("unchecked")
	public String countEfficiency() throws UnsupportedEncodingException {
		Timestamp startTime = null;
		Timestamp endTime = null;
		int curPageNum = 1;
        int totalPageNum = 0;
        int pageSize = 10;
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
        String pageSizeStr = request.getParameter(dataGridId + "_brpageDataGrid001_dynamic_perpage_count");             
        if("0".equals(pageSizeStr)){
            pageSizeStr = null;
        }
        if(curPageNumStr != null && curPageNumStr.length() > 0){
            curPageNum = Integer.parseInt(curPageNumStr.trim());
        }
        if(pageSizeStr != null && pageSizeStr.trim().length() > 0){
            pageSize = Integer.parseInt(pageSizeStr.trim());
        }
        startPage = (curPageNum- 1) * pageSize;
        
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		if (start!=null && !start.equals("")) {
			start += " 00:00:00";
			startTime = Timestamp.valueOf(start);
		}		
		if (end!=null && !end.equals("")) {
			end += " 00:00:00";
			endTime = Timestamp.valueOf(end);
		}		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder str = new StringBuilder("");
		str.append("[");
		if (templet != null && !templet.isEmpty()) {
			List<Object[]> list = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");			
			StringBuffer sql_1 = new StringBuffer();
			sql_1.append("select C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE, C_WORK_DURATION,C_PIID " +
					" from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			sql_1.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			StringBuffer sql_2 = new StringBuffer();
			Object[] params = new Object[3];
			params[0] = templet;
			params[1] = startTime;
			params[2] = endTime;		
			list = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params, null);
			for (int i=0; i<list.size(); i++) {
				Object[] o = list.get(i);
				str.append("{'title':'").append(o[0].toString());
				str.append("',");
				str.append("'term':'");
				if (o[1]!=null) {
					if (Integer.parseInt(o[1].toString())==1) {
						if (o[2]!=null) {
							str.append(o[2]+"小时");
						}
					} else if (Integer.parseInt(o[1].toString())==2) {
						if (o[2]!=null) {
							str.append(o[2]+"天");
						}
					} else if (Integer.parseInt(o[1].toString())==3) {
						if (o[2]!=null) {
							str.append(o[2]+"月");
						}
					}
				} else {
					str.append("-");
				}
				str.append("',");
				str.append("'template':'").append(templet);
				str.append("',");
				str.append("'runTime':'");
				if (o[3]!=null) {
					str.append(dateSub(Long.toString(Math.round(Double.parseDouble(o[3].toString())))));
				} else {
					str.append("-");
				}							
				str.append("',");
				str.append("'effici':'");
				if (o[3]!=null && o[2]!=null && "0".equals(o[3])) {
					if (Integer.parseInt(o[1].toString())==1) {
						if (o[2]!=null) {
							str.append(new DecimalFormat("#.00").format((Double.parseDouble(o[2].toString())*60)/Long.parseLong(o[3].toString())));
						}
					} else if (Integer.parseInt(o[1].toString())==2) {
						if (o[2]!=null) {
							str.append(new DecimalFormat("#.00").format((Double.parseDouble(o[2].toString())*60*24)/Long.parseLong(o[3].toString())));
						}
					} else if (Integer.parseInt(o[1].toString())==3) {
						if (o[2]!=null) {
							str.append(new DecimalFormat("#.00").format((Double.parseDouble(o[2].toString())*60*24*30)/Long.parseLong(o[3].toString())));
						}
					}
				} else {
					str.append("-");
				}
				str.append("',");
				str.append("'piid':'").append(o[4]);
				if (i!=list.size()-1) {
					str.append("'},");
				} else {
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
				resultSB.append("Matrix.getMatrixComponentById('" + dataGridId + "').setData(");
				resultSB.append(str);                   
                resultSB.append(");");
                resultSB.append("Matrix.fillDataPaginator('brpageDataGrid001',"+curPageNum+"," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
                resultSB.append("Matrix.fillDataPaginator('blpageDataGrid001',"+curPageNum+"," + totalPageNum + "," + pageSize + ",'DataGrid001'," + totalSize + ");");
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
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return "efficiPrint";
	}
	
	// 报表运行效率分析图表页面
	@SuppressWarnings("unchecked")
	public String chartEfficiency() throws UnsupportedEncodingException {
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		List<Object[]> list = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder legend = new StringBuilder("");
		StringBuilder xAxis = new StringBuilder("");
		StringBuilder series_1 = new StringBuilder("");
		StringBuilder series_2 = new StringBuilder("");
		xAxis.append("[");
		series_1.append("[");
		series_2.append("[");
		if (templet != null && !templet.isEmpty()) {		
			DataService dataService = (DataService) MFormContext.getService("DataService");
			Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
			Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
			StringBuffer sql_1 = new StringBuffer();
			sql_1.append("select PROCESS_NAME,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from " +
					" wf_ins_process where ");	
			sql_1.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			Object[] params = new Object[3];
			params[0] = templet;
			params[1] = startTime;
			params[2] = endTime;
			list = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params, null);
			for (int i=0; i<list.size(); i++) {
				Object[] o = list.get(i);
				if (o[3]!=null && o[2]!=null && o[1]!=null) {
					Date begin_1 = null;
					Date ended_1 = null;
					Date begin_2 = null;
					Date ended_2 = null;
					try {
						begin_1 = sdf.parse(o[2].toString());
						ended_1 = sdf.parse(o[1].toString());
						begin_2 = sdf.parse(o[3].toString());
						ended_2 = sdf.parse(o[1].toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					double term = ended_1.getTime() - begin_1.getTime();					
					double d = ended_2.getTime() - begin_2.getTime();					
				}			
				if (i!=list.size()-1) {
					xAxis.append("'").append(o[0].toString()).append("',");					
					if (o[2]!=null && o[1]!=null) {
						series_2.append("'");
						try {
							series_2.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						series_2.append("',");
					} else {
						series_2.append("'").append(0).append("',");
					}
					if (o[3]!=null && o[1]!=null) {
						series_1.append("'");
						try {
							series_1.append((sdf.parse(o[3].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						series_1.append("',");
					} else {
						series_1.append("'").append(0).append("',");
					}
				} else {
					xAxis.append("'").append(o[0].toString()).append("'");					
					if (o[2]!=null && o[1]!=null) {
						series_2.append("'");
						try {
							series_2.append((sdf.parse(o[2].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						series_2.append("'");					
					} else {
						series_2.append("'").append(0).append("'");
					}
					if (o[3]!=null && o[1]!=null) {
						series_1.append("'");
						try {
							series_1.append((sdf.parse(o[3].toString()).getTime() - sdf.parse(o[1].toString()).getTime())/3600000L);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						series_1.append("'");
					} else {
						series_1.append("'").append(0).append("'");
					}
				}
			}			
		}
		xAxis.append("]");
		series_1.append("]");
		series_2.append("]");
		legend.append("['运行时长','基准时长']");		
		request.setAttribute("legend", legend);
		request.setAttribute("xAxis", xAxis);			
		request.setAttribute("series_1", series_1);	
		request.setAttribute("series_2", series_2);
		return "efficiChart";
	}
	
	// 生成报表简称改进情况分析表格
	@SuppressWarnings("unchecked")
	public String countImprove() throws UnsupportedEncodingException {
		Timestamp startTime = null;
		Timestamp endTime = null;
		Timestamp startTime_2 = null;
		Timestamp endTime_2 = null;
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
		String start_2 = request.getParameter("startTime_2");
		String end_2 = request.getParameter("endTime_2");
		if (start!=null && !start.equals("")) {
			start += " 00:00:00";
			startTime = Timestamp.valueOf(start);
		}	
		if (start_2!=null && !start_2.equals("")) {
			start_2 += " 00:00:00";
			startTime_2 = Timestamp.valueOf(start_2);
		}
		if (end!=null && !end.equals("")) {
			end += " 00:00:00";
			endTime = Timestamp.valueOf(end);
		}
		if (end_2!=null && !end_2.equals("")) {
			end_2 += " 00:00:00";
			endTime_2 = Timestamp.valueOf(end_2);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder str = new StringBuilder("");
		str.append("[");
		if (templet != null && !templet.isEmpty()) {
			List<Object[]> list = null;
			List<Object[]> list_2 = null;
			DataService dataService = (DataService) MFormContext.getService("DataService");			
			StringBuffer sql_1 = new StringBuffer();
			StringBuffer sql_2 = new StringBuffer();
			sql_1.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from " +
					" wf_ins_process where ");			
			sql_1.append("PROCESS_DEF_ID=?  AND COMPLETED_DATE IS NOT NULL AND STARTED_DATE> ? AND STARTED_DATE < ? ");
			sql_2.append("select PROCESS_INS_ID,STARTED_DATE,EXPIRED_DATE, COMPLETED_DATE  from " +
					" wf_ins_process where ");
			sql_2.append("PROCESS_DEF_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
			Object[] params = new Object[3];
			params[0] = templet;
			params[1] = startTime;
			params[2] = endTime;
			double min_1 = Double.MAX_VALUE;
			double max_1 = Double.MIN_VALUE;
			double sum_1 = 0.0;
			double min_2 = Double.MAX_VALUE;
			double max_2 = Double.MIN_VALUE;
			double sum_2 = 0.0;
			list = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params, null);	
			for (int i=0; i<list.size(); i++) {
				Object[] o = list.get(i);
				Date begin_2 = null;
				Date ended_2 = null;
				try {
					begin_2 = sdf.parse(o[1].toString());
					ended_2 = sdf.parse(o[3].toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				double runTime = ended_2.getTime() - begin_2.getTime();	
				if (min_1>runTime) {
					min_1 = runTime;
				}
				if (max_1<runTime) {
					max_1 = runTime;
				}
				sum_1 += runTime;
			}					
			Object[] params_2 = new Object[3];
			params_2[0] = templet;
			params_2[1] = startTime_2;
			params_2[2] = endTime_2;
			list_2 = (List<Object[]>) dataService.querySqlList(sql_1.toString(), params_2, null);
			for (int i=0; i<list_2.size(); i++) {
				Object[] o = list_2.get(i);
				Date begin_2 = null;
				Date ended_2 = null;
				double runTime = 0.0;
				if (o[1]!=null && o[3]!=null) {
					try {
						begin_2 = sdf.parse(o[1].toString());
						ended_2 = sdf.parse(o[3].toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					runTime = ended_2.getTime() - begin_2.getTime();	
				} else {
					runTime = 0.0;
				}				
				if (min_2>runTime) {
					min_2 = runTime;
				}
				if (max_2<runTime) {
					max_2 = runTime;
				}
				sum_2 += runTime;
			}
			if (list.size() > 0) {
				str.append("{'name':'区间一',");
				str.append("'avg':'");
				if (list.size() > 0) {
					str.append(getTimesub(sum_1/list.size()));	
				} else {
					str.append("0");
				}				
				str.append("','max':'").append(getTimesub(max_1)).append("','min':'").append(getTimesub(min_1));
				str.append("'},");
			} else {
				str.append("{'name':'区间一',");
				str.append("'avg':'");
				if (list.size() > 0) {
					str.append(getTimesub(sum_1/list.size()));	
				} else {
					str.append("0");
				}	
				str.append("','max':'").append("-").append("','min':'").append("-");
				str.append("'},");
			}
			if (list_2.size() > 0) {
				str.append("{'name':'区间二',");
				str.append("'avg':'");
				if (list_2.size() > 0) {
					str.append(getTimesub(sum_2/list_2.size()));		
				} else {
					str.append("0");
				}									
				str.append("','max':'").append(getTimesub(max_2)).append("','min':'").append(getTimesub(min_2));
				str.append("'}");
			} else {
				str.append("{'name':'区间二',");
				str.append("'avg':'");
				if (list_2.size() > 0) {
					str.append(getTimesub(sum_2/list_2.size()));		
				} else {
					str.append("0");
				}									
				str.append("','max':'").append("-").append("','min':'").append("-");
				str.append("'}");
			}						
		}	
		str.append("]");
		request.setAttribute("str", str);
		return "improvePrint";
	}
}
