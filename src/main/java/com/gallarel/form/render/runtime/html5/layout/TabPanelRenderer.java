/*
 * Renders one tab panel as a Bootstrap tab pane inside the content div written by
 * TabContainerRenderer. It writes only on full page requests, and only when isRendered() is not
 * explicitly false. encodeBegin decides from the sibling panels whether the pane starts active,
 * then opens the pane div and, for frame panels with a view URL, an iframe on that URL. encodeEnd
 * closes the iframe under the same test and then the pane div. The pane id is the panel's plain
 * ID, which the container's tab links point at.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

public class TabPanelRenderer extends AddWrapLayoutRenderer {

    @Override
    protected String getLocalName()
    {
        return "div";
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
    {
		Boolean rendered =  component.isRendered();
		if (rendered != null && !rendered){
			return;
		}	  
        if(!AjaxUtils.isAjaxRequest(context))
        {
            this.beforeProcess(context, component);// 前处理
        }

    }
    
    protected String getAddTagName(){
    	return "div";
    }

    private void beforeProcess(MFacesContext context, MUIComponent component)
			throws IOException {
        HttpServletRequest request =  (HttpServletRequest)context.getExternalContext().getRequest();
		StringBuffer html = new StringBuffer();	     
	    String clientId = component.getId();
	    TabPanel tabPanel = (TabPanel) component;
	      
	    boolean isURLPanel = tabPanel.isURLPanel();
	    boolean isFramePanel = tabPanel.isFramePanel();
			
		MUIComponent parent = tabPanel.getParent();
		List<MUIComponent> list = parent.getChildren();
		boolean isFirst = false;
		// isFirst is true only when the parent's first child, of whatever type, has this panel's
		// ID.
		if (list!=null && list.size()>0 && list.get(0).getId().equals(tabPanel.getId())){
			isFirst = true;
		}
		boolean hasSelected = false;
		// hasSelected becomes true when any TabPanel child of the parent, this panel included, is
		// selected.
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			Object obj = iter.next();
			if (obj instanceof TabPanel){
				TabPanel siblingPanel = (TabPanel)obj;
				if (siblingPanel.isSelected()){
					hasSelected = true;
				}
			}
		}
		// A pane starts inactive unless it is selected, or no sibling is selected and it is the
		// first child. With panels p1, p2 and none selected, p1 gets fade in active and p2 gets
		// fade.
		if (!tabPanel.isSelected() && (hasSelected || !isFirst)){
			 html.append("<div class=\"tab-pane fade\" id=\"" + tabPanel.getId()
						+ "\" style='height:100%;");
			 // A non-empty overflow value is added to the inactive pane's inline style.
			 if (!FacesUtils.isEmpty(tabPanel.getOverflow())){
				 html.append(";overflow: " + tabPanel.getOverflow() + ";");
			 }
			 
			 html.append("'>");
			 if(isFramePanel){
				 String viewURL = tabPanel.getViewURL();
				 if(!FacesUtils.isEmpty(viewURL)){
					
						if(viewURL !=null &&viewURL.trim().length()>0 ){
						// 先没有公式解析，直接处理
						viewURL = RenderKitUtils.encodeResourceURL(context, viewURL);
						
					
						// The HTML5 flag parameter is joined with & when the encoded URL already
						// has a query string and with ? otherwise, so form.jsp?id=3 becomes
						// form.jsp?id=3&mHtml5Flag=true.
						if(viewURL.contains("?")){
							viewURL = viewURL.concat("&mHtml5Flag=true");
						}else{
							viewURL = viewURL.concat("?mHtml5Flag=true");
						}
						}	 

				 // The iframe is opened here only for frame panels with a non-empty URL; encodeEnd
				 // closes it under the same test.
				 html.append("<iframe class=\"J_iframe\"  " + "src=\"" + viewURL + "\" " +
						 	"width=\"100%\"  style='border-width: 0px; display:block;height:100%;' >");
				 }
			 }
		}else{
			// The active pane carries the fade in active classes, so Bootstrap shows it at page
			// load before the container's script runs.
			html.append("<div class=\"tab-pane fade in active\" id=\"" + tabPanel.getId()
					+ "\" style='height:100%;");
		 FacesUtils.isEmpty(tabPanel.getOverflow());
		 
		html.append("'>");
		 if(isFramePanel){
			 String viewURL = tabPanel.getViewURL();
			 if(!FacesUtils.isEmpty(viewURL)){
				String url = "";
				 if(viewURL !=null &&viewURL.trim().length()>0 ){
				// 先没有公式解析，直接处理
				viewURL = RenderKitUtils.encodeResourceURL(context, viewURL);
				if(viewURL.contains("?")){
					viewURL = viewURL.concat("&mHtml5Flag=true");
				 }else{
						 viewURL = viewURL.concat("?mHtml5Flag=true");
				 }
				 html.append("<iframe class=\"J_iframe\" src=\"" + viewURL
						 + "\" " +
						 	"width=\"100%\"  style='border-width: 0px;height:100%;'>");
				 }	 			
			 }
		 }
		}
		
		 MResponseWriter writer = context.getResponseWriter();
		 writer.write(html.toString());
	}

    @Override
    protected boolean isAbsoluteLayout(MUIComponent component)
    {
        return super.isAbsoluteLayout(component);
    }
    
    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException
    {
 		// encodeEnd repeats encodeBegin's render and Ajax checks, so a closing tag is written only
 		// where an opening one was.
 		Boolean rendered =  component.isRendered();
		if (rendered != null && !rendered){
			return;
		}	   	
		 	
           if (!AjaxUtils.isAjaxRequest(context))
           {
        	   String clientId = component.getId();   
        	   StringBuffer componentJS = new StringBuffer();
        	    TabPanel tabPanel = (TabPanel) component;
        	      
        	    boolean isURLPanel = tabPanel.isURLPanel();
        	    boolean isFramePanel = tabPanel.isFramePanel();
        	    
        	    MResponseWriter writer = context.getResponseWriter();
        	    String viewURL = tabPanel.getViewURL();
				// Closes the iframe under the opening condition in beforeProcess: a frame panel
				// with a non-blank view URL.
				if(isFramePanel && viewURL != null && viewURL.trim().length()>0)
				{
				   componentJS.append("</iframe>");
				}
        	    componentJS.append("</div>");
        	    writer.write(componentJS.toString());
           }
    }
    
    @Override
    public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException
    {
        RendererHelper.encodeBeginWrap(context, component, true);
    }
}
