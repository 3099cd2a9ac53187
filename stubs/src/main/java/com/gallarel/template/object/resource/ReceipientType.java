/* Stand-in for the workflow engine's process definitions: the ReceipientType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.resource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ReceipientType implements Serializable {

    private static final Map<Integer, ReceipientType> BY_VALUE = new LinkedHashMap<Integer, ReceipientType>();

    public static final ReceipientType TASKEXECUTOR = new ReceipientType(1, "TASKEXECUTOR");
    public static final ReceipientType PROCESSSTARTER = new ReceipientType(2, "PROCESSSTARTER");
    public static final ReceipientType PROCESSADMIN = new ReceipientType(3, "PROCESSADMIN");

    private final int value;
    private final String name;

    private ReceipientType(int value, String name) {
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
    public static ReceipientType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static ReceipientType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static ReceipientType stringToType(String name) {
        for (ReceipientType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        ReceipientType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
