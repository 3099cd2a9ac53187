package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.XPDLXMLException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs inside a Spring transaction, so the saves, updates and flushes below
 * commit or roll back together with the caller's import.
 */
@Service
@SuppressWarnings("unchecked")
@Transactional
public class OperatorModuleServiceImpl implements OperatorModuleService {

	/**
	 * 
	* @description: 获得模块中实体的mid列表
	* @param moduleDoc
	* @return
	* @returnType List<String>
	 */
	private List<String> getEntityInfoUuidListByDoc(Document moduleDoc) {
		// Mids are returned in document order. Each entity element must have a mid attribute.
		List<Element> entityElements = moduleDoc.selectNodes("//module/entities/entity");
		List<String> entityInfoMidList = new ArrayList<>();
		for (Element element : entityElements) {
			String entityInfoMid = element.attribute("mid").getStringValue();
			entityInfoMidList.add(entityInfoMid);
		}
		return entityInfoMidList;
	}
	
	/**
	 * @description: 更新实体信息表
	 * @param moduleDoc
	 * @param newCatalogFormList
	 * @param entityInfoMidList
	 * @param propertiesMap
	 * @return List<EntityInfo>
	 */
	private List<EntityInfo> updateEntityInfo(Document moduleDoc, List<CatalogInfo> newCatalogFormList,
			List<String> entityInfoMidList, Map<String, List<EntityProperty>> propertiesMap) {
		List<EntityInfo> oldEntityInfoList = getModuleDao().getEntityInfoListByMid(entityInfoMidList);
		List<Element> entityElements = moduleDoc.selectNodes("//module/entities/entity");
		List<EntityInfo> entityInfoList = new ArrayList<>();
		Map<String, EntityInfo> map = new HashMap<>();
		// Old entities are keyed by mid. If mids repeat, the last one wins.
		if (oldEntityInfoList != null && oldEntityInfoList.size() > 0) {
			for (EntityInfo entityInfo : oldEntityInfoList) {
				String uuid = entityInfo.getUuid();
				String mid = entityInfo.getMid();
				map.put(mid, entityInfo);

			}
		}
		for (Element entity : entityElements) {
			// Each attribute except dsName must be present, because a missing attribute gives null
			// and getStringValue throws.
			String name = entity.attribute("name").getStringValue();
			String formMid = entity.attribute("mid").getStringValue();
			String type = entity.attribute("type").getStringValue();
			String tenantId = entity.attribute("tenantId").getStringValue();
			String phase = entity.attribute("phase").getStringValue();
			String state = entity.attribute("state").getStringValue();
			String entityUuid = entity.attribute("entityUuid").getStringValue();
			String uuid = entity.attribute("uuid").getStringValue();
			String createdUser = entity.attribute("createdUser").getStringValue();
			String dsName = entity.attribute("dsName") == null ? "" : entity.attribute("dsName").getStringValue();
			String tableName = "";
			String keyStrategy = "";
			String cacheType = "";
			// Only type "1" carries table, key-strategy and cache attributes. Other types store ""
			// for all three.
			if ("1".equals(type)) {
				tableName = entity.attribute("tableName").getStringValue();
				keyStrategy = entity.attribute("keyStrategy").getStringValue();
				cacheType = entity.attribute("cacheType").getStringValue();

			}
			// An existing entity with this mid is updated. Otherwise a new one is created.
			EntityInfo entityInfo = map.get(formMid);
			// 获得实体下的属性
			List<EntityProperty> oldEntityPropertyList = getModuleDao()
					.getPropertiesByEntityId(entityInfo == null ? entityUuid : entityInfo.getUuid());
			Map<String, EntityProperty> oldEntityPropMap = new HashMap<>();
			if (oldEntityPropertyList != null && oldEntityPropertyList.size() > 0) {
				for (EntityProperty entityProperty : oldEntityPropertyList) {
					oldEntityPropMap.put(entityProperty.getMid(), entityProperty);
				}

			}
			// 存在 更新
			if (entityInfo != null) {
				entityInfo.setName(name);
				entityInfo.setMid(formMid);
				entityInfo.setTenantId(tenantId);
				// type, phase and state must be decimal integers, or Integer.valueOf throws
				// NumberFormatException.
				entityInfo.setType(Integer.valueOf(type));
				entityInfo.setPhase(Integer.valueOf(phase));
				entityInfo.setState(Integer.valueOf(state));
				entityInfo.setCreatedUser(createdUser);
				entityInfo.setDsName(dsName);
				entityInfo.setTableName(tableName);
				entityInfo.setKeyStrategy(keyStrategy);
				entityInfo.setCacheType(cacheType);
				// The created date is reset to now on update as well as on insert.
				entityInfo.setCreatedDate(new Timestamp(new Date().getTime()));
				getModuleDao().getSession().update(entityInfo);
				// The update is flushed right away, so later queries in this session see the
				// changed row.
				getModuleDao().getSession().flush();
				entityInfoList.add(entityInfo);
				// 获得对应的属性list
				List<EntityProperty> properties = propertiesMap.get(formMid);
				if (properties != null && properties.size() > 0) {
					// 属性如果存在不进行操作，不存在新建
					for (int i = 0; i < properties.size(); i++) {
						EntityProperty property = properties.get(i);
						String mid = property.getMid();
						EntityProperty pro = oldEntityPropMap.get(mid);
						// A property whose mid already exists is left unchanged. Only new mids are
						// inserted.
						if (pro == null) {
							EntityProperty newPro = new EntityProperty();
							newPro.setEntityUuid(entityInfo.getUuid());
							newPro.setMid(mid);
							newPro.setName(property.getName());
							newPro.setDesc(property.getDesc());
							newPro.setColName(property.getColName());
							newPro.setType(property.getType());
							newPro.setLength(property.getLength());
							newPro.setPrecision(property.getPrecision());
							newPro.setIsRequired(property.getIsRequired());
							newPro.setUiType(property.getUiType());
							newPro.setUiExtType(property.getUiExtType());
							newPro.setDefaultValue(property.getDefaultValue());
							newPro.setCalculate(property.getCalculate());
							newPro.setState(property.getState());
							newPro.setIndex(property.getIndex());
							newPro.setCreatedDate(new Timestamp(new Date().getTime()));
							newPro.setCreatedUser(getCurUser());
							newPro.setPhase(entityInfo.getPhase());
							// The stored index is the position in the incoming list, starting at
							// 0.
							newPro.setIndex(i);
							newPro.setIsSystemCol(property.getIsSystemCol());
							getModuleDao().getSession().save(newPro);
						}
					}
				}

			} else {
				// 不存在 新建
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
				getModuleDao().getSession().save(newEntity);
				List<EntityProperty> properties = propertiesMap.get(formMid);
				if (properties != null && properties.size() > 0) {
					for (int i = 0; i < properties.size(); i++) {
						EntityProperty property = properties.get(i);
						String mid = property.getMid();
						EntityProperty pro = oldEntityPropMap.get(mid);
						EntityProperty newPro = new EntityProperty();
						newPro.setEntityUuid(newEntity.getUuid());
						newPro.setCreatedDate(new Timestamp(new Date().getTime()));
						newPro.setCreatedUser(getCurUser());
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
						newPro.setIndex(i);
						newPro.setIsKey(property.getIsKey());
						newPro.setIsCol(property.getIsCol());
						newPro.setPhase(property.getPhase());
						newPro.setProEntityName(property.getProEntityName());
						newPro.setProEntityUuid(property.getProEntityUuid());
						newPro.setCreatedDate(new Timestamp(new Date().getTime()));
						newPro.setCreatedUser(MFormContext.getUser().getUserName());
						getModuleDao().getSession().save(newPro);
					}
				}

			}
		}
		return entityInfoList;
	}

