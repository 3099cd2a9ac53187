/*
 * Performs an action by asking the registered engine for the valid transition, then carrying it
 * out.
 */
package com.gallarel.form.core.pageflow;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.pageflow.model.Transition;

public class PageFlowService {


    public String doAction(String flowId, String pageBeanId, String actionSourceId, String pageDefId, boolean dev) {
        PageFlowEngine pageFlowEngine = HelperBeansRegistry.getPageFlowEngine();
        Transition transition = pageFlowEngine.getValidTransition(flowId, pageBeanId, pageDefId, actionSourceId, dev);
        // transit always gets false for dev, while the transition lookup above uses the caller's
        // dev.
        return pageFlowEngine.transit(flowId, pageBeanId, transition, false);
    }
}
