package com.gallarel.form.render;

import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Layout components of forms as the designer and the HTML5 run-time page draw them: a split line made in the designer
 * without a title, and a border panel that is its form's only child.
 */
public class LayoutRenderersTest {
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static String module;

	@BeforeClass
	public static void module() throws Exception {
		RunningProgram.logOn();
		module = RunningProgram.addModule("lr" + RUN, "");
	}

	@Test
	public void aSplitLineWithoutATitleShowsAnEmptyLabel() throws Exception {
		String mid = "lrsplit" + RUN;
		newForm(mid);
		request("/FormDesignTimeServlet", null);
		String canvas = request("/formDesignerServlet", "command=create&componentType=SplitLine&parentId=form0&componentIndex=0");
		assertTrue(canvas, canvas.contains("<label class='splitLine-font'></label>"));
		request("/properties/designProperties_updatePropertiesByType.action", "type=control&id=SplitLine001&attrName=showTitle&attrValue=true");
		request("/form/formInfo_saveFormVersion.action", "");
		request("/form/formInfo_updateFormState.action", "fromDesigner=true&state=1");
		String page = request("/" + mid + ".mform?mHtml5Flag=true", null);
		assertTrue(page, page.contains("<label class=\"splitLine-font\"></label>"));
	}

	@Test
	public void aBorderPanelThatIsItsFormsOnlyChildIsDrawnWithItsItems() throws Exception {
		String mid = "lrborder" + RUN;
		String form = newForm(mid);
		request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + URLEncoder.encode("<mform id='"
				+ mid + "' name='" + mid + "'><view><form id='form0'><BorderPanel id='bp1' style='width:200px'><input id='input001'"
				+ " value='a'/></BorderPanel></form></view></mform>", "UTF-8"));
		request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
		String page = request("/" + mid + ".mform?mHtml5Flag=true", null);
		assertTrue(page, page.contains("<div id=\"bp1\" class=\"page-aside\"") && page.contains("input001"));
	}

	/** A new form of the module, its first version open in the designer's session; its uuid. */
	private static String newForm(String mid) throws Exception {
		request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + mid + "&name=" + mid);
		return TestDatabase.value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
