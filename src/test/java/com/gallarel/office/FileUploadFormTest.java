/*
 * Publishes one form over entity RUN.Doc with several file components, then posts hand-built
 * multipart saves to its classic page (.rform), its HTML5 page (.mform?mHtml5Flag=true) and
 * FileInputServlet. The checks read mo_file_manage, the entity table, the pages and the files on
 * disk. post writes the multipart body itself and content derives each file's bytes from its file
 * name, so stored and downloaded bytes can be compared against the same function. The tests share
 * the published form and RUN. One test changes the shared upload path and restores it in a finally
 * block, and the class removes the web folder named after RUN once all tests are done.
 */
package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.MFormPropertiesImpl;
import com.gallarel.servlet.RunningProgram;

/**
 * A form of the office's file components as the designer makes them (multiFile, and singleFile as a multiFile of one
 * file) over an entity keyed by mBizId, whose hidden mBizId names the record: its pages post multipart, the files
 * posted with a save are stored under the record, listed when it is opened again, downloaded and deleted.
 */
public class FileUploadFormTest {
	/**
	 * Suffix for the module, entity, table, form and record keys of this run; it is the current
	 * millisecond count in base 36.
	 */
	private static final String RUN = "up" + Long.toString(System.currentTimeMillis(), 36);
	/**
	 * %1$s is replaced by RUN throughout. The hidden mBizId falls back to a new UUID,
	 * multiFileUpload001 carries annexSize 1 for the size test, and fileUpload001 and
	 * multiFileUpload002 store under /RUN, the folder that removeTheWebFolder deletes. The button
	 * saves doc and then returns to the same form.
	 */
	private static final String FORM = "<mform id='%1$s' name='%1$s'><formVariables><formVariable id='doc' name='doc' type='DataObject'"
			+ " entity='%1$s.Doc' initType='autoLoad' initValue='#{param.mBizId}'/></formVariables><view><form id='form0' isMulti='true'>"
			+ "<inputHidden id='mBizId' value='#{doc.mBizId}' defaultValue='#{FormValue.UUID}'/><input id='input001' value='#{doc.title}'/>"
			+ "<CustomComponent id='CustomComponent001' customType='multiFile'/><CustomComponent id='CustomComponent002' customType='multiFile'"
			+ " propertyB='1'/><multiFileUpload id='multiFileUpload001' annexSize='1'/><fileUpload id='fileUpload001' storeType='file' fileRootPath='/%1$s'"
			+ " entity='office.common.filemanage.FileManageBo' fileId='uuid' fileName='fileName' length='fileSize' type='fileType'/><multiFileUpload"
			+ " id='multiFileUpload002' storeType='file' fileRootPath='/%1$s'/><button id='button001' value='Save' actionStr='#{FormAction.doAction}'><action id='save'><operations>"
			+ "<operation name='save' service='DataService' method='saveOrUpdate' type='javabean'><input><part name='arg0' initType='Object'"
			+ " value='#{doc}'/></input></operation></operations><transitions><transition target='%1$s' targetType='form' condition='*'/>"
			+ "</transitions></action></button></form></view></mform>";

