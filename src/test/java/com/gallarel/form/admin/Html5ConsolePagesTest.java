/*
 * Runs the Html5 console's catalog, rename, module export/import and statistics jobs as HTTP
 * requests on the session that RunningProgram keeps, and checks the pages that come back. The
 * session is opened once and switched to the customize phase before any test runs. The helpers
 * build on each other: addNode posts a new catalog or module, node reads the tree as JSON to turn
 * a code into a uuid, and catalogWithModule chains the two to give a fresh module to add forms
 * into. Each code carries RUN, so every test works only on nodes it made itself.
 */
package com.gallarel.form.admin;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gallarel.servlet.RunningProgram;

/**
 * The Html5 console's jobs through their pages, as the program joins them (RunningProgram): the Html5 catalog
 * and refactor actions, the module helper servlet, the statistics action and the pages they forward to.
 */
public class Html5ConsolePagesTest {
	/** Codes of this run, so that a run finds none of its codes taken by an earlier one. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	/**
	 * Runs once before all tests; every later request goes through the same static RunningProgram
	 * session.
	 */
	@BeforeClass
	public static void logOnInTheCustomizePhase() throws Exception {
		RunningProgram.logOn();
		// Requested only for its effect on the session; the forwarded page is discarded.
		RunningProgram.request("/foundation/menu_forward.action?command=customize", null);
	}

	@Test
	public void aCatalogIsAddedOnceAndItsTakenCodeComesBackToItsForm() throws Exception {
		// The entrance page must point at the action that addNode posts to, so the two tests of
		// adding stay in step.
		String entrance = RunningProgram.request("/catalog/html5Catalog_addCatalogEntranceH5.action?type=1&parentId=root", null);
		assertTrue(entrance, entrance.contains("/catalog/html5Catalog_addSubCatalogH5.action"));
		String added = addNode(1, "root", "h5a" + RUN);
		assertTrue(added, added.contains("<h1>Saved</h1>"));
		// The same code a second time: the answer must carry the taken-code message and put the
		// code back into its input's value, so the form reopens filled in.
		String again = addNode(1, "root", "h5a" + RUN);
		assertTrue(again, again.contains("编码重复!") && again.contains("value=\"h5a" + RUN + "\""));
	}

	@Test
	public void aFormIsRenamedUnlessItsNewCodeIsTaken() throws Exception {
		String module = catalogWithModule("h5r" + RUN);
		addForm(module, "h5r" + RUN + "f1");
		addForm(module, "h5r" + RUN + "f2");
		// The forms of a module are listed under a tree node whose id is the module uuid followed
		// by _form, queried with node type 4.
		String form = node(module + "_form", 4, "h5r" + RUN + "f2");
		String page = RunningProgram.request("/refactor/html5Refactor_loadRenamePage.action?CType=14&uuid=" + form
				+ "&srcCompId=h5r" + RUN + "f2", null);
		assertTrue(page, page.contains("/refactor/html5Refactor_reNameComponentId.action"));
		// A shared prefix: appending f1 asks for the first form's code, which is taken, while
		// appending f3 asks for a free one.
		String rename = "CType=14&uuid=" + form + "&srcCompId=h5r" + RUN + "f2&newCompId=h5r" + RUN;
		String taken = RunningProgram.request("/refactor/html5Refactor_reNameComponentId.action", rename + "f1");
		assertTrue(taken, taken.contains("编码重复!"));
		String renamed = RunningProgram.request("/refactor/html5Refactor_reNameComponentId.action", rename + "f3");
		assertTrue(renamed, renamed.contains("<h1>Renamed</h1>"));
		node(module + "_form", 4, "h5r" + RUN + "f3");
	}

	@Test
	public void anExportedModuleGoesBackIntoItsOwnCatalogOnly() throws Exception {
		String module = catalogWithModule("h5m" + RUN);
		addForm(module, "h5m" + RUN + "f");
		// With no body, upload returns the bytes of the exported zip.
		byte[] zip = RunningProgram.upload("/Html5OperatorModuleHelper?flag=export&exportType=all&uuid=" + module, null);
		addNode(1, "root", "h5m" + RUN + "x");
		String other = node("root", 0, "h5m" + RUN + "x");
		// The zip is offered to a catalog it did not come from; the refusal must carry the
		// wrong-catalog message and offer the replace import type instead.
		String refused = new String(RunningProgram.upload("/Html5OperatorModuleHelper?flag=import&importType=cover&uuid=" + other, zip), "UTF-8");
		assertTrue(refused, refused.contains("不是该目录下的模块!") && refused.contains("importType=replace"));
		// The same zip, imported into the catalog the module was exported from, is accepted.
		String imported = new String(RunningProgram.upload("/Html5OperatorModuleHelper?flag=import&importType=cover&uuid="
				+ node("root", 0, "h5m" + RUN), zip), "UTF-8");
		assertTrue(imported, imported.contains("<h1>Imported</h1>"));
	}

