/*
 * Works out the resource paths, skin, locale and version that a form page needs, using the current
 * request and session. The constructor joins the request's context path with the resource
 * manager's directory, puts the optional isomorphicDir property below that, and stores the form
 * version. The getters for the resource directory, isomorphic directory and version check the
 * request attribute "matrix-form-offline" on every call. When it equals "true", they return
 * relative "../resource/" paths and an empty version instead of the stored values. Skin and locale
 * use an explicit value first, then session or theme lookups, then a default.
 */
package com.gallarel.form.util;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.presentation.core.ui.resource.theme.SkinFactory;
import com.gallarel.presentation.core.ui.resource.theme.ThemeHelper;
import com.gallarel.presentation.core.ui.resource.util.ResourceManager;

import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class FormResourceInfo {
	private final String defaultSkin = "Enterprise";
	private Properties properties=null;
	private String resourceDir="";
	private String isomorphicDir="";
	private String version=null;
	public String skin;
	public String local;
	public String includeModules;
	public String excludeModules;
	public FormResourceInfo(){
		properties=ResourceManager.getInstance().getResourceProperties();
		String resourceDir=ResourceManager.getInstance().getResourceDir();
		String dir=SessionContextHolder.getRequest().getContextPath();
		if(resourceDir.startsWith("/")){
			dir+=resourceDir;
		}else{
			dir += "/"+resourceDir;
		}
		if(!dir.endsWith("/")){
			dir=dir+"/";
		}
		setResourceDir(dir);
		if(properties!=null){
			String isomorphicDir=properties.getProperty("isomorphicDir");
			if(isomorphicDir!=null&&isomorphicDir.trim().length()>0){
				// dir already ends in "/", so "isc" becomes "/app/res/isc/".
				String iscDir=dir+isomorphicDir;
				if(!iscDir.endsWith("/"))iscDir+="/";
				setIsomorphicDir(iscDir);
			}
		}
		String version=MFormContext.getFormProperties().getVersion();
		// If the version is null, the field stays null.
		if(version!=null){
			setVersion(version);
		}
	}
	public String getLocal() {
		// An explicit locale counts only when it is not blank.
		if(local!=null&&local.trim().length()!=0){
			return local;
		}
		//如果session中有本地语言 则优先使用session中的语言
		Object localeObj=SessionContextHolder.getSession().getAttribute("matrix_message_locale");
		if(localeObj!=null&&localeObj.toString().trim().length()>0){
			return localeObj.toString();
		}
		return Locale.getDefault().toString();
	}
	public String getSkin() {
		if(skin!=null&&skin.trim().length()>0){
			return skin;
		}
		HttpServletRequest req=SessionContextHolder.getRequest();
		String initTheme=ThemeHelper.getDefaultTheme(req);
		ServletContext servletContext=req.getSession().getServletContext();
		// A non-null skin from the factory overrides the theme helper's default, and "Enterprise"
		// is used only when both are null.
		String theme=SkinFactory.getSkin().getSkin(req, servletContext);
		if(theme!=null){
			initTheme=theme;
		}
		if(initTheme==null){
			initTheme=defaultSkin;
		}
		return initTheme;
	}
	public String getDefaultSkin() {
		return defaultSkin;
	}

	public Properties getProperties() {
		return properties;
	}
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	public String getResourceDir() {
		HttpServletRequest req=SessionContextHolder.getRequest();
		// The attribute must equal the String "true", so an object such as Boolean.TRUE does not
		// turn on offline mode.
		if(req.getAttribute("matrix-form-offline")!=null&&"true".equals(req.getAttribute("matrix-form-offline"))){
			return "../resource/";
		}
		return resourceDir;
	}
	public void setResourceDir(String resourceDir) {
		this.resourceDir = resourceDir;
	}
	
	public String getIsomorphicDir() {
		HttpServletRequest req=SessionContextHolder.getRequest();
		if(req.getAttribute("matrix-form-offline")!=null&&"true".equals(req.getAttribute("matrix-form-offline"))){
			// Offline mode rebuilds the path from properties on each call and ignores the stored
			// field, so "isc" gives "../resource/isc/".
			String isomorphicDir=properties!=null?properties.getProperty("isomorphicDir"):null;
			if(isomorphicDir!=null&&isomorphicDir.trim().length()>0){
				isomorphicDir="../resource/"+isomorphicDir;
				if(!isomorphicDir.endsWith("/"))isomorphicDir+="/";
				return isomorphicDir;
			}else{
				return "../resource/";
			}
		}
		return isomorphicDir;
	}
	public void setIsomorphicDir(String isomorphicDir) {
		this.isomorphicDir = isomorphicDir;
	}
	public String getVersion() {
		HttpServletRequest req=SessionContextHolder.getRequest();
		if(req.getAttribute("matrix-form-offline")!=null&&"true".equals(req.getAttribute("matrix-form-offline"))){
			// Offline pages get an empty version, never null.
			return "";
		}
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setSkin(String skin) {
		this.skin = skin;
	}
	public void setLocal(String local) {
		this.local = local;
	}

	public String getIncludeModules() {
		return includeModules;
	}
	public void setIncludeModules(String includeModules) {
		this.includeModules = includeModules;
	}
	public String getExcludeModules() {
		return excludeModules;
	}
	public void setExcludeModules(String excludeModules) {
		this.excludeModules = excludeModules;
	}
	
}
