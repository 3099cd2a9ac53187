/*
 * Renders an image as a design-time MDCustomComponent by writing JavaScript from encodeBegin: a
 * create call whose contents hold an img tag, then isc.MH.addComponent, which places it under its
 * visible parent at its visible index. encodeEnd only checks its arguments and writes nothing, so
 * all output comes from encodeBegin. The image src goes through escapeAttributeInScriptString
 * because it lands in a single-quoted HTML attribute that is itself inside a double-quoted script
 * string.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.Image;
import com.gallarel.form.render.abstracts.AbstractImageRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Class Name ImageRenderer
 */

public class ImageRenderer extends AbstractImageRenderer {
    
    /** Global logger. */
    private static Log loggerM = LogFactory.getLog("PageView");
    
    public ImageRenderer()
    {
        
    }
    
    /**
     * Rejects null arguments like encodeBegin, but writes no closing markup because the whole
     * script is written in encodeBegin.
     */
    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException{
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
    }
    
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
        Image image = (Image) component;
        String clientId = image.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        StringBuffer componentJS = new StringBuffer();
        componentJS.append("isc.MDCustomComponent.create({");
        componentJS.append("ID:'" + itemID + "'");
        componentJS.append(",id:'" + clientId + "'");
        componentJS.append(",name:'" + clientId + "'");
        componentJS.append(",componentType:'" + component.getTagName() + "'");
        componentJS.append(",isMDComponent: true");
        
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:'" + position + "'");
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"MDCustomComponent","width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"MDCustomComponent","height");
        // Only a null size falls back to 60 pixels; any other string returned by the lookup is
        // written unchanged.
        if(width != null){
            componentJS.append(",width:" + width);
        }else{
            componentJS.append(",width:60");
        }
        if(height != null){
            componentJS.append(",height:" + height);
        }else{
            componentJS.append(",height:60");
        }
        String src = image.getSrc();
        // A null or all-whitespace src is replaced with the bundled cube image, which also means
        // the escape helper never receives null from here.
        if(src == null || src.trim().length() == 0){
            src = "resource/images/form/designer/component/cube_blue.png";
        }
        // The img tag is closed explicitly, and the escaped src cannot end either the
        // single-quoted attribute or the double-quoted contents string.
        String content = "<img src='" + escapeAttributeInScriptString(src) + "'></img>";
        componentJS.append(",contentsType:null");
        componentJS.append(",contents:\"" + content + "\"");
        componentJS.append("});");
        
        
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        // addComponent uses itemID as a bare script identifier, so it has to follow the create
        // call that defines it.
        componentJS.append("isc.MH.addComponent(" + parentID + ","
                + itemID + "," + index + ");");
        
        writer.write(componentJS.toString());
        
    }
    
    /**
     * Escapes a value for an HTML attribute nested in a JavaScript string. &, <, >, and both
     * quotes become entities. Backslash, CR, LF and the line and paragraph separators get script
     * escapes, because they would break or end the string literal. For example a'b\c becomes
     * a&#39;b\\c. The value must not be null.
     */
    private static String escapeAttributeInScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&#39;"); break;
                case '"': sb.append("&quot;"); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
   
    
}
