/*
 * Serves form runtime requests. Each request resolves a form model from the URL, request
 * parameters, the session or a file under the form root, clones it, converts its view root into a
 * fresh faces context, and then either answers one narrow operation or renders the whole page.
 * service is the single entry point: it sends grid exports to exportDataGridData, then tests
 * validation, selection mapping, row deletion, row addition and event requests in that order, and
 * each of these returns as soon as it has run. Full page requests go through the shared lifecycle
 * and are written by outH5Content or outSmartClientContent, which add mobile wrappers through
 * mobileFirst and mobileEnd. init must run before service, because every request reads the context
 * factory and lifecycle it stores.
 */
package com.gallarel.servlet;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.validation.model.Validation;
import com.gallarel.form.admin.designer.DesignerFormContainer;
import com.gallarel.form.api.MDebugger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormAction;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.IFormActionExecutor;
import com.gallarel.form.engine.datamapping.IDataInMappingConvert;
import com.gallarel.form.engine.datamapping.IDataListHelper;
import com.gallarel.form.engine.datamapping.UniqueValidateHelper;
import com.gallarel.form.engine.trigger.FlowFormHelper;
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
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.config.BizDocComponentUtil;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.render.util.IFormSecurityHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormResourceHelper;
import com.gallarel.form.util.FormRuntimeHelper;
import com.gallarel.msg.MessageContainer;
import com.gallarel.msg.MessageHelper;
import com.gallarel.office.custom.datalist.BizDataListUtil;
import com.gallarel.office.custom.datalist.DataGridComponentUtil;
import com.gallarel.presentation.core.ui.util.PageLoadingHelper;
import com.gallarel.statistic.admin.util.StatisticsInitModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;

/**
 * <p>
 * Servlet implementation class FormRunTimeServlet
 * <p>
 * 表单运行时servlet
 */
public final class FormRunTimeServlet implements Servlet {

	/**
	 * Used in service for the two failures it logs: a lifecycle error whose error-page forward
	 * also failed, and any other non-faces exception that ends the request.
	 */
	private Log logger = LogFactory.getLog(this.getClass());
	/**
	 * The optional <code>javax.matrix.faces.CONFIG_FILES</code> servlet init parameter.
	 */
	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";

	/**
	 * The optional <code>javax.matrix.faces.LIFECYCLE_ID</code> servlet init parameter (or servlet context init
	 * parameter), used to identify the correct MLifecycle instance to be utilized.
	 */
	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";

	public static final String AJAX_REQUEST_KEY = "X-Requested-With";

	public static final String AJAX_REQUEST_VALUE = "XMLHttpRequest";

	/**
	 * Set once by init and read by service and exportDataGridData, each of which builds its own
	 * faces context per request from it and releases that context in a finally block.
	 */
	private MFacesContextFactory facesContextFactory = null;

	/**
	 * One lifecycle instance shared by all requests. service calls execute on it for full page
	 * requests, and both output methods call render on it after writing the page head.
	 */
	private MLifecycle lifecycle = null;

	/**
	 * Kept from init because service and exportDataGridData need its servlet context to build each
	 * faces context.
	 */
	private ServletConfig servletConfig = null;

	/**
	 * Shut down the servlet's resources and set all fields of this servlet to null
	 */
	public void destroy() {
		// After these are nulled, a request that still reaches service or exportDataGridData fails
		// with a NullPointerException on the factory rather than running with stale objects.
		facesContextFactory = null;
		lifecycle = null;
		servletConfig = null;
	}

	/**
	 * Return the current ServletConfig
	 * 
	 * @return javax.servlet.ServletConfig
	 */
	public ServletConfig getServletConfig() {
		return servletConfig;
	}

	/**
	 * Return some information about this servlet
	 * 
	 * @return java.lang.String
	 */
	public String getServletInfo() {
		return this.getClass().getName();
	}

