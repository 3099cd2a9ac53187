/*
 * Collects class files found under a "backbean" folder during a class path scan. It records each
 * one in a static map from simple class name to dotted class name, which other code reads through
 * getManagedBeans().
 */
package com.gallarel.form.core.scanner.listener;

import com.gallarel.web.engine.core.scanner.ClassPathScannerHelper;
import com.gallarel.web.engine.core.scanner.ScanListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ManagedBeanScnaListener implements ScanListener {

	/**
	 * This map is static, so every listener instance shares it. A later class with the same simple
	 * name overwrites the earlier entry.
	 */
	private static Map<String,String> beans = new HashMap<String,String>();
	
	public static Map<String, String> getManagedBeans() {
		return beans;
	}

	@Override
	public void eachScan(String filePath) {
		String path = filePath.replaceAll("\\\\", "/");
		// Because the test is indexOf > 0, a path that starts with "/backbean/" is not matched.
		if(path.endsWith(".class") && path.indexOf("/backbean/") > 0){
			String classPathFile = ClassPathScannerHelper.toClassPathNameByLastIndex(path,4);
			// Removes ".class" (6 chars). Any leading slash left by the helper becomes a leading
			// dot in the next step.
			classPathFile = classPathFile.substring(0,classPathFile.length() - 6);
			classPathFile = classPathFile.replaceAll("/", ".");
			String beanName = StringUtils.substringAfterLast(classPathFile,".");
			beans.put(beanName, classPathFile);
		}
	}

	@Override
	public void postScan() {
	}

}
