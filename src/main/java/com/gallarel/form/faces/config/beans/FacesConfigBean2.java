/*
 * Aggregates the parsed configuration. The factory, application and lifecycle sections each start
 * null until set. Render kits, components, converters and validators are kept in ordered lists.
 * The list getters hand back the live lists, so additions made after a getter call are visible to
 * its caller. Setting a section again replaces the earlier one rather than merging with it.
 */
package com.gallarel.form.faces.config.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole faces configuration, as Bootstrapper2 fills it.
 */
public class FacesConfigBean2 {
    private FactoryBean2 factory;
    private ApplicationBean2 application;
    private LifecycleBean2 lifecycle;
    /**
     * The lists are created once and are final, so they are never null, even when the
     * configuration declares none of these entries.
     */
    private final List<RenderKitBean2> renderKits = new ArrayList<RenderKitBean2>();
    private final List<ComponentBean2> components = new ArrayList<ComponentBean2>();
    private final List<ConverterBean2> converters = new ArrayList<ConverterBean2>();
    private final List<ValidatorBean2> validators = new ArrayList<ValidatorBean2>();

    public FactoryBean2 getFactory() {
        return factory;
    }

    public void setFactory(FactoryBean2 factory) {
        this.factory = factory;
    }

    public ApplicationBean2 getApplication() {
        return application;
    }

    public void setApplication(ApplicationBean2 application) {
        this.application = application;
    }

    public LifecycleBean2 getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(LifecycleBean2 lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void addRenderKit(RenderKitBean2 renderKit) {
        renderKits.add(renderKit);
    }

    public List<RenderKitBean2> getRenderKits() {
        return renderKits;
    }

    public void addComponent(ComponentBean2 component) {
        components.add(component);
    }

    public List<ComponentBean2> getComponents() {
        return components;
    }

    public void addConverter(ConverterBean2 converter) {
        converters.add(converter);
    }

    public List<ConverterBean2> getConverters() {
        return converters;
    }

    public void addValidator(ValidatorBean2 validator) {
        validators.add(validator);
    }

    public List<ValidatorBean2> getValidators() {
        return validators;
    }
}
