package com.gallarel.form.util;

import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.math.BigDecimal;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Small helpers of the form runtime: string tests, the form user type of the settings, and
 * request and model tests.
 */
public class CommonUtil {

	public static final String USER_MATRIX = "matrix";

	public static final String USER_ZR = "zr";

	/** Entity of the document instance that document forms load. */
	public static final String DOC_INSTANCE_ENTITY = "office.document.common.DocInstanceBO";

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean notNullOrEmpty(String str) {
		return !isNullOrEmpty(str);
	}

	/**
	 * The form user type ("matrix", "zr", "formdev"...): the type element of the form settings
	 * (MFormProperties.getType()), "matrix" when none is set.
	 */
	public static String getFormUser() {
		String type = MFormContext.getFormProperties() == null ? null : MFormContext.getFormProperties().getType();
		return isNullOrEmpty(type) ? USER_MATRIX : type;
	}

	public static boolean isMatrixFormType() {
		return USER_MATRIX.equalsIgnoreCase(getFormUser());
	}

	public static boolean isZR() {
		return USER_ZR.equalsIgnoreCase(getFormUser());
	}

	/**
	 * Literal replacement of every occurrence of target (no regular expression), so "#{a.b}"
	 * can be replaced as it stands. A null source or target returns the source.
	 */
	public static String replaceAll(String src, String target, String replacement) {
		if (src == null || target == null || target.length() == 0)
			return src;
		return src.replace(target, replacement == null ? "" : replacement);
	}

	/**
	 * A request for the HTML5 output carries mHtml5Flag=true.
	 */
	public static boolean isHTML5(HttpServletRequest request) {
		return request != null && "true".equals(request.getParameter("mHtml5Flag"));
	}

	/**
	 * The authorisation id of the organisation root: the configured department root and ":2".
	 */
	public static String getOrgRootAuthId() {
		return MFSystemProperties.getInstance().getDepRootValue() + ":2";
	}

	/**
	 * A number read from the database as an int; null gives 0.
	 */
	public static int bigDecimalToInt(Object value) {
		if (value == null)
			return 0;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).intValue();
		if (value instanceof Number)
			return ((Number) value).intValue();
		return Integer.parseInt(value.toString().trim());
	}

	/**
	 * Replaces "#{param.x}", "#{requestScope.x}" and "#{sessionScope.x}" with the values of the
	 * current request and session; other expressions stay as they are. A missing value gives "".
	 */
	public static String convertParameters(String str) {
		if (str == null || str.indexOf("#{") < 0)
			return str;
		StringBuilder result = new StringBuilder();
		int from = 0;
		int start;
		while ((start = str.indexOf("#{", from)) >= 0) {
			int end = str.indexOf("}", start);
			if (end < 0)
				break;
			result.append(str, from, start);
			String expr = str.substring(start + 2, end).trim();
			Object value = null;
			boolean known = true;
			if (expr.startsWith("param.")) {
				value = MFormContext.getParameter(expr.substring("param.".length()));
			} else if (expr.startsWith("requestScope.")) {
				value = MFormContext.getRequestAttribute(expr.substring("requestScope.".length()));
			} else if (expr.startsWith("sessionScope.")) {
				value = MFormContext.getSessionAttribute(expr.substring("sessionScope.".length()));
			} else {
				known = false;
			}
			if (known)
				result.append(value == null ? "" : value.toString());
			else
				result.append(str, start, end + 1);
			from = end + 1;
		}
		result.append(str.substring(from));
		return result.toString();
	}

	/**
	 * A document form holds a form variable of the document instance entity.
	 */
	public static boolean isDocForm(FormModel model) {
		if (model == null || model.getFormVariables() == null)
			return false;
		for (Object o : model.getFormVariables()) {
			if (o instanceof FormVariable && DOC_INSTANCE_ENTITY.equals(((FormVariable) o).getEntity()))
				return true;
		}
		return false;
	}

	public static <T> String objListToJson(List<T> list) {
		return com.gallarel.form.admin.common.utils.CommonUtil.objListToJson(list);
	}
}
