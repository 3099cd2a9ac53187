/* Stand-in for the workflow engine's process definitions: the ActualParameterType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.datafield;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ActualParameterType implements Serializable {

    private static final Map<Integer, ActualParameterType> BY_VALUE = new LinkedHashMap<Integer, ActualParameterType>();

    public static final ActualParameterType IN = new ActualParameterType(1, "IN");
    public static final ActualParameterType OUT = new ActualParameterType(2, "OUT");

    private final int value;
    private final String name;

    private ActualParameterType(int value, String name) {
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
    public static ActualParameterType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ActualParameterType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ActualParameterType stringToType(String name) {
        for (ActualParameterType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ActualParameterType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
