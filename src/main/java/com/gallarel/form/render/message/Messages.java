/*
 * Turns message keys into localized text through resource bundles, with optional MessageFormat
 * placeholders. Keys starting with matrix are system keys and are read from lang.matrixMessages.
 * Any other key is looked up in lang.customMessages only when the form properties enable
 * multi-language; otherwise it comes back as is. Each lookup first maps the key through
 * MultiLanManager. getBundle then picks and caches the bundle for the session's language
 * attribute. A missing entry or a blank value gives back the key itself.
 */
package com.gallarel.form.render.message;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class Messages {
	private static final String customResourceName = "lang.customMessages";

	private static final String sysResourceName = "lang.matrixMessages";

	/**
	 * Set once in init from the form properties; it decides whether non-system keys are translated
	 * at all.
	 */
	private static boolean isMultiLanguage = false;

	/**
	 * Name of the session attribute that holds the language tag; getBundle reads the same name as
	 * a literal.
	 */
	public static final String sessionLocaleKey = "langge";

	/**
	 * Cache keyed by "sys_bundle" or "custom_bundle", plus the session language string when one is
	 * set; a ConcurrentHashMap shared by all callers.
	 */
	public static Map bundleMap;

	static {
		// Runs when the class is first used, so MFormContext must already return form properties
		// at that point.
		init();
	}

	public static void init() {
		// Calling init again drops every cached bundle and re-reads the multi-language flag.
		bundleMap = new ConcurrentHashMap(16);
		isMultiLanguage = MFormContext.getFormProperties()
				.isMultiLanguage();
		if (isMultiLanguage) {
			try {
				ResourceBundle customBundle = ResourceBundle
						.getBundle(customResourceName);
				// Preloads the default-locale custom bundle under the key getBundle uses when the
				// session has no language. If loading fails, the error is printed and getBundle
				// loads it on demand later.
				bundleMap.put("custom_bundle", customBundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getResourceString(String messageKey) {
		// With multi-language off, a key that is no system one comes back unchanged.
		if(!isMultiLanguage && !isSystemMessage(messageKey)){
			return messageKey;
		}
		boolean isSystemMsg = false;
		isSystemMsg = isSystemMessage(messageKey);
		
		if (!isSystemMsg && !isMultiLanguage) {
			return messageKey;
		}
		
		// The key returned by MultiLanManager, not the caller's key, is what the bundle is
		// searched for.
		String key = convertKey(messageKey);
		// A non-system key that the manager leaves unchanged is returned at once, without opening
		// any bundle.
		if(!isSystemMsg && messageKey != null && messageKey.equals(key)){
			return key;
		}
		
		if (key != null && key.trim().length() > 0) {
			ResourceBundle bundle = getBundle(key);
			String value;
			try {
				if (bundle == null) {
					return key;
				}
				// getString throws MissingResourceException for an absent key, and the catch turns
				// that into returning the key.
				value = bundle.getString(key);
			} catch (Exception e) {
				return key;
			}
			// An entry that exists but is blank is treated like a missing one.
			if (value == null || value.trim().length() <= 0) {
				return key;
			}
			return value;
		}
		return key;
	}

	/**
	 * Resolves the key as the one-argument form does, then fills the {0}, {1} placeholders from
	 * params. For example, value Max {0} files with param 5 yields Max 5 files. A formatting error
	 * is caught too and yields the key. A call with a single String binds to the other overload.
	 */
	public static String getResourceString(String messageKey, Object... params) {
		boolean isSystemMsg = false;
		isSystemMsg = isSystemMessage(messageKey);

		if (!isSystemMsg && !isMultiLanguage) {
			return messageKey;
		}

		String key = convertKey(messageKey);
		if(!isSystemMsg){
			if(messageKey != null && messageKey.equals(key)){
				return key;
			}
		}
		
		if (key != null && key.trim().length() > 0) {
			ResourceBundle bundle = getBundle(key);
			String value;
			
			try {
				if (bundle == null) {
					return key;
				}
				value = bundle.getString(key);
				if (value == null || value.trim().length() <= 0) {
					return key;
				}
				return MessageFormat.format(value, params);
			} catch (Exception e) {
				return key;
			}
		}
		return key;
	}

	private static boolean isSystemMessage(String key) {
		if (key != null && key.trim().length() > 0
				&& key.startsWith("matrix")) {
			return true;
		}
		return false;
	}

	private static String convertKey(String key) {
		return MultiLanManager.getInstance().getPropertyKey(key);
	}

	private static ResourceBundle getBundle(String key) {
		String bundleKey = "";
		String resourceName = "";
		boolean isSys = false;

		// System status is checked again on the converted key, so a key mapped away from the
		// matrix prefix is read from the custom bundle.
		if (isSystemMessage(key)) {
			bundleKey = "sys_bundle";
			resourceName = sysResourceName;
			isSys = true;
		} else {
			bundleKey = "custom_bundle";
			resourceName = customResourceName;
		}
		// Returning null makes both getResourceString methods hand back the key unchanged.
		if (!isSys && !isMultiLanguage) {
			return null;
		}
		ResourceBundle bundle = null;
		String localeStr = (String) SessionContextHolder.getSession()
				.getAttribute("langge");
		// With tag zh-CN the cache key becomes sys_bundlezh-CN, so each language has its own
		// cached bundle beside the default one.
		if (localeStr != null && localeStr.trim().length() > 0) {
			bundleKey = bundleKey + localeStr;
			bundle = (ResourceBundle) bundleMap.get(bundleKey);
			if (bundle == null) {
				Locale locale = getLocale(localeStr);
				bundle = ResourceBundle.getBundle(resourceName, locale);
				bundleMap.put(bundleKey, bundle);
			}
		} else {
			bundle = (ResourceBundle) bundleMap.get(bundleKey);
			if (bundle == null) {
				bundle = ResourceBundle.getBundle(resourceName);
				bundleMap.put(bundleKey, bundle);
			}
		}
		return bundle;
	}

	/**
	 * Splits the tag on hyphens into language, country and variant. For example, en gives
	 * Locale(en) and en-US gives Locale(en, US). Four or more parts fall back to the JVM default
	 * locale.
	 */
	private static Locale getLocale(String localeStr) {
		String[] parts = localeStr.split("-");
		int len = parts.length;
		if (len == 1) {
			return new Locale(parts[0]);
		} else if (len == 2) {
			return new Locale(parts[0], parts[1]);
		} else if (len == 3) {
			return new Locale(parts[0], parts[1], parts[2]);
		}
		return Locale.getDefault();
	}
}
