package com.gallarel.extention;

import com.gallarel.form.api.MFormContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Spring's application context for code that is not a bean: Spring hands the context in when it
 * creates this bean at its start; before that, the form context's one is used.
 */
@Component("springContextHolder")
@Lazy(false)
public class SpringContextHolder implements ApplicationContextAware {
	private static ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext != null ? applicationContext : MFormContext.getApplicationContext();
	}

	public static Object getBean(String name) {
		ApplicationContext context = getApplicationContext();
		if (context == null) {
			throw new IllegalStateException("the Spring context is not started");
		}
		return context.getBean(name);
	}
}
