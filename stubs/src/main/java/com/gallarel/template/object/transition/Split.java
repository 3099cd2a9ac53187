/* Stand-in for the workflow engine's process definitions (Split), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.transition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Split implements Serializable {

    private SplitType type = SplitType.XOR;
    private List transitionReferences = new ArrayList();


    public SplitType getType() {
        return type;
    }

    public void setType(SplitType type) {
        this.type = type;
    }


    public List getTransitionReferences() {
        return transitionReferences;
    }

    public void setTransitionReferences(List transitionReferences) {
        this.transitionReferences = transitionReferences;
    }


}
