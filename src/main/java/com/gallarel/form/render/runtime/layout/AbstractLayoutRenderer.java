/*
 * Common base for layout renderers. Every encode phase and decode throw a NullPointerException
 * with a localized message for a null context or component, and the encode phases log at FINER, so
 * subclasses inherit these checks. encodeRecursive walks a component tree, calling encodeBegin,
 * then the children (directly or through encodeChildren), then encodeEnd on each node. The
 * remaining methods are thin helpers that delegate pass-through attributes, attribute lookup and
 * prefixing to RenderKitUtils and RendererHelper, and write id attributes.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public abstract class AbstractLayoutRenderer extends BaseRenderer{
	
	
	/**
	 * A single shared logger for all layout renderers; its calls are guarded by isLoggable checks
	 * so message strings are built only when the level is enabled.
	 */
	protected static final Logger logger = Util2.getLogger("javax.enterprise.resource.webcontainer.jsf.renderkit")  ;





	/**
	 * Checks its arguments and does nothing else; no request values are read here.
	 */
	public void decode(MFacesContext context, MUIComponent component) {

        if (context == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
        }

        if (component == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
        }


    }


    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException 
    {
        if (context == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
        }


        if (component == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
        }


        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Begin encoding component " + component.getId());
        }


        // The base method writes no markup on either path; the early return only adds a FINE log
        // entry for components that are not rendered.
        if (!component.isRendered()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("End encoding component " + component.getId() + " since " +
                       "rendered attribute is set to false "); 
            }
            return;
        }

    }

    public void encodeChildren(MFacesContext context, MUIComponent component) throws IOException 
    {
        if (context == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
        }


        if (component == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
        }


        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Begin childrens component " + component.getId());
        }

    }

    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException 
    {
        if (context == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
        }


        if (component == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
        }


        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "End encoding component " + component.getId());
        }


        if (!component.isRendered()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("End encoding component " + component.getId() + " since " +
                       "rendered attribute is set to false "); 
            }
            return;
        }

    }
    
    public void renderPassThruAttributes(MFacesContext context, MResponseWriter writer, MUIComponent component) throws IOException
    {
    	RenderKitUtils.renderPassThruAttributes(context, writer, component);
    }
    
    /**
     * A null or empty excludes array falls back to the plain overload, so RenderKitUtils gets the
     * exclude form only when there is something to exclude.
     */
    public void renderPassThruAttributes(MFacesContext context, MResponseWriter writer, MUIComponent component, String... excludes) throws IOException
    {
    	if ( (excludes == null) || (excludes.length < 1)) {
    		renderPassThruAttributes(context, writer, component);
    		
    		return;
    	}
    	RenderKitUtils.renderPassThruAttributes(context, writer, component, excludes);
    }
    
    /**
     * A null or empty excludes value is replaced by an empty array, so RenderKitUtils never
     * receives null for it.
     */
    public void renderPassThruAttributes(MFacesContext context, MResponseWriter writer, MUIComponent component, String[] attrs, String... excludes) throws IOException {
    	if ( (excludes == null) || (excludes.length < 1)) {
    		RenderKitUtils.renderPassThruAttributes(context, writer, component, attrs, new String[0]);
    		return;
    	}
    	RenderKitUtils.renderPassThruAttributes(context, writer, component, attrs, excludes);
    }

	protected void encodeRecursive(MFacesContext context, MUIComponent component) throws IOException
	{
		// For these five layout types, visibility is recomputed by RenderKitUtils and stored with
		// setRendered, so later isRendered calls on the component return the computed value. Every
		// other component uses its own rendered flag.
		if ( (component instanceof UITableLayout)||(component instanceof UITr)||(component instanceof ToolBar)||(component instanceof UITitlePanel) ||(component instanceof UITd)) {
			Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
			component.setRendered(rendered);

			if (!rendered) {
				return;
			}

			if (!component.isRendered()) {
				return;
			}
		}else if (!component.isRendered()) {
			return;
		}

		component.encodeBegin(context);

		// If the component does not render its own children, each child is encoded recursively
		// here; otherwise the component's encodeChildren takes over. In both cases encodeBegin
		// comes before the children and encodeEnd after.
		if (!component.getRendersChildren()){
			Iterator kids = getChildren(component);
			while (kids.hasNext()) {
				MUIComponent kid = (MUIComponent) kids.next();
				encodeRecursive(context, kid);
			}
		} else {
			component.encodeChildren(context);
		}

		component.encodeEnd(context);
	}

    protected void encodeNamedRenderTypeChildren(MFacesContext context, MUIComponent component, String renderType) throws IOException {
        Iterator kids = getNamedRenderTypeChildren(component, renderType);
        while (kids.hasNext()) {
            MUIComponent kid = (MUIComponent) kids.next();
            encodeRecursive(context, kid);
        }        
    }    

	/**
	 * Returns an empty iterator when there are no children, so the component's child list is never
	 * requested for a childless component.
	 */
	protected Iterator getChildren(MUIComponent component)
	{
		int childCount = component.getChildCount();

		if (childCount > 0) {
			return component.getChildren().iterator();
		}

		List empty = Collections.emptyList();

		return empty.iterator();
	}
	
	/**
	 * A null renderType returns the component's live child iterator. Any other value copies every
	 * child into a new list, so the returned iterator is separate from the component's own
	 * children.
	 */
	protected Iterator getNamedRenderTypeChildren(MUIComponent component, String renderType)
	{
		int childCount = component.getChildCount();

		if (childCount > 0) {
			Iterator<MUIComponent> childrens = component.getChildren().iterator();
            if (renderType == null) {
                return childrens;
            }

            ArrayList<MUIComponent> namedTypeChildrens = new ArrayList<MUIComponent>();
            namedTypeChildrens.ensureCapacity(childCount);
			while (childrens.hasNext()) {
                MUIComponent childrenComponent = childrens.next();
				namedTypeChildrens.add(childrenComponent);
                childrenComponent = null;
			}

			return namedTypeChildrens.iterator();
		}

		List empty = Collections.emptyList();

		return empty.iterator();
	}
    
    /**
     * transferName maps a component attribute key to the name it is written under. For each key
     * with a non-null value, that value is written under the prefixed target name; for example,
     * {"tip" -> "title"} with tip="Hi" writes the value "Hi" under the prefixed form of "title". A
     * null or empty map writes nothing.
     */
    protected void writeTransferNameAttributes(Map<String, String> transferName, MResponseWriter writer, MUIComponent component) throws IOException {
		if ((transferName == null) || (transferName.size() < 1)) {
			return;
		}

		Map<String, Object> attrs = component.getAttributes();
		Set<String> keys = transferName.keySet();
		Iterator<String> iterator = keys.iterator();
		String value = null;
		String key = "";

		while (iterator.hasNext()) {
			key = iterator.next();
			value = getAttibuteStringValue(attrs, key);

			if (value != null)
				writer.writeAttribute(prefixAttribute(transferName.get(key), writer), value, key);
		}
	}
    
    protected Object getAttributeObjectValue(Map<String, Object> attrs, String attributeName){
		return RendererHelper.getAttributeObjectValue(attrs, attributeName) ;
	}
	
	protected int getAttributeIntValue(MUIComponent component, String attributeName) {
		return RendererHelper.getAttributeIntValue(component, attributeName);
	}
	
	protected String getAttibuteStringValue(Map<String, Object> attrs, String attributeName){
		return RendererHelper.getAttibuteStringValue(attrs, attributeName);
	}

	/**
	 * The returned value is null on every path; the client id appears only in the written markup.
	 * A write failure is logged at WARNING and not rethrown.
	 */
	protected String writeIdAttributeIfNecessary(MFacesContext context, MResponseWriter writer, MUIComponent component) {
		String id = null;

		if (!shouldWriteIdAttribute(component)) {
			return id;
		}

		try {
			String clientId = component.getClientId(context);
			writer.writeAttribute("id", clientId, "id");
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				String message = MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.CANT_WRITE_ID_ATTRIBUTE", new Object[] { e.getMessage() });
				logger.warning(message);
			}
		}
		return id;
	}
	
	/**
	 * Turns a write IOException into an unchecked IllegalStateException so callers need no throws
	 * clause.
	 */
	protected void writeAttribute(MResponseWriter writer, final String attrName, final String attrValue){
		try {
			writer.writeAttribute(attrName, attrValue, attrValue);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ids starting with "j_id" are treated as generated and are not written, and neither is a null
	 * id; for example, "j_id12" gives false and "orderForm" gives true.
	 */
	protected boolean shouldWriteIdAttribute(MUIComponent component) {
		String id;

		if (((id = component.getId()) != null) && (!id.startsWith("j_id")))
			return true;
		return false;
	}

	public String prefixAttribute(final String attrName, MResponseWriter writer) {
		return RenderKitUtils.prefixAttribute(attrName, writer);
	}
	
	protected String getAttribute(MUIComponent component, String attrName)
	{
		return RendererHelper.getAttribute(component, attrName);
	}
	
}
