/*
 * Backs the form designer's source view and its editors for form variables and event operations,
 * with handler methods returning a view result name or writing straight to the response and
 * returning null. loadSourceView resolves the form model from nodeUuid, renders it as XML and
 * stores it in the HTTP session under ActionConstants.FORM_MODEL. The variable and operation
 * handlers then reach that model or one of its events through the inherited getFormModel,
 * getFormModelCopy and getFormEvent. Prototype scope gives each request its own instance, so
 * fields such as eventType and ajaxEventType hold per-request state.
 */
package com.gallarel.form.admin.designer.action;

import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormModelUtil;
import com.gallarel.form.admin.designer.service.FormDesignService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.logic.service.LogicInfoService;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.action.ReturnPO;
import com.gallarel.form.model.action.ServiceClassHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.servlet.FormPathContent;
import com.alnerex.designer.project.model.MBIRoot;
import com.alnerex.designer.sca.assemble.model.Component;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 表单源代码视图及表单变量、表单操作的设计
 */
@Controller
@Scope("prototype")
public class FormDesignBySourceAction extends BaseAction {

	/**
	 * Looks up logic component records by id and tenant when an operation or inner logic is
	 * resolved outside phase 2.
	 */
	@Resource
	LogicInfoService logicInfoService;

	@Resource
	FormDesignService formDesignService;

	/**
	 * Supplies the full catalog path of a component when an operation has no service name yet.
	 */
	@Resource
	CatalogService catalogService;

	/**
	 * Maps the designer's node UUID to a form UUID and loads the form model for it.
	 */
	@Resource
	FormInfoService formInfoService;
	// 事件类型：表单 或toolbar
	// event type: form or toolbar
	private String eventType = "form";

	// 表单UUID
	private String formUuid;

	// 表单模型转换后的XML字符串
	// XML string which form model convert
	private String modelXmlContent;

	// 其他事件
	// event type such as select , change, exit
	private String ajaxEventType;

	// 租户ID
	private String tenantId = CommonUtil.getCurTenantId();
	// 表单节点ID
	private String nodeUuid;

	// 所属类型
	private String oType;

	/**
	 * 获取表单设计源代码视图
	 * 
	 * @return
	 */
	public String loadSourceView() {
		// Needs nodeUuid set before the call, because the form UUID and the entity taken from the
		// form path are both derived from it.
		FormModel model = null;
		String stem = request.getParameter("stem");
		formUuid = formInfoService.getFormInfoUuidByNodeUuid(nodeUuid);
		String entity = FormPathContent.getInstance().getEntityFromPath(
				formUuid);
		model = formInfoService.getFormModelByFormTmplId(formUuid, entity);
		if (model != null) {
			// formUuid is replaced by the model's own template id, so the page and the getFormUuid
			// getter report the id the model carries.
			formUuid = model.getFormTId();
			request.setAttribute("isPublished", model.isPublished());
			modelXmlContent = formDesignService.getModelXmlFormat(model);
			// 将表单模型放到Session中，供所有操作共享、方便操作
			HttpSession httpSession = request.getSession();
			httpSession.setAttribute(ActionConstants.FORM_MODEL, model);
			// Only a stem parameter of exactly "1" picks the second view; an absent or any other
			// value gives the default source view.
			if ("1".equals(stem)) {
				return "loadSourceView2";
			}
			return "loadSourceView";
		} else {
			request.setAttribute("exception", "获取表单模型异常！");
			return "error";
		}
	}

	/**
	 * get the page for selecting a model in catalog, including catalog tree and
	 * model labels
	 * 
	 */
	public String loadImportFormModelPage() {
		return "loadImportFormModelPage";
	}

	/**
	 * Navigation-only handler, like the other load*Page and add*Logic methods: it just names the
	 * view to render.
	 */
	public String loadFormVarListPage() {

		return "loadFormVarListPage";
	}

