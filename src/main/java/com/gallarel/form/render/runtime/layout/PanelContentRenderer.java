/*
 * Renders a panel's content as a div. On non-Ajax requests, encodeBegin opens an extra inline
 * wrapper div with id clientId + "_div2". encodeEnd then closes that wrapper and writes a script
 * that calls Matrix.appendChild with the clientId + "_div" and clientId + "_div2" ids. Both steps
 * are skipped when the parent is a UITitlePanel and the context is HTML5. encodeBegin and
 * encodeEnd test the same conditions, so the wrapper's opening and closing tags are always written
 * as a pair.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class PanelContentRenderer extends AddWrapLayoutRenderer
{

    protected String getLocalName()
    {
        return "div";
    }
    
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
    {
        Boolean rendered = component.isRendered();
        // A null rendered value is treated as rendered; only an explicit false stops encoding.
        if(rendered != null && !rendered)
        {
            return;
        }
        
        // Ajax responses get no wrapper div; encodeEnd likewise writes nothing for them.
        if(!AjaxUtils.isAjaxRequest(context))
        {
            beforeProcess(context, component);
        }

        super.encodeBegin(context, component);
    }
    
    protected String getAddTagName()
    {
        return "div";
    }
    
    private void beforeProcess(MFacesContext context, MUIComponent component) throws IOException
    {
        if(component.getParent() instanceof UITitlePanel)
        {
            UITitlePanel titlePanel = (UITitlePanel)component.getParent();

            // Under a title panel in an HTML5 context, no wrapper is written; encodeEnd makes the
            // same check so no unmatched closing tag is produced.
            if(RenderKitUtils.isHtml5(context))
            {
                return;
            }
        }

        String clientId = component.getClientId(context);

        StringBuffer componentJS = new StringBuffer();
        
        componentJS.append("<div");

            // This id is the second argument of the Matrix.appendChild call that encodeEnd writes.
            componentJS.append(" id=\"" + clientId + "_div2" + "\"");

            // The wrapper fills its container and scrolls its own overflow.
            componentJS.append(" style=\"width:100%;height:100%;overflow:auto;\"");
        
        componentJS.append(" class=\"matrixInline\">");
        

        MResponseWriter writer = context.getResponseWriter();

        writer.write(componentJS.toString());
    }
    
    protected boolean isAbsoluteLayout(MUIComponent component)
    {
        // Returns the superclass result unchanged.
        boolean result = super.isAbsoluteLayout(component);
        
        return result;
    }

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException
    {
        if(!AjaxUtils.isAjaxRequest(context))
        {
            Boolean rendered = component.isRendered();
            if(rendered != null && !rendered)
            {
                return;
            }

            // Must mirror the conditions in beforeProcess; if they differ, the closing div has no
            // matching opening tag.
            if (component.getParent() instanceof UITitlePanel)
            {
                UITitlePanel titlePanel = (UITitlePanel) component.getParent();

                if(RenderKitUtils.isHtml5(context))
                    return;
            }

            String clientId = component.getClientId(context);

            StringBuffer componentJS = new StringBuffer();

            componentJS.append("</div>");

            componentJS.append("<script>");
            
            // For client id "f:p" this writes Matrix.appendChild('f:p_div','f:p_div2');.
            componentJS.append("Matrix.appendChild(");            
            componentJS.append("'" + clientId + "_div" + "',");
            componentJS.append("'" + clientId + "_div2" + "'");
            componentJS.append(");");

            componentJS.append("</script>");

            MResponseWriter writer = context.getResponseWriter();

            writer.write(componentJS.toString());
        }
    }
    
    public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException
    {
        // Delegates wrap encoding to RendererHelper, passing true as its third argument.
        RendererHelper.encodeBeginWrap(context, component, true);
    }
}
