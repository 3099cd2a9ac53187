// Stand-in for the web engine's start-up scanner: when local resources are enabled, it scans the
// web application's classes folder with the program's scanners (DAS configuration, entities,
// MyBatis mappings, managed beans).
package com.gallarel.web.listener;

import com.gallarel.form.core.scanner.listener.ManagedBeanScnaListener;
import com.gallarel.form.scanner.ClassPathScanner;
import com.gallarel.form.scanner.DASScanner;
import com.gallarel.form.scanner.EntityScanner;
import com.gallarel.form.scanner.MyBatisScanner;

import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public abstract class MatrixScannerListener implements ServletContextListener {

	protected abstract boolean isLocalResourceEnable();

	public void contextInitialized(ServletContextEvent event) {
		if (!isLocalResourceEnable()) {
			return;
		}
		try {
			URL root = Thread.currentThread().getContextClassLoader().getResource("");
			if (root == null) {
				return;
			}
			ClassPathScanner scanner = new ClassPathScanner();
			scanner.addListener(new DASScanner());
			scanner.addListener(new EntityScanner());
			scanner.addListener(new MyBatisScanner());
			scanner.addListener(new ManagedBeanScnaListener());
			scanner.scan(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
