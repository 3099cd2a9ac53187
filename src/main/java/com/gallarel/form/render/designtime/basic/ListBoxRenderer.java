/*
 * Renders a list box for the form designer as two linked script objects. One is an MDFormItem
 * container that the designer positions and resizes; the other is an isc.FormItem with the
 * list-box editor type, added to the shared isc.MH.form. encodeBegin writes both create calls,
 * then sets container.component and item.mcontainer so each can reach the other. Only the
 * container is passed to isc.MH.addComponent.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.abstracts.AbstractListBox;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.render.abstracts.AbstractListBoxRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * @Class Name ListBoxRenderer
 */

public class ListBoxRenderer extends AbstractListBoxRenderer {
    
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }
        
        MResponseWriter writer = context.getResponseWriter();
        ListBox listBox = (ListBox) component;
        StringBuffer componentJS = new StringBuffer();
        String clientId = component.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        // The container's client ID, its script ID and the display div ID are all derived from the
        // item's client ID.
        String containerId = RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);
        String displayId = RenderKitUtils.getComponentDisplayId(containerId);
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,
                ListBox.EDITOR_TYPE, "width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,
                ListBox.EDITOR_TYPE, "height");
        componentJS.append("isc.MDFormItem.create({");
        componentJS.append("ID:'" + containerID + "'");
        componentJS.append(",id:'" + containerId + "'");
        componentJS.append(",name:'" + containerId + "'");
        componentJS.append(",isMDComponent:true");
        componentJS.append(",componentType:'"
                + component.getTagName() + "'");
        // The container can be resized from the left, right, bottom-right and bottom edges only.
        componentJS.append(",resizeFrom:['L','R','BR','B']");
        componentJS.append(",width:" + width);
        componentJS.append(",height:" + height);
        
        // The container's contents are the display div whose ID the inner item receives below as
        // displayId, which ties the item to that div.
        componentJS.append(",contents:\"" +
                RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId) + "\"");
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:\"" + position + "\"");
        
        componentJS.append("});");
        
        componentJS.append("isc.MH.form.addField(");
        componentJS.append("isc.FormItem.create({");
        componentJS.append("ID:'" + itemID + "'");
        componentJS.append(",name:'" + clientId + "'");
        componentJS.append(",id:'" + clientId + "'");
        componentJS.append(",displayId:'" + displayId + "'");
        componentJS.append(",position:'relative'");
        // The item fills the container's width and reuses the same default height, so its width
        // follows the container.
        componentJS.append(",width:'100%'");
        componentJS.append(",height:" + height);
        componentJS.append(",editorType:'" + ListBox.EDITOR_TYPE +
                "'");
        // The item takes no focus and is not drawn when created.
        componentJS.append(",canFocus:false");
        componentJS.append(",autoDraw:false");
        componentJS.append(",multiple:true");
        componentJS.append(",addUnknownValues:false");
        componentJS.append(",multipleAppearance:\"grid\"");
        
        String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
        if(!FacesUtils.isEmpty(extAttribute)){
            // Extension attributes are appended as is, with no comma added here, directly after
            // multipleAppearance.
            componentJS.append(extAttribute);
        }
                
        
        // The first parenthesis closes the FormItem config and the second closes the addField
        // call.
        componentJS.append("})");
        componentJS.append(");");
        
        // These links refer to both IDs as script globals, so they must come after both create
        // calls.
        componentJS.append(containerID + ".component=" + itemID + ";");
        componentJS.append(itemID + ".mcontainer=" + containerID + ";");
        
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        // Only the container is placed in the parent; the item reaches the page through the form
        // and the links above.
        componentJS.append("isc.MH.addComponent(" + parentID + ","
                + containerID + "," + index + ");");
        
        writer.write(componentJS.toString());
    }
    
    
    
    /**
     * Has an empty body, so it adds nothing to vm.
     */
    private void renderListBoxValueMap(StringBuffer vm, MFacesContext context, AbstractListBox listBox)
            throws IOException {
       
    }
    
    /**
     * Joins the values with commas.
     */
    private String getValue(String[] currentValue) {
        // Each value gets a trailing comma, and the last comma is cut off: {"a","b"} gives "a,b,"
        // and then "a,b". A null or empty array returns the empty string, and so does a single
        // empty element, since its one comma is removed.
        String value = "";
        if (currentValue != null) {
            for (String s : currentValue) {
                value += s + ",";
            }
        }
        if (!value.equals("")) {
            value = value.substring(0, value.length() - ",".length());
        }
        return value;
    }
   
}
