/*
 * Exercises the console's module jobs through a logged-on RunningProgram session and then checks
 * their effects directly in the database with value and execute. module gives a fresh catalog with
 * a module, and entity adds an entity object to a module and posts its property rows to the
 * synchronise action; most tests export, import or synchronise these and count the resulting rows.
 * Other tests write module or security files under the settings' source root, reload the
 * develop-time model, start the form listener or call services from the Spring context. Where a
 * test leaves rows or files behind that later runs or other programs could trip over, it removes
 * them in a finally block.
 */
package com.gallarel.form.admin.catalog;

import static com.gallarel.servlet.TestDatabase.execute;
import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnerex.designer.project.model.MBIRoot;
import com.gallarel.extention.SpringContextHolder;
import com.gallarel.form.admin.develop.entity.service.DEntityInfoService;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.admin.security.service.FormSecScopeItemService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.scanner.MatrixFormListener;
import com.gallarel.servlet.FormPathContent;
import com.gallarel.servlet.RunningProgram;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The console's modules exported and imported again (alone or in their catalog), made without their optional
 * parts or over a module that lost an entity, their entities' tables synchronised; the develop-time project read from the settings' source root, its
 * built-in composites included; the start's listener of the engine's context; the members of a form's security scope,
 * in the database and in the form's file.
 */
public class ConsoleModuleJobsTest {
	/**
	 * Milliseconds in base 36, put into every code of this run so that its codes never meet those
	 * of an earlier run.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * A grid row for a string key property uuid on column UUID, length 64; entity sends such rows
	 * joined by commas as the grid's data.
	 */
	private static final String KEY = "{\"uuid\":\"\",\"mid\":\"uuid\",\"name\":\"uuid\",\"type\":1,\"colName\":\"UUID\",\"isKey\":true,\"isCol\":true,\"length\":64,\"uiType\":1}";
	/**
	 * A non-key string column TITLE of length 100; the two-key test makes it a key by inserting
	 * "isKey":true before "isCol".
	 */
	private static final String TITLE = "{\"uuid\":\"\",\"mid\":\"title\",\"name\":\"title\",\"type\":1,\"colName\":\"TITLE\",\"isCol\":true,\"length\":100,\"uiType\":1}";

	/** A catalog of the root with a module made in phase 3 with no part ticked and no description: the uuids of both. */
	private static String[] module(String name) throws Exception {
		// Logs on each time, so tests that start with module need no set-up of their own; callers
		// use index 0 for the catalog and 1 for the module.
		RunningProgram.logOn();
		return RunningProgram.addCatalogAndModule(name, "");
	}

