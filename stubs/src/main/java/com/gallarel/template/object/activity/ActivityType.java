/* Stand-in for the workflow engine's process definitions: the ActivityType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.activity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityType implements Serializable {

    private static final Map<Integer, ActivityType> BY_VALUE = new LinkedHashMap<Integer, ActivityType>();

    public static final ActivityType ROUTE = new ActivityType(1, "ROUTE");
    public static final ActivityType BLOCKACTIVITY = new ActivityType(2, "BLOCKACTIVITY");
    public static final ActivityType IMPLEMENTATION = new ActivityType(3, "IMPLEMENTATION");
    /** The types of the instances of a manual and of an automatic activity, as the instance lists read them. */
    public static final ActivityType MANUAL = new ActivityType(4, "MANUAL");
    public static final ActivityType AUTOMATIC = new ActivityType(6, "AUTOMATIC");

    private final int value;
    private final String name;

    private ActivityType(int value, String name) {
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
    public static ActivityType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ActivityType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ActivityType stringToType(String name) {
        for (ActivityType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ActivityType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
