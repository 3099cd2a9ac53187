/* Stand-in for the workflow engine's process definitions: the PushTaskType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.activity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PushTaskType implements Serializable {

    private static final Map<Integer, PushTaskType> BY_VALUE = new LinkedHashMap<Integer, PushTaskType>();

    public static final PushTaskType CYCLE = new PushTaskType(1, "CYCLE");
    public static final PushTaskType EQUALLOAD = new PushTaskType(2, "EQUALLOAD");

    private final int value;
    private final String name;

    private PushTaskType(int value, String name) {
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
    public static PushTaskType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static PushTaskType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static PushTaskType stringToType(String name) {
        for (PushTaskType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        PushTaskType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
