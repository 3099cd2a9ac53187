/*
 * Resolves top-level EL names that start with an underscore to service components.
 * getScaComponentClass turns the name into an implementation class name and checks that the class
 * loads; getType returns that class, and getValue fetches the instance from AppContext by the
 * name's last segment. Names that give no class are left unresolved for other resolvers, and the
 * resolver is read-only with setValue doing nothing.
 */
package com.gallarel.form.core.el;

import com.gallarel.app.api.AppContext;
import com.gallarel.form.core.util.EntityHelper;
import com.gallarel.web.engine.foundation.config.model.AppProperty;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

import org.apache.commons.lang.StringUtils;

/**
 * 提供SCA组件的el解析支持
 */
public class ScaComponentElResolver extends ELResolver {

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
        Class c = getScaComponentClass(context,base,property);
        // Marks the name resolved only when the class loads, matching getValue.
        if (c != null)
            context.setPropertyResolved(true);
         return c;
    }

    /**
     * A name like "_a_b_svc" maps to class a.b.SvcImpl, prefixed with the source-prefix package
     * unless it is a common service class. A missing class gives null, so other resolvers get a
     * turn.
     */
    private Class<?> getScaComponentClass(ELContext context, Object base,
            Object property) {
        Class c = null;
        if (base == null && property!= null && property instanceof String
        		&& ((String)property).startsWith("_")) {
            try {
                // Every underscore becomes a dot, so a package or class name that contains an
                // underscore cannot be addressed.
                String className = ((String)property).substring(1).replace("_",
                        ".");
                
                //非公共服务类时加上src目录前缀
                String srcPrefix=AppProperty.getInstance().getBasicProperty().getSrcPrefix();
                if(!EntityHelper.isCommonServiceCls(className) && srcPrefix != null && srcPrefix.trim().length() > 0){
                	// With a source prefix of x/y, a.b.svc becomes x.y.a.b.svc.
                	className=srcPrefix.replaceAll("/", ".") + "." + className;
                }
                
                // The last segment is capitalized and given the "Impl" suffix: "a.b.svc" becomes
                // "a.b.SvcImpl".
                int lastDotIndex=className.lastIndexOf(".");
                // Only reachable without a prefix: "_svc" gives "svc", which has no dot, so no
                // class is looked up and null is returned.
                if (lastDotIndex < 0) {
                    return c;
                }
                className=className.substring(0,lastDotIndex) + "." + StringUtils.capitalize(className.substring(lastDotIndex+1) + "Impl");
                
                // Class.forName also initializes the class; a missing class is swallowed and c
                // stays null.
                c = Class.forName(className);
            } catch (ClassNotFoundException e) {
            }
        }
        return c;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
            throws NullPointerException, PropertyNotFoundException, ELException {
    	Object result = null;
        Class c = getScaComponentClass(context,base,property);
        if (c != null) {
            // Resolution is marked before the service lookup, so a null from AppContext becomes
            // the final value instead of passing to later resolvers.
            context.setPropertyResolved(true);
            // The class only proves the component exists. The instance is looked up by the last
            // underscore-separated segment, so "_a_b_svc" asks for service "svc".
            String componentName=((String) property).substring(((String) property).lastIndexOf("_")+1);
            result = AppContext.getService(componentName);
        }
        return result;
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property)
            throws NullPointerException, PropertyNotFoundException, ELException {
        // Reports read-only, matching the empty setValue below.
        return true;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
            throws NullPointerException, PropertyNotFoundException,
            PropertyNotWritableException, ELException {
    }

}
