/*
 * Converts an absolute resource path into a "/"-separated path relative to the configured resource
 * root.
 */
package com.gallarel.form.scanner;

import com.gallarel.form.api.MFormContext;

import org.apache.commons.lang.StringUtils;

public class ClassPathScannerHelper {
	public static String toClassPathNameByLastIndex(String path,int lastIndex){
		String result = "";
		if(StringUtils.isNotEmpty(path)){
			String resourceRoot = MFormContext.getFormProperties().getResourceRoot();
			if(StringUtils.isNotEmpty(resourceRoot)){
				// Drops the root plus one separator character, so the path must start with the
				// root and be longer; e.g. root "E:/test" (7 chars) turns
				// "E:/test/abc/Tree/Hello.class" into "abc/Tree/Hello.class". A shorter path
				// throws StringIndexOutOfBoundsException.
				path = path.substring(resourceRoot.length()+1);
			}
			result = path.replaceAll("\\\\","/");
		}
		return result;
	}	
	public static void main(String[] args){
		String s ="E:/test/abc/Tree/Hello.class";
		System.out.println(toClassPathNameByLastIndex(s,2));
		System.out.println(toClassPathNameByLastIndex(s,3));
		System.out.println(toClassPathNameByLastIndex(s,20));
		System.out.println(toClassPathNameByLastIndex(s,0));
		System.out.println(toClassPathNameByLastIndex(s,-1));
		System.out.println(toClassPathNameByLastIndex("D:\\ec\\eclipse3.3\\workspace\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp0\\wtpwebapps\\matrixtest\\WEB-INF\\classes\\s\\m\\.dasconf",3));
	}

}
