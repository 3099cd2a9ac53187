/*
 * Lookups and a delete, each keyed by a form id, implemented by DataInMappingServiceImpl.
 */
package com.gallarel.form.admin.custom.datainmapping.service;

public interface DataInMappingService {
	public String getFtId(String formId);
	
	public void delete(String formId);
	
	public String getFormName(String targetfmId);
}
