/*
 * Background thread that every 20 seconds looks up the FlowService through MFormContext and calls
 * notityActIns again and again until it returns false. A failure during a round is logged and the
 * loop carries on. destroy clears the flag that keeps run looping.
 */
package com.gallarel.flow.service;

import com.gallarel.form.api.MFormContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessNotifyThread extends Thread {
	final long monitorTime = 20000L;
	private static final Log log = LogFactory.getLog("MatrixLogic");

	private boolean isValid = true;

	public ProcessNotifyThread() {
		setName("ProcessNotifyThread");
	}

	@Override
	public final void run() {
		while (this.isValid) {
			try {
				// An interrupt only cuts the current sleep short; the loop then checks isValid and
				// sleeps again.
				Thread.sleep(monitorTime);
				sendNotifyProcess();
			} catch (InterruptedException e) {
			}
		}
	}

	void sendNotifyProcess() {
		if (log.isDebugEnabled()) {
			log.debug("send notify process wake up");
		}

		try {
			FlowService flowService = (FlowService) MFormContext
					.getService("FlowService");
			boolean hasMore = true;

			// keep notifying until the service reports nothing left
			while (hasMore) {
				hasMore = flowService.notityActIns();
			}
		} catch (Exception e) {
			log.error("Clean Up Session error");
			e.printStackTrace();
		}
	}

	@Override
	public void destroy() {
		this.isValid = false;
		stop();
	}
}
