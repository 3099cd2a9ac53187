/*
 * Serves a user-picker screen: it lists users for a data grid, expands organization and role tree
 * nodes, and loads the users under a chosen department or role. Ajax replies are script text
 * placed between the "====[" and "]====" markers, calling client components such as
 * Matrix.getMatrixComponentById(...).setData(...) and Matrix.fillDataPaginator(...). Users,
 * departments and grid data come from the injected UserSelectService, role children from
 * UtilityMgrService, and department names from a DataService looked up in MFormContext. Each
 * public entry point reads parameters from the inherited request and writes to the inherited
 * response.
 */
package com.gallarel.office.common.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.flow.model.Department;
import com.gallarel.form.admin.foundation.service.UtilityMgrService;
import com.gallarel.form.api.MFormContext;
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
 * Prototype scope creates a new instance for each bean lookup, so the inherited request and
 * response fields are not shared between instances.
 */
@Controller
@Scope("prototype")
public class UserSelectAction extends BaseAction {
    
    
    /**
     * Used by all three public entry points: the user page, department and user tree nodes, and
     * the user grids by department or role.
     */
    @Resource
    UserSelectService userSelectService;
    
    /**
     * Used only to build role-tree children JSON for non-root nodes.
     */
    @Resource
    UtilityMgrService utilityMgrService;
    
