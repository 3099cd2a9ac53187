/*
 * Runs office operations against the running program and checks their effects in the database, on
 * disk or in the returned page. Most tests call actions through RunningProgram.request after the
 * class-wide logOn. The picture tests instead drive FileAction directly through upload, with a
 * proxied request that records attributes, and give MFormContext the Spring context first. Rows
 * and files are keyed by the instance's id; JUnit makes a new instance for each test method, so
 * each test has its own id, except where the terminated-flows test runs another test on its own
 * instance.
 */
package com.gallarel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.news.service.PlateNewsService;
import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Office jobs that failed by use: a second picture for one business item, the picture of an image news, the performance statistics over a
 * process's instances (node times, the chart of one process), the performance tree's items a user is granted,
 * the performance templates a user is authorized for, a folder of flow templates, a business data list in both of its modes and
 * the delete of an attachment, by a logged-on user alone and of a discussion attachment by the user who added it alone.
 */
public class OfficeFaultsTest {

	/**
	 * The first eight characters of a random UUID, all hex digits since the first hyphen comes
	 * after them; prefixed to every id and name a test writes.
	 */
	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
	}

	@Test
	public void twoPicturesOfOneItemAreBothStored() throws Exception {
		// Gives MFormContext the Spring context before FileAction runs; each test that uploads or
		// deletes news does this first.
		MFormContext.setApplicationContext(SpringAdapter.getContext());
		// Two pictures for the same item m plus id; each upload must leave the file bytes as the
		// file attribute, with err_msg as the message when it does not.
		for (String name : new String[] { "a.png", "b.png" }) {
			Map<String, Object> page = upload(name);
			assertTrue(name + ": " + page.get("err_msg"), page.get("file") instanceof byte[]);
		}
		// Both uploads must be stored, two rows for the one item.
		assertEquals("2", TestDatabase.value("select count(*) from mo_image_file where C_M_BIZ_ID='m" + id + "'"));
	}

	@Test
	public void anImageNewsShowsTheImageUploadedForItUntilItIsDeleted() throws Exception {
		MFormContext.setApplicationContext(SpringAdapter.getContext());
		// An image news row whose uuid is m plus id, the business item that upload names, so the
		// uploaded picture belongs to it.
		TestDatabase.execute("insert into mo_news (C_UUID, C_NAME, C_IMG_NEWS) values ('m" + id + "', 'News " + id + "', 1)");
		upload("a.png");
		// The servlet is expected to return the picture's three bytes, abc.
		assertEquals("abc", RunningProgram.request("/ImageNewsServlet?mBizId=m" + id, null));
		// The stored file is named by the row's file uuid plus .png; after deleteNews it must be
		// gone.
		File image = new File("target/upload/news/image/" + TestDatabase.value("select C_FILE_UUID from mo_image_file where C_M_BIZ_ID='m" + id + "'") + ".png");
		new PlateNewsService().deleteNews("m" + id);
		assertFalse(image.exists());
	}

	@Test
	public void aNewsIsDeletedBesideAnImageFileWithoutExtension() throws Exception {
		MFormContext.setApplicationContext(SpringAdapter.getContext());
		TestDatabase.execute("insert into mo_news (C_UUID, C_NAME, C_IMG_NEWS) values ('g7m" + id + "', 'News " + id + "', 1)");
		// A file without extension, g7 plus id, in the news image folder beside the news g7m plus
		// id.
		File plain = new File("target/upload/news/image/g7" + id);
		plain.getParentFile().mkdirs();
		Files.write(plain.toPath(), "abc".getBytes("UTF-8"));
		try {
			new PlateNewsService().deleteNews("g7m" + id);
			// The news row must still be deleted; the finally removes the file whether or not
			// deleteNews did.
			assertEquals("0", TestDatabase.value("select count(*) from mo_news where C_UUID='g7m" + id + "'"));
		} finally {
			plain.delete();
		}
	}

	@Test
	public void anAttachmentIsDeletedByALoggedOnUserAndADiscussionAttachmentByTheUserWhoAddedItAlone() throws Exception {
		// The attachment file is written into target/upload/flow/, the folder the delete request
		// names in filePath.
		File file = new File("target/upload/flow/h1a" + id + ".txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		// Both records name the creator someone, who is not the logged-on user.
		TestDatabase.execute("insert into MO_FILE (C_UUID, M_FLOW_BIZ_ID, C_FILE_NAME, C_FILE_TYPE, C_CREATOR) values ('h1a" + id + "', 'm" + id
				+ "', 'a.txt', 'txt', 'someone')");
		TestDatabase.execute("insert into mo_discuss_file_bo (C_UUID, C_M_BIZ_ID, C_FILE_NAME, C_FILE_TYPE, C_TYPE, C_CREATOR) values ('h1d" + id
				+ "', 'm" + id + "', 'd.txt', 'txt', 1, 'someone')");
		// The shared delete request; id, name and mappingType name the properties for uuid, file
		// name and type, and each call appends its entity and record.
		String delete = "/FileServlet?type=delete&id=uuid&name=fileName&mappingType=fileType&storeType=file&filePath=target/upload/flow/&meetType=1";
		// A fresh CookieManager drops the session cookie, so this first delete is made without a
		// log-on; the old handler is restored in finally so later requests carry the session
		// again.
		CookieHandler session = CookieHandler.getDefault();
		CookieHandler.setDefault(new CookieManager());
		try {
			request(delete + "&entity=office.common.attach.FileBO&idValue=h1a" + id + "&mProperty=mFlowBizId&mFlowBizId=m" + id, null);
		} finally {
			CookieHandler.setDefault(session);
		}
		assertTrue("a request without a log-on deletes nothing", file.exists());
		// With the session back, deleting the discussion attachment that someone else added must
		// leave its row.
		request(delete + "&entity=comprehensive.discuss.discussmodule.DiscussFileBO&idValue=h1d" + id + "&mProperty=mBizId&mBizId=m" + id, null);
		assertEquals("1", TestDatabase.value("select count(*) from mo_discuss_file_bo where C_UUID='h1d" + id + "'"));
		// The flow attachment, also added by someone, is deleted for the logged-on user, so for
		// this entity the creator does not matter.
		request(delete + "&entity=office.common.attach.FileBO&idValue=h1a" + id + "&mProperty=mFlowBizId&mFlowBizId=m" + id, null);
		assertFalse(file.exists());
	}

	@Test
	public void theNodeTimesOfAProcessAreListed() throws Exception {
		// One instance whose Check activity ran from 09:00 to 10:00 on 2031-05-06; the node list
		// over that day is expected to show it with its flow title and a time of one hour.
		instance("3", "2031-05-06 10:00:00");
		String list = RunningProgram.request("/performance/penetrationQuery_countNode.action?templetId=p" + id
				+ "&startTime=2031-05-06%2000:00:00&endTime=2031-05-07%2000:00:00", null);
		assertTrue(list, list.contains("{'name':'Check','title':'Request " + id + "','time':'1小时'}"));
	}

	@Test
	public void theChartOfAProcessWithNoInstanceWaitingCountsItsInstances() throws Exception {
		// One finished record (status 3) for process p plus id, started by u plus id; the chart's
		// x axis is expected to name that process and its series to read 1, 1, null and 0.
		instance("3", "2031-05-06 10:00:00");
		String chart = RunningProgram.request("/performance/statistics_chartFlow.action?flowType=1&type=1&statisType=1&userId=u" + id
				+ "&templetId=p" + id + "&startTime=2031-05-06&endTime=2031-05-06", null);
		assertTrue(chart, chart.contains("x = ['p" + id + "']") && chart.contains("['1'], ['1'], ['null'], ['0']"));
	}

	@Test
	public void theFlowCountOfAProcessWithNoTaskListsItsInstances() throws Exception {
		// No task rows are written, so the count rests on the instance alone. Start and end are
		// both midnight of 2031-05-06, yet the 09:00 instance is expected as send 1 and issused 1,
		// so the end date takes in its whole day.
		instance("3", "2031-05-06 10:00:00");
		String list = RunningProgram.request("/performance/penetrationQuery_countFlow.action?flowType=1&type=0&statisType=1&userId=u" + id
				+ "&startTime=2031-05-06%2000:00:00&endTime=2031-05-06%2000:00:00", null);
		assertTrue(list, list.contains("{'title':'p" + id + "','send':'1','issused':'1'"));
	}

	@Test
	public void theFlowChartTakesTheDatesOfTheFlowListForm() throws Exception {
		// Start and end carry hours and minutes; the page is expected to render with its chart
		// heading.
		String chart = RunningProgram.request("/performance/countCustomFlow_chartFlow.action?flowType=1&type=0&statisType=1&userId=g8u" + id
				+ "&startTime=2031-05-06%2000:00&endTime=2031-05-07%2000:00", null);
		assertTrue(chart, chart.contains("<h3>流程统计图表</h3>"));
	}

	@Test
	public void theOnlineListPairsEachLogoffWithTheLogonBeforeIt() throws Exception {
		// The user row gives the name Online plus id that the list shows.
		TestDatabase.execute("insert into MF_ORG_USER (USER_ID, USER_NO, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) values ('g8u" + id + "', 'g8u" + id
				+ "', 'Online " + id + "', 'g8u" + id + "', 'x', 'root')");
		// Entries at 08:00, 09:00 and 10:00, the first and last with one description and the
		// middle with another. The 08:00 entry has no earlier one to pair with, so one row is
		// expected, 09:00 to 10:00, one hour.
		String[][] entries = { { "注销成功", "08:00" }, { "登陆成功", "09:00" }, { "注销成功", "10:00" } };
		for (String[] entry : entries) {
			// Each entry gets its own random uuid, as three rows are written for one user.
			TestDatabase.execute("insert into mo_audi_info (C_UUID, C_DESC, C_OPERATING_ID, C_OPERATION_TIME) values ('g8" + UUID.randomUUID()
					+ "', '" + entry[0] + "', 'g8u" + id + "', '2031-05-06 " + entry[1] + ":00')");
		}
		String list = RunningProgram.request("/performance/countCharacter_countOnline.action?userId=g8u" + id
				+ "&type=3&startTime=2031-05-06&endTime=2031-05-07", null);
		assertTrue(list, list.contains("var rows = [{'name':'Online " + id + "','logonTime':'2031-05-06 09:00','logoffTime':'2031-05-06 10:00','time':'1小时'}]"));
	}

	@Test
	public void theTreeShowsTheStatisticsTheUserIsGranted() throws Exception {
		String node = "insert into mo_performance_query (C_UUID, C_PARENT_ID, C_NAME, C_TYPE, C_INDEX) values ";
		// Two child nodes of f plus id, type 2, at indexes 0 and 1; only g plus id gets a
		// performance row, with scope admin:1.
		TestDatabase.execute(node + "('g" + id + "', 'f" + id + "', 'Granted " + id + "', 2, 0), ('n" + id + "', 'f" + id + "', 'Other " + id + "', 2, 1)");
		TestDatabase.execute("insert into mo_performance (C_UUID, C_CATALOGUE_ID, C_TYPE, C_SCOPE_VAL) values ('b" + id + "', 'g" + id + "', '1', 'admin:1')");
		// Loading the children of f plus id, given as the current node of type 1, is expected to
		// show Granted and not Other.
		String items = RunningProgram.request("/performance/performanceTree_loadDataGridData.action", "actionType=loadchildren&data="
				+ URLEncoder.encode("{\"currentNode\":{\"entityId\":\"f" + id + "\",\"id\":\"f" + id + "\",\"type\":1}}", "UTF-8"));
		assertTrue(items, items.contains("Granted " + id));
		assertFalse(items, items.contains("Other " + id));
	}

	@Test
	public void theTemplatesOfACatalogueAreOnlyThoseAuthorizedToTheUser() throws Exception {
		// Two templates of catalogue pc plus id: one authorized to superadmin alone, one to the
		// semicolon-separated clerk;admin, which includes admin; only the second is expected in
		// the list.
		TestDatabase.execute("insert into mo_performance (C_UUID, C_CATALOGUE_ID, C_TYPE, C_AUTHORIZE, C_TEM_TYPE, C_TEMPLET, C_TEMPLET_VAL, C_FLOW_UUID, C_FORM_UUID) values ('pt"
				+ id + "', 'pc" + id + "', '0', 'superadmin', '1', 'Other " + id + "', 'v', 'f', 'g'), ('pm" + id + "', 'pc" + id
				+ "', '0', 'clerk;admin', '1', 'Mine " + id + "', 'w', 'f', 'g')");
		String list = RunningProgram.request("/performance/perTemplate_loadData.action?uuid=pc" + id, null);
		assertTrue(list, list.contains("Mine " + id));
		assertFalse(list, list.contains("Other " + id));
	}

	@Test
	public void aFolderIsAddedUnderTheRootOfTheFlowTemplates() throws Exception {
		// Adds folder F plus id under flowRoot; exactly one row with that parent and name must
		// result.
		request("/document/flowTempList_h5AddData.action", "name=F" + id + "&desc=d&templateType=2&parentId=flowRoot&color=red");
		assertEquals("1", TestDatabase.value("select count(*) from mo_flow_type where C_PARENT_ID = 'flowRoot' and C_TEMPLATE_NAME = 'F" + id + "'"));
	}

	@Test
	public void aBusinessDataListShowsTheRecordsOfRunningAndFinishedFlowsInBothModes() throws Exception {
		// Module, form and table names all derive from id, so the terminated-flows test, run on
		// the same instance, writes into the same table.
		String module = "fb" + id, form = "l" + id, table = "FB_" + id;
		// A sub-catalog of root for the module; its uuid is read back by mid.
		request("/catalog/html5Catalog_addSubCatalogH5.action", "type=2&mid=" + module + "&name=" + module + "&parentId=root&isPublic=1");
		String node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + module + "'");
		// An entity Person with table FB_ plus id and uuid.hex keys, under the module's node.
		request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Person&name=Person&isPublic=1&state=1&parentId="
				+ node + "&tableName=" + table + "&keyStrategy=uuid.hex&cacheType=none");
		StringBuilder rows = new StringBuilder();
		// Five string properties of length 64, each column C_ plus the upper-cased name, e.g.
		// mBizId gives C_MBIZID, joined by commas into a JSON array; uuid alone is the key.
		for (String property : new String[] { "uuid", "pname", "mBizId", "createUser", "lastModifyUser" }) {
			rows.append(rows.length() == 0 ? "" : ",").append("{\"mid\":\"" + property + "\",\"colName\":\"C_" + property.toUpperCase()
					+ "\",\"type\":1,\"length\":64,\"isCol\":true" + (property.equals("uuid") ? ",\"isKey\":true}" : "}"));
		}
		// isSynTable=true asks for the table to be made from these properties; the inserts below
		// give five values in this order with no column list.
		request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entity=" + module
				+ ".Person&entityUuid=" + TestDatabase.value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = '" + module + ".Person'")
				+ "&g_data_rows=" + URLEncoder.encode(rows.toString(), "UTF-8"));
		// A form l plus id in the module, whose one form variable is a Person data object, saved
		// and set to state 1.
		request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + form + "&name=" + form + "&parentId=" + node + "&isPublic=1");
		node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "'");
		request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + form + "&name=" + form + "&type=14");
		String version = TestDatabase.value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + version + "&modelXmlContent=" + URLEncoder.encode("<mform id='"
				+ form + "' name='" + form + "'><formVariables><formVariable id='personEntityVar' name='personEntityVar' type='DataObject' entity='"
				+ module + ".Person'/></formVariables><view><form id='form0'/></view></mform>", "UTF-8"));
		request("/form/formInfo_updateFormState.action", "uuid=" + version + "&state=1");
		// a record of a running flow, one of a finished flow and one of a draft, which no list shows
		String[][] records = { { "Ada", "2" }, { "Bob", "3" }, { "Cid", "1" } };
		// Each record's mBizId, m plus name plus id, is the uuid of a flow record of status 2, 3
		// or 1; Ada and Bob must show, Cid, of status 1, must not.
		for (String[] record : records) {
			TestDatabase.execute("insert into " + table + " values ('" + record[0] + id + "', '" + record[0] + "', 'm" + record[0] + id + "', 'admin', null)");
			TestDatabase.execute("insert into mo_flow_biz_info (C_UUID, C_STATUS) values ('m" + record[0] + id + "', '" + record[1] + "')");
		}
		// A form template t plus id bound to the form, then a query in it authorized to admin,
		// then an application node u plus id and an application under it.
		request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=t" + id + "&isFormTemplate=1&input001=T" + id
				+ "&tempType=1&radioGroup002=1&radioGroup101=1&tempId=root&tempCls=1&radioGroup006=1&popupSelectDialog002Val=" + form);
		request("/query/query_addQuery.action", "uuid=q" + id + "&catalogId=t" + id + "&formId=" + form + "&name=Q&authId=admin:1&authValue=admin&desc="
				+ "&showListName=&showListVal=&showMobileListName=&showMobileListVal=&sysSeniorCondition=&customCondition=&customQueryValue=");
		request("/utilization/utilizationTree_addCode.action", "parentUUID=root&type=2&isEnable=1&id=u" + id + "&name=u" + id + "&formId=" + form);
		String application = TestDatabase.value("select M_UUID from MF_TMPL_UTILIZATION_TREE where M_ID = 'u" + id + "'");
		request("/utilization/utili_addUtilization.action", "uuid=a" + id + "&catalogId=" + application + "&formId=" + form
				+ "&name=A&authority=admin&authId=admin:1&desc=&addForm=&editForm=");
		// Query mode, and application mode with configUUID set to the application node's uuid,
		// must list the same records.
		for (String mode : new String[] { "mIsQueryMode=true", "mIsQueryMode=false&configUUID=" + application }) {
			String list = request("/BizDataListServlet/matrix.rform?formId=" + form + "&" + mode, null);
			assertTrue(list, list.contains("pname:'Ada'") && list.contains("pname:'Bob'") && !list.contains("pname:'Cid'"));
		}
	}

	/** The list shows the records of terminated flows too, as its terminate box, checked at first, asks. */
	@Test
	public void aBusinessDataListShowsTheRecordsOfTerminatedFlows() throws Exception {
		// Runs the previous test on this instance to build the module, form, table and
		// applications, then adds a record whose flow has status 5.
		aBusinessDataListShowsTheRecordsOfRunningAndFinishedFlowsInBothModes();
		TestDatabase.execute("insert into FB_" + id + " values ('g3Eve" + id + "', 'g3Eve', 'mg3Eve" + id + "', 'admin', null)");
		TestDatabase.execute("insert into mo_flow_biz_info (C_UUID, C_STATUS) values ('mg3Eve" + id + "', '5')");
		String list = request("/BizDataListServlet/matrix.rform?formId=l" + id + "&mIsQueryMode=true", null);
		assertTrue(list, list.contains("pname:'g3Eve'"));
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}

	/** An instance of process p<id> started at 09:00 by u<id> of the root department, with one activity of an hour. */
	private void instance(String status, String activityDone) throws Exception {
		// A fresh process instance id per call, so one test can write several instances of the
		// same process p plus id.
		String piid = "i" + UUID.randomUUID();
		// The instance always gets status 7 and starts at 09:00; the status argument goes to the
		// flow record instead.
		TestDatabase.execute("insert into wf_ins_process (PROCESS_INS_ID, PROCESS_DEF_ID, PROCESS_NAME, STATUS, STARTED_DATE) values ('"
				+ piid + "', 'p" + id + "', 'p" + id + "', 7, '2031-05-06 09:00:00')");
		// The Check activity is received at 09:00 and completed at activityDone, so 10:00 gives
		// one hour.
		TestDatabase.execute("insert into wf_ins_activity (ACTIVITY_INS_ID, PROCESS_INS_ID, ACTIVITY_NAME, RECEIVED_DATE, COMPLETED_DATE) values ('a"
				+ piid + "', '" + piid + "', 'Check', '2031-05-06 09:00:00', '" + activityDone + "')");
		// Flow record b plus piid, titled Request plus id, type 1, started by u plus id of
		// department root.
		TestDatabase.execute("insert into mo_flow_biz_info (C_UUID, C_PIID, C_TITLE, C_TYPE, C_STATUS, C_STARTER_ID, C_STARTER_DEP_ID) values ('b"
				+ piid + "', '" + piid + "', 'Request " + id + "', '1', '" + status + "', 'u" + id + "', 'root')");
	}

	/**
	 * A picture of three bytes for business item m<id> uploaded through the upload action, as Struts hands
	 * it the file and the request (the test class path's xwork bundles an old commons-io that a multipart
	 * request trips on); the request's attributes that the page shows.
	 */
	private Map<String, Object> upload(String name) throws Exception {
		// The picture holds the three bytes abc, which the image news test expects back from its
		// servlet.
		File picture = File.createTempFile("picture", ".png");
		Files.write(picture.toPath(), "abc".getBytes("UTF-8"));
		final Map<String, Object> attributes = new HashMap<String, Object>();
		FileAction action = new FileAction();
		action.setImgFile(picture);
		action.setImgFileFileName(name);
		// A proxy implementing HttpServletRequest: setAttribute calls are recorded in attributes,
		// getParameter returns m plus id whatever the name, and every other call returns null.
		action.setRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					if (method.getName().equals("setAttribute")) {
						attributes.put((String) args[0], args[1]);
					}
					return method.getName().equals("getParameter") ? "m" + id : null;
				}));
		// uploadImage must return upload_image; the recorded attributes go back for the caller to
		// check file and err_msg.
		assertEquals("upload_image", action.uploadImage());
		return attributes;
	}
}
