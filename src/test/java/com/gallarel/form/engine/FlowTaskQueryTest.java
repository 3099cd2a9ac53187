/*
 * Drives the running program over HTTP: it logs on, deploys and starts a process, registers
 * FlowAction as a catalog service, publishes a form whose button calls queryTasks, then posts that
 * button and looks for the started process in the grid. Each step needs the one before, because
 * later requests use uuids read back from the database after the earlier ones.
 */
package com.gallarel.form.engine;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;

import org.junit.Test;

/**
 * The task query of FlowAction, called by a form's button through a class logic service, lists the user's tasks
 * whose process name holds the name typed.
 */
public class FlowTaskQueryTest {
	/**
	 * A base-36 timestamp suffix keeps the module, form, service and process ids of each run apart
	 * in a shared database.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@Test
	public void theTasksOfAProcessNameAreListed() throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule("fq" + RUN, ""), form = "fqf" + RUN;
		RunningProgram.processDesigner("fqp" + RUN);
		// Starting the deployed process once gives the logged-on user the task that the query
		// later lists.
		RunningProgram.request("/MonitorViewerControlServlet?step=start&pdid=fqp" + RUN, null);
		// Registers a catalog service whose location is FlowAction under the mid fqs plus the run
		// suffix, the name the form's operation gives as its service.
		RunningProgram.request("/catalog/catalog_addComponent.action", "type=15&comType=2&isPublic=1&mid=fqs" + RUN + "&name=fqs" + RUN
				+ "&serviceLocation=com.gallarel.form.engine.FlowAction&parentId=" + module);
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&isPublic=1&mid=" + form + "&name=" + form + "&parentId=" + module);
		// The catalog node uuid, and below it the form version uuid, are read back from the tables
		// because the next requests must name them.
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "type=14&nodeUuid=" + node + "&mid=" + form + "&name=" + form);
		String version = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		String entity = " type='sdo' entity='com.gallarel.commonservice.process.humantask.Task'";
		// the query button calls queryTasks; its one transition, by a code that nothing returns, keeps the page and its rows
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + version + "&modelXmlContent=" + URLEncoder.encode("<mform id='"
				+ form + "' name='" + form + "'><view><form id='form0'><input id='processName'/><button id='query' value='Query' actionStr="
				+ "'#{FormAction.doAction}'><action id='queryTasks'><operations><operation name='queryTasks' service='fqs" + RUN + "' method='queryTasks'"
				+ " type='javabean'/></operations><transitions><transition conditionType='code' condition='other' target='" + form + "' targetType='form'/>"
				+ "</transitions></action></button><QueryList id='list'><QueryForm id='QueryForm001' autoLoadData='false'" + entity + "/><DataGrid id="
				+ "'grid' dataProvider='QueryForm001'" + entity + "><DataRow id='row'><DataCell id='cell' isProperty='true' propertyName='processName'/>"
				+ "</DataRow></DataGrid></QueryList></form></view></mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "state=1&uuid=" + version);
		// The form page is loaded once before the button is posted to it.
		RunningProgram.request("/" + form + ".rform", null);
		// matrix_command_id names the pressed button query, and processName carries the typed text
		// Process, which the expected task's process name newProcess contains.
		String page = RunningProgram.request("/" + form + ".rform", "form0=form0&matrix_command_id=query&query=Query&processName=Process");
		assertTrue(page, page.contains("processName:'newProcess'"));
	}
}
