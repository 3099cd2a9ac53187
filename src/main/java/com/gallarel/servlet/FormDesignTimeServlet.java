/*
 * Renders the form designer page for a form model held in the HTTP session. init looks up the
 * faces context factory and the lifecycle once, and service depends on both, so init must run
 * before any request and none may come after destroy. For each request, service converts the
 * session's FormModel into a design-time view root, runs the lifecycle against it, and then writes
 * the whole HTML page by hand. The page carries the model's reference resources, CSS and
 * JavaScript, the isc.MH designer state, the palette of user-defined components and the plugin
 * scripts. Two static helpers escape values before they go into JavaScript string literals or HTML
 * attributes.
 */
package com.gallarel.servlet;

import com.quaralin.platform.constants.WebAppConsts;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.UserDefinedComponent;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.FormDesignerHelper;
import com.gallarel.form.util.FormResourceHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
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
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Matrix 注册的设计时FacesServlet,用于在设计时渲染页面元素，属性等的数据
 */
public final class FormDesignTimeServlet implements Servlet
{
	/**
	 * Logger named after the runtime class.
	 */
	private Log logger = LogFactory.getLog(getClass());

	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";

	/**
	 * Init-parameter name that init reads, first from the servlet config and then from the servlet
	 * context, to choose the lifecycle id.
	 */
	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";

	/**
	 * Set in init and used by service to create one faces context per request; it is null before
	 * init and after destroy.
	 */
	private MFacesContextFactory facesContextFactory = null;

	/**
	 * Chosen once in init, this single instance is shared by all requests: it is passed to the
	 * context factory and executed on each request.
	 */
	private MLifecycle lifecycle = null;

	/**
	 * Kept so service can reach the servlet context and getServletConfig can return it.
	 */
	private ServletConfig servletConfig = null;

	/** 实例化 */
	public FormDesignTimeServlet()
	{
		// 方法体为空
	}

	/** 释放资源 */
	public void destroy()
	{

		// After these references are dropped, a later service call would fail on the null factory,
		// so requests must stop before destroy.
		this.facesContextFactory = null;
		this.lifecycle = null;
		this.servletConfig = null;
	}

	/**
	 * Returns the servlet config.
	 * 
	 * 
	 * @return the servlet config or <code>null</code> if this method
	 *         is called before the Faces Servlet has been initialized.
	 */
	public ServletConfig getServletConfig()
	{

		return (this.servletConfig);

	}

	/**
	 * Returns information about this servlet.
	 * 
	 * 
	 * @return the servlet info string
	 */
	public String getServletInfo()
	{

		// The info string is the fully qualified class name,
		// com.gallarel.servlet.FormDesignTimeServlet.
		return (this.getClass().getName());

	}

	/**
	 * Initialize this servlet based on our servlet configuration.
	 * 
	 * 
	 * @param config
	 *            The servlet config to use in initializing
	 * 
	 * @exception ServletException
	 *                if a configuration error occurs
	 */
	public void init(ServletConfig config) throws ServletException
	{

		// Stored before the factory lookups, so getServletConfig returns the config even if a
		// lookup below throws.
		this.servletConfig = config;

		// Acquire our required factory instances
		try
		{
			this.facesContextFactory = (MFacesContextFactory) MFactoryFinder.getFactory("javax.matrix.faces.context.MFacesContextFactory");
		}
		catch (MFacesException e)
		{
			// With a root cause, the failure is rethrown as a ServletException carrying that
			// cause; without one, the original unchecked MFacesException propagates unchanged.
			Throwable rootCause = e.getCause();
			if (rootCause == null)
				throw e;
			throw new ServletException(e.getMessage(), rootCause);
		}

		try
		{
			MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");

			// Get the lifecycle identifier required for this webapp
			String lifecycleId = null;
			// The lookup order is the servlet init-param, then the context init-param, then
			// "DEFAULT" when neither is set.
			lifecycleId = config.getInitParameter(LIFECYCLE_ID_ATTR);
			if (lifecycleId == null)
			{
				lifecycleId = config.getServletContext().getInitParameter(LIFECYCLE_ID_ATTR);
			}

			if (lifecycleId == null)
			{
				lifecycleId = "DEFAULT";
			}

			this.lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
		}
		catch (MFacesException e)
		{
			// Unwrapped the same way as the factory lookup failure above.
			Throwable rootCause = e.getCause();
			if (rootCause == null)
				throw e;
			throw new ServletException(e.getMessage(), rootCause);
		}
	}

