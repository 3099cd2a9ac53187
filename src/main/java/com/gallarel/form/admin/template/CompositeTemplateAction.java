/*
 * Validates and saves a composite document template from form fields bound to instance properties,
 * then keeps related form, catalog, entity and process records in step with it. saveOrUpdate
 * checks name and custom id uniqueness, loads or creates the DocTemplateBO row, copies the fields
 * onto it, and replaces its FlowSecurity and RelateFormSec rows through saveTemplateSecurity,
 * saveRelateFormSecurity and getSecInfoList. When the template flag is "2" and no process is
 * chosen, it also creates a catalog component, and for new rows it builds a process template.
 * Results go back as short tokens written to the response body such as nameRepeat or true. The
 * method returns null except when process creation fails, where it returns "error".
 */
package com.gallarel.form.admin.template;

import com.gallarel.api.MFExecutionService;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SpringContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.helper.FormUtils;
import com.gallarel.form.admin.process.service.ProcessService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each bean lookup its own instance, which matters because every submitted
 * form value is held in instance fields that saveOrUpdate reads.
 */
@Controller("compositeTemplate")
@Scope("prototype")
public class CompositeTemplateAction extends BaseAction{
	/**
	 * Used only in the self-built process branch of saveOrUpdate, to resolve the node path and to
	 * add the new catalog component.
	 */
	@Resource
	private CatalogService catalogService;// 目录服务
    /**
     * saveOrUpdate fetches a ProcessService bean from the application context into a local
     * variable of the same name, which shadows this field inside that method.
     */
    @Resource
    ProcessService processService;
	
	/**
	 * 主表单
	 */
	private String popupSelectDialog002Val;
	
	/**
	 * 流程类型
	 */
	private String radioGroup001;
	
	/**
	 * 类型
	 */
	private String type;
	
	/**
	 * 套打是否启用流程
	 */
	private String radioGroup004;
	
	/**
	 * 套打启用流程
	 */
	private String input005;
	
	/**
	 * 是否公共
	 */
	private String radioGroup006;
	
	/**
	 * 是否支持流程
	 */
	private String radioGroup101;
	
	/**
	 * 日期值
	 */
	private String input002;
	
	/**
	 * 安全与控制
	 */
	private String securityInfo;
	
	/**
	 * Semicolon-separated list of id or id:type entries, parsed by getSecInfoList into
	 * FlowSecurity rows and also stored as is on the template.
	 */
	private String securityIds;
	
	/**
	 * 是否包含子表单
	 */
	private String checkBox001;
	
	/**
	 * 表单安全
	 */
	private String formSecurityIds;
	
	/**
	 * 表单安全与控制
	 */
	private String formSecurityInfo;
	
	/**
	 * 文档存放路径
	 */
	private String input003;
	
	/**
	 * 使用权限
	 */
	private String utilizationSetVal;
	
	/**
	 * 历史版本
	 */
	private String comboBox001;
	
	/**
	 * 延续周期
	 */
	private String radioGroup007;
	
	/**
	 * 模板来源（电子表单、手机表单）
	 */
	private String comboBox002;
	
	/**
	 * 日期类型
	 */
	private String dateType;
	
	/**
	 * 主表单id
	 */
	private String flowInfoUuid;
	
	/**
	 * 是否启用流程或者word
	 */
	private String flowOrDoc;
	
	/**
	 * 表单ID
	 */
	private String formInfoUuid;
	
	/**
	 * 名称
	 */
	private String input001;
	
	/**
	 * 查询集
	 */
	private String querySetVal;
	
	/**
	 * 文档模板
	 */
	private String input004;
	
	/**
	 * wordId
	 */
	private String wordTempId;
	
	/**
	 * vbaid
	 */
	private String vbaTempId;
	
	/**
	 * 模板ID
	 */
	private String tempId;
	
	/**
	 * 模板种类
	 */
	private String tempCls;
	
	/**
	 * 启动步骤
	 */
	private String startType;
	
	/**
	 * 文档类型
	 */
	private String radioGroup005;
	
	/**
	 * 状态
	 */
	private String radioGroup002;
	
	/**
	 * 是否记录历史版本
	 */
	private String radioGroup003;
	
	/**
	 * 版本号规则
	 */
	private String popupSelectDialog004;
	
	/**
	 * 流程
	 */
	private String popupSelectDialog001Val;
	
	/**
	 * 模板主键
	 */
	private String mBizId;
	
	/**
	 * 封装模板
	 */
	private String isFormTemplate;
	
	/**
	 * 描述
	 */
	private String inputTextArea001;
	
	/**
	 * 模板类型
	 */
	private String tempType;
	
	/**
	 * word文档类型
	 */
	private String wordType;
	
	/**
	 * Copied unchanged onto the template's position property.
	 */
	private String position;
	

