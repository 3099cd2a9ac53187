/* Stand-in for the workflow engine's process definitions: the ConditionType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.ace;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ConditionType implements Serializable {

    private static final Map<Integer, ConditionType> BY_VALUE = new LinkedHashMap<Integer, ConditionType>();

    public static final ConditionType EXPRESSION = new ConditionType(1, "EXPRESSION");
    public static final ConditionType OTHERWISE = new ConditionType(2, "OTHERWISE");

    private final int value;
    private final String name;

    private ConditionType(int value, String name) {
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
    public static ConditionType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ConditionType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ConditionType stringToType(String name) {
        for (ConditionType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ConditionType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
