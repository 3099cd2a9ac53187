/*
 * Renders a titled panel as an HTML div that holds a script creating an isc.Window in the browser,
 * and writes it only on non-Ajax requests. encodeBegin may open a centering wrapper and then calls
 * beforeProcess. beforeProcess sorts the children into header, footer and content slots and writes
 * the div plus script, built from the panel's properties and the header, items and footer segments
 * that the private helpers return. encodeEnd closes the centering wrapper under the same test that
 * opened it, then writes scripts that hide the header or footer child divs when those sections are
 * switched off.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.FooterControl;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.PanelContent;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

@SuppressWarnings("unchecked")
public class UITitlePanelRenderer extends AddWrapLayoutRenderer {


	List<String> middleExcludes;
	
	protected String getLocalName() {

		return "div";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		 
		// Returns before any output when the render helper says this component should not be
		// drawn.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		 
		if (!rendered)
			return;	
		
		// On Ajax requests nothing is written here, so the window script is produced only on full
		// page renders.
		boolean isAjaxReq = AjaxUtils.isAjaxRequest(context);
		if (!isAjaxReq) {
			// The wrapper opens only for a non-absolute layout whose "middle" attribute is true;
			// encodeEnd repeats this exact test to close it, so both tests must change together.
			if (!this.isAbsoluteLayout(component) && componentIsCenter(component))
				beginProcessComponentCenter(context, component);
			beforeProcess(context, component);
		}
	} 

	/**
	 * Stores a CSS string under the "middleStyle" attribute that places the component absolutely
	 * at percentage offsets, e.g. left 30 and top 20 give "MARGIN-RIGHT: auto;MARGIN-LEFT:
	 * auto;position:absolute;left:30%;top:20%".
	 */
	protected void addMiddleStyle(javax.matrix.faces.component.MUIComponent component) {

		component
				.getAttributes()
				.put(
						"middleStyle",
						 new StringBuffer("MARGIN-RIGHT: auto;MARGIN-LEFT: auto;position:absolute;")
						 			.append("left").append(":").append(getAttributeIntValue(component, "left")).append("%;")
						 			.append("top").append(":").append(getAttributeIntValue(component, "top")).append("%")
						 		.toString()); 
	} 

	/**
	 * Reads the boolean "middle" attribute through RendererHelper; this flag decides whether the
	 * centering wrapper is written.
	 */
	protected boolean componentIsCenter(MUIComponent component) {

		return RendererHelper.getAttibuteBooleanValue(
				component.getAttributes(), "middle"); 
	}
	
	protected void beginProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {

		MResponseWriter writer = context.getResponseWriter();
		// Opened with startElement, so it must be closed by endProcessComponentCenter with the
		// same tag name.
		writer.startElement(getAddTagName(), component); 
		
		// The attribute name goes through RenderKitUtils.prefixAttribute for this writer, and the
		// value comes from builderAddTagStyle.
		writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer), builderAddTagStyle(component), "style"); 

	} 
	
	protected void endProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {

		MResponseWriter writer = context.getResponseWriter();
		writer.endElement(getAddTagName()); 
	}
	
	/**
	 * Returns the fixed text "text-valign:center;position:relative" whatever the component holds.
	 */
	protected String builderAddTagStyle(MUIComponent component) {
		String style = new StringBuffer("text-valign")
				.append(":").append("center").append(";")
				.append("position").append(":").append("relative")
				.toString();
			
		return style; 
	} 

	protected String getAddTagName() {

		return "div";
	}



	
	/**
	 * Writes the panel's wrapper div and the script that configures and creates the client window,
	 * then closes the div, all in one pass.
	 */
	private void beforeProcess(MFacesContext context, MUIComponent component) throws IOException{
		UITitlePanel titlePanel = (UITitlePanel)component;
		List children = component.getChildren();
		HeaderControl headerControl = null;
		FooterControl footerControl = null;
		PanelContent windowContent = null;

		Iterator iter = children.iterator();

		// Each child is checked against the three slot types; if two children share a type, the
		// later one replaces the earlier.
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
		
		// The short id, not the full client id, feeds both the script object ID and the display
		// id.
		String clientId = component.getId();
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		Boolean autoDraw = titlePanel.isAutoDraw();
		 
		String addParentStr = null;
		// Computed before any output; its script is appended after the create call closes, so it
		// runs once the window object exists.
		addParentStr = RenderKitUtils.addToParentLayoutPanel(component, context);
		 
		StringBuffer divSB = new StringBuffer();
		divSB.append("<div");

		divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");

 		divSB.append(" class=\"matrixComponentDiv\""); 
 		
 		// A panel style without "position" gets ";position:relative;" added, e.g. "width:200px"
 		// becomes "width:200px;position:relative;"; a blank or missing style writes no style
 		// attribute.
 		String style = RenderKitUtils.getComponentStyleAttr(titlePanel);
 		if(style!=null && style.trim().length()>0){
 			if(style.indexOf("position")==-1){
 				style = new StringBuilder(style).append(";position:relative;").toString();
 			}
 			divSB.append(" style=\"" + style + "\"");
 		}

		divSB.append(">");
		// The div is written as raw text rather than through startElement, so the raw "</div>" at
		// the end must match it.
		writer.write(divSB.toString());
		
		StringBuffer componentJS = new StringBuffer();
 
		componentJS.append("<script>");
		componentJS.append("isc.Window.create({");

		componentJS.append("ID:\"" + itemID + "\"");
		
		componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
		 
		
		// The window always fills its wrapper at 100% in both directions; the panel's own size is
		// set on the wrapper div.
		componentJS.append(",height: \"100%\""); 
		componentJS.append(",width: \"100%\"");
		
		String title = titlePanel.getTitle();
		// The title is resolved as a resource key; a null or blank result still emits an empty
		// title.
		title = Messages.getResourceString(title); 
		if(title!=null && title.trim().length()>0){
			componentJS.append(",title: \"" + title + "\"");
		}else{
			componentJS.append(",title: \"\"");
		}
		
		String overflow = titlePanel.getOverflow();
		if (overflow != null && overflow.trim().length() > 0)
			componentJS.append(",overflow: \"" + overflow + "\"");

		String bodyColor = titlePanel.getBodyColor();
		if (bodyColor != null && bodyColor.trim().length() > 0)
			componentJS.append(",bodyColor: \"" + bodyColor + "\"");

		String bodyStyle = titlePanel.getBodyStyle();
		if (bodyStyle != null && bodyStyle.trim().length() > 0)
			componentJS.append(",bodyStyle: \"" + bodyStyle + "\"");
		
		// autoCenter, animateMinimize, showHeaderIcon, showTitle, canDragResize, showHeader and
		// isModal are written only when they differ from the client default, while the buttons,
		// canDragReposition and showModalMask are always written explicitly.
		boolean autoCenter = titlePanel.isAutoCenter();
		if (!autoCenter)
			componentJS.append(",autoCenter: false");
		
		boolean animateMinimize = titlePanel.isAnimateMinimize();
		if (!animateMinimize)
			componentJS.append(",animateMinimize: false");
		
		boolean canDragReposition = titlePanel.isCanDragReposition();	
		if (canDragReposition) {
			componentJS.append(",canDragReposition: true");
		} else {
			componentJS.append(",canDragReposition: false");
		}
		
		boolean showHeaderIcon = titlePanel.isShowHeaderIcon();
		if (!showHeaderIcon)
			componentJS.append(",showHeaderIcon:false");
		
		boolean showTitle = titlePanel.isShowTitle();
		if (!showTitle)
			componentJS.append(",showTitle:false");
		
		boolean showMinimizeButton = titlePanel.isShowMinimizeButton();
		if (!showMinimizeButton)
			componentJS.append(",showMinimizeButton:false");
		else
			componentJS.append(",showMinimizeButton:true");
		
		boolean showMaximizeButton = titlePanel.isShowMaximizeButton();		
		if (!showMaximizeButton) {
			componentJS.append(",showMaximizeButton:false");
		}else{
			componentJS.append(",showMaximizeButton:true");
		}
		
		boolean showCloseButton = titlePanel.isShowCloseButton();
		if (!showCloseButton) {
			componentJS.append(",showCloseButton:false");
		}else{
			componentJS.append(",showCloseButton:true");
		}
		
		boolean canDragResize = titlePanel.isCanDragResize();
		if (canDragResize)
			componentJS.append(",canDragResize: true");
		
		boolean showHeader = titlePanel.isShowHeader();
		if(!showHeader)
			componentJS.append(",showHeader: false");
		
		// Text selection is always enabled, whatever the panel's properties.
		componentJS.append(",canSelectText: true");
		
		boolean showModalMask = titlePanel.showModalMask();
		if (!showModalMask)
			componentJS.append(",showModalMask: false");
		else
			componentJS.append(",showModalMask: true");
		
		String modalMaskStyle = titlePanel.getModalMaskStyle(); 
		if(!FacesUtils.isEmpty(modalMaskStyle))
			componentJS.append(",modalMaskStyle: \"" + modalMaskStyle + "\"");
		
		Integer modalMaskOpacity = titlePanel.getModalMaskOpacity();
		if(!FacesUtils.isEmpty(modalMaskOpacity))
			componentJS.append(",modalMaskOpacity:" + modalMaskOpacity);
		
		boolean isModal = titlePanel.isModal();
		if(!isModal)
			componentJS.append(",isModal: false");
		
		// A null autoDraw leaves the client default in place; only an explicit false is written.
		if (autoDraw != null && !autoDraw) {
			componentJS.append(",autoDraw: false"); 
		}
		
		// A headerControls list is always appended, even when empty.
		String tabBarInfo = getHeaderControl(context, titlePanel, headerControl);
		componentJS.append(tabBarInfo);
		
		// A non-empty src wins over a content child: the window loads the URL, and the content
		// child is not put into items.
		String src = titlePanel.getSrc();
		if(!FacesUtils.isEmpty(src)){
			src=RenderKitUtils.encodeResourceURL(context,src);
			componentJS.append(",src:\"" + src + "\"");
		}else if(windowContent!=null){
			String contentInfo = getContentInfo(context, titlePanel, windowContent);
			componentJS.append(contentInfo);
		}
		
		// Written only when set; getFooterControl adds showFooter:true only when this is null, so
		// the key appears at most once.
		Boolean showFooter = titlePanel.isShowFooter();
		if(showFooter!=null)
			componentJS.append(",showFooter: " + showFooter);
		
		String footerInfo = getFooterControl(context, titlePanel, footerControl);
		componentJS.append(footerInfo);
		
		String extAttribute= RenderKitUtils.renderComponentExtetionAttribute(component);
		if(!FacesUtils.isEmpty(extAttribute))componentJS.append(extAttribute);
		
		// The create call closes before the parent-layout script, so that script runs after the
		// window is created.
		componentJS.append(" });"); 
		if(!FacesUtils.isEmpty(addParentStr))componentJS.append(addParentStr);
		componentJS.append("</script>");
		writer.write(componentJS.toString());
		
		writer.write("</div>");
	}
	
	 

	/**
	 * Builds the headerControls segment in a fixed order: icon, label, header flow, minimize,
	 * maximize, close. A comma is added only when the buffer is non-empty, e.g. title and close
	 * only give ",headerControls:[\"headerLabel\",\"closeButton\"]", and all off gives
	 * ",headerControls:[]".
	 */
	private String getHeaderControl(MFacesContext context,UITitlePanel titlePanel, HeaderControl headerControl) {

		StringBuffer headerInfo = new StringBuffer();
		
		boolean showHeaderIcon = titlePanel.isShowHeaderIcon();
		if(showHeaderIcon){ 
			headerInfo.append("\"headerIcon\"");
		}
		
		boolean showTitle = titlePanel.isShowTitle();
		if (showTitle){
			if (headerInfo.length() > 0)
				headerInfo.append(",");
			headerInfo.append("\"headerLabel\"");
		}
		 
		
		// A header child counts only when it has children; its flow holds a div whose id is the
		// header client id plus "_div", the same id encodeEnd hides when showHeader is false.
		if ((headerControl != null) && headerControl.getChildCount() > 0) {

			if (headerInfo.length() > 0)
				headerInfo.append(",");

	 		headerInfo.append("isc.MatrixHTMLFlow.create({ID:\"")
					.append(RenderKitUtils.getMatrixComponentID(headerControl.getClientId(context)))
					.append("\",contents:\"<div id='").append(headerControl.getClientId(context)+"_div")
					.append("' style='text-align:right;margin-top:-1px;' >\"})");
				
		} 
	
		
		boolean showMinimizeButton = titlePanel.isShowMinimizeButton();		
		if (showMinimizeButton){
			if (headerInfo.length() > 0)
				headerInfo.append(",");
			headerInfo.append("\"minimizeButton\"");
		}
		
		boolean showMaximizeButton = titlePanel.isShowMaximizeButton();		
		if (showMaximizeButton){
			if (headerInfo.length() > 0)
				headerInfo.append(",");
			headerInfo.append("\"maximizeButton\"");
		}
		
		
		boolean showCloseButton = titlePanel.isShowCloseButton();
		if (showCloseButton){
			if (headerInfo.length() > 0)
				headerInfo.append(",");
			headerInfo.append("\"closeButton\"");
		}
		 
		
		return ",headerControls:[" + headerInfo.toString() + "]";
	}
	
	/**
	 * Returns an ",items : [...]" segment holding one flow, either an iframe for src or a div with
	 * id clientId plus "_div" and class matrixInline. Any margin padding is appended after the
	 * fixed sizing rules.
	 */
	private String getContentInfo(MFacesContext context,UITitlePanel titlePanel, PanelContent panelContent) {
		String clientId = panelContent.getClientId(context);
		String marginStyle = getMarginStyle(titlePanel);
		StringBuffer divSB = new StringBuffer();
		divSB.append(",").append("items : [");
		divSB.append("isc.MatrixHTMLFlow.create({ID:\"").append(RenderKitUtils.getMatrixComponentID(clientId)).append("\",contents:\"");
		// The iframe gets a style only when margins are set; the div branch always gets the sizing
		// style.
		if(titlePanel.getSrc()!=null&&titlePanel.getSrc().trim().length()>0){
			divSB.append("<iframe src='").append(titlePanel.getSrc()).append("'");
			if(!FacesUtils.isEmpty(marginStyle))
				divSB.append(" style='width:100%;height:100%;overflow:auto;" + marginStyle + "'");
			divSB.append("/>\"");
		}else{
			divSB.append("<div id='").append(clientId+"_div")
				.append("' class='matrixInline'");
			if(!FacesUtils.isEmpty(marginStyle)){
				divSB.append(" style='width:100%;height:100%;overflow:auto;" + marginStyle + "'");
			}else{
				divSB.append(" style='width:100%;height:100%;overflow:auto;'");
			}
			divSB.append("/>\"");
		}
		divSB.append("})");
		divSB.append(" ]");
		return divSB.toString();
	}

	/**
	 * Each positive margin adds ";padding-x:N" with no unit, in the order bottom, left, all,
	 * right, top, e.g. bottom 5 and left 10 give ";padding-bottom:5;padding-left:10". Null or zero
	 * margins are skipped, and none at all gives an empty string.
	 */
	private  String getMarginStyle(UITitlePanel titlePanel) {
		StringBuffer styleSB = new StringBuffer();
		Integer layoutBottomMargin = titlePanel.getLayoutBottomMargin();
		if(layoutBottomMargin!=null&&layoutBottomMargin>0)
			styleSB.append(";padding-bottom:" + layoutBottomMargin);
		Integer layoutLeftMargin = titlePanel.getLayoutLeftMargin();
		if(layoutLeftMargin!=null&&layoutLeftMargin>0)
			styleSB.append(";padding-left:" + layoutLeftMargin);
		Integer layoutMargin = titlePanel.getLayoutMargin();
		if(layoutMargin!=null&&layoutMargin>0)
			styleSB.append(";padding:" + layoutMargin);
		Integer layoutRightMargin = titlePanel.getLayoutRightMargin();
		if(layoutRightMargin!=null&&layoutRightMargin>0)
			styleSB.append(";padding-right:" + layoutRightMargin);
		Integer layoutTopMargin = titlePanel.getLayoutTopMargin();
		if(layoutTopMargin!=null&&layoutTopMargin>0)
			styleSB.append(";padding-top:" + layoutTopMargin);
		return styleSB.toString();
	}

	/**
	 * Returns an empty string unless there is a footer child with children. Otherwise it adds
	 * showFooter:true only when unset, then the footer height, then footerControls, with an
	 * optional "spacer" before and an optional "resizer" after the footer flow.
	 */
	private String getFooterControl(MFacesContext context,UITitlePanel titlePanel, FooterControl footerControl) {

		StringBuffer footerInfo = new StringBuffer();
		
		if ((footerControl != null) && footerControl.getChildCount() > 0) {
			
			Boolean showFooter = titlePanel.isShowFooter();
			if(showFooter==null){
				footerInfo.append(",showFooter:true");
			}
				
		 
			// A given height is quoted, e.g. 30 becomes footerHeight:"30"; without one the footer
			// is 22 high.
			if(!FacesUtils.isEmpty(titlePanel.getFooterHeight())){
				footerInfo.append(",footerHeight:\"" + titlePanel.getFooterHeight() + "\"");
			}else{
				footerInfo.append(",footerHeight: 22");
			}
				
			footerInfo.append(",footerControls : [");
			 	
			
			if(titlePanel.isShowFooterSpacer()){
				footerInfo.append("\"spacer\"");
				footerInfo.append(",");
			}
			
	 		// The div id is the footer client id plus "_div", the same id encodeEnd hides when
	 		// showFooter is false.
	 		footerInfo.append("isc.MatrixHTMLFlow.create({ID:\"")
					.append(RenderKitUtils.getMatrixComponentID(footerControl.getClientId(context)))
					.append("\",contents:\"<div id='").append(footerControl.getClientId(context)+"_div")
					.append("' />\"})");
		
			if(titlePanel.isShowFooterResizer()){
				footerInfo.append(",\"resizer\"");
			}
			
			footerInfo.append(" ]");
			 
		} 
	
		return footerInfo.toString() ;
	}

	protected boolean isAbsoluteLayout(MUIComponent component) {

		return super.isAbsoluteLayout(component);
	}

	/**
	 * Writes nothing on Ajax requests, matching encodeBegin, so the wrapper opened there is always
	 * closed here.
	 */
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		boolean isAjaxReq = AjaxUtils.isAjaxRequest(context);
		if (!isAjaxReq) {
			if (!this.isAbsoluteLayout(component) && componentIsCenter(component))
				endProcessComponentCenter(context, component);
			
			UITitlePanel titlePanel = (UITitlePanel)component;
			
			String clientId = component.getId();
			String itemID = RenderKitUtils.getMatrixComponentID(clientId);
			MResponseWriter writer = context.getResponseWriter();
			
			boolean isDialog = false;
			
			Boolean autoDraw = titlePanel.isAutoDraw();
			
			if (isDialog && (autoDraw == null||autoDraw)) {
				writer.write("<script>");
				writer.write(itemID + ".hide();");
				writer.write("</script>");
			}
			
			List children = titlePanel.getChildren();
			
			// For each header child with children, writes a script that hides its "_div" element;
			// the getElementById guard skips the hide when the element is absent.
			if (!titlePanel.isShowHeader()) {
 

				Iterator iter = children.iterator();
				while (iter.hasNext()) {
					MUIComponent uicom = (MUIComponent) iter.next();
					if (uicom instanceof HeaderControl) {
						HeaderControl headerControl = (HeaderControl) uicom;
						if ((headerControl != null) && headerControl.getChildCount() > 0) {
							String displayId = headerControl.getClientId(context)+"_div";
							
							writer.write("<script>");
							writer.write("if(document.getElementById('" + displayId + "'))document.getElementById('"+displayId+"').style.display='none';");
							writer.write("</script>");
						} 
					}
				}
				
			}
			
			// an unset showFooter leaves the footer visible
			if (!Boolean.FALSE.equals(titlePanel.isShowFooter())) {
			
				// The footer divs are hidden only when showFooter is explicitly false, so true and
				// null both stop here.
				return;
			}
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				MUIComponent uicom = (MUIComponent) iter.next();
				// Mirrors the header loop: only footer children that have children produced a
				// "_div" element to hide.
				if (uicom instanceof FooterControl) {
					FooterControl footerControl = (FooterControl) uicom;
					if ((footerControl != null) && footerControl.getChildCount() > 0) {
						String displayId = footerControl.getClientId(context)+"_div";
						
						writer.write("<script>");
						writer.write("if(document.getElementById('" + displayId + "'))document.getElementById('"+displayId+"').style.display='none';");
						writer.write("</script>");
					} 
				}
			}
			
		}

	}

	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		// Wrapper output is handed to RendererHelper.encodeBeginWrap with the flag true.
		RendererHelper.encodeBeginWrap(context, component, true);
	}

}
