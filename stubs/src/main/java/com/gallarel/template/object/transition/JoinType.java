/* Stand-in for the workflow engine's process definitions: the JoinType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.transition;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class JoinType implements Serializable {

    private static final Map<Integer, JoinType> BY_VALUE = new LinkedHashMap<Integer, JoinType>();

    public static final JoinType AND = new JoinType(1, "AND");
    public static final JoinType XOR = new JoinType(2, "XOR");

    private final int value;
    private final String name;

    private JoinType(int value, String name) {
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
    public static JoinType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static JoinType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static JoinType stringToType(String name) {
        for (JoinType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        JoinType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
