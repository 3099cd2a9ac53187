/*
 * Routes content-model export and import by the "flag" request parameter. "export" hands the
 * response straight to OperatorContentService, which writes the download. "import" parses the
 * multipart body with commons-fileupload and passes each uploaded file's stream to importModule.
 * The last result then picks the JSP to forward to: a status message on "path error", or the uuid
 * on "success". The service is looked up once per servlet instance and can be replaced through the
 * setter.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.form.admin.catalog.service.OperatorContentService;
import com.gallarel.form.admin.catalog.service.OperatorContentServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 批量导入导出内容模型
 */
public class OperatorContentsHelper extends HttpServlet implements Servlet {

	static final long serialVersionUID = 1L;
	/**
	 * Looked up by bean name from MFormContext when the servlet is constructed; setOperatorService
	 * can replace it afterwards.
	 */
	private OperatorContentService operatorService = (OperatorContentService) com.gallarel.form.api.MFormContext.getService("operatorContentServiceImpl");

	public OperatorContentsHelper() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	/**
	 * Overriding the HTTP dispatch method makes every request method land here, and doGet and
	 * doPost only forward back to it as well.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String uuid = request.getParameter("uuid");
		String flag = request.getParameter("flag");

		// A missing or unknown flag matches neither branch, so nothing is written and the response
		// stays empty.
		if ("export".equals(flag)) {
			String exportType = request.getParameter("exportType");

			operatorService.exportContentModelXml(exportType, uuid, response, request);
		} else if ("import".equals(flag)) {
			String importType = request.getParameter("importType");
			InputStream input = null;
			String mid = request.getParameter("mid");

			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);

			List<FileItem> items = null;
			try {
				// This consumes the request body, and any parse failure surfaces as a
				// ServletException.
				items = upload.parseRequest(request);
			} catch (FileUploadException e) {
				throw new ServletException(e);
			}
			// Starts empty, so a request with no file parts matches neither result below and
			// forwards nowhere.
			String importFlag = "";
			Iterator it = items.iterator();

			while (it.hasNext()) {
				FileItem fileItem = (FileItem) it.next();
				// Plain form fields in the multipart body are skipped; only file parts reach the
				// service.
				if (!fileItem.isFormField()) {
					// Process a file upload
					String name = fileItem.getName();
					input = fileItem.getInputStream();

					// Each file overwrites importFlag, so with several files only the last one's
					// result decides the page shown.
					importFlag = operatorService.importModule(input, uuid, mid, name, importType, request);
				}
			}
			// Any result other than these two strings leaves the response unwritten.
			if (importFlag.equals("path error")) {
				request.setAttribute("statusMessage", "不是该目录下的目录!");
				request.getRequestDispatcher("/form/admin/catalog/importModuleSuccess.jsp").forward(request, response);
			} else if (importFlag.equals("success")) {
				request.setAttribute("uuid", uuid);
				request.getRequestDispatcher("/form/admin/catalog/importModuleSuccess.jsp").forward(request, response);
			}
		}
	}

	public OperatorContentService getOperatorService() {
		return operatorService;
	}

	public void setOperatorService(OperatorContentService operatorService) {
		this.operatorService = operatorService;
	}

}
