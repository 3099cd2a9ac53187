/*
 * Serves catalog tree data to a browser tree widget, writing JSON text straight to the response
 * and returning null so that no view is rendered. Forms and process templates each have two
 * handlers. The H5 handlers answer a jstree-style "root" parameter with a nested array. The older
 * handlers read the clicked node from a "data" JSON parameter and wrap an items object between
 * CommonUtil's tree start and end markers. The handlers share the fields id, entityId, type,
 * parentId and entityFullName. entityFullName must be set by a type-2 branch before either
 * converter meets a type-15 node.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.foundation.service.CommonTreeService;
import com.gallarel.form.admin.foundation.service.ProcessTmplService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.test.InitTestData;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Spring controller with prototype scope, so each instance has its own copy of the fields that the
 * handlers read and write. The tree handlers return null after writing, or "error" from the non-H5
 * handlers when an exception is caught.
 */
@Controller
@Scope("prototype")
public class ProcessTmplAction extends BaseAction {
	@Resource
	ProcessTmplService processTmplService;

	@Resource
	CommonTreeService commonTreeService;
	
	/**
	 * 目录服务
	 */
	@Resource
	CatalogService catalogService;

	/**
	 * Component type passed to getComponentList when the form trees list the children of a type-2
	 * node.
	 */
	private final static int formComponentType = 14;
	/**
	 * Component type passed to getComponentList when the process-template trees list the children
	 * of a type-2 node.
	 */
	private final static int componentType=17;

	
    /**
     * 目录实体FullName
     */
	private String entityFullName;
    /**
     * 当前节点ID
     */
    private String id;
    
    /**
     * 父节点ID
     */
    private String parentId;

	/**
	 * 当前目录UUID
	 */
	private String entityId;

	/**
	 * 当前目录类型ID
	 */
	int type = -1;
	
    /**
     * Process definition id that loadProcessActivitys passes to getWorkFlowActivitys.
     */
    private String processDid;

    /**
     * Takes the execution service stored under the session key "ExecutionService", loads the
     * activities for processDid and exposes them as request attribute "data". It forwards the
     * caller's iframewindowid parameter and returns the view name.
     */
    public String loadProcessActivitys() {
    	// The cast throws ClassCastException if the session holds a value of another type under
    	// this key.
    	MFExecutionService service=(MFExecutionService)request.getSession().getAttribute("ExecutionService");
    	List list = processTmplService.getWorkFlowActivitys(service, processDid);
    	request.setAttribute("data", list);
    	request.setAttribute("iframewindowid", request.getParameter("iframewindowid"));
        return "loadProcessActivitys";
    }
    
    /**
     * Returns only the view name and sets no request data.
     */
    public String loadProcessTreePage(){
	   return "loadProcessTreePage";
    }
    
