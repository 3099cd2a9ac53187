/*
 * Renders layout components (table layouts, rows, cells, absolute and relative layouts) as one
 * HTML element each, whose tag name comes from a subclass's getLocalName. encodeBegin opens the
 * element and writes its attributes in a fixed order: id, renamed transfer attributes,
 * pass-through attributes, subclass-supplied fixed attributes, then a cell's onclick. encodeEnd
 * closes the element. Neither method writes anything during an Ajax request or when the rendered
 * flag is false. Subclasses shape the output through getLocalName, getWriterNamedAttributes,
 * getExcludes and getFixAttributes.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.UIAbsoluteLayout;
import com.gallarel.form.model.component.layout.UIRelativeLayout;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.render.RendererHelper;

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

public abstract class BasicLayoutRenderer extends AbstractLayoutRenderer{
	/**
	 * These names are kept out of pass-through output because builderTransferAttrs writes them
	 * under other names. That method reads them by position, so reordering this array changes
	 * which one becomes char and which becomes class.
	 */
	static protected String[] excludes = new String[]{"ch","styleClass"};
	protected static Log logger = LogFactory.getLog("PageView");
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	
	}	
	protected abstract String getLocalName();

	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
	
		// A null rendered flag counts as rendered; only an explicit false skips output.
		Boolean rendered = component.isRendered();
		if (rendered != null && !rendered.booleanValue()) {
			return;
		}
	    if(logger.isDebugEnabled()) {
	    	logger.debug(" begin call BasicLayoutRenderer's method:encodeBegin, component : " + component);
	    }
		// During Ajax only logging happens here, and encodeEnd also returns early, so the element
		// is neither opened nor closed.
		if(AjaxUtils.isAjaxRequest(context)){
		   if(logger.isDebugEnabled()) {
		    	logger.debug("begin call ajax encodeBegin,component : " + component);
		   }
		}else{
			super.encodeBegin(context,component);
			MResponseWriter writer = context.getResponseWriter();
			// Only these five types get an opening element; for any other type super.encodeBegin
			// still runs but no tag is started.
			if( (component instanceof UITableLayout)||
				(component instanceof UITr)|| 
				(component instanceof UITd) ||
				(component instanceof UIAbsoluteLayout) ||
				(component instanceof UIRelativeLayout) ){

				writer.startElement(getLocalName(), component);
				this.writeIdAttributeIfNecessary(context, writer, component);
				// ch is written as char and styleClass as class; with the default getExcludes both
				// names are also excluded below, so they are not written twice.
				Map<String,String> transfer = this.builderTransferAttrs();
				this.writeTransferNameAttributes(transfer, writer, component);
				transfer = null;
				// A null result, the default, selects the overload without a names list; a
				// subclass returning names uses the other overload.
				String[] names = this.getWriterNamedAttributes();
				if(names ==null){
					super.renderPassThruAttributes(context,writer,component,getExcludes());
				}else{
					super.renderPassThruAttributes(context,writer,component,names,getExcludes());	
				}
				// Fixed attributes are written after the pass-through ones, and the default null
				// map writes nothing.
				Map<String,String> fixs = this.getFixAttributes(component);
				this.writeFixAttribute(fixs, writer);
				fixs = null;
				if(component instanceof UITd){
					String onclick= ((UITd)component).getOnclick();
					if(onclick!=null && onclick.trim().length()>0){
						writer.writeAttribute("onclick", onclick, "onclick");
					}
				}
			}
		}
		if(logger.isDebugEnabled()) {
	    	logger.debug("end cell BasicLayoutRenderer's method:encodeBegin, component : " + component);
	    }
	}

	protected String[] getExcludes(){
		return excludes;
	}

	protected String[] getWriterNamedAttributes() {
		return null;
	}
		
	/**
	 * Writes each entry whose value is not null or blank, passing the name through
	 * prefixAttribute. For example, {disabled="true", title=" "} writes only disabled. The
	 * attribute order follows the map's iteration order.
	 */
	protected void writeFixAttribute(Map<String, String> fixs,MResponseWriter writer)throws IOException {
		if(fixs==null || fixs.isEmpty()){
			return;
		}
		Iterator<String> keys = fixs.keySet().iterator();
		for(;keys.hasNext();){		
			String key = keys.next();
			String value = fixs.get(key);
			if(value!=null && value.trim().length()>0){
				writer.writeAttribute(prefixAttribute(key, writer), value, null);
			}
		}
	}
	protected Map<String, String> getFixAttributes(MUIComponent component) {
		return null;
	}

	/**
	 * Builds a new map on each call from the static excludes array, so an override of getExcludes
	 * does not change it.
	 */
	protected	Map<String,String> builderTransferAttrs() {
		Map<String,String> rtn = new HashMap<String,String>();
		rtn.put(excludes[0], "char");
		rtn.put(excludes[1], "class");
		return rtn;
	}

	/**
	 * Like encodeBegin, this skips components whose rendered flag is false, and it closes the
	 * element for every component type.
	 */
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		if(AjaxUtils.isAjaxRequest(context)){
			return;
		}
		Boolean rendered = component.isRendered();
		if (rendered != null && !rendered.booleanValue()) {
			return;
		}
		super.encodeEnd(context,component);
		MResponseWriter writer = context.getResponseWriter();
		writer.endElement(getLocalName());
		// A newline text node follows every closing tag.
		writer.writeText("\n", component,null);
	}
	public void encodeEndWrap(MFacesContext context, MUIComponent component) throws IOException {
	}

	/**
	 * Copies each named attribute found on the component into fixs as the string true or false.
	 * Boolean.parseBoolean turns "TRUE" into "true" and any other text, such as "yes", into
	 * "false". Names that are absent are skipped, and a null array adds nothing.
	 */
	protected void putBooleanAttribute(Map<String,String> fixs,MUIComponent component,String ... attributes) {
		if(attributes ==null){
			return ;
		}
		Map<String,Object> attrMap = component.getAttributes();
		for(String attr:attributes){
			Object object = attrMap.get(attr);
			if(object != null){
				fixs.put(attr, Boolean.parseBoolean(object.toString())+"");
			}
		}
	}
	/**
	 * Both helpers pass their list to RendererHelper.getExpectStyle. The boolean chooses whether
	 * the list holds names to include (true) or names to exclude (false).
	 */
	protected String getExpectStyleByIncludes(Map<String, Object> attributes,List<String> includes){
		return RendererHelper.getExpectStyle(attributes,includes,true);
	}
	protected String getExpectStyleByExcludes(Map<String, Object> attributes,List<String> excludes){
		return RendererHelper.getExpectStyle(attributes,excludes,false);
	}
}
