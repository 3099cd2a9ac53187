/*
 * Renders a rich text editor and reads its content back as HTML. The full render writes a toolbar,
 * a div with the client id that a jQuery wysiwyg plugin turns into the editing area, a hidden
 * textarea named client id plus "_hid", and a script that wires the toolbar and copies the
 * editor's HTML into the textarea on every input and blur. decode reads only that textarea
 * parameter, so the submitted value is the editor's HTML as last copied by the script. Markup
 * placed in the editor div passes through cleanMarkup and its MARKUP allowlist, while the same
 * text placed in the textarea passes through escapeText. An ajax refresh instead writes script
 * that switches the field to text display, disables it or makes it readonly.
 */
package com.gallarel.form.render.runtime.html5.basic;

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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

public class RichTextRenderer extends AbstractRichTextRenderer {

	/** The tags and attributes that the editor's toolbar and pasted text write, with links and images of http, https, mailto or data. */
	private static final Safelist MARKUP = Safelist.relaxed().addTags("font", "hr", "s").addAttributes(":all", "style", "align", "title")
			.addAttributes("font", "face", "size", "color").addProtocols("img", "src", "data").preserveRelativeLinks(true);

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);

		if (!rendered) {
			return;
		}
		
		RichText rt = (RichText) component;

		// Update the currentValue
		String currentValue = getCurrentValue(context, component);
		// A stored literal "null" string is shown as empty, the same as a missing value.
		if (currentValue == null || "null".equals(currentValue.trim()))
			currentValue = "";

		Object styleClassValue = component.getAttributes().get("styleClass");
		String styleClass = null;
		if (styleClassValue != null) {
			styleClass = (String) styleClassValue;
		}

		String clientId = rt.getClientId(context);
		String matrixComponentID = null;

		Boolean isISC_toText = false;
		Boolean isISC_disabled = false;
		
		// Disabled is the inverse of the editable check; text display is a separate setting
		// checked only on the ajax path.
		isISC_disabled = !RenderKitUtils
				.isEditableCurrentComponent(context, component);

		isISC_toText = RenderKitUtils
				.isToTextCurrentComponent(context, component);

		String defaultValue = RenderKitUtils.getDefaultValue(context, component);
		
		matrixComponentID = RenderKitUtils.getMatrixComponentID(clientId);
		
		boolean readOnly = (Boolean) component.getAttributes()
				.get("readonly");
		
		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			
			// Unlike the radio renderer, the ajax script here goes to the main response writer.
			RenderKitUtils.writeAjaxStart(writer);
			
			if (currentValue == null)
				currentValue = "";
			
			// Text display passes both the raw value and its filtered markup to the helper, which
			// writes the script for the text content.
			if (isISC_toText != null && isISC_toText.booleanValue() == true) {
				String ntext = currentValue;
				String style = (String) component.getAttributes().get("style");
				writer.write(RenderKitUtils.writeISCToTextContentAjax(ntext,
						cleanMarkup(context, currentValue), clientId, style, styleClass));
			}

			if (isISC_disabled != null && isISC_disabled.booleanValue() == true) {
				writer.write("document.getElementById(\"" + clientId
						+ "\").disabled=" + true + ";");
			}
			
			boolean ReadOnly=RenderKitUtils.canEditableCurrentComponent(context, component);
			// The helper's result is true when editing is allowed, so false makes the editor
			// element readonly.
			if (!ReadOnly) {
				writer.write("document.getElementById(\"" + clientId
						+ "\").readOnly=" + true + ";");
			} 
			
			RenderKitUtils.writeAjaxEnd(writer);
		} else {
			// On a full render a blank current value is replaced by the default, so the editor
			// opens showing the default text.
			if (currentValue == null || currentValue.trim().length() == 0)
				if (defaultValue != null) {
					currentValue = defaultValue;
				}
			
			String style=rt.getStyle();
			String mode = rt.getMode();
			
			// The outer div gets the "_div" suffix id and an empty class when no style class is
			// set.
			writer.startElement("div", component);
			writer.writeAttribute("id", clientId + "_div", "id");
			
			String sclass="";
			if (styleClass != null ) {
				sclass=styleClass;
			}
			
			writer.writeAttribute("class", sclass,
					"styleClass");
			
			if (style != null)
				writer.writeAttribute("style", style, "style");

			
			// alerts container
			writer.write("<div id=\"" + clientId + "_alerts\"></div>");
			// The data-target ties this toolbar to the editor div with the client id; each
			// data-edit attribute names the editing command a button runs.
			writer.write("<div class=\"btn-toolbar editor\" data-role=\"editor-toolbar\" data-target=\"#" + clientId+"\">");
					writer.write("<div class=\"btn-group\">");
					// This font menu is left empty here and filled by the script below, which
					// finds it through the button's title.
					writer.write("<a class=\"btn dropdown-toggle\" data-toggle=\"dropdown\" title=\"字体\"><i class=\"fa fa-font\"></i><b class=\"caret\"></b>");
					writer.write("</a>");
					writer.write("<ul class=\"dropdown-menu\">");
					writer.write("</ul>");
					writer.write("</div>");
					
					writer.write("<div class=\"btn-group\">");
					writer.write("<a class=\"btn dropdown-toggle\" data-toggle=\"dropdown\"" +
							"	title=\"字体大小\"><i class=\"fa fa-text-height\"></i>&nbsp;<b"+
							"	class=\"caret\"></b> </a>");
					writer.write("<ul class=\"dropdown-menu\">");
					writer.write("<li>");
					// Font sizes use the values 5, 3 and 1, each previewed at a matching pixel
					// size.
					writer.write("<a data-edit=\"fontSize 5\">");
							writer.write("<p style=\"font-size: 17px\">Huge	</p> </a>");
						writer.write("</li>");
					writer.write("<li>");
					writer.write("<a data-edit=\"fontSize 3\">");
					writer.write("<p style=\"font-size: 14px\">Normal</p> </a>");
					writer.write("</li>");
					writer.write("<li>");
					writer.write("<a data-edit=\"fontSize 1\">");
					writer.write("<p style=\"font-size: 11px\">	Small</p> </a>");
					writer.write("</li>");
					writer.write("</ul>");
					writer.write("</div>");
					writer.write("<div class=\"btn-group\">");
					writer.write("<a class=\"btn\" data-edit=\"bold\" title=\"加粗 (Ctrl/Cmd+B)\"><i class=\"fa fa-bold\"></i> </a>");
					writer.write("<a class=\"btn\" data-edit=\"italic\" title=\"斜体 (Ctrl/Cmd+I)\"><i class=\"fa fa-italic\"></i> </a>");
					writer.write("<a class=\"btn\" data-edit=\"strikethrough\" title=\"删除线\"><i"+
							"	class=\"fa fa-strikethrough\"></i> </a>");
					writer.write("<a class=\"btn\" data-edit=\"underline\""+
							"	title=\"下划线 (Ctrl/Cmd+U)\"><i class=\"fa fa-underline\"></i>");
					writer.write("</a>");
					writer.write("</div>");
					
					writer.write("<div class=\"btn-group\">");
					writer.write("<a class=\"btn\" data-edit=\"insertunorderedlist\" title=\"符号列表\"><i class=\"fa fa-list-ul\"></i> </a>");
					writer.write("<a class=\"btn\" data-edit=\"insertorderedlist\" title=\"数字列表\"><i"+
									"	class=\"fa fa-list-ol\"></i> </a>");
					writer.write("<a class=\"btn\" data-edit=\"outdent\" title=\"减少缩进 (Shift+Tab)\"><i class=\"fa fa-dedent\"></i>");
					writer.write("</a>");
					writer.write("<a class=\"btn\" data-edit=\"indent\" title=\"缩进 (Tab)\"><i"+
									"	class=\"fa fa-indent\"></i> </a>");
					writer.write("</div>");
					
					writer.write("<div class=\"btn-group\">");
					writer.write("<a class=\"btn\" data-edit=\"justifyleft\" title=\"左对齐 (Ctrl/Cmd+L)\"><i class=\"fa fa-align-left\"></i>");
					writer.write("</a>");
					writer.write("<a class=\"btn\" data-edit=\"justifycenter\""+
							"	title=\"居中 (Ctrl/Cmd+E)\"><i class=\"fa fa-align-center\"></i>"+
								"	</a>");
					writer.write("<a class=\"btn\" data-edit=\"justifyright\""+
						"	title=\"右对齐 (Ctrl/Cmd+R)\"><i"+
						"	class=\"fa fa-align-right\"></i> </a>");
					writer.write("<a class=\"btn\" data-edit=\"justifyfull\" title=\"两段对齐 (Ctrl/Cmd+J)\"><i class=\"fa fa-align-justify\"></i></a>");
					writer.write("</div>");
					
					writer.write("<div class=\"btn-group\">");
					writer.write("<a class=\"btn dropdown-toggle\" data-toggle=\"dropdown\""+
								"	title=\"超链接\"><i class=\"fa fa-link\"></i> </a>");
					writer.write("<div class=\"dropdown-menu input-append\">");
					// Text typed in this input is applied with the createLink command.
					writer.write("<input class=\"span2\" placeholder=\"URL\" type=\"text\" data-edit=\"createLink\" />");
					writer.write("<button class=\"btn\" type=\"button\">"+
										"	Add"+
										"	</button>");
					writer.write("</div>");
					writer.write("<a class=\"btn\" data-edit=\"unlink\" title=\"移除超链接\"><i"+
									"  class=\"fa fa-cut\"></i> </a>");
					writer.write("</div>");

					

					writer.write("<div class=\"btn-group\">");
					writer.write("<a class=\"btn\" title=\"Insert picture (or just drag & drop)\"" +
							"id=\""+clientId+"_pictureBtn\"><i class=\"fa fa-picture-o\"></i> </a>");
					// The file input is laid over the picture button by the magic-overlay script,
					// so clicking the button opens the file chooser and inserts the picked image.
					writer.write("<input type=\"file\" data-role=\"magic-overlay\""+
							"	data-target=\"#"+clientId+"_pictureBtn\" data-edit=\"insertImage\" />");
					writer.write("</div>");
					
					writer.write("<div class=\"btn-group\">"+
					"	<a class=\"btn\" data-edit=\"undo\" title=\"撤销 (Ctrl/Cmd+Z)\"><i"+
					"	class=\"fa fa-undo\"></i> </a>"+
					"	<a class=\"btn\" data-edit=\"redo\" title=\"恢复(Ctrl/Cmd+Y)\"><i"+
					"	class=\"fa fa-repeat\"></i> </a>"+
					"	</div>");
			writer.write("</div>");

			// The editor itself is a div, not a form field, so its own content is never posted;
			// only the hidden textarea below is.
			writer.write("<div id=\"" + clientId +"\" name='"+clientId+"' class=\"editor-wrapper\"  ");
			if (isISC_disabled) {
				writer
						.write(" disabled='"
								+ isISC_disabled
								+ "' ");
			}

			// Any JavaScript event attributes configured on the component are appended to the
			// editor div's open tag.
			String jsEvent = RenderKitUtils.renderISCAttributeForJSEventHtml5(
					context, component);
			if (!FacesUtils.isEmpty(jsEvent)) {
				writer.append(" " + jsEvent);
			}
			writer.write(">");

			if (currentValue != null && currentValue.trim().length() > 0) {// 如果页面提交了值，提交值优先，如果是页面刷新的话，使用默认值
				// Markup written into the editor div is first passed through cleanMarkup, so only
				// the allowlisted tags and attributes reach the page.
				writer.write(cleanMarkup(context, currentValue));
			} else if (defaultValue != null
					&& defaultValue.trim().length() > 0 &&
					!FacesUtils.isPostBack(context)) {
				writer.write(cleanMarkup(context, defaultValue));
			}
			writer.write("</div>");
			// The hidden textarea named client id plus "_hid" carries the editor's HTML on submit
			// and is the only parameter decode reads.
			writer.write("<textarea id='"+clientId+"_hid' name='"+clientId+"_hid'  style=\"display:none;\"");
			if (isISC_disabled) {
				writer
						.write(" disabled='"
								+ isISC_disabled
								+ "'");
			}
			writer.write(">");

			if (currentValue != null && currentValue.trim().length() > 0) {// 如果页面提交了值，使用提交值优先，如果是页面刷新的话，使用默认值

				// The value is escaped so its markup becomes the textarea's text, and markup
				// inside the value cannot end the textarea element early.
				writer.write(escapeText(currentValue));
			} else if (defaultValue != null
					&& defaultValue.trim().length() > 0 &&
					!FacesUtils.isPostBack(context)) {
				writer.write(escapeText(defaultValue));
			}
			writer.write("</textarea>");
			writer.write("</div>");
			
			
			// Everything below runs once the page has loaded.
			writer.write("<script>");
			writer.write("$(document).ready(function() {");
			writer. write(" function initToolbarBootstrapBindings() {");
			writer. write(" var fonts = ['Serif', 'Sans', 'Arial', 'Arial Black', 'Courier',");
			writer. write("'Courier New', 'Comic Sans MS', 'Helvetica', 'Impact', 'Lucida Grande', 'Lucida Sans', 'Tahoma', 'Times',");
			writer. write(" 'Times New Roman', 'Verdana'");
			writer. write(" ],");
				// Fills the empty font menu with one fontName command item per entry in the fonts
				// list.
				writer.write("fontTarget = $('[title=字体]').siblings('.dropdown-menu');");
						writer.write("$.each(fonts, function(idx, fontName) {\n");
							writer.write("fontTarget.append($('<li><a data-edit=\"fontName ' + fontName + '\" style=\"font-family:\\'' + fontName + '\\'\">' + fontName + '</a></li>'));\n");
								writer.write(" });\n");
			writer. write("$('a[title]').tooltip({\n");
			writer. write(" container: 'body'\n");
			writer. write(" });\n");
						// Clicks inside a dropdown's input do not close the menu; a change closes
						// it, and the Escape key clears the input.
						writer.write(" $('.dropdown-menu input').click(function() {");
							writer.write("  return false;");
							writer.write(" })");
                           writer.write(".change(function() {");
							writer.write(" $(this).parent('.dropdown-menu').siblings('.dropdown-toggle').dropdown('toggle');");
						writer.write(" })");
                    writer.write(".keydown('esc', function() {");
                           writer.write("   this.value = '';");
                           writer.write("   $(this).change();");
                    writer.write(" });");
                    
					writer.write(" $('[data-role=magic-overlay]').each(function() {");
						writer.write(" var overlay = $(this),");
							writer.write("  target = $(overlay.data('target'));");
							// Each overlay is made invisible and given the same position and size
							// as its target button, so clicks on the button reach the file input.
							writer.write(" overlay.css('opacity', 0).css('position', 'absolute').offset(target.offset()).width(target.outerWidth()).height(target.outerHeight());");
					writer.write("});");

					// The voice button is placed at the editor's top right when the browser
					// supports speech input, and hidden otherwise.
					writer.write(" if (\"onwebkitspeechchange\" in document.createElement(\"input\")) {");
						writer.write(" var editorOffset = $('#"+clientId+"').offset();");
						
						
						
			            writer.write("$('.voiceBtn').css('position', 'absolute').offset({");
							writer.write(" top: editorOffset.top,");
							writer.write(" left: editorOffset.left + $('#"+clientId+"').innerWidth() - 35");
							writer.write(" });");
            writer.write("} else {");
            writer.write("$('.voiceBtn').hide();");
            writer.write("}");
            writer.write(" }");
           
            
                   // Shows a message for unsupported file types, logs other upload errors to the
                   // console, and adds the alert to this editor's alerts container.
                   writer.write("  function showErrorAlert(reason, detail) {");
                        writer.write("   var msg = '';");
                        writer.write("  if (reason === 'unsupported-file-type') {");
                            writer.write("    msg = \"Unsupported format \" + detail;");
                            writer.write("  } else {");
                            writer.write(" console.log(\"error uploading file\", reason, detail);");
                        writer.write(" }");
                        writer.write(" $('<div class=\"alert\"> <button type=\"button\" class=\"close\" data-dismiss=\"alert\">&times;</button>' +");
                          writer.write(" '<strong>File upload error</strong> ' + msg + ' </div>').prependTo('#"+clientId+"_alerts');\n");
                     writer.write("}");
                    writer.write("initToolbarBootstrapBindings();");
                     writer.write(" $('#"+clientId+"').wysiwyg({");
                    writer.write(" fileUploadError: showErrorAlert");
                  writer.write("});");
                  // Copies the editor's HTML into the hidden textarea on each edit and on blur,
                  // which is how typed content reaches decode.
                  writer.write(" $('#"+clientId+"').on('input blur', function() { $('#"+clientId+"_hid').val($(this).html()); });");
                  writer.write(" window.prettyPrint;");
                  writer.write(" prettyPrint();");
       writer.write("});");
       writer.write("</script>");
		
			
		}
	}
	
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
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


		String clientId = component.getClientId(context);

		Map<String, String> requestMap = context.getExternalContext()
				.getRequestParameterMap();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		String currentEvent = request.getParameter(clientId);
		// The textarea parameter holds the editor's HTML, or null when it was not sent.
		String valuesubmit = requestMap.get(clientId + "_hid");

		setSubmittedValue(component, valuesubmit);

	}
	
	/**
	 * Nothing is written after the editor.
	 */
	@Override
	protected void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {
		
	}
	
	/**
	 * Replaces the five characters &, <, >, " and ' with entities and leaves all others as they
	 * are; e.g. "a<b" becomes "a&lt;b". The string must not be null.
	 */
	private static String escapeText(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The markup of a rich text with only the tags and attributes that the editor writes: scripts, styles, comments, event
	 * handlers and links of other schemes are dropped, the text stays.
	 */
	public static String cleanMarkup(MFacesContext context, String html) {
		// The request URL is the base URI against which relative links and image sources are
		// resolved when checked against the allowlist, and preserveRelativeLinks keeps them
		// relative in the output.
		String page = ((HttpServletRequest) context.getExternalContext().getRequest()).getRequestURL().toString();
		// Turning off pretty printing keeps the markup's own whitespace instead of reindenting it.
		return Jsoup.clean(html, page, MARKUP, new Document.OutputSettings().prettyPrint(false));
	}

	/**
	 * 获取皮肤值参数
	 */
	private String getSkin(String theme){
		// Maps a theme name to a skin name, falling back to "kama" for null or unknown themes;
		// e.g. "Simplicity" gives "office2003", "Fleet" gives "kama" and "TreeForg" gives "v2".
		String skin="kama";
		if(theme!=null){
			if("EnterpriseBlue".equals(theme)||"Simplicity".equals(theme)||"SliverWave".equals(theme)){
				skin="office2003";
			}
			if("Enterprise".equals(theme)||"Graphite".equals(theme)||"Fleet".equals(theme)||"Basic".equals(theme)){
				skin="kama";
			}
			if("TreeForg".equals(theme)){
				skin="v2";
			}
		}
		return skin;
	}
}
