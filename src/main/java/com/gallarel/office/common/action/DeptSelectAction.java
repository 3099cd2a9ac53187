/*
 * Serves two department-picker requests: a paged department list for a data grid, and lazy loading
 * of an organisation tree. queryDeptInfoList reads paging and filter parameters and asks
 * DeptSelectService for a Page. For AJAX calls it writes a script between writeAjaxStart and
 * writeAjaxEnd; otherwise it stores the list and paging figures as request attributes and returns
 * "success". loadOrgTreeNodeByCondition parses the tree's current node and answers with root JSON
 * from parseRoot2Json or child JSON from listToJson. Department names pass through escapeJsString
 * before being embedded.
 */
package com.gallarel.office.common.action;

import com.gallarel.app.api.Page;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.flow.model.Department;
import com.gallarel.office.common.service.DeptSelectService;
import com.gallarel.office.common.service.UserSelectService;

import commonj.sdo.DataObject;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each container lookup its own instance, so per-request state held through
 * the inherited request and response is not shared between requests.
 */
@Controller
@Scope("prototype")
public class DeptSelectAction extends BaseAction {
	
	@Resource
	DeptSelectService deptSelectService;
	
	@Resource
	UserSelectService userSelectService;
	
	
	/**
	 * The offset is derived as start = (curPageNum - 1) * pageSize; for example, page 3 with 10
	 * rows gives start 20. A per-page value of "0" is treated as absent, so the default of 10
	 * applies. The initial value of start is always overwritten before use.
	 */
	public String queryDeptInfoList(){
		//获取默认显示页码
    	int curPageNum = 1;
    	//总页数
    	int totalPageNum =0;
    	int pageSize = 10;
    	int start = 1;		
		response.setContentType("text/html;charset=utf-8");
		try {
			// The encoding is set before any parameter is read so values are decoded as UTF-8; a
			// failure here is only logged and processing continues.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//获取前台列表请求id
		String dataGridId = request.getParameter("dataGridId");
		//接受dataGrid页码变化值
		String curPageNumStr = request.getParameter("brpageDataGrid004_page");
		//查询条件
		String condition = request.getParameter("comboBox001");
		String filterStr = request.getParameter("QueryField002");
		//接收dataGrid的下拉条数变化值
		String pageSizeStr =request.getParameter(dataGridId+"_brpageDataGrid004_dynamic_perpage_count");
		if("0".equals(pageSizeStr)){
			
			pageSizeStr = null;
		}
		if(curPageNumStr!=null&&curPageNumStr.length()>0){
			
			// Integer.parseInt runs outside the try block, so a non-numeric page or size makes
			// NumberFormatException leave the method directly rather than as a wrapped
			// RuntimeException.
			curPageNum = Integer.parseInt(curPageNumStr.trim());
		}
		if(pageSizeStr!=null&&pageSizeStr.trim().length()>0){
			
			pageSize = Integer.parseInt(pageSizeStr.trim());
		}
		start = (curPageNum-1)*pageSize;
		try {
			
			Page deptPage = null;
			
			// A per-page count of -1 selects the unpaged query, which returns every matching
			// department.
			if(pageSize != -1){
				
				deptPage = deptSelectService.queryDeptInfosByPage(condition, filterStr, start, pageSize);
			}else{
				
				deptPage = deptSelectService.queryDeptInfos(condition, filterStr);
			}
			//获取dataGrid的下拉显示条数
			String designPerPage =request.getParameter("DataGrid001_brpageDataGrid004_dynamic_perpage_count");
			//设置当前的页码
			curPageNum = deptPage.getCurrentPageNumber();
			//获取分页后实际显示的页数
			totalPageNum = deptPage.getTotalPageNumber();
			//获取dataGrid每页显示的数据条数
			pageSize =deptPage.getPageSize();
			//获取总的条数
			Long totalSize = deptPage.getTotalSize();
			StringBuilder str =new StringBuilder();
			str.append("[");
			List<DataObject> lists=deptPage.getDataList();
			for (DataObject list : lists) {
				
				// The entry equal to the list's last element is written without a trailing comma,
				// so two entries yield {...},{...}. Each entry is an object literal in single
				// quotes, with the name escaped.
				if(list.equals(lists.get(lists.size()-1))){
					
					str.append("{'depName':'"+escapeJsString(list.getString("depName")));
					str.append("',");
					str.append("'depId':'"+list.getString("depId"));
					str.append("',");
					str.append("'depUUID':'"+list.getString("sequenceId"));
					str.append("'}");
				}else{
					
					str.append("{'depName':'"+escapeJsString(list.getString("depName")));
					str.append("',");
					str.append("'depId':'"+list.getString("depId"));
					str.append("',");
					str.append("'depUUID':'"+list.getString("sequenceId"));
					str.append("'},");
				}
				
			}
			str.append("]");
			
			StringBuffer resultSB = null;
	    	// For AJAX, the response is a script that sets the grid's data and fills both
	    	// paginators with the same figures; returning null means no view is rendered.
	    	if(isAjaxRequest()){
	    		PrintWriter out = response.getWriter();
	    		resultSB = new StringBuffer();
	    		resultSB.append(writeAjaxStart());
	    		resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
	    		resultSB.append(str);
	    		resultSB.append(");");
	    		resultSB.append("Matrix.fillDataPaginator('brpageDataGrid004',").append(curPageNum).append(",").append(totalPageNum).append(",").append(pageSize).append(",'DataGrid004',").append(totalSize).append(");");
	    		resultSB.append("Matrix.fillDataPaginator('blpageDataGrid004',").append(curPageNum).append(",").append(totalPageNum).append(",").append(pageSize).append(",'DataGrid004',").append(totalSize).append(");");
	    		resultSB.append(writeAjaxEnd());
	    		out.write(resultSB.toString());
	    		request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
	    		return null;
	    	}else{
	    		// The StringBuilder itself, not its String, is stored under "lists" for the view.
	    		request.setAttribute("lists", str);
	    		request.setAttribute("curPageNum", curPageNum);
				request.setAttribute("totalPageNum", totalPageNum);
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("totalSize", totalSize);
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
			// After logging, the exception is rethrown wrapped so the framework sees the failure.
			throw new RuntimeException(e);
		}
    	return "success";
	}
	
	/**
	 * If "data" is missing or has no "currentNode", nothing is written and the writer is just
	 * closed. An entityId of "RootTreeNode" requests the root and its direct children, filtered by
	 * the node type and the "rootCode" parameter; any other id requests that department's
	 * sub-departments. Exceptions are only logged, and the method always returns null.
	 */
	public String loadOrgTreeNodeByCondition(){
		try {
			String data = request.getParameter("data");
			PrintWriter writer = response.getWriter();
			if (data != null) {
				String entityId = "";
				String parentNodeId = "";
				int type = 0;
				JSONObject jsonObject = JSONObject.fromObject(data);
				if (jsonObject.has("currentNode")) {
					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
					if (currentNodeData != null) {
						entityId = currentNodeData.getString("entityId");
						parentNodeId = currentNodeData.getString("id");
						type = currentNodeData.getInt("type");
						if (entityId != null && "RootTreeNode".equals(entityId)) {
							Department rootInfo = userSelectService.getCatalogByUuid("root");
							String rootCode = request.getParameter("rootCode");
							List <Department> cataList = userSelectService.getSubCatalogByUuid(rootInfo.getSequenceId(),type,rootCode);
							Map<String, Department> cataMap = null;
							String rootJsonString = null;
							rootJsonString = parseRoot2Json(rootInfo, cataList);
							writer.write(rootJsonString);
						} else {
							// getSubDepNodesByCurNode returns null for no children, which
							// listToJson renders as an empty items array.
							List<Department> subDepNodeList = getSubDepNodesByCurNode(entityId);
							String jsonStr = listToJson(subDepNodeList, null, null);
							writer.write(jsonStr);
						}
					}
				}
			}
			
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a one-item tree whose root is marked loaded and open with its children inlined, so
	 * the tree can show the first level without another request. The children receive the root's
	 * depId as their parentNodeId.
	 */
	public static String parseRoot2Json(Department rootInfo, List<Department> subList) {
		String rootMid = rootInfo.getDepId();
		String childArray = parseList2JsonArray(subList, rootMid);
		StringBuffer rootJsonBuf = new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if (rootInfo != null) {
			rootJsonBuf.append("{\"id\":\"");
			rootJsonBuf.append(rootInfo.getDepId());
			rootJsonBuf.append("\",\"menuId\":\"MTreeMenu_Root");
			rootJsonBuf.append("\",\"entityId\":\"");
			rootJsonBuf.append(rootInfo.getSequenceId());
			rootJsonBuf.append("\",\"text\":\"");
			rootJsonBuf.append(escapeJsString(rootInfo.getDepName()));
			rootJsonBuf.append("\",\"isFolder\":true");
			rootJsonBuf.append(",\"type\":0");
			rootJsonBuf.append(",\"loaded\":true");
			rootJsonBuf.append(",\"_isOpen_MTree001_DS\":true");
			rootJsonBuf.append(",\"children\":");
			rootJsonBuf.append(childArray);
			rootJsonBuf.append("}");
		}
		rootJsonBuf.append("]}");
		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());
		return rootJsonBuf.toString();
	}
	
	
	/**
	 * Each child uses sequenceId for both id and entityId and depId as sid. A comma precedes every
	 * entry except the first, and a null or empty list gives "[]".
	 */
	private static String parseList2JsonArray(List<Department> catalogNodes, String parentNodeId) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				Department cata = catalogNodes.get(i);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(escapeJsString(cata.getDepName()));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getDepId());
				jsonStr.append("\",\"isFolder\":true,\"type\":");
				jsonStr.append(cata.getDepType());
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]");
		return jsonStr.toString();
	}
	
