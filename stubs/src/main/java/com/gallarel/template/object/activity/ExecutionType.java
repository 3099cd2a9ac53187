/* Stand-in for the workflow engine's process definitions: the ExecutionType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.activity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ExecutionType implements Serializable {

    private static final Map<Integer, ExecutionType> BY_VALUE = new LinkedHashMap<Integer, ExecutionType>();

    public static final ExecutionType SYNCHR = new ExecutionType(1, "SYNCHR");
    public static final ExecutionType ASYNCHR = new ExecutionType(2, "ASYNCHR");

    private final int value;
    private final String name;

    private ExecutionType(int value, String name) {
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
    public static ExecutionType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ExecutionType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ExecutionType stringToType(String name) {
        for (ExecutionType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ExecutionType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
