/*
 * Drives the workflow console over HTTP through RunningProgram, logged on before each test, and
 * checks the pages and JSON it answers, and for some cases the rows read back with TestDatabase.
 * Each test instance gets its own pdid, so its queries do not see templates or instances made by
 * other tests. design creates and saves a template, publish fills in the process properties and
 * publishes it, and activity, diagram and command build the request URLs and flow content of the
 * property pages and the designer.
 */
package com.gallarel.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;

/**
 * The workflow console's jobs through the running program, its pages included: a process designed, saved and
 * published, its transitions' properties, its instances run and found from the instances tree, the migration page,
 * a holiday calendar, substitutes and a rule.
 */
public class WorkflowJobsTest {
	/** The activity, transitions and application that a new template holds (template/InitFlow.xml). */
	private static final String MANUAL = "432375828421", TO_END = "432375828432", FORM = "432375828420";

	/**
	 * JUnit makes a new instance for each test, so each test starts with a fresh process id and no
	 * templates; that is why templates() holds exactly one row after design().
	 */
	private final String pdid = "wfjob" + System.nanoTime();

	@Before
	public void logOn() throws Exception {
		RunningProgram.logOn();
	}

	@Test
	public void aDesignedProcessIsSavedOnceWithItsVersionAndPublished() throws Exception {
		String ptid = design();
		// On success saveDiagram answers the template id as digits; the answer is put in the
		// message so a failure shows what came back.
		assertTrue("saveDiagram answered " + ptid, ptid.matches("\\d+"));
		JSONArray templates = templates();
		assertEquals(1, templates.size());
		assertEquals("1.0", templates.getJSONObject(0).getString("RH_VERSION"));
		assertTrue(publish(ptid).matches("\\d+"));
		// After publishing, the row's publish status must change to the text asserted here.
		assertEquals("发布", templates().getJSONObject(0).getString("RH_PUB_STATUS"));
		// the designer shows the template as published when it loads it from the store
		String designer = request(diagram("loadDiagram", templates().getJSONObject(0).getString("pkgTid")) + "&fromDB=true", null);
		assertTrue(designer, designer.contains("'status':'RELEASED'"));
	}

	@Test
	public void anExecutorAddedAndLeftAsTheFormShowsItIsTheStarterAndTheProcessIsPublished() throws Exception {
		String ptid = design();
		// Loads the activity's basic page, adds an executor with the parameters sent, and saves
		// the activity; publishing must still answer an id.
		activity("autoLoadActBasicInfo", "");
		activity("addNewExecutor", "&assignType=baohan&i=2");
		activity("updateActivityProperty", "");
		assertTrue(publish(ptid).matches("\\d+"));
	}

	@Test
	public void aBusinessTemplateKeepsItsVersionAndIsPublished() throws Exception {
		// the customizing console (phase 4) makes new templates from template/BusinessFlow.xml
		request("/foundation/menu_forward.action?command=customize", null);
		assertTrue(design().matches("\\d+"));
		assertEquals("1.0", templates().getJSONObject(0).getString("RH_VERSION"));
		// The business template is published by the pkgTid the list shows, not by the id
		// saveDiagram answered.
		assertTrue(publish(templates().getJSONObject(0).getString("pkgTid")).matches("\\d+"));
	}

	@Test
	public void anActivityWhoseNameHasAnApostropheIsShownByTheDesigner() throws Exception {
		String ptid = design();
		activity("autoLoadActBasicInfo", "");
		// The apostrophe is URL-encoded in the form, and the designer's JSON must carry it
		// unescaped in the activity name.
		activity("updateBasicInfo", "&input001=" + MANUAL + "&input002=" + URLEncoder.encode("Manager's", "UTF-8") + "&integrateId=" + FORM);
		activity("updateActivityProperty", "");
		String designer = request(diagram("loadDiagram", ptid), null);
		assertTrue(designer, JSONObject.fromObject(designer).getJSONArray("activities").toString().contains("\"name\":\"Manager's\""));
	}

