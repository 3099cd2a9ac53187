/*
 * Gathers factory class names per kind, in the order they are added. registerWith then reduces
 * each list to its last entry, stored under the factory's API class name. A kind with no entries
 * leaves the target map untouched, so any value already there stays.
 */
package com.gallarel.form.faces.config.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Class names of the faces factories, the last one added of each kind wins.
 */
public class FactoryBean2 {
    private final List<String> applicationFactorys = new ArrayList<String>();
    private final List<String> facesContextFactorys = new ArrayList<String>();
    private final List<String> lifecycleFactorys = new ArrayList<String>();
    private final List<String> renderKitFactorys = new ArrayList<String>();

    public void addApplicationFactory(String applicationFactory) {
        applicationFactorys.add(applicationFactory);
    }

    public List<String> getApplicationFactorys() {
        return applicationFactorys;
    }

    public void addFacesContextFactory(String facesContextFactory) {
        facesContextFactorys.add(facesContextFactory);
    }

    public List<String> getFacesContextFactorys() {
        return facesContextFactorys;
    }

    public void addLifecycleFactory(String lifecycleFactory) {
        lifecycleFactorys.add(lifecycleFactory);
    }

    public List<String> getLifecycleFactorys() {
        return lifecycleFactorys;
    }

    public void addRenderKitFactory(String renderKitFactory) {
        renderKitFactorys.add(renderKitFactory);
    }

    public List<String> getRenderKitFactorys() {
        return renderKitFactorys;
    }

    /** Puts the newest class of each factory kind under the factory's API class name. */
    public void registerWith(java.util.Map<String, String> implementations) {
        // The four calls are independent. For example, application factories "A" then "B" put "B"
        // under the application factory key, while an empty renderKitFactorys list leaves that key
        // as it was.
        put(implementations, "javax.matrix.faces.application.MApplicationFactory", applicationFactorys);
        put(implementations, "javax.matrix.faces.context.MFacesContextFactory", facesContextFactorys);
        put(implementations, "javax.matrix.faces.lifecycle.MLifecycleFactory", lifecycleFactorys);
        put(implementations, "javax.matrix.faces.render.MRenderKitFactory", renderKitFactorys);
    }

    /**
     * Reads index size minus one, so a single name is used as it is. An empty list is skipped
     * rather than read, since get would throw on it.
     */
    private static void put(java.util.Map<String, String> map, String name, List<String> classes) {
        if (!classes.isEmpty()) {
            map.put(name, classes.get(classes.size() - 1));
        }
    }
}
