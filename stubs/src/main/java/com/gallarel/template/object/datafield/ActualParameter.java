/* Stand-in for the workflow engine's process definitions (ActualParameter), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.datafield;

import java.io.Serializable;

public class ActualParameter implements Serializable {

    private String structId;
    private String value;
    private String defaultValue;
    private ActualParameterType type;

    public ActualParameter() {
    }

    public ActualParameter(String structId, String value, ActualParameterType type) {
        this.structId = structId;
        this.value = value;
        this.type = type;
    }


    public String getStructId() {
        return structId;
    }

    public void setStructId(String structId) {
        this.structId = structId;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }


    public ActualParameterType getType() {
        return type;
    }

    public void setType(ActualParameterType type) {
        this.type = type;
    }


}
