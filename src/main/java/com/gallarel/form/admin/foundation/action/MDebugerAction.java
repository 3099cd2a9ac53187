/*
 * Backs the log info page: two actions only return the logInfoPage view name, while clearLogInfo
 * empties the MDebugger log and writes a small JSON reply itself.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MDebugger;

import java.io.IOException;
import java.io.PrintWriter;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class MDebugerAction extends BaseAction {
	private String content;

	public String loadLogInfoPage() {
		return "logInfoPage";
	}

	/**
	 * On failure the same {'message':true} reply is still written before the exception is rethrown
	 * in a RuntimeException; null is returned instead of a view name.
	 */
	public String clearLogInfo() {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			MDebugger.clearLogInfo();
			out.print("{'message':true}");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				out = response.getWriter();
				out.print("{'message':true}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}
		return null;
	}

	public String refreshLogInfo() {
		return "logInfoPage";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
