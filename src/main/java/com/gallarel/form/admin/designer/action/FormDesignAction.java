/*
 * Handles the form designer's web requests. It reads the form model kept in the user session and
 * lets the browser list, add, edit, delete and reorder the model's form variables and the
 * operations attached to a form event. It also looks up business logic services and their methods.
 * Event operations are reached through the inherited getFormEvent using the eventType and
 * ajaxEventType fields, so any handler that changes those fields must do so before that lookup.
 * Handlers returning a view name pass results through request attributes, while handlers returning
 * null write their own response text, if any. Service details come from MBIRoot when
 * CommonUtil.getCurPhase() is 2 and from LogicInfoService otherwise.
 */
package com.gallarel.form.admin.designer.action;

import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormModelUtil;
import com.gallarel.form.admin.designer.service.FormDesignService;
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
 * Prototype scope gives each lookup its own instance, so the per-request fields below, including
 * the tenantId read at construction, belong to that instance alone.
 */
@Controller
@Scope("prototype")
public class FormDesignAction  extends BaseAction{

	private static final long serialVersionUID = 3904039762286338954L;
	@Resource
	LogicInfoService logicInfoService;
	@Resource
	FormDesignService formDesignService ;
	@Resource
	CatalogService catalogService;
	
	/**
	 * Defaults to "form" and, paired with ajaxEventType, selects which FormEvent's operations are
	 * read or changed.
	 */
	private String eventType = "form";
	
	/**
	 * Filled by loadSourceView from the session model's form id, for the source view to read
	 * through its getter.
	 */
	private String formUuid;
	
	/**
	 * XML text of the session model, produced by formDesignService in loadSourceView.
	 */
	private String modelXmlContent;
	
	private String ajaxEventType;
	
	/**
	 * Captured once when the instance is built; getServiceMethods re-reads the current tenant
	 * before using it, while getUpdateFormOper uses this stored value.
	 */
	private String tenantId = CommonUtil.getCurTenantId();
	
	/**
	 * Only read and written through its accessors here.
	 */
	private String oType;

	/**
	 * Needs a FormModel stored in the session under ActionConstants.FORM_MODEL. Without one it
	 * reports an error message and returns the "error" view instead of rendering the source view.
	 */
	public String loadSourceView(){
		FormModel model = null;
		HttpSession httpSession = request.getSession();
		model = (FormModel)httpSession.getAttribute(ActionConstants.FORM_MODEL);
		if(model != null){
			formUuid = model.getFormTId();
			request.setAttribute("isPublished", model.isPublished());
			modelXmlContent = formDesignService.getModelXmlFormat(model);
			return "loadSourceView";
		}else{
			request.setAttribute("exception", "获取表单模型异常！");
			return "error";
		}
	}
	
	public String loadImportFormModelPage(){
		return "loadImportFormModelPage";
	}
	
	public String loadFormVarListPage(){
		return "loadFormVarListPage";
	}
	
	public String loadAjaxEventPage(){
		System.out.println("loading   event page");
		return "loadAjaxEventPage";
	}
	
	/**
	 * If no event matches eventType and ajaxEventType, no attributes are set and the page renders
	 * with empty script fields.
	 */
	public String loadAjaxRelateJSPage(){
		FormEvent formEvent = getFormEvent(eventType, ajaxEventType);
		if(formEvent != null){
			request.setAttribute("type", formEvent.getType());
			request.setAttribute("condition", formEvent.getConditionJS());
			request.setAttribute("asynJSFunc", formEvent.getDataJS());
			request.setAttribute("callbackSuccFunc", formEvent.getSuccessJS());
			request.setAttribute("callbackFailFunc", formEvent.getFailJS());
		}
		return "loadAjaxRelateJSPage";
	}
	
	public String loadOperationListPage(){
		return "loadOperationListPage";
	}
	
