// Stand-in for the server side of an office-document plug-in's message protocol (not served by any
// registry): a plain codec that reads the request's fields and its file (multipart or plain form),
// holds a file body, and writes the remaining fields back as a JSON reply.
package DBstep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class iMsgServer2015 {

	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private byte[] fileBody = new byte[0];
	private String sendType = "JSON";

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	/** Reads the request's fields, and the bytes of its file part when it is a multipart request. */
	public void Load(HttpServletRequest request) throws Exception {
		fields.clear();
		fileBody = new byte[0];
		if (ServletFileUpload.isMultipartContent(request)) {
			List items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
			for (Object o : items) {
				FileItem item = (FileItem) o;
				if (item.isFormField()) {
					fields.put(item.getFieldName(), item.getString("UTF-8"));
				} else {
					fileBody = item.get();
				}
			}
		} else {
			for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				fields.put(name, request.getParameter(name));
			}
		}
	}

	public String GetMsgByName(String name) {
		return fields.get(name);
	}

	public void MsgTextClear() {
		fields.clear();
	}

	public byte[] MsgFileBody() {
		return fileBody;
	}

	public InputStream getFileContentStream() {
		return new ByteArrayInputStream(fileBody);
	}

	public void setFileContentStream(InputStream in) throws IOException {
		fileBody = toByteArray(in);
	}

	public byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Writes the fields as the reply (a JSON object, or name=value lines). */
	public void Send(HttpServletResponse response) throws IOException {
		String body;
		if ("JSON".equalsIgnoreCase(sendType)) {
			response.setContentType("application/json;charset=UTF-8");
			body = JSONObject.fromObject(fields).toString();
		} else {
			response.setContentType("text/plain;charset=UTF-8");
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
			body = b.toString();
		}
		response.getWriter().write(body);
		response.getWriter().flush();
	}
}
