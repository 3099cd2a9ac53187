/*
 * Servlet lifecycle hook that, at startup, can scan a configured local source directory for entity
 * and MyBatis definitions and then builds a Spring context from bpmApplicationContext.xml. At
 * shutdown it closes that context. The scan runs only when local resources are enabled and rootSrc
 * names an existing path. The context is kept in ctx so that contextDestroyed can close it.
 */
package com.gallarel.form.scanner;

import com.gallarel.dasservice.DASAgent;
import com.gallarel.dasservice.DASService;
import com.gallarel.extention.SpringContextHolder;
import com.gallarel.form.api.MFormContext;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MatrixFormListener implements ServletContextListener{
	private static final Log log = LogFactory.getLog("Listener");

	private ClassPathXmlApplicationContext ctx;

	@Override
	public void contextInitialized(ServletContextEvent event) {

		// Any failure in the scan or the context start, including a malformed URL, is logged and
		// swallowed, so the web application keeps starting. If the context constructor itself
		// throws, ctx stays null.
		try {
			// 动态加载开发包
			if (MFormContext.getFormProperties().isLocalResourceEnable()) {
				ClassLoader classLoader = getClass().getClassLoader();

				File file = null;
				String rootSrc = MFormContext.getFormProperties().getRootSrc();
				if (rootSrc != null && rootSrc.trim().length() > 0) {
					file = new File(rootSrc);
					if (!file.exists()) {
						// A rootSrc naming a missing path is logged and, like a blank one, skips the
						// scan; the Spring context below is still created.
						log.error("the rootSrc path does not exist: " + rootSrc);
						file = null;
					}
				}

				ClassPathScanner scanner = new ClassPathScanner();
				// get module
				URL url = file == null ? null : file.toURI().toURL();
				try {
					log.debug("the found module is:" + url);
					// A %20 in the URL path means the directory name contains a space. This only
					// logs an error, and the scan still runs.
					if (url != null && url.getPath().indexOf("%20") >= 0) {
						log.error("the project path can not include blank!");
					}
				} catch (Exception e) {
					log.error("can not found the deployed module", e);
					if(log.isDebugEnabled()) {
					    e.printStackTrace();
					}
				}
				if (url != null) {
					DASService dass = DASAgent.getFormDASService();
					String configureFile = "foundation/org/.dasconf";
					// Both .dasconf resources are optional and a missing one is skipped. Any that
					// are found are registered with the DAS service before the scan starts.
					InputStream fis = classLoader.getResourceAsStream(configureFile);
					if(fis != null){
						dass.addConfigureFile(fis);
					}
					configureFile = "foundation/function/.dasconf";
					fis = classLoader.getResourceAsStream(configureFile);
					if(fis != null){
						dass.addConfigureFile(fis);
					}
					
					// ***************************load entity
					 log.debug("load entity definitions from xsd file.");
					 // Both listeners are attached before scan(url) runs.
					 scanner.addListener(new EntityScanner());
					 scanner.addListener(new MyBatisScanner());
					 scanner.scan(url);
					// ***************************end load entity
					 
				}
			}
			ctx = new ClassPathXmlApplicationContext("classpath:bpmApplicationContext.xml");
			 SpringContextHolder.getBean("matrixService");
			 
			 
		} catch (Exception e) {
			log.error("init matrix loader error:", e);
			if(log.isDebugEnabled()) {
			    e.printStackTrace();
			}
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// Closing ctx and setting it to null means a repeated call, or a call after a failed
		// start, does nothing.
		if (ctx != null) {
			ctx.close();
			ctx = null;
		}
	}
	
	private InputStream load(String file){
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream is = null;
		try{
			is = classLoader.getResourceAsStream(file);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

}
