/* Stand-in for the workflow engine's process definitions: the OrienType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.resource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OrienType implements Serializable {

    private static final Map<Integer, OrienType> BY_VALUE = new LinkedHashMap<Integer, OrienType>();

    public static final OrienType VERTICAL = new OrienType(1, "VERTICAL");
    public static final OrienType HORIZONTAL = new OrienType(2, "HORIZONTAL");

    private final int value;
    private final String name;

    private OrienType(int value, String name) {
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
    public static OrienType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static OrienType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static OrienType stringToType(String name) {
        for (OrienType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        OrienType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
