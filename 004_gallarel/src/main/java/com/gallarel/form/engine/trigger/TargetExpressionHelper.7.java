package com.gallarel.form.engine.trigger;

import com.gallarel.api.MFExecutionService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.admin.custom.trigger.model.Formula;

import commonj.sdo.DataObject;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.servlet.Servlet;

/**
 * 表单触发计算类
 *         实现对包含biz功能函数公式的支持
 */
public class TargetExpressionHelper implements Servlet{

	
	/**
	 * 解析differTimeBiz函数表达式段
	 */
private String getDifferTimeBiz(String formula,String keyName,DataObject subFormObj) throws FormulaConvertException{
		// Each differTimeBiz(a,b) call becomes a signed work-time figure from the calendar
		// service. The formula is searched from the start again after each replacement, until no
		// call is left.
		String method = "differTimeBiz";
		int pos = formula.indexOf(method+"(");
		while(pos>=0){
			Long value1 = null;
			Long value2 = null;
			String valueStr1 = "";
			String valueStr2 = "";
			// The first argument ends at the first comma after the opening bracket, so an argument
			// cannot itself contain a comma.
			int dotPos = formula.substring(pos+method.length()+1).indexOf(",");
			if(dotPos>=0){
				valueStr1 = formula.substring(pos+method.length()+1,pos+method.length()+1+dotPos);
				valueStr1 = valueStr1.trim();
				// The second argument ends at the first ")" after that comma, so a nested call
				// inside the second argument cuts it short.
				int bracePos = formula.substring(pos+method.length()+1+dotPos).indexOf(")");
				if(bracePos>=0){
					valueStr2 = formula.substring(pos+method.length()+1+dotPos+1,pos+method.length()+1+dotPos+bracePos);
					valueStr2 = valueStr2.trim();
					//第一个参数
					if(keyName!= null && subFormObj != null && valueStr1.indexOf("[")==0 && valueStr1.endsWith("]") &&valueStr1.contains(".")){
						//明细表字段
						valueStr1 = valueStr1.substring(1, valueStr1.length()-1);
						String[] strs =valueStr1.split("\\.");
						// A detail field is read only when the reference has exactly two parts and
						// its prefix equals keyName. Otherwise value1 stays null.
						if(strs.length==2 && keyName.equals(strs[0])){
							Date fieldVal = subFormObj.getDate(strs[1]);
							Calendar calendar = Calendar.getInstance();
							if(fieldVal!=null){
								calendar.setTime(fieldVal);
								value1 = calendar.getTime().getTime();
							}
						}
					}else if(valueStr1.indexOf("[")==0 && valueStr1.endsWith("]")){
						//主表字段
						valueStr1 = valueStr1.substring(1, valueStr1.length()-1);
						boolean isContains = false;
						List<String> dateValList = Formula.getDateValList();
						for(String str : dateValList){
							if(valueStr1.equals(str)){
								isContains = true;
								break;
							}
						}
						// Names that are not in Formula.getDateValList() leave value1 null rather
						// than falling back to the current time.
						if(isContains){
							Calendar calendar = Calendar.getInstance();
							
							//系统日期
							if(valueStr1.indexOf("system")==0){
								calendar.setTime(new Date());
							}
							
							//本月起始日期
							if("currentMonth_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
							
						    //本月截止日期
						    if("currentMonth_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	// Day 0 makes the lenient calendar roll back to the last day of
						    	// the preceding month. Run on 15 March, this gives the last day of
						    	// February.
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //本年起始日期
						    if("currentYear_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, 0);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //本年截止日期
						    if("currentYear_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, 11);
						    	// Month 11 with day 0 rolls back to 30 November, because day 0 of
						    	// December is the last day of November.
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //上月起始日期
						    if("lastMonth_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	// In January this sets month -1, which the lenient calendar turns
						    	// into December of the previous year.
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						  //上月截止日期
						    if("lastMonth_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //去年起始日期
						    if("lastYear_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
										    	calendar.set(Calendar.MONTH, 0);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //去年截止日期
						    if("lastYear_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, 11);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //当前年份
						    if("currentYear".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前月份
						    if("currentMonth".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前日期
						    if("currentDay".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						  //获取转换后的值
						    value1 = calendar.getTime().getTime();
						}
					}else{
						//直接输入日期
						if(valueStr1.length()>0){
							// Only the full "yyyy-MM-dd HH:mm:ss" form parses here. A bare date
							// fails, and the failure leaves value1 null.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date date = df.parse(valueStr1);
								value1 = date.getTime();
							} catch (ParseException e) {

							  }
						}
					}
					
					if(keyName!= null && subFormObj != null && valueStr2.indexOf("[")==0 && valueStr2.endsWith("]") &&valueStr2.contains(".")){
						//明细表字段
						valueStr2 = valueStr2.substring(1, valueStr2.length()-1);
						String[] strs =valueStr2.split("\\.");
						if(strs.length==2 && keyName.equals(strs[0])){
							Date fieldVal = subFormObj.getDate(strs[1]);
							Calendar calendar = Calendar.getInstance();
							if(fieldVal!=null){
								calendar.setTime(fieldVal);
								value2 = calendar.getTime().getTime();
							}
						}
					}else if(valueStr2.indexOf("[")==0 && valueStr2.endsWith("]")){
						//主表字段
						valueStr2 = valueStr2.substring(1, valueStr2.length()-1);
						boolean isContains = false;
						List<String> dateValList = Formula.getDateValList();
						for(String str : dateValList){
							if(valueStr2.equals(str)){
								isContains = true;
								break;
							}
						}
						if(isContains){
							Calendar calendar = Calendar.getInstance();
							
							//系统日期
							if(valueStr2.indexOf("system")==0){
								calendar.setTime(new Date());
							}
							
							//本月起始日期
							if("currentMonth_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
							
						    //本月截止日期
						    if("currentMonth_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //本年起始日期
						    if("currentYear_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, 0);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //本年截止日期
						    if("currentYear_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, 11);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //上月起始日期
						    if("lastMonth_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						  //上月截止日期
						    if("lastMonth_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //去年起始日期
						    if("lastYear_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, 0);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //去年截止日期
						    if("lastYear_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, 11);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //当前年份
						    if("currentYear".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前月份
						    if("currentMonth".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前日期
						    if("currentDay".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						  //获取转换后的值
						    value2 = calendar.getTime().getTime();
						}
					}else{
						//直接输入日期
						if(valueStr2.length()>0){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date date = df.parse(valueStr2);
								value2 = date.getTime();
							} catch (ParseException e) {

							  }
						}
					}
					
					
					//返回结果
					ValueValidator.validateValue(value1,value2);
					String result = "";
					// If either side is null, result stays "" and the call is replaced by an empty
					// string.
					if(value1!=null && value2!=null){
						if(value1>value2){
							//计算第一个参数减去第二个参数得到的结果值
							MFExecutionService mfExecutionService = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
							//返回通过计算得到的时间间隔差值，单位为分钟
							String calendarId = "calendar";
							// The service is always given the earlier time first. The order of the
							// arguments decides only the sign of the result.
							long timeDuration = mfExecutionService.getCalendarService().getWorkTimeDuration(calendarId, new Timestamp(value2), new Timestamp(value1));
							// The minute count is narrowed to int before formatting.
							result = getTimeFormatBiz((int)timeDuration);
						}else if(value1<value2){
							//计算第二个参数减去第一个参数得到的结果值
							MFExecutionService mfExecutionService = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
							//返回通过计算得到的时间间隔差值，单位为分钟
							String calendarId = "calendar";
							long timeDuration = mfExecutionService.getCalendarService().getWorkTimeDuration(calendarId, new Timestamp(value1), new Timestamp(value2));
							// A "-" prefix marks that the first argument is earlier than the
							// second.
							result = "-"+getTimeFormatBiz((int)timeDuration);
						}else if(value2.longValue()==value1.longValue()){
							long timeDuration = 0;
							result = getTimeFormatBiz((int)timeDuration);
						}
					}
					StringBuffer bfr = new StringBuffer(formula.substring(0, pos));
					bfr.append(result);
					// The replaced span ends just past the closing bracket. For
					// "differTimeBiz(a,b)" at pos 0, dotPos is 1 and bracePos is 2, so the text
					// resumes at 0+13+1+2+2 = 18, the full length.
					bfr.append(formula.substring(pos+method.length()+dotPos+bracePos+2));
					formula = bfr.toString();
				}
			}
			ValueValidator.validateValue(value1,value2);
			pos = formula.indexOf(method+"(");
		}
		return formula;
	}
	
	/**
	 * 解析differDateBiz函数表达式段
	 * 
	 * @param formula
	 * @throws FormulaConvertException
	 */
	private String getDifferDateBiz(String formula,String keyName,DataObject subFormObj) throws FormulaConvertException{
		// Each differDateBiz(a,b) call becomes a work-day count taken from the calendar service.
		// The result is written as a double, so 3 days appear as "3.0".
		String method = "differDateBiz";
		int pos = formula.indexOf(method+"(");
		while(pos>=0){
			Long value1 = null;
			Long value2 = null;
			String valueStr1 = "";
			String valueStr2 = "";
			int dotPos = formula.substring(pos+method.length()+1).indexOf(",");
			if(dotPos>=0){
				valueStr1 = formula.substring(pos+method.length()+1,pos+method.length()+1+dotPos);
				valueStr1 = valueStr1.trim();
				int bracePos = formula.substring(pos+method.length()+1+dotPos).indexOf(")");
				if(bracePos>=0){
					valueStr2 = formula.substring(pos+method.length()+1+dotPos+1,pos+method.length()+1+dotPos+bracePos);
					valueStr2 = valueStr2.trim();
					//第一个参数
					if(keyName!= null && subFormObj != null && valueStr1.indexOf("[")==0 && valueStr1.endsWith("]") &&valueStr1.contains(".")){
						//明细表字段
						valueStr1 = valueStr1.substring(1, valueStr1.length()-1);
						String[] strs =valueStr1.split("\\.");
						if(strs.length==2 && keyName.equals(strs[0])){
							Date fieldVal = subFormObj.getDate(strs[1]);
							if(fieldVal!=null){
								// A detail-table date as the first argument keeps its own time of
								// day. Every other source of a date in this method is set to
								// 10:00:00 or 00:00:00.
								value1 = fieldVal.getTime();
							}
						}
					}else if(valueStr1.indexOf("[")==0 && valueStr1.endsWith("]")){
						//主表字段
						valueStr1 = valueStr1.substring(1, valueStr1.length()-1);
						boolean isContains = false;
						List<String> dateValList = Formula.getDateValList();
						for(String str : dateValList){
							if(valueStr1.equals(str)){
								isContains = true;
								break;
							}
						}
						if(isContains){
							Calendar calendar = Calendar.getInstance();
							
							//系统日期
							if(valueStr1.indexOf("system")==0){
								calendar.setTime(new Date());
							}
							
							//本月起始日期
							if("currentMonth_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
							
						    //本月截止日期
						    if("currentMonth_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //本年起始日期
						    if("currentYear_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, 0);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //本年截止日期
						    if("currentYear_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, 11);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //上月起始日期
						    if("lastMonth_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						  //上月截止日期
						    if("lastMonth_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //去年起始日期
						    if("lastYear_begin_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, 0);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //去年截止日期
						    if("lastYear_end_date".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, 11);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //当前年份
						    if("currentYear".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前月份
						    if("currentMonth".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前日期
						    if("currentDay".equals(valueStr1)){
						    	calendar.setTime(new Date());
						    }
						    
						    //将时间调整到10点
						    calendar.set(Calendar.HOUR_OF_DAY, 10);
						    calendar.set(Calendar.MINUTE, 0);
						    calendar.set(Calendar.SECOND, 0);
						    
						  //获取转换后的值
						    value1 = calendar.getTime().getTime();
						}
					}else{
						//直接输入日期
						if(valueStr1.length()>0){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							//去除最外层的单引号
							valueStr1 = valueStr1.trim();
							// Single quotes are removed one at a time from each end, so a value
							// quoted on only one side is still stripped.
							if(valueStr1.startsWith("'")){
								valueStr1 = valueStr1.substring(1);
							}
							if(valueStr1.endsWith("'")){
								valueStr1 = valueStr1.substring(0,valueStr1.length()-1);
							}
							// A bare date such as "2020-01-05" is padded to "2020-01-05 00:00:00"
							// so the fixed pattern parses it. Any other length must already match
							// the full pattern.
							if(valueStr1.length()==10){
								valueStr1 += " 00:00:00";
							}
							try {
								Date date = df.parse(valueStr1);
								value1 = date.getTime();
							} catch (ParseException e) {

							  }
						}
					}
					
					if(keyName!= null && subFormObj != null && valueStr2.indexOf("[")==0 && valueStr2.endsWith("]") &&valueStr2.contains(".")){
						//明细表字段
						valueStr2 = valueStr2.substring(1, valueStr2.length()-1);
						String[] strs =valueStr2.split("\\.");
						if(strs.length==2 && keyName.equals(strs[0])){
							Date fieldVal = subFormObj.getDate(strs[1]);
							if(fieldVal!=null){
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(fieldVal);
								
								//将时间调整到10点
								calendar.set(Calendar.HOUR_OF_DAY, 10);
								calendar.set(Calendar.MINUTE, 0);
								calendar.set(Calendar.SECOND, 0);
								value2 = calendar.getTime().getTime();
							}
						}
					}else if(valueStr2.indexOf("[")==0 && valueStr2.endsWith("]")){
						//主表字段
						valueStr2 = valueStr2.substring(1, valueStr2.length()-1);
						boolean isContains = false;
						List<String> dateValList = Formula.getDateValList();
						for(String str : dateValList){
							if(valueStr2.equals(str)){
								isContains = true;
								break;
							}
						}
						if(isContains){
							Calendar calendar = Calendar.getInstance();
							
							//系统日期
							if(valueStr2.indexOf("system")==0){
								calendar.setTime(new Date());
							}
							
							//本月起始日期
							if("currentMonth_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
							
						    //本月截止日期
						    if("currentMonth_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //本年起始日期
						    if("currentYear_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, 0);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //本年截止日期
						    if("currentYear_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, 11);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //上月起始日期
						    if("lastMonth_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						  //上月截止日期
						    if("lastMonth_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //去年起始日期
						    if("lastYear_begin_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, 0);
						    	calendar.set(Calendar.DAY_OF_MONTH, 1);
						    }
						    
						    //去年截止日期
						    if("lastYear_end_date".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
						    	calendar.set(Calendar.MONTH, 11);
						    	calendar.set(Calendar.DAY_OF_MONTH, 0);
						    }
						    
						    //当前年份
						    if("currentYear".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前月份
						    if("currentMonth".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //当前日期
						    if("currentDay".equals(valueStr2)){
						    	calendar.setTime(new Date());
						    }
						    
						    //将时间调整到10点
						    calendar.set(Calendar.HOUR_OF_DAY, 10);
						    calendar.set(Calendar.MINUTE, 0);
						    calendar.set(Calendar.SECOND, 0);
						    
						  //获取转换后的值
						    value2 = calendar.getTime().getTime();
						}
					}else{
						//直接输入日期
						if(valueStr2.length()>0){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							//去除最外层的单引号
							valueStr2 = valueStr2.trim();
							if(valueStr2.startsWith("'")){
								valueStr2 = valueStr2.substring(1);
							}
							if(valueStr2.endsWith("'")){
								valueStr2 = valueStr2.substring(0,valueStr2.length()-1);
							}
							if(valueStr2.length()==10){
								valueStr2 += " 00:00:00";
							}
							try {
								Date date = df.parse(valueStr2);
								value2 = date.getTime();
							} catch (ParseException e) {

							  }
						}
					}
					
					
					//返回结果
					ValueValidator.validateValue(value1,value2);
					// The service is looked up even when a value is null and the result stays 0.0.
					MFExecutionService mfExecutionService = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
					String calendarId = "calendar";
					long duration = 0;
					double result = 0;
					if(value1!=null && value2!=null){
						// value2 is always passed as the start and value1 as the end. No sign is
						// added here, unlike differTimeBiz, so the direction depends on the
						// service.
						duration = mfExecutionService.getCalendarService().getWorkDayDuration(calendarId, new Timestamp(value2), new Timestamp(value1));
						result = duration;
					}
					StringBuffer bfr = new StringBuffer(formula.substring(0, pos));
					// A null value on either side gives the literal "0.0" in the formula.
					bfr.append(result);
					bfr.append(formula.substring(pos+method.length()+dotPos+bracePos+2));
					formula = bfr.toString();
				}
			}
			ValueValidator.validateValue(value1,value2);
			pos = formula.indexOf(method+"(");
		}
		return formula;
	}
}
