/* Stand-in for the workflow engine's process definitions: a process of a package - its activities,
   transitions, inner activity sets, data fields, administrators, events and swimlines. */
package com.gallarel.template.object.process;

import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.Lookup;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.datafield.DataField;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.Swimline;
import com.gallarel.template.object.transition.Transition;

import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkflowProcess implements Serializable {

    private String id;
    private String name;
    private String description;
    /** Process template id, given by the store on upload. */
    private String pTID;
    private String packageTID;
    private String initialActivityDID;
    private String startActivityDID;
    private String startActivityTID;
    private String inputStructDID;
    private String outputStructDID;
    private boolean includeStartNode;
    private BasicProcessHeader processHeader = new BasicProcessHeader();
    private BasicRedefinableHeader redefinableHeader = new BasicRedefinableHeader();
    private DeadLineInfo deadLineInfo;
    private ExAttributesEle exAttributesEle;
    private List activities = new ArrayList();
    private List activityTemplates = new ArrayList();
    private List transitions = new ArrayList();
    private List activitySets = new ArrayList();
    private List dataFields = new ArrayList();
    private List applications = new ArrayList();
    private List administrators = new ArrayList();
    private List notifyInfos = new ArrayList();
    private List escalationActions = new ArrayList();
    private List swimlines = new ArrayList();
    private List inputActualParamers = new ArrayList();
    private List outputActualParamers = new ArrayList();

    public WorkflowProcess() {
    }

    public WorkflowProcess(String id, String name) {
        this.id = id;
        this.name = name;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPTID() {
        return pTID;
    }

    public void setPTID(String pTID) {
        this.pTID = pTID;
    }

    public String getPackageTID() {
        return packageTID;
    }

    public void setPackageTID(String packageTID) {
        this.packageTID = packageTID;
    }

    public String getInitialActivityDID() {
        return initialActivityDID;
    }

    public void setInitialActivityDID(String initialActivityDID) {
        this.initialActivityDID = initialActivityDID;
    }

    /** The start activity: the one set as such, else the initial activity (or, when the process
     *  includes a start node, the activity it leads to, as publishing sets it), else the first
     *  activity flagged as start. */
    public String getStartActivityDID() {
        if (startActivityDID != null) {
            return startActivityDID;
        }
        if (initialActivityDID != null && getActivity(initialActivityDID) != null) {
            for (Iterator i = transitions.iterator(); includeStartNode && i.hasNext();) {
                Transition t = (Transition) i.next();
                if (initialActivityDID.equals(t.getFromDID()) && getActivity(t.getToDID()) != null) {
                    return t.getToDID();
                }
            }
            return initialActivityDID;
        }
        for (Iterator i = activities.iterator(); i.hasNext();) {
            Activity a = (Activity) i.next();
            if (a.isStart()) {
                return a.getId();
            }
        }
        return initialActivityDID;
    }

    /** Template id of the start activity (set by the store on upload). */
    public String getStartActivityTID() {
        if (startActivityTID == null) {
            Activity a = getActivity(getStartActivityDID());
            return a == null ? null : a.getATID();
        }
        return startActivityTID;
    }

    public void setStartActivityTID(String startActivityTID) {
        this.startActivityTID = startActivityTID;
    }

    public String getInputStructDID() {
        return inputStructDID;
    }

    public void setInputStructDID(String inputStructDID) {
        this.inputStructDID = inputStructDID;
    }

    public String getOutputStructDID() {
        return outputStructDID;
    }

    public void setOutputStructDID(String outputStructDID) {
        this.outputStructDID = outputStructDID;
    }

    public boolean isIncludeStartNode() {
        return includeStartNode;
    }

    public void setIncludeStartNode(boolean includeStartNode) {
        this.includeStartNode = includeStartNode;
    }

    public BasicProcessHeader getProcessHeader() {
        return processHeader;
    }

    public void setProcessHeader(BasicProcessHeader processHeader) {
        this.processHeader = processHeader;
    }

    public BasicRedefinableHeader getRedefinableHeader() {
        return redefinableHeader;
    }

    public void setRedefinableHeader(BasicRedefinableHeader redefinableHeader) {
        this.redefinableHeader = redefinableHeader;
    }

    public DeadLineInfo getDeadLineInfo() {
        return deadLineInfo;
    }

    public void setDeadLineInfo(DeadLineInfo deadLineInfo) {
        this.deadLineInfo = deadLineInfo;
    }

    public ExAttributesEle getExAttributesEle() {
        return exAttributesEle;
    }

    public void setExAttributesEle(ExAttributesEle exAttributesEle) {
        this.exAttributesEle = exAttributesEle;
    }

    public List getActivities() {
        return activities;
    }

    public void setActivities(ArrayList activities) {
        this.activities = activities;
    }

    public Activity getActivity(String did) {
        return Lookup.byId(activities, did);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(String did) {
        Lookup.remove(activities, did);
    }

    /** Activities kept as templates beside the diagram (not drawn, not routed). */
    public List getActivityTemplates() {
        return activityTemplates;
    }

    public void setActivityTemplates(ArrayList activityTemplates) {
        this.activityTemplates = activityTemplates;
    }

    public List getTransitions() {
        return transitions;
    }

    public void setTransitions(ArrayList transitions) {
        this.transitions = transitions;
    }

    public Transition getTransition(String did) {
        return Lookup.byId(transitions, did);
    }

    public void addTransition(Transition transition) {
        transitions.add(transition);
    }

    public void removeTransition(String did) {
        Lookup.remove(transitions, did);
    }

    public List getActivitySets() {
        return activitySets;
    }

    public ActivitySet getActivitySet(String did) {
        return Lookup.byId(activitySets, did);
    }

    public void removeActivitySet(String did) {
        Lookup.remove(activitySets, did);
    }

    public List getDataFields() {
        return dataFields;
    }

    public void setDataFields(ArrayList dataFields) {
        this.dataFields = dataFields;
    }

    public DataField getDataField(String did) {
        return Lookup.byId(dataFields, did);
    }

    public List getApplications() {
        return applications;
    }

    public List getAdministrators() {
        return administrators;
    }

    public void setAdministrators(List administrators) {
        this.administrators = administrators;
    }

    public List getNotifyInfos() {
        return notifyInfos;
    }

    public void setNotifyInfos(List notifyInfos) {
        this.notifyInfos = notifyInfos;
    }

    public List getEscalationActions() {
        return escalationActions;
    }

    public void setEscalationActions(List escalationActions) {
        this.escalationActions = escalationActions;
    }

    public List getSwimlines() {
        return swimlines;
    }

    public void setSwimlines(List swimlines) {
        this.swimlines = swimlines;
    }

    public Swimline getSwimline(String did) {
        return Lookup.byId(swimlines, did);
    }

    public void addSwimline(Swimline swimline) {
        swimlines.add(swimline);
    }

    public List getInputActualParamers() {
        return inputActualParamers;
    }

    public void setInputActualParamers(ArrayList inputActualParamers) {
        this.inputActualParamers = inputActualParamers;
    }

    public List getOutputActualParamers() {
        return outputActualParamers;
    }

    public void setOutputActualParamers(ArrayList outputActualParamers) {
        this.outputActualParamers = outputActualParamers;
    }

    /** The process-level notifications raised on that event. */
    public List getNotifysByEventType(EventType type) {
        List result = new ArrayList();
        for (Iterator i = notifyInfos.iterator(); i.hasNext();) {
            NotifyInfo n = (NotifyInfo) i.next();
            if (type != null && type.equals(n.getEventType())) {
                result.add(n);
            }
        }
        return result;
    }

    /** The process-level escalation actions raised on that event. */
    public List getActionsByEventType(EventType type) {
        List result = new ArrayList();
        for (Iterator i = escalationActions.iterator(); i.hasNext();) {
            EscalationAction a = (EscalationAction) i.next();
            if (type != null && type.equals(a.getEventType())) {
                result.add(a);
            }
        }
        return result;
    }

    public Application getApplication(String did) {
        return Lookup.byId(applications, did);
    }

    /** Sets the first activity that does work (after the initial route node when the process
     *  includes a start node); the initial activity stays as it is. */
    public void setStartActivityDID(String did) {
        this.startActivityDID = did;
    }
}
