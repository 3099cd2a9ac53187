package com.gallarel.form.faces.config.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Class names of the phase listeners of the default lifecycle.
 */
public class LifecycleBean2 {
    private final List<String> phaseListeners = new ArrayList<String>();

    public void addPhaseListener(String phaseListener) {
        phaseListeners.add(phaseListener);
    }

    public List<String> getPhaseListeners() {
        return phaseListeners;
    }
}
