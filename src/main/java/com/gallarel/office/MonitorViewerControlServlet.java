/*
 * Steps a workflow process instance forward or back on request and returns the resulting state as
 * JSON. Each call reads pdid, step, piid and aiid, takes the execution service from the session,
 * and loads processContent.properties (GBK) to map "pdid-adid" keys to descriptions. A step of
 * "start" creates and starts a new instance. "back" reverses the open task or, when none is open,
 * restarts the given activity. Any other step completes the open task. The open task is then
 * queried again, and its transitions become button names alongside its description and the piid.
 */
package com.gallarel.office;

import com.google.gson.Gson;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.api.template.activity.AvailableTransition;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorViewerControlServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private MFExecutionService service;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String pdid = request.getParameter("pdid");
		String step = request.getParameter("step");
		String piid = request.getParameter("piid");
		String aiid = request.getParameter("aiid");
		// The session must hold this service; the request cannot proceed without it.
		MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
		//加载流程描述配置文件:模板ID-活动ID=描述
		Properties properties = new Properties();
		// The file is reloaded on every request, and the stream is closed by try-with-resources.
		try (InputStream in = MonitorViewerControlServlet.class.getClassLoader().getResourceAsStream("processContent.properties")) {
			properties.load(new InputStreamReader(in,"gbk"));
		}
		//json对象
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		//按钮名-MAP
		Map<String, String> nameMap = new LinkedHashMap<String, String>();
		//启动流程
		if("start".equals(step)){
			ReadWriteContainer input = service.getProcessInContainer(pdid);
			// From here on, piid refers to the newly created instance.
			piid = service.createAndStartProcessInstance(pdid, input);
		}else{
			List tasks = this.getTasksByPiid(service, piid);
			if(!tasks.isEmpty()){
				// Only the first open task is acted on.
				Task task = (Task) tasks.get(0);
				List<AvailableTransition> transitions = service.getAvailableTransitionsOfAct(piid, task.getPtid(), task.getAdid(), null);
				for (AvailableTransition availableTransition : transitions) {
					String tdid = availableTransition.getTdid();
					// "back" exits on the first transition, so it runs once whatever the
					// transitions are, and only if at least one transition exists.
					if("back".equals(step)){//回退
						service.gobackTask(task.getTaskId());
						service.deleteActivityInstance(task.getAiid());
						break;
					}else if(step!=null && (step.equals(tdid) || "next".equals(step))){
						service.claimTask(task.getTaskId());
						PotentialOwners owner = new PotentialOwners();
						owner.addUser(task.getUserId());
						service.completeTask(task.getTaskId(), tdid, owner);
						break;
					}
				}
				jsonMap.put("aiid", task.getAiid());
			}else if("back".equals(step)){
				ProcessInstance procIns = service.getProcessInsById(piid);
				// The restart is attempted only when the process status value is 3.
				if(procIns.getStatus().getValue() == 3){
					service.forceRestartActIns(aiid);
					// Finds the activity instance created from aiid and deletes the first match.
					List<ActivityInstance> actInses = service.queryActivityInses("from_act_ins_id='"+escapeLiteral(aiid)+"'" ,null, false);
					if(actInses.size() > 0){
						service.deleteActivityInstance(actInses.get(0).getAiid());
					}
				}
			}
			// Every step except "start" offers a back button, and the LinkedHashMap keeps it
			// first.
			nameMap.put("back", "上一步");
		}
		List nextTasks = this.getTasksByPiid(service, piid);
		String value = "无描述";
		if(!nextTasks.isEmpty()){
			Task nextTask = (Task) nextTasks.get(0);
			List<AvailableTransition> transitions = service.getAvailableTransitionsOfAct(piid,
					nextTask.getPtid(), nextTask.getAdid(), null);
			for (AvailableTransition availableTransition : transitions) {
				String name = availableTransition.getName();
				String tdid = availableTransition.getTdid();
				// All unnamed transitions collapse into the single "next" key, matching how "next"
				// is handled above.
				if(name != null && !"".equals(name)){
					nameMap.put(tdid, name);
				}else{
					nameMap.put("next", "下一步");
				}
			}
			//描述
			String key = nextTask.getPdid()+"-"+nextTask.getAdid();
			// The "无描述" fallback remains when no task is open or the key is missing.
			value = properties.getProperty(key, value);
		}
		jsonMap.put("content", value);
		jsonMap.put("btnNameMap", nameMap);
		jsonMap.put("piid", piid);
		Gson json = new Gson();
		String jsonString = json.toJson(jsonMap);
		response.setContentType("application/json; charset=utf-8");
		PrintWriter out = response.getWriter();
		out.write(jsonString);
		out.close();
	}
	
	private List getTasksByPiid(MFExecutionService service, String piid) {
		// Only tasks with STATUS 1 or 2 are counted as open.
		String filter = " PROCESS_INS_ID='"+escapeLiteral(piid)+"' AND (STATUS =1 OR STATUS=2) ";
		return service.queryTasks(filter,null, false);
	}

	private static String escapeLiteral(String value) {
		// Doubles single quotes so the id stays one SQL literal: a'b becomes a''b. Null is passed
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
