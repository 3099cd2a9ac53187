/*
 * Serves a process designer's edit-info request by writing a tree-node string for one unit of one
 * activity straight to the response. The workflow package is read from the session, or loaded by a
 * fixed template id and cached there on first use. The activity is then looked up either directly
 * in the process or inside an activity set, depending on which container the request names.
 */
package com.gallarel.form.admin.entreflow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.process.WorkflowProcess;

import java.io.PrintWriter;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class DetailEditInfoAction extends BaseAction {

	/**
	 * Output is written only when the model resolves and the type parameter is non-blank;
	 * otherwise the response body stays empty.
	 */
	public String getEditInfoByUnit() {
		String unitId = request.getParameter("root");
		MFormContext.getParameter("activityId");
		WorkflowProcess model = this.getProcessModel();

		if (model != null) {
			Activity activity = this.getActivity();
			try {
				PrintWriter out = response.getWriter();

				ProcessDesignerUnitEditInfoHelper proUnitInfoHelper = new ProcessDesignerUnitEditInfoHelper();
				String type = request.getParameter("type");
				if (type != null && type.trim().length() > 0) {
					String treeNodeStr = proUnitInfoHelper
							.getProcessTreeEditInfoByUnit(type, activity, unitId);
					out.write(treeNodeStr);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Returning null means no view is rendered; the response body written above is the whole
		// reply.
		return null;
	}

	protected WorkflowProcess getProcessModel() {
		// 取得流程
		WorkflowPackage workflowPkg = (WorkflowPackage) request.getSession()
				.getAttribute(ActionConstants.FLOW_MODEL);
		// Later calls in the same session reuse the cached package, so getActivity's second call
		// to getProcessModel costs no reload.
		if (null == workflowPkg) {
			MFExecutionService util = (MFExecutionService) request.getSession()
					.getAttribute("ExecutionService");
			workflowPkg = util.getTemplateService().getPkgTemplate(
					"19457b00-209c-4e74-a43c-eff5dc3eea4c");
			request.getSession().setAttribute(ActionConstants.FLOW_MODEL, workflowPkg);
		}

		// Only the first key of the process map is used, so with several processes the choice
		// depends on that map's iteration order.
		String pdid = (String) workflowPkg.getWorkflowProcesses().keySet().iterator()
				.next();
		return workflowPkg.getWorkflowProcess(pdid);
	}

	private Activity getActivity() {
		String id = request.getParameter("activityId");
		String containerId = request.getParameter("containerId");
		request.getParameter("processdid");
		WorkflowProcess model = this.getProcessModel();

		Activity activity = null;
		// When containerId equals the process id, the activity is a top-level one; any other value
		// is taken as the id of an activity set holding it.
		if (model.getId().equals(containerId)) {
			activity = model.getActivity(id);
		} else {
			ActivitySet set = model.getActivitySet(containerId);
			activity = set.getActivity(id);
		}
		return activity;
	}

}
