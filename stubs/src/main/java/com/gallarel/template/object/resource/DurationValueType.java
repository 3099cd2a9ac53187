/* Stand-in for the workflow engine's process definitions: the DurationValueType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.resource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DurationValueType implements Serializable {

    private static final Map<Integer, DurationValueType> BY_VALUE = new LinkedHashMap<Integer, DurationValueType>();

    public static final DurationValueType STATIC = new DurationValueType(1, "STATIC");
    public static final DurationValueType DYNAMIC = new DurationValueType(2, "DYNAMIC");

    private final int value;
    private final String name;

    private DurationValueType(int value, String name) {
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
    public static DurationValueType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static DurationValueType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static DurationValueType stringToType(String name) {
        for (DurationValueType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        DurationValueType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
