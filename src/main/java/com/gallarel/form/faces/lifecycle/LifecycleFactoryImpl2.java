/*
 * Builds the DEFAULT lifecycle once, in the constructor, and keeps every lifecycle in a concurrent
 * map keyed by id. The constructor fills a new config bean, instantiates each listener class it
 * names through newListener, and adds InitPageBeanPhaseListener last. addLifecycle only inserts
 * ids that are not already present, so the DEFAULT entry is never replaced.
 */
package com.gallarel.form.faces.lifecycle;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.event.MPhaseListener;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;

import com.gallarel.form.faces.config.Bootstrapper2;
import com.gallarel.form.faces.config.beans.FacesConfigBean2;

/**
 * Holds the lifecycles by id. The DEFAULT one gets the phase listeners that Bootstrapper2
 * registers, and InitPageBeanPhaseListener, which creates the page bean before each phase.
 */
public class LifecycleFactoryImpl2 extends MLifecycleFactory {
    private final ConcurrentHashMap<String, MLifecycle> lifecycles = new ConcurrentHashMap<String, MLifecycle>();

    public LifecycleFactoryImpl2() {
        MLifecycle lifecycle = new LifecycleImpl2();
        FacesConfigBean2 fcb = new FacesConfigBean2();
        new Bootstrapper2().populateFacesConfigBean(fcb);
        // List order matters: Phase2 calls beforePhase in this order and afterPhase in reverse.
        for (String name : fcb.getLifecycle().getPhaseListeners()) {
            lifecycle.addPhaseListener(newListener(name));
        }
        // Added after the configured listeners, so it is called last before a phase and first
        // after it.
        lifecycle.addPhaseListener(newListener("com.gallarel.form.core.web.InitPageBeanPhaseListener"));
        lifecycles.put(DEFAULT_LIFECYCLE, lifecycle);
    }

    private static MPhaseListener newListener(String className) {
        try {
            // The class needs an accessible no-arg constructor; any failure to load, instantiate
            // or cast it is wrapped in MFacesException, which aborts construction of the factory.
            return (MPhaseListener) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new MFacesException(e);
        }
    }

    public void addLifecycle(String lifecycleId, MLifecycle lifecycle) {
        if (lifecycleId == null || lifecycle == null) {
            throw new NullPointerException();
        }
        // putIfAbsent checks and inserts in one atomic step, so two concurrent registrations of
        // one id cannot both succeed.
        if (lifecycles.putIfAbsent(lifecycleId, lifecycle) != null) {
            throw new IllegalArgumentException("lifecycle " + lifecycleId + " exists already");
        }
    }

    public MLifecycle getLifecycle(String lifecycleId) {
        if (lifecycleId == null) {
            throw new NullPointerException();
        }
        MLifecycle lifecycle = lifecycles.get(lifecycleId);
        // An unknown id throws instead of returning null.
        if (lifecycle == null) {
            throw new IllegalArgumentException("no lifecycle " + lifecycleId);
        }
        return lifecycle;
    }

    /**
     * ConcurrentHashMap's key iterator is weakly consistent: it may or may not show ids added
     * during iteration, and it never throws ConcurrentModificationException.
     */
    public Iterator<String> getLifecycleIds() {
        return lifecycles.keySet().iterator();
    }
}
