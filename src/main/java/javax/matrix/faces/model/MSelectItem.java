/*
 * A mutable, serializable holder for one choice. The constructors chain down to the four-argument
 * one, filling a missing description with null and disabled with false.
 */
package javax.matrix.faces.model;

import java.io.Serializable;

/**
 * One choice of a select component: the value sent back and the label shown.
 */
public class MSelectItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private Object value;
    private String label;
    private String description;
    private boolean disabled;

    /**
     * Leaves every field at its default: null value, label and description, and not disabled.
     */
    public MSelectItem() {
    }

    /**
     * The label defaults to the value's toString, so new MSelectItem(3) gets the label "3"; a null
     * value gives a null label, not "null".
     */
    public MSelectItem(Object value) {
        this(value, value == null ? null : value.toString());
    }

    public MSelectItem(Object value, String label) {
        this(value, label, null, false);
    }

    public MSelectItem(Object value, String label, String description) {
        this(value, label, description, false);
    }

    public MSelectItem(Object value, String label, String description, boolean disabled) {
        this.value = value;
        this.label = label;
        this.description = description;
        this.disabled = disabled;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
