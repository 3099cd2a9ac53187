/*
 * Serves department tree nodes as JSON. The clicked node's id is read from the request's "data"
 * JSON. When actionType is "loadchildren", RootTreeNode gets a single root department, while any
 * other id gets its children from UtilityMgrService. Output is wrapped in CommonUtil's tree start
 * and end strings.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.foundation.service.UtilityMgrService;
import com.gallarel.form.api.MFormContext;

import java.io.PrintWriter;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class DepSelectedAction extends BaseAction{
	private String id;
	@Resource
	UtilityMgrService utilityMgrService;
	
	public String loadDepartTreePage(){			
		return "loadDepartTreePage";
	}
	
	/**
	 * Returns null after writing to the response, or "error" with the exception stored as a
	 * request attribute.
	 */
	public String getDepsForTree() {
		String data = request.getParameter("data");
		try {
			if(data != null) {
				PrintWriter out = response.getWriter();
				JSONObject jsonObject = null;
				jsonObject = JSONObject.fromObject(data);
				if(jsonObject.has("currentNode")) {
					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
					if(currentNodeData != null) {
						id = currentNodeData.getString("id");
					}
				}
				String actionType = request.getParameter("actionType");
				if(actionType != null && actionType.trim().equals("loadchildren")) {									
					if(id != null && id.trim().equals("RootTreeNode")){
						//load root node
						String rootId = MFSystemProperties.getInstance().getDepRootValue();
						
						//查询系统中配置的根部门名称
						DataService dataService = (DataService)MFormContext.getService("DataService");
						// The root id comes from system properties, while the shown name is read
						// from the department row whose sequence_id is root.
						String rootName = (String)dataService.querySqlValue("select dep_name from mf_org_dep where sequence_id='root'", null, null);
						out.write(CommonUtil.getTreeJsonStart());
						// The root uses one value for both id and entityId and is an expandable
						// folder, so the next request asks for its children by that id.
						out.write("{\"items\":[{\"id\":\"" + rootId + "\",\"entityId\":\"" + rootId + "\",\"text\":\"" + rootName + "\",\"isFolder\":true,\"type\":0}]}");
						out.write(CommonUtil.getTreeJsonEnd());
					}else {
						// The service returns ready-made child JSON, which is only wrapped here.
						String jsonData = utilityMgrService.getDepTreeJsonStr(id,false,null);
						out.write(CommonUtil.getTreeJsonStart());
						out.write(jsonData);
						out.write(CommonUtil.getTreeJsonEnd());
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		return null;
	}
	
}
