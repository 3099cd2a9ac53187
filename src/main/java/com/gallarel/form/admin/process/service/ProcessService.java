package com.gallarel.form.admin.process.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.app.api.Page;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ProcessService {
	/**
	 * get the package templates matching the filter
	 * @param filter
	 * @param sortFilter
	 * @param service
	 */
	public List queryPkgTemplates(String filter, String sortFilter,
			MFExecutionService service);
	
	/**
	 * copy the selected package template
	 * @param pkgTid
	 * @param service
	 */
	public String copyProcessTmpl(String pkgTid, MFExecutionService service) throws Exception;
	
	/**
	 * create a package template
	 * @param processDid
	 * @param service
	 * @param tempCls
	 * @throws Exception 
	 */
	public String createProcessTmpl(String processDid, MFExecutionService service,String tempCls) throws Exception;
	
	/**
	 * create a BPMN process
	 * @param processDid
	 * @param input
	 * @param service
	 * @throws Exception
	 */
	public String createProcessBPMNTmpl(String processDid, InputStream input,
			MFExecutionService service) throws Exception;
	/**
	 * delete a package template
	 * @param processTmplId
	 * @param service
	 */
	public void deleteProcessTmpl(String processTmplId,
			MFExecutionService service);
	/**
	 * upgrade a package template, mapping the activity ids
	 * @param upgradePkgTmplId
	 * @param upgradeTargetPkgTmplId
	 * @param adidMap
	 * @param service
	 */
	public void upgradePkgTmpl(String upgradePkgTmplId,
			String upgradeTargetPkgTmplId, Map adidMap,
			MFExecutionService service);
	
	
	public void cancelPublishedStatus(String processTID,
			MFExecutionService service);
	/**
	 * Get the list of rules
	 * @param filter
	 * @param sortFilter
	 * @param startNum
	 * @param count
	 * @param service
	 */
	public Page queryRules(String filter, String sortFilter, int startNum,
			 int count, MFExecutionService service);
}
