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

	/** Under two merged headers side by side, each header takes its own columns of the next row. */
	@Test
	public void twoMergedHeadersTakeTheirOwnColumns() {
		DataGrid grid = new DataGrid();
		DataRow header = new DataRow();
		DataRow columns = new DataRow();
		grid.getChildren().add(header);
		grid.getChildren().add(columns);
		header.getChildren().add(cell("name", 2, 1));
		header.getChildren().add(cell("address", 1, 2));
		header.getChildren().add(cell("contact", 1, 2));
		for (String name : new String[] { "city", "street", "phone", "mail" }) {
			columns.getChildren().add(cell(name, 1, 1));
		}
		List<String> expected = Arrays.asList("name", "city", "street", "phone", "mail");
		assertEquals(expected, names(com.gallarel.form.render.runtime.html5.composite.DataGridRenderHelper.getAllDataCellOfDataGrid(grid)));
		assertEquals(expected, names(com.gallarel.form.render.designtime.composite.DataGridRenderHelper.getAllDataCellOfDataGrid(grid)));
	}

	private static DataCell cell(String name, int rowspan, int colspan) {
		DataCell cell = new DataCell();
		cell.setPropertyName(name);
		cell.setRowspan(rowspan);
		cell.setColspan(colspan);
		return cell;
	}

	private static List<String> names(List<DataCell> cells) {
		List<String> names = new ArrayList<String>();
		for (DataCell cell : cells) {
			names.add(cell.getPropertyName());
		}
		return names;
	}

	/** A cell whose statistic was never set is no statistic cell. */
	@Test
	public void aCellWithoutStatisticIsNoStatisticCell() {
		assertFalse(new DataCell().isStatistic());
	}
}
