/*
 * Servlet that exports or imports modules through an OperatorModuleService, which it looks up by
 * name from MFormContext when the servlet is instantiated. The flag parameter picks export or
 * import. Setting mode to "list" switches either one from a single module named by uuid to a
 * batch: export then reads a JSON array of uuids, and import calls importList instead of
 * importModule. The import results "path error" and "success" forward to JSPs; other flags and
 * other results write nothing here.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.form.admin.catalog.service.OperatorModuleService;
import com.gallarel.form.admin.catalog.service.OperatorModuleServiceImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class Html5OperatorModuleHelper extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;
	private OperatorModuleService moduleService = (OperatorModuleService) com.gallarel.form.api.MFormContext.getService("operatorModuleServiceImpl");

	/**
	 * Constructor of the object.
	 */
	public Html5OperatorModuleHelper() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// service is overridden below, so the container sends every HTTP method to it directly,
		// and these overrides only matter when invoked by hand.
		service(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to
	 * post.
	 *
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String uuid = request.getParameter("uuid");

		String flag = request.getParameter("flag");

		String mode=request.getParameter("mode");
		String iframewindowid=request.getParameter("iframewindowid");
		// Set before branching so that whichever JSP the import forwards to can read the iframe
		// window id.
		request.setAttribute("iframewindowid", iframewindowid);
		if("export".equals(flag)){//--------------------------------------------------导出-------------------------------------------------------
			String exportType = request.getParameter("exportType");
			// The directory path is relative to the process working directory; mkdir just returns
			// false when the directory already exists.
			File dir = new File("module/");
			dir.mkdir();
			boolean exportSuccess = false;
			if(mode!=null &&"list".equals(mode)){
				String uuidsStr=request.getParameter("uuids");
				// uuids must be a JSON array string such as ["a1","b2"], which becomes a
				// two-element list. The single-module path uses the uuid parameter instead.
				JSONArray uuidsJson = JSONArray.fromObject(uuidsStr);
				List<String> uuids= (List<String>) JSONArray.toList(uuidsJson);
				exportSuccess = moduleService.exportList(uuids,request,exportType,response);
			}else{
				exportSuccess = moduleService.exportModule(uuid,request,exportType,response);
			}
		}else if("import".equals(flag)) {//--------------------------------------------------导入-------------------------------------------------------
			String importType = request.getParameter("importType");
			InputStream input=null;
			String mid = request.getParameter("mid");

			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> items = null;

			try {
				items =  upload.parseRequest(request);
			} catch (FileUploadException e) {
				throw new ServletException(e);
			}
			String importFlag="";
			Iterator it = items.iterator();
			// Only file parts are imported, and in list mode neither uuid nor mid is passed on.
			// When several files are sent, importFlag holds the last one's result.
			for(;it.hasNext();){
				FileItem fileItem = (FileItem)it.next();
				if(!fileItem.isFormField()){
					String name = fileItem.getName();
					input = fileItem.getInputStream();
					if(mode!=null &&"list".equals(mode)){
						importFlag = moduleService.importList(input, name, importType,request);
					}else{
						importFlag = moduleService.importModule(input, uuid,mid, name, importType, request);
					}
				}
			}
			// An empty importFlag, which is what remains when no file part was sent, matches
			// neither case and leaves the response unwritten.
			if(importFlag.equals("path error")){
				request.setAttribute("statusMessage", "不是该目录下的模块!");
				request.getRequestDispatcher("/form/html5/admin/catalog/selectFile.jsp").forward(request, response);
				return;
			}else if(importFlag.equals("success")){
				//导入成功
				request.setAttribute("uuid", uuid);
				request.getRequestDispatcher("/form/html5/admin/catalog/addSuccess1.jsp").forward(request, response);
				return;
			}
		}
	}

}