	/** An entity object of the module with these properties, synchronised as the button names it: the answer. */
	private static String entity(String module, String mid, String props, boolean table) throws Exception {
		// Type 16 is an entity object with table T_ plus its code and uuid.hex keys; the two
		// lookups that follow find its uuid and entity name by code, so this add must be saved
		// first.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=" + mid + "&name=" + mid
				+ "&parentId=" + module + "&isPublic=1&state=1&tableName=T_" + mid + "&keyStrategy=uuid.hex&cacheType=none");
		// With isSynTable true the table is synchronised as well as the model; the tests tell the
		// two answers apart by their success messages.
		return RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&entityUuid="
				+ value("select M_UUID from MF_TMPL_ENTITY where M_ID = '" + mid + "'") + "&entity="
				+ value("select M_ENTITY from MF_TMPL_ENTITY where M_ID = '" + mid + "'") + "&g_data_rows="
				+ URLEncoder.encode(props, "UTF-8") + "&isSynTable=" + table);
	}

	@Test
	public void moduleWithoutPartsOpensInTheTree() throws Exception {
		// A module made with no parts ticked has no children, and its tree answers an empty JSON
		// array.
		String tree = RunningProgram.request("/catalog/html5Catalog_manageTree2.action?nodeType=2&root=" + module("tp" + RUN)[1], null);
		assertEquals("[]", tree.trim());
	}

	/** A catalog whose name holds double quotes: the catalog tree still answers, and shows the name as it was given. */
	@Test
	public void catalogNamedWithQuotesOpensInTheTree() throws Exception {
		RunningProgram.logOn();
		String name = "Say \"hi\" " + RUN;
		RunningProgram.request("/catalog/html5Catalog_addSubCatalogH5.action", "type=1&mid=qt" + RUN + "&name=" + URLEncoder.encode(name, "UTF-8")
				+ "&parentId=root&isPublic=1&phase=3&tenantId=default");
		try {
			// The answer wraps its JSON between the markers **<<** and **>>**; adding 6 skips the
			// six characters of the opening marker.
			String tree = RunningProgram.request("/catalog/catalog_manageTree.action?actionType=loadchildren", "data="
					+ URLEncoder.encode("{\"currentNode\":{\"id\":\"RootTreeNode\",\"entityId\":\"RootTreeNode\",\"type\":0}}", "UTF-8"));
			JSONObject root = JSONObject.fromObject(tree.substring(tree.indexOf("**<<**") + 6, tree.indexOf("**>>**"))).getJSONArray("items").getJSONObject(0);
			String text = null;
			// Finds the new catalog among the root's children by its code in sid; text stays null
			// if it is missing, and the assertion then fails.
			for (Object child : root.getJSONArray("children")) {
				if (("qt" + RUN).equals(((JSONObject) child).getString("sid"))) {
					text = ((JSONObject) child).getString("text");
				}
			}
			assertEquals(name, text);
		} finally {
			// the tree of a program without the escape, on this database, would stop at the name
			execute("delete from MF_TMPL_CATALOG where M_MID = 'qt" + RUN + "'");
		}
	}

	@Test
	public void moduleWithoutDescriptionOrFormsIsImportedOverItself() throws Exception {
		String[] catalog = module("cv" + RUN);
		entity(catalog[1], "Cv" + RUN, KEY + "," + TITLE, false);
		byte[] zip = RunningProgram.upload("/Html5OperatorModuleHelper?flag=export&exportType=new&uuid=" + catalog[1], null);
		// The cover import targets the module's own catalog and names the module by mid, so it
		// lands on the module it came from.
		String answer = new String(RunningProgram.upload("/Html5OperatorModuleHelper?flag=import&importType=cover&mid=cv" + RUN + "m&uuid=" + catalog[0], zip), "UTF-8");
		assertTrue(answer, answer.contains("Imported"));
		// Two properties, KEY and TITLE: the import neither doubles nor drops them.
		assertEquals("2", value("select count(*) from MF_TMPL_ENTITY_PROPERTY p join MF_TMPL_ENTITY e on e.M_UUID = p.M_ENTITY_UUID where e.M_ID = 'Cv" + RUN + "'"));
	}

	@Test
	public void entityNewToTheSystemIsImportedOverItsModuleWithItsMapping() throws Exception {
		String[] catalog = module("ne" + RUN);
		entity(catalog[1], "Ne" + RUN, KEY + "," + TITLE, false);
		RunningProgram.request("/catalog/catalog_addComponent.action", "type=15&comType=1&parentId=" + catalog[1] + "&processType=&mid=Nl" + RUN
				+ "&name=Nl" + RUN + "&desc=&isPublic=1&serviceName=nl." + RUN + "&serviceLocation=");
		byte[] zip = RunningProgram.upload("/Html5OperatorModuleHelper?flag=export&exportType=new&uuid=" + catalog[1], null);
		// The entity's catalog node is deleted after export, so the import has to bring the entity
		// back as new to the module.
		RunningProgram.request("/catalog/html5Catalog_deleteCatalog.action?type=16&entityId="
				+ value("select M_UUID from MF_TMPL_CATALOG where M_TYPE = 16 and M_MID = 'Ne" + RUN + "'"), null);
		RunningProgram.upload("/Html5OperatorModuleHelper?flag=import&importType=cover&mid=ne" + RUN + "m&uuid=" + catalog[0], zip);
		// Two content rows, and the catalog node's sub-items holding the entity name, show that
		// the mapping came back with the entity.
		assertEquals("2", value("select count(*) from MF_TMPL_ENTITY_CONTENT c join MF_TMPL_ENTITY e on e.M_UUID = c.M_ENTITY_UUID where e.M_ID = 'Ne" + RUN + "'"));
		assertEquals(value("select M_ENTITY from MF_TMPL_ENTITY where M_ID = 'Ne" + RUN + "'"),
				value("select M_SUB_ITEMS from MF_TMPL_CATALOG where M_TYPE = 16 and M_MID = 'Ne" + RUN + "'"));
		assertEquals("title", value("select p.M_MID from MF_TMPL_ENTITY_PROPERTY p join MF_TMPL_ENTITY e on e.M_UUID = p.M_ENTITY_UUID where e.M_ID = 'Ne"
				+ RUN + "' and p.M_COL_NAME = 'TITLE'"));
	}

	@Test
	public void catalogAndItsModuleImportedAgainHoldTheirModuleAndItsPartsOnce() throws Exception {
		String[] catalog = module("ct" + RUN);
		entity(catalog[1], "Ct" + RUN, KEY, false);
		RunningProgram.request("/catalog/catalog_addComponent.action", "type=15&comType=1&parentId=" + catalog[1] + "&processType=&mid=Cl" + RUN
				+ "&name=Cl" + RUN + "&desc=&isPublic=1&serviceName=cl." + RUN + "&serviceLocation=");
		// The whole catalog is exported with the contents helper, then imported twice with replace
		// under root.
		byte[] zip = RunningProgram.upload("/OperatorContentsHelper?flag=export&exportType=new&uuid=" + catalog[0], null);
		for (int i = 0; i < 2; i++) {
			RunningProgram.upload("/OperatorContentsHelper?flag=import&importType=replace&uuid=root", zip);
		}
		// Each count of 1 shows that the second replacing import did not add a copy of the module
		// or of the logic service.
		assertEquals("1", value("select count(*) from MF_TMPL_CATALOG where M_MID = 'ct" + RUN + "m'"));
		assertEquals("1", value("select count(*) from MF_TMPL_LOGIC where M_ID = 'Cl" + RUN + "'"));
		// its module imported twice again, replacing, replaces its business object and its logic service too
		String module = value("select M_UUID from MF_TMPL_CATALOG where M_MID = 'ct" + RUN + "m'");
		// Then the module alone is exported and imported twice under its parent, and the entity
		// and logic must still be single.
		zip = RunningProgram.upload("/OperatorModuleHelper?flag=export&exportType=new&uuid=" + module, null);
		String parent = value("select M_PARENT_UUID from MF_TMPL_CATALOG where M_UUID = '" + module + "'");
		for (int i = 0; i < 2; i++) {
			RunningProgram.upload("/OperatorModuleHelper?flag=import&importType=replace&uuid=" + parent, zip);
		}
		assertEquals("1", value("select count(*) from MF_TMPL_ENTITY where M_ID = 'Ct" + RUN + "'"));
		assertEquals("1", value("select count(*) from MF_TMPL_LOGIC where M_ID = 'Cl" + RUN + "'"));
	}

	@Test
	public void entityWithTwoKeysIsSynchronisedAndReadBesideOneWithoutKey() throws Exception {
		String module = module("sy" + RUN)[1];
		try {
			// An entity without a key is synchronised as a model only, then refreshed, so the
			// keyed entity that follows is read beside it.
			assertTrue(entity(module, "Nokey" + RUN, TITLE, false).contains("同步模型成功"));
			RunningProgram.request("/refreshEntity?url=x&entity=" + value("select M_ENTITY from MF_TMPL_ENTITY where M_ID = 'Nokey" + RUN + "'"), null);
			// Both KEY and the changed TITLE are keys, giving a composite key; its table is
			// synchronised too.
			String answer = entity(module, "Sy" + RUN, KEY + "," + TITLE.replace("\"isCol\"", "\"isKey\":true,\"isCol\""), true);
			assertTrue(answer, answer.contains("同步表成功"));
			// The data service takes a token from the flow service; its HQL selects from the
			// entity name to prove that the mapping loads.
			String token = JSONObject.fromObject(RunningProgram.request("/flowService", "command=getToken&data="
					+ URLEncoder.encode("{\"logonName\":\"admin\",\"password\":\"admin\"}", "UTF-8"))).getString("data");
			String list = RunningProgram.request("/dataService", "command=queryList&token=" + token + "&data="
					+ URLEncoder.encode("{\"hql\":\"from " + value("select M_ENTITY from MF_TMPL_ENTITY where M_ID = 'Sy" + RUN + "'") + "\"}", "UTF-8"));
			assertEquals(list, "success", JSONObject.fromObject(list).getString("result"));
		} finally {
			// a mapping that other programs on this database cannot yet read stays no longer than the test
			for (String mid : new String[] { "Nokey" + RUN, "Sy" + RUN }) {
				// Children go before their parent: content and property rows first, then the
				// entity row, then its catalog node, each found by the uuid looked up from the
				// code.
				String uuid = value("select M_UUID from MF_TMPL_ENTITY where M_ID = '" + mid + "'");
				execute("delete from MF_TMPL_ENTITY_CONTENT where M_ENTITY_UUID = '" + uuid + "'");
				execute("delete from MF_TMPL_ENTITY_PROPERTY where M_ENTITY_UUID = '" + uuid + "'");
				execute("delete from MF_TMPL_ENTITY where M_UUID = '" + uuid + "'");
				execute("delete from MF_TMPL_CATALOG where M_TYPE = 16 and M_MID = '" + mid + "'");
			}
		}
	}

	@Test
	public void developTimeEntityIsReadFromTheModuleFolders() throws Exception {
		RunningProgram.logOn();
		String name = "dv" + RUN;
		// The module folder is built under the settings' source root with .mconf files, a
		// composite, a mapping and a schema, and the model is reloaded to read it.
		File module = new File(MFormContext.getFormProperties().getRootSrc(), name);
		File folder = new File(module, "cp/svc");
		try {
			FileUtils.writeStringToFile(new File(module, ".mconf"), "id=" + name, "UTF-8");
			FileUtils.writeStringToFile(new File(module, "cp/.mconf"), "id=cp", "UTF-8");
			FileUtils.writeStringToFile(new File(module, "cp/cp_composite.xml"), "<composite name=\"cp\"/>", "UTF-8");
			FileUtils.writeStringToFile(new File(folder, "Order.ds"), "<hibernate-mapping1 auto-import=\"false\"><class entity-name=\"" + name
					+ ".cp.svc.Order\" table=\"T_ORDER\" lazy=\"false\"><id name=\"uuid\" column=\"UUID\" length=\"64\"><type name=\"string\"/>"
					+ "<generator class=\"uuid.hex\"/></id><property name=\"title\" column=\"TITLE\" length=\"100\"><type name=\"string\"/></property>"
					+ "</class></hibernate-mapping1>", "UTF-8");
			FileUtils.writeStringToFile(new File(folder, "Order.xsd"), "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://"
					+ name + "/cp/svc\"><xsd:complexType name=\"Order\"><xsd:sequence><xsd:element name=\"uuid\" type=\"xsd:string\"/>"
					+ "<xsd:element name=\"title\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType></xsd:schema>", "UTF-8");
			MBIRoot.getInstance().reloadModel();
			// The common tree is read in the development phase; the node asked for is the
			// composite cp, with entity path name.cp.
			RunningProgram.request("/foundation/menu_forward.action?command=development", null);
			String objects = RunningProgram.request("/foundation/commonTree_getCommonTree.action?actionType=loadchildren&componentType=16", "data="
					+ URLEncoder.encode("{\"currentNode\":{\"entityId\":\"x\",\"id\":\"cp\",\"type\":2,\"entityPath\":\"" + name + ".cp\",\"parentId\":\"" + name + "\"}}", "UTF-8"));
			assertTrue(objects, objects.contains("\"proEntityType\":\"" + name + ".cp.svc.Order\",\"comType\":\"1\""));
			// The same entity is then read through the develop-time service, with the table name
			// and the title property taken from the files written above.
			DEntityInfoService service = SpringContextHolder.getApplicationContext().getBean(DEntityInfoService.class);
			EntityInfo info = service.getEntityInfoById(name + ".cp.svc.Order", "1", name + ".cp");
			assertEquals("T_ORDER", info.getTableName());
			List<String> mids = new ArrayList<String>();
			for (EntityProperty property : service.getEntityPropList(name + ".cp.svc.Order", name + ".cp", 1)) {
				mids.add(property.getMid());
			}
			assertTrue(mids.toString(), mids.contains("title"));
		} finally {
			// The folder is deleted and the model reloaded again, so later tests do not see the
			// entity.
			FileUtils.deleteDirectory(module);
			MBIRoot.getInstance().reloadModel();
		}
	}

	@Test
	public void compositeOfTheCommonServiceOpensWithNoBusinessObject() throws Exception {
		RunningProgram.logOn();
		RunningProgram.request("/foundation/menu_forward.action?command=development", null);
		String objects = RunningProgram.request("/foundation/commonTree_getCommonTree.action?actionType=loadchildren&componentType=16", "data="
				+ URLEncoder.encode("{\"currentNode\":{\"entityId\":\"x\",\"id\":\"DataMgr\",\"type\":2,\"entityPath\":\"commonservice.DataMgr\",\"parentId\":\"commonservice\"}}", "UTF-8"));
		// The composite DataMgr of commonservice answers the wrapped JSON with an empty items
		// list.
		assertEquals("**<<**{\"items\":[]}**>>**", objects.trim());
	}

	@Test
	public void startLoadsTheEngineContext() throws Exception {
		// The context is loaded first; the appender then collects messages of ERROR level or
		// higher logged on Listener while contextInitialized runs with a null event.
		RunningProgram.context();
		final List<String> errors = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					errors.add(event.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("Listener").addAppender(appender);
		try {
			new MatrixFormListener().contextInitialized(null);
		} finally {
			// Removed in finally, so later tests do not feed this list; the assertion comes after
			// removal.
			Logger.getLogger("Listener").removeAppender(appender);
		}
		assertTrue(errors.toString(), errors.isEmpty());
	}

	/** A department of a security scope that a flow activity narrows keeps its id when the scope's members are listed. */
	@Test
	public void departmentOfAScopeKeepsItsIdWhenTheMembersAreListed() throws Exception {
		RunningProgram.logOn();
		// A type 2 member for the department root, carrying flow ids in M_PDID and M_ADID, is
		// inserted straight into the table.
		execute("insert into mf_tmpl_form_se_scope_items (M_UUID, M_SCOPE_UUID, M_TYPE, M_DEP_ID, M_PDID, M_ADID) values ('sd" + RUN
				+ "', 'ss" + RUN + "', 2, 'root', 'sp" + RUN + "', 'act1')");
		String members = RunningProgram.request("/security/formSecScopeItem_getSecScopeItems.action?formUuid=sf" + RUN + "&scopeUuid=ss" + RUN, null);
		assertTrue(members, members.contains("Organisation"));
		// After the listing, the stored department id must still be root, so listing the members
		// must not rewrite it.
		assertEquals("root", value("select M_DEP_ID from mf_tmpl_form_se_scope_items where M_UUID = 'sd" + RUN + "'"));
	}

	/** A member of a security scope that the form's file keeps (store type 2) is changed in that file. */
	@Test
	public void memberOfAScopeInTheFormsFileIsChangedThere() throws Exception {
		RunningProgram.context();
		String module = "sx" + RUN + ".m.F";
		// The security file sits next to the form path that entityToUrl gives for the module path,
		// with _sec.xml appended.
		File file = new File(FormPathContent.entityToUrl(module, 1) + "_sec.xml");
		FileUtils.writeStringToFile(file, "<formSecurity><authScopeItems><scopeItem name=\"S\"><scopeSubItem type=\"2\">"
				+ "<dept id=\"root\" name=\"Organisation\"/></scopeSubItem></scopeItem></authScopeItems></formSecurity>", "UTF-8");
		try {
			SecFileInfo info = new SecFileInfo();
			info.setModulePath(module);
			info.setScopeName("S");
			FormSecScopeItemService service = SpringContextHolder.getApplicationContext().getBean(FormSecScopeItemService.class);
			// Store type 2 makes the service read the file instead of the table; the file's only
			// member is fetched with uuid "0".
			FormSecurityScopeItem item = service.getSecScopeItemByUuid("0", info, 2);
			item.setDepId("d" + RUN);
			service.updateScopeItem(item, info, 2);
			assertEquals("d" + RUN, ((FormSecurityScopeItem) service.getSecScopeItemsBySUuid(info, 2).get(0)).getDepId());
		} finally {
			// Removes the module's top folder under the source root, which the test created
			// through the file it wrote.
			FileUtils.deleteDirectory(new File(MFormContext.getFormProperties().getRootSrc(), "sx" + RUN));
		}
	}
}
