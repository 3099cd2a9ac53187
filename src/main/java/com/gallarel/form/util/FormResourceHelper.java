/*
 * Builds the HTML script and link tags a form page needs, reading paths and settings from the
 * shared static FormResourceInfo. writeFormResource emits tags in a fixed order (context
 * variables, isomorphicDir, base resources, skin files, message files, then the runtime or
 * design-time list) and records skin and directory values as request attributes. Each path passes
 * through writeResource, which adds the version suffix and the resource root. getInstance must be
 * called first: it creates the single instance and loads resourceInfo, which every other method
 * reads.
 */
package com.gallarel.form.util;

import com.quaralin.platform.constants.WebAppConsts;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: FormResourceHelper</p>
 *
 */
public class FormResourceHelper {
    
	/**
	 * Single shared instance, created by getInstance and never replaced afterwards.
	 */
	private static FormResourceHelper helper;
	
	/**
	 * Mode codes passed to writeFormResource; they decide whether designtime_resources or
	 * runtime_resources is written last.
	 */
	private static final int MODEL_TYPE_DESIGNTIME=1;
	
	private static final int MODEL_TYPE_RUNTIME=2;
	
	/**
	 * Static configuration read by every method; a null value here makes every method except the
	 * constructor throw NullPointerException.
	 */
	private static FormResourceInfo resourceInfo;
	
	private FormResourceHelper(){}
	
	/**
	 * Lazy singleton with no synchronization; every call also builds a new resourceInfo the first
	 * time, or when it is null.
	 */
	public static FormResourceHelper getInstance(){
		if(helper!=null){
			if(resourceInfo==null){
				resourceInfo=new FormResourceInfo();
			}
			return helper;
		}else{
			helper=new FormResourceHelper();
		}
		resourceInfo=new FormResourceInfo();		
		return helper;	 	
	}
	
	/**
	 * Runtime pages get the shared resources plus the runtime_resources list.
	 */
	public String writeFormResourceForRunTime(HttpServletRequest request){
		return this.writeFormResource(request, MODEL_TYPE_RUNTIME);
	}
	
	/**
	 * Design-time pages get the shared resources plus the designtime_resources list.
	 */
	public String writeFormResourceForDesignTime(HttpServletRequest request){
		return this.writeFormResource(request, MODEL_TYPE_DESIGNTIME);
	}
	
