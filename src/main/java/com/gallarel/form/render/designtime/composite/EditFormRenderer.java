/*
 * Renders an edit form in the designer, but only when getIsUnit() is true; otherwise both
 * encodeBegin and encodeEnd return without writing. encodeBegin creates an isc.MDEditForm with an
 * empty members array and adds it to its visible parent. encodeEnd writes isc.MH.disableComponent
 * for the same ID, derived the same way from the client ID.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * 动态表单
 *
 */
public class EditFormRenderer extends BasicLayoutRenderer {
    @Override
    protected String getLocalName() {
        return "div";
    }
	
	/**
     * 初始化html等标签的编写内容
     */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		
		EditForm editForm = (EditForm) component;
		// Non-unit forms produce no widget, and encodeEnd checks the same flag, so no disable call
		// is written for a widget that was never created.
		if(!editForm.getIsUnit())
			return;
		
		MResponseWriter writer = context.getResponseWriter();
		String clientId = editForm.getClientId(context);
		
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDEditForm.create({");
		componentJS.append("ID:'" + itemID + "'");
		componentJS.append(",id:'" + clientId + "'");
		componentJS.append(",name:'" + clientId + "'");
		
		String height = RenderKitUtils.getComponentSizeValue(component,"height");
		// hasInitHeight is written only with an explicit height; the width is always 100%.
		if(!FacesUtils.isEmpty(height)){
			componentJS.append(",height:"+height);
			componentJS.append(",hasInitHeight:true");
		}
		componentJS.append(",width:'100%'");
		
		componentJS.append(",componentType:'" + editForm.getTagName() + "'");
		componentJS.append(",mlayout:'relative'");
		componentJS.append(",isMDComponent: true");
		
		// Position follows the form-wide layout type from FormDesignerHelper.
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		
		componentJS.append(",isMDComponent:true");
		componentJS.append(",members:[]});");
		
		//append the form to current layout
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());

	}
	
	protected String getAddTagName(){
		return "div";
	}
	
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)throws IOException {
		// Same guard as encodeBegin, so the disable call is paired with a created widget.
		if(!((EditForm) component).getIsUnit())
			return;
		MResponseWriter writer = context.getResponseWriter();
		String itemID = RenderKitUtils.getMatrixComponentID(component.getClientId(context));
		StringBuffer componentJS = new StringBuffer(); 
		componentJS.append("isc.MH.disableComponent(" + itemID + ",false,false);");
		writer.write(componentJS.toString());
	}
}