	private Map<String, FormInfo> getFormMap(Document moduleDoc, List<FormInfo> newFormInfoList) {
		Map<String, FormInfo> map = new HashMap<>();
		List<Element> formElementList = moduleDoc.selectNodes("//module/forms/form");
		if (formElementList != null) {
			for (int i = 0; i < formElementList.size(); i++) {
				Element element = formElementList.get(i);
				String formInfoId = element.attribute("formInfoId").getStringValue();
				// Forms are paired with the document's form elements by position, so
				// newFormInfoList must follow document order and be at least as long as the
				// element list.
				FormInfo formInfo = newFormInfoList.get(i);
				map.put(formInfoId, formInfo);
			}
		} else {
			return map;
		}
		return map;
	}

	/**
	 * 
	 * @description: 更新表单xml内容
	 * @param xmlMap
	 * @param formInfoUuidList
	 * @param newFormInfoList
	 * @param map
	 *            void
	 */
	private void updateFormContent(Map<String, byte[]> xmlMap, List<String> formInfoUuidList,
			List<FormInfo> newFormInfoList, Map<String, FormInfo> map) {
		List<FormContent> formContentList = getModuleDao().getFormContentListByformUuid(formInfoUuidList);
		Map<String, FormContent> contentMap = new HashMap<>();
		// One content row per form uuid. A later duplicate replaces an earlier one in the map.
		for (FormContent formContent : formContentList) {
			String formInfoUuid = formContent.getFormUuid();
			contentMap.put(formInfoUuid, formContent);
		}
		List<String> keyList = new ArrayList<>();
		Map<String, byte[]> newMap = new HashMap<>();
		Iterator keyIter = xmlMap.keySet().iterator();
		while (keyIter.hasNext()) {
			String key = (String) keyIter.next();
			// 过滤不要的数据
			if (key.contains("form")) {
				byte[] dataList = xmlMap.get(key);
				newMap.put(key, dataList);
			}
		}

		// 收集过滤后的key
		Iterator newKeyIter = newMap.keySet().iterator();
		while (newKeyIter.hasNext()) {
			String key = (String) newKeyIter.next();
			keyList.add(key);
		}
		// Keys look like "module/form/A1_x.xml": the file name is "A1_x" and the old form uuid is
		// "A1". The key must not contain a "." before the file name, and the file name must
		// contain "_".
		for (String key : keyList) {
			String fileName = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
			String oldUuid = fileName.substring(0, fileName.indexOf("_"));
			FormContent oldFormContent = contentMap.get(oldUuid);
			byte[] content = newMap.get(key);
			// The map from getFormMap is keyed by formInfoId, so the uuid prefix of every form
			// file must appear as a formInfoId in the module document, or formInfo is null.
			FormInfo formInfo = map.get(oldUuid);
			if (oldFormContent != null) {
				oldFormContent.setContent(content);
				oldFormContent.setFormUuid(formInfo.getUuid());
				oldFormContent.setNodeUuid(formInfo.getNodeUuid());
				this.getModuleDao().getSession().update(oldFormContent);
				this.getModuleDao().getSession().flush();
			} else {
				FormContent formContent = new FormContent();
				formContent.setContent(content);
				formContent.setFormUuid(formInfo.getUuid());
				formContent.setNodeUuid(formInfo.getNodeUuid());
				this.getModuleDao().getSession().save(formContent);
				this.getModuleDao().getSession().flush();
			}
		}

	}

