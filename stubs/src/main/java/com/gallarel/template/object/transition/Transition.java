/* Stand-in for the workflow engine's process definitions (a transition between two activities, with its condition and drawn points), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.transition;

import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.Condition;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Transition implements Serializable {

    private String id;
    private String name;
    private String description;
    private String fromDID;
    private String toDID;
    private Condition condition = new BasicCondition();
    private int priority;
    private int forceType;
    private int routeType;
    private boolean goBackFlag;
    private boolean originalPF;
    private List points = new ArrayList();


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


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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


    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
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


    public boolean isOriginalPF() {
        return originalPF;
    }

    public void setOriginalPF(boolean originalPF) {
        this.originalPF = originalPF;
    }


    public List getPoints() {
        return points;
    }

    public void setPoints(List points) {
        this.points = points;
    }


    /** Whether taking this transition goes back to an earlier activity. */
    public boolean isGoBack() {
        return goBackFlag;
    }

    public void setGoBackFlag(boolean goBackFlag) {
        this.goBackFlag = goBackFlag;
    }

}
