/*
 * Handles a multipart upload. It checks the target folder, then parses the body with Commons
 * FileUpload. For each file part it saves a FileManageBo record through DataService with the
 * part's name, type, size, business id and component. It then writes the bytes into the folder
 * under the saved record's uuid and answers with that uuid as JSON through printJson. GET requests
 * take the same path as POST.
 */
package com.gallarel.fileinput.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.render.runtime.html5.basic.FileUploadRenderer;
import com.gallarel.form.servlet.UploadFileHelperServlet;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileInputServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		DataService des = (DataService) MFormContext.getService("DataService");
		String mFlowBizId = request.getParameter("mFlowBizId");
		String componentId = request.getParameter("componentId");
		request.getParameter("filePrefix");
		String filePath = request.getParameter("filePath");
		// the files are kept in the folders of the upload components
		if (filePath == null || UploadFileHelperServlet.isOutsideFileRoots(getServletContext(), new File(filePath, "file").getPath())) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		ServletFileUpload.isMultipartContent(request);
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		List<FileItem> items = null;
		try {
			items = upload.parseRequest(request);
		} catch (FileUploadException e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		if (items == null) {
			return;
		}
		Iterator it = items.iterator();
		while (it.hasNext()) {
			FileItem fileItem = (FileItem) it.next();
			if (!fileItem.isFormField()) {
				fileItem.getFieldName();
				String name = fileItem.getName();
				// Parts sent with an empty file name, such as an unfilled file input, are skipped.
				if (name == null || name.trim().length() == 0)
					continue;
				// Keeps only the text after the last backslash, so a browser-sent path like
				// C:\docs\a.txt becomes a.txt.
				name = name.substring(name.lastIndexOf("\\") + 1);
				String fileType = null;
				// The type is whatever follows the last dot, so report.tar.gz gives gz; a name
				// with no dot leaves it null.
				if (name.indexOf(".") != -1)
					fileType = name.substring(name.lastIndexOf(".") + 1);
				// a page that the server would run is not stored
				if (FileUploadRenderer.isServerPage(getServletContext(), filePath, fileType)) {
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				Long fileSize = fileItem.getSize();
				MatrixFile file = new MatrixFile();
				file.setName(name);
				file.setLength(fileSize);
				file.setType(fileType);
				String uuid = UUID.randomUUID().toString();
				file.setId(uuid);
				DataObject o = CommonServiceHelper.createDataObject("office.common.filemanage.FileManageBo");
				o.set("fileContent", file.getContents());
				o.set("fileName", file.getName());
				o.set("fileType", file.getType());
				o.set("fileSize", file.getLength());
				o.set("mBizId", mFlowBizId);
				o.set("componentId", componentId);
				// next file order within the same business id
				String hql = "select max(cOrder) as maxOrder from office.common.filemanage.FileManageBo";
				// Single quotes in the business id are doubled so the id stays one string literal
				// in the query.
				hql += " where mBizId='" + String.valueOf(o.getString("mBizId")).replace("'", "''") + "'";
				Object obj = des.queryObject(hql, null);
				int maxOrder = 0;
				// With no earlier file for this business id the query yields null and the order
				// starts at 1; with a max of 3 the new file gets 4.
				if (obj != null) {
					maxOrder = Integer.parseInt(String.valueOf(obj));
				}
				o.setInt("cOrder", maxOrder + 1);
				o.set("createdDate", new Timestamp(System.currentTimeMillis()));
				o.setInt("mainType", 1);
				// Without a logged-in user the request ends here, before the record is saved or
				// any reply is written.
				if (MFormContext.getUser() != null)
					o.set("creator", MFormContext.getUser().getUserId());
				else
					return;
				des.save(o);
				// filePath is joined to the uuid with no separator added, so /data/up/ with uuid
				// abc and type pdf gives /data/up/abc.pdf.
				String fileName = filePath + o.getString("uuid");
				if (fileType != null && fileType.trim().length() > 0) {
					fileName += "." + fileType;
				}
				File uploadFile = new File(fileName);
				// A file already at that name is removed so the upload replaces it.
				if (uploadFile.exists()) {
					uploadFile.delete();
				}
				uploadFile.createNewFile();
				try {
					fileItem.write(uploadFile);
					printJson(response, o.getString("uuid"));
					uploadFile = null;
				} catch (Exception e) {
					e.printStackTrace();
					printJson(response, "上传出现异常！");
					uploadFile = null;
				} finally {
					uploadFile = null;
				}
			}
		}
	}

	public static void printJson(HttpServletResponse response, Object obj) {

		// The wildcard header lets pages from any origin read the reply.
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/json;charset=UTF-8");

		String temp = "";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// A null value produces an empty body instead of the JSON text null.
		if (obj != null)
			temp = gson.toJson(obj);
		try {
			response.getWriter().print(temp);
			response.getWriter().flush();
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