	/**
	 * Appends every tag to one buffer in order, so scripts that define webContextPath and
	 * isomorphicDir come before the files that may use them.
	 */
	private String writeFormResource(HttpServletRequest request,int modelType){
		StringBuffer resourceSB = new StringBuffer();
		//离线运行
		String formoffline = request.getAttribute("matrix-form-offline")!=null?request.getAttribute("matrix-form-offline").toString():null;
		// Offline pages get only a relative webContextPath; the session id and web app address
		// variables are not written.
		if("true".equals(formoffline)){
			resourceSB.append("<SCRIPT>var webContextPath=\"../resource\";</SCRIPT>\n");
		}else{
			resourceSB.append("<SCRIPT>var webContextPath=\""+request.getContextPath()+"\";var _JSESSIONID=\""+WebAppConsts.getSessionId()+"\";var webAppAddress=\""+WebAppConsts.getWebAppAddress()+"\";</SCRIPT>\n");
		}
		
		String iscDir=resourceInfo.getIsomorphicDir();		
		resourceSB.append("<SCRIPT>var isomorphicDir=\""+iscDir+"\";</SCRIPT>\n");
		
		// Directory attributes are set only once per request, so a value already set is kept.
		if (request.getAttribute("_isc_isomorphicDir") == null) {
			request.setAttribute("_isc_isomorphicDir", new Boolean(true));
			request.setAttribute("isomorphicURI", iscDir);
		}
		
		// Set on every call, even when the directory attributes above were already present.
		request.setAttribute("isc_loadISCTag", new Object());
		
		this.writeResources(resourceSB);
		
		String skinName=resourceInfo.getDefaultSkin()	;	
		String skinstr=resourceInfo.getSkin() ;
		// A blank configured skin falls back to the default skin.
		if(skinstr!=null&&skinstr.trim().length()>0){
			skinName=skinstr;
		}
		// Stores the skin actually chosen, after the fallback, so later code in the same request
		// can read it.
		request.setAttribute("SystemSkin", skinName);		
			 		
		// skin_resources is a comma list of property keys; each key's value is the path written,
		// and keys whose value is missing or blank are skipped.
		String skinProperty=resourceInfo.getProperties().getProperty("skin_resources");	
		if(skinProperty!=null&&skinProperty.trim().length()>0){
			String[] modules=skinProperty.split(",");
			if(modules!=null&&modules.length>0){
				for(String module:modules){
					String moduleDir=resourceInfo.getProperties().getProperty(module.trim());
					if(moduleDir!=null&&moduleDir.trim().length()>0){
						// {0} in a module path becomes the skin name, e.g. "skins/{0}/matrix.css"
						// with skin "blue" gives "skins/blue/matrix.css".
						moduleDir=MessageFormat.format(moduleDir, skinName);
						if(moduleDir.endsWith("matrix.css")){
							if(CommonUtil.isHTML5(request)){
								// HTML5 requests get the runtime variant of matrix.css instead of
								// the plain file.
								String runtime=moduleDir.replaceAll("matrix.css", "matrix_runtime.css");
								this.writeResource(runtime, resourceSB);
							}else{
								this.writeResource(moduleDir, resourceSB);
							}
						}else{
							this.writeResource(moduleDir, resourceSB);
						}												
					}
				}
			}					
		}
		
		// Locale defaults to zh_CN when none is configured.
		String localValue="zh_CN";
		String locale=resourceInfo.getLocal();
		if(locale!=null&&locale.trim().length()>0){
			localValue=locale;
		}		
		// Same key-then-path lookup as the skin list, with {0} filled by the locale, e.g.
		// "msg/{0}/form.properties" with zh_CN gives "msg/zh_CN/form.properties".
		String localProperty=resourceInfo.getProperties().getProperty("messages_resources");
		if(localProperty!=null&&localProperty.trim().length()>0){
			String[] modules=localProperty.split(",");
			if(modules!=null&&modules.length>0){
				for(String module:modules){
					String moduleDir=resourceInfo.getProperties().getProperty(module.trim());
					if(moduleDir!=null&&moduleDir.trim().length()>0){
						moduleDir=MessageFormat.format(moduleDir, localValue);
						this.writeResource(moduleDir, resourceSB);
					}
				}
			}					
		}
		
		// The runtime and design-time branches differ only in the property key read; both skip
		// blank entries and missing paths.
		if(modelType==MODEL_TYPE_RUNTIME){
			String resources=resourceInfo.getProperties().getProperty("runtime_resources");	
			if(resources!=null&&resources.trim().length()>0){
				String[] modules=resources.split(",");
				if(modules!=null&&modules.length>0){
					for(String module:modules){
						if(module!=null&&module.trim().length()>0){
							module=module.trim();
							String moduleDir=resourceInfo.getProperties().getProperty(module);
							if(moduleDir!=null&&moduleDir.trim().length()>0){
								// In mode-specific lists, a .css path gets the skin name and a
								// .properties path gets the locale; any other path is written as
								// it is.
								if(moduleDir.endsWith(".css")){
									moduleDir=MessageFormat.format(moduleDir, skinName);
								}else if(moduleDir.endsWith(".properties")){
									moduleDir=MessageFormat.format(moduleDir, localValue);
								}								
								this.writeResource(moduleDir, resourceSB);
							}
						}
					}
				}
			}
			
		}else if(modelType==MODEL_TYPE_DESIGNTIME){
			String resources=resourceInfo.getProperties().getProperty("designtime_resources");	
			if(resources!=null&&resources.trim().length()>0){
				String[] modules=resources.split(",");
				if(modules!=null&&modules.length>0){
					for(String module:modules){
						if(module!=null&&module.trim().length()>0){
							module=module.trim();
							String moduleDir=resourceInfo.getProperties().getProperty(module);
							if(moduleDir!=null&&moduleDir.trim().length()>0){
								if(moduleDir.endsWith(".css")){
									moduleDir=MessageFormat.format(moduleDir, skinName);
								}else if(moduleDir.endsWith(".properties")){
									moduleDir=MessageFormat.format(moduleDir, localValue);
								}								
								this.writeResource(moduleDir, resourceSB);
							}
						}
					}
				}
			}
		}
		return resourceSB.toString();
	}
	
