/*
 * Contract for designer component actions. Setters supply the request, the command and the
 * component and container identity that create, get, update and delete read, and getResult exposes
 * the outcome string.
 */
package com.gallarel.flow.action;

import javax.servlet.ServletRequest;

public interface IComponentAction
{
	public String getCommand();

	public void setCommand(String command);

	public String getComponentId();

	public void setComponentId(String componentId);

	public void setComponentType(String componentType);

	public ServletRequest getRequest();

	public void setRequest(ServletRequest requestParameters);

	public String getResult();

	public Object create();

	public Object get() throws FlowDesignerException;

	public void update() throws FlowDesignerException;

	public String delete() throws FlowDesignerException;

	public String getContainerType();

	public void setContainerType(String containerType);

	public String getContainerId();

	public void setContainerId(String containerId);
}
