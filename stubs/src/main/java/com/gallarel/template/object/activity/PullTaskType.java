/* Stand-in for the workflow engine's process definitions: the PullTaskType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.activity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PullTaskType implements Serializable {

    private static final Map<Integer, PullTaskType> BY_VALUE = new LinkedHashMap<Integer, PullTaskType>();

    public static final PullTaskType STATIC = new PullTaskType(1, "STATIC");
    public static final PullTaskType DYNAMIC = new PullTaskType(2, "DYNAMIC");

    private final int value;
    private final String name;

    private PullTaskType(int value, String name) {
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
    public static PullTaskType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static PullTaskType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static PullTaskType stringToType(String name) {
        for (PullTaskType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        PullTaskType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
