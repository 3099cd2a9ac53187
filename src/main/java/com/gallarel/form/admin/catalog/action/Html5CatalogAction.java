/*
 * Struts2-style action, created fresh per lookup because of the prototype scope, that manages a
 * catalog tree of projects, directories, modules and components (forms, logic services, business
 * objects, synergy flows and scenes). The framework binds request parameters into the fields
 * through the setters, and reads them back through the getters. Each public method then combines
 * those fields with raw request parameters and calls CatalogService, FormInfoService,
 * LogicInfoService or DataService. A method either returns a result name that picks the next page
 * or writes text or JSON straight to the response and returns null. When local resources are
 * enabled, catalog nodes are also mirrored as directories on disk, and manageTree3 rebuilds a tree
 * from those directories' .mconf files.
 */
package com.gallarel.form.admin.catalog.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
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
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.servlet.FormPathContent;
import com.opensymphony.xwork2.ActionContext;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/***
 * @description
 * 组件节点管理Action
 */
@Controller
@Scope("prototype")
public class Html5CatalogAction extends BaseAction {
	
	/**
	 * Service beans injected by name; the public getters and setters further down let the
	 * container or framework replace them.
	 */
	@Resource
	CatalogService catalogService;
	@Resource
	LogicInfoService logicInfoService;
	@Resource 
	ImportEntityInfoService importEntityInfoService;
	@Resource
	FormInfoService formInfoService;
	
	/**
	 * Form-bound fields: the framework fills them before an action method runs, and several
	 * methods also overwrite them as working variables, so their values after a call are not
	 * always what the request sent.
	 */
	private String uuid;
	private String mid;
	private String name;
	private String desc;
	/**
	 * Defaults to -1 so that entrance and add methods guarded by type >= 0 reject a request that
	 * sent no type.
	 */
	private int type = -1;
	private int index;
	private String parentUuid;
	/**
	 * New nodes are public unless the request binds another value.
	 */
	private int isPublic=1;
	/**
	 * These three are evaluated once, when the instance is constructed, from the current user,
	 * phase and tenant; methods that need fresh values re-read CommonUtil themselves.
	 */
	private String createdUser = CommonUtil.getCurUser();
	private Timestamp createdDate;
	/**
	 * Overwritten with CommonUtil.getCurPhase() by initFormDataSource and addComponentH5, so it
	 * does not keep the bound value through those calls.
	 */
	private int phase;
	private int curPhase = CommonUtil.getCurPhase();
	private String tenantId = CommonUtil.getCurTenantId();
	private String comType;
	private String subItems;
	private String entityId;
	private String parentId;
	private String parentNodeId;
	/**
	 * Set to a short status text after a successful add or update so the result page can show it
	 * through the getter.
	 */
	private String statusMessage="";
	/**
	 * The three echo messages are filled and then reset to "" inside addValidateMessage; the page
	 * sees them only through the request attributes set there.
	 */
	private String idEchoMessage;
	private String nameEchoMessage;
	private String serviceNameEchoMsg;
	

	/**
	 * Copied unchanged into every item built by compListToJson.
	 */
	private String virtualSid;
	private String tableName;
	private String keyStrategy;
	private String cacheType;
	
	/**
	 * Business object state, 1 unless bound; used when creating an entity object and echoed back
	 * when a duplicate is found.
	 */
	private int state=1;
	/**
	 * Holds the full catalog path of the node being added or edited; addComponentH5 and
	 * getCatalogById compute it with getNodeFullPath.
	 */
	private String entity;
	private String sequenceName;
	private String actionType;
	private String dsName;
	
	//逻辑服务相关（机制+服务服务调用地址）
	private String serviceName;
	private String serviceLocation;
	/**
	 * updateCatalogNode reads the grid JSON from the raw "dataGridData" parameter rather than from
	 * this field.
	 */
	private String dataGridData;
	//查询字段
	private String sort;	//排序字段
	private String order;	//asc/desc
	private String QueryField005;
	private String QueryField002;
	private String QueryField001;
	private String QueryField003;
	private String QueryField003_IntervalBehind;
	private String QueryField004;
	private String QueryField0031;
	private String QueryField0031_IntervalBehind;
	private String QueryField0041;

	
	/**
	 * Paging values passed unchanged to catalogService in queryCatalog.
	 */
	private int pageNumber;
	private int pageSize;
	/**
	 * 新增子目录入口
	 * @return
	 */
	public String addCatalogEntranceH5()
	{
		// Prepares an unsaved CatalogInfo prefilled with creator, parent, phase and tenant and
		// hands it to the entry page; type 1 opens the sub-directory page, type 2 the module page,
		// and any other value (including 0) ends in "error".
		String nodeUrl=request.getParameter("nodeUrl");
		
		if(type>=0){
			CatalogInfo catalogNode = new CatalogInfo();
			catalogNode.setType(type);
			catalogNode.setCreatedDate(new Timestamp(new Date().getTime()));
			catalogNode.setCreatedUser(createdUser);
			catalogNode.setIsPublic(isPublic);
			// The parent comes from the bound parentId field, not from parentUuid.
			catalogNode.setParentUuid(parentId);
			catalogNode.setPhase(curPhase);
			catalogNode.setComType(comType);
			catalogNode.setTenantId(tenantId);
			// Modules carry their enabled category list, gathered from checkbox parameters named
			// "subItems_*", for example "1,3".
			if(type == 2){
				subItems = getCheckboxGroupValue("subItems");
				catalogNode.setSubItems(subItems);
			}
			request.setAttribute("catalogNode", catalogNode);
			request.setAttribute("publicValue", catalogNode.getIsPublic());
			request.setAttribute("curUserId", getCurUserId());
			request.setAttribute("nodeUrl",nodeUrl);
			// Request attributes are set before this switch, so they are present even when the
			// result is "error".
			switch (type) {
			case 1:/* 新增子目录入口*/
				return "addSubCatalogEntrance";
			case 2:
				return "addModuleEntrance";
			default:
				break;
			}
		}
		return "error";
	}
	
