/*
 * Loads classpath resources through the current thread's context class loader, reached via a
 * single private instance. A missing resource yields null.
 */
package com.gallarel.form.admin.custom.datainmapping.helper;

import java.io.InputStream;

public class ClassUtils {
	private static ClassUtils instance = new ClassUtils();
	public static InputStream getResourceAsStream(String name) {
		return instance.loadResource(name);
	}
	private ClassUtils() {
	}
	private InputStream loadResource(String name) {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		return classLoader.getResourceAsStream(name);
	}
}