	/**
	 * Construct a response for the specified request and response.
	 * 
	 * 
	 * @param request
	 *            The servlet request we are processing
	 * @param response
	 *            The servlet response we are processing
	 * 
	 * @exception IOException
	 *                if an input/output error occurs
	 * @exception ServletException
	 *                if a servlet error occurs
	 */
	public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException
	{

		// If the request has a pathInfo element, block WEB-INF and META-INF
		// lookup attempts.
		String pathInfo = ((HttpServletRequest) request).getPathInfo();
		// The path is upper-cased first, so /web-inf/x and /Web-Inf are blocked as well; the bare
		// names only match exactly, so /WEB-INFO passes.
		if (pathInfo != null)
		{
			pathInfo = pathInfo.toUpperCase();
			if (pathInfo.startsWith("/WEB-INF/") || pathInfo.equals("/WEB-INF") || pathInfo.startsWith("/META-INF/") || pathInfo.equals("/META-INF"))
			{
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
				// Returns before any faces context exists, so there is nothing to release.
				return;
			}
		}

		// Create a FacesContext for this request and prepare to process it

		MFacesContext context = null;
		
		

		try
		{
			// The context is created before the model check, so the finally block also releases it
			// when the request ends with a 400 response.
			context = this.facesContextFactory.getFacesContext(this.servletConfig.getServletContext(), request, response, this.lifecycle);

			// The form being designed must already be in the session under
			// ActionConstants.FORM_MODEL; getSession() creates a session when none exists, and a
			// missing attribute yields 400.
			FormModel formModel = (FormModel) (((HttpServletRequest) (request)).getSession().getAttribute(ActionConstants.FORM_MODEL));
			if (formModel == null)
			{
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// The model's own view root, when present, is flagged as design time before the
			// conversion.
			if(formModel.getViewRoot() != null)
			{
				formModel.getViewRoot().setDesignTimeFlag(true);
			}
			FormContentHelper fch = new FormContentHelper(); 
			// When the converted view has no id, it gets /matrixform.
			MUIViewRoot view = fch.convertModel(formModel, null, true);
			if (view.getViewId() == null)
			{
				view.setViewId("/matrixform");
			}
			view.setDesignTimeFlag(true);
			
			// The converted view is set before execute, so the lifecycle runs against this form.
			context.setViewRoot(view);
			
			FormDesignerHelper.clearComponentFromSession((HttpServletRequest) (request));
			this.lifecycle.execute(context);

			// 设定response的编码方式
			response.setCharacterEncoding(request.getCharacterEncoding());

			// 获取虚拟路径(if any)
			String webContextPath = ((HttpServletRequest) request).getContextPath();

			// setCharacterEncoding has to come before getWriter; the servlet API ignores it once
			// the writer has been obtained.
			PrintWriter out = response.getWriter();

			// Set after the lifecycle has run but before the resource helper writes the
			// design-time resources.
			request.setAttribute("matrix-designtime", "true");
			
			// The doctype is written only when CommonUtil reports an HTML5 request.
			if(CommonUtil.isHTML5((HttpServletRequest) request))
			{
				out.print("<!DOCTYPE HTML>");
			}
			
			out.print("<html><head>");

			out.println("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
			
			out.println("<title>Matrix Form 设计器</title>");

	
			//使用资源文件
			out.println(FormResourceHelper.getInstance().writeFormResourceForDesignTime((HttpServletRequest)(request)));
	
			// Static URLs are rooted at the context path: with context /app this gives
			// /app/resource/html5/js/jquery.min.js.
			out.println("<SCRIPT SRC='" + webContextPath + "/resource/html5/js/jquery.min.js'></SCRIPT>");
			out.println("<SCRIPT SRC='" + webContextPath + "/resource/html5/js/layer.min.js'></SCRIPT>");
			
			out.println("<link href='" + webContextPath + "/resource/html5/css/bootstrap/dist/css/bootstrap.min.css' rel='stylesheet'></link>");//bootstrap.min.css
			out.println("<link href='" + webContextPath + "/resource/html5/css/font-awesome.min.css' rel='stylesheet'></link>");
			out.println("<link href='" + webContextPath + "/resource/html5/css/flat/blue.css' rel='stylesheet'></link>");
			out.println("<link href='" + webContextPath + "/resource/html5/css/square/blue.css' rel='stylesheet'></link>");
			out.println("<link href='" + webContextPath + "/resource/html5/css/bootstrap-select.css' rel='stylesheet'></link>");
			out.println("<link href='" + webContextPath + "/resource/html5/css/select2.css' rel='stylesheet'></link>");
			out.println("<link href='" + webContextPath + "/resource/html5/css/custom.css' rel='stylesheet'></link>");
			// The skin name comes from the session attribute skin and is HTML-escaped; when the
			// attribute is absent, String.valueOf turns it into the text null, giving
			// mCustom_null.css.
			out.println("<link href='" + webContextPath + "/resource/html5/css/skin/mCustom_"+ escapeHtmlAttribute(((HttpServletRequest) request).getSession().getAttribute("skin")) +".css' rel='stylesheet'></link>");//skin/mCustom_gray.css 
			out.println("<link href='" + webContextPath + "/resource/html5/css/filecss.css' rel='stylesheet'></link>");
			out.println("<link rel='stylesheet' href='"+ webContextPath +"/resource/html5/themes/default/style.min.css'/>");
			


			String contextPath = ((HttpServletRequest) (request)).getContextPath();
			// Reference resources use the web-app address plus the context path, while the links
			// above use the context path alone.
			String webAppAddressContextPath = WebAppConsts.getWebAppAddress() + contextPath;
			if (formModel.getRefResources() != null && formModel.getRefResources().trim().length() > 0) {
				String refs = formModel.getRefResources();
				// Each ${webContextPath} is replaced in turn, searching again from the start; 17
				// is the length of the placeholder, so with prefix X the text
				// ${webContextPath}/a.js becomes X/a.js.
				int index = refs.indexOf("${webContextPath}");
				while (index >= 0) {
					refs = refs.substring(0, index) + webAppAddressContextPath + refs.substring(index + 17);
					index = refs.indexOf("${webContextPath}");
				}
				// The #{webContextPath} form is replaced the same way and is also 17 characters
				// long.
				index = refs.indexOf("#{webContextPath}");
				while (index >= 0) {
					refs = refs.substring(0, index) + webAppAddressContextPath + refs.substring(index + 17);
					index = refs.indexOf("#{webContextPath}");
				}
				out.println(refs);
			}

			String cssContent = formModel.getCssSrc();
			// The style tags are added only where they are missing, using a case-insensitive check
			// that ignores surrounding whitespace: <STYLE>a{}</STYLE> is written as it is, while
			// a{} gets both tags.
			if (cssContent != null && cssContent.trim().length() > 0) {
				String css = cssContent.toLowerCase();
				if (!css.trim().startsWith("<style>")) {
					out.println("<style>");
				}

				out.println(cssContent);
				if (!css.trim().endsWith("</style>")) {
					out.println("</style>");
				}
			}
			
			// Fixed overrides for the designer's toolstrip, tab, section-header and tile classes
			// come after the form CSS.
			out.println("<style>.toolStripButton, .toolStripButtonOver, .toolStripButtonFocused, .toolStripButtonFocusedOver, .toolStripButtonDown, .toolStripButtonFocusedDown, .toolStripButtonSelected, .toolStripButtonSelectedFocused, .toolStripButtonSelectedDown, .toolStripButtonSelectedFocusedDown, .toolStripButtonSelectedOver, .toolStripButtonSelectedFocusedOver, .toolStripButtonDisabled, .toolStripButtonSelectedDisabled {    padding: 2px 10px;</style>");
			out.println("<style>.toolStripButtonDisabled { color:#dcd4d4;}</style>");
			out.println("<style>.toolStrip {background-color: rgb(247, 247, 247);};</style>");
			out.println("<style>.tabButtonTop{border:0px;background-color:white;}" +
					".sectionHeaderopened{border:0px;background-color: #f1f1f1;}</style>");
			out.println("<style>.simpleTileSelected, .simpleTileSelectedOver { background-image: url(images/TileGrid/tileOver.png);}</style> ");


			String jsContent = formModel.getJsSrc();
			
			// The JavaScript is handled like the CSS, but its body goes through convertExpression
			// first; the tag check still looks at the lowercased original text, not the converted
			// one.
			if (jsContent != null && jsContent.trim().length() > 0) {
				String js = jsContent.toLowerCase();
				if (!js.trim().startsWith("<script>")) {
					out.println("<script>");
				}

				jsContent = FormContentHelper.convertExpression(jsContent);
				out.println(jsContent);
				if (!js.trim().endsWith("</script>")) {
					out.println("</script>");
				}
			}

			out.println("</head>");

			out.println("<body style=\"touch-action: none;\">");
			
			// The loading indicator is the first thing in the body.
			out.println("<div id='loading' name='loading' class='loading' ><script>Matrix.showLoading();</script></div>");

			// All isc.MH setters in this block run before isc.MH.init(), which is the last call in
			// it.
			out.println("<script>");
			
			boolean isPublished = formModel.isPublished();
			
			if(formModel.isPublished()) {
				out.print(" layer.msg('表单已发布,如需修改请先取消发布!', {icon: 1});\n");
			}
			
			// The logon user is sent only when the current phase is not 2 and the user name is not
			// blank.
			if(com.gallarel.form.admin.common.utils.CommonUtil.getCurPhase() != 2){
				String logonUser = com.gallarel.form.admin.common.utils.CommonUtil.getCurUser();
				FormInfoService formInfoService = (FormInfoService) MFormContext.getService("formInfoService");
				formInfoService.getFormOperatorByFUuid(formModel.getFormTId());
				if( logonUser != null && logonUser.trim().length() > 0){
					out.println("isc.MH.setLogonUser('" + escapeJsString(logonUser) + "');");
				}
			}
			// The boolean is written as the literal true or false.
			out.println("isc.MH.isPublished="+isPublished+";");
			
			out.println("isc.MH.setLayoutType('" + escapeJsString(FormDesignerHelper.getFormLayoutType()) + "');");
			out.println("isc.MH.setPhase(" + MFormContext.getPhaseId() + ");");
			out.println("isc.MH.setFormDID('" + escapeJsString(formModel.getId()) + "');");
			out.println("isc.MH.setFormName('" + escapeJsString(formModel.getName()) + "');");
			
			// 当参数 isScene=true时，表单设计器为场景模式
			String isScene = request.getParameter("isScene");
			// Scene mode is turned on by the request parameter isScene=true, in any letter case.
			if("true".equalsIgnoreCase(isScene)) {
				out.println("isc.MH.isScene=true;");
			}
			
			// Form ids ending in _mobile also turn on scene mode, so the same line may be written
			// twice.
			if(formModel.getId().endsWith("_mobile")){
				out.println("isc.MH.isScene=true;");
			}
			
			out.println("isc.MH.setCustomer('" + escapeJsString(com.gallarel.form.admin.common.utils.CommonUtil.getFormUser()) + "');");
			
			out.println("isc.MH.init();");
			
			out.println("</script>");
			
			StringBuffer designerLayout = new StringBuffer();
			
			// A null or blank version gives matrix_resource.js; version 12 would give
			// matrix_resource12.js.
			String version = MFormContext.getFormProperties().getVersion();
			if( version == null || version.trim().length() == 0)
				version = "";
			designerLayout.append("<SCRIPT SRC='" + webContextPath + "/matrix/resource/matrix_resource"+version+".js'></SCRIPT>");
			
			com.gallarel.form.admin.common.utils.CommonUtil.getCurPhase();
			
			// When no palette components exist, this is an empty SCRIPT block.
			designerLayout.append("<SCRIPT>" + getUserDefinedComponentList() + "</SCRIPT>");
			
			// A hidden designer form comes first, then Form0, which posts its nodeData field to
			// the formVar data-tree action under the context path.
			designerLayout.append("<form id=\"MatrixDesignerForm\" name=\"MatrixDesignerForm\""
					+ " eventProxy=\"MMatrixDesignerForm\" style=\"margin: 0px; width: 100%; height: 100%;\">");
			designerLayout.append("<div type=\"hidden\" id=\"MatrixDesignerForm_hidden_text_div\" name=\"MatrixDesignerForm_hidden_text_div\""
		               +" style=\"position:absolute;width:0;height:0;z-index:-9999999999;top:0;left:0;display:none;\"></div>");
			designerLayout.append("</form>");
			designerLayout.append("<form id=\"Form0\" name=\"Form0\" eventProxy=\"MForm0\" method=\"post\""
					+ "	action=\"" + ((HttpServletRequest) request).getContextPath()
					+ "/datasource/formVar_loadFormVarDataTree.action?test=1\" style=\"margin:0px;height:100%;\" >");
			designerLayout.append("<input type=\"hidden\" name=\"nodeData\" id=\"nodeData\">");
			designerLayout.append("</form>");
			out.println(designerLayout.toString());
			
			out.println("<script>");
			// Creates the root relative layout, registers it as the root component, redraws it on
			// resize, and places a "loading" label in it.
			out.println("MMatrixDesignerContent.addMember(isc.MDHStack.create({ID:'MTestLayout',id:'TestLayout',name:'TestLayout',backgroundColor:'#ffffff',overflow:'auto',height:'100%',width:'100%',canFocus:false,canDragResize:false,canDragReposition:false,canAcceptDrop:true,mlayout:'relative',members:[]}));");
			out.println("isc.MH.setRootComponent(MTestLayout);isc.Page.setEvent(isc.EH.RESIZE,function(){MTestLayout.redraw();},null);isc.MDLabel.create({ID:'Mlabel001',id:'label001',name:'label001',isMDComponent:true,componentType:'label',position:'relative',contents:\"<label style='white-space:nowrap;border:1px dashed #f0f0f0;width:100%;'>正在加载,请稍候...</label>\"});");
			out.println("isc.MH.addComponent(MTestLayout,Mlabel001,0);");
			
			// Calls functions that the page's scripts must define: the grid scroll is set up again
			// after 100 ms when the zoom is not 100, and table padding is set after 500 ms.
			out.println("var ratio = detectZoom();"
					+ "if(ratio != 100){"
						+ "setTimeout(reInitGridScroll,100);}");
			
			out.println("  setTimeout(initTablePadding,500);");
			out.println("</script>");
			
			// The plugin scripts are loaded at the end of the body, after the designer setup
			// script.
			out.println(" <SCRIPT SRC='" + webContextPath + "/resource/html5/css/bootstrap/dist/js/bootstrap.min.js'></SCRIPT>");//一些插件，如modal 等
			out.println(" <SCRIPT SRC='" + webContextPath + "/resource/html5/js/icheck.min.js'></SCRIPT>");//checkbox radiobutton 报表监听plan
			out.println(" <SCRIPT SRC='" + webContextPath + "/resource/html5/js/bootstrap-select.js'></SCRIPT>");// select样式插件
			out.println(" <SCRIPT SRC='" + webContextPath + "/resource/html5/js/select2.js'></SCRIPT>");// selectmuti select多选插件
			out.println(" <SCRIPT SRC='" + webContextPath + "/resource/html5/js/content.min.js'></SCRIPT>");
			out.println(" <SCRIPT SRC='" + webContextPath + "/resource/html5/js/autosize.min.js'></SCRIPT>");//textarea 自适应高度
			out.println(" <SCRIPT SRC='" + webContextPath + "/resource/html5/js/clockpicker.js'></SCRIPT>");// 时间选择插件
			out.println(" <SCRIPT SRC='" + webContextPath + "/resource/html5/js/formdesigner.js'></SCRIPT>");


			out.println("</body>");

			out.println("</html>");


		}
		
		catch (MFacesException e)
		{
			// A cause that is a ServletException is rethrown as it is; any other cause is wrapped
			// with its own message, and a missing cause wraps the faces exception itself.
			Throwable t = e.getCause();
			if (t == null)
				throw new ServletException(e.getMessage(), e);
			if (t instanceof ServletException)
				throw (ServletException) t;
			if (t instanceof IOException)
				;
			throw new ServletException(t.getMessage(), t);
		}
		finally
		{
			// Runs on success, on the early 400 return and on exceptions, so every context that
			// was created is released.
			if (context != null)
			{
				context.release();
			}
		}
	}
	
	
	/**
	 * @return 用户定义的组件列表
	 */
	private String getUserDefinedComponentList() {
		// Builds script text that the page embeds as it is.
		StringBuffer udcSB = new StringBuffer();
		
		boolean isDepPhase = (MFormContext.getPhaseId() == 3) ;
		
		List exComponents = MFormContext.getFormProperties().getExComponents();
		// When the list is empty or null, an empty string is returned; otherwise the palette items
		// go into a JavaScript array, and a collapsed business-component section bound to that
		// array is added.
		if (exComponents != null && exComponents.size() > 0) {
			udcSB.append("var customComponentData = new Array();");
					Iterator it = exComponents.iterator();
					while (it.hasNext()) {
						UserDefinedComponent component = (UserDefinedComponent) it
								.next();
						// Only palette items enter the array; the section is still added when none
						// of them qualify.
						if(component.isPalletitem() )
						{
							udcSB.append("customComponentData.add(isc.MTCustomComponent.create({");
							// The name, type, hover text and icon are each escaped for a
							// double-quoted literal.
							udcSB.append("mtitle:\"" + escapeJsString(component.getName()) + "\"");
							udcSB.append(",customType:\"" + escapeJsString(component.getType()) + "\"");
							udcSB.append(",hover:\"" + escapeJsString(component.getHover()) + "\"");
							udcSB.append(",micon:\"" + escapeJsString(component.getIcon()) + "\"");
							udcSB.append("}));");
						}
					}
					udcSB.append("MMatrixComponentSectionStack.addSection({");
					udcSB.append( "canDragRecordsOut: true,title:'业务组件',expanded:false, type:\"0\",canDrag:false,");
					udcSB.append("items:[");
					udcSB.append("isc.MTComponentList.create({");
					udcSB.append("ID:\"MCustomComponentList\"");
					udcSB.append(",data:customComponentData");
					udcSB.append( "})");
					udcSB.append( "]");
					udcSB.append("});");
		}
		return udcSB.toString();
	}

	/**
	 * 将值转义为可放入JavaScript字符串字面量中的内容
	 */
	private static String escapeJsString(Object value) {
		String s = String.valueOf(value);
		// Adds 16 characters of headroom for the escapes that lengthen the text.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '&': sb.append("\\u0026"); break;
				// U+2028 and U+2029 are line terminators in older JavaScript string literals, so
				// they are written as escapes.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 将值转义为可放入HTML属性中的内容
	 */
	private static String escapeHtmlAttribute(Object value) {
		// Null becomes the text null; a"b&c becomes a&quot;b&amp;c, and both quote kinds are
		// escaped, so the value is safe in either kind of attribute.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	

}
