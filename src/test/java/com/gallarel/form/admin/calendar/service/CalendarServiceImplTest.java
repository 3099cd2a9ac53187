package com.gallarel.form.admin.calendar.service;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The business calendar preview: a month as a grid of 42 cells, blanks before the first day.
 */
public class CalendarServiceImplTest {

	@Test
	public void previewWithoutCalendarIsTheMonthGrid() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// 1 February 2022 is a Tuesday: one cell for Sunday and one for Monday come first.
		Date start = f.parse("2022-02-01");
		Map result = new CalendarServiceImpl().queryPreviewOfBusinessCalendar(null, null, start, f.parse("2022-03-01"));
		List preview = (List) result.get("previewList");
		assertEquals(42, preview.size());
		assertEquals("1", dayOf(preview.get(2)));
		assertEquals("28", dayOf(preview.get(29)));
		assertEquals(0, ((List) result.get("calendars")).size());
	}

	private static String dayOf(Object cell) {
		return String.valueOf(((com.gallarel.engine.foundation.domain.BusinessCalendarViewModel) cell).getDay());
	}
}
