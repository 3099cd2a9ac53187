/* Stand-in for the workflow engine's process definitions (BasicTransition), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.transition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BasicTransition implements Transition, Serializable {

    private String id;
    private String name;
    private String fromDID;
    private String toDID;
    private String condition;
    private String conditionType;
    private int priority;
    private int forceType;
    private int routeType;
    private String description;
    private List points = new ArrayList();

    public BasicTransition() {
    }

    public BasicTransition(String id, String name, String fromDID, String toDID) {
        this.id = id;
        this.name = name;
        this.fromDID = fromDID;
        this.toDID = toDID;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getFromDID() {
        return fromDID;
    }

    public void setFromDID(String fromDID) {
        this.fromDID = fromDID;
    }


    public String getToDID() {
        return toDID;
    }

    public void setToDID(String toDID) {
        this.toDID = toDID;
    }


    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }


    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }


    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    public int getForceType() {
        return forceType;
    }

    public void setForceType(int forceType) {
        this.forceType = forceType;
    }


    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public List getPoints() {
        return points;
    }

    public void setPoints(List points) {
        this.points = points;
    }


}
