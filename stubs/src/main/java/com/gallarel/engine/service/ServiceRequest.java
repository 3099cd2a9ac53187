/* Stand-in for the workflow engine (not in this repository): ServiceRequest, a call to one of the engine's
   modules by name, answered by ServiceManager. */
package com.gallarel.engine.service;

import com.gallarel.api.identity.MFUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ServiceRequest implements Serializable {
	private String module;
	private String service;
	private String sessionId;
	private MFUser wfUser;
	private final Map<String, String> inputParameters = new HashMap<String, String>();

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public MFUser getWFUser() {
		return wfUser;
	}

	public void setWFUser(MFUser wfUser) {
		this.wfUser = wfUser;
	}

	public void setInputParameter(String name, String value) {
		inputParameters.put(name, value);
	}

	public String getInputParameter(String name) {
		return inputParameters.get(name);
	}

	public ServiceResponse send() {
		return ServiceManager.getInstance().handleRequest(this);
	}
}
