package com.gallarel.form.admin.catalog.service;
import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService {
	/**
	 * Reads only the first module element, so the document must hold at least one. The name, mid,
	 * type, subItems, isPublic, phase and index attributes are required. desc defaults to an empty
	 * string and tenantId to "root" when absent. type, index, isPublic and phase must be integer
	 * text, or Integer.valueOf throws NumberFormatException.
	 */
	private CatalogInfo saveCatalogMod(Document document,String uuid) {
		if(document.selectNodes("//module") != null ){
			List<Element> sElements = document.selectNodes("//module");
			String moduleName = sElements.get(0).attribute("name").getStringValue();
			String mid = sElements.get(0).attribute("mid").getStringValue();
			String moduleType = sElements.get(0).attribute("type").getStringValue();
			String desc = "";
			if(sElements.get(0).attribute("desc")!=null){
				desc = sElements.get(0).attribute("desc").getStringValue();
			}
			String subItems = sElements.get(0).attribute("subItems").getStringValue();
			String tenantId = "root";
			if(sElements.get(0).attribute("tenantId")!=null){
				tenantId = sElements.get(0).attribute("tenantId").getStringValue();
			}
			String isPublic = sElements.get(0).attribute("isPublic").getStringValue();
			String phase = sElements.get(0).attribute("phase").getStringValue();
			String index = sElements.get(0).attribute("index").getStringValue();
			MFUser curUser = MFormContext.getUser();
			
			// The new module catalog hangs under the catalog whose uuid was passed in.
			String parentUuid = uuid;
			CatalogInfo catalog = new CatalogInfo();
			catalog.setName(moduleName);
			catalog.setMid(mid);
			catalog.setType(Integer.valueOf(moduleType));
			catalog.setDesc(desc);
			catalog.setParentUuid(parentUuid);
			catalog.setCreatedUser(curUser.getUserId());
			catalog.setSubItems(subItems);
			catalog.setTenantId(tenantId);
			catalog.setIndex(Integer.valueOf(index));
			catalog.setIsPublic(Integer.valueOf(isPublic));
			catalog.setPhase(Integer.valueOf(phase));
			catalog.setCreatedDate(new Timestamp(new Date().getTime()));
			addCatalog(catalog);
			return catalog;
		}
		return null; 
	}
	
	/**
	 * Returns an empty map rather than null when the module has no forms, so callers can iterate
	 * without a null check.
	 */
	private Map<String, FormInfo>  saveFormCatalogAndFormInfo(CatalogInfo catalog,Document moduleDoc){
		Map<String, FormInfo> formInfoMap = new HashMap<String, FormInfo>();
		List<String> formMidList = new ArrayList<String>();
		List<Element> formList = moduleDoc.selectNodes("//module/forms/form");
		if(formList !=null && formList.size()>0){
			// The form catalog entries are created first because saveFormInfo receives them
			// alongside the form elements.
			List<CatalogInfo> catalogFormList = saveCatalogForm(catalog,formList);
		    formInfoMap = saveFormInfo(formList,catalogFormList);
		}
		return formInfoMap;
	}
	
	private void saveLogicCatalogAndLogicInfo(CatalogInfo catalog,Document moduleDoc){
		List<String> logicMidList = new ArrayList<String>();
		List<Element> logicList = moduleDoc.selectNodes("//module/logics/logic");
		if(logicList !=null && logicList.size()>0){
			for(Element logicInfo:logicList){
				    logicMidList.add(logicInfo.attribute("mid").getValue());
			}
		    saveCatalogLogic(catalog, logicList);
		    saveLogicInfo(logicList);
		}
	}
	
	private List<EntityInfo> saveEntityCatalogAndEntityInfo(CatalogInfo catalog,
			Document moduleDoc, Map<String, List<EntityProperty>> propertiesMap) {
		List<String> entityMidList = new ArrayList<String>();
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		List<Element> entityList = moduleDoc
				.selectNodes("//module/entities/entity");
		for (Element entityInfo : entityList) {
			    entityMidList.add(entityInfo.attribute("mid").getValue());
		}
		if (entityList != null && entityList.size() > 0) {	
			saveCatalogEntity(catalog, entityList);
			entityInfoList = saveEntityInfo(entityList, propertiesMap);
		}
		return entityInfoList;
	} 
	
	private List<CatalogInfo> saveCatalogFlow(CatalogInfo catalog,Document moduleDoc){
		List<Element> flowList = moduleDoc.selectNodes("//module/flows/flow");
		List<String> flowMidList = new ArrayList<String>();
		if(flowList !=null || flowList.size()>0){
			for(Element flowInfo:flowList){
				flowMidList.add(flowInfo.attribute("mid").getValue());
			}
		}
        List<CatalogInfo> flowInfoList = saveFlow(catalog,flowList);
        return flowInfoList;
	}
	private List<CatalogInfo> saveFlow(CatalogInfo catalog,List<Element> flowList){
		List<CatalogInfo> flowInfoList = new ArrayList<CatalogInfo>();
		for(Element flowInfo:flowList){
			CatalogInfo flow = new CatalogInfo();
			int i=0;
			String name = flowInfo.attribute("name").getStringValue();
			String logicMid = flowInfo.attribute("mid").getStringValue();
			String index = flowInfo.attribute("index").getStringValue();
			flow.setName(name);
			flow.setMid(logicMid);
			// Flow catalog entries always get type 17 and isPublic 1, whatever the document says,
			// and they sit under the module catalog.
			flow.setType(17);
			flow.setIndex(Integer.valueOf(index)+i++);
			flow.setIsPublic(1);
			flow.setCreatedDate(new Timestamp(new Date().getTime()));
			flow.setCreatedUser(this.getCurUser());
			flow.setParentUuid(catalog.getUuid());
			addCatalog(flow);
			flowInfoList.add(flow);
		}
		return flowInfoList;
	}   


	/**
	 * Every form element must carry a formInfoId attribute. The list keeps document order.
	 */
	private List<String> getFormInfoUuidListByDoc(Document moduleDoc) {
		List<Element> formElements = moduleDoc.selectNodes("//module/forms/form");
		List<String> formInfoUuidList = new ArrayList<String>();

		for (Element element : formElements) {
			String formInfoUuid = element.attribute("formInfoId").getStringValue();
			formInfoUuidList.add(formInfoUuid);
		}
		return formInfoUuidList;
	}
	/**
	 * Matches each form element by its formInfoId. A match updates the existing FormInfo in place;
	 * anything else is saved as a new FormInfo. The result holds one FormInfo per form element, in
	 * document order.
	 */
	private List<FormInfo> updateFormInfo(Document moduleDoc,
			List<FormInfo> oldFormInfoList,
			List<CatalogInfo> newCatalogFormList, List<String> formInfoUuidList) {
		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		List<Element> formElements = moduleDoc
				.selectNodes("//module/forms/form");
		// Only old forms whose uuid appears in formInfoUuidList can be matched. If the old list is
		// null or empty, every element becomes a new form.
		Map<String, FormInfo> map = new HashMap<String, FormInfo>();
		if (oldFormInfoList != null && oldFormInfoList.size() > 0) {
			for (String uuid : formInfoUuidList) {
				for (FormInfo formInfo : oldFormInfoList) {
					if (formInfo.getUuid().equals(uuid)) {
						map.put(uuid, formInfo);
					}
				}
			}
		}
		for (Element form : formElements) {
			String name = form.attribute("name").getStringValue();
			String formMid = form.attribute("mid").getStringValue();
			String ftid = form.attribute("ftid").getStringValue();
			String type = form.attribute("type").getStringValue();
			String tenantId = "root";
			if (form.attribute("tenantId") != null) {
				tenantId = form.attribute("tenantId").getStringValue();
			}
			String phase = form.attribute("phase").getStringValue();
			String version = form.attribute("version").getStringValue();
			String state = form.attribute("state").getStringValue();
			String uuid = form.attribute("uuid").getStringValue();
			String forminfoId = form.attribute("formInfoId")
					.getStringValue();
			String createdUser = form.attribute("createdUser")
					.getStringValue();

			FormInfo formInfo = map.get(forminfoId);
			if (formInfo != null) {
				formInfo.setName(name);
				formInfo.setMid(formMid);
				formInfo.setFtid(ftid);
				formInfo.setTenantId(tenantId);
				formInfo.setType(Integer.valueOf(type));
				formInfo.setPhase(Integer.valueOf(phase));
				formInfo.setVersion(Integer.valueOf(version));
				formInfo.setState(Integer.valueOf(state));
				formInfo.setCreatedUser(createdUser);
				// update
				getOperatorDao().getSession().update(formInfo);
				// Flushing after each write sends the SQL before the next element is handled,
				// rather than at commit.
				getOperatorDao().getSession().flush();

				formInfoList.add(formInfo);
			} else {
				//save
				FormInfo newForm = new FormInfo();

				newForm.setName(name);
				newForm.setMid(formMid);
				// A new form gets a freshly generated ftid instead of the ftid from the document.
				newForm.setFtid(UUID.randomUUID().toString());
				newForm.setTenantId(tenantId);
				newForm.setType(Integer.valueOf(type));
				newForm.setPhase(Integer.valueOf(phase));

				String maxVersion = getOperatorDao().getMaxVersion(
						formMid);
				// The version continues after the highest stored one for this mid, for example "3"
				// becomes 4. A null or non-numeric result from getMaxVersion makes Integer.valueOf
				// throw.
				newForm.setVersion(Integer.valueOf(maxVersion) + 1);
				newForm.setState(Integer.valueOf(state));
				newForm.setCreatedUser(createdUser);

				for (CatalogInfo catalog : newCatalogFormList) {
					if (catalog.getMid().equals(formMid)) {
						newForm.setNodeUuid(catalog.getMid());
					}
				}

				// save
				getOperatorDao().getSession().save(newForm);
				getOperatorDao().getSession().flush();

				formInfoList.add(newForm);
			}
		}
		return formInfoList;
	}

	/**
	 * Pairs form elements with FormInfos by position, for example the third form element maps its
	 * formInfoId to newFormInfoList.get(2). This relies on the list being in document order and at
	 * least as long, as updateFormInfo returns it.
	 */
	private Map<String, FormInfo> getFormMap(Document moduleDoc,
			List<FormInfo> newFormInfoList) {
		Map<String, FormInfo> map = new HashMap<String, FormInfo>();
		List<Element> formElementList = moduleDoc
				.selectNodes("//module/forms/form");
		if (formElementList != null) {
			for (int i = 0; i < formElementList.size(); i++) {
				Element element = formElementList.get(i);
				String formInfoId = element.attribute("formInfoId")
						.getStringValue();
				FormInfo formInfo = newFormInfoList.get(i);
				map.put(formInfoId, formInfo);
			}
			return map;
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private void updateLogicInfoList(Document moduleDoc) {
		List<Element> logicElementList = moduleDoc
				.selectNodes("//module/logics/logic");
		List<String> midList = new ArrayList<String>();
		if (logicElementList != null) {
			for (Element logicElement : logicElementList) {
				String mid = logicElement.attribute("mid").getStringValue();

				midList.add(mid);
			}
		}
		Map<String, LogicInfo> map = new HashMap<String, LogicInfo>();
		// Stored logics are fetched in one lookup for all mids in the document.
		List<LogicInfo> logicInfoList = getOperatorDao().getLogicListByMids(
				midList);
		if (logicInfoList != null) {
			// If several stored logics share a mid, the last one found is the one updated.
			for (String mid : midList) {
				for (LogicInfo logicInfo : logicInfoList) {
					String logicMid = logicInfo.getMid();
					if (logicMid.equals(mid)) {
						map.put(mid, logicInfo);
					}
				}
			}
		}

		for (Element logicElement : logicElementList) {
			String mid = logicElement.attribute("mid").getStringValue();
			String name = logicElement.attribute("name").getStringValue();
			String location = logicElement.attribute("location")
					.getStringValue();
			String tenantId = "root";
			if (logicElement.attribute("tenantId") != null) {
				tenantId = logicElement.attribute("tenantId").getStringValue();
			}
			String phase = logicElement.attribute("phase").getStringValue();

			// Logics are keyed by mid. On both update and insert, type is forced to 2, createdDate
			// is reset to now and the current user is recorded as last modifier.
			LogicInfo logicInfo = map.get(mid);
			if (logicInfo != null) {
				logicInfo.setMid(mid);
				logicInfo.setName(name);
				logicInfo.setLocation(location);
				logicInfo.setTenantId(tenantId);
				logicInfo.setPhase(Integer.valueOf(phase));
				logicInfo.setCreatedDate(new Timestamp(new Date().getTime()));
				logicInfo.setLastModifiedUser(this.getCurUser());
				logicInfo.setType(2);
				// update
				getOperatorDao().getSession().update(logicInfo);
				getOperatorDao().getSession().flush();
			} else {
				LogicInfo logic = new LogicInfo();
				logic.setMid(mid);
				logic.setName(name);
				logic.setLocation(location);
				logic.setTenantId(tenantId);
				logic.setPhase(Integer.valueOf(phase));
				logic.setCreatedDate(new Timestamp(new Date().getTime()));
				logic.setLastModifiedUser(this.getCurUser());
				logic.setType(2);
				getOperatorDao().getSession().save(logic);
				getOperatorDao().getSession().flush();
			}
		}
	}

	/**
	 * Despite the name, this collects the mid attribute of each entity element.
	 */
	private List<String> getEntityInfoUuidListByDoc(Document moduleDoc) {
		List<Element> entityElements = moduleDoc.selectNodes("//module/entities/entity");
		List<String> entityInfoMidList = new ArrayList<String>();

		for (Element element : entityElements) {
			String entityInfoMid = element.attribute("mid").getStringValue();
			entityInfoMidList.add(entityInfoMid);
		}
		return entityInfoMidList;
	}

	/**
	 * Entities are matched to stored ones by mid. Matched entities are updated and get only their
	 * missing properties added. Unmatched ones are saved with all their properties from
	 * propertiesMap.
	 */
	private List<EntityInfo> updateEntityInfo(Document moduleDoc,
			List<CatalogInfo> newCatalogFormList, List<String> entityInfoMidList,
			Map<String, List<EntityProperty>> propertiesMap) {
		List<EntityInfo> oldEntityInfoList = getOperatorDao().getEntityInfoListByMid(entityInfoMidList);
		List<Element> entityElements = moduleDoc.selectNodes("//module/entities/entity");
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		Map<String, EntityInfo> map = new HashMap<String, EntityInfo>();

		if (oldEntityInfoList != null && oldEntityInfoList.size() > 0) {
			for (EntityInfo entityInfo : oldEntityInfoList) {
				String uuid = entityInfo.getUuid();
				String mid = entityInfo.getMid();
				map.put(mid, entityInfo);
			}
		}

		for (Element entity : entityElements) {
			String name = entity.attribute("name").getStringValue();
			String formMid = entity.attribute("mid").getStringValue();
			String type = entity.attribute("type").getStringValue();
			String tenantId = "root";
			if (entity.attribute("tenantId") != null) {
				tenantId = entity.attribute("tenantId").getStringValue();
			}
			String phase = entity.attribute("phase").getStringValue();
			String state = entity.attribute("state").getStringValue();			
			String entityUuid = entity.attribute("entityUuid").getStringValue();
			String uuid = entity.attribute("uuid").getStringValue();

			String createdUser = entity.attribute("createdUser").getStringValue();
			// Every imported entity is bound to the "workflowDS" data source.
			String dsName = "workflowDS";
			String tableName="";
			String keyStrategy="";
			String cacheType="";
			// Only type "1" entities must carry tableName, keyStrategy and cacheType. Other types
			// store empty strings for all three.
			if("1".equals(type)){
				tableName=entity.attribute("tableName").getStringValue();
				keyStrategy=entity.attribute("keyStrategy").getStringValue();
				cacheType=entity.attribute("cacheType").getStringValue();
			}
			
			EntityInfo entityInfo = map.get(formMid);
			//得到数据库中属性的列表，然后进行汇总，如果对表进行了变更
			List<EntityProperty> oldEntityPropertyList = this.getOperatorDao().getPropertiesByEntityId(entityInfo==null?entityUuid:entityInfo.getUuid()); 
			
			Map<String,EntityProperty> oldEntityPropMap = new HashMap<String,EntityProperty>();
			if(oldEntityPropertyList != null && oldEntityPropertyList.size() >0){
				for(EntityProperty entityProperty:oldEntityPropertyList){
					// Stored properties are keyed by mid, so a property counts as existing when
					// its mid matches, whatever its other fields hold.
					oldEntityPropMap.put(entityProperty.getMid(), entityProperty);
				}
			}
			
			if (entityInfo != null) {
				entityInfo.setName(name);
				entityInfo.setMid(formMid);
				entityInfo.setTenantId(tenantId);
				entityInfo.setType(Integer.valueOf(type));
				entityInfo.setPhase(Integer.valueOf(phase));
				entityInfo.setState(Integer.valueOf(state));
				entityInfo.setCreatedUser(createdUser);
				entityInfo.setDsName(dsName);
				entityInfo.setTableName(tableName);
				entityInfo.setKeyStrategy(keyStrategy);
				entityInfo.setCacheType(cacheType);
				// createdDate is overwritten with the import time even when an existing entity is
				// updated.
				entityInfo.setCreatedDate(new Timestamp(new Date().getTime()));
				// update
				getOperatorDao().getSession().update(entityInfo);
				getOperatorDao().getSession().flush();
				entityInfoList.add(entityInfo);
				//在更新实体信息的同时 更加实体信息对属性表进行更新
			    List<EntityProperty> properties = propertiesMap.get(formMid);
			    // Properties already stored under the same mid are left untouched, and stored
			    // properties absent from propertiesMap are neither changed nor deleted. Only new
			    // mids are inserted.
			    if(properties!=null && properties.size()>0){
				  for(int i=0 ;i<properties.size() ;i++){
					  EntityProperty property = properties.get(i);
					  String mid = property.getMid();
					  EntityProperty pro = oldEntityPropMap.get(mid);
					  if(pro ==null){
						EntityProperty newPro=new EntityProperty();
						newPro.setEntityUuid(entityInfo.getUuid());

						newPro.setMid(mid);
						newPro.setName(      property.getName());
						newPro.setDesc(      property.getDesc());
						newPro.setColName(   property.getColName());
						newPro.setType(      property.getType());
						newPro.setLength(    property.getLength());
						newPro.setPrecision( property.getPrecision());
						newPro.setIsRequired(property.getIsRequired());
						newPro.setUiType(    property.getUiType());
						newPro.setUiExtType( property.getUiExtType());
						newPro.setDefaultValue(property.getDefaultValue()); 		
						newPro.setCalculate( property.getCalculate()); 	
						newPro.setState(     property.getState());
						newPro.setIndex(     property.getIndex());
						newPro.setCreatedDate(new Timestamp(new Date().getTime()));
						newPro.setCreatedUser(this.getCurUser());
						//新的属性所属的phase与实体信息一致
						newPro.setPhase(entityInfo.getPhase());
						newPro.setIndex(property.getIndex());
						newPro.setIsSystemCol(property.getIsSystemCol());
						//实体属性持久化
						getOperatorDao().getSession().save(newPro);
						getOperatorDao().getSession().flush();
					  }
				  }
			    }
			} else {
				//save
				EntityInfo newEntity = new EntityInfo();
				newEntity.setName(name);
				newEntity.setMid(formMid);
				newEntity.setTenantId(tenantId);
				newEntity.setType(Integer.valueOf(type));
				newEntity.setPhase(Integer.valueOf(phase));
				newEntity.setState(Integer.valueOf(state));
				newEntity.setCreatedUser(createdUser);
				newEntity.setDsName(dsName);
				newEntity.setTableName(tableName);
				newEntity.setKeyStrategy(keyStrategy);
				newEntity.setCacheType(cacheType);
				newEntity.setCreatedDate(new Timestamp(new Date().getTime()));
				// save
				getOperatorDao().getSession().save(newEntity);
				getOperatorDao().getSession().flush();
				
				//在更新实体信息的同时 更加实体信息对属性表进行更新
				List<EntityProperty> properties = propertiesMap.get(formMid);
			    // propertiesMap must hold a list for every entity being created here. Each
			    // property's index becomes its position in that list, so the third property gets
			    // 2.
			    for(int i=0 ;i<properties.size() ;i++){
					  EntityProperty property = properties.get(i);				  
					  String mid = property.getMid();
					  EntityProperty pro = oldEntityPropMap.get(mid);
					   
						EntityProperty newPro=new EntityProperty();
						newPro.setEntityUuid(newEntity.getUuid());
						newPro.setCreatedDate(new Timestamp(new Date().getTime()));
						newPro.setCreatedUser(this.getCurUser());
						//新的属性所属的phase与实体信息一致
						newPro.setPhase(newEntity.getPhase());
						newPro.setIsCol(property.getIsCol());
						newPro.setEntityType(property.getEntityType());
						newPro.setIsKey(property.getIsKey());
						newPro.setIsRequired(property.getIsRequired());
						newPro.setIsSystemCol(property.getIsSystemCol());
						newPro.setLength(property.getLength());
						newPro.setColName(property.getColName());
						newPro.setType(property.getType());
						newPro.setUiType(property.getUiType());
					    newPro.setIndex(i);	//在实体的属性设置一个索引值
					    
						//实体属性持久化
						getOperatorDao().getSession().save(newPro);
						getOperatorDao().getSession().flush();
				  } 
			}
		}
		return entityInfoList;
	}

}
