/* Stand-in for the workflow engine (not in this repository): SpringAdapter, written from its callers. */
package com.gallarel.engine.proxy;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Hands out Spring beans by name. The context is set by Spring itself when this class is declared
 * as a bean (ApplicationContextAware), or by tests through setApplicationContext.
 */
public class SpringAdapter implements ApplicationContextAware {
	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		setContext(applicationContext);
	}

	public static void setContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static Object getBean(String name) {
		if (context == null) {
			throw new IllegalStateException("SpringAdapter has no application context; bean " + name);
		}
		return context.getBean(name);
	}
}
