/*
 * Serves data-list form pages over HTTP. It resolves a form model from the request URL or
 * parameters after an authorization lookup, clones it, attaches generated hidden inputs and builds
 * a runtime view root. It then either runs the events bound to a submitted command, or runs the
 * faces lifecycle and writes a full HTML page or an Ajax fragment. init must run first, because it
 * sets the context factory and lifecycle that every request reads; service creates one faces
 * context per request and releases it, and closes the writer, in its finally block. Failures end
 * as an Ajax warning script, a forward to a configured error page, a redispatch to the same form,
 * or a plain message.
 */
package com.gallarel.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MDebugger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormAction;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.IFormActionExecutor;
import com.gallarel.form.faces.application.DeepCopy;
import com.gallarel.form.faces.application.FastByteArrayOutputStream;
import com.gallarel.form.faces.lifecycle.ApplyRequestValuesPhase2;
import com.gallarel.form.faces.lifecycle.ProcessValidationsPhase2;
import com.gallarel.form.faces.lifecycle.RestoreViewPhase2;
import com.gallarel.form.faces.lifecycle.UpdateModelValuesPhase2;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.hidden.InputHiddens;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.msg.MessageContainer;
import com.gallarel.msg.MessageHelper;
import com.gallarel.presentation.core.ui.util.PageLoadingHelper;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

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
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements Servlet directly rather than extending HttpServlet, so GET, POST and every other
 * method all arrive in service, which casts the request and response to their HTTP types.
 */
public final class BizDataListServlet implements Servlet {
	
    public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";
    /**
     * Looked up first as a servlet init parameter and then as a context init parameter.
     */
    public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";
    
    /**
     * The factory and lifecycle are set once in init and then read by every request that service
     * handles; per-request state lives in the MFacesContext created from them.
     */
    private MFacesContextFactory facesContextFactory = null;
    private MLifecycle lifecycle = null;
    private ServletConfig servletConfig = null;
    private Log logger = LogFactory.getLog(this.getClass());
    
    /**
     *  The request key of Ajax request.
     */
    public static final String AJAX_REQUEST_KEY = "X-Requested-With";
    /**
     * The request value of Ajax request.
     */
    public static final String AJAX_REQUEST_VALUE = "XMLHttpRequest";
    
    /**
     * Drops the references taken in init; service depends on these fields, so it can run again
     * only after init.
     */
    public void destroy() {
        facesContextFactory = null;
        lifecycle = null;
        servletConfig = null;
    }
    
    public ServletConfig getServletConfig() {
        return servletConfig;
    }
    
    /**
     * super.getClass() resolves to the same runtime class as getClass(), so this returns the
     * servlet's fully qualified class name.
     */
    public String getServletInfo() {
        return super.getClass().getName();
    }
    
    /**
     * A factory lookup failure that carries a cause is wrapped in a ServletException with that
     * root cause; one without a cause is rethrown unchanged.
     */
    public void init(ServletConfig servletConfig) throws ServletException {
        this.servletConfig = servletConfig;
        try {
            facesContextFactory = (MFacesContextFactory) MFactoryFinder.getFactory("javax.matrix.faces.context.MFacesContextFactory");
        } catch (MFacesException e) {
            Throwable rootCause = e.getCause();
            if (rootCause == null) {
                throw e;
            } else {
                throw new ServletException(e.getMessage(), rootCause);
            }
        }
        
        
        try {
            MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
            String lifecycleId;
            // Lifecycle id lookup order: the servlet init parameter, then the context init
            // parameter, then "DEFAULT". For example, if only the context sets the parameter to
            // "ajax", the lifecycle with id "ajax" is used.
            if ((lifecycleId = servletConfig.getInitParameter(LIFECYCLE_ID_ATTR)) == null) {
                lifecycleId = servletConfig.getServletContext().getInitParameter(LIFECYCLE_ID_ATTR);
            }            
            if ( lifecycleId == null ){
               lifecycleId = "DEFAULT"; 
            }    
            lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
        } 
        catch (MFacesException e) {
            Throwable rootCause = e.getCause();
            if (rootCause == null) {
                throw e;
            } else {
                throw new ServletException(e.getMessage(), rootCause);
            }
        }
    }
    
