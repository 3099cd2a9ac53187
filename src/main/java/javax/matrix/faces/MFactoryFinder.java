/*
 * Creates and caches one instance per faces factory name, with all state in static maps guarded by
 * the class lock. getFactory first maps a plain javax.faces name onto its M-API constant and
 * returns a cached instance if there is one. Otherwise, on the first miss only, it fills the
 * class-name table from the bootstrapped config, then loads and instantiates the class. setFactory
 * changes a class name for later lookups and drops its cached instance, and releaseFactories drops
 * every instance but keeps the class names.
 */
package javax.matrix.faces;

import java.util.HashMap;
import java.util.Map;

import com.gallarel.form.faces.config.Bootstrapper2;
import com.gallarel.form.faces.config.beans.FacesConfigBean2;

/**
 * Hands out one instance of each faces factory. The implementation classes come from the
 * factory entries that Bootstrapper2 puts into a FacesConfigBean2; setFactory may replace them.
 * A factory is asked for by its M-API class name; the plain javax.faces names map to the same
 * factories.
 */
public final class MFactoryFinder {
    public static final String APPLICATION_FACTORY = "javax.matrix.faces.application.MApplicationFactory";
    public static final String FACES_CONTEXT_FACTORY = "javax.matrix.faces.context.MFacesContextFactory";
    public static final String LIFECYCLE_FACTORY = "javax.matrix.faces.lifecycle.MLifecycleFactory";
    public static final String RENDER_KIT_FACTORY = "javax.matrix.faces.render.MRenderKitFactory";

    /**
     * Factory name to implementation class name, filled from the config on the first cache miss
     * and by setFactory at any time.
     */
    private static final Map<String, String> implementations = new HashMap<String, String>();
    /**
     * Live instances by canonical name. An entry is added only after a successful instantiation,
     * so a failed or unknown lookup leaves nothing cached.
     */
    private static final Map<String, Object> factories = new HashMap<String, Object>();
    private static boolean bootstrapped;

    private MFactoryFinder() {
    }

    public static synchronized Object getFactory(String factoryName) throws MFacesException {
        String name = canonicalName(factoryName);
        Object factory = factories.get(name);
        if (factory != null) {
            return factory;
        }
        if (!bootstrapped) {
            FacesConfigBean2 fcb = new FacesConfigBean2();
            new Bootstrapper2().populateFacesConfigBean(fcb);
            // Entries put by setFactory before the first lookup are saved and applied again after
            // the config entries are registered, so they win over the config:
            // setFactory(APPLICATION_FACTORY, "X") followed by getFactory still loads X.
            Map<String, String> overrides = new HashMap<String, String>(implementations);
            fcb.getFactory().registerWith(implementations);
            implementations.putAll(overrides);
            bootstrapped = true;
        }
        String impl = implementations.get(name);
        // An unknown name fails with IllegalArgumentException rather than MFacesException.
        if (impl == null) {
            throw new IllegalArgumentException("no faces factory named " + factoryName);
        }
        try {
            // Any failure to load or construct the class, such as a missing class or no public
            // no-argument constructor, is wrapped in MFacesException.
            factory = Class.forName(impl, true, MFactoryFinder.class.getClassLoader()).newInstance();
        } catch (Exception e) {
            throw new MFacesException(e);
        }
        factories.put(name, factory);
        return factory;
    }

    public static synchronized void setFactory(String factoryName, String implName) {
        String name = canonicalName(factoryName);
        // Dropping the cached instance makes the next getFactory build one from implName; an
        // instance already handed out keeps working as it was.
        factories.remove(name);
        implementations.put(name, implName);
    }

    public static synchronized void releaseFactories() {
        // Class names and the bootstrapped flag stay, so the next getFactory creates fresh
        // instances without reading the config again.
        factories.clear();
    }

    private static String canonicalName(String factoryName) {
        // A null name is rejected here, so getFactory and setFactory both throw
        // NullPointerException for it.
        if (factoryName == null) {
            throw new NullPointerException("factoryName");
        }
        if ("javax.faces.application.ApplicationFactory".equals(factoryName)) {
            return APPLICATION_FACTORY;
        }
        if ("javax.faces.context.FacesContextFactory".equals(factoryName)) {
            return FACES_CONTEXT_FACTORY;
        }
        if ("javax.faces.lifecycle.LifecycleFactory".equals(factoryName)) {
            return LIFECYCLE_FACTORY;
        }
        if ("javax.faces.render.RenderKitFactory".equals(factoryName)) {
            return RENDER_KIT_FACTORY;
        }
        // Any other name, including an M-API constant, is used as given.
        return factoryName;
    }
}
