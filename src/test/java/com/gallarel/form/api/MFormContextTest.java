/*
 * Tests MFormContext with no servlet request behind it, and resets its static Spring context and
 * per-thread state after each test so that the order of the tests does not matter.
 */
package com.gallarel.form.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

/**
 * MFormContext outside a request: services come from the Spring context that is set, attributes
 * live with the thread.
 */
public class MFormContextTest {

    @After
    public void clear() {
        // Both resets are needed: the context is held statically and the attributes stay on the
        // JUnit thread, so a later test would otherwise see them.
        MFormContext.setApplicationContext(null);
        MFormContext.clearLocal();
    }

    @Test
    public void serviceIsTheSpringBeanOfThatName() {
        StaticApplicationContext spring = new StaticApplicationContext();
        // registerSingleton creates a StringBuilder under that bean name, and refresh must run
        // before getBean can hand it out.
        spring.registerSingleton("ToolMgr", StringBuilder.class);
        spring.refresh();
        MFormContext.setApplicationContext(spring);
        assertSame(spring.getBean("ToolMgr"), MFormContext.getService("ToolMgr"));
        // A name with no bean behind it gives null rather than an exception.
        assertNull(MFormContext.getService("NoSuchService"));
    }

    @Test
    public void attributesPhaseAndTenantWithoutRequest() {
        MFormContext.setRequestAttribute("formId", "F1");
        MFormContext.updateFormVariable("amount", Integer.valueOf(3));
        assertEquals("F1", MFormContext.getRequestAttribute("formId"));
        assertEquals(Integer.valueOf(3), MFormContext.getFormVariable("amount"));
        // Until setPhaseId is called, the phase reads as DEFAULT_PHASE.
        assertEquals(MFormContext.DEFAULT_PHASE, MFormContext.getPhaseId());
        MFormContext.setPhaseId(4);
        assertEquals(4, MFormContext.getPhaseId());
        // The tenant falls back to the default until a session attribute under TENANT_KEY holds
        // one, and session attributes also work without a request.
        assertEquals(MFormContext.getDefaultTenantId(), MFormContext.getTenantId());
        MFormContext.setSessionAttribute(MFormContext.TENANT_KEY, "t9");
        assertEquals("t9", MFormContext.getTenantId());
    }
}
