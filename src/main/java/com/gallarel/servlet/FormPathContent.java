/*
 * Keeps two process-wide string maps keyed by Uuid, one to a URL-like path and one to an entity
 * name, behind a lazily created singleton. It also offers a static helper that turns a dotted
 * entity name into a path under the form root source.
 */
package com.gallarel.servlet;

import com.gallarel.form.api.MFormContext;

import java.util.HashMap;
import java.util.Map;

public class FormPathContent { 
	private FormPathContent(){
		
	}
	public static final Integer FORM=1;
	public static final Integer ENTITY=3;
	
	private static volatile FormPathContent pathEnc = null;
	private Map<String,String> formPath = new HashMap<String,String>();
	private Map<String,String> formPathName = new HashMap<String,String>();
	
    /**
     * The first null check skips locking once the instance exists. The second check inside the
     * lock stops two racing threads from each creating one, and the field is volatile so the
     * published instance is fully visible.
     */
    public static FormPathContent getInstance(){
        if(pathEnc == null)
            synchronized (FormPathContent.class)
            {
                if(pathEnc == null)
                {
                	pathEnc = new FormPathContent();
                }
            }

        return pathEnc;
    }
    
	/**
	 * Uuid和URL的映射
	 * @param Uuid
	 * @param entity
	 */
	public void addFormPath(String Uuid,String entity){
		formPath.put(Uuid, entity);
	}
	/**
	 * Uuid和实体名映射
	 * @param Uuid
	 * @param entity 
	 */
	public void addFormPathName(String Uuid,String entity){
		formPathName.put(Uuid, entity);
	}
	
	public String getEntityFromPath(String Uuid){
		String entity = null;
		// An absent Uuid gives null, and so does a key that is mapped to null.
		if(formPath.containsKey(Uuid)){
			entity = formPath.get(Uuid);
		}
		return entity; 
	}
	
	public String getEntityFromPathName(String Uuid){
		String entity = null;
		if(formPathName.containsKey(Uuid)){
			entity = formPathName.get(Uuid);
		}
		return entity; 
	}
	
	public Map<String, String> getFormPath() {
		return formPath;
	}

	/**
	 * Replacing the map swaps in the caller's map object, so later adds and lookups use it
	 * directly.
	 */
	public void setFormPath(Map<String, String> formPath) {
		this.formPath = formPath;
	}

	public Map<String, String> getFormPathName() {
		return formPathName;
	}

	public void setFormPathName(Map<String, String> formPathName) {
		this.formPathName = formPathName;
	}
	
	/**
	 * 实体名转URL
	 * @param entity
	 * @return url
	 */
	public static String entityToUrl(String entity,int entityType){
		String nodeUrl = null;
		// For FORM, "a.b.c" gives root+"/a/b/form/c": segments before the second-to-last are added
		// as folders, and the last two are joined around "form" (or "bo" for ENTITY).
		if(entity!=null){
			if(entity.contains(".")){
				String[] entitys = entity.split("\\.");
				nodeUrl = MFormContext.getFormProperties().getRootSrc()+"/";
				for (int i = 0; i < entitys.length; i++) {
					if(i!=entitys.length-2){//到节点之前
						nodeUrl+=entitys[i]+"/";
					}else{
						if(entityType==FORM){
							nodeUrl +=entitys[i]+"/form/"+entitys[i+1];
							return nodeUrl;
						}else if(entityType==ENTITY){
							nodeUrl +=entitys[i]+"/bo/"+entitys[i+1];
							return nodeUrl;
						}
					}
					
				}
			}else{
				// A name without a dot has only its last character dropped, so "abc" gives "ab".
				// Such a name must be non-empty for substring to succeed.
				nodeUrl = entity.substring(0, entity.length()-1);
			}
		}
		return nodeUrl;
	}
}