	@Test
	public void aTransitionWithNoConditionSetOpensOnItsPropertyPage() throws Exception {
		design();
		// Only design() has run, so the transition TO_END has no condition set, and its page shows
		// numberSpinner001 at 0.
		String page = request("/entreflow/editEntreFlowPro_loadActivityLineBasicInfo.action?type=transition&transitionId=" + TO_END
				+ "&processdid=" + pdid + "&containerId=" + pdid, null);
		assertTrue(page, page.contains("name=\"numberSpinner001\" value=\"0\""));
	}

	@Test
	public void aTransitionGivenANewCodeOnItsPropertyPageKeepsTheNameSentWithIt() throws Exception {
		design();
		String line = "/entreflow/editEntreFlowPro_loadActivityLineBasicInfo.action?type=transition&processdid=" + pdid + "&containerId=" + pdid;
		// In one update, the transition's code changes from TO_END to t plus pdid and its name to
		// Done.
		request("/entreflow/editEntreFlowPro_updateActivityLineInfo.action", "processdid=" + pdid + "&containerId=" + pdid
				+ "&type=transition&transitionId=" + TO_END + "&input001=t" + pdid + "&input002=Done");
		// The page is loaded by the new code, which also shows that the change of code took
		// effect.
		String page = request(line + "&transitionId=t" + pdid, null);
		assertTrue(page, page.contains("name=\"input002\" value=\"Done\""));
	}

	@Test
	public void theMigrationPageListsTheManualActivitiesAlone() throws Exception {
		// The id that publishDiagram answered is sent as both upgrade template ids.
		String ptid = publish(design());
		String page = request("/process/process_processMigrationPkgTmplId.action?processId=" + pdid + "&upgradePkgTmplId=" + ptid
				+ "&upgradeTargetPkgTmplId=" + ptid, null);
		// MANUAL must appear as an option, and the two other activity ids of the template must
		// not.
		assertTrue(page, page.contains("value=\"" + MANUAL + "\"") && !page.contains("432375828410") && !page.contains("432375828411"));
	}

	@Test
	public void aSaveThatFailsLeavesTheTemplateAsItWas() throws Exception {
		String ptid = design();
		// an activity code longer than the store's column makes the upload fail after the package row
		String tooLong = MANUAL + String.format("%60s", "").replace(' ', 'x');
		activity("autoLoadActBasicInfo", "");
		activity("updateBasicInfo", "&input001=" + tooLong + "&input002=a&integrateId=" + FORM);
		activity("updateActivityProperty", "");
		// The failed save answers false, and the list still holds the single template with its
		// original id.
		assertEquals("false", command("saveDiagram", ptid));
		JSONArray templates = templates();
		assertEquals(1, templates.size());
		assertEquals(ptid, templates.getJSONObject(0).getString("pkgTid"));
	}

	@Test
	public void instancesRunTheirManualActivitiesAreListedAndACompletedOneIsNotSuspended() throws Exception {
		publish(design());
		// Two instances are started: the first is completed below and the second suspended.
		String done = monitor("step=start").getString("piid"), running = monitor("step=start").getString("piid");
		// Two activity instances are expected, one for each process instance, the first with
		// ACTIVITY_TYPE 4.
		JSONArray activities = rows("/instance/activityInstance_h5QueryActivityInses.action?offset=0&limit=10&processDID=" + pdid);
		assertEquals(2, activities.size());
		assertEquals(4, activities.getJSONObject(0).getInt("ACTIVITY_TYPE"));
		// the task of the first goes to the end along the transition chosen, the second is suspended
		monitor("piid=" + done + "&step=" + TO_END);
		String page = request("/instance/processInstance_suspendProcessIns.action", "isDeep=1&processDID=" + pdid + "&piid=" + running);
		// Suspending answers a page that leads back to the process instance list.
		assertTrue(page, page.contains("h5QueryProcessInses.action"));
		// a completed instance is not suspended; with no offset sent the list starts at the first instance; the
		// running list holds the instances that have not ended, the history those that have
		request("/instance/processInstance_suspendProcessIns.action", "isDeep=1&processDID=" + pdid + "&piid=" + done);
		String instances = rows("/instance/processInstance_h5QueryProcessInses.action?limit=10&processDID=" + pdid).toString();
		assertTrue(instances, !instances.contains("Completed") && instances.contains("Suspended"));
		String history = rows("/instance/processInstance_h5QueryHistoryProcessInses.action?limit=10&processDID=" + pdid).toString();
		// The history must hold the completed instance but not the suspended one.
		assertTrue(history, history.contains(done) && !history.contains(running));
	}

