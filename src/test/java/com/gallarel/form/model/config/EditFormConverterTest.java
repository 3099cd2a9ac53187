/*
 * Converts an EditForm into a table of rows with EditFormConverter. The table has two columns, and
 * its fields are sorted by label. Each field holds an InputText with its own id, so the test can
 * tell which value cell each field ended up in. Two fields share the label Phone, and both must
 * still appear.
 */
package com.gallarel.form.model.config;

import static org.junit.Assert.assertEquals;

import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.composite.EditField;
import com.gallarel.form.model.component.composite.EditForm;

import javax.matrix.faces.component.MUIComponent;

import org.junit.Test;

public class EditFormConverterTest {

	/**
	 * Builds a field with one input as its child; the converted value cell holds that input as its
	 * first child.
	 */
	private static EditField field(String label, String id) {
		EditField field = new EditField();
		field.setDisplayLabel(label);
		field.setEditorType("inputText");
		InputText input = new InputText();
		input.setId(id);
		field.getChildren().add(input);
		return field;
	}

	/**
	 * A form sorted by label keeps both fields that share a label, each row holding one
	 * label/value pair per column.
	 */
	@Test
	public void sortedFormKeepsFieldsThatShareALabel() {
		EditForm form = new EditForm();
		form.setId("f");
		form.setColNumber(2);
		form.setSortItem(true);
		form.getChildren().add(field("Phone", "home"));
		form.getChildren().add(field("Name", "name"));
		form.getChildren().add(field("Phone", "work"));
		MUIComponent table = new EditFormConverter().convert(form, null);
		// Three fields in two columns give two rows.
		assertEquals(2, table.getChildCount());
		MUIComponent first = table.getChildren().get(0);
		// Each row holds four children, a label cell and a value cell for each column, so index 1
		// is the first value and index 3 the second.
		assertEquals(4, first.getChildCount());
		// Sorted by label, Name comes first, then Phone with home, and the Phone field with work
		// moves to the next row, keeping its order among equal labels.
		assertEquals("name", first.getChildren().get(1).getChildren().get(0).getId());
		assertEquals("home", first.getChildren().get(3).getChildren().get(0).getId());
		MUIComponent second = table.getChildren().get(1);
		assertEquals(4, second.getChildCount());
		assertEquals("work", second.getChildren().get(1).getChildren().get(0).getId());
	}
}
