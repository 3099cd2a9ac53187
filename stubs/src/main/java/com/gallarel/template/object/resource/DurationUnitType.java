/* Stand-in for the workflow engine's process definitions: the DurationUnitType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.resource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DurationUnitType implements Serializable {

    private static final Map<Integer, DurationUnitType> BY_VALUE = new LinkedHashMap<Integer, DurationUnitType>();

    public static final DurationUnitType NONE = new DurationUnitType(0, "NONE");
    public static final DurationUnitType DAY = new DurationUnitType(1, "DAY");
    public static final DurationUnitType HOUR = new DurationUnitType(2, "HOUR");
    public static final DurationUnitType MINUTE = new DurationUnitType(3, "MINUTE");

    private final int value;
    private final String name;

    private DurationUnitType(int value, String name) {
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
    public static DurationUnitType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static DurationUnitType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static DurationUnitType stringToType(String name) {
        for (DurationUnitType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        DurationUnitType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
