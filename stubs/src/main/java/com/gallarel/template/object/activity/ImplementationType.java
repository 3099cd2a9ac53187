/* Stand-in for the workflow engine's process definitions: the ImplementationType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.activity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImplementationType implements Serializable {

    private static final Map<Integer, ImplementationType> BY_VALUE = new LinkedHashMap<Integer, ImplementationType>();

    public static final ImplementationType NO = new ImplementationType(1, "NO");
    public static final ImplementationType TOOL = new ImplementationType(2, "TOOL");
    public static final ImplementationType SUBFLOW = new ImplementationType(3, "SUBFLOW");

    private final int value;
    private final String name;

    private ImplementationType(int value, String name) {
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
    public static ImplementationType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ImplementationType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ImplementationType stringToType(String name) {
        for (ImplementationType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ImplementationType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
