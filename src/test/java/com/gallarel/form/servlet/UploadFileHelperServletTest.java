/*
 * Drives UploadFileHelperServlet directly through proxy request and response objects to check its
 * size validation. A second test goes through the running program to check that a download whose
 * file is gone from disk answers a message instead of an empty file.
 */
package com.gallarel.form.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The upload components ask the servlet whether a file is within the size limit (in MB), and download the files of their
 * records through it.
 */
public class UploadFileHelperServletTest {

	/**
	 * Posts the given parameters to a new servlet and returns what it wrote. The request proxy
	 * answers only getParameter, from the map, and the response proxy answers only getWriter;
	 * every other call returns null.
	 */
	private String post(Map<String, String> params) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> "getParameter".equals(method.getName()) ? params.get(args[0]) : null);
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class },
				(proxy, method, args) -> "getWriter".equals(method.getName()) ? writer : null);
		new UploadFileHelperServlet().doPost(request, response);
		// The writer is flushed before the body is read, so nothing it buffered is lost.
		writer.flush();
		return body.toString();
	}

	@Test
	public void validatesTheFileSize() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[2048]);
		out.close();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "validateFileSize");
		params.put("filePath", file.getAbsolutePath());
		// The 2048-byte file is under 1 MB but over 0.001 MB, so the answers are true and then
		// false; a path that does not exist answers nothing.
		params.put("maxSize", "1");
		assertEquals("true", post(params));
		params.put("maxSize", "0.001");
		assertEquals("false", post(params));
		params.put("filePath", file.getAbsolutePath() + ".missing");
		assertEquals("", post(params));
	}

	@Test
	public void aFileGoneFromDiskIsToldOfInsteadOfSentEmpty() throws Exception {
		// The uuid carries the current time in base 36, so each run inserts a fresh row.
		String uuid = "gone" + Long.toString(System.currentTimeMillis(), 36);
		TestDatabase.execute("INSERT INTO mo_file_manage (C_UUID, C_FILE_NAME, C_FILE_TYPE) VALUES ('" + uuid + "', 'gone.txt', 'txt')");
		RunningProgram.logOn();
		String answer = RunningProgram.request("/uploadFileHelperServlet?entity=office.common.filemanage.FileManageBo&name=fileName"
				+ "&mappingType=fileType&id=uuid&idValue=" + uuid + "&type=downLoad&storeType=file&filePath=target%2Fupload%2Fflow%2F", null);
		assertTrue(answer, answer.contains("'gone.txt'已不存在"));
	}
}
