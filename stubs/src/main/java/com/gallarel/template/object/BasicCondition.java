/* Stand-in for the workflow engine's process definitions (BasicCondition), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object;

import com.gallarel.template.object.ace.ConditionType;
import java.io.Serializable;

public class BasicCondition implements Condition, Serializable {

    private ConditionType type;
    private String value;


    public ConditionType getType() {
        return type;
    }

    public void setType(ConditionType type) {
        this.type = type;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
