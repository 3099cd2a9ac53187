/*
 * Declares the service that saves a user's answers to survey questions, taken from the HTTP
 * request.
 */
package com.gallarel.office.investigation.service;

import javax.servlet.http.HttpServletRequest;

public interface InvestigationManager
{

	/**
	 * 保存用户答题项
	 * @param request
	 */
	void saveInvestigationQuestion(HttpServletRequest request);
}
