/*
 * Copies, creates and deletes document templates along with the form, flow package, query,
 * utilization and security records tied to them, driven by HTTP request parameters. copyNode
 * clones the template row, then its catalog nodes, form info and XML model (copyFormModel,
 * saveFormXmlContent, saveFormVars2DB), subforms, utilization and query sets, child flow templates
 * (copyFlowTemplate, copyFlow) and security (copyFormSec). Security comes after flows so the
 * old-to-new flow id map already exists. Most copies load a record, detach it, clear its uuid and
 * save it again as a new row. deleteNode gathers ids through listToQueryStr and removes the same
 * kinds of record, while the mobile-form methods share state through session attributes.
 */
package com.gallarel.office.document.common.template.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.dasservice.DASService;
import com.gallarel.engine.foundation.domain.PkgTemplateKeyInfoVO;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.foundation.OperatorModuleDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.helper.FormUtils;
import com.gallarel.form.admin.custom.queryset.action.QueryAction;
import com.gallarel.form.admin.custom.queryset.model.Catalog;
import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.queryset.service.CatalogListService;
import com.gallarel.form.admin.custom.queryset.service.QueryService;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.custom.utilization.model.UtilizationTree;
import com.gallarel.form.admin.custom.utilization.service.UtilizationService;
import com.gallarel.form.admin.custom.utilization.service.UtilizationTreeService;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityContentService;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.form.service.FormContentService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.process.service.ProcessService;
import com.gallarel.form.admin.security.action.ConditionTrans;
import com.gallarel.form.admin.security.action.SecurityUtil;
import com.gallarel.form.admin.security.model.FormSecurityMessage;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.admin.security.service.FormSecScopeItemService;
import com.gallarel.form.admin.security.service.FormSecScopeService;
import com.gallarel.form.admin.security.service.FormSecurityService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.util.FormModelUtils;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.engine.container.ResourceContainer;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.config.MobileFormConverter;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.persistent.MyBatisHelper;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.custom.datasource.action.ImportFormFileConvertDataSourceMapHelper;
import com.gallarel.office.custom.datasource.service.FormVarTreeEditService;
import com.gallarel.servlet.FormPathContent;
import com.gallarel.statistic.admin.foundation.StatisticDao;
import com.gallarel.statistic.admin.model.StatisticsType;
import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.WFTmplException;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.db.PackageTemplateStore;
import com.gallarel.template.storage.db.StoreFactory;
import com.opensymphony.xwork2.ActionContext;

