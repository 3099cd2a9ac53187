/*
 * Serves a JSON command interface to the workflow engine through one servlet path. Each request
 * carries a command name, a session token and a JSON data parameter, and gets back a JSON envelope
 * holding result plus either message or data. The getToken command checks a logon name and
 * password and stores a session record that expires thirty minutes after creation. Every other
 * command first looks that record up, signs the stored user, departments and roles on to the
 * execution service, and then dispatches by command name to one private helper. Helpers read their
 * ids from the data JSON and call the execution service; on bad input or a failed call they write
 * their own error JSON straight to the response writer and close it. The task-list helper pages
 * engine tasks by status and builds per-task form URLs from the request's base URL, and the
 * process-start helper saves form records before starting the instance and adding a flow business
 * row.
 */
package com.gallarel.service;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.api.util.Page;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.flow.BizTaskVO;
import com.gallarel.office.flow.QueryBizHelper;
import com.gallarel.service.model.MfSession;
import com.gallarel.service.service.MfDataService;
import com.gallarel.service.ws.WsFlowServiceImpl;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

/**
 * Mapped to /flowService; getURL searches the request URL for this exact path to find the
 * application base, so the two must change together.
 */
@WebServlet(name="FlowServiceServlet",urlPatterns="/flowService")
public class FlowServiceServlet extends HttpServlet {
	
	/**
	 * Filled by init rather than by Spring bean creation, because the servlet container, not
	 * Spring, instantiates this class; getToken is its only user, for saving session records.
	 */
	@Autowired
	MfDataService mfDataService;

	/**
	 * GET and POST share doService, so command, token and data may arrive either as query
	 * parameters or as form fields.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {
	
		doService(request, response);
	}

	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		doService(request, response);

	}

	
	/**
	 * Injects the annotated fields from the Spring context bound to this servlet context; until
	 * this runs mfDataService is null and getToken cannot save a session.
	 */
	public void init(ServletConfig config) throws ServletException {
		SpringBeanAutowiringSupport.processInjectionBasedOnServletContext(this, config.getServletContext());
		}
	/**
	 * Handles every request in a fixed order: check the command, parse data, answer getToken
	 * directly, validate the token for all other commands, sign the user on, dispatch, and finally
	 * write the envelope. A helper that failed has already written and closed the response before
	 * control comes back here.
	 */
	public void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Looked up by name from the form context; passed on to validateToken for the session
		// query and to createAndStartProcessInstance for saving records.
		DataService dataService=(DataService) MFormContext.getService("DataService");
		String data = null;
		String back = null;
		// Defaults to success; only the blank-command and unknown-command branches set error in
		// this method, while helper failures are reported through the writer.
		String result = "success";
		JSONObject jsonObject = new JSONObject();
		// One writer serves the whole request, and each exit path closes it right after its write.
		PrintWriter out = response.getWriter();
		String command = request.getParameter("command");
		String sessionId = request.getParameter("token");
		String mUserId = null;
		List<String> depIdList = null;
		
