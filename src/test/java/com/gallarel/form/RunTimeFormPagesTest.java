/*
 * Publishes forms once per class through console actions, then requests their pages from the
 * running program and checks the rendered markup and the rows stored in the entity's table. Setup
 * runs in this order: log on, add the module, add the Person entity and post its properties,
 * register DataService, then publish rtpage1 and rtpage2 from the FORM template. Every name
 * carries RUN, so tables and ids differ between runs. Tests that need a page of their own publish
 * it under their own name. The published pages and the static module uuid are shared by all tests.
 * Each test stores its row under a distinct pname, so lookups by C_PNAME find only its own row.
 */
package com.gallarel.form;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.formula.FormulaTrigger;
import com.gallarel.form.faces.context.ExternalContextImpl2;
import com.gallarel.form.faces.context.FacesContextImpl2;
import com.gallarel.form.faces.lifecycle.LifecycleImpl2;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.servlet.RunningProgram;

/**
 * A form of two inputs and a radio group bound to an entity, made and published through the console's
 * actions, at run time: its page (<form>.rform) names its items by their plain ids, its save button
 * stores them and its next button leads to the form that its transition names; its HTML5 page
 * (<form>.mform) loads the script of its file uploads; its *.form page answers the form, stores and
 * reloads its record through the faces lifecycle, and a page flow of the listed flow file goes on
 * from it to the flow's next page.
 */
public class RunTimeFormPagesTest {
	/**
	 * The current time in milliseconds written in base 36 to keep names short; for example 36
	 * would be written "10".
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * One operation calling DataService.saveOrUpdate with form variable v as its data; both
	 * buttons include it, so each stores the record before its transition.
	 */
	private static final String SAVE = "<operations><operation name='save' service='DataService' method='saveOrUpdate'"
			+ " type='javabean'><input><part name='data' initType='DataObject' toType='Object' value='#{v}'/></input></operation></operations>";
	/**
	 * %1$s is the form's id, name and the Save button's transition target; %2$s is RUN, making the
	 * entity rt<RUN>.Person. Variable v autoloads from the uuid request parameter, so a page
	 * opened with ?uuid= shows that record. Save returns to the same form, while Next goes on to
	 * rtpage2.
	 */
	private static final String FORM = "<mform id='%1$s' name='%1$s'><formVariables><formVariable id='v' name='v'"
			+ " type='DataObject' entity='rt%2$s.Person' initType='autoLoad' initValue='#{param.uuid}'/></formVariables>"
			+ "<view><form id='form0'><input id='input001' value='#{v.pname}' required='true'/><input id='input002' value='#{v.city}'/>"
			+ "<radioGroup id='radioGroup001' value='#{v.age}'><selectItem itemValue='1' itemLabel='1'/><selectItem itemValue='2'"
			+ " itemLabel='2'/></radioGroup><button id='button001' value='Save' actionStr='#{FormAction.doAction}'><action id='save'>"
			+ SAVE + "<transitions><transition target='%1$s' targetType='form' condition='*'/></transitions></action></button>"
			+ "<button id='button002' value='Next' actionStr='#{FormAction.doAction}'><action id='next'>" + SAVE + "<transitions>"
			+ "<transition target='rtpage2' targetType='form' condition='*'/></transitions></action></button></form></view></mform>";
	/**
	 * Set once in setup and used as the parent of every form this class publishes.
	 */
	private static String module;

