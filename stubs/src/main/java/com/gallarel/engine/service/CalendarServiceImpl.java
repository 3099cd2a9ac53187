/* Stand-in for the workflow engine (not in this repository): the business calendar service. A day's working
   periods come from its special dates, else none on a holiday, else from its weekday rows; a calendar without
   weekday rows works Monday to Friday, 09:00 to 17:00 (the 480-minute day the program's callers count in).
   Dates are kept as yyyyMMdd, times as HHmm (a colon is allowed). */
package com.gallarel.engine.service;

import com.gallarel.api.MFException;
import com.gallarel.api.calendar.BusinessCalendar;
import com.gallarel.api.calendar.BusinessCalendarDate;
import com.gallarel.api.calendar.BusinessDayOfWeek;
import com.gallarel.api.calendar.HolidayRange;
import com.gallarel.api.calendar.MFCalendarService;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.calendar.db.AbstractCalendarStore;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CalendarServiceImpl implements MFCalendarService {
	private static final long DAY = 24L * 3600 * 1000;
	private static final int MAX_DAYS = 3660;

	private final AbstractCalendarStore store = new AbstractCalendarStore();

	/** Working periods of each day, as minutes of the day [from, to). */
	private static class Model {
		List weekDays;
		List holidays;
		List dates;

		List periods(Calendar day) {
			String ymd = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
			List result = new ArrayList();
			for (Iterator it = dates.iterator(); it.hasNext();) {
				BusinessCalendarDate d = (BusinessCalendarDate) it.next();
				if (ymd.equals(d.getDate())) {
					result.add(new int[] { minutes(d.getFromTime()), minutes(d.getToTime()) });
				}
			}
			if (!result.isEmpty()) {
				return result;
			}
			for (Iterator it = holidays.iterator(); it.hasNext();) {
				HolidayRange h = (HolidayRange) it.next();
				if (ymd.compareTo(h.getFromDate()) >= 0 && ymd.compareTo(h.getToDate()) <= 0) {
					return result;
				}
			}
			int dow = day.get(Calendar.DAY_OF_WEEK);
			if (weekDays.isEmpty()) {
				if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
					result.add(new int[] { 9 * 60, 17 * 60 });
				}
				return result;
			}
			for (Iterator it = weekDays.iterator(); it.hasNext();) {
				BusinessDayOfWeek d = (BusinessDayOfWeek) it.next();
				if (d.getDayOfWeek() == dow) {
					result.add(new int[] { minutes(d.getFromTime()), minutes(d.getToTime()) });
				}
			}
			return result;
		}
	}

	static int minutes(String hhmm) {
		String s = hhmm == null ? "0" : hhmm.replace(":", "").trim();
		int v = Integer.parseInt(s.length() == 0 ? "0" : s);
		return s.length() <= 2 ? v * 60 : (v / 100) * 60 + v % 100;
	}

	private Model model(final String calendarId) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Model>() {
			public Model run(Connection conn) throws Exception {
				Model m = new Model();
				m.weekDays = store.getBusinessDayOfWeeks(calendarId, conn);
				m.holidays = store.getHolidayRangesByTime(calendarId, "00000000", "99999999", conn);
				m.dates = store.getBusinessCalendarDatesByTime(calendarId, "00000000", "99999999", conn);
				return m;
			}
		});
	}

	private static Calendar dayOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The time reached after length minutes of working time from startTime. */
	public Timestamp getTimeByCalendarAndLength(String calendarId, Timestamp startTime, long length) throws MFException {
		Model m = model(calendarId);
		long left = length * 60000L;
		Calendar day = dayOf(startTime.getTime());
		for (int i = 0; i < MAX_DAYS; i++, day.add(Calendar.DATE, 1)) {
			for (Iterator it = m.periods(day).iterator(); it.hasNext();) {
				int[] p = (int[]) it.next();
				long from = Math.max(day.getTimeInMillis() + p[0] * 60000L, startTime.getTime());
				long to = day.getTimeInMillis() + p[1] * 60000L;
				if (to <= from) {
					continue;
				}
				if (to - from >= left) {
					return new Timestamp(from + left);
				}
				left -= to - from;
			}
		}
		throw new MFException("calendar " + calendarId + " has no working time within " + MAX_DAYS + " days");
	}

	/** Working minutes between the two times (negative when toTime is earlier). */
	public long getWorkTimeDuration(String calendarId, Timestamp fromTime, Timestamp toTime) throws MFException {
		if (toTime.before(fromTime)) {
			return -getWorkTimeDuration(calendarId, toTime, fromTime);
		}
		Model m = model(calendarId);
		long total = 0;
		Calendar day = dayOf(fromTime.getTime());
		for (int i = 0; i < MAX_DAYS && day.getTimeInMillis() < toTime.getTime(); i++, day.add(Calendar.DATE, 1)) {
			for (Iterator it = m.periods(day).iterator(); it.hasNext();) {
				int[] p = (int[]) it.next();
				long from = Math.max(day.getTimeInMillis() + p[0] * 60000L, fromTime.getTime());
				long to = Math.min(day.getTimeInMillis() + p[1] * 60000L, toTime.getTime());
				if (to > from) {
					total += to - from;
				}
			}
		}
		return total / 60000L;
	}

	/** Working days after fromTime's day up to toTime's day, as milliseconds of whole days. */
	public long getWorkDayDuration(String calendarId, Timestamp fromTime, Timestamp toTime) throws MFException {
		if (toTime.before(fromTime)) {
			return -getWorkDayDuration(calendarId, toTime, fromTime);
		}
		Model m = model(calendarId);
		long days = 0;
		Calendar day = dayOf(fromTime.getTime());
		long last = dayOf(toTime.getTime()).getTimeInMillis();
		for (int i = 0; i < MAX_DAYS; i++) {
			day.add(Calendar.DATE, 1);
			if (day.getTimeInMillis() > last) {
				break;
			}
			if (!m.periods(day).isEmpty()) {
				days++;
			}
		}
		return days * DAY;
	}

	public BusinessCalendar getBusinessCalendar(final String calendarId) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<BusinessCalendar>() {
			public BusinessCalendar run(Connection conn) throws Exception {
				List<Map<String, Object>> rows = JdbcSupport.query(conn, "SELECT * FROM WF_CALENDAR WHERE CALENDAR_ID = ?", calendarId);
				if (rows.isEmpty()) {
					throw new MFFoundationException("calendar does not exist: " + calendarId);
				}
				return toCalendar(rows.get(0), conn);
			}
		});
	}

	private BusinessCalendar toCalendar(Map<String, Object> row, Connection conn) throws MFFoundationException {
		BusinessCalendar c = new BusinessCalendar();
		c.setCalendarId((String) row.get("CALENDAR_ID"));
		c.setCalendarName((String) row.get("NAME"));
		c.setDescription((String) row.get("DESCRIPTION"));
		c.setBusinessDayOfWeekList(store.getBusinessDayOfWeeks(c.getCalendarId(), conn));
		c.setHolidayRangeList(store.getHolidayRangesByTime(c.getCalendarId(), "00000000", "99999999", conn));
		c.setBusinessCalendarDateList(store.getBusinessCalendarDatesByTime(c.getCalendarId(), "00000000", "99999999", conn));
		return c;
	}

	public List getBusinessCalendars() throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<List>() {
			public List run(Connection conn) throws Exception {
				List result = new ArrayList();
				for (Map<String, Object> row : JdbcSupport.query(conn, "SELECT * FROM WF_CALENDAR ORDER BY CALENDAR_ID")) {
					result.add(toCalendar(row, conn));
				}
				return result;
			}
		});
	}

	private void update(final String sql, final Object... params) throws MFException {
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				JdbcSupport.update(conn, sql, params);
				return null;
			}
		});
	}

	private static String id(String id) {
		return id == null || id.trim().length() == 0 ? UUID.randomUUID().toString() : id;
	}

	public void createBusinessCalendar(String calendarId, String calendarName, String description) throws MFException {
		update("INSERT INTO WF_CALENDAR (CALENDAR_ID, NAME, DESCRIPTION) VALUES (?, ?, ?)", calendarId, calendarName, description);
	}

	public void updateBusinessCalendar(String calendarId, String calendarName, String description) throws MFException {
		update("UPDATE WF_CALENDAR SET NAME = ?, DESCRIPTION = ? WHERE CALENDAR_ID = ?", calendarName, description, calendarId);
	}

	public void deleteBusinessCalendar(final String calendarId) throws MFException {
		BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				JdbcSupport.update(conn, "DELETE FROM WF_BUSINESS_DAY_OF_WEEK WHERE CALENDAR_ID = ?", calendarId);
				JdbcSupport.update(conn, "DELETE FROM WF_BUSYCALENDARDATE WHERE CALENDAR_ID = ?", calendarId);
				JdbcSupport.update(conn, "DELETE FROM WF_HOLIDAY_RANGE WHERE CALENDAR_ID = ?", calendarId);
				JdbcSupport.update(conn, "DELETE FROM WF_CALENDAR WHERE CALENDAR_ID = ?", calendarId);
				return null;
			}
		});
	}

	/** Calendars are read afresh on each use, so there is nothing to rebuild; the calendar must exist. */
	public void refreshCalendar(String calendarId, Timestamp fromTime, Timestamp toTime) throws MFException {
		getBusinessCalendar(calendarId);
	}

	private Object one(final String sql, final String id, final int kind) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Object>() {
			public Object run(Connection conn) throws Exception {
				List<Map<String, Object>> rows = JdbcSupport.query(conn, sql, id);
				if (rows.isEmpty()) {
					throw new MFFoundationException("calendar entry does not exist: " + id);
				}
				return kind == 0 ? AbstractCalendarStore.toHoliday(rows.get(0)) : kind == 1 ? AbstractCalendarStore.toDay(rows.get(0))
						: AbstractCalendarStore.toDate(rows.get(0));
			}
		});
	}

	public HolidayRange getHolidayRange(String id) throws MFException {
		return (HolidayRange) one("SELECT * FROM WF_HOLIDAY_RANGE WHERE ID = ?", id, 0);
	}

	public void createHolidayRange(HolidayRange r) throws MFException {
		r.setId(id(r.getId()));
		update("INSERT INTO WF_HOLIDAY_RANGE (ID, CALENDAR_ID, FROM_DATE, TO_DATE) VALUES (?, ?, ?, ?)", r.getId(), r.getCalendarId(),
				r.getFromDate(), r.getToDate());
	}

	public void updateHolidayRange(HolidayRange r) throws MFException {
		update("UPDATE WF_HOLIDAY_RANGE SET CALENDAR_ID = ?, FROM_DATE = ?, TO_DATE = ? WHERE ID = ?", r.getCalendarId(), r.getFromDate(),
				r.getToDate(), r.getId());
	}

	public void deleteHolidayRange(String id) throws MFException {
		update("DELETE FROM WF_HOLIDAY_RANGE WHERE ID = ?", id);
	}

	public BusinessDayOfWeek getBusinessDayOfWeek(String id) throws MFException {
		return (BusinessDayOfWeek) one("SELECT * FROM WF_BUSINESS_DAY_OF_WEEK WHERE ID = ?", id, 1);
	}

	public void createBusinessDayOfWeek(BusinessDayOfWeek d) throws MFException {
		d.setId(id(d.getId()));
		update("INSERT INTO WF_BUSINESS_DAY_OF_WEEK (ID, CALENDAR_ID, DAY_OF_WEEK, FROM_TIME, TO_TIME) VALUES (?, ?, ?, ?, ?)", d.getId(),
				d.getCalendarId(), d.getDayOfWeek(), d.getFromTime(), d.getToTime());
	}

	public void updateBusinessDayOfWeek(BusinessDayOfWeek d) throws MFException {
		update("UPDATE WF_BUSINESS_DAY_OF_WEEK SET CALENDAR_ID = ?, DAY_OF_WEEK = ?, FROM_TIME = ?, TO_TIME = ? WHERE ID = ?",
				d.getCalendarId(), d.getDayOfWeek(), d.getFromTime(), d.getToTime(), d.getId());
	}

	public void deleteBusinessDayOfWeek(String id) throws MFException {
		update("DELETE FROM WF_BUSINESS_DAY_OF_WEEK WHERE ID = ?", id);
	}

	public BusinessCalendarDate getBusinessCalendarDate(String id) throws MFException {
		return (BusinessCalendarDate) one("SELECT * FROM WF_BUSYCALENDARDATE WHERE ID = ?", id, 2);
	}

	public void createBusinessCalendarDate(BusinessCalendarDate d) throws MFException {
		d.setId(id(d.getId()));
		update("INSERT INTO WF_BUSYCALENDARDATE (ID, CALENDAR_ID, BUSYDATE, FROM_TIME, TO_TIME) VALUES (?, ?, ?, ?, ?)", d.getId(),
				d.getCalendarId(), d.getDate(), d.getFromTime(), d.getToTime());
	}

	public void updateBusinessCalendarDate(BusinessCalendarDate d) throws MFException {
		update("UPDATE WF_BUSYCALENDARDATE SET CALENDAR_ID = ?, BUSYDATE = ?, FROM_TIME = ?, TO_TIME = ? WHERE ID = ?", d.getCalendarId(),
				d.getDate(), d.getFromTime(), d.getToTime(), d.getId());
	}

	public void deleteBusinessCalendarDate(String id) throws MFException {
		update("DELETE FROM WF_BUSYCALENDARDATE WHERE ID = ?", id);
	}
}
