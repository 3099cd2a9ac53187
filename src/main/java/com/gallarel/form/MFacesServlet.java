/*
 * Front servlet for the faces lifecycle. init obtains the faces-context factory and a lifecycle,
 * whose id comes from the servlet init parameter, then the context init parameter, else DEFAULT.
 * Each request gets a fresh context, which is released in finally. Paths under WEB-INF or META-INF
 * get a 404, and a request with continueflow=true goes to the page-flow engine, whose result
 * navigate shows. Other requests run the lifecycle and render, unless an export grid id is present
 * or an Ajax logic error was already handled. Failures go to the Ajax error handler for Ajax
 * requests; otherwise the servlet redirects to the configured error page.
 */
package com.gallarel.form;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.pageflow.PageFlowEngine;
import com.gallarel.form.core.pageflow.exception.PageFlowException;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.util.PageUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.lifecycle.RestoreViewPhase2;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormResourceHelper;
import com.gallarel.web.engine.foundation.config.model.AppProperty;

import java.io.IOException;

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

public final class MFacesServlet
    implements Servlet

{
    public static final String CONFIG_FILES_ATTR = "javax.faces.CONFIG_FILES";
    /**
     * This is the same key that init reads, first from the servlet parameters and then from the
     * context parameters.
     */
    public static final String LIFECYCLE_ID_ATTR = "javax.faces.LIFECYCLE_ID";
    
    /**
     * Every field except the logger stays null until init runs, so service needs init to have run
     * first.
     */
    public MFacesServlet()
    {
        logger = LogFactory.getLog(getClass());
        facesContextFactory = null;
        lifecycle = null;
        servletConfig = null;
    }

    /**
     * Drops the factory, lifecycle and config, so service cannot run again after destroy.
     */
    public void destroy()
    {
        facesContextFactory = null;
        lifecycle = null;
        servletConfig = null;
    }

    public ServletConfig getServletConfig()
    {
        return servletConfig;
    }

    public String getServletInfo()
    {
        // super.getClass() is the same as getClass(), so this returns the runtime class name.
        return super.getClass().getName();
    }

    public void init(ServletConfig servletConfig)
        throws ServletException
    {
        this.servletConfig = servletConfig;
        try
        {
            // The method declares only ServletException, so the bare rethrow compiles only because
            // MFacesException is unchecked. An exception that has a cause is wrapped in a
            // ServletException that keeps the root cause.
            facesContextFactory = (MFacesContextFactory)MFactoryFinder.getFactory("javax.faces.context.FacesContextFactory");
        }
        catch(MFacesException e)
        {
            Throwable rootCause = e.getCause();
            if(rootCause == null)
                throw e;
            throw new ServletException(e.getMessage(), rootCause);
        }
        try
        {
            MLifecycleFactory lifecycleFactory = (MLifecycleFactory)MFactoryFinder.getFactory("javax.faces.lifecycle.LifecycleFactory");
            // Example: with no servlet or context parameter set, the "DEFAULT" lifecycle is used.
            String lifecycleId = servletConfig.getInitParameter("javax.faces.LIFECYCLE_ID");
            if(lifecycleId == null)
                lifecycleId = servletConfig.getServletContext().getInitParameter("javax.faces.LIFECYCLE_ID");
            if(lifecycleId == null)
                lifecycleId = "DEFAULT";
            lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
        }
        catch(MFacesException e)
        {
            Throwable rootCause = e.getCause();
            if(rootCause == null)
                throw e;
            throw new ServletException(e.getMessage(), rootCause);
        }
    }

    public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException
    {
        // The context is created outside the try, so the finally block can always release it. If
        // creation itself throws, there is nothing to release.
        MFacesContext context = facesContextFactory.getFacesContext(servletConfig.getServletContext(), request, response, lifecycle);
        
        // An exception thrown in this block, including the ServletExceptions built below, is
        // caught by the outer catch. It is turned into an Ajax error response or an error-page
        // redirect, so it does not reach the container.
        try
        {
            String requestedURI = ((HttpServletRequest)request).getPathInfo();
            if(requestedURI != null)
            {
                // Uppercasing makes the check case-insensitive, so "/web-inf/web.xml" and
                // "/Meta-Inf" are also answered with 404. getPathInfo is null when the request has
                // no extra path, and then the check is skipped.
                requestedURI = requestedURI.toUpperCase();
                if(requestedURI.startsWith("/WEB-INF/") || requestedURI.equals("/WEB-INF") || requestedURI.startsWith("/META-INF/") || requestedURI.equals("/META-INF"))
                {
                    ((HttpServletResponse)response).sendError(HttpServletResponse.SC_NOT_FOUND);
                    // Returning here still runs the finally block, which releases the context.
                    return;
                }
            }
            if(request.getParameter("continueflow")!= null && "true".equals(request.getParameter("continueflow")))
            {
               PageFlowEngine pageFlowEngine = HelperBeansRegistry.getPageFlowEngine();
               String pageId=request.getParameter("matrix_current_page_id");
               String actionSourceId=request.getParameter("matrix_current_action_source_id");
               String flowId=request.getParameter("matrix_current_page_flow_id");
               String pageDefId = request.getParameter("matrix_current_page_def_id");
               // pageDefId is optional. If any of the other three values is missing, the error is
               // only logged and nothing is written to the response.
               if(flowId!=null && pageId !=null && actionSourceId!=null)
               {
            	   if(this.logger.isDebugEnabled())
            	   {
            		   this.logger.debug("continu page flow by FacesServlet with FlowId["+flowId+"] PageId["+pageId+"] PageDefId["+pageDefId+"] and actionSourceId["+actionSourceId+"]");
            	   }
                   navigate(context, pageFlowEngine.doAction(flowId, pageId, actionSourceId, pageDefId,PageUtils.isDev()));
               }
               else
               {
            	   if(this.logger.isErrorEnabled())
            	   {
            		   this.logger.error("continu page flow by FacesServlet must pass FlowId["+flowId+"] PageId["+pageId+"] and actionSourceId["+actionSourceId+"],but one of these is empty.");
            	   }
               }
            }
            else
            {
                try
                {
                	//对导出操作进行特殊处理
                    String flag = request.getParameter("export_data_grid_id");
                    // When an export grid id is present, this servlet neither runs the lifecycle
                    // nor renders.
                    if(FacesUtils.isEmpty(flag))
                    {
                    	lifecycle.execute(context);
                        // When logical exceptions occurred during an Ajax request, rendering is skipped.
                        if(!RenderKitUtils.handleAjaxLogicError(context, request, response)) {
                        	render(context);
                        }
                    }
                }
                catch(MFacesException e)
                {
                    // Unwraps the cause. With no cause, e itself is wrapped. A ServletException
                    // cause is rethrown as it is, and any other cause is wrapped in a new
                    // ServletException.
                    Throwable t = e.getCause();
                    if(t == null) {
                    	throw new ServletException(e.getMessage(), e);
                    }else if(t instanceof ServletException)
                    {
                        throw (ServletException)t;
                    }
                    else
                    if(t instanceof IOException);
                    throw new ServletException(t.getMessage(), t);
                }
            }
        }
        catch(Exception e)
        {
        	//如果请求为ajax请求，则输出逻辑错误。
        	if(AjaxUtils.isAjaxRequest(context)){
        		// Ajax requests get their error from this handler, and no redirect is sent.
        		RenderKitUtils.handleAjaxLogicError(context, request, response, e);
        		return;
        	}
        	
            // errorPage starts empty, so the configured basic error page is always read. When that
            // page is blank, a PageFlowException is thrown with the original exception as its
            // cause.
            String errorPage = "";
            
            if (errorPage == null || errorPage.trim().length() == 0) {
	            errorPage = AppProperty.getInstance().getBasicProperty()
						.getErrorPage();
	            
	            if(errorPage==null || errorPage.trim().length()==0){
	    	    	throw new PageFlowException("there is no valid transition", e);
	    	    }
            }
            
            // Example: with context path "/app", the value "error.jsp" becomes "/error.jsp" and
            // the redirect goes to "/app/error.jsp".
            if(errorPage != null && !errorPage.startsWith("/") ){
            	errorPage = "/" + errorPage;
            }
            
            try {
				((HttpServletResponse)response).sendRedirect( ((HttpServletRequest)request).getContextPath()+ errorPage);
			} catch (Exception e1) {
				// A failed redirect is dropped, and the finally block still releases the context.
				return;
			}
        }finally{
        	context.release();
        }
    }

    /**
     * Shows the page that a page flow's transition gives: "redirect:<page>" is sent to the browser,
     * any other page is rendered in this request. A null result (the engine dispatched or found
     * no page) leaves the response as it is.
     */
    private void navigate(MFacesContext context, String result) throws IOException
    {
        // Does nothing when an earlier step has already completed the response.
        if(result == null || context.getResponseComplete())
            return;
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        if(result.startsWith("redirect:"))
        {
            // Example: with context path "/app", both "redirect:list.jsp" and "redirect:/list.jsp"
            // go to "/app/list.jsp".
            String page = result.substring("redirect:".length());
            ((HttpServletResponse)context.getExternalContext().getResponse()).sendRedirect(
                    request.getContextPath() + (page.startsWith("/") ? "" : "/") + page);
            return;
        }
        // Drops the query string, so "orders.xhtml?id=3" restores the view "/orders.xhtml".
        String viewId = result.indexOf("?") >= 0 ? result.substring(0, result.indexOf("?")) : result;
        RestoreViewPhase2.restoreView(context, viewId.startsWith("/") ? viewId : "/" + viewId);
        render(context);
    }

    /**
     * Renders the view; the view of a published form is written after the scripts that its
     * run-time page loads (FormResourceHelper), as FormRunTimeServlet writes them.
     */
    private void render(MFacesContext context) throws IOException
    {
        MUIViewRoot root = context.getViewRoot();
        // The resources are written only for a view with a form tid, on a non-Ajax request, while
        // the response is still open. They are printed before lifecycle.render writes the view.
        if(root != null && root.getFormTId() != null && !AjaxUtils.isAjaxRequest(context) && !context.getResponseComplete())
        {
            ServletResponse response = (ServletResponse)context.getExternalContext().getResponse();
            // The content type is set before getWriter is called, which the servlet API requires
            // for the UTF-8 charset to apply to the writer.
            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().println(FormResourceHelper.getInstance().writeFormResourceForRunTime(
                    (HttpServletRequest)context.getExternalContext().getRequest()));
        }
        lifecycle.render(context);
    }

    private Log logger;
    private MFacesContextFactory facesContextFactory;
    /**
     * All requests share these fields. They change only in init and destroy.
     */
    private MLifecycle lifecycle;
    private ServletConfig servletConfig;
}
