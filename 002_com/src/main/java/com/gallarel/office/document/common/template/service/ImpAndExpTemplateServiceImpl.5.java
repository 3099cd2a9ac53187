package com.gallarel.office.document.common.template.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.util.FormModelUtils;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.custom.datasource.foundation.FormVarTreeEditDao;
import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.WFTmplException;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.storage.db.PackageTemplateStore;
import com.gallarel.template.storage.db.StoreFactory;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.XPDLXMLException;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor=Exception.class)
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {
	@Resource
	private CatalogService catalogService;

	@Resource
	FormVarTreeEditDao formVarTreeDao;

	private static String newParentId;

	private static String inputFormId;

	// JSON array mapping each recorded flow id ("recordFlowId") to its new "flowId" and "flowName"
	private static String flowNameAndStr;

	// Saves the flow templates described in the imported template document under the given parent
    public void saveFlowTemplate(Document templateDoc, String mBizId) {
		FormModelUtils util=new FormModelUtils();
		if (templateDoc != null) {
			List<Element> elements = templateDoc.selectNodes("//template/flowTemplates/flowTemplate");
			Iterator iterator = elements.iterator();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				String templateName = element.attribute("templateName").getStringValue();
				String templateType = element.attribute("templateType").getStringValue();
				String templateDesc = element.attribute("templateDesc").getStringValue();
				String templateStatus = element.attribute("templateStatus").getStringValue();
				String isContainForm = element.attribute("isContainForm").getStringValue();
				String oldMid=element.attribute("formUuid").getStringValue();
				String newMid=inputFormId;

				String parentId=mBizId;
				String templateClass = element.attribute("templateClass").getStringValue();
				String type = element.attribute("type").getStringValue();
				String isFormTemplate = element.attribute("isFormTemplate").getStringValue();
				String mobileform = element.attribute("mobileform").getStringValue();
				String isSupportFlow = element.attribute("isSupportFlow").getStringValue();
				String flowUuid = element.attribute("flowUuid").getStringValue();
				JSONArray jsonArr = JSONArray.fromObject(flowNameAndStr);
				Iterator<Object> it = jsonArr.iterator();
				while (it.hasNext()){
					JSONObject obj =(JSONObject) it.next();
					String recordFlowId = (String) obj.get("recordFlowId");
					if(recordFlowId.equals(flowUuid)){
						// replace the recorded flow with the newly created one
						 flowUuid = (String) obj.get("flowId");
						 templateName = (String) obj.get("flowName");

					}

				}
				String positionName = element.attribute("positionName").getStringValue();
				String position = element.attribute("position").getStringValue();
				String securityInfo = element.attribute("securityInfo").getStringValue();
				String securityIds = element.attribute("securityIds").getStringValue();
				String dateType = element.attribute("dateType").getStringValue();
				String dateValue = element.attribute("dateValue").getStringValue();
				String dateOut = element.attribute("dateOut").getStringValue();
				String isContainWord = element.attribute("isContainWord").getStringValue();
				String wordType = element.attribute("wordType").getStringValue();
				String isRecHisVersion = element.attribute("isRecHisVersion").getStringValue();
				String isPublic = element.attribute("isPublic").getStringValue();
				String formAndFlowTitle = element.attribute("formAndFlowTitle").getStringValue();
				String isContainChildForm = element.attribute("isContainChildForm").getStringValue();
				element.attribute("formSecurityInfo").getStringValue();
				element.attribute("formSecurityIds").getStringValue();
				String importance = element.attribute("importance").getStringValue();


				DataObject docTemplateBO = DataObjectHelper.getDataObjectOfEntity(
						"office.document.common.DocTemplateBO");

				FormValue formValue = new FormValue();
				docTemplateBO.set("mBizId", formValue.getUUID());
				docTemplateBO.set("templateName", templateName);
				if(isInteger(templateType)) {
					docTemplateBO.set("templateType", Integer.parseInt(templateType));
				}
				docTemplateBO.set("templateDesc", templateDesc);
				if(isInteger((templateStatus))){
					docTemplateBO.set("templateStatus", Integer.parseInt(templateStatus));
				}
				String hql = new StringBuilder("select max(cOrder) from office.document.common.DocTemplateBO where parentId='")
						.append(parentId).append("'").toString();
				Object maxIndexObj = getDataService().queryValue(hql, null);

				if (maxIndexObj != null) {
					Integer maxIndex=Integer.parseInt(maxIndexObj.toString());
					docTemplateBO.set("cOrder", maxIndex + 1);
				} else {
					docTemplateBO.set("cOrder", 0);
				}

				if(isInteger(isContainForm)){
					docTemplateBO.set("isContainForm",Integer.parseInt(isContainForm));
				}
				docTemplateBO.set("formUuid", newMid);
				docTemplateBO.set("parentId", parentId);
				if (isInteger(templateClass)) {
					docTemplateBO.set("templateClass", Integer.parseInt(templateClass));
				}
				if(isInteger(type)){
					docTemplateBO.set("type",Integer.parseInt(type));
				}
				if(isInteger(isFormTemplate)){
					docTemplateBO.set("isFormTemplate",Integer.parseInt(isFormTemplate));
				}
				if(isInteger(mobileform)){
					docTemplateBO.set("mobileform",Integer.parseInt(mobileform));
				}
				if (isInteger(isSupportFlow)){
					docTemplateBO.set("isSupportFlow",Integer.parseInt(isSupportFlow));
				}
				docTemplateBO.set("flowUuid", flowUuid);
				docTemplateBO.set("positionName", positionName);
				docTemplateBO.set("position", position);
				docTemplateBO.set("securityInfo", securityInfo);
				docTemplateBO.set("securityIds", securityIds);
				docTemplateBO.set("dateType", dateType);
				docTemplateBO.set("dateValue", dateValue);

				if (dateOut!=null&&dateOut.trim().length() > 0) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date nowDate=sdf.parse(dateOut);
						docTemplateBO.set("dateOut",nowDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if(isInteger(isContainWord)){
					docTemplateBO.set("isContainWord", Integer.parseInt(isContainWord));
				}
				if (isInteger(wordType)){
					docTemplateBO.set("wordType", Integer.parseInt(wordType));
				}
				if(isInteger(isRecHisVersion)){
					docTemplateBO.set("isRecHisVersion", Integer.parseInt(isRecHisVersion));
				}
				if(isInteger(isPublic)){
					docTemplateBO.set("isPublic", Integer.parseInt(isPublic));
				}
				if(formAndFlowTitle!=null&&formAndFlowTitle.trim().length()>0) {
					docTemplateBO.set("formAndFlowTitle", util.replaceStr(formAndFlowTitle,oldMid,newMid));
				}else {
					docTemplateBO.set("formAndFlowTitle","");
				}
				if(isInteger(isContainChildForm)){
					docTemplateBO.set("isContainChildForm",Integer.parseInt(isContainChildForm));
				}
				docTemplateBO.set("formSecurityInfo","");
				docTemplateBO.set("formSecurityIds","");
				if(isInteger(importance)) {
				  docTemplateBO.set("importance", Integer.parseInt(importance));
				}
				getDataService().save(docTemplateBO);
			}
		}
	}


    // Creates a catalog entry for every flow listed in the module document
	public List<CatalogInfo> saveFlowCatalog(CatalogInfo catalog, Document moduleDoc) {
		List<Element> flowList = moduleDoc.selectNodes("//module/flows/flow");
		List<CatalogInfo> flowInfoList = new ArrayList<CatalogInfo>();
		for (Element flowInfo : flowList) {
			String flowName=flowInfo.attribute("name").getStringValue();
			String flowId=flowInfo.attribute("mid").getStringValue();
			JSONArray jsonArr = JSONArray.fromObject(flowNameAndStr);
			Iterator<Object> it = jsonArr.iterator();
			while (it.hasNext()){
				JSONObject obj =(JSONObject) it.next();
				String recordFlowId = (String) obj.get("recordFlowId");
				if(recordFlowId.equals(flowId)){
					// replace the recorded flow with the newly created one
					flowId = (String) obj.get("flowId");
					flowName = (String) obj.get("flowName");

				}

			}

			String parentId="";
			if(flowInfo.attribute("parentUuid")!=null) {
				parentId = flowInfo.attribute("parentUuid").getStringValue();
			}
			parentId = newParentId;

			CatalogInfo flowCatalog = new CatalogInfo();
			flowCatalog.setName(flowName);
			flowCatalog.setMid(flowId);
			flowCatalog.setType(17);
			int index = formVarTreeDao.getCurIndex(catalog.getUuid(), 17);
			flowCatalog.setIndex(index);

			flowCatalog.setIsPublic(1);
			flowCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
			flowCatalog.setCreatedUser(this.getCurUser());
			flowCatalog.setParentUuid(catalog == null ? parentId : catalog.getUuid());
			catalogService.addCatalog(flowCatalog);
			flowInfoList.add(flowCatalog);
		}
		return flowInfoList;
	}

	/**
	 * Parses each flow XML, rewrites the form references from the old form to the new one
	 * and uploads the result as a flow template.
	 * @param flowMap flow documents keyed by "ptid_pdid_status"
	 */
	private void saveFlowXmlContent(Map<String, Document> flowMap, HttpServletRequest request,FormModel oldModel, FormModel newModel){
		FormModelUtils util=new FormModelUtils();
		String oldMid = oldModel.getId();
		String newMid=newModel.getId();
		Connection conn=null;

		MFUser curUser =MFormContext.getUser();
		if (flowMap != null && flowMap.size()>0) {
			Iterator it = flowMap.keySet().iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				String ptid=id.split("_")[0];
				String pdid=id.split("_")[1];
				String status=id.split("_")[2];
				Document secXml = flowMap.get(id);
				if(secXml!=null) {
					InputStream in=null;
					try {
						in= new ByteArrayInputStream(secXml.asXML().getBytes("utf-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					MFExecutionService  mfExecutionService =(MFExecutionService) request.getSession().getAttribute("ExecutionService");

					BasicXPDLParser parser  = new BasicXPDLParser();
					WorkflowPackage flowPkg = null;
					try {
						flowPkg = parser.parse(in);
					} catch (XPDLXMLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					String flowId = "";
					String flowName = "";
					JSONArray jsonArr = JSONArray.fromObject(flowNameAndStr);
					Iterator<Object> its = jsonArr.iterator();
					while (its.hasNext()){
						JSONObject obj =(JSONObject) its.next();
						String recordFlowId = (String) obj.get("recordFlowId");
						if(recordFlowId.equals(pdid)){
							// replace the recorded flow with the newly created one
							flowId = (String) obj.get("flowId");
							flowName = (String) obj.get("flowName");
						}

					}
					flowPkg.setId(flowId);
					flowPkg.setName(flowName);

					flowPkg.getPackageHeader().setCreated(new Date());

					flowPkg.setPkgTID(null);
					flowPkg.setSubmitUserId(curUser.getUserId());
					flowPkg.setSubmitUserName(curUser.getUserName());

					// status "3" means the flow was released
					String str="UNDER_REVISION";
					if("3".equals(status)) {
						str="RELEASED";
					}
					flowPkg.setPublicationStatus(str);

					HashMap processes = flowPkg.getWorkflowProcesses();
					WorkflowProcess process =(WorkflowProcess) processes.values().iterator().next();
					((BasicProcessHeader)process.getProcessHeader()).setValidFrom(null);
					((BasicProcessHeader)process.getProcessHeader()).setValidTo(null);

					process.setPTID(null);

					process.setId(flowId);
					process.setName(process.getName());
					if ("3".equals(status)) {
						((BasicRedefinableHeader)process.getRedefinableHeader()).setPublicationStatus(PublicationStatus.RELEASED);
					}else {
						((BasicRedefinableHeader)process.getRedefinableHeader()).setPublicationStatus(PublicationStatus.UNDER_REVISION);
					}


					List activities = process.getActivities();

					for(int i=0;i<activities.size();i++) {

						Activity act = (Activity)activities.get(i);
						for(int j=0;j<act.getAssignWorkers().size();j++) {
							ActivityAssignment assignment =(ActivityAssignment) act.getAssignWorkers().get(j);
							Condition condition = assignment.getCondition();
							if (condition != null) {
								String conditionValue = condition.getValue();
								if(conditionValue!=null&&conditionValue.trim().length()>0) {
									condition.setValue(util.replaceStr(conditionValue,oldMid,newMid));
								}
							}
							String actAssignId = assignment.getActAssignId();
							if(actAssignId!=null&&actAssignId.trim().length()>0) {
								assignment.setActAssignId(util.replaceStr(actAssignId,oldMid,newMid));
							}
							String depValue = assignment.getDepValue();
							if(depValue!=null&&depValue.trim().length()>0) {
								assignment.setDepValue(util.replaceStr(depValue,oldMid,newMid));
							}
						}
					}
					List transitions = process.getTransitions();
					Iterator iter = transitions.iterator();

					while (iter.hasNext()) {
						Transition transition = (Transition) iter.next();
						Condition condition = transition.getCondition();
						if (condition != null) {
							String conditionValue = condition.getValue();
							if(conditionValue!=null&&conditionValue.trim().length()>0) {
								condition.setValue(util.replaceStr(conditionValue,oldMid,newMid));
							}
						}

					}

					PackageTemplateStore store = StoreFactory.getTemplateStore();
					try {
						conn = DBHelper.getConnection();
						store.uploadTemplate(flowPkg, mfExecutionService.getMFUser().getUserId(), conn);
					} catch (WFTmplException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Saves the data security scopes of the form whose mid matches the security document name.
	 * @param secMap security documents keyed by file name
	 * @param formInfo the imported form
	 */
	private void saveDataSecurity(Map<String, Document> secMap, FormInfo formInfo,String formInfoMid,FormModel oldModel, FormModel newModel) {
		if(secMap.size()>0) {
			Iterator it = secMap.keySet().iterator();
			while (it.hasNext()) {
				String xmlName = (String) it.next();
				String mid = xmlName.substring(xmlName.lastIndexOf("/") + 1, xmlName.indexOf("_"));
				Document secDocument = secMap.get(xmlName);
				if (mid.equals(formInfoMid)) {
					String formUuid = formInfo.getUuid();

					List<FormSecurityScope> saveScopeList = saveSecurity(formUuid, secDocument);
					for (FormSecurityScope scope : saveScopeList) {
						String scopeUuid = scope.getUuid();
						String scopeName = scope.getName();
						handleScopeSubItem(scopeName, scopeUuid, secDocument);
						handleSecurity(formUuid, scopeUuid, scopeName, secDocument, oldModel, newModel);
					}
				}
			}
		}
	}



	/**
	 * Saves the security scopes listed in the document for the given form.
	 * @param formUuid
	 * @param document
	 * @return the saved scopes
	 */
	private List<FormSecurityScope> saveSecurity(String formUuid, Document document) {
		List<FormSecurityScope> saveScopeList = new ArrayList<FormSecurityScope>();
		List<Element> scopeList = document.selectNodes("//authority/authScopeItems/scopeItem");
		if (scopeList.size() > 0) {
			for (Element e : scopeList) {
				FormSecurityScope scope = new FormSecurityScope();
				scope.setFormUuid(formUuid);
				scope.setName(e.attribute("name").getStringValue());
				getModuleDao().getSession().save(scope);
				saveScopeList.add(scope);
			}

		}
		return saveScopeList;
	}

	/**
	 * Replaces the sub items of a scope with those from the document.
	 * @param scopeName
	 * @param scopeUuid
	 * @param document
	 */
	private void handleScopeSubItem(String scopeName, String scopeUuid, Document document) {
		List<FormSecurityScopeItem> scopeSubList = this.getScopeSubList(scopeName, document);
		getModuleDao().deleteSubScopeItem(scopeUuid);
		for (FormSecurityScopeItem scopeSub : scopeSubList) {
			scopeSub.setScopeUuid(scopeUuid);
			getModuleDao().getSession().saveOrUpdate(scopeSub);
		}
	}

	/**
	 * Reads the sub items of the named scope from the document.
	 * @param scopeName
	 * @return
	 */
	private List<FormSecurityScopeItem> getScopeSubList(String scopeName, Document document) {
		List<FormSecurityScopeItem> formSecItemList = new ArrayList<FormSecurityScopeItem>();
		FormSecurityScopeItem fssi = null;
		// match the scope name in code so names with quotes cannot break the XPath
		List<Element> scopeItems = document.selectNodes("//scopeItem");
		for (Element scopeItem : scopeItems) {
			String itemName = scopeItem.attributeValue("name");
			if (itemName == null || !itemName.equals(scopeName)) {
				continue;
			}
			List<Element> subScopeList = scopeItem.elements("scopeSubItem");
			for (Element subElement : subScopeList) {
				fssi = convertSubElement2Obj(subElement);
				fssi.setScopeName(scopeName);
				formSecItemList.add(fssi);
			}
		}
		return formSecItemList;
	}
}
