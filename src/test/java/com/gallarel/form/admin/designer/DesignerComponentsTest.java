/*
 * Drives the running program over HTTP through RunningProgram, sending the requests the designer
 * page sends. The class setup logs on and creates a module holding a Book entity of three columns
 * and a DataService component. It then inserts two rows straight into the entity's table. Each
 * test opens a new form with openNewForm and builds components through designer, property and part
 * calls, whose edit, create, postCreate and update order matters. It then publishes the form and
 * checks the rendered page, the canvas or the database. The RUN suffix makes every module, entity,
 * table and form name unique to this run.
 */
package com.gallarel.form.admin.designer;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Forms made with the designer as its page sends the requests: components under a parent at any depth, parts through
 * their parent's editor, a button's action, the variables' order; published and run over an entity of two records.
 */
public class DesignerComponentsTest {
	/**
	 * Current milliseconds in base 36 give a short suffix of digits and letters.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static final String ENTITY = "dc" + RUN + ".Book";
	/** A list of the entity's records with no condition, as the variable page keeps it when its init value is left empty. */
	private static final String BOOKS = "{\"id\":\"books\",\"name\":\"books\",\"type\":\"List\",\"entity\":\"" + ENTITY + "\",\"initType\":\"autoLoad\"}";
	/**
	 * Catalog node of the module, set by the class setup and used as parentId for every form.
	 */
	private static String module;

