/*
 * Runs surveys end to end: prepare builds, once, a flow with an audit step, a survey form whose
 * depSelect field is bound to the survey's departments, and three departments with one user each.
 * post reads a form page, sends back its hidden fields together with the given pairs, and send
 * uses it to start a survey on CreateSynProcess. The tests then check stored fields, the
 * not-yet-answered and voter lists, the audit's messages and a kept answer. RUN, prefixed "sj",
 * keeps this class's keys apart from other runs and classes.
 */
package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.execute;
import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A survey as the office runs it through the program: started from a form made in the console whose department
 * field (the office's depSelect) names the departments it goes to, its subjects added on the survey's subject page
 * (EditSurverySubject) and answered on the survey's page.
 */
public class SurveyJobsTest {
	/**
	 * "sj" plus the base-36 time in milliseconds; every department, user, flow and survey id is
	 * built from it.
	 */
	private static final String RUN = "sj" + Long.toString(System.currentTimeMillis(), 36);

	@BeforeClass
	public static void prepare() throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule(RUN, "");
		// start, the starter's activity, an audit, end
		String designer = RunningProgram.processDesigner("p" + RUN);
		// The created activity's trimmed id is the audit; the transition 432375828432 is then
		// pointed at it, and a new transition leads from it to the activity listed last in the
		// saved layout.
		String audit = RunningProgram.request(designer + "&componentType=HumanTask&command=create&componentId=432375828420", null).trim();
		RunningProgram.request(designer + "&componentType=transition&command=changeTarget&componentId=432375828432&toActId=" + audit, null);
		RunningProgram.request(designer + "&componentType=transition&command=create&componentId=t" + RUN + "&fromDID=" + audit + "&toDID=432375828411", null);
		// Every activity and transition is placed in the saved layout, the new ones included, so
		// they are kept.
		RunningProgram.request(designer + "&componentType=flow&command=saveDiagram", "flowContent=" + URLEncoder.encode("{\"activities\":["
				+ "{\"id\":\"432375828410\",\"x\":1,\"y\":1},{\"id\":\"432375828421\",\"x\":1,\"y\":1},{\"id\":\"" + audit + "\",\"x\":1,\"y\":1},"
				+ "{\"id\":\"432375828411\",\"x\":1,\"y\":1}],\"transitions\":[{\"id\":\"432375828431\",\"points\":[]},{\"id\":\"432375828432\","
				+ "\"points\":[]},{\"id\":\"t" + RUN + "\",\"points\":[]}],\"swimlines\":[]}", "UTF-8"));
		// The variable name must match the one the form XML binds its fields through.
		String form = "f" + RUN, variable = "surveryInfoBoEntityVar";
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + form + "&name=" + form + "&parentId=" + module + "&isPublic=1");
		// The node is found by mid alone, which RUN keeps unique.
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + form + "&name=" + form + "&type=14");
		String uuid = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// The hidden surveryMBizId defaults to the invesInfoId parameter, so the survey id reaches
		// the saved survey; publicDep binds the depSelect field to the survey's publicDep.
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + uuid + "&modelXmlContent=" + URLEncoder.encode("<mform id='"
				+ form + "' name='" + form + "'><formVariables><formVariable id='" + variable + "' name='" + variable + "' type='DataObject' entity="
				+ "'comprehensive.survery.surverymodule.SurveryInfoBo' initType='autoLoad' initValue='#{param.invesInfoId}'/></formVariables><view>"
				+ "<form id='form0'><inputHidden id='surveryMBizId' value='#{" + variable + ".mBizId}' defaultValue='#{param.invesInfoId}'/><input id='title'"
				+ " value='#{" + variable + ".title}'/><CustomComponent id='publicDep' customType='depSelect' propertyA='#{" + variable + ".publicDep}'/>"
				+ "</form></view></mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + uuid + "&state=1");
		// c lies under a
		for (String dep : new String[] { "a", "b", "c" }) {
			// Departments a and b sit under root, and c sits under a.
			execute("INSERT INTO MF_ORG_DEP (SEQUENCE_ID, DEP_ID, PARENT_ID, DEP_NAME, DEP_INDEX, IS_DELETED) VALUES ('" + dep + RUN + "', '" + dep + RUN
					+ "', '" + (dep.equals("c") ? "a" + RUN : "root") + "', 'Dep " + dep + "', 1, 0)");
			// Each department gets one user, u plus the department letter plus RUN, with password
			// "p".
			execute("INSERT INTO MF_ORG_USER (USER_ID, USER_NO, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) VALUES ('u" + dep + RUN + "', 'u" + dep + RUN
					+ "', 'User " + dep + RUN + "', 'u" + dep + RUN + "', 'p', 'root')");
			// Each user belongs only to the department of the same letter.
			execute("INSERT INTO MF_USER_IN_ORG (C_UUID, USER_ID, DEP_ID, USER_INDEX, C_CREATE_DATE) VALUES (UUID(), 'u" + dep + RUN + "', '" + dep + RUN
					+ "', 0, NOW())");
		}
	}

	/** The page at that link posted as its form posts it (to the form, with its hidden fields) and these fields; the answer. */
	private static String post(String link, String... fields) throws Exception {
		// The form is posted the way its page would post it: every hidden input is copied back
		// with its &amp; turned into &, and then the given name/value pairs are added, so fields
		// must come in pairs.
		StringBuilder form = new StringBuilder("form0=form0");
		// The regex accepts either order of the id and type attributes, so group 1 or group 2
		// holds the id.
		Matcher hidden = Pattern.compile("<input (?:id=\"([^\"]*)\" type=\"hidden\"|type=\"hidden\" id=\"([^\"]*)\") name=\"[^\"]*\" value=\"([^\"]*)\"")
				.matcher(RunningProgram.request(link, null));
		while (hidden.find()) {
			form.append("&" + (hidden.group(1) != null ? hidden.group(1) : hidden.group(2)) + "=" + URLEncoder.encode(hidden.group(3).replace("&amp;", "&"), "UTF-8"));
		}
		for (int i = 0; i < fields.length; i += 2) {
			form.append("&" + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		// The post goes to the link with its query string removed; for example, "/X.rform?a=1"
		// posts to "/X.rform".
		return RunningProgram.request(link.replaceAll("\\?.*", ""), form.toString());
	}

	/** A survey started from the form and sent, its department field holding those names and ids; its id. */
	private static String send(String survey, String names, String ids) throws Exception {
		// The survey id serves as both mFlowBizId and invesInfoId; names are given comma-separated
		// and ids semicolon-separated, as the callers pass them.
		post("/CreateSynProcess.rform?mFlowBizId=" + survey + "&invesInfoId=" + survey + "&formId=f" + RUN + "&mBizId=&pdid=p" + RUN + "&sysType=4",
				"p_title", survey, "title", survey, "publicDep", names, "publicDepId", ids, "matrix_command_id", "button001", "button001", "发送");
		return survey;
	}

	@Test
	public void theDepartmentFieldsNamesAreStoredWithTheSurvey() throws Exception {
		String survey = send("s1" + RUN, "Dep a", "a" + RUN);
		// The department name is stored as sent, and the stored id gains ":2" after "a"+RUN.
		assertEquals("Dep a a" + RUN + ":2", value("select concat_ws(' ', C_PUBLIC_DEP, C_PUBLIC_DEP_ID) from MO_SURVERY_INFO_BO where C_MBIZ_ID = '"
				+ survey + "'"));
	}

	@Test
	public void theUsersOfEachDepartmentChosenHaveYetToAnswer() throws Exception {
		String survey = send("s2" + RUN, "Dep b,Dep c", "b" + RUN + ";c" + RUN);
		// Both chosen departments' users are listed, joined by a comma.
		assertEquals("User b" + RUN + ",User c" + RUN, RunningProgram.request("/investigation/investigation_showNotVote.action?invesInfoId=" + survey, null));
	}

	@Test
	public void aUserOfTwoDepartmentsChosenWhoAnsweredIsNotListed() throws Exception {
		// x of both departments has answered, y of the first has not
		for (String dep : new String[] { "g5d", "g5e" }) {
			// Two further departments, g5d and g5e, are added under root.
			execute("INSERT INTO MF_ORG_DEP (SEQUENCE_ID, DEP_ID, PARENT_ID, DEP_NAME, DEP_INDEX, IS_DELETED) VALUES ('" + dep + RUN + "', '" + dep + RUN
					+ "', 'root', 'Dep " + dep + "', 1, 0)");
		}
		for (String user : new String[] { "g5x", "g5y" }) {
			execute("INSERT INTO MF_ORG_USER (USER_ID, USER_NO, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) VALUES ('" + user + RUN + "', '" + user + RUN
					+ "', 'User " + user + RUN + "', '" + user + RUN + "', 'p', 'root')");
		}
		// x belongs to g5d and g5e, and y belongs only to g5d.
		execute("INSERT INTO MF_USER_IN_ORG (C_UUID, USER_ID, DEP_ID, USER_INDEX, C_CREATE_DATE) VALUES (UUID(), 'g5x" + RUN + "', 'g5d" + RUN + "', 0, NOW()),"
				+ " (UUID(), 'g5y" + RUN + "', 'g5d" + RUN + "', 1, NOW()), (UUID(), 'g5x" + RUN + "', 'g5e" + RUN + "', 0, NOW())");
		String survey = send("g5s" + RUN, "Dep g5d,Dep g5e", "g5d" + RUN + ";g5e" + RUN);
		// Only x has a result for the survey.
		execute("INSERT INTO MO_INVESTIGATION_RESULT_BO (C_UUID, C_INVES_INFO_ID, C_RESULT, C_TYPE, C_USER_ID, C_JOIN_DATE) VALUES (UUID(), '" + survey
				+ "', 'Yes', 2, 'g5x" + RUN + "', NOW())");
		// y alone is listed; x appears neither once nor once for each department.
		assertEquals("User g5y" + RUN, RunningProgram.request("/investigation/investigation_showNotVote.action?invesInfoId=" + survey, null));
	}

	@Test
	public void theSecondPageOfTheVotersOfANameShowsTheSecondVoter() throws Exception {
		// The results refer to a survey id that has no survey row, and the voters are ub and uc.
		String survey = "g5v" + RUN;
		for (String user : new String[] { "b", "c" }) {
			// b's join time is a day later than c's.
			execute("INSERT INTO MO_INVESTIGATION_RESULT_BO (C_UUID, C_INVES_INFO_ID, C_RESULT, C_TYPE, C_USER_ID, C_JOIN_DATE) VALUES (UUID(), '" + survey
					+ "', 'Yes', 2, 'u" + user + RUN + "', '2030-01-0" + (user.equals("b") ? 2 : 1) + " 10:00:00')");
		}
		// The name RUN matches both users; offset 1 with limit 1 asks for the second row.
		String page = RunningProgram.request("/investigation/investigation_showSurveryVote.action?invesInfoId=" + survey + "&userName=" + RUN
				+ "&offset=1&limit=1", null);
		// Total 2 with uc on the second row means the later joiner b comes first; the join time is
		// shown to the minute, with the voter's department.
		assertEquals("{\"total\":\"2\",\"rows\":[{\"userId\":\"uc" + RUN + "\",\"userName\":\"User c" + RUN + "\",\"joinDate\":\"2030-01-01 10:00\","
				+ "\"depName\":\"Dep c\"}]}", page);
	}

	@Test
	public void aSurveyAuditedToItsEndLeavesItsMessageToTheUsersOfItsDepartments() throws Exception {
		// The survey goes to departments a and b.
		String survey = send("s4" + RUN, "Dep a,Dep b", "a" + RUN + ";b" + RUN);
		// The audit page's message URL for this survey is found, and the audit is submitted with
		// radioGroup001 set to 2.
		post("/" + value("select M_URL from MF_MESSAGE where M_URL like 'FlowSurveyAuditPage.rform?invesInfoId=" + survey + "&%'"), "radioGroup001", "2",
				"matrix_command_id", "submitTask", "submitTask", "提交");
		// The messages reach ua and ub, and also uc, whose department c lies under a.
		assertEquals("ua" + RUN + ",ub" + RUN + ",uc" + RUN, value("select group_concat(M_USER_ID order by M_USER_ID) from MF_MESSAGE where M_URL ="
				+ " 'office/survery/QuestionsList.jsp?invesInfoId=" + survey + "'"));
	}

	@Test
	public void theAnswerToATextSubjectIsKept() throws Exception {
		String survey = "s3" + RUN;
		// A subject "Why?" of type 2 is added on the subject page for a survey id that has no
		// survey row.
		post("/EditSurverySubject.rform?invesInfoId=" + survey, "invesInfoId", survey, "subjectTitle", "Why?", "subjectType", "2", "matrix_command_id",
				"subjectButton", "subjectButton", "添加题目");
		String subject = value("select C_UUID from mo_suevery_subject_info_bo where C_INVES_INFO_ID = '" + survey + "'");
		// The answer is posted as the field named by the subject's uuid followed by "_disscus".
		RunningProgram.request("/investigation/investigation_saveInvestigationQuestion.action", "invesInfoId=" + survey + "&" + subject
				+ "_disscus=Because");
		// The text is kept as the result of that subject.
		assertEquals("Because", value("select C_RESULT from MO_INVESTIGATION_RESULT_BO where C_INVES_SUBJECT_ID = '" + subject + "'"));
	}
}
