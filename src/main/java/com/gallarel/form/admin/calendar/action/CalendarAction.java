/*
 * Serves the admin pages and JSON-style responses for business calendars: the calendars
 * themselves, their weekly working hours, their working hours on single dates, and their holiday
 * ranges. Most actions get an MFExecutionService from BaseAction, take its calendar service, and
 * pass it with request parameters to the injected CalendarService. Each action then either stores
 * results as request attributes and returns a view name, or writes text straight to the response
 * and returns null. Times and dates go to the service without separators ("HHmm", "yyyyMMdd") and
 * are shown with ":" and "-", so the private encode and decode helpers convert in each direction.
 * Errors follow one pattern: an MFException with code 403 gives "logon", any other MFException is
 * stored as "ExceptionInfo", and any other exception's message goes into "ActionError"; the last
 * two both return "error".
 */
package com.gallarel.form.admin.calendar.action;

import com.gallarel.api.MFException;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.calendar.BusinessCalendar;
import com.gallarel.api.calendar.BusinessCalendarDate;
import com.gallarel.api.calendar.BusinessDayOfWeek;
import com.gallarel.api.calendar.HolidayRange;
import com.gallarel.api.calendar.MFCalendarService;
import com.gallarel.form.admin.calendar.service.CalendarService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.DateTimeUtil;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container build a new instance for each lookup, so the calendarId and
 * dataGridId fields hold per-instance state instead of being shared.
 */
@Controller
@Scope("prototype")
public class CalendarAction extends BaseAction {

	/**
	 * Only reached through its getter and setter; no action in this class reads it.
	 */
	private String dataGridId;

	/**
	 * Read by the h5Get... listing actions instead of a request parameter. It is set through
	 * setCalendarId, or by createBusinessDayOfWeek, createBusinessCalendarDate and
	 * updateBusinessCalendarDate, which copy the request parameter into it.
	 */
	private String calendarId;

	/**
	 * Every lookup and change in this class goes through this service, and most calls also receive
	 * the MFCalendarService of the current execution service.
	 */
	@Resource
	CalendarService busCalendarService;

	/**
	 * 加载日历效果预览页
	 * 
	 * @return
	 */
	public String loadPreviewCalendar() {

		// Returns the preview view with no data; previewContentOfCalendar returns the same view
		// after loading a month.
		return "previewCalendar";
	}

	/**
	 * 加载保存日历基本信息页
	 * 
	 * @return
	 */
	public String loadCalendarSavePage() {
		// A null or blank operationType returns null, so no view is chosen. "update" loads the
		// calendar named by calendarId and exposes it with the operation type. Any other value
		// opens the empty form without calling the back end.
		String operationType = request.getParameter("operationType");
		String calendarId = request.getParameter("calendarId");
		try {
			if (operationType == null || operationType.trim().length() == 0) {
				return null;
			} else {
				if ("update".equals(operationType)) {
					// A null service means there is no execution service for this request, so the
					// user is sent to "logon" instead of the form.
					MFExecutionService service = this.getMFExecutionService();
					if (service != null) {
						MFCalendarService calendarService = service.getCalendarService();
						BusinessCalendar calendar = this.busCalendarService.getBusinessCalendar(calendarService, calendarId);
						request.setAttribute("calendar", calendar);
						request.setAttribute("operationType", operationType);
						return "h5LoadSaveCalendarPage";
					}
					return "logon";
				} else {
					return "h5LoadSaveCalendarPage";
				}
			}
		} catch (MFException wfe) {
			// Code 403 from the back end maps to the logon result; other back-end failures reach
			// the error page as the exception object itself.
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Other exceptions are reduced to their message, stored in a one-element list under
			// "ActionError"; a null message becomes a null entry.
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}

	}

	/**
	 * 加载日历主面板跳转页
	 * 
	 * @return
	 */
	public String loadDetailMain() {
		return "h5DetailMain";
	}

	/**
	 * 加载保存某周的工作日历跳转页
	 * 
	 * @return
	 */
	public String loadSaveBusyDayOfWeek() {
		// Opens the weekly-hours form empty, passing operationType through; getBusinessDayOfWeek
		// opens the same view with an existing entry filled in.
		String operationType = request.getParameter("operationType");
		request.setAttribute("operationType", operationType);

		return "h5SaveBusyDayOfWeek";
	}

	/**
	 * 加载保存某日期的工作日历跳转页
	 * 
	 * @return
	 */
	public String loadSaveBusyDayOfDate() {
		// Opens the single-date form empty; getBusinessCalendarDate opens the same view with a
		// loaded entry.
		String operationType = request.getParameter("operationType");
		request.setAttribute("operationType", operationType);

		return "h5SaveBusyDayOfDate";
	}

