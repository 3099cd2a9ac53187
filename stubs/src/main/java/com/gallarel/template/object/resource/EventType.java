/* Stand-in for the workflow engine's process definitions: the EventType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.resource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EventType implements Serializable {

    private static final Map<Integer, EventType> BY_VALUE = new LinkedHashMap<Integer, EventType>();

    public static final EventType _CREATED = new EventType(1, "CREATED");
    public static final EventType _COMPLETED = new EventType(2, "COMPLETED");
    public static final EventType _SUSPENDED = new EventType(3, "SUSPENDED");
    public static final EventType _RESUMED = new EventType(4, "RESUMED");
    public static final EventType _TERMINATED = new EventType(5, "TERMINATED");
    public static final EventType _WITHDRAWED = new EventType(6, "WITHDRAWED");
    public static final EventType _EXPIRED = new EventType(7, "EXPIRED");
    public static final EventType _URGENCY = new EventType(8, "URGENCY");
    public static final EventType _GOBACKED = new EventType(9, "GOBACKED");
    public static final EventType _SINGLECOMPLETED = new EventType(10, "SINGLECOMPLETED");
    public static final EventType _USERDEFINED = new EventType(11, "USERDEFINED");

    private final int value;
    private final String name;

    private EventType(int value, String name) {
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
    public static EventType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static EventType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static EventType stringToType(String name) {
        for (EventType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        EventType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
