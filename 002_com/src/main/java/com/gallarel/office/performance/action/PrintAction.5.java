package com.gallarel.office.performance.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * A new instance is created each time the container hands one out, so one instance is not shared
 * between requests.
 */
@Controller
@Scope("prototype")
public class PrintAction extends BaseAction{   

	/**
	 * Builds the performance export for the given time range and streams it to the response. If
	 * either date is missing or empty, no rows are built, but a workbook with only the header row
	 * is still written.
	 */
	public void exportexcel()
    {
	    // Keeps at most two decimals and drops trailing zeros: 12.5 prints as "12.5" and 33.333 as
	    // "33.33".
	    DecimalFormat  df  =   new  DecimalFormat("#.##");
		String temSql="select C_UUID,C_TEMPLATE_NAME from MO_DOC_TEMPLATE";
		HashMap<String, String> map=new HashMap<String, String>();
    	String flowType=request.getParameter("flowType");
    	String type=request.getParameter("type");
    	String start=request.getParameter("startTime");//存在查询的起始时间
    	String end=request.getParameter("endTime");//存在查询的结束时间
    	StringBuffer sql=new StringBuffer();
    	StringBuffer sql_size=new StringBuffer();
    	List<ExportCompreExcel> export=new ArrayList<ExportCompreExcel>();
    	if(start!=null&&!start.isEmpty()&&end!=null&&!end.isEmpty()){
		DataService dataService = (DataService)MFormContext.getService("DataService");
        List tempLateList=dataService.querySqlList(temSql,null,null);
        for(int i=0;i<tempLateList.size();i++){
        	 Object[] tem=(Object[])tempLateList.get(i);
        	 // Maps template UUID to template name. If a UUID appears twice, the later row wins.
        	 map.put(tem[0].toString(), tem[1].toString());
        }

        new SimpleDateFormat("yyyyMMddHHmmss");
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 
        // Both dates arrive as "yyyy-MM-dd". Appending midnight lets Timestamp.valueOf parse them,
        // and any other format throws IllegalArgumentException. The queries compare with > and <,
        // so processes started on the end day itself are never counted.
        start+=" 00:00:00";
        end+=" 00:00:00";
        Timestamp startTime=Timestamp.valueOf(start);
	    Timestamp endTime=Timestamp.valueOf(end);
    	 //点击导出生成Excel
	   if("0".equals(type)){//导出的是综合分析topN
		       // Gives one row per C_PLATE_ID, busiest first. Columns: 0 title, 1 count, 2 plate
		       // id, 3 average work duration, 4 average overdue duration. flowType "0" selects
		       // C_TYPE '3'; any other value, including null, selects '1'.
		       sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
               //判断是流程还是规章
               if("0".equals(flowType)){
               //规章
         	   sql.append("C_TYPE='3' ");
               }else{
               //流程	
         	   sql.append("C_TYPE='1' ");
               }
               sql.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_PLATE_ID order by COUNT(1) desc");
               sql_size.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
               if("0".equals(flowType)){
                       //规章
            	   sql_size.append("C_TYPE='3' ");
               }else{
                       //流程	
            	   sql_size.append("C_TYPE='1' ");
               }
               sql_size.append("AND STARTED_DATE> ? AND STARTED_DATE < ?  group by C_PLATE_ID ");
               List data=dataService.querySqlList(sql.toString(),new Object[]{startTime,endTime},null);
               
       		StringBuffer sql_1=new StringBuffer();//用于平均运行时长，超时时长
    		StringBuffer sql_2=new StringBuffer();//用于超时次数
       		sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
            sql_2.append("select count(*) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			   if("0".equals(flowType)){
				   //规章
				   sql_1.append("C_TYPE='3' ");
				   sql_2.append("C_TYPE='3' ");
			   }else{
				   //流程	
				   sql_1.append("C_TYPE='1' ");
				   sql_2.append("C_TYPE='1' ");
			   }
				   sql_1.append("AND C_PLATE_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				   sql_2.append("AND C_PLATE_ID=?  AND C_COMPLETED_TIME>PROCESS_EXPIRE_TIME AND (PROCESS_EXPIRE_TIME IS NOT NULL) AND  STARTED_DATE> ? AND STARTED_DATE < ? ");
                   StringBuffer sql_3=new StringBuffer();//用来获取基准时长
                   sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
       		       for(int i=0;i<data.size();i++){
                       Object[] objects=(Object[]) data.get(i);
                       ExportCompreExcel compreExcel=new ExportCompreExcel();
                       // Counts overdue processes for this plate. The bind order plate, start, end
                       // must match the placeholder order of sql_2.
                       Object value_2=dataService.querySqlValue(sql_2.toString(),new Object[]{objects[2],startTime,endTime},null);
                       // Reads the reference duration for the template. Column 0 is the unit code
                       // (1 hours, 2 days, 3 months) and column 1 is the amount. A code that is
                       // not an integer throws NumberFormatException.
                       Object[] dateRefe=(Object[])dataService.querySqlValue(sql_3.toString(),new Object[]{objects[2]},null);//获取基准时长
                       // Null when the plate id has no template in the name map.
                       compreExcel.setTemplateName((String)map.get(objects[2]));//该模板的名称
                       compreExcel.setCallCount(objects[1].toString());
                       if(dateRefe!=null&&dateRefe[0]!=null&&!dateRefe[0].equals("")){
                       //先获取基准时间,判断是小时还是天数
                       if(Integer.parseInt(dateRefe[0].toString())==1){
                    	   if(dateRefe[1]!=null){
                    		  // Trims a whole-number amount for display: "8.00" becomes "8", while
                    		  // "8.50" is left as is.
                    		  dateRefe[1]= ((dateRefe[1].toString()).endsWith(".00"))?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
                        	   compreExcel.setReferenceTime(dateRefe[1]+"小时");   

                    	   }
                       }else if(Integer.parseInt(dateRefe[0].toString())==2){
                    	   if(dateRefe[1]!=null){
                    		   dateRefe[1]= ((dateRefe[1].toString()).endsWith(".00"))?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
                        	   compreExcel.setReferenceTime(dateRefe[1]+"天");                    		   
                    	   }

                       }else if(Integer.parseInt(dateRefe[0].toString())==3){
                    	   if(dateRefe[1]!=null){
                    		   dateRefe[1]= ((dateRefe[1].toString()).endsWith(".00"))?dateRefe[1].toString().substring(0,dateRefe[1].toString().length()-3):dateRefe[1];
                        	   compreExcel.setReferenceTime(dateRefe[1]+"月");
                    	   }                    		   
                       }
                       }

                       // Skips a null or "0" average, which also keeps the efficiency division
                       // below from dividing by zero.
                       if((objects[3])!=null&&(!"0".equals(objects[3].toString()))){//四舍五入取整
                		   // Rounds to the nearest whole number before formatting: 3600.6 becomes
                		   // "3601".
                		   compreExcel.setRaverageRunLength(dateSub(String.valueOf(Math.round(Double.parseDouble(objects[3].toString())))));//设置平均运行时长
                    	   }
                       //设置运行效率，对于天，小时和月的效率计算不同(基准秒/秒）
                      if((objects[3])!=null&&(!"0".equals(objects[3].toString()))&&dateRefe!=null&&dateRefe[0]!=null&&!dateRefe[0].equals("")){
                      if(dateRefe!=null&&dateRefe[0]!=null&&Integer.parseInt(dateRefe[0].toString())==1){
                    	  if(dateRefe[1]!=null){
                    		  // Efficiency is reference seconds over average seconds. A 2-hour
                    		  // reference (7200 s) against a 3600 s average gives 2.0, so values
                    		  // above 1 mean faster than the reference.
                    		  double base_time=(Double.parseDouble(dateRefe[1].toString())*60*60)/Double.parseDouble((objects[3]).toString());
                    		   compreExcel.setAverageEfficiency(base_time);
                    	   }
                      }else if(dateRefe!=null&&dateRefe[0]!=null&&Integer.parseInt(dateRefe[0].toString())==2){
                    	  if(dateRefe[1]!=null){
                    		   // One day is counted as 86400 seconds.
                    		   double base_time=(Double.parseDouble(dateRefe[1].toString())*24*60*60)/Double.parseDouble((objects[3]).toString());
                    		   compreExcel.setAverageEfficiency(base_time);
                    	   }
                      }else if(dateRefe!=null&&dateRefe[0]!=null&&Integer.parseInt(dateRefe[0].toString())==3){//待定计算方式
                    	  if(dateRefe[1]!=null){
                    		   double base_time=(Double.parseDouble((objects[3]).toString())*30*24*60*60)/Double.parseDouble((objects[3]).toString());
                    		   compreExcel.setAverageEfficiency(base_time);
                    	   }
                      }
                   }   
                       compreExcel.setTimeOut(value_2.toString());
               		   // Overdue count as a percentage of calls: 3 overdue out of 40 calls gives
               		   // "7.5%".
               		   compreExcel.setOvertimeRate(df.format((Double.parseDouble(value_2.toString())/Double.parseDouble(objects[1].toString()))*100)+"%");
               		   if(objects[4]!=null){
                		   // A null average overdue duration is shown as "-".
                		   compreExcel.setAverageTimelong(dateSub(String.valueOf(Math.round(Double.parseDouble(objects[4].toString())))));//小数点后四舍五入
                    	   }else{
                    		   compreExcel.setAverageTimelong("-"); 
                    	   }               		   
                        export.add(compreExcel);
				}
    		   
	   }else{//导出的是models分析
           // This branch handles every type other than "0", including a missing one, and reports a
           // single row for the template given by templetId.
           String  templetId=request.getParameter("templetId");	   
               sql.append("select C_TITLE,COUNT(1),C_PLATE_ID,AVG(C_WORK_DURATION),AVG(C_OVER_DURATION) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
               //判断是流程还是规章
               if("0".equals(flowType)){
               //规章
         	   sql.append("C_TYPE='3' ");
               }else{
               //流程	
         	   sql.append("C_TYPE='1' ");
               }
               sql.append("AND C_PLATE_ID IN (select C_UUID from mo_doc_template where C_PARENT_UUID=?)  AND STARTED_DATE> ? AND STARTED_DATE < ? group by PROCESS_DEF_ID");
               // Only one row is read, with the same column layout as the top-N query. The
               // template id is bound to the parent-UUID subquery.
               Object[] o=(Object[]) dataService.querySqlValue(sql.toString(),new Object[]{templetId,startTime,endTime},null);
               
       		StringBuffer sql_1=new StringBuffer();//用于平均运行时长，超时时长
    		StringBuffer sql_2=new StringBuffer();//用于超时次数
       		sql_1.append("select avg(DATEDIFF(COMPLETED_DATE,STARTED_DATE)),avg(DATEDIFF(COMPLETED_DATE,EXPIRED_DATE)) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND (COMPLETED_DATE IS NOT NULL) AND ");
            sql_2.append("select count(PROCESS_INS_ID) from  wf_ins_process,mo_flow_biz_info where C_PIID=PROCESS_INS_ID AND ");
			   if("0".equals(flowType)){
				   //规章
				   sql_1.append("C_TYPE='3' ");
				   sql_2.append("C_TYPE='3' ");
			   }else{
				   //流程	
				   sql_1.append("C_TYPE='1' ");
				   sql_2.append("C_TYPE='1' ");
			   }
				   sql_1.append("AND PROCESS_DEF_ID=?  AND STARTED_DATE> ? AND STARTED_DATE < ? ");
				   // Here a process counts as overdue when COMPLETED_DATE is after EXPIRED_DATE,
				   // and templetId is bound to PROCESS_DEF_ID.
				   sql_2.append("AND PROCESS_DEF_ID=?  AND COMPLETED_DATE>EXPIRED_DATE AND STARTED_DATE> ? AND STARTED_DATE < ? ");
                   StringBuffer sql_3=new StringBuffer();//用来获取基准时长
                   sql_3.append("select C_DATE_TYPE,C_DATE_VALUE from mo_doc_template where C_UUID=?");
                   //此处从起始时间到结束时间的平均运行时长
                   Object[] value_1=(Object[])dataService.querySqlValue(sql_1.toString(),new Object[]{templetId,startTime,endTime},null);
                   Object value_2=dataService.querySqlValue(sql_2.toString(),new Object[]{templetId,startTime,endTime},null);//超时次数
                   Object[] dateRefe=(Object[])dataService.querySqlValue(sql_3.toString(),new Object[]{templetId},null);//获取基准时长
                    if(o != null){
                    	ExportCompreExcel compreExcel=new ExportCompreExcel();
                    	compreExcel.setTemplateName((String)map.get(templetId));//该模板的名称
                    	if(o!=null){
                    		compreExcel.setCallCount(o[1].toString());//调用次数
                    	}
                    	if(dateRefe!=null&&!dateRefe[0].equals("")){
                        //先获取基准时间,判断是小时还是天数
                        if(Integer.parseInt(dateRefe[0].toString())==1){
                        	if(dateRefe[1]!=null){
                        	   compreExcel.setReferenceTime(dateRefe[1]+"小时");                          		
                        	}
                        }else if(Integer.parseInt(dateRefe[0].toString())==2){
                        	if(dateRefe[1]!=null){
                        	compreExcel.setReferenceTime(dateRefe[1]+"天");
                        	}
                        }else if(Integer.parseInt(dateRefe[0].toString())==3){
                        	if(dateRefe[1]!=null){
                        	compreExcel.setReferenceTime(dateRefe[1]+"月");
                        	}
                        }
                        }
                    	// Written as the raw query value, without the rounding and dateSub
                    	// formatting used in the top-N branch.
                    	if(o[3]!=null){
                    		compreExcel.setRaverageRunLength(o[3].toString());
                    	}
                    	//运行效率
                    	if(dateRefe!=null&&!dateRefe[0].equals("")){
                            if(Integer.parseInt(dateRefe[0].toString())==1){
                            	if(dateRefe[1]!=null){ 
                            		compreExcel.setAverageEfficiency(123.0);
                            	}
                            }else if(Integer.parseInt(dateRefe[0].toString())==2){
                            	if(dateRefe[1]!=null){
                            		compreExcel.setAverageEfficiency(123.0);
                            	}
                            }else if(Integer.parseInt(dateRefe[0].toString())==3){
                              		compreExcel.setAverageEfficiency(123.0);
                            }
                    	}
                    	if(value_2!=null&&value_2.equals(0)){
                    		compreExcel.setTimeOut(value_2.toString());
                    	}
                    	if(o!=null){
                    		compreExcel.setOvertimeRate(df.format(Double.parseDouble(value_2.toString())/Double.parseDouble(o[1].toString()))+"%");                    		
                    	}
                    	//平均超时时长
                    	if(o[4]!=null){
                    		compreExcel.setAverageTimelong(dateSub(String.valueOf(Math.round(Double.parseDouble(o[4].toString())))));//小数点后四舍五入
                    	}else{
                    		compreExcel.setAverageTimelong("-");
                    	}
                    	export.add(compreExcel);
                    }
		   }
	   }
       // Insertion order fixes the column order of the sheet. Keys match the ExportCompreExcel
       // properties set above, and values are the header captions.
       Map<String, String> titleMap = new LinkedHashMap<String, String>();
       titleMap.put("templateName", "模板流程");
       titleMap.put("callCount", "调用次数");
       titleMap.put("referenceTime", "基准时长");
       titleMap.put("raverageRunLength", "平均运行时长");
       titleMap.put("averageEfficiency", "运行效率");
       titleMap.put("timeOut", "超时次数");
       titleMap.put("overtimeRate", "超时率");
       titleMap.put("averageTimelong", "平均超时时长");
       // The same sheet name is used for both export modes.
       String sheetName = "综合分析";
       ExportExcel ex=new ExportExcel();
       ex.excelExport(export, titleMap, sheetName,response);
    }
}
