/* Stand-in for the workflow engine's process definitions: the ComponentType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.activity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ComponentType implements Serializable {

    private static final Map<Integer, ComponentType> BY_VALUE = new LinkedHashMap<Integer, ComponentType>();

    public static final ComponentType INTERACTIVE_VALUE = new ComponentType(1, "INTERACTIVE_VALUE");
    public static final ComponentType SEMI_INTERACTIVE_VALUE = new ComponentType(2, "SEMI_INTERACTIVE_VALUE");
    public static final ComponentType NON_INTERACTIVE_VALUE = new ComponentType(3, "NON_INTERACTIVE_VALUE");

    private final int value;
    private final String name;

    private ComponentType(int value, String name) {
        this.value = value;
        this.name = name;
        BY_VALUE.put(value, this);
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    /** The constant of that value, or null for an unknown value. */
    public static ComponentType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ComponentType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ComponentType stringToType(String name) {
        for (ComponentType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ComponentType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