	@BeforeClass
	public static void publishForms() throws Exception {
		RunningProgram.logOn();
		module = RunningProgram.addModule("rt" + RUN, "");
		// Type 16 adds the Person entity under the module, with table RT_<RUN> and uuid.hex keys.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Person&name=Person&parentId="
				+ module + "&isPublic=1&state=1&tableName=RT_" + RUN + "&keyStrategy=uuid.hex&cacheType=none");
		// The entity's uuid comes from the database because the add action's answer is not parsed.
		String entity = value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = 'rt" + RUN + ".Person'");
		// Four properties; uuid is the key, stored in C_UUID, and the others map to C_PNAME,
		// C_CITY and C_AGE, which the tests query.
		String rows = "{\"mid\":\"uuid\",\"colName\":\"C_UUID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true},"
				+ "{\"mid\":\"pname\",\"colName\":\"C_PNAME\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"city\",\"colName\":\"C_CITY\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"age\",\"colName\":\"C_AGE\",\"type\":2,\"isCol\":true}";
		// The rows are posted as g_data_rows to match gridListId=g, with isSynTable=true set
		// alongside them.
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entityUuid="
				+ entity + "&entity=rt" + RUN + ".Person&g_data_rows=" + URLEncoder.encode(rows, "UTF-8"));
		// Type 15 registers DataService, the service named in SAVE.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=1&mid=DataService&name=DataService"
				+ "&parentId=" + module + "&isPublic=1&serviceName=DataService&serviceLocation=DataService");
		publish("rtpage1");
		// rtpage2 is published too, since rtpage1's Next transition names it.
		publish("rtpage2");
	}

	private static void publish(String mid) throws Exception {
		publish(mid, String.format(FORM, mid, RUN));
	}

	/**
	 * Adds a type 14 node under the module, then a form version on that node, saves the XML as its
	 * source and sets state 1. Each database lookup needs the row the previous step wrote.
	 */
	private static void publish(String mid, String xml) throws Exception {
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action",
				"type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		// The node is matched by mid and parent, so a node with the same mid in another module is
		// not picked.
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent="
				+ URLEncoder.encode(xml, "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}

	@Test
	public void formPageNamesItsItemsByTheirIdsAndItsButtonSavesThem() throws Exception {
		String page = RunningProgram.request("/rtpage1.rform", null);
		assertTrue(page, page.contains("var input001=isc.TextItem.create({ID:\"input001\",name:\"input001\""));
		// Pulls out the hidden matrix_form_tid value; (?s) lets .* span newlines. If the field is
		// absent, replaceAll returns the whole page unchanged.
		String ftid = page.replaceAll("(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1");
		// Posts the fields back with that tid; matrix_command_id=button001 selects the Save
		// action.
		RunningProgram.request("/rtpage1.rform", "form0=form0&matrix_form_tid=" + ftid
				+ "&input001=Ada&input002=Lyon&radioGroup001=2&matrix_command_id=button001&button001=Save");
		String uuid = value("select C_UUID from RT_" + RUN + " where C_PNAME = 'Ada'");
		// concat_ws joins city and age with one space, so the stored row reads "Lyon 2".
		assertEquals("Lyon 2", value("select concat_ws(' ', C_CITY, C_AGE) from RT_" + RUN + " where C_UUID = '" + uuid + "'"));
		// Reopening with ?uuid= lets v autoload the saved record into the page.
		assertTrue(RunningProgram.request("/rtpage1.rform?uuid=" + uuid, null).contains("value:\"Lyon\""));
	}

	@Test
	public void formPagePostedBackSavesItsFieldsAndReopensTheRecord() throws Exception {
		String page = "rtform" + RUN;
		publish(page);
		// Posts to the .form path with an empty javax.faces.ViewState, the faces counterpart of
		// the .rform post above.
		RunningProgram.request("/" + page + ".form", "form0=form0&javax.faces.ViewState=&input001=Flo&input002=Graz"
				+ "&matrix_command_id=button001&button001=Save");
		String uuid = value("select C_UUID from RT_" + RUN + " where C_PNAME = 'Flo'");
		assertTrue(RunningProgram.request("/" + page + ".form?uuid=" + uuid, null).contains("value:\"Graz\""));
	}

	@Test
	public void formPageButtonLeadsToTheFormThatItsTransitionNames() throws Exception {
		// Posts without a matrix_form_tid and presses button002, the Next button.
		String next = RunningProgram.request("/rtpage1.rform", "form0=form0&input001=Lea&input002=Oslo&matrix_command_id=button002"
				+ "&button002=Next");
		// The answer is rtpage2's page, posting to /rtpage2.rform, and it shows the city that was
		// entered; exactly one row is stored for Lea.
		assertTrue(next, next.contains("action=\"/rtpage2.rform\"") && next.contains("value:\"Oslo\""));
		assertEquals("1", value("select count(*) from RT_" + RUN + " where C_PNAME = 'Lea'"));
	}

	@Test
	public void formWithAStyleAndNoStyleClassOpensItsBodyTagWithTheStyleAlone() throws Exception {
		String page = "rtstyled" + RUN;
		publish(page, "<mform id='" + page + "' name='" + page + "'><view><form id='form0' style='color:red'><input id='input001'"
				+ " value='a'/></form></view></mform>");
		// Two spaces follow "body", and the style gains a trailing semicolon.
		assertTrue(RunningProgram.request("/" + page + ".rform", null).contains("<body  style=\"color:red;\" >"));
		// The HTML5 flag appends "touch-action: none;" after the form's own style.
		assertTrue(RunningProgram.request("/" + page + ".rform?mHtml5Flag=true", null).contains("<body  style=\"color:red;touch-action: none;\" >"));
	}

	/** A query list in table mode whose interval field has the default <1><5> starts its upper bound's box with 5, not "5>". */
	@Test
	public void queryListIntervalFieldStartsWithBothHalvesOfItsDefault() throws Exception {
		// The same entity attribute string is used for both the QueryForm and the DataGrid.
		String page = "rtinterval" + RUN, entity = " type='sdo' entity='com.gallarel.commonservice.process.processdef.ProcessTemplate'";
		publish(page, "<mform id='" + page + "' name='" + page + "'><view><form id='form0'><QueryList id='list' queryContainerType='table'>"
				+ "<QueryForm id='QueryForm001'" + entity + " dataProcessor='com.gallarel.form.engine.ProcessTmplDataProcessor'><QueryField"
				+ " id='version' name='version' editorType='input' isInterval='true' propertyName='version' defaultValue='&lt;1&gt;&lt;5&gt;'/>"
				+ "</QueryForm><DataGrid id='grid' dataProvider='QueryForm001'" + entity + "><DataRow id='row'><DataCell id='cell'"
				+ " isProperty='true' propertyName='name'/></DataRow></DataGrid></QueryList></form></view></mform>");
		String list = RunningProgram.request("/" + page + ".rform", null);
		// [^}]* keeps the match inside the one item definition, so a "5" from another item cannot
		// satisfy it.
		assertTrue(list, list.matches("(?s).*ID:\"version_IntervalBehind\"[^}]*value:\"5\",.*"));
	}

	/** A published form whose source the console saves anew opens with the new source once its definition is reloaded. */
	@Test
	public void reloadedFormDefinitionOpensWithItsNewSource() throws Exception {
		String page = "rtreload" + RUN, xml = "<mform id='" + page + "' name='" + page + "'><view><form id='form0'><input id='input001'"
				+ " value='%s'/></form></view></mform>";
		publish(page, String.format(xml, "first"));
		assertTrue(RunningProgram.request("/" + page + ".rform", null).contains("value:\"first\""));
		// Saves the new source under the same form uuid, found by M_ID, without setting its state
		// again.
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + value("select M_UUID from MF_TMPL_FORM where M_ID = '"
				+ page + "'") + "&modelXmlContent=" + URLEncoder.encode(String.format(xml, "second"), "UTF-8"));
		// The definition is reloaded between the save and the second request; this is the step
		// under test.
		MFormContext.getExecutionService().reLoadFormDef(page);
		assertTrue(RunningProgram.request("/" + page + ".rform", null).contains("value:\"second\""));
	}

	/** A formula that reads a field of the main form asks for its result again when that field loses focus. */
	@Test
	public void formulaOfAMainFormFieldIsRecalculatedWhenTheFieldLosesFocus() throws Exception {
		String page = "rtformula" + RUN;
		// The formula sets v.city from #{v.pname}, so it reads the main form's pname field.
		publish(page, "<mform id='" + page + "' name='" + page + "'><formVariables><formVariable id='v' name='v' type='DataObject' entity='rt"
				+ RUN + ".Person'/></formVariables><formulas><Formula id='v.city'><formulaModel setType='normalSet'><setContent>#{v.pname}"
				+ "</setContent></formulaModel></Formula></formulas><view><form id='form0'><input id='pname' value='#{v.pname}'/></form></view></mform>");
		FormModel model = MFormContext.getExecutionService().getLatestFormModelByFDID(page);
		// A faces context built with no request, response or servlet context. It is released in
		// finally even when an assertion fails.
		MFacesContext context = new FacesContextImpl2(new ExternalContextImpl2(null, null, null), new LifecycleImpl2());
		try {
			// The trigger runs only after the form model is in the request map and its view root
			// is set on the context.
			context.getExternalContext().getRequestMap().put(ActionConstants.FORM_MODEL, model);
			context.setViewRoot(model.getViewRoot());
			new FormulaTrigger().formulaExcute();
			String onblur = ((MUIInput) FacesUtils.findComponentById(model.getViewRoot(), "pname")).getOnblur();
			// The onblur must send a request to convertTextToValue for component pname.
			assertTrue(onblur, onblur != null && onblur.contains("comId=pname&matrix_send_request=true&matrix_user_command=convertTextToValue"));
		} finally {
			context.release();
		}
	}

	@Test
	public void html5FormPageLoadsTheScriptOfItsFileUploads() throws Exception {
		// The HTML5 page references the upload script, and the script itself is served with its
		// validateFileSize function.
		assertTrue(RunningProgram.request("/rtpage1.mform?mHtml5Flag=true", null).contains("/resource/html5/js/filejs.js"));
		assertTrue(RunningProgram.request("/resource/html5/js/filejs.js", null).contains("function validateFileSize("));
	}

	@Test
	public void formPageAnswersItsFormAndItsFlowGoesOnToTheNextPage() throws Exception {
		// A GET on the .form path renders a form that posts back to itself.
		String page = RunningProgram.request("/rtpage1.form", null);
		assertTrue(page, page.contains("action=\"/rtpage1.form\"") && page.contains("name:\"input002\""));
		// continueflow names flow rtflow, page rtpage1, action source "next" and page def p1; the
		// flow leads to rtpage2.
		String next = RunningProgram.request("/rtpage1.form?continueflow=true&matrix_current_page_flow_id=rtflow"
				+ "&matrix_current_page_id=rtpage1&matrix_current_action_source_id=next&matrix_current_page_def_id=p1", null);
		assertTrue(next, next.contains("action=\"/rtpage2.form\""));
	}

	@Test
	public void flowRedirectsToADynamicPageWhoseUrlTakesARequestParameter() throws Exception {
		// Stores a row for Ida first, so there is a record to open.
		RunningProgram.request("/rtpage1.rform", "form0=form0&input001=Ida&input002=Rome&matrix_command_id=button001&button001=Save");
		String uuid = value("select C_UUID from RT_" + RUN + " where C_PNAME = 'Ida'");
		// Action source "open" with an id parameter carrying the row's uuid into the dynamic
		// page's URL.
		String next = RunningProgram.request("/rtpage1.form?continueflow=true&matrix_current_page_flow_id=rtflow&matrix_current_page_id="
				+ "rtpage1&matrix_current_action_source_id=open&matrix_current_page_def_id=p1&id=" + uuid, null);
		assertTrue(next, next.contains("value:\"Rome\""));
	}
}
