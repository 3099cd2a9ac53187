/*
 * Renders the opening element of table, row, cell, absolute and relative layout components for
 * non-Ajax requests and adds a newline when each component ends. encodeBegin writes, in order, the
 * start element named by getLocalName, the id and jsId attributes, the ch and styleClass
 * attributes renamed to char and class, the remaining pass-through attributes, and the fixed
 * attributes a subclass supplies. Subclasses tune that sequence by overriding getLocalName,
 * getExcludes, getWriterNamedAttributes and getFixAttributes. During Ajax requests encodeBegin and
 * encodeEnd write nothing beyond debug logging.
 */
package com.gallarel.form.render.designtime.layout;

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
	 * Also the key list for builderTransferAttrs, so order matters: index 0 is renamed to char and
	 * index 1 to class, and keeping the same names out of the pass-through pass stops them from
	 * being written a second time under their original names.
	 */
	protected static String[] excludes=new String[]{"ch","styleClass"};
	/**
	 * Hides the inherited logger field, so code in this class logs through commons-logging while
	 * the inherited methods keep the parent's logger.
	 */
	static protected Log logger = LogFactory.getLog("PageView");
	abstract protected String getLocalName();

	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	}

	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// Components the render kit decides not to render produce no output and no logging.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger
					.debug(new StringBuilder(
							" begin call BasicLayoutRenderer's method:encodeBegin, component : ")
							.append(component).toString());
		}
		// Ajax requests skip all markup and also the inherited argument checks, since
		// super.encodeBegin is called only in the other branch.
		if (AjaxUtils.isAjaxRequest(context)) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder(
						"begin call ajax encodeBegin,component : ").append(
						component).toString());
			}
		}
		else {
			super.encodeBegin(context, component);
			
			MResponseWriter writer = context.getResponseWriter();
			// Only these five layout types get a start element; any other component passes the
			// parent checks with nothing written.
			if ((component instanceof UITableLayout)
					|| (component instanceof UITr)
					|| (component instanceof UITd)
					||(component instanceof UIAbsoluteLayout)
					||(component instanceof UIRelativeLayout)
			) {

				writer.startElement(getLocalName(), component);
				writeIdAttributeIfNecessary(context, writer, component);
				Map<String, String> builderTransferAttrs = builderTransferAttrs();
				writeTransferNameAttributes(builderTransferAttrs, writer,
						component);
				builderTransferAttrs = null;
				String[] namedAttrs =getWriterNamedAttributes();
				
				
				// A null from getWriterNamedAttributes means every pass-through attribute with a
				// value is considered, otherwise only the listed names; in both cases the
				// getExcludes names are left out.
				if(namedAttrs==null){
					super.renderPassThruAttributes(context, writer, component, getExcludes());
				}else{
					super.renderPassThruAttributes(context, writer, component,namedAttrs,getExcludes());
				}
				// Fixed attributes are written last, after all renamed and pass-through ones.
				Map<String, String> fixAttrs = getFixAttributes(component);
				writeFixAttribute(fixAttrs, writer);
				fixAttrs = null;
				
			}

		}
		if (logger.isDebugEnabled()) {
			logger
					.debug(new StringBuilder(
							"end cell BasicLayoutRenderer's method:encodeBegin, component : ")
							.append(component).toString());
		}
	}
	
	/**
	 * returns the attribute names need excluded,can be override <br/>
	 */
	protected String[] getExcludes(){
		return excludes;
	}
	
	protected String[] getWriterNamedAttributes(){
		return null;
	}
	
	/**
	 * Each key is written as the attribute name through prefixAttribute with its value unchanged;
	 * null or whitespace-only values are skipped, so border 1 and width blank write only border.
	 */
	protected void writeFixAttribute(Map<String, String> fixAttrs,
			MResponseWriter writer) throws IOException {
		if (fixAttrs == null || fixAttrs.isEmpty()) {
			return;
		} else {
			Iterator<String> keys = fixAttrs.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = fixAttrs.get(key);
				if (value == null || value.trim().length() <1)
					continue;
				writer.writeAttribute(prefixAttribute(key, writer),
						value, null);
			}
		}
	}

	/**
	 * Default hook returning null, which makes writeFixAttribute write nothing.
	 */
	protected Map<String, String> getFixAttributes(MUIComponent component) {
		return null;
	}

	/**
	 * 需要进行名字转换的属性,比如属性[ch]要转成[char],[styleClass]要转成[class]
	 */
	protected Map<String, String> builderTransferAttrs() {
		// A new map is built on each call from the static excludes field itself, not from
		// getExcludes, so overriding getExcludes leaves the renaming unchanged.
		Map<String, String> transferAttrs = new HashMap<String, String>();
		transferAttrs.put(excludes[0], "char");
		transferAttrs.put(excludes[1], "class");
		return transferAttrs;
	}


	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		// For non-Ajax requests runs the parent's checks and then writes only a newline as text.
		if (!AjaxUtils.isAjaxRequest(context)) {
			super.encodeEnd(context, component);
			MResponseWriter writer = context.getResponseWriter();
			writer.writeText("\n", component, null);
		}
	}

	public void encodeEndWrap(MFacesContext context, MUIComponent component)
			throws IOException {}

	/**
	 * Turns each named attribute present on the component into the string true or false;
	 * Boolean.parseBoolean gives true only for a case-insensitive true, so TRUE gives true and yes
	 * gives false, and absent attributes are left out of fixs.
	 */
	protected void putBooleanAttribute(Map<String, String> fixs,
			MUIComponent component, String... attributesName) {
		if (attributesName == null)
			return;
		Map<String, Object> attrMap = component.getAttributes();
		for (String attr : attributesName) {
			Object object = attrMap.get(attr);
			if (object != null) {
				fixs.put(attr, String.valueOf(Boolean.parseBoolean(object.toString())));
			}
		}

	}
	
	/**
	 * includes names the style entries to keep while the excludes variant drops the named ones;
	 * the two differ only in the flag passed to RendererHelper.getExpectStyle.
	 */
	protected String getExpectStyleByIncludes(Map<String,Object>attrs,List<String>includes){
		return RendererHelper.getExpectStyle(attrs, includes,true);	
	}
	
	protected String getExpectStyleByExcludes(Map<String,Object>attrs,List<String>excludes){
		return RendererHelper.getExpectStyle(attrs, excludes,false);	
	}		
	
}
