package com.gallarel.form.admin.custom.helper;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import javax.matrix.faces.context.MFacesContext;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpressionHelper {
	private ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();

	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";

	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";

	private Log logger = LogFactory.getLog(this.getClass());

	static String[] CHN_NUMBER = { "\u96f6", "\u58f9", "\u8d30", "\u53c1", "\u8086", "\u4f0d", "\u9646", "\u67d2",
			"\u634c", "\u7396" };

	static String[] CHN_UNIT = { "", "\u62fe", "\u4f70", "\u4edf" };

	static String[] CHN_UNIT_SECTION = { "", "\u4e07", "\u4ebf", "\u4e07\u4ebf" };

	private static final Log log = LogFactory.getLog("Expression");

	public String getConditionResult(String expr) throws Exception {
		if (expr == null || expr.trim().length() == 0)
			return "";

		if ("true".equalsIgnoreCase(expr) || "false".equalsIgnoreCase(expr))
			return expr;

		if (log.isDebugEnabled())
			log.debug(" get condition result start:" + expr);
		try {
			expr = convertFlowDateFormatAndStr(expr);

			expr = getSystemValue(expr);

			expr = getSumIfVal(expr);
			expr = getAverIfVal(expr);
			expr = getMaxIfVal(expr);
			expr = getMinIfVal(expr);
			expr = getCountIfVal(expr);

			expr = convertDateFormatAndStr(expr);

			Object value = converter.getValue(expr);
			if (value == null)
				expr = "";
			else
				expr = value + "";

			expr = convertOrgCondition(expr);

			expr = convertComboTypeValue(expr);

			expr = convertNumberTypeValue(expr);

			expr = getDifferDate(expr, null, null);
			expr = getDifferDateBiz(expr, null, null);
			expr = getYear(expr, null, null);
			expr = getMonth(expr, null, null);
			expr = getDay(expr, null, null);
			expr = getWeekDay(expr, null, null);
			expr = getSeason(expr, null, null);
			expr = getDate(expr, null, null);
			expr = getTime(expr, null, null);
			expr = getSum(expr);
			expr = getAver(expr);
			expr = getMax(expr);
			expr = getMin(expr);
			expr = getCount(expr);
			expr = getInt(expr, null, null);
			expr = getMod(expr, null, null);
			expr = average(expr);
			expr = max(expr);
			expr = min(expr);
			expr = getLog(expr);
			expr = getSquare(expr);
			expr = getPow(expr);
			expr = exists(expr);
			expr = anyRow(expr);
			expr = allRow(expr);
			expr = getVarValue(expr, null, null);
			expr = isNull(expr, null, null);
			expr = isNotNull(expr, null, null);
			expr = containRole(expr, null, null);

			expr = getCurProcessId(expr);
			expr = getCurActId(expr);

			expr = containStr(expr, null);
			expr = getSelectCount(expr, null);
			expr = subStrStart(expr, null);
			expr = subStrEnd(expr, null);
			expr = strLength(expr, null);

			expr = toUpperCase(expr, null);
			expr = toLowerCase(expr, null);

			if (log.isDebugEnabled())
				log.debug(" get condition result end:" + expr);

			return expr;
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}

	private String convertParams(String expr) {
		int startIndex = expr.indexOf("${param.");
		int endIndex;
		if (startIndex < 0)
			return expr;

		endIndex = expr.substring(startIndex).indexOf("}");
		if (endIndex > 0)
			endIndex += startIndex;

		if (startIndex < 0 || endIndex < 0)
			return expr;

		while (startIndex >= 0 && endIndex >= 0) {
			Object value = null;
			String getValueName = expr.substring(startIndex + 8, endIndex);
			int dotIndex = getValueName.indexOf(".");
			if (dotIndex <= 0) {
				value = SessionContextHolder.getRequest().getParameter(
						getValueName);
				if (value == null
						&& MFacesContext.getCurrentInstance() != null)
					value = MFacesContext.getCurrentInstance()
							.getExternalContext().getRequestParameterMap()
							.get(getValueName);
			}
			if (value == null)
				value = "";

			String key = StringUtils.replace(getValueName, ".", "_");

			if ((value + "").indexOf(".") > 0)
				expr = StringUtils.replace(expr, "${param." + getValueName
						+ "}", value + "");
			else
				expr = StringUtils.replace(expr, "${param." + getValueName
						+ "}", key);

			startIndex = expr.indexOf("${param.");
			if (startIndex < 0)
				return expr;

			endIndex = expr.substring(startIndex).indexOf("}");
			if (endIndex > 0)
				endIndex += startIndex;
		}
		return expr;
	}

	public String getConditionResult(String expr, String keyName,
			DataObject subFormObj) throws FormulaConvertException {
		expr = expr.substring(2, expr.indexOf("]$"));
		return getSubConditionResult(expr, keyName, subFormObj);
	}

	public String getSubConditionResult(String expr, String keyName,
			DataObject subFormObj) throws FormulaConvertException {
		expr = getSystemValue(expr);

		expr = getDifferDate(expr, keyName, subFormObj);
		expr = getYear(expr, keyName, subFormObj);
		expr = getMonth(expr, keyName, subFormObj);
		expr = getDay(expr, keyName, subFormObj);
		expr = getWeekDay(expr, keyName, subFormObj);
		expr = getSeason(expr, keyName, subFormObj);

		expr = getDate(expr, keyName, subFormObj);
		expr = getTime(expr, keyName, subFormObj);
		expr = getSum(expr);
		expr = getAver(expr);
		expr = getMax(expr);
		expr = getMin(expr);
		expr = getCount(expr);
		expr = getInt(expr, keyName, subFormObj);
		expr = getMod(expr, keyName, subFormObj);
		expr = getSeqId(expr);
		expr = containRole(expr, keyName, subFormObj);

		expr = getVarValue(expr, keyName, subFormObj);
		expr = isNull(expr, keyName, subFormObj);
		expr = isNotNull(expr, keyName, subFormObj);
		return expr;
	}

	/**
	 * 转换属性值
	 */
	public String convertProperties(String expr, String mainEntityVar,
			DataObject obj) {
		if (obj == null)
			return expr;
		List props = obj.getType().getProperties();
		Iterator iter = props.iterator();
		int index = 0;
		String key = "";
		while (iter.hasNext()) {
			Property p = (Property) iter.next();
			String instanceClass = p.getType().getInstanceClass().getName();
			Object value = obj.get(p.getName());
			key = "#{" + mainEntityVar + "." + p.getName() + "}";
			index = expr.indexOf(key);
			while (index >= 0 && ("java.lang.Long".equals(instanceClass) || "java.lang.Integer".equals(instanceClass)
					|| "java.lang.Float".equals(instanceClass) || "java.lang.Double".equals(instanceClass) || "java.math.BigDecimal".equals(instanceClass))) {
				if (value == null){
					value = "0";
				}else if (value != null&&value.toString().trim().length()>0){
					if (!value.toString().trim().endsWith("b")){
						value = value.toString().trim()+"b";
					}
				}
				expr = expr.substring(0, index) + value
						+ expr.substring(index + key.length());
				index = expr.indexOf(key);
			}
		}
		return expr;
	}

	/**
	 * 转换字符串和日期型控件
	 */
	public String convertStrAndDateProperties(String expr,
			String mainEntityVar, DataObject obj) {
		if (obj == null)
			return expr;
		List props = obj.getType().getProperties();
		Iterator iter = props.iterator();
		int index = 0;
		String key = "";
		while (iter.hasNext()) {
			Property p = (Property) iter.next();
			String instanceClass = p.getType().getInstanceClass().getName();
			Object value = obj.get(p.getName());
			key = "#{" + mainEntityVar + "." + p.getName() + "}";
			index = expr.indexOf(key);
			while (index >= 0) {
				if ("java.util.Date".equals(instanceClass)) {
					if (value != null && value.toString().length()>0){
						if (value instanceof Date){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							value = df.format(value);
						}
					}else{
						value = "";
					}
					expr = expr.substring(0, index) + value
							+ expr.substring(index + key.length());
					index = expr.indexOf(key);
				} else if ("java.lang.String".equals(instanceClass)) {
					if (value != null&&value.toString().trim().length()>0){
						String value_str = "'" + value.toString().trim() + "'";
						expr = expr.substring(0, index) + value_str
								+ expr.substring(index + key.length());
						index = expr.indexOf(key);
					}else{
						expr = expr.substring(0, index) + value
						+ expr.substring(index + key.length());
						index = expr.indexOf(key);
					}
				} else {
					break;
				}
			}
		}
		return expr;
	}

	/**
	 * 取得一个公式的结果
	 */
	public String getFormulaResult(String expr, String keyName,
			DataObject subObj) throws Exception {
		Object value = converter.getValue(expr);
		if (value == null)
			expr = "";
		else
			expr = value + "";

		if (log.isDebugEnabled())
			log.debug(" get formula result start:" + expr);
		expr = getSystemValue(expr);

		expr = getSumIfVal(expr);
		expr = getAverIfVal(expr);
		expr = getMaxIfVal(expr);
		expr = getMinIfVal(expr);
		expr = getCountIfVal(expr);
		expr = getDifferDateBiz(expr, keyName, subObj);
		expr = getDifferDate(expr, keyName, subObj);
		expr = getDifferTimeBiz(expr, keyName, subObj);
		expr = getDifferTime(expr, keyName, subObj);
		expr = getYear(expr, keyName, subObj);
		expr = getMonth(expr, keyName, subObj);
		expr = getDay(expr, keyName, subObj);
		expr = getWeekDay(expr, keyName, subObj);
		expr = getSum(expr);
		expr = getAver(expr);
		expr = getMax(expr);
		expr = getMin(expr);
		expr = getCount(expr);
		expr = getInt(expr, null, null);
		expr = getMod(expr, null, null);
		expr = getcurSubListConvert(expr, subObj);
		expr = anyRow(expr);
		expr = allRow(expr);
		expr = getVarValue(expr, keyName, subObj);
		expr = getSeqId(expr);
		expr = isNull(expr, keyName, subObj);
		expr = isNotNull(expr, keyName, subObj);
		expr = getLog(expr);
		expr = getSquare(expr);
		expr = getPow(expr);
		expr = containRole(expr, keyName, subObj);
		expr = getConvertToLowNum(expr, keyName, subObj);
		expr = getConvertToMonNum(expr, keyName, subObj);
		expr = containStr(expr, subObj);
		expr = subStrStart(expr, subObj);
		expr = subStrEnd(expr, subObj);
		expr = strLength(expr, subObj);
		expr = getSelectCount(expr, null);
		expr = toUpperCase(expr, subObj);
		expr = toLowerCase(expr, subObj);

		expr = average(expr);
		expr = max(expr);
		expr = min(expr);

		if (log.isDebugEnabled())
			log.debug(" get formula result end:" + expr);

		return expr;
	}

	/**
	 * 流程组合中带出子例表数据的转换
	 */
	private String getcurSubListConvert(String expr, DataObject subObj) {
		if (subObj != null) {
			MFacesContext context = MFacesContext.getCurrentInstance();
			FormModel model = null;
			try {
				model = (FormModel) context.getExternalContext()
						.getRequestMap().get(ActionConstants.FORM_MODEL);

			} catch (Exception e) {
				e.printStackTrace();
			}
			List<FormVariable> formVars = model.getFormVariables();
			
			FormStore formStore = (FormStore) MFormContext
			.getService("matrixFormStore");
			for (FormVariable formInfo : formVars) {
				List properties = formStore.getEntityPropsByName(formInfo
						.getEntity());
				if (formInfo.getType().equals("List")) {// 为例表编号
					Iterator iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
								.next();
						String optValue = formInfo.getId() + "."
								+ basicInfo.getMid();
						basicInfo.getEditorType();
						String replaceStr = "[" + optValue + "]";
						Object objdata = subObj.get(basicInfo.getMid());
						if (objdata != null) {
							String value = objdata.toString();
							Property p = subObj.getType().getProperty(
									basicInfo.getMid());
							String instanceClass = p.getType()
									.getInstanceClass().getName();
							if ("java.lang.Long".equals(instanceClass)
									|| "java.lang.Integer"
											.equals(instanceClass)
									|| "java.lang.Float".equals(instanceClass)
									|| "java.lang.Double".equals(instanceClass)|| "java.math.BigDecimal".equals(instanceClass)) {
								if (value != null&&value.toString().trim().length()>0){
									value = value.toString().trim()+"b";
								}
							} else if ("java.lang.String".equals(instanceClass)) {
								if (value != null&&value.toString().trim().length()>0){
									value = "'" + value.toString().trim() + "'";
								}
							}
							expr = expr.replace(replaceStr, value);
						} else {
							expr = expr.replace(replaceStr, "0");
						}
					}
				}
			}
		}
		return expr;
	}
}
