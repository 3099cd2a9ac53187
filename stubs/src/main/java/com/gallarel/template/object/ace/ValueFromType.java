/* Stand-in for the workflow engine's process definitions: the ValueFromType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.ace;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ValueFromType implements Serializable {

    private static final Map<Integer, ValueFromType> BY_VALUE = new LinkedHashMap<Integer, ValueFromType>();

    public static final ValueFromType STATIC = new ValueFromType(1, "STATIC");
    public static final ValueFromType DYNAMIC = new ValueFromType(2, "DYNAMIC");
    public static final ValueFromType RELATION = new ValueFromType(3, "RELATION");

    private final int value;
    private final String name;

    private ValueFromType(int value, String name) {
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
    public static ValueFromType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ValueFromType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ValueFromType stringToType(String name) {
        for (ValueFromType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ValueFromType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
