/*
 * Builds JSON array text with one object per property (name, title, type) from a data grid and a
 * query form. Each tree is walked depth-first and the grid goes first, so a property already taken
 * from the grid is not repeated from the form.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Lists the fields of a query list for the designer: the data cells of its grid (with their
 * titles and property types) and the query fields of its query form, each property once.
 */
public class QueryListFieldsHelper {

	public String buildJsonField(DataGrid dataGrid, QueryForm queryForm) {
		JSONArray fields = new JSONArray();
		// A LinkedHashSet of the names already emitted; its add returns false on a repeat, which
		// is how duplicates are dropped.
		Set<String> names = new LinkedHashSet<String>();
		collect(dataGrid, fields, names);
		collect(queryForm, fields, names);
		return fields.toString();
	}

	private void collect(MUIComponent parent, JSONArray fields, Set<String> names) {
		// A null component adds nothing, so either argument may be null.
		if (parent == null)
			return;
		for (MUIComponent child : parent.getChildren()) {
			if (child instanceof DataCell) {
				DataCell cell = (DataCell) child;
				add(fields, names, cell.getPropertyName(), cell.getTitle(), cell.getPropertyType());
			} else if (child instanceof QueryField) {
				QueryField field = (QueryField) child;
				add(fields, names, field.getPropertyName(), field.getName(), field.getEditorType());
			}
			// Recursion also enters DataCell and QueryField children, so nested cells and fields
			// are found.
			collect(child, fields, names);
		}
	}

	private void add(JSONArray fields, Set<String> names, String name, String title, String type) {
		// Blank names are rejected before the set is touched, so they never take up a name.
		if (name == null || name.trim().length() == 0 || !names.add(name))
			return;
		JSONObject field = new JSONObject();
		field.put("name", name);
		// A missing title falls back to the name and a missing type to ""; a cell "age" with
		// neither gives name "age", title "age", type "".
		field.put("title", title == null ? name : title);
		field.put("type", type == null ? "" : type);
		fields.add(field);
	}
}
