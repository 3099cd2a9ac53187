/*
 * Renders an Image component as a div with class matrixInline around an img, optionally wrapped in
 * a link, and only on full page requests. encodeBegin checks visibility twice, first through the
 * render kit flag and then an optional EL condition string. It then resolves the link url and
 * image src through the expression converter and writes the whole fragment in one call. encodeEnd
 * only validates its arguments.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.Image;
import com.gallarel.form.render.abstracts.AbstractImageRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageRenderer extends AbstractImageRenderer {

	private static Log loggerM = LogFactory.getLog("PageView");

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) 
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
            		"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        if (component == null) 
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
            		"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		
		MResponseWriter writer = null;
        if (context == null) 
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
            		"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        if (component == null) 
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
            		"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        
        // Ajax requests get no image markup at all.
        if(AjaxUtils.isAjaxRequest(context))
        	return;
        
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered)
			return;
		
		
		// A non-blank renderedStr is evaluated as EL, cast to String and passed to checkCondition;
		// a failing condition suppresses output. A blank one skips this check.
		String renderStr = ((Image)component).getRenderedStr();
		
		if (renderStr != null && renderStr.trim().length() > 0) {
			ValueExpression renderExpression = context.getApplication().getExpressionFactory().createValueExpression(
				context.getELContext(), renderStr, Object.class);
			String condition = (String) renderExpression.getValue(context.getELContext());
			boolean shouldRender = RenderKitUtils.checkCondition(condition);
			if (!shouldRender) {
				return;
			}
		}
		
		writer = context.getResponseWriter();

		assert (writer != null);

		context.getJsWriter();
		
		Image image = (Image) component;
		String clientId = image.getClientId(context);

		// Three ids are derived from the client id: the div uses the display id, the img uses
		// itemID, and the anchor uses clientId + "_a".
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		String src = (String) component.getAttributes().get("src");

		StringBuffer divSB = new StringBuffer();
		
		divSB.append("<div");
		divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
		divSB.append(" class=\"matrixInline\"");
		
		String style = RenderKitUtils.getComponentStyleAttr(image);
		
        // A style attribute is written only when a style exists, and overflow:hidden is appended
        // to it.
        if (style !=null && style.trim().length()>0) {
            divSB.append(" style=\"" + style + ";overflow:hidden;\"");
        }

		divSB.append(">");

		// 如果参数指定了url，那么为其创建一个a标签

		String href = ((Image) component).getUrl();

		if (href != null && href.trim().length() != 0) {
			ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
			// The url is resolved through the expression converter first; a null result writes no
			// link.
			Object value = converter.getValue(href);
			href = value == null ? "" : value + "";
			if (value != null && !href.toLowerCase().startsWith("javascript:") && !href.startsWith("http://") && !href.startsWith("https://")) {

				HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
				String url = request.getContextPath() + "/";
				if (!href.startsWith(url)) {
					href = url + href;
				}
			}
		}

		// A link is written only when the resolved href is non-blank; a null converter result
		// becomes "" and so gives no link.
		if (href != null && href.trim().length() > 0) {
			// The resolved href is HTML-escaped before it goes into the attribute.
			divSB.append("<a href=\"" + StringEscapeUtils.escapeHtml(href) + "\"");
			divSB.append(" id=\"" + clientId + "_a\"");
			divSB.append(" name=\"" + clientId + "_a\"");
			divSB.append(">");
		}

		divSB.append("<img");
		divSB.append(" id=\"" + itemID + "\"");
		divSB.append(" class=\"");
		
		String styleClass = ((Image)component).getStyleClass();
		
		if(!FacesUtils.isEmpty(styleClass))
			divSB.append(styleClass);
		
		divSB.append("\"");

		
		
		String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context, component);
		if (!FacesUtils.isEmpty(jsEvent)) {
			divSB.append(" " + jsEvent);

		}

		// The src is resolved through the converter, turned into a resource URL and HTML-escaped;
		// with no src the img has no src attribute.
		if (src != null && src.trim().length() > 0) {
			
			ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
			
			src = converter.getValue(src) + "";
			
			divSB.append(" src=\"" + StringEscapeUtils.escapeHtml(RenderKitUtils.encodeResourceURL(context, src)) + "\" ");
		}
		divSB.append(">");

		// 如果参数指定了url，那么为其创建一个a标签结束标记
		if (href != null && href.trim().length() > 0) {

			divSB.append("</a>");
		}

		divSB.append("</div>");

		// The div, optional anchor and img are written in a single write call.
		writer.write(divSB.toString());

	}

}
