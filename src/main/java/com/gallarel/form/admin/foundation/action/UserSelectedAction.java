/*
 * Serves a user-selection tree to the browser. Two methods only return view names for the tree
 * pages, and getUsersForTree answers the tree's load-children requests by writing JSON straight to
 * the response. The node id parsed from the request is kept in the id field and passed to
 * UtilityMgrService to build the child nodes. Prototype scope makes Spring create a new instance
 * on each lookup, so that field is not shared between instances.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.foundation.service.UtilityMgrService;

import java.io.PrintWriter;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class UserSelectedAction extends BaseAction {
	/**
	 * Node whose children are requested. It is set from currentNode.id in the request JSON;
	 * otherwise it keeps the value it already held, for example from setId.
	 */
	private String id;
	
	@Resource
	UtilityMgrService utilityMgrService;
	
	public String h5LoadUserTreePage(){
		return "h5LoadUserTreePage";
	}

	public String loadUserTreePage(){
		return "loadUserTreePage";
	}
	
	/**
	 * Returns null after writing the response itself, or "error" with the exception stored as a
	 * request attribute. Nothing is written when data is missing or actionType is not
	 * loadchildren.
	 */
	public String getUsersForTree(){
	    String data = this.request.getParameter("data");    
	    try{
	    	if(data!=null){
		    	PrintWriter out = this.response.getWriter();
		    	JSONObject jsonObject = null;
		    	jsonObject = JSONObject.fromObject(data);
		    	//currentNode可能为null
	    		if(jsonObject.has("currentNode")){
	        		JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
	        		if(currentNodeData!=null){
	        			id = currentNodeData.getString("id");
	        		}
	    		}
	        	String actionType = this.request.getParameter("actionType");
	        	if(actionType!=null&&actionType.trim().equals("loadchildren")){
	        		// The virtual root is answered with one folder node whose id and entityId are
	        		// both the configured department root value. Any other id is expanded by the
	        		// service.
	        		if(id!=null&&id.trim().equals("RootTreeNode")){
	        			String rootId = MFSystemProperties.getInstance().getDepRootValue();
	            		out.write(CommonUtil.getTreeJsonStart());
	            		out.write("{\"items\":[" +"{\"id\":\""+rootId+"\",\"entityId\":\""+rootId+"\",\"text\":\"组织机构\",\"isFolder\":true,\"type\":0}]}");
	                	out.write(CommonUtil.getTreeJsonEnd());
	        		}else{
	        			String jsonData = this.utilityMgrService.getUserTreeJsonStr(this.id, false, null);
	                	out.write(CommonUtil.getTreeJsonStart());
	                	out.write(jsonData);
	                	out.write(CommonUtil.getTreeJsonEnd());
	        		}
	    		}
	    	}
	    	return null;
	    }catch(Exception e){
	      e.printStackTrace();
	      this.request.setAttribute("exception", e);
	      return "error";
	    }		
	}

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id = id;
	}

	public UtilityMgrService getUtilityMgrService(){
		return utilityMgrService;
	}

	public void setUtilityMgrService(UtilityMgrService utilityMgrService){
		this.utilityMgrService = utilityMgrService;
	}
	
	
}
