/* Stand-in for the workflow engine's process definitions: the TransactionType enumeration,
   written from its callers (values as the designer and validation code read them). */
package com.gallarel.template.object.resource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TransactionType implements Serializable {

    private static final Map<Integer, TransactionType> BY_VALUE = new LinkedHashMap<Integer, TransactionType>();

    public static final TransactionType NONE = new TransactionType(0, "NONE");
    public static final TransactionType REQUIRED = new TransactionType(1, "REQUIRED");
    public static final TransactionType REQUIRES_NEW = new TransactionType(2, "REQUIRES_NEW");

    private final int value;
    private final String name;

    private TransactionType(int value, String name) {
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
    public static TransactionType valueToType(int value) {
        return BY_VALUE.get(value);
    }

    public static TransactionType valueToType(Integer value) {
        return value == null ? null : BY_VALUE.get(value);
    }

    /** The constant of that name (as toString gives it), or null. */
    public static TransactionType stringToType(String name) {
        for (TransactionType t : BY_VALUE.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    private Object readResolve() {
        TransactionType t = BY_VALUE.get(value);
        return t == null ? this : t;
    }
}
