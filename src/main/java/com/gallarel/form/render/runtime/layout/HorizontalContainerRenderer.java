/*
 * Builds a horizontal client-side layout from a container's BorderPanel children, on full-page
 * requests only. encodeBegin writes one block: a div clientId + "_div" holding a script that calls
 * isc.HLayout.create with sizing, alignment, margin and extension properties plus a members array.
 * After the create call it appends whatever RenderKitUtils.addToParentLayoutPanel returns.
 * getPanelInfo turns each BorderPanel into one member: an isc.HTMLPane for URL panels, or
 * otherwise an isc.MatrixHTMLFlow holding a placeholder div. encodeBegin never calls the
 * superclass and encodeEnd writes nothing, so Ajax requests get no output from this renderer.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.component.layout.HorizontalContainer;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class HorizontalContainerRenderer extends AddWrapLayoutRenderer {

	List<String> middleExcludes;

	@Override
	protected String getLocalName() {
		return "div";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws java.io.IOException {
		// There is no rendered check here. The whole layout, closing div included, is written
		// during this one call.
		if (!AjaxUtils.isAjaxRequest(context)) {
			beforeProcess(context, component);
		}
	}

	protected String getAddTagName() {
		return "div";
	}

	private void beforeProcess(MFacesContext context, MUIComponent component) throws java.io.IOException {
		// Only BorderPanel children become members, and they keep their child order. Children of
		// any other type are left out of the members array.
		List<BorderPanel> borderPanels = new ArrayList<BorderPanel>();
		Iterator it = component.getChildren().iterator();
		while (it.hasNext()) {
			Object ele = it.next();
			if ((ele instanceof BorderPanel)) {
				borderPanels.add((BorderPanel) ele);
			}
		}
		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<div");
		componentJS.append(" id=\"" + clientId + "_div" + "\"");
		componentJS.append(" class=\"matrixInline\"");
		String style = RenderKitUtils.getComponentStyleAttr(component);
		// A non-blank style gets overflow:hidden appended; for example "width:300px" becomes
		// style="width:300px;overflow:hidden;".
		if (style != null && style.trim().length() > 0) {
			componentJS.append(" style=\"" + style.toString() + ";overflow:hidden;\"");
		}
		componentJS.append(">");

		// The component must be a HorizontalContainer, or this cast throws ClassCastException
		// before anything has been written.
		HorizontalContainer horizontalEle = (HorizontalContainer) component;

		componentJS.append("<script>");
		componentJS.append("isc.HLayout.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");

		componentJS.append(",position: \"relative\"");

		componentJS.append(",height: \"100%\"");
		componentJS.append(",width: \"100%\"");

		if (!FacesUtils.isEmpty(horizontalEle.getAlign())) {
			componentJS.append(",align: \"" + horizontalEle.getAlign() + "\"");
		}

		if (!FacesUtils.isEmpty(horizontalEle.getOverflow())) {
			componentJS.append(",overflow: \"" + horizontalEle.getOverflow() + "\"");
		}

		componentJS.append(",defaultLayoutAlign: \"center\"");

		componentJS.append(",members: [ ");
		// 处理中间内容
	
		boolean isFirst = true;
		Iterator<BorderPanel> borderPanelit = borderPanels.iterator();
		while (borderPanelit.hasNext()) {
			BorderPanel panel = borderPanelit.next();

			if (!isFirst) {
				componentJS.append(",");
			}
			// hasNext() is read after next(), so it is false only for the last panel. With three
			// panels the flags are true, true, false, and the last member never gets resize-bar
			// settings.
			String info = getPanelInfo(context,panel, borderPanelit.hasNext(),horizontalEle.isShowResizeBar());
			componentJS.append(info.toString());
			isFirst = false;
		}
		componentJS.append(" ]");

		// Each margin is emitted only when it is non-null and positive; a value of 0 or null
		// leaves that property out of the create call.
		Integer layoutBottomMargin = horizontalEle.getLayoutBottomMargin();
		if (layoutBottomMargin != null && layoutBottomMargin > 0) {
			componentJS.append(",layoutBottomMargin:" + layoutBottomMargin);
		}

		Integer layoutLeftMargin = horizontalEle.getLayoutLeftMargin();
		if (layoutLeftMargin != null && layoutLeftMargin > 0) {
			componentJS.append(",layoutLeftMargin:" + layoutLeftMargin);
		}
		Integer layoutMargin = horizontalEle.getLayoutMargin();
		if (layoutMargin != null && layoutMargin > 0) {
			componentJS.append(",layoutMargin:" + layoutMargin);
		}

		Integer layoutRightMargin = horizontalEle.getLayoutRightMargin();
		if (layoutRightMargin != null && layoutRightMargin > 0) {
			componentJS.append(",layoutRightMargin:" + layoutRightMargin);
		}

		componentJS.append(",canSelectText: true");

		Integer layoutTopMargin = horizontalEle.getLayoutTopMargin();
		if (layoutTopMargin != null && layoutTopMargin > 0) {
			componentJS.append(",layoutTopMargin:" + layoutTopMargin);
		}

		Integer membersMargin = horizontalEle.getMembersMargin();
		if (membersMargin != null && membersMargin > 0) {
			componentJS.append(",membersMargin:" + membersMargin);
		}

		// 处理事件
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		// The extension attribute string is appended exactly as returned, right after
		// membersMargin, with no separator added here.
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}

		componentJS.append(" });");

		// The parent-layout script follows the create call inside the same script element, so it
		// runs after the HLayout object exists.
		String addStr = RenderKitUtils.addToParentLayoutPanel(horizontalEle, context);
		if (!FacesUtils.isEmpty(addStr)) {
			componentJS.append(addStr);
		}
		componentJS.append("</script>");

		// The wrapper div is closed in this same write, so it contains only the script.
		componentJS.append("</div>");

		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());
	}

	/**
	 * Returns the JavaScript expression for one members entry. A panel's own resize settings are
	 * consulted only when isNotEndPanel and the container's isShowResizeBar flag are both true.
	 */
	private String getPanelInfo(MFacesContext context,BorderPanel borderPanel, boolean isNotEndPanel, boolean isShowResizeBar) {
		StringBuffer tabPanelInfo = new StringBuffer();
		
		boolean isURLPanel = borderPanel.getIsURLPanel();
		// A URL panel becomes an HTMLPane with contentsType page and an empty contentsURL. It gets
		// showEdges:false and, unlike the flow branch, no canSelectText.
		if(isURLPanel){
			tabPanelInfo.append("isc.HTMLPane.create({");
			String itemID = RenderKitUtils.getMatrixComponentID(borderPanel.getClientId(context));
			tabPanelInfo.append("ID:\"" + itemID + "\"");
			// Width is added only when non-blank and is inserted unquoted, exactly as
			// getComponentSizeValue returns it. Height is always 100%.
			String width = RenderKitUtils.getComponentSizeValue(borderPanel, "width");
			if (width != null && width.trim().length() > 0) {
				tabPanelInfo.append(",width: " + width);
			}
			tabPanelInfo.append(",height: \"100%\"");
			// Overflow falls back to hidden when the panel sets none.
			if (!FacesUtils.isEmpty(borderPanel.getOverflow())) {
				tabPanelInfo.append(",overflow: \"" + borderPanel.getOverflow() + "\"");
			}else{
				tabPanelInfo.append(",overflow: \"hidden\"");
			}
			
			
			// Once the resize conditions hold, showResizeBar follows the panel's own flag, true or
			// false. resizeBarTarget is added only when it is non-empty.
			if (isNotEndPanel && isShowResizeBar) {
				boolean badd = borderPanel.isShowResizeBar();
				if (badd) {
					tabPanelInfo.append(",showResizeBar:true");
				} else {
					tabPanelInfo.append(",showResizeBar:false");
				}
				// resizeBarTarget
				String resizeBarTarget = borderPanel.getResizeBarTarget();
				if (!FacesUtils.isEmpty(resizeBarTarget)) {
					tabPanelInfo.append(",resizeBarTarget:\"" + resizeBarTarget + "\"");
				}
			}

			// 处理事件
			String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(borderPanel);
			if (!FacesUtils.isEmpty(extAttribute)) {
				tabPanelInfo.append(extAttribute);
			}
			if (!FacesUtils.isEmpty(borderPanel.getBorder())) {
				tabPanelInfo.append(",border: \"" + borderPanel.getBorder() + "\"");
			}
			tabPanelInfo.append(",showEdges:false");
			tabPanelInfo.append(",contentsType:\"page\"");
			tabPanelInfo.append(",contentsURL:\"\"");
			
			tabPanelInfo.append("})"); 
		}else{
			// Any other panel becomes a MatrixHTMLFlow whose contents is an empty div. For a panel
			// with clientId "f:left" that is <div id='f:left_div' class='matrixComponentDiv'
			// style='overflow:hidden'></div>.
			tabPanelInfo.append("isc.MatrixHTMLFlow.create({");
			String itemID = RenderKitUtils.getMatrixComponentID(borderPanel.getClientId(context));
			tabPanelInfo.append("ID:\"" + itemID + "\"");
			String width = RenderKitUtils.getComponentSizeValue(borderPanel, "width");
			if (width != null && width.trim().length() > 0) {
				tabPanelInfo.append(",width: " + width);
			}
			  tabPanelInfo.append(",height: \"100%\"");
			  tabPanelInfo.append(",canSelectText: true");
			 
			if (!FacesUtils.isEmpty(borderPanel.getOverflow())) {
				tabPanelInfo.append(",overflow: \"" + borderPanel.getOverflow() + "\"");
			}else{
				tabPanelInfo.append(",overflow: \"hidden\"");
			}
			
			//resize
			if (isNotEndPanel && isShowResizeBar) {
				boolean badd = borderPanel.isShowResizeBar();
				if (badd) {
					tabPanelInfo.append(",showResizeBar:true");
				} else {
					tabPanelInfo.append(",showResizeBar:false");
				}
				// resizeBarTarget
				String resizeBarTarget = borderPanel.getResizeBarTarget();
				if (!FacesUtils.isEmpty(resizeBarTarget)) {
					tabPanelInfo.append(",resizeBarTarget:\"" + resizeBarTarget + "\"");
				}
			}

			// 处理事件
			String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(borderPanel);
			if (!FacesUtils.isEmpty(extAttribute)) {
				tabPanelInfo.append(extAttribute);
			}

			if (!FacesUtils.isEmpty(borderPanel.getBorder())) {
				tabPanelInfo.append(",border: \"" + borderPanel.getBorder() + "\"");
			}
			tabPanelInfo.append(",contents:\"<div id='");
			tabPanelInfo.append(borderPanel.getClientId(context) + "_div");
			tabPanelInfo.append("' class='matrixComponentDiv' style='overflow:hidden'></div>\"})");
		}
		 
		return tabPanelInfo.toString();
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws java.io.IOException {
		// The Ajax check has an empty body, so encodeEnd writes nothing on any request.
		if (!AjaxUtils.isAjaxRequest(context)) {
		}
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws java.io.IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}

}
