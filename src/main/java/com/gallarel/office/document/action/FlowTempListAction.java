/*
 * Serves the template-management screens. It builds category trees from FlowType folders and
 * DocTemplateBO templates, and handles creating, editing, moving, reordering and copy-checking
 * those entries, plus starting a process from a template. Most handlers read request parameters
 * and query through the DataService looked up from MFormContext. They then either set request
 * attributes and return a view name, or write a JSON or plain-text body straight to the response.
 * query and loadData fill the shared treeList and docTreeList fields before getNode and getDocNode
 * walk them, so the leaf maps are only right when built straight after those loads. Visibility of
 * non-public templates comes from the FlowSecurity condition that authorCondition builds for the
 * current user.
 */
package com.gallarel.office.document.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.helper.FormUtils;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.queryset.service.QueryService;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.custom.utilization.service.UtilizationService;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.office.document.common.template.service.TemplService;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.service.StatisticService;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container create a new instance for each lookup of this bean, so the
 * tree lists and leaf maps below start empty for each instance.
 */
@Controller
@Scope("prototype")
public class FlowTempListAction extends BaseAction {

	
	/**
	 * The injected services are used only where a handler delegates. Tree, order and validation
	 * queries go through getDataService instead.
	 */
	@Resource
	StatisticService statisticService;
	
	@Resource
	QueryService queryService;
	
	@Resource
	UtilizationService utilizationService;
	
	@Resource
	TemplService templService;
	
	@Resource
    CatalogService catalogService;
	
	/**
	 * FlowType rows of type 1, set by query. getDocChildList scans this list to find children.
	 */
	private List<DataObject> docTreeList;
	/**
	 * Maps the uuid of each leaf folder in the type-2 tree to the DataObject of its top-level
	 * folder, the one whose parent is flowRoot. Entries pile up across calls on the same instance.
	 */
	private HashMap<String,DataObject> typeMap = new HashMap<String, DataObject>();
	/**
	 * Shared working list that getChildList scans. query, loadData and every h5 tree loader
	 * overwrite it, so getNode is only meaningful right after a full type-2 load.
	 */
	private List<DataObject> treeList;
	/**
	 * Same as typeMap for the type-1 tree: leaf uuid to its top-level folder under "root".
	 */
	private HashMap<String,DataObject> docTypeMap = new HashMap<String, DataObject>();
	
	
	/**
	 * Depth-first walk over treeList that records every leaf below node against flag. flag is
	 * passed down unchanged, so all leaves map to the same top folder. Example: with A→B, A→C and
	 * C→D, getNode(A, A) puts B→A and D→A. Neither A nor C is stored because each has children.
	 * parentId links must form a tree, because the recursion has no visited check.
	 */
	public void getNode(DataObject node,DataObject flag){
		List<DataObject> childlist = getChildList(node);
		if(childlist==null){
			typeMap.put(node.getString("uuid"), flag);
			return;
		}else{
			for (Iterator it = childlist.iterator(); it.hasNext();) {
				DataObject child = (DataObject) it.next();
				getNode(child,flag);
			}
		}
	}
	
	/**
	 * Mirror of getNode for the type-1 tree: it walks docTreeList through getDocChildList and
	 * writes into docTypeMap.
	 */
	public void getDocNode(DataObject node,DataObject flag){
		List<DataObject> childlist = getDocChildList(node);
		if(childlist==null){
			docTypeMap.put(node.getString("uuid"), flag);
			return;
		}else{
			for (Iterator it = childlist.iterator(); it.hasNext();) {
				DataObject child = (DataObject) it.next();
				getDocNode(child,flag);
			}
		}
	}
	
	
	/**
	 * Linear scan of treeList for rows whose parentId equals node's uuid, in treeList order, which
	 * is cOrder order after the loads. A full tree walk therefore costs one scan per visited node.
	 */
	public List<DataObject> getChildList(DataObject node){
		List childList=new ArrayList();
		int size = treeList.size();
		for(int i=0;i<size;i++){
			DataObject obj = treeList.get(i);
			// A null node matches nothing, so the result is null as for a leaf.
			if(node !=null && node.getString("uuid").equals(obj.getString("parentId"))){ 
				childList.add(obj);
			}
		}
		// childList is never null here. An empty result is turned into null, and callers test for
		// null to detect a leaf.
		if(childList!=null && childList.size()>0){
			return childList;
		} else {
			return null;
		}
	}
	
	/**
	 * Same search as getChildList, but over docTreeList, for getDocNode.
	 */
	public List<DataObject> getDocChildList(DataObject node){
		List childList=new ArrayList();
		int size = docTreeList.size();
		for(int i=0;i<size;i++){
			DataObject obj = docTreeList.get(i);
			if(node !=null && node.getString("uuid").equals(obj.getString("parentId"))){ 
				childList.add(obj);
			}
		}
		if(childList!=null && childList.size()>0){
			return childList;
		} else {
			return null;
		}
	}
	
	//查询
	public String query(){
		// A non-blank searchValue is passed through ChineseUtill.toChinese. A missing or blank one
		// becomes "", which selects the unfiltered query further down.
		String name = request.getParameter("searchValue");
		if(name!=null && name.trim().length()>0){
			name = ChineseUtill.toChinese(name);
		}else{
			name="";
		}
		// leafList collects the top-level type-2 folders and docLeafList the top-level type-1
		// folders, both in cOrder order.
		List<DataObject> leafList = new ArrayList<DataObject>();//业务分类
		List<DataObject> docLeafList = new ArrayList<DataObject>();//公文分类
		//读取系统分类数据
		String hql = "from "  +  "office.document.common.FlowType where  type =2 ORDER BY cOrder asc";
		String docHql = "from "  +  "office.document.common.FlowType where  type =1 ORDER BY cOrder asc";
		// Loads every type-2 folder. Each one whose parent is flowRoot becomes a top-level entry,
		// and getNode maps all of its leaves to it in typeMap.
		treeList= getDataService().queryList(hql, null);
		int size = treeList.size();
		for(int i=0;i<size;i++){
			DataObject obj = treeList.get(i);
			if("flowRoot".equals(obj.getString("parentId"))){
				leafList.add(obj);
				getNode(obj,obj);
			}
		}
		// Same for type-1 folders, whose top level sits under "root", filling docTypeMap.
		docTreeList= getDataService().queryList(docHql, null);
		int docSize = docTreeList.size();
		for(int i=0;i<docSize;i++){
			DataObject obj = docTreeList.get(i);
			if("root".equals(obj.getString("parentId"))){
				docLeafList.add(obj);
				getDocNode(obj,obj);
			}
		}
		// The user id, all department ids, all role ids and all positions feed authorCondition,
		// which turns them into a FlowSecurity filter.
		String userId = getCurUser().getUserId(); //USER ID
		List<String> depId = getCurUser().getTotalDepIds(); //TOTAL dep Id
		List<String> roleId = getCurUser().getTotalRoleIds();// TOTAL Role id
		List<MFRole> position = getCurUser().getPositions();// 岗位
		MFormContext.getParameter("column");
		String sql = authorCondition(userId,depId,roleId,position);
		
		String dataHql = "";
		String[] dataParams = null;
		
		// By operator precedence, the search branch returns templates with status 1, type other
		// than 1 and a matching name that are public or granted to the user, plus every row with
		// isFormTemplate=1, whatever its name, status or grant.
		if(name!=null && name.trim().length()>0){
			dataHql = "from office.document.common.DocTemplateBO where (((templateStatus=1 and type!=1 and ( isPublic=1 or (isPublic=0 and mBizId in (select mBizId from office.document.common.FlowSecurity where "
			+sql+"  )))) and templateName like ?)) or isFormTemplate=1 ORDER BY cOrder asc";
			// The search term is bound as a parameter inside % signs for a substring match. For
			// example, "plan" becomes "%plan%".
			dataParams = new String[]{"%"+name+"%"};
		}else{
			// Without a term the same filters apply, and every isFormTemplate=1 row is again added
			// outside them.
			dataHql = "from office.document.common.DocTemplateBO where  "+ 
			" templateStatus=1 and type!=1 and ( isPublic=1 or (isPublic=0 and mBizId in (select mBizId from office.document.common.FlowSecurity where "+sql+"  ))) "+ 
			"or isFormTemplate=1 ORDER BY cOrder asc";
		}
		
		List<DataObject> dataList = getDataService().queryList(dataHql, dataParams);
		
		// Index of the result rows by mBizId for the view. If two rows shared an mBizId, the later
		// one in cOrder order would win.
		Map dataMap = new HashMap();
		for(DataObject dataObject : dataList){
			dataMap.put(dataObject.getString("mBizId"), dataObject);
		}
		// The view gets both trees, their leaf maps, the template rows and the mBizId index.
		request.setAttribute("typeMap", typeMap);
		request.setAttribute("leafList", leafList);
		request.setAttribute("docTypeMap", docTypeMap);
		request.setAttribute("docLeafList", docLeafList);
		request.setAttribute("dataList", dataList);
		request.setAttribute("dataMap", dataMap);
		return "templetList";
	}
	
