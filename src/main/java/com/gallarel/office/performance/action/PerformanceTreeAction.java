/*
 * Serves a tree of performance catalogue and query nodes to web pages. Request values are bound
 * into the mutable fields below, and each action method reads them. It then calls
 * PerformanceTreeService, or runs SQL through DataService, and either writes a small JSON reply
 * straight to the response or returns a result name for a view. h5performanceTree builds its node
 * list directly from the mo_performance_query table, while loadDataGridData and its three JSON
 * helpers build marker-wrapped JSON from service DataObjects. The helpers overwrite entityId,
 * type, name, parentUUID and url as they loop, so code that reads those fields afterwards sees the
 * last node written.
 */
package com.gallarel.office.performance.action;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.performance.service.PerformanceTreeService;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container create a new instance for each lookup, so the request-bound
 * fields of one instance are not seen by callers holding another.
 */
@Controller
@Scope("prototype")
public class PerformanceTreeAction extends BaseAction
{
	/**
	 * Injected by the container; setUtilizationTreeService at the end of the class can replace it.
	 */
	@Resource
	PerformanceTreeService performanceTreeService;
	
	private String uuid;
	
	private String parentId;
	
	private int type;
	
	private int index;
	
	private String id;
	
	private String name;
	
	private int isEnable;
	
	/**
	 * Filled once when the instance is built; validateCodeId and updateBasicItem read the current
	 * tenant again before their work.
	 */
	private String tenantId = CommonUtil.getCurTenantId();
	
	private String mid;
	
	private String oType;
	
	private String desc;
	
	private String statusMessage;
	
	private String idEchoMessage;
	
	private String entityId;
	
	private String parentNodeId;
	
	private String parentUUID;
	
	/**
	 * Written only by the JSON helpers, which copy each node's url here before appending it.
	 */
	private String url;
	
	//doubles single quotes (and backslashes outside Oracle) so a request value cannot break out of a SQL string literal
	private static String escapeSqlValue(String value) {
		// A null value passes through unchanged, so concatenating it into a query yields the text
		// null inside the quotes.
		if (value == null) {
			return null;
		}
		// Databases other than Oracle may treat a backslash in a literal as an escape character,
		// so it is doubled there; for example a\b'c becomes a\\b''c, while on Oracle it becomes
		// a\b''c.
		if (!"Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())) {
			value = value.replace("\\", "\\\\");
		}
		return value.replace("'", "''");
	}
	
