/*
 * Defines data-object types from every scanned ".xsd" file through DataObjectHelper.defineType,
 * reading each one from the file system.
 */
package com.gallarel.form.scanner;

import com.gallarel.form.core.util.DataObjectHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityScanner implements ScanListener{
    private static final Log log = LogFactory.getLog("Listener");
	/**
	 * Static, so shared by all instances; the map itself is returned, not a copy.
	 */
	private static Map<String,String> beans = new HashMap<String,String>();
	public static Map<String, String> getManagedBeans(){
		return beans;
	}
	public void eachScan(String filePath){
		// Backslashes become "/" only for the suffix test and the error message; the file is
		// opened by the path as received.
		String path = filePath.replaceAll("\\\\","/");
		if(path.endsWith(".xsd")){
	        InputStream in = null;
	        try{
	        	String classPathFile = filePath;
	        	in = new FileInputStream(new File(classPathFile));
	        	log.debug("load xsd:"+classPathFile);
	        	System.out.println("-------------load xsd:"+classPathFile);
	            DataObjectHelper.defineType(in);
	        }catch(Exception e){
	        	// A failing file is reported and skipped, so the scan goes on with the next path.
	        	System.out.println("load entity error:"+path);
	        	e.printStackTrace();
	        }finally{
	        	if(in!=null){
			        try{
			        	in.close();
			        }catch(Exception e){}finally{
			        	in = null;
			        }
	        	}
	        }
		}
	}
	public void postScan(){
	}
}
