/* Stand-in for the workflow engine (not in this repository): AsyncServiceRequest, a request for a queue. */
package com.gallarel.engine.service.async;

import com.gallarel.engine.service.ServiceRequest;

public class AsyncServiceRequest extends ServiceRequest {
	private String queueType;

	public String getQueueType() {
		return queueType;
	}

	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}
}
