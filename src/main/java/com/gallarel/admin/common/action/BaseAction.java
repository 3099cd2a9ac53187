package com.gallarel.admin.common.action;

import com.gallarel.admin.utility.service.UtilityMgr;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.struts2.interceptor.SessionAware;

/**
 * Parent of the template and utility admin actions: the form admin action base (request, response)
 * plus the HTTP session's attributes, which Struts hands in, and the utility service that builds the
 * selection trees.
 */
public class BaseAction extends com.gallarel.form.admin.common.action.BaseAction implements SessionAware {

	protected Map<String, Object> session;

	@Resource(name = "utilityMgr")
	protected UtilityMgr utilityMgr;

	public void setSession(Map<String, Object> session) {
		this.session = session;
	}
}
