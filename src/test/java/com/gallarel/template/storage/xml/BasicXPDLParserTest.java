package com.gallarel.template.storage.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.datafield.BasicType;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.SplitType;
import com.gallarel.template.object.transition.TransitionReference;
import com.gallarel.template.storage.SamplePackages;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.junit.Test;

public class BasicXPDLParserTest {

    private static WorkflowPackage roundTrip(WorkflowPackage pkg) throws Exception {
        return new BasicXPDLParser().parse(new ByteArrayInputStream(new BasicXPDLSerializer().toBytes(pkg)));
    }

    /** The designer's download followed by its upload gives back the same diagram. */
    @Test
    public void downloadedPackageReadsBackWithItsDiagram() throws Exception {
        WorkflowPackage pkg = SamplePackages.startTaskEnd("leave");
        pkg.setSubmitTime(new Timestamp(1700000000123L));
        pkg.setInContainer("in1", "{a:1}");
        pkg.getWorkflowProcess("leave").getActivity("a1").setParentActivity(pkg.getWorkflowProcess("leave").getActivity("s1"));

        WorkflowPackage back = roundTrip(pkg);

        WorkflowProcess p = back.getWorkflowProcess("leave");
        assertEquals(3, p.getActivities().size());
        assertEquals("a1", p.getTransition("t1").getToDID());
        Activity start = p.getActivity("s1");
        assertSame(RouteType.START, start.getRouteType());
        assertSame(SplitType.XOR, start.getTransitionRestriction().getSplit().getType());
        assertEquals("t1", ((TransitionReference) start.getTransitionRestriction().getSplit().getTransitionReferences().get(0)).getDID());
        Activity task = p.getActivity("a1");
        assertSame(AutomationMode.MANUAL, task.getStartMode());
        assertEquals("leave-app", ((Tool) task.getImplementation()).getDID());
        assertSame(AssignTaskType.PROCESSSTARTER, ((ActivityAssignment) task.getAssignWorkers().get(0)).getAssignWorkerType());
        assertNull("layout state is not stored", task.getParentActivity());
        assertSame(BasicType.INTEGER, p.getDataField("days").getDataType().getType());
        assertEquals(new Timestamp(1700000000123L), back.getSubmitTime());
        assertEquals("{a:1}", back.getInContainer().get("in1"));
        assertEquals("leave-app", back.getApplication("leave-app").getId());
    }

    @Test
    public void clonedPackageIsIndependentOfTheOriginal() {
        WorkflowPackage pkg = SamplePackages.startTaskEnd("leave");
        WorkflowPackage copy = pkg.clonePackage();
        copy.getWorkflowProcess("leave").getActivity("a1").setName("changed");
        copy.getWorkflowProcess("leave").removeTransition("t2");
        assertEquals("审批", pkg.getWorkflowProcess("leave").getActivity("a1").getName());
        assertEquals(2, pkg.getWorkflowProcess("leave").getTransitions().size());
        assertEquals(1, copy.getWorkflowProcess("leave").getTransitions().size());
    }

    @Test
    public void refusesWhatIsNotAPackage() throws Exception {
        expectRefused(null);
        expectRefused("<Process class=\"com.gallarel.template.object.WorkflowPackage\"/>");
        expectRefused("<Package class=\"java.util.ArrayList\"/>");
        expectRefused("<Package class=\"com.gallarel.template.object.process.WorkflowProcess\"/>");
        expectRefused("<Package");
    }

    private static void expectRefused(String xml) throws Exception {
        try {
            new BasicXPDLParser().parse(xml == null ? null : new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            fail("accepted " + xml);
        } catch (XPDLXMLException expected) {
            // refused as it should be
        }
    }
}
