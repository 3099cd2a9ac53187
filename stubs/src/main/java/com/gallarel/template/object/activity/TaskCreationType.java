/* Stand-in for the workflow engine's process definitions: the TaskCreationType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.activity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TaskCreationType implements Serializable {

    private static final Map<Integer, TaskCreationType> BY_VALUE = new LinkedHashMap<Integer, TaskCreationType>();

    public static final TaskCreationType PUSH = new TaskCreationType(1, "PUSH");
    public static final TaskCreationType PULL = new TaskCreationType(2, "PULL");
    public static final TaskCreationType PUSH_ALL_SEQUENCE = new TaskCreationType(3, "PUSH_ALL_SEQUENCE");
    public static final TaskCreationType PUSH_ALL_PARALLEL = new TaskCreationType(4, "PUSH_ALL_PARALLEL");

    private final int value;
    private final String name;

    private TaskCreationType(int value, String name) {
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
    public static TaskCreationType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static TaskCreationType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static TaskCreationType stringToType(String name) {
        for (TaskCreationType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        TaskCreationType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
