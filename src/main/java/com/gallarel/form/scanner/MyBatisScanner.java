/*
 * Scan listener that converts each path ending in _mybatis.xml with the helper, adds a leading
 * slash, and appends it to the shared MyBatis source list. postScan does nothing.
 */
package com.gallarel.form.scanner;

import java.util.List;

public class MyBatisScanner implements ScanListener {
	
	 @Override
	 public void eachScan(String path) {
	    if(path.endsWith("_mybatis.xml")){
	    	List l= MyBatisSrcContainer.getInstance().getMybatisSrcList();
	        String classPathName = ClassPathScannerHelper
            .toClassPathNameByLastIndex(path, 3);
            l.add("/"+classPathName);
	    }
	 }
	 @Override
	 public void postScan() {
	
	 }
}
