/* Stand-in for the workflow engine's process definitions: the AssignTaskType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.ace;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AssignTaskType implements Serializable {

    private static final Map<Integer, AssignTaskType> BY_VALUE = new LinkedHashMap<Integer, AssignTaskType>();

    public static final AssignTaskType PROCESSSTARTER = new AssignTaskType(1, "PROCESSSTARTER");
    public static final AssignTaskType PRECEDINGEXECUTOR = new AssignTaskType(2, "PRECEDINGEXECUTOR");
    public static final AssignTaskType ACTIVITYEXECUTOR = new AssignTaskType(3, "ACTIVITYEXECUTOR");
    public static final AssignTaskType STATICUSER = new AssignTaskType(4, "STATICUSER");
    public static final AssignTaskType DYNAMICUSER = new AssignTaskType(5, "DYNAMICUSER");
    public static final AssignTaskType PROCESSADMIN = new AssignTaskType(6, "PROCESSADMIN");
    public static final AssignTaskType DEPARTMENTLEADER = new AssignTaskType(7, "DEPARTMENTLEADER");
    public static final AssignTaskType VARIABLE = new AssignTaskType(8, "VARIABLE");
    public static final AssignTaskType COMPLEXSETTING = new AssignTaskType(9, "COMPLEXSETTING");

    private final int value;
    private final String name;

    private AssignTaskType(int value, String name) {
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
    public static AssignTaskType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static AssignTaskType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static AssignTaskType stringToType(String name) {
        for (AssignTaskType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        AssignTaskType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
