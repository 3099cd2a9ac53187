/*
 * Do-nothing PageFlowContainer base: get always returns null and initPageFlow does nothing, so
 * subclasses override what they need.
 */
package com.gallarel.form.core.pageflow;

import com.gallarel.form.core.pageflow.model.PageFlow;

public class AbstractPageFlowContainer implements PageFlowContainer {

	/**
     * {@inheritDoc}
     */
    public PageFlow get(String pageFlowId, boolean dev) {
		return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public void initPageFlow(String pageFlowId) {
    	
    }

}