	/**
	 * 加载保存工作日历假日范围页
	 * 
	 * @return
	 */
	public String loadSaveHolidayRange() {
		// Opens the holiday-range form empty; getHolidayRange opens the same view with a loaded
		// range.
		String operationType = request.getParameter("operationType");

		request.setAttribute("operationType", operationType);
		return "h5SaveHolidayRange";
	}

	/**
	 * 获得某个日历本体某周的工作日历数据
	 * 
	 * @return
	 */
	public String h5GetBusyDayOfWeekList() {
		try {
			MFExecutionService service = this.getMFExecutionService();
			MFCalendarService calendarService = service.getCalendarService();
			// Uses the calendarId field, so the result depends on the field having been set on
			// this instance. Unlike h5GetHolidayRangeList, a null execution service is not checked
			// here; it ends in the generic catch and returns "error".
			BusinessCalendar calendar = this.busCalendarService.getBusinessCalendar(calendarService, calendarId);

			List busyDayOfWeekList = calendar.getBusinessDayOfWeekList();

			String busyDayOfWeeksJson = this.convertBusyDayOfWeeksToJson(busyDayOfWeekList);
			JSONObject jsonObject = new JSONObject();
			// The rows entry is the text built by convertBusyDayOfWeeksToJson: a bracketed list of
			// object literals with unquoted keys.
			jsonObject.put("rows", busyDayOfWeeksJson);

			PrintWriter out = response.getWriter();
			out.write(jsonObject.toString());
			// The body is written and closed here, and null is returned below so that no view is
			// rendered on top of it.
			out.close();

			return null;
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * Returns only a result name. The create, update and delete actions for weekly hours return
	 * this, and the framework's mapping for that name decides what follows.
	 */
	public String getBusyDayOfWeekList() {

		return "h5GetBusyDayOfWeekList";
	}

	/**
	 * 获得某个日历本体某日期的工作日历数据
	 * 
	 * @return
	 */
	public String h5GetBusyDayOfDateList() {
		try {
			MFExecutionService service = this.getMFExecutionService();
			MFCalendarService calendarService = service.getCalendarService();
			BusinessCalendar calendar = this.busCalendarService.getBusinessCalendar(calendarService, calendarId);

			// Same flow as the weekly listing, but over the calendar's single-date entries; the
			// converter shows dates as "yyyy-MM-dd".
			List busyDayOfDateList = calendar.getBusinessCalendarDateList();

			String busyDayOfDatesJson = this.convertBusyDayOfDatesToJson(busyDayOfDateList);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", busyDayOfDatesJson);

			PrintWriter out = response.getWriter();
			out.write(jsonObject.toString());
			out.close();

			return null;
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	public String getBusyDayOfDateList() {
		return "h5GetBusyDayOfDateList";
	}

	/**
	 * 得到某个日历本体的假日范围数据
	 * 
	 * @return
	 */
	public String h5GetHolidayRangeList() {
		try {
			MFExecutionService service = this.getMFExecutionService();
			// With no execution service, nothing is written and null is returned, so the response
			// body is empty instead of a logon result.
			if (service != null) {
				MFCalendarService calendarService = service.getCalendarService();
				BusinessCalendar calendar = this.busCalendarService.getBusinessCalendar(calendarService, calendarId);

				// Despite the local name, this list holds HolidayRange objects, and
				// convertHolidayRangeToJson casts each entry to that type.
				List busyDayOfWeekList = calendar.getHolidayRangeList();

				String holidayRangeList = this.convertHolidayRangeToJson(busyDayOfWeekList);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("rows", holidayRangeList);

				PrintWriter out = response.getWriter();
				out.write(jsonObject.toString());
				out.close();
			}
			return null;
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	public String getHolidayRangeList() {
		return "h5GetHolidayRangeList";
	}

	/**
	 * 获得所有的日历
	 * 
	 * @return
	 */
	public String h5GetBusinessCalendars() {
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service != null) {
				MFCalendarService calendarService = service.getCalendarService();
				// Fetches every calendar with no filter. As in the holiday listing, a null service
				// yields an empty body.
				List calendars = this.busCalendarService.getBusinessCalendars(calendarService);
				String calendarListJson = this.convertCalendarListToJson(calendars);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("rows", calendarListJson);

				PrintWriter out = response.getWriter();
				out.write(jsonObject.toString());
				out.close();
			}
			return null;
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * Result name of the calendar list view. Calendar create and update return it after their
	 * change, and the calendar delete action returns it when it has no ids.
	 */
	public String getBusinessCalendars() {
		return "h5CalendarList";
	}

	/**
	 * 创建一个商业日历
	 * 
	 * @return
	 */
	public String createBusinessCalendar() {
		String calendarId = request.getParameter("calendarId");
		String calendarName = request.getParameter("calendarName");
		String calendarDesc = request.getParameter("description");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				// Id, name and description are passed exactly as received; this method does no
				// validation of them.
				this.busCalendarService.createBusinessCalendar(calendarService, calendarId, calendarName, calendarDesc);
				return this.getBusinessCalendars();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 获得某个业务日历本体的数据
	 * 
	 * @return
	 */
	public String getBusinessCalendar() {
		// getType "2" selects the "content" view, and any other value, including a missing one,
		// selects "update"; both receive the calendar as "calendar". The delete actions for
		// entries fall back to this method when they get no ids, so it then reads calendarId and
		// getType from their request.
		String calendarId = request.getParameter("calendarId");
		String getType = request.getParameter("getType");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				BusinessCalendar calendar = this.busCalendarService.getBusinessCalendar(calendarService, calendarId);
				request.setAttribute("calendar", calendar);
				if (!"2".equals(getType)) {
					return "update";
				}
				return "content";
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 编辑某个业务日历本体的数据
	 * 
	 * @return
	 */
	public String updateBusinessCalendar() {
		String calendarId = request.getParameter("calendarId");
		String calendarName = request.getParameter("calendarName");
		String calendarDesc = request.getParameter("description");

		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				this.busCalendarService.updateBusinessCalendar(calendarService, calendarId, calendarName, calendarDesc);
				return this.getBusinessCalendars();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 删除某个业务日历本体数据
	 * 
	 * @return
	 */
	public String deleteBusinessCalendar() {
		PrintWriter out = null;
		boolean message = true;
		// calendarIds is a comma-separated list. A null or blank value skips deletion and returns
		// the calendar list view.
		String calendarIds = request.getParameter("calendarIds");
		if (calendarIds != null && calendarIds.trim().length() != 0) {

			String[] calendars = calendarIds.split(",");

			if (calendars == null || calendars.length == 0) {
				return this.getBusinessCalendars();
			}

			List calendarIdList = new ArrayList();
			for (int i = 0; i < calendars.length; i++) {
				String calendarId = calendars[i];
				if (calendarId != null && calendarId.trim().length() > 0) {
					// The id "calendar" is never deleted; finding it only sets the reported
					// message to false, and the other ids are still deleted. Example:
					// "a,calendar,,b" deletes a and b and reports false, and the empty entry is
					// dropped.
					if (calendarId.equals("calendar")) {
						message = false;
					} else {
						calendarIdList.add(calendarId);
					}
				}
			}
			try {
				out = response.getWriter();
				// The flag is written before the back end is called, so its value comes only from
				// the "calendar" check above. A logon or error result returned later follows text
				// that is already in the body.
				out.write("{'message':" + message + "}");
				MFExecutionService service = this.getMFExecutionService();
				if (service == null) {
					return "logon";
				} else {
					MFCalendarService calendarService = service.getCalendarService();
					this.busCalendarService.deleteBusinessCalendar(calendarService, calendarIdList);
				}
			} catch (MFException wfe) {
				if (wfe.getErrorCode() == 403) {
					return "logon";
				} else {
					request.setAttribute("ExceptionInfo", wfe);
					return "error";
				}
			} catch (Exception e) {
				e.printStackTrace();
				List errors = new ArrayList();
				errors.add(e.getMessage());
				request.setAttribute("ActionError", errors);
				return "error";
			}
		} else {
			return this.getBusinessCalendars();
		}
		// Reached after a successful deletion; null leaves the written flag as the whole response.
		return null;
	}

	/**
	 * 创建某个日历本体某周的日历
	 * 
	 * @return
	 */
	public String createBusinessDayOfWeek() {
		// Stored in the field, not a local, so a later listing call on this same instance reads
		// the new entry's calendar id.
		this.calendarId = request.getParameter("calendarId");
		String dayOfWeekStr = request.getParameter("dayOfWeek");
		String fromTime = request.getParameter("fromTime");
		String toTime = request.getParameter("toTime");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				// dayOfWeek must be an integer string. A missing or non-numeric value throws
				// NumberFormatException, which the generic catch turns into "error".
				int dayOfWeek = Integer.parseInt(dayOfWeekStr);
				MFCalendarService calendarService = service.getCalendarService();
				BusinessDayOfWeek businessDayOfWeek = new BusinessDayOfWeek();
				businessDayOfWeek.setDayOfWeek(dayOfWeek);
				// Form times such as "08:30" are stored as "0830" by decodeTime.
				businessDayOfWeek.setFromTime(decodeTime(fromTime));
				businessDayOfWeek.setToTime(decodeTime(toTime));
				businessDayOfWeek.setCalendarId(this.calendarId);
				this.busCalendarService.createBusinessDayOfWeek(calendarService, businessDayOfWeek);
				return this.getBusyDayOfWeekList();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 获得某个日历本体某周的日历
	 * 
	 * @return
	 */
	public String getBusinessDayOfWeek() {
		String busyDayOfWeekId = request.getParameter("busyDayOfWeekId");
		String operationType = request.getParameter("operationType");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				BusinessDayOfWeek businessDayOfWeek = this.busCalendarService.getBusinessDayOfWeek(calendarService, busyDayOfWeekId);

				// Stored times without a colon are reformatted for the form, so "0830" becomes
				// "08:30"; values that already contain a colon pass unchanged.
				businessDayOfWeek.setFromTime(encodeTime(businessDayOfWeek.getFromTime()));
				businessDayOfWeek.setToTime(encodeTime(businessDayOfWeek.getToTime()));

				request.setAttribute("busyDayOfWeek", businessDayOfWeek);
				request.setAttribute("operationType", operationType);
				return "h5SaveBusyDayOfWeek";
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 更新某个日历本体某周的工作日历
	 * 
	 * @return
	 */
	public String updateBusinessDayOfWeek() {
		// A local variable, unlike in createBusinessDayOfWeek, so the calendarId field keeps
		// whatever value it had.
		String calendarId = request.getParameter("calendarId");
		String dayOfWeekStr = request.getParameter("dayOfWeek");
		String fromTime = request.getParameter("fromTime");
		String toTime = request.getParameter("toTime");
		String businessDayOfWeekId = request.getParameter("busyDayOfWeekId");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				int dayOfWeek = Integer.parseInt(dayOfWeekStr);
				MFCalendarService calendarService = service.getCalendarService();
				BusinessDayOfWeek businessDayOfWeek = new BusinessDayOfWeek();
				businessDayOfWeek.setDayOfWeek(dayOfWeek);
				businessDayOfWeek.setFromTime(decodeTime(fromTime));
				businessDayOfWeek.setToTime(decodeTime(toTime));
				businessDayOfWeek.setCalendarId(calendarId);
				// The busyDayOfWeekId value tells the service which stored entry to replace; every
				// other field is rebuilt from the request.
				businessDayOfWeek.setId(businessDayOfWeekId);
				this.busCalendarService.updateBusinessDayOfWeek(calendarService, businessDayOfWeek);
				return this.getBusyDayOfWeekList();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 删除某个日历本体某周的日历
	 * 
	 * @return
	 */
	public String deleteBusinessDayOfWeek() {

		String deleteIds = request.getParameter("deleteIds");

		// CommonUtil turns deleteIds into a list. A null or empty result skips deletion and falls
		// back to getBusinessCalendar.
		List businessDayOfWeekIds = CommonUtil.convertStrToList(deleteIds);

		if (businessDayOfWeekIds == null || businessDayOfWeekIds.size() == 0) {
			return this.getBusinessCalendar();
		}
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				this.busCalendarService.deleteBusinessDayOfWeek(calendarService, businessDayOfWeekIds);
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
		// Reached only after the deletion succeeded, because every failure path above has already
		// returned.
		return this.getBusyDayOfWeekList();
	}

	/**
	 * 创建某个日历本体某日期的日历
	 * 
	 * @return
	 */
	public String createBusinessCalendarDate() {
		// Stored in the field, as in createBusinessDayOfWeek, for later listing calls on this
		// instance.
		this.calendarId = request.getParameter("calendarId");
		String date = request.getParameter("dayOfDate");
		String fromTime = request.getParameter("fromTime");
		String toTime = request.getParameter("toTime");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				BusinessCalendarDate businessCalendarDate = new BusinessCalendarDate();
				// The date loses its dashes and the times lose their colons before storage:
				// "1234-56-78" and "08:30" become "12345678" and "0830".
				businessCalendarDate.setDate(decodeDate(date));
				businessCalendarDate.setFromTime(decodeTime(fromTime));
				businessCalendarDate.setToTime(decodeTime(toTime));
				businessCalendarDate.setCalendarId(this.calendarId);

				this.busCalendarService.createBusinessCalendarDate(calendarService, businessCalendarDate);
				return this.getBusyDayOfDateList();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 获得某个日历本体某日期的日历
	 * 
	 * @return
	 */
	public String getBusinessCalendarDate() {
		String businessCalendarDateId = request.getParameter("busyDayOfDateId");
		String operationType = request.getParameter("operationType");

		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				BusinessCalendarDate businessCalendarDate = this.busCalendarService.getBusinessCalendarDate(calendarService,
						businessCalendarDateId);

				// The stored date gets dashes after its fourth and sixth characters for the form,
				// so "12345678" becomes "1234-56-78".
				businessCalendarDate.setDate(encodeDate(businessCalendarDate.getDate()));
				businessCalendarDate.setFromTime(encodeTime(businessCalendarDate.getFromTime()));
				businessCalendarDate.setToTime(encodeTime(businessCalendarDate.getToTime()));

				request.setAttribute("busyCalendarDate", businessCalendarDate);
				request.setAttribute("operationType", operationType);
				return "h5SaveBusyDayOfDate";
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 更新某个日历本体某日期的工作日历
	 * 
	 * @return
	 */
	public String updateBusinessCalendarDate() {
		// Written to the field, like the create actions, so later listing calls on this instance
		// read this id.
		this.calendarId = request.getParameter("calendarId");
		String date = request.getParameter("dayOfDate");
		String fromTime = request.getParameter("fromTime");
		String toTime = request.getParameter("toTime");
		String id = request.getParameter("busyDayOfDateId");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				BusinessCalendarDate businessCalendarDate = new BusinessCalendarDate();
				businessCalendarDate.setDate(decodeDate(date));
				businessCalendarDate.setFromTime(decodeTime(fromTime));
				businessCalendarDate.setToTime(decodeTime(toTime));
				businessCalendarDate.setCalendarId(this.calendarId);
				// busyDayOfDateId selects the stored entry to replace.
				businessCalendarDate.setId(id);
				this.busCalendarService.updateBusinessCalendarDate(calendarService, businessCalendarDate);

				return this.getBusyDayOfDateList();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 删除某个日历本体某日期的工作日历
	 * 
	 * @return
	 */
	public String deleteBusinessCalendarDate() {
		String deleteIds = request.getParameter("deleteIds");

		List businessCalendarDateIds = CommonUtil.convertStrToList(deleteIds);

		// Same empty-list fallback to getBusinessCalendar as the weekly delete.
		if (businessCalendarDateIds == null || businessCalendarDateIds.size() == 0) {
			return this.getBusinessCalendar();
		}
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				this.busCalendarService.deleteBusinessCalendarDate(calendarService, businessCalendarDateIds);
				// Unlike deleteBusinessDayOfWeek, the listing result is returned inside the try,
				// right after the service call.
				return this.getBusyDayOfDateList();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 在某个日历本体下创建一个假日范围
	 * 
	 * @return
	 */
	public String createHolidayRange() {
		String calendarId = request.getParameter("calendarId");
		String fromDate = request.getParameter("fromDate");
		String toDate = request.getParameter("toDate");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				HolidayRange holidayRange = new HolidayRange();
				holidayRange.setCalendarId(calendarId);
				// Holiday ranges carry only dates, and decodeDate reduces both to the dash-free
				// form; no time of day is involved.
				holidayRange.setFromDate(decodeDate(fromDate));
				holidayRange.setToDate(decodeDate(toDate));

				this.busCalendarService.createHolidayRange(calendarService, holidayRange);

				return this.getHolidayRangeList();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 更新某个假日范围
	 * 
	 * @return
	 */
	public String updateHolidayRange() {
		String calendarId = request.getParameter("calendarId");
		String holidayRangeId = request.getParameter("holidayRangeId");
		String fromDate = request.getParameter("fromDate");
		String toDate = request.getParameter("toDate");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				HolidayRange holidayRange = new HolidayRange();
				holidayRange.setCalendarId(calendarId);
				// holidayRangeId selects the range to replace, and calendarId is passed along
				// unchanged from the request.
				holidayRange.setId(holidayRangeId);
				holidayRange.setFromDate(decodeDate(fromDate));
				holidayRange.setToDate(decodeDate(toDate));

				this.busCalendarService.updateHolidayRange(calendarService, holidayRange);

				return this.getHolidayRangeList();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 获得某个假日范围的本体数据
	 * 
	 * @return
	 */
	public String getHolidayRange() {
		String holidayRangeId = request.getParameter("holidayRangeId");
		String operationType = request.getParameter("operationType");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				HolidayRange holidayRange = this.busCalendarService.getHolidayRange(calendarService, holidayRangeId);

				// Both stored dates get dashes for the form before the range is exposed as
				// "holidayRangeObj".
				holidayRange.setFromDate(encodeDate(holidayRange.getFromDate()));
				holidayRange.setToDate(encodeDate(holidayRange.getToDate()));

				request.setAttribute("holidayRangeObj", holidayRange);
				request.setAttribute("operationType", operationType);
				return "h5SaveHolidayRange";
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 删除某个假日范围
	 * 
	 * @return
	 */
	public String deleteHolidayRange() {
		String deleteIds = request.getParameter("deleteIds");

		List holidayRangeIds = CommonUtil.convertStrToList(deleteIds);

		// An empty or null id list again falls back to getBusinessCalendar without calling the
		// service.
		if (holidayRangeIds == null || holidayRangeIds.size() == 0) {
			return this.getBusinessCalendar();
		}
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				this.busCalendarService.deleteHolidayRange(calendarService, holidayRangeIds);
				return this.getHolidayRangeList();
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 获得所有的日历本体
	 * 
	 * @return
	 */
	public String selectCalendar() {

		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				MFCalendarService calendarService = service.getCalendarService();
				// Loads all calendars into a request attribute for a selection view, instead of
				// writing them to the response as h5GetBusinessCalendars does.
				List calendars = this.busCalendarService.getBusinessCalendars(calendarService);
				request.setAttribute("calendars", calendars);
				return "selectCalendar";
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}

	}

	/**
	 * 刷新某个日历本体从某一个开始日期到一个结束日期的数据
	 * 
	 * @return
	 */
	public String refreshCalendar() {
		String calendarId = request.getParameter("calendarId");
		String isSetFromDate = request.getParameter("isSetFromDate");
		String isSetToDate = request.getParameter("isSetToDate");
		String fromDateStr = request.getParameter("fromDate");
		String toDateStr = request.getParameter("toDate");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {
				Timestamp fromDate = null;
				// A bound is used only when its flag is exactly "1"; otherwise null is passed to
				// the service for that bound.
				if ("1".equals(isSetFromDate)) {
					// Timestamp.valueOf needs the form "yyyy-[m]m-[d]d hh:mm:ss[.f...]". A date
					// without a time of day throws IllegalArgumentException, which ends in
					// "error".
					fromDate = java.sql.Timestamp.valueOf(fromDateStr);
				}

				Timestamp toDate = null;
				if ("1".equals(isSetToDate)) {
					toDate = java.sql.Timestamp.valueOf(toDateStr);
				}

				MFCalendarService calendarService = service.getCalendarService();
				this.busCalendarService.refreshCalendar(calendarService, calendarId, fromDate, toDate);
				return "success";
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 预览日历某一月份的效果
	 * 
	 * @return
	 */
	public String previewContentOfCalendar() {
		// Works out which month to show and finds its first day and the first day of the next
		// month. It then asks the service for preview data between the starts of those two days
		// and passes it, with the display options, to the preview page.
		String calendarId = request.getParameter("calendarId");
		String reqYearStr = request.getParameter("year");
		String reqMonthStr = request.getParameter("month");
		String showTimeArea = request.getParameter("showTimeArea");
		try {
			MFExecutionService service = this.getMFExecutionService();
			if (service == null) {
				return "logon";
			} else {

				/*-----------------month分页-----------------*/
				int reqYear;
				int reqMonth;
				int today;
				int month;
				int year;
				// Starts from the current date, so with no year and month parameters the preview
				// shows the present month.
				GregorianCalendar currentDay = new GregorianCalendar();
				today = currentDay.get(Calendar.DAY_OF_MONTH);// 请求时间
				month = currentDay.get(Calendar.MONTH);
				year = currentDay.get(Calendar.YEAR);

				//URL跳转逻辑
				if (reqYearStr != null && reqYearStr.trim().length() > 0 && reqMonthStr != null && reqMonthStr.trim().length() > 0) {

					reqYear = Integer.parseInt(reqYearStr);
					reqMonth = Integer.parseInt(reqMonthStr);

					// Day 0 works because GregorianCalendar is lenient by default: it resolves to
					// the last day of the month before the one given. With reqMonth 5, month_minus
					// sets month 5 day 0, which is the last day of month 4. month_add sets month 7
					// day 0, the last day of month 6.
					int reqDay = 0;
					// 根据操作类型进行"月"之间的跳转
					/* 减/加1月 */
					if (request.getParameter("tag") != null && "month_minus".equals(request.getParameter("tag"))) {
						currentDay.set(reqYear, reqMonth, reqDay);
					} else if (request.getParameter("tag") != null && "month_add".equals(request.getParameter("tag"))) {
						// Month overflow rolls into the next year: with reqMonth 11, month 13 day
						// 0 resolves to the last day of month 0 of reqYear + 1.
						currentDay.set(reqYear, reqMonth + 2, reqDay);
					} else if (request.getParameter("tag") != null) {
						// Any other non-null tag sets reqMonth + 1 day 0, which shows the
						// requested month itself. With no tag at all, the parsed year and month
						// are ignored and today is kept.
						currentDay.set(reqYear, reqMonth + 1, reqDay);
					}
				}
				// Read again after any set call. When a tag was given, today is now the last day
				// of the chosen month, which only affects temp_date below.
				today = currentDay.get(Calendar.DAY_OF_MONTH);// 请求时间
				month = currentDay.get(Calendar.MONTH);
				year = currentDay.get(Calendar.YEAR);

				request.setAttribute("currentYear", year);
				request.setAttribute("currentMonth", month);
				// Built with a one-based month: year 1234, month 0, day 31 gives "1234-1-31". A
				// non-empty monthDate parameter replaces it entirely.
				String temp_date = year + "-" + (month + 1) + "-" + today;
				Date nowDate = null;
				if (request.getParameter("monthDate") != null && !request.getParameter("monthDate").equals("")) {
					temp_date = request.getParameter("monthDate");
				}
				if (temp_date != null && !temp_date.equals("")) {
					Date tempDate = DateTimeUtil.parse(temp_date);
					// Only the month of the chosen day matters, because the query starts at the
					// first day of that month.
					nowDate = DateTimeUtil.getFirstDayOfMonth(tempDate);
				} else {
					Date tempDate = new Date();
					nowDate = DateTimeUtil.getFirstDayOfMonth(tempDate);
				}

				Date next_monthDate = DateTimeUtil.getFirstDayOfNextMonth(nowDate);

				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(nowDate);
				/*---------------month分页(END)---------------*/

				// 获取日历
				MFCalendarService calendarService = service.getCalendarService();
				// The window runs from the beginning of the month's first day to the beginning of
				// the next month's first day. The result map is read for "previewList" and
				// "calendars"; a missing key gives a null attribute.
				Map result = this.busCalendarService.queryPreviewOfBusinessCalendar(calendarService, calendarId, DateTimeUtil.getCurrentDayBegin(nowDate), DateTimeUtil.getCurrentDayBegin(next_monthDate));
				request.setAttribute("previewList", result.get("previewList"));
				request.setAttribute("calendars", result.get("calendars"));

				request.setAttribute("calendarId", calendarId);
				request.setAttribute("showTimeArea", showTimeArea);
				request.setAttribute("fromPlace", request.getParameter("fromPlace"));

				return "previewCalendar";
			}
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			} else {
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 根据日历本体Id判断是否存在
	 * 
	 * @return
	 */
	public String isExistCalendarId() {
		// Writes "true" only when the id exists and nothing otherwise, so an empty body means not
		// found. It uses no execution service, so it never returns "logon".
		try {
			String calendarId = request.getParameter("calendarId");
			boolean isExist = this.busCalendarService.isExistCalendarId(calendarId);
			if (isExist) {
				PrintWriter writer = response.getWriter();
				writer.print("true");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
		// "none" is returned whether or not anything was written, so the printed text alone
		// carries the answer.
		return "none";
	}

	/**
	 * 根据日历本体的Id和日历名称判断是否存在该名称的本体
	 * 
	 * @return
	 */
	public String isExistCalendarName() {
		try {
			String calendarId = request.getParameter("calendarId");
			String calendarName = request.getParameter("calendarName");

			// Passes both the id and the name, and reports the result the same way as
			// isExistCalendarId.
			boolean isExist = this.busCalendarService.isExistCalendarName(calendarId, calendarName);
			if (isExist) {
				PrintWriter writer = response.getWriter();
				writer.print("true");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
		return "none";
	}

	private String convertCalendarListToJson(List calendars) {
		// Produces "[]" for a null or empty list. Otherwise a comma is placed before every object
		// but the first, and each value passes through escapeJsString so quotes and line breaks
		// cannot end its string literal.
		StringBuffer dataStr = new StringBuffer();

		dataStr.append("[");
		if (calendars != null && calendars.size() > 0) {
			BusinessCalendar busCalen = null;
			for (int i = 0; i < calendars.size(); i++) {
				busCalen = (BusinessCalendar) calendars.get(i);
				if (i != 0) {
					dataStr.append(",");
				}

				dataStr.append("{calendarId:\"" + escapeJsString(busCalen.getCalendarId()) + "\",");
				dataStr.append("calendarName:\"" + escapeJsString(busCalen.getCalendarName()) + "\",");
				dataStr.append("description:\"" + escapeJsString(busCalen.getDescription()) + "\"}");
			}
		}
		dataStr.append("]");
		return dataStr.toString();
	}

	private String escapeJsString(Object value) {
		// String.valueOf turns a null value into the text "null", so a missing field shows as that
		// word rather than an empty string.
		String str = String.valueOf(value);
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				// Other control characters, the characters < > & and the single quote, and the two
				// Unicode line and paragraph separators are written as a backslash, the letter u
				// and four hex digits; '<' becomes backslash u003c. This keeps the text from
				// closing a surrounding script block or ending a JavaScript string.
				if (c < ' ' || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	private String encodeTime(String time) {
		if (time != null && time.trim().length() > 0 && time.indexOf(":") == -1) {
			// Puts a colon after the first two characters, so "0830" becomes "08:30". A colon-free
			// value needs at least two characters, or substring throws.
			return time.substring(0, 2) + ":" + time.substring(2);
		} else {
			return time;
		}
	}

	private String decodeTime(String time) {
		if (time != null && time.trim().length() > 0 && time.indexOf(":") != -1) {
			// Removes every colon, reversing encodeTime: "08:30" becomes "0830". Null, blank and
			// colon-free values are returned unchanged.
			return time.replace(":", "");
		} else {
			return time;
		}
	}

	private String encodeDate(String date) {
		if (date != null && date.trim().length() > 0 && date.indexOf("-") == -1) {
			// Puts dashes after the fourth and sixth characters, so "12345678" becomes
			// "1234-56-78". A dash-free value needs at least six characters, or substring throws.
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
		} else {
			return date;
		}
	}

	private String decodeDate(String date) {
		if (date != null && date.trim().length() > 0 && date.indexOf("-") != -1) {
			// replaceAll takes a regular expression, but "-" has no special meaning there, so
			// every dash is removed: "1234-56-78" becomes "12345678".
			return date.replaceAll("-", "");
		} else {
			return date;
		}
	}

	private String convertBusyDayOfWeeksToJson(List busyDayOfWeeks) {
		StringBuffer dataStr = new StringBuffer();
		dataStr.append("[");
		if (busyDayOfWeeks != null && busyDayOfWeeks.size() > 0) {
			BusinessDayOfWeek busyDayWeek = null;
			for (int i = 0; i < busyDayOfWeeks.size(); i++) {
				busyDayWeek = (BusinessDayOfWeek) busyDayOfWeeks.get(i);
				if (i != 0) {
					dataStr.append(",");
				}

				dataStr.append("{calendarId:\"" + escapeJsString(busyDayWeek.getCalendarId()) + "\",");
				dataStr.append("busyDayOfWeekId:\"" + escapeJsString(busyDayWeek.getId()) + "\",");
				// dayOfWeek is an int, so it is quoted without escaping; the times get their
				// colons back before escaping.
				dataStr.append("dayOfWeek:\"" + busyDayWeek.getDayOfWeek() + "\",");
				dataStr.append("fromTime:\"" + escapeJsString(encodeTime(busyDayWeek.getFromTime())) + "\",");
				dataStr.append("toTime:\"" + escapeJsString(encodeTime(busyDayWeek.getToTime())) + "\"}");
			}
		}
		dataStr.append("]");

		return dataStr.toString();
	}

	private String convertBusyDayOfDatesToJson(List busyDayOfDates) {
		StringBuffer dataStr = new StringBuffer();
		dataStr.append("[");
		if (busyDayOfDates != null && busyDayOfDates.size() > 0) {
			BusinessCalendarDate busyDayDate = null;
			for (int i = 0; i < busyDayOfDates.size(); i++) {
				busyDayDate = (BusinessCalendarDate) busyDayOfDates.get(i);
				if (i != 0) {
					dataStr.append(",");
				}

				dataStr.append("{calendarId:\"" + escapeJsString(busyDayDate.getCalendarId()) + "\",");
				dataStr.append("busyDayOfDateId:\"" + escapeJsString(busyDayDate.getId()) + "\",");
				// The date gets dashes and the times get colons, the same forms
				// getBusinessCalendarDate puts on its page.
				dataStr.append("dayOfDate:\"" + escapeJsString(encodeDate(busyDayDate.getDate())) + "\",");
				dataStr.append("fromTime:\"" + escapeJsString(encodeTime(busyDayDate.getFromTime())) + "\",");
				dataStr.append("toTime:\"" + escapeJsString(encodeTime(busyDayDate.getToTime())) + "\"}");
			}
		}

		dataStr.append("]");
		return dataStr.toString();
	}

	/**
	 * Same array layout as the other converters, with both dates of each range given dashes.
	 */
	private String convertHolidayRangeToJson(List holidayRangeList) {
		StringBuffer dataStr = new StringBuffer();
		dataStr.append("[");
		if (holidayRangeList != null && holidayRangeList.size() > 0) {
			HolidayRange holidayRange = null;
			for (int i = 0; i < holidayRangeList.size(); i++) {
				holidayRange = (HolidayRange) holidayRangeList.get(i);
				if (i != 0) {
					dataStr.append(",");
				}

				dataStr.append("{calendarId:\"" + escapeJsString(holidayRange.getCalendarId()) + "\",");
				dataStr.append("holidayRangeId:\"" + escapeJsString(holidayRange.getId()) + "\",");
				dataStr.append("fromDate:\"" + escapeJsString(encodeDate(holidayRange.getFromDate())) + "\",");
				dataStr.append("toDate:\"" + escapeJsString(encodeDate(holidayRange.getToDate())) + "\"}");
			}
		}
		dataStr.append("]");
		return dataStr.toString();
	}

	public CalendarService getBusCalendarService() {
		return busCalendarService;
	}

	public void setBusCalendarService(CalendarService busCalendarService) {
		this.busCalendarService = busCalendarService;
	}

	public String getDataGridId() {
		return dataGridId;
	}

	public void setDataGridId(String dataGridId) {
		this.dataGridId = dataGridId;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

}
