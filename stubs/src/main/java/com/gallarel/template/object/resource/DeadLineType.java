/* Stand-in for the workflow engine's process definitions: the DeadLineType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.resource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DeadLineType implements Serializable {

    private static final Map<Integer, DeadLineType> BY_VALUE = new LinkedHashMap<Integer, DeadLineType>();

    public static final DeadLineType DURATION = new DeadLineType(1, "DURATION");
    public static final DeadLineType TIMEPOINT = new DeadLineType(2, "TIMEPOINT");

    private final int value;
    private final String name;

    private DeadLineType(int value, String name) {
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
    public static DeadLineType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static DeadLineType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static DeadLineType stringToType(String name) {
        for (DeadLineType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        DeadLineType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
