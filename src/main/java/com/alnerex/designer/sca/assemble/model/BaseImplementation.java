/*
 * Abstract implementation attached to a Component. It holds a source value and leaves subclasses
 * to name their type and source key.
 */
package com.alnerex.designer.sca.assemble.model;

import com.alnerex.designer.sca.assemble.common.Constants;

public abstract class BaseImplementation extends BaseModel {
    protected Component component;
    protected String source;

    public abstract String getType();

    public abstract String getSourceKey();

    public Component getComponent() {
        return this.component;
    }

    public void setComponent(final Component component) {
        this.component = component;
    }

    public String getSourceValue() {
        return this.source;
    }

    public void setSourceValue(final String source) {
        this.source = source;
    }

    public static BaseImplementation createImplementation(final String type) {
        // Only IMPLEMENTATION_TYPE_JAVA yields an instance, a new JavaImplementation, which has no
        // component set yet. Any other type, including null, throws a RuntimeException.
        BaseImplementation bi = null;
        if (Constants.IMPLEMENTATION_TYPE_JAVA.equals(type)) {
            bi = new JavaImplementation();
        } else {
            throw new RuntimeException("");
        }
        return bi;
    }

    public void evaluate(Object t) {
        
    }
}
