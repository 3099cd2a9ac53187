/* Stand-in for the workflow engine's process definitions (BasicPackageHeader), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object;

import java.io.Serializable;
import java.util.Date;

public class BasicPackageHeader implements Serializable {

    private Date created;
    private String description;


    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


}
