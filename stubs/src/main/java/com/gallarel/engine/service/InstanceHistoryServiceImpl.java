/* Stand-in for the workflow engine (not in this repository): the history service; instances stay in their
   tables when finished, so history reads the same tables: its process instances are those that have ended
   (completed or terminated), the running list's the others. */
package com.gallarel.engine.service;

import com.gallarel.api.MFException;
import com.gallarel.api.instance.MFInstanceHistoryService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.util.Page;

import java.util.List;

public class InstanceHistoryServiceImpl implements MFInstanceHistoryService {
	private final BasicMFExecutionService service = new BasicMFExecutionService();

	public ProcessInstance getHistoryProcessInsById(String piid) throws MFException {
		return service.getProcessInsById(piid);
	}

	public ActivityInstance getHistoryActivityInsById(String aiid) throws MFException {
		return service.getActivityInsById(aiid);
	}

	public List queryHistoryProcessInses(String queryExp, String sortFilter, boolean subflow) throws MFException {
		return service.processInses(queryExp, sortFilter, true);
	}

	public Page queryHistoryProcessInses(String queryExp, String sortFilter, boolean subflow, int start, int count) throws MFException {
		return BasicMFExecutionService.page(queryHistoryProcessInses(queryExp, sortFilter, subflow), start, count);
	}

	public List queryHistoryActivtityInses(String queryExp, String sortFilter, boolean subflow) throws MFException {
		return service.queryActivityInses(queryExp, sortFilter, subflow);
	}

	public Page queryHistoryActivtityInses(String queryExp, String sortFilter, boolean subflow, int start, int count) throws MFException {
		return service.queryActivityInses(queryExp, sortFilter, subflow, start, count);
	}
}
