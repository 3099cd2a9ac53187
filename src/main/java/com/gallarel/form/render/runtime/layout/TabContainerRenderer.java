/*
 * Renders a tab container as a div holding an inline script that creates a client-side isc.TabSet,
 * with one tab per rendered TabPanel child and an optional TabBar placed as tab bar controls. On
 * non-Ajax requests, encodeBegin collects the children and builds the whole script in one buffer,
 * using getTabPanelInfo for each tab and getTabBarControl for the bar. The script then hides the
 * "_div" wrapper, draws the plain panes and selects tabs. Each plain pane holds an empty "<panel
 * id>_div" placeholder that TabPanelRenderer later fills. encodeEnd runs after the children and
 * shows the wrapper again.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.TabBar;
import com.gallarel.form.model.component.layout.TabContainer;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;

public class TabContainerRenderer extends AddWrapLayoutRenderer {

	List<String> middleExcludes;

	@Override
	protected String getLocalName() {
		return "div";
	}

	/**
	 * Returns without output when the container is not rendered; on Ajax requests nothing is
	 * written here, so the tab set script appears only in full page renders.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// 判断是否渲染
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);

		if (!rendered)
			return;

		if (!AjaxUtils.isAjaxRequest(context)) {

			beforeProcess(context, component);
		}

	}

	/**
	 * Opens a getAddTagName element styled by builderAddTagStyle; endProcessComponentCenter closes
	 * the same tag name, so the two must be called as a pair.
	 */
	protected void beginProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();

		writer.startElement(getAddTagName(), component);
		
		writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer),
				this.builderAddTagStyle(component), "style");

	}

	protected void endProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		writer.endElement(getAddTagName());

	}

	/**
	 * The result does not depend on the component: it is always
	 * "text-valign:center;position:relative".
	 */
	protected String builderAddTagStyle(MUIComponent component) {
		StringBuffer sb = new StringBuffer();
		String valign = "center";
		sb.append("text-valign"
				+ ":" + valign
				+ ";" + "position"
				+ ":" + "relative");
		
		return sb.toString();
	}

	protected String getAddTagName() {
		return "div";
	}

	// -----------------------------------------------------------
	private void beforeProcess(MFacesContext context, MUIComponent component)
			throws IOException {

		// Only TabBar and TabPanel children are used; if several TabBars exist the last one wins,
		// and TabPanels failing the render check are dropped here, so every later index counts
		// rendered panels only.
		List children = component.getChildren();
		List tabPanels = new ArrayList();

		// 遍历TabBar及TabPanel
		TabBar tabBar = null;
		for (Iterator iter = children.iterator(); iter.hasNext();) {

			MUIComponent child = (MUIComponent) iter.next();
			if (child instanceof TabBar) {
				tabBar = (TabBar) child;
			} else if (child instanceof TabPanel) {
				Boolean rendered = RenderKitUtils.isRenderCurrentComponent(
						context, child);
				if (!rendered)
					continue;
				tabPanels.add((TabPanel) child);
			}
		}

		String clientId = component.getClientId(context);
		// itemID serves as both the global JavaScript variable name and the ID of the TabSet, and
		// the draw and selectTab calls below are made on it.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		
		//输出div
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<div");
		componentJS.append(" id=\"" + clientId + "_div" + "\"");
		componentJS.append(" class=\"matrixComponentDiv\"");
	
		String style = RenderKitUtils.getComponentStyleAttr(component);
		// The div's start tag is closed in both branches, with or without a style attribute.
		if (null != style && style.trim().length() > 0) {
			// position:relative is added only when the style sets no position, e.g. "width:200px"
			// becomes "width:200px;position:relative;".
			String position = RenderKitUtils.getComponentStyleAttr(component,
					"position");
			if (FacesUtils.isEmpty(position)) {
				style = style + ";position:relative;";
			}
			componentJS.append(" style=\"" + style.toString() + "\" >");
		} else {
			componentJS.append(" >");
		}

		componentJS.append("<script>");
		componentJS.append(" var ");
		componentJS.append(itemID);
		componentJS.append(" = ");
		componentJS.append("isc.TabSet.create({");
		// 输出
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",displayId:\""
				+ RenderKitUtils.getComponentDisplayId(clientId) + "\"");
		componentJS.append(",height: \"100%\"");
		componentJS.append(",width: \"100%\"");
		componentJS.append(",position: \"relative\"");
		componentJS.append(",align: \"center\"");
		componentJS.append(",canSelectText: true");

		Integer paneMargin = ((TabContainer) component).getPaneMargin();
		// A null or non-positive margin is left out, so the TabSet keeps its own default.
		if (paneMargin != null && paneMargin.intValue() > 0) {
			componentJS.append(",paneMargin:"+paneMargin);
		}

		String tabBarPosition = ((TabContainer) component).getTabBarPosition();
		if (tabBarPosition != null && tabBarPosition.trim().length() > 0) {
			componentJS.append(",tabBarPosition: \"" + tabBarPosition + "\"");
		}

		String tabBarAlign = ((TabContainer) component).getTabBarAlign();
		if (tabBarAlign != null && tabBarAlign.trim().length() > 0) {
			componentJS.append(",tabBarAlign: \"" + tabBarAlign + "\"");
		}

		// These three flags are always written, true or false, rather than only when set.
		boolean showPaneContainerEdges = ((TabContainer) component)
				.isShowPaneContainerEdges();
		if (showPaneContainerEdges) {
			componentJS.append(",showPaneContainerEdges: true");
		} else {
			componentJS.append(",showPaneContainerEdges: false");
		}

		boolean showTabPicker = ((TabContainer) component).isShowTabPicker();
		if (!showTabPicker) {
			componentJS.append(",showTabPicker: false");
		} else {
			componentJS.append(",showTabPicker: true");
		}
		boolean showTabScroller = ((TabContainer) component)
				.isShowTabScroller();
		if (!showTabScroller) {
			componentJS.append(",showTabScroller: false");
		} else {
			componentJS.append(",showTabScroller: true");
		}
		
		// 判断是否有Selected
		int selectedPanelNumber = 0;
		TabPanel selectedPanel = null;
		// If several panels are selected the last one wins, e.g. rendered panels 0..3 with 1 and 3
		// selected gives selectedTab 3; with none selected the index stays 0.
		for (int i = 0; i < tabPanels.size(); i++) {
			TabPanel tabPanel = (TabPanel) tabPanels.get(i);
			if (tabPanel.isSelected()) {
				selectedPanelNumber = i;
				selectedPanel = tabPanel;
			}
		}
		if (selectedPanel == null)
			selectedPanelNumber = 0;

		// 输出
		componentJS.append(",selectedTab: " + selectedPanelNumber);

		// The tab bar controls are written before the tabs array, as a separate property of the
		// same object literal.
		if (tabBar != null) {
			String tabBarInfo = getTabBarControl(context, tabBar);
			componentJS.append(tabBarInfo.toString());
		}

		
		boolean isFirst = true;

		
		
		componentJS.append(",tabs: [ ");

		
		// isFirst keeps commas only between tab literals; a null render result counts as rendered.
		for (Iterator iter = tabPanels.iterator(); iter.hasNext();) {

			final TabPanel tabPanel = (TabPanel) iter.next();
			Boolean isRendered = RenderKitUtils.isRenderCurrentComponent(
					context, tabPanel);
			if ((isRendered == null) || isRendered) {

				if (!isFirst) {
					componentJS.append(",");
				}

				String panelInfo = getTabPanelInfo(context, tabPanel);
				componentJS.append(panelInfo);

				isFirst = false;
			}
		}
		componentJS.append(" ]");
		
		// 获取额外属性
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute))
			componentJS.append(extAttribute);

		componentJS.append(" });");

		// 添加到父容器中，判断父组件，如果存在及添加
		String addStr = RenderKitUtils.addToParentLayoutPanel(component,
				context);
		if (!FacesUtils.isEmpty(addStr))
			componentJS.append(addStr);

		
		
		// Hides the "_div" element written above while the tabs are built; encodeEnd shows it again.
		componentJS.append("document.getElementById('" + clientId + "_div').style.display='none';");
		
		
		StringBuffer drawSB = new StringBuffer();
		
		// With no rendered panels no draw or selectTab call is emitted at all.
		if (tabPanels.size() > 0) {
			StringBuffer selectedJS = new StringBuffer();
			for (int i = 0; i < tabPanels.size(); i++) {
				TabPanel tabPanel = (TabPanel) tabPanels.get(i);
				Boolean isRendered = RenderKitUtils.isRenderCurrentComponent(
						context, tabPanel);
				if ((isRendered == null) || isRendered) {
					// Every plain (non-URL) panel other than the selected one is selected once, in
					// order. For three plain panels with index 1 selected, the calls run
					// selectTab(0); selectTab(2); and finally selectTab(1).
					if (i != selectedPanelNumber) {
						if (tabPanel.getViewURL() == null
								|| tabPanel.getViewURL().trim().length() == 0) {
							selectedJS.append(itemID);
							selectedJS.append(".selectTab(" + i + ");");
						}
					}
					// 生成所有的Panel的Draw
					// 不是URL的panel或者不是frame的panel的draw
					if (tabPanel.isURLPanel() || tabPanel.isFramePanel()) {

					} else {
						String tempItemID = RenderKitUtils
								.getMatrixComponentID(tabPanel
										.getClientId(context));
						drawSB.append(tempItemID).append(".draw();");

					}

				}
			}
			selectedJS.append(itemID);
			selectedJS.append(".selectTab(" + selectedPanelNumber + ");");
			
			// The draw calls come before the selectTab calls, so every flow pane and its
			// placeholder div are drawn before any tab switching happens.
			componentJS.append(drawSB);
			componentJS.append(selectedJS);
		}
		componentJS.append("</script>");
		
		componentJS.append("</div>");
		
		MResponseWriter writer = context.getResponseWriter();
		// The markup is written as raw text, not through startElement, so the writer tracks no
		// open element for this div.
		writer.write(componentJS.toString());
	}

	/**
	 * Builds one tab's object literal; the pane depends on viewURL. A blank URL gives a
	 * MatrixHTMLFlow with a placeholder div. A frame panel gives an HTMLPane with an empty
	 * contentsURL, and a URL panel gives a ViewLoader. A non-blank URL on a panel that is neither
	 * gets no pane.
	 */
	private String getTabPanelInfo(MFacesContext context, TabPanel tabPanel) {

		StringBuffer tabPanelInfo = new StringBuffer();
		tabPanelInfo.append("{");
		
		String title = Messages.getResourceString(tabPanel.getTitle());
		
		// An empty title becomes "&nbsp;" so the tab still shows a label.
		if(FacesUtils.isEmpty(title)) {
			title = "&nbsp;";
		}
		
		tabPanelInfo.append("title: \"" + title	+ "\"");
		
		tabPanel.isAutoDraw();
		// autoDraw is written as false whatever the panel says; drawing is done by the explicit
		// draw calls emitted in beforeProcess.
		tabPanelInfo.append(",autoDraw: false");
		boolean canClose = tabPanel.isCanClose();
		if (canClose) {
			tabPanelInfo.append(",canClose: true");
		}
		boolean disabled = tabPanel.isDisabled();
		if (disabled) {
			tabPanelInfo.append(",disabled: true");
		}
		
		
		tabPanelInfo.append(",canSelectText: true");

		String prompt = Messages.getResourceString(tabPanel.getPrompt());
		if (prompt != null && prompt.trim().length() > 0) {
			tabPanelInfo.append(",prompt: \"" + prompt  + "\"");
		}

		String onclick = tabPanel.getOnclick();
		if (StringUtils.isNotEmpty(onclick))
			tabPanelInfo.append(",click:\"" + onclick  + "\"");

		// 处理icon
		String customIcon = tabPanel.getCustomIcon();
		String iconClass = tabPanel.getIconClass();
		// A custom icon takes precedence over the icon class; with neither set no icon is written.
		if (StringUtils.isNotEmpty(customIcon)) {
			tabPanelInfo.append(",icon:\""
					+ RenderKitUtils.encodeResourceURL(context, customIcon)  + "\"");
		} else if (!FacesUtils.isEmpty(iconClass)) {
			tabPanelInfo.append(",icon:\""
					+ RenderKitUtils.getIconSRCFromClass(context, iconClass)  + "\"");
		}

		// 获取额外属性
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(tabPanel);
		if (!FacesUtils.isEmpty(extAttribute))
			tabPanelInfo.append(extAttribute);

		String viewURL = tabPanel.getViewURL();
		if (viewURL != null && viewURL.trim().length() > 0) {

			if (tabPanel.isFramePanel()) {
				tabPanelInfo.append(",pane:isc.HTMLPane.create({");
				tabPanelInfo
						.append("ID:\""
								+ RenderKitUtils.getMatrixComponentID(tabPanel
										.getClientId(context)) + "\"");
				// The width is written unquoted, exactly as getComponentSizeValue returns it.
				String width = RenderKitUtils.getComponentSizeValue(tabPanel,
						"width");
				if (width != null && width.trim().length() > 0) {
					tabPanelInfo.append(",width: " + width);
				}
				tabPanelInfo.append(",height: \"100%\"");

				if (!FacesUtils.isEmpty(tabPanel.getOverflow())) {
					tabPanelInfo.append(",overflow: \""
							+ tabPanel.getOverflow() + "\"");
				} else {
					tabPanelInfo.append(",overflow: \"hidden\"");
				}
				tabPanelInfo.append(",autoDraw: false");

				tabPanelInfo.append(",showEdges:false");
				tabPanelInfo.append(",contentsType:\"page\"");
				// The contents URL starts empty; TabPanelRenderer.encodeEnd sets it with
				// setContentsURL on this pane's ID.
				tabPanelInfo.append(",contentsURL:\"\"");
				tabPanelInfo.append("})");
			} else if (tabPanel.isURLPanel()) {
				tabPanelInfo.append(",pane:isc.ViewLoader.create({autoDraw: false");

				if (tabPanel.getViewURL() != null
						&& tabPanel.getViewURL().trim().length() > 0) {
					// The URL is resource-encoded first and then passed through convertExpression.
					String url = RenderKitUtils.encodeResourceURL(context,
							tabPanel.getViewURL());
					url = com.gallarel.form.model.config.FormContentHelper
							.convertExpression(url);
					tabPanelInfo.append(",viewURL: \"" + url + "\"");
				}
				if (tabPanel.getLoadingMessage() != null
						&& tabPanel.getLoadingMessage().trim().length() > 0) {
					tabPanelInfo.append(",loadingMessage: \""
							+ tabPanel.getLoadingMessage() + "\"");
				}
				tabPanelInfo.append("})");
			}
		} else {
			/**
			 * 如果URL为空，则构建一个Flow，然后把子组件都放在一个DIV的HTML文本中
			 */
			tabPanelInfo.append(",pane:isc.MatrixHTMLFlow.create({");

			tabPanelInfo
					.append("ID:\""
							+ RenderKitUtils.getMatrixComponentID(tabPanel
									.getClientId(context)) + "\"");
			tabPanelInfo.append(",autoDraw: false");

			tabPanelInfo.append(",width: \"" + "100%" + "\"");
			tabPanelInfo.append(",height: \"" + "100%"  + "\"");
			if (!FacesUtils.isEmpty(tabPanel.getOverflow())) {
				tabPanelInfo.append(",overflow: \""
						+ tabPanel.getOverflow() + "\"");
			} else {
				tabPanelInfo.append(",overflow: \"hidden\"");
			}

			// The placeholder id uses getId, not the client id, because TabPanelRenderer looks up
			// "<getId>_div" the same way.
			tabPanelInfo.append(",contents:\"<div id='");

			tabPanelInfo.append(tabPanel.getId() + "_div"  + "'"
					+ " style='width:100%;height:100%'></div>\"})");
		}
		tabPanelInfo.append("}");

		return tabPanelInfo.toString();

	}

	// ----------------------------------------------------------------------
	private String getTabBarControl(MFacesContext context, TabBar tabBar) {
		tabBar.getChildren();
		// Produces ",tabBarControls : [ ... ]" holding one MatrixHTMLFlow whose contents are a
		// right-aligned "<tabBar id>_div" placeholder. The flow's width comes from the TabBar's
		// style width, defaulting to "300px".
		StringBuffer tabBarInfo = new StringBuffer();
		tabBarInfo.append(",tabBarControls : [");
		// MatrixHTMLFlow
		tabBarInfo.append("isc.MatrixHTMLFlow.create({ID:\"");
		
		
		tabBarInfo.append(RenderKitUtils.getMatrixComponentID(tabBar
				.getClientId(context)));
		String width = RenderKitUtils.getComponentStyleAttr(tabBar, "width");
		if (FacesUtils.isEmpty(width))
			width = "300px";
		tabBarInfo.append("\",width:\"" + width);
		tabBarInfo
				.append("\",contents:\"<div id='" + tabBar.getId() + "_div"
						+ "' style='text-align:right;' ></div>\"})");

		tabBarInfo.append(" ]");
		return tabBarInfo.toString();
	}

	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}
	
	
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {

		// A container that is not rendered in this request has no "_div" to show again.
		if (!AjaxUtils.isAjaxRequest(context)
				&& RenderKitUtils.isRenderCurrentComponent(context, component)) {

			MResponseWriter writer = context.getResponseWriter();
			// This uses the client id when composing "_div". It must match the id that
			// encodeBegin hid.
			String clientId = component.getClientId(context);
			// Clearing display reverses the display='none' set by encodeBegin's script, once the
			// children have been written.
			StringBuffer componentJS = new StringBuffer();

			componentJS.append("<script>document.getElementById('");
			componentJS.append(clientId + "_div");
			componentJS.append("').style.display='';</script>");

			writer.write(componentJS.toString());

		}
	}
	

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}
}
