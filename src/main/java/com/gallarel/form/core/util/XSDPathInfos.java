/*
 * Holds a single shared map from XSD QNames to path strings, created on first use. Puts with a
 * null name or path are ignored, and lookups return null when no path is stored.
 */
package com.gallarel.form.core.util;

import java.util.HashMap;

import javax.xml.namespace.QName;

public class XSDPathInfos {
	private HashMap pathInfos=new HashMap();
	private static XSDPathInfos instance=null;
	private XSDPathInfos(){
	}
	public static XSDPathInfos getInstance()
	{
		if(instance==null)
		{
			instance=new XSDPathInfos();
		}
		return instance;
	}
	public String getPathOfXsd(QName name) {
		Object obj=pathInfos.get(name);
		if(obj!=null)
		{
			return (String) obj;
		}
		return null;
	}
	public void putPathOfXsd(QName name,String path)
	{
		if(name!=null &&path!=null)
		{
			pathInfos.put(name, path);
		}
	}
}
