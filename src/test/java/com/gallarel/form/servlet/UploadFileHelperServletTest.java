package com.gallarel.form.servlet;

import static org.junit.Assert.assertEquals;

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

/** The upload components ask the servlet whether a file is within the size limit (in MB). */
public class UploadFileHelperServletTest {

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
		params.put("maxSize", "1");
		assertEquals("true", post(params));
		params.put("maxSize", "0.001");
		assertEquals("false", post(params));
		params.put("filePath", file.getAbsolutePath() + ".missing");
		assertEquals("", post(params));
	}
}
