package com.gallarel.presentation.core.ui.resource.theme;

import com.gallarel.presentation.core.ui.resource.util.ResourceManager;

import javax.servlet.http.HttpServletRequest;

/**
 * The default theme: the skin chosen in the user's session (attribute "skin"), else the
 * defaultSkin of the resource settings, else null.
 */
public class ThemeHelper {

	public static String getDefaultTheme(HttpServletRequest request) {
		if (request != null && request.getSession(false) != null) {
			Object skin = request.getSession(false).getAttribute("skin");
			if (skin != null && skin.toString().trim().length() > 0) {
				return skin.toString();
			}
		}
		return ResourceManager.getInstance().getResourceProperties().getProperty("defaultSkin");
	}
}
