/*
 * Checks that query lists and grids on a private entity filter, list and save rows on published
 * run-time pages. The @BeforeClass method logs on and makes a module, a Person entity on table
 * QG_<RUN>, a DataService component, and two rows: Ann (age 1) and Bob (age 2). Each test calls
 * publish with its own form XML, usually built around grid(). It then requests the page with query
 * parameters, or posts to it, and inspects the script or JSON returned. Rows that a test inserts
 * (q, d, z) stay in the shared table, so the checks look for the rows they expect rather than
 * comparing whole lists.
 */
package com.gallarel.form.render.util;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Forms on an entity of their own, made and published through the console's actions, at run time: a
 * query list compares a query item that names no operator by equality and lists nothing, without
 * failing its page, for a text in a number field; a grid's advanced filter joins its groups by AND or else by OR, and leaves
 * out a date criterion whose value is no date; a grid row
 * whose number cell holds a text is saved; the HTML5 grid loads a text, or a dictionary label, with an apostrophe as it is.
 */
public class QueryListAndGridInputTest {
	/**
	 * Millisecond time in base 36, so each run's module, entity, table and form names are new.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static String module;
	private static String entity;

	@BeforeClass
	public static void addEntity() throws Exception {
		RunningProgram.logOn();
		module = RunningProgram.addModule("qg" + RUN, "");
		// The entity is qualified by the module's mid, and the forms' XML refers to it by this
		// name.
		entity = "qg" + RUN + ".Person";
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Person&name=Person&parentId="
				+ module + "&isPublic=1&state=1&tableName=QG_" + RUN + "&keyStrategy=uuid.hex&cacheType=none");
		// Four properties: uuid as the key, pname as text of length 100, and age and born, which
		// the tests use as the number field and the date field.
		String rows = "{\"mid\":\"uuid\",\"colName\":\"C_UUID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true},"
				+ "{\"mid\":\"pname\",\"colName\":\"C_PNAME\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"age\",\"colName\":\"C_AGE\",\"type\":2,\"isCol\":true},"
				+ "{\"mid\":\"born\",\"colName\":\"C_BORN\",\"type\":7,\"isCol\":true}";
		// The entity's uuid is looked up by name after the request above. isSynTable=true goes
		// with the insert below, which needs columns C_UUID, C_PNAME and C_AGE in the table.
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entityUuid="
				+ value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = '" + entity + "'") + "&entity=" + entity + "&g_data_rows="
				+ URLEncoder.encode(rows, "UTF-8"));
		// The save test's operation names service='DataService', which is the component made here.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=1&mid=DataService&name=DataService"
				+ "&parentId=" + module + "&isPublic=1&serviceName=DataService&serviceLocation=DataService");
		// born is left null in both rows.
		TestDatabase.execute("insert into QG_" + RUN + " (C_UUID, C_PNAME, C_AGE) values ('a', 'Ann', 1), ('b', 'Bob', 2)");
	}

	/**
	 * The order matters: the catalog node must exist before its uuid is read, and the form version
	 * before the form's uuid. The model is saved before state=1 is set, and only after that is the
	 * page requested by mid.
	 */
	private static void publish(String mid, String view) throws Exception {
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action",
				"type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent="
				+ URLEncoder.encode("<mform id='" + mid + "' name='" + mid + "'>" + view + "</mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}

	/**
	 * attributes goes straight into the DataGrid start tag, so it must begin with a space, for
	 * example " canEdit='true'".
	 */
	private static String grid(String attributes) {
		return "<DataGrid id='grid' dataProvider='QueryForm001' type='sdo' entity='" + entity + "'" + attributes + "><DataRow id='row'>"
				+ "<DataCell id='cell' isProperty='true' propertyName='pname'/></DataRow></DataGrid>";
	}

	@Test
	public void queryListComparesAnItemWithoutOperatorAndListsNothingForATextInANumberField() throws Exception {
		String page = "qgl" + RUN;
		publish(page, "<view><form id='form0'><QueryList id='list'><QueryForm id='QueryForm001' type='sdo' entity='" + entity + "'>"
				+ "<input id='input001'><QueryItem id='QueryItem001' key='pname'/></input><input id='input002'><QueryItem"
				+ " id='QueryItem002' key='age' operator='equal'/></input></QueryForm>" + grid("") + "</QueryList></form></view>");
		// QueryItem001 names no operator, so input001=Bob must match by equality: Bob is listed
		// and Ann is not.
		String byName = RunningProgram.request("/" + page + ".rform?input001=Bob", null);
		assertTrue(byName, byName.contains("pname:'Bob'") && !byName.contains("pname:'Ann'"));
		// "abc" in the age field must not fail the page; the grid's script ends with a count of 0.
		String byText = RunningProgram.request("/" + page + ".rform?input002=abc", null);
		assertTrue(byText, byText.contains("'grid',0)"));
	}

	/** A grid's advanced filter joins a group to the one before by AND when the group names it, else by OR. */
	@Test
	public void gridAdvancedFilterJoinsItsGroupsByAndElseByOr() throws Exception {
		String page = "qga" + RUN;
		publish(page, "<view><form id='form0'><QueryList id='list'><QueryForm id='QueryForm001' type='sdo' entity='" + entity + "'/>"
				+ grid("") + "</QueryList></form></view>");
		// %s is the operator of the second group. "not" is neither AND nor OR, so the groups are
		// joined by OR and Ann and Bob are both listed. "and" asks for pname equal to both Ann and
		// Bob, which no row is.
		String groups = "{advancedFilter:[{_constructor:'AdvancedCriteria',criteria:[{fieldName:'pname',operator:'equals',value:'Ann'}]},"
				+ "{_constructor:'AdvancedCriteria',operator:'%s',criteria:[{fieldName:'pname',operator:'equals',value:'Bob'}]}]}";
		String both = RunningProgram.request("/" + page + ".rform?grid_mfilter="
				+ URLEncoder.encode(String.format(groups, "not"), "UTF-8"), null);
		assertTrue(both, both.contains("pname:'Ann'") && both.contains("pname:'Bob'"));
		String neither = RunningProgram.request("/" + page + ".rform?grid_mfilter="
				+ URLEncoder.encode(String.format(groups, "and"), "UTF-8"), null);
		assertTrue(neither, neither.contains("'grid',0)"));
	}

	/** A grid's advanced filter leaves out a criterion on a date field whose value is no date, and filters by the others. */
	@Test
	public void gridAdvancedFilterLeavesOutADateCriterionThatIsNoDate() throws Exception {
		String page = "qgt" + RUN;
		publish(page, "<view><form id='form0'><QueryList id='list'><QueryForm id='QueryForm001' type='sdo' entity='" + entity + "'/>"
				+ grid("") + "</QueryList></form></view>");
		// 'last week' is no date, so the born criterion is dropped and only pname equals Ann
		// filters; the page lists Ann and not Bob.
		String filter = "{advancedFilter:[{_constructor:'AdvancedCriteria',criteria:[{fieldName:'pname',operator:'equals',value:'Ann'},"
				+ "{fieldName:'born',operator:'greaterThan',value:'last week'}]}]}";
		String listed = RunningProgram.request("/" + page + ".rform?grid_mfilter=" + URLEncoder.encode(filter, "UTF-8"), null);
		assertTrue(listed, listed.contains("pname:'Ann'") && !listed.contains("pname:'Bob'"));
	}

	@Test
	public void html5GridLoadsATextWithAnApostropheAsItIs() throws Exception {
		String page = "qgq" + RUN;
		publish(page, "<view><form id='form0'><QueryList id='list'><QueryForm id='QueryForm001' type='sdo' entity='" + entity + "'/>"
				+ grid("") + "</QueryList></form></view>");
		// The doubled apostrophe is SQL quoting, so the stored name is O'Neil.
		TestDatabase.execute("insert into QG_" + RUN + " (C_UUID, C_PNAME, C_AGE) values ('q', 'O''Neil', 3)");
		// The form's tid is read from the hidden field of the classic page; the grid load below
		// must send it back.
		String tid = RunningProgram.request("/" + page + ".rform", null)
				.replaceAll("(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1");
		// The second request asks the same form, by tid, to load only the grid's data as HTML5
		// JSON; the check wants O'Neil with its apostrophe unescaped.
		String rows = RunningProgram.request("/matrix.rform?mHtml5Flag=true&MATRIX_REFRESH_FORM_ID=form0&matrix_command_id=loadData"
				+ "&X-Requested-With=XMLHttpRequest&REFRESH_COMPONENT_IDS=grid,&matrix_form_tid=" + tid, "form0=form0&matrix_load_grid=true");
		assertTrue(rows, rows.contains("\"cell\":\"O'Neil\""));
	}

	/** A dictionary cell loads its label, or a value that no item names, with an apostrophe as it is. */
	@Test
	public void html5GridLoadsADictionaryLabelAndAnUnnamedValueWithAnApostropheAsTheyAre() throws Exception {
		String page = "qgd" + RUN;
		publish(page, "<view><form id='form0'><QueryList id='list'><QueryForm id='QueryForm001' type='sdo' entity='" + entity + "'/>"
				+ grid("").replace("/></DataRow>", " displayType='digital_dict'><selectItem itemValue='Ann' itemLabel=\"Ann's\"/></DataCell></DataRow>")
				+ "</QueryList></form></view>");
		TestDatabase.execute("insert into QG_" + RUN + " (C_UUID, C_PNAME, C_AGE) values ('d', 'D''Arcy', 4)");
		String tid = RunningProgram.request("/" + page + ".rform", null)
				.replaceAll("(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1");
		String rows = RunningProgram.request("/matrix.rform?mHtml5Flag=true&MATRIX_REFRESH_FORM_ID=form0&matrix_command_id=loadData"
				+ "&X-Requested-With=XMLHttpRequest&REFRESH_COMPONENT_IDS=grid,&matrix_form_tid=" + tid, "form0=form0&matrix_load_grid=true");
		assertTrue(rows, rows.contains("\"cell\":\"Ann's\"") && rows.contains("\"cell\":\"D'Arcy\""));
	}

	@Test
	public void gridRowWhoseNumberCellHoldsATextIsSaved() throws Exception {
		String page = "qgs" + RUN;
		// The form variable v loads a row by the uuid parameter. The editable grid puts its
		// selected row into v through selectDataEL, and the button's save operation passes v to
		// DataService.saveOrUpdate, then returns to the same form.
		publish(page, "<formVariables><formVariable id='v' name='v' type='DataObject' entity='" + entity + "' initType='autoLoad'"
				+ " initValue='#{param.uuid}'/></formVariables><view><form id='form0'><QueryList id='list'><QueryForm id='QueryForm001'"
				+ " type='sdo' entity='" + entity + "'/>" + grid(" canEdit='true' selectDataEL='v'") + "</QueryList><button id='button001'"
				+ " value='Save' actionStr='#{FormAction.doAction}'><action id='save'><operations><operation name='save' service='DataService'"
				+ " method='saveOrUpdate' type='javabean'><input><part name='data' initType='DataObject' toType='Object' value='#{v}'/>"
				+ "</input></operation></operations><transitions><transition target='" + page + "' targetType='form' condition='*'/>"
				+ "</transitions></action></button></form></view>");
		// The posted selection is a new row z whose age is the text "abc". The request presses
		// button001 to run the save.
		String saved = RunningProgram.request("/" + page + ".rform", "form0=form0&grid_data_entity=" + entity + "&grid_selection="
				+ URLEncoder.encode("{\"uuid\":\"z\",\"pname\":\"Zed\",\"age\":\"abc\"}", "UTF-8") + "&matrix_command_id=button001&button001=Save");
		// The row must reach the table with its name, even though its number cell held a text.
		assertEquals(saved, "Zed", value("select C_PNAME from QG_" + RUN + " where C_UUID = 'z'"));
	}
}
