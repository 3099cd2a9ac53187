/*
 * Serves an admin UI for a tree of code records stored in the m_code table. It loads tree nodes as
 * JSON, picks add and edit views, checks ids and names for duplicates, and adds, updates, moves
 * and deletes nodes through CodeService. Methods that return a string name a view and pass data as
 * request attributes; methods returning null have already written a small JSON-like reply to the
 * response themselves. Many methods read fields such as uuid, type, parentUUID, id and name, so
 * these must be set through the setters before the method runs. Tree queries go straight to
 * DataService as SQL text, with request values passed through escapeSql, while record edits go
 * through DataObject instances loaded or created via CodeService and DataObjectHelper.
 */
package com.gallarel.form.admin.code.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.code.action.form.CodeBean;
import com.gallarel.form.admin.code.service.CodeService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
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
import net.sf.json.util.JSONUtils;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes the container build a new instance on each lookup, so the mutable fields
 * below are not shared between lookups.
 */
@Controller
@Scope(value = "prototype")
public class CodeAction extends BaseAction {
	@Resource
	CodeService codeService;
	/**
	 * Entity name handed to DataObjectHelper whenever a new DataObject is created, in addCode and
	 * convertBeanToDataObj.
	 */
	private String entityName= CodeBean.ENTITY_NAME;

	private String entityId; // 当前节点的系统ID
	private String parentNodeId; // 父节点的ID（自定义）
	private String parentUUID; // 父节点的UUID（系统ID）
	/**
	 * Values as the code uses them: 1 is a sub-catalog (folder), 2 a basic type, 3 a custom type,
	 * and 4 a basic item created under a type.
	 */
	private int type;// 当前节点的类型
	private String name;
	private String id;
	/**
	 * Set once when the instance is built; most methods read the current tenant again before use,
	 * but updateCode uses this value as it stands.
	 */
	private String tenantId = CommonUtil.getCurTenantId();
	private String mid;
	private String oType;
	private String desc;
	private int isEnable;
	private String uuid;
	/**
	 * Set by deleteCode, addCode and updateCode for the opTreeSuccess view and read back through
	 * getStatusMessage.
	 */
	private String statusMessage;
	private String idEchoMessage;

	public CodeAction() {
		super();
	}
	
