/*
 * Feeds every scanned path ending in ".dasconf" to the form DAS service, then asks that service to
 * instantiate once the scan finishes.
 */
package com.gallarel.form.scanner;

import com.gallarel.dasservice.DASAgent;
import com.gallarel.dasservice.DASService;

public class DASScanner implements ScanListener{

	public void eachScan(String path) {
		if(path.endsWith(".dasconf")){
			DASService dass = DASAgent.getFormDASService();
			dass.addConfigureFile(path);
		}
	}

	public void postScan() {
		DASService dass = DASAgent.getFormDASService();
		if(dass!=null){
			dass.instantiate();
		}
	}

}
