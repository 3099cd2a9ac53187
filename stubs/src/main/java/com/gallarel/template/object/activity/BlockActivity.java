/* Stand-in for the workflow engine's process definitions (BlockActivity), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.activity;

import java.io.Serializable;

public class BlockActivity implements Serializable {

    private String activitySetId;
    private String initialActivityDID;

    public BlockActivity() {
    }

    public BlockActivity(String activitySetId) {
        this.activitySetId = activitySetId;
    }


    public String getActivitySetId() {
        return activitySetId;
    }

    public void setActivitySetId(String activitySetId) {
        this.activitySetId = activitySetId;
    }


    public String getInitialActivityDID() {
        return initialActivityDID;
    }

    public void setInitialActivityDID(String initialActivityDID) {
        this.initialActivityDID = initialActivityDID;
    }


}
