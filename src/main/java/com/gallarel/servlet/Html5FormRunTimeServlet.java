/*
 * Serves form pages: it picks a form model from one of several sources chosen by request
 * parameters and URL, turns its view tree into the current MFacesContext view root, then either
 * answers a short request (validation, data-list row operation, form event, grid export) or runs
 * the lifecycle and writes a full HTML page around the rendered form. Data flows from the request
 * into a FormModel, then a converted MUIViewRoot, then the lifecycle phases and finally the
 * writer. init must run before any request because service and exportDataGridData both use the
 * context factory and lifecycle it stores. Each request gets its own faces context, which is
 * released when the request ends.
 */
package com.gallarel.servlet;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.designer.DesignerFormContainer;
import com.gallarel.form.api.MDebugger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormAction;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.IFormActionExecutor;
import com.gallarel.form.engine.datamapping.DataInMappingConvert;
import com.gallarel.form.engine.datamapping.DataListHelper;
import com.gallarel.form.engine.datamapping.UniqueValidateHelper;
import com.gallarel.form.export.handler.AbstractDataGridExportHandler;
import com.gallarel.form.export.handler.DataGridExportHandlerFactory;
import com.gallarel.form.faces.application.DeepCopy;
import com.gallarel.form.faces.application.FastByteArrayOutputStream;
import com.gallarel.form.faces.lifecycle.ApplyRequestValuesPhase2;
import com.gallarel.form.faces.lifecycle.ProcessValidationsPhase2;
import com.gallarel.form.faces.lifecycle.RestoreViewPhase2;
import com.gallarel.form.faces.lifecycle.UpdateModelValuesPhase2;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.config.BizDocComponentUtil;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.util.FormRuntimeHelper;
import com.gallarel.msg.MessageContainer;
import com.gallarel.msg.MessageHelper;
import com.gallarel.office.custom.datalist.BizDataListUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadException;

import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;

/**
 * Implements Servlet directly, so every HTTP method reaches service; per-instance state is only
 * the configuration, context factory and lifecycle stored by init.
 */
public final class Html5FormRunTimeServlet implements Servlet {

	private Log logger = LogFactory.getLog(getClass());

	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";

	/**
	 * Name of the init parameter that selects the lifecycle id, read first from the servlet
	 * configuration and then from the servlet context.
	 */
	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";

	/**
	 * Set once in init; service and exportDataGridData build a new faces context from it for each
	 * request.
	 */
	private MFacesContextFactory facesContextFactory = null;

	/**
	 * Chosen in init by lifecycle id; service uses it both to execute the phases and to render.
	 */
	private MLifecycle lifecycle = null;

	private ServletConfig servletConfig = null;
	/**
	 * Header name and value that browsers send to mark an XMLHttpRequest.
	 */
	public static final String AJAX_REQUEST_KEY    = "X-Requested-With"; 
	public static final String AJAX_REQUEST_VALUE   = "XMLHttpRequest";

	public Html5FormRunTimeServlet() {
		this.facesContextFactory = null;
		this.lifecycle = null;
		this.servletConfig = null;
	}

	/**
	 * Drops all three references, so service must not be called after destroy.
	 */
	public void destroy() {
		this.facesContextFactory = null;
		this.lifecycle = null;
		this.servletConfig = null;
	}

	public ServletConfig getServletConfig() {
		return (this.servletConfig);
	}

	public String getServletInfo() {
		return (this.getClass().getName());
	}

