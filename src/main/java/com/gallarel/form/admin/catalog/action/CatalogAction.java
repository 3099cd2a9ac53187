/*
 * Struts controller for the admin catalog tree. The tree holds projects, directories, modules and
 * components (forms, logic services, business objects, flows, scenes), each identified by an
 * integer type code. Request parameters are bound into the fields through the setters. Each public
 * method builds a CatalogInfo from those fields and checks code and name uniqueness through
 * CatalogService. It then either sets request attributes and returns a result name, forwards
 * straight to a JSP, or writes text or JSON to the response and returns null. manageTree feeds the
 * tree widget through compListToJson and catalogListToJson, and several fields serve as both
 * inputs and outputs between methods.
 */
package com.gallarel.form.admin.catalog.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.EntityUtil;
import com.gallarel.form.admin.common.utils.FormTreeUtil;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.ImportEntityInfoService;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.logic.service.LogicInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.opensymphony.xwork2.ActionContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class CatalogAction extends BaseAction {
	/**
	 * Injected services. CatalogService handles the tree nodes, and the other three handle the
	 * extension records for logic services, imported entities and forms.
	 */
	@Resource
	CatalogService catalogService;
	@Resource
	LogicInfoService logicInfoService;
	@Resource
	ImportEntityInfoService importEntityInfoService;
	@Resource
	FormInfoService formInfoService;
	
	private String uuid;
	private String mid;
	private String name;
	private String desc;
	/**
	 * Starts at -1, so addCatalogEntrance returns "error" and addSubCatalog returns "fail" unless
	 * a type parameter is bound.
	 */
	private int type = -1;
	private int index;
	private String parentUuid;
	/**
	 * Defaults to 1 when the request sends no isPublic value.
	 */
	private int isPublic = 1;
	/**
	 * Filled from CommonUtil when the instance is built. Prototype scope gives each request a
	 * fresh instance, so this is the user at request time.
	 */
	private String createdUser=CommonUtil.getCurUser();
	private Timestamp createdDate;
	/**
	 * Not filled at construction. addComponent and initFormDataSource overwrite it from
	 * CommonUtil.getCurPhase(), while the update methods use whatever the request bound.
	 */
	private int phase;	
	/**
	 * Captured when the instance is built and shown through getCurPhase. manageTree and
	 * addComponent read the phase again with their own local or field values.
	 */
	private int curPhase = CommonUtil.getCurPhase();   
	/**
	 * Overwritten by addComponent.
	 */
	private String tenantId = CommonUtil.getCurTenantId();
	private String comType;
	private String subItems;
	private String entityId;//树节点id
	private String parentId;//父节点id(包括自然父节点、虚拟父节点)
	private String parentNodeId;
	/**
	 * Set to a label such as the add or delete text on success, for the result page to show. Stays
	 * empty when no case sets it.
	 */
	private String statusMessage = "";
	/**
	 * The three echo-message fields are filled and then reset to "" by addValidateMessage, so the
	 * page reads the copies put on the request.
	 */
	private String idEchoMessage;//id回显信息
	private String nameEchoMessage;//名称回显信息
	private String serviceNameEchoMsg;//服务标识回显信息
	private String virtualSid;//树节点虚拟sid
	private String tableName;//表名
	private String keyStrategy;//主键生成策略
	private String cacheType;//缓存类型
	/**
	 * Passed unchanged to the new EntityInfo in addComponent.
	 */
	private int state = 1; 
	private String entity;
	private String sequenceName;//当选主键生产策略为sequence时，要指定名称
	private String actionType;
	private String dsName;//数据源名称
	private String serviceName;//逻辑服务实现类
	private String serviceLocation;//逻辑服务所在的jar包名称
	/**
	 * updateCatalogNode reads the request parameter of the same name directly rather than this
	 * bound field.
	 */
	private String dataGridData;
	/**
	 * @Description: 展现加载新增组件界面跳转
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public String addCatalogEntrance() {		
		// Only non-negative types go on. Type 1 opens the sub-directory form and type 2 the module
		// form, and any other value falls through to "error".
		if (type >= 0) {
			CatalogInfo catalogNode = new CatalogInfo();
			catalogNode.setType(type);
			catalogNode.setCreatedDate(new Timestamp((new Date()).getTime()));
			catalogNode.setCreatedUser(createdUser);
			catalogNode.setIsPublic(isPublic);
			catalogNode.setParentUuid(parentId);
			catalogNode.setPhase(curPhase);
			catalogNode.setComType(comType);
			catalogNode.setTenantId(tenantId);
			// For modules, subItems is rebuilt from the checked boxes named subItems_*, for
			// example "1,3".
			if (type == 2) {
				subItems = getCheckboxGroupValue("subItems");
				catalogNode.setSubItems(subItems);
			}
			
			// The unsaved node is put on the request so the entry page can prefill parent, type,
			// tenant and visibility.
			request.setAttribute("catalogNode", catalogNode);
			CatalogInfo existingCatalog= (CatalogInfo) request.getAttribute("");
			// publicValue and curUserId are extra request attributes for the entry page.
			request.setAttribute("publicValue",catalogNode.getIsPublic());
			request.setAttribute("curUserId", getCurUserId());	
			switch (type) {
				case 1:
					return "addSubCatalogEntrance";
		
				case 2:
					return "addModuleEntrance";
			}
		}		
		return "error";
	}
	
	/**
	 * @Description: 加载相应新增界面
	 * @return String
	 */
	public String addComponentEntrance() {		
		// Builds a prefill node for the component entry page. Unlike addCatalogEntrance, it sets
		// no creation date or user.
		CatalogInfo catalogNode = new CatalogInfo();
		catalogNode.setType(type);
		catalogNode.setIsPublic(isPublic);
		catalogNode.setParentUuid(parentId);
		catalogNode.setComType(comType);
		catalogNode.setTenantId(tenantId);
		// Used only by the flow branch, where a non-blank value tells the page the flow is being
		// created under a new column.
		String processType = request.getParameter("processType");
		
		request.setAttribute("catalogNode", catalogNode);	
		switch (type) {
		case 14:
			return "addForm";
		case 15:
			return "addLogic";	
		case 16:
			// comType must hold a number here; a null or non-numeric value throws. 1 is an entity
			// object and gets the data source list, while 2 and 3 share the query-object page.
			int comTypeValue = Integer.parseInt(comType.trim());
			//实体业务对象时，从数据源服务中获取所有的数据源名称，以供用户选择
			if (1 == comTypeValue) {
				// The data source names are turned into a JSON array string so the entity page can
				// offer them as choices.
				List<String> dsNames = importEntityInfoService.getAllDsNameList();
				String dsNameJson = CommonUtil.stringList2ArrayJson(dsNames);
				request.setAttribute("dsNameJson", dsNameJson);
				return "addEntityObj";
			} else if (3 == comTypeValue){//查询对象
				return "addQueryObj";
			} else if (2 == comTypeValue){//复合查询对象
		        return "addQueryObj";	
			} 
		case 17://跳转到新建流程页面
			if (processType != null && processType.trim().length() > 0) {//新建栏目下创建流程
				request.setAttribute("processType", processType);
			}
			return "addSynFlow";
		case 18:
			return "addScene";
		}
		
		return "error";
	}
	/**
	 * Builds the data-source tree model that the form designer reads from the session attribute
	 * "DataSourceModel". The map holds "RootTreeNode" with the form's catalog node, the form id
	 * with its variables, and each variable id with the properties of that variable's entity. It
	 * reads the FormModel from the session under ActionConstants.FORM_MODEL and is called only
	 * from the phase-4 form branch of addComponent.
	 */
	private void initFormDataSource(){
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel;			
		isContainFormModel =curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model=null;
		if (isContainFormModel) {
			model= (FormModel) curSession.get(ActionConstants.FORM_MODEL);
		}
		// fdid is the designer form id and is used to find the form's catalog node.
		String fdid=model.getId();//表单id
		Map<String, List> map=new HashMap();
		CatalogInfo formCata=formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList=new ArrayList();
		rootList.add(formCata);
		map.put("RootTreeNode", rootList);
		List<FormVariable> formVars = model.getFormVariables();//表单实例变量		
		// Without form variables the map holds only the root entry.
		if(formVars!=null&&formVars.size()>0){
			 map.put(fdid, formVars);
			 List<String> entityList=new ArrayList<String>();
			 for(FormVariable formVar:formVars){
				 entityList.add(formVar.getEntity());
			 }
			 // Builds an SQL IN list from the variables' entity paths, with each value quoted and
			 // escaped by escapeSql, which doubles single quotes. For example, entities a.X and
			 // b.Y give ('a.X','b.Y').
			 StringBuffer condition=new StringBuffer();
			 if(entityList!=null&&entityList.size()>0){
				 condition.append("(");
				 for(int i=0;i<entityList.size();i++){
					 String entity=entityList.get(i);
					 condition.append("'");
					 condition.append(StringEscapeUtils.escapeSql(entity));
					 condition.append("'");
					 if(i<entityList.size()-1){
						 condition.append(",");
					 }
				 }
				 condition.append(")");
			 }
			 // The same condition selects both the property rows and the entity rows, which are
			 // then joined in memory by entity UUID.
			 List<EntityProperty> proList=formInfoService.getEntityPropertys(condition);
			 List<EntityInfo> entityInfoList=formInfoService.getEntityInfos(condition);
			 Map<String,List<EntityProperty>> propertyMap=new HashMap();
			 if(entityInfoList!=null&&entityInfoList.size()>0){
				 // Groups properties under each entity's path. An entity gets an entry only when
				 // the property query returned rows.
				 for(EntityInfo entity:entityInfoList){
					 List<EntityProperty> list=new ArrayList(); 
					 String entityPath=entity.getEntity();
					 String uuid=entity.getUuid();
					 if(proList!=null&&proList.size()>0){
						 for(EntityProperty property:proList){
							 if(uuid.equals(property.getEntityUuid())){
								 String mid=property.getMid();
								 // The phase field is refreshed on every matching property. In
								 // phase 4, the mBizId, uuid and rBizId properties are left out of
								 // the designer view.
								 phase = CommonUtil.getCurPhase();
								 if (phase == 4) {
										if ("mBizId".equals(mid) || "uuid".equals(mid) || "rBizId".equals(mid)) {
											continue;
										}
									}
								 list.add(property);
							 }
						 }   
					   propertyMap.put(entityPath, list);
					 }	 					
				 }
				 // Keys each variable's property list by the variable id. Variables whose entity
				 // has no properties get no entry, and variables that share an entity share the
				 // same list object.
				 for(FormVariable formVar:formVars){
					 String entityPath=formVar.getEntity();
					 String mid=formVar.getId();
					 List<EntityProperty> propertyList=propertyMap.get(entityPath);
					 if(propertyList!=null&&propertyList.size()>0){
					  map.put(mid, propertyList);
					 }
				 }
			 }
					
		}
		request.getSession().setAttribute("DataSourceModel",map);
	}
	/**
	 * @Description: 新增组件
	 * @return String
	 */
	
	public String addComponent() {		
		// Time, user, phase and tenant are read again at call time, and those values go into the
		// new node and its extension records.
		Timestamp createdTime = CommonUtil.getCurTimestamp();
		String curUser=CommonUtil.getCurUser();
		phase = CommonUtil.getCurPhase();
		tenantId = CommonUtil.getCurTenantId();
		String processType = request.getParameter("processType");
		try {
			CatalogInfo catalogInfo = new CatalogInfo();
			catalogInfo.setName(name);
			catalogInfo.setMid(mid);
			catalogInfo.setType(type);
			catalogInfo.setCreatedDate(createdTime);
			catalogInfo.setCreatedUser(curUser);		
			catalogInfo.setDesc(desc);
			catalogInfo.setIsPublic(isPublic);
			catalogInfo.setParentUuid(parentId);
			catalogInfo.setPhase(phase);			
			catalogInfo.setComType(comType);
			// Only flows (type 17) carry subItems at this point, holding the flow's JS edit view.
			// Business objects set it later to the entity path.
			if (type == 17) {				
				catalogInfo.setSubItems(subItems);//流程js编辑视图
			}
			catalogInfo.setTenantId(tenantId);
			boolean serviceNameIsUnique = true;
			// Logic services with comType 3 are queries and have no implementation class, so the
			// service-name check is skipped and uniqueness stays true.
			if (type == 15) {
				int comTypeIntValue = Integer.parseInt(comType);
				//逻辑服务-查询时，不存在实现类
				if (comTypeIntValue != 3) {
					serviceNameIsUnique = logicInfoService.validateServiceName(serviceName, tenantId);
				}
			}			
			// Both checks always run, so the page can show code and name messages together.
			Boolean idIsEcho = catalogService.validateIdIsRepeat(catalogInfo);
			Boolean nameIsEcho = catalogService.validateNameIsRepeat(catalogInfo);
			addValidateMessage(request, catalogInfo, idIsEcho, nameIsEcho,
					serviceNameIsUnique);
			
			// On any duplicate the node is not saved. The same entry page comes back with the
			// typed values and the messages from addValidateMessage.
			if (idIsEcho || nameIsEcho
					|| serviceNameIsUnique == false) {
				request.setAttribute("catalogNode", catalogInfo);
				switch (type) {
				case 14:
					return "addForm";
				case 15:
					return "addLogic";	
				case 16:	
					// Business objects pick the page by comType again: 1 is the entity page, and 2
					// or 3 the query-object page.
					int objType = Integer.parseInt(comType);
					if (objType == 1) {
						return "addEntityObj";
					} else if (objType == 2 || objType == 3) {
						return "addQueryObj";
					}					
				case 17:
					if (processType != null && processType.trim().length() > 0) {//新建栏目下创建流程
						request.setAttribute("processType", processType);
					}
					return "addSynFlow";	
				case 18:
					return "addScene";					
				}	
			}
			
			// Used only by the scene branch.
			String entityFullPath;
			switch (type) {			
			// A form node's comType is always stored as "1", whatever the request sent.
			case 14: // 表单
				catalogInfo.setComType("1");
				catalogService.addComponent(catalogInfo, parentId);
				/*创建版本信息*/
				phase = CommonUtil.getCurPhase();
				StringBuffer sbuf=new StringBuffer();
				if(phase == 4){
					createdUser=CommonUtil.getCurUser();
					tenantId= CommonUtil.getCurTenantId();
					// The starting value 1 is replaced by the number that formInfoService returns
					// for the new node's uuid.
					int version=1;
					//取表单版本号,第一次创建，手动计算为1
					version=formInfoService.getVersionNumber(catalogInfo.getUuid());
					FormInfo formInfo = new FormInfo();
					formInfo.setNodeUuid(catalogInfo.getUuid());
					formInfo.setMid(mid);
					formInfo.setVersion(version);
					formInfo.setName(name);
					formInfo.setType(type);
					formInfo.setPhase(phase);
					formInfo.setCreatedUser(createdUser);	
					formInfo.setOperator(createdUser);
					// A new version starts in state 0, with the creator also recorded as the
					// operator.
					formInfo.setState(0);
					formInfo.setCreatedDate(new Timestamp((new Date()).getTime()));
					formInfo.setTenantId(tenantId);				
					HttpSession httpSession = request.getSession();
					formInfoService.addFormVersion(formInfo, httpSession, entity);
					sbuf.append("/form/admin/designer/designer.jsp");
					//表单设计器
					//新建表单来源为流程时，自动添加名称为“公文实例表单变量”的表单变量
					Map<String, Object> curSession = ActionContext.getContext().getSession();
					boolean isContainFormModel;			
					isContainFormModel =curSession.containsKey(ActionConstants.FORM_MODEL);
					FormModel model=null;
					if (isContainFormModel) {
						model= (FormModel) curSession.get(ActionConstants.FORM_MODEL);
					}
					if(model!=null&&processType != null && "1".equals(processType)){//新建表单时来源为流程
						FormVariable formVar = new FormVariable();
						formVar.setId(mid+"REFEntityVar");
						formVar.setEntity("office.document.common.DocInstanceBO");
						formVar.setName("公文实例表单变量");
						formVar.setType("DataObject");
						formVar.setInitType("autoLoad");
						formVar.setInitValue("#{param.mFlowBizId}");
						model.getFormVariables().add(formVar);
										
					}
					// Runs after the variable is added, so the designer's data-source tree
					// includes its properties.
					initFormDataSource();				
				}else{
					request.setAttribute("catalogInfo", catalogInfo);
					request.setAttribute("currentUser", CommonUtil.getCurUser());	
					sbuf.append("/form/admin/form/mainForm.jsp");
				}
				// processType is added as it stands, so a missing value shows up as the text null.
				sbuf.append("?parentNodeId=");
				sbuf.append(parentNodeId);
				sbuf.append("&opType=add");
				sbuf.append("&processType=" + processType);
				// The forward writes the response itself. Returning null tells Struts not to
				// render any result.
				request.getRequestDispatcher(sbuf.toString()).forward(request,response);
				return null;
				
			case 15:  //逻辑服务
				// The comType sets which logic fields are kept. 3 keeps neither location nor
				// service name, 1 keeps both, and any other value keeps only the location.
				int comTypeIntValue = Integer.parseInt(comType);
				LogicInfo logicInfo = new LogicInfo();
				logicInfo.setCreatedDate(createdTime);
				logicInfo.setMid(mid);
				if (comTypeIntValue != 3) {
					logicInfo.setLocation(serviceLocation);
					if (comTypeIntValue == 1) {
						logicInfo.setServiceName(serviceName);
					}			
				}
				logicInfo.setName(name);
				logicInfo.setTenantId(tenantId);
				logicInfo.setDesc(desc);
				logicInfo.setPhase(phase);
				logicInfo.setCreatedUser(curUser);
				logicInfo.setType(Integer.parseInt(comType));		
				//同时添加逻辑服务组件和逻辑服务扩展信息表内容，设置服务组件与扩展表的关联关系
				catalogService.synAddLogicService(logicInfo, catalogInfo, parentId);
				
				statusMessage = "添加逻辑服务";
				return "addSuccess";
				
			case 16://业务实体
				// The full entity path is built from the parent node and the code. It is stored in
				// the node's subItems, which compListToJson later returns as entityPath.
				entity = catalogService.getNodeFullPath(parentId, mid);
				catalogInfo.setSubItems(entity);			
				
				EntityInfo entityObject = new EntityInfo();
				entityObject.setType(Integer.parseInt(comType));
				entityObject.setMid(mid);
				entityObject.setDesc(desc);
				entityObject.setName(name);				
				entityObject.setPhase(phase);
				entityObject.setTenantId(tenantId);
				entityObject.setCreatedDate(createdTime);
				entityObject.setCreatedUser(curUser);
				entityObject.setState(state);
				entityObject.setEntity(entity);
				entityObject.setSequenceName(sequenceName);
				if (dsName != null && dsName.trim().length() > 0) {
					entityObject.setDsName(dsName);
				}
				// In phases 4 and 1 the request values are replaced: the key strategy becomes
				// "assigned", the table name is derived from the code, and caching is turned off.
				// In other phases the key, table and cache values bound from the request are kept.
				if (phase == 4
						|| phase == 1) {// 运行或开发时,主键生成策略缺省为指定Id,以及根据编码为其设置表名和缓存类型
					keyStrategy = "assigned";
					tableName = CommonUtil.getCusPhaseTableName(mid);
					cacheType = "none";
					
				} 
				entityObject.setKeyStrategy(keyStrategy);
				entityObject.setTableName(tableName);
				entityObject.setCacheType(cacheType);		
				
				//同时添加业务实体组件和业务实体扩展信息表内容，设置服务组件与扩展表的关联关系
				catalogService.synAddEntityObject(entityObject, catalogInfo, parentId);		
				
				// The default data source name is filled in after saving, on the object handed to
				// the entity page, so the page never shows a blank one.
				String entityName = entityObject.getDsName();
				if (entityName == null || entityName.trim().length() == 0) {
					entityName = EntityUtil.getDefaultDsName(); // 若用户未指定,设置为缺省数据源名
					entityObject.setDsName(entityName);
				}
					
				int entityType = entityObject.getType(); // 根据类型的不同进入相应的设计界面
				request.setAttribute("entityInfo", entityObject);
				StringBuffer entityUrlBuf = new StringBuffer();
				
				// Entity type 1 opens the entity designer, and 2 or 3 open the query-object
				// designer.
				if (entityType == 1) {
					entityUrlBuf.append("/form/admin/entity/mainEntity.jsp");
				} else if (entityType == 3
						|| entityType == 2) {				
					entityUrlBuf.append("/form/admin/entity/mainQueryObject.jsp");					
				} 
				entityUrlBuf.append("?parentNodeId="+parentNodeId+"&opType=add");			
				// Forward failures are handled here rather than by the outer catch, so the
				// exception still reaches the error page as a request attribute.
				try {
					request.getRequestDispatcher(entityUrlBuf.toString()).forward(request, response);
				} catch (ServletException e) {			
					e.printStackTrace();
					request.setAttribute("exception", e);
					return "error";
				} catch (IOException e) {			
					e.printStackTrace();
					request.setAttribute("exception", e);
					return "error";
				}
				return null;
			case 17://添加协同流程
				// Stores the bound subItems on the flow node before it is added.
				catalogInfo.setSubItems(subItems);
				catalogService.addComponent(catalogInfo, parentId);
				//跳转到新建流程编辑视图页，新建流程带出参数进行区分来源
				request.setAttribute("isNewProcess", "true");
				request.setAttribute("processId", mid);
				if (processType != null && processType.trim().length() > 0) {//新建栏目下创建流程
					request.setAttribute("processType", processType);
				}
				// entityId is set to the new node's uuid so the processList result can find the
				// created flow.
				entityId = catalogInfo.getUuid();
				return "processList";
			case 18:
				// The scene can be based on a template scene, taken from the tmplSceneUuid
				// parameter.
				catalogInfo.setTmplSceneUuid(request.getParameter("tmplSceneUuid"));
				MFExecutionService service =getMFExecutionService();
				entityFullPath = catalogService.getNodeFullPath(parentId, mid);
				// Creates the scene node and its entity through the execution service. The
				// returned EntityInfo drives the property page that follows.
				EntityInfo  entityInfo = catalogService.synAddScene(catalogInfo, parentId, entityFullPath,service);
				request.setAttribute("sceneId", mid);
				request.setAttribute("parentId", parentId);
				request.setAttribute("entityInfo", entityInfo);
				request.setAttribute("parentNodeId", parentNodeId);
				return "loadSceneEntityProperty";	
			default:
				// Types with no special handling, such as directories sent through this method,
				// get a bare node insert.
				catalogService.addComponent(catalogInfo, parentId);
				return "addSuccess";
			}
		} catch (Exception e) {
			// Any failure in this method, including a non-numeric comType, sends the user to the
			// error page with the exception attached.
			request.setAttribute("exception", e);
			e.printStackTrace();
			return "error";
		}
		
	}

	/**
	 * @Description: 修改表单组件
	 * @return String
	 */
	public String updateForm() {
		PrintWriter out = null;
		try {
			CatalogInfo catalogNode = new CatalogInfo();
			catalogNode.setMid(mid);
			catalogNode.setUuid(uuid);
			catalogNode.setComType(comType);
			catalogNode.setCreatedDate(createdDate);
			catalogNode.setCreatedUser(createdUser);
			catalogNode.setDesc(desc);
			catalogNode.setParentUuid(parentUuid);
			catalogNode.setIndex(index);
			catalogNode.setIsPublic(isPublic);
			catalogNode.setName(name);
			catalogNode.setPhase(phase);
			catalogNode.setTenantId(tenantId);
			catalogNode.setType(type);
		
			Boolean nameIsEcho = catalogService.validateNameIsRepeat(catalogNode);
			out = response.getWriter();
			if (nameIsEcho) {
				out.print("1");
			}else{
				catalogService.updateCatalog(catalogNode);				 
				out.print("2");
			}			
			return null;
		} catch (Exception e) {
			// A failure writes a small single-quoted message object in place of the status code.
			try{
				out = response.getWriter();
				out.print("{'message':'exception'}");
			} catch(IOException e1) {				
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}		
	}

	/**
	 * @Description: 更新节点信息
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public String updateCatalogNode() {
		CatalogInfo catalogNode = new CatalogInfo();
		catalogNode.setMid(mid);
		catalogNode.setUuid(uuid);
		catalogNode.setComType(comType);
		catalogNode.setCreatedDate(createdDate);
		catalogNode.setCreatedUser(createdUser);
		catalogNode.setDesc(desc);
		catalogNode.setParentUuid(parentUuid);
		catalogNode.setIndex(index);
		catalogNode.setIsPublic(isPublic);
		catalogNode.setName(name);
		catalogNode.setPhase(phase);
		catalogNode.setTenantId(tenantId);
		catalogNode.setType(type);
		if (type == 2) {
			subItems = getCheckboxGroupValue("subItems");
			catalogNode.setSubItems(subItems);
		}
		Boolean idIsEcho = catalogService.validateIdIsRepeat(catalogNode);
		Boolean nameIsEcho = catalogService.validateNameIsRepeat(catalogNode);
		addValidateMessage(request, catalogNode, idIsEcho, nameIsEcho, true);

		if (idIsEcho || nameIsEcho) {
			request.setAttribute("catalogNode", catalogNode);
			// Scenes reuse the addScene page, with actionType passed on so the page stays in edit
			// mode. Unknown types give "fail".
			switch (type) {
			case 0:
				return "updateRoot";
			case 1:
				return "updateCatalog";
			case 2:
				return "updateModule";
			case 14:
				return "updateFormPage";
			case 15:
				return "updateLogicPage";			
			case 16:
				return "updateServObjPage";
			case 17:
				return "updateSynFlowPage";				
			case 18:
				request.setAttribute("actionType", actionType);
				return "addScene";
			}
			return "fail";
		}

		// Cases that only set a message break out to the shared updateCatalog call. Cases 16, 17
		// and 18 persist the node themselves and return here.
		switch (type) {
		case 0:
			statusMessage = "更新工程";
			break;
		case 1:
			statusMessage = "更新目录";
			break;
		case 2:
			statusMessage = "更新模块";
			break;
		case 14:
			statusMessage = "更新表单";
			break;
		case 15:
			statusMessage = "更新逻辑服务";
			break;		
		case 16:			
			statusMessage = "更新业务对象";
			// Only the editable entity fields are copied. Key strategy, table name and cache type
			// come straight from the request.
			EntityInfo entityObject = new EntityInfo();
			entityObject.setDesc(desc);
			entityObject.setName(name);
			entityObject.setKeyStrategy(keyStrategy);
			entityObject.setTableName(tableName);
			entityObject.setCacheType(cacheType);
			entityObject.setType(Integer.parseInt(comType));
			
			//更新catalogNode和entityObject
			catalogService.synUpdateEntityComponent(catalogNode, entityObject);
			return "updateSuccess";
		case 17:
			statusMessage = "更新协同流程";
			// Flows are saved through Ajax, and the response body is "true" or "false" depending
			// on whether updateCatalog threw.
			try {
				catalogService.updateCatalog(catalogNode);
				response.getWriter().write("true");
			} catch (Exception e) {
				e.printStackTrace();
				try {
					response.getWriter().write("false");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		case 18:
			// The scene path is built from parentUuid here, while addComponent builds it from
			// parentId.
			String entityFullPath = catalogService.getNodeFullPath(parentUuid, mid);
			EntityInfo entityFullPathInfo = catalogService.synUpdateScene(catalogNode, entityFullPath, tenantId);
			request.setAttribute("sceneId", mid);
			request.setAttribute("parentId", parentId);
			request.setAttribute("entityInfo", entityFullPathInfo);
			request.setAttribute("parentNodeId", parentNodeId);
			return "loadSceneEntityProperty";			
		}
		
		catalogService.updateCatalog(catalogNode);
		getCurUserId();
		MFUser user=MFormContext.getUser();
		List roleList=user.getRoleIds();
		// Only holders of the SysAdmin role change permissions. Old rows are deleted before the
		// new list is parsed, so a missing or blank dataGridData leaves the node with no
		// permission rows.
		if(roleList.contains("SysAdmin")){
			catalogService.deleteOldCatalogAuth(catalogNode.getUuid());
			String catalogUuid=catalogNode.getUuid();
			String dataArrStr = request.getParameter("dataGridData");
			if(dataArrStr != null && dataArrStr.trim().length() > 0){	
				JSONArray jsonArr = JSONArray.fromObject(dataArrStr);
				if (jsonArr != null && !"[]".equals(jsonArr)){	
					List<CatalogAuth> list=new ArrayList<CatalogAuth>();
					for(int i=0; i<jsonArr.size(); i++){			
						CatalogAuth catalogAuth=new CatalogAuth();
						// Each element must carry userId, userName, depId, depName, roleId,
						// roleName, type and index. type and index arrive as strings and are
						// parsed to ints.
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						String userId = jsonObj.getString("userId");
						String userName = jsonObj.getString("userName");
						String depId = jsonObj.getString("depId");
						String depName = jsonObj.getString("depName");
						String roleId = jsonObj.getString("roleId");
						String roleName = jsonObj.getString("roleName");
						// These locals hide the type and index fields for the rest of the loop.
						int type = Integer.parseInt(jsonObj.getString("type"));
						int index = Integer.parseInt(jsonObj.getString("index"));
						catalogAuth.setCatalogUuid(catalogUuid);
						catalogAuth.setUserId(userId);
						catalogAuth.setUserName(userName);
						catalogAuth.setDepId(depId);
						catalogAuth.setDepName(depName);
						catalogAuth.setRoleId(roleId);
						catalogAuth.setRoleName(roleName);
						catalogAuth.setType(type);
						catalogAuth.setIndex(index);
						// Adding at position i on a list filled in order simply appends.
						list.add(i,catalogAuth);
					}
					catalogService.saveCatalogAuth(list);					
				}	
			}					
		}
		return "updateSuccess";
	}

	/**
	 * @Description: 获取当前用户id
	 * @return String
	 */
	private String getCurUserId() {
		// Reads the user id from the current MFormContext user.
		MFUser curUser = MFormContext.getUser();
		return curUser.getUserId();
	}

	/**
	 * Turns a node's permission rows into an array literal with single-quoted keys and values, for
	 * the edit page's grid. It returns null when there are no rows. The element equal to the last
	 * one gets no trailing comma; for example, two rows give
	 * [{'uuid':'a',...,'index':'0'},{'uuid':'b',...,'index':'1'}].
	 */
	private String getAuthListStr(String uuid) {
		List<CatalogAuth> catalogAuthList = catalogService.getCatalogAuthListByCataId(uuid);
		if (catalogAuthList != null && catalogAuthList.size() > 0) {
			StringBuffer str = new StringBuffer();
			str.append("[");
			for (CatalogAuth catalogAuth : catalogAuthList) {
				if (catalogAuth.equals(catalogAuthList.get(catalogAuthList.size() -1))) {
					str.append("{'uuid':'" + catalogAuth.getUuid());
					str.append("',");
					str.append("'userId':'" + catalogAuth.getUserId());
					str.append("',");
					str.append("'userName':'" + catalogAuth.getUserName());
					str.append("',");
					str.append("'depId':'" + catalogAuth.getDepId());
					str.append("',");
					str.append("'depName':'" + catalogAuth.getDepName());
					str.append("',");
					str.append("'roleId':'" + catalogAuth.getRoleId());
					str.append("',");
					str.append("'roleName':'" + catalogAuth.getRoleName());
					str.append("',");
					str.append("'catalogUuid':'" + catalogAuth.getCatalogUuid());
					str.append("',");
					str.append("'type':'" + catalogAuth.getType());
					str.append("',");
					str.append("'index':'" + catalogAuth.getIndex());
					str.append("'}");
					
				}else{
					str.append("{'uuid':'" + catalogAuth.getUuid());
					str.append("',");
					str.append("'userId':'" + catalogAuth.getUserId());
					str.append("',");
					str.append("'userName':'" + catalogAuth.getUserName());
					str.append("',");
					str.append("'depId':'" + catalogAuth.getDepId());
					str.append("',");
					str.append("'depName':'" + catalogAuth.getDepName());
					str.append("',");
					str.append("'roleId':'" + catalogAuth.getRoleId());
					str.append("',");
					str.append("'roleName':'" + catalogAuth.getRoleName());
					str.append("',");
					str.append("'catalogUuid':'" + catalogAuth.getCatalogUuid());
					str.append("',");
					str.append("'type':'" + catalogAuth.getType());
					str.append("',");
					str.append("'index':'" + catalogAuth.getIndex());
					str.append("'},");	
				}
			}
			str.append("]");
			return str.toString();
		}
		return null;
	}

	/**
	 * @Description: 根据id获取组件信息
	 * @return String
	 */
	public String getCatalogById() {
		// entityId names the node to load. When no node is found, null is returned and no view is
		// rendered.
		try {
			// 根据属性entityId取出对象
			CatalogInfo catalogInfo = catalogService.getCatalogByUuid(entityId);
			if (catalogInfo == null) {
				return null;
			}
			int curType = catalogInfo.getType();
			request.setAttribute("catalogNode", catalogInfo);
			
			// The permission list and current user id are attached for every type before the page
			// is chosen.
			String jsonStr=getAuthListStr(catalogInfo.getUuid());
			request.setAttribute("list", jsonStr);
			request.setAttribute("curUserId", getCurUserId());
			switch (curType) {
			case 0:
				return "updateRoot";
			case 1:
				return "updateCatalog";
			case 2:
				return "updateModule";
			// Forms also need their full entity path, computed from the parent node and the code.
			// The computed values are also left in the parentId, mid and entity fields.
			case 14:
				parentId = catalogInfo.getParentUuid();
				mid = catalogInfo.getMid();
				entity = catalogService.getNodeFullPath(parentId, mid);
				request.setAttribute("entity", entity);				
				return "updateFormPage";
			case 15:
				return "updateLogicPage";
			case 16:				
				return "updateServObjPage";
			case 17:
				return "updateSynFlowPage";
			// Scenes open the addScene page in update mode.
			case 18:
				request.setAttribute("parentNodeId", parentNodeId);
				request.setAttribute("actionType", "update");
				return "addScene";
			}
		} catch (Exception e) {
			request.setAttribute("exception", e);
			e.printStackTrace();
		}
		// Reached when the type matches no case or an exception was caught.
		return "error";
		
	}

	/**
	 * @Description: 处理树的请求
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public String manageTree() {
		// Handles the tree widget's requests, which arrive as the JSON parameter data. The
		// currentNode entry sets entityId, parentNodeId and type, and the other fields are then
		// read by the JSON builders. Children are loaded when actionType is loadchildren, and
		// otherwise the request is treated as a move up (previousNodeData) or a move down
		// (nextNodeData).
		boolean isNeedCommon = true;
		PrintWriter writer = null;
		try {
			String data = request.getParameter("data");
			request.getParameter("rootCode");
			if (data == null) {
				return null;
			}
			writer = response.getWriter();
			JSONObject jsonObject = null;
			jsonObject = JSONObject.fromObject(data);

			if (jsonObject.has("currentNode")) {
				JSONObject currentNodeData = jsonObject
						.getJSONObject("currentNode");
				if (currentNodeData != null) {
					entityId = currentNodeData.getString("entityId");
					parentNodeId = currentNodeData.getString("id");// 节点id
					type = currentNodeData.getInt("type");
					// Types 4 to 8 are virtual grouping nodes. Their real parent and sid are
					// stored so the component list and its JSON can be built.
					if (3 < type
							&& type < 9) {
						parentId = currentNodeData.getString("parentId");
						virtualSid = currentNodeData.getString("sid");	
					}
			
				}
			}
			String actionType = request.getParameter("actionType");
			if (actionType != null && actionType.trim().equals("loadchildren")) {
				// 根据父节点主键查询子结点的相关信息
				int curPhase = CommonUtil.getCurPhase();				
				// In phases 1 and 4, child lookups leave out the data dictionary and common-phrase
				// nodes.
				if(curPhase == 1 || curPhase == 4 ) { 
					isNeedCommon = false; //查询出子节点是否需要查询出数据字典和常用词组				
				}
				List<CatalogInfo> cataList;
				//生成根节点timtree需要的JSON格式数据
				if (entityId != null && entityId.trim().equals("RootTreeNode")) {
					CatalogInfo rootInfo = catalogService.getCatalogByUuid("root");
					String rootCode=request.getParameter("rootCode");
					cataList = catalogService.getSubCatalogByUuid(rootInfo.getUuid(), type, isNeedCommon,rootCode);
					Map<String,CatalogInfo>cataMap=null;
					String rootJsonString=null;
					if(rootCode!=null&&!"root".equals(rootCode)&&!"".equals(rootCode)&&!"null".equals(rootCode)){
						cataMap=getCatalogMap(cataList);//以编码为键生成目录MAP	
						CatalogInfo catalog=cataMap.get(rootCode);
						if(catalog!=null){
						 List<CatalogInfo> cataSubList=catalogService.getSubCatalogListByParentUuid(catalog.getUuid(),isNeedCommon,type);
						 rootJsonString= FormTreeUtil.parseRoot2Json(catalog, cataSubList);
						}
					}else{
						rootJsonString = FormTreeUtil.parseRoot2Json(rootInfo, cataList);
					}
					
					writer.write(rootJsonString);
					
					return null;
				}
				String jsonNodes = "";
				// A project node (type 0) lists its subdirectories including the common nodes
				// chosen above.
				if (type == 0) {
					cataList = catalogService.getSubCatalogByUuid(entityId, type, isNeedCommon);
					jsonNodes = catalogListToJson(cataList);

					writer.write(jsonNodes);
					return null;
				}
				if (type == 2) {
					cataList = catalogService.getModuleNodes(entityId, curPhase);
	
					List<CatalogInfo> catalogList = new ArrayList<CatalogInfo>();
					int phase = CommonUtil.getCurPhase();
					// In phase 4 the child named 业务对象 is hidden from module nodes.
					if (phase == 4) {
						if(cataList != null && cataList.size() > 0) {
							for(CatalogInfo cata : cataList) {
								 if(!"业务对象".equals(cata.getName())) {
									 catalogList.add(cata);
								 }
							}
						}
						jsonNodes = catalogListToJson(catalogList);
					} else {
						jsonNodes = catalogListToJson(cataList);
					}
					writer.write(jsonNodes);
					return null;
				}
				//获取表单或逻辑服务等组件列表
				if (3 < type
						&& type < 9) {
					// A virtual node's type plus 10 gives the component type it groups. For
					// example, virtual type 6 lists type-16 business objects and 4 lists type-14
					// forms.
					cataList = catalogService.getComponentList(parentId, type + 10);
					
					String jsonStr = compListToJson(cataList);
					writer.write(jsonStr);
					return null;
				} else {
					// Other node types, such as directories, list their subdirectories without the
					// common nodes.
					cataList = catalogService.getSubCatalogByUuid(entityId, type, false);
					jsonNodes = catalogListToJson(cataList);
					writer.write(jsonNodes);
					return null;
				}

			} else if (jsonObject.has("previousNodeData")) {
				// Move up swaps the current node, whose entityId came from currentNode, with the
				// previous sibling. The service's boolean is written as {"result":...} inside the
				// tree JSON markers.
				JSONObject previousNodedata = jsonObject.getJSONObject(
						"previousNodeData");
				if (previousNodedata != null) {
					String preEntityId = previousNodedata
							.getString("entityId");
					Boolean canMove = catalogService.moveUpNodeById(
							entityId, preEntityId);
					writer.write(CommonUtil.getTreeJsonStart());
					writer.write("{\"result\":" + canMove + "}");
					writer.write(CommonUtil.getTreeJsonEnd());
				}
				return null;
			} else if (jsonObject.has("nextNodeData")) {
				JSONObject nextNodedata = jsonObject.getJSONObject(
						"nextNodeData");
				if (nextNodedata != null) {
					Boolean canMove = false;
					String sid = nextNodedata.getString("sid");
					// A next node whose sid is commonservice is never passed over, so the result
					// stays false.
					if(!"commonservice".equals(sid)){//服务组件不可以下移
						String nextEntityId = nextNodedata.getString("entityId");
						canMove = catalogService.moveDownNodeById(entityId, nextEntityId);
					}
					writer.write(CommonUtil.getTreeJsonStart());
					writer.write("{\"result\":" + canMove + "}");
					writer.write(CommonUtil.getTreeJsonEnd());
				}
				return null;
			} else {// 若接收到的data不符合要求，不作任何操作
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				writer = response.getWriter();
				// On any failure the body becomes this RPC status marker rather than tree JSON.
				writer.write("====[RPCResponse.status=200;]====");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return null;

	}

	/**
	 * Indexes nodes by code. When codes repeat, the later node replaces the earlier, and null or
	 * empty input gives an empty map.
	 */
	private Map<String,CatalogInfo> getCatalogMap(List<CatalogInfo> cataList){
		Map<String,CatalogInfo>catalogMap=new HashMap<String,CatalogInfo>();
		if(cataList!=null&&cataList.size()>0){
			for(CatalogInfo catalog:cataList){
				catalogMap.put(catalog.getMid(),catalog);
			}
			return catalogMap;
		}	
		return catalogMap;
	}
	
	/**
	 * @Description: 添加目录和模块
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public String addSubCatalog() {

		// Saves a project, directory or module after checking code and name. The new node is
		// placed after its existing siblings.
		if (type >= 0) {
			CatalogInfo catalogInfo = new CatalogInfo();
			catalogInfo.setName(name);
			catalogInfo.setMid(mid);
			catalogInfo.setType(type);
			catalogInfo.setCreatedDate(new Timestamp((new Date()).getTime()));
			catalogInfo.setCreatedUser(createdUser);
			catalogInfo.setDesc(desc);
			catalogInfo.setIsPublic(isPublic);
			catalogInfo.setParentUuid(parentId);
			catalogInfo.setPhase(phase);
			catalogInfo.setComType(comType);
			catalogInfo.setTenantId(tenantId);
			// In phase 3 a module keeps its checked items and always gains item 5, so "" becomes
			// "5" and "1,3" becomes "1,3,5". Every other phase gets all of "1,2,3,4,5".
			if (type == 2) {
				if(MFormContext.getPhaseId()==3){
				subItems = getCheckboxGroupValue("subItems");
				subItems += subItems.length() > 0 ? ",5" : "5";
				}else{
					subItems="1,2,3,4,5";
				}
				catalogInfo.setSubItems(subItems);
			}
			Boolean idIsEcho = catalogService.validateIdIsRepeat(catalogInfo);
			Boolean nameIsEcho = catalogService.validateNameIsRepeat(catalogInfo);
			addValidateMessage(request, catalogInfo, idIsEcho, nameIsEcho, true);

			if (idIsEcho || nameIsEcho) {
				request.setAttribute("catalogNode", catalogInfo);
				switch (type) {
				case 0:
					return "";
				case 1:
					return "addSubCatalogRepeat";
				case 2:
					return "addModuleRepeat";
				}
			}
			// The new node's index is the current count of siblings under parentId, placing it
			// last. For example, three siblings give index 3.
			List list = catalogService.getSubCatalogByUuid(parentId, type, false, null);
			if (list == null || list.size() == 0) {
				index = 0;
			} else {
				index = list.size();
			}
			catalogInfo.setIndex(index);
			catalogService.addCatalog(catalogInfo);
			switch (type) {
			case 0:
				statusMessage = "添加工程";
				break;
			case 1:
				statusMessage = "添加目录";
				break;
			case 2:
				statusMessage = "添加模块";
				break;
			}
			return "addSuccess";
		}

		return "fail";

	}

	/**
	 * @Description: 删除目录和组件
	 * @return String
	 */
	public String deleteCatalog() {
		// Deletes the node named by entityId. Flows go through deleteSynFlow with the execution
		// service and return early. Every other type, even one no case lists, goes to
		// deleteCatalog, and unlisted types leave statusMessage empty.
		switch (type) {
		case 0:
			statusMessage = "删除工程";
			break;
		case 1:
			statusMessage = "删除目录";
			break;
		case 2:
			statusMessage = "删除模块";
			break;
		case 14:
			statusMessage = "删除表单";
			break;
		case 15:
			statusMessage = "删除逻辑服务";
			break;		
		case 16:
			statusMessage = "删除业务对象";
			break;	
		case 18:
			statusMessage = "删除场景";
			break;	
		case 17:
			catalogService.deleteSynFlow(entityId, mid, getMFExecutionService());
			statusMessage = "删除协同流程";
			return "deleteSuccess";
		}
		catalogService.deleteCatalog(entityId);
		return "deleteSuccess";
				
	}	
	/**
	 * @Description: 添加错误信息到JSP页面
	 * @param request
	 */
	private void addValidateMessage(HttpServletRequest request,
			CatalogInfo info, boolean idIsEcho, boolean nameIsEcho,
			boolean serviceNameIsUnique) {
		// Scenes get a longer message, because their code also clashes with existing forms, flows
		// or business objects.
		if (idIsEcho) {
			if (info.getType() == 18) {
				this.idEchoMessage = "场景编码重复或者该编码对应的表单,流程,业务对象某个资源已经存在!";
			} else {
				this.idEchoMessage = "编码重复!";
			}
			// The message is copied to the request and then the field is cleared, so the page must
			// read the request attribute.
			request.setAttribute("idEchoMessage", idEchoMessage);
			idEchoMessage = "";
		}
		if (nameIsEcho) {
			this.nameEchoMessage = "名称重复!";
			request.setAttribute("nameEchoMessage", nameEchoMessage);
			nameEchoMessage = "";
		}
		
		// Set only when addComponent's logic-service check found the service name in use; the
		// other callers pass true.
		if (serviceNameIsUnique == false) {
			this.serviceNameEchoMsg = "服务标识重复";
			request.setAttribute("serviceNameEchoMsg", serviceNameEchoMsg);
			serviceNameEchoMsg = "";
			}		
	}

	/**
	 * @Description: 取得复选框组的值
	 * @param groupId 复选框组的id
	 * @return 以逗号分隔的选中值
	 */
	private String getCheckboxGroupValue(String groupId) {
		// Gathers checked values from parameters whose names start with groupId plus an
		// underscore. For example, subItems_1=1 and subItems_3=3 give "1,3", in the order the
		// parameter map iterates. Values that are null, empty, "null" or "MNULL" in any case are
		// skipped, and a blank groupId gives "".
		Map requestParameterMap = request.getParameterMap();
		String groupValueStr = "";
		if(StringUtils.isNotEmpty(groupId))
		{
			String groupName = groupId + "_";
			for (Iterator it = requestParameterMap.keySet().iterator(); it.hasNext();) {
				Object paramNameObj = it.next();
				if (paramNameObj != null) {
					String paramName = paramNameObj.toString();
					if (paramName.startsWith(groupName)) {// 这里判断是否为复选框，以复选框的一个统一的前缀来判断
						String checkValue = request.getParameter(paramName);
						if (checkValue != null && !"null".equals(checkValue) && !"".equals(checkValue) && !"MNULL".equalsIgnoreCase(checkValue)) {
							if (!"".equals(groupValueStr)) {
								groupValueStr += "," + checkValue;
							} else {
								groupValueStr = checkValue;
							}
						}
					}
				}
			}
		}
		return groupValueStr;
	}

	/**
	 * 将组件列表转换为树节点JSON
	 * @param catalogNodes 组件列表
	 * @return JSON字符串
	 */
	private String compListToJson(List<CatalogInfo> catalogNodes) {
		// Builds the tree JSON for components, wrapped in CommonUtil's tree start and end markers.
		// Here id and sid are the code and entityId is the uuid, and isFolder is false. Every item
		// carries the virtualSid that manageTree stored.
		StringBuffer jsonStr = new StringBuffer();
		String pid = null;
		String compId = null;
		String entityPath = null;
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				CatalogInfo cata = catalogNodes.get(i);			
				int nodeType = cata.getType();
				// Business objects also carry entityPath. It comes from the node's subItems or,
				// when that is blank, from getBOFullName by code and tenant, and this step also
				// reassigns the tenantId field.
				if (nodeType == 16) {
					pid = cata.getParentUuid();					
					tenantId = cata.getTenantId();
					compId = cata.getMid();
					//解决设计器显示实体属性出现业务对象为空
					entityPath = cata.getSubItems();
					if(entityPath==null||entityPath.trim().length()==0){
				    entityPath = catalogService.getBOFullName(compId, tenantId);
					}
				}	
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"text\":\"");
				// Only the display name is escaped, with escapeJava; the other values are appended
				// as stored.
				jsonStr.append(StringEscapeUtils.escapeJava(cata.getName()));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"isFolder\":false,\"type\":");
				jsonStr.append(nodeType);
				jsonStr.append(",\"comType\":\"");
				jsonStr.append(cata.getComType());
				jsonStr.append("\"");
				jsonStr.append(",\"tenantId\":\"");
				jsonStr.append(cata.getTenantId());
				jsonStr.append("\"");
				if (nodeType == 16) {
					jsonStr.append(",\"entityPath\":\"");
					jsonStr.append(entityPath);
					jsonStr.append("\"");
				}
				jsonStr.append(",\"virtualSid\":\"");
				jsonStr.append(virtualSid);
				jsonStr.append("\"");
				jsonStr.append("}");
			}		
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}	

	/**
	 * 将目录列表转换为树节点JSON
	 * @param catalogNodes 目录列表
	 * @return JSON字符串
	 */
	private String catalogListToJson(List<CatalogInfo> catalogNodes) {
		// Builds the tree JSON for folder nodes. Here id and entityId are both the uuid, sid is
		// the code, and isFolder is true. Each item repeats the parentNodeId that manageTree
		// stored.
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				CatalogInfo cata = catalogNodes.get(i);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(StringEscapeUtils.escapeJava(cata.getName()));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"isFolder\":true,\"type\":");
				jsonStr.append(cata.getType());				
				jsonStr.append(",\"tenantId\":\"");
				jsonStr.append(cata.getTenantId());
				jsonStr.append("\"");				
				
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);				
				jsonStr.append("\"");				
				
				jsonStr.append("}");
			}			
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();

	}	
	
	public CatalogService getCatalogService() {
		return catalogService;
	}

	public void setCatalogService(CatalogService catalogService) {
		this.catalogService = catalogService;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getParentUuid() {
		return parentUuid;
	}

	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}



	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public String getComType() {
		return comType;
	}

	public void setComType(String comType) {
		this.comType = comType;
	}

	public String getSubItems() {
		return subItems;
	}

	public void setSubItems(String subItems) {
		this.subItems = subItems;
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

	public String getNameEchoMessage() {
		return nameEchoMessage;
	}

	public void setNameEchoMessage(String nameEchoMessage) {
		this.nameEchoMessage = nameEchoMessage;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getKeyStrategy() {
		return keyStrategy;
	}

	public void setKeyStrategy(String keyStrategy) {
		this.keyStrategy = keyStrategy;
	}

	public String getCacheType() {
		return cacheType;
	}

	public void setCacheType(String cacheType) {
		this.cacheType = cacheType;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}
		
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	/**
	 * The int field is boxed on return. There are two setState overloads, and passing a null
	 * Integer to the boxed one throws when it unboxes.
	 */
	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getVirtualSid() {
		return virtualSid;
	}

	public void setVirtualSid(String virtualSid) {
		this.virtualSid = virtualSid;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public int getCurPhase() {
		return curPhase;
	}

	public void setCurPhase(int curPhase) {
		this.curPhase = curPhase;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceLocation() {
		return serviceLocation;
	}

	public void setServiceLocation(String serviceLocation) {
		this.serviceLocation = serviceLocation;
	}

	public ImportEntityInfoService getImportEntityInfoService() {
		return importEntityInfoService;
	}

	public void setImportEntityInfoService(
			ImportEntityInfoService importEntityInfoService) {
		this.importEntityInfoService = importEntityInfoService;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public LogicInfoService getLogicInfoService() {
		return logicInfoService;
	}

	public void setLogicInfoService(LogicInfoService logicInfoService) {
		this.logicInfoService = logicInfoService;
	}

	public String getServiceNameEchoMsg() {
		return serviceNameEchoMsg;
	}

	public void setServiceNameEchoMsg(String serviceNameEchoMsg) {
		this.serviceNameEchoMsg = serviceNameEchoMsg;
	}

	public String getDataGridData() {
		return dataGridData;
	}

	public void setDataGridData(String dataGridData) {
		this.dataGridData = dataGridData;
	}
}
