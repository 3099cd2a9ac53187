/*
 * Renders an output label for the form designer as JavaScript. That script creates an MDLabel
 * whose contents are a label tag built from the component's style, style class, display value and
 * required flag, and adds it to the label's visible parent. getDisplayValue turns the component's
 * current value into HTML through the message resources, using a non-breaking space for null; both
 * encodeBegin and getOutInfo rely on it. getOutInfo builds a standalone div and, when the
 * component is rendered, stores the RENDER_END_ELEMENT marker attribute. encodeEnd reads that
 * marker, ends a label element and removes the marker, so the two must run on the same component
 * in that order.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.render.abstracts.AbstractOutputLabelRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringEscapeUtils;

public class OutputLabelRenderer extends AbstractOutputLabelRenderer {
	
    /**
     * Component attribute key. getOutInfo stores "yes" under it, and encodeEnd checks for that
     * value and then removes it.
     */
    private static final String RENDER_END_ELEMENT = "com.gallarel.form.faces.RENDER_END_ELEMENT";
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        OutputLabel label = (OutputLabel)component;
        
        MResponseWriter writer = context.getResponseWriter();
        
        StringBuffer componentJS = new StringBuffer();
        
        String clientId = component.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        
        String value = getDisplayValue(context, component);
        
        StringBuffer contentsSB = new StringBuffer();
        String style = label.getStyle();
        // The designer's rules go after the user's style, so they win for the same properties. For
        // example, "color:blue" becomes "color:blue;white-space:nowrap;border:1px dashed
        // #f0f0f0;width:100%;".
        if(style == null)
        	style = "white-space:nowrap;border:1px dashed #f0f0f0;width:100%;";
        else
        	style = style + ";white-space:nowrap;border:1px dashed #f0f0f0;width:100%;";
        
        
        contentsSB.append("<label style='"+style+"'");
        // The class attribute is written only when a style class is set.
        if(label.getStyleClass()!= null)
			contentsSB.append(" class='"+label.getStyleClass()+"'");
        contentsSB.append(">");
        // The value goes in as raw HTML, which is how the "&nbsp;" from getDisplayValue shows as a
        // blank space instead of an empty label.
        contentsSB.append(value);
        contentsSB.append("</label>");
        
        // This adds a second, closed label that holds the required marker.
        if(label.getRequired()){
        	contentsSB.append("<label style='color:red;' class='control-label '>*</label>");
        }
        
        componentJS.append("isc.MDLabel.create({");
        componentJS.append("ID:'" + itemID + "'");
        componentJS.append(",id:'" + clientId + "'");
        componentJS.append(",name:'" + clientId + "'");
        componentJS.append(",isMDComponent:true");
        componentJS.append(",componentType:'"+component.getTagName()+"'");
        
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:\"" + position + "\"");
        
        // Contents go inside double quotes, so backslashes, double quotes and line breaks are
        // escaped first.
        componentJS.append(",contents:\"" + StringEscapeUtils.escapeJavaScript(contentsSB.toString()) + "\"");

        componentJS.append("});");
        
        // The parent id and visible index decide where the label sits among its siblings in the
        // designer. The parent id is spliced in without quotes, so it is used as a JavaScript
        // reference.
        String  parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component) ;        
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component) ;
        
        componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
        writer.write(componentJS.toString());
	}
	
	/**
	 * Looks up the current value as a message resource key and converts its spaces to non-breaking
	 * ones. A null result, or the literal text "null", becomes "&nbsp;", so callers always get a
	 * non-null string.
	 */
	public String getDisplayValue(MFacesContext context, MUIComponent component) {
		String value = Messages.getResourceString(getCurrentValue(context, component));
		value = RenderKitUtils.convertPlaceToNBSP(value);
		if(value == null || "null".equals(value))
			value = "&nbsp;";
		
		return value;
	}
	
	/**
	 * Builds the label as a div string instead of writing it out. If the component is not
	 * rendered, it returns an empty string and leaves the marker unset, so encodeEnd closes
	 * nothing.
	 */
	public String getOutInfo(MFacesContext context, MUIComponent component) {
		StringBuffer writer = new StringBuffer();
		String forValue = null;
        String styleClass = (String) component.getAttributes().get("styleClass");
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        if (!rendered){
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("End encoding component " + component.getId() + " since " +
                             "rendered attribute is set to false ");
            }
            return writer.toString();
        }
        MUIComponent forComponent = null;
        String forClientId = null;
        forValue = (String) component.getAttributes().get("for");
        // A "for" reference is first expanded against this component, then resolved to a
        // component. If no component is found, the client id comes from getForComponentClientId
        // instead.
        if (forValue != null) {
            forValue = augmentIdReference(context, forValue, component);
             forComponent = getForComponent(context, forValue, component);
             if (forComponent == null) {
                  forClientId = getForComponentClientId(component, context, forValue);
             } 
             else {
                  forClientId = forComponent.getClientId(context);
             }
        }
        // The marker is set before the markup is built. Any later encodeEnd on this component will
        // therefore end a label element.
        component.getAttributes().put(RENDER_END_ELEMENT, "yes");

        writer.append("<div style='margin-top:6px;' ");

        if (styleClass != null) {
        	writer.append(" class='" + styleClass + "'");
        }

        String value = getDisplayValue(context,component);
        // When the value is empty the div tag is closed with no content.
        if (value != null && value.length() != 0) {
            // A leading non-breaking space comes before the value. For example, "Name" gives "<div
            // style='margin-top:6px;'  >&nbsp;Name </div>" when no style class is set.
            writer.append(" >&nbsp;");
            
            writer.append(value);
            writer.append(" </div>");
        } else {
            writer.append(" ></div>");
        }
        
		return writer.toString();
	}
	
    /**
     * On an Ajax request this returns before reading the marker, so the marker stays on the
     * component until a later encodeEnd on a non-Ajax request.
     */
    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        if(AjaxUtils.isAjaxRequest(context)){
        	return;
        }
        String render = (String) component.getAttributes().get(RENDER_END_ELEMENT);
        // Only the exact value "yes" ends the element. Removing the marker means a second
        // encodeEnd will not end another label.
        if ("yes".equals(render)) {
            //Clean up attribute
            component.getAttributes().remove(RENDER_END_ELEMENT);
            MResponseWriter writer = context.getResponseWriter(); 
            assert(writer != null);
            writer.endElement("label");
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER,"End encoding component " + component.getId());
        }
    }
    
	/**
	 * Returns a display width in half-width units. A character whose code point falls in 0 to 255
	 * counts 1, and any other counts 2. For example, "aé中" gives 1 + 1 + 2 = 4, and an empty
	 * string gives 0. A null argument throws NullPointerException.
	 */
	public static int getWordCount(String s)
	{
	    int length = 0;
	    for(int i = 0; i < s.length(); i++)
	    {
	        int ascii = Character.codePointAt(s, i);
	        if(ascii >= 0 && ascii <=255)
	            length++;
	        else
	            length += 2;
	    }
	    return length;
	}
}
