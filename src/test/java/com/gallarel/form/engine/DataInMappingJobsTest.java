package com.gallarel.form.engine;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;

import org.junit.Test;

/**
 * The data-in mappings of a published form, as its page applies them: a popup mapping on an input
 * gives that input its selection dialog.
 */
public class DataInMappingJobsTest {
	private static final String RUN = Long.toString(System.nanoTime(), 36);

	@Test
	public void aPopupMappingIsAppliedOnceToItsInput() throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule("dm" + RUN, ""), id = "dmf" + RUN;
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&isPublic=1&mid=" + id + "&name=" + id + "&parentId=" + module);
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + id + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + id + "&name=" + id);
		String version = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + version + "&modelXmlContent=" + URLEncoder.encode(
				"<mform id='" + id + "' name='" + id + "'><DataInMappings><DataInMapping name='pick' type='popup' formId='" + id
						+ "' triggerProName='v.name'><Propeties><Item fromId='v.name' toId='t.title'/></Propeties></DataInMapping>"
						+ "</DataInMappings><view><form id='form0'><input id='name'/></form></view></mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "state=1&uuid=" + version);
		String page = RunningProgram.request("/" + id + ".rform", null);
		// one finder script, and the input opens the dialog of the form's first and only mapping
		assertEquals(page, 1, page.split("function lookimgFun\\(").length - 1);
		assertTrue(page, page.contains("showSelectWindow('" + id + "','nameDialog',0)"));
	}
}
