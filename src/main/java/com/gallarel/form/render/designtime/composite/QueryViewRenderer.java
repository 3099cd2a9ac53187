/*
 * Emits design-time script for a query view. encodeBegin writes a create call for an MDQueryView
 * widget, then a call attaching it to its visible parent at its visible index. encodeEnd writes a
 * disable call for the same widget. Both methods derive the widget ID from the client ID in the
 * same way, so the disable call names the widget that encodeBegin created, and encodeBegin must
 * run first.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Design-time renderer for a QueryView, which fills its parent and holds children in members.
 */
public class QueryViewRenderer extends BasicLayoutRenderer {
	
    public QueryViewRenderer() {
        super();
    }
    
    protected String getLocalName() {
    	return "div";
    }

    /**
     * There are no null checks here. A null context or component fails with a NullPointerException
     * on first use, and a component that is not a QueryView fails the cast.
     */
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {        
        MResponseWriter writer = context.getResponseWriter();
        QueryView queryView = (QueryView)component;
        String clientId = queryView.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        StringBuffer componentJS = new StringBuffer();
        componentJS.append("isc.MDQueryView.create({");
        componentJS.append("ID:'" + itemID + "'");
        componentJS.append(",id:'" + clientId + "'");
        componentJS.append(",name:'" + clientId + "'");
        // The size is fixed at 100% on both axes rather than taken from a design-time default
        // size.
        componentJS.append(",height:'100%'");
        componentJS.append(",width:'100%'");
        componentJS.append(",componentType:'" + queryView.getTagName() + "'");
        componentJS.append(",isMDComponent: true");
        //组件编辑属性
        String position = FormDesignerHelper.getFormLayoutType();//先获取本component的layout的position标识
        componentJS.append(",position:\"" + position + "\"");
        
        // The create call is closed here so that the addComponent below can find the widget by ID.
        componentJS.append(",members:[]").append("});");
        
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index= RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        
        // parentID and itemID are written unquoted, so each must be a script identifier naming an
        // existing widget; index places the widget among the parent's visible children.
        componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
        writer.write(componentJS.toString());
    }
    
    
	protected String getAddTagName() {		
		return "div";
	};
    /**
     * Runs after the children have been written and disables the widget.
     */
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
    	MResponseWriter writer = context.getResponseWriter();
        String itemID = RenderKitUtils.getMatrixComponentID(component.getClientId(context));
        StringBuffer componentJS = new StringBuffer();
        componentJS.append("isc.MH.disableComponent(" + itemID + ",false,false);");
        writer.write(componentJS.toString());        
	}
}
