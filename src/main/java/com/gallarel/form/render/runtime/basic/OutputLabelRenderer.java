/*
 * Renders a text label as an HTML label element whose opening and closing are split across
 * encodeBegin and encodeEnd, and can also build the label as a div string. encodeBegin writes
 * nothing when the label is not rendered, on Ajax requests, or when its parent is a ToolBar.
 * Otherwise it opens the label, writes its attributes and display value, and puts a marker into
 * the component's attributes. encodeEnd writes the closing tag only while that marker is present
 * and removes it. getOutInfo returns div markup and sets the same marker. getDisplayValue is
 * shared by both output paths.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.render.abstracts.AbstractOutputLabelRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * <b>function:文本标签renderer类</b>
 */
public class OutputLabelRenderer extends AbstractOutputLabelRenderer {
 
	/**
	 * The key of the component attribute that links the two halves of a render. encodeBegin and
	 * getOutInfo store "yes" under it, and encodeEnd consumes it.
	 */
	private static final String RENDER_END_ELEMENT = "com.gallarel.form.faces.RENDER_END_ELEMENT";

	/*
	 *  (non-Javadoc)
	 * @see javax.matrix.faces.render.Renderer#encodeBegin(javax.matrix.faces.context.MFacesContext, javax.matrix.faces.component.MUIComponent)
	 */
	@Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
	throws IOException {

		// Check parameters
		if (context == null) {
			throw new NullPointerException(		//NOI18
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"})); //NOI18
		}
		if (component == null) {
			throw new NullPointerException(		//NOI18
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"})); //NOI18
		}

		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		// Returning here, before the marker is set, also keeps encodeEnd from writing a closing
		// tag.
		if (!rendered) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId() //NOI18
						+ " since " + "rendered attribute is set to false "); //NOI18
			}
			return;
		}
		//ajax页面刷新请求
		if (AjaxUtils.isAjaxRequest(context)) {
			// encodeEnd also returns early on Ajax requests, so neither half writes anything.
			return;
		}
		// Inside a ToolBar no label element is written; getOutInfo is the method in this class
		// that handles that parent, with a 9px top margin instead of 4px.
		if (component.getParent() instanceof ToolBar) {
			return;
		}

		MResponseWriter writer = null;
		writer = context.getResponseWriter();
		assert (writer != null);

