package com.gallarel.presentation.core.ui.resource.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The UI resource settings: the resource.properties file on the class path names the resource
 * directory of the web application (resourceDir, default "resource"), the isomorphic directory,
 * the resource version and the script and style modules that pages include. Without the file the
 * settings are empty and only the default directory applies.
 */
public class ResourceManager {

	public static final String RESOURCE_FILE = "resource.properties";

	private static ResourceManager instance;

	private final Properties resourceProperties = new Properties();

	private ResourceManager() {
		InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(RESOURCE_FILE);
		if (in != null) {
			try {
				resourceProperties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public Properties getResourceProperties() {
		return resourceProperties;
	}

	public String getResourceDir() {
		return resourceProperties.getProperty("resourceDir", "resource");
	}

	/**
	 * Inserted before the extension of each resource file name; null when no version is set.
	 */
	public String getResourceVersion() {
		return resourceProperties.getProperty("version");
	}
}
