/*
 * Renders a rich text field and reads it back on submit. In "complex" or "simple" mode,
 * encodeBegin writes a textarea with the HTML-escaped markup plus a script that may set
 * CKEDITOR.config.readOnly. In any other mode it writes a display div and a script that creates an
 * isc.RichTextEditor with the value escaped as a JavaScript string. On an Ajax refresh it writes
 * only an update script, and decode stores the posted parameter found under the client id.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.RichText;
import com.gallarel.form.render.abstracts.AbstractRichTextRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * RichText render
 * 
 */
public class RichTextRenderer extends AbstractRichTextRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered)
			return;
		
		RichText richText = (RichText) component;
		String currentValue = this.getCurrentValue(context, component);
		// Both null and the literal text "null" (surrounding spaces ignored) become an empty
		// string, so neither is shown in the editor.
		if(currentValue == null || "null".equals(currentValue.trim())){
			currentValue = "" ;
		}
		String styleClass = (String) component.getAttributes().get("styleClass");
		String clientId = richText.getClientId(context);
		RenderKitUtils.getMatrixComponentID(clientId) ;
		
		Boolean disabled =!RenderKitUtils.isEditableCurrentComponent(context, component) ;
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		
		String defaultValue = RenderKitUtils.getDefaultValue(context, component);
		String editor = RenderKitUtils.getMatrixComponentID(clientId);
		((Boolean) component.getAttributes().get("readonly")).booleanValue();
		// Ajax refreshes write only update statements between writeAjaxStart and writeAjaxEnd, and
		// return before any markup is produced.
		if(AjaxUtils.isAjaxRequest(context)){
			if(!RenderKitUtils.isRefreshCurrentComponent(context, component)){
				return ;
			}
			RenderKitUtils.writeAjaxStart(writer);
			if(currentValue == null)
				currentValue = "" ;
			// For a text-only display, the raw value and a cleaned-markup version are passed
			// together to build the text content.
			if(toText != null && toText){
				String style = (String) component.getAttributes().get("style");
				writer.write(RenderKitUtils.writeISCToTextContentAjax(currentValue,
						com.gallarel.form.render.runtime.html5.basic.RichTextRenderer.cleanMarkup(context, currentValue),clientId,style,styleClass));
			}
			
			if(disabled != null && disabled){
				writer.write(editor + ".setDisabled(true);");
			}
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
			if(!canEdit)
				writer.write(editor + ".setCanEdit(false);");
			RenderKitUtils.writeAjaxEnd(writer);
			return ;
		}
		// A blank current value is replaced by the default value whenever a default exists, so
		// both branches below show the default.
		if((currentValue == null || currentValue.trim().length() == 0) && defaultValue != null)
			currentValue = defaultValue ;
		
		String style = richText.getStyle();
		String model = richText.getMode();
		if("complex".equals(model) || "simple".equals(model)){
			// uses kama for default
			writer.startElement("div", component);
			if (styleClass != null) {
				writer.writeAttribute("class", styleClass, "styleClass");
			}
			if (style != null) {
				writer.writeAttribute("style", style, "style");
			}

			String skin = "kama";
			writer.write("<textarea name='" + clientId + "'");
			if(disabled)
				writer.write(" disabled='" + disabled + "'");
			writer.write(">");
			// the textarea holds the markup as its text content, so it is HTML-encoded here
			if (currentValue != null && currentValue.trim().length() > 0) {
				writer.write(StringEscapeUtils.escapeHtml(currentValue));
			} else {
				if (defaultValue != null
						&& defaultValue.trim().length() > 0
						&& !FacesUtils.isPostBack(context)) {
					writer.write(StringEscapeUtils.escapeHtml(defaultValue));
				}
			}
			writer.write("</textarea>");
			writer.write("<script>");
			// This sets readOnly on the global CKEDITOR.config object rather than on a single
			// editor instance.
			if(disabled || toText){
				writer.write("CKEDITOR.config.readOnly = true;");
			}
			writer.write("</script>");
			writer.endElement("div");
			
			return;
		}
		// Modes other than "complex" and "simple" use the isc editor.
		String componentDiv = RenderKitUtils.renderDisplayDivForFormItem(context, component);
		writer.write(componentDiv);
		writer.write("<script>");
		writer.write("isc.RichTextEditor.create({");
		writer.write("autoDraw:true,");
		writer.write("ID:'");
		// The editor ID comes from the component id, not from the client id used by the other
		// branches.
		writer.write(component.getId());
		writer.write("',");
		
		String width = RenderKitUtils.getComponentSizeValue(component, "width");
		if (!FacesUtils.isEmpty(width)) {
			writer.append("width:" + width + ",");
		}
		String height = RenderKitUtils.getComponentSizeValue(component, "height");
		if (!FacesUtils.isEmpty(height)) {
			writer.append("height:" + height + ",");
		}
		writer.write("position:'relative',");
		writer.write("overflow:'hidden',");
		writer.write("canDragResize:false, ");
		writer.write("showEdges:false,");
		
		writer.write("controlGroups:['fontControls','formatControls', 'styleControls','colorControls'],");
		writer.write("value:\"");
		// the value is placed inside a JavaScript string literal
		writer.write(StringEscapeUtils.escapeJavaScript(currentValue));
		writer.write("\"});");
		writer.write("</script>");
	}
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "component" }));
		}

		String clientId = component.getClientId(context);
		Map requestMap = context.getExternalContext().getRequestParameterMap();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		request.getParameter(clientId);
		// The value is stored exactly as posted. It is null when the parameter is absent, and no
		// trimming or "null" handling is applied here.
		String value = (String) requestMap.get(clientId);

		setSubmittedValue(component, value);
	}
	@Override
	protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue) throws IOException {
		
	}
	/**
	 * Maps a theme name to an editor skin. Null and unlisted themes get "kama"; for example,
	 * "TreeForg" gives "v2" and "Simplicity" gives "office2003".
	 */
	private String getSkin(String theme) {
		String skin = "kama";
		if (theme != null) {
			if ("EnterpriseBlue".equals(theme) || "Simplicity".equals(theme)
					|| "SliverWave".equals(theme)) {
				skin = "office2003";
			}
			
			if ("Enterprise".equals(theme) || "Graphite".equals(theme)
					|| "Fleet".equals(theme) || "Basic".equals(theme)) {
				skin = "kama";
			}
			
			if("TreeForg".equals(theme)){
				skin = "v2";
			}
		}
		return skin;
	}

}
