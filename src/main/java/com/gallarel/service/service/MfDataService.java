/*
 * Service contract for persisting one MfSession per call.
 */
package com.gallarel.service.service;

import com.gallarel.service.model.MfSession;

public interface MfDataService {
	
	void saveMfSession(MfSession mfSession);
	
	

}
