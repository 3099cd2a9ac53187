/*
 * Serves and edits the tree of form variables for the form being designed, working on two objects
 * kept in the HTTP session: the FormModel under ActionConstants.FORM_MODEL and a "DataSourceModel"
 * map. That map holds lists under several kinds of key: the form id (its FormVariable list), each
 * variable's mid (its EntityProperty list), "RootTreeNode" (the root catalog) and "isRefer" (mids
 * of variables that come from an external entity). The tree loaders read the JSON "data" request
 * parameter and write hand-built JSON tree fragments straight to the response. The save, delete
 * and move actions change the model's variable list, and save and delete also change the matching
 * map list so later tree loads show the change. Most actions return null once they have written
 * the response, or "error" with the exception stored as a request attribute.
 */
package com.gallarel.office.custom.datasource.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.EntityUIType;
import com.gallarel.form.admin.common.utils.FormVarTreeUtil;
import com.gallarel.form.admin.develop.entity.service.DEntityInfoService;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityInfoService;
import com.gallarel.form.admin.entity.service.EntityPropertyService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.foundation.service.CommonTreeService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerBizHelper;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.custom.datasource.service.FormVarTreeEditService;
import com.opensymphony.xwork2.ActionContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.matrix.faces.component.MUIComponent;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Spring prototype scope gives each lookup a fresh instance, so the request-bound fields below,
 * such as parentNodeId, entityId and fdid, are not shared between lookups.
 */
@Controller
@Scope("prototype")
public class FormVarTreeEditAction extends BaseAction {
	private static final long serialVersionUID = 4921319932946826097L;
       
	@Resource
	FormVarTreeEditService formVarTreeEditService;
	@Resource 
	EntityInfoService entityInfoService;
	@Resource
	DEntityInfoService dEntityInfoService;
	@Resource 
	EntityPropertyService entityPropertyService;
	@Resource
	CatalogService catalogService;
	@Resource
	FormInfoService formInfoService; 
	@Resource
	CommonTreeService commonTreeService;
	/**
	 * Set from the clicked node in loadFormVarDataTree and getCurModuleEntityTree, then echoed
	 * into every node built by getSubCataStr and entityPropertyList2Json, so those builders must
	 * run after it is set in the same request.
	 */
	private String parentNodeId;
	/**
	 * Numeric node type read in getCurModuleEntityTree: 1 expands a catalog into sub-catalogs, 2
	 * expands it into entities.
	 */
	private Integer type;
	/**
	 * String type of the clicked node in loadFormVarDataTree: "0" lists the form variables, and
	 * "DataObject", "List" or "RList" lists that variable's properties.
	 */
	private String nodeType;
	private Integer componentType;
	/**
	 * Id of the clicked node; the value "RootTreeNode" marks the tree root in both loaders.
	 */
	private String entityId;
	private String parentId;
	private String entityFullName;
	private String refactor;
	
	/**
	 * Id of the session FormModel, used as the key of the form's variable list in the
	 * DataSourceModel map.
	 */
	private String fdid;
	
