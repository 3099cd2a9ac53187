/*
 * Emits design-time script for a query list only when it is flagged as a unit. encodeBegin creates
 * an isc.MDQueryList at 100% width and height with an empty members array, then adds it to its
 * visible parent at its visible index. encodeEnd writes a call passing the same ID to
 * isc.MH.disableComponent with two false flags. Both methods derive that ID from the client id in
 * the same way, which is how the end call reaches the object made in the begin call.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class QueryListRenderer extends BasicLayoutRenderer {
	
    public QueryListRenderer() {
        super();
    }
    
    /**
     * Overrides the BasicLayoutRenderer hook to return div, and getAddTagName below does the same.
     */
    protected String getLocalName() {
    	return "div";
    }

    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {        
        // The cast fails for any component that is not a QueryList.
        QueryList queryList = (QueryList)component;
        // Non-unit lists write nothing here, and encodeEnd below writes nothing for them either.
        if(!queryList.getIsUnit())
        	return;
        MResponseWriter writer = context.getResponseWriter();    
        String clientId = queryList.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        StringBuffer componentJSBuffer = new StringBuffer();
        componentJSBuffer.append("isc.MDQueryList.create({");
        componentJSBuffer.append("ID:'" + itemID + "'");
        componentJSBuffer.append(",id:'" + clientId + "'");
        componentJSBuffer.append(",name:'" + clientId + "'");
        
        //组件编辑属性
        String position = FormDesignerHelper.getFormLayoutType();//先获取本component的layout的position标识
        componentJSBuffer.append(",position:\"" + position + "\"");
        componentJSBuffer.append(",isMDComponent:true");   
        componentJSBuffer.append(",height:'100%'");
        componentJSBuffer.append(",width:'100%'");
        
        componentJSBuffer.append(",isMDComponent: true");    	         
                
        componentJSBuffer.append(",componentType:'" + component.getTagName() + "'");
        // members starts empty, and the object literal is closed here before the add call is
        // appended.
        componentJSBuffer.append(",members:[]").append("});");
        
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index= RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        
        componentJSBuffer.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
        writer.write(componentJSBuffer.toString());
    }
    
    
	protected String getAddTagName() {		
		return "div";
	};
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
    	// Repeats the unit check from encodeBegin, so a list that wrote no create call also writes
    	// no disable call.
    	if(!((QueryList)component).getIsUnit())
    		return;
    	MResponseWriter writer = context.getResponseWriter();
        String itemID = RenderKitUtils.getMatrixComponentID(component.getClientId(context));
        StringBuffer componentJSBuffer = new StringBuffer();
        componentJSBuffer.append("isc.MH.disableComponent(" + itemID + ",false,false);");
        writer.write(componentJSBuffer.toString());        
	}
}