	/**
	 * Stores the configuration and resolves both factories through MFactoryFinder, turning a
	 * failed lookup into a ServletException when the failure has a cause.
	 */
	public void init(ServletConfig config) throws ServletException {
		// Save our servlet configuration information
		this.servletConfig = config;
		// Acquire our FacesContextFactory instance
		try {
			this.facesContextFactory = (MFacesContextFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.context.MFacesContextFactory");
		} catch (MFacesException e) {
			// With a root cause the exception is rethrown as a ServletException carrying the same
			// message; without one the original exception is rethrown unchanged.
			Throwable rootCause = e.getCause();
			if (rootCause == null) {
				throw e;
			} else {
				throw new ServletException(e.getMessage(), rootCause);
			}
		}
		// Acquire our Lifecycle instance
		try {
			MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
			// Lookup order is servlet init parameter, then context init parameter, then "DEFAULT",
			// so a servlet-level setting overrides the application-wide one.
			String lifecycleId = config.getInitParameter(LIFECYCLE_ID_ATTR);
			if (lifecycleId == null) {
				lifecycleId = config.getServletContext()
						.getInitParameter(LIFECYCLE_ID_ATTR);
			}
			if (lifecycleId == null) {
				lifecycleId = "DEFAULT";
			}
			this.lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
		} catch (MFacesException e) {
			Throwable rootCause = e.getCause();
			if (rootCause == null) {
				throw e;
			} else {
				throw new ServletException(e.getMessage(), rootCause);
			}
		}

	}

	/**
	 * Handles every form request. The order of steps matters: multipart unwrapping, export
	 * short-cut, path check, model loading, view root setup, the early-return branches, security
	 * and form init, lifecycle execute, error redispatch, then page writing and render.
	 */
	public void service(ServletRequest request, ServletResponse response)
			throws IOException, ServletException {
		// A multipart submit carries its fields and uploaded files in the body: read them once here.
		if (MultipartRequestWrapper.isMultipart((HttpServletRequest) request)) {
			// The wrapper replaces the request for the rest of the method, so later getParameter
			// calls also see multipart fields; a parse failure becomes a ServletException.
			try {
				request = new MultipartRequestWrapper((HttpServletRequest) request);
			} catch (FileUploadException e) {
				throw new ServletException(e);
			}
		}

		// 导出DataGrid组件数据
		String isExportDataGrid = request.getParameter("export_data_grid_id");
		// Grid export is handled entirely by exportDataGridData, which repeats the protected-path
		// check itself and releases its own faces context.
		if (!FacesUtils.isEmpty(isExportDataGrid)) {
			exportDataGridData(request, response);
			return;
		}

		String pathInfo = ((HttpServletRequest) request).getPathInfo();
		String contextPath = ((HttpServletRequest) request).getContextPath();

		// This is the full request URL including scheme and host, so the later checks compare only
		// its tail, such as "matrix.mform".
		String requestedURI = ((HttpServletRequest) request).getRequestURL()
				.toString();
		/* request URI如果是META-INF/WEB-INF目录是不让访问的 */
		if (pathInfo != null) {
			// Upper-casing makes the check catch any letter case, for example "/web-inf/x" and
			// "/Meta-Inf"; such paths get a 404 and nothing else runs.
			pathInfo = pathInfo.toUpperCase();
			if (pathInfo.startsWith("/WEB-INF/") || pathInfo.equals("/WEB-INF")
					|| pathInfo.startsWith("/META-INF/")
					|| pathInfo.equals("/META-INF")) {
				((javax.servlet.http.HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}

		// 在每次表单初始化的时候,重新获取安全控制的设置
		request.removeAttribute(FormConstants.MATRIX_FORM_SEC_INFOS);
		request.removeAttribute(FormConstants.MATRIX_FORM_AUTH_KEYS);
		request.removeAttribute(FormConstants.MATRIX_FORM_AUTH_ITEMS);

		Timestamp serviceStartTime = new java.sql.Timestamp(System
				.currentTimeMillis());

		MFacesContext context = null;
		// The writer is taken before the try so the finally block can close it on every path,
		// including the early returns.
		PrintWriter out = response.getWriter();
		MUIViewRoot root = null;
		FormModel initModel = null;
		MUIViewRoot copy = null;
		try {
			// A new context is built for each request and released in the finally block.
			context = this.facesContextFactory.getFacesContext(this.servletConfig.getServletContext(), 
					request, response, this.lifecycle);

			String mode = request.getParameter("mode");

			String formTid = null;
			String formDid = null;
			// Two addressing schemes: a URL ending in matrix.mform names the form by the template
			// id parameter, while any other file name is the definition id, for example
			// ".../orders.mform" gives formDid "orders".
			if (!requestedURI.endsWith("matrix.mform")) {
				// 以请求的文件名作为表单定义编码
				int endIndex = requestedURI.lastIndexOf("/");
				String requestedFilename = requestedURI.substring(endIndex + 1);
				formDid = requestedFilename.replaceAll(".mform", "");
				request.setAttribute("matrix_ApplyRequestValues", true);
			} else {
				formTid = request.getParameter(FormConstants.MATRIX_FORM_TID);
				// A blank template id counts as absent, so the later fallbacks can still apply.
				if (formTid != null && formTid.trim().length() == 0) {
					formTid = null;
				}
			}

			String mIsQueryMode = request.getParameter("mIsQueryMode");
			String formId = request.getParameter("formId");
			String isRenderCheckBox = request.getParameter("isRenderCheckBox");
			boolean hasUuid = true;
			FormModel model = null;
			// Query mode takes the model from the data-list utility; a null result clears hasUuid,
			// which later chooses the no-permission message instead of the not-found one.
			if (mIsQueryMode != null && mIsQueryMode.trim().length() > 0) {
				String configUUID = request.getParameter("configUUID");
				initModel = BizDataListUtil.getFormModel(request, context,
						formId, configUUID, mIsQueryMode, "true"
								.equals(isRenderCheckBox));
				if (initModel != null) {
					formTid = initModel.getFormTId();
				} else {
					hasUuid = false;
				}

			} else if ("propertyedit".equals(mode)) {
				// Property-editor forms are looked up by "componentType-command", for example
				// "Button" and "edit" give "Button-edit"; a non-empty page parameter replaces the
				// command, except that "QueryItem-edit" is used as the whole id.
				String componentType = request.getParameter("componentType");
				if ("popupSelectDialog".equals(componentType)) {
					componentType = "popupSelectInfo";
				}
				String command = request.getParameter("command");
				String curPage = request.getParameter("page");
				String propertyFormTid = componentType + "-" + command;

				if (curPage != null && curPage.trim().length() > 0) {
					if ("QueryItem-edit".equals(curPage)) {
						propertyFormTid = curPage;
					} else {
						propertyFormTid = componentType + "-" + curPage;
					}
				}
				// The query-field editor forms are swapped for their EditList variants when the
				// composite model held in the session is an EditList.
				if ("QueryField-edit".equals(propertyFormTid)
						|| "QueryField-create".equals(propertyFormTid)) {
					HttpSession session = ((HttpServletRequest) request)
							.getSession();
					Object dataGridObj = session
							.getAttribute(ActionConstants.COMPOSITE_MODEL);
					if (dataGridObj != null && dataGridObj instanceof EditList) {
						if ("QueryField-edit".equals(propertyFormTid)) {
							propertyFormTid = "EditListQueryField-edit";
						} else if ("QueryField-create".equals(propertyFormTid)) {
							propertyFormTid = "EditListQueryField-create";
						}
					}
				}
				// Property-editor forms come from the designer container, not the runtime
				// FormContainer used for normal forms.
				DesignerFormContainer container = new DesignerFormContainer();
				initModel = container.getFormModel(propertyFormTid);
				formTid = propertyFormTid;
			} else if ("debug".equals(mode)
					&& requestedURI != null
					&& ("matrix.mform".equals(requestedURI) || requestedURI
							.endsWith("matrix.mform")) && formDid == null
					&& formTid == null) {

				// Debug mode regenerates a model from the session's designer model by writing it
				// to a document and parsing it back, then loads its sub-forms and marks the
				// request with isDebugFlag.
				HttpSession session = ((HttpServletRequest) request)
						.getSession();
				FormModel formModel = (FormModel) session
						.getAttribute(ActionConstants.FORM_MODEL);
				FormContentHelper helper = new FormContentHelper();
				Document document = helper.genDocument(formModel, true);
				initModel = helper.parseDocument(document, false);
				root = initModel.getViewRoot();
				FormRuntimeHelper.loadSubFormModels(initModel, root);
				((HttpServletRequest) request).setAttribute("isDebugFlag",
						"true");
			} else if ("preview".equals(mode)) {
				// Preview uses the same document round trip as debug, but without loading
				// sub-forms or setting the debug flag.
				HttpSession session = ((HttpServletRequest) request)
						.getSession();
				initModel = (FormModel) session
						.getAttribute(ActionConstants.FORM_MODEL);
				FormContentHelper helper = new FormContentHelper();
				Document document = helper.genDocument(initModel, true);
				initModel = helper.parseDocument(document, false);
				root = initModel.getViewRoot();
			} else {
				InputStream in = null;
				try {
					// A template id may also arrive as html5TreeFormTid; when both are missing,
					// the definition id and full-path branches are tried next.
					if (formTid == null || formTid.trim().length() == 0) {
						formTid = request.getParameter("html5TreeFormTid");
					}
					if (formTid != null && formTid.trim().length() > 0) {
						if (MDebugger.isLogEnable()) {
							MDebugger.debug("render form, the form tid#"
									+ formTid);
						}
						// A template id takes precedence over a definition id when both are
						// present.
						FormContainer container = FormContainer.getInstance();
						initModel = container.getFormModel(formTid);
					} else if (formDid != null && formDid.trim().length() > 0) {
						if (MDebugger.isLogEnable()) {
							MDebugger.debug("render form, the form did#"
									+ formDid);
						}
						// In this file-based setup the form is read from
						// "<rootSrc>/<src>/form/<did>_f.xml", where src is the form path parameter
						// cut at its first "&": src "sales&x=1" with did "order" gives rootSrc +
						// "/sales/form/order_f.xml".
						if (CommonUtil.getCurPhase() == 2
								&& "zr".equals(CommonUtil.getFormUser())) {
							String rootSrc = MFormContext.getFormProperties()
									.getRootSrc();
							String src = request.getParameter(FormConstants.MATRIX_FORM_PATH);
							int index = formDid.indexOf("?");
							if ( index > 0) {
								formDid = src.substring(0, index);
								src = formDid.substring(17);
							}
							if ( null != src) {
								index = src.indexOf("&");
								if ( index > 0) {
									src = src.substring(0,index);
								}
								String formFullPath = rootSrc + "/" + src
										+ "/form/" + formDid + "_f.xml";
								File formFile = new File(formFullPath);
								// A resolved file outside rootSrc raises an IOException, which the
								// catch below swallows, so the request ends on the not-found page.
								if (!isInsideDirectory(rootSrc, formFile)) {
									throw new IOException("form file is outside the root source: "
											+ formFullPath);
								}
								in = new FileInputStream(formFile);
								FormContentHelper helper = new FormContentHelper();
								initModel = helper.parseDocument(in, false);
								new FormSecurityHelper();
								String secFullPath = rootSrc + "/" + src
										+ "/form/" + formDid + "_au.xml";
								File secFile = new File(secFullPath);
								secFile.exists();
							}
						} else {
							// For process forms the template id is resolved from the process
							// instance id and the definition id, then loaded like a normal
							// template.
							String isBpmForm = request
									.getParameter(FormConstants.MATRIX_BPM_FORM);
							if ("true".equalsIgnoreCase(isBpmForm)) {
								String piid = request
										.getParameter(FormConstants.MATRIX_BPM_PIID);
								formTid = MFormContext.getExecutionService()
										.getReleFtidByPiidAndFdid(piid, formDid);
								FormContainer container = FormContainer
										.getInstance();
								initModel = container.getFormModel(formTid);
							} else {
								// Otherwise the execution service supplies the latest model for
								// the definition id.
								initModel = MFormContext.getExecutionService()
										.getLatestFormModelByFDID(formDid);
							}
						}

					} else {
						// With neither id, the file-based setup may name the file through the
						// full-path parameter, which gets "_f.xml" appended; the file must exist
						// and lie inside rootSrc, or the model silently stays null.
						if (CommonUtil.getCurPhase() == 2
								&& "zr".equals(CommonUtil.getFormUser())) {
							String formFullPathParam = request
									.getParameter(FormConstants.MATRIX_FORM_FULLPATH);
							if (formFullPathParam != null
									&& formFullPathParam.trim().length() > 0) {
								String rootSrc = MFormContext.getFormProperties()
										.getRootSrc();
								String formFullPath = rootSrc + "/"
										+ formFullPathParam + "_f.xml";
								File formFile = new File(formFullPath);
								if (formFile.exists()
										&& isInsideDirectory(rootSrc, formFile)) {
									in = new FileInputStream(formFile);
									FormContentHelper helper = new FormContentHelper();
									initModel = helper.parseDocument(in, false);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any loading failure is printed and swallowed, so initModel keeps whatever
					// value it had and the null check below produces the error page.
					e.printStackTrace();
					if (MDebugger.isLogEnable()) {
						MDebugger
								.debug("can not get form model from did or tid");
					}
				} finally {
					// The stream is closed here rather than in the catch, so a failing close
					// escapes to the outer handler and becomes a 500 response.
					if (in != null) {
						in.close();
					}
				}

				// Last fallback for requests without a definition id: the designer model in the
				// session, rebuilt through a document round trip.
				if (initModel == null
						&& (formDid == null || formDid.trim().length() == 0)) {
					String attrName = "";
					if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(attrName)) {

						FormContentHelper helper = new FormContentHelper();
						HttpSession session = ((HttpServletRequest) request)
								.getSession();
						FormModel formModel = (FormModel) session
								.getAttribute(ActionConstants.FORM_MODEL);

						if (formModel != null) {
							Document document = helper.genDocument(formModel,
									true);
							initModel = helper.parseDocument(document, false);
							root = initModel.getViewRoot();
						}
					}
				}
			}

			// No model found: a minimal HTML page with a message is written and the request ends.
			// In the file-based setup the message depends on whether a form path was given;
			// otherwise hasUuid picks between no-permission and not-published.
			if (initModel == null) {
				if (com.gallarel.form.util.CommonUtil
						.isHTML5((HttpServletRequest) request)) {
					out.print("<!DOCTYPE HTML>");
					out.print("<html>");
					out.print("<head>");
					out.print("<meta charset='utf-8'/>");
					out.print("</head>");
				} else {
					out.print("<html>");
					out.print("<head>");
					out.print("<meta http-equiv='pragma' content='no-cache'>");
					out.print("<meta http-equiv='cache-control' content='no-cache'>");
					out.print("<meta http-equiv='expires' content='0'>");
					out.print("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
					out.print("</head>");
				}

				out.print("<body>");
				String uuidInfo = "";
				if (formDid != null) {
					uuidInfo += "表单定义编码为'" + formDid + "',";
				} else if (formTid != null) {
					uuidInfo += "表单模板编码为'" + formDid + "',";
				}
				if (CommonUtil.getCurPhase() == 2
						&& "zr".equals(CommonUtil.getFormUser())) {
					String filePath = request
							.getParameter(FormConstants.MATRIX_FORM_PATH);
					if (filePath == null || filePath.trim().length() == 0) {
						out.println("缺少表单路径配置,请检查后再访问!");
					}else{
						out.println("表单模型不存在或未发布,请检查后再访问!");
					}
				} else if (hasUuid == false) {
					out.println("您没有访问权限,请联系管理员!");
				} else {
					out.println("表单模型不存在或未发布,请检查后再访问!");
				}
				out.print("</body>");
				return;
			}

			FormContentHelper helper = new FormContentHelper();
			// A model without its own template id takes the requested one, and formTid is then
			// re-read from the model so the error redirect later uses the model's id.
			if (initModel != null
					&& (initModel.getFtid() == null || initModel.getFtid()
							.trim().length() == 0)) {
				initModel.setFtid(formTid);
			}
			formTid = initModel.getFtid();

			model = initModel;
			// Query-mode hidden information is set on initModel before cloning, so the clone
			// carries it too.
			if (model != null && mIsQueryMode != null
					&& mIsQueryMode.trim().length() > 0) {
				String configUUID = request.getParameter("configUUID");
				BizDataListUtil.initHiddenInfo(model, formId, configUUID,
						mIsQueryMode);
			}
			// Debug mode keeps initModel itself, already rebuilt from a document; every other mode
			// continues with the result of cloneFormModel.
			if ("debug".equals(mode)
					&& requestedURI != null
					&& ("matrix.mform".equals(requestedURI) || requestedURI
							.endsWith("matrix.mform"))) {
			} else {
				model = helper.cloneFormModel(initModel);
			}

			String printCss = request.getParameter("printCss");
			// Only the exact value "true" adds the print stylesheet; it replaces any existing
			// references, and its placeholder is expanded when the head is written.
			if (printCss != null && printCss.trim().length() > 0) {
				if ("true".equals(printCss)) {
					StringBuffer refCss = new StringBuffer();
					refCss.append("<link href='#{webContextPath}/css/print.css' rel='stylesheet' type='text/css'/>");
					model.setRefResources(refCss.toString());
				}
			}

			root = model.getViewRoot();

			root.setFormTId(formTid);
			FormRuntimeHelper.loadSubFormModels(model, model.getViewRoot());
			((HttpServletRequest) request).setAttribute(
					ActionConstants.FORM_MODEL, model);
			// Conversion here passes false, while export passes true; the converted root, not the
			// model's own root, becomes the context's view root.
			copy = helper.convertRoot(root, context, false);
			copy.setDesignTimeFlag(false);
			copy.setFormTId(model.getFtid());
			context.setViewRoot(copy);

			String isFormValidate = request.getParameter("m_isFormValidate");
			String validateFlag = request.getParameter("validateFlag");
			// A validation-only request needs both flags set to "true" in any case. Without an
			// advanced-validation run string and without a union key the answer is just "true";
			// otherwise the submitted values are pushed through four phases, the expression is
			// evaluated, then uniqueness is checked, and the body is "true" or a message.
			if ("true".equalsIgnoreCase(isFormValidate)
					&& "true".equalsIgnoreCase(validateFlag)) {
				String unionPK = model.getUnionPK();
				Boolean res = true;
				String adValidationRunStr = null;
				ExpressionHelper expressionHelper = new ExpressionHelper();
				String message = null;
				adValidationRunStr = model.getAdValidationRunStr();
				if ((adValidationRunStr != null && adValidationRunStr.trim()
						.length() != 0)
						|| (unionPK != null && unionPK.trim().length() != 0)) {
					// Page variables are set up before the phases run, as in the send-event branch
					// below.
					FormAction original = new FormAction();
					original.initPageVaribles();
					// 依次执行JSF的各个阶段
					RestoreViewPhase2 restoreViewPhase2 = new RestoreViewPhase2();
					restoreViewPhase2.execute(context);

					ApplyRequestValuesPhase2 applyRequestValuesPhase2 = new ApplyRequestValuesPhase2();
					applyRequestValuesPhase2.execute(context);

					ProcessValidationsPhase2 processValidationsPhase2 = new ProcessValidationsPhase2();
					processValidationsPhase2.execute(context);
					UpdateModelValuesPhase2 updateModelValuesPhase2 = new UpdateModelValuesPhase2();
					updateModelValuesPhase2.execute(context);

					// res stays true when the model has no advanced-validation expression, so the
					// uniqueness check still runs.
					if ("true".equalsIgnoreCase(isFormValidate)
							&& (model.getAdValidation() != null && model
									.getAdValidation().trim().length() > 0)) {
						String result = expressionHelper
								.getConditionResult(model.getAdValidation());
						res = ExpressionHelper.getFlag(result);
					}
					if (res != null && res == true) {
						UniqueValidateHelper uniqueValidateHelper = new UniqueValidateHelper();
						message = uniqueValidateHelper.validateUnique();
						// An empty message from the uniqueness check means it passed.
						if (message.trim().length() == 0) {
							response.getWriter().write("true");
						} else {
							response.getWriter().write(message);
						}
					} else {
						// The failure text carries the configured run string, not the evaluated
						// result.
						message = "表单校验失败:" + adValidationRunStr;
						response.getWriter().write(message);
					}
				} else {

					response.getWriter().write("true");

				}
				return;
			}

			// Data-in mapping runs for every request that gets past validation, before the
			// data-list and event branches below.
			DataInMappingConvert dataInMappingConvert = new DataInMappingConvert();
			dataInMappingConvert.convertDataInMapping();
			String selectMap = request.getParameter("m_selectMap");
			// Only one data-list operation runs per request, checked in this order: select
			// mapping, delete row, add row; each writes its own answer and skips security,
			// lifecycle and page output.
			if ("true".equals(selectMap)) {
				DataListHelper dataListHelper = new DataListHelper();
				dataListHelper.selectDataMappingOperate();
				return;
			}
			String delRepeatSection = request.getParameter("delRepeatSection");
			if ("true".equalsIgnoreCase(delRepeatSection)) {
				DataListHelper dataListHelper = new DataListHelper();
				dataListHelper.delRowOperate();
				return;
			}
			String newRepeatSection = request.getParameter("getNewRepeatSection");
			if ("true".equalsIgnoreCase(newRepeatSection)) {
				DataListHelper reDataListHelper = new DataListHelper();
				reDataListHelper.addRowOperate("add");
				return;
			}
			String sendFormEvent = request.getParameter(FormConstants.MATRIX_SEND_REQUEST); // 发送事件请求
			// An event request applies the submitted values through the four phases, then runs the
			// form events whose id equals the command id, and returns without rendering.
			if ("true".equalsIgnoreCase(sendFormEvent)) {
				String eventId = request.getParameter(FormConstants.MATRIX_USER_COMMAND_ID);
				FormAction original = new FormAction();
				original.initPageVaribles();
				// 依次执行JSF的各个阶段
				RestoreViewPhase2 restoreViewPhase2 = new RestoreViewPhase2();
				restoreViewPhase2.execute(context);
				
				ApplyRequestValuesPhase2 applyRequestValuesPhase2 = new ApplyRequestValuesPhase2();
				applyRequestValuesPhase2.execute(context);
				
				ProcessValidationsPhase2 processValidationsPhase2 = new ProcessValidationsPhase2();
				processValidationsPhase2.execute(context);
				UpdateModelValuesPhase2 updateModelValuesPhase2 = new UpdateModelValuesPhase2();
				updateModelValuesPhase2.execute(context);
				exeFormEvent(model, eventId);
				return;
			}
			// Security settings are applied before form initialisation, and the message container
			// is read right after to decide which initialisation runs.
			FormSecurityHelper sh = new FormSecurityHelper();
			sh.executeSecurity();
			MessageContainer container = MessageHelper.getMessageContainer();
			// Normal requests without errors and without a design flag: a postback restores page
			// variables and the submitted form, while a first request loads data and initialises
			// the form; if no current MFacesContext remains after that, nothing more is written.
			if (!"propertyedit".equals(mode) && !"preview".equals(mode)
					&& !container.hasError()) {
				String designFlag = request
						.getParameter(ActionConstants.DESIGN_FLAG);
				if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(designFlag)) {
					request.setAttribute(ActionConstants.FORM_MODEL, model);
					FormAction original = new FormAction();
					if (FacesUtils.isPostBack(context)) {
						original.initPageVaribles();
						original.initSubmitForm();
					} else {
						original.initData();
						original.initForm();
						if (MFacesContext.getCurrentInstance() == null) {
							return;
						}
					}
				}

			} else if (container.hasError()) {
				String designFlag = request
						.getParameter(ActionConstants.DESIGN_FLAG);
				if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(designFlag)) {
					FormAction original = new FormAction();
					original.initForm();
				}
			}

			response.setCharacterEncoding("utf-8");

			Map map = context.getExternalContext().getRequestMap();
			// A true isNewRoot entry in the request map, or any recorded error, skips lifecycle
			// execution but still allows the page to be written.
			Boolean isNewRoot = (Boolean) map.get("isNewRoot");

			if ((isNewRoot == null || !isNewRoot)
					&& (!container.hasError())) {
				// 表单执行过程中如果出现异常,要进行异常捕获
				try {
					lifecycle.execute(context);
				} catch (Exception e) {

					// 判断请求是否是AJAX请求
					if (AjaxUtils.isAjaxRequest(context)) {
						// An AJAX failure answers with a script wrapped in "====[" and "]===="
						// that re-enables the triggering command and shows an alert; a non-AJAX
						// failure forwards to the configured error page or prints a plain message.
						String commandId = request
								.getParameter("matrix_current_action_source_id");
						// Only letters, digits, "_" and "$" are kept and "M" is prefixed, so
						// "btn-1" becomes "Mbtn1" and a missing parameter becomes "Mnull".
						commandId = "M" + String.valueOf(commandId).replaceAll("[^A-Za-z0-9_$]", "");

						out.print("====[");
						String callback = "if(" + commandId + "){"
								+ commandId + ".enable();}";
						out.print(callback);
						out.print("layer.alert('服务端操作异常,请与管理员联系!',{icon: 2});");

						out.print("]====");
						return;
					} else {
						String errorPage = MFormContext.getFormProperties()
								.getErrorPage();
						if (errorPage != null && errorPage.trim().length() > 0) {
							if (MDebugger.isLogEnable()) {
								MDebugger.debug("fatal error, route to error form");
							}
							try {
								request.getRequestDispatcher(errorPage).forward(
										request, response);
								return;
							} catch (Exception e2) {
								// A failed forward ends the request without writing anything
								// further.
								return;
							}

						} else {
							out.print("系统异常,请配置系统错误页面!");
							return;
						}
					}
				}
			}

			Boolean NAVIGATED_ATTR = (Boolean) request.getAttribute("isNavigated");
			Boolean RETURN_FLAG = (Boolean) request.getAttribute("returnFlag");
			// A request already navigated elsewhere ends here, unless it is itself the return
			// dispatch marked by returnFlag.
			if (NAVIGATED_ATTR != null && NAVIGATED_ATTR && !(RETURN_FLAG != null && RETURN_FLAG)) {
				return;
			}
			// 错误处理
		    container = MessageHelper.getMessageContainer();
			// On errors the request is dispatched once back to its form URL; returnFlag stops a
			// second round. Example: no did, tid "T1" and no mode give "/matrix.mform?&" followed
			// by the template-id parameter set to T1.
			if (container.hasError() && !(RETURN_FLAG != null && RETURN_FLAG)) {
				String returnUrl = "matrix.mform?";
				if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formDid)) {
					returnUrl = formDid + ".mform?";
				}
				if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formTid)) {
					returnUrl += "&" + FormConstants.MATRIX_FORM_TID + "="
							+ formTid;
				}
				if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(mode)) {
					returnUrl += "&mode=" + mode;
				}
				String formPath = request.getParameter(FormConstants.MATRIX_FORM_PATH);
				if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formPath))
					returnUrl += "&" + FormConstants.MATRIX_FORM_PATH + "="
							+ formPath;
				request.setAttribute("returnFlag",true);
				context.getExternalContext().dispatch("/" + returnUrl);
				return;
			} 
			// 判断请求是否是AJAX请求
			if (AjaxUtils.isAjaxRequest(context)) {
				Object object = context.getExternalContext().getRequestMap()
						.get("errorResponse");
				if (object != null) {
					String resultStr = object.toString();
					out.println("{errorFlag:true,data:" + resultStr + "}");
					return;
				}
			}

			// Non-AJAX requests get a full document head; jQuery is included before
			// matrix_runtime.js and the form's own resources, which come after the stock ones.
			if (!AjaxUtils.isAjaxRequest(context)) {
				if (com.gallarel.form.util.CommonUtil
						.isHTML5((HttpServletRequest) request)) {

					out.print("<!DOCTYPE HTML>");
					out.print("<html>");
					out.print("<head><meta charset='utf-8'/>");
				} else {
					out.print("<html>");
					out.print("<head>");
					out.print("<meta http-equiv='pragma' content='no-cache'>");
					out.print("<meta http-equiv='cache-control' content='no-cache'>");
					out.print("<meta http-equiv='expires' content='0'>");

					out.print("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
				}

				out.println("<link href='" + contextPath
						+ "/resource/html5/css/style.min.css' rel=\"stylesheet\"></link>");
				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/matrix_runtime.css' rel=\"stylesheet\"></link>");

				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/bootstrap/dist/css/bootstrap.min.css' rel=\"stylesheet\"></link>");

				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/font-awesome.min.css' rel=\"stylesheet\"></link>");
				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/flat/blue.css' rel=\"stylesheet\"></link>");
				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/square/blue.css' rel=\"stylesheet\"></link>");

				out.println("<link href='"
								+ contextPath
								+ "/resource/html5/css/bootstrap-select.css' rel=\"stylesheet\"></link>");

				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/select2.css' rel=\"stylesheet\"></link>");
				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/clockpicker.css' rel=\"stylesheet\"></link>");

				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/filecss.css' rel=\"stylesheet\"></link>");

				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/assets/bootstrap-table/src/bootstrap-table.css'"
						+ "\trel=\"stylesheet\"></link>");
				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/google-code-prettify/bin/prettify.min.css' rel=\"stylesheet\"></link>");

				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/custom.css' rel=\"stylesheet\"></link>");

				out.println("<link href='"
						+ contextPath
						+ "/resource/html5/css/skin/mCustom_"
						+ ((HttpServletRequest) request).getSession()
								.getAttribute("skin") + ".css' rel=\"stylesheet\"></link>");

				out.println("<link rel='stylesheet' href='" + contextPath
						+ "/resource/html5/themes/default/style.min.css'/>");

				out.println("<SCRIPT SRC='"
						+ contextPath
						+ "/resource/html5/js/jquery.min.js'></SCRIPT>");

				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/matrix_runtime.js'></SCRIPT>");

			     out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/filejs.js'></SCRIPT>");
				// the file inputs of the multi-file uploads, which send their files to FileInputServlet
				out.println("<SCRIPT SRC='" + contextPath + "/resource/html5/js/fileinput.min.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath + "/resource/html5/js/zh.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/laydate/laydate.js'></SCRIPT>");
				// the text inputs have no HTML5 renderer: their classic one writes isc items
				out.println(com.gallarel.form.util.FormResourceHelper.getInstance().writeFormResourceForRunTime((HttpServletRequest) request));
				// Defines the global webContextPath for the scripts that follow.
				out.println("<SCRIPT>var webContextPath = \"" + contextPath
						+ "\";</SCRIPT>");
				// Every "${webContextPath}" and then every "#{webContextPath}" is replaced with
				// the context path, for example "#{webContextPath}/css/print.css" under "/app"
				// becomes "/app/css/print.css".
				if (model.getRefResources() != null
						&& model.getRefResources().trim().length() > 0) {
					String refRes = model.getRefResources();
					int beginIndex = refRes.indexOf("${webContextPath}");
					while (beginIndex >= 0) {
						refRes = refRes.substring(0, beginIndex) + contextPath + refRes.substring(beginIndex + "${webContextPath}".length());
						beginIndex = refRes.indexOf("${webContextPath}");
					} 
					beginIndex = refRes.indexOf("#{webContextPath}");
					while (beginIndex >= 0) {
						refRes = refRes.substring(0, beginIndex) + contextPath + refRes.substring(beginIndex + "#{webContextPath}".length());
						beginIndex = refRes.indexOf("#{webContextPath}");
					} 
					
					out.println(refRes);
				}

				// Style tags are added only when missing, checked on the trimmed lower-case text,
				// so content already written as "<STYLE>...</STYLE>" is printed as is.
				String formCssContent = model.getCssSrc();
				if (formCssContent != null
						&& formCssContent.trim().length() > 0) {
					String lowerCaseFormCSSContent = formCssContent
							.toLowerCase();
					if (!lowerCaseFormCSSContent.trim().startsWith("<style>")) {
						out.println("<style>");
					}
					out.println(formCssContent);
					if (!lowerCaseFormCSSContent.trim().endsWith("</style>")) {
						out.println("</style>");
					}
				}

				// This buffer stays empty, so an empty style block is written every time.
				StringBuffer css = new StringBuffer();

				if (!css.toString().trim().startsWith("<style>")) {
					out.println("<style>");
				}
				out.println(css.toString());
				if (!css.toString().trim().endsWith("</style>")) {
					out.println("</style>");
				}

				// Script content gets the same tag check on its original text, while the printed
				// text is first passed through convertExpression.
				String formJsContent = model.getJsSrc();
				if (formJsContent != null && formJsContent.trim().length() > 0) {
					String lowerCaseFormJsContent = formJsContent.toLowerCase();
					if (!lowerCaseFormJsContent.trim().startsWith("<script>")) {
						out.println("<script>");
					}

					formJsContent = FormContentHelper
							.convertExpression(formJsContent);
					out.println(formJsContent);
					if (!lowerCaseFormJsContent.trim().endsWith("</script>")) {
						out.println("</script>");
					}
				}

				BizDocComponentUtil bizDocComponentUtil = new BizDocComponentUtil();

				out.println("</head>");
				// Without a style class or inline style the body gets a default background; the
				// literal text "null" in either value is treated as unset.
				if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(model
						.getStyleClass())
						&& com.gallarel.form.util.CommonUtil.isNullOrEmpty(model
								.getStyle())) {
					out.println("<body style=\"background-color: #f8f8f8;\">");
				} else {
					String bodyStr = "<body ";
					if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(model
							.getStyleClass())
							&& !"null".equalsIgnoreCase(model.getStyleClass()
									.trim())) {
						bodyStr += " class='" + model.getStyleClass() + "' ";
					}
					if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(model
							.getStyle())
							&& !"null".equalsIgnoreCase(model.getStyle().trim())) {
						bodyStr += " style=\"" + model.getStyle() + "\" ";
					}
					bodyStr += ">";
					out.print(bodyStr);
				}