import commonj.sdo.DataObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TemplServiceImpl implements TemplService{
	/**
	 * Resolves catalog nodes by mid and type, adds copied nodes, and builds the dotted full node
	 * paths that this class passes around as entity paths.
	 */
	@Resource
	private CatalogService catalogService;
	@Resource
	private FormInfoService formInfoService;
	@Resource
	private CatalogListService catalogListService;
	/**
	 * Used by copyNode to load and re-add the utilization tree entry referenced by a template's
	 * utilizationId.
	 */
	@Resource
	private UtilizationTreeService utilizationTreeService;
	/**
	 * Used only by saveFormVars2DB to make sure the form's catalog node exists and to write copied
	 * form variables into catalog and entity records.
	 */
	@Resource
	FormVarTreeEditService formVarTreeEditService;
	@Resource
    FormContentService formContentService;
	@Resource
	EntityContentService entityContentService;
	@Resource
    FormSecScopeService formSecScopeService;
	@Resource
    FormSecurityService formSecurityService;
	@Resource
    FormSecScopeItemService scopeItemService;
	
	@Resource
	ProcessService processService;
	
	@Resource
	UtilizationService utilizationService;
	@Resource
	QueryService queryService;
	/**
	 * Entity DAOs injected by bean name; deleteEntity and deleteEntityByAdmin call all three with
	 * the same entity uuid to remove the entity row, its properties and its content.
	 */
	@Resource(name = "entityInfoDao")
    EntityInfoDao entityInfoDao;
	@Resource(name = "entityPropertyDao")
    EntityPropertyDao entityPropertyDao;
	@Resource(name = "entityContentDao")
    EntityContentDao entityContentDao;
	@Resource(name = "formContentDao")
    FormContentDao formContentDao;
	/**
	 * Used by deleteStatistic to remove each statistic diagram listed for a template.
	 */
	@Resource(name = "statisticDao")
	StatisticDao statisticDao;
	/**
	 * Copies the template whose mBizId is the id parameter under parentId as a new template called
	 * name, with a new form mid taken from customId when custom is 1 or generated otherwise. The
	 * work goes top-down: template row, query and utilization tree entries, form catalog node and
	 * FormInfo, form model, contained subforms, utilization and query sets, child flow templates,
	 * security, and last the mobile form when the template has one.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void copyNode(HttpServletRequest request, HttpServletResponse response) {
		DataService dataService = this.getDataService();
	 	DASService dasService = DASAgent.getFormDASService();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		FormModelUtils util = new FormModelUtils();
		// FormValue is used here only as a source of a fresh UUID for the new template's mBizId.
		FormValue formValue = new FormValue();
		String templateId = request.getParameter("id");
		String name = request.getParameter("name");
		String newParentId=request.getParameter("parentId");
	    String desc = request.getParameter("desc");
	    String templateType = request.getParameter("templateType");
	    String custom = request.getParameter("custom");
	    // The source template is looked up by mBizId; escapeLiteral doubles any single quote so
	    // the id stays inside the quoted HQL literal.
	    String getOldTemplate = "from office.document.common.DocTemplateBO where mBizId='" + escapeLiteral(templateId) + "'";
	    DataObject dataObject = (DataObject) dataService.queryObject(getOldTemplate, null);
	    Integer isFormTemplate = dataObject.getInt("isFormTemplate");
	    // When the flag is 2, the record named by this template's parentId is copied instead, so
	    // every field read below, including formUuid, queryId and utilizationId, comes from that
	    // record.
	    if (isFormTemplate == null || isFormTemplate==2) {
	      String getOldTemplateParent = "from office.document.common.DocTemplateBO where mBizId='" + escapeLiteral(dataObject.getString("parentId")) + "'";
	      dataObject = (DataObject) dataService.queryObject(getOldTemplateParent, null);
	    }
	    // Detached so that the set calls below, ending with a new mBizId, produce a new row on
	    // save instead of altering the source template.
	    dataService.detach(dataObject);
	    // The copy goes after its new siblings: max(cOrder) + 1 under newParentId, or 0 when the
	    // folder is empty. For siblings with orders 0, 1 and 4 the copy gets 5. The cast expects
	    // the query to return an Integer.
	    String getOrderHql = "select max(cOrder) from office.document.common.DocTemplateBO where parentId = '" + escapeLiteral(newParentId) + "'";
	    Object maxOrder = dataService.queryValue(getOrderHql, null);
	    if (maxOrder == null) {
	      dataObject.set("cOrder", Integer.valueOf(0));
	    }else{
	    	dataObject.set("cOrder",Integer.valueOf(((Integer)maxOrder).intValue() + 1));
	    }
	    
	    // The list is shared through ResourceContainer; for template type 3 the new form mid is
	    // added and the list written back, in both the custom and the generated branch.
	    List basicFormIds = ResourceContainer.getBasicFormIds();
	    String oldFormMid = dataObject.getString("formUuid");
	    String thisMid="";
	    // thisMid is the new form mid that every copied record below is tied to; custom = 1 means
	    // the caller chose it and passed it in customId.
	    if (("1").equals(custom)){
	    	String customId = request.getParameter("customId");
	    	thisMid =customId;
	    	if ("3".equals(templateType)){    		
	    		basicFormIds.add(customId);   
	    		ResourceContainer.setBasicFormIds(basicFormIds);
	    	}
	    }else{
	    	thisMid =FormUtils.getNewFormMid();
	    	if ("3".equals(templateType)){    		
	    		basicFormIds.add(thisMid);  
	    		ResourceContainer.setBasicFormIds(basicFormIds);
	    	}	    	
	    }
	    String tenantId = CommonUtil.getCurTenantId();
	    String queryId = dataObject.getString("queryId");
	    String newQueryId = "";
	    // An empty queryId leaves newQueryId empty, and that empty value is then stored on the new
	    // template.
	    if(queryId == null || "".equals(queryId)){
	    	
	    }else{
			// The query catalog entry is detached and re-added with a cleared uuid; its id and
			// name stay the source name and it is bound to the current tenant and the new form
			// mid. newQueryId is read back from the catalog after addCode, since the uuid was
			// cleared just before.
			Catalog catalog = catalogListService.getCodeById(queryId);
			dasService.detach(catalog);
			String queryName = catalog.getName();
			String newQueryName =queryName;
			catalog.setUuid(null);
			catalog.setId(newQueryName);
			catalog.setName(newQueryName);
			catalog.setTenantId(tenantId);
			catalog.setFormId(thisMid);
		 	catalogListService.addCode(catalog);
		 	newQueryId = catalog.getUuid();
	    }
	    
		String utilizationId = dataObject.getString("utilizationId");
		String newUtilizationId = "";
		// Same pattern as the query catalog: an empty utilizationId leaves the new template
		// without one, otherwise the tree entry is re-added for the new form mid and its uuid read
		// back.
		if(utilizationId ==null || "".equals(utilizationId)){
			
		}else{
			UtilizationTree utilizationTree = utilizationTreeService.getCodeById(utilizationId);
			dasService.detach(utilizationTree);
			String utilizationName = utilizationTree.getName();
			String newutilizationName =utilizationName;
			utilizationTree.setUuid(null);
			utilizationTree.setId(newutilizationName);
			utilizationTree.setName(newutilizationName);
			utilizationTree.setTenantId(tenantId);
			utilizationTree.setFormId(thisMid);
		 	utilizationTreeService.addCode(utilizationTree);
		 	newUtilizationId = utilizationTree.getUuid();
		}
		// The source ids are kept before being overwritten because the utilization and query loops
		// below look up the source sets by them.
		String oldQueryId = dataObject.getString("queryId");
		String oldUtilizationId = dataObject.getString("utilizationId");
		dataObject.setString("queryId",newQueryId);
		dataObject.setString("utilizationId",newUtilizationId);
	    // From here on dataObject is the new template; later steps read its new mBizId to link
	    // subform relations, utilizations, queries and flow templates to it.
	    dataObject.setString("templateName", name);
	    dataObject.setString("templateDesc", desc);
	    dataObject.set("formUuid",thisMid);
	    dataObject.setString("parentId", newParentId);
	    dataObject.setString("mBizId", formValue.getUUID());
	    dataService.save(dataObject);

	    // The source form's catalog node, looked up by mid with type 14 in the current tenant, is
	    // cloned under newParentId with the new name and mid.
	    CatalogInfo oldFormCatalog = this.catalogService.getComponentByDid(oldFormMid, 14, tenantId);

	    dasService.detach(oldFormCatalog);
	    oldFormCatalog.setUuid(null);
	    oldFormCatalog.setName(name);
	    oldFormCatalog.setMid(thisMid);
	    oldFormCatalog.setParentUuid(newParentId);
	    oldFormCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
	    oldFormCatalog.setCreatedUser(CommonUtil.getCurUser());

	    // addComponent must run before oldFormCatalog.getUuid() is read for the new FormInfo's
	    // node uuid; the uuid was cleared above, so reading it earlier would leave the form
	    // without a node.
	    this.catalogService.addComponent(oldFormCatalog, newParentId);
	    // mid is read from the template named by templateId itself, so when the copy was
	    // redirected to the parent template it can differ from oldFormMid. The nested max(version)
	    // picks the newest FormInfo: for versions 1, 2 and 3 of a mid it returns the uuid of
	    // version 3.
	    String getMidHql = "select formUuid from office.document.common.DocTemplateBO where mBizId='" + escapeLiteral(templateId) + "'";
	    String mid = (String) dataService.queryValue(getMidHql, null);
	    String getFormUuidByMBizIdHql = "select uuid from FormInfo where mid='" + escapeLiteral(mid) + "' and version= (select max(version) from FormInfo where mid='" + escapeLiteral(mid)+"')";
	    String oldFormUuid = (String) dataService.queryValue(getFormUuidByMBizIdHql, null);
	    // newFormInfo and oldFormInfo are the same detached object, so once uuid and ftid are
	    // cleared the source form's values are only reachable through the variables saved earlier,
	    // such as oldFormUuid.
	    FormInfo oldFormInfo = this.formInfoService.getFormInfoByUuid(oldFormUuid);
	    dasService.detach(oldFormInfo);
	    FormInfo newFormInfo = oldFormInfo;
	    newFormInfo.setUuid(null);
	    newFormInfo.setMid(thisMid);
	    newFormInfo.setName(name);
	    newFormInfo.setCreatedUser(CommonUtil.getCurUser());
	    newFormInfo.setCreatedDate(new Timestamp(new Date().getTime()));
	    newFormInfo.setFtid(null);

	    newFormInfo.setNodeUuid(oldFormCatalog.getUuid());
	    

	    // Saved and flushed through the module DAO session straight away, because copyFormModel
	    // stamps newFormInfo.getUuid() into the model and the stored XML content.
	    this.getModuleDao().getSession().save(newFormInfo);
	    this.getModuleDao().getSession().flush();
	    // entity is the full catalog path of the new form node; the source model is read by its
	    // uuid and copied as a computer form, which also writes its form variables to the database
	    // through saveFormVars2DB.
	    String entity = this.catalogService.getNodeFullPath(newParentId, thisMid);
	    FormModel oldModel = this.formInfoService.getFormModelByFormTmplId(oldFormUuid, entity);
	    FormModel newModel = copyFormModel(oldModel, newFormInfo, entity, "computer",request,response);
	    
	    //subForm
	    String isContainChildForm = dataObject.getString("isContainChildForm");
	    // Subforms are the FormInfo rows that office.flow.FormRelation ties to the source
	    // templateId; each gets a new mid, a copied catalog node, a FormInfo with state 0, a
	    // model, security, and a FormRelation row pointing from the new template to the new
	    // subform uuid.
	    if("true".equals(isContainChildForm)){
	    	String getContainFormHql = "from FormInfo where uuid in(select formUUID from office.flow.FormRelation where templateId='"+escapeLiteral(templateId)+"')";
	    	List<FormInfo> containFormList = dataService.queryList(getContainFormHql, null);
	    	for(FormInfo containForm:containFormList){
	    		String containFormNewMid= FormUtils.getNewFormMid();
	    		String oldContainFormMid = containForm.getMid();
		    	CatalogInfo oldContainFormCatalog = this.catalogService.getComponentByDid(oldContainFormMid, 14, tenantId);

	    	    dasService.detach(oldContainFormCatalog);
	    	    oldContainFormCatalog.setUuid(null);
	    	    oldContainFormCatalog.setName(oldContainFormCatalog.getName());
	    	    oldContainFormCatalog.setMid(containFormNewMid);
	    	    oldContainFormCatalog.setParentUuid(newParentId);
	    	    oldContainFormCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
	    	    oldContainFormCatalog.setCreatedUser(CommonUtil.getCurUser());

	    	    this.catalogService.addComponent(oldContainFormCatalog, newParentId);
	    	    
	    	    dasService.detach(containForm);
		    	// containFormUuid must be read before setUuid(null), because the source model and
		    	// security are later looked up with it.
		    	String containFormUuid = containForm.getUuid(); 	
		   	    FormInfo newContainFormInfo = containForm;
		   	    newContainFormInfo.setUuid(null);
		   	    newContainFormInfo.setMid(containFormNewMid);
		   	    newContainFormInfo.setName(containForm.getName());
		   	    newContainFormInfo.setCreatedUser(CommonUtil.getCurUser());
		   	    newContainFormInfo.setCreatedDate(new Timestamp(new Date().getTime()));
		   	    newContainFormInfo.setFtid(null);
		   	    // Copied subforms start at state 0, as the mobile copy does; the main form copy
		   	    // above keeps the source state.
		   	    newContainFormInfo.setState(0);
		   	    newContainFormInfo.setNodeUuid(oldContainFormCatalog.getUuid());

		   	    this.getModuleDao().getSession().save(newContainFormInfo);
		   	    this.getModuleDao().getSession().flush();
		   	    String containFormEntity = this.catalogService.getNodeFullPath(newParentId, containFormNewMid);
		   	    FormModel oldContainModel = this.formInfoService.getFormModelByFormTmplId(containFormUuid, containFormEntity);
		   	    FormModel newContainModel = copyFormModel(oldContainModel, newContainFormInfo, containFormEntity, "computer",request,response);
		   	    
		   	    // Subform security is copied with no flow id map, so pdId values on its scope
		   	    // items keep their source flow ids.
		   	    copyFormSec(containFormUuid,newContainFormInfo.getUuid(),oldContainFormMid,containFormNewMid,null);
		   	    
	    		DataObject formRelation = DataObjectHelper.getDataObjectOfEntity("office.flow.FormRelation");
	    		formRelation.setString("templateId", dataObject.getString("mBizId"));
	    		formRelation.setString("formUUID", newContainFormInfo.getUuid());
	    		    		    
	    		dataService.save(formRelation);
	    	}
	    }
	    List<Utilization> utilizationlist = null;
	    if(oldUtilizationId == null || "".equals(oldUtilizationId)){
	    	// With no utilizationId on the source, the utilization sets are looked up by the
	    	// template id instead.
	    	oldUtilizationId = templateId;
	    }
	    utilizationlist = this.utilizationService.getAllList(oldUtilizationId);	   
	    Iterator iter = utilizationlist.iterator();
	    while (iter.hasNext()) {
	    	
	    	String uuid="";
	    	
		    // Each source utilization is detached and given a fresh uuid from the service before
		    // any options are saved, so the option rows written by saveUtilizationOption already
		    // point to the uuid the utilization is added with.
		    Utilization utilization = (Utilization) iter.next();
		    uuid = utilization.getUuid();
		    dasService.detach(utilization);
		    uuid = this.utilizationService.getUUID();

		    utilization.setName(utilization.getName());
		    // Display, sort and condition strings carry the old form mid inside field references,
		    // and replaceStr swaps it for thisMid. When the JSON option lists are re-saved, type 1
		    // goes with displayItemsVal and type 2 with mobileDisplayItemsVal.
		    utilization.setDisplayItems(util.replaceStr(utilization.getDisplayItems(),oldFormMid,thisMid));
		    String displayItemsVal = utilization.getDisplayItemsVal();
		    if(displayItemsVal!=null && displayItemsVal.trim().length()>0){			    
				JSONArray jsonArray = saveUtilizationOption(displayItemsVal,uuid,oldFormMid,thisMid,1);
			    if(jsonArray!=null){
			    	utilization.setDisplayItemsVal(jsonArray.toString());
			    }
		    }		    	    
		    utilization.setMobileDisplayItems(util.replaceStr(utilization.getMobileDisplayItems(),oldFormMid,thisMid));
		    String mobileDisplayItemsVal = utilization.getMobileDisplayItemsVal();
		    if(mobileDisplayItemsVal!=null && mobileDisplayItemsVal.trim().length()>0){			    
				JSONArray jsonArray = saveUtilizationOption(mobileDisplayItemsVal,uuid,oldFormMid,thisMid,2);
			    if(jsonArray!=null){
			    	utilization.setMobileDisplayItemsVal(jsonArray.toString());
			    }
		    }		    
		    utilization.setSortSet(util.replaceStr(utilization.getSortSet(),oldFormMid,thisMid));
		    utilization.setSortSetVal(util.replaceStr(utilization.getSortSetVal(),oldFormMid,thisMid));		    	    
		    utilization.setSysQueryConditionVal(util.replaceStr(utilization.getSysQueryConditionVal(),oldFormMid,thisMid));
		    utilization.setSysSeniorConditionVal(util.replaceStr(utilization.getSysSeniorConditionVal(),oldFormMid,thisMid));
		    // Add and edit targets point to the new form, their power fields are cleared, and
		    // catalogId links the utilization to the new template's mBizId.
		    utilization.setAdd(thisMid);
		    utilization.setAddPower(null);
		    utilization.setEdit(thisMid);
		    utilization.setEditPower(null);
		    utilization.setFormId(thisMid);
		    utilization.setUuid(uuid);
		    utilization.setLastEdit(new Timestamp(new Date().getTime()));
	        utilization.setCatalogId(dataObject.getString("mBizId"));
			this.utilizationService.addCode(utilization);
		}	    
	    
	    List<QuerySetInfo> lists = null;
	    if(oldQueryId == null || "".equals(oldQueryId)){
	    	oldQueryId =templateId;
	    }
	    // Query sets follow the utilization pattern: looked up by the old query id or the template
	    // id, given new uuids, mid references rewritten, options re-saved with types 1 and 2,
	    // power cleared and catalogId set to the new template.
	    lists = this.queryService.getAllList(oldQueryId);
	    Iterator queryIter = lists.iterator();
	    
	    while(queryIter.hasNext()){
	    	String uuid ="";
	    	QuerySetInfo querySetInfo = (QuerySetInfo) queryIter.next();
	    	uuid = querySetInfo.getUuid();
    	    dasService.detach(querySetInfo);
    	    uuid = this.queryService.getUUID();
    	    
    	    querySetInfo.setQueryName(querySetInfo.getQueryName());
    	    querySetInfo.setShowListName(util.replaceStr(querySetInfo.getShowListName(),oldFormMid,thisMid));
    	   
    	    String showListVal = querySetInfo.getShowListVal();
    	    if(showListVal!=null && showListVal.trim().length()>0){    	    	
    	    	JSONArray jsonArray = saveQueryOption(showListVal,uuid,oldFormMid,thisMid,1);
    		    if(jsonArray!=null){
    		    	querySetInfo.setShowListVal(jsonArray.toString());
    		    }
    	    }
    	    
    	    querySetInfo.setShowMobileListName(util.replaceStr(querySetInfo.getShowMobileListName(),oldFormMid,thisMid));
		    String mobileDisplayItemsVal = querySetInfo.getShowMobileListVal();
		    if(mobileDisplayItemsVal!=null && mobileDisplayItemsVal.trim().length()>0){			    
				JSONArray jsonArray = saveQueryOption(mobileDisplayItemsVal,uuid,oldFormMid,thisMid,2);
			    if(jsonArray!=null){
			    	querySetInfo.setShowMobileListVal(jsonArray.toString());
			    }
		    }
    	    
    	    querySetInfo.setSortName(util.replaceStr(querySetInfo.getSortName(),oldFormMid,thisMid));
    	    querySetInfo.setSortContent(util.replaceStr(querySetInfo.getSortContent(),oldFormMid,thisMid));
    	    querySetInfo.setSysQuerConditionVal(util.replaceStr(querySetInfo.getSysQuerConditionVal(),oldFormMid,thisMid));
    	    querySetInfo.setUserInputConditionVal(util.replaceStr(querySetInfo.getUserInputConditionVal(),oldFormMid,thisMid));
    	    querySetInfo.setSysSeniorConditionVal(util.replaceStr(querySetInfo.getSysSeniorConditionVal(),oldFormMid,thisMid));
    	    
    	    querySetInfo.setPower(null);
    	    querySetInfo.setFormId(thisMid);
    	    querySetInfo.setUuid(uuid);
    	    querySetInfo.setCatalogId(dataObject.getString("mBizId"));
    	    this.queryService.addCode(querySetInfo);
	    }

 
	    // Flow templates are copied before security because copyFormSec needs the returned map
	    // from old flow mid to new flow mid to rewrite pdId on scope items.
	    Map<String, String> pdidMap = this.copyFlowTemplate(templateId, dataObject.getString("mBizId"), oldFormUuid, newFormInfo.getMid() ,newFormInfo.getUuid(), newParentId, request);
	    
	    copyFormSec(oldFormUuid,newFormInfo.getUuid(),mid,thisMid,pdidMap);
	    // 复制移动表单
	    int mobileform = dataObject.getInt("mobileform");
	    // A mobileform flag of 2 copies the mobile form found by the source mid plus _mobile, but
	    // only when a type 14 catalog row with that mid exists. It goes into newParentId with a
	    // name suffix, mid thisMid_mobile and state 0, and passes through copyFormModel like the
	    // desktop form.
	    if(mobileform==2){
		    String oldMobileFormId = oldFormMid+"_mobile";
		    String mUuid = (String) dataService.querySqlValue("select M_UUID from mf_tmpl_catalog where M_MID = '"+escapeLiteral(oldMobileFormId)+"' and M_TYPE = 14", null, null);
			if(mUuid ==null || mUuid.trim().length()<=0){
			}else{
				CatalogInfo oldMobileFormCatalog = this.catalogService.getComponentByDid(oldMobileFormId, 14, tenantId);
		 	    dasService.detach(oldMobileFormCatalog);
		 	    oldMobileFormCatalog.setUuid(null);
		 	    oldMobileFormCatalog.setName(name+"(移动表单)");
		 	    oldMobileFormCatalog.setMid(thisMid+"_mobile");
		 	    oldMobileFormCatalog.setParentUuid(newParentId);
		 	    oldMobileFormCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
		 	    oldMobileFormCatalog.setCreatedUser(CommonUtil.getCurUser());
		 	    this.catalogService.addComponent(oldMobileFormCatalog, oldMobileFormCatalog.getParentUuid());
		 	    // This lookup filters by mid alone, with no version condition.
		 	    String formUuid =(String) dataService.queryValue("select uuid from FormInfo where mid = '"+escapeLiteral(oldMobileFormId)+"'",null);
		 	    FormInfo oldMobileFormInfo = this.formInfoService.getFormInfoByUuid(formUuid);
		 	    dasService.detach(oldMobileFormInfo);
		 	    FormInfo newMobileFormInfo = oldMobileFormInfo;
		 	    newMobileFormInfo.setUuid(null);
		 	    newMobileFormInfo.setMid(thisMid+"_mobile");
		 	    newMobileFormInfo.setName(name+"(移动表单)");
		 	    newMobileFormInfo.setCreatedUser(CommonUtil.getCurUser());
		 	    newMobileFormInfo.setCreatedDate(new Timestamp(new Date().getTime()));
		 	    newMobileFormInfo.setFtid(null);
		 	    newMobileFormInfo.setNodeUuid(oldMobileFormCatalog.getUuid());
		 	    newMobileFormInfo.setState(0);
		 	    this.getModuleDao().getSession().save(newMobileFormInfo);
		 	    this.getModuleDao().getSession().flush();
		 	    String mobileEntity = this.catalogService.getNodeFullPath(newParentId, thisMid+"_mobile");
		 	    FormModel oldMobileModel = this.formInfoService.getFormModelByFormTmplId(formUuid, mobileEntity);
		 	    FormModel newMobileModel = copyFormModel(oldMobileModel, newMobileFormInfo, mobileEntity, "computer",request,response);
			}
	    }
	 
	}
    
	/**
	 * 复制流程
	 * @param parentTemplateId 
	 * @param parentId
	 * @param oldFormUuid
	 * @param newFormId
	 * @param newFormUuid
	 * @param newParentId
	 * @param request
	 */
	private Map<String, String> copyFlowTemplate(String parentTemplateId,String parentId,String oldFormUuid, String newFormId,String newFormUuid,String newParentId,HttpServletRequest request) {
		// Copies every child template of parentTemplateId, in cOrder order, under the new template
		// parentId and returns a map from each old flowUuid to its new flow mid. Each copy gets a
		// new mBizId, the new form mid, empty security fields and templateStatus 0; copyFlow then
		// copies its catalog entry and package.
		Map<String, String> map = new HashMap<String, String>();
		DataService dataService = this.getDataService();
	 	DASService dasService = DASAgent.getFormDASService();
	 	String tenantId = CommonUtil.getCurTenantId();
	 	FormValue formValue = new FormValue();
	 	String getFlowTemplateHql = "from office.document.common.DocTemplateBO where parentId='"+escapeLiteral(parentTemplateId)+"' order by cOrder";
	    int startNum=0;
	    List<DataObject> flowTemplates = dataService.queryList(getFlowTemplateHql, null);
	    // Catalog indexes continue from the current maximum: with max(index) 10 and three child
	    // flows the copies get 11, 12 and 13, since startNum stays 0. The unboxing cast expects
	    // the query to return a value.
	    String getIndexHql = "select max(index) from office.common.selectother.CatalogBO";
	    int index = (Integer) dataService.queryValue(getIndexHql, null);
	    for(DataObject dataObject : flowTemplates){
	        index+=1;
	        int maxIndex = startNum+index;
	       	String oldDataObjectId = dataObject.getString("mBizId");
	        dataService.detach(dataObject);
	        dataObject.set("mBizId", formValue.getUUID());
	        dataObject.setString("formUuid", newFormId);

	        // With custom = 1 the caller supplies flowNameAndStr, a JSON array of objects with
	        // templateId, flowId and flowName; the entry whose templateId matches this child's
	        // source mBizId gives the new flow mid and name. If none matches, thisMid stays empty.
	        String custom = request.getParameter("custom");	        

	        String thisMid="";
	        if (("1").equals(custom)){
	        	String flowNameAndStr= request.getParameter("flowNameAndStr");
				JSONArray jsonArr=JSONArray.fromObject(flowNameAndStr);
				Iterator<Object> it=jsonArr.iterator();
				while(it.hasNext()){
					JSONObject obj=(JSONObject)it.next();
					String oldTemplateId=(String)obj.get("templateId");
					if(oldTemplateId.equals(oldDataObjectId)){
						String flowId=(String)obj.get("flowId");
						thisMid =flowId;
						String flowName=(String)obj.get("flowName");
						dataObject.setString("templateName", flowName);
						
					}
				}             	
	        }else{	        
	        	// Otherwise a new flow mid is generated and a fixed suffix is appended to the
	        	// template name.
	        	thisMid =FormUtils.getNewFlowMid();
	        	dataObject.setString("templateName", dataObject.getString("templateName") + "(复制)");
	        }
	        String oldFlowMid = dataObject.getString("flowUuid");
	        dataObject.setString("flowUuid",thisMid);
	        dataObject.setString("securityInfo", "");
	        dataObject.setString("securityIds", "");
	        dataObject.setInt("templateStatus", 0);
	        
	        // Keyed by the source flow mid; two children with the same flowUuid leave only the
	        // later mapping.
	        map.put(oldFlowMid,thisMid);
	        
	        dataObject.setString("parentId", parentId);
	        String oldFormAndFlowTitle=dataObject.getString("formAndFlowTitle");
	        // The title formula refers to form fields; it is turned into text against the source
	        // form model and back into values against the new form model so the references point
	        // at the new form.
	        if(oldFormAndFlowTitle!=null && !"".equals(oldFormAndFlowTitle)){
	        	String oldModulePath = FormPathContent.getInstance().getEntityFromPath(oldFormUuid);
	        	FormModel oldModel = this.formInfoService.getFormModelByFormTmplId(oldFormUuid, oldModulePath);
	            String formulaSet = ConditionTrans.convertValueToText(oldFormAndFlowTitle,oldModel);
	            String modulePath = FormPathContent.getInstance().getEntityFromPath(newFormUuid);
	            FormModel newModel = this.formInfoService.getFormModelByFormTmplId(newFormUuid, modulePath);
	            String formAndFlowTitle = ConditionTrans.convertTextToValue(formulaSet,newModel);
	            dataObject.setString("formAndFlowTitle", formAndFlowTitle);
	        }
	        dataService.save(dataObject);
	        
	        
	        //复制流程分类
	        String newFlowName = dataObject.getString("templateName");
	        // operation is null here, so copyFlow names the catalog entry with newFlowName, the
	        // template name saved above.
	        this.copyFlow(dasService, tenantId, oldFlowMid, thisMid, newParentId, request, null, newFlowName, maxIndex);
	    }
	    return map;
	}
	
	/**
	 * 复制流程
	 * @param dasService
	 * @param tenantId
	 * @param oldFlowMid
	 * @param thisMid
	 * @param newParentId
	 * @param request
	 * @param operation 
	 */
	private void copyFlow(DASService dasService, String tenantId, String oldFlowMid,
			String thisMid, String newParentId, HttpServletRequest request, String operation, String newFlowName, int maxIndex) {
		// Copies a flow's catalog entry of type 17 and its newest package template to the new flow
		// mid thisMid. With no catalog entry for oldFlowMid the method returns and nothing is
		// copied.
		CatalogInfo oldFlowCatalog = this.catalogService.getComponentByDid(oldFlowMid, 17, tenantId);
    	if (oldFlowCatalog==null){
    		return;
    	}
    	dasService.detach(oldFlowCatalog);
    	oldFlowCatalog.setUuid(null);
    	// copyByList, passed by copyTemplate, takes the name from the request; copyFlowTemplate
    	// passes newFlowName instead.
    	if (operation != null && operation.equals("copyByList")) {
            oldFlowCatalog.setName(request.getParameter("name"));
    	} else {    		
    		oldFlowCatalog.setName(newFlowName);
    	}
    	oldFlowCatalog.setIndex(maxIndex);
    	oldFlowCatalog.setMid(thisMid);
        oldFlowCatalog.setParentUuid(newParentId);
	    oldFlowCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
	    oldFlowCatalog.setCreatedUser(CommonUtil.getCurUser());

	    this.catalogService.addCatalog(oldFlowCatalog);
	    
	    MFExecutionService mfExecutionService=getMFExecutionService(request);
	    String filter = "";
		// Raw SQL filter: packages whose PACKAGE_DID is the old flow mid, leaving out those whose
		// SUBSTR(package_tid,0,2) equals c_; the sort puts the newest PH_CREATED first.
		filter = " (PACKAGE_DID='" + escapeLiteral(oldFlowMid) + "' and (package_tid not in (select package_tid from wf_tmpl_package where SUBSTR(package_tid,0,2) = 'c_' ))) ";

		String sortFilter = " ORDER BY PH_CREATED DESC ";
	
		List<PkgTemplateKeyInfoVO> pkgTemplatesList = this.processService.queryPkgTemplates(filter,sortFilter,mfExecutionService);
		// The counter stops the loop after one pass, so only the newest matching package is
		// copied.
		int i=0;
		for(PkgTemplateKeyInfoVO pkgTemplateKeyInfoVO:pkgTemplatesList){	
			if (i==1){
				break;
			}
			// The package is reset as a new revision by the current user: pkgTID is cleared before
			// the upload, the id becomes thisMid and a suffix goes on the name. Only copyByList
			// resets the version to 1.0.
			WorkflowPackage pkg = mfExecutionService.getTemplateService().getPkgTemplate(pkgTemplateKeyInfoVO.getPkgTid());
			pkg.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
			MFUser user = mfExecutionService.getMFUser();
			
			pkg.setSubmitUserId(user.getUserId());
			pkg.setSubmitUserName(user.getUserName());
			pkg.setSubmitTime(new Timestamp(System.currentTimeMillis()));
			pkg.setPkgTID(null);
			pkg.setId(thisMid);
			pkg.setName(pkg.getName() + "(复制)");	
			if(operation != null && operation.equals("copyByList")) {
				pkg.getRedefinableHeader().setVersion("1.0");
			}
			pkg.setStatus(1);
			pkg.setOwner(user.getUserId());
			
		    pkg.getRedefinableHeader().setAuthor(user.getUserName());
			pkg.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
			pkg.setPublicationStatus(PublicationStatus.UNDER_REVISION.toString());
			// Only the first process from the package's map has its validity dates, PTID, id and
			// name reset; with several processes, HashMap iteration order decides which one that
			// is.
			HashMap processes = pkg.getWorkflowProcesses();
			WorkflowProcess process =((WorkflowProcess)processes.values().iterator().next());
			//copy 之后，时间置空
			process.getProcessHeader().setValidFrom(null);
			process.getProcessHeader().setValidTo(null);
			
			process.setPTID(null);
			process.setId(thisMid);
			process.setName(process.getName() + "(复制)");
			process.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);	
			// A WFTmplException from the store is rethrown unchecked, which aborts the whole copy.
			Connection conn = null;
			//入库
			PackageTemplateStore store = StoreFactory.getTemplateStore(); 
			try {
				conn = DBHelper.getConnection();
				store.uploadTemplate(pkg,mfExecutionService.getMFUser().getUserId(),conn);
			} catch (WFTmplException e) {
				throw new RuntimeException(e);
			}
			i++;
		}
	}
	
	/**
	 * @param oldFormUuid
	 * @param newFormUuid
	 * @param oldMid 
	 * @param newMid
	 * @param pdidMap 
	 */
	private void copyFormSec(String oldFormUuid,String newFormUuid,String oldMid,String newMid,Map pdidMap) {
		
		// Copies every security scope of the old form to the new form, then under each new scope
		// the old scope's items and security messages. Reads use the old form's store type and
		// writes the new form's. pdidMap, when given, maps old flow mids to new ones for each
		// item's pdId; an id missing from the map becomes null.
		DASService dasService = DASAgent.getFormDASService();
		FormModelUtils util = new FormModelUtils();
		SecFileInfo secFileInfo = new SecFileInfo(); 
		secFileInfo.setFormId(oldFormUuid);
	    String oldModulePath = FormPathContent.getInstance().getEntityFromPath(oldFormUuid);
	    Integer storeType = this.formInfoService.getStoreTypeByUuid(oldFormUuid);
	    List<FormSecurityScope> scopes = this.formSecScopeService.getSecScopeListByFid(secFileInfo,storeType);
		for (FormSecurityScope scope : scopes) {
			// The old scope uuid is kept because, after the scope is detached and its uuid
			// cleared, it is still needed to find the old items and messages; both lookups pass it
			// through SecFileInfo's scope name field.
			String oldScopeUuid = scope.getUuid();
			dasService.detach(scope);
			SecFileInfo newSecFileInfo = new SecFileInfo(); 
			newSecFileInfo.setFormId(newFormUuid);
		    String modulePath = FormPathContent.getInstance().getEntityFromPath(newFormUuid);
		    newSecFileInfo.setModulePath(modulePath);
		    newSecFileInfo.setScopeName(scope.getName());
		    SecurityUtil.restPublish(this.formInfoService,newFormUuid, modulePath);
		    Integer newFormStoreType = this.formInfoService.getStoreTypeByUuid(newFormUuid);
			scope.setUuid(null);
			scope.setFormUuid(newFormUuid);
			// scopeUuid is the new scope's uuid returned by saveSecScopeBasic; every item and
			// message copied below is attached to it.
			String scopeUuid = this.formSecScopeService.saveSecScopeBasic(scope, newSecFileInfo,newFormStoreType);
			
			SecFileInfo secChildFileInfo = new SecFileInfo(); 
			secChildFileInfo.setFormId(oldFormUuid);
			secChildFileInfo.setScopeName(oldScopeUuid);
			List<FormSecurityScopeItem> scopeItems = scopeItemService.getSecScopeItemsBySUuid(secChildFileInfo,storeType);
			for (FormSecurityScopeItem formSecurityScopeItem : scopeItems) {
				dasService.detach(formSecurityScopeItem);
				SecFileInfo secChildCopyFileInfo = new SecFileInfo(); 
				secChildCopyFileInfo.setFormId(newFormUuid);
				secChildCopyFileInfo.setModulePath(modulePath);
				secChildCopyFileInfo.setScopeName(formSecurityScopeItem.getScopeUuid());
			    SecurityUtil.restPublish(this.formInfoService,newFormUuid, modulePath);
			    formSecurityScopeItem.setUuid(null);
			    formSecurityScopeItem.setScopeUuid(scopeUuid);
				// Only non-blank pdIds are remapped, and only when a map was passed.
				if(pdidMap!=null && formSecurityScopeItem.getPdId()!=null && formSecurityScopeItem.getPdId().trim().length()>0){
					String newPdid = (String) pdidMap.get(formSecurityScopeItem.getPdId());
					formSecurityScopeItem.setPdId(newPdid);
				}
				this.scopeItemService.addSecScopeItem(formSecurityScopeItem, secChildCopyFileInfo, newFormStoreType);
			}
			
			SecFileInfo oldSecInfo = new SecFileInfo();
		 	oldSecInfo.setFormId(oldFormUuid);
		 	oldSecInfo.setScopeName(oldScopeUuid);
		 	List<FormSecurityMessage> securityList = formSecurityService.getSecurityList(oldSecInfo);
		 	if(securityList!=null && securityList.size()>0){
		 		for (FormSecurityMessage formSecurityMessage : securityList) {
					dasService.detach(formSecurityMessage);
					formSecurityMessage.setUuid(null);
					formSecurityMessage.setFormUuid(newFormUuid);
					formSecurityMessage.setScopeUuid(scopeUuid);
					// componentId values embed the form mid; replacing oldMid with newMid makes
					// them name the new form's components.
					String componentId = formSecurityMessage.getComponentId();
					if (componentId != null && componentId.trim().length()>0){
						formSecurityMessage.setComponentId(util.replaceStr(componentId,oldMid,newMid));
					}
					String controlSet = formSecurityMessage.getControlSet();
					// controlSet conditions go through the same text round trip as flow titles:
					// values to text on the old model, then text to values on the new one. Both
					// models are reloaded for each message that has a controlSet.
					if (controlSet != null && !controlSet.isEmpty()){
						FormModel oldModel = this.formInfoService.getFormModelByFormTmplId(oldFormUuid, oldModulePath);
			            String formulaSet = ConditionTrans.convertValueToText(controlSet,oldModel);
			            FormModel newModel = this.formInfoService.getFormModelByFormTmplId(newFormUuid, modulePath);
			            String conditionVal = ConditionTrans.convertTextToValue(formulaSet,newModel);
			            formSecurityMessage.setControlSet(conditionVal);
					}
				}
		 		// All messages of the scope are saved in one call after they were rewritten in
		 		// place.
		 		SecurityUtil.restPublish(this.formInfoService,newFormUuid, modulePath);
				SecFileInfo secInfo = new SecFileInfo();
				secInfo.setFormId(newFormUuid);
				secInfo.setScopeName(scopeUuid);
				secInfo.setModulePath(modulePath);
				this.formSecurityService.saveSecurityList(securityList, secInfo,newFormStoreType);
		 	}
 
		}
	}

    /**
     * Clones oldModel into a new model stamped with newFormInfo's uuid (as ftid and formTId), mid
     * and name, stores it as form XML content and, for formType computer, writes its variables to
     * the database. Returns the new model.
     */
    private FormModel copyFormModel(FormModel oldModel, FormInfo newFormInfo, String entity, String formType, HttpServletRequest request, HttpServletResponse response)
    {
      // Data source conversion works on base mids, so a _mobile suffix is removed from both: for
      // f1_mobile and f2_mobile the conversion sees f1 and f2. replace removes every occurrence,
      // not only the trailing one.
      String oldMid = oldModel.getId();
      if (oldMid.endsWith("_mobile")) {
        oldMid = oldMid.replace("_mobile", "");
      }
      String newMid = newFormInfo.getMid();
      if (newMid.endsWith("_mobile")) {
    	  newMid = newMid.replace("_mobile", "");
        }
      FormContentHelper helper = new FormContentHelper();

      FormModel newModel = helper.cloneFormModel(oldModel);
      newModel.setFtid(newFormInfo.getUuid());
      newModel.setFormTId(newFormInfo.getUuid());
      newModel.setId(newFormInfo.getMid());
      newModel.setName(newFormInfo.getName());

      // saveFormVars2DB reads this map by the keys RootTreeNode, the form id and each variable id.
      Map newDatasources = ImportFormFileConvertDataSourceMapHelper.convertDataSourceMap2Latest(oldModel, newModel, oldMid, newMid);

      // A mobile form type gets the suffix back on the model id if it lacks it; every caller in
      // this class passes computer.
      if ("mobile".equals(formType)&&!newModel.getId().endsWith("_mobile")) {
        newModel.setId(newModel.getId() + "_mobile");
      }
  
      saveFormXmlContent(newFormInfo, newModel);
 
      if ("computer".equals(formType)) {
        saveFormVars2DB(newModel, newDatasources,request,response);
      }

      return newModel;
    }
    
    /**
     * Writes a copied form's variables into catalog and entity records and, for a published model,
     * builds a query object for each List variable. It returns at once when any DataObject
     * variable is bound to office.document.common.DocInstanceBO, and does nothing without a
     * RootTreeNode entry in map.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void saveFormVars2DB(FormModel model, Map<String, List> map ,HttpServletRequest request, HttpServletResponse response) {
        int phase=CommonUtil.getCurPhase();
        String tenantId=CommonUtil.getCurTenantId();
        if (model != null) {
          String fdid = model.getId();
          List<FormVariable> variables = model.getFormVariables();
          for (FormVariable formVar : variables) {
            if( "DataObject".equals(formVar.getType()) && "office.document.common.DocInstanceBO".equals(formVar.getEntity())){
              return;
            }
          }
          
          if ((map != null) && (map.size() > 0)) {
            CatalogInfo root = null;
            if (map.containsKey("RootTreeNode")) {
              root = (CatalogInfo) map.get("RootTreeNode").get(0);
              // The root catalog node is reused when hasCurCatalogNode finds it and saved
              // otherwise; its parent's uuid becomes the parent of every catalog record written
              // below.
              String uuid = this.formVarTreeEditService.hasCurCatalogNode(root);
              if ((uuid == null) || (uuid.trim().length() == 0)) {
                uuid = this.formVarTreeEditService.saveCurCatalogNode(root);
              }
              CatalogInfo parent = this.formInfoService.getParent(uuid);
              String parentId = parent.getUuid();
              // map[fdid] holds the form's variable list, while the entries keyed by each variable
              // id hold entity property lists.
              if (map.containsKey(fdid)) {
                List<FormVariable> formVars = (List<FormVariable>) map.get(fdid);
                if ((formVars != null) && (formVars.size() > 0)) {
                  this.formVarTreeEditService.saveFormVars2CataAndEntity4Copy(formVars, parentId, parent, map);
                  // Query objects are built only for published models. DataObject variables mark
                  // the main table (with several, the last one wins) and List variables the
                  // subtables.
                  if (model.isPublished()) {
                	FormVariable mainFormVar = null;
                	List<FormVariable> subFormVars = new ArrayList<FormVariable>();
                	List<EntityProperty> mainVarPros = new ArrayList<EntityProperty>();
                	Map<String,List<EntityProperty>> proMap = new HashMap<String,List<EntityProperty>>();
                    for (FormVariable formVar1 : formVars) {
                      	if ("DataObject".equals(formVar1.getType())){
                      		mainFormVar = formVar1;
                      		mainVarPros = (List<EntityProperty>) map.get(formVar1.getId());
                      	}else if("List".equals(formVar1.getType())){
                      		subFormVars.add(formVar1);
                      	}
                    }
                    if(subFormVars!=null && subFormVars.size()>0){
                    	for(FormVariable formVar:subFormVars){
                    		proMap.put(formVar.getId(), map.get(formVar.getId()));
                    	}
                    }
                    
                	String mainTableEntity = mainFormVar.getEntity();
                	// Table names come from the last path segment of the entity, upper-cased with
                	// an MB_ prefix: main entity a.b.f123 gives MB_F123.
                	String mainTableMid=mainTableEntity.substring(mainTableEntity.lastIndexOf(".")+1);
                    String mainTableName="MB_"+mainTableMid.toUpperCase();
                    if(subFormVars!=null && subFormVars.size()>0){
                    	for (FormVariable formVar1:subFormVars) {
                    		
                    		String subTableEntity = formVar1.getEntity();
                    		String subTableMid = subTableEntity.substring(subTableEntity.lastIndexOf(".")+1);
                    		String subFormTableName = "MB_"+subTableMid.toUpperCase();
                    		
                    		// Each subtable gets a query object with mid MQ plus its segment under
                    		// the same parent: an existing catalog and entity with that mid and
                    		// path are updated, otherwise new ones are made. For segment f123s the
                    		// mid is MQf123s and the table MQF123S.
                    		String entity = this.catalogService.getNodeFullPath(parentId,"MQ"+subTableMid);
                    		String qMid = "MQ"+subTableMid;
                    		CatalogInfo oldCata=this.formInfoService.getCatalog(qMid, entity);
                    		EntityInfo oldEntity=this.formInfoService.getEntityInfo(qMid, entity);
                    		CatalogInfo catalogInfo=null;
                    		EntityInfo entityObject=null;
                    		if(oldCata!=null){
                    			catalogInfo=oldCata;
                    		}else{
                    			catalogInfo=new CatalogInfo();
                    		}
                    		catalogInfo.setName(formVar1.getName()+"查询对象");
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
                    			entityObject=new EntityInfo();
                    		}
                    		entityObject.setType(Integer.parseInt("2"));
                    		entityObject.setMid("MQ"+subTableMid);
                    		entityObject.setDesc("");
                    		entityObject.setName(formVar1.getName()+"查询对象");
                    		entityObject.setPhase(phase);
                    		entityObject.setTenantId("root");
                    		entityObject.setCreatedDate(new Timestamp(new Date().getTime()));
                    		entityObject.setCreatedUser(CommonUtil.getCurUser());
                    		entityObject.setState(1);
                    		entityObject.setEntity(entity);
                    		entityObject.setSequenceName(null);
                    		String keyStrategy = "assigned";
                    		String cacheType = "none";         		
                    		entityObject.setKeyStrategy(keyStrategy);
                    		entityObject.setTableName("MQ"+subTableMid.toUpperCase());
                    		entityObject.setCacheType(cacheType);
                    		
                    		// synAddEntityObject returns the entity uuid that the properties and
                    		// content below are attached to.
                    		String entityUuid = this.formInfoService.synAddEntityObject(entityObject, catalogInfo, parentId);
                    		new StringBuffer();
                    		List<EntityProperty> pros = (List<EntityProperty>) map.get(formVar1.getId());
                    		// For AllListVar variables the first mBizId property is dropped; the
                    		// break right after remove keeps the for-each from running on over the
                    		// changed list. The list is the one held in map, so the removal is
                    		// visible to later readers of map.
                    		if( formVar1.getId().endsWith("AllListVar") && pros != null && pros.size() > 0){
                    			for(EntityProperty p : pros){
                        			if (p.getMid().equals("mBizId")) {
                        				pros.remove(p);
                        				break;
                        			}
                        		}
                        		// When neither rBizId nor uuid is present, two 40-character
                        		// properties are added: R_BIZ_ID, required but not a key, which
                        		// the join below matches to the main table's M_BIZ_ID, and M_UUID
                        		// as the key.
                        		boolean containPrimary = false;
                        		for(EntityProperty p : pros){
                        			if (p.getMid().equals("rBizId") || p.getMid().equals("uuid")) {
                        				containPrimary = true;
                        				break;
                        			}
                        		}
                        		if (! containPrimary) {
                        			EntityProperty foreignKey = new EntityProperty();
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
    	                    		
    	                    		EntityProperty mainKey = new EntityProperty();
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
                    		// Subtable properties are followed by the main table's, so the query
                    		// object exposes columns from both sides of the join.
                    		List<EntityProperty>  properties=getCopyProperties(pros,mainVarPros,entityUuid);
                    		this.formInfoService.saveProperties(entityUuid, properties, 2, entity);
                    		Document initDocument = MyBatisHelper.getDocument("MQ"+subTableMid, properties);
                        	try {
                        		String contentStr = CommonUtil.xmlFormat(initDocument);                        		
	                    		// The generated mapper XML is split around its first and last
	                    		// </select>: the list query goes just before the first one and the
	                    		// count query just before the last. For X</select>Y</select>Z the
	                    		// result is X + list + </select>Y + count + </select>Z. Without
	                    		// any </select> the substring call throws and the catch records
	                    		// the exception on the request.
	                    		String contentStr1 = contentStr.substring(0,contentStr.indexOf("</select>"));
	                    		String contentStr2 = contentStr.substring(contentStr.indexOf("</select>"),contentStr.lastIndexOf("</select>"));
	                    		String contentStr3 = contentStr.substring(contentStr.lastIndexOf("</select>"));
	                    		StringBuffer getListStr = new StringBuffer();
	                    		StringBuffer getCountStr = new StringBuffer();
	                            // Both queries left join subtable a to main table b on a.R_BIZ_ID
	                            // = b.M_BIZ_ID, wrap the result as o and leave ${filter} in place
	                            // for a later condition.
	                            getListStr.append("select * from (select ");
	                            getCountStr.append("select count(*) from (select ");
	                            getListStr.append(" a.*,b.* from ");
	                    		getListStr.append(subFormTableName+" a left join ");
	                    		getListStr.append(mainTableName+" b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}");
	                            getCountStr.append(" a.*,b.* from ");
	                            getCountStr.append(subFormTableName+" a left join ");
	                    		getCountStr.append(mainTableName+" b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}");	                    		                            
	                         	contentStr=contentStr1+getListStr.toString()+contentStr2+getCountStr.toString()+contentStr3;
	                     
	                        	EntityContent entityContent = new EntityContent();
	                        	PrintWriter out = null;
	                        	byte[] contentBytes =null;
	                    		out = response.getWriter();
	                        	// A blank content string leaves contentBytes null; otherwise the
	                        	// XML is stored as UTF-8 bytes.
	                        	if(contentStr!=null && contentStr.trim().length()>0){
	                        		contentBytes = contentStr.getBytes("utf-8");
	                        	}  	    
	                        	
	                            entityContent.setContent(contentBytes);
	                            entityContent.setFileLocation("");
	                            entityContent.setResourceType(1);
	                            entityContent.setType(3);
	                            entityContent.setEntityUuid(entityUuid);
	                              
	                            boolean isPublish = model.isPublished();
	                            // Saved with the model's published flag and the query object's
	                            // entity path.
	                            this.entityContentService.saveOrUpdateEntityContent(entityContent, isPublish, entity);
                              
                    		} catch (Exception e) {
                    			e.printStackTrace();
                    			request.setAttribute("exception", e);
                    		}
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
     * Builds fresh EntityProperty copies for entityUuid, first from pros and then from
     * mainVarPros, skipping uiType 12, 28 and 29. Each copy gets a new created date, the current
     * user and phase, and isCol true; other fields come from the source. Duplicates across the two
     * lists are kept: three sub properties (one of uiType 12) and two main ones give four.
     */
    private List<EntityProperty> getCopyProperties(List<EntityProperty> pros, List<EntityProperty> mainVarPros,
			String entityUuid) {
		List<EntityProperty> properties = new ArrayList<>();
		if (pros != null && pros.size()>0) {
			for (EntityProperty pro : pros) {
				int uiType = pro.getUiType();
				if(uiType==12 || uiType==28 || uiType==29){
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
				properties.add(property);
			}
		}	
		if (mainVarPros != null && mainVarPros.size()>0) {
			for (EntityProperty pro : mainVarPros) {
				int uiType = pro.getUiType();
				if(uiType==12 || uiType==28 || uiType==29){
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
				properties.add(property);
			}
		}	
		return properties;
	}

	/**
	 * Doubles single quotes so a value stays inside a quoted query literal: a'b becomes a''b. null
	 * comes back as null, which string concatenation then writes as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private DataService getDataService() {
        return (DataService) MFormContext.getService("DataService");
      }

	/**
	 * Reads the execution service from the HTTP session attribute ExecutionService; getAttribute
	 * gives null when it is absent.
	 */
	protected MFExecutionService getMFExecutionService(HttpServletRequest request) {
		return (MFExecutionService) request.getSession().getAttribute("ExecutionService");
	}

	// 表单中没有 mBizId 隐藏域时，按主表变量补充一个
	private void addMainEntityHidden(FormModel model, String fdid) {
		// The hidden field's value binds to mBizId of the first DataObject variable, falling back
		// to fdid + EntityVar: for fdid f1 with no DataObject variable the value is
		// #{f1EntityVar.mBizId}. Document forms default it from the mFlowBizId parameter, other
		// forms from a new UUID.
		boolean isContainMBizId = false;
		List<InputHidden> inputHiddens = model.getInputHiddens();
		if (inputHiddens != null && inputHiddens.size() > 0) {
			for (InputHidden inputHidden : inputHiddens) {
				if (inputHidden.getId().equals("mBizId")) {
					isContainMBizId = true;
					break;
				}
			}
		}
		if (!isContainMBizId) {
			String formVar = fdid + "EntityVar";
			List<FormVariable> formVariables = model.getFormVariables();
			for (FormVariable formVariable : formVariables) {
				if ("DataObject".equals(formVariable.getType())) {
					formVar = formVariable.getId();
					break;
				}
			}
			InputHidden inputHidden = new InputHidden();
			inputHidden.setId("mBizId");
			inputHidden.setName("业务主键");
			if (com.gallarel.form.util.CommonUtil.isDocForm(model)) {
				inputHidden.setDefaultValue("#{param.mFlowBizId}");
			} else {
				inputHidden.setDefaultValue("#{FormValue.UUID}");
			}
			inputHidden.setValue("#{" + formVar + ".mBizId}");
			inputHiddens.add(inputHidden);
		}
	}
	
	/**
	 * Copies one flow template next to itself: the new row keeps every field but gets a cOrder
	 * after its siblings, a new flowUuid (customId when custom is 1), the name parameter and a
	 * random mBizId. copyFlow then copies the flow's catalog entry and newest package in
	 * copyByList mode, and true is written to the response.
	 */
	@Override
	public void copyTemplate(HttpServletRequest request, HttpServletResponse response) {
		  try {
			  DataService dataService = this.getDataService();
			  DASService dasService = DASAgent.getFormDASService();
			  String tenantId=CommonUtil.getCurTenantId();
			  String templateId = request.getParameter("templateId");
			  String custom = request.getParameter("custom");
			  String getOldTemplate = "from office.document.common.DocTemplateBO where mBizId='" + escapeLiteral(templateId) + "'";
			  DataObject dataObject = (DataObject) dataService.queryObject(getOldTemplate, null);
			  dataService.detach(dataObject);
			  // The subquery finds the source's parentId, so the ordering counts the source's own
			  // siblings.
			  String getOrderHql = "select max(cOrder) from office.document.common.DocTemplateBO where parentId=(select parentId from office.document.common.DocTemplateBO where mBizId='" + escapeLiteral(templateId) + "') ";
			  Object maxOrder = dataService.queryValue(getOrderHql, null);
			  if (maxOrder == null) {
			    dataObject.set("cOrder", Integer.valueOf(0));
			  }else{
			  	dataObject.set("cOrder",Integer.valueOf(((Integer)maxOrder).intValue() + 1));
			  }
			  String oldFlowMid = dataObject.getString("flowUuid");
			  String thisMid = "";
			  if(("1").equals(custom)){
				  String customId = request.getParameter("customId");
				  thisMid = customId;
				  dataObject.setString("flowUuid", customId);
			  }else{
				  thisMid = FormUtils.getNewFlowMid();
				  dataObject.setString("flowUuid", thisMid);
			  }
			  
			  String templateName = request.getParameter("name");
			  dataObject.set("templateName", templateName);
			  dataObject.set("mBizId",UUID.randomUUID().toString());
			  
			  dataService.save(dataObject);
			  // The catalog parent is two levels up: the source's parent template, then that
			  // template's parent, both read by raw SQL on mo_doc_template.
			  String parentId =(String) dataService.querySqlValue("select C_PARENT_UUID from mo_doc_template where C_UUID = '"+escapeLiteral(templateId)+"'", null, null);
			  String newParentId = (String) dataService.querySqlValue("select C_PARENT_UUID from mo_doc_template where C_UUID = '"+escapeLiteral(parentId)+"'", null, null);
			  String operation="copyByList";
			  String getIndexHql = "select max(index) from office.common.selectother.CatalogBO";
			  // The catalog index is one past the current maximum, as in copyFlowTemplate.
			  int index = (Integer) dataService.queryValue(getIndexHql, null);
			  int maxIndex = index+1;
    	      this.copyFlow(dasService, tenantId, oldFlowMid, thisMid, newParentId, request,operation,null,maxIndex);
    	      response.getWriter().write("true");
		  }catch (IOException e) {
				e.printStackTrace();
	       }
	}

	/**
	 * Creates a new template row from request parameters and, when subItems is 1, a form for it:
	 * catalog node, FormInfo version, initial form variables, data source map and three default
	 * security scopes. type and tempCls go through Integer.parseInt, so both must be numeric.
	 */
	@Override
	public void addTemplateData(HttpServletRequest request, HttpServletResponse response) {
		DataService dataService = this.getDataService();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		String name = request.getParameter("name");
		String desc = request.getParameter("desc");
		String parentId=request.getParameter("parentId");
		String templateType =request.getParameter("type");
		String tempCls = request.getParameter("tempCls");
		String color = request.getParameter("color");
		String custom = request.getParameter("custom");
		FormValue formValue = new FormValue();
		DataObject docTemplateBO = DataObjectHelper.getDataObjectOfEntity("office.document.common.DocTemplateBO");
		docTemplateBO.set("templateName", name);
		docTemplateBO.set("templateDesc", desc);
		docTemplateBO.set("templateType", Integer.parseInt(templateType));
		docTemplateBO.set("templateClass", Integer.parseInt(tempCls));
		docTemplateBO.set("isFormTemplate", Integer.valueOf(1));
		docTemplateBO.set("templateStatus", Integer.valueOf(1));
		docTemplateBO.setInt("type", 2);
		docTemplateBO.set("parentId", parentId);
		docTemplateBO.set("mBizId", formValue.getUUID());
		docTemplateBO.set("cColor", color);
		
		List basicFormIds = ResourceContainer.getBasicFormIds();
		String thisMid="";
		String customId = request.getParameter("customId");
		// With custom = 1 the template's form id is customId and thisMid stays empty; the later
		// steps read customId in that branch. Template type 3 adds the id to ResourceContainer's
		// basic form list.
		if (("1").equals(custom)){
			docTemplateBO.set("formUuid", customId);      	   
			     	    
			if ("3".equals(templateType)){
				basicFormIds.add(customId);
	    	    ResourceContainer.setBasicFormIds(basicFormIds);        	    	    	    	    		    		
			}  		    		
		}else{
			thisMid =FormUtils.getNewFormMid();
			docTemplateBO.set("formUuid", thisMid); 	
    	   
			if ("3".equals(templateType)){
				basicFormIds.add(thisMid);
				ResourceContainer.setBasicFormIds(basicFormIds);   
			}    		    		  
		}

	    docTemplateBO.set("isContainForm", Integer.valueOf(1));

	    // cOrder follows copyNode's rule but parses the maximum through toString: a maximum of 7
	    // gives 8, and no siblings gives 0.
	    String hql = "select max(cOrder) from office.document.common.DocTemplateBO where parentId='" + escapeLiteral(parentId) + "'";
	    Object maxIndexObj = dataService.queryValue(hql, null);
	    if (maxIndexObj != null) {
	      Integer maxIndex = Integer.valueOf(Integer.parseInt(maxIndexObj.toString()));
	      docTemplateBO.set("cOrder", Integer.valueOf(maxIndex.intValue() + 1));
	    } else {
	      docTemplateBO.set("cOrder", Integer.valueOf(0));
	    }
	    this.getDataService().save(docTemplateBO);

	    String isaddForm = request.getParameter("subItems");
	    if ("1".equals(isaddForm)) {
	      Timestamp createdTime = CommonUtil.getCurTimestamp();
	      String curUser = CommonUtil.getCurUser();
	      int phase = CommonUtil.getCurPhase();
	      String tenantId = CommonUtil.getCurTenantId();
	      CatalogInfo catalogInfo = new CatalogInfo();
	      catalogInfo.setName(name);
	      String parentNodeId = parentId;
	      // tempCls 1 puts the form node under a fixed catalog node instead of parentId.
	      if((tempCls != null && "1".equals(tempCls))) {
	    	  parentNodeId = "402881e64f866d3e014f86f959b3004f";
	      }
	      String entity = "";
	      if(("1").equals(custom)){
	    	  entity = this.catalogService.getNodeFullPath(parentNodeId, customId);
	    	  catalogInfo.setMid(customId);	    	  
	      }else{
	    	  entity = this.catalogService.getNodeFullPath(parentNodeId, thisMid);
	    	  catalogInfo.setMid(thisMid);	    	  
	      }     
	      
	      catalogInfo.setType(Integer.valueOf(14));
	      catalogInfo.setCreatedDate(createdTime);
	      catalogInfo.setCreatedUser(curUser);
	      catalogInfo.setDesc(desc);
	      catalogInfo.setIsPublic(Integer.valueOf(1));
	      catalogInfo.setParentUuid(parentNodeId);
	      catalogInfo.setPhase(Integer.valueOf(phase));
	      catalogInfo.setComType("1");
	      catalogInfo.setTenantId(tenantId);
	      catalogInfo.setComType("1");
	      this.catalogService.addComponent(catalogInfo, parentNodeId);

	      int version = 1;
	      // The version number comes from the service for the node just added.
	      version = this.formInfoService.getVersionNumber(catalogInfo.getUuid());
	      FormInfo formInfo = new FormInfo();
	      formInfo.setNodeUuid(catalogInfo.getUuid());
	      formInfo.setMid(catalogInfo.getMid());
	      formInfo.setVersion(version);
	      formInfo.setName(name);
	      formInfo.setType(Integer.valueOf(14));
	      formInfo.setPhase(Integer.valueOf(phase));
	      formInfo.setCreatedUser(curUser);
	      formInfo.setOperator(curUser);
	      formInfo.setState(Integer.valueOf(0));
	      formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
	      formInfo.setTenantId(tenantId);	  
	      // ftid is generated here and later used to parse the stored model back from the form
	      // store.
	      String ftid = UUID.randomUUID().toString();
	      formInfo.setFtid(ftid);
	      // Store type 2 is chosen when local resources are enabled and the phase is not 4;
	      // otherwise 1.
	      formInfo.setStoreType(Integer.valueOf(MFormContext.getFormProperties().isLocalResourceEnable() && phase !=4 ? 2 : 1));

	      // add entityvar

	      HttpSession httpSession = request.getSession();
	      String entityData = "";
	      List<FormVariable> formVars = new ArrayList<FormVariable>();
	      String shareFormId = request.getParameter("shareFormId");
		    // With shareFormId the variables are copied from the newest version of that shared
		    // form, with the shared id in each variable id replaced by the new mid, and entityData
		    // taken from the DataObject variable whose id ends with EntityVar. A failed parse
		    // leaves shareModel null and copies no variables.
		    if(shareFormId!=null && shareFormId.trim().length()>0){
		    	String toFid = QueryAction.getLatestFTIDByFDID(shareFormId);
				FormModel shareModel = null;
				if (toFid != null && toFid.trim().length() > 0) {
					try {	
						shareModel = helper.parseDocument(formStore.getFormModelByFTID(toFid),true);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (shareModel != null) {
					List<FormVariable> shareVariableList = shareModel.getFormVariables();
					for(FormVariable shareVariable : shareVariableList){
						String formVarId= shareVariable.getId();
						if(formVarId!=null && formVarId.trim().length()>0){
							formVarId=formVarId.replace(shareFormId, catalogInfo.getMid());
						}
						String type = shareVariable.getType();
						if(formVarId.endsWith("EntityVar") && "DataObject".equals(type)){
							entityData = shareVariable.getEntity();
						}
						FormVariable formVar = new FormVariable();
						formVar.setId(formVarId);
						formVar.setName(shareVariable.getName());
						formVar.setDesc(shareVariable.getDesc());
						formVar.setType(type);
						formVar.setEntity(shareVariable.getEntity());
						formVar.setInitValue(shareVariable.getInitValue());
						formVar.setInitType(shareVariable.getInitType());
						formVar.setTestData(shareVariable.getTestData());
						formVar.setInitPropInfos(shareVariable.getInitPropInfos());
						formVars.add(formVar);
					}
				}
		    }else{
			      // Otherwise a single main variable is made; entityData is the full node path for
			      // the mid plus EntityVar with known suffixes removed, so a path ending
			      // f1EntityVar becomes one ending f1. RAllListVar is tested before AllListVar so
			      // that its R is stripped too.
			      entityData = this.catalogService.getNodeFullPath(parentId, catalogInfo.getMid()+"EntityVar");		      
			      String formVarType = "DataObject";
			      if (entityData.endsWith("EntityVar")) {
			        entityData = entityData.replace("EntityVar", "");
			      } else if (entityData.endsWith("RAllListVar")) {
			        entityData = entityData.replace("RAllListVar", "");
			      } else if (entityData.endsWith("AllListVar")) {
			        entityData = entityData.replace("AllListVar", "");
			      }
			      if (entityData.endsWith("REF")) {
			        entityData = entityData.replace("REF", "");
			      }
	
			      FormVariable formVar = new FormVariable();
			      if(("1").equals(custom)){
			    	  formVar.setId(customId + "EntityVar");
			      }else{
			    	  formVar.setId(thisMid + "EntityVar");
			      }
			      formVar.setInitType("autoLoad");
			      formVar.setInitValue("#{param.mFlowBizId}");
			      formVar.setName(name + "主表");
			      formVar.setEntity(entityData);
			      formVar.setType(formVarType);
			      formVars.add(formVar);
		    }
	      // These request attributes are set before addFormVersion and initFormDataSource run.
	      request.setAttribute("formVars", formVars);

	      request.setAttribute("IsAddItem", "true");
	      request.setAttribute("entityData", entityData);

	      this.formInfoService.addFormVersion(formInfo, httpSession, entity);
	      // initFormDataSource builds the DataSourceModel from the FORM_MODEL held in the action
	      // session.
	      this.initFormDataSource(request);
	      FormModel model = null;
	      if (ftid != null && ftid.trim().length() > 0) {
		      try {
		    	  model = helper.parseDocument(formStore.getFormModelByFTID(ftid),true);
		      } catch (Exception e) {
		    	  e.printStackTrace();
		      }
	      }
	      //add security

	      SecFileInfo secFileInfo = new SecFileInfo();
	      SecFileInfo secFileInfo2 = new SecFileInfo();
	      SecFileInfo secFileInfo3 = new SecFileInfo();

	      FormSecurityScope fss = new FormSecurityScope();
	      FormSecurityScope fss2 = new FormSecurityScope();
	      FormSecurityScope fss3 = new FormSecurityScope();

	      String formUUid = formInfo.getUuid();
	      // Three default scopes are saved the same way, each with restPublish first, the current
	      // store type, and removal of the form from FormContainer afterwards; only the scope name
	      // differs.
	      fss.setName("填写");
	      fss.setDesc("");
	      fss.setFormUuid(formUUid);
	      secFileInfo.setFormId(formUUid);
	      secFileInfo.setModulePath("");
	      secFileInfo.setScopeName(name);
	      SecurityUtil.restPublish(this.formInfoService,formUUid, "");
	      Integer storeType = this.formInfoService.getStoreTypeByUuid(formUUid);
	      this.formSecScopeService.saveSecScopeBasic(fss,secFileInfo,storeType);
	      FormContainer.getInstance().removeForm(formUUid);

	      fss2.setName("审批");
	      fss2.setDesc("");
	      fss2.setFormUuid(formUUid);
	      secFileInfo2.setFormId(formUUid);
	      secFileInfo2.setModulePath("");
	      secFileInfo2.setScopeName(name);
	      SecurityUtil.restPublish(this.formInfoService,formUUid, "");
	      Integer storeType2 = this.formInfoService.getStoreTypeByUuid(formUUid);
	      this.formSecScopeService.saveSecScopeBasic(fss2,secFileInfo2,storeType2);
	      FormContainer.getInstance().removeForm(formUUid);

	      fss3.setName("显示");
	      fss3.setDesc("");
	      fss3.setFormUuid(formUUid);
	      secFileInfo3.setFormId(formUUid);
	      secFileInfo3.setModulePath("");
	      secFileInfo3.setScopeName(name);
	      SecurityUtil.restPublish(this.formInfoService,formUUid, "");
	      Integer storeType3 = this.formInfoService.getStoreTypeByUuid(formUUid);
	      this.formSecScopeService.saveSecScopeBasic(fss3,secFileInfo3,storeType3);
	      FormContainer.getInstance().removeForm(formUUid);
	    }	    
	}
	
	/**
	 * Builds the DataSourceModel session map for the model stored under ActionConstants.FORM_MODEL
	 * in the Struts action session: RootTreeNode holds the form's catalog node, the form id holds
	 * its variables, and each variable id holds the properties of the entity that variable is
	 * bound to.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initFormDataSource(HttpServletRequest request) {
		Map<String,Object> curSession = ActionContext.getContext().getSession();
		boolean isContainFormModel = curSession.containsKey(ActionConstants.FORM_MODEL);
		FormModel model = null;
	    if (isContainFormModel) {
	      model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
	    }
	    String fdid = model.getId();
	    Map<String, List> map = new HashMap<String, List>();

	    CatalogInfo formCata = this.formInfoService.getFormCatalogInfoByFdid(fdid);
	    List rootList = new ArrayList();
	    rootList.add(formCata);
	    map.put("RootTreeNode", rootList);
	    List<FormVariable> formVars = model.getFormVariables();
	    if (formVars != null && formVars.size() > 0) {
	      map.put(fdid, formVars);
	      List<String> entityList = new ArrayList<String>();
	      for (FormVariable formVar : formVars) {
	        entityList.add(formVar.getEntity());
	      }
	      // The entity paths become an IN list: variables on a.X and a.Y give ('a.X','a.Y').
	      StringBuffer condition = new StringBuffer();
	      if ((entityList != null) && (entityList.size() > 0)) {
	        condition.append("(");
	        for (int i = 0; i < entityList.size(); i++) {
	          String entity = entityList.get(i);
	          condition.append("'");
	          condition.append(entity);
	          condition.append("'");
	          if (i < entityList.size() - 1)
	          {
	            condition.append(",");
	          }

	        }

	        condition.append(")");
	      }
	      List<EntityProperty> proList = this.formInfoService.getEntityPropertys(condition);
	      List<EntityInfo> entityInfoList = this.formInfoService.getEntityInfos(condition);
	      Map<String,List<EntityProperty>> propertyMap = new HashMap<String,List<EntityProperty>>();
	      if ((entityInfoList != null) && (entityInfoList.size() > 0)) {
	        // Properties are grouped by matching their entity uuid to each entity; an entity with
	        // no properties gets no entry, and a variable whose entity has no properties is left
	        // out of map.
	        for (EntityInfo entity : entityInfoList) {
	          List<EntityProperty> list = new ArrayList<EntityProperty>();
	          String entityPath = entity.getEntity();
	          String uuid = entity.getUuid();

	          if ((proList != null) && (proList.size() > 0)) {
	            boolean isMachProperty = false;
	            for (EntityProperty property : proList) {
	              if (uuid.equals(property.getEntityUuid())) {
	                property.getMid();
	                list.add(property);
	                isMachProperty = true;
	              }
	            }
	            if (isMachProperty){
	              propertyMap.put(entityPath, list);
	            }
	          }
	        }
	        for (FormVariable formVar : formVars) {
	          String entityPath = formVar.getEntity();
	          String mid = formVar.getId();
	          List<EntityProperty> propertyList = propertyMap.get(entityPath);
	          if ((propertyList != null) && (propertyList.size() > 0)) {
	            map.put(mid, propertyList);
	          }
	        }
	      }
	    }
	    // Stored under DataSourceModel in the HTTP session.
	    request.getSession().setAttribute("DataSourceModel", map);
	}
	
	/**
	 * Deletes a directory subtree or one template, with the flows, queries, utilizations,
	 * statistics, entities and forms hanging off them, then the catalog entry whose M_UUID is
	 * nodeId if it has a name. Only status now writes true to the response.
	 */
	@SuppressWarnings({ "unchecked", "resource" })
	@Override
	public void deleteNode(HttpServletRequest request, HttpServletResponse response) {
		DataService dataService = this.getDataService();
		String nodeType = request.getParameter("nodeType");
	    String nodeId = request.getParameter("nodeId");
	    String status =  request.getParameter("status");
	    PrintWriter writer = null;
  	  	if (nodeId != null && nodeId.startsWith("tem") && "now".equals(status)){
	  		// With status now, an id starting with tem loses its first seven characters:
	  		// temABCDxyz becomes xyz.
	  		nodeId = nodeId.substring(7,nodeId.length());
	  	}
  	  	if (nodeId != null && nodeId.trim().length()>0){
		    if ("directory".equals(nodeType)) {
		      // Descendant directories are collected level by level: each pass queries the
		      // children of the previous level's ids and stops when a level comes back empty. A
		      // tree root -> {a, b}, a -> {c} gives a, b, c, and then nodeId is added.
		      String queryDirIdHql = "select uuid from office.document.common.FlowType where parentId='" + escapeLiteral(nodeId) + "'";
		      List<String> idList = dataService.queryList(queryDirIdHql, null);
		      
		      String listToQueryStr = listToQueryStr(idList);
		      if(idList.size()!=0){
		    	  List<String> dirList;
		    	  do{
		    		  String queryids = "select uuid from office.document.common.FlowType where parentId in " + listToQueryStr;
				      dirList = dataService.queryList(queryids, null);					  	
				      listToQueryStr = listToQueryStr(dirList);
				      idList.addAll(dirList);
		    	  }while(dirList.size()!=0);					 
		      }
		      idList.add(nodeId);		      
		      String ids = listToQueryStr(idList);	 			     
		      // Templates directly in these directories are removed together with their processes,
		      // utilizations, queries and statistics; their formUuid values collect the forms to
		      // remove.
		      String temIdHql = "select mBizId,formUuid from office.document.common.DocTemplateBO where parentId in " + ids;
		      List<Object[]> temIds = dataService.queryList(temIdHql, null);
		      if (temIds != null  && temIds.size() > 0) { 
		    	  List<String> listIds=new ArrayList<String>();
		    	  List<String> listFormId = new ArrayList<String>();
		    	  for (Object[] objs : temIds) {				    		  
		    		  listIds.add(objs[0].toString());
		    		  this.deleteProcess(objs[0].toString());
		    		  this.deleteUtilization(objs[0].toString());
		    		  this.deleteQuery(objs[0].toString());
		    		  this.deleteStatistic(objs[0].toString());
		    		  listFormId.add(objs[1].toString());			        
		    	  }	
		    	  
		    	  String temIdsStr = listToQueryStr(listIds);
		    	  // A second level picks up templates whose parent is one of those templates, so
		    	  // flow templates under form templates are removed by the same delete statement.
		    	  String temIdsHql = "select mBizId,formUuid from office.document.common.DocTemplateBO where parentId in " + temIdsStr;
			      List<Object[]> temAllIds = dataService.queryList(temIdsHql, null);
			      List<String> listIds1=new ArrayList<String>();
		    	  List<String> listFormId1 = new ArrayList<String>();
		    	  for (Object[] objs : temAllIds) {				    		  
		    		  listIds1.add(objs[0].toString());
		    		  listFormId1.add(objs[1].toString());			        
		    	  }	
		    	  // listIds1 ends up holding both levels of template ids; listToQueryStr then
		    	  // drops duplicates.
		    	  listIds1.addAll(listIds);
		    	  String temAllIdsHql = listToQueryStr(listIds1);	
		    	  String hql = "delete from office.document.common.DocTemplateBO where mBizId in " + temAllIdsHql;
			      dataService.executeDelete(hql, null);	
			      listFormId.addAll(listFormId1);
			      
			      // Forms are removed after the template rows, entity records first and then form
			      // versions.
			      for(String formId:listFormId){
			    	  this.deleteEntityByAdmin(formId);
					  this.deleteFormInfoByAdmin(formId); 
			      }  					      
		      }
		      
		      // Directory rows go last, from both FlowType and CatalogInfo, using the same id
		      // list.
		      String temByDirHql = "delete from office.document.common.FlowType where uuid in " + ids;
		      dataService.executeDelete(temByDirHql, null);
		      String temByNodeHql = "delete from CatalogInfo where uuid in " + ids;
		      dataService.executeDelete(temByNodeHql, null);		
		      
		    }else if ("template".equals(nodeType)) {	
		      // A single template: its form entities and form versions, then its dependents, then
		      // the template and every row whose parent it is.
		      String formId = (String) dataService.queryValue("select formUuid from office.document.common.DocTemplateBO where mBizId ='" + escapeLiteral(nodeId) + "'", null);
		      this.deleteEntityByAdmin(formId);
			  this.deleteFormInfoByAdmin(formId); 
		      this.deleteProcess(nodeId);
		      this.deleteUtilization(nodeId);
		      this.deleteQuery(nodeId);
		      this.deleteStatistic(nodeId);
		      String hql = "delete from office.document.common.DocTemplateBO where parentId = '" + escapeLiteral(nodeId) + "' or mBizId ='" + escapeLiteral(nodeId) + "'";
		      dataService.executeDelete(hql, null);
		    }
			
		    // The catalog entry is deleted through catalogService only when a row with this uuid
		    // has a non-blank name.
		    String mName =(String) dataService.querySqlValue("select M_NAME from mf_tmpl_catalog where M_UUID = '"+escapeLiteral(nodeId)+"'", null, null);
		    if (mName == null || mName.trim().length() == 0){
		    		    	
		    }else{
		    	this.catalogService.deleteCatalog(nodeId);	    	
		    }
		    if (status != null && status.equals("now")) {
				try {
					writer = response.getWriter();
					writer.write("true");
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
	    }
	}
	
	
	// 删除时list转String
	private String listToQueryStr(List<String> strList) {	
		
		// Removes duplicate non-blank entries from strList in place, keeping the first occurrence,
		// then returns a parenthesised, quoted and escaped list for an IN clause: [a, b, a] leaves
		// the list as [a, b] and returns ('a','b'). An empty list gives (). Callers see the
		// deduplicated list afterwards.
		for (int i = 0; i < strList.size() - 1; i++){ 
			for (int j = strList.size() - 1; j > i; j--){  
		        if (strList.get(j)!=null && strList.get(j).trim().length()>0 && strList.get(i)!=null && strList.get(i).trim().length()>0 && (strList.get(j)).equals(strList.get(i))){ 
		        	strList.remove(j);  
		        }   
	    	} 
		}
		String str = "(";	
		for(int i=0;i<strList.size();i++){
			str = str + "'" + escapeLiteral(strList.get(i)) + "'";
			if(i!=strList.size()-1){
				str = str +",";
			}
		}
		str = str + ")";
	    return str;
	} 

	// 删除流程模板
	private void deleteProcess(String templateId) {
		// Takes the flowUuid of the template and of all its children; for each non-blank one,
		// every package template with that DID is removed through the execution service kept in
		// the SessionContextHolder session, then the catalog rows with those mids go in one
		// statement.
		DataService dataService = this.getDataService();
		String flowIds = "select flowUuid from office.document.common.DocTemplateBO where parentId = '" + escapeLiteral(templateId) + "' or mBizId ='" + escapeLiteral(templateId) + "'";
		List<String> flowIdsList = dataService.queryList(flowIds, null);
		//删除已模板实例化的流程模板
		for (String flowId:flowIdsList){
			if (flowId!=null && flowId.trim().length()>0){
				MFExecutionService service =(MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
				service.getTemplateService().deletePkgTemplatesOfSameDID(flowId);
			}
		}	
		
		String flowIdsListStr = listToQueryStr(flowIdsList);//list转String
		String deleteCatalog = "delete from CatalogInfo where mid in "+flowIdsListStr;
	    dataService.executeDelete(deleteCatalog, null);	
	}
	
	/**
	 * Deletes utilization options and auth rows first, then the utilizations whose catalogId is
	 * the template. The conditions are OR chains: uuids u1 and u2 give mBizId = 'u1' or mBizId =
	 * 'u2'. With no utilizations both child deletes are skipped.
	 */
	public void deleteUtilization(String templateId){
		DataService dataService = this.getDataService();
		List<Utilization> utilizations = dataService.queryList("from Utilization where catalogId ='"+escapeLiteral(templateId)+"'", null);
		StringBuffer delUtOptionHql = new StringBuffer();
		StringBuffer delUtAuthHql = new StringBuffer();
		boolean flag = false;
		for(Utilization ut:utilizations){
			String uuid = ut.getUuid();
			if(flag){
				delUtOptionHql.append(" or ");
				delUtAuthHql.append(" or ");
			}
			delUtOptionHql.append("mBizId = '"+uuid+"'");
			delUtAuthHql.append("utiliId = '"+uuid+"'");
			flag = true;
		}
		if(delUtOptionHql!= null && delUtOptionHql.toString().trim().length()>0){
			String hql = "delete from UtiliOptions where "+delUtOptionHql;
			dataService.executeDelete(hql, null);
		}
		if(delUtAuthHql!= null && delUtAuthHql.toString().trim().length()>0){
			String hql = "delete from UtiliAuth where "+delUtAuthHql;
			dataService.executeDelete(hql, null);
		}
		String hql = "delete from Utilization where catalogId ='"+escapeLiteral(templateId)+"'";
	    dataService.executeDelete(hql, null);	
	}
	
	// 删除查询
	public void deleteQuery(String templateId){
		// Same order as deleteUtilization for query sets: Options by mBizId and Auth by queryId,
		// then the QuerySetInfo rows with this catalogId.
		DataService dataService = this.getDataService();
		List<QuerySetInfo> querys = dataService.queryList("from QuerySetInfo where catalogId ='"+escapeLiteral(templateId)+"'", null);
		StringBuffer delQuOptionHql = new StringBuffer();
		StringBuffer delQuAuthHql = new StringBuffer();
		boolean flag = false;
		for(QuerySetInfo qu:querys){
			String uuid = qu.getUuid();
			if(flag){
				delQuOptionHql.append(" or ");
				delQuAuthHql.append(" or ");
			}
			delQuOptionHql.append("mBizId = '"+uuid+"'");
			delQuAuthHql.append("queryId = '"+uuid+"'");
			flag = true;
		}
		if(delQuOptionHql!= null && delQuOptionHql.toString().trim().length()>0){
			String hql = "delete from Options where "+delQuOptionHql;
			dataService.executeDelete(hql, null);
		}
		if(delQuAuthHql!= null && delQuAuthHql.toString().trim().length()>0){
			String hql = "delete from Auth where "+delQuAuthHql;
			dataService.executeDelete(hql, null);
		}
		String hql = "delete from QuerySetInfo where catalogId ='"+escapeLiteral(templateId)+"'";
	    dataService.executeDelete(hql, null);	
	}
	
	// 删除统计
	public void deleteStatistic(String templateId){
		// Each StatisticsType listed for the template with a non-blank mBizId is handed to
		// statisticDao.deleteStatistic.
		DataService dataService = this.getDataService();
		List<StatisticsType> statisticsTypes = dataService.queryList("from StatisticsType where templateId ='"+escapeLiteral(templateId)+"'", null);
		for (StatisticsType statisticsType : statisticsTypes) {
			String diagramId = statisticsType.getmBizId();
			if(diagramId != null && diagramId.trim().length()>0){
				statisticDao.deleteStatistic(diagramId);
			}			
		}
	}
	
	/**
	 * Deletes the entity with mid entityMid, then keeps appending the loop counter to the mid and
	 * deleting again until no entity is found. The suffix accumulates: E, then E0, then E01, then
	 * E012.
	 */
	private void deleteEntity(String entityMid) {
		DataService dataService = this.getDataService();

        boolean continueFlag = true;
        int listNum = 0;
        while(continueFlag){
        	String getEntity = "from EntityInfo where mid='" + entityMid + "'";
    	    EntityInfo entityInfo = (EntityInfo) dataService.queryObject(getEntity, null);
    	    if(null!=entityInfo){
        	    String entityUuid = entityInfo.getUuid();        	    
        	    // delete entity info    
        	    entityInfoDao.deleteEntityByUuid(entityUuid);
        	    // delete entity propertys
        	    entityPropertyDao.deleteProperties(entityUuid);
        	    //delete entity content
        	    entityContentDao.deleteContentByEntityUuid(entityUuid);
        	    
        	    entityMid += listNum;
        	    listNum++;
    	    }else{ 
    	    	continueFlag=false;
    	    }
        }
		
	}
	
	
	/**
	 * For every FormInfo version of the mid, parses its stored model and deletes the entities of
	 * variables whose entity path contains formId, plus catalog rows whose subItems is that path,
	 * matching how saveFormVars2DB records query objects. Parse errors are printed and whatever
	 * conditions were gathered are still used.
	 */
	private void deleteEntityByAdmin(String formId) {
		DataService dataService = this.getDataService();
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		if (formId != null && formId.trim().length()>0){
	    	List<FormInfo> formInfos = dataService.queryList("from FormInfo where mid = '"+escapeLiteral(formId)+"'", null);//查询表单基本信息		  
		  
	    	for (FormInfo formInfo:formInfos) {  
	    		
	    		StringBuffer selectHql = new StringBuffer();
				String ftid = formInfo.getFtid();//查询表单xml
				if (ftid != null && ftid.trim().length() > 0) {
					try {	
						FormModel model = helper.parseDocument(formStore.getFormModelByFTID(ftid), true);
	
						List<FormVariable> formVars = model.getFormVariables();
						boolean flag = false;
						for (FormVariable formVariable : formVars) {
							String formVariableId = formVariable.getId(); 
		    				String entityId = formVariable.getEntity();
		    				
		    				if (entityId.contains(formId)){
		    					if (flag) {
				    				selectHql.append(" or ");
				    			}
				    			selectHql.append("entity = '"+escapeLiteral(entityId)+"' ");
		    					
		    					// List variables also own a query object whose path swaps the last
		    					// segment for MQ plus that segment, so a.b.f1Sub also matches
		    					// a.b.MQf1Sub.
		    					if ((formVariableId.endsWith("AllListVar") || formVariableId.endsWith("RAllListVar")) && entityId.indexOf(".") > 0) {
				    				String pathPrefix = entityId.substring(0, entityId.lastIndexOf(".") + 1);
				    				String objectCode = entityId.substring(entityId.lastIndexOf(".")+1);
				    				selectHql.append("or entity = '"+escapeLiteral(pathPrefix + "MQ"+objectCode)+"' ");
				    			}
				    			flag = true;
		    				}
						}					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (selectHql != null && selectHql.toString().trim().length()>0){
					List<EntityInfo> EntityInfoList = dataService.queryList("from EntityInfo where ("+selectHql+")", null);//列出数据库实体表信息
					if (EntityInfoList != null && EntityInfoList.size() > 0) {
						for (EntityInfo entityInfo : EntityInfoList) {
							String entityUuid = entityInfo.getUuid();
							entityInfoDao.deleteEntityByUuid(entityUuid);
							entityPropertyDao.deleteProperties(entityUuid);
							entityContentDao.deleteContentByEntityUuid(entityUuid);
							dataService.executeDelete("delete from CatalogInfo where subItems = '"+escapeLiteral(entityInfo.getEntity())+"'", null);
						}								
			    	}	
				}				
	    	}		 
		}
	  
	}
	
	
	/**
	 * Removes every form version for the mid and for mid_mobile, and the catalog rows for both
	 * mids; the catalog delete repeats once per version but matches the same rows.
	 */
	private void deleteFormInfoByAdmin(String formId) {
		DataService dataService = this.getDataService();
		if (formId != null && formId.trim().length()>0){
	    	List<FormInfo> formInfos = dataService.queryList("from FormInfo where mid = '"+escapeLiteral(formId)+"' or mid = '"+escapeLiteral(formId)+"_mobile'", null);//查询表单基本信息	  

		    for (FormInfo formInfo : formInfos) {
		    	String uuid = formInfo.getUuid();
		    	this.formInfoService.deleteFormVersionByUuid(uuid);//删除所有表单基本信息		    	
		    	
		    	dataService.executeDelete("delete from CatalogInfo where mid = '"+escapeLiteral(formId)+"' or mid = '"+escapeLiteral(formId)+"_mobile'", null);
		    }
		}
		
	}
	
	// 去除字符“,”
	public String subStringMethod(String userInputConditionVal) {
		// Strips trailing commas recursively until none is left: a,b,, becomes a,b.
		if (userInputConditionVal.endsWith(",")) {

			userInputConditionVal = userInputConditionVal.substring(0, userInputConditionVal.length() - 1);
			userInputConditionVal = subStringMethod(userInputConditionVal);
			return userInputConditionVal;
		} else {
			return userInputConditionVal;
		}

	}
	
	
	// 新建PC表单新建移动表单
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public String newDesignMobileForm(HttpServletRequest request, HttpServletResponse response) {
		// Opens the mobile twin of the desktop form formId (mid formId_mobile) in the designer
		// session, creating it when no type 14 catalog row has that mid. The current FORM_MODEL is
		// backed up and isMobileForm set first. Returns the new catalog uuid when it creates the
		// form, and an empty string when it reuses one.
		String newUuid="";
		String formId = request.getParameter("formId");
		String mobileFormId = formId + "_mobile";
		Map<String, String> map = new HashMap<String, String>();

		FormModel formModel = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL);

		// 备份表单数据
		if (formModel != null) {
			request.getSession().setAttribute("matrix_form_model_backup", formModel);
		}

		request.getSession().setAttribute("isMobileForm", true);
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DASService dasService = DASAgent.getFormDASService();
		String mUuid =(String) dataService.querySqlValue("select M_UUID from mf_tmpl_catalog where M_MID = '"+escapeLiteral(mobileFormId)+"' and M_TYPE = 14", null, null);
		if (mUuid == null || mUuid.trim().length() <= 0) {//查询移动表单是否存在
			String tenantId = CommonUtil.getCurTenantId();
			// The new mobile node copies the desktop form's catalog node, keeping its parent and
			// adding a fixed name suffix.
			CatalogInfo oldFormCatalog = catalogService.getComponentByDid(formId, 14, tenantId);
			dasService.detach(oldFormCatalog);
			oldFormCatalog.setUuid(null);
			oldFormCatalog.setName(oldFormCatalog.getName() +"(移动表单)");
			oldFormCatalog.setMid(mobileFormId);
			oldFormCatalog.setParentUuid(oldFormCatalog.getParentUuid());
			oldFormCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
			oldFormCatalog.setCreatedUser(CommonUtil.getCurUser());

			catalogService.addComponent(oldFormCatalog, oldFormCatalog.getParentUuid());
			String formUuid = "";
			// The newest desktop version is the first row ordered by M_VERSION descending.
			String sql = "select M_UUID from MF_TMPL_FORM where M_ID = '"+escapeLiteral(formId)+"' order by M_VERSION desc";
			List<String> list = dataService.querySqlList(sql, null, null);
			formUuid = list.get(0);
			
			FormInfo oldFormInfo = formInfoService.getFormInfoByUuid(formUuid);
			dasService.detach(oldFormInfo);
			FormInfo newFormInfo = oldFormInfo;
			newFormInfo.setUuid(null);
			newFormInfo.setMid(mobileFormId);
			newFormInfo.setName(newFormInfo.getName() + "(移动表单)");
			newFormInfo.setCreatedUser(CommonUtil.getCurUser());
			newFormInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			newFormInfo.setFtid(null);
			newFormInfo.setNodeUuid(oldFormCatalog.getUuid());
			// The copy starts at state 0 and version 1 with no ftid; addFormVersion stores it
			// under the new node's path and FormPathContent learns that path for the new uuid.
			newFormInfo.setState(0);
			newFormInfo.setVersion(1);
			String entity = catalogService.getNodeFullPath(oldFormCatalog.getParentUuid(), mobileFormId);
			HttpSession httpSession = request.getSession();
			formInfoService.addFormVersion(newFormInfo, httpSession, entity);
			FormPathContent.getInstance().addFormPath(newFormInfo.getUuid(), entity);

			// Pending DAS changes are flushed before the new model is read back by uuid.
			dasService.flush(MFormContext.getFormProperties().getDSName());

			FormModel model = formInfoService.getFormModelByFormTmplId(newFormInfo.getUuid(), entity);
			// This call runs before FORM_MODEL is replaced; the second call, after the
			// replacement, rebuilds DataSourceModel.
			initFormDataSource(request);
			
			String pcEntity = FormPathContent.getInstance().getEntityFromPath(formUuid);
			FormModel pcModel = formInfoService.getFormModelByFormTmplId(formUuid, pcEntity);
			MobileFormConverter converter = new MobileFormConverter();
			// MobileFormConverter builds the mobile form from the desktop model into the new
			// model, which is saved unpublished and becomes the session's FORM_MODEL, while
			// FORM_MODEL_COPY is dropped.
			FormModel mobileModel = converter.transfer2MobileForm(pcModel, model);
			mobileModel.setPublished(false);
			formInfoService.saveFormVersion(mobileModel, entity);
			
			request.getSession().setAttribute(ActionConstants.FORM_MODEL, mobileModel);
			request.getSession().removeAttribute(ActionConstants.FORM_MODEL_COPY);
			
			this.initFormDataSource(request);
			newUuid = (String) dataService.querySqlValue("select M_UUID from mf_tmpl_catalog where M_MID = '"+escapeLiteral(mobileFormId)+"' and M_TYPE = 14", null, null);
			
		}else{
			//查询并替换modelXML中Id
			String formUuid =(String) dataService.querySqlValue("select M_UUID from mf_tmpl_form where M_NODE_UUID = '"+mUuid+"'", null, null);
			FormInfo formInfoByUuid = formInfoService.getFormInfoByUuid(formUuid);
			String entity = modelIdToGetEntity(formInfoByUuid.getMid());
			FormModel model = formInfoService.getFormModelByFormTmplId(formUuid, entity);
			request.getSession().setAttribute(ActionConstants.FORM_MODEL,model);
			this.initFormDataSource(request);
		}
		return newUuid;
	}
	
	// 关联页面新建移动表单
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map<String, String> designMobileForm(HttpServletRequest request, HttpServletResponse response) {

		// Does what newDesignMobileForm does for the related page, with two differences: the
		// desktop version is chosen by max(version) in HQL and the version number is not reset.
		// The returned map is empty.
		String formId = request.getParameter("formId");
		String mobileFormId = formId + "_mobile";
		Map<String, String> map = new HashMap<String, String>();

		FormModel formModel = (FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL);

		// 备份表单数据
		if (formModel != null) {
			request.getSession().setAttribute("matrix_form_model_backup", formModel);
		}

		request.getSession().setAttribute("isMobileForm", true);
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		DASService dasService = DASAgent.getFormDASService();
		String mUuid =(String) dataService.querySqlValue("select M_UUID from mf_tmpl_catalog where M_MID = '"+escapeLiteral(mobileFormId)+"' and M_TYPE = 14", null, null);
		if (mUuid == null || mUuid.trim().length() <= 0) {//查询移动表单是否存在
			String tenantId = CommonUtil.getCurTenantId();
			CatalogInfo oldFormCatalog = catalogService.getComponentByDid(formId, 14, tenantId);
			dasService.detach(oldFormCatalog);
			oldFormCatalog.setUuid(null);
			oldFormCatalog.setName(oldFormCatalog.getName() +"(移动表单)");
			oldFormCatalog.setMid(mobileFormId);
			oldFormCatalog.setParentUuid(oldFormCatalog.getParentUuid());
			oldFormCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
			oldFormCatalog.setCreatedUser(CommonUtil.getCurUser());

			catalogService.addComponent(oldFormCatalog, oldFormCatalog.getParentUuid());
			String formUuid = (String) dataService.queryValue("select uuid from FormInfo where mid='" + escapeLiteral(formId) + "' and version= (select max(version) from FormInfo where mid='" + escapeLiteral(formId)+"')", null);
			FormInfo oldFormInfo = formInfoService.getFormInfoByUuid(formUuid);
			dasService.detach(oldFormInfo);
			FormInfo newFormInfo = oldFormInfo;
			newFormInfo.setUuid(null);
			newFormInfo.setMid(mobileFormId);
			newFormInfo.setName(newFormInfo.getName() + "(移动表单)");
			newFormInfo.setCreatedUser(CommonUtil.getCurUser());
			newFormInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			newFormInfo.setFtid(null);
			newFormInfo.setNodeUuid(oldFormCatalog.getUuid());
			newFormInfo.setState(0);

			String entity = catalogService.getNodeFullPath(oldFormCatalog.getParentUuid(), mobileFormId);
			HttpSession httpSession = request.getSession();
			formInfoService.addFormVersion(newFormInfo, httpSession, entity);
			FormPathContent.getInstance().addFormPath(newFormInfo.getUuid(), entity);

			dasService.flush(MFormContext.getFormProperties().getDSName());

			FormModel model = formInfoService.getFormModelByFormTmplId(newFormInfo.getUuid(), entity);
			initFormDataSource(request);
			
			String pcEntity = FormPathContent.getInstance().getEntityFromPath(formUuid);
			FormModel pcModel = formInfoService.getFormModelByFormTmplId(formUuid, pcEntity);
			MobileFormConverter converter = new MobileFormConverter();
			FormModel mobileModel = converter.transfer2MobileForm(pcModel, model);
			mobileModel.setPublished(false);
			formInfoService.saveFormVersion(mobileModel, entity);
			
			request.getSession().setAttribute(ActionConstants.FORM_MODEL, mobileModel);
			request.getSession().removeAttribute(ActionConstants.FORM_MODEL_COPY);
			
			this.initFormDataSource(request);
			
		}else{
			//查询并替换modelXML中Id
			String formUuid =(String) dataService.querySqlValue("select M_UUID from mf_tmpl_form where M_NODE_UUID = '"+mUuid+"'", null, null);
			FormInfo formInfoByUuid = formInfoService.getFormInfoByUuid(formUuid);
			String entity = modelIdToGetEntity(formInfoByUuid.getMid());
			FormModel model = formInfoService.getFormModelByFormTmplId(formUuid, entity);
			request.getSession().setAttribute(ActionConstants.FORM_MODEL,model);
			this.initFormDataSource(request);
		}
	    
		return map;
	}
	
	
	// 根据formId查找entity
	private String modelIdToGetEntity(String mid) {
		// A form's entity path is its catalog node's parent path plus the mid.
		CatalogInfo catalogInfo = formInfoService.getFormCatalogInfoByFdid(mid);
		String parentId = catalogInfo.getParentUuid();
		return this.catalogService.getNodeFullPath(parentId, mid);
	}
	
	/**
	 * copyNode saves cloned FormInfo rows through this DAO's session and flushes them straight
	 * away.
	 */
	public OperatorModuleDao getModuleDao() {
	    return (OperatorModuleDao) MFormContext.getService("OperatorDao");
	}
	
	
	/**
	 * Serialises the model to XML bytes with dom4j and stores them as form content for the form
	 * uuid and node uuid. An IOException is printed and not rethrown, so the copy carries on
	 * without the content row.
	 */
	private void saveFormXmlContent(FormInfo formInfo, FormModel model) {
	    FormContentHelper helper = new FormContentHelper();
	    FormContent formContent = new FormContent();
	    formContent.setFormUuid(formInfo.getUuid());
	    formContent.setNodeUuid(formInfo.getNodeUuid());
	    ByteArrayOutputStream formBos = null;
	    try {
	      formBos = new ByteArrayOutputStream();
	      Document document = helper.genDocument(model, true);
	      XMLWriter output = new XMLWriter(formBos);
	      output.write(document);
	      output.close();
	      byte[] bytesContent = formBos.toByteArray();
	      formContent.setContent(bytesContent);
	      this.formContentDao.addFormContent(formContent);
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      try {
	        if (formBos != null) {
	          formBos.close();
	        }
	      } catch (Exception e1) {
	        e1.printStackTrace();
	      }

	    }

	}
	
	/**
	 * Parses data as a JSON array of option objects, deletes existing options for mBizId and type,
	 * and adds one UtiliOptions per element. Returns the array, whose formId values were rewritten
	 * in place, so the caller can store it as the new option JSON; empty data returns null.
	 */
	public JSONArray saveUtilizationOption(String data,String mBizId,String oldMid,String newMid,int type) {
		if(data.length()>0 && !data.isEmpty()){
			JSONArray jsonArray = new JSONArray();
			jsonArray = JSONArray.fromObject(data);
			
			this.utilizationService.deleteOp(mBizId, type);
	
			for (int i=0; i< jsonArray.size(); i++){
				JSONObject jsonData = jsonArray.getJSONObject(i);
				UtiliOptions newOp = new UtiliOptions();
				newOp.setName(jsonData.getString("name"));
				newOp.setEdType(jsonData.getString("edType"));
				newOp.setEnType(jsonData.getString("enType"));
				
				// formId values embed the form mid: with oldMid f1 and newMid f2, f1.title becomes
				// f2.title, and every occurrence is replaced.
				if(oldMid.equals(newMid)){
					newOp.setFormId(jsonData.getString("formId"));
				}else{
					String newFormId= jsonData.getString("formId").replace(oldMid, newMid);
					jsonData.put("formId", newFormId);
					newOp.setFormId(newFormId);	
				}
				
				newOp.setmBizId(mBizId);
				// Optional fields are copied only when non-empty; getString expects each key to be
				// present in the element.
				if(jsonData.getString("codeId").length()>0 && !jsonData.getString("codeId").isEmpty()){
					newOp.setCodeId(jsonData.getString("codeId"));
				}
				if(jsonData.getString("options").length()>0 && !jsonData.getString("options").isEmpty()){
					newOp.setOptions(jsonData.getString("options"));
				}
				if(jsonData.getString("style").length()>0 && !jsonData.getString("style").isEmpty()){
					newOp.setStyle(jsonData.getString("style"));
				}
				if(jsonData.getString("width").length()>0 && !jsonData.getString("width").isEmpty()){
					newOp.setWidth(jsonData.getString("width"));
				}
				if(jsonData.getString("dataType").length()>0 && !jsonData.getString("dataType").isEmpty()){
					newOp.setDataType(jsonData.getString("dataType"));
				}
				
				newOp.setType(type);
				this.utilizationService.addOption(newOp);
			}
			return jsonArray;
		}
		return null;
	}
	
	/**
	 * Query-set counterpart of saveUtilizationOption, writing Options rows; xmlFormId is the old
	 * form mid and formId the new one.
	 */
	public JSONArray saveQueryOption(String data,String mBizId,String xmlFormId,String formId,int type){
		if(data.length()>0 && !data.isEmpty()){
			JSONArray jsonArray = new JSONArray();
			jsonArray = JSONArray.fromObject(data);
		
			this.queryService.deleteOp(mBizId, type);
	
			for (int i=0; i< jsonArray.size(); i++){
				JSONObject jsonData = jsonArray.getJSONObject(i);
				Options newOp = new Options();
				newOp.setName(jsonData.getString("name"));
				newOp.setEdType(jsonData.getString("edType"));
				newOp.setEnType(jsonData.getString("enType"));
				if(formId.equals(xmlFormId)){
					newOp.setFormId(jsonData.getString("formId"));
				}else{
					String newFormId= jsonData.getString("formId").replace(xmlFormId, formId);
					jsonData.put("formId", newFormId);
					newOp.setFormId(newFormId);	
				}
	
				newOp.setmBizId(mBizId);
				if(jsonData.getString("codeId").length()>0 && !jsonData.getString("codeId").isEmpty()){
					newOp.setCodeId(jsonData.getString("codeId"));
				}
				if(jsonData.getString("options").length()>0 && !jsonData.getString("options").isEmpty()){
					newOp.setOptions(jsonData.getString("options"));
				}
				if(jsonData.getString("style").length()>0 && !jsonData.getString("style").isEmpty()){
					newOp.setStyle(jsonData.getString("style"));
				}
				if(jsonData.getString("width").length()>0 && !jsonData.getString("width").isEmpty()){
					newOp.setWidth(jsonData.getString("width"));
				}
				if(jsonData.getString("dataType").length()>0 && !jsonData.getString("dataType").isEmpty()){
					newOp.setDataType(jsonData.getString("dataType"));
				}
				
				newOp.setType(type);
				this.queryService.addOption(newOp);
			}
			return jsonArray;
		}
		return null;
	}
}
