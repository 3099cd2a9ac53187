/*
 * Collects, for each target form id, the target-form fields that the session form's triggers
 * already write to, taking the toId of every condition and copy mapping of each trigger.
 */
package com.gallarel.form.admin.custom.helper;

import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.model.form.FormModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormReleHelper {
	/**
	 * 遍历出触发器中已经使用过的目标表单字段
	 */
	public Map<String, Set<String>> getReleField() throws Exception {
		FormModel formModel = CommonHelper.getFormModel();
		Map<String, Set<String>> usedFieldMap = new HashMap<String, Set<String>>();// 保存被使用的字段
		List<FormTrigger> triggerList = formModel.getTriggers();
		// Each trigger and both of its mapping lists must be non-null. A trigger with a blank
		// target id or no mappings adds nothing, and a later trigger for the same target form
		// replaces the earlier trigger's set.
		for (FormTrigger trigger : triggerList) {
			String fdid = trigger.getTargetFormId();
			Set<String> fieldSet = new HashSet<String>();
			List<DataMapping> conditionList = trigger.getConditionCopyList();
			List<DataMapping> copyList = trigger.getCopyList();
			if (conditionList.size() > 0) {
				for (DataMapping dataMapping : conditionList) {
					fieldSet.add(dataMapping.getToId());
				}
			}
			if (copyList.size() > 0) {
				for (DataMapping dataMapping : copyList) {
					fieldSet.add(dataMapping.getToId());
				}
			}
			if (fdid != null && fdid.length() > 0 && fieldSet.size() > 0) {
				usedFieldMap.put(fdid, fieldSet);
			}
		}
		formModel.getInMappings();
		return usedFieldMap;
	}
}