	/**
	 * 是否包含套打
	 */
	private String radioGroup0041;
	
	/**
	 * 套打选择
	 */
	private String popupSelectDialog0031;
	
	/**
	 * 是否启用套打流程
	 */
	private String radioGroup0051;
	
	/**
	 * 套打选择前缀
	 */
	private String conditionValue;
	
	/**
	 * 套打与流程安全与控制
	 */
	private String input0031a;
	
	/**
	 * 是否包含子表单
	 */
	private String isContainForm;
	
	/**
	 * 安全与控制
	 */
	private String inputTextArea002;
	
	/**
	 * 生效日期
	 */
	private Date inputDate001;
	
	/**
	 * 获取数据服务
	 * @return
	 */
	private DataService getDataService() {
		// Looked up by name on every call rather than cached; a registered service of another type
		// would fail here with a ClassCastException.
		return (DataService) MFormContext.getService("DataService");
	}
	
	
	/**
	 * 保存动作
	 * @return
	 */
	public String saveOrUpdate(){
		// Each rejection writes its token and returns null before anything is changed, so the
		// client must read the response body to tell why nothing was saved.
		DataService dataService = getDataService();
		
		// Read straight from the request rather than from a bound property, and stored as the
		// template's outline colour.
		String cColor = request.getParameter("cColor");
		
		// Concatenated into the HQL strings below, so the same entity name drives every query in
		// this method.
		String entityName = "office.document.common.DocTemplateBO";
			
		// 存入session
		getRequest().getSession().setAttribute("COMPOSITE_TEMPLATE_FORM_MID",popupSelectDialog002Val);
		
		//判断模板名字不能重复
		String getNumOfSameName = "select count(*) from "+entityName+" where mBizId<>? and templateName=? and (isFormTemplate=? or isFormTemplate is null)";
		// A blank flag ends the request without writing any response; any other value must be
		// numeric, since it is parsed with Integer.parseInt here and later.
		if(isFormTemplate == null || isFormTemplate.trim().length() == 0) return null;
		// String.valueOf turns a null mBizId into the text "null", and rows whose isFormTemplate
		// is null count as conflicts for every flag value.
		Object[] nameParams = new Object[]{String.valueOf(mBizId),this.input001,Integer.parseInt(isFormTemplate)};
		Object queryValue = dataService.queryValue(getNumOfSameName, nameParams);
		// Any count above zero, for example 1 when another template already uses the name, is
		// reported as nameRepeat.
		if(queryValue != null && Integer.parseInt(queryValue.toString()) > 0){
			try {
				response.getWriter().write("nameRepeat");//模板名字重复
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
			
		// A value of "1" means the user supplied the id in input005; it is checked in order for
		// blank, bad format and duplicates, each with its own token.
		if("1".equals(this.radioGroup004)){
			//当选择启动流程时，判断模板id不能为空
			if(this.input005 == null || this.input005.trim().length() <= 0){
				try {
					response.getWriter().write("nullRepeat");//模板ID为空
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			//校验模板ID格式
			if(FormUtils.checkCodePrefix(input005 ,2)){
				try {
					response.getWriter().write("errorRepeat");//模板ID格式错误
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			//判断模板id不能重复
			String getNumOfSameId = "select count(*) from "+entityName+" where mBizId<>? and flowUuid=? and (isFormTemplate=? or isFormTemplate is null)";
			// Same shape as the name check but on flowUuid, so a custom id may not match another
			// template's process id.
			Object[] idParams = new Object[]{String.valueOf(mBizId),this.input005,Integer.parseInt(isFormTemplate)};
			Object idQueryValue = dataService.queryValue(getNumOfSameId, idParams);
			if(idQueryValue != null && Integer.parseInt(idQueryValue.toString()) > 0){
				try {
					response.getWriter().write("idRepeat");//模板ID重复
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}
			
		String getObjHql = "from "+entityName+" where mBizId=?";
		
		DataObject dataObj = null;
		String status = "update";
		
		String[] params = new String[]{this.mBizId};
		// A missing row switches status to add and creates a new DocTemplateBO with the incoming
		// mBizId.
		dataObj = (DataObject) dataService.queryObject(getObjHql, params);
		if(dataObj == null){
			status = "add";
			dataObj = DataObjectHelper.getDataObjectOfEntity("office.document.common.DocTemplateBO");
			dataObj.set("mBizId", this.mBizId);
			
			Integer mobileformType = (Integer) dataService.queryValue("select mobileform from office.document.common.DocTemplateBO where mBizId = ?", new Object[]{this.tempId});
			
			dataObj.set("mobileform", mobileformType);
		}
		// Every added row starts with mobileform 1; a non-blank comboBox002 later overrides it for
		// both added and updated rows.
		if(status.equals("add")){
			dataObj.set("mobileform", 1);
		}
		
		// 模板名称
		dataObj.set("templateName", this.input001);
		// 模板种类
		dataObj.set("templateType", Integer.parseInt(this.tempType));
		// 模板描述
		dataObj.set("templateDesc", this.inputTextArea001);
		// 模板状态
		dataObj.set("templateStatus", Integer.parseInt(this.radioGroup002));
		// 是否包含表单
		dataObj.set("isContainForm", 1);
		// 表单编号
		dataObj.set("formUuid", this.popupSelectDialog002Val);
		// 是否支持流程和协同
		dataObj.set("isSupportFlow", Integer.parseInt(this.radioGroup101));
		// 文档存放路径
		dataObj.set("position", this.position);
		// 关联的安全用户
		dataObj.set("securityIds", this.securityIds);
		// 安全与控制的显示
		dataObj.set("securityInfo", this.inputTextArea002);
		// 父模板编号
		dataObj.set("parentId", this.tempId);
		// 模板种类
		dataObj.set("templateClass", Integer.parseInt(this.tempCls));
		// 历史版本
		if(this.comboBox001 != null && this.comboBox001.trim().length() > 0){
			// Set only when the field is non-blank, so an update with an empty selection keeps the
			// stored value.
			dataObj.set("isRecHisVersion", Integer.parseInt(this.comboBox001));
		}
		// 是否公共
		dataObj.set("isPublic", Integer.parseInt(this.radioGroup006));
		//延续周期，按年
		if(this.radioGroup007 != null && this.radioGroup007.trim().length() > 0){
			// Same rule as the history version: blank input leaves the stored importance
			// untouched.
			dataObj.set("importance", Integer.parseInt(this.radioGroup007));
		}
		// 日期类型
		dataObj.set("dateType", this.dateType);
		// 日期值
		dataObj.set("dateValue", new BigDecimal((this.input002!=null && !"".equals(this.input002))?this.input002:"0"));
		// dateOut is copied as is and may be null, unlike dateValue just above, which falls back
		// to "0" when input002 is blank and throws on non-numeric text.
		dataObj.set("dateOut", this.inputDate001);
		// 查询集
		dataObj.set("queryId", this.querySetVal);
		// 使用权限
		dataObj.set("utilizationId", this.utilizationSetVal);
		// Since a blank flag already ended the method at the top, this branch runs on every save
		// that gets this far.
		if(this.isFormTemplate != null && this.isFormTemplate.trim().length() > 0){
			dataObj.set("isFormTemplate", Integer.parseInt(this.isFormTemplate));
		}
		// Only the exact text "true" counts as checked; null or any other value stores 0.
		dataObj.set("isContainChildForm", "true".equals(this.checkBox001) ? 1 : 0);
		//是否包含套打
		dataObj.set("isContainWord", this.radioGroup0041 == null ? 0 : Integer.parseInt(this.radioGroup0041));
		//套打选择
		dataObj.set("wordTemplate", this.popupSelectDialog0031);
		//套打类型
		dataObj.set("wordType", this.radioGroup005 == null ? 0 : Integer.parseInt(this.radioGroup005));
		//整体套打模板id
		dataObj.set("wordTemplateId", this.wordTempId);
		//流程单位置
		dataObj.set("positionName", this.popupSelectDialog004);
		//上述属性名称
		dataObj.set("formAndFlowTitle", this.conditionValue);
		
		//套打与流程安全控制内容
		dataObj.set("formSecurityInfo", this.input0031a);
		//套打与流程安全控制值
		dataObj.set("formSecurityIds", this.formSecurityIds);
		
		//大纲图标颜色
		dataObj.set("cColor", cColor);
		//模板来源
		if(this.comboBox002 != null && this.comboBox002.trim().length() > 0){
			// Applied after the add default, so a supplied template source always wins over the
			// initial value of 1.
			dataObj.set("mobileform", Integer.parseInt(this.comboBox002));
		}
		
		
		//设置排序号
		Integer order = (Integer) dataObj.get("cOrder");
		// Existing rows keep their position; a new row goes after its siblings under tempId, so
		// siblings with cOrder 0, 1 and 4 give it 5, and no siblings give 0.
		if(order == null){
			//在父节点新增行
			String getOrderHql = "select max(cOrder) from office.document.common.DocTemplateBO where parentId=?";
			Integer maxOrder = (Integer) dataService.queryValue(getOrderHql, new Object[]{tempId});
			if(maxOrder == null){
				dataObj.set("cOrder", 0);//该文件夹下第一条记录
			}else{
				dataObj.set("cOrder", maxOrder+1);
			}
		}
		
		//先取出旧的id，先删除对应的表单组
		String uuid = this.mBizId;
		
		// Unchecking child forms removes every FormRelation row for this template id; leaving it
		// checked keeps them.
		if(!"true".equals(this.checkBox001)){
			//删除模板和其他关联表单的关系
			String deleteChildForm = "delete from office.flow.FormRelation where templateId=?";
			dataService.executeDelete(deleteChildForm, new String[]{uuid});
		}

		// type is written only when a process type was chosen; the parsed Integer is unboxed for
		// setInt.
		if(this.radioGroup001 != null && this.radioGroup001.trim().length() > 0){
			dataObj.setInt("type", Integer.valueOf(this.radioGroup001));  //流程类型
		}

		//判断模板如果是在线编辑，关联表单图id赋值CKEDITOR
		if("2".equals(this.tempCls)){
			//判断如果在线编辑中有word或excel
			if("1".equals(this.wordType) || "2".equals(this.wordType)){
				//class为2并且word或excel赋值特定表单，前台自己处理
				dataObj.setString("formUuid", "WordPage");
			}else if("3".equals(this.wordType) || popupSelectDialog002Val == null || "".equals(popupSelectDialog002Val)){
				// Class "2" with wordType "1" or "2" maps to WordPage, with "3" or no main form to
				// CkeditorList, and otherwise keeps the chosen form id; class "1" without a form
				// uses DispatchList.
				dataObj.setString("formUuid", "CkeditorList");
			}
		}else if("1".equals(this.tempCls) && (popupSelectDialog002Val == null || "".equals(popupSelectDialog002Val))){
			//文档模板未选表单时，与启动时一样取DispatchList，任务和查看的链接才带上表单
			dataObj.setString("formUuid", "DispatchList");
		}
	
		// Both lists hold unsaved rows returned by the helpers and are persisted with saveBatch
		// below.
		List<DataObject> secDataList = null;
		List<DataObject> relateFormSecurityList = null;
		
		// Equals the incoming mBizId in both cases, because the row was either found by it or
		// created with it.
		String mBizId = dataObj.getString("mBizId");
		//保存更新模板权限
		secDataList = saveTemplateSecurity(mBizId,this.radioGroup006,this.securityIds,uuid);
		// Old FlowSecurity rows are deleted inside saveTemplateSecurity before this batch save, so
		// the stored set is replaced, not merged.
		if(secDataList != null && secDataList.size() > 0){
			dataService.saveBatch(secDataList);
		}
		//保存表单相关权限
		if(formSecurityIds != null && !"".equals(formSecurityIds)){
			relateFormSecurityList = saveRelateFormSecurity(mBizId,this.formSecurityIds,this.popupSelectDialog002Val);
			if(relateFormSecurityList != null && relateFormSecurityList.size() > 0){
				dataService.saveBatch(relateFormSecurityList);
			}
		}else{
			// Called even with no ids so that the template's existing RelateFormSec rows are
			// deleted; it returns null in this case.
			saveRelateFormSecurity(mBizId,this.formSecurityIds,this.popupSelectDialog002Val);
		}
		
		//判断是否自建
		String thisMid="";
		// Flag "2" with no chosen process means the process is built here: an id is picked, a
		// catalog entry is added, and the id becomes the template's process id.
		if(isFormTemplate != null && "2".equals(isFormTemplate) && (popupSelectDialog001Val == null || "".equals(popupSelectDialog001Val))){
			//判断模板id
			if("1".equals(this.radioGroup004)){//自定义
				// The custom id has already passed the blank, format and duplicate checks at the
				// top of the method; otherwise a new id comes from FormUtils.getNewFlowMid.
				thisMid = input005;
			}else{
				thisMid=FormUtils.getNewFlowMid();//自动
			}
			// Creation time, user, phase and tenant from the current context are stamped onto the
			// new catalog entry.
			Timestamp createdTime=CommonUtil.getCurTimestamp();
			String curUser=CommonUtil.getCurUser();
			int phase=CommonUtil.getCurPhase();
			String tenantId=CommonUtil.getCurTenantId();
			
			//判断该模板在什么节点下
			CatalogInfo catalogInfo=new CatalogInfo();
			catalogInfo.setName(input001);

			// Native SQL lookup of the parent of the row whose id is tempId; a missing row gives
			// null as the parent node.
			String parentId = (String) dataService.querySqlValue("select C_PARENT_UUID from mo_doc_template where C_UUID = ?", new String[]{this.tempId},null);
			// For class "1" the parent is replaced by a fixed catalog node id, so those processes
			// are filed under one node instead of the template's parent.
			String parentNodeId = parentId;
			
			//判断模板类型是文档还是在线编辑
			if(this.tempCls != null && "1".equals(this.tempCls)){
				//将parentId变更为常规模板id
				parentNodeId = "402881e64f866d3e014f86f959b3004f";
			}
			
			catalogService.getNodeFullPath(parentNodeId, thisMid);// 获取顶层到当前节点ID的整个链上的节点
				
			//添加目录
			catalogInfo.setMid(thisMid);
			// 17 is the same M_TYPE value used when renaming the process catalog entry near the
			// end of this method.
			catalogInfo.setType(17);//参考常量类型
			catalogInfo.setCreatedDate(createdTime);
			catalogInfo.setCreatedUser(curUser);
			catalogInfo.setIsPublic(1);
			catalogInfo.setParentUuid(parentNodeId);
			catalogInfo.setPhase(phase);
			catalogInfo.setComType("1");
			catalogInfo.setTenantId(tenantId);
			catalogInfo.setComType("1");
			// Adds the entry under parentNodeId, the same node set as its parent uuid above.
			catalogService.addComponent(catalogInfo, parentNodeId);
			
			// Storing the new id in the process field lets flowUuid and the later rename
			// statements use it.
			popupSelectDialog001Val = thisMid;
		}
		
		// Set on every path; outside the self-built branch it is whatever process the user chose,
		// possibly null or empty.
		dataObj.set("flowUuid", popupSelectDialog001Val);
		// 保存
		if(uuid != null && !"".equals(uuid)){
			//更新文档目录
			dataObj.set("updateDate", new java.sql.Timestamp(new Date().getTime()));
			// The template row is written only when the incoming mBizId is non-blank, with
			// updateDate stamped just before.
			dataService.saveOrUpdate(dataObj);
		}
		
		// Flag 1 renames the form side, flag 2 the process side; any other value renames nothing.
		if(Integer.parseInt(this.isFormTemplate) == 1){
			//表单模板重命名时同步修改对应的组件名称
			dataService.executeSql("update mf_tmpl_form set M_NAME = ? where M_ID = ?", new Object[]{this.input001, this.popupSelectDialog002Val}, null);
			// Catalog rows keyed by the main form id are filtered by M_TYPE 14 for the form name
			// here and 16 for the entity name below.
			dataService.executeSql("update mf_tmpl_catalog set M_NAME = ? where M_MID = ? and M_TYPE = 14", new Object[]{this.input001, this.popupSelectDialog002Val}, null);
			//实体名称加上“主表”前缀
			String NewEntityName = "主表"+this.input001;
			// The entity name is the template name with 主表 in front, so a template named Leave
			// gives 主表Leave.
			dataService.executeSql("update mf_tmpl_catalog set M_NAME = ? where M_MID = ? and M_TYPE = 16", new Object[]{NewEntityName, this.popupSelectDialog002Val}, null);
			// The entity table gets the same prefixed name as its catalog entry, keyed by the main
			// form id.
			dataService.executeSql("update mf_tmpl_entity set M_NAME = ? where M_ID = ?", new Object[]{NewEntityName, this.popupSelectDialog002Val}, null);
			
			//如果模板来源有变则更新模板来源到关系表对应数据
			if(this.comboBox002 != null && this.comboBox002.trim().length() > 0){
				Integer mobileformType = Integer.parseInt(this.comboBox002);
				// Updates only child template rows with C_ISFORMTEMPLATE 2 under this template,
				// storing the source as text.
				dataService.executeSql("update mo_doc_template set C_ISCUSTOM = ? where C_PARENT_UUID = ? and C_ISFORMTEMPLATE = 2", new Object[]{String.valueOf(mobileformType), mBizId}, null);
			}
			//修改文档类型时一起更新关联的文档关系表
			Integer wordType = 0;
			if(this.radioGroup005 != null && this.radioGroup005.trim().length() > 0){
				wordType = Integer.parseInt(this.radioGroup005);
			}
			// A blank document type writes 0, and it applies to every child row under this
			// template whatever its flag.
			dataService.executeSql("update mo_doc_template set C_WORD_TYPE = ? where C_PARENT_UUID = ?", new Object[]{String.valueOf(wordType), mBizId}, null);
		}else if(Integer.parseInt(this.isFormTemplate) == 2){
			//更新流程组件名称
			dataService.executeSql("update mf_tmpl_catalog set M_NAME = ? where M_MID = ? and M_TYPE = 17", new Object[]{this.input001, this.popupSelectDialog001Val}, null);
			// Keyed by popupSelectDialog001Val, which after the self-built branch holds the
			// generated process id.
			dataService.executeSql("update wf_tmpl_package set PACKAGE_NAME = ? where PACKAGE_DID = ?", new Object[]{this.input001, this.popupSelectDialog001Val}, null);
		}
		
		// Runs for every added row, passing thisMid, which is still the empty string unless the
		// self-built branch ran.
		if(status!=null && status.equals("add")){
	        try {
	        	ProcessService processService = SpringContextHolder.getApplicationContext().getBean(ProcessService.class);
	        	MFExecutionService mfExecutionService = getMFExecutionService();
				processService.createProcessTmpl(thisMid, mfExecutionService, "");
	        } catch (Exception e) {
				e.printStackTrace();
				// By this point the template row, its security rows and the renames are already
				// written; only the success token is skipped.
				return "error";
			}
        }
		
		//返回是否保存成功
		try {
			// Writing true is the success signal the client reads; the return value stays null.
			response.getWriter().write("true");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A securityType of "1" grants everyone through the organisation root auth id. Any other value
	 * first deletes the template's FlowSecurity rows by uuid and rebuilds them from allIds. The
	 * first path also deletes those rows first; allIds must not be null on the second path.
	 */
	private List<DataObject> saveTemplateSecurity(String mBizId,String securityType,String allIds,String uuid){
		// Both branches delete by uuid and build rows with mBizId; saveOrUpdate passes the same id
		// for both.
		List<DataObject> secDataList = null;
		DataService dataService = getDataService();
		//0是指定用户（仅我自己、用户、组织+角色），1是横接机构（全员）
		if(!"1".equals(securityType)){
			//先删除原来的
			String hql = "delete from office.document.common.FlowSecurity where mBizId = ?";
			// Must run before the caller saves the returned list, otherwise old and new rows for
			// the template would both remain.
			dataService.executeDelete(hql, new String[]{uuid});
			//再保存新增的user集合
			secDataList = getSecInfoList(mBizId,allIds, true,null);//模板安全控制
		}else{
			//先删除原来的
			dataService.executeDelete("delete from office.document.common.FlowSecurity where mBizId = ?", new String[]{uuid});
			//全员
			secDataList = getSecInfoList(mBizId,com.gallarel.client.foundation.common.CommonUtil.getOrgRootAuthId(), true,null);//模板安全控制
		}
		// The rows are not saved here; saveOrUpdate persists them with saveBatch.
		return secDataList;
	}
	
	//获取某实体某类的下一个索引号
	private int getNextIndex(String parentId,String entityName){
		// Loads rows whose cOrder equals the largest cOrder under parentId; the outer query has no
		// parentId filter, but every matching row carries the same cOrder, so reading the first is
		// enough.
		String hql = "from "+entityName+" where cOrder = " +
				"(select max(cOrder) from "+entityName+" where parentId = ?)";
		DataService dataService = getDataService();
		List list = dataService.queryList(hql.toString(), new String[]{parentId});
		DataObject result = null;
		if(list != null && list.size()>0){
			result = (DataObject) list.get(0);
			if(result != null){
				// A largest sibling cOrder of 3 gives 4; no siblings, or no rows at all, fall
				// through to 0.
				return result.getInt("cOrder")+1;
			}
		}
		return 0;
	}
	
	//保存表单安全
	private List<DataObject> saveRelateFormSecurity(String mBizId,String formSecurityIds,String formId){
		List<DataObject> secDataList = null;
		DataService dataService = getDataService();
		//先删除原来的
		String hql = "delete from office.document.common.RelateFormSec where templateId = ?";
		// Always clears the template's form security rows first, so blank ids leave it with none.
		dataService.executeDelete(hql, new String[]{mBizId});
		//再保存新增的user集合
		if(formSecurityIds != null && !"".equals(formSecurityIds)){
			secDataList = getSecInfoList(mBizId,formSecurityIds, false,formId);//表单安全控制
		}
		
		return secDataList;
	}

	
	
	//模板权限保存都在此处
	private List<DataObject> getSecInfoList(String mBizId, String allIds,Boolean isForTemplate,String formId) {
		//按分号拆分allIds
		DataObject newObject = null;
		String secInfos = "";
		// allIds must not be null; String.split drops trailing empty parts, so "a:1;b:2;" yields
		// two entries, and ";" alone yields none.
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		if(secInfoIds != null && secInfoIds.length > 0){
			for (int i = 0;i < secInfoIds.length; i++) {
				//强制生成DataObject
				newObject = null;
				if(isForTemplate){
					// Template rows use FlowSecurity and form rows use RelateFormSec; both take
					// the same type and id fields.
					newObject = CommonServiceHelper.createDataObject("office.document.common.FlowSecurity");
				}else{
					newObject = CommonServiceHelper.createDataObject("office.document.common.RelateFormSec");
				}
				
				secInfos = secInfoIds[i];
				
				//获取type和id值，格式为 id:type
				int secType = 1;
				String ids = "";
				// "d1:2" gives id d1 with type 2, while an entry with no colon, such as "u1",
				// defaults to type 1; a non-numeric type throws NumberFormatException.
				if(secInfos.contains(":")){
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				}else{
					ids = secInfos;
				}
				
				newObject.set("type", secType);
				// Types 1 to 3 fill a single id field; any other type outside 1 to 4 stores the
				// type with no id.
				switch(secType){
					case 1:
						newObject.set("userId", ids);
						break;
					case 2:
						newObject.set("depId", ids);
						break;
					case 3:
						newObject.set("roleId", ids);
						break;
					case 4:
						// Type 4 expects a dep,role pair such as "d1,r1:4"; an entry without a
						// comma throws ArrayIndexOutOfBoundsException.
						newObject.set("depId", ids.split(",")[0]);
						newObject.set("roleId", ids.split(",")[1]);
						break;
				}
			    // Template rows are keyed by mBizId, while form rows carry the template id and the
			    // main form id.
			    if(isForTemplate){
			    	newObject.set("mBizId", mBizId);
			    }else{
			    	newObject.set("templateId", mBizId);
			    	newObject.set("formId", formId);
			    }
			    
			    dataList.add(newObject);
			}
		}
		
		return dataList;
	}
	
	public String getPopupSelectDialog002Val() {
		return popupSelectDialog002Val;
	}


	public void setPopupSelectDialog002Val(String popupSelectDialog002Val) {
		this.popupSelectDialog002Val = popupSelectDialog002Val;
	}


	public String getRadioGroup001() {
		return radioGroup001;
	}


	public void setRadioGroup001(String radioGroup001) {
		this.radioGroup001 = radioGroup001;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	/**
	 * A value of "1" turns on the custom process id checks and makes the self-built branch use
	 * input005.
	 */
	public String getRadioGroup004() {
		return radioGroup004;
	}


	public void setRadioGroup004(String radioGroup004) {
		this.radioGroup004 = radioGroup004;
	}


	public String getInput005() {
		return input005;
	}


	public void setInput005(String input005) {
		this.input005 = input005;
	}


	public String getRadioGroup006() {
		return radioGroup006;
	}


	public void setRadioGroup006(String radioGroup006) {
		this.radioGroup006 = radioGroup006;
	}


	public String getRadioGroup101() {
		return radioGroup101;
	}


	public void setRadioGroup101(String radioGroup101) {
		this.radioGroup101 = radioGroup101;
	}


	public String getInput002() {
		return input002;
	}


	public void setInput002(String input002) {
		this.input002 = input002;
	}


	public String getSecurityInfo() {
		return securityInfo;
	}


	public void setSecurityInfo(String securityInfo) {
		this.securityInfo = securityInfo;
	}


	public String getSecurityIds() {
		return securityIds;
	}


	public void setSecurityIds(String securityIds) {
		this.securityIds = securityIds;
	}


	public String getCheckBox001() {
		return checkBox001;
	}


	public void setCheckBox001(String checkBox001) {
		this.checkBox001 = checkBox001;
	}


	public String getFormSecurityIds() {
		return formSecurityIds;
	}


	public void setFormSecurityIds(String formSecurityIds) {
		this.formSecurityIds = formSecurityIds;
	}


	public String getFormSecurityInfo() {
		return formSecurityInfo;
	}


	public void setFormSecurityInfo(String formSecurityInfo) {
		this.formSecurityInfo = formSecurityInfo;
	}


	public String getInput003() {
		return input003;
	}


	public void setInput003(String input003) {
		this.input003 = input003;
	}


	public String getUtilizationSetVal() {
		return utilizationSetVal;
	}


	public void setUtilizationSetVal(String utilizationSetVal) {
		this.utilizationSetVal = utilizationSetVal;
	}


	public String getComboBox001() {
		return comboBox001;
	}


	public void setComboBox001(String comboBox001) {
		this.comboBox001 = comboBox001;
	}


	public String getDateType() {
		return dateType;
	}


	public void setDateType(String dateType) {
		this.dateType = dateType;
	}


	public String getFlowInfoUuid() {
		return flowInfoUuid;
	}


	public void setFlowInfoUuid(String flowInfoUuid) {
		this.flowInfoUuid = flowInfoUuid;
	}


	public String getFlowOrDoc() {
		return flowOrDoc;
	}


	public void setFlowOrDoc(String flowOrDoc) {
		this.flowOrDoc = flowOrDoc;
	}


	public String getFormInfoUuid() {
		return formInfoUuid;
	}


	public void setFormInfoUuid(String formInfoUuid) {
		this.formInfoUuid = formInfoUuid;
	}


	public String getInput001() {
		return input001;
	}


	public void setInput001(String input001) {
		this.input001 = input001;
	}


	public String getQuerySetVal() {
		return querySetVal;
	}


	public void setQuerySetVal(String querySetVal) {
		this.querySetVal = querySetVal;
	}


	public String getInput004() {
		return input004;
	}


	public void setInput004(String input004) {
		this.input004 = input004;
	}


	public String getWordTempId() {
		return wordTempId;
	}


	public void setWordTempId(String wordTempId) {
		this.wordTempId = wordTempId;
	}


	public String getVbaTempId() {
		return vbaTempId;
	}


	public void setVbaTempId(String vbaTempId) {
		this.vbaTempId = vbaTempId;
	}


	public String getTempId() {
		return tempId;
	}


	public void setTempId(String tempId) {
		this.tempId = tempId;
	}


	/**
	 * Parsed with Integer.parseInt on every save, so null or blank fails; "1" and "2" also pick
	 * the formUuid override and the catalog parent.
	 */
	public String getTempCls() {
		return tempCls;
	}


	public void setTempCls(String tempCls) {
		this.tempCls = tempCls;
	}


	public String getStartType() {
		return startType;
	}


	public void setStartType(String startType) {
		this.startType = startType;
	}


	public String getRadioGroup005() {
		return radioGroup005;
	}


	public void setRadioGroup005(String radioGroup005) {
		this.radioGroup005 = radioGroup005;
	}


	/**
	 * Parsed unconditionally into templateStatus, so it must be numeric.
	 */
	public String getRadioGroup002() {
		return radioGroup002;
	}


	public void setRadioGroup002(String radioGroup002) {
		this.radioGroup002 = radioGroup002;
	}


	public String getRadioGroup003() {
		return radioGroup003;
	}


	public void setRadioGroup003(String radioGroup003) {
		this.radioGroup003 = radioGroup003;
	}


	public String getPopupSelectDialog004() {
		return popupSelectDialog004;
	}


	public void setPopupSelectDialog004(String popupSelectDialog004) {
		this.popupSelectDialog004 = popupSelectDialog004;
	}


	public String getPopupSelectDialog001Val() {
		return popupSelectDialog001Val;
	}


	public void setPopupSelectDialog001Val(String popupSelectDialog001Val) {
		this.popupSelectDialog001Val = popupSelectDialog001Val;
	}


	/**
	 * getMBizId and getmBizId further down read and write the same field, so either property
	 * spelling reaches it.
	 */
	public String getMBizId() {
		return mBizId;
	}


	public void setMBizId(String mBizId) {
		this.mBizId = mBizId;
	}

	/**
	 * Drives the uniqueness queries, the self-built process branch and the rename branches, and
	 * must hold an integer.
	 */
	public String getIsFormTemplate() {
		return isFormTemplate;
	}

	public void setIsFormTemplate(String isFormTemplate) {
		this.isFormTemplate = isFormTemplate;
	}

	public String getInputTextArea001() {
		return inputTextArea001;
	}

	public void setInputTextArea001(String inputTextArea001) {
		this.inputTextArea001 = inputTextArea001;
	}

	public String getTempType() {
		return tempType;
	}

	/**
	 * Parsed unconditionally into templateType, so null or blank input fails the save.
	 */
	public void setTempType(String tempType) {
		this.tempType = tempType;
	}

	public String getWordType() {
		return wordType;
	}

	public void setWordType(String wordType) {
		this.wordType = wordType;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getmBizId() {
		return mBizId;
	}

	public void setmBizId(String mBizId) {
		this.mBizId = mBizId;
	}

	/**
	 * Null stores 0, but a blank string fails in Integer.parseInt.
	 */
	public String getRadioGroup0041() {
		return radioGroup0041;
	}

	public void setRadioGroup0041(String radioGroup0041) {
		this.radioGroup0041 = radioGroup0041;
	}

	/**
	 * Returns Object although the field and its setter are String.
	 */
	public Object getPopupSelectDialog0031() {
		return popupSelectDialog0031;
	}

	public void setPopupSelectDialog0031(String popupSelectDialog0031) {
		this.popupSelectDialog0031 = popupSelectDialog0031;
	}

	public Object getRadioGroup0051() {
		return radioGroup0051;
	}

	public void setRadioGroup0051(String radioGroup0051) {
		this.radioGroup0051 = radioGroup0051;
	}

	public Object getConditionValue() {
		return conditionValue;
	}

	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}

	public Object getInput0031a() {
		return input0031a;
	}

	public void setInput0031a(String input0031a) {
		this.input0031a = input0031a;
	}

	public String getIsContainForm() {
		return isContainForm;
	}

	public void setIsContainForm(String isContainForm) {
		this.isContainForm = isContainForm;
	}

	public String getInputTextArea002() {
		return inputTextArea002;
	}

	public void setInputTextArea002(String inputTextArea002) {
		this.inputTextArea002 = inputTextArea002;
	}

	/**
	 * The only Date-typed field; it is stored as the template's dateOut.
	 */
	public Date getInputDate001() {
		return inputDate001;
	}

	public void setInputDate001(Date inputDate001) {
		this.inputDate001 = inputDate001;
	}

	public String getRadioGroup007() {
		return radioGroup007;
	}

	public void setRadioGroup007(String radioGroup007) {
		this.radioGroup007 = radioGroup007;
	}

	/**
	 * When non-blank, its integer value sets mobileform and, for form templates, C_ISCUSTOM on
	 * child rows.
	 */
	public String getComboBox002() {
		return comboBox002;
	}

	public void setComboBox002(String comboBox002) {
		this.comboBox002 = comboBox002;
	}
	
}
