/*
 * Sets up a module, an entity with its table, a data service and a published form once through the
 * console's HTTP actions, then posts the form's pages and reads the stored row back with SQL.
 * Every name carries the run token, so repeated runs don't clash with tables or catalog entries
 * from earlier runs. The helper saved joins the three choice columns with bars, so a test can tell
 * which column a posted value reached by its position in the joined text.
 */
package com.gallarel.form.render;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gallarel.servlet.RunningProgram;

/**
 * A form of two check box groups that share one group id, and a radio group with a group id, bound to an
 * entity, published through the console's actions and posted back on its classic (.rform) and HTML5 (.mform) pages;
 * and a multi filtering select of code items bound to a list, posted back on its classic page.
 */
public class ChoiceComponentsSubmitTest {
	/**
	 * A short base-36 token of the current time in milliseconds, used to make module, table and
	 * page names unique per run.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * Format arguments: %1$s is the page id, used as the form id and as the save transition's
	 * target so a save comes back to the same form, and %2$s is the run token in the entity name.
	 * Both check box groups share group id g and the radio group uses r; the field names posted in
	 * the tests are built from these.
	 */
	private static final String FORM = "<mform id='%1$s' name='%1$s'><formVariables><formVariable id='v' name='v' type='DataObject'"
			+ " entity='ch%2$s.Person' initType='autoLoad' initValue='#{param.uuid}'/></formVariables><view><form id='form0'>"
			+ "<input id='input001' value='#{v.pname}'/>"
			+ "<checkBoxGroup id='cbA' groupId='g' value='#{v.sa}'><selectItem itemValue='a' itemLabel='a'/><selectItem itemValue='b'"
			+ " itemLabel='b'/></checkBoxGroup><checkBoxGroup id='cbB' groupId='g' value='#{v.sb}'><selectItem itemValue='a' itemLabel='a'/>"
			+ "<selectItem itemValue='b' itemLabel='b'/></checkBoxGroup>"
			+ "<radioGroup id='rg' groupId='r' value='#{v.age}'><selectItem itemValue='1' itemLabel='1'/><selectItem itemValue='2'"
			+ " itemLabel='2'/></radioGroup>"
			+ "<button id='button001' value='Save' actionStr='#{FormAction.doAction}'><action id='save'><operations><operation name='save'"
			+ " service='DataService' method='saveOrUpdate' type='javabean'><input><part name='data' initType='DataObject' toType='Object'"
			+ " value='#{v}'/></input></operation></operations><transitions><transition target='%1$s' targetType='form' condition='*'/>"
			+ "</transitions></action></button></form></view></mform>";
	/**
	 * Page id, used as the catalog mid and as the path of both pages.
	 */
	private static final String PAGE = "chpage" + RUN;