		String clientId = component.getClientId(context);
		String value = getDisplayValue(context,component);

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component " + component.getId()); 
		}

		String forValue = null;
		String forClientId = null;
		
		String styleClass = (String) component.getAttributes()
		.get("styleClass");
		// If we have a "for" attribute, use it directly, otherwise
		// try to compute the target component to render a label for
		MUIComponent forComponent = null;
		forValue = (String) component.getAttributes().get("for");

		forValue =null;
		//如果是自动生成的标签没有for属性的，不进行处理,直接强制设置forClientId为null
		
		if ((forValue == null) || (forValue.trim().length() == 0)) {
			forClientId  = null;
		} else {
			forValue = augmentIdReference(context, forValue, component);
			forComponent = getForComponent(context, forValue, component);
			if (forComponent == null) {
				forClientId = getForComponentClientId(component, context,
						forValue);
			} else {
				forClientId = forComponent.getClientId(context);
			}
		}

		// The marker is set before the element is opened so that encodeEnd knows there is a label
		// to close.
		component.getAttributes().put(RENDER_END_ELEMENT,"yes");

		//生成html标签<Label...>
		writer.startElement("label", component); //NOI18
		writer.writeAttribute("id", clientId, null); //NOI18
		writer.writeAttribute("name", clientId, null); //NOI18
		writeIdAttributeIfNecessary(context, writer, component);
		if (forClientId != null)
			writer.writeAttribute("for", forClientId, "for"); //NOI18

		// A null style becomes "white-space:nowrap;" and "color:red" becomes "white-space:nowrap;
		// color:red". The result is stored back on the component, and the startsWith check keeps
		// later renders from adding the prefix twice.
		String style = ((OutputLabel) component).getStyle();
		if (style == null) {
			style = "white-space:nowrap;";
		} else if (!style.startsWith("white-space:nowrap;")) {
			style = "white-space:nowrap; " + style;
		}
		((OutputLabel) component).setStyle(style);
		RenderKitUtils.renderPassThruAttributes(context, writer, component);
		if (styleClass != null) {
			writer.writeAttribute("class", styleClass, "styleClass");
		}

		String param = MFormContext.getParameter("type");
		if (param != null && component.getId() != null && "1".equals(MFormContext.getParameter("type")) && "label002".equals(component.getId())) {
			
		} else{
			writer.writeText("\n", component, null); //加换行,便于调试NOI18
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Value to be rendered " + value);//NOI18
		}
		// The value goes out through write rather than writeText, as markup, after
		// getDisplayValue's conversion.
		if (value != null && value.length() != 0) {
			writer.write(value);
		}
		writer.flush();
	}


	/**
	 * Passes the component's current value through Messages.getResourceString and then
	 * RenderKitUtils.convertPlaceToNBSP.
	 */
	public String getDisplayValue(MFacesContext context,MUIComponent component) {
		String value = Messages.getResourceString(getCurrentValue(context,component));
		value = RenderKitUtils.convertPlaceToNBSP(value);
		return value;
	}
		
	
	/**
	 * 获取标签的输出内容
	 * @param context
	 * @param component
	 * @return 标签的HTML内容
	 */
	public String getOutInfo(MFacesContext context, MUIComponent component){
		StringBuffer writer = new StringBuffer();
		String forValue = null;
		String forClientId = null;
		
		String styleClass = (String) component.getAttributes()
		.get("styleClass");
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		// A label that is not rendered yields an empty string, and the marker is left unset.
		if (!rendered) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId() //NOI18
						+ " since " + "rendered attribute is set to false "); //NOI18
			}
			return writer.toString();
		}
		// If we have a "for" attribute, use it directly, otherwise
		// try to compute the target component to render a label for
		MUIComponent forComponent = null;
		forValue = (String) component.getAttributes().get("for");
		if (forValue != null) {
			forValue = augmentIdReference(context, forValue, component);
			forComponent = getForComponent(context, forValue, component);
			if (forComponent == null) {
				forClientId = getForComponentClientId(component, context,
						forValue);
			} else {
				forClientId = forComponent.getClientId(context);
			}
		}

		// encodeEnd checks this same marker, so an encodeEnd call after this method closes a label
		// element.
		component.getAttributes().put(RENDER_END_ELEMENT,"yes");
		
		// ToolBar children get a 9px top margin and all other labels get 4px.
		if (component.getParent() instanceof ToolBar) {
			writer.append("<div style='margin-top:9px;' ");
		} else{
			writer.append("<div style='margin-top:4px;' ");
		}
		
		if (styleClass != null) {
			writer.append(" class='"+styleClass+"'");
		}
		//添加&nbsp;break标签样式
        writer.append(" >&nbsp;"); 
		// The div always begins with a non-breaking space before the value, even when the value is
		// empty.
		String value = getDisplayValue(context,component);
		if (value != null && value.length() != 0) {
			writer.append(value);
		}
		writer.append(" </div>");  
		return writer.toString();
	}
	
	/**
	 * <b>Summary: </b>
	 * Overriden method
	 * @param context
	 * @param component
	 * @exception IOException
	 * @see javax.matrix.faces.render.Renderer#encodeEnd(javax.matrix.faces.context.MFacesContext, javax.matrix.faces.component.MUIComponent)
	 */
	@Override
    public void encodeEnd(MFacesContext context, MUIComponent component)
	throws IOException {

		// Check parameters
		if (context == null) {
			throw new NullPointerException(		//NOI18
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"})); //NOI18
		}
		if (component == null) {
			throw new NullPointerException(		//NOI18
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"})); //NOI18
		}

		//ajax页面刷新请求
		if (AjaxUtils.isAjaxRequest(context)) {
			// On Ajax requests the method returns before the marker check, so any marker stays on
			// the component.
			return;
		}
		String render = (String)component.getAttributes().get(RENDER_END_ELEMENT);
		// The end tag is written only once per marker; removing the marker means the next render
		// cycle starts without it.
		if ("yes".equals(render)) {
			component.getAttributes().remove(RENDER_END_ELEMENT);
			MResponseWriter writer = context.getResponseWriter();
			assert(writer != null); //NOI18
			writer.endElement("label");
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End encoding component " + component.getId()); 
		}

	}

}
