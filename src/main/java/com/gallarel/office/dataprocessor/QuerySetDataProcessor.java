/*
 * Builds a query condition for a QueryForm and then replaces user ids in the loaded rows with
 * display names. Status checkboxes default to everything except unapproved records. In query mode
 * with a command id, their values come from request parameters instead. For flow forms outside
 * mobile rendering, they become a subselect on flow business info. A session-issued
 * mQuerySetConditions value is Base64-decoded, trimmed of its outer characters and ANDed on. The
 * two-argument loadData runs the superclass load with that condition, then resolves createUser and
 * lastModifyUser ids in one name lookup.
 */
package com.gallarel.office.dataprocessor;

import com.gallarel.api.MFExecutionService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.container.ResourceContainer;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.AbstractDataProcessor;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.web.engine.util.Base64;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuerySetDataProcessor extends AbstractDataProcessor {

	public void loadData(Object dataProvider) {
		String condition = null;
		// "true" is the checked marker; every status flag below is compared against it.
		String checkedValue = "true";
		String flowRunningStatus = checkedValue;
		String flowCompleteStatus = checkedValue;
		String flowTerminateStatus = checkedValue;

		String unAproveStatus = "false";
		String approvePassStatus = checkedValue;
		String approveCancelStatus = checkedValue;

		String commandId = MFormContext.getParameter("matrix_command_id");
		String mIsQueryMode = MFormContext.getParameter("mIsQueryMode");
		// Request values are used only when both a non-blank command id and mIsQueryMode "true"
		// are present; a missing parameter becomes null, which never equals "true", so that status
		// is dropped.
		if( commandId != null && commandId.trim().length() > 0){
			if("true".equals(mIsQueryMode)){
				flowRunningStatus = MFormContext.getParameter("flowRunningStatus");
				flowCompleteStatus = MFormContext.getParameter("flowCompleteStatus");
				flowTerminateStatus = MFormContext.getParameter("flowTerminateStatus");

				unAproveStatus = MFormContext.getParameter("unAproveStatus");
				approvePassStatus = MFormContext.getParameter("approvePassStatus");
				approveCancelStatus = MFormContext.getParameter("approveCancelStatus");
			}
		}
		String mQueryCondition = MFormContext.getParameter("mQuerySetConditions");
		// only a condition that this session was given (FlowService.getQueryFilter), not one that the request writes
		Set issuedConditions = (Set)MFormContext.getSessionAttribute("mQuerySetConditions");
		if(issuedConditions == null || !issuedConditions.contains(mQueryCondition)){
			mQueryCondition = null;
		}

		QueryForm queryForm = (QueryForm)dataProvider;
		String entity = queryForm.getEntity();
		String formId = MFormContext.getParameter("formId");
		boolean isFlowForm = false;
		// A missing formId, or one not among the basic form ids, is treated as a flow form.
		if(formId != null && ResourceContainer.getBasicFormIds().contains(formId) == true){
			isFlowForm = false;
		}else{
			isFlowForm = true;
		}
		boolean isMobile = RenderKitUtils.isMobile();
		StringBuffer conditionBuf = new StringBuffer();
		if(isFlowForm && ! isMobile){
			// An entity containing "MQ" after its first character uses table and column names. Any
			// other entity, including one starting with "MQ", uses mapped entity and property
			// names.
			if(entity.indexOf("MQ") > 0){
				// The "1=2" seed lets each checked status be appended with " or ". With none
				// checked the inner clause is false and no rows match. Status 1 is always
				// excluded. Example: running and approve-pass checked give "(c_status<>1) and (
				// 1=2 or c_status = 2  or c_approve_Status = 1  )) ".
				conditionBuf.append(" m_biz_id in ( select c_uuid from mo_flow_biz_info where (c_status<>1) and ( 1=2 ");
				if(checkedValue.equals(flowRunningStatus)){
					conditionBuf.append(" or c_status = 2 ");
				}
				if(checkedValue.equals(flowCompleteStatus)){
					conditionBuf.append(" or c_status = 3 ");
				}
				if(checkedValue.equals(flowTerminateStatus)){
					conditionBuf.append(" or c_status = 5 ");
				}

				if(checkedValue.equals(unAproveStatus)){
					conditionBuf.append(" or c_approve_Status is null ");
				}

				if(checkedValue.equals(approvePassStatus)){
					conditionBuf.append(" or c_approve_Status = 1 ");
				}

				if(checkedValue.equals(approveCancelStatus)){
					conditionBuf.append(" or c_approve_Status = 0 ");
				}
				conditionBuf.append(" )) ");
			}else{
				conditionBuf.append(" mBizId in ( select uuid from office.flow.MoFlowBizInfo where (flowStatus<>1) and (1=2 ");

				if(checkedValue.equals(flowRunningStatus)){
					conditionBuf.append(" or flowStatus = 2 ");
				}
				if(checkedValue.equals(flowCompleteStatus)){
					conditionBuf.append(" or flowStatus = 3 ");
				}
				if(checkedValue.equals(flowTerminateStatus)){
					conditionBuf.append(" or flowStatus = 5 ");
				}

				if(checkedValue.equals(unAproveStatus)){
					conditionBuf.append(" or approveStatus is null ");
				}

				if(checkedValue.equals(approvePassStatus)){
					conditionBuf.append(" or approveStatus = 1 ");
				}

				if(checkedValue.equals(approveCancelStatus)){
					conditionBuf.append(" or approveStatus = 0 ");
				}
				conditionBuf.append(" )) ");
			}
		}

		// Mobile requests and basic forms leave the condition empty here.
		condition = conditionBuf.toString();
		if(mQueryCondition != null && mQueryCondition.trim().length() > 0){
			// After decoding, the first and last characters are dropped, so "XabcX" becomes "abc".
			mQueryCondition = Base64.decodeToString(mQueryCondition);
			mQueryCondition = mQueryCondition.substring(1,mQueryCondition.length() -1);
			// A status condition and a session condition are combined with AND; otherwise the
			// session condition stands alone.
			if (condition != null && condition.trim().length() > 0) {
				condition += " and (" + mQueryCondition + ") ";
			} else {
				condition = mQueryCondition;
			}
		}
		// Routes through the two-argument overload so the user-name mapping also runs.
		this.loadData(dataProvider,condition);

	}

	@Override
	public void loadData(Object dataProvider, String condition){
		// The superclass load fills the form data with the condition applied; the rest only
		// rewrites user fields.
		super.loadData(dataProvider, condition);
		if(dataProvider instanceof QueryForm){
			QueryForm queryForm = (QueryForm)dataProvider;
			// Ids from every row are collected, duplicates and nulls included, so a single
			// identity call covers the page.
			List userIds = new ArrayList();
			List<DataObject> dataList = (List<DataObject>)queryForm.getData();
			Iterator iter = dataList.iterator();
			while (iter.hasNext()) {
				DataObject value = (DataObject)iter.next();
				String createUserId = value.getString("createUser");
				String lastModifyUserId = value.getString("lastModifyUser");
				userIds.add(createUserId);
				userIds.add(lastModifyUserId);
			}

			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			Map mapping = service.getIdentityService().getUserIdAndNameMap(userIds);
			for (DataObject bizInfo :dataList){
				// replace user ids with display names
				String createUserId = bizInfo.getString("createUser");
				String lastModifyUserId = bizInfo.getString("lastModifyUser");
				// Null or blank ids are left as they are; an id absent from the mapping is
				// replaced by null.
				if (createUserId != null && createUserId.trim().length() > 0) {
					String createUserName = (String)mapping.get(createUserId);
					bizInfo.set("createUser",createUserName);
				}
				if (lastModifyUserId != null && lastModifyUserId.trim().length() > 0) {
					String lastModifyUserName = (String)mapping.get(lastModifyUserId);
					bizInfo.set("lastModifyUser",lastModifyUserName);
				}
			}
		}
	}
}
