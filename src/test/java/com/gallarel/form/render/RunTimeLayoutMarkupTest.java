package com.gallarel.form.render;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Layouts of a published form on its classic run-time page (<form>.rform) and on the designer's canvas: the tags that a
 * layout opens are the ones it closes, a section's title stays whole in its script, a table cell's height is set on
 * the designer's canvas, and the children of a layout panel are added to it in page order.
 */
public class RunTimeLayoutMarkupTest {
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static String module;

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
		module = RunningProgram.addModule("lm" + RUN, "");
	}

	/**
	 * A container panel placed absolutely closes its wrap before the field that follows it, and an empty cell placed
	 * absolutely closes no wrap that it did not open.
	 */
	@Test
	public void anAbsolutePanelAndAnEmptyAbsoluteCellCloseWhatTheyOpen() throws Exception {
		String panel = page(publish("lmpanel", "<ContainerPanel id='cp1' style='position:absolute;left:300px;top:150px'>"
				+ "<input id='input001' value='a'/></ContainerPanel><input id='input002' value='b'/>", ""));
		assertTrue(panel, panel.matches("(?s).*id=\"input001_display\".*</span>.*id=\"input002_display\".*"));
		String cell = page(publish("lmcell", "<table id='table1'><tr id='tr1'><td id='td1' style='position:absolute'></td>"
				+ "</tr></table>", ""));
		assertTrue(cell, cell.matches("(?s).*<td id=\"td1\">&nbsp;\\s*</td>.*"));
	}

	/** A header control that a security scope hides from the user writes no script that moves its missing contents. */
	@Test
	public void aHeaderControlHiddenFromTheUserWritesNoScript() throws Exception {
		String mid = publish("lmhead", "<dialogs id='dialogs001'><dialog id='dialog001' title='Pick' showHeader='true'>"
				+ "<HeaderControl id='HeaderControl001'><label id='label001' value='Head'/></HeaderControl></dialog></dialogs>",
				"<authItems><item id='HeaderControl001' name='Head' type='HeaderControl'/></authItems>");
		String form = TestDatabase.value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = (select M_UUID from MF_TMPL_CATALOG"
				+ " where M_MID = '" + mid + "')");
		String added = RunningProgram.request("/security/formSecScope_addSecScopeBasic.action", "formUuid=" + form + "&name=Hide");
		String scope = added.replaceAll("(?s).*'scopeUuid':'([^']*)'.*", "$1");
		String scopeForm = "formUuid=" + form + "&scopeUuid=" + scope + "&data=";
		RunningProgram.request("/security/formSecScopeItem_addSecScopeItem.action", scopeForm + URLEncoder.encode("{\"type\":1,"
				+ "\"userId\":\"admin\",\"userName\":\"Administrator\",\"scopeUuid\":\"" + scope + "\"}", "UTF-8"));
		RunningProgram.request("/security/formSecurity_saveSecurityList.action", scopeForm + URLEncoder.encode("[{\"componentId\":"
				+ "\"HeaderControl001\",\"componentName\":\"Head\",\"componentType\":\"HeaderControl\",\"formUuid\":\"" + form
				+ "\",\"scopeUuid\":\"" + scope + "\",\"isDisplay\":false,\"isEdit\":true,\"isRequired\":false,\"isBusOper\":false,"
				+ "\"controlSet\":\"\"}]", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
		String page = page(mid);
		assertTrue(page, page.contains("id='HeaderControl001_div'"));
		assertFalse(page, page.contains("Matrix.appendChild('HeaderControl001_div'"));
	}

	/** A section's title that quotes a word is escaped in the script of the run-time page and in the designer's. */
	@Test
	public void aSectionTitleWithQuotesStaysWhole() throws Exception {
		String mid = publish("lmsection", "<SectionStack id='ss1'><Section id='sec1' title='Say \"hi\"'><SectionContent id='sc1'>"
				+ "<input id='input001' value='a'/></SectionContent></Section></SectionStack>", "");
		String title = "title: \"Say \\\"hi\\\"\"";
		String page = page(mid);
		assertTrue(page, page.contains(title));
		RunningProgram.request("/FormDesignTimeServlet", null);
		String canvas = RunningProgram.request("/formDesignerServlet?command=reloadComponent", null);
		assertTrue(canvas, canvas.contains(title));
	}

	/** A table cell whose style gives a height sets that height on its cell in the designer's canvas, in a form that browsers take. */
	@Test
	public void aTableCellSetsItsHeightInTheDesigner() throws Exception {
		publish("lmheight", "<table id='table1'><tr id='tr1'><td id='td1' style='height:150px'><label id='label001' value='a'/></td>"
				+ "</tr></table>", "");
		RunningProgram.request("/FormDesignTimeServlet", null);
		String canvas = RunningProgram.request("/formDesignerServlet?command=reloadComponent", null);
		assertTrue(canvas, canvas.contains("getElementById('td1_td').style.height=\"150px\";"));
	}

	/** The layouts in a query form, which the page does not draw, are added to the container around it after those before. */
	@Test
	public void theLayoutsOfAQueryFormAreAddedToItsContainerInPageOrder() throws Exception {
		String page = page(publish("lmorder", "<label id='label001' value='first'/><VerticalContainer id='vc1'>"
				+ "<HorizontalContainer id='hc1'/><QueryForm id='qf1' entity='comprehensive.carmanage.carmodule.CarInfoBO'>"
				+ "<HorizontalContainer id='hc2'/><HorizontalContainer id='hc3'/></QueryForm><HorizontalContainer id='hc4'/>"
				+ "</VerticalContainer>", ""));
		assertTrue(page, page.matches("(?s).*addComponent\\(vc1,hc1,0\\).*addComponent\\(vc1,hc2,1\\).*addComponent\\(vc1,hc3,2\\)"
				+ ".*addComponent\\(vc1,hc4,3\\).*"));
	}

	private static String page(String mid) throws Exception {
		return RunningProgram.request("/" + mid + ".rform", null);
	}

	/** The form of that name, holding the given components in its form0 (and the given model parts), published, in the designer's session; its name. */
	private static String publish(String name, String components, String parts) throws Exception {
		String mid = name + RUN;
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action",
				"type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		String form = TestDatabase.value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + URLEncoder.encode(
				"<mform id='" + mid + "' name='" + mid + "'>" + parts + "<view><form id='form0'>" + components + "</form></view></mform>",
				"UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
		return mid;
	}
}
