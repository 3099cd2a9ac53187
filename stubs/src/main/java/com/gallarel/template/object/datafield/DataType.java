/* Stand-in for the workflow engine's process definitions: the type of a data field - its kind
   (BASIC) and, for a basic one, which basic type. */
package com.gallarel.template.object.datafield;

import java.io.Serializable;

public class DataType implements Serializable {

    /** Kind of a data type whose value is one of the basic types. */
    public static final int BASIC = 1;

    private int value = BASIC;
    private BasicType type;

    public DataType() {
    }

    public DataType(BasicType type) {
        this.type = type;
    }

    /** The kind of the type (BASIC). */
    public int getValue() {
        return value;
    }

    public BasicType getType() {
        return type;
    }

    public void setType(BasicType type) {
        this.type = type;
    }
}
