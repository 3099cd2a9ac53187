/*
 * Runs office template and task jobs through the running program's actions and servlets and checks
 * the database rows or the JSON they leave. folder adds a flow-template folder under flowRoot and
 * reads back its uuid; most tests start from it or insert template rows directly. importTemplate
 * posts the import as a hand-built multipart body straight to the embedded server's port. An
 * 8-character random id in every name and key keeps each test instance's rows apart.
 */
package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Office jobs as a user runs them through the running program: a document template exported from one folder of the
 * flow templates and imported into another, the business templates' page, and the ready tasks of the flow service with their starter.
 */
public class OfficeTemplatesAndTasksTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own 8-character id.
	 */
	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
	}

	/** A folder under the root of the flow templates; its uuid. */
	private String folder(String name) throws Exception {
		// templateType 2 and parent flowRoot place the folder among the flow templates; its uuid
		// is then looked up by name, so names must be unique, which the id makes them.
		RunningProgram.request("/document/flowTempList_h5AddData.action", "name=" + name + "&desc=d&templateType=2&parentId=flowRoot&color=red");
		return value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = '" + name + "'");
	}

	@Test
	public void aTemplateExportedFromOneFolderIsImportedIntoAnotherOnTheFirstTry() throws Exception {
		// Two folders are made: the template is exported from the first and imported into the
		// second.
		String from = folder("A" + id), to = folder("B" + id), form = "f" + id;
		// The form f+id is catalogued under the source folder and then given a version, a model
		// and the published state, in that order, because each step needs the uuid of the one
		// before it.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + form + "&name=" + form + "&parentId=" + from + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "' and M_PARENT_UUID = '" + from + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + form + "&name=" + form + "&type=14");
		String version = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + version + "&modelXmlContent="
				+ URLEncoder.encode("<mform id='" + form + "' name='" + form + "'><view><form id='form0'/></view></mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + version + "&state=1");
		// The template t+id is saved in the source folder with form f+id as its form.
		assertEquals("true", RunningProgram.request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=t" + id + "&isFormTemplate=1&input001=T"
				+ id + "&tempType=1&radioGroup002=1&radioGroup101=1&tempId=" + from + "&tempCls=1&radioGroup006=1&popupSelectDialog002Val=" + form));
		// The export returns the zip bytes, and these are sent straight back to readCode.
		byte[] zip = RunningProgram.upload("/ImpAndExpTempServlet?flag=export&templateId=t" + id + "&nodeId=" + from, null);
		String read = new String(RunningProgram.upload("/ImpAndExpTempServlet?flag=readCode", zip), "UTF-8");
		// The key is spelled "messgage" as in the servlet's answer.
		assertTrue(read, read.contains("\"messgage\":\"readSuccess\""));
		// The import names a new form g+id for the target folder and gives no flows.
		String page = importTemplate(JSONObject.fromObject(read).getString("fileUuid"), "parentId=" + to, "templateType=1", "formId=g" + id,
				"formName=G" + id, "flowNameAndStr=");
		assertTrue(page, page.contains("导入成功"));
		// One try must make both the template row and the catalog node under the target folder.
		assertEquals("1", value("select count(*) from mo_doc_template where C_PARENT_UUID = '" + to + "' and C_FORM_UUID = 'g" + id + "'"));
		assertEquals("1", value("select count(*) from MF_TMPL_CATALOG where M_PARENT_UUID = '" + to + "' and M_MID = 'g" + id + "'"));
	}

	@Test
	public void aTemplateFileWhoseNameHoldsQuotesIsReadWithThatName() throws Exception {
		// A zip is built in memory with a single template.xml whose name attribute holds &quot;
		// entities.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream entries = new ZipOutputStream(zip);
		entries.putNextEntry(new ZipEntry("template/template.xml"));
		entries.write(("<template><formTemplate formUuid=\"g4f" + id + "\" templateName=\"Form &quot;A&quot; " + id
				+ "\"/><flowTemplates/></template>").getBytes("UTF-8"));
		entries.close();
		String read = new String(RunningProgram.upload("/ImpAndExpTempServlet?flag=readCode", zip.toByteArray()), "UTF-8");
		// The file that readCode keeps under /uploadFiles, named after fileUuid plus
		// "_template.zip", is deleted after the read.
		new File(RunningProgram.context().getServletContext().getRealPath("/uploadFiles"), read.replaceAll("(?s).*\"fileUuid\":\"([^\"]*)\".*", "$1")
				+ "_template.zip").delete();
		// formInfo maps the form uuid to its name with the entities turned back into real quotes.
		assertEquals("Form \"A\" " + id, JSONObject.fromObject(read).getJSONObject("formInfo").getString("g4f" + id));
	}

	@Test
	public void theBusinessTemplatesPageListsATemplateOfABusinessFolder() throws Exception {
		// The template row goes directly into a new folder, with status 1, type 2, importance 2
		// and public set to 1.
		TestDatabase.execute("insert into mo_doc_template (C_UUID, C_PARENT_UUID, C_TEMPLATE_NAME, C_TEMPLATE_STATUS, C_TYPE, C_IMPORTANCE, C_IS_PUBLIC)"
				+ " values ('l" + id + "', '" + folder("L" + id) + "', 'Listed " + id + "', 1, 2, 2, 1)");
		String page = RunningProgram.request("/document/flowTempList_loadData.action", null);
		assertTrue(page, page.contains("Listed " + id));
	}

	@Test
	public void theBusinessTemplatesPageListsATemplateWithAFlowTemplateUnderIt() throws Exception {
		// The second row's parent is the first template, so a template sits under a template.
		TestDatabase.execute("insert into mo_doc_template (C_UUID, C_PARENT_UUID, C_TEMPLATE_NAME, C_TEMPLATE_STATUS, C_TYPE, C_IMPORTANCE, C_IS_PUBLIC)"
				+ " values ('g4t" + id + "', '" + folder("g4F" + id) + "', 'Listed " + id + "', 1, 2, 2, 1), ('g4w" + id + "', 'g4t" + id
				+ "', 'Flow " + id + "', 1, 2, 2, 1)");
		try {
			String page = RunningProgram.request("/document/flowTempList_loadData.action", null);
			assertTrue(page, page.contains("Listed " + id));
		} finally {
			// The nested row is deleted even when the assertion fails, so it does not stay for
			// later page loads.
			TestDatabase.execute("delete from mo_doc_template where C_UUID = 'g4w" + id + "'");
		}
	}

	@Test
	public void theTemplatesPageNamesTheTopDocumentCategoryOfATemplateInASubCategory() throws Exception {
		// Category g4D is made under root, and g4E is made inside it.
		RunningProgram.request("/document/flowTempList_h5AddData.action", "name=g4D" + id + "&desc=d&templateType=1&parentId=root&color=red");
		String top = value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = 'g4D" + id + "'");
		RunningProgram.request("/document/flowTempList_h5AddData.action", "name=g4E" + id + "&desc=d&templateType=1&parentId=" + top + "&color=red");
		// The document template is placed in the sub-category g4E.
		TestDatabase.execute("insert into mo_doc_template (C_UUID, C_PARENT_UUID, C_TEMPLATE_NAME, C_ISFORMTEMPLATE) values ('g4d" + id + "', '"
				+ value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = 'g4E" + id + "'") + "', 'Document " + id + "', 1)");
		String page = RunningProgram.request("/document/flowTempList_query.action", null);
		// The row must name the top category g4D next to the document's link, not the
		// sub-category.
		assertTrue(page, page.matches("(?s).*<td>g4D" + id + "</td><td><a [^>]*>Document " + id + "</a>.*"));
	}

	@Test
	public void aReadyTaskOfTheFlowServiceNamesItsStarter() throws Exception {
		// The task is tied to a flow through EXATTRIBUTEA, the flow to a plate through C_PLATE_ID,
		// and the plate to a template row that has a form.
		TestDatabase.execute("insert into mo_doc_template (C_UUID, C_FORM_UUID) values ('p" + id + "', 'form" + id + "')");
		TestDatabase.execute("insert into mo_flow_biz_info (C_UUID, C_PLATE_ID, C_TITLE, C_START_TIME) values ('b" + id + "', 'p" + id
				+ "', 'Request " + id + "', now())");
		TestDatabase.execute("insert into wf_ins_task (TASK_IID, PROCESS_INS_ID, USER_ID, STARTER_ID, STATUS, ASSIGN_TYPE, RECEIVED_DATE, EXATTRIBUTEA)"
				+ " values ('k" + id + "', 'i" + id + "', 'admin', 'admin', 1, 1, now(), 'b" + id + "')");
		String token = JSONObject.fromObject(RunningProgram.request("/flowService", "command=getToken&data="
				+ URLEncoder.encode("{\"logonName\":\"admin\",\"password\":\"admin\"}", "UTF-8"))).getString("data");
		// Up to 500 tasks are asked for so that this run's task is among them.
		JSONArray tasks = JSONObject.fromObject(RunningProgram.request("/flowService", "command=getReadyTasks&token=" + token + "&data="
				+ URLEncoder.encode("{\"type\":\"pc\",\"num\":\"500\",\"startNum\":\"0\"}", "UTF-8"))).getJSONObject("data").getJSONArray("flowData");
		String starter = null;
		for (int i = 0; i < tasks.size(); i++) {
			// The starter of the task k+id is kept, or null if that task is absent; the expected
			// name is "Administrator".
			starter = ("k" + id).equals(tasks.getJSONObject(i).getString("taskId")) ? tasks.getJSONObject(i).getString("starter") : starter;
		}
		assertEquals("Administrator", starter);
	}

	/** The import of an uploaded template file, its fields sent as the parts of a multipart form; the answer's page. */
	private static String importTemplate(String fileUuid, String... fields) throws Exception {
		// The port is read from the first connector of the embedded server, and the import is
		// posted straight to it.
		int port = ((ServerConnector) RunningProgram.context().getServer().getConnectors()[0]).getLocalPort();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ImpAndExpTempServlet?flag=import&fileUuid="
				+ fileUuid).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=fieldboundary");
		StringBuilder body = new StringBuilder();
		for (String field : fields) {
			// Each field is split only at its first "=", so a value may hold "=" and may be empty,
			// as "flowNameAndStr=" is.
			String[] pair = field.split("=", 2);
			body.append("--fieldboundary\r\nContent-Disposition: form-data; name=\"" + pair[0] + "\"\r\n\r\n" + pair[1] + "\r\n");
		}
		OutputStream out = connection.getOutputStream();
		// The closing boundary follows the last part, with the whole body sent as UTF-8.
		out.write((body + "--fieldboundary--\r\n").getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// The answer is read byte by byte until the end of the stream and decoded as UTF-8.
		for (int n; (n = in.read()) >= 0;) {
			answer.write(n);
		}
		return answer.toString("UTF-8");
	}
}