	@BeforeClass
	public static void publishForm() throws Exception {
		// Logs on before any console action is requested.
		RunningProgram.logOn();
		String module = RunningProgram.addModule("ch" + RUN, "");
		// Adds the Person entity in the module, mapped to the table CH_ plus the run token, with
		// uuid keys.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Person&name=Person&parentId="
				+ module + "&isPublic=1&state=1&tableName=CH_" + RUN + "&keyStrategy=uuid.hex&cacheType=none");
		// The entity's uuid is read back from the database because the property sync below needs
		// it.
		String entity = value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = 'ch" + RUN + ".Person'");
		// Column rows for the sync: uuid as key, pname to find a record by, sa and sb for the two
		// check box groups, and age for the radio group.
		String rows = "{\"mid\":\"uuid\",\"colName\":\"C_UUID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true},"
				+ "{\"mid\":\"pname\",\"colName\":\"C_PNAME\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"sa\",\"colName\":\"C_SA\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"sb\",\"colName\":\"C_SB\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"age\",\"colName\":\"C_AGE\",\"type\":2,\"isCol\":true}";
		// The JSON rows are URL-encoded so they travel as one parameter value.
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entityUuid="
				+ entity + "&entity=ch" + RUN + ".Person&g_data_rows=" + URLEncoder.encode(rows, "UTF-8"));
		// Registers DataService in the module; the form's save operation calls it by name.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=1&mid=DataService&name=DataService"
				+ "&parentId=" + module + "&isPublic=1&serviceName=DataService&serviceLocation=DataService");
		// Adds the page node, whose uuid is then looked up by mid and parent module.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action",
				"type=14&mid=" + PAGE + "&name=" + PAGE + "&parentId=" + module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + PAGE + "' and M_PARENT_UUID = '" + module + "'");
		// A form version is made for the node, and its uuid is found through the node uuid.
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + PAGE + "&name=" + PAGE + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// The form XML is stored as source with the page id and run token filled in.
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent="
				+ URLEncoder.encode(String.format(FORM, PAGE, RUN), "UTF-8"));
		// Sets the form's state to 1 before any of its pages are requested.
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}

	private static String saved(String name) throws Exception {
		// Bar-joined sa, sb and age of the row whose pname is the given name; a text starting with
		// a|| is read as sa holding a and sb holding nothing.
		return value("select concat_ws('|', C_SA, C_SB, C_AGE) from CH_" + RUN + " where C_PNAME = '" + name + "'");
	}

	/** Each of two check box groups that share a group id saves the boxes of its own items alone, on both pages. */
	@Test
	public void checkBoxGroupsOfOneGroupIdSaveTheirOwnBoxes() throws Exception {
		// The classic page posts cbA's first box as g_cbA_0, group id then component id then
		// index, with the value prefixed _m_; only cbA is posted, so sb must stay empty.
		RunningProgram.request("/" + PAGE + ".rform", "form0=form0&input001=Gca&g_cbA_0=_m_a&matrix_command_id=button001&button001=Save");
		assertTrue(saved("Gca"), saved("Gca").startsWith("a||"));
		// The HTML5 page posts cbA's second box as g_cbA_1 with the bare value b.
		RunningProgram.request("/" + PAGE + ".mform?mHtml5Flag=true", "form0=form0&input001=Gcb&g_cbA_1=b&matrix_command_id=button001"
				+ "&button001=Save");
		assertTrue(saved("Gcb"), saved("Gcb").startsWith("b||"));
	}

	/** The HTML5 page's radio group with a group id posts its choice under the group's name, and the choice is saved. */
	@Test
	public void html5RadioGroupWithAGroupIdSavesItsChoice() throws Exception {
		// The radio choice is posted as r_rg, the group id followed by the component id.
		RunningProgram.request("/" + PAGE + ".mform?mHtml5Flag=true", "form0=form0&input001=Rad&r_rg=2&matrix_command_id=button001"
				+ "&button001=Save");
		// Age is the last joined column, so an ending of |2 shows the choice was stored.
		assertTrue(saved("Rad"), saved("Rad").endsWith("|2"));
	}

	/** A multi filtering select of code items, bound to a list, keeps the codes that the user picks. */
	@Test
	public void multiFilteringSelectOfCodesKeepsThePickedCodesInItsList() throws Exception {
		// A code table named by the run token is added under the root node.
		String table = "chc" + RUN;
		RunningProgram.request("/code/code_addCode.action", "type=2&parentNodeId=root&isEnable=1&id=" + table + "&name=" + table);
		String page = "chcode" + RUN;
		// The new page goes under the module made in publishForm, found by its mid ch plus the run
		// token.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + page + "&name=" + page + "&parentId="
				+ value("select M_UUID from MF_TMPL_CATALOG where M_MID = 'ch" + RUN + "'") + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + page + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + page + "&name=" + page + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// A form whose list variable codes is bound to the multi select; its label shows
		// codes[1].id, the second picked code.
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + URLEncoder.encode(
				"<mform id='" + page + "' name='" + page + "'><formVariables><formVariable id='codes' name='codes' type='List'"
				+ " entity='com.gallarel.form.model.MCode'/></formVariables><view><form id='form0'><label id='label001'"
				+ " value='#{codes[1].id}'/><multiFilteringSelect id='mfs' value='#{codes}'><SelectItems id='si' dataType='code'"
				+ " catalogId='" + table + "'/></multiFilteringSelect><button id='button001' value='Pick' actionStr='#{FormAction.doAction}'/>"
				+ "</form></view></mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
		// The select's value is posted twice, one and then two, as a multi-valued field.
		String picked = RunningProgram.request("/" + page + ".rform", "form0=form0&mfs=one&mfs=two&matrix_command_id=button001&button001=Pick");
		// The answer holds two in the label only if both picks were kept in order.
		assertTrue(picked, picked.contains("two</label>"));
	}
}
