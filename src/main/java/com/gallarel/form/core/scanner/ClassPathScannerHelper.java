/*
 * Turns an absolute file path into a path relative to the configured resource root. The second
 * argument has no effect, and the main method prints sample conversions.
 */
package com.gallarel.form.core.scanner;

import com.gallarel.web.engine.foundation.config.model.AppProperty;

import org.apache.commons.lang.StringUtils;

public class ClassPathScannerHelper {

	/**
	 * 去掉资源根路径前缀,并将路径中的"\"统一替换为"/"
	 * 
	 * @param absoluteFile 绝对路径
	 * @param _dirNum 未使用
	 * @return
	 */
	public static String toClassPathNameByLastIndex(String absoluteFile,int _dirNum){
		String result = "";
		if(StringUtils.isNotEmpty(absoluteFile)){
			String rootFlagPath = AppProperty.getInstance().getResourceRootPath();
			if(StringUtils.isNotEmpty(rootFlagPath)){
				// The prefix is cut by length alone, without comparing the text, and the root's
				// last character is kept. For example, root "E:/test/" (8 chars) and
				// "E:/test/abc/X.class" give substring(7) = "/abc/X.class".
				absoluteFile = absoluteFile.substring(rootFlagPath.length() - 1);
			}
			// The regex "\\\\" matches a single backslash, so Windows separators become "/".
			result = absoluteFile.replaceAll("\\\\", "/");
		}
		return result;
	}
	
	/**
	 * Since _dirNum is ignored, the first five calls all print the same result.
	 */
	public static void main(String... args){
		String s = "E:/test/abc/Tree/Hello.class";
		
		System.out.println(toClassPathNameByLastIndex(s,2));
		System.out.println(toClassPathNameByLastIndex(s,3));
		System.out.println(toClassPathNameByLastIndex(s,20));
		System.out.println(toClassPathNameByLastIndex(s,0));
		System.out.println(toClassPathNameByLastIndex(s,-1));
		System.out.println(toClassPathNameByLastIndex("D:\\ec\\eclipse3.3\\workspace\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp0\\wtpwebapps\\matrixtest\\WEB-INF\\classes\\s\\m\\.dasconf",3));
	}
}