    /**
     * For a normal request it stores the array text and paging numbers as request attributes and
     * returns "success". For an ajax request it writes a script payload and returns null instead.
     */
    public String queryUserInfoList(){
        // Looked up by name on each call and used inside the loop to find each listed user's
        // department.
        DataService dataService = (DataService)MFormContext.getService("DataService");
        //获取当前页
        int curPageNum = 1;        
        //总页数
        int totalPageNum = 0;        
        //每页大小
        int pageSize = 1;
        //从第几页开始
        int start = 1;
        
        // Request encoding must be set before the first getParameter call so that Chinese filter
        // text decodes as UTF-8; a failure here is only printed and processing continues.
        this.response.setContentType("text/html;charset=utf-8");
        try {
            this.request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        
        // Names the client grid that the ajax payload targets, and also prefixes the name of the
        // page-size parameter.
        String dataGridId = this.request.getParameter("dataGridId");
        //获得当前页的url中的参数或是客户端web的表单中的参数
        String curPageNumStr = this.request.getParameter("brpageDataGrid004_page");
        String condition = this.request.getParameter("comboBox001");
        
        String filterStr = this.request.getParameter("QueryField002");
        
        String pageSizeStr = this.request.getParameter(dataGridId + "_brpageDataGrid004_dynamic_perpage_count");
        // A page size of "0" is treated as absent, so pageSize keeps its default of 1.
        if ("0".equals(pageSizeStr)) {
            pageSizeStr = null;
        }
        // This parsing runs before the try block, so a non-numeric value throws
        // NumberFormatException out of the method rather than into the catch below.
        if(curPageNumStr!=null && curPageNumStr.length()>0){
            curPageNum = Integer.parseInt(curPageNumStr.trim());
        }
        if(pageSizeStr!=null && pageSizeStr.trim().length()>0){
            pageSize = Integer.parseInt(pageSizeStr.trim());
        }      
        // Zero-based offset of the first row; for example, page 3 with a size of 20 gives (3 - 1)
        // * 20 = 40.
        start = (curPageNum - 1) * pageSize;
        try{ 
            //获取用户列表
            Page userPage = null;
            // Only the condition and filter text reach the service; the paging values below are
            // read back from the returned Page and overwrite the ones parsed from the request.
            userPage = userSelectService.queryUserInfos(condition, filterStr);
            
            this.request.getParameter("DataGrid001" + "_brpageDataGrid004_dynamic_perpage_count");

            curPageNum = userPage.getCurrentPageNumber();
            totalPageNum = userPage.getTotalPageNumber();
            pageSize = userPage.getPageSize();
            // the count of the users listed below, which leave the administrator and designer accounts out
            Long totalSize = 0L;

            // Builds a JavaScript array literal with single-quoted keys and values, not strict
            // JSON; it ends up inside setData(...) or in the "lists" attribute.
            StringBuilder str = new StringBuilder();
            
            str.append("[");
            List<DataObject> lists = userPage.getDataList(); 
            for(DataObject list : lists){   
                String name = list.getString("logonName");
                // indexOf is a case-sensitive substring match, so "sysadmin" and "designer2" are
                // skipped while "Admin" is kept; a null logonName throws NullPointerException.
                int adminFlag = name.indexOf("admin");
                int designerFlag = name.indexOf("designer");
                
                if(adminFlag == -1 && designerFlag == -1){
                    // Counted only for rows that are actually emitted from this page's data list,
                    // so the number covers this page, not every page.
                    totalSize++;
                    String userId = list.getString("userId");
                    // One query runs per listed user; the first row returned supplies the
                    // department name, so a user in several departments shows only one of them,
                    // and a user in none shows "无".
                    String sql = "select DEP_NAME from mf_org_dep where SEQUENCE_ID in (select DEP_ID from mf_user_in_org where USER_ID = '"+
                    userId+"')";
                    List depList = dataService.querySqlList(sql, null, null);
                    String depName = null;
                    if(depList != null && depList.size() > 0){
                        depName = (String)depList.get(0);
                    }else{
                        depName = "无";
                    }
                    
	                // The two branches differ only in the closing text: the row equal to the
	                // list's last element closes with "'}" and every other row with "'},", which
	                // keeps the entries comma-separated.
	                if(list.equals(lists.get(lists.size()-1))){
	                    str.append("{'userId':'"+list.getString("userId"));
	                    str.append("',");
	                    // userName and the department name are escaped for a single-quoted JS
	                    // string; userId and userNo are appended as they stand.
	                    str.append("'userName':'"+escapeJsString(list.getString("userName")));
	                    str.append("',");  
	                    str.append("'userDep':'"+escapeJsString(depName));
	                    str.append("',");
	                    String userNo = list.getString("userNo");
	                    // A null value would otherwise be appended as the text "null", so null and
	                    // blank numbers both become an empty string.
	                    if (userNo == null || userNo.trim().length() == 0) {
	                        userNo = "";
	                    }
	                    str.append("'userNo':'" + userNo);
	                    str.append("'}");
	                }
	                else{
	                    str.append("{'userId':'"+list.getString("userId"));
	                    str.append("',");
	                    str.append("'userName':'"+escapeJsString(list.getString("userName")));
	                    str.append("',");
	                    str.append("'userDep':'"+escapeJsString(depName));
	                    str.append("',");
	                    String userNo = list.getString("userNo");
	                    if (userNo == null || userNo.trim().length() == 0) {
	                        userNo = "";
	                    }
	                    str.append("'userNo':'" + userNo);
	                    str.append("'},");
	                }
                }
            }
            str.append("]");

            StringBuffer resultSB = null;
            // For ajax calls, the loadData parameter decides the payload: "1" writes data and
            // paging calls, "0" writes only the empty marker pair, and any other value writes an
            // empty string.
            if (isAjaxRequest()) {
                String loadDataFlag = this.request.getParameter("loadData");
                PrintWriter out = this.response.getWriter();
                resultSB = new StringBuffer();
                if ("1".equals(loadDataFlag)) {
                    resultSB.append(writeAjaxStart());
                    // The grid id from the request is escaped because it is placed inside a quoted
                    // script string.
                    resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
                    resultSB.append(str);
                    resultSB.append(");");
                    // Both paginators, brpageDataGrid004 and blpageDataGrid004, get the same
                    // numbers; for example, page 2 of 5 with size 10 and 8 rows shown gives
                    // fillDataPaginator('brpageDataGrid004',2,5,10,'DataGrid004',8).
                    resultSB.append("Matrix.fillDataPaginator('").append("brpageDataGrid004").append("',")
                            .append(curPageNum).append(",").append(totalPageNum).append(",")
                            .append(pageSize).append(",'").append("DataGrid004").append("',").append(totalSize).append(");");
                    resultSB.append("Matrix.fillDataPaginator('").append("blpageDataGrid004").append("',")
                            .append(curPageNum).append(",").append(totalPageNum).append(",")
                            .append(pageSize).append(",'").append("DataGrid004").append("',").append(totalSize).append(");");
                    resultSB.append(writeAjaxEnd());
                }else if ("0".equals(loadDataFlag)) {
                    resultSB.append(writeAjaxStart());
                    resultSB.append(writeAjaxEnd());
                }
                out.write(resultSB.toString());
                // The same attributes as the normal path are still set after the payload has been
                // written.
                this.request.setAttribute("curPageNum", curPageNum);
                this.request.setAttribute("totalPageNum", totalPageNum);
                this.request.setAttribute("pageSize", pageSize);
                this.request.setAttribute("totalSize", totalSize);
                return null;
            }  
            
            // The normal path hands the array text and paging numbers to the view selected by
            // "success".
            this.request.setAttribute("lists", str);
            this.request.setAttribute("curPageNum", curPageNum);
            this.request.setAttribute("totalPageNum", totalPageNum);
            this.request.setAttribute("pageSize", pageSize);
            this.request.setAttribute("totalSize", totalSize);

        }catch(Exception e)
        {
            e.printStackTrace();
            // Failures after parameter parsing are printed and then rethrown unchecked, so the
            // caller still sees the error.
            throw new RuntimeException(e);
        }

        return "success";
    }
    /**
     * Handles two request shapes: with "data" (JSON holding currentNode) it writes tree children;
     * with a non-blank "flag" and no data it writes the user grid for parentId. Exceptions are
     * printed and swallowed, and the method always returns null.
     */
    public String loadOrgTreeNodeByCondition() {
        try {
            String flag = this.request.getParameter("flag");
            String data = this.request.getParameter("data");
            isInitLoadBasic(flag, data);
            isOpenOrgTree(flag, data);
            PrintWriter writer = this.response.getWriter();
            if (data != null) {
                String entityId = "";
                String parentNodeId="";
                int type = 0;
                // currentNode must carry entityId, id and type; json-lib throws on malformed JSON
                // or a missing key, which lands in the catch block with nothing further written.
                JSONObject jsonObject = JSONObject.fromObject(data);
                if (jsonObject.has("currentNode")) {
                    JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
                    if (currentNodeData != null) {
                    	
                        entityId = currentNodeData.getString("entityId");
                        parentNodeId = currentNodeData.getString("id");
                        type = currentNodeData.getInt("type");
                        // Expanding RootTreeNode loads the "root" catalog and its sub-catalogs,
                        // filtered by the node's type and the optional rootCode, and renders them
                        // as one root node with its children embedded.
                        if (entityId != null && "RootTreeNode".equals(entityId)) {
                            Department rootInfo = userSelectService.getCatalogByUuid("root");
                            String rootCode = request.getParameter("rootCode");
                            List<Department> cataList = userSelectService
                                    .getSubCatalogByUuid(rootInfo.getSequenceId(), type, rootCode);
                            Map<String, Department> cataMap = null;
                            String rootJsonString = null;
                            rootJsonString = parseRoot2Json(rootInfo, cataList);
                            writer.write(rootJsonString);
                        }
                        else{
                        	// When a flag is present only sub-departments are listed; without one,
                        	// the department's users are appended after its sub-departments so
                        	// individual users can be picked from the tree.
                        	if (flag != null && flag.trim().length() > 0){
                        		List<Department> subDepNodeList = getSubDepNodesByCurNode(entityId);
                                String jsonStr = listToJson(subDepNodeList, null, null);
                                writer.write(jsonStr);
                        	}else{
	                            List<Department> subDepNodeList = getSubDepNodesByCurNode(entityId);
	                            List<DataObject> subUserNodeList = getSubUserNodesByCurNode(entityId);
	                            String jsonStr = listToJson(subDepNodeList, subUserNodeList,entityId);
	                            writer.write(jsonStr);
                        	}
                        }
                        
                    }
                }
            }
            // Grid load: a blank parentId lists all users, and an empty result from the service
            // becomes "[]" so setData always receives an array.
            if (flag != null && flag.trim().length() > 0  && data ==null) {
            	String dataGridId = this.request.getParameter("dataGridId");
            	String sequenceId = request.getParameter("parentId");
                String str = getUserDataList(sequenceId);
                StringBuffer resultSB = null;
                PrintWriter out = this.response.getWriter();
                resultSB = new StringBuffer();
                resultSB.append(writeAjaxStart());
                resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
                if(str.length() == 0){
                    resultSB.append("[]"); 
                }else{
                    resultSB.append(str); 
                }
                resultSB.append(");");
                resultSB.append(writeAjaxEnd());
                out.write(resultSB.toString()); 
            }
            
            // Closes the writer obtained at the start once either request shape has written its
            // output.
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * When data is present and actionType is "loadchildren", it writes role-tree children. After
     * that, the user grid script for parentId's role is written in every case, following any tree
     * output in the same response.
     */
    public String loadRoleTreeNodeByCondition(){
    	String data = this.request.getParameter("data");
    	PrintWriter writer = null;
    	String id = "";
    	try{
	    	if(data != null){
	    		PrintWriter out = this.response.getWriter();
	    		JSONObject jsonObject = null; 
	    		jsonObject = JSONObject.fromObject(data);
	    		if (jsonObject.has("currentNode")) {
	    			JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
	    			if (currentNodeData != null) {	    				
                        id = currentNodeData.getString("id");	    				
	    			}
	    		}
            	String actionType = this.request.getParameter("actionType");
                MFExecutionService service = (MFExecutionService)this.request.getSession().getAttribute("ExecutionService");
                
                if(actionType != null && actionType.trim().equals("loadchildren")){
                	if(id != null && id.trim().equals("RootTreeNode")){	
                		// The synthesized root uses the configured role root value as both id and
                		// entityId, and its text is the fixed label "角色树"; its JSON sits between
                		// "**<<**" and "**>>**".
                		String rootId = MFSystemProperties.getInstance().getRoleRootValue();
                        out.write("**<<**");
                        out.write("{\"items\":[{\"id\":\"" + rootId
                                + "\",\"entityId\":\"" + rootId
                                + "\",\"text\":\"角色树\",\"isFolder\":true,\"type\":0}]}");
                        out.write("**>>**");
                	}else{
                		// Non-root nodes are delegated to UtilityMgrService with the clicked
                		// node's id; the service returns the JSON text ready to write.
                		String jsonData = this.utilityMgrService.getRoleTreeJsonStr(id, false, null);
                		out.write(jsonData);
                        
                	}
                	
                }
	    	}
	    	
	    	writer = this.response.getWriter();
        	String dataGridId = this.request.getParameter("dataGridId");
        	String sequenceId = request.getParameter("parentId");
            // A blank parentId yields an empty string, which is written out as setData([]).
            String str = getUserInfoByRoleId(sequenceId);
            StringBuffer resultSB = null;
            resultSB = new StringBuffer();
            resultSB.append(writeAjaxStart());
            resultSB.append("Matrix.getMatrixComponentById('").append(escapeJsString(dataGridId)).append("').setData(");
            if(str.length() == 0){
                resultSB.append("[]"); 
            }else{
                resultSB.append(str); 
            }
            resultSB.append(");");
            resultSB.append(writeAjaxEnd());
            writer.write(resultSB.toString());
	    	writer.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    	
    }
  //根据指定sequenceId，来获取关联用户属性    
    private String getUserInfoByRoleId(String sequenceId) {
        String str = "";
        // Missing or blank ids skip the service and yield an empty string, which callers turn into
        // "[]".
        if (sequenceId != null && sequenceId.trim().length() > 0) {
            str = userSelectService.getUserInfoByRoleId(sequenceId);
        }
        return str;
    }  
     //根据指定sequenceId，来获取关联用户数据列表    
        private String getUserDataList(String sequenceId) {
        String str = "";
        // Unlike the role variant, a blank id here lists every user rather than none.
        if (sequenceId != null && sequenceId.trim().length() > 0) {
            str = userSelectService.getUserDataListBySeqId(sequenceId);
        }else{
            str = userSelectService.getAllUserDataList();
        }
        return str;
    }     

    /**
     * Pairs with writeAjaxStart; every ajax payload in this class is written between the two
     * markers.
     */
    protected String writeAjaxEnd() {
        return  "]====";
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '/') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    protected String writeAjaxStart() {
        return "====[";
    }
    
    private boolean isOpenOrgTree(String flag,String data){
    	boolean result = false;
    	if (flag == null && data!=null && data.trim().length() > 0){
    		return false;
    	}	
    	return result;
    }
    
    /**
     * True only when both flag and data are non-blank.
     */
    private boolean isInitLoadBasic(String flag,String data){
    	boolean result = false;
    	if( flag!=null &&  flag.trim().length() > 0 && data!=null && data.trim().length() > 0)
    		result=true;
    	return result;
    }

    /**
     * A null or empty service result both become null, which listToJson treats as having no
     * department children.
     */
    private List<Department> getSubDepNodesByCurNode(String entityId){
    	List<Department> depList = userSelectService.getSubCatalog(entityId);
    	if(depList != null && depList.size() > 0){
    		return depList;
    	}
    	return null;
    }
    
    /**
     * A null or empty result becomes null, and listToJson then emits no user nodes.
     */
    private List<DataObject> getSubUserNodesByCurNode(String entityId){
    	List<DataObject> userList = userSelectService.getUserDataListByEntityId(entityId);
    	if(userList != null && userList.size() > 0){
    		return userList;
    	}
    	return null;
    }
    /**
     * Renders the root already expanded, with "loaded" and "_isOpen_MTree001_DS" set to true and
     * its children inline, so the tree needs no further request to show them. The children's
     * parentNodeId is the root's depId, while the root's own entityId is its sequenceId. The
     * output is wrapped in CommonUtil's tree markers.
     */
    public static String parseRoot2Json(Department rootInfo,
            List<Department> subList) {
        String rootMid = rootInfo.getDepId();
        String childArray = parseList2JsonArray(subList, rootMid);
        StringBuffer rootJsonBuf = new StringBuffer();
        rootJsonBuf.append(CommonUtil.getTreeJsonStart());
        rootJsonBuf.append("{\"items\":[");
        if (rootInfo != null) {
            rootJsonBuf.append("{\"id\":\"");
            rootJsonBuf.append(rootInfo.getDepId());
            rootJsonBuf.append("\",\"menuId\":\"");
            rootJsonBuf.append("MTreeMenu_Root");
            rootJsonBuf.append("\",\"entityId\":\"");
            rootJsonBuf.append(rootInfo.getSequenceId());
            rootJsonBuf.append("\",\"text\":\"");
            rootJsonBuf.append(rootInfo.getDepName());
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
     * A comma goes before every element except the first, and a null or empty list gives "[]". id
     * and entityId both hold sequenceId, sid holds depId, and type is depType written unquoted.
     */
    private static String parseList2JsonArray(List<Department> catalogNodes,
            String parentNodeId) {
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
                jsonStr.append(cata.getDepName());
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
     * Writes departments first and then users, with a separating comma only when both sections are
     * non-empty. User nodes use userId for id, entityId and sid, have isFolder false, and take
     * parentNodeId from the expanded entityId. When entityId is null, user nodes are skipped. A
     * department's parentNodeId comes from its own parentId. For example, two departments and one
     * user give items [dep,dep,user].
     */
    private String listToJson(List<Department> depNodes, List<DataObject> userNodes, String entityId){
    	StringBuffer jsonStr = new StringBuffer();
    	jsonStr.append(CommonUtil.getTreeJsonStart());
    	jsonStr.append("{\"items\":[");
    	
    	if(depNodes != null && depNodes.size() > 0){
    		for(int i = 0; i < depNodes.size(); i++){
                Department cata = depNodes.get(i);
                if (i != 0) {
                    jsonStr.append(",");
                }
                jsonStr.append("{\"id\":\"");
                jsonStr.append(cata.getSequenceId());
                jsonStr.append("\",\"entityId\":\"");
                jsonStr.append(cata.getSequenceId());
                jsonStr.append("\",\"text\":\"");
                jsonStr.append(cata.getDepName());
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
    	
    	if(userNodes != null && userNodes.size() > 0 && entityId != null){
    		if(depNodes != null && depNodes.size() > 0){
    			jsonStr.append(",");
    		}
    		for(int i = 0; i < userNodes.size(); i++){
    			DataObject user = userNodes.get(i);
    			if(i != 0){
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
    
	public UserSelectService getUserSelectService() {
		return userSelectService;
	}
	public void setUserSelectService(UserSelectService userSelectService) {
		this.userSelectService = userSelectService;
	}
}
