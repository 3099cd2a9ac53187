/*
 * Handles admin requests for a tree of catalog nodes, where a node's type is 1 for a subdirectory,
 * 2 for an application and 4 for a basic code item, delegating storage to UtilizationTreeService.
 * Request values arrive in the instance fields, and each handler copies them into a
 * UtilizationTree for the service. AJAX handlers write a single-quoted object literal or
 * marker-wrapped JSON to the response and return null; page handlers put a node in the "codeNode"
 * request attribute and return a view name. The tree JSON builders reuse the fields id, entityId,
 * type, name, parentUUID and formId as scratch space, so a handler must finish using those bound
 * values before it calls a builder.
 */
package com.gallarel.form.admin.custom.utilization.action;

import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.custom.utilization.model.UtilizationTree;
import com.gallarel.form.admin.custom.utilization.service.UtilizationService;
import com.gallarel.form.admin.custom.utilization.service.UtilizationTreeService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class UtilizationTreeAction extends BaseAction {

	/**
	 * Reads, writes, deletes and reorders tree nodes; every handler except the loading of
	 * utilizations depends on it.
	 */
	@Resource
	UtilizationTreeService utilizationTreeService;
	/**
	 * Supplies the Utilization records listed under an application node; only the two tree loaders
	 * use it, and only for non-admin users.
	 */
	@Resource
	UtilizationService utilizationService;
	/**
	 * Bound from the request for lookups and deletes; asynUpdateCodeItem and addBasicItem
	 * overwrite it with the node they handled.
	 */
	private String uuid;
	// TreeNode
	private String parentId;// 父节点的ID
	private int type; // 节点类型，1：子目录，2：应用，4：基础编码项
	// CodeItem
	private int index;
	private String id;
	private String name;
	private int isEnable;
	private String formId;
	/**
	 * Set once when the instance is built; most write handlers refresh it from CommonUtil before
	 * use.
	 */
	private String tenantId = CommonUtil.getCurTenantId();
	private String mid;// module id
	private String oType;
	private String desc;
	/**
	 * Result text for the success page; only deleteCode, addCode, h5AddCode and updateCode set it,
	 * and only for types 1 and 2.
	 */
	private String statusMessage;
	private String idEchoMessage;
	/**
	 * Node a handler acts on; loadDataGridData and the JSON builders overwrite it, so its value
	 * after those calls is the last node written.
	 */
	private String entityId;
	/**
	 * Filled only by loadDataGridData, from the "id" of the expanded node.
	 */
	private String parentNodeId;
	/**
	 * Parent for new nodes and for child listings; the JSON builders also overwrite it with each
	 * written node's parent.
	 */
	private String parentUUID;

	// 验证当前需要添加的目录下是否有重复的编码
	public String validateCodeId() {
		// Builds a probe from parentId, tenantId, type and uuid, then writes {'message':true} when
		// the service finds no clash and {'message':false} when it does.
		PrintWriter out = null;
		try {
			tenantId = CommonUtil.getCurTenantId();
			UtilizationTree ut = new UtilizationTree();
			ut.setParentId(parentId);
			ut.setTenantId(tenantId);
			ut.setType(type);
			ut.setUuid(uuid);
			boolean unRepeat = utilizationTreeService.validateId(ut);
			out = response.getWriter();
			out.write("{'message':" + unRepeat + "}");
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	// 加载公共编码目录更新页面入口
	public String loadUpdateCustomMainPage() {
		return "loadUpdateCustomMain";
	}

	// 加载基础编码目录更新页面入口
	public String loadUpdateBasicMainPage() {
		return "loadUpdateBasicMain";
	}

	// 更新树节点，更新瞬间判断当前更新是否有编码的重复，返回到前台（true/false）
	public String asynUpdateCodeItem() {
		PrintWriter out = null;
		try {
			// The whole node is posted as JSON in the "data" parameter; with no parameter the
			// reply is {'message':false} and nothing is saved.
			String data = request.getParameter("data");
			if (data != null) {
				out = response.getWriter();
				UtilizationTree ut = CommonUtil.jsonToObj(data, UtilizationTree.class);
				this.uuid = ut.getUuid();
				tenantId = CommonUtil.getCurTenantId();
				// Saves only when the service reports no duplicate. For example, posting a type-4
				// node that is unique replies {'message':true,'type':4}, while a clash replies
				// {'message':'repeat'} and leaves storage unchanged.
				boolean unRepeat = utilizationTreeService.validateId(ut);
				if (unRepeat) {
					utilizationTreeService.updateCode(ut);
					out.write("{'message':true,'type':" + ut.getType() + "}");
				} else {
					out.write("{'message':'repeat'}");
				}
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	// 加载基础编码项保存页面
	public String loadSaveBasicItemPage() {
		// A fresh type-4 node placed under parentId; it feeds the same view that
		// loadUpdateCodeBasicItem fills with a stored node.
		UtilizationTree codeBean = new UtilizationTree();
		codeBean.setType(4);
		codeBean.setParentId(parentId);
		request.setAttribute("codeNode", codeBean);
		return "loadSaveBasicItemPage";
	}

	// 加载基础编码项更新页面
	public String loadUpdateCodeBasicItem() {
		// Takes the id from the "catalogId" request parameter rather than from the bound uuid
		// field.
		String fid = request.getParameter("catalogId");
		UtilizationTree ut = utilizationTreeService.getCodeById(fid);
		ut.getFormId();
		request.setAttribute("codeNode", ut);
		return "loadSaveBasicItemPage";
	}

	// 基础编码项上移
	public String moveUpBasicItem() {
		System.out.println(">>>>>>>>>>>>>>>in moveUpBasicItem method");
		PrintWriter out = null;
		DataObject dataObject = null;
		String preEntityId = null;
		try {
			String data = request.getParameter("data");
			System.out.println(">>>>>>>>>>>>>>>>jsonData:" + data);
			if (data != null) {
				out = response.getWriter();
				// Expects "entityId" and "preEntityId" keys; net.sf.json's getString throws when a
				// key is missing, and the catch then replies {'message':'exception'}.
				JSONObject jsonObj = JSONObject.fromObject(data);
				entityId = jsonObj.getString("entityId");
				preEntityId = jsonObj.getString("preEntityId");
				// The service decides whether the node can move above the previous one, and its
				// boolean is echoed as the message.
				boolean isCanMove = utilizationTreeService.moveUpNodeById(entityId, preEntityId);
				System.out.println(">>>>>>>>>>>>>>isCanMove =" + isCanMove);
				out.write("{'message':" + isCanMove + "}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	// 基础编码项下移
	public String moveDownBasicItem() {
		System.out.println(">>>>>>>>>>>>>in moveDownBasicItem method");
		PrintWriter out = null;
		DataObject dataObject = null;
		String afterEntityId = null;
		try {
			String data = request.getParameter("data");
			if (data != null) {
				out = response.getWriter();
				// Mirrors moveUpBasicItem, but takes the "afterEntityId" key and asks the service
				// to move the node below that one.
				JSONObject jsonObj = JSONObject.fromObject(data);
				entityId = jsonObj.getString("entityId");
				afterEntityId = jsonObj.getString("afterEntityId");
				boolean isCanMove = utilizationTreeService.moveDownNodeById(entityId, afterEntityId);
				out.write("{'message':" + isCanMove + "}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	// 基础编码项更新
	public String updateBasicItem() {
		PrintWriter out = null;
		UtilizationTree dataObject = null;
		try {
			String data = request.getParameter("data");
			if (data != null) {
				out = response.getWriter();
				// Expects "uuid", "id", "name" and "isEnable"; isEnable goes through getInt, so a
				// value that is not numeric ends in the exception reply.
				JSONObject jsonObj = JSONObject.fromObject(data);
				uuid = jsonObj.getString("uuid");
				id = jsonObj.getString("id");
				name = jsonObj.getString("name");
				isEnable = jsonObj.getInt("isEnable");
				tenantId = CommonUtil.getCurTenantId();
				// Loads the stored node and overwrites only id, name and isEnable, so its parent,
				// type and order are kept; unlike asynUpdateCodeItem, no duplicate check runs
				// here.
				UtilizationTree ut = utilizationTreeService.getCodeById(uuid);
				ut.setId(id);
				ut.setName(name);
				ut.setIsEnable(isEnable);
				utilizationTreeService.updateCode(ut);
				out.write("{'message':true}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	// 基础编码项添加
	public String addBasicItem() {
		PrintWriter out = null;
		DataObject dataObject = null;
		try {
			String data = request.getParameter("data");
			if (data != null) {
				out = response.getWriter();
				tenantId = CommonUtil.getCurTenantId();
				// Tenant and type come from the server rather than the posted JSON, so every node
				// added here is a type-4 item of the current tenant.
				UtilizationTree codeItem = CommonUtil.jsonToObj(data, UtilizationTree.class);
				codeItem.setTenantId(tenantId);
				codeItem.setType(4);
				// The service returns the new node's uuid, which the reply hands back so the
				// client can address the node.
				uuid = utilizationTreeService.addCode(codeItem);
				out.write("{'message':true,'uuid':'" + uuid + "'}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	// 获得基础编码项
	public String getCodeBasicItem() {
		// Lists the children of parentUUID for the view under the "data" request attribute.
		List list = utilizationTreeService.getCodesByParentId(parentUUID);
		request.setAttribute("data", list);
		return "getCodeBasicItem";
	}

	// 删除基础编码项
	public String deleteCodeItem() {
		PrintWriter out = null;
		try {
			// The writer is fetched before deleting; the success reply is written only after
			// deleteByUuid returns.
			out = response.getWriter();
			utilizationTreeService.deleteByUuid(uuid);
			out.write("{'message':true}");
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除编目
	 * 
	 * @return
	 */
	public String deleteCode() {
		// Deletes the node in entityId; type only picks the success message, and for other types
		// statusMessage stays unset.
		utilizationTreeService.deleteByUuid(entityId);

		switch (type) {
		case 1:
			statusMessage = "删除子目录成功!";
			break;
		case 2:
			statusMessage = "删除应用成功!";
			break;
		default:
			break;
		}
		return "TreeSuccess";
	}

	/**
	 * H5 删除编目
	 * 
	 * @return
	 */
	public String deleteCodeH5() {
		boolean flag = false;
		// Exceptions from the delete are not caught here and leave the method; only a failure to
		// write the reply is caught.
		utilizationTreeService.deleteByUuid(entityId);
		flag = true;
		try {
			// Replies with the plain text "true" rather than an object.
			response.getWriter().print(flag);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更新编目
	 * 
	 * @return
	 */
	public String loadUpdateCodePage() {
		// Types 0 and 1 share the subdirectory view, type 2 uses the application view, and any
		// other type returns a null view name.
		UtilizationTree codeNode = utilizationTreeService.getCodeById(entityId);
		request.setAttribute("codeNode", codeNode);
		switch (type) {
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

	/**
	 * 添加编目
	 * 
	 * @return
	 */
	public String loadAddCodePage() {
		UtilizationTree codeNode = new UtilizationTree();
		codeNode.setParentId(parentUUID);
		codeNode.setType(type);
		// New nodes start enabled, with isEnable set to 1.
		codeNode.setIsEnable(1);
		request.setAttribute("codeNode", codeNode);
		switch (type) {
		case 1:
			return "saveSubCatalog";
		case 2:
			return "saveCodeType";
		default:
			return null;
		}
	}

	/**
	 * H5 添加编目
	 * 
	 * @return
	 */
	public String H5LoadAddCodePage() {
		UtilizationTree codeNode = new UtilizationTree();
		codeNode.setParentId(parentUUID);
		codeNode.setType(type);
		codeNode.setIsEnable(1);
		request.setAttribute("codeNode", codeNode);
		// Same choice as loadAddCodePage, but mapped to the H5 variants of the views.
		switch (type) {
		case 1:
			return "saveSubCatalogH5";
		case 2:
			return "saveCodeTypeH5";
		default:
			return null;
		}
	}

	/**
	 * 具体执行添加操作
	 * 
	 * @return
	 */
	public String addCode() {
		tenantId = CommonUtil.getCurTenantId();
		UtilizationTree codeBean = new UtilizationTree();
		codeBean.setId(id);
		codeBean.setTenantId(tenantId);
		// The duplicate check runs while the probe holds only id and tenantId, because parentId,
		// type and name are set afterwards.
		boolean unRepeat = utilizationTreeService.validateId(codeBean);
		codeBean.setParentId(parentUUID);
		codeBean.setType(type);
		codeBean.setId(id);
		codeBean.setName(name);
		codeBean.setTenantId(tenantId);
		// For type 1, isEnable and formId stay at the bean's defaults.
		if (type == 2) {// 只有当类型为应用时才添加isEnable和formId
			codeBean.setIsEnable(isEnable);
			codeBean.setFormId(formId);
		}
		// On success the statusMessage picked by type goes to the shared success view.
		if (unRepeat) {
			utilizationTreeService.addCode(codeBean);
			switch (type) {
			case 1:
				statusMessage = "添加子目录成功!";
				break;
			case 2:
				statusMessage = "添加应用成功!";
				break;
			default:
				break;
			}
			return "TreeSuccess";
		} else {
			// On a duplicate, the filled bean and the "名称重复" message return to the form so the
			// user can correct the entry.
			request.setAttribute("codeNode", codeBean);
			request.setAttribute("idEchoMessage", "名称重复");
			switch (type) {
			case 1:
				return "saveSubCatalog";
			case 2:
				return "saveCodeType";
			default:
				return null;
			}
		}

	}

	/**
	 * H5 具体执行添加操作
	 * 
	 * @return
	 */
	public String h5AddCode() {
		tenantId = CommonUtil.getCurTenantId();
		UtilizationTree codeBean = new UtilizationTree();
		codeBean.setId(id);
		codeBean.setTenantId(tenantId);
		// Same probe order as addCode, so the duplicate check sees only id and tenantId.
		boolean unRepeat = utilizationTreeService.validateId(codeBean);
		codeBean.setParentId(parentUUID);
		codeBean.setType(type);
		codeBean.setId(id);
		codeBean.setName(name);
		codeBean.setTenantId(tenantId);
		if (type == 2) {// 只有当类型为应用时才添加isEnable和formId
			codeBean.setIsEnable(isEnable);
			codeBean.setFormId(formId);
		}
		if (unRepeat) {
			utilizationTreeService.addCode(codeBean);
			switch (type) {
			case 1:
				statusMessage = "添加子目录成功!";
				break;
			case 2:
				statusMessage = "添加应用成功!";
				break;
			default:
				break;
			}
			// Unlike addCode, the success and retry paths return the H5 view names.
			return "TreeSuccessH5";
		} else {
			request.setAttribute("codeNode", codeBean);
			request.setAttribute("idEchoMessage", "名称重复");
			switch (type) {
			case 1:
				return "saveSubCatalogH5";
			case 2:
				return "saveCodeTypeH5";
			default:
				return null;
			}
		}

	}

	/**
	 * 具体执行更新操作
	 * 
	 * @return
	 */
	public String updateCode() {
		// Loads the node by uuid and replaces name, formId and desc; no duplicate check runs.
		UtilizationTree codeNode = utilizationTreeService.getCodeById(uuid);
		codeNode.setName(name);
		codeNode.setFormId(formId);
		codeNode.setDesc(desc);
		utilizationTreeService.updateCode(codeNode);
		switch (type) {
		case 1:
			statusMessage = "更新子目录成功!";
			break;
		case 2:
			statusMessage = "更新应用成功!";
			break;
		default:
			break;
		}
		// Only type 1 returns to TreeSuccess; every other type, 0 included, goes to opTreeSuccess.
		if (type == 1) {
			return "TreeSuccess";
		} else {
			return "opTreeSuccess";
		}
	}

	/**
	 * 加载某个节点下的子节点的树，主要用于树的点击响应操作
	 */
	public String loadDataGridData() {
		PrintWriter writer = null;
		try {
			String data = request.getParameter("data");
			if (data != null) {
				writer = response.getWriter();
				JSONObject jsonObject = null;
				jsonObject = JSONObject.fromObject(data);
				// "currentNode" names the expanded node and sets entityId, parentNodeId and type;
				// later steps read those fields.
				if (jsonObject.has("currentNode")) {
					// 节点展开
					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
					if (currentNodeData != null) {
						entityId = currentNodeData.getString("entityId");
						parentNodeId = currentNodeData.getString("id");
						type = currentNodeData.getInt("type");
					}
				}
				String actionType = request.getParameter("actionType");
				// Child loading happens only when the separate "actionType" request parameter
				// equals "loadchildren".
				if (actionType != null && actionType.trim().equals("loadchildren")) {
					// The literal "RootTreeNode" asks for the stored "root" node with its children
					// inlined, in place of a plain child list.
					if (entityId != null && entityId.trim().equals("RootTreeNode")) {// 根节点：返回root及其子节点
						List list = new ArrayList<>();
						List codeNodes = new ArrayList<>();
						UtilizationTree root = utilizationTreeService.getCodeById("root");
						list.add(root);
						codeNodes = utilizationTreeService.getCodesByParentId("root");
						String rootMsg = parseRoot2Json(root, codeNodes);
						writer.write(rootMsg);
					} else {
						List list = new ArrayList<>();
						List<UtilizationTree> codeNodes = utilizationTreeService.getCodesByParentId(entityId);
						list.addAll(codeNodes);
						MFUser user = MFormContext.getUser();
						List<String> roleIds = user.getRoleIds();
						boolean flag = false;
						// Users with none of the SysAdmin, SubSysAdmin or designer roles see an
						// application's utilizations in place of the application. For example,
						// children [subdirectory D, application A] with A holding U1 and U2 yield
						// the list [D, A, U1, U2]; A is dropped when the JSON is written, so items
						// D, U1 and U2 remain.
						if (!roleIds.contains("SysAdmin") && !roleIds.contains("SubSysAdmin")&& !roleIds.contains("designer")) {
							flag = true;
							for (UtilizationTree utilizationTree : codeNodes) {
								int utilizationType = utilizationTree.getType();
								if (utilizationType == 2) {
									List<Utilization> utilizationList = utilizationService.getAllList(utilizationTree.getUuid());
									for (Utilization utilization : utilizationList) {
										// Tags each utilization with the application's own parent,
										// so it is listed as a sibling of the application it
										// replaces.
										utilization.setTemporaryParentId(utilizationTree.getParentId());
										list.add(utilization);
									}
								}
							}
						}
						String codesMsg = convertCodeListToJson(list, flag);
						writer.write(codesMsg);
					}
				}
				if (jsonObject.has("previousNodeData")) {
					// 上移
					JSONObject previousNodedata = jsonObject.getJSONObject("previousNodeData");
					if (previousNodedata != null) {
						String preEntityId = previousNodedata.getString("entityId");
						// Moves use the entityId field as the moving node, and the result is
						// written as {"result":...} between the **<<** and **>>** markers.
						Boolean canMove = utilizationTreeService.moveUpNodeById(entityId, preEntityId);
						System.out.println(preEntityId);
						writer.write("**<<**");
						writer.write("{\"result\":" + canMove + "}");
						writer.write("**>>**");
					}

				}
				if (jsonObject.has("nextNodeData")) {
					// 下移
					JSONObject nextNodedata = jsonObject.getJSONObject("nextNodeData");
					if (nextNodedata != null) {
						String nextEntityId = nextNodedata.getString("entityId");
						// Same as the move up, but moves the node below nextEntityId.
						Boolean canMove = utilizationTreeService.moveDownNodeById(entityId, nextEntityId);
						writer.write("**<<**");
						writer.write("{\"result\":" + canMove + "}");
						writer.write("**>>**");
					}
				}

			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				writer = response.getWriter();
				// Writes an RPC status marker between the same markers that writeAjaxStart and
				// writeAjaxEnd return, then rethrows the cause wrapped in a RuntimeException.
				writer.write("====[" + "RPCResponse.status=200;" + "]====");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}
	}

	public String loadDataGridDataH5() {
		PrintWriter writer = null;
		// The tree library sends the node id in the "root" parameter, and the value "0" marks the
		// first load.
		String nodeId = request.getParameter("root");
		String forMove = request.getParameter("forMove");
		response.setCharacterEncoding("utf-8");
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A move request is handled on its own: depending on forMove it moves nodeId up or down
		// past otherNodeId and returns without writing a body.
		if (forMove != null && !"".equals(forMove)) {
			String otherNodeId = request.getParameter("otherNodeId");
			if ("previousNodeData".equals(forMove) && otherNodeId != null && !"".equals(otherNodeId)) {
				utilizationTreeService.moveUpNodeById(nodeId, otherNodeId);
			}
			if ("nextNodeData".equals(forMove) && otherNodeId != null && !"".equals(otherNodeId)) {
				utilizationTreeService.moveDownNodeById(nodeId, otherNodeId);
			}
			return null;
		}
		String actionType = request.getParameter("actionType");
		List<Map> listAll = new ArrayList<Map>();
		if (actionType != null && actionType.trim().equals("loadchildren")) {
			List<UtilizationTree> list = new ArrayList<>();
			List<Utilization> utiList = new ArrayList<>();
			boolean flag = false;
			// 非首次加载时访问该节点的下级节点，首次加载时返回根节点
			if (nodeId != "0" && !("0".equals(nodeId))) {
				list = utilizationTreeService.getCodesByParentId(nodeId);
				MFUser user = MFormContext.getUser();
				List<String> roleIds = user.getRoleIds();
				// Same role rule as loadDataGridData: non-admins get an application's utilizations
				// in place of the application node.
				if (!roleIds.contains("SysAdmin") && !roleIds.contains("SubSysAdmin")&& !roleIds.contains("designer")) {
					flag = true;
					for (UtilizationTree utilizationTree : list) {
						int utilizationType = utilizationTree.getType();
						if (utilizationType == 2) {
							List<Utilization> utilizationList = utilizationService.getAllList(utilizationTree.getUuid());
							for (Utilization utilization : utilizationList) {
								utiList.add(utilization);
							}
						}
					}
				}
			} else {
				UtilizationTree root = utilizationTreeService.getCodeById("root");
				list.add(root);
			}
			// 先遍历目录
			for ( UtilizationTree catalog : list) {
				if (catalog.getType() == 2 && flag) {
					continue;
				}
				Map<String, Object> jsonMap = new HashMap<String, Object>();
				jsonMap.put("id", catalog.getUuid());
				jsonMap.put("text", catalog.getName());
				// Applications get a leaf icon; other nodes get the "jstree-node-offline" class
				// and children set to true, so the tree can load them lazily.
				if (catalog.getType() == 2) {
					jsonMap.put("icon",
							request.getContextPath()
									+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
				} else {
					jsonMap.put("icon", "jstree-node-offline");
					jsonMap.put("children", true);
				}
				jsonMap.put("type", catalog.getType());
				jsonMap.put("formId", catalog.getFormId());
				Map<String, Boolean> stateMap = new HashMap<String, Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);

				listAll.add(jsonMap);
			}
			// 再遍历应用
			for (Utilization utilization : utiList) {
				Map<String, Object> jsonMap = new HashMap<String, Object>();
				jsonMap.put("id", utilization.getUuid());
				jsonMap.put("text", utilization.getName());
				jsonMap.put("icon", request.getContextPath()
						+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
				jsonMap.put("formId", utilization.getFormId());
				jsonMap.put("type", 2);
				Map<String, Boolean> stateMap = new HashMap<String, Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);
				listAll.add(jsonMap);
			}
			JSONArray jsonArray = JSONArray.fromObject(listAll);
			writer.write(jsonArray + "");
		}
		// The writer is closed even when actionType is not "loadchildren", which leaves an empty
		// body.
		writer.close();
		return null;
	}

	// 将codeNode bean转换成DataObject
	private DataObject convertBeanToDataObj(UtilizationTree codeNode) {
		// Maps the bean onto a DataObject of the named entity; type is stored as "isCatalog" and
		// name as "queryName".
		DataObject dataObj = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.admin.customer.model.UtilizationTree");
		dataObj.setString("id", codeNode.getId());
		dataObj.setString("parentId", codeNode.getParentId());
		dataObj.setInt("isCatalog", codeNode.getType());
		dataObj.setString("queryName", codeNode.getName());
		dataObj.setString("desc", codeNode.getDesc());
		dataObj.setString("tenantId", codeNode.getTenantId());
		dataObj.setString("uuid", codeNode.getUuid());
		dataObj.setInt("index", codeNode.getIndex());
		return dataObj;
	}

	private List<UtilizationTree> convertDataObjectList(List<DataObject> dObjList) {
		List<UtilizationTree> codeBeans = new ArrayList<UtilizationTree>();
		for (DataObject dobj : dObjList) {
			codeBeans.add(convertDataObject(dobj));
		}
		return codeBeans;
	}

	/**
	 * Reads the "order" property into index; name, desc and formId are not read.
	 */
	private UtilizationTree convertDataObject(DataObject dataObject) {
		UtilizationTree codeBean = new UtilizationTree();
		codeBean.setId(dataObject.getString("id"));
		codeBean.setIndex(dataObject.getInt("order"));
		codeBean.setParentId(dataObject.getString("parentId"));
		codeBean.setTenantId(dataObject.getString("tenantId"));
		codeBean.setType(dataObject.getInt("type"));
		codeBean.setUuid(dataObject.getString("uuid"));
		return codeBean;
	}

	private String convertCodeListToJson(List codeList, boolean flag) {
		// Output is {"items":[...]} between the **<<** and **>>** markers, and it writes into the
		// shared scratch fields as it goes.
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("**<<**{\"items\":[");
		Object node = null;
		boolean isFolder = true;
		for (int i = 0; i < codeList.size(); i++) {
			node = codeList.get(i);
			// 如果当前列表中的节点数据来自UtilizationTree的时候，则进行遍历
			if (node instanceof UtilizationTree) {
				// With flag set, application nodes are left out, because their utilizations are
				// already in the list.
				if (((UtilizationTree) node).getType() == 2 && flag) {
					continue;
				}
				// 仅在已有条目之后追加分隔符
				if (jsonStr.charAt(jsonStr.length() - 1) != '[') {
					jsonStr.append(",");
				}
				id = ((UtilizationTree) node).getUuid();
				entityId = ((UtilizationTree) node).getUuid();
				type = ((UtilizationTree) node).getType();
				name = ((UtilizationTree) node).getName();
				parentUUID = ((UtilizationTree) node).getParentId();
				formId = ((UtilizationTree) node).getFormId();
				isFolder = true;
				if (((UtilizationTree) node).getType() == 2) {
					isFolder = false;
				}
			}
			// 如果当前列表中的节点数据来自Utilization的时候，则进行遍历
			else if (node instanceof Utilization) {
				if (jsonStr.charAt(jsonStr.length() - 1) != '[') {
					jsonStr.append(",");
				}
				id = ((Utilization) node).getUuid();
				entityId = ((Utilization) node).getUuid();
				type = 2;
				name = ((Utilization) node).getName();
				// Utilizations take the parent tagged in loadDataGridData, not a parent of their
				// own.
				parentUUID = ((Utilization) node).getTemporaryParentId();
				formId = ((Utilization) node).getFormId();
				isFolder = false;
			}

			jsonStr.append("{\"id\":\"");
			jsonStr.append(id);
			jsonStr.append("\"" + ",");
			jsonStr.append("\"entityId\":\"");
			jsonStr.append(entityId);
			jsonStr.append("\"" + ",");
			jsonStr.append("\"text\":\"");
			jsonStr.append(escapeJson(name));
			jsonStr.append("\"" + ",");
			jsonStr.append("\"parentNodeId\":\"");
			jsonStr.append(parentUUID);
			jsonStr.append("\"" + ",");
			jsonStr.append("\"formId\":\"");
			// Only text is escaped. A null value is appended by StringBuffer as the word null, so
			// a missing formId is written as "formId":"null".
			jsonStr.append(formId);
			jsonStr.append("\"" + ",");
			jsonStr.append("\"isFolder\":");
			jsonStr.append(isFolder);
			jsonStr.append(",");
			jsonStr.append("\"type\":");
			jsonStr.append(type);
			jsonStr.append("}");

		}
		jsonStr.append("]}**>>**");

		return jsonStr.toString();
	}

	private String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '\'' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 将根节点及其子节点转成json字符串
	 * 
	 * @param rootInfo
	 * @param codeList
	 * @return root/codelist
	 */
	public String parseRoot2Json(UtilizationTree rootInfo, List codeList) {
		// 先将子节点转换为json
		String rootMid = rootInfo.getUuid();
		// Children are built first because parseList2JsonArray rewrites the scratch fields; the
		// root's values are loaded into them afterwards.
		String childArray = parseList2JsonArray(codeList, rootMid);
		StringBuffer rootJsonBuf = new StringBuffer();
		// The text returned by CommonUtil's getTreeJsonStart and getTreeJsonEnd surrounds the
		// whole payload.
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if (rootInfo != null) {

			id = rootInfo.getUuid();
			entityId = rootInfo.getUuid();
			type = rootInfo.getType();
			name = rootInfo.getName();
			parentUUID = rootInfo.getParentId();
			formId = rootInfo.getFormId();
			boolean isFolder = true;
			if (type == 2) {
				isFolder = false;
			}
			rootJsonBuf.append("{\"id\":\"");
			rootJsonBuf.append(id);
			rootJsonBuf.append("\"" + ",");
			rootJsonBuf.append("\"entityId\":\"");
			rootJsonBuf.append(entityId);
			rootJsonBuf.append("\"" + ",");
			rootJsonBuf.append("\"text\":\"");
			rootJsonBuf.append(escapeJson(name));
			rootJsonBuf.append("\"" + ",");
			rootJsonBuf.append("\"parentNodeId\":\"");
			rootJsonBuf.append(parentUUID);
			rootJsonBuf.append("\"" + ",");
			rootJsonBuf.append("\"formId\":\"");
			rootJsonBuf.append(formId);
			rootJsonBuf.append("\"" + ",");
			rootJsonBuf.append("\"isFolder\":");
			rootJsonBuf.append(isFolder);
			rootJsonBuf.append(",");
			rootJsonBuf.append("\"type\":");
			rootJsonBuf.append(type);
			rootJsonBuf.append(",");
			// Only the root entry carries the "loaded" and open flags, and it carries its children
			// inline under "children".
			rootJsonBuf.append("\"loaded\":true");
			rootJsonBuf.append(",");
			rootJsonBuf.append("\"_isOpen_MTree0_DS\":true");
			rootJsonBuf.append(",");
			rootJsonBuf.append("\"children\":");
			rootJsonBuf.append(childArray);
			rootJsonBuf.append("}");
		}
		rootJsonBuf.append("]}");
		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());
		return rootJsonBuf.toString();
	}

	/**
	 * Casts every element to UtilizationTree and writes all of them, applications included; the
	 * parentNodeId argument is not read.
	 */
	private String parseList2JsonArray(List codeList, String parentNodeId) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		UtilizationTree node = null;
		for (int i = 0; i < codeList.size(); i++) {
			// A comma goes before each element after the first, so an empty list yields [].
			if (i == 0) {
			} else {
				jsonStr.append(",");
			}
			node = (UtilizationTree) codeList.get(i);
			id = node.getUuid();
			entityId = node.getUuid();
			type = node.getType();
			name = node.getName();
			parentUUID = node.getParentId();
			formId = node.getFormId();
			boolean isFolder = true;
			if (type == 2) {
				isFolder = false;
			}
			jsonStr.append("{\"id\":\"");
			jsonStr.append(id);
			jsonStr.append("\"" + ",");
			jsonStr.append("\"entityId\":\"");
			jsonStr.append(entityId);
			jsonStr.append("\"" + ",");
			jsonStr.append("\"text\":\"");
			jsonStr.append(escapeJson(name));
			jsonStr.append("\"" + ",");
			jsonStr.append("\"parentNodeId\":\"");
			jsonStr.append(parentUUID);
			jsonStr.append("\"" + ",");
			jsonStr.append("\"formId\":\"");
			jsonStr.append(formId);
			jsonStr.append("\"" + ",");
			jsonStr.append("\"isFolder\":");
			jsonStr.append(isFolder);
			jsonStr.append(",");
			jsonStr.append("\"type\":");
			jsonStr.append(type);
			jsonStr.append("}");
		}
		jsonStr.append("]");

		return jsonStr.toString();
	}

	public String delete() {
		String data = request.getParameter("data");

		// A missing or empty "data" parameter returns a null view name and writes nothing.
		if (data == null || data.length() <= 0) {
			return null;
		} else {
			JSONObject jsonObj = JSONObject.fromObject(data);
			String uuid = jsonObj.getString("uuid");
			// Uses the service's delete rather than deleteByUuid; a missing "uuid" key throws from
			// getString and is not caught.
			utilizationTreeService.delete(uuid);
			try {
				// Writes and closes the reply, then still returns the "deleSuccess" view name.
				response.getWriter().write("{'result':true}");
				response.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "deleSuccess";
		}
	}

	public String getListById() {
		// Reads uuid from the request parameter into a local variable that shadows the field.
		String uuid = request.getParameter("uuid");
		UtilizationTree ut = utilizationTreeService.getListById(uuid);
		request.setAttribute("catalog", ut);
		return "getList";
	}

	// get set

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Same closing marker that the catch block of loadDataGridData writes.
	 */
	protected String writeAjaxEnd() {
		return "]====";
	}

	protected String writeAjaxStart() {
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

	/**
	 * type selects the view and the message in the page handlers, and the JSON builders also
	 * overwrite it.
	 */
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

	/**
	 * Stays null unless an add, update or delete of type 1 or 2 has run on this instance.
	 */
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

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**
	 * Once a tree loader or JSON builder has run, this returns the last node those methods wrote,
	 * not the bound value.
	 */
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

	public String getParentUUID() {
		return parentUUID;
	}

	/**
	 * The JSON builders also change this value, so read it before any of them runs.
	 */
	public void setParentUUID(String parentUUID) {
		this.parentUUID = parentUUID;
	}

	public UtilizationTreeService getUtilizationTreeService() {
		return utilizationTreeService;
	}

	public void setUtilizationTreeService(UtilizationTreeService utilizationTreeService) {
		this.utilizationTreeService = utilizationTreeService;
	}

}
