package com.gallarel.form.engine.trigger;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.helper.FormulaConvertException;
import com.gallarel.form.admin.custom.helper.ValueValidator;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpressionConvertHelper implements Servlet {

	 private ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();

	// Stands for a "#{" of a field value that convertFormulaDateAndStr and convertDateFormat (and ExpressionHelper's
	// convertDateFormatAndStr and convertFlowDateFormatAndStr) put into an expression, so that the expression converter
	// does not evaluate the value; it is put back after the converter has run
	public static final String EL_START_IN_VALUE = "#\u0000{";
	 
    public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";
    public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";
    private MFacesContextFactory facesContextFactory = null;
    private MLifecycle lifecycle = null;
    private ServletConfig servletConfig = null;
    private Log logger;

    public ExpressionConvertHelper() {
    	logger = LogFactory.getLog(getClass());
    	
        this.facesContextFactory = null;
        this.lifecycle = null;
        this.servletConfig = null;
    }

    public void destroy() {
        this.facesContextFactory = null;
        this.lifecycle = null;
        this.servletConfig = null;
    }

    public ServletConfig getServletConfig() {
        return this.servletConfig;
    }

    public String getServletInfo() {
        return super.getClass().getName();
    }

    public void init(ServletConfig servletConfig) throws ServletException {
        this.servletConfig = servletConfig;
        try {
            this.facesContextFactory = (MFacesContextFactory) MFactoryFinder.getFactory("javax.matrix.faces.context.MFacesContextFactory");
        } catch (MFacesException e) {
            Throwable rootCause = e.getCause();
            if (rootCause == null) throw e; else throw new ServletException(e.getMessage(), rootCause);
        }
        try {
            MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
            String lifecycleId = null;
            if ((lifecycleId = servletConfig.getInitParameter("javax.matrix.faces.LIFECYCLE_ID")) == null) lifecycleId = servletConfig.getServletContext().getInitParameter("javax.matrix.faces.LIFECYCLE_ID");
            if (lifecycleId == null) lifecycleId = "DEFAULT";
            this.lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
        } catch (MFacesException lifecycleFactory) {
            Throwable rootCause = lifecycleFactory.getCause();
            if (rootCause == null) throw lifecycleFactory; else throw new ServletException(lifecycleFactory.getMessage(), rootCause);
        }
    }
    
	/**
	 * 
	 * 
	 * 功能说明： 获取条件表达式的条件转换结果
	 * 
	 * @param expr : 条件表达式
	 * @return
	 * @throws Exception
	 */
	public String getConditionResult(String expr) throws Exception {
		expr = convertDateFormat(expr);   //把主表的日期、字符串字段引用替换为带引号的值
		
		// -- 替换变量的值   如果表达式是以0开头的话,这里不做EL求值
		if (expr != null && expr.trim().startsWith("0")) {
		} else {
			if (expr != null && expr.indexOf("#{") >= 0) {
				Object value = converter.getValue(expr);
				if (value == null)
					expr = "";
				else
					expr = value + "";
			} else if (expr == null) {
				expr = "";
			}
		}
		expr = expr.replace(EL_START_IN_VALUE, "#{");
		
		// -- 系统变量的值
		ExpressionHelper helper = new ExpressionHelper();
		expr = helper.getSystemValue(expr);  	// 转换变量
		
		// 解析公式到单值的功能
		 expr = helper.convertOrgCondition(expr);
		 expr = helper.convertComboTypeValue(expr);
		 expr = helper.convertNumberTypeValue(expr);

		// -- 解析符合条件的公式到单值
		expr = this.getDifferDate(expr, null, null);
		expr = this.getYear(expr, null, null);
		expr = this.getMonth(expr, null, null);
		expr = this.getDay(expr, null, null);
		expr = this.getWeekDay(expr, null, null);
		expr = this.getSum(expr);
		expr = this.getAver(expr);
		expr = this.getMax(expr);
		expr = this.getMin(expr);
		expr = this.getInt(expr, null, null);
		expr = this.getMod(expr, null, null);
		expr = this.getVarValue(expr, null, null);
		expr = this.isNull(expr, null, null);
		expr = this.isNotNull(expr, null, null);
		expr = this.containRole(expr, null, null);

		return expr;
	}

	public String getSubConditionResult(String expr, String targetFormId,
			DataObject subObj) throws Exception {
		if (expr == null || expr.trim().length() == 0)
			return expr;
		// -- 解析符合条件的公式到单值 先把需要计算需要的数值放到dataobject中
		/* 这里是子表迭代时,目标流程子表中引用源流程主子表字段的转换 */
		expr = this.getSubListConvert(expr, targetFormId, subObj);

		expr = getConditionResult(expr);

		return expr;
	}

	public String getFormulaResult(String expr, String formId,
			DataObject subObj, DataObject subcurObj, String curFormId,
			List targetSubInfos) throws Exception {
		return getFormulaResult(expr, formId, subObj, subcurObj, curFormId,
				null, targetSubInfos);
	}

	public String getFormulaResult(String expr, String formId,
			DataObject subObj, DataObject subcurObj, String curFormId,
			String targetMainBizId, List targetSubInfos) throws Exception {
		expr = convertFormulaDateAndStr(expr);
		
		
		if (expr != null && expr.trim().startsWith("0")) {
		} else {
			Object value = converter.getValue(expr);
			if (value == null)
				expr = "";
			else
				expr = value + "";
		}
		expr = expr.replace(EL_START_IN_VALUE, "#{");

		// 流程标题支持指标函数处理
		expr = getFlowTitle(expr);

		// --计算指标公式 SUM AVER MAX MIN
		expr = getSumForTarget(expr, formId, targetMainBizId, targetSubInfos);
		expr = getAverForTarget(expr, formId, targetMainBizId, targetSubInfos);
		expr = getMaxForTarget(expr, formId, targetMainBizId, targetSubInfos);
		expr = getMinForTarget(expr, formId, targetMainBizId, targetSubInfos);

		// -- 子表迭代时,目标流程子表中引用源流程主子表字段的转换
		expr = this.getSubListConvert(expr, formId, subObj);

		expr = this.getcurSubListConvert(expr, subcurObj, curFormId);

		// -- 解析符合条件的公式到单值
		expr = this.getDifferDate(expr, null, null);
		expr = this.getYear(expr, null, null);
		expr = this.getMonth(expr, null, null);
		expr = this.getDay(expr, null, null);
		expr = this.getWeekDay(expr, null, null);
		expr = this.getSum(expr);
		expr = this.getAver(expr);
		expr = this.getMax(expr);
		expr = this.getMin(expr);
		expr = this.getVarValue(expr, null, null);
		ExpressionHelper helper = new ExpressionHelper();
		expr = helper.convertNumberTypeValue(expr);
		
		//计算流水号
		expr = this.getSeqId(expr);

		expr = this.isNull(expr, null, null);
		expr = this.isNotNull(expr, null, null);
		expr = this.containRole(expr, null, null);

		return expr;
	}

	private String getDifferDate(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException{
		String methodName = "differDate";  //方法的名称
		int begin = expr.indexOf(methodName+"(");
		while (begin >= 0) {
			Long time0 = null;
			Long time1 = null;
			int max = expr.substring(begin + methodName.length()+1).indexOf(",");
			if (max >= 0) {
				String value1 = expr.substring(begin + methodName.length()+1, begin + methodName.length() + 1+max);
				value1 = value1.trim();
				int max1 = expr.substring(begin + methodName.length()+1+max).indexOf(")");
				if (max1 >= 0) {
					String value2 = expr.substring(begin + methodName.length()+1+max+1, begin + methodName.length()+1+max + max1);
					value2 = value2.trim();
					if (keyName != null && subFormObj != null && value1.indexOf("[") == 0 && value1.endsWith("]") && value1.contains(".")) {
						value1 = value1.substring(1, value1.length() - 1);   //取出test.field021
						String[] value1Items = value1.split("\\.");
						if (value1Items.length == 2 && keyName.equals(value1Items[0])) {
							Date date = subFormObj.getDate(value1Items[1]);
							if (date != null){
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								time0 = cal.getTime().getTime();
							}	
						}
					} else if (value1.indexOf("[") == 0 && value1.endsWith("]")) {
						// -- 变量清单
						value1 = value1.substring(1, value1.length() - 1);

						boolean inVarList = false;
						List<String> varList = Formula.getDateValList();
						for (String string : varList) {
							if(value1.equals(string)){
								inVarList = true;
								break;
							}
						}
						if (inVarList) {
							Calendar cal = Calendar.getInstance();
							if (value1.indexOf("system") == 0)
								cal.setTime(new Date());
							if ("currentMonth_begin_date".equals(value1)) { // 当月首日
								cal.setTime(new Date());
								cal.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(value1)) { // 当月末日
								cal.setTime(new Date());
								cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
							}
							if ("currentYear_begin_date".equals(value1)) { // 当年首日
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, Calendar.JANUARY);
								cal.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(value1)) { // 当年末日
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, Calendar.DECEMBER);
								cal.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("lastMonth_begin_date".equals(value1)) { // 上月首日
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(value1)) { // 上月末日
								cal.setTime(new Date());
								cal.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(value1)) { // 上年首日
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, Calendar.JANUARY);
								cal.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(value1)) { // 上年末日
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, Calendar.DECEMBER);
								cal.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("currentYear".equals(value1)) { // 当前年
								cal.setTime(new Date());
							}
							if ("currentMonth".equals(value1)) { // 当月日期
								cal.setTime(new Date());
							}
							if ("currentDay".equals(value1)) { // 当前日期
								cal.setTime(new Date());
							}
							cal.set(Calendar.HOUR_OF_DAY, 0);		//格式化时间,只计算时间差
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							time0 = cal.getTime().getTime();
						}
					} else if (value1.length() > 0) {
						// -- 根据用户的定义,直接生成时间
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date d = df.parse(value1);
							Calendar cal = Calendar.getInstance();
							cal.setTime(d);
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							time0 = cal.getTime().getTime();
						} catch (ParseException e) {
						}
					}
					if (keyName != null && subFormObj != null && value2.indexOf("[") == 0 && value2.endsWith("]") && value2.contains(".")) {
						value2 = value2.substring(1, value2.length() - 1);   //取出test.field021
						String[] value2Items = value2.split("\\.");
						if (value2Items.length == 2 && keyName.equals(value2Items[0])) {
							Date date = subFormObj.getDate(value2Items[1]);
							if (date != null){
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								time1 = cal.getTime().getTime();
							}	
						}
					} else if (value2.indexOf("[") == 0 && value2.endsWith("]")) {
						// -- 变量清单
						value2 = value2.substring(1, value2.length() - 1);

						boolean inVarList = false;
						List<String> varList = Formula.getDateValList();
						for (String string : varList) {
							if(value2.equals(string)){						//在数据字典里找到[]里的变量
								inVarList = true;
								break;
							}
						}
						
						if (inVarList) {
							Calendar cal = Calendar.getInstance();
							if (value2.indexOf("system") == 0)
								cal.setTime(new Date());
							if ("currentMonth_begin_date".equals(value2)) { // 当月首日
								cal.setTime(new Date());
								cal.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(value2)) { // 当月末日
								cal.setTime(new Date());
								cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
							}
							if ("currentYear_begin_date".equals(value2)) { // 当年首日
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, Calendar.JANUARY);
								cal.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(value2)) { // 当年末日
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, Calendar.DECEMBER);
								cal.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("lastMonth_begin_date".equals(value2)) { // 上月首日
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(value2)) { // 上月末日
								cal.setTime(new Date());
								cal.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(value2)) { // 上年首日
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, Calendar.JANUARY);
								cal.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(value2)) { // 上年末日
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, Calendar.DECEMBER);
								cal.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("currentYear".equals(value2)) { // 当年日期
								cal.setTime(new Date());
							}
							if ("currentMonth".equals(value2)) { // 当月日期
								cal.setTime(new Date());
							}
							if ("currentDay".equals(value2)) { // 当日日期
								cal.setTime(new Date());
							}
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							time1 = cal.getTime().getTime();
						}
					} else if (value2.length() > 0) {
						// -- 根据用户的定义,直接生成时间
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date d = df.parse(value2);
							Calendar cal = Calendar.getInstance();
							cal.setTime(d);
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							time1 = cal.getTime().getTime();
						} catch (ParseException e) {

						}
					}
					ValueValidator.validateValue(time0, time1);
					int formulaValue = (int) ((time0/1000 - time1/1000)/3600/24) ;    //计算相差的天数
					expr = expr.substring(0, begin) + formulaValue+ expr.substring(begin + methodName.length()+1 + max + max1+1);
				}
			}
			//转换验证
			ValueValidator.validateValue(time0, time1);
			begin = expr.indexOf(methodName+"(");
		}

		return expr;
	}

	private String getYear(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException{
		String methodName = "year"; 
		int begin = expr.indexOf(methodName+"(");
		while (begin >= 0) {
			String value = null;
			int max = expr.substring(begin).indexOf(")");
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (keyName != null && subFormObj != null && s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);   //取出test.fd037
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(
								fieldInfos[1]);
						if (property != null) {
							Date date = subFormObj.getDate(fieldInfos[1]);
							if (date != null) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								value = cal.get(Calendar.YEAR) +"";
							}
						}
					}
				} else if (s.indexOf("[") == 0 && s.endsWith("]")) {
					// -- 变量清单
					s = s.substring(1, s.length() - 1);

					boolean inVarList = false;
					List<String> varList = Formula.getDateValList();
					for (String string : varList) {
						if(string.equals(s)){
							inVarList = true;
							break;
						}
					}
					
					if (inVarList) {
						Calendar cal = Calendar.getInstance();
						if (s.indexOf("system") == 0 || s.indexOf("currentMonth") == 0 || s.indexOf("currentYear") == 0){
							cal.setTime(new Date());
							value = cal.get(Calendar.YEAR) +"";
						}
						if (s.indexOf("lastMonth") == 0){
							cal.setTime(new Date());
							cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)-1);
							value = cal.get(Calendar.YEAR)+"" ;
						}
						if (s.indexOf("lastYear") == 0){
							cal.setTime(new Date());
							cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-1);
							value = cal.get(Calendar.YEAR)+"" ;
						}
					}
				} else if (s.length() > 0) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = df.parse(s);
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						value = cal.get(Calendar.YEAR) + "";
					} catch (Exception e) {
					}
				}
			}
			//转换验证
			ValueValidator.validateValue(value);
			expr = expr.substring(0, begin) + value + expr.substring(begin + max + 1);
			begin = expr.indexOf(methodName+"(");
		}
		return expr;
	}

	private String getMonth(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException{
		String methodName = "month"; 
		int begin = expr.indexOf(methodName+"(");
		while (begin >= 0) {
			String value = null;
			int max = expr.substring(begin).indexOf(")");
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (keyName != null && subFormObj != null && s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);   //取出test.fd037
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(
								fieldInfos[1]);
						if (property != null) {
							Date date = subFormObj.getDate(fieldInfos[1]);
							if (date != null) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								value = cal.get(Calendar.MONTH) + 1+"";
							}
						}
					}
				} else if (s.indexOf("[") == 0 && s.endsWith("]")) {
					// -- 变量清单
					s = s.substring(1, s.length() - 1);

					boolean inVarList = false;
					List<String> varList = Formula.getDateValList();
					for (String string : varList) {
						if(string.equals(s)){
							inVarList = true;
							break;
						}
					}
					if (inVarList) {
						Calendar cal = Calendar.getInstance();
						if (s.indexOf("system") == 0 || s.indexOf("currentMonth") == 0) {
							cal.setTime(new Date());
							value =cal.get(Calendar.MONTH) + 1+"";
						}
						if (s.indexOf("lastMonth") == 0){
							cal.setTime(new Date());
							cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)-1);
							value = cal.get(Calendar.MONTH) + 1+"";
						}
						if ("currentYear_begin_date".equals(s))
							value = "1";
						if ("currentYear_end_date".equals(s))
							value = "12";
						if ("lastYear_begin_date".equals(s))
							value = "1";
						if ("lastYear_end_date".equals(s))
							value ="12";
					}
				} else if (s.length() > 0) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = df.parse(s);
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						value = cal.get(Calendar.MONTH) + 1 + "";
					} catch (Exception e) {
					}
				}
			}			
			//转换验证
			ValueValidator.validateValue(value);
			expr = expr.substring(0, begin) + value + expr.substring(begin + max + 1);
			begin = expr.indexOf(methodName+"(");
		}
		return expr;
	}

	private String getDay(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException {
		String methodName = "day";
		int begin = expr.indexOf(methodName+"(");
		String value = null ;       
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length()  + 1, begin + max);
				s = s.trim();
				if (keyName != null && subFormObj != null && s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);   //取出test.fd037
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(fieldInfos[1]);
						if (property != null) {
							Date date = subFormObj.getDate(fieldInfos[1]);
							if (date != null) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								value = cal.get(Calendar.DATE) +"";
							}
						}
					}
				} else if (s.indexOf("[") == 0 && s.endsWith("]")) {
					// -- 变量清单
					s = s.substring(1, s.length() - 1);
					boolean inVarList = false;
					List<String> varList = Formula.getDateValList();
					for (String string : varList) {
						if(string.equals(s)){
							inVarList = true;
							break;
						}
					}
					if (inVarList) {
						Calendar cal = Calendar.getInstance();
						if (s.indexOf("system") == 0 || s.indexOf("currentDay") == 0) {
							cal.setTime(new Date());
							value = cal.get(Calendar.DAY_OF_MONTH)+"";
						}
						if ("currentMonth_begin_date".equals(s))
							value = "1";
						if ("currentMonth_end_date".equals(s)){
							cal.setTime(new Date());
							cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
							value = cal.get(Calendar.DAY_OF_MONTH) +"";
						}
						if ("currentYear_begin_date".equals(s))
							value ="1";
						if ("currentYear_end_date".equals(s))
							value ="31";
						if ("lastMonth_begin_date".equals(s))
							value ="1";
						if ("lastMonth_end_date".equals(s)){
							cal.setTime(new Date());
							cal.set(Calendar.DAY_OF_MONTH, 0);
							value = cal.get(Calendar.DAY_OF_MONTH)+"";
						}
						if ("lastYear_begin_date".equals(s))
							value = "1";
						if ("lastYear_end_date".equals(s))
							value = "31";
						if ("currentYear".equals(s))
							value = "1";
						if ("currentMonth".equals(s)) { // 当月日期
							cal.setTime(new Date());
							value =cal.get(Calendar.DAY_OF_MONTH) +"";
						}
					}
				} else if (s.length() > 0) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = df.parse(s);
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						value =cal.get(Calendar.DAY_OF_MONTH)+"";
					} catch (Exception e) {
					}
				}
			}
			//转换验证
			ValueValidator.validateValue(value);
			expr = expr.substring(0, begin) + value + expr.substring(begin + max + 1);
			begin = expr.indexOf(methodName+"(");
		}
		return expr;
	}

	private String getWeekDay(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException {
		String methodName = "weekDay"; 
		int begin = expr.indexOf(methodName+"(");
		String value = null;
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1,begin + max);
				s = s.trim();
				if (keyName != null && subFormObj != null && s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);   //取出test.fd037
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(fieldInfos[1]);
						if (property != null) {
							Date date = subFormObj.getDate(fieldInfos[1]);
							if (date != null) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								value = cal.get(Calendar.DAY_OF_WEEK)-1+"";
							}
						}
					}
				} else if (s.indexOf("[") == 0 && s.endsWith("]")) {
					// -- 变量清单
					s = s.substring(1, s.length() - 1);

					boolean inVarList = false;
					List<String> varList = Formula.getDateValList();
					for (String string : varList) {
						if(string.equals(s)){
							inVarList = true;
							break;
						}
					}
					if (inVarList) {
						Calendar cal = Calendar.getInstance();
						if (s.indexOf("system") == 0 || s.indexOf("currentDay") == 0){
							cal.setTime(new Date());
							value =  cal.get(Calendar.DAY_OF_WEEK) -1+"";
						}
						if ("currentMonth_begin_date".equals(s)) { // 当月首日
							cal.setTime(new Date());
							cal.set(Calendar.DAY_OF_MONTH, 1);
							value =cal.get(Calendar.DAY_OF_WEEK)-1+"";
						}
						if ("currentMonth_end_date".equals(s)) { // 当月末日
							cal.setTime(new Date());
							cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
							value = cal.get(Calendar.DAY_OF_WEEK)-1+"";
						}
						if ("currentYear_begin_date".equals(s)) { // 当年首日
							cal.setTime(new Date());
							cal.set(Calendar.MONTH, Calendar.JANUARY);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							value = cal.get(Calendar.DAY_OF_WEEK)-1+"";
						}
						if ("currentYear_end_date".equals(s)) { // 当年末日
							cal.setTime(new Date());
							cal.set(Calendar.MONTH, Calendar.DECEMBER);
							cal.set(Calendar.DAY_OF_MONTH, 31);
							value = cal.get(Calendar.DAY_OF_WEEK)-1 + "";
						}
						if ("lastMonth_begin_date".equals(s)) { // 上月首日
							cal.setTime(new Date());
							cal.set(Calendar.MONTH,cal.get(Calendar.MONTH) - 1);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							value = cal.get(Calendar.DAY_OF_WEEK)-1 + "";
						}
						if ("lastMonth_end_date".equals(s)) { // 上月末日
							cal.setTime(new Date());
							cal.set(Calendar.DAY_OF_MONTH, 0);
							value = cal.get(Calendar.DAY_OF_WEEK)-1 +"";
						}
						if ("lastYear_begin_date".equals(s)) { // 上年首日
							cal.setTime(new Date());
							cal.set(Calendar.YEAR,cal.get(Calendar.YEAR) - 1);
							cal.set(Calendar.MONTH, Calendar.JANUARY);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							value =  cal.get(Calendar.DAY_OF_WEEK)-1 +"";
						}
						if ("lastYear_end_date".equals(s)) { // 上年末日
							cal.setTime(new Date());
							cal.set(Calendar.YEAR,cal.get(Calendar.YEAR) - 1);
							cal.set(Calendar.MONTH, Calendar.DECEMBER);
							cal.set(Calendar.DAY_OF_MONTH, 31);
							value =  cal.get(Calendar.DAY_OF_WEEK)-1 +"";
						}
						if ("currentYear".equals(s)){
							cal.setTime(new Date());
							value =  cal.get(Calendar.DAY_OF_WEEK)-1 +"";
						}
						if ("currentMonth".equals(s)) { // 当月日期
							cal.setTime(new Date());
							value =  cal.get(Calendar.DAY_OF_WEEK)-1 +"";
						}
					}
				} else if (s.length() > 0) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = df.parse(s);
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						value = cal.get(Calendar.DAY_OF_WEEK)-1 +"";
					} catch (Exception e) {
					}
				}
			}
			//转换验证
			ValueValidator.validateValue(value);
			expr = expr.substring(0, begin) + value	+ expr.substring(begin + max + 1);
			begin = expr.indexOf(methodName + "(");
		}
		return expr;
	}

	private String getSum(String expr) throws FormulaConvertException {
		String methodName = "sum";
		int begin = expr.indexOf(methodName + "(");
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			Double value = 0.0;
			double ii = 0;
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2) {
						List<DataObject> subObjList = (List<DataObject>) (SessionContextHolder.getRequest()).getAttribute(fieldInfos[0]);  // ,可以取到该子表的所有行 
						if(subObjList != null){
							for (DataObject subObj : subObjList) {
								Property property = subObj.getType().getProperty(fieldInfos[1]);
								if (property != null) {
									if ("IntObject".equals(property.getType().getName()))
										value = (double) (subObj.getInt(fieldInfos[1]));
									else if ("DoubleObject".equals(property.getType().getName()))
										value =subObj.getDouble(fieldInfos[1]) ;
									else if ("FloatObject".equals(property.getType().getName()))
										value = (double) subObj.getFloat(fieldInfos[1]);
								} else {
									throw new FormulaConvertException();
								}
								//转换验证
								ValueValidator.validateValue(value);
								ii = ii + value;
							}
							max = begin + max;
							expr = expr.substring(0, begin) + String.format("%.2f", ii)+ expr.substring(max + 1);	// 保留两位小数
						}

					}
				} 
			}
			//转换验证
			ValueValidator.validateValue(value);
			begin =expr.indexOf(methodName + "(", begin + 1);
		}

		return expr;
	}

	private String getAver(String expr) throws FormulaConvertException {
		String methodName = "aver";
		int begin = expr.indexOf(methodName + "(");
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			Double value = null;
			double ii = 0;
			int index = 0;
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2) {
						List<DataObject> subObjList = (List<DataObject>) (SessionContextHolder.getRequest()).getAttribute((fieldInfos[0]));
						if(subObjList != null){
							for (DataObject subObj : subObjList) {
								Property property = subObj.getType().getProperty(fieldInfos[1]);
								if (property != null) {
									if ("IntObject".equals(property.getType().getName()))
										value = (double) (subObj.getInt(fieldInfos[1]));
									else if ("DoubleObject".equals(property.getType().getName()))
										value = subObj.getDouble(fieldInfos[1]);
									else if ("FloatObject".equals(property.getType().getName()))
										value = (double) subObj.getFloat(fieldInfos[1]);
								} else {
									throw new FormulaConvertException();
								}
								//转换验证
								ValueValidator.validateValue(value);
								ii = ii + value;
								index = index + 1;
							}
							max = begin + max;
							expr = expr.substring(0, begin)+ String.format("%.2f", ii / index)
									+ expr.substring(max + 1)
									;
						}
					}
				}
			}
			//转换验证
			ValueValidator.validateValue(value);
			begin = expr.indexOf(methodName + "(", begin + 1);
		}
		return expr;
	}

	private String getMax(String expr) throws FormulaConvertException {
		String methodName = "max"; 
		int begin = expr.indexOf(methodName + "(");
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			Double value = null;
			double ii = 0;
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2) {
						List<DataObject> subObjList = (List<DataObject>) (SessionContextHolder.getRequest()).getAttribute((fieldInfos[0]));
						if(subObjList != null){
							List<Double> numList=new ArrayList<Double>();	//临时变量,为了取最大值
							for (DataObject subObj : subObjList) {
								Property property = subObj.getType().getProperty(fieldInfos[1]);
								if (property != null) {
									if ("IntObject".equals(property.getType().getName()))
										value = (double) (subObj.getInt(fieldInfos[1]));
									else if ("DoubleObject".equals(property.getType().getName()))
										value = subObj.getDouble(fieldInfos[1]);
									else if ("FloatObject".equals(property.getType().getName()))
										value = (double) subObj.getFloat(fieldInfos[1]);
								} else {
									throw new FormulaConvertException();
								}
								//转换验证
								ValueValidator.validateValue(value);
								numList.add(value);
							}
							if(numList.size() > 0){
								ii = numList.get(0);
								for(int i = 1; i < numList.size(); i++){
									double tmp = numList.get(i);
									if(tmp > ii)
										ii = tmp;
								}
							}
							max = begin + max;
							expr = expr.substring(0, begin) + String.format("%.2f", ii)+ expr.substring(max + 1);
						}
					}
				} 
			}
			//转换验证
			ValueValidator.validateValue(value);
			begin = expr.indexOf(methodName + "(", begin + 1);
		}
		return expr;
	}

	private String getMin(String expr) throws FormulaConvertException {
		String methodName = "min";
		int begin = expr.indexOf(methodName + "(");
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			Double value = null;
			double ii = 0;
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2) {
						List<DataObject> subObjList = (List<DataObject>) (SessionContextHolder.getRequest()).getAttribute((fieldInfos[0]));
						if(subObjList != null){
							List<Double> numList = new ArrayList<Double>();
							for (DataObject subObj : subObjList) {
								Property property = subObj.getType().getProperty(fieldInfos[1]);
								if (property != null) {
									if ("IntObject".equals(property.getType().getName()))
										value = (double) (subObj.getInt(fieldInfos[1]));
									else if ("DoubleObject".equals(property.getType().getName()))
										value = subObj.getDouble(fieldInfos[1]);
									else if ("FloatObject".equals(property.getType().getName()))
										value = (double) subObj.getFloat(fieldInfos[1]);
								} else {
									throw new FormulaConvertException();
								}
								//转换验证
								ValueValidator.validateValue(value);
								numList.add(value);
							}
							if(numList.size() > 0){
								ii = numList.get(0);
								for(int i = 1; i < numList.size(); i++){
									double tmp = numList.get(i);
									if(tmp < ii)
										ii = tmp;
								}
							}
							max = begin + max;
							expr = expr.substring(0, begin) + String.format("%.2f", ii)+ expr.substring(max + 1);
						}
					}
				} 
			}
			//转换验证
			ValueValidator.validateValue(value);
			begin = expr.indexOf(methodName + "(", begin + 1);
		}
		return expr;
	}

	private String getInt(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException {
		String methodName = "getInt"; 
		int begin = expr.indexOf(methodName+"(");
		while (begin >= 0) {
			String value = null;
			int max = expr.substring(begin).indexOf(")");
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (keyName != null && subFormObj != null && s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);   //取出test.fd037
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(fieldInfos[1]);
						if (property != null) {
							if( "IntObject".equals(property.getType().getName()))
								value = subFormObj.getInt(fieldInfos[1]) + "";
							else if ("FloatObject".equals(property.getType().getName()))
								value = (int)subFormObj.getFloat(fieldInfos[1]) + "";
							else
								value = (int)subFormObj.getDouble(fieldInfos[1]) + "";	
						}
					}
				}else {
					try {
						int d_value = (int)Double.parseDouble(s);
						value = d_value + "";
					} catch (Exception e) {
					}
				}
			}
			//转换验证
			ValueValidator.validateValue(value);
			expr = expr.substring(0, begin) + value + expr.substring(begin + max + 1);
			begin = expr.indexOf(methodName+"(");	
		}
		return expr;
	}

	private String getMod(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException {
		String methodName = "getMod";  //函数名
		int begin = expr.indexOf(methodName+"("); 
		while (begin >= 0) {
			Double value0 = null;
			Double value1 = null;
			int max = expr.substring(begin + methodName.length() + 1).indexOf(",");
			if (max >= 0) {
				String s1 = expr.substring(begin + methodName.length()+1, begin + methodName.length()+1+max);
				s1 = s1.trim();
				int max2 = expr.substring(begin + methodName.length()+1+max+1).indexOf(")");
				if (max2 >= 0) {
					String s2 = expr.substring(begin + methodName.length()+1+max+1, begin + methodName.length()+1+max + max2+1);
					s2 = s2.trim();
					if (keyName != null && subFormObj != null && s1.indexOf("[") == 0 && s1.endsWith("]") && s1.contains(".")) {
						s1 = s1.substring(1, s1.length() - 1);   //取出test.fd037
						String[] fieldInfos1 = s1.split("\\.");
						if (fieldInfos1.length == 2 && keyName.equals(fieldInfos1[0])) {
							Property property = subFormObj.getType().getProperty(fieldInfos1[1]);
							if (property != null) {
								if( "IntObject".equals(property.getType().getName()))
									value0 = (double)subFormObj.getInt(fieldInfos1[1]) ;
								if ("DoubleObject".equals(property.getType().getName()))
									value0 = subFormObj.getDouble(fieldInfos1[1]) ;
								if ("FloatObject".equals(property.getType().getName()))
									value0 = subFormObj.getDouble(fieldInfos1[1]) ;
							}
						}
					} else {
						try {
							  value0 = Double.parseDouble(s1);
						}catch (Exception e){
						}  
					}

					if (keyName != null && subFormObj != null && s2.indexOf("[") == 0 && s2.endsWith("]") && s2.contains(".")) {
						s2 = s2.substring(1, s2.length() - 1);   //取出test.fd037
						String[] fieldInfos2 = s2.split("\\.");
						if (fieldInfos2.length == 2 && keyName.equals(fieldInfos2[0])) {
							Property property = subFormObj.getType().getProperty(fieldInfos2[1]);
							if (property != null) {
								if( "IntObject".equals(property.getType().getName()))
									value1 = (double)subFormObj.getInt(fieldInfos2[1]) ;
								if ("DoubleObject".equals(property.getType().getName()))
									value1 = subFormObj.getDouble(fieldInfos2[1]) ;
								if ("FloatObject".equals(property.getType().getName()))
									value1 = subFormObj.getDouble(fieldInfos2[1]) ;
							}
						}
					} else {
						try {
							value1 = Double.parseDouble(s2);
						}catch (Exception e){
						}
					}
					//转换验证
					ValueValidator.validateValue(value0, value1);
					
						double value = value0 % value1;
						int end = begin + methodName.length()+1+ max + max2+1 + 1;
						expr = expr.substring(0, begin) + String.format("%.2f", value) + expr.substring(end);
				}   
			}
			//转换验证
			ValueValidator.validateValue(value0, value1);
			begin = expr.indexOf(methodName+"(");	
		}
		return expr;
	}
	
	/**
	 * 
	 * 功能说明： 获取本周一零点的时间
	 * 
	 * @return
	 */
	public static Date getTimesWeekmorning() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cal.setFirstDayOfWeek(Calendar.MONDAY);   	//设置每周第一天是周一
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		return cal.getTime();
	}

	public static Date getTimesWeeknight() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getTimesWeekmorning());
		cal.add(Calendar.DATE, 6);

		return cal.getTime();
	}
	
	/*
	*上一个星期一
	*/
	public static Date getlastMonday(){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return cal.getTime();
	} 
	
	/*
	*上一个星期天
	*/
	public static Date getlastSunday(){
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);   	//设置每周第一天是周一
		cal.add(Calendar.WEEK_OF_MONTH, -1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return cal.getTime();
	} 
	
	/*
	 *当季度的开始时间
	 */
	 
	public static Date getCurrentQuarterStartTime(){
		Calendar c = Calendar.getInstance();
		int currentMonth = c.get(Calendar.MONTH) + 1;
		SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat shortSdf= new SimpleDateFormat("yyyy-MM-dd");
		Date now = null;
		try {
			if (currentMonth >= 1 && currentMonth <= 3)
				c.set(Calendar.MONTH, Calendar.JANUARY);
			else if (currentMonth >= 4 && currentMonth <= 6)
				c.set(Calendar.MONTH, Calendar.APRIL);
			else if (currentMonth >= 7 && currentMonth <= 9)
				c.set(Calendar.MONTH, Calendar.JULY);
			else if (currentMonth >= 10 && currentMonth <= 12)
				c.set(Calendar.MONTH, Calendar.OCTOBER);
			c.set(Calendar.DATE, 1);
			now = longSdf.parse(shortSdf.format(c.getTime()) + " 00:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}
	
	/*
	 *上季度的开始时间
	 */
	public static Date getLastQuarterStartTime(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterStartTime());
		cal.add(Calendar.MONTH, -3);
		return cal.getTime();
	} 
	
	
	/*
	 *当季度的结束时间
	 */
	 
	public static Date getCurrentQuarterEndTime(){
		Calendar c = Calendar.getInstance();
		int currentMonth = c.get(Calendar.MONTH) + 1;
		SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat shortSdf= new SimpleDateFormat("yyyy-MM-dd");
		Date now = null;
		try {
			if (currentMonth >= 1 && currentMonth <= 3){
				c.set(Calendar.MONTH, Calendar.MARCH);
				c.set(Calendar.DATE, 31);
			}
			else if (currentMonth >= 4 && currentMonth <= 6){
				c.set(Calendar.MONTH, Calendar.JUNE);
				c.set(Calendar.DATE, 30);
			}
			else if (currentMonth >= 7 && currentMonth <= 9){
				c.set(Calendar.MONTH, Calendar.SEPTEMBER);
				c.set(Calendar.DATE, 30);
			}
			else if (currentMonth >= 10 && currentMonth <= 12){
				c.set(Calendar.MONTH, Calendar.DECEMBER);
				c.set(Calendar.DATE, 31);
			}
			now = longSdf.parse(shortSdf.format(c.getTime()) + " 00:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}
	
	/*
	 *上季度的结束时间
	 */
	public static Date getLastQuarterEndTime(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterEndTime());
		cal.add(Calendar.MONTH, -3);
		
		boolean leapFlag = false;
		int lastMonth = cal.get(Calendar.MONTH)+1;
		int lastYear = cal.get(Calendar.YEAR);
		
		if(lastMonth == 1 || lastMonth == 3 || lastMonth == 5 || lastMonth == 7 || lastMonth == 8 || lastMonth == 10 || lastMonth == 12){
			cal.set(Calendar.DATE, 31);
		}
		if(lastMonth == 4 || lastMonth == 6 || lastMonth == 9 || lastMonth == 11){
			cal.set(Calendar.DATE, 30);
		}
		if (lastMonth == 2){
			leapFlag = leapYear(lastYear);
			if(leapFlag){
				cal.set(Calendar.DATE, 29);
			}else{
				cal.set(Calendar.DATE, 28);
			}
		}
		
		return cal.getTime();
	} 
	
	/*
	*闰年判断
	*/
	public static boolean leapYear(int year){
		boolean isLeap = false;
		if(year % 4 == 0)
		{
		    if(year % 100 == 0){
		        if(year % 400 == 0){
		        	isLeap = true;
		        }else{
		        	isLeap = false;
		        }
		    }else{
		    	isLeap = true;
		    }
		}else{
			isLeap = false;
		}

		return isLeap;
	}
	
	/*
	*日期转换成字符串
	*/
	public static String convertDate2String(Date date){
		if(date != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	return sdf.format(date);
		}
        return "";
	} 

	
	/**
	 * 
	 * 
	 * 功能说明： getVarValue 公式的默认值
	 * 
	 * @param expr
	 * @return
	 * @throws FormulaConvertException
	 */
	private String getVarValue(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException {
		int begin = expr.indexOf("[");
		while (begin >= 0) {
			String value = null;
			int max = expr.substring(begin).indexOf("]");
			if (max >= 0) {
				String s = expr.substring(begin + 1, begin + max);
				s = s.trim();
				
				if (keyName != null && subFormObj != null && s.contains(".")) {
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(fieldInfos[1]);
						if (property != null) {
							Object obj = subFormObj.get(fieldInfos[1]);
							if (obj != null){
								value = subFormObj.get(fieldInfos[1]) + "";
							}	
							else{
								value=null;
							}
						}
					}
				} else if (s.indexOf("loger") == 0) {
					// -- 变量清单
					boolean inVarList = false;
					List<String> varList = Formula.getOrgValList();
					for (String string : varList) {
						if(s.equals(string)){
							inVarList = true;
							break;
						}
					}
					
					if (inVarList) {
						MFUser user = MFormContext.getUser();
						if ("loger_id".equals(s)) {
							value =user.getUserId();
						} else if ("loger_name".equals(s)) {
							value = user.getUserName();
						} else if ("loger_deptId".equals(s)) { // 取用户所在的部门
							if(user.getDepIds() != null && user.getDepIds().size() > 0){
								String oneP = (String) user.getDepIds().get(0);
								value = oneP ;
							}else 
								value = "";
						} else if ("loger_deptName".equals(s)) {
							if(user.getDepIds() != null && user.getDepIds().size() > 0){
								String oneP = (String) user.getDepIds().get(0);
								String sql = "select dep_name from mf_org_dep where dep_id='"+oneP+"';";
								DataService ds = (DataService) MFormContext.getService("DataService");
								value = (String) ds.querySqlValue(sql, null, null);
							}else 
								value = "";
						} else if ("loger_orgId".equals(s)) {
							if(user.getOrgId() != null){
								value = user.getOrgId();
							}else 
								value = "";
						}else {
							String organzinationID = user.getOrgId(); 
							if(organzinationID != null) {
								String sql = "select dep_name from mf_org_dep where dep_id='" + organzinationID +"';";   //需要表:mf_org_dep
								DataService ds = (DataService) MFormContext.getService("DataService");
								value = (String) ds.querySqlValue(sql, null, null);
							}else 
								value = "";
						}
					}
				} else {
					boolean inVarList = false;
					List<String> varList = Formula.getDateValList();
					for (String string : varList) {
						if(string.equals(s)){
							inVarList = true;
							break;
						}
					}
					if (inVarList) {
						Date date = new Date();
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						if ("system_date".equals(s)) { // 当前日期
							value = df.format(date);
						}
						else if ("system_date_time".equals(s)) { // 当前日期时间
							df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							value = df.format(date);
						} 
						else if ("system_time".equals(s)) { // 系统时间
							value = cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
						}
						else if ("currentMonth_begin_date".equals(s)) { // 当月首日
							cal.set(Calendar.DAY_OF_MONTH, 1);
							value = df.format(cal.getTime());
						}
						else if ("currentMonth_end_date".equals(s)) { // 当月末日
							cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
							value = df.format(cal.getTime());
						}
						else if ("currentYear_begin_date".equals(s)) { // 当年首日
							cal.set(Calendar.MONTH, Calendar.JANUARY);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							value = df.format(cal.getTime());
						}
						else if ("currentYear_end_date".equals(s)) { // 当年末日
							cal.set(Calendar.MONTH, Calendar.DECEMBER);
							cal.set(Calendar.DAY_OF_MONTH, 31);
							value = df.format(cal.getTime());
						}
						else if ("lastMonth_begin_date".equals(s)) { // 上月首日
							cal.set(Calendar.MONTH,cal.get(Calendar.MONTH) - 1);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							value = df.format(cal.getTime());
						}
						else if ("lastMonth_end_date".equals(s)) { // 上月末日
							cal.set(Calendar.DAY_OF_MONTH, 0);
							value = df.format(cal.getTime());
						}
						else if ("lastYear_begin_date".equals(s)) { // 上年首日
							cal.set(Calendar.YEAR,cal.get(Calendar.YEAR) - 1);
							cal.set(Calendar.MONTH, Calendar.JANUARY);
							cal.set(Calendar.DAY_OF_MONTH, 1);
							value = df.format(cal.getTime());
						}
						else if ("lastYear_end_date".equals(s)) { // 上年末日
							cal.set(Calendar.YEAR,cal.get(Calendar.YEAR) - 1);
							cal.set(Calendar.MONTH, Calendar.DECEMBER);
							cal.set(Calendar.DAY_OF_MONTH, 31);
							value = df.format(cal.getTime());
						}
						else if("currentWeek_begin_date".equals(s)){ //本周第一天是周一
							value = convertDate2String(getTimesWeekmorning());
						}
						else if("currentWeek_end_date".equals(s)){ //本周最后一天是周天
							value = convertDate2String(getTimesWeeknight());
						} 
						else if("currentQuarter_begin_date".equals(s)){ //当前季度的开始时间
							value = convertDate2String(getCurrentQuarterStartTime());
						}
						else if("currentQuarter_end_date".equals(s)){ //当前季度的结束时间
							value = convertDate2String(getCurrentQuarterEndTime());
						}else if("lastWeek_begin_date".equals(s)){ //上一个星期的星期一
							value = convertDate2String(getlastMonday());
						}else if("lastWeek_end_date".equals(s)){ //上一个星期的星期天
							value = convertDate2String(getlastSunday());
						}
						else if("lastQuarter_begin_date".equals(s)){ //上季度的开始时间
							value = convertDate2String(getLastQuarterStartTime());
						}
						else if("lastQuarter_end_date".equals(s)){ //上季度的结束时间
							value = convertDate2String(getLastQuarterEndTime());
						}
						else if ("currentQuarter".equals(s)) { // 当季度
							value = getCurrentQuarter(cal);
						}
						else if ("currentYear".equals(s)) {
							SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy");
							value = dateFormat4.format(cal.getTime());
						}
						else if ("currentMonth".equals(s)) { // 当月日期
							SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM");
							value = dateFormat5.format(cal.getTime());
						}
						else if ("currentDay".equals(s)) {
							SimpleDateFormat dateFormat6 = new SimpleDateFormat("dd");
							value = dateFormat6.format(cal.getTime());
						}
					}
				}
			}
			if(value == null) value = "";				//公式对应的字段没有值时,将其置空.
			expr = expr.substring(0, begin) + value + expr.substring(begin + max + 1);
			begin = expr.indexOf("[");
		}
		return expr;
	}

	/**
	 * 
	 * 
	 * 功能说明： 根据当前月份计算季度值
	 * 
	 * @param calendar
	 * @return
	 */
	private String getCurrentQuarter(Calendar calendar) {
		SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM");
		String month = dateFormat5.format(calendar.getTime());
		return (Integer.valueOf(month) - 1) / 3 + 1 + "";
	}

	/**
	 * 
	 * 
	 * 功能说明： 判断某个用户是否在指定的角色里面
	 * 
	 * @param expr
	 * @return
	 * @throws FormulaConvertException
	 */
	private String containRole(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException {
		String methodName = "containRole"; 
		int begin = expr.indexOf(methodName+"(");
		String value = null;
		while (begin >= 0) {
			int max = expr.substring(begin + methodName.length()+1).indexOf(")");
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + methodName.length()+1 + max);
				s = s.trim();
				String roleId = null;
				if (keyName != null && subFormObj != null && s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(fieldInfos[1]);
						if (property != null) {
							roleId = subFormObj
									.getString(fieldInfos[1]);
						} else
							throw new FormulaConvertException();
					}
				} else {
					roleId = s;
				}
				if (roleId == null)
					throw new FormulaConvertException();

				boolean containFlag = false;
				MFUser user = MFormContext.getUser();
				List<String> list = user.getRoleIds();
				for (String str : list) {
					if (roleId.equals(str)) {
						containFlag = true;
						break;
					}
				}
				if (containFlag)
					value = "true";
				else
					value = "false";
			}
		
			//转换验证
			ValueValidator.validateValue(value);
			expr = expr.substring(0, begin) + value + expr.substring(begin + methodName.length()+1 + max + 1);
			begin = expr.indexOf(methodName+"(");
		}
		
		return expr;
	}

	/**
	 * 
	 * 
	 * 功能说明：判断表达式中的字段是否为空
	 * 
	 * @param expr
	 * @return
	 * @throws FormulaConvertException
	 */
	private String isNull(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException {
		String methodName = "isNull";  
		int begin = expr.indexOf(methodName+"(");
		String value = null ;
		while (begin >= 0) {
			int max = expr.substring(begin + methodName.length()+1).indexOf(")");
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1,begin + methodName.length()+1 + max);
				s = s.trim();
				if (keyName != null && subFormObj != null && s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(fieldInfos[1]);
						if (property != null) {
							Object obj = subFormObj.get(fieldInfos[1]);
							if (obj == null || obj.toString().trim().length() == 0)
								value = "true";
							else
								value = "false";
						} else
							throw new FormulaConvertException();
					}
				} else if (s != null && s.length() > 0)
							value = "false";
				else 
					value = "true";
			}
			//转换验证
			ValueValidator.validateValue(value);
			expr = expr.substring(0, begin) + value 
			+ expr.substring(begin + methodName.length()+1 + max + 1);
			begin = expr.indexOf(methodName+"(");
		}
		return expr;
	}

	/**
	 * 
	 * 
	 * 功能说明： 判断表达式中的字段是否不为空
	 * 
	 * @param expr : 表达式
	 * @param keyName : 表示子表的名称
	 * @param subFormObj ： 表示子表对应的dataobject对象
	 * @return
	 * @throws FormulaConvertException
	 */
	private String isNotNull(String expr, final String keyName, final DataObject subFormObj) throws FormulaConvertException {
		String methodName = "isNotNull"; 
		int begin = expr.indexOf(methodName+"(");
		String value = null ;
		while (begin >= 0) {
			int max = expr.substring(begin + methodName.length()+1).indexOf(")");
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1,
						begin + methodName.length()+1 + max);
				s = s.trim();
				if (keyName != null && subFormObj != null && s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2 && keyName.equals(fieldInfos[0])) {
						Property property = subFormObj.getType().getProperty(fieldInfos[1]);
						if (property != null) {
							Object obj = subFormObj.get(fieldInfos[1]);
							if (obj == null || obj.toString().trim().length() == 0)
								value = "false";
							else
								value = "true";
						} else
							throw new FormulaConvertException();
					}
				} else if (s != null && s.length() > 0)
					value = "true";
		         else
		        	 value = "false";
			}
			//转换验证
			ValueValidator.validateValue(value);
			expr = expr.substring(0, begin) + value + expr.substring(begin + methodName.length()+1 + max + 1);	
			begin = expr.indexOf(methodName+"(");
		}
		return expr;
	}
	
	/**
	 * 
	 * 
	 * 功能说明： 调取流水号 返回流水号
	 * 
	 * @param expr
	 * @return
	 */
	private String getSeqId(String expr) {
		String methodName = "getNextSeqNo";
		int begin = expr.indexOf(methodName+"(");
		String value = null ;
		while (begin >= 0) {
			int max = expr.substring(begin + methodName.length()+1).indexOf(")");
			String s = expr.substring(begin + methodName.length() + 1,
					begin + methodName.length()+1 + max);
			s = s.trim();
			if (s.startsWith("'") && s.endsWith("'")) {
				s = s.substring(1, s.length() -1);
			}
			//调流水号方法
			value = MFormContext.getExecutionService().getNextSeqId(s);
			expr = expr.substring(0, begin) + value 
					+ expr.substring(begin + methodName.length()+1 + max + 1);
			begin = expr.indexOf(methodName+"(");
		}
		return expr;
	}
	
	/**
	 * 
	 * 
	 * 功能说明：上级流程到目标流程迭代子表时，子表明细中的项目在目标流程中的公式转换
	 * 
	 * @param expr
	 * @return
	 */
	private String getSubListConvert(String expr, String targetFormId, DataObject subObj){
		if(targetFormId == null || targetFormId.trim().length() == 0)
			return expr;
		
		if(subObj == null){   //没有明细数据时,子表字段一律替换为0
			
			FormModel model = null;
			
			try {
				model = MFormContext.getExecutionService().getLatestFormModelByFDID(targetFormId);
			} catch (MFormException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
			
			FormStore fs = (FormStore) MFormContext.getService("matrixFormStore");
			
			List<FormVariable> fms = model.getFormVariables();  		//从历史字段上取明细表信息
			for (FormVariable fm : fms) {
				if (fm.getType().equals("List")) {
					DataObject subObjList = DataObjectHelper.getDataObjectOfEntity(fm.getEntity());
					List subs = subObjList.getType().getProperties();
					Iterator iter = subs.iterator();
					while (iter.hasNext()) {
						Property iprop = (Property) iter.next();
						String optValue = fm.getId() + "." + iprop.getName();
						String replaceStr = "[" + optValue + "]";
						String replaceStr2 = "{[" + optValue + "]}";
						expr = expr.replace(replaceStr2, "0");
						expr = expr.replace(replaceStr, "0");
					}
				}
			}
			
			return expr;
			
		}else{
			
			FormModel model = null;
			
			try {
				model = MFormContext.getExecutionService().getLatestFormModelByFDID(targetFormId);
			} catch (MFormException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
			
			FormStore fs = (FormStore) MFormContext.getService("matrixFormStore");
			
			List<FormVariable> fms = model.getFormVariables();  		//从历史字段上取明细表信息
			for (FormVariable fm : fms) {
				if (fm.getType().equals("List")) {
					DataObject subObjList = DataObjectHelper.getDataObjectOfEntity(fm.getEntity());
					List subs = subObjList.getType().getProperties();
					Iterator iter = subs.iterator();
					while (iter.hasNext()) {
						Property iprop = (Property) iter.next();
						String optValue = fm.getId() + "." + iprop.getName();
						String replaceStr = "[" + optValue + "]";
						String replaceStr2 = "{[" + optValue + "]}";
						Object obj = subObj.get(iprop.getName());
						if(obj != null){
							if("String".equals(iprop.getType().getName())){
								expr = expr.replace(replaceStr2, "'" + obj.toString() + "'");
								expr = expr.replace(replaceStr, "'" + obj.toString() + "'");
							}else{
								expr = expr.replace(replaceStr2, obj.toString());
								expr = expr.replace(replaceStr, obj.toString());
							}
						}else{
							if("String".equals(iprop.getType().getName())){
								expr = expr.replace(replaceStr2, "");
								expr = expr.replace(replaceStr, "");
							}else{
								expr = expr.replace(replaceStr2, "0");
								expr = expr.replace(replaceStr, "0");
							}
						}
					}
				}
			}
		    return expr;
		}
	}
	
	
	/**
	 * 
	 * 
	 * 功能说明：子表明细中本身数据项目在子表流程中的公式转换
	 * 
	 * @param expr
	 * @return
	 */
	private String getcurSubListConvert(String expr, DataObject subObj, String curFormId){
		
		if(subObj != null){
			
			MFacesContext context = MFacesContext.getCurrentInstance();
			FormModel model0 = null;
			try {
				if(curFormId != null && curFormId.trim().length() > 0)
					model0 = MFormContext.getExecutionService().getLatestFormModelByFDID(curFormId);
				else
					model0 = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
	        } catch (MFormException e) {
	        	e.printStackTrace();
	        	throw new IllegalStateException(e);
	        }
			 
			List<FormVariable> formVars = model0.getFormVariables();
			FormStore fs = (FormStore) MFormContext.getService("matrixFormStore");
			for (FormVariable fv : formVars) {							
				if (fv.getType().equals("List")) {
					DataObject subObjList = DataObjectHelper.getDataObjectOfEntity(fv.getEntity());
					List subs = subObjList.getType().getProperties();
					Iterator iter = subs.iterator();
					while (iter.hasNext()) {
						Property iprop = (Property) iter.next();
						String optValue = fv.getId() + "." + iprop.getName();
						String replaceStr2 = "{[" + optValue + "]}";
						String replaceStr = "[" + optValue + "]";
						Object obj = subObj.get(iprop.getName());
						if(obj != null){
							if("String".equals(iprop.getType().getName())){
								expr = expr.replace(replaceStr2, "'" + obj.toString() + "'");
								expr = expr.replace(replaceStr, "'" + obj.toString() + "'");
							}else if("Date".equals(iprop.getType().getName())){
								String value = "";
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						        value = sdf.format(obj);
						        expr = expr.replace(replaceStr2, "'" + value + "'");
								expr = expr.replace(replaceStr, "'" + value + "'");
							}else if("Bytes".equals(iprop.getType().getName())){
								String value = (new String((byte[])obj)).toString();
								expr = expr.replace(replaceStr2, "'" + value + "'");
								expr = expr.replace(replaceStr, "'" + value + "'");
							}else{
								expr = expr.replace(replaceStr2, obj.toString());
								expr = expr.replace(replaceStr, obj.toString());
							}
						}else{
							if("String".equals(iprop.getType().getName())){
								expr = expr.replace(replaceStr2, "");
								expr = expr.replace(replaceStr, "");
							}else if("Date".equals(iprop.getType().getName())){
								expr = expr.replace(replaceStr2, "");
								expr = expr.replace(replaceStr, "");
							}else{
								expr = expr.replace(replaceStr2, "0");
								expr = expr.replace(replaceStr, "0");
							}
						}
					}
				}
			}
			
			return expr;
			
		}else{
			MFacesContext context = MFacesContext.getCurrentInstance();
			FormModel model0 = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
			List<FormVariable> formVars = model0.getFormVariables();
			FormStore fs = (FormStore) MFormContext.getService("matrixFormStore");
			for (FormVariable fv : formVars) {
				if (fv.getType().equals("List")) {
					DataObject subObjList = DataObjectHelper.getDataObjectOfEntity(fv.getEntity());
					List subs = subObjList.getType().getProperties();
					Iterator iter = subs.iterator();
					while (iter.hasNext()) {
						Property iprop = (Property) iter.next();
						String optValue = fv.getId() + "." + iprop.getName();
						String replaceStr = "[" + optValue + "]";
						String replaceStr2 = "{[" + optValue + "]}";
						expr = expr.replace(replaceStr2, "0");
						expr = expr.replace(replaceStr, "0");
					}
				}
			}
			
		    return expr;
		}
	}
	
	/**
	 * 迭代多流程合并时，多流程的迭代子表指标公式计算
	 * @param expr  	指标公式表达式
	 * @param formId	目标流程的模型id
	 * @throws FormulaConvertException 
	 */
	private String getSumForTarget(String expr, String formId, String targetMainBizId, List targetSubInfos) throws FormulaConvertException{
		String methodName = "sum";
		int begin = expr.indexOf(methodName + "(");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			Double value = 0.0;
			double ii = 0;
			boolean isInt = false;
			boolean isFloat = false;
			boolean isDouble = false;
			if (max >= 0) {
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2) {
						FormModel model = null;
						try {
							if(formId != null && formId.trim().length() > 0)
								model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
				        } catch (MFormException e) {
				        	e.printStackTrace();
				        }
						if(model == null)
							return expr;
						List<DataObject> subObjList = null;
						if(targetSubInfos == null){
							List<FormVariable> fvList = model.getFormVariables();  //历史字段池
							for (FormVariable fv: fvList) {
								if(fv.getId().equals(fieldInfos[0])){   //历史字段池的字段名与公式中的子表名对上
									String entityName = fv.getEntity();
									subObjList = dataService.queryList("from " + entityName + " where rBizId ='" + targetMainBizId + "'",null);
								}
							}
						}else{
							subObjList = targetSubInfos;
						}
						
						if(subObjList != null){
							for (DataObject subObj : subObjList) {
								Property property = subObj.getType().getProperty(fieldInfos[1]);
								if (property != null) {
									if ("IntObject".equals(property.getType().getName())){
										value = (double) (subObj.getInt(fieldInfos[1]));
										isInt = true;
									}
									else if ("DoubleObject".equals(property.getType().getName())){
										value = subObj.getDouble(fieldInfos[1]) ;
										isDouble = true;
									}
									else if ("FloatObject".equals(property.getType().getName())){
										value = (double) subObj.getFloat(fieldInfos[1]);
										isFloat = true;
									}else if ("Decimal".equals(property.getType().getName())){
										value = subObj.getDouble(fieldInfos[1]) ;
										isDouble = true;
									}
								} else {
									throw new FormulaConvertException();
								}
								
								//转换验证
								ValueValidator.validateValue(value);
								ii = ii + value;
							}
							if(isInt){
								max = begin + max;
								expr = expr.substring(0, begin) + (int)ii + expr.substring(max + 1);     //公式字段转成数值
							}else if(isFloat){
								max = begin + max;
								expr = expr.substring(0, begin) + (float)ii + expr.substring(max + 1);
							}else if(isDouble){
								max = begin + max;
								expr = expr.substring(0, begin) + ii + expr.substring(max + 1);
							}else{
								max = begin + max;
								expr = expr.substring(0, begin) + ii + expr.substring(max + 1);
							}
						}
					}
				} 
			}
			//转换验证
			ValueValidator.validateValue(value);
			begin =expr.indexOf(methodName + "(", begin + 1);
		}
		return expr;
	}
	
	private String getAverForTarget(String expr, String formId, String targetMainBizId, List targetSubInfos) throws FormulaConvertException {
		String methodName = "aver";
		int begin = expr.indexOf(methodName + "(");
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			Double value = null;
			double ii = 0;
			int index = 0;
			if (max >= 0) {
				DataService dataService = (DataService) MFormContext.getService("DataService");
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2) {
						FormModel model = null;
						try {
							if(formId != null && formId.trim().length() > 0)
								model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
				        } catch (MFormException e) {
				        	e.printStackTrace();
				        }
						if(model == null)
							return expr;
						List<DataObject> subObjList = null;
						if(targetSubInfos == null){
							List<FormVariable> fvList = model.getFormVariables();
							for (FormVariable fv: fvList) {
								if(fv.getId().equals(fieldInfos[0])){
									String entityName = fv.getEntity();
									subObjList = dataService.queryList("from " + entityName + " where rBizId ='" + targetMainBizId + "'",null);
								}
							}
						}else{
							subObjList = targetSubInfos;
						}
						if(subObjList != null){
							for (DataObject subObj : subObjList) {
								Property property = subObj.getType().getProperty(fieldInfos[1]);
								if (property != null) {
									if ("IntObject".equals(property.getType().getName()))
										value = (double) (subObj.getInt(fieldInfos[1]));
									else if ("DoubleObject".equals(property.getType().getName()))
										value = subObj.getDouble(fieldInfos[1]);
									else if ("FloatObject".equals(property.getType().getName()))
										value = (double) subObj.getFloat(fieldInfos[1]);
								} else {
									throw new FormulaConvertException();
								}
								//转换验证
								ValueValidator.validateValue(value);
								ii = ii + value;
								index = index + 1;
							}
							max = begin + max;
							expr = expr.substring(0, begin)
									+ String.format("%.2f", ii / index)
									+ expr.substring(max + 1);
						}
					}
				} 
			}
			//转换验证
			ValueValidator.validateValue(value);
			begin = expr.indexOf(methodName + "(", begin + 1);
		}
		return expr;
	}
	
	private String getMaxForTarget(String expr, String formId, String targetMainBizId, List targetSubInfos) throws FormulaConvertException {
		String methodName = "max";
		int begin = expr.indexOf(methodName + "(");
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			Double value = null;
			double ii = 0;
			if (max >= 0) {
				DataService dataService = (DataService) MFormContext.getService("DataService");
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2) {
						FormModel model = null;
						try {
							if(formId != null && formId.trim().length() > 0)
								model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
				        } catch (MFormException e) {
				        	e.printStackTrace();
				        }
						if(model == null)
							return expr;
						List<DataObject> subObjList = null;
						if(targetSubInfos == null){
							List<FormVariable> fvList = model.getFormVariables();
							for (FormVariable fv: fvList) {
								if(fv.getId().equals(fieldInfos[0])){
									String entityName = fv.getEntity();
									subObjList = dataService.queryList("from " + entityName + " where rBizId ='" + targetMainBizId + "'",null);
								}
							}
						}else{
							subObjList = targetSubInfos;
						}
						if(subObjList != null){
							List<Double> numList=new ArrayList<Double>();
							for (DataObject subObj : subObjList) {
								Property property = subObj.getType().getProperty(fieldInfos[1]);
								if (property != null) {
									if ("IntObject".equals(property.getType().getName()))
										value = (double) (subObj.getInt(fieldInfos[1]));
									else if ("DoubleObject".equals(property.getType().getName()))
										value = subObj.getDouble(fieldInfos[1]);
									else if ("FloatObject".equals(property.getType().getName()))
										value = (double) subObj.getFloat(fieldInfos[1]);
								} else {
									throw new FormulaConvertException();
								}
								//转换验证
								ValueValidator.validateValue(value);
								numList.add(value);
							}
							if(numList.size() > 0){
								ii = numList.get(0);
								for(int i = 1; i < numList.size(); i++){
									double tmp = numList.get(i);
									if(tmp > ii)
										ii = tmp;
								}
							}
							max = begin + max;
							expr = expr.substring(0, begin)+ String.format("%.2f", ii)+ expr.substring(max + 1);
						}
					}
				} 
			}
			//转换验证
			ValueValidator.validateValue(value);
			begin = expr.indexOf(methodName + "(", begin + 1);
		}
		return expr;
	}
	
	private String getMinForTarget(String expr, String formId, String targetMainBizId, List targetSubInfos) throws FormulaConvertException {
		String methodName = "min";
		int begin = expr.indexOf(methodName + "(");
		while (begin >= 0) {
			int max = expr.substring(begin).indexOf(")");
			Double value = null;
			double ii = 0;
			if (max >= 0) {
				DataService dataService = (DataService) MFormContext.getService("DataService");
				String s = expr.substring(begin + methodName.length() + 1, begin + max);
				s = s.trim();
				if (s.indexOf("[") == 0 && s.endsWith("]") && s.contains(".")) {
					s = s.substring(1, s.length() - 1);
					String[] fieldInfos = s.split("\\.");
					if (fieldInfos.length == 2) {
						FormModel model = null;
						try {
							if(formId != null && formId.trim().length() > 0)
								model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
				        } catch (MFormException e) {
				        	e.printStackTrace();
				        }
						if(model == null)
							return expr;
						List<DataObject> subObjList = null;
						if(targetSubInfos == null){
							List<FormVariable> fvList = model.getFormVariables();
							for (FormVariable fv: fvList) {
								if(fv.getId().equals(fieldInfos[0])){
									String entityName = fv.getEntity();
									subObjList = dataService.queryList("from " + entityName + " where rBizId ='" + targetMainBizId + "'",null);
								}
							}
						}else{
							subObjList = targetSubInfos;
						}
						if(subObjList != null){
							List<Double> numList = new ArrayList<Double>();
							for (DataObject subObj : subObjList) {
								Property property = subObj.getType().getProperty(fieldInfos[1]);
								if (property != null) {
									if ("IntObject".equals(property.getType().getName()))
										value = (double) (subObj.getInt(fieldInfos[1]));
									else if ("DoubleObject".equals(property.getType().getName()))
										value = subObj.getDouble(fieldInfos[1]);
									else if ("FloatObject".equals(property.getType().getName()))
										value = (double) subObj.getFloat(fieldInfos[1]);
								} else {
									throw new FormulaConvertException();
								}
								//转换验证
								ValueValidator.validateValue(value);
								numList.add(value);
							}
							if(numList.size() > 0){
								ii = numList.get(0);
								for(int i = 1; i < numList.size(); i++){
									double tmp = numList.get(i);
									if(tmp < ii)
										ii = tmp;
								}
							}
							max = begin + max;
							expr = expr.substring(0, begin) + String.format("%.2f", ii)+ expr.substring(max + 1);
						}
					}
				} 
			}
			//转换验证
			ValueValidator.validateValue(value);
			begin = expr.indexOf(methodName + "(", begin + 1);
		}
		return expr;
	}
	
	/**
	 * 
	 * 
	 * 功能说明： 把表达式中的流程标题占位符替换为请求参数中的标题
	 * 
	 * @param expr ： 表达式
	 * @return
	 */
	public String getFlowTitle(String expr){
		MFacesContext context = MFacesContext.getCurrentInstance();        			//JSF上下文
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String title = paramMap.get("p_title")+"";
		
		for(int i = 0; i < expr.length(); i++) {
			expr = expr.replace("[m_ptitle]", title);   //替换标题字段
		}
		
		return expr;
	}
	
	public void service(ServletRequest request, ServletResponse response)
	throws ServletException, IOException {
		   
	}
	
	/**
	 * 把表达式中主表的日期、字符串字段引用 #{变量.字段} 替换为带引号的值
	 **/ 
	public String convertDateFormat(String expr){
		
		if (expr == null || expr.trim().length() == 0 || "null".equalsIgnoreCase(expr))
			return expr;
		
		MFacesContext context = MFacesContext.getCurrentInstance();        			//JSF上下文
		FormModel model0 = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> formVars = model0.getFormVariables();
		for (FormVariable fVar : formVars) {
			Object inObj = context.getExternalContext().getRequestMap().get(fVar.getId());
			if(inObj != null && inObj instanceof DataObject){
				DataObject mainObj = (DataObject) inObj;
				List subs = mainObj.getType().getProperties();
				Iterator iter=subs.iterator();
				while(iter.hasNext()){
					Property iprop=(Property)iter.next();
					String replaceStr = "#{" +
						fVar.getId() + "." + iprop.getName() + "}";
					if("Date".equals(iprop.getType().getName())){
						if(expr.contains(replaceStr)){
			    			int beginIndex = expr.indexOf(replaceStr);		
			    			int length = replaceStr.length();
			    			String value = "";
			    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    			if(mainObj.getDate(iprop.getName()) != null)
			    				value = sdf.format(mainObj.getDate(iprop.getName()));
			    	        expr = expr.substring(0, beginIndex) + "'" + value + "'" + expr.substring(beginIndex+length);     //把 #{test.field021} 的值以'..'的形式拼接
						}
					}else if("String".equals(iprop.getType().getName())){
						if(expr.contains(replaceStr)){
			    			int beginIndex = expr.indexOf(replaceStr);		
			    			int length = replaceStr.length();
			    			String value = mainObj.getString(iprop.getName());
			    			if(value == null)
			    				value = "";
			    	        expr = expr.substring(0, beginIndex) + "'" + value.replace("\\", "\\\\").replace("'", "\\'").replace("#{", EL_START_IN_VALUE) + "'" + expr.substring(beginIndex+length);     //把 #{test.field021} 的值以'..'的形式拼接
						}
					}
				}
			}
		}
		
		return expr;
	}
	
	/**
	 * 把表达式中主表的日期、字符串、数字字段引用 #{变量.字段} 替换为对应的值
	 **/ 
	public String convertFormulaDateAndStr(String expr){
		
		if (expr == null || expr.trim().length() == 0 || "null".equalsIgnoreCase(expr))
			return expr;
		
		MFacesContext context = MFacesContext.getCurrentInstance();        			//JSF上下文
		
		FormModel model0 = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> formVars = model0.getFormVariables();
		for (FormVariable fVar : formVars) {
			Object inObj = context.getExternalContext().getRequestMap().get(fVar.getId());
			if(inObj != null && inObj instanceof DataObject){
				DataObject mainObj = (DataObject) inObj;
				List subs = mainObj.getType().getProperties();
				Iterator iter=subs.iterator();
				while(iter.hasNext()){
					Property iprop=(Property)iter.next();
					String replaceStr = "#{" +
						fVar.getId() + "." + iprop.getName() + "}";
					if("Date".equals(iprop.getType().getName())){
						if(expr.contains(replaceStr)){
			    			int beginIndex = expr.indexOf(replaceStr);		
			    			int length = replaceStr.length();
			    			String value = "";
			    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    			if(mainObj.getDate(iprop.getName()) != null)
			    				value = sdf.format(mainObj.getDate(iprop.getName()));
			    	        expr = expr.substring(0, beginIndex) + "'" + value + "'" + expr.substring(beginIndex+length);     //把 #{test.field021} 的值以'..'的形式拼接
						}
					}else if("String".equals(iprop.getType().getName())){
						if(expr.contains(replaceStr)){
			    			int beginIndex = expr.indexOf(replaceStr);		
			    			int length = replaceStr.length();
			    			String value = mainObj.getString(iprop.getName());
			    			if(value == null)
			    				value = "";
			    	        expr = expr.substring(0, beginIndex) + value.replace("#{", EL_START_IN_VALUE) + expr.substring(beginIndex+length);
						}
					}else if(DataObjectHelper.isInt(iprop.getType().getName())
							 || DataObjectHelper.isLong(iprop.getType().getName()) 
							 || DataObjectHelper.isDecimal(iprop.getType().getName()) 
							 || DataObjectHelper.isDouble(iprop.getType().getName()) 
							 || DataObjectHelper.isFloat(iprop.getType().getName())){
						if(expr.contains(replaceStr)){
			    			int beginIndex = expr.indexOf(replaceStr);		
			    			int length = replaceStr.length();
			    			Object value = mainObj.get(iprop.getName());
			    			if(value == null)
			    				value = 0;
			    	        expr = expr.substring(0, beginIndex) + value + expr.substring(beginIndex+length);
						}
					}
				}
			}
		}
		return expr;
	}
	
	//指标函数时，获取主流程的数据，并进行处理
	public String convertFormulaNumber(String expr, String id, DataObject mainObj){
		
		if (expr == null || expr.trim().length() == 0 || "null".equalsIgnoreCase(expr) || id == null || mainObj == null)
			return expr;
		
		MFacesContext context = MFacesContext.getCurrentInstance();        			//JSF上下文
		FormModel model0 = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		
		if (mainObj == null || !(mainObj instanceof DataObject))
			return expr;

		DataObject subObjList = mainObj;
		List subs = subObjList.getType().getProperties();
		Iterator iter=subs.iterator();
		while(iter.hasNext()){
			Property iprop=(Property)iter.next();
			String replaceStr = "#{" + id + "." + iprop.getName() + "}";
				if(DataObjectHelper.isInt(iprop.getType().getName()) //数字调整
						 || DataObjectHelper.isLong(iprop.getType().getName()) 
						 || DataObjectHelper.isDecimal(iprop.getType().getName()) 
						 || DataObjectHelper.isDouble(iprop.getType().getName()) 
						 || DataObjectHelper.isFloat(iprop.getType().getName())){
					if(expr.contains(replaceStr)){
		    			int beginIndex = expr.indexOf(replaceStr);		
		    			int length = replaceStr.length();
		    			Object value = subObjList.get(iprop.getName());
		    			if(value == null)
		    				value = 0;
		    	        expr = expr.substring(0, beginIndex) + value + expr.substring(beginIndex+length);
					}
			}
		}
		
		return expr;
	}
	
}
