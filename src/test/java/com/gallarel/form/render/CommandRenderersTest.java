package com.gallarel.form.render;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gallarel.servlet.RunningProgram;

/**
 * A form of an input, a link and buttons bound to an entity, published through the console's actions, on its classic
 * page (<form>.rform) and its HTML5 page (<form>.mform): the link's click, as its script posts it, saves the form, and
 * the buttons' scripts take an onclick with quotes and a reset.
 */
public class CommandRenderersTest {
	private static final String RUN = "cr" + Long.toString(System.currentTimeMillis(), 36);
	private static final String SAVE = "<operations><operation name='save' service='DataService' method='saveOrUpdate'"
			+ " type='javabean'><input><part name='data' initType='DataObject' toType='Object' value='#{v}'/></input></operation></operations>";

	@BeforeClass
	public static void publishForm() throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule(RUN, "");
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Person&name=Person&parentId="
				+ module + "&isPublic=1&state=1&tableName=" + RUN + "&keyStrategy=uuid.hex&cacheType=none");
		String entity = value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = '" + RUN + ".Person'");
		String rows = "{\"mid\":\"uuid\",\"colName\":\"C_UUID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true},"
				+ "{\"mid\":\"pname\",\"colName\":\"C_PNAME\",\"type\":1,\"length\":100,\"isCol\":true}";
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entityUuid="
				+ entity + "&entity=" + RUN + ".Person&g_data_rows=" + URLEncoder.encode(rows, "UTF-8"));
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=1&mid=DataService&name=DataService"
				+ "&parentId=" + module + "&isPublic=1&serviceName=DataService&serviceLocation=DataService");
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + RUN + "&name=" + RUN + "&parentId="
				+ module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + RUN + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + RUN + "&name=" + RUN + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		String xml = "<mform id='" + RUN + "' name='" + RUN + "'><formVariables><formVariable id='v' name='v' type='DataObject' entity='"
				+ RUN + ".Person' initType='autoLoad' initValue='#{param.uuid}'/></formVariables><view><form id='form0'><input"
				+ " id='input001' value='#{v.pname}'/><link id='link001' value='Save' actionStr='#{FormAction.doAction}'><action"
				+ " id='save'>" + SAVE + "</action></link><button id='button001' value='Go' buttonType='submit' onclick='window.x=\"a\"'/>"
				+ "<button id='button002' value='#{1+1}' buttonType='reset'/></form></view></mform>";
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent="
				+ URLEncoder.encode(xml, "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}

	/** The link's script posts its id as the value of the command id field, and no field named by the id. */
	@Test
	public void aLinksClickSavesTheFormOnBothPages() throws Exception {
		for (String page : new String[] { ".rform?", ".mform?mHtml5Flag=true&" }) {
			String name = page.length() > 7 ? "Html5" : "Classic";
			String tid = RunningProgram.request("/" + RUN + page, null).replaceAll(
					"(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1");
			RunningProgram.request("/" + RUN + page, "form0=form0&matrix_form_tid=" + tid + "&input001=" + name
					+ "&matrix_command_id=link001");
			assertEquals(page, "1", value("select count(*) from " + RUN + " where C_PNAME = '" + name + "'"));
		}
	}

	/**
	 * An onclick with a quoted string stays inside the string that the click script evaluates, and runs as a function body
	 * where it can't be evaluated (a return statement), on both pages; a reset button labelled by a number is drawn and
	 * its function is written.
	 */
	@Test
	public void theButtonsScriptsHoldAnOnclickWithQuotesAndAReset() throws Exception {
		String page = RunningProgram.request("/" + RUN + ".mform?mHtml5Flag=true", null);
		assertTrue(page, page.contains("function button002onclick()"));
		for (String each : new String[] { RunningProgram.request("/" + RUN + ".rform", null), page })
			assertTrue(each, each.contains("eval(\"window.x=\\\"a\\\";\")") && each.contains("new Function(\"window.x=\\\"a\\\";\")"));
	}
}
