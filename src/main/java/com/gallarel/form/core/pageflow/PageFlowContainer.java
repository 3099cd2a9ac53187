/*
 * Contract for looking up a built page flow by id, with a dev flag, and for preparing a flow by
 * id. It also holds three constant keys for the current flow, page definition and action source.
 */
package com.gallarel.form.core.pageflow;

import com.gallarel.form.core.pageflow.model.PageFlow;

/**
 * compiled pageflow and it's page beans .
 *
 */
public interface PageFlowContainer {

	public static final String CURRENT_PAGE_FLOW_ID_KEY = "matrix_current_page_flow_id";

	public static final String CURRENT_PAGE_DEF_ID_KEY = "matrix_current_page_def_id";

	public static final Object CURRENT_ACTION_SOURCE_ID_KEY = "matrix_current_action_source_id";

    /**
     * @return
     */
	public PageFlow get(String pageFlowId, boolean dev);

	/**
	 * 
	 * @param pageFlowId
	 */
	public void initPageFlow(String pageFlowId);
	
}
