/* Stand-in for the workflow engine's process definitions (DataType), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.datafield;

import java.io.Serializable;

public class DataType implements Serializable {

    private int kind = BASIC;
    private BasicType basicType;

    /** Kind of a data type whose value is one of the basic types. */
    public static final int BASIC = 1;

    public DataType() {
    }

    public DataType(BasicType basicType) {
        this.basicType = basicType;
    }


    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }


    public BasicType getBasicType() {
        return basicType;
    }

    public void setBasicType(BasicType basicType) {
        this.basicType = basicType;
    }


}
