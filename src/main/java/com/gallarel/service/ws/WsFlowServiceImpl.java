package com.gallarel.service.ws;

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
import com.gallarel.form.api.MFormException;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.flow.BizTaskVO;
import com.gallarel.office.flow.QueryBizHelper;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Declares no fields, so each call builds everything it needs, and calls share state only through
 * the session table, the execution service signon and the current HTTP request.
 */
public class WsFlowServiceImpl implements WsFlowService{
	/**
	 * command 命令参数,标识请求类型(getReadyTasks:获取待办任务列表。getReadyTaskCount:获取待办任务数量。getCompletedTasks:获取已办任务列表。getCompletedTaskCount:获取已办任务的数量。);
	 * data 数据参数，用于传输执行不同request时需要的参数;
	 * searchKey 检索值，用于检索代办,已办任务列表(为空时显示全部);
	 * startNum 分页开始的记录索引(比如说从第50条开始的数据就输入50)
	 * num 每次获取的代办,已办列表的条数(为空时为10)
	 * type pc 或者 mobile
	 * moreUrl 更多跳转地址(当前为空)
	 * count 总记录数
	 * size  当前页面记录数
	 * stat ok
	 * lable 标签名
	 * msg 提示消息
	 * flowData流程数据
	 * taskId 流程任务ID
	 * 
	 * 
	 * 
  {"command":"getReadyTasks","data":{"searchKey":"姓名","num":"5","startNum":"1","type":"pc"},"token":"xxxxxxxxxxxxxxx"}
  {"command":"getReadyTaskCount","data":{},"token":"xxxxxxxxxxxxxxx"}
  {"command":"getCompletedTasks", "data":{"searchKey":"订单", "num":"5","startNum":"5","type":"pc"},"token":"xxxxxxxxxxxxxxx"}
  {"command":"getCompletedTaskCount","data":{},"token":"xxxxxxxxxxxxxxx"}
  {"command":"getToken","data":{"logonName":"user01","password":"password"}}
  {"command":"updateProcessInsPriority", "data":{"piid":"ef735b19-f16a-46df-a4fe-4d6bdcb8ca0b","newPriority":"1"},"token":""}
	 */
	/*
	 * 命令字 {"command":"command","data":{"key":"value"},"token":"xxxxxxxxxxxxxxx"}
	 * command		尽可能见名知义
	 * data			命令字data为业务数据参数
	 * token 通信认证令牌，需要登录后获取。通过      {"command":"getToken","data":{"logonName":"username","password":"password"}}命令获取
	 * 
	 */
	public String getFlowInfo(String wsFlowData) {
		// Fetched once per request and passed on to getToken, validateToken and
		// createAndStartProcessInstance, so those methods work against the same service instance.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		JSONObject jsonObject = new JSONObject();
		JSONObject json = null;
		try {
			// A null request string throws NullPointerException inside this try, so it produces
			// the same JSON-format error response as malformed text.
			json = JSONObject.fromObject(wsFlowData.toString()); 
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject.put("result", "error");
			jsonObject.put("message", "数据JSON格式错误！");
			return jsonObject.toString();
		}
		// A missing key gives null, and each check below treats null and whitespace-only values as
		// absent.
		Object commandObj = json.get("command");
		Object tokenObj 	= json.get("token");
		Object dataObj 	= json.get("data");
		
		// result starts as success and back stays null; only the commands that fall through to the
		// shared response at the end set these two values.
		String result	=	"success";
		
		String back 	= 	null;
		if (commandObj == null	||commandObj.toString().trim().length()<=0) {
			//命令为空组装返回值
			result = "error";
			back = "错误！command不可为空！";
		}else {
			//命令存在组装返回值
			String command = commandObj.toString();
			JSONObject dataJson = null;
			// data is required even for commands that take no parameters, so a count request must
			// still send "data":{}; its text "{}" has length 2 and passes this check.
			if(dataObj == null || dataObj.toString().trim().length()<= 0){
				jsonObject.put("result", "error");
				jsonObject.put("message", "错误！data不能为空！");
				return jsonObject.toString();
			}
			try {
				// Accepts a nested object, or a string that holds JSON text; a value that cannot
				// be turned into an object gets the data-format error.
				dataJson = JSONObject.fromObject(dataObj);
			} catch (Exception e) {
				jsonObject.put("result", "error");
				jsonObject.put("message", "data格式错误！");
				return jsonObject.toString();
			}
			//当前命令
			String sessionId = "";
			// getToken is the only command that runs without a token, and its response is returned
			// unchanged.
			if("getToken".equals(command)){
				/*获取令牌*/
				String backInfo = getToken(dataJson,dataService);
				//直接返回结果
				return backInfo;
			}else{
				//验证令牌并获取用户信息
				if(tokenObj == null || tokenObj.toString().trim().length()<= 0){
					jsonObject.put("result", "error");
					jsonObject.put("message", "错误！token不能为空！");
					return jsonObject.toString();
				}
				sessionId = tokenObj.toString();
				// On "error", the map's data already holds a complete error response, which is
				// returned as is; on "success", it holds the user-info JSON that getToken stored.
				Map<String, String> tokenMap = validateToken(sessionId,dataService);
				String flag = tokenMap.get("result");
				if(flag.equals("error")){
					//直接返回结果
					return tokenMap.get("data");
				}
				String userInfo = tokenMap.get("data");
				
				// The keys read here (userId, depIds, roleIds) must match the keys getToken writes
				// into the session row.
				JSONObject infoObject = JSONObject.fromObject(userInfo);
				String userId = infoObject.get("userId").toString();
				List depIds = (List) infoObject.get("depIds");
				// Each stored role ID is wrapped in a BasicMFRole because signon takes role
				// objects; department IDs are passed as the raw list.
				List<String> roleIds = (List) infoObject.get("roleIds");
				List newRoleIds = new ArrayList();
				for(String roleId : roleIds){
					BasicMFRole basicRole = new BasicMFRole();
					basicRole.setRoleId(roleId);
					newRoleIds.add(basicRole);
				}
				/*构建service*/
				MFExecutionService executionService = MFExecutionAgent.getExecutionService();
				// Every branch below uses this signed-on service, and most handlers receive no
				// user ID, so this call is the only place the token's identity reaches them; it
				// must run before any dispatch.
				executionService.signon(userId,depIds,null,newRoleIds);
				// Both list commands share getTaskInfo, and the command name then picks the status
				// filter in getPage and the link form for each row.
				if ("getReadyTasks".equals(command)||"getCompletedTasks".equals(command)) {//获取待办和已办列表
					//获取待办或已办
					String backInfo = getTaskInfo(dataJson,command,userId,executionService);
					//直接返回结果
					return backInfo;
				}else if ("getReadyTaskCount".equals(command)) {	//获取待办数量
					// The count falls through to the shared response as text, so ready tasks give
					// a response like {"result":"success","data":"7"}.
					int count = getNum(userId,executionService);
					result = "success";
					back = count+"";
				} else if ("getCompletedTaskCount".equals(command)) {	//获取已办数量
					int count = getCompletedNum(userId, executionService);
					result = "success";
					back = count+"";
				} else if ("resumeActivityInstance".equals(command)) {	//重启活动实例
					String backInfo = resumeActivityInstance(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("resumeProcessInstance".equals(command)) {	//重启流程实例
					String backInfo = resumeProcessInstance(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("suspendActivityInstance".equals(command)) {	//暂停活动实例
					String backInfo = suspendActivityInstance(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("suspendProcessInstance".equals(command)) {	//暂停流程实例
					String backInfo = suspendProcessInstance(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("terminateActivityInstance".equals(command)) {	//终止活动实例
					String backInfo = terminateActivityInstance(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("terminateProcessInstance".equals(command)) {	//终止流程实例
					String backInfo = terminateProcessInstance(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("updateActivityInsPriority".equals(command)) {	//修改活动实例的优先级
					String backInfo = updateActivityInsPriority(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("updateInstanceVariableData".equals(command)) {	//修改实例的变量
					String backInfo = updateInstanceVariableData(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("updateProcessInsPriority".equals(command)) {	//修改流程实例的优先级
					String backInfo = updateProcessInsPriority(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("claimTask".equals(command)) {	//获取活动实例独占权限
					String backInfo = claimTask(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("releaseTask".equals(command)) {	//释放活动实例独占权限
					String backInfo = releaseTask(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("gobackTask".equals(command)) {	//活动实例退回
					String backInfo = gobackTask(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("transferTask".equals(command)) {	//活动实例转交
					String backInfo = transferTask(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("completeTask".equals(command)) {	//完成活动实例
					String backInfo = completeTask(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("withdraw".equals(command)) {	//撤回工作任务
					String backInfo = withdraw(dataJson,executionService);
					//直接返回结果
					return backInfo;
				} else if ("getAvailableTransitionsOfAct".equals(command)) {	//获取活动实例的操作列表
					// This handler returns a map because getFlowInfo builds the envelope: on
					// success data is JSON array text, and on error data is an already built error
					// response that becomes the message field.
					Map<String, String> map = getAvailableTransitionsOfAct(dataJson,executionService);
					result = map.get("result");
					back = map.get("data");
				} else if ("getAvailableTransitionsOfStartProc".equals(command)) {	//获取流程的操作列表
					Map<String, String> map = getAvailableTransitionsOfStartProc(dataJson,executionService);
					result = "success";
					result = map.get("result");
					back = map.get("data");
				} else if ("createAndStartProcessInstance".equals(command)) {	//启动流程( 创建并启动一个流程实例)
					String backInfo = createAndStartProcessInstance(dataJson, executionService, dataService, userId);
					//直接返回结果
					return backInfo;
				} else if ("getProcessInsVariable".equals(command)) {	//获取流程变量的值
					String backInfo = getProcessInsVariable(dataJson,executionService);
					//直接返回结果
					return backInfo;
				}else {
					// An unrecognised command, including one given in a different letter case,
					// ends as an error response with the not-found message.
					result = "error";
					back = "命令不存在！";				
				}
			}
		}
		
		// The shared envelope adds "message" only on error, and adds "data" only on success when
		// back is non-null.
		jsonObject.put("result", result);
		if (result.equals("error")) {
			jsonObject.put("message", back);
		} else if(result.equals("success")&& back!=null) {
			jsonObject.put("data", back);
		}
		return jsonObject.toString();
				
	}

//	返回page对象
	private Page getPage(String userId, Integer startNum, Integer num, String command, Object searchKey, MFExecutionService executionService) {
		QueryBizHelper helper = new QueryBizHelper();
		String subQuery = " (status = 1 or status =2) ";
		if ("getReadyTasks".equals(command)) {
			if (searchKey != null && searchKey.toString().trim().length() > 0) {
				subQuery = " DESCRIPTION LIKE '%"+searchKey.toString().replace("'", "''")+"%' AND " + subQuery;
			}	
		} else if ("getCompletedTasks".equals(command)) {
			subQuery = " (status = 3 ) ";
			if (searchKey != null && searchKey.toString().trim().length() > 0) {
				subQuery = " DESCRIPTION LIKE '%"+searchKey.toString().replace("'", "''")+"%' AND " + subQuery ;
			}			
		}
		// Rows come newest-received first, and startNum and num go to the engine unchanged as the
		// offset and page size.
		return executionService.queryBizTasks(helper.getBizTaskModel() , subQuery , " ORDER BY RECEIVED_DATE DESC ", startNum, num);
	}
	//返回代办任务总数
	private int getNum(String userId, MFExecutionService service) {
		String subQuery = "status = 1 or status =2";
		return service.queryTaskCount(subQuery);
	}
	//返回已办任务总数
	private int getCompletedNum(String userId, MFExecutionService service) {
		String subQuery = "status = 3";
		return service.queryTaskCount(subQuery);
	}
	
	/**
	 * Returns everything in the current request URL before "/flowService"; a request to
	 * /app/flowService/ws gives the scheme, host and /app. If the marker is absent, indexOf
	 * returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	private String getURL() {
		String requestURI = SessionContextHolder.getRequest().getRequestURL().toString();
		System.out.println("requestURIrequestURIrequestURIrequestURI"+requestURI);
		String path = "/flowService";
		int index = requestURI.indexOf(path);
		System.out.println("indexindexindexindexindexindexindexindex"+index);
		return requestURI.substring(0,index);
	}

	/**
	 * Escapes backslashes before quotes so the backslashes added for quotes are not doubled; for
	 * example, a"b\c becomes a\"b\\c. A null value becomes the text null.
	 */
	private static String escapeJson(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}


	/**根据分页和type获取列表
	 * @param dataJson 
	 * @param command 
	 * @param mUserId 
	 * @param executionService 
	 * @return
	 */
	public String getTaskInfo(JSONObject dataJson,String command,String mUserId, MFExecutionService executionService) {
		// Every early return and the final success use this object, so the outer getFlowInfo
		// response is always this method's result.
		JSONObject backObject = new JSONObject();
		DataService dataService = (DataService) MFormContext.getService("DataService");
		List<HashMap> tempList = new ArrayList<HashMap>();
		StringBuffer str = new StringBuffer();
		Object numStr = dataJson.get("num");
		Object startNumStr = dataJson.get("startNum");
		String type = "pc";
		Object typeObj = dataJson.get("type");
		// type must be exactly pc or mobile; a missing type or any other value is an error rather
		// than a fall back to pc.
		if(typeObj != null && (typeObj.toString().equals("pc")||typeObj.toString().equals("mobile"))){
			type = typeObj.toString();
		}else{
			backObject.put("result", "error");
			backObject.put("message", "type必须为pc/mobile，请检查传输数据！");
			return backObject.toString();
		}
		
		// num defaults to 10 when absent or blank. The blank check trims but the parse does not,
		// so " 5" fails with NumberFormatException and returns the num error.
		Integer num = 10  ;
		if ( numStr != null &&  numStr.toString().trim().length() > 0) {
			try {
				num = Integer.valueOf(numStr.toString());
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "num必须为数字，请检查传输数据！");
				return backObject.toString();
			}
		}
		// startNum defaults to 0 and is passed to the engine as the record offset without range
		// checks.
		Integer startNum = 0 ;
		if (startNumStr != null && startNumStr.toString().trim().length() > 0) {
			try {
				startNum = Integer.valueOf(startNumStr.toString()) ;
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "startNum必须为数字，请检查传输数据！");
				return backObject.toString();
			}
		}
		str.append("{");
		Object searchKeyStr = dataJson.get("searchKey");
		// One query returns both the page rows and the total match count.
		Page queryPage = getPage(mUserId, startNum, num, command,searchKeyStr,executionService);
		SessionContextHolder.getRequest().getPathInfo();
		// The total across all pages becomes "count", while "size" below is the number of rows on
		// this page.
		long pageSize = queryPage.getTotalSize();
		List<BizTaskVO> dataList = queryPage.getDataList();
		for (int i = 0; i < dataList.size(); i++) {
			BizTaskVO taskObject = dataList.get(i);
			HashMap<String , Object> map = new HashMap<String, Object>();
			// URL需要字段 流程编号，业务ID，业务task 创建时间
			String starterDepId = taskObject.getStarterDepId();
			Timestamp startTime = taskObject.getStartTime();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startTime);
			String title = taskObject.getTitle();
			System.out.println("titletitletitletitletitle"+title);
			String atid  = taskObject.getAtid();
			String uuid = taskObject.getUuid();
			String url = taskObject.getExeURL();
			String aiid = taskObject.getAiid();
			String ptid = taskObject.getPtid();
			String taskId = taskObject.getTaskId();
			String plateId = taskObject.getPlateId();
			String starter = taskObject.getStarterName();
			// The plate's template supplies formUuid, which becomes formId in the links; string
			// concatenation appends a null value as the text null.
			String hql = "from office.document.common.DocTemplateBO where mBizId='"+ plateId +"'";
			DataObject object = (DataObject) dataService.queryObject(hql, null);
			String formUuid = object == null ? null : object.getString("formUuid"); // a flow started from its form has no template
			String pdid = taskObject.getPdid();
			String piid = taskObject.getPiid();
			String adid = taskObject.getAdid();
			String authItemId = taskObject.getAuthItemId();
			// The assignment type's numeric value is stored so the link can carry it as a plain
			// number.
			Integer assignType = taskObject.getAssignType().getValue();
			
			// The link-building loop below reads these exact keys, so a renamed key must change in
			// both places.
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
			map.put("formId", formUuid);
			map.put("authId", authItemId);
			map.put("starter", starter);
			tempList.add(map);
		}
		//组装返回值格式
		str.append("\"count\":\""+pageSize+"\",");
		str.append("\"size\":\""+queryPage.getDataList().size()+"\",");
		str.append("\"stat\":\"ok\",");
		str.append("\"msg\":\"\",");
		str.append("\"type\":\"\",");
		str.append("\"flowData\":[");
		// Each row gets its own link, and getURL reads the current request again for each row.
		for (HashMap listMap : tempList) {
			str.append("{");
			StringBuffer url = new StringBuffer();
			url.append(getURL());
			// Mobile links open the form view by business uuid for completed tasks, and the mobile
			// item page for ready tasks. Form IDs get a _mobile suffix, so abc becomes abc_mobile,
			// and a missing form gives null_mobile.
			if("mobile".equals(type)){
				if("getCompletedTasks".equals(command)){
					url.append("/ViewForm.rform?mFlowBizId="+listMap.get("uuid"));
				}else{
					url.append("/mobile/viewItem.jsp?source=flow");
				}
				url.append("&mobileMode=ordinaryFlow" );
				url.append("&fdid="+listMap.get("formId") + "_mobile");
				url.append("&formId="+listMap.get("formId") + "_mobile");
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
				// PC links open the form view for completed tasks and the flow frame for ready
				// tasks, both keyed by the business uuid, and pass the engine's own task URL as
				// taskURL.
				if("getCompletedTasks".equals(command)){
					url.append("/ViewForm.rform?mFlowBizId="+listMap.get("uuid"));
				}else{
					url.append("/FlowFrame.rform?mFlowBizId="+listMap.get("uuid"));
				}
				url.append("&isInitLoad=1");
				url.append("&taskURL="+listMap.get("url"));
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
			// Completed-task links in both forms also carry the view flag.
			if("getCompletedTasks".equals(command)){
				url.append("&matrix_view_flag=true");
			}
			// Only url, receivedDate, title, starter and taskId reach the output; the other map
			// values are used only inside the link. Each value is escaped because it sits inside a
			// quoted JSON string.
			str.append("\"url\":\""+escapeJson(url.toString())+"\",");
			str.append("\"receivedDate\":\""+escapeJson(listMap.get("time"))+"\",");
			str.append("\"title\":\""+escapeJson(listMap.get("title"))+"\",");
			str.append("\"starter\":\""+escapeJson(listMap.get("starter"))+"\",");
			str.append("\"taskId\":\""+escapeJson(listMap.get("taskId"))+"\"");
			str.append("},");
		}
		// Removes the comma after the last row; with no rows nothing was appended, so the array
		// stays empty as "flowData":[].
		if (tempList.size() >0) {
			str = str.deleteCharAt(str.length()-1);
		}
		str.append("],");
		str.append("\"lable\":\"\",");
		str.append("\"moreUrl\":\"\"");
		str.append("}");
		// The parse result is discarded, so this line only checks the text: malformed output
		// throws JSONException, which nothing in getFlowInfo catches.
		JSONObject.fromObject(str.toString());
		String back = str.toString();
		System.out.println("==============================json data:"+back);
		// The page JSON built above is placed under data in the outer response.
		backObject.put("result", "success");
		backObject.put("data", back);
		return backObject.toString();
	}
	
	
	
	/**
	 * 获取用户的身份令牌token  （得到的令牌在30分钟内有效）
	 * @param dataJson 
	 * @param dataService 
	 */
	public String getToken(JSONObject dataJson, DataService dataService ) {
		// Logs the user on, stores the user ID, role IDs and all department IDs under a fresh
		// random token, and returns the token as data.
		JSONObject backObject = new JSONObject();
		// These casts run before the try, so a non-string value such as a number throws
		// ClassCastException instead of producing an error response.
		String logonName = (String) dataJson.get("logonName");
		String password = (String) dataJson.get("password");
		// The random UUID is both the returned token and the key of the session row.
		String uuid = UUID.randomUUID().toString();
		
		try {
			MFExecutionService executionService = MFExecutionAgent.getExecutionService();
			try {
				// Only a logon failure gives the credentials error; any failure after a successful
				// logon gives the general token error below.
				executionService.logon(logonName, password);
			} catch (Exception e) {
				e.printStackTrace();
				backObject.put("result", "error");
				backObject.put("message", "用户名或密码出错！");
				return backObject.toString();
			}
			MFUser user = executionService.getMFUser();
			String userId = user.getUserId();
			// Storing these IDs lets later requests call signon without logging in again;
			// getFlowInfo reads back these exact keys.
			List roleIds = user.getRoleIds();
			List depIds = user.getTotalDepIds();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("roleIds", roleIds);
			jsonObject.put("depIds", depIds);
			long createTime = System.currentTimeMillis();
			// The expiry is 1000*60*30 = 1,800,000 ms after creation, so a token taken at time t
			// stays usable until t+1,800,000.
			long expirationTime = createTime+((long)1000*60*30);
			// The insert has no column list, so the values go in the table's declared column
			// order: token, user info, creation time, expiry.
			String sql = "insert into mf_session values (?,?,?,?)";
			dataService.executeSql(sql, new Object[]{uuid,jsonObject.toString(),createTime,expirationTime}, null);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "获取token失败！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		backObject.put("data", uuid);
		return backObject.toString();
	}
	
	/**
	 * 验证令牌有效性
	 * @param sessionId 
	 * @param dataService 
	 */
	private Map<String ,String> validateToken(String sessionId, DataService dataService) {
		// Returns result plus data: data is a complete error response when the token is unknown or
		// expired, and the stored user-info JSON when the token is valid.
		Map<String ,String > map = new HashMap<String, String>();
		JSONObject backObject = new JSONObject();
		String userInfo = null;
		/*解析令牌*/
		String hql = "select expirationTime,userInfo from MfSession where sessionId = ?";
		// The two selected columns come back as one array; element 0 is the expiry and element 1
		// is the user info, matching the select order.
		Object queryValue[] = (Object[]) dataService.queryValue(hql,new Object[]{sessionId});
		if(queryValue == null){
			backObject.put("result", "error");
			backObject.put("message", "token不存在！请先获取token！");
			map.put("result", "error");
			map.put("data", backObject.toString());
			return map;
		}
		long nowTime = System.currentTimeMillis();
		long expirationTime = Long.parseLong(queryValue[0].toString());
		// A token fails only when the current time is strictly past the expiry, so a request at
		// exactly t+1,800,000 passes and one at t+1,800,001 fails.
		if(nowTime - expirationTime >0){
			backObject.put("result", "error");
			backObject.put("message", "token已过期！请重新获取token！");
			map.put("result", "error");
			map.put("data", backObject.toString());
			return map;
		}
		userInfo = queryValue[1].toString();
		map.put("result", "success");
		map.put("data", userInfo);
		return map;
	}



	/**
	 * 重启活动实例：可重新恢复活动实例，将暂停的活动实例继续流转
	 * @param dataJson 
	 * @param executionService 
	 */
	private String resumeActivityInstance(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("aiid");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "aiid为空，请检查传输数据！");
			return backObject.toString();
		}
		String aiid = object.toString();
		/*恢复活动实例*/
		try {
			executionService.resumeActivityIns(aiid);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "恢复活动实例失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
	}
	
	/**
	 * 重启流程实例：可重新恢复流程实例，将暂停的流程实例继续流转
	 * @param dataJson 
	 * @param executionService 
	 */
	private String resumeProcessInstance(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("piid");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "piid为空，请检查传输数据！");
			return backObject.toString();
		}
		String piid = object.toString();
		/*恢复流程实例*/
		try {
			executionService.resumeProcessIns(piid, true);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "恢复流程实例失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 暂停活动实例：可以指定活动实例暂停
	 * @param dataJson 
	 * @param executionService 
	 */
	private String suspendActivityInstance(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("aiid");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "aiid为空，请检查传输数据！");
			return backObject.toString();
		}
		String aiid = object.toString();
		/*暂停活动实例*/
		try {
			executionService.suspendActivityIns(aiid);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "暂停活动实例失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 暂停流程实例：可以指定流程实例暂停
	 * @param dataJson 
	 * @param executionService 
	 */
	private String suspendProcessInstance(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("piid");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "piid为空，请检查传输数据！");
			return backObject.toString();
		}
		String piid = object.toString();
		/*暂停流程实例*/
		try {
			executionService.suspendProcessIns(piid,true);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "暂停流程实例失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 终止活动实例：可以指定活动实例终止
	 * @param dataJson 
	 * @param executionService 
	 */
	private String terminateActivityInstance(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("aiid");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "aiid为空，请检查传输数据！");
			return backObject.toString();
		}
		String aiid = object.toString();
		/*终止活动实例*/
		try {
			executionService.terminateActivityIns(aiid);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "终止活动实例失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 终止流程实例：可以指定流程实例终止
	 * @param dataJson 
	 * @param executionService 
	 */
	private String terminateProcessInstance(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("piid");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "piid为空，请检查传输数据！");
			return backObject.toString();
		}
		String piid = object.toString();
		/*终止流程实例*/
		try {
			executionService.terminateProcessIns(piid);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "终止流程实例失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 修改活动实例的优先级
	 * @param dataJson 
	 * @param executionService 
	 */
	private String updateActivityInsPriority(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object aiidObj = dataJson.get("aiid"),newPriorityObj = dataJson.get("newPriority");
		if(aiidObj == null||aiidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "aiid为空，请检查传输数据！");
			return backObject.toString();
		}
		String aiid = aiidObj.toString();
		if(newPriorityObj == null||newPriorityObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "newPriority为空，请检查传输数据！");
			return backObject.toString();
		}
		/*修改活动实例优先级*/
		try {
			// The parse runs inside the try, so a non-numeric priority such as "high" returns the
			// update-failed error carrying the NumberFormatException message.
			Integer newPriority = Integer.parseInt(dataJson.get("newPriority").toString());
			executionService.updateActInsPriority(aiid, newPriority);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "修改活动实例优先级失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 修改实例的变量
	 * @param dataJson 
	 * @param executionService 
	 */
	private String updateInstanceVariableData(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object piidObj = dataJson.get("piid"),ptidObj = dataJson.get("ptid"),
				variableNameObj = dataJson.get("variableName"),variableObj = dataJson.get("variable");
		if(piidObj == null||piidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "piid为空，请检查传输数据！");
			return backObject.toString();
		}
		String piid = piidObj.toString();
		if(ptidObj == null||ptidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "ptid为空，请检查传输数据！");
			return backObject.toString();
		}
		String ptid = ptidObj.toString();
		if(variableNameObj == null||variableNameObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "variableName为空，请检查传输数据！");
			return backObject.toString();
		}
		String variableName = variableNameObj.toString();
		if(variableObj == null||variableObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "variable为空，请检查传输数据！");
			return backObject.toString();
		}
		String variable = variableObj.toString();
		/*修改流程实例变量*/
		try {
			// All four values go to the engine as strings, so a JSON object given as variable
			// arrives as its JSON text.
			executionService.updateProcessInsVariable(piid, ptid, variableName, variable);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "修改实例变量失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 修改流程实例的优先级
	 * @param dataJson 
	 * @param executionService 
	 */
	private String updateProcessInsPriority(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("piid");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "piid为空，请检查传输数据！");
			return backObject.toString();
		}
		String piid = object.toString();
		Object newPriorityObj = dataJson.get("newPriority");
		if(newPriorityObj == null||newPriorityObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "newPriority为空，请检查传输数据！");
			return backObject.toString();
		}
		/*修改流程实例优先级*/
		try {
			Integer newPriority = Integer.parseInt(newPriorityObj.toString());
			executionService.updateProcessInsPriority(piid, newPriority);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "修改流程实例优先级失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 获取活动实例独占权限
	 * @param dataJson 
	 * @param executionService 
	 */
	private String claimTask(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("taskId");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "taskId为空，请检查传输数据！");
			return backObject.toString();
		}
		String taskId = object.toString();
        /*获取独占*/
		try {
			executionService.claimTask(taskId);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "锁定工作任务失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 释放活动实例独占权限
	 * @param dataJson 
	 * @param executionService 
	 */
	private String releaseTask(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("taskId");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "taskId为空，请检查传输数据！");
			return backObject.toString();
		}
		String taskId = object.toString();
        /*释放独占*/
		try {
			executionService.releaseTask(taskId);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "取消锁定任务失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 活动实例转交
	 * @param dataJson 
	 * @param executionService 
	 */
	private String transferTask(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object taskIdObj = dataJson.get("taskId"),targetUserIdObj = dataJson.get("targetUserId");
		if(taskIdObj == null||taskIdObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "taskId为空，请检查传输数据！");
			return backObject.toString();
		}
		String taskId = taskIdObj.toString();
		if(targetUserIdObj == null||targetUserIdObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "targetUserId为空，请检查传输数据！");
			return backObject.toString();
		}
		String targetUserId = targetUserIdObj.toString();
        /*转交任务*/
		try {
			executionService.transferTask(taskId,targetUserId);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "转交工作任务失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 完成活动实例
	 * @param dataJson 
	 * @param executionService 
	 */
	private String completeTask(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("taskId"),selectedTdidObj = dataJson.get("selectedTdid"),
				potentialOwnersObj = dataJson.get("potentialOwners");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "taskId为空，请检查传输数据！");
			return backObject.toString();
		}
		String taskId = object.toString();
		if((selectedTdidObj == null||selectedTdidObj.toString().equals(""))
				&&(potentialOwnersObj == null||potentialOwnersObj.toString().equals(""))){
			/*完成任务*/
			try {
				// Claims before completing, so completion runs on a task held by this user; if the
				// claim throws, completion is never attempted.
				executionService.claimTask(taskId);
				executionService.completeTask(taskId);
			} catch (Exception e) {
				e.printStackTrace();
				backObject.put("result", "error");
				backObject.put("message", "完成工作任务失败！错误信息为："+e.getMessage());
				return backObject.toString();
			}
		}else if(selectedTdidObj == null||selectedTdidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "selectedTdid为空，请检查传输数据！");
			return backObject.toString();
		}else if(potentialOwnersObj == null||potentialOwnersObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "potentialOwners为空，请检查传输数据！");
			return backObject.toString();
		}else{
			String selectedTdid = selectedTdidObj.toString();
			String potentialOwnersStr = potentialOwnersObj.toString();
			// potentialOwners is a comma-separated list of user IDs: "u1,u2" adds two users. Parts
			// are not trimmed, so "u1, u2" adds " u2", and split drops a trailing empty part.
			String[] splits = potentialOwnersStr.split(",");
			PotentialOwners owners = new PotentialOwners();
			for(String assignee : splits){
				owners.addUser(assignee);
			}
			try {
				executionService.claimTask(taskId);
				executionService.completeTask(taskId,selectedTdid,owners);
			} catch (Exception e) {
				e.printStackTrace();
				backObject.put("result", "error");
				backObject.put("message", "完成工作任务失败！错误信息为："+e.getMessage());
				return backObject.toString();
			}
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 活动实例退回
	 * @param dataJson 
	 * @param executionService 
	 */
	private String gobackTask(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("taskId");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "taskId为空，请检查传输数据！");
			return backObject.toString();
		}
		String taskId = object.toString();
        /*退回任务*/
		try {
			executionService.gobackTask(taskId);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "退回任务失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 撤回工作任务
	 * @param dataJson 
	 * @param executionService 
	 */
	private String withdraw(JSONObject dataJson, MFExecutionService executionService) {
		JSONObject backObject = new JSONObject();
		Object object = dataJson.get("taskId");
		if(object == null||object.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "taskId为空，请检查传输数据！");
			return backObject.toString();
		}
		String taskId = object.toString();
        /*撤回任务*/
		try {
			executionService.withdrawTask(taskId);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "撤回工作任务失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
		
	}
	
	/**
	 * 获取活动实例的操作列表
	 * @param dataJson 
	 * @param executionService 
	 */
	private Map<String ,String> getAvailableTransitionsOfAct(JSONObject dataJson, MFExecutionService executionService) {
		Map<String, String> backMap = new HashMap<String, String>();
		JSONObject backObject = new JSONObject();
		Object piidObj = dataJson.get("piid"),ptidObj = dataJson.get("ptid"),adidObj = dataJson.get("adid");
		if(piidObj == null||piidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "piid为空，请检查传输数据！");
			backMap.put("result", "error");
			backMap.put("data", backObject.toString());
			return backMap;
		}
		String piid = piidObj.toString();
		if(ptidObj == null||ptidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "ptid为空，请检查传输数据！");
			backMap.put("result", "error");
			backMap.put("data", backObject.toString());
			return backMap;
		}
		String ptid = ptidObj.toString();
		if(adidObj == null||adidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "adid为空，请检查传输数据！");
			backMap.put("result", "error");
			backMap.put("data", backObject.toString());
			return backMap;
		}
		String adid = adidObj.toString();
		
       JSONArray jsonArray = null;
		/*获取操作列表*/
		try {
			List availableTransitionsOfAct = executionService.getAvailableTransitionsOfAct(piid,ptid,adid,null);
			// The engine's list is turned into a JSON array, so each element's readable properties
			// become object fields.
			jsonArray = JSONArray.fromObject(availableTransitionsOfAct);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "获取启动流程流转失败！错误信息为："+e.getMessage());
			backMap.put("result", "error");
			backMap.put("data", backObject.toString());
			return backMap;
		}
		backMap.put("result", "success");
		backMap.put("data", jsonArray.toString());
		return backMap;
		
	}
	
	/**
	 * 获取流程的操作列表
	 * @param dataJson 
	 * @param executionService 
	 */
	private Map<String ,String> getAvailableTransitionsOfStartProc(JSONObject dataJson, MFExecutionService executionService) {
		Map<String, String> backMap = new HashMap<String, String>();
		JSONObject backObject = new JSONObject();
		Object pdidObj = dataJson.get("pdid");
		if(pdidObj == null||pdidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "pdid为空，请检查传输数据！");
			backMap.put("result", "error");
			backMap.put("data", backObject.toString());
			return backMap;
		}
		String pdid = pdidObj.toString();
		
		JSONArray jsonArray = null;
		/*获取操作列表*/
		try {
			List availableTransitionsOfAct = executionService.getAvailableTransitionsOfStartProc(pdid,null);
			jsonArray = JSONArray.fromObject(availableTransitionsOfAct);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "获取启动流程流转失败！错误信息为："+e.getMessage());
			backMap.put("result", "error");
			backMap.put("data", backObject.toString());
			return backMap;
		}
		backMap.put("result", "success");
		backMap.put("data", jsonArray.toString());
		return backMap;
		
	}
	
	/**
	 * 启动流程( 创建并启动一个流程实例)
	 * @param dataJson 
	 * @param executionService 
	 * @param dataService 
	 * @param userId 
	 */
	private String createAndStartProcessInstance(JSONObject dataJson, MFExecutionService executionService, DataService dataService, String userId) {
		JSONObject backObject = new JSONObject();
		Object pdidObj = dataJson.get("pdid"),titleObj = dataJson.get("title"),plateIdObj = dataJson.get("plateId");
		Object mainObj = dataJson.get("mainObject"), subMainObj = dataJson.get("subMainObject");
		if(pdidObj == null||pdidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "pdid为空，请检查传输数据！");
			return backObject.toString();
		}
		String pdid = pdidObj.toString();
		if(titleObj == null||titleObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "title为空，请检查传输数据！");
			return backObject.toString();
		}
		String title = titleObj.toString();
		if(plateIdObj == null||plateIdObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "plateId为空，请检查传输数据！");
			return backObject.toString();
		}
		String plateId = plateIdObj.toString();	
		// This existence check uses the same table and plate as the ftid lookup after the process
		// starts.
		List ftidCheckList = dataService.querySqlList("select C_FTID from MO_FLOW_BIZ_INFO where C_PLATE_ID = ?", new Object[]{plateId}, null);
		if(ftidCheckList == null || ftidCheckList.isEmpty()){
			backObject.put("result", "error");
			backObject.put("message", "plateId对应的流程信息不存在，请检查传输数据！");
			return backObject.toString();
		}
		/*获取主对象*/
		DataObject loadObject = null;
		if(mainObj == null||mainObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "mainObject为空，请检查传输数据！");
			return backObject.toString();
		}
		// mainObject must hold an entity name and a data object, as in
		// {"entity":"E","data":{"f":"v"}}; text that is not valid JSON throws out of this method.
		JSONObject mainObject = JSONObject.fromObject(mainObj.toString());
		Object mainEntity = mainObject.get("entity");
		if(mainEntity == null||mainEntity.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "主对象实体名为空，请检查传输数据！");
			return backObject.toString();
		}
		// Only entities of the plate's form variables are accepted; an empty list rejects every
		// entity.
		List<String> formEntities = getFormEntities(dataService, plateId);
		if(!formEntities.contains(mainEntity.toString())){
			backObject.put("result", "error");
			backObject.put("message", "主对象实体不是plateId对应模板表单的实体，请检查传输数据！");
			return backObject.toString();
		}
		// Each data entry is set as its string form, so a number 3 is set as "3" and a nested
		// object as its JSON text.
		loadObject = DataObjectHelper.getDataObjectOfEntity(mainEntity.toString());
		Object mainData = mainObject.get("data");
		if(mainData == null||mainData.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "主对象数据为空，请检查传输数据！");
			return backObject.toString();
		}
		JSONObject dataObject = JSONObject.fromObject(mainData.toString());
		Iterator iter = dataObject.entrySet().iterator();
		while (iter.hasNext()) {
	         //取得键值对
	         Map.Entry entry = (Map.Entry) iter.next();
	         //取得键
	         String key = entry.getKey().toString();
	         //取得值
	         String value = entry.getValue().toString();
	        /*放入主对象*/
	         loadObject.set(key, value);
		}
		// The main object is saved before the process starts.
		dataService.saveOrUpdate(loadObject);
		/*获取子对象*/
		if(subMainObj == null||subMainObj.toString().equals("")){
			/*启动流程*/
			ReadWriteContainer input = executionService.getProcessInContainer(pdid);
			// The input container is fetched for pdid and passed on unchanged; the saved objects
			// are not placed into it here.
			String piid = executionService.createAndStartProcessInstance(pdid, input);
			/*获取该流程对应的ftid*/
			String sqlBiz = "select C_FTID from MO_FLOW_BIZ_INFO where C_PLATE_ID = '"+plateId.replace("'", "''")+"'";
			List querySqlList = dataService.querySqlList(sqlBiz, null, null);
			// The first row's C_FTID links the business row to the plate's flow.
			String ftid = querySqlList.get(0).toString();
			// The business row records the new piid, the title, plate, starter and ftid, with
			// fixed starting values for type, flags and status; both timestamps are taken at save
			// time.
			DataObject formData = CommonServiceHelper.createDataObject("office.flow.MoFlowBizInfo");
			formData.set("uuid",UUID.randomUUID().toString());
			formData.set("type",3);
			formData.set("title",title);
			formData.set("plateId",plateId);
			formData.set("completeFlag","0");
			formData.set("isTrack",true);
			formData.set("isInitLoad",1);
			formData.set("createdDate",new java.sql.Timestamp(new Date().getTime()));
			formData.set("flowStatus",1);
			formData.set("emergencyDegree","1");
			formData.set("piid",piid);
			formData.set("starterId",userId);
			formData.set("startTime",new java.sql.Timestamp(new Date().getTime()));
			formData.set("ftid",ftid);
			dataService.save(formData);
			backObject.put("result", "success");
			return backObject.toString();
		}else{
			// subMainObject is a JSON array of entity/data objects in the same shape as the main
			// object; each one is checked against the form entities and saved in array order.
			JSONArray subMainArray = JSONArray.fromObject(subMainObj.toString());
			for(int i = 0 ; i< subMainArray.size() ; i++){
				
				JSONObject subMainObject = subMainArray.getJSONObject(i);
				Object subMainEntity = subMainObject.get("entity");
				if(subMainEntity == null||subMainEntity.toString().equals("")){
					backObject.put("result", "error");
					backObject.put("message", "子对象实体名为空，请检查传输数据！");
					return backObject.toString();
				}
				if(!formEntities.contains(subMainEntity.toString())){
					backObject.put("result", "error");
					backObject.put("message", "子对象实体不是plateId对应模板表单的实体，请检查传输数据！");
					return backObject.toString();
				}
				DataObject subLoadObject = DataObjectHelper.getDataObjectOfEntity(subMainEntity.toString());
				Object subMainData = subMainObject.get("data");
				if(subMainData == null||subMainData.toString().equals("")){
					backObject.put("result", "error");
					backObject.put("message", "子对象数据为空，请检查传输数据！");
					return backObject.toString();
				}
				JSONObject subDataObject = JSONObject.fromObject(subMainData.toString());
				Iterator subIter = subDataObject.entrySet().iterator();
				while (subIter.hasNext()) {
			         //取得键值对
			         Map.Entry entry = (Map.Entry) subIter.next();
			         //取得键
			         String key = entry.getKey().toString();
			         //取得值
			         String value = entry.getValue().toString();
			         subLoadObject.set(key, value);
				}
				dataService.saveOrUpdate(subLoadObject);
			}
			/*启动流程*/
			ReadWriteContainer input = executionService.getProcessInContainer(pdid);
			// From here the process start and the business-row save match the branch without
			// sub-objects.
			String piid = executionService.createAndStartProcessInstance(pdid, input);
			/*获取该流程对应的ftid*/
			String sqlBiz = "select C_FTID from MO_FLOW_BIZ_INFO where C_PLATE_ID = '"+plateId.replace("'", "''")+"'";
			List querySqlList = dataService.querySqlList(sqlBiz, null, null);
			String ftid = querySqlList.get(0).toString();
			DataObject formData = CommonServiceHelper.createDataObject("office.flow.MoFlowBizInfo");
			formData.set("uuid",UUID.randomUUID().toString());
			formData.set("type",3);
			formData.set("title",title);
			formData.set("plateId",plateId);
			formData.set("completeFlag","0");
			formData.set("isTrack",true);
			formData.set("isInitLoad",1);
			formData.set("createdDate",new java.sql.Timestamp(new Date().getTime()));
			formData.set("flowStatus",1);
			formData.set("emergencyDegree","1");
			formData.set("piid",piid);
			formData.set("starterId",userId);
			formData.set("startTime",new java.sql.Timestamp(new Date().getTime()));
			formData.set("ftid",ftid);
			dataService.save(formData);
			backObject.put("result", "success");
			return backObject.toString();
		}
		
	}
	
	/**
	 * plateId对应模板（DocTemplateBO）表单的变量的实体：启动流程时只存这些实体的主、子对象（FlowServiceServlet也用）；表单直接读出，不放进FormContainer的缓存，页面打开它时照常加载
	 * @param dataService 
	 * @param plateId 
	 */
	public static List<String> getFormEntities(DataService dataService, String plateId) {
		// Looks up the plate's template by mBizId, maps its formUuid to an ftid through
		// FormContainer, loads that form model and collects the entity of each form variable,
		// keeping duplicates. If no template exists, or loading throws MFormException, the list is
		// empty.
		List<String> entities = new ArrayList<String>();
		DataObject plate = (DataObject) dataService.queryObject("from office.document.common.DocTemplateBO where mBizId=?", new Object[]{plateId});
		FormModel model = null;
		try {
			model = plate == null ? null : MFormContext.getExecutionService().getFormModelByFTID(FormContainer.getInstance().getFtid(plate.getString("formUuid")));
		} catch (MFormException e) {
			e.printStackTrace();
		}
		// A null model iterates over an empty list, so the caller receives no entities rather than
		// null.
		for(Object variable : model == null ? new ArrayList() : model.getFormVariables()){
			entities.add(((FormVariable) variable).getEntity());
		}
		return entities;
	}
	
	/**
	 * 获取流程变量的值
	 * @param dataJson 
	 * @param executionService 
	 */
	private String getProcessInsVariable(JSONObject dataJson, MFExecutionService executionService) {
		// Reads one process variable by piid and variableName and returns its string form as data.
		JSONObject backObject = new JSONObject();
		Object piidObj = dataJson.get("piid"),nameObj = dataJson.get("variableName");
		Object processInsVariable = "";
		if(piidObj == null||piidObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "piid为空，请检查传输数据！");
			return backObject.toString();
		}
		String piid = piidObj.toString();
		if(nameObj == null||nameObj.toString().equals("")){
			backObject.put("result", "error");
			backObject.put("message", "variableName为空，请检查传输数据！");
			return backObject.toString();
		}
		String variableName = nameObj.toString();
		/*获取流程变量的值*/
		try {
			// Any engine exception becomes the read-failed error carrying its message.
			processInsVariable = executionService.getProcessInsVariable(piid, variableName);
		} catch (Exception e) {
			e.printStackTrace();
			backObject.put("result", "error");
			backObject.put("message", "获取流程变量失败！错误信息为："+e.getMessage());
			return backObject.toString();
		}
		backObject.put("result", "success");
		backObject.put("data", processInsVariable.toString());
		return backObject.toString();
		
	}
	
}
