/* Stand-in for the workflow engine (not in this repository): TraceHelper, written from its callers. */
package com.gallarel.engine.util;

import org.apache.commons.logging.Log;

public class TraceHelper {
	public static void logErrorWithStackTrace(Log log, Throwable throwable) {
		log.error(throwable.getMessage(), throwable);
	}
}
