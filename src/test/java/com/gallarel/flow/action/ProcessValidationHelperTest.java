/*
 * Tests process validation two ways: on a bare in-memory WorkflowProcess, and through the running
 * server's designer servlet. Both ways answer a JSON object whose "validations" array holds
 * desc/location pairs. The server tests log on, create a process template under a fresh id, and
 * load its diagram from the database. Then they publish or save a diagram posted as a URL-encoded
 * flowContent JSON. Each server test suffixes its process definition id with System.nanoTime so
 * that templates left in the test database from earlier runs never collide with it.
 */
package com.gallarel.flow.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;
import com.gallarel.template.object.process.WorkflowProcess;

import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class ProcessValidationHelperTest {

	@Test
	public void unnamedProcessWithoutStartActivityIsReportedAsJson() {
		// Id "p1" with an empty name, so the location built as code plus name ends right after
		// "名称:".
		WorkflowProcess process = new WorkflowProcess("p1", "");
		String json = new ProcessValidationHelper().validate(process);
		JSONArray validations = JSONObject.fromObject(json).getJSONArray("validations");
		assertEquals("流程名称不能为空", validations.getJSONObject(0).getString("desc"));
		assertEquals("流程:编码p1,名称:", validations.getJSONObject(0).getString("location"));
		// Checked by substring rather than by index, so the test does not depend on where this
		// entry falls in the array.
		assertTrue(json.contains("流程必须包含一个启动环节"));
	}

	@Test
	public void aRefusedPublishAnswersTheFailedChecksOfAnActivityAddedOnTheDesignerPage() throws Exception {
		RunningProgram.logOn();
		String pdid = "pvh" + System.nanoTime();
		RunningProgram.request("/process/process_createProcessTmpl.action?processId=" + pdid, null);
		// The designer URL needs the template's package tid, which is read back from
		// WF_TMPL_PACKAGE because the create action's answer is not parsed.
		String designer = "/FlowDesignerActionServlet?containerType=process&containerId=" + pdid + "&pdid=" + pdid + "&mode=flow&ptid="
				+ TestDatabase.value("select PACKAGE_TID from WF_TMPL_PACKAGE where PACKAGE_DID = '" + pdid + "'");
		// Loads the stored diagram first, as the designer page does, before any activity is
		// created on it.
		RunningProgram.request(designer + "&componentType=flow&command=loadDiagram&fromDB=true", null);
		// The create command answers the new activity's id, trimmed of whitespace, and that id is
		// reused as the activity id in the posted diagram.
		String added = RunningProgram.request(designer + "&componentType=HumanTask&command=create", null).trim();
		// A diagram holding only that human activity, with no transitions or swimlanes, so
		// publishing is expected to be refused.
		String answer = RunningProgram.request(designer + "&componentType=flow&command=publishDiagram", "flowContent=" + URLEncoder.encode(
				"{\"activities\":[{\"id\":\"" + added + "\",\"x\":100,\"y\":250}],\"transitions\":[],\"swimlines\":[]}", "UTF-8"));
		JSONArray validations = JSONObject.fromObject(answer).getJSONArray("validations");
		JSONObject integration = new JSONObject();
		integration.put("desc", "人工活动未设置集成组件");
		integration.put("location", "人工活动:编码" + added + ",名称:人工活动");
		// JSONArray.contains compares entries by content, so the expected entry is built with the
		// same two keys; the whole answer serves as the failure message.
		assertTrue(answer, validations.contains(integration));
	}

	@Test
	public void savingAProcessAgainKeepsTheTemplateThatARunningInstanceRunsOn() throws Exception {
		RunningProgram.logOn();
		String pdid = "pvh" + System.nanoTime();
		// The HTML5 create action answers JSON, so the template id is read from its "ptid" key
		// instead of from the database.
		String ptid = JSONObject.fromObject(RunningProgram.request("/process/process_h5CreateProcessTmpl.action?processId=" + pdid, null)).getString("ptid");
		String designer = "/FlowDesignerActionServlet?componentType=flow&containerType=process&containerId=" + pdid + "&pdid=" + pdid + "&mode=flow&ptid=" + ptid;
		RunningProgram.request(designer + "&command=loadDiagram&fromDB=true", null);
		// Starts an instance of the process before saving, so an instance references the template
		// id that exists now.
		RunningProgram.request("/MonitorViewerControlServlet?pdid=" + pdid + "&step=start", null);
		String saved = RunningProgram.request(designer + "&command=saveDiagram", "flowContent=" + URLEncoder.encode("{\"activities\":[{\"id\":\"432375828421\",\"x\":250,"
				+ "\"y\":100}],\"transitions\":[{\"id\":\"432375828431\",\"points\":[]},{\"id\":\"432375828432\",\"points\":[]}],\"swimlines\":[]}", "UTF-8")).trim();
		// A numeric id that differs from ptid shows the save wrote a new template instead of
		// overwriting the one the instance runs on.
		assertTrue(saved, saved.matches("\\d+") && !saved.equals(ptid));
		// the instance still finds its template
		assertEquals("1", TestDatabase.value("select count(*) from WF_TMPL_PROCESS p, WF_INS_PROCESS i where p.PROCESS_TID = i.PROCESS_TMPL_ID and i.PROCESS_DEF_ID = '" + pdid + "'"));
	}
}
