/*
 * On a full (non-Ajax) render, writes an inline script that adds one section to a client-side
 * section stack; when the component is not rendered, or on an Ajax request, it writes nothing.
 * encodeBegin makes those two checks first, then beforeProcess takes the stack as the section's
 * grandparent. It builds the section definition through LayoutRenderHelper and emits addSection,
 * followed by collapseSection when the section is not expanded.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Renders sections. Only sections repeated by a DataList inside a SectionStack produce output
 * here, by adding themselves to the stack at runtime. encodeEnd writes nothing.
 */
public class SectionRenderer extends AddWrapLayoutRenderer
{
    protected String getLocalName()
    {
        return "div";
    }
    
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
    {
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        if(!rendered)
        {
            return;
        }
        
        if(!AjaxUtils.isAjaxRequest(context))
        {
            // Only the first full render adds the section, so Ajax updates never add it to the
            // stack a second time.
            beforeProcess(context, component);
        }
    }
    
    protected String getAddTagName()
    {
        return "div";
    }
    
    private void beforeProcess(MFacesContext context, MUIComponent component) throws IOException
    {       
        
        // if is from data list
        if(component.getParent() instanceof DataList && component.getParent().getParent() instanceof SectionStack)
        {
            Section section = (Section) component;
            // This cast is guarded by the grandparent instanceof check above.
            SectionStack sectionStack = (SectionStack) component.getParent().getParent();
            
            // The script refers to the stack by the component ID derived from the stack's id.
            String parentID = RenderKitUtils.getMatrixComponentID(sectionStack.getId());
            
            String sectionSB = LayoutRenderHelper.renderSection(context, sectionStack, section);
            
            // An empty definition means the section is not rendered, so no addSection call is
            // emitted.
            if(sectionSB != null && sectionSB.trim().length() > 0)
            {
                StringBuffer componentJS = new StringBuffer();
                
                componentJS.append("<script>");

                // For a stack whose derived ID is S, the output reads
                // "<script>S.addSection({...});</script>", with a collapseSection call before the
                // closing tag when needed.
                componentJS.append(parentID + ".addSection(");
                componentJS.append(sectionSB);
                componentJS.append(");");
                
                if(!section.isExpanded())
                    componentJS.append(parentID + ".collapseSection('" + RenderKitUtils.getMatrixComponentID(section.getClientId(context)) + "');");
                
                componentJS.append("</script>");


                MResponseWriter writer = context.getResponseWriter();

                writer.write(componentJS.toString());
            }
        }
    }

    protected boolean isAbsoluteLayout(MUIComponent component)
    {
        boolean result = super.isAbsoluteLayout(component);
        
        return result;
    }
    
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException
    {
    }
    
    public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException
    {
        RendererHelper.encodeBeginWrap(context, component, true);
    }
}