	/**
	 * Unlike parseList2JsonArray, each department's parentNodeId comes from its own getParentId.
	 * User items are added only when entityId is non-null; the call in loadOrgTreeNodeByCondition
	 * passes null for both users and entityId, so only departments are written.
	 */
	private String listToJson(List<Department> depNodes, List<DataObject> userNodes, String entityId) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (depNodes != null && depNodes.size() > 0) {
			for (int i = 0; i < depNodes.size(); i++) {
				Department cata = depNodes.get(i);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(escapeJsString(cata.getDepName()));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getDepId());
				jsonStr.append("\",\"isFolder\":true,\"type\":");
				jsonStr.append(cata.getDepType());
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(cata.getParentId());
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		if (userNodes != null && userNodes.size() > 0 && entityId != null) {
			for (int i = 0; i < userNodes.size(); i++) {
				DataObject user = userNodes.get(i);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(user.getString("userId"));
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(user.getString("userId"));
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(user.getString("userName"));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(user.getString("userId"));
				jsonStr.append("\",\"isFolder\":false");
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(entityId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}

		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}
	
	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * An empty result is turned into null, so callers see null for both "no list" and "no
	 * children".
	 */
	private List<Department> getSubDepNodesByCurNode(String entityId){
		List<Department> depList = userSelectService.getSubCatalog(entityId);
		if (depList != null && depList.size() > 0) {
			return depList;
		}
		return null;
	}

	public DeptSelectService getDeptSelectService() {
		return deptSelectService;
	}

	public void setDeptSelectService(DeptSelectService deptSelectService) {
		this.deptSelectService = deptSelectService;
	}
	/**
	 * Closing marker for the AJAX script body; it pairs with writeAjaxStart in queryDeptInfoList.
	 */
	protected String writeAjaxEnd() {
		return "]====";
	}
	
	protected String writeAjaxStart() {
		return "====[";
	}
}
