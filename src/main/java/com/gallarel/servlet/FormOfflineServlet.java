/*
 * Renders a stored form as one standalone HTML page and sends it to the browser as a file
 * download. The servlet resolves its context factory and lifecycle once in init, and service
 * relies on them for every request. For each request it finds the form model and deep-clones it.
 * It then converts the clone's view root into a runtime root and installs it in a per-request
 * faces context. Finally it builds the head from resources, CSS and JS and the body from the
 * encoded component tree, and writes the page as UTF-8 bytes.
 */
package com.gallarel.servlet;

import com.gallarel.form.api.MDebugger;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.FormResourceHelper;
import com.gallarel.form.util.FormRuntimeHelper;
import com.gallarel.presentation.core.ui.util.PageLoadingHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FormOfflineServlet implements Servlet {


    /**
     * 错误日志输出
     */
    private Log logger = LogFactory.getLog(getClass());

    public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";


    public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";


    // ----------------------------------------------------- Instance Variables


    /**
     * <p>The <code>MFacesContextFactory</code> instance we will use to create
     * <code>MFacesContext</code> instances for each request.</p>
     */
    private MFacesContextFactory facesContextFactory = null;


    /**
     * <p>The <code>MLifecycle</code> instance used for each request.</p>
     */
    private MLifecycle lifecycle = null;


    /**
     * <p>The ServletConfig instance passed to us by our servlet container.</p>
     */
    private ServletConfig servletConfig = null;


    // --------------------------------------------------------- Public Methods


    /**
     * <p>Release all allocated resources.</p>
     */
    public void destroy() {

        facesContextFactory = null;
        lifecycle = null;
        servletConfig = null;

    }


    /**
     * <p>Return our <code>ServletConfig</code> instance.</p>
     */
    public ServletConfig getServletConfig() {

        return (servletConfig);

    }


    /**
     * <p>Return informational text.</p>
     */
    public String getServletInfo() {

        return (this.getClass().getName());

    }


    /**
     * <p>Acquire the <code>MFacesContextFactory</code> and
     * <code>MLifecycle</code> instances we will be using.</p>
     */
    public void init(ServletConfig servletConfig) throws ServletException {

        // The config is stored first because service later reads the servlet context from it to
        // build each faces context.
        this.servletConfig = servletConfig;

        // Acquire our FacesContextFactory instance if available
        try {
            facesContextFactory = (MFacesContextFactory)
                MFactoryFinder.getFactory("javax.matrix.faces.context.MFacesContextFactory");
        } catch (MFacesException e) {
            // A wrapped cause is moved into a ServletException. Without a cause, the
            // MFacesException is rethrown as is, which compiles only because it is unchecked.
            Throwable t = e.getCause();
            if (t != null) {
                throw new ServletException(e.getMessage(), t);
            } else {
                throw e;
            }
        }

        //Acquire the LifeCycle instance
        try {

            MLifecycleFactory lifecycleFactory =
                    (MLifecycleFactory)
                    MFactoryFinder.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");

            //First check if the servlet has an init parameter lifecycle_id.
            //That would override the lifecycle_id set in the servlet ctx.
            String lifecycleId =
                    servletConfig.getInitParameter(LIFECYCLE_ID_ATTR);

            //if the init parameter is absent, check if the servlet ctx has
            //a lifecycle parameter
            if (lifecycleId == null) {
                ServletContext servletContext =
                        servletConfig.getServletContext();
                lifecycleId =
                        servletContext.getInitParameter(LIFECYCLE_ID_ATTR);
            }

            // If lifecycleId is still null, use the default lifecycle
            if (lifecycleId == null) {
                lifecycleId = "DEFAULT";
            } 
            
            // The same lifecycle instance is shared by all requests until destroy clears it.
            lifecycle = lifecycleFactory.getLifecycle(lifecycleId);

        } catch (MFacesException e) {
            Throwable t = e.getCause();
            if (t != null) {
                throw new ServletException(e.getMessage(), t);
            } else {
                throw e;
            }
        }

    }


    /**
     * <p>Build a <code>MFacesContext</code> instance for this request, render
     * the requested form and send it as a downloadable HTML file.</p>
     *
     * @param request The servlet request we are processing
     * @param response The servlet response we are creating
     *
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet error occurs
     */
    public void service(ServletRequest request, ServletResponse response)
        throws IOException, ServletException {

    	//access WEB-INF check
        String reqPathStr = ((HttpServletRequest) request).getPathInfo();
        if(reqPathStr!=null){
        	// The path is upper-cased first so that mixed-case forms such as "/web-inf/x" or
        	// "/Meta-Inf" are also refused with 404.
        	reqPathStr = reqPathStr.toUpperCase();
        	if(reqPathStr.startsWith("/WEB-INF/")||reqPathStr.equals("/WEB-INF")||reqPathStr.startsWith("/META-INF/")||reqPathStr.equals("/META-INF")){
        		((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
    		    return;
        	}
        }
        

        //设置request去离线页面加载资源
        request.setAttribute("matrix-form-offline", "true");


        // Create the per-request FacesContext  
        MFacesContext context = null;
        try {
            // A new context is built for each request and is released in the outer finally block
            // on every exit path, including the early returns.
            context =
                facesContextFactory.getFacesContext(servletConfig.getServletContext(),
                                                                   request,
                                                                   response,
                                                                   lifecycle);

            MUIViewRoot viewRoot = null;
            String mode =request.getParameter("mode");
            FormModel model = null;
            String formTid = null;
           
        	formTid = request.getParameter(FormConstants.MATRIX_FORM_TID);
        	// The model is looked up by the tid request parameter. Only when mode is "debug" does
        	// a miss fall back to the model the designer stored in the session.
        	model = FormContainer.getInstance().getFormModel(formTid);
            if(model ==null&&"debug".equals(mode)){
            	model= (FormModel) ((HttpServletRequest)request).getSession().getAttribute(ActionConstants.FORM_MODEL);
            }
            
            if (model == null) {
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            FormContentHelper formContentHelper = new FormContentHelper();
            // All later steps work on the deep clone. Setting the tid and loading sub-forms
            // therefore change the copy, not the model held by the container or session.
            FormModel newModel = model;
            //深度克隆表单模型
            newModel = formContentHelper.cloneFormModel(model );

            viewRoot = newModel.getViewRoot();
            viewRoot.setFormTId(formTid);
            //加载子表单模型
            FormRuntimeHelper.loadSubFormModels(newModel, newModel.getViewRoot());

            ((HttpServletRequest)request).setAttribute(ActionConstants.FORM_MODEL, newModel);
            
            // The converted root is switched out of design-time mode and installed in the context,
            // so the encodeAll call below renders this runtime tree.
            MUIViewRoot newViewRoot = formContentHelper.convertRoot(viewRoot, context, true);
            newViewRoot.setDesignTimeFlag(false);
            newViewRoot.setFormTId(newModel.getFormTId());
            context.setViewRoot(newViewRoot);
           

            response.setCharacterEncoding("utf-8");
            StringBuffer htmlSB = new StringBuffer();

            
            ((HttpServletRequest) request).getContextPath();
            // The doctype is written only when the request is judged to be HTML5; otherwise the
            // page starts directly with the html tag.
            if (CommonUtil.isHTML5((HttpServletRequest) request)) {
                htmlSB.append("<!DOCTYPE HTML>"); //html5
            } 

            htmlSB.append("<html>");

            htmlSB.append("<meta http-equiv='pragma' content='no-cache'>");
            htmlSB.append("<meta http-equiv='cache-control' content='no-cache'>");
            htmlSB.append("<meta http-equiv='expires' content='0'>");
            htmlSB.append("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");

            htmlSB.append("<head>");
           
            //外部引用 css js 在此处理
            
            htmlSB.append(FormResourceHelper.getInstance().writeFormResourceForRunTime((HttpServletRequest)request));
            
            //表单表单引用
            if(newModel.getRefResources()!=null&&newModel.getRefResources().trim().length()>0){
            	String refResources = newModel.getRefResources();
            	// Each "${webContextPath}" (17 characters, hence index+17) is replaced with
            	// "../resource" until none remain. For example, "<link
            	// href='${webContextPath}/a.css'>" becomes "<link href='../resource/a.css'>".
            	int index = refResources.indexOf("${webContextPath}");
            	while (index>=0) {
            		//${webContextPath} 替换为相对路径 ../resource
            		refResources = refResources.substring(0, index)+"../resource"+ refResources.substring(index+17);
            		
            		index = refResources.indexOf("${webContextPath}");
				}
            	htmlSB.append(refResources);
            }
            //加载 css
            if(newModel.getCssSrc()!=null&&newModel.getCssSrc().trim().length()>0){
            	htmlSB.append("<style>"); 
            	htmlSB.append(newModel.getCssSrc());
            	htmlSB.append("</style>");
            }
            //加载 js
            if(newModel.getJsSrc()!=null&&newModel.getJsSrc().trim().length()>0){
            	String jsContent = newModel.getJsSrc();
            	//替换表达式
            	jsContent = FormContentHelper.convertExpression(jsContent);
            	htmlSB.append("<script>");
            	htmlSB.append(jsContent);
            	htmlSB.append("</script>");
            }

            htmlSB.append("</head>");

            //body样式
            if (CommonUtil.isNullOrEmpty(newModel.getStyleClass())
                && CommonUtil.isNullOrEmpty(newModel.getStyle())) {
                htmlSB.append("<body>");
            } else {
                String bodyStr = "<body ";
                // A class or style whose text is the literal "null" is skipped. For example,
                // styleClass "main" with style "null" gives "<body  class='main' >".
                if (!CommonUtil.isNullOrEmpty(newModel.getStyleClass())
                    && !("null".equalsIgnoreCase(newModel.getStyleClass().trim()))) {
                    bodyStr += " class='" + newModel.getStyleClass() + "' ";
                }
                if (!CommonUtil.isNullOrEmpty(newModel.getStyle())
                    && !("null".equalsIgnoreCase(newModel.getStyle().trim()))) {
                    bodyStr += " style=\"" + newModel.getStyle() + "\" ";
                }
                bodyStr += ">";

                htmlSB.append(bodyStr);
            }
            //是否加载"加载中,请稍等" 提示            
            if(viewRoot.getIsLoading()){
                htmlSB.append(PageLoadingHelper.getLoadingContent());
            }
            
            //写表单内容
            context.startTempWriter();
            context.getViewRoot().encodeAll(context);
            String formInnerHTML = context.getTempContent();
            //去掉特殊标忌位
            formInnerHTML = formInnerHTML.replace("~com.gallarel.form.faces.saveStateFieldMarker~", "");

            htmlSB.append(formInnerHTML);
            context.closeTempWriter();
            
            htmlSB.append("</body>");

            htmlSB.append("</html>");
            OutputStream outputStream = null;
            ServletOutputStream out = null;
            try {
                try {
                	if(!response.isCommitted()){
                		// Resetting an uncommitted response clears headers and encoding set
                		// earlier, so content type and UTF-8 are set again below. On a committed
                		// response the reset is skipped, and an IllegalStateException is only
                		// printed.
                		response.reset();  
                	}
                } catch (IllegalStateException ie) {
                    ie.printStackTrace();
                }            	
            	response.setContentType("application/octet-stream;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                ((HttpServletResponse) response).setHeader("Content-Disposition","attachment;filename=\"" + new String(newModel.getName().getBytes("GB2312"),"ISO8859_1") +".html\";");
               
                out = response.getOutputStream();  
                outputStream = new BufferedOutputStream(out);  
                // The whole page is encoded once as UTF-8, which matches the charset in the
                // content type and in the meta tag.
                outputStream.write(htmlSB.toString().getBytes("UTF-8"));
                outputStream.flush();
            }catch (Exception e) {
                logger.error(e.getMessage(), e);
                throw new ServletException(e.getMessage(), e);
            }finally{
            	// Both streams are closed independently, and close failures are ignored, so an
            	// error in one does not stop the other.
            	if(outputStream!=null){
            		try {
						outputStream.close();
					} catch (Exception e) {
					}
            		outputStream = null;
            	}
            	if(out!=null){
            		try {
						out.close();
					} catch (Exception e) {
					}
            		out = null;
            	}
            }
            
        } catch (MFacesException e) {
            // A faces failure is printed and, when enabled, logged, and then the method returns
            // without sending an error status.
            e.printStackTrace();
            //记录错误日志
            if (MDebugger.isLogEnable()) {
                MDebugger.logException(e);
            }

            return;
        } finally {
            if (context != null)
                context.release();
        }

    }


}
