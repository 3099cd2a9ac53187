/* Stand-in for the workflow engine's process definitions (DataField), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.datafield;

import java.io.Serializable;

public class DataField implements Serializable {

    private String id;
    private String name;
    private String description;
    private DataType dataType;
    private String initialValue;

    public DataField() {
    }

    public DataField(String id, String name, DataType dataType) {
        this.id = id;
        this.name = name;
        this.dataType = dataType;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }


    public String getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }


    /** The name of the field's basic type (STRING, INTEGER, ...), or null. */
    public String getType() {
        return dataType == null || dataType.getType() == null ? null : dataType.getType().toString();
    }

    public String getDesc() {
        return description;
    }

}