	@Test
	public void theMonitorLeavesAnEndedInstanceAsItIsForAMadeUpTransitionAndStepsItBack() throws Exception {
		publish(design());
		String piid = monitor("step=start").getString("piid");
		// a step that processContent.properties does not describe answers the text for no description
		assertEquals("无描述", monitor("piid=" + piid + "&step=madeUp").getString("content"));
		// Stepping along TO_END ends the instance; the answer names the activity instance it ended
		// from, which back uses below.
		String aiid = monitor("piid=" + piid + "&step=" + TO_END).getString("aiid");
		// Once the instance has ended, an unknown step changes nothing, and back is the only
		// button offered.
		assertEquals("[\"back\"]", monitor("piid=" + piid + "&step=madeUp").getJSONObject("btnNameMap").names().toString());
		// back restarts the activity it ended from, whose transition is offered again
		assertTrue(monitor("piid=" + piid + "&aiid=" + aiid + "&step=back").getJSONObject("btnNameMap").containsKey("next"));
	}

	@Test
	public void theMonitorStepsBackTwiceFromTheThirdActivityAndOnAgain() throws Exception {
		String[] added = threeActivities();
		// at selects the activity of this instance's task with STATUS 1, so each check reads where
		// the instance stands.
		String a2 = added[0], a3 = added[1], piid = monitor("step=start").getString("piid");
		String at = "select ACTIVITY_DEF_ID from WF_INS_TASK where STATUS = 1 and PROCESS_INS_ID = '" + piid + "'";
		// the start is the starter's work on the first activity: one step on reaches a3
		monitor("piid=" + piid + "&step=next");
		// After next the task is at a3, so two backs must bring it to MANUAL, and one next then to
		// a2.
		assertEquals(a3, TestDatabase.value(at));
		monitor("piid=" + piid + "&step=back");
		monitor("piid=" + piid + "&step=back");
		assertEquals(MANUAL, TestDatabase.value(at));
		monitor("piid=" + piid + "&step=next");
		assertEquals(a2, TestDatabase.value(at));
	}

	@Test
	public void aTaskAlreadyHandledIsNotSentBackAgain() throws Exception {
		String a2 = threeActivities()[0], piid = monitor("step=start").getString("piid");
		// a2's task, handled by the step on to a3, sent back through the flow service
		monitor("piid=" + piid + "&step=next");
		// The instance's task rows are counted beforehand, to show that the refused send-back adds
		// no row.
		String where = " from WF_INS_TASK where PROCESS_INS_ID = '" + piid + "'", before = TestDatabase.value("select count(*)" + where);
		// The flow service gives a token for a logon sent as URL-encoded JSON; the token is in the
		// answer's data field.
		String token = JSONObject.fromObject(request("/flowService", "command=getToken&data=" + URLEncoder.encode(
				"{\"logonName\":\"admin\",\"password\":\"admin\"}", "UTF-8"))).getString("data");
		String answer = request("/flowService", "command=gobackTask&token=" + token + "&data=" + URLEncoder.encode("{\"taskId\":\""
				+ TestDatabase.value("select TASK_IID" + where + " and STATUS = 3 and ACTIVITY_DEF_ID = '" + a2 + "'") + "\"}", "UTF-8"));
		// The answer must hold the refusal text, and the task count must be unchanged.
		assertTrue(answer, answer.contains("退回任务失败"));
		assertEquals(before, TestDatabase.value("select count(*)" + where));
	}

