/*
 * Shows an edit list in the designer as a static HTML preview. encodeBegin uses writeComponent to
 * render the first child to a string. It wraps that markup with the design-time mask and a toolbar
 * of four buttons for add, delete, move up and move down. The result is written as the contents of
 * an isc.MDInnerHtml, followed by addComponent. encodeEnd writes disableComponent for the same ID.
 * encodeBegin2 builds an isc.MDContainerPanel from LayoutRenderHelper attributes instead of an
 * HTML preview.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.designtime.layout.LayoutRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * 编辑列表的Render类
 *
 */
public class EditListRenderer extends BasicLayoutRenderer {
    
    @Override
    protected String getLocalName() {
        return "div";
    }
	/**
	 * Throws NullPointerException for a null context or component. It then creates a container
	 * panel from the helper's attribute string and adds it to the visible parent.
	 */
	public void encodeBegin2(MFacesContext context, MUIComponent component) throws IOException {
       MResponseWriter writer = null;

        //
        // Perform correctness checks
        //
        if (context == null) {
        	throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "context" }));
        }

        if (component == null) {
        	throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "component" }));
        }

        //
        // Render the beginning of the UIComponent
        //
        writer = context.getResponseWriter();
        assert (writer != null);
		EditList containerPanel =(EditList) component;
		String clientId = containerPanel.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();	
		componentJS.append("isc.MDContainerPanel.create({");
		componentJS.append(LayoutRenderHelper.renderContainerPanelAttributes(context, containerPanel));
		componentJS.append(" });");
		
		//append components to current layout
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());
		
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		
		EditList editList =(EditList) component;
		
		
		
		String clientId = editList.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		// Renders the first child into a string before this component writes anything of its own.
		String contents = writeComponent(context , component );
		MResponseWriter writer = context.getResponseWriter();
		// contents is later placed inside a double-quoted JavaScript string, so any double quote
		// in the child's HTML would end that string early.
		contents = contents.replaceAll("\"", "'");
		 
		StringBuffer componentJS = new StringBuffer();	
		 
		componentJS.append("isc.MDInnerHtml.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",componentType:'" + component.getTagName() + "'");
		
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, InnerHtml.EDITOR_TYPE, "width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, InnerHtml.EDITOR_TYPE, "height");
		
		// The preview is always 100% wide and 120 high.
		componentJS.append(",width:'100%'");
		componentJS.append(",height:'120'");
		 
		StringBuffer contentsSB = new StringBuffer();
		contentsSB.append(RenderKitUtils.getComponentMaskForDesigntime());
		
		if(contents == null)
			contents = "";
		 
		// Line breaks are removed so the markup fits in a single-line JavaScript string literal.
		contents = convertSpecialCharacter(contents);
		 
		// The toolbar uses single-quoted attributes for the same quoting reason; the buttons are
		// only a visual preview.
		contentsSB.append("<div style=\' text-align: left;\' class=\'x_panel panel_color\' ><button type=\'button\'  class=\'btn  btn-default toolBarItem\' >添加</button>" +
				"<button type=\'button\' class=\'btn  btn-default toolBarItem\' >删除</button>" +
				"<button type=\'button\' class=\'btn  btn-default toolBarItem\' >上移</button>" +
				"<button type=\'button\' class=\'btn  btn-default toolBarItem\' >下移</button></div>");
		contentsSB.append(contents);
		componentJS.append(",contents:\"" + contentsSB.toString() +"\"");
		
		
		componentJS.append("});");
		
		//for the components
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		
		writer.write(componentJS.toString());
		 
	}
 
	
	/**
	 * Returns "" for null or blank input; otherwise it removes every \n and \r and leaves all
	 * other characters unchanged. For example, "a\r\nb" becomes "ab".
	 */
	public static String convertSpecialCharacter(String str){
		if(str == null || str.trim().length() == 0)
			return "";
		
		String v = str;
		if(v.indexOf("\n")!=-1)
			v = v.replaceAll("\n", "");
		
		if(v.indexOf("\r")!=-1)  
			v = v.replaceAll("\r", "");
		
		return v;
	}
	
	protected String getAddTagName(){
		return "div";
	}
	
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		String itemID = RenderKitUtils.getMatrixComponentID(component.getClientId(context));
		
		StringBuffer componentJS = new StringBuffer(); 
		componentJS.append("isc.MH.disableComponent(" + itemID + ",false,false);");
		writer.write(componentJS.toString());
		
	}
	
	/**
	 * Captures the HTML of the first child outside design-time mode. It saves the current temp and
	 * JS content, then encodes the child into a fresh temp writer with the design-time flag off.
	 * Next it turns the flag back on, starts a new temp writer and writes the saved content back,
	 * so the caller's output continues as before. The saved strings are read before the first
	 * startTempWriter call.
	 */
	private static String writeComponent(MFacesContext context,MUIComponent component){

		String oldContent = context.getTempContent();
		String oldJsContent = context.getJsContent();
		String content = null;
		
	    MUIComponent contentCom = component.getChildren().get(0);
	    // A null first child gives an empty string.
	    if(contentCom == null)
	    	return "";
		context.getViewRoot().setDesignTimeFlag(false);
		context.startTempWriter();
		try {
		    // NON_AJAX_FLAG is set in the request map only while the child encodes.
		    context.getExternalContext().getRequestMap().put("NON_AJAX_FLAG", "true");
			contentCom.encodeAll(context);
		    context.getExternalContext().getRequestMap().remove("NON_AJAX_FLAG");
		} catch (IOException e) {
			e.printStackTrace();
		}
		content = context.getTempContent();
		context.closeTempWriter();
		
		// Restores design-time mode and replays the saved JS and page content into the new temp
		// writer.
		context.getViewRoot().setDesignTimeFlag(true);
		context.startTempWriter();
		try {
			context.getJsWriter().write(oldJsContent);
			MResponseWriter writer = context.getResponseWriter();
			writer.write(oldContent);
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		return content;
	}
	
}
