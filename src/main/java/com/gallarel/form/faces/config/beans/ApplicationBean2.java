/*
 * Collects, in the order they are added, the class names listed for action listeners, navigation
 * handlers, state managers and view handlers. Each getter returns the live list, so its caller
 * sees later additions and can change the list. Duplicates and nulls are kept as given.
 */
package com.gallarel.form.faces.config.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The application entries of the faces configuration: class names of its handlers.
 */
public class ApplicationBean2 {
    private final List<String> actionListeners = new ArrayList<String>();
    private final List<String> navigationHandlers = new ArrayList<String>();
    private final List<String> stateManagers = new ArrayList<String>();
    private final List<String> viewHandlers = new ArrayList<String>();

    public void addActionListener(String actionListener) {
        actionListeners.add(actionListener);
    }

    public List<String> getActionListeners() {
        return actionListeners;
    }

    public void addNavigationHandler(String navigationHandler) {
        navigationHandlers.add(navigationHandler);
    }

    public List<String> getNavigationHandlers() {
        return navigationHandlers;
    }

    public void addStateManager(String stateManager) {
        stateManagers.add(stateManager);
    }

    public List<String> getStateManagers() {
        return stateManagers;
    }

    public void addViewHandler(String viewHandler) {
        viewHandlers.add(viewHandler);
    }

    public List<String> getViewHandlers() {
        return viewHandlers;
    }
}
