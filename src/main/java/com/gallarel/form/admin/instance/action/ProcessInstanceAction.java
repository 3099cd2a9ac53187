/*
 * Serves the admin pages for workflow process instances. It provides a catalog tree of process
 * definitions, paged lists of live and finished instances, detail views of one instance, and the
 * suspend, resume, terminate, delete, priority and version-upgrade operations. Most actions read
 * request parameters and call the injected ProcessInstanceService with the MFExecutionService
 * taken from the base class. They then either put results into request attributes and return a
 * view name, or write JSON straight to the response and return null. Catalog and user-name lookups
 * send SQL text, built from escaped parameters, to DataService. List and detail payloads are
 * assembled by hand as quoted text in StringBuffers.
 */
package com.gallarel.form.admin.instance.action;

import com.gallarel.api.MFException;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.BasicDataType;
import com.gallarel.api.data.ProcessData;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.util.Page;
import com.gallarel.client.foundation.common.CommonUtil;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.foundation.domain.ProcessInstanceVO;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.instance.service.ProcessInstanceService;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so the paging fields and
 * query fields written during one request are not shared with another.
 */
@Controller
@Scope("prototype")
public class ProcessInstanceAction extends BaseAction {

	private static final long serialVersionUID = 6820555046915192825L;
	
	@Resource
	private ProcessInstanceService processInstanceService;
	/**
	 * Only the getter and setter touch this field. Every action that needs a process definition id
	 * reads processDID from the request into a local variable that shadows it.
	 */
	private String processDID;
	/**
	 * Search text for h5QueryProcessInses comes only from this field and queryDesc, filled through
	 * their setters, not from request parameters.
	 */
	private String queryPiid;
	private String queryDesc;
	
