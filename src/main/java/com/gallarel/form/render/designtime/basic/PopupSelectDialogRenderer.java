/*
 * Emits the design-time JavaScript for a popup select dialog field in the form designer.
 * encodeBegin passes the work to RenderKitUtils.encodeFormItemForDesigntime with the editor type
 * "SpinnerItem". encodeBegin2 builds the field by hand. It creates an MDPopupSelectDialog
 * container whose contents are a one-row table with a display cell and a 20-pixel icon cell, plus
 * a TextItem FormItem added to isc.MH.form that draws into the display div. It then links the
 * container and the item both ways and adds the container to its visible parent at its visible
 * index. encodeBegin2 writes nothing for a component whose parent is a DataCell.
 * getEndTextToRender is overridden with an empty body.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.render.abstracts.AbstractTimeFieldRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;
import com.gallarel.form.util.FormResourceHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;

public class PopupSelectDialogRenderer extends AbstractTimeFieldRenderer {
	
	public void encodeBegin2(MFacesContext context, MUIComponent component) throws IOException {
		
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }

        // A dialog placed directly inside a DataCell gets no container, no form item and no script
        // from this method. The check runs only after the null checks.
        if(component.getParent() instanceof DataCell){
        	return;
        }
        PopupSelectDialog pupupSelectDialog = (PopupSelectDialog)component;
        
        MResponseWriter writer = context.getResponseWriter();
        
        StringBuffer componentJS = new StringBuffer();
        
        String clientId = component.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        
        // The container takes ids derived from the client id, while the form item keeps the client
        // id itself. displayId links the FormItem to the div it draws into.
        String containerId = RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);
        String displayId = RenderKitUtils.getComponentDisplayId(clientId);
        
        String buttonId = clientId + "_button";
        RenderKitUtils.getMatrixComponentID(buttonId);
        String buttonDisplayId = RenderKitUtils.getComponentDisplayId(buttonId);
        
        // These are the designer's default sizes for a TextItem. They are appended to the script
        // without quotes, so they must already be valid JavaScript values.
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"TextItem","width");
        String height= RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"TextItem","height");
        
        
        	StringBuffer contents = new StringBuffer();
	        contents.append(RenderKitUtils.getComponentMaskForDesigntime());
	        
	        contents.append("<table id='" + clientId  + "_table'");
	        // table-layout:fixed keeps the icon cell at its 20px width while the display cell
	        // takes the rest of the width.
	        contents.append(" style='width:100%;height:100%;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'");
	        contents.append(">");
	        
	        contents.append("<tr>");
	        contents.append("<td style='padding:0;'>");
	        contents.append(RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId));
	        contents.append("</td>");
	        
	        contents.append("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
		    contents.append("<div id='"+ buttonDisplayId + "' style='position:relative;width:100%;height:100%;vertical-align:middle;' class='" + "matrixInline" +"'>");
		    String src ="";
		    
		    String customIcon = pupupSelectDialog.getCustomIcon();
	        String iconClass = pupupSelectDialog.getIconClass();
	        
	        // Icon precedence: a custom icon wins over an icon class, which wins over the default.
	        // For example, "[skin]/images/pick.png" has "[skin]" replaced by the current skin name
	        // before it is encoded as a resource URL.
	        if (StringUtils.isNotEmpty(customIcon)) {
	            if(customIcon.indexOf("[skin]") != -1)
	                customIcon = customIcon.replace("[skin]", FormResourceHelper.getInstance().getSkin());
	            src = RenderKitUtils.encodeResourceURL(context, customIcon);
	        } else if (!FacesUtils.isEmpty(iconClass)) {
	            src = RenderKitUtils.getIconSRCFromClass(context, iconClass);
	        } else {
	            // When neither a custom icon nor an icon class is set, the default query icon is
	            // taken from the skin resources.
	            src = FormResourceHelper.getInstance().getSkinResource("isomorphic/skins/{0}/images/matrix/actions/query_advance.png");
	        }
	        
		    contents.append("<img src='"+src+"'/></div>");
	        contents.append("</td>");
	        
	        contents.append("</tr>");
	        contents.append("</table>");
	        
	        componentJS.append("isc.MDPopupSelectDialog.create({");
	        componentJS.append("ID:'" + containerID + "'");
	        componentJS.append(",id:'" + containerId + "'");
	        componentJS.append(",name:'" + containerId + "'");
	        componentJS.append(",isMDComponent:true");
	        componentJS.append(",componentType:'"+component.getTagName()+"'");
	        componentJS.append(",width:" + width);
	        componentJS.append(",height:" + height);
	        // The contents go in unescaped, so the attributes written here use single quotes to
	        // stay inside this double-quoted literal.
	        componentJS.append(",contents:\"" + contents + "\"");
	        
	        String position = FormDesignerHelper.getFormLayoutType();
	        componentJS.append(",position:\"" + position + "\"");
	        
	        componentJS.append("});");

	        // Adding the item to the designer form makes it a real form field. It is kept out of
	        // the focus order and is not drawn on creation, because it draws into the display div
	        // through displayId.
	        componentJS.append("isc.MH.form.addField(");
	        componentJS.append("isc.FormItem.create({");
	        componentJS.append("ID:'" + itemID + "'");
	        componentJS.append(",name:'" + clientId + "'");
	        componentJS.append(",id:'" + clientId + "'");
	        componentJS.append(",displayId:'" + displayId + "'");
	        componentJS.append(",position:'relative'"); 
	        componentJS.append(",width:'100%'"); 
	        componentJS.append(",height:'100%'");
	        componentJS.append(",editorType:'TextItem'");
	        componentJS.append(",canFocus:false");
	        componentJS.append(",autoDraw:false");
	        
	        // component extension attributes
	        String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
			// The extension attribute text is inserted verbatim into the config object before its
			// closing brace, and only when it is non-empty.
			if(!FacesUtils.isEmpty(extAttribute))
				componentJS.append(extAttribute);
	        
	        componentJS.append("})");
	        componentJS.append(");");
	        
	        // These links must follow both create calls, because they refer to both global ids.
	        componentJS.append(containerID + ".component="+itemID+";");
	        componentJS.append(itemID + ".mcontainer="+containerID+";");
	        
	        String  parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component) ;        
	        int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component) ;
		    
	        // The container, not the form item, is what gets placed in the parent at the visible
	        // index.
	        componentJS.append("isc.MH.addComponent(" + parentID + "," + containerID + "," + index + ");");
	        
	    writer.write(componentJS.toString());
    }

	/**
	 * The empty body means the inherited end-text hook emits nothing for this component.
	 */
	@Override
	protected void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {
	}
	
	/**
	 * Active design-time path. After the null checks, the shared encoder produces the whole field
	 * as a "SpinnerItem", and the result goes out in one write.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        MResponseWriter writer = context.getResponseWriter();
        
        StringBuffer componentJS = new StringBuffer();
        
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context,component,"SpinnerItem"));
        writer.write(componentJS.toString());
	}
}
