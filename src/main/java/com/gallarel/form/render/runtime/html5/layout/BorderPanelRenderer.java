/*
 * Writes the HTML shell for a border panel on full, non-Ajax renders. encodeBegin opens the markup
 * and encodeEnd closes it. The panel's position among its parent's children picks the shell: the
 * first child becomes a "page-aside" column with a switch holding two chevron icons, and any later
 * child becomes a "page-main" column wrapping a "page-content" div. Column widths are derived from
 * the sibling panel so the two columns share the row, and a URL panel embeds its view URL in an
 * iframe. The form model in the request attribute ActionConstants.FORM_MODEL is read so a form
 * with id "FlowFrame" gets fixed percentage widths instead.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class BorderPanelRenderer extends AddWrapLayoutRenderer {

    @Override
    protected String getLocalName() {
        return "div";
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
	throws IOException {
    	// Components that are not to be rendered in this pass get no markup at all; encodeEnd
    	// repeats the same test so the closing tags stay paired with these opening ones.
    	Boolean rendered =RenderKitUtils.isRenderCurrentComponent(context, component);
	
	if (!rendered) {
	    return;
	}

	// Ajax requests get no shell; the markup is only written on a full page render, and encodeEnd
	// skips its closing tags under the same test.
	if (AjaxUtils.isAjaxRequest(context)) {
	} else {
	    beforeProcess(context, component);
	}
    }

    protected String getAddTagName() {
	return "div";
    }

    @Override
    protected boolean isAbsoluteLayout(MUIComponent component) {
	return super.isAbsoluteLayout(component);
    }
    
    private void beforeProcess(MFacesContext context, MUIComponent component)throws IOException{
	
    	boolean isExtFlag = RendererHelper.existedNamedProperty(component,
        		"height") != null;
    	
        String clientId = "";
        final StringBuffer builder1 = new StringBuffer();
		MUIComponent parent = ((BorderPanel)component).getParent();
		// The order of the parent's children decides the role: the child at position 0 is the
		// aside, and every other child is rendered as a main column.
		List<MUIComponent> borderList = parent.getChildren();
		String style = ((BorderPanel)component).getStyle();
		boolean isFirst = false;
		
		// the first child is rendered as the aside panel, the others as the main panel
		if(borderList!=null&&borderList.size()>0&& borderList.get(0).getId().equals(((BorderPanel)component).getId())){
			isFirst = true;
		}
		
		// Read once here; its id selects the FlowFrame layout in both branches below.
		FormModel formModel = (FormModel)MFormContext.getRequestAttribute(ActionConstants.FORM_MODEL);
		
		if(isFirst){
			 clientId = component.getClientId(context);
			String width = RenderKitUtils.getComponentStyleAttr(component,"width");
			// Reads the second sibling's width; without a sibling there is no width to read.
			String width_content = borderList.size()>1 ? RenderKitUtils.getComponentStyleAttr(borderList.get(1),"width") : null;
			
			// The aside takes the remaining width only when it has no width of its own and the
			// second sibling has one; e.g. a main width of 300px gives width:calc(100% - 300px);.
			// For the FlowFrame form this derived style is replaced outright by a fixed 80%.
			if((width==null||width.trim().length()==0)&&width_content!=null&&width_content.trim().length()>0){
				if(style==null)
					style = "";
				style = style.concat("width:calc(100% - "+width_content+");");
				if("FlowFrame".equals(formModel.getId())){
					style = "width:80%;";
				}
			}
			// A URL panel's outer div gets the client id plus "_div;", so the iframe below can
			// carry the bare client id without two elements sharing one id.
			builder1.append("<div id=\""+(((BorderPanel) component).getIsURLPanel() ? clientId+"_div;" : clientId)+"\" class=\"page-aside\" ");
				if(style!=null&&style.length()>0){
					// Height 100% is only added together with an existing style; an aside with no
					// style gets no inline style attribute.
					builder1.append(" style=\""+style+";height: 100%;\" ");
				}
				builder1.append(">");
				builder1.append("<div class=\"page-aside-switch\">");
				builder1.append("<i class=\"icon wb-chevron-left\" aria-hidden=\"true\"></i>");
				builder1.append("<i class=\"icon wb-chevron-right\" aria-hidden=\"true\"></i>");
				builder1.append("</div>");
			// This inner div is left open along with the outer aside div; encodeEnd writes both
			// closing tags.
			builder1.append("<div class=\"page-aside-inner height-full\" data-plugin=\"slimScroll\" style=\"overflow:hidden;\" >");
			
			boolean isURLPanel = ((BorderPanel) component).getIsURLPanel();
	    	if(isURLPanel){
	    		String viewURL = ((BorderPanel) component).getViewURL();
	    		builder1.append("<iframe class=\"J_iframe\" id=\""+clientId+"\" ");
	    		// An empty view URL leaves the iframe without a src attribute.
	    		if(!FacesUtils.isEmpty(viewURL)){
	    			 viewURL = RenderKitUtils.encodeResourceURL(context, viewURL);
	    			 // The flag parameter is joined with & or ? depending on whether the encoded
	    			 // URL already has a query string, e.g. view.jsp becomes
	    			 // view.jsp?mHtml5Flag=true.
	    			 if(viewURL.contains("?"))
	     	    			viewURL = viewURL.concat("&mHtml5Flag=true");
	     	    		else{
	     	    			viewURL = viewURL.concat("?mHtml5Flag=true");
	     	    		}
	    			builder1.append("src=\"" + viewURL + "\"");
	    		}
	    		builder1.append(" scrolling=\"no\" frameBorder=0 style=\"width:100%;height:100%;position:relative;\"></iframe>");
	    	}
	  
		}else{
			 clientId = component.getClientId(context);
			
			 boolean isURLPanel = ((BorderPanel) component).getIsURLPanel();
		    	String id ="";
		    	if(isURLPanel){
		    		id = clientId+"_div;";
		    	}else{
		    		id = clientId;
		    	}
			builder1.append("<div  id=\""+id+"\" class=\"page-main\" ");
			// For FlowFrame the main column's own style is discarded and replaced by a fixed 20%
			// width pinned to the right edge.
			if("FlowFrame".equals(formModel.getId())){
				style = "width:20%;position:absolute;right:0px;";
			}else{
				String width = RenderKitUtils.getComponentStyleAttr(component,"width");
				// The main column sizes itself from the first sibling's width: an aside of 250px
				// gives width:calc(100% - 250px); followed by margin-left: 250px;, placing this
				// column beside the aside.
				String width_aside = RenderKitUtils.getComponentStyleAttr(borderList.get(0),"width");
				
				if(width_aside!=null&&width_aside.trim().length()>0){
					if(style==null)
						style = "";
					style = style.concat("width:calc(100% - "+width_aside+");");
				}
				if(style==null)
					style = "";
				style = style.concat("margin-left: "+width_aside+";");
			
			}
			if(style!=null&&style.length()>0){
				builder1.append(" style=\""+style+"\"  ");
			}
			builder1.append(">");
			// The content div's id is the client id plus "_DTConent"; it and the page-main div are
			// both left open for encodeEnd.
			builder1.append("<div class=\"page-content\" id=\""+clientId+"_DTConent\"  style=\"height:100%;overflow:auto;background: #fff;\" >");
			
	    	//添加地址功能
	    	if(isURLPanel){
	    		String viewURL = ((BorderPanel) component).getViewURL();
	    		builder1.append("<iframe class=\"J_iframe\" id=\""+clientId+"\" ");
	    		if(!FacesUtils.isEmpty(viewURL)){
	    			 viewURL = RenderKitUtils.encodeResourceURL(context, viewURL);
	    			if(viewURL.contains("?"))
	     	    			viewURL = viewURL.concat("&mHtml5Flag=true");
	     	    		else{
	     	    			viewURL = viewURL.concat("?mHtml5Flag=true");
	     	    		}
	    			builder1.append("src=\"" + viewURL + "\"");
	    		}
	    		builder1.append("  frameBorder=0 style=\"width:100%;height:99%;position:relative;overflow:auto;\"></iframe>");
	    	}
		}
		
	    // All markup is collected in the buffer and sent to the response writer in a single write.
	    MResponseWriter writer = context.getResponseWriter();
		writer.write(builder1.toString());
    }

    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component)throws IOException{
    	// Closes the two divs opened by encodeBegin, under the same Ajax and render tests; the
    	// aside and main shells each leave exactly two divs open, so both roles write the same
    	// closing tags.
    	if(!AjaxUtils.isAjaxRequest(context) && RenderKitUtils.isRenderCurrentComponent(context, component)){
    		MResponseWriter writer = context.getResponseWriter();
    		StringBuffer builder1 = new StringBuffer();
        	BorderPanel borderPanel = (BorderPanel)component;
    		MUIComponent parent = borderPanel.getParent();
    		List<MUIComponent> borderList = parent.getChildren();
    		boolean isFirst = false;
    		
    		if(borderList!=null&&borderList.size()>0&&borderList.get(0).getId().equals(((BorderPanel)component).getId())){
    			isFirst = true;
    		}
    		if(isFirst){
    			writer.write("</div>");
    			writer.write("</div>");
    		}else{
    			
    			writer.write("</div>");
    			writer.write("</div>");
    		}
    	}
    }

    @Override
    public void encodeBeginWrap(MFacesContext context, MUIComponent component)
	    throws IOException {
	RendererHelper.encodeBeginWrap(context, component, true);
    }
}
