/*
 * Implements the calendar administration service by guarding each request and handing it to the
 * MFCalendarService passed in, or, for the two existence checks, to the injected
 * BusinessCalendarDao. The guards turn blank ids and null or empty inputs into silent no-ops, with
 * reads returning null and checks returning false. The month preview builds a 42-cell grid of
 * leading blanks, one cell per day and trailing blanks; when a calendar id is given, it loads that
 * calendar's weekly hours, date exceptions and holiday ranges into per-day lookup maps and marks
 * each day from them. The class-level @Transactional puts each public call in a Spring
 * transaction.
 */
package com.gallarel.form.admin.calendar.service;

import com.gallarel.api.calendar.BusinessCalendar;
import com.gallarel.api.calendar.BusinessCalendarDate;
import com.gallarel.api.calendar.BusinessDayOfWeek;
import com.gallarel.api.calendar.HolidayRange;
import com.gallarel.api.calendar.MFCalendarService;
import com.gallarel.client.CalendarUtil;
import com.gallarel.engine.foundation.calendar.db.AbstractCalendarStore;
import com.gallarel.engine.foundation.calendar.db.CalendarStore;
import com.gallarel.engine.foundation.domain.BusinessCalendarViewModel;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.calendar.foundation.BusinessCalendarDao;
import com.gallarel.form.admin.common.utils.DateTimeUtil;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CalendarServiceImpl implements CalendarService {
	
	@Resource
	BusinessCalendarDao busCalendarDao;
	
	/**
	 * create calendar
	 * 
	 * @param calendarId
	 * @param calendarName
	 * @param calendarDesc
	 * @throws Exception
	 */
	@Override
	public void createBusinessCalendar(MFCalendarService calendarService, String calendarId, String calendarName, String calendarDesc) throws Exception {
		// Both id and name must be non-blank; otherwise the call returns without creating anything
		// and without telling the caller. The description is passed on unchecked and may be null.
		if (calendarId != null && calendarId.trim().length() > 0
				&& calendarName != null && calendarName.trim().length() > 0) {
			calendarService.createBusinessCalendar(calendarId, calendarName, calendarDesc);
		}
	}

	/**
	 * get all calendars
	 * 
	 * @return java.util.List
	 * @throws Exception
	 */
	@Override
	public List getBusinessCalendars(MFCalendarService calendarService) throws Exception {
		return calendarService.getBusinessCalendars();
	}

	/**
	 * get calendar by calendarId
	 * 
	 * @param calendarId
	 * @return BusinessCalendar
	 * @throws Exception
	 */
	@Override
	public BusinessCalendar getBusinessCalendar(MFCalendarService calendarService, String calendarId) throws Exception {
		// A null or whitespace-only id short-circuits to null without asking the engine.
		if (calendarId != null && calendarId.trim().length() > 0) {
			return calendarService.getBusinessCalendar(calendarId);
		}
		return null;
	}

	/**
	 * update calendar
	 * 
	 * @param calendarId
	 * @param calendarName
	 * @param calendarDesc
	 * @throws Exception
	 */
	@Override
	public void updateBusinessCalendar(MFCalendarService calendarService,String calendarId, String calendarName, String calendarDesc) throws Exception {
		// Same guard as create: a blank id or name makes the update a silent no-op.
		if (calendarId != null && calendarId.trim().length() > 0 && calendarName != null && calendarName.trim().length() > 0) {
			calendarService.updateBusinessCalendar(calendarId, calendarName, calendarDesc);
		}
	}

	/**
	 * delete calendars
	 * 
	 * @param calendarIds
	 * @throws Exception
	 */
	@Override
	public void deleteBusinessCalendar(MFCalendarService calendarService, List calendarIds) throws Exception {
		// Issues one engine delete per element, using each element's toString as the id, so a null
		// element throws a NullPointerException. Deletes issued before a failing one have already
		// been sent within the same transaction.
		if (calendarIds != null && calendarIds.size() > 0) {
			Iterator it = calendarIds.iterator();
			while (it.hasNext()) {
				String calendarId = it.next().toString();
				calendarService.deleteBusinessCalendar(calendarId);
			}
		}
	}

	/**
	 * create businessDayOfWeek
	 * 
	 * @param businessDayOfWeek
	 * @throws Exception
	 */
	@Override
	public void createBusinessDayOfWeek(MFCalendarService calendarService, BusinessDayOfWeek businessDayOfWeek) throws Exception {
		// A null object is ignored; no field is checked before creating.
		if (businessDayOfWeek != null) {
			calendarService.createBusinessDayOfWeek(businessDayOfWeek);
		}
	}

	/**
	 * get businessDayOfWeek by businessDayOfWeekId
	 * 
	 * @param calendarService
	 * @param businessDayOfWeekId
	 * @return BusinessDayOfWeek
	 * @throws Exception
	 */
	@Override
	public BusinessDayOfWeek getBusinessDayOfWeek(MFCalendarService calendarService, String businessDayOfWeekId) throws Exception {
		if (businessDayOfWeekId != null && businessDayOfWeekId.trim().length() > 0) {
			return calendarService.getBusinessDayOfWeek(businessDayOfWeekId);
		}
		return null;
	}

	/**
	 * update businessDayOfWeek
	 * 
	 * @param calendarService
	 * @param businessDayOfWeek
	 * @throws Exception
	 */
	@Override
	public void updateBusinessDayOfWeek(MFCalendarService calendarService, BusinessDayOfWeek businessDayOfWeek) throws Exception {
		// Updates are forwarded only when the object carries a non-blank id, so an object that was
		// never created is silently ignored.
		if (businessDayOfWeek != null) {
			String id = businessDayOfWeek.getId();
			if (id != null && id.trim().length() > 0) {
				calendarService.updateBusinessDayOfWeek(businessDayOfWeek);
			}
		}
	}

	/**
	 * delete businessDayOfWeek
	 * 
	 * @param calendarService
	 * @param businessDayOfWeekIds
	 * @throws Exception
	 */
	@Override
	public void deleteBusinessDayOfWeek(MFCalendarService calendarService,
			List businessDayOfWeekIds) throws Exception {
		// Like calendar deletion: one engine call per element's text, and nothing happens on a
		// null or empty list.
		if (businessDayOfWeekIds != null && businessDayOfWeekIds.size() > 0) {
			Iterator it = businessDayOfWeekIds.iterator();
			while (it.hasNext()) {
				String businessDayOfWeekId = it.next().toString();
				calendarService.deleteBusinessDayOfWeek(businessDayOfWeekId);
			}
		}
	}

	/**
	 * create businessCalendarDate
	 * 
	 * @param calendarService
	 * @param businessCalendarDate
	 * @throws Exception
	 */
	@Override
	public void createBusinessCalendarDate(MFCalendarService calendarService,
			BusinessCalendarDate businessCalendarDate) throws Exception {
		if (businessCalendarDate != null) {
			calendarService.createBusinessCalendarDate(businessCalendarDate);
		}
	}

	/**
	 * get businessCalendarDate by businessCalendarDateId
	 * 
	 * @param calendarService
	 * @param businessCalendarDateId
	 * @return BusinessCalendarDate
	 * @throws Exception
	 */
	@Override
	public BusinessCalendarDate getBusinessCalendarDate(MFCalendarService calendarService, String businessCalendarDateId) throws Exception {
		if (businessCalendarDateId != null && businessCalendarDateId.trim().length() > 0) {
			return calendarService.getBusinessCalendarDate(businessCalendarDateId);
		}
		return null;
	}

	/**
	 * update businessCalendarDate
	 * 
	 * @param calendarService
	 * @param businessCalendarDate
	 * @throws Exception
	 */
	@Override
	public void updateBusinessCalendarDate(MFCalendarService calendarService,BusinessCalendarDate businessCalendarDate) throws Exception {
		// Same id guard as the weekly-hours update.
		if (businessCalendarDate != null) {
			String id = businessCalendarDate.getId();
			if (id != null && id.trim().length() > 0) {
				calendarService.updateBusinessCalendarDate(businessCalendarDate);
			}
		}
	}

	/**
	 * delete businessCalendarDate
	 * 
	 * @param calendarService
	 * @param businessCalendarDateIds
	 * @throws Exception
	 */
	@Override
	public void deleteBusinessCalendarDate(MFCalendarService calendarService,
			List businessCalendarDateIds) throws Exception {
		// One engine delete per element's text; a null or empty list does nothing.
		if (businessCalendarDateIds != null && businessCalendarDateIds.size() > 0) {
			Iterator it = businessCalendarDateIds.iterator();
			while (it.hasNext()) {
				String businessCalendarDateId = it.next().toString();
				calendarService.deleteBusinessCalendarDate(businessCalendarDateId);
			}
		}
	}

	/**
	 * create holidayRange
	 * 
	 * @param calendarService
	 * @param holidayRange
	 * @throws Exception
	 */
	@Override
	public void createHolidayRange(MFCalendarService calendarService, HolidayRange holidayRange) throws Exception {
		if (holidayRange != null) {
			calendarService.createHolidayRange(holidayRange);
		}
	}

	/**
	 * get holidayRange by holidayRangeId
	 * 
	 * @param calendarService
	 * @param holidayRangeId
	 * @return HolidayRange
	 * @throws Exception
	 */
	@Override
	public HolidayRange getHolidayRange(MFCalendarService calendarService, String holidayRangeId) throws Exception {
		if (holidayRangeId != null && holidayRangeId.trim().length() > 0) {
			return calendarService.getHolidayRange(holidayRangeId);
		}
		return null;
	}

	/**
	 * update holidayRange
	 * 
	 * @param calendarService
	 * @param holidayRange
	 * @throws Exception
	 */
	@Override
	public void updateHolidayRange(MFCalendarService calendarService,
			HolidayRange holidayRange) throws Exception {
		// Same id guard as the other updates.
		if (holidayRange != null) {
			String id = holidayRange.getId();
			if (id != null && id.trim().length() > 0) {
				calendarService.updateHolidayRange(holidayRange);
			}
		}
	}

	/**
	 * delete holidayRange
	 * 
	 * @param calendarService
	 * @param holidayRangeIds
	 * @throws Exception
	 */
	@Override
	public void deleteHolidayRange(MFCalendarService calendarService,
			List holidayRangeIds) throws Exception {
		// One engine delete per element's text, as for the other lists.
		if (holidayRangeIds != null && holidayRangeIds.size() > 0) {
			Iterator it = holidayRangeIds.iterator();
			while (it.hasNext()) {
				String holidayRangeId = it.next().toString();
				calendarService.deleteHolidayRange(holidayRangeId);
			}
		}
	}

	/**
	 * refresh calendar
	 * 
	 * @param calendarService
	 * @param calendarId
	 * @param fromTime
	 * @param toTime
	 * @throws Exception
	 */
	@Override
	public void refreshCalendar(MFCalendarService calendarService, String calendarId, Timestamp fromTime, Timestamp toTime) throws Exception {
		// Only the calendar id is checked; fromTime and toTime are passed through as given,
		// including null.
		if (calendarId != null && calendarId.trim().length() > 0) {
			calendarService.refreshCalendar(calendarId, fromTime, toTime);
		}
	}

	/**
	 * 查询当月预览
	 */
	@Override
	public Map queryPreviewOfBusinessCalendar(MFCalendarService calendarService, String calendarId, Date startDate, Date endDate) throws Exception {

		// The result carries two entries: previewList, the grid cells, and calendars, which stays
		// empty unless a calendar id is given.
		Map result = new HashMap();
		List calendars = new ArrayList();

		List<BusinessCalendarViewModel> previewList = new ArrayList<BusinessCalendarViewModel>();
		GregorianCalendar gCalendar = new GregorianCalendar();
		gCalendar.setTime(startDate);

		// Calendar.MONTH is zero-based, hence the plus one; every day cell takes its month and
		// year from startDate.
		int year = gCalendar.get(Calendar.YEAR);
		int month = gCalendar.get(Calendar.MONTH) + 1;
		int daysOfMonth = DateTimeUtil.getDaysOfMonth(year, month);
		// The value from DateTimeUtil.getWeekOfMonth sets the leading blanks as firstWeekDay - 1
		// cells, so a value of 4 gives 3 empty cells before day one.
		int firstWeekDay = DateTimeUtil.getWeekOfMonth(year, month);

		BusinessCalendarViewModel vm = null;

		// 填充前边的空白
		for (int i = 0; i < firstWeekDay - 1; i++) {
			// Blank cells are fresh view models with no day, month or year set.
			vm = new BusinessCalendarViewModel();
			previewList.add(vm);
		}

		// Without a calendar id each day gets only its date fields, with no day type or time
		// ranges, and calendars stays empty.
		if (CommonUtil.isNullOrEmpty(calendarId)) {
			// 如果未指定创建的业务日历，则为一个普通日历日历
			for (int i = 1; i <= daysOfMonth; i++) {
				vm = new BusinessCalendarViewModel();
				vm.setDay(i);
				vm.setYear(year);
				vm.setMonth(month);
				previewList.add(vm);
			}
		} else {

			// 如果指定一个工作日历，那么就需要去数据库取出符合条件的特例及工作时间
			GregorianCalendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(startDate);

			String yearStr = "";
			int monthInt = 0;
			String monthStr = "";
			int dayInt = 0;
			String dayStr = "";
			yearStr = String.valueOf(startCalendar.get(Calendar.YEAR));
			monthInt = (startCalendar.get(Calendar.MONTH) + 1);
			monthStr = monthInt < 10 ? "0" + monthInt : String
					.valueOf(monthInt);
			dayInt = startCalendar.get(Calendar.DAY_OF_MONTH);
			dayStr = dayInt < 10 ? "0" + dayInt : String.valueOf(dayInt);
			// Builds a yyyyMMdd key with zero-padded month and day, so month 3 and day 5 add 0305
			// after the year; this text is the range start given to both store queries.
			String startTime = yearStr + monthStr + dayStr;

			GregorianCalendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(endDate);
			yearStr = String.valueOf(endCalendar.get(Calendar.YEAR));
			monthInt = (endCalendar.get(Calendar.MONTH) + 1);
			monthStr = monthInt < 10 ? "0" + monthInt : String
					.valueOf(monthInt);
			dayInt = endCalendar.get(Calendar.DAY_OF_MONTH);
			dayStr = dayInt < 10 ? "0" + dayInt : String.valueOf(dayInt);
			// The same yyyyMMdd form, built from endDate, is the range end.
			String endTime = yearStr + monthStr + dayStr;

			CalendarStore store = new AbstractCalendarStore();
			// Both store queries share this one connection from DBHelper.
			Connection conn = DBHelper.getConnection();
			// 查询当前时间范围内的特例(法定假日+特例班日)列表
			List businessCalendarDates = store.getBusinessCalendarDatesByTime(
					calendarId, startTime, endTime, conn);
			List holidayRanges = store.getHolidayRangesByTime(calendarId,
					startTime, endTime, conn);

			// The calendar itself comes from the engine service rather than the store, and its
			// weekly working-hour entries feed the day-of-week map.
			BusinessCalendar calendar = calendarService.getBusinessCalendar(calendarId);
			List businessDayOfWeekDays = calendar.getBusinessDayOfWeekList();
			calendars.add(calendar);

			List tempArea = null;
			// 工作日历时间段 key-星期,value-时间段列表
			Map<Integer, List<String>> businessDayOfWeekAreaMap = new HashMap<Integer, List<String>>();
			// Groups weekly hours by day of week: each entry adds one hours:minutes-hours:minutes
			// text, built with the CalendarUtil helpers, to its day's list, so two shifts on the
			// same day give a list of two ranges.
			if (businessDayOfWeekDays != null && businessDayOfWeekDays.size() > 0) {
				Iterator it = businessDayOfWeekDays.iterator();
				while (it.hasNext()) {
					BusinessDayOfWeek businessDayOfWeek = (BusinessDayOfWeek) it.next();
					String fromTime = CalendarUtil.getHoursOfTime(businessDayOfWeek.getFromTime())+ ":"+ CalendarUtil.getMinutesOfTime(businessDayOfWeek.getFromTime());
					String toTime = CalendarUtil.getHoursOfTime(businessDayOfWeek.getToTime())+ ":"+ CalendarUtil.getMinutesOfTime(businessDayOfWeek.getToTime());
					tempArea = businessDayOfWeekAreaMap.get(businessDayOfWeek.getDayOfWeek());
					if (tempArea != null && !tempArea.isEmpty()) {
						// Removing and re-putting stores the same list object under the same key,
						// so the entry simply gains one more range.
						businessDayOfWeekAreaMap.remove(businessDayOfWeek.getDayOfWeek());
						tempArea.add(fromTime + "-" + toTime);
						businessDayOfWeekAreaMap.put(businessDayOfWeek.getDayOfWeek(), tempArea);
					} else {
						tempArea = new ArrayList<String>();
						tempArea.add(fromTime + "-" + toTime);
						businessDayOfWeekAreaMap.put(
								businessDayOfWeek.getDayOfWeek(), tempArea);
					}
				}
			}

			// 业务特例时间 key-日期,value-时间段列表
			Map<String, List<String>> businessCalendarDateAreaMap = new HashMap<String, List<String>>();
			if (businessCalendarDates != null&& businessCalendarDates.size() > 0) {
				Iterator it = businessCalendarDates.iterator();
				while (it.hasNext()) {
					BusinessCalendarDate businessCalendarDate = (BusinessCalendarDate) it.next();
					String dateYear = CalendarUtil.getYearOfDate(businessCalendarDate.getDate());
					String dateMonth = CalendarUtil.getMonthOfDate(businessCalendarDate.getDate());
					String dateDay = CalendarUtil.getDayOfDate(businessCalendarDate.getDate());
					Date busyDate = DateTimeUtil.parse(dateYear + "-"+ dateMonth + "-" + dateDay);
					String fromTime = CalendarUtil.getHoursOfTime(businessCalendarDate.getFromTime())+ ":"+ CalendarUtil.getMinutesOfTime(businessCalendarDate.getFromTime());
					String toTime = CalendarUtil.getHoursOfTime(businessCalendarDate.getToTime())+ ":"+ CalendarUtil.getMinutesOfTime(businessCalendarDate.getToTime());

					// Inserts a dash after the fourth character and then after the seventh
					// character of the lengthened text, so YYYYMMDD becomes YYYY-MM-DD; this
					// dashed text is the key used for the lookup just below.
					String oldDate = businessCalendarDate.getDate();
					StringBuffer buffer = new StringBuffer(oldDate);
					buffer.insert(4, "-");
					buffer.insert(7, "-");
					String newDate = buffer.toString();

					tempArea = businessCalendarDateAreaMap.get(newDate);
					if (tempArea != null && !tempArea.isEmpty()) {
						// Entries are stored under DateTimeUtil.shortFmt of the parsed date, the
						// same formatting the day loop uses for currentDate.
						businessCalendarDateAreaMap.remove(DateTimeUtil.shortFmt(busyDate, ""));
						tempArea.add(fromTime + "-" + toTime);
						businessCalendarDateAreaMap.put(DateTimeUtil.shortFmt(busyDate, ""), tempArea);
					} else {
						tempArea = new ArrayList<String>();
						tempArea.add(fromTime + "-" + toTime);
						businessCalendarDateAreaMap.put(DateTimeUtil.shortFmt(busyDate, ""), tempArea);
					}
				}
			}

			// 业务法定日时间 key-日期,value-HolidayRange
			Map<String, HolidayRange> holidayRangeAreaMap = new HashMap<String, HolidayRange>();
			if (holidayRanges != null && holidayRanges.size() > 0) {
				Iterator it = holidayRanges.iterator();
				while (it.hasNext()) {
					HolidayRange holidayRange = (HolidayRange) it.next();
					String fromYear = CalendarUtil.getYearOfDate(holidayRange.getFromDate());
					String fromMonth = CalendarUtil.getMonthOfDate(holidayRange.getFromDate());
					String fromDay = CalendarUtil.getDayOfDate(holidayRange.getFromDate());
					Date fromDate = DateTimeUtil.parse(fromYear + "-"+ fromMonth + "-" + fromDay);

					String toYear = CalendarUtil.getYearOfDate(holidayRange.getToDate());
					String toMonth = CalendarUtil.getMonthOfDate(holidayRange.getToDate());
					String toDay = CalendarUtil.getDayOfDate(holidayRange.getToDate());
					Date toDate = DateTimeUtil.parse(toYear + "-" + toMonth+ "-" + toDay);
					// A one-day range, where the from and to date texts are equal, is stored under
					// its single date key.
					if(holidayRange.getFromDate().equals(holidayRange.getToDate())){
						holidayRangeAreaMap.put(DateTimeUtil.shortFmt(fromDate, ""), holidayRange);
					}else{
						// Otherwise each of dateLast consecutive days from fromDate maps to the
						// range, dateLast being what DateTimeUtil.minusTwoDate returns; 3 marks
						// fromDate and the two days after it, and 0 or less marks none.
						int dateLast = DateTimeUtil.minusTwoDate(fromDate, toDate);
						Calendar c = Calendar.getInstance();
						c.setTime(fromDate);
						for(int i = 0; i < dateLast; i++){
							holidayRangeAreaMap.put(DateTimeUtil.shortFmt(c.getTime(), ""), holidayRange);
							c.add(Calendar.DATE, 1);
						}
					}
				}
			}

			// Walks daysOfMonth days forward from startDate, one cell per day; the day number
			// comes from the walking calendar, while month and year stay those of startDate.
			for (int i = 0; i < daysOfMonth; i++) {
				String currentDate = DateTimeUtil.shortFmt(gCalendar.getTime(),"");
				// Calendar.DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so weekly entries
				// match only when their getDayOfWeek values use this numbering.
				Integer dayOfWeek = new Integer(gCalendar.get(Calendar.DAY_OF_WEEK));
				vm = new BusinessCalendarViewModel();
				vm.setDay(gCalendar.get(Calendar.DAY_OF_MONTH)); 
				vm.setMonth(month);
				vm.setYear(year);
				// The checks run weekly, then exception, then holiday, and each later match
				// overwrites the earlier type, so a holiday beats an exception, which beats
				// regular weekly hours; a day matching none keeps no type.
				if (businessDayOfWeekAreaMap.get(dayOfWeek) != null) {
					vm.setDayType("03"); //周工作
					vm.setDayTimeRangeList(businessDayOfWeekAreaMap.get(dayOfWeek));
				}
				if (businessCalendarDateAreaMap.get(currentDate) != null) {
					vm.setDayType("02");//例外工作
					vm.setDayTimeRangeList(businessCalendarDateAreaMap.get(currentDate));
				}
				if (holidayRangeAreaMap.get(currentDate) != null) {
					vm.setDayType("01");//假日
					// Holidays clear the time ranges, so no working hours are shown for them.
					vm.setDayTimeRangeList(null);
				}
				previewList.add(vm);
				gCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// 填充后边的空白
		for (int i = 0; i < 42 - (daysOfMonth + firstWeekDay - 1); i++) {
			// Trailing blanks fill the grid to 42 cells, six rows of seven: with 30 days and
			// firstWeekDay 4, the 3 leading blanks plus 30 days leave 9.
			vm = new BusinessCalendarViewModel();
			previewList.add(vm);
		}
		result.put("previewList", previewList);
		result.put("calendars", calendars);
		return result;
	}
	
	/**
	 * 判断日历id是否存在
	 */
	@Override
	public boolean isExistCalendarId(String calendarId) throws Exception {
		// A blank id returns false without querying, so a caller sees a blank id as not existing.
		if (calendarId != null && calendarId.trim().length() > 0) {
			return busCalendarDao.isExistCalendarId(calendarId);
		}
		return false;
	}
	
	/**
	 * 判断日历名称是否存在
	 */
	@Override
	public boolean isExistCalendarName(String calendarId, String calendarName) throws Exception {
		// Only the name is checked; calendarId may be blank, in which case the DAO leaves no
		// calendar out of the count.
		if (calendarName != null && calendarName.trim().length() > 0) {
			return busCalendarDao.isExistCalendarName(calendarId, calendarName);
		}
		return false;
	}

	/**
	 * The getter and setter let the DAO be supplied without field injection.
	 */
	public BusinessCalendarDao getBusCalendarDao() {
		return busCalendarDao;
	}

	public void setBusCalendarDao(BusinessCalendarDao busCalendarDao) {
		this.busCalendarDao = busCalendarDao;
	}
}
