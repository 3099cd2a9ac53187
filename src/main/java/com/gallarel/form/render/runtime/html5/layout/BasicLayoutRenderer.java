/*
 * Writes the HTML element of a layout component outside Ajax requests: encodeBegin opens the
 * element named by getLocalName for table, row, cell, absolute and relative layouts and fills in
 * its attributes, and encodeEnd closes it. Subclasses shape the output through getLocalName,
 * getExcludes, getWriterNamedAttributes, getFixAttributes and builderTransferAttrs. Attributes are
 * written in a fixed order: id, renamed attributes, pass-through attributes, then fixed
 * attributes.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.UIAbsoluteLayout;
import com.gallarel.form.model.component.layout.UIRelativeLayout;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BasicLayoutRenderer extends AbstractLayoutRenderer {
	/**
	 * Both entries are kept out of pass-through output and read by index in builderTransferAttrs,
	 * which writes them as char and class instead; reordering them changes that mapping.
	 */
	protected static String[] excludes = { "ch", "styleClass" };

	/**
	 * Hides the inherited java.util.logging logger, so this class logs to the commons-logging
	 * PageView log.
	 */
	static protected Log logger = LogFactory.getLog("PageView");

	protected abstract String getLocalName();

	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	}

	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(" begin call BasicLayoutRenderer's method:encodeBegin, component : "
					+ component);
		}
		boolean isAjaxRequest = AjaxUtils.isAjaxRequest(context);

		// On an Ajax request no element or attribute is written here, only debug output.
		if (isAjaxRequest) {
			if (logger.isDebugEnabled()) {
				logger.debug("begin call ajax encodeBegin," + "component : "
						+ component);
			}
		} else {
			super.encodeBegin(context, component);
			MResponseWriter writer = context.getResponseWriter();
			if ((component instanceof UITableLayout)
					|| (component instanceof UITr)
					|| (component instanceof UITd)
					|| (component instanceof UIAbsoluteLayout)
					|| (component instanceof UIRelativeLayout)) {
				writer.startElement(getLocalName(), component);
				writeIdAttributeIfNecessary(context, writer, component);
				Map<String, String> builderTransferAttrs = builderTransferAttrs();// 转义属性是针对bean的，但与pass他要拆分，因为bean定义时根据属性进行签的，他无法放置到pass中
				writeTransferNameAttributes(builderTransferAttrs, writer,
						component);
				builderTransferAttrs = null;
				String[] namedAttrs = getWriterNamedAttributes();
				// Without named attributes every pass-through attribute except the excluded ones
				// is written; with them, only those names are considered.
				if (namedAttrs == null) {
					super.renderPassThruAttributes(context, writer, component,
							getExcludes());
				} else {
					super.renderPassThruAttributes(context, writer, component,
							namedAttrs, getExcludes());
				}
				Map<String, String> fixAttrs = getFixAttributes(component);
				writeFixAttribute(fixAttrs, writer);
				fixAttrs = null;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("end cell BasicLayoutRenderer's method:encodeBegin, component : "
					+ component);
		}

	}

	protected String[] getExcludes() {
		return excludes;
	}

	protected String[] getWriterNamedAttributes() {
		return null;
	}

	/**
	 * Writes each entry whose value is not blank under its prefixed key; a null or empty map
	 * writes nothing.
	 */
	protected void writeFixAttribute(Map<String, String> fixAttrs,
			MResponseWriter writer) throws IOException {
		if (fixAttrs == null || fixAttrs.isEmpty())
			return;
		Iterator<String> keys = fixAttrs.keySet().iterator();
		String key;
		String value;
		while (keys.hasNext()) {
			key = keys.next();
			value = fixAttrs.get(key);
			if (value != null && value.trim().length() > 0) {
				writer.writeAttribute(prefixAttribute(key, writer), value, null);
			}
		}
	}

	protected Map<String, String> getFixAttributes(MUIComponent component) {
		return null;
	}

	/**
	 * Maps ch to char and styleClass to class, building a new map on each call.
	 */
	protected Map<String, String> builderTransferAttrs() {
		Map<String, String> transferAttrs = new HashMap<String, String>();
		transferAttrs.put(excludes[0], "char");
		transferAttrs.put(excludes[1], "class");
		return transferAttrs;
	}

	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		// On an Ajax request no closing tag is written either, just as encodeBegin opens none
		// then.
		boolean isAjaxRequest = AjaxUtils.isAjaxRequest(context);
		// The closing tag is skipped when the component is not rendered, matching the check in
		// encodeBegin.
		if (!isAjaxRequest
				&& RenderKitUtils.isRenderCurrentComponent(context, component)) {
			super.encodeEnd(context, component);
			MResponseWriter writer = context.getResponseWriter();
			writer.endElement(getLocalName());
			// A newline after each closing tag separates elements in the output.
			writer.writeText("\n", component, null);
		}
	}

	public void encodeEndWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	}

	/**
	 * Each named attribute present on the component is stored as true or false through
	 * Boolean.parseBoolean of its string form, so TRUE gives true and yes gives false; absent
	 * attributes are left out of the map.
	 */
	protected void putBooleanAttribute(Map<String, String> fixs,
			MUIComponent component, String... attributesName) {
		if (attributesName == null)
			return;
		Map<String, Object> attrMap = component.getAttributes();
		Object object;
		for (String attr : attributesName) {
			object = attrMap.get(attr);
			if (object != null) {
				fixs.put(attr, (Boolean.parseBoolean(object.toString())) + "");
			}
		}
	}

	/**
	 * Both style helpers call RendererHelper.getExpectStyle, with the flag true when the list
	 * names attributes to include and false when it names attributes to exclude.
	 */
	protected String getExpectStyleByIncludes(Map<String, Object> attrs,
			List<String> includes) {
		return RendererHelper.getExpectStyle(attrs, includes, true);
	}

	protected String getExpectStyleByExcludes(Map<String, Object> attrs,
			List<String> excludes) {
		return RendererHelper.getExpectStyle(attrs, excludes, false);
	}

}
