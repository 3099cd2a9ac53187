/*
 * Answers tree-widget requests with JSON node lists, picking the source by the phase from
 * CommonUtil.getCurPhase: in phase 2 the project model under MBIRoot, otherwise catalog records
 * from CommonTreeService and CatalogService. Both paths parse the clicked node from the request's
 * "data" JSON into instance fields. They act only when actionType is "loadchildren", and they
 * write the JSON straight to the response, so these fields carry per-request state. Every node
 * list is wrapped in CommonUtil's tree start and end strings.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormTreeUtil;
import com.gallarel.form.admin.develop.catalog.service.DCatalogService;
import com.gallarel.form.admin.foundation.service.CommonTreeService;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.IBaseInfoModel;
import com.alnerex.designer.project.model.MBIRoot;
import com.alnerex.designer.project.model.Module;

import java.io.PrintWriter;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class CommonTreeAction extends BaseAction {
	@Resource
	CommonTreeService commonTreeService;
	@Resource
	CatalogService catalogService;
	@Resource
	DCatalogService dCatalogService;
	/**
	 * Type of the clicked node, read from the request JSON. It selects the branch in both tree
	 * paths, and convertModule2Json also overwrites it.
	 */
	private int type;
	private String entityId;
	private String parentNodeId;
	private String parentId;
	private String entityFullName;
	/**
	 * Held as an Integer but unboxed when passed to getDevelopmentTree, so it must be set before a
	 * phase 2 request or the call throws.
	 */
	private Integer componentType;
	private String id;
	/**
	 * Only the exact text "true" turns on refactor mode, which makes catalog entries of type 2
	 * non-expandable.
	 */
	private String refactor;
	/**
	 * Dotted module path of the clicked node in the development tree, for example "a.b" for module
	 * b inside module a.
	 */
	private String entityPath;
	
	/**
	 * Exposes componentType to the page as a request attribute before naming the view.
	 */
	public String loadCommonTreePage() {
		request.setAttribute("componentType", componentType);
		return "loadCommonTreePage";
	}
	
	public String getCommonTree() {
		try {
			int phase = CommonUtil.getCurPhase();
			if(phase==2){
				getDevelopmentTree(this.componentType,request,response);
			}else{
				boolean isNeedCommon = true;
				String data = request.getParameter("data");
				if(data != null) {
					PrintWriter writer = response.getWriter();
					JSONObject jsonObject = null;
					// currentNode describes the node being expanded: its entityId, id and type
					// drive the rest, and parentId is read only for types 4 through 8.
					jsonObject = JSONObject.fromObject(data); 
					if(jsonObject.has("currentNode")) {
						JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
						if(currentNodeData != null) {
							entityId = currentNodeData.getString("entityId");
							parentNodeId = currentNodeData.getString("id");
							type = currentNodeData.getInt("type");
							if(3<type && type<9) {
								parentId = currentNodeData.getString("parentId");
							}
						}
					}
					String actionType = request.getParameter("actionType");
					if(actionType != null && actionType.trim().equals("loadchildren")) {
						// RootTreeNode marks the first request, so the reply is the root catalog
						// record with its sub-catalogs attached by FormTreeUtil.
						if(entityId != null && entityId.trim().equals("RootTreeNode")){
							List<CatalogInfo> subList = null;
							CatalogInfo rootInfo = commonTreeService.getCatalogByUuid("root");
							// In phase 1, common catalogs are left out of the sub-catalog query.
							if(CommonUtil.getCurPhase() == 1) {
								isNeedCommon = false;
							}
							subList = catalogService.getSubCatalogByUuid(rootInfo.getUuid(), type, isNeedCommon);
							String rootJsonString = FormTreeUtil.parseRoot2Json(rootInfo, subList);
							writer.write(rootJsonString);
						}else {
							String jsonNodes = null;
							boolean isRefactor = "true".equals(refactor);
							if(type == 0) {
								if(CommonUtil.getCurPhase()==1){
									isNeedCommon = false;
								}
								List<CatalogInfo> cataList = catalogService.getSubCatalogByUuid(entityId, type, isNeedCommon,null);
								jsonNodes = catalogListToJson(cataList,true,isRefactor);
								writer.write(jsonNodes);
							}else if(type == 2) {
								// Here the component kind comes from the request parameter, not
								// from the componentType field. A missing or empty value becomes
								// -1, and a non-numeric one throws into the error result.
								String componentType = request.getParameter("componentType");
								int cType = -1;
								if(componentType != null && componentType.length()>0) {
									cType = Integer.parseInt(componentType.trim());
								}
								List<CatalogInfo> cataList = commonTreeService.getComponentList(entityId,cType);
								// entityFullName must be ready before catalogListToJson, which
								// prefixes it to the mid of each type 15 entry. Kind 16 lists skip
								// this lookup.
								if(cType!=16)
									entityFullName = getEntityFullPath(entityId,"");
								// Component entries are leaves, so isFolder is false and refactor
								// mode does not apply.
								jsonNodes = catalogListToJson(cataList,false,false);
								writer.write(jsonNodes);
							}else{
								List<CatalogInfo> cataList = commonTreeService.getSubCatalogList(entityId);
								jsonNodes = catalogListToJson(cataList,true,isRefactor);
								writer.write(jsonNodes);
							}
						}
					}
				}
			}
		}catch(Exception e) {
			// Any exception raised above is stored under the "exception" attribute and sent to the
			// error result.
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		// Null result, since the JSON has already been written to the response.
		return null;
	}
	
	/**
	 * Parses the clicked node like the catalog path, but also keeps id and the optional
	 * entityPath, and reads parentId for types 2 through 8. A root request returns every top-level
	 * module inline. Type 1 expands a module, and type 2 lists one component's contents according
	 * to componentType 14, 15 or 16. Other cases write nothing.
	 */
	private void getDevelopmentTree(int componentType,HttpServletRequest request,HttpServletResponse response) throws Exception{
		PrintWriter writer = null;
		String data = request.getParameter("data");
		if(data != null) {
			writer = response.getWriter();
			JSONObject jsonObject = null;
			jsonObject = JSONObject.fromObject(data); 
			if(jsonObject.has("currentNode")) {
				JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
				if(currentNodeData != null) {
					entityId = currentNodeData.getString("entityId");
					id = currentNodeData.getString("id");
					type = currentNodeData.getInt("type");
					if(currentNodeData.has("entityPath")){
						entityPath = currentNodeData.getString("entityPath");
					}
					if(1<type && type<9) {
						parentId = currentNodeData.getString("parentId");
					}
				}
			}
			String actionType = request.getParameter("actionType");
			if(actionType != null && actionType.trim().equals("loadchildren")) {
				MBIRoot root = MBIRoot.getInstance();
				if(entityId != null && entityId.trim().equals("RootTreeNode")){
					String rootNodeJson = convertRootJson(root);
					writer.write(rootNodeJson);
				}else {
					Module subCatalog = null;
					String nodeJson = null;
					if (type == 1) {
						// The module is located by entityPath, which convertRootSubList2Array or
						// convertModule2Json wrote into the node.
						subCatalog = root.getModuleByPath(entityPath);
						IBaseInfoModel[] nodeList = subCatalog.getChildren();
						nodeJson = convertModule2Json(nodeList,entityPath);
						writer.write(nodeJson);
					}else if (type == 2) {
						String preSubEntityPath = "";
						// A component's entityPath ends with its own name, so cutting at the last
						// dot gives its module: "a.b.comp" becomes "a.b", and id then finds the
						// component there. A path without a dot makes substring throw.
						int lastIndex = entityPath.lastIndexOf(".");
						preSubEntityPath = entityPath.substring(0, lastIndex);
						Module module = root.getModuleByPath(preSubEntityPath);
						CompositeInfo compInfo = (CompositeInfo)module.getChildrenByName(id);
						if(14 == componentType ) {
							List<CatalogInfo> formList = dCatalogService.getFormListByModule(compInfo);
							nodeJson = convertCompList2Json(formList);
							writer.write(nodeJson);
						}else if(15 == componentType) {
							List<CatalogInfo> logicList = dCatalogService.getLogicNodes(compInfo);
							if(logicList != null && logicList.size()>0) {
								nodeJson = convertLogicService2Json(logicList);
							}else {
								// An empty or missing logic list still writes a tree with no
								// items.
								nodeJson = convertLogicService2Json(null);
							}
							writer.write(nodeJson);
						}else if(16 == componentType) {
							List<CatalogInfo> objs = dCatalogService.getBObjectListByModulePath(compInfo,false);
							nodeJson = convertCompList2Json(objs);
							writer.write(nodeJson);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Serializes catalog records for the catalog path. isFolder sets whether entries expand,
	 * except that refactor mode turns type 2 entries into leaves. proEntityType is built only for
	 * types 15 and 16. For other types, StringBuffer appends the null reference as the text
	 * "null". Null entries are skipped.
	 */
	private String catalogListToJson(List<CatalogInfo> catalogNodes,boolean isFolder,boolean isRefactor) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if(catalogNodes != null && catalogNodes.size() > 0) {
			for(int i = 0; i <  catalogNodes.size(); i++){
				boolean folderCanOpen = isFolder;
				String proEntityType = null;
				CatalogInfo cata = catalogNodes.get(i);
				if(cata != null) {
					String mid = cata.getMid();
					String tenantId = cata.getTenantId();
					int nodeType = cata.getType();
					// With entityFullName "mod.comp." and mid "svc", this yields "mod.comp.svc".
					if(nodeType == 15) {
						proEntityType = entityFullName.trim()+mid;
					}if(nodeType == 16) {
						// Stored subItems win, and the service lookup by mid and tenant runs only
						// when they are null or blank.
						proEntityType = cata.getSubItems();
						if(proEntityType==null || proEntityType.trim().length()==0){
							proEntityType = commonTreeService.getEntityFullName(mid, tenantId);
						}
					}
					if(nodeType == 2 && isRefactor)
						folderCanOpen = false;
					if(i!=0)
						jsonStr.append(",");
					jsonStr.append("{\"id\":\"");
					jsonStr.append(mid);
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(cata.getUuid());
					jsonStr.append("\",\"text\":\"");
					// Only the name passes through escapeJava, so quotes or backslashes in it
					// cannot end the JSON string early; the other values are written as they are.
					jsonStr.append(StringEscapeUtils.escapeJava(cata.getName()));
					jsonStr.append("\",\"isFolder\":"+folderCanOpen+",\"type\":");
					jsonStr.append(cata.getType());
					jsonStr.append(",\"tenantId\":\"");
					jsonStr.append(tenantId);
					jsonStr.append("\"");
					jsonStr.append(",\"proEntityType\":\"");
					jsonStr.append(proEntityType);
					jsonStr.append("\"");
					jsonStr.append(",\"comType\":\"");
					jsonStr.append(cata.getComType());
					jsonStr.append("\"");
					jsonStr.append("}");					
				}
			}
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}

	/**
	 * Drops the first segment of the dotted chain from getAllPath. For component "comp" under
	 * module "mod" under a root of type 0, getAllPath gives "root.mod.comp." and this returns
	 * "mod.comp.", whose trailing dot lets callers append a child mid directly.
	 */
	private String getEntityFullPath(String parentId,String entityName) {
		String pathName = getAllPath(parentId,entityName);
		int firstPointIndex = pathName.indexOf(".");
		return pathName.substring(firstPointIndex+1);
	}
	
	/**
	 * Walks up from the record with uuid parentId, prepending each mid and a dot, and stops after
	 * including a record of type 0 or less. A record with mid "commonservice" also stops the walk
	 * but gets a second "commonservice." prefix, so after getEntityFullPath removes the first
	 * segment the path still begins with "commonservice.". Each level costs one catalog lookup.
	 */
	private String getAllPath(String parentId,String entityName) {
		CatalogInfo catalogNode = catalogService.getCatalogByUuid(parentId);
		String nodeId = catalogNode.getMid();
		entityName = nodeId+"."+entityName;
		int type = catalogNode.getType();
		if(type > 0) {
			String pid = null;
			if("commonservice".equals(nodeId)) { // 公共服务模块特殊处理
				entityName = "commonservice."+entityName;
			}else {
				pid = catalogNode.getParentUuid();
				entityName = getAllPath(pid,entityName);
			}
		}
		return entityName.trim();
	}
	
	/**
	 * Builds one root item that already holds its modules as children and is marked loaded, so the
	 * client gets the first level in a single reply.
	 */
	private String convertRootJson(MBIRoot root) {
		StringBuffer rootJsonBuf = new StringBuffer();
		List<Module> modules = null;
		String modulArrayStr = null;
		modules = root.getModules();
		modulArrayStr = convertRootSubList2Array(modules);
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if(root != null) {			
			rootJsonBuf.append("{\"id\":\"");
			rootJsonBuf.append(root.getName());
			rootJsonBuf.append("\",\"entityId\":\"");
			rootJsonBuf.append(root.getFileFullName());
			rootJsonBuf.append("\",\"text\":\"");
			rootJsonBuf.append(root.getDisplayName());
			rootJsonBuf.append("\",\"isFolder\":true");			
			rootJsonBuf.append(",\"type\":0");
			rootJsonBuf.append(",\"loaded\":true");
			rootJsonBuf.append(",\"_isOpen_MTree0_DS\":true");
			rootJsonBuf.append(",\"children\":");
			rootJsonBuf.append(modulArrayStr);
			rootJsonBuf.append("}");
		}
		rootJsonBuf.append("]}");
		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());
		return rootJsonBuf.toString();
	}
	
	/**
	 * Top-level modules become folder entries of type 1 whose entityPath is just the module name,
	 * which convertModule2Json later extends.
	 */
	private String convertRootSubList2Array(List<Module> modules) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		int mLength = modules.size();
		int type = 1; //文件夹
		if(modules != null && mLength > 0) {			
			Module module = null;			
			for(int i = 0; i <  mLength; i++){
				module = modules.get(i);
				if(i!=0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(module.getName());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(module.getFileFullName());
				jsonStr.append("\",\"entityPath\":\"");
				jsonStr.append(module.getName());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(module.getDisplayName());
				jsonStr.append("\",\"type\":");
				jsonStr.append(type);
				jsonStr.append(",\"isFolder\":true");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]");
		return jsonStr.toString();
	}
	
	/**
	 * Children of element type 2 become folders of type 1, and those of element type 8 become
	 * components of type 2. Each gets entityPath extended by its name, so "a" plus "b" gives
	 * "a.b". These assignments write the action's type field, not a local.
	 */
	private String convertModule2Json(IBaseInfoModel[] children,String entityPath) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		int cLength = children.length ;
		if(children != null && cLength > 0) {
			IBaseInfoModel module = null;
			Module subCatalog = null;
			CompositeInfo subModule = null;
			for(int i = 0; i <  cLength; i++){
				module = children[i];
				int elementType = module.getElementType();
				if(i!=0) {
					jsonStr.append(",");
				}
				if(elementType == 2) { //目录
					type = 1; //文件夹
					subCatalog = (Module)module;
					jsonStr.append("{\"id\":\"");
					jsonStr.append(subCatalog.getName());
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(subCatalog.getFileFullName());
					jsonStr.append("\",\"entityPath\":\"");
					jsonStr.append(entityPath+"."+subCatalog.getName());
					jsonStr.append("\",\"text\":\"");
					jsonStr.append(subCatalog.getDisplayName());
					jsonStr.append("\",\"type\":");
					jsonStr.append(type);
					jsonStr.append(",\"isFolder\":true");
					jsonStr.append("}");
				}else  if (elementType == 8){ //组件
					type = 2; //组件
					subModule = (CompositeInfo)module;
					jsonStr.append("{\"id\":\"");
					jsonStr.append(subModule.getName());
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(subModule.getFileFullName());
					jsonStr.append("\",\"entityPath\":\"");
					jsonStr.append(entityPath+"."+subModule.getName());
					jsonStr.append("\",\"text\":\"");
					jsonStr.append(subModule.getDisplayName());
					jsonStr.append("\",\"type\":");
					jsonStr.append(type);
					jsonStr.append(",\"isFolder\":true");
					jsonStr.append("}");
				}
			}			
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}
	
	/**
	 * Each logic node becomes a leaf of type 15, using its mid as both id and entityId and its
	 * subItems as proEntityType. A null list gives an empty items array.
	 */
	private String convertLogicService2Json(List<CatalogInfo> logicList) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if(logicList != null){
			CatalogInfo logicNode = null;
			int cSize = logicList.size();
			for(int i = 0; i < cSize; i++) {
				logicNode = logicList.get(i);
				String proEntity = logicNode.getSubItems();
				if(i!=0)
					jsonStr.append(",");
				jsonStr.append("{\"id\":\"");
				jsonStr.append(logicNode.getMid());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(logicNode.getMid());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(StringEscapeUtils.escapeJava(logicNode.getName()));
				jsonStr.append("\",\"type\":");
				jsonStr.append(15);
				jsonStr.append(",\"isFolder\":false");
				jsonStr.append(",\"proEntityType\":\"");
				jsonStr.append(proEntity);
				jsonStr.append("\"");
				jsonStr.append(",\"comType\":\"");
				jsonStr.append(logicNode.getComType());
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}
	
	/**
	 * Writes leaf entries without entityId. Only type 16 entries also carry proEntityType, from
	 * subItems, and comType.
	 */
	private String convertCompList2Json(List<CatalogInfo> catalogNodes) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if(catalogNodes != null && catalogNodes.size() > 0) {
			for(int i = 0; i <  catalogNodes.size(); i++){
				CatalogInfo cata = catalogNodes.get(i);
				int nodeType = cata.getType();
				if(i!=0)
					jsonStr.append(",");
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(StringEscapeUtils.escapeJava(cata.getName()));
				jsonStr.append("\",\"isFolder\":false");					
				jsonStr.append(",\"type\":");
				jsonStr.append(nodeType);
				if(nodeType == 16) { //直接业务对象需要添加全路径属性
					jsonStr.append(",\"proEntityType\":\"");
					jsonStr.append(cata.getSubItems());
					jsonStr.append("\"");
					jsonStr.append(",\"comType\":\"");
					jsonStr.append(cata.getComType());
					jsonStr.append("\"");
				}
				jsonStr.append("}");
			}
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}
	
	public CommonTreeService getCommonTreeService() {
		return commonTreeService;
	}
	public void setCommonTreeService(CommonTreeService commonTreeService) {
		this.commonTreeService = commonTreeService;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public String getParentNodeId() {
		return parentNodeId;
	}
	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public CatalogService getCatalogService() {
		return catalogService;
	}
	public void setCatalogService(CatalogService catalogService) {
		this.catalogService = catalogService;
	}

	public String getEntityFullName() {
		return entityFullName;
	}

	public void setEntityFullName(String entityFullName) {
		this.entityFullName = entityFullName;
	}

	public Integer getComponentType() {
		return componentType;
	}

	public void setComponentType(Integer componentType) {
		this.componentType = componentType;
	}

	public DCatalogService getDCatalogService() {
		return dCatalogService;
	}

	public void setDCatalogService(DCatalogService catalogService) {
		dCatalogService = catalogService;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRefactor() {
		return refactor;
	}

	public void setRefactor(String refactor) {
		this.refactor = refactor;
	}

	public String getEntityPath() {
		return entityPath;
	}

	public void setEntityPath(String entityPath) {
		this.entityPath = entityPath;
	}
}
