package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService {

	/**
	 * Type codes: 14 form, 15 logic, 16 entity, 17 package templates. Other types and a null
	 * component do nothing.
	 */
	private void synDeleteComponent(CatalogInfo component){
		if(null==component){
			return;
		}
		String tenantId = component.getTenantId();
		String mid = component.getMid();
		int type = component.getType();
		int comType = -1;
		String comTypeStr = component.getComType();
		// A null comType stays -1, so the type-15 branch never deletes content. A non-numeric
		// comType throws NumberFormatException before any deletion.
		if (comTypeStr!=null){
			comType= Integer.parseInt(comTypeStr);
		}
		switch(type){
		case 14:
			String nodeUuid = component.getUuid();//获取表单节点uuid
			
			List<FormInfo> formVersions = this.getOperatorDao().getVersionListByNodeUuid(nodeUuid);
			// The form and its contents are removed only when at least one version exists. With no
			// versions, nothing under this node is deleted, not even the form by mid.
			if(formVersions!=null && formVersions.size()>0){
				// Versions and contents are deleted by node uuid, but the form itself is deleted
				// by mid.
				this.getOperatorDao().deleteVersionListByNodeUuid(nodeUuid);//删除表单所有版本
				this.getOperatorDao().deleteFormContentsByNodeUuid(nodeUuid);//删除表单所有内容
				/*删除表单*/
				this.getOperatorDao().deleteByFormId(mid);
			}
			
			break;
		case 15:
			LogicInfo logicInfo=this.getOperatorDao().getLogicInfoByMid(mid, tenantId);
			if(logicInfo!=null){
				this.getOperatorDao().deleteLogicInfoByMid(mid, tenantId);
				// comType为3时，删除逻辑所在的content 内容。
				if(comType==3){
					String logicUuid = logicInfo.getUuid();//逻辑uuid
					this.getOperatorDao().deleteContentByLogicUuid(logicUuid);
				}
			}
			break;
		case 16:
			//先按完全限定名查询，如果不成功再按mid查询
			String entityPath = component.getSubItems();
			EntityInfo entityInfo = this.getOperatorDao().getEntityInfoByFullName(entityPath);
			if(entityInfo!=null){
				String entityUuid = entityInfo.getUuid();
				this.getOperatorDao().deleteEntityByUuid(entityUuid);
				this.getOperatorDao().deleteProperties(entityUuid);
				this.getOperatorDao().deleteContentByEntityUuid(entityUuid);
			}else{
				entityInfo = this.getOperatorDao().getEntityByMid(mid);
				if(entityInfo==null){
					break;
				}
				String entityUuid = entityInfo.getUuid();
				this.getOperatorDao().deleteEntityByUuid(entityUuid);
				this.getOperatorDao().deleteProperties(entityUuid);
				this.getOperatorDao().deleteContentByEntityUuid(entityUuid);
			}
			break;
		case 17:
			// The session must hold an MFExecutionService under "ExecutionService", otherwise this
			// throws.
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			service.getTemplateService().deletePkgTemplatesOfSameDID(mid);
			break;
		default:
			break;
		}
		

	}

	/**
	 * Returns false for a null document. Otherwise it compares the parentUuid of the first
	 * rootCatalog, which must exist and carry that attribute. A null uuid compares false.
	 */
	private boolean isCurPath(Document document,String uuid){
		if(document!=null){
			List<Element> sElements = document.selectNodes("//rootCatalog");
			String xmlUuid = sElements.get(0).attribute("parentUuid").getStringValue();
			if(xmlUuid.equals(uuid)){
				return true;
			}
		}
	return false;
	}

	/**
	 * Reads in 1 KB chunks until -1. On IOException the trace is printed and the bytes read up to
	 * that point are returned.
	 */
	private byte[] getByteArray(XmlInputStream formXmlContent) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		try {
			while ((n = formXmlContent.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public List<EntityProperty> parseUploadEntityXml(Document document) {
		List<EntityProperty> props=new ArrayList<EntityProperty>();
		Element root = document.getRootElement();
		String entityType=root.attribute("type").getValue();

		List<Element> properties = root.elements("property");
		props=getEntityObjectProperties(properties,entityType);

		return props;
	}

	/**
	 * Builds one EntityProperty per property element. A missing child element reads as null.
	 */
	private static List<EntityProperty> getEntityObjectProperties(List<Element> properties,String entityType) {
		List<EntityProperty> entityPropertyList = new ArrayList<EntityProperty>();
		EntityProperty entityProperty = null;
		for (Element prop : properties) {
			entityProperty = new EntityProperty();
			String proEntityUuid=null;
			String mid = prop.attributeValue("mid");
			String colName = prop.elementTextTrim("colName");
			// In phase 4, a property is skipped only when mid is mBizId and colName is M_BIZ_ID
			// together. Either one alone is kept.
			if(CommonUtil.getCurPhase() == 4 && "mBizId".equals(mid) && "M_BIZ_ID".equals(colName)){
				continue;
			}
			String name = prop.elementTextTrim("name");
			String type = prop.elementTextTrim("type");
			if("13".equals(type)){//关联实体的关联实体UUID
				proEntityUuid=prop.elementTextTrim("relatedObject");
				entityProperty.setProEntityUuid(proEntityUuid);
			}
			String length = prop.elementTextTrim("length");
			String precision = prop.elementTextTrim("precision");
			String uiType = prop.elementTextTrim("uiType");
			String defaultValue = prop.elementTextTrim("defaultValue");
			String isRequired = prop.elementTextTrim("isRequired");
			String isKey = prop.elementTextTrim("isKey");
			String isCol = prop.elementTextTrim("isCol");

			entityProperty.setMid(mid);
			entityProperty.setName(name);
			entityProperty.setColName(colName);
			// A missing or non-numeric type falls back to 1. For example, "13" gives 13, while
			// "abc" or "-2" give 1.
			if (isInteger(type)) {
				entityProperty.setType(Integer.parseInt(type));
			} else {
				entityProperty.setType(1);
			}
			// Length, precision, uiType, the default value and the flags are filled only for
			// entityObject. Other entity types keep only mid, name, colName, type and the related
			// uuid.
			if("entityObject".equals(entityType)){
			    if(isInteger(length)) {
				    entityProperty.setLength(Integer.parseInt(length));
			    }
			    if(isInteger(precision)) {
				    entityProperty.setPrecision(Integer.parseInt(precision));
			    }
			    if(isInteger(uiType)) {
				    entityProperty.setUiType(Integer.parseInt(uiType));
			    }else{
				    entityProperty.setUiType(1);
			    }
			    entityProperty.setDefaultValue(defaultValue!=null ? defaultValue:"");
			    // A missing flag element gives false. Otherwise parseBoolean is true only for
			    // "true" in any letter case, so "1" or "yes" give false.
			    entityProperty.setIsCol(isCol!=null ? Boolean.parseBoolean(isCol) : false);
			    entityProperty.setIsKey(isKey!=null ? Boolean.parseBoolean(isKey) : false);
			    entityProperty.setIsRequired(isRequired!=null ? Boolean.parseBoolean(isRequired) : false);
			}		    
			entityPropertyList.add(entityProperty);
		}
		return entityPropertyList;
	}

	/**
	 * Only unsigned ASCII digit strings pass. "-1" and " 5" fail. "2147483648" passes, but
	 * Integer.parseInt then throws on overflow.
	 */
	private static boolean isInteger(String intStr) {
		if (intStr == null || intStr.trim().length() == 0)
			return false;
		else
			return intStr.matches("^[0-9]+$");
	}

	@SuppressWarnings("unchecked")
	private CatalogInfo updateCatalogModule(Document document,CatalogInfo catalogModule,String uuid){

		List<Element> sElements = document.selectNodes("//rootCatalog");

		String moduleName = sElements.get(0).attribute("name").getStringValue();
		String mid = sElements.get(0).attribute("mid").getStringValue();
		String moduleType = sElements.get(0).attribute("type").getStringValue();
		// The tenant defaults to "root" when the attribute is absent. Every other attribute read
		// here is required, and Integer.valueOf throws on non-numeric type, isPublic or phase.
		String tenantId = "root";
		if(sElements.get(0).attribute("tenantId")!=null){
			tenantId = sElements.get(0).attribute("tenantId").getStringValue();
		}
		String isPublic = sElements.get(0).attribute("isPublic").getStringValue();
		String phase = sElements.get(0).attribute("phase").getStringValue();
		catalogModule.setName(moduleName);
		catalogModule.setMid(mid);
		catalogModule.setType(Integer.valueOf(moduleType));
		catalogModule.setParentUuid(uuid);
		// The created user and date are overwritten with the current user and time on every
		// update.
		catalogModule.setCreatedUser(this.getCurUser());
		catalogModule.setTenantId(tenantId);
		catalogModule.setIsPublic(Integer.valueOf(isPublic));
		catalogModule.setPhase(Integer.valueOf(phase));
		catalogModule.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
		// Flushing right after update pushes the change to the database within the current
		// transaction, before the caller reads it.
		this.getOperatorDao().getSession().update(catalogModule);
		this.getOperatorDao().getSession().flush();
		return catalogModule;
	}

	@SuppressWarnings("unchecked")
	private CatalogInfo updateModule(Document document,CatalogInfo catalogModule,String uuid){
		// Unlike the rootCatalog version, tenantId has no default here, and subItems is also
		// required.
		List<Element> sElements = document.selectNodes("//module");
		String moduleName = sElements.get(0).attribute("name").getStringValue();
		String mid = sElements.get(0).attribute("mid").getStringValue();
		String moduleType = sElements.get(0).attribute("type").getStringValue();
		String subItems = sElements.get(0).attribute("subItems").getStringValue();
		String tenantId = sElements.get(0).attribute("tenantId").getStringValue();
		String isPublic = sElements.get(0).attribute("isPublic").getStringValue();
		String phase = sElements.get(0).attribute("phase").getStringValue();

		catalogModule.setName(moduleName);
		catalogModule.setMid(mid);
		catalogModule.setType(Integer.valueOf(moduleType));
		catalogModule.setParentUuid(uuid);
		catalogModule.setCreatedUser(this.getCurUser());
		catalogModule.setSubItems(subItems);
		catalogModule.setTenantId(tenantId);
		catalogModule.setIsPublic(Integer.valueOf(isPublic));
		catalogModule.setPhase(Integer.valueOf(phase));
		catalogModule.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
		this.getOperatorDao().getSession().update(catalogModule);
		this.getOperatorDao().getSession().flush();
		return catalogModule;
	}

	@SuppressWarnings("unchecked")
	private List<CatalogInfo> updateSubCatalogFormNodes(Document document,List<CatalogInfo> oldCatalogSubNodes,CatalogInfo cataModule){
		String catalogMid = cataModule.getMid();
		String uuid = cataModule.getUuid();
		List<Element> formElements = document.selectNodes("//module[@mid='"+catalogMid+"']/forms/form");
		Map<String,CatalogInfo> catalogForms = new HashMap<String,CatalogInfo>();
		for(CatalogInfo catalogFormInfo : oldCatalogSubNodes){
			// Only type-14 children are matched, keyed by mid. If two old nodes share a mid, the
			// later one in the list wins.
			if(catalogFormInfo.getType()==14){
				catalogForms.put(catalogFormInfo.getMid(), catalogFormInfo);
			}
		}
		Map<String,Element> formMap = new HashMap<String,Element>();

		for(Element form : formElements){
			String catalogFormUuid = form.attribute("uuid").getStringValue();
			// Form elements are deduplicated by uuid and the first one in the document wins. Two
			// elements with different uuids but the same mid will both update the same existing
			// node.
			if(!formMap.keySet().contains(catalogFormUuid)){
				formMap.put(catalogFormUuid, form);
			}
		}

		List<CatalogInfo> catalogFormList = new ArrayList<CatalogInfo>();
		// HashMap iteration means the returned list is not in document order. Existing type-14
		// children absent from the XML are left untouched here, not deleted.
		for (Iterator it = formMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			Element formElement = formMap.get(key);
			String name = formElement.attribute("name").getStringValue();
			String index = formElement.attribute("index").getStringValue();
			String comType = formElement.attribute("comType").getStringValue();
			String tenantId = "root";
			if(formElement.attribute("tenantId")!=null){
				tenantId = formElement.attribute("tenantId").getStringValue();
			}
			String isPublic = formElement.attribute("isPublic").getStringValue();
			String type = formElement.attribute("type").getStringValue();
			String phase = formElement.attribute("phase").getStringValue();
			// The created user comes from the XML, not the current user as on the module node.
			String createdUser = formElement.attribute("createdUser").getStringValue();
			String mid = formElement.attribute("mid").getStringValue();
			CatalogInfo catalogFormInfo = catalogForms.get(mid);
			if(catalogFormInfo!=null){
				catalogFormInfo.setName(name);
				catalogFormInfo.setIndex(Integer.valueOf(index));
				catalogFormInfo.setComType(comType);
				catalogFormInfo.setTenantId(tenantId);
				catalogFormInfo.setIsPublic(Integer.valueOf(isPublic));
				catalogFormInfo.setType(Integer.valueOf(type));
				catalogFormInfo.setPhase(Integer.valueOf(phase));
				catalogFormInfo.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
				catalogFormInfo.setCreatedUser(createdUser);
				catalogFormInfo.setMid(mid);
				catalogFormInfo.setParentUuid(uuid);
				this.getOperatorDao().getSession().update(catalogFormInfo);
				this.getOperatorDao().getSession().flush();
				catalogFormList.add(catalogFormInfo);
			}else{
				CatalogInfo catalog = new CatalogInfo();
				catalog.setName(name);
				catalog.setIndex(Integer.valueOf(index));
				catalog.setComType(comType);
				catalog.setTenantId(tenantId);
				catalog.setIsPublic(Integer.valueOf(isPublic));
				catalog.setType(Integer.valueOf(type));
				catalog.setPhase(Integer.valueOf(phase));
				catalog.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
				catalog.setCreatedUser(createdUser);
				catalog.setMid(mid);
				catalog.setParentUuid(uuid);
				this.getOperatorDao().getSession().save(catalog);
				this.getOperatorDao().getSession().flush();
				catalogFormList.add(catalog);
			}

		}
		return catalogFormList;
	}

	@SuppressWarnings("unchecked")
	private List<CatalogInfo> updateSubCatalogLogicNodes(Document moduleDoc,List<CatalogInfo> oldModuleSubNodes, CatalogInfo newCatalogModuleNode) {

		String uuid = newCatalogModuleNode.getUuid();

		String catalogMid = newCatalogModuleNode.getMid();
		List<Element> logicElements = moduleDoc.selectNodes("//module[@mid='"+catalogMid+"']/logics/logic");

		Map<String,CatalogInfo> catalogLogics = new HashMap<String,CatalogInfo>();
		for(CatalogInfo catalogLogicInfo : oldModuleSubNodes){
			// Only type-15 children are matched by mid. The rest of this method mirrors the form
			// version: XML elements are deduplicated by uuid (first wins), then each one updates
			// the node with the same mid or creates a new one.
			if(catalogLogicInfo.getType()==15){
				catalogLogics.put(catalogLogicInfo.getMid(), catalogLogicInfo);
			}
		}
		Map<String,Element> logicMap = new HashMap<String,Element>();
		for(Element form : logicElements){
			String catalogLogicUuid = form.attribute("uuid").getStringValue();
			if(!logicMap.keySet().contains(catalogLogicUuid)){
				logicMap.put(catalogLogicUuid, form);
			}
		}
		List<CatalogInfo> catalogLogicList = new ArrayList<CatalogInfo>();
		for (Iterator it = logicMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			Element formElement = logicMap.get(key);
			String name = formElement.attribute("name").getStringValue();
			String index = formElement.attribute("index").getStringValue();
			String comType = formElement.attribute("comType").getStringValue();
			String tenantId = "root";
			if(formElement.attribute("tenantId")!=null){
				tenantId = formElement.attribute("tenantId").getStringValue();
			}		
			String isPublic = formElement.attribute("isPublic").getStringValue();
			String type = formElement.attribute("type").getStringValue();
			String phase = formElement.attribute("phase").getStringValue();
			String createdUser = formElement.attribute("createdUser").getStringValue();
			String mid = formElement.attribute("mid").getStringValue();
			CatalogInfo catalogLogic = catalogLogics.get(mid);
			if(catalogLogic!=null){
				catalogLogic.setName(name);
				catalogLogic.setIndex(Integer.valueOf(index));
				catalogLogic.setComType(comType);
				catalogLogic.setTenantId(tenantId);
				catalogLogic.setIsPublic(Integer.valueOf(isPublic));
				catalogLogic.setType(Integer.valueOf(type));
				catalogLogic.setPhase(Integer.valueOf(phase));
				catalogLogic.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
				catalogLogic.setCreatedUser(createdUser);
				catalogLogic.setMid(mid);
				catalogLogic.setParentUuid(uuid);
				this.getOperatorDao().getSession().update(catalogLogic);
				this.getOperatorDao().getSession().flush();
				catalogLogicList.add(catalogLogic);
			}else{
				CatalogInfo catalog = new CatalogInfo();
				catalog.setName(name);
				catalog.setIndex(Integer.valueOf(index));
				catalog.setComType(comType);
				catalog.setTenantId(tenantId);
				catalog.setIsPublic(Integer.valueOf(isPublic));
				catalog.setType(Integer.valueOf(type));
				catalog.setPhase(Integer.valueOf(phase));
				catalog.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
				catalog.setCreatedUser(createdUser);
				catalog.setMid(mid);
				catalog.setParentUuid(uuid);
				this.getOperatorDao().getSession().save(catalog);
				this.getOperatorDao().getSession().flush();
				catalogLogicList.add(catalog);
			}
		}
		return catalogLogicList;
	}

	@SuppressWarnings("unchecked")
	private List<CatalogInfo> updateSubCatalogEntityNodes(Document moduleDoc,List<CatalogInfo> oldModuleSubNodes, CatalogInfo newCatalogModuleNode) {
		String catalogMid = newCatalogModuleNode.getMid();
		List<Element> entityElements = moduleDoc.selectNodes("//module[@mid='"+catalogMid+"']/entities/entity");

		Map<String,CatalogInfo> catalogEntities = new HashMap<String,CatalogInfo>();
		for(CatalogInfo catalogEntityInfo : oldModuleSubNodes){
			// Only type-16 children are matched by mid. The parent is always the new module node's
			// uuid.
			if(catalogEntityInfo.getType()==16){
				catalogEntities.put(catalogEntityInfo.getMid(), catalogEntityInfo);
			}
		}
		Map<String,Element> entityMap = new HashMap<String,Element>();
		for(Element entity : entityElements){
			String catalogEntityUuid = entity.attribute("uuid").getStringValue();
			if(!entityMap.keySet().contains(catalogEntityUuid)){
				entityMap.put(catalogEntityUuid, entity);
			}
		}
		List<CatalogInfo> catalogEntityList = new ArrayList<CatalogInfo>();
		for (Iterator it = entityMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			Element entityElement = entityMap.get(key);
			String name = entityElement.attribute("name").getStringValue();
			String index = entityElement.attribute("index").getStringValue();
			String comType = entityElement.attribute("comType").getStringValue();
			String tenantId = "root";
			if(entityElement.attribute("tenantId")!=null){
				tenantId = entityElement.attribute("tenantId").getStringValue();
			}
			String isPublic = entityElement.attribute("isPublic").getStringValue();
			// The type attribute must be present, since a missing one throws here, but its value
			// is unused: the catalog type comes from nodeType instead.
			entityElement.attribute("type").getStringValue();
			String nodeType = entityElement.attribute("nodeType").getStringValue();
			String phase = entityElement.attribute("phase").getStringValue();
			String createdUser = entityElement.attribute("createdUser").getStringValue();
			String mid = entityElement.attribute("mid").getStringValue();
			String parentUuid = newCatalogModuleNode.getUuid();
			CatalogInfo catalogEntity = catalogEntities.get(mid);
			if(catalogEntity!=null){
				catalogEntity.setName(name);
				catalogEntity.setIndex(Integer.valueOf(index));
				catalogEntity.setComType(comType);
				catalogEntity.setTenantId(tenantId);
				catalogEntity.setIsPublic(Integer.valueOf(isPublic));
				catalogEntity.setType(Integer.valueOf(nodeType));
				catalogEntity.setPhase(Integer.valueOf(phase));
				catalogEntity.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
				catalogEntity.setCreatedUser(createdUser);
				catalogEntity.setMid(mid);
				catalogEntity.setParentUuid(parentUuid);
				this.getOperatorDao().getSession().update(catalogEntity);
				this.getOperatorDao().getSession().flush();
				catalogEntityList.add(catalogEntity);
			}else{
				CatalogInfo catalog = new CatalogInfo();
				catalog.setName(name);
				catalog.setIndex(Integer.valueOf(index));
				catalog.setComType(comType);
				catalog.setTenantId(tenantId);
				catalog.setIsPublic(Integer.valueOf(isPublic));
				catalog.setType(Integer.valueOf(nodeType));
				catalog.setPhase(Integer.valueOf(phase));
				catalog.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
				catalog.setCreatedUser(createdUser);
				catalog.setMid(mid);
				catalog.setParentUuid(parentUuid);
				this.getOperatorDao().getSession().save(catalog);
				this.getOperatorDao().getSession().flush();
				catalogEntityList.add(catalog);
			}
		}
		return catalogEntityList;
	}


}
