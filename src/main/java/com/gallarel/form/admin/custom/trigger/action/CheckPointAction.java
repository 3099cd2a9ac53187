/*
 * Answers a request with JSON listing the activities of the process definition named by the flowId
 * parameter, read through the ExecutionService stored in the session. Activities named 开始 (start)
 * and 结束 (end) are left out, each other activity becomes an id/name row, and the text is written
 * straight to the response.
 */
package com.gallarel.form.admin.custom.trigger.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.engine.foundation.domain.ActivityTmplVO;

import java.io.PrintWriter;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class CheckPointAction extends BaseAction {
	
	public String getPointList() {
		String processDid = request.getParameter("flowId");
		MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
		List<ActivityTmplVO> list = service.getTemplateService().getActivityTmplsByPDID(processDid);
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		buffer.append("\"total\":");
		buffer.append("\"\"");
		buffer.append(",");
		buffer.append("\"rows\":[");
		// With a null or empty list no rows are added, so the reply is {"total":"","rows":[]}.
		if (list != null && list.size() > 0) {
			ActivityTmplVO atvo = null;

			for (int i = 0; i < list.size(); i++) {
				atvo = list.get(i);
				
				if("开始".equals(atvo.getName()) || "结束".equals(atvo.getName())){
					continue;
				}
				
				String id = atvo.getAdid();
				String name = atvo.getName();

				buffer.append("{" + "\"id\":\""
						+ id + "\",");

				buffer.append("\"name\":\""
						+ name + "\"}");
				buffer.append(",");
			}
		}
		// Each row is followed by a comma, so the last one is cut here; with two rows "{..},{..},"
		// becomes "{..},{..}". An empty list ends with '[' and is left as it is.
		if(buffer.charAt(buffer.length()-1)==','){
			buffer=buffer.deleteCharAt(buffer.length()-1);
		}
		buffer.append("]}");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
