package com.gallarel.form.engine.trigger;
import com.gallarel.api.identity.MFUser;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.Servlet;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class TargetExpressionHelper implements Servlet {
	
	// Replaces every sumif([subForm.field], $[condition]$) with the sum of the field over the matching sub-form rows
	private String getSumIfVal(String str,String mainVar,DataObject mainObj) throws Exception {
		String methodName = "sumif";
		int beginIndex = str.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			int num1 = str.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if(num1 >= 0) {
				String fieldStr = str.substring(beginIndex + methodName.length() + 1,beginIndex + methodName.length() + 1 + num1);
				fieldStr = fieldStr.trim();
						
				int num2 = str.substring(beginIndex + methodName.length() + num1 + 1).indexOf("$[");		
				if(num2 == 1) {
					String conditionStr = str.substring(beginIndex + methodName.length() + num1 + num2 + 1,
							str.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();			
					int endIndex = str.substring(beginIndex + methodName.length() + num1 + conditionStr.length() + 1)
							.indexOf(")");
					if(endIndex == 1) {
						double d = 0.0d;
						if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) {
							fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
							String[] strs = fieldStr.split("\\.");
							if (strs.length == 2) {
								String keyName = strs[0];
								List<DataObject> subFormList = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(keyName);
								if(subFormList != null && subFormList.size()>0) {									
									for(DataObject subFormObj : subFormList) {
										String conditionVal = getConditionResult(conditionStr,keyName,subFormObj,mainVar,mainObj);
										Boolean flag = null;
										if("true".equals(conditionVal)) {
											flag = true;
										}else if("false".equals(conditionVal)) {
											flag = false;
										}else {
											PythonInterpreter interpreter = new PythonInterpreter();
											PyObject pyResult = interpreter.eval(conditionVal);
											flag = (Boolean)pyResult.__tojava__(Boolean.class);
										}
										if(flag && flag != null) {	
											Property pro = subFormObj.getType().getProperty(strs[1]);
											if(pro != null) {									
												if ("IntObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getInt(strs[1]));
												}
												else if ("DoubleObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												else if ("FloatObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getFloat(strs[1]));
												}
												else if ("LongObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getLong(strs[1]));
												}
												else if("Decimal".equals(pro.getType().getName())){
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												ValueValidator.validateValue(value);
												d += value;
											}else {
												throw new FormulaConvertException();
											}
										}else {
											value = 0.0d;
										}
									}
									str = str.substring(0, beginIndex)+ d + str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
								}
							}
						}		
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex = str.indexOf(methodName + "(");	

		}
		return str;
		
	}
	
	// Replaces every averif([subForm.field], $[condition]$) with the average of the field over the matching sub-form rows
	private String getAverIfVal(String str,String mainVar,DataObject mainObj) throws Exception {
		String methodName = "averif";
		int beginIndex = str.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			int num1 = str.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if(num1 >= 0) {
				String fieldStr = str.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + num1);
				fieldStr = fieldStr.trim();	

				int num2 = str.substring(beginIndex + methodName.length() + num1 + 1).indexOf("$[");		
				if(num2 == 1) {
					String conditionStr = str.substring(beginIndex + methodName.length() + num1 + num2 + 1,
							str.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();		
					int endIndex = str.substring(beginIndex + methodName.length() + num1 + conditionStr.length() + 1)
							.indexOf(")");
					if(endIndex == 1) {
						int count = 0;
						double d = 0.0d;
						if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) {		
							fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
							String[] strs = fieldStr.split("\\.");
							if (strs.length == 2) {
								String keyName = strs[0];
								List<DataObject> subFormList = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(keyName);
								if(subFormList != null && subFormList.size()>0) {					
									for(DataObject subFormObj : subFormList) {
										String conditionVal = getConditionResult(conditionStr,keyName,subFormObj,mainVar,mainObj);
										Boolean flag = null;
										if("true".equals(conditionVal)) {
											flag = true;
										}else if("false".equals(conditionVal)) {
											flag = false;
										}else {
											PythonInterpreter interpreter = new PythonInterpreter();
											PyObject pyResult = interpreter.eval(conditionVal);
											flag = (Boolean)pyResult.__tojava__(Boolean.class);
										}
										if(flag && flag != null) {
											Property pro = subFormObj.getType().getProperty(strs[1]);
											if(pro != null) {									
												if ("IntObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getInt(strs[1]));
												}
												else if ("DoubleObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												else if ("FloatObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getFloat(strs[1]));
												}
												else if ("LongObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getLong(strs[1]));
												}
												else if("Decimal".equals(pro.getType().getName())){
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												ValueValidator.validateValue(value);
												d += value;
												count += 1;
											}else {
												throw new FormulaConvertException();
											}
										}else {
											value = 0.0d;
										}	
									}
									if(count == 0) {
										str = str.substring(0, beginIndex)+"0.00"+ str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
									}else {
										str = str.substring(0, beginIndex) + (d/count) + str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
									}										
								}
							}
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex = str.indexOf(methodName + "(");	
		}
		return str;	
	}
	
	// Replaces every maxif([subForm.field], $[condition]$) with the largest field value among the matching sub-form rows
	private String getMaxIfVal(String str,String mainVar,DataObject mainObj) throws Exception {
		String methodName = "maxif";
		int beginIndex = str.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			double d = 0.0d;
			int num1 = str.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if(num1 >= 0) {
				String fieldStr = str.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + num1);
				fieldStr = fieldStr.trim();	

				int num2 = str.substring(beginIndex + methodName.length() + num1 + 1).indexOf("$[");		
				if(num2 == 1) {
					String conditionStr = str.substring(beginIndex + methodName.length() + num1 + num2 + 1,
							str.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();		
					int endIndex = str.substring(beginIndex + methodName.length() + num1 + conditionStr.length() + 1)
							.indexOf(")");
					if(endIndex == 1) {
						if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) {		
							fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
							String[] strs = fieldStr.split("\\.");
							if (strs.length == 2) {
								String keyName = strs[0];
								List<DataObject> subFormList = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(keyName);
								if(subFormList != null && subFormList.size()>0) {		
									List<Double> numList = new ArrayList<Double>();
									for(DataObject subFormObj : subFormList) {
										String conditionVal = getConditionResult(conditionStr,keyName,subFormObj,mainVar,mainObj);
										Boolean flag = null;
										if("true".equals(conditionVal)) {
											flag = true;
										}else if("false".equals(conditionVal)) {
											flag = false;
										}else {
											PythonInterpreter interpreter = new PythonInterpreter();
											PyObject pyResult = interpreter.eval(conditionVal);
											flag = (Boolean)pyResult.__tojava__(Boolean.class);
										}
										if(flag && flag != null) {	
											Property pro = subFormObj.getType().getProperty(strs[1]);
											if(pro != null) {									
												if ("IntObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getInt(strs[1]));
												}
												else if ("DoubleObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												else if ("FloatObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getFloat(strs[1]));
												}
												else if ("LongObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getLong(strs[1]));
												}
												else if("Decimal".equals(pro.getType().getName())){
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												ValueValidator.validateValue(value);
												numList.add(value);	
											}else {
												throw new FormulaConvertException();
											}
										}else {
											value = 0.0d;
										}
				                    }
									if(numList.size() > 0) {
										d = numList.get(0);
										for(int i=1; i< numList.size(); i++) {
											double temp = numList.get(i);
											if(temp > d) {
												d = temp;
											}
										}								 
									} 	
									str = str.substring(0, beginIndex)+ d + str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
								}
							}
						}
					}
				}
			}
			ValueValidator.validateValue(value);
			beginIndex = str.indexOf(methodName + "(");	
		}
		return str;
	}
	
	// Replaces every minif([subForm.field], $[condition]$) with the smallest field value among the matching sub-form rows
	private String getMinIfVal(String str,String mainVar,DataObject mainObj) throws Exception {
		String methodName = "minif";
		int beginIndex = str.indexOf(methodName + "(");
		while (beginIndex >= 0) {
			Double value = null;
			double d = 0.0d;
			int num1 = str.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if(num1 >= 0) {
				String fieldStr = str.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + num1);
				fieldStr = fieldStr.trim();	

				int num2 = str.substring(beginIndex + methodName.length() + num1 + 1).indexOf("$[");		
				if(num2 == 1) {
					String conditionStr = str.substring(beginIndex + methodName.length() + num1 + num2 + 1,
							str.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();		
					int endIndex = str.substring(beginIndex + methodName.length() + num1 + conditionStr.length() + 1)
							.indexOf(")");
					if(endIndex == 1) {
						if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) {		
							fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
							String[] strs = fieldStr.split("\\.");
							if (strs.length == 2) {
								String keyName = strs[0];
								List<DataObject> subFormList = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(keyName);
								if(subFormList != null && subFormList.size()>0) 	{				
									
									List<Double> numList = new ArrayList<Double>();
									for(DataObject subFormObj : subFormList) {
										String conditionVal = getConditionResult(conditionStr,keyName,subFormObj,mainVar,mainObj);
										Boolean flag = null;
										if("true".equals(conditionVal)) {
											flag = true;
										}else if("false".equals(conditionVal)) {
											flag = false;
										}else {
											PythonInterpreter interpreter = new PythonInterpreter();
											PyObject pyResult = interpreter.eval(conditionVal);
											flag = (Boolean)pyResult.__tojava__(Boolean.class);
										}
										if(flag && flag != null) {	
											Property pro = subFormObj.getType().getProperty(strs[1]);
											if(pro != null) {									
												if ("IntObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getInt(strs[1]));
												}
												else if ("DoubleObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												else if ("FloatObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getFloat(strs[1]));
												}
												else if ("LongObject".equals(pro.getType().getName())) {
													value = Double.valueOf(subFormObj.getLong(strs[1]));
												}
												else if("Decimal".equals(pro.getType().getName())){
													value = Double.valueOf(subFormObj.getDouble(strs[1]));
												}
												ValueValidator.validateValue(value);
												numList.add(value);	
											}else {
												throw new FormulaConvertException();
											}
										}else {
											value = 0.0d;
										}
				                    }
									if(numList.size() > 0) {
										d = numList.get(0);
										for(int i=1; i< numList.size(); i++) {
											double temp = numList.get(i);
											if(temp < d) {
												d = temp;
											}
										}								 
									} 
									str = str.substring(0, beginIndex)+ d + str.substring(beginIndex + methodName.length() + 1 + num1 + conditionStr.length() + endIndex + 1);
								}
							}
						}	
					}
				}
			}			
			ValueValidator.validateValue(value);
			beginIndex = str.indexOf(methodName + "(");	
		}
		return str;	
	}
	
	 // Replaces every containRole(roleId) with "true" or "false" depending on the current user's roles
	 private String containRole(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
		 String methodName = "containRole";
		 int beginIndex = str.indexOf(methodName + "(");
		 String value = null;
		 while (beginIndex >= 0) {
			 int endIndex = str.substring(beginIndex + methodName.length() + 1).indexOf(")");
			 if (endIndex >= 0) {
				 String param = str.substring(beginIndex + methodName.length() + 1,
						 beginIndex + methodName.length() + 1 + endIndex);
				 param = param.trim();
				 if (param.startsWith("'") && param.endsWith("'")) {
					 param = param.substring(1, param.length() - 1);
				 }
				 String roleId = null;
				 if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
						 && param.contains(".")) {
					 String[] strs = param.split("\\.");
					 if (strs.length == 2 && keyName.equals(strs[0])) {
						 Property pro = subFormObj.getType().getProperty(strs[1]);
						 if(pro != null) {
							 roleId = subFormObj.getString(strs[1]);
						 }else {
							 throw new FormulaConvertException();
						 }
					 }
				 } else {
					 roleId = param;
				 }
				 if (roleId != null) {
					 boolean flag = false;
					 MFUser user = MFormContext.getUser();
					 List<String> roleIds = user.getTotalRoleIds();
					 for (String string : roleIds) {
						if (roleId.equals(string)) {
							flag = true;
							break;
						}
					 }
					 if (flag) {
						 value = "true";
					 } else {
						 value = "false";
					 }
				 } else {
					 throw new FormulaConvertException();
				}
			 }	
			 ValueValidator.validateValue(value);
			 str = str.substring(0, beginIndex)+value+str.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			 beginIndex = str.indexOf(methodName + "(");				
		 }
		 return str;
	}
	 
	// Replaces every isNull(param) with "true" or "false"
	private String isNull(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "isNull";
		int beginIndex = str.indexOf(methodName + "(");
		String value = null;
		while (beginIndex >= 0) {
			int endIndex = str.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = str.substring(beginIndex + methodName.length() + 1,
						beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
						&& param.contains(".")) {
					String[] strs = param.split("\\.");
					if (strs.length == 2 && keyName.equals(strs[0])) {
						Property pro = subFormObj.getType().getProperty(strs[1]);
						if (pro != null) {
							Object obj = subFormObj.get(strs[1]);
							if (obj == null || "''".equals(obj)) {
								value = "true";
							} else {
								value = "false";
							}
						}else {
							throw new FormulaConvertException();
						}
					}
				}else {
					if (param != null && !"null".equals(param) && !"''".equals(param)) {
						if (param != null && param.length() > 0) {
							value = "false";
						} else {
							value = "true";
						}
					}else {
						value = "true";
					}
				}	
			}
			ValueValidator.validateValue(value);
			str = str.substring(0, beginIndex)+value+str.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = str.indexOf(methodName + "(");
		}
		return str;
	}
}
