/*
 * Renders a dialog component for the HTML5 runtime mostly as generated JavaScript rather than
 * markup. On a full (non-Ajax) request, encodeBegin builds one script block, sent to the context's
 * JS writer, that defines a parameter helper and an "<id>Open(data)" function opening an iframe
 * layer, or handing its options to a target dialog. encodeEnd, also skipped on Ajax requests,
 * closes the centering wrapper when needed, writes scripts hiding header and footer control divs
 * when the header is hidden, and appends the callback script chosen by a CallbackDialog child. The
 * remaining string builders assemble header, footer, content and padding fragments of a window
 * configuration.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.component.layout.FooterControl;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.PanelContent;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.runtime.layout.AddWrapLayoutRenderer;
import com.gallarel.form.render.util.DialogRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class DialogRenderer extends AddWrapLayoutRenderer {

	List<String> middleExcludes;

	@Override
	protected String getLocalName() {
		return "div";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		// Nothing is written when RenderKitUtils decides this component is not to be rendered in
		// the current pass.
		Boolean addToParent = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (addToParent == false) {
			return;
		}

		// On an Ajax request no script is produced here, so the open function is only defined
		// during a full page render.
		if (!AjaxUtils.isAjaxRequest(context)) {
			beforeProcess(context, component);
		}
	}

	/**
	 * Stores a ready-made CSS string in the "middleStyle" attribute; for left=10 and top=20 it
	 * becomes "MARGIN-RIGHT: auto;MARGIN-LEFT: auto;position:absolute;left:10%;top:20%".
	 */
	protected void addMiddleStyle(MUIComponent component) {
		component.getAttributes().put(
				"middleStyle",
				new StringBuffer("MARGIN-RIGHT: auto;MARGIN-LEFT: auto;position:absolute;")
						.append("left").append(":")
						.append(getAttributeIntValue(component, "left")).append("%;")
						.append("top").append(":")
						.append(getAttributeIntValue(component, "top")).append("%").toString());
	}

	/**
	 * Centering is driven by the boolean "middle" attribute, read through RendererHelper.
	 */
	protected boolean componentIsCenter(MUIComponent component) {
		return RendererHelper
				.getAttibuteBooleanValue(component.getAttributes(), "middle");
	}

	/**
	 * Opens the wrapper element named by getAddTagName with the style from builderAddTagStyle;
	 * endProcessComponentCenter must close the same tag name so the markup stays balanced.
	 */
	protected void beginProcessComponentCenter(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		writer.startElement(getAddTagName(), component);
		writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer),
				builderAddTagStyle(component), "style");
	}

	protected void endProcessComponentCenter(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		writer.endElement(getAddTagName());
	}

	/**
	 * Always returns the fixed string "text-valign:center;position:relative".
	 */
	protected String builderAddTagStyle(MUIComponent component) {
		String style = new StringBuffer("text-valign")
				.append(":")
				.append("center").append(";").append("position")
				.append(":").append("relative").toString();
		return style;
	}

	protected String getAddTagName() {
		return "div";
	}

	/**
	 * Scans every child, so with several CallbackDialog children the last one wins; with none the
	 * result is an empty string.
	 */
	private String getCallbackFunction(MFacesContext context, Dialog dialog) {

		CallbackDialog callbackDialog = null;
		Iterator iter = dialog.getChildren().iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof CallbackDialog) {
				callbackDialog = (CallbackDialog) component;
			}
		}

		if (callbackDialog == null) {
			return "";
		}

		// The four built-in method names map to dedicated DialogRenderHelper generators; any other
		// non-blank name is treated as user defined, while a null or blank name yields "".
		String method = callbackDialog.getMethod();

		String dialogId = dialog.getClientId(context);

		if ("updateObj2Obj".equals(method)) {
			String content = DialogRenderHelper.getUpdateObj2ObjFuncForHtml5(dialog,
					callbackDialog, dialogId);
			return content;
		} else if ("updateObj2List".equals(method)) {
			String content = DialogRenderHelper.getUpdateObj2ListFunc(dialog, callbackDialog,
					dialogId);
			return content;
		} else if ("createObj2List".equals(method)) {
			String content = DialogRenderHelper.getCreateObj2ListFunc(dialog, callbackDialog,
					dialogId);
			return content;
		} else if ("createList2List".equals(method)) {
			String content = DialogRenderHelper.getCreateList2ListFunc(dialog, callbackDialog,
					dialogId);
			return content;
		} else if (method != null && method.trim().length() > 0) {
			String content = DialogRenderHelper.getUserDefinedFunc(dialog, callbackDialog,
					dialogId);
			return content;
		}

		return "";

	}

	/**
	 * The generated open function calls "getParamsFor" plus the component id, so this helper's
	 * output is appended ahead of it in the same script block.
	 */
	private String getDialogParamsFunction(MFacesContext context, Dialog dialog) {

		return DialogRenderHelper.getDialogParamsFunction(context, dialog,
				dialog.getClientId(context));

	}

	private void beforeProcess(MFacesContext context, MUIComponent component) throws IOException {

		Dialog dialog = (Dialog) component;
		List children = component.getChildren();

		HeaderControl headerControl = null;

		FooterControl footerControl = null;

		PanelContent windowContent = null;

		// The last child of each kind found replaces any earlier one of the same kind.
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			MUIComponent uicom = (MUIComponent) iter.next();
			if (uicom instanceof HeaderControl) {
				headerControl = (HeaderControl) uicom;
			} else if (uicom instanceof FooterControl) {
				footerControl = (FooterControl) uicom;
			} else if (uicom instanceof PanelContent) {
				windowContent = (PanelContent) uicom;
			}
		}

		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();

		// JavaScript names are built from the plain component id, not the client id; id "dlg1"
		// yields "var dlg1Var=null;" and "function dlg1Open(data){".
		String clientId = component.getId();

		String matrixid = RenderKitUtils.getMatrixComponentID(clientId);

		Boolean isTopBody = false;

		String addParentStr = null;
		addParentStr = RenderKitUtils.addToParentLayoutPanel(component, context);

		StringBuffer componentJS = new StringBuffer();

		componentJS.append("<script>\n");

		boolean isDialog = true;

		String dialogParamsFun = getDialogParamsFunction(context, dialog);

		componentJS.append(dialogParamsFun);

		String targetDialog = dialog.getTargetDialog();

		componentJS.append("var " + clientId + "Var=null;");

		// With a target dialog, the layer options are stored for that dialog and shown through it
		if ((null != targetDialog) && (targetDialog.trim().length() > 0)) {

			// In this branch the open function fills a global "<target>Var" object with layer
			// options and then calls Matrix.showWindow with the target's name, instead of opening
			// a layer itself.
			componentJS.append("var " + targetDialog + "Var={};");

			componentJS.append("function " + clientId + "Open(data){");

			componentJS.append("var params=getParamsFor" + clientId
					+ "();");

			componentJS.append(targetDialog + "Var={");
			componentJS.append("id:'" + clientId + "',");
			componentJS.append("type : 2,");
			String title = dialog.getTitle();
			// The title is looked up as a resource key first; a null or blank result still emits
			// an empty title entry so the option list keeps its shape.
			title = Messages.getResourceString(title);
			if ((title != null) && (title.trim().length() > 0)) {
				componentJS.append("title : ['" + title + "'],");
			} else {
				componentJS.append("title : [''],");
			}

			componentJS.append("closeBtn : 2,");

			componentJS.append("closeBtn : 1,");
			componentJS.append("shadeClose: false,");

			// Width and height come from the component style; a missing or blank value defaults to
			// "50%", giving "area : [ '50%', '50%' ]" when neither is set.
			String height = RenderKitUtils.getComponentStyleAttr(component, "height");

			if ((null == height) || (height.trim().length() == 0)) {
				height = "50%";
			}

			String width = RenderKitUtils.getComponentStyleAttr(component, "width");

			if ((null == width) || (width.trim().length() == 0)) {
				width = "50%";
			}

			// No trailing comma is written here, which is why the content entry below begins with
			// one.
			componentJS.append("area : [ '" + width + "', '"
					+ height + "' ]");

			String src = dialog.getSrc();

			if (!FacesUtils.isEmpty(src)) {
				// After encoding, iframewindowid is joined with "&" if the URL already has a
				// query, else with "?"; if "/page.jsp" comes back unchanged and the id is dlg1,
				// the final URL is "/page.jsp?iframewindowid=dlg1&mHtml5Flag=true".
				src = RenderKitUtils.encodeResourceURL(context, src);

				if (src.contains("?")) {
					src = src.concat("&iframewindowid=" + clientId);
				} else {
					src = src.concat("?iframewindowid=" + clientId);
				}

				// URLs containing "TabUserSelect" do not get the mHtml5Flag parameter.
				if (!src.contains("TabUserSelect")) {
					if (src.contains("?")) {
						src = src.concat("&mHtml5Flag=true");
					} else {
						src = src.concat("?mHtml5Flag=true");
					}
				}

				// The content is a JavaScript expression: the quoted URL concatenated at run time
				// with the string returned by the params function.
				componentJS.append(",content : '" + src + "'+params");
			} else {
				componentJS.append(",content : ''");
			}

			componentJS.append("};");

			componentJS.append("Matrix.showWindow(\"" + targetDialog
					+ "\");");

			componentJS.append("}");

		} else {
			// Here the open function records its argument as layer.target and, if data carries a
			// "<id>Var" property that is neither null nor the string 'null', opens the layer with
			// those stored options instead of the literal built below.
			componentJS.append("function " + clientId + "Open(data){");

			componentJS.append("layer.target=data;");

			componentJS.append("var params=getParamsFor" + clientId
					+ "();");

			componentJS.append("if(data." + clientId + "Var!=null"
					+ "&&" + "data." + clientId + "Var!='null'){");

			componentJS.append(
					" var pageii = layer.open(data." + clientId
							+ "Var);");

			componentJS.append("}else{");

			componentJS.append(" var pageii = layer.open({");
			componentJS.append("id:'" + clientId + "',");
			componentJS.append("type : 2,");
			String title = dialog.getTitle();
			title = Messages.getResourceString(title);
			if ((title != null) && (title.trim().length() > 0)) {
				componentJS.append("title : ['" + title + "'],");
			} else {
				componentJS.append("title : [''],");
			}

			// Mobile and desktop use different visible close-button styles (2 and 1); hiding the
			// button writes 0 in both cases.
			if (RenderKitUtils.isMobile()) {
				if (dialog.isShowCloseButton()) {
					componentJS.append("closeBtn : 2,");
				} else {
					componentJS.append("closeBtn : 0,");
				}
			} else {
				if (dialog.isShowCloseButton()) {
					componentJS.append("closeBtn : 1,");
				} else {
					componentJS.append("closeBtn : 0,");
				}
			}

			componentJS.append("shadeClose: false,");

			String height = RenderKitUtils.getComponentStyleAttr(component, "height");

			if ((null == height) || (height.trim().length() == 0)) {
				height = "50%";
			}

			String width = RenderKitUtils.getComponentStyleAttr(component, "width");

			if ((null == width) || (width.trim().length() == 0)) {
				width = "50%";
			}

			componentJS.append("area : [ '" + width + "', '"
					+ height + "' ]");

			String src = dialog.getSrc();

			if (!FacesUtils.isEmpty(src)) {
				src = RenderKitUtils.encodeResourceURL(context, src);

				if (src.contains("?")) {
					src = src.concat("&iframewindowid=" + clientId);
				} else {
					src = src.concat("?iframewindowid=" + clientId);
				}

				if (!src.contains("TabUserSelect")) {
					if (src.contains("?")) {
						src = src.concat("&mHtml5Flag=true");
					} else {
						src = src.concat("?mHtml5Flag=true");
					}
				}

				componentJS.append(",content : '" + src + "'+params");
			} else {
				componentJS.append(",content : ''");
			}
			// Closes, in order, the layer.open call, the else block and the open function.
			componentJS.append("});");

			componentJS.append("}");

			componentJS.append("}");
		}
		componentJS.append("</script>");
		// The whole script goes to the JS writer, not to the main response writer.
		jsWriter.write(componentJS.toString());
	}

	/**
	 * Entries are added in a fixed order (icon, label, header flow, minimize, maximize, close)
	 * with commas only between them; showing just title and close gives
	 * ",headerControls:["headerLabel","closeButton"]", and showing nothing gives
	 * ",headerControls:[]".
	 */
	private String getHeaderControl(MFacesContext context, UITitlePanel titlePanel,
			HeaderControl headerControl) {
		StringBuffer headerInfo = new StringBuffer();
		boolean showHeaderIcon = titlePanel.isShowHeaderIcon();
		if (showHeaderIcon) {
			headerInfo.append("\"headerIcon\"");
		}

		boolean showTitle = titlePanel.isShowTitle();
		if (showTitle) {
			if (headerInfo.length() > 0) {
				headerInfo.append(",");
			}
			headerInfo.append("\"headerLabel\"");
		}

		if (headerControl != null && headerControl.getChildCount() > 0) {
			if (headerInfo.length() > 0) {
				headerInfo.append(",");
			}
			// The header control's children are expected inside a div whose id is its client id
			// plus "_div"; encodeEnd hides that same id.
			headerInfo.append("isc.MatrixHTMLFlow.create({ID:\"");
			headerInfo.append(RenderKitUtils.getMatrixComponentID(headerControl
					.getClientId(context)));
			headerInfo.append("\",contents:\"<div id='");
			headerInfo.append(headerControl.getClientId(context) + "_div");
			headerInfo.append("' style='text-align:right;margin-top:-1px;' >\"})");
		}

		boolean showMinimizeButton = titlePanel.isShowMinimizeButton();
		if (showMinimizeButton) {
			if (headerInfo.length() > 0) {
				headerInfo.append(",");
			}
			headerInfo.append("\"minimizeButton\"");
		}

		boolean showMaximizeButton = titlePanel.isShowMaximizeButton();
		if (showMaximizeButton) {
			if (headerInfo.length() > 0) {
				headerInfo.append(",");
			}
			headerInfo.append("\"maximizeButton\"");
		}

		boolean showCloseButton = titlePanel.isShowCloseButton();
		if (showCloseButton) {
			if (headerInfo.length() > 0) {
				headerInfo.append(",");
			}
			headerInfo.append("\"closeButton\"");
		}

		return ",headerControls:[" + headerInfo.toString() + "]";
	}

	/**
	 * Wraps the dialog's raw src, not passed through encodeResourceURL, in an iframe inside a
	 * single HTMLFlow item; the style attribute is only written when some padding is configured.
	 */
	private String getContentInfo(MFacesContext context, Dialog dialog, PanelContent panelContent) {
		String clientId = panelContent.getClientId(context);
		String marginStyle = getMarginStyle(dialog);
		StringBuffer divSB = new StringBuffer();
		divSB.append(",items : [");
		divSB.append("isc.MatrixHTMLFlow.create({ID:\"");
		divSB.append(RenderKitUtils.getMatrixComponentID(clientId));
		divSB.append("\",contents:\"");
		divSB.append("<iframe src='");
		divSB.append(dialog.getSrc());
		divSB.append("'");
		if (!FacesUtils.isEmpty(marginStyle)) {
			divSB.append(" style='width:100%;height:100%;overflow:auto;"
					+ marginStyle + "'");
		}
		divSB.append("/>\"");
		divSB.append("})");
		divSB.append(" ]");
		return divSB.toString();
	}

	/**
	 * Each positive margin adds ";padding-x:N" with no unit, so bottom 5 and left 10 give
	 * ";padding-bottom:5;padding-left:10"; because CSS applies later declarations last, a general
	 * padding overrides bottom and left, and right and top then override it.
	 */
	private String getMarginStyle(UITitlePanel titlePanel) {
		StringBuffer styleSB = new StringBuffer();
		Integer layoutBottomMargin = titlePanel.getLayoutBottomMargin();
		if (layoutBottomMargin != null && layoutBottomMargin.intValue() > 0) {
			styleSB.append(";padding-bottom:" + layoutBottomMargin);
		}
		Integer layoutLeftMargin = titlePanel.getLayoutLeftMargin();
		if (layoutLeftMargin != null && layoutLeftMargin.intValue() > 0) {
			styleSB.append(";padding-left:" + layoutLeftMargin);
		}
		Integer layoutMargin = titlePanel.getLayoutMargin();
		if (layoutMargin != null && layoutMargin.intValue() > 0) {
			styleSB.append(";padding:" + layoutMargin);
		}
		Integer layoutRightMargin = titlePanel.getLayoutRightMargin();
		if (layoutRightMargin != null && layoutRightMargin.intValue() > 0) {
			styleSB.append(";padding-right:" + layoutRightMargin);
		}
		Integer layoutTopMargin = titlePanel.getLayoutTopMargin();
		if (layoutTopMargin != null && layoutTopMargin.intValue() > 0) {
			styleSB.append(";padding-top:" + layoutTopMargin);
		}
		return styleSB.toString();
	}

	/**
	 * Returns an empty string unless a footer control with at least one child exists.
	 */
	private String getFooterControl(MFacesContext context, UITitlePanel titlePanel,
			FooterControl footerControl) {
		StringBuffer footerInfo = new StringBuffer();

		if (footerControl != null && footerControl.getChildCount() > 0) {
			Boolean showFooter = titlePanel.isShowFooter();
			// showFooter:true is only forced when the panel leaves the flag unset (null).
			if (showFooter == null) {
				footerInfo.append(",showFooter:true");
			}

			// A configured footer height is emitted as a quoted string; otherwise a numeric 22 is
			// used.
			if (!FacesUtils.isEmpty(titlePanel.getFooterHeight())) {
				footerInfo.append(",footerHeight:\""
						+ titlePanel.getFooterHeight() + "\"");
			} else {
				footerInfo.append(",footerHeight: ").append(22);
			}

			footerInfo.append(",footerControls : [");

			// The optional spacer goes before the footer flow and the optional resizer after it.
			if (titlePanel.isShowFooterSpacer()) {
				footerInfo.append("\"spacer\"");
				footerInfo.append(",");
			}

			footerInfo.append("isc.MatrixHTMLFlow.create({ID:\"");
			footerInfo.append(RenderKitUtils.getMatrixComponentID(footerControl
					.getClientId(context)));
			footerInfo.append("\",contents:\"<div id='");
			footerInfo.append(footerControl.getClientId(context) + "_div");
			footerInfo.append("' />\"})");

			if (titlePanel.isShowFooterResizer()) {
				footerInfo.append(",\"resizer\"");
			}
			footerInfo.append(" ]");
		}
		return footerInfo.toString();
	}

	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {

		if (!AjaxUtils.isAjaxRequest(context)) {
			// The centering wrapper is closed only for a centered component outside absolute
			// layout.
			if (!isAbsoluteLayout(component) && componentIsCenter(component)) {
				endProcessComponentCenter(context, component);
			}

			// The component must be castable to both UITitlePanel here and Dialog further down,
			// otherwise a ClassCastException is thrown.
			UITitlePanel titlePanel = (UITitlePanel) component;

			String clientId = component.getId();
			String matrixid = RenderKitUtils.getMatrixComponentID(clientId);

			MResponseWriter writer = context.getResponseWriter();
			boolean isDialog = true;

			titlePanel.isAutoDraw();
			List children = titlePanel.getChildren();

			// Hide the header and footer control divs when the header is not shown
			if (!titlePanel.isShowHeader()) {
				Iterator iter = children.iterator();
				while (iter.hasNext()) {
					MUIComponent uicom = (MUIComponent) iter.next();
					if (uicom instanceof HeaderControl) {
						HeaderControl headerControl = (HeaderControl) uicom;
						if (headerControl != null && headerControl.getChildCount() > 0) {
							// The script checks getElementById first, so a div that is absent from
							// the page causes no script error.
							String displayId = headerControl.getClientId(context) + "_div";
							writer.write("<script>");
							writer.write("if(document.getElementById('"
									+ displayId + "'))" +
											"document.getElementById('" + displayId +
											"').style.display='none';");
							writer.write("</script>");
						}
					}
				}
			}

			// Footer divs are hidden under the same header flag, using the same "_div" id
			// convention.
			if (!titlePanel.isShowHeader()) {
				Iterator iter = children.iterator();
				while (iter.hasNext()) {
					MUIComponent uicom = (MUIComponent) iter.next();
					if (uicom instanceof FooterControl) {
						FooterControl footerControl = (FooterControl) uicom;
						if (footerControl != null && footerControl.getChildCount() > 0) {
							String displayId = footerControl.getClientId(context) + "_div";
							writer.write("<script>");
							writer.write("if(document.getElementById('"
									+ displayId + "'))" +
											"document.getElementById('" + displayId +
											"').style.display='none';");
							writer.write("</script>");
						}
					}
				}
			}

			String callbackFunc = getCallbackFunction(context, (Dialog) component);

			// The callback script is written only when it is non-blank and not the literal text
			// "null".
			if (callbackFunc != null && callbackFunc.trim().length() > 0
					&& !("null".equalsIgnoreCase(callbackFunc))) {
				writer.write("<script>");
				writer.write(callbackFunc);
				writer.write("</script>");
			}

		}
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException {
		// Wrapping is delegated entirely to RendererHelper with the flag set to true.
		RendererHelper.encodeBeginWrap(context, component, true);
	}

}
