package com.gallarel.form.admin.custom.helper;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpressionHelper {

	/**
	 * 
	 * Function getMod 求余数
	 *
	 * @param formula
	 * @return 替换getMod调用后的公式
	 * @throws FormulaConvertException
	 */
	private String getMod(String formula,String keyName,DataObject subFormObj) throws FormulaConvertException{
		String methodName = "getMod";

		// Replaces every getMod(a,b) call with its integer remainder, then searches again from the
		// start, because the replaced call no longer matches.
		int absFrstIndex = formula.indexOf(methodName+"(");////第一个getMod的位置
		while(absFrstIndex>=0){
			Integer param1 = null;
			Integer param2 = null;
			// The first argument runs up to the first comma after the opening parenthesis, so it
			// cannot itself hold a comma.
			int spitIndex = (formula.substring(absFrstIndex+methodName.length()+1)).indexOf(",");////左括号到逗号的位置
			if(spitIndex>=0){
				//获取参数1
				String paramStr1 = formula.substring(absFrstIndex+methodName.length()+1,absFrstIndex+methodName.length()+1+spitIndex);
				paramStr1 = paramStr1.trim();
				//获取参数2
				int rightIndex = (formula.substring(absFrstIndex+methodName.length()+1+spitIndex+1)).indexOf(")");////逗号到右括号之间的位置
				if (rightIndex>=0) {
					String paramStr2 = formula.substring(absFrstIndex+methodName.length()+1+spitIndex+1,absFrstIndex+methodName.length()+1+spitIndex+rightIndex+1);
					paramStr2 = paramStr2.trim();
					//解析参数1的值
					if(keyName!=null&&subFormObj!=null&&paramStr1.indexOf("[")==0&&paramStr1.endsWith("]")&&paramStr1.contains(".")){
						paramStr1 = paramStr1.substring(1, paramStr1.length()-1);
						String[] strs = paramStr1.split("\\.");
						if(strs.length==2&&keyName.equals(strs[0])){
							Property pro = subFormObj.getType().getProperty(strs[1]);
							if(pro!=null){
								if("IntObject".equals(pro.getType().getName())){
									param1 = subFormObj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									param1 = (int)subFormObj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									param1 = (int)subFormObj.getDouble(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									param1 = (int)subFormObj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									param1 = (int)subFormObj.getDouble(strs[1]);
								}
							}
						}
					}else{
						try {
							// A trailing "b" is the marker that getVarValue adds to numeric field
							// values, so it is stripped before parsing.
							if (paramStr1!=null&&paramStr1.trim().endsWith("b")) {
								paramStr1 = paramStr1.trim();
								paramStr1 = paramStr1.substring(0, paramStr1.length()-1);
							}
							// The argument is parsed as a double and then truncated, so "7.9"
							// counts as 7.
							param1 = (int)Double.parseDouble(paramStr1);
						} catch (Exception e) {}
					}
					if(paramStr2.indexOf("[")==0&&paramStr2.endsWith("]")&&paramStr2.contains(".")){
						paramStr2 = paramStr2.substring(1, paramStr2.length()-1);
						String[] strs = paramStr2.split("\\.");
						if(strs.length==2&&keyName.equals(strs[0])){
							Property pro = subFormObj.getType().getProperty(strs[1]);
							if(pro!=null){
								if("IntObject".equals(pro.getType().getName())){
									param2 = subFormObj.getInt(strs[1]);
								}
								if("DoubleObject".equals(pro.getType().getName())){
									param2 = (int)subFormObj.getDouble(strs[1]);
								}
								
								if("FloatObject".equals(pro.getType().getName())){
									param2 = (int)subFormObj.getDouble(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									param2 = (int)subFormObj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									param2 = (int)subFormObj.getDouble(strs[1]);
								}
							}
						}
					}else{
						try {
							if (paramStr2!=null&&paramStr2.trim().endsWith("b")) {
								paramStr2 = paramStr2.trim();
								paramStr2 = paramStr2.substring(0, paramStr2.length()-1);
							}
							param2 = (int)Double.parseDouble(paramStr2);
						} catch (Exception e) {}
					}
					// Java % takes the sign of the dividend: -7 % 3 is -1. A zero divisor throws
					// ArithmeticException.
					int absValue = param1%param2;
					// The cut skips past the closing parenthesis. For "getMod(7,3)+1": start 0,
					// name length 6, spitIndex 1 and rightIndex 1 give end 11, so the result is
					// "1+1".
					formula = formula.substring(0, absFrstIndex) + absValue + formula.substring(absFrstIndex+methodName.length()+1+spitIndex+rightIndex+1+1);
				}
			}
			//下一个getMod
			absFrstIndex = formula.indexOf(methodName+"(");
		}
		return formula;
	}

	/**
	 * Gives Monday at 00:00 of the current week. Which week that is depends on the default
	 * locale's first day of week.
	 */
	public static Date getTimesWeekmorning() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), 00, 00, 00);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return cal.getTime();
	}
	
	public static Date getTimesWeeknight() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getTimesWeekmorning());
		// Monday plus 6 days gives Sunday, still at 00:00.
		cal.add(Calendar.DATE, 6);
		return cal.getTime();
	}
	
	public static Date getlastMonday() {
		Calendar cal = Calendar.getInstance();
		// Goes back 7 days, then to that week's Monday. The time of day is kept.
		cal.add(Calendar.DATE, -7);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return cal.getTime();
	}
	
	public static Date getlastSunday() {
		Calendar cal = Calendar.getInstance();  
	    // With Monday as the first day, Sunday is the last day of the week, so this gives the
	    // Sunday of the week before.
	    cal.setFirstDayOfWeek(Calendar.MONDAY);  
	    cal.add(Calendar.WEEK_OF_MONTH,-1);  
	    cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);  
		return cal.getTime();
	}
	
	public static Date getCurrentQuarterStartTime() {         
	      Calendar c = Calendar.getInstance();         
	      int currentMonth = c.get(Calendar.MONTH) + 1;         
	      SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
	      SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");     
	      Date now = null;           
	      try {         
	           if (currentMonth >= 1 && currentMonth <= 3)         
	          c.set(Calendar.MONTH, 0);         
	           else if (currentMonth >= 4 && currentMonth <= 6)         
	          c.set(Calendar.MONTH, 3);         
	           else if (currentMonth >= 7 && currentMonth <= 9)         
	          c.set(Calendar.MONTH, 6);         
	           else if (currentMonth >= 10 && currentMonth <= 12)         
	          c.set(Calendar.MONTH, 9);         
	          // Calendar.set only combines fields when the time is read, so setting the month and
	          // then day 1 cannot roll over on the 31st.
	          c.set(Calendar.DATE, 1);             
	          // The format/parse round trip drops the time, giving midnight. On a parse failure
	          // this returns null.
	          now = longSdf.parse(shortSdf.format(c.getTime())+" 00:00:00");         
	      } catch (Exception e) {         
	           e.printStackTrace();         
	      }         
	      return now;
	}  
	
	public static Date getLastQuarterStartTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterStartTime());// 当季度的开始时间
		cal.add(Calendar.MONTH, -3);// 月分减3，上要一季度
		return cal.getTime();
	}
	
	public static Date getCurrentQuarterEndTime() {         
	      Calendar c = Calendar.getInstance();         
	      int currentMonth = c.get(Calendar.MONTH) + 1;         
	      SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
	      SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");     
	      Date now = null;           
	      try {         
	           // Each branch sets the last day of the quarter: Mar 31, Jun 30, Sep 30 or Dec 31.
	           if (currentMonth >= 1 && currentMonth <= 3){         
	              c.set(Calendar.MONTH, 2);         
	              c.set(Calendar.DATE, 31);
	           }         
	           else if (currentMonth >= 4 && currentMonth <= 6){
	                   c.set(Calendar.MONTH, 5);         
	              c.set(Calendar.DATE, 30);
	           }         
	           else if (currentMonth >= 7 && currentMonth <= 9){
	                   c.set(Calendar.MONTH, 8);         
	              c.set(Calendar.DATE, 30);
	           }         
	           else if (currentMonth >= 10 && currentMonth <= 12){
	              c.set(Calendar.MONTH, 11);         
	              c.set(Calendar.DATE, 31);
	           }         
	          now = longSdf.parse(shortSdf.format(c.getTime())+" 00:00:00");         
	      } catch (Exception e) {         
	           e.printStackTrace();         
	      }         
	      return now;
	}
	
	public static Date getLastQuarterEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterEndTime());// 当季度的结束时间
		// add() clamps the day, so Jun 30 minus 3 months gives Mar 30. The checks below reset the
		// month's real last day, giving Mar 31.
		cal.add(Calendar.MONTH, -3);// 月分减3，上要一季度	
		
		boolean bLeap = false;   
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {   
			cal.set(Calendar.DATE,31);
			}   
	    if (month == 4 || month == 6 || month == 9 || month == 11) {   
	    	cal.set(Calendar.DATE,30);
	    }   
	    if (month == 2) {   
	      bLeap = leapYear(year);   
	      if (bLeap) {   
	    	  cal.set(Calendar.DATE,29);
	      } else {   
	    	  cal.set(Calendar.DATE,28);
	      }   
	    }   
		
		return cal.getTime();   
	}
	
	public static boolean leapYear(int year) {   
		boolean bLeap = false;   
		// Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
		if ((year % 4) == 0) {   
			if ((year % 100) == 0) {   
				if ((year % 400) == 0) {
					bLeap = true;
				}else{
					bLeap = false;  
				}
			} else {   
				bLeap = true;   
			}   
		} else {   
			bLeap = false;   
		}   
		
		return bLeap;   
	}
	
	/**
	 * A null date gives an empty string.
	 */
	public static String convertDate2String(Date date){
		String sDate = "";
		if(date!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sDate = sdf.format(date);
		}
		return sDate;
	}
	
	
	private String getVarValue(String formula,String keyName,DataObject subFormObj) throws FormulaConvertException{

		int orgborTag = formula.indexOf("[");////第一个包含变量的位置
		int number = 0;//至多替换12次
		// Replaces at most 12 bracket tokens, which also bounds the loop.
		while(orgborTag>=0&&number<12){
			String value = null;
			int endTag = (formula.substring(orgborTag)).indexOf("]");
			if(endTag>=0){
				String param = formula.substring(orgborTag+1,orgborTag+endTag);
				param = param.trim();
				if(keyName!=null&&subFormObj!=null&&param.contains(".")){
					String[] strs = param.split("\\.");
					if(strs.length==2&&keyName.equals(strs[0])){
						Property p = subFormObj.getType().getProperty(strs[1]);
						// Numeric values get a "b" suffix, which getMod strips again. Strings are
						// wrapped in single quotes. A null field leaves the value unset.
						if(p!=null&&subFormObj.get(strs[1])!=null){
							value = subFormObj.get(strs[1])+"";
							String instanceClass = p.getType().getInstanceClass().getName();
							if("java.lang.Long".equals(instanceClass)||"java.lang.Integer".equals(instanceClass)||"java.lang.Float".equals(instanceClass)||"java.lang.Double".equals(instanceClass)||"java.math.BigDecimal".equals(instanceClass)){
								if(value!=null&&value.toString().trim().length()>0)
									value = value.toString().trim()+"b";
							}else if("java.lang.String".equals(instanceClass)){
								if(value!=null&&value.toString().trim().length()>0)
									value = "'"+value.toString().trim()+"'";	
							}
						}
					}
				}
			}
			// An unresolved token is replaced by the text "null", because value is concatenated as
			// is.
			formula = formula.substring(0, orgborTag) + value + formula.substring(orgborTag+endTag+1);
			orgborTag = formula.indexOf("[");
			number++;
		}
		return formula;
	
	}
	
	/**
	 * 
	 * Function getSystemValue 替换系统常量
	 *
	 * @param formula
	 * @return 替换系统常量后的公式
	 * @throws FormulaConvertException
	 */
	public String getSystemValue(String formula) throws FormulaConvertException{

		int startIndex = 0;
		String value = null;
		
		int orgborTag = formula.indexOf("[");////第一个包含变量的位置
		int number = 0;//至多替换12次
		// Replaces [loger...] tokens with the current user's data and date tokens with dates, at
		// most 12 per call. Values are always single-quoted.
		while(orgborTag>=startIndex&&number<12){
			value = null;
			int endTag = (formula.substring(orgborTag)).indexOf("]");
			if(endTag>=0){
				String param = formula.substring(orgborTag+1,orgborTag+endTag);
				param = param.trim();
				if(param.indexOf("loger")==0){
					// A token that starts with "loger" but is not in the org list keeps value null
					// and stays in the formula.
					List<String> orgVals = Formula.getOrgValList();
					boolean isOrgVal = false;
					for (String string : orgVals) {
						if(param.equals(string)){
							isOrgVal = true;
							break;
						}
					}
					if(isOrgVal){
						MFUser user = MFormContext.getUser();
						if("loger_id".equals(param)){
							value = user.getUserId();
						}else if("loger_name".equals(param)){
							value = user.getUserName();
						}else if("loger_deptId".equals(param)){
							if(user.getDepIds()!=null&&user.getDepIds().size()>0)
								value = (String) user.getDepIds().get(0);
							else
								value = "";
						}else if("loger_deptName".equals(param)){
							if(user.getDepIds()!=null&&user.getDepIds().size()>0){
								try{
									String deptId = (String) user.getDepIds().get(0);
									// Single quotes in the id are doubled so it stays inside the
									// SQL string literal.
									String sql = "select dep_name from mf_org_dep where dep_id='"+String.valueOf(deptId).replace("'", "''")+"';";
									DataService ds = (DataService) MFormContext.getService("DataService");
									value = (String) ds.querySqlValue(sql, null, null);
								}catch(Exception e){}
							}else
								value = "";
						}else if("loger_orgId".equals(param)){
							if(user.getOrgId()!=null)
								value = user.getOrgId();
							else
								value = "";
						}else if("loger_topDeptId".equals(param)){
							List depIds = user.getDepIds();
							if(depIds!=null&&depIds.size()>0){
								String depId = (String) user.getDepIds().get(0);
								MFExecutionService service = (MFExecutionService) MFormContext.getSessionAttribute("ExecutionService");
								String parentDepId = service.getIdentityService().getParentDepIdOfDep(depId);
								String orgId = MFSystemProperties.getInstance().getDepRootValue();
								// 向上查找直到根部门下的顶级部门
								while(parentDepId!=null&&!parentDepId.equals(orgId)){
									depId = parentDepId;
									parentDepId = service.getIdentityService().getParentDepIdOfDep(parentDepId);
								}
								value = depId;
							}else
								value = "";
						}else if("loger_topDeptName".equals(param)){
							String topDepId = null;
							List depIds = user.getDepIds();
							if(depIds!=null&&depIds.size()>0){
								String depId = (String) user.getDepIds().get(0);
								MFExecutionService service = (MFExecutionService) MFormContext.getSessionAttribute("ExecutionService");
								String parentDepId = service.getIdentityService().getParentDepIdOfDep(depId);
								String orgId = MFSystemProperties.getInstance().getDepRootValue();
								while(parentDepId!=null&&!parentDepId.equals(orgId)){
									depId = parentDepId;
									parentDepId = service.getIdentityService().getParentDepIdOfDep(parentDepId);
								}
								topDepId = depId;
							}
							if(topDepId!=null){
								if(user.getDepIds()!=null&&user.getDepIds().size()>0){
									try{
										String deptId = (String) user.getDepIds().get(0);
										String sql = "select dep_name from mf_org_dep where dep_id='"+String.valueOf(deptId).replace("'", "''")+"';";
										DataService ds = (DataService) MFormContext.getService("DataService");
										value = (String) ds.querySqlValue(sql, null, null);
									}catch(Exception e){}
								}else
									value = "";
							}
						}else{
							// Any other listed loger token resolves to the name stored for the
							// user's org id in mf_org_dep.
							String orgId = user.getOrgId();
							if(orgId!=null){
								String sql = "select dep_name from mf_org_dep where dep_id='"+orgId.replace("'", "''")+"';";
								DataService ds = (DataService) MFormContext.getService("DataService");
								value = (String) ds.querySqlValue(sql, null, null);
							}else
								value = "";
						}
					}
					if(value!=null)
						value = "'"+value+"'";	
				}else{
					///日期
					boolean isDate = false;
					List<String> dateVars = Formula.getDateValList();
					for (String val : dateVars) {
						if(val.equals(param)){
							isDate = true;
							break;
						}
					}
					if(isDate){
						Date date = new Date();
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						DateFormat df;
						df = new SimpleDateFormat("yyyy-MM-dd");
						if("system_date".equals(param)){
							value = df.format(date);
						}else if("system_date_time".equals(param)){
							// "hh" is the 12-hour clock, 01 to 12.
							df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
								value = df.format(date);
						}else if("system_time".equals(param)){
							// Calendar.HOUR is also 12-hour, and the parts are not padded, for
							// example 3:5:9.
							value = calendar.get(Calendar.HOUR)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND);
						}else if("currentMonth_begin_date".equals(param)){
							calendar.set(Calendar.DATE, 1);
							value = df.format(calendar.getTime());
						}else if("currentMonth_end_date".equals(param)){
							// 下月第0天即本月最后一天
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+1);
							// Day 0 is taken leniently as the last day of the month before. In
							// January, month 1 (February) with day 0 gives Jan 31.
							calendar.set(Calendar.DATE, 0);
							value = df.format(calendar.getTime());
						}else if("currentYear_begin_date".equals(param)){
							calendar.set(Calendar.MONTH, 0);
							calendar.set(Calendar.DATE, 1);
							value = df.format(calendar.getTime());
						}else if("currentYear_end_date".equals(param)){
							// Month 12 rolls over to January of the next year, so day 0 gives Dec
							// 31 of this year.
							calendar.set(Calendar.MONTH, 12);
							calendar.set(Calendar.DATE, 0);
							value = df.format(calendar.getTime());
						}else if("lastMonth_begin_date".equals(param)){
							// In January this sets month -1, which rolls back to December of the
							// previous year.
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);

							calendar.set(Calendar.DATE, 1);
							value = df.format(calendar.getTime());
						}else if("lastMonth_end_date".equals(param)){
							// 本月第0天即上月最后一天
							calendar.set(Calendar.DATE, 0);
							value = df.format(calendar.getTime());
						}else if("lastYear_begin_date".equals(param)){
							calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
							calendar.set(Calendar.MONTH, 0);
							calendar.set(Calendar.DATE, 1);
								value = df.format(calendar.getTime());
						}else if("lastYear_end_date".equals(param)){
							calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
							calendar.set(Calendar.MONTH, 12);
							calendar.set(Calendar.DATE, 0);
							value = df.format(calendar.getTime());
						}else if("currentWeek_begin_date".equals(param)){
							value = convertDate2String(getTimesWeekmorning());
						}else if("currentWeek_end_date".equals(param)){
							value = convertDate2String(getTimesWeeknight());
						}else if("currentQuarter_begin_date".equals(param)){
							value = convertDate2String(getCurrentQuarterStartTime());
						}else if("currentQuarter_end_date".equals(param)){
							value = convertDate2String(getCurrentQuarterEndTime());
						}else if("lastWeek_begin_date".equals(param)){
							value = convertDate2String(getlastMonday());
						}else if("lastWeek_end_date".equals(param)){
							value = convertDate2String(getlastSunday());
						}else if("lastQuarter_begin_date".equals(param)){
							value = convertDate2String(getLastQuarterStartTime());
						}else if("lastQuarter_end_date".equals(param)){
							value = convertDate2String(getLastQuarterEndTime());
						}else if("currentQuarter".equals(param)){
							value = getCurrentQuarter(calendar);
						}else if("currentYear".equals(param)){
							SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy");
							value = dateFormat4.format(calendar.getTime());
						}else if("currentMonth".equals(param)){
							SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM");
							value = dateFormat5.format(calendar.getTime());
						}else if("currentDay".equals(param)){
							SimpleDateFormat dateFormat6 = new SimpleDateFormat("dd");
							value = dateFormat6.format(calendar.getTime());
						}
					}
					if(value!=null)
						value = "'"+value+"'";	
				}
			}
			if(value!=null){
				formula = formula.substring(0, orgborTag) + value + formula.substring(orgborTag+endTag+1);
				// After a replacement the search resumes where the inserted value starts. An
				// unresolved token is skipped by moving past its "]".
				startIndex = orgborTag;
			}else
				startIndex = orgborTag+endTag+1;
			// 从上次位置之后继续查找，未替换的变量不再重复处理
			orgborTag = startIndex + formula.substring(startIndex).indexOf("[");
			number++;
		}
			
		
		return formula;
	}

	private String getCurrentQuarter(Calendar calendar) {
		SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM");
		String value = dateFormat5.format(calendar.getTime());
		// Months 1-3 give "1", 4-6 give "2", 7-9 give "3" and the rest give "4".
		int month = Integer.valueOf(value);
		if(month>0&&month<=3)
			return "1";
		if(month>3&&month<=6)
			return "2";
		if(month>6&&month<=9)
			return "3";
		else
			return "4";
	}

	
	
}
