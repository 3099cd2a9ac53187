/*
 * Drives the form designer end to end through the running program's HTTP paths. Each test logs on
 * and makes a module and a form through the console's catalog actions. It then changes that form
 * through the designer servlet and the property, validation, trigger and query actions, and reads
 * back the pages that show what was kept. newFormInTheDesigner leaves the new form's version open
 * in the logged-on session, so each later request in a test acts on that form. Names end in
 * System.nanoTime so that repeated runs make fresh catalog nodes.
 */
package com.gallarel.form.admin.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The designer and a form's custom settings as a user runs them through their pages: the console's actions make
 * a form, the designer's servlet and actions change it, and the pages show what was kept.
 */
public class DesignerPagesTest {

	@Test
	public void aFormDesignedSavedAndReopenedKeepsItsComponents() throws Exception {
		// The label is made and then deleted. The reopened designer should show the input under
		// its new name and nothing of the label. The save follows the delete, so the stored
		// version already lacks the label.
		String node = newFormInTheDesigner("dpform" + System.nanoTime());
		assertTrue(request("/formDesignerServlet", "command=create&componentType=input&parentId=form0&componentIndex=0").contains("componentType:'input'"));
		request("/formDesignerServlet", "command=create&componentType=label&parentId=form0&componentIndex=1");
		request("/properties/designProperties_updatePropertiesByType.action", "type=control&id=input001&attrName=name&attrValue=Title");
		request("/formDesignerServlet", "command=delete&componentType=label&components="
				+ encode("[{\"componentId\":\"label001\",\"parentId\":\"form0\"}]"));
		assertEquals("true", request("/form/formInfo_saveFormVersion.action", "").trim());

		// The form is reopened from its catalog node, through the source view, before the designer
		// page is read.
		RunningProgram.logOn();
		request("/designer/formDesignBySource_loadSourceView.action?nodeUuid=" + node, null);
		String designer = request("/form/admin/designer/designer.jsp", null);
		assertTrue(designer, designer.contains("<td>input001</td><td>input</td><td>Title</td>"));
		assertFalse(designer, designer.contains("label001"));
	}

	@Test
	public void aComponentsPlaceJoinsItsStyleBesideItsMargins() throws Exception {
		newFormInTheDesigner("dpstyle" + System.nanoTime());
		request("/formDesignerServlet", "command=create&componentType=label&parentId=form0&componentIndex=0");
		// set and label are prefixes shared by the two property updates below.
		String set = "/properties/designProperties_updatePropertiesByType.action", label = "type=control&id=label001&attrName=";
		request(set, label + "style&attrValue=" + encode("margin-top:5px;"));
		request(set, label + "top&attrValue=10px");
		// The style property keeps the style text as given and then adds the top position as a
		// style entry, giving margin-top:5px;top:10px;.
		String properties = request("/properties/designProperties_getPropertiesByType.action?type=control&id=label001", null);
		assertEquals(properties, "margin-top:5px;top:10px;", JSONObject.fromObject(properties).getString("style"));
	}

	@Test
	public void validationsAreSavedAndListedOnTheirPage() throws Exception {
		newFormInTheDesigner("dpvalid" + System.nanoTime());
		// jointValidation2 takes a JSON array of rules, each with an expression in adValidation
		// and a message in validAlert. The list page must show each message as an input value.
		request("/properties/designProperties_updatePropertiesByType.action", "type=form&attrName=jointValidation2&attrValue="
				+ encode("[{\"adValidation\":\"1>0\",\"validAlert\":\"first rule\"},{\"adValidation\":\"2>1\",\"validAlert\":\"second rule\"}]"));
		String page = request("/validation/validation_getValidationList.action", null);
		assertTrue(page, page.contains("value=\"first rule\"") && page.contains("value=\"second rule\""));
	}

	@Test
	public void triggersAreAddedOnceANameAndOpenOnTheirPage() throws Exception {
		newFormInTheDesigner("dptrig" + System.nanoTime());
		// These are the fields shared by the three triggers; only the name in input001 and the
		// trigger point change.
		String trigger = "radioGroup001=0&comboBox001=1&receiverId=admin&msgContentVal=done&conditionVal=&comboBox002=add&dataCopyStr=";
		// The third call reuses the name atEnd at another point and must be refused, so a name is
		// accepted once per form. Index 1 on the set page then opens the second trigger, which
		// keeps point 3.
		assertTrue(request("/trigger/trigger_addTrigger.action", "input001=atStart&triggerPoint=0&" + trigger).contains("'result':true"));
		assertTrue(request("/trigger/trigger_addTrigger.action", "input001=atEnd&triggerPoint=3&" + trigger).contains("'result':true"));
		assertTrue(request("/trigger/trigger_addTrigger.action", "input001=atEnd&triggerPoint=4&" + trigger).contains("'result':false"));
		String page = request("/trigger/trigger_loadTriggerSet.action?index=1", null);
		assertTrue(page, page.contains("<h2>Trigger atEnd</h2>") && page.contains("<option value=\"3\" selected>"));
	}

