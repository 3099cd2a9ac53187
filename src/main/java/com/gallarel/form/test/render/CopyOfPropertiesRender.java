/*
 * Renders a form view to an HTML string, reading the form from an XML resource picked by the
 * request's page parameter. The render method turns away a blank page or any path with a ".."
 * segment. It then builds a faces context over the shared servlet context and the DEFAULT
 * lifecycle, parses the XML into a form model and converts its view root. Finally it captures the
 * lifecycle's render output through the context's temporary writer. Exceptions are printed rather
 * than thrown, and the context is released whenever one was created.
 */
package com.gallarel.form.test.render;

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

public class CopyOfPropertiesRender{

	
	@SuppressWarnings("deprecation")
	public String render(ServletRequest request,
            ServletResponse response){
		  // Returned unchanged by the early exits, so a rejected or blank page gives the empty
		  // string.
		  String content = "";
		  
		  MFacesContext context = null;
		  
	        try{
	            
	            String page = ( (HttpServletRequest) request).getParameter("page");
	            // A missing, empty or all-whitespace page parameter returns "" before any faces
	            // context exists, so nothing needs releasing.
	            if (page == null || page.trim().length() == 0) {
	                return content;
	            }
	            // Checked before the name is put into a resource path, so a page such as "../x" or
	            // "a\..\b" returns "" without any lookup.
	            if (!isWithinFormFolder(page)) {
	                return content;
	            }
	            
	            MFormProperties formProperties = MFormContext.getFormProperties();
	            ServletContext servletContext = formProperties.getServletContext();

	            MFacesContextFactory facesContextFactory = (MFacesContextFactory)MFactoryFinder.getFactory("javax.matrix.faces.context.MFacesContextFactory");
	            MLifecycleFactory lifecycleFactory = (MLifecycleFactory)MFactoryFinder.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
	            String lifecycleId = "DEFAULT";
	        
	            MLifecycle lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
	            // From here on the context must be released; the finally block does so even if a
	            // later step throws.
	            context = facesContextFactory.getFacesContext(servletContext, request, response,
	                    lifecycle);
	            
	            MUIViewRoot root = null;
	            
	            // Example: page=orders/edit loads the classpath resource form/orders/edit.xml.
	            String fileName = "form/"+page+".xml";
	                
	    		// Looked up with this class's own loader, not the thread context loader that load
	    		// uses.
	    		InputStream in = this.getClass().getClassLoader().getResourceAsStream(fileName);
	    		FormContentHelper helper = new FormContentHelper();
	            
	            FormModel model = helper.parseDocument(in, false);
	            
	            root = helper.convertRoot(model.getViewRoot(), context, false);
	            
	            root.setDesignTimeFlag(false);

	            context.setViewRoot(root);
	            
	            // startTempWriter must come before render so the output lands in the buffer that
	            // getTempContent reads; the writer is closed only after the content is taken.
	            context.startTempWriter();
	            lifecycle.render(context);
	            content = context.getTempContent();
	            
	            // replaceAll treats the marker as a regex, and its dots also match themselves, so
	            // every occurrence of the save-state marker is removed.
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
	  * Splits on both / and \ and rejects the page if any segment, once trimmed, is exactly "..".
	  * For example, "a/ .. /b" fails while "a/..b/c" passes.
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
	  * Resolves a classpath resource through the current thread's context class loader. It returns
	  * null if the resource is missing or the lookup throws.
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
