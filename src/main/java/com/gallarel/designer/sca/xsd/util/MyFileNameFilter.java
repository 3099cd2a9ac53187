/*
 * Filename filter that accepts exactly defaultName when one is given, and otherwise any name
 * ending in .xsd, matched case-sensitively.
 */
package com.gallarel.designer.sca.xsd.util;

import java.io.File;
import java.io.FilenameFilter;

public class MyFileNameFilter implements FilenameFilter{
	String defaultName;
	public MyFileNameFilter(){		
	}
	public MyFileNameFilter(String defaultName){
		this.defaultName = defaultName;
	}
	public boolean accept(File dir, String name) {
		if(defaultName!=null){
			return defaultName.equals(name);
		}else if(name.endsWith(".xsd")){
			return true;
		}else{
			return false;
		}
	}

}
