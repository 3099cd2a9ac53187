/*
 * Acts as the faces application. The constructor builds a composite EL resolver chain and fills a
 * table of component types to class names from the configuration Bootstrapper2 populates, and
 * createComponent then instantiates from that table by reflection. A lookup tries resolvers added
 * through addELResolver first, then the nested scoped-attribute resolver, then the map,
 * resource-bundle, list, array and bean resolvers, and stops at the first one that marks the
 * property resolved. The expression factory is created lazily, once, under the instance lock.
 */
package com.gallarel.form.faces.application;

import java.beans.FeatureDescriptor;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ResourceBundleELResolver;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.application.MApplication;
import javax.matrix.faces.application.MNavigationHandler;
import javax.matrix.faces.application.MViewHandler;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MExternalContext;
import javax.matrix.faces.context.MFacesContext;

import com.gallarel.form.faces.config.Bootstrapper2;
import com.gallarel.form.faces.config.beans.ComponentBean2;
import com.gallarel.form.faces.config.beans.FacesConfigBean2;

/**
 * The application: the expression factory, a resolver chain (the resolvers added by
 * addELResolver, then the implicit objects and the request, session and application scopes, then maps, lists, arrays,
 * bundles and beans), the view and navigation handlers and the component types that Bootstrapper2
 * registers.
 */
public class ApplicationImpl2 extends MApplication {
    private ExpressionFactory expressionFactory;
    /**
     * Collects resolvers added at run time. Because this composite is itself the first entry of
     * the main chain, resolvers added after construction still run before the built-in ones.
     */
    private final CompositeELResolver added = new CompositeELResolver();
    private final CompositeELResolver resolver = new CompositeELResolver();
    /**
     * Can be replaced through setViewHandler, while the navigation handler below is fixed for the
     * application's lifetime.
     */
    private MViewHandler viewHandler = new ViewHandlerImpl2();
    private final MNavigationHandler navigationHandler = new NavigationHandlerImpl2();
    /**
     * A concurrent map, so addComponent can register types while other threads create components.
     */
    private final Map<String, String> componentTypes = new ConcurrentHashMap<String, String>();

    public ApplicationImpl2() {
        // Added first so that resolvers supplied by the application take precedence over every
        // built-in one.
        resolver.add(added);
        // Placed before the map and bean resolvers because it handles only lookups with a null
        // base, i.e. the first name in an expression like user.name.
        resolver.add(new ScopedAttributeELResolver());
        resolver.add(new MapELResolver());
        resolver.add(new ResourceBundleELResolver());
        resolver.add(new ListELResolver());
        resolver.add(new ArrayELResolver());
        resolver.add(new BeanELResolver());
        // The configuration bean is filled once, here. Only its component entries are kept, and a
        // later entry for the same type overwrites an earlier one.
        FacesConfigBean2 fcb = new FacesConfigBean2();
        new Bootstrapper2().populateFacesConfigBean(fcb);
        for (ComponentBean2 component : fcb.getComponents()) {
            componentTypes.put(component.getComponentType(), component.getComponentClass());
        }
    }

    /**
     * Synchronized so that concurrent first calls create just one factory;
     * ExpressionFactory.newInstance finds the implementation through the standard EL lookup.
     */
    public synchronized ExpressionFactory getExpressionFactory() {
        if (expressionFactory == null) {
            expressionFactory = ExpressionFactory.newInstance();
        }
        return expressionFactory;
    }

    public ELResolver getELResolver() {
        return resolver;
    }

    public void addELResolver(ELResolver elResolver) {
        added.add(elResolver);
    }

    public MViewHandler getViewHandler() {
        return viewHandler;
    }

    public void setViewHandler(MViewHandler handler) {
        // Null is refused, so getViewHandler never returns null.
        if (handler == null) {
            throw new NullPointerException();
        }
        this.viewHandler = handler;
    }

    public MNavigationHandler getNavigationHandler() {
        return navigationHandler;
    }

    /**
     * Each call compiles the expression again, and the value expression converts the result to
     * expectedType.
     */
    public Object evaluateExpressionGet(MFacesContext context, String expression, Class<?> expectedType) {
        ELContext el = context.getELContext();
        ValueExpression ve = getExpressionFactory().createValueExpression(el, expression, expectedType);
        return ve.getValue(el);
    }

    public MUIComponent createComponent(String componentType) throws MFacesException {
        if (componentType == null) {
            throw new NullPointerException();
        }
        // An unregistered type fails with MFacesException instead of returning null.
        String className = componentTypes.get(componentType);
        if (className == null) {
            throw new MFacesException("unknown component type " + componentType);
        }
        try {
            // Loads the class through this class's loader and needs a public no-argument
            // constructor. Any failure, including a class that is not a component and so fails the
            // cast, is wrapped in MFacesException.
            return (MUIComponent) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new MFacesException(e);
        }
    }

