/*
 * Drives the running program over HTTP and through the test database to check office jobs built on
 * the platform services. The class logs on once and adds one module before any test runs, and the
 * tests share both. publish builds a form under that module through the catalog and form actions,
 * and save writes entities through the data service with a fresh admin token. Each test then
 * checks a page, a service answer or database rows. Keys and names carry the RUN suffix, so rows
 * from one run do not match rows left by an earlier run in the same database.
 */
package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Office jobs that rest on the platform services: the news list, which reads a query object through
 * the data service; flows started from an office form, whose starter's activity is done at the start and
 * whose next tasks the flow service lists with their form and process; the sign-on of a user of the root
 * department; a node of the performance tree renamed through its Hibernate session; an archive search over the folders
 * under the one asked for; departments queried by name through their processor; files uploaded on an HTML5 page, kept
 * in the upload folder of the settings.
 */
public class OfficeServicesJobsTest {
	/**
	 * The current time in milliseconds, written in base 36, makes each run's keys unique; for
	 * example, 1295 ms would give "zz", and larger times give longer strings.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static String module;

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
		// The module is named "os" plus RUN so that it stays apart from the modules of other runs.
		module = RunningProgram.addModule("os" + RUN, "");
	}

	/**
	 * Payloads that hold JSON or form XML are encoded in UTF-8 so that quotes, braces and spaces
	 * reach the server as one parameter value; for example, a space becomes "+".
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Posts getToken with a JSON object of the logon name and password and returns the answer's
	 * "data" field; each call asks for a new token instead of reusing one.
	 */
	private static String token(String logonName, String password) throws Exception {
		return JSONObject.fromObject(RunningProgram.request("/flowService", "command=getToken&data="
				+ enc("{\"logonName\":\"" + logonName + "\",\"password\":\"" + password + "\"}"))).getString("data");
	}

	/**
	 * fields is a JSON fragment without its braces, wrapped as {"entity":…,"data":{…}}; for
	 * example, save("X", "\"uuid\":\"u\"") sends {"entity":"X","data":{"uuid":"u"}} with an admin
	 * token.
	 */
	private static void save(String entity, String fields) throws Exception {
		RunningProgram.request("/dataService", "command=save&token=" + token("admin", "admin") + "&data="
				+ enc("{\"entity\":\"" + entity + "\",\"data\":{" + fields + "}}"));
	}

