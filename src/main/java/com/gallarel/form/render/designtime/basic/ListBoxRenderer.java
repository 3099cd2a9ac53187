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
        String containerId = RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
        String containerID = RenderKitUtils.getMatrixComponentID(containerId);
        String displayId = RenderKitUtils.getComponentDisplayId(containerId);
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,
                ListBox.EDITOR_TYPE, "width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,
                ListBox.EDITOR_TYPE, "height");
        componentJS.append("isc.MDFormItem.create({");
        componentJS.append(new StringBuilder("ID:'").append(containerID).append("'").toString());
        componentJS.append(new StringBuilder(",id:'").append(containerId).append("'").toString());
        componentJS.append(new StringBuilder(",name:'").append(containerId).append("'").toString());
        componentJS.append(",isMDComponent:true");
        componentJS.append(new StringBuilder(",componentType:'")
                .append(component.getTagName()).append("'").toString());
        componentJS.append(",resizeFrom:['L','R','BR','B']");
        componentJS.append(new StringBuilder(",width:").append(width).toString());
        componentJS.append(new StringBuilder(",height:").append(height).toString());
        
        componentJS.append(new StringBuilder(",contents:\"").append(
                RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId)).append("\"")
                .toString());
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(new StringBuilder(",position:\"").append(position).append("\"").toString());
        
        componentJS.append("});");
        
        componentJS.append("isc.MH.form.addField(");
        componentJS.append("isc.FormItem.create({");
        componentJS.append(new StringBuilder("ID:'").append(itemID).append("'").toString());
        componentJS.append(new StringBuilder(",name:'").append(clientId).append("'").toString());
        componentJS.append(new StringBuilder(",id:'").append(clientId).append("'").toString());
        componentJS.append(new StringBuilder(",displayId:'").append(displayId).append("'")
                .toString());
        componentJS.append(",position:'relative'");
        componentJS.append(",width:'100%'");
        componentJS.append(new StringBuilder(",height:").append(height).toString());
        componentJS.append(new StringBuilder(",editorType:'").append(ListBox.EDITOR_TYPE).append(
                "'").toString());
        componentJS.append(",canFocus:false");
        componentJS.append(",autoDraw:false");
        componentJS.append(",multiple:true");
        componentJS.append(",addUnknownValues:false");
        componentJS.append(",multipleAppearance:\"grid\"");
        
        String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
        if(!FacesUtils.isEmpty(extAttribute)){
            componentJS.append(extAttribute);
        }
                
        
        componentJS.append("})");
        componentJS.append(");");
        
        componentJS.append(containerID + ".component=" + itemID + ";");
        componentJS.append(itemID + ".mcontainer=" + containerID + ";");
        
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        componentJS.append(new StringBuilder("isc.MH.addComponent(").append(parentID).append(",")
                .append(containerID).append(",").append(index).append(");").toString());
        
        writer.write(componentJS.toString());
    }
    
    
    
    private void renderListBoxValueMap(StringBuffer vm, MFacesContext context, AbstractListBox listBox)
            throws IOException {
       
    }
    
    /**
     * Joins the values with commas.
     */
    private String getValue(String[] currentValue) {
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
