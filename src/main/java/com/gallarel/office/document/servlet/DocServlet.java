/*
 * Answers whether a process document exists by writing "hadDoc" or "hadNotDoc" to the response. It
 * builds the path from the "doc_process" folder under the form upload path, plus the mFlowBizId
 * parameter and ".doc". A found file counts only if its canonical path stays inside that folder.
 */
package com.gallarel.office.document.servlet;

import com.gallarel.form.api.MFormContext;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <li>类型说明：检查流程文档是否存在</li>
 * 
 */
public class DocServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		String mFlowBizId = request.getParameter("mFlowBizId");
		
		//获取文件附件上传路径
		String filePath = MFormContext.getFormProperties()
				.getFileUploadPath().substring(1);
		
		// The upload path has its first character removed by substring(1) before "doc_process" is
		// appended.
		File baseDir = new File(filePath + "/" + "doc_process");
		// A missing mFlowBizId parameter concatenates as "null", so the name checked is
		// "null.doc".
		File file = new File(baseDir, mFlowBizId + ".doc");

		String message = "";
		if(isInside(baseDir, file) && file.exists()){
			message = "hadDoc";
		}else{
			message = "hadNotDoc";
		}
		response.getWriter().write(message);
	}

	/**
	 * Compares canonical paths with a trailing separator on the base. Without it,
	 * /up/doc_process2/x.doc would match the prefix /up/doc_process.
	 */
	private static boolean isInside(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
