/*
 * Serves the data behind a lazily loaded tree in the browser, written straight to the HTTP
 * response as JSON. getCommonTree lists catalog entries from CatalogService, starting with the
 * "root" catalog when the requested node is "0" and otherwise the children of that node, and marks
 * which ones can be expanded. A development-tree path reads a posted currentNode, walks the
 * MBIRoot module hierarchy by dotted entityPath, and for composite nodes asks DCatalogService for
 * forms, logic nodes or business objects depending on componentType. The convert* helpers
 * hand-build item lists between CommonUtil's tree start and end markers, sharing request state
 * through instance fields.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.develop.catalog.service.DCatalogService;
import com.gallarel.form.admin.foundation.service.CommonTreeService;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.IBaseInfoModel;
import com.alnerex.designer.project.model.MBIRoot;
import com.alnerex.designer.project.model.Module;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope means each lookup of this bean yields a new instance, so the request-derived
 * fields below belong to that instance only.
 */
@Controller
@Scope("prototype")
public class Html5CommonTreeAction extends BaseAction {

	@Resource
	CommonTreeService commonTreeService;

	@Resource
	CatalogService catalogService;

	@Resource
	DCatalogService dCatalogService;

	/**
	 * Node kind shared across methods: set from the nodeType parameter, from the posted
	 * currentNode, and overwritten by convertModule2Json while it emits children.
	 */
	private int type;

	private String entityId;

	private String parentNodeId;

	private String parentId;

	private String entityFullName;

	/**
	 * Selects what getDevelopmentTree loads under a composite node (14, 15 or 16); also exposed to
	 * the page by loadCommonTreePage.
	 */
	private Integer componentType;

	private String id;

	private String refactor; // 是否执行重构操作

	/**
	 * Dotted module path such as "a.b.Comp"; the module tree is resolved from it and child paths
	 * are built by appending ".name".
	 */
	private String entityPath;

	/**
	 * 加载通用树页面
	 */
	public String loadCommonTreePage() {
		// The page reads componentType from the request attribute, so the parameter bound to the
		// field is passed through unchanged.
		request.setAttribute("componentType", componentType);
		return "loadCommonTreePage";
	}

	/**
	 * 获取左树当前节点的数据
	 * 
	 * @return
	 */
	public String getCommonTree() {
		// Global catalogs are included by default and excluded only when the current phase is 1 or
		// 4.
		boolean isNeedCommon = true; // 是否需要全局目录集合
		String nodeId = request.getParameter("root");
		String nodeType = request.getParameter("nodeType");
		// nodeType is optional; when absent, type keeps whatever value was bound earlier, which is
		// then passed as the filter to the catalog lookups.
		if (nodeType != null && !"".equals(nodeType)) {
			type = Integer.parseInt(nodeType);
		}
		List<Map> listAll = new ArrayList<Map>();
		List<CatalogInfo> list = new ArrayList<CatalogInfo>();

		int curPhase = CommonUtil.getCurPhase();
		if (curPhase == 1 || curPhase == 4) {
			isNeedCommon = false;
		}

		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Node id "0" is the client's request for the top level, answered by the single catalog
		// whose uuid is "root" instead of a child list.
		if (nodeId == "0" || "0".equals(nodeId)) {
			CatalogInfo catalogInfo = catalogService.getCatalogByUuid("root"); // 先加载根节点
			list.add(catalogInfo);
		} else {
			list = catalogService.getSubCatalogListByParentUuid(nodeId,
					isNeedCommon, type); // 将文件夹和服务加载到树上
		}

		// Each catalog becomes a jstree-style node map; the whole list is serialized once with
		// JSONArray after the loop.
		for (CatalogInfo node : list) { // 遍历
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			jsonMap.put("id", node.getUuid());
			jsonMap.put("text", node.getName());
			jsonMap.put("icon", "jstree-node-offline"); // 树节点的class对应的样式
			jsonMap.put("type", node.getType());
			jsonMap.put("mid", node.getMid());
			jsonMap.put("comType", node.getComType());
			jsonMap.put("tenantId", node.getTenantId());
			jsonMap.put("isFolder", false);
			// One extra service call per listed node, made only to learn whether it has children
			// so the client can show an expand arrow.
			List<CatalogInfo> list2 = catalogService
					.getSubCatalogListByParentUuid(node.getUuid(), isNeedCommon,
							type);
			if (!list2.isEmpty()) {
				jsonMap.put("children", true);
			}
			// Type 2 nodes are forced non-expandable even if the lookup above found children,
			// because this check runs after it and overwrites the flag.
			if (node.getType() == 2) {
				jsonMap.put("children", false);
			}

			Map<String, Boolean> stateMap = new HashMap<String, Boolean>();
			stateMap.put("opened", false); // 是否开启节点
			stateMap.put("disabled", false); // 是否禁用节点
			stateMap.put("selected", false); // 是否选中节点
			jsonMap.put("state", stateMap);
			listAll.add(jsonMap);
		}
		JSONArray jsonArray = JSONArray.fromObject(listAll);
		writer.write("" + jsonArray);
		writer.close();
		// Returns null since the JSON has already been written to the response.
		return null;
	}

