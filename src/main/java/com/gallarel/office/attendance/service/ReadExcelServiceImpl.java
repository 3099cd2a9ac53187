/*
 * Imports attendance punches from the first sheet of an .xls workbook into per-user, per-day
 * attendance records through the platform DataService. readExcel checks the format sign and hands
 * the stream to readExcel2003, which walks the rows using parseExcel for the text columns and
 * parseDateExcel for the punch column. For each row it looks up the user id by work number, then
 * either creates a day record or widens an existing day's earliest and latest punch, and
 * classifies the record for lateness, early leave and absence against fixed times of day. The day
 * of the last dated punch carries over to later rows, so a row with a blank punch marks that day
 * absent. Any exception that reaches the outer handler marks the surrounding Spring transaction
 * rollback-only.
 */
package com.gallarel.office.attendance.service;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DateUtil;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@Transactional
public class ReadExcelServiceImpl implements ReadExcelService{
	/**
	 * The only format sign handled; any other sign makes readExcel return an empty string without
	 * reading the stream.
	 */
	private static final String  oFFICE_EXCEL_2003= "xls";  

	public String readExcel(InputStream inputStream,HttpServletRequest paramHttpServletRequest,HttpServletResponse paramHttpServletResponse,String compareSign){
		// Stays empty when the stream is null or the sign is not "xls", so callers must treat ""
		// as "nothing imported".
		String result="";
		/** 读取二进制流，然后使用POI读取excel */  
		if(inputStream!=null){
			/**判断excel的类型，现在文件开放格式是.xls*/  
	         if(compareSign.equals(oFFICE_EXCEL_2003)){  
	            result= readExcel2003(inputStream);  
	         } 
		}
         
		return result;
	}
   /** 
    * 读取03的Excel文件 
    * @param par 文件流 
    * @return 处理结果："success"、"fail" 或 "type error"
    */  
  @SuppressWarnings("deprecation")
private String readExcel2003(InputStream par) {
	  // Every lookup, save and update below goes through this one service, so all of them share
	  // the transaction opened by @Transactional on this class.
	  DataService dataService = (DataService)MFormContext.getService("DataService");  
	  /** 工作簿*/  
	  HSSFWorkbook hssfWorkbook = null;  
	  /** 页数 */  
	  HSSFSheet hssfSheet = null;  
	  /** HSSFRow 行 */  
	  HSSFRow hssfRow = null;  
	  // Used to cut a punch down to its calendar day, both as the query key and as the stored day
	  // value.
	  SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	  // Used to reduce a punch to its time of day, so comparisons ignore the date.
	  SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
	  // Carries the day of the most recent successfully parsed punch from row to row; blank-punch
	  // rows reuse it.
	  Timestamp recordTime=null;
	  /**将二进制流读取到org.apache.poi.hssf.usermodel.HSSFWorkbook中*/  
	  try {  
		  // Reads the whole stream; content that is not a valid .xls workbook throws, which the
		  // outer catch turns into "type error".
		  hssfWorkbook = new HSSFWorkbook(par);
		  /**必须大于0页*/ 
		  if(hssfWorkbook!=null&&hssfWorkbook.getNumberOfSheets()>0){
			  /**选择第一页*/
			  hssfSheet = hssfWorkbook.getSheetAt(0);
			  /**遍历行，从第2行开始*/  
			  for (int rowNum = 1; rowNum <= hssfSheet.getLastRowNum(); rowNum++) {  
				  /** 读取行 */  
				      hssfRow = hssfSheet.getRow(rowNum);  
				     // Rows that were never written come back as null and are skipped.
				     if (hssfRow != null) {  
				    	 /**部门*/
				    	 HSSFCell deptName = hssfRow.getCell(0);
				    	 /**用户姓名*/
				         HSSFCell name = hssfRow.getCell(1);
				         /**用户工号*/
				         HSSFCell userno = hssfRow.getCell(2);
				         // Fourth column holds the punch; only a date-formatted numeric cell
				         // yields a time.
				         HSSFCell  recordOneTime = hssfRow.getCell(3);
				         String dept_name=this.parseExcel(deptName);
				         // An empty department, or a date-formatted department cell that
				         // parseExcel returns as null, ends the whole import as "success", so rows
				         // after it are never read.
				         if(dept_name==null||dept_name.trim().length()==0){
				    		  return "success";
				    	 }
				         // Numeric work numbers arrive as a double's text, e.g. 1001 becomes
				         // "1001.0", so the fraction is cut below to get "1001".
				         String user_no=this.parseExcel(userno);				    			
				         /**
				    	  * 通过excel获取到的工号是以数字的格式返回的，所以带小数点，
				    	  * 要去掉小数点，必须先判断是不是带小数点，然后去掉小数点
				    	  */
						if(user_no.contains(".")){
						    int index = user_no.indexOf(".");
						    user_no= user_no.substring(0,index);
						}
						/**查询语句中对单引号转义*/
						String safe_user_no=user_no.replace("'", "''");
						String user_name=this.parseExcel(name);
			    		/**根据工号从人员岗位表中获取到用户id*/
			    		 String userid = null; 
		    			 // Only the first matching post record is used; if none matches, userid
		    			 // stays null and is stored as null.
		    			 List<DataObject> dataList=dataService.queryList("from flowdesign.yewudibiao.renliziyuan.RYGW where mRYGWfield7='"+safe_user_no+"'", null);
		    			 if(dataList!=null&&dataList.size()>0){
		    				 DataObject dataObject=dataList.get(0);
		    				 userid=dataObject.getString("mRYGWfield1Id");		    				
		    			 }		  
				         /** 第四列,打卡时间；为空时沿用上一条记录的日期，记为旷工一天*/   
				         	if(recordOneTime==null||recordOneTime.getCellType()==HSSFCell.CELL_TYPE_BLANK){
				         	// A blank punch before any dated row has no day to attach to, so the
				         	// row is skipped.
				         	if(recordTime==null){
				         		continue;
				         	}
				         	List<DataObject> record_list=dataService.queryList("from flowdesign.yewudibiao.renliziyuan.renlidibiaoform001 where mrenlidibiaoform001field2='"+safe_user_no+"' and mrenlidibiaoform001field3='"+recordTime+"'", null);
							if(record_list!=null&&record_list.size()!=0){
								// Every existing record for that user and day gets its field8
								// overwritten with the value the comments call one day's absence,
								// then the loop moves to the next row.
								for(int record_i=0;record_i<record_list.size();record_i++){
									DataObject dataObject=record_list.get(record_i);
									dataObject.setString("mrenlidibiaoform001field8","\u65f7\u5de5\u4e00\u5929");
									dataService.update(dataObject);
								}
								continue;
							}else{
								// With no record for that day, a new one is created carrying only
								// the absence value and no punch times.
								DataObject workload=CommonServiceHelper.createDataObject("flowdesign.yewudibiao.renliziyuan.renlidibiaoform001");
					    		workload.setString("mBizId", UUID.randomUUID().toString());
					    		workload.setString("mrenlidibiaoform001field0",dept_name);
					    		workload.setString("mrenlidibiaoform001field1", user_name);
					    		workload.setString("mrenlidibiaoform001field1Id", userid);
					    		workload.setString("mrenlidibiaoform001field2", user_no);
					    		workload.set("mrenlidibiaoform001field3", recordTime);
					    		workload.setString("mrenlidibiaoform001field8","\u65f7\u5de5\u4e00\u5929");
					    		dataService.save(workload);	
							}				         		
				         	}else{
		    			 // Returns null for anything but a date-formatted numeric cell; formatting
		    			 // null on the next line throws, which rolls back the import and returns
		    			 // "type error".
		    			 Timestamp re_Time=this.parseDateExcel(recordOneTime);
		    			 
		    			 String record_Time_all=sdf1.format(re_Time);
		    			 Timestamp re_Time_second=null;
		    			 try {
		    				 // Formatting to "yyyy-MM-dd" and parsing back truncates the punch to
		    				 // midnight of its day, e.g. 08:15 on a day becomes 00:00 of that day.
		    				 re_Time_second=new Timestamp(sdf1.parse(record_Time_all).getTime());		    				 
		    				 recordTime=re_Time_second;
						} catch (ParseException e1) {
							e1.printStackTrace();
						} 
		    			
						/**根据用户号,打卡日期查询，是否有记录
						 * 如果没有记录则新增；如果有记录，则更新同一天考勤的最小值和最大值
						 * */
						List<DataObject> record_list=dataService.queryList("from flowdesign.yewudibiao.renliziyuan.renlidibiaoform001 where mrenlidibiaoform001field2='"+safe_user_no+"' and mrenlidibiaoform001field3='"+record_Time_all+"'", null);
						// Existing day record: keep the earliest punch in field4 and the latest in
						// field5, then reclassify from the widened range.
						if(record_list!=null&&record_list.size()!=0){
							for(int record_i=0;record_i<record_list.size();record_i++){
								DataObject dataObject=record_list.get(record_i);
								Date start_time=dataObject.getDate("mrenlidibiaoform001field4");
								Date end_time=dataObject.getDate("mrenlidibiaoform001field5");
								if(start_time==null||re_Time.compareTo(start_time)<0){
									dataObject.setDate("mrenlidibiaoform001field4", re_Time);
								}
								if(end_time==null||re_Time.compareTo(end_time)>0){
									dataObject.setDate("mrenlidibiaoform001field5", re_Time);	
								}
								// The widened range is saved before classification, and the record
								// is saved again after the flags are set.
								dataService.update(dataObject);															
								/**根据时间判断是否迟到、早退、旷工*/
								
								Date nowstartTime;
								Date nowendTime;
								// Same list element as dataObject, so the flags set on dataObject
								// are what update(obj) saves.
								DataObject obj=record_list.get(record_i);
								Timestamp nstartTime=(Timestamp) obj.getDate("mrenlidibiaoform001field4");
								Timestamp nendTime=(Timestamp) obj.getDate("mrenlidibiaoform001field5");
								// A failure here (for example a missing start or end time) is
								// printed and skipped, leaving the flags as they were while the
								// range update above still stands.
								try {
									String date=sdf2.format(nstartTime);
									nowstartTime=sdf2.parse(date);
									String date2=sdf2.format(nendTime);
									nowendTime=sdf2.parse(date2);
									
									// Thresholds as times of day: late window (08:01, 08:31],
									// early-leave window [16:30, 17:00), half-day windows (08:31,
									// 10:00] for the start or [15:00, 16:30) for the end.
									Date workTime=sdf2.parse("8:01:00");
									Date offTime=sdf2.parse("17:00:00");
									Date dateone=sdf2.parse("8:31:00");
									Date datetwo=sdf2.parse("10:00:00");
									Date datefive=sdf2.parse("15:00:00");
									Date datefour=sdf2.parse("16:30:00");
																	
									/**判断是否迟到：如果上班时间晚于8:01且不晚于8:31算迟到一次*/
									if(nowstartTime.compareTo(workTime)>0&&nowstartTime.compareTo(dateone)<=0){
										dataObject.setString("mrenlidibiaoform001field6","是");
									}else{
										dataObject.setString("mrenlidibiaoform001field6","否");
									}
									/**判断是否早退：如果下班时间在16:30-17:00算作1次早退*/
									if(nowendTime.compareTo(datefour)>=0&&nowendTime.compareTo(offTime)<0){
										dataObject.setString("mrenlidibiaoform001field7", "是");
									}else{
										dataObject.setString("mrenlidibiaoform001field7", "否");
									}
									/**判断是旷工，旷工半天：1：上班打卡时间在8:31到10:00内，
									 * 2：下班打卡时间在15:00到16:30内算旷工半天
									 */
									if((nowstartTime.compareTo(dateone)>0&&nowstartTime.compareTo(datetwo)<=0)||
											(nowendTime.compareTo(datefive)>=0&&nowendTime.compareTo(datefour)<0)){
										// Half-day is tested first, so a start of 09:00 is
										// half-day even when the end is after 17:00.
										dataObject.setString("mrenlidibiaoform001field8", "\u65f7\u5de5\u534a\u5929");
									/**上班打卡不晚于10:00且下班打卡不早于15:00，不算旷工*/
									}else if(nowstartTime.compareTo(datetwo)<=0&&nowendTime.compareTo(datefive)>=0){
										dataObject.setString("mrenlidibiaoform001field8", null);
									}else{
										/**其他情况算旷工一天*/
										dataObject.setString("mrenlidibiaoform001field8", "\u65f7\u5de5\u4e00\u5929");
									}									
									dataService.update(obj);									
								} catch (Exception e) {									
									e.printStackTrace();
								}								
							}					
							// Skips the new-record branch; the row is finished once all matching
							// records are updated.
							continue;
						}else{	
							// First punch of the day: it is stored as both earliest and latest
							// time, and the single time is classified against the same windows.
							DataObject workload=CommonServiceHelper.createDataObject("flowdesign.yewudibiao.renliziyuan.renlidibiaoform001");
				    		workload.setString("mBizId", UUID.randomUUID().toString());
				    		workload.setString("mrenlidibiaoform001field0",dept_name);
				    		workload.setString("mrenlidibiaoform001field1", user_name);
				    		workload.setString("mrenlidibiaoform001field1Id", userid);
				    		workload.setString("mrenlidibiaoform001field2", user_no);
				    		workload.setDate("mrenlidibiaoform001field3", re_Time_second);
				    		workload.setDate("mrenlidibiaoform001field4", re_Time);				    		
				    		workload.setDate("mrenlidibiaoform001field5", re_Time);	
				    		/**首次打卡同时作为最早和最晚时间*/
				    		try {
				    			// Only one time exists here, so every test below, including the
				    			// early-leave one, compares this single punch time.
				    			Date nowstartTime;
				    			String date=sdf2.format(re_Time);
								nowstartTime=sdf2.parse(date);
								Date workTime=sdf2.parse("8:01:00");
								Date offTime=sdf2.parse("17:00:00");
								Date dateone=sdf2.parse("8:31:00");
								Date datetwo=sdf2.parse("10:00:00");
								Date datefive=sdf2.parse("15:00:00");
								Date datefour=sdf2.parse("16:30:00");
								/**判断是否迟到：如果上班时间晚于8:01且不晚于8:31算迟到一次*/
								if(nowstartTime.compareTo(workTime)>0&&nowstartTime.compareTo(dateone)<=0){
									workload.setString("mrenlidibiaoform001field6","是");
								}else{
									workload.setString("mrenlidibiaoform001field6","否");
								}
								/**判断是否早退：如果打卡时间在16:30-17:00算作1次早退*/
								if(nowstartTime.compareTo(datefour)>=0&&nowstartTime.compareTo(offTime)<0){
									workload.setString("mrenlidibiaoform001field7", "是");
								}else{
									workload.setString("mrenlidibiaoform001field7", "否");
								}
								/**判断是旷工，旷工半天：1：打卡时间在8:31到10:00内，
								 * 2：打卡时间在15:00到16:30内算旷工半天
								 */
								if((nowstartTime.compareTo(dateone)>0&&nowstartTime.compareTo(datetwo)<=0)||
										(nowstartTime.compareTo(datefive)>=0&&nowstartTime.compareTo(datefour)<0)){
									workload.setString("mrenlidibiaoform001field8", "\u65f7\u5de5\u534a\u5929");
								}else if(nowstartTime.compareTo(datetwo)<=0&&nowstartTime.compareTo(datefive)>=0){
									workload.setString("mrenlidibiaoform001field8", null);
								}else{
									/**其他情况算旷工一天*/
									workload.setString("mrenlidibiaoform001field8", "\u65f7\u5de5\u4e00\u5929");
								}									
							} catch (Exception e) {									
								e.printStackTrace();
							}			    		
				    		// Saved even if classification threw, in which case the flag fields
				    		// stay unset.
				    		dataService.save(workload);		
						}     
				    }         
				}
				}
				}else {
					return "fail";
				}  
		  
	  } catch (Exception e) {   
			// Any uncaught failure marks the transaction rollback-only, so records saved earlier
			// in this import are discarded along with the failing row.
			System.out.println(e.getMessage());
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return "type error";
		  }finally{			  
			 // Runs on every exit, including the early "success" and "fail" returns, so the
			 // caller's stream is always closed here.
			 try {
				par.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
	  
      // Reached after the last row, or straight away when the sheet has only a header row.
      return "success";  
  }  
  
  /** 
   * 对表格中数值进行格式化 
   * @param hssfCell 
   * @return 单元格的字符串值，日期格式的单元格返回null
   */  
  private String parseExcel(HSSFCell hssfCell) {  
      // Stays null for a date-formatted numeric cell, which the caller treats as an empty
      // department.
      String cellValue = null;  
      if (hssfCell == null) {
          // A missing cell reads as empty text, not null.
          return "";
      }
      switch (hssfCell.getCellType()) {  
          case HSSFCell.CELL_TYPE_NUMERIC: /** 数字 */
        	  if(DateUtil.isCellDateFormatted(hssfCell)){
        		 // The date value is read but not kept, so these cells yield null.
        		 hssfCell.getDateCellValue(); 
        		  break;
        	  }
              /**如果是double类型则，转换为String类型*/  
              cellValue = String.valueOf(hssfCell.getNumericCellValue());  
              
              break;     
          case HSSFCell.CELL_TYPE_STRING: /**字符串 */
              cellValue = hssfCell.getStringCellValue();  
              break;  
          case HSSFCell.CELL_TYPE_FORMULA: /**公式 */
              // Formulas are not evaluated; they and error cells yield a fixed error text rather
              // than a value.
              cellValue = "错误";  
              break;  
          case HSSFCell.CELL_TYPE_BLANK: /**空值  */
         	 // POI returns an empty string for a blank cell.
         	 cellValue=hssfCell.getStringCellValue();
              break;  
          case HSSFCell.CELL_TYPE_BOOLEAN: /** 布尔  */
              cellValue = String.valueOf(hssfCell.getBooleanCellValue());  
              break;  
          case HSSFCell.CELL_TYPE_ERROR: /** 错误  */
              cellValue = "错误";  
              break;  
          default:  
              cellValue = "错误";  
              break;  
      }  
      return cellValue;  
  }
  
  /** 
   * 对表格中数值-时间进行格式化 
   * @param hssfCell 
   * @return 日期格式的单元格返回对应时间，否则返回null
   */  
  private Timestamp parseDateExcel(HSSFCell hssfCell) {  
    // Only a date-formatted numeric cell produces a value; every other cell type falls through to
    // null.
    switch (hssfCell.getCellType()) {  
        case HSSFCell.CELL_TYPE_NUMERIC: // 数字
      	  if(DateUtil.isCellDateFormatted(hssfCell)){
	           //如果是Date类型则，转换为Timestamp格式   
	        	Date date = hssfCell.getDateCellValue();
				// Keeps both the date and the time of day, which the caller later splits with its
				// "yyyy-MM-dd" and "HH:mm:ss" formats.
				return new Timestamp(date.getTime());
	        }
        break;   
        case HSSFCell.CELL_TYPE_STRING: // 字符串
        break;  
        case HSSFCell.CELL_TYPE_FORMULA: // 公式
        break;  
        case HSSFCell.CELL_TYPE_BLANK: // 空值  
        break;  
        case HSSFCell.CELL_TYPE_BOOLEAN: // 布尔  
        break;  
        case HSSFCell.CELL_TYPE_ERROR: // 错误  
        break;  
        default:  
       break;  
    } 
    return null;  
  }  

}