	/**
	 * 
	 * @description: 更新实体xml内容
	 * @param xmlMap
	 * @param entityInfoUuidList
	 * @param newEntityInfoList
	 * @param map
	 *            void
	 */
	private void updateEntityContent(Map<String, byte[]> xmlMap, List<String> entityInfoUuidList,
			List<EntityInfo> newEntityInfoList, Map<String, EntityInfo> map) {
		List<EntityContent> entityContentList = getModuleDao()
				.getEntityContentListByEntityUuid(entityInfoUuidList);
		Map<String, EntityContent> contentMap = new HashMap<>();
		for (EntityContent entityContent : entityContentList) {
			String entityUuid = entityContent.getEntityUuid();
			contentMap.put(entityUuid, entityContent);

		}
		List<String> keyList = new ArrayList<>();
		Map<String, byte[]> newMap = new HashMap<>();
		Iterator keyIter = xmlMap.keySet().iterator();
		while (keyIter.hasNext()) {
			String key = (String) keyIter.next();
			// 过滤不要的数据
			if (key.contains("entitycontent")) {
				byte[] dataList = xmlMap.get(key);
				newMap.put(key, dataList);
			}
		}

		// 收集过滤后的key
		Iterator newKeyIter = newMap.keySet().iterator();
		while (newKeyIter.hasNext()) {
			String key = (String) newKeyIter.next();
			keyList.add(key);
		}
		// Keys look like "dir/U1_M2.xml": the text after the last "_" and before the first "." is
		// the entity mid ("M2"), and the text before the last "_" is the old entity uuid ("U1"). A
		// uuid may contain "_", but a mid may not.
		for (String key : keyList) {
			String fileName = key.substring(key.lastIndexOf("_") + 1, key.indexOf("."));
			String oldUuid = key.substring(key.lastIndexOf("/") + 1, key.lastIndexOf("_"));
			EntityContent oldEntityContent = contentMap.get(oldUuid);
			byte[] content = newMap.get(key);
			// The map comes from getEntityMap and is keyed by mid, so every content file's mid
			// must belong to an entity in the module document, or entityInfo is null.
			EntityInfo entityInfo = map.get(fileName);
			if (oldEntityContent != null) {
				oldEntityContent.setContent(content);
				oldEntityContent.setEntityUuid(entityInfo.getUuid());
				this.getModuleDao().getSession().update(oldEntityContent);
				this.getModuleDao().getSession().flush();
			} else {
				EntityContent entityContent = new EntityContent();
				entityContent.setContent(content);
				entityContent.setEntityUuid(entityInfo.getUuid());
				this.getModuleDao().getSession().save(entityContent);
				this.getModuleDao().getSession().flush();
			}
		}

	}