	public String loadAjaxEventPage() {

		System.out.println("loading   event page");
		return "loadAjaxEventPage";
	}

	@SuppressWarnings("static-access")
	public String loadAjaxRelateJSPage() {
		// When no event matches, no attributes are set and the page renders with empty script
		// fields.
		FormEvent formEvent = getFormEvent(eventType, ajaxEventType);
		if (formEvent != null) {
			request.setAttribute("type", formEvent.getType());
			request.setAttribute("condition", formEvent.getConditionJS());
			request.setAttribute("asynJSFunc", formEvent.getDataJS());
			request.setAttribute("callbackSuccFunc", formEvent.getSuccessJS());
			request.setAttribute("callbackFailFunc", formEvent.getFailJS());
		}
		return "loadAjaxRelateJSPage";
	}

	/**
	 * get the page for selecting an operation, including catalog tree tab ,
	 * service/method tab , entity tab
	 * 
	 */
	public String loadOperationListPage() {
		return "loadOperationListPage";
	}

	public String loadFormVarPage() {
		return "loadFormVarPage";
	}

	/**
	 * out put data as "[{"key1":"var1","key2":"var2"}]" formVar object include
	 * below variables: 用于在变量列表中加载数据, 数据类型(String),变量名,初始值(String),作用域,变量描述
	 */
	public String getFormVariables() {
		// The reply is a script wrapped by writeAjaxStart/writeAjaxEnd that feeds a JSON array to
		// MDataGrid0.setData. A null or empty variable list writes nothing. Any exception,
		// including a missing model, writes an alert script instead.
		PrintWriter out = null;
		try {
			out = response.getWriter();

			FormModel model = getFormModel();
			List<FormVariable> formVars = model.getFormVariables();
			if (formVars != null && formVars.size() > 0) {
				String data = CommonUtil.objListToJson(formVars);
				out.print(CommonUtil.writeAjaxStart());
				out.print("MDataGrid0.setData(" + data
						+ ");");
				out.print(CommonUtil.writeAjaxEnd());
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.print(CommonUtil.writeAjaxStart());
				out.print("isc.say('获取数据异常!');");
				out.print(CommonUtil.writeAjaxEnd());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 对变量列表执行添加、编辑、删除、上移、下移操作
	 */
	@SuppressWarnings("unchecked")
	public String saveFormVariables() {
		// The "data" JSON becomes the variable acted on, and actionType picks add, edit, delete,
		// up or down; each search stops at the first variable with a matching id. A null or
		// unknown actionType changes nothing but still answers {'message':true}.
		try {
			String data = request.getParameter("data");
			String actionType = request.getParameter("actionType");

			FormVariable opFormVar = CommonUtil.jsonToObj(data, FormVariable.class);
			FormModel copyModel = getFormModelCopy();
			String opVarId = opFormVar.getId();
			// form variables are taken from a copy of the form model
			List<FormVariable> formVars = copyModel.getFormVariables();

			if (actionType != null) {
				// add operation
				if ("add".equals(actionType)) {
					formVars.add(opFormVar);

				} else if ("edit".equals(actionType)) {
					// Edit finds the target by preEditId rather than by the posted variable's id,
					// so the posted data may carry a new id. A missing preEditId throws and the
					// reply becomes {'message':false}.
					String preEditId = request.getParameter("preEditId");
					for (int i = 0; i < formVars.size(); i++) {
						FormVariable formVar = formVars.get(i);
						String varId = formVar.getId();
						if (preEditId.equals(varId)) {
							// update this formVariable
							formVars.set(i, opFormVar);
							break;
						}
					}

				} else if ("delete".equals(actionType)) {
					for (int i = 0; i < formVars.size(); i++) {
						FormVariable formVar = formVars.get(i);
						String varId = formVar.getId();
						if (opVarId.equals(varId)) {
							// delete this formVariable
							formVars.remove(i);
							break;
						}
					}
				} else if ("up".equals(actionType)) {

					// Example: with [a, b, c], "up" on b swaps positions 1 and 0 to give [b, a,
					// c]; "up" on a finds i = 0 and changes nothing.
					for (int i = 0; i < formVars.size(); i++) {
						FormVariable formVar = formVars.get(i);
						String varId = formVar.getId();
						if (opVarId.equals(varId)) {
							// move this formVariable up
							if (i > 0) {
								Collections.swap(formVars, i, i - 1);
							}
							break;
						}
					}
				} else if ("down".equals(actionType)) {
					for (int i = 0; i < formVars.size(); i++) {
						FormVariable formVar = formVars.get(i);
						String varId = formVar.getId();
						if (opVarId.equals(varId)) {
							// move this formVariable down
							if (i < formVars.size() - 1) {
								Collections.swap(formVars, i, i + 1);
							}
							break;
						}
					}

				}
			}

			PrintWriter out = response.getWriter();
			out.print("{'message':true}");

		} catch (Exception e) {
			e.printStackTrace();
			try {
				PrintWriter out = response.getWriter();
				out.print("{'message':false}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return null;
	}

	public String addFormInnerLogic() {
		return "addFormInnerLogic";
	}

	public String addFormCustomLogic() {
		return "addFormCustomLogic";
	}

	/**
	 * rowNum indexes the event's operation list. A non-numeric or out-of-range value is caught by
	 * the generic handler and leads to the error view. A NullPointerException, such as from a
	 * missing event or logic record, still returns the inner-operation view, possibly without its
	 * attributes.
	 */
	public String getUpdateFormOper() {
		String location = null;

		String service = null;
		String rowNumStr = request.getParameter("rowNum");
		// This local shadows the ajaxEventType field, so the event is chosen by the request
		// parameter here.
		String ajaxEventType = request.getParameter("ajaxEventType");
		try {
			int rowNum = Integer.parseInt(rowNumStr);
			FormEvent formEvent = getFormEvent(eventType, ajaxEventType);
			List<Operation> ops = formEvent.getOperations();
			Operation operation = ops.get(rowNum);
			location = operation.getLocation();
			String typeStr = operation.getType();

			// 新增自定义类型
			if ("custom".equals(typeStr)) {
				request.setAttribute("operation", operation);
				return "getUpdateCustomOPer";
			}

			// 为了兼容原来表单模型中没有记录location的配置，进行特殊处理
			if (location == null || location.trim().length() == 0) {

				LogicInfo logicInfo = null;

				String serviceName = null;

				service = operation.getService();
				// In phase 2 the component implementation path found by service name in MBIRoot
				// becomes both location and serviceName. Other phases read the logic record and
				// copy its location only for javabean or service types. They fill serviceName from
				// the catalog only when it is blank, passing the constant 15.
				int curPhase = CommonUtil.getCurPhase();
				// 去逻辑组件节点上取得对应的构件的实现全路径
				if (2 == curPhase) {
					MBIRoot root = MBIRoot.getInstance();
					Component logicComp = (Component) root
							.findServiceByName(service);
					String compImplPath = logicComp.getImplementation()
							.getSourceValue();
					operation.setLocation(compImplPath);
					operation.setServiceName(compImplPath);
				}
				// 其他阶段
				else {
					logicInfo = logicInfoService.getLogicInfoByMid(service,
							CommonUtil.getCurTenantId());
					// 全路径
					if ("javabean".equals(typeStr)) {
						operation.setLocation(logicInfo.getLocation());
					}
					// 全路径
					else if ("service".equals(typeStr)) {
						operation.setLocation(logicInfo.getLocation());
					}
					String sFullName = operation.getServiceName();
					if (sFullName == null || sFullName.trim().length() == 0) {
						service = operation.getService();
						tenantId = CommonUtil.getCurTenantId();
						serviceName = catalogService.getFullPathByCompId(
								service, 15,
								tenantId);
						operation.setServiceName(serviceName);
					}
				}

			}

			// Blank input and output JSON strings become null, so the page only has to test for
			// null.
			String inputsJson = operation.getInputJsonList();
			if (inputsJson == null || inputsJson.trim().length() == 0) {
				inputsJson = null;
			}
			String outputJson = operation.getOutputJsonObj();
			if (outputJson == null || outputJson.trim().length() == 0) {
				outputJson = null;

			}
			String methodFullName = "";

			// Script operations get an empty method full name, and all other non-custom types take
			// it from the operation.
			if (!"script".equals(typeStr)) {

				methodFullName = operation.getFullName();
			}
			request.setAttribute("operation", operation);
			request.setAttribute("inputsJson", inputsJson);
			request.setAttribute("outputJson", outputJson);
			request.setAttribute("methodFullName", methodFullName);
			return "getUpdateInnerOper";
		} catch (NullPointerException e) {
			e.printStackTrace();
			return "getUpdateInnerOper";
		} catch (Exception e) {

			request.setAttribute("exception", e);
			e.printStackTrace();
			return "error";
		}
	}

	/**
	 * For every non-custom operation, methodTitle is copied from methodName. When a method name
	 * exists, each input's title is set to its name and any return parameter is named "return"
	 * before the list is sent to MDataGrid0.setData. A null event or input list is caught and
	 * answered with the alert script.
	 */
	public String getFormOperations() {

		PrintWriter out = null;
		String service = null;
		String serviceName = null;

		try {
			out = response.getWriter();
			String ajaxEventType = request.getParameter("ajaxEventType");
			FormEvent event = getFormEvent(eventType, ajaxEventType);
			List<Operation> operations = event.getOperations();

			if (operations != null && operations.size() > 0) {
				for (Operation operation : operations) {
					// 自定义类型不处理
					if (!"custom".equals(operation.getType())) {
						if (operation.getMethodName() != null) {
							List<InputPO> inputList;
							ReturnPO returnPO = null;
							inputList = operation.getInputs();
							for (InputPO inputVar : inputList) {
								inputVar.setTitle(inputVar.getName());
							}
							returnPO = operation.getReturnPO();
							if (returnPO != null)
								returnPO.setName("return");
						}
						operation.setMethodTitle(operation.getMethodName());

					}

				}
				String data = CommonUtil.objListToJson(operations);
				out.print(CommonUtil.writeAjaxStart());
				out.print("MDataGrid0.setData("
						+ data + ");");
				out.print(CommonUtil.writeAjaxEnd());
			}
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.print(CommonUtil.writeAjaxStart());
				out.print("isc.say('获取数据异常!');");
				out.print(CommonUtil.writeAjaxEnd());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		}
		return null;

	}

	@SuppressWarnings("unchecked")
	public String saveFormOperations() {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			String data = request.getParameter("data");
			String actionType = request.getParameter("actionType");
			String rowNum = request.getParameter("rowNum");
			JSONObject jsonObj;
			Integer index = null;
			if (rowNum != null)
				index = Integer.parseInt(rowNum);
			Operation operation = null;
			jsonObj = null;
			if (data != null) {
				String ajaxEventType = null;
				jsonObj = JSONObject.fromObject(data);
				// 服务/java 类型
				String type = jsonObj.getString("type");
				// eventtype
				eventType = jsonObj.getString("eventType");
				// ajaxeventtype
				ajaxEventType = jsonObj.getString("ajaxEventType");
				this.ajaxEventType = ajaxEventType;
				operation = CommonUtil.jsonToObj(jsonObj.toString(), Operation.class);

				// Any type other than service or javabean keeps its script or custom payload by
				// copying service into name. The two class-based types instead parse the inputs
				// array and take the first returnPO element, skipping blank or "null" text.
				if (!"service".equals(type) && !"javabean".equals(type)) {
					// 默认和自定义将对应的脚本或者自定义类型json数据存入name变量
					operation.setName(operation.getService());

				} else {
					JSONArray inputsJson = jsonObj.getJSONArray("inputs");
					List inputList = CommonUtil.jsonListToObj(inputsJson.toString(),
							InputPO.class);
					JSONArray output = jsonObj.getJSONArray("returnPO");
					if (output != null && output.size() > 0) {
						String result = output.getString(0);
						if (result != null && result.trim().length() > 0
								&& !"null".equals(result)) {
							ReturnPO returnPo = CommonUtil.jsonToObj(
									output.getString(0), ReturnPO.class);
							operation.setReturnPO(returnPo);
						}

					}
					operation.setInputs(inputList);
				}
			}

			// Add appends the operation, which is null when no data was posted. Update replaces
			// the entry at index. Delete, up and down answer with their own words and return
			// early, while add, update and unknown actions answer {'message':true}.
			FormEvent event = getFormEvent(eventType, this.ajaxEventType);
			List<Operation> operations = event.getOperations();
			if ("add".equals(actionType)) {
				operations.add(operation);

			} else if ("update".equals(actionType)) {
				if (index != null)
					operations.set(index, operation);
			} else if ("delete".equals(actionType)) {
				if (index != null)
					operations.remove(operations.get(index));
				out.print("deleteSuccess");
				return null;
			} else if ("up".equals(actionType)) {
				if (index != null && index > 0)
					Collections.swap(operations, index, index - 1);
				out.print("upSuccess");
				return null;
			} else if ("down".equals(actionType)) {
				// Example: with three operations, "down" at index 2 fails 2 < 2, so nothing moves,
				// yet "downSuccess" is still written.
				if (index != null && index < operations.size() - 1)
					Collections.swap(operations, index, index + 1);
				out.print("downSuccess");
				return null;
			}
			out.print("{'message':true}");

		} catch (Exception e) {

			try {
				out = response.getWriter();
				out.print("{'message':false}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public String getServiceMethods() {

		// Passes the serviceLocation parameter, the current tenant and the type to the design
		// service. The resulting method list is placed in the request as "data" for the view.
		try {
			List methodList = null;
			String serviceName = request.getParameter("serviceLocation");
			String type = request.getParameter("type");
			tenantId = CommonUtil.getCurTenantId();

			methodList = formDesignService.getServiceMethods(serviceName,
					tenantId, type);
			request.setAttribute("data", methodList);
			return "getServiceMethods";
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}

	}

	/**
	 * transfer mid and Entity name to java service or javabean data as below
	 * format:
	 * {'type':'','serviceName':'aa','serviceId':'22','serviceLocation':'',
	 * 'proEntityType':'na','methodCount':1,'method':{}}
	 */
	@SuppressWarnings("unchecked")
	public String getInnerLogic() {
		// The posted JSON must hold id and proEntityType. Phase 2 takes the type from comType and
		// uses proEntityType as both name and location. Otherwise the logic record decides: type 2
		// uses its location for both, type 1 uses its service name and location, and other types
		// leave the location null.
		PrintWriter out = null;
		try {
			out = response.getWriter();
			List methodList = null;
			String data = request.getParameter("data");
			JSONObject obj = JSONObject.fromObject(data);
			String mid = obj.getString("id");
			String proEntityType = obj.getString("proEntityType");

			// java服务和javabean在同一个JSON数据里,serviceLocation为javaService或者javabean的具体地址
			LogicInfo logicInfo = null;
			int curPhase = CommonUtil.getCurPhase();
			int type;
			String serviceName = null;
			String serviceLocation = null;
			if (curPhase == 2) {
				type = obj.getInt("comType");
				serviceName = proEntityType;
				serviceLocation = proEntityType;
			} else {
				String tenantId = CommonUtil.getCurTenantId();
				logicInfo = logicInfoService.getLogicInfoByMid(mid, tenantId);
				type = logicInfo.getType();
				// java service
				if (type == 2) {
					serviceLocation = logicInfo.getLocation();
					serviceName = serviceLocation;
				} else if (type == 1) {
					serviceName = logicInfo.getServiceName();
					serviceLocation = logicInfo.getLocation();
				}
			}
			String modelServiceType = FormModelUtil.getLogicStringType(type);
			// With a location, the class is loaded by name and its methods are reflected into a
			// model list. One method is embedded whole so the page can fill the method box
			// directly; several give only methodCount.
			if (serviceLocation != null) {
				String jsonStr = null;
				ServiceClassHelper helper = new ServiceClassHelper();
				Class clazz = Class.forName(serviceLocation);
				methodList = helper.cls2Model(clazz);

				// mehtodList is list<Method> , if mehtodList'size==1,when click
				// select
				// parennt java class object in service/javabean page, the relate
				// method can directly fill in combox
				if (methodList.size() == 1) {
					String method = JSONObject.fromObject(methodList.get(0))
							.toString();
					jsonStr = "{'type':'"
							+ modelServiceType + "','serviceName':'"
							+ serviceName + "','serviceId':'"
							+ mid + "','serviceLocation':'"
							+ serviceLocation
							+ "','proEntityType':'" + proEntityType
							+ "','methodCount':1,'method':"
							+ method + "}";
				} else {
					// In this branch a null serviceName is written as an empty string.
					if (serviceName == null)
						serviceName = "";
					jsonStr = "{'type':'"
							+ modelServiceType + "','serviceName':'"
							+ serviceName + "','serviceId':'"
							+ mid + "','serviceLocation':'"
							+ serviceLocation
							+ "','proEntityType':'" + proEntityType
							+ "','methodCount':" + methodList.size()
							+ "}";
				}
				out.print(jsonStr);
			}
			// 脚本的情况
			else if (type == 3) {
				String jsonStr = "{'type':" +
						modelServiceType + ",'serviceId':'" + mid
						+ "','proEntityType':'" + proEntityType
						+ "'}";
				out.print(jsonStr);
			} else {
				out.print("setError");
			}

		} catch (ClassNotFoundException e) {
			try {
				out = response.getWriter();
				out.print("classNoFound");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.print("false");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * These accessors let the services be swapped and the per-request fields such as nodeUuid,
	 * eventType and ajaxEventType be set before a handler runs.
	 */
	public LogicInfoService getLogicInfoService() {
		return logicInfoService;
	}

	public void setLogicInfoService(LogicInfoService logicInfoService) {
		this.logicInfoService = logicInfoService;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public FormDesignService getFormDesignService() {
		return formDesignService;
	}

	public void setFormDesignService(FormDesignService formDesignService) {

		this.formDesignService = formDesignService;
	}

	public String getFormUuid() {
		return formUuid;
	}

	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}

	public String getModelXmlContent() {
		return modelXmlContent;
	}

	public void setModelXmlContent(String modelXmlContent) {
		this.modelXmlContent = modelXmlContent;
	}

	public String getAjaxEventType() {
		return ajaxEventType;
	}

	public void setAjaxEventType(String ajaxEventType) {
		this.ajaxEventType = ajaxEventType;
	}

	public CatalogService getCatalogService() {
		return catalogService;
	}

	public void setCatalogService(CatalogService catalogService) {
		this.catalogService = catalogService;
	}

	public String getTenantId() {
		return tenantId;
	}

	/**
	 * Whatever is set here is replaced with the current tenant by getUpdateFormOper and
	 * getServiceMethods.
	 */
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getOType() {
		return oType;
	}

	public void setOType(String type) {
		oType = type;
	}

    public String getNodeUuid() {
        return nodeUuid;
    }

    public void setNodeUuid(String nodeUuid) {
        this.nodeUuid = nodeUuid;
    }

}