	/**
	 * Resolves one skin-relative path, e.g. "skins/{0}/x.png" with skin "blue" and resource dir
	 * "/res/" gives "/res/skins/blue/x.png"; unlike writeResource it adds no version and no web
	 * app address, and null is returned unchanged.
	 */
	public String getSkinResource(String src){
		if(src!=null){
			String skinName=resourceInfo.getDefaultSkin()	;	
			String skinstr=resourceInfo.getSkin() ;
			if(skinstr!=null&&skinstr.trim().length()>0){
				skinName=skinstr;
			}		
			src=MessageFormat.format(src, skinName);
			src = resourceInfo.getResourceDir()+src;
		}
		return src;
	}
	
	/**
	 * Null or blank paths, such as a key with no property value, add nothing.
	 */
	private void writeResource(String resource,StringBuffer resourceSB){
		if(resource!=null&&resource.trim().length()>0){
			resource=resource.trim();
			String version=resourceInfo.getVersion();
			if(version!=null){
				// A version is put before the extension, e.g. "a/b.js" with version "_2" gives
				// "a/b_2.js". replace swaps every match of the extension text, and a name with no
				// dot throws.
				String type=resource.substring(resource.lastIndexOf("."));
				resource=resource.replace(type, new StringBuilder(version).append(type).toString());
			}
			// The URL is web app address, resource dir and path joined with no separator added, so
			// any slashes must be part of the configured values.
			String rootDir=resourceInfo.getResourceDir();
			// Only .css, .js and .properties files are written; other types are skipped without
			// notice.
			if(resource.endsWith(".css")){	
				resourceSB.append("<link rel=\"stylesheet\" href=\""+WebAppConsts.getWebAppAddress()+rootDir+resource+"\" type=\"text/css\"/>\n");
			}else if(resource.endsWith(".js")||resource.endsWith(".properties")){
				resourceSB.append("<SCRIPT SRC=\""+WebAppConsts.getWebAppAddress()+rootDir+resource+"\"></SCRIPT>\n");
			}	
		}
	}
	
	/**
	 * Writes the base resource list, chosen either from includeModules or from the "resources"
	 * property.
	 */
	private void writeResources(StringBuffer resourceSB){		
		
		// An includeModules list replaces the "resources" list completely, and exclusions are then
		// not applied.
		if(resourceInfo.getIncludeModules()!=null&&resourceInfo.getIncludeModules().trim().length()>0){
			String[] modules=resourceInfo.getIncludeModules().split(",");
			writeResources(modules,resourceSB);
		}else{
			// Each comma-separated entry of "resources" is a property key, not a path; its value
			// is the path written.
			String resources=resourceInfo.getProperties().getProperty("resources");
			if(resources!=null&&resources.trim().length()>0){
				String[] modules=resources.split(",");
				if(modules.length>0){
					for(String module:modules){
						if(module!=null&&module.trim().length()>0){
							module=module.trim();
							if(this.isIncludeResource(module)){
								// A key with no property yields null, which writeResource ignores.
								String property=resourceInfo.getProperties().getProperty(module);
								this.writeResource(property,resourceSB);
							}											
						}
					}
				}								
			}				
		}		
	}
	
	/**
	 * Writes each listed key's path in list order with no exclusion check; null or empty arrays
	 * write nothing.
	 */
	private void writeResources(String[] modules,StringBuffer resourceSB){
		if(modules!=null&&modules.length>0){
			for(String module:modules){
				if(module!=null&&module.trim().length()>0){
					module=module.trim();
					String property=resourceInfo.getProperties().getProperty(module);
					this.writeResource(property,resourceSB);
				}
			}
		}
	}
	
	/**
	 * A key is excluded only when it exactly equals a trimmed entry of the comma-separated
	 * excludeModules list; the comparison is case-sensitive.
	 */
	private boolean isIncludeResource(String key){
		// A blank key counts as included.
		if(key==null||key.trim().length()<=0){
			return true;
		}
		if(resourceInfo.getExcludeModules()!=null&&resourceInfo.getExcludeModules().trim().length()>0){
			String[] exModules=resourceInfo.getExcludeModules().split(",");
			if(exModules!=null&&exModules.length>0){
				for(String exmodule:exModules){
					if(exmodule!=null&&key.equals(exmodule.trim())){
						return false;
					}
				}
			}					
		}
		return true;
	}
	
	/**
	 * Returns the configured skin as stored, which may be null or blank; the default-skin fallback
	 * used when writing tags is not applied here.
	 */
	public String getSkin(){
		return resourceInfo.getSkin();
	}
	
}
