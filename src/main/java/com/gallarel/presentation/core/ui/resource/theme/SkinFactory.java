package com.gallarel.presentation.core.ui.resource.theme;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Gives the skin that the application sets for all users: the "skin" context parameter of the web
 * application, or null when none is set so that the theme default applies.
 */
public class SkinFactory {

	private static final SkinFactory skin = new SkinFactory();

	public static SkinFactory getSkin() {
		return skin;
	}

	public String getSkin(HttpServletRequest request, ServletContext servletContext) {
		String value = servletContext == null ? null : servletContext.getInitParameter("skin");
		return value != null && value.trim().length() > 0 ? value.trim() : null;
	}
}