	/**
	 * Defaults are current page 1, zero total pages and 15 rows per page. A list query overwrites
	 * all of them with the values from the returned Page.
	 */
	private int curPageNum = 1;
	private int totalPageNum = 0;
	private int pageSize = 15;
	/**
	 * Total row count of the last list query, written into the JSON response as "total"; stays
	 * null until a query runs.
	 */
	private Long totalSize;
	/**
	 * Passed to getDataGridSortFilter to pick up any sort order chosen for that grid.
	 */
	private String dataGridId;
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSqlValue(String value) {
		// Each single quote is doubled so the value stays inside one SQL string literal, e.g.
		// O'Neil becomes O''Neil. A null input returns null, which string concatenation then
		// writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 转义字符串字面量中的反斜杠和引号
	 */
	private static String escapeJsValue(String value) {
		// Backslashes are doubled first. If they were done last, the backslashes just added before
		// quotes would be doubled again. For example, a'b\c becomes a\'b\\c. Null passes through
		// as null.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}
	
	@SuppressWarnings("deprecation")
	public String treeShow(){
		// The root parameter is a catalog M_UUID. The first query must find a row for it, or
		// list.get(0) throws IndexOutOfBoundsException, which this method does not catch.
		String root=request.getParameter("root");

		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		// This action writes its JSON directly and returns null, so no view is rendered after the
		// response is written.
		response.setHeader("Content-type", "application/json;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		

		String sql = "select * from mf_tmpl_catalog where M_UUID = '" + escapeSqlValue(root) + "'";		
		List list = dataService.querySqlList(sql, null, null);
		Object[] object = (Object[])list.get(0);
		// The fifth column of the root row holds the catalog type. Only the non-flowRoot branch
		// uses it: type 2 lists process entries filtered by componentType, and any other type
		// lists child folders.
		int type = CommonUtil.bigDecimalToInt(object[4]);	
		
		// The special root id flowRoot returns the root node itself, selected and opened, with its
		// direct children embedded. Any other root returns only the child nodes, as a bare array.
		if("flowRoot".equals(root)){
			StringBuffer buffer=new StringBuffer();
			String id = (String)object[0];
			String name = (String)object[2];
			buffer.append("[");
			buffer.append("{");
			buffer.append("'id':'" + id + "',");
			buffer.append("'text':'" + name + "',");
			buffer.append("'icon':'" + request.getContextPath() + "/resource/images/matrix/org.png',");
			buffer.append("'state':{'selected':true,'opened':true},");
			
			String sql2 = "select * from mf_tmpl_catalog where M_PARENT_UUID = '" + escapeSqlValue(root) + "'";		     
			List list2 = dataService.querySqlList(sql2, null, null);
			
			if(list2 != null){		      
				buffer.append("'children':[");
				for(int i = 0; i < list2.size() ;i++){
					Object[] value = (Object[])list2.get(i);
					String childId = (String)value[0];
					// The child whose id is yewudibiao is left out of the tree. Every other child
					// gets an entry.
					if(!childId.equals("yewudibiao")){
						String childName = (String)value[2];
						buffer.append("{");
						buffer.append("'id':'" + childId + "',");
						buffer.append("'text':'" + childName + "',");
						buffer.append("'icon':'" + request.getContextPath() + "/resource/images/matrix/org.png'");
						
						// 判断是否存在子节点
						String sql3 = "select * from mf_tmpl_catalog where M_PARENT_UUID = '" + escapeSqlValue(childId) + "'";
						List list3 = dataService.querySqlList(sql3, null, null);
						// Setting children to true instead of an array marks the node as
						// expandable without sending its children. A later call with this child's
						// id as root returns them through the else branch.
						if(list3.size()!=0 && list3!=null && !list3.equals("[]")){
							buffer.append(",'children':true");
						}
						buffer.append("},");
					}           
				}
				buffer.append("]");//children
			}//list2
			buffer.append("}]");//rootId
			String json = buffer.toString();
			// The text is written with single-quoted keys and values. It is parsed into a
			// JSONArray, and its toString output is what reaches the client.
			JSONArray jsonArray = JSONArray.fromObject(json);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray+"");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			StringBuffer buffer = new StringBuffer();
			if(type == 2){
				// componentType is parsed as an int before it goes into the SQL. A missing or
				// non-numeric value makes Integer.parseInt throw NumberFormatException, which is
				// not caught here.
				String componentType = request.getParameter("componentType"); //获得前台传来的流程的分类值
				String sql1 = "select * from mf_tmpl_catalog where M_TYPE = '"
						+ Integer.parseInt(componentType) +
								"'and M_PARENT_UUID = '" + escapeSqlValue(root) +
								"'";
				List list1 = dataService.querySqlList(sql1, null, null);

				//展开
				buffer.append("[");
				for(int i = 0; i < list1.size();i++){
					buffer.append("{");
					Object[] value = (Object[]) list1.get(i);
					String id = (String) value[0];
					// Column 1 of a catalog row holds the process definition id. This local
					// shadows the processDID field, and each node carries it so the client can
					// open that definition's instance list.
					String processDID = (String) value[1];//流程ID
					String name = (String) value[2];
					buffer.append("'id':'" + id
				+ "',");
					buffer.append("'text':'" + name
				+ "',");
					buffer.append("'processDID':'" + processDID
				+ "',");
					buffer.append("'componentType':'" + componentType
				+ "',");
					buffer.append("'icon':'" +
				request.getContextPath() +
				"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png'");
					
					// A comma is written after every entry except the last, so n rows give n
					// objects separated by n-1 commas.
					if(i != list1.size()-1){
						buffer.append("},");
					}else{
						buffer.append("}");
					}
				}   
				buffer.append("]");     
			}else{
				String sql1 = "select * from mf_tmpl_catalog where M_PARENT_UUID = '" + escapeSqlValue(root) + "'";
				List list1 = dataService.querySqlList(sql1, null, null);
				//展开
				buffer.append("[");
				for(int i = 0; i < list1.size();i++){
					buffer.append("{");
					Object[] value = (Object[]) list1.get(i);
					String id = (String) value[0];
					String name = (String) value[2];
					buffer.append("'id':'" + id + "',");
					buffer.append("'text':'" + name + "',");
					buffer.append("'icon':'" + request.getContextPath() + "/resource/images/matrix/org.png'");
					// One extra query runs per child just to decide whether to mark it expandable,
					// so a root with n children costs n+1 queries.
					String sql2 = "select * from mf_tmpl_catalog where M_PARENT_UUID = '"
					+ escapeSqlValue(id) + "'";
					List list2 = dataService.querySqlList(sql2, null, null);
					
					if(list2.size()!=0 && list2!=null && !list2.equals("[]")){
						buffer.append(",'children':true");
					}
					if(i != list1.size()-1){
						buffer.append("},");
					}else{
						buffer.append("}");
					}
				}   
				buffer.append("]");//root
			}
			String json = buffer.toString();
			JSONArray jsonArray = JSONArray.fromObject(json);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray+"");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 使用h5分页跳转
	 * @return
	 */
	public String loadProcessInsMain() {
		// Only returns the view name of the main instance page; no data is loaded here.
		return "h5LoadProcessInsMain";
	}
	
	public String loadProcInsDetailMainPage() {
		String detailType = request.getParameter("detailType");
		String piid = request.getParameter("piid");
		
		// Both parameters are passed on unchanged to the detail page, which uses them to request
		// the instance summary, variables and activities.
		request.setAttribute("detailType", detailType);
		request.setAttribute("piid", piid);
		
		return "h5LoadProcInsDetailMainPage";
	}
	
	/**
	 * <p>
	 * 获取流程实例基本信息
	 * </p>
	 * 
	 * @return 转向String
	 */
	@SuppressWarnings("unchecked")
	public String getProcessInsMsg() {
		MFExecutionService service = this.getMFExecutionService();
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		// Which id is used depends on detailType. processIns and history use piid. The history
		// branch falls back to aiid when piid is blank, and activityIns uses aiid.
		String piid = request.getParameter("piid");
		String aiid = request.getParameter("aiid");
		String detailType = request.getParameter("detailType");
		
		ProcessInstance processIns;
		
		try {
			// A missing execution service means no logged-in session, so the logon view is
			// returned before any lookup.
			if (service == null) {
				return "logon";
			}
			
			processIns = null;
			
			// For example, detailType=history with an empty piid and aiid=A1 loads the historical
			// activity A1, takes its piid, and fetches that historical process instance. A
			// detailType matching no branch leaves processIns null, so the next getPiid call
			// throws NullPointerException and the generic catch returns the error view.
			if ("processIns".equals(detailType)) {
				processIns = processInstanceService.getProcessInsById(service, piid);
			} else if ("history".equals(detailType)) {
				if (piid != null && piid.trim().length() > 0) {
					processIns = processInstanceService.getHistoryProcessInsById(service, piid);
				} else {
					ActivityInstance actIns = service.getInstanceHistoryService().getHistoryActivityInsById(aiid);
					processIns = processInstanceService.getHistoryProcessInsById(service, actIns.getPiid());
				}
			} else if ("activityIns".equals(detailType)) {
				ActivityInstance actIns = service.getActivityInsById(aiid);
				processIns = processInstanceService.getHistoryProcessInsById(service, actIns.getPiid());
			}
			
			// One formatter serves all five dates and gives minute precision, e.g. 2-digit month,
			// day, hour and minute without seconds.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			String processInsId = processIns.getPiid();
			String processInsName = processIns.getProcessName();
			String processInsDesc = processIns.getDesc();
			String processInsStatus = processIns.getStatus().toCNStr();
			
			String processInsCreator = processIns.getCreator(); // 流程实例创建者
			String processInsStarter = processIns.getStarter(); // 流程实例发起者
			
			// 获取流程实例创建者的中文名称
			String creatorSql = "select USER_NAME from mf_org_user where USER_ID = '" + escapeSqlValue(processInsCreator) + "'";
			List creatorList = dataService.querySqlList(creatorSql, null, null);
			// The display name falls back to the raw user id when mf_org_user has no row. For a
			// creator u01 with no match, the page shows u01. Only the first row is used if several
			// match.
			String creator = creatorList.isEmpty() ? processInsCreator : (String) creatorList.get(0);
						
			// 获取流程实例发起者的中文名称
			String starterSql = "select USER_NAME from mf_org_user where USER_ID = '" + escapeSqlValue(processInsStarter) + "'";
			List starterList = dataService.querySqlList(starterSql, null, null);
			String starter = starterList.isEmpty() ? processInsStarter : (String) starterList.get(0);

			// Each date attribute is set only when the date exists, so the page must expect a
			// missing attribute rather than an empty string.
			if (processIns.getCreatedDate() != null) {
				String processInsCreatedDate = df.format(processIns.getCreatedDate());
				request.setAttribute("processInsCreatedDate", processInsCreatedDate);
			}

			if (processIns.getStartedDate() != null) {
				String processInsStartedDate = df.format(processIns.getStartedDate());
				request.setAttribute("processInsStartedDate", processInsStartedDate);
			}

			if (processIns.getExpiredDate() != null) {
				String processInsExpiredDate = df.format(processIns.getExpiredDate());
				request.setAttribute("processInsExpiredDate", processInsExpiredDate);
			}

			if (processIns.getLastModifiedDate() != null) {
				String processInsLastModifiedDate = df.format(processIns.getLastModifiedDate());
				request.setAttribute("processInsLastModifiedDate", processInsLastModifiedDate);
			}

			if (processIns.getCompletedDate() != null) {
				String processInsCompletedDate = df.format(processIns.getCompletedDate());
				request.setAttribute("processInsCompletedDate", processInsCompletedDate);
			}

			int priority = processIns.getPriority();
			String processInsPriority = "";
			// Priorities 0 to 3 map to four Chinese labels. Any other value leaves the attribute
			// as an empty string.
			switch (priority) {
				case 0:
					processInsPriority = "普通";
					break;
				case 1:
					processInsPriority = "中级";
					break;
				case 2:
					processInsPriority = "高级";
					break;
				case 3:
					processInsPriority = "特级";
					break;
			}

			if (processIns.getParentPName() != null) {
				String parentProcessName = processIns.getParentPName();
				request.setAttribute("parentProcessName", parentProcessName);
			}

			request.setAttribute("processInsId", processInsId);
			request.setAttribute("processInsName", processInsName);
			request.setAttribute("processInsDesc", processInsDesc);
			request.setAttribute("processInsStatus", processInsStatus);
			request.setAttribute("processInsCreator", creator);
			request.setAttribute("processInsStarter", starter);
			request.setAttribute("processInsPriority", processInsPriority);
			
			return "h5GetProcessInsMsg";
			
		} catch (MFException wfe) {
			// Error code 403 from the engine sends the user to the logon view. Any other engine
			// error goes into ExceptionInfo for the error view. Other exceptions put their message
			// into the one-element ActionError list. Every other action below that calls the
			// service repeats this same mapping.
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}
	
	public String h5GetProcessInsVar() {
		// No lookup happens here: whatever the caller sends as processData is wrapped under rows
		// and written back as JSON.
		String processData = request.getParameter("processData");
		PrintWriter out = null;
		response.setContentType("application/json");
        try {
	        	out = response.getWriter();
	        	JSONObject jsonObject = new JSONObject();
	        	jsonObject.put("rows", processData);
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * <p>
	 * 获取流程实例详细数据
	 * </p>
	 * 
	 * @return String
	 */
	public String getProcessInsVar() {
		MFExecutionService service = this.getMFExecutionService();
		
		String piid = request.getParameter("piid");
		String aiid = request.getParameter("aiid");
		String detailType = request.getParameter("detailType");
		
		ProcessInstance processIns;
		ProcessData processData;
		
		try {
			if (service == null) {
				return "logon";
			}
			
			processIns = null;
			processData = null;
			
			// Live instances read both the instance and its data from the live service calls. The
			// history and activityIns branches both read through the history calls, using the piid
			// of the activity found by aiid when needed.
			if ("processIns".equals(detailType)) {
				processIns = processInstanceService.getProcessInsById(service, piid);
				processData = processInstanceService.getProcessInsData(service, piid);
			} else if ("history".equals(detailType)) {
				if (piid != null && piid.trim().length() > 0) {
					processIns = processInstanceService.getHistoryProcessInsById(service, piid);
					processData = processInstanceService.getHistoryInstanceData(service, piid);
				} else {
					ActivityInstance actIns = service.getInstanceHistoryService().getHistoryActivityInsById(aiid);
					processIns = processInstanceService.getHistoryProcessInsById(service, actIns.getPiid());
					processData = processInstanceService.getHistoryInstanceData(service, actIns.getPiid());
				}
			} else if ("activityIns".equals(detailType)) {
				ActivityInstance actIns = service.getActivityInsById(aiid);
				processIns = processInstanceService.getHistoryProcessInsById(service, actIns.getPiid());
				processData = processInstanceService.getHistoryInstanceData(service, actIns.getPiid());
			}
			
			// The result is an empty string when the instance has no variables. Otherwise it is a
			// single-quoted array of variables followed by the eight extension attributes.
			String processVarJson = convertInsDetailVarToJson(processData, processIns);//ProcessData转Json
			request.setAttribute("processData", processVarJson);//传递 processData
			
			return "h5GetProcessInsVar";
			
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403){
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}
	
	public String h5GetActivtityInsesByPiid() {
		// The actityInsData parameter is echoed back under rows without any service call.
		String actityInsData = request.getParameter("actityInsData");
		PrintWriter out = null;  
		response.setContentType("application/json");
        try {
	        	out = response.getWriter();
	        	JSONObject jsonObject = new JSONObject();
	        	jsonObject.put("rows", actityInsData);
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * <p>
	 * 获取当前流程包含的活动实例列表
	 * </p>
	 * 
	 * @return String
	 */
	public String getActivtityInsesByPiid() {
		MFExecutionService service = this.getMFExecutionService();
		
		String piid = request.getParameter("piid");
		List activityInses; //所有的活动实例
		
		String actityInsData;
		
		try {
			if (service == null) {
				return "logon";
			}
			
			activityInses = processInstanceService.getActivtityInsesByProcInsId(service, piid);
			// An empty or null activity list produces an empty string rather than an empty array.
			actityInsData = convertActivityInsToJson(activityInses); //将ActivtityInsList转为Json字符串
			request.setAttribute("actityInsData", actityInsData);
			
			return "h5GetActivtityInsesByPiid";
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403){
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}
	
	public String loadTabsPage() {
		// Passes the process definition id through to the tabs page, which uses it to load that
		// definition's instance lists.
		String processDID = request.getParameter("processDID");
		
		request.setAttribute("processDID", processDID);
		return "h5LoadTabsPage";
	}
	
	public String h5QueryProcessInses() {
		String processDID = request.getParameter("processDID");
		StringBuffer filter = new StringBuffer();
		String filterStr = "";
		String sortStr = " ORDER BY STARTED_DATE DESC ";
		// Offset and limit are row-based paging parameters. For example, offset 30 with limit 15
		// gives page 30/15+1 = 3. A limit of 0 makes the division throw ArithmeticException, and a
		// non-numeric offset or limit throws NumberFormatException. Both happen before the try
		// block, so they escape this method.
		int start = 0;
		String offset = request.getParameter("offset");
		String pageSizeStr = request.getParameter("limit");
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		
		if (offset != null && offset.length() > 0) {
			start = Integer.parseInt(offset);
		}
		
		int page = (start / pageSize) + 1;//当前页码
		
		MFExecutionService service = this.getMFExecutionService();
		// Without a process definition id nothing is queried and nothing is written; the method
		// falls through and returns null.
		if (StringUtils.isNotEmpty(processDID)) {
			filter.append(" PROCESS_DEF_ID='" + escapeSqlValue(processDID) + "' ");
			
			if (StringUtils.isNotEmpty(queryPiid)) {
				// appendAndStr from the base class is called before each further condition so it
				// is joined to the PROCESS_DEF_ID condition already in the buffer.
				appendAndStr(filter);
				filter.append(" PROCESS_INS_ID LIKE '%" + escapeSqlValue(queryPiid.trim()) + "%' ");
			}
			
			if (StringUtils.isNotEmpty(queryDesc)) {
				appendAndStr(filter);
				filter.append(" DESCRIPTION LIKE '%" + escapeSqlValue(queryDesc.trim()) + "%' ");
			}
			
			if (filter.length() > 0) {
				// The whole condition set is wrapped in parentheses so the service can combine it
				// with its own conditions without operator-precedence surprises.
				filterStr = " ( " + filter.toString() + " ) ";
			}

			//排序方式
			String sortFilter = getDataGridSortFilter(dataGridId);
			// A sort chosen for this data grid replaces the default newest-started-first order.
			if (sortFilter != null && sortFilter.trim().length() > 0) {
				sortStr = " order by " + sortFilter + " ";
			}
			
			try {
				if (service != null) {
					// On Oracle a start of 0 is raised to 1, so the first page is requested with a
					// start of 1. Other databases keep 0.
					if ("ORACLE".equalsIgnoreCase(MFSystemProperties.getInstance().getRDBMSType().toString())) {
						if (start == 0)
							start = 1;
					}
					
					// The Page's own numbers overwrite the paging fields. The response, however,
					// reports the page computed from offset and limit, not curPageNum.
					Page procInsPage = processInstanceService.queryProcessInses(service, filterStr, sortStr, start, pageSize);
					// 当前页码
					curPageNum = procInsPage.getCurrentPageNumber();
					// 总共页数
					totalPageNum = procInsPage.getTotalPageNumber();
					// 每页记录数
					pageSize = procInsPage.getPageSize();
					//总的数据量
					totalSize = procInsPage.getTotalSize();
					// 根据当前页码查询出来的ProcessInstance记录
					List procInsList = procInsPage.getDataList();
					// false keeps EXPIRED_DATE in each row, since live instances still have an
					// expiry.
					String dataListStr = convertListFormat(procInsList, false);
					PrintWriter out = null; 
					out = response.getWriter();
					JSONObject jsonObject = new JSONObject();
		    		jsonObject.put("page", page);
		    		jsonObject.put("total", totalSize);
		    		jsonObject.put("rows",dataListStr);
					out.write(jsonObject.toString());
					out.close();
				}
			} catch (MFException wfe) {
				if (wfe.getErrorCode() == 403) {
					return "logon";
				}
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			} catch (Exception e) {
				e.printStackTrace();
				List errors = new ArrayList();
				errors.add(e.getMessage());
				request.setAttribute("ActionError", errors);
				return "error";
			}
		}
		return null;
	}
	
	/**
	 * <p>
	 * 查询流程实例
	 * </p>
	 * 
	 * @return String
	 */
	public String queryProcessInses() {
		// Both the mutating actions and the empty-id cases end here: it forwards processDID from
		// the request and shows the instance list page again.
		String processDID = request.getParameter("processDID");
		
		request.setAttribute("processDID", processDID);
		return "h5LoadProcessInsesPage";
	}
	
	
	public String resumeRefreshto() {
		String piid = request.getParameter("piid");
		
		// The piid is handed to the page where the user chooses shallow or deep resume.
		request.setAttribute("piid", piid);
		return "h5ProcessInsDeepSetPage";
	}
	
	/**
	 * <p>
	 * 恢复流程实例
	 * </p>
	 * 
	 * @return String 
	 */
	public String resumeProcessIns() {
		MFExecutionService service = this.getMFExecutionService();
		
		String isDeepStr = request.getParameter("isDeep"); // 获取该流程实例的恢复方式  
		String piid = request.getParameter("piid");
		// Without an instance id nothing is resumed, and the list page is shown directly.
		if (StringUtils.isEmpty(piid)){
			return queryProcessInses();
		}
			
		boolean isDeep = true;
		// Only the exact value 0 selects a shallow resume. A missing or any other value resumes
		// deeply, including sub-process instances.
		if ("0".equals(isDeepStr)) { 
			isDeep = false;
		}
			
		try {
			if (service == null) {
				return "logon";
			}
			
			processInstanceService.resumeProcessIns(service, piid, isDeep); // 若选浅恢复方式，不恢复子流程实例
			
			return queryProcessInses();
			
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}
	
	public String suspendRefreshto() {
		String piid = request.getParameter("piid");
		
		// Suspend and resume share the same option page; only the piid is passed along.
		request.setAttribute("piid", piid);
		return "h5ProcessInsDeepSetPage";
	}
	
	/**
	 * <p>
	 * 挂起流程实例
	 * </p>
	 * 
	 * @return String
	 */
	public String suspendProcessIns() {
		MFExecutionService service = this.getMFExecutionService();
		String isDeepStr = request.getParameter("isDeep"); // 获取该流程实例的挂起方式
		String piid = request.getParameter("piid");
		if (StringUtils.isEmpty(piid))
			return queryProcessInses();
		else {
			boolean isDeep = true;
			// As with resume, only "0" gives a shallow suspend. Anything else, including no
			// parameter, suspends deeply.
			if ("0".equals(isDeepStr)) {// 若选浅挂起方式，不挂起子流程实例
				isDeep = false;
			}
			try {
				if (service == null) {
					return "logon";
				}
				processInstanceService.suspendProcessIns(service, piid, isDeep);
				return queryProcessInses();
			} catch (MFException mfe) {
				if (mfe.getErrorCode() == 403) {
					return "logon";
				} else {
					request.setAttribute("ExceptionInfo", mfe);
					return "error";
				}
			} catch (Exception e) {
				e.printStackTrace();
				List errors = new ArrayList();
				errors.add(e.getMessage());
				request.setAttribute("ActionError", errors);
				return "error";
			}
		}
	}
	
	/**
	 * <p>
	 * 终止流程实例
	 * </p>
	 * 
	 * @return String
	 */
	public String terminateProcessIns() {
		MFExecutionService service = this.getMFExecutionService();
		String piids = request.getParameter("piids");
		
		if (StringUtils.isEmpty(piids))
			return queryProcessInses();
		else {
			List piidList = new ArrayList();
			// The ids come as one comma-separated string. For example, "p1,p2" gives a two-element
			// list. String.split drops trailing empty parts but keeps inner ones, so "p1,,p2"
			// yields three elements, one of them empty.
			String[] values = piids.split(",");
			if (values != null && values.length > 0) {
				for (int i = 0; i < values.length; i++) {
					piidList.add(values[i]);
				}
			}

			try {
				if (service == null) {
					return "logon";
				}

				// All listed instances go to the service in one call rather than one by one.
				processInstanceService.terminateProcessIns(service, piidList);

				return queryProcessInses();
			} catch (MFException wfe) {
				if (wfe.getErrorCode() == 403) {
					return "logon";
				}
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			} catch (Exception e) {
				e.printStackTrace();
				List errors = new ArrayList();
				errors.add(e.getMessage());
				request.setAttribute("ActionError", errors);
				return "error";
			}
		}
	}
	
	/**
	 * <p>
	 * 删除流程实例
	 * </p>
	 * 
	 * @return String
	 */
	public String deleteProcessIns() {
		MFExecutionService service = this.getMFExecutionService();
		String piids = request.getParameter("piids");
		
		if (StringUtils.isEmpty(piids))
			return queryProcessInses();
		else {
			List piidList = new ArrayList();
			// Parsed the same way as in terminateProcessIns: a comma-separated piids parameter
			// becomes a list handed to the service in one call.
			String[] values = piids.split(",");
			if (values != null && values.length > 0) {
				for (int i = 0; i < values.length; i++) {
					piidList.add(values[i]);
				}
			}

			try {
				if (service == null) {
					return "logon";
				}
				processInstanceService.deleteProcessIns(service, piidList);
				return queryProcessInses();
			} catch (MFException wfe) {
				if (wfe.getErrorCode() == 403) {
					return "logon";
				}
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			} catch (Exception e) {
				e.printStackTrace();
				List errors = new ArrayList();
				errors.add(e.getMessage());
				request.setAttribute("ActionError", errors);
				return "error";
			}
		}
	}
	
	public String processInsPriorityRefreshto() {
		String aiid = request.getParameter("aiid");
		String piid = request.getParameter("piid");
		String priority = request.getParameter("priority");
		
		// The three values are forwarded so the priority page can show the current priority for
		// that instance.
		request.setAttribute("aiid", aiid);
		request.setAttribute("piid", piid);
		request.setAttribute("priority", priority);
		return "h5processInsPrioritySetPage";
	}
	
	/**
	 * <p>
	 * 修改流程实例的优先级
	 * </p>
	 * 
	 * @return String
	 */
	public String updateProcessInsPriority() {
		MFExecutionService service = this.getMFExecutionService();
		String piid = request.getParameter("piid"); // 获取该流程实例的ID
		String priorityStr = request.getParameter("priority"); // 获取要设置的优先级
		
		int priority = 0;
		// Without an instance id no update happens and the list page is shown.
		if (StringUtils.isEmpty(piid)) 
			return queryProcessInses();
		
		try {
			if (service == null) {
				return "logon";
			}
			
			if (StringUtils.isNotEmpty(priorityStr)){
				try{
					// A non-numeric priority silently becomes 0, as does a missing one, so the
					// instance is set to the lowest of the four levels.
					priority = Integer.parseInt(priorityStr);
				}catch (Exception e) {
					priority = 0;
				}
			}
			processInstanceService.updateProcessInsPriority(service, piid, priority);
			
			return queryProcessInses();
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}
	
	
	/**
	 * <p>
	 * 流程实例版本升级
	 * </p>
	 * 
	 * @return String
	 */
	public String upgradeProcessIns() {
		MFExecutionService service = this.getMFExecutionService();
		String piid = request.getParameter("piid"); // 获取该流程实例的ID  
		String targetPtid = request.getParameter("targetPtid"); // 获取要升级到的模版版本号
		
		try {
			if (service == null) {
				return "logon";
			}
			
			// Unlike the other operations, piid is not checked for emptiness here; both values go
			// to the service as received.
			processInstanceService.upgradeProcessInstance(service, piid, targetPtid);
			
			return queryProcessInses();
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}
	
	
	/**
	 * <p>
	 * 查看历史流程实例
	 * </p>
	 * 
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public String h5QueryHistoryProcessInses() {
		String processDID = request.getParameter("processDID");
		String filterStr = "";
		int start = 0;
		String sortStr = " ORDER BY STARTED_DATE DESC ";
		
		// The history list reads its search text from request parameters, unlike
		// h5QueryProcessInses, which uses the bound fields.
		String queryHisPiid = request.getParameter("queryPiid");
		String queryHisDesc = request.getParameter("queryDesc");
		
		String pageSizeStr = request.getParameter("limit");
		if (pageSizeStr != null && pageSizeStr.trim().length() > 0) {
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		String offset = request.getParameter("offset");
		if (offset != null && offset.length() > 0) {
			start = Integer.parseInt(offset);
		}
		
		MFExecutionService service = this.getMFExecutionService();
		// The page number is computed as in h5QueryProcessInses, e.g. offset 45 with limit 15
		// gives page 4. A limit of 0 throws ArithmeticException here, outside the try block.
		int page = (start / pageSize) + 1;
		StringBuffer filter = new StringBuffer();
		// Here every condition is optional. With no processDID the filter can start with a piid or
		// description condition, and with no parameters at all filterStr stays empty.
		if (StringUtils.isNotEmpty(processDID))
			filter.append(" PROCESS_DEF_ID='" + escapeSqlValue(processDID) + "' ");

		if (StringUtils.isNotEmpty(queryHisPiid)) {
			appendAndStr(filter);
			filter.append(" PROCESS_INS_ID LIKE '%" + escapeSqlValue(queryHisPiid.trim()) + "%' ");
		}
		if (StringUtils.isNotEmpty(queryHisDesc)) {
			appendAndStr(filter);
			filter.append(" DESCRIPTION LIKE '%" + escapeSqlValue(queryHisDesc.trim()) + "%' ");
		}
		if (filter.length() > 0) {
			filterStr = " ( " + filter.toString() + " ) ";
		}

		//排序方式
		String sortFilter = getDataGridSortFilter(dataGridId);
		if (sortFilter != null && sortFilter.trim().length() > 0) {
			sortStr = " order by " + sortFilter + " ";
		}
		
		// Unlike the live list, a missing execution service returns the logon view instead of an
		// empty response.
		if (service != null) {
			try {
				if ("ORACLE".equalsIgnoreCase(MFSystemProperties.getInstance().getRDBMSType().toString())) {
					if (start == 0)
						start = 1;
				}
				
				Page procInsPage = processInstanceService.queryHistoryProcessInses(service, filterStr, sortStr, start, pageSize);
				// 当前页码
				curPageNum = procInsPage.getCurrentPageNumber();
				// 总共页数
				totalPageNum = procInsPage.getTotalPageNumber();
				// 每页记录数
				pageSize = procInsPage.getPageSize();
				//总的数据量
				totalSize = procInsPage.getTotalSize();
				// 根据当前页码查询出来的ProcessInstance记录
				List procInsList = procInsPage.getDataList();
				// true drops EXPIRED_DATE from each row for finished instances.
				String dataListStr = convertListFormat(procInsList, true);
			
				PrintWriter out = null; 
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("total", totalSize);
				jsonObject.put("page", page);
				jsonObject.put("rows", dataListStr);
				out = response.getWriter();
				out.write(jsonObject.toString());
				out.close();
				
			} catch (MFException wfe) {
				if (wfe.getErrorCode() == 403) {
					return "logon";
				}
				request.setAttribute("ExceptionInfo", wfe);
				return "error";
			} catch (Exception e) {
				e.printStackTrace();
				List errors = new ArrayList();
				errors.add(e.getMessage());
				request.setAttribute("ActionError", errors);
				return "error";
			}
		} else
			return "logon";
		return null;
	}
	
	public String queryHistoryProcessInses() {
		request.getParameter("processDID");
		return "h5HisProcInsList";
	}
	
	/**
	 * <p>
	 * 查看历史流程实例流程变量
	 * </p>
	 * 
	 * @return String
	 */
	public String getProcessInsHisoryVar() {
		MFExecutionService service = this.getMFExecutionService();
		String piid = request.getParameter("piid");
		ProcessData processData;
		ProcessInstance processIns;
		
		try {
			if (service == null) {
				return "logon";
			}
			
			// Both the instance and its variables come from the history calls, and the rendered
			// view is getProcessInsVar, not the h5 variant.
			processIns = processInstanceService.getHistoryProcessInsById(service, piid);
			processData = processInstanceService.getHistoryInstanceData(service, piid);
			String processVarJson = convertInsDetailVarToJson(processData, processIns);
			request.setAttribute("processData", processVarJson); // 传递processData
			
			return "getProcessInsVar";
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}
	}

	/**
	 * 
	 * <p>
	 * 获取已经结束实例详细内容
	 * </p>
	 * 
	 * @return String
	 */
	public String getHistoryProcessInsById() {
		MFExecutionService service = this.getMFExecutionService();
		String piid = request.getParameter("piid");
		
		ProcessInstance processIns;
		ProcessData processData;
		List activityInses;
		try {
			if (service == null) {
				return "logon";
			}
			
			// The raw objects, not JSON, go into request attributes for the viewDetail page. The
			// activity list is read through the same call that the live detail uses.
			processIns = processInstanceService.getHistoryProcessInsById(service, piid);
			processData = processInstanceService.getHistoryInstanceData(service, piid);
			activityInses = processInstanceService.getActivtityInsesByProcInsId(service, piid);

			request.setAttribute("processIns", processIns);
			request.setAttribute("processData", processData);
			request.setAttribute("activityInses", activityInses);
			return "viewDetail";
		} catch (MFException wfe) {
			if (wfe.getErrorCode() == 403) {
				return "logon";
			}
			request.setAttribute("ExceptionInfo", wfe);
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			List errors = new ArrayList();
			errors.add(e.getMessage());
			request.setAttribute("ActionError", errors);
			return "error";
		}

	}
	
	@SuppressWarnings("unchecked")
	private String convertListFormat(List list, boolean isHistory) {
		// Rows are written as object literals with unquoted keys and double-quoted values, e.g.
		// {PROCESS_INS_ID:"p1",DESCRIPTION:"x",...}. A null or empty list yields [].
		StringBuffer dataStr = new StringBuffer();
		dataStr.append("[");
		
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Each element must be a ProcessInstanceVO that can also be cast to
				// ProcessInstance, or a ClassCastException ends the loop.
				ProcessInstanceVO vo = (ProcessInstanceVO) list.get(i);
				if (i != 0)
					dataStr.append(",");
				dataStr.append("{PROCESS_INS_ID:\"" + ((ProcessInstance) vo).getPiid() + "\",");
				// DESCRIPTION is the only free-text field passed through escapeJsValue; the ids,
				// dates, priority and status are written as they come.
				dataStr.append("DESCRIPTION:\"" + escapeJsValue(((ProcessInstance) vo).getDesc()) + "\",");
				dataStr.append("STARTED_DATE:\"" + com.gallarel.form.admin.common.utils.CommonUtil.getFormatTimeStr(((ProcessInstance) vo).getStartedDate()) + "\",");
				if (!isHistory){// 非历史记录
					dataStr.append("EXPIRED_DATE:\"" + com.gallarel.form.admin.common.utils.CommonUtil.getFormatTimeStr(((ProcessInstance) vo).getExpiredDate()) + "\",");
				}
				dataStr.append("COMPLETED_DATE:\"" + com.gallarel.form.admin.common.utils.CommonUtil.getFormatTimeStr(((ProcessInstance) vo).getCompletedDate()) + "\",");
				dataStr.append("PRIORITY:\"" + ((ProcessInstance) vo).getPriority() + "\",");
				dataStr.append("PROCESS_TMPL_ID:\"" + ((ProcessInstance) vo).getPtid() + "\",");
				dataStr.append("PROCESS_DEF_ID:\"" + ((ProcessInstance) vo).getPdid() + "\",");
				dataStr.append("STATUS:\"" + ((ProcessInstance) vo).getStatus() + "\"}");
			}
		}
		dataStr.append("]");
		return dataStr.toString();
	}
	
	private String convertInsDetailVarToJson(ProcessData processData, ProcessInstance processIns){
		StringBuffer insVarJson = new StringBuffer();
		insVarJson.append("");
		// With no variables the buffer stays empty and an empty string is returned. The extension
		// attributes below are then omitted as well.
		if(processData != null && processData.getMemberNames() != null && processData.getMemberSize() > 0){
			String stringType  = "String";
			// Labels for the eight extension attributes A to H, the Chinese numerals one to eight,
			// appended after the label text in each entry.
			String[] exAttriNames = new String[]{"一","二","三","四","五","六","七","八"};
			insVarJson.append("[");
			int j=0;
			for(Iterator it = processData.getMemberNames().iterator(); it.hasNext(); ) {
				String key = (String)it.next(); //变量名称
				int type = processData.getType(key); //变量类型
				String typeStr = BasicDataType.valueToType(processData.getType(key)).toString();
				
				String value = ""; //变量值
				// Type 1 values are cast straight to String, so a null value stays null and
				// appears in the output as null. Other types use toString, with null mapped to an
				// empty string.
				if(type == 1)
					value = (String) processData.getAsActualType(key);
				else
					value = (processData.getAsActualType(key) == null)?"":processData.getAsActualType(key).toString();
				
				// The counter j only decides whether a comma is needed, so the first variable has
				// none.
				if(j != 0) insVarJson.append(",");
				insVarJson.append("{varName:'" + escapeJsValue(key) + "',");
				insVarJson.append("varType:'" + typeStr + "',");
				insVarJson.append("varValue:'" + escapeJsValue(value) + "'}");
				j++;
			}
			// Eight extension entries always follow the variables, each typed String. Two
			// variables therefore give ten entries. processIns must be non-null on this path, or
			// getExAttributes throws NullPointerException.
			for(int i = 0; i < 8; i++){
				insVarJson.append(",");
				insVarJson.append("{varName:'扩展属性" + exAttriNames[i] + "',");
				insVarJson.append("varType:'" + stringType + "',");
				switch (i) {
				case 0:
					insVarJson.append("varValue:'" + escapeJsValue(processIns.getExAttributes().getExAttributeA()) + "'");
					break;
				case 1:
					insVarJson.append("varValue:'" + escapeJsValue(processIns.getExAttributes().getExAttributeB()) + "'");
					break;
				case 2:
					insVarJson.append("varValue:'" + escapeJsValue(processIns.getExAttributes().getExAttributeC()) + "'");
					break;
				case 3:
					insVarJson.append("varValue:'" + escapeJsValue(processIns.getExAttributes().getExAttributeD()) + "'");
					break;
				case 4:
					insVarJson.append("varValue:'" + escapeJsValue(processIns.getExAttributes().getExAttributeE()) + "'");
					break;
				case 5:
					insVarJson.append("varValue:'" + escapeJsValue(processIns.getExAttributes().getExAttributeF()) + "'");
					break;
				case 6:
					insVarJson.append("varValue:'" + escapeJsValue(processIns.getExAttributes().getExAttributeG()) + "'");
					break;
				case 7:
					insVarJson.append("varValue:'" + escapeJsValue(processIns.getExAttributes().getExAttributeH()) + "'");
					break;
				}
				insVarJson.append("}");
			}
			insVarJson.append("]");
		}
		// The trim has no visible effect, since the buffer starts with [ and ends with ], or is
		// empty.
		return insVarJson.toString().trim();
	}
	
	/**
	 * <p>
	 * 将ActivtityInsList转为Json字符串
	 * </p>
	 * @return Json 
	 */
	public String convertActivityInsToJson(List actityInsList){
		String actityStr = "";
		 StringBuffer acInsJsonBuf = null;
		ActivityInstance acIns = null;
		 // A null or empty list leaves the buffer unset, so the method returns an empty string
		 // rather than [].
		 if(actityInsList != null && actityInsList.size() > 0)
		 {
			 acInsJsonBuf = new StringBuffer();
			 acInsJsonBuf.append("[");
			 for(int i=0;i<actityInsList.size();i++)
			 {
				 if(i!=0)
					 acInsJsonBuf.append(",");
				 acIns = (ActivityInstance)actityInsList.get(i);
				 acInsJsonBuf.append("{aiid:'" + acIns.getAiid() + "',");
				 acInsJsonBuf.append("acName:'" + escapeJsValue(acIns.getActivityName()) + "',");
				 acInsJsonBuf.append("acDesc:'" + escapeJsValue(acIns.getDesc()) + "',");
				 // acType is written as the activity type's numeric value without quotes, while
				 // the other fields are single-quoted strings.
				 acInsJsonBuf.append("acType:" + acIns.getActivityType().getValue() + ",");
				 acInsJsonBuf.append("acStatus:'" + acIns.getStatus().toCNStr() + "'}");
			 }
			 acInsJsonBuf.append("]");
		 }
		 // Once the buffer exists it always holds at least [], so this check only distinguishes
		 // the empty-list case.
		 if(acInsJsonBuf != null && acInsJsonBuf.toString().length() > 0){
			 actityStr = acInsJsonBuf.toString();
		 }
		return actityStr;
	}
	
	public String getProcessDID() {
		return processDID;
	}

	public void setProcessDID(String processDID) {
		this.processDID = processDID;
	}

	public ProcessInstanceService getProcessInstanceService() {
		return processInstanceService;
	}

	public void setProcessInstanceService(ProcessInstanceService processInstanceService) {
		this.processInstanceService = processInstanceService;
	}

	public String getQueryPiid() {
		return queryPiid;
	}

	/**
	 * h5QueryProcessInses reads the piid search text from this field, so it must be set before
	 * that action runs.
	 */
	public void setQueryPiid(String queryPiid) {
		this.queryPiid = queryPiid;
	}

	public String getQueryDesc() {
		return queryDesc;
	}

	/**
	 * Description search text for h5QueryProcessInses, which reads it from this field rather than
	 * from a request parameter.
	 */
	public void setQueryDesc(String queryDesc) {
		this.queryDesc = queryDesc;
	}

	public String getDataGridId() {
		return dataGridId;
	}

	/**
	 * The grid id given here selects which stored sort order getDataGridSortFilter returns for
	 * both list queries.
	 */
	public void setDataGridId(String dataGridId) {
		this.dataGridId = dataGridId;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	/**
	 * A list query overwrites this value with the Page's total, so a value set here only survives
	 * until the next query.
	 */
	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}
}