	/** A form of the module published with the given content; its uuid. */
	private static String publish(String mid, String content) throws Exception {
		// Each step needs the uuid made by the step before it, and those uuids are read back from
		// the database rather than from the actions' answers: first the catalog node, then a form
		// version under it, then its model, then its state.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action",
				"type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		// Filtering on the module as parent keeps a node with the same mid in another folder from
		// matching.
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + enc(content));
		// The state is set to 1 only after the model is saved, so the form is published with its
		// content in place.
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
		return form;
	}

	@Test
	public void aPlatesNewsAreListedInTheirOrderThroughTheQueryObject() throws Exception {
		// Two news items share the biz id p+RUN; their cOrder values are 1 and 2, and their names
		// are Item1 and Item2 followed by RUN.
		for (int i = 1; i <= 2; i++) {
			save("office.info.news.News", "\"uuid\":\"l" + i + RUN + "\",\"mBizId\":\"p" + RUN + "\",\"name\":\"Item" + i + " " + RUN
					+ "\",\"status\":\"1\",\"cOrder\":\"" + i + "\"");
		}
		// %1$s fills both the mform id and the name from the single argument given to
		// String.format below; the query form hands its rows to NewsQueryProcessor.
		String list = "<mform id='nl%1$s' name='nl%1$s'><view><form id='form0'><QueryList id='news'><QueryForm id='newsQueryForm'"
				+ " entity='office.info.news.NewsQueryInfo' dataProcessor='com.gallarel.office.NewsQueryProcessor' pagination='true'"
				+ " perPageCount='10'/><DataGrid id='newsGrid' dataProvider='newsQueryForm' entity='office.info.news.NewsQueryInfo'>"
				+ "<DataRow id='row'><DataCell id='cell' title='Name' isProperty='true' propertyName='name'/></DataRow></DataGrid>"
				+ "</QueryList></form></view></mform>";
		publish("nl" + RUN, String.format(list, RUN));
		// The page is asked for with parentId set to the biz id that both news items carry.
		String page = RunningProgram.request("/nl" + RUN + ".rform?parentId=p" + RUN, null);
		// Searching only from the grid's data source keeps a name printed elsewhere on the page
		// from counting; if the grid data is missing, indexOf gives -1 and substring throws, which
		// fails the test.
		String rows = page.substring(page.indexOf("newsGrid_DS=["));
		int second = rows.indexOf("name:'Item2 " + RUN + "'");
		// Item2 must come first and Item1 after it; for example, Item2 at index 10 and Item1 at 40
		// passes, while a missing Item1 (-1) fails.
		assertTrue(page, second > 0 && rows.indexOf("name:'Item1 " + RUN + "'") > second);
	}

	@Test
	public void flowsStartedFromAnOfficeFormAreReadyTasksWithTheirFormAndProcess() throws Exception {
		// an office flow (the business flow template of the customize phase) and a form whose button starts it
		RunningProgram.request("/foundation/menu_forward.action?command=customize", null);
		// The process template f+RUN is made in the customize phase, and the phase is then
		// switched back to implement for the designer and catalog calls that follow.
		RunningProgram.request("/process/process_createProcessTmpl.action?processId=f" + RUN, null);
		RunningProgram.request("/foundation/menu_forward.action?command=implement", null);
		// in the flow designer, a second activity after the starter's one
		String designer = "/FlowDesignerActionServlet?containerType=process&containerId=f" + RUN + "&pdid=f" + RUN + "&mode=flow&ptid="
				+ value("select PACKAGE_TID from WF_TMPL_PACKAGE where PACKAGE_DID = 'f" + RUN + "'");
		// The diagram is loaded from the database before any component is created, so the created
		// components join the stored flow.
		RunningProgram.request(designer + "&componentType=flow&command=loadDiagram&fromDB=true", null);
		// The trimmed answer is the new activity's id; it is used as the target of the transition,
		// in the saved layout, and later as the adid that each listed task must carry.
		String second = RunningProgram.request(designer + "&componentType=HumanTask&command=create&componentId=432375828420", null).trim();
		RunningProgram.request(designer + "&componentType=transition&command=create&componentId=t" + RUN + "&fromDID=432375828421&toDID="
				+ second, null);
		// The layout lists every activity and transition, including the two just created, so the
		// saved diagram keeps them.
		RunningProgram.request(designer + "&componentType=flow&command=saveDiagram", "flowContent=" + enc("{\"activities\":[{\"id\":"
				+ "\"432375828410\",\"x\":1,\"y\":1},{\"id\":\"432375828421\",\"x\":2,\"y\":1},{\"id\":\"" + second + "\",\"x\":3,"
				+ "\"y\":1}],\"transitions\":[{\"id\":\"432375828431\",\"points\":[]},{\"id\":\"t" + RUN + "\",\"points\":[]}],\"swimlines\":[]}"));
		// The catalog entry Flow+RUN points at FlowService; the form's button names it as the
		// service of its createAndStartProcess operation.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=2&mid=Flow" + RUN + "&name=Flow" + RUN
				+ "&parentId=" + module + "&isPublic=1&serviceLocation=com.gallarel.office.FlowService");
		// The form loads its MoFlowBizInfo from the uuid parameter and binds the title and plateId
		// to the two inputs; after the send, its transition returns to the same form.
		String form = publish("of" + RUN, "<mform id='of" + RUN + "' name='of" + RUN + "'><formVariables><formVariable id='moFlowBizInfo'"
				+ " name='flow' type='DataObject' entity='office.flow.MoFlowBizInfo' initType='autoLoad' initValue='#{param.uuid}'/>"
				+ "</formVariables><view><form id='form0'><input id='input001' value='#{moFlowBizInfo.title}'/><input id='input002'"
				+ " value='#{moFlowBizInfo.plateId}'/><button id='button001' value='Send' actionStr='#{FormAction.doAction}'><action id='send'>"
				+ "<operations><operation name='send' service='Flow" + RUN + "' method='createAndStartProcess' type='javabean'/></operations>"
				+ "<transitions><transition target='of" + RUN + "' targetType='form' condition='*'/></transitions></action></button></form>"
				+ "</view></mform>");
		// The document template's mBizId is d+RUN, the value that the form sends as plateId, and
		// the template ties this form to flow f+RUN.
		save("office.document.common.DocTemplateBO", "\"mBizId\":\"d" + RUN + "\",\"formUuid\":\"" + form + "\",\"flowUuid\":\"f" + RUN + "\"");
		for (int i = 1; i <= 2; i++) {
			// Each send reads the form fresh and takes its matrix_form_tid hidden value; the
			// greedy (?s) regex replaces the whole page with that value.
			String page = RunningProgram.request("/of" + RUN + ".rform", null);
			String ftid = page.replaceAll("(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1");
			// The title is sent as "Request1 RUN" or "Request2 RUN", with the space written as
			// "+".
			String sent = RunningProgram.request("/of" + RUN + ".rform", "form0=form0&matrix_form_tid=" + ftid + "&input001=Request" + i
					+ "+" + RUN + "&input002=d" + RUN + "&pdid=f" + RUN + "&matrix_command_id=button001&button001=Send");
			// The send's answer must hold a matrix_form_tid field, that is, a form page shown
			// again.
			assertTrue(sent, sent.contains("matrix_form_tid"));
		}
		JSONObject answer = JSONObject.fromObject(RunningProgram.request("/flowService", "command=getReadyTasks&token="
				+ token("admin", "admin") + "&data=" + enc("{\"type\":\"pc\",\"num\":\"100\",\"startNum\":\"0\"}")));
		JSONArray tasks = answer.getJSONObject("data").getJSONArray("flowData");
		int listed = 0;
		// Only tasks of this run's flow are counted; each must link to the published form and to
		// the added activity, and its title must end in a space and RUN.
		for (int i = 0; i < tasks.size(); i++) {
			String url = tasks.getJSONObject(i).getString("url");
			if (url.contains("pdid=f" + RUN)) {
				assertTrue(url, url.contains("formId=" + form) && url.contains("adid=" + second)
						&& tasks.getJSONObject(i).getString("title").endsWith(" " + RUN));
				listed++;
			}
		}
		// Exactly one task is expected for each of the two sends.
		assertEquals(answer.toString(), 2, listed);
		// a flow started with no title of its own is given the default one
		String page = RunningProgram.request("/of" + RUN + ".rform", null);
		// This third send leaves input001 empty, while the earlier two sent titles.
		RunningProgram.request("/of" + RUN + ".rform", "form0=form0&matrix_form_tid=" + page.replaceAll("(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1")
				+ "&input001=&input002=d" + RUN + "&pdid=f" + RUN + "&matrix_command_id=button001&button001=Send");
		// Exactly one flow of this plate has a title containing "(Administrator ", which is the
		// untitled third send.
		assertEquals("1", value("select count(*) from MO_FLOW_BIZ_INFO where C_PLATE_ID = 'd" + RUN + "' and C_TITLE like '%(Administrator %'"));
	}

	@Test
	public void aFlowWhoseIdHoldsAQuoteIsOpenedFromAnArchivesRelatedDocument() throws Exception {
		// Look+RUN is another catalog entry for FlowService, used by the button below to call
		// lookRelatedDoc2.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=2&mid=Look" + RUN + "&name=Look" + RUN
				+ "&parentId=" + module + "&isPublic=1&serviceLocation=com.gallarel.office.FlowService");
		publish("lr" + RUN, "<mform id='lr" + RUN + "' name='lr" + RUN + "'><view><form id='form0'><button id='look' value='Look'"
				+ " actionStr='#{FormAction.doAction}'><action id='look'><operations><operation name='look' service='Look" + RUN
				+ "' method='lookRelatedDoc2' type='javabean'/></operations></action></button></form></view></mform>");
		// The flow uuid "g7'f"+RUN holds a single quote; the whole check rests on that quote.
		save("office.flow.MoFlowBizInfo", "\"uuid\":\"g7'f" + RUN + "\",\"type\":\"1\"");
		RunningProgram.request("/lr" + RUN + ".rform", null);
		// piid is URL-encoded so that the quote reaches the server, and subType is 1.
		String url = RunningProgram.request("/lr" + RUN + ".rform", "form0=form0&matrix_command_id=look&look=Look&subType=1&piid=" + enc("g7'f" + RUN));
		// The answer must be the related-document URL carrying the quoted id unchanged and
		// mBizId=null.
		assertTrue(url, url.contains("/ViewForm.rform?formId=CkeditorList&mBizId=null&mFlowBizId=g7'f" + RUN + "&"));
	}

	@Test
	public void aNodeOfThePerformanceTreeIsRenamed() throws Exception {
		for (int i = 1; i <= 2; i++) {
			// Two sibling nodes sit under "root", with indexes 1 and 2.
			save("comprehensive.performance.PerformanceQueryBo", "\"uuid\":\"pt" + i + RUN + "\",\"name\":\"Node" + i + "\",\"type\":\"1\","
					+ "\"parentId\":\"root\",\"index\":\"" + i + "\"");
		}
		// Only pt1 is renamed; the new name "Renamed RUN" is sent with "+" for the space.
		String page = RunningProgram.request("/performance/performanceTree_updateCode.action", "uuid=pt1" + RUN + "&type=1&name=Renamed+" + RUN);
		assertTrue(page, page.contains("更新子目录成功"));
		assertEquals("Renamed " + RUN, value("select C_NAME from mo_performance_query where C_UUID = 'pt1" + RUN + "'"));
		// The sibling must keep its name, so the rename reaches only the node asked for.
		assertEquals("Node2", value("select C_NAME from mo_performance_query where C_UUID = 'pt2" + RUN + "'"));
	}

	@Test
	public void anArchiveSearchFindsTheArchivesOfSubFolders() throws Exception {
		// The folder af has parent al+RUN, for which no row is saved; the archive an lies one
		// level below af.
		save("office.archive.document.ArchiveInsInfo", "\"uuid\":\"af" + RUN + "\",\"archiveName\":\"Folder\",\"parentId\":\"al" + RUN + "\",\"deleteFlag\":\"0\"");
		save("office.archive.document.ArchiveInsInfo", "\"uuid\":\"an" + RUN + "\",\"archiveName\":\"Nested " + RUN + "\",\"parentId\":\"af" + RUN
				+ "\",\"deleteFlag\":\"0\"");
		publish("as" + RUN, "<mform id='as" + RUN + "' name='as" + RUN + "'><view><form id='form0'><QueryList id='arcs'><QueryForm id='arcsQueryForm'"
				+ " entity='office.archive.document.ArchiveInsInfo' dataProcessor='com.gallarel.office.archive.processor.QueryArchiveProcessor'"
				+ " pagination='true' perPageCount='10'/><DataGrid id='arcsGrid' dataProvider='arcsQueryForm' entity='office.archive.document.ArchiveInsInfo'>"
				+ "<DataRow id='row'><DataCell id='cell' title='Name' isProperty='true' propertyName='archiveName'/></DataRow></DataGrid></QueryList>"
				+ "</form></view></mform>");
		// The search starts at al and filters on "Nested"; operation=true goes with the query
		// field.
		String page = RunningProgram.request("/as" + RUN + ".rform?parentId=al" + RUN + "&operation=true&QueryField001=Nested", null);
		// The nested archive is found two levels down, not only among the folder's direct
		// children.
		assertTrue(page, page.contains("archiveName:'Nested " + RUN + "'"));
	}

	@Test
	public void departmentsAreQueriedByTheirNameThroughTheDepartmentsProcessor() throws Exception {
		// Both departments are inserted straight into the table under root, and both names end
		// with RUN.
		TestDatabase.execute("INSERT INTO MF_ORG_DEP (SEQUENCE_ID, DEP_ID, PARENT_ID, DEP_NAME, IS_DELETED) VALUES ('a" + RUN + "', 'a" + RUN
				+ "', 'root', 'Sales " + RUN + "', 0), ('b" + RUN + "', 'b" + RUN + "', 'root', 'Stock " + RUN + "', 0)");
		publish("dq" + RUN, "<mform id='dq" + RUN + "' name='dq" + RUN + "'><view><form id='form0'><QueryList id='deps'><QueryForm id='depsQueryForm'"
				+ " entity='foundation.org.Department' dataProcessor='com.gallarel.office.common.service.dataprocessor.DepQueryProcessor'"
				+ " pagination='true' perPageCount='10'/><DataGrid id='depsGrid' dataProvider='depsQueryForm' entity='foundation.org.Department'>"
				+ "<DataRow id='row'><DataCell id='cell' title='Name' isProperty='true' propertyName='depName'/></DataRow></DataGrid></QueryList>"
				+ "</form></view></mform>");
		// The condition value is only RUN, so both "Sales RUN" and "Stock RUN" must match on that
		// part of their names.
		String page = RunningProgram.request("/dq" + RUN + ".rform?conditionType=depName&conditionValue=" + RUN, null);
		assertTrue(page, page.contains("depName:'Sales " + RUN + "'") && page.contains("depName:'Stock " + RUN + "'"));
	}

	@Test
	public void filesUploadedOnAnHtml5PageAreKeptInTheUploadFolderAndDownloadedFromIt() throws Exception {
		publish("up" + RUN, "<mform id='up" + RUN + "' name='up" + RUN + "'><view><form id='form0'><inputHidden id='mFlowBizId'"
				+ " defaultValue='#{param.mFlowBizId}'/><CustomComponent id='files' customType='multiFile' propertyE='true'/></form></view></mform>");
		// Both the upload and the download read this same page, with mHtml5Flag set and flow biz
		// id u+RUN.
		String path = "/up" + RUN + ".mform?mHtml5Flag=true&mFlowBizId=u" + RUN;
		// The page's uploadUrl value is taken out and prefixed with "/" to make a path.
		String upload = RunningProgram.request(path, null).replaceAll("(?s).*uploadUrl: '([^']*)'.*", "/$1");
		for (String text : new String[] { "one", "two" }) {
			// The upload's answer is the stored file's uuid in quotes; the quotes are stripped.
			String uuid = new String(RunningProgram.upload(upload, text.getBytes("UTF-8")), "UTF-8").replace("\"", "");
			// The stored file sits under target/upload/flow with the uuid and ".zip" as its name,
			// and it holds the uploaded bytes unchanged.
			assertEquals(text, new String(Files.readAllBytes(Paths.get("target/upload/flow/" + uuid + ".zip")), "UTF-8"));
		}
		// The page is read again after the uploads, so its downloadUrl entries list both files.
		Matcher download = Pattern.compile("downloadUrl:'([^']*)'").matcher(RunningProgram.request(path, null));
		StringBuilder downloaded = new StringBuilder();
		while (download.find()) {
			downloaded.append(new String(RunningProgram.upload("/" + download.group(1), null), "UTF-8"));
		}
		// The downloads are joined in page order, so both the contents and the order "one" then
		// "two" are checked.
		assertEquals("onetwo", downloaded.toString());
	}

	@Test
	public void aUserOfTheRootDepartmentSignsOnToTheFlowService() throws Exception {
		// A new user belongs to the root department both by its ORG_ID and through MF_USER_IN_ORG,
		// with password "pw".
		TestDatabase.execute("INSERT INTO MF_ORG_USER (USER_ID, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) VALUES ('r" + RUN + "', 'Root user', 'r"
				+ RUN + "', 'pw', 'root')");
		TestDatabase.execute("INSERT INTO MF_USER_IN_ORG (USER_ID, DEP_ID) VALUES ('r" + RUN + "', 'root')");
		// The token comes from this user's own logon, and a user with no tasks gets the count "0"
		// in a success answer.
		assertEquals("{\"result\":\"success\",\"data\":\"0\"}", RunningProgram.request("/flowService", "command=getReadyTaskCount&token="
				+ token("r" + RUN, "pw") + "&data=%7B%7D"));
	}
}