	/**
	 * Reads the root parameter and writes a JSON array of tree nodes. For the literal root it
	 * returns one opened root node with its children embedded; for any other id it returns a flat
	 * array of that node's children for lazy loading. It returns null so no view is rendered.
	 */
	public String h5performanceTree() {
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String root = request.getParameter("root");
		String safeRoot = escapeSqlValue(root);
		
		//查询根目录
		String sqlRoot = "select C_UUID,C_NAME,C_TYPE,C_URL from mo_performance_query where c_uuid = '" + safeRoot + "'";
		// The id must exist in the table, because get(0) is called before either branch and throws
		// on an empty result.
		List listRoot = dataService.querySqlList(sqlRoot, null, null);
		Object[] object = (Object[]) listRoot.get(0);
		
		StringBuffer buffer = new StringBuffer();
		
		// Any id other than the literal root is treated as a lazy-load request for that node's
		// children.
		if(!"root".equals(root)){
			
			//查询子级
			String childSql = "select C_UUID,C_NAME,C_TYPE,C_URL from mo_performance_query where C_PARENT_ID = '" + safeRoot + "' order by C_INDEX asc";
			List childList = dataService.querySqlList(childSql, null, null);
			buffer.append("[");
			for (int j = 0; j < childList.size(); j++) {
				Object[] childObject = (Object[]) childList.get(j);
				String childUuid = (String) childObject[0];
				String childName = (String) childObject[1];
				
				// Children named by the three analysis titles are left out of the lazy-loaded
				// list.
				if("综合分析".equals(childName) || "效率分析".equals(childName) || "超时分析".equals(childName)){
					continue;
				}
				
				Integer childType;
				// Oracle returns the numeric type column as a BigDecimal, so it is converted.
				// Elsewhere it is cast straight to Integer, which throws ClassCastException if the
				// driver returns another numeric class.
				if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
					childType = com.gallarel.client.foundation.common.CommonUtil.bigDecimalToInt(childObject[2]);
				}else{
					childType = (Integer)childObject[2];
				}
				String childUrl = (String) childObject[3];
				if(childUuid.equals("4028818556b042ad0156b09daa630023")){
					continue;
				}
				// Nodes are written as single-quoted pseudo-JSON and parsed later into a
				// JSONArray. A name or url containing a single quote therefore stops that parse.
				buffer.append("{");
				buffer.append("'id':'"+childUuid+"',");
				buffer.append("'text':'"+childName+"',");
				buffer.append("'type':'"+childType+"',");
				buffer.append("'url':'"+childUrl+"',");
				buffer.append("'state':{'selected':false,'opened':false},");

				// Type 1 is a directory and gets a folder icon; types 2 and 3 get the query icon,
				// and any other type gets no icon key.
				if(childType == 1){
					//目录
					buffer.append("'icon':'"+request.getContextPath()+"/resource/images/matrix/org.png'");
					
					//查询出是否有子级（综合分析、效率分析、超时分析）
					String sql3 = "select C_UUID from mo_performance_query where C_PARENT_ID = '" + childUuid + "'";
					List list3 = dataService.querySqlList(sql3, null, null);
					// Adds 'children':true only when some row has this node as its parent, so the
					// tree shows an expander and asks for this id later.
					if(list3.size() != 0 && list3 != null && !list3.equals("[]")){
						buffer.append(",'children':true");
					}
					
				}else if(childType == 3 || childType == 2){
					//查询
					buffer.append("'icon':'"+request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png'");
				}
				
				if(j != childList.size()-1){
					buffer.append("},");
				}else{
					buffer.append("}");
				}
			}
			buffer.append("]");
		}else{
			
			//点击的是根目录
			buffer.append("[{");
			String uuid = (String) object[0];
			String name = (String) object[1];
			buffer.append("'id':'"+uuid+"',");
			buffer.append("'text':'"+name+"',");
			buffer.append("'icon':'"+request.getContextPath()+"/resource/images/matrix/org.png',");
			buffer.append("'state':{'selected':false,'opened':true},");
			
			//加载子目录
			//查询子级
			String sqlChild = "select C_UUID,C_NAME,C_TYPE,C_URL from mo_performance_query where C_PARENT_ID = '" + safeRoot + "' order by C_INDEX asc";
			List listChild = dataService.querySqlList(sqlChild, null, null);
			// When the root has no children, the 'children' key is omitted.
			if(listChild != null && listChild.size()>0){
				buffer.append("'children':[");
				for (int i = 0; i < listChild.size(); i++){	
					Object[] objectChild = (Object[]) listChild.get(i);
					
					String childUuid = (String) objectChild[0];
					String childName = (String) objectChild[1];
					Integer childType;
					if("Oracle".equalsIgnoreCase(MFormContext.getFormProperties().getDbType())){
						childType = com.gallarel.client.foundation.common.CommonUtil.bigDecimalToInt(objectChild[2]);
					}else{
						childType = (Integer)objectChild[2];
					}
					String childUrl = (String) objectChild[3];
					
					// Two fixed node ids are left out of the root's first level.
					if(childUuid.equals("4028818556b042ad0156b09daa630008") || childUuid.equals("4028818556b042ad0156b09daa630030")){
						continue;
					}
					buffer.append("{");
					buffer.append("'id':'"+childUuid+"',");
					buffer.append("'text':'"+childName+"',");
					buffer.append("'type':'"+childType+"',");
					buffer.append("'url':'"+childUrl+"',");
					buffer.append("'state':{'selected':false,'opened':false},");
					
					if(childType==1){
						//目录
						buffer.append("'icon':'"+request.getContextPath()+"/resource/images/matrix/org.png'");
						
						//查询出是否有子级（综合分析、效率分析、超时分析）
						String sql3 = "select C_UUID from mo_performance_query where C_PARENT_ID = '" + childUuid + "'";
						List list3 = dataService.querySqlList(sql3, null, null);
						if(list3.size() != 0 && list3 != null && !list3.equals("[]")){
							buffer.append(",'children':true");
						}
							
					}else if(childType == 3 || childType == 2){
						//查询
						buffer.append("'icon':'"+request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png'");
					}
					
					if(i != listChild.size()-1){
						buffer.append("},");
					}else{
						buffer.append("}");
					}
				}
				buffer.append("]");
			}
			
			buffer.append("}]");
		}
		
		String json = buffer.toString();
		// json-lib accepts the single-quoted text and re-serialises it with double quotes, so
		// [{'id':'a'}] is written as [{"id":"a"}].
		JSONArray jsonArray = JSONArray.fromObject(json);
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonArray+"");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies the bound parentId, type and uuid into a catalogue bean and writes the service's
	 * verdict as {'message':true} or {'message':false}. asynUpdateCodeItem treats true as
	 * permission to save.
	 */
	public String validateCodeId(){

		PrintWriter out = null;
		try
		{
			tenantId = CommonUtil.getCurTenantId();
			DataObject codeBean = CommonServiceHelper.createDataObject("comprehensive.performance.PerformanceCatalogueBo");
			codeBean.set("parentId", parentId);
			codeBean.set("type", type);
			codeBean.set("uuid", uuid);
			boolean unRepeat = performanceTreeService.validateId(codeBean);
			out = response.getWriter();
			out.write("{'message':"+unRepeat+"}");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	//load UpdateCustomMqin Page
	public String loadUpdateCustomMainPage(){
		
		return "loadUpdateCustomMain";
	}
	
	//load UpdateBasicMqin Page
	public String loadUpdateBasicMainPage(){
		
		return "loadUpdateBasicMain";
	}
	
	/**
	 * update utilization Item By Ajax
	 * @return
	 */
	public String asynUpdateCodeItem(){
		
		PrintWriter out = null;
		try
		{
			String data = request.getParameter("data");
			if(data != null){
				out = response.getWriter();
				JSONObject jsonObj = JSONObject.fromObject(data);
				DataObject codeBean = CommonServiceHelper.createDataObject("comprehensive.performance.PerformanceCatalogueBo");
				// getString throws when the JSON has no uuid, which ends in the 'exception' reply.
				codeBean.set("uuid", jsonObj.getString("uuid"));
				// the other submitted values of the bean's properties, as text that the bean converts
				for (Object property : codeBean.getType().getProperties()) {
					String key = ((Property) property).getName();
					if (jsonObj.has(key)) {
						codeBean.set(key, jsonObj.getString(key));
					}
				}
				// Validation runs on the fully populated bean, so the check sees the submitted
				// parentId and type rather than stored values.
				boolean unRepeat = performanceTreeService.validateId(codeBean);
				
				if(unRepeat){
					performanceTreeService.updateCode(codeBean);
					// The type is appended without quotes, so the reply stays parseable only while
					// the type is numeric.
					out.write("{'message':true,'type':"+codeBean.getString("type")+"}");
				} else {
					out.write("{'message':'repeat'}");
				}
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} 
		catch (Exception e)
		{
			try
			{
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Prepares an empty catalogue bean of type 4 under the bound parentId for the form view to
	 * fill.
	 */
	public String loadSaveBasicItemPage(){
		DataObject codeBean = CommonServiceHelper.createDataObject("comprehensive.performance.PerformanceCatalogueBo");
		codeBean.setInt("type", 4);
		codeBean.setString("parentId", parentId);
		request.setAttribute("codeNode", codeBean);
		return "loadSaveBasicItemPage";
	}
	
	
	/**
	 * Loads the node named by the catalogId parameter into the same form view used for creating
	 * items.
	 */
	public String loadUpdateCodeBasicItem()
	{
		String fid = request.getParameter("catalogId");
		DataObject ut = performanceTreeService.getCodeById(fid);
		request.setAttribute("codeNode", ut);
		return "loadSaveBasicItemPage";
	}
	
	/**
	 * Reads entityId and preEntityId from the data JSON and writes whether the service moved the
	 * node above its predecessor; entityId is also kept in the field.
	 */
	public String moveUpBasicItem()
	{
		PrintWriter out = null;
		DataObject dataObject = null;
		String preEntityId=null;
		try{
			String data = request.getParameter("data");
			if(data != null){
				out = response.getWriter();
				JSONObject jsonObj = JSONObject.fromObject(data);
				entityId = jsonObj.getString("entityId");
				preEntityId = jsonObj.getString("preEntityId");
				boolean isCanMove = performanceTreeService.moveUpNodeById(entityId, preEntityId);
				out.write("{'message':"+isCanMove+"}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e){
			try
			{
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Reads entityId and afterEntityId and passes them to moveUpNodeById, the same service call
	 * moveUpBasicItem uses. loadDataGridData calls moveDownNodeById for its downward move.
	 */
	public String moveDownBasicItem()
	{
		System.out.println(">>>>>>>>>>>>>in moveDownBasicItem method");
		PrintWriter out = null;
		DataObject dataObject = null;
		String afterEntityId=null;
		try{
			String data = request.getParameter("data");
			if(data != null){
				out = response.getWriter();
				JSONObject jsonObj = JSONObject.fromObject(data);
				entityId = jsonObj.getString("entityId");
				afterEntityId = jsonObj.getString("afterEntityId");
				boolean isCanMove = performanceTreeService.moveUpNodeById(entityId, afterEntityId);
				out.write("{'message':"+isCanMove+"}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e){
			try
			{
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * uuid, id, name and isEnable are read into fields, but only uuid and name reach the bean that
	 * is updated. A non-integer isEnable makes getInt throw, which gives the 'exception' reply.
	 */
	public String updateBasicItem()
	{
		PrintWriter out = null;
		try
		{
			String data = request.getParameter("data");
			if(data != null){
				out = response.getWriter();
				JSONObject jsonObj = JSONObject.fromObject(data);
				uuid = jsonObj.getString("uuid");
				id = jsonObj.getString("id");
				name = jsonObj.getString("name");
				isEnable = jsonObj.getInt("isEnable");
				tenantId = CommonUtil.getCurTenantId();
				DataObject codeBean = CommonServiceHelper.createDataObject("comprehensive.performance.PerformanceCatalogueBo");
				codeBean.set("uuid", uuid);
				codeBean.set("name", name);
				performanceTreeService.updateCode(codeBean);
				out.write("{'message':true}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} 
		catch (Exception e)
		{
			try
			{
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Lists the children of the bound parentUUID as a request attribute for the view.
	 */
	public String getCodeBasicItem()
	{
		List list = performanceTreeService.getCodesByParentId(parentUUID);
		request.setAttribute("data", convertDataObjectList(list));
		return "getCodeBasicItem";
	}
	
	/**
	 * Deletes the node with the bound uuid; the reply is true unless the service throws.
	 */
	public String deleteCodeItem()
	{
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			performanceTreeService.deleteByUuid(uuid);
			out.write("{'message':true}");
		} catch (Exception e)
		{
			try
			{
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * statusMessage is set only for types 1 and 2; for other types it keeps whatever was bound
	 * from the request.
	 */
	public String deleteCode()
	{
		performanceTreeService.deleteByUuid(entityId);
		switch(type){
		case 1:
			this.statusMessage = "删除子目录成功!";
			break;
		case 2:
			this.statusMessage = "删除查询成功!";
			break;
		}
		return "opTreeSuccess";
	}
	
	/**
	 * Types 0 and 1 share the sub-catalogue form; any other type returns null, so no view is
	 * chosen.
	 */
	public String loadUpdateCodePage()
	{
		DataObject codeNode = performanceTreeService.getCodeById(entityId);
		request.setAttribute("codeNode", codeNode);
		switch(type){
		case 0:
			return "saveSubCatalog";
		case 1:
			return "saveSubCatalog";
		case 2:
			return "updateCodeType";
		default:
			return null;
		}
	}
	
	public String updateCode()
	{
		// Only the name is replaced on the stored node before it is saved back.
		DataObject codeNode = performanceTreeService.getCodeById(uuid);
		
		codeNode.set("name", name); 
		performanceTreeService.updateCode(codeNode);
		switch(type){
		case 1:
			this.statusMessage = "更新子目录成功!";
			break;
		case 2:
			this.statusMessage = "更新查询成功!";
			break;
		}
		return "opTreeSuccess";
	}
	
	/**
	 * One request can carry a children load, an up move and a down move. Each payload is written
	 * as it is produced, framed by **<<** and **>>**, so the response may hold several payloads
	 * one after another.
	 */
	public String loadDataGridData()
	{
		PrintWriter writer = null;
		try
		{
			String data = request.getParameter("data");
			if(data != null)
			{
				writer = response.getWriter();
				JSONObject jsonObject = null;
				jsonObject = JSONObject.fromObject(data);
				// The current node supplies entityId, parentNodeId and type; each of the later
				// steps reads them.
				if(jsonObject.has("currentNode"))
				{
					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");							
					if(currentNodeData != null)
					{
						this.entityId = currentNodeData.getString("entityId");
						this.parentNodeId = currentNodeData.getString("id");
						this.type = currentNodeData.getInt("type");
					}
				}
				
				String actionType = request.getParameter("actionType");
				// Children are written only when actionType is exactly loadchildren after
				// trimming.
				if (actionType != null && actionType.trim().equals("loadchildren")) {
					// RootTreeNode stands for the tree root: the row with uuid root is loaded with
					// its children and nested in one reply.
					if (this.entityId != null && this.entityId.trim().equals("RootTreeNode"))
					{
						List list = null;
						DataObject root = performanceTreeService.getCodeById("root");
						list = performanceTreeService.getCodesByParentId("root");
						String rootMsg = this.parseRoot2Json(root, list);
						writer.write(rootMsg);
					}
					else 	{
						List codeNodes= null;
						codeNodes = performanceTreeService.getCodesByParentId(this.entityId);						
						String codesMsg = this.convertCodeListToJson(codeNodes);
						writer.write(codesMsg);
					}
				}
				
				
				if(jsonObject.has("previousNodeData"))
				{
					JSONObject previousNodedata = jsonObject.getJSONObject("previousNodeData");							
					if(previousNodedata != null)
					{
						String preEntityId = previousNodedata.getString("entityId");
						// this.entityId here is whatever the loadchildren step left, because the
						// JSON helpers overwrite it with the last node they wrote.
						Boolean canMove = this.performanceTreeService.moveUpNodeById(this.entityId, preEntityId);
						writer.write("**<<**");
						writer.write("{\"result\":" + canMove + "}");
						writer.write("**>>**");
					}
				}
				
				if(jsonObject.has("nextNodeData"))
				{
					JSONObject nextNodedata = jsonObject.getJSONObject("nextNodeData");							
					if(nextNodedata != null)
					{
						String nextEntityId = nextNodedata.getString("entityId");
						Boolean canMove = this.performanceTreeService.moveDownNodeById(this.entityId, nextEntityId);
						writer.write("**<<**");
						writer.write("{\"result\":" + canMove + "}");
						writer.write("**>>**");
					}
				}				
			}
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A status marker is written after any partial output, then the exception is rethrown
			// wrapped, so the framework also sees the failure.
			try
			{
				writer = response.getWriter();
				writer.write("====[RPCResponse.status=200;]====");
			} 
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Copies the elements into a new ArrayList. Each element is cast to DataObject as it is read,
	 * so a foreign element throws ClassCastException, and an empty input gives an empty list.
	 */
	private List<DataObject> convertDataObjectList(List<DataObject> dObjList)
	{
		List<DataObject> codeBeans = new ArrayList<DataObject>();
		for(DataObject dobj : dObjList)
		{
			codeBeans.add(dobj);
		}
		return codeBeans;
	}
	/**
	 * Writes one object per node, with isFolder false only for type 2, and values appended without
	 * JSON escaping. For example, a node with uuid a, type 2, name Q, parentId p and url u gives
	 * **<<**{"items":[{"id":"a","entityId":"a","text":"Q","parentNodeId":"p","isFolder":false,"type":2,"url":"u"}]}**>>**.
	 */
	private String convertCodeListToJson(List codeList)
	{
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("**<<**{\"items\":[");
		DataObject node = null;
		for (int i = 0; i < codeList.size(); i++)
		{
			if (i != 0) {
				jsonStr.append(",");
			}
			node = (DataObject) codeList.get(i);
			this.entityId = node.getString("uuid");
			this.type = node.getInt("type");
			this.name = node.getString("name");
			this.parentUUID= node.getString("parentId");
			this.url= node.getString("url");
			boolean isFolder = true;
			if(this.type==2){
				isFolder=false;
			}
			jsonStr.append("{\"id\":\"");
			if(this.type==1){
				jsonStr.append(entityId);
			}else{
				jsonStr.append(entityId);
			}
			jsonStr.append("\",\"entityId\":\"");
			jsonStr.append(this.entityId);
			jsonStr.append("\",\"text\":\"");
			jsonStr.append(this.name);
			jsonStr.append("\",\"parentNodeId\":\"");
			jsonStr.append(this.parentUUID);
			jsonStr.append("\",\"isFolder\":");
			jsonStr.append(isFolder);
			jsonStr.append(",\"type\":");
			jsonStr.append(this.type);
			jsonStr.append(",\"url\":\"");
			jsonStr.append(this.url);
			jsonStr.append("\"}");
		}
		jsonStr.append("]}**>>**");
		return jsonStr.toString();
	}
	
	
	
	/**
	 * The children array is built before the root's own fields are read, because
	 * parseList2JsonArray overwrites the shared fields; in the other order the root would be
	 * written with the last child's values. The root object also carries loaded and open flags,
	 * and its url under the key formId.
	 */
	public String parseRoot2Json(DataObject node,List codeList)
	{
		String rootMid = node.getString("uuid");
		String childArray = this.parseList2JsonArray(codeList,rootMid);
		
		StringBuffer rootJsonBuf = new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if(node != null)
		{
			this.entityId = node.getString("uuid");
			this.type = node.getInt("type");
			this.name = node.getString("name");
			this.parentUUID = node.getString("parentId");
			this.url = node.getString("url");
			boolean isFolder = true;
			if(this.type==2){
				isFolder=false;
			}
			rootJsonBuf.append("{\"id\":\"");
			if(this.type==1){
				rootJsonBuf.append(entityId);
			}else{
				rootJsonBuf.append(entityId);
			}
			rootJsonBuf.append("\",\"entityId\":\"");
			rootJsonBuf.append(this.entityId);
			rootJsonBuf.append("\",\"text\":\"");
			rootJsonBuf.append(this.name);
			rootJsonBuf.append("\",\"parentNodeId\":\"");
			rootJsonBuf.append(this.parentUUID);
			rootJsonBuf.append("\",\"formId\":\"");
			rootJsonBuf.append(this.url);
			rootJsonBuf.append("\",\"isFolder\":");
			rootJsonBuf.append(isFolder);
			rootJsonBuf.append(",\"type\":");
			rootJsonBuf.append(this.type);
			rootJsonBuf.append(",\"loaded\":true");
			rootJsonBuf.append(",\"_isOpen_MTree0_DS\":true");
			rootJsonBuf.append(",\"children\":");
			rootJsonBuf.append(childArray);
			rootJsonBuf.append("}");
		}
		rootJsonBuf.append("]}");
		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());
		return rootJsonBuf.toString();
	}
	
	/**
	 * Builds a bare JSON array of the nodes, with the same per-node fields as
	 * convertCodeListToJson but with url placed before isFolder and no markers.
	 */
	private String parseList2JsonArray(List codeList,String parentNodeId)
	{
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		DataObject node = null;
		for (int i = 0; i < codeList.size(); i++)
		{
			if (i != 0) {
				jsonStr.append(",");
			}
			node = (DataObject) codeList.get(i);
			this.entityId = node.getString("uuid");
			this.type = node.getInt("type");
			this.name = node.getString("name");
			this.parentUUID= node.getString("parentId");
			this.url = node.getString("url");
			boolean isFolder = true;
			if(this.type==2){
				isFolder=false;
			}
			jsonStr.append("{\"id\":\"");
			if(this.type==1){
				jsonStr.append(entityId);
			}else{
				jsonStr.append(entityId);
			}
			jsonStr.append("\",\"entityId\":\"");
			jsonStr.append(this.entityId);
			jsonStr.append("\",\"text\":\"");
			jsonStr.append(this.name);
			jsonStr.append("\",\"parentNodeId\":\"");
			jsonStr.append(this.parentUUID);
			jsonStr.append("\",\"url\":\"");
			jsonStr.append(this.url);
			jsonStr.append("\",\"isFolder\":");
			jsonStr.append(isFolder);
			jsonStr.append(",\"type\":");
			jsonStr.append(this.type);
			jsonStr.append("}");
		}
		jsonStr.append("]");
		
		return jsonStr.toString();
	}
	
	/**
	 * Reads uuid from the data JSON, calls the service's delete, writes {'result':true}, closes
	 * the writer and returns deleSuccess. Missing or empty data returns null with nothing written.
	 */
	public String delete()
	{
		String data = request.getParameter("data");
		if(data != null && data.length() > 0){
			
			JSONObject jsonObj = JSONObject.fromObject(data);
			String uuid = jsonObj.getString("uuid");
			
			performanceTreeService.delete(uuid);
			
			try {
				response.getWriter().write("{'result':true}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return "deleSuccess";
		}
		return null;
	}
	
	/**
	 * Loads the record named by the uuid request parameter into the catalog attribute for the list
	 * view.
	 */
	public String getListById()
	{
		String uuid = request.getParameter("uuid");
		DataObject ut = performanceTreeService.getListById(uuid);
		request.setAttribute("catalog", ut);
		return "getList";
	}
	
	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}



	/**
	 * Closing marker of the same ====[...]==== frame that loadDataGridData writes on its error
	 * path.
	 */
	protected String writeAjaxEnd()
	{
		return "]====";
	}

	/**
	 * Opening marker of that frame.
	 */
	protected String writeAjaxStart()
	{
		return "====[";
	}



	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getoType() {
		return oType;
	}

	public void setoType(String oType) {
		this.oType = oType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getIdEchoMessage() {
		return idEchoMessage;
	}

	public void setIdEchoMessage(String idEchoMessage) {
		this.idEchoMessage = idEchoMessage;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getEntityId()
	{
		return entityId;
	}

	public void setEntityId(String entityId)
	{
		this.entityId = entityId;
	}

	public String getParentNodeId()
	{
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId)
	{
		this.parentNodeId = parentNodeId;
	}
	
	public String getParentUUID() {
		return parentUUID;
	}

	public void setParentUUID(String parentUUID) {
		this.parentUUID = parentUUID;
	}

	/**
	 * Exposes the injected service under a different property name; the setter is the only shown
	 * way to replace it.
	 */
	public PerformanceTreeService getUtilizationTreeService() {
		return performanceTreeService;
	}

	public void setUtilizationTreeService(
			PerformanceTreeService utilizationTreeService) {
		this.performanceTreeService = utilizationTreeService;
	}	
}
