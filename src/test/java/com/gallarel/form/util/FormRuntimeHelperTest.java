/*
 * Publishes two forms through the console's actions in a fresh module, one including the other by
 * its page name with the .rform suffix. It then requests the including form's run-time page and
 * checks that both forms' inputs are rendered. The forms are published once before the tests, and
 * the run prefix keeps their ids apart from those of earlier runs.
 */
package com.gallarel.form.util;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/** A form included into another (IncludeForm) as the run-time page loads it, its formDid written with its page's ".rform". */
public class FormRuntimeHelperTest {
	private static final String RUN = "frh" + Long.toString(System.currentTimeMillis(), 36);
	private static String module;

	@BeforeClass
	public static void publishForms() throws Exception {
		RunningProgram.logOn();
		// The module's id is kept as the parent of both forms' catalog nodes.
		module = RunningProgram.addModule(RUN, "");
		publish(RUN + "part", "<mform id='%1$s' name='%1$s'><view><form id='form0'><input id='partinput' value='Part'/></form></view></mform>");
		publish(RUN + "main", "<mform id='%1$s' name='%1$s'><view><form id='form0'><input id='maininput' value='Main'/>"
				+ "<IncludeForm id='IncludeForm001' formDid='" + RUN + "part.rform'/></form></view></mform>");
	}

	@Test
	public void anIncludedFormNamedByItsPageIsIncluded() throws Exception {
		String page = RunningProgram.request("/" + RUN + "main.rform", null);
		assertTrue(page, page.contains("ID:\"maininput\"") && page.contains("ID:\"partinput\""));
	}

	/**
	 * Each step reads from the database the uuid that the previous action created: first the
	 * catalog node, then its form version. The model is saved with the mid filled in at each %1$s,
	 * and the version is then set to state 1.
	 */
	private static void publish(String mid, String model) throws Exception {
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent="
				+ URLEncoder.encode(String.format(model, mid), "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}
}
