/* Stand-in for the workflow engine's process definitions: the TimeOutPolicy enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.resource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TimeOutPolicy implements Serializable {

    private static final Map<Integer, TimeOutPolicy> BY_VALUE = new LinkedHashMap<Integer, TimeOutPolicy>();

    public static final TimeOutPolicy NONE = new TimeOutPolicy(0, "NONE");
    public static final TimeOutPolicy NOTIFY = new TimeOutPolicy(1, "NOTIFY");
    public static final TimeOutPolicy AUTOCOMPLETE = new TimeOutPolicy(2, "AUTOCOMPLETE");

    private final int value;
    private final String name;

    private TimeOutPolicy(int value, String name) {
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
    public static TimeOutPolicy valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static TimeOutPolicy valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static TimeOutPolicy stringToType(String name) {
        for (TimeOutPolicy t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        TimeOutPolicy t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
