/* Stand-in for the workflow engine's process definitions (TransitionReference), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.transition;

import java.io.Serializable;

public class TransitionReference implements Serializable {

    private String dID;

    public TransitionReference() {
    }

    public TransitionReference(String did) {
        this.dID = did;
    }


    public String getDID() {
        return dID;
    }

    public void setDID(String dID) {
        this.dID = dID;
    }


}
