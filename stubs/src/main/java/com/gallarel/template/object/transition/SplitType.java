/* Stand-in for the workflow engine's process definitions: the SplitType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.transition;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SplitType implements Serializable {

    private static final Map<Integer, SplitType> BY_VALUE = new LinkedHashMap<Integer, SplitType>();

    public static final SplitType AND = new SplitType(1, "AND");
    public static final SplitType XOR = new SplitType(2, "XOR");

    private final int value;
    private final String name;

    private SplitType(int value, String name) {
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
    public static SplitType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static SplitType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static SplitType stringToType(String name) {
        for (SplitType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        SplitType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
