// Stand-in for the platform client's base Struts action: the same thing as the program's
// com.gallarel.form.admin.common.action.BaseAction, which it extends, with the Ajax reply marks of
// the program's CommonUtil.
package com.gallarel.client.common.action;

import com.gallarel.form.admin.common.utils.CommonUtil;

public class BaseAction extends com.gallarel.form.admin.common.action.BaseAction {
	private static final long serialVersionUID = 1L;

	protected String writeAjaxStart() {
		return CommonUtil.writeAjaxStart();
	}

	protected String writeAjaxEnd() {
		return CommonUtil.writeAjaxEnd();
	}
}
