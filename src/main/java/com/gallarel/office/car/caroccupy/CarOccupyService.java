/*
 * Builds the calendar-event data for car-use applications as one string shaped like a JSON array,
 * using single-quoted keys and values. The seven-day window starts at the selectedDate parameter,
 * or at the Monday of the current week when that parameter is absent. Rows come from DataService
 * and are kept when their status is 2, 4 or 5 and their start date lies in the window. Each row
 * becomes one object literal: text values pass through escapeJs, and splitTime shortens the
 * window's date strings.
 */
package com.gallarel.office.car.caroccupy;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CarOccupyService {

	/**
	 * 查询一周内的用车申请，返回事件日历数据
	 */
	public static String initCarOccupyEvent() throws Exception {
		List<DataObject> list2 = new ArrayList<DataObject>();
		String carNo = MFormContext.getParameter("carNo");
		String selectedDate = MFormContext.getParameter("selectedDate");

		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		String startDate = "";
		String endDate = "";

		// With no usable selectedDate the window is the current Monday-to-Sunday week.
		if (selectedDate == null || selectedDate.trim().length() <= 0) {
			c.setTimeInMillis(new Date().getTime());
			Calendar cal = Calendar.getInstance();
			Date now = new Date(c.getTimeInMillis());

			// setFirstDayOfWeek must come before the DAY_OF_WEEK set. Under a Sunday-first locale,
			// a Sunday would otherwise resolve to the Monday of the following week.
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Date monday = c.getTime();
			startDate = splitTime(formatDate.format(c.getTime()));
			// Adding 6 days makes the end inclusive: a Monday of 2016-03-28 gives an end of
			// 2016-4-3 after splitTime.
			c.add(Calendar.DATE, 6);
			endDate = splitTime(formatDate.format(c.getTime()));
			System.out.println("周日时间:" + endDate);
		} else {

			// A given date is used as the window start whatever its weekday. A ParseException here
			// propagates out of the method.
			c.setTime(formatDate.parse(selectedDate));
			startDate = splitTime(formatDate.format(c.getTime()));
			c.add(Calendar.DATE, 6);
			endDate = splitTime(formatDate.format(c.getTime()));
			System.out.println("周日时间:" + endDate);
		}

		DataService dataService = (DataService) MFormContext.getService("DataService");
		// startDate is re-parsed and re-formatted to restore zero padding: "2016-3-28" parses
		// leniently and formats back as "2016-03-28", which matches the date_format output in the
		// comparison.
		String hql = "from comprehensive.carmanage.carmodule.CarAppBO where (status=2 or status=4 or status=5) "
				+"and date_format(carUseStartTime,'%Y-%m-%d') >= '"+formatDate.format(formatDate.parse(startDate))+"' and date_format(carUseStartTime,'%Y-%m-%d') <= '"+formatDate.format(formatDate.parse(endDate))+"' ";
		List list = dataService.queryList(hql, null);
		StringBuffer allTransitions = new StringBuffer();
		allTransitions.append("[");
		StringBuffer str = null;
		boolean isFirst = true;
		// The first object gets no leading comma and every later one does, so the array never has
		// a trailing or leading comma.
		for (int i = 0; i < list.size(); i++) {
			DataObject obj = (DataObject) list.get(i);
			String id = obj.getString("mBizId");
			String applyUser = obj.getString("carUserName");
			String applyDes = obj.getString("destination");
			Date beginDate = obj.getDate("carUseStartTime");
			Date carUseEndTime = obj.getDate("carUseEndTime");
			int status = obj.getInt("status");
			int type = 2;
			str = new StringBuffer();
			if (!isFirst) {
				str.append(",");
			}
			str.append("{");
			str.append("'id':'" + escapeJs(id) + "'");
			str.append(",'applyUser':'" + escapeJs(applyUser) + "'");
			str.append(",'applyDes':'" + escapeJs(applyDes) + "'");
			// The dates are appended through Date.toString, not through formatDate or escapeJs.
			str.append(",'beginDate':'" + beginDate + "'");
			str.append(",'endDate':'" + carUseEndTime + "'");
			str.append(",'hasAcl':'true'");
			// Status 2 maps to type 1, and statuses 4 and 5 keep type 2.
			if (status == 2) {
				type = 1;
			}
			str.append(",'type':" + type + "");
			str.append("}");
			allTransitions.append(str);
			isFirst = false;
		}
		allTransitions.append("]");
		return allTransitions.toString();
	}

	private static String escapeJs(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\\' || ch == '\'' || ch == '"' || ch == '<' || ch == '>' || ch == '&' || ch == '/'
					|| ch < 0x20 || ch == 0x7f || ch == 0x2028 || ch == 0x2029) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Expects at least three dash-separated parts, otherwise indexing throws. Only the month loses
	 * a leading zero: "2016-03-08" becomes "2016-3-08".
	 */
	public static String splitTime(String date) {
		String[] temp = date.split("-");
		String month = temp[1];
		if (month.startsWith("0")) {
			month = month.substring(1);
		}
		return temp[0] + "-" + month + "-" + temp[2];
	}

}
