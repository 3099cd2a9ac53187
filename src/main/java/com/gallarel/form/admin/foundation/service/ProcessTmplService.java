/*
 * Serves process-template data: workflow activities of a process definition, the template tree and
 * single nodes as tree JSON, and catalog info for a root entity.
 */
package com.gallarel.form.admin.foundation.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.catalog.model.CatalogInfo;

import java.util.List;

public interface ProcessTmplService {
	List getWorkFlowActivitys(MFExecutionService service, String processDid);
	
	
	public String getProcessTmplTreeJsonStr(String tenantId,MFUser user);
	
	public String getProcessNodeJSonStrById(String id);
	
	public CatalogInfo getCatalogInfo(String rootEntityId,String rootMid);
    
}
