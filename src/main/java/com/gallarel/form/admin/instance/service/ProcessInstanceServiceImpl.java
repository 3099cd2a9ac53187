/*
 * Implements the process-instance admin operations as guarded pass-throughs to the supplied
 * MFExecutionService and its instance history service. Most methods first check that the service
 * is non-null and the id non-blank, returning null or doing nothing otherwise. List operations
 * apply the single-id engine call to each element in order, within the method's Spring
 * transaction. The history activity lookup builds its own where clause.
 */
package com.gallarel.form.admin.instance.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ProcessData;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.domain.BasicPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProcessInstanceServiceImpl implements ProcessInstanceService {
	/**
	 * 获取流程实例
	 */
	public ProcessInstance getProcessInsById(MFExecutionService orgService, String procInsId) throws Exception {
		// Null when orgService is null or the id is null or blank, so the engine is only called
		// with a non-blank id.
		ProcessInstance procIns = null;
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			procIns = orgService.getProcessInsById(procInsId);
		}
		return procIns;
	}

	public ProcessData getProcessInsData(MFExecutionService orgService, String procInsId) throws Exception {
		ProcessData procData = null;
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			procData = orgService.getProcessInsData(procInsId);
		}
		return procData;
	}

	public List getActivtityInsesByProcInsId(MFExecutionService orgService, String procInsId) throws Exception {
		List list = null;
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			list = orgService.getActivityInsesByProcInsId(procInsId);
		}
		return list;
	}

	public void upgradeProcessInstance(MFExecutionService orgService,String procInsId, String ptid) throws Exception {
		// Only the service is checked here; procInsId and ptid reach upgradeProcessInstance as
		// given.
		if( orgService != null ) {
			orgService.upgradeProcessInstance(procInsId, ptid);
		}
	}

	public void deleteProcessIns(MFExecutionService orgService, List procInsIds) throws Exception {
		if( orgService != null && procInsIds != null && procInsIds.size() > 0 ) {
			Iterator iter = procInsIds.iterator();
			while(iter.hasNext()) {
				// Elements become ids through toString and are deleted one by one. An exception
				// stops the loop at that element.
				String procInsId = iter.next().toString();
				orgService.deleteProcessInstance(procInsId);
			}
		}
	}

	public void updateProcessInsPriority(MFExecutionService orgService, String procInsId,int priority) throws Exception {
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			orgService.updateProcessInsPriority(procInsId,priority);
		}
	}
	
	public void terminateProcessIns(MFExecutionService orgService,List procInsIds) {
		if( orgService != null && procInsIds != null && procInsIds.size() > 0 ) {
			Iterator iter = procInsIds.iterator();
			while(iter.hasNext()) {
				String procInsId = iter.next().toString();
				orgService.terminateProcessIns(procInsId);
			}
		}
	}

	public Page queryProcessInses(MFExecutionService orgService, String where, String sortFilter,int pageStartIndex, int pageSize) throws Exception {
		if( orgService != null ) {
			Page procInsPage = null;
			// A negative pageSize fetches all matches unpaged and wraps them in one BasicPage
			// whose counts are the list size, with a null list counted as empty. Otherwise the
			// engine pages.
			if( pageSize < 0 ) {
				List insList = orgService.queryProcessInses(where,sortFilter, false);
				if( insList == null ) {
					insList = new ArrayList();
				}
				procInsPage = new  BasicPage(insList,pageStartIndex,insList.size(),insList.size());
			} else {
				procInsPage = orgService.queryProcessInses(where,sortFilter,false, pageStartIndex, pageSize);
			}
			
			return procInsPage;
		}
		// A null orgService gives null, not an empty page.
		return null;
	}

	public void suspendProcessIns(MFExecutionService orgService, String procInsId,boolean isDeep) throws Exception {
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			orgService.suspendProcessIns(procInsId,isDeep);
		}
	}

	public void resumeProcessIns(MFExecutionService orgService, String procInsId,boolean isDeep) throws Exception {
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			orgService.resumeProcessIns(procInsId,isDeep);
		}
	}

	public Page queryHistoryProcessInses(MFExecutionService orgService, String where, String sortFilter, int pageStartIndex, int pageSize) throws Exception {
		if( orgService != null ) {
			Page procInsPage = null;
			if( pageSize < 0 ) {
				List insList = orgService.getInstanceHistoryService().queryHistoryProcessInses(where,sortFilter, false);
				if( insList == null ) {
					insList = new ArrayList();
				}
				procInsPage = new BasicPage(insList,pageStartIndex,insList.size(),insList.size());
			} else {
				procInsPage = orgService.getInstanceHistoryService().queryHistoryProcessInses(where,sortFilter, false, pageStartIndex, pageSize);
			}
			return procInsPage;
		}
		return null;
	}
	
	public ProcessInstance getHistoryProcessInsById(MFExecutionService orgService, String procInsId) throws Exception {
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			return orgService.getInstanceHistoryService().getHistoryProcessInsById(procInsId);
		}
		return null;
	}
	
	public ProcessData getHistoryInstanceData(MFExecutionService orgService,
			String procInsId) throws Exception {
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			return orgService.getProcessInsData(procInsId);
		}
		return null;
	}
	
	public List getHistoryActivityInsById(MFExecutionService orgService, String procInsId) throws Exception {
		if( orgService != null && procInsId != null && procInsId.trim().length() > 0 ) {
			// Builds " (PROCESS_INS_ID='…') " with quotes doubled by quoteLiteral, so id a'b gives
			// (PROCESS_INS_ID='a''b'). No sort filter is passed, and the third argument is true
			// where the paged queries pass false.
			StringBuilder where = new StringBuilder();
			where.append(" (PROCESS_INS_ID='").append(quoteLiteral(procInsId)).append("') ");
				
			return orgService.getInstanceHistoryService().queryHistoryActivtityInses(where.toString(), null, true);
		}
		return null;
	}

	/**
	 * Doubles each single quote so the value stays inside one quoted SQL literal.
	 */
	private static String quoteLiteral(String value) {
		return value.replace("'", "''");
	}
}