	@Test
	public void aStatisticsModelOpensWithItsDimensionAndTakesAnItem() throws Exception {
		// the form just added is the one being designed: the model's page reads its data sources
		addForm(catalogWithModule("h5s" + RUN), "h5s" + RUN + "f");
		String model = "templateId=h5s" + RUN + "&formId=h5s" + RUN + "f&type=1&description=d&name=h5s" + RUN;
		// The create action answers with the bare text true, so equals is used rather than
		// contains.
		assertTrue(RunningProgram.request("/statistic/statistic_createStatisticModel.action", model).equals("true"));
		String list = RunningProgram.request("/statistic/statistic_getStatisticList.action?templateId=h5s" + RUN, null);
		// The list is a JSON array; the template code carries RUN, so its first entry is the model
		// just created.
		String page = RunningProgram.request("/statistic/statistic_statisticContent.action?type=1&formId=h5s" + RUN + "f&mBizId="
				+ JSONArray.fromObject(list).getJSONObject(0).getString("mBizId"), null);
		// The dimension id is taken from the add-item link on the content page: hex digits and
		// hyphens after dimensionId=.
		String dimension = find(page, "toAddDimensionItem.action\\?[^\"]*dimensionId=([-0-9a-f]+)");
		// The add-item page carries a hidden id input; its value is sent back as the new item's
		// id.
		String item = find(RunningProgram.request("/statistic/statistic_toAddDimensionItem.action?dimensionId=" + dimension, null),
				"name=\"id\" value=\"([-0-9a-f]+)\"");
		assertTrue(RunningProgram.request("/statistic/statistic_createOrUpdateDimensionItem.action", "type=add&setupMode=1&isStatisticsItem=1"
				+ "&entityProType=1&entityProId=title&tableName=T&name=h5s" + RUN + "i&id=" + item + "&dimensionId=" + dimension).equals("true"));
		String items = RunningProgram.request("/statistic/statistic_getDimensionItemList.action?dimensionId=" + dimension, null);
		assertTrue(items, items.contains("h5s" + RUN + "i"));
	}

	/**
	 * Type 1 adds a catalog and type 2 a module, as catalogWithModule uses them; the name is
	 * URL-encoded because "Name " holds a space. Returns the answer page.
	 */
	private static String addNode(int type, String parent, String code) throws Exception {
		return RunningProgram.request("/catalog/html5Catalog_addSubCatalogH5.action", "type=" + type + "&phase=4&isPublic=1&desc=made+by+the+test&parentId="
				+ parent + "&mid=" + code + "&name=" + URLEncoder.encode("Name " + code, "UTF-8"));
	}

	/**
	 * Type 14 is a form component; the answer is not read, so a failed add shows up only later,
	 * when node finds no form.
	 */
	private static void addForm(String module, String code) throws Exception {
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action",
				"type=14&comType=1&isPublic=1&parentId=" + module + "&mid=" + code + "&name=" + code);
	}

	/** A new catalog with a new module in it; the module's uuid. */
	private static String catalogWithModule(String code) throws Exception {
		addNode(1, "root", code);
		// Catalogs are listed under root with node type 0, and modules under their catalog with
		// node type 1, which is why the catalog is looked up twice.
		addNode(2, node("root", 0, code), code + "m");
		return node(node("root", 0, code), 1, code + "m");
	}

	/** The uuid of the child with that code of a node of the Html5 catalog tree, else null. */
	private static String node(String parent, int type, String code) throws Exception {
		// The tree action answers a JSON array of the parent's children, each with its code in mid
		// and its uuid in id.
		JSONArray children = JSONArray.fromObject(RunningProgram.request("/catalog/html5Catalog_manageTree2.action?root="
				+ parent + "&nodeType=" + type, null));
		for (Object child : children) {
			if (code.equals(((JSONObject) child).getString("mid"))) {
				return ((JSONObject) child).getString("id");
			}
		}
		return null;
	}

	/**
	 * Asserts that the pattern matches, printing the whole page if it does not, and returns
	 * capture group 1, so every pattern passed in needs exactly one group.
	 */
	private static String find(String page, String pattern) {
		Matcher found = Pattern.compile(pattern).matcher(page);
		assertTrue(page, found.find());
		return found.group(1);
	}
}
