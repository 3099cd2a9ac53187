package com.gallarel.form.engine.trigger;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.admin.custom.trigger.model.Formula;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.servlet.Servlet;

/**
 * Expands date and aggregate calls inside a formula string into literal values, such as
 * month(...), day(...), weekDay(...), sum(...), aver(...), max(...) and min(...). Each call's
 * argument ends at the first ")" after the call name, so nested parentheses are not supported.
 */
public class TargetExpressionHelper implements Servlet {

	/**
	 * Replaces every month(...) in text with the month number 1 to 12. The argument may be
	 * [key.field] read from subFormObj, a bracketed date variable, or a literal "yyyy-MM-dd
	 * HH:mm:ss" date.
	 */
	private String getMonth(String text, String keyName, DataObject subFormObj) throws FormulaConvertException{
		//month(2013-04-26 00:00:00)
		String methodName="month";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			String value=null;
			// Offset is relative to beginIndex, so the closing parenthesis sits at
			// beginIndex+endIndex in text.
			int endIndex=text.substring(beginIndex).indexOf(")");
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				// Only a reference whose prefix equals keyName is read from the given row. Any
				// other [a.b] form falls through with value still null.
				if(keyName!=null && subFormObj!=null && param.indexOf("[")==0 && param.endsWith("]")&& param.contains(".")){//month([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2 &&keyName.equals(strs[0])){
						Property pro=subFormObj.getType().getProperty(strs[1]);
						if(pro!=null){
							Date date=subFormObj.getDate(strs[1]);
							if(date!=null){
								Calendar calendar=Calendar.getInstance();
								calendar.setTime(date);
								// Calendar.MONTH is zero-based, so April gives 3 and the result is
								// "4".
								value=(calendar.get(Calendar.MONTH)+1)+"";
							}
						}									
					}
				}else if(param.indexOf("[")==0 && param.endsWith("]")){//month([currentMonth/currentYear/....])
					param=param.substring(1,param.length()-1);
					boolean flag=false;
					// Only names listed by Formula.getDateValList() are resolved. An unknown
					// bracketed name leaves value null.
					List<String> dateVars=Formula.getDateValList();
					for(String val:dateVars){
						if(val.equals(param)){
							flag=true;
							break;
						}
					}
					Calendar calendar=Calendar.getInstance();
					if(flag){
						// This is a prefix test, so every listed name starting with "system" or
						// "currentMonth" yields the current month. Exact matches further down can
						// still overwrite it.
						if(param.indexOf("system")==0||param.indexOf("currentMonth")==0){
							calendar.setTime(new Date());
							value=(calendar.get(Calendar.MONTH)+1)+"";
						}
						if(param.indexOf("lastMonth")==0){
							calendar.setTime(new Date());
							// In January this sets MONTH to -1, and the lenient Calendar rolls
							// back to December of the previous year, giving "12".
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
							value=(calendar.get(Calendar.MONTH)+1)+"";
						}
						if("currentYear_begin_date".equals(param))value="1";
						if("currentYear_end_date".equals(param))value="12";
						if("lastYear_begin_date".equals(param))value="1";
						if("lastYear_end_date".equals(param))value="12";
					}
				}else if(param.length()>0){
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						// Input that does not fit the pattern throws, and the exception is
						// swallowed, so value stays null.
						Date date = df.parse(param);
						Calendar calendar=Calendar.getInstance();
						calendar.setTime(date);
						value=(calendar.get(Calendar.MONTH)+1)+"";
					} catch (Exception e) {}
				}
			}
			// The value is validated before it is spliced into the text, so a failed conversion
			// stops the expansion here.
			ValueValidator.validateValue(value);
			//替换内容
			text=text.substring(0, beginIndex)+value+text.substring(beginIndex+endIndex+1);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Works like getMonth but yields the day of the month, 1 to 31.
	 */
	private String getDay(String text, String keyName, DataObject subFormObj) throws FormulaConvertException{
		String methodName="day";
		int beginIndex=text.indexOf(methodName+"(");
		String value=null;
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(keyName!=null && subFormObj!=null && param.indexOf("[")==0 && param.endsWith("]")&& param.contains(".")){//day([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2 &&keyName.equals(strs[0])){
						Property pro=subFormObj.getType().getProperty(strs[1]);
						if(pro!=null){
							Date date=subFormObj.getDate(strs[1]);
							if(date!=null){
								Calendar calendar=Calendar.getInstance();
								calendar.setTime(date);
								// DAY_OF_MONTH is one-based, so it is used without adjustment.
								value=calendar.get(Calendar.DAY_OF_MONTH)+"";
							}
						}									
					}
				}else if(param.indexOf("[")==0 && param.endsWith("]")){//day([system])
					param=param.substring(1,param.length()-1);
					boolean flag=false;
					List<String> dateVars=Formula.getDateValList();
					for(String val:dateVars){
						if(val.equals(param)){
							flag=true;
							break;
						}
					}
					if(flag){
						Calendar calendar=Calendar.getInstance();
						// Prefix match, as in getMonth. Later exact-name checks may replace this
						// value.
						if(param.indexOf("system")==0||param.indexOf("currentDay")==0){
							calendar.setTime(new Date());
							value=calendar.get(Calendar.DAY_OF_MONTH)+"";
						}
						if("currentMonth_begin_date".equals(param))value="1";
						if("currentMonth_end_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value=calendar.get(Calendar.DAY_OF_MONTH)+"";
						}
						if("currentYear_begin_date".equals(param))value="1";
						if("currentYear_end_date".equals(param))value="31";
						if("lastMonth_begin_date".equals(param))value="1";
						if("lastMonth_end_date".equals(param)){
							calendar.setTime(new Date());
							// Moving to the previous month relies on lenient rollover, so January
							// steps back into December of the prior year.
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value=calendar.get(Calendar.DAY_OF_MONTH)+"";
						}
						if("lastYear_begin_date".equals(param))value="1";
						if("lastYear_end_date".equals(param))value="31";
						if("currentYear".equals(param))value="1";
						if("currentMonth".equals(param)){
							calendar.setTime(new Date());
							value=calendar.get(Calendar.DAY_OF_MONTH)+"";
						}
					}
				}else if(param.length()>0){
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date date = df.parse(param);
						Calendar calendar=Calendar.getInstance();
						calendar.setTime(date);
						value=calendar.get(Calendar.DAY_OF_MONTH)+"";
					} catch (Exception e) {}
				}
			}
			ValueValidator.validateValue(value);
			//替换内容
			text=text.substring(0, beginIndex)+value+text.substring(beginIndex+endIndex+1);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Works like getMonth but yields the day of the week, with Sunday as 0 and Saturday as 6.
	 */
	private String getWeekDay(String text, String keyName, DataObject subFormObj) throws FormulaConvertException{
		String methodName="weekDay";
		int beginIndex=text.indexOf(methodName+"(");
		String value=null;
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(keyName!=null && subFormObj!=null && param.indexOf("[")==0 && param.endsWith("]")&& param.contains(".")){//weekDay([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2 &&keyName.equals(strs[0])){
						Property pro=subFormObj.getType().getProperty(strs[1]);
						if(pro!=null){
							Date date=subFormObj.getDate(strs[1]);
							if(date!=null){
								Calendar calendar=Calendar.getInstance();
								calendar.setTime(date);
								// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1
								// maps a Wednesday (4) to "3".
								value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
							}
						}									
					}
				}else if(param.indexOf("[")==0 && param.endsWith("]")){//weekDay([system])
					param=param.substring(1,param.length()-1);
					boolean flag=false;
					List<String> dateVars=Formula.getDateValList();
					for(String val:dateVars){
						if(val.equals(param)){
							flag=true;
							break;
						}
					}
					if(flag){
						Calendar calendar=Calendar.getInstance();
						if(param.indexOf("system")==0||param.indexOf("currentDay")==0){
							calendar.setTime(new Date());
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentMonth_begin_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.DAY_OF_MONTH,1);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentMonth_end_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentYear_begin_date".equals(param)){
							calendar.setTime(new Date());
							// MONTH 0 is January. Together with day 1 this gives the first day of
							// the current year.
							calendar.set(Calendar.MONTH, 0);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentYear_end_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.MONTH, 11);
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						
						if("lastMonth_begin_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
							calendar.set(Calendar.DAY_OF_MONTH,1);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("lastMonth_end_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("lastYear_begin_date".equals(param)){
							calendar.setTime(new Date());
							// The year is decremented first, so the month and day settings that
							// follow apply to last year.
							calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
							calendar.set(Calendar.MONTH, 0);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("lastYear_end_date".equals(param)){
							calendar.setTime(new Date());
							calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
							calendar.set(Calendar.MONTH, 11);
							calendar.set(Calendar.DAY_OF_MONTH, 0);
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentYear".equals(param)){
							calendar.setTime(new Date());
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
						if("currentMonth".equals(param)){
							calendar.setTime(new Date());
							value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
						}
					}
				}else if(param.length()>0){
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date date = df.parse(param);
						Calendar calendar=Calendar.getInstance();
						calendar.setTime(date);
						value=(calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
					} catch (Exception e) {}
				}
			}
			ValueValidator.validateValue(value);
			//替换内容
			text=text.substring(0, beginIndex)+value+text.substring(beginIndex+endIndex+1);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Replaces sum([list.field]) with the total of field over the DataObject list stored as a
	 * request attribute named list. The sum is written as a double, so 1, 2 and 3 become "6.0".
	 */
	private String getSum(String text) throws FormulaConvertException{
		String methodName="sum";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			Double value=0d;
			double sum = 0;
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")){//sum([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2){
						// The subform rows come from the current request, so this only works while
						// a request is bound to SessionContextHolder.
						List<DataObject> subFormObjs=(List<DataObject>)SessionContextHolder.getRequest().getAttribute(strs[0]);
						if(subFormObjs!=null){
							for(DataObject obj:subFormObjs){
								Property pro=obj.getType().getProperty(strs[1]);
								if(pro!=null){
									
								}else{
									// A row lacking the named field aborts the whole conversion
									// instead of skipping the row.
									throw new FormulaConvertException();
								}
								// Numeric reads are chosen by the SDO type name. Every supported
								// type is widened to double before it is added.
								if("IntObject".equals(pro.getType().getName())){
									value=(double)obj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									value=(double)obj.getFloat(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									value=(double)obj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}
								ValueValidator.validateValue(value);
								sum+=value;
							}
							//替换内容
							text=text.substring(0, beginIndex)+sum+text.substring(beginIndex+endIndex+1);
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Replaces aver([list.field]) with the arithmetic mean of field over the request-scoped list.
	 * For example, 2, 4 and 9 give "5.0".
	 */
	private String getAver(String text) throws FormulaConvertException{
		String methodName="aver";
		//机制同样
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			Double value=null;
			double sum = 0;
			int i=0;
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")){//aver([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2){
						List<DataObject> subFormObjs=(List<DataObject>)SessionContextHolder.getRequest().getAttribute(strs[0]);
						if(subFormObjs!=null){
							for(DataObject obj:subFormObjs){
								Property pro=obj.getType().getProperty(strs[1]);
								if(pro!=null){
									
								}else{
									throw new FormulaConvertException();
								}
								if("IntObject".equals(pro.getType().getName())){
									value=(double)obj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									value=(double)obj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									value=(double)(obj.getFloat(strs[1]));
								}
								ValueValidator.validateValue(value);
								sum+=value;
								// Counts the rows that were read, and the mean divides by this
								// count.
								i++;
							}
							//替换内容
							text=text.substring(0, beginIndex)+(sum/i)+text.substring(beginIndex+endIndex+1);
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Replaces max([list.field]) with the largest value in the list. An empty list writes 0.0.
	 */
	private String getMax(String text) throws FormulaConvertException{
		String methodName="max";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			Double value=null;
			double max = 0;
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")){//max([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2){
						List<DataObject> subFormObjs=(List<DataObject>)SessionContextHolder.getRequest().getAttribute(strs[0]);
						if(subFormObjs!=null){
							List<Double> numList=new ArrayList<Double>();
							for(DataObject obj:subFormObjs){
								Property pro=obj.getType().getProperty(strs[1]);
								if(pro!=null){
									
								}else{
									throw new FormulaConvertException();
								}
								if("IntObject".equals(pro.getType().getName())){
									value=(double)obj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									value=(double)obj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									value=(double)(obj.getFloat(strs[1]));
								}
								ValueValidator.validateValue(value);
								numList.add(value);
							}
							//遍历
							if(numList.size()>0){
								// Seeding from the first element rather than 0 keeps an
								// all-negative list correct. For example, -5 and -2 give -2.0.
								max=numList.get(0);
								for(int i=1;i<numList.size();i++){
									double temp=numList.get(i);
									if(temp>max){
										max=temp;
									}
								}
							}
							//替换内容
							text=text.substring(0, beginIndex)+max+text.substring(beginIndex+endIndex+1);
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}

	/**
	 * Replaces min([list.field]) with the smallest value in the list. An empty list writes 0.0.
	 */
	private String getMin(String text) throws FormulaConvertException{
		String methodName="min";
		int beginIndex=text.indexOf(methodName+"(");
		while(beginIndex>=0){
			int endIndex=text.substring(beginIndex).indexOf(")");
			Double value=null;
			double min = 0;
			if(endIndex>=0){
				String param=text.substring(beginIndex+methodName.length()+1,beginIndex+endIndex);
				param=param.trim();
				if(param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")){//min([subFormTest.xxx])
					param=param.substring(1,param.length()-1);
					String[] strs=param.split("\\.");
					if(strs.length==2){
						List<DataObject> subFormObjs=(List<DataObject>)SessionContextHolder.getRequest().getAttribute(strs[0]);
						if(subFormObjs!=null){
							List<Double> numList=new ArrayList<Double>();
							for(DataObject obj:subFormObjs){
								Property pro=obj.getType().getProperty(strs[1]);
								if(pro!=null){
									
								}else{
									throw new FormulaConvertException();
								}
								if("IntObject".equals(pro.getType().getName())){
									value=(double)obj.getInt(strs[1]);
								}else if("DoubleObject".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("LongObject".equals(pro.getType().getName())){
									value=(double)obj.getLong(strs[1]);
								}else if("Decimal".equals(pro.getType().getName())){
									value=obj.getDouble(strs[1]);
								}else if("FloatObject".equals(pro.getType().getName())){
									value=(double)(obj.getFloat(strs[1]));
								}
								ValueValidator.validateValue(value);
								numList.add(value);
							}
							//遍历
							if(numList.size()>0){
								// Seeding from the first element rather than 0 keeps an
								// all-positive list correct. For example, 3 and 7 give 3.0.
								min=numList.get(0);
								for(int i=1;i<numList.size();i++){
									double temp=numList.get(i);
									if(temp<min){
										min=temp;
									}
								}
							}
							//替换内容
							text=text.substring(0, beginIndex)+min+text.substring(beginIndex+endIndex+1);
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex=text.indexOf(methodName+"(");
		}
		return text;
	}
}