	/**
	 * Requires a FormModel in the session under ActionConstants.FORM_MODEL; when the key is
	 * absent, model stays null and the final call has no object to act on.
	 */
	private static String getFdid(){
        Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel =  curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		if(isContainFormModel){
			model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		return model.getId();
	} 
	
	/**
	 * 从流程表单数据源加载流程表单数据视图定义
	 */
	@SuppressWarnings({ "rawtypes"})
	public String loadFormVarDataTree(){
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		// Taken before anything else, so a request made with no form model in the session fails
		// here and ends in the "error" result.
		fdid = getFdid();   
		// The map stays null when the session has no DataSourceModel; the root branch checks for
		// that, but the other branches read it directly.
		boolean isContainFormDataSourceModel =  curSession.containsKey("DataSourceModel");
		Map<String,List> map =null;
		 if(isContainFormDataSourceModel){
			 map = (Map<String,List>) curSession.get("DataSourceModel");
		 } 
		
		// Expected shape: {"currentNode":{"entityId":..,"id":..,"type":..,"parentNodeId":..}}.
		// Without the parameter nothing is written and the action returns null.
		String data = request.getParameter("data");
		String entityId=null;
		String id=null;
		 try {
			 if (data != null) {
				PrintWriter out = response.getWriter();
				JSONObject jsonObject = null;
				jsonObject = JSONObject.fromObject(data);
				if (jsonObject.has("currentNode")) {
					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
					if (currentNodeData != null) {
						// With net.sf.json, getString throws JSONException for a missing key, so a
						// node without entityId or type ends in the "error" result.
						entityId = currentNodeData.getString("entityId");
						// An explicit parentNodeId wins; otherwise the node's own id is used, so
						// the children built for a top-level node record that node as their
						// parent.
						if(currentNodeData.has("parentNodeId")){
							parentNodeId = currentNodeData.getString("parentNodeId");
						}else{
							parentNodeId = currentNodeData.getString("id");
						}
						nodeType = currentNodeData.getString("type");
						currentNodeData.getString("type");
					}
					 // This id is the key under which saveOrUpdateFormVar stored the node's
					 // property list, and it is read back below for DataObject, List and RList
					 // nodes.
					 id = currentNodeData.getString("id");
				} 
				String actionType = request.getParameter("actionType");
				// Only "loadchildren" produces output; any other actionType gives an empty
				// response.
				if (actionType != null && actionType.trim().equals("loadchildren")) {
				    boolean isContainFormModel =  curSession.containsKey(ActionConstants.FORM_MODEL);
				    FormModel model = null;
				    // Root expansion combines the first "RootTreeNode" catalog with the form's
				    // variable list. If fdid is empty, the map is empty or there is no root
				    // catalog, nothing is written.
				    if(entityId!=null&&entityId.trim().equals("RootTreeNode")){									
				    	if (fdid!= null && fdid.trim().length() >0 && map!=null && map.size()>0) {
				    		List roots = map.get("RootTreeNode");
				    		CatalogInfo root = null;
				    	    if(roots!=null&&roots.size()>0){
				    	    	root = (CatalogInfo)roots.get(0);	
				    	    	if(root!=null){
				    	    	List<FormVariable> formVars = map.get(fdid);
					    		String result = getJSONStr(root,formVars);
					    		if(result!=null&&result.trim().length()>0){
					    			  out.write(result);
					    		}
				    	      }
					    }			    		  
				      }							
					}else{
						// For a node of type "0", the children are the form's variables. Example:
						// a list holding a variable with id "itemRAllListVar" yields one RList
						// node through formVarsToJson.
						if(nodeType.equals("0")){
							if(isContainFormModel){
								model = (FormModel)curSession.get(ActionConstants.FORM_MODEL);
							}	
							List<FormVariable> formVars = map.get(fdid);
							String jsonStrs = "";
							if(formVars !=null && formVars.size()>0){
								jsonStrs=formVarsToJson(formVars,"");
							}else{
								// An empty list still gets a well-formed but empty tree: the
								// CommonUtil start and end markers with nothing between them.
								jsonStrs = CommonUtil.getTreeJsonStart()+CommonUtil.getTreeJsonEnd();
							}	
							out.write(jsonStrs);
						}else if(nodeType.equals("DataObject")||nodeType.equals("List")||nodeType.equals("RList")){//加载实体属性
							List<EntityProperty> list = map.get(id);
							String jsonStrs = "";
							if(list!=null&&list.size()>0){
								jsonStrs = entityPropertyList2Json(list,nodeType,id);
							}else{
								jsonStrs = CommonUtil.getTreeJsonStart()+CommonUtil.getTreeJsonEnd();
							}
							out.write(jsonStrs);
						}
					}
				 
				} 
			}
		} catch (Exception e) { 
			// Any failure, including JSON parse errors and the unboxing of absent values, is
			// reported through the "error" result with the exception attached to the request.
			e.printStackTrace();
			request.setAttribute("exception", e); 
			return "error";
		}
		
		// Null tells the framework no view is rendered, because the JSON has already been written
		// to the response.
		return null;
	}
	/**
	 * 加载公共树页面
	 */
	public String loadCommonTreePage(){
		// componentType and parentNodeId come from the action's fields, and formVarType is passed
		// to the page as entityType; the page itself is chosen by the "loadCommonTreePage" result
		// name.
		request.setAttribute("componentType",this.componentType);
		request.setAttribute("parentNodeId", this.parentNodeId);
		String entityType = request.getParameter("formVarType");
		request.setAttribute("entityType",entityType);
		return "loadCommonTreePage";
	}
	
	/**
	 * Serves the catalog/entity picker tree. For the root, it loads the "flowdesign" catalog with
	 * its sub-catalogs as an open root node. For any other node, it loads that catalog and lists
	 * either its sub-catalogs (type 1) or its entities (type 2).
	 */
	public String getCurModuleEntityTree(){
		// Overwritten here from the raw parameter; getSubCataStr echoes it into each child node.
		parentNodeId = request.getParameter("parentNodeId");
		request.getParameter("componentType");
		MFormContext.getParameter("entityType");
		try {
			String data = request.getParameter("data");
			if (data != null) {
				PrintWriter writer = response.getWriter();
				JSONObject jsonObject = null;
				jsonObject = JSONObject.fromObject(data);
				if (jsonObject.has("currentNode")) {
					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
					if (currentNodeData != null) {
						entityId = currentNodeData.getString("entityId");
						// getInt needs a numeric "type" on every node, the root included; a
						// missing or non-numeric value ends in the "error" result.
						type = currentNodeData.getInt("type");
					}
				}
				// Always passed as true to the service's sub-catalog lookup.
				boolean isNeedCommon = true;
				String actionType = request.getParameter("actionType");
				if (actionType != null && actionType.trim().equals("loadchildren")) {
					List<CatalogInfo> subList = null;
					String rootJsonString = "";
					if(entityId!=null&&"RootTreeNode".equals(entityId)){						
						CatalogInfo formCataInfo = formVarTreeEditService.getCatalogByUuid("flowdesign");
						subList = formVarTreeEditService.getSubCatalogByUuid(formCataInfo,isNeedCommon);
						// Uses the public static overload, which nests the sub-catalogs under the
						// root as already-loaded children.
						rootJsonString = parseRoot2Json(formCataInfo,subList);
					}else{
						CatalogInfo formCataInfo = formVarTreeEditService.getSubCatalogInfo(entityId);
						// A type other than 1 or 2 leaves rootJsonString empty, so an empty body
						// is written.
						if(type==1){
							subList = formVarTreeEditService.getSubCatalogByUuid(formCataInfo,isNeedCommon);
							rootJsonString = getSubCataStr(subList);
						}else if(type ==2){
							List<CatalogInfo> subEntityList = formVarTreeEditService.getSubEntityInfo(formCataInfo);							
							rootJsonString = getEntity2JSONStr(formCataInfo,subEntityList);
						}
					}
					writer.write(rootJsonString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e); 
			return "error";
		}
		
		return null;
	}
	
	/**
	 * Builds leaf nodes only for entries whose comType is "1". Names and ids are appended without
	 * escaping, unlike formVarsToJson.
	 */
	private String getEntity2JSONStr(CatalogInfo formCataInfo,List<CatalogInfo> subEntityList){
		StringBuffer jsonStr = new StringBuffer();
		 jsonStr.append("**<<**{\"items\":[");
		 if (subEntityList!= null && subEntityList.size() > 0) {
			 for (int i = 0; i < subEntityList.size(); i++) {
				 boolean isFolder = false;
				 CatalogInfo catalogInfo = subEntityList.get(i);
				 String mid = catalogInfo.getMid();
				 String name = catalogInfo.getName();
				 int type = catalogInfo.getType();
				 String uuid = catalogInfo.getUuid();
				 String entity = catalogInfo.getSubItems();
				 String comType = catalogInfo.getComType();
				//只输出comType为1的数据对象
				 if("1".equals(comType)){
					 // Because entries are filtered, the comma test looks at the last character
					 // rather than the index. Example: comTypes "2","1","1" give no output for the
					 // first entry, the second goes right after '[' with no comma, and the third
					 // is preceded by one.
					 if (jsonStr.charAt(jsonStr.length() - 1) != '[') {
							jsonStr.append(",");
						}
						jsonStr.append("{\"id\":\"");
						jsonStr.append(mid);
						 jsonStr.append("\",\"entityId\":\"");
						 jsonStr.append(uuid);
						jsonStr.append("\",\"sid\":\"");
						jsonStr.append(mid);
						jsonStr.append("\",\"text\":\"");
						jsonStr.append(name);
						jsonStr.append("\",\"name\":\""+name);
						jsonStr.append("\",\"isFolder\":");
						jsonStr.append(isFolder);
						jsonStr.append(",\"type\":\"");
						jsonStr.append(type);
						jsonStr.append("\",\"tenantId\":\"root");
						jsonStr.append("\",\"entity\":\""+entity);
						jsonStr.append("\",\"comType\":\""+comType);
						jsonStr.append("\"");
						jsonStr.append("}");
				 }
			}
		 }
		 jsonStr.append("]}**>>**");
		 return jsonStr.toString();
 }  
	
	
	

	 /**
	  * Every sub-catalog becomes a folder node carrying the request's parentNodeId; no entry is
	  * filtered out, so a comma is added before every entry except the first.
	  */
	 private String getSubCataStr(List<CatalogInfo> subList) {
		    StringBuffer jsonStr = new StringBuffer();
		    jsonStr.append("**<<**{\"items\":[");
		    if (subList!= null && subList.size() > 0) {
			 for (int i = 0; i < subList.size(); i++) {
				String entity = null;
				boolean isFolder = true;
				CatalogInfo catalog = subList.get(i);
				String mid = catalog.getMid();
				String name = catalog.getName();
				int type = catalog.getType();
				String uuid = catalog.getUuid();
				catalog.getParentUuid();
				String comType = catalog.getComType();
				
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(mid);
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(uuid);
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(mid);
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(name);
				jsonStr.append("\",\"name\":\""+name);
				jsonStr.append("\",\"isFolder\":true,\"type\":\"");
				jsonStr.append(type);
				jsonStr.append("\",\"comType\":\"");
				jsonStr.append(comType);
				jsonStr.append("\",\"tenantId\":\"root");
				jsonStr.append("\",\"parentNodeId\":\""+parentNodeId+"\"");
				jsonStr.append("}");
				 }
			}
			jsonStr.append("]}**>>**");
			return jsonStr.toString();
	   }
	 
	/**
	 * Private overload for EntityInfo children filtered by type. rootInfo must not be null, since
	 * its mid is read before the null check. The root is marked loaded and open so the client
	 * shows its children without another request.
	 */
	private String parseRoot2Json(CatalogInfo rootInfo,List<EntityInfo> subList,int comType) {
		String rootMid = rootInfo.getMid();
		String childArray = parseList2JsonArray(subList, rootMid,comType);
		StringBuffer rootJsonBuf=new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if(rootInfo!=null){			
			rootJsonBuf.append("{\"id\":\"");
			rootJsonBuf.append(rootInfo.getMid());
			rootJsonBuf.append("\",\"menuId\":\"MTreeMenu_Root");
			rootJsonBuf.append("\",\"entityId\":\"");
			rootJsonBuf.append(rootInfo.getUuid());
			rootJsonBuf.append("\",\"text\":\"");
			rootJsonBuf.append(rootInfo.getName());
			rootJsonBuf.append("\",\"isFolder\":true");
			rootJsonBuf.append(",\"type\":0");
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
	 * Keeps only entities whose type equals comType. Each becomes a leaf written with type 16 and
	 * comType 1, using its uuid as both id and entityId and the root's mid as parentNodeId.
	 */
	private String parseList2JsonArray(List<EntityInfo> catalogNodes,String parentNodeId, int comType){
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if(catalogNodes!=null&&catalogNodes.size()>0){
			for(int i=0;i<catalogNodes.size();i++){
				EntityInfo cata = catalogNodes.get(i);
				if(cata.getType() == comType){
					if(jsonStr.charAt(jsonStr.length() - 1) != '['){
						jsonStr.append(",");
					}
					jsonStr.append("{\"id\":\"");
					jsonStr.append(cata.getUuid());
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(cata.getUuid());
					jsonStr.append("\",\"text\":\"");
					jsonStr.append(cata.getName());
					jsonStr.append("\",\"sid\":\"");
					jsonStr.append(cata.getMid());
					jsonStr.append("\",\"isFolder\":");
					jsonStr.append(false);
					jsonStr.append(",\"type\":");
					jsonStr.append(16);
					jsonStr.append(",\"comType\":1");
					jsonStr.append(",\"entity\":\"");
					jsonStr.append(cata.getEntity());
					jsonStr.append("\",\"tenantId\":\"");
					jsonStr.append(cata.getTenantId());
					jsonStr.append("\"");
					jsonStr.append(",\"parentNodeId\":\"");
					jsonStr.append(parentNodeId);
					jsonStr.append("\"");
					jsonStr.append("}");
				}
				
			}
		}
		jsonStr.append("]");
		return jsonStr.toString();
	}
	
	/**
	 * 将根节点和子节点构成json字符串
	 * 
	 * @param rootInfo
	 * @param subList
	 * @return
	 */
	public static String parseRoot2Json(CatalogInfo rootInfo,List<CatalogInfo> subList) {
		String rootMid = rootInfo.getMid();
		String childArray = parseList2JsonArray(subList, rootMid);
		StringBuffer rootJsonBuf=new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if(rootInfo!=null){			
			rootJsonBuf.append("{\"id\":\"");
			rootJsonBuf.append(rootInfo.getMid());
			rootJsonBuf.append("\",\"menuId\":\"MTreeMenu_Root");
			rootJsonBuf.append("\",\"entityId\":\"");
			rootJsonBuf.append(rootInfo.getUuid());
			rootJsonBuf.append("\",\"text\":\"");
			rootJsonBuf.append(rootInfo.getName());
			rootJsonBuf.append("\",\"isFolder\":true");
			rootJsonBuf.append(",\"type\":\"");
			rootJsonBuf.append(rootInfo.getType());
			rootJsonBuf.append("\",\"loaded\":true");
			rootJsonBuf.append(",\"_isOpen_MTree0_DS\":true");
			rootJsonBuf.append(",\"children\":");
			rootJsonBuf.append(childArray);
			rootJsonBuf.append("}");
		}
		rootJsonBuf.append("]}");
		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());
		return rootJsonBuf.toString();
	}
	private static String parseList2JsonArray(List<CatalogInfo> catalogNodes,String parentNodeId){
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if(catalogNodes!=null&&catalogNodes.size()>0){
			for(int i=0;i<catalogNodes.size();i++){
				CatalogInfo cata = catalogNodes.get(i);
				if(i!=0){
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getName());
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getMid());
				int type = cata.getType();
				// Catalog types 1 and 2 become expandable folders and any other type a leaf.
				// Example: type 2 gives isFolder true, type 16 gives false.
				if(type==1||type == 2){
					jsonStr.append("\",\"isFolder\":true");
				}else{
					jsonStr.append("\",\"isFolder\":false");
				}
				jsonStr.append(",\"comType\":1");
				jsonStr.append(",\"type\":\"");
				jsonStr.append(cata.getType());
				jsonStr.append("\",\"tenantId\":\"");
				jsonStr.append(cata.getTenantId());
				jsonStr.append("\"");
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
	 * 加载视图新增或修改页面
	 */
	public String loadFormVarPage(){
		String addOrEdit = request.getParameter("oType");
		int curPhase = CommonUtil.getCurPhase();
		request.setAttribute("phase", curPhase);
		if("update".equals(addOrEdit)){
			String formvar = request.getParameter("formvar");
			 Map<String, Object> curSession = ActionContext.getContext().getSession();
			//从session中获取FormModel
			boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
			FormModel model = null;
			if(isContainFormModel){
				model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
			}
			if(model != null){
				List<FormVariable> formVariables = model.getFormVariables();
				if(formVariables == null || formVariables.size()<1){
					return "h5loadFormVarPage";
				}
				for (FormVariable curFormVar : formVariables) {
					// formvar must be present on update once the model has variables; the first
					// match wins.
					if(formvar.equals(curFormVar.getId())){
						String entity = curFormVar.getEntity();
						// mid is the last dot-separated segment of the entity. Example:
						// "a.b.Order" gives "Order"; with no dot, lastIndexOf returns -1, so the
						// whole string is kept.
						String mid = entity.substring(entity.lastIndexOf(".")+1);
						request.setAttribute("oType",addOrEdit);
						request.setAttribute("mid",mid);
						request.setAttribute("entity",entity);
						request.setAttribute("name",curFormVar.getName());
						request.setAttribute("formvar",formvar);
						request.setAttribute("parentNodeId", parentNodeId);
						return "h5UpdateFormVarPage";
					}
				}
			}
			
		}	
		return "h5loadFormVarPage";
	}
	
	/**
	 * Matches a variable by the last segment of its entity and swaps it with the previous one.
	 * Example: [A,B,C] with B matched becomes [B,A,C]. Only the FormModel's list is reordered
	 * here, and nothing is written to the response.
	 */
	public String moveUpFormVar(){
		String entityId = request.getParameter("entityId");
		if(entityId!=null&&entityId.trim().length()>0){
			Map<String, Object> curSession = ActionContext.getContext().getSession();
			//从session中获取FormModel
			boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
			FormModel model = null;
			if(isContainFormModel){
				model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
				if(model!=null){
					List<FormVariable> formVars = model.getFormVariables();
					if(formVars!=null&&formVars.size()>0){
						for(int i=0;i<formVars.size();i++){
						    FormVariable formVar = formVars.get(i);
							if(entityId.equals(formVar.getEntity().substring(formVar.getEntity().lastIndexOf(".")+1))){
								// A match at index 0 is left in place and does not stop the loop,
								// so a later variable whose entity has the same last segment is
								// moved up instead.
								if(i!=0){									
									//将当前的与前一个交换，实现向上移动
									FormVariable temp = formVars.get(i-1);
									formVars.set(i-1,formVar);
									formVars.set(i,temp);
									model.setFormVariables(formVars);
									break;
								}									
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Mirror of moveUpFormVar: [A,B,C] with B matched becomes [A,C,B]. A match on the last element
	 * is left in place and does not stop the loop.
	 */
	public String moveDownFormVar(){
		String entityId = request.getParameter("entityId");
		if(entityId!=null&&entityId.trim().length()>0){
			Map<String, Object> curSession = ActionContext.getContext().getSession();
			//从session中获取FormModel
			boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
			FormModel model = null;
			if(isContainFormModel){
				model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
				if(model!=null){
					List<FormVariable> formVars = model.getFormVariables();
					if(formVars!=null&&formVars.size()>0){
						for(int i=0;i<formVars.size();i++){
							FormVariable formVar= formVars.get(i);
							if(entityId.equals(formVar.getEntity().substring(formVar.getEntity().lastIndexOf(".")+1))){
								if(i!=formVars.size()-1){
									
									//将当前的与后一个交换，实现向下移动
									FormVariable temp = formVars.get(i+1);
									formVars.set(i+1,formVar);
									formVars.set(i,temp);
									model.setFormVariables(formVars);
									break;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 加载表字段
	 */
	private String entityPropertyList2Json(List<EntityProperty> propertyList,String nodeType,String formVarId){
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if(propertyList!=null&&propertyList.size()>0){
			for(int i=0;i<propertyList.size();i++){
				EntityProperty cata = propertyList.get(i);
				String entityId = cata.getMid();
				if("mBizId".equals(entityId)||"rBizId".equals(entityId)
				  ||"uuid".equals(entityId)||"createUser".equals(entityId)
				  ||"createDate".equals(entityId)||"lastModifyUser".equals(entityId)
				  ||"lastModifyDate".equals(entityId)||cata.getUiType() == 20){
					continue;
				}
				String name = cata.getName();
				int type = cata.getType();
				// canDrag ends up true for every node type.
				String canDrag ="\"canDrag\":true";
				if("DataObject".equals(nodeType)){
					canDrag ="\"canDrag\":true";
				}
				propConvertText(entityId,name,type);
				// Skipped properties mean the index cannot decide the comma; the check on the last
				// character keeps the array valid when the first entries are filtered out.
				if(jsonStr.charAt(jsonStr.length() - 1) != '['){
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"menuId\":\"MTreeMenu1");
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(name);
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"isFolder\":");
				jsonStr.append(false);
				jsonStr.append(",\"type\":");
				jsonStr.append(cata.getType());
				jsonStr.append(","+canDrag);
				jsonStr.append(",\"tenantId\":\"");
				jsonStr.append("root");
				jsonStr.append("\"");
				jsonStr.append(",\"name\":\""+name+"\"");
				// editorType comes from mapping the property's uiType through EntityUIType.
				jsonStr.append(",\"editorType\":\""+EntityUIType.getUIType(cata.getUiType())+"\"");
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);
				jsonStr.append("\",");
				jsonStr.append("\"formvar\":\"");
				jsonStr.append(formVarId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}
	
	/**
	 * 流程表单数据源根节点
	 * @param formCata
	 * @param formVars
	 * @return
	 */
	private String getJSONStr(CatalogInfo formCata,List<FormVariable> formVars){
		String result = null;
		try {
			result = FormVarTreeUtil.parseRoot2Json(formCata, formVars);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	/**
	 * 验证名称是否重复
	 * 如果没有查到有相重的数据返回true 否则为false
	 */
	public void validataNameRepeat(){
		String name = MFormContext.getParameter("name");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// Single quotes are doubled so the name stays one SQL literal. Example: O'Brien becomes
		// 'O''Brien'. An absent name becomes the text "null" through String.valueOf.
		String countSql = "select count(*) from mf_tmpl_entity where M_NAME = '"+String.valueOf(name).replace("'", "''")+"'";
		Integer count = Integer.parseInt(dataService.querySqlValue(countSql, null, null).toString());
		try {
			PrintWriter out = response.getWriter();
			if(count!=0){
				out.write("false");
			}else{
				out.write("true");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Expects {"data":{"mid","name","oType","entity",...}}. On "update" it renames an existing
	 * variable in the model, in the map list and in the view. Otherwise it builds a new variable
	 * and registers it in the model and in the map, together with its property list and its
	 * reference flag.
	 */
	public String saveOrUpdateFormVar(){
		try {
			FormModel model = null;
			String data = request.getParameter("data");
			JSONObject jsonObj = JSONObject.fromObject(data);
			Map<String, Object> curSession = ActionContext.getContext().getSession();
			//从session中获取FormModel
			boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
			if(isContainFormModel){
				model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
			}
			
			boolean isContainFormDataSourceModel =  curSession.containsKey("DataSourceModel");
			Map<String,List> map = null;
			 if(isContainFormDataSourceModel){
				 map = (Map<String,List>) curSession.get("DataSourceModel");
			 } 
			  
			if(model!=null){
				fdid = model.getId();  
			}
			if (jsonObj.has("data")) {
				JSONObject currentNodeData = jsonObj.getJSONObject("data");
				// The form's catalog is found by fdid, and its parent uuid is used below to build
				// the full entity path of a new variable.
				CatalogInfo formCata = formVarTreeEditService.getFormCatalogInfoByFdid(fdid);
				String parentUuid = formCata.getParentUuid();
				String mid =  currentNodeData.getString("mid");
				String name = currentNodeData.getString("name");
				String oType = currentNodeData.getString("oType");
				String entity = currentNodeData.getString("entity");
				if("update".equals(oType)){
					String formVarId = currentNodeData.getString("formvar");
					List<FormVariable> formVariables = model.getFormVariables();
					if (formVariables != null && formVariables.size() > 0) {
						for (FormVariable formVar : formVariables) {
							// On update, only variables matching both the id and the entity are
							// renamed, in the model here and in the map list below.
							if(formVarId.equals(formVar.getId())&&entity.equals(formVar.getEntity())){
								formVar.setName(name);
							}
						}
					}
					model.setFormVariables(formVariables);
					if (map.containsKey(fdid)) {
						List<FormVariable> formVarsList = map.get(fdid);
						if (formVarsList != null && formVarsList.size() > 0) {
							for (FormVariable formVariable : formVarsList) {
								if (formVarId.equals(formVariable.getId())&&entity.equals(formVariable.getEntity())) {
									formVariable.setName(name);
								}
							}
						}
					}
					MUIComponent mCom = getComponentById(model.getViewRoot(), formVarId);
					if (mCom != null) {
						mCom.setName(name);
					} else {
						// When no component has the variable's id, list variables fall back to
						// their editing component. Example: "orderAllListVar" maps to
						// "orderEditList". replaceAll treats its first argument as a regex, which
						// here has no special characters.
						if (formVarId.endsWith("AllListVar")) {
							String id2 = formVarId.replaceAll("AllListVar", "EditList");
							mCom = getComponentById(model.getViewRoot(), id2);
							if (mCom != null) {
								mCom.setName(name);
							}
						}
					}
				}else{
					String formVarType = currentNodeData.getString("type");
					String isRefer = currentNodeData.getString("isRefer");//是否来自外部实体
					currentNodeData.getString("listType");
					String index = "0";
					if(currentNodeData.has("index")){
						index = currentNodeData.getString("index");
					}
					
					String emptyStr = "";
					List<EntityProperty> props = null;
					List<EntityProperty> entityPros = new ArrayList<EntityProperty>();
					// The entity defaults to the catalog path of mid under the form's parent
					// catalog; a referenced entity replaces it below.
					entity = catalogService.getNodeFullPath(parentUuid, mid);
					if("1".equals(isRefer)){ //如果是来源于数据源的实体
						String referEntity = currentNodeData.getString("referEntity");
						entity = referEntity;
						String referMid = currentNodeData.getString("referMid");
						props = formVarTreeEditService.getEntityProperties(referMid,referEntity);
						if(props!=null&&props.size()>0){
							for(EntityProperty pro :props){
								String proName = pro.getMid();
								// The same system fields the property tree hides, plus mStatus and
								// lockUser, are kept out of the stored property list.
								if("mBizId".equals(proName)||"rBizId".equals(proName)||
								   "uuid".equals(proName)||"createDate".equals(proName)||
								   "createUser".equals(proName)||"lastModifyDate".equals(proName)||
								   "lastModifyUser".equals(proName)||"mStatus".equals(proName)||
								   "lockUser".equals(proName)){
									continue;
								}
								entityPros.add(pro);
							}
							
						}

					}
					// Trailing markers are stripped. RAllListVar is tested before AllListVar
					// because the latter is a suffix of the former. Example: "x.itemRAllListVar"
					// becomes "x.item". String.replace removes every occurrence of the marker, not
					// just the trailing one.
					if(entity.endsWith("EntityVar")){
						entity =  entity.replace("EntityVar", "");
					}else if(entity.endsWith("RAllListVar")){
						entity =  entity.replace("RAllListVar", "");
					}else if(entity.endsWith("AllListVar")){
						entity =  entity.replace("AllListVar", "");
					}
					if(entity.endsWith("REF")){
						entity =  entity.replace("REF", "");
					}
					
					if("DataObject".equals(formVarType)){
						FormDesignerBizHelper.addSubmitEvent(mid, entity);
					}
					FormVariable formVar = new FormVariable();
					formVar.setId(mid);
					// List variables auto-load rows whose rBizId matches the flow business id,
					// ordered by cOrder; a DataObject auto-loads the single record with that id.
					if("List".equals(formVarType)||"RList".equals(formVarType)){
						formVar.setInitType("autoLoad");
						formVar.setInitValue(" where rBizId = '#{param.mFlowBizId}' order by cOrder asc");
					}else if("DataObject".equals(formVarType)){
						formVar.setInitType("autoLoad");
						formVar.setInitValue("#{param.mFlowBizId}");
					}
					formVar.setName(name);
					formVar.setEntity(entity);
					// RList is stored as type "List", so afterwards only the id's RAllListVar
					// suffix tells it apart; formVarsToJson relies on that suffix.
					if("RList".equals(formVarType)){
						formVar.setType("List");
					}else{
						formVar.setType(formVarType);
					}
					List<FormVariable> formVars = model.getFormVariables();
					// The main DataObject is inserted first so it heads both lists; every other
					// type is appended.
					if("DataObject".equals(formVarType)){
						formVars.add(0,formVar);
					}else{
						formVars.add(formVar);
					}
					model.setFormVariables(formVars);
					//放入数据源map的流程数据中
					if(map.containsKey(fdid)){
						List<FormVariable> formVarsList = map.get(fdid);
						// contains uses equals, so a variable already in the map list is not added
						// twice.
						if(!formVarsList.contains(formVar)){
							if("DataObject".equals(formVarType)){
								formVarsList.add(0,formVar);
							}else{
								formVarsList.add(formVar);
							}
						}
						map.put(fdid, formVarsList);
					}else{
						// When the form has no list yet, the map takes the model's list itself, so
						// later changes to one list show in the other.
						map.put(fdid, formVars);
					}
					
					//将实体属性放到map
					if(props!=null&&props.size()>0){
						// Only referenced entities get their filtered properties stored here;
						// other variables get the empty list below.
						map.put(mid,entityPros);
					}
					
					//向map添加属性--来源标识
					List isReferList = map.get("isRefer");
					if(isReferList == null || isReferList.size() == 0){
						isReferList = new ArrayList();
					}
					if(isRefer.equals("1")){
						isReferList.add(mid); //添加id，用来作为是否来源的标识
					}
					map.put("isRefer", isReferList);
					
				}
				// Every saved mid gets at least an empty property list, so expanding the node
				// later finds an entry.
				if(!map.containsKey(mid)){
					map.put(mid, new ArrayList<EntityProperty>());
				}
			}
			
			
			PrintWriter out = response.getWriter();
			out.write("{'result':true}");
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e); 
			return "error";
		}
		
		return null;
	}
	
	
	/**
	 * 删除视图前，判断实体是否有字段绑定了度量，如果绑定了度量，则不删除
	 * **/
	public String deleteFormVar(){
		// Deletion is refused when any property of the entity is bound to a Measure. Otherwise the
		// variable's property list is dropped, every variable with this entity is removed from the
		// model and the map, and the main or sub object is deleted by type.
		try {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			Map<String, Object> curSession = ActionContext.getContext().getSession();
			//从session中获取FormModel
			boolean isContainFormModel =  curSession.containsKey(ActionConstants.FORM_MODEL);
			PrintWriter out = response.getWriter();
			String entity = request.getParameter("entity");
			String entityId = request.getParameter("entityId");
			List<EntityProperty> entityProperties = formVarTreeEditService.getEntityProperties(entityId,entity);
			Integer countMeasure;
			for (EntityProperty entityProperty : entityProperties) {
				String m_mid = entityProperty.getMid();
				// This query is HQL against the Measure entity, with quotes doubled as in
				// validataNameRepeat.
				String hql = "select count(*) from Measure where entityProId = '"+String.valueOf(m_mid).replace("'", "''")+"'";
				countMeasure = Integer.parseInt(dataService.queryValue(hql, null).toString());
				// The first bound property ends the request with "hasMeasure" and leaves
				// everything unchanged.
				if(countMeasure!=0){//只要有一个字段关联了度量就不再进行查询
					out.write("hasMeasure");
					out.close();
					return null;
				}
			}
			
			//如果都没有任何字段有绑定度量，则进行删除	
			String type=request.getParameter("formVarType");//视图类型
			String mid=request.getParameter("mid");//主表、子表id
			
			// With an empty entity parameter nothing is removed and nothing is written.
			if(entity!=null&&entity.trim().length()>0){
				Map<String,List> map = (Map<String,List>) curSession.get("DataSourceModel");
				
				fdid = getFdid();
				// The property list stored under mid is removed before the variables, so the tree
				// no longer expands it.
				deleteCurFormVarProperty(curSession, mid,fdid);
				
				FormModel model = null;
				if(isContainFormModel){
					map = (Map<String,List>) curSession.get("DataSourceModel");
					model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
					if (model != null) {
						List<FormVariable> formVars1 = map.get(fdid);
						List<FormVariable> formVars = model.getFormVariables();
						List<FormVariable> newFormVars = new ArrayList<FormVariable>();
						if (formVars != null && formVars.size() > 0) {
							for (FormVariable formVar : formVars) {
								// Filtering is by exact entity string, so every variable sharing
								// the entity is removed, not only one.
								if (!formVar.getEntity().equals(entity)) {
									newFormVars.add(formVar);
								} 
							}
							model.setFormVariables(newFormVars);
						}
					}
				}
				
				
				
				
				if( curSession.containsKey("DataSourceModel")){
					if (map.containsKey(fdid)) {
						List<FormVariable> formVarList = new ArrayList<FormVariable>();
						List<FormVariable> formVars = map.get(fdid);
						if (formVars != null && formVars.size() > 0) {
							for (FormVariable form : formVars) {
								if (!form.getEntity().equals(entity)) {
									formVarList.add(form);
								}
							}
							// The filtered copy replaces the map's list under the same key.
							map.remove(fdid);
							map.put(fdid, formVarList);
						}
					}
				}
				
				if("DataObject".equals(type)){
					FormDesignerBizHelper.deleteMainObj(mid); //删除主表
					// Removing a main object also removes the first "load" operation from the
					// submit init event. The loop breaks right after the removal, so the iterator
					// is never used on the changed list.
					FormEvent event = model.getSubmitInitEvent();
					if(event!=null){
						List ops = event.getOperations();
						for (Iterator iter = ops.iterator(); iter.hasNext();) {
							Operation op = (Operation) iter.next();
							if("load".equals(op.getName())){
								ops.remove(op);
								break;
							}
						}
					}
				}else if("List".equals(type)||"RList".equals(type)){
					FormDesignerBizHelper.deleteSubObj(mid); //删除子表
				}
				
				
				out.write("{'result':true}");
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e); 
			return "error";
		}
		return null;
	}
	/**
	 * 删除管理对象属性
	 */
	private  Boolean deleteCurFormVarProperty(Map<String,Object> curSession,String mid,String fdid){
		boolean isContainFormDataSourceModel =  curSession.containsKey("DataSourceModel");
		Map<String,List> map =null;
		if(isContainFormDataSourceModel){
			map = (Map<String,List>) curSession.get("DataSourceModel");
			if(map!=null&&map.size()>0){
				if(map.containsKey(mid)){
					map.remove(mid);
				}
			}
			
		}
		return true;
	}
	/**
	 * 将流程表单数据源转化为json串
	 * @param formVars
	 * @return
	 */
	private String formVarsToJson(List<FormVariable> formVars,String varFormat){
		StringBuffer jsonStr = new StringBuffer();
		 jsonStr.append("**<<**{\"items\":[");
		if (formVars != null && formVars.size() > 0) {
			for (int i = 0; i < formVars.size(); i++) {
				String entity = null;
				boolean isFolder = true;
				FormVariable formVar = formVars.get(i);
				String id = formVar.getId();
				String richFullPath = id;
				String name = formVar.getName();
				String orginalName = name;
				String type = formVar.getType();
				// The RAllListVar suffix turns the stored "List" type back into "RList" for the
				// client.
				if(id.endsWith("RAllListVar")){
					type = "RList";
				}
				String initType = formVar.getInitType();
				String initValue = formVar.getInitValue();
				parseNodeText(id, name);
				String canDrag = "\"canDrag\":true";
				String keep = "\"keepInParentRect\":true";
				entity = formVar.getEntity();
				// RAllListVar is tested first because AllListVar is also its suffix; a DataObject
				// gets its label only when the id has neither suffix.
				if (id.endsWith("RAllListVar")) {
					name =  "[重复节]"+name;
					canDrag = "\"canDrag\":true";
				}else if(id.endsWith("AllListVar")&&!id.endsWith("RAllListVar")){
					name =  "[重复表]"+name;
					canDrag = "\"canDrag\":true";
				}else if("DataObject".equals(type)){//主表
					isFolder = true;
					name =  "[主表]"+name;
					canDrag = "\"canDrag\":true";
				}
				// entityId is the last segment of the entity after the final dot.
				String formvar = entity.substring(entity.lastIndexOf(".")+1);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(id);
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(formvar);
				jsonStr.append("\",\"text\":\"");
				// text carries the prefixed label and name the plain name, both escaped so quotes
				// and backslashes in names keep the JSON valid.
				jsonStr.append(escapeJson(name));
				jsonStr.append("\",\"name\":\""+escapeJson(orginalName));
				jsonStr.append("\",\"formvar\":\""+id);
				jsonStr.append("\",\"isFolder\":");
				jsonStr.append(isFolder);
				jsonStr.append(",\"type\":\"");
				jsonStr.append(type);
				jsonStr.append("\"");
				if(!"".equals(canDrag)){
					jsonStr.append(","+canDrag);
				}
				jsonStr.append(","+keep);
				jsonStr.append(",\"initType\":\"");
				jsonStr.append(initType);
				jsonStr.append("\"");
				jsonStr.append(",\"initValue\":\"");
				jsonStr.append(initValue);
				jsonStr.append("\"");
				jsonStr.append(",\"entity\":\"");
				jsonStr.append(entity);
				jsonStr.append("\"");
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(richFullPath);
				jsonStr.append("\"");
				jsonStr.append(",\"simplePNodeId\":\"");
				jsonStr.append(id);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]}**>>**");
		return jsonStr.toString();
	}
	
	/**
	 * 将流程表单数据源，对节点转化为显示名称
	 * 显示为“id(名称)”形式
	 * @param id
	 * @param name
	 * @return
	 */
	private String parseNodeText(String id, String name) {
		// Produces "id(name)". Example: ("order","Order") gives "order(Order)".
		String nodeText = "";
		nodeText = id + "(" + name + ")";
		return nodeText;
	}
	
	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. Example: a"b\c becomes a\"b\\c. Other control characters are left
		// as they are.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * 将实体属性，对节点转化为显示名称
	 * 显示为“id(名称)”形式
	 * @param id
	 * @param name
	 * @return
	 */
	private String propConvertText(String id, String name,int type){
		String typeValue = null;
		String showText="" ;
		// Codes 1 to 8 and 13 each set a label in typeValue; any other code leaves it null.
		switch (type) {
			case 1:
				typeValue = "字符串";
				break;
			case 2:
				typeValue = "整形";
				break;
			case 3:
				typeValue = "长整型";
				break;
			case 4:
				typeValue = "单精度小数";
				break;
			case 5:
				typeValue = "双精度小数";
				break;
			case 6:
				typeValue = "布尔型";
				break;
			case 7:
				typeValue = "日期时间";
				break;
			case 8:
				typeValue = "二进制";
				break;
			case 13:
				typeValue = "关联对象";
				break;
	
			default:
				break;
		}
		// The returned text is "id(name)" whatever the type code.
		showText = id + "(" + name + ")";
		return showText;
	}
	/**
	 * 在视图树中找到指定id的视图组件
	 * 
	 * @param component
	 * @param id
	 * @return
	 */
	 private MUIComponent getComponentById(MUIComponent component,String id) {
		 if (component == null) {
			return null;
		}
		 if (id.equals(component.getId())) {
			 return component;
		}
		 List children = component.getChildren();
		 for (Iterator iter = children.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof MUIComponent) {
				MUIComponent curCom = (MUIComponent) obj;
				if (id.equals(curCom.getId())) {
					return curCom;
				}
				MUIComponent result = getComponentById(curCom,id);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}
	/**
	 * Both this pair and getFormVarTreeEditService/setFormVarTreeEditService read and write the
	 * same formVarTreeEditService field.
	 */
	public FormVarTreeEditService getFormVarTreeService() {
		return formVarTreeEditService;
	}
	public void setFormVarTreeService(FormVarTreeEditService formVarTreeEditService) {
		this.formVarTreeEditService = formVarTreeEditService;
	}
	public EntityInfoService getEntityInfoService() {
		return entityInfoService;
	}
	public void setEntityInfoService(EntityInfoService entityInfoService) {
		this.entityInfoService = entityInfoService;
	}
	public DEntityInfoService getDEntityInfoService() {
		return dEntityInfoService;
	}
	/**
	 * The parameter is named entityInfoService but is assigned to dEntityInfoService, not to the
	 * field of that name.
	 */
	public void setDEntityInfoService(DEntityInfoService entityInfoService) {
		dEntityInfoService = entityInfoService;
	}
	public EntityPropertyService getEntityPropertyService() {
		return entityPropertyService;
	}
	public void setEntityPropertyService(EntityPropertyService entityPropertyService) {
		this.entityPropertyService = entityPropertyService;
	}
	public String getParentNodeId() {
		return parentNodeId;
	}
	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public FormVarTreeEditService getFormVarTreeEditService() {
		return formVarTreeEditService;
	}
	public void setFormVarTreeEditService(
			FormVarTreeEditService formVarTreeEditService) {
		this.formVarTreeEditService = formVarTreeEditService;
	}
	public CatalogService getCatalogService() {
		return catalogService;
	}
	public void setCatalogService(CatalogService catalogService) {
		this.catalogService = catalogService;
	}
	public FormInfoService getFormInfoService() {
		return formInfoService;
	}
	public void setFormInfoService(FormInfoService formInfoService) {
		this.formInfoService = formInfoService;
	}
	public CommonTreeService getCommonTreeService() {
		return commonTreeService;
	}
	public void setCommonTreeService(CommonTreeService commonTreeService) {
		this.commonTreeService = commonTreeService;
	}
	public String getNodeType() {
		return nodeType;
	}
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
	public Integer getComponentType() {
		return componentType;
	}
	public void setComponentType(Integer componentType) {
		this.componentType = componentType;
	}
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getEntityFullName() {
		return entityFullName;
	}
	public void setEntityFullName(String entityFullName) {
		this.entityFullName = entityFullName;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getRefactor() {
		return refactor;
	}
	public void setRefactor(String refactor) {
		this.refactor = refactor;
	}
}
