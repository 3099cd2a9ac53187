/* Stand-in for the workflow engine (not in this repository): MDBMessageSender. The engine has no message queue
   here: a request is handled at once, in the caller's thread. */
package com.gallarel.engine.service.async;

import com.gallarel.engine.service.ServiceManager;

public class MDBMessageSender {
	public static void send(AsyncServiceRequest request) {
		ServiceManager.getInstance().handleRequest(request);
	}
}