    public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException {
    	// The path info is upper-cased before the check, so "/web-inf/x" and "/Meta-Inf" are
    	// refused with a 404 just like their upper-case forms. This happens before any faces
    	// context exists, so nothing needs releasing.
    	String pathInfo = ((HttpServletRequest) request).getPathInfo();
    	String requestURI ="";
    	requestURI = ((HttpServletRequest) request).getRequestURL().toString();
    	if ( pathInfo != null){
    		pathInfo = pathInfo.toUpperCase();
    		if (pathInfo.startsWith("/WEB-INF/") || pathInfo.equals("/WEB-INF") ||
                    pathInfo.startsWith("/META-INF/") || pathInfo.equals("/META-INF")) {
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            } 
    	}

    	// Clears the form security and authorization attributes, so values set earlier on the same
    	// request object do not reach the form code below.
    	request.removeAttribute(FormConstants.MATRIX_FORM_SEC_INFOS);
    	request.removeAttribute(FormConstants.MATRIX_FORM_AUTH_KEYS);
    	request.removeAttribute(FormConstants.MATRIX_FORM_AUTH_ITEMS);
		MFacesContext context = null;
        // The writer is taken before the try and closed in the finally block, so every early
        // return below still ends with a closed and committed response.
        PrintWriter out = response.getWriter();
        
        MUIViewRoot root = null;
        FormModel model = null;
        MUIViewRoot cloneRoot = null;
        
        try {
            context = facesContextFactory.getFacesContext(servletConfig.getServletContext(), request, response, lifecycle);
            String	mode = request.getParameter( "mode" );
            
            FormModel fm = null;
            String did = null;
            String tid = null;
            // getRequestURL excludes the query string. For a URL such as ".../app/orderList.rform"
            // the last path segment minus ".rform" gives did "orderList"; only "matrix.rform" URLs
            // read the template id parameter, where a blank value counts as absent.
            if(!(requestURI.endsWith("matrix.rform"))){
            	 int index = requestURI.lastIndexOf("/");
            	 String temp = requestURI.substring( index + 1);
            	 did = temp.replaceAll(".rform", "");
            	 request.setAttribute("matrix_ApplyRequestValues", true);

            }else{
	            tid = request.getParameter( FormConstants.MATRIX_FORM_TID );
	            if(tid != null && tid.trim().length() == 0 ){
	    			tid = null;
	    		}
            }
            String mid = request.getParameter( "formId" );
            String mIsQueryMode = request.getParameter( "mIsQueryMode" );
            String flag = request.getParameter("isRenderCheckBox");
            boolean hasAuth = true;
            String formId = request.getParameter("configUUID");
            // A null or blank fid from the authorization check leaves fm null and hasAuth false.
            // An exception while building the model is printed and also leaves fm null, and both
            // cases fall into the not-found page below.
            String fid = com.gallarel.office.custom.datalist.BizDataListUtil.checkHasAuthFirstQuerySet(mid ,formId ,mIsQueryMode);
			try{
				if(fid != null && fid.trim().length() > 0) {
					// The check-box flag is on only when the isRenderCheckBox parameter is exactly
					// "true".
					fm = com.gallarel.office.custom.datalist.InitModel.getInstance().getFormModel(mid ,fid ,formId ,mIsQueryMode,context, "true".equals(flag));
				}else{
					hasAuth = false;
				}
            }catch(Exception e){
            	e.printStackTrace();
            	if( MDebugger.isLogEnable() ){
        			MDebugger.debug("can not get form model from did or tid");
        		}
            }
            
            // With no model, a minimal HTML page is written and the request ends. In phase 2 with
            // the "zr" form user, the message depends on whether the form path parameter is
            // present; otherwise it depends on whether authorization was refused or the model was
            // simply not found.
            if ( fm == null){
            	if(com.gallarel.form.util.CommonUtil.isHTML5(((HttpServletRequest) request)))
                { 
            		out.print("<!DOCTYPE HTML>");
                }
            	out.print("<html>");
            	out.print("<meta http-equiv='pragma' content='no-cache'>");
            	out.print("<meta http-equiv='cache-control' content='no-cache'>");
            	out.print("<meta http-equiv='expires' content='0'>");  
            	out.print("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
            	out.print("<head>");
            	out.print("<body>");
                String msg = "";
                if( did != null )
                	msg += "表单定义编码为'" + did +"'," ;
                else if( tid != null )
               		msg += "表单模板编码为'" + did +"'," ;
            	if ( com.gallarel.form.admin.common.utils.CommonUtil.getCurPhase() == 2
            			&& "zr".equals(com.gallarel.form.admin.common.utils.CommonUtil.getFormUser())){
            		String path = request.getParameter(FormConstants.MATRIX_FORM_PATH);
            		if ( path == null || path.trim().length() == 0 ){
            			out.println("缺少表单路径配置,请检查后再访问!");
            		}
            		else{
            			out.println("表单模型不存在或未发布,请检查后再访问!");
            		}
            	}else{
            		if(!hasAuth){
            			out.println("您没有访问权限,请联系管理员!");
            		}else{
            			out.println("表单模型不存在或未发布,请检查后再访问!");
            		}
            	}
            	
            	out.print("</body>");
            	return; 
            }
            
            
            
            // The template id comes from the model; if it is blank, FormInfo is queried by mid.
            // When the query returns nothing, tid stays blank and the model is left unchanged.
            tid = fm.getFtid();
            if( tid == null || tid.trim().length() == 0 ){
            	// quotes are doubled so the id stays inside the HQL string literal
            	String hql = "select ftid from FormInfo where mid = '" + (mid == null ? null : mid.replace("'", "''")) + "'";
        		DataService service = (DataService)MFormContext.getService("DataService");
        		Object obj = service.queryObject(hql, null);
        		String ftid = null;
        		if( obj != null ){
        			tid = obj.toString();
        			fm.setFormTId( tid );
        			fm.setFtid( tid );
        		}
            }

			FormContentHelper cc = new FormContentHelper();
            
            model =  fm;
            
            
            // This sets the template id on the model returned by InitModel, before cloning, so the
            // clone made next carries it too.
            if ( model.getFormTId() == null || model.getFormTId().trim().length() == 0 ){
            	model.setFormTId( tid );
            }

            // From here on every change (sub-forms, hidden inputs, the view root) is made on the
            // model returned by cloneFormModel, which is also the one stored in the request
            // attribute.
            model = cc.cloneFormModel(fm);
            root = model.getViewRoot();
            
            root.setFormTId( tid );
            
            com.gallarel.form.util.FormRuntimeHelper.loadSubFormModels(model, model.getViewRoot());
            
            ((HttpServletRequest) request).setAttribute(ActionConstants.FORM_MODEL, model);
            
            // The model's own hidden-input list is emptied. When the authorization check gave an
            // fid, the generated hidden inputs are grouped under one new InputHiddens container
            // and appended to the component with id "form0". If no such component exists, the
            // generated inputs are not attached anywhere.
            model.getInputHiddens().clear();
            if(fid != null && fid.trim().length() > 0){
            	List<InputHidden> list = com.gallarel.office.custom.datalist.BizDataListUtil.addInputHiddens(model ,mid ,fid ,mIsQueryMode);
            	InputHiddens inputHiddens = new InputHiddens();
            	if(list != null && list.size() > 0){
            		for(InputHidden hidden : list){
            			inputHiddens.getChildren().add(hidden);
            		}
            	}
            	Form form = (Form)FacesUtils.findComponentById(model.getViewRoot()  ,"form0");
            	if(form != null){
            		form.getChildren().add(inputHiddens);
            	}
            }
            
            // The runtime root is converted from the model's root, marked as not design time and
            // given the model's template id; setViewRoot makes it the tree that the phases, the
            // lifecycle and rendering below all work on.
            cloneRoot = cc.convertRoot(root, context,false);
            
            cloneRoot.setDesignTimeFlag( false );
            cloneRoot.setFormTId( model.getFtid() );
            
            context.setViewRoot(cloneRoot);
        	
        	
            String sendRequest = request.getParameter(FormConstants.MATRIX_SEND_REQUEST);
            // Command submission: the four phases run in order (restore, apply values, validate,
            // update model) so the model holds the submitted values before the events whose id
            // equals the command id execute. Nothing is rendered afterwards; the response holds
            // only what the events themselves write.
            if ("true".equalsIgnoreCase(sendRequest)) {
            	String buttonValue = request.getParameter(FormConstants.MATRIX_USER_COMMAND_ID);
            	FormAction action = new FormAction();
            	action.initPageVaribles();
            	
            	RestoreViewPhase2 rv = new RestoreViewPhase2();
            	rv.execute(context);
            	 ApplyRequestValuesPhase2 ar = new ApplyRequestValuesPhase2();
              ar.execute(context);
              
            	ProcessValidationsPhase2 pv = new ProcessValidationsPhase2();
              pv.execute(context);
              
              UpdateModelValuesPhase2 um = new UpdateModelValuesPhase2();
              um.execute(context);
              
              this.exeFormEvent( model , buttonValue );
              return;
            }
            
            MessageContainer msg = MessageHelper.getMessageContainer();
            
            // Initialization runs only outside "propertyedit" and "preview" modes, with no queued
            // error messages and no design flag. A postback initializes page variables and the
            // submitted form; a first load initializes data and the form. If the current faces
            // context is gone after that, the request ends with nothing more written.
            if (!"propertyedit".equals(mode) && !"preview".equals(mode) && msg.hasError() == false) {
                String designFlag = request.getParameter(ActionConstants.DESIGN_FLAG);
                if (CommonUtil.isNullOrEmpty(designFlag)) {
                    request.setAttribute(ActionConstants.FORM_MODEL, model);	
                    FormAction action = new FormAction();
                    if (FacesUtils.isPostBack(context)) { 
                    	action.initPageVaribles();
                        action.initSubmitForm();
                    } else {               	
                        action.initData();
                        action.initForm();
                        if( MFacesContext.getCurrentInstance() == null  )
                    		return ;
                    }
                }
            } else if (msg.hasError() == true) {
                String designFlag = request.getParameter(ActionConstants.DESIGN_FLAG);
                if (CommonUtil.isNullOrEmpty(designFlag)) {
                    FormAction action = new FormAction();
                    action.initForm();
                }
            }
            
            response.setCharacterEncoding( "utf-8" );
            // The lifecycle executes only when the "isNewRoot" request-map entry is absent or
            // false and no error messages are queued.
            Boolean isNewRoot= (Boolean)context.getExternalContext().getRequestMap().get("isNewRoot");
            if ( isNewRoot == null || isNewRoot == false ){
            	if( msg.hasError() == false ){
	            	try{
	            		lifecycle.execute(context);
	            	}catch(Exception e ){
	            		// For Ajax, a script wrapped in "====[" and "]====" is written. With
	            		// source id "btn1" it becomes "Mbtn1" and emits
	            		// "if(Mbtn1){Mbtn1.enable();}" before the warning call; an id that fails
	            		// isScriptIdentifier gets only the warning.
	            		if(AjaxUtils.isAjaxRequest(context)){
	                        String sourceId =
	                        		request.getParameter("matrix_current_action_source_id");
                            sourceId = "M" + sourceId;
	                        out.print("====[");
	                        if (isScriptIdentifier(sourceId)) {
	                        	out.print("if("+sourceId+"){"+sourceId+".enable();}");
	                        }
	                        out.print("isc.warn('服务端操作异常,请与管理员联系!');");
	                        out.print("]====");
	                        return;
	                    }else{
	                    	// Without Ajax, the request is forwarded to the configured error page;
	                    	// if the forward itself throws, the request just ends. With no error
	                    	// page configured, a plain message is written instead.
	                    	String pageErr = MFormContext.getFormProperties().getErrorPage();
	                    	if( pageErr != null && pageErr.trim().length() > 0 ){
	                    		if( MDebugger.isLogEnable() ){
	            					MDebugger.debug("fatal error, route to error form");
	            				}
	                    		try{
	                        		request.getRequestDispatcher( pageErr ).forward(request, response);
	                        		return;
	                    		}catch( Exception ex ){
	                    			return;
	                    		}
	                    	}else{
	                    		out.print("系统异常,请配置系统错误页面!");
	                    		return;
	                    	}
	                    }
	            	}
            	}
            }
             
             Boolean isNavigated = (Boolean)request.getAttribute("isNavigated");
             Boolean returnFlag = (Boolean)request.getAttribute("returnFlag");
             // Once a navigation has happened on this request, this pass writes nothing more,
             // unless it is the redispatched pass marked by returnFlag.
             if(isNavigated != null && isNavigated == true && ( returnFlag == null || returnFlag == false )){
             	return;
             }
            
            MessageContainer msgs = MessageHelper.getMessageContainer();
            // Errors on a first pass redispatch to the same form. For did "orderList", tid "T1"
            // and mode "edit", the target is "/orderList.rform?&<tid param>=T1&mode=edit", plus
            // the form path parameter when present. Setting returnFlag first means the
            // redispatched pass renders instead of redispatching again.
            if(msgs.hasError() == true && ( returnFlag == null || returnFlag == false )){
	            	String dispatchPath= "matrix.rform?";
	        		if(!CommonUtil.isNullOrEmpty(did)){
	        			dispatchPath= did+".rform?";
	        		}
	        		if(!CommonUtil.isNullOrEmpty(tid)){
	        			dispatchPath += "&"+FormConstants.MATRIX_FORM_TID+"="+ tid;
	        		}
	        		
	        		if(!CommonUtil.isNullOrEmpty(mode)){
	        			dispatchPath += "&mode="+ mode;
	        		}
	        		
	        		String path = request.getParameter(FormConstants.MATRIX_FORM_PATH);
	        		if(!CommonUtil.isNullOrEmpty(path)){
	        			dispatchPath += "&"+FormConstants.MATRIX_FORM_PATH +"="+ path;
	        		}
	        		request.setAttribute("returnFlag", true);
	        		context.getExternalContext().dispatch("/"+dispatchPath);
            }else{
	            // An Ajax request whose request map holds "errorResponse" gets
	            // "{errorFlag:true,data:...}", with that object's toString as the data, in place
	            // of any rendering.
	            if(AjaxUtils.isAjaxRequest(context)){
	            	Object eRoot = context.getExternalContext().getRequestMap().get("errorResponse");
	            	if(eRoot != null){
	            		java.lang.String result = eRoot.toString(); 
				    	out.println("{errorFlag:true,data:"+result+"}");
				    	return;
	            	}		
			    }
                if (AjaxUtils.isAjaxRequest(context)) {
                }
                else{
                	// Only non-Ajax requests get the head section: doctype for HTML5 clients,
                	// no-cache meta tags, the runtime form resources, then the model's own
                	// resources, CSS and script.
                	String contextpath = ((HttpServletRequest) request).getContextPath();
                    if(com.gallarel.form.util.CommonUtil.isHTML5(((HttpServletRequest) request)))
                    { 
                		out.print("<!DOCTYPE HTML>");
                    }
                	out.print("<html>");
                	out.print("<meta http-equiv='pragma' content='no-cache'>");
                	out.print("<meta http-equiv='cache-control' content='no-cache'>");
                	out.print("<meta http-equiv='expires' content='0'>");  
                	out.print("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");
                	out.print("<head>");
                    out.println(com.gallarel.form.util.FormResourceHelper.getInstance().
                             writeFormResourceForRunTime((HttpServletRequest) request));
                    
                    // Both placeholder spellings are 17 characters long, hence index + 17. With
                    // context path "/app", "${webContextPath}/js/a.js" becomes "/app/js/a.js";
                    // each loop repeats until no occurrence is left.
                    if( model.getRefResources() != null && model.getRefResources().trim().length() > 0 ){
                        String	ref = 	model.getRefResources();
                        int index = ref.indexOf( "${webContextPath}" );
                        while( index >= 0 ){
                        	ref = ref.substring(0, index) +  
           					((HttpServletRequest) request).getContextPath()+
           					ref.substring(index + 17);
                        	index = ref.indexOf( "${webContextPath}" );
                        }
                        index = ref.indexOf( "#{webContextPath}" );
                        while( index >= 0 ){
                        	ref = ref.substring(0, index) +  ((HttpServletRequest) request).getContextPath() +
           					ref.substring(index + 17);
                        	index = ref.indexOf( "#{webContextPath}" );
                        }
                        out.println( ref );
           		        
                    }
                    
                    
                    // The CSS is wrapped in style tags unless its trimmed, lower-cased text
                    // already starts or ends with them, so "<STYLE>...</STYLE>" is written as is
                    // while bare rules get both tags.
                    String cssContent = model.getCssSrc();
                    if( cssContent != null && cssContent.trim().length() > 0 ){
                    	String content = cssContent.toLowerCase();
                    	if( !content.trim().startsWith( "<style>") ){
                    		out.println( "<style>" );
                    	}
       		        out.println( cssContent );
       		        if( !content.trim().endsWith( "</style>") ){
       		        	out.println( "</style>");
       		        }
                    }
                    // Script text gets the same wrapping test, but the test reads the text before
                    // convertExpression rewrites it, and the rewritten text is what is written.
                    String jsContent = model.getJsSrc();
                    if( jsContent != null && jsContent.trim().length() > 0 ){
                    	String content = jsContent.toLowerCase();
                    	if( !content.trim().startsWith( "<script>") ){
                    		out.println( "<script>" );
                    	}
                    	jsContent = FormContentHelper.convertExpression( jsContent );
       		        	out.println( jsContent );
       		        if( !content.trim().endsWith( "</script>") ){
       		        	out.println( "</script>");
       		        }
                    }
                    out.println("</head>");
                    // A plain body tag is written when both class and style are empty. Otherwise
                    // each attribute is added only when it is not empty and not the literal
                    // "null"; for example, class "grid" with no style gives "<body  class='grid'
                    // >".
                    if (CommonUtil.isNullOrEmpty( model.getStyleClass() ) && CommonUtil.isNullOrEmpty( model.getStyle() ) ) {
                    	out.println("<body>");
                    }else{
                    	String body = "<body ";
                    	if (CommonUtil.isNullOrEmpty( model.getStyleClass() ) == false && !"null".equalsIgnoreCase(model.getStyleClass().trim())) {
                    		body += " class='" + model.getStyleClass() + "' ";
                        }
                        if( CommonUtil.isNullOrEmpty( model.getStyle() ) == false  && !"null".equalsIgnoreCase(model.getStyle().trim()) ){
                        	body += " style=\"" + model.getStyle() + "\" "; 
                        }
                        body += ">";	
                        out.print( body );
                    }
                    
                    // When the root is flagged as loading, the loading markup goes right after the
                    // opening body tag, ahead of the rendered form.
                    if( root.getIsLoading() )
                    	out.println( PageLoadingHelper.getLoadingContent() );
                }
                String isCustomAJAX = request.getParameter("isCustomAJAX");
                // Rendering is skipped only for Ajax requests that send isCustomAJAX=true; every
                // other request renders the view.
                if (AjaxUtils.isAjaxRequest(context) == false || (AjaxUtils.isAjaxRequest(context) && "true".equals(isCustomAJAX) == false )){
	                lifecycle.render(context);
                }
                // Only a full page needs the closing tags; an Ajax response contains just the
                // rendered fragment.
                if (AjaxUtils.isAjaxRequest(context) == false ) {
                	out.println("</body>");
                	out.println("</html>");
                }
            }
        } catch (MFacesException e) {
            e.printStackTrace();
            if( MDebugger.isLogEnable() ){
    			MDebugger.logException(e);
    		}
            // sent here, before the finally closes the writer and so commits the response
            if (!response.isCommitted())
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw new ServletException(e.getMessage(), e);
        } finally {
            root = null;
            model = null;
            cloneRoot = null;
            if (out != null)
                out.close();
            if (context != null)
                context.release();
        }
    }

    
    
    
    /**
     * Returns true only when every character is a letter, digit, '_' or '$', so the name can be
     * embedded in script as a bare identifier; "Mbtn1" passes, while "Mbtn-1" and "M a" fail.
     */
    private static boolean isScriptIdentifier(String name) {
    	for (int i = 0; i < name.length(); i++) {
    		char c = name.charAt(i);
    		if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
    			return false;
    		}
    	}
    	return true;
    }
    
