/* Stand-in for the workflow engine's process definitions (ProcessAdminInfo), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.resource;

import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.ace.ValueFromType;
import java.io.Serializable;

public class ProcessAdminInfo implements Serializable {

    private String name;
    private AssignTaskType type;
    private String userValue;
    private String roleValue;
    private String depValue;
    private ValueFromType roleType;
    private ValueFromType depType;
    private boolean setDep;
    private boolean setRole;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public AssignTaskType getType() {
        return type;
    }

    public void setType(AssignTaskType type) {
        this.type = type;
    }


    public String getUserValue() {
        return userValue;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }


    public String getRoleValue() {
        return roleValue;
    }

    public void setRoleValue(String roleValue) {
        this.roleValue = roleValue;
    }


    public String getDepValue() {
        return depValue;
    }

    public void setDepValue(String depValue) {
        this.depValue = depValue;
    }


    public ValueFromType getRoleType() {
        return roleType;
    }

    public void setRoleType(ValueFromType roleType) {
        this.roleType = roleType;
    }


    public ValueFromType getDepType() {
        return depType;
    }

    public void setDepType(ValueFromType depType) {
        this.depType = depType;
    }


    public boolean isSetDep() {
        return setDep;
    }

    public void setDepFlag(boolean flag) {
        this.setDep = flag;
    }

    public boolean isSetRole() {
        return setRole;
    }

    public void setRoleFlag(boolean flag) {
        this.setRole = flag;
    }


    private ValueFromType userType;

    public ValueFromType getUserType() {
        return userType;
    }

    public void setUserType(ValueFromType userType) {
        this.userType = userType;
    }
}
