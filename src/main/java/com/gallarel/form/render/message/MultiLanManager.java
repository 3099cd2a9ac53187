package com.gallarel.form.render.message;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Finds the bundle key of a message: keys of the system bundle (starting with "matrix") are keys
 * already; any other text is looked up among the values of the custom bundle
 * (lang.customMessages) and gives its key, or itself when the bundle does not hold it.
 */
public class MultiLanManager {

	private static MultiLanManager instance;

	private final Map<String, String> keysByText = new HashMap<String, String>();

	private MultiLanManager() {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("lang.customMessages");
			for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				keysByText.put(bundle.getString(key), key);
			}
		} catch (MissingResourceException e) {
			// no custom bundle: every text is its own key
		}
	}

	public static synchronized MultiLanManager getInstance() {
		if (instance == null) {
			instance = new MultiLanManager();
		}
		return instance;
	}

	public String getPropertyKey(String text) {
		if (text == null || text.startsWith("matrix")) {
			return text;
		}
		String key = keysByText.get(text);
		return key == null ? text : key;
	}
}
