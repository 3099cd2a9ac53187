/*
 * Maps menu commands to view names. The requirement, development, implement and customize commands
 * also set the MFormContext phase id to 1, 2, 3 and 4, and the tree commands copy non-blank
 * rootCode and processType parameters plus the current user id into request attributes for the
 * view.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class MenuAction extends BaseAction {
	public String forward() {
		String command = request.getParameter("command");

		// Blank means null or only whitespace; such values are left out rather than set as empty
		// attributes.
		if ("requirement".equals(command)) {
			MFormContext.setPhaseId(1);
			String rootCode = request.getParameter("rootCode");
			if (rootCode != null && rootCode.trim().length() > 0) {
				request.setAttribute("rootCode", rootCode);
			}
			String processType = request.getParameter("processType");
			if (processType != null && processType.trim().length() > 0) {
				request.setAttribute("processType", processType);
			}
			// MFormContext.getUser must return a user here, as its id is read with no null check.
			MFUser curUser = MFormContext.getUser();
			String userId = curUser.getUserId();
			request.setAttribute("userId", userId);
			return "catalogTree";
		} else if ("development".equals(command)) {
			MFormContext.setPhaseId(2);
			return "developTree";
		} else if ("implement".equals(command)) {
			MFormContext.setPhaseId(3);
			String rootCode = request.getParameter("rootCode");
			if (rootCode != null && rootCode.trim().length() > 0) {
				request.setAttribute("rootCode", rootCode);
			}
			String processType = request.getParameter("processType");
			if (processType != null && processType.trim().length() > 0) {
				request.setAttribute("processType", processType);
			}
			MFUser curUser = MFormContext.getUser();
			String userId = curUser.getUserId();
			request.setAttribute("userId", userId);
			return "catalogTree";
		} else if ("customize".equals(command)) {
			MFormContext.setPhaseId(4);

			String rootCode = request.getParameter("rootCode");
			if (rootCode != null && rootCode.trim().length() > 0) {
				request.setAttribute("rootCode", rootCode);

			}
			String processType = request.getParameter("processType");
			if (processType != null && processType.trim().length() > 0) {
				request.setAttribute("processType", processType);
				request.getSession().setAttribute("processType", processType);
			}
			MFUser curUser = MFormContext.getUser();
			String userId = curUser.getUserId();
			request.setAttribute("userId", userId);

			return "customizeH5";
		} else if ("insMgr".equals(command)) {
			return "insMgr";
		} else if ("calendarMgr".equals(command)) {
			return "calendarMgr";
		} else if ("codeMgr".equals(command)) {
			return "h5CodeMgr";
		} else if ("skinMgr".equals(command)) {
			String skinValue = request.getParameter("skinValue");
			if (skinValue != null && skinValue.trim().length() > 0) {
				try {
					response.getWriter().write("true");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "none";
		} else if ("serialNumMgr".equals(command)) {
			return "serialNumMgr";
		} else if ("orgMgr".equals(command)) {
			return "orgMgr";
		} else if ("roleMgr".equals(command)) {
			return "roleMgr";
		} else if ("functionMgr".equals(command)) {
			return "functionMgr";
		} else if ("functionOfUser".equals(command)) {
			return "functionOfUser";
		}
        // Unknown or missing commands return none, the same result the skin command gives.
        return "none";
		
	}
}
