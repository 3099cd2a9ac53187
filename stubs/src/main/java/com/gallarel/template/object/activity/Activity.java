/* Stand-in for the workflow engine's process definitions (an activity: route, block, tool or subflow node with its assignment, deadline and events), written from its callers:
   a plain bean that the flow designer and admin console fill and the XML/DB storage keeps. */

package com.gallarel.template.object.activity;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;
import com.gallarel.template.object.transition.TransitionRestriction;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.BasicXPDLSerializer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Activity implements Serializable {

    private String id;
    private String name;
    private String description;
    private String aTID;
    private String pTID;
    private ActivityType activityType = ActivityType.IMPLEMENTATION;
    private RouteType routeType;
    private Route route;
    private Object implementation;
    private ImplementationType implementationType;
    private BlockActivity blockActivity;
    private AutomationMode startMode;
    private AutomationMode finishMode;
    private boolean startFlag;
    private boolean endFlag;
    private int xPOS;
    private int yPOS;
    private String icon;
    private int priority;
    private String authItemId;
    private String authItemName;
    private String cusActId;
    private String descXpression;
    private String inputStructDID;
    private String outputStructDID;
    private Map inActualParametersMap = new LinkedHashMap();
    private Map outActualParametersMap = new LinkedHashMap();
    private ComponentType componentType;
    private TaskCreationType taskCreationType = TaskCreationType.PUSH;
    private PullTaskType pullTaskType;
    private PushTaskType pushTaskType;
    private List assignWorkers = new ArrayList();
    private List multiInsInfos = new ArrayList();
    private DeadLineInfo deadLineInfo;
    private List escalationActions = new ArrayList();
    private List notifyInfos = new ArrayList();
    private List transitionRestrictions = new ArrayList();
    private ExAttributesEle exAttributesEle;
    private Condition preCondition;
    private Condition postCondition;
    private Condition terminateMultiCondition;
    private String assistAppDID;
    private String viewAppDID;
    private boolean withdrawEnable;
    private boolean viewEnable;
    private boolean transferEnable;
    private boolean substituteEnable;
    private boolean jumpEnable;
    private boolean assistEnable;
    private boolean gobackEnable;
    private boolean keepTasks;
    private boolean userDefinedFlag;
    private boolean archiveFlag;
    private boolean processPass;
    private boolean singleAvailableActInsFlag;
    private transient Activity parentActivity;
    private transient int curBranchIndex;
    private transient int maxBranchXValue;
    private transient int rowNumber;

    public Activity() {
    }

    public Activity(String id, String name) {
        this();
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


    public String getATID() {
        return aTID;
    }

    public void setATID(String aTID) {
        this.aTID = aTID;
    }


    public String getPTID() {
        return pTID;
    }

    public void setPTID(String pTID) {
        this.pTID = pTID;
    }


    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }


    public RouteType getRouteType() {
        return routeType;
    }

    public void setRouteType(RouteType routeType) {
        this.routeType = routeType;
    }


    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }


    public ImplementationType getImplementationType() {
        return implementationType;
    }

    public void setImplementationType(ImplementationType implementationType) {
        this.implementationType = implementationType;
    }


    public BlockActivity getBlockActivity() {
        return blockActivity;
    }

    public void setBlockActivity(BlockActivity blockActivity) {
        this.blockActivity = blockActivity;
    }


    public AutomationMode getStartMode() {
        return startMode;
    }

    public void setStartMode(AutomationMode startMode) {
        this.startMode = startMode;
    }


    public AutomationMode getFinishMode() {
        return finishMode;
    }

    public void setFinishMode(AutomationMode finishMode) {
        this.finishMode = finishMode;
    }


    public int getXPOS() {
        return xPOS;
    }

    public void setXPOS(int xPOS) {
        this.xPOS = xPOS;
    }


    public int getYPOS() {
        return yPOS;
    }

    public void setYPOS(int yPOS) {
        this.yPOS = yPOS;
    }


    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    public String getAuthItemId() {
        return authItemId;
    }

    public void setAuthItemId(String authItemId) {
        this.authItemId = authItemId;
    }


    public String getAuthItemName() {
        return authItemName;
    }

    public void setAuthItemName(String authItemName) {
        this.authItemName = authItemName;
    }


    public String getCusActId() {
        return cusActId;
    }

    public void setCusActId(String cusActId) {
        this.cusActId = cusActId;
    }


    public String getDescXpression() {
        return descXpression;
    }

    public void setDescXpression(String descXpression) {
        this.descXpression = descXpression;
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


    public Map getInActualParametersMap() {
        return inActualParametersMap;
    }

    public void setInActualParametersMap(Map inActualParametersMap) {
        this.inActualParametersMap = inActualParametersMap;
    }


    public Map getOutActualParametersMap() {
        return outActualParametersMap;
    }

    public void setOutActualParametersMap(Map outActualParametersMap) {
        this.outActualParametersMap = outActualParametersMap;
    }


    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }


    public TaskCreationType getTaskCreationType() {
        return taskCreationType;
    }

    public void setTaskCreationType(TaskCreationType taskCreationType) {
        this.taskCreationType = taskCreationType;
    }


    public PullTaskType getPullTaskType() {
        return pullTaskType;
    }

    public void setPullTaskType(PullTaskType pullTaskType) {
        this.pullTaskType = pullTaskType;
    }


    public PushTaskType getPushTaskType() {
        return pushTaskType;
    }

    public void setPushTaskType(PushTaskType pushTaskType) {
        this.pushTaskType = pushTaskType;
    }


    public List getAssignWorkers() {
        return assignWorkers;
    }

    public void setAssignWorkers(List assignWorkers) {
        this.assignWorkers = assignWorkers;
    }


    public List getMultiInsInfos() {
        return multiInsInfos;
    }

    public void setMultiInsInfos(List multiInsInfos) {
        this.multiInsInfos = multiInsInfos;
    }


    public DeadLineInfo getDeadLineInfo() {
        return deadLineInfo;
    }

    public void setDeadLineInfo(DeadLineInfo deadLineInfo) {
        this.deadLineInfo = deadLineInfo;
    }


    public List getEscalationActions() {
        return escalationActions;
    }

    public void setEscalationActions(List escalationActions) {
        this.escalationActions = escalationActions;
    }


    public List getNotifyInfos() {
        return notifyInfos;
    }

    public void setNotifyInfos(List notifyInfos) {
        this.notifyInfos = notifyInfos;
    }


    public ExAttributesEle getExAttributesEle() {
        return exAttributesEle;
    }

    public void setExAttributesEle(ExAttributesEle exAttributesEle) {
        this.exAttributesEle = exAttributesEle;
    }


    public Condition getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(Condition preCondition) {
        this.preCondition = preCondition;
    }


    public Condition getPostCondition() {
        return postCondition;
    }

    public void setPostCondition(Condition postCondition) {
        this.postCondition = postCondition;
    }


    public Condition getTerminateMultiCondition() {
        return terminateMultiCondition;
    }

    public void setTerminateMultiCondition(Condition terminateMultiCondition) {
        this.terminateMultiCondition = terminateMultiCondition;
    }


    public String getAssistAppDID() {
        return assistAppDID;
    }

    public void setAssistAppDID(String assistAppDID) {
        this.assistAppDID = assistAppDID;
    }


    public String getViewAppDID() {
        return viewAppDID;
    }

    public void setViewAppDID(String viewAppDID) {
        this.viewAppDID = viewAppDID;
    }


    public boolean isWithdrawEnable() {
        return withdrawEnable;
    }

    public void setWithdrawEnable(boolean withdrawEnable) {
        this.withdrawEnable = withdrawEnable;
    }


    public boolean isViewEnable() {
        return viewEnable;
    }

    public void setViewEnable(boolean viewEnable) {
        this.viewEnable = viewEnable;
    }


    public boolean isTransferEnable() {
        return transferEnable;
    }

    public void setTransferEnable(boolean transferEnable) {
        this.transferEnable = transferEnable;
    }


    public boolean isSubstituteEnable() {
        return substituteEnable;
    }

    public void setSubstituteEnable(boolean substituteEnable) {
        this.substituteEnable = substituteEnable;
    }


    public boolean isJumpEnable() {
        return jumpEnable;
    }

    public void setJumpEnable(boolean jumpEnable) {
        this.jumpEnable = jumpEnable;
    }


    public boolean isAssistEnable() {
        return assistEnable;
    }

    public void setAssistEnable(boolean assistEnable) {
        this.assistEnable = assistEnable;
    }


    public boolean isGobackEnable() {
        return gobackEnable;
    }

    public void setGobackEnable(boolean gobackEnable) {
        this.gobackEnable = gobackEnable;
    }


    public boolean isKeepTasks() {
        return keepTasks;
    }

    public void setKeepTasks(boolean keepTasks) {
        this.keepTasks = keepTasks;
    }


    public boolean isUserDefinedFlag() {
        return userDefinedFlag;
    }

    public void setUserDefinedFlag(boolean userDefinedFlag) {
        this.userDefinedFlag = userDefinedFlag;
    }


    public boolean isArchiveFlag() {
        return archiveFlag;
    }

    public void setArchiveFlag(boolean archiveFlag) {
        this.archiveFlag = archiveFlag;
    }


    public boolean isProcessPass() {
        return processPass;
    }

    public void setProcessPass(boolean processPass) {
        this.processPass = processPass;
    }


    public boolean getSingleAvailableActInsFlag() {
        return singleAvailableActInsFlag;
    }

    public void setSingleAvailableActInsFlag(boolean singleAvailableActInsFlag) {
        this.singleAvailableActInsFlag = singleAvailableActInsFlag;
    }


    public Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }


    public int getCurBranchIndex() {
        return curBranchIndex;
    }

    public void setCurBranchIndex(int curBranchIndex) {
        this.curBranchIndex = curBranchIndex;
    }


    public int getMaxBranchXValue() {
        return maxBranchXValue;
    }

    public void setMaxBranchXValue(int maxBranchXValue) {
        this.maxBranchXValue = maxBranchXValue;
    }


    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }


    public Object getImplementation() {
        return implementation;
    }

    public void setImplementation(Tool tool) {
        this.implementation = tool;
        this.implementationType = ImplementationType.TOOL;
    }

    public void setImplementation(SubFlow subFlow) {
        this.implementation = subFlow;
        this.implementationType = ImplementationType.SUBFLOW;
    }

    public boolean isStart() {
        return startFlag;
    }

    public void setStartFlag(boolean startFlag) {
        this.startFlag = startFlag;
    }

    public boolean isEnd() {
        return endFlag;
    }

    public void setEndFlag(boolean endFlag) {
        this.endFlag = endFlag;
    }

    public List getTransitionRestrictions() {
        return transitionRestrictions;
    }

    /** The activity's (first) transition restriction, or null when none was set. */
    public TransitionRestriction getTransitionRestriction() {
        if (transitionRestrictions == null || transitionRestrictions.isEmpty()) {
            return null;
        }
        return (TransitionRestriction) transitionRestrictions.get(0);
    }

    public void setTransitionRestriction(TransitionRestriction restriction) {
        if (transitionRestrictions == null) {
            transitionRestrictions = new ArrayList();
        }
        if (transitionRestrictions.isEmpty()) {
            transitionRestrictions.add(restriction);
        } else {
            transitionRestrictions.set(0, restriction);
        }
    }

    /** The notifications of the activity raised on that event. */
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

    /** The escalation actions of the activity raised on that event. */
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

    /** Forgets the layout state (branch index, widest branch) gathered while laying out a diagram. */
    public void clearStatus() {
        curBranchIndex = 0;
        maxBranchXValue = 0;
    }

    /** A deep copy of the activity (same id), layout state left out. */
    public Activity cloneActivity() {
        try {
            return (Activity) BasicXPDLParser.readObject(BasicXPDLSerializer.writeObject(this));
        } catch (Exception e) {
            throw new IllegalStateException("cannot copy activity " + id, e);
        }
    }

}