	@Test
	public void querySetsOfACatalogNodeAreListedAndOpenInTheirEditor() throws Exception {
		RunningProgram.logOn();
		String id = "dpq" + System.nanoTime();
		// Adds a catalog node for query sets directly under the root, with the run's id as its id,
		// name and formId.
		request("/queryset/catalogList_addCode.action", "parentUUID=root&type=2&id=" + id + "&name=" + id + "&formId=" + id + "&isEnable=1");
		String tree = request("/queryset/catalogList_loadDataGridData.action?actionType=loadchildren&data="
				+ encode("{\"currentNode\":{\"entityId\":\"root\",\"id\":\"root\",\"type\":0}}"), null);
		String catalog = null;
		// The load-children answer wraps its JSON between **<<** and **>>** markers, and the 6
		// skips the opening marker's six characters. The catalog id used below is the tree id of
		// the item whose formId matches.
		for (Object item : JSONObject.fromObject(tree.substring(tree.indexOf("**<<**") + 6, tree.lastIndexOf("**>>**"))).getJSONArray("items")) {
			if (id.equals(((JSONObject) item).getString("formId"))) {
				catalog = ((JSONObject) item).getString("id");
			}
		}
		// Every field of the query form is sent empty except name, which comes last so that each
		// call can append its own name.
		String query = "&catalogId=" + catalog + "&formId=" + id + "&desc=&showListName=&showListVal=&showMobileListName=&showMobileListVal="
				+ "&sortName=&sortContent=&authorization=&sysQuerCondition=&sysQuerConditionVal=&userInputCondition=&userInputConditionVal="
				+ "&sysSeniorCondition=&customCondition=&customQueryValue=&authId=&authValue=&name=";
		request("/query/query_addQuery.action", "uuid=" + id + "a" + query + "first");
		request("/query/query_addQuery.action", "uuid=" + id + "b" + query + "second");
		String list = request("/query/query_loadDataGridData.action?catalogId=" + catalog + "&formId=" + id, null);
		assertTrue(list, list.contains("'queryName':'first'") && list.contains("'queryName':'second'"));
		// Cuts out the first uuid in the list, found after the 9-character {'uuid':' prefix and
		// ending at the first query's name. This expects the query named first to be listed first.
		String uuid = list.substring(list.indexOf("{'uuid':'") + 9, list.indexOf("','queryName':'first'"));
		String editor = request("/query/query_getListById.action?uuid=" + uuid + "&catalogId=" + catalog + "&formId=" + id, null);
		assertTrue(editor, editor.contains("<h1>Query set first</h1>"));
	}

	/** In the development phase the variable tree lists the properties of a platform object (foundation.*) from its schema. */
	@Test
	public void aFoundationObjectListsItsPropertiesInTheVariableTreeOfTheDevelopmentPhase() throws Exception {
		newFormInTheDesigner("dpvar" + System.nanoTime());
		// The tree is requested only after the console has been switched to its development phase.
		request("/foundation/menu_forward.action?command=development", null);
		// currentNode names a DataObject node whose entity is a platform class; its children must
		// include that class's contentValue property.
		String tree = request("/foundation/formVar_loadFormVar.action?varFormat=basic&actionType=loadchildren", "data="
				+ encode("{\"currentNode\":{\"id\":\"opinion\",\"entityId\":\"opinion\",\"type\":\"DataObject\",\"entity\":\"foundation.flow.Comment\"}}"));
		assertTrue(tree, tree.contains("\"id\":\"contentValue\""));
	}

	/** Logs on, makes a module and a form in it through the console's actions, and opens a version of the form in the designer; the form's catalog node. */
	private static String newFormInTheDesigner(String name) throws Exception {
		// The uuids of the module and the form come back only through the catalog tree, so each
		// add is followed by a lookup of the child with the chosen mid. The module's mid is name
		// plus "m".
		RunningProgram.logOn();
		request("/catalog/catalog_addSubCatalog.action", "type=2&phase=3&parentId=root&name=" + name + "m&mid=" + name + "m");
		String module = childWithMid("root", name + "m");
		request("/catalog/catalog_addComponent.action", "type=14&comType=1&parentId=" + module + "&name=" + name + "&mid=" + name);
		String node = childWithMid(module, name);
		// Adding the version opens the form in the session. The designer page's heading, with the
		// form's name and mid, is checked before the node's uuid is returned.
		request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + name + "&name=" + name);
		assertTrue(request("/form/admin/designer/designer.jsp", null).contains("<h1>Form " + name + " (" + name + ")"));
		return node;
	}

	private static String childWithMid(String parent, String mid) throws Exception {
		// Lists a node's children as a JSON array and returns the id of the first whose mid
		// matches. When no child matches, the test fails with an AssertionError naming both the
		// mid and the parent.
		for (Object child : JSONArray.fromObject(request("/catalog/html5Catalog_manageTree2.action?root=" + parent, null))) {
			if (mid.equals(((JSONObject) child).getString("mid"))) {
				return ((JSONObject) child).getString("id");
			}
		}
		throw new AssertionError(mid + " is not below " + parent);
	}

	/**
	 * URL-encodes in UTF-8 so that JSON and style values keep their quotes, colons and semicolons
	 * inside a form or query string.
	 */
	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Every request of this class goes through RunningProgram, with a null form where a test only
	 * reads a page.
	 */
	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
