/*
 * Renders a table layout as one JavaScript snippet instead of markup. The snippet calls
 * isc.MDTable.create, whose contents property carries an HTML table string built from the
 * component's UITr and UITd children. It then calls isc.MH.addComponent to attach the new object
 * under its parent at a given index. encodeBegin does all the writing and encodeEnd emits nothing,
 * so rows and cells appear only through the HTML skeleton built here, with each td empty and
 * tagged with ids tying it back to its component.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class UITableLayoutRenderer extends BasicLayoutRenderer {
	/**
	 * Takes the first two entries of the inherited excludes and adds two table-specific attribute
	 * names; this runs after the superclass constructor, so excludes must already be filled by
	 * then.
	 */
	String[] tableExcludes = { this.excludes[0], this.excludes[1], "linecolor", "realLine" };

	List<String> excludesStyleProperty;

	@Override
	protected String getLocalName() {
		return "table";
	}

	/**
	 * Throws NullPointerException with a localized message for a null context or component, and
	 * writes nothing at all for a table with no children.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = null;
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

		// An empty table produces no script, so no client object is created or attached to its
		// parent.
		if (component.getChildCount() == 0) {
			return;
		}

		writer = context.getResponseWriter();
		assert (writer != null);

		UITableLayout table = (UITableLayout) component;
		String clientId = table.getClientId(context);
		// itemID names the client-side object, while clientId is reused for id, name and, with a
		// "_table" suffix, for the HTML table id that renderTableContents writes, so those two
		// places must stay in step.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDTable.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",tableId:\"" + clientId + "_table" + "\"");
		componentJS.append(",componentType:\"" + component.getTagName() + "\"");
		componentJS.append(",autoDraw:false");
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		componentJS.append(",isMDComponent:true");
		// Width and height are appended unquoted, so the value from getComponentSizeValue enters
		// the script as a raw expression; each is skipped when empty, and hasInitHeight is set
		// only alongside an explicit height.
		String width = RenderKitUtils.getComponentSizeValue(component, "width");
		String height = RenderKitUtils.getComponentSizeValue(component, "height");
		if (!FacesUtils.isEmpty(width)) {
			componentJS.append(",width:" + width);
		}
		if (!FacesUtils.isEmpty(height)) {
			componentJS.append(",height:" + height);
			componentJS.append(",hasInitHeight:true");
		}
		// The table HTML sits inside a double-quoted string, which is why renderTableContents
		// quotes every attribute with single quotes.
		componentJS.append(",contents:\"" + renderTableContents(context, table) + "\"");

		componentJS.append("});");

		// parentID is written unquoted as a reference, and index is the position among the
		// parent's visible children.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());

	}

	/**
	 * Walks two levels: direct children that are UITr become rows, and each row's direct UITd
	 * children become empty cells. Other child types, and anything under a cell, produce no
	 * output. For example, one row with two cells yields <table ...><tr id='...'><td ...></td><td
	 * ...></td></tr></table>.
	 */
	private String renderTableContents(MFacesContext context, UITableLayout table) {
		StringBuffer contents = new StringBuffer();
		String tableClientId = table.getClientId(context);

		contents.append("<table");
		contents.append(" id='" + tableClientId + "_table'");
		String tableStyleClass = table.getStyleClass();
		if (tableStyleClass != null && tableStyleClass.trim().length() > 0) {
			contents.append(" class='" + tableStyleClass + "'");
		}
		// A non-blank style gets ";width:100%;" appended, so "color:red" becomes
		// style='color:red;width:100%;'; a null or blank style yields only width:100%.
		String tableStyle = table.getStyle();
		if (tableStyle != null && tableStyle.trim().length() > 0) {
			contents.append(" style='" + tableStyle + ";width:100%;' ");
		} else {
			contents.append(" style='width:100%;' ");
		}
		contents.append(" style='width:100%;' ");
		// These three attributes are written whenever non-null, even when empty.
		if (table.getBordercolor() != null) {
			contents.append(" bordercolor='" + table.getBordercolor() + "'");
		}
		if (table.getBackground() != null) {
			contents.append(" background='" + table.getBackground() + "'");
		}
		if (table.getBgcolor() != null) {
			contents.append(" bgcolor='" + table.getBgcolor() + "'");
		}
		contents.append(">");

		List trs = table.getChildren();
		if (trs != null && trs.size() > 0) {
			Iterator trIt = trs.iterator();
			while (trIt.hasNext()) {
				Object trObj = trIt.next();
				// Children that are not UITr are passed over without any output.
				if (trObj != null && trObj instanceof UITr) {
					UITr tr = (UITr) trObj;
					contents.append("<tr");
					contents.append(" id='" + tr.getClientId(context) + "'");
					String trStyleClass = tr.getStyleClass();
					if (trStyleClass != null && trStyleClass.trim().length() > 0) {
						contents.append(" class='" + trStyleClass + "'");
					}
					String trStyle = tr.getStyle();
					if (trStyle != null && trStyle.trim().length() > 0) {
						contents.append(" style='" + trStyle + "'");
					}
					contents.append(">");
					List tds = tr.getChildren();
					if (tds != null && tds.size() > 0) {
						Iterator tdIt = tds.iterator();
						while (tdIt.hasNext()) {
							Object tdObj = tdIt.next();
							if (tdObj != null && tdObj instanceof UITd) {
								UITd td = (UITd) tdObj;
								String clientId = td.getClientId(context);
								contents.append("<td");
								// The cell id is clientId plus "_td", and eventProxy carries the
								// matrix component ID derived from the same clientId, the same
								// form used for ID: in the create scripts.
								contents.append(" id='" + clientId + "_td' ");
								contents.append(" eventProxy='" + RenderKitUtils.getMatrixComponentID(clientId) + "'");
								String tdStyle = td.getStyle();
								// A blank style becomes an empty string so the fixed margin and
								// padding prefix is always written; for example "height:40px"
								// gives style='margin:0px;padding:0;height:40px'.
								if (tdStyle == null || tdStyle.trim().length() == 0)
									tdStyle = "";

								String tdStyleClass = td.getStyleClass();
								if (tdStyleClass != null && tdStyleClass.trim().length() > 0) {
									contents.append(" class='" + tdStyleClass.toString() + "'");
								}
								String style = "margin:0px;padding:0;";

								contents.append(" style='" + style + tdStyle + "'");
								// rowSpan and colSpan are copied only when set, so an unset cell
								// spans one row and one column by HTML default.
								if (td.getRowspan() != null) {
									contents.append(" rowSpan='" + td.getRowspan() + "'");
								}
								if (td.getColspan() != null) {
									contents.append(" colSpan='" + td.getColspan() + "'");
								}
								if (td.getBordercolor() != null) {
									contents.append(" bordercolor='" + td.getBordercolor() + "'");
								}
								if (td.getBackground() != null) {
									contents.append(" background='" + td.getBackground() + "'");
								}
								if (td.getBgcolor() != null) {
									contents.append(" bgcolor='" + td.getBgcolor() + "'");
								}
								// Cells are closed at once with no content; the td's own children
								// are not rendered into this string.
								contents.append(">");
								contents.append("</td>");
							}
						}
					}
					contents.append("</tr>");
				}
			}
		}
		contents.append("</table>");
		return contents.toString();
	}

	/**
	 * Empty because the whole table, closing tag included, is written as one script in
	 * encodeBegin.
	 */
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {

	}

}
