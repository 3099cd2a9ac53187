/*
 * Serves the form property code editor pages: each handler only returns a fixed result name for
 * the CSS code, JavaScript code, referenced resource or component content page. Prototype scope
 * gives each request a fresh instance.
 */
package com.gallarel.form.admin.designer.action;

import com.gallarel.form.admin.common.action.BaseAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class FormPropertyCodeAction extends BaseAction {

	private static final long serialVersionUID = 360845111574265504L;

	public String loadCssCodePage() {

		return "loadCssCodePage";
	}

	public String loadJSCodePage() {
		return "loadJSCodePage";
	}

	public String loadReferResourcePage() {
		return "loadReferResourcePage";
	}

	public String loadCompContentPage() {
		return "loadCompContentPage";
	}
}
