package com.gallarel.office.performance.action;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")


public class PrintAction extends BaseAction {
	public String countMatter() throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//这个是你要转成后的时间的格式 
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");

			DataService dataService = (DataService)MFormContext.getService("DataService");	
			String userId = request.getParameter("userId");//获取参数里的某一个参数 
			String userName=request.getParameter("userName");
			String type = request.getParameter("type");
            StringBuilder sql_1 = new StringBuilder();
            StringBuilder sql_2 = new StringBuilder();
		    Object[] params;
		    Object[] queryParams;
			List list_1;
			List list_2;
			int flag_1;
			int flag_2;
			String tempDate;
			int meet;
			int task;
			StringBuilder str = new StringBuilder();
			int n;
			int i;
			Object[] o;
			str.append("[");
				if(userId!=null&&!userId.isEmpty()){
	            sql_1.append("select year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE),count(TASK_IID)" +
    	                " from wf_ins_task where USER_ID = ? and STARTED_DATE > ? and STARTED_DATE < ?");
	            sql_2.append("SELECT year(C_START_TIME),month(C_START_TIME),day(C_START_TIME),COUNT(mo_meeting_app_bo.C_UUID)" +
 		                " FROM mo_meeting_app_bo,mo_meeting_security WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND mo_meeting_app_bo.C_USER_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? ");	
				params = new Object[2];

					if("0".equals(type)){//本周
					    
						Timestamp theWeekEnd;
							Calendar cal = Calendar.getInstance();
				    		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				    		cal.set(Calendar.HOUR_OF_DAY, 0);
				    		cal.set(Calendar.MINUTE, 0);
				    		cal.set(Calendar.SECOND, 0);
				    		Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));//当前日的0时0分           本周的起始时间	    		
				    		 cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				    		 cal.add(Calendar.WEEK_OF_YEAR, 1);	
					    		 theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));   //    本周的结束时间
				    		 params[0] = theWeekStart ;
				    	    params[1] = theWeekEnd ;
				    		}
					
						else if("1".equals(type)){//本月
							Timestamp theMonthEnd;
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
							Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的起始时间
							calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的结束时间
		    		    	params[0] = theMonthStart ;
					    	params[1] = theMonthEnd ;
					    	}
						
					else {
					String start = request.getParameter("startTime");//获取参数里的某一个参数 
					String end = request.getParameter("endTime");//获取参数里的某一个参数   
					//将string型转换为 Date型，用于比较
					Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
					Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
					params[0] = startTime;
					params[1] = endTime;
					}
									
					queryParams = new Object[]{userId, params[0], params[1]};
					list_1 = dataService.querySqlList(sql_1.toString(), queryParams, null);
					list_2 = dataService.querySqlList(sql_2.toString(), queryParams, null);
					
					List<Date> lists = dateSplit((Date)params[0],(Date)params[1]);
					
				   if(!lists.isEmpty()){
					 //循环日期，时间日期一一对应
					for(n = 0; n < lists.size(); n++)
					{
					Date date = lists.get(n);
					flag_1 = 0;
					flag_2 = 0;
					task=0;
					meet=0;
					tempDate = "";
					   //所有打印项
					str.append("{");
					str.append("'name':'");
					str.append(escapeJsString(userName));
					str.append("',");
					str.append("'time':'");
					str.append(sd.format(date));
					str.append("',");
					//遍历任务列表
					for(i = 0; i < list_1.size(); i++)
					{						
						o = (Object[])list_1.get(i);
						//格式化事务时间
						if(o[0] != null && o[1] != null && o[0] != null)
						{	
							tempDate = o[0].toString();
							if(Integer.parseInt(o[1].toString()) < 10)
								tempDate = tempDate+"-0"+o[1].toString();
							else	
								tempDate = tempDate+"-"+o[1].toString();
							if(Integer.parseInt(o[2].toString()) < 10)
								tempDate = tempDate+"-0"+o[2].toString();
							else	
								tempDate = tempDate+"-"+o[2].toString();
						}
						//如果时间一致，添加相关内容　
						if(tempDate.equals(sd.format(date))){
							flag_1++;
							str.append("'task':'");
							str.append(o[3].toString());
							str.append("',");
							task=Integer.parseInt(o[3].toString());
						}
					}
					if(flag_1 == 0)
						str.append("'task':'0',");
					//遍历会议列表
					for(i = 0; i < list_2.size(); i++)
					{						
						o = (Object[])list_2.get(i);
						//格式化时间天
						if(o[0] != null && o[1] != null && o[0] != null)
						{	
							tempDate = o[0].toString();
							if(Integer.parseInt(o[1].toString()) < 10)
								tempDate = tempDate+"-0"+o[1].toString();
							else	
								tempDate = tempDate+"-"+o[1].toString();
							if(Integer.parseInt(o[2].toString()) < 10)
								tempDate = tempDate+"-0"+o[2].toString();
							else	
								tempDate = tempDate+"-"+o[2].toString();
						}
						
						if(tempDate.equals(sd.format(date)))
						{
							flag_2++;
							str.append("'meet':'");
							str.append(o[3].toString());
							str.append("',");
							meet=Integer.parseInt(o[3].toString());
						}
					}
					
				if(flag_2 == 0)
						str.append("'meet':'0',");
					str.append("'count':'"+(task+meet)+"'");
				if(n!=(lists.size()-1))
				     str.append("},");
				else
					 str.append("}");
				   }		
				  }
			  }
			 
			str.append("]");
			request.setAttribute("str", str);
			return "matterPrint";
	}
	
	public String chartMatter() throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//这个是你要转成后的时间的格式 
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			DataService dataService = (DataService)MFormContext.getService("DataService");
			String userId = request.getParameter("userId");//获取参数里的某一个参数 
			String userName= request.getParameter("userName");	
			String type = request.getParameter("type");
            StringBuilder sql_1 = new StringBuilder();
            StringBuilder sql_2 = new StringBuilder();
		    Object[] params;
		    Object[] queryParams;
			StringBuilder legend = new StringBuilder();
			StringBuilder xAxis = new StringBuilder();
			StringBuilder series_1 = new StringBuilder();
			StringBuilder series_2 = new StringBuilder();
			List list_1;
			List list_2;
			int flag_1;
			int flag_2;
			String tempDate;
			int meet;
			int task;
			int n;
			int i;
			Object[] o;

				xAxis.append("[");
				series_1.append("[");
				series_2.append("[");
				if(userId!=null&&!userId.isEmpty()){
			    sql_1.append("select year(STARTED_DATE),month(STARTED_DATE),day(STARTED_DATE),count(TASK_IID)" +
 		                " from wf_ins_task where USER_ID = ? and STARTED_DATE > ? and STARTED_DATE < ?");
	            sql_2.append("SELECT year(C_START_TIME),month(C_START_TIME),day(C_START_TIME),COUNT(mo_meeting_app_bo.C_UUID)" +
 		                " FROM mo_meeting_app_bo,mo_meeting_security WHERE mo_meeting_security.M_BIZ_ID=mo_meeting_app_bo.C_UUID AND mo_meeting_app_bo.C_USER_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? ");
				params = new Object[2];

					if("0".equals(type)){//本周
					    
						Timestamp theWeekEnd;
							Calendar cal = Calendar.getInstance();
				    		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				    		cal.set(Calendar.HOUR_OF_DAY, 0);
				    		cal.set(Calendar.MINUTE, 0);
				    		cal.set(Calendar.SECOND, 0);
				    		Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));//当前日的0时0分           本周的起始时间	    		
				    		 cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				    		 cal.add(Calendar.WEEK_OF_YEAR, 1);	
					    		 theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));   //    本周的结束时间
				    		 params[0] = theWeekStart ;
				    	    params[1] = theWeekEnd ;
				    		}
					
						else if("1".equals(type)){//本月
							Timestamp theMonthEnd;
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
							Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的起始时间
							calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的结束时间
		    		    	params[0] = theMonthStart ;
					    	params[1] = theMonthEnd ;
					    	}
						
					else {
					String start = request.getParameter("startTime");//获取参数里的某一个参数 
					String end = request.getParameter("endTime");//获取参数里的某一个参数   
					//将string型转换为 Date型，用于比较
					Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
					Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
					params[0] = startTime ;
					params[1] = endTime ;
					}
									
					queryParams = new Object[]{userId, params[0], params[1]};
					list_1 = dataService.querySqlList(sql_1.toString(), queryParams, null);
					list_2 = dataService.querySqlList(sql_2.toString(), queryParams, null);
					
					List<Date> lists = dateSplit((Date)params[0],(Date)params[1]);
					
				   if(!lists.isEmpty()){
					 //循环日期，时间日期一一对应
					for(n = 0; n < lists.size(); n++)
					{
					Date date = lists.get(n);
					flag_1 = 0;
					flag_2 = 0;
					task=0;
					meet=0;
					tempDate = "";
					
					xAxis.append("'"+sd.format(date));
					//遍历任务列表
					for(i = 0; i < list_1.size(); i++)
					{						
						o = (Object[])list_1.get(i);
						//格式化事务时间
						if(o[0] != null && o[1] != null && o[0] != null)
						{	
							tempDate = o[0].toString();
							if(Integer.parseInt(o[1].toString()) < 10)
								tempDate = tempDate+"-0"+o[1].toString();
							else	
								tempDate = tempDate+"-"+o[1].toString();
							if(Integer.parseInt(o[2].toString()) < 10)
								tempDate = tempDate+"-0"+o[2].toString();
							else	
								tempDate = tempDate+"-"+o[2].toString();
						}
						//如果时间一致，添加相关内容　
						if(tempDate.equals(sd.format(date))){
							flag_1++;
							series_1.append("'"+ o[3].toString());
							task=Integer.parseInt(o[3].toString());
						}
					}
					if(flag_1 == 0)
						series_1.append("'0");
					//遍历会议列表
					for(i = 0; i < list_2.size(); i++)
					{						
						o = (Object[])list_2.get(i);
						//格式化时间天
						if(o[0] != null && o[1] != null && o[0] != null)
						{	
							tempDate = o[0].toString();
							if(Integer.parseInt(o[1].toString()) < 10)
								tempDate = tempDate+"-0"+o[1].toString();
							else	
								tempDate = tempDate+"-"+o[1].toString();
							if(Integer.parseInt(o[2].toString()) < 10)
								tempDate = tempDate+"-0"+o[2].toString();
							else	
								tempDate = tempDate+"-"+o[2].toString();
						}
						
						if(tempDate.equals(sd.format(date)))
						{
							flag_2++;
							series_2.append("'"+ o[3].toString());
							meet=Integer.parseInt(o[3].toString());
						}
					}
					
				if(flag_2 == 0)
					series_2.append("'0");
				if(n!=(lists.size()-1)){
					xAxis.append("',");
					series_1.append("',");
					series_2.append("',");
				}
				else{
					xAxis.append("'");
					series_1.append("'");
					series_2.append("'");
				}
				   }		
				  }
			  }
			 
			xAxis.append("]");
			series_1.append("]");
			series_2.append("]");
			legend.append("['任务','会议']");
			request.setAttribute("legend", legend);
			request.setAttribute("xAxis", xAxis);
			request.setAttribute("series_1", series_1);
			request.setAttribute("series_2", series_2);
			return "matterChart";
	}
	/**
	 * 我的会议
	 */
	public  String countMeetRole(){ 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//这个是你要转成后的时间的格式 
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		     DataService dataService = (DataService)MFormContext.getService("DataService");	
		     String userId = request.getParameter("userId");//获取参数里的某一个参数 
			 String type = request.getParameter("type");
	         StringBuffer sql_1 = new StringBuffer();
	         StringBuffer sql_2 = new StringBuffer();
	         StringBuffer sql_3 = new StringBuffer();
	         StringBuffer sql_4 = new StringBuffer();
			 Object[] params;
			 Object[] queryParams;
		     StringBuilder str = new StringBuilder();
		     str.append("[");
			 if(userId!=null&&!userId.isEmpty()){
			 String userName = dataService.querySqlValue("select USER_NAME FROM MF_ORG_USER where USER_ID=?", new Object[]{userId}, null).toString();
             str.append("{");
             str.append("'name':'"+escapeJsString(userName)+"',");
             params = new Object[2];  
             
             if("0".equals(type)){//本周
				    
				Timestamp theWeekEnd;
					Calendar cal = Calendar.getInstance();
		    		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		    		cal.set(Calendar.HOUR_OF_DAY, 0);
		    		cal.set(Calendar.MINUTE, 0);
		    		cal.set(Calendar.SECOND, 0);
		    		Timestamp theWeekStart = Timestamp.valueOf(sdf.format(cal.getTime()));//当前日的0时0分           本周的起始时间	    		
		    		 cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		    		 cal.add(Calendar.WEEK_OF_YEAR, 1);	
			    		 theWeekEnd = Timestamp.valueOf(sdf.format(cal.getTime()));   //    本周的结束时间
		    		 params[0] = theWeekStart ;
		    	    params[1] = theWeekEnd ;
		    		str.append("'time':'本周',");
		    		}
            else if("1".equals(type)){//本月
					Timestamp theMonthEnd;
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
					Timestamp theMonthStart = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的起始时间
					calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					theMonthEnd = Timestamp.valueOf(sdf.format(calendar.getTime())); //	本月的结束时间
				    params[0] = theMonthStart ;
			    	params[1] = theMonthEnd ;
			    	str.append("'time':'本月',");
			    	}
            else if("2".equals(type))  {//本年
            	Timestamp temp;
            	Timestamp temp1;
            	Calendar cal = Calendar.getInstance();
            	int   year   =   cal.get(Calendar.YEAR);
            	cal.clear();
            	cal.set(Calendar.YEAR,   year);
				 temp =Timestamp.valueOf(sdf.format(cal.getTime())); //开始的时间
				 cal.clear();
				 cal.set(Calendar.YEAR,   year);
				 cal.roll(Calendar.DAY_OF_YEAR,   -1);
				 temp1=Timestamp.valueOf(sdf.format(cal.getTime())); //结束的时间
				 params[0] = temp;
				 params[1] = temp1;
				 str.append("'time':'本年',");
            }
				else {
				String start = request.getParameter("startTime");//获取参数里的某一个参数 
				String end = request.getParameter("endTime");//获取参数里的某一个参数   
				//将string型转换为 Date型，用于比较
				Timestamp startTime = Timestamp.valueOf(sdf.format(new Date(start)));
				Timestamp endTime = Timestamp.valueOf(sdf.format(new Date(end)));
				params[0] = startTime ;
				params[1] = endTime ;
				str.append("'time':'"+df.format(new Date(start))+"至"+df.format(new Date(end))+"',") ;
				}
			
			sql_1.append("SELECT COUNT(M_BIZ_ID) FROM mo_meet_app_bo WHERE C_APPLICANT_ID = ? AND C_START_TIME > ? AND C_END_TIME < ? ");
			sql_2.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_COMPERE_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			sql_3.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_RECORDOR_ID = ? AND C_START_TIME > ? AND C_END_TIME < ?");
			sql_4.append("SELECT COUNT(C_UUID) FROM mo_meeting_app_bo WHERE C_JOIN_PEOPLE_ID LIKE ? AND C_START_TIME > ? AND C_END_TIME < ?"); 
			queryParams = new Object[]{userId, params[0], params[1]};

	       str.append("'applicant':'");
	       str.append(dataService.querySqlValue(sql_1.toString(), queryParams, null).toString());//会议申请人
	       str.append("',");
	       str.append("'compere':'");       
	       str.append(dataService.querySqlValue(sql_2.toString(), queryParams, null).toString());//会议主持人
	       str.append("',");
	       str.append("'recordor':'");
	       str.append(dataService.querySqlValue(sql_3.toString(), queryParams, null).toString());//记录人
	       str.append("',");
	       str.append("'joiner':'");
	       str.append(dataService.querySqlValue(sql_4.toString(), new Object[]{"%"+userId+"%", params[0], params[1]}, null).toString());//参会人
	       str.append("'");
	       str.append("}");
			}
	       str.append("]");
	       request.setAttribute("str", str);
			return "printMeetingRole";
}

	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
