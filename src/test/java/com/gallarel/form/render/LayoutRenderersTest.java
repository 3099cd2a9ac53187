package com.gallarel.form.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Layout components of forms as the designer and the run-time pages, HTML5 and classic, draw them: a split line made in
 * the designer without a title, a border panel that is its form's only child, a section stack, a tab container without
 * a style and a title panel.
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

	/**
	 * A section stack on the HTML5 page closes each div that it opens, and each of its headings toggles its own section's
	 * body and shows its title as text.
	 */
	@Test
	public void aSectionStackClosesItsDivsAndEachHeadingTogglesItsOwnBody() throws Exception {
		String page = request("/" + publish("lrsec" + RUN, "<SectionStack id='ss1'><Section id='s1' title='Costs &lt; 100'>"
				+ "<SectionContent id='sc1'><label id='label001' value='One'/></SectionContent></Section><Section id='s2' title='Two'>"
				+ "<SectionContent id='sc2'><label id='label002' value='Two'/></SectionContent></Section></SectionStack>")
				+ ".mform?mHtml5Flag=true", null);
		List<String> targets = new ArrayList<String>();
		for (Matcher heading = Pattern.compile("data-toggle=\"collapse\"[^>]* href=\"[^\"#]*#([^\"]+)\">").matcher(page); heading.find();) {
			assertTrue(page, page.contains("<div id=\"" + heading.group(1) + "\" class=\"panel-collapse"));
			assertTrue(page, !targets.contains(heading.group(1)));
			targets.add(heading.group(1));
		}
		assertEquals(page, 2, targets.size());
		assertTrue(page, page.contains(">Costs &lt; 100</a>"));
		String stack = page.substring(page.indexOf("<div class=\"panel-group\""), page.indexOf("</form>"));
		assertEquals(page, stack.split("<div", -1).length, stack.split("</div>", -1).length);
	}

	/** A tab container without a style closes its div's start tag before the script that builds its tab set. */
	@Test
	public void aTabContainerWithoutAStyleIsBuiltOnTheClassicPage() throws Exception {
		String page = request("/" + publish("lrtab" + RUN, "<TabContainer id='tc1'><TabPanel id='tp1' title='One'>"
				+ "<label id='label001' value='a'/></TabPanel></TabContainer>") + ".rform", null);
		assertTrue(page, page.contains("<div id=\"tc1_div\" class=\"matrixComponentDiv\" ><script> var tc1 = isc.TabSet.create("));
	}

	/** A title panel on the HTML5 page whose style gives no height takes its height, and has one minimize link. */
	@Test
	public void aTitlePanelTakesItsHeightAndHasOneMinimizeLink() throws Exception {
		String page = request("/" + publish("lrtitle" + RUN, "<TitlePanel id='tp1' style='width:300px' title='T' height='250px'"
				+ " showMinimizeButton='true'><PanelContent id='pc1'><label id='label001' value='a'/></PanelContent></TitlePanel>")
				+ ".mform?mHtml5Flag=true", null);
		assertTrue(page, page.contains("height: 250px \"height=\"250px\">"));
		assertTrue(page, page.contains("<div class=\"ibox-tools\"><a class=\"collapse-link\"><i class=\"fa fa-chevron-up\"></i></a><a"));
	}

	/** A new form of the module, its first version open in the designer's session; its uuid. */
	private static String newForm(String mid) throws Exception {
		request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + mid + "&name=" + mid);
		return TestDatabase.value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
	}

	/** The new form of that name, holding the given components in its form0, published; its name. */
	private static String publish(String mid, String components) throws Exception {
		String form = newForm(mid);
		request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + URLEncoder.encode("<mform id='"
				+ mid + "' name='" + mid + "'><view><form id='form0'>" + components + "</form></view></mform>", "UTF-8"));
		request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
		return mid;
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
