/*
 * Renders a tab container as a Bootstrap tab set on full page requests. encodeBegin scans the
 * children and keeps the rendered TabPanel children in order. It then writes an outer div, a
 * nav-tabs list with one link item per panel, the opening of a shared tab-content div, and a
 * document-ready script that shows the chosen tab. Each TabPanelRenderer then writes its pane
 * inside that content div, and encodeEnd closes both the content div and the outer div.
 * encodeBegin and encodeEnd check component.isRendered(), and only an explicit false stops output.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.TabBar;
import com.gallarel.form.model.component.layout.TabContainer;
import com.gallarel.form.model.component.layout.TabPanel;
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

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		Boolean rendered = component.isRendered();
		if (rendered != null && !rendered) {
			return;
		}

		if (!AjaxUtils.isAjaxRequest(context)) {
			this.beforeProcess(context, component);// 前处理
		}

	}

	/** 
     * Render the begin of a component.
     */
    protected void beginProcessComponentCenter(MFacesContext context,
            MUIComponent component) throws IOException {
        // Opens an extra wrapper element named by getAddTagName, with the fixed style from
        // builderAddTagStyle and a style attribute name prefixed through RenderKitUtils.
        // endProcessComponentCenter closes it, so both methods must use the same tag name.
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement(getAddTagName(), component);
        writer.writeAttribute(
                RenderKitUtils.prefixAttribute("style",writer),
                builderAddTagStyle(component),"style");
    }
    
    protected void endProcessComponentCenter(MFacesContext context,
            MUIComponent component) throws IOException {
	        MResponseWriter writer = context.getResponseWriter();
	        writer.endElement(getAddTagName());
    }

    /**
     * Returns the fixed string text-valign:center;position:relative, with no trailing semicolon.
     */
    protected String builderAddTagStyle(MUIComponent component){
            String style = new StringBuffer("text-valign").
                append(":").append("center").append(";").
                append("position").append(":").
                append("relative").toString();
            return style;
    }

    protected String getAddTagName(){
    	return "div";
    }
	private void beforeProcess(MFacesContext context, MUIComponent component)
			throws IOException {
 
		// 遍历每一个子空间获取其中的TabPanel空间
		List children = component.getChildren();
		List<TabPanel> tabPanels = new ArrayList<TabPanel>();
		TabBar tabBar = null;
		// Only the last TabBar child found is kept, and children of other types are ignored.
		// Panels that fail the render check never reach the tab list or the selection script.
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			MUIComponent uicom = (MUIComponent) iter.next();
			if (uicom instanceof TabBar) {
				tabBar = (TabBar) uicom;
			} else if (uicom instanceof TabPanel) {
				Boolean rendered =  RenderKitUtils.isRenderCurrentComponent(context, uicom);
				if (!rendered){
					continue;
				}
				tabPanels.add((TabPanel) uicom);
			}
		}
		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		
		// The outer div's id is the client ID plus _div. The ul takes the bare client ID, and the
		// closing script searches that ul for tab links.
		componentJS.append("<div id=\""
		+ clientId + "_div"
		+ "\" class=\"form-group col-md-12 formItem\" style=\"");

		String style = RenderKitUtils.getComponentStyleAttr(component);
		if (style != null && style.trim().length() > 0) {
			componentJS.append(style.toString());
		}
		// A non-blank height is appended before the margin rule. With an empty style and height
		// 300px, the attribute becomes style="height: 300px ;margin: 0px".
		String height = ((TabContainer) component).getHeight();
		if (height!=null && height.trim().length()>0){
			componentJS.append("height: " + height.toString());
		}
		componentJS.append(" ;margin: 0px");
		componentJS.append("\">");
		componentJS.append("<ul");
		componentJS.append(" id=\"" + clientId
				+ "\"");
		componentJS
				.append(" style=\"height: 40px;background-color: #FFFFFF;\"");

		// Any non-blank style class is appended after the fixed nav classes within the same class
		// attribute.
		componentJS.append(" class=\"nav nav-tabs disable ");
		String styleClass = ((TabContainer) component).getStyleClass();
		if (styleClass != null && styleClass.trim().length() > 0) {
			componentJS.append(styleClass);
		}
		componentJS.append("\"/>");
		//通过遍历tabPanel标签生成相应的结构。
		boolean isFirst = true;
		iter = tabPanels.iterator();
		while (iter.hasNext()) {
			TabPanel tabPanel = (TabPanel) iter.next();
			Boolean isRendered = RenderKitUtils.isRenderCurrentComponent(context, tabPanel);
			if(isRendered!=null && !isRendered){
				continue;
			}
			String panelInfo = getTabPanelInfo(context, tabPanel);
			componentJS.append(panelInfo);
		}
		componentJS.append("</ul>");
		componentJS.append("<div");
		// The content div is left open here. TabPanelRenderer writes each pane inside it, and the
		// first closing tag in encodeEnd ends it.
		componentJS.append(" id=\"content-main\"");
		componentJS.append(" class=\"tab-content\" ");
		componentJS.append(" style=\"");
		componentJS.append("height: calc(100% - 61px);width: 100%;overflow:auto;");
		
		componentJS.append("\">");
		componentJS.append("<script>");
		String id = "";
		componentJS.append("\n$(document).ready(function () {\n");
		//找出选中的tab标签
		for (int i = 0; i < tabPanels.size(); i++) {
			TabPanel tabPanel = tabPanels.get(i);
			if (tabPanel.isSelected()){
				id = tabPanel.getId();
				break;
			}else{
				id = tabPanels.get(0).getId();
				tabPanel.isDisabled();
			}
		}
		// Once the document is ready, jQuery finds the link inside the client-ID ul whose href
		// points at the chosen panel ID and calls Bootstrap's tab('show') on it.
		componentJS.append("$('#" + clientId + " a[href=\"#" + id + "\"]').tab('show');"); 
		componentJS.append("})");
		componentJS.append("</script>");
		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());
	}

	private String getTabPanelInfo(MFacesContext context, TabPanel tabPanel) {
		StringBuffer tabPanelInfo = new StringBuffer();
		// The panel title is resolved through Messages.getResourceString. An empty result becomes
		// a non-breaking space, so the tab link never has empty text.
		String title = Messages.getResourceString(tabPanel.getTitle());
		String id = tabPanel.getId();
		//如果没有标题 则显示空格占据
		if (FacesUtils.isEmpty(title)) {
			title = "&nbsp;";
		}
			// A selected panel's item gets the active class. The item id is the panel ID plus Tab:
			// panel p1 gives li id p1Tab and link href #p1, matching the pane id that
			// TabPanelRenderer writes.
			if (tabPanel.isSelected()) {
				tabPanelInfo.append("<li id='" + id + "Tab" + "' class='active'>");				
			} else {
				tabPanelInfo.append("<li id='" + id + "Tab" + "'>");
			}
		tabPanelInfo.append("<a href=\"#" + id
				+ "\" data-toggle=\"tab\" >");
		String customIcon = tabPanel.getCustomIcon();
	   	if(StringUtils.isNotEmpty(customIcon)){
			// A non-empty custom icon is the image file of the icon, as on the classic page.
			tabPanelInfo.append("<img src=\"" + RenderKitUtils.encodeResourceURL(context, customIcon)
					+ "\"/>");
	   	}

		tabPanelInfo.append(title);
		tabPanelInfo.append("</a></li>");
		return tabPanelInfo.toString();
	}

	private String getTabBarControl(MFacesContext context, TabBar tabBar) {

		List<MUIComponent> barControls = tabBar.getChildren();
		StringBuffer tabBarInfo = new StringBuffer();
		return tabBarInfo.toString();
	}

	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {

		// The first closing tag ends the content-main div and the second ends the outer
		// <clientId>_div opened in beforeProcess.
		if (!AjaxUtils.isAjaxRequest(context)) {
			Boolean rendered =  component.isRendered();
			if (rendered != null && !rendered){
				return;
			}	
			MResponseWriter writer = context.getResponseWriter();
			writer.write("</div>");
			writer.write("</div>");
		}
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {

		RendererHelper.encodeBeginWrap(context, component, true);
	}
}
