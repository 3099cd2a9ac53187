/*
 * Holds a component type together with the name of the class that implements it. Both start null
 * and are plain strings, set without checks.
 */
package com.gallarel.form.faces.config.beans;

/**
 * A component type and the class that implements it.
 */
public class ComponentBean2 {
    private String componentType;
    private String componentClass;

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getComponentClass() {
        return componentClass;
    }

    public void setComponentClass(String componentClass) {
        this.componentClass = componentClass;
    }
}