	/**
	 * 验证实体编码唯一性
	 */
	public void designerEntityValidate() {
		// Writes "error" when any mf_tmpl_entity row already has M_ID equal to the "mid"
		// parameter, otherwise "success"; the local mid shadows the bound field.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String mid = request.getParameter("mid");
		// Single quotes in the value are doubled before it is placed inside the '...' literal of
		// the statement.
		String sql = "select count(*) from mf_tmpl_entity where M_ID = '" + escapeSqlValue(mid) +"'";
		// querySqlValue returns an object; its string form is parsed into the row count.
		Integer count =Integer.parseInt( dataService.querySqlValue(sql, null, null).toString());
		try {
			PrintWriter writer = response.getWriter();
			if(count != 0){
				writer.write("error");
				writer.close();
			}else{
				writer.write("success");
				writer.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 名称校验
	 */
	public void nameValidate() {
		// Checks whether a catalog name is already used by a node of type 16 and writes "error" or
		// "success"; the local step, parentId and name shadow the bound fields.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String step = request.getParameter("step");
		String parentId = request.getParameter("parentId");
		String name = request.getParameter("name");
		String sql = "select count(*) from mf_tmpl_catalog where M_NAME = '" + escapeSqlValue(name) +"' and M_TYPE = 16";
		// Only the "designer" step limits the check to one parent directory; for any other step
		// the name must be unique across all type 16 nodes.
		if(step != null && step.equals("designer")){
			sql += " and M_PARENT_UUID = '" + escapeSqlValue(parentId) +"'";
		}
		Integer count =Integer.parseInt( dataService.querySqlValue(sql, null, null).toString());
		try {
			PrintWriter writer = response.getWriter();
			if(count != 0){
				writer.write("error");
				writer.close();
			}else{
				writer.write("success");
				writer.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * 转义拼接到查询语句中的字符串值里的单引号
	 * @param value
	 * @return
	 */
	private String escapeSqlValue(String value) {
		// Doubles each single quote so the text stays inside a quoted literal, for example O'Neil
		// becomes O''Neil; null is returned as null, and string concatenation then inserts the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 新增业务组件入口
	 * 
	 * @return
	 */
	public String addComponentEntranceH5() {
		// Builds an unsaved node from the bound fields and chooses the creation page by component
		// type: 14 form, 15 logic service, 16 business object, 17 synergy flow, 18 scene; any
		// other type gives "error".
		CatalogInfo catalogNode = new CatalogInfo();
		catalogNode.setType(type);
		catalogNode.setIsPublic(isPublic);
		catalogNode.setParentUuid(parentId);
		catalogNode.setComType(comType);
		catalogNode.setTenantId(tenantId);

		String processType = request.getParameter("processType");
		request.setAttribute("catalogNode", catalogNode);
		switch (type) {
		case 14:/* 增加自定义表单 */
			return "addForm";
		case 15:/* 增加逻辑服务 */
			return "addLogic";
		case 16:/* 增加业务对象 */
			// comType is trimmed before parsing because it arrives as free text; a blank or
			// non-numeric value throws NumberFormatException.
			int comTypeValue = Integer.parseInt(comType.trim());
			if (1 == comTypeValue) {// 实体对象
				// The data source names are offered twice: as a JSON array for scripts and as a
				// list for the page.
				List<String> dsNames = importEntityInfoService.getAllDsNameList();
				String dsNameJson = CommonUtil.stringList2ArrayJson(dsNames);

				request.setAttribute("dsNameJson", dsNameJson);
				request.setAttribute("dsNames", dsNames);
				return "addEntityObj";// 增加实体对象
			} else if (3 == comTypeValue) {// 基础对象
				return "addQueryObj";
			} else if (2 == comTypeValue) { // 查询对象
				return "addQueryObj";
			}
			// 其他对象类型继续进入协同流程页面
		case 17:/* 增加协同流程 */
			// processType is passed on only when it is not blank, so the page can tell that no
			// process type was chosen.
			if(processType != null && processType.trim().length() > 0)
			{
				request.setAttribute("processType", processType);
			}
			return "addSynFlow";
		case 18: /*增加场景 */
			return "addScene";
		default:
			break;
		}
		return "error";
	}

	/**
	 * 初始化表单绑定的数据源，将表单变量对应实体的属性放入到session中
	 */
	private void initFormDataSource(){
		// Builds the "DataSourceModel" session map used by the form designer: "RootTreeNode" maps
		// to the form's catalog node, the form id maps to its variables, and each variable id maps
		// to the properties of the entity it is bound to.
		Map<String, Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
		// The caller must make sure a FormModel is stored under FORM_MODEL, because model is
		// dereferenced right below without a null check.
		if (isContainFormModel) {
			model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
		}
		String fdid = model.getId();
		Map<String,List> map = new HashMap<String,List>();
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);  //根节点
		List rootList = new ArrayList();
		rootList.add(formCata);
		map.put("RootTreeNode", rootList);    //根节点返回前台用
		List<FormVariable> formVars = model.getFormVariables();  //列出form的所有FormVariable 变量
		if(formVars != null && formVars.size() > 0){	
			// When the form has no variables, only RootTreeNode is stored and the property lookup
			// below is skipped.
			map.put(fdid, formVars);     //当前节点数据
			List<String> entityList = new ArrayList<String>();
			for(FormVariable formVar : formVars) 
			{
				entityList.add(formVar.getEntity());
			}
			// Turns the entity names into an SQL IN list; two variables bound to a.X and b.Y give
			// ('a.X','b.Y').
			StringBuffer condition = new StringBuffer();
			// formVars is non-empty here, so entityList always holds at least one entry and the
			// parenthesised list is never empty.
			if(entityList != null && entityList.size() > 0){
				condition.append("(");
				for(int i = 0; i < entityList.size(); i++){
					String entity = entityList.get(i);
					condition.append("'");
					condition.append(entity);
					condition.append("'");
					if(i < entityList.size()-1){
						condition.append(",");
					}
				}
				condition.append(")");
			}
			//注意以下传入的condition参数为：('office.document.IssueDoc')
			List<EntityProperty> proList = formInfoService.getEntityPropertys(condition);   //所有节点下面的属性
			List<EntityInfo> entityInfoList = formInfoService.getEntityInfos(condition);
			Map<String,List<EntityProperty>> propertyMap = new HashMap<String,List<EntityProperty>>();
			if(entityInfoList!=null&&entityInfoList.size()>0){
				for(EntityInfo entity : entityInfoList){
					List<EntityProperty> list = new ArrayList<EntityProperty>();
					String entityPath = entity.getEntity();
					String uuid = entity.getUuid();
					if(proList!=null&&proList.size()>0){
						for(EntityProperty property : proList){
							if(uuid.equals(property.getEntityUuid())){
								String mid = property.getMid();
								// The phase field is refreshed on every matching property; in
								// phase 4 the key fields mBizId, uuid and rBizId are hidden from
								// the designer.
								phase = CommonUtil.getCurPhase();
								if(phase == 4 && ("mBizId".equals(mid) || "uuid".equals(mid) || "rBizId".equals(mid))){
									continue;
								}
								list.add(property);
							}
						}
						// Keyed by entity path, not uuid, because form variables refer to entities
						// by path; an entity with no matching properties still gets an empty list.
						propertyMap.put(entityPath, list);     //按实体分类的属性
					}
				}
				// Second pass: each variable id is linked to its entity's property list; variables
				// whose entity has no properties get no entry.
				for(FormVariable formVar : formVars){
					String entityPath = formVar.getEntity();
					String mid = formVar.getId();
					List<EntityProperty> propertyList = propertyMap.get(entityPath);
					if(propertyList!=null&&propertyList.size()>0){
						map.put(mid, propertyList);             //表单变量对应实体的属性
					}
				}
			}
		}
		// Stored in the HTTP session, not the request, so later designer requests can read the
		// same model.
		request.getSession().setAttribute("DataSourceModel", map);    // RootTreeNode=根节点, 表单id=表单变量, 变量id=对应实体属性
	}
	
    /**
     * 增加业务组件
     * 
     * @return
     */
    public String addComponentH5() {
        // 当前时间、当前用户、当前阶段、当前租户id
        Timestamp createdTime = CommonUtil.getCurTimestamp();
        // Creates a component node: it first validates code, name and, for logic services, the
        // service name. On a duplicate it returns to the matching creation page with the typed
        // values echoed back. Otherwise it stores the node and its type-specific record, such as a
        // form version, logic info, entity object or scene. Any exception is caught and ends in
        // "error".
        String curUser = CommonUtil.getCurUser();
        // Phase and tenant are re-read here instead of trusting the values captured at
        // construction.
        phase = CommonUtil.getCurPhase();
        tenantId = CommonUtil.getCurTenantId();
        
        String processType = request.getParameter("processType");
        // The "childForm" parameter holds a template id; when present, a FormRelation record links
        // that template to the new form.
        String templateId = request.getParameter("childForm");
        String isComposite = request.getParameter("isComposite");
        try {
        	 // 构造对象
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
            // Synergy flows keep their bound subItems on the catalog node; other types set
            // subItems later or not at all.
            if(type == 17)
            {
            	catalogInfo.setSubItems(subItems);
            }
            catalogInfo.setTenantId(tenantId);
            // Computed once and reused by the form version, the business object and its catalog
            // subItems.
            entity=catalogService.getNodeFullPath(parentId,mid);
            boolean serviceNameIsUnique = true;
    		// Only logic services check the service name within the tenant; comType 3 (script)
    		// skips the check, so serviceNameIsUnique stays true.
    		if(type == 15){
    			int comTypeIntValue = Integer.parseInt(comType);
    			//script逻辑服务不支持服务标识的录入和验证，因此在验证的时候无需执行验证
    			if(3 != comTypeIntValue)
				{
					serviceNameIsUnique = logicInfoService.validateServiceName(serviceName, tenantId);//验证同一个租户下serviceName是否重复
				}
    		}
    		//验证（编码、名称）是否重复
    		Boolean idIsEcho = catalogService.validateIdIsRepeat(catalogInfo);
    		Boolean nameIsEcho = catalogService.validateNameIsRepeat(catalogInfo);
    		// Puts one request attribute per failed check, so the page can show every duplicate at
    		// once.
    		addValidateMessage(request,catalogInfo,idIsEcho,nameIsEcho,serviceNameIsUnique);
    		if(idIsEcho || nameIsEcho || !serviceNameIsUnique)
    		{
    			 request.setAttribute("catalogNode", catalogInfo);
    			 // For types 14 to 18 this returns to the creation page with the submitted values
    			 // echoed back as request attributes; the mapping matches addComponentEntranceH5.
    			 switch (type) {
                 case 14:/* 表单 */
        			return "addForm";
        		case 15:/* 逻辑服务 */
        			request.setAttribute("serviceName", serviceName);
        			request.setAttribute("serviceLocation", serviceLocation);
        			return "addLogic";
        		// Entity objects (comType 1) also echo the table, key strategy, cache and data
        		// source settings; comType 2 and 3 need only the state.
        		case 16:/* 增加业务对象 */
        			request.setAttribute("state", state);
        			int objType = Integer.parseInt(comType);
        			if (1 == objType) {
        				request.setAttribute("sequenceName", sequenceName);
        				request.setAttribute("tableName", tableName);
        				request.setAttribute("keyStrategy", keyStrategy);
        				request.setAttribute("cacheType", cacheType);
        				request.setAttribute("dsName", dsName);
        				return "addEntityObj";
					}else if(3 == objType || 2 == objType) {
						return "addQueryObj";
					}
					// 其他对象类型继续进入协同流程页面
        		case 17:/* 协同流程 */
					if(processType != null && processType.trim().length() > 0)
					{
						request.setAttribute("processType", processType);
					}
					return "addSynFlow";
				case 18:/* 场景 */
					return "addScene";
				default:
					break;
    			}
    		}
    		
        	switch (type) {
            case 14:/* 表单 */            	
        			// Forms are always saved with comType "1". addComponent must run before the
        			// FormInfo is built, because the version lookup and the FormInfo node link
        			// read catalogInfo.getUuid() afterwards.
        			catalogInfo.setComType("1");
        			catalogService.addComponent(catalogInfo, parentId);       
            	//平台环境 或者  本地开发环境会创建本地表单
            	phase= CommonUtil.getCurPhase();
            	// A local form version is created in phase 4, when local resources are enabled, or
            	// for a composite child form; in every other case only the catalog entry exists
            	// and the result is "addSuccess".
            	if (phase == 4
            		|| MFormContext.getFormProperties().isLocalResourceEnable()
            		|| "1".equals(isComposite)) {//组合表单配置可以独立创建本地表单，并且同时关联模板，此时也可以存入本地
            		createdUser = CommonUtil.getCurUser();
            	    tenantId = CommonUtil.getCurTenantId(); 
            	    int version = 1;
             	    // The initial value 1 is replaced by whatever version number the service
             	    // reports for the node.
             	    version = formInfoService.getVersionNumber(catalogInfo.getUuid());
            	    FormInfo formInfo = new FormInfo();
            	    formInfo.setNodeUuid(catalogInfo.getUuid());
            	    formInfo.setMid(mid);
            	    formInfo.setVersion(version);
            	    formInfo.setName(name);
            	    formInfo.setType(type);
            	    formInfo.setPhase(phase);
            	    formInfo.setCreatedUser(createdUser);
            	    formInfo.setOperator(createdUser);
            	    // New form versions start in state 0.
            	    formInfo.setState(0);
            	    formInfo.setCreatedDate(new Timestamp((new Date()).getTime()));
            	    formInfo.setTenantId(tenantId);
            	    // The construction-time curPhase decides storage: local resources enabled and
            	    // phase 3 gives 2, the same setting in phase 4 gives 1, and local resources
            	    // disabled always gives 1.
            	    formInfo.setStoreType(MFormContext.getFormProperties().isLocalResourceEnable() && curPhase!=4 ? 2 : 1);
            	    HttpSession httpSession = request.getSession();
            	    // Receives the HTTP session; the session's FORM_MODEL is read only after this
            	    // call.
            	    formInfoService.addFormVersion(formInfo, httpSession, entity);
            	    
            	    //表单绑定公文流程时，追加公文实例表单变量
            	    Map<String, Object> curSession = ActionContext.getContext().getSession();
            		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
            		FormModel model = null;
            		if (isContainFormModel) {
            			model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
            		}
            		//表单初始数据加载为REF的业务对象是公文实例业务对象
            		if(model!=null&&processType!=null&&"1".equals(processType))
            		{
            			FormVariable formVar = new FormVariable();
            			formVar.setId(mid+"REFEntityVar");
            			formVar.setEntity("office.document.common.DocInstanceBO");
            			formVar.setName("公文实例表单变量");
            			formVar.setType("DataObject");
            			formVar.setInitType("autoLoad");
            			formVar.setInitValue("#{param.mFlowBizId}");//启动参数——流程业务id
            			model.getFormVariables().add(formVar);
            		}
            		//初始化表单数据源
            		this.initFormDataSource();
            	    
            	    // A non-empty template id yields the separate result "addSuccess2", so the
            	    // caller can tell that the form was linked to a template.
            	    if(templateId != null && !"".equals(templateId)){
            	    	DataService dataService = (DataService) MFormContext.getService("DataService");
            	    	DataObject formRelation = DataObjectHelper.getDataObjectOfEntity("office.flow.FormRelation");
            	    	formRelation.set("templateId", templateId);
            	    	formRelation.set("formUUID", formInfo.getUuid());
            	    	dataService.save(formRelation);
            	    	return "addSuccess2";
            	    }
            	    return "addSuccess";
    			}
            	return "addSuccess"; 
            case 15:/* 逻辑服务 */
            	// comType picks what is stored: 1 stores location and service name, 2 stores the
            	// location only, 3 stores neither.
            	int comTypeValue = Integer.parseInt(comType);
            	LogicInfo logicInfo = new LogicInfo();
            	logicInfo.setCreatedDate(createdTime);
            	logicInfo.setMid(mid);
            	if(3 != comTypeValue)
            	{
            		logicInfo.setLocation(serviceLocation);
            		//spring类型记录服务标识
            		if(1 == comTypeValue)
            		{
            			logicInfo.setServiceName(serviceName);
            		}
            	}
            	logicInfo.setName(name);
            	logicInfo.setTenantId(tenantId);
            	logicInfo.setDesc(desc);
            	logicInfo.setPhase(phase);
            	logicInfo.setCreatedUser(curUser);
            	logicInfo.setType(Integer.parseInt(comType));
            	// Saves the logic record and the catalog node together under the parent.
            	catalogService.synAddLogicService(logicInfo, catalogInfo, parentId);
            	statusMessage = "添加逻辑服务";
            	return "addSuccess";
            case 16:/* 业务对象 */
            	// A business object's catalog subItems hold its full entity path; compListToJson
            	// later reads that value back as entityPath.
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
            	// Unlike forms, entity objects use storage 2 whenever local resources are enabled,
            	// whatever the phase.
            	entityObject.setStoreType(MFormContext.getFormProperties().isLocalResourceEnable()?2:1);
            	// A blank data source name is not set, so the entity keeps its default data
            	// source.
            	if (dsName != null && dsName.trim().length() > 0)
                {
            		entityObject.setDsName(dsName);
                }
            	// In phases 4 and 1 the submitted key strategy, table name and cache type are
            	// replaced by "assigned", a table name derived from mid by CommonUtil, and "none".
            	if(phase == 4 || phase == 1)
            	{
            		keyStrategy = "assigned";
            		tableName = CommonUtil.getCusPhaseTableName(mid);
            		cacheType = "none";
            	}
            	entityObject.setKeyStrategy(keyStrategy);
            	entityObject.setTableName(tableName);
            	entityObject.setCacheType(cacheType);
            	catalogService.synAddEntityObject(entityObject, catalogInfo, parentId);
            	return "addSuccess";
            case 17:/* 协同流程 */
            	// Re-applies the flow's subItems already set above for type 17, then stores only a
            	// catalog node.
            	catalogInfo.setSubItems(subItems);
            	catalogService.addComponent(catalogInfo, parentId);
            	return "addSuccess";
            case 18:/* 场景 */
            	// The scene template comes straight from the request; synAddScene gets the
            	// execution service and returns the EntityInfo that the property page shows.
            	catalogInfo.setTmplSceneUuid(request.getParameter("tmplSceneUuid"));
            	MFExecutionService service = getMFExecutionService();
            	String entityFullPath = catalogService.getNodeFullPath(parentId, mid);
            	EntityInfo entityInfo = catalogService.synAddScene(catalogInfo, parentId, entityFullPath, service);
            	// These attributes feed the scene property page; parentNodeId is the bound field,
            	// passed on unchanged.
            	request.setAttribute("sceneId", mid);
            	request.setAttribute("parentId", parentId);
            	request.setAttribute("entityInfo", entityInfo);
            	request.setAttribute("parentNodeId", parentNodeId);
            	return "loadSceneEntityProperty";
            default:
            	// Types without their own record are stored only as a catalog node.
            	catalogService.addComponent(catalogInfo, parentId);
                return "addSuccess";
            }
        } catch (Exception e) {
            // The exception is exposed to the error page as the "exception" attribute.
            request.setAttribute("exception", e);
            e.printStackTrace();
            return "error";
        }
    }
	/**
	 * 编辑表单
	 * uuid
	 * mid
	 * comType
	 * createdDate
	 * createdUser
	 * desc
	 * parentUuid
	 * index
	 * isPublic
	 * name
	 * phase
	 * tenantId
	 * type
	 * @return
	 */
	public String updateForm(){
		// Updates a form's catalog node and answers in plain text: "1" when the name is already
		// used at the same level (nothing saved), "2" after saving, and {'message':'exception'} on
		// any failure; it always returns null, so no page is rendered.
		PrintWriter out = null;
		try {
			CatalogInfo catalogNode = new CatalogInfo();
			catalogNode.setMid(mid);
			catalogNode.setUuid(uuid);
			catalogNode.setComType(comType);
			catalogNode.setCreatedDate(createdDate);
			// createdUser comes from the bound field, which defaults to the current user when the
			// request does not send it.
			catalogNode.setCreatedUser(createdUser);
			catalogNode.setDesc(desc);
			catalogNode.setParentUuid(parentUuid);
			catalogNode.setIndex(this.index);
			catalogNode.setIsPublic(isPublic);
			catalogNode.setName(name);
			catalogNode.setPhase(phase);
			catalogNode.setTenantId(tenantId);
			catalogNode.setType(type);
			// Only the name is checked here; the code (mid) is not validated on this path.
			Boolean nameIsEcho = catalogService.validateNameIsRepeat(catalogNode);//验证同层名称
			out = this.response.getWriter();
			if(nameIsEcho){
				out.print("1");
			}else{
				catalogService.updateCatalog(catalogNode);
				out.print("2");
			}
			return null;
		} catch (Exception e) {
			try {
				out = this.response.getWriter();
				out.print("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}
	 /**
     * 更新目录节点
     * @return
     */
    public String updateCatalogNode() {
    	// Updates a catalog node after checking that neither its code nor its name repeats. On
    	// success the type decides the extra work and the result. On a duplicate the node goes
    	// back to its edit page with the validation messages.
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
        // Modules re-read their category list from the "subItems_*" checkboxes, as on creation.
        if(type == 2){
        	subItems = getCheckboxGroupValue("subItems");
        	catalogNode.setSubItems(subItems);
        }
        Boolean idIsEcho = catalogService.validateIdIsRepeat(catalogNode);
        Boolean nameIsEcho = catalogService.validateNameIsRepeat(catalogNode);
        // Service names are not checked on update, so true is passed for that flag.
        addValidateMessage(request, catalogNode, idIsEcho, nameIsEcho,true);
        if(!idIsEcho && !nameIsEcho){
        	switch (type) {
        		case 0:
        			statusMessage = "更新工程";
					break;
				case 1:
					statusMessage = "更新目录";
					// refreshParent tells the page to reload the parent tree node; it is set for
					// directories, modules and forms.
					request.setAttribute("refreshParent","true");
					break;
				case 2:
					statusMessage = "更新模块";
					request.setAttribute("refreshParent","true");
					break;
				case 14:
					request.setAttribute("refreshParent","true");
					statusMessage = "更新表单";
					break;
				case 15:
					statusMessage = "更新逻辑服务";
					break;
				case 16:
					statusMessage = "更新业务对象";
					EntityInfo entityObject = new EntityInfo();
					entityObject.setDesc(desc);
					entityObject.setName(name);
					entityObject.setKeyStrategy(keyStrategy);
					entityObject.setTableName(tableName);
					entityObject.setCacheType(cacheType);
					entityObject.setType(Integer.parseInt(comType));
					// Business objects are saved through synUpdateEntityComponent and return at
					// once, skipping the generic update and the authorization rewrite below.
					catalogService.synUpdateEntityComponent(catalogNode, entityObject);
					return "updateSuccess";
				case 17:/*更新协同流程*/
					statusMessage = "更新协同流程";
					// Synergy flows answer "true" or "false" in the response body instead of
					// returning a page.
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
				case 18:/*更新场景*/
					// The scene path is built from parentUuid, while the parentId attribute set
					// below comes from the bound parentId field.
					String entityFullPath = catalogService.getNodeFullPath(parentUuid, mid);
					EntityInfo entityInfo = catalogService.synUpdateScene(catalogNode, entityFullPath, tenantId);
					request.setAttribute("sceneId", mid);
					request.setAttribute("parentId", parentId);
					request.setAttribute("entityInfo", entityInfo);
					request.setAttribute("parentNodeId", parentNodeId);
					
					return "loadSceneEntityProperty";
				default:
					break;
        	}
        	// Reached by types 0, 1, 2, 14, 15 and any type without its own case.
        	catalogService.updateCatalog(catalogNode);
        	
        	// 修改目录节点时，更新业务授权权限
            getCurUserId();
            MFUser user = MFormContext.getUser();
            List roleList=user.getRoleIds();
            // Only users holding the SysAdmin role rewrite the node's authorizations. The old rows
            // are deleted before the grid parameter is checked, so an empty or missing
            // "dataGridData" leaves the node with no authorization rows.
            if(roleList.contains("SysAdmin"))
            {
                this.catalogService.deleteOldCatalogAuth(catalogNode.getUuid());
                String catalogUuid=catalogNode.getUuid();
                String dataArrStr = request.getParameter("dataGridData");
                if(dataArrStr != null && dataArrStr.trim().length() > 0)
                {
                     JSONArray jsonArr=JSONArray.fromObject(dataArrStr);
                     if(jsonArr!=null&&!"[]".equals(jsonArr)){
                         List<CatalogAuth> list=new ArrayList<CatalogAuth>();
                         for(int i=0;i<jsonArr.size();i++){
                             CatalogAuth catalogAuth = new CatalogAuth();
                             // Each grid row must supply userId, userName, depId, depName, roleId,
                             // roleName, type and index; type and index must parse as integers,
                             // otherwise the exception leaves this method.
                             JSONObject jsonObj=jsonArr.getJSONObject(i);
                             String userId=jsonObj.getString("userId");
                             String userName=jsonObj.getString("userName");
                             String depId=jsonObj.getString("depId");
                             String depName=jsonObj.getString("depName");
                             String roleId=jsonObj.getString("roleId");
                             String roleName=jsonObj.getString("roleName");
                             // These locals shadow the type and index fields only inside the loop.
                             int type=Integer.parseInt(jsonObj.getString("type"));
                             int index=Integer.parseInt(jsonObj.getString("index"));
                             catalogAuth.setCatalogUuid(catalogUuid);
                             catalogAuth.setUserId(userId);
                             catalogAuth.setUserName(userName);
                             catalogAuth.setDepId(depId);
                             catalogAuth.setDepName(depName);
                             catalogAuth.setRoleId(roleId);
                             catalogAuth.setRoleName(roleName);
                             catalogAuth.setType(type);
                             catalogAuth.setIndex(index);
                             // Inserting at i keeps the list in the same order as the grid rows.
                             list.add(i,catalogAuth);
                         }
                         this.catalogService.saveCatalogAuth(list);
                     }
                 }
            }
        }else{
        	request.setAttribute("catalogNode", catalogNode);
        	// Each type returns to the edit page it came from; scenes reuse the "addScene" page
        	// with the bound actionType, and unknown types give "fail".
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
				case 17:/*协同流程更新*/
					return "updateSynFlowPage";
				case 18:/*场景更新 */
					request.setAttribute("actionType", actionType);
					return "addScene";
				default:
					break;
				}
        	return "fail";
        }
        return "addSuccess";
    }
    /**
     * 得到当前登录的用户id
     * @return
     */
    private String getCurUserId()
    {
        // Reads the user id from the user held by MFormContext for the current request.
        MFUser curUser = MFormContext.getUser();
        return curUser.getUserId();
    }
    /**
     * 获取授权列表
     * @param uuid
     * @return
     */
    private  String getAuthListStr(String uuid)
    {
        // Serialises a node's authorization rows as a single-quoted, JavaScript-style array string
        // in which every value, numbers included, is quoted; it returns null when the node has no
        // rows.
        List<CatalogAuth> catalogAuthList = catalogService.getCatalogAuthListByCataId(uuid);
        if (catalogAuthList != null && catalogAuthList.size() > 0)
        {
            StringBuffer str = new StringBuffer();
            str.append("[");
            for (CatalogAuth catalogAuth : catalogAuthList)
            {
                // Every element except the last gets a trailing comma, so two rows produce
                // [{...},{...}]; the last one is found by equals against the final list element.
                if (catalogAuth.equals(catalogAuthList.get(catalogAuthList.size() - 1))) 
                {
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
                }
                else
                {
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
     * 根据uuid获取目录节点跳转到编辑页面
     */
     public String getCatalogById(){
         try {
             // Loads the node named by entityId and opens its edit page by type, with the
             // authorization string and current user id attached; a missing node returns null, so
             // nothing is rendered.
             CatalogInfo catalogInfo = catalogService.getCatalogByUuid(entityId);
             if(catalogInfo == null){
                 return null;
             }
			 int curType = catalogInfo.getType();
			 request.setAttribute("catalogNode", catalogInfo);
			 String jsonStr=getAuthListStr(catalogInfo.getUuid());
			 request.setAttribute("list", jsonStr);
			 request.setAttribute("curUserId",getCurUserId());
			
			 switch (curType) {
				case 0:
					return "updateRoot";
				case 1:
					return "updateCatalog";
				case 2:
					return "updateModule";
				case 14:
					// For forms, parentId, mid and entity are overwritten with the stored node's
					// values so the edit page can show the node's full path.
					parentId = catalogInfo.getParentUuid();
					mid = catalogInfo.getMid();
					entity = catalogService.getNodeFullPath(parentId,mid);
					 request.setAttribute("entity",entity);
					return "updateFormPage";
				case 15:
					return "updateLogicPage";
				case 16:
					return "updateServObjPage";
				case 17:/*更新协同流程*/
					return "updateSynFlowPage";
				case 18:/*场景编辑*/
					// Scene editing reuses the "addScene" page, marked with actionType "update".
					request.setAttribute("parentNodeId", parentNodeId);
					request.setAttribute("actionType","update");
					return "addScene";
				default:
					break;
				}
			return "error";
         } catch (Exception e) {
            request.setAttribute("exception",e);
            e.printStackTrace();
            return "error";
        }
     }
    
	/**
	 * 树结构获取
	 */
	public String manageTree2(){
		// Answers tree expansion requests with a JSON array of tree nodes (id, text, icon, type,
		// state flags and a children hint), or performs a reorder when "forMove" is present. The
		// branch depends on type: 2 lists a module's categories, 4 to 8 lists the components of
		// one category, and anything else lists directories.
		boolean isNeedCommon = true;
		String nodeId = request.getParameter("root");
		String nodeType = request.getParameter("nodeType");
		String forMove = request.getParameter("forMove");
		if(nodeType!=null && nodeType.trim().length()>0)
		{
			try{
				// A non-numeric nodeType is ignored, leaving type at its bound or default value.
				type = Integer.parseInt(nodeType);
			}catch (Exception e) {}			
		}
		List<Map> listAll = new ArrayList<Map>(); //所有节点集合
		List<CatalogInfo> list = new ArrayList<CatalogInfo>();
		int curPhase = CommonUtil.getCurPhase();
		// In phases 1 and 4 the common nodes are excluded from every sub-catalog lookup below.
		if(curPhase == 1 || curPhase == 4){
			isNeedCommon = false;
		}
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reorder requests swap the node with otherNodeId and write nothing; moving down is
		// refused for the component whose smid is "commonservice".
		if(forMove!=null && !"".equals(forMove)){
			String otherNodeId = request.getParameter("otherNodeId");
			if("previousNodeData".equals(forMove) && otherNodeId!=null && !"".equals(otherNodeId)){
				catalogService.moveUpNodeById(nodeId,otherNodeId);
			}
			if("nextNodeData".equals(forMove) && otherNodeId!=null && !"".equals(otherNodeId)){
				String smid = request.getParameter("smid");
				if(!"commonservice".equals(smid)){//通用service组件不能移动
					catalogService.moveDownNodeById(nodeId,otherNodeId);
				}
			}
			return null;
		}
		else if(type == 2)	//模块（右键增加组件跟双击模块树加载组件树）
		{	
			String jsonNodes="";
			list = catalogService.getModuleNodes(nodeId,curPhase);   //取得模块下所有组件（已排序）
			List<Map> nodeList = new ArrayList<Map>();
			for(CatalogInfo node : list)
			{	
				// In phase 4 the category named 业务对象 is hidden from the module.
				if((CommonUtil.getCurPhase() == 4)&&"业务对象".equals(node.getName())){      //去除平台中的业务对象节点
					continue;
				}
				Map<String,Object> jsonMap = new HashMap<String,Object>();
				//如果是表单节点，对应增加表单图标
				if("表单".equals(node.getName())){
					jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/form.png");
				}
				if("逻辑服务".equals(node.getName())){
					jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/logic.png");
				}
				if("业务对象".equals(node.getName())){
					jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/bo.png");
				}
				if("协同流程".equals(node.getName())){
					jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/flow.png");
				}
				jsonMap.put("id", node.getUuid());
				jsonMap.put("text", node.getName());
				jsonMap.put("type", node.getType());
	            jsonMap.put("mid", node.getMid());
	            jsonMap.put("comType", node.getComType());
	            jsonMap.put("tenantId", node.getTenantId());
				jsonMap.put("isFolder", true);
				// Categories always claim children, so the tree offers to expand them without
				// first querying their contents.
				jsonMap.put("children", true);
				Map<String,Boolean> stateMap = new HashMap<String,Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);
				listAll.add(jsonMap);	
			}	
			 JSONArray jsonArray = JSONArray.fromObject(listAll);
			 writer.write(jsonArray + "");
		}
		else if(3 < type && type < 9)    //组件类型（组件类型配置：表单、逻辑、业务对象、协同流程）
		{
			// nodeId must contain an underscore; the part before the first one is the parent
			// module uuid, so "abc_form" gives "abc".
			String substring = nodeId.substring(0, nodeId.indexOf("_"));
			// type + 10 turns a category type into a component type: 4 → 14 forms, 5 → 15 logic
			// services, 6 → 16 business objects, 7 → 17 synergy flows.
			list = catalogService.getComponentList(substring,type+10);
			for(CatalogInfo node : list)
			{
				Map<String,Object> jsonMap = new HashMap<String,Object>();
				//如果是表单节点，对应增加表单图标
				if(type==4){
					// Form entries also report the storage type of the form version linked to the
					// node.
					String formUuid = formInfoService.getFormInfoUuidByNodeUuid(node.getUuid());
					jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
					jsonMap.put("storeType",formInfoService.getStoreTypeByUuid(formUuid));  //表单 存储的类型
				}
				//如果是逻辑服务节点，对应增加逻辑服务图标
				if(type==5){
					// Logic service icons depend on comType: 1 spring, 2 java, 3 script; other
					// values get no icon.
					if("1".equals(node.getComType())){
					    jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/logic_spring.png");
					}
					if("2".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/logic_java.png");
					}
					if("3".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/logic_script.png");
					}
				}
				//如果是业务对象节点，对应增加业务对象图标
				if(type==6){
					if("1".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/bo_entity.png");
					}
					if("3".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/bo_basic.png");
					}
					if("2".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/bo_query.png");
					}
				}
				//如果是协同流程节点，对应增加协同流程图标
				if(type==7){
					jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/flow_item.png");
				}
				jsonMap.put("id", node.getUuid());
				jsonMap.put("text", node.getName());
				jsonMap.put("type", node.getType());
	            jsonMap.put("mid", node.getMid());
	            jsonMap.put("comType", node.getComType());
	            jsonMap.put("tenantId", node.getTenantId());
	            jsonMap.put("subItems", catalogService.getNodeFullPath(substring,node.getMid()));
				jsonMap.put("isFolder", true);
				//表单上是否有子节点
				List<CatalogInfo> list2 = catalogService.getSubCatalogListByParentUuid(node.getUuid(), isNeedCommon, type);
				if(!list2.isEmpty()){
					jsonMap.put("children", true);
				}
				Map<String,Boolean> stateMap = new HashMap<String,Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);
				listAll.add(jsonMap);	
			}
			 JSONArray jsonArray = JSONArray.fromObject(listAll);
			 writer.write(jsonArray + "");
		}	 
		else   //目录（右键增加子目录和模块跟双击目录树加载目录树）
		{
			// The node with uuid "root" is read on every directory request, even when only its
			// subtree is needed.
			CatalogInfo catalogInfo = catalogService.getCatalogByUuid("root");
			// nodeId "0" means the top of the tree: either the root itself, or, when rootCode is
			// given, the first-level child whose mid equals rootCode.
			if(nodeId !="0" && !"0".equals(nodeId))
			{
				list = catalogService.getSubCatalogListByParentUuid(nodeId, isNeedCommon, type);
			}
			else
			{
				String rootCode = request.getParameter("rootCode");
				if(rootCode != null && !"".equals(rootCode))
				{
					List<CatalogInfo> cataList = catalogService.getSubCatalogListByParentUuid(catalogInfo.getUuid(), isNeedCommon, type);
					Map<String,CatalogInfo> cataMap = null;
					cataMap = getCatalogMap(cataList);
					CatalogInfo catalog = cataMap.get(rootCode);
					list.add(catalog);
				}
				else
				{
					list.add(catalogInfo);
				}
			}
			for(CatalogInfo node : list)
			{
				
				Map<String,Object> jsonMap = new HashMap<String,Object>();
				jsonMap.put("id", node.getUuid());
				jsonMap.put("text", node.getName());
				
				jsonMap.put("icon","jstree-node-offline");
				
				// At the top level every node is reported as type 0, whatever its stored type.
				if(nodeId ==  "0" || "0".equals(nodeId))
				{
					jsonMap.put("type", 0);
				}else{
					jsonMap.put("type", node.getType());
				}
	            jsonMap.put("mid", node.getMid());
	            jsonMap.put("comType", node.getComType());
	            jsonMap.put("tenantId", node.getTenantId());
				jsonMap.put("isFolder", false);
				List<CatalogInfo> list2 = catalogService.getSubCatalogListByParentUuid(node.getUuid(), isNeedCommon, type);
				// Modules (type 2) always claim children so their categories can be loaded on
				// expansion.
				if(node.getType() == 2)
				{
					jsonMap.put("children", true);
				}else{
					if(!list2.isEmpty()){
						jsonMap.put("children", true);
					}
				}
				Map<String,Boolean> stateMap = new HashMap<String,Boolean>();
				stateMap.put("opened", false);
				stateMap.put("disabled", false);
				stateMap.put("selected", false);
				jsonMap.put("state", stateMap);
				listAll.add(jsonMap);	
			}
			 JSONArray jsonArray = JSONArray.fromObject(listAll);
			 writer.write(jsonArray + "");
		}
		// Closing the writer ends the response body; the move branch returns before this line.
		writer.close();
		return null;
	}
	
	/**
	 * 树管理-单选功能
	 * @return
	 */
	public String manageTreeInSingle(){
		// Single-selection variant of manageTree2. For type 2 it lists the components of one kind
		// directly under the module, chosen by queryType, instead of listing the module's
		// categories.
		boolean isNeedCommon = true;
		String nodeId = request.getParameter("root");
		String nodeType = request.getParameter("nodeType");
		String forMove = request.getParameter("forMove");
		String queryType = request.getParameter("queryType");
		// Unlike manageTree2, this parse is not wrapped, so a non-numeric nodeType throws
		// NumberFormatException.
		if(nodeType!=null && !"".equals(nodeType)){
			type = Integer.parseInt(nodeType);
		}
		List<Map> listAll = new ArrayList<Map>();
		List<CatalogInfo> list = new ArrayList<CatalogInfo>();
		int curPhase = CommonUtil.getCurPhase();
		if(curPhase == 1 || curPhase == 4){
			isNeedCommon = false;
		}
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(forMove!=null && !"".equals(forMove)){
			String otherNodeId = request.getParameter("otherNodeId");
			if("previousNodeData".equals(forMove) && otherNodeId!=null && !"".equals(otherNodeId)){
				catalogService.moveUpNodeById(nodeId,otherNodeId);
			}
			if("nextNodeData".equals(forMove) && otherNodeId!=null && !"".equals(otherNodeId)){
				String smid = request.getParameter("smid");
				if(!"commonservice".equals(smid)){//通用service组件不能移动
					catalogService.moveDownNodeById(nodeId,otherNodeId);
				}
			}
			return null;
		}
		else if(type == 2){
			String substring = null;
			// A node id with an underscore is cut to the part before it, for example "abc_form" →
			// "abc"; an id without one is used whole.
			if(nodeId.contains("_")){
				substring = nodeId.substring(0, nodeId.indexOf("_"));
			}else{
				substring = nodeId;
			}
			// Only queryType "4" (forms, 14) and "7" (flows, 17) load components; any other
			// queryType leaves the list empty and the response is [].
			if("4".equals(queryType))
			{
				list = catalogService.getComponentList(substring,14);
			}else if("7".equals(queryType)){
				list = catalogService.getComponentList(substring,17);
			}
			for(CatalogInfo node : list){
				Map<String,Object> jsonMap = new HashMap<String,Object>();
				//如果是表单节点，对应增加表单图标
				if("4".equals(queryType)){
					String formUuid = formInfoService.getFormInfoUuidByNodeUuid(node.getUuid());
					jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
					jsonMap.put("storeType",formInfoService.getStoreTypeByUuid(formUuid));
				}
				//如果是逻辑服务节点，对应增加逻辑服务图标
				if("5".equals(queryType)){
					if("1".equals(node.getComType())){
					    jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/logic_spring.png");
					}
					if("2".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/logic_java.png");
					}
					if("3".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/logic_script.png");
					}
					continue;
				}
				//如果是业务对象节点，对应增加业务对象图标
				else if("6".equals(queryType)){
					if("1".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/bo_entity.png");
					}
					if("3".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/bo_basic.png");
					}
					if("2".equals(node.getComType())){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/bo_query.png");
					}
					continue;
				}
				//如果是协同流程节点，对应增加协同流程图标
				else if("7".equals(queryType)){
					jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/flow_item.png");
				}
				jsonMap.put("id", node.getUuid());
				jsonMap.put("text", node.getName());
				jsonMap.put("type", node.getType());
				jsonMap.put("mid", node.getMid());
	            jsonMap.put("comType", node.getComType());
	            jsonMap.put("tenantId", node.getTenantId());
	            jsonMap.put("subItems", catalogService.getNodeFullPath(substring,node.getMid()));
				jsonMap.put("isFolder", true);
				// Children are looked up with type 2, the module type, rather than the component
				// type.
				List<CatalogInfo> list2 = catalogService.getSubCatalogListByParentUuid(node.getUuid(), isNeedCommon, type);
			    if(!list2.isEmpty()){
			    	jsonMap.put("children", true);
			    }
			    Map<String,Boolean> stateMap = new HashMap<String,Boolean>();
			    stateMap.put("opened", false);
			    stateMap.put("disabled", false);
			    stateMap.put("selected", false);
			    jsonMap.put("state", stateMap);
			    listAll.add(jsonMap);				
			}
			JSONArray jsonArray = JSONArray.fromObject(listAll);
			writer.write(jsonArray + "");
		}else{
			CatalogInfo catalogInfo = catalogService.getCatalogByUuid("root");
			if(nodeId !="0" && !("0".equals(nodeId))){
				list = catalogService.getSubCatalogListByParentUuid(nodeId, isNeedCommon, type);
			}else{
				String rootCode = request.getParameter("rootCode");
				if(rootCode != null && !"".equals(rootCode)){
					List<CatalogInfo> cataList = catalogService.getSubCatalogListByParentUuid(catalogInfo.getUuid(), isNeedCommon, type);
					Map<String,CatalogInfo> cataMap = null;
					cataMap = getCatalogMap(cataList);
					CatalogInfo catalog = cataMap.get(rootCode);
					list.add(catalog);
				}else{
					list.add(catalogInfo);
				}
			}
			for(CatalogInfo node : list){
				Map<String,Object> jsonMap = new HashMap<String,Object>();
				jsonMap.put("id", node.getUuid());
				jsonMap.put("text", node.getName());
				
				jsonMap.put("icon","jstree-node-offline");
				
				// As in manageTree2, top-level nodes are reported as type 0.
				if(nodeId ==  "0" || "0".equals(nodeId)){
					jsonMap.put("type", 0);
				}else{
					jsonMap.put("type", node.getType());
				}
				 jsonMap.put("mid", node.getMid());
		         jsonMap.put("comType", node.getComType());
		         jsonMap.put("tenantId", node.getTenantId());
			     jsonMap.put("isFolder", false);
			     List<CatalogInfo> list2 = catalogService.getSubCatalogListByParentUuid(node.getUuid(), isNeedCommon, type);
			     if(node.getType() == 2){
			    	 jsonMap.put("children", true);
			     }else{
			    	 if(!list2.isEmpty()){
			    		 jsonMap.put("children", true);
			    	 }
			     }
			     Map<String,Boolean> stateMap = new HashMap<String,Boolean>();
			     stateMap.put("opened", false);
			     stateMap.put("disabled", false);
			     stateMap.put("selected", false);
			     jsonMap.put("state", stateMap);
			     listAll.add(jsonMap);	
			}
			
			JSONArray jsonArray = JSONArray.fromObject(listAll);
			writer.write(jsonArray + "");
		}
		writer.close();
		return null;
	}
	
	
	/**
	 * 根据本地目录中的.mconf配置文件加载树结构
	 * @return
	 */
	public String manageTree3(){
		// Builds tree nodes from directories on disk instead of the database: each subdirectory
		// must hold a .mconf properties file with the keys id, name, desc, uuid and type. One
		// Properties object is reused for every directory, so a key missing from one file keeps
		// the value loaded for the directory before.
		Properties prop = new Properties();
		String nodeUrl = request.getParameter("nodeUrl");
		File file=null;
		String nodeUrl0="";
		boolean isNeedCommon = true;
		String nodeId = request.getParameter("root");
		String nodeType = request.getParameter("nodeType");
		String forMove = request.getParameter("forMove");
		if(nodeType!=null && !"".equals(nodeType)){
			type = Integer.parseInt(nodeType);
		}
		String sql = null;
		String json =null;
		List<Map> listAll = new ArrayList<Map>();
		List<CatalogInfo> list = new ArrayList<CatalogInfo>();
		int curPhase = CommonUtil.getCurPhase();
		if(curPhase == 1 || curPhase == 4){
			isNeedCommon = false;
		}
		PrintWriter writer = null;
		// Sets UTF-8 before getWriter, because the response encoding can no longer change once the
		// writer exists.
		response.setCharacterEncoding("utf-8");
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Same reordering as in manageTree2, but without the "commonservice" guard.
		if(forMove!=null && !"".equals(forMove)){
			if("previousNodeData".equals(forMove)){
				String otherNodeId = request.getParameter("otherNodeId");
				if(otherNodeId!=null && !"".equals(otherNodeId)){
					catalogService.moveUpNodeById(nodeId,otherNodeId);
				}
			}
			if("nextNodeData".equals(forMove)){
				String otherNodeId = request.getParameter("otherNodeId");
				if(otherNodeId!=null && !"".equals(otherNodeId)){
					catalogService.moveDownNodeById(nodeId,otherNodeId);
				}
			}
			return null;
			
		}
		else if(type == 2){
			// The module listing resolves nodeUrl as given and reads each child's .mconf at
			// nodeUrl/<dir>/.mconf.
			file=new File(nodeUrl);
			File[] files=file.listFiles();
			for(File thefile:files){
				if(thefile.isDirectory()){
					String nodename=thefile.getName();
					InputStreamReader reader = null;
					try{
					reader = new InputStreamReader(new FileInputStream(nodeUrl+"/"+nodename+"/.mconf"),"utf-8");
					prop.load(reader);
					}catch (Exception e) {
						e.printStackTrace();
						continue;
					}finally{
						if(reader != null){
							try{
								reader.close();
							}catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					String id = prop.getProperty("id");
					String name = prop.getProperty("name");
					prop.getProperty("desc");
					String uuid = prop.getProperty("uuid");
					String thistype = prop.getProperty("type");
					
					Map<String,Object> jsonMap = new HashMap<String,Object>();
					
					// The icon is chosen by the id suffix: _form, _logic, _serviceObj or _synflow.
					if(id.endsWith("_form")){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/form.png");
					}
					if(id.endsWith("_logic")){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/logic.png");
					}
					if(id.endsWith("_serviceObj")){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/bo.png");
					}
					if(id.endsWith("_synflow")){
						jsonMap.put("icon",request.getContextPath()+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/flow.png");
					}
					jsonMap.put("id", uuid);
					jsonMap.put("text", name);
					jsonMap.put("type", thistype);
		            jsonMap.put("mid", id);
					// The child path joins with "/" here, while the directory branch below appends
					// the id without a separator.
					jsonMap.put("nodeUrl", nodeUrl+"/"+id);
					jsonMap.put("isFolder", true);
						jsonMap.put("children", true);
					Map<String,Boolean> stateMap = new HashMap<String,Boolean>();
					stateMap.put("opened", false);
					stateMap.put("disabled", false);
					stateMap.put("selected", false);
					jsonMap.put("state", stateMap);
					listAll.add(jsonMap);
				}
			}
			 JSONArray jsonArray = JSONArray.fromObject(listAll);
			 writer.write(jsonArray + "");
		}
		else if((3 >= type || type >= 9) && (type==1||nodeId=="0"||"0".equals(nodeId)||type==0)){
			file=new File(nodeUrl);
			file.getAbsolutePath();
			
			 File[] files=file.listFiles();
			for(File thefile:files){
				if(thefile.isDirectory()){
					String nodename=thefile.getName();
					InputStreamReader reader = null;
					try{
					// The directory is listed from nodeUrl as given, but .mconf is read under
					// "../webapps/<context path>/", so both locations must match. nodeUrl is
					// expected to end with "/", for example "nodeData/", because the name is
					// appended without a separator.
					reader = new InputStreamReader(new FileInputStream("../webapps/"+request.getContextPath()+"/"+nodeUrl+nodename+"/.mconf"),"utf-8");
					prop.load(reader);
					}catch (Exception e) {
						e.printStackTrace();
						continue;
					}finally{
						if(reader != null){
							try{
								reader.close();
							}catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					String id = prop.getProperty("id");
					String name = prop.getProperty("name");
					prop.getProperty("desc");
					String uuid = prop.getProperty("uuid");
					String thistype = prop.getProperty("type");
					
					Map<String,Object> jsonMap = new HashMap<String,Object>();
					jsonMap.put("id", uuid);
					jsonMap.put("text", name);
					jsonMap.put("icon","jstree-node-offline");
					jsonMap.put("mid", id);
					jsonMap.put("isFolder", false);
					jsonMap.put("type", thistype);
					// A directory holding more than one entry, that is more than its .mconf alone,
					// is marked as having children.
					int innerfiles = thefile.list().length;
					if(innerfiles>1){
						jsonMap.put("children", true);
					}
					Map<String,Boolean> stateMap = new HashMap<String,Boolean>();
					// Nodes under the top directory "nodeData/" are sent already opened.
					if("nodeData/".equals(nodeUrl)){
						stateMap.put("opened",true);
					}else{
							stateMap.put("opened", false);
					}
					stateMap.put("disabled", false);
					stateMap.put("selected", false);
					jsonMap.put("state", stateMap);
					jsonMap.put("nodeUrl", nodeUrl+id);
					listAll.add(jsonMap);
				}
			}
			
			
			JSONArray jsonArray = JSONArray.fromObject(listAll);
			writer.write(jsonArray + "");
		}
		
		
		
		writer.close();
		return null;
	}
	
    /**
     * 封装一个获取Map的公共方法,可以根据CatalogInfo对象中的mid获取
     * @param cataList
     * @return
     */
	private Map<String,CatalogInfo> getCatalogMap(List<CatalogInfo> cataList){
		// Indexes nodes by mid; when two nodes share a mid, the later one wins, and a null or
		// empty list gives an empty map.
		Map<String,CatalogInfo> catalogMap = new HashMap<String,CatalogInfo>();
		if(cataList!=null&&cataList.size()>0){
			for(CatalogInfo catalog : cataList){
				catalogMap.put(catalog.getMid(), catalog);
			}
			return catalogMap;
		}
			return catalogMap;
	}
    /**
     * 增加目录节点
     * @return
     */
    public String addSubCatalogH5() {
    	// Adds a project, directory or module (type 0, 1 or 2) after checking code and name. It
    	// gives the new node the next index among its siblings and, when local resources are
    	// enabled, creates the matching directories on disk. A negative type returns "fail".
    	String nodeUrl =request.getParameter("nodeUrl");
    	if(type >= 0)
        {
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
            if(type == 2){
            	// In phase id 3 the checked categories are kept and "5" is always appended: "1,3"
            	// becomes "1,3,5" and nothing checked becomes "5". Every other phase enables
            	// "1,2,3,4,5".
            	if(MFormContext.getPhaseId() == 3){
            		subItems = getCheckboxGroupValue("subItems");
            		subItems += subItems.length() > 0 ? ",5" : "5";
        		}else{
        			subItems = "1,2,3,4,5";
        		}
            	catalogInfo.setSubItems(subItems);
            }
            Boolean idIsEcho = catalogService.validateIdIsRepeat(catalogInfo);
            Boolean nameIsEcho = catalogService.validateNameIsRepeat(catalogInfo);
            addValidateMessage(request, catalogInfo, idIsEcho, nameIsEcho,true);
            if(idIsEcho || nameIsEcho){
            	request.setAttribute("catalogNode", catalogInfo);
            	// On a duplicate, type 0 returns an empty result name, and types 1 and 2 go to
            	// their repeat pages with the node echoed back.
            	switch (type) {
            	case 0:
                   return "";
            	case 1:
                    return "addSubCatalogRepeat";
            	case 2:
                     return "addModuleRepeat";
                default:
                    break;
            	}
            }
            // The new node is appended after its siblings of the same type: with three siblings
            // the index becomes 3, with none it becomes 0.
            List list = catalogService.getSubCatalogByUuid(parentId,type,false,null);
            if(list==null||list.size()==0){
                index = 0;
            }else{
                index = list.size();
            }
            catalogInfo.setIndex(index);
            catalogService.addCatalog(catalogInfo);
            if(MFormContext.getFormProperties().isLocalResourceEnable()){
            	// nodeUrl must end with a path separator, because mid is appended directly; mkdirs
            	// also creates any missing parent directories.
            	String theNodeUrl=nodeUrl+mid;
            	String temporaryUrl="";
            	File filedir=new File(theNodeUrl);
            	filedir.mkdirs();
            	if(type == 2){//新增子模块 自动添加分类目录
            		// Categories 1 to 4 map to the subdirectories form, logic, bo and flow;
            		// category 5 gets no directory.
            		String[] subItem = this.subItems.split(",");
            		for(int i =0;i<subItem.length;i++){
	            		String subI = subItem[i];
	            		if("1".equals(subI))
	            		{
	            			temporaryUrl = theNodeUrl+"/form";
	            			filedir=new File(temporaryUrl);
	            			filedir.mkdirs();
	            		}
	            		if("2".equals(subI))
	            		{
	            			temporaryUrl = theNodeUrl+"/logic";
	            			filedir=new File(temporaryUrl);
	            			filedir.mkdirs();
	            		} 
	            		if("3".equals(subI))
	            		{
	            			temporaryUrl = theNodeUrl+"/bo";
	            			filedir=new File(temporaryUrl);
	            			filedir.mkdirs();
	            		} 
	            		if("4".equals(subI))
	            		{
	            			temporaryUrl = theNodeUrl+"/flow";
	            			filedir=new File(temporaryUrl);
	            			filedir.mkdirs();
	            		} 
            		}
            	}
            }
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
            default:
                break;
            }
           return "addSuccess";
        } 
    	return "fail";
    }

    /**
     * 删除目录结构
     * @return
     */
    public String deleteCatalog() {
    	// Deletes a catalog node and then, when nodeUrl is given, its files on disk; it writes
    	// true or false to the response and returns null. Synergy flows (type 17) go through
    	// deleteSynFlow with the execution service; every other type goes through deleteCatalog.
    	String nodeUrl=request.getParameter("nodeUrl");
    	String isComposite = request.getParameter("isComposite");
    	String formUuid = request.getParameter("formUuid");
            Boolean flag=false;
          try {
        	  if (type==17) {
        		 
        		  catalogService.deleteSynFlow(entityId,mid,getMFExecutionService());
        		  flag=true;
			   }else{
				   catalogService.deleteCatalog(entityId);
				   // Deleting a composite child form also removes the FormRelation records that
				   // point at its form uuid.
				   if("1".equals(isComposite)){//子表单删除的时候同时删除formRelation
					   DataService dataService = (DataService) MFormContext.getService("DataService");
					   // Quotes in formUuid are doubled before it is embedded in the HQL literal.
					   String hql = "from office.flow.FormRelation where formUUID='" + escapeSqlValue(formUuid) +"'";
					   List<DataObject> list = dataService.queryList(hql, null);
					   if(list.size()>0){
						   dataService.deleteBatch(list);
					   }
				   }
				  flag=true; 
			   }
              if(flag && nodeUrl != null){
            	  // For types above 7, nodeUrl names a component, not a directory. One trailing
            	  // character is cut off, and then every sibling file whose name starts with the
            	  // component name plus "." or "_" is deleted. For example "m/form/leave/" gives
            	  // the directory "m/form" and deletes entries starting with "leave." or "leave_".
            	  if(type>7){//删除文件后还要删除信息文件
            		  String substr = nodeUrl.substring(0,nodeUrl.length()-1);
            		  int lastSlash = substr.lastIndexOf("/");
            		  String Url = substr.substring(0, lastSlash);
            		  String fileName = substr.substring(lastSlash+1);
            		  File file = new File(Url);
            		  String[] childs = file.list();
            		  if(childs!=null&&childs.length!=0){
	            		  for(int i=0;i<childs.length;i++){
	            			  if(childs[i].startsWith(fileName+".") || childs[i].startsWith(fileName+"_")){
	            				 File childFile = new File(Url+"/"+childs[i]);
	            				  childFile.delete();
	            			  }
	            		  }
            		  }
            	  }else{
		           // Lower types remove the whole directory: its contents first, then the
		           // directory itself, because File.delete only removes empty directories.
		           File filedir=new File(nodeUrl);
		           deleteAllFile(filedir);
		           filedir.delete();
            	  }
              }
              // An exception skips this write, so the caller gets an empty body instead of false.
              response.getWriter().print(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Empties a directory depth-first, so every subdirectory is emptied before it is deleted; the
	 * directory passed in is left for the caller to delete.
	 */
	private void deleteAllFile(File file) {
		if(file.isDirectory()){
			for(File inFile :file.listFiles()){
				deleteAllFile(inFile);
				inFile.delete();
			}
		}else{
			file.delete();
		}
	}
    /**
     * 新增目录结构时，添加相关提示信息
     * @param request
     * @param info
     * @param idIsEcho
     * @param nameIsEcho
     * @param serviceNameIsUnique
     */
    private void addValidateMessage(HttpServletRequest request,CatalogInfo info,boolean idIsEcho,boolean nameIsEcho,boolean serviceNameIsUnique){
    	// Publishes one request attribute per failed check and then clears the field, so only the
    	// attribute carries the message to the page.
    	if(idIsEcho){
    		// Scenes get a longer message, because a scene code can also clash with the form, flow
    		// or business object created under the same code.
    		if(info.getType() == 18){
    			idEchoMessage = "场景编码重复或者该编码对应的表单,流程,业务对象某个资源已经存在!";
    			
           }else{
        	   idEchoMessage = "编码重复!";
           }
    		request.setAttribute("idEchoMessage", idEchoMessage);
    		idEchoMessage = "";
    	}
    	if(nameIsEcho){
    		nameEchoMessage = "名称重复!";
    		request.setAttribute("nameEchoMessage", nameEchoMessage);
    		nameEchoMessage = "";
    	}
    	if(!serviceNameIsUnique){
    		serviceNameEchoMsg = "服务标识重复";
    		request.setAttribute("serviceNameEchoMsg", serviceNameEchoMsg);
    		serviceNameEchoMsg = "";
    	}
    }
    
	private String getCheckboxGroupValue(String groupId) {
		// Joins the values of all parameters whose names start with groupId plus "_". For example
		// subItems_1=1 and subItems_3=3 give "1,3", in the parameter map's iteration order. Values
		// that are null, empty, "null" or "MNULL" in any case are skipped; a blank groupId gives
		// "".
		Map<String, String[]> requestParameterMap = request.getParameterMap();
		String groupValueStr = "";
		if (StringUtils.isNotEmpty(groupId)) {
			String groupName = groupId + "_";
			for (Iterator it = requestParameterMap.keySet().iterator(); it.hasNext();) {
				Object paramNameObj = it.next();
				if (paramNameObj != null) {
					String paramName = paramNameObj.toString();
					if (paramName.startsWith(groupName)) {
						// getParameter returns only the first value of each parameter name.
						String checkValue = request.getParameter(paramName);
						if (checkValue == null || "null".equals(checkValue) || "".equals(checkValue) || "MNULL".equalsIgnoreCase(checkValue))
							continue;
						if (!"".equals(groupValueStr))
							groupValueStr += "," + checkValue;
						else
							groupValueStr = checkValue;
					}
				}
			}
			return groupValueStr;
		}
		return groupValueStr;
	}
	
	/**
	 * 树管理自定义组件展示
	 * @return json 
	 */
	private String compListToJson(List<CatalogInfo> catalogNodes){
		// Builds a component list as a hand-written JSON string wrapped in CommonUtil's tree start
		// and end markers; business objects (type 16) also carry entityPath.
		StringBuffer jsonStr = new StringBuffer();
		String pid = null;
		String compId = null;
		String entityPath =null;
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if(catalogNodes!=null&&catalogNodes.size()>0){
			for(int i=0;i<catalogNodes.size();i++){
				CatalogInfo cata = catalogNodes.get(i);
				int nodeType = cata.getType();
				if(nodeType == 16){
					pid = cata.getParentUuid();
					// Overwrites the tenantId field with each business object's tenant as a side
					// effect.
					tenantId = cata.getTenantId();
					compId = cata.getMid();
					entityPath = cata.getSubItems();
					// An empty subItems falls back to getBOFullName for the object's code and
					// tenant.
					if(entityPath == null || entityPath.trim().length() == 0){
						entityPath = catalogService.getBOFullName(compId,tenantId);
					}
				}
				if(i!=0){
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getName());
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
				
				if(nodeType == 16){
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
	 * 树管理目录组件展示
	 * @param catalogNodes
	 * @return
	 */
	private String catalogListToJson(List<CatalogInfo> catalogNodes){
		// Same wrapper as compListToJson, but for folder nodes: id and entityId both carry the
		// uuid, and every item carries the bound parentNodeId.
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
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

	/***
	 * 资源管理-分页查询
	 * @return
	 */
	public String queryCatalog()
	{
		// Answers the resource grid with one page of components as {"total":N,"rows":[...]}, where
		// N comes from a separate count with the same conditions. For example, 25 matches with
		// pageSize 10 give total 25 and up to 10 rows.
		PrintWriter writer = null;
		response.setCharacterEncoding("utf-8");
		// Dates are shown to the minute, for example 2-digit hours and minutes after the day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		Map<String,Object> conditions = new HashMap<String, Object>();
		conditions.put("id", QueryField005);
		conditions.put("name", QueryField002);
		conditions.put("type", QueryField001);
		conditions.put("sort", sort);
		conditions.put("order", order);
		conditions.put("createDateFirst", QueryField003);
		conditions.put("createDateSecond", QueryField003_IntervalBehind);
		conditions.put("CreateUser", QueryField004);
		conditions.put("modifyDateFirst", QueryField0031);
		conditions.put("modifyDateSecond", QueryField0031_IntervalBehind);
		conditions.put("modifyUser", QueryField0041);
		conditions.put("pageNumber", pageNumber);
		conditions.put("pageSize", pageSize);
		
		List<CatalogInfo> componentList = catalogService.getComponentByCondition(conditions);
		
		// Collects creator and modifier ids into a set so every name is fetched once in a single
		// batch call.
		Set<String> idsSet = new HashSet<String>();
		for (CatalogInfo catalogInfo : componentList)
		{
			String createUserId = catalogInfo.getCreatedUser();
			String lastModifyUserId = catalogInfo.getLastModifyUser();
			idsSet.add(createUserId);
			idsSet.add(lastModifyUserId);
		}
		List<String> ids = new ArrayList<String>(idsSet);
		// An MFExecutionService must be stored in the session under "ExecutionService"; it
		// resolves the user ids to display names.
		MFExecutionService service=(MFExecutionService) request.getSession().getAttribute("ExecutionService");
		Map<String, String> userIdAndNameMap = service.getIdentityService().getUserIdAndNameMap(ids);

		FormPathContent pathEncoding = FormPathContent.getInstance();
		Map<String,String> entityMap = pathEncoding.getFormPathName();
		
		List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
		for (CatalogInfo catalogInfo : componentList)
		{
			Map<String,Object> dataMap = new HashMap<String,Object>();
			dataMap.put("uuid", catalogInfo.getUuid());
			dataMap.put("mid", catalogInfo.getMid());
			dataMap.put("name", catalogInfo.getName());
			dataMap.put("type", catalogInfo.getType());
			dataMap.put("createdDate", parseTimestamp(catalogInfo.getCreatedDate(), dateFormat));
			dataMap.put("createdUser", userIdAndNameMap.get(catalogInfo.getCreatedUser()));
			dataMap.put("lastModifyDate", parseTimestamp(catalogInfo.getLastModifyDate(), dateFormat));
			dataMap.put("lastModifyUser", userIdAndNameMap.get(catalogInfo.getLastModifyUser()));
			
			String catalogEntity = null;
			// Full path names are cached by node uuid in the FormPathContent map; a miss is
			// computed with getNodeFullPathName and added, and the map is written back below.
			if(!entityMap.containsKey(catalogInfo.getUuid()))
			{
				catalogEntity = catalogService.getNodeFullPathName(catalogInfo.getParentUuid(),catalogInfo.getName());
				entityMap.put(catalogInfo.getUuid(), catalogEntity);
			}else
			{
				catalogEntity = entityMap.get(catalogInfo.getUuid());
			}
			dataMap.put("entity", catalogEntity);
			dataList.add(dataMap);
		}
		
		pathEncoding.setFormPathName(entityMap);
		
		int componentTotalNum = catalogService.getComponentTotalNumber(conditions);
		JSONArray jsonArray = JSONArray.fromObject(dataList);

		String json = "{\"total\":" + componentTotalNum + ",\"rows\":"
				+ jsonArray + "}";
		try {
			writer = response.getWriter();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		writer.write(json);
		writer.close();
		
		return null;
	}
	
	/**
	 * 解析时间戳
	 * @param time
	 * @param dateFormat
	 * @return
	 */
	private String parseTimestamp(Timestamp time,SimpleDateFormat dateFormat)
	{
		// Formats a timestamp with the given pattern and returns null for a null timestamp, so
		// empty dates stay empty in the grid.
		String dateString = null;
		if(time != null)
		{
			dateString = dateFormat.format(time);
		}
		return dateString;
	}
	
	/**
	 * Accessors through which the container and framework inject services and bind request
	 * parameters.
	 */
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
	 * The state property exposes the int field boxed as Integer; setState has an Integer overload
	 * and an int overload, and both write the same field.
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

	/**
	 * The QueryField accessors keep the capitalised field names, so the bound parameters are named
	 * QueryField001 and so on, matching the keys read in queryCatalog.
	 */
	public String getQueryField001() {
		return QueryField001;
	}

	public void setQueryField001(String queryField001) {
		QueryField001 = queryField001;
	}

	public String getQueryField002() {
		return QueryField002;
	}

	public void setQueryField002(String queryField002) {
		QueryField002 = queryField002;
	}

	public String getQueryField003() {
		return QueryField003;
	}

	public void setQueryField003(String queryField003) {
		QueryField003 = queryField003;
	}

	public String getQueryField003_IntervalBehind() {
		return QueryField003_IntervalBehind;
	}

	public void setQueryField003_IntervalBehind(
			String queryField003_IntervalBehind) {
		QueryField003_IntervalBehind = queryField003_IntervalBehind;
	}

	public String getQueryField004() {
		return QueryField004;
	}

	public void setQueryField004(String queryField004) {
		QueryField004 = queryField004;
	}

	public String getQueryField0031() {
		return QueryField0031;
	}

	public void setQueryField0031(String queryField0031) {
		QueryField0031 = queryField0031;
	}

	public String getQueryField0031_IntervalBehind() {
		return QueryField0031_IntervalBehind;
	}

	public void setQueryField0031_IntervalBehind(
			String queryField0031_IntervalBehind) {
		QueryField0031_IntervalBehind = queryField0031_IntervalBehind;
	}

	public String getQueryField0041() {
		return QueryField0041;
	}

	public void setQueryField0041(String queryField0041) {
		QueryField0041 = queryField0041;
	}

	public String getQueryField005() {
		return QueryField005;
	}

	public void setQueryField005(String queryField005) {
		QueryField005 = queryField005;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
	
}