	@Test
	public void aCopiedTemplateAndANewOneKeepTheirVersionsWhenSaved() throws Exception {
		// Copies the template that design() saved; the copy's id is read from the answer's ptid
		// field.
		String copy = JSONObject.fromObject(request("/process/process_h5CopyProcessTmpl.action?pkgTid=" + design(), null)).getString("ptid");
		request(diagram("loadDiagram", copy) + "&fromDB=true", null);
		// The copy is loaded from the store and saved, and then a second new template is made and
		// saved the same way.
		command("saveDiagram", copy);
		String ptid = JSONObject.fromObject(request("/process/process_h5CreateProcessTmpl.action?processId=" + pdid, null)).getString("ptid");
		request(diagram("loadDiagram", ptid) + "&fromDB=true", null);
		command("saveDiagram", ptid);
		String versions = templates().toString();
		// design() saved version 1.0, so the two later saves must give 2.0 and 3.0.
		assertTrue(versions, versions.contains("\"RH_VERSION\":\"2.0\"") && versions.contains("\"RH_VERSION\":\"3.0\""));
	}

	@Test
	public void theInstancesTreeLeadsFromTheRootToTheProcessesOfAModule() throws Exception {
		// Adds a catalog named pdid under root, then finds its id among the root nodes of the
		// instances tree by its text.
		request("/catalog/html5Catalog_addSubCatalogH5.action", "type=2&mid=" + pdid + "&name=" + pdid + "&desc=d&parentId=root&isPublic=1&phase=3&tenantId=default");
		String module = null;
		// The last node whose text equals pdid wins, and module stays null if no node matches.
		for (Object node : JSONArray.fromObject(request("/instance/processInstance_treeShow.action?root=root", null))) {
			module = pdid.equals(((JSONObject) node).getString("text")) ? ((JSONObject) node).getString("id") : module;
		}
		// A process component named p goes under the catalog, whose tree must then list pdid as
		// its first process.
		request("/catalog/html5Catalog_addComponentH5.action", "type=17&comType=1&mid=" + pdid + "&name=p&parentId=" + module + "&isPublic=1");
		String processes = request("/instance/processInstance_treeShow.action?componentType=17&root=" + module, null);
		assertEquals(pdid, JSONArray.fromObject(processes).getJSONObject(0).getString("processDID"));
	}

	@Test
	public void aHolidayCalendarHasTwoRangesAndABusyDay() throws Exception {
		// Taking the nanoTime remainder limits the calendar id to wfcal plus at most eight digits.
		String id = "wfcal" + System.nanoTime() % 100000000;
		String list = request("/calendar/calendar_createBusinessCalendar.action", "calendarId=" + id + "&calendarName=" + id);
		assertTrue(list, list.contains("calendar_h5GetBusinessCalendars.action"));
		request("/calendar/calendar_createHolidayRange.action", "calendarId=" + id + "&fromDate=2026-10-01&toDate=2026-10-07");
		String ranges = request("/calendar/calendar_createHolidayRange.action", "calendarId=" + id + "&fromDate=2026-05-01&toDate=2026-05-05");
		// Each range is created by its own request, and the answer to the second leads to this
		// calendar's range list.
		assertTrue(ranges, ranges.contains("calendar_h5GetHolidayRangeList.action?calendarId=" + id));
		request("/calendar/calendar_createBusinessCalendarDate.action", "calendarId=" + id + "&dayOfDate=2026-10-10&fromTime=09:00&toTime=17:00");
		// Both ranges must be listed, and the busy day must be listed by its date.
		assertEquals(2, rows("/calendar/calendar_h5GetHolidayRangeList.action?calendarId=" + id).size());
		assertEquals("2026-10-10", rows("/calendar/calendar_h5GetBusyDayOfDateList.action?calendarId=" + id).getJSONObject(0).getString("dayOfDate"));
	}

	@Test
	public void substitutesAreListedAndARepeatedOneOrAnUnreadableDateIsRefusedOnTheForm() throws Exception {
		// The dates are written in the JVM's default short date style, the form the substitute
		// page is expected to read.
		String from = DateFormat.getDateInstance(DateFormat.SHORT).format(Timestamp.valueOf("2026-01-01 00:00:00"));
		String dates = "&substituteType=1&validFromDate=" + URLEncoder.encode(from, "UTF-8") + "&validToDate=" + URLEncoder.encode(from, "UTF-8");
		// The first item uses scopeType 1 and substitutor pdid plus a; the second uses scopeType 2
		// for this process and substitutor pdid plus b.
		request("/substitute/substitute_createSubstituteItem.action", "scopeType=1&substitutorId=" + pdid + "a" + dates);
		String list = request("/substitute/substitute_createSubstituteItem.action", "scopeType=2&pdid=" + pdid + "&processName=" + pdid
				+ "&substitutorId=" + pdid + "b" + dates);
		assertTrue(list, list.contains("subsItem") && list.contains(pdid));
		// Sending the first item again must be refused with the already-exists text.
		String again = request("/substitute/substitute_createSubstituteItem.action", "scopeType=1&substitutorId=" + pdid + "a" + dates);
		assertTrue(again, again.contains("要创建的委托已存在"));
		// An unreadable validFromDate makes the page show the create form again, with that field
		// on it.
		String form = request("/substitute/substitute_createSubstituteItem.action", "scopeType=1&validFromDate=first");
		assertTrue(form, form.contains("validFromDate") && form.contains("createSubstituteItem.action"));
	}

