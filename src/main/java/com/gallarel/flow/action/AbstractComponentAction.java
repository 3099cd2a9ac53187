/*
 * Holds the state of one call to a flow designer component action: the command, the component and
 * container ids and types, the servlet request, the new activity ids, an update-instances flag and
 * a string result that the caller reads back. Subclasses reach the edited flow package through the
 * session attribute ActionConstants.FLOW_MODEL. So setRequest must come before getSession,
 * getPackageModel or getProcessModel.
 */
package com.gallarel.flow.action;

import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.process.WorkflowProcess;

import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class AbstractComponentAction implements IComponentAction {

	protected final String[] STYLE_ATTRIBUTE = { "style", "position", "left", "top", "width", "height" };

	private String command;
	private String componentId;
	private String componentType;
	private String containerType;
	private String containerId;
	private Object component;
	private HttpServletRequest request;
	private String result;
	/**
	 * Defaults to false. FlowAction runs createInstances, during a custom save of a process
	 * instance, only when this is true.
	 */
	private boolean isUpdateIns = false;

	public boolean isUpdateIns() {
		return isUpdateIns;
	}

	public void setUpdateIns(boolean isUpdateIns) {
		this.isUpdateIns = isUpdateIns;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Throws NullPointerException when setRequest has not been called.
	 */
	public HttpSession getSession() {
		return request.getSession();
	}

	/**
	 * The cast throws ClassCastException for a request that is not an HTTP request.
	 */
	public void setRequest(ServletRequest request) {
		this.request = (HttpServletRequest) request;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	protected WorkflowPackage getPackageModel() {
		WorkflowPackage model = (WorkflowPackage) request.getSession().getAttribute(
				ActionConstants.FLOW_MODEL);
		return model;
	}

	/**
	 * With no package in the session, model is null and the keySet call throws. A package with no
	 * processes makes next() throw NoSuchElementException.
	 */
	protected WorkflowProcess getProcessModel() {
		WorkflowPackage model = (WorkflowPackage) request.getSession().getAttribute(
				ActionConstants.FLOW_MODEL);
		// uses the first process of the package
		String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
		return model.getWorkflowProcess(pdid);
	}

	public String getContainerType() {
		return containerType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}

	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public Object getComponent() {
		return component;
	}

	public void setComponent(Object component) {
		this.component = component;
	}

	protected String getNewComponentId() {
		return IdHelper.getNextId();
	}

	public List getNewAdids() {
		return newAdids;
	}

	public void setNewAdids(List newAdids) {
		this.newAdids = newAdids;
	}

	/**
	 * Null until setNewAdids is called. FlowAction passes it to FlowService and, in
	 * createInstances, to deleteOldActInsInfos as the activity ids whose instances are kept.
	 */
	private List newAdids;

}
