/*
 * Renders a form view to an HTML string, reading the form from the XML resource form/<page>.xml,
 * where page is a request parameter. It first calls CommonUtil.getCurPhase and ignores the result.
 * Blank pages and paths with a ".." segment are then turned away. A faces context is built over
 * the shared servlet context and the DEFAULT lifecycle, the parsed model's view root is converted
 * and rendered, and the output is captured through the context's temporary writer. Exceptions are
 * printed, and the context is released whenever one was created.
 */
package com.gallarel.form.test.render;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import java.io.InputStream;

import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class PropertiesRender{

	@SuppressWarnings("deprecation")
	public String render(ServletRequest request,
            ServletResponse response){
		  // Stays empty on every early return, so a rejected page yields "".
		  String content = "";
		  
		  MFacesContext context = null;
		  
	        try{
	        	CommonUtil.getCurPhase();
	                	
	            String page = ( (HttpServletRequest) request).getParameter("page");
	            // A null, empty or whitespace-only page returns before any faces context is
	            // created, so the finally block has nothing to release.
	            if (page == null || page.trim().length() == 0) {
	                return content;
	            }
	            // Runs before the page text is joined into the resource name, so a page like
	            // "..\x" or "a/../b" returns "" with no resource lookup.
	            if (!isWithinFormFolder(page)) {
	                return content;
	            }
	            
	            MFormProperties formProperties = MFormContext.getFormProperties();
	            ServletContext servletContext = formProperties.getServletContext();

	            MFacesContextFactory facesContextFactory = (MFacesContextFactory)MFactoryFinder.getFactory("javax.matrix.faces.context.MFacesContextFactory");
	            MLifecycleFactory lifecycleFactory = (MLifecycleFactory)MFactoryFinder.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
	            String lifecycleId = "DEFAULT";
	        
	            MLifecycle lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
	            // Once this context exists it must be released; the finally block handles that
	            // even when parsing or rendering throws.
	            context = facesContextFactory.getFacesContext(servletContext, request, response,
	                    lifecycle);
	            
	            MUIViewRoot root = null;
	            
	            // Example: page=orders/edit resolves to form/orders/edit.xml on the classpath.
	            String fileName = "form/"+page+".xml";
	                
	    		// Uses this class's loader, unlike load, which uses the thread context loader.
	    		InputStream in = this.getClass().getClassLoader().getResourceAsStream(fileName);
	    		FormContentHelper helper = new FormContentHelper();
	            
	            FormModel model = helper.parseDocument(in, false);
	            
	            root = helper.convertRoot(model.getViewRoot(), context, false);
	            
	            root.setDesignTimeFlag(false);

	            context.setViewRoot(root);
	            
	            // The temporary writer must be started before render so the output goes to the
	            // buffer getTempContent returns; it is closed only after that read.
	            context.startTempWriter();
	            lifecycle.render(context);
	            content = context.getTempContent();
	            
	            // The marker is used as a regex, where each dot also matches itself, so every
	            // occurrence is stripped.
	            content = content.replaceAll("~com.gallarel.form.faces.saveStateFieldMarker~", "");
	            
	            context.closeTempWriter();
	            
	            
	        } catch (Exception ex){
	            ex.printStackTrace();
	        } finally {
	            if (context != null) {
	                context.release();
	            }
	        }
	        return content;
	    }
	
	 /**
	  * Splits on forward and back slashes and fails if any trimmed segment equals "..". For
	  * example, "x/ ../y" is rejected and "x/..y" is accepted.
	  */
	 private static boolean isWithinFormFolder(String page) {
	        for (String segment : page.split("[/\\\\]")) {
	            if ("..".equals(segment.trim())) {
	                return false;
	            }
	        }
	        return true;
	    }
	
	 /**
	  * Looks a resource up through the current thread's context class loader. It returns null if
	  * the resource is not found or the lookup throws.
	  */
	 private InputStream load(String configFile) {
	        ClassLoader classLoader = Thread.currentThread()
	                .getContextClassLoader();
	        InputStream is = null;
	        try 
	        {
	            is = classLoader.getResourceAsStream(configFile);
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return is;
	    }
	
}