	@Test
	public void aRuleIsCreatedAndListedAndARepeatedNameIsRefusedWithItsMessage() throws Exception {
		// The list must show the new rule's name, with the quote before it escaped as &#034;.
		String list = request("/process/rule_createRule.action", "processId=" + pdid + "&ruleName=" + pdid + "&ruleDesc=d&ruleType=1");
		assertTrue(list, list.contains("M_NAME:&#034;" + pdid));
		// checkRuleName answers the text true for the name just created.
		assertEquals("true", request("/process/rule_checkRuleName.action?processId=" + pdid + "&ruleName=" + pdid, null));
		String again = request("/process/rule_createRule.action", "processId=" + pdid + "&ruleName=" + pdid + "&ruleDesc=d&ruleType=1");
		assertTrue(again, again.contains("规则名称已存在"));
	}

	@Test
	public void aRuleWhoseDescriptionHasAQuoteIsListedWithIt() throws Exception {
		// %22 sends a double quote; the list shows it backslash-escaped and then HTML-escaped, as
		// \&#034;.
		String list = request("/process/rule_createRule.action", "processId=" + pdid + "&ruleName=" + pdid + "&ruleDesc=6%22+wide&ruleType=1");
		assertTrue(list, list.contains("M_DESC:&#034;6\\&#034; wide&#034;"));
	}

	/** A new template whose activity is given what publishing asks, saved; the new template id. */
	private String design() throws Exception {
		// Creates a template for pdid; its id comes from the answer's ptid field and is used by
		// the designer requests that follow.
		String ptid = JSONObject.fromObject(request("/process/process_h5CreateProcessTmpl.action?processId=" + pdid, null)).getString("ptid");
		// Loading from the store must show the manual activity the new template holds.
		assertTrue(request(diagram("loadDiagram", ptid) + "&fromDB=true", null).contains(MANUAL));
		// The property calls always run in this order: load the basic page, send the fields, then
		// save the activity.
		assertTrue(activity("autoLoadActBasicInfo", "").contains("name=\"input002\""));
		// The activity keeps its code MANUAL and is sent input002 a, integrateId FORM and
		// inputTextArea002 d.
		activity("updateBasicInfo", "&input001=" + MANUAL + "&input002=a&integrateId=" + FORM + "&inputTextArea002=d");
		assertTrue(activity("updateActivityProperty", "").contains("'result':true"));
		// Saves with the fixed flow content from command(), and the answer is the template id.
		return command("saveDiagram", ptid);
	}

	/** The process's author and parameters set on its property pages (the version as the page shows it), published. */
	private String publish(String ptid) throws Exception {
		String process = "/entreflow/editProcessPro_", query = "processdid=" + pdid;
		// The version is read from the basic page and sent back unchanged, so publishing keeps the
		// version the save gave.
		Matcher version = Pattern.compile("name=\"version\" value=\"([^\"]*)\"").matcher(request(process + "getCurProcessBasicPageInfo.action?" + query, null));
		assertTrue(version.find());
		request(process + "updateCurProcessBasicPageInfo.action", query + "&id=" + pdid + "&name=p&author=admin&version=" + version.group(1));
		request(process + "saveTypeDeclarations.action", query + "&inputParamId=in&outParamId=out");
		// the start node is not the starter's work here: the manual activity waits for its performer
		request(process + "updateAdvancePropertyInfo.action", query);
		request(process + "saveProcessPropertyAndClose.action", query);
		// Publishes with the same flow content a save sends, and the answer goes back to the
		// caller as is.
		return command("publishDiagram", ptid);
	}

