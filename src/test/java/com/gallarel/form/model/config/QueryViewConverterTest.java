/*
 * Builds query views from field stubs, runs them through the converter and checks the component
 * tree it gives: which editors appear, which operators they carry and how table rows are filled.
 * The helper editors walks a tree and collects each component that has a query item as a child, so
 * every check works on editors in document order. An interval field is expected to give two
 * editors, a lower bound followed by an upper bound.
 */
package com.gallarel.form.model.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.component.layout.UITd;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

import org.junit.Test;

/** A query view is laid out as a toolbar or a table of label/value cells, each editor holding its query item. */
public class QueryViewConverterTest {

	/**
	 * Each field uses its id as label and property name and starts with the operator equal, so any
	 * other operator seen later was set by the converter.
	 */
	private static QueryField field(String id, String editorType, boolean interval) {
		QueryField field = new QueryField();
		field.setId(id);
		field.setDisplayLabel(id);
		field.setPropertyName(id);
		field.setEditorType(editorType);
		field.setIsInterval(interval);
		field.setOperator("equal");
		return field;
	}

	/**
	 * Three columns, a query form with hidden items off that holds the fields in the order given,
	 * and an empty data view after it.
	 */
	private static QueryView view(String containerType, QueryField... fields) {
		QueryView view = new QueryView();
		view.setQueryContainerType(containerType);
		view.setColNumber(3);
		QueryForm form = new QueryForm();
		form.setId("qf");
		form.setHiddenItem(false);
		for (QueryField field : fields) {
			form.getChildren().add(field);
		}
		view.getChildren().add(form);
		view.getChildren().add(new DataView());
		return view;
	}

	/** The editors (components holding a query item) under a component, in order. */
	private static List<MUIComponent> editors(MUIComponent component, List<MUIComponent> found) {
		// The walk stops at query items and searches every other child in order; a component is
		// added once for each query-item child it has.
		for (MUIComponent child : component.getChildren()) {
			if (child instanceof QueryItem) {
				found.add(component);
			} else {
				editors(child, found);
			}
		}
		return found;
	}

	/**
	 * Takes the editor's first child to be its query item.
	 */
	private static String operator(MUIComponent editor) {
		return ((QueryItem) editor.getChildren().get(0)).getOperator();
	}

	@Test
	public void tableIntervalFieldBoundsItsRangeFromBothSides() {
		QueryView view = view("table", field("price", "number", true));
		// Only the tree that convert returns is searched here.
		List<MUIComponent> editors = editors(new QueryViewConverter().convert(view), new ArrayList<MUIComponent>());
		assertEquals(2, editors.size());
		// The lower bound comes first with greater and the upper with smaller, both replacing the
		// equal set by field.
		assertEquals("greater", operator(editors.get(0)));
		assertEquals("smaller", operator(editors.get(1)));
	}

	@Test
	public void toolbarIntervalDateGivesItsUpperBoundItsOwnBoxAndOperator() {
		QueryView view = view("toolbar", field("day", "date", true));
		List<MUIComponent> editors = editors(new QueryViewConverter().convert(view), new ArrayList<MUIComponent>());
		assertEquals(2, editors.size());
		// The upper date box must not reuse the lower box's id.
		assertNotEquals(editors.get(0).getId(), editors.get(1).getId());
		assertEquals("smaller", operator(editors.get(1)));
	}

	/** Five fields in three columns, one a plain number: both rows hold three label/value pairs of cells. */
	@Test
	public void tableRowsAreEquallyWideWithANumberFieldAndAShortLastRow() {
		QueryView view = view("table", field("a", "input", false), field("b", "number", false), field("c", "input", false),
				field("d", "input", false), field("e", "input", false));
		new QueryViewConverter().convert(view);
		// Here the view itself is searched, and the grid is taken to be three parents above the
		// first editor; with five fields in three columns, the second row holds d and e and one
		// padding pair, six cells in all.
		MUIComponent grid = editors(view, new ArrayList<MUIComponent>()).get(0).getParent().getParent().getParent();
		assertEquals(2, grid.getChildCount());
		for (MUIComponent cell : grid.getChildren().get(0).getChildren()) {
			assertTrue(cell instanceof UITd);
		}
		assertEquals(6, grid.getChildren().get(1).getChildCount());
	}
}
