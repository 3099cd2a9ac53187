/*
 * Handles the form-engine work for business-form requests, choosing a branch from request
 * parameters. The first branch is Ajax validation, which runs expression and uniqueness checks and
 * writes the verdict to the response. Next comes data-in mapping conversion, then select-map
 * handling, then deleting, adding or copying repeat-section rows. Branches that need submitted
 * values first call FormAction.initPageVaribles, then run the restore-view, apply-request-values,
 * process-validations and update-model phases in that order. This fills the model before the
 * data-list helpers act. clearReadyBizFormData separately drops flow-supplied input mappings for
 * one specific form.
 */
package com.gallarel.office.custom.form;

import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormAction;
import com.gallarel.form.engine.datamapping.IDataInMappingConvert;
import com.gallarel.form.engine.datamapping.IDataListHelper;
import com.gallarel.form.engine.datamapping.UniqueValidateHelper;
import com.gallarel.form.engine.trigger.FlowFormHelper;
import com.gallarel.form.faces.lifecycle.ApplyRequestValuesPhase2;
import com.gallarel.form.faces.lifecycle.ProcessValidationsPhase2;
import com.gallarel.form.faces.lifecycle.RestoreViewPhase2;
import com.gallarel.form.faces.lifecycle.UpdateModelValuesPhase2;
import com.gallarel.form.model.form.FormModel;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class BizFormHelper {
	public void initBizForm(ServletRequest request, ServletResponse response, MFacesContext context, FormModel model) throws Exception {
		// Validation runs only when both m_isFormValidate and validateFlag equal "true", ignoring
		// case. It is checked before every other branch and always returns.
		String isFormValidate = request.getParameter("m_isFormValidate");
		String validateFlag = request.getParameter("validateFlag");
		// ajax表单校验请求
		if ("true".equalsIgnoreCase(isFormValidate) && "true".equalsIgnoreCase(validateFlag)) {
			// 查询主键,若有主键，进行唯一性校验
			String unionPK = model.getUnionPK();
			// The flag stays true when no AdValidation expression is set, so the uniqueness check
			// decides alone.
			Boolean flag = true;
			ExpressionHelper expressionHelper = new ExpressionHelper();
			// 查询出表达式,若有表达式进行表达式校验
			String validStr = model.getAdValidationRunStr();
			// If there is neither a validation run string nor a union primary key, the method
			// answers "true" without running any lifecycle phase.
			if ((validStr == null || validStr.trim().length() == 0) && (unionPK == null || unionPK.trim().length() == 0)) {
				response.getWriter().write("true");
				return;
			}
			// 初始化页面数据
			FormAction action = new FormAction();
			action.initPageVaribles();
			// 依次执行各生命周期阶段，将请求值更新到模型
			RestoreViewPhase2 restoreView = new RestoreViewPhase2();
			restoreView.execute(context);
			ApplyRequestValuesPhase2 applyRequestValues = new ApplyRequestValuesPhase2();
			applyRequestValues.execute(context);
			ProcessValidationsPhase2 processValidations = new ProcessValidationsPhase2();
			processValidations.execute(context);
			UpdateModelValuesPhase2 updateModelValues = new UpdateModelValuesPhase2();
			updateModelValues.execute(context);
			// 校验表达式
			if ("true".equalsIgnoreCase(isFormValidate) && (model.getAdValidation() != null && model.getAdValidation().trim().length() > 0)) {
				// The expression result string is turned into the Boolean flag. A null flag is
				// treated as a failure below.
				String firstConditionValue = expressionHelper.getConditionResult(model.getAdValidation());
				flag = ExpressionHelper.getFlag(firstConditionValue);
			}
			if (flag != null && flag) {
				UniqueValidateHelper uniqueHelper = new UniqueValidateHelper();
				String result = uniqueHelper.validateUnique();
				// An empty result from the uniqueness check means success and is sent as "true".
				// Any other text is sent back as the message.
				if (result.trim().length() == 0) {
					response.getWriter().write("true");
				} else {
					response.getWriter().write(result);
				}
			} else {
				// On failure, the message uses ValidAlert when it is non-blank and falls back to
				// the validation run string otherwise.
				String validAlert = model.getValidAlert();
				if (validAlert != null && validAlert.trim().length() > 0) {
					validStr = validAlert;
				}
				response.getWriter().write("表单校验失败:" + validStr);
			}
			// 校验方法结束
			return;
		}
		String selectMap = request.getParameter("m_selectMap");
		// Mapping conversion runs here for every non-Ajax request unless m_selectMap is "true".
		// The select-map branch below does its own conversion, so conversion is never done twice.
		if (!(AjaxUtils.isAjaxRequest(context) || "true".equals(selectMap)))
		{
			IDataInMappingConvert converter = (IDataInMappingConvert) MFormContext.getService("dataInMappingConvert");
			converter.convertDataInMapping();
		}
		// This check uses equals, so m_selectMap must be exactly lowercase "true". After the
		// phases, the data-list helper performs the select mapping.
		if ("true".equals(selectMap)) {
			IDataInMappingConvert converter = (IDataInMappingConvert) MFormContext.getService("dataInMappingConvert");
			converter.convertDataInMapping();
			FormAction action = new FormAction();
			action.initPageVaribles();
			
			// 依次执行各生命周期阶段，将请求值更新到模型
			RestoreViewPhase2 restoreView = new RestoreViewPhase2();
			restoreView.execute(context);
			ApplyRequestValuesPhase2 applyRequestValues = new ApplyRequestValuesPhase2();
			applyRequestValues.execute(context);
			ProcessValidationsPhase2 processValidations = new ProcessValidationsPhase2();
			processValidations.execute(context);
			UpdateModelValuesPhase2 updateModelValues = new UpdateModelValuesPhase2();
			updateModelValues.execute(context);
			
			
			IDataListHelper dataListHelper = (IDataListHelper) MFormContext.getService("dataListHelper");
			dataListHelper.selectDataMappingOperate();
			return;
		}
		/*
		 * ajax 删除重复节
		 */
		String delRepeatSection = request.getParameter("delRepeatSection");
		// Deleting a row needs no lifecycle phases; the helper works directly on the current
		// context.
		if ("true".equalsIgnoreCase(delRepeatSection)) {
			IDataListHelper dataListHelper = (IDataListHelper) MFormContext.getService("dataListHelper");
			dataListHelper.delRowOperate();
			return;
		}
		/*
		 * ajax 新增或复制重复节
		 */
		String newRepeatSection = request.getParameter("getNewRepeatSection");
		String addOrCopy = request.getParameter("addOrCopy");
		// getNewRepeatSection "true" with addOrCopy other than "copy", including a missing one,
		// means add. The next branch handles "copy". initSubmitForm runs after the phases in both
		// branches.
		if("true".equalsIgnoreCase(newRepeatSection) && !"copy".equals(addOrCopy)){
			/*
			 * ajax新增数据
			 */
			FormAction action = new FormAction();
			action.initPageVaribles();
			// 依次执行各生命周期阶段，将请求值更新到模型
			RestoreViewPhase2 restoreView = new RestoreViewPhase2();
			restoreView.execute(context);
			ApplyRequestValuesPhase2 applyRequestValues = new ApplyRequestValuesPhase2();
			applyRequestValues.execute(context);
			ProcessValidationsPhase2 processValidations = new ProcessValidationsPhase2();
			processValidations.execute(context);
			UpdateModelValuesPhase2 updateModelValues = new UpdateModelValuesPhase2();
			updateModelValues.execute(context);
			action.initSubmitForm();
			IDataListHelper dataListHelper = (IDataListHelper) MFormContext.getService("dataListHelper");
			String isAddMulti = request.getParameter("isAddMulti");
			// isAddMulti exactly "true" adds several rows with data. Otherwise one row is added in
			// "add" mode.
			if("true".equals(isAddMulti)){
				dataListHelper.addRowsWithDataOperate();
			} else {
				dataListHelper.addRowOperate("add");
			}
			return;
		}else if(("true".equalsIgnoreCase(newRepeatSection)) && ("copy".equals(addOrCopy))){/*
			 * ajax复制数据
			 */
			FormAction action = new FormAction();
			action.initPageVaribles();
			// 依次执行各生命周期阶段，将请求值更新到模型
			RestoreViewPhase2 restoreView = new RestoreViewPhase2();
			restoreView.execute(context);
			ApplyRequestValuesPhase2 applyRequestValues = new ApplyRequestValuesPhase2();
			applyRequestValues.execute(context);
			ProcessValidationsPhase2 processValidations = new ProcessValidationsPhase2();
			processValidations.execute(context);
			UpdateModelValuesPhase2 updateModelValues = new UpdateModelValuesPhase2();
			updateModelValues.execute(context);
			action.initSubmitForm();
			IDataListHelper dataListHelper = (IDataListHelper) MFormContext.getService("dataListHelper");
			dataListHelper.addRowOperate("copy");
			return;
		}
	}
	
	public void clearReadyBizFormData(ServletRequest request, ServletResponse response, MFacesContext context, String formDid, FormModel model)
	{
		// Only non-Ajax requests are cleared. The cleanup runs only for the form id
		// "CreateSynProcess" when pdid is not "defaultFlow", and a missing pdid also counts as not
		// "defaultFlow".
		if (!AjaxUtils.isAjaxRequest(context))
		{
			//CreateSynProcess表修改表单需要清理流程传递过来的值
			request.getParameter("formId");
			String pdid = request.getParameter("pdid");
			if ("CreateSynProcess".equals(formDid) && !"defaultFlow".equals(pdid)) {
				//清除从流程带入的输入映射数据
				String mFlowBizId = request.getParameter("mFlowBizId");
				FlowFormHelper flowHelper = new FlowFormHelper();
				flowHelper.clearInMappingItems(model , mFlowBizId);
			}
		}
	}
}
