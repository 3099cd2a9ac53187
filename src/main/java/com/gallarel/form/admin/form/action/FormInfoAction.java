/*
 * Manages versions of form templates in the form designer: it loads, creates, copies, publishes,
 * unpublishes, validates and deletes versions. Most ajax actions write a JSON-like or script reply
 * straight to the response and return null, while page actions return a view name. The form being
 * edited is shared through the HTTP session under ActionConstants.FORM_MODEL, and
 * initFormDataSource stores a "DataSourceModel" map beside it. The load methods must run before
 * the save and publish methods, which read both back. Request values reach the action through its
 * setters, and entity paths come from the catalog through modelIdToGetEntity.
 */
package com.gallarel.form.admin.form.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.EntityPropertyUtil;
import com.gallarel.form.admin.common.utils.FormModelUtil;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityContentService;
import com.gallarel.form.admin.entity.service.EntityPropertyService;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.form.service.FormContentService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.security.foundation.FormSecurityHandleDao;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerBizHelper;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.validator.FormModelValidator;
import com.gallarel.form.model.validator.FormValidationResult;
import com.gallarel.form.persistent.MyBatisHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.office.custom.datasource.service.FormVarTreeEditService;
import com.gallarel.servlet.FormPathContent;
import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 表单模板实现类
 *
 */
@Controller
@Scope("prototype")
public class FormInfoAction extends BaseAction {

	@Resource
	FormInfoService formInfoService;		//表单版本处理服务（service）
	@Resource
	CatalogService catalogService;			//目录处理服务（service）
	@Resource
	FormContentService formContentService;	//表单内容服务（service）
	/**
	 * Used only by saveFormVars2DB, to find or save the catalog root node of the data source tree
	 * and to store the form's variables under it.
	 */
	@Resource
	FormVarTreeEditService formVarTreeEditService;
	@Resource
	private EntityPropertyService entityPropertyService;
	@Resource
	EntityContentService entityContentService;  //实体内容处理服务（service）
	
	// 声明表单权限业务处理接口
	@Resource(name="formSecurityHandleDao")
	FormSecurityHandleDao formSecurityHandleDao;			//表单权限业务处理接口
	
	/**
	 * Bound from the request. deleteFormVersion overwrites it with the uuid of the first row it
	 * deletes.
	 */
	private String uuid;					//用于接收表单UUID（String）
	private String mid;						//用于接收表单mid（String）
	private String name;					//用于接收表单名（String）
	private String desc;					//用于接收表单描述（String）
	/**
	 * addFormVersion and loadFormMainPage overwrite any bound value with the next number returned
	 * by getVersionNumber for the node.
	 */
	private Integer version;				//用于接收表单版本（Integer）
	private String createdUser;				//用于接收创建用户（String）
	private Timestamp createdDate;			//用于接收创建日期（时间戳）
	private String lastModifiedUser;		//用于接收最后修改用户（String）
	private Timestamp lastModifiedDate;		//用于接收最后修改日期（时间戳）
	private String publishedUser;			//用于接收发布用户（String）
	private Timestamp publishedDate;		//用于接收发布日期（时间戳）
	/**
	 * Read by updateFormState: 1 publishes, 0 unpublishes, and any other value writes no reply at
	 * all. A missing value fails on intValue() and ends in the catch, which answers
	 * {'message':false}.
	 */
	private Integer state;					//用于接收表单状态（Integer）
	private Integer resourceType;			//用于接收资源类型（Integer）
	/**
	 * Copied into each EntityContent that saveFormVars2DB generates for a query entity.
	 */
	private String fileLocation;			//用于接收文件位置（String）
	private Integer phase;					//用于接收阶段（Integer）
	private String operator;				//用于接收操作者（String）
	private Integer type;					//用于接收表单类型（Integer）
	private Integer businessEable;			//业务激活字段
	/**
	 * Read when the instance is built, and refreshed by addFormVersion and loadFormMainPage.
	 * reloadFormVersionsPage uses it for the catalog lookup, and generated catalog nodes are
	 * stamped with it.
	 */
	private String tenantId = CommonUtil.getCurTenantId();	//租户ID（String）
	private String nodeUuid;				//表单所在目录UUID
	private String parentNodeId;			//表单所在上层目录UUID
	/**
	 * Bound from the request. updateCurFormOperator and reloadFormVersionsPage replace it with the
	 * template id of the session model.
	 */
	private String formUuid;				//表单模板UUID
	/**
	 * XML text of the model from the source view. It is turned into UTF-8 bytes before being
	 * parsed into a FormModel.
	 */
	private String modelXmlContent; 		//用于接收表单模型xml文件(StringByte)
	/**
	 * Set by updateFormState while publishing, so that saveFormVars2DB works on the model being
	 * published instead of the session copy. While it is null, saveFormVars2DB falls back to the
	 * session model.
	 */
	private FormModel publishModel;			//待持久化变量的表单模型
	
	/**
	 * Read by updateCurFormOperator: 1 binds the current user as operator and 2 clears the
	 * operator. Any other value keeps whatever operator was bound from the request.
	 */
	private int statusValue = 0;
	/**
	 * Captured when the instance is built. reloadFormVersionsPage compares it with the stored
	 * operator before releasing the lock.
	 */
	private String currentUser = CommonUtil.getCurUser(); //当前用户
	
