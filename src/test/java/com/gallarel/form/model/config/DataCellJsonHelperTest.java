/*
 * Writes a multi-file DataCell to designer JSON with DataCellJsonHelper and reads it back. The
 * output holds a "list" array whose first element is read back as the cell. The test checks that
 * the file type, the file count and the message of the JavaScript validator survive the round
 * trip.
 */
package com.gallarel.form.model.config;

import static org.junit.Assert.assertEquals;

import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.validator.JSExpressionValidator;

import net.sf.json.JSONObject;

import org.junit.Test;

public class DataCellJsonHelperTest {

	/** A list cell written for the designer and read back keeps its upload settings and its validator's message. */
	@Test
	public void aMultiFileCellKeepsItsSettingsAndValidatorThroughTheDesigner() {
		DataCell cell = new DataCell();
		cell.setId("files");
		cell.setEditor("multiFile");
		cell.setFileType("pdf");
		cell.setFileNumber(5);
		JSExpressionValidator validator = new JSExpressionValidator();
		validator.setExpression("value != ''");
		// The quotes in the message check that the JSON writer escapes them and the reader
		// restores them.
		validator.setErrorMessage("Attach the \"offer\"");
		cell.addValidator(validator);
		StringBuffer json = new StringBuffer();
		DataCellJsonHelper helper = new DataCellJsonHelper();
		helper.convert2Json(cell, json);
		// The written JSON must parse as an object whose list array holds this cell first.
		DataCell again = helper.convert2Cell(JSONObject.fromObject(json.toString()).getJSONArray("list").getJSONObject(0));
		assertEquals("pdf", again.getFileType());
		// The count comes back as an Integer, so it is compared with Integer.valueOf(5).
		assertEquals(Integer.valueOf(5), again.getFileNumber());
		assertEquals("Attach the \"offer\"", ((JSExpressionValidator) again.getValidatorList().get(0)).getErrorMessage());
	}
}
