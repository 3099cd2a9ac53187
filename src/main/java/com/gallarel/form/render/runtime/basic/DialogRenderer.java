/*
 * Renders a Dialog component as client-side script instead of HTML markup. On a non-Ajax request,
 * encodeBegin scans the children for header, footer and content parts. It then writes one <script>
 * holding the dialog params function, an isc.Window.create call and any script that attaches the
 * window to its parent layout. encodeEnd, again only outside Ajax, closes the centering element
 * when one applies and writes JS-writer scripts: one hides the window, and others hide the header
 * or footer divs that the create call's controls refer to by clientId+"_div". On every request it
 * then writes the callback script chosen by a CallbackDialog child.
 */
package com.gallarel.form.render.runtime.basic;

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

public class DialogRenderer extends AddWrapLayoutRenderer
{
	
	List<String> middleExcludes;

	@Override
	protected String getLocalName()
	{
		return "div";
	}

	/**
	 * Writes nothing when the component is not to be rendered, and also nothing on Ajax requests,
	 * so the window script is produced only on full page renders.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
	{
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered)
			return;
		
		if (!AjaxUtils.isAjaxRequest(context))
		{
			beforeProcess(context, component);
		}
	}
	
	/**
	 * Stores a "middleStyle" attribute built from the integer left and top attributes as
	 * percentages; e.g. left 10 and top 20 give "MARGIN-RIGHT: auto;MARGIN-LEFT:
	 * auto;position:absolute;left:10%;top:20%".
	 */
	protected void addMiddleStyle(MUIComponent component)
	{
		component.getAttributes()
				.put("middleStyle",
					new StringBuffer("MARGIN-RIGHT: auto;MARGIN-LEFT: auto;")
							.append("position:absolute;")
							.append("left")
							.append(":")
							.append(getAttributeIntValue(component, "left"))
							.append("%;")
							.append("top")
							.append(":")
							.append(getAttributeIntValue(component, "top"))
							.append("%").toString());
	}

	/**
	 * The boolean "middle" attribute decides, together with isAbsoluteLayout, whether encodeEnd
	 * closes the centering element.
	 */
	protected boolean componentIsCenter(MUIComponent component)
	{
		return RendererHelper.getAttibuteBooleanValue(component.getAttributes(),
				"middle");
	}

