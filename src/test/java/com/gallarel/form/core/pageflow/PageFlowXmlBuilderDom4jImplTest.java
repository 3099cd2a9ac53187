/*
 * Reads a flow of three linked nodes through the PageFlowXmlBuilder that the registry hands out.
 * It checks that the transition targets are resolved into node objects. It then stores the flow
 * back to XML and checks that attributes survive.
 */
package com.gallarel.form.core.pageflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.pageflow.model.FlowNode;
import com.gallarel.form.core.pageflow.model.PageFlow;
import com.gallarel.form.core.pageflow.model.PageNode;

import org.junit.Test;

/**
 * A page-flow file read by the builder the registry hands out, and written back.
 */
public class PageFlowXmlBuilderDom4jImplTest {
    /**
     * The start node leads to the page node edit, whose transition leads to the flow node next;
     * the to attributes hold node ids, which the builder has to turn into references.
     */
    private static final String FLOW = "<flow id=\"order\" display-name=\"Order\" desc=\"d\">"
            + "<start-node id=\"start\"><transition id=\"t0\" to=\"edit\"/></start-node>"
            + "<page-node id=\"edit\" type=\"static\" bean=\"order/edit\" url=\"/order/edit\">"
            + "<transition id=\"t1\" to=\"next\" redirect=\"true\"/></page-node>"
            + "<flow-node id=\"next\" flow=\"approve\"/></flow>";

    @Test
    public void readsNodesAndWiresTransitions() throws Exception {
        PageFlowXmlBuilder builder = HelperBeansRegistry.getPageFlowXmlBuilder();
        PageFlow flow = builder.build(new ByteArrayInputStream(FLOW.getBytes("UTF-8")));
        assertEquals("order", flow.getId());
        assertEquals("Order", flow.getDisplayName());
        // Page nodes are looked up by their url attribute, not by their id.
        PageNode page = flow.getPageNodeByPageId("/order/edit");
        assertEquals("edit", page.getId());
        assertEquals("static", page.getType());
        assertEquals("/order/edit", page.getUrl());
        // assertSame proves that the start transition holds the very PageNode the flow returns,
        // not a second object built from the id.
        assertSame(page, flow.getStartNode().getTransitions().get(0).getTo());
        // The cast holds because next is declared as a flow-node, so it is read as a FlowNode.
        FlowNode next = (FlowNode) page.getTransitions().get(0).getTo();
        assertEquals("approve", next.getFlow());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        builder.store(flow, out);
        String xml = out.toString("UTF-8");
        // The written XML is passed as the failure message so that a broken store shows what it
        // produced.
        assertTrue(xml, xml.contains("bean=\"order/edit\"") && xml.contains("flow=\"approve\""));
    }
}
