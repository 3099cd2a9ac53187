/*
 * Builds the next sequential catalog id for custom forms and flows, checks a candidate code
 * against the generated-id pattern, and looks up a form's newest uuid. Both id generators read the
 * current highest id from CatalogInfo through the DataService and add one. They then append the
 * number, zero-padded to three digits, to the matching prefix. No state is kept between calls.
 */
package com.gallarel.form.admin.custom.helper;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

public class FormUtils {
	/**
	 * Only the prefix lengths are used when parsing; the queries and checkCodePrefix repeat these
	 * literals inline.
	 */
	public static final String DEFAULT_FORM_PREFIX = "mForm";
	public static final String DEFAULT_FLOW_PREFIX = "mFlow";

	/**
	 * 生成新自定义表单MID
	 * 
	 * @return
	 */
	public static String getNewFormMid() {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		StringBuffer hql = new StringBuffer();
		hql.append("select max(mid) from CatalogInfo where type = 14 ");
		// Each underscore is a single-character LIKE wildcard, so this matches "mForm" plus
		// exactly three characters. A string max then works because the numbers are zero-padded,
		// e.g. "mForm012" beats "mForm009".
		hql.append("and mid like 'mForm___' ");
		hql.append("and mid not like '%_mobile'");
		String maxId = (String) dataService.queryValue(hql.toString(), null);
		int maxNum = 0;
		if (maxId != null && maxId.trim().length() > 0) {
			String midNum = maxId.substring(DEFAULT_FORM_PREFIX.length());
			// Throws NumberFormatException if those three characters are not digits.
			maxNum = Integer.parseInt(midNum);
		}
		// With no existing id the result is "mForm001". Beyond 999 no padding applies and the
		// number grows past three digits.
		String thisMidNum = String.valueOf(maxNum + 1);
		// Left-pads to three digits: 7 becomes "007".
		if (thisMidNum.length() < 3) {
			for (int i = 3 - thisMidNum.length(); i > 0; i--) {
				thisMidNum = "0" + thisMidNum;
			}
		}
		String thisMid = new StringBuilder(DEFAULT_FORM_PREFIX).append(thisMidNum).toString();

		return thisMid;
	}

	/**
	 * 生成新流程MID
	 * 
	 * @return
	 */
	public static String getNewFlowMid() {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		StringBuffer hql = new StringBuffer();
		hql.append("select max(mid) from CatalogInfo where type = 17 ");
		// Same three-character wildcard match as for forms, but with catalog type 17 and no mobile
		// exclusion.
		hql.append("and mid like 'mFlow___' ");
		String maxId = (String) dataService.queryValue(hql.toString(), null);
		int maxNum = 0;
		if (maxId != null && maxId.trim().length() > 0) {
			String midNum = maxId.substring(DEFAULT_FLOW_PREFIX.length());
			maxNum = Integer.parseInt(midNum);
		}
		String thisMidNum = String.valueOf(maxNum + 1);
		if (thisMidNum.length() < 3) {
			for (int i = 3 - thisMidNum.length(); i > 0; i--) {
				thisMidNum = "0" + thisMidNum;
			}
		}
		String thisMid = new StringBuilder(DEFAULT_FLOW_PREFIX).append(thisMidNum).toString();

		return thisMid;
	}

	/**
	 * @param prefix
	 * @param type
	 *            1 自定义表单 2 流程
	 * @return
	 */
	public static boolean checkCodePrefix(String prefix, int type) {
		// Returns true only when the prefix starts with the type's prefix but is not followed by
		// exactly three digits, e.g. "mFormAB". "mForm001" and "abc" give false, and any other
		// type gives true.
		boolean flag = true;
		if (type == 1) {
			String defaultFormPrefix = "mForm";
			if (prefix.startsWith(defaultFormPrefix)) {
				// Since startsWith held, indexOf is 0 and the suffix is everything after the
				// prefix.
				String suffix = prefix.substring(prefix.indexOf(defaultFormPrefix) + "mForm".length());
				if (suffix.length() == 3 && isInteger(suffix)) {
					flag = false;
				}
			} else {
				flag = false;
			}
		} else if (type == 2) {
			String defaultFlowPrefix = "mFlow";
			if (prefix.startsWith(defaultFlowPrefix)) {
				String suffix = prefix.substring(prefix.indexOf(defaultFlowPrefix) + "mFlow".length());
				if (suffix.length() == 3 && isInteger(suffix)) {
					flag = false;
				}
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Blank or null gives false. Only ASCII digits match, so "-5" and "1.0" give false.
	 */
	public static boolean isInteger(String intStr) {
		if(intStr == null || intStr.trim().length() == 0 ){
			return false;
		}
		return intStr.matches("^[0-9]+$");
	}

	/**
	 * The uuid of the newest version of the form with this id (mid), or null when there is none.
	 */
	public static String getFormUuidByFormId(String formId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		Object uuid = dataService.querySqlValue("select M_UUID from MF_TMPL_FORM where M_ID = ? order by M_VERSION desc",
				new Object[] { formId }, null);
		return uuid == null ? null : uuid.toString();
	}
}
