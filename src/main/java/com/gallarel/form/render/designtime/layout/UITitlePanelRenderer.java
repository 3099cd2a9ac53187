/*
 * Renders a titled panel as a script that calls isc.MDTitlePanel.create with attributes from
 * LayoutRenderHelper and an empty items list. When a FooterControl child exists, footer settings
 * and a control pane for it are added. The script ends with isc.MH.addComponent to attach the
 * panel under its visible parent. The other protected methods build a centring wrapper: a test on
 * the "middle" attribute, a style placing the panel by percent left and top, and a relatively
 * positioned div opened and closed around it.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.layout.FooterControl;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class UITitlePanelRenderer extends AddWrapLayoutRenderer {
	
	List<String> middleExcludes;


	@Override
	protected String getLocalName() {
		return "div";
	}
	

	
	/**
	 * Overwrites any previous "middleStyle" attribute; left and top are read as integers and used
	 * as percentages, so left 25 and top 10 give "...position:absolute;left:25%;top:10%".
	 */
	protected void addMiddleStyle(MUIComponent component){			
		component.getAttributes().put("middleStyle", 
				new StringBuffer("MARGIN-RIGHT: auto;")
				.append("MARGIN-LEFT: auto;")
				.append("position:absolute;")
				.append("left").append(":").append(getAttributeIntValue(component, "left")).append("%;")				
		        .append("top").append(":").append(getAttributeIntValue(component, "top")).append("%")		      
		        .toString());
	}
	
	/**
	 * True only when RendererHelper reads the "middle" attribute as true.
	 */
	protected boolean componentIsCenter(MUIComponent component){				
		return RendererHelper.getAttibuteBooleanValue(component.getAttributes(),"middle");
	}
	
	/**
	 * Opens the wrapper element with the fixed style from builderAddTagStyle;
	 * endProcessComponentCenter must follow to close it, and both use getAddTagName, so the tags
	 * match.
	 */
	protected void beginProcessComponentCenter(MFacesContext context, MUIComponent component)throws IOException{
        MResponseWriter writer = context.getResponseWriter();
        writer.startElement(this.getAddTagName(),component);
        writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer), this.builderAddTagStyle(component), "style");
    }
	
	 protected void endProcessComponentCenter(MFacesContext context, MUIComponent component) throws IOException{
		MResponseWriter writer = context.getResponseWriter();
		writer.endElement(this.getAddTagName());
	}
	 
	/**
	 * Returns the same fixed style for every component; the component argument is not read.
	 */
	protected String builderAddTagStyle (MUIComponent component){
		String style = new StringBuffer("text-valign").append(":").append("center").append(";")
		.append("position").append(":").append("relative")
		.toString();
		return style;
	}
	 
	protected String getAddTagName(){
		return "div";
	}

	/**
	 * A null context or component raises NullPointerException with a localized message.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

		MResponseWriter writer = null;

		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}

		writer = context.getResponseWriter();
		assert (writer != null);

		UITitlePanel titlePanel = (UITitlePanel) component;
		String clientId = titlePanel.getClientId(context);		
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		String infoType= titlePanel.getInfoType();
		if(titlePanel.isInfoPanel()){
			String styleText = "";			
			if("panel-primary".equals(infoType))
				styleText = "panelPrimaryText";
			else if("panel-success".equals(infoType))
				styleText = "panelSuccessText";
			else if("panel-info".equals(infoType))
				styleText = "panelInfoText";
			else if("panel-warning".equals(infoType))
				styleText = "panelWarningText";
			else if("panel-danger".equals(infoType))
				styleText = "panelDangerText";
			else 
				styleText = "panelDefaultText";
		}

		componentJS.append("isc.MDTitlePanel.create({");
		componentJS.append(LayoutRenderHelper.renderTitlePanelAttributes(context, titlePanel));

		// Child components are not listed in the script; items always starts empty.
		componentJS.append(",items:[]");

		HeaderControl headerControl = null;
		FooterControl footerControl = null;

		// Every child is cast to MUIComponent; when several children are footer controls, the last
		// one is the one used.
		Iterator iter = titlePanel.getChildren().iterator();
		while (iter.hasNext()) {
			MUIComponent uicom = (MUIComponent) iter.next();
			if (uicom instanceof HeaderControl) {
				headerControl = (HeaderControl) uicom;
			}
			if (uicom instanceof FooterControl) {
				footerControl = (FooterControl) uicom;
			}

		}
		// Without a FooterControl child, no footer properties are written at all.
		if (footerControl != null) {
			String footerInfo = getFooterControl(context, titlePanel, footerControl);
			componentJS.append(footerInfo);
		}

		componentJS.append(" });");

		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		// parentID is written unquoted as a reference, and index is the position among visible
		// siblings.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());

	}

	private String getHeaderControl(MFacesContext context, UITitlePanel titlePanel, HeaderControl headerControl) {
		StringBuffer headerInfo = new StringBuffer();

		boolean showHeaderIcon = titlePanel.isShowHeaderIcon();
		if (showHeaderIcon) {
			headerInfo.append("\"headerIcon\"");
		}

		boolean showTitle = titlePanel.isShowTitle();
		if (showTitle) {
			if (headerInfo.length() > 0)
				headerInfo.append(",");
			headerInfo.append("\"headerLabel\"");
		}
		if (headerControl != null) {
			if (headerInfo.length() > 0)
				headerInfo.append(",");
			String headerId = headerControl.getClientId(context);
			headerInfo.append("isc.MDControlPane.create({");
			headerInfo.append("ID:\"" + RenderKitUtils.getMatrixComponentID(headerId) + "\"");
			headerInfo.append(",id:\"" + headerId + "\"");
			headerInfo.append(",name:\"" + headerId + "\"");
			headerInfo.append(",width:\"*\"");
			headerInfo.append(",mparent:\"" + RenderKitUtils.getMatrixComponentID(titlePanel.getClientId(context)) + "\"");
			headerInfo.append(",componentType:isc.MC.HeaderControl");
			headerInfo.append("})");
		}
		titlePanel.isInfoPanel().booleanValue();

		return ",headerControls:[" + headerInfo.toString() + "]";
	}

	/**
	 * Returns a fragment that starts with a comma so it can follow earlier properties directly, or
	 * an empty string for a null footerControl. For example, with isShowFooter null, no footer
	 * height, and spacer and resizer enabled, it gives ,showFooter:true,footerHeight:
	 * 22,footerControls : ["spacer",isc.MDControlPane.create({...}),"resizer" ].
	 */
	private String getFooterControl(MFacesContext context, UITitlePanel titlePanel, FooterControl footerControl) {
		StringBuffer footerInfo = new StringBuffer();
		if (footerControl != null) {

			Boolean showFooter = titlePanel.isShowFooter();
			// showFooter:true is added only when the flag is null; an explicit value adds nothing.
			// A set footer height is written quoted, while the default 22 is a bare number.
			if (showFooter == null)
				footerInfo.append(",showFooter:true");
			//判断页脚高度是否修改
			if(!FacesUtils.isEmpty(titlePanel.getFooterHeight()))
				footerInfo.append( ",footerHeight:\"" + titlePanel.getFooterHeight() + "\"");//使用改变后的高度
			else
				footerInfo.append( ",footerHeight: 22");//默认高度为22PX左右，或者需要另一个属性来配置
			// Array order is fixed: the optional spacer, then the footer pane, then the optional
			// resizer.
			footerInfo.append(",footerControls : [");
			if (titlePanel.isShowFooterSpacer()) {
				footerInfo.append("\"spacer\"");
				footerInfo.append(",");
			}

			String footerId = footerControl.getClientId(context);
			footerInfo.append("isc.MDControlPane.create({");

			footerInfo.append("ID:\"" + RenderKitUtils.getMatrixComponentID(footerId) + "\"");
			footerInfo.append(",id:\"" + footerId + "\"");
			footerInfo.append(",name:\"" + footerId + "\"");
			// mparent points the footer pane at the panel's matrix component ID, derived the same
			// way as the pane's own ID.
			footerInfo.append(",mparent:\"" + RenderKitUtils.getMatrixComponentID(titlePanel.getClientId(context)) + "\"");
			footerInfo.append(",componentType:isc.MC.FoolterControl");
			footerInfo.append("})");

			if (titlePanel.isShowFooterResizer()) {
				footerInfo.append(",\"resizer\"");
			}
			footerInfo.append(" ]");
		}
		return footerInfo.toString();
	}
	
	/**
	 * Delegates unchanged to the superclass.
	 */
	protected boolean isAbsoluteLayout (MUIComponent component)
	{
		return super.isAbsoluteLayout(component);
	}

	/**
	 * Both methods are empty because the whole panel is written as one script in encodeBegin.
	 */
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {

	}
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}

}
