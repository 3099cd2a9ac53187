package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.cxf.common.util.StringUtils;

/**
 * @Class Name InnerHtmlRenderer
 */

public class InnerHtmlRenderer extends BaseRenderer {
    
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        MResponseWriter writer = null;
        if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }
        writer = context.getResponseWriter();
        
        assert writer != null;
        InnerHtml innerHtml = (InnerHtml) component;
        String clientId = innerHtml.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        StringBuffer componentJS = new StringBuffer();
        componentJS.append("isc.MDInnerHtml.create({");
        componentJS.append(new StringBuilder("ID:\"").append(itemID).append("\"").toString());
        componentJS.append(new StringBuilder(",id:\"").append(clientId).append("\"").toString());
        componentJS.append(new StringBuilder(",name:\"").append(clientId).append("\"").toString());
        componentJS.append(",isMDComponent:true");
        componentJS.append(new StringBuilder(",componentType:'").append(component.getTagName()).append("'").toString());
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(new StringBuilder(",position:\"").append(position).append("\"").toString());
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,
                InnerHtml.EDITOR_TYPE, "width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,
                InnerHtml.EDITOR_TYPE, "height");
        componentJS.append(new StringBuilder(",width:").append(width).toString());
        componentJS.append(new StringBuilder(",height:").append(height).toString());
        
        StringBuffer contentsSB = new StringBuffer();
        contentsSB.append(RenderKitUtils.getComponentMaskForDesigntime());
        String contents = innerHtml.getContents();
        if(contents == null){
            contents = "";
        }else{
            contents = RenderKitUtils.convertSpecialCharacter(contents);
            contents = contents.replaceAll("\n", "<br>");
            String style = innerHtml.getStyle();
            // wrap the contents only when a style class or inline style is set
            if(!StringUtils.isEmpty(innerHtml.getStyleClass()) || !StringUtils.isEmpty(style)){
                contents = new StringBuilder("<div class='").append(escapeAttributeValue(innerHtml.getStyleClass())).append("' style='").append(escapeAttributeValue(style)).append("'>").append(contents).append("</div>").toString();
            }
        }
        
        contentsSB.append(contents);
        componentJS.append(new StringBuilder(",contents:\"").append(contentsSB.toString()).append(
                "\"").toString());
        componentJS.append("});");
        
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        componentJS.append(new StringBuilder("isc.MH.addComponent(").append(parentID).append(",")
                .append(itemID).append(",").append(index).append(");").toString());
        
        writer.write(componentJS.toString());
    }

    private static String escapeAttributeValue(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("&", "&amp;").replace("\"", "&quot;")
                .replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
    }

   
    
  
}