				// The hidden validateType field is written right after the body opens, before the
				// rendered form markup.
				out.println("<input type='hidden' id='validateType' name='validateType' value='jquery'/>");
			} // end if( !AjaxUtils.isAjaxRequest(context) )

			String isCustomAJAX = request.getParameter("isCustomAJAX");
			// && binds tighter than ||, so non-AJAX requests always render, and AJAX requests
			// render unless isCustomAJAX is "true".
			if (!AjaxUtils.isAjaxRequest(context) || AjaxUtils.isAjaxRequest(context)
				&& !"true".equals(isCustomAJAX)) {
				lifecycle.render(context); // 渲染页面
			}

			// Trailing libraries are written after the rendered form markup, and the document is
			// closed only for non-AJAX requests.
			if (!AjaxUtils.isAjaxRequest(context)) {
				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/jquery.inputmask.bundle.min.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath
								+ "/resource/html5/css/bootstrap/dist/js/bootstrap.min.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/icheck.min.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/bootstrap-select.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/select2.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/content.min.js'></SCRIPT>");

				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/layer.min.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/autosize.min.js'></SCRIPT>");

				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/clockpicker.js'></SCRIPT>");

				out.println("<SCRIPT SRC='" + contextPath
								+ "/resource/html5/js/bootstrap-wysiwyg/js/bootstrap-wysiwyg.min.js'></SCRIPT>");
				out.println(" <SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/jquery.hotkeys/jquery.hotkeys.js'></SCRIPT>");
				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/css/google-code-prettify/src/prettify.js'></SCRIPT>");

				out.println("<SCRIPT SRC='" + contextPath
						+ "/resource/html5/js/validator.js'></SCRIPT>");

				out.println("<script src='"
						+ contextPath
						+ "/resource/html5/js/jstree.min.js'></script>");

				out.println("<script src='"
						+ contextPath
						+ "/resource/html5/assets/bootstrap-table/src/bootstrap-table.js'></script>");

				out.println("</body>");
				out.println("</html>");
			}

		} catch (MFacesException fe) {
			// Faces exceptions are only logged and no error status is sent; other exceptions get a
			// 500 while the response is still uncommitted.
			fe.printStackTrace();

			if (MDebugger.isLogEnable()) {
				MDebugger.logException(fe);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!response.isCommitted()) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			// Runs on every path, early returns included: the writer is closed and the faces
			// context released.
			root = null;
			initModel = null;
			copy = null;
			if (out != null) {
				out.close();
			}
			if (context != null) {
				context.release();
			}
		}
	}

	/**
	 * 设置表单模型的脚本
	 */
	private void setCurFormModelJs(FormModel model) {

		// Searches the view root's direct children for a Form.
		MUIViewRoot viewRoot = model.getViewRoot();

		// Only the first Form child counts; nested forms are not searched.
		Form form = null;
		List children = viewRoot.getChildren();
		if (children != null && children.size() > 0) {
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof Form) {
					form = (Form) obj;
					break;
				}
			}

		}

		// The model's script source is set to an empty string only when a Form was found;
		// otherwise it is left untouched.
		if (form != null) {
			form.getId();
			StringBuffer str = new StringBuffer();
			str.append("");
			model.setJsSrc(str.toString());

		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing: base "/data/forms" accepts
	 * "/data/forms/a/form/x_f.xml" but rejects "/data/forms/../etc/x" and "/data/forms2/x".
	 */
	private static boolean isInsideDirectory(String baseDir, File file)
			throws IOException {
		String basePath = new File(baseDir + "/").getCanonicalPath();
		// The canonical form drops the trailing separator, so it is added back; without it,
		// "/data/forms2" would pass as inside "/data/forms".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Deep-copies a view tree by serializing it into a byte buffer and reading it back, so the
	 * root and every component it reaches must be serializable; any failure becomes an
	 * IllegalStateException.
	 */
	private MUIViewRoot cloneViewRoot(MUIViewRoot root) {
		MUIViewRoot copy = null;
		try {
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(root);
			out.flush();
			copy = (MUIViewRoot) DeepCopy.getFromCopy(fbos);
			// The serialized copy then takes its attribute values and descriptor maps from the
			// original tree.
			copyAttributes(root, copy);
		} catch (Exception e) {
			throw new IllegalStateException("view root could not be cloned", e);
		}

		return copy;
	}

	/**
	 * Does nothing when either root is null; otherwise copies the root's values and then walks the
	 * children.
	 */
	private void copyAttributes(MUIViewRoot oldOne, MUIViewRoot newOne) {
		if (newOne == null || oldOne == null) {
			return;
		}
		newOne.setAttributesValue(oldOne.getAttributesValue());
		newOne.setDescriptorMap(oldOne.getDescriptorMap());
		if (newOne.getChildCount() > 0) {
			copyChildAttributes(oldOne.getChildren(), newOne.getChildren());
		}
	}

	/**
	 * Children are paired by index, which relies on both trees having the same shape and order, as
	 * a serialized copy does.
	 */
	private void copyChildAttributes(List<MUIComponent> oldOnes,
			List<MUIComponent> newOnes) {
		for (int i = 0; i < oldOnes.size(); i++) {
			MUIComponent oldComp = oldOnes.get(i);
			MUIComponent newComp = newOnes.get(i);
			((MUIComponentBase) newComp).setDescriptorMap(((MUIComponentBase) oldComp)
					.getDescriptorMap());
			((MUIComponentBase) newComp).setAttributesValue(((MUIComponentBase) oldComp)
					.getAttributesValue());
			if (newComp.getChildCount() > 0) {
				copyChildAttributes(oldComp.getChildren(),
						newComp.getChildren());
			}
		}
	}

	/**
	 * Runs every event whose id equals actionId through the formActionExecutor service, in list
	 * order; actionId must not be null, and any throwable is printed and rethrown wrapped in a
	 * RuntimeException.
	 */
	private void exeFormEvent(FormModel model, String actionId) {
		List actions = model.getActions();
		Iterator iter = actions.iterator();
		while (iter.hasNext()) {
			FormEvent event = (FormEvent) iter.next();
			if (actionId.equals(event.getId())) {
				IFormActionExecutor actionExecutor = (IFormActionExecutor) MFormContext
						.getService("formActionExecutor");
				try {
					try {
						actionExecutor.execute(event);
					} catch (java.lang.Throwable e) {
						e.printStackTrace();
						throw e;
					}
				} catch (java.lang.Throwable e) {
					throw new RuntimeException(e);
				}
			}
		}

	}

	// 导出表格内容
	private void exportDataGridData(ServletRequest request,
			ServletResponse response) throws IOException {
		// Loads the model like the debug or template-id paths of service, applies the submitted
		// values through four phases, finds the grid by id and lets the handler for the requested
		// type and columns write the file.
		String mode = request.getParameter("mode");
		String formTid = request.getParameter(FormConstants.MATRIX_FORM_TID);
		MUIViewRoot root = null;
		FormModel initModel = null;
		MUIViewRoot copy = null;

		String pathInfo = ((HttpServletRequest) request).getPathInfo();
		String requestedURI = ((HttpServletRequest) request).getRequestURL()
				.toString();
		if (pathInfo != null) {
			pathInfo = pathInfo.toUpperCase();
			if (pathInfo.startsWith("/WEB-INF/") || pathInfo.equals("/WEB-INF")
					|| pathInfo.startsWith("/META-INF/")
					|| pathInfo.equals("/META-INF")) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}

		// Acquire the faces context
		MFacesContext context = this.facesContextFactory.getFacesContext(
				this.servletConfig.getServletContext(), request, response,
				this.lifecycle);
		// No catch here: exceptions propagate out of service, and the finally block still releases
		// the context.
		try {
			if ("debug".equals(mode)
					&& requestedURI != null
					&& ("matrix.mform".equals(requestedURI) || requestedURI
							.endsWith("matrix.mform"))
					&& (formTid == null || formTid.trim().length() == 0)) {

				HttpSession session = ((HttpServletRequest) request)
						.getSession();
				FormModel formModel = (FormModel) session
						.getAttribute(ActionConstants.FORM_MODEL);
				FormContentHelper helper = new FormContentHelper();
				Document document = helper.genDocument(formModel, true);
				initModel = helper.parseDocument(document, false);
				root = initModel.getViewRoot();
				FormRuntimeHelper.loadSubFormModels(initModel, root);
				((HttpServletRequest) request).setAttribute("isDebugFlag",
						"true");
			} else {
				// Outside debug mode a template id is required; without one nothing is written.
				if (formTid == null || formTid.trim().length() == 0) {
					return;
				}

				// 使用基于formTid的方式获取表单模型
				FormContainer container = FormContainer.getInstance();
				initModel = container.getFormModel(formTid);

				root = initModel.getViewRoot();
				root.setFormTId(formTid);
				FormRuntimeHelper.loadSubFormModels(initModel,
						initModel.getViewRoot());
				((HttpServletRequest) request).setAttribute(
						ActionConstants.FORM_MODEL, initModel);
			}
			FormContentHelper helper = new FormContentHelper();
			// The tree is cloned before conversion, so conversion and the phases act on the copy
			// rather than on the tree held by the container's model.
			root = cloneViewRoot(root);
			copy = helper.convertRoot(root, context, true);
			copy.setDesignTimeFlag(false);
			copy.setFormTId(initModel.getFtid());
			context.setViewRoot(copy);
			String dataGridId = request.getParameter("export_data_grid_id");

			// 依次执行JSF的各个阶段
			RestoreViewPhase2 restoreViewPhase2 = new RestoreViewPhase2();
			restoreViewPhase2.execute(context);

			ApplyRequestValuesPhase2 applyRequestValuesPhase2 = new ApplyRequestValuesPhase2();
			applyRequestValuesPhase2.execute(context);
			ProcessValidationsPhase2 processValidationsPhase2 = new ProcessValidationsPhase2();
			processValidationsPhase2.execute(context);
			UpdateModelValuesPhase2 updateModelValuesPhase2 = new UpdateModelValuesPhase2();
			updateModelValuesPhase2.execute(context);
			
			// 获取需要导出的组件
			DataGrid dataGrid = null;

			dataGrid = (DataGrid) FacesUtils.findComponentById(
					context.getViewRoot(), dataGridId);
			// An unknown grid id, or an unknown export type that yields no handler, ends the
			// request with an empty response.
			if (dataGrid == null) {
				return;
			}
			// 导出的类型
			String exportDataType = request
					.getParameter("export_data_grid_type");
			// 导出的列
			String customCells = request.getParameter("export_data_grid_cells");
			AbstractDataGridExportHandler handler = DataGridExportHandlerFactory
					.getExportHandler(context, dataGrid, exportDataType,
							customCells);
			if (handler != null) {
				handler.exportData((HttpServletResponse) response,
						initModel.getName());
			}

		} finally {
			root = null;
			initModel = null;
			copy = null;
			// The context is released even after an early return or an exception.
			context.release();
		}
	}
}