	@BeforeClass
	public static void entityOfTwoRecords() throws Exception {
		RunningProgram.logOn();
		// The returned node is the parent of the entity, the service and all test forms.
		module = RunningProgram.addModule("dc" + RUN, "");
		// Type 16 adds the entity component, mapped to table DC_<RUN> with uuid.hex keys.
		request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Book&name=Book&parentId=" + module
				+ "&isPublic=1&state=1&tableName=DC_" + RUN + "&keyStrategy=uuid.hex&cacheType=none");
		String rows = "{\"mid\":\"uuid\",\"colName\":\"C_UUID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true},"
				+ "{\"mid\":\"title\",\"colName\":\"C_TITLE\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"author\",\"colName\":\"C_AUTHOR\",\"type\":1,\"length\":100,\"isCol\":true}";
		// With isSynTable=true the three properties are also synced to the table, which the INSERT
		// below needs; the entity's uuid is looked up by its entity name.
		request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entity=" + ENTITY
				+ "&entityUuid=" + value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = '" + ENTITY + "'") + "&g_data_rows=" + encode(rows));
		// Type 15 adds DataService, which the button's action later calls.
		request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=1&mid=DataService&name=DataService&parentId=" + module
				+ "&isPublic=1&serviceName=DataService&serviceLocation=DataService");
		// Two records, Dune and Emma, go straight into the table, bypassing the program.
		TestDatabase.execute("INSERT INTO DC_" + RUN + " (C_UUID, C_TITLE, C_AUTHOR) VALUES ('a', 'Dune', 'Herbert'), ('b', 'Emma', 'Austen')");
	}

	@Test
	public void aGridOfTwoColumnsOverTheEntityListsItsRecordsAndAButtonSaves() throws Exception {
		String form = "dcgrid" + RUN;
		openNewForm(form);
		// Opening the form for editing starts the variable changes, which the form update further
		// down applies.
		designer("command=edit&componentType=form");
		variable("add", "{\"id\":\"book\",\"name\":\"book\",\"type\":\"DataObject\",\"entity\":\"" + ENTITY + "\",\"initType\":\"autoLoad\",\"initValue\":\"#{param.uuid}\"}");
		variable("add", "{\"id\":\"tmp\",\"type\":\"String\"}");
		variable("add", BOOKS);
		// After the adds the order is book, tmp, books; moving books up once puts it just ahead of
		// tmp, still after book, and the assertion checks exactly that.
		variable("up", "{\"id\":\"books\"}");
		variable("delete", "{\"id\":\"tmp\"}");
		String variables = request("/designer/formDesign_loadFormVarListPage.action", null);
		assertTrue(variables, variables.indexOf("<td>books</td>") > variables.indexOf("<td>book</td>") && !variables.contains("<td>tmp</td>"));
		designer("command=update&componentType=form");
		designer("command=create&componentType=input&parentId=form0&componentIndex=0");
		property("input001", "value", "#{book.title}");
		// The button's index 3 follows the three components at indexes 0 to 2.
		designer("command=create&componentType=QueryForm&parentId=form0&componentIndex=1");
		property("QueryForm001", "entity", ENTITY);
		property("QueryForm001", "pagination", "true");
		designer("command=create&componentType=DataGrid&parentId=form0&componentIndex=1");
		property("DataGrid001", "entity", ENTITY);
		// The grid takes its rows from the query form.
		property("DataGrid001", "dataProvider", "QueryForm001");
		// Two DataCells, which get the ids DataCell001 and DataCell002 in that order.
		part("DataGrid001", "DataGrid", "DataCell", false);
		part("DataGrid001", "DataGrid", "DataCell", false);
		column("DataCell001", "title");
		column("DataCell002", "author");
		designer("command=create&componentType=button&parentId=form0&componentIndex=3");
		// The operation saved below is attached to the button opened here.
		designer("command=edit&componentType=button&componentId=button001");
		// the shipped logic services are looked up with their methods (the resource type is read as a number), a class and a
		// Spring service, whose location is its class too
		for (String service : new String[] {"FlowService", "DataService"})
			assertTrue(service, request("/designer/formDesign_getInnerLogic.action", "data=" + encode("{\"id\":\"" + service
					+ "\",\"proEntityType\":\"\"}")).contains("'serviceId':'" + service + "'"));
		// A javabean action calling DataService.saveOrUpdate with the book variable as its only
		// argument.
		request("/designer/formDesign_saveFormOperations.action", "actionType=add&data=" + encode("{\"type\":\"javabean\",\"eventType\":\"command\","
				+ "\"ajaxEventType\":\"\",\"name\":\"saveOrUpdate\",\"service\":\"DataService\",\"methodName\":\"saveOrUpdate\",\"inputs\":[{\"name\":\"arg0\","
				+ "\"type\":\"Object\",\"value\":\"#{book}\"}],\"returnPO\":[]}"));
		// A transition is made, added, pointed back at this same form with condition "*", and
		// applied to the button by its update.
		designer("command=create&componentType=transition&level=subItem");
		designer("command=postCreate&componentType=transition&level=subItem");
		designer("command=updateAttribute&componentType=transition&attrName=target&attrValue=" + form);
		designer("command=updateAttribute&componentType=transition&attrName=condition&attrValue=*");
		designer("command=update&componentType=button&componentId=button001");
		publish();

		String page = request("/" + form + ".rform", null);
		// The grid's rows are written into the page as script objects of title and author.
		assertTrue(page, page.contains("{title:'Dune',author:'Herbert'") && page.contains("{title:'Emma',author:'Austen'"));
		// (?s) lets the pattern span lines, so the whole page is replaced by the hidden form id it
		// holds.
		String tid = page.replaceAll("(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1");
		// The Ajax load of the grid alone, page 0 of size 20, must report both records.
		String rows = request("/matrix.rform?mHtml5Flag=true&MATRIX_REFRESH_FORM_ID=form0&matrix_command_id=loadData&X-Requested-With=XMLHttpRequest"
				+ "&REFRESH_COMPONENT_IDS=DataGrid001,&matrix_form_tid=" + tid, "form0=form0&matrix_load_grid=true&pageNumber=0&pageSize=20");
		assertTrue(rows, rows.startsWith("{\"total\":2,"));
		// Submits Zola into input001, which is bound to #{book.title}, and fires button001, so
		// saveOrUpdate should write one row with that title.
		String next = request("/" + form + ".rform", "form0=form0&matrix_form_tid=" + tid + "&input001=Zola&matrix_command_id=button001&button001=Save");
		assertEquals("1", value("select count(*) from DC_" + RUN + " where C_TITLE = 'Zola'"));
		assertTrue("its transition leads to the form again", next.contains("{title:'Zola'"));
	}

	@Test
	public void aTabContainerOfTwoPanesHoldsAComboBoxAndAnIncludedForm() throws Exception {
		publishLabelForm("dcinc" + RUN, "Included" + RUN);
		String form = "dctabs" + RUN;
		openNewForm(form);
		// Adding a column before any grid is open is refused with result:false.
		assertTrue("a column has no grid to go into", designer("command=postCreate&componentType=DataCell&level=subItem").contains("result:false"));
		designer("command=create&componentType=TabContainer&parentId=form0&componentIndex=0");
		part("TabContainer001", "TabContainer", "TabPanel", true);
		designer("command=create&componentType=comboBox&parentId=TabPanel001&componentIndex=0");
		designer("command=create&componentType=IncludeForm&parentId=TabPanel002&componentIndex=0");
		// The included form is named by the mid of the label form published above, then added to
		// the second pane.
		designer("command=updateAttribute&componentType=IncludeForm&attrName=formDid&attrValue=dcinc" + RUN);
		designer("command=postCreate&componentType=IncludeForm&parentId=TabPanel002&componentIndex=0");
		publish();

		String page = request("/" + form + ".rform", null);
		assertTrue(page, page.contains("comboBox001.setValueMap(") && page.contains("Included" + RUN) && page.contains("'TabPanel002_div'"));
		// The mobile rendering (.mform) must include the label too.
		assertTrue(request("/" + form + ".mform?mHtml5Flag=true", null).contains("Included" + RUN));
	}

	@Test
	public void aCopiedVersionOncePublishedIsTheOneThatRuns() throws Exception {
		String form = "dccopy" + RUN;
		String node = publishLabelForm(form, "First" + RUN);
		// Copies the published version by its form uuid; the designer reopened next works on the
		// copy, and publishing it must make its label the one shown.
		request("/form/formInfo_copyFormVersion.action", "formUuid=" + value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'")
				+ "&nodeUuid=" + node + "&mid=" + form + "&name=" + form);
		request("/FormDesignTimeServlet", null);
		property("label001", "value", "Second" + RUN);
		publish();
		assertTrue(request("/" + form + ".rform", null).contains("Second" + RUN));
	}

	@Test
	public void theDesignerGoesOnWithListsWithoutItemsAndDrawsThemAsScript() throws Exception {
		openNewForm("dclist" + RUN);
		designer("command=create&componentType=multiFilteringSelect&parentId=form0&componentIndex=0");
		designer("command=create&componentType=comboBox&parentId=form0&componentIndex=1");
		assertTrue(designer("command=create&componentType=richText&parentId=form0&componentIndex=2").contains("richText001"));
		String canvas = request("/formDesignerServlet?command=reloadComponent", null);
		// The combo box is drawn by script into its container, with no select element in the
		// markup.
		assertTrue(canvas, canvas.contains("comboBox001_container") && !canvas.contains("<select"));
		// The source view holds the form's mode attribute as standard, with the quotes escaped as
		// &#034;.
		assertTrue(request("/designer/formDesign_loadSourceView.action", null).contains("mode=&#034;standard&#034;"));
	}

	@Test
	public void theCanvasDrawsAQueryListWithItsQueryFormsFieldsInItsTable() throws Exception {
		String node = openNewForm("dcql" + RUN), form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// The model XML is written directly in source view, then saved as the version and reopened
		// in the designer.
		request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + URLEncoder.encode("<mform id='dcql"
				+ RUN + "' name='dcql'><view><form id='form0'><QueryList id='list'><QueryForm id='qf' entity='" + ENTITY + "'/><DataGrid"
				+ " id='grid' dataProvider='qf' entity='" + ENTITY + "'><DataRow id='row'/></DataGrid></QueryList></form></view></mform>", "UTF-8"));
		request("/form/formInfo_updateFormVersion.action?formUuid=" + form, null);
		request("/FormDesignTimeServlet", null);
		// the query form is no box of the canvas: its fields' strip goes into the list's table
		String canvas = request("/formDesignerServlet?command=reloadComponent", null);
		// The strip id qf_tb must be present, and no addComponent call may be made for qf.
		assertTrue(canvas, canvas.contains("id:\"qf_tb\"") && !canvas.contains("addComponent(qf,"));
	}

	@Test
	public void aListVariableWithoutAConditionListsEveryRecord() throws Exception {
		String form = "dcvar" + RUN;
		openNewForm(form);
		designer("command=create&componentType=DataGrid&parentId=form0&componentIndex=0");
		property("DataGrid001", "entity", ENTITY);
		// Bound to the books list variable, which has no init value and so no condition.
		property("DataGrid001", "value", "#{books}");
		part("DataGrid001", "DataGrid", "DataCell", false);
		column("DataCell001", "title");
		designer("command=edit&componentType=form");
		variable("add", BOOKS);
		designer("command=update&componentType=form");
		publish();
		String page = request("/" + form + ".rform", null);
		assertTrue(page, page.contains("{title:'Dune'") && page.contains("{title:'Emma'"));
	}

	@Test
	public void anEditFormTakesAFileUploadPropertyWithADefaultValue() throws Exception {
		String node = openNewForm("dcup" + RUN), form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + URLEncoder.encode("<mform id='dcup"
				+ RUN + "' name='dcup'><view><form id='form0'><EditForm id='ef' entity='" + ENTITY + "'/></form></view></mform>", "UTF-8"));
		request("/form/formInfo_updateFormVersion.action?formUuid=" + form, null);
		request("/FormDesignTimeServlet", null);
		designer("command=edit&componentType=EditForm&componentId=ef");
		// The property is added to the EditForm opened just before, with a FileUpload editor and a
		// default of a.txt.
		String added = designer("command=postCreate&componentType=DataProperty&selectItems=" + encode("{\"mid\":\"title\",\"name\":\"title\","
				+ "\"editorType\":\"FileUpload\",\"defaultValue\":\"a.txt\"}"));
		assertFalse(added, added.contains("result:false"));
	}

	/** A form of this module, new in the designer of a new session, with its canvas shown; its catalog node. */
	private static String openNewForm(String mid) throws Exception {
		// Logging on again gives each form a new session, so the designer state starts empty.
		RunningProgram.logOn();
		// Type 14 adds the form node under the module; its uuid is then read back by mid and
		// parent.
		request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		// Adds the form's first version, then opens the designer on it; an empty reply fails the
		// test.
		request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + mid + "&name=" + mid);
		assertFalse(request("/FormDesignTimeServlet", null).isEmpty());
		return node;
	}

	private static String publishLabelForm(String mid, String text) throws Exception {
		String node = openNewForm(mid);
		designer("command=create&componentType=label&parentId=form0&componentIndex=0");
		property("label001", "value", text);
		publish();
		return node;
	}

	/** A part added as the designer page adds it: its parent opened, the part made (where it is made first) and added, the parent applied. */
	private static void part(String parentId, String parentType, String type, boolean made) throws Exception {
		// The parent is opened, the part made only when made is true, then added and the parent
		// updated; the DataCell calls pass false.
		designer("command=edit&componentType=" + parentType + "&componentId=" + parentId);
		if (made) {
			designer("command=create&level=subItem&componentType=" + type);
		}
		designer("command=postCreate&level=subItem&componentType=" + type);
		designer("command=update&componentType=" + parentType + "&componentId=" + parentId);
	}

	private static void column(String id, String property) throws Exception {
		// Marks the cell as bound to an entity property, then names that property.
		property(id, "isProperty", "true");
		property(id, "propertyName", property);
	}

	private static void variable(String actionType, String json) throws Exception {
		assertEquals("{'message':true}", request("/designer/formDesign_saveFormVariables.action", "actionType=" + actionType + "&data=" + encode(json)));
	}

	private static void property(String id, String name, String value) throws Exception {
		request("/properties/designProperties_updatePropertiesByType.action", "type=control&id=" + id + "&attrName=" + name + "&attrValue=" + encode(value));
	}

	private static void publish() throws Exception {
		// Saving replies "true", possibly with surrounding whitespace; the state change to 1 then
		// publishes the form from the designer.
		assertEquals("true", request("/form/formInfo_saveFormVersion.action", "").trim());
		assertEquals("{'message':true}", request("/form/formInfo_updateFormState.action", "fromDesigner=true&state=1"));
	}

	private static String designer(String form) throws Exception {
		return request("/formDesignerServlet", form);
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
