package com.gallarel.office.performance.action;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller

@Scope("prototype")
public class StatisticsAction extends BaseAction {


	public String chartOverTime() throws UnsupportedEncodingException, NumberFormatException, ParseException {
		Timestamp startTime = null;
		Timestamp endTime = null;
		String templet = request.getParameter("templetId");
		String start = request.getParameter("startTime");
		String end = request.getParameter("endTime");
        String complete = request.getParameter("complete");
		String notFinish = request.getParameter("notFinish");
		 String cutout = request.getParameter("cutout");
				if (start != null && !start.equals("")) {
					start = start + " 00:00:00";
					startTime = Timestamp.valueOf(start);
				}
				if (end != null && !end.equals("")) {
					end = end + " 00:00:00";
					endTime = Timestamp.valueOf(end);
				}
				String sql_in = "(";
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// 运行超时分析相关代码
				                      //数据区
				StringBuilder legend = new StringBuilder();
				StringBuilder xAxis = new StringBuilder();
				StringBuilder series = new StringBuilder();
				StringBuilder series_2 = new StringBuilder();
				//数据区括号
				xAxis.append("[");
				series.append("[");
				series_2.append("[");
				if (templet != null && !templet.isEmpty()) {
					List list = null;
					DataService dataService = (DataService) MFormContext.getService("DataService");
					StringBuffer sql_1 = new StringBuffer();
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
						if("1".equals(complete)){
							sql_in=sql_in+" OR ";
						 }
						 else if("1".equals(notFinish)){
							 sql_in=sql_in+" OR ";
						 }
						   sql_in+="STATUS='4'";
                     }
					
					if(!sql_in.endsWith("(")){
						sql_in=sql_in+") AND ";
						sql_1.append(sql_in);
					}
					sql_1.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
                	
					Object[] params = new Object[] { templet, startTime, endTime };
					list = dataService.querySqlList(sql_1.toString(), params,null);
					for(int i=0;i<list.size();i++){
						Object[] o = (Object[]) list.get(i);
                          //x轴
						xAxis.append("'");
						xAxis.append(o[0].toString());
							    //运行时长
						series.append("'");
						if(o[3]!=null && o[1]!=null){
							series.append(o[1].toString());
						}else{
							series.append("0");
						}
                           //基准时长
						series_2.append("'");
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
				
				
				legend.append("['运行时长'"+","+"'基准时长']");
				
				
				request.setAttribute("legend", legend);
				request.setAttribute("xAxis", xAxis);
				request.setAttribute("series_1", series);
				request.setAttribute("series_2", series_2);
			
		return "overTimeChart";
	}
	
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
				if (templet != null && !templet.isEmpty()) {
					List list = null;
					DataService dataService = (DataService) MFormContext.getService("DataService");
					StringBuffer sql_1 = new StringBuffer();
					sql_1.append("select C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE, C_WORK_DURATION,C_PIID  from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			
					sql_1.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_PLATE_ID  ");
					
					 StringBuffer sql_size = new StringBuffer();//分页参数使用
                		sql_size.append("select C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE, C_WORK_DURATION,C_PIID  from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
                		sql_size.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? group by C_PLATE_ID ");
                	    
					Object[] params = new Object[] { templet, startTime, endTime };
					list = dataService.querySqlList(sql_1.toString(), params,null); 
					 List allData = dataService.querySqlList(sql_size.toString(),params, null);
                    
                    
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
			    		  str.append(escapeJsString(templet));			    		
		                  str.append("',");
//		                  运行时长			    		  
			    		  str.append("'runTime':'");
			    		  if(o[3]!=null){
			    			 str.append(dateSub(Math.round(Double.parseDouble(o[3].toString()))+""));
			    		  
			    		  }else{
			    			 str.append("-");
			    		  }
			    		  str.append("',");
			    		  
			    		  str.append("'effici':'");
			    		  
			    	   	if(o[3]!=null && o[2]!=null && "0".equals(o[3])){
							if(Integer.parseInt(o[1].toString())==1){
								if(o[2]!=null){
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
					if(isAjaxRequest()) {
						PrintWriter out = response.getWriter();
						resultSB = new StringBuffer();
					
//                       json数据后有分号
						resultSB.append(writeAjaxStart());
						resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
						
						resultSB.append(str);
						resultSB.append(");");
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
							request.setAttribute("templetId", templet);
							request.setAttribute("startTime", start);
							request.setAttribute("endTime", end);
							
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		return "h5EfficiList";
	}
	
   public String chartEfficiency() throws UnsupportedEncodingException{
		
	   Timestamp startTime = null;
		Timestamp endTime = null;
		String templet = request.getParameter("templetId");//流程模板
		String start = request.getParameter("startTime");//开始时间
		String end = request.getParameter("endTime");//结束时间
				SimpleDateFormat sdf = new SimpleDateFormat(
			   "yyyy-MM-dd HH:mm:ss");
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
					sql_1.append("select C_TITLE,C_DEADLINE_TYPE,C_DEADLINE_VALUE, C_WORK_DURATION  from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
					sql_1.append("C_PLATE_ID=?  AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
					Object[] params = new Object[] { templet, startTime, endTime };
					list = dataService.querySqlList(sql_1.toString(), params,null); 
					for(int i=0;i<list.size();i++){
						Object[] o = (Object[]) list.get(i);
						if(i!=(list.size())-1){
			               
						xAxis.append("'");
						xAxis.append(o[0].toString());
						xAxis.append("',");
						series_2.append("'");
						if(o[3]!=null && o[2]!=null && "0".equals(o[3])){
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
                       
						xAxis.append("'");
						xAxis.append(o[0].toString());
						xAxis.append("'");
						
						series_2.append("'");
						
						
						if(o[3]!=null && o[2]!=null && "0".equals(o[3])){
				    		  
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
}
