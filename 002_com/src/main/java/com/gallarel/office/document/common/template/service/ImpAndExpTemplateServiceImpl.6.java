package com.gallarel.office.document.common.template.service;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.queryset.service.QueryService;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.custom.utilization.service.UtilizationService;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.designer.util.FormModelUtils;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.template.object.util.XMLEncoder;
import com.gallarel.template.storage.xml.Util;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Any exception rolls the whole transaction back, checked ones included, so a failed import undoes
 * the deletes and inserts already made in the same call.
 */
@Service
@Transactional(rollbackFor={java.lang.Exception.class})
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {

	@Resource
	private UtilizationService utilizationService;
	
	@Resource
	private QueryService queryService;
	
	// Form the import writes into; saveUtilization and saveQuery put it on every record they
	// create.
	private static String inputFormId; //导入的时候，要导入到哪个表单
	// JSON array text whose objects carry recordFlowId, flowId and flowName; convertSubElement2Obj
	// uses it to map an exported process id to the one in this system.
	private static String flowNameAndStr; //流程名称，id
	
	// Builds a scope item from a subScope element. The type attribute must be an integer or
	// parseInt throws; types other than 1 to 5 give an item with no type set. A missing child
	// element leaves its id and name null.
	private FormSecurityScopeItem convertSubElement2Obj( Element subScopeElement ){
		FormSecurityScopeItem fssi = new FormSecurityScopeItem();
		String type = subScopeElement.attributeValue("type");
		int subType = Integer.parseInt(type);
		if ( subType == 1 ){ //用户
			fssi.setType(1);
			Element userElement = subScopeElement.element("user");
			if ( userElement != null ){
				fssi.setUserId( userElement.attributeValue("id") );
				fssi.setUserName( userElement.attributeValue("name") );
			}
		}else if ( subType == 2 ){ //部门
			fssi.setType(2);
			Element deptElement = subScopeElement.element("dept");
			if ( deptElement != null ){
				fssi.setDepId( deptElement.attributeValue("id") );
				fssi.setDepName( deptElement.attributeValue("name") );
			}
		}else if ( subType == 3 ){ //角色
			fssi.setType(3);
			Element roleElement = subScopeElement.element("role");
			if ( roleElement != null ){
				fssi.setRoleId( roleElement.attributeValue("id") );
				fssi.setRoleName( roleElement.attributeValue("name") );
			}
		}else if ( subType == 4 ){ //部门角色
			fssi.setType(4);
			Element deptElement = subScopeElement.element("dept");
			if ( deptElement != null ){
				fssi.setUserId( deptElement.attributeValue("id") );
				fssi.setUserName( deptElement.attributeValue("name") );
			}
			Element roleElement = subScopeElement.element("role");
			if ( roleElement != null ){
				fssi.setRoleId( roleElement.attributeValue("id") );
				fssi.setRoleName( roleElement.attributeValue("name") );
			}
		}else if ( subType == 5 ){ //流程节点
			fssi.setType(5);
			Element processElement = subScopeElement.element("process");
			if ( processElement != null && processElement.attributeValue("id") != null && processElement.attributeValue("id").trim().length() > 0 ){
				String newPdid = "";
				String newPdName = "";
				// The loop never breaks, so if several entries share a recordFlowId the last one
				// wins. Every entry needs a recordFlowId, since equals is called on it.
				JSONArray jsonArr = JSONArray.fromObject(flowNameAndStr);
				Iterator<Object> its = jsonArr.iterator();
				while(its.hasNext()){ JSONObject obj = (JSONObject) its.next();
					String recordFlowId = (String) obj.get("recordFlowId");
					if( recordFlowId.equals(processElement.attributeValue("id")) ){
						newPdid = (String) obj.get("flowId");
						newPdName = (String) obj.get("flowName");
					}
				}
				// With no matching entry the exported process id and name are kept as they are.
				if ( newPdid != null && newPdid.trim().length()>0 ){
					fssi.setPdId( newPdid );
					fssi.setPdName( newPdName );
				}else{
					fssi.setPdId( processElement.attributeValue("id") );
					fssi.setPdName( processElement.attributeValue("name") );
				}
			}
			Element activityElement = subScopeElement.element("activity");
			if ( activityElement != null ){
				fssi.setAdId( activityElement.attributeValue("id") );
				fssi.setAdName( activityElement.attributeValue("name") );
			}
		}
		return fssi;
	}
	
	// Re-imports the security settings of one scope, rewriting the old model id to the new one in
	// componentId and controlSet and stamping the target form and scope on every row.
	private void handleSecurity(String formUuid, String scopeUuid, String scopeName, Document document, FormModel oldModel, FormModel newModel ){
		FormModelUtils util = new FormModelUtils();
		String oldMid = oldModel.getId();
		String newMid = newModel.getId();
		
		// Existing security for this form and scope is deleted before the imported rows are saved,
		// so an import replaces the old settings instead of adding to them.
		getModuleDao().deleteFormSec( formUuid, scopeUuid );
		List<FormSecurity> securityList = getSecurityList( scopeName, document );
		for ( FormSecurity security : securityList ){
			String componentId = security.getComponentId();
			if ( componentId != null && componentId.trim().length() > 0 ){
				security.setComponentId( util.replaceStr(componentId, oldMid, newMid) );
			}
			security.setFormUuid(formUuid);
			security.setScopeUuid(scopeUuid);
			
			String controlSet = security.getControlSet();
			if ( controlSet != null && controlSet.trim().length() > 0 ){
				security.setControlSet( util.replaceStr(controlSet, oldMid, newMid) );
			}
			getModuleDao().getSession().saveOrUpdate(security);
		}
	}
	
	// Builds one FormSecurity per authorizeItem under the named scopeItem. isDisplay, isEdit and
	// isRequired must be present integers, or parseInt throws; isDefault is optional and, when
	// given, sets isBusOper.
	private List<FormSecurity> getSecurityList(String scopeName ,Document document) {
		List<FormSecurity> fsList = new ArrayList<FormSecurity>();
		// scopeName is bound as an XPath variable instead of being concatenated into the expression
		XPath xpath = DocumentHelper.createXPath("//scopeItem[@name=$scopeName]/authorize/authorizeItem");
		SimpleVariableContext variables = new SimpleVariableContext();
		// String.valueOf turns a null scopeName into the text "null", so the variable is always
		// bound and the query simply matches nothing.
		variables.setVariableValue("scopeName", String.valueOf(scopeName));
		xpath.setVariableContext(variables);
		List<Element> securityList = xpath.selectNodes(document);
		if ( securityList != null ){
			for ( Element fsItem : securityList ){
				FormSecurity fs = new FormSecurity();
				fs.setComponentId( fsItem.attributeValue("comId") );
				fs.setIsDisplay( Integer.parseInt(fsItem.attributeValue("isDisplay")) );
				fs.setIsEdit( Integer.parseInt(fsItem.attributeValue("isEdit")) );
				fs.setIsRequired( Integer.parseInt(fsItem.attributeValue("isRequired")) );
				String isDefault = fsItem.attributeValue("isDefault");
				if ( isDefault != null && isDefault.trim().length() > 0 )
					fs.setIsBusOper( Integer.parseInt(isDefault) );
				fsList.add(fs);
			}
			return fsList;
		}else{
			return fsList;
		}
	}

	// Creates a new Utilization with a fresh UUID under catalog mBizId for each utilization
	// element, always bound to inputFormId, which also becomes the add and edit form. Each
	// attribute read below must exist or a NullPointerException is thrown.
	@Override
	public void saveUtilization(Document templateDoc, String mBizId) throws Exception {
		String formId = inputFormId;
		
        if(templateDoc != null) {
            List<Element> elements=templateDoc.selectNodes("//template/utilizations/utilization");
            int index = 1;
            for(Element element:elements) {
            	String name = element.attribute("name").getStringValue();
                String xmlFormId = element.attribute("formId").getStringValue();
                element.attribute("addFormId").getStringValue();
                String addPowerId = element.attribute("addPowerId").getStringValue();
                String addTitle = element.attribute("addTitle").getStringValue();
                element.attribute("editFormId").getStringValue();
                String editPowerId = element.attribute("editPowerId").getStringValue();
                String editTitle = element.attribute("editTitle").getStringValue();
                String isAdd = element.attribute("isAdd").getStringValue();
                String isEdit = element.attribute("isEdit").getStringValue();
                String isDel = element.attribute("isDel").getStringValue();
                String isLog = element.attribute("isLog").getStringValue();
                String isImport = element.attribute("isImport").getStringValue();
                String isExport = element.attribute("isExport").getStringValue();
                String isSelect = element.attribute("isSelect").getStringValue();
                String isPrint = element.attribute("isPrint").getStringValue();
                String authName = element.attribute("authName").getStringValue();
                String authId = element.attribute("authId").getStringValue();
                String desc = element.attribute("desc").getStringValue();
                //显示字段
                String displayItems = XMLEncoder.decode(Util.elementAsString(element, "displayItems"));
                String displayItemsVal = XMLEncoder.decode(Util.elementAsString(element, "displayItemsVal"));
                //移动端显示字段
                String mobileDisplayItems = XMLEncoder.decode(Util.elementAsString(element, "mobileDisplayItems"));
                String mobileDisplayItemsVal = XMLEncoder.decode(Util.elementAsString(element, "mobileDisplayItemsVal"));
                //排序
                String sortSet = XMLEncoder.decode(Util.elementAsString(element, "sortSet"));
                String sortSetVal = XMLEncoder.decode(Util.elementAsString(element, "sortSetVal"));
                //系统条件
                String sysQueryCondition = XMLEncoder.decode(Util.elementAsString(element, "sysQueryCondition"));
                String sysQueryConditionVal = XMLEncoder.decode(Util.elementAsString(element, "sysQueryConditionVal"));
                
                Utilization ut = new Utilization();
                String uuid = UUID.randomUUID().toString();
                ut.setUuid(uuid);
                ut.setName(name);
                ut.setCatalogId(mBizId);
                ut.setFormId(formId);
                ut.setAdd(formId);
                ut.setAddPower(addPowerId);
                ut.setAddTitle(addTitle);
                ut.setEdit(formId);
                ut.setEditPower(editPowerId);
                ut.setEditTitle(editTitle);
                // A flag is true only for the exact text "true"; any other value, including
                // "TRUE", gives false.
                ut.setIsAdd("true".equals(isAdd) ? true : false);
                ut.setIsEdit("true".equals(isEdit) ? true : false);
                ut.setDel("true".equals(isDel) ? true : false);
                ut.setLog("true".equals(isLog) ? true : false);
                ut.setImportFunc("true".equals(isImport) ? true : false);
                ut.setExport("true".equals(isExport) ? true : false);
                ut.setSelect("true".equals(isSelect) ? true : false);
                ut.setPrint("true".equals(isPrint) ? true : false);
                ut.setAuthority(authName);
                ut.setAuthId(authId);
                ut.setDescription(desc);
                // Order follows document order, starting at 1.
                ut.setcOrder(index);
                
                // When the exported form is the target form the texts are stored verbatim;
                // otherwise every occurrence of the exported form id is replaced with the target
                // id. sysQueryCondition is copied unchanged in both branches.
                if(formId.equals(xmlFormId)) {
                	ut.setDisplayItems(displayItems);
                	ut.setDisplayItemsVal(displayItemsVal);
                	ut.setMobileDisplayItems(mobileDisplayItems);
                	ut.setMobileDisplayItemsVal(mobileDisplayItemsVal);
                    if (displayItemsVal != null && displayItemsVal.trim().length() > 0){
                    	// Options are saved under the new uuid, type 1 for desktop and type 2 for
                    	// mobile display fields.
                    	saveUtilizationOption(displayItemsVal, uuid, xmlFormId, formId, 1);
                    }
                    if (mobileDisplayItemsVal != null && mobileDisplayItemsVal.trim().length() > 0){
                    	saveUtilizationOption(mobileDisplayItemsVal, uuid, xmlFormId,formId, 2);
                    }
                    ut.setSortSet(sortSet);
                    ut.setSortSetVal(sortSetVal);
                    ut.setSysQueryCondition(sysQueryCondition);
                    ut.setSysQueryConditionVal(sysQueryConditionVal);
                    
                }else {
                	FormModelUtils util = new FormModelUtils();
                	ut.setDisplayItems(util.replaceStr(displayItems, xmlFormId, formId));
                	if (displayItemsVal != null && displayItemsVal.trim().length() > 0){
                    	// The returned array is stored instead of the original text because its
                    	// formId values now point at the target form.
                    	JSONArray jsonArray = saveUtilizationOption(displayItemsVal, uuid, xmlFormId, formId, 1);
                    	if(jsonArray != null) {
                    		ut.setDisplayItemsVal(jsonArray.toString());
                    	}
                    }
                	ut.setMobileDisplayItems(util.replaceStr(mobileDisplayItems, xmlFormId, formId));
                	if (mobileDisplayItemsVal != null && mobileDisplayItemsVal.trim().length() > 0){
                    	JSONArray jsonArray = saveUtilizationOption(mobileDisplayItemsVal, uuid, xmlFormId, formId, 2);
                    	if(jsonArray != null) {
                    		ut.setMobileDisplayItemsVal(jsonArray.toString());
                    	}
                    }
                	ut.setSortSet(util.replaceStr(sortSet, xmlFormId, formId));
                	ut.setSortSetVal(util.replaceStr(sortSetVal, xmlFormId, formId));
                    ut.setSysQueryCondition(sysQueryCondition);
                    ut.setSysQueryConditionVal(util.replaceStr(sysQueryConditionVal, xmlFormId, formId));
                }
                utilizationService.addCode( ut );
                index++;
            }
        }
	}

	// Parses data as a JSON array, deletes the existing options of this type for mBizId, then adds
	// one option per element. Empty data returns null and touches nothing. Every element must have
	// name, edType, enType, formId, codeId, options, style, width and dataType, or getString
	// fails.
	@Override
	public JSONArray saveUtilizationOption(String data,String mBizId,String xmlFormId, String formId,int type) {
		JSONArray jsonArray = null;
       
        if(data.length() > 0 && !data.isEmpty()) {
        	jsonArray = new JSONArray();
        	jsonArray = JSONArray.fromObject(data);
        	utilizationService.deleteOp(mBizId, type);
        	for (int i = 0; i < jsonArray.size(); i++) {
        		JSONObject jsonData = jsonArray.getJSONObject(i);
        		UtiliOptions newOp = new UtiliOptions();
        		newOp.setName(jsonData.getString("name"));
        		newOp.setEdType(jsonData.getString("edType"));
        		newOp.setEnType(jsonData.getString("enType"));
        		if(formId.equals(xmlFormId)) {
        			newOp.setFormId(jsonData.getString("formId"));
        		}else {
        			// String.replace swaps every literal occurrence, so with xmlFormId "A1" and
        			// formId "B2" the value "A1_x" becomes "B2_x". The new value is also written
        			// back into jsonData, so the returned array carries it.
        			String newFormId = jsonData.getString("formId").replace(xmlFormId, formId);
        			jsonData.put("formId", newFormId);
        			newOp.setFormId(newFormId);
        		}
    			
    			newOp.setmBizId(mBizId);
    			// Empty strings leave the field unset on the new option.
    			if(jsonData.getString("codeId").length() > 0 && !jsonData.getString("codeId").isEmpty()) {
    				newOp.setCodeId(jsonData.getString("codeId"));
    			}
    			if(jsonData.getString("options").length() > 0 && !jsonData.getString("options").isEmpty()) {
    				newOp.setOptions(jsonData.getString("options"));
    			}
    			if(jsonData.getString("style").length() > 0 && !jsonData.getString("style").isEmpty()) {
    				newOp.setStyle(jsonData.getString("style"));
    			}
    			if(jsonData.getString("width").length() > 0 && !jsonData.getString("width").isEmpty()) {
    				newOp.setWidth(jsonData.getString("width"));
    			}
    			if(jsonData.getString("dataType").length() > 0 && !jsonData.getString("dataType").isEmpty()) {
    				newOp.setDataType(jsonData.getString("dataType"));
    			}
    			newOp.setType(type);
       			utilizationService.addOption(newOp);
        	}
        }
        return jsonArray;
    }

	// Same import as saveUtilization for query elements, with fresh UUIDs under catalog mBizId,
	// bound to inputFormId and ordered from 1. User input conditions are handled like system
	// conditions: the condition text is kept, its value has the form id rewritten.
	@Override
	public void saveQuery(Document templateDoc, String mBizId) throws Exception {
		String formId = inputFormId;
		
        if(templateDoc != null) {
            List<Element> elements=templateDoc.selectNodes("//template/querys/query");
            int index = 1;
            for(Element element:elements) {
            	String name = element.attribute("name").getStringValue();
                String xmlFormId = element.attribute("formId").getStringValue();
                String power = element.attribute("power").getStringValue();
                String authName = element.attribute("authName").getStringValue();
                String authId = element.attribute("authId").getStringValue();
                String desc = element.attribute("desc").getStringValue();
                //显示字段
                String displayItems = XMLEncoder.decode(Util.elementAsString(element, "displayItems"));
                String displayItemsVal = XMLEncoder.decode(Util.elementAsString(element, "displayItemsVal"));
                //移动端显示字段
                String mobileDisplayItems = XMLEncoder.decode(Util.elementAsString(element, "mobileDisplayItems"));
                String mobileDisplayItemsVal = XMLEncoder.decode(Util.elementAsString(element, "mobileDisplayItemsVal"));
                //排序
                String sortSet = XMLEncoder.decode(Util.elementAsString(element, "sortSet"));
                String sortSetVal = XMLEncoder.decode(Util.elementAsString(element, "sortSetVal"));
                //系统条件
                String sysQueryCondition = XMLEncoder.decode(Util.elementAsString(element, "sysQueryCondition"));
                String sysQueryConditionVal = XMLEncoder.decode(Util.elementAsString(element, "sysQueryConditionVal"));
                //用户输入条件
                String userInputCondition = XMLEncoder.decode(Util.elementAsString(element, "userInputCondition"));
                String userInputConditionVal = XMLEncoder.decode(Util.elementAsString(element, "userInputConditionVal"));
                
                QuerySetInfo qu = new QuerySetInfo();
                String uuid = UUID.randomUUID().toString();
                qu.setUuid(uuid);
                qu.setCatalogId(mBizId);
                qu.setQueryName(name);
                qu.setFormId(formId);
                qu.setPower(power);
                qu.setAuthValue(authName);
                qu.setAuthId(authId);
                qu.setDescription(desc);
                qu.setCorder(index);
                if(formId.equals(xmlFormId)) {
                	qu.setShowListName(displayItems);
                	qu.setShowListVal(displayItemsVal);
                	qu.setShowMobileListName(mobileDisplayItems);
                	qu.setShowMobileListVal(mobileDisplayItemsVal);
                    if (displayItemsVal != null && displayItemsVal.trim().length() > 0){
                    	saveQueryOption(displayItemsVal, uuid, xmlFormId, formId, 1);
                    }
                    if (mobileDisplayItemsVal != null && mobileDisplayItemsVal.trim().length() > 0){
                    	saveQueryOption(mobileDisplayItemsVal, uuid, xmlFormId, formId, 2);
                    }
                    qu.setSortName(sortSet);
                    qu.setSortContent(sortSetVal);
                    qu.setSysQuerCondition(sysQueryCondition);
                    qu.setSysQuerConditionVal(sysQueryConditionVal);
                    qu.setUserInputCondition(userInputCondition);
                    qu.setUserInputConditionVal(userInputConditionVal);
                }else {
                	FormModelUtils util = new FormModelUtils();
                	qu.setShowListName(util.replaceStr(displayItems, xmlFormId, formId));
                	if (displayItemsVal != null && displayItemsVal.trim().length() > 0){
                		JSONArray jsonArray = saveQueryOption(displayItemsVal, uuid, xmlFormId, formId, 1);
                		if(jsonArray != null) {
                			qu.setShowListVal(jsonArray.toString());
                		}
                    }
                	qu.setShowMobileListName(util.replaceStr(mobileDisplayItems, xmlFormId, formId));
                	if (mobileDisplayItemsVal != null && mobileDisplayItemsVal.trim().length() > 0){
                    	JSONArray jsonArray = saveQueryOption(mobileDisplayItemsVal, uuid, xmlFormId, formId, 2);
                    	if(jsonArray != null) {
                    		qu.setShowMobileListVal(jsonArray.toString());
                    	}
                    }
                	qu.setSortName(util.replaceStr(sortSet, xmlFormId, formId));
                	qu.setSortContent(util.replaceStr(sortSetVal, xmlFormId, formId));
                	qu.setSysQuerCondition(sysQueryCondition);
                	qu.setSysQuerConditionVal(util.replaceStr(sysQueryConditionVal, xmlFormId, formId));
                	qu.setUserInputCondition(userInputCondition);
                	qu.setUserInputConditionVal(util.replaceStr(userInputConditionVal, xmlFormId, formId));
                }
                queryService.addCode(qu);
                index++;
            }
        }
	}
	
	// Mirror of saveUtilizationOption for query options: deletes existing options of this type for
	// mBizId, then adds one per JSON element, rewriting formId when the forms differ.
	@Override
	public JSONArray saveQueryOption(String data,String mBizId,String xmlFormId,String formId, int type) {
		JSONArray jsonArray = null;
       
        if(data.length() > 0 && !data.isEmpty()) {
        	jsonArray = new JSONArray();
        	jsonArray = JSONArray.fromObject(data);
        	queryService.deleteOp(mBizId, type);
        	for (int i = 0; i < jsonArray.size(); i++) {
        		JSONObject jsonData = jsonArray.getJSONObject(i);
        		Options newOp = new Options();
        		newOp.setName(jsonData.getString("name"));
        		newOp.setEdType(jsonData.getString("edType"));
        		newOp.setEnType(jsonData.getString("enType"));
        		if(formId.equals(xmlFormId)) {
        			newOp.setFormId(jsonData.getString("formId"));
        		}else {
    				String newFormId = jsonData.getString("formId").replace(xmlFormId, formId);
    				jsonData.put("formId", newFormId);
        			newOp.setFormId(newFormId);
        		}
        		
    			newOp.setmBizId(mBizId);
    			if(jsonData.getString("codeId").length() > 0 && !jsonData.getString("codeId").isEmpty()) {
    				newOp.setCodeId(jsonData.getString("codeId"));
    			}
    			if(jsonData.getString("options").length() > 0 && !jsonData.getString("options").isEmpty()) {
    				newOp.setOptions(jsonData.getString("options"));
    			}
    			if(jsonData.getString("style").length() > 0 && !jsonData.getString("style").isEmpty()) {
    				newOp.setStyle(jsonData.getString("style"));
    			}
    			if(jsonData.getString("width").length() > 0 && !jsonData.getString("width").isEmpty()) {
    				newOp.setWidth(jsonData.getString("width"));
    			}
    			if(jsonData.getString("dataType").length() > 0 && !jsonData.getString("dataType").isEmpty()) {
    				newOp.setDataType(jsonData.getString("dataType"));
    			}
    			newOp.setType(type);
       			queryService.addOption(newOp);
        	}
        }
        return jsonArray;
    }
	
	// Links the new catalog to its parent on both sides, then updates the parent and flushes so
	// the change reaches the database within this call. parentUuid must name an existing catalog,
	// since load does not check for it up front.
	@Override
	public void addCatalog(CatalogInfo catalogInfo) {
		String parentUuid = catalogInfo.getParentUuid();
		CatalogInfo parentCata = (CatalogInfo) getModuleDao().getSession().load(CatalogInfo.class, parentUuid);
		List<CatalogInfo> childList = parentCata.getChildren();
		childList.add(catalogInfo);
		parentCata.setChildren(childList);
		catalogInfo.setParent(parentCata);
		getModuleDao().getSession().update(parentCata);
		getModuleDao().getSession().flush();
	}
}