	/**
	 * Swaps the display order of the item named by "now" with the one named by "last", the entry
	 * before it on screen. It answers with the plain text true.
	 */
	public void goMove(){
		String templateType = MFormContext.getParameter("templateType");
		DataService dataService = getDataService();
		String now = MFormContext.getParameter("now");
		// The first seven characters of now (and of last below) are dropped before lookup, so the
		// client must send each key behind a seven-character prefix.
		String nowId = now.substring(7, now.length());
		String nowHql = null;
		// templateType 1 looks the item up as a FlowType folder by uuid, and 2 as a DocTemplateBO
		// by mBizId. Only these two values choose a query.
		if(templateType.equals("1")){
			nowHql = "from "  +  "office.document.common.FlowType where uuid = ?";
		}else if(templateType.equals("2")){
			nowHql = "from "  +  "office.document.common.DocTemplateBO where mBizId = ?";
		}
		DataObject nowObject = (DataObject) dataService.queryObject(nowHql, new String[]{nowId});
		Integer nowIndex = nowObject.getInt("cOrder");
		String last = MFormContext.getParameter("last");
		String lastId = last.substring(7, last.length());
		String lastHql = null;
		if(templateType.equals("1")){
			lastHql = "from "  +  "office.document.common.FlowType where uuid = ?";
		}else if(templateType.equals("2")){
			lastHql = "from "  +  "office.document.common.DocTemplateBO where mBizId = ?";
		}
		DataObject lastObject = (DataObject) dataService.queryObject(lastHql, new String[]{lastId});
		Integer lastIndex = lastObject.getInt("cOrder");
		// Each row takes the other's cOrder. Example: now has 5 and last has 4, so now becomes 4
		// and last becomes 5. Both rows are then saved one after the other.
		nowObject.set("cOrder", lastIndex);
		lastObject.set("cOrder", nowIndex);
		dataService.saveOrUpdate(nowObject);
		dataService.saveOrUpdate(lastObject);
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			writer.write("true");
		} catch (IOException e) {
			e.printStackTrace();
		}
		writer.close();
		
	}
	
	/**
	 * Mirror of goMove that swaps with the "next" item instead of the previous one, with the same
	 * prefix stripping and type choice.
	 */
	public void backMove(){
		String templateType = MFormContext.getParameter("templateType");
		DataService dataService = getDataService();
		String now = MFormContext.getParameter("now");
		String nowId = now.substring(7, now.length());
		String nowHql = null;
		if(templateType.equals("1")){
			nowHql = "from "  +  "office.document.common.FlowType where uuid = ?";
		}else if(templateType.equals("2")){
			nowHql = "from "  +  "office.document.common.DocTemplateBO where mBizId = ?";
		}
		DataObject nowObject = (DataObject) dataService.queryObject(nowHql, new String[]{nowId});
		Integer nowIndex = nowObject.getInt("cOrder");
		String next = MFormContext.getParameter("next");
		String nextId = next.substring(7, next.length());
		String nextHql = null;
		if(templateType.equals("1")){
			nextHql = "from "  +  "office.document.common.FlowType where uuid = ?";
		}else if(templateType.equals("2")){
			nextHql = "from "  +  "office.document.common.DocTemplateBO where mBizId = ?";
		}
		DataObject nextObject = (DataObject) dataService.queryObject(nextHql, new String[]{nextId});
		Integer nextIndex = nextObject.getInt("cOrder");
		// The swap is symmetric. Example: now 2 and next 3 become now 3 and next 2.
		nowObject.set("cOrder", nextIndex);
		nextObject.set("cOrder", nowIndex);
		dataService.saveOrUpdate(nowObject);
		dataService.saveOrUpdate(nextObject);
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			writer.write("true");
		} catch (IOException e) {
			e.printStackTrace();
		}
		writer.close();
	}
	
	
	
	/**
	 * Lists every FlowType folder of the requested type in cOrder order as a JSON array of
	 * {templateId, templateName}. This feeds a selection list.
	 */
	public void getModule(){
		DataService dataService = getDataService();
		String templateType = MFormContext.getParameter("templateType");
		String hql = "from "  +  "office.document.common.FlowType where 1=1 and"
			+" type = ? order by cOrder asc";
		// templateType is bound as a string parameter against the type column.
		List<DataObject> queryList = dataService.queryList(hql, new String[]{templateType});
		List<HashMap> list = new ArrayList<HashMap>();
		for(DataObject dataObject :queryList){
			HashMap map = new HashMap();
			String templateId = dataObject.getString("uuid");
			String templateName = dataObject.getString("templateName");
			map.put("templateId", templateId);
			map.put("templateName", templateName);
			list.add(map);
		}
		JSONArray jsonArray = JSONArray.fromObject(list);
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			writer.write(jsonArray+"");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Deletion is done by TemplService on the raw request and response. This method then writes
	 * true to the same response.
	 */
	public void h5DeleteData(){
		templService.deleteNode(request, response);
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			writer.write("true");
		} catch (IOException e) {
			e.printStackTrace();
		}
		writer.close();
	}
	
	/**
	 * Returns the templates directly under folder nodeId as tree-node JSON, optionally filtered by
	 * a name substring taken from "data".
	 */
	public void h5LoadTemplate(){
		String nodeId = MFormContext.getParameter("nodeId");
		String data = MFormContext.getParameter("data");
		List listAll = new ArrayList();
		String tempHql = "select mBizId,templateName,formUuid,flowUuid,isFormTemplate,templateType,cColor" +
				" from "  +  "office.document.common.DocTemplateBO where parentId=? ";
		List<String> params = new ArrayList<String>();
		params.add(nodeId);
		// The LIKE clause and its parameter are added together, so the placeholders and the params
		// list stay in step.
		if(data !=null && data.trim().length()>0){
			tempHql += "and templateName like ? ";
			params.add("%"+data+"%");
		}
		// Only rows with isFormTemplate 1 or null are listed, so templates marked 2 (the attached
		// templates in moveNode's terms) stay hidden here.
		tempHql +="and (isFormTemplate=1 or isFormTemplate is null)ORDER BY cOrder asc";
		// A projection query, so each row is an Object[] in the select order: mBizId,
		// templateName, formUuid, flowUuid, isFormTemplate, templateType, cColor.
		List<Object[]> tempTreeList = getDataService().queryList(tempHql, params.toArray(new String[params.size()]));
		for(int i=0;i<tempTreeList.size();i++){
			Object temp[] = tempTreeList.get(i);
			String mBizId = (String)temp[0];
			String templateName = (String)temp[1];
			String formUuid = (String)temp[2];
			String flowUuid = (String)temp[3];
			// A null isFormTemplate becomes "", and any other value its string form, such as "1".
			String isFormTemplate = temp[4]==null?"":temp[4]+"";
			Integer type = (Integer)temp[5];
			String color = (String)temp[6];
			Map jsonMap = new HashMap();
			// One fixed mBizId is never returned by this loader.
			if(mBizId.equals("cf659f6e-1d6f-48e8-9ca8-929724e140a6")) continue;
			jsonMap.put("id", mBizId);
			jsonMap.put("icon", request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
			jsonMap.put("text", templateName);
			jsonMap.put("formMid", formUuid);
			jsonMap.put("type", type);
			jsonMap.put("color", color);
			jsonMap.put("flowMid", flowUuid);
			jsonMap.put("isFormTemplate", isFormTemplate);
			// isTem true marks template nodes. The folder nodes built from FlowType carry false,
			// which lets the client tell the two apart.
			jsonMap.put("isTem", true);
			jsonMap.put("isFolder", true);
			// Each node starts closed, enabled and unselected.
			Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
			stateMap.put("opened", false);
			stateMap.put("disabled", false);
			stateMap.put("selected", false);
			jsonMap.put("state", stateMap);
			listAll.add(jsonMap);
		}
		JSONArray jsonArray = JSONArray.fromObject(listAll);
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
			writer.write(jsonArray+"");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the top-level folders of a business tree as JSON. templateType 2 reads the children
	 * of flowRoot and 3 those of yewudibiao, optionally filtered by a name substring in "data".
	 */
	public void h5LoadDataList(){
		String data = MFormContext.getParameter("data");
		List listAll = new ArrayList();
		
		String templateType = MFormContext.getParameter("templateType");
		String rootId = null;
		if(templateType.equals("2")){
			rootId = "flowRoot";
		}else if(templateType.equals("3")){
			rootId = "yewudibiao";
		}
		
		// rootId is written into the HQL as a quoted literal. Only the name filter is a bound
		// parameter.
		String hql = "from office.document.common.FlowType where 1=1 and parentId = '"+rootId+"' ";
		String[] params = null;
		if(data !=null && data.trim().length()>0){
			hql += "and templateName like ? ";
			params = new String[]{"%"+data+"%"};
		}
		hql += "order by cOrder asc";
		// This query overwrites the shared treeList.
		treeList= getDataService().queryList(hql, params);
		for(int i=0;i<treeList.size();i++){
			DataObject obj = treeList.get(i);
			
			String uuid = obj.getString("uuid");
			String templateName = obj.getString("templateName");
			String templateDesc = obj.getString("templateDesc");
			obj.getString("cOrder");
			String type = obj.getString("type");
			String createdDate = obj.getString("createdDate");
			String creatorId = obj.getString("creatorId");
			String parentId = obj.getString("parentId");
			String secInfo = obj.getString("secInfo");
			String color =  obj.getString("cColor");
			
			Map jsonMap = new HashMap();
			jsonMap.put("id", uuid);
			jsonMap.put("icon", request.getContextPath()+"/resource/images/matrix/org.png");
			jsonMap.put("text", templateName);
			jsonMap.put("type", type);
			jsonMap.put("isTem", false);
			jsonMap.put("templateDesc", templateDesc);
			jsonMap.put("createdDate", createdDate);
			jsonMap.put("creatorId", creatorId);
			jsonMap.put("parentId", parentId);
			jsonMap.put("secInfo", secInfo);
			jsonMap.put("isFolder", true);
			// children is set to true for every folder without checking whether it has any. The
			// client therefore treats each folder as expandable.
			jsonMap.put("children", true);
			jsonMap.put("color", color);
			listAll.add(jsonMap);
		}
		JSONArray jsonArray = JSONArray.fromObject(listAll);
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		writer.write(jsonArray+"");
		writer.close();
		
	}
	
	/**
	 * Lazy tree loader: root "0" asks for the single root folder of a type, and any other id asks
	 * for that folder's children of the same type. Unless isCopyTime is "1", the templates under
	 * the node are appended. A missing or empty root gives an empty body.
	 */
	public String h5LoadData(){
		String nodeId = request.getParameter("root");
		String templateType = request.getParameter("templateType");
		String isCopyTime = request.getParameter("isCopyTime");
		List listAll = new ArrayList();
		PrintWriter writer = null;
		// The writer is taken before any branching, so every path closes the same writer at the
		// end.
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(nodeId!= null && !"".equals(nodeId)){
			String hql = "from office.document.common.FlowType where 1=1 ";
			String[] params = null;
			// Type 1 uses the root folder "root", type 2 "flowRoot" and type 3 "yewudibiao". Only
			// type 1 also stores processType "1" in the session.
			if("1".equals(templateType)){
				request.getSession().setAttribute("processType", "1");
				if("0".equals(nodeId)){
					hql += " and uuid='root'";
				}else{
					hql += " and type =1 and parentId=?";
					params = new String[]{nodeId};
				}
			}else if("2".equals(templateType)){
				if("0".equals(nodeId)){
					hql += " and uuid='flowRoot'";
				}else{
					hql += " and type =2 and parentId=?";
					params = new String[]{nodeId};
				}
			}else if("3".equals(templateType)){
				if("0".equals(nodeId)){
					hql += " and uuid='yewudibiao'";
				}else{
					hql += " and type =3 and parentId=?";
					params = new String[]{nodeId};
				}
			}
			// For a templateType other than 1, 2 or 3 no condition is added, so every FlowType row
			// comes back.
			hql += " ORDER BY cOrder asc";
			treeList= getDataService().queryList(hql, params);
			for(int i=0;i<treeList.size();i++){
				DataObject obj = treeList.get(i);
				
				String uuid = obj.getString("uuid");
				String templateName = obj.getString("templateName");
				String templateDesc = obj.getString("templateDesc");
				obj.getString("cOrder");
				String type = obj.getString("type");
				String createdDate = obj.getString("createdDate");
				String creatorId = obj.getString("creatorId");
				String parentId = obj.getString("parentId");
				String secInfo = obj.getString("secInfo");
				
				Map jsonMap = new HashMap();
				jsonMap.put("id", uuid);
				jsonMap.put("icon", request.getContextPath()+"/resource/images/matrix/org.png");
				jsonMap.put("text", templateName);
				jsonMap.put("type", type);
				jsonMap.put("isTem", false);
				jsonMap.put("templateDesc", templateDesc);
				jsonMap.put("createdDate", createdDate);
				jsonMap.put("creatorId", creatorId);
				jsonMap.put("parentId", parentId);
				jsonMap.put("secInfo", secInfo);
				jsonMap.put("isFolder", true);
				jsonMap.put("children", true);
				Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);
				listAll.add(jsonMap);
			}
			// With isCopyTime "1" only folders are returned, which keeps templates out of
			// copy-target trees.
			if(!"1".equals(isCopyTime)){
				String tempHql = "select mBizId,templateName,formUuid,flowUuid,isFormTemplate,templateType" +
				" from "  +  "office.document.common.DocTemplateBO where parentId=? and (isFormTemplate=1 or isFormTemplate is null)ORDER BY cOrder asc";
				// Templates are looked up by parentId = nodeId with the same isFormTemplate
				// 1-or-null rule as h5LoadTemplate.
				List<Object[]> tempTreeList = getDataService().queryList(tempHql, new String[]{nodeId});
				for(int i=0;i<tempTreeList.size();i++){
					Object temp[] = tempTreeList.get(i);
					String mBizId = (String)temp[0];
					String templateName = (String)temp[1];
					String formUuid = (String)temp[2];
					String flowUuid = (String)temp[3];
					String isFormTemplate = temp[4]==null?"":temp[4]+"";
					Integer type = (Integer)temp[5];
					Map jsonMap = new HashMap();
					// The same fixed mBizId that h5LoadTemplate skips is skipped here.
					if(mBizId.equals("cf659f6e-1d6f-48e8-9ca8-929724e140a6")) continue;
					jsonMap.put("id", mBizId);
					jsonMap.put("icon", request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
					jsonMap.put("text", templateName);
					jsonMap.put("formMid", formUuid);
					jsonMap.put("type", type);
					jsonMap.put("flowMid", flowUuid);
					jsonMap.put("isFormTemplate", isFormTemplate);
					jsonMap.put("isTem", true);
					jsonMap.put("isFolder", true);
					Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
					stateMap.put("opened", false);
					stateMap.put("disabled", false);
					stateMap.put("selected", false);
					jsonMap.put("state", stateMap);
					listAll.add(jsonMap);
				}
			}
			JSONArray jsonArray = JSONArray.fromObject(listAll);
			writer.write(jsonArray+"");
		}
		writer.close();
		return null;
	}
	
	/**
	 * Tree of folders with statistics diagrams as leaves. Folders are listed as in h5LoadData, but
	 * the root markers differ. Then, for each template under the node, only the diagrams the
	 * current user is authorised for are added.
	 */
	public String h5LoadStatisticTree(){
		String nodeId = request.getParameter("root");
		String templateType = request.getParameter("templateType");
		request.getParameter("mIsQueryMode");
		List listAll = new ArrayList();
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(nodeId!= null && !"".equals(nodeId)){
			String hql = "from "  +  "office.document.common.FlowType where 1=1 ";
			String[] params = null;
			// root "0" selects the FlowType row whose uuid is the literal 'parentId'. The client
			// then sends "parentId" as the node id, and for types 2 and 3 that returns their root
			// folder.
			if("0".equals(nodeId)){
				hql += " and uuid='parentId'";
			}else if("1".equals(templateType)){
			}else if("2".equals(templateType)){
				if("parentId".equals(nodeId)){
					hql += " and uuid='flowRoot'";
				}else{
					hql += " and type =2 and parentId=?";
					params = new String[]{nodeId};
				}
			}else if("3".equals(templateType)){
				if("parentId".equals(nodeId)){
					hql += " and uuid='yewudibiao'";
				}else{
					hql += " and type =3 and parentId=?";
					params = new String[]{nodeId};
				}
			}else{
				// Any other templateType lists every child of the node except the row with uuid
				// 'root'. templateType 1 adds no condition at all.
				hql += " and uuid!='root' and parentId=?";
				params = new String[]{nodeId};
			}
			hql += " ORDER BY cOrder asc";
			treeList= getDataService().queryList(hql, params);
			for(int i=0;i<treeList.size();i++){
				DataObject obj = treeList.get(i);
				
				String uuid = obj.getString("uuid");
				String templateName = obj.getString("templateName");
				String templateDesc = obj.getString("templateDesc");
				obj.getString("cOrder");
				obj.getString("type");
				String createdDate = obj.getString("createdDate");
				String creatorId = obj.getString("creatorId");
				String parentId = obj.getString("parentId");
				String secInfo = obj.getString("secInfo");
						
				Map jsonMap = new HashMap();
				jsonMap.put("id", uuid);
				jsonMap.put("icon", request.getContextPath()+"/resource/images/matrix/org.png");
				jsonMap.put("text", templateName);
				// Folders are always reported with type 1 here, whatever their FlowType type.
				// Diagram leaves below use type 2.
				jsonMap.put("type", 1);
				jsonMap.put("isTem", false);
				jsonMap.put("templateDesc", templateDesc);
				jsonMap.put("createdDate", createdDate);
				jsonMap.put("creatorId", creatorId);
				jsonMap.put("parentId", parentId);
				jsonMap.put("secInfo", secInfo);
				jsonMap.put("isFolder", true);
				jsonMap.put("children", true);
				Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);
				listAll.add(jsonMap);
			}
			MFUser user =MFormContext.getUser();
			user.getTotalRoleIds();
			String tempHql = "select mBizId,templateName,formUuid,flowUuid,isFormTemplate,templateType,templateClass" +
			" from "  +  "office.document.common.DocTemplateBO where parentId=? and (isFormTemplate=1 or isFormTemplate is null)ORDER BY cOrder asc";
			List<Object[]> tempTreeList = getDataService().queryList(tempHql, new String[]{nodeId});
			for(int i=0;i<tempTreeList.size();i++){
				Object temp[] = tempTreeList.get(i);
				String mBizId = (String)temp[0];
				String templateName = (String)temp[1];
				String formUuid = (String)temp[2];
				String flowUuid = (String)temp[3];
				String isFormTemplate = temp[4]==null?"":temp[4]+"";
				Integer type = (Integer)temp[5];
				Integer templateClass = (Integer) temp[6];
				// Every diagram attached to the template is checked. A diagram with an empty or
				// null authId is never shown.
				List<StatisticsDiagram> list = statisticService.getDiagramByTemId(mBizId);
				for (StatisticsDiagram statisticsDiagram : list) {
					String authId = statisticsDiagram.getAuthId();
					if (authId!=null && !"".equals(authId)){
						// authId is a semicolon list of "id:kind" entries. Kind 1 matches the user
						// id, kind 2 matches any of the user's departments (or the literal id
						// root, which matches everyone) and kind 3 matches any of the user's
						// roles. Example: "u7:1;d3:2" for a user in department d3 fails the first
						// entry, matches the second and stops, so the diagram is permitted.
						String[] authIds = authId.split(";");
						boolean permitted = true;
						for (int j = 0; j < authIds.length; j++) {
							if (authIds[j]==null || "".equals(authIds[j])){
								continue;
							}
							String theAuthId = authIds[j].substring(0, authIds[j].indexOf(":"));
							String theAuth = authIds[j].substring(authIds[j].indexOf(":")+1);
							if (theAuth==null){
								continue;
							}
							boolean matched = false;
							switch (Integer.parseInt(theAuth)) {
							case 1:
								// 人员
								matched = user.getUserId().equals(theAuthId);
								break;
							case 2:
								// 组织
								matched = user.getTotalDepIds().contains(theAuthId)||"root".equals(theAuthId);
								break;
							case 3:
								// 角色
								matched = user.getTotalRoleIds().contains(theAuthId);
								break;
							default:
								break;
							}
							// The first match ends the loop with permitted still true. permitted
							// turns false only when the last entry is reached without a match.
							if (matched){
								break;
							}
							// 最后一项仍不匹配则无权限
							if (j==authIds.length-1){
								permitted = false;
							}
						}
						if (permitted){
							Map<String,Object> jsonMap = new HashMap<String, Object>();
							jsonMap.put("id", statisticsDiagram.getId());
							jsonMap.put("text", statisticsDiagram.getName());
							jsonMap.put("icon", request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
							jsonMap.put("formId", formUuid);
							// Each diagram node carries the owning template's form uuid and
							// templateClass so the client can open it.
							jsonMap.put("templateClass", templateClass);
							jsonMap.put("type", 2);
							Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
							stateMap.put("opened", false);
							stateMap.put("disabled", false);
							stateMap.put("selected", false);
							jsonMap.put("state", stateMap);
							listAll.add(jsonMap);
						}
					}
				}				
			}
			JSONArray jsonArray = JSONArray.fromObject(listAll);
			writer.write(jsonArray+"");
		}
		writer.close();
		return null;
	}
	
	/**
	 * Like h5LoadStatisticTree for folders. mIsQueryMode picks the leaves: "true" lists the
	 * enabled query sets of each template and "false" its enabled utilizations, both filtered by
	 * authId. Any other value or none lists the templates themselves.
	 */
	public String h5LoadData4QueryAndUti(){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String nodeId = request.getParameter("root");
		String templateType = request.getParameter("templateType");
		String instrument=request.getParameter("mIsQueryMode");
		List listAll = new ArrayList();
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(nodeId!= null && !"".equals(nodeId)){
			String hql = "from "  +  "office.document.common.FlowType where 1=1 ";
			String[] params = null;
			if("0".equals(nodeId)){
				hql += " and uuid='parentId'";
			}else if("1".equals(templateType)){
			}else if("2".equals(templateType)){
				if("parentId".equals(nodeId)){
					hql += " and uuid='flowRoot'";
				}else{
					hql += " and type =2 and parentId=?";
					params = new String[]{nodeId};
				}
			}else if("3".equals(templateType)){
				if("parentId".equals(nodeId)){
					hql += " and uuid='yewudibiao'";
				}else{
					hql += " and type =3 and parentId=?";
					params = new String[]{nodeId};
				}
			}else{
				hql += " and uuid!='root' and parentId=?";
				params = new String[]{nodeId};
			}
			hql += " ORDER BY cOrder asc";
			treeList= getDataService().queryList(hql, params);
			for(int i=0;i<treeList.size();i++){
				DataObject obj = treeList.get(i);
				
				String uuid = obj.getString("uuid");
				String templateName = obj.getString("templateName");
				String templateDesc = obj.getString("templateDesc");
				obj.getString("cOrder");
				obj.getString("type");
				String createdDate = obj.getString("createdDate");
				String creatorId = obj.getString("creatorId");
				String parentId = obj.getString("parentId");
				String secInfo = obj.getString("secInfo");
						
				Map jsonMap = new HashMap();
				jsonMap.put("id", uuid);
				jsonMap.put("icon", request.getContextPath()+"/resource/images/matrix/org.png");
				jsonMap.put("text", templateName);
				jsonMap.put("type", 1);
				jsonMap.put("isTem", false);
				jsonMap.put("templateDesc", templateDesc);
				jsonMap.put("createdDate", createdDate);
				jsonMap.put("creatorId", creatorId);
				jsonMap.put("parentId", parentId);
				jsonMap.put("secInfo", secInfo);
				jsonMap.put("isFolder", true);
				jsonMap.put("children", true);
				Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);
				listAll.add(jsonMap);
			}
			MFUser user =MFormContext.getUser();
			user.getTotalRoleIds();
			String tempHql = "select mBizId,templateName,formUuid,flowUuid,isFormTemplate,templateType,templateClass" +
			" from office.document.common.DocTemplateBO where parentId=? and (isFormTemplate=1 or isFormTemplate is null)ORDER BY cOrder asc";
			List<Object[]> tempTreeList = getDataService().queryList(tempHql, new String[]{nodeId});
			for(int i=0;i<tempTreeList.size();i++){
				Object temp[] = tempTreeList.get(i);
				String mBizId = (String)temp[0];
				String templateName = (String)temp[1];
				String formUuid = (String)temp[2];
				String flowUuid = (String)temp[3];
				String isFormTemplate = temp[4]==null?"":temp[4]+"";
				Integer type = (Integer)temp[5];
				Integer templateClass = (Integer) temp[6];
				if(instrument!=null && "true".equals(instrument)){
					// Query sets are matched on catalogId equal to the template's mBizId, enabled
					// only, in corder order.
					List<QuerySetInfo> querySetList = dataService.queryList("from QuerySetInfo where catalogId = ? and isEnable = 1 order by corder ", new String[]{mBizId});
					for (QuerySetInfo querySetInfo : querySetList) {
						String authId = querySetInfo.getAuthId();
						if (authId!=null && !"".equals(authId)){
							// Same id:kind authorisation walk as for statistics diagrams. A query
							// set with an empty authId is not listed.
							String[] authIds = authId.split(";");
							boolean permitted = true;
							for (int j = 0; j < authIds.length; j++) {
								if (authIds[j]==null || "".equals(authIds[j])){
									continue;
								}
								String theAuthId = authIds[j].substring(0, authIds[j].indexOf(":"));
								String theAuth = authIds[j].substring(authIds[j].indexOf(":")+1);
								if (theAuth==null){
									continue;
								}
								boolean matched = false;
								switch (Integer.parseInt(theAuth)) {
								case 1:
									// 人员
									matched = user.getUserId().equals(theAuthId);
									break;
								case 2:
									// 组织
									matched = user.getTotalDepIds().contains(theAuthId)||"root".equals(theAuthId);
									break;
								case 3:
									// 角色
									matched = user.getTotalRoleIds().contains(theAuthId);
									break;
								default:
									break;
								}
								if (matched){
									break;
								}
								// 最后一项仍不匹配则无权限
								if (j==authIds.length-1){
									permitted = false;
								}
							}
							if (permitted){
								Map<String,Object> jsonMap = new HashMap<String, Object>();
								jsonMap.put("id", querySetInfo.getUuid());
								jsonMap.put("text", querySetInfo.getQueryName());
								jsonMap.put("icon", request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
								jsonMap.put("formId", querySetInfo.getFormId());
								jsonMap.put("templateClass", templateClass);
								jsonMap.put("type", 2);
								Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
								stateMap.put("opened", false);
								stateMap.put("disabled", false);
								stateMap.put("selected", false);
								jsonMap.put("state", stateMap);
								listAll.add(jsonMap);
							}
						}
					}
				}else if(instrument!=null && "false".equals(instrument)){
					// Utilizations are matched the same way, by catalogId equal to the template's
					// mBizId, enabled only, in cOrder order.
					List<Utilization> utilizationList = dataService.queryList("from Utilization where catalogId = ? and isEnable = 1 order by cOrder ", new String[]{mBizId});
					for (Utilization utilization : utilizationList) {
						String authId = utilization.getAuthId();
						if (authId!=null && !"".equals(authId)){
							// Same authorisation walk. Only entries that grant the current user
							// produce a node.
							String[] authIds = authId.split(";");
							boolean permitted = true;
							for (int j = 0; j < authIds.length; j++) {
								if (authIds[j]==null || "".equals(authIds[j])){
									continue;
								}
								String theAuthId = authIds[j].substring(0, authIds[j].indexOf(":"));
								String theAuth = authIds[j].substring(authIds[j].indexOf(":")+1);
								if (theAuth==null){
									continue;
								}
								boolean matched = false;
								switch (Integer.parseInt(theAuth)) {
								case 1:
									// 人员
									matched = user.getUserId().equals(theAuthId);
									break;
								case 2:
									// 组织
									matched = user.getTotalDepIds().contains(theAuthId)||"root".equals(theAuthId);
									break;
								case 3:
									// 角色
									matched = user.getTotalRoleIds().contains(theAuthId);
									break;
								default:
									break;
								}
								if (matched){
									break;
								}
								// 最后一项仍不匹配则无权限
								if (j==authIds.length-1){
									permitted = false;
								}
							}
							if (permitted){
								Map<String,Object> jsonMap = new HashMap<String, Object>();
								jsonMap.put("id", utilization.getUuid());
								jsonMap.put("text", utilization.getName());
								jsonMap.put("icon", request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
								jsonMap.put("formId", utilization.getFormId());
								jsonMap.put("templateClass", templateClass);
								jsonMap.put("type", 2);
								Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
								stateMap.put("opened", false);
								stateMap.put("disabled", false);
								stateMap.put("selected", false);
								jsonMap.put("state", stateMap);
								listAll.add(jsonMap);
							}
						}
					}
				}else{
					Map jsonMap = new HashMap();
					jsonMap.put("id", mBizId);
					jsonMap.put("icon", request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
					jsonMap.put("text", templateName);
					jsonMap.put("formMid", formUuid);
					jsonMap.put("type", type);
					jsonMap.put("flowMid", flowUuid);
					jsonMap.put("isFormTemplate", isFormTemplate);
					jsonMap.put("isTem", true);
					jsonMap.put("isFolder", true);
					Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
					stateMap.put("opened", false);
					stateMap.put("disabled", false);
					stateMap.put("selected", false);
					jsonMap.put("state", stateMap);
					listAll.add(jsonMap);
				}
			}
			JSONArray jsonArray = JSONArray.fromObject(listAll);
			writer.write(jsonArray+"");
		}
		writer.close();
		return null;
	}
	

	/**
	 * Folder loader like h5LoadData, but top-level templates (isFormTemplate 1) are not shown
	 * themselves. Their child templates are listed flat in their place, while templates with a
	 * null isFormTemplate are shown directly. All template nodes carry type 2.
	 */
	public String h5LoadDataWithoutFormTem(){
		String nodeId = request.getParameter("root");
		String templateType = request.getParameter("templateType");
		List listAll = new ArrayList();
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(nodeId!= null && !"".equals(nodeId)){
			String hql = "from office.document.common.FlowType where 1=1 ";
			String[] params = null;
			if("1".equals(templateType)){
				request.getSession().setAttribute("processType", "1");
				if("0".equals(nodeId)){
					hql += " and uuid='root'";
				}else{
					hql += " and type =1 and parentId=?";
					params = new String[]{nodeId};
				}
			}else if("2".equals(templateType)){
				if("0".equals(nodeId)){
					hql += " and uuid='flowRoot'";
				}else{
					hql += " and type =2 and parentId=?";
					params = new String[]{nodeId};
				}
			}else if("3".equals(templateType)){
				if("0".equals(nodeId)){
					hql += " and uuid='yewudibiao'";
				}else{
					hql += " and type =3 and parentId=?";
					params = new String[]{nodeId};
				}
			}
			hql += " ORDER BY cOrder asc";
			treeList= getDataService().queryList(hql, params);
			for(int i=0;i<treeList.size();i++){
				DataObject obj = treeList.get(i);
				
				String uuid = obj.getString("uuid");
				String templateName = obj.getString("templateName");
				String templateDesc = obj.getString("templateDesc");
				obj.getString("cOrder");
				obj.getString("type");
				String createdDate = obj.getString("createdDate");
				String creatorId = obj.getString("creatorId");
				String parentId = obj.getString("parentId");
				String secInfo = obj.getString("secInfo");
				
				Map jsonMap = new HashMap();
				jsonMap.put("id", uuid);
				jsonMap.put("icon", request.getContextPath()+"/resource/images/matrix/org.png");
				jsonMap.put("text", templateName);
				jsonMap.put("type", 1);
				jsonMap.put("isTem", false);
				jsonMap.put("templateDesc", templateDesc);
				jsonMap.put("createdDate", createdDate);
				jsonMap.put("creatorId", creatorId);
				jsonMap.put("parentId", parentId);
				jsonMap.put("secInfo", secInfo);
				jsonMap.put("isFolder", true);
				jsonMap.put("children", true);
				Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);
				listAll.add(jsonMap);
			}
			MFUser user =MFormContext.getUser();
			user.getTotalRoleIds();
			String tempHql = "select mBizId,templateName,formUuid,flowUuid,isFormTemplate,templateType,templateClass" +
			" from "  +  "office.document.common.DocTemplateBO where parentId=? and (isFormTemplate=1 or isFormTemplate is null)ORDER BY cOrder asc";
			List<Object[]> tempTreeList = getDataService().queryList(tempHql, new String[]{nodeId});
			// Builds an IN list of quoted ids for the top-level templates. Example: ids a and b
			// give ('a','b'). The comma is written before every id after the first, as hasId
			// tracks.
			StringBuffer templateIdsBuf = new StringBuffer("(");
			Boolean hasId = false;
			for(int i=0;i<tempTreeList.size();i++){
				Object temp[] = tempTreeList.get(i);
				String mBizId = (String)temp[0];
				String templateName = (String)temp[1];
				String formUuid = (String)temp[2];
				String flowUuid = (String)temp[3];
				String isFormTemplate = temp[4]==null?"":temp[4]+"";
				Integer type = (Integer)temp[5];
				Integer templateClass = (Integer) temp[6];
				// isFormTemplate was turned into a string above, so only a stored 1 matches. A
				// null, shown as "", goes to the direct branch.
				if("1".equals(isFormTemplate)){
					if(hasId){
						templateIdsBuf.append(",");
					}
					hasId = true;
					templateIdsBuf.append("'"+mBizId+"'");
				}else{
					Map jsonMap = new HashMap();
					jsonMap.put("id", mBizId);
					jsonMap.put("icon", request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
					jsonMap.put("text", templateName);
					jsonMap.put("formMid", formUuid);
					jsonMap.put("type", 2);
					jsonMap.put("flowMid", flowUuid);
					jsonMap.put("isFormTemplate", isFormTemplate);
					jsonMap.put("templateClass", templateClass);
					jsonMap.put("isTem", true);
					jsonMap.put("isFolder", true);
					Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
					stateMap.put("opened", false);
					stateMap.put("disabled", false);
					stateMap.put("selected", false);
					jsonMap.put("state", stateMap);
					listAll.add(jsonMap);
				}
			}
			templateIdsBuf.append(")");
			// The child query runs only when at least one id was collected, so an empty "()" is
			// never sent.
			if(hasId){
				String flowTempHql = "select mBizId,templateName,formUuid,flowUuid,isFormTemplate,templateType,templateClass" +
				" from "  +  "office.document.common.DocTemplateBO where parentId in "+templateIdsBuf.toString()+" ORDER BY cOrder asc";
				List<Object[]> flowTempTreeList = getDataService().queryList(flowTempHql, null);
				for(Object objects[] : flowTempTreeList){
					String flowmBizId = (String)objects[0];
					String flowtemplateName = (String)objects[1];
					String flowformUuid = (String)objects[2];
					String flowflowUuid = (String)objects[3];
					String flowisFormTemplate = objects[4]==null?"":objects[4]+"";
					Integer flowtype = (Integer)objects[5];
					Integer flowtemplateClass = (Integer) objects[6];
					Map jsonMap = new HashMap();
					jsonMap.put("id", flowmBizId);
					jsonMap.put("icon", request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
					jsonMap.put("text", flowtemplateName);
					jsonMap.put("formMid", flowformUuid);
					jsonMap.put("type", 2);
					jsonMap.put("flowMid", flowflowUuid);
					jsonMap.put("isFormTemplate", flowisFormTemplate);
					jsonMap.put("templateClass", flowtemplateClass);
					jsonMap.put("isTem", true);
					jsonMap.put("isFolder", true);
					Map<String , Boolean> stateMap = new HashMap<String, Boolean>();
					stateMap.put("opened", false);
					stateMap.put("disabled", false);
					stateMap.put("selected", false);
					jsonMap.put("state", stateMap);
					listAll.add(jsonMap);
				}
			}
			JSONArray jsonArray = JSONArray.fromObject(listAll);
			writer.write(jsonArray+"");
		}
		writer.close();
		return null;
	}
	

	
	/**
	 * Prepares the mobile edit page for template mBizId. It stores the id in the session as
	 * m_mBizId and the template's form uuid as COMPOSITE_TEMPLATE_FORM_MID, then passes the
	 * request values and the template row to the view.
	 */
	public String h5ToCompositePage() throws UnsupportedEncodingException{
		DataService dataService = getDataService();
		String mBizId = request.getParameter("mBizId");
		request.getSession().setAttribute("m_mBizId",mBizId);
		String getoldTemplateHql = "from "  +  "office.document.common.DocTemplateBO where mBizId=?";
		DataObject dataObject = (DataObject) dataService.queryObject(getoldTemplateHql, new String[]{mBizId});
		// The template row must exist, because templateClass and formUuid are read from it
		// straight away.
		String templateClass = dataObject.getString("templateClass");
		String formUuid = dataObject.getString("formUuid");
		getRequest().getSession().setAttribute("COMPOSITE_TEMPLATE_FORM_MID", formUuid);
		String nodeId = request.getParameter("nodeId");
		String templateType = request.getParameter("templateType");
		String name = request.getParameter("name");
		// A non-blank name is decoded with ChineseUtill.toChinese. Otherwise the view receives "".
		if(name!=null && name.trim().length()>0){
			name = ChineseUtill.toChinese(name);
		}else{
			name="";
		}
		request.setAttribute("name",name);
		request.setAttribute("mBizId",mBizId);
		request.setAttribute("nodeId",nodeId);
		request.setAttribute("templateType",templateType);
		request.setAttribute("templateClass",templateClass);
		request.setAttribute("template", dataObject);
		return "h5openEditPage";
	}
	
	//点击附属模板页面，跳转到“创建页”
	public String toCompositePage (){
		// Decides which template the edit page should open for mBizId. In the non-direct case it
		// also ensures an attached template sits under a top-level template, creating one when
		// needed.
		DataService dataService = getDataService();
		String isFormTemplate = request.getParameter("isFormTemplate");
		String mBizId = request.getParameter("mBizId");
		String tempCls = request.getParameter("tempCls");
		String getoldTemplateHql = "from "  +  "office.document.common.DocTemplateBO where mBizId=?";
		request.getSession().setAttribute("m_mBizId",mBizId);
		DataObject dataObject = (DataObject) dataService.queryObject(getoldTemplateHql, new String[]{mBizId});
		// The session keeps the form uuid of the clicked template, not of any top-level template
		// chosen below.
		getRequest().getSession().setAttribute("COMPOSITE_TEMPLATE_FORM_MID", dataObject.getString("formUuid"));
		//如果为其他模板，则直接跳转
		if("1".equals(isFormTemplate) || "3".equals(tempCls)){
			// With isFormTemplate "1" or tempCls "3" the clicked template itself is opened.
			request.setAttribute("mBizId", mBizId);
		} else{
			//如果为直接的附属模板，则直接创建顶级模板
			//判断该模板是否已经有顶级模板
			String getIsFormTemplate = "select mBizId,isFormTemplate from "  +  "office.document.common.DocTemplateBO where mBizId="
				+"(select parentId from "+  "office.document.common.DocTemplateBO where mBizId=?)";
			// The subquery reads the clicked template's parent as a DocTemplateBO. obj is null
			// when the parent is a folder or missing, and then a new top-level template is made.
			Object[] obj = (Object[]) dataService.queryObject(getIsFormTemplate, new String[]{mBizId});
			// Only a parent whose isFormTemplate is exactly 1 counts as an existing top-level
			// template to reuse.
			if(obj!=null && obj[1]!=null && (Integer)obj[1]==1){
				//如果有顶级模板，则不需要建立顶级模板，直接进行跳转，关联顶级模板
				request.setAttribute("mBizId", obj[0].toString());
			}else{
					//如果没有顶级模板，则需要新建一个顶级模板
					DataObject templateObject = DataObjectHelper.getDataObjectOfEntity("office.document.common.DocTemplateBO");
					// The new top-level template copies the attached one's name, type,
					// description, status, parent, order, form, class and history flag. It is
					// public, holds a form without flow support, has no flow uuid and gets a
					// random UUID as mBizId.
					templateObject.set("templateName", dataObject.getString("templateName"));
					templateObject.set("templateType", dataObject.get("templateType"));
			 		templateObject.set("templateDesc", dataObject.get("templateDesc"));
			 		templateObject.set("templateStatus", dataObject.get("templateStatus"));
			 		templateObject.set("parentId", dataObject.get("parentId"));
			 		templateObject.set("cOrder", dataObject.get("cOrder"));
			 		templateObject.set("isContainForm", 1);
			 		templateObject.set("isSupportFlow", 0);
			 		templateObject.set("isFormTemplate", 1);
			 		templateObject.set("formUuid", dataObject.get("formUuid"));
			 		templateObject.set("flowUuid", null);
			 		templateObject.set("type", dataObject.get("type"));
			 		templateObject.set("templateClass", dataObject.get("templateClass"));
			 		templateObject.set("isPublic", 1);
			 		templateObject.set("isRecHisVersion", dataObject.get("isRecHisVersion"));
			 		templateObject.set("isContainChildForm", 0);
			 		templateObject.set("mBizId", UUID.randomUUID().toString());
			 		dataService.save(templateObject);
			 		// The new mBizId is read back after save so the original can be re-parented
			 		// under it.
			 		String templateMBizId = templateObject.getString("mBizId");
			 		// The original is demoted to attached (isFormTemplate 2, cOrder 0) beneath the
			 		// new template. The new template takes the original's old parent and cOrder
			 		// among its siblings.
			 		dataObject.set("cOrder", 0);
			 		dataObject.set("isFormTemplate", 2);
			 		dataObject.setString("parentId", templateMBizId);
			 		dataObject.set("isContainChildForm", 0);
			 		dataService.update(dataObject);
			 		// From here on the edit page targets the new top-level template.
			 		request.setAttribute("mBizId", templateMBizId);
		}
		}
		// the page shows the values of the template that it edits (its parent among them), which its save keeps
		request.setAttribute("template", dataService.queryObject(getoldTemplateHql, new Object[]{request.getAttribute("mBizId")}));
		return "openEditPage";
	}
	
	/**
	 * Creates a folder, or renames one when uuid is given. A new folder is a CatalogBO plus a
	 * FlowType row that reuses the catalog's generated uuid as its own key.
	 */
	public String h5AddData(){
		DataService dataService = getDataService();
		String uuid = request.getParameter("uuid");
		String name = request.getParameter("name");
		String desc = request.getParameter("desc");
		String templateType = request.getParameter("templateType");
		String parentId = request.getParameter("parentId");
		String custom = request.getParameter("custom");
		String color = request.getParameter("color");
		request.setAttribute("templateName", name);
		request.setAttribute("templateDesc",desc);
		request.setAttribute("uuid",uuid);
		request.setAttribute("parenId",parentId);
		
		
		//新建CatalogInfo
		DataObject catalogInfo = DataObjectHelper.getDataObjectOfEntity("office.common.selectother.CatalogBO");
		//新建CatalogInfo数据对象
		CatalogInfo catalogModel = new CatalogInfo();

				// custom "1" takes the catalog mid from customId. Otherwise getNewMid generates
				// the next moduleNNN code.
				if("1".equals(custom)){
					String customId = request.getParameter("customId");
					catalogInfo.set("mid", customId);
				}else{
					catalogInfo.set("mid", getNewMid());
				}
				catalogInfo.set("name", name);
				catalogInfo.set("desc", desc);
				catalogInfo.set("type", 2);
				//设置父目录的uuid
				String parentUuid = parentId;
				String subItems = "1,2,3,4,5";
				//处理子项目字段
				catalogInfo.set("parentUuid", parentUuid);
				// index places the new catalog after its current sub-catalogs under the parent.
				// Example: 3 existing entries give index 3, and none gives 0.
				List list = catalogService.getSubCatalogByUuid(parentUuid, 1, false, null);
				int index;
				if(list == null || list.size() == 0){
					index = 0;
				}else{
					index = list.size();
				}
				catalogInfo.set("index", index);
				catalogInfo.set("isPublic", 1);
				catalogInfo.set("createdUser", MFormContext.getUser().getUserName());
				catalogInfo.set("createdDate", new Timestamp((new Date()).getTime()));
				catalogInfo.set("phase", 3);
				catalogInfo.set("tenantId", "root");
				catalogInfo.set("subItems", subItems);
				if("1".equals(custom)){
					String customId = request.getParameter("customId");
					catalogModel.setMid(customId);
				}else{
					catalogModel.setMid(getNewMid());
				}
				// The catalog row is saved only when creating. On update it is built but never
				// written.
				if(uuid==null || "".equals(uuid)){
					dataService.saveOrUpdate(catalogInfo);
				}
				// The uuid assigned by the save becomes the FlowType key, and h5EditData relies on
				// this when it finds the catalog by the folder's uuid.
				String catalogId = catalogInfo.getString("uuid");
				
				DataObject flowType = null;
				// With a uuid the existing folder is loaded, and only its name and description
				// change further down.
				if(uuid!=null && !"".equals(uuid)){
					String getObj = "from "  +  "office.document.common.FlowType  where uuid=?";
					flowType =  (DataObject) dataService.queryObject(getObj, new String[]{uuid});
				}else{
					flowType = DataObjectHelper.getDataObjectOfEntity("office.document.common.FlowType");
					flowType.set("uuid", catalogId);
					flowType.set("templateName",name);
					flowType.set("templateDesc",desc);
					// templateType must be a parseable integer when creating, or parseInt throws.
					flowType.set("type",Integer.parseInt(templateType));
					flowType.set("parentId",parentId);
					flowType.set("cColor",color);
					flowType.set("createdDate",new Date());
					flowType.set("creatorId",CommonUtil.getCurUser());
					// New folders go after the type-2 and type-3 siblings under the same parent.
					// Example: sibling cOrders 0, 1 and 4 give max 4, so the new folder gets 5.
					// With no siblings the max is null and cOrder is 0.
					String hql = "select max(cOrder) from office.document.common.FlowType  where parentId=? and (type=2 or type=3) ";
					Object maxIndexObj = dataService.queryValue(hql, new String[]{parentId});
					if(maxIndexObj!=null){
						Integer maxIndex = Integer.parseInt(maxIndexObj.toString());
						flowType.set("cOrder",maxIndex+1);
					}else{
						flowType.set("cOrder",0);
					}
				}
				// Name and description are set on both paths, which is what makes the update path
				// rename.
				flowType.set("templateName",name);
				flowType.set("templateDesc",desc);
				dataService.saveOrUpdate(flowType);	
		return "success";
	}
	
	/**
	 * Renames a folder and recolours it, then applies the same name and description to the catalog
	 * row that shares its uuid. A blank uuid changes nothing but still sets refreshParent.
	 */
	public String h5EditData(){
		DataService dataService = getDataService();
		String uuid = request.getParameter("uuid");
		String name = request.getParameter("name");
		String desc = request.getParameter("desc");
		request.getParameter("templateType");
		request.getParameter("parentId");
		String color = request.getParameter("color");
		if(uuid!=null && uuid.trim().length()>0){
			String getObj = "from "  +  "office.document.common.FlowType  where uuid=?";
			DataObject flowType =  (DataObject) dataService.queryObject(getObj, new String[]{uuid});
			flowType.set("templateName",name);
			flowType.set("templateDesc",desc);
			flowType.set("cColor",color);
			dataService.saveOrUpdate(flowType);	
			
			String getCatalogObj = "from "  +  "office.common.selectother.CatalogBO  where uuid=?";
			// The catalog row must exist under the same uuid, as h5AddData creates it.
			DataObject catalog =  (DataObject) dataService.queryObject(getCatalogObj, new String[]{uuid});
			catalog.set("name",name);
			catalog.set("desc",desc);
			dataService.saveOrUpdate(catalog);
		}
		request.setAttribute("refreshParent", true);
		return "success";
	}
	
	//通过查询最大的id值生成新增目录的id
		public String getNewMid(){
				// Finds the highest existing mid among type-2 catalogs that start with "module".
				// max works on the string values.
				String maxId = (String) getDataService().querySqlValue("select max(M_MID) from mf_tmpl_catalog where" +
						" M_TYPE = 2 and M_MID like 'module%'", null,null);
				int maxNum = 0;
				if(maxId!=null && maxId.trim().length()>0){
					// substring(6) drops the "module" prefix and parses the rest as a number. A
					// missing max counts as 0.
					String midNum = maxId.substring(6);
					maxNum = Integer.parseInt(midNum);
				}
				// Pads the next number to at least three digits. Examples: max "module007" gives
				// 8, so "module008"; no rows give "module001"; "module999" gives "module1000" with
				// no padding.
				String thisMidNum = String.valueOf(maxNum+1);
				if(thisMidNum.length()<3){
					for(int i=3-thisMidNum.length();i>0;i--){
						thisMidNum = "0"+thisMidNum;
					}
				}
				return "module"+thisMidNum;
		}
		
		
	/**
	 * Opens the folder edit form. When status is "now" and the uuid starts with "tem", the first
	 * seven characters are dropped, as goMove does with its keys.
	 */
	public String loadToEditPage(){
		DataService dataService = getDataService();
		String uuid = request.getParameter("uuid");
		String status = request.getParameter("status");
		if(status!=null && status.equals("now") && uuid.startsWith("tem")){
			uuid = uuid.substring(7, uuid.length());
		}
		DataObject flowType = null;
		String getObj = "from "  +  "office.document.common.FlowType  where uuid=?";
		// The folder must exist, because its fields are read at once to fill the form.
		flowType =  (DataObject) dataService.queryObject(getObj, new String[]{uuid});
		request.setAttribute("templateName", flowType.get("templateName"));
		request.setAttribute("templateDesc",  flowType.get("templateDesc"));
		request.setAttribute("uuid", uuid);
		// operation "update" tells the addTem view it is editing rather than creating.
		request.setAttribute("operation", "update");
		request.setAttribute("color", flowType.get("cColor"));
		request.setAttribute("templateType", flowType.get("type"));
		return "addTem";
	}
	
	/**
	 * Template creation is done by TemplService. The submitted name, description and parent are
	 * echoed back for the view, and refreshParent asks it to reload the parent.
	 */
	public String h5AddTemplateData(){
		templService.addTemplateData(request, response);
		request.setAttribute("templateName", request.getParameter("name"));
		request.setAttribute("templateDesc", request.getParameter("desc"));
		request.setAttribute("parenId", request.getParameter("parentId"));
		request.setAttribute("", "yes");
		request.setAttribute("refreshParent", true);
		return "success";
	}
	
	/**
	 * Re-parents one template under a new folder by mBizId. Its cOrder is kept as it was, and
	 * toNewNode tells the view which node to open afterwards.
	 */
	public String templateMove(){
		DataService dataService = getDataService();
		String newParentId = request.getParameter("parentId");
		String templateId = request.getParameter("id");
		String getDataObject = "from "  +  "office.document.common.DocTemplateBO where mBizId=?";
		String[] params = {templateId};
		DataObject dataObject = (DataObject) dataService.queryObject(getDataObject, params);
		dataObject.setString("parentId", newParentId);
		dataService.update(dataObject);
		request.setAttribute("toNewNode", newParentId);
		return "success";
	}
	
	
	//设计手机端表单
	public void newDesignMobileForm(){
		// TemplService creates the mobile form and returns the catalog row's M_UUID. Its mid, type
		// and parent uuid are then read with plain SQL and written as a JSON object.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String nodeId = templService.newDesignMobileForm(request, response); //数据库Id
		StringBuffer result = new StringBuffer();
		// With no id or no matching row the body stays empty.
		if(nodeId!=null && nodeId.trim().length()>0){
			Object[] value = (Object[]) dataService.querySqlValue("select M_MID,M_TYPE,M_PARENT_UUID from mf_tmpl_catalog where M_UUID = '"+nodeId+"'", null, null);
			if(value!=null && value.length>0){
				String mobileMid = value[0].toString();
				Integer mobileType = Integer.parseInt(value[1].toString());
				String mobileParentUuid = value[2].toString();
				// Output shape: {"mobile_uuid":..., "mobile_mid":..., "mobile_type":...,
				// "mobile_parentUuid":...}, built by hand as a string.
				result.append( "{\"mobile_uuid\":\"" + nodeId+"\","); //模块数据库ID
				result.append( "\"mobile_mid\":\"" + mobileMid+"\","); //模块ID
				result.append( "\"mobile_type\":\"" + mobileType+"\","); //模块类型
				result.append( "\"mobile_parentUuid\":\"" + mobileParentUuid+"\"}"); //父UUID
			}
		}
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.close();
	}
	
	/**
	 * Delegates mobile form design to TemplService and answers with true.
	 */
	public void designMobileForm(){
		templService.designMobileForm(request, response);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the form model saved under matrix_form_model_backup into
	 * ActionConstants.FORM_MODEL, then clears the backup and the isMobileForm flag. The read must
	 * come before the removal. Without a backup, FORM_MODEL is set to null.
	 */
	public void returnToFormModel(){
		FormModel formModel = (FormModel) request.getSession().getAttribute("matrix_form_model_backup");
		request.getSession().setAttribute(ActionConstants.FORM_MODEL, formModel);
		request.getSession().removeAttribute("matrix_form_model_backup");
		request.getSession().removeAttribute("isMobileForm");
	}
	
	/**
	 * Gives the copy page a JSON object that maps each attached (isFormTemplate 2) template under
	 * nodeid from mBizId to name. This lets the user pick flows to copy.
	 */
	public String toCopyPage(){
		String templateType = request.getParameter("templateType");
		String nodeid = request.getParameter("nodeid");
		request.setAttribute("nodeid", nodeid);
		request.setAttribute("templateType", templateType);
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		Map map = new HashMap();
		List<DataObject> dataObjects = dataService.queryList("from office.document.common.DocTemplateBO where parentId = ?"+
				" and isFormTemplate = 2", new String[]{nodeid});
		for(DataObject dataObject : dataObjects){
			String templateId = (String) dataObject.get("mBizId");
			String templateName = (String) dataObject.get("templateName");
			String flowUuid = (String) dataObject.get("flowUuid");
			map.put(templateId, templateName);
		}
		request.setAttribute("flowTemplateMap", JSONObject.fromObject(map));
		return "copyPage";
	}
	
	/**
	 * Passes the chosen template's id and name to the flow copy page. A non-blank name is decoded
	 * with ChineseUtill.toChinese first.
	 */
	public String toCopyFlowTemPage(){
		String templateName = request.getParameter("templateName");
		String templateId = request.getParameter("templateId");
		if(templateName!=null && templateName.trim().length()>0){
			templateName = ChineseUtill.toChinese(templateName);
		}
		request.setAttribute("templateName", templateName);
		request.setAttribute("templateId", templateId);
		return "copyFlowTemPage";
	}
	
	/**
	 * Checks a proposed name and code for a new folder ("dir"), a renamed item ("update") or a new
	 * template ("template"). It writes {'nameMessage':...,'idMessage':...} with single quotes,
	 * where an empty message means the value passed. Any other combination runs no checks and
	 * returns two empty messages.
	 */
	public void copyBefore(){
		DataService dataService = getDataService();
		String addType = request.getParameter("addType");
		String operation = request.getParameter("operation");
		String name = request.getParameter("name");
		String customId = request.getParameter("customId");
		String recordFormId = request.getParameter("recordFormId");
		String defaultFormPrefix = getDefaultFormPrefix();
		// Both values are trimmed first, so the checks and the duplicate lookups see the trimmed
		// text.
		if(name!=null){
			name = name.trim();
		}
		if(customId!=null){
			customId = customId.trim();
		}
		String nameMessage = "";
		String idMessage = "";
		if("dir".equals(addType)){
			if(name!=null && name.trim().length()>0){
				boolean flag = true;
				// Checks run in a fixed order: special characters, then any prefix rule, then
				// format, then duplicates. Each later check runs only while flag is still true, so
				// the first failure's message is the one reported.
				if(checkSpecialCharacter(name)){
					nameMessage = "名称不能包含特殊字符";
					flag = false;
				}
				if(flag){
					// Folder names are checked against FlowType templateName (kind 5), leaving out
					// the folder named by the request's uuid.
					if(!checkNameAndId(name, 5)){
						nameMessage = "名称重复";
					}
				}
			}else{
				nameMessage = "名称不能为空";
			}
			
			if(customId!=null && customId.trim().length()>0){
				boolean flag = true;
				if(checkSpecialCharacter(customId)){
					idMessage = "编码不能包含特殊字符串";
					flag = false;
				}
				if(flag){
					// Folder codes may not start with "module" in any letter case, because
					// getNewMid generates codes with that prefix for type-2 catalogs.
					if(customId.toLowerCase().startsWith("module")){
						idMessage = "编码不能以module开头";
						flag = false;
					}
				}
				if(flag){
					if(!checkFormat(customId)){
						idMessage = "编码以英文字母开头，只能使用数字，字母或下划线";
						flag = false;
					}
				}
				if(flag){
					// Folder codes are checked against type-2 catalog mids (kind 6).
					if(!checkNameAndId(customId, 6)){
						idMessage = "编码重复";
					}
				}
			}else{
				idMessage = "编码不能为空";
			}
		}else{
			// On "update" only the name is checked, and idMessage stays empty.
			if("update".equals(operation)){
				if(name!=null && name.trim().length()>0){
					boolean flag = true;
					if(checkSpecialCharacter(name)){
						nameMessage = "名称不能包含特殊字符";
						flag = false;
					}
					if(flag){
						if(!checkNameAndId(name, 5)){
							nameMessage = "名称重复";
						}
					}
				}else{
					nameMessage = "名称不能为空";
				}
				
			}else if("template".equals(addType)){
				if(name!=null && name.trim().length()>0){
					boolean flag = true;
					if(checkSpecialCharacter(name)){
						nameMessage = "名称不能包含特殊字符";
						flag = false;
					}
					if(flag){
						// Template names are checked with kind 1 and template codes below with
						// kind 2.
						if(!checkNameAndId(name, 1)){
							nameMessage = "名称重复";
						}
					}
				}else{
					nameMessage = "名称不能为空";
				}
				
				if(customId!=null && customId.trim().length()>0){
					boolean flag = true;
					if(checkSpecialCharacter(customId)){
						idMessage = "编码不能包含特殊字符串";
						flag = false;
					}
					if(flag){
						// When the code equals recordFormId, the code already held, the prefix
						// rule is skipped. Otherwise FormUtils.checkCodePrefix with kind 1 can
						// reject it, and the message cites the mForm prefix.
						if(recordFormId!=null && recordFormId.trim().length()>0){
							if(recordFormId.equals(customId)){
								flag = true;
							}else{
								if(FormUtils.checkCodePrefix(customId, 1)){
									idMessage = "编码以"+defaultFormPrefix+"开头时,结尾必须为3个长度的数字";
									flag = false;
								}
							}
						}else{
							if(FormUtils.checkCodePrefix(customId, 1)){
								idMessage = "编码以"+defaultFormPrefix+"开头时,结尾必须为3个长度的数字";
								flag = false;
							}
						}
					}
					if(flag){
						if(!checkFormat(customId)){
							idMessage = "编码以英文字母开头，只能使用数字，字母或下划线";
							flag = false;
						}
					}
					if(flag){
						if(!checkNameAndId(customId, 2)){
							idMessage = "编码重复";
						}
					}
				}else{
					idMessage = "编码不能为空";
				}
			
			}
		}
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write("{'nameMessage':'"+nameMessage+"','idMessage':'"+idMessage+"'}");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same checks for a single flow copy: the name against kind 3, the code prefix rule with kind
	 * 2 and the mFlow prefix, and the code duplicate against kind 4. recordFlowId plays the role
	 * of recordFormId.
	 */
	public void copyFlowTempBefore() throws UnsupportedEncodingException{
		DataService dataService = getDataService();
		String nameMessage = "";
		String idMessage = "";
		String name = request.getParameter("name");
		String customId = request.getParameter("customId");
		String recordFlowId = request.getParameter("recordFlowId");
		String defaultFormPrefix = getDefaultFormPrefix();
		String defaultFlowPrefix = getDefaultFlowPrefix();
		if(name!=null){
			name = name.trim();
		}
		if(customId!=null){
			customId = customId.trim();
		}
		if(name!=null && name.trim().length()>0){
			boolean flag = true;
			if(checkSpecialCharacter(name)){
				nameMessage = "名称不能包含特殊字符";
				flag = false;
			}
			if(flag){
				if(!checkNameAndId(name, 3)){
					nameMessage = "名称重复";
				}
			}
		}else{
			nameMessage = "名称不能为空";
		}
		if(customId!=null && customId.trim().length()>0){
			boolean flag = true;
			if(checkSpecialCharacter(customId)){
				idMessage = "编码不能包含特殊字符串";
				flag = false;
			}
			if(flag){
				if(recordFlowId!=null && recordFlowId.trim().length()>0){
					if(recordFlowId.equals(customId)){
						flag = true;
					}else{
						if(FormUtils.checkCodePrefix(customId, 2)){
							idMessage = "编码以"+defaultFlowPrefix+"开头时,结尾必须为3个长度的数字";
							flag = false;
						}
					}
				}else{
					if(FormUtils.checkCodePrefix(customId, 2)){
						idMessage = "编码以"+defaultFlowPrefix+"开头时,结尾必须为3个长度的数字";
						flag = false;
					}
				}
			}
			if(flag){
				if(!checkFormat(customId)){
					idMessage = "编码以英文字母开头，只能使用数字，字母或下划线";
					flag = false;
				}
			}
			if(flag){
				if(!checkNameAndId(customId, 4)){
					idMessage = "编码重复";
				}
			}
		}else{
			idMessage = "编码不能为空";
		}
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write("{'nameMessage':'"+nameMessage+"','idMessage':'"+idMessage+"'}");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Checks the template's name and code as copyBefore does for "template", and also every flow
	 * listed in the JSON array flowCondition. The response is a JSON object with nameMessage,
	 * idMessage and flowIdAndNameMessage, one entry per flow in input order.
	 */
	public void copyCheckAll() {
		String name = request.getParameter("name");
		String customId = request.getParameter("customId");
		String flowCondition = request.getParameter("flowCondition");
		String recordFormId = request.getParameter("recordFormId");
		String defaultFormPrefix = getDefaultFormPrefix();
		String defaultFlowPrefix = getDefaultFlowPrefix();
		if(name!=null){
			name = name.trim();
		}
		if(customId!=null){
			customId = customId.trim();
		}
		String nameMessage = "";
		if(name!=null && name.trim().length()>0){
			boolean flag = true;
			if(checkSpecialCharacter(name)){
				nameMessage = "名称不能包含特殊字符";
				flag = false;
			}
			if(flag){
				if(!checkNameAndId(name, 1)){
					nameMessage = "名称重复";
				}
			}
		}else{
			nameMessage = "名称不能为空";
		}
		String idMessage = "";
		if(customId!=null && customId.trim().length()>0){
			boolean flag = true;
			if(checkSpecialCharacter(customId)){
				idMessage = "编码不能包含特殊字符串";
				flag = false;
			}
			if(flag){
				if(recordFormId!=null && recordFormId.trim().length()>0){
					if(recordFormId.equals(customId)){
						flag = true;
					}else{
						if(FormUtils.checkCodePrefix(customId, 1)){
							idMessage = "编码以"+defaultFormPrefix+"开头时,结尾必须为3个长度的数字";
							flag = false;
						}
					}
				}else{
					if(FormUtils.checkCodePrefix(customId, 1)){
						idMessage = "编码以"+defaultFormPrefix+"开头时,结尾必须为3个长度的数字";
						flag = false;
					}
				}
			}
			if(flag){
				if(!checkFormat(customId)){
					idMessage = "编码以英文字母开头，只能使用数字，字母或下划线";
					flag = false;
				}
			}
			if(flag){
				if(!checkNameAndId(customId, 2)){
					idMessage = "编码重复";
				}
			}
		}else{
			idMessage = "编码不能为空";
		}
		List result = new ArrayList();
		List flowNameList = new ArrayList();
		List flowIdList = new ArrayList();
		// flowCondition must be a JSON array string whose elements are objects with string fields
		// index, flowName, flowId and optionally recordFlowId.
		JSONArray jsonArr = JSONArray.fromObject(flowCondition);
		Iterator<Object> it = jsonArr.iterator();
		while(it.hasNext())
		{
			HashMap<String,String> map = new HashMap<String, String>();
			JSONObject obj = (JSONObject) it.next();  
			String index = (String) obj.get("index");
			map.put("index", index);
			String flowName = (String) obj.get("flowName");
			if(flowName!=null && flowName.trim().length()>0){
				boolean flag = true;
				if(checkSpecialCharacter(flowName)){
					map.put("flowNameMessage", "名称不能包含特殊字符");
					flag = false;
				}
				if(flag){
					// Names repeated within this request are caught before the database check.
					// Example: two flows both named "A" leave the first checked against stored
					// names, and the second gets the duplicate message without a lookup.
					if(flowNameList.contains(flowName)){
						map.put("flowNameMessage", "名称重复");
					}else{
						flowNameList.add(flowName);
						if(!checkNameAndId(flowName, 3)){
							map.put("flowNameMessage", "名称重复");
						}else{
							map.put("flowNameMessage", "");
						}
					}
				}
			}else{
				map.put("flowNameMessage", "名称不能为空");
			}
			String flowId = (String) obj.get("flowId");
			String recordFlowId = (String) obj.get("recordFlowId");
			// The same four-step rule as for the template code, with kind 2 prefixes and kind 4
			// duplicates. It is applied per flow and keyed by its index.
			if(flowId!=null && flowId.trim().length()>0){
				boolean flag = true;
				if(checkSpecialCharacter(flowId)){
					map.put("flowIdMessage", "编码不能包含特殊字符串");
					flag = false;
				}
				if(flag){
					if(recordFlowId!=null && recordFlowId.trim().length()>0){
						if(recordFlowId.equals(flowId)){
							flag = true;
						}else{
							if(FormUtils.checkCodePrefix(flowId, 2)){
								map.put("flowIdMessage", "编码以"+defaultFlowPrefix+"开头时,结尾必须为3个长度的数字");
								flag = false;
							}
						}
					}else{
						if(FormUtils.checkCodePrefix(flowId, 2)){
							map.put("flowIdMessage", "编码以"+defaultFlowPrefix+"开头时,结尾必须为3个长度的数字");
							flag = false;
						}
					}
				}
				if(flag){
					if(!checkFormat(flowId)){
						map.put("flowIdMessage", "编码以英文字母开头，只能使用数字，字母或下划线");
						flag = false;
					}
				}
				if(flag){
					// flowIdList catches codes repeated within the request in the same way
					// flowNameList catches repeated names.
					if(flowIdList.contains(flowId)){
						map.put("flowIdMessage", "编码重复");
					}else{
						flowIdList.add(flowId);
						if(!checkNameAndId(flowId, 4)){
							map.put("flowIdMessage", "编码重复");
						}else{
							map.put("flowIdMessage", "");
						}
					}
				}
			}else{
				map.put("flowIdMessage", "编码不能为空");
			}
			result.add(map);
		}
		
		
		
		JSONArray jsonArray = JSONArray.fromObject(result);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("nameMessage", nameMessage);
		jsonObject.put("idMessage", idMessage);
		jsonObject.put("flowIdAndNameMessage", jsonArray);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when the text contains at least one listed character anywhere. The set covers much
	 * ASCII punctuation and the full-width forms. Underscore, hyphen, space and ASCII parentheses
	 * are not in the set. Example: "a.b" gives true and "a_b" gives false.
	 */
	public boolean checkSpecialCharacter(String text){
		String regEx ="[`~!@#$%^&*+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";   
		Pattern p = Pattern.compile(regEx);   
		Matcher m = p.matcher(text);
		return m.find();
	}
	
	/**
	 * The whole text must be one ASCII letter followed by letters, digits or underscores. Example:
	 * "a1_x" passes, while "1a", "a-b" and "" fail.
	 */
	public boolean checkFormat(String text){
		String regEx ="^[a-zA-Z][a-zA-Z0-9_]*$";   
		Pattern p = Pattern.compile(regEx);   
		Matcher m = p.matcher(text);
		return m.matches();
	}
	
	/**
	 * Returns true only when no clash is found, that is when the count is 0. Kinds 1 and 2 test
	 * catalog name and mid with type 14. Kinds 3 and 4 test catalog name and mid with type 17.
	 * Kind 5 tests FlowType templateName, leaving out the request's own uuid. Kind 6 tests catalog
	 * mid with type 2. Any other kind returns false, which callers report as a duplicate.
	 */
	public boolean checkNameAndId(String condtion,int type){
		boolean b = false;
		DataService dataService = getDataService();
		if(type==1){
			//模板名称重复判断
			String getNameHql = "select count(*) from office.common.selectother.CatalogBO where name=? and type = 14";
			Object nameData = dataService.queryValue(getNameHql, new String[]{condtion});
			if(Integer.parseInt(nameData.toString())==0){
				b = true;
			}
		}else if(type==2){
			//模板编码重复判断
			String getIdHql = "select count(*) from office.common.selectother.CatalogBO where mid=? and type = 14";
			Object idData = dataService.queryValue(getIdHql, new String[]{condtion});
			if(Integer.parseInt(idData.toString())==0){
				b = true;
			}
		}else if(type==3){
			//流程名称重复判断
			String getFlowNameHql = "select count(*) from office.common.selectother.CatalogBO where name=? and type = 17";
			Object flowNameData = dataService.queryValue(getFlowNameHql, new String[]{condtion});
			if(Integer.parseInt(flowNameData.toString())==0){
				b = true;
			}
		}else if(type==4){
			//流程编码重复判断
			String getFlowIdHql = "select count(*) from office.common.selectother.CatalogBO where mid=? and type = 17";
			Object flowIdData = dataService.queryValue(getFlowIdHql, new String[]{condtion});
			if(Integer.parseInt(flowIdData.toString())==0){
				b = true;
			}
		}else if(type==5){
			//目录名称重复判断
			String uuid = request.getParameter("uuid");
			String getDirNameHql = "";
			String[] dirNameParams = null;
			if(uuid !=null && uuid.trim().length()>0){
				getDirNameHql = "select count(*) from "  +  "office.document.common.FlowType where templateName=?" +
				" and uuid != ?";
				dirNameParams = new String[]{condtion, uuid};
			}else{
				getDirNameHql = "select count(*) from "  +  "office.document.common.FlowType where templateName=?";
				dirNameParams = new String[]{condtion};
			}
			Object dirNameData = dataService.queryValue(getDirNameHql, dirNameParams);
			if(Integer.parseInt(dirNameData.toString())==0){
				b = true;
			}
		}else if(type==6){
			//目录编码重复判断
			String getDirIdHql = "select count(*) from office.common.selectother.CatalogBO where mid=? and type = 2";
			Object dirIdData = dataService.queryValue(getDirIdHql, new String[]{condtion});
			if(Integer.parseInt(dirIdData.toString())==0){
				b = true;
			}
		}
		return b;
	}
	
	/**
	 * Copying is done by TemplService. toNewNode points the view at the parent the copy went
	 * under.
	 */
	public String copyNode(){
		String parentId = request.getParameter("parentId");
		templService.copyNode(request, response);
		request.setAttribute("toNewNode", parentId);
		return "success";
	}
	
	/**
	 * Delegates template copying to TemplService, which writes its own response.
	 */
	public void copyTemplate(){
		templService.copyTemplate(request, response);
	}
	
	/**
	 * Delegates deletion to TemplService and returns the success view, unlike h5DeleteData, which
	 * writes true.
	 */
	public String deleteNode(){
		templService.deleteNode(request, response);
		return "success";
	}
	
	/**
	 * Swaps the display order of two folders or two templates chosen by id. It skips the swap when
	 * either id is the empty string.
	 */
	public String moveNode(){
		DataService dataService = getDataService();
		String nodeId = request.getParameter("nodeId");
		String otherNodeId = request.getParameter("otherNodeId");
		String nodeType = request.getParameter("nodeType");	
		
		//如果两个节点id都不为空则对换
		if(!"".equals(nodeId) && !"".equals(otherNodeId)){
			if("directory".equals(nodeType)){
				String moveNodeHql = "from "  +  "office.document.common.FlowType where uuid in (?,?)";
				// The IN query may return the rows in any order. That does not matter because a
				// swap is symmetric. Both rows must exist, or list.get(1) fails.
				List<DataObject> list = dataService.queryList(moveNodeHql, new String[]{nodeId, otherNodeId});
				int order0 = list.get(0).getInt("cOrder");
				int order1 = list.get(1).getInt("cOrder");
				// Example: cOrder 3 and 7 become 7 and 3, and updateBatch writes both rows.
				list.get(0).set("cOrder", order1);
				list.get(1).set("cOrder", order0);
				dataService.updateBatch(list);
			}else if("template".equals(nodeType)){
				String moveNodeHql = "from "  +  "office.document.common.DocTemplateBO where mBizId in (?,?)";
				List<DataObject> list = dataService.queryList(moveNodeHql, new String[]{nodeId, otherNodeId});
				DataObject dataObj0 = list.get(0);
				int order0 = dataObj0.getInt("cOrder");
				Integer isFormTem0 = (Integer) dataObj0.get("isFormTemplate");
				//如果为附属模板，则需要与他的顶级模板的次序对换
				if(isFormTem0!=null && isFormTem0==2){
					String getnewIndexObject0 = "from office.document.common.DocTemplateBO where mBizId=?";
					DataObject newIndexDataObject0 = (DataObject) dataService.queryObject(getnewIndexObject0, new String[]{dataObj0.getString("parentId")});
					order0 = (Integer) newIndexDataObject0.get("cOrder");
					list.set(0, newIndexDataObject0);
				}
				DataObject dataObj1 = list.get(1);
				int order1 = dataObj1.getInt("cOrder");
				Integer isFormTem1 = (Integer) dataObj1.get("isFormTemplate");
				//如果为附属模板，则需要与他的顶级模板的次序对换
				if(isFormTem1!=null && isFormTem1==2){
					String getnewIndexObject1 = "from office.document.common.DocTemplateBO where mBizId=?";
					DataObject newIndexDataObject1 = (DataObject) dataService.queryObject(getnewIndexObject1, new String[]{dataObj1.getString("parentId")});
					order1 = (Integer) newIndexDataObject1.get("cOrder");
					list.set(1, newIndexDataObject1);
				}
				// The two possibly substituted rows take each other's cOrder and are written
				// together.
				list.get(0).set("cOrder", order1);
				list.get(1).set("cOrder", order0);
				dataService.updateBatch(list);
			}
		}
		return "success";
	}
	
	/**
	 * 将List集合转换成查询用的字符串
	 * @param strList 字符串list集合
	 * @return 括号包围、单引号引用、逗号分隔的字符串
	 */
	private String listToQueryStr(List<String> strList) {
		String text = "(";
		for(int i = 0;i < strList.size();i++){
			text += "'" + strList.get(i) + "'";
			if(i!=(strList.size()-1)){
				text += ",";
			}
		}
		text += ")";
		return text;
	}
	
	/**
	 * 复制实体属性，生成属于entityUuid的新属性列表
	 */
	private List<EntityProperty> getCopyProperties(List<EntityProperty> pros,List<EntityProperty> mainVarPros,
			String entityUuid){
		List<EntityProperty> properties = new ArrayList<EntityProperty>();
		if(pros!=null && pros.size()>0){
			/**遍历正常属性拷贝*/
			for(EntityProperty pro : pros){
				int uiType = pro.getUiType();
				//除去一些不需要拷贝的界面类型
				if(uiType!=12
					&&	uiType!=28
					&&	uiType!=29){
					EntityProperty property = new EntityProperty();
					property.setMid(pro.getMid());
					property.setName(pro.getName());
					property.setColName(pro.getColName());
					property.setCreatedDate(new Timestamp((new Date()).getTime()));
					property.setCreatedUser(CommonUtil.getCurUser());
					property.setUiType(pro.getUiType());
					property.setPublishedUser(pro.getPublishedUser());
					property.setPublishedDate(pro.getPublishedDate());
					property.setIsCol(true);
					property.setIsKey(pro.getIsKey());
					property.setEntityType(pro.getEntityType());
					property.setLength(pro.getLength());
					property.setPhase(CommonUtil.getCurPhase());
					property.setPrecision(pro.getPrecision());
					property.setEnabled(pro.getEnabled());
					property.setEntityUuid(entityUuid);
					property.setCalculate(pro.getCalculate());
					property.setIsSystemCol(pro.getIsSystemCol());
					property.setType(pro.getType());
					property.setUiExtType(pro.getUiExtType());
					property.setState(pro.getState());
					property.setIsRequired(pro.getIsRequired());
					property.setDefaultValue(pro.getDefaultValue());
					properties.add(property);
				}
			}
		}
		if(mainVarPros!=null && mainVarPros.size()>0){
			/**遍历主变量属性拷贝*/
			for(EntityProperty pro : mainVarPros){
				int uiType = pro.getUiType();
				//除去一些不需要拷贝的界面类型
				if(uiType!=12
					&&uiType!=28
					&&uiType!=29){
					EntityProperty property = new EntityProperty();
					property.setMid(pro.getMid());
					property.setName(pro.getName());
					property.setColName(pro.getColName());
					property.setCreatedDate(new Timestamp((new Date()).getTime()));
					property.setCreatedUser(CommonUtil.getCurUser());
					property.setUiType(pro.getUiType());
					property.setPublishedUser(pro.getPublishedUser());
					property.setPublishedDate(pro.getPublishedDate());
					property.setIsCol(true);
					property.setIsKey(pro.getIsKey());
					property.setEntityType(pro.getEntityType());
					property.setLength(pro.getLength());
					property.setPhase(CommonUtil.getCurPhase());
					property.setPrecision(pro.getPrecision());
					property.setEnabled(pro.getEnabled());
					property.setEntityUuid(entityUuid);
					property.setCalculate(pro.getCalculate());
					property.setIsSystemCol(pro.getIsSystemCol());
					property.setType(pro.getType());
					property.setUiExtType(pro.getUiExtType());
					property.setState(pro.getState());
					property.setIsRequired(pro.getIsRequired());
					property.setDefaultValue(pro.getDefaultValue());
					properties.add(property);
				}
			}
			return properties;
		}else{
			return properties;
		}
	}
	
	/**
	 * Builds the list view of type-2 templates granted to the user with importance 2. It keeps
	 * only templates whose parent folder is of type 2. docLeafList is always sent empty.
	 */
	public String loadData(){
		DataService dataService = getDataService();
		List<DataObject> leafList = new ArrayList<DataObject>();//业务分类
		List<DataObject> docLeafList = new ArrayList<DataObject>();//公文分类
		//读取系统分类数据
		String hql = "from "  +  "office.document.common.FlowType where  type =2 ORDER BY cOrder asc";
		String docHql = "from "  +  "office.document.common.FlowType where  type =1 ORDER BY cOrder asc";
		treeList= getDataService().queryList(hql, null);
		int size = treeList.size();
		for(int i=0;i<size;i++){
			DataObject obj = treeList.get(i);
			if("flowRoot".equals(obj.getString("parentId"))){
				leafList.add(obj);
				getNode(obj,obj);
			}
		}
		String userId = getCurUser().getUserId(); //USER ID
		List<String> depId = getCurUser().getTotalDepIds(); //TOTAL dep Id
		List<String> roleId = getCurUser().getTotalRoleIds();// TOTAL Role id
		List<MFRole> position = getCurUser().getPositions();// 岗位
		String sql = authorCondition(userId,depId,roleId,position);
		String dataHql = "from "  +  "office.document.common.DocTemplateBO where templateStatus=1 and type!=1 and importance=2 and ( isPublic=1 or (isPublic=0 and mBizId in (select mBizId from office.document.common.FlowSecurity where "+ sql +"  ))) ORDER BY cOrder asc";
		// filter drops rows without a parentId before the per-row parent lookup below.
		List<DataObject> list = filter(getDataService().queryList(dataHql, null));
		
		List<DataObject> coorList = new ArrayList<DataObject>();
		for(DataObject dataObject : list){
			String parentId = dataObject.getString("parentId");
			//查询表里的type字段，就可知道是业务还是公文，1是公文，2是业务
			Integer templateType = (Integer) dataService.queryValue("select type from "  +  "office.document.common.FlowType where uuid = (select parentId from "  +  "office.document.common.DocTemplateBO where mBizId=?)", new String[]{dataObject.getString("mBizId")});
			if(templateType!=null && templateType==2){
				coorList.add(dataObject);
			}
		}
		request.setAttribute("typeMap", typeMap);
		request.setAttribute("leafList", leafList);
		request.setAttribute("docTypeMap", docTypeMap);
		request.setAttribute("docLeafList", docLeafList);
		request.setAttribute("dataList", coorList);
		return "List";
	}
	
	//根据，mBizId（业务模板id）启动流程
	public String startProcessByTemplate(){
		// Works out what the client needs to start a process from template mBizId and writes it as
		// a single-quoted JSON object. The flags are hasNoTemp (no id or no template),
		// templateType (no templateClass) and error1 (process template not found or any failure).
		// With no flowUuid the body stays empty.
		PrintWriter out = null;
		ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
		DataService dataService = getDataService();
		String mBizId = request.getParameter("mBizId");
		Connection conn = null;
		try {
			// The connection is taken first and closed in finally, so every return path after this
			// releases it.
			conn = DBHelper.getConnection();
			out = response.getWriter();
			if(mBizId==null || mBizId.trim().length()<=0){
				out.write("{'flag':'hasNoTemp'}");
				return null;
			}
			//根据模板id加载模板，取出关联的formId
			DataObject template = dataService.load("office.document.common.DocTemplateBO", mBizId);
			if(template==null){
				out.write("{'flag':'hasNoTemp'}");
				return null;
			}
			String templateClass = template.getString("templateClass");
			if(templateClass==null || templateClass.trim().length()<=0){
				out.write("{'flag':'templateType'}");
				return null;
			}
			String pdid = template.getString("flowUuid");
			String formId = template.getString("formUuid");
			String wordType = template.getString("wordType");
			String subType = "";
			String parentId = template.getString("parentId");
			// subType comes from the parent, or from the grandparent when the parent is not one of
			// fawen, shouwen or qianbao, so a template under a top-level template still resolves.
			// They map fawen→1, shouwen→2 and qianbao→3, and anything else gives "". Only these
			// two levels are examined.
			if(!"fawen".equals(parentId) && !"shouwen".equals(parentId) && !"qianbao".equals(parentId)){
				parentId = (String) dataService.queryValue("select parentId from office.document.common.DocTemplateBO where mBizId=?", new String[]{parentId});
			}
			if("fawen".equals(parentId)){
				subType = "1";
			}else if("shouwen".equals(parentId)){
				subType = "2";
			}else if("qianbao".equals(parentId)){
				subType = "3";
			}
			String sysType = template.getString("type");
			String mobileform = template.getString("mobileform");
			String adid = "";
			String authId = "";
			// Class 1 falls back to the form DispatchList and class 2 to CkeditorList when the
			// template has no form uuid.
			if("1".equals(templateClass)){//文档模板
				if(formId==null || formId.trim().length()==0){
					formId = "DispatchList";
				}
				if(subType==null){
					subType = "1";
				}
			}else if("2".equals(templateClass)){//业务流程模板
				if(formId==null || formId.trim().length()==0){
					formId = "CkeditorList";
				}
			}
			if(pdid==null || pdid.trim().length()<=0){
				return null;
			}
			TemplateMemoryStore templateQueryStore = TemplateDAO.getTemplateQueryStore();
			WorkflowProcess process = null;
			try {
				// Loads the latest process template for the flow uuid. The start activity's id
				// becomes adid, and its auth item, when the activity is found, becomes authId.
				process = templateQueryStore.getLatestProcessTempl(pdid, conn);
			} catch (Exception e) {
				out.write("{'flag':'error1'}");
				return null;
			}
			if(process!=null){
				adid = process.getStartActivityDID();
				String atid = process.getStartActivityTID();
				Activity activity = templateQueryStore.getActivityTempl(atid,conn);
				if(activity!=null){
					authId = activity.getAuthItemId();
				}
				StringBuffer text = new StringBuffer();
				text.append("{");
				text.append("'mBizId':'"+mBizId+"',");
				text.append("'formId':'"+formId+"',");
				text.append("'wordType':'"+wordType+"',");
				text.append("'mobileform':'"+mobileform+"',");
				text.append("'pdid':'"+pdid+"',");
				text.append("'adid':'"+adid+"',");
				// mFlowBizId is a fresh random UUID on each call, so each start gets its own
				// business id.
				String uuid = UUID.randomUUID().toString();
				text.append("'mFlowBizId':'"+uuid+"',");
				text.append("'authId':'"+authId+"',");
				text.append("'templateType':'"+templateClass+"',");
				text.append("'isInitLoad':'0'");
				// Class 1 adds subType and form CreateProcess, and class 2 adds sysType and form
				// CreateSynProcess. Other classes get neither.
				if("1".equals(templateClass)){
					text.append(",'subType':'"+subType+"'");
					text.append(",'form':'CreateProcess'");
				}
				if("2".equals(templateClass)){
					text.append(",'sysType':'"+sysType+"'");
					text.append(",'form':'CreateSynProcess'");
				}
				
				// baseCode is sent only when there is an authId. It is the authorisation group's
				// baseCode, or "" when the group row is missing.
				if(authId!=null && authId.trim().length()>0){
					DataObject authObj = dataService.load("office.document.support.ProcessAuthorizationGroup", authId);
					String baseCode = "";
					if(authObj!=null){
						baseCode = authObj.getString("baseCode");
					}
					text.append(",'baseCode':'"+baseCode+"'");
				}
				text.append("}");
				out.write(text.toString());
			}else{
				out.write("{'flag':'error1'}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(out!=null){
				out.write("{'flag':'error1'}");
			}
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
	//获取执行service
	private MFExecutionService getExecutionService() {
		Map map = MFacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		return (MFExecutionService) map.get("ExecutionService");
	}
	//获取执行数据service
	private DataService getDataService() {
		// The service is looked up by name on each call rather than held in a field.
		return (DataService) MFormContext.getService("DataService");
	}
	//获取当前用户
	private MFUser getCurUser() {
		return MFormContext.getUser();
	}
	
	//过滤掉parentId为空的模板
	public List<DataObject> filter(List<DataObject> list){
		// Keeps rows whose parentId is neither null nor empty, in their original order, in a new
		// list.
		List<DataObject> data = new ArrayList<DataObject>();
		for(int i=0;i<list.size();i++){
			if(list.get(i).getString("parentId") != null && !list.get(i).getString("parentId").isEmpty()){
				data.add(list.get(i));
			}
			
		}
		return data;
	}
		//根据用户、部门、角色和岗位生成权限查询条件
		public String authorCondition(String userId,List<String> depIds,List<String> roleIds,List<MFRole> positions){
			// Builds a bracketed OR condition on FlowSecurity columns that is placed after WHERE
			// in a subquery. It matches the user (type 1), any department (type 2), any role (type
			// 3) or any position as a department-and-role pair (type 4). Example: user u1,
			// departments d1 and d2, no roles or positions gives (( userId='u1' AND type=1 ) OR ((
			// depId='d1' AND type=2 ) OR ( depId='d2' AND type=2 ))).
			StringBuffer sql = new StringBuffer();
			sql.append(" ( ( userId ='"+userId+"' AND type =1" );
			sql.append(" ) ");
			StringBuffer titleCriteria=new StringBuffer();
			for(int i=0;i<roleIds.size();i++){
				String roleId=roleIds.get(i);
				// A group gets OR only between its own entries. The whole group is then appended
				// as one bracketed OR branch.
				if(titleCriteria.length()>0){
					titleCriteria.append(" OR ");
				}
				titleCriteria.append(" ( roleId ='"+ roleId +"' AND type=3" );
				titleCriteria.append(" ) ");
			}
			StringBuffer groupCriteria=new StringBuffer();
			for(int i=0;i<depIds.size();i++){
				String depId=depIds.get(i);
				if(groupCriteria.length()>0){
					groupCriteria.append(" OR ");
				}
				groupCriteria.append(" ( depId ='"+depId+"' AND type =2" );
				groupCriteria.append(" ) ");
			}
			StringBuffer positionCriteria=new StringBuffer();
			for(int i=0;i<positions.size();i++){
				MFRole mfRole = positions.get(i);
				if(positionCriteria.length()>0){
					positionCriteria.append(" OR ");
				}
				// A position contributes its limiting department and its role, and both must match
				// on the same row.
				String depItemId = mfRole.getLimitDepId();
				String roleItemId = mfRole.getRoleId();
				positionCriteria.append(" ( depId ='"+depItemId+"' AND roleId='"+ roleItemId +"' AND type =4 ");
				positionCriteria.append(" ) ");
			}
			// Empty lists add no branch, so a user with no departments, roles or positions is
			// matched only by the user clause.
			if(depIds.size()>=1){
				sql.append(" OR ( " + groupCriteria.toString() + " ) " );
			}
			if(roleIds.size()>=1){
				sql.append(" OR ( " + titleCriteria.toString() + " ) " );
			}
			if(positionCriteria.length()>0){
				sql.append(" OR ( "+positionCriteria.toString() + " ) ");
			}
			sql.append(" ) ");
			return sql.toString();
		}
	/**
	 * 获取表单默认编码前缀
	 * @return
	 */
	public String getDefaultFormPrefix() {
		// Used here only inside the validation messages that mention a form code prefix.
		return "mForm";
	}
	
	/**
	 * 获取流程默认编码前缀
	 * @return
	 */
	public String getDefaultFlowPrefix(){
		// Used here only inside the validation messages that mention a flow code prefix.
		return "mFlow";
	}
	
}