	/**
	 * Initialize this servlet, which stores the configured servlet configuration for future use
	 * 
	 * @exception javax.servlet.ServletException
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		// Record our servlet configuration
		this.servletConfig = servletConfig;
		// Initialize an MFacesContextFactory instance we will use
		try {
			// The context factory is looked up by its interface name. A failure here stops
			// initialisation, so a servlet whose init failed never serves requests.
			facesContextFactory = (MFacesContextFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.context.MFacesContextFactory");
		} catch (MFacesException e) {
			// An MFacesException that has a cause is turned into a ServletException with the same
			// message and that cause attached. One without a cause is rethrown unchanged.
			Throwable rootCause = e.getCause();
			if (rootCause == null)
				throw e;
			else
				throw new ServletException(e.getMessage(), rootCause);
		}
		// Acquire the Lifecycle instance we will be using
		try {
			MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder
					.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
			// The lifecycle id comes from the first source that sets it: the servlet's own init
			// parameter, then the context-wide init parameter, and "DEFAULT" when neither sets it.
			String lifecycleId = servletConfig.getInitParameter(LIFECYCLE_ID_ATTR);
			if (lifecycleId == null)
				lifecycleId = servletConfig.getServletContext().getInitParameter(LIFECYCLE_ID_ATTR);
			if (lifecycleId == null)
				lifecycleId = "DEFAULT";
			lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
		} catch (MFacesException lifecycleFactory) {
			Throwable rootCause = lifecycleFactory.getCause();
			if (rootCause == null)
				throw lifecycleFactory;
			else
				throw new ServletException(lifecycleFactory.getMessage(), rootCause);
		}
	}

	/**
	 * <p>
	 * main processing method
	 * </p>
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	@SuppressWarnings("unchecked")
	public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		// A multipart submit carries its fields and uploaded files in the body: read them once here.
		if (MultipartRequestWrapper.isMultipart((HttpServletRequest) request)) {
			try {
				request = new MultipartRequestWrapper((HttpServletRequest) request);
			} catch (FileUploadException e) {
				// A multipart body that cannot be parsed ends the request as a ServletException
				// before any form work starts. A parsed body replaces the request for the rest of
				// service, so later getParameter calls also see fields sent as multipart parts.
				throw new ServletException(e);
			}
		}
		// 判断是否是导出datagrid组件中的数据
		String dataGridId = request.getParameter("export_data_grid_id");
		// Any non-empty export_data_grid_id makes the whole request a grid export. The export
		// method repeats the WEB-INF/META-INF check itself, because this return comes before the
		// check below.
		if (!com.gallarel.form.core.util.FacesUtils.isEmpty(dataGridId)) {
			exportDataGridData(request, response);
			return;
		}

		String pathInfo = ((HttpServletRequest) request).getPathInfo();
		String requestURI = ((HttpServletRequest) request).getRequestURL().toString();

		if (pathInfo != null) {
			// Upper-casing makes the check case-insensitive. For example "/web-inf/web.xml"
			// becomes "/WEB-INF/WEB.XML" and is answered with 404.
			pathInfo = pathInfo.toUpperCase();
			if (pathInfo.startsWith("/WEB-INF/") || pathInfo.equals("/WEB-INF") || pathInfo.startsWith("/META-INF/")
					|| pathInfo.equals("/META-INF")) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}

		Timestamp start = new Timestamp(System.currentTimeMillis());
		// These security attributes are cleared first, so each pass through service starts without
		// them and no stale values reach the security step further down.
		request.removeAttribute(FormConstants.MATRIX_FORM_SEC_INFOS);
		request.removeAttribute(FormConstants.MATRIX_FORM_AUTH_KEYS);
		request.removeAttribute(FormConstants.MATRIX_FORM_AUTH_ITEMS);

		MFacesContext context = null;
		// The writer is taken before any branch. The finally block closes it on every exit,
		// including early returns that wrote nothing.
		PrintWriter out = response.getWriter();

		MUIViewRoot viewRoot = null;
		FormModel formModel = null;
		MUIViewRoot viewRootCopy = null;

		try {
			// Every exit is covered by the finally block below, which releases this per-request
			// faces context.
			context = facesContextFactory.getFacesContext(servletConfig.getServletContext(), request, response,
					lifecycle);

			String mode = request.getParameter("mode");
			FormModel initFormModel = null;
			String formTid = null;
			String formDid = null;

			// On matrix.rform, with or without a ;jsessionid suffix, the template id comes from
			// the request parameter, and a blank value counts as absent. Any other URL is read as
			// a definition id instead.
			if (requestURI.endsWith("matrix.rform") || requestURI.toLowerCase().indexOf("matrix.rform;jsessionid=") >= 0) {
				formTid = request.getParameter(FormConstants.MATRIX_FORM_TID);
				if (formTid != null) {
					if (formTid.trim().length() == 0)
						formTid = null;
				}
			} else {
				int index = requestURI.lastIndexOf("/");
				String path = requestURI.substring(index + 1);
				int suffixIndex = path.indexOf(".rform");
				if (suffixIndex > 0) {
					formDid = path.substring(0, suffixIndex);
				}
				// 如果是在URL上直接通过formDid进行访问
				request.setAttribute("matrix_ApplyRequestValues", true);
			}

			// 处理查询
			String mIsQueryMode = request.getParameter("mIsQueryMode");
			String mIsStatisticsDiagram = request.getParameter("mIsStatisticsDiagram");
			String formId = request.getParameter("formId");
			// 判断是否渲染datagrid组件里的checkbox组件；
			String isRenderCheckBox = request.getParameter("isRenderCheckBox");
			// Exactly one source supplies the model, and the first branch that matches wins: query
			// mode, then statistics diagram, then property editing, then debug, then preview, then
			// the general lookup by id.
			if (mIsQueryMode != null && mIsQueryMode.trim().length() > 0) {
				String configUUID = request.getParameter("configUUID");
				// The query model is cloned before its system query conditions are replaced, so
				// replaceCurFormModelSysQueryCondValue works on the clone. When that step returns
				// a model, its template id becomes formTid.
				FormModel tmpFormModel = BizDataListUtil.getFormModel(request, context, formId, configUUID,
						mIsQueryMode, "true".equals(isRenderCheckBox));
				if (tmpFormModel != null) {
					FormContentHelper helper = new FormContentHelper();
					FormModel cloneFormModel = helper.cloneFormModel(tmpFormModel);
					initFormModel = DataGridComponentUtil.replaceCurFormModelSysQueryCondValue(cloneFormModel);
					if (initFormModel != null) {
						formTid = initFormModel.getFormTId();
					}
				}
			} else if (mIsStatisticsDiagram != null && mIsStatisticsDiagram.trim().length() > 0) {
				String statisticsDiagramId = request.getParameter("statisticsDiagramId");
				initFormModel = StatisticsInitModel.getInstance().getFormModel(statisticsDiagramId, context);
			} else if ("propertyedit".equals(mode)) {// 属性设置界面
				String componentType = request.getParameter("componentType");
				// popupSelectDialog shares its property page with popupSelectInfo, so it is
				// renamed before the page name is built.
				if ("popupSelectDialog".equals(componentType)) {
					componentType = "popupSelectInfo";
				}

				String command = request.getParameter("command");
				String page = request.getParameter("page");

				// The page name is normally type-command. For example componentType "Text" with
				// command "edit" gives "Text-edit", a page value of "list" gives "Text-list", and
				// page "QueryItem-edit" is used exactly as it is.
				String pagename = componentType + "-" + command;
				if (page != null && page.trim().length() > 0) {
					if ("QueryItem-edit".equals(page)) {
						pagename = page;
					} else {
						pagename = componentType + "-" + page;
					}
				}

				// Query field pages have separate variants for edit lists. The variant is chosen
				// when the composite stored in the session is an EditList, so "QueryField-create"
				// becomes "EditListQueryField-create".
				if ("QueryField-edit".equals(pagename) || "QueryField-create".equals(pagename)) {
					Object compsite = ((HttpServletRequest) request).getSession().getAttribute(
							ActionConstants.COMPOSITE_MODEL);
					if (compsite != null && compsite instanceof EditList) {
						if ("QueryField-edit".equals(pagename)) {
							pagename = "EditListQueryField-edit";
						} else if ("QueryField-create".equals(pagename)) {
							pagename = "EditListQueryField-create";
						}
					}
				}

				// Property pages are models held by the designer container, and the page name also
				// serves as formTid for the rest of the request.
				DesignerFormContainer container = new DesignerFormContainer();
				initFormModel = container.getFormModel(pagename);
				formTid = pagename;
			} else if ("debug".equals(mode) && requestURI != null
					&& ("matrix.rform".equals(requestURI) || requestURI.endsWith("matrix.rform")) && formDid == null
					&& formTid == null) {
				// 调试模式
				FormModel debugFormModel = (FormModel) ((HttpServletRequest) request).getSession().getAttribute(
						ActionConstants.FORM_MODEL);
				// Debug mode applies only to matrix.rform with neither id given. The session's
				// model is written to a document and parsed back, so this request works on a
				// rebuilt model rather than on the session object.
				FormContentHelper helper = new FormContentHelper();
				Document doc = helper.genDocument(debugFormModel, true);
				initFormModel = helper.parseDocument(doc, false);

				viewRoot = initFormModel.getViewRoot();
				// 加载子表单内容
				FormRuntimeHelper.loadSubFormModels(initFormModel, viewRoot);
				((HttpServletRequest) request).setAttribute("isDebugFlag", "true");
			} else if ("preview".equals(mode)) {// 预览
				// Preview rebuilds the session model the same way debug does, but it loads no
				// sub-forms here and sets no debug flag.
				initFormModel = (FormModel) ((HttpServletRequest) request).getSession().getAttribute(
						ActionConstants.FORM_MODEL);
				FormContentHelper helper = new FormContentHelper();
				Document doc = helper.genDocument(initFormModel, true);
				initFormModel = helper.parseDocument(doc, false);
				viewRoot = initFormModel.getViewRoot();
			} else {
				try {
					// When the URL gave no template id, the html5TreeFormTid parameter is tried
					// next. Ids are then checked in order: template id first, then definition id.
					if (formTid == null || formTid.trim().length() == 0) {
						formTid = request.getParameter("html5TreeFormTid");
					}
					if (formTid != null && formTid.trim().length() > 0) {
						if (MDebugger.isLogEnable())
							MDebugger.debug("render form, the form tid#" + formTid);
						initFormModel = FormContainer.getInstance().getFormModel(formTid);
					} else if (formDid != null && formDid.trim().length() > 0) {
						// With current phase 2 and form user "zr", models are read from
						// "<root>/<appName>/form/<formDid>_f.xml" on disk. The file is parsed only
						// when isUnderRoot confirms it resolves inside the form root.
						if (CommonUtil.getCurPhase() == 2 && "zr".equals(CommonUtil.getFormUser())) {
							String path = MFormContext.getFormProperties().getRootSrc();
							String appName = request.getParameter(FormConstants.MATRIX_FORM_PATH);
							int index = formDid.indexOf("?");
							String fileName = "_f.xml";
							if (index > 0) {
								formDid = appName.substring(0, index);
								appName = formDid.substring(17);
							}
							if (appName != null) {
								index = appName.indexOf("&");
								if (index > 0) {
									appName = appName.substring(0, index);
								}
								// For example root "/forms", appName "hr" and formDid "Leave" give
								// "/forms/hr/form/Leave_f.xml".
								String filePath = path + "/" + appName + "/form/" + formDid + fileName;
								File file = new File(filePath);
								if (isUnderRoot(path, file)) {
									FileInputStream in = new FileInputStream(file);
									try {
										FormContentHelper helper = new FormContentHelper();
										initFormModel = helper.parseDocument(in, false);
									} finally {
										in.close();
									}
								}
								new FormSecurityHelper();
								fileName = "_au.xml";
								filePath = path + "/" + appName + "/form/" + formDid + fileName;
								File auFilePath = new File(filePath);
								auFilePath.exists();
							}
						} else {
							//流程表单走这
							String isBpmForm = request
									.getParameter(FormConstants.MATRIX_BPM_FORM);
							// For a BPM form, the process instance id and the definition id
							// together select the template id bound to that instance, and the
							// model comes from the container by that id. Otherwise the latest
							// model for the definition id is used.
							if ("true".equalsIgnoreCase(isBpmForm)) {
								String piid = request
										.getParameter(FormConstants.MATRIX_BPM_PIID);
								formTid = MFormContext.getExecutionService()
										.getReleFtidByPiidAndFdid(piid,
												formDid);
								initFormModel = FormContainer.getInstance().getFormModel(formTid);
							} else {
								initFormModel = MFormContext.getExecutionService()
										.getLatestFormModelByFDID(formDid);
							}

						}
					} else if (CommonUtil.getCurPhase() == 2 && "zr".equals(CommonUtil.getFormUser())) {
						// 获取表单相对路径
						String formFullPath = request.getParameter(FormConstants.MATRIX_FORM_FULLPATH);
						// The full-path parameter is relative to the form root. For example
						// "hr/form/Leave" gives "<root>/hr/form/Leave_f.xml", and a missing file
						// or one outside the root leaves the model null.
						if (formFullPath != null && formFullPath.trim().length() > 0) {
							String path = MFormContext.getFormProperties().getRootSrc();
							String filePath = path + "/" + formFullPath + "_f.xml";
							// 判断表单模型是否存在
							File file = new File(filePath);
							if (file.exists() && isUnderRoot(path, file)) {
								FileInputStream in = new FileInputStream(file);
								try {
									FormContentHelper helper = new FormContentHelper();
									initFormModel = helper.parseDocument(in, false);
								} finally {
									in.close();
								}
							}
						}
					}

				} catch (Exception e) {
					// Any failure while loading is printed and swallowed. The model then stays
					// null and the not-found page below is written instead of an error status.
					e.printStackTrace();
					if (MDebugger.isLogEnable())
						MDebugger.debug("can not get form model from did or tid");
				}

				// The session's design model is used as a last resort only when no definition id
				// was given. A URL that named a definition which could not be loaded never falls
				// back to the session.
				if (initFormModel == null && (formDid == null || formDid.trim().length() == 0)) {
					String commandId = "";
					if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(commandId)) {
						FormModel tmpFormModel = (FormModel) ((HttpServletRequest) request).getSession().getAttribute(
								ActionConstants.FORM_MODEL);
						if (tmpFormModel != null) {
							FormContentHelper helper = new FormContentHelper();
							Document doc = helper.genDocument(tmpFormModel, true);
							initFormModel = helper.parseDocument(doc, false);
							viewRoot = initFormModel.getViewRoot();
						}
					}
				}
			}

			// Without a model the response is a short HTML page and the method returns. Which
			// message appears depends on the phase and form user, on whether a form path was
			// given, and on the query and design-time flags; with some combinations the body stays
			// empty.
			if (initFormModel == null) {
				if (com.gallarel.form.util.CommonUtil.isHTML5((HttpServletRequest) request)) {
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
				out.print("</head>");
				out.print("<body>");
				String msgContent = "";
				if (formDid != null) {
					msgContent += "表单定义编码为'" + formDid + "',";
				} else if (formTid != null) {
					msgContent += "表单模板编码为'" + formDid + "',";
				}

				// With phase 2 and user "zr", a missing form path parameter produces the
				// missing-path-configuration message, and any other case produces the
				// not-found-or-unpublished message.
				if (CommonUtil.getCurPhase() == 2 && "zr".equals(CommonUtil.getFormUser())) {
					String initAppName = request.getParameter(FormConstants.MATRIX_FORM_PATH);
					if (initAppName == null || initAppName.trim().length() == 0) {
						out.println("缺少表单路径配置,请检查后再访问!");
					} else {
						out.println("表单模型不存在或未发布,请检查后再访问!");
					}
				} else {
					String isDesignTime = request.getParameter("isDesignTime");

					// In query mode the no-permission message appears only outside design time.
					// Outside query mode the not-found message appears only at design time.
					if (mIsQueryMode != null && mIsQueryMode.trim().length() > 0) {
						if (!"true".equals(isDesignTime)) {
							out.println("您没有访问权限或者该表单尚未发布,请联系管理员!");
						}
					} else {
						if ("true".equals(isDesignTime)) {
							out.println("表单模型不存在或未发布,请检查后再访问!");
						}
					}
				}

				out.print("</body>");
				return;
			}

			// From here on formTid is the model's own template id when the model has one.
			if (initFormModel.getFtid() != null && initFormModel.getFtid().trim().length() > 0)
				formTid = initFormModel.getFtid();

			FormContentHelper helper = new FormContentHelper();
			// A model with no template id of its own takes the formTid resolved above, so later
			// steps that read getFtid get a value whenever one was found.
			if (initFormModel != null
					&& (initFormModel.getFtid() == null || initFormModel.getFtid().trim().length() == 0)) {
				initFormModel.setFtid(formTid);
			}
			formModel = initFormModel;

			// 查询
			if (formModel != null && mIsQueryMode != null && mIsQueryMode.trim().length() > 0) {
				String configUUID = request.getParameter("configUUID");
				BizDataListUtil.initHiddenInfo(formModel, formId, configUUID, mIsQueryMode);
			}

			// Debug mode renders the model it rebuilt earlier. Every other mode works on a clone
			// from cloneFormModel, so the print stylesheet and view root changes below are made on
			// the clone.
			if ("debug".equals(mode) && requestURI != null
					&& ("matrix.rform".equals(requestURI) || requestURI.endsWith("matrix.rform"))) {

			} else {
				formModel = helper.cloneFormModel(initFormModel);
			}

			// 判断是否有print.css引用，处理对应样式
			String haveprintCss = request.getParameter("printCss");
			// Only the exact value "true" adds the print stylesheet. Its #{webContextPath}
			// placeholder is replaced with the context path when the output methods write the
			// head.
			if (haveprintCss != null && haveprintCss.trim().length() > 0
					&& "true".equals(haveprintCss)) {
				String printCss = "<link href='#{webContextPath}/css/print.css' rel='stylesheet' type='text/css'/>";
				formModel.setRefResources(printCss);
			}
			// The unconverted root keeps the resolved template id, and sub-form models are loaded
			// into it before it is converted, so the converted copy includes them.
			viewRoot = formModel.getViewRoot();
			viewRoot.setFormTId(formTid);
			FormRuntimeHelper.loadSubFormModels(formModel, formModel.getViewRoot());

			((HttpServletRequest) request).setAttribute(ActionConstants.FORM_MODEL, formModel);

			// The faces context gets a converted copy marked as runtime with the model's own
			// template id. The unconverted viewRoot is still passed to the output methods, where
			// its loading flag is read.
			viewRootCopy = helper.convertRoot(viewRoot, context, false);
			viewRootCopy.setDesignTimeFlag(false);// 运行时将设计标志置为false
			viewRootCopy.setFormTId(formModel.getFtid());
			context.setViewRoot(viewRootCopy);

			///////////////////////////////////////////////////////////////
			// 处理表单校验
			String m_isFormValidate = request.getParameter("m_isFormValidate");
			String validateFlag = request.getParameter("validateFlag");
			String vAlertStr = "";
			String validCondition = "";
			// Validation requests are answered with the plain text "true" or a failure message and
			// then return. Both parameters must equal "true", ignoring case.
			if ("true".equalsIgnoreCase(m_isFormValidate) && "true".equalsIgnoreCase(validateFlag)) {
				String unionPK = formModel.getUnionPK();
				Boolean isValid = true;

				ExpressionHelper exeHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");

				// 设置校验表达式标志
				boolean validateFlag2 = false;
				List<Validation> validations = formModel.getValidations();
				// Rule expressions count when there are two or more validations, or exactly one
				// with a non-blank expression. For example a single validation with a blank
				// expression and a blank unionPK is answered "true" at once, without running any
				// phase.
				if (validations.size() > 1) {
					validateFlag2 = true;
				} else if (validations.size() == 1) {
					Validation validation = validations.get(0);
					if (validation.getAdValidation() != null && validation.getAdValidation().trim().length() > 0) {
						validateFlag2 = true;
					}
				}

				if (!validateFlag2) {
					// 表单校验和实体主键唯一校验
					if (unionPK == null || unionPK.trim().length() == 0) {
						response.getWriter().write("true");
						return;
					}
				}

				// The restore, apply-values, validation and update phases run in that order on the
				// converted root, so the rule expressions and the uniqueness check run after the
				// submitted values have gone through them.
				FormAction formAction = new FormAction();
				formAction.initPageVaribles();

				RestoreViewPhase2 restoreViewPhase = new RestoreViewPhase2();
				restoreViewPhase.execute(context);

				ApplyRequestValuesPhase2 applyRequestValuesPhase = new ApplyRequestValuesPhase2();
				applyRequestValuesPhase.execute(context);

				ProcessValidationsPhase2 processValidationsPhase = new ProcessValidationsPhase2();
				processValidationsPhase.execute(context);

				UpdateModelValuesPhase2 updateValuesPhase = new UpdateModelValuesPhase2();
				updateValuesPhase.execute(context);

				// 表单校验
				if ("true".equalsIgnoreCase(m_isFormValidate)) {
					// Validations with a blank expression are skipped. The first expression whose
					// result is false stops the loop, so vAlertStr and validCondition then hold
					// the failing rule's alert text and expression.
					for (int i = 0; i < validations.size(); i++) {
						Validation validation = validations.get(i);
						vAlertStr = validation.getValidAlert();
						validCondition = validation.getAdValidation();
						if (validation.getAdValidation() != null && validation.getAdValidation().trim().length() > 0) {
							String firstConditionValue = exeHelper.getConditionResult(validation.getAdValidation());
							Boolean flag = ExpressionHelper.getFlag(firstConditionValue);
							if (flag) {
								continue;
							} else {
								isValid = false;
								break;
							}
						}
					}
				}

				// When every rule passes, the uniqueness check decides the answer: a blank result
				// is sent as "true", and any other text is sent unchanged as the message.
				if (isValid != null && isValid) {
					// 判断表单唯一数据是否已经存在
					UniqueValidateHelper validateHelper = new UniqueValidateHelper();
					String result = validateHelper.validateUnique();
					if (result.trim().length() == 0) {
						response.getWriter().write("true");
						return;
					} else {
						response.getWriter().write(result);
						return;
					}
				} else {
					// When the failing rule has no alert text, its expression text is sent instead
					// after the failure prefix.
					if (vAlertStr == null || vAlertStr.trim().length() == 0) {
						vAlertStr = validCondition;
					}
					response.getWriter().write("表单校验失败:" + vAlertStr);
					return;
				}
			}
			///////////////////////////////////////////////////////////////

			// 处理数据映射入字段的更新
			String m_selectMap = request.getParameter("m_selectMap");
			// Data-in mappings are converted once for full-page requests that are not selection
			// mappings. The selection branch below converts them itself.
			if (!AjaxUtils.isAjaxRequest(context) && !"true".equals(m_selectMap)) {
				IDataInMappingConvert mappingConvert = (IDataInMappingConvert) MFormContext
						.getService("dataInMappingConvert");
				mappingConvert.convertDataInMapping();
			}

			// 执行选择映射操作
			if ("true".equals(m_selectMap)) {
				// A selection-mapping request converts mappings, runs the four phases, applies the
				// chosen list data to the form and returns without rendering.
				IDataInMappingConvert mappingConvert = (IDataInMappingConvert) MFormContext
						.getService("dataInMappingConvert");
				mappingConvert.convertDataInMapping();

				FormAction formAction = new FormAction();
				formAction.initPageVaribles();

				RestoreViewPhase2 restoreViewPhase = new RestoreViewPhase2();
				restoreViewPhase.execute(context);

				ApplyRequestValuesPhase2 applyRequestValuesPhase = new ApplyRequestValuesPhase2();
				applyRequestValuesPhase.execute(context);

				ProcessValidationsPhase2 processValidationsPhase = new ProcessValidationsPhase2();
				processValidationsPhase.execute(context);

				UpdateModelValuesPhase2 updateValuesPhase = new UpdateModelValuesPhase2();
				updateValuesPhase.execute(context);

				IDataListHelper dataListHelper = (IDataListHelper) MFormContext.getService("dataListHelper");
				dataListHelper.selectDataMappingOperate();

				return;
			}

			// 判断是否有行的删除操作,如果有,直接删除之后就返回对应数据
			String delRepeatSection = request.getParameter("delRepeatSection");
			// Row deletion is handled before any phase runs. The data list helper writes its own
			// response, and this method returns.
			if ("true".equalsIgnoreCase(delRepeatSection)) {
				IDataListHelper dataListHelper = (IDataListHelper) MFormContext.getService("dataListHelper");
				dataListHelper.delRowOperate();
				return;
			}

			// 判断是否有行的增加和拷贝入库操作
			String newRepeatSection = request.getParameter("getNewRepeatSection");
			String addOrCopy = request.getParameter("addOrCopy");
			// Adding rows runs the four phases and initSubmitForm first, so new rows are built
			// against the submitted form state. "copy" in addOrCopy selects the copy branch below
			// instead.
			if ("true".equalsIgnoreCase(newRepeatSection) && !"copy".equals(addOrCopy)) {
				FormAction formAction = new FormAction();
				formAction.initPageVaribles();

				RestoreViewPhase2 restoreViewPhase = new RestoreViewPhase2();
				restoreViewPhase.execute(context);

				ApplyRequestValuesPhase2 applyRequestValuesPhase = new ApplyRequestValuesPhase2();
				applyRequestValuesPhase.execute(context);

				ProcessValidationsPhase2 processValidationsPhase = new ProcessValidationsPhase2();
				processValidationsPhase.execute(context);

				UpdateModelValuesPhase2 updateValuesPhase = new UpdateModelValuesPhase2();
				updateValuesPhase.execute(context);

				formAction.initSubmitForm();

				IDataListHelper dataListHelper = (IDataListHelper) MFormContext.getService("dataListHelper");
				String isAddMulti = request.getParameter("isAddMulti");
				// isAddMulti "true" adds several rows from supplied data. Any other value adds a
				// single row through the same call the copy branch uses, passed "add" instead of
				// "copy".
				if ("true".equals(isAddMulti)) {
					dataListHelper.addRowsWithDataOperate();
				} else {
					dataListHelper.addRowOperate("add");
				}

				return;
			} else if ("true".equalsIgnoreCase(newRepeatSection) && "copy".equals(addOrCopy)) {
				FormAction formAction = new FormAction();
				formAction.initPageVaribles();

				RestoreViewPhase2 restoreViewPhase = new RestoreViewPhase2();
				restoreViewPhase.execute(context);

				ApplyRequestValuesPhase2 applyRequestValuesPhase = new ApplyRequestValuesPhase2();
				applyRequestValuesPhase.execute(context);

				ProcessValidationsPhase2 processValidationsPhase = new ProcessValidationsPhase2();
				processValidationsPhase.execute(context);

				UpdateModelValuesPhase2 updateValuesPhase = new UpdateModelValuesPhase2();
				updateValuesPhase.execute(context);

				formAction.initSubmitForm();

				IDataListHelper dataListHelper = (IDataListHelper) MFormContext.getService("dataListHelper");

				dataListHelper.addRowOperate("copy");
				return;
			}

			// 发送请求
			String sendRequest = request.getParameter(FormConstants.MATRIX_SEND_REQUEST);
			String eventId = null;
			// A user command request runs the four phases and then the form events whose id
			// matches the command id parameter. No page is rendered.
			if ("true".equalsIgnoreCase(sendRequest)) {
				eventId = request.getParameter(FormConstants.MATRIX_USER_COMMAND_ID);
				FormAction formAction = new FormAction();
				formAction.initPageVaribles();

				RestoreViewPhase2 restoreViewPhase = new RestoreViewPhase2();
				restoreViewPhase.execute(context);

				ApplyRequestValuesPhase2 applyRequestValuesPhase = new ApplyRequestValuesPhase2();
				applyRequestValuesPhase.execute(context);

				ProcessValidationsPhase2 processValidationsPhase = new ProcessValidationsPhase2();
				processValidationsPhase.execute(context);

				UpdateModelValuesPhase2 updateValuesPhase = new UpdateModelValuesPhase2();
				updateValuesPhase.execute(context);

				exeFormEvent(formModel, eventId);
				return;
			}

			// 处理表单安全
			FormSecurityHelper adSecurityHelper = new FormSecurityHelper();
			// The ids of components under advanced security are stored on the request for the
			// render step. This is done only when a template id is known, for ajax requests as
			// well.
			if (formTid != null && formTid.trim().length() > 0) {
				Set<String> cleanIds = adSecurityHelper.getAdvancedSecComIds(context, formTid);
				((HttpServletRequest) request).setAttribute("matrix_ad_sec_ids", cleanIds);
			}

			// The security service runs only on full-page requests. Ajax requests reuse the same
			// converted root without this step.
			if (!AjaxUtils.isAjaxRequest(context)) {
				IFormSecurityHelper security = (IFormSecurityHelper) MFormContext.getService("formSecurityHelper");
				security.executeSecurity();
			}

			if (!AjaxUtils.isAjaxRequest(context)) {
				request.getParameter("formId");
				String pdid = request.getParameter("pdid");
				// For the "CreateSynProcess" definition, the in-mapping items tied to the flow
				// business id are cleared, unless pdid is "defaultFlow".
				if ("CreateSynProcess".equals(formDid) && (!"defaultFlow".equals(pdid))) {
					String mFlowBizId = request.getParameter("mFlowBizId");
					FlowFormHelper flowFormHelper = new FlowFormHelper();
					flowFormHelper.clearInMappingItems(formModel, mFlowBizId);
				}
			}

			// 处理错误信息
			MessageContainer msgContainer = MessageHelper.getMessageContainer();
			// Property editing, preview and requests that already carry errors skip normal data
			// loading. Of these, only requests with errors and without the design flag call
			// initForm.
			if ("propertyedit".equals(mode) || "preview".equals(mode) || msgContainer.hasError()) {
				if (msgContainer.hasError()) {
					String designFlag = request.getParameter(ActionConstants.DESIGN_FLAG);
					// 只允许运行的时候执行
					if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(designFlag)) {
						FormAction formAction = new FormAction();

						formAction.initForm();
					}
				}
			} else {
				String designFlag = request.getParameter(ActionConstants.DESIGN_FLAG);
				// 只允许运行的时候执行
				if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(designFlag)) {
					((HttpServletRequest) request).setAttribute(ActionConstants.FORM_MODEL, formModel);
					FormAction formAction = new FormAction();

					// A postback rebuilds page variables from the submitted form. A first request
					// loads data and initialises the form instead, and service returns when no
					// current faces context remains after that.
					if (FacesUtils.isPostBack(context)) {
						formAction.initPageVaribles();
						formAction.initSubmitForm();
						formAction.reCheckPageMainVar();
					} else {
						formAction.initData();
						formAction.initForm();
						if (MFacesContext.getCurrentInstance() == null)
							return;
					}
				}
			}

			if (!AjaxUtils.isAjaxRequest(context)) {
				IDataInMappingConvert mappingConvert = (IDataInMappingConvert) MFormContext
						.getService("dataInMappingConvert");
				// System data-in mappings run only for full-page requests, after the form data
				// above has been prepared.
				mappingConvert.exeSysDataInMapping();
			}

			response.setCharacterEncoding("utf-8");

			// The lifecycle runs only when earlier steps did not mark the request with isNewRoot
			// true and no error message was recorded.
			Boolean isNewRoot = (Boolean) context.getExternalContext().getRequestMap().get("isNewRoot");
			if ((isNewRoot == null || !isNewRoot) && !msgContainer.hasError()) {
				// 运行生命周期
				try {
					lifecycle.execute(context);
				} catch (Exception e) {
					// For ajax requests a failure is answered inside the ====[ ]==== frame with
					// script that re-enables the source control and shows a warning. For example a
					// source id of "btn-1" becomes "Mbtn1", and a missing id becomes "Mnull".
					if (AjaxUtils.isAjaxRequest(context)) {
						String sourceId = request.getParameter("matrix_current_action_source_id");
						// 只保留标识符字符,避免脚本注入
						sourceId = "M" + String.valueOf(sourceId).replaceAll("[^\\w$]", "");

						out.print("====[");
						out.print("if(" + sourceId + "){" + sourceId + ".enable();}");
						out.print("Matrix.warn('服务端操作异常,请与管理员联系!');");
						out.print("]====");

						return;
					}

					// Non-ajax failures forward to the configured error page. If that forward
					// fails, both errors are logged and a short message is written.
					String defaultErrorPagePath = MFormContext.getFormProperties().getErrorPage();
					// With no error page configured, only a fixed message asking for one to be set
					// up is written.
					if (defaultErrorPagePath != null && defaultErrorPagePath.trim().length() > 0) {
						if (MDebugger.isLogEnable())
							MDebugger.debug("fatal error, route to error form");
						try {
							((HttpServletRequest) request).getRequestDispatcher(defaultErrorPagePath).forward(request,
									response);
						} catch (Exception e1) {
							logger.error("form lifecycle failed", e);
							logger.error("forward to error page failed", e1);
							out.print("服务端操作异常,请与管理员联系!");
							return;
						}
					} else {
						out.print("系统异常,请配置系统错误页面!");
					}

					return;
				}
			}

			// 处理表单转向
			Boolean isNavigated = (Boolean) request.getAttribute("isNavigated");
			Boolean returnFlag = (Boolean) request.getAttribute("returnFlag");
			// A navigated request stops here unless it carries returnFlag, because the navigation
			// has already produced the response.
			if (isNavigated != null && isNavigated) {
				if (returnFlag == null || !returnFlag) {
					return;
				}
			}

			MessageContainer container = MessageHelper.getMessageContainer();
			// On errors the request is dispatched once to the same form URL, and returnFlag stops
			// the dispatched pass from dispatching again. For example formDid "Leave", formTid
			// "T1" and mode "runmode" give "/Leave.rform?&" plus the template-id parameter
			// "=T1&mode=runmode".
			if (container.hasError()) {
				if (returnFlag == null || !returnFlag) {
					String includeStr = "matrix.rform?";
					// 定义编码
					if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formDid))
						includeStr = formDid + ".rform?";
					// 表单模板id
					if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formTid))
						includeStr += "&" + FormConstants.MATRIX_FORM_TID + "=" + formTid;
					if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(mode))
						includeStr += "&mode=" + mode;
					String path = request.getParameter(FormConstants.MATRIX_FORM_PATH);
					if (!com.gallarel.form.util.CommonUtil.isNullOrEmpty(path))
						includeStr += "&" + FormConstants.MATRIX_FORM_PATH + "=" + path;
					request.setAttribute("returnFlag", true);
					String url = "/" + includeStr;
					context.getExternalContext().dispatch(url);
					return;
				}
			}
			///////////////////////////
			if (AjaxUtils.isAjaxRequest(context)) {
				// An ajax request whose steps left an errorResponse in the request map gets it
				// wrapped as {errorFlag:true,data:...} instead of rendered content.
				Object msgResponse = context.getExternalContext().getRequestMap().get("errorResponse");
				if (msgResponse != null) {
					String resultStr = msgResponse.toString();
					out.println("{errorFlag:true,data:" + resultStr + "}");
					return;
				}
			}
			///////////////////////////

			String renderType = context.getViewRoot().getRenderType();

			// The HTML5 writer is used only when the render type is not smartClient and mHtml5Flag
			// is "true". All other requests get the desktop writer.
			if ("smartClient".equals(renderType)) {
				outSmartClientContent(request, response, formModel, context, viewRoot, out);
			} else {
				String isH5 = request.getParameter("mHtml5Flag");
				if ("true".equals(isH5))
					outH5Content(request, response, formModel, context, viewRoot, out);
				else {
					outSmartClientContent(request, response, formModel, context, viewRoot, out);
				}
			}
		} catch (MFacesException e) {
			// Faces failures are printed and logged through the debugger only. The response gets
			// no error status, so the client sees whatever was written before the failure.
			e.printStackTrace();
			if (MDebugger.isLogEnable())
				MDebugger.logException(e);
			return;
		} catch (Exception e) {
			// Other failures are logged, and a 500 status is sent only while the response is not
			// yet committed, since sendError is not allowed after the response is committed.
			logger.error("form request failed", e);
			if (!response.isCommitted())
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		} finally {
			viewRoot = null;
			formModel = null;
			viewRootCopy = null;
			// Whatever path ended the request, the writer is closed and the faces context released
			// here, including the early returns above.
			if (out != null) {
				out.close();
			}

			if (context != null)
				context.release();
		}
	}

	private void outH5Content(ServletRequest request, ServletResponse response, FormModel formModel,
			MFacesContext context, MUIViewRoot viewRoot, PrintWriter out) {
		// Writes a complete HTML5 page for full requests, or only the rendered component output
		// for ajax ones. Head resources, form CSS and script, and the body tag come before
		// lifecycle.render, and the remaining scripts and closing tags come after it.
		String mode = request.getParameter("mode");
		String mFlowBizId = request.getParameter("mFlowBizId");
		String mobileMode = request.getParameter("mobileMode");
		String piid = request.getParameter("piid");
		String type = request.getParameter("type");

		String context_path = ((HttpServletRequest) request).getContextPath();
		String webAppAddress_context_path = context_path;
		// The head, resources and body tag are written only for full-page requests. Ajax responses
		// carry just the rendered component output.
		if (!AjaxUtils.isAjaxRequest(context)) {
			if (com.gallarel.form.util.CommonUtil.isHTML5((HttpServletRequest) request)) {
				out.print("<!DOCTYPE HTML>");
				out.print("<html>");
				out.print("<head><meta charset='utf-8'/>");
				out.print("<meta name='viewport' content='width=device-width, initial-scale=1,maximum-scale=1,user-scalable=yes'>");
				out.print("<meta name='apple-mobile-web-app-capable' content='yes'>");
				out.print("<meta name='apple-mobile-web-app-status-bar-style' content='black'>");
			} else {
				out.print("<html>");
				out.print("<head>");
				out.print("<meta http-equiv='pragma' content='no-cache'>");
				out.print("<meta http-equiv='cache-control' content='no-cache'>");
				out.print("<meta http-equiv='expires' content='0'>");
				out.print("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
			}

			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/style.min.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/matrix_runtime.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/bootstrap/dist/css/bootstrap.min.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/font-awesome.min.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/flat/blue.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/square/blue.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/bootstrap-select.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/select2.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/fileinput.min.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/assets/toastr-master/toastr.min.css'  rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/clockpicker.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/filecss.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/range/ion.rangeSlider.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/range/ion.rangeSlider.skinHTML5.css' rel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/assets/bootstrap-table/src/bootstrap-table.css'\trel=\"stylesheet\"></link>");
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/custom.css' rel=\"stylesheet\"></link>");
			// The skin stylesheet name is built from the session attribute "skin". For example
			// "blue" gives mCustom_blue.css.
			out.println("<link href='" + webAppAddress_context_path + "/resource/html5/css/skin/mCustom_"
					+ ((HttpServletRequest) request).getSession().getAttribute("skin") + ".css' rel='stylesheet'></link>");
			
			out.println("<link rel='stylesheet' href='" + webAppAddress_context_path
					+ "/resource/html5/themes/default/style.min.css'/>");

			out.println("<SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/js/jquery.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/validator.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/matrix_runtime.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/fileinput.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/zh.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + ((HttpServletRequest) request).getContextPath()
					+ "/resource/html5/js/laydate/laydate.js'></SCRIPT>");

			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/filejs.js'></SCRIPT>");
			out.println("<script src='" + webAppAddress_context_path
					+ "/resource/html5/js/suggest/bootstrap-suggest.min.js'></script>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/assets/toastr-master/toastr.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/js/format-number.js'></SCRIPT>");
			// the text inputs have no HTML5 renderer: their classic one writes isc items
			out.println(FormResourceHelper.getInstance().writeFormResourceForRunTime((HttpServletRequest) request));
			// Exposes the context path to scripts as webContextPath, for example "/app", before
			// the form's own resources and script are written.
			out.println("<SCRIPT>var webContextPath = \"" + context_path + "\";</SCRIPT>");

			if (!"runmode".equals(mode) && !"debug".equals(mode) && !"preview".equals(mode)) {
				"print".equals(mode);
			}

			if (formModel.getRefResources() != null && formModel.getRefResources().trim().length() > 0) {
				String refResource = formModel.getRefResources();
				// Each "${webContextPath}" placeholder, 17 characters long, is replaced with the
				// context path. For example with "/app", "${webContextPath}/css/a.css" becomes
				// "/app/css/a.css". The loop searches again after each replacement, so every
				// occurrence is replaced.
				int i = refResource.indexOf("${webContextPath}");
				while (i >= 0) {
					refResource = refResource.substring(0, i) + webAppAddress_context_path
							+ refResource.substring(i + 17);
					i = refResource.indexOf("${webContextPath}");
				}

				// The "#{webContextPath}" form is handled the same way. It is the form that the
				// print stylesheet added by service uses.
				i = refResource.indexOf("#{webContextPath}");
				while (i >= 0) {
					refResource = refResource.substring(0, i) + webAppAddress_context_path
							+ refResource.substring(i + 17);
					i = refResource.indexOf("#{webContextPath}");
				}
				out.println(refResource);
			}

			String cssContent = formModel.getCssSrc();
			// Tags are added only when the lower-cased, trimmed content does not already start
			// with <style> or end with </style>. Content written as "<STYLE>...</STYLE>" is
			// therefore not wrapped a second time.
			if (cssContent != null && cssContent.trim().length() > 0) {
				String tmp = cssContent.toLowerCase();
				if (!tmp.trim().startsWith("<style>")) {
					out.println("<style>");
				}
				out.println(cssContent);
				if (!tmp.trim().endsWith("</style>")) {
					out.println("</style>");
				}
			}

			// 处理样式
			StringBuffer sb = new StringBuffer();

			if (!sb.toString().trim().startsWith("<style>")) {
				out.println("<style>");
			}
			out.println(sb.toString());
			if (!sb.toString().trim().endsWith("</style>")) {
				out.println("</style>");
			}
			// On mobile devices an extra style block tightens cell padding and sets the command
			// layout height.
			if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
				out.println("<style>");
				out.print(".mTdValueCls{padding:1px;} .cmdLayout {padding-top: 5px;height: 46px;}} ");
				out.println("</style>");

			}

			// 处理脚本
			String jsContent = formModel.getJsSrc();
			// The form script goes through convertExpression before it is written. The check for
			// existing script tags uses the text before conversion.
			if (jsContent != null && jsContent.trim().length() > 0) {
				String tmp = jsContent.toLowerCase();
				if (!tmp.trim().startsWith("<script>")) {
					out.println("<script>");
				}
				jsContent = FormContentHelper.convertExpression(jsContent);
				out.println(jsContent);
				if (!tmp.trim().endsWith("</script>")) {
					out.println("</script>");
				}
			}

			new BizDocComponentUtil();
			out.println("</head>");
			////////////////////////////
			if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(formModel.getStyleClass())
					&& com.gallarel.form.util.CommonUtil.isNullOrEmpty(formModel.getStyle())
					&& !com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
				// Without a style class, a style or a mobile device, the body gets only
				// touch-action: none.
				out.println("<body  style=\"touch-action: none;\" >");
			} else {
				// For example style class "main" and style "color:red" on a desktop give <body
				// class='main'  style="color:red;touch-action: none;" >. On mobile, mui-fullscreen
				// is added inside the class attribute, and the class and style are written even
				// when empty.
				String bodyContent = "<body ";
				if ((!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formModel.getStyleClass()))
						&& (!"null".equalsIgnoreCase(formModel.getStyleClass().trim()))
						|| com.gallarel.form.render.util.RenderKitUtils.isMobile()) {// mobile
					bodyContent += " class='" + formModel.getStyleClass();
				}
				if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
					bodyContent += " mui-fullscreen ";
				}
				if (bodyContent.indexOf(" class='") >= 0)
					bodyContent += "' ";
				if ((!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formModel.getStyle()))
						&& (!"null".equalsIgnoreCase(formModel.getStyle().trim()))
						|| com.gallarel.form.render.util.RenderKitUtils.isMobile()) {// mobile
					bodyContent += " style=\"" + formModel.getStyle() + ";touch-action: none;\" ";

				} else {
					bodyContent += " style=\"touch-action: none;\" ";
				}
				bodyContent += ">";
				out.print(bodyContent);
			}
			////////////////////////////
			out.println("<input type='hidden' id='validateType' name='validateType' value='jquery'/>");
			out.println("<div id='matrixMask' name='matrixMask' class='matrixMask' style='display:none;'> </div>");
		}

		// mobile header
		if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
			// The mobile header is skipped in query mode. mobileFirst then applies its own
			// view-flag and URL checks.
			String mIsQueryMode = request.getParameter("mIsQueryMode");
			if (!"true".equals(mIsQueryMode))
				mobileFirst(request, out, mobileMode, type);
		}

		String isCustomAJAX = request.getParameter("isCustomAJAX");
		// Rendering happens for every full-page request and for ajax requests unless isCustomAJAX
		// is "true". A custom ajax call therefore gets no component output from this method.
		if ((!AjaxUtils.isAjaxRequest(context)) || (AjaxUtils.isAjaxRequest(context) && (!"true".equals(isCustomAJAX)))) {
			lifecycle.render(context);
		}

		// mobile end
		if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
			// The opinion and attachment frames are added only for the textFlow and ordinaryFlow
			// mobile modes, matching the tabs that mobileFirst writes for those modes.
			if ("textFlow".equals(mobileMode) || "ordinaryFlow".equals(mobileMode))
				mobileEnd(request, out, mFlowBizId, piid, type);
		}

		// The remaining libraries are loaded after the rendered body, and only on full pages.
		if (!AjaxUtils.isAjaxRequest(context)) {
			out.println("<SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/js/jquery.inputmask.bundle.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/css/bootstrap/dist/js/bootstrap.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/icheck.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/js/bootstrap-select.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/select2.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/content.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/layer.min.js'></SCRIPT>");
			
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/autosize.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/clockpicker.js'></SCRIPT>");

			out.println(" <SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/js/jquery.hotkeys/jquery.hotkeys.js'></SCRIPT>");// 提供button的hotkeys事件
			out.println("<SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/css/google-code-prettify/src/prettify.js'></SCRIPT>");

			out.println("<script src='" + webAppAddress_context_path
					+ "/resource/html5/js/jstree.min.js'></script>");

			out.println("<script src='" + webAppAddress_context_path
					+ "/resource/html5/assets/bootstrap-table/src/bootstrap-table.js'></script>");
			
			String viewFlag = request.getParameter("matrix_view_flag");
			// The mobile operation menu needs a process instance id and appears only when the page
			// is not in view mode.
			if (com.gallarel.form.render.util.RenderKitUtils.isMobile() && (!"true".equals(viewFlag)) && piid != null
					&& piid.trim().length() > 0) {
				String menu = FormContentHelper.getOperateMenu();
				out.println(menu);
			}
			if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
				out.println("<div style='height:100px;'/>");
			}
			out.println("</body>");
			out.println("</html>");
		}
	}

	/**
	 * 输出桌面版内容
	 * 
	 * @param request
	 * @param response
	 * @param formModel
	 * @param context
	 * @param viewRoot
	 * @param out
	 */
	private void outSmartClientContent(ServletRequest request, ServletResponse response, FormModel formModel,
			MFacesContext context, MUIViewRoot viewRoot, PrintWriter out) {

		// Writes the desktop page. The structure matches outH5Content, but it uses a smaller fixed
		// resource set, a title, an optional loading block, and different mobile spacing at the
		// end.
		String mode = request.getParameter("mode");
		String mFlowBizId = request.getParameter("mFlowBizId");
		String mobileMode = request.getParameter("mobileMode");
		String piid = request.getParameter("piid");
		String type = request.getParameter("type");

		String context_path = ((HttpServletRequest) request).getContextPath();
		String webAppAddress_context_path = context_path;
		if (!AjaxUtils.isAjaxRequest(context)) {
			if (com.gallarel.form.util.CommonUtil.isHTML5((HttpServletRequest) request)) {
				out.print("<!DOCTYPE HTML>");
				out.print("<html>");
				out.print("<head><meta charset='utf-8'/>");
				out.print("<meta name='viewport' content='width=device-width, initial-scale=1,maximum-scale=1,user-scalable=no'>");
				out.print("<meta name='apple-mobile-web-app-capable' content='yes'>");
				out.print("<meta name='apple-mobile-web-app-status-bar-style' content='black'>");

				String formTitle = formModel.getName();
				// Under HTML5 a form name ending in "2" loses that last character in the title.
				// For example "Leave2" is shown as "Leave".
				if (formTitle.endsWith("2")) {
					formTitle = formTitle.substring(0, formTitle.trim().length() - 1);
				}
				out.print("<title>" + formTitle + "</title>");
			} else {
				out.print("<html>");
				out.print("<head>");
				// On mobile devices without HTML5 the head gets viewport meta tags instead of the
				// no-cache tags, and no title.
				if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
					out.print("<meta charset=\"utf-8\">");
					out.print("<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1.0, user-scalable=no\" />");// 设置界面的大小固定
																															// 1.0
					out.print("<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">");
					out.print("<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">");
				} else {
					out.print("<meta http-equiv='pragma' content='no-cache'>");
					out.print("<meta http-equiv='cache-control' content='no-cache'>");
					out.print("<meta http-equiv='expires' content='0'>");
					out.print("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
					out.print("<title>" + formModel.getName() + "</title>");
				}
			}

			out.println(FormResourceHelper.getInstance().writeFormResourceForRunTime((HttpServletRequest) request));

			// The ${webContextPath} and #{webContextPath} placeholders are replaced here as in
			// outH5Content, so the print stylesheet added by service points under the context
			// path.
			if (formModel.getRefResources() != null && formModel.getRefResources().trim().length() > 0) {
				String refResource = formModel.getRefResources();
				int i = refResource.indexOf("${webContextPath}");
				while (i >= 0) {
					refResource = refResource.substring(0, i) + webAppAddress_context_path
							+ refResource.substring(i + 17);
					i = refResource.indexOf("${webContextPath}");
				}

				i = refResource.indexOf("#{webContextPath}");
				while (i >= 0) {
					refResource = refResource.substring(0, i) + webAppAddress_context_path
							+ refResource.substring(i + 17);
					i = refResource.indexOf("#{webContextPath}");
				}
				out.println(refResource);
			}

			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/date2/laydate.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path
					+ "/resource/html5/js/jquery.min.js'></SCRIPT>");

			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/html5/js/layer.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webAppAddress_context_path + "/resource/js/office.js'></SCRIPT>");

			if (CommonUtil.getCurPhase() == 4 && !"runmode".equals(mode) && !"debug".equals(mode)
					&& !"preview".equals(mode)) {
				"print".equals(mode);
			}
			out.println("<link href='" + webAppAddress_context_path
					+ "/resource/html5/css/font-awesome.min.css' rel=\"stylesheet\"></link>");

			// Form CSS is wrapped in style tags only when it lacks them, compared
			// case-insensitively after trimming.
			String cssContent = formModel.getCssSrc();
			if (cssContent != null && cssContent.trim().length() > 0) {
				String tmp = cssContent.toLowerCase();
				if (!tmp.trim().startsWith("<style>")) {
					out.println("<style>");
				}
				out.println(cssContent);
				if (!tmp.trim().endsWith("</style>")) {
					out.println("</style>");
				}
			}

			RenderKitUtils.isMobile();

			// 处理脚本
			String jsContent = formModel.getJsSrc();
			// Form script is converted with convertExpression and wrapped in script tags only when
			// it lacks them.
			if (jsContent != null && jsContent.trim().length() > 0) {
				String tmp = jsContent.toLowerCase();
				if (!tmp.trim().startsWith("<script>")) {
					out.println("<script>");
				}
				jsContent = FormContentHelper.convertExpression(jsContent);
				out.println(jsContent);
				if (!tmp.trim().endsWith("</script>")) {
					out.println("</script>");
				}
			}

			new BizDocComponentUtil();

			// 加入皮肤
			out.println("<link href='" + webAppAddress_context_path + "/resource/html5/css/skin/mCustom_"
					+ ((HttpServletRequest) request).getSession().getAttribute("skin") + ".css' rel='stylesheet'></link>");
			
			out.println("</head>");

			////////////////////////////
			if (com.gallarel.form.util.CommonUtil.isNullOrEmpty(formModel.getStyleClass())
					&& com.gallarel.form.util.CommonUtil.isNullOrEmpty(formModel.getStyle())
					&& !com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
				out.println("<body>");
			} else {
				// For example no style class with style "width:80%" on a desktop gives <body
				// style="width:80%;" >. On mobile, mui-fullscreen is added to the class, and
				// overflow and position are added to the style.
				String bodyContent = "<body ";
				if ((!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formModel.getStyleClass()))
						&& (!"null".equalsIgnoreCase(formModel.getStyleClass().trim()))
						|| com.gallarel.form.render.util.RenderKitUtils.isMobile()) {// mobile
					bodyContent += " class='" + formModel.getStyleClass();
				}
				if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {// mobile
					bodyContent += " " + "mui-fullscreen" + " " + "";
				}
				if (bodyContent.indexOf(" class='") >= 0)
					bodyContent += "' ";
				if ((!com.gallarel.form.util.CommonUtil.isNullOrEmpty(formModel.getStyle()))
						&& (!"null".equalsIgnoreCase(formModel.getStyle().trim()))
						|| com.gallarel.form.render.util.RenderKitUtils.isMobile()) {// mobile
					bodyContent += " style=\"" + formModel.getStyle() + ";";
				}
				if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
					bodyContent += " overflow: auto;position:relative; ";
				}
				if (bodyContent.indexOf(" style=\"") >= 0)
					bodyContent += "\" >";
				else
					bodyContent += ">";
				out.print(bodyContent);
			}
			////////////////////////////