    public void addComponent(String componentType, String componentClass) {
        // Overwrites any existing mapping for the same type.
        componentTypes.put(componentType, componentClass);
    }

    public Locale getDefaultLocale() {
        // Returns the JVM's default locale.
        return Locale.getDefault();
    }

    /** Resolves a bare name from the request, then the session, then the application map. */
    static class ScopedAttributeELResolver extends ELResolver {

        /**
         * Prefers the faces context stored in the EL context and falls back to the thread's
         * current instance. It returns null when neither exists, which makes this resolver leave
         * the lookup to the others.
         */
        private static MExternalContext external(ELContext context) {
            MFacesContext fc = (MFacesContext) context.getContext(MFacesContext.class);
            if (fc == null) {
                fc = MFacesContext.getCurrentInstance();
            }
            return fc == null ? null : fc.getExternalContext();
        }

        private static Map<String, Object> scopeOf(MExternalContext ec, String name) {
            // Returns the first scope that contains the key, even when the stored value is null,
            // so a null in the request map hides a session value of the same name.
            if (ec.getRequestMap() != null && ec.getRequestMap().containsKey(name)) {
                return ec.getRequestMap();
            }
            Map<String, Object> session = ec.getSessionMap();
            if (session != null && session.containsKey(name)) {
                return session;
            }
            Map<String, Object> app = ec.getApplicationMap();
            if (app != null && app.containsKey(name)) {
                return app;
            }
            return null;
        }

        /**
         * Maps the six implicit names to the external context's maps, and any other name gives
         * null.
         */
        private static Object implicitObject(MExternalContext ec, String name) {
            if ("param".equals(name)) {
                return ec.getRequestParameterMap();
            } else if ("paramValues".equals(name)) {
                return ec.getRequestParameterValuesMap();
            } else if ("header".equals(name)) {
                return ec.getRequestHeaderMap();
            } else if ("requestScope".equals(name)) {
                return ec.getRequestMap();
            } else if ("sessionScope".equals(name)) {
                return ec.getSessionMap();
            } else if ("applicationScope".equals(name)) {
                return ec.getApplicationMap();
            }
            return null;
        }

        /**
         * Handles only the first identifier of an expression; a non-null base or a non-string
         * property is left to the resolvers later in the chain.
         */
        public Object getValue(ELContext context, Object base, Object property) {
            if (base != null || !(property instanceof String)) {
                return null;
            }
            MExternalContext ec = external(context);
            if (ec == null) {
                return null;
            }
            // as in JSF, the implicit objects first, and a name that no scope holds resolves to null
            Object implicit = implicitObject(ec, (String) property);
            Map<String, Object> scope = scopeOf(ec, (String) property);
            // Once an external context exists, the property is marked resolved even for unknown
            // names, so the map and bean resolvers after this one never see a lookup with a null
            // base; for example, ${foo} with foo in no scope yields null.
            context.setPropertyResolved(true);
            // An attribute stored under an implicit name such as "param" cannot be read by this
            // lookup, because the implicit object always wins.
            return implicit != null ? implicit : scope == null ? null : scope.get(property);
        }

        /**
         * Derives the type by evaluating the value, so it reports Object for any value it finds
         * and null otherwise, and it marks the property resolved as a side effect.
         */
        public Class<?> getType(ELContext context, Object base, Object property) {
            Object value = getValue(context, base, property);
            return value == null ? null : Object.class;
        }

        public void setValue(ELContext context, Object base, Object property, Object value) {
            if (base != null || !(property instanceof String)) {
                return;
            }
            MExternalContext ec = external(context);
            if (ec == null) {
                return;
            }
            // Writes into the scope that already holds the name, and a new name goes into the
            // request map. For example, setting x when only the session holds x updates the
            // session.
            Map<String, Object> scope = scopeOf(ec, (String) property);
            if (scope == null) {
                scope = ec.getRequestMap();
            }
            scope.put((String) property, value);
            context.setPropertyResolved(true);
        }

        /**
         * Reports every property as writable, including the implicit objects.
         */
        public boolean isReadOnly(ELContext context, Object base, Object property) {
            return false;
        }

        public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
            // Offers no feature descriptors, so tools get no list of names from this resolver.
            return null;
        }

        public Class<?> getCommonPropertyType(ELContext context, Object base) {
            // Top-level names are strings, so String is reported for a null base and null
            // otherwise.
            return base == null ? String.class : null;
        }
    }
}
