/* Stand-in for the workflow engine's process definitions (ActivityAssignment), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.activity;

import com.gallarel.template.object.Condition;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.ace.ValueFromType;
import java.io.Serializable;

public class ActivityAssignment implements Serializable {

    private String name;
    private AssignTaskType assignWorkerType = AssignTaskType.PROCESSSTARTER;
    private String actAssignId;
    private String actAssignValue;
    private boolean selectRole;
    private boolean selectDep;
    private String roleValue;
    private String depValue;
    private boolean include = true;
    private Condition condition;
    private ValueFromType roleFromType;
    private ValueFromType depFromType;
    private String componentId;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public AssignTaskType getAssignWorkerType() {
        return assignWorkerType;
    }

    public void setAssignWorkerType(AssignTaskType assignWorkerType) {
        this.assignWorkerType = assignWorkerType;
    }


    public String getActAssignId() {
        return actAssignId;
    }

    public void setActAssignId(String actAssignId) {
        this.actAssignId = actAssignId;
    }


    public String getActAssignValue() {
        return actAssignValue;
    }

    public void setActAssignValue(String actAssignValue) {
        this.actAssignValue = actAssignValue;
    }


    public boolean isSelectRole() {
        return selectRole;
    }

    public void setSelectRole(boolean selectRole) {
        this.selectRole = selectRole;
    }


    public boolean isSelectDep() {
        return selectDep;
    }

    public void setSelectDep(boolean selectDep) {
        this.selectDep = selectDep;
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


    public boolean isInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }


    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }


    public ValueFromType getRoleFromType() {
        return roleFromType;
    }

    public void setRoleFromType(ValueFromType roleFromType) {
        this.roleFromType = roleFromType;
    }


    public ValueFromType getDepFromType() {
        return depFromType;
    }

    public void setDepFromType(ValueFromType depFromType) {
        this.depFromType = depFromType;
    }


    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }



    private boolean includeSubDep;

    public boolean isIncludeSubDep() {
        return includeSubDep;
    }

    public void setIncludeSubDep(boolean includeSubDep) {
        this.includeSubDep = includeSubDep;
    }
}
