/*
 * Servlet for template export, import and an intermediate "readCode" step, delegating the work to
 * an ImpAndExpTemplateService bean taken from the Spring context when the servlet is created. The
 * flag parameter picks the branch. "export" makes a "template/" directory and hands the request to
 * exportTemplate. "readCode" reads an uploaded file and writes a JSON reply that carries a
 * fileUuid. "import" reads form fields plus a fileUuid request parameter, calls importTemplate,
 * deletes the zip named after that fileUuid, and forwards to a message page.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.extention.SpringContextHolder;
import com.gallarel.office.document.common.template.service.ImpAndExpTemplateService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ImpAndExpTempServlet extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;
	private ImpAndExpTemplateService impAndExpTemplateService = SpringContextHolder.getApplicationContext().getBean(ImpAndExpTemplateService.class);

	/**
	 * Constructor of the object.
	 */
	public ImpAndExpTempServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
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
		String flag = request.getParameter("flag");

		if("export".equals(flag)) {//--------------------------------------------------导出模版-------------------------------------------------------
			// The path is relative to the process working directory; mkdir returns false if the
			// directory exists, and that result is ignored.
			File dir = new File("template/");
			dir.mkdir();
			impAndExpTemplateService.exportTemplate(request, response);
		}else if ("readCode".equals(flag)) {//--------------------------------------------------读取模版代码--------------------------------------
			InputStream input=null;
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);//将DiskFileItemFactory传入
			List<FileItem> items = null;
			try {
				items =  upload.parseRequest(request);
			} catch (FileUploadException e) {
				e.printStackTrace();
				// A malformed upload gets a 400 and stops here instead of carrying on with no
				// items.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			String fileUuid = "";
			//获取FileItem及字段数据
			Iterator it = items.iterator();
			// The last file part wins as input, and the fileUuid form field may come before or
			// after it.
			for(;it.hasNext();){
				FileItem fileItem = (FileItem)it.next();
				if(!fileItem.isFormField()){
					input = fileItem.getInputStream();
				}else if("fileUuid".equals(fileItem.getFieldName())){
					fileUuid = fileItem.getString("utf-8").trim();
				}
			}
			// A missing or blank fileUuid is replaced by a random UUID, so the reply always
			// carries a non-empty id.
			if(fileUuid==null || fileUuid.trim().length()==0){
				fileUuid = UUID.randomUUID().toString();
			}
			PrintWriter out=null;
			try {
				StringBuffer codeStr = new StringBuffer();
				// codeStr starts as "{" and the service may append fields to it. The length check
				// below adds a comma only if it did: "{" stays as it is, while "{\"a\":\"1\""
				// becomes "{\"a\":\"1\"," before messgage is added.
				codeStr.append("{");
				String readMessgage = impAndExpTemplateService.readTemplateCode(input,codeStr,fileUuid,request,response);
				if(codeStr.toString().length()>1){
					codeStr.append(",");
				}
				codeStr.append("\"messgage\":\""+readMessgage+"\",\"fileUuid\":\""+escapeJson(fileUuid)+"\"");
				codeStr.append("}");
				out = response.getWriter();
				out.write(codeStr.toString());//返回Json给客户端
			} catch (Exception e) {
				e.printStackTrace();
				// sendError may only be called before the response is committed; once output has
				// been flushed, the error is just printed.
				if(!response.isCommitted()){
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
		}else if("import".equals(flag)) {//--------------------------------------------------导入模版------------------------------------------
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> items = null;
			try {
				items =  upload.parseRequest(request);
			} catch (FileUploadException e) {
				e.printStackTrace();
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}

			String parentId = "";
			String templateType = "";
			String formId = "";
			String formName = "";
			String flowNameAndStr = "";
			//获取FIleItem数据
			Iterator it = items.iterator();
			for(;it.hasNext();){
				FileItem fileItem = (FileItem)it.next();
				// Only form fields are read here, so any file part is ignored, and a field absent
				// from the form stays "".
				if(fileItem.isFormField()){//只读取表单字段
					if("parentId".equals(fileItem.getFieldName())){
						parentId = fileItem.getString("utf-8").trim();
					}else if("templateType".equals(fileItem.getFieldName())){
						templateType = fileItem.getString("utf-8").trim();
					}else if("formId".equals(fileItem.getFieldName())){
						formId = fileItem.getString("utf-8").trim();
					}else if("formName".equals(fileItem.getFieldName())){
						formName = fileItem.getString("utf-8").trim();
					}else if("flowNameAndStr".equals(fileItem.getFieldName())){
						flowNameAndStr = fileItem.getString("utf-8").trim();
					}
				}
			}
			// Unlike readCode, this branch takes fileUuid from getParameter, not from the parsed
			// multipart fields.
			String fileUuid = request.getParameter("fileUuid");
			String importMessage = impAndExpTemplateService.importTemplate(parentId, templateType, formId, formName, flowNameAndStr, fileUuid,request, response);
			String path=request.getSession().getServletContext().getRealPath("/uploadFiles");
			//将上传的zip文件删除
			if(fileUuid!=null && fileUuid.trim().length()>0){
				File baseDir = new File(path+"/");
				File file = new File(path+"/"+fileUuid+"_template.zip");
				// With fileUuid "abc" the target is <uploadFiles>/abc_template.zip. The delete
				// runs only if that path, once canonicalised, still lies under uploadFiles, so a
				// fileUuid containing "../" cannot reach other files.
				if(isInsideDir(baseDir, file) && file.exists() && file.isFile()){
					file.delete();
				}
				file = null;
			}
			if("import successful".equals(importMessage)){
				request.setAttribute("message", "导入成功");
				request.getRequestDispatcher("/form/html5/admin/template/importMessage.jsp").forward(request, response);
				return;
			}else if("error in type".equals(importMessage)) {
				request.setAttribute("message", "模版类型错误");
				request.getRequestDispatcher("/form/html5/admin/template/importMessage.jsp").forward(request, response);
				return;
			}else if("import failed".equals(importMessage)) {
				request.setAttribute("message", "导入失败");
				request.getRequestDispatcher("/form/html5/admin/template/importMessage.jsp").forward(request, response);
				return;
			}
		}
	}

	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Appending the separator keeps sibling names from matching; otherwise a base of
			// /data/up would accept /data/upload/x. If either path cannot be resolved, the file
			// counts as outside.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public InputStream readUploadFile(HttpServletRequest request) throws IOException {
		InputStream input=null;
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		List<FileItem> items = null;
		try {
			items =  upload.parseRequest(request);
		} catch (FileUploadException e) {
			e.printStackTrace();
		}
		// Returns the stream of the last file part, or null when the request has no file part.
		Iterator it = items.iterator();
		for(;it.hasNext();){
			FileItem fileItem = (FileItem)it.next();
			if(!fileItem.isFormField()){
				input = fileItem.getInputStream();
			}
		}
		return input;
	}
}
