/*
 * Declares the process-instance admin operations: reads of live and historical instances, their
 * data and their activity instances, plus changes to priority, template, suspension and lifecycle.
 * Each takes the caller's MFExecutionService, and delete and terminate accept a list of ids.
 */
package com.gallarel.form.admin.instance.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ProcessData;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.util.Page;

import java.util.List;

public interface ProcessInstanceService {
	public ProcessInstance getProcessInsById(MFExecutionService orgService,
			String procInsId) throws Exception;

	public ProcessData getProcessInsData(MFExecutionService orgService,
			String procInsId) throws Exception;

	public List getActivtityInsesByProcInsId(MFExecutionService orgService,
			String processInsId) throws Exception;

	public void upgradeProcessInstance(MFExecutionService orgService,
			String processInsId, String ptid) throws Exception;

	public void updateProcessInsPriority(MFExecutionService orgService,
			String processInsId, int priority) throws Exception;

	/**
	 * The shown implementation deletes each listed id in list order through a separate engine
	 * call.
	 */
	public void deleteProcessIns(MFExecutionService orgService, List processInsIds)
			throws Exception;

	public void terminateProcessIns(MFExecutionService orgService, List processInsIds)
			throws Exception;

	public void resumeProcessIns(MFExecutionService orgService,
			String processInsId, boolean isDeepResume) throws Exception;

	public void suspendProcessIns(MFExecutionService orgService,
			String processInsId, boolean isDeepSuspend) throws Exception;

	/**
	 * A negative pageSize asks the shown implementation for all matches as one page.
	 */
	public Page queryProcessInses(MFExecutionService orgService, String where,
			String sortFilter, int pageStartIndex, int pageSize)
			throws Exception;
	
	public Page queryHistoryProcessInses(MFExecutionService orgService, String where,
			String sortFilter, int pageStartIndex, int pageSize)
			throws Exception;

	public ProcessInstance getHistoryProcessInsById(
			MFExecutionService orgService, String procInsId) throws Exception;

	public ProcessData getHistoryInstanceData(MFExecutionService orgService,
			String procInsId) throws Exception;

	/**
	 * Takes a process instance id and returns that process's historical activity instances as a
	 * list.
	 */
	public List getHistoryActivityInsById(MFExecutionService orgService,
			String procInsId) throws Exception;

}
