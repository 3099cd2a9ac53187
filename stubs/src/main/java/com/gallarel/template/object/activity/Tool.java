/* Stand-in for the workflow engine's process definitions (Tool), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.activity;

import java.io.Serializable;

public class Tool implements Serializable {

    private String dID;
    private String name;

    public Tool() {
    }

    /** A tool runs the application of that id (the package's applications). */
    public Tool(String did) {
        this.dID = did;
    }


    public String getDID() {
        return dID;
    }

    public void setDID(String dID) {
        this.dID = dID;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
