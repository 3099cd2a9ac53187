package com.gallarel.designer.dsc.er.models;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Base of the ER models that are drawn: a name, a description and listeners told of property
 * changes.
 */
public abstract class AbstractGraphicalBaseModel implements Serializable, Cloneable {
    protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    protected String name;
    protected String desc;

    public void addPropertyChangeListener(PropertyChangeListener l) {
        getListeners().addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        getListeners().removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String prop, Object old, Object newValue) {
        getListeners().firePropertyChange(prop, old, newValue);
    }

    private PropertyChangeSupport getListeners() {
        // the field is transient and missing after deserialisation
        if (listeners == null)
            listeners = new PropertyChangeSupport(this);
        return listeners;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
