/*
 * Builds the script object-literal text that describes one section of a multi-section stack, for
 * embedding in client-side script. renderSection is the entry point and returns an empty string
 * for a section that is not rendered. It looks up the section's first SectionContent child and its
 * first HeaderControl child that has children. It appends their fragments, built by
 * getHeaderControlInfo and getContentInfo, after the section's own keys. Boolean options are
 * written only when true, so a false value leaves its key out of the literal entirely.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.model.component.layout.SectionContent;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class LayoutRenderHelper
{
    /**
     * <p>
     * Return the <code>Section</code> render string.
     * </p>
     * 
     * @param context
     *            faces context
     * @param sectionStack
     *            multi-section component containing the section
     * @param section
     *            <code>Section</code> component
     * @return <code>Section</code> render string
     */
    public static String renderSection(MFacesContext context, SectionStack sectionStack, Section section)
    {
        boolean rendered = section.isRendered();

        // A section that is not rendered contributes nothing, so the caller receives an empty
        // string rather than an empty object literal.
        if(!rendered)
        {
            return "";
        }
        
        // The stack's converted ID is needed only for the mouseOver handler below; the section's
        // converted ID names the object itself.
        String sectionStackID = RenderKitUtils.getMatrixComponentID(sectionStack.getClientId(context));
        String sectionID = RenderKitUtils.getMatrixComponentID(section.getClientId(context));
        
        StringBuffer sectionInfo = new StringBuffer();
        // ID is always the first key, which is why every later append starts with a comma.
        sectionInfo.append("{");
        sectionInfo.append("ID:\"" + sectionID + "\"");
        
        // title
        String title = Messages.getResourceString(section.getTitle());

        // The title is escaped for a script string literal before it is inserted between quotes.
        if(FacesUtils.isEmpty(title))
        {
            title = "";
        }
        sectionInfo.append(",title: \"" + StringEscapeUtils.escapeJavaScript(title) + "\"");
        
        boolean expanded = true;
        // expanded
        SectionContent sectionContent = getSectionContent(section);

        // Only URL-panel content consults section.isExpanded(); a section with no content, or with
        // ordinary content, is always written as expanded:true.
        if(sectionContent != null && sectionContent.getIsURLPanel())
        {
            expanded = section.isExpanded();
        }
        
        
        sectionInfo.append(",expanded:" + expanded);
        
        
        
        // canCollapse
        boolean canCollapse = section.isCanCollapse();

        if(canCollapse)
        {
            sectionInfo.append(",canCollapse: true");
        }

        // canTabToHeader
        boolean canTabToHeader = section.isCanTabToHeader();

        if(canTabToHeader)
        {
            sectionInfo.append(",canTabToHeader: true");
        }

        // hidden
        boolean hidden = section.isHidden();

        if(hidden)
        {
            sectionInfo.append(",hidden: true");
        }

        // showHeader
        boolean showHeader = section.isShowHeader();

        if(showHeader)
        {
            sectionInfo.append(",showHeader: true");
        }

        // selected
        boolean selected = section.isSelected();

        if(selected)
        {
            sectionInfo.append(",selected: true");
        }

        // iconAlign
        String iconAlign = section.getIconAlign();

        // A null, empty or whitespace-only iconAlign is omitted; any other value is placed between
        // quotes as it is.
        if(iconAlign != null && iconAlign.trim().length() > 0)
        {
            sectionInfo.append(",iconAlign: \"" + iconAlign + "\"");
        }

        // expandHeaderOnMouseOver
        boolean mouseOverExpanded = sectionStack.isMouseOverExpanded();

        if(mouseOverExpanded)
        {
            // The value is a script expression that expands this section through its stack, e.g.
            // stack ID "s1" and section ID "sec2" give mouseOver:"s1.expandSection('sec2')".
            sectionInfo.append(",mouseOver:\"" + sectionStackID + ".expandSection('" + sectionID + "')\"");
        }
        
        // Custom Icon File/ICON Class
        String customIcon = section.getCustomIcon();
        String iconClass = section.getIconClass();
        
        // A custom icon file takes precedence over an icon class; if both are empty, no icon key
        // is written.
        if(StringUtils.isNotEmpty(customIcon))
        {
            // if custom icon exists, use it 
            sectionInfo.append(",icon:\"" + RenderKitUtils.encodeResourceURL(context, customIcon) + "\"");
        }
        else if(!FacesUtils.isEmpty(iconClass))
        {
            // else is Default Icon, use css class
            sectionInfo.append(",icon:\"" + RenderKitUtils.getIconSRCFromClass(context, iconClass) + "\"");
        }
         
        // Header Control
        HeaderControl headerControl = getHeaderControl(section);
        
        // getHeaderControl only returns a control that has children, so a non-null result here
        // always yields a non-empty controls fragment.
        if(headerControl != null)
        {
            String headerControlInfo = getHeaderControlInfo(context, headerControl);
            sectionInfo.append(headerControlInfo);
        }
        

        // Content info
        if(sectionContent != null)
        {
            // The fragment may be empty when the content is not a URL panel and has no children,
            // in which case no items key appears.
            String contentInfo = getContentInfo(context, sectionContent);
            sectionInfo.append(contentInfo);
        }

        // Closes the object literal opened at the start; the fragments appended above must each
        // begin with a comma to stay valid.
        sectionInfo.append("}");

        return sectionInfo.toString();
    }

    
    
    
    /**
     * Returns the first SectionContent in child order, so any later SectionContent children are
     * ignored; returns null when there is none.
     */
    private static SectionContent getSectionContent(Section section)
    {
        List children = section.getChildren();
        Iterator iter = children.iterator();
        
        while(iter.hasNext())
        {
            Object obj = iter.next();
            
            if(obj instanceof SectionContent)
            {
                SectionContent content = (SectionContent) obj;
                
                return content;
            }
        }
        
        return null;
    }
    
    /**
     * Skips HeaderControl children that have no children of their own and keeps searching,
     * returning the first one with content, or null.
     */
    private static HeaderControl getHeaderControl(Section section)
    {
        List children = section.getChildren();
        Iterator iter = children.iterator();
        
        while(iter.hasNext())
        {
            Object obj = iter.next();
            
            if(obj instanceof HeaderControl)
            {
                HeaderControl headerControl = (HeaderControl) obj;
                
                if(headerControl.getChildCount() > 0)
                    return headerControl;
            }
        }
        
        return null;
    }
    
    
    /**
     * <p>
     * Get header control info.
     * </p>
     * @param context
     * @param headerControl
     * 
     * @return header control info.
     */
    private static String getHeaderControlInfo(MFacesContext context, HeaderControl headerControl)
    {
        // Repeats the child check so that a direct call with an empty control still produces
        // nothing.
        if(headerControl.getChildCount() <= 0)
            return "";
        
        StringBuffer tabBarInfo = new StringBuffer();
        
        // Produces ",controls : [isc.MatrixHTMLFlow.create({...}) ]", whose contents are a
        // placeholder div with id clientId + "_div", built from the raw client id rather than the
        // converted ID.
        tabBarInfo.append(",controls : [");

        tabBarInfo.append("isc.MatrixHTMLFlow.create({");

        
        tabBarInfo.append("ID:\"" + RenderKitUtils.getMatrixComponentID(headerControl.getClientId(context)) + "\"");

        tabBarInfo.append(",contents:\"<div id='");
        tabBarInfo.append(headerControl.getClientId(context) + "_div");
        
        // width
        String width = RenderKitUtils.getComponentStyleAttr(headerControl, "width");
        
        // A width taken from the style becomes a "width:X;" style fragment, or nothing when it is
        // absent or blank.
        if(width != null && width.trim().length() > 0)
            width = "width:" + width + ";";
        else
            width = "";        
        
        // extra top margin when placed directly in a section header
        if(headerControl.getParent() instanceof Section)
        {
            // A control whose direct parent is the Section gets an extra 1px top margin; any other
            // parent gets right alignment only.
            tabBarInfo.append("' style='text-align:right;margin-top:1px;" + width + "' ></div>\"})");
        }
        else
        {
            tabBarInfo.append("' style='text-align:right;" + width + "' ></div>\"})");
        }


        tabBarInfo.append(" ]");

        return tabBarInfo.toString();
    }


    
    /**
     * Chooses between an HTMLPane for URL panels and a MatrixHTMLFlow holding a placeholder div
     * for ordinary content.
     */
    private static String getContentInfo(MFacesContext context, SectionContent sectionContent)
    {
        StringBuffer infoSB = new StringBuffer();
        
        boolean isURLPanel = sectionContent.getIsURLPanel();
        
        if(isURLPanel)
        {
            sectionContent.getViewURL();
            
            infoSB.append(",items :[");

            infoSB.append("isc.HTMLPane.create({");
            
            infoSB.append("ID:\"" + RenderKitUtils.getMatrixComponentID(sectionContent.getClientId(context)) + "\"");

            String width = RenderKitUtils.getComponentSizeValue(sectionContent, "width");

            // A supplied width is appended without quotes, as getComponentSizeValue returns it; a
            // missing one falls back to the quoted string "100%". Height below follows the same
            // rule.
            if(width != null && width.trim().length() > 0)
                infoSB.append(",width: " + width);
            else
                infoSB.append(",width: \"100%\"");
            
            String height = RenderKitUtils.getComponentSizeValue(sectionContent, "height");
            if(height != null && height.trim().length() > 0)
                infoSB.append(",height: " + height);
            else
                infoSB.append(",height: \"100%\"");

            // The overflow style attribute is used when present, otherwise the pane's overflow is
            // "hidden".
            if(!FacesUtils.isEmpty(RenderKitUtils.getComponentStyleAttr(sectionContent, "overflow")))
                infoSB.append(",overflow: \"" + RenderKitUtils.getComponentStyleAttr(sectionContent, "overflow") + "\"");
            else
                infoSB.append(",overflow: \"hidden\"");
            
            infoSB.append(",showEdges:false");
            // The pane is created with showEdges:false, contentsType "page" and a contentsURL key.
            infoSB.append(",contentsType:\"page\"");
            infoSB.append(",contentsURL:\"\"");

            infoSB.append("})");
            infoSB.append("] ");
        }
        else
        {
            // Ordinary content with no children returns an empty string, so the section gets no
            // items key.
            if(sectionContent.getChildCount() <= 0)
                return "";
            
            infoSB.append(",items :[ ");
            
            infoSB.append("isc.MatrixHTMLFlow.create({ID:");

            infoSB.append("\"" + RenderKitUtils.getMatrixComponentID(sectionContent.getClientId(context)) + "\"");
            

            String width = RenderKitUtils.getComponentSizeValue(sectionContent, "width");

            if(width != null && width.trim().length() > 0)
                infoSB.append(",width: " + width);
            else
                infoSB.append(",width: \"100%\"");
            
            String height = RenderKitUtils.getComponentSizeValue(sectionContent, "height");

            if(height != null && height.trim().length() > 0)
                infoSB.append(",height: " + height);
            else
                infoSB.append(",height: \"100%\"");

            // The placeholder div has id clientId + "_div" and class matrixComponentDiv.
            infoSB.append(",contents:\"<div id='");
            infoSB.append(sectionContent.getClientId(context) + "_div");
            infoSB.append("' class='matrixComponentDiv'></div>\"}) ] ");
        }
        
        return infoSB.toString();
    }
}
