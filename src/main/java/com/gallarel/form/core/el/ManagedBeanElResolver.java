/*
 * Resolves top-level EL names to managed bean instances kept in the current request.
 * getScaComponentClass maps a name to a class: the fixed FormAction and FormValue names, or
 * entries of the form properties' defined-actions map. getType reports that class, and getValue
 * returns the bean stored under the name in the request map, creating it with the no-argument
 * constructor on first use. Both mark the name resolved only when a class was found, so other
 * resolvers in the chain handle every other name.
 */
package com.gallarel.form.core.el;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.core.page.annotation.BeanScope;
import com.gallarel.form.engine.DefaultValueContainer;

import java.beans.FeatureDescriptor;
import java.util.Iterator;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;
import javax.matrix.faces.context.MExternalContext;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringUtils;

/**
 * 解析FormAction、FormValue及自定义Action等托管bean
 */
public class ManagedBeanElResolver extends ELResolver {
    /**
     * SCA服务前缀
     */
    public static final String SCA_COMPONENT_BASE="sca";
    
    /**
     * SCA组件名
     */
    public static final String SCA_COMPONENT="scaComponent";

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        return null;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context,
            Object base) {
        return null;
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property)
            throws NullPointerException, PropertyNotFoundException, ELException {
        // Shares the class lookup with getValue and returns the bean class, not an instance.
        Class c = getScaComponentClass(context,base,property);
        if (c != null)
            context.setPropertyResolved(true);
         return c;
    }

    /**
     * Only top-level names (base null) resolve. FormAction and FormValue are fixed names,
     * FormValue is overridable by the configured extension class, and other names come from the
     * defined-actions map. An unknown name gives null, so the next resolver in the chain is tried.
     */
    private Class<?> getScaComponentClass(ELContext context, Object base,
            Object property) {
        Class c = null;
        // Names under a base object, such as the property part of FormAction.x, are left to other
        // resolvers.
        if (base == null && property!= null && property instanceof String
                    ) {
            try {
            	
            	String className = null;
            	MFormProperties properties=MFormContext.getFormProperties();
            	if("FormAction".equals(property)){
            		className="com.gallarel.form.engine.FormAction";
            	}else if("FormValue".equals(property)){
            		className="com.gallarel.form.engine.FormValue";
            		String exValue=DefaultValueContainer.getInstance().getExValueCls();
            		// A null or blank extension class keeps the default FormValue class.
            		if(exValue != null && exValue.trim().length() > 0){
            			className=exValue;
            		}else{
            			className="com.gallarel.form.engine.FormValue";
            		}
            	}else if(properties.getDefinedActions().containsKey(property)){
            		// The map value is cast to String, so a non-string entry throws
            		// ClassCastException instead of resolving.
            		String definedCls=(String) properties.getDefinedActions().get(property);
            		className=definedCls;
            		
            	}
            	
            	// className stays null for unmatched names, so no class load is attempted and null
            	// is returned.
            	if(StringUtils.isNotEmpty(className))
            		c = Class.forName(className);
            	
                
            } catch (ClassNotFoundException e) {
               // A configured class that cannot be loaded is only printed; c stays null and the
               // name passes to the next resolver.
               e.printStackTrace();
            }
        }
        return c;
    }

    /**
     * One bean per name per request is created on first use, then reused from the request map for
     * the rest of that request.
     */
    @Override
    public Object getValue(ELContext context, Object base, Object property)
            throws NullPointerException, PropertyNotFoundException, ELException {
    	Object result = null;
        Class c = getScaComponentClass(context,base,property);
        if (c != null) {
            try {
            	//先从Request取出bean,如果没有，将新建
            	result = getManagedBean(property.toString(), BeanScope.REQUEST);
            	if(result == null){
            		// Needs an accessible no-argument constructor; InstantiationException and
            		// IllegalAccessException are rethrown as ELException.
            		result = c.newInstance();
            		this.setManagedBean(property.toString(), result, BeanScope.REQUEST);
            	}
            } catch (InstantiationException |IllegalAccessException e) {
            	throw new ELException(e);
            }
            
            if (c != null)
                context.setPropertyResolved(true);
        }
        return result;
    }
    
    
    /**
     * Only REQUEST, SESSION and APPTION are mapped. Any other scope leaves map null, and the
     * lookup then throws NullPointerException.
     */
    private Object getManagedBean(String name,BeanScope scope){
    	Map map = null;
    	MExternalContext context = MFacesContext.getCurrentInstance().getExternalContext();
		switch (scope) {
		case REQUEST:
			map = context.getRequestMap();
			break;
			
		case SESSION:
			map = context.getSessionMap();
			break;
			
		case APPTION:
			map = context.getApplicationMap();
			break;
		}
		
		return map.get(name);
    }
    
    
    /**
     * Uses the same scope-to-map choice as getManagedBean, so an unmapped scope throws
     * NullPointerException at put.
     */
    private void setManagedBean(final String name,final Object bean,final BeanScope scope){
    	Map map = null;
    	MExternalContext context = MFacesContext.getCurrentInstance().getExternalContext();
		switch (scope) {
		case REQUEST:
			map = context.getRequestMap();
			break;
			
		case SESSION:
			map = context.getSessionMap();
			break;
			
		case APPTION:
			map = context.getApplicationMap();
			break;
		}
		
		
    	map.put(name, bean);
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property)
            throws NullPointerException, PropertyNotFoundException, ELException {
        // Reports every name writable, while setValue below stores nothing and never marks the
        // property resolved, so a write falls to later resolvers.
        return false;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
            throws NullPointerException, PropertyNotFoundException,
            PropertyNotWritableException, ELException {
    }

}