		data = request.getParameter("data");
		// Only the command is checked here; the message also mentions JSON, but data is parsed in
		// the else branch.
		if(command == null || command.trim().length() <= 0 ){
			result = "error";
			back = "命令为空或json格式错误！";
		}else{
			JSONObject dataJson = null;
			try{
				// When the data parameter is missing, data.toString() throws NullPointerException
				// inside this try and gets the same JSON-format error, so every command, even the
				// count commands, must send at least an empty object such as {}.
				dataJson = JSONObject.fromObject(data.toString());
			}catch(Exception e){
				e.printStackTrace();
				jsonObject.put("result", "error");
				jsonObject.put("message", "数据JSON格式错误！");
				out.write(jsonObject.toString());
				out.close();
				return;
			}
			
			/**|------------------------------------|
			 *0.获取token
			 *-------------------------------------*/
			if("getToken".equals(command)){
				// getToken is the only command accepted without a token; it answers and returns
				// before the session check and signon.
				String uuid = getToken(dataJson,out);
				jsonObject.put("result", "success");
				jsonObject.put("data", uuid);
				out.write(jsonObject.toString());
				out.close();
				return;
			}else{
				/**session校验*/
				String userInfo = validateToken(sessionId,out,dataService);
				// Returning here keeps a second envelope from following validateToken's error.
				if(userInfo == null){
					return;
				}
				
				
				// The stored string is the JSON getToken built, with userId, roleIds and depIds
				// keys; net.sf.json yields the id lists as JSONArray, which implements List, so
				// the casts below hold.
				JSONObject infoObject = JSONObject.fromObject(userInfo);
				mUserId = infoObject.get("userId").toString();
				depIdList = (List) infoObject.get("depIds");
				//拼接角色
				List<String> roleIds = (List<String>) infoObject.get("roleIds");
				List newRoleIds = new ArrayList();
				// Each role id is wrapped in a BasicMFRole because signon takes role objects; an
				// empty roleIds array signs on with no roles.
				for (String roleId : roleIds) {
					BasicMFRole basicRole = new BasicMFRole();
					basicRole.setRoleId(roleId);
					newRoleIds.add(basicRole);
				}
				MFExecutionService executionService = MFExecutionAgent
						.getExecutionService();
				// Signon precedes dispatch; the status filters built in getPage, getNum and
				// getCompletedNum name no user, and every helper below works through this same
				// service instance.
				executionService.signon(mUserId, depIdList, null, newRoleIds);
				
				/**|------------------------------------|
				 *1.获取所有流程列表
				 *2.获取我的已办
				 *-------------------------------------*/
				if("getReadyTasks".equals(command)||"getCompletedTasks".equals(command)){
					
					// Both list commands share getTaskInfo: the command picks the status filter in
					// getPage and the form page in each task URL, and the returned JSON text
					// becomes the data field.
					String jsonData = getTaskInfo(dataJson,out,command, mUserId,executionService);
					result = "success";
					back = jsonData;
					
					
				}else if("getReadyTaskCount".equals(command)){
					
					// Counts use the same status values as the lists but ignore any searchKey, so
					// this number can differ from the count field of a searched list.
					int count = getNum( mUserId,executionService);
					result = "success";
					back = String.valueOf(count);	
					
				}else if("getCompletedTaskCount".equals(command)){
					
					int count = getCompletedNum( mUserId,executionService);
					result = "success";
					back = String.valueOf(count);			
					
					/**|------------------------------------|
					 *3.恢复活动实例
					 *-------------------------------------*/
				}else if("resumeActivityInstance".equals(command)){
					
					// Like the other void helpers, this reports its own failures; result stays
					// success and back stays null, so a successful call answers with a bare result
					// and no data field.
					resumeActivityInstance(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *4.恢复流程实例
					 *-------------------------------------*/
				}else if("resumeProcessInstance".equals(command)){
				
					resumeProcessInstance(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *5.暂停活动实例
					 *-------------------------------------*/
				}else if("suspendActivityInstance".equals(command)){
					
					suspendActivityInstance(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *6.暂停流程实例
					 *-------------------------------------*/
				}else if("suspendProcessInstance".equals(command)){
					
					suspendProcessInstance(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *7.终止活动实例
					 *-------------------------------------*/
				}else if("terminateActivityInstance".equals(command)){
					
					terminateActivityInstance(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *8.终止流程实例
					 *-------------------------------------*/
				}else if("terminateProcessInstance".equals(command)){
					
					terminateProcessInstance(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *9.修改活动实例优先级
					 *-------------------------------------*/
				}else if("updateActivityInsPriority".equals(command)){
					
					updateActivityInsPriority(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *10.修改流程变量
					 *-------------------------------------*/
				}else if("updateInstanceVariableData".equals(command)){
					
					updateInstanceVariableData(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *11.修改流程实例优先级
					 *-------------------------------------*/
				}else if("updateProcessInsPriority".equals(command)){
					
					updateProcessInsPriority(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *12.锁定工作任务
					 *-------------------------------------*/
				}else if("claimTask".equals(command)){
					
					claimTask(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *13.取消锁定任务
					 *-------------------------------------*/
				}else if("releaseTask".equals(command)){

					
					releaseTask(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *14.退回任务
					 *-------------------------------------*/
				}else if("gobackTask".equals(command)){
					
					gobackTask(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *15.转交任务
					 *-------------------------------------*/
				}else if("transferTask".equals(command)){
					
					transferTask(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *16.完成任务
					 *-------------------------------------*/
				}else if("completeTask".equals(command)){
					
					completeTask(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *17.撤回任务
					 *-------------------------------------*/
				}else if("withdraw".equals(command)){
					
					withdraw(dataJson,out,executionService);
					result = "success";

					/**|------------------------------------|
					 *18.获取活动流转需要
					 *-------------------------------------*/
				}else if("getAvailableTransitionsOfAct".equals(command)){
					
					// A null return means the helper has already written an error; back then stays
					// null and no data field is added.
					String availableTransitionsOfAct = getAvailableTransitionsOfAct(dataJson,out,executionService);
					result = "success";
					back = availableTransitionsOfAct;
					
					/**|------------------------------------|
					 *19.获取工作流支持的流转
					 *-------------------------------------*/
				}else if("getAvailableTransitionsOfStartProc".equals(command)){
					
					String availableTransitionsOfStartProc = getAvailableTransitionsOfStartProc(dataJson,out,executionService);
					result = "success";
					back = availableTransitionsOfStartProc;

					/**|------------------------------------|
					 *20.创建并启动流程实例
					 *-------------------------------------*/
				}else if("createAndStartProcessInstance".equals(command)){
					
					// Takes the signed-on user id to record as starter and dataService to save the
					// form records and the flow business row.
					createAndStartProcessInstance(dataJson,out,executionService,dataService,mUserId);
					result = "success";

					/**|------------------------------------|
					 *21.获取流程变量
					 *-------------------------------------*/
				}else if("getProcessInsVariable".equals(command)){
					
					// The helper returns the empty string on its error paths, so toString below
					// still has a value to work on there.
					Object processInsVariable = getProcessInsVariable(dataJson,out,executionService);
					result = "success";
					back = processInsVariable.toString();

					/**其他**/
				}else{
					// Any command name not matched above lands here; matching is by exact,
					// case-sensitive equals.
					result = "error";
					back = "命令不存在！";
				}
			}
		}
		// Error responses carry back as message; success responses carry it as data only when a
		// helper produced one.
		jsonObject.put("result", result);
		
		if(result.equals("error")){
			jsonObject.put("message", back);
		}else if(result.equals("success") && back != null){
			jsonObject.put("data", back);
		}
		
		out.write(jsonObject.toString());
		out.close();
	}
	
	
	/***
	 * 根据页码获取任务列表 
	 * @return
	 */
	private Page getPage(String userId, Integer startNum, Integer num, String command,Object searchKey,MFExecutionService executionService) {
		// Ready tasks are status 1 or 2 and completed tasks status 3; a command other than the two
		// list commands keeps the ready filter.
		QueryBizHelper helper = new QueryBizHelper();
		// A non-blank searchKey prepends a DESCRIPTION LIKE test with each single quote doubled,
		// so a key it's becomes the pattern '%it''s%' inside the SQL text.
		String subQuery = " (status = 1 or status =2) ";

		if(command.equals("getReadyTasks")){

			if(searchKey != null && searchKey.toString().trim().length() > 0 ){
				  subQuery = " DESCRIPTION LIKE '%"+searchKey.toString().replace("'", "''")+"%' AND " + subQuery;
			}
		}else if(command.equals("getCompletedTasks")){

			//带搜索框的模糊查询
			subQuery = " (status = 3 ) ";
			if(searchKey != null && searchKey.toString().trim().length() > 0 ){
				  subQuery = " DESCRIPTION LIKE '%"+searchKey.toString().replace("'", "''")+"%' AND "+subQuery;
			}
		}
		
		// startNum and num go straight through as the engine's paging arguments, with the most
		// recently received tasks first.
		return executionService.queryBizTasks( helper.getBizTaskModel(),subQuery, " ORDER BY RECEIVED_DATE DESC ", startNum, num);
	}
	
	private int getNum( String userId,MFExecutionService executionService) {
	
		// Same status values as the ready list in getPage, without its parentheses and with no
		// search condition.
		String subQuery = "status = 1 or status =2";
				
		return executionService.queryTaskCount(subQuery);
	}
	
	private int getCompletedNum( String userId,MFExecutionService executionService) {
		
		// Same status value as the completed list in getPage, again with no search condition.
		String subQuery = "status = 3";
				
		return executionService.queryTaskCount(subQuery);
	}
	
	/***
	 * 获取请求路径 
	 * @return
	 */
	private String getURL() {
		
		// Reads the current request through SessionContextHolder instead of a parameter;
		// getRequestURL gives scheme, host, port and path without the query string.
		String requestURI =  SessionContextHolder.getRequest().getRequestURL().toString();

		System.out.println("requestURIrequestURIrequestURIrequestURI"+requestURI);
		String path = "/flowService";
		// Cuts at the first /flowService, so a URL ending in /app/flowService yields everything up
		// to and including /app; if the path were absent, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		int index = requestURI.indexOf(path);
		System.out.println("indexindexindexindexindexindexindexindex"+index);

		String requestPath = requestURI.substring(0,index);

		return requestPath;
	}
	
	/**
	 * 根据页码获得任务列表的json数据
	 * @return
	 * @throws IOException 
	 */
	public String getTaskInfo(JSONObject dataJson,PrintWriter out,String command, String mUserId,MFExecutionService executionService) throws IOException{
		
		// Fetched again here rather than passed in; used only for the per-task template lookup.
		DataService dataService=(DataService) MFormContext.getService("DataService");
		System.out.println("============================= get info been called!");
		System.out.println("-----------------------------service is:"+executionService);
		List<HashMap> tempList = new ArrayList<HashMap>();
		StringBuffer str = new StringBuffer();
		
		Object numStr = dataJson.get("num");
		Object startNumStr = dataJson.get("startNum");
		String type = "pc";
		
		Object typeObj = dataJson.get("type");
		// Only pc and mobile are accepted; the chosen value decides which page and parameter set
		// each task URL gets further down.
		if(typeObj==null||!(typeObj.toString().equals("pc")||typeObj.toString().equals("mobile"))){
			JSONObject errorObject = new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message","type必须为pc/mobile，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}else{
			type = typeObj.toString();
		}
		
		// Page size defaults to 10 and startNum to 0 when the fields are absent or blank; a string
		// such as 20 parses, while abc fails Integer.valueOf and is reported as an error.
		Integer num = 10;
		if(numStr !=null && numStr.toString().trim().length() > 0){
			try {
				num = Integer.valueOf(numStr.toString());
			} catch (Exception e) {
				JSONObject errorObject = new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message","num必须为数字，请检查传输数据！");
				out.write(errorObject.toString());
				out.close();
			}
		}
		Integer startNum = 0;
		if(startNumStr !=null && startNumStr.toString().trim().length() > 0){
			try {
				startNum = Integer.valueOf(startNumStr.toString());
			} catch (Exception e) {
				JSONObject errorObject = new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message","startNum必须为数字，请检查传输数据！");
				out.write(errorObject.toString());
				out.close();
			}
		}
		str.append("{");
		Object searchKeyStr = dataJson.get("searchKey");
		
		// Passes startNum and num unchanged to the engine query; getTotalSize later feeds the
		// count field and the page's list length feeds the size field.
		Page queryPage = getPage(mUserId,startNum,num,command,searchKeyStr,executionService);
		
		
		SessionContextHolder.getRequest().getPathInfo();
		
		
		long pageSize = queryPage.getTotalSize();

		// First pass copies each task's fields into a map, adding the form uuid found through its
		// template; the second pass turns the maps into JSON text.
		List<BizTaskVO> dataList = queryPage.getDataList();

		for (int i = 0; i < dataList.size(); i++) {
			BizTaskVO taskObject = dataList.get(i);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			String starterDepId = taskObject.getStarterDepId();
			Timestamp startTime = taskObject.getStartTime();
			// Start time is written as year-month-day then 24-hour hours, minutes and seconds, the
			// value sent as receivedDate.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			String time =simpleDateFormat.format(startTime);
			String title = taskObject.getTitle();
			System.out.println("titletitletitletitletitle"+title);
			String atid = taskObject.getAtid();
			String uuid = taskObject.getUuid();
			String url = taskObject.getExeURL();
			String aiid = taskObject.getAiid();
			String ptid = taskObject.getPtid();
			String taskId = taskObject.getTaskId();
			String plateId = taskObject.getPlateId();
			String starter = taskObject.getStarterName();
			// HQL with single quotes doubled in plateId; a null plateId concatenates as the text
			// null, so the query then looks for mBizId equal to 'null'.
			String hql = "from office.document.common.DocTemplateBO where mBizId='"+(plateId == null ? null : plateId.replace("'", "''"))+"'";
			DataObject object = (DataObject) dataService.queryObject(hql, null);
			// a task of a flow record without a template (a survey's) lists no form
			String formUuid = object == null ? null : object.getString("formUuid");
			String pdid = taskObject.getPdid();
			String piid = taskObject.getPiid();
			String adid = taskObject.getAdid();
			String authItemId = taskObject.getAuthItemId();
			// Stored as its integer value so it can be appended to the URL as assignType.
			Integer assignType = taskObject.getAssignType().getValue();
			
			map.put("starterDepId", starterDepId);
			map.put("time", time);
			map.put("title", title);
			map.put("atid", atid);
			map.put("uuid", uuid);
			map.put("url", url);
			map.put("aiid", aiid);
			map.put("ptid", ptid);
			map.put("taskId", taskId);
			map.put("plateId", plateId);
			map.put("pdid", pdid);
			map.put("piid", piid);
			map.put("adid", adid);
			map.put("assignType", assignType);
			// With no template found formUuid is null, which shows in the URLs as formId=null, or
			// null_mobile on mobile.
			map.put("formId", formUuid);
			map.put("authId", authItemId);
			map.put("starter", starter);
			
			tempList.add(map);
		}
		// Both numbers are written as quoted strings, so clients get "count":"37" rather than a
		// JSON number.
		str.append("\"count\":\""+pageSize+"\",");
		str.append("\"size\":\""+queryPage.getDataList().size()+"\",");
		str.append("\"stat\":\"ok\",");
		str.append("\"msg\":\"\",");
		str.append("\"type\":\"\",");

		str.append("\"flowData\":[");

		for (HashMap listMap : tempList) {
			
			str.append("{");

			StringBuffer url = new StringBuffer();
			// getURL is called once per task, each time reading the same request URL.
			url.append(getURL());

			// Mobile completed tasks open ViewForm by business uuid and ready tasks open the
			// mobile item page; formId and fdid both get a _mobile suffix, so a form abc is sent
			// as abc_mobile.
			if("mobile".equals(type)){
				if("getCompletedTasks".equals(command)){
					
					url.append("/ViewForm.rform?mFlowBizId="+listMap.get("uuid"));
				}else{
					url.append("/mobile/viewItem.jsp?source=flow");
				}

				url.append("&mobileMode=ordinaryFlow");
				url.append("&fdid="+listMap.get("formId")+"_mobile");
				url.append("&formId="+listMap.get("formId")+"_mobile");
				url.append("&plateId="+listMap.get("plateId"));
				url.append("&taskId="+listMap.get("taskId"));
				url.append("&piid="+listMap.get("piid"));
				url.append("&ptid="+listMap.get("ptid"));
				url.append("&aiid="+listMap.get("aiid"));
				url.append("&taskId="+listMap.get("taskId"));
				url.append("&processType=3&type=3&subType=0&isMobile=true&is_mobile_request=true");
				url.append("&mBizId="+listMap.get("plateId"));
				url.append("&pdid="+listMap.get("pdid"));
				url.append("&adid="+listMap.get("adid"));
				url.append("&atid="+listMap.get("atid"));
				url.append("&assignType="+listMap.get("assignType"));
				url.append("&authId="+listMap.get("authId"));
				url.append("&processType=2&mHtml5Flag=true");

			}else{
				
				// pc links open ViewForm for completed tasks and FlowFrame for ready ones, keyed
				// by the business uuid, and carry the engine's own execution URL as taskURL.
				if("getCompletedTasks".equals(command)){
					url.append("/ViewForm.rform?mFlowBizId="+listMap.get("uuid"));
				}else{
					// 一体化
					url.append("/FlowFrame.rform?mFlowBizId="+listMap.get("uuid"));
				}
				
				url.append("&isInitLoad=1&taskURL="+listMap.get("url"));
				url.append("&aiid="+listMap.get("aiid"));
				url.append("&atid="+listMap.get("atid"));
				url.append("&ptid="+listMap.get("ptid"));
				url.append("&taskId="+listMap.get("taskId"));
				url.append("&mBizId="+listMap.get("plateId"));
				url.append("&pdid="+listMap.get("pdid"));
				url.append("&piid="+listMap.get("piid"));
				url.append("&formId="+listMap.get("formId"));
				url.append("&adid="+listMap.get("adid"));
				url.append("&assignType="+listMap.get("assignType"));
				url.append("&authId="+listMap.get("authId"));
				url.append("&processType=2&mHtml5Flag=true");

			}
			// Appended after either parameter set, so it is the last parameter of every
			// completed-task link in both pc and mobile forms.
			if("getCompletedTasks".equals(command)){
				//特殊，写死，授权
				url.append("&matrix_view_flag=true");
			}
			
			str.append("\"url\":\""+url.toString()+"\",");			
			str.append("\"receivedDate\":\""+listMap.get("time")+"\",");
			// Backslashes are doubled before quotes are escaped; in the other order the backslash
			// added before each quote would itself be doubled. A title a"b\ is written as a\"b\\,
			// while url, date and taskId go in unescaped.
			str.append("\"title\":\""+String.valueOf(listMap.get("title")).replace("\\", "\\\\").replace("\"", "\\\"")+"\",");
			str.append("\"starter\":\""+String.valueOf(listMap.get("starter")).replace("\\", "\\\\").replace("\"", "\\\"")+"\",");
			str.append("\"taskId\":\""+listMap.get("taskId")+"\"");
			
			str.append("},");
		}
		// Drops the comma after the last entry; with no tasks no comma was written and flowData
		// stays an empty array.
		if( tempList.size() > 0){
			str=str.deleteCharAt(str.length()-1) ;
		}
		str.append("],");

		str.append("\"lable\":\"\",");
		str.append("\"moreUrl\":\"\"");


		
		str.append("}");
		
		// 校验拼接结果是否为合法JSON
		JSONObject.fromObject(str.toString());
		
		// The parse just above throws net.sf.json's JSONException on text that is not valid JSON,
		// and neither this method nor doService catches it.
		String back = str.toString();

		System.out.println("==============================json data:"+back);
		return back;
	}
	
	/**
	 *0.获取token
	 * @param dataJson
	 * @param out
	 * @return 
	 */
	public String getToken(JSONObject dataJson,PrintWriter out) {
		
		// These casts sit outside the try, so a numeric password, which net.sf.json parses as a
		// number, throws ClassCastException out of getToken; a missing field gives null.
		String logonName = (String) dataJson.get("logonName");
		String password = (String) dataJson.get("password");
		// Generated before the logon check; only the success path stores it in a session record,
		// so an unstored token later fails validateToken as unknown.
		String uuid = UUID.randomUUID().toString();
		try {
			MFExecutionService executionService = MFExecutionAgent.getExecutionService();
			//验证logonName与password是否正确
			try {
				// A failed logon writes its own error and returns before any session is saved.
				executionService.logon(logonName, password);
			} catch (Exception e) {
				e.printStackTrace();
				JSONObject errorObject = new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message","用户名或密码出错！");
				out.write(errorObject.toString());
				out.close();
				return uuid;
			}

			// After logon the service holds this user; its id, role ids and total department ids
			// become the user JSON that doService parses on every later request.
			MFUser user = executionService.getMFUser();
			String userId = user.getUserId();
			List roleIds = user.getRoleIds();
			List depIds = user.getTotalDepIds();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("roleIds", roleIds);
			jsonObject.put("depIds", depIds);
			MfSession mfSession = new MfSession();
			mfSession.setSessionId(uuid);
			mfSession.setUserInfo(jsonObject.toString());
			long createTime = System.currentTimeMillis();
			// 1000 ms × 60 × 30 = 1,800,000 ms after creation; nothing in this class extends the
			// expiry on later requests.
			long expirationTime = createTime+1000*60*30;//过期时间30分钟
			mfSession.setCreateTime(createTime);
			mfSession.setExpirationTime(expirationTime);
			mfDataService.saveMfSession(mfSession);
		} catch (Exception e) {
			// Any other failure, including the session save, is reported as a token failure.
			e.printStackTrace();
			JSONObject errorObject = new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message","获取token失败！");
			out.write(errorObject.toString());
			out.close();
			
		}
		
		return uuid;
	}
	
	
	/**session校验
	 * @param sessionId
	 * @param out
	 * @param dataService
	 * @return
	 */
	private String validateToken(String sessionId, PrintWriter out, DataService dataService) {
		
		String userInfo = null;
		// Parameterized HQL returns the expiry and user JSON of the matching session as a
		// two-element array; a token with no row yields null and the does-not-exist error.
		String hql = "select expirationTime,userInfo from MfSession where sessionId = ?";
		Object[] queryValue = (Object[]) dataService.queryValue(hql, new Object[]{sessionId});
		if(queryValue != null){
			long nowTime = System.currentTimeMillis();
			
			long expirationTime = Long.parseLong(queryValue[0].toString());
			// Expired only when now is strictly past expirationTime: a session created at time T
			// is still accepted at exactly T + 1,800,000.
			if((nowTime - expirationTime)>0){
				//过期，提示传token
				JSONObject errorObject = new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message","token已过期！请重新获取token！");
				out.write(errorObject.toString());
				out.close();
			}else{
				userInfo = queryValue[1].toString();
			}
		}else{
			//不存在，提示传token
			JSONObject errorObject = new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message","token不存在！请先获取token！");
			out.write(errorObject.toString());
			out.close();
		}
		return userInfo;
	}
	
	
	/**
	 *3.恢复活动实例
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void resumeActivityInstance(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
		// Reads aiid from the data JSON; only null and the empty string are rejected, so a value
		// of spaces still goes to the engine. On success nothing is written here and doService
		// sends the bare success envelope.
		JSONObject errorObject = new JSONObject();
		Object  object = dataJson.get("aiid");
		if(object!=null && !object.toString().equals("")){
			String aiid = object.toString();
			
			try {
				// Any engine exception becomes an error whose message ends with that exception's
				// text.
				executionService.resumeActivityIns(aiid);
			} catch (Exception e) {
				e.printStackTrace();
				errorObject.put("result", "error");
				errorObject.put("message","恢复活动实例失败！错误信息为："+e.getMessage());
				out.write(errorObject.toString());
				out.close();
			}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","aiid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}	
	}
	
	
   
	/**
	 *4.恢复流程实例
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void resumeProcessInstance(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		// Same shape as the activity variant but keyed by piid; the engine call takes a second
   		// argument fixed at true, as suspendProcessInstance does.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("piid");
		if(object!=null && !object.toString().equals("")){
			String piid = object.toString();
			
			try {
				executionService.resumeProcessIns(piid, true);
			} catch (Exception e) {
				e.printStackTrace();
				errorObject.put("result", "error");
				errorObject.put("message","恢复流程实例失败！错误信息为："+e.getMessage());
				out.write(errorObject.toString());
				out.close();
			}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","piid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
		
	}
    
	
	/**
	 *5.暂停活动实例
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void suspendActivityInstance(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		// Suspends by aiid; a missing aiid or an engine failure produces the same error envelope
   		// shape as the resume helpers.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("aiid");
		if(object!=null && !object.toString().equals("")){
			String aiid = object.toString();
	   		try {
				executionService.suspendActivityIns(aiid);
			} catch (Exception e) {
				e.printStackTrace();
				errorObject.put("result", "error");
				errorObject.put("message","暂停活动实例失败！错误信息为："+e.getMessage());
				out.write(errorObject.toString());
				out.close();
			}
	   		
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","aiid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}

	}
    
	
	/**
	 *6.暂停流程实例
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void suspendProcessInstance(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		// Suspends by piid with the same fixed true argument used in resumeProcessInstance.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("piid");
		if(object!=null && !object.toString().equals("")){
			String piid = object.toString();
			
	   		try {
				executionService.suspendProcessIns(piid, true);
			} catch (Exception e) {
				e.printStackTrace();
				errorObject.put("result", "error");
				errorObject.put("message","暂停流程实例失败！错误信息为："+e.getMessage());
				out.write(errorObject.toString());
				out.close();
			}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","piid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}

	}
  
	
	/**
	 *7.终止活动实例
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void terminateActivityInstance(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		// Terminates by aiid; unlike the suspend and resume process calls, no second argument goes
   		// to the engine.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("aiid");
		if(object!=null && !object.toString().equals("")){
			String aiid = object.toString();
		   		try {
					executionService.terminateActivityIns(aiid);
				} catch (Exception e) {
					e.printStackTrace();
					errorObject.put("result", "error");
					errorObject.put("message","终止活动实例失败！错误信息为："+e.getMessage());
					out.write(errorObject.toString());
					out.close();
				}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","aiid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
			
	}
    
	
	/**
	 *8.终止流程实例
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void terminateProcessInstance(JSONObject dataJson, PrintWriter out,	MFExecutionService executionService) {
   		// Terminates the whole instance by piid, with the engine's exception text appended on
   		// failure.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("piid");
		if(object!=null && !object.toString().equals("")){
			String piid = object.toString();
			
		   		try {
					executionService.terminateProcessIns(piid);
				} catch (Exception e) {
					e.printStackTrace();
					errorObject.put("result", "error");
					errorObject.put("message","终止流程实例失败！错误信息为："+e.getMessage());
					out.write(errorObject.toString());
					out.close();
				}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","piid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
			
	}
   
	
	/**
	 *9.修改活动实例优先级
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void updateActivityInsPriority(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		JSONObject errorObject = new JSONObject();
   		Object aiidObj = dataJson.get("aiid");
   		Object newPriorityObj = dataJson.get("newPriority");
   		// aiid is checked before newPriority, so a request missing both reports only aiid.
   		if(aiidObj==null||aiidObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","aiid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
   		}else{
   	   		String aiid = aiidObj.toString();
   	   		if(newPriorityObj==null||newPriorityObj.toString().equals("")){
   	   			errorObject.put("result", "error");
   				errorObject.put("message","newPriority为空，请检查传输数据！");
   				out.write(errorObject.toString());
   				out.close();
   	   		}else{
   	   			
   	   			try {
   	   	   			// Parsing sits inside the try, so high throws NumberFormatException and is
   	   	   			// reported as a failed priority change carrying that message, while 5 is
   	   	   			// passed on as 5.
   	   	   			Integer newPriority = Integer.parseInt(dataJson.get("newPriority").toString());
   					executionService.updateActInsPriority(aiid, newPriority);
   				} catch (Exception e) {
   					e.printStackTrace();
   					errorObject.put("result", "error");
   					errorObject.put("message","修改活动实例优先级失败！错误信息为："+e.getMessage());
   					out.write(errorObject.toString());
   					out.close();
   				}
   				
   	   		}
   		}
   		
	}
   
	
	/**
	 *10.修改流程变量
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void updateInstanceVariableData(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		JSONObject errorObject = new JSONObject();
   		Object piidObj = dataJson.get("piid");
   		Object ptidObj = dataJson.get("ptid");
   		Object variableNameObj = dataJson.get("variableName");
   		Object variableObj = dataJson.get("variable");
   		
   		// Fields are checked in the order piid, ptid, variableName, variable, and only the first
   		// missing one is reported before returning.
   		if(piidObj==null||piidObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","piid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		if(ptidObj==null||ptidObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","ptid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		if(variableNameObj==null||variableNameObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","variableName为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		if(variableObj==null||variableObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","variable为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}

   		String piid = piidObj.toString();
   		String ptid = ptidObj.toString();
   		String variableName = variableNameObj.toString();
   		// The value goes to the engine as its string form: a JSON number 3 arrives as "3" and a
   		// nested object as its JSON text.
   		String variable = variableObj.toString();
   		try {
			executionService.updateProcessInsVariable(piid, ptid, variableName, variable);
		} catch (Exception e) {
			e.printStackTrace();
			errorObject.put("result", "error");
			errorObject.put("message","修改实例变量失败！错误信息为："+e.getMessage());
			out.write(errorObject.toString());
			out.close();
		}
		
	}
    
	
	/**
	 *11.修改流程实例优先级
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void updateProcessInsPriority(JSONObject dataJson, PrintWriter out,	MFExecutionService executionService) {
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("piid");
		if(object!=null && !object.toString().equals("")){
			String piid = object.toString();
			
	   		Object newPriorityObj = dataJson.get("newPriority");
	   		if(newPriorityObj==null||newPriorityObj.toString().equals("")){
	   			errorObject.put("result", "error");
				errorObject.put("message","newPriority为空，请检查传输数据！");
				out.write(errorObject.toString());
				out.close();
	   		}else{
	   			try {
	   				// As in the activity variant, a non-numeric newPriority fails inside the try
	   				// and is reported as a failed priority change.
	   				Integer newPriority = Integer.parseInt(newPriorityObj.toString());
					executionService.updateProcessInsPriority(piid, newPriority);
				} catch (Exception e) {
					e.printStackTrace();
					errorObject.put("result", "error");
					errorObject.put("message","修改流程实例优先级失败！错误信息为："+e.getMessage());
					out.write(errorObject.toString());
					out.close();
				}
	   			
	   		}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","piid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
		
		
	}
   
	
	/**
	 *12.锁定工作任务
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void claimTask(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		// Claims by taskId with one engine call; completeTask makes the same claim call before
   		// completing.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("taskId");
		if(object!=null && !object.toString().equals("")){
			String taskId = object.toString();
			
	   		try {
				executionService.claimTask(taskId);
			} catch (Exception e) {
				e.printStackTrace();
				errorObject.put("result", "error");
				errorObject.put("message","锁定工作任务失败！错误信息为："+e.getMessage());
				out.write(errorObject.toString());
				out.close();
			}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","taskId为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
		
	}
    
	
	/**
	 *13.取消锁定任务
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void releaseTask(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		// Releases by taskId with one engine call, reporting the engine's exception text on
   		// failure.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("taskId");
		if(object!=null && !object.toString().equals("")){
			String taskId = object.toString();
			
	   		try {
				executionService.releaseTask(taskId);
			} catch (Exception e) {
				e.printStackTrace();
				errorObject.put("result", "error");
				errorObject.put("message","取消锁定任务失败！错误信息为："+e.getMessage());
				out.write(errorObject.toString());
				out.close();
			}	
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","taskId为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
		
	}
   
	
	/**
	 *14.退回任务
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void gobackTask(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		// Sends the task back by taskId with one engine call, reporting the engine's exception
   		// text on failure.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("taskId");
		if(object!=null && !object.toString().equals("")){
			String taskId = object.toString();
			
	   		try {
				executionService.gobackTask(taskId);
			} catch (Exception e) {
				e.printStackTrace();
				errorObject.put("result", "error");
				errorObject.put("message","退回任务失败！错误信息为："+e.getMessage());
				out.write(errorObject.toString());
				out.close();
			}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","taskId为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
		
	}
    
	
	/**
	 *15.转交任务
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void transferTask(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		JSONObject errorObject = new JSONObject();
   		Object taskIdObj = dataJson.get("taskId");
   		Object targetUserIdObj = dataJson.get("targetUserId");
   		// taskId is checked before targetUserId; the target id is handed to the engine as given,
   		// with no lookup here.
   		if(taskIdObj == null || taskIdObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","taskId为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
   		}else{
   	   		String taskId = taskIdObj.toString();
   	   		if(targetUserIdObj== null || targetUserIdObj.toString().equals("")){
   	   			errorObject.put("result", "error");
   				errorObject.put("message","targetUserId为空，请检查传输数据！");
   				out.write(errorObject.toString());
   				out.close();
   	   		}else{
   	   			
   	   	   		String targetUserId = targetUserIdObj.toString();
   	   			try {
   					executionService.transferTask(taskId, targetUserId);
   				} catch (Exception e) {
   					e.printStackTrace();
   					errorObject.put("result", "error");
   					errorObject.put("message","转交工作任务失败！错误信息为："+e.getMessage());
   					out.write(errorObject.toString());
   					out.close();
   				}
   	   		}
   		}
	}
   
	
	/**
	 *16.完成任务
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void completeTask(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("taskId");
		if(object!=null && !object.toString().equals("")){
			String taskId = object.toString();
			Object selectedTdidObj = dataJson.get("selectedTdid");
	   		Object potentialOwnersObj = dataJson.get("potentialOwners");
			// With both fields empty the task is completed plainly; once either is sent both are
			// required, so selectedTdid alone fails on potentialOwners.
			if(
					(
							(selectedTdidObj==null||selectedTdidObj.toString().equals(""))
							&&
							(potentialOwnersObj==null||potentialOwnersObj.toString().equals(""))
					)
					
					){
				try {
					// The task is claimed before it is completed, in both branches.
					executionService.claimTask(taskId);
					executionService.completeTask(taskId);
				} catch (Exception e) {
					e.printStackTrace();
					errorObject.put("result", "error");
					errorObject.put("message","完成工作任务失败！错误信息为："+e.getMessage());
					out.write(errorObject.toString());
					out.close();
				}
			}else{
				
		   		
		   		if(selectedTdidObj==null||selectedTdidObj.toString().equals("")){
		   			errorObject.put("result", "error");
					errorObject.put("message","selectedTdid为空，请检查传输数据！");
					out.write(errorObject.toString());
					out.close();
					return;
		   		}
		   		if(potentialOwnersObj==null||potentialOwnersObj.toString().equals("")){
		   			errorObject.put("result", "error");
					errorObject.put("message","potentialOwners为空，请检查传输数据！");
					out.write(errorObject.toString());
					out.close();
					return;
		   		}
		   		String selectedTdid = selectedTdidObj.toString();
		   		String potentialOwnersStr = potentialOwnersObj.toString();
		   		// Owners are comma-separated user ids added one by one without trimming: u1,u2
		   		// adds u1 and u2, while u1, u2 adds u1 and " u2" with its leading space.
		   		String[] splits = potentialOwnersStr.split(",");
		   		
		   		PotentialOwners owners = new PotentialOwners();
		   		for (String assignee : splits) {
					owners.addUser(assignee);
				}
		   		try {
		   			executionService.claimTask(taskId);
					// Passes the chosen selectedTdid and the owner set along with the task to the
					// engine's completion call.
					executionService.completeTask(taskId,selectedTdid,owners);
				} catch (Exception e) {
					e.printStackTrace();
					errorObject.put("result", "error");
					errorObject.put("message","完成工作任务失败！错误信息为："+e.getMessage());
					out.write(errorObject.toString());
					out.close();
				}
			}
	   		
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","taskId为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
		
	}
    
	
	/**
	 *17.撤回任务
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void withdraw(JSONObject dataJson, PrintWriter out,	MFExecutionService executionService) {
   		// Withdraws by taskId with one engine call, appending the engine's exception text on
   		// failure.
   		JSONObject errorObject = new JSONObject();
   		Object object = dataJson.get("taskId");
		if(object!=null && !object.toString().equals("")){
			String taskId = object.toString();
			
	   		try {
				executionService.withdrawTask(taskId);
			} catch (Exception e) {
				e.printStackTrace();
				errorObject.put("result", "error");
				errorObject.put("message","撤回工作任务失败！错误信息为："+e.getMessage());
				out.write(errorObject.toString());
				out.close();
			}
		}else{
			errorObject.put("result", "error");
			errorObject.put("message","taskId为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
		}
		

	}
    
	
	/**
	 *18.获取活动流转条件
	 * @param dataJson
	 * @param out
	 * @param executionService
	 * @return
	 */
	private String getAvailableTransitionsOfAct(JSONObject dataJson,PrintWriter out,MFExecutionService executionService) {
		
   		JSONObject errorObject = new JSONObject();
   		
		JSONArray jsonArray = null;
		
		Object piidObj = dataJson.get("piid");
		Object ptidObj = dataJson.get("ptid");
		Object adidObj = dataJson.get("adid");
		
		// piid, ptid and adid are required in that order; each failure writes its error and
		// returns null.
		if(piidObj == null || piidObj.toString().equals("")){
			errorObject.put("result", "error");
			errorObject.put("message","piid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return null;
		}
		if(ptidObj == null || ptidObj.toString().equals("")){
			errorObject.put("result", "error");
			errorObject.put("message","ptid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return null;
		}
		if(adidObj == null || adidObj.toString().equals("")){
			errorObject.put("result", "error");
			errorObject.put("message","adid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return null;
		}
		
		String piid = piidObj.toString();
		String ptid = ptidObj.toString();
		String adid = adidObj.toString();
		
		try {
			// The fourth argument is passed as null; JSONArray.fromObject serializes the returned
			// list, turning bean elements into objects through their getters.
			List availableTransitionsOfAct = executionService.getAvailableTransitionsOfAct(piid, ptid, adid, null);
			
			jsonArray = JSONArray.fromObject(availableTransitionsOfAct);
		} catch (Exception e) {
			e.printStackTrace();
			errorObject.put("result", "error");
			errorObject.put("message","获取启动流程流转失败！错误信息为："+e.getMessage());
			out.write(errorObject.toString());
			out.close();
			return null;
		}
		
		return jsonArray.toString();
	}
    
	
	/**
	 *19.获取工作流所支持的流转
	 * @param dataJson
	 * @param out
	 * @param executionService
	 * @return
	 */
	private String getAvailableTransitionsOfStartProc(JSONObject dataJson,PrintWriter out,MFExecutionService executionService) {
		
   		JSONObject errorObject = new JSONObject();
  		
		JSONArray jsonArray = null;
		
		Object pdidObj = dataJson.get("pdid");
		
		if(pdidObj == null || pdidObj.toString().equals("")){
			errorObject.put("result", "error");
			errorObject.put("message","pdid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return null;
		}
		
		String pdid = pdidObj.toString();
		
		try {
			// Only pdid is required; the transition list goes back to doService as JSON array
			// text, or null after an error.
			List availableTransitionsOfStartProc = executionService.getAvailableTransitionsOfStartProc(pdid, null);
			jsonArray = JSONArray.fromObject(availableTransitionsOfStartProc);
		} catch (Exception e) {
			e.printStackTrace();
			errorObject.put("result", "error");
			errorObject.put("message","获取启动流程流转失败！错误信息为："+e.getMessage());
			out.write(errorObject.toString());
			out.close();
			return null;
		}
		return jsonArray.toString();
	}
    
	
	/**
	 *20.创建并启动流程实例
	 * @param dataJson
	 * @param out
	 * @param executionService
	 */
	private void createAndStartProcessInstance(JSONObject dataJson, PrintWriter out, MFExecutionService executionService,DataService dataService,String userId) {
   		// Reads pdid, title, plateId, mainObject and the optional subMainObject; nothing is saved
   		// until every main-object check passes.
   		JSONObject errorObject = new JSONObject();
   		
   		Object pdidObj = dataJson.get("pdid");
   		Object titleObj = dataJson.get("title");
   		Object plateIdObj = dataJson.get("plateId");
   		//mainObj.entity mainObj.data
   		Object mainObj = dataJson.get("mainObject");
   		Object subMainObj = dataJson.get("subMainObject");
   		
   		// Checks run in the order pdid, title, plateId, plateId's flow record, mainObject, entity,
   		// entity membership, data, and the first failure returns.
   		if(pdidObj == null || pdidObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","pdid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		String pdid = pdidObj.toString();
   		
   		if(titleObj == null || titleObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","title为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		String title = titleObj.toString();
   		
   		if(plateIdObj == null || plateIdObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","plateId为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		String plateId = plateIdObj.toString();
   		// Parameterized existence check; the later FTID lookup reads the first row of the same
   		// condition, and this check is what lets get(0) find a row there.
   		if(dataService.querySqlList("select C_FTID from MO_FLOW_BIZ_INFO where C_PLATE_ID = ?", new Object[]{plateId}, null).isEmpty()){
   			errorObject.put("result", "error");
			errorObject.put("message","plateId对应的流程信息不存在，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		
   		if(mainObj == null || mainObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","mainObject为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		
   		// mainObject may be sent as a nested object or as JSON text, since both go through
   		// toString before parsing.
   		JSONObject mainObject = JSONObject.fromObject(mainObj.toString());
   		//存入主对象的一条数据
   		Object mainEntity = mainObject.get("entity");
   		if(mainEntity == null || mainEntity.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","主对象实体名为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		// Only entities of the forms tied to plateId may be written; the same list also gates each
   		// sub-object below.
   		List<String> formEntities = WsFlowServiceImpl.getFormEntities(dataService, plateId);
   		if(!formEntities.contains(mainEntity.toString())){
   			errorObject.put("result", "error");
			errorObject.put("message","主对象实体不是plateId对应模板表单的实体，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		DataObject mainDataObject = DataObjectHelper.getDataObjectOfEntity(mainEntity.toString());
   		Object mainData = mainObject.get("data");
   		if(mainData == null || mainData.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","主对象数据为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
			return;
   		}
   		JSONObject dataObject = JSONObject.fromObject(mainData.toString());

   		// Every field is set from toString, so a JSON number 12 is set as "12" and a nested object
   		// as its JSON text.
   		Iterator iter = dataObject.entrySet().iterator();
   		while (iter.hasNext()) {
   			Map.Entry entry = (Map.Entry) iter.next();
   			String key = entry.getKey().toString();
   			String value = entry.getValue().toString();
   			mainDataObject.set(key, value);
   		}
   		// The main record is saved before any sub-object is checked, so a bad sub-object stops the
   		// loop with the main record and earlier sub-records already stored.
   		dataService.saveOrUpdate(mainDataObject);
   		
   		// subMainObject is optional; when sent it must be a JSON array of items each holding
   		// entity and data, checked like the main object.
   		if(subMainObj != null && !subMainObj.toString().equals("")){
   			//存入子对象的多条数据
   			JSONArray subMainArray = JSONArray.fromObject(subMainObj.toString());
   			for(int i=0;i<subMainArray.size();i++){
   				JSONObject subMainObject = subMainArray.getJSONObject(i);
   				Object subMainEntity = subMainObject.get("entity");
   				if(subMainEntity == null || subMainEntity.toString().equals("")){
   		   			errorObject.put("result", "error");
   					errorObject.put("message","子对象实体名为空，请检查传输数据！");
   					out.write(errorObject.toString());
   					out.close();
   					return;
   		   		}
   		   		if(!formEntities.contains(subMainEntity.toString())){
   		   			errorObject.put("result", "error");
   					errorObject.put("message","子对象实体不是plateId对应模板表单的实体，请检查传输数据！");
   					out.write(errorObject.toString());
   					out.close();
   					return;
   		   		}
   		   		DataObject subLoadObject = DataObjectHelper.getDataObjectOfEntity(subMainEntity.toString());
   		   		Object subMainData = subMainObject.get("data");
   		   		if(subMainData == null || subMainData.toString().equals("")){
   		   			errorObject.put("result", "error");
   					errorObject.put("message","子对象数据为空，请检查传输数据！");
   					out.write(errorObject.toString());
   					out.close();
   					return;
   		   		}
   		   		JSONObject subDataObject = JSONObject.fromObject(subMainData.toString());
   		   		Iterator subIter = subDataObject.entrySet().iterator();
   		   		while (subIter.hasNext()) {
   		   			Map.Entry entry = (Map.Entry) subIter.next();
   		   			String key = entry.getKey().toString();
   		   			String value = entry.getValue().toString();
   		   			subLoadObject.set(key, value);
   		   		}
   		   		// Links each sub-record to the main record through the main object's mBizId, read
   		   		// after the main save.
   		   		subLoadObject.setString("rBizId", mainDataObject.getString("mBizId"));
   		   		dataService.saveOrUpdate(subLoadObject);
   			}
   		}
   		
		//创建空流程变量
   		ReadWriteContainer input = executionService.getProcessInContainer(pdid);	
		
      	// The returned instance id is stored as piid in the business row below.
      	String piid = executionService.createAndStartProcessInstance(pdid, input);
      	
		//根据plateId查询出FTID
      	String sqlBiz = "select C_FTID from MO_FLOW_BIZ_INFO where C_PLATE_ID = '"+plateId.replace("'", "''")+"'";
      	List querySqlList = dataService.querySqlList(sqlBiz, null, null);
      	// First C_FTID row for the plateId; the value's toString is stored as the row's ftid.
      	String ftid = querySqlList.get(0).toString();
      	
      	//创建流程业务表数据
   		DataObject flowBizData = CommonServiceHelper.createDataObject("office.flow.MoFlowBizInfo");
   		// A fresh random uuid for the business row; createdDate and startTime come from two
   		// separate Timestamps and can differ by a few milliseconds.
   		flowBizData.set("uuid", UUID.randomUUID().toString());
   		flowBizData.set("type", 3);
   		flowBizData.set("title", title);
   		flowBizData.set("plateId", plateId);
   		flowBizData.set("completeFlag", "0");
   		flowBizData.set("isTrack", true);
   		flowBizData.set("isInitLoad", 1);
   		flowBizData.set("createdDate", new Timestamp(new Date().getTime()));
   		flowBizData.set("flowStatus", 1);
   		flowBizData.set("emergencyDegree", "1");
   		flowBizData.set("piid", piid);
   		// The starter is the signed-on user from the session, not a field of the request.
   		flowBizData.set("starterId", userId);
   		flowBizData.set("startTime", new Timestamp(new Date().getTime()));
   		flowBizData.set("ftid", ftid);
   		dataService.save(flowBizData);
      	
	}
   
	
	/**
	 *21.获取流程变量
	 * @param dataJson
	 * @param out
	 * @param executionService
	 * @return
	 */
	private Object getProcessInsVariable(JSONObject dataJson, PrintWriter out, MFExecutionService executionService) {
   		// Starts as the empty string so every error path still returns a non-null value.
   		Object processInsVariable = "";
   		JSONObject errorObject = new JSONObject();
   		Object piidObj = dataJson.get("piid");
   		Object nameObj = dataJson.get("variableName");
   		
   		if(piidObj == null || piidObj.toString().equals("")){
   			errorObject.put("result", "error");
			errorObject.put("message","piid为空，请检查传输数据！");
			out.write(errorObject.toString());
			out.close();
   		}else{
   			String piid = piidObj.toString();
   	   		// piid is checked before variableName, so a request missing both reports only piid.
   	   		if(nameObj == null || nameObj.toString().equals("")){
   	   			errorObject.put("result", "error");
   				errorObject.put("message","variableName为空，请检查传输数据！");
   				out.write(errorObject.toString());
   				out.close();
   	   		}else{
   	   			String variableName = nameObj.toString();
   	   			try {
   					// The engine's value is returned as is; doService uses its toString as the
   					// data field.
   					processInsVariable = executionService.getProcessInsVariable(piid, variableName);
   	   			} catch (Exception e) {
   	   				e.printStackTrace();
   	   				errorObject.put("result", "error");
   					errorObject.put("message","获取流程变量失败！错误信息为："+e.getMessage());
   					out.write(errorObject.toString());
   					out.close();
   	   			}
   	   			
   	   		}
   		}
		
		return processInsVariable;
	}
}
