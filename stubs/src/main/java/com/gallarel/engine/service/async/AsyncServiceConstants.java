/* Stand-in for the workflow engine (not in this repository): AsyncServiceConstants, written from its callers. */
package com.gallarel.engine.service.async;

public class AsyncServiceConstants {
	public static final String QUEUE_TRANSITIONQUEUE = "TransitionQueue";
}
