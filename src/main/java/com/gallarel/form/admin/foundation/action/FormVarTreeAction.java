/*
 * Supplies nodes for a lazily loaded variable tree. loadFormVar parses the clicked node from the
 * JSON "data" parameter into the node fields. On actionType "loadchildren" it writes a JSON
 * fragment wrapped in "**<<**" and "**>>**": the form root node, the form's variables, or an
 * entity's properties. Variables come from the FormModel in the session. Properties come from one
 * of two services, chosen by the current phase. Each child node carries a parentNodeId path that
 * comes back when it is expanded, so property paths grow by one id per level. Prototype scope
 * makes the container create a new instance per lookup, so these node fields aren't shared.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.develop.entity.service.DEntityInfoService;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityInfoService;
import com.gallarel.form.admin.entity.service.EntityPropertyService;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.opensymphony.xwork2.ActionContext;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class FormVarTreeAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	@Resource
	EntityInfoService entityInfoService;
	@Resource
	DEntityInfoService dEntityInfoService;
	@Resource
	EntityPropertyService entityPropertyService;

	private String type;// 节点类型
	private String entityId;// 当前节点的id
	private String parentNodeId;// 获取父节点id
	private String parentId;// 父节点id
	/**
	 * Any value other than "basic", null included, makes formVarsToJson wrap variable paths as
	 * "#{id}".
	 */
	private String varFormat;// 要获取的变量格式,分为基本(basic)和表达式格式 

	public String loadFormVarPage(){
		return "loadFormVarPage";
	}

	public String loadFormVar() {
		String data = request.getParameter("data");
		String entityPath = null;
		
		// Read before parsing; it picks the entity lookup in the object-node branch, where phase 2
		// uses the full-name service.
		int curPhase = CommonUtil.getCurPhase();

		try {
			if (data != null) {
				// The writer is obtained only when "data" is present; without it nothing is
				// written and null is returned.
				PrintWriter out = response.getWriter();
				JSONObject jsonObject = null;
				jsonObject = JSONObject.fromObject(data);
				if (jsonObject.has("currentNode")) {

					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
					if (currentNodeData != null) {
						// json-lib's getString throws when the key is absent, so a node without
						// entityId or type ends in the catch and the "error" result.
						entityId = currentNodeData.getString("entityId");
						if (currentNodeData.has("parentNodeId")) {
							// Child nodes built below send their full variable path as
							// parentNodeId, e.g. "#{order}", which becomes the prefix for their
							// own children.
							parentNodeId = currentNodeData.getString("parentNodeId");
						} else {
							parentNodeId = currentNodeData.getString("id");
						}
						type = currentNodeData.getString("type");
						// Only object nodes and type "13" association nodes carry an entity path
						// to resolve.
						if ("DataObject".equals(type) || "13".equals(type)) {
							entityPath = currentNodeData.getString("entity");
						}
					}
				}
				String actionType = request.getParameter("actionType");
				if (actionType != null && actionType.trim().equals("loadchildren")) {
					// 从会话中获取FormModel
					Map<String, Object> curSession = ActionContext.getContext().getSession();
					boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
					FormModel model = null;
					// 首次打开树的情况
					if (entityId != null && entityId.trim().equals("RootTreeNode")) {
						if (isContainFormModel) {
							model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
							String modelName = model.getName();
							String modelId = model.getId();
							// E.g. model id "f1" and name "Order" give the text "f1(Order)".
							String nodeText = parseNodeText(modelId, modelName);
							
							// Written by hand here; the other two branches get the same markers
							// from their JSON builders.
							out.write("**<<**");
							out.write(
								  "{\"items\":[{\"id\":\"" + modelId 
								+ "\",\"entityId\":\"" + "root" 
								+ "\",\"text\":\"" + nodeText
								+ "\",\"isFolder\":" + true 
								+ ",\"type\":\"" + "0" 
								+"\"" + "}]}"
							);
							out.write("**>>**");
						}
					}
					// 窗体节点
					else if (type.equals("0")) {
						if (isContainFormModel) {
							model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
							List<FormVariable> formVars = model.getFormVariables();
							String jsonList = formVarsToJson(formVars, varFormat);
							out.write(jsonList);
						}
					} 
					// 对象节点和关联节点
					else if ("DataObject".equals(type) || "13".equals(type)) {
						// Both branches require a form model in the session, even though the
						// entity lookup itself doesn't use it.
						if (isContainFormModel) {
							List<EntityProperty> list = null;
							// 阶段为2时按实体全名获取属性
							if(curPhase == 2 ){
								list = dEntityInfoService.getEntityPropListByFullName(entityPath);
							}
							// 其他阶段按实体路径查找实体后获取属性
							else{
								EntityInfo entityInfo = entityInfoService.getEntityInfoByEntityPath(entityPath);
								// An unknown entity path leaves list null, which propertiesToJson
								// turns into "**<<**{"items":[]}**>>**".
								if (entityInfo != null) {
									String entityUuid = entityInfo.getUuid();
									list = entityPropertyService.getPropertiesByEntityId(entityUuid, false);
								}
							}
							String jsonProperties = propertiesToJson(list);
							out.write(jsonProperties);
						}
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		// null means no result view runs; the response already holds whatever the branch wrote.
		return null;
	}

	/**
	 * 把实体属性列表转化为json字符串
	 * 
	 * @param properties
	 * @return
	 */
	private String propertiesToJson(List<EntityProperty> properties) {
		EntityProperty prop;
		// Builds one tree node per property and appends every value as it stands. A
		// non-association property has a null entity, which appends as the text "null".
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("**<<**");
		jsonStr.append("{\"items\":[");
		if (properties != null && properties.size() > 0) {
			for (int i = 0; i < properties.size(); i++) {
				String entity = null;
				boolean isFolder = false;
				prop = properties.get(i);
				String id = prop.getMid();
				String name = prop.getName();
				int type = prop.getType();
				String showText = propConvertText(id, name, type);
				// Only type 13 (association) properties become expandable folders, and they carry
				// proEntityUuid as their entity.
				if (type == 13) {
					entity = prop.getProEntityUuid();
					isFolder = true;
				}
				// Example: parentNodeId "#{order}" and id "amount" give objVarValue
				// "#{order.amount}" and simpleVarValue "order.amount". A parent path without the
				// "#{" "}" wrapper (basic format) gives "order.amount" for both.
				String objVarValue;
				String simpleVarValue = null;
				// Relies on parentNodeId set by loadFormVar; the "#{...}" form comes from
				// non-basic form variable paths.
				if (parentNodeId.startsWith("#{") && parentNodeId.endsWith("}")) {
					objVarValue = parentNodeId.replace("}", "." + id+ "}");
					simpleVarValue = objVarValue.substring(2, objVarValue.length() - 1);// 截取中间的属性部分
				} else {
					objVarValue = parentNodeId + "." + id;
					simpleVarValue = objVarValue;
				}
				/* 为了表示出最后一个元素的特殊性，这里把逗号放在字符串的开始 */
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");// 节点的并且是唯一的id
				jsonStr.append(id);
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(id);
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(showText);
				jsonStr.append("\",\"isFolder\":");

				// isFolder and type are written unquoted here as a boolean and a number, whereas
				// formVarsToJson quotes type.
				jsonStr.append(isFolder);
				jsonStr.append(",\"type\":");

				jsonStr.append(type);
				jsonStr.append(",\"entity\":\"");
				jsonStr.append(entity);
				jsonStr.append("\"");
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(objVarValue);
				jsonStr.append("\"");
				jsonStr.append(",\"parentNodeName\":\"");
				// The property's name travels as parentNodeName for use when its child node is
				// built.
				jsonStr.append(name);
				jsonStr.append("\"");
				jsonStr.append(",\"simplePNodeId\":\"");
				jsonStr.append(simpleVarValue);
				jsonStr.append("\"");
				jsonStr.append("}");

			}
		}
		jsonStr.append("]}");
		jsonStr.append("**>>**");
		return jsonStr.toString();
	}

	/**
	 * 绑定属性类型和属性名称将其转换成树节点上显示的名称
	 * 
	 * @param id
	 *            节点属性id
	 * @param name
	 *            树节点显示的中文名称
	 * @param type
	 *            树节点类型
	 * @return 返回据此创建的节点
	 */
	private String propConvertText(String id, String name, int type) {
		String typeValue = null;
		String showText = "";
		// Codes 1 to 8 and 13 get a label; any other code leaves typeValue null, e.g. "x(X:null)".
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

		// E.g. id "qty", name "Qty", type 2 gives "qty(Qty:整形)"; type 13 leaves out the label, as
		// in "customer(Customer)".
		if(type != 13)
		{
			showText = id + "(" + name + ":" + typeValue + ")";
		}
		else{
			showText = id + "(" + name + ")";
		}

		return showText;
	}

	/**
	 * 将表单变量列表转换为树节点的json字符串
	 * 
	 * @param formVars
	 *            包含表单变量的list
	 * @param varFormat
	 * 			  以何种格式显示变量
	 * @return 一组树节点
	 */
	private String formVarsToJson(List<FormVariable> formVars, String varFormat) {
		// Builds one tree node per form variable. With varFormat null, id "order" gives
		// parentNodeId "#{order}" and simplePNodeId "order"; with "basic" both are "order".
		FormVariable formVar;
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("**<<**");
		jsonStr.append("{\"items\":[");
		if (formVars != null && formVars.size() > 0) {
			for (int i = 0; i < formVars.size(); i++) {
				String entity = null;
				boolean isFolder = false;
				formVar = formVars.get(i);
				String id = formVar.getId();// 编号
				String richFullPath = id; //丰富化变量值
				String name = formVar.getName();// 中文名
				String type = formVar.getType();// 类型
				String initType = formVar.getInitType();// 初始化类型
				String initValue = formVar.getInitValue();// 初始化值

				String nodeText = parseNodeText(id, name);// 获取显示的文本

				if(!"basic".equals(varFormat)){
					richFullPath = "#{" + id + "}";// 丰富化变量值：根据变量格式值
				}
				// List variables report their entity but stay leaves; only DataObject variables
				// expand, and they match loadFormVar's "DataObject" branch.
				if ("List".equals(type)) {
					entity = formVar.getEntity();
				} else if ("DataObject".equals(type)) {
					isFolder = true;
					entity = formVar.getEntity();
				}
				/* 为了表示出最后一个元素的特殊性，这里把逗号放在字符串的开始 */
				if (i != 0) {
					jsonStr.append(",");
				}
				// id
				jsonStr.append("{\"id\":\"");
				jsonStr.append(id);
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(id);
				jsonStr.append("\",\"text\":\"");// 文本内容
				jsonStr.append(nodeText);
				jsonStr.append("\",\"isFolder\":");

				jsonStr.append(isFolder);
				jsonStr.append(",\"type\":\"");// 类型
				// Quoted as a string, so "DataObject" comes back as the node type checked in
				// loadFormVar.
				jsonStr.append(type);
				jsonStr.append("\"");
				jsonStr.append(",\"initType\":\"");// 初始化类型
				jsonStr.append(initType);
				jsonStr.append("\"");
				jsonStr.append(",\"initValue\":\"");// 初始化值
				jsonStr.append(initValue);
				jsonStr.append("\"");
				jsonStr.append(",\"entity\":\"");// 对应实体的全路径名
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
		jsonStr.append("]}");
		jsonStr.append("**>>**");
		return jsonStr.toString();
	}


	/**
	 * 解析树节点显示的文本
	 * 
	 * @param id
	 *            树节点id
	 * @param name
	 *            树节点中文名
	 * @return 格式化结果
	 */
	private String parseNodeText(String id, String name) {
		// E.g. id "amount" and name "Amount" give "amount(Amount)".
		StringBuffer sb = new StringBuffer();
		sb.append(id);
		sb.append("(").append(name).append(")");
		return sb.toString();
	}

	/**
	 * ************************************************************************
	 ******************************* get/set方法 *******************************
	 **** **********************************************************************
	 */

	public EntityInfoService getEntityInfoService() {
		return entityInfoService;
	}

	public void setEntityInfoService(EntityInfoService entityInfoService) {
		this.entityInfoService = entityInfoService;
	}

	public EntityPropertyService getEntityPropertyService() {
		return entityPropertyService;
	}

	public void setEntityPropertyService(
			EntityPropertyService entityPropertyService) {
		this.entityPropertyService = entityPropertyService;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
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
	
	public String getVarFormat() {
		return varFormat;
	}

	public void setVarFormat(String varFormat) {
		this.varFormat = varFormat;
	}
	
	public DEntityInfoService getDEntityInfoService() {
		return dEntityInfoService;
	}

	public void setDEntityInfoService(DEntityInfoService entityInfoService) {
		this.dEntityInfoService = entityInfoService;
	}
}
