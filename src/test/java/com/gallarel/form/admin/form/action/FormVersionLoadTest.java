package com.gallarel.form.admin.form.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.gallarel.servlet.TestDatabase.value;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A form version of the console is loaded for the designer again (formInfo_updateH5FormVersion) after it
 * was saved with what the designer added to it.
 */
public class FormVersionLoadTest {
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static String module;

	@BeforeClass
	public static void addModule() throws Exception {
		RunningProgram.logOn();
		module = RunningProgram.addModule("fv" + RUN, "&desc=d&phase=3&tenantId=default");
	}

	/** A new form of the module (with its first version) made current in the session; its version's uuid. */
	private static String openNewForm(String mid) throws Exception {
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action",
				"type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1&isComposite=1");
		String form = value("select M_UUID from MF_TMPL_FORM where M_ID = '" + mid + "'");
		assertEquals("{'result':true}", load(form));
		return form;
	}

	private static String load(String form) throws Exception {
		return RunningProgram.request("/form/formInfo_updateH5FormVersion.action?formUuid=" + form, null);
	}

	@Test
	public void triggerAtACheckedPointKeepsItsFlowAndNode() throws Exception {
		String form = openNewForm("fvt" + RUN);
		assertEquals("{'result':true,'index':'0'}", RunningProgram.request("/trigger/trigger_addTrigger.action",
				"input001=notify&triggerPoint=1&checkPointFlowId=leaveFlow&checkPointId=approve&comboBox001=1"
						+ "&receiverId=admin&input003=Administrator&msgContentVal=hello"));
		assertEquals("true", RunningProgram.request("/form/formInfo_saveFormVersion.action", null));
		assertEquals("{'result':true}", load(form));
		String content = value("select M_CONTENT from MF_TMPL_FORM_CONTENT where M_FORM_UUID = '" + form + "'");
		assertTrue(content, content.contains("<checkPointFlowId>leaveFlow</checkPointFlowId><checkPointId>approve</checkPointId>"));
	}

	@Test
	public void stringVariableLeavesTheFormLoadable() throws Exception {
		String form = openNewForm("fvv" + RUN);
		RunningProgram.request("/formDesignerServlet?componentType=form&command=edit", null);
		assertEquals("{'message':true}", RunningProgram.request("/designer/formDesign_saveFormVariables.action",
				"actionType=add&data=" + URLEncoder.encode("{\"id\":\"title\",\"name\":\"title\",\"type\":\"String\",\"initValue\":\"x\"}", "UTF-8")));
		RunningProgram.request("/formDesignerServlet?componentType=form&command=update", null);
		assertEquals("true", RunningProgram.request("/form/formInfo_saveFormVersion.action", null));
		assertEquals("{'result':true}", load(form));
		// the data source of the loaded form is in the session for the readers of the designer
		assertEquals("{\"total\":\"\",\"rows\":[]}", RunningProgram.request("/unionpk/unionPk_getH5UnionPk.action", null));
	}
}
