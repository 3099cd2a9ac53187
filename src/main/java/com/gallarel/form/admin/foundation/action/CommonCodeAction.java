/*
 * Serves the code tree for a selection page. loadCodesTree reads the clicked node from a JSON
 * request parameter and writes tree JSON straight to the response, wrapped in CommonUtil's tree
 * start and end text. The pseudo node RootTreeNode yields the single code with id root, and any
 * other node yields its child codes through convertListToJson. Prototype scope gives each lookup
 * its own instance, which matters because handling a request overwrites the fields entityId, type,
 * id and name.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.foundation.service.CommonCodeService;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class CommonCodeAction extends BaseAction {
	private static final long serialVersionUID = -7245711030780412382L;
	@Resource
	CommonCodeService commonCodeService;

	private String id;
	private String parentNodeId;
	private String name;
	private Integer type;
	private String entityId;

	public String loadSelectCodeTreePage() {
		return "loadSelectCodeTreePage";
	}

	/**
	 * Returns null instead of a view name on every path except an IOException, which gives
	 * "error". A missing data parameter, or an actionType other than loadchildren after trimming,
	 * writes nothing.
	 */
	public String loadCodesTree() {
		String data = request.getParameter("data");
		String entityPath = null;
		try {
			if(data==null){
				return null;
			}
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = null;
			jsonObject = JSONObject.fromObject(data);
			// Without currentNode, entityId and type keep the values the instance already held,
			// for example ones set through setEntityId or setType.
			if (jsonObject.has("currentNode")) {
				JSONObject currentNodeData = jsonObject
						.getJSONObject("currentNode");
				if (currentNodeData != null) {
					entityId = currentNodeData.getString("entityId");
					type = currentNodeData.getInt("type");
				}
			}
			
			String actionType = request.getParameter("actionType");
			if (actionType == null || !actionType.trim().equals("loadchildren")) {
				return null;
			}

			// The single root item is a folder whose entityId is the root code's uuid, and its
			// type is taken from that code in place of the requested type.
			if (entityId != null && entityId.trim().equals("RootTreeNode")) {
				DataObject rootCode = commonCodeService.getCodeById("root");
				String id = rootCode.getString("id");
				String name = rootCode.getString("name");
				String uuid = rootCode.getString("uuid");
				type = rootCode.getInt("type");
				out.write(CommonUtil.getTreeJsonStart());
				out.write("{\"items\":[{\"id\":\"" + id
						+ "\",\"entityId\":\"" + uuid + "\",\"text\":\"" + name
						+ "\",\"isFolder\":true,\"type\":" + type + "}]}");
				out.write(CommonUtil.getTreeJsonEnd());				
				return null;
			}
			List codeList = commonCodeService.getCodesByParentId(entityId);
			String jsonStr = convertListToJson(codeList);
			out.write(jsonStr);
		} catch (IOException e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		return null;
	}

	/**
	 * An empty list yields an empty items array. Each node overwrites the id, entityId, type and
	 * name fields. Types 2 and 3 become leaves and all others folders, and type 1 uses the uuid as
	 * its id. Example: a node with id c1 and uuid u1 gives id u1 as a folder at type 1, and id c1
	 * as a leaf at type 3.
	 */
	private String convertListToJson(List codeList) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		DataObject node = null;
		for (int i = 0; i < codeList.size(); i++) {
			if (i != 0) {
				jsonStr.append(",");
			}
			node = (DataObject) codeList.get(i);
			id = node.getString("id");
			entityId = node.getString("uuid");
			type = node.getInt("type");
			name = node.getString("name");
			boolean isFolder = true;
			if (type == 2 || type == 3) {
				isFolder = false;
			}
			jsonStr.append("{\"id\":\"");
			if (type == 1) {
				jsonStr.append(entityId);
			} else {
				jsonStr.append(id);
			}

			jsonStr.append("\",\"entityId\":\"");
			jsonStr.append(entityId);
			jsonStr.append("\",\"text\":\"");
			jsonStr.append(escapeJsonText(name));
			jsonStr.append("\",\"isFolder\":");
			jsonStr.append(isFolder);
			jsonStr.append(",\"type\":");
			jsonStr.append(type);
			jsonStr.append("}");
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}

	private static String escapeJsonText(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so a backslash added for a quote is
		// not doubled again: a"b\ becomes a\"b\\. A null name is returned as null, which
		// StringBuffer.append writes as the text null.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public CommonCodeService getCommonCodeService() {
		return commonCodeService;
	}

	public void setCommonCodeService(CommonCodeService commonCodeService) {
		this.commonCodeService = commonCodeService;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

}
