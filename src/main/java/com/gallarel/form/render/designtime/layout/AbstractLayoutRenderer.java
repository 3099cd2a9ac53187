/*
 * Supplies shared rendering plumbing for layout renderers: argument checks in the decode and
 * encode callbacks, recursive encoding of child components, filtering of children by renderer
 * type, and helpers that write id, renamed and pass-through attributes. Subclasses call
 * encodeBegin and encodeEnd through super to get the null checks and logging, then write their own
 * markup. Attribute reading is delegated to RendererHelper and pass-through writing to
 * RenderKitUtils, so this class only chooses the overload and does the looping. encodeRecursive
 * and encodeNamedRenderTypeChildren drive each child's own encodeBegin, encodeChildren and
 * encodeEnd in that order.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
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

/**
 * default implements,some of method redefinds.
 * 
 */

public abstract class AbstractLayoutRenderer extends BaseRenderer {

	/**
	 * Used by the encode methods below for FINER begin and end traces and FINE skip messages;
	 * BasicLayoutRenderer declares its own static logger that hides this field inside its own
	 * code.
	 */
	protected static final Logger logger = Util2
			.getLogger("javax.enterprise.resource.webcontainer.form.jsf.renderkit");

	/**
	 * Only validates its arguments: a null context or component raises NullPointerException with a
	 * localized message, and nothing is read from the request.
	 */
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

	}


	/**
	 * Checks arguments, traces at FINER and returns early when the component is not rendered; no
	 * markup is written on either path, so a subclass calling this through super still decides
	 * what to emit afterwards.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.sun.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.sun.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin encoding component "
					+ component.getId());
		}

		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("End encoding component " + component.getId()
								+ " since " + "rendered attribute is set to "
								+ "false ");
			}
			return;
		}

	}

	/**
	 * Checks arguments and traces only; no child is written here, so a subclass that renders
	 * children has to do it itself, for example through encodeRecursive.
	 */
	public void encodeChildren(MFacesContext context, MUIComponent component)
			throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.sun.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.sun.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin childrens component "
					+ component.getId());
		}
	}

	/**
	 * Mirrors encodeBegin with the same argument checks, FINER trace and not-rendered exit, and
	 * closes no element.
	 */
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.sun.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.sun.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End encoding component "
					+ component.getId());
		}

		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("End encoding component " + component.getId()
								+ " since " + "rendered attribute is set to "
								+ "false ");
			}
			return;
		}

	}

	/**
	 * Renders all HTML pass-through attributes of the specified
	 * component for which values have been specified.
	 */
	public void renderPassThruAttributes(MFacesContext context,
			MResponseWriter writer, MUIComponent component) throws IOException {
		com.gallarel.form.render.util.RenderKitUtils.renderPassThruAttributes(context,writer, component);
	}
	
	
	/**
	 * Renders all HTML pass-through attributes of the specified
	 * component for which values have been specified. except attribute in arg:excludes.
	 */
	public void renderPassThruAttributes(MFacesContext context,
			MResponseWriter writer, MUIComponent component,
			String ...excludes) throws IOException {
		// A null or empty excludes array falls back to the plain overload, so calling with no
		// varargs renders every pass-through attribute that has a value.
		if(excludes==null||excludes.length<1){
			renderPassThruAttributes(context, writer, component);
		}else{
			com.gallarel.form.render.util.RenderKitUtils.renderPassThruAttributes(context, writer, component,excludes);
		}
	}

	/**
	 * Renders all HTML pass-through attributes listed in the array arguments, for which values have been specified.  
	 */
	public void renderPassThruAttributes(MFacesContext context,
			MResponseWriter writer, MUIComponent component,String[] attrs,String ...excludes) throws IOException {
		// attrs limits which names are considered; with no excludes an empty array, not null, is
		// handed on so RenderKitUtils always receives an exclude list.
		if(excludes==null||excludes.length<1){
			com.gallarel.form.render.util.RenderKitUtils.renderPassThruAttributes(context, writer, component,attrs,new String[]{});
		}else{
			com.gallarel.form.render.util.RenderKitUtils.renderPassThruAttributes(context, writer, component, attrs,excludes);
		}
	}	
	
	/**
	 * 递归渲染每一个组件
	 * @param component 当前组件
	 * @throws IOException
	 */
	protected void encodeRecursive(MFacesContext context,
			MUIComponent component) throws IOException {
	    // A component that is not rendered skips its whole subtree, including its own begin and
	    // end.
	    if (!component.isRendered()) {
	        return;
	    }
	    component.encodeBegin(context);
	    // When the component does not render its own children each direct child is encoded here
	    // depth-first; otherwise its encodeChildren writes them, so no child is visited by both
	    // paths.
	    if (!component.getRendersChildren()) {
	        Iterator kids = getChildren(component);
	        while (kids.hasNext()) {
	            MUIComponent kid = (MUIComponent) kids.next();
	            encodeRecursive(context, kid);
	        }       
	    } else {
	        component.encodeChildren(context);        
	    }
	    // encodeEnd runs after all children so that their output lands inside the parent's.
	    component.encodeEnd(context);
	}  
  
    /**
     * Encodes only the direct children whose renderer type equals renderType, each with its full
     * subtree; a null renderType encodes every direct child, and children that are not rendered
     * are dropped inside encodeRecursive.
     */
    protected void encodeNamedRenderTypeChildren(MFacesContext context,
            MUIComponent component,String renderType) throws IOException {
        Iterator kids = getNamedRenderTypeChildren(component,renderType);
        while (kids.hasNext()) {
            MUIComponent kid = (MUIComponent) kids.next();
            encodeRecursive(context, kid);          
        }
    }
    
    
    /**
     * 取直接子节点,无子节点时返回空迭代器
     */
  protected Iterator getChildren(MUIComponent component) {
        Iterator retValIterator = null;
        int childCount = component.getChildCount();
        
        // The child list is requested only when the count is positive; otherwise an empty iterator
        // is returned so callers can loop without a null check.
        if (childCount > 0) {
            retValIterator = component.getChildren().iterator();
        } else {
            List empty = Collections.emptyList();
            retValIterator = empty.iterator();
        }
        return retValIterator;
    }
    
    /**
     * 取直接子并且是某个顶当类型的子节点
     * <p></p>
     * <strong>注意:取的是直接子,renderType相同的子节点不包括自身的子节点</strong>
     * @param component 当前节点,非递归取
     * @param renderType 为null时返回全部直接子节点
     */
    protected Iterator getNamedRenderTypeChildren(MUIComponent component,String renderType) {
        Iterator retValIterator = null;
        int childCount = component.getChildCount();      
        if (childCount > 0) {
             Iterator<MUIComponent> childrens=component.getChildren().iterator();
             // A null renderType returns the iterator over the component's own child list without
             // copying it.
             if(renderType==null){
            	 retValIterator=childrens;
            	 return retValIterator;
             }
             else{
            	 // Matches go into a new list sized to the child count, so the result is
            	 // independent of later changes to the child list; for example children typed A,
            	 // B, A with renderType A yield two components.
            	 ArrayList<MUIComponent> namedTypeChildrens=new ArrayList<MUIComponent> ();
            	 namedTypeChildrens.ensureCapacity(childCount);
            	 while(childrens.hasNext()){
            		 MUIComponent childrenComponent=childrens.next();
            		 // renderType is the receiver of equals, so a child whose renderer type is
            		 // null simply does not match.
            		 if(renderType.equals(childrenComponent.getRendererType())){
            			 namedTypeChildrens.add(childrenComponent);
            		 }
            		 childrenComponent=null;
            	 }
            	 return namedTypeChildrens.iterator();
             }
        } else {
            List empty = Collections.emptyList();
            retValIterator = empty.iterator();
        }
        return retValIterator;	    	
      }     
	  
	  
	  
 /**
  * Each key of transferName is a component attribute name and its value the name written to the
  * response after prefixAttribute; with the map from BasicLayoutRenderer, a styleClass of header
  * is written under the prefixed form of class with value header.
  */
 protected void writeTransferNameAttributes(Map<String,String> transferName,MResponseWriter responseWriter,MUIComponent component) throws IOException{
		// A null or empty map writes nothing.
		if(transferName==null||transferName.size()<1){
			return;
		}else{
			Map<String,Object> attrs=component.getAttributes();
			Set<String> keys=transferName.keySet();
			Iterator<String> iterator=keys.iterator();
			String value=null;
			String key="";
			while(iterator.hasNext()){
				key=iterator.next();
				value=getAttibuteStringValue(attrs,key);
				// Attributes whose string value is null are skipped, so only attributes actually
				// set appear; the component attribute name is passed as the writer's property
				// argument.
				if(value!=null){
					responseWriter.writeAttribute(prefixAttribute(transferName.get(key), responseWriter),value, key);
				}
			}
		}	  
   }
  
  
   /**
    * 得到相关属性的值
    * @param attrs 
    * @param attributeName 待取值的属性的名字
    * @return attributeObject or null 值
    */
	protected Object getAttributeObjectValue(Map<String,Object>attrs,String attributeName){
		return RendererHelper.getAttributeObjectValue(attrs, attributeName);	
	}
	
	protected int getAttributeIntValue(MUIComponent component,String attributeName){
		return RendererHelper.getAttributeIntValue(component, attributeName);
	}
   
   /**
    * 得到字符串相关属性的值
    * @param attrs 
    * @param attributeName 待取字符串值的属性的名字
    * @return attributeObject or null 值
    */	
   protected String getAttibuteStringValue(Map<String,Object>attrs,String attributeName){
	 return RendererHelper.getAttibuteStringValue(attrs, attributeName);   
   }

	/**
	 * Only when shouldWriteIdAttribute accepts the component does it store the id under both id
	 * and jsId in the component's attribute map and write both attributes, using the id when it
	 * has non-blank text and the client id otherwise.
	 */
	protected String writeIdAttributeIfNecessary(MFacesContext context,
			MResponseWriter writer, MUIComponent component) {
		String id = null;
		if (shouldWriteIdAttribute(component)) {
			try {
				component.getAttributes().put("id",component.getId());
				// shouldWriteIdAttribute already rules out a null id, so the else branch is taken
				// only for an id made of whitespace.
				if(component.getId()!=null&&component.getId().trim().length()>0){
					writer.writeAttribute("id", component.getId(), "id");
				}else{
					writer.writeAttribute("id", component.getClientId(context), "id");
				}
				
				//add "jsId" attribute
				component.getAttributes().put("jsId",component.getId());
				if(component.getId()!=null&&component.getId().trim().length()>0){
					writer.writeAttribute("jsId", component.getId(), "jsId");
				}else{
					writer.writeAttribute("jsId", component.getClientId(context), "jsId");
				}				
				
			} catch (IOException e) {
				// A write failure is logged as a warning and not rethrown, so the caller goes on
				// writing the rest of the element.
				if (logger.isLoggable(Level.WARNING)) {
					String message = MessageUtils2.getExceptionMessageString(
							"com.sun.faces.CANT_WRITE_ID_ATTRIBUTE",
							new Object[] { e.getMessage() });
					logger.warning(message);
				}
			}
		}
		return id;
	}
	
	/**
	 * writer attribute:attrvale into component
	 */
	protected void writeAttribute(MResponseWriter writer,String attrName,String attrValue) {
		// The writer's IOException is wrapped in an unchecked IllegalStateException so callers
		// need no throws clause.
		try {
			writer.writeAttribute(attrName, attrValue, attrValue);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		
	}	
	
	/**
	 * Return <code>true</code> if the client identifier for the
	 * specified <code>component</code> should be written to the
	 * response.  This implementation returns true if the
	 * <code>id</code> property on the component is set and does not
	 * start with <code>j_id</code>.
	 *
	 * @param component the <code>MUIComponent</code> being rendered
	 *
	 * @return <code>true</code> if the client identifier for the
	 * specified <code>component</code> should be written to the
	 * response.
	 */
	protected boolean shouldWriteIdAttribute(MUIComponent component) {
		
		// For example id header gives true, id j_id12 gives false and a null id gives false.
		boolean result = false;
		String id;
		if (null != (id = component.getId())) {
			if (!id.startsWith("j_id")) {
				result = true;
			}
		}
		return result;
	
	}
	
	public String prefixAttribute(String attrName, MResponseWriter writer) {
				
		return RenderKitUtils.prefixAttribute(attrName, writer);
		
	}
	

	/**
	 * get the value of the attribute named 'attrName' on the component
	 *
	 * @param component
	 * @param attrName
	 * @return value of the attribute or null if not present
	 */
	protected String getAttribute(MUIComponent component, String attrName) {
		return RendererHelper.getAttribute(component,attrName);
		
	}
	
}
