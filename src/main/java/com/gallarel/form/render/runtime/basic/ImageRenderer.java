/*
 * Renders an Image component as a single img element, written whole by encodeBegin on non-Ajax
 * requests. encodeEnd only validates its arguments and writes nothing. The tag's id comes from the
 * client id and its src from the component's src, encoded as a resource URL; class, style and
 * onClick are added from the component's properties.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.Image;
import com.gallarel.form.render.abstracts.AbstractImageRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Basic renderer implementation for <code>Image</code>.</p>
 */

public class ImageRenderer extends AbstractImageRenderer{

	private static Log loggerM = LogFactory.getLog("PageView");

	/**
	 * <p>this method will write end tag info.</p>
	 *
	 * @param context the current faces context
	 * @param component the image component
	 */
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(
               MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }

        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
	}

	/**
	 * <p>this method will write begin tag info.</p>
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = null;
        if (context == null) {
            throw new NullPointerException(
               MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }

        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }

        // Ajax requests write nothing, so the image is not re-rendered in partial responses.
        if(AjaxUtils.isAjaxRequest(context)){
        	return;
        }
        Boolean rendered = com.gallarel.form.render.util.RenderKitUtils.isRenderCurrentComponent(context, component);
        if(!rendered){
        	return;
        }

        writer = context.getResponseWriter();
        assert (writer != null);
        context.getJsWriter();

        Image image = (Image)component;
        String clientId = image.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);

        String src = (String)component.getAttributes().get("src");
        StringUtils.isEmpty(src);
        StringBuffer divSB = new StringBuffer();

        divSB.append("<img");
        divSB.append(" id=\"" + itemID + "\"");

        // The class attribute is always present; without a style class it is written as class="".
        divSB.append(" class=\"");
        String styleClass = ((Image) component).getStyleClass();
		if(!FacesUtils.isEmpty(styleClass)){
			divSB.append(styleClass);
		}
		divSB.append("\"");


        // The src goes through encodeResourceURL, so a relative resource path becomes a URL the
        // page can load.
        divSB.append(" src=\"" + RenderKitUtils.encodeResourceURL(context, ((Image) component).getSrc()) + "\" ");
        String style = RenderKitUtils.getComponentStyleAttr(image);
        // The style is left out when it is blank or exactly "width:20px;height:20px;". Otherwise
        // it is written with an extra ";", so "width:40px" becomes style="width:40px;".
        if(!"width:20px;height:20px;".equals(style)){
        	if(style!=null && style.trim().length()>0){
        		divSB.append(" style=\"" + style + ";\"");
        	}
        }



        // A non-blank onclick is copied as is into the onClick attribute.
        if(((Image) component).getOnclick()!=null && ((Image) component).getOnclick().trim().length()>0){
        	divSB.append(" onClick=\"" + ((Image) component).getOnclick()+"\"");
        }

        // The tag is closed with ">" alone; no end tag follows from encodeEnd.
        divSB.append(">");
        writer.write(divSB.toString());

	}





}
