/*
 * Renders a split line in the form designer as an isc.MDInnerHtml widget. Its contents hold a
 * design-time mask followed by a full-width, 40-pixel-high div that shows the title in a label.
 * encodeBegin builds the whole script and escapes the title through encodeTitle. It then registers
 * the widget with isc.MH.addComponent under its visible parent at its visible index and writes
 * everything in one call.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.model.component.layout.SplitLine;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class SplitLineRender extends BaseRenderer {
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = null;
		
		if (context == null) {
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		
		writer = context.getResponseWriter();
		assert (writer != null);
		
		SplitLine splitLine = (SplitLine) component;
		String clientId = splitLine.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDInnerHtml.create({");
		// ID takes itemID, which is also written as a bare identifier in the addComponent call; id
		// and name take clientId, all double-quoted.
		componentJS.append((new StringBuilder("ID:\"")).append(itemID).append("\"").toString());
		componentJS.append((new StringBuilder(",id:\"")).append(clientId).append("\"").toString());
		componentJS.append((new StringBuilder(",name:\"")).append(clientId).append("\"").toString());
		componentJS.append(",isMDComponent:true");
		componentJS.append((new StringBuilder(",componentType:'")).append(component.getTagName()).append("'")
				.toString());
		
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append((new StringBuilder(",position:\"")).append(position).append("\"").toString());
		String componentWidth = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, InnerHtml.EDITOR_TYPE,
				"width");
		String componentHeight = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, InnerHtml.EDITOR_TYPE,
				"height");
		// Width and height are written as the fixed values 100% and 40, matching the 40px height
		// and line-height of the div placed in contents.
		componentJS.append(",width:'100%'");
		componentJS.append(",height:40");
		
		StringBuffer contentsSB = new StringBuffer();
		contentsSB.append(RenderKitUtils.getComponentMaskForDesigntime());
		// The HTML uses only single-quoted attributes because the whole contents string is placed
		// inside double quotes at the contents property.
		contentsSB
				.append("<div class='form-group col-md-12 formItem' style='width:100%;height:40px;line-height:40px;border-bottom:1px solid #cccccc;background-color: white;'><label class='splitLine-font'>");
		// A null title is encoded as an empty string, so the label is left empty.
		contentsSB.append(encodeTitle(splitLine.getTitle())).append("</label></div>");
		componentJS.append((new StringBuilder(",contents:\"")).append(contentsSB.toString()).append("\"").toString());
		componentJS.append("});");
		
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		
		writer.write(componentJS.toString());
		
	}
	
	/**
	 * Escapes a title for both HTML and a double-quoted script string. The backslash becomes an
	 * entity and line breaks become escape sequences, so no character can end the string early.
	 * For example, a<"b" gives a&lt;&quot;b&quot;.
	 */
	private static String encodeTitle(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '\\': sb.append("&#92;"); break;
				// A newline becomes the two characters backslash and n, which the script string
				// turns back into a line break; for example Line, newline, A&B yields
				// Line\nA&amp;B.
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				// U+2028 and U+2029 end a line inside older JavaScript string literals, so they
				// are written as escape sequences too.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
