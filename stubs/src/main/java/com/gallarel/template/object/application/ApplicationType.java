/* Stand-in for the workflow engine's process definitions: the ApplicationType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.application;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApplicationType implements Serializable {

    private static final Map<Integer, ApplicationType> BY_VALUE = new LinkedHashMap<Integer, ApplicationType>();

    public static final ApplicationType CLASS = new ApplicationType(1, "CLASS");
    public static final ApplicationType URL = new ApplicationType(4, "URL");
    public static final ApplicationType FORM = new ApplicationType(8, "FORM");

    private final int value;
    private final String name;

    private ApplicationType(int value, String name) {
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
    public static ApplicationType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ApplicationType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ApplicationType stringToType(String name) {
        for (ApplicationType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ApplicationType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
