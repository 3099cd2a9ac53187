/* Stand-in for the workflow engine's process definitions (MultiActInsInfo), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.activity;

import java.io.Serializable;

public class MultiActInsInfo implements Serializable {

    private String variableId;
    private String token;


    public String getVariableId() {
        return variableId;
    }

    public void setVariableId(String variableId) {
        this.variableId = variableId;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