	/**
	 * 开发组件确定左树内容方法
	 * 
	 * @throws Exception
	 */
	private void getDevelopmentTree(int componentType,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter writer = null;
		String data = request.getParameter("data");
		JSONObject currentObj = null;
		JSONObject object = null;
		// Without a data parameter nothing is written at all, not even an empty list.
		if (data != null) {
			writer = response.getWriter();
			object = JSONObject.fromObject(data);
			if (object.has("currentNode")) {
				currentObj = object.getJSONObject("currentNode");
				if (currentObj != null) {
					entityId = currentObj.getString("entityId");
					id = currentObj.getString("id");
					type = currentObj.getInt("type");
					if (currentObj.has("entityPath"))
						entityPath = currentObj.getString("entityPath");
					// parentId is read only for types 2 through 8; other node types need not carry
					// it.
					if (1 < type && type < 9) {
						parentId = currentObj.getString("parentId");
					}

				}
			}
			String actionType = request.getParameter("actionType");
			// Only the "loadchildren" action produces output; any other actionType falls through
			// silently.
			if (actionType != null && actionType.trim().equals("loadchildren")) {
				MBIRoot root = MBIRoot.getInstance();
				// The synthetic "RootTreeNode" entity yields the root plus its first-level modules
				// in one response, so the client need not request them separately.
				if (entityId != null && entityId.trim().equals("RootTreeNode")) {
					String rootNodeJson = convertRootJson(root);
					writer.write(rootNodeJson);
				} else {
					Module subCatalog = null;
					String nodeJson = null;

					// Type 1 nodes are modules: their entityPath is resolved in MBIRoot and their
					// children listed with paths extended by the child name.
					if (type == 1) {
						subCatalog = root.getModuleByPath(entityPath);
						IBaseInfoModel[] nodeList = subCatalog.getChildren();
						nodeJson = convertModule2Json(nodeList, entityPath);

						writer.write(nodeJson);
					} else if (type == 2) {
						// 开发组件的位置处理
						String preSubEntityPath = "";
						// A composite's parent module is its path minus the last segment, e.g.
						// "a.b.Comp" gives module "a.b", and the composite is then looked up in it
						// by id; entityPath must contain at least one dot.
						int lastIndex = entityPath.lastIndexOf(".");
						preSubEntityPath = entityPath.substring(0, lastIndex);
						Module module = root.getModuleByPath(preSubEntityPath);
						CompositeInfo compInfo = (CompositeInfo) module
								.getChildrenByName(id);

						if (14 == componentType) {
							List<CatalogInfo> formList = dCatalogService
									.getFormListByModule(compInfo);
							nodeJson = convertCompList2Json(formList);
							writer.write(nodeJson);
						} else if (15 == componentType) {
							List<CatalogInfo> logicList = dCatalogService
									.getLogicNodes(compInfo);
							// Logic nodes are converted only when the list is non-empty; otherwise
							// nodeJson keeps its initial null.
							if (logicList != null && logicList.size() > 0) {
								nodeJson = convertLogicService2Json(logicList);
							}
							writer.write(nodeJson);
						} else if (16 == componentType) {
							List<CatalogInfo> objs = dCatalogService
									.getBObjectListByModulePath(compInfo, false);
							nodeJson = convertCompList2Json(objs);
							writer.write(nodeJson);
						} 
					}
				}
			}
		}
	}

