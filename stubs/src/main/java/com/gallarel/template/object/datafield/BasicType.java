/* Stand-in for the workflow engine's process definitions: the BasicType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.datafield;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BasicType implements Serializable {

    private static final Map<Integer, BasicType> BY_VALUE = new LinkedHashMap<Integer, BasicType>();

    public static final BasicType STRING = new BasicType(1, "STRING");
    public static final BasicType INTEGER = new BasicType(2, "INTEGER");
    public static final BasicType LONG = new BasicType(3, "LONG");
    public static final BasicType FLOAT = new BasicType(4, "FLOAT");
    public static final BasicType DATETIME = new BasicType(5, "DATETIME");
    public static final BasicType BOOLEAN = new BasicType(6, "BOOLEAN");

    private final int value;
    private final String name;

    private BasicType(int value, String name) {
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
    public static BasicType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static BasicType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static BasicType stringToType(String name) {
        for (BasicType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        BasicType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
