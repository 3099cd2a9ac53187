/*
 * When the tag closes, it writes the script and link elements that load a page's client resources.
 * doEndTag first calls initProperties, which fills the shared fields properties, resourceDir,
 * isomorphicDir and version from ResourceManager and the request context path. It then writes
 * global script variables, then module resources through writeResources, then skin, message and,
 * on request, runtime resources. Each property list is a comma-separated set of keys whose values
 * are file paths, and writeResource turns each path into a tag. initProperties must run before any
 * writing, because every URL is built from those fields.
 */
package com.gallarel.presentation.core.ui.resource.taglib;

import com.quaralin.platform.constants.WebAppConsts;
import com.gallarel.presentation.core.ui.resource.util.ResourceManager;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ResourceTag extends TagSupport {
	
	 /**
	  * Skin name used when the skin attribute is blank; it fills the {0} placeholder in skin
	  * resource paths.
	  */
	 private final String defaultSkin = "Enterprise";
	
	/**
	 * Reloaded on every doEndTag; when null, only the global variable scripts are written.
	 */
	private Properties properties = null;
	
	private String resourceDir = "";
	
	private String isomorphicDir = "";
	
	/**
	 * Suffix inserted before each resource's file extension; null leaves paths unchanged.
	 */
	private String version = null;
	
	public String skin;
	
	public String local;
	
	public String includeModules;
	
	public String excludeModules;
	
	public String isHTML5;
	
	/**
	 * Joins the context path and the configured directory with exactly one slash and adds a
	 * trailing slash, e.g. "/app" and "res" give "/app/res/". An isomorphicDir property of
	 * "isomorphic" then gives "/app/res/isomorphic/". A blank isomorphicDir property leaves the
	 * field at its previous value, which starts as empty.
	 */
	private void initProperties() {
		properties = ResourceManager.getInstance().getResourceProperties();
		
		//应用Resource的目录
		String resourceDir=ResourceManager.getInstance().getResourceDir();
		String dir = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
		if(resourceDir.startsWith("/")){
			dir +=resourceDir;
		}else{
			dir +="/"+resourceDir;
		}
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		this.setResourceDir(dir);
		
		if(properties!=null){
			//应用Iscomorphic的目录
			String isomorphicDir =properties.getProperty("isomorphicDir");
			if(isomorphicDir!=null&&isomorphicDir.trim().length()>0){
				String iscDir=dir+isomorphicDir;
				if (!iscDir.endsWith("/")) {
					iscDir += "/";
				}
				this.setIsomorphicDir(iscDir);
			}
		}
		
		String version = ResourceManager.getInstance().getResourceVersion();
		if(version!=null){
			this.setVersion(version);
		}
	}
	
	/**
	 * Returns true when the attribute is "true" or the User-Agent has no "msie". For "msie 9.0;"
	 * it parses 9.0, and any version below 10 returns false. An unparseable version becomes -1 and
	 * so also returns false. Any exception while reading the header returns true.
	 */
	private boolean isHTML5(){
		if("true".equalsIgnoreCase(getIsHTML5())){
			return true;
		}
		try{
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			String userAgent=request.getHeader("USER-AGENT").toLowerCase();
			if(userAgent==null||userAgent.indexOf("msie")==-1){
				return true;
			}else{
				// Takes the text from "msie" up to the next semicolon, e.g. "msie 8.0".
				String msie = userAgent.substring(userAgent.indexOf("msie"),userAgent.indexOf(";", userAgent.indexOf("msie")));
				if(msie.indexOf(" ")==-1){
					return true;
				}
				double version=0;
				try{
					String versionStr=msie.split(" ")[1];
					version=Double.parseDouble(versionStr);
				}catch(Exception e){
					version=-1;
				}
				if(version<10){
					return false;
				}
			}
		}catch(Exception e){
			return true;
		}
		return true;
	}
	
	public int doEndTag() throws JspException {		
		initProperties();
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		Writer writer = pageContext.getOut();
		try {
			// Exposes the context path, session id and web application address as page-level
			// JavaScript variables.
			writer.write("<SCRIPT>var webContextPath=\""+request.getContextPath()+"\";var _JSESSIONID=\"" + WebAppConsts.getSessionId() + "\";var webAppAddress=\"" + WebAppConsts.getWebAppAddress() + "\";</SCRIPT>\n");
			String iscDir = getIsomorphicDir();
			writer.write("<SCRIPT>var isomorphicDir=\"" + iscDir + "\";</SCRIPT>\n");
			
			// Only the first tag in a request sets these, so later tags on the same request keep
			// the first isomorphicURI.
			if (request.getAttribute("_isc_isomorphicDir") == null) {
				request.setAttribute("_isc_isomorphicDir", new Boolean(true));
				request.setAttribute("isomorphicURI", iscDir);
			}

			request.setAttribute("isc_loadISCTag", new Object());
			
			if(properties!=null){
				writeResources();
				
				// The skin name is passed through MessageFormat, so "skins/{0}/skin.css" becomes
				// "skins/Enterprise/skin.css" with the default skin.
				String skinName = defaultSkin;
				String skinstr = getSkin();
				if (skinstr != null && skinstr.trim().length() > 0) {
					skinName = skinstr;
				}
				
				//System 皮肤
				request.setAttribute("SystemSkin", skinName);
				
				String skinProperty = properties.getProperty("skin_resources");
				if(skinProperty!=null&&skinProperty.trim().length()>0){
					String[] modules =skinProperty.split(",");
					if(modules!=null&&modules.length>0){
						for(int k=0;k<modules.length;k++){
							String module = modules[k];
							String moduleDir = properties.getProperty(module.trim());
							if(moduleDir!=null&&moduleDir.trim().length()>0){
								moduleDir=MessageFormat.format(moduleDir,skinName);					
								// For HTML5-capable browsers, a path ending in matrix.css is
								// switched to matrix_runtime.css.
								if(isHTML5()&&moduleDir.endsWith("matrix.css")){
									moduleDir = moduleDir.replaceAll("matrix.css", "matrix_runtime.css");
								}
								this.writeResource(moduleDir);
							}
						}
					}
				}
				
				// Used only if getLocal returns a blank value; otherwise the attribute, session or
				// JVM locale fills {0} in message paths.
				String localValue="zh_CN";
				String local = getLocal();
				if(local!=null&&local.trim().length()>0){
					localValue=local;
				}
				
				String localProperty=properties.getProperty("messages_resources");
				if(localProperty!=null&&localProperty.trim().length()>0){
					String[] modules =localProperty.split(",");
					if(modules!=null&&modules.length>0){
						for(int k=0;k<modules.length;k++){
							String module =modules[k];
							String moduleDir = properties.getProperty(module.trim());
							if(moduleDir!=null&&moduleDir.trim().length()>0){
								moduleDir=MessageFormat.format(moduleDir,localValue);
								this.writeResource(moduleDir);
							}
						}
					}
				}
				
				// Unlike isHTML5(), this only checks the attribute, not the browser. .css paths
				// get the skin, .properties paths get the locale, and other paths are written as
				// they are. A missing key gives null, which writeResource ignores.
				if("true".equalsIgnoreCase(getIsHTML5())){
					String resources=properties.getProperty("runtime_resources");
					if(resources!=null&&resources.trim().length()>0){
						String[] modules=resources.split(",");
						if(modules!=null&&modules.length>0){
							for(int i=0;i<modules.length;i++){
								String module=modules[i];
								if(module!=null&&module.trim().length()>0){
									module=module.trim();
									String moduleDir=properties.getProperty(module);
									if(moduleDir!=null&&moduleDir.endsWith(".css")){
										moduleDir=MessageFormat.format(moduleDir,skinName);
									}else if(moduleDir!=null&&moduleDir.endsWith(".properties")){
										moduleDir=MessageFormat.format(moduleDir,localValue);
									}
									this.writeResource(moduleDir);
								}
							}
						}
					}
				}
				// Sets Matrix.cnLength to 2, but only when a Matrix object already exists on the
				// page.
				int cnLength=2;
				String cnLengthInit="<script>if(Matrix && Matrix.cnLength!=null){Matrix.cnLength="+cnLength+";}</script>\n";
				pageContext.getOut().write(cnLengthInit);
			}
		} catch (IOException e) {
			// Only the exception's message is carried into the JspException.
			throw new JspException("IO Error: " + e.getMessage());
		}
		// Lets the container continue processing the rest of the page.
		return EVAL_PAGE;
	}
	
	/**
	 * With version "_1.2", "js/core.js" becomes "js/core_1.2.js". The final URL is the web
	 * application address, then resourceDir, then the path. .css yields a stylesheet link, while
	 * .js and .properties yield a script tag. Other extensions, and null or blank paths, write
	 * nothing.
	 */
	private void writeResource(String resource) throws IOException{
		if(resource!=null&&resource.trim().length()>0){
			resource=resource.trim();
			String version=this.getVersion();
			if(version!=null&&resource.lastIndexOf(".")!=-1){
				// insert the version just before the file extension
				String type =resource.substring(resource.lastIndexOf("."));
				resource=resource.substring(0, resource.lastIndexOf(".")) + version + type;
			}
			Writer writer = pageContext.getOut();	
			String rootDir = this.getResourceDir();		
			if(resource.endsWith(".css")){
				writer.write("<link rel=\"stylesheet\" href=\"" + WebAppConsts.getWebAppAddress() + rootDir + resource + "\" type=\"text/css\"/>\n");
			}else if(resource.endsWith(".js")||resource.endsWith(".properties")){			
				writer.write("<SCRIPT SRC=\"" + WebAppConsts.getWebAppAddress() + rootDir + resource + "\"></SCRIPT>\n");
			
			}				
		}  
	}

	/**
	 * A non-blank includeModules replaces the "resources" list entirely, and excludeModules is not
	 * applied to it. Otherwise each key in "resources" is written unless isIncludeResource rejects
	 * it.
	 */
	private void writeResources() throws IOException{
		//System 资源
		if(this.getIncludeModules()!=null&&this.getIncludeModules().trim().length()>0){
			String[] modules=this.getIncludeModules().split(",");
			if(modules.length>0){
				for(int i=0;i<modules.length;i++){
					String module=modules[i];
					if(module!=null&&module.trim().length()>0){
						module=module.trim();
						String property = properties.getProperty(module);
						this.writeResource(property);
					}
				}
			}
		}else{
			String resources=properties.getProperty("resources");
			if(resources!=null&&resources.trim().length()>0){
				String[] modules=resources.split(",");
				if(modules.length>0){
					for(int i=0;i<modules.length;i++){
						String module=modules[i];
						if(module!=null&&module.trim().length()>0){
							module=module.trim();
							if(this.isIncludeResource(module)){
								String property = properties.getProperty(module);
								this.writeResource(property);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns false only when the key exactly equals a trimmed entry of excludeModules. Blank keys
	 * and an empty exclude list return true.
	 */
	private boolean isIncludeResource(String key){
		if(key!=null&&key.trim().length()>0){
			if(this.getExcludeModules()!=null&&this.getExcludeModules().trim().length()>0){
				String[] exModules = this.getExcludeModules().split(",");
				if(exModules!=null&&exModules.length>0){
					for(int i=0;i<exModules.length;i++){
						String exmodule=exModules[i];
						if(exmodule!=null&&key.equals(exmodule.trim())){
							return false;
						}
					}
				}
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Returns the attribute when it is non-blank, else defaultSkin.
	 */
	public String getSkin() {
		if(skin!=null&&skin.trim().length()>0){
			return skin;
		}
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		return defaultSkin;
	}
	public void setSkin(String skin) {
		this.skin = skin;
	}

	/**
	 * Precedence is the tag attribute, then the session attribute "matrix_message_locale", then
	 * the JVM default locale, e.g. "en_US".
	 */
	public String getLocal() {
		if(local!=null&&local.trim().length()!=0){
			return local;
		}
		Object localeObj = pageContext.getSession().getAttribute("matrix_message_locale");
		if(localeObj!=null && localeObj.toString().trim().length()>0){
			return localeObj.toString();
		}
		return Locale.getDefault().toString();
	}
	public void setLocal(String local) {
		this.local = local;
	}

	public String getExcludeModules() {
		return excludeModules;
	}
	public void setExcludeModules(String excludeModules) {
		this.excludeModules = excludeModules;
	}
	public String getIncludeModules() {
		return includeModules;
	}
	public void setIncludeModules(String includeModules) {
		this.includeModules = includeModules;
	}

	private String getResourceDir() {
		return resourceDir;
	}

	public void setResourceDir(String resourceDir) {
		this.resourceDir = resourceDir;
	}

	private String getIsomorphicDir() {
		return isomorphicDir;
	}

	public void setIsomorphicDir(String isomorphicDir) {
		this.isomorphicDir = isomorphicDir;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIsHTML5() {
		return isHTML5;
	}

	public void setIsHTML5(String isHTML5) {
		this.isHTML5 = isHTML5;
	}
	
	/**
	 * Writes the same field as setIsHTML5, so either attribute name sets the HTML5 flag.
	 */
	public void setHTML5(String isHTML5) {
		this.isHTML5 = isHTML5;
	}
	

}
