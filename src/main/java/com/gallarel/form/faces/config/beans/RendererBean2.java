/*
 * Holds one renderer entry: the component family and the renderer type it is registered for, plus
 * the name of the class that implements it. All three start null and are set independently,
 * without checks.
 */
package com.gallarel.form.faces.config.beans;

/**
 * A renderer class for a component family and renderer type.
 */
public class RendererBean2 {
    private String componentFamily;
    private String rendererType;
    private String rendererClass;

    public String getComponentFamily() {
        return componentFamily;
    }

    public void setComponentFamily(String componentFamily) {
        this.componentFamily = componentFamily;
    }

    public String getRendererType() {
        return rendererType;
    }

    public void setRendererType(String rendererType) {
        this.rendererType = rendererType;
    }

    public String getRendererClass() {
        return rendererClass;
    }

    public void setRendererClass(String rendererClass) {
        this.rendererClass = rendererClass;
    }
}