	/**
	 * 检测
	 * @return
	 */
	public String validateCodeId(){
		// Reply shape is {'message':<id check>,'sign':<name check>}, for example
		// {'message':true,'sign':false}. It carries the raw results of validateId and
		// validateName. Exceptions are only printed, so the client may get an empty body.
		PrintWriter out = null;
		try {
			// The current tenant is read again here because the field initializer ran when the
			// instance was built, not for this call.
			tenantId = CommonUtil.getCurTenantId();
			CodeBean codeBean = new CodeBean();
			codeBean.setParentUUID(parentUUID);
			codeBean.setTenantId(tenantId);
			codeBean.setType(type);
			codeBean.setId(id);
			codeBean.setName(name);
			codeBean.setUuid(uuid);
			boolean unRepeatId =codeService.validateId(codeBean);
			boolean unRepeatName =codeService.validateName(codeBean);
			out = response.getWriter();
			out.write("{'message':"+unRepeatId+",'sign':"+unRepeatName+"}");
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Only picks the view name; no request data is prepared.
	 */
	public String loadUpdateCustomMainPage(){
		return "h5LoadUpdateCustomMain";
	}
	
	public String loadUpdateBasicMainPage(){
		return "h5LoadUpdateBasicMainTab";
	}

	/**
	 * Reads everything from request parameters, not from the fields. When id is present it runs
	 * validateId first, and only on true loads the node by uuid, overwrites id, name, desc and
	 * isEnable, then saves. Replies: {'message':true,'type':<type>} after a save,
	 * {'message':'repeat'} when validation fails, {'message':false} without id, and
	 * {'message':'exception'} on any error.
	 */
	public String asynUpdateCodeItem() {
		PrintWriter out = null;
		try {
			// The value is read and discarded.
			request.getParameter("data");
			// These locals shadow the fields of the same names, so the fields stay unchanged.
			String id = request.getParameter("id");
			String name = request.getParameter("name");
			String desc = request.getParameter("desc");
			String type = request.getParameter("type");
			String isEnable = request.getParameter("isEnable");
			String uuid = request.getParameter("uuid");
			if (id != null) {
				out = response.getWriter();
				CodeBean codeBean = new CodeBean();
				codeBean.setId(id);
				codeBean.setUuid(uuid);
				codeBean.setName(name);
				// Integer.parseInt throws on a null or non-numeric type, which ends in the
				// 'exception' reply.
				codeBean.setType(Integer.parseInt(type));
				this.tenantId = CommonUtil.getCurTenantId();
				codeBean.setTenantId(this.tenantId);
				boolean unRepeat = codeService.validateId(codeBean);
				if (unRepeat) {
					DataObject codeNode = codeService.getCodeById(uuid);
					codeNode.setString("id", id);
					codeNode.setString("name", name);
					codeNode.setString("desc", desc);
					codeNode.setInt("isEnable", Integer.parseInt(isEnable));
					codeService.updateCode(codeNode);
					// type is echoed as the raw parameter text, so type "2" gives
					// {'message':true,'type':2}.
					out.write("{'message':true,'type':" + type + "}");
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
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Prepares the add dialog for a basic item: a blank bean of type 4 under the bound parentUUID
	 * with dialogType 'save'. loadUpdateCodeBasicItem shares the view but sets dialogType
	 * 'update'.
	 */
	public String loadSaveBasicItemPage() {
		CodeBean codeBean = new CodeBean();
		codeBean.setType(4);
		codeBean.setParentUUID(parentUUID);
		request.setAttribute("dialogType", "save");
		request.setAttribute("codeNode", codeBean);
		return "h5LoadSaveBasicItemPage";
	}

	public String loadUpdateCodeBasicItem() {
		// Loads the node named by the bound uuid and hands it to the dialog as a CodeBean, with an
		// extra 'update' flag.
		DataObject dObj = codeService.getCodeById(uuid);
		CodeBean codeBean = convertDataObject(dObj);
		request.setAttribute("dialogType", "update");
		request.setAttribute("codeNode", codeBean);
		request.setAttribute("update", true);
		return "h5LoadSaveBasicItemPage";
	}

	/**
	 * 基本项目上移
	 * 
	 * @return
	 */
	public String moveUpBasicItem() {
		// Expects a data parameter holding JSON such as {"entityId":"a","preEntityId":"b"} and
		// passes both ids to moveUpNodeById. Replies {'message':true} or {'message':false} from
		// that result, {'message':false} without data, and {'message':'exception'} when parsing
		// fails or a key is missing, because json-lib's getString throws on an absent key.
		System.out.println(">>>>>>>>>>>>>>>in moveUpBasicItem method");
		PrintWriter out = null;
		DataObject dataObject = null;
		String preEntityId = null;
		try {
			String data = request.getParameter("data");
			System.out.println(">>>>>>>>>>>>>>>>jsonData:" + data);
			if (data != null) {
				out = response.getWriter();
				JSONObject jsonObj = JSONObject.fromObject(data);
				// Stored in the entityId field, not in a local.
				entityId = jsonObj.getString("entityId");
				preEntityId = jsonObj.getString("preEntityId");
				boolean isCanMove = codeService.moveUpNodeById(entityId,
						preEntityId);
				System.out.println(">>>>>>>>>>>>>>isCanMove =" + isCanMove);
				out.write(isCanMove ? "{'message':true}" : "{'message':false}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 基本项目下移
	 * 
	 * @return
	 */
	public String moveDownBasicItem() {
		// Same request shape and replies as moveUpBasicItem, except the neighbouring id is read
		// from the afterEntityId key.
		System.out.println(">>>>>>>>>>>>>in moveDownBasicItem method");
		PrintWriter out = null;
		DataObject dataObject = null;
		String afterEntityId = null;
		try {
			String data = request.getParameter("data");
			if (data != null) {
				out = response.getWriter();
				JSONObject jsonObj = JSONObject.fromObject(data);
				entityId = jsonObj.getString("entityId");
				afterEntityId = jsonObj.getString("afterEntityId");
				boolean isCanMove = codeService.moveUpNodeById(entityId,
						afterEntityId);
				out.write(isCanMove ? "{'message':true}" : "{'message':false}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得CODE树
	 * 
	 * 
	 */
	@SuppressWarnings({ "static-access", "rawtypes", "unchecked" })
	public void getCodeTree() {
		// Builds tree-widget nodes with id, text, icon, state and children, where children is
		// either a list or true to mark a node whose children load later. root=0 returns the root
		// record with its direct children embedded and opened; any other root returns that node's
		// direct children as a flat array. Every query leaves out rows with M_TYPE 4, and each
		// child costs one extra query to decide whether it gets children:true.
		String root = request.getParameter("root");
		String parentNodeId = request.getParameter("parentNodeId");
		String oldUuid = request.getParameter("oldUuid");
		// Set on the request, but nothing later in this method reads them, since the reply is
		// written directly.
		request.setAttribute("parentNodeId", parentNodeId);
		request.setAttribute("oldUuid", oldUuid);
		DataService dataService = (DataService) MFormContext.getService("DataService");
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");

		List result = new ArrayList();

		if ("0".equals(root)) {
			// With select *, obj[0] and obj[2] are the first and third table columns, so this code
			// depends on the column order of m_code.
			Object[] obj = (Object[]) dataService.querySqlValue("select * from m_code where M_UUID = 'root' and M_TYPE <> 4 order by M_ORDER",null, null);

			String id = (String) obj[0];
			String name = (String) obj[2];

			Map map = new HashMap();
			map.put("id", id);
			map.put("text", name);
			map.put("icon","jstree-node-online");
			Map stateMap = new HashMap();
			// Only the root node is marked selected; it is marked opened only when it has
			// children.
			stateMap.put("selected", true);
			// 先默认展开所有的二级树
			List objects = dataService.querySqlList("select * from m_code where M_PARENT_UUID = 'root' and M_TYPE <> 4 order by M_ORDER",null, null);
			if (objects != null && objects.size() > 0) {
				stateMap.put("opened", true);
				List childList = new ArrayList();
				for (int i = 0; i < objects.size(); i++) {
					Object[] values = (Object[]) objects.get(i);
					// 阶段为4时不显示以下四个节点
					if (MFormContext.getPhaseId() == 4 && (values[0].equals("402881e74887f84501488802391f0001") || values[0].equals("402881e64f3a1e65014f3a9519b0002f") || values[0].equals("402881e74f01aa6d014f01cf80c80033") || values[0].equals("402881e84f2a1c9f014f2b33eb00010c"))){
						continue;
					}
					Map map2 = new HashMap();
					map2.put("id", values[0]);
					map2.put("text", values[2]);
					map2.put("icon","jstree-node-offline");
					// The rows are only counted; a non-empty result just adds children:true so the
					// client can expand the node later.
					List objects2 = dataService.querySqlList("select * from m_code where M_PARENT_UUID = '"+ values[0] + "' and M_TYPE <> 4 order by M_ORDER",null, null);
					if (objects2 != null && objects2.size() > 0) {
						map2.put("children", true);
					}
					childList.add(map2);
				}
				map.put("children", childList);
			}

			map.put("state", stateMap);

			result.add(map);

			JSONArray jsonArray = JSONArray.fromObject(result);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray + "");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			out.close();

		} else {
			// escapeSql doubles quotes so the value stays inside the literal; for example a'b
			// becomes a''b.
			List objects = dataService.querySqlList("select * from m_code where M_PARENT_UUID = '"+ escapeSql(root) + "' and M_TYPE <> 4 order by M_ORDER", null, null);
			if (objects != null && objects.size() > 0) {
				for (int i = 0; i < objects.size(); i++) {
					Object[] values = (Object[]) objects.get(i);
					Map map2 = new HashMap();
					map2.put("id", values[0]);
					map2.put("text", values[2]);
					map2.put("icon","jstree-node-offline");
					List objects2 = dataService.querySqlList("select * from m_code where M_PARENT_UUID = '"+ values[0] + "' and M_TYPE <> 4 order by M_ORDER",null, null);
					if (objects2 != null && objects2.size() > 0) {
						map2.put("children", true);
					}
					result.add(map2);

				}
			} else {
				// With no children nothing is written, so the client gets an empty body rather
				// than [].
				return;
			}

			JSONArray jsonArray = JSONArray.fromObject(result);
			PrintWriter out = null;
			try {
				out = response.getWriter();
				out.write(jsonArray + "");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			out.close();
		}
	}

	/**
	 * Re-parents a node: the row whose M_UUID equals oldUuid gets M_PARENT_UUID set to uuid. The
	 * reply is always {'result':'true'} once the update returns, whatever the row count; an
	 * exception from executeSql is outside the try and propagates.
	 */
	public String remove() {
		String uuid = request.getParameter("uuid");
		String oldUuid = request.getParameter("oldUuid");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		dataService.executeSql("update m_code set M_PARENT_UUID = '"+escapeSql(uuid)+"' where M_UUID = '"+escapeSql(oldUuid)+"'", null, null);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.print("{'result':'true'}");
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Edits an existing basic item found by the uuid parameter, overwriting id, name and isEnable.
	 * Unlike asynUpdateCodeItem it runs no duplicate-id check and leaves desc as stored. A null
	 * uuid gives {'message':false}, and a non-numeric isEnable gives the 'exception' reply.
	 */
	public String updateBasicItem() {
		PrintWriter out = null;
		DataObject dataObject = null;
		try {
			out = response.getWriter();
			String id = request.getParameter("id");
			String uuid = request.getParameter("uuid");
			String name = request.getParameter("name");
			String isEnable = request.getParameter("isEnable");
			if (uuid != null) {
				this.tenantId = CommonUtil.getCurTenantId();
				dataObject = codeService.getCodeById(uuid);
				dataObject.setString("id", id);
				dataObject.setString("name", name);
				dataObject.setInt("isEnable", Integer.parseInt(isEnable));
				codeService.updateCode(dataObject);
				out.write("{'message':true}");
			} else {
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates a type 4 item under the posted parentUUID from the id, name and isEnable parameters,
	 * with no duplicate check. The uuid returned by addCode goes into the uuid field and is echoed
	 * as {'message':true,'uuid':'<new uuid>'}. A missing id gives {'message':false}.
	 */
	public String addBasicItem() {
		PrintWriter out = null;
		DataObject dataObject = null;
		try {
			// The value is read and discarded.
			request.getParameter("data");
			String id = request.getParameter("id");
			String name = request.getParameter("name");
			String isEnable = request.getParameter("isEnable");
			String parentUUID = request.getParameter("parentUUID");
			if (id != null) {
				out = response.getWriter();
				this.tenantId = CommonUtil.getCurTenantId();
				CodeBean codeItem = new CodeBean();
				codeItem.setTenantId(this.tenantId);
				codeItem.setId(id);
				codeItem.setName(name);
				codeItem.setParentUUID(parentUUID);
				codeItem.setIsEnable(Integer.parseInt(isEnable));
				codeItem.setType(4);

				// convertBeanToDataObj copies every bean property, so desc, uuid and order carry
				// whatever a fresh CodeBean holds.
				dataObject = convertBeanToDataObj(codeItem);
				uuid = codeService.addCode(dataObject);
				out.write("{'message':true,'uuid':'" + uuid + "'}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	public String h5GetCodeBasicItem() {
		// Lists the children of the bound uuid and replies {"rows":[...]}, with each CodeBean
		// turned into a JSON object by json-lib through its getters.
		List list = codeService.getCodesByParentId(uuid);
		List objectList = convertDataObjectList(list);
		try {
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", objectList);
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	public String getCodeBasicItem() {
		// Same child listing, keyed by parentUUID instead of uuid and handed to a view as the
		// 'data' attribute.
		List list = codeService.getCodesByParentId(parentUUID);
		request.setAttribute("data", convertDataObjectList(list));
		return "h5GetCodeBasicItem";
	}

	public String deleteCodeItem() {
		PrintWriter out = null;
		try {
			// The writer is taken before the delete, so a failing delete can still send
			// {'message':'exception'}.
			out = response.getWriter();
			codeService.deleteByUuid(uuid);
			out.write("{'message':true}");
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除CODE
	 * 
	 * @return
	 */
	public String deleteCode() {
		// Deletes by entityId, not uuid. The message is chosen by type; any type other than 1, 2
		// or 3 leaves statusMessage unchanged, yet the same success view is returned.
		codeService.deleteByUuid(entityId);
		switch (type) {
		case 1:
			this.statusMessage = "删除子目录成功!";
			break;
		case 2:
			this.statusMessage = "删除基本类型成功!";
			break;
		case 3:
			this.statusMessage = "删除自定义类型成功!";
			break;
		}
		return "opTreeSuccess";
	}

	public String updateCodeTypeRefreshTo() {
		CodeBean codeNode = null;
		// Loads the bound uuid and exposes it as codeNode for the type edit view.
		DataObject dObj = codeService.getCodeById(uuid);
		codeNode = convertDataObject(dObj);
		request.setAttribute("codeNode", codeNode);
		return "h5UpdateCodeType";
	}

	/**
	 * h5保存子目录
	 * 
	 * @return
	 */
	public String h5SaveSubCatalogRefreshTo() {
		CodeBean codeNode = null;
		// null, empty and the literal text "undefined" all count as no node, so the view receives
		// a null codeNode and nothing is loaded.
		if ((uuid != null && !uuid.equals("")) && !uuid.equals("undefined")) {
			DataObject dObj =codeService.getCodeById(uuid);
			codeNode = convertDataObject(dObj);
		}
		request.setAttribute("codeNode", codeNode);
		return "h5SaveSubCatalog";
	}

	public String loadUpdateCodePage() {
		CodeBean codeNode = null;

		// The view is chosen by type: 1 gives the sub-catalog tab, 2 and 3 give the type edit
		// view, and any other type returns null.
		DataObject dObj = codeService.getCodeById(uuid);
		codeNode = convertDataObject(dObj);
		request.setAttribute("codeNode", codeNode);
		request.setAttribute("uuid", uuid);
		switch (type) {
		case 1:
			return "h5SaveSubCatalogTab";
		case 2:
			return "h5UpdateCodeType";
		case 3:
			return "h5UpdateCodeType";
		}
		return null;
	}

	public String h5AddRefreshTo() {
		return "h5SaveCodeType";
	}

	/**
	 * 根据类型加载添加页面
	 * 
	 * @return
	 */
	public String loadAddCodePage() {
		// A blank node under parentUUID with the bound type, enabled by default (isEnable 1). The
		// view is picked by type as in loadUpdateCodePage, but for adding.
		CodeBean codeNode = new CodeBean();
		codeNode.setParentUUID(parentUUID);
		codeNode.setType(type);
		codeNode.setIsEnable(1);
		request.setAttribute("codeNode", codeNode);
		switch (type) {
		case 1:
			return "h5SaveSubCatalogTab";
		case 2:
			return "h5SaveCodeTypeTab";
		case 3:
			return "h5SaveCodeTypeTab";
		}
		return null;
	}
	
	
	
	/**
	 * 保存前验证ID和name
	 */
	public void validataForm(){
		// Combines the two service checks into one reply. The four branches cover every true/false
		// pair, so result is never null; for example, validateId false and checkName true gives
		// {'idRepeat':false,'nameRepeat':true}. This uses checkName, while validateCodeId uses
		// validateName.
		String result = null;
		CodeBean codeBean = new CodeBean();
		this.tenantId = CommonUtil.getCurTenantId();
		codeBean.setUuid(uuid);
		codeBean.setId(id);
		codeBean.setName(name);
		codeBean.setTenantId(this.tenantId);
		boolean idRepeat = codeService.validateId(codeBean);
		boolean nameRepeat = codeService.checkName(codeBean);
		if(idRepeat == true && nameRepeat == true){
			result = "{'idRepeat':true,'nameRepeat':true}";
		}else if(idRepeat == false && nameRepeat == true){
			result = "{'idRepeat':false,'nameRepeat':true}";
		}else if(idRepeat == true && nameRepeat == false){
			result = "{'idRepeat':true,'nameRepeat':false}";
		}else if(idRepeat == false && nameRepeat == false){
			result = "{'idRepeat':false,'nameRepeat':false}";
		}
		try {
			PrintWriter out = response.getWriter();
			out.write(result);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * 添加CODE
	 * 
	 * @return
	 */
	public String addCode() {
		this.tenantId = CommonUtil.getCurTenantId();
		CodeBean codeBean = new CodeBean();
		codeBean.setId(id);
		codeBean.setName(name);
		codeBean.setTenantId(this.tenantId);
		// New DataObject for this entity, filled from the fields: parentNodeId becomes parentUUID.
		DataObject codeNode = DataObjectHelper.getDataObjectOfEntity(this.entityName);
		codeNode.setString("parentUUID", parentNodeId);
		codeNode.setInt("type", type);
		codeNode.setString("id", id);
		codeNode.setString("name", name);
		codeNode.setString("desc", desc);
		codeNode.setString("tenantId", tenantId);
		
		// isEnable is copied only for types 2 and 3; for a type 1 sub-catalog it keeps the
		// DataObject's default.
		if (type == 2 || type == 3) {
			codeNode.setInt("isEnable", isEnable);
		}
		codeService.addCode(codeNode);

		switch (type) {
		case 1:
			this.statusMessage = "添加子目录成功!";
			break;
		case 2:
			this.statusMessage = "添加基本代码成功!";
			break;
		case 3:
			this.statusMessage = "添加自定义代码成功!";
			break;
		}
		return "opTreeSuccess";
	}

	public String updateCode() {
		PrintWriter out = null;
		CodeBean codeBean = new CodeBean();
		codeBean.setId(id);
		codeBean.setName(name);
		codeBean.setTenantId(this.tenantId);
		codeBean.setType(type);
		// 以上的参数透传给校验方法
		DataObject codeNode = codeService.getCodeById(uuid);
		codeNode.setString("id", id);
		codeNode.setString("name", name);
		codeNode.setString("desc", desc);
		if (type == 2 || type == 3) {
			codeNode.setInt("isEnable", isEnable);
		}
		codeBean.setUuid(uuid);
		if (!codeService.validateId(codeBean)) {
			try {
				out = response.getWriter();
				out.write("{'message':'repeat'}");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		codeService.updateCode(codeNode);

		// Type 1 replies {'message':true} directly and renders no view; types 2 and 3 set a status
		// message and return opTreeSuccess.
		switch (type) {
		case 1:
			this.statusMessage = "更新子目录成功!";
			try {
				out = response.getWriter();
				out.write("{'message':true}");
				out.close();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		case 2:
			this.statusMessage = "更新基本类型成功!";
			break;
		case 3:
			this.statusMessage = "更新自定义类型成功!";
			break;
		}
		return "opTreeSuccess";
	}
	
	/**
	 * 根据当前节点加载子节点
	 * 
	 * @return
	 */
	public String h5LoadCodeTree() {
		// Builds the node list by hand as single-quoted JSON text, then re-parses it with
		// JSONArray.fromObject so that standard JSON is written. root "root" returns the root
		// record with its direct children embedded; any other value returns only that node's
		// direct children. Unlike getCodeTree, no M_TYPE filter is applied here.
		DataService dataService = (DataService)MFormContext.getService("DataService");
		
		String root = request.getParameter("root");
		String sql1 = "select M_UUID,M_NAME,M_TYPE,M_DESC from m_code where M_UUID = '"+escapeSql(root)+"' order by M_ORDER asc";
		List list1 = dataService.querySqlList(sql1, null, null);
		Object[] object = (Object[])list1.get(0);
		// M_TYPE comes back as a numeric object and is turned into an int by bigDecimalToInt.
		int type = com.gallarel.client.foundation.common.CommonUtil
				.bigDecimalToInt(object[2]);
		StringBuffer buffer = new StringBuffer();
		if (root.equals("root")) {
			buffer.append("[{");
			String uuid = (String) object[0];
			String name = (String) object[1];
			// toJsonString quotes and escapes the value, so names containing quotes or backslashes
			// do not break the hand-built text.
			buffer.append("'id':" + toJsonString(uuid) + ",");
			buffer.append("'text':" + toJsonString(name) + ",");
			// type is written as a quoted string, for example '2', not as a number.
			buffer.append("'type':'" + type + "',");
			buffer.append("'icon':'jstree-node-offline',");
			buffer.append("'state':{'selected':false,'opened':true},");
			String sql2 = "select M_UUID,M_ID,M_NAME,M_TYPE,M_DESC from m_code where M_PARENT_UUID = '"+escapeSql(root)+"' order by M_ORDER asc ";
			List list2 = dataService.querySqlList(sql2, null, null);
			if (list2 != null && list2.size() > 0) {
				buffer.append("'children':[");
				for (int i = 0; i < list2.size(); i++) {
					Object[] value = (Object[]) list2.get(i);
					String childId = (String) value[0];
					String childMid = (String) value[1];
					String childName = (String) value[2];
					int childType = com.gallarel.client.foundation.common.CommonUtil
							.bigDecimalToInt(value[3]);
					String childDesc = (String) value[4];
					// 阶段为4时不显示以下四个节点
					if(MFormContext.getPhaseId() == 4 && (childId.equals("402881e74887f84501488802391f0001") || childId.equals("402881e64f3a1e65014f3a9519b0002f") || childId.equals("402881e74f01aa6d014f01cf80c80033") || 
							childId.equals("402881e84f2a1c9f014f2b33eb00010c"))){
						continue;
					}
					buffer.append("{");
					buffer.append("'id':" + toJsonString(childId) + ",");
					buffer.append("'text':" + toJsonString(childName) + ",");
					buffer.append("'mId':" + toJsonString(childMid) + ",");
					buffer.append("'type':'" + childType + "',");
					buffer.append("'desc':" + toJsonString(childDesc) + ",");
					buffer.append("'state':{'selected':false,'opened':false},");
					buffer.append("'icon':'jstree-node-offline'");
					// Only the row count is used, to decide whether the child gets children:true.
					String sql3 = "select M_UUID from m_code where M_PARENT_UUID = '"+childId+"'";
					List list3 = dataService.querySqlList(sql3, null, null);
					if (list3.size() != 0 && list3 != null && !list3.equals("[]")) {
							buffer.append(",'children':true");
					}
					// Commas are placed between entries by comparing i with the last index of the
					// query result.
					if (i != list2.size() - 1) {
						buffer.append("},");
					} else {
						buffer.append("}");
					}

				}
				buffer.append("]");
			}
			buffer.append("}]");
		} else {
			String sqlChild = "select M_UUID,M_ID,M_NAME,M_TYPE,M_DESC from m_code where M_PARENT_UUID = '"+escapeSql(root)+"' order by M_ORDER asc";
			List listChild = dataService.querySqlList(sqlChild, null, null);
			buffer.append("[");
			for (int i = 0; i < listChild.size(); i++) {
				Object[] childValue = (Object[]) listChild.get(i);
				String childUuid = (String) childValue[0];
				String childMid = (String) childValue[1];
				String childName = (String) childValue[2];
				int childType = com.gallarel.client.foundation.common.CommonUtil
						.bigDecimalToInt(childValue[3]);
				String childDesc = (String) childValue[4];
				buffer.append("{");
				buffer.append("'id':" + toJsonString(childUuid) + ",");
				buffer.append("'text':" + toJsonString(childName) + ",");
				buffer.append("'mId':" + toJsonString(childMid) + ",");
				buffer.append("'type':'" + childType + "',");
				buffer.append("'desc':" + toJsonString(childDesc) + ",");
				buffer.append("'state':{'selected':false,'opened':false},");
				// Only type 1 nodes get the folder icon and the child probe; types 2 and 3 get
				// image icons under the request context path.
				if (childType == 1) { 
					buffer.append("'icon':'jstree-node-offline'");
					String sql3 = "select M_UUID from m_code where M_PARENT_UUID = '"+childUuid+"'";
					List list3 = dataService.querySqlList(sql3, null, null);
					if (list3.size() != 0 && list3 != null && !list3.equals("[]")) {
						buffer.append(",'children':true");
					}
				} else if (childType == 2) {
					buffer.append("'icon':'"+request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/code_basic.png'");
				} else if (childType == 3) {
					buffer.append("'icon':'"+request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/code_define.png'");
				}
				if (i != listChild.size() - 1) {
					buffer.append("},");
				} else {
					buffer.append("}");
				}
			}
			buffer.append("]");
		}
		String json = buffer.toString();
		JSONArray jsonArray = JSONArray.fromObject(json);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(jsonArray + "");
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	/**
	 * 根据当前节点加载子节点
	 * 
	 * @return
	 */
	public String loadCodeTree() {
		// Handles a marker-wrapped protocol. The data parameter holds JSON with an optional
		// currentNode whose entityId, id and type are copied into fields. actionType=loadchildren
		// writes the requested node list, and previousNodeData or nextNodeData trigger a move up
		// or down. Several sections can appear in one reply, each wrapped in **<<** and **>>**. On
		// error a status marker is written and the exception is rethrown wrapped in
		// RuntimeException.
		PrintWriter writer = null;
		try {
			String data = request.getParameter("data");
			if (data != null) {
				writer = response.getWriter();
				JSONObject jsonObject = null;
				jsonObject = JSONObject.fromObject(data);
				if (jsonObject.has("currentNode")) {
					JSONObject currentNodeData = jsonObject
							.getJSONObject("currentNode");
					if (currentNodeData != null) {
						entityId = currentNodeData.getString("entityId");
						parentNodeId = currentNodeData.getString("id");
						type = currentNodeData.getInt("type");
					}
				}

				String actionType = request.getParameter("actionType");
				if (actionType != null && actionType.trim().equals("loadchildren")) {
					// The entityId "RootTreeNode" means the record with uuid 'root' itself, not
					// its children.
					if ((entityId != null) && entityId.trim().equals("RootTreeNode")) {
						List list = new ArrayList();
						DataObject root = codeService.getCodeById("root");
						list.add(root);
						String rootMsg = convertCodeListToJson(list);
						writer.write(rootMsg);
					} else {
						List codeNodes = null;
						codeNodes = codeService.getCodesByParentId(entityId);
						String codesMsg = convertCodeListToJson(codeNodes);
						writer.write(codesMsg);
					}
				}
				if (jsonObject.has("previousNodeData")) {// 上移事件
					JSONObject previousNodedata = jsonObject.getJSONObject("previousNodeData");
					if (previousNodedata != null) {
						String preEntityId = previousNodedata.getString("entityId");
						// Moves the node held in the entityId field; convertCodeListToJson
						// rewrites that field, so it holds the last listed node when loadchildren
						// ran earlier in the same request.
						Boolean canMove = codeService.moveUpNodeById(entityId, preEntityId);
						System.out.println(preEntityId);
						writer.write("**<<**");
						writer.write("{\"result\":" + canMove + "}");
						writer.write("**>>**");
					}
				}
				if (jsonObject.has("nextNodeData")) {// 下移事件
					JSONObject nextNodedata = jsonObject.getJSONObject("nextNodeData");
					if (nextNodedata != null) {
						String nextEntityId = nextNodedata.getString("entityId");
						Boolean canMove = codeService.moveDownNodeById(entityId, nextEntityId);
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
				writer.write("====[RPCResponse.status=200;]====");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a SQL string literal; for example
		// O'Neil becomes O''Neil. null is returned as null, and concatenating it produces the text
		// 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 将值转为带引号的JSON字符串字面量
	 * 
	 * @param value
	 * @return
	 */
	private static String toJsonString(Object value) {
		// String.valueOf turns null into "null", so a null value is written as the quoted string
		// "null", not as JSON null. JSONUtils.quote adds the double quotes and escapes the
		// content.
		return JSONUtils.quote(String.valueOf(value));
	}

	/**
	 * 将CodeBean 转为DataObject
	 * 
	 * @param codeNode
	 * @return
	 */
	private DataObject convertBeanToDataObj(CodeBean codeNode) {
		// Copies all nine bean properties, including uuid and order, into a new DataObject of this
		// entity.
		DataObject dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("parentUUID", codeNode.getParentUUID());
		dataObj.setInt("type", codeNode.getType());
		dataObj.setString("id", codeNode.getId());
		dataObj.setString("name", codeNode.getName());
		dataObj.setString("desc", codeNode.getDesc());
		dataObj.setString("tenantId", codeNode.getTenantId());
		dataObj.setInt("isEnable", codeNode.getIsEnable());
		dataObj.setString("uuid", codeNode.getUuid());
		dataObj.setInt("order", codeNode.getOrder());
		return dataObj;
	}

	/**
	 * Maps each DataObject to a CodeBean in list order; an empty list gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private List<CodeBean> convertDataObjectList(List<DataObject> dObjList) {
		List<CodeBean> codeBeans = new ArrayList<CodeBean>();
			for (DataObject dobj : dObjList) {
				codeBeans.add(convertDataObject(dobj));
			}
		return codeBeans;
	}

	/**
	 * Reverse of convertBeanToDataObj, reading the same nine properties by name.
	 */
	private CodeBean convertDataObject(DataObject dataObject) {
		CodeBean codeBean = new CodeBean();
		codeBean.setId(dataObject.getString("id"));
		codeBean.setDesc(dataObject.getString("desc"));
		codeBean.setIsEnable(dataObject.getInt("isEnable"));
		codeBean.setName(dataObject.getString("name"));
		codeBean.setOrder(dataObject.getInt("order"));
		codeBean.setParentUUID(dataObject.getString("parentUUID"));
		codeBean.setTenantId(dataObject.getString("tenantId"));
		codeBean.setType(dataObject.getInt("type"));
		codeBean.setUuid(dataObject.getString("uuid"));
		return codeBean;
	}

	/**
	 * 将CODE对象集合转为JSON格式
	 * 
	 * @param codeList
	 * @return
	 */
	private String convertCodeListToJson(List codeList) {
		// Writes {"items":[...]} between **<<** and **>>**, inserting a comma before every item
		// except the first. It reuses the id, entityId, type, name and parentUUID fields as loop
		// variables, so after the call they hold the values of the last node.
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("**<<**{\"items\":[");
		DataObject node = null;
		for (int i = 0; i < codeList.size(); i++) {
			if (i != 0) {
				jsonStr.append(",");
			}
			node = ((DataObject) codeList.get(i));
			id = node.getString("id");
			entityId = node.getString("uuid");
			type = node.getInt("type");
			name = node.getString("name");
			parentUUID = node.getString("parentUUID");
			boolean isFolder = true;
			// Every node counts as a folder except types 2 and 3.
			if (type == 2 || type == 3) {
				isFolder = false;
			}
			jsonStr.append("{\"id\":");
			// A sub-catalog is identified by its uuid and other nodes by their code id; for
			// example, a type 2 node with id "A01" gives {"id":"A01","entityId":"<its uuid>",...}.
			if (type == 1){
				jsonStr.append(toJsonString(entityId));// 如果是子目录节点
			}else{
				jsonStr.append(toJsonString(id));// 如果是普通节点
			}
			jsonStr.append(",\"entityId\":");
			jsonStr.append(toJsonString(entityId));
			jsonStr.append(",\"text\":");
			jsonStr.append(toJsonString(name));
			jsonStr.append(",\"parentNodeId\":");
			jsonStr.append(toJsonString(parentUUID));
			jsonStr.append(",\"isFolder\":");
			jsonStr.append(isFolder);
			jsonStr.append(",\"type\":");
			jsonStr.append(type);
			jsonStr.append("}");
		}
		jsonStr.append("]}**>>**");
		return jsonStr.toString();
	}

	

	/**
	 * Accessors for the injected service and for the fields read by the action methods above.
	 */
	public CodeService getCodeService() {
		return codeService;
	}

	public void setCodeService(CodeService codeService) {
		this.codeService = codeService;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentUUID() {
		return parentUUID;
	}

	public void setParentUUID(String parentUUID) {
		this.parentUUID = parentUUID;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getOType() {
		return oType;
	}

	/**
	 * The parameter named type sets only oType; the int type field is not touched.
	 */
	public void setOType(String type) {
		oType = type;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}
}
