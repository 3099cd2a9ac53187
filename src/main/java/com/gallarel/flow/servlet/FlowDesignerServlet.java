/*
 * Imports and exports the workflow package held in the session under ActionConstants.FLOW_MODEL.
 * GET and POST both go through service, which dispatches on the command parameter to upload or
 * download; any other command produces nothing. Upload parses multipart XPDL files, rebinds the
 * parsed package to the session package's IDs and name, and forwards to a status page. Download
 * serializes the session package as an XML attachment.
 */
package com.gallarel.flow.servlet;

import com.gallarel.api.template.PublicationStatus;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.BasicXPDLSerializer;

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

public class FlowDesignerServlet extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String command = request.getParameter("command");

		if ("upload".equals(command)) {
			doUpload(request, response);
		} else if ("download".equals(command)) {
			doDownload(request, response);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void doUpload(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		InputStream input = null;

		DiskFileItemFactory factory = new DiskFileItemFactory();

		ServletFileUpload upload = new ServletFileUpload(factory);

		List items = null;
		try {
			// A parse failure is only printed, so items stays null; the iterator call below then
			// throws and the page gets statusMessage fail.
			items = upload.parseRequest(request);
		} catch (FileUploadException e1) {
			e1.printStackTrace();
		}

		String flag = "";

		try {
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				// Form fields are skipped. Each uploaded file is parsed, and every file that
				// contains a process replaces the session model, so the last such file wins.
				if (!item.isFormField()) {
					input = item.getInputStream();

					BasicXPDLParser parse = new BasicXPDLParser();
					WorkflowPackage flowPkg;
					try {
						flowPkg = parse.parse(input);
					} finally {
						// The stream is closed even when parsing throws.
						input.close();
					}
					// The session must already hold a package; without one, getPkgTID throws and
					// the page gets fail.
					WorkflowPackage oldPkg = (WorkflowPackage) request
							.getSession().getAttribute(
									ActionConstants.FLOW_MODEL);
					// the imported package takes over the identity of the one being edited
					flowPkg.setPkgTID(oldPkg.getPkgTID());
					flowPkg.setId(oldPkg.getId());
					flowPkg.setName(oldPkg.getName());

					// Only the first process in iteration order is kept. It is re-keyed under the
					// old package ID and renamed to match, and the package is marked under
					// revision with status 1 before it replaces the session model.
					if (flowPkg.getWorkflowProcesses().size() > 0) {
						WorkflowProcess process = (WorkflowProcess) flowPkg
								.getWorkflowProcesses().values().iterator()
								.next();
						process.setId(oldPkg.getId());
						process.setPTID(oldPkg.getPkgTID());
						process.setName(oldPkg.getName());
						flowPkg.getWorkflowProcesses().clear();
						flowPkg.getWorkflowProcesses().put(oldPkg.getId(),
								process);
						flowPkg.getRedefinableHeader()
								.setPublicationStatus(
										PublicationStatus.UNDER_REVISION);
						flowPkg.setPublicationStatus(PublicationStatus.UNDER_REVISION
								.toString());
						flowPkg.setStatus(1);
						request.getSession().setAttribute(
								ActionConstants.FLOW_MODEL, flowPkg);
					} else {
						// A file without processes sets error, and flag is never reset, so the
						// success message stays suppressed even if a later file imports.
						request.setAttribute("statusMessage", "error");
						flag = "error";
					}
				}
			}

			if (!"error".equals(flag)) {
				request.setAttribute("statusMessage", "sucess");
			}

			request.getRequestDispatcher(
					"/form/admin/process/importFlowSuccess.jsp").forward(
					request, response);
		} catch (Exception e) {
			request.setAttribute("statusMessage", "fail");
			request.getRequestDispatcher(
					"/form/admin/process/importFlowSuccess.jsp").forward(
					request, response);
		}
	}

	private void doDownload(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.getParameter("ptid");
		try {
			// A package must be in the session; a missing one throws and is wrapped in a
			// ServletException. The download file name is the package ID plus .xml.
			WorkflowPackage flowPkg = (WorkflowPackage) request.getSession()
					.getAttribute(ActionConstants.FLOW_MODEL);

			BasicXPDLSerializer serialize = new BasicXPDLSerializer();
			response.setContentType("application/octet-stream");

			response.setHeader("Content-disposition", "attachment;filename="
					+ flowPkg.getId() + ".xml");

			serialize.serialize(flowPkg, response.getOutputStream(), "", "");

			response.getOutputStream().flush();
			response.getOutputStream().close();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	private String importProcess(InputStream input, HttpServletRequest request,
			HttpServletResponse response) {
		return "success";
	}
}
