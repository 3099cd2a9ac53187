package com.gallarel.form.model.config;

import static org.junit.Assert.assertEquals;

import com.gallarel.form.model.component.basic.CommandButton;

import net.sf.json.JSONObject;

import org.junit.Test;

public class FormActionJsonHelperTest {

	/**
	 * A button without a label whose script quotes a text is written as JSON that reads back to
	 * the same icon and script.
	 */
	@Test
	public void unlabelledButtonWithQuotedScriptReadsBack() {
		CommandButton button = new CommandButton();
		button.setId("save");
		button.setIconClass("icon-save");
		button.setOnclick("alert(\"saved\")");
		FormActionJsonHelper helper = new FormActionJsonHelper();
		StringBuffer json = new StringBuffer();
		helper.convertCommandButton2Json(json, button);
		CommandButton again = helper.convertJson2CommandButton(null, JSONObject.fromObject(json.toString()));
		assertEquals("icon-save", again.getIconClass());
		assertEquals("alert(\"saved\")", again.getOnclick());
	}
}
