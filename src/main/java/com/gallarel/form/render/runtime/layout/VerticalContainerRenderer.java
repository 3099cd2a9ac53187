/*
 * Renders a vertical container on full, non-Ajax page requests as a div holding a script that
 * builds an isc.VLayout filling that div. Only children that are BorderPanel instances become
 * layout members, in child order. getPanelInfo emits each member either as an isc.HTMLPane (URL
 * panels) or as an isc.MatrixHTMLFlow whose contents is an empty placeholder div keyed by the
 * panel's client id. The script is written in encodeBegin before the inherited begin encoding
 * runs, and Ajax requests skip it entirely.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.component.layout.VerticalContainer;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class VerticalContainerRenderer extends AddWrapLayoutRenderer {

	List<String> middleExcludes;

	@Override
	protected String getLocalName() {
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// Ajax requests skip script generation, so the client-side layout is only created by a
		// full page render; super.encodeBegin runs in both cases.
		if (!AjaxUtils.isAjaxRequest(context)) {
			this.beforeProcess(context, component);
		}
		super.encodeBegin(context, component);
	}
	
	protected String getAddTagName(){
		return "div";
	}
	
	private void beforeProcess(MFacesContext context, MUIComponent component)
			throws IOException {
		// The children are collected first so the member list holds just the BorderPanel children,
		// in their child order; any other child type contributes no member.
		List<MUIComponent> borderPanels = new ArrayList<MUIComponent>();
		Iterator iter = component.getChildren().iterator();
		while (iter.hasNext()) {
			MUIComponent uicom = (MUIComponent) iter.next();
			if (uicom instanceof BorderPanel) {
				borderPanels.add(uicom);
			}
		}
		String clientId = component.getClientId(context);
		// itemID names the client-side layout object, while clientId is the base of the outer div
		// id, e.g. a clientId c gives the div id c_div.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<div");
		componentJS.append(" id=\""+clientId+"_div"+"\"");
		componentJS.append(" class=\"matrixInline\"");
		// The style attribute is only emitted when non-blank, and then always gets overflow:hidden
		// appended so content outside the div's box is clipped.
		String style = RenderKitUtils.getComponentStyleAttr(component);
		if (style!= null && style.trim().length()>0) {
			componentJS.append(" style=\"" + style.toString() +";overflow:hidden;"
					+ "\"");
		}
		componentJS.append(">");
		// The cast requires this renderer to be bound to VerticalContainer components; any other
		// type throws ClassCastException here.
		VerticalContainer verticalEle = (VerticalContainer) component;
		componentJS.append("<script>");
		componentJS.append("isc.VLayout.create({");
		componentJS.append("ID:\""
				+ itemID + "\"");
		componentJS.append(",displayId:\""+RenderKitUtils.getComponentDisplayId(clientId)+"\"");
		componentJS.append(",position: \"relative\"");		
		// The layout always takes the full size of its wrapping div, so its visible size comes
		// from the div's style.
		componentJS.append(",height: \"100%\"");
		componentJS.append(",width: \"100%\"");
		// Align and overflow are only written when the container sets them.
		if (!FacesUtils.isEmpty(verticalEle.getAlign())) {
			componentJS.append(",align: \""+verticalEle.getAlign()+"\"");
		}
		if (!FacesUtils.isEmpty(verticalEle.getOverflow())) {
			componentJS.append(",overflow: \""+verticalEle.getOverflow()+"\"");
		}
		componentJS.append(",defaultLayoutAlign: \"center\"");
		componentJS.append(",members: [ ");
		// isFirst puts a comma before every member but the first, giving a valid array literal,
		// e.g. three panels A, B, C yield A,B,C.
		boolean isFirst = true;
		Iterator panelIter = borderPanels.iterator();
		while (panelIter.hasNext()) {
			BorderPanel panel = (BorderPanel) panelIter.next();
			if (!isFirst) {
				componentJS.append(",");
			}
			// panelIter.hasNext() is false only for the last panel, so the last member never gets
			// resize-bar settings; with three panels only the first two can show a resize bar.
			String info = getPanelInfo(context, panel, panelIter.hasNext(),verticalEle.isShowResizeBar());
			componentJS.append(info.toString());
			isFirst = false;
		}
		componentJS.append(" ]");
		// Each margin is written only when it is set and positive; a null or zero value leaves the
		// property out of the script.
		Integer layoutBottomMargin = verticalEle.getLayoutBottomMargin();
		if (layoutBottomMargin!=null && layoutBottomMargin>0) {
			componentJS.append(",layoutBottomMargin:"+layoutBottomMargin);
		}
		Integer layoutLeftMargin = verticalEle.getLayoutLeftMargin();
		if (layoutLeftMargin!=null && layoutLeftMargin>0) {
			componentJS.append(",layoutLeftMargin:"+layoutLeftMargin);
		}
		Integer layoutMargin = verticalEle.getLayoutMargin();
		if (layoutMargin!=null && layoutMargin>0) {
			componentJS.append(",layoutMargin:"+layoutMargin);
		}
		Integer layoutRightMargin = verticalEle.getLayoutRightMargin();
		if (layoutRightMargin!=null && layoutRightMargin>0) {
			componentJS.append(",layoutRightMargin:"+layoutRightMargin);
		}
		Integer layoutTopMargin = verticalEle.getLayoutTopMargin();
		if (layoutTopMargin!=null && layoutTopMargin>0) {
			componentJS.append(",layoutTopMargin:"+layoutTopMargin);
		}
		Integer membersMargin = verticalEle.getMembersMargin();
		if (membersMargin!=null && membersMargin>0) {
			componentJS.append(",membersMargin:"+membersMargin);
		}

		componentJS.append(",canSelectText: true");
		// Extension attributes are appended verbatim inside the create object, after all built-in
		// properties.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}
		componentJS.append(" });");
		// This is appended after the create call, so the layout object already exists when the
		// returned script runs.
		String addStr = RenderKitUtils.addToParentLayoutPanel(verticalEle, context);
		if (!FacesUtils.isEmpty(addStr)) {
			componentJS.append(addStr);
		}		
		componentJS.append("</script>");
		componentJS.append("</div>");
		// The whole fragment goes out in one write, before the inherited encodeBegin writes its
		// own markup.
		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());

	}
	
	
	/**
	 * Builds one member as a JavaScript create expression with no trailing semicolon, so it can
	 * sit inside the members array. Resize-bar properties are emitted only when isNotEndPanel and
	 * isShowResizeBar are both true; the panel's own flag then picks true or false.
	 */
	private String getPanelInfo(MFacesContext context,
			BorderPanel borderPanel, boolean isNotEndPanel,boolean isShowResizeBar) {
		StringBuffer tabPanelInfo = new StringBuffer();
		boolean isURLPanel = borderPanel.getIsURLPanel();
		// URL panels become HTMLPane members with page contents and an empty contentsURL; all
		// other panels become MatrixHTMLFlow members.
		if (isURLPanel) {
			tabPanelInfo.append("isc.HTMLPane.create({");
			tabPanelInfo.append("ID:\""
					+ RenderKitUtils.getMatrixComponentID(borderPanel
							.getClientId(context)) + "\"");
			tabPanelInfo.append(",width: \"100%\"");
			// Height is appended unquoted, exactly as getComponentSizeValue returns it, and
			// omitted when blank; width is always 100%.
			String height = RenderKitUtils.getComponentSizeValue(
					borderPanel, "height");
			if (height != null && height.trim().length() > 0) {
				tabPanelInfo.append(",height: " + height);
			}
			// Overflow defaults to hidden when the panel sets none.
			if (!FacesUtils.isEmpty(borderPanel.getOverflow())) {
				tabPanelInfo.append(",overflow: \""
						+ borderPanel.getOverflow() + "\"");
			}else{
				tabPanelInfo.append(",overflow: \"hidden\"");
			}
			if (isNotEndPanel && isShowResizeBar) {
				boolean showResizeBar = borderPanel.isShowResizeBar();
				if (showResizeBar) {
					tabPanelInfo.append(",showResizeBar:true");
				} else {
					tabPanelInfo.append(",showResizeBar:false");
				}
				String resizeBarTarget = borderPanel.getResizeBarTarget();
				if (!FacesUtils.isEmpty(resizeBarTarget)) {
					tabPanelInfo.append(",resizeBarTarget:\""
							+ resizeBarTarget + "\"");
				}
			}
			String extAttribute = RenderKitUtils
					.renderComponentExtetionAttribute(borderPanel);
			if (!FacesUtils.isEmpty(extAttribute)) {
				tabPanelInfo.append(extAttribute);
			}
			if (!FacesUtils.isEmpty(borderPanel.getBorder())) {
				tabPanelInfo.append(",border: \""
						+ borderPanel.getBorder() + "\"");
			}
			tabPanelInfo.append(",showEdges:false");						
			tabPanelInfo.append(",contentsType:\"page\"");
			tabPanelInfo.append(",contentsURL:\"\"");
			tabPanelInfo.append("})");
		} else {
			tabPanelInfo.append("isc.MatrixHTMLFlow.create({");
			tabPanelInfo.append("ID:\""
					+ RenderKitUtils.getMatrixComponentID(borderPanel
							.getClientId(context)) + "\"");
			tabPanelInfo.append(",width: \"100%\"");
			String height = RenderKitUtils.getComponentSizeValue(
					borderPanel, "height");
			if (height != null && height.trim().length() > 0) {
				tabPanelInfo.append(",height: " + height);
			}
			if (!FacesUtils.isEmpty(borderPanel.getOverflow())) {
				tabPanelInfo.append(",overflow: \""
						+ borderPanel.getOverflow() + "\"");
			}else{
				tabPanelInfo.append(",overflow: \"hidden\"");
			}
			if (isNotEndPanel && isShowResizeBar) {
				boolean showResizeBar = borderPanel.isShowResizeBar();
				if (showResizeBar) {
					tabPanelInfo.append(",showResizeBar:true");
				} else {
					tabPanelInfo.append(",showResizeBar:false");
				}
				String resizeBarTarget = borderPanel.getResizeBarTarget();
				if (!FacesUtils.isEmpty(resizeBarTarget)) {
					tabPanelInfo.append(",resizeBarTarget:\""
							+ resizeBarTarget + "\"");
				}
			}
			String extAttribute = RenderKitUtils
					.renderComponentExtetionAttribute(borderPanel);
			if (!FacesUtils.isEmpty(extAttribute)) {
				tabPanelInfo.append(extAttribute);
			}
			if (borderPanel.getBorder() != null
					&& borderPanel.getBorder().trim().length() > 0) {
				tabPanelInfo.append(",border: \""
						+ borderPanel.getBorder() + "\"");
			}
			// The contents is an empty placeholder div whose id is the panel clientId plus _div;
			// it uses single quotes because it sits inside a double-quoted string.
			tabPanelInfo.append(",contents:\"<div id='");
			tabPanelInfo.append(borderPanel.getClientId(context) + "_div");
			tabPanelInfo.append("' class='matrixComponentDiv'></div>\"})");
		}
		return tabPanelInfo.toString();
	}
	
	
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {	
		// Writes no output for the end of this component.
		AjaxUtils.isAjaxRequest(context);
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		// Delegates the wrapper's opening markup to RendererHelper with the flag true; the div and
		// script come from encodeBegin.
		RendererHelper.encodeBeginWrap(context, component,true);
	}

	
}
