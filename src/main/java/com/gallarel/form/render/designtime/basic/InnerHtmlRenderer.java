/*
 * Renders an InnerHtml component at design time as an MDInnerHtml script. encodeBegin builds a
 * create call whose contents are the designer mask followed by the component's text, then
 * registers it with isc.MH.addComponent under its visible parent at its visible index. Size comes
 * from the designer defaults for InnerHtml.EDITOR_TYPE, and escapeAttributeValue prepares the
 * class and style values for the optional wrapper div.
 */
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
        componentJS.append("ID:\"" + itemID + "\"");
        componentJS.append(",id:\"" + clientId + "\"");
        componentJS.append(",name:\"" + clientId + "\"");
        componentJS.append(",isMDComponent:true");
        componentJS.append(",componentType:'" + component.getTagName() + "'");
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:\"" + position + "\"");
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,
                InnerHtml.EDITOR_TYPE, "width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,
                InnerHtml.EDITOR_TYPE, "height");
        componentJS.append(",width:" + width);
        componentJS.append(",height:" + height);
        
        StringBuffer contentsSB = new StringBuffer();
        contentsSB.append(RenderKitUtils.getComponentMaskForDesigntime());
        // Null contents leave just the mask in the contents string.
        String contents = innerHtml.getContents();
        if(contents == null){
            contents = "";
        }else{
            contents = RenderKitUtils.convertSpecialCharacter(contents);
            // Line breaks in the stored text become br tags, so multi-line text shows on separate
            // lines in the designer.
            contents = contents.replaceAll("\n", "<br>");
            String style = innerHtml.getStyle();
            // wrap the contents only when a style class or inline style is set
            if(!StringUtils.isEmpty(innerHtml.getStyleClass()) || !StringUtils.isEmpty(style)){
                // A missing style class or style is written as an empty attribute; for example,
                // only style color:red gives class='' style='color:red'.
                contents = "<div class='" + escapeAttributeValue(innerHtml.getStyleClass()) + "' style='" + escapeAttributeValue(style) + "'>" + contents + "</div>";
            }
        }
        
        contentsSB.append(contents);
        componentJS.append(",contents:\"" + contentsSB.toString() +
                "\"");
        componentJS.append("});");
        
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        // Registration uses itemID as a bare identifier, so it must follow the create call.
        componentJS.append("isc.MH.addComponent(" + parentID + ","
                + itemID + "," + index + ");");
        
        writer.write(componentJS.toString());
    }

    /**
     * Null becomes the empty string. Backslash is doubled before any entity is added, and & is
     * replaced before the entities that contain it, so <a> becomes &lt;a&gt; and not
     * &amp;lt;a&amp;gt;. Quotes become entities, so the value can end neither the single-quoted
     * attribute nor the double-quoted contents string.
     */
    private static String escapeAttributeValue(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("&", "&amp;").replace("\"", "&quot;")
                .replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
    }

   
    
  
}