	public String loadFormVarPage(){
		return "loadFormVarPage";
	}
	/**
	 * 获取表单变量
	 * @return
	 */
	public String getFormVariables(){
		PrintWriter out =  null;
		try{ 
			out = response.getWriter();
			FormModel model = getFormModel();
			List<FormVariable> formVars = model.getFormVariables();
			if(formVars	!= null&&formVars.size() > 0){
				String data = CommonUtil.objListToJson(formVars);
				out.print(CommonUtil.writeAjaxStart());
				out.print("MDataGrid0.setData(" + data + ");");
				out.print(CommonUtil.writeAjaxEnd());
			}
		}catch(Exception e){
			try {
				// The writer is fetched again because the failure may have happened before out was
				// assigned.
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
	 * 保存表单变量
	 * @return
	 */
	public String saveFormVariables(){
		try{
			String data = request.getParameter("data");
			String actionType = request.getParameter("actionType");
			// The posted variable is needed by every action: add inserts it, edit substitutes it,
			// and delete and the moves use its id.
			FormVariable opFormVar = CommonUtil.jsonToObj(data, FormVariable.class);
			FormModel copyModel = getFormModelCopy();
		
			String opVarId = opFormVar.getId();
			List<FormVariable> formVars = copyModel.getFormVariables();
			if(actionType != null){
				if("add".equals(actionType)){
					formVars.add(opFormVar);
				}else if("edit".equals(actionType)){
					// Edit matches on preEditId, the id before editing, so a variable whose id was
					// changed can still be found. A missing preEditId throws and reports false.
					String preEditId = request.getParameter("preEditId");
					for(int i = 0;i< formVars.size();i++){
						FormVariable var = formVars.get(i);
						String varId = var.getId();
						// Only the first variable with a matching id is replaced, and then the
						// loop stops.
						if(preEditId.equals(varId)){
							formVars.set(i, opFormVar);
							break;
						}
					}
				}else if("delete".equals(actionType)){
					for(int i = 0;i< formVars.size();i++){
						FormVariable var = formVars.get(i);
						String varId = var.getId();
						if(opVarId.equals(varId)){
							formVars.remove(i);
							break;
						}
					}
				}else if("up".equals(actionType)){
					// Example: ids [a,b,c] with "up" on c swaps positions 2 and 1 to give [a,c,b].
					// "up" on a, at index 0, leaves the list as it is.
					for(int i = 0;i< formVars.size();i++){
						FormVariable var = formVars.get(i);
						String varId = var.getId();
						if(opVarId.equals(varId)){
							if(i > 0){
								Collections.swap(formVars, i, i-1);
							}
							break;
						}
					}
				}else if ("down".equals(actionType)) {
					for(int i = 0;i< formVars.size();i++){
						FormVariable var = formVars.get(i);
						String varId = var.getId();
						if(opVarId.equals(varId)){
							// The bound is size-1, so moving down the last entry (index 2 in a
							// list of 3) does nothing.
							if(i < formVars.size()-1){
								Collections.swap(formVars, i, i+1);
							}
							break;
						}
					}
				}
			}
			PrintWriter out = response.getWriter();
			out.print("{'message':true}");
			
		}catch(Exception e){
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
	
	
	public String addFormInnerLogic(){
		return "addFormInnerLogic";
	}
	
	public String addFormCustomLogic(){
		return "addFormCustomLogic";
	}
	
	/**
	 * 获取指定的动作 
	 * @return
	 */
	public String getUpdateFormOper(){
		String location = null;
		String service = null;
		String rowNumStr = request.getParameter("rowNum");
		// This local reads the request parameter and hides the field of the same name;
		// getFormEvent below receives the local value.
		String ajaxEventType = request.getParameter("ajaxEventType");
		try{
			int rowNum = Integer.parseInt(rowNumStr);
			FormEvent formEvent = getFormEvent(eventType, ajaxEventType);
			List<Operation> ops = formEvent.getOperations();
			Operation operation = ops.get(rowNum);
			location = operation.getLocation();
			String typeStr = operation.getType();
			//自定义类型
			if("custom".equals(typeStr)){
				request.setAttribute("operation", operation);
				return "getUpdateCustomOPer";
			}
			
			// An operation whose location is blank is resolved from its service id. Such
			// operations have their location and service name written onto the Operation object
			// itself.
			if(location == null||location.trim().length() == 0){
				LogicInfo logicInfo = null;
				String serviceName = null;
				service = operation.getService();
				//如果没有定位地址那么通过id获取
				int curPhase = CommonUtil.getCurPhase();
				// In phase 2 the service is looked up by name in MBIRoot. The component's
				// implementation source value then becomes both location and service name.
				if(2 == curPhase){
					MBIRoot root = MBIRoot.getInstance();
					Component logicComp = (Component)root.findServiceByName(service);
					String compImplPath = logicComp.getImplementation().getSourceValue();
					operation.setLocation(compImplPath);
					operation.setServiceName(compImplPath);
				}else{
					logicInfo = logicInfoService.getLogicInfoByMid(service,CommonUtil.getCurTenantId());
					// Only javabean and service operations take the LogicInfo location, and any
					// other type keeps its blank location.
					if("javabean".equals(typeStr)){
						operation.setLocation(logicInfo.getLocation());
					}else if("service".equals(typeStr)){
						operation.setLocation(logicInfo.getLocation());
					}
					
					String sFullName = operation.getServiceName();
					// The catalog path is looked up only when no service name is stored yet, so an
					// existing name is kept.
					if(sFullName == null||sFullName.trim().length() == 0){
						service = operation.getService();
						serviceName = catalogService.getFullPathByCompId(service, 15, tenantId);
						operation.setServiceName(serviceName);
					}
				}
			}
			
			String inputsJson = operation.getInputJsonList();
			// Blank JSON strings are normalized to null so the view can test a single empty state.
			if(inputsJson == null||inputsJson.trim().length() == 0){
				inputsJson = null;
			}
			
			String outputJson = operation.getOutputJsonObj();
			if(outputJson == null||outputJson.trim().length() == 0){
				outputJson = null;
			}
			
			String methodFullName  = "";
			// Script operations get an empty method name instead of getFullName().
			if(!"script".equals(typeStr)){
				methodFullName = operation.getFullName();
			}
			
			request.setAttribute("operation", operation);
			request.setAttribute("inputsJson", inputsJson);
			request.setAttribute("outputJson", outputJson);
			request.setAttribute("methodFullName", methodFullName);
			
		}catch(NullPointerException e){
			
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}catch(Exception e){
			request.setAttribute("exception", e);
			e.printStackTrace();
			return "error";
		}
		return "getUpdateInnerOper";
	}
	
	/**
	 * 获取表单中的操作动作
	 * @return
	 */
	public String getFormOperations(){
		PrintWriter out = null;
		String serviceName = null;
		String service  =null;
		List<Operation> operations = null;
		String data = null;
		try{
			out = response.getWriter();
			String ajaxEventType = request.getParameter("ajaxEventType");
			FormEvent event = getFormEvent(eventType, ajaxEventType);
			operations = event.getOperations();
			if(operations != null&&operations.size() > 0){
				for(Operation operation : operations){
					if(!"custom".equals(operation.getType())){
						String opName = operation.getMethodName();
						if(opName !=  null){
							ReturnPO returnPO = null;
							List<InputPO> inputList = operation.getInputs();
							for(InputPO inputVar:inputList){
								inputVar.setTitle(inputVar.getName());
							}
							returnPO = operation.getReturnPO();
							if(returnPO != null){
								returnPO.setName("return");
							}
						}
						operation.setMethodTitle(operation.getMethodName());
					}
				}
				data = CommonUtil.objListToJson(operations);
				out.print(CommonUtil.writeAjaxStart());
				out.print("MDataGrid0.setData(" + data + ");");
				out.print(CommonUtil.writeAjaxEnd());
				return null;
			}
			
		}catch(Exception e){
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
	 * 保存操作（增加，修改，删除，排序）
	 * @return
	 */
	public String saveFormOperations(){
		PrintWriter out = null;
		try{
			out = response.getWriter();
			String data = request.getParameter("data");
			String actionType = request.getParameter("actionType");
			String rowNum = request.getParameter("rowNum");
			Integer index = null;
			if(rowNum != null){
				index = Integer.parseInt(rowNum);
			}
			Operation operation = null;
			JSONObject jsonObj = null;
			// When data is posted, eventType and ajaxEventType are taken from the JSON. This
			// changes which event the lookup below uses, so the order of these two steps matters.
			if(data != null){
				ajaxEventType = null;
				jsonObj = JSONObject.fromObject(data);
				String type = jsonObj.getString("type");
				eventType = jsonObj.getString("eventType");
				ajaxEventType = jsonObj.getString("ajaxEventType");
				
				operation = CommonUtil.jsonToObj(jsonObj.toString(), Operation.class);
				
				// For service and javabean types, inputs and the return value are parsed
				// separately into typed objects. Other types use their service value as the
				// operation name.
				if("service".equals(type)||"javabean".equals(type)){
					//输入参数
					JSONArray inputsJson = jsonObj.getJSONArray("inputs");
					List inputList = CommonUtil.jsonListToObj(inputsJson.toString(), InputPO.class);
					//输出参数
					JSONArray output = jsonObj.getJSONArray("returnPO");
					if(output != null &&output.size() >0){
						String result = output.getString(0);
						// A blank entry or the literal text "null" leaves the return value unset.
						if(result != null&&result.trim().length() > 0&&!"null".equals(result)){
							ReturnPO returnPo = CommonUtil.jsonToObj(output.getString(0), ReturnPO.class);
							operation.setReturnPO(returnPo);
						}
					}
					operation.setInputs(inputList);
				}else{
					operation.setName(operation.getService());
				}
			}
			FormEvent event = getFormEvent(eventType, ajaxEventType);
			List<Operation> operations = event.getOperations();
			if("add".equals(actionType)){
				operations.add(operation);
			}else if("update".equals(actionType)){
				if(index != null){
					operations.set(index, operation);
				}
			}else if("delete".equals(actionType)){
				if(index != null){
					// Removal is by value: the entry at index is fetched, then the first list
					// element equal to it is removed.
					operations.remove(operations.get(index));
				}
				out.print("deleteSuccess");
				return null;
			}else if("up".equals(actionType)){
				if(index != null){
					// Same bounds as the variable moves: index 0 cannot move up, and the last
					// index cannot move down. These are still reported as success.
					if(index > 0){
						Collections.swap(operations, index, index-1);
					}
				}
				out.print("upSuccess");
				return null;
			}else if("down".equals(actionType)){
				if(index != null){
					if(index < operations.size()-1){
						Collections.swap(operations, index, index+1);
					}
				}
				out.print("downSuccess");
				return null;
			}
			out.print("{'message':true}");
		}catch(Exception e){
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
	
	/**
	 * Lists the methods of the service given by serviceLocation and type for the current tenant
	 * and passes them to the getServiceMethods view. Any exception returns "error".
	 */
	public String getServiceMethods() {
		try {
			List methodList = null;
			String serviceName = request.getParameter("serviceLocation");
			String type = request.getParameter("type");
			tenantId = CommonUtil.getCurTenantId();
			methodList = formDesignService.getServiceMethods(serviceName, tenantId, type);
			request.setAttribute("data", methodList);
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		return "getServiceMethods";
	}
	
	/**
	 * 获取业务逻辑服务
	 * @return
	 */
	public String getInnerLogic(){
		PrintWriter out = null;
		try {
			out = response.getWriter();
			List methodList = null;
			String data = request.getParameter("data");
			
			JSONObject obj = JSONObject.fromObject(data);
			String mid = obj.getString("id");
			String proEntityType = obj.getString("proEntityType");
			LogicInfo logicInfo = null;
			int curPhase = CommonUtil.getCurPhase();
			int type = 0;
			String serviceName = null;
			String serviceLocation = null;
		
			if(curPhase ==  2){
				type =  obj.getInt("comType");
				serviceName = proEntityType;
				serviceLocation = proEntityType;
			}else{
				// This local tenant id hides the field, so the stored tenantId is neither used nor
				// updated here.
				String tenantId = CommonUtil.getCurTenantId();
				logicInfo = logicInfoService.getLogicInfoByMid(mid,tenantId);
				type = logicInfo.getType();
				if(type == 2){
					serviceLocation = logicInfo.getLocation();
					serviceName = serviceLocation;
				}else if(type == 1){
					serviceName = logicInfo.getServiceName();
					serviceLocation = logicInfo.getLocation();
				}
			}
			String modelServiceType = FormModelUtil.getLogicStringType(type);
			// A location means a class to inspect. Type 3 without a location gets a reply without
			// method data, and any other case answers "setError".
			if(serviceLocation != null){
				String jsonStr = null;
				//获取serviceLocation中的方法列表
				ServiceClassHelper helper = new ServiceClassHelper();
				// The class is loaded without being initialized, since only its methods are
				// inspected by cls2Model.
				Class clazz = Class.forName(serviceLocation, false, FormDesignAction.class.getClassLoader());
				methodList = helper.cls2Model(clazz);
				// Example: a class with one method yields methodCount 1 plus that method's JSON. A
				// class with three methods yields only methodCount 3, and the client must fetch
				// the methods separately.
				if(methodList.size() == 1){
					String method = JSONObject.fromObject(methodList.get(0)).toString();
					jsonStr = "{'type':'" + modelServiceType + "'"
					+ ",'serviceName':'" + serviceName + "'"
					+ ",'serviceId':'" + mid + "'"
					+ ",'serviceLocation':'" + serviceLocation + "'"
					+ ",'proEntityType':'" + proEntityType + "'"
					+ ",'methodCount':1" + ",'method':" + method + "}";
				}else{
					// A null name is printed as empty text instead of the word null; the
					// single-method branch above prints it unchanged.
					if(serviceName == null){
						serviceName = "";
					}
					jsonStr = "{'type':'" + modelServiceType + "'"
					+ ",'serviceName':'" + serviceName + "'"
					+ ",'serviceId':'" + mid + "'"
					+ ",'serviceLocation':'" + serviceLocation + "'"
					+ ",'proEntityType':'" + proEntityType + "'"
					+ ",'methodCount':" + methodList.size() + "}";
				}
				out.print(jsonStr);
			}else if(type == 3){
				String jsonStr = "{'type':" + modelServiceType + ""
					+ ",'serviceId':'" + mid + "'"
					+ ",'proEntityType':'" + proEntityType + "'}";
				out.print(jsonStr);
			}else{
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
		} catch (Exception e){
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

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getOType() {
		return oType;
	}

	public void setOType(String type) {
		oType = type;
	}
}
