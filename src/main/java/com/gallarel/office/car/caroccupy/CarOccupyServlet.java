/*
 * Serves GET and POST requests with a one-week occupancy calendar for a single car, identified by
 * the carNo request parameter matched against carUuid. The window is computed as in the calendar
 * service: it starts at selectedDate, or at this week's Monday, and spans seven days. Applications
 * with status 2, 4 or 5 whose start date falls in the window are turned into an escaped array
 * string. The string and the window's year, month and day are set as request attributes, and the
 * request is forwarded to occupy.jsp.
 */
package com.gallarel.office.car.caroccupy;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CarOccupyServlet extends HttpServlet {
	public void destroy() {
		super.destroy();
	}

	/**
	 * 查询车辆一周内的占用情况，并转发到占用日历页面
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		String carNo = MFormContext.getParameter("carNo");
		String selectedDate = MFormContext.getParameter("selectedDate");

		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		String startDate = "";
		String endDate = "";

		// Without selectedDate the window is the Monday-to-Sunday week containing today.
		if (selectedDate == null || selectedDate.trim().length() <= 0) {
			c.setTimeInMillis(new Date().getTime());
			Calendar cal = Calendar.getInstance();
			Date now = new Date(c.getTimeInMillis());

			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Date monday = c.getTime();
			startDate = splitTime(formatDate.format(c.getTime()));
			c.add(Calendar.DATE, 6);
			endDate = splitTime(formatDate.format(c.getTime()));
			System.out.println("周日时间:" + endDate);
		} else {

			// A parse failure is only printed, so c stays at the current time and the window
			// starts today.
			try {
				c.setTime(formatDate.parse(selectedDate));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			startDate = splitTime(formatDate.format(c.getTime()));
			c.add(Calendar.DATE, 6);
			endDate = splitTime(formatDate.format(c.getTime()));
			System.out.println("周日时间:" + endDate);
		}

		// c now sits on the window end. Stepping back 6 days returns it to the start, and both
		// bounds are formatted zero-padded, e.g. 2016-03-28 to 2016-04-03, for the string
		// comparison in the query.
		String queryEnd = formatDate.format(c.getTime());
		c.add(Calendar.DATE, -6);
		String queryStart = formatDate.format(c.getTime());

		// 获取日历所在的年月日
		String arr[] = startDate.split("-");
		// These come from the unpadded startDate, so "2016-3-28" yields years "2016", months "3"
		// and days "28".
		String years = arr[0];
		String months = arr[1];
		String days = arr[2];

		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 转义单引号，防止HQL注入
		String safeCarNo = carNo == null ? null : carNo.replace("\\", "\\\\").replace("'", "''");
		String hql = "from comprehensive.carmanage.carmodule.CarAppBO where carUuid='"+safeCarNo+"' and (status=2 or status=4 or status=5)"
				+ " and date_format(carUseStartTime,'%Y-%m-%d') >= '"+queryStart+"' and date_format(carUseStartTime,'%Y-%m-%d') <= '"+queryEnd+"' ";
		List list = dataService.queryList(hql, null);
		StringBuffer allTransitions = new StringBuffer();
		allTransitions.append("[");
		StringBuffer str = null;
		boolean isFirst = true;
		for (int i = 0; i < list.size(); i++) {
			DataObject obj = (DataObject) list.get(i);
			String id = obj.getString("mBizId");
			String applyUser = obj.getString("carUserName");
			String applyDes = obj.getString("destination");
			Date beginDate = obj.getDate("carUseStartTime");
			Date carUseEndTime = obj.getDate("carUseEndTime");
			String startPoint = obj.getString("startPoint");
			String endPoint = obj.getString("endPoint");

			// Each row needs non-null start and end dates to be formatted.
			String begin = formatDate.format(beginDate);
			String end = formatDate.format(carUseEndTime);
			// Joins the date with the stored time text, e.g. 2016-03-28 and 08:30 give "2016-03-28
			// 08:30".
			String beginStr = begin+" "+startPoint;
			String endStr = end+" "+endPoint;
			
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
			str.append(",'beginDate':'" + escapeJs(beginStr) + "'");
			str.append(",'endDate':'" + escapeJs(endStr) + "'");
			str.append(",'hasAcl':'true'");
			// Status 2 becomes type 1, and statuses 4 and 5 stay type 2.
			if (status == 2) {
				type = 1;
			}
			str.append(",'type':" + type + "");
			str.append("}");
			allTransitions.append(str);
			isFirst = false;
		}
		allTransitions.append("]");

		request.setAttribute("years", years);
		// The month is made zero-based, as java.util.Calendar counts: "3" becomes 2.
		// Integer.parseInt is safe here because splitTime only removed a leading zero.
		request.setAttribute("months", Integer.parseInt(months) - 1);
		request.setAttribute("days", days);

		// The StringBuffer object itself is stored, not a String copy.
		request.setAttribute("allTransitions", allTransitions);

		ServletContext sc = getServletContext();

		RequestDispatcher rd = null;
		// The page is always reached with type=1 on its query string.
		rd = sc.getRequestDispatcher("/occupy.jsp" + "?type=" + 1);

		rd.forward(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST requests get exactly the GET handling.
		doGet(request, response);

	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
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
	 * Drops only the month's leading zero: "2016-03-28" becomes "2016-3-28". Input without two
	 * dashes throws.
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