	/**
	 * Builds {"items":[...]} for catalog nodes, deriving proEntityType per node: type 15 uses
	 * entityFullName trimmed plus mid, type 16 uses subItems or, when that is blank, the full name
	 * from CommonTreeService. For any other type proEntityType stays null and appears as the
	 * quoted text "null", since values are appended as-is.
	 */
	private String catalogListToJson(List<CatalogInfo> catalogNodes,
			boolean isFolder, boolean isRefactor) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				boolean folderCanOpen = isFolder;
				String proEntityType = null;
				CatalogInfo cata = catalogNodes.get(i);
				String mid = cata.getMid();
				String tenantId = cata.getTenantId();
				int nodeType = cata.getType();
				if (nodeType == 15) {
					proEntityType = entityFullName.trim() + mid;
				}
				if (nodeType == 16) {
					proEntityType = cata.getSubItems();
					if (proEntityType == null
							|| proEntityType.trim().length() == 0)
						proEntityType = commonTreeService.getEntityFullName(
								mid, tenantId);
				}
				// With isRefactor set, type 2 nodes are sent as non-folders so the client cannot
				// expand them.
				if ((nodeType == 2) && isRefactor) { // 如果是树节点且为重构接口，则不可展开
					folderCanOpen = false;
				}
				// Commas go before every item after the first, so an empty list still produces a
				// valid "[]".
				if (i != 0) {
					jsonStr.append(",");
				}