    private void addFormOperateEvent(FormModel fm){
    	FormEvent event = new FormEvent();
		event.setName( "getReadFormArgs" );
		event.setId("getReadFormArgs");
		Operation op = new Operation();
		op.setName("getReadFormArgs");	
		op.setType( "javabean");
		op.setMethodName( "getReadFormArgs" );
		op.setMethodTitle( "getReadFormArgs" );
		op.setService("CommenService");
		event.addOperation(op);
    				
    	fm.getActions().add( event );
    }
    
    private MUIViewRoot cloneViewRoot(MUIViewRoot viewRoot){
    	MUIViewRoot cloneRoot = null;
    	try {
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
	
			/**
				对root进行序列化，从而调用各级子节点的内部writeObject(ObjectOutputStream)方法
			**/
			out.writeObject(viewRoot);
			out.flush();
			cloneRoot = (MUIViewRoot) DeepCopy.getFromCopy(fbos);
			//复制所有属性
			copyAttributes(viewRoot
					,
					cloneRoot);
			return cloneRoot;
		} catch (Exception e) {
			return null;
		}
    }
    

	private void copyAttributes(MUIViewRoot oldOne ,MUIViewRoot newOne){
		if(newOne == null || oldOne == null){
			return;
		}
		newOne.setAttributesValue(oldOne.getAttributesValue());
		newOne.setDescriptorMap(oldOne.getDescriptorMap());
		if(newOne.getChildCount() > 0){
			copyChildAttributes(oldOne.getChildren() ,newOne.getChildren());
		}
		
	}

