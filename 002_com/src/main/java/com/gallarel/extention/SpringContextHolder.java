package com.gallarel.extention;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring's application context for code that is not a bean: Spring hands the context in when it
 * creates this bean.
 */
@Component("springContextHolder")
public class SpringContextHolder implements ApplicationContextAware {
	private static ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static Object getBean(String name) {
		if (applicationContext == null) {
			throw new IllegalStateException("the Spring context is not started");
		}
		return applicationContext.getBean(name);
	}
}
