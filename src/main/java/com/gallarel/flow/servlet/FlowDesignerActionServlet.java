/*
 * Dispatches designer Ajax requests to component actions. init obtains the faces context factory
 * and the lifecycle. Each request gets a faces context, an IComponentAction chosen by the
 * component type parameter, and a reflective call to the no-argument method named by the command
 * parameter. Depending on type and command, the servlet then forwards to a form or tree JSP or
 * writes the action's result text, and failures write a failure response. The per-request faces
 * context is released in finally.
 */
package com.gallarel.flow.servlet;

import com.gallarel.api.MFExecutionService;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.flow.action.ComponentActionFactory;
import com.gallarel.flow.action.IComponentAction;
import com.gallarel.form.designer.util.FormDesignerUtils;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowDesignerActionServlet extends HttpServlet implements Servlet {
	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";
	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";
	private MFacesContextFactory facesContextFactory;
	private MLifecycle lifecycle;
	private ServletConfig servletConfig;
	private Log logger = LogFactory.getLog(getClass());

	public void destroy() {
		this.facesContextFactory = null;
		this.lifecycle = null;
		this.servletConfig = null;
	}

	public String getServletInfo() {
		return super.getClass().getName();
	}

	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		try {
			this.facesContextFactory = (MFacesContextFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.context.MFacesContextFactory");
		} catch (MFacesException e) {
			Throwable rootCause = e.getCause();
			// A factory failure without a cause is rethrown unchanged; with a cause it becomes a
			// ServletException that carries that cause.
			if (rootCause == null) {
				throw e;
			}
			throw new ServletException(e.getMessage(), rootCause);
		}
		try {
			MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
			// The lifecycle ID is taken from the servlet init parameter, then from the
			// context-wide init parameter, then DEFAULT.
			String lifecycleId = servletConfig
					.getInitParameter("javax.matrix.faces.LIFECYCLE_ID");
			if (lifecycleId == null) {
				lifecycleId = servletConfig.getServletContext()
						.getInitParameter("javax.matrix.faces.LIFECYCLE_ID");
			}
			if (lifecycleId == null) {
				lifecycleId = "DEFAULT";
			}
			this.lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
		} catch (MFacesException e) {
			Throwable rootCause = e.getCause();
			if (rootCause == null) {
				throw e;
			}
			throw new ServletException(e.getMessage(), rootCause);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void service(ServletRequest request, ServletResponse response)
			throws IOException, ServletException {
		MFacesContext context = null;
		try {
			String path = ((HttpServletRequest) request).getPathInfo();
			// Uppercasing before the check makes paths such as /web-inf/x or /Meta-Inf get a 404
			// too; a null path info skips the check.
			if (path != null) {
				path = path.toUpperCase();
				if ((path.startsWith("/WEB-INF/")) || (path.equals("/WEB-INF"))
						|| (path.startsWith("/META-INF/"))
						|| (path.equals("/META-INF"))) {
					((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);

					return;
				}
			}

			MFExecutionService service = (MFExecutionService) ((HttpServletRequest) request)
					.getSession().getAttribute("ExecutionService");

			// Created before any later return or exception, so the finally block can release it; a
			// blocked path returns earlier with context still null.
			context = this.facesContextFactory.getFacesContext(
					this.servletConfig.getServletContext(), request, response,
					this.lifecycle);

			String componentType = request
					.getParameter(ActionConstants.COMPONENT_TYPE);
			String command = "";

			Enumeration e = request.getParameterNames();
			while (e.hasMoreElements()) {
				e.nextElement();
			}

			String componentId = request
					.getParameter(ActionConstants.COMPONENT_ID);
			String containerId = request
					.getParameter(ActionConstants.CONTAINER_ID);
			String containerType = request
					.getParameter(ActionConstants.CONTAINER_TYPE);
			command = request.getParameter(ActionConstants.ACTION_COMMAND);

			// If the factory throws or returns null, the setters below fail and the outer catch
			// writes false.
			IComponentAction componentAction = ComponentActionFactory
					.getActionByType(componentType);
			componentAction.setCommand(command);
			componentAction.setComponentId(componentId);
			componentAction.setContainerId(containerId);
			componentAction.setContainerType(containerType);
			componentAction.setRequest(request);
			Method method = null;

			// the command names the action method to invoke
			for (Method item : componentAction.getClass().getMethods()) {
				// Only public methods are searched, since getMethods returns just those; a match
				// needs no parameters and must be neither static nor declared by Object, and the
				// first match wins. A null or unknown command leaves method null, so nothing is
				// invoked but the result is still written below.
				if (item.getName().equals(command)
						&& item.getParameterTypes().length == 0
						&& item.getDeclaringClass() != Object.class
						&& !Modifier.isStatic(item.getModifiers())) {
					method = item;
					break;
				}

			}

			if (method != null) {
				try {
					method.invoke(componentAction);
				} catch (Exception ex) {
					ex.printStackTrace();
					StringBuffer buffer = new StringBuffer();
					buffer.append(
							FormDesignerUtils.getAjaxHandleResult(false, "操作失败！"));

					Writer writer = response.getWriter();

					writer.write(buffer.toString());
					writer.close();
					ex.printStackTrace();
					return;
				}

			}

			String url = "";
			// A form create forwards to the absolute form.jsp path, while a Tree create uses a
			// path without a leading slash, which the dispatcher resolves relative to the current
			// request path.
			if ("form".equals(componentType)
					&& (ActionConstants.CREATE_COMMAND.equals(command))) {
				url = url + "/form/admin/designer/form/form.jsp";
				RequestDispatcher rd = request.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			}
			if (("Tree".equals(componentType))
					&& (ActionConstants.CREATE_COMMAND.equals(command))) {
				url = url + "form/admin/designer/composite/tree.jsp";
				RequestDispatcher rd = request.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			}

			// reloadComponent writes no body here. Any other command writes getResult in the
			// request's character encoding, and a null result gives an empty body.
			if (!"reloadComponent".equals(command)) {
				response.setCharacterEncoding(request.getCharacterEncoding());
				String result = componentAction.getResult();

				Writer writer = response.getWriter();

				if (result != null) {
					writer.write(result);
				}

				writer.close();
			}
		} catch (Exception e) {
			// Any other failure, including a missing action, writes the literal false.
			response.setCharacterEncoding(request.getCharacterEncoding());

			Writer writer = response.getWriter();
			writer.write("false");
			writer.close();
			e.printStackTrace();
		} finally {
			if (context != null) {
				context.release();
			}
		}
	}
}
