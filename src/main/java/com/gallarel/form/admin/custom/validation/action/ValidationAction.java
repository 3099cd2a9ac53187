/*
 * Builds the list of validators shown before editing. It takes the FormModel kept in the HTTP
 * session and copies each of its validations into a new Validation, with blank fields turned into
 * empty strings. It then hands that list to the page as the "validations" request attribute and
 * returns the "validSet" result.
 */
package com.gallarel.form.admin.custom.validation.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.admin.custom.validation.model.Validation;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 返回页面编辑之前的验证器列表的信息
 */
@Controller("ValidationAction")
@Scope("prototype")
public class ValidationAction extends BaseAction {	

	public String getValidationList() {
		FormModel model = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		List<Validation> validationList = model.getValidations();
		Formula formula = new Formula();
		List<Validation> validations = new ArrayList<Validation>();
		for(Validation validation : validationList) {
			String adValidation = validation.getAdValidation();
			String validAlert = validation.getValidAlert();
			Validation valid = new Validation();
			// A null or whitespace-only expression becomes "", so the page never gets null.
			// Otherwise the stored text goes through Formula.convertValueToText, and the page
			// shows that converted form rather than the raw value.
			if(adValidation != null && adValidation.trim().length() > 0) {
				valid.setAdValidation(formula.convertValueToText(adValidation));
			} else {
				valid.setAdValidation("");
			}
			if(validAlert != null && validAlert.trim().length() > 0) {
				valid.setValidAlert(validAlert);
			} else {					
				valid.setValidAlert("");
			}
			validations.add(valid);
		}		
		request.setAttribute("validations", validations);
		return "validSet";
	}
	
}
