/*
 * Republishes a form in state 1: it clears the publish data and saves the state, reloads the model
 * and marks it published, then stamps the current time and user, assigns a new random ftid and
 * saves info and model together. Blank uuids and other states change nothing.
 */
package com.gallarel.form.admin.security.action;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.model.form.FormModel;

import java.util.UUID;

public class SecurityUtil {
	
	public static void restPublish(FormInfoService formInfoService,String formUuid,String entity){
		// A null formUuid throws here.
		if(!formUuid.isEmpty()&&formUuid.trim().length()>0){
			FormModel model = null;
			FormInfo formInfo = formInfoService.getFormInfoByUuid(formUuid);
			if(formInfo.getState().intValue()==1){
				formInfo.setPublishedDate(null);
				formInfo.setPublishedUser(null);
				formInfo.setOperator(null);
				formInfoService.updateFormState(formInfo);
			    model = formInfoService.getFormModelByFormTmplId(formUuid, entity);
				model.setPublished(true);
				formInfo.setPublishedDate(CommonUtil.getCurTimestamp());
				formInfo.setPublishedUser(CommonUtil.getCurUser());
				formInfo.setOperator(null);
				UUID uuid=UUID.randomUUID();
				formInfo.setFtid(uuid.toString());
				formInfoService.updateFormStateAndFormModel(formInfo, model,entity);
			}
		}
	}
}
