package com.gallarel.form.model.component.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The data behind a grid: the pages of a list bound to it and the cells it draws. */
public class GridDataTest {

	/** A page past the end of a list that has shrunk is empty, and the last page holds the rest. */
	@Test
	public void aPagePastTheEndOfAShrunkListIsEmpty() {
		List<String> rows = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
		ListDataProvider provider = new ListDataProvider(rows, "sdo", null, true, 2);
		provider.setCurrentPageNumber(3);
		assertEquals(Arrays.asList("e"), new ArrayList<Object>(provider.getData()));
		rows.subList(2, 5).clear();
		assertTrue(provider.getData().isEmpty());
	}

	/** A cell whose statistic was never set is no statistic cell. */
	@Test
	public void aCellWithoutStatisticIsNoStatisticCell() {
		assertFalse(new DataCell().isStatistic());
	}
}
