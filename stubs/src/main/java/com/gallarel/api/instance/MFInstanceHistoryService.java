/* Stand-in for the workflow engine (not in this repository): MFInstanceHistoryService, written from its callers. */
package com.gallarel.api.instance;

import com.gallarel.api.MFException;
import com.gallarel.api.util.Page;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import java.util.List;

public interface MFInstanceHistoryService {
	ProcessInstance getHistoryProcessInsById(String piid) throws MFException;
	ActivityInstance getHistoryActivityInsById(String aiid) throws MFException;
	List queryHistoryProcessInses(String queryExp, String sortFilter, boolean subflow) throws MFException;
	Page queryHistoryProcessInses(String queryExp, String sortFilter, boolean subflow, int start, int count) throws MFException;
	List queryHistoryActivtityInses(String queryExp, String sortFilter, boolean subflow) throws MFException;
	Page queryHistoryActivtityInses(String queryExp, String sortFilter, boolean subflow, int start, int count) throws MFException;
}
