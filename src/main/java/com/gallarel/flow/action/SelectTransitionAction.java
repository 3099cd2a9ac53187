/*
 * Spring controller action, prototype-scoped, that reads the pdid, ptid, adid, aiid and piid
 * request parameters and returns the "selectTransition" view. It also holds a helper that queries
 * the tasks of a process instance whose status is 1 or 2.
 */
package com.gallarel.flow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.template.activity.AvailableTransition;
import com.gallarel.client.common.action.BaseAction;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives a new instance each time Spring supplies the bean.
 */
@Controller   
@Scope(value = "prototype")   
public class SelectTransitionAction extends BaseAction
{
	private static final long serialVersionUID = 1L;
	
	public String turn2TransitionPage()
	{
		String pdid = request.getParameter("pdid");
		String ptid = request.getParameter("ptid");
		String adid = request.getParameter("adid");
		String aiid = request.getParameter("aiid");
		String piid = request.getParameter("piid");
		
		MFExecutionService service = (MFExecutionService) request
				.getSession().getAttribute("ExecutionService");
		
		// The session's transition lists are read only when pdid is non-blank.
		if (pdid != null && pdid.trim().length() > 0)
		{
			List<AvailableTransition> transitions = (List<AvailableTransition>) request.getSession().getAttribute("transitions");
			
			List allTransitions = (List) request.getSession().getAttribute("allTransitionsInfo");
		}

		// The same view name is returned whatever the parameters are.
		return "selectTransition";
	}
	
	private List getTasksByPiid(MFExecutionService service,String piid){
		// escape quotes so the id cannot break out of the filter literal
		String safePiid = piid == null ? null : piid.replace("'", "''");
		// The filter selects the instance's tasks whose STATUS is 1 or 2.
		String filter = " PROCESS_INS_ID='" + safePiid
				+ "' AND (STATUS =1 OR STATUS=2) ";
		return service.queryTasks(filter, null, false);
	}
}