	/** The process made in the flow designer with a2 and a3 between the first activity and the end: a2 and a3. */
	private String[] threeActivities() throws Exception {
		// flow is the designer URL for this process with componentType left open for each request.
		String designer = RunningProgram.processDesigner(pdid), flow = designer + "&componentType=";
		// the first activity, a2 and a3 before the end
		String a2 = request(flow + "HumanTask&command=create&componentId=" + FORM, null).trim();
		String a3 = request(flow + "HumanTask&command=create&componentId=" + FORM, null).trim();
		// TO_END is retargeted to a2, and the new transitions t2 and t3 chain a2 to a3 and a3
		// onward.
		request(flow + "transition&command=changeTarget&componentId=" + TO_END + "&toActId=" + a2, null);
		request(flow + "transition&command=create&componentId=t2" + pdid + "&fromDID=" + a2 + "&toDID=" + a3, null);
		request(flow + "transition&command=create&componentId=t3" + pdid + "&fromDID=" + a3 + "&toDID=432375828411", null);
		// The saved layout lists every activity and transition, the added ones included, each with
		// a position or empty points.
		request(flow + "flow&command=saveDiagram", "flowContent=" + URLEncoder.encode("{\"activities\":[{\"id\":\"432375828410\",\"x\":1,\"y\":1},{\"id\":\""
				+ MANUAL + "\",\"x\":2,\"y\":1},{\"id\":\"" + a2 + "\",\"x\":3,\"y\":1},{\"id\":\"" + a3 + "\",\"x\":4,\"y\":1},{\"id\":\"432375828411\",\"x\":5,"
				+ "\"y\":1}],\"transitions\":[{\"id\":\"432375828431\",\"points\":[]},{\"id\":\"" + TO_END + "\",\"points\":[]},{\"id\":\"t2" + pdid
				+ "\",\"points\":[]},{\"id\":\"t3" + pdid + "\",\"points\":[]}],\"swimlines\":[]}", "UTF-8"));
		return new String[] { a2, a3 };
	}

	private String activity(String method, String fields) throws Exception {
		// Every activity call names MANUAL as a human task of this process, with the given fields
		// appended to the form.
		return request("/entreflow/editEntreFlowPro_" + method + ".action", "activityId=" + MANUAL + "&containerId=" + pdid
				+ "&processdid=" + pdid + "&type=HumanTask" + fields);
	}

	private String diagram(String command, String ptid) {
		return "/FlowDesignerActionServlet?componentType=flow&command=" + command + "&pdid=" + pdid + "&ptid=" + ptid
				+ "&containerType=process&containerId=" + pdid + "&mode=flow";
	}

	private String command(String command, String ptid) throws Exception {
		// The flow content is the same fixed three activities and two transitions each time, so
		// saves and publishes keep the same layout.
		String activities = "[{\"id\":\"432375828410\",\"x\":1,\"y\":1},{\"id\":\"" + MANUAL + "\",\"x\":2,\"y\":1},{\"id\":\"432375828411\",\"x\":3,\"y\":1}]";
		String transitions = "[{\"id\":\"432375828431\",\"points\":[]},{\"id\":\"" + TO_END + "\",\"points\":[]}]";
		return request(diagram(command, ptid), "flowContent=" + URLEncoder.encode("{\"activities\":" + activities
				+ ",\"transitions\":" + transitions + ",\"swimlines\":[]}", "UTF-8")).trim();
	}

	private JSONArray templates() throws Exception {
		return rows("/process/process_queryProcessList.action?processId=" + pdid);
	}

	private JSONObject monitor(String query) throws Exception {
		return JSONObject.fromObject(request("/MonitorViewerControlServlet?pdid=" + pdid + "&" + query, null));
	}

	private static JSONArray rows(String path) throws Exception {
		// List pages answer JSON whose records are under rows.
		return JSONObject.fromObject(request(path, null)).getJSONArray("rows");
	}

	private static String request(String path, String form) throws Exception {
		return RunningProgram.request(path, form);
	}
}
