/*
 * Writes an InnerHtml component's contents as raw HTML inside a styled div, on non-Ajax requests
 * only. All output comes from encodeBegin; the end-text hook writes nothing.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.render.abstracts.AbstractTimeFieldRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * <p>Basic renderer implementation for <code>InnerHtml</code>.</p>
 *
 */
public class InnerHtmlRenderer extends AbstractTimeFieldRenderer {

    /**
     * Writes nothing, so all of this component's output comes from encodeBegin.
     */
    @Override
    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue) throws IOException {

    }


	/**
	 * <p>this method will write begin tag info.</p>
	 */
	@Override
	@SuppressWarnings("unused")
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		Boolean rendered = com.gallarel.form.render.util.RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered){
			return;
		}
        InnerHtml innerHtml = (InnerHtml)component;
        if(AjaxUtils.isAjaxRequest(context)){
        	return;
        }
        // Null or empty contents write nothing at all, not even the wrapping div.
        if(FacesUtils.isEmpty(innerHtml.getContents())){
        	return;
        }
		String contents = innerHtml.getContents();

		if(contents==null)contents="";
		else{
			// Newlines become <br> tags, and the rest of the contents go out unescaped. For
			// example, "a\nb" becomes "a<br>b".
			contents=  contents.replaceAll("\n", "<br>");
			String style = innerHtml.getStyle();
			String styleClass = innerHtml.getStyleClass();
			if(styleClass == null)styleClass = "";
			// The style attribute is added only when the style is not blank. The class always
			// holds "normal matrixInline innerHtmlCls", followed by the style class, or nothing
			// when it is null.
			if(style!=null && style.trim().length()>0){
				contents = "<div class=\"normal matrixInline innerHtmlCls " + styleClass + "\" style=\"" + style + "\">"+contents+"</div>";
			}else{

				contents = "<div class=\"normal matrixInline innerHtmlCls " + styleClass + "\">"+contents+"</div>";
			}
		}
		writer.write(contents);
	}


}