    /**
     * 根据左侧目录树上的id获取下级目录或下级子组件
     */
    public String getH5FormForTree() {
		String root = request.getParameter("root");
		String userMode = CommonUtil.getFormUser();

		boolean isNeedCommon = true;
		// These locals shadow the fields of the same name, so this handler leaves the bound
		// entityId and type untouched. "root" and 0 are the values the permission-root branch
		// uses.
		String entityId = "root";
		int type = 0;

		String rootMid = MFormContext.getParameter("rootMid");
		String rootEntityId = MFormContext.getParameter("rootEntityId");

		StringBuffer str = new StringBuffer();
		if ("0".equals(root)) {
			str.append("[{");
			// The flow-design root is chosen only when both context parameters are non-blank and
			// rootMid is exactly "flowdesign". Any other combination falls back to the permission
			// root.
			if (rootEntityId != null&&rootEntityId.trim().length()>0&&rootMid != null&&rootMid.trim().length()>0&&rootMid.equals("flowdesign")) {
				// 流程根目录
				CatalogInfo rootInfo = processTmplService.getCatalogInfo(
						rootEntityId, rootMid);
				String mid = rootInfo.getMid();
				// The root's UUID and type feed the first-level sub-catalog lookup after this
				// if/else.
				entityId = rootInfo.getUuid();
				String name = rootInfo.getName();
				type = rootInfo.getType();
				// The object is left open with a trailing comma so that the "children" key can be
				// appended after the lookup.
				str.append("\"id\":\"" + mid + "\","
						+ "\"entityId\":\"" + entityId + "\","
						+ "\"text\":\"表单目录\",\"isFolder\":true,\"type\":" + type
						+ ",\"icon\":\"jstree-node-online\""
						+ ",\"state\":{\"opened\":true,\"selected\":false},");
			} else {
				// 权限根目录
				CatalogInfo rootInfo = commonTreeService
						.getCatalogByUuid("root");
				String mid = rootInfo.getMid();
				String name = rootInfo.getName();
				// In this branch the lookup uses entityId "root" and type 0.
				str.append("\"id\":\"" + mid + "\","
						+ "\"entityId\":\"" + entityId + "\","
						+ "\"text\":\"表单树\",\"isFolder\":true,\"type\":0,"
						+ "\"icon\":\"jstree-node-online\""
						+ ",\"state\":{\"opened\":true,\"selected\":false},");
			}
			// Phase 1 clears isNeedCommon for the first-level lookup only. The lazy-load branch
			// never consults the phase.
			if (CommonUtil.getCurPhase() == 1) {
				isNeedCommon = false;
			}

			List<CatalogInfo> cataList = catalogService.getSubCatalogByUuid(
					entityId, type, isNeedCommon, null);
			// First-level entries are rendered as folders, so each gets the offline folder icon
			// and children true.
			String jsonNodes = h5CatalogListToJson(cataList, true);
			str.append("\"children\":");
			if (jsonNodes != null && jsonNodes.trim().length() > 0) {
				str.append(jsonNodes);
			}
			// Closes the root object and the one-element array, giving [{...,"children":[...]}].
			str.append("}]");
		} else {
			String jsonNodes = "";
			String requestType = request.getParameter("type");
			entityId = request.getParameter("entityId");
			if (requestType != null && requestType.trim().length() > 0) {
				// Integer.valueOf throws NumberFormatException for non-numeric text, and this
				// handler does not catch it. A missing or blank type keeps 0.
				type = Integer.valueOf(requestType);
			}
			// Type-2 nodes list their components as leaves. Every other type lists its
			// sub-catalogs as folders.
			if (type == 2) {
				// 表单组件根目录
				List<CatalogInfo> cataList = commonTreeService
						.getComponentList(entityId, formComponentType);
				// Stored in the field because h5CatalogListToJson prefixes it to the mid of
				// type-15 entries, so this assignment must come before that conversion.
				entityFullName = catalogService
						.getNodeFullPath(entityId, "");

				jsonNodes = h5CatalogListToJson(cataList, false);
			} else {
				List<CatalogInfo> cataList = commonTreeService
						.getSubCatalogList(entityId);
				jsonNodes = h5CatalogListToJson(cataList, true);
			}
			str.append(jsonNodes);
		}

		// An IOException from the writer is only printed, and the handler still returns null.
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(str.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * 根据左侧目录树上的id获取下级目录或下级子组件
     */
    public String getFormForTree() {
    	String userMode=CommonUtil.getFormUser();
    	
    	boolean isNeedCommon=true;
    	String jsonData=null;
    	String rootMid = MFormContext.getParameter("rootMid");
		String rootEntityId = MFormContext.getParameter("rootEntityId");
    	
        String actionType="";
        // Without a data parameter nothing is written and the handler returns null.
        String data=request.getParameter("data");
        
        try{
        	if (data != null) {
	            PrintWriter writer = response.getWriter();
				
            	JSONObject jsonObject = null;
            	jsonObject = JSONObject.fromObject(data);
				if(jsonObject.has("currentNode")){
				    JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
				    if(currentNodeData!=null){
				    	id = currentNodeData.getString("id");
				    	// In any mode other than "matrix", only id is read from the node, so
				    	// entityId and type keep whatever values the fields already hold.
				    	if("matrix".equals(userMode)){
					    	entityId = currentNodeData.getString("entityId");
							type = currentNodeData.getInt("type");
							// parentId is read only for types 3 through 8. For example, types 2
							// and 9 skip it.
							if(1<type&&type<9){
								parentId = currentNodeData.getString("parentId");
							}
				    	}
				    }
				}
				
	            InitTestData.getAdminUser();
	
	            actionType=request.getParameter("actionType");
	            // Nothing is written for any other actionType, or when userMode is "zr".
	            if(actionType!=null&&actionType.trim().equals("loadchildren")&&!"zr".equals(userMode)){// 展开加载数据
	                    // The entityId "RootTreeNode" asks for the single root item instead of a
	                    // node's children.
	                    if(entityId!=null&&entityId.trim().equals("RootTreeNode")){                 
							if(rootEntityId != null&&rootEntityId.trim().length()>0&&rootMid != null&&rootMid.trim().length()>0&&rootMid.equals("flowdesign")){
								//流程根目录
								CatalogInfo root = processTmplService.getCatalogInfo(
										rootEntityId, rootMid);
								// The root is written as a one-entry items array between the tree
								// markers, not as a nested children array as in getH5FormForTree.
								writer.write(CommonUtil.getTreeJsonStart());
				            	writer.write("{\"items\":[{\"id\":\"" + root.getMid() + "\"," + 
				            			"\"entityId\":\"" + root.getUuid() + "\"," +
				            			"\"text\":\"表单目录\",\"isFolder\":true,\"type\":" + root.getType() + "}]}");
				            	writer.write(CommonUtil.getTreeJsonEnd());
							} else{
								//权限根目录
								CatalogInfo rootinfo = commonTreeService.getCatalogByUuid("root");
				            	writer.write(CommonUtil.getTreeJsonStart());
				            	writer.write("{\"items\":[{\"id\":\"" + rootinfo.getMid() + "\","+
				            			"\"entityId\":\"root\"," +
				            			"\"text\":\"表单树\",\"isFolder\":true,\"type\":0}]}");
				            	writer.write(CommonUtil.getTreeJsonEnd());
							}
	                    }else{
	                    	String jsonNodes=null;
	                    	// Type 0 uses the catalog-service lookup with the phase flag, type 2
	                    	// lists components, and any other type lists sub-catalogs.
	                    	if(type==0){
	                    		if(CommonUtil.getCurPhase()==1){
	                    			isNeedCommon=false;
	                    		}
			                    List<CatalogInfo> cataList = catalogService.getSubCatalogByUuid(entityId, type,isNeedCommon,null);
			                    jsonNodes = catalogListToJson(cataList, true);
			                    writer.write(jsonNodes);
	                    	} else if (type == 2) {
			                    List<CatalogInfo> cataList = commonTreeService.getComponentList(entityId, formComponentType);
			                    // Must run before catalogListToJson, which reads entityFullName
			                    // for type-15 entries.
			                    entityFullName = catalogService.getNodeFullPath(entityId, "");
					                
			                    jsonNodes = catalogListToJson(cataList, false);
			                    writer.write(jsonNodes);
			                } else {
			                    List<CatalogInfo> cataList = commonTreeService.getSubCatalogList(entityId);
			                    jsonNodes = catalogListToJson(cataList, true);
			                    writer.write(jsonNodes);
			                }
	                    }
	            }
        	}
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("exception", e);
            return "error";
        }
    }
    
    /**
     * 根据左侧目录树上的id获取下级目录或下级子组件
     */
    public String getH5ProcessTmplsForTree() {
		String root = request.getParameter("root");

		boolean isNeedCommon = true;
		String rootMid = MFormContext.getParameter("rootMid");
		String rootEntityId = MFormContext.getParameter("rootEntityId");

		StringBuffer str = new StringBuffer();
		if ("0".equals(root)) {
			str.append("[{");
			if (rootEntityId != null&&rootEntityId.trim().length()>0&&rootMid != null&&rootMid.trim().length()>0&&rootMid.equals("flowdesign")) {
				// 流程根目录
				CatalogInfo rootInfo = processTmplService.getCatalogInfo(
						rootEntityId, rootMid);
				String mid = rootInfo.getMid();
				// Writing the fields rather than locals means getEntityId and getType report the
				// root's values after this call.
				entityId = rootInfo.getUuid();
				type = rootInfo.getType();
				str.append("\"id\":\"" + mid + "\","
						+ "\"entityId\":\"" + entityId + "\","
						+ "\"text\":\"流程目录\",\"isFolder\":true,\"type\":" + type
						+ ",\"icon\":\"jstree-node-online\""
						+ ",\"state\":{\"opened\":true,\"selected\":true},");
			} else {
				// 权限根目录
				CatalogInfo rootinfo = commonTreeService.getCatalogByUuid("root");
				// Set explicitly so that the lookup below does not use values bound earlier from
				// the request.
				entityId = "root";
				type = 0;
				str.append("\"id\":\"" + rootinfo.getMid() + "\","
						+ "\"entityId\":\"root\"," + "\"text\":\"流程树\",\"isFolder\":true,\"type\":0,"
						+ "\"icon\":\"jstree-node-online\""
						+ ",\"state\":{\"opened\":true,\"selected\":true},");
			}
			if (CommonUtil.getCurPhase() == 1) {
				isNeedCommon = false;
			}

			List<CatalogInfo> cataList = catalogService.getSubCatalogByUuid(
					entityId, type, isNeedCommon, null);
			String jsonNodes = h5CatalogListToJson(cataList, true);
			str.append("\"children\":");
			if (jsonNodes != null && jsonNodes.trim().length() > 0) {
				str.append(jsonNodes);
			}
			str.append("}]");
		} else {
			String jsonNodes = null;
			// type starts at -1 when nothing has set it, which falls through to the sub-catalog
			// branch.
			if (type == 2) {
				List<CatalogInfo> cataList = commonTreeService
						.getComponentList(entityId, componentType);
				entityFullName = catalogService
						.getNodeFullPath(entityId, "");
				jsonNodes = h5CatalogListToJson(cataList, false);
			} else {
				List<CatalogInfo> cataList = commonTreeService
						.getSubCatalogList(entityId);
				jsonNodes = h5CatalogListToJson(cataList, true);
			}
			str.append(jsonNodes);
		}

		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(str.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
    
    
    /**
     * 根据左侧目录树上的id获取下级目录或下级子组件
     */
    public String getProcessTmplsForTree() {
    	String userMode=CommonUtil.getFormUser();
    	
    	boolean isNeedCommon=true;
    	String jsonData=null;
    	String rootMid = MFormContext.getParameter("rootMid");
		String rootEntityId = MFormContext.getParameter("rootEntityId");
    	
        String actionType="";
        String data=request.getParameter("data");
        
        try{
        	if (data != null) {
	            PrintWriter writer = response.getWriter();
            	JSONObject jsonObject = null;
            	jsonObject = JSONObject.fromObject(data);
				if(jsonObject.has("currentNode")){
				    JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
				    if(currentNodeData!=null){
				    	id = currentNodeData.getString("id");
				    	if("matrix".equals(userMode)){
					    	entityId = currentNodeData.getString("entityId");
							type = currentNodeData.getInt("type");
							if(1<type&&type<9){
								parentId = currentNodeData.getString("parentId");
							}
				    	}
				    }
				}
				
	            InitTestData.getAdminUser();
	
	            actionType=request.getParameter("actionType");
	            if(actionType!=null&&actionType.trim().equals("loadchildren")&&!"zr".equals(userMode)){// 展开加载数据
	                    if(entityId!=null&&entityId.trim().equals("RootTreeNode")){                 
							// Uses the same rule as the H5 handlers: both context parameters must
							// be non-blank and rootMid must equal "flowdesign".
							if(rootEntityId != null&&rootEntityId.trim().length()>0&&rootMid != null&&rootMid.trim().length()>0&&rootMid.equals("flowdesign")){
								//流程根目录
								CatalogInfo root = processTmplService.getCatalogInfo(
										rootEntityId, rootMid);
								writer.write(CommonUtil.getTreeJsonStart());
				            	writer.write("{\"items\":[{\"id\":\"" + root.getMid() + "\"," + 
				            			"\"entityId\":\"" + root.getUuid() + "\"," +
				            			"\"text\":\"流程目录\",\"isFolder\":true,\"type\":" + root.getType() + "}]}");
				            	writer.write(CommonUtil.getTreeJsonEnd());
							} else{
								//权限根目录
								CatalogInfo rootinfo = commonTreeService.getCatalogByUuid("root");
				            	writer.write(CommonUtil.getTreeJsonStart());
				            	writer.write("{\"items\":[{\"id\":\"" + rootinfo.getMid() + "\","+
				            			"\"entityId\":\"root\"," +
				            			"\"text\":\"流程树\",\"isFolder\":true,\"type\":0}]}");
				            	writer.write(CommonUtil.getTreeJsonEnd());
							}
	                    }else{
	                    	String jsonNodes=null;
	                    	if(type==0){
	                    		if(CommonUtil.getCurPhase()==1){
	                    			isNeedCommon=false;
	                    		}
			                    List<CatalogInfo> cataList = catalogService.getSubCatalogByUuid(entityId, type,isNeedCommon,null);
			                    jsonNodes = catalogListToJson(cataList, true);
			                    writer.write(jsonNodes);
	                    	} else if (type == 2) {
			                    List<CatalogInfo> cataList = commonTreeService.getComponentList(entityId, componentType);
			                    // Must run before catalogListToJson so that type-15 entries can
			                    // use this path as their proEntityType prefix.
			                    entityFullName = catalogService.getNodeFullPath(entityId, "");
					                
			                    jsonNodes = catalogListToJson(cataList, false);
			                    writer.write(jsonNodes);
			                } else {
			                    List<CatalogInfo> cataList = commonTreeService.getSubCatalogList(entityId);
			                    jsonNodes = catalogListToJson(cataList, true);
			                    writer.write(jsonNodes);
			                }
	                    }
	            }
        	}
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("exception", e);
            return "error";
        }
    }
    
    public ProcessTmplService getProcessTmplService() {
        return processTmplService;
    }

    public void setProcessTmplService(ProcessTmplService processTmplService) {
        this.processTmplService = processTmplService;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getProcessDid() {
		return processDid;
	}

	public void setProcessDid(String processDid) {
		this.processDid = processDid;
	}
	
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public String getEntityId() {
		return entityId;
	}

	/**
	 * Apart from the handlers, this setter is the only way entityId changes.
	 * getH5ProcessTmplsForTree's lazy branch reads the field without parsing the request.
	 */
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public int getType() {
		return type;
	}

	/**
	 * Apart from the handlers, this setter is the only way type changes. When nothing calls it,
	 * the field keeps its initial value of -1.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public CommonTreeService getCommonTreeService() {
		return commonTreeService;
	}

	public void setCommonTreeService(CommonTreeService commonTreeService) {
		this.commonTreeService = commonTreeService;
	}
	
	public CatalogService getCatalogService() {
		return catalogService;
	}

	public void setCatalogService(CatalogService catalogService) {
		this.catalogService = catalogService;
	}
	
	/**
	 * Builds a JSON array by string concatenation, with one object for each non-null entry.
	 * Folders get the offline icon and children true; leaves get nodeIcon and children false.
	 * proEntityType is the text null unless the node type is 15 or 16.
	 */
	private String h5CatalogListToJson(List<CatalogInfo> catalogNodes,
			boolean isFolder) {

		// The leaf icon path is prefixed with the servlet context path so that it resolves under
		// the application's deployment prefix.
		String nodeIcon = request.getContextPath()
				+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png";

		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		// A null or empty list yields "[]".
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				String proEntityType=null;
				
				CatalogInfo cata = catalogNodes.get(i);
				if (cata != null) {
					String mid = cata.getMid();
					String tenantId = cata.getTenantId();
					int nodeType = cata.getType();
					//表单类型节点
					if (nodeType == 15) {
						// Needs entityFullName to have been set by the caller's type-2 branch. For
						// example, a path "A/B " and the mid m1 give "A/B" + "m1" = "A/Bm1",
						// because trim drops the trailing space.
						proEntityType= this.entityFullName.trim()+ mid;
					}
					//流程基本组件类型节点
					if (nodeType == 16){
						String parentUuid=cata.getParentUuid();
						// A type-16 entry's path is computed from its parent's UUID, with its own
						// mid passed as the second argument.
						proEntityType=catalogService.getNodeFullPath(parentUuid, mid);
					}
					if (i != 0) {
						jsonStr.append(",");
					}
					jsonStr.append("{\"id\":\"");
					jsonStr.append(mid);
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(cata.getUuid());
					jsonStr.append("\",\"pdid\":\"");
					jsonStr.append(mid);
					jsonStr.append("\",\"text\":\"");
					jsonStr.append(StringEscapeUtils.escapeJava(cata.getName()));
					jsonStr.append("\",\"isFolder\":" + isFolder + ",\"type\":");
					jsonStr.append(cata.getType());
					jsonStr.append(",\"icon\":");
					if (!isFolder) {
						jsonStr.append("\"" + nodeIcon + "\"");
					} else {
						jsonStr.append("\"jstree-node-offline\"");
					}
					jsonStr.append(",\"tenantId\":\"");
					jsonStr.append(tenantId);
					jsonStr.append("\"");
					jsonStr.append(",\"proEntityType\":\"");
					jsonStr.append(proEntityType);
					jsonStr.append("\"");
					jsonStr.append(",\"comType\":\"");
					jsonStr.append(cata.getComType());
					// For jstree, children true marks a node that can be expanded and loaded
					// later; false marks a leaf.
					if(!isFolder){
						jsonStr.append("\",\"children\": false");
					} else{
						jsonStr.append("\",\"children\": true");
					}
					jsonStr.append("}");
				}
			}
		}
		jsonStr.append("]");
		return jsonStr.toString();
	}
    
	
	/**
	 * Writes the same per-node fields as h5CatalogListToJson, without icon or children. The result
	 * is wrapped as {"items":[...]} between CommonUtil's tree start and end markers; a null or
	 * empty list gives an empty items array.
	 */
	private String catalogListToJson(List<CatalogInfo> catalogNodes,
			boolean isFolder) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				String proEntityType=null;
				
				CatalogInfo cata = catalogNodes.get(i);
				if (cata != null) {
					String mid = cata.getMid();
					String tenantId = cata.getTenantId();
					int nodeType = cata.getType();
					//表单类型节点
					if (nodeType == 15) {
						proEntityType= this.entityFullName.trim()+ mid;
					}
					//流程基本组件类型节点
					if (nodeType == 16){
						String parentUuid=cata.getParentUuid();
						proEntityType=catalogService.getNodeFullPath(parentUuid, mid);
					}
					if (i != 0) {
						jsonStr.append(",");
					}
					jsonStr.append("{\"id\":\"");
					jsonStr.append(mid);
					jsonStr.append("\",\"entityId\":\"");
					jsonStr.append(cata.getUuid());
					jsonStr.append("\",\"pdid\":\"");
					jsonStr.append(mid);
					jsonStr.append("\",\"text\":\"");
					jsonStr.append(StringEscapeUtils.escapeJava(cata.getName()));
					jsonStr.append("\",\"isFolder\":" + isFolder + ",\"type\":");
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
}
