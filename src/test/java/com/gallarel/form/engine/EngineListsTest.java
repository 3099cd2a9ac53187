package com.gallarel.form.engine;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;

import org.junit.Test;

/**
 * The workflow engine's lists: forms whose query form names the engine's data processors, on the
 * designer's default data type (sdo) and editable grid, list the rows under the engine's names,
 * with their conditions and pages.
 */
public class EngineListsTest {
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	/** A published form listing the processor's rows; its query field input001 has that key. */
	private static void publish(String module, String mid, String processor, String entity, String key, String cell, String paging)
			throws Exception {
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module
				+ "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		String entityOf = " type='sdo' entity='com.gallarel.commonservice.process." + entity + "'";
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + URLEncoder.encode(
				"<mform id='" + mid + "' name='" + mid + "'><view><form id='form0'><QueryList id='list'><QueryForm id='QueryForm001'" + entityOf
						+ paging + " dataProcessor='com.gallarel.form.engine." + processor + "'><input id='input001'><QueryItem id='QueryItem001' key='"
						+ key + "' operator='equal'/></input></QueryForm><DataGrid id='grid' canEdit='true' dataProvider='QueryForm001'" + entityOf
						+ "><DataRow id='row'><DataCell id='cell' isProperty='true' propertyName='" + cell + "'/></DataRow></DataGrid></QueryList>"
						+ "</form></view></mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}

	@Test
	public void theEngineListsShowTheirRowsByTheEngineNamesWithTheirConditionsAndPages() throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule("el" + RUN, ""), pdid = "p" + RUN;
		RunningProgram.processDesigner(pdid);
		for (int i = 0; i < 2; i++) {
			RunningProgram.request("/MonitorViewerControlServlet?step=start&pdid=" + pdid, null);
		}
		publish(module, "lt" + RUN, "ProcessTmplDataProcessor", "processdef.ProcessTemplate", "pdid", "name", "");
		String templates = RunningProgram.request("/lt" + RUN + ".rform?input001=" + pdid, null);
		// the paginator's total ends its call
		assertTrue(templates, templates.contains("pdid:'" + pdid + "'") && templates.contains("name:'newProcess'") && templates.contains("'grid',1)"));
		// the second of the starter's two tasks, one a page, in the order of their ids
		publish(module, "lk" + RUN, "TaskDataProcessor", "humantask.Task", "pdid", "taskId", " pagination='true' perPageCount='1' currentPageNumber='2'");
		String tasks = RunningProgram.request("/lk" + RUN + ".rform?sort=taskId&order=asc&input001=" + pdid, null);
		String second = value("select max(TASK_IID) from WF_INS_TASK where PROCESS_DEF_ID = '" + pdid + "'");
		assertTrue(tasks, tasks.contains("taskId:'" + second + "'") && tasks.contains("'grid',2)"));
	}
}