	/**
	 * Opens the centering element with the fixed style from builderAddTagStyle;
	 * endProcessComponentCenter must close it with the same getAddTagName value or the markup
	 * nests wrongly.
	 */
	protected void beginProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException
	{
		MResponseWriter writer = context.getResponseWriter();
		writer.startElement(getAddTagName(), component);
		writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer),
				builderAddTagStyle(component), "style");
	}

	protected void endProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException
	{
		MResponseWriter writer = context.getResponseWriter();
		writer.endElement(getAddTagName());
	}

	protected String builderAddTagStyle(MUIComponent component)
	{
		
		// Always yields "text-valign:center;position:relative", whatever the component holds.
		String style = new StringBuffer("text-valign").append(":")
				.append("center").append(";").append("position").append(":")
				.append("relative").toString();
		return style;
	}

	protected String getAddTagName()
	{
		return "div";
	}
	
	/**
	 * Scans all children, so when several CallbackDialog children exist the last one wins. The
	 * four known method names each map to their own DialogRenderHelper builder, and any other
	 * non-blank name uses the user-defined builder. No CallbackDialog, or a null or blank method,
	 * gives "". Comparing literal-first lets a null method fall through to the blank check instead
	 * of throwing.
	 */
	private String getCallbackFunction(MFacesContext context,Dialog panel)
	{
		CallbackDialog callbackPanel = null;
		Iterator iter = panel.getChildren().iterator();
		while(iter.hasNext())
		{
			MUIComponent component = (MUIComponent)iter.next();
			if(component instanceof CallbackDialog)
			{
				callbackPanel = (CallbackDialog)component;
			}
		}
		if(callbackPanel==null)
			return "";
		String method = callbackPanel.getMethod();
		
		String panelId = panel.getClientId(context);
		
		if ("updateObj2Obj".equals(method))
		{
			return DialogRenderHelper.getUpdateObj2ObjFunc(panel,callbackPanel, panelId);
		}
		else if ("updateObj2List".equals(method))
		{
			return DialogRenderHelper.getUpdateObj2ListFunc(panel,callbackPanel, panelId);
		}
		else if ("createObj2List".equals(method))
		{
			return DialogRenderHelper.getCreateObj2ListFunc(panel,callbackPanel, panelId);
		}
		else if ("createList2List".equals(method))
		{
			return DialogRenderHelper.getCreateList2ListFunc(panel,callbackPanel, panelId);
		}
		
		else if(method!=null&&method.trim().length()>0)
		{
			return DialogRenderHelper.getUserDefinedFunc(panel,callbackPanel, panelId);
		}
		
		return "";
	}
	
	/**
	 * Uses the client id, not the plain id, as the panel id handed to the helper.
	 */
	private String getDialogParamsFunction(MFacesContext context,Dialog panel)
	{
		String panelId =  panel.getClientId(context);
		return DialogRenderHelper.getDialogParamsFunction(context, panel, panelId);
	}
	
	/**
	 * Builds the whole window definition as one script string and writes it in a single call at
	 * the end.
	 */
	private void beforeProcess(MFacesContext context, MUIComponent component) throws IOException
	{
		Dialog titlePanel = (Dialog) component;
		List children = component.getChildren();
		HeaderControl headerControl = null;
		FooterControl footerControl =  null;
		PanelContent windowContent = null;
		Iterator iter = children.iterator();
		MUIComponent uicom = null;
		// Keeps the last child of each part type; other child types are ignored here.
		while(iter.hasNext())
		{
			uicom = (MUIComponent)iter.next();
			if(uicom instanceof HeaderControl)
			{
				headerControl = (HeaderControl)uicom;
			}
			else if(uicom instanceof FooterControl)
			{
				footerControl = (FooterControl)uicom;
			}
			else if(uicom instanceof PanelContent)
			{
				windowContent = (PanelContent)uicom;
			}
		}
		
		
		MResponseWriter writer = context.getResponseWriter();
		context.getJsWriter();
		// The plain component id, not the client id, feeds ID, id and name; encodeEnd derives
		// itemID the same way so its hide() call targets this same window variable.
		String clientId = component.getId();
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		// autoDraw is false here, so the create call always gets ",autoDraw: false" and showing or
		// hiding is decided in encodeEnd.
		Boolean autoDraw = false;

		String addParentStr = null;
		// Computed before the script is built but appended only after the create call closes.
		addParentStr = RenderKitUtils.addToParentLayoutPanel(component,context);

		StringBuffer componentJS = new StringBuffer();

		componentJS.append("<script>");
		boolean isDialog = true;

		// Written ahead of isc.Window.create, before the getParamsFor reference that is added when
		// src is set.
		String dialogParamsFun = this.getDialogParamsFunction(context, (Dialog)component);
		componentJS.append(dialogParamsFun);

		componentJS.append("isc.Window.create({");

		componentJS.append("ID:\"" + itemID +
				"\"");
		componentJS.append(",id:\"" + clientId +
				"\"");
		componentJS.append(",name:\"" + clientId
				+ "\"");

		if (isDialog)
		{
			String top = RenderKitUtils.getComponentStyleAttr(component,
					"top");
			String left = RenderKitUtils.getComponentStyleAttr(component,
					"left");
			
			// With neither top nor left, the window is auto-centered; with either one, only the
			// given values are written as quoted strings. A later ",autoCenter: false" (from the
			// isAutoCenter check) still wins, because the last duplicate key in a JS object
			// literal takes effect.
			if(FacesUtils.isEmpty(top)&&FacesUtils.isEmpty(left))
				componentJS.append(",autoCenter: true");
			else {
				if(!FacesUtils.isEmpty(top))
				{
					componentJS.append(",top:\"" + top + "\"");
				}
				if(!FacesUtils.isEmpty(left))
				{
					componentJS.append(",left:\"" + left + "\"");
				}
			}
			componentJS.append(",position:\"absolute\"");
			
			String height = RenderKitUtils.getComponentStyleAttr(component,
					"height");
			// A missing or blank height or width falls back to "50%", so an unsized dialog fills
			// half of each dimension.
			if (height != null && height.trim().length() > 0)
				componentJS.append(",height: \"" + height + "\"");
			else
				componentJS.append(",height: \"50%\"");
			String width = RenderKitUtils.getComponentStyleAttr(component,
					"width");
			if (width != null && width.trim().length() > 0)
				componentJS.append(",width: \"" + width + "\"");
			else
				componentJS.append(",width: \"50%\"");
		}
		
		String title = titlePanel.getTitle();
		// The title goes through the message bundle lookup first; a null or blank result still
		// emits an empty title so the key is always present.
		title = Messages.getResourceString(title);
		if(title!=null&&title.trim().length()>0)
		{
			componentJS.append(",title: \"" + title + "\"");
		}else
			componentJS.append(",title: \"\"");
		
		String overflow = titlePanel.getOverflow();
		if(overflow!=null&&overflow.trim().length()>0)
		{
			componentJS.append(",overflow: \"" + overflow + "\"");
		}
		
		String bodyColor = titlePanel.getBodyColor();
		if(bodyColor!=null&&bodyColor.trim().length()>0)
		{
			componentJS.append(",bodyColor: \"" + bodyColor + "\"");
		}
		
		String bodyStyle = titlePanel.getBodyStyle();
		if(bodyStyle!=null&&bodyStyle.trim().length()>0)
		{
			componentJS.append(",bodyStyle: \"" + bodyStyle + "\"");
		}
		
		// For these flags only the false case is written, so a true value leaves the client-side
		// default in place.
		boolean autoCenter = titlePanel.isAutoCenter();
		if (autoCenter==false)
			componentJS.append(",autoCenter: false");
		
		boolean animateMinimize  = titlePanel.isAnimateMinimize();
		if (animateMinimize==false)
			componentJS.append(",animateMinimize: false");
		
		boolean canDragReposition = titlePanel.isCanDragReposition();
		if (canDragReposition)
			componentJS.append(",canDragReposition: true");
		else
			componentJS.append(",canDragReposition: false");
		
		boolean showHeaderIcon = titlePanel.isShowHeaderIcon();
		if (!showHeaderIcon)
			componentJS.append(",showHeaderIcon:false");
		
		boolean showTitle = titlePanel.isShowTitle();
		if (!showTitle)
			componentJS.append(",showTitle:false");
		
		String targetDialog = titlePanel.getTargetDialog();
		if(targetDialog!=null&&targetDialog.trim().length()>0)
			componentJS.append(",targetDialog: \"" + targetDialog + "\"");
		
		boolean showMinimizeButton = titlePanel.isShowMinimizeButton();
		showMinimizeButton = true;
		if (!showMinimizeButton)
			componentJS.append(",showMinimizeButton:false");
		else
			componentJS.append(",showMinimizeButton:true");
		
		
		boolean showMaximizeButton = titlePanel.isShowMaximizeButton();
		
		if (!showMaximizeButton)
			componentJS.append(",showMaximizeButton:false");
		else
			componentJS.append(",showMaximizeButton:true");

		boolean showCloseButton = titlePanel.isShowCloseButton();
		if (!showCloseButton)
			componentJS.append(",showCloseButton:false");
		else
			componentJS.append(",showCloseButton:true");
		
		boolean canDragResize = titlePanel.isCanDragResize();
		if (canDragResize)
			componentJS.append(",canDragResize: true");
		
		boolean showHeader = titlePanel.isShowHeader();
		if (!showHeader)
			componentJS.append(",showHeader: false");
		
		// Unlike the flags above, the modal mask setting is always written explicitly, true or
		// false.
		boolean showModalMask = titlePanel.showModalMask();
		if (!showModalMask)
			componentJS.append(",showModalMask: false");
		else
			componentJS.append(",showModalMask: true");
		
		String modalMaskStyle = titlePanel.getModalMaskStyle();
		if (!FacesUtils.isEmpty(modalMaskStyle))
		{
			componentJS.append(",modalMaskStyle: \"" +
					modalMaskStyle + "\"");
		}
		
		// Opacity is appended unquoted, so it reaches the script as a number.
		Integer modalMaskOpacity = titlePanel.getModalMaskOpacity();
		if (!FacesUtils.isEmpty(modalMaskOpacity))
		{
			componentJS.append(",modalMaskOpacity:" +
					modalMaskOpacity);
		}
		
		if (isDialog)
		{
			// Every dialog is created modal; isDialog is fixed true, so this block always runs.
			componentJS.append(",isModal:true");
			if (autoDraw == null)
				componentJS.append(",autoDraw: false");
			else
				componentJS.append(",autoDraw: " +
						autoDraw);

		}
		// Always appends a headerControls list, even an empty one when every header part is
		// switched off.
		String tabBarInfo = this.getHeaderControl(context, titlePanel,headerControl);

		componentJS.append(tabBarInfo);

		String src = titlePanel.getSrc();
		if (!FacesUtils.isEmpty(src))
		{
			// The encoded URL feeds both initSrc and src, and getParamsFun names a function built
			// from the component id, e.g. id "dlg1" gives getParamsFordlg1.
			src = RenderKitUtils.encodeResourceURL(context, src);

			if (isDialog){
				componentJS.append(
						",getParamsFun:getParamsFor"
								+ titlePanel.getId());
				componentJS.append(",initSrc:\""
						+ src + "\"");
			}
			componentJS.append(",src:\"" + src +
					"\"");
		}

		// Written only when explicitly set; getFooterControl adds ",showFooter:true" only when
		// this is null, so at most one showFooter key results.
		Boolean showFooter = titlePanel.isShowFooter();
		if (showFooter!=null)
			componentJS.append(",showFooter: " +
					showFooter);

		String footerInfo = this.getFooterControl(context, titlePanel,footerControl);

		componentJS.append(footerInfo);

		// Extension attributes come last inside the braces, so a duplicate key there overrides any
		// value written above.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if(!FacesUtils.isEmpty(extAttribute))
		{
			componentJS.append(extAttribute);
		}
		
		componentJS.append(" });"); // end create

		if(!FacesUtils.isEmpty(addParentStr))
			componentJS.append(addParentStr);

		componentJS.append("</script>");
		
		// Goes to the normal response writer, while encodeEnd writes its scripts through the JS
		// writer.
		writer.write(componentJS.toString());
		
	}
	
	/**
	 * Builds the headerControls list of the window: icon, label, custom header content and buttons.
	 */
	private String getHeaderControl(MFacesContext context,UITitlePanel titlePanel,HeaderControl headerControl)
	{
		// A comma is added only when the buffer already holds an entry; e.g. icon and title off
		// with only the close button on gives ",headerControls:["closeButton"]".
		StringBuffer headerInfo = new StringBuffer();

		boolean showHeaderIcon = titlePanel.isShowHeaderIcon();
		if(showHeaderIcon)
			headerInfo.append("\"headerIcon\"");
		
		boolean showTitle = titlePanel.isShowTitle();
		if (showTitle)
		{
			if(headerInfo.length()>0)
				headerInfo.append(",");
			headerInfo.append("\"headerLabel\"");
		}
		
		// The custom header is rendered as a flow whose div id, clientId+"_div", is the one
		// encodeEnd hides when showHeader is false.
		if(headerControl!=null&&headerControl.getChildCount()>0)
		{
			if(headerInfo.length()>0)
				headerInfo.append(",");
			headerInfo.append("isc.MatrixHTMLFlow.create({ID:\"");
			headerInfo.append(RenderKitUtils.getMatrixComponentID(headerControl.getClientId(context)));
			headerInfo.append("\",contents:\"<div id='");
			headerInfo.append(headerControl.getClientId(context)+"_div");
			headerInfo.append("' style='text-align:right;margin-top:-1px;' >\"})");
		}

		boolean showMinimizeButton = titlePanel.isShowMinimizeButton();
		if (showMinimizeButton)
		{
			if(headerInfo.length()>0)
				headerInfo.append(",");
			headerInfo.append("\"minimizeButton\"");
		}
		
		boolean showMaximizeButton = titlePanel.isShowMaximizeButton();
		if (showMaximizeButton)
		{
			if(headerInfo.length()>0)
				headerInfo.append(",");
			headerInfo.append("\"maximizeButton\"");
		}
		boolean showCloseButton = titlePanel.isShowCloseButton();
		if (showCloseButton){
			if(headerInfo.length()>0)
				headerInfo.append(",");
			headerInfo.append("\"closeButton\"");
		}
		return ",headerControls:[" +
				headerInfo.toString() + "]";
	}

	/**
	 * Wraps an iframe pointing at the dialog's raw src in a single-item "items" list; the iframe
	 * style is added only when getMarginStyle returns something.
	 */
	private String getContentInfo(MFacesContext context,Dialog dialog,PanelContent contentobj)
	{
		String clientId = contentobj.getClientId(context);
		
		String marginStyle = this.getMarginStyle(dialog);

		StringBuffer divSB = new StringBuffer();
		
		divSB.append(",items : [");
		divSB.append("isc.MatrixHTMLFlow.create({ID:\"");
		divSB.append(RenderKitUtils.getMatrixComponentID(clientId));
		divSB.append("\",contents:\"");
		divSB.append("<iframe src='");
		divSB.append(dialog.getSrc());
		divSB.append("'");
		if (!FacesUtils.isEmpty(marginStyle))
		{
			divSB.append(" style='width:100%;height:100%;overflow:auto;"
					+ marginStyle + "'");
		}
		divSB.append("/>\"");
		divSB.append("})");
		
	    divSB.append(" ]");
	    
		return divSB.toString();
	}

	/**
	 * Each positive margin adds a unitless ";padding-…:N" rule in the order bottom, left, all,
	 * right, top. E.g. bottom 5, margin 10 and top 3 give
	 * ";padding-bottom:5;padding:10;padding-top:3". In CSS the padding shorthand then resets the
	 * bottom value to 10, while the later top rule still applies.
	 */
	private String getMarginStyle(UITitlePanel titlePanel)
	{
		StringBuffer styleSB = new StringBuffer();
		Integer layoutBottomMargin = titlePanel.getLayoutBottomMargin();
		if (layoutBottomMargin != null && layoutBottomMargin.intValue() > 0)
		{
			styleSB.append(";padding-bottom:" +
					layoutBottomMargin);
		}

		Integer layoutLeftMargin = titlePanel.getLayoutLeftMargin();
		if (layoutLeftMargin != null && layoutLeftMargin.intValue() > 0)
		{
			styleSB.append(";padding-left:" +
					layoutLeftMargin);
		}

		Integer layoutMargin = titlePanel.getLayoutMargin();
		if (layoutMargin != null && layoutMargin.intValue() > 0)
		{
			styleSB.append(";padding:" + layoutMargin);
		}

		Integer layoutRightMargin = titlePanel.getLayoutRightMargin();
		if (layoutRightMargin != null && layoutRightMargin.intValue() > 0)
		{
			styleSB.append(";padding-right:" +
					layoutRightMargin);
		}

		Integer layoutTopMargin = titlePanel.getLayoutTopMargin();
		if (layoutTopMargin != null && layoutTopMargin.intValue() > 0)
		{
			styleSB.append(";padding-top:" +
					layoutTopMargin);
		}
		return styleSB.toString();
	}

	/**
	 * Returns "" unless a footer part with children exists, so a dialog without footer content
	 * gets no footer keys at all.
	 */
	private String getFooterControl(MFacesContext context,UITitlePanel titlePanel,FooterControl footerControl)
	{
		StringBuffer footerInfo = new StringBuffer();
		
		if(footerControl!=null&&footerControl.getChildCount()>0)
		{
			Boolean showFooter = titlePanel
					.isShowFooter();
			
			if (showFooter==null)
			{
				footerInfo.append(",showFooter:true");
			}
			
			// A configured height is written as a quoted string, while the fallback 22 is written
			// as an unquoted number.
			if (!FacesUtils.isEmpty(titlePanel.getFooterHeight()))
				footerInfo.append(",footerHeight:\"" + titlePanel.getFooterHeight() + "\"");
			else
				footerInfo.append(",footerHeight: 22");

			// Order inside the list is optional "spacer", then the footer flow, then optional
			// "resizer"; with both flags on it reads
			// ["spacer",isc.MatrixHTMLFlow.create(...),"resizer" ].
			footerInfo.append(",footerControls : [");
			if (titlePanel.isShowFooterSpacer())
			{
				footerInfo.append("\"spacer\"");
				footerInfo.append(",");
			}

			footerInfo.append("isc.MatrixHTMLFlow.create({ID:\"");
			footerInfo.append(RenderKitUtils.getMatrixComponentID(footerControl.getClientId(context)));
			footerInfo.append("\",contents:\"<div id='");
			footerInfo.append(footerControl.getClientId(context)+"_div");
			footerInfo.append("' />\"})");

			if (titlePanel.isShowFooterResizer())
			{
				footerInfo.append(",\"resizer\"");
			}
			footerInfo.append(" ]");
		
		}
		return footerInfo.toString();
	}
	
	@Override
	protected boolean isAbsoluteLayout(MUIComponent component)
	{
		return super.isAbsoluteLayout(component);
	}

	/**
	 * The Ajax check guards only the hide and centering scripts; the callback script at the end is
	 * written on every request.
	 */
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException
	{
		context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		
		if (!AjaxUtils.isAjaxRequest(context))
		{
			// centering wrapper is only used outside absolute layout
			if (!isAbsoluteLayout(component))
			{
				if (componentIsCenter(component))
				{
					endProcessComponentCenter(context, component);
				}
			}
			// Assumes the component is a UITitlePanel, and later casts it to Dialog too; any other
			// type throws ClassCastException.
			UITitlePanel titlePanel = (UITitlePanel)component;
			
	
			String clientId = component.getId();
			String itemID = RenderKitUtils.getMatrixComponentID(clientId);
			
			boolean isDialog = true;
			Boolean autoDraw = titlePanel.isAutoDraw();
			if (isDialog&&(autoDraw==null||autoDraw)) //null is treated as true
			{
				jsWriter.write("<script>");

				// Uses the same itemID as the create call in encodeBegin, so a window created by
				// that call is hidden again right away.
				jsWriter.write(itemID + ".hide();");

				jsWriter.write("</script>");
			}
			
			List children = titlePanel.getChildren();
			MUIComponent uicom = null;
			HeaderControl headerControl =  null;
			FooterControl footerControl =  null;
			
			// Hides only the custom header div; the guard on getElementById keeps the script from
			// failing when that div is absent on the page.
			if(!titlePanel.isShowHeader())
			{
				Iterator iter = children.iterator();
				while(iter.hasNext())
				{
					uicom = (MUIComponent)iter.next();
					if(uicom instanceof HeaderControl)
					{
						headerControl = (HeaderControl)uicom;
						if(headerControl!=null&&headerControl.getChildCount()>0)
						{
							String displayId = headerControl.getClientId(context)+"_div";
							jsWriter.write("<script>");
							jsWriter.write("if(document.getElementById('"
							+ displayId + "'))document.getElementById('"
							+ displayId + "').style.display='none';");
							jsWriter.write("</script>");
						}
					}

				}
			}
			
			// Footer contents are hidden only when showFooter is explicitly false.
			if(Boolean.FALSE.equals(titlePanel.isShowFooter()))
			{
				Iterator iter = children.iterator();
				while(iter.hasNext())
				{
					uicom = (MUIComponent)iter.next();
					if(uicom instanceof FooterControl)
					{
						footerControl = (FooterControl)uicom;
						if(footerControl!=null&&footerControl.getChildCount()>0)
						{
							String displayId = footerControl.getClientId(context)+"_div";
							jsWriter.write("<script>");
							jsWriter.write("if(document.getElementById('"
							+ displayId + "'))document.getElementById('"
							+ displayId + "').style.display='none';");
							jsWriter.write("</script>");
						}
					}

				}
			}
		}
		
		
		// Blank results and the literal text "null" (in any case) are both skipped, so no empty
		// script tag is written.
		String callbackFunc = this.getCallbackFunction(context, (Dialog)component);
		if(callbackFunc!=null&&callbackFunc.trim().length()>0&&!"null".equalsIgnoreCase(callbackFunc))
		{
			jsWriter.write("<script>");
			jsWriter.write(callbackFunc);
			jsWriter.write("</script>");
		}
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException
	{
		RendererHelper.encodeBeginWrap(context, component, true);
	}
	
	
}
