// Stand-in for the web engine's trace helper: logs an error with its stack trace.
package com.gallarel.web.engine.util;

import org.apache.commons.logging.Log;

public class TraceHelper {

	public static void logErrorWithStackTrace(Log log, Throwable t) {
		log.error(t.getMessage(), t);
	}
}