	private void copyChildAttributes(List<MUIComponent> olds ,List<MUIComponent> news){
		for(int i=0 ;i<olds.size() ;i++){
			MUIComponent oldCmp = olds.get(i);
			MUIComponent newCmp = news.get(i);
			((MUIComponentBase)newCmp).setDescriptorMap(((MUIComponentBase)oldCmp).getDescriptorMap());
			((MUIComponentBase)newCmp).setAttributesValue(((MUIComponentBase)oldCmp).getAttributesValue());
			if(newCmp.getChildCount() > 0){
				copyChildAttributes(oldCmp.getChildren() ,newCmp.getChildren());
			}
		}
	}
	
	
	/**
	 * Every event whose id equals buttonValue is executed, in list order. A Throwable from one
	 * event is printed and rethrown, so the request ends as a server error.
	 */
	private void exeFormEvent( FormModel fm,String buttonValue ) {
		// The executor service is looked up again for each matching event. The outer catch turns
		// the rethrown Throwable into an MFacesException, which service catches, answering with a
		// 500 when the response is not yet committed.
		List actions = fm.getActions();
		Iterator iter = actions.iterator();
		while(iter.hasNext()){
			FormEvent event = (FormEvent) iter.next();
			if(buttonValue.equals(event.getId())){
				IFormActionExecutor actionExecutor = (IFormActionExecutor)MFormContext.getService("formActionExecutor");
                try {
					try {
						actionExecutor.execute( event );
					} catch (Throwable e) {
						e.printStackTrace();
						throw e;
					}
				} catch (Throwable e) {

					throw new MFacesException(e.getMessage(), e);
				}
			}
		}
	}
	
	private QueryList getQueryList(MUIComponent component){
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			MUIComponent subCom = (MUIComponent)iter.next();
			if(subCom instanceof QueryList){
				return (QueryList)subCom;
			}
			if(subCom.getChildCount() > 0){
				return getQueryList(subCom);
			}
		}
		return null;
	}
}
