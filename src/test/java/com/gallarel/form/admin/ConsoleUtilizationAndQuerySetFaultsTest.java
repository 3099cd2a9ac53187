package com.gallarel.form.admin;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.form.admin.custom.queryset.foundation.CatalogDao;
import com.gallarel.form.admin.custom.queryset.foundation.QueryDao;
import com.gallarel.form.admin.custom.utilization.foundation.UtilizationDao;
import com.gallarel.form.admin.custom.utilization.foundation.UtilizationTreeDao;
import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Console jobs that failed when they were run through their pages: the flow step of a scene's wizard and a
 * utilization and a query set saved with the columns that their pages send, and their copies (a query set's with the
 * security scope of its details); a utilization's condition that quotes a text is converted; a query set of a form
 * on the class path opens in its editor, and one is saved for a form whose variable is an office entity; a changed
 * item of a utilization folder stays in it, and a folder whose name quotes a word shows in the tree; the rights of a
 * user's position (its department and role) are found by the criteria of the query sets' and utilizations' rights.
 */
public class ConsoleUtilizationAndQuerySetFaultsTest {
	private static final String RUN = "ct" + Long.toString(System.currentTimeMillis() % 100000000L, 36);

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
	}

	@Test
	public void theFlowStepOfANewSceneNamesItsTemplate() throws Exception {
		String module = RunningProgram.addCatalogAndModule(RUN, "")[1];
		RunningProgram.request("/catalog/catalog_addComponent.action", "type=18&comType=1&isPublic=1&desc=&tmplSceneUuid=&parentId=" + module
				+ "&mid=" + RUN + "s&name=" + RUN + "s");
		String page = RunningProgram.request("/scene/scene_loadSceneFlow.action?sceneId=" + RUN + "s&parentId=" + module, null);
		String ptid = value("select PROCESS_TID from WF_TMPL_PROCESS where PROCESS_DID = '" + RUN + "s'");
		assertTrue(page, ptid != null && page.contains("pkgTid=" + ptid + "&"));
	}

	/** The two columns title and due as a page sends them. */
	private static String columns() throws Exception {
		String columns = "";
		for (String field : new String[] { "title", "due" }) {
			columns += ",{\"name\":\"{[主表]" + field + "}\",\"formId\":\"v." + field + "\",\"enType\":\"1\",\"edType\":\"1\",\"style\":\"\","
					+ "\"options\":\"\",\"codeId\":\"\",\"dataType\":\"\",\"width\":\"\"}";
		}
		return URLEncoder.encode("[" + columns.substring(1) + "]", "UTF-8");
	}

	@Test
	public void aUtilizationAndItsCopyAreSavedWithTheColumnsThatItsPageSends() throws Exception {
		String uuid = UUID.randomUUID().toString();
		String page = RunningProgram.request("/utilization/utili_addUtilization.action", "uuid=" + uuid + "&catalogId=" + RUN + "&formId=" + RUN
				+ "&name=" + RUN + "%27s&authority=admin&authId=admin:1&desc=&addForm=&editForm=&displayItems="
				+ URLEncoder.encode("{[主表]title},{[主表]due}", "UTF-8") + "&displayItemsVal=" + columns());
		assertTrue(page, page.contains("添加成功"));
		assertEquals("2", value("select count(*) from mf_tmpl_utilization_options where M_M_BIZ_ID = '" + uuid + "' and M_TYPE = 1"));
		// the list of its catalog shows its form, and its name as a script string
		String list = RunningProgram.request("/utilization/utili_loadDataGridData.action?catalogId=" + RUN + "&formId=" + RUN, null);
		assertTrue(list, list.contains("'name':'" + RUN + "\\'s','formId':'" + RUN + "'"));
		// the copy is made of the utilization stored under the id that the page sent, and its columns go with it
		String copy = RunningProgram.request("/utilization/utili_copyUtilization.action", "formId=" + RUN + "&data="
				+ URLEncoder.encode("{\"uuid\":\"" + uuid + "\",\"catalogId\":\"" + RUN + "\"}", "UTF-8"));
		assertTrue(copy, copy.startsWith("{'result':true,'uuid':'"));
		assertEquals("2", value("select count(*) from mf_tmpl_utilization_options where M_M_BIZ_ID = '" + copy.split("'")[5] + "'"));
	}

	@Test
	public void aUtilizationsConditionWithAQuotedTextIsAnsweredAsItsValue() throws Exception {
		String condition = "{[主表]title} == \"done\"";
		String answer = RunningProgram.request("/utilization/utiliFormData_outToIn.action", "formId=" + RUN + "&condition="
				+ URLEncoder.encode(condition, "UTF-8"));
		assertEquals(answer, condition, JSONObject.fromObject(answer).getString("conditionVal"));
	}

	@Test
	public void aChangedItemOfAUtilizationFolderKeepsItsFolderAndTakesItsNewId() throws Exception {
		String tree = "/utilization/utilizationTree_", folder = utilizationFolder("root", "i" + RUN, "Folder");
		RunningProgram.request(tree + "addBasicItem.action", "data=" + URLEncoder.encode("{\"parentId\":\"" + folder + "\",\"id\":\"" + RUN
				+ "a\",\"name\":\"Item\",\"isEnable\":1}", "UTF-8"));
		String item = value("select M_UUID from mf_tmpl_utilization_tree where M_ID = '" + RUN + "a'");
		assertEquals("{'message':true}", RunningProgram.request(tree + "updateBasicItem.action", "data=" + URLEncoder.encode("{\"uuid\":\""
				+ item + "\",\"parentId\":\"" + folder + "\",\"id\":\"" + RUN + "b\",\"name\":\"Item\",\"isEnable\":1}", "UTF-8")));
		String page = RunningProgram.request(tree + "getCodeBasicItem.action?parentUUID=" + folder, null);
		assertTrue(page, page.contains("<td>" + RUN + "b</td><td>Item</td>"));
	}

	@Test
	public void aUtilizationFolderWhoseNameHasAQuoteIsListedInTheTree() throws Exception {
		String folder = utilizationFolder(utilizationFolder("root", "n" + RUN, "Names"), "q" + RUN, "Say \"hi\"");
		String parent = value("select M_PARENT_ID from mf_tmpl_utilization_tree where M_UUID = '" + folder + "'");
		String tree = RunningProgram.request("/utilization/utilizationTree_loadDataGridData.action?actionType=loadchildren&data=" + URLEncoder.encode(
				"{\"currentNode\":{\"entityId\":\"" + parent + "\",\"id\":\"" + parent + "\",\"type\":0}}", "UTF-8"), null);
		JSONObject node = JSONObject.fromObject(tree.substring(tree.indexOf("**<<**") + 6, tree.lastIndexOf("**>>**"))).getJSONArray("items").getJSONObject(0);
		assertEquals(tree, "Say \"hi\"", node.getString("text"));
	}

	@Test
	public void theRightsOfAUsersPositionAreFoundByTheQuerySetAndUtilizationCriteria() throws Exception {
		BasicMFRole position = new BasicMFRole();
		position.setLimitDepId("d");
		position.setRoleId("r");
		List deps = Arrays.asList("d0"), roles = Arrays.asList("r"), positions = Arrays.asList(position);
		// a right of type 4 names a department and a role: the position's, not the user's department with its role
		String rights = "(select 1 id, null userId, 'd' depId, 'r' roleId, 4 type union all select 2, null, 'd0', 'r', 4) t where ";
		String[] criteria = { CatalogDao.generateCriteria2("u", deps, roles, positions), QueryDao.generateCriteria2("u", deps, roles, positions),
				UtilizationDao.generateCriteria2("u", deps, roles, positions), UtilizationTreeDao.generateCriteria2("u", deps, roles, positions) };
		for (String criterion : criteria) {
			assertEquals(criterion, "1", value("select group_concat(id order by id) from " + rights + criterion));
		}
	}

	/** A folder of the utilization tree below the parent, added as its page adds it; its uuid. */
	private static String utilizationFolder(String parent, String id, String name) throws Exception {
		RunningProgram.request("/utilization/utilizationTree_addCode.action", "parentUUID=" + parent + "&type=1&id=" + id + "&name="
				+ URLEncoder.encode(name, "UTF-8"));
		return value("select M_UUID from mf_tmpl_utilization_tree where M_ID = '" + id + "'");
	}

	@Test
	public void aQuerySetAndItsCopyAreSavedWithTheColumnsThatItsPageSends() throws Exception {
		String uuid = UUID.randomUUID().toString();
		RunningProgram.request("/query/query_addQuery.action", "uuid=" + uuid + "&catalogId=q" + RUN + "&formId=" + RUN + "&name=q" + RUN
				+ "&desc=&showListName=&showListVal=" + columns() + "&showMobileListName=&showMobileListVal=&sortName=&sortContent=&authId=admin:1&authValue="
				+ "&authorization=scope" + RUN);
		assertEquals("2", value("select count(*) from mf_tmpl_query_options where M_M_BIZ_ID = '" + uuid + "' and M_TYPE = 1"));
		// the copy is made of the query set stored under the id that the page sent, and its columns go with it
		String copy = RunningProgram.request("/query/query_copyQuery.action", "data="
				+ URLEncoder.encode("{\"uuid\":\"" + uuid + "\",\"catalogId\":\"q" + RUN + "\"}", "UTF-8"));
		assertTrue(copy, copy.startsWith("{'result':true,'uuid':'"));
		assertEquals("2", value("select count(*) from mf_tmpl_query_options where M_M_BIZ_ID = '" + copy.split("'")[5] + "'"));
		// and so does the security scope of its details
		assertEquals("scope" + RUN, value("select M_POWER from mf_tmpl_query where M_UUID = '" + copy.split("'")[5] + "'"));
	}

	@Test
	public void aQuerySetOfAFormOnTheClassPathOpensInItsEditor() throws Exception {
		String uuid = UUID.randomUUID().toString(), node = "&catalogId=d" + RUN + "&formId=DispatchList";
		RunningProgram.request("/query/query_addQuery.action", "uuid=" + uuid + node + "&name=d" + RUN + "&desc=&showListName=&showListVal="
				+ "&showMobileListName=&showMobileListVal=&sortName=&sortContent=&authId=&authValue=&authorization=");
		String editor = RunningProgram.request("/query/query_getListById.action?uuid=" + uuid + node, null);
		assertTrue(editor, editor.contains("<h1>Query set d" + RUN + "</h1>"));
	}

	@Test
	public void aQuerySetIsSavedForAFormWhoseVariableIsAnOfficeEntity() throws Exception {
		String module = RunningProgram.addCatalogAndModule("o" + RUN, "")[1], form = "o" + RUN + "f", uuid = UUID.randomUUID().toString();
		RunningProgram.request("/catalog/catalog_addComponent.action", "type=14&comType=1&isPublic=1&desc=&parentId=" + module + "&mid=" + form + "&name=" + form);
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action?type=1&nodeUuid=" + node + "&mid=" + form + "&name=" + form, null);
		String version = value("select M_UUID from mf_tmpl_form where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + version + "&modelXmlContent=" + URLEncoder.encode("<mform id='"
				+ form + "' name='" + form + "'><formVariables><formVariable id='doc' name='doc' type='DataObject' entity='office.archive.document.ArchiveDoc'/>"
				+ "</formVariables><view><form id='form0'/></view></mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + version + "&state=1");
		String page = RunningProgram.request("/query/query_addQuery.action", "uuid=" + uuid + "&catalogId=o" + RUN + "&formId=" + form + "&name=o" + RUN
				+ "&desc=&showListName=&showListVal=&showMobileListName=&showMobileListVal=&sortName=&sortContent=&authId=&authValue=&authorization=");
		assertTrue(page, page.contains("添加成功"));
		assertEquals(form, value("select M_FORM_ID from mf_tmpl_query where M_UUID = '" + uuid + "'"));
	}
}
