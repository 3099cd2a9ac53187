package com.gallarel.form.admin.catalog.service;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Builds dom4j XML for catalog content (the module or root catalog, sub-catalogs, forms, logic,
 * entities and flows) and for form authorization scopes. Each builder adds only to the document or
 * element it is given.
 */
@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService {

	private Element addSubCatalog(CatalogInfo catalog, Element root) {
		Element element = root.addElement("catalog");
		element.addAttribute("uuid", catalog.getUuid());
		element.addAttribute("mid",catalog.getMid());
		element.addAttribute("name",catalog.getName());
		element.addAttribute("type",catalog.getType()+"");
		element.addAttribute("parentUuid",catalog.getParentUuid());
		element.addAttribute("phase",catalog.getPhase()+"");
		element.addAttribute("isPublic",catalog.getIsPublic()+"");
		element.addAttribute("tenantId",catalog.getTenantId());
		element.addAttribute("comType",catalog.getComType());
		element.addAttribute("subItems",catalog.getSubItems());
		element.addAttribute("index",catalog.getIndex()+"");
		element.addAttribute("createdUser",catalog.getCreatedUser());
		element.addAttribute("createdDate",catalog.getCreatedDate()+"");
		String parentMid = catalog.getParentUuid();
		// Only catalogs whose parentUuid is exactly "root" get an auth child, and only when an
		// authorization record is found.
		if("root".equals(parentMid)){// top-level catalogs also carry their authorization
			CatalogAuth catalogAuth = this.getOperatorDao().getCatalogAuthByCataUuid(catalog.getUuid());
			if(catalogAuth!=null){
				Element auth = element.addElement("auth");
				auth.addAttribute("catalogUuid", catalog.getUuid());
				// Null fields are written as empty strings so that every auth attribute is
				// present, because dom4j drops an attribute that is given a null value.
				auth.addAttribute("userId",catalogAuth.getUserId()==null?"":catalogAuth.getUserId());
				auth.addAttribute("depId",catalogAuth.getDepId()==null?"":catalogAuth.getDepId());
				auth.addAttribute("roleId",catalogAuth.getRoleId()==null?"":catalogAuth.getRoleId());
				auth.addAttribute("userName",catalogAuth.getUserName()==null?"":catalogAuth.getUserName());
				auth.addAttribute("depName",catalogAuth.getDepName()==null?"":catalogAuth.getDepName());
				auth.addAttribute("roleName",catalogAuth.getRoleName()==null?"":catalogAuth.getRoleName());
				auth.addAttribute("type", catalogAuth.getType()+"");
				auth.addAttribute("index", catalogAuth.getIndex()+"");
			}
		}
		return element;
	}

	@Override
	public Element addRootElement(Document doc,CatalogInfo catalogInfo) {
		String mid = catalogInfo.getMid();
		String moduleName = catalogInfo.getName();
		String moduleDesc = catalogInfo
				.getDesc();
		int type = catalogInfo.getType();
		Element root = doc.addElement("module");
		root.addComment("模块内容");
		
		root.addAttribute("mid", mid);
		root.addAttribute("name", moduleName);
		root.addAttribute("type", type+"");
		root.addAttribute("desc", moduleDesc);
		root.addAttribute("uuid", catalogInfo.getUuid());
		root.addAttribute("parentUuid", catalogInfo.getParentUuid());
		root.addAttribute("subItems", catalogInfo.getSubItems());
		root.addAttribute("tenantId", catalogInfo.getTenantId());
		root.addAttribute("phase", catalogInfo.getPhase()+"");
		root.addAttribute("isPublic",catalogInfo.getIsPublic()+"");
		root.addAttribute("index",catalogInfo.getIndex()+"");
		return root;
	}

	private List<FormInfo> getNewFormListByMids(List<String> formMidList) {
		List<FormInfo> formInfoList = this.getOperatorDao().getNewFormListByMids(formMidList);
		return formInfoList;
	}

	private List<LogicInfo> getLogicListByMids(List<String> logicMidList) {
		List<LogicInfo> logicInfoList = this.getOperatorDao()
				.getLogicListByMids(logicMidList);
		return logicInfoList;
	}

	private List<EntityInfo> getEntityListByMids(List<String>  entityMidList) {
		List<EntityInfo> entityInfoList = this.getOperatorDao()
				.getEntityListByMids(entityMidList);
		return entityInfoList;
	}

	private List<FormInfo> getFormListByMids(List<String> formMidList) {
		List<FormInfo> formInfoList = this.getOperatorDao().getFormListByMids(
				formMidList);
		return formInfoList;
	}

	private void addNewFormElements(Element root, List<CatalogInfo> catalogFormList,
			List<FormInfo> formList) {
		Map<String, FormInfo> formMap = new HashMap<String, FormInfo>();
		if(formList != null && formList.size() > 0){
			for (FormInfo form : formList) {
				// Forms are keyed by nodeUuid and matched against the catalog entry's uuid. If two
				// forms share a nodeUuid, the later one wins.
				formMap.put(form.getNodeUuid(), form);
			}
		}
		
		// The container element is added even when the list is empty, so readers always find
		// forms, logics, entities and flows.
		Element forms = root.addElement("forms");
		List<String> catalogFormUuidList = new ArrayList<String>();
		
		if(catalogFormList.size() > 0){
			for (CatalogInfo catalogInfo : catalogFormList) {
				catalogFormUuidList.add(catalogInfo.getUuid());
			}

			// 获取所有新建的form
			
			for (int i = 0; i < catalogFormList.size(); i++) {
				String uuid = catalogFormList.get(i).getUuid();
				
				if(formMap != null && formMap.keySet().size() > 0){
					FormInfo formInfo = formMap.get(uuid);
					
					// Catalog entries with no matching form are skipped, so the forms element can
					// hold fewer children than catalogFormList has entries.
					if (formInfo != null) {
						Element form = forms.addElement("form");
						
						CatalogInfo moduleComp = catalogFormList.get(i);
						form.addAttribute("uuid", moduleComp.getUuid());
						form.addAttribute("mid", moduleComp.getMid());
						form.addAttribute("name", moduleComp.getName());
						form.addAttribute("index", moduleComp.getIndex()+"");
						form.addAttribute("comType", moduleComp.getComType());
						form.addAttribute("tenantId", moduleComp.getTenantId());
						form.addAttribute("isPublic", moduleComp.getIsPublic()+"");
						form.addAttribute("subItems", moduleComp.getSubItems());
						form.addAttribute("type", moduleComp.getType()+"");
						form.addAttribute("phase", moduleComp.getPhase()+"");
						form.addAttribute("createdUser", moduleComp.getCreatedUser());
						form.addAttribute("createdDate", moduleComp.getCreatedDate() + "");
						
						
						
						form.addAttribute("formInfoId",formInfo.getUuid());
						// A null or empty ftid is written as an empty string.
						if (formInfo.getFtid() != null  && formInfo.getFtid().length() > 0) {
							form.addAttribute("ftid", formInfo.getFtid());
						} else {
							form.addAttribute("ftid", "");
						}
						form.addAttribute("desc", formInfo.getDesc());
						form.addAttribute("state", formInfo.getState() + "");
						form.addAttribute("version", formInfo.getVersion() + "");
					}
				}
			}
		}
		

	}

	private void addLogicElements(Element root, List<LogicInfo> logicList,
			List<CatalogInfo> catalogLogicList) {
		Element logics = root.addElement("logics");
		
		if(catalogLogicList.size() > 0){
			for (int i = 0; i < catalogLogicList.size(); i++) {
				Element logic = logics.addElement("logic");
				CatalogInfo moduleComp = catalogLogicList.get(i);
				logic.addAttribute("uuid", moduleComp.getUuid());
				logic.addAttribute("mid", moduleComp.getMid());
				logic.addAttribute("name", moduleComp.getName());
				logic.addAttribute("index", moduleComp.getIndex()+"");
				logic.addAttribute("comType", moduleComp.getComType());
				// Logic details are paired by position: the i-th LogicInfo belongs to the i-th
				// catalog entry. logicList must therefore be in the same order and at least as
				// long as catalogLogicList, or get(i) throws.
				LogicInfo logicInfo = logicList.get(i);
				logic.addAttribute("location", logicInfo.getLocation());
				logic.addAttribute("tenantId", moduleComp.getTenantId());
				logic.addAttribute("isPublic", moduleComp.getIsPublic()+"");
				logic.addAttribute("subItems", moduleComp.getSubItems());
				logic.addAttribute("type", moduleComp.getType()+"");
				logic.addAttribute("phase", moduleComp.getPhase()+"");
				logic.addAttribute("createdUser", moduleComp.getCreatedUser());
			}
		}
	
	}

	private void addEntityElements(Element root, List<EntityInfo> entityList,
			List<CatalogInfo> catalogEntityList) {
		Element entities = root.addElement("entities");
		if(catalogEntityList.size() > 0){
			for (int i = 0; i < catalogEntityList.size(); i++) {
				Element entity = entities.addElement("entity");
				CatalogInfo moduleComp = catalogEntityList.get(i);
				entity.addAttribute("uuid", moduleComp.getUuid());
				entity.addAttribute("mid", moduleComp.getMid());
				entity.addAttribute("name", moduleComp.getName());
				entity.addAttribute("index", moduleComp.getIndex()+"");
				entity.addAttribute("comType", moduleComp.getComType());
				entity.addAttribute("tenantId", moduleComp.getTenantId());
				entity.addAttribute("isPublic", moduleComp.getIsPublic()+"");
				entity.addAttribute("subItems", moduleComp.getSubItems());
				entity.addAttribute("phase", moduleComp.getPhase()+"");
				entity.addAttribute("createdUser", moduleComp.getCreatedUser());
				entity.addAttribute("nodeType", moduleComp.getType()+"");
				// Entity details are paired by position just as logic details are. The state and
				// type of each EntityInfo must be non-null, since toString() is called on them.
				EntityInfo entityInfo = entityList.get(i);
				entity.addAttribute("state", entityInfo.getState().toString());
				entity.addAttribute("type", entityInfo.getType().toString());
				entity.addAttribute("tableName", entityInfo.getTableName());
				entity.addAttribute("cacheType",entityInfo.getCacheType());
				entity.addAttribute("keyStrategy", entityInfo.getKeyStrategy());
				entity.addAttribute("entity",entityInfo.getEntity());
				entity.addAttribute("sequenceName",entityInfo.getSequenceName());
				entity.addAttribute("dsName", entityInfo.getDsName());
				entity.addAttribute("entityUuid", entityInfo.getUuid());
			}
		}
	
	}

	private void addFlowElements(Element root, List<CatalogInfo> catalogFlowList) {
		Element flows = root.addElement("flows");
		if(catalogFlowList.size() > 0){
			for (Iterator<CatalogInfo> iterator = catalogFlowList.iterator(); iterator
					.hasNext();) {
				Element flow = flows.addElement("flow");
				CatalogInfo moduleComp = iterator.next();
				flow.addAttribute("mid", moduleComp.getMid());
				flow.addAttribute("name", moduleComp.getName());
				flow.addAttribute("index", moduleComp.getIndex()+"");
				flow.addAttribute("comType", moduleComp.getComType());
				flow.addAttribute("type", String.valueOf(moduleComp.getType()));
				flow.addAttribute("createdDate", moduleComp.getCreatedDate() + "");
				flow.addAttribute("tenantId", moduleComp.getTenantId());
				flow.addAttribute("phase", String.valueOf(moduleComp.getPhase()));
				flow.addAttribute("createdUser", moduleComp.getCreatedUser());
				flow.addAttribute("desc",moduleComp.getDesc());

			}
		}
		
	}

	/**
	 * This overload builds a "rootCatalog" root, while the public addRootElement builds a "module"
	 * root.
	 */
	private Element addRootElement(CatalogInfo curContentInfo, Document document) {
		
		Element root = document.addElement("rootCatalog");
		root.addAttribute("name", curContentInfo.getName());
		root.addAttribute("mid", curContentInfo.getMid());
		root.addAttribute("uuid", curContentInfo.getUuid());
		root.addAttribute("type", String.valueOf(curContentInfo.getType()));
		root.addAttribute("parentUuid", curContentInfo.getParentUuid());
		root.addAttribute("phase", String.valueOf(curContentInfo.getPhase()));
		root.addAttribute("isPublic", String.valueOf(curContentInfo.getIsPublic()));
		root.addAttribute("tenantId", curContentInfo.getTenantId());
		root.addAttribute("comType", curContentInfo.getComType());
		root.addAttribute("subItems", curContentInfo.getSubItems());
		root.addAttribute("index", curContentInfo.getIndex() + "");
		root.addAttribute("createdUser", curContentInfo.getCreatedUser());
		root.addAttribute("createdDate", curContentInfo.getCreatedDate() + "");
		return root;
	}
	
	@Override
	public Element addAuthRootElement(Document doc,FormInfo formInfo) {
		// Creates the authority root with an empty authScopeItems container, to which
		// addSecurityScope appends scopes.
		Element root = doc.addElement("authority");
		root.addComment("表单授权配置文件 注释区");
		
		root.addAttribute("fid", formInfo.getMid());
		root.addElement("authScopeItems");
		return root;
	}

	@Override
	public void saveSecMsg(List<FormSecurity> fsList, String scopeName,
			Document document) {
		if(fsList == null){
			return;
		}
		// The scopeItem with this uuid must already exist, added through addSecurityScope;
		// otherwise scopeItem is null and the next line throws.
		Element scopeItem = (Element)document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
		Element authorize = scopeItem.element("authorize");
		if(authorize == null){
			authorize = scopeItem.addElement("authorize");
		}else{//如果存在 删除原权限控制项
			deleteSubElement(authorize);
		}
		Element authorizeSub = null;
		for (FormSecurity fs : fsList) {
			String scopeUuid = fs.getScopeUuid();
			// Only entries belonging to this scope are written. Every entry needs a non-null
			// scopeUuid.
			if(scopeUuid.equals(scopeName)){
				authorizeSub = authorize.addElement("authorizeItem");
				authorizeSub.addAttribute("comId",fs.getComponentId());
				authorizeSub.addAttribute("isDisplay",Integer.toString(fs.getIsDisplay()));
				authorizeSub.addAttribute("isEdit",Integer.toString(fs.getIsEdit()));
				authorizeSub.addAttribute("isRequired",Integer.toString(fs.getIsRequired()));
				// The isDefault attribute carries the isBusOper value.
				authorizeSub.addAttribute("isDefault",Integer.toString(fs.getIsBusOper()));
			}
		}

	}
	/**
	 * 删除某一元素下所有的子元素
	 * @param element
	 */
	private void deleteSubElement(Element element){
		Iterator<Element> iters = element.elementIterator();
		Element child = null;
		while(iters.hasNext()){
			child = iters.next();
			element.remove(child);
		}
	}

	
	@Override
	public void addSecurityScope(FormSecurityScope secScope,Document document) {
		Element root = document.getRootElement();
		// authScopeItems is created by addAuthRootElement, which must run on this document first.
		Element authScopeItems = root.element("authScopeItems");
		Element scopeItem = authScopeItems.addElement("scopeItem");
		scopeItem.addAttribute("uuid", secScope.getUuid());
		scopeItem.addAttribute("name", secScope.getName());
		Element descEle = scopeItem.addElement("desc");
		if(secScope.getDesc() != null){
			descEle.addText(secScope.getDesc());
		}
		// An empty authorize is added up front so that saveSecMsg finds one to fill.
		scopeItem.addElement("authorize");
		
	}
	
	@Override
	public void addSecScopeSub(List<FormSecurityScopeItem> scopeItemlist,
			Document document) {
		for (FormSecurityScopeItem fssi : scopeItemlist) {
			int subType = fssi.getType();
			String scopeName = fssi.getScopeUuid();
			// Each item's scope must already be present in the document, or scopeItem is null.
			Element scopeItem = (Element)document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
			Element scopeSubItem = scopeItem.addElement("scopeSubItem");
			scopeSubItem.addAttribute("type", Integer.toString(subType));
			addScopeSubDetailByType(scopeSubItem,fssi,subType);
		}
	}
	
	/**
	 * Type 1 writes a user, 2 a dept, 3 a role, 4 both dept and role, and 5 a process plus an
	 * activity. Any other type leaves scopeSubItem empty.
	 */
	private void addScopeSubDetailByType(Element scopeSubItem,FormSecurityScopeItem fssi,int subType){
		Element scopeSub = null;
		if(subType == 1){
			scopeSub = scopeSubItem.addElement("user");
			scopeSub.addAttribute("id",fssi.getUserId());
			scopeSub.addAttribute("name",fssi.getUserName());
		}else if(subType == 2){
			scopeSub = scopeSubItem.addElement("dept");
			
			scopeSub.addAttribute("id",fssi.getDepId());
			scopeSub.addAttribute("name",fssi.getDepName());
		}else if(subType == 3){
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id",fssi.getRoleId());
			scopeSub.addAttribute("name",fssi.getRoleName());
		}else if(subType == 4){// department and role
			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id",fssi.getDepId());
			scopeSub.addAttribute("name",fssi.getDepName());
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id",fssi.getRoleId());
			scopeSub.addAttribute("name",fssi.getRoleName());
		}else if(subType == 5){//流程权限项
			scopeSub= scopeSubItem.addElement("process");
			scopeSub.addAttribute("id",fssi.getPdId());
			scopeSub.addAttribute("name",fssi.getPdName());
			scopeSub= scopeSubItem.addElement("activity");
			scopeSub.addAttribute("id",fssi.getAdId());
			scopeSub.addAttribute("name",fssi.getAdName());
		}
	}
	
	/**
	 * Serializes entity properties to pretty-printed XML bytes. Each property's type must be
	 * non-null.
	 */
	private byte[] writePropListToXml(List<EntityProperty> properties,String entityType) throws IOException{
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("MEntity");
		
		root.addAttribute("type", entityType);
		
		Element propElement = null;
		for(EntityProperty prop: properties){
			propElement = root.addElement("property").addAttribute("mid", prop.getMid());
			propElement.addElement("name").addText(prop.getName());
			// Null optional values become empty text, so every child element is always written.
			propElement.addElement("colName").addText(prop.getColName()!=null?prop.getColName():"");
			propElement.addElement("type").addText(prop.getType().toString());
			propElement.addElement("relatedObject").addText(prop.getProEntityUuid()!=null?prop.getProEntityUuid():"");
			// Only the "entityObject" type gets UI and column detail, and for it uiType must be
			// non-null. Every other type gets the core fields plus isSystemCol and enabled.
			if("entityObject".equals(entityType)){
				propElement.addElement("uiType").addText(prop.getUiType().toString());
				propElement.addElement("length").addText(prop.getLength()!=null?prop.getLength().toString():"");
				propElement.addElement("precision").addText(prop.getPrecision()!=null?prop.getPrecision().toString():"");
				propElement.addElement("defaultValue").addText(prop.getDefaultValue()!=null?prop.getDefaultValue():"");
				propElement.addElement("isRequired").addText(Boolean.valueOf(prop.getIsRequired()).toString());
				propElement.addElement("isKey").addText(Boolean.valueOf(prop.getIsKey()).toString());
				propElement.addElement("isCol").addText(Boolean.valueOf(prop.getIsCol()).toString());
			}
			propElement.addElement("isSystemCol").addText(Boolean.valueOf(prop.getIsSystemCol()).toString());
			propElement.addElement("enabled").addText(Boolean.valueOf(prop.getEnabled()).toString());
		}
		StringWriter out = new StringWriter() ;
		OutputFormat outputFormat = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(out, outputFormat); 	
		
		writer.write(document);
		// Closing the writer flushes all output into the StringWriter before it is read.
		writer.close();        
		// The bytes are encoded as UTF-8 explicitly instead of with the platform default.
		return out.toString().getBytes("utf-8");
	}
	

}
