/* Stand-in for the workflow engine's process definitions (Join), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.transition;

import java.io.Serializable;

public class Join implements Serializable {

    private JoinType type = JoinType.AND;


    public JoinType getType() {
        return type;
    }

    public void setType(JoinType type) {
        this.type = type;
    }


}