	private Map<String, EntityInfo> getEntityMap(Document moduleDoc, List<EntityInfo> newEntityInfoList) {
		Map<String, EntityInfo> map = new HashMap<>();
		List<Element> entityElementList = moduleDoc.selectNodes("//module/entities/entity");
		if (entityElementList != null) {
			for (int i = 0; i < entityElementList.size(); i++) {
				Element element = entityElementList.get(i);
				String mid = element.attribute("mid").getStringValue();
				// The same positional pairing as getFormMap: newEntityInfoList must line up with
				// the entity elements in document order.
				EntityInfo entityInfo = newEntityInfoList.get(i);
				map.put(mid, entityInfo);
			}
		} else {
			return map;
		}

		return map;
	}

	private byte[] getByteArray(XmlInputStream formXmlContent) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		try {
			// On an IOException the stack trace is printed and the bytes read so far are returned,
			// so the content may be partial.
			while ((n = formXmlContent.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out.toByteArray();
	}

	public List<EntityProperty> parseUploadEntityXml(Document document) {
		List<EntityProperty> props = new ArrayList<EntityProperty>();

		Element root = document.getRootElement();
		// The root element must have a type attribute, which decides which property fields are
		// read.
		String entityType = root.attribute("type").getValue();
		List<Element> properties = root.elements("property");

		props = getEntityObjectProperties(properties, entityType);
		return props;
	}

	private static List<EntityProperty> getEntityObjectProperties(List<Element> properties, String entityType) {
		List<EntityProperty> entityPropertyList = new ArrayList<EntityProperty>();
		EntityProperty entityProperty = null;
		for (Element prop : properties) {

			entityProperty = new EntityProperty();

			String proEntityUuid = null;
			String mid = prop.attributeValue("mid");
			String colName = prop.elementTextTrim("colName");
			// 如果phase=4 租户共享业务数据表不需要租户字段
			if ((CommonUtil.getCurPhase() == 4) && ("mBizId").equals(mid) && ("M_BIZ_ID").equals(colName)) {
				continue;
			}

			String name = prop.elementTextTrim("name");

			String type = prop.elementTextTrim("type");
			// Only type "13" reads relatedObject into proEntityUuid. Other types leave it null.
			if ("13".equals(type)) {
				proEntityUuid = prop.elementTextTrim("relatedObject");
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
			// A missing or non-numeric type falls back to 1.
			if (isInteger(type)) {
				entityProperty.setType(Integer.parseInt(type));
			} else {
				entityProperty.setType(1);
			}

			/* 业务对象 */
			if ("entityObject".equals(entityType)) {

				if (isInteger(length)) {
					entityProperty.setLength(Integer.parseInt(length));
				}
				if (isInteger(precision)) {
					entityProperty.setPrecision(Integer.parseInt(precision));
				}
				if (isInteger(uiType)) {
					entityProperty.setUiType(Integer.parseInt(uiType));
				} else {
					entityProperty.setUiType(1);
				}
				entityProperty.setDefaultValue(defaultValue != null ? defaultValue : "");
				// Boolean.parseBoolean returns true only for "true", ignoring case. Anything else,
				// including "1", gives false.
				entityProperty.setIsCol(isCol != null ? Boolean.parseBoolean(isCol) : false);
				entityProperty.setIsKey(isKey != null ? Boolean.parseBoolean(isKey) : false);
				entityProperty.setIsRequired(isRequired != null ? Boolean.parseBoolean(isRequired) : false);
			}
			entityPropertyList.add(entityProperty);
		}
		return entityPropertyList;
	}

	private static boolean isInteger(String intStr) {
		if (intStr == null || intStr.trim().length() == 0) {
			return false;
		}
		// Only unsigned digits pass, so "-5" and " 5" are rejected. A very long digit string still
		// passes, and Integer.parseInt then throws NumberFormatException.
		return intStr.matches("^[0-9]+$");
	}

	private void replaceOldModule(Document document, String uuid, Map<String, List<EntityProperty>> propertiesMap,
			Map<String, Document> secMap, List<FormInfo> formInfoList, Map<String, byte[]> formContentMap,
			Map<String, byte[]> entityContentMap, List<EntityInfo> entityInfoList, Map<String, Document> flowMap,
			HttpServletRequest request) {
		List<Element> sElements = document.selectNodes("//module");
		// Only the first module element's moduleId is used. A document without a module element
		// throws IndexOutOfBoundsException.
		String moduleId = sElements.get(0).attribute("moduleId").getStringValue();
		String oldModuleUuid = getModuleDao().getOldCatalogModule(uuid, moduleId);
		// The old module's data is deleted before the new catalog is saved. A null or blank uuid
		// means there is nothing to delete.
		if (oldModuleUuid != null && oldModuleUuid.trim().length() > 0) {
			// 清理旧模块的数据
			deleteOldModuleInfo(document, oldModuleUuid);
		}
		CatalogInfo catalog = saveCatalogMod(document, uuid);
		// 保存表单目录和表单信息信息
		Map<String, FormInfo> formInfoMap = saveFormCatalogAndFormInfo(catalog, document);
		Iterator formInfoIter = formInfoMap.keySet().iterator();
		while (formInfoIter.hasNext()) {
			String key = (String) formInfoIter.next();
			FormInfo formInfo = formInfoMap.get(key);
			formInfoList.add(formInfo);
		}
		// 保存逻辑目录和逻辑信息
		saveLogicCatalogAndLogicInfo(catalog, document);
		// 保存实体目录和实体信息（）
		entityInfoList = saveEntityCatalogAndEntityInfo(catalog, document, propertiesMap);
		// 保存流程目录和流程信息
		saveCatalogFlow(catalog, document);
		// 读取加密xml查出pc 移动端 版本
		readSecurity(secMap, formInfoList);
		// 保存表单xml内容
		saveFormXmlContent(formInfoMap, formContentMap);
		// 保存实体xml内容
		saveEntityXmlContent(entityInfoList, entityContentMap);
		// 保存流程xml内容
		saveFlowXmlContent(flowMap, request);
	}

	private void saveFlowXmlContent(Map<String, Document> flowMap, HttpServletRequest request) {
		MFUser curUser = MFormContext.getUser();
		if (flowMap != null && flowMap.size() > 0) {
			Iterator flowIter = flowMap.keySet().iterator();
			while (flowIter.hasNext()) {
				String id = (String) flowIter.next();
				// Keys have the form "ptid_pdid_status", such as "T1_D1_3". A key with fewer than
				// three "_"-separated parts throws.
				String ptid = id.split("_")[0];
				String pdid = id.split("_")[1];
				String status = id.split("_")[2];

				Document secXml = flowMap.get(id);
				if (secXml != null) {

					InputStream in = null;
					try {
						in = new ByteArrayInputStream(secXml.asXML().getBytes("utf-8"));
					} catch (UnsupportedEncodingException encodingEx) {
						encodingEx.printStackTrace();
					}
					// The execution service is read from the HTTP session attribute
					// "ExecutionService".
					MFExecutionService service = (MFExecutionService) request.getSession()
							.getAttribute("ExecutionService");
					// parser.parse返回的是一个WorkflowPackage对象
					BasicXPDLParser parser = new BasicXPDLParser();
					WorkflowPackage flowPkg = null;
					try {
						flowPkg = parser.parse(in);
					} catch (XPDLXMLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					flowPkg.getPackageHeader().setCreated(new Date());
					flowPkg.setPkgTID(ptid);
					flowPkg.setSubmitUserId(curUser.getUserId());
					flowPkg.setSubmitUserName(curUser.getUserName());
					String pubStatus = "UNDER_REVISION";
					// Status "3" publishes the package as RELEASED. Any other status leaves it
					// UNDER_REVISION.
					if ("3".equals(status)) {
						pubStatus = "RELEASED";
					}
					flowPkg.setPublicationStatus(pubStatus);
					service.getTemplateService().checkInPkgTemplate(flowPkg);

				}
			}
		} else {
			return;
		}

	}

}