	/**
	 * Each step reads back, by name, the uuid the next step needs: the entity, its properties with
	 * the table RUN_DOC, the catalog node, the form version, the model, and state 1 to publish it.
	 */
	@BeforeClass
	public static void publishForm() throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule(RUN, "");
		// keyStrategy assigned, so the record is stored under the mBizId that post sends.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Doc&name=Doc&parentId=" + module
				+ "&isPublic=1&state=1&tableName=" + RUN + "_DOC&keyStrategy=assigned&cacheType=none");
		// Two columns: the key mBizId (C_MBIZID, 64 characters) and title (C_TITLE).
		String rows = "{\"mid\":\"mBizId\",\"colName\":\"C_MBIZID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true},"
				+ "{\"mid\":\"title\",\"colName\":\"C_TITLE\",\"type\":1,\"length\":100,\"isCol\":true}";
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entity=" + RUN
				+ ".Doc&entityUuid=" + value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = '" + RUN + ".Doc'") + "&g_data_rows="
				+ URLEncoder.encode(rows, "UTF-8"));
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + RUN + "&name=" + RUN + "&parentId=" + module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + RUN + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + RUN + "&name=" + RUN + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent="
				+ URLEncoder.encode(String.format(FORM, RUN), "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}

	@AfterClass
	public static void removeTheWebFolder() throws Exception {
		// The path is relative, so it resolves from the working directory the tests run in.
		File folder = new File("src/main/webapp/" + RUN);
		if (folder.exists()) {
			// Reverse order puts children ahead of their folders, because File.delete fails on a
			// folder that still has files in it.
			Files.walk(folder.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void theFileInputKeepsItsFilesInTheUploadFolder() throws Exception {
		// The first post stores under target/upload/flow/ and answers with the file's uuid,
		// possibly quoted, which names the file on disk along with its extension.
		String upload = "/FileInputServlet?componentId=files&filePath=";
		String uuid = post(upload + URLEncoder.encode("target/upload/flow/", "UTF-8") + "&mFlowBizId=f" + RUN, "f" + RUN, "files_fileInput1", "a.txt");
		assertArrayEquals(content("a.txt"), Files.readAllBytes(Paths.get("target/upload/flow/" + uuid.replace("\"", "") + ".txt")));
		// The same post with ../../ appended to the path; no file row may be recorded for its key
		// g+RUN.
		post(upload + URLEncoder.encode("target/upload/flow/../../", "UTF-8") + "&mFlowBizId=g" + RUN, "g" + RUN, "files_fileInput1", "a.txt");
		assertEquals("nothing is stored outside the upload folder", "0", value("select count(*) from mo_file_manage where C_M_BIZ_ID = 'g" + RUN + "'"));
	}

	@Test
	public void aPageThatTheServerWouldRunIsNotStoredInTheWebFolder() throws Exception {
		// the designer's upload components store in their root path in the web folder, the office's when the setting names it
		String setting = MFormContext.getFormProperties().getFileUploadPath();
		((MFormPropertiesImpl) MFormContext.getFormProperties()).setFileUploadPath("/" + RUN);
		// The finally puts back the upload path saved above, because the form properties from
		// MFormContext are shared by the whole running program and by later tests.
		try {
			// Both page kinds and both designer components must answer a p.jsp upload with the
			// refusal text.
			for (String page : new String[] { ".mform?mHtml5Flag=true", ".rform" }) {
				for (String field : new String[] { "fileUpload001", "multiFileUpload002_file_0" }) {
					assertTrue(page + " " + field, post("/" + RUN + page, "hp" + RUN, field, "p.jsp").contains("jsp类型的文件不允许上传"));
				}
			}
			// A jsp and a txt in one CustomComponent: the refusal comes back, yet the query after
			// it expects a.txt alone to be recorded.
			assertTrue(post("/" + RUN + ".rform", "cp" + RUN, "CustomComponent001_file_0", "p.jsp", "CustomComponent001_file_1", "a.txt")
					.contains("jsp类型的文件不允许上传"));
			assertEquals("a.txt", value("select group_concat(C_FILE_NAME) from mo_file_manage where C_M_BIZ_ID = 'cp" + RUN + "'"));
			// FileInputServlet is pointed into the web folder with a jsp, and no row may be
			// recorded for it.
			post("/FileInputServlet?componentId=files&filePath=" + URLEncoder.encode("src/main/webapp/" + RUN + "/flow/", "UTF-8") + "&mFlowBizId=fp"
					+ RUN, "fp" + RUN, "files_fileInput1", "p.jsp");
			assertEquals("0", value("select count(*) from mo_file_manage where C_M_BIZ_ID = 'fp" + RUN + "'"));
			// Files.walk throws when the folder is absent, so this check passes only once the
			// posts above have made the folder.
			assertTrue("no page in the web folder", !Files.walk(Paths.get("src/main/webapp/" + RUN)).anyMatch(f -> f.toString().endsWith(".jsp")));
		} finally {
			((MFormPropertiesImpl) MFormContext.getFormProperties()).setFileUploadPath(setting);
		}
	}

	@Test
	public void filesSavedWithTheRecordAreStoredListedDownloadedAndDeleted() throws Exception {
		// Without a multipart enctype the browser would not send the files at all.
		assertTrue("the form posts multipart", RunningProgram.request("/" + RUN + ".rform", null).contains("enctype=\"multipart/form-data\""));
		assertTrue(RunningProgram.request("/resource/html5/js/matrix_runtime.js", null).contains("Matrix.validateUploadFileType = function"));
		// the classic page's rows of a component (<id>_file_<n>), and the HTML5 page's (<id>file<n>)
		post("/" + RUN + ".rform", "c" + RUN, "CustomComponent001_file_0", "a.txt", "CustomComponent001_file_1", "b.pdf");
		// Keys starting with h make post send the title Html5; the HTML5 rows land under
		// CustomComponent001 and CustomComponent002.
		post("/" + RUN + ".mform?mHtml5Flag=true", "h" + RUN, "CustomComponent001file1", "a.txt", "CustomComponent002file1", "s.txt");
		// post gives keys starting with c the title Classic.
		assertEquals("Classic", value("select C_TITLE from " + RUN + "_DOC where C_MBIZID = 'c" + RUN + "'"));
		// Rows are joined as "component file name" and ordered by file name, separated by commas.
		assertEquals("CustomComponent001 a.txt,CustomComponent001 b.pdf", value("select group_concat(concat_ws(' ', C_COMPONENT_ID, C_FILE_NAME)"
				+ " order by C_FILE_NAME) from mo_file_manage where C_M_BIZ_ID = 'c" + RUN + "'"));
		assertEquals("CustomComponent001 a.txt,CustomComponent002 s.txt", value("select group_concat(concat_ws(' ', C_COMPONENT_ID, C_FILE_NAME)"
				+ " order by C_FILE_NAME) from mo_file_manage where C_M_BIZ_ID = 'h" + RUN + "'"));

		// Reopening with mBizId must list both files and fill in the title.
		String page = RunningProgram.request("/" + RUN + ".rform?mBizId=c" + RUN, null);
		String pdf = value("select C_UUID from mo_file_manage where C_M_BIZ_ID = 'c" + RUN + "' and C_FILE_NAME = 'b.pdf'");
		assertTrue(page, page.contains(">a.txt</a>") && page.contains(">b.pdf</a>") && page.contains("value:\"Classic\""));
		// Picks out the download href that carries the pdf's uuid; the greedy match keeps the last
		// such href, and &amp; is unescaped afterwards.
		String link = page.replaceAll("(?s).*href=\"(/uploadFileHelperServlet\\?[^\"]*idValue=" + pdf + "[^\"]*)\".*", "$1").replace("&amp;", "&");
		// The downloaded bytes must be exactly what content produced when the file was posted.
		assertArrayEquals(content("b.pdf"), RunningProgram.upload(link, null));
		// The delete is the download link's own query, with type=downLoad changed to type=delete
		// and posted.
		RunningProgram.request("/uploadFileHelperServlet", link.substring(link.indexOf('?') + 1).replace("type=downLoad", "type=delete"));
		assertEquals("0", value("select count(*) from mo_file_manage where C_UUID = '" + pdf + "'"));
		// On disk the file is named by its uuid plus its extension, under target/upload/flow.
		assertTrue("the file is gone from disk", !new File("target/upload/flow/" + pdf + ".pdf").exists());
		assertTrue(RunningProgram.request("/" + RUN + ".mform?mHtml5Flag=true&mBizId=h" + RUN, null).contains(">s.txt</a>"));
	}

	@Test
	public void aRefreshedComponentListsTheFilesOfItsRecordOnly() throws Exception {
		// Two records of the same form with different files, so the refresh below can show whether
		// it mixes them.
		post("/" + RUN + ".rform", "ca" + RUN, "CustomComponent001_file_0", "a.txt", "CustomComponent002_file_0", "s.txt");
		post("/" + RUN + ".rform", "cb" + RUN, "CustomComponent001_file_0", "b.pdf");
		// The XMLHttpRequest flag and REFRESH_COMPONENT_IDS ask for CustomComponent001 alone; the
		// list ends with a comma.
		String refresh = RunningProgram.request("/" + RUN + ".rform?mBizId=ca" + RUN
				+ "&X-Requested-With=XMLHttpRequest&REFRESH_COMPONENT_IDS=CustomComponent001,", null);
		// Only record ca's file of CustomComponent001 may appear, inside that component's view
		// table.
		assertTrue(refresh, refresh.contains(">a.txt</a>") && !refresh.contains("s.txt") && !refresh.contains("b.pdf")
				&& refresh.contains("<table id='CustomComponent001_file_viewTab'"));
	}

	@Test
	public void theComponentsShowTheirTextsAndTheHtml5DeleteMarkIsDrawn() throws Exception {
		// Both pages are fetched without mBizId, that is, as new records.
		String classic = RunningProgram.request("/" + RUN + ".rform", null), html5 = RunningProgram.request("/" + RUN + ".mform?mHtml5Flag=true", null);
		// the texts that are no key show as written (a custom bundle does not ship)
		assertTrue(classic, classic.contains("title:\"添加\"") && classic.contains("showMessage(fileType+'类型的文件不允许上传')")
				&& classic.contains("title:\"Save\""));
		// No matrix_uploadFile_ key is left unresolved in either page.
		assertTrue(html5, html5.contains("showMessage(fileType+'类型的文件不允许上传')") && !(classic + html5).contains("matrix_uploadFile_"));
		assertTrue(RunningProgram.request("/resource/html5/css/filecss.css", null).contains(".affix_del_16"));
		// a classic row added with 添加 checks its file against the size limit, not the list of types
		assertTrue(classic, classic.contains("'multiFileUpload001_file_\" + nextRow + \"',multiFileUpload001_file_annexSize)"));
		// the designer's multiFileUpload refuses files whose total passes its annexSize (1 MB), in its text
		assertTrue(post("/" + RUN + ".rform", "z" + RUN, "multiFileUpload001_file_0", "big1.txt", "multiFileUpload001_file_1", "big2.txt")
				.contains("上传文件的总大小不能超过1MB"));
	}

	/**
	 * Names starting with big give 600 KiB of zero bytes, 614400 each; two of them make 1228800
	 * bytes, over 1 MB (1048576), while one alone stays under it. Every other name gives "name of
	 * RUN" in UTF-8.
	 */
	private static byte[] content(String name) throws Exception {
		return name.startsWith("big") ? new byte[600 * 1024] : (name + " of " + RUN).getBytes("UTF-8");
	}

	/** The form's save posted as its page posts it, multipart: the record's key and title and each field's file (name, file name); the answer. */
	private static String post(String path, String mBizId, String... files) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + RunningProgram.context().getServer().getURI().getPort()
				+ path).openConnection();
		connection.setDoOutput(true);
		// The boundary b+RUN is shared by the header and by every part written below.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b" + RUN);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The plain fields every save carries: the form id, the record key, the title (Classic for
		// keys starting with c, otherwise Html5) and button001 as the command with its label Save.
		String[] fields = { "form0", "form0", "mBizId", mBizId, "input001", mBizId.startsWith("c") ? "Classic" : "Html5", "matrix_command_id",
				"button001", "button001", "Save" };
		for (int i = 0; i < fields.length; i += 2) {
			// Each part is a boundary line, a Content-Disposition header, a blank line, the value,
			// and CRLF.
			body.write(("--b" + RUN + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < files.length; i += 2) {
			// File parts also name the file and declare octet-stream, and content supplies their
			// bytes.
			body.write(("--b" + RUN + "\r\nContent-Disposition: form-data; name=\"" + files[i] + "\"; filename=\"" + files[i + 1] + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(content(files[i + 1]));
			body.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with "--".
		body.write(("--b" + RUN + "--\r\n").getBytes("UTF-8"));
		OutputStream out = connection.getOutputStream();
		body.writeTo(out);
		out.close();
		// For a status of 400 or more the error stream is read, so refusals come back as text
		// instead of an IOException from getInputStream.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		try (Scanner answer = new Scanner(in, "UTF-8")) {
			// The \A delimiter reads the whole stream as one token; an empty answer makes next()
			// throw NoSuchElementException.
			return answer.useDelimiter("\\A").next();
		}
	}
}
