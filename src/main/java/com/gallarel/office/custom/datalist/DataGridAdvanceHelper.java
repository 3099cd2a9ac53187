package com.gallarel.office.custom.datalist;

import com.gallarel.form.model.component.composite.QueryForm;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the advanced condition of a data permission (MF_DATA_SECURITY.M_CONDITION_VALUE, written
 * like a list's fixed query condition) into a where-clause fragment for the list's query.
 */
public class DataGridAdvanceHelper {

	private static final Pattern FIELD = Pattern.compile("#\\{[^}]*EntityVar\\.([^}]+)\\}");

	/**
	 * {dep(x)}, {role(x)}, {user(x)} become 'x', {code(k:v)} becomes v, #{...EntityVar.field}
	 * becomes o.field (or the column the query definition's field map names for it), and == becomes =.
	 */
	public static String addSysQueryField(QueryForm queryForm, String formId, String condition, Map fieldMap) {
		if (condition == null || condition.trim().length() == 0) {
			return null;
		}
		condition = DataGridComponentUtil.converId1Name(condition, "dep");
		condition = DataGridComponentUtil.converId1Name(condition, "role");
		condition = DataGridComponentUtil.converId1Name(condition, "user");
		condition = DataGridComponentUtil.convertComboTypeValue(condition);
		Matcher m = FIELD.matcher(condition);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String field = m.group(1);
			Object column = fieldMap == null ? null : fieldMap.get(field);
			String ref = column instanceof String ? (String) column : "o." + field;
			m.appendReplacement(sb, Matcher.quoteReplacement(ref));
		}
		m.appendTail(sb);
		return sb.toString().replace("==", "=");
	}
}
