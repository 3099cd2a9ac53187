package com.gallarel.template.storage;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.Route;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.application.BasicApplication;
import com.gallarel.template.object.datafield.BasicType;
import com.gallarel.template.object.datafield.DataField;
import com.gallarel.template.object.datafield.DataType;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.BasicTransition;
import com.gallarel.template.object.transition.Split;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.TransitionReference;
import com.gallarel.template.object.transition.TransitionRestriction;

import java.util.ArrayList;

/** A package as the flow designer builds it: start, one human task, end. */
public final class SamplePackages {

    private SamplePackages() {
    }

    public static WorkflowPackage startTaskEnd(String pdid) {
        WorkflowPackage pkg = new WorkflowPackage(pdid, "请假");
        pkg.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
        BasicApplication app = new BasicApplication(pdid + "-app", "表单");
        app.setApplicationType(ApplicationType.FORM);
        pkg.addApplication(app);
        WorkflowProcess p = new WorkflowProcess(pdid, "请假");
        Activity start = new Activity("s1", "开始");
        start.setActivityType(ActivityType.ROUTE);
        start.setStartMode(AutomationMode.AUTOMATIC);
        start.setStartFlag(true);
        start.setRoute(new Route());
        start.setRouteType(RouteType.START);
        TransitionRestriction r = new TransitionRestriction();
        Split split = new Split();
        split.setType(SplitType.XOR);
        split.setTransitionReferences(new ArrayList());
        split.getTransitionReferences().add(new TransitionReference("t1"));
        r.setSplit(split);
        start.setTransitionRestriction(r);
        Activity task = new Activity("a1", "审批");
        task.setStartMode(AutomationMode.MANUAL);
        task.setImplementation(new Tool(app.getId()));
        ActivityAssignment worker = new ActivityAssignment();
        worker.setAssignWorkerType(AssignTaskType.PROCESSSTARTER);
        task.getAssignWorkers().add(worker);
        task.setAuthItemId("auth-1");
        Activity end = new Activity("e1", "结束");
        end.setEndFlag(true);
        end.setRouteType(RouteType.STOP);
        p.addActivity(start);
        p.addActivity(task);
        p.addActivity(end);
        p.setInitialActivityDID("s1");
        p.addTransition(new BasicTransition("t1", "", "s1", "a1"));
        p.addTransition(new BasicTransition("t2", "", "a1", "e1"));
        p.getDataFields().add(new DataField("days", "天数", new DataType(BasicType.INTEGER)));
        pkg.addWorkflowProcess(p);
        return pkg;
    }
}