				jsonStr.append("{\"id\":\"");
				jsonStr.append(mid);
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getName());
				jsonStr.append("\",\"isFolder\":" + folderCanOpen);
				jsonStr.append(",\"type\":");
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
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}

	/**
	 * Strips the first segment of the full ancestor path. Example: entity "Order" under a parent
	 * with mid "sales" (type 1) whose parent is "root" (type 0) gives "root.sales.Order", returned
	 * as "sales.Order".
	 */
	private String getEntityFullPath(String parentId, String entityName) {
		String pathName = getAllPath(parentId, entityName);
		int firstPointIndex = pathName.indexOf(".");
		return pathName.substring(firstPointIndex + 1);
	}

	/**
	 * Recursively prefixes each ancestor's mid, stopping at a catalog with type 0 or less, or at
	 * one whose mid is "commonservice". That case adds "commonservice" a second time, e.g.
	 * "commonservice.Order" becomes "commonservice.commonservice.Order", so getEntityFullPath
	 * still returns "commonservice.Order" after dropping the first segment.
	 */
	private String getAllPath(String parentId, String entityName) {
		CatalogInfo catalogNode = catalogService.getCatalogByUuid(parentId);
		String nodeId = catalogNode.getMid();
		entityName = nodeId + "." + entityName;
		int type = catalogNode.getType();
		if (type > 0) {
			String pid = null;

			if ("commonservice".equals(nodeId)) {
				entityName = "commonservice" + "." + entityName;
			} else {
				pid = catalogNode.getParentUuid();
				entityName = getAllPath(pid, entityName);
			}

		}
		return entityName.trim();
	}

	/**
	 * Emits the root as an already loaded, opened folder of type 0 with its modules embedded as
	 * children, so expanding it needs no further request.
	 */
	private String convertRootJson(MBIRoot root) {
		StringBuffer rootJsonBuf = new StringBuffer();
		List<Module> modules = null;
		String modulArrayStr = null;

		modules = root.getModules();
		modulArrayStr = this.convertRootSubList2Array(modules);
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if (root != null) {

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
	 * Each module gets type 1 and entityPath equal to its name, which is exactly what the type 1
	 * branch of getDevelopmentTree expects when the client later loads its children.
	 */
	private String convertRootSubList2Array(List<Module> modules) {
		StringBuffer jsonStr = new StringBuffer();

		jsonStr.append("[");
		int mLength = modules.size();
		int type = 1;
		if (modules != null && mLength > 0) {
			Module module = null;

			for (int i = 0; i < mLength; i++) {
				module = modules.get(i);
				if (i != 0) {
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
	 * Element type 2 children are emitted as modules (type 1) and element type 8 as composites
	 * (type 2); both are folders. Other element types produce no item, yet a comma has already
	 * been added for them when they are not first.
	 */
	private String convertModule2Json(IBaseInfoModel[] children,
			String entityPath) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		int cLength = children.length;
		if (children != null && cLength > 0) {
			IBaseInfoModel module = null;
			Module subCatalog = null;
			CompositeInfo subModule = null;
			int elementType = 0;
			for (int i = 0; i < cLength; i++) {
				module = children[i];
				elementType = module.getElementType();
				if (i != 0) {
					jsonStr.append(",");
				}
				if (elementType == 2) {
					// This assigns the shared field, not a local, so after the call type holds the
					// kind of the last module or composite emitted.
					type = 1;
					subCatalog = (Module) module;

					jsonStr.append("{\"id\":\"");
					jsonStr.append(subCatalog.getName());
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(subCatalog.getFileFullName());
					jsonStr.append("\",\"entityPath\":\"");
					jsonStr
							.append(entityPath + "." + subCatalog.getName());
					jsonStr.append("\",\"text\":\"");
					jsonStr.append(subCatalog.getDisplayName());
					jsonStr.append("\",\"type\":");
					jsonStr.append(type);
					jsonStr.append(",\"isFolder\":true");
					jsonStr.append("}");
				} else if (elementType == 8) {
					type = 2;
					subModule = (CompositeInfo) module;

					jsonStr.append("{\"id\":\"");
					jsonStr.append(subModule.getName());
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(subModule.getFileFullName());
					jsonStr.append("\",\"entityPath\":\"");
					jsonStr.append(entityPath + "."
							+ subModule.getName());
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
	 * Every logic node is sent as a non-folder of type 15, using mid for both id and entityId and
	 * subItems as proEntityType.
	 */
	private String convertLogicService2Json(List<CatalogInfo> logicList) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (logicList != null) {
			CatalogInfo logicNode = null;
			String proEntity;
			int cSize = logicList.size();
			for (int i = 0; i < cSize; i++) {
				logicNode = logicList.get(i);
				proEntity = logicNode.getSubItems();
				if (i != 0) {
					jsonStr.append(",");
				}

				jsonStr.append("{\"id\":\"");
				jsonStr.append(logicNode.getMid());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(logicNode.getMid());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(logicNode.getName());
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
	 * Items carry id, text and type only; proEntityType and comType are added just for type 16
	 * entries.
	 */
	private String convertCompList2Json(List<CatalogInfo> catalogNodes) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {

				CatalogInfo cata = catalogNodes.get(i);
				int nodeType = cata.getType();

				if (i != 0) {
					jsonStr.append(",");
				}

				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getName());
				jsonStr.append("\",\"isFolder\":false,\"type\":");
				jsonStr.append(nodeType);
				if (nodeType == 16) {
					jsonStr.append(",");
					jsonStr.append("\"proEntityType\":\"");
					jsonStr.append(cata.getSubItems());
					jsonStr.append("\",\"comType\":\"");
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

	/**
	 * Accessors for the injected services and request fields; the setters write the same fields
	 * that the tree-loading methods read and overwrite.
	 */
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

	/**
	 * The parameter name differs from the field, so the assignment targets dCatalogService
	 * directly without this.
	 */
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