	/**
	 * 用于更新当前表单编辑用户
	 */
	public String updateCurFormOperator(){
		PrintWriter out = null;
		try{
			out = response.getWriter();
			FormModel  model = null;
			HttpSession httpSession = request.getSession();
			// The model must already be in the session, put there by a load method. If it is
			// missing, the reply is "false" and the database is not touched.
			model=(FormModel)httpSession.getAttribute(ActionConstants.FORM_MODEL);
			if(model != null){
				if(statusValue==1){
					operator = CommonUtil.getCurUser();
				}else if(statusValue==2){
					operator =null;
				}
				// The template id always comes from the session model, even when formUuid was
				// bound from the request.
				formUuid = model.getFormTId();
				formInfoService.updateFormOperator(operator,formUuid);
				out.print("true");	
			}else{
				out.print("false");
			}
		}catch (Exception e) {
			// After writing "false" the exception is rethrown wrapped, so the framework's error
			// handling runs as well.
			e.printStackTrace();
			try {
				out = response.getWriter();
				out.print("false");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		}return null;
	}
	
	/**
	 * 用于在源码视图直接生成
	 * 表单模型
	 */
	public String synModelInSourceView(){
		PrintWriter out = null;
		byte[] contentBytes = null;//初始化流资源
		try{
			out = response.getWriter();
			//转换
			try {
				// The XML is turned into UTF-8 bytes, so the parser sees the same characters the
				// editor sent.
				contentBytes = modelXmlContent.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				out.write("{'message':false}");
				e.printStackTrace();
			}
			FormModel model = null;
			// Parses the bytes against formUuid. A null result means the text could not be turned
			// into a model, and the reply is false.
			model=FormModelUtil.byteArrayTOModel(contentBytes,formUuid);
			if(model!=null){
				HttpSession httpSession = request.getSession();
				// The parsed model replaces the session model as it is, without copying the
				// template id or the published flag. saveModelInSourceView does copy both.
				httpSession.setAttribute(ActionConstants.FORM_MODEL, model);
				out.write("{'message':true}");
			}else{
				out.write("{'message':false}");
			}
		}catch (Exception e) {
			try{
				out = response.getWriter();
				out.write("{'message':false}");
			}catch(IOException e1){
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 用于保存在源码视图编辑的模型视图
	 * @return
	 */
	public String saveModelInSourceView(){
		PrintWriter out = null;
		FormModel model = null;
		try{
			out = response.getWriter();
			//转换
			byte[] contentBytes = null;//初始化流资源
			try {
				// An encoding failure answers 'encodingException' and returns at once, before the
				// session or the database is touched.
				contentBytes = modelXmlContent.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				out.write("{'message':'encodingException'}");
				e.printStackTrace();
				return null;
			}
			model=FormModelUtil.byteArrayTOModel(contentBytes,formUuid);
			if(model!=null){
				HttpSession httpSession = request.getSession();
				//更新模型
				FormModel oldModel = (FormModel)httpSession.getAttribute(ActionConstants.FORM_MODEL);
				// Keeps the template id and published flag of the previous session model, so later
				// saves and publishing target the same record. If no model is in the session, this
				// throws and the catch answers false.
				model.setFormTId(oldModel.getFormTId());
				model.setPublished(oldModel.isPublished());
				httpSession.setAttribute(ActionConstants.FORM_MODEL, model);
				
				// The current phase is stored in the phase field. Phase 2 saves through
				// formInfoService.saveFormVersion with a null entity. Other phases pick the
				// storage by the form's store type.
				phase=CommonUtil.getCurPhase();
				if(2 == phase.intValue()){
					this.modelIdToGetEntity(model.getId());
					formInfoService.saveFormVersion(model, null);
				}else{
					Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);
					// Store type 2 writes the model as formatted XML to the file at the entity's
					// path plus ".xml". Any other store type updates the stored content from the
					// raw bytes.
					if(Integer.valueOf(2).equals(storeType)){
						String entity = this.modelIdToGetEntity(model.getId());
						String entityToUrl = FormPathContent.entityToUrl(entity, FormPathContent.FORM);
						File file = new File(entityToUrl+".xml");
						FileOutputStream output = new FileOutputStream(file);
						FormContentHelper helper = new FormContentHelper();
						Document document = helper.genDocument(model, true);
						CommonUtil.xmlFormat2File(output, document);
					}else{
						formContentService.updateFCInSourceView(contentBytes, formUuid);
					}
				}

				// Reached by every successful branch, so the catalog always records the change
				// after the model is stored.
				catalogService.recordChanges(model.getId());  //更新表单修改信息
				out.write("{'message':true}");
			}else{
				out.write("{'message':false}");
			}
		}catch (Exception e) {
			try{
				out = response.getWriter();
				out.write("{'message':false}");
			}catch(IOException e1){
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 复制表单版本
	 * @return String
	 */
	public String copyFormVersion(){
		// The new version takes its node, mid and name from the request. formInfoService copies
		// everything else from the version named by formUuid and returns the new uuid.
		FormInfo formInfo = new FormInfo();
		formInfo.setNodeUuid(nodeUuid);
		formInfo.setMid(mid);
		formInfo.setName(name);
		HttpSession httpSession = request.getSession();
		String targetFormUuid = formInfoService.copyFormVersion(formInfo, formUuid, httpSession);
		formSecurityHandleDao.copyFormSecurity(formUuid, targetFormUuid);
		return "addFormVersion";
	}
		
  /**
   * 用于改变表单版本状态
   * @return
   */
	public String updateFormState(){
		FormInfo formInfo = new FormInfo();
		// With fromDesigner=true, the form is the session model and its template id. Otherwise it
		// is the version named by the bound uuid field.
		String designerFlag = request.getParameter("fromDesigner");
		FormModel model=null;
		boolean fromDesigner=false;
		PrintWriter out = null;
		try{
			if("true".equalsIgnoreCase(designerFlag)){
				model = (FormModel)request.getSession().getAttribute(ActionConstants.FORM_MODEL);
				if(model !=null){
					formInfo.setUuid(model.getFormTId());
				}
				fromDesigner = true;
			}else{
				formInfo.setUuid(this.uuid);
			}
			// The entity path comes from the FormPathContent lookup for the form uuid, and is used
			// to load and save the model.
			String entity = FormPathContent.getInstance().getEntityFromPath(formInfo.getUuid());
			formInfo.setState(state);
			// Publishing first marks the model as published and validates it. Invalid models get
			// {'message':false} and the stored state is left unchanged, while the validation infos
			// stay in the request attribute "data".
			if(1 == state.intValue()){
				if(!fromDesigner){
					model=formInfoService.getFormModelByFormTmplId(this.uuid,entity);
				}
				model.setPublished(true);
				boolean valid=validateFormModel(model);
				if(!valid){
					out = response.getWriter();
					out.print("{'message':false}");
					return null;
				}
				
				formInfo.setPublishedDate(CommonUtil.getCurTimestamp());	
				formInfo.setPublishedUser(CommonUtil.getCurUser());	
				formInfo.setOperator(null);
				
				// Each publish assigns a fresh random ftid to the version.
				UUID uuid = UUID.randomUUID();
				formInfo.setFtid(uuid.toString());
				
				// In phase 4, publishing also stores the form variables, refreshes the entities
				// behind data variables and makes sure two service events exist on the model.
				if(CommonUtil.getCurPhase() == 4){
					//持久化表单变量
					publishModel = model;
					// publishModel is set just before this call, so saveFormVars2DB works on the
					// model being published and not on the session copy.
					this.saveFormVars2DB();
					List<FormVariable> formVars = model.getFormVariables();
					for(FormVariable formVar : formVars){
						if("DataObject".equals(formVar.getType())){
							String varName = formVar.getId();
							// Only DataObject variables whose id ends in "EntityVar" are
							// refreshed, e.g. "orderEntityVar" or "leaveREFEntityVar". Every List
							// variable is refreshed whatever its id.
							if(varName.endsWith("EntityVar")){
								String entityName=formVar.getEntity();
								EntityPropertyUtil util=new EntityPropertyUtil();
								util.refreshEntity(entityName);
							}
						}else if("List".equals(formVar.getType())){
							String entityName=formVar.getEntity();
							EntityPropertyUtil util=new EntityPropertyUtil();
							util.refreshEntity(entityName);
						}
					}
					//add fdg动作----start
					boolean isExist=false;
					boolean isSecExist=false;
					List actions = model.getActions();
					String actionId = "getDataMappingAndFormula";
					String secActionId = "getSecurityById";
					// A single pass records which of the two event ids are already present. The
					// continue only skips the else-if check for the first id.
					for(Iterator iter = actions.iterator();iter.hasNext();){
						FormEvent event = (FormEvent) iter.next();
						if(actionId.equals(event.getId())){
							isExist = true;
							continue;
						}else if(secActionId.equals(event.getId())){
							isSecExist=true;
						}
					}
					
					// Each missing event is appended with one javabean operation. The operation
					// calls the DataMappingFormulaService method of the same name as the event id.
					if(!isExist){
						FormEvent formEvent = new FormEvent();
						formEvent.setId(actionId);
						formEvent.setName(actionId);
						
						Operation operation = new Operation();
						operation.setService("DataMappingFormulaService");
						operation.setMethodName("getDataMappingAndFormula");
						operation.setType("javabean");
						operation.setName(actionId);
						
						formEvent.addOperation(operation);
						model.getActions().add(formEvent);
					}
					if(!isSecExist){
						FormEvent formEvent = new FormEvent();
						formEvent.setId(secActionId);
						formEvent.setName(secActionId);
						
						Operation operation = new Operation();
						operation.setService("DataMappingFormulaService");
						operation.setMethodName("getSecurityById");
						operation.setType("javabean");
						operation.setName(secActionId);
						
						formEvent.addOperation(operation);
						model.getActions().add(formEvent);
					}
					//add fdg动作----end
				}

				String result;
				// From the designer, the state and the edited model are saved together. Otherwise
				// only the state row is updated, and the reply carries the publish time as
				// yyyy-MM-dd HH:mm with the publisher's display name.
				if(fromDesigner){
					formInfoService.updateFormStateAndFormModel(formInfo,model,entity);
					result = "{'message':true}";
				}else{
					formInfoService.updateFormState(formInfo);
					//获取发布日期
					Timestamp pubStringDate = formInfo.getPublishedDate();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
					String timeStr = df.format(pubStringDate);
					result = "{'message':true,'publishedDate':'"+timeStr+"','publishedUser':'"+CommonUtil.getCurUserName()+"'}";
				}
				out = response.getWriter();
				out.print(result);
			}else if(state.intValue() == 0){
				// Outside the designer, the stored record is read first to get its ftid. After the
				// publish fields are cleared, the ftid is used to drop the published form from
				// FormContainer.
				if(!fromDesigner){
					FormInfo storedFormInfo=formInfoService.getFormInfoByUuid(this.uuid);
					formInfo.setPublishedDate(null);
					formInfo.setPublishedUser(null);
					formInfo.setOperator(null);
					
					formInfoService.updateFormState(formInfo);
					FormContainer.getInstance().removeForm(storedFormInfo.getFtid());
					out = response.getWriter();
					out.print("{'message':true}");
				}else{
					// In the designer, the publisher is set to an empty string, the ftid is
					// cleared and the session model is flipped to unpublished. FormContainer is
					// not touched on this path.
					formInfo.setPublishedDate(null);
					formInfo.setPublishedUser("");
					formInfo.setFtid(null);
					model.setPublished(false);
					//保存数据库
					formInfoService.updateFormState(formInfo);
					String result = "{'message':true}";
					out = response.getWriter();
					out.print(result);
				}
			}
		}catch (Exception e) {
			// Any failure, including a null model on the designer path, answers {'message':false}
			// without rethrowing.
			e.printStackTrace();
			try {
				out = response.getWriter();
				out.print("{'message':false}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

////////////////////////////表单界面修改保存为表单版本开始////////////////////////////

  /**
	 * 用于将表单类型节点和表单模型及节点信息联系在一起
	 * @return
	 */
	public String saveFormVersion() {
		PrintWriter out = null;
		FormModel model=null;
		try {
			out = response.getWriter();
			HttpSession httpSession = request.getSession();
			// The session model must exist, otherwise the reply is "false". In phase 4 the
			// variables are stored first, and because publishModel is null here saveFormVars2DB
			// reads the same session model.
			model=(FormModel)httpSession.getAttribute(ActionConstants.FORM_MODEL);
			//已修改发布的表单需要保存变量
			if(model != null){
				if(CommonUtil.getCurPhase() == 4){
					this.saveFormVars2DB();
				}
				// The entity path is built from the catalog node of the model id, and the version
				// is saved under it before the change is recorded.
				String entity=this.modelIdToGetEntity(model.getId());
				formInfoService.saveFormVersion(model,entity);
				catalogService.recordChanges(model.getId());  //更新表单修改信息
				out.print("true");	
			}else{
				out.print("false");
			}	
		} catch (Exception e) {
			try {
				out = response.getWriter();
				out.print("false");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			// Unlike the source-view actions, a failure here is rethrown after "false" is written.
			throw new RuntimeException(e);
			
		}
		return null;
	}
	
	/**
	 * Finds the catalog node of the form with this mid and joins its parent's full path with the
	 * mid to form the entity path. A form without a catalog node fails with a
	 * NullPointerException.
	 */
	private String modelIdToGetEntity(String mid){
		CatalogInfo catalogInfo = formInfoService.getFormCatalogInfoByFdid(mid);
		String parentId=catalogInfo.getParentUuid();
		return catalogService.getNodeFullPath(parentId,mid);
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSqlLiteral(String value){
		// Doubles each single quote so the value stays inside the surrounding quotes: a'b becomes
		// a''b. Null comes back as null, which concatenation then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Stores the names of the form's variables. For a published form, it also generates one query
	 * entity for each List variable, joining the sub table with the main table. The model comes
	 * from publishModel when set, else from the session, and the tree data comes from the
	 * session's "DataSourceModel".
	 */
	public void saveFormVars2DB(){

		DataService dataService =  (DataService)MFormContext.getService("DataService");//创建数据服务对象,查询数据库，包括增、删、查
		int phase = CommonUtil.getCurPhase();
		Map<String,Object> curSession = ActionContext.getContext().getSession();//会话上下文
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);//查询表单数据模型
		FormModel model=publishModel;
		if(model==null && isContainFormModel){
			model=(FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		String fdid=model.getId();//获得form模型的id
		List<FormVariable> variables=model.getFormVariables();  //获得表单里面的变量    
		for(FormVariable formVar:variables){    //遍历变量
			String name=formVar.getName();
			String entity=formVar.getEntity();
			// Each variable's name becomes M_NAME of the mf_tmpl_entity rows that have the
			// variable's entity.
			String updateSql="update mf_tmpl_entity set M_NAME = '"+escapeSqlLiteral(name)+"' where M_ENTITY = '"+escapeSqlLiteral(entity)+"'";
			dataService.executeSql(updateSql, null, null);
			//处理内置表单变量，添加占位符
			if("DataObject".equals(formVar.getType())  //判断是否是数据对象
					&& "office.document.common.DocInstanceBO".equals(formVar.getEntity())){ 
				//是公文流程表单变量，添加主键隐藏域
				this.addMainEntityHidden(model, fdid);
				//对变量中默认加入权限控制
				FormDesignerBizHelper.initAuthItems();  
				return;
			}
		}
	
		// Map built by initFormDataSource. "RootTreeNode" holds a one-element list with the form's
		// catalog node, the form id holds its variables, and each variable id holds its entity
		// properties.
		Map<String,List> map = (Map<String,List>)curSession.get("DataSourceModel");//获得右侧数据模型
		if(map!=null && map.size()>0){
			CatalogInfo root = null;
			if(map.containsKey("RootTreeNode")){
				root = (CatalogInfo)map.get("RootTreeNode").get(0);
				
				//保存根节点
				String uuid = formVarTreeEditService.hasCurCatalogNode(root);
				if(null == uuid || uuid.trim().length() == 0){
					uuid = formVarTreeEditService.saveCurCatalogNode(root);
				}
				// The parent of the root node becomes the parent of all stored variables and
				// generated query entities.
				CatalogInfo parent = formInfoService.getParent(uuid);
				String parentId=parent.getUuid();   
				if(map.containsKey(fdid)){
					List<FormVariable> formVars = (List<FormVariable>)map.get(fdid);
					if(formVars != null && formVars.size() > 0 ){
						//保存包含本身变量的数据 
						formVarTreeEditService.saveFormVars2CataAndEntity(formVars, parentId, parent,map);
						
						//添加主键隐藏域
						this.addMainEntityHidden(model, fdid);
						
						//对变量中默认加入权限控制
						FormDesignerBizHelper.initAuthItems();
						
						// Query entities are only generated for forms that are already published.
						if(model.isPublished()){//如果是已经发布了的表单
							
							FormVariable mainFormVar=null;
							List<FormVariable> subFormVars=new ArrayList<FormVariable>();	
							List<EntityProperty> mainVarPros=new ArrayList<EntityProperty>();
							Map<String,List<EntityProperty>> proMap=new HashMap<String,List<EntityProperty>>();
							//主表实体
							for(FormVariable formVariable:formVars){
								if("DataObject".equals(formVariable.getType())){
									mainFormVar=formVariable;
									//主表变量下的所有字段
									mainVarPros=map.get(formVariable.getId());
								}else if("List".equals(formVariable.getType())){
									subFormVars.add(formVariable);
								}
								
							}
							if(subFormVars!=null&&subFormVars.size()>0){
								for(FormVariable formVariable:subFormVars){
									proMap.put(formVariable.getId(), map.get(formVariable.getId()));
								}
							}
							// The main table name is MB_ plus the upper-cased last segment of the
							// entity, e.g. "a.b.Order" becomes MB_ORDER. A form with no DataObject
							// variable fails here with a NullPointerException.
							String mainTableEntity=mainFormVar.getEntity();
							String mainTableMid = mainTableEntity.substring(mainTableEntity.lastIndexOf(".")+1);
							String mainTableName="MB_"+mainTableMid.toUpperCase();
							
							if(subFormVars!=null&&subFormVars.size()>0){
								for(FormVariable formVariable:subFormVars){
									String subTableEntity=formVariable.getEntity();
									// For a sub entity "a.b.Item", this gives table MB_ITEM, query
									// mid "MQItem" and query table "MQITEM".
									String subTableMid = subTableEntity.substring(subTableEntity.lastIndexOf(".")+1);
									//子表表名
									String subFormTableName = "MB_"+subTableMid.toUpperCase();
									//查询以当前子表为表的实体数据
									String entity=catalogService.getNodeFullPath(parentId,"MQ"+subTableMid);
									String qMid = "MQ"+subTableMid;
									// An existing catalog node and entity with this mid and path
									// are reused, otherwise new ones are built. In both cases
									// every field below is overwritten, so publishing again
									// rewrites the same records.
									CatalogInfo oldCata=formInfoService.getCatalog(qMid,entity);
									EntityInfo oldEntity=formInfoService.getEntityInfo(qMid,entity);

									CatalogInfo catalogInfo=null;
									EntityInfo entityObject=null;
									if(oldCata!=null){
										catalogInfo=oldCata;
									}else{
										//查询实体不重复，添加到business下面
										catalogInfo = new CatalogInfo();
									}
									catalogInfo.setName(formVariable.getName()+"查询对象");
									catalogInfo.setMid("MQ"+subTableMid);
									catalogInfo.setType(16);
									catalogInfo.setCreatedDate(new Timestamp(new Date().getTime()));
									catalogInfo.setCreatedUser(CommonUtil.getCurUser());
									catalogInfo.setDesc("");
									catalogInfo.setIsPublic(1);
									catalogInfo.setParentUuid(parentId);
									catalogInfo.setPhase(phase);
									catalogInfo.setComType("2");
									catalogInfo.setSubItems(entity);
									catalogInfo.setTenantId(tenantId);
								
									if(oldEntity!=null){
										entityObject=oldEntity;
									}else{
										entityObject = new EntityInfo();
									}
									
									entityObject.setType(Integer.parseInt("2"));
									entityObject.setMid("MQ"+subTableMid);
									entityObject.setDesc("");
									entityObject.setName(formVariable.getName()+"查询对象");
									entityObject.setPhase(phase);
									// The entity is stamped with tenant "root", while its catalog
									// node takes the tenantId field.
									entityObject.setTenantId("root");
									entityObject.setCreatedDate(new Timestamp(new Date().getTime()));
									entityObject.setCreatedUser(CommonUtil.getCurUser());
									entityObject.setState(1);
									entityObject.setEntity(entity);
									entityObject.setSequenceName(null);
									String keyStrategy = "assigned";
									String cacheType = "none";
									entityObject.setKeyStrategy(keyStrategy);
									entityObject.setTableName("MQ"+subTableMid.toUpperCase());//根据名称设定表名
									entityObject.setCacheType(cacheType);
									
									//保存查询实体
									String entityUuid=formInfoService.synAddEntityObject(entityObject, catalogInfo, parentId);
									StringBuffer getListStr = new StringBuffer();
									//查询出实体元素
									List<EntityProperty> pros = map.get(formVariable.getId());
									//如果时查询allListVar变量则去除mBizId字段
									if(formVariable.getId().endsWith("AllListVar") && pros!=null && pros.size()>0){
										for(EntityProperty p:pros){
											if(p.getMid().equals("mBizId")){
												pros.remove(p);
												break;
											}
										}
										//判断实体中是否存在rBizId,若无则添加
										boolean containPrimary=false;
										for(EntityProperty p:pros){
											if(p.getMid().equals("rBizId")||p.getMid().equals("uuid")){
												containPrimary=true;
												break;
											}
										}
										if(!containPrimary){
											//查询实体rBizId->M_UUID外键
											EntityProperty foreignKey=new EntityProperty();
											foreignKey.setColName("R_BIZ_ID");
											foreignKey.setMid("rBizId");
											foreignKey.setName("rBizId");
											foreignKey.setPhase(4);
											foreignKey.setCreatedDate(CommonUtil.getCurTimestamp());
											foreignKey.setCreatedUser(CommonUtil.getCurUser());
											foreignKey.setType(1);
											foreignKey.setIndex(0);
											foreignKey.setIsCol(true);
											foreignKey.setIsKey(false);
											foreignKey.setIsRequired(true);
											foreignKey.setIsSystemCol(false);
											foreignKey.setEnabled(true);
											foreignKey.setEntityUuid(entityUuid);
											foreignKey.setLength(40);
											foreignKey.setUiType(20);
											pros.add(foreignKey);
											
											//查询实体M_UUID外键
											EntityProperty mainKey=new EntityProperty();
											mainKey.setColName("M_UUID");
											mainKey.setMid("uuid");
											mainKey.setName("uuid");
											mainKey.setPhase(4);
											mainKey.setCreatedDate(CommonUtil.getCurTimestamp());
											mainKey.setCreatedUser(CommonUtil.getCurUser());
											mainKey.setType(1);
											mainKey.setIndex(0);
											mainKey.setIsCol(true);
											mainKey.setIsKey(true);
											mainKey.setIsRequired(true);
											mainKey.setIsSystemCol(false);
											mainKey.setEnabled(true);
											mainKey.setEntityUuid(entityUuid);
											mainKey.setLength(40);
											mainKey.setUiType(20);
											pros.add(mainKey);
										}
									}
									
									//获得元素的copy
									List<EntityProperty> properties = getCopyProperties(pros,mainVarPros,entityUuid);
									
									//保存查询实体元素//添加字段到定义的实体中
									formInfoService.saveProperties(entityUuid, properties, 2, entity);
									//拼装document 获得最大值信息，这里通过字段传递到后台
									Document initDocument = MyBatisHelper.getDocument("MQ"+subTableMid,properties);
									try {
										String contentStr = CommonUtil.xmlFormat(initDocument);
										// The formatted XML is split at the first and last
										// "</select>". For "A</select>B</select>C", the list query
										// is inserted after A and the count query after B. With a
										// single "</select>" both land at the same spot.
										String contentStr1 = contentStr.substring(0, contentStr.indexOf("</select>"));//第一个位置
										//第一个与最后一个</select>之间的部分
										String contentStr2 = contentStr.substring(contentStr.indexOf("</select>"), contentStr.lastIndexOf("</select>"));
										
										//最后一个</select>之后的部分
										String contentStr3 = contentStr.substring(contentStr.lastIndexOf("</select>"));
										StringBuffer getCountStr = new StringBuffer();
										//分页查询sql
										getListStr.append("select * from (select ");
										//统计查询sql
										getCountStr.append("select count(*) from (select ");
										//getListStr中的占位符*获得（包括动态占位符）
										getListStr.append(" a.*,b.* from ");
										getListStr.append(subFormTableName+" a left join ");
										//增加外键约束，动态从子表和主表中获得此表的值
										getListStr.append(mainTableName+" b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}");
										
										getCountStr.append(" a.*,b.* from ");
										getCountStr.append(subFormTableName+" a left join ");
										getCountStr.append(mainTableName+" b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}");
									
										contentStr = contentStr1+getListStr.toString()+contentStr2+getCountStr.toString()+contentStr3;
										
										EntityContent entityContent = new EntityContent();
										
										//获得输出对象
										PrintWriter out = null;
										byte[] contentBytes = null;//初始化流资源
										out = response.getWriter();
										//转换
										if( contentStr !=null && contentStr.trim().length() > 0){
											//进行utf-8编码
											contentBytes = contentStr.getBytes("utf-8");
										}
										
										entityContent.setContent(contentBytes);
										entityContent.setFileLocation(fileLocation);
										entityContent.setResourceType(1);
										entityContent.setType(3);
										entityContent.setEntityUuid(entityUuid);
										boolean isPublish=model.isPublished();
										// The content is saved or updated along with the published
										// flag and the entity path.
										entityContentService.saveOrUpdateEntityContent(entityContent,isPublish,entity);
										
									} catch (Exception e) {
										e.printStackTrace();
										request.setAttribute("exception", e);
										throw new RuntimeException(e);
									}
								}
							}
						}
					}
				}
			}
		}

	}
	
	/**
	 * Adds a hidden "mBizId" input to the model unless one already exists. It binds that input to
	 * the main data variable, so each record carries its business key.
	 */
	private void addMainEntityHidden(FormModel model,String fdid){
		//添加主表关联
		boolean isContainMBizId = false;
		List<InputHidden> inputHiddens = model.getInputHiddens();
		if(inputHiddens != null && inputHiddens.size() > 0){
			for(InputHidden inputHidden : inputHiddens){
				if(inputHidden.getId().equals("mBizId")){
					isContainMBizId = true;
					break;
				}
			}
		}
		if(!isContainMBizId){
			// The variable defaults to the form id plus "EntityVar" and is replaced by the id of
			// the first DataObject variable, e.g. "#{orderVar.mBizId}".
			String formVar =  fdid+"EntityVar";
			List<FormVariable> formVariables = model.getFormVariables();
			for(Iterator<FormVariable> iter = formVariables.iterator();iter.hasNext();){
				FormVariable formVariable=iter.next();
				if("DataObject".equals(formVariable.getType())) {
					formVar=formVariable.getId();
					break;
				}
			}
			InputHidden inputHidden = new InputHidden();
			
			inputHidden.setId("mBizId");
			inputHidden.setName("业务主键");
			// Document forms take the key from the mFlowBizId request parameter, while other forms
			// default to a new UUID value.
			if(com.gallarel.form.util.CommonUtil.isDocForm(model)){
				inputHidden.setDefaultValue("#{param.mFlowBizId}");
			}else {
				inputHidden.setDefaultValue("#{FormValue.UUID}");
			}
			
			inputHidden.setValue("#{"+formVar+".mBizId}");
			
			inputHiddens.add(inputHidden);
		}
	}
	
	/**
	 * Builds fresh property copies for a generated entity, first from the sub table list and then
	 * from the main list. Properties with UI type 12, 28 or 29 are skipped. Each copy gets the
	 * current time, user and phase, isCol true and the given entity uuid. A property in both lists
	 * is copied twice.
	 */
	private List<EntityProperty> getCopyProperties(List<EntityProperty> pros,List<EntityProperty> mainVarPros,String entityUuid){
		List<EntityProperty> properties=new ArrayList<EntityProperty>();
		if(pros!=null && pros.size()>0){
			for (EntityProperty pro : pros){
				int uiType=pro.getUiType();
				if(uiType == 12
						|| uiType == 28
						|| uiType == 29){
					continue;
				}
				EntityProperty property = new EntityProperty();
				property.setMid(pro.getMid());
				property.setName(pro.getName());
				property.setColName(pro.getColName());
				property.setCreatedDate(new Timestamp(new Date().getTime()));
				property.setCreatedUser(CommonUtil.getCurUser());
				property.setUiType(pro.getUiType());
				property.setPublishedUser(pro.getPublishedUser());
				property.setPublishedDate(pro.getPublishedDate());
				property.setIsCol(true);
				property.setIsKey(pro.getIsKey());
				property.setEntityType(pro.getEntityType());
				property.setLength(pro.getLength());
				property.setPhase(CommonUtil.getCurPhase());
				property.setPrecision(pro.getPrecision());
				property.setEnabled(pro.getEnabled());
				property.setEntityUuid(entityUuid);
				property.setCalculate(pro.getCalculate());
				property.setIsSystemCol(pro.getIsSystemCol());
				property.setType(pro.getType());
				property.setUiExtType(pro.getUiExtType());
				property.setState(pro.getState());
				property.setIsRequired(pro.getIsRequired());
				property.setDisplayFormat(pro.getDisplayFormat());
				property.setDefaultValue(pro.getDefaultValue());
				properties.add(property);
			}
		}
		if(mainVarPros!=null&&mainVarPros.size()>0){
			for (EntityProperty pro : mainVarPros){
				int uiType=pro.getUiType();
				if(uiType == 12
						|| uiType == 28
						|| uiType == 29){
					continue;
				}
				EntityProperty property = new EntityProperty();
				property.setMid(pro.getMid());
				property.setName(pro.getName());
				property.setColName(pro.getColName());
				property.setCreatedDate(new Timestamp(new Date().getTime()));
				property.setCreatedUser(CommonUtil.getCurUser());
				property.setUiType(pro.getUiType());
				property.setPublishedUser(pro.getPublishedUser());
				property.setPublishedDate(pro.getPublishedDate());
				property.setIsCol(true);
				property.setIsKey(pro.getIsKey());
				property.setEntityType(pro.getEntityType());
				property.setLength(pro.getLength());
				property.setPhase(CommonUtil.getCurPhase());
				property.setPrecision(pro.getPrecision());
				property.setEnabled(pro.getEnabled());
				property.setEntityUuid(entityUuid);
				property.setCalculate(pro.getCalculate());
				property.setIsSystemCol(pro.getIsSystemCol());
				property.setType(pro.getType());
				property.setUiExtType(pro.getUiExtType());
				property.setState(pro.getState());
				property.setIsRequired(pro.getIsRequired());
				property.setDefaultValue(pro.getDefaultValue());
				property.setDisplayFormat(pro.getDisplayFormat());
				properties.add(property);
			}
			return properties;
		}
		return properties;
	}
	
////////////////////////////表单界面修改保存为表单版本结束////////////////////////////

	/**
	 * 更新表单版本
	 * @return String
	 */
	public String updateFormVersion(){
		try {
			// Loads the version named by formUuid into the session and rebuilds the data source
			// tree. Any failure goes to the formOrEntityError view with errorMsg set.
			FormInfo formInfoByUuid = formInfoService.getFormInfoByUuid(formUuid);
			String entity = this.modelIdToGetEntity(formInfoByUuid.getMid());
			FormModel model=formInfoService.getFormModelByFormTmplId(formUuid,entity);
			request.getSession().setAttribute(ActionConstants.FORM_MODEL, model);
			//初始化右侧数据源
			this.initFormDataSource();
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMsg", "表单");
			return "formOrEntityError";
		}
		return "updateFormVersion";
	}
	
	/**
	 * 添加表单版本
	 * @return String
	 */
	public String addFormVersion(){
		//构建表单对象
		createdUser = CommonUtil.getCurUser();
		tenantId = CommonUtil.getCurTenantId();
		phase = CommonUtil.getCurPhase();
		// The version number is the next number for the catalog node, as given by
		// formInfoService.getVersionNumber.
		version = formInfoService.getVersionNumber(nodeUuid);
		String entity=this.modelIdToGetEntity(mid);
		FormInfo formInfo = new FormInfo();
		formInfo.setNodeUuid(nodeUuid);
		formInfo.setMid(mid);
		formInfo.setVersion(version);
		formInfo.setName(name);
		formInfo.setType(type);
		formInfo.setPhase(phase);
		formInfo.setCreatedUser(createdUser);
		formInfo.setOperator(createdUser);
		formInfo.setState(0);
		formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
		// Store type 2 is chosen only for the first version, with local resources enabled, outside
		// phase 4. For example, version 1 in phase 2 gets 2, while version 2 or phase 4 gets 1.
		formInfo.setStoreType((Integer.valueOf(1).equals(version) && MFormContext.getFormProperties()
				.isLocalResourceEnable() && phase.intValue() != 4) ? 2
				: 1);
		formInfo.setTenantId(tenantId);
		HttpSession httpSession = request.getSession();
		formInfoService.addFormVersion(formInfo,httpSession,entity);
		//初始化右侧数据源
		this.initFormDataSource();
		return "addFormVersion";
	}
	
	/**
	 * 转向表单存编的主界面
	 * @return
	 */
	public String loadFormMainPage(){
		DataService dataService =  (DataService)MFormContext.getService("DataService");//创建数据服务对象,查询数据库，包括增、删、查
		String processType = request.getParameter("processType");
		String isComposite=request.getParameter("isComposite");
		CatalogInfo catalogInfo = new CatalogInfo();
		catalogInfo.setUuid(nodeUuid);	//获得表单的Uuid
		// Highest version number stored for the node, or 0 when none exists. The query runs twice:
		// once to test for null and once to parse the result.
		String sqlForm = "SELECT MAX(M_VERSION) from mf_tmpl_form where M_NODE_UUID = '"+escapeSqlLiteral(nodeUuid)+"'";
		Integer version = 0;
		if (dataService.querySqlValue(sqlForm, null, null) != null) {
			version =Integer.parseInt(dataService.querySqlValue(sqlForm, null, null).toString());
		}
		
		request.setAttribute("version", version);	//获得版本
		// The type field must be bound from the request, otherwise toString() fails.
		catalogInfo.setComType(type.toString());
		request.setAttribute("catalogInfo", catalogInfo);	//获得目录信息
		request.setAttribute("currentUser", CommonUtil.getCurUser()); //当前用户
		int curPhase = CommonUtil.getCurPhase();

		String formUuid = formInfoService.getFormInfoUuidByNodeUuid(nodeUuid);//根据节点ID查询表单主键uuid
		Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);//根据表单主键获得storetype
		
		// Outside phase 4, for a form whose store type is not 2 and that is not composite, only
		// the main page is shown. Otherwise the designer opens on the node's form, and a new first
		// version is created if the node has no form yet.
		if(curPhase != 4 && !Integer.valueOf(2).equals(storeType )
				&& !"1".equals(isComposite)){
			return "formMain";
		}else{
			if(formUuid!=null&&formUuid.trim().length()>0){  //判断uuid是否为空
				try{
					String entity=null;
					FormPathContent formPathContent=FormPathContent.getInstance();
					// The entity path comes from the FormPathContent lookup first. On a miss it is
					// built from the catalog and added to FormPathContent for later calls.
					entity=formPathContent.getEntityFromPath(formUuid);  //通过uuid获取实体
					if(entity==null){
						FormInfo formInfoByUuid = formInfoService.getFormInfoByUuid(formUuid);//根据表主键获取表单信息
						entity = this.modelIdToGetEntity(formInfoByUuid.getMid());
						formPathContent.addFormPath(formUuid,entity);  //将form添加进去
					}
					FormModel model=formInfoService.getFormModelByFormTmplId(formUuid,entity);  //创建并获取表单模型
					request.getSession().setAttribute(ActionConstants.FORM_MODEL, model);
					// For process type "1" the document instance variable is added before the data
					// source tree is built, so the tree includes it.
					this.autoAddDocFormVar(model,processType);
					this.initFormDataSource(); //初始化右侧的数据源
					return "updateFormVersion";
				}catch (Exception e) {
					request.setAttribute("errorMsg", "表单");
					return "formOrEntityError";
				}
			}else{
				// Creates a version like addFormVersion but without setting a store type.
				createdUser = CommonUtil.getCurUser();
				tenantId = CommonUtil.getCurTenantId();
				phase = CommonUtil.getCurPhase();
				version = formInfoService.getVersionNumber(nodeUuid);
				
				FormInfo formInfo = new FormInfo();
				formInfo.setNodeUuid(nodeUuid);
				formInfo.setMid(mid);
				formInfo.setVersion(version);
				formInfo.setName(name);
				formInfo.setType(type);
				formInfo.setPhase(phase);
				formInfo.setCreatedUser(createdUser);
				formInfo.setOperator(createdUser);
				formInfo.setState(0);
				formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
				formInfo.setTenantId(tenantId);
				HttpSession httpSession = request.getSession();
				String entity=this.modelIdToGetEntity(mid);
				formInfoService.addFormVersion(formInfo,httpSession,entity);
				//初始化右侧数据源
				this.initFormDataSource();
				return "addFormVersion";
			}
		}
	}
	
	/**
	 * For process type "1", makes sure the model has a DocInstanceBO variable loaded from the
	 * mFlowBizId request parameter. A blank mid field is first filled from the model id, so for
	 * mid "leave" the variable id is "leaveREFEntityVar".
	 */
	private void autoAddDocFormVar(FormModel model,String processType) {
		//添加自动生成变量
		if(model != null && processType !=null && "1".equals(processType)){
			List<FormVariable> formVars = model.getFormVariables();
			if(mid==null || mid.trim().length()==0){
				mid = model.getId();
			}
			boolean hasThisFormVar = false;
			if(formVars != null && formVars.size() > 0){
				 for(FormVariable formVar : formVars){
					if(formVar==null){
						continue;
					}else if((mid + "REFEntityVar").equals(formVar.getId())
							|| "office.document.common.DocInstanceBO".equals(formVar.getEntity())){
						hasThisFormVar = true;
						break;
					}
				}
			}
			if(!hasThisFormVar){
				FormVariable formVar = new FormVariable();
				formVar.setId(mid + "REFEntityVar");
				formVar.setEntity("office.document.common.DocInstanceBO");
				formVar.setName("公文实例表单变量");
				formVar.setType("DataObject");
				formVar.setInitType("autoLoad");
				formVar.setInitValue("#{param.mFlowBizId}");
				
				model.getFormVariables().add(formVar);
			}
		}
	}
	
	/**
	 * 加载表单界面变量对象
	 * 初始化数据源
	 */
	private void initFormDataSource(){
		Map<String,Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model=null;
		if(isContainFormModel){
			model=(FormModel)curSession.get(ActionConstants.FORM_MODEL);
		}
		// The session model must exist; without it this call throws.
		String fdid=model.getId();
		
		Map<String,List> map = new HashMap<String,List>();
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		map.put("RootTreeNode", rootList);
		List<FormVariable> formVars = model.getFormVariables();
		if(formVars != null && formVars.size() > 0){
			map.put(fdid, formVars);   
			List<String> entityList = new ArrayList<String>();
			for(FormVariable formVar : formVars){
				entityList.add(formVar.getEntity());
			}
			// The entities are joined into a quoted SQL list, e.g. "a.X" and "a.Y" give
			// ('a.X','a.Y').
			StringBuffer condition = new StringBuffer();
			if(entityList != null && entityList.size() >0){
				condition.append("(");
				for(int i = 0; i < entityList.size(); i++){
					String entity = entityList.get(i);
					condition.append("'");
					condition.append(escapeSqlLiteral(entity));
					condition.append("'");
					if(i < entityList.size()-1){
						condition.append(",");
					}
				}
				condition.append(")");
			}
			List<EntityProperty> proList = formInfoService.getEntityPropertys(condition);
			List<EntityInfo> entityInfoList = formInfoService.getEntityInfos(condition);
			//查询出实体并保存
			Map<String,List<EntityProperty>> propertyMap = new HashMap<String,List<EntityProperty>>();
			// Properties are grouped under the entity path of the entity they belong to. Entities
			// with no properties get no group.
			if(entityInfoList != null && entityInfoList.size() >0){
				for(EntityInfo entity : entityInfoList){
					List<EntityProperty> list = new ArrayList<EntityProperty>();
					String entityPath = entity.getEntity();
					String uuid = entity.getUuid();
					if(proList != null && proList.size() >0){
						boolean isMachProperty = false;
						for(EntityProperty property : proList){
							if(uuid.equals(property.getEntityUuid())){
								property.getMid();
								list.add(property);
								isMachProperty = true;
							}
						}
						if(isMachProperty){
							propertyMap.put(entityPath, list);
						}
					}
				}
				// Each variable id points to its entity's property list. Variables that share an
				// entity share the same list object.
				for(FormVariable formVar : formVars){
					String entityPath = formVar.getEntity();
					String mid = formVar.getId();
					List<EntityProperty> propertyList = propertyMap.get(entityPath);
					if(propertyList != null && propertyList.size() > 0){
						map.put(mid, propertyList);
					}
				}
			}
		}
		// saveFormVars2DB reads this map back from the session.
		request.getSession().setAttribute("DataSourceModel", map);
	}
 	/** 添加表单版本信息列表开始**/

	/**
	 * 用于展示表单版本信息列表
	 * @return String
	 */
	public String loadFormVersionsPage(){
		CatalogInfo catalogInfo = catalogService.getCatalogByUuid(nodeUuid);  //info for catalog
		FormInfo formInfo = new FormInfo();
		formInfo.setNodeUuid(nodeUuid);
		formInfo.setMid(catalogInfo.getMid());
		formInfo.setName(catalogInfo.getName());
		formInfo.setDesc(catalogInfo.getDesc());
		// The catalog comType must be numeric. It is parsed into the type field for the view.
		type = Integer.parseInt(catalogInfo.getComType());
		formInfo.setType(type);
		request.setAttribute("phase", CommonUtil.getCurPhase());
		request.setAttribute("formInfo",formInfo);
		return "loadFormVersionsPage";
	}
 	/** 添加表单版本信息列表==结束**/
	
	/**
	 * 重新转向表单存编的主界面
	 * @return
	 */
	public String reloadFormVersionsPage(){
		FormModel model=null;
		//uuid、nodeUuid、tenantId必须是准确的，否则更改不成功
		CatalogInfo catalogInfo=null;
		model=(FormModel)request.getSession().getAttribute(ActionConstants.FORM_MODEL);
		if(model!=null){
			String id=model.getId();
			formUuid=model.getFormTId();
			// Finds the catalog node of type 14 for the model id under the current tenant. Its
			// uuid, type and parent directory set the fields that loadFormMainPage reads.
			catalogInfo = formInfoService.getFormNodeByIdAndType(id,14,tenantId);
			nodeUuid=catalogInfo.getUuid();
			int comType=Integer.parseInt(catalogInfo.getComType());
			type=comType;
			parentNodeId=CommonUtil.getFormCompDirIdByModuleId(catalogInfo.getParentUuid());
			boolean isPublished=model.isPublished();
			//当前用户为操作者或表单未发布时解除操作者的绑定
			operator = formInfoService.getFormOperatorByFUuid(formUuid);
			// The operator lock is released when the current user holds it, or when the form is
			// unpublished.
			if((operator!=null && currentUser.equals(operator)) || !isPublished){
				formInfoService.updateFormOperator(null, formUuid);
			}
			// The session model is removed before loadFormMainPage runs, and that method may load
			// it again.
			request.getSession().removeAttribute(ActionConstants.FORM_MODEL);		
		}
		
		return this.loadFormMainPage();  //首页加载
	}
	
 	/** 添加表单版本信息==表单基本信息开始**/
	/**
	 * 用于接收到的请求获取表单基本信息
	 * @return String
	 */
	public String getFormBasicMsgPage(){
		CatalogInfo catalogInfo = catalogService.getCatalogByUuid(nodeUuid);
		String updateType = request.getParameter("updateType");
		request.setAttribute("catalogNode", catalogInfo);
		String parentId=catalogInfo.getParentUuid();
		String mid=catalogInfo.getMid();
		// The entity path is the parent's full path joined with the node's mid. updateType "h5"
		// selects the HTML5 page.
		String entity=catalogService.getNodeFullPath(parentId, mid);
		request.setAttribute("entity", entity);
		if("h5".equals(updateType))
		    return "html5FormBasicMsgPage";
		else return "formBasicMsgPage";
	}
	/** 添加表单版本信息==表单基本信息结束**/

	/** 添加表单版本信息==表单版本列表开始**/
	/**
	 * 获取表单版本信息列表（datagrid）
	 * @return String
	 */
	public String getFormVersions() {
		List<FormInfo> formVersions = null;
		
		String eventType = null;  	//声明并初始化数据表格事件类型
		String sortAttr = null;  	//声明并初始化排序属性
		try {
			PrintWriter out = response.getWriter();
			//获取数据表格事件类型
			eventType = request.getParameter("DataGrid0_GridEventType");
			if("SORT".equals(eventType)){
				//获取排序属性
				sortAttr = request.getParameter("DataGrid0_GridEventSortAttr");
				// Multiple sort attributes are joined with " and ", e.g. "name,version" becomes
				// "name and version".
				sortAttr = sortAttr.replaceAll(",", " and ");
				formVersions = formInfoService.getSortVersionList(nodeUuid,sortAttr);
			}else{
				//获取表单版本列表
				formVersions = formInfoService.getVersionListByNodeUuid(nodeUuid);
			}

			if(formVersions!=null){
				Set<String> userIdSet=new HashSet<String>();  //用于接收用户ID（String）
				String cUserId=null,oUserId=null,pUserId=null;
				DataService dataService = (DataService)SpringAdapter.getBean("DataService");//创建数据服务对象
				// First pass: every non-blank creator, operator and publisher id is collected into
				// a set, so each user is looked up once through getUserNameMapByIds.
				for(FormInfo formInfo:formVersions){
					formInfoService.detach(formInfo);  //断开session缓存，这里现在没有主外键，叶就不存在session缓存
					cUserId=formInfo.getCreatedUser();
					oUserId=formInfo.getOperator();
					pUserId=formInfo.getPublishedUser();
					if(cUserId!=null && cUserId.trim().length()>0){
						//将第一个用户ID放入集合（Set）
						userIdSet.add(cUserId);					
					}
					if(oUserId!=null && oUserId.trim().length()>0){
						//将第二个用户ID放入集合（Set）
						userIdSet.add(oUserId);
					}
					if(pUserId!=null && pUserId.trim().length()>0){
						//将第三个用户ID放入集合（Set）
						userIdSet.add(pUserId);
					}
				}
				List<String> userList = new ArrayList<String>();  //用于接收用户列表（List）
				//定义本地字符串类型的变量userId，用于接收用户ID
				String userId = null;
				//定义变量接收遍历对象（Iterator），用于遍历用户ID集合
				for(Iterator iter = userIdSet.iterator();iter.hasNext();){
					//从用户ID集合中获取用户ID，将其赋值给userId
					userId = (String)iter.next();
					//将用户ID添加到用户列表中
					userList.add(userId);
				}
				Map<String,String> idNameMap = getUserNameMapByIds(userList);
				String cUserName = null,oUserName = null,pUserName = null;
				// Second pass: ids are swapped for names. The operator name falls back to the id,
				// while creator and publisher keep their id when no name is found.
				for(FormInfo formInfo:formVersions){
					cUserId=formInfo.getCreatedUser();
					oUserId=formInfo.getOperator();
					pUserId=formInfo.getPublishedUser();
					if(cUserId!=null && cUserId.trim().length()>0){
						cUserName = idNameMap.get(cUserId);
						if(cUserName!=null && cUserName.trim().length()>0){
							formInfo.setCreatedUser(cUserName);
						}						
					}
					if(formInfo.getDesc()!=null && formInfo.getDesc().trim().length()>0){
						//将描述字符串中的特殊字符转换
						formInfo.setDesc(RenderKitUtils.convertSpecialCharacter(formInfo.getDesc()));
					}
					if(oUserId!=null && oUserId.trim().length()>0){
						oUserName = idNameMap.get(oUserId);
						if(oUserName!=null && oUserName.length()>0){
							formInfo.setOperatorName(oUserName);
						}else{
							formInfo.setOperatorName(oUserId);
						}										
					}
					if(pUserId!=null && pUserId.trim().length()>0){
						pUserName = idNameMap.get(pUserId);
						if(pUserName!=null && pUserName.trim().length()>0){
							formInfo.setPublishedUser(pUserName);
						}
					}
				}
			}
			//将版本列表表格数据转换成json字符串
			String jsonData = CommonUtil.objListToJson(formVersions);	
			// The grid JSON is wrapped in a ====[ ... ]==== script that calls MDataGrid0.setData
			// on the client.
			out.print("====[MDataGrid0.setData("+jsonData+");]====");
		} catch (Exception e) {
			try {
				PrintWriter out = response.getWriter();	
				out.print("====[isc.warn('数据加载异常!');]====");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}return null;
	}
	/** 添加表单版本信息==表单版本列表结束**/
	
	/** 添加表单版本信息==删除表单版本开始**/
	/**
	 * 删除表单实例
	 * @return String
	 */
	public String deleteFormVersion(){  
		response.setCharacterEncoding("utf-8");
 		try {
			PrintWriter out = response.getWriter();
			String dataGridId = "DataGrid0";
			String deleteData = request.getParameter("delete_data_rows");
			List<FormInfo> deleteList = new ArrayList<FormInfo>();
		    if(deleteData != null && deleteData.trim().length()>0){
		    	//获得删除的对象
		    	String deleteJson = "["+deleteData+"]";
		    	// The submitted rows are wrapped in brackets to form a JSON array, and only the
		    	// first row's uuid is deleted. An empty submission fails at get(0) and answers
		    	// with the warning script.
		    	deleteList=CommonUtil.jsonListToObj(deleteJson, FormInfo.class);
		    }
		    uuid=deleteList.get(0).getUuid();
 			formInfoService.deleteFormVersionByUuid(uuid);
 			out.print("====[infoMsg('删除成功!');]====");
		} catch (Exception e) {
			try {
				PrintWriter out = response.getWriter();
				out.print("====[warnMsg('删除异常!');]====");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 对表单模型校验
	 * @return 若有错误则提示，否则跳转到校验成功提示
	 */
	public String validateFormModel(){
		FormModel model=null;
			String fromDesigner = request.getParameter("fromDesigner");
			// With fromDesigner=true the session model is checked. Otherwise the stored version
			// named by the bound uuid is loaded.
			if("true".equalsIgnoreCase(fromDesigner)){
				model=this.getFormModel();    //获取到表单数据模型
			}else if(uuid!=null && uuid.trim().length()>0){
				FormInfo formInfoByUuid = formInfoService.getFormInfoByUuid(uuid);
				String entity = this.modelIdToGetEntity(formInfoByUuid.getMid());
				model=formInfoService.getFormModelByFormTmplId(uuid,entity);
			}
		if(model!=null){
			// Validation errors still lead to validateSuccess: the messages reach the view through
			// the request attribute "data". validateError is used only when no model was found.
			validateFormModel(model);  //对表单数据模型进行校验
			return "validateSuccess";
		}else{
			request.setAttribute("result", "校验表单模型失败，表单模型不存在！");
			return "validateError";
		}
	}
	
	/**
	 * 校验表单
	 * @param model
	 */
	private boolean validateFormModel(FormModel model) {
		// Puts the validator's messages in the request attribute "data" and returns true only when
		// the result has no error.
		FormModelValidator validator = new FormModelValidator();
		FormValidationResult result = validator.validateModel(model);
		boolean isError = result.isError();
		List infos = result.getInfos();
		request.setAttribute("data", infos);
		if(isError){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 将json格式的字符串转换成对象列表
	 * @param json
	 * @return FormInfo对象列表
	 */
	private List<FormInfo> jsonToObjList(String addJson){  
		// Rows with a blank uuid get creation time, user, phase and tenant. Rows with a uuid have
		// it cleared, so every row comes back without its original uuid.
		List<FormInfo> list=CommonUtil.jsonListToObj(addJson, FormInfo.class);
		for(int i=0; i<list.size(); i++){
			FormInfo formInfo = list.get(i);	//获取要更新的表单信息对象
			String uuid = formInfo.getUuid();	//获取UUID，确定是新建还是编辑表单
			if(uuid==null || uuid.trim().length()==0){	//如果UUID为空，则新建表单并设置对应的属性值
				formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
				formInfo.setCreatedUser(CommonUtil.getCurUser());
				formInfo.setPhase(CommonUtil.getCurPhase());
				formInfo.setTenantId(CommonUtil.getCurTenantId());	
			}else{	//否则转向编辑表单，因为去掉了所有的修改表单信息接口，所以默认为修改表单状态
				formInfo.setUuid(null);	//因为这里只看做修改，不会修改UUID，所以这里设置为空，然后再该list中set重新赋值
			}list.set(i, formInfo);	//给FormInfo重新赋值
		}return list;	//将FormInfo列表返回
	}
		
	/**********************************************************************************/
	//平板的接口开始
	public String loadH5FormVersionsList(){
		// Same view data as loadFormVersionsPage, but nodeUuid is read from the raw request
		// parameter.
		String nodeUuid = request.getParameter("nodeUuid");
		CatalogInfo catalogInfo = catalogService.getCatalogByUuid(nodeUuid);  //表单辅助表处理
		FormInfo formInfo = new FormInfo();
		formInfo.setNodeUuid(nodeUuid);
		formInfo.setMid(catalogInfo.getMid());
		formInfo.setName(catalogInfo.getName());
		formInfo.setDesc(catalogInfo.getDesc());
		type = Integer.parseInt(catalogInfo.getComType());
		formInfo.setType(type);
		request.setAttribute("phase", CommonUtil.getCurPhase());
		request.setAttribute("formInfo",formInfo);
		return "loadFormVersionsList";
	}
	
	
	public String getFormVersionList(){
		// Resolves user ids to names the same way as getFormVersions. The reply is
		// {"total":"","rows":...} with total always empty. When no list is found, rows is the
		// empty string.
		List<FormInfo> formVersions = formInfoService.getVersionListByNodeUuid(nodeUuid);
		String jsonData = "";	//初始化jsonData
		if(formVersions!=null){
			Set<String> userIdSet=new HashSet<String>();	//用于接收用户ID
			String cUserId=null,oUserId=null,pUserId=null;	//为3次循环创造基础变量
			DataService dataService = (DataService)SpringAdapter.getBean("DataService");	//数据库处理服务
			for(FormInfo formInfo:formVersions){	//遍历表单实例表，获得创建者、操作者、发布者
				formInfoService.detach(formInfo);
				cUserId=formInfo.getCreatedUser();
				oUserId=formInfo.getOperator();
				pUserId=formInfo.getPublishedUser();
				if(cUserId!=null && cUserId.trim().length()>0){	//如果创建者ID不为空，则将创建者ID放入集合
					userIdSet.add(cUserId);					
				}
				if(oUserId!=null && oUserId.trim().length()>0){	//如果操作者ID不为空，则将操作者ID放入集合
					userIdSet.add(oUserId);
				}
				if(pUserId!=null && pUserId.trim().length()>0){	//如果发布者ID不为空，则将发布者ID放入集合
					userIdSet.add(pUserId);
				}
			}List<String> userList = new ArrayList<String>();	//定义用户列表
			String userId = null;	//初始化用户ID字符串
			for(Iterator iter = userIdSet.iterator();iter.hasNext();){	//遍历用户ID集合
				userId = (String)iter.next();	//获取用户ID
				userList.add(userId);	//将用户ID添加到用户列表
			}Map<String,String> idNameMap = getUserNameMapByIds(userList);
			String cUserName = null,oUserName = null,pUserName = null;	//为3次循环创造基础变量
			for(FormInfo formInfo:formVersions){	//将获得的创建者、操作者、发布者的ID转为名字
				cUserId=formInfo.getCreatedUser();
				oUserId=formInfo.getOperator();
				pUserId=formInfo.getPublishedUser();
				if(cUserId!=null && cUserId.trim().length()>0){
					cUserName = idNameMap.get(cUserId);
					if(cUserName!=null && cUserName.trim().length()>0){
						formInfo.setCreatedUser(cUserName);
					}
				}
				if(formInfo.getDesc()!=null && formInfo.getDesc().trim().length()>0){	//格式化描述中的特殊字符
					formInfo.setDesc(RenderKitUtils.convertSpecialCharacter(formInfo.getDesc()));
				}
				if(oUserId!=null && oUserId.trim().length()>0){
					oUserName = idNameMap.get(oUserId);
					if(oUserName!=null && oUserName.length()>0){
						formInfo.setOperatorName(oUserName);
					}else{
						formInfo.setOperatorName(oUserId);
					}										
				}
				if(pUserId!=null && pUserId.trim().length()>0){
					pUserName = idNameMap.get(pUserId);
					if(pUserName!=null && pUserName.trim().length()>0){
						formInfo.setPublishedUser(pUserName);
					}
				}
			}jsonData = CommonUtil.objListToJson(formVersions);
		}StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\""+""+"\"");
		str.append(",");
		str.append("\"rows\":");
		str.append(jsonData);
		str.append("}");
		try{
			PrintWriter out = response.getWriter();
			out.write(str.toString());
		}catch (Exception e){
			e.printStackTrace();
		}return null;
	}
	
	public String updateH5FormVersion(){
		// Loads the named version into the session and rebuilds the data source tree. A blank
		// formUuid answers {'result':false}.
		String formUuid = request.getParameter("formUuid");
		PrintWriter out = null;
		try{
			out = response.getWriter();
		}catch (IOException e1) {
			e1.printStackTrace();
		}
		try{
			if(formUuid != null && formUuid.trim().length() > 0){
				FormInfo formInfoByUuid = formInfoService.getFormInfoByUuid(formUuid);
				String entity = this.modelIdToGetEntity(formInfoByUuid.getMid());
				FormModel model=formInfoService.getFormModelByFormTmplId(formUuid,entity);	//转为表单模型
				request.getSession().setAttribute(ActionConstants.FORM_MODEL, model);	//向session中添加表单模型
				this.initFormDataSource();	//初始化数据源
				out.write("{'result':true}");
			}else{
				out.write("{'result':false}");
			}
		}catch (Exception e) {
			
			e.printStackTrace();
			out.write("{'result':false}");
		}return null;
	}
	
	public String deleteH5FormVersion(){
		String uuid = request.getParameter("uuid");		//接收待删除的UUID
		// A blank uuid returns without writing any reply.
		if(uuid!=null && uuid.trim().length()>0){
			PrintWriter out = null;
			try {
				out = response.getWriter();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				formInfoService.deleteFormVersionByUuid(uuid);
				out.write("{'result':true}");
			}catch (Exception e) {
				e.printStackTrace();
				out.write("{'result':false}");
			}
		}return null;
	}
	
	/**
	 * 获取表单版本状态信息
	 * @return
	 */
	public String getFormVersionState(){
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String nodeUuid = request.getParameter("nodeUuid");		//接收目录的UUID
		String version = request.getParameter("version");		//接收去表单的版本
		// Queries FormInfo by node and version, comparing the version as a quoted value. The state
		// is written back as a string.
		FormInfo formInfo = (FormInfo)dataService.queryValue("from FormInfo fi where fi.nodeUuid='"+escapeSqlLiteral(nodeUuid)+"' and fi.version='"+escapeSqlLiteral(version)+"'",null);
		Integer state = formInfo.getState();	//获取表单状态
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write("{\"state\":\""+state+"\"}");
		}catch (IOException e) {
			e.printStackTrace();
		}out.close();
		return null;	//返回null，表示不经过视图处理器，直接响应ajax请求
	}
	
	/**
	 * 复制h5表单版本
	 * @return String
	 */
	public String copyH5FormVersion(){
		String formUuid = request.getParameter("formUuid");
		String nodeUuid = request.getParameter("nodeUuid");
		String mid = request.getParameter("mid");
		String name = request.getParameter("name");
		FormInfo formInfo = new FormInfo();
		formInfo.setNodeUuid(nodeUuid);
		formInfo.setMid(mid);
		formInfo.setName(name);
		// The copy is always created with phase 4 and store type 1. The reply carries the new
		// version number read back after the copy.
		formInfo.setPhase(4);
		formInfo.setStoreType(1);
		HttpSession httpSession = request.getSession();
		PrintWriter out = null;
		try {
			out = response.getWriter();
		}catch (IOException e1) {
			e1.printStackTrace();
		}
		try{
			String targetFormUuid = formInfoService.copyFormVersion(formInfo, formUuid, httpSession);
			formSecurityHandleDao.copyFormSecurity(formUuid, targetFormUuid);
			FormInfo copyFormInfo = formInfoService.getFormInfoByUuid(targetFormUuid);
			int version = copyFormInfo.getVersion();
			StringBuffer result = new StringBuffer();
			result.append("{\"result\":\"true\"");
			result.append(",\"version\":\""+version+"\"}");
			out.write(result.toString());
		}catch (Exception e) {
			e.printStackTrace();
			out.write("{'result':false}");
		}return null;
	}
	
	/**
	 * 获取表单目录下最大的版本号
	 * @return String
	 */
	public String getMaxFormVersion(){
		DataService dataService = (DataService)MFormContext.getService("DataService");//创建数据服务对象,查询数据库，包括增、删、查
		String nodeUuid = request.getParameter("nodeUuid");
		// Same maximum-version query as loadFormMainPage, with 0 when the node has no versions.
		String sqlForm = "SELECT MAX(M_VERSION) from mf_tmpl_form where M_NODE_UUID = '"+escapeSqlLiteral(nodeUuid)+"'";
		Integer version = 0;
		if (dataService.querySqlValue(sqlForm, null, null) != null) {
			version =Integer.parseInt(dataService.querySqlValue(sqlForm, null, null).toString());
		}
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write("{\"version\":\""+version+"\"}");
		}catch (IOException e) {
			e.printStackTrace();
		}out.close();
		return null;	//返回null，表示不经过视图处理器，直接响应ajax请求
	}
	//平板的接口结束
	/**********************************************************************************/

	public String addSecurityFilePage(){
		return "addSecurityFilePage";
	}
	
	public FormInfoService getFormInfoService() {
		return formInfoService;
	}

	public void setFormInfoService(FormInfoService formInfoService) {
		this.formInfoService = formInfoService;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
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

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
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
	
	/**
	 * Accepts a string value and ignores it. Only the Timestamp overload stores createdDate.
	 */
	public void setCreatedDate(String createdDate) {
		
	}
	
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Accepts a Date and ignores it, like the String overload.
	 */
	public void setCreatedDate(Date createdDate) {

	}
	
	public String getLastModifiedUser() {
		return lastModifiedUser;
	}

	public void setLastModifiedUser(String lastModifiedUser) {
		this.lastModifiedUser = lastModifiedUser;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getPublishedUser() {
		return publishedUser;
	}

	public void setPublishedUser(String publishedUser) {
		this.publishedUser = publishedUser;
	}

	public Timestamp getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(Timestamp publishedDate) {
		this.publishedDate = publishedDate;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getResourceType() {
		return resourceType;
	}

	public void setResourceType(Integer resourceType) {
		this.resourceType = resourceType;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public Integer getPhase() {
		return phase;
	}

	public void setPhase(Integer phase) {
		this.phase = phase;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getBusinessEable() {
		return businessEable;
	}

	public void setBusinessEable(Integer businessEable) {
		this.businessEable = businessEable;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getNodeUuid() {
		return nodeUuid;
	}

	public void setNodeUuid(String nodeUuid) {
		this.nodeUuid = nodeUuid;
	}

	public CatalogService getCatalogService() {
		return catalogService;
	}

	public void setCatalogService(CatalogService catalogService) {
		this.catalogService = catalogService;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public FormContentService getFormContentService() {
		return formContentService;
	}

	public void setFormContentService(FormContentService formContentService) {
		this.formContentService = formContentService;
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

	public int getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(int statusValue) {
		this.statusValue = statusValue;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}
	
	
}
