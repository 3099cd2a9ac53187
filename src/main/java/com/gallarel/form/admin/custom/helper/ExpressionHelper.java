/*
 * Turns formula and condition text from form designs into literal text that an expression engine
 * can evaluate. getConditionResult(String) and getFormulaResult each run a fixed chain of
 * rewriting passes. Each pass finds one function name followed by "(", computes a value from the
 * request's form data, the current user, the clock or a sub-form row, splices the literal into the
 * string and searches again. Sub-form rows are read as request attributes keyed by sub-form name.
 * Per-row conditions wrapped in $[...]$ are rewritten through getConditionResult(expr, keyName,
 * row) and then judged by getFlag or a sandboxed JEXL engine. Pass order matters, because each
 * pass sees the text the earlier passes produced; for example, [keyword] dates are already quoted
 * literals when the date functions run.
 */
package com.gallarel.form.admin.custom.helper;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.engine.trigger.ExpressionConvertHelper;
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
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.servlet.FormPathContent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import javax.matrix.faces.component.MUIComponent;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.springframework.stereotype.Component;

/**
 * Rewrites differDate(a, b) and differTime(a, b) calls inside formula text into literal results,
 * resolving each argument as a sub-form field, a named date keyword or a date literal.
 *
 * Rewrites a formula string by replacing calls to date(), time(), year(), month(), day() and
 * season() with their evaluated value. The argument is read from a [key.field] on subFormObj, a
 * named date variable, or a quoted or bare date literal.
 *
 * Rewrites formula text by replacing calls such as weekDay(...), sum(...), aver(...), max(...),
 * min(...) and getInt(...) with their computed values. Each method returns the rewritten string.
 *
 * Rewrites a formula string by replacing each countif, sumif, averif, maxif and minif call with a
 * numeric literal. The literal is computed over the sub-form rows stored as a request attribute
 * under the form name. Each method returns the rewritten string, and a call it cannot resolve
 * stays in the text.
 *
 * Each method rewrites every call of one formula function into a literal, leftmost call first, and
 * returns the rewritten formula. An argument list ends at the first ")" after the opening one, so
 * arguments cannot contain ")" or nested calls.
 *
 * Rewrites formula text by replacing each recognised function call with the literal it evaluates
 * to.
 *
 * Rewrites formula text by replacing each function call with its computed literal. Most loops
 * search from the start again after a replacement, so each pass must remove the call it found,
 * or indexOf finds it again. An argument list ends at the first ')' after the call, so arguments
 * cannot contain parentheses.
 */
@Component("expressionHelper")
public class ExpressionHelper {
	/**
	 * Resolves EL text. getFormulaResult calls it before any pass, while getConditionResult calls
	 * it only after the form-variable and sub-form aggregate passes, so those passes still see the
	 * raw #{...} and $[...]$ text.
	 */
	private ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();

	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";

	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";

	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Ten numeral characters indexed by digit value 0 to 9. NumberToChn, SectionNumToChn and
	 * NumToMoney index it by a digit, and ChnNumToValue maps a character back to its index.
	 */
	static String[] CHN_NUMBER = { "\u96f6", "\u58f9", "\u8d30", "\u53c1", "\u8086", "\u4f0d", "\u9646", "\u67d2",
			"\u634c", "\u7396" };

	/**
	 * Place suffixes inside a four-digit group, indexed by place 0 to 3 counted from the right.
	 * Place 0, the units digit, has no suffix.
	 */
	static String[] CHN_UNIT = { "", "\u62fe", "\u4f70", "\u4edf" };

	/**
	 * Group suffixes indexed by the four-digit group number counted from the right. Group 0 has
	 * none, so in 12345 the leading 1 sits in group 1 and takes index 1.
	 */
	static String[] CHN_UNIT_SECTION = { "", "\u4e07", "\u4ebf", "\u4e07\u4ebf" };

	/**
	 * Named logger that carries the start and end debug traces of both result methods; the text is
	 * only built when debug is enabled.
	 */
	private static final Log log = LogFactory.getLog("Expression");

