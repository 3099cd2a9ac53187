/* Stand-in for the workflow engine's process definitions (ActivitySet), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.activity;

import com.gallarel.template.object.resource.Swimline;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.object.Lookup;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivitySet implements Serializable {

    private String id;
    private List activities = new ArrayList();
    private List transitions = new ArrayList();
    private List swimlines = new ArrayList();

    public ActivitySet() {
    }

    public ActivitySet(String id) {
        this.id = id;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public List getActivities() {
        return activities;
    }

    public void setActivities(List activities) {
        this.activities = activities;
    }


    public List getTransitions() {
        return transitions;
    }

    public void setTransitions(List transitions) {
        this.transitions = transitions;
    }


    public List getSwimlines() {
        return swimlines;
    }

    public void setSwimlines(List swimlines) {
        this.swimlines = swimlines;
    }


    public Activity getActivity(String did) {
        return Lookup.byId(activities, did);
    }

    public Transition getTransition(String did) {
        return Lookup.byId(transitions, did);
    }

    public Swimline getSwimline(String did) {
        return Lookup.byId(swimlines, did);
    }

    public void addSwimline(Swimline swimline) {
        if (swimlines == null) {
            swimlines = new ArrayList();
        }
        swimlines.add(swimline);
    }

}
