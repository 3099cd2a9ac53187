/* Stand-in for the workflow engine (not in this repository): ServiceResponse, the named results of a request. */
package com.gallarel.engine.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ServiceResponse implements Serializable {
	private final Map<String, Object> returnData = new HashMap<String, Object>();

	public Object getReturnData(String name) {
		return returnData.get(name);
	}

	public void setReturnData(String name, Object value) {
		returnData.put(name, value);
	}
}
