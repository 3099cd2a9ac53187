/*
 * Drives the form designer through its servlets and the properties action to build a combo box and
 * a check box group, each with one select item, then saves and publishes the form and opens it on
 * both pages. The asserts read the item labels and the group's bound value out of the page's
 * script and markup.
 */
package com.gallarel.form.render;

import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;

import org.junit.Test;

/**
 * The items of select components as the designer's page gives them (a selectItem under its component, its value and
 * label set as properties), published and shown on the run-time page.
 */
public class DesignedSelectItemsTest {

	@Test
	public void designedItemsArePublishedAndAGroupShowsItsBoundValue() throws Exception {
		// Unique per run: the page mid, and, with m appended, its module.
		String mid = "dsi" + Long.toString(System.currentTimeMillis(), 36);
		RunningProgram.logOn();
		String module = RunningProgram.addModule(mid + "m", "");
		request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + mid + "&name=" + mid);
		// The design-time servlet is requested before any designer command.
		request("/FormDesignTimeServlet", null);
		for (String type : new String[] { "comboBox", "checkBoxGroup" }) {
			// Each component is created at index 0 of form0 and then gets one select item; the ids
			// are taken to be the type plus 001, so comboBox001 holds selectItem001 and
			// checkBoxGroup001 holds selectItem002.
			request("/formDesignerServlet", "command=create&componentType=" + type + "&parentId=form0&componentIndex=0");
			request("/formDesignerServlet", "command=create&componentType=selectItem&parentId=" + type + "001&componentIndex=0");
		}
		// The combo's item gets value r and label Red; the group's item gets only a value, S.
		property("selectItem001", "itemValue", "r");
		property("selectItem001", "itemLabel", "Red");
		property("selectItem002", "itemValue", "S");
		// Binds the group to the request parameter sizes, so opening the page with sizes=S should
		// check box S.
		property("checkBoxGroup001", "value", "#{param.sizes}");
		// a later request of the designer, with the group's binding set
		request("/formDesignerServlet", "command=create&componentType=input&parentId=form0&componentIndex=0");
		// Neither request names a form uuid, so both rely on the form the designer has open.
		request("/form/formInfo_saveFormVersion.action", "");
		request("/form/formInfo_updateFormState.action", "fromDesigner=true&state=1");

		String page = request("/" + mid + ".rform?sizes=S", null);
		// On the classic page the item map holds r to Red, and the group's value is set on its
		// first box as _m_S.
		assertTrue(page, page.contains("\"r\":\"Red\"") && page.contains(".setValue(\"checkBoxGroup001_0\",\"_m_S\")"));
		page = request("/" + mid + ".mform?mHtml5Flag=true&sizes=S", null);
		assertTrue(page, page.contains("value=\"r\">Red</option>") && page.contains("value=\"S\" checked"));
	}

	private static void property(String id, String name, String value) throws Exception {
		request("/properties/designProperties_updatePropertiesByType.action", "type=control&id=" + id + "&attrName=" + name
				+ "&attrValue=" + URLEncoder.encode(value, "UTF-8"));
	}

	/**
	 * Shortcut to RunningProgram.request; a null body is passed on as it is.
	 */
	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
