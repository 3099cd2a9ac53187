/*
 * An event holding an input's old and new value, delivered only to value-change listeners. Unlike
 * an action event, it keeps the default ANY_PHASE unless setPhaseId is called.
 */
package javax.matrix.faces.event;

import javax.matrix.faces.component.MUIComponent;

/**
 * The value of an input changed during validation.
 */
public class MValueChangeEvent extends MFacesEvent {
    private static final long serialVersionUID = 1L;
    private final Object oldValue;
    private final Object newValue;

    public MValueChangeEvent(MUIComponent component, Object oldValue, Object newValue) {
        super(component);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public boolean isAppropriateListener(MFacesListener listener) {
        return listener instanceof MValueChangeListener;
    }

    /**
     * Casts without checking, so it must follow a true isAppropriateListener.
     */
    public void processListener(MFacesListener listener) {
        ((MValueChangeListener) listener).processValueChange(this);
    }
}