	/**
	 * Evaluates a whole condition. Form-variable references become literals, sub-form aggregates
	 * and EL are resolved, and then every function pass below runs in order. Any exception is
	 * printed and the result is "false", so a condition that cannot be converted reads as not met.
	 */
	public String getConditionResult(String expr) throws Exception {
		// Null or blank input yields an empty string without touching any form context or service.
		if (expr == null || expr.trim().length() == 0)
			return "";

		// A bare boolean needs no rewriting and is returned with its original case, for example
		// "TRUE" stays "TRUE".
		if ("true".equalsIgnoreCase(expr) || "false".equalsIgnoreCase(expr))
			return expr;

		if (log.isDebugEnabled())
			log.debug(" get condition result start:" + expr);
		try {
			// Flow variant of the field substitution runs first. A String property with a sibling
			// property named prop + "Id" is replaced by that Id value, and the result is quoted,
			// so later passes see literals.
			expr = convertFlowDateFormatAndStr(expr);

			// Replaces [loger_*] and date keywords with quoted values before the aggregate passes,
			// so a keyword inside a $[...]$ row condition is already a literal.
			expr = getSystemValue(expr);

			// The five *if aggregates run before the EL converter, while their $[...]$ row
			// conditions are still raw text. Each call becomes a number that is then part of the
			// EL input.
			expr = getSumIfVal(expr);
			expr = getAverIfVal(expr);
			expr = getMaxIfVal(expr);
			expr = getMinIfVal(expr);
			expr = getCountIfVal(expr);

			// Any #{var.prop} left after the flow pass is substituted here. Numeric LongObject,
			// IntObject and Decimal fields become bare numbers, with null as 0.
			expr = convertDateFormatAndStr(expr);

			// EL evaluation. A null result empties the text; any other result is taken through its
			// string form, so a Boolean becomes "true" or "false".
			Object value = converter.getValue(expr);
			if (value == null)
				expr = "";
			else
				expr = value + "";
			// Restores the "#{" sequences that the substitution passes had escaped inside string
			// values, so they stay plain text through EL evaluation.
			expr = expr.replace(ExpressionConvertHelper.EL_START_IN_VALUE, "#{");

			// Resolves {roleInclude(...)}-style organisation markers against the current user, the
			// process starter and the previous actor.
			expr = convertOrgCondition(expr);

			// {code(k:v)} and {number(x)} markers are unwrapped next, leaving only their inner
			// value.
			expr = convertComboTypeValue(expr);

			expr = convertNumberTypeValue(expr);

			// Date functions get a null keyName and row here, so only date keywords and literals
			// resolve; a [sub.field] argument is not looked up against any row.
			expr = getDifferDate(expr, null, null);
			expr = getDifferDateBiz(expr, null, null);
			expr = getYear(expr, null, null);
			expr = getMonth(expr, null, null);
			expr = getDay(expr, null, null);
			expr = getWeekDay(expr, null, null);
			expr = getSeason(expr, null, null);
			expr = getDate(expr, null, null);
			expr = getTime(expr, null, null);
			// The plain aggregates read whole sub-form lists from request attributes, so they need
			// no row argument.
			expr = getSum(expr);
			expr = getAver(expr);
			expr = getMax(expr);
			expr = getMin(expr);
			expr = getCount(expr);
			expr = getInt(expr, null, null);
			expr = getMod(expr, null, null);
			// average, max and min handle getAver, getMax and getMin over literal argument lists;
			// getInt and getMod have already turned their calls into numbers by this point.
			expr = average(expr);
			expr = max(expr);
			expr = min(expr);
			expr = getLog(expr);
			expr = getSquare(expr);
			expr = getPow(expr);
			// Row-set predicates. Each call becomes true or false after its condition is evaluated
			// per sub-form row.
			expr = exists(expr);
			expr = anyRow(expr);
			expr = allRow(expr);
			// getVarValue replaces up to 12 remaining [..] spans. With no row every span becomes
			// the text "null", so any bracket still present here is consumed.
			expr = getVarValue(expr, null, null);
			expr = isNull(expr, null, null);
			expr = isNotNull(expr, null, null);
			expr = containRole(expr, null, null);

			// Process and activity ids come from the pdid and adid request parameters and are
			// inserted in single quotes.
			expr = getCurProcessId(expr);
			expr = getCurActId(expr);

			// String functions run last and get no row, so a bracketed argument is treated as
			// plain text.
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

	/**
	 * Replaces each ${param.name} placeholder, looking the name up first on the servlet request
	 * and then in the faces request parameter map.
	 */
	private String convertParams(String expr) {
		int startIndex = expr.indexOf("${param.");
		int endIndex;
		if (startIndex < 0)
			return expr;

		// The "}" offset is made absolute only when it is above 0. For "${param.x}" starting at 5,
		// the relative 9 becomes 14.
		endIndex = expr.substring(startIndex).indexOf("}");
		if (endIndex > 0)
			endIndex += startIndex;

		if (startIndex < 0 || endIndex < 0)
			return expr;

		while (startIndex >= 0 && endIndex >= 0) {
			Object value = null;
			// The name starts 8 characters in, just after "${param.".
			String getValueName = expr.substring(startIndex + 8, endIndex);
			int dotIndex = getValueName.indexOf(".");
			// A dotted name is not looked up, so its value stays empty and the key form below is
			// used.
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

			// key is the name with every dot turned into an underscore, for example a.b becomes
			// a_b.
			String key = StringUtils.replace(getValueName, ".", "_");

			// Only a value with a dot after its first character is spliced in as is. Any other
			// value, including an empty one, makes the placeholder become key, so ${param.a.b}
			// becomes a_b.
			if ((value + "").indexOf(".") > 0)
				expr = StringUtils.replace(expr, "${param." + getValueName
						+ "}", value + "");
			else
				expr = StringUtils.replace(expr, "${param." + getValueName
						+ "}", key);

			// The search restarts from the beginning. StringUtils.replace removed every copy of
			// this placeholder, so the next hit is a different name and the loop ends.
			startIndex = expr.indexOf("${param.");
			if (startIndex < 0)
				return expr;

			endIndex = expr.substring(startIndex).indexOf("}");
			if (endIndex > 0)
				endIndex += startIndex;
		}
		return expr;
	}

	/**
	 * Strips the two-character $[ prefix and everything from the first ]$ on, then evaluates the
	 * inner text against one row. For "$[a>1]$" the inner text is "a>1".
	 */
	public String getConditionResult(String expr, String keyName,
			DataObject subFormObj) throws FormulaConvertException {
		expr = expr.substring(2, expr.indexOf("]$"));
		return getSubConditionResult(expr, keyName, subFormObj);
	}

	/**
	 * Row-level pass chain. It runs the same date and numeric functions as the main chain, but
	 * keyName and the row let [key.field] arguments read this row. The result is not EL-evaluated;
	 * callers judge it with getFlag or JEXL.
	 */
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
		// Rewrites #{var.prop} for the five numeric instance classes to the value with a trailing
		// b, and null to 0 without b. Placeholders of other types are left in place.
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
			// The inner loop only runs for Long, Integer, Float, Double and BigDecimal properties;
			// for other classes the placeholder stays.
			while (index >= 0 && ("java.lang.Long".equals(instanceClass) || "java.lang.Integer".equals(instanceClass)
					|| "java.lang.Float".equals(instanceClass) || "java.lang.Double".equals(instanceClass) || "java.math.BigDecimal".equals(instanceClass))) {
				// value is changed once and reused for later copies of the same placeholder. The
				// endsWith check keeps a second copy from getting another b, so 12 becomes 12b for
				// every copy. A blank string value is spliced unchanged.
				if (value == null){
					value = "0";
				}else if (value != null&&value.toString().trim().length()>0){
					if (!value.toString().trim().endsWith("b")){
						value = value.toString().trim()+"b";
					}
				}
				// The placeholder is cut out by its known length and the search restarts from the
				// beginning of the text.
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
		// Rewrites #{var.prop} for Date and String properties. Dates become yyyy-MM-dd HH:mm:ss
		// without quotes, and non-blank strings become trimmed text in single quotes.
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
				// A Date value that is already not a Date object is spliced through its string
				// form; null or empty becomes an empty string.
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
					// Example: a value " abc " becomes 'abc'.
					if (value != null&&value.toString().trim().length()>0){
						String value_str = "'" + value.toString().trim() + "'";
						expr = expr.substring(0, index) + value_str
								+ expr.substring(index + key.length());
						index = expr.indexOf(key);
					}else{
						// A blank or null string is spliced as its own text, so null becomes
						// "null".
						expr = expr.substring(0, index) + value
						+ expr.substring(index + key.length());
						index = expr.indexOf(key);
					}
				} else {
					// Any other property class stops this placeholder's loop at once, leaving
					// every copy in the text.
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
		// EL runs first here, unlike the condition chain, so #{...} references are already values
		// when the first pass sees the text.
		Object value = converter.getValue(expr);
		if (value == null)
			expr = "";
		else
			expr = value + "";

		if (log.isDebugEnabled())
			log.debug(" get formula result start:" + expr);
		// System and date keywords are quoted before the aggregates and date functions read them.
		expr = getSystemValue(expr);

		// Sub-form aggregates with $[...]$ conditions run before the row-aware passes below.
		expr = getSumIfVal(expr);
		expr = getAverIfVal(expr);
		expr = getMaxIfVal(expr);
		expr = getMinIfVal(expr);
		expr = getCountIfVal(expr);
		// Row-aware date passes. A [keyName.field] argument reads subObj, and any other bracket is
		// looked up as a date keyword.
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
		// getInt and getMod get no row here, so only literal arguments resolve.
		expr = getInt(expr, null, null);
		expr = getMod(expr, null, null);
		// Replaces [listVar.field] for every List form variable with this row's value, before
		// getVarValue turns any remaining [..] span into "null".
		expr = getcurSubListConvert(expr, subObj);
		expr = anyRow(expr);
		expr = allRow(expr);
		// With keyName and subObj, a remaining [keyName.field] becomes a typed literal; every
		// other span becomes "null".
		expr = getVarValue(expr, keyName, subObj);
		expr = getSeqId(expr);
		expr = isNull(expr, keyName, subObj);
		expr = isNotNull(expr, keyName, subObj);
		expr = getLog(expr);
		expr = getSquare(expr);
		expr = getPow(expr);
		expr = containRole(expr, keyName, subObj);
		// Conversions between numerals and the spelled forms built by ChnStringToNumber and
		// NumToMoney.
		expr = getConvertToLowNum(expr, keyName, subObj);
		expr = getConvertToMonNum(expr, keyName, subObj);
		expr = containStr(expr, subObj);
		expr = subStrStart(expr, subObj);
		expr = subStrEnd(expr, subObj);
		expr = strLength(expr, subObj);
		expr = getSelectCount(expr, null);
		expr = toUpperCase(expr, subObj);
		expr = toLowerCase(expr, subObj);

		// getAver, getMax and getMin over literal lists run last, after string and number
		// conversions are in place.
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
		// Only with a row: for each List-type form variable and each property of its entity,
		// [varId.mid] becomes the row's value.
		if (subObj != null) {
			MFacesContext context = MFacesContext.getCurrentInstance();
			FormModel model = null;
			try {
				// The form model is read from the faces request map under FORM_MODEL.
				model = (FormModel) context.getExternalContext()
						.getRequestMap().get(ActionConstants.FORM_MODEL);

			} catch (Exception e) {
				e.printStackTrace();
			}
			List<FormVariable> formVars = model.getFormVariables();
			
			// Entity property lists come from the form store service registered as
			// "matrixFormStore".
			FormStore formStore = (FormStore) MFormContext
			.getService("matrixFormStore");
			for (FormVariable formVar : formVars) {
				List properties = formStore.getEntityPropsByName(formVar
						.getEntity());
				// Only List-type variables take part; other form variables are skipped.
				if (formVar.getType().equals("List")) {// 为例表编号
					Iterator iter = properties.iterator();
					while (iter.hasNext()) {
						PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
								.next();
						String optValue = formVar.getId() + "."
								+ basicInfo.getMid();
						basicInfo.getEditorType();
						String replaceStr = "[" + optValue + "]";
						// A null row value becomes 0 whatever its type.
						Object objdata = subObj.get(basicInfo.getMid());
						if (objdata != null) {
							String value = objdata.toString();
							Property p = subObj.getType().getProperty(
									basicInfo.getMid());
							String instanceClass = p.getType()
									.getInstanceClass().getName();
							// Numbers get a b suffix and strings are escaped and single-quoted.
							// Example: 5 becomes 5b and O'Brien becomes 'O\'Brien'. Other classes
							// are spliced through toString.
							if ("java.lang.Long".equals(instanceClass)
									|| "java.lang.Integer"
											.equals(instanceClass)
									|| "java.lang.Float".equals(instanceClass)
									|| "java.lang.Double".equals(instanceClass)|| "java.math.BigDecimal".equals(instanceClass)) {
								if (value != null&&value.toString().trim().length()>0){
									value = value.toString().trim()+"b";
								}
							} else if ("java.lang.String".equals(instanceClass)) {
								// The backslash is doubled before the quote is escaped, so the
								// backslashes added for quotes are not doubled again.
								value = value.replace("\\", "\\\\").replace("'", "\\'");
								if (value != null&&value.toString().trim().length()>0){
									value = "'" + value.toString().trim() + "'";
								}
							}
							// String.replace substitutes every copy of the reference at once.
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


	/**
	 * Replaces each differDate(a, b) with whole days a minus b. Row fields and keywords are taken
	 * at midnight; literals keep their parsed time. Example: differDate('2024-03-10','2024-03-01')
	 * gives 9.
	 */
	private String getDifferDate(String strp, String keyName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "differDate";
		int beginIndex = strp.indexOf(methodName + "(");
		int number = 0;
		int count = 0;
		// count caps passes at 15, but the number check breaks once number exceeds 5, so at most
		// six passes run even if more calls remain.
		while (beginIndex >= 0 && count < 15) {
			count++;
			if (number > 5) {
				break;
			}

			Long day1 = null;
			Long day2 = null;

			// commaIndex is relative to the text after "differDate(", so the first argument ends
			// at the first comma.
			int commaIndex = strp.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (commaIndex >= 0) {
				String strDate = strp.substring(beginIndex + methodName.length() + 1,
						beginIndex + methodName.length() + commaIndex + 1);
				strDate = strDate.trim();
				// lastIndex is relative to the comma, so the second argument runs from after the
				// comma to the first ")" after it.
				int lastIndex = strp.substring(beginIndex + methodName.length() + 1 + commaIndex).indexOf(")");
				if (lastIndex >= 0) {
					String strInterval = strp.substring(beginIndex + methodName.length() + 1 + commaIndex + 1,
							beginIndex + methodName.length() + 1 + commaIndex + lastIndex);
					strInterval = strInterval.trim();
					// A [key.field] argument reads the row only when key equals keyName; any other
					// key leaves day1 null.
					if (keyName != null && subFormObj != null && strDate.indexOf("[") == 0 && strDate.endsWith("]")
							&& strDate.contains(".")) {

						strDate = strDate.substring(1, strDate.length() - 1);

						String[] dateStr = strDate.split("\\.");
						if (dateStr.length == 2) {
							// 判断是否本折算表的字段
							if (keyName.equals(dateStr[0])) {
								// 读取数据
								Date date = subFormObj.getDate(dateStr[1]);
								if (date != null) {
									Calendar cal = Calendar.getInstance();
									cal.setTime(date);
									// The time of day is cleared so the difference counts calendar
									// days. MILLISECOND is left as is, and dividing each value by
									// 1000 below drops it.
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									day1 = cal.getTime().getTime();
								}
							}
						}
					} else if (strDate.indexOf("[") == 0 && strDate.endsWith("]")) {

						strDate = strDate.substring(1, strDate.length() - 1);

						boolean flag = false;
						// Only names in Formula.getDateValList are accepted; an unknown bracketed
						// name leaves day1 null.
						List<String> dateList = Formula.getDateValList();
						for (String s : dateList) {
							if (strDate.equals(s)) {
								flag = true;
								break;
							}
						}

						if (flag) {
							Calendar cal = Calendar.getInstance();
							// Names starting with system_date, or with the other system-date
							// keyword, take today.
							if (strDate.indexOf("system_date") == 0) {
								cal.setTime(new Date());
							} else if (strDate.indexOf("系统日期") == 0) {
								cal.setTime(new Date());
							} else if ("currentMonth_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 1);
							} else if ("currentMonth_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
							} else if ("currentYear_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("currentYear_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 31);
							} else if ("lastMonth_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								// lastMonth_begin_date in January sets MONTH to -1, which the
								// lenient calendar reads as December of the previous year.
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 1);
							} else if ("lastMonth_end_date".equals(strDate)) {
								cal.setTime(new Date());
								// DATE 0 rolls back to the last day of the previous month, for
								// example 15 March becomes the end of February.
								cal.set(Calendar.DATE, 0);
							} else if ("lastYear_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("lastYear_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 31);
							} else if ("currentYear".equals(strDate)) {
								cal.setTime(new Date());
							} else if ("currentMonth".equals(strDate)) {
								cal.setTime(new Date());
							} else if ("currentDay".equals(strDate)) {
								cal.setTime(new Date());
							}
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							day1 = cal.getTime().getTime();
						}
					} else if (strDate.length() > 0) {
						strDate = strDate.trim();
						if (strDate.startsWith("'") && strDate.endsWith("'")) {
							strDate = strDate.substring(1, strDate.length() - 1);
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The format is chosen on the stripped length: exactly 10 characters uses
						// yyyy-MM-dd, which parses the date prefix and ignores the appended time.
						if (strDate.trim().length() == 10) {
							sdf = new SimpleDateFormat("yyyy-MM-dd");
						}
						strDate = strDate.trim();
						if (strDate.startsWith("'")) {
							strDate = strDate.substring(1);
						}
						if (strDate.endsWith("'")) {
							strDate = strDate.substring(0, strDate.length() - 1);
						}
						// 日期长度10位数时，补全时间
						if (strDate.length() == 10) {
							strDate += " 00:00:00";
						}

						try {
							Date date = sdf.parse(strDate);
							day1 = date.getTime();
						} catch (ParseException e) {
						}
					}

					// 第二个时间值
					if (keyName != null && subFormObj != null && strInterval.indexOf("[") == 0
							&& strInterval.endsWith("]") && strInterval.contains(".")) {

						strInterval = strInterval.substring(1, strInterval.length() - 1);

						String[] dateStr = strInterval.split("\\.");
						if (dateStr.length == 2) {
							// 判断是否本折算表的字段
							if (keyName.equals(dateStr[0])) {
								// 读取数据
								Date date = subFormObj.getDate(dateStr[1]);
								if (date != null) {
									Calendar cal = Calendar.getInstance();
									cal.setTime(date);
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									day2 = cal.getTime().getTime();
								}
							}
						}
					} else if (strInterval.indexOf("[") == 0 && strInterval.endsWith("]")) {

						strInterval = strInterval.substring(1, strInterval.length() - 1);

						boolean flag = false;
						List<String> dateList = Formula.getDateValList();
						for (String s : dateList) {
							if (strInterval.equals(s)) {
								flag = true;
								break;
							}
						}

						if (flag) {
							Calendar cal = Calendar.getInstance();
							// The second argument accepts any listed name that starts with system,
							// not only system_date.
							if (strInterval.indexOf("system") == 0) {
								cal.setTime(new Date());
							} else if ("currentMonth_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 1);
							} else if ("currentMonth_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
							} else if ("currentYear_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("currentYear_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 31);
							} else if ("lastMonth_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 1);
							} else if ("lastMonth_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 0);
							} else if ("lastYear_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("lastYear_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 31);
							} else if ("currentYear".equals(strInterval)) {
								cal.setTime(new Date());
							} else if ("currentMonth".equals(strInterval)) {
								cal.setTime(new Date());
							} else if ("currentDay".equals(strInterval)) {
								cal.setTime(new Date());
							}
							cal.set(Calendar.HOUR_OF_DAY, 0);
							cal.set(Calendar.MINUTE, 0);
							cal.set(Calendar.SECOND, 0);
							day2 = cal.getTime().getTime();
						}
					} else if (strInterval.length() > 0) {
						strInterval = strInterval.trim();
						if (strInterval.startsWith("'") && strInterval.endsWith("'")) {
							strInterval = strInterval.substring(1, strInterval.length() - 1);
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if (strInterval.trim().length() == 10) {
							sdf = new SimpleDateFormat("yyyy-MM-dd");
						}
						strInterval = strInterval.trim();
						if (strInterval.startsWith("'")) {
							strInterval = strInterval.substring(1);
						}
						if (strInterval.endsWith("'")) {
							strInterval = strInterval.substring(0, strInterval.length() - 1);
						}
						// 日期长度10位数时，补全时间
						if (strInterval.length() == 10) {
							strInterval += " 00:00:00";
						}
						try {
							Date date = sdf.parse(strInterval);
							day2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					ValueValidator.validateValue(day1, day2);
					if (day1 != null && day2 != null) {
						// Seconds are subtracted, then divided by 86400 with int truncation toward
						// zero: a 36-hour gap gives 1 and a -36-hour gap gives -1.
						int differDay = (int) (((day1 / 1000) - (day2 / 1000)) / 3600 / 24);
						// The cut end, beginIndex + name length + commaIndex + lastIndex + 2, is
						// just past ")". For "differDate(a,b)" at 0 it is 10 + 1 + 2 + 2 = 15, the
						// whole length.
						strp = strp.substring(0, beginIndex) + differDay
								+ strp.substring(beginIndex + methodName.length() + commaIndex + lastIndex + 2);
					}
				}
			}
			// If either date is missing the call is left in place; the next search finds it again
			// and the number cap ends the loop.
			ValueValidator.validateValue(day1, day2);
			beginIndex = strp.indexOf(methodName + "(");
			number++;
		}
		return strp;
	}


	/**
	 * Like differDate but keeps the time of day and yields days as a decimal, via minutes divided
	 * by 1440 in getTimeFormat. Example: a 36-hour gap gives 1.50000.
	 */
	private String getDifferTime(String strp, String keyName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "differTime";
		int beginIndex = strp.indexOf(methodName + "(");
		int count = 0;
		// Only count limits this loop. Every pass that finds a comma and a ")" removes the call,
		// even when the result is empty.
		while (beginIndex >= 0 && count < 15) {
			count++;
			Long day1 = null;
			Long day2 = null;

			int commaIndex = strp.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (commaIndex >= 0) {
				String strDate = strp.substring(beginIndex + methodName.length() + 1,
						beginIndex + methodName.length() + commaIndex + 1);
				strDate = strDate.trim();
				int lastIndex = strp.substring(beginIndex + methodName.length() + 1 + commaIndex).indexOf(")");
				if (lastIndex >= 0) {
					String strInterval = strp.substring(beginIndex + methodName.length() + 1 + commaIndex + 1,
							beginIndex + methodName.length() + 1 + commaIndex + lastIndex);
					strInterval = strInterval.trim();
					if (keyName != null && subFormObj != null && strDate.indexOf("[") == 0 && strDate.endsWith("]")
							&& strDate.contains(".")) {

						strDate = strDate.substring(1, strDate.length() - 1);

						String[] dateStr = strDate.split("\\.");
						if (dateStr.length == 2) {
							// 判断是否本折算表的字段
							if (keyName.equals(dateStr[0])) {
								// 读取数据
								Date date = subFormObj.getDate(dateStr[1]);
								if (date != null) {
									Calendar cal = Calendar.getInstance();
									cal.setTime(date);
									// A row field keeps its full time of day here, unlike in
									// differDate.
									day1 = cal.getTime().getTime();
								}
							}
						}
					} else if (strDate.indexOf("[") == 0 && strDate.endsWith("]")) {
						strDate = strDate.substring(1, strDate.length() - 1);
						boolean flag = false;
						List<String> dateList = Formula.getDateValList();
						for (String s : dateList) {
							if (strDate.equals(s)) {
								flag = true;
								break;
							}
						}

						if (flag) {
							Calendar cal = Calendar.getInstance();
							if (strDate.indexOf("system") == 0) {
								cal.setTime(new Date());
							} else if ("currentMonth_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 1);
							} else if ("currentMonth_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
							} else if ("currentYear_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("currentYear_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 31);
							} else if ("lastMonth_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 1);
							} else if ("lastMonth_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 0);
							} else if ("lastYear_begin_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("lastYear_end_date".equals(strDate)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 31);
							} else if ("currentYear".equals(strDate)) {
								cal.setTime(new Date());
							} else if ("currentMonth".equals(strDate)) {
								cal.setTime(new Date());
							} else if ("currentDay".equals(strDate)) {
								cal.setTime(new Date());
							}
							day1 = cal.getTime().getTime();
						}
					} else if (strDate.length() > 0) {
						// The first argument has surrounding quotes removed and is parsed in the
						// full yyyy-MM-dd HH:mm:ss form only.
						if (strDate.length() > 1 && strDate.startsWith("'") && strDate.endsWith("'")) {
							strDate = strDate.substring(1, strDate.length() - 1);
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date date = sdf.parse(strDate);
							day1 = date.getTime();
						} catch (ParseException e) {
						}
					}

					// 第二个时间值
					if (keyName != null && subFormObj != null && strInterval.indexOf("[") == 0
							&& strInterval.endsWith("]") && strInterval.contains(".")) {

						strInterval = strInterval.substring(1, strInterval.length() - 1);

						String[] dateStr = strInterval.split("\\.");
						if (dateStr.length == 2) {
							// 判断是否本折算表的字段
							if (keyName.equals(dateStr[0])) {
								// 读取数据
								Date date = subFormObj.getDate(dateStr[1]);
								if (date != null) {
									Calendar cal = Calendar.getInstance();
									cal.setTime(date);
									day2 = cal.getTime().getTime();
								}
							}
						}
					} else if (strInterval.indexOf("[") == 0 && strInterval.endsWith("]")) {
						strInterval = strInterval.substring(1, strInterval.length() - 1);

						boolean flag = false;
						List<String> dateList = Formula.getDateValList();
						for (String s : dateList) {
							if (strInterval.equals(s)) {
								flag = true;
								break;
							}
						}

						if (flag) {
							Calendar cal = Calendar.getInstance();
							if (strInterval.indexOf("system") == 0) {
								cal.setTime(new Date());
							} else if ("currentMonth_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 1);
							} else if ("currentMonth_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
							} else if ("currentYear_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("currentYear_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 31);
							} else if ("lastMonth_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
								cal.set(Calendar.DATE, 1);
							} else if ("lastMonth_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.DATE, 0);
							} else if ("lastYear_begin_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 0);
								cal.set(Calendar.DATE, 1);
							} else if ("lastYear_end_date".equals(strInterval)) {
								cal.setTime(new Date());
								cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
								cal.set(Calendar.MONTH, 11);
								cal.set(Calendar.DATE, 31);
							} else if ("currentYear".equals(strInterval)) {
								cal.setTime(new Date());
							} else if ("currentMonth".equals(strInterval)) {
								cal.setTime(new Date());
							} else if ("currentDay".equals(strInterval)) {
								cal.setTime(new Date());
							}
							day2 = cal.getTime().getTime();
						}
					} else if (strInterval.length() > 0) {
						strInterval = strInterval.trim();
						if (strInterval.startsWith("'") && strInterval.endsWith("'")) {
							strInterval = strInterval.substring(1, strInterval.length() - 1);
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The second literal may be 10 characters, parsed as a yyyy-MM-dd
						// midnight.
						if (strInterval.trim().length() == 10) {
							sdf = new SimpleDateFormat("yyyy-MM-dd");
						}
						try {
							Date date = sdf.parse(strInterval);
							day2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					ValueValidator.validateValue(day1, day2);
					String interestTimeStr = "";
					// When a is not later than b, or either is missing, the call is replaced by an
					// empty string.
					if (day1 != null && day2 != null && day1 > day2) {
						// Whole minutes from whole seconds, truncated: a gap of 90 seconds gives
						// 1.
						int interestTime = (int) (((day1 / 1000) - (day2 / 1000)) / 60);
						interestTimeStr = getTimeFormat(interestTime);
					}
					// The cut end uses the same arithmetic as differDate, just past ")".
					strp = strp.substring(0, beginIndex) + interestTimeStr
							+ strp.substring(beginIndex + methodName.length() + commaIndex + lastIndex + 2);
				}
			}
			ValueValidator.validateValue(day1, day2);
			beginIndex = strp.indexOf(methodName + "(");
		}
		return strp;
	}


    /**
     * Replaces date(x) with yyyy-MM-dd from a row field or a literal. A bracketed keyword has
     * normally been quoted by getSystemValue earlier in each chain; if not, it fails to parse and
     * gives null.
     */
    private String getDate(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "date";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            // endIndex is relative to the call start, so the cut end beginIndex + endIndex + 1 is
            // just past ")".
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                // A row field is read only when the key matches keyName and the row's type has
                // that property.
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.time] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                value = sdf.format(date);
                            }
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // date('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A 10-character argument parses as yyyy-MM-dd; anything else needs yyyy-MM-dd
                    // HH:mm:ss, and a parse failure leaves value null.
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        value = sdf.format(date);
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            // After validation the call is always replaced, with "null" if nothing resolved, so
            // the next search moves on; count stops the loop after 15 calls.
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }


    /**
     * Same shape as date() but formats HH:mm on the 24-hour clock. A 10-character literal parses
     * to midnight and gives 00:00.
     */
    private String getTime(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "time";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.time] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                // Example: a field holding 2024-03-10 15:07:09 gives 15:07.
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                value = sdf.format(date);
                            }
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // time('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // The date-only format is chosen on the stripped length, as in date().
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }

                    try {
                        Date date = df.parse(param);
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        value = sdf.format(date);
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }


    /**
     * Replaces year(x) with the four-digit year of a row field, a date keyword or a literal.
     */
    private String getYear(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "year";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.date] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                // Example: a field holding 2024-03-10 gives 2024.
                                value = calendar.get(Calendar.YEAR) + "";
                            }
                        }
                    }
                } else if (param.indexOf("[") == 0 && param.endsWith("]")) {
                    param = param.substring(1, param.length() - 1);

                    /**
                     * 验证取值变量
                     */
                    boolean flag = false;
                    List<String> dateVars = Formula.getDateValList();
                    for (String val : dateVars) {
                        if (val.equals(param)) {
                            flag = true;
                            break;
                        }
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (flag) {
                        // Keywords starting with system, currentMonth or currentYear give this
                        // year. Listed keywords matching none of the branches, such as currentDay,
                        // leave value null.
                        if (param.indexOf("system") == 0 || param.indexOf("currentMonth") == 0 || param.indexOf("currentYear") == 0) {
                            calendar.setTime(new Date());
                            value = calendar.get(Calendar.YEAR) + "";
                        }
                        // lastMonth keywords give the year of one month ago, so in January this is
                        // last year; lastYear keywords give last year.
                        if (param.indexOf("lastMonth") == 0) {
                            calendar.setTime(new Date());
                            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                            value = calendar.get(Calendar.YEAR) + "";
                        }
                        if (param.indexOf("lastYear") == 0) {
                            calendar.setTime(new Date());
                            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                            value = calendar.get(Calendar.YEAR) + "";
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // year('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        value = calendar.get(Calendar.YEAR) + "";
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }


    /**
     * Replaces month(x) with the month number 1 to 12.
     */
    private String getMonth(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "month";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.date] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                // Calendar.MONTH is 0-based, hence + 1: March gives 3.
                                value = calendar.get(Calendar.MONTH) + 1 + "";
                            }
                        }
                    }
                } else if (param.indexOf("[") == 0 && param.endsWith("]")) {
                    param = param.substring(1, param.length() - 1);

                    /**
                     * 验证取值变量
                     */
                    boolean flag = false;
                    List<String> dateVars = Formula.getDateValList();
                    for (String val : dateVars) {
                        if (val.equals(param)) {
                            flag = true;
                            break;
                        }
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (flag) {
                        // system and currentMonth keywords give this month; currentYear alone and
                        // currentDay match no branch and give null.
                        if (param.indexOf("system") == 0 || param.indexOf("currentMonth") == 0) {
                            calendar.setTime(new Date());
                            value = calendar.get(Calendar.MONTH) + 1 + "";
                        }
                        if (param.indexOf("lastMonth") == 0) {
                            calendar.setTime(new Date());
                            // add clamps the day so a 31st does not roll into the current month
                            calendar.add(Calendar.MONTH, -1);
                            value = calendar.get(Calendar.MONTH) + 1 + "";
                        }
                        // Year-boundary keywords are fixed numbers: begin dates give 1 and end
                        // dates 12.
                        if ("currentYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentYear_end_date".equals(param)) {
                            value = 12 + "";
                        }
                        if ("lastYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("lastYear_end_date".equals(param)) {
                            value = 12 + "";
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // month('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        value = calendar.get(Calendar.MONTH) + 1 + "";
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }


    /**
     * Replaces day(x) with the day of month from a row field, a date keyword or a literal.
     */
    private String getDay(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "day";
        int beginIndex = str.indexOf(methodName + "(");
        String value = null;

        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.date] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                value = calendar.get(Calendar.DATE) + "";
                            }
                        }
                    }
                } else if (param.indexOf("[") == 0 && param.endsWith("]")) {
                    // 去[]
                    param = param.substring(1, param.length() - 1);

                    /**
                     * 验证取值变量
                     */
                    boolean flag = false;
                    List<String> dateVars = Formula.getDateValList();
                    for (String val : dateVars) {
                        if (val.equals(param)) {
                            flag = true;
                            break;
                        }
                    }

                    if (flag) {
                        Calendar calendar = Calendar.getInstance();
                        // system and currentDay keywords give today's day of month.
                        if (param.indexOf("system") == 0 || param.indexOf("currentDay") == 0) {
                            calendar.setTime(new Date());
                            value = calendar.get(Calendar.DATE) + "";
                        }
                        // Begin-date keywords give 1 and year-end keywords give 31, without
                        // reading the clock.
                        if ("currentMonth_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentMonth_end_date".equals(param)) {
                            calendar.setTime(new Date());
                            // Adding a month then setting DATE 0 gives the last day of the current
                            // month. add clamps, so on 31 January it reaches 28 or 29 February,
                            // and DATE 0 then gives 31 January.
                            calendar.add(Calendar.MONTH, 1);
                            calendar.set(Calendar.DATE, 0);// 本月的最后一天
                            value = calendar.get(Calendar.DATE) + "";
                        }
                        if ("currentYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentYear_end_date".equals(param)) {
                            value = 31 + "";
                        }
                        if ("lastMonth_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        // DATE 0 on the current month gives the last day of the previous month,
                        // for example 29 in March 2024.
                        if ("lastMonth_end_date".equals(param)) {
                            calendar.setTime(new Date());
                            calendar.set(Calendar.DATE, 0);// 上月的最后一天
                            value = calendar.get(Calendar.DATE) + "";
                        }
                        if ("lastYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("lastYear_end_date".equals(param)) {
                            value = 31 + "";
                        }
                        // currentYear gives 1 and currentMonth gives today's day.
                        if ("currentYear".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentMonth".equals(param)) {
                            calendar.setTime(new Date());
                            value = calendar.get(Calendar.DATE) + "";
                        }
                    }


                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // day('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        value = calendar.get(Calendar.DATE) + "";
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }


    /**
     * Replaces season(x) with the quarter 1 to 4 through getCurrentQuarter. Example: 2024-05-06 is
     * quarter 2.
     */
    private String getSeason(String str, String keyName, DataObject subFormObj) throws FormulaConvertException {
        String methodName = "season";
        int beginIndex = str.indexOf(methodName + "(");
        int count = 0;
        // 防止输入特殊字符导致卡死
        while (beginIndex >= 0 && count < 15) {
            count++;
            String value = null;
            int endIndex = str.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = str.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
                // 去多余空格
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    // [mainData.date] 格式
                    param = param.substring(1, param.length() - 1);
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(strs[1]);
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                // A row date maps to its quarter, for example an August date gives
                                // 3.
                                value = getCurrentQuarter(calendar);
                            }
                        }
                    }
                } else if (param.indexOf("[") == 0 && param.endsWith("]")) {
                    param = param.substring(1, param.length() - 1);

                    /**
                     * 验证取值变量
                     */
                    boolean flag = false;
                    List<String> dateVars = Formula.getDateValList();
                    for (String val : dateVars) {
                        if (val.equals(param)) {
                            flag = true;
                            break;
                        }
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (flag) {
                        // system and currentMonth keywords give this quarter, lastMonth ones the
                        // quarter of one month ago, and year boundaries 1 or 4.
                        if (param.indexOf("system") == 0 || param.indexOf("currentMonth") == 0) {
                            calendar.setTime(new Date());
                            value = getCurrentQuarter(calendar);
                        }
                        if (param.indexOf("lastMonth") == 0) {
                            calendar.setTime(new Date());
                            calendar.add(Calendar.MONTH, -1);
                            value = getCurrentQuarter(calendar);
                        }
                        if ("currentYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("currentYear_end_date".equals(param)) {
                            value = 4 + "";
                        }
                        if ("lastYear_begin_date".equals(param)) {
                            value = 1 + "";
                        }
                        if ("lastYear_end_date".equals(param)) {
                            value = 4 + "";
                        }
                    }
                } else if (param.length() > 0) {
                    // 去多余空格
                    param = param.trim();
                    // season('2018-04-28')
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    // 去除无效时间不影响
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        df = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = df.parse(param);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        value = getCurrentQuarter(calendar);
                    } catch (Exception e) {
                    }
                }
            }
            ValueValidator.validateValue(value);
            str = str.substring(0, beginIndex) + value + str.substring(beginIndex + endIndex + 1);
            beginIndex = str.indexOf(methodName + "(");
        }
        return str;
    }


    //获取星期几 0:周日 1:周一..6:周六
    private String getWeekDay(String expression, String keyName, DataObject subFormObj) throws FormulaConvertException {
        // Replaces weekDay(x) with DAY_OF_WEEK minus 1. Example: 2024-03-10 is a Sunday and gives
        // 0.
        String targetKey = "weekDay";
        int index = expression.indexOf(targetKey + "(");
        String result = null;
        // This loop has no pass cap; each pass replaces the call, with "null" if unresolved, so it
        // still ends when a ")" follows every call.
        while (index >= 0) {
            int end = expression.substring(index).indexOf(")");
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {//子表数据
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if (kv.length==2 && keyName.equals(kv[0])) {  //子表字段赋值
                        Property pro = subFormObj.getType().getProperty(kv[1]);
                        if (pro != null) {
                            Date date = subFormObj.getDate(kv[1]);
                            if (date != null) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                // cal.DAY_OF_WEEK reads the static constant through the instance.
                                // DAY_OF_WEEK counts Sunday as 1, so Sunday becomes 0 and Saturday
                                // 6.
                                result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                            }
                        }
                    }
                } else if(param.indexOf("[")==0 && param.endsWith("]")){    //日期特殊变量
                    param = param.substring(1,param.length()-1);

                    boolean isDateVar = false;
                    for (String val : Formula.getDateValList()) {
                        if(val.equals(param)){
                            isDateVar = true;
                            break;
                        }
                    }
                    if(isDateVar){
                        Calendar cal = Calendar.getInstance();
                        // system and currentDay keywords give today's weekday.
                        if (param.indexOf("system")==0 || param.indexOf("currentDay")==0) {//"当前日期","系统当前日期"
                            cal.setTime(new Date());
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentMonth_begin_date".equals(param)) {//"当月第一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.DATE, 1);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentMonth_end_date".equals(param)) {//"当月最后一天"
                            cal.setTime(new Date());
                            // MONTH + 1 then DATE 0 gives the last day of the current month. Both
                            // fields are set before the calendar recomputes, so the 31st does not
                            // overflow into a later month.
                            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)+1);
                            cal.set(Calendar.DATE, 0);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentYear_begin_date".equals(param)) {//"当年第一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.MONTH, 0);
                            cal.set(Calendar.DATE, 1);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentYear_end_date".equals(param)) {//"当年最后一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.MONTH, 11);
                            cal.set(Calendar.DATE, 31);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("lastMonth_begin_date".equals(param)) {//"上月第一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)-1);
                            cal.set(Calendar.DATE, 1);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("lastMonth_end_date".equals(param)) {//"上月最后一天"
                            cal.setTime(new Date());
                            // DATE 0 gives the last day of the previous month.
                            cal.set(Calendar.DATE, 0);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("lastYear_begin_date".equals(param)) {//"上年第一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-1);
                            cal.set(Calendar.MONTH, 0);
                            cal.set(Calendar.DATE, 1);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("lastYear_end_date".equals(param)) {//"上年最后一天"
                            cal.setTime(new Date());
                            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-1);
                            cal.set(Calendar.MONTH, 11);
                            cal.set(Calendar.DATE, 31);
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentYear".equals(param)) {//"当前年"
                            cal.setTime(new Date());
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                        if ("currentMonth".equals(param)) {//"当前月"
                            cal.setTime(new Date());
                            result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                        }
                    }


                } else if (param.length()>0) {
                    param = param.trim();
                    if (param.startsWith("'") && param.endsWith("'")) {
                        param = param.substring(1, param.length() - 1);
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (param.trim().length() == 10) {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    try {
                        Date date = sdf.parse(param);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        result = (cal.get(cal.DAY_OF_WEEK) - 1) + "";
                    } catch (Exception ex) {
                    }
                }
            }

            ValueValidator.validateValue(result);
            expression = expression.substring(0, index) + result + expression.substring(index + end + 1);
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }


    /**
     * Replaces sum([sub.field]) with the sum of that field over the request's rows, printed as a
     * double such as 6.0.
     */
    private String getSum2(String expression) throws FormulaConvertException {
        String targetKey = "sum";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            int end = expression.substring(index).indexOf(")");
            Double result = 0d;
            double sum = 0d;
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]
                param = param.trim();
                if (param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2){    //子表字段
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(kv[0]);
                        if(subFormObjs != null){
                            for (DataObject obj : subFormObjs) {
                                Property pro = obj.getType().getProperty(kv[1]);
                                if(pro == null){
                                    throw new FormulaConvertException();
                                }

                                // The SDO type name picks the getter; Decimal is read through
                                // getDouble.
                                if("IntObject".equals(pro.getType().getName())){
                                    result = (double)obj.getInt(kv[1]);
                                }else if("DoubleObject".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("FloatObject".equals(pro.getType().getName())){
                                    result = (double)obj.getFloat(kv[1]);
                                }else if("LongObject".equals(pro.getType().getName())){
                                    result = (double)obj.getLong(kv[1]);
                                }else if("Decimal".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }
                                ValueValidator.validateValue(result);
                                sum += result;
                            }
                            // The call is cut from the start index to just past ")".
                            expression = expression.substring(0, index) + sum + expression.substring(index + end + 1);
                        }
                    }
                }
            }
            ValueValidator.validateValue(result);
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }


    /**
     * Replaces aver([sub.field]) with the mean over all rows of the named sub-form.
     */
    private String getAver(String expression) throws FormulaConvertException {
        String targetKey = "aver";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            int end = expression.substring(index).indexOf(")");
            Double result = null;
            double sum = 0d;
            int count = 0;
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]
                param = param.trim();
                if (param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2){    //子表字段
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(kv[0]);
                        if(subFormObjs != null){
                            for (DataObject obj : subFormObjs) {
                                Property pro = obj.getType().getProperty(kv[1]);
                                if(pro == null){
                                    throw new FormulaConvertException();
                                }

                                if("IntObject".equals(pro.getType().getName())){
                                    result = (double)obj.getInt(kv[1]);
                                }else if("DoubleObject".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("LongObject".equals(pro.getType().getName())){
                                    result = (double)obj.getLong(kv[1]);
                                }else if("Decimal".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("FloatObject".equals(pro.getType().getName())){
                                    result = (double)obj.getFloat(kv[1]);
                                }
                                ValueValidator.validateValue(result);
                                sum += result;
                                count++;
                            }
                            // sum / count as doubles: rows 2, 4 and 9 give 15 / 3 = 5.0.
                            expression = expression.substring(0, index) + (sum/count) + expression.substring(index + end + 1);
                        }
                    }
                }
            }
            ValueValidator.validateValue(result);
            // Resuming at index + 1 skips a call left in place; after a replacement the literal at
            // index holds no "aver(", so the next call is still found.
            index = expression.indexOf(targetKey + "(", index + 1);
        }
        return expression;
    }


    /**
     * Replaces max([sub.field]) with the largest row value, 0.0 when the list is empty. A
     * non-field argument returns the text at once, leaving this and later max( calls unchanged.
     */
    private String getMax(String expression) throws FormulaConvertException {
        String targetKey = "max";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            int end = expression.substring(index).indexOf(")");
            Double result = null;
            double max = 0d;
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]
                param = param.trim();
                if (param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2){    //子表字段
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(kv[0]);
                        if(subFormObjs != null){
                            List<Double> numList = new ArrayList<Double>();
                            for (DataObject obj : subFormObjs) {
                                Property pro = obj.getType().getProperty(kv[1]);
                                if(pro == null){
                                    throw new FormulaConvertException();
                                }

                                if("IntObject".equals(pro.getType().getName())){
                                    result = (double)obj.getInt(kv[1]);
                                }else if("DoubleObject".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("LongObject".equals(pro.getType().getName())){
                                    result = (double)obj.getLong(kv[1]);
                                }else if("Decimal".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("FloatObject".equals(pro.getType().getName())){
                                    result = (double)obj.getFloat(kv[1]);
                                }
                                ValueValidator.validateValue(result);
                                numList.add(result);
                            }
                            if(numList.size() > 0) {
                                // Starting from the first value lets all-negative lists work: -3
                                // and -1 give -1.0.
                                max = numList.get(0);
                                for (int i = 1; i < numList.size(); i++) {
                                    double temp = numList.get(i);
                                    if (temp > max) {
                                        max = temp;
                                    }
                                }
                            }

                            expression = expression.substring(0, index) + max + expression.substring(index + end + 1);
                        }
                    }
                } else {
                    // This return ends the whole pass, so max( calls after a non-field one are not
                    // rewritten.
                    return expression;
                }
            }
            ValueValidator.validateValue(result);
            // Resuming at index + 1 skips a call whose rows were missing.
            index = expression.indexOf(targetKey + "(", index + 1);
        }
        return expression;
    }


    /**
     * Replaces min([sub.field]) with the smallest row value, 0.0 when the list is empty, and
     * returns early on a non-field argument like max.
     */
    private String getMin(String expression) throws FormulaConvertException {
        String targetKey = "min";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            int end = expression.substring(index).indexOf(")");
            Double result = null;
            double min = 0d;
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]
                param = param.trim();
                if (param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2){    //子表字段
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder.getRequest().getAttribute(kv[0]);
                        if(subFormObjs != null){
                            List<Double> numList = new ArrayList<Double>();
                            for (DataObject obj : subFormObjs) {
                                Property pro = obj.getType().getProperty(kv[1]);
                                if(pro == null){
                                    throw new FormulaConvertException();
                                }

                                if("IntObject".equals(pro.getType().getName())){
                                    result = (double)obj.getInt(kv[1]);
                                }else if("DoubleObject".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("LongObject".equals(pro.getType().getName())){
                                    result = (double)obj.getLong(kv[1]);
                                }else if("Decimal".equals(pro.getType().getName())){
                                    result = obj.getDouble(kv[1]);
                                }else if("FloatObject".equals(pro.getType().getName())){
                                    result = (double)obj.getFloat(kv[1]);
                                }
                                ValueValidator.validateValue(result);
                                numList.add(result);
                            }
                            if(numList.size() > 0) {
                                // Starting from the first value: rows 5, 2 and 8 give 2.0.
                                min = numList.get(0);
                                for (int i = 1; i < numList.size(); i++) {
                                    double temp = numList.get(i).doubleValue();
                                    if (temp < min) {
                                        min = temp;
                                    }
                                }
                            }

                            expression = expression.substring(0, index) + min + expression.substring(index + end + 1);
                        }
                    }
                } else {
                    return expression;
                }
            }
            ValueValidator.validateValue(result);
            index = expression.indexOf(targetKey + "(", index + 1);
        }
        return expression;
    }


    //将getInt(...)替换为整数值
    private String getInt(String expression, String keyName, DataObject subFormObj) throws FormulaConvertException {   //最终返回数字
        // Replaces getInt(x) with an int truncated toward zero: 7.9b gives 7 and -7.9 gives -7.
        String targetKey = "getInt";
        int index = expression.indexOf(targetKey + "(");
        while (index >= 0) {
            String result = null;
            int end = expression.substring(index).indexOf(")");
            if (end >= 0) {
                String param = expression.substring((index + targetKey.length() + 1), index + end);   //[xx.xx]?
                param = param.trim();
                // Row field: the SDO type picks the getter and the value is cast to int; unlisted
                // types go through getDouble.
                if (keyName != null && subFormObj != null &&  param.indexOf("[")==0 && param.endsWith("]") && param.contains(".")) {//子表数据
                    param = param.substring(1,param.length()-1);
                    String[] kv = param.split("\\.");
                    if(kv.length == 2 && keyName.equals(kv[0])){    //子表字段赋值
                        Property pro = subFormObj.getType().getProperty(kv[1]);
                        if(pro != null){    //子表字段赋值
                            if("IntObject".equals(pro.getType().getName())){
                                result = subFormObj.getInt(kv[1])+"";
                            }else if("LongObject".equals(pro.getType().getName())){
                                result = (int)subFormObj.getLong(kv[1])+"";
                            }else if("Decimal".equals(pro.getType().getName())){
                                result = (int)subFormObj.getDouble(kv[1])+"";
                            }else if("FloatObject".equals(pro.getType().getName())){
                                result = (int)subFormObj.getFloat(kv[1])+"";
                            }else{
                                result = (int)subFormObj.getDouble(kv[1])+"";
                            }
                        }
                    }
                } else {
                    try {
                        // A trailing b marks a number substituted from a field; it is removed
                        // before parsing, so 12b parses as 12.
                        if(param!=null && param.trim().endsWith("b")) { //去掉末尾的"b"
                            param = param.trim();
                            param = param.trim().substring(0,param.length()-1);
                        }
                        // Parse failures are swallowed and leave result null.
                        result = (int)Double.parseDouble(param) + "";
                    }catch (Exception ex){}
                }
            }

            ValueValidator.validateValue(result);
            // The call is always spliced out, so each pass shrinks the text and the loop ends.
            expression = expression.substring(0, index) + result + expression.substring(index + end + 1);
            index = expression.indexOf(targetKey + "(");
        }
        return expression;
    }


	/**
	 * 
	 * Function getMod 求余数
	 *
	 * @param formula
	 * @return 替换getMod调用后的公式
	 * @throws FormulaConvertException
	 */
	private String getMod(String formula,String keyName,DataObject subFormObj) throws FormulaConvertException{
		// Replaces getMod(a, b) with the int remainder a % b. Operands come from a row field or
		// from a literal truncated to int, so getMod(7.9, 3) gives 1.
		String methodName = "getMod";

		int beginIndex = formula.indexOf(methodName+"(");////第一个getMod的位置
		while(beginIndex>=0){
			Integer param1 = null;
			Integer param2 = null;
			// commaIndex is relative to the text after "getMod(".
			int commaIndex = (formula.substring(beginIndex+methodName.length()+1)).indexOf(",");////左括号到逗号的位置
			if(commaIndex>=0){
				//获取参数1
				String paramStr1 = formula.substring(beginIndex+methodName.length()+1,beginIndex+methodName.length()+1+commaIndex);
				paramStr1 = paramStr1.trim();
				//获取参数2
				int rightIndex = (formula.substring(beginIndex+methodName.length()+1+commaIndex+1)).indexOf(")");////逗号到右括号之间的位置
				if (rightIndex>=0) {
					String paramStr2 = formula.substring(beginIndex+methodName.length()+1+commaIndex+1,beginIndex+methodName.length()+1+commaIndex+rightIndex+1);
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
							if (paramStr1!=null&&paramStr1.trim().endsWith("b")) {
								paramStr1 = paramStr1.trim();
								paramStr1 = paramStr1.substring(0, paramStr1.length()-1);
							}
							param1 = (int)Double.parseDouble(paramStr1);
						} catch (Exception e) {}
					}
					// Second operand: a [key.field] reference reads the row, anything else is
					// parsed like the first operand, with a trailing b stripped.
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
					// The Java remainder takes the sign of the dividend: getMod(-7, 3) gives -1.
					int remainder = param1%param2;
					// The cut skips past the closing parenthesis. For "getMod(7,3)+1": start 0,
					// name length 6, commaIndex 1 and rightIndex 1 give end 11, so the result is
					// "1+1".
					formula = formula.substring(0, beginIndex) + remainder + formula.substring(beginIndex+methodName.length()+1+commaIndex+rightIndex+1+1);
				}
			}
			//下一个getMod
			beginIndex = formula.indexOf(methodName+"(");
		}
		return formula;
	}


	/**
	 * Midnight of this week's Monday, with Monday as the first day of the week.
	 */
	public static Date getTimesWeekmorning() {
		Calendar cal = Calendar.getInstance();
		// The six-field set zeroes hours, minutes and seconds; MILLISECOND keeps its current
		// value.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), 00, 00, 00);
		// The first day of week is set before DAY_OF_WEEK, so a Sunday maps back six days to its
		// Monday rather than forward.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return cal.getTime();
	}

	
	/**
	 * Sunday of the same week: Monday plus 6 days, still at midnight.
	 */
	public static Date getTimesWeeknight() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getTimesWeekmorning());
		cal.add(Calendar.DATE, 6);
		return cal.getTime();
	}

	
	/**
	 * Monday of the previous week: one week back, then DAY_OF_WEEK Monday. The time of day is
	 * kept, unlike in getTimesWeekmorning.
	 */
	public static Date getlastMonday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return cal.getTime();
	}

	
	/**
	 * Sunday ending the previous week. With Monday as the first day, Sunday is the last day of the
	 * Monday-based week one week back.
	 */
	public static Date getlastSunday() {
		Calendar cal = Calendar.getInstance();  
	    cal.setFirstDayOfWeek(Calendar.MONDAY);  
	    cal.add(Calendar.WEEK_OF_MONTH,-1);  
	    cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);  
		return cal.getTime();
	}

	
	/**
	 * First day of the current quarter at midnight. The month is snapped to 0, 3, 6 or 9 and the
	 * day set to 1. Example: in May it returns 1 April.
	 */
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
	          c.set(Calendar.DATE, 1);             
	          // Formatting then parsing with " 00:00:00" clears hours, minutes, seconds and
	          // milliseconds in one step. A failure is printed and null is returned.
	          now = longSdf.parse(shortSdf.format(c.getTime())+" 00:00:00");         
	      } catch (Exception e) {         
	           e.printStackTrace();         
	      }         
	      // null only when the format and parse step failed.
	      return now;
	}
  
	
	/**
	 * Three months before the current quarter start; in January to March this is 1 October of last
	 * year.
	 */
	public static Date getLastQuarterStartTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterStartTime());// 当季度的开始时间
		cal.add(Calendar.MONTH, -3);// 月分减3，上要一季度
		return cal.getTime();
	}

	
	/**
	 * Last day of the current quarter at midnight: 31 March, 30 June, 30 September or 31 December.
	 */
	public static Date getCurrentQuarterEndTime() {         
	      Calendar c = Calendar.getInstance();         
	      int currentMonth = c.get(Calendar.MONTH) + 1;         
	      SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
	      SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");     
	      Date now = null;           
	      try {         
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
	          // The same format and parse step as the start time clears the time of day.
	          now = longSdf.parse(shortSdf.format(c.getTime())+" 00:00:00");         
	      } catch (Exception e) {         
	           e.printStackTrace();         
	      }         
	      return now;
	}

	
	/**
	 * Current quarter end minus three months, then the day is set to that month's length. Example:
	 * 30 June minus three months is 30 March, which becomes 31 March.
	 */
	public static Date getLastQuarterEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentQuarterEndTime());// 当季度的结束时间
		cal.add(Calendar.MONTH, -3);// 月分减3，上要一季度	
		
		// Month lengths are set explicitly; February uses leapYear for 28 or 29.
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

	
	/**
	 * Gregorian rule: divisible by 4, except centuries unless divisible by 400. 2000 is leap, 1900
	 * is not, 2024 is.
	 */
	public static boolean leapYear(int year) {   
		boolean bLeap = false;   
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
	 * yyyy-MM-dd text, or an empty string for null.
	 */
	public static String convertDate2String(Date date){
		String sDate = "";
		if(date!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sDate = sdf.format(date);
		}
		return sDate;
	}

	
	
	/**
	 * Replaces up to 12 [...] spans from the left. A [keyName.field] span with a non-null row
	 * value becomes a literal; every other span, including a null field, becomes the text "null".
	 */
	private String getVarValue(String formula,String keyName,DataObject subFormObj) throws FormulaConvertException{

		int orgborTag = formula.indexOf("[");////第一个包含变量的位置
		int number = 0;//至多替换12次
		// number caps passes at 12; each pass replaces the leftmost span, so with more than 12
		// spans the rest stay untouched.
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
						// The property must exist and hold a value; otherwise value stays null.
						if(p!=null&&subFormObj.get(strs[1])!=null){
							value = subFormObj.get(strs[1])+"";
							String instanceClass = p.getType().getInstanceClass().getName();
							// Numeric classes get the b suffix; strings are escaped and
							// single-quoted, so ab'c becomes 'ab\'c'. Other classes, such as
							// dates, are spliced through toString.
							if("java.lang.Long".equals(instanceClass)||"java.lang.Integer".equals(instanceClass)||"java.lang.Float".equals(instanceClass)||"java.lang.Double".equals(instanceClass)||"java.math.BigDecimal".equals(instanceClass)){
								if(value!=null&&value.toString().trim().length()>0)
									value = value.toString().trim()+"b";
							}else if("java.lang.String".equals(instanceClass)){
								value = value.replace("\\", "\\\\").replace("'", "\\'");
								if(value!=null&&value.toString().trim().length()>0)
									value = "'"+value.toString().trim()+"'";	
							}
						}
					}
				}
			}
			// The span is cut from "[" to just past "]".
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

		// startIndex moves past any span that is not replaced, so unknown brackets such as
		// [sub.field] are skipped and left for later passes.
		int startIndex = 0;
		String value = null;
		
		int orgborTag = formula.indexOf("[");////第一个包含变量的位置
		int number = 0;//至多替换12次
		// The orgborTag >= startIndex test also ends the loop when no "[" remains: indexOf gives
		// -1, so orgborTag becomes startIndex - 1.
		while(orgborTag>=startIndex&&number<12){
			value = null;
			int endTag = (formula.substring(orgborTag)).indexOf("]");
			if(endTag>=0){
				String param = formula.substring(orgborTag+1,orgborTag+endTag);
				param = param.trim();
				// Names beginning with loger must also be in Formula.getOrgValList; they then
				// resolve from the current user.
				if(param.indexOf("loger")==0){
					List<String> orgVals = Formula.getOrgValList();
					boolean isOrgVal = false;
					for (String string : orgVals) {
						if(param.equals(string)){
							isOrgVal = true;
							break;
						}
					}
					// The current user is needed for every listed loger name.
					if(isOrgVal){
						MFUser user = MFormContext.getUser();
						if("loger_id".equals(param)){
							value = user.getUserId();
						}else if("loger_name".equals(param)){
							value = user.getUserName();
						}else if("loger_deptId".equals(param)){
							// Only the first department id is used; an empty list gives an empty
							// string.
							if(user.getDepIds()!=null&&user.getDepIds().size()>0)
								value = (String) user.getDepIds().get(0);
							else
								value = "";
						}else if("loger_deptName".equals(param)){
							if(user.getDepIds()!=null&&user.getDepIds().size()>0){
								try{
									String deptId = (String) user.getDepIds().get(0);
									// The department name comes from a SQL lookup with quotes
									// doubled; a failure is swallowed and leaves value null, so
									// the span is kept.
									String sql = "select dep_name from mf_org_dep where dep_id='"+String.valueOf(deptId).replace("'", "''")+"';";
									DataService ds = (DataService) MFormContext.getService("DataService");
									value = (String) ds.querySqlValue(sql, null, null);
								}catch(Exception e){}
							}else
								value = "";
						}else if("loger_orgId".equals(param)){
							// A null organisation id gives an empty string.
							if(user.getOrgId()!=null)
								value = user.getOrgId();
							else
								value = "";
						}else if("loger_topDeptId".equals(param)){
							List depIds = user.getDepIds();
							if(depIds!=null&&depIds.size()>0){
								String depId = (String) user.getDepIds().get(0);
								MFExecutionService service = (MFExecutionService) MFormContext.getSessionAttribute("ExecutionService");
								// Walks up parents until the parent is the configured root or
								// null; the last department below the root is the top department.
								String parentDepId = service.getIdentityService().getParentDepIdOfDep(depId);
								String orgId = MFSystemProperties.getInstance().getDepRootValue();
								// 向上查找直到根部门下的顶级部门
								while(parentDepId!=null&&!parentDepId.equals(orgId)){
									depId = parentDepId;
									parentDepId = service.getIdentityService().getParentDepIdOfDep(parentDepId);
								}
								// Example: with user department d3 under d2 under the root, d3's
								// parent is d2, d2's parent is the root, so the value is d2.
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
							// The top department's name is looked up the same way as the user's
							// own department name.
							if(topDepId!=null){
								if(user.getDepIds()!=null&&user.getDepIds().size()>0){
									try{
										String deptId = topDepId;
										String sql = "select dep_name from mf_org_dep where dep_id='"+String.valueOf(deptId).replace("'", "''")+"';";
										DataService ds = (DataService) MFormContext.getService("DataService");
										value = (String) ds.querySqlValue(sql, null, null);
									}catch(Exception e){}
								}else
									value = "";
							}
						}else{
							// Any other listed loger name resolves to the name of the user's
							// organisation.
							String orgId = user.getOrgId();
							if(orgId!=null){
								String sql = "select dep_name from mf_org_dep where dep_id='"+orgId.replace("'", "''")+"';";
								DataService ds = (DataService) MFormContext.getService("DataService");
								value = (String) ds.querySqlValue(sql, null, null);
							}else
								value = "";
						}
					}
					// Resolved values are single-quoted, for example user id u1 becomes 'u1'.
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
					// Date keywords must be in Formula.getDateValList; unknown names leave value
					// null and the span is skipped.
					if(isDate){
						Date date = new Date();
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						DateFormat df;
						df = new SimpleDateFormat("yyyy-MM-dd");
						// system_date gives today as yyyy-MM-dd.
						if("system_date".equals(param)){
							value = df.format(date);
						}else if("system_date_time".equals(param)){
							// "HH" is the 24-hour clock, 00 to 23.
							df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								value = df.format(date);
						}else if("system_time".equals(param)){
							// Calendar.HOUR_OF_DAY is the 24-hour clock, and the parts are not
							// padded, for example 15:5:9.
							value = calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND);
						}else if("currentMonth_begin_date".equals(param)){
							// DATE 1 gives the first day of this month.
							calendar.set(Calendar.DATE, 1);
							value = df.format(calendar.getTime());
						}else if("currentMonth_end_date".equals(param)){
							// 下月第0天即本月最后一天
							calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+1);
							calendar.set(Calendar.DATE, 0);
							value = df.format(calendar.getTime());
						}else if("currentYear_begin_date".equals(param)){
							calendar.set(Calendar.MONTH, 0);
							calendar.set(Calendar.DATE, 1);
							value = df.format(calendar.getTime());
						}else if("currentYear_end_date".equals(param)){
							// MONTH 12 with DATE 0 gives 31 December of this year.
							calendar.set(Calendar.MONTH, 12);
							calendar.set(Calendar.DATE, 0);
							value = df.format(calendar.getTime());
						}else if("lastMonth_begin_date".equals(param)){
							// MONTH minus 1 with DATE 1 gives the first day of last month; in
							// January this is December of last year.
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
							// Week and quarter keywords use the static helpers and are formatted
							// as yyyy-MM-dd.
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
							// currentQuarter gives 1 to 4; currentYear, currentMonth and
							// currentDay give zero-padded parts such as 2024, 03 and 07.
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
			// A replaced span keeps startIndex at its position, so the next search covers the
			// inserted text and what follows.
			if(value!=null){
				formula = formula.substring(0, orgborTag) + value + formula.substring(orgborTag+endTag+1);
				startIndex = orgborTag;
			}else
				startIndex = orgborTag+endTag+1;
			// 从上次位置之后继续查找，未替换的变量不再重复处理
			orgborTag = startIndex + formula.substring(startIndex).indexOf("[");
			number++;
		}
			
		
		return formula;
	}


	/**
	 * Quarter from the two-digit month: 1 to 3 gives 1, 4 to 6 gives 2, 7 to 9 gives 3, and
	 * anything else 4.
	 */
	private String getCurrentQuarter(Calendar calendar) {
		SimpleDateFormat dateFormat5 = new SimpleDateFormat("MM");
		String value = dateFormat5.format(calendar.getTime());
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

    /**
     * Replaces countif([sub.field], $[cond]$) with the number of rows whose condition holds, as a
     * double such as 2.0.
     */
    @SuppressWarnings("unchecked")
    private String getCountIfVal(String expression)
        throws Exception
    {
        
        String methodName = "countif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        // At most 15 passes; a call that cannot be resolved stays, and the cap ends the loop.
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            int value = 0;
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            // The first comma ends the first argument.
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                // The first argument is trimmed before the bracket test.
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                // begin is counted from the comma itself, so "$[" directly after the comma gives
                // 1.
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    // The condition spans from "$[" to the first "]$" in the whole text, both
                    // markers included.
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    // sec is counted from the last character of the condition. For
                    // "countif([a.b],$[x]$)" the search starts at index 18 and finds ")" at 19, so
                    // sec is 1 and the cut end is 7 + 1 + 5 + 5 + 1 + 1 = 20, the whole length.
                    if (sec >= 1)
                    {
                        // 定义返回值
                        double countValue = 0.0;
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                // Rows come from the request attribute named by the form part of
                                // the field.
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    
                                    // Each row evaluates the condition through
                                    // getConditionResult(expr, key, row), which strips $[ and ]$
                                    // first.
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        // Literal true or false is used directly; other results go
                                        // to getFlag, which treats blank as true and unparseable
                                        // text as false.
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        // getFlag returns a primitive boolean, so flag is never
                                        // null here; only a false flag skips the row.
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            continue;
                                        }
                                        
                                        // Every row that passes adds 1, whatever its field value.
                                        countValue += 1;
                                    }
                                    // 以计算结果替换函数，构建新串
                                    expression = expression.substring(0, beginIndex) + countValue
                                        + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                            + sec + 1);
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + countValue
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            // The search restarts from the beginning, so a replaced call is never found again.
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }

    
    /**
     * Replaces sumif([sub.field], $[cond]$) with the sum of the field over rows whose condition
     * holds. Example: rows 3 (true), 5 (false) and 2 (true) give 5.0.
     */
    @SuppressWarnings("unchecked")
    private String getSumIfVal(String expression)
        throws Exception
    {
        
        String methodName = "sumif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            // value holds the current row's number; it is reset to 0 before each call.
            Double value = Double.valueOf(0);
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    if (sec >= 1)
                    {
                        // 定义返回值
                        double sum = 0.0;
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                // Parsing of the arguments and the cut arithmetic are the same as
                                // in countif.
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        // A row with a false condition is skipped and value is
                                        // reset to 0.
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            value = Double.valueOf(0);
                                            continue;
                                        }
                                        
                                        // The field's SDO type picks the getter: IntObject,
                                        // DoubleObject, FloatObject, LongObject and Decimal use
                                        // typed getters.
                                        Property pro = subFormObj.getType().getProperty(names[1]);
                                        if (pro != null)
                                        {
                                            if ("IntObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getInt(names[1]));
                                            }
                                            else if ("DoubleObject".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("FloatObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getFloat(names[1]));
                                            }
                                            else if ("LongObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getLong(names[1]));
                                            }
                                            else if ("Decimal".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("String".equals(pro.getType().getName()))
                                            {
                                                try
                                                {
                                                    // A String field is parsed as a number and counts as
                                                    // 0 when it is not numeric, so "abc" adds nothing.
                                                    value = Double.valueOf(subFormObj.getString(names[1]));
                                                }
                                                catch (Exception ise)
                                                {
                                                    // 数据类型非数字的异常
                                                    value = Double.valueOf(0);
                                                }
                                            }
                                            
                                            ValueValidator.validateValue(value);
                                            
                                            // Only rows that pass the condition are summed.
                                            sum += value;
                                        }
                                        else
                                        {
                                            // A field the row's type lacks aborts the whole
                                            // formula with FormulaConvertException.
                                            throw new FormulaConvertException();
                                        }
                                    }
                                    // 以计算结果替换函数，构建新串
                                    expression = expression.substring(0, beginIndex) + sum
                                        + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                            + sec + 1);
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + sum
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            // The search restarts from the beginning after each pass.
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }

    
    /**
     * Replaces averif([sub.field], $[cond]$) with the mean over matching rows.
     */
    @SuppressWarnings("unchecked")
    private String getAverIfVal(String expression)
        throws Exception
    {
        
        String methodName = "averif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            Double value = Double.valueOf(0);
            // matchNo counts only rows that passed the condition and had the field. Example:
            // matches 4 and 8 give 12 / 2 = 6.0.
            int matchNo = 0;
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    if (sec >= 1)
                    {
                        // 定义返回值
                        double sum = 0.0;
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        // A row with a false condition is not counted in matchNo.
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            value = Double.valueOf(0);
                                            continue;
                                        }
                                        
                                        Property pro = subFormObj.getType().getProperty(names[1]);
                                        if (pro != null)
                                        {
                                            if ("IntObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getInt(names[1]));
                                            }
                                            else if ("DoubleObject".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("FloatObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getFloat(names[1]));
                                            }
                                            else if ("LongObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getLong(names[1]));
                                            }
                                            else if ("Decimal".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("String".equals(pro.getType().getName()))
                                            {
                                                try
                                                {
                                                    value = Double.valueOf(subFormObj.getString(names[1]));
                                                }
                                                catch (Exception ise)
                                                {
                                                    // 数据类型非数字的异常
                                                    value = Double.valueOf(0);
                                                }
                                            }
                                            
                                            ValueValidator.validateValue(value);
                                            
                                            sum += value;
                                            // matchNo is the divisor for the mean.
                                            matchNo++;
                                        }
                                        else
                                        {
                                            throw new FormulaConvertException();
                                        }
                                    }
                                    // 以计算结果替换函数，构建新串
                                    if (matchNo == 0)
                                    {
                                        // With no match the call becomes the literal "0.00" rather
                                        // than a division.
                                        expression = expression.substring(0, beginIndex) + "0.00"
                                            + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                                + sec + 1);
                                    }
                                    else
                                    {
                                        // sum / matchNo as a double, for example 6.0.
                                        expression = expression.substring(0, beginIndex) + sum / matchNo
                                            + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                                + sec + 1);
                                    }
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，没有匹配项，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + "0.00"
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }

    
    /**
     * Replaces maxif([sub.field], $[cond]$) with the largest value over matching rows; with no
     * match maxVal stays 0.0.
     */
    @SuppressWarnings("unchecked")
    private String getMaxIfVal(String expression)
        throws Exception
    {
        
        String methodName = "maxif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            Double value = Double.valueOf(0);
            double maxVal = 0.0;
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    if (sec >= 1)
                    {
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    // Matching values are collected first, then scanned.
                                    List<Double> maxList = new ArrayList<Double>();
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            value = Double.valueOf(0);
                                            continue;
                                        }
                                        
                                        Property pro = subFormObj.getType().getProperty(names[1]);
                                        if (pro != null)
                                        {
                                            if ("IntObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getInt(names[1]));
                                            }
                                            else if ("DoubleObject".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("FloatObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getFloat(names[1]));
                                            }
                                            else if ("LongObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getLong(names[1]));
                                            }
                                            else if ("Decimal".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("String".equals(pro.getType().getName()))
                                            {
                                                try
                                                {
                                                    value = Double.valueOf(subFormObj.getString(names[1]));
                                                }
                                                catch (Exception ise)
                                                {
                                                    // 数据类型非数字的异常
                                                    value = Double.valueOf(0);
                                                }
                                            }
                                            
                                            ValueValidator.validateValue(value);
                                            
                                            maxList.add(value);
                                        }
                                        else
                                        {
                                            throw new FormulaConvertException();
                                        }
                                    }
                                    // 求最大值
                                    if (maxList.size() > 0)
                                    {
                                        // Starting from the first matching value lets all-negative
                                        // matches work: -4 and -2 give -2.0.
                                        maxVal = maxList.get(0);
                                        
                                        for (int iNo = 1; iNo < maxList.size(); iNo++)
                                        {
                                            double temp = maxList.get(iNo).doubleValue();
                                            if (temp > maxVal)
                                            {
                                                maxVal = temp;
                                            }
                                        }
                                    }
                                    // 以计算结果替换函数，构建新串
                                    expression = expression.substring(0, beginIndex) + maxVal
                                        + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                            + sec + 1);
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + maxVal
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }

    
    /**
     * Replaces minif([sub.field], $[cond]$) with the smallest value over matching rows; with no
     * match minVal stays 0.0.
     */
    @SuppressWarnings("unchecked")
    private String getMinIfVal(String expression)
        throws Exception
    {
        
        String methodName = "minif";
        // 判断要解析函数名称
        int beginIndex = expression.indexOf(methodName + "(");
        // 循环替换字符串
        int ii = 0;
        // 最多可以处理15次计算
        int iMaxMove = 15;
        while (beginIndex >= 0 && ii < iMaxMove)
        {
            ii++;
            
            Double value = Double.valueOf(0);
            double minVal = 0.0;
            
            // 查找第一个逗号的位置
            int index = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (index >= 0)
            {
                // 第一个参数
                String fieldStr = expression.substring(beginIndex + methodName.length() + 1,
                    beginIndex + methodName.length() + index + 1);
                fieldStr = fieldStr.trim();
                // 现在开始第二个参数
                int begin = expression.substring(beginIndex + methodName.length() + index + 1).indexOf("$[");
                if (begin >= 1)
                {
                    // 从 $[ 到第一个 ]$ 之间的表达式字符，即为第二个参数
                    String conditionStr = expression.substring(beginIndex + methodName.length() + index + begin + 1,
                        expression.indexOf("]$") + 2);
                    conditionStr = conditionStr.trim();
                    // 查找函数的结束括号
                    int sec = expression.substring(beginIndex + methodName.length() + index + conditionStr.length() + 1).indexOf(")");
                    if (sec >= 1)
                    {
                        // 第一个参数，判断是否为表达式格式：[formName.fieldName]
                        if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains("."))
                        {
                            // 分解表达式，获取表名和字段名
                            fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
                            String[] names = fieldStr.split("\\.");
                            // 只处理 表单名.字段名 两段格式
                            if (names.length == 2)
                            {
                                String keyName = names[0];
                                List<DataObject> subFormList = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
                                if (subFormList != null && subFormList.size() > 0)
                                {
                                    // The list named maxList holds the matching values here as
                                    // well.
                                    List<Double> maxList = new ArrayList<Double>();
                                    for (DataObject subFormObj : subFormList)
                                    {
                                        // 判断该子表单条件是否成立
                                        // 处理第二个参数
                                        String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
                                        
                                        Boolean flag = null;
                                        if("true".equals(conditionVal)) {
                                            flag = true;
                                        }else if("false".equals(conditionVal)) {
                                            flag = false;
                                        } else {
                                            flag = getFlag(conditionVal);
                                        }
                                        
                                        if (flag != null && !flag.booleanValue())
                                        {
                                            value = Double.valueOf(0);
                                            continue;
                                        }
                                        
                                        Property pro = subFormObj.getType().getProperty(names[1]);
                                        if (pro != null)
                                        {
                                            if ("IntObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getInt(names[1]));
                                            }
                                            else if ("DoubleObject".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("FloatObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getFloat(names[1]));
                                            }
                                            else if ("LongObject".equals(pro.getType().getName()))
                                            {
                                                value = Double.valueOf(subFormObj.getLong(names[1]));
                                            }
                                            else if ("Decimal".equals(pro.getType().getName()))
                                            {
                                                value = subFormObj.getDouble(names[1]);
                                            }
                                            else if ("String".equals(pro.getType().getName()))
                                            {
                                                try
                                                {
                                                    value = Double.valueOf(subFormObj.getString(names[1]));
                                                }
                                                catch (Exception ise)
                                                {
                                                    // 数据类型非数字的异常
                                                    value = Double.valueOf(0);
                                                }
                                            }
                                            
                                            ValueValidator.validateValue(value);
                                            
                                            maxList.add(value);
                                        }
                                        else
                                        {
                                            throw new FormulaConvertException();
                                        }
                                    }
                                    // 求最小值
                                    if (maxList.size() > 0)
                                    {
                                        // Starting from the first matching value: 7, 3 and 5 give
                                        // 3.0.
                                        minVal = maxList.get(0);
                                        
                                        for (int iNo = 1; iNo < maxList.size(); iNo++)
                                        {
                                            double temp = maxList.get(iNo).doubleValue();
                                            if (temp < minVal)
                                            {
                                                minVal = temp;
                                            }
                                        }
                                    }
                                    // 以计算结果替换函数，构建新串
                                    expression = expression.substring(0, beginIndex) + minVal
                                        + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length()
                                            + sec + 1);
                                }
                                
                            }
                        }
                        else
                        {
                            // 非字段格式，直接以默认值替换
                            expression = expression.substring(0, beginIndex) + minVal
                                + expression.substring(beginIndex + methodName.length() + 1 + index + conditionStr.length() + sec
                                    + 1);
                        }
                    }
                }
            }
            
            ValueValidator.validateValue(value);
            beginIndex = expression.indexOf(methodName + "(");
        }
        
        return expression;
    }

	
	// **************公式支持方法**************
	// 包含指定角色方法
	// containRole('[child.roleId]')
	private String containRole(String formula, String keyName, DataObject subFormObj)
			throws FormulaConvertException {
		// Replaces containRole(x) with true or false depending on whether the current user's total
		// role ids contain x.
		String methodName = "containRole";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				// Outer single quotes are removed before the bracket test.
				if (param.startsWith("'") && param.endsWith("'")) {
					param = param.substring(1, param.length() - 1);
				}
				String roleId = null;
				if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
					String[] parts = param.split("\\.");
					if(parts.length==2 && keyName.equals(parts[0])){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if(pro == null){
							throw new FormulaConvertException();
						}
						roleId = subFormObj.getString(parts[1]);
					}
				}else{
					roleId = param;
				}
				// A missing role id stops the conversion with FormulaConvertException.
				if (roleId == null) {
					throw new FormulaConvertException();
				}
				// 判断是否包含指定的角色
				boolean flag = false;
				// Role ids are compared by exact string equality.
				MFUser user = MFormContext.getUser();
				List<String> roleIds = user.getTotalRoleIds();
				for (String role : roleIds) {
					if (roleId.equals(role)) {
						flag = true;
						break;
					}
				}
				if (flag) {
					value = "true";
				} else {
					value = "false";
				}
			}
			ValueValidator.validateValue(value);
			// The cut end is the position after "containRole(" plus endIndex plus 1, just past
			// ")".
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


	// 判断包含字符串方法
	// containStr([child.name] , '中国')
	// containStr([child.name] , '')
	// containStr('北京' , '中国')
	// containStr('北京','')
	public String containStr(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		// Replaces containStr(a, b) with whether a contains b; an empty b always gives true when a
		// resolves.
		String methodName = "containStr";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				// Two comma parts are taken as they are. More parts means a quoted argument held a
				// comma, so the text is split on quotes instead: containStr('a,b','b') gives parts
				// "", "a,b", "," and "b", and parts 1 and 3 are used.
				String[] params = param.split(",");
				String variable = "";
				String subStr = "";
				if (params.length == 2) {
					variable = params[0].trim();
					subStr = params[1].trim();
				} else if (params.length > 2) {
					params = param.split("'");
					variable = params[1].trim();
					subStr = params[3].trim();
				} else {
					// A single part, such as containStr(x), is an error.
					throw new FormulaConvertException();
				}

				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				if (subStr.startsWith("'") && subStr.endsWith("'")) {
					subStr = subStr.substring(1, subStr.length() - 1);
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				// indexOf("") is 0, which is why an empty second argument gives true.
				if (variableValue != null && variableValue.indexOf(subStr) >= 0) {
					value = "true";
				} else {
					value = "false";
				}
			}
			ValueValidator.validateValue(value);
			// The cut end is just past ")".
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


	// 获取逗号个数+1的值
	// selectCount('a,b,c')
	public String getSelectCount(String formula, DataObject subFormObj) {
		// Replaces selectCount('a,b,c') with the number of comma-separated items, 3 here; an empty
		// argument gives 0.
		String methodName = "selectCount";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				// Quotes are removed only as a matching outer pair.
				if (param.startsWith("'") && param.endsWith("'")) {
					param = param.substring(1, param.length() - 1);
				}
				if (param.length() == 0) {
					value = "0";
				} else {
					// split drops trailing empty strings, so 'a,b,' counts 2.
					value = param.split(",").length + "";
				}
			}
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}

		return formula;
	}


	// 获取字符串长度
	// strLength([child.name])
	// strLength('中国')
	// strLength('')
	public String strLength(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		// Replaces strLength(x) with the character count of the unquoted text or a row field:
		// strLength('abc') gives 3.
		String methodName = "strLength";
		int beginIndex = formula.indexOf(methodName + "(");
		int value = 0;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				// Exactly one comma part is required, so a comma in the argument is an error.
				if(params.length!=1){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
				}
				
				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				if (variableValue != null) {
					// length counts UTF-16 units; each of the common CJK characters counts 1.
					value = variableValue.length();
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


	// 转为大写
	// toUpperCase([child.name])
	public String toUpperCase(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		// Replaces toUpperCase(x) with the text upper-cased in the default locale. The result is
		// spliced without quotes, so 'abc' becomes ABC.
		String methodName = "toUpperCase";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = "";
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				if(params.length!=1){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
				}
				
				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				if (variableValue != null) {
					// Upper-casing happens only when the value resolved.
					value = variableValue.toUpperCase();
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


	// 转为小写方法
	// toLowerCase([child.name])
	public String toLowerCase(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		// Replaces toLowerCase(x) with the text lower-cased in the default locale, spliced without
		// quotes.
		String methodName = "toLowerCase";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = "";
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				if(params.length!=1){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
				}
				
				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				if (variableValue != null) {
					value = variableValue.toLowerCase();
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value + formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


	// 截取字符串方法
	// subStrStart('abcdefg', 3);
	public String subStrStart(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		// Replaces subStrStart(s, n) with the first n characters: subStrStart('abcdefg', 3) gives
		// abc. An n larger than the text throws StringIndexOutOfBoundsException.
		String methodName = "subStrStart";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = "";
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				String lengthStr = "";
				if(params.length!=2){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
					lengthStr = params[1].trim();
				}
				
				if (variable.startsWith("'") && variable.endsWith("'")) {
					variable = variable.substring(1, variable.length() - 1);
				}
				int length = 0;
				try{
					// A length that is not an integer is a conversion error.
					length = Integer.valueOf(lengthStr);
				}catch(Exception e){
					throw new FormulaConvertException();
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				if (variableValue != null) {
					// substring(0, n) on the unquoted value.
					value = variableValue.substring(0, length);
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value
					+ formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


	// 截取字符串后面内容方法
	// subStrEnd('abcdefg', 3);
	public String subStrEnd(String formula, DataObject subFormObj)
			throws FormulaConvertException {
		// Replaces subStrEnd(s, n) with the last n characters: subStrEnd('abcdefg', 3) gives efg.
		String methodName = "subStrEnd";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = "";
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				String[] params = param.split(",");
				String variable = "";
				String lengthStr = "";
				if(params.length!=2){
					throw new FormulaConvertException();
				}else{
					variable = params[0].trim();
					lengthStr = params[1].trim();
				}
				if (variable != null) {
					variable = variable.trim();
					if (variable.startsWith("'") && variable.endsWith("'")) {
						variable = variable.substring(1, variable.length() - 1);
					}
				}
				int length = 0;
				try{
					length = Integer.valueOf(lengthStr);
				}catch(Exception e){
					throw new FormulaConvertException();
				}
				String variableValue = null;
				if (subFormObj != null && variable.indexOf("[") == 0 && variable.endsWith("]") && variable.contains(".")) {
					String[] parts = variable.split("\\.");
					if(parts.length==2){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						variableValue = subFormObj.getString(parts[1]);
					}
				} else {
					variableValue = variable;
				}
				
				// If the text is not longer than n, value keeps its previous content, initially
				// empty.
				if (variableValue != null && variableValue.length() > length) {
					value = variableValue.substring(variableValue.length() - length);
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value
					+ formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


	// 判断是否为空
	// isNull([child.title])
	private String isNull(String formula, String keyName, DataObject subFormObj)
			throws FormulaConvertException {
		// Replaces isNull(x) with true or false. As literal text, null, '' or empty is true and
		// anything else false.
		String methodName = "isNull";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
					String[] parts = param.split("\\.");
					if(parts.length==2 && keyName.equals(parts[0])){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						Object obj = subFormObj.get(parts[1]);
						// A row field counts as null when it is null or the string ''.
						if(obj == null || "''".equals(obj)){
							value = "true";
						}else{
							value = "false";
						}
					}
				} else {
					// For literals, "null" and "''" both count as empty; for example isNull('')
					// gives true and isNull(5) gives false.
					if(param == null || "null".equals(param) || "''".equals(param)){
						value = "true";
					}else if(param!=null && param.length()>0){
						value = "false";
					}else{
						value = "true";
					}
					
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value
					+ formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;

	}


	// 判断是否不为空
	// isNotNull([child.title])
	private String isNotNull(String formula, String keyName, DataObject subFormObj)
			throws FormulaConvertException {
		// Opposite of isNull, except that a row field of only blanks also counts as empty.
		String methodName = "isNotNull";
		int beginIndex = formula.indexOf(methodName + "(");
		String value = null;
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex + methodName.length() + 1).indexOf(")");
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + 1 + endIndex);
				param = param.trim();
				if (keyName != null && subFormObj != null && param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
					String[] parts = param.split("\\.");
					if(parts.length==2 && keyName.equals(parts[0])){
						Property pro = subFormObj.getType().getProperty(parts[1]);
						if (pro == null) {
							throw new FormulaConvertException();
						}
						Object obj = subFormObj.get(parts[1]);
						// A field of spaces gives false here.
						if(obj == null || obj.toString().trim().length()<=0 || "''".equals(obj)){
							value = "false";
						}else{
							value = "true";
						}
					}
				} else {
					if(param == null || "null".equals(param) || "''".equals(param)){
						value = "false";
					}else if(param!=null && param.length()>0){
						value = "true";
					}else{
						value = "false";
					}
					
					
				}
			}
			ValueValidator.validateValue(value);
			formula = formula.substring(0, beginIndex) + value
					+ formula.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;

	}


	// 判断是包含字符串的值
	// include([child.title],'大')
	private String include(String formula, DataObject obj) throws FormulaConvertException {
		// Replaces include(field, text) with " true " or " false ", padded by spaces.
		String methodName = "include";
		int beginIndex = formula.indexOf(methodName + "(");
		int count = 0;
		while (beginIndex >= 0 && count < 15) {
			count++;
			int endIndex = formula.substring(beginIndex).indexOf(")");
			boolean result = false;
			if (endIndex >= 0) {
				String param = formula.substring(beginIndex + methodName.length() + 1, beginIndex + endIndex);
				param = param.trim();

				// Anything but exactly two comma parts gives false.
				String[] params = param.split("\\,");
				if (params.length != 2) {
					result = false;
				} else {
					param = params[0];
					String strValue = params[1];

					// The first argument loses its outer characters; for a [x.field] reference the
					// row's String field is used instead.
					String paramValue = param.substring(1, param.length() - 1);
					if (param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
						param = param.substring(1, param.length() - 1);
						String[] parts = param.split("\\.");
						if(parts.length==2){
							Property pro = obj.getType().getProperty(parts[1]);
							if (pro != null && "String".equals(pro.getType().getName())) {
								paramValue = obj.getString(parts[1]);
							}
						}
					}

					if (paramValue != null && paramValue.indexOf(strValue) >= 0) {
						result = true;
					}

				}

				// The padding spaces keep the boolean apart from neighbouring tokens.
				formula = formula.substring(0, beginIndex) + " " + result + " " + formula.substring(beginIndex + endIndex + 1);
			}

			beginIndex = formula.indexOf(methodName + "(");
		}
		return formula;
	}


    /**
     * 计算 unInclude(字段, 值)：字段值不包含该值时替换为 true，否则为 false
     * @throws FormulaConvertException 
     */
    private String unInclude(String text, DataObject dataObj) throws FormulaConvertException {
        // Mirror of include: " true " when the value does not contain the text.
        String methodName = "unInclude";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex).indexOf(")");
            if (endIndex >= 0) {
                String param = text.substring(beginIndex + methodName.length() + 1, beginIndex
                        + endIndex);
                param = param.trim();
                String[] params = param.split("\\,");
                if (params.length != 2) {
                    value = "false";
                } else {
                    param = params[0];
                    String strValue = params[1];
                    String paramValue = param.substring(1, param.length() - 1);
                    if (param.indexOf("[") == 0 && param.endsWith("]") && param.contains(".")) {
                        param = param.substring(1, param.length() - 1);
                        String[] strs = param.split("\\.");
                        if (strs.length == 2) {
                            Property pro = dataObj.getType().getProperty(strs[1]);
                            if (pro != null && "String".equals(pro.getType().getName())) {
                                paramValue = dataObj.getString(strs[1]);
                            }
                        }
                    }
                    if (paramValue != null && paramValue.indexOf(strValue) < 0) {
                        value = "true";
                    } else {
                        value = "false";
                    }
                }

                // As in include, the result is padded by spaces.
                text = text.substring(0, beginIndex) + " " + value + " "
                        + text.substring(beginIndex + endIndex + 1);
            }
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }


    /**
     * 取得当前流水号
     */
    private String getSeqId(String text) {
        // Replaces getNextSeqNo('key') with the next sequence id from the execution service for
        // that key.
        String methodName = "getNextSeqNo";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            // The argument is cut from one character past "(" to one before ")", dropping the
            // usual quotes; any remaining quote is trimmed after.
            String param = text.substring(beginIndex + methodName.length() + 2, beginIndex
                    + methodName.length() + 1 + endIndex - 1);
            param = param.trim();
            if (param.startsWith("'")) {
                param = param.substring(1);
            }
            if (param.endsWith("'")) {

                param = param.substring(0, param.length() - 1);
            }
            // Each call is resolved separately, so two calls in one text ask the service twice.
            value = MFormContext.getExecutionService().getNextSeqId(param);

            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }


    /**
     * 数字转换为中文大写
     * @throws FormulaConvertException 
     */
    private String getConvertToUpNum(String text, String keyName, DataObject subFormObj)
            throws FormulaConvertException {
        // Replaces getConvertToUpNum(x) with NumberToChn of a row field or the literal argument.
        String methodName = "getConvertToUpNum";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                String param = text.substring(beginIndex + methodName.length() + 1, beginIndex
                        + methodName.length() + 1 + endIndex);
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0
                        && param.endsWith("]") && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro == null) {
                            throw new FormulaConvertException();
                        } else {
                            Object fieldValue = subFormObj.get(strs[1]);
                            if (fieldValue != null) {
                                value = NumberToChn(fieldValue.toString());
                            }
                        }
                    }
                } else if (param != null && param.length() > 0) {
                    // A literal argument is passed as written to NumberToChn, which returns it
                    // unchanged when it is not numeric.
                    value = NumberToChn(param);
                }
            }
            ValueValidator.validateValue(value);

            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }


    /**
     * 中文大写转换为数字
     * @throws FormulaConvertException 
     */
    private String getConvertToLowNum(String text, String keyName, DataObject subFormObj)
            throws FormulaConvertException {
        // Replaces getConvertToLowNum(x) with the number parsed by ChnStringToNumber from a row
        // field or the literal argument.
        String methodName = "getConvertToLowNum";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                String param = text.substring(beginIndex + methodName.length() + 1, beginIndex
                        + methodName.length() + 1 + endIndex);
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0
                        && param.endsWith("]") && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro == null) {
                            throw new FormulaConvertException();
                        } else {
                            Object fieldValue = subFormObj.get(strs[1]);
                            if (fieldValue != null) {
                                value = ChnStringToNumber(fieldValue.toString());
                            }
                        }
                    }
                } else if (param != null && param.length() > 0) {
                    // ChnStringToNumber strips one quote pair itself, so a quoted literal works.
                    value = ChnStringToNumber(param);
                }
            }
            ValueValidator.validateValue(value);

            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }


    /**
     * 数字转换为大写金额
     * @throws FormulaConvertException 
     */
    private String getConvertToMonNum(String text, String keyName, DataObject subFormObj)
            throws FormulaConvertException {
        // Rewrites each matched call with NumToMoney of a row field or the literal argument.
        String methodName = "getConvertToUpNum";
        String value = null;
        int beginIndex = text.indexOf(methodName + "(");

        int count = 0;// 防止死循环
        while (beginIndex >= 0 && count < 15) {
            count++;
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                String param = text.substring(beginIndex + methodName.length() + 1, beginIndex
                        + methodName.length() + 1 + endIndex);
                param = param.trim();
                if (keyName != null && subFormObj != null && param.indexOf("[") == 0
                        && param.endsWith("]") && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length == 2 && keyName.equals(strs[0])) {
                        Property pro = subFormObj.getType().getProperty(strs[1]);
                        if (pro == null) {
                            throw new FormulaConvertException();
                        } else {
                            Object fieldValue = subFormObj.get(strs[1]);
                            if (fieldValue != null) {
                                value = NumToMoney(fieldValue.toString());
                            }
                        }
                    }
                } else if (param != null && param.length() > 0) {
                    value = NumToMoney(param);
                }
            }
            ValueValidator.validateValue(value);

            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }




    /**
     * 阿拉伯数字转换为中文
     */
    public static String NumberToChn(String number) {
        // Spells a decimal string with CHN_NUMBER digits: the integer part in four-digit groups
        // with place and group units, the fraction digit by digit after a separator. Non-numeric
        // input is returned unchanged. Example: 10005 becomes CHN_NUMBER[1], CHN_UNIT_SECTION[1],
        // CHN_NUMBER[0], CHN_NUMBER[5].
        String intPart = null;
        String end = null;
        try {
            // Each fractional digit is replaced by its numeral in turn.
            if (number.contains(".")) {
                intPart = number.substring(0, number.indexOf("."));
                end = number.substring(number.indexOf(".") + 1, number.length());
                for (int i = 0; i < 10; i++) {
                    end = end.replace(i + "", CHN_NUMBER[i]);
                }
            } else {
                intPart = number;
            }

            BigInteger head = new BigInteger(intPart);
            StringBuffer returnStr = new StringBuffer();
            StringBuffer sectionStr = new StringBuffer();
            Boolean needZero = false;
            int pos = 0;// 节
            // Zero alone becomes the zero numeral.
            if (head.compareTo(new BigInteger("0")) == 0) {
                returnStr.insert(0, CHN_NUMBER[0]);
            }
            while (head.compareTo(new BigInteger("0")) == 1) {
                // 除以10000的余数
                int section = Integer.parseInt(head.mod(new BigInteger("10000")).toString());
                // needZero from the lower group inserts a zero numeral between groups when that
                // group was above 0 but below 1000, as between the 1 and the 5 of 10005.
                if (needZero) {
                    returnStr.insert(0, CHN_NUMBER[0]);
                }
                String sectionToChn = SectionNumToChn(section);
                // A group of 0 gets no group unit, so 100000000 becomes CHN_NUMBER[1] followed
                // only by CHN_UNIT_SECTION[2].
                sectionToChn += section != 0 ? CHN_UNIT_SECTION[pos] : CHN_UNIT_SECTION[0];
                returnStr.insert(0, sectionToChn);
                // Groups are built from the lowest up, each inserted at the front.
                needZero = section < 1000 && section > 0;

                head = head.divide(new BigInteger("10000"));
                pos++;
            }
            String result = "";
            // The fractional part follows the separator character.
            if (number.contains(".")) {
                result = returnStr.toString() + "点" + end.toString();
            } else {
                result = returnStr.toString();
            }
            return result;
        } catch (Exception e) {
            return number;
        }
    }


    /**
     * 将段内数字转换为中文
     */
    public static String SectionNumToChn(int section) {
        // Spells 0 to 9999 from the lowest digit up. A run of zeros between non-zero digits yields
        // one zero numeral and trailing zeros none. Example: 1005 gives 1 with CHN_UNIT[3], a
        // zero, then 5; 0 gives an empty string.
        StringBuffer returnStr = new StringBuffer();
        int unitPos = 0;// 节内位
        Boolean zero = true;
        while (section > 0) {
            int v = section % 10;
            // zero starts true, so zeros below the lowest non-zero digit add nothing: 1200 gives 1
            // with CHN_UNIT[3] and 2 with CHN_UNIT[2].
            if (v == 0) {
                if ((section == 0) || !(zero == true)) {
                    zero = true;// 需要补入一个零
                    returnStr.insert(0, CHN_NUMBER[v]);
                }
            } else {
                zero = false;// 不需要补零
                // A non-zero digit takes its place suffix.
                StringBuffer tempStr = new StringBuffer(CHN_NUMBER[v]);
                tempStr.append(CHN_UNIT[unitPos]);
                returnStr.insert(0, tempStr);
            }
            unitPos++;
            section = section / 10;
        }
        return returnStr.toString();
    }


    /**
     * 节大写与数字对应关系
     *
     */
    public static class Chn_Name_value {
        /**
         * A unit character, its multiplier and whether it closes a group: true for the 10^4, 10^8
         * and 10^12 units.
         */
        String name;
        BigInteger value;
        Boolean secUnit;

        public Chn_Name_value(String name, BigInteger value, Boolean secUnit) {
            this.name = name;
            this.value = value;
            this.secUnit = secUnit;
        }
    }


    /**
     * Units in ascending order from 10 to 10^12; ChnUnitToValue returns an index into this array.
     */
    static Chn_Name_value[] chnNameValue = { new Chn_Name_value("拾", BigInteger.valueOf(10),
            Boolean.FALSE), new Chn_Name_value("佰", BigInteger.valueOf(100), Boolean.FALSE),
            new Chn_Name_value("仟", BigInteger.valueOf(1000), Boolean.FALSE),
            new Chn_Name_value("万", BigInteger.valueOf(10000), Boolean.TRUE),
            new Chn_Name_value("亿", BigInteger.valueOf(100000000), Boolean.TRUE),
            new Chn_Name_value("万亿", new BigInteger("1000000000000"), Boolean.TRUE) };


    /**
     * Digit value of one numeral character, or -1.
     */
    public static int ChnNumToValue(String str) {
        for (int i = 0; i < CHN_NUMBER.length; i++) {
            if (str.equals(CHN_NUMBER[i])) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Index of a unit name in chnNameValue, or -1.
     */
    public static int ChnUnitToValue(String str) {
        for (int i = 0; i < chnNameValue.length; i++) {
            if (str.equals(chnNameValue[i].name)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * 中文大写转数字
     */
    public static String ChnStringToNumber(String text) {
        // Parses a spelled number back to digits. Example: 1, the 1000 unit, 2, the 100 unit gives
        // 1200.
        if (text != null) {
            text = text.trim();
            if (text.startsWith("'") && text.endsWith("'")) {
                text = text.substring(1, text.trim().length() - 1);
            }
        }
        // Everything from the whole-amount suffix on is cut.
        int indexStart = text.indexOf("元整");
        if (indexStart >= 0) {
            text = text.substring(0, indexStart);
        }
        String head = null;
        String end = null;
        try {
            // The fraction after the separator is mapped back digit by digit.
            if (text.contains("点")) {
                head = text.substring(0, text.indexOf("点"));
                end = text.substring(text.indexOf("点") + 1, text.length());
                for (int i = 0; i < 10; i++) {
                    end = end.replace(CHN_NUMBER[i], i + "");
                }
            } else {
                head = text;
            }
            BigInteger returnNumber = new BigInteger("0");
            BigInteger section = new BigInteger("0");
            int pos = 0;
            BigInteger number = new BigInteger("0");
            while (pos < head.length()) {
                // A digit is held in number until the next character: a unit multiplies it, and a
                // digit at the end is added directly.
                int num = ChnNumToValue(head.substring(pos, pos + 1));
                if (num >= 0) {
                    number = BigInteger.valueOf(num);
                    pos++;
                    if (pos < head.length()) {
                        continue;

                    }
                    section = section.add(number);
                    returnNumber = returnNumber.add(new BigInteger(String.valueOf(section)));
                    break;

                } else {
                    int chnNameValueIndex = 0;
                    // A 10^4 unit followed by the 10^8 unit is the combined 10^12 unit. The
                    // pointer moves one character, so the next step reads the 10^8 unit alone and
                    // adds 0, since section and number are already 0.
                    if ("万".equals(head.substring(pos, pos + 1))) {
                        if (head.length() >= pos + 2
                                && "亿".equals(head.substring(pos + 1, pos + 2))) {
                            chnNameValueIndex = ChnUnitToValue("万亿");
                        } else {
                            chnNameValueIndex = ChnUnitToValue(head.substring(pos, pos + 1));
                        }
                    } else {
                        chnNameValueIndex = ChnUnitToValue(head.substring(pos, pos + 1));
                    }
                    // Group units multiply the running section with the pending digit and move it
                    // into the total: 3 then the 10^4 unit gives 30000.
                    if (chnNameValue[chnNameValueIndex].secUnit) {
                        section = section.add(number);
                        section = section.multiply(chnNameValue[chnNameValueIndex].value);
                        returnNumber = returnNumber.add(new BigInteger(String.valueOf(section)));
                        section = new BigInteger("0");
                    } else {
                        // Place units multiply only the pending digit: 3 then the 100 unit adds
                        // 300 to the section.
                        section = section.add(number.multiply(chnNameValue[chnNameValueIndex].value));
                    }
                    pos++;
                    number = new BigInteger("0");
                }
                if (pos < head.length()) {
                    continue;
                }
                // At the end, whatever remains in section is added.
                returnNumber = returnNumber.add(new BigInteger(String.valueOf(section)));
                break;
            }
            if (text.contains("点")) {
                return returnNumber.toString() + "." + end;
            } else {
                return returnNumber.toString();
            }
        } catch (Exception e) {
            // A parse failure prints the stack trace and returns the trimmed text.
            e.printStackTrace();
            return text;
        }
    }


    public static String NumToMoney(String number) {
        // Exactly "0" has its own literal; "0.00" goes through the general path.
        if ("0".equals(number)) {
            return "零元整";
        }
        try {
            if (number == null || number.length() <= 0) {
                return null;
            } else {

                BigDecimal bigDecimal = new BigDecimal(number);
                bigDecimal = bigDecimal.multiply(new BigDecimal(100));
                // Scaling by 100 and toBigInteger truncates toward zero: 12.345 gives 1234, whose
                // last two digits 34 are the tenths and hundredths.
                String strVal = String.valueOf(bigDecimal.toBigInteger());
                // head holds the integer digits and end the two decimal digits.
                String head = strVal.substring(0, strVal.length() - 2);
                String end = strVal.substring(strVal.length() - 2);
                String endMoney = "";
                String headMoney = "";
                String middleMoney = "";
                // An end of 00 takes the whole-amount suffix; otherwise the 元 unit separates the
                // integer part from the decimals.
                if ("00".equals(end)) {
                    endMoney = "元整";
                } else {
                    middleMoney = "元";
                    // A non-zero tenth adds its numeral and 角, plus 整 when the hundredth is 0.
                    if (!end.substring(0, 1).equals("0")) {
                        endMoney = endMoney
                                + CHN_NUMBER[Integer.valueOf(end.substring(0, 1)).intValue()]
                                + "角";
                        if (end.length() == 1 || end.substring(1, 2).equals("0")) {
                            endMoney += "整";
                        }
                    } else if (end.substring(0, 1).equals("0") && !end.substring(1, 2).equals("0")) {
                        endMoney += "零";
                    }
                    if (!end.substring(1, 2).equals("0")) {
                        endMoney = endMoney
                                + CHN_NUMBER[Integer.valueOf(end.substring(1, 2)).intValue()]
                                + "分";
                    }
                }

                char[] chars = head.toCharArray();
                Map<String, Boolean> map = new HashMap<String, Boolean>();
                boolean zeroKeepFlag = false;
                int vidxtemp = 0;
                // Digits are walked from the left; idx is the place in a four-digit group and vidx
                // the group, both counted from the right. For 12345 the 1 has idx 0 and vidx 1.
                for (int i = 0; i < chars.length; i++) {
                    // 计算单位位置
                    int idx = (chars.length - 1 - i) % 4;
                    // 计算段位
                    int vidx = (chars.length - 1 - i) / 4;
                    // Each character is a decimal digit, so it indexes CHN_NUMBER.
                    String s = CHN_NUMBER[Integer.valueOf(String.valueOf(chars[i]))];
                    if (!"零".equals(s)) {
                        headMoney = headMoney + s + CHN_UNIT[idx] + CHN_UNIT_SECTION[vidx];
                        zeroKeepFlag = false;
                    } else {
                        // A zero is written at most once per group and never for the last digit;
                        // map records which groups already have one.
                        if (!(i == chars.length - 1)
                                && map.get("zero" + vidx) == null) {
                            headMoney += s;
                            zeroKeepFlag = true;
                            map.put("zero" + vidx, true);
                        }
                        headMoney = headMoney;
                    }
                    // vidxtemp stays 0, so for every digit outside the lowest group, and for the
                    // last digit, all copies of the current group unit are removed and one is
                    // appended at the end.
                    if ((vidxtemp != vidx) || (i == chars.length - 1)) {
                        headMoney = headMoney.replaceAll(CHN_UNIT_SECTION[vidx], "");
                        headMoney += CHN_UNIT_SECTION[vidx];
                    }
                    // When a zero was written and a group boundary is reached, every 零 written so
                    // far is removed.
                    if (zeroKeepFlag && ((chars.length - 1 - i) % 4 == 0)) {
                        headMoney = headMoney.replaceAll("零", "");
                    }
                }
                // Integer spelling, then the separator unit, then the decimal part.
                return headMoney + middleMoney + endMoney;
            }
        } catch (Exception e) {
            return number;
        }
    }


    /**
     * 取得当前流程ID
     */
    private String getCurProcessId(String text) {
        // Replaces getCurProcessId() with the quoted pdid request parameter, 'null' when absent.
        // Without a ")" the cut still removes the name and "(", so the loop always ends.
        String methodName = "getCurProcessId";
        String value = "'" + MFormContext.getParameter("pdid") + "'";
        int beginIndex = text.indexOf(methodName + "(");

        while (beginIndex >= 0) {
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            // The cut end is just past ")" when one is present.
            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }


    /**
     * 取得当前活动ID
     */
    private String getCurActId(String text) {
        // Replaces getCurActId() with the quoted adid request parameter, in the same way as
        // getCurProcessId.
        String methodName = "getCurActId";
        String value = "'" + MFormContext.getParameter("adid") + "'";
        int beginIndex = text.indexOf(methodName + "(");

        while (beginIndex >= 0) {
            int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");
            text = text.substring(0, beginIndex) + value
                    + text.substring(beginIndex + methodName.length() + 1 + endIndex + 1);
            beginIndex = text.indexOf(methodName + "(");
        }

        return text;
    }


	/** Replaces each differTimeBiz(a, b) call with the working time between the two dates (at most 15 calls). */
	private String getDifferTimeBiz(String expression, String keyName, DataObject subFormObj) throws FormulaConvertException {
		String methodName = "differTimeBiz";
		int beginIndex = expression.indexOf(methodName+"(");
        int count = 0;
        while( beginIndex >= 0 ){
        	// The cap is checked at the top of each pass; a call without a comma or ")" stays in
        	// place, so the cap is what ends the loop.
        	if(count>=15){
        		break;
        	}
        	count++;
            Long day1 = null;
            Long day2 = null;
            int i = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (i >= 0){
            	String firstParam = expression.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + i + 1);
            	firstParam= firstParam.trim();
            	int j = expression.substring(beginIndex + methodName.length() + 1 + i).indexOf(")");
            	if (j >= 0){
            		String secondParam = expression.substring(beginIndex + methodName.length() + 1 + i + 1, beginIndex + methodName.length() + 1 + i + j);
					secondParam = secondParam.trim();
					if (keyName != null && subFormObj != null && firstParam.indexOf("[") == 0 && firstParam.endsWith("]") && firstParam.contains(".")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						String[] strs = firstParam.split("\\.");
						if (strs.length == 2 && keyName.equals(strs[0])) {
							Date date = subFormObj.getDate(strs[1]);
							if (date != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								day1 = calendar.getTime().getTime();
							}
						}
					} else if (firstParam.indexOf("[") == 0 && firstParam.endsWith("]")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						boolean flag = false;
						List<String> dateVars = Formula.getDateValList();
						for (String dateVal : dateVars) {
							if (firstParam.equals(dateVal)) {
								flag = true;
								break;
							}
						}
						if (flag) {
							Calendar calendar = Calendar.getInstance();
							// Any listed name starting with system takes the current time; the
							// time of day is kept for every keyword.
							if (firstParam.indexOf("system") == 0) {
								calendar.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							}
							if ("currentYear_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("lastMonth_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("currentYear".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							if ("currentMonth".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							if ("currentDay".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							day1 = calendar.getTime().getTime();
						}
					} else if (firstParam.length() > 0) {
						// Literals are parsed only as yyyy-MM-dd HH:mm:ss; a parse failure leaves
						// the value null.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							java.util.Date date = df.parse(firstParam);
							day1 = date.getTime();
						} catch (ParseException e) {
						}
					}
					
					if (keyName != null && subFormObj != null && secondParam.indexOf("[") == 0 && secondParam.endsWith("]") && secondParam.contains(".")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						String[] strs = secondParam.split("\\.");
						if (strs.length == 2 && keyName.equals(strs[0])) {
							Date date = subFormObj.getDate(strs[1]);
							if (date != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								day2 = calendar.getTime().getTime();
							}
						}
					} else if (secondParam.indexOf("[") == 0 && secondParam.endsWith("]")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						boolean flag = false;
						List<String> dateVars = Formula.getDateValList();
						for (String dateVal : dateVars) {
							if (secondParam.equals(dateVal)) {
								flag = true;
								break;
							}
						}
						if (flag) {
							Calendar calendar = Calendar.getInstance();
							if (secondParam.indexOf("system") == 0) {
								calendar.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							}
							if ("currentYear_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("lastMonth_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("currentYear".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							if ("currentMonth".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							if ("currentDay".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							day2 = calendar.getTime().getTime();
						}
					} else if (secondParam.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							java.util.Date date = df.parse(secondParam);
							day2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					
					ValueValidator.validateValue(day1,day2);
					
					String str = "";
					// Working minutes from the calendar service become working days at 480 minutes
					// each. Example: 720 working minutes give 1.50000.
					if (day1 != null && day2 != null) {
						if (day1 > day2) {
							// The service comes from the session attribute ExecutionService, and
							// the work calendar id is the fixed "calendar"; the earlier date is
							// always passed first.
							MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
							String calendarId = "calendar";
							long d = service.getCalendarService().getWorkTimeDuration(calendarId, new java.sql.Timestamp(day2), new java.sql.Timestamp(day1));
							str = getTimeFormatBiz((int)d);
						} else if (day1 < day2) {
							MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
							String calendarId = "calendar";
							long d = service.getCalendarService().getWorkTimeDuration(calendarId, new Timestamp(day1), new java.sql.Timestamp(day2));
							str = "-"+getTimeFormatBiz((int)d);
						} else if (day2.longValue() == day1.longValue()) {
							long d = 0;
							str = getTimeFormatBiz((int)d);
						}
					}
					// If either date is missing, str stays empty and the call is replaced by
					// nothing.
					expression = expression.substring(0, beginIndex) + str + expression.substring(beginIndex + methodName.length() + i + j + 1 + 1);
			}
          }
          ValueValidator.validateValue(day1,day2);
          beginIndex = expression.indexOf(methodName+"(");
        }
        return expression;
	}

	
	/** Replaces each differDateBiz(a, b) call with the number of working days between the two dates (at most 15 calls). */
	private String getDifferDateBiz(String expression, String keyName, DataObject subFormObj) throws FormulaConvertException {
		// Replaces differDateBiz(a, b) with the working days from b to a from the calendar
		// service, printed as a double such as 3.0, or 0.0 when either date is missing.
		String methodName = "differDateBiz";
		int beginIndex = expression.indexOf(methodName+"(");
        int count = 0;
        while( beginIndex >= 0 ){
        	if(count>=15){
        		break;
        	}
        	count++;
            Long day1 = null;
            Long day2 = null;
            int i = expression.substring(beginIndex + methodName.length() + 1).indexOf(",");
            if (i >= 0){
            	String firstParam = expression.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + i + 1);
            	firstParam= firstParam.trim();
            	int j = expression.substring(beginIndex + methodName.length() + 1 + i).indexOf(")");
            	if (j >= 0){
            		String secondParam = expression.substring(beginIndex + methodName.length() + 1 + i + 1, beginIndex + methodName.length() + 1 + i + j);
					secondParam = secondParam.trim();
					if (keyName != null && subFormObj != null && firstParam.indexOf("[") == 0 && firstParam.endsWith("]") && firstParam.contains(".")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						String[] strs = firstParam.split("\\.");
						if (strs.length == 2 && keyName.equals(strs[0])) {
							Date date = subFormObj.getDate(strs[1]);
							if (date != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								// The first argument from a row field is pinned to 23:00:00.
								calendar.set(Calendar.HOUR_OF_DAY, 23);
								calendar.set(Calendar.MINUTE, 0);
								calendar.set(Calendar.SECOND, 0);
								day1 = calendar.getTime().getTime();
							}
						}
					} else if (firstParam.indexOf("[") == 0 && firstParam.endsWith("]")) {
						firstParam = firstParam.substring(1, firstParam.length() - 1);
						boolean flag = false;
						List<String> dateVars = Formula.getDateValList();
						for (String dateVal : dateVars) {
							if (firstParam.equals(dateVal)) {
								flag = true;
								break;
							}
						}
						if (flag) {
							Calendar calendar = Calendar.getInstance();
							if (firstParam.indexOf("system") == 0) {
								calendar.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							}
							if ("currentYear_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("lastMonth_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(firstParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("currentYear".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							if ("currentMonth".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							if ("currentDay".equals(firstParam)) {
								calendar.setTime(new Date());
							}
							// Keyword dates are pinned to 10:00:00, as is the second argument from
							// a row field.
							calendar.set(Calendar.HOUR_OF_DAY, 10);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							
							day1 = calendar.getTime().getTime();
						}
					} else if (firstParam.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						firstParam = firstParam.trim();
						if (firstParam.startsWith("'")) {
							firstParam = firstParam.substring(1);
						}
						if (firstParam.endsWith("'")) {
							firstParam = firstParam.substring(0, firstParam.length() - 1);
						}
						// A bare 10-character date gets midnight appended so the full pattern
						// parses.
						if (firstParam.length() == 10) {
							firstParam += " 00:00:00";
						}
						try {
							java.util.Date date = df.parse(firstParam);
							day1 = date.getTime();
						} catch (ParseException e) {
						}
					}
					
					if (keyName != null && subFormObj != null && secondParam.indexOf("[") == 0 && secondParam.endsWith("]") && secondParam.contains(".")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						String[] strs = secondParam.split("\\.");
						if (strs.length == 2 && keyName.equals(strs[0])) {
							java.util.Date date = subFormObj.getDate(strs[1]);
							if (date != null) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(date);
								calendar.set(Calendar.HOUR_OF_DAY, 10);
								calendar.set(Calendar.MINUTE, 0);
								calendar.set(Calendar.SECOND, 0);
								
								day2 = calendar.getTime().getTime();
							}
						}
					} else if (secondParam.indexOf("[") == 0 && secondParam.endsWith("]")) {
						secondParam = secondParam.substring(1, secondParam.length() - 1);
						boolean flag = false;
						List<String> dateVars = Formula.getDateValList();
						for (String dateVal : dateVars) {
							if (secondParam.equals(dateVal)) {
								flag = true;
								break;
							}
						}
						if (flag) {
							Calendar calendar = Calendar.getInstance();
							if (secondParam.indexOf("system") == 0) {
								calendar.setTime(new Date());
							}
							if ("currentMonth_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentMonth_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							}
							if ("currentYear_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("currentYear_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("lastMonth_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastMonth_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.DAY_OF_MONTH, 0);
							}
							if ("lastYear_begin_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 0);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
							}
							if ("lastYear_end_date".equals(secondParam)) {
								calendar.setTime(new Date());
								calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
								calendar.set(Calendar.MONTH, 11);
								calendar.set(Calendar.DAY_OF_MONTH, 31);
							}
							if ("currentYear".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							if ("currentMonth".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							if ("currentDay".equals(secondParam)) {
								calendar.setTime(new Date());
							}
							calendar.set(Calendar.HOUR_OF_DAY, 10);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							
							day2 = calendar.getTime().getTime();
						}
					} else if (secondParam.length() > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						secondParam = secondParam.trim();
						if (secondParam.startsWith("'")) {
							secondParam = secondParam.substring(1);
						}
						if (secondParam.endsWith("'")) {
							secondParam = secondParam.substring(0, secondParam.length() - 1);
						}
						if (secondParam.length() == 10) {
							secondParam += " 00:00:00";
						}
						try {
							java.util.Date date = df.parse(secondParam);
							day2 = date.getTime();
						} catch (ParseException e) {
						}
					}
					ValueValidator.validateValue(day1,day2);
					
					// The service and calendar id are looked up as in differTimeBiz.
					MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
					String calendarId = "calendar";
					double d = 0;
					if(day2!=null&&day1!=null){
						// The second argument is passed as the start and the first as the end.
						d = service.getCalendarService().getWorkDayDuration(calendarId, new Timestamp(day2), new Timestamp(day1));
					}
					if (day1 != null && day2 != null) {
						day1 = new Date(day1).getTime();
						day2 = new Date(day2).getTime();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Calendar c1 = Calendar.getInstance();
						c1.setTime(new Date(day1));
					}
					// The cut end, beginIndex + name length + i + j + 2, is just past ")".
					expression = expression.substring(0, beginIndex) + d + expression.substring(beginIndex + methodName.length() + i + j + 1 + 1);
				}
            }
            ValueValidator.validateValue(day1,day2);
            beginIndex = expression.indexOf(methodName+"(");
        }
		return expression;
	}


	/**
	 * Substitutes #{var.prop} references with current form values. Strings are quoted with any #{
	 * escaped, dates become quoted yyyy-MM-dd HH:mm:ss, and LongObject, IntObject and Decimal
	 * values are bare with null as 0.
	 */
	public String convertDateFormatAndStr(String s) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = null;
		// With a faces context the form model is in the request map; otherwise it is loaded for
		// the formId request parameter.
		if(context!=null){
			formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		}else{
			String formIdentifier = SessionContextHolder.getRequest().getParameter("formId");
			// escape quotes so the request parameter cannot break out of the SQL literal
			if(formIdentifier != null){
				formIdentifier = formIdentifier.replace("'", "''");
			}
			DataService dataServiceTemp = (DataService) MFormContext.getService("DataService");
			// The uuid of the highest m_version for the form id selects the template.
			String formUUID = (String) dataServiceTemp.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + formIdentifier + "' and m_version =(select max(m_version) from mf_tmpl_form where  m_id = '" + formIdentifier + "' ) ", null,null);
			FormInfoService formInfoService = (FormInfoService) MFormContext.getService("formInfoService");
			FormPathContent formFilePathContent = FormPathContent.getInstance();
			// The entity name is derived from the template's path and used to load the model.
			String entity = formFilePathContent.getEntityFromPath(formUUID);
			formModel = formInfoService.getFormModelByFormTmplId(formUUID, entity);
		}
		
		List<FormVariable> formVars = formModel.getFormVariables();
		for (FormVariable formVar : formVars) {
			// Form variable objects come from the same source as the model: the faces request map
			// or the servlet request attributes.
			Object formObj = context != null ? context.getExternalContext().getRequestMap().get(formVar.getId()) : SessionContextHolder.getRequest().getAttribute(formVar.getId());
			if (formObj != null && formObj instanceof DataObject) {
				DataObject formVariable = (DataObject) formObj;
				List properties = formVariable.getType().getProperties();
				Iterator it = properties.iterator();
				while (it.hasNext()) {
					Property p = (Property) it.next();
					String replaceStr =  "#{" + formVar.getId() + "." + p.getName()+"}";
					if("String".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "";
							}
							// "#{" inside a value is escaped with EL_START_IN_VALUE so the
							// converter does not evaluate it; getConditionResult restores it
							// afterwards.
							values = values.replace("#{", ExpressionConvertHelper.EL_START_IN_VALUE);
							
							// The first copy is replaced directly, then the loop replaces further
							// copies one at a time.
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else if("Date".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = "";
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							if(formVariable.getDate(p.getName())!=null){
								values = df.format(formVariable.getDate(p.getName()));
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else if("LongObject".equals(p.getType().getName())||"IntObject".equals(p.getType().getName())||"Decimal".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "0";
							}
							// Numbers are spliced without quotes, for example 3 becomes 3.
							s = s.substring(0, i) + values + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + values + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}
				}
			}
		}
		return s;
	}

	
	/**
	 * Same as convertDateFormatAndStr for String and Date properties. Numeric properties are left
	 * for the later substitution pass.
	 */
	public String convertFlowDateFormatAndStr(String s) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = null;
		if(context!=null){
			formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		}else{
			String formIdentifier = SessionContextHolder.getRequest().getParameter("formId");
			// escape quotes so the request parameter cannot break out of the SQL literal
			if(formIdentifier != null){
				formIdentifier = formIdentifier.replace("'", "''");
			}
			DataService dataServiceTemp = (DataService) MFormContext.getService("DataService");
			String formUUID = (String) dataServiceTemp.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + formIdentifier + "' and m_version =(select max(m_version) from mf_tmpl_form where  m_id = '" + formIdentifier + "' ) ", null,null);
			FormInfoService formInfoService = (FormInfoService) MFormContext.getService("formInfoService");
			FormPathContent formFilePathContent = FormPathContent.getInstance();
			String entity = formFilePathContent.getEntityFromPath(formUUID);
			formModel = formInfoService.getFormModelByFormTmplId(formUUID, entity);
		}
		
		List<FormVariable> formVars = formModel.getFormVariables();
		for (FormVariable formVar : formVars) {
			Object formObj = context != null ? context.getExternalContext().getRequestMap().get(formVar.getId()) : SessionContextHolder.getRequest().getAttribute(formVar.getId());
			if (formObj != null && formObj instanceof DataObject) {
				DataObject formVariable = (DataObject) formObj;
				List properties = formVariable.getType().getProperties();
				Iterator it = properties.iterator();
				while (it.hasNext()) {
					Property p = (Property) it.next();
					String replaceStr =  "#{" + formVar.getId() + "." + p.getName()+"}";
					if("String".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							// A String property with a sibling named prop + "Id" is replaced by
							// that Id value, so a dept field with a deptId sibling holding D01
							// becomes 'D01'.
							if(formVariable.getType().getProperty(p.getName()+"Id") != null){
								values = formVariable.getString(p.getName()+"Id");
							}
							if(values==null){
								values = "";
							}
							values = values.replace("#{", ExpressionConvertHelper.EL_START_IN_VALUE);
							
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else if("Date".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = "";
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							if(formVariable.getDate(p.getName())!=null){
								values = df.format(formVariable.getDate(p.getName()));
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}
				}
			}
		}
		return s;
	}

	
	/**
	 * Substitution for display text: strings are inserted without quotes, dates are quoted in the
	 * matching DateTextBox pattern when the view has one, and all other types become quoted
	 * strings with null as ''.
	 */
	@SuppressWarnings("unchecked")
	public String convertFormDataValue(String s){
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = null;
		if(context!=null){
			formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		}else{
			String formIdentifier = SessionContextHolder.getRequest().getParameter("formId");
			// escape quotes so the request parameter cannot break out of the SQL literal
			if(formIdentifier != null){
				formIdentifier = formIdentifier.replace("'", "''");
			}
			DataService dataServiceTemp = (DataService) MFormContext.getService("DataService");
			String formUUID = (String) dataServiceTemp.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '" + formIdentifier + "' and m_version =(select max(m_version) from mf_tmpl_form where  m_id = '" + formIdentifier + "' ) ", null,null);
			FormInfoService formInfoService = (FormInfoService) MFormContext.getService("formInfoService");
			FormPathContent formFilePathContent = FormPathContent.getInstance();
			String entity = formFilePathContent.getEntityFromPath(formUUID);
			formModel = formInfoService.getFormModelByFormTmplId(formUUID, entity);
		}
		
		List<FormVariable> formVars = formModel.getFormVariables();
		for (FormVariable formVar : formVars) {
			Object formObj = context != null ? context.getExternalContext().getRequestMap().get(formVar.getId()) : SessionContextHolder.getRequest().getAttribute(formVar.getId());
			if (formObj != null && formObj instanceof DataObject) {
				DataObject formVariable = (DataObject) formObj;
				List properties = formVariable.getType().getProperties();
				Iterator it = properties.iterator();
				while (it.hasNext()) {
					Property p = (Property) it.next();
					String replaceStr =  "#{" + formVar.getId() + "." + p.getName()+"}";
					if("String".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "";
							}
							// Strings go in unquoted, so a value abc becomes abc.
							s = s.substring(0, i) + values + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + values + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else if("Date".equals(p.getType().getName())){
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = "";
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// The component is found by property name in the model's view root;
							// only a DateTextBox with a non-blank pattern changes the format.
							MUIComponent component = FacesUtils.findComponentById(formModel.getViewRoot(),p.getName());
							if(component != null && component instanceof DateTextBox){
								 String pattern = ((DateTextBox) component).getDatePattern();
								 if(pattern != null && pattern.trim().length() >0){
									 df = new SimpleDateFormat(pattern);
								 }
							}
							if(formVariable.getDate(p.getName())!=null){
								values = df.format(formVariable.getDate(p.getName()));
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					}else{
						// Every other type, numbers included, is quoted through its string form.
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "";
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					} 
				}
			}
		}
		return s;
	}

	
	/**
	 * Replaces only String-typed #{var.prop} references with quoted values. It needs a faces
	 * context and ignores other types.
	 */
	public String convertStringValue(String s) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> formVars = formModel.getFormVariables();
		for (FormVariable formVar : formVars) {
			Object formObj = context.getExternalContext().getRequestMap().get(formVar.getId());
			if (formObj != null && formObj instanceof DataObject) {
				DataObject formVariable = (DataObject) formObj;
				List properties = formVariable.getType().getProperties();
				Iterator it = properties.iterator();
				while (it.hasNext()) {
					Property p = (Property) it.next();
					if("String".equals(p.getType().getName())){
						String replaceStr =  "#{" + formVar.getId() + "." + p.getName()+"}";
						
						if(s.contains(replaceStr)){
							int i = s.indexOf(replaceStr);
							int j = replaceStr.length();
							String values = formVariable.getString(p.getName());
							if(values==null){
								values = "";
							}
							s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
							int k = s.indexOf(replaceStr);
							while (k > 0) {
								i = s.indexOf(replaceStr);
								s = s.substring(0, i) + "'"+values+"'" + s.substring(j + i);
								k = s.indexOf(replaceStr);
							}
						}
					} 
				}
			}
		}
		return s;
	}

	
	/**
	 * 根据分钟数获取 天数
	 *
	 */
	public String getTimeFormat(int minute) {
		// Minutes to days, five decimals, half-up: 2160 gives 1.50000 and 100 gives 0.06944.
		double a = minute / 1440.00;
		BigDecimal decimal = new BigDecimal(a);
		BigDecimal result2Value = decimal.setScale(5, BigDecimal.ROUND_HALF_UP);
		return result2Value.toString();
	}


	public String getTimeFormatBiz(int minute) {
		String result2Value = "";
		// Minutes to 8-hour working days, five decimals, half-up: 480 gives 1.00000 and 200 gives
		// 0.41667.
		double a = minute / 480.00;
		BigDecimal decimal = new BigDecimal(a);
		result2Value = decimal.setScale(5, BigDecimal.ROUND_HALF_UP)
				.toString();
		return result2Value;

	}

	
	//根据条件返回true或者false
	public static boolean getFlag(String conditionstr) {
		// Blank is true, and true or false in any case map directly. Otherwise the text is
		// evaluated by the sandboxed JEXL engine; non-boolean results and any exception give
		// false.
		try {
			if (conditionstr == null || conditionstr.trim().length() == 0) {
				return true;
			}
			String condition = conditionstr;
			if ("true".equalsIgnoreCase(condition)) {
				return true;
			}
			if ("false".equalsIgnoreCase(condition)) {
				return false;
			}
			JexlContext jexlContext = new MapContext();
			JexlEngine jexlEngine = createJexlEngine();
			// <> is rewritten to !=, so "3 <> 4" becomes "3 != 4" and gives true.
			condition = condition.replace("<>", "!=");
			JexlExpression expression = jexlEngine
					.createExpression(condition);
			Object result = expression.evaluate(jexlContext);
			if (result != null && result instanceof Boolean) {
				return (Boolean) result;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	// 条件表达式只做运算和比较，不允许访问任何类、属性或方法
	private static JexlEngine createJexlEngine() {
		JexlSandbox sandbox = new JexlSandbox(false);
		sandbox.white(String.class.getName());
		return new JexlBuilder().sandbox(sandbox).create();
	}

	
	/**
	 * Replaces ifAnyRow(cond) with true if the condition holds for any row of the sub-form it
	 * names, or for the main form when the condition has no [ reference.
	 */
	public String anyRow(String expressionVal) throws Exception {
		String anyRowStr = "ifAnyRow";
		String s = expressionVal;
		int i = s.indexOf(anyRowStr + "(");
		int passCount = 0;
		// passCount caps the passes at 10.
		while (i >= 0 && passCount < 10) {
			String left = s.substring(i + anyRowStr.length() + 1);
			int j = left.indexOf(")");
			j = (i + anyRowStr.length() + 1) + j;
			if (j > i) {
				//防止括号中还有括号的问题
				String needStr = s.substring(i + anyRowStr.length() + 1, j);
				String leftStr = needStr;
				while (leftStr.indexOf("(")>=0){
					int openIndex = leftStr.indexOf("(");
					leftStr = leftStr.substring(0, openIndex) + "§" + leftStr.substring(openIndex+1);
					int closeOffset = s.substring(j+1).indexOf(")");
					leftStr = leftStr + s.substring(j, j+closeOffset+1);
					j = j+closeOffset+1;
				}
				leftStr = leftStr.replaceAll("§", "(");
				//如leftStr中还有(
				if(leftStr.indexOf("(")>=0){
					int closeOffset = s.substring(j+1).indexOf(")");
					j = j+closeOffset+1;
					leftStr = s.substring(i + anyRowStr.length() + 1, j);
					if(leftStr.substring(leftStr.indexOf("(")+1).indexOf("(")>=0){
						int nextCloseOffset = s.substring(j+1).indexOf(")");
						j = j+nextCloseOffset+1;
						leftStr = s.substring(i + anyRowStr.length() + 1, j);
					}
				}
				String needStrWithBk1 = leftStr; 
				String needStr1 = needStrWithBk1.trim();
				int bracketIndex = needStr1.indexOf("[");
				//本表单的情况
				if(bracketIndex<0){
					boolean flag = false;
					boolean conditionMet = false;
					String conditionResult = this.getConditionResult(needStr1);
					if(conditionResult == null){
						conditionMet = false;
					}
					
					// Literal true or false decide directly; other text goes to the sandboxed JEXL
					// engine.
					if ("true".equals(conditionResult.trim())) {
							conditionMet = true;
					} else if ("false".equals(conditionResult.trim())) {
							conditionMet = false;
					} else {
						JexlContext jexlContext = new MapContext();
						JexlEngine jexlEngine = createJexlEngine();
						conditionResult = conditionResult.replace("<>", "!=");
						JexlExpression expression = jexlEngine
								.createExpression(conditionResult);
						Object result = expression.evaluate(jexlContext);
						if (result != null && result instanceof Boolean) {
							conditionMet = (Boolean) result;
						} else {
							conditionMet = false;
						}
					}
					if(conditionMet){
						flag=true;
					}
					
					s = s.substring(0, i) + flag + s.substring(j+1);
					return s;
				}else{
				
					// The first [..] span names the sub-form.
					String keyStr = needStr1.substring(bracketIndex, needStr1.indexOf("]")+1);
					keyStr = keyStr.trim();
					if(keyStr.indexOf("[")==0 && keyStr.endsWith("]")&& keyStr.contains(".")){
						keyStr = keyStr.substring(1, keyStr.length()-1);
						String[] keys = keyStr.split("\\.");
						// only a "[subForm.field]" reference is evaluated per sub-form row
						if(keys.length==2){
							String keyName = keys[0];
							// The condition is wrapped in $[ ]$ so getConditionResult(expr, key,
							// row) can unwrap it.
							needStr1 = "$["+ needStr1+"]$";
							List<DataObject> tobeCondensed = (List<DataObject>)SessionContextHolder.getRequest().getAttribute(keyName);
							if(tobeCondensed!=null && tobeCondensed.size()>0){
								boolean flag = false;
								// The scan stops at the first row that meets the condition.
								for (DataObject subRow : tobeCondensed) {
									boolean conditionMet = false;
									String conditionResult = this.getConditionResult(needStr1,keyName,subRow);
									if(conditionResult == null){
										conditionMet = false;
									}
									
									if ("true".equals(conditionResult.trim())) {
										conditionMet = true;
									} else if ("false".equals(conditionResult.trim())) {
										conditionMet = false;
									} else {
										JexlContext jexlContext = new MapContext();
										JexlEngine jexlEngine = createJexlEngine();
										conditionResult = conditionResult.replace("<>", "!=");
										JexlExpression expression = jexlEngine
										.createExpression(conditionResult);
										Object result = expression.evaluate(jexlContext);
										if (result != null && result instanceof Boolean) {
											conditionMet = (Boolean) result;
										} else {
											conditionMet = false;
										}
									}
									if(conditionMet){
										flag=true;
										break;
									}
								}
								// If the sub-form list is missing or empty the call stays, and
								// passCount ends the loop.
								s = s.substring(0, i) + flag + s.substring(j+1);
							}
						}
							
					}
				}
			}else{
				//非法(返回
				break;
			}
			passCount++;
			i = s.indexOf(anyRowStr + "(");
		}
		return s;
	}


	// 对子表所有当前行的判断,如ifAllRow([Entertainment_List.BEGIN_VALUE]*[Entertainment_List.TYPEADDRESS]>500)
	public String allRow(String text) throws Exception {

		// Replaces ifAllRow(cond) with true only when every row meets the condition, using the
		// same bracket balancing as anyRow.
		String methodName = "ifAllRow";

		int beginIndex = text.indexOf(methodName + "(");

		int number = 0;
		while (beginIndex >= 0 && number < 10) {
			// 限制处理次数，防止陷入死循环
			String lastStr = text.substring(beginIndex + methodName.length() + 1);
			int endIndex = lastStr.indexOf(")");

			endIndex = beginIndex + methodName.length() + 1 + endIndex;
			// A missing ")" makes endIndex fall at or before beginIndex and ends the loop.
			if (endIndex <= beginIndex) {
				break;
			}

			String conditionStr = text.substring(
					beginIndex + methodName.length() + 1, endIndex);
			// 条件内含有括号时，把括号区段拼接完整
			while (conditionStr.indexOf("(") >= 0) {
				// 字段值中有(
				int index2 = conditionStr.indexOf("(");
				// Each "(" is masked with § while the capture is extended to the next ")".
				conditionStr = conditionStr.substring(0, index2) + "§"
						+ conditionStr.substring(index2 + 1);
				int nextIndex = text.substring(endIndex + 1).indexOf(")");
				conditionStr = conditionStr
						+ text.substring(endIndex, endIndex + nextIndex + 1);
				endIndex = endIndex + nextIndex + 1;
			}
			conditionStr = conditionStr.replaceAll("§", "(");
			conditionStr = conditionStr.trim();

			int colBegin = conditionStr.indexOf("[");
			// fieldStr is the first [..] span; its form part picks the rows.
			String fieldStr = conditionStr.substring(colBegin, conditionStr.indexOf("]") + 1);
			fieldStr = fieldStr.trim();
			if (fieldStr.indexOf("[") == 0 && fieldStr.endsWith("]") && fieldStr.contains(".")) { // 条件说明：字段如[customer_List.DEGREE]=[特殊用户]
				
				fieldStr = fieldStr.substring(1, fieldStr.length() - 1);
				String[] strs = fieldStr.split("\\.");
				if (strs.length == 2) {
					String keyName = strs[0];

					// Wrapped in $[ ]$ for getConditionResult(expr, key, row).
					conditionStr = "$[" + conditionStr + "]$";
					@SuppressWarnings("unchecked")
					List<DataObject> subFormList = (List<DataObject>) (SessionContextHolder
							.getRequest().getAttribute(keyName));
					// If there are no rows the call stays, and number ends the loop after 10
					// passes.
					if (subFormList != null && subFormList.size() > 0) {
						boolean flag = false;
						for (DataObject subFormObj : subFormList) {
							String conditionVal = getConditionResult(
									conditionStr, keyName, subFormObj);

							boolean rowFlag = false;
							if (conditionVal == null) {
								rowFlag = false;
							}
							if ("true".equals(conditionVal.trim())) {
								rowFlag = true;
							} else if ("false".equals(conditionVal.trim())) {
								rowFlag = false;
							} else {
								JexlContext jc = new MapContext();
								JexlEngine jexl = createJexlEngine();

								conditionVal = conditionVal
										.replace("<>", "!=");
								JexlExpression e = jexl
										.createExpression(conditionVal);
								Object result = e.evaluate(jc);
								if (result != null && result instanceof Boolean) {
									rowFlag = (Boolean) result;
								} else {
									rowFlag = false; //ifAllRow，有多行数据时，只要一行为false,则全行为false
								}
							}

							// The first failing row sets false and stops the scan.
							if (!rowFlag) {
								flag = false;
								break;
							} else {
								flag = true;
							}
						}
						// The cut skips past the balanced ")".
						text = text.substring(0, beginIndex) + flag + text.substring(endIndex + 1);
					}
				}
			}

			beginIndex = text.indexOf(methodName + "(");

			number++;
		}
		return text;
	}


	// 对子表存在部分行的判断,如exists(Entertainment_List,$[Entertainment_List.BEGIN_VALUE*Entertainment_List.TYPEADDRESS>500]$)
	public String exists(String text) throws Exception {

		// Replaces exists(sub, $[cond]$) with true if any row of the named sub-form meets the
		// condition; with no rows the call stays.
		String methodName = "exists";

		boolean result = false;
		int beginIndex = text.indexOf(methodName + "(");

		int number = 0;
		while (beginIndex >= 0 && number < 10) {
			Double value = null;

			int separatorIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();

				// conditionBegin and endIndex use the same offsets as countif: "$[" right after
				// the comma gives 1, and ")" right after "]$" gives 1.
				int conditionBegin = text.substring(beginIndex + methodName.length() + separatorIndex + 1).indexOf("$[");
				if (conditionBegin >= 1) {
					String conditionStr = text.substring(beginIndex + methodName.length() + separatorIndex + conditionBegin + 1, text.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();

					int endIndex = text.substring(beginIndex + methodName.length() + separatorIndex + conditionStr.length() + 1).indexOf(")");
					if (endIndex >= 1) {
						String keyName = subVarId;

						@SuppressWarnings("unchecked")
						List<DataObject> subFormList = (List<DataObject>) (SessionContextHolder.getRequest().getAttribute(keyName));
						result = false;
						if (subFormList != null && subFormList.size() > 0) {
							for (DataObject subFormObj : subFormList) {
								// Each row is judged by the row chain.
								String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
								Boolean flag = null;
								// Literal true ends the scan and literal false moves on; anything
								// else goes to the sandboxed JEXL engine.
								if ("true".equals(conditionVal)) {
									result = true;
									break;
								} else if ("false".equals(conditionVal)) {
									result = false;
									continue;
								}
								JexlContext jc = new MapContext();
								JexlEngine jexl = createJexlEngine();

								conditionVal = conditionVal.replace("<>", "!=");
								JexlExpression e = jexl.createExpression(conditionVal);
								Object result2 = e.evaluate(jc);
								if (result2 != null && result2 instanceof Boolean) {
									result = (Boolean) result2;
								} else {
									result = false; //ifExists，有多行数据时，只要一行为true,则全行为true
								}
								if (result) {
									break;
								}
							}
							// The cut arithmetic matches countif, ending just past ")".
							text = text.substring(0, beginIndex) + result + text.substring(beginIndex + methodName.length() + 1 + separatorIndex + conditionStr.length() + endIndex + 1);
						}
					}
				}

			}

			beginIndex = text.indexOf(methodName + "(");

			number++;
		}
		return text;
	}


	//对子表存在全部行的判断
	public String existsAll(String text) throws Exception {

		// Replaces existsAll(sub, $[cond]$) with true when every row meets the condition; the
		// first false stops the scan.
		String methodName = "existsAll";

		boolean result = false;
		int beginIndex = text.indexOf(methodName + "(");

		int number = 0;
		while (beginIndex >= 0 && number < 10) {
			Double value = null;

			int separatorIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();

				int conditionBegin = text.substring(beginIndex + methodName.length() + separatorIndex + 1).indexOf("$[");
				if (conditionBegin >= 1) {
					String conditionStr = text.substring(beginIndex + methodName.length() + separatorIndex + conditionBegin + 1, text.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();

					int endIndex = text.substring(beginIndex + methodName.length() + separatorIndex + conditionStr.length() + 1).indexOf(")");
					if (endIndex >= 1) {
						String keyName = subVarId;

						@SuppressWarnings("unchecked")
						List<DataObject> subFormList = (List<DataObject>) (SessionContextHolder.getRequest().getAttribute(keyName));
						// result starts true and can only be turned false by a row.
						result = true;
						if (subFormList != null && subFormList.size() > 0) {
							for (DataObject subFormObj : subFormList) {
								String conditionVal = getConditionResult(conditionStr, keyName, subFormObj);
								Boolean flag = null;
								if ("true".equals(conditionVal)) {
									result = true;
									continue;
								} else if ("false".equals(conditionVal)) {
									result = false;
									break;
								}
								JexlContext jc = new MapContext();
								JexlEngine jexl = createJexlEngine();

								conditionVal = conditionVal.replace("<>", "!=");
								JexlExpression e = jexl.createExpression(conditionVal);
								Object result2 = e.evaluate(jc);
								if (result2 != null && result2 instanceof Boolean) {
									result = (Boolean) result2;
								} else {
									result = false; //ifExistsAll，有多行数据时，只要一行为false,则全行为false
								}
								if (!result) {
									break;
								}
							}
							text = text.substring(0, beginIndex) + result + text.substring(beginIndex + methodName.length() + 1 + separatorIndex + conditionStr.length() + endIndex + 1);
						}
					}
				}

			}

			beginIndex = text.indexOf(methodName + "(");

			number++;
		}
		return text;
	}


	// 对子表notExists的判断,如notExists(Entertainment_List,$[Entertainment_List.BEGIN_VALUE*Entertainment_List.TYPEADDRESS>500]$)
	public String notExists2(String text) throws Exception {

		// Replaces notExists(sub, $[cond]$) with true when no row meets the condition.
		String methodName = "notExists";

		boolean result = false;
		int beginIndex = text.indexOf(methodName + "(");

		int number = 0;
		while (beginIndex >= 0 && number < 10) {
			Double value = null;

			int separatorIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(",");
			if (separatorIndex >= 0) {
				String subVarId = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + separatorIndex + 1);
				if (subVarId == null || subVarId.trim().length() == 0) {
					result = false;
				}
				subVarId = subVarId.trim();

				int conditionBegin = text.substring(beginIndex + methodName.length() + separatorIndex + 1).indexOf("$[");
				// Unlike exists, "$[" must come directly after the comma and ")" directly after
				// "]$", both offsets exactly 1.
				if (conditionBegin == 1) {
					String conditionStr = text.substring(beginIndex + methodName.length() + separatorIndex + conditionBegin + 1, text.indexOf("]$") + 2);
					conditionStr = conditionStr.trim();

					int endIndex = text.substring(beginIndex + methodName.length() + separatorIndex + conditionStr.length() + 1).indexOf(")");
					if (endIndex == 1) {
						String keyName = subVarId;

						@SuppressWarnings("unchecked")
						List<DataObject> subFormList = (List<DataObject>) (SessionContextHolder
								.getRequest().getAttribute(keyName));
						result = true;
						if (subFormList != null && subFormList.size() > 0) {
							for (DataObject subFormObj : subFormList) {
								String conditionVal = getConditionResult(
										conditionStr, keyName, subFormObj);
								Boolean flag = null;
								// A true row makes the result false and stops; a false row keeps
								// it true.
								if ("true".equals(conditionVal)) {
									result = false;
									break;
								} else if ("false".equals(conditionVal)) {
									result = true;
									continue;
								}
								// Other text is judged by getFlag, where blank counts as true and
								// so ends the scan with false.
								flag = getFlag(conditionVal);
								result = flag;
								if (result) {
									result = false;
									break;
								}
							}
							text = text.substring(0, beginIndex) + result + text.substring(beginIndex + methodName.length() + 1 + separatorIndex + conditionStr.length() + endIndex + 1);
						}
					}
				}

			}

			beginIndex = text.indexOf(methodName + "(");

			number++;
		}
		return text;
	}


	//转换表达式中从存储中带过来的字段值为数值型类型的字符串，如[sub_101015_List.COMPANYVALUE] = 1000 ，则按照obj_expression中的原有表达式进行处理
	public String convertNumberTypeValue(String text) {
		// Unwraps {number(x)} markers to x.
		String methodName = "{number";
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();
			value = param;

			// The cut skips ")" and the closing "}" after it: "{number(1000)}=1000" becomes
			// "1000=1000".
			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}


	//转换表达式中从存储中带过来的字段值为下拉框类型的字符串，如其中combo{1:男,2:女}中1的转换
	public String convertComboTypeValue(String text) {
		// Unwraps {code(k:v)} to the text after the first colon, so {code(1:a)} becomes a.
		String methodName = "{code";
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();
			// 取冒号后面的部分
			String[] strs = param.split(":");
			// A value without a colon throws ArrayIndexOutOfBoundsException, which
			// getConditionResult turns into "false".
			value = strs[1];

			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}


	// 对组织关联性的条件进行转换
	public String convertOrgCondition(String condition) {
		// Rewrites organisation markers in a fixed order: include and uninclude tests become true
		// or false, then {currentDep}, {dep}, {totalDep}, {role} and {user} markers become quoted
		// ids.
		MFUser user = MFormContext.getUser();
		String starterId = (String) MFormContext.getRequestAttribute("mStarterId");
		String fromUserId = (String) MFormContext.getRequestAttribute("mfromUserId");
		// Starter and previous-actor ids are request attributes; a blank starter falls back to the
		// current user.
		if ((starterId == null || starterId.trim().length() == 0) && MFormContext.getUser() != null) {
			// 流程启动人默认是当前登陆人
			starterId = MFormContext.getUser().getUserId();
		}

		// Each include or uninclude test resolves its source token through convertId.
		condition = containFlag(condition, "{roleInclude", user, starterId, fromUserId);
		condition = notContainFlag(condition, "{roleUninclude", user,
				starterId, fromUserId);

		condition = containFlag(condition, "{currentdepInclude", user, starterId, fromUserId);
		condition = notContainFlag(condition, "{currentdepUninclude", user,
				starterId, fromUserId);

		condition = containFlag(condition, "{depInclude", user, starterId, fromUserId);
		condition = notContainFlag(condition, "{depUninclude", user, starterId, fromUserId);

		// After the tests, plain department markers are unwrapped to quoted ids.
		condition = getDepId(condition, "{currentDep");

		condition = getDepId(condition, "{dep");

		condition = getTotalDepId(condition);
		condition = getId(condition, "{role");
		condition = getUserId(condition, "{user");
		return condition;
	}


	// 获取角色ID
	private String getId(String text, String methodName) {
		// Wraps the argument of each methodName(x) in quotes; the cut removes ")" and the closing
		// "}", so {role(r1)} becomes 'r1'.
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();

			value = param;
			value = "'" + value + "'";

			// The cut end is two characters past the argument.
			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}


	// 获取当前用户ID
	private String getUserId(String text, String methodName) {
		// Every {user(...)} becomes the current user id in quotes, whatever its argument.
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();

			value = MFormContext.getUser().getUserId();
			value = "'" + value + "'";

			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}


	// 获取部门ID
	private String getDepId(String text, String methodName) {
		// Wraps the argument in quotes, as getId does: {dep(d1)} becomes 'd1'.
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {
			int endIndex = text.substring(beginIndex + methodName.length() + 1).indexOf(")");

			String param = text.substring(beginIndex + methodName.length() + 1, beginIndex + methodName.length() + endIndex + 1);
			param = param.trim();

			value = param;
			value = "'" + value + "'";

			text = text.substring(0, beginIndex) + value + text.substring(beginIndex + methodName.length() + 1 + endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}


	// 把{totalDep(部门ID)替换为getTotalDepIds返回的部门ID列表
	private String getTotalDepId(String text) {

		// Replaces {totalDep(id)} with a comma list of quoted ids from getTotalDepIds for that
		// department and the user's organisation, for example 'd1','d2'.
		Connection conn = null;

		String methodName = "{totalDep";
		int beginIndex = text.indexOf(methodName + "(");

		String value = null;
		while (beginIndex >= 0) {

			// One connection is opened lazily on the first marker and shared by every marker in
			// the text.
			if (conn == null) {
				conn = DBHelper.getConnection();
			}

			int endIndex = text.substring(beginIndex + methodName.length() + 1)
					.indexOf(")");

			String param = text.substring(
					beginIndex + methodName.length() + 1, beginIndex
							+ methodName.length() + endIndex + 1);
			param = param.trim();

			String depId = null;
			if (param.startsWith("'")) {
				param = param.substring(1);
			}
			if (param.endsWith("'")) {
				param = param.substring(0, param.length() - 1);
			}
			depId = param;

			List<String> depIds = new ArrayList<>();
			depIds.add(depId);
			IdentityStore store = OrganizationDAO.getOrganizationStore();
			// The identity store returns the department ids for the single id given.
			List<String> totalDepIds = store.getTotalDepIds(depIds,
					MFormContext.getUser().getOrgId(), conn);
			StringBuffer depIdsStr = new StringBuffer();
			boolean isFirst = true;
			for (Iterator iter = totalDepIds.iterator(); iter.hasNext();) {
				if (!isFirst) {
					depIdsStr.append(",");
				}

				String id = (String) iter.next();
				depIdsStr.append("'");
				depIdsStr.append(id);
				depIdsStr.append("'");

				isFirst = false;
			}

			// The cut removes ")" and the closing "}".
			text = text.substring(0, beginIndex) + depIdsStr.toString()
					+ text.substring(beginIndex + methodName.length() + 1
							+ endIndex + 2);
			beginIndex = text.indexOf(methodName + "(");
		}
		return text;
	}


	// 判断convertId得到的ID是否在给定的ID列表中，替换为 true 或 false
	private String containFlag(String condition, String methodName, MFUser user, String starterId, String fromUserId) {
		// Replaces {xInclude(source, ids...)} with " true " when any id resolved from source by
		// convertId appears in the listed ids.
		int beginIndex = condition.indexOf(methodName + "(");
		if (beginIndex < 0) {
			return condition;
		}

		// The result is padded with spaces so it stays a separate token.
		String value = " true ";
		while (beginIndex >= 0) {

			int endIndex = condition.substring(beginIndex + methodName.length() + 1).indexOf(")");

			if (endIndex >= 0) {
				String param = condition.substring(
						beginIndex + methodName.length() + 1, beginIndex
								+ methodName.length() + 1 + endIndex);

				int index = param.indexOf(",");
				// The text before the first comma is the source token, for example 'curDepId'; the
				// rest are the listed ids.
				String constantValue = param.substring(0, index);
				String idsStr = param.substring(index + 1);

				String[] strs = idsStr.split(",");
				// convertId compares tokens with their quotes, so the source must be written
				// quoted.
				List<String> ids = convertId(constantValue, methodName, user,starterId, fromUserId);

				if (strs != null && strs.length > 0) {
					boolean flag = false;
					for (String string : ids) {
						String idStr = "'" + string + "'";
						for (int i = 0; i < strs.length; i++) {
							String id = strs[i];
							id = id.trim();
							// Listed ids are trimmed and quoted if bare, so 'd1' and d1 match the
							// same id.
							if (!id.startsWith("'")) {
								id = "'" + id + "'";
							}
							if (id.equals(idStr)) {
								flag = true;
								flag = true;
								break;
							}
						}
						if (flag) {
							break;
						}
					}
					// An empty resolved list leaves flag false and gives " false ".
					if (flag) {
						value = " true ";
					} else {
						value = " false ";
					}
				}
			}
			// The cut removes ")" and one more character, the closing "}".
			condition = condition.substring(0, beginIndex) + value
					+ condition.substring(beginIndex + methodName.length() + 1
							+ endIndex + 2);
			beginIndex = condition.indexOf(methodName + "(");
		}
		return condition;
	}




    List<String> convertId(String expr, String methodName, MFUser user,
            String starterId, String fromUserId) {
        // Resolves a quoted source token to ids. Tokens for the current user, the starter, the
        // previous actor and #{entity.prop} each have a branch; anything else gives an empty list.
        if (expr == null || expr.trim().length() == 0)
            return new ArrayList();
        expr = expr.trim();
        if (expr.equals("'curRoleId'")) {
            return user.getTotalRoleIds();
        } else if (expr.equals("'curDepId'")) {
            // {current* methods use direct department ids; other methods use getTotalDepIds.
            if (methodName.startsWith("{current")) {
                return user.getDepIds();
            } else {
                return user.getTotalDepIds();
            }
        } else if (expr.equals("'startDepId'")) {
            // Starter and previous-actor tokens query the identity store with a new connection.
            IdentityStore store = OrganizationDAO.getOrganizationStore();
            Connection conn = DBHelper.getConnection();
            return store.getDepIdsOfUser(starterId, conn);
        } else if (expr.equals("'lastActDepId'")) {
            IdentityStore store = OrganizationDAO.getOrganizationStore();
            Connection conn = DBHelper.getConnection();
            return store.getDepIdsOfUser(fromUserId, conn);
        } else if (expr.equals("'startRoleId'")) {
            IdentityStore store = OrganizationDAO.getOrganizationStore();
            Connection conn = DBHelper.getConnection();
            List roles = store.getRoleInfosOfUser(starterId, conn);
            List roleIds = new ArrayList();
            Iterator iter = roles.iterator();
            while (iter.hasNext()) {
                MFRole role = (MFRole) iter.next();
                roleIds.add(role.getRoleId());
            }
            return roleIds;
        } else if (expr.equals("'lastActRoleId'")) {
            IdentityStore store = OrganizationDAO.getOrganizationStore();
            Connection conn = DBHelper.getConnection();
            List roles = store.getRoleInfosOfUser(fromUserId, conn);
            List roleIds = new ArrayList();
            Iterator iter = roles.iterator();
            while (iter.hasNext()) {
                MFRole role = (MFRole) iter.next();
                roleIds.add(role.getRoleId());
            }
            return roleIds;
        } else if (expr.indexOf("#{") >= 0) {
            // A #{main.dept} token reads the request attribute main and returns its deptId value.
            int startIndex = expr.indexOf("#{") + 2;
            int endIndex = expr.indexOf("}");
            String value = expr.substring(startIndex, endIndex);
            String entityName = value.substring(0, value.indexOf(".")).trim();
            String propName = value.substring(value.indexOf(".") + 1).trim();
            DataObject mainObj = (DataObject) MFormContext
                    .getRequestAttribute(entityName);
            if (mainObj != null) {
                List depIds = new ArrayList();
                String depId = mainObj.getString(propName + "Id");
                depIds.add(depId);
                return depIds;
            }
        }
        return new ArrayList();
    }


    String notContainFlag(String condition, String methodName, MFUser user,
            String starterId, String fromUserId) {
        // Opposite of containFlag: " true " when no resolved id is in the list; an empty resolved
        // list gives " true ".
        int beginIndex = condition.indexOf(methodName + "(");
        if (beginIndex < 0)
            return condition;
        String value = " true ";
        for (; beginIndex >= 0;) {
            int endIndex = condition.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                String param = condition.substring(beginIndex
                        + methodName.length() + 1, (beginIndex + methodName
                        .length()) + 1 + endIndex);
                param = param.trim();
                String constantValue = "";
                int index = param.indexOf(",");
                constantValue = param.substring(0, index);
                String idsStr = param.substring(index + 1);
                String strs[] = idsStr.split(",");
                List<String> ids = convertId(constantValue, methodName, user,
                        starterId, fromUserId);
                if (strs != null && strs.length > 0) {
                    // flag starts true and turns false on the first match.
                    boolean flag = true;
                    for (String candidate : ids) {
                        String idStr = "'" + candidate + "'";
                        for (int i = 0; i < strs.length; i++) {
                            String id = strs[i];
                            id = id.trim();
                            if (!id.startsWith("'"))
                                id = "'" + id + "'";
                            if (id.equals(idStr)) {
                                flag = false;
                                break;
                            }
                        }
                        if (flag == false)
                            break;
                    }
                    if (flag)
                        value = " true ";
                    else
                        value = " false ";
                }
            }
            condition = condition.substring(0, beginIndex)
                    + value
                    + condition.substring((beginIndex + methodName.length())
                            + 1 + endIndex + 2);
            beginIndex = condition.indexOf(methodName + "(");
        }
        return condition;
    }


    /**
     * Replaces sum([sub.expr]) by evaluating the argument once per row with that row's numeric
     * references substituted, then adding the results. Example: sum([l.a]*[l.b]) over rows (2,3)
     * and (4,5) gives 6 + 20 = 26.0.
     */
    private String getSum(String expr) throws FormulaConvertException {
        String methodName = "sum";
        int beginIndex = expr.indexOf(methodName + "(");
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(beginIndex).indexOf(")");
            Double value = 0.0;
            double sum = 0.0;
            if (endIndex >= 0) {
                String param = expr.substring(beginIndex
                        + methodName.length() + 1, beginIndex + endIndex);
                param = param.trim();
                if (param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length >= 2) {
                        // The sub-form key is the text between the first [ and the first dot.
                        String variableKey = strs[0].substring(1);
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder
                                .getRequest().getAttribute(variableKey);
                        if (subFormObjs != null) {
                            for (DataObject obj : subFormObjs) {
                                String paramValue = param;
                                // Each row gets a fresh copy of the argument text.
                                paramValue = convertSubRowNumber(paramValue,
                                        variableKey, obj);
                                // The result goes through its string form; an empty result from
                                // getCaculateResult throws NumberFormatException.
                                value = Double
                                        .valueOf(getCaculateResult(paramValue)
                                                + "");
                                sum += value;
                            }
                            expr = expr.substring(0, beginIndex) + sum
                                    + expr.substring(beginIndex + endIndex + 1);
                        } else {
                            // Missing rows give 0.0.
                            expr = expr.substring(0, beginIndex) + sum
                                    + expr.substring(beginIndex + endIndex + 1);
                        }

                    }
                }

            }
            ValueValidator.validateValue(value);
            // The search resumes after this call's start.
            beginIndex = expr.indexOf(methodName + "(", beginIndex + 1);
        }
        return expr;
    }


    /**
     * Replaces count([sub.x]) with the number of rows in the named sub-form, 0 when absent.
     */
    private String getCount(String expr) throws FormulaConvertException {
        String methodName = "count";
        int beginIndex = expr.indexOf(methodName + "(");
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(beginIndex).indexOf(")");
            Double value = 0.0;
            int count = 0;
            if (endIndex >= 0) {
                String param = expr.substring(beginIndex
                        + methodName.length() + 1, beginIndex + endIndex);
                param = param.trim();
                if (param.indexOf("[") == 0 && param.endsWith("]")
                        && param.contains(".")) {
                    String[] strs = param.split("\\.");
                    if (strs.length >= 2) {
                        String variableKey = strs[0].substring(1);
                        List<DataObject> subFormObjs = (List<DataObject>) SessionContextHolder
                                .getRequest().getAttribute(variableKey);
                        if (subFormObjs != null) {
                            // The row count is used; field values are not read.
                            count = subFormObjs.size();
                        }
                        expr = expr.substring(0, beginIndex) + count
                                + expr.substring(beginIndex + endIndex + 1);
                    }
                }

            }
            ValueValidator.validateValue(value);
            beginIndex = expr.indexOf(methodName + "(", beginIndex + 1);
        }
        return expr;
    }


    /**
     * 子表行号和属性替换
     */
    private String convertSubRowNumber(String expr, String variableName,
            DataObject subObj) {
        // Replaces numeric [var.prop] references in expr with the row's values, 0 for null.
        if (expr == null || expr.trim().length() == 0
                || "null".equalsIgnoreCase(expr))
            return expr;
        // Without a variable name or a row the text is returned unchanged.
        if (variableName == null || subObj == null)
            return expr;

        MFacesContext.getCurrentInstance();
        if (subObj != null && subObj instanceof DataObject) {
            List properties = subObj.getType().getProperties();
            Iterator it = properties.iterator();
            for (; it.hasNext();) {
                Property property = (Property) it.next();
                String replaceStr = "[" + variableName + "."
                        + property.getName() + "]";
                // Only int, long, decimal, double and float properties are substituted.
                if (DataObjectHelper.isInt(property.getType().getName())
                        || DataObjectHelper.isLong(property.getType()
                                .getName())
                        || DataObjectHelper.isDecimal(property.getType()
                                .getName())
                        || DataObjectHelper.isDouble(property.getType()
                                .getName())
                        || DataObjectHelper.isFloat(property.getType()
                                .getName())) {
                    if (expr.contains(replaceStr)) {
                        int beginIndex = expr.indexOf(replaceStr);
                        int length = replaceStr.length();
                        Object values = subObj.get(property.getName());
                        // A null value becomes 0, so [l.a] with no value reads as 0.
                        if (values == null)
                            values = 0;
                        expr = expr.substring(0, beginIndex) + values
                                + expr.substring(length + beginIndex);
                    }
                }
            }
            return expr;
        }
        return expr;
    }


    /**
     * 取公式运算结果
     */
    private Object getCaculateResult(String formula) {
        // Evaluates arithmetic with a new default JEXL engine and an empty context; a null result
        // becomes "".
        try {

            JexlEngine jexl = new JexlBuilder().create();
            JexlExpression e = jexl.createExpression(formula);
            JexlContext jc = new MapContext();
            Object result = e.evaluate(jc);
            // A non-null result is returned as its object, for example an Integer 6.
            return result == null ? "" : result;
        } catch (Exception e) {
            if (formula == null) {
                return formula;
            }
            // On failure, text with an operator gives "", and anything else is returned as it was,
            // so a bare 5 passes through.
            if (formula.indexOf("+") >= 0 || formula.indexOf("-") >= 0
                    || formula.indexOf("*") >= 0 || formula.indexOf("/") >= 0)
                return "";
            else
                return formula;
        }
    }


    public String average(String expr) throws FormulaConvertException {
        // Replaces getAver(a, b, ...) with the mean, rounded to two decimals half-up when
        // fractional. Example: getAver(1b, 2b, 2b) gives 1.67.
        String methodName = "getAver";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                // The divisor is the number of comma parts, so blank or unparseable items add
                // nothing but still count.
                String[] params = param.split(",");
                if (params.length >= 2) {
                    for (int i = 0; i < params.length; i++) {
                        String paramValue = params[i];
                        try {
                            if (paramValue != null
                                    && paramValue.trim().length() > 0) {
                                // A trailing b from field substitution is removed before parsing.
                                if (paramValue.trim().endsWith("b")) {
                                    paramValue = paramValue.trim().substring(0,
                                            paramValue.trim().length() - 1);
                                }
                                BigDecimal bigDecimalValue = new BigDecimal(
                                        paramValue.trim());
                                result = result.add(bigDecimalValue);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                // a bounded precision keeps non-terminating quotients such as 4/3 from throwing
                result = result.divide(new BigDecimal(params.length), MathContext.DECIMAL128);
                // Scale 2 applies only when the text has a point: 4 stays 4 and 2.5 becomes 2.50.
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            // The search restarts from the beginning; each pass removed its call.
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }


    public String max(String expr) throws FormulaConvertException {
        // Replaces getMax(a, b, ...) with the largest value; blank items count as 0, and a single
        // argument gives 0. Example: getMax(3b, 7, 5) gives 7.
        String methodName = "getMax";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                if (params.length >= 2) {
                    for (int i = 0; i < params.length; i++) {
                        String paramValue = params[i];
                        try {
                            // A blank item is read as 0 before comparison.
                            if (paramValue == null
                                    || paramValue.trim().length() == 0)
                                paramValue = "0";
                            if (paramValue != null
                                    && paramValue.trim().length() > 0) {
                                if (paramValue.trim().endsWith("b")) {
                                    paramValue = paramValue.trim().substring(0,
                                            paramValue.trim().length() - 1);
                                }
                                BigDecimal bigDecimalValue = new BigDecimal(
                                        paramValue.trim());
                                if (i == 0) {
                                    result = bigDecimalValue;
                                } else {
                                    // A later item replaces result only when it is strictly
                                    // larger.
                                    if (bigDecimalValue
                                            .subtract(result).doubleValue() > 0) {
                                        result = bigDecimalValue;
                                    }
                                }
                            }
                        } catch (Exception ee) {
                        }
                    }
                }
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }


    public String min(String expr) throws FormulaConvertException {
        // Replaces getMin(a, b, ...) with the smallest value; blank items are skipped, and a
        // single argument gives 0. Example: getMin(3b, 7, 5) gives 3.
        String methodName = "getMin";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                if (params.length >= 2) {
                    for (int i = 0; i < params.length; i++) {
                        String paramValue = params[i];
                        try {
                            if (paramValue != null
                                    && paramValue.trim().length() > 0) {
                                if (paramValue.trim().endsWith("b")) {
                                    paramValue = paramValue.trim().substring(0,
                                            paramValue.trim().length() - 1);
                                }
                                BigDecimal bigDecimalValue = new BigDecimal(
                                        paramValue.trim());
                                if (i == 0) {
                                    result = bigDecimalValue;
                                } else {
                                    // A later item replaces result only when it is strictly
                                    // smaller.
                                    if (result
                                            .subtract(bigDecimalValue)
                                            .doubleValue() > 0) {
                                        result = bigDecimalValue;
                                    }
                                }
                            }
                        } catch (Exception ee) {
                        }
                    }
                }
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }


    /**
     * getLog(x, base) gives log x / log base, and getLog(x) returns x itself. Example: getLog(8b,
     * 2) gives 3.00.
     */
    public String getLog(String expr) throws FormulaConvertException {
        String methodName = "getLog";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                // Both operands lose a trailing b; a parse failure leaves result 0.
                if (params.length == 2) {
                    String param1 = params[0];
                    String param2 = params[1];
                    if (param1 != null && param1.trim().endsWith("b")) {
                        param1 = param1.trim().substring(0,
                                param1.trim().length() - 1);
                    }
                    if (param2 != null && param2.trim().endsWith("b")) {
                        param2 = param2.trim().substring(0,
                                param2.trim().length() - 1);
                    }
                    try {
                        // Change of base through natural logarithms.
                        double logValue = Math.log(Double.valueOf(param1))
                                / Math.log(Double.valueOf(param2));
                        result = BigDecimal.valueOf(logValue);
                    } catch (Exception e) {
                    }
                } else if (params.length == 1) {
                    String paramValue = params[0];
                    if (paramValue != null && paramValue.trim().endsWith("b")) {
                        paramValue = paramValue.trim();
                        paramValue = paramValue.substring(0,
                                paramValue.length() - 1);
                    }
                    // A single argument is returned as a number; an unparseable one throws
                    // NumberFormatException.
                    result = new BigDecimal(paramValue);
                }
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }


    /**
     * getPow(x, y) gives x to the power y; getPow(2b, 10) gives 1024.00.
     */
    public String getPow(String expr) throws FormulaConvertException {
        String methodName = "getPow";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                String[] params = param.split(",");
                if (params.length == 2) {
                    String param1 = params[0];
                    String param2 = params[1];
                    if (param1 != null && param1.trim().endsWith("b")) {
                        param1 = param1.trim();
                        param1 = param1.substring(0, param1.length() - 1);
                    }
                    if (param2 != null && param2.trim().endsWith("b")) {
                        param2 = param2.trim();
                        param2 = param2.substring(0, param2.length() - 1);
                    }
                    try {
                        // BigDecimal.valueOf keeps the double's short form, so 1024.0 has a point
                        // and is scaled to 1024.00.
                        double powValue = Math.pow(Double.valueOf(param1),
                                Double.valueOf(param2));
                        result = BigDecimal.valueOf(powValue);
                    } catch (Exception e) {
                    }
                } else if (params.length == 1) {
                    String params0 = params[0].trim();
                    if (params0 != null && params0.endsWith("b")) {
                        params0 = params0.substring(0, params0.trim().length() - 1);
                    }
                    result = new BigDecimal(params0);
                }
                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }


    public String getSquare(String expr) throws FormulaConvertException {

        // getSquare(x) gives the square root of x after truncating x to int: getSquare(10.9) uses
        // 10 and gives 3.16, and getSquare(16) gives 4.00.
        String methodName = "getSquare";
        int beginIndex = expr.indexOf(methodName + "(");
        String value = null;
        for (; beginIndex >= 0;) {
            int endIndex = expr.substring(
                    beginIndex + methodName.length() + 1).indexOf(")");
            if (endIndex >= 0) {
                BigDecimal result = new BigDecimal(0);
                String param = expr.substring(beginIndex + methodName.length()
                        + 1, (beginIndex + methodName.length()) + 1 + endIndex);
                param = param.trim();
                if (param != null && param.trim().endsWith("b")) {
                    param = param.trim().substring(0,
                            param.trim().length() - 1);
                }

                try {
                    // intValue truncates before the root; an unparseable argument leaves result 0.
                    double powValue = Math
                            .sqrt(Double.valueOf(param).intValue());
                    result = BigDecimal.valueOf(powValue);
                } catch (Exception e) {
                }

                if (result != null
                        && result.toString().trim().indexOf(".") > 0) {
                    result = result.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                value = result + "";
                ValueValidator.validateValue(value);
                expr = expr.substring(0, beginIndex)
                        + value
                        + expr.substring((beginIndex + methodName.length() + 1)
                                + endIndex + 1);
            } else {
                break;
            }
            beginIndex = expr.indexOf(methodName + "(");
        }
        return expr;
    }
}
