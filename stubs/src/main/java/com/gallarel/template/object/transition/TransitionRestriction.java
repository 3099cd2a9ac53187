/* Stand-in for the workflow engine's process definitions (TransitionRestriction), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.transition;

import java.io.Serializable;

public class TransitionRestriction implements Serializable {

    private Split split;
    private Join join;


    public Split getSplit() {
        return split;
    }

    public void setSplit(Split split) {
        this.split = split;
    }


    public Join getJoin() {
        return join;
    }

    public void setJoin(Join join) {
        this.join = join;
    }


}
