/*
 * Tests console work on entity objects against the running program and its database. Each test
 * makes a catalog and a module and adds entity objects through the catalog action. It then
 * exports, imports, renames, saves records or syncs tables, and checks the outcome with SQL read
 * through TestDatabase.value. RUN ends every mid, so each run's rows and T_ tables are new. The
 * session logged on once in logOn serves all tests, while data() gets its own token from the flow
 * service for each data-service command.
 */
package com.gallarel.form.admin.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.gallarel.servlet.TestDatabase.value;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entities defined in the console: their module exported and imported again, renamed, their records
 * saved through the data service, their mapping refreshed from the content the console stores, their
 * properties exported from their page and imported back.
 */
public class ConsoleEntityJobsTest {
	/**
	 * Base 36 keeps the suffix short. Mids here are a prefix plus RUN, and each entity's table is
	 * T_ plus its mid.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * KEY is the key property row, a UUID column of length 64. PROPS adds an AMOUNT column of type
	 * 2 and a TITLE column of type 1 with length 100. All are rows of the properties grid with no
	 * uuid yet.
	 */
	private static final String KEY = "{\"uuid\":\"\",\"mid\":\"uuid\",\"name\":\"uuid\",\"type\":1,\"colName\":\"UUID\",\"isKey\":true,\"isCol\":true,\"length\":64,\"uiType\":1}";
	private static final String PROPS = KEY + ",{\"uuid\":\"\",\"mid\":\"amount\",\"name\":\"amount\",\"type\":2,\"colName\":\"AMOUNT\",\"isCol\":true,\"uiType\":1}"
			+ ",{\"uuid\":\"\",\"mid\":\"title\",\"name\":\"title\",\"type\":1,\"colName\":\"TITLE\",\"isCol\":true,\"length\":100,\"uiType\":1}";

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
	}

	/** A catalog of the root with a module: the uuids of both. */
	private static String[] module(String name) throws Exception {
		// Index 0 is the catalog's uuid and index 1 the module's, as the tests use them.
		return RunningProgram.addCatalogAndModule(name, "&desc=d");
	}

	/** An entity object of the module, with its properties saved and its table made when given: its uuid. */
	private static String entity(String module, String mid, String props) throws Exception {
		// The entity is added by its mid, and its uuid is then read from MF_TMPL_ENTITY by that
		// mid, so each mid has to be unique in that table. With props null, only the catalog node
		// is made: no properties and no table.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=" + mid + "&name=" + mid
				+ "&parentId=" + module + "&isPublic=1&state=1&tableName=T_" + mid + "&keyStrategy=uuid.hex&cacheType=none");
		String uuid = value("select M_UUID from MF_TMPL_ENTITY where M_ID = '" + mid + "'");
		if (props != null) {
			// The same grid form first saves the properties under mid0. It then syncs them with
			// isSynTable=true, which also builds the entity's T_ table.
			String form = "gridListId=g&entityType=1&entityUuid=" + uuid + "&entity=" + path(mid) + "&g_data_rows="
					+ URLEncoder.encode(props, "UTF-8");
			RunningProgram.request("/entity/entityProperty_saveProperties.action", form + "&mid0=" + mid);
			RunningProgram.request("/entity/entityProperty_synPropsContent.action", form + "&isSynTable=true");
		}
		return uuid;
	}

	/**
	 * Returns the entity's full name from M_ENTITY, which the tests use as the entity path for
	 * pages, the data service and HQL.
	 */
	private static String path(String mid) throws Exception {
		return value("select M_ENTITY from MF_TMPL_ENTITY where M_ID = '" + mid + "'");
	}

	@Test
	public void importedModuleKeepsItsEntitiesInTheCatalogTree() throws Exception {
		String[] catalog = module("im" + RUN);
		entity(catalog[1], "Im" + RUN, PROPS);
		// The export answers with the module as bytes. The import posts them back under the
		// catalog, with importType=replace and the module's mid.
		byte[] zip = RunningProgram.upload("/Html5OperatorModuleHelper?flag=export&exportType=new&uuid=" + catalog[1], null);
		RunningProgram.upload("/Html5OperatorModuleHelper?flag=import&importType=replace&mid=im" + RUN + "m&uuid=" + catalog[0], zip);
		// The imported module is looked up by its mid. A uuid different from the exported module's
		// shows that the import made a new node.
		String imported = value("select M_UUID from MF_TMPL_CATALOG where M_MID = 'im" + RUN + "m'");
		assertTrue("the module was not imported", !imported.equals(catalog[1]));
		// The module's service objects are listed under its uuid with _serviceObj appended. The
		// entity must appear there with its mid and with its entity path as subItems.
		String entities = RunningProgram.request("/catalog/html5Catalog_manageTree2.action?nodeType=6&root=" + imported + "_serviceObj", null);
		assertTrue(entities, entities.contains("\"mid\":\"Im" + RUN + "\"") && entities.contains("\"subItems\":\"" + path("Im" + RUN) + "\""));
	}

	@Test
	public void refusedRenameLeavesTheCatalogNodeItsName() throws Exception {
		String module = module("rn" + RUN)[1];
		String uuid = entity(module, "Rn" + RUN, null);
		entity(module, "Taken" + RUN, null);
		// The rename asks for the name already held by the entity Taken plus RUN. The catalog node
		// must keep its old name, which equals its mid.
		RunningProgram.request("/entity/entityInfo_updateEntityInfo.action", "uuid=" + uuid + "&name=Taken" + RUN + "&mid=Rn" + RUN
				+ "&entity=" + path("Rn" + RUN) + "&type=1&state=1&storeType=1&tenantId=default&phase=3&tableName=T_Rn" + RUN);
		assertEquals("Rn" + RUN, value("select M_NAME from MF_TMPL_CATALOG where M_MID = 'Rn" + RUN + "'"));
	}

	@Test
	public void dataServiceSavesEveryFieldOfEachRecordGivenAsText() throws Exception {
		entity(module("sb" + RUN)[1], "Sb" + RUN, PROPS);
		// The amounts are sent as text. A sum of 12 + 30 = 42 and a title count of 2 show that
		// both records were stored with each field converted.
		JSONObject saved = data("saveBatch", "{\"entity\":\"" + path("Sb" + RUN) + "\",\"data\":[{\"title\":\"first\",\"amount\":\"12\"},{\"title\":\"second\",\"amount\":\"30\"}]}");
		assertEquals(saved.toString(), "success", saved.getString("result"));
		assertEquals("42 2", value("select concat(sum(AMOUNT), ' ', count(TITLE)) from T_Sb" + RUN));
		// A platform entity is saved the same way, with its message type and created date given as
		// text. The date must come back unchanged in M_CREATED_DATE.
		data("saveBatch", "{\"entity\":\"com.gallarel.client.foundation.message.model.Message\",\"data\":[{\"userId\":\"sb" + RUN
				+ "\",\"msgType\":\"2\",\"createdDate\":\"2024-05-06 07:08:09\"}]}");
		assertEquals("2 2024-05-06 07:08:09", value("select concat(M_TYPE, ' ', M_CREATED_DATE) from MF_MESSAGE where M_USER_ID = 'sb" + RUN + "'"));
	}

	@Test
	public void refreshMapsThePropertyTypesAsTheConsoleNamesThem() throws Exception {
		String mid = "Rf" + RUN;
		String uuid = entity(module("rf" + RUN)[1], mid, null);
		String entity = path(mid);
		// The mapping content uses a lowercase string type, a capitalized Integer and a number
		// type. After the refresh, an HQL query comparing both numeric properties must succeed.
		String ds = "<hibernate-mapping1 auto-import=\"false\"><class entity-name=\"" + entity + "\" table=\"T_" + mid + "\" lazy=\"false\">"
				+ "<id name=\"uuid\" column=\"UUID\" length=\"64\"><type name=\"string\"/><generator class=\"uuid.hex\"/></id>"
				+ "<property name=\"amount\" column=\"AMOUNT\"><type name=\"Integer\"/></property>"
				+ "<property name=\"total\" column=\"TOTAL\"><type name=\"number\"/></property></class></hibernate-mapping1>";
		RunningProgram.request("/entity/entityContent_updateEntityContent.action", "type=1&resourceType=1&entityUuid=" + uuid
				+ "&entity=" + entity + "&mid=" + mid + "&contentStr=" + URLEncoder.encode(ds, "UTF-8"));
		// Refreshes the entity's mapping from the content stored just before.
		RunningProgram.request("/refreshEntity?url=x&entity=" + entity, null);
		JSONObject list = data("queryList", "{\"hql\":\"from " + entity + " where amount > 0 and total > 0\"}");
		assertEquals(list.toString(), "success", list.getString("result"));
	}

	@Test
	public void anEntityExportedFromItsPageIsImportedBack() throws Exception {
		// The extra property, made, is a system column that is turned off.
		entity(module("ex" + RUN)[1], "Ex" + RUN, PROPS + ",{\"uuid\":\"\",\"mid\":\"made\",\"name\":\"made\",\"type\":1,\"colName\":\"MADE\",\"isCol\":true,\"uiType\":1"
				+ ",\"isSystemCol\":true,\"enabled\":false}");
		String page = RunningProgram.request("/entity/entityInfo_loadMainPage.action?entityPath=" + path("Ex" + RUN), null);
		// The export link is read from the page's href, and &amp; is turned back into & before the
		// link is requested.
		Matcher export = Pattern.compile("href=\"(/ExportFileServlet[^\"]*)\"").matcher(page);
		assertTrue(page, export.find());
		byte[] file = RunningProgram.upload(export.group(1).replace("&amp;", "&"), null);
		// The import answers with the read properties as text, in which amount and title's length
		// of 100 must survive.
		String read = new String(RunningProgram.upload("/ImportExternalFileServlet?importType=entity&dataType=new", file), "UTF-8");
		assertTrue(read, read.contains("'mid':'amount'") && read.contains("'length':100"));
		// a system column that is turned off comes back as one
		assertTrue(read, read.contains("'isSystemCol':true") && read.contains("'enabled':false"));
	}

	@Test
	public void everyTypeThatThePropertiesPageOffersIsStoredInTheTable() throws Exception {
		// The properties page defines a script object named types. Only the digits and commas of
		// its body are kept, so each numeric code becomes one property, named p plus the code,
		// with column P plus the code.
		String mid = "Ty" + RUN, uuid = entity(module("ty" + RUN)[1], mid, null);
		String query = "entityUuid=" + uuid + "&entityType=1&mid0=" + mid + "&entity=" + path(mid);
		Matcher types = Pattern.compile("var types = \\{(.*)\\};").matcher(RunningProgram.request("/entity/entityProperty_loadEntityProPage.action?" + query, null));
		assertTrue(types.find());
		String props = KEY;
		String[] codes = types.group(1).replaceAll("[^0-9,]", "").split(",");
		for (String type : codes) {
			props += ",{\"uuid\":\"\",\"mid\":\"p" + type + "\",\"name\":\"p\",\"type\":" + type + ",\"colName\":\"P" + type + "\",\"isCol\":true,\"uiType\":1}";
		}
		// The sync must make one column per code plus the UUID key. They are counted in
		// information_schema under the lowercased table name.
		String answer = RunningProgram.request("/entity/entityProperty_synPropsContent.action", query + "&isSynTable=true&MDataGrid0_data_rows="
				+ URLEncoder.encode(props, "UTF-8"));
		assertTrue(answer, answer.contains("同步表成功"));
		assertEquals(Integer.toString(codes.length + 1),
				value("select count(*) from information_schema.columns where table_schema = database() and table_name = 't_" + mid.toLowerCase() + "'"));
	}

	@Test
	public void propertiesImportedOnAnEntitysPageGoBackToItsPropertiesAndItsSaveStoresThem() throws Exception {
		String module = module("ip" + RUN)[1], mid = "Ip" + RUN;
		// The entity Io carries the properties to export; the entity Ip starts with none and
		// receives them.
		entity(module, "Io" + RUN, PROPS);
		String uuid = entity(module, mid, null);
		String page = RunningProgram.request("/entity/entityInfo_loadMainPage.action?entityPath=" + path("Io" + RUN), null);
		Matcher export = Pattern.compile("href=\"(/ExportFileServlet[^\"]*)\"").matcher(page);
		assertTrue(page, export.find());
		byte[] file = RunningProgram.upload(export.group(1).replace("&amp;", "&"), null);
		// the entity's properties page, its import page, the file sent from there
		String query = "entityUuid=" + uuid + "&entityType=1&mid0=" + mid + "&entity=" + path(mid);
		// From the properties page, the test follows the link to the upload page and then the
		// upload form's action with dataType=new, as a user would.
		Matcher link = Pattern.compile("href=\"([^\"]*loadUploadEntityXmlPage[^\"]*)\"").matcher(
				RunningProgram.request("/entity/entityProperty_loadEntityProPage.action?" + query, null));
		assertTrue(link.find());
		Matcher upload = Pattern.compile("action=\"([^\"]*)&amp;dataType=new\"").matcher(RunningProgram.request(link.group(1).replace("&amp;", "&"), null));
		assertTrue(upload.find());
		// The upload answers with a callback page whose form posts back to the properties page of
		// the same entity.
		String callback = new String(RunningProgram.upload(upload.group(1).replace("&amp;", "&") + "&dataType=new", file), "UTF-8");
		assertTrue(callback, callback.contains("action=\"/entity/entityProperty_loadEntityProPage.action\"")
				&& callback.contains("name=\"entityUuid\" value=\"" + uuid + "\""));
		// the properties as the callback's script hands them on, shown on the page whose Save sends them
		Matcher read = Pattern.compile("var properties = (.*);").matcher(callback);
		assertTrue(read.find());
		// The array is serialized again through JSONArray so that the page receives valid JSON.
		// For the save, its outer brackets are then stripped, since the rows parameter takes the
		// objects without them, as PROPS does.
		String imported = JSONArray.fromObject(read.group(1)).toString();
		String properties = RunningProgram.request("/entity/entityProperty_loadEntityProPage.action", query + "&imported=" + URLEncoder.encode(imported, "UTF-8"));
		assertTrue(properties, properties.contains("&#034;mid&#034;:&#034;amount&#034;"));
		RunningProgram.request("/entity/entityProperty_saveProperties.action", query + "&MDataGrid0_data_rows="
				+ URLEncoder.encode(imported.substring(1, imported.length() - 1), "UTF-8"));
		// Three stored properties, UUID, amount and title, now belong to the receiving entity.
		assertEquals("3", value("select count(*) from MF_TMPL_ENTITY_PROPERTY where M_ENTITY_UUID = '" + uuid + "'"));
	}

	/** A command of the data service with a token of the seeded administrator. */
	private static JSONObject data(String command, String data) throws Exception {
		// Each call first gets a token for the seeded administrator from /flowService. It then
		// sends the command with that answer's data field as the token, parsing both answers as
		// JSON.
		JSONObject token = JSONObject.fromObject(RunningProgram.request("/flowService", "command=getToken&data="
				+ URLEncoder.encode("{\"logonName\":\"admin\",\"password\":\"admin\"}", "UTF-8")));
		return JSONObject.fromObject(RunningProgram.request("/dataService", "command=" + command + "&token=" + token.getString("data")
				+ "&data=" + URLEncoder.encode(data, "UTF-8")));
	}
}
