package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Imports operator content from XML documents into catalog, form, entity, logic and security
 * records. Every save is flushed at once, so errors surface at that statement and generated uuids
 * can be used right away. The class-level transaction rolls the whole import back if any step
 * fails.
 */
@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService {

	/**
	 * Applies each security document to every form whose mid matches the mid taken from the
	 * document's key. Keys with no matching form are skipped.
	 */
	private void readSecurity(Map<String, Document> secMap, List<FormInfo> formInfoList) {
		List<String> formMidList = new ArrayList<String>();
		if (formInfoList.size() > 0)
			for (FormInfo formInfo : formInfoList) {
				formMidList.add(formInfo.getMid());
			}
		if (secMap.size() > 0) {
			Iterator it = secMap.keySet().iterator();
			while (it.hasNext()) {
				String xmlName = (String) it.next();
				// Takes the text between the last "/" and the last "_", e.g. "a/b/FM01_2_sec.xml"
				// gives "FM01_2", and mid becomes "FM01". A key without "_" throws
				// StringIndexOutOfBoundsException, and so does one whose last "_" comes before its
				// last "/".
				String mid_state = xmlName.substring(xmlName.lastIndexOf("/") + 1, xmlName.lastIndexOf("_"));
				String mid = mid_state.split("_")[0];
				Document secDocument = secMap.get(xmlName);
				// There is no break, so every form sharing the mid gets its own copy of the
				// scopes.
				for (FormInfo formInfo : formInfoList) {
					if (formInfo.getMid().equals(mid)) {
						String formUuid = formInfo.getUuid();
						// Each call inserts new scope rows. Running it again adds scopes rather
						// than replacing them.
						List<FormSecurityScope> saveScopeList = saveSecurity(formUuid, secDocument);
						for (FormSecurityScope scope : saveScopeList) {
							String scopeUuid = scope.getUuid();
							String scopeName = scope.getName();
							// Sub-items and authorizations are both looked up by scope name, so
							// two scopeItems with the same name anywhere in the document share
							// each other's entries.
							handleScopeSubItem(scopeName, scopeUuid, secDocument);
							handleSecurity(formUuid, scopeUuid, scopeName, secDocument);
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the scope's authorizations: existing rows for this form and scope are deleted
	 * before the document's set is written.
	 */
	private void handleSecurity(String formUuid, String scopeUuid, String scopeName, Document document) {
		getOperatorDao().deleteFormSec(formUuid, scopeUuid);
		List<FormSecurity> securityList = getSecurityList(scopeName, document);
		for (FormSecurity security : securityList) {
			security.setFormUuid(formUuid);
			security.setScopeUuid(scopeUuid);
			getOperatorDao().getSession().saveOrUpdate(security);
			getOperatorDao().getSession().flush();
		}
	}

	/**
	 * Returns an empty list when the scope has no authorizeItem elements.
	 */
	private List<FormSecurity> getSecurityList(String scopeName, Document document) {
		List<FormSecurity> fsList = new ArrayList<FormSecurity>();
		// scope name is bound as an XPath variable so quotes in it cannot alter the query
		XPath securityPath = document.createXPath("//scopeItem[@name=$scopeName]/authorize/authorizeItem");
		SimpleVariableContext securityVariables = new SimpleVariableContext();
		securityVariables.setVariableValue("scopeName", scopeName);
		securityPath.setVariableContext(securityVariables);
		List<Element> securityList = securityPath.selectNodes(document);
		FormSecurity fs = null;
		if (null != securityList)
			for (Element fsItem : securityList) {
				fs = new FormSecurity();
				fs.setComponentId(fsItem.attributeValue("comId"));
				// isDisplay, isEdit and isRequired must be present integers; a missing or
				// non-numeric value throws NumberFormatException.
				fs.setIsDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay")));
				fs.setIsEdit(Integer.parseInt(fsItem.attributeValue("isEdit")));
				fs.setIsRequired(Integer.parseInt(fsItem.attributeValue("isRequired")));
				String isDefault = fsItem.attributeValue("isDefault");
				// isDefault is optional; when absent or blank, isBusOper is left unset.
				if (null != isDefault && isDefault.trim().length() > 0)
					fs.setIsBusOper(Integer.parseInt(isDefault));

				fsList.add(fs);
			}
		else
			return fsList;
		return fsList;
	}

	/**
	 * Saves one new scope per scopeItem under the form. save assigns the uuid that the caller
	 * reads next.
	 */
	private List<FormSecurityScope> saveSecurity(String formUuid, Document secDocument) {
		List<FormSecurityScope> saveScopeList = new ArrayList<FormSecurityScope>();
		List<Element> scopeList = secDocument.selectNodes("//authority/authScopeItems/scopeItem");
		if (scopeList.size() > 0)
			for (Element formSecScope : scopeList) {
				FormSecurityScope scope = new FormSecurityScope();
				scope.setFormUuid(formUuid);
				// A scopeItem without a name attribute throws NullPointerException here.
				scope.setName(formSecScope.attribute("name").getStringValue());
				getOperatorDao().getSession().save(scope);
				getOperatorDao().getSession().flush();
				saveScopeList.add(scope);
			}
		else
			return saveScopeList;
		return saveScopeList;
	}

	/**
	 * Replaces the scope's sub-items with those in the document.
	 */
	private void handleScopeSubItem(String scopeName, String scopeUuid, Document document) {
		List<FormSecurityScopeItem> scopeSubList = getScopeSubList(scopeName, document);
		getOperatorDao().deleteSubScopeItem(scopeUuid);
		for (FormSecurityScopeItem scopeSub : scopeSubList) {
			scopeSub.setScopeUuid(scopeUuid);
			getOperatorDao().getSession().saveOrUpdate(scopeSub);
			getOperatorDao().getSession().flush();
		}

	}

	private List<FormSecurityScopeItem> getScopeSubList(String scopeName, Document document) {
		List<FormSecurityScopeItem> formSecItemList = new ArrayList<FormSecurityScopeItem>();
		FormSecurityScopeItem fssi = null;
		// scope name is bound as an XPath variable so quotes in it cannot alter the query
		XPath subScopePath = document.createXPath("//scopeItem[@name=$scopeName]/scopeSubItem");
		SimpleVariableContext subScopeVariables = new SimpleVariableContext();
		subScopeVariables.setVariableValue("scopeName", scopeName);
		subScopePath.setVariableContext(subScopeVariables);
		List<Element> subScopeList = subScopePath.selectNodes(document);
		for (Element subElement : subScopeList) {
			fssi = convertSubElement2Obj(subElement);
			fssi.setScopeName(scopeName);
			formSecItemList.add(fssi);
		}
		return formSecItemList;
	}

	private FormSecurityScopeItem convertSubElement2Obj(Element subScopeElement) {
		FormSecurityScopeItem fssi = new FormSecurityScopeItem();
		String type = subScopeElement.attributeValue("type");
		// A missing or non-numeric type throws NumberFormatException. Types outside 1 to 5 yield
		// an item with no type and no ids.
		int subType = Integer.parseInt(type);
		if (subType == 1) {
			fssi.setType(1);
			Element userElement = subScopeElement.element("user");
			if (null != userElement) {
				fssi.setUserId(userElement.attributeValue("id"));
				fssi.setUserName(userElement.attributeValue("name"));
			}
		} else if (subType == 2) {
			fssi.setType(2);
			Element deptElement = subScopeElement.element("dept");
			if (null != deptElement) {
				fssi.setDepId(deptElement.attributeValue("id"));
				fssi.setDepName(deptElement.attributeValue("name"));
			}
		} else if (subType == 3) {
			fssi.setType(3);
			Element roleElement = subScopeElement.element("role");
			if (null != roleElement) {
				fssi.setRoleId(roleElement.attributeValue("id"));
				fssi.setRoleName(roleElement.attributeValue("name"));
			}
		} else if (subType == 4) {
			fssi.setType(4);
			Element deptElement = subScopeElement.element("dept");
			if (null != deptElement) {
				fssi.setUserId(deptElement.attributeValue("id"));
				fssi.setUserName(deptElement.attributeValue("name"));
			}
			Element roleElement = subScopeElement.element("role");
			if (null != roleElement) {
				fssi.setRoleId(roleElement.attributeValue("id"));
				fssi.setRoleName(roleElement.attributeValue("name"));
			}
		} else if (subType == 5) {
			fssi.setType(5);
			Element processElement = subScopeElement.element("process");
			if (null != processElement) {
				fssi.setPdId(processElement.attributeValue("id"));
				fssi.setPdName(processElement.attributeValue("name"));
			}
			Element activityElement = subScopeElement.element("activity");
			if (null != activityElement) {
				fssi.setAdId(activityElement.attributeValue("id"));
				fssi.setAdName(activityElement.attributeValue("name"));
			}
		}
		return fssi;
	}

	/**
	 * Adds one public catalog node of type 16 per entity element, under the given catalog.
	 */
	private void saveCatalogEntity(CatalogInfo catalog, List<Element> entityList) {
		for (Element entityInfo : entityList) {
			CatalogInfo entity = new CatalogInfo();
			String name = entityInfo.attribute("name").getStringValue();
			String logicMid = entityInfo.attribute("mid").getStringValue();
			String comType = entityInfo.attribute("comType").getStringValue();
			String index = entityInfo.attribute("index").getStringValue();
			entity.setName(name);
			entity.setMid(logicMid);
			entity.setComType(comType);
			entity.setIndex(Integer.valueOf(index));
			entity.setIsPublic(1);
			entity.setType(16);
			entity.setCreatedDate(new Timestamp(new Date().getTime()));
			entity.setCreatedUser(this.getCurUser());
			entity.setParentUuid(catalog.getUuid());
			this.addCatalog(entity);
		}
	}

	/**
	 * Saves each entity, then replaces its properties. The old properties are deleted by the
	 * entityUuid attribute, and the new ones come from propertiesMap under the entity's mid.
	 */
	private List<EntityInfo> saveEntityInfo(List<Element> entityList, Map<String, List<EntityProperty>> propertiesMap) {
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		for (Element entity : entityList) {
			EntityInfo entityInfo = new EntityInfo();
			String mid = entity.attribute("mid").getStringValue();
			String name = entity.attribute("name").getStringValue();
			String state = entity.attribute("state").getStringValue();
			String type = entity.attribute("type").getValue();
			String tableName = "";
			String cacheType = "";
			String keyStrategy = "";
			String entityLocation = entity.attribute("entity").getStringValue();
			String phase = entity.attribute("phase").getStringValue();
			// Table name, cache type and key strategy are read only for type "1"; other types
			// store empty strings.
			if ("1".equals(type)) {
				tableName = entity.attribute("tableName").getStringValue();
				cacheType = entity.attribute("cacheType").getStringValue();
				keyStrategy = entity.attribute("keyStrategy").getStringValue();
			}
			// Every imported entity uses this fixed data source name. tenantId falls back to
			// "root" when absent.
			String dsName = "workflowDS";
			String tenantId = null;
			if (entity.attribute("tenantId") != null) {
				tenantId = entity.attribute("tenantId").getValue();
			} else {
				tenantId = "root";
			}
			String oldEntityInfoUuid = entity.attribute("entityUuid").getStringValue();
			entityInfo.setMid(mid);
			entityInfo.setName(name);
			entityInfo.setState(Integer.valueOf(state));
			entityInfo.setTableName(tableName);
			entityInfo.setCacheType(cacheType);
			entityInfo.setKeyStrategy(keyStrategy);
			entityInfo.setEntity(entityLocation);
			entityInfo.setDsName(dsName);
			entityInfo.setType(Integer.valueOf(type));
			entityInfo.setTenantId(tenantId);
			entityInfo.setPhase(Integer.valueOf(phase));
			entityInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			entityInfo.setCreatedUser(this.getCurUser());
			getOperatorDao().getSession().save(entityInfo);
			getOperatorDao().getSession().flush();
			entityInfoList.add(entityInfo);
			getOperatorDao().deleteOldEntityProperty(oldEntityInfoUuid);
			// A mid with no entry in propertiesMap gives null here, and the loop throws
			// NullPointerException.
			List<EntityProperty> properties = propertiesMap.get(mid);
			for (int i = 0; i < properties.size(); i++) {
				EntityProperty property = properties.get(i);
				property.setEntityUuid(entityInfo.getUuid());
				property.setCreatedDate(new Timestamp(new Date().getTime()));
				property.setCreatedUser(this.getCurUser());
				property.setPhase(entityInfo.getPhase());
				// Property order is the list position, starting at 0. Each property also takes the
				// entity's phase.
				property.setIndex(i);
				getOperatorDao().getSession().save(property);
				getOperatorDao().getSession().flush();
			}
		}
		return entityInfoList;
	}

	/**
	 * Adds one public catalog node of type 15 per logic element, under the given catalog.
	 */
	private void saveCatalogLogic(CatalogInfo catalog, List<Element> logicList) {
		for (Element logicInfo : logicList) {
			CatalogInfo logic = new CatalogInfo();
			String name = logicInfo.attribute("name").getStringValue();
			String logicMid = logicInfo.attribute("mid").getStringValue();
			String comType = logicInfo.attribute("comType").getStringValue();
			String index = logicInfo.attribute("index").getStringValue();
			logic.setName(name);
			logic.setMid(logicMid);
			logic.setComType(comType);
			logic.setIndex(Integer.valueOf(index));
			logic.setIsPublic(1);
			logic.setCreatedDate(new Timestamp(new Date().getTime()));
			logic.setCreatedUser(this.getCurUser());
			logic.setParentUuid(catalog.getUuid());
			logic.setType(15);
			this.addCatalog(logic);
		}
	}

	private void saveLogicInfo(List<Element> logicList) {
		for (Element logic : logicList) {
			LogicInfo logicInfo = new LogicInfo();
			String name = logic.attribute("name").getStringValue();
			String logicMid = logic.attribute("mid").getStringValue();
			String location = logic.attribute("location").getStringValue();
			String tenantId = null;
			// Unlike the catalog and entity imports, a missing tenantId stays null here.
			if (logic.attribute("tenantId") != null) {
				tenantId = logic.attribute("tenantId").getStringValue();
			}
			String phase = logic.attribute("phase").getStringValue();
			String comType = logic.attribute("comType").getStringValue();
			logicInfo.setName(name);
			logicInfo.setMid(logicMid);
			logicInfo.setType(Integer.valueOf(comType));
			logicInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			logicInfo.setCreatedUser(this.getCurUser());
			logicInfo.setLocation(location);
			logicInfo.setTenantId(tenantId);
			logicInfo.setPhase(Integer.valueOf(phase));
			getOperatorDao().getSession().save(logicInfo);
			getOperatorDao().getSession().flush();
		}
	}

	/**
	 * If MFormContext has no current user, this throws NullPointerException.
	 */
	private String getCurUser() {
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		return userId;
	}

	/**
	 * Returns the new forms keyed by the formInfoId attribute from the document, so old ids can be
	 * mapped to the new records. A repeated formInfoId keeps only the last form.
	 */
	private Map<String, FormInfo> saveFormInfo(List<Element> formList, List<CatalogInfo> catalogFormList) {
		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		MFormContext.getUser();
		Map<String, FormInfo> formInfoMap = new HashMap<String, FormInfo>();
		for (int i = 0; i < formList.size(); i++) {
			Element form = formList.get(i);
			FormInfo formInfo = new FormInfo();
			String name = form.attribute("name").getStringValue();
			String formMid = form.attribute("mid").getStringValue();
			String ftid = form.attribute("ftid").getStringValue();
			String version = form.attribute("version").getStringValue();
			String state = form.attribute("state").getStringValue();
			String phase = form.attribute("phase").getStringValue();
			// tenantId is required here; the catalog import defaults it to "root".
			String tenantId = form.attribute("tenantId").getStringValue();
			String type = form.attribute("type").getStringValue();
			String createdUser = form.attribute("createdUser").getStringValue();
			Timestamp newTimestamp = new Timestamp(new Date().getTime());
			formInfo.setMid(formMid);
			formInfo.setName(name);
			formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			formInfo.setOperator(this.getCurUser());
			formInfo.setType(Integer.valueOf(type));
			formInfo.setTenantId(tenantId);
			formInfo.setPhase(Integer.valueOf(phase));
			formInfo.setVersion(Integer.valueOf(version));
			formInfo.setState(Integer.valueOf(state));
			// This timestamp overwrites the one set above. createdUser comes from the document,
			// while operator is the current user.
			formInfo.setCreatedDate(newTimestamp);
			formInfo.setCreatedUser(createdUser);
			// No break: the last catalog with this mid wins. saveCatalogForm keeps one node per
			// mid, so there is at most one match. With none, nodeUuid stays unset.
			for (CatalogInfo catalogInfo : catalogFormList) {
				String catalogMid = catalogInfo.getMid();
				if (catalogMid.equals(formMid)) {
					formInfo.setNodeUuid(catalogInfo.getUuid());
				}
			}
			formInfo.setFtid(ftid);
			getOperatorDao().getSession().save(formInfo);
			getOperatorDao().getSession().flush();
			formInfoList.add(formInfo);
			String oldFormInfoId = form.attribute("formInfoId").getStringValue();
			formInfoMap.put(oldFormInfoId, formInfo);
		}
		return formInfoMap;
	}

	/**
	 * Creates one catalog node per distinct form mid; the first occurrence wins. Attributes are
	 * read before the duplicate check, so a duplicate with a missing attribute still throws.
	 */
	private List<CatalogInfo> saveCatalogForm(CatalogInfo catalog, List<Element> formList) {
		List<String> catalogFormMidList = new ArrayList<String>();
		List<CatalogInfo> catalogFormInfoList = new ArrayList<CatalogInfo>();
		for (Element formInfo : formList) {
			CatalogInfo form = new CatalogInfo();
			String name = formInfo.attribute("name").getStringValue();
			String formMid = formInfo.attribute("mid").getStringValue();
			String comType = formInfo.attribute("comType").getStringValue();
			String index = formInfo.attribute("index").getStringValue();
			String phase = formInfo.attribute("phase").getStringValue();
			String tenantId = "root";
			if (formInfo.attribute("tenantId") != null) {
				tenantId = formInfo.attribute("tenantId").getStringValue();
			}
			String type = formInfo.attribute("type").getStringValue();
			String isPublic = formInfo.attribute("isPublic").getStringValue();
			if (catalogFormMidList.contains(formMid)) {
				continue;
			}
			catalogFormMidList.add(formMid);
			form.setName(name);
			form.setMid(formMid);
			form.setComType(comType);
			form.setType(Integer.valueOf(type));
			form.setIndex(Integer.valueOf(index));
			form.setParentUuid(catalog.getUuid());
			form.setCreatedUser(this.getCurUser());
			form.setIsPublic(Integer.valueOf(isPublic));
			form.setTenantId(tenantId);
			form.setPhase(Integer.valueOf(phase));
			form.setCreatedDate(new Timestamp(new Date().getTime()));
			this.addCatalog(form);
			catalogFormInfoList.add(form);
		}
		return catalogFormInfoList;
	}

	/**
	 * Returns null for a null document. Only the first rootCatalog is used, and a document without
	 * one throws IndexOutOfBoundsException.
	 */
	private CatalogInfo updateRootCatalog(Document document, String uuid) {
		CatalogInfo catalog = null;
		if (document != null) {
			List<Element> sElements = document.selectNodes("//rootCatalog");
			String moduleName = sElements.get(0).attribute("name").getStringValue();
			String mid = sElements.get(0).attribute("mid").getStringValue();
			String moduleType = sElements.get(0).attribute("type").getStringValue();

			String tenantId = "root";
			if (sElements.get(0).attribute("tenantId") != null) {
				tenantId = sElements.get(0).attribute("tenantId").getStringValue();
			}
			String isPublic = sElements.get(0).attribute("isPublic").getStringValue();
			String phase = sElements.get(0).attribute("phase").getStringValue();
			String comType = "";
			if (sElements.get(0).attribute("comType") != null) {
				comType = sElements.get(0).attribute("comType").getStringValue();
			}
			String parentUuid = sElements.get(0).attribute("parentUuid").getStringValue();
			int index = getOperatorDao().setCurCataPositionInParentCata(parentUuid);
			MFUser curUser = MFormContext.getUser();

			// An existing catalog with this mid is updated in place, including its creator and
			// creation date. Otherwise a new one is added.
			catalog = getOperatorDao().getCatalogByMid(mid, uuid);
			if (null != catalog) {
				catalog.setMid(mid);
				catalog.setName(moduleName);
				catalog.setType(Integer.valueOf(moduleType));
				catalog.setParentUuid(parentUuid);
				catalog.setIndex(index);
				catalog.setCreatedUser(curUser.getUserId());
				catalog.setTenantId(tenantId);
				catalog.setIsPublic(Integer.valueOf(isPublic));
				catalog.setPhase(Integer.valueOf(phase));
				catalog.setComType(comType);
				catalog.setCreatedDate(new Timestamp(new Date().getTime()));
				this.addCatalog(catalog);
			} else {
				CatalogInfo newCatalog = new CatalogInfo();
				newCatalog.setMid(mid);
				newCatalog.setName(moduleName);
				newCatalog.setType(Integer.valueOf(moduleType));
				newCatalog.setParentUuid(parentUuid);
				newCatalog.setIndex(index);
				newCatalog.setCreatedUser(curUser.getUserId());
				newCatalog.setTenantId(tenantId);
				newCatalog.setIsPublic(Integer.valueOf(isPublic));
				newCatalog.setPhase(Integer.valueOf(phase));
				newCatalog.setComType(comType);
				newCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
				this.addCatalog(newCatalog);
				catalog = newCatalog;
			}
		}
		return catalog;
	}

	/**
	 * The parent must exist; load gives a proxy that throws on first access when there is no row.
	 * The child is never passed to the session directly and reaches the database only through the
	 * parent update.
	 */
	public void addCatalog(CatalogInfo catalogInfo) {
		String parentUuid = catalogInfo.getParentUuid();
		CatalogInfo parentCata = (CatalogInfo) getOperatorDao().getSession().load(CatalogInfo.class, parentUuid);
		List<CatalogInfo> childList = parentCata.getChildren();
		childList.add(catalogInfo);
		parentCata.setChildren(childList);
		// Both sides of the association are set, so the in-memory tree matches what is stored.
		catalogInfo.setParent(parentCata);
		getOperatorDao().getSession().update(parentCata);
		getOperatorDao().getSession().flush();
	}

	/**
	 * Children are loaded and handed to synDeleteComponent one by one before the module and its
	 * sub-modules are deleted. The returned list holds the children as they were before deletion.
	 */
	private List<CatalogInfo> deleteOldModuleInfo(String uuid) {
		List<CatalogInfo> children = getOperatorDao().getChildrenByParentUuid(uuid);
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				CatalogInfo catalogNode = children.get(i);
				synDeleteComponent(catalogNode);
			}
		}
		getOperatorDao().deleteModuleAndSubModule(uuid);
		return children;
	}
}
