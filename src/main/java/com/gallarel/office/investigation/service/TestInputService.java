/*
 * Sets the request attribute input001 to "0" when the request parameter input001 is null or empty,
 * and to "1" otherwise.
 */
package com.gallarel.office.investigation.service;

import com.gallarel.form.api.MFormContext;

public class TestInputService {
	public void test(){
		String id = MFormContext.getParameter("input001");
		if(id==null||id.isEmpty()){
			MFormContext.setRequestAttribute("input001", "0");
		}else{
			MFormContext.setRequestAttribute("input001", "1");
		}
	}
}