			out.println("<div id='matrixMask' name='matrixMask' class='matrixMask' style='display:none;'> </div>");
			// The loading block depends on the flag of the unconverted root that service passes
			// in, not on the converted root held by the context.
			if (viewRoot.getIsLoading())
				out.println(PageLoadingHelper.getLoadingContent());
		}

		// mobile header
		if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
			String mIsQueryMode = request.getParameter("mIsQueryMode");
			String matrix_view_flag = request.getParameter("matrix_view_flag");
			// Query mode and view mode leave out the mobile header. Other mobile pages go to
			// mobileFirst, which filters again by URL.
			if ("true".equals(mIsQueryMode) || "true".equals(matrix_view_flag)) {
				// 暂时不处理
			} else
				mobileFirst(request, out, mobileMode, type);// mobile form start

		}

		String isCustomAJAX = request.getParameter("isCustomAJAX");

		// The same render rule as the HTML5 writer applies: everything except ajax requests with
		// isCustomAJAX "true".
		if ((!AjaxUtils.isAjaxRequest(context)) || (AjaxUtils.isAjaxRequest(context) && (!"true".equals(isCustomAJAX)))) {
			lifecycle.render(context);
		}

		// mobile end
		if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
			if ("textFlow".equals(mobileMode) || "ordinaryFlow".equals(mobileMode))
				mobileEnd(request, out, mFlowBizId, piid, type);
		}

		if (!AjaxUtils.isAjaxRequest(context)) {
			// On mobile full pages, the operation menu and a 140px spacer are added, or only a
			// 240px spacer when matrix_view_flag is "true", ignoring case.
			if (com.gallarel.form.render.util.RenderKitUtils.isMobile()) {
				String viewFlag = request.getParameter("matrix_view_flag");
				if (!"true".equalsIgnoreCase(viewFlag)) {
					String menu = FormContentHelper.getOperateMenu();
					out.println(menu);

					out.println("<div style='height:140px;'/>");
				} else {
					out.println("<div style='height:240px;'/>");
				}
			}
			out.println("</body>");
			out.println("</html>");
		}
	}

	/**
	 * @param request
	 * @param out
	 * @param mobileMode
	 * @param type
	 */
	private void mobileFirst(ServletRequest request, PrintWriter out, String mobileMode, String type) {
		// Writes the mobile title bar, with tabs for the flow modes. View mode writes nothing.
		String viewFlag = request.getParameter("matrix_view_flag");
		if ("true".equals(viewFlag)) {
			return;
		}
		String requestURI = ((HttpServletRequest) request).getRequestURL().toString();

		// Only URLs containing StartFlowForm.rform, MobileFlowForm.rform or TextFlowForm get the
		// header. Any other form returns without output.
		if (requestURI.indexOf("StartFlowForm.rform") < 0) {
			if (requestURI.indexOf("MobileFlowForm.rform") < 0) {
				if (requestURI.indexOf("TextFlowForm") < 0)
					return;
			}
		}

		out.println("<div class='' id='offCanvasWrapper'>");
		out.println("\t\t<div class=''>");
		out.println("\t\t\t<div class='mui-content'>");
		out.println("\t\t\t\t<header class='mui-bar mui-bar-nav'>");
		// 返回小箭头
		out.println("\t\t\t\t\t<ul id='backIcon' style='position: fixed;top: 0;left: 6px;z-index: 999999;margin: 6px 20px 6px 6px;width: 70px;padding: 0;'><li><div>");
		out.println("\t<i class='fa fa-angle-left' style='color: #fff;left: 5px;font-size: 30px;'></i></div></li></ul>");
		out.println("\t\t\t\t\t<h1 class='mui-title'>");

		// The start-process title is used for the textStart and ordinary modes or TextFlowForm
		// URLs. Every other page gets the execute-task title.
		if ("textStart".equals(mobileMode)||"ordinary".equals(mobileMode)||requestURI.indexOf("TextFlowForm") > 0) {
			out.println("发起流程");
		} else {
			out.println("执行任务");
		}

		out.println("\t\t\t\t\t</h1>");
		out.println("\t\t\t\t</header>");
		out.println("\t\t\t\t<br> <br>");

		// The form, opinion and attachment tabs appear only in the textFlow and ordinaryFlow
		// modes. mobileEnd writes the frames they switch between.
		if ("textFlow".equals(mobileMode) || "ordinaryFlow".equals(mobileMode))

		{
			// 底部的表单意见附件
			out.println("\t\t\t\t<div id='datalist' class='mui-content mui-scroll-wrapper'");
			out.println("\t\t\t\t\tstyle='top: 42px; overflow: hidden; width: 100%; height: 45px; background-color: #FFFFFF;'     ");
			out.println("\t\t\t\t\tonchange=''>");
			out.println("\t\t\t\t\t<div id='sliderSegmentedControl' ");
			out.println("\t\t\t\t\t\tclass='mui-slider-indicator mui-segmented-control mui-segmented-control-inverted'>         ");
			out.println("\t\t\t\t\t\t<a id='mobileform' class='mui-control-item mui-active'");
			out.println("\t\t\t\t\t\t\thref='#item3mobile'> 表单 </a>");
			out.println("\t\t\t\t\t\t<a id='mobilecomment'                                                                            ");
			out.println("\t\t\t\t\t\t\tclass='mui-control-item' href='#item3mobile'> 意见 </a>");
			out.println("\t\t\t\t\t\t<a                                                                                         ");
			out.println("\t\t\t\t\t\t\tid='mobileattach' class='mui-control-item' href='#item3mobile'>");
			// A type of "1" labels the third tab as body-text attachments. Any other value,
			// including null, labels it as plain attachments.
			if ("1".equals(type)) {
				out.println("正文附件");
			}
			else{
				out.println("附件");
			}
			out.println("");
			out.println("\t\t\t\t\t\t</a>                                                                                       ");
			out.println("\t\t\t\t\t</div>                                                                                         ");
			out.println("\t\t\t\t\t<div id='loadingInfo' style='text-align: center; top: 50px;'></div>                            ");
			out.println("\t\t\t</div>                                                                                                 ");
		}
		out.println("\t\t</div>                                                                                                     ");
		out.println("\t</div> </div> ");
		// The 44px spacer keeps form content below the fixed tab bar in the two flow modes.
		if ("textFlow".equals(mobileMode) || "ordinaryFlow".equals(mobileMode)) {
			// 占位空间
			out.println("\t\t\t\t    <div  style='height: 44px;'></div>                                                                                         ");

		}

	}

	/**
	 * @param request
	 * @param out
	 */
	private void mobileEnd(ServletRequest request, PrintWriter out, String mFlowBizId, String piid, String type) {

		out.println("\t\t\t\t\t                                                                                        ");
		out.println("<iframe id='commentIframeDiv'  style='width:100%;height:100%;border:0px;'");

		// The opinion frame gets the process instance id and the attachment frame gets the type
		// and business id. Each value is URL-encoded through encodeUrlParam, so a missing value
		// arrives as the text "null".
		out.println("src='" + ((HttpServletRequest) request).getContextPath() + "/office/flow/OpinionList.jsp?is_mobile=true&piid=" + encodeUrlParam(piid) + "' ></iframe>");
		out.println("<iframe id='attachIframeDiv' style='width:100%;height:100%;border:0px;'");

		out.println("src='" + ((HttpServletRequest) request).getContextPath() + "/mobile/downloadFile.jsp?isDocFile=" + encodeUrlParam(type) + "&mFlowBizId=" + encodeUrlParam(mFlowBizId) + "' ></iframe>");
	}

	/**
	 * URL参数编码,null按"null"输出
	 * 
	 * @param value
	 * @return
	 */
	private String encodeUrlParam(String value) {
		try {
			// String.valueOf turns null into "null" before encoding. For example "a b&c" becomes
			// "a+b%26c".
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * 判断文件是否位于表单根目录下
	 * 
	 * @param root
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private boolean isUnderRoot(String root, File file) throws IOException {
		// The root is made canonical and given a trailing separator, so a sibling with the same
		// prefix is rejected. For example with root "/data/forms", "/data/forms2/x_f.xml" fails
		// while "/data/forms/hr/../hr/x_f.xml" passes, because the ".." is resolved first.
		String basePath = new File(root + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * 克隆viewRoot对象
	 * 
	 * @param viewRoot
	 * @return
	 */
	private MUIViewRoot cloneViewRoot(MUIViewRoot viewRoot) {
		// The copy is made by serialising the view root and reading it back. Any failure is
		// rethrown with its cause.
		try {
			// The view root is written with Java serialisation, so every object in the tree must
			// be serialisable or the copy fails with the IllegalStateException below.
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(viewRoot);
			out.flush();
			// After DeepCopy reads the tree back, copyAttributes sets the copy's attribute values
			// and descriptor maps from the original, walking both trees in the same order.
			MUIViewRoot copy = (MUIViewRoot) DeepCopy.getFromCopy(fbos);

			// 拷贝属性
			copyAttributes(viewRoot, copy);
			return copy;
		} catch (Exception ex) {
			throw new IllegalStateException("view root could not be copied", ex);
		}
	}

	private void copyAttributes(MUIViewRoot oldRoot, MUIViewRoot newRoot) {
		// A null on either side makes this a no-op. Children are walked only when the copy has
		// any.
		if (newRoot == null || oldRoot == null)
			return;

		newRoot.setAttributesValue(oldRoot.getAttributesValue());
		newRoot.setDescriptorMap(oldRoot.getDescriptorMap());
		if (newRoot.getChildCount() > 0) {
			copyChildAttributes(oldRoot.getChildren(), newRoot.getChildren());
		}
	}

	private void copyChildAttributes(List<MUIComponent> sources, List<MUIComponent> targets) {
		// Children are paired by position, so targets must be at least as long as sources or get
		// throws IndexOutOfBoundsException.
		for (int i = 0; i < sources.size(); i++) {
			// Source and target children at the same index are treated as the same component. The
			// serialised copy keeps the original order, so the positions line up.
			MUIComponent source = sources.get(i);
			MUIComponent target = targets.get(i);
			((MUIComponentBase) (Object) target).setDescriptorMap(((MUIComponentBase) (Object) source).getDescriptorMap());
			((MUIComponentBase) (Object) target).setAttributesValue(((MUIComponentBase) (Object) source).getAttributesValue());
			if (target.getChildCount() > 0) {
				copyChildAttributes(source.getChildren(), target.getChildren());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void exeFormEvent(FormModel formModel, String eventId) {
		// Iterates over all the model's actions rather than stopping at the first match, so
		// duplicate ids cause repeated execution.
		List<FormEvent> events = formModel.getActions();
		Iterator<FormEvent> iter = events.iterator();
		while (iter.hasNext()) {
			FormEvent formEvent = iter.next();
			// eventId must not be null. Every event with a matching id is executed, and a failing
			// one is printed and rethrown, so the request ends as a server error.
			if (eventId.equals(formEvent.getId())) {
				// Any Throwable from the executor is printed, then wrapped in a RuntimeException
				// that service's general handler turns into a 500 status.
				IFormActionExecutor actionExecutor = (IFormActionExecutor) MFormContext
						.getService("formActionExecutor");
				try {
					try {
						actionExecutor.execute(formEvent);
					} catch (Throwable e) {
						e.printStackTrace();
						throw e;
					}
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * 导出DataGrid组件中的数据
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void exportDataGridData(ServletRequest request, ServletResponse response) throws IOException {
		// Handles a grid export: it resolves the model, rebuilds a faces context, applies the
		// submitted values, and passes the named DataGrid to an export handler that writes the
		// file to the response.
		String mode = request.getParameter("mode");
		String formTid = request.getParameter(FormConstants.MATRIX_FORM_TID);

		MUIViewRoot viewRoot = null;
		FormModel initFormModel = null;
		MUIViewRoot viewRootCopy = null;

		String pathInfo = ((HttpServletRequest) request).getPathInfo();
		String requestURI = ((HttpServletRequest) request).getRequestURL().toString();

		// Path checks are repeated here because service sends exports here before its own check.
		if (pathInfo != null) {
			pathInfo = pathInfo.toUpperCase();
			if (pathInfo.startsWith("/WEB-INF/") || pathInfo.equals("/WEB-INF") || pathInfo.startsWith("/META-INF/")
					|| pathInfo.equals("/META-INF")) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}

		// The context is created before the try, so the 404 return above needs no release, and the
		// finally block below releases it on every later exit.
		MFacesContext context = facesContextFactory.getFacesContext(servletConfig.getServletContext(), request,
				response, lifecycle);

		try {
			// Debug exports use the session's design model, rebuilt as in service. Any other
			// export needs a template id, and without one the method returns and writes nothing.
			if ("debug".equals(mode) && requestURI != null
					&& ("matrix.rform".equals(requestURI) || requestURI.endsWith("matrix.rform"))
					&& (formTid == null || formTid.trim().length() == 0)) {
				// 调试模式
				FormModel debugFormModel = (FormModel) ((HttpServletRequest) request).getSession().getAttribute(
						ActionConstants.FORM_MODEL);
				FormContentHelper helper = new FormContentHelper();
				Document doc = helper.genDocument(debugFormModel, true);
				initFormModel = helper.parseDocument(doc, false);

				viewRoot = initFormModel.getViewRoot();
				// 加载子表单内容
				FormRuntimeHelper.loadSubFormModels(initFormModel, viewRoot);
				((HttpServletRequest) request).setAttribute("isDebugFlag", "true");
			} else {
				if (formTid == null || formTid.trim().length() == 0) {
					return;
				}

				initFormModel = FormContainer.getInstance().getFormModel(formTid);

				viewRoot = initFormModel.getViewRoot();
				viewRoot.setFormTId(formTid);
				FormRuntimeHelper.loadSubFormModels(initFormModel, initFormModel.getViewRoot());
				((HttpServletRequest) request).setAttribute(ActionConstants.FORM_MODEL, initFormModel);
			}

			// 处理查询
			String mIsQueryMode = request.getParameter("mIsQueryMode");
			String formId = request.getParameter("formId");
			// 判断是否渲染datagrid组件里的checkbox组件；
			String isRenderCheckBox = request.getParameter("isRenderCheckBox");
			// In query mode the list model replaces the resolved one, and its view root is used
			// for the export.
			if (mIsQueryMode != null && mIsQueryMode.trim().length() > 0) {
				String configUUID = request.getParameter("configUUID");
				FormModel tmpFormModel = BizDataListUtil.getFormModel(request, context, formId, configUUID,
						mIsQueryMode, "true".equals(isRenderCheckBox));
				if (tmpFormModel != null) {
					FormContentHelper helper = new FormContentHelper();
					FormModel cloneFormModel = helper.cloneFormModel(tmpFormModel);
					initFormModel = DataGridComponentUtil.replaceCurFormModelSysQueryCondValue(cloneFormModel);
					if (initFormModel != null) {
						formTid = initFormModel.getFormTId();
					}
					viewRoot = initFormModel.getViewRoot();
				}
			}

			FormContentHelper helper = new FormContentHelper();
			// The root is cloned before conversion, so the conversion, with its final argument
			// true, and the phases below work on a copy rather than on the view root that the
			// resolved model holds.
			viewRoot = cloneViewRoot(viewRoot);
			viewRootCopy = helper.convertRoot(viewRoot, context, true);
			viewRootCopy.setDesignTimeFlag(false);// 运行时将设计标志置为false
			viewRootCopy.setFormTId(initFormModel.getFtid());
			context.setViewRoot(viewRootCopy);

			// 获取导出DataGrid ID
			String dataGridId = request.getParameter("export_data_grid_id");

			// 运行生命周期
			// 恢复视图
			RestoreViewPhase2 restoreViewPhase = new RestoreViewPhase2();
			// Only the restore, apply-values and update phases are executed here, so the grid sees
			// the submitted values, such as query conditions, before its data is exported.
			restoreViewPhase.execute(context);

			ApplyRequestValuesPhase2 applyRequestValuesPhase = new ApplyRequestValuesPhase2();
			applyRequestValuesPhase.execute(context);

			new ProcessValidationsPhase2();

			UpdateModelValuesPhase2 updateValuesPhase = new UpdateModelValuesPhase2();
			updateValuesPhase.execute(context);

			DataGrid dataGrid = null;
			// An id that matches no component ends the export with nothing written.
			dataGrid = (DataGrid) (Object) FacesUtils.findComponentById(context.getViewRoot(), dataGridId);
			if (dataGrid == null)
				return;

			String exportType = request.getParameter("export_data_grid_type");
			String customCells = request.getParameter("export_data_grid_cells");
			// The handler is chosen from the export type and the optional custom cell list. When
			// none is returned, nothing is written. The model name is passed for the exported
			// file.
			AbstractDataGridExportHandler exportHandler = DataGridExportHandlerFactory.getExportHandler(context,
					dataGrid, exportType, customCells);
			if (exportHandler != null) {
				exportHandler.exportData((HttpServletResponse) response, initFormModel.getName());
			}
		} finally {
			// Releasing the context here covers the early returns for a missing template id or
			// grid.
			viewRoot = null;
			initFormModel = null;
			viewRootCopy = null;
			context.release();
		}
	}
}
