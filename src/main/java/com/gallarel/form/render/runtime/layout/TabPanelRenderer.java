/*
 * Renders a single tab panel's children into the page for the container's client-side tab set. For
 * plain panels, which are neither URL nor frame panels, encodeBegin opens a "<id>_div2" wrapper.
 * encodeEnd closes it and moves it into the "<id>_div" placeholder that TabContainerRenderer put
 * in the tab's flow pane. For frame panels, encodeEnd instead emits a script that sets the
 * HTMLPane's contents URL. Ajax requests write nothing, and both methods must make the same
 * URL/frame decision, because the div opened in one is closed in the other.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.net.URLEncoder;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class TabPanelRenderer extends AddWrapLayoutRenderer {

	@Override
	protected String getLocalName() {
		return "div";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// 判断是否渲染
		Boolean rendered = component.isRendered();
		// Only an explicit false skips output; a null result is treated as rendered.
		if ((rendered != null) && !rendered)
			return;

		if (!AjaxUtils.isAjaxRequest(context)) {

			beforeProcess(context, component);
		}
	}

	protected String getAddTagName() {
		return "div";
	}

	// -----------------------------------------------------------
	private void beforeProcess(MFacesContext context, MUIComponent component)
			throws IOException {

		// getId, not the client id, is used so the ids match the "<getId>_div" placeholder written
		// by getTabPanelInfo.
		String clientId = component.getId();
		TabPanel tabPanel = (TabPanel) component;
		boolean isURLPanel = tabPanel.isURLPanel();
		boolean isFramePanel = tabPanel.isFramePanel();

		// 如果是Frame或者URL之类的，我们不再表现
		if (!isURLPanel && !isFramePanel) {
			// ------------------------------------输出大的div
			StringBuffer componentJS = new StringBuffer();

			componentJS.append("<div");
			componentJS.append(" id=\"" + clientId + "_div2" + "\"");

			// 设置高度、宽度和overflow
			String style = "width:100%;height:100%;position:relative;";

			// Overflow defaults to hidden, the same default the container uses for the pane
			// itself.
			if (!FacesUtils.isEmpty(tabPanel.getOverflow())) {
				style += "overflow:" + tabPanel.getOverflow() + ";";
			} else {
				style += "overflow:" + "hidden" + ";";
			}
			componentJS.append(" style=\"" + style + "\"");
			componentJS.append(" class=\"matrixInline\"" );
			componentJS.append(">");
			
			MResponseWriter writer = context.getResponseWriter();
			writer.write(componentJS.toString());

		}
	}
	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		// 判断是否渲染
		Boolean rendered = component.isRendered();
		if ((rendered != null) && !rendered)
			return;
		
		if (!AjaxUtils.isAjaxRequest(context)) {
			
			String clientId = component.getId();
			StringBuffer componentJS = new StringBuffer();
			
			TabPanel tabPanel = (TabPanel) component;
			boolean isURLPanel = tabPanel.isURLPanel();
			boolean isFramePanel = tabPanel.isFramePanel();
			
			// The move relies on the placeholder already being in the page, which the container's
			// earlier draw calls provide.
			if (!isURLPanel && !isFramePanel) {
				componentJS.append("</div>");

				componentJS.append("<script>");
				componentJS.append("document.getElementById('");
				// Flow的位置。
				componentJS.append(clientId + "_div");
				componentJS.append("').appendChild(document.getElementById('");
				componentJS.append(clientId + "_div2");
				componentJS.append("'));");

				componentJS.append("</script>");
			}
			
			// 如果是Frame的，我们需要根据参数重新设定
			if (isFramePanel) {
				String viewURL = tabPanel.getViewURL();
				if (!FacesUtils.isEmpty(viewURL)) {

					componentJS.append("<script>");
					// A URL without a dot gets ".rform" appended, e.g. "orders/list" becomes
					// "orders/list.rform".
					if (viewURL.indexOf(".") < 0) {
						viewURL = viewURL + ".rform";
					}
					String mshowSelectDetail = context
							.getExternalContext().getRequestParameterMap()
							.get("mshowSelectDetail");
					// Only when mshowSelectDetail is exactly "true" are three parameters added,
					// joined with "?" or "&" depending on whether a query exists. A missing
					// mFlowBizId becomes empty, while a missing isRenderCheckBox becomes the text
					// "null" through String.valueOf.
					if (("true").equals(mshowSelectDetail)) {
						String isRenderCheckBox = context
								.getExternalContext().getRequestParameterMap()
								.get("isRenderCheckBox");
						String mFlowBizId = context
								.getExternalContext().getRequestParameterMap()
								.get("mFlowBizId");
						if (viewURL.indexOf("?") < 0) {
							viewURL = viewURL + "?";
						} else {
							viewURL = viewURL + "&";
						}
						viewURL = viewURL + "mFlowBizId="
								+ URLEncoder.encode(mFlowBizId == null ? "" : mFlowBizId.trim(), "UTF-8")
								+ "&isRenderCheckBox="
								+ URLEncoder.encode(String.valueOf(isRenderCheckBox), "UTF-8")
								+ "&matrix_view_flag=true";
					}

					// The target ID is derived from the client id the same way getTabPanelInfo
					// names the HTMLPane, so this call reaches that pane.
					componentJS
							.append(RenderKitUtils
									.getMatrixComponentID(tabPanel
											.getClientId(context))
									+ ".setContentsURL('"
									+ RenderKitUtils.encodeResourceURL(context,
											viewURL) + "');");

					componentJS.append("</script>");
				}
			}
			MResponseWriter writer = context.getResponseWriter();
			writer.write(componentJS.toString());

		}
	}
	
	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}
}
