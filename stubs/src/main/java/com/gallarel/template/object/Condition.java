/* Stand-in for the workflow engine's process definitions: a condition (type and expression text). */
package com.gallarel.template.object;

import com.gallarel.template.object.ace.ConditionType;

public interface Condition {

    ConditionType getType();

    void setType(ConditionType type);

    String getValue();

    void setValue(String value);
}
