/*
 * Defines the flow service contract: saving a workflow package from XML and request data, two
 * boolean-returning notification calls, and a catalog update by ID.
 */
package com.gallarel.flow.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract interface FlowService {
	public abstract String saveWorkflowPackage(String xml, String processType,
			HttpServletRequest submitForm, String creator, List users,
			boolean hasDiagram) throws Exception;

	public abstract boolean notifyProcess();

	public abstract boolean notityActIns();

	public abstract void updateCatalog(String catalogID);
}
