package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.extention.SessionContextHolder;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service; public methods run in one transaction, so a runtime exception in any step rolls
 * back the deletes and inserts done before it.
 */
@Service
@Transactional
public class OperatorModuleServiceImpl implements OperatorModuleService {

	/**
	 * Replaces a module's content: old sub-nodes are deleted first, then forms, logic, entities,
	 * flows, security and stored contents are saved from the document.
	 */
	private void replaceOldList(Document document, Map<String, List<EntityProperty>> propertiesMap,
			Map<String, Document> secMap, Map<String, byte[]> formContentMap, Map<String, byte[]> entityContentMap,
			List<EntityInfo> entityInfoList, Map<String, Document> flowMap, HttpServletRequest request,
			List<CatalogInfo> oldModuleSubNodes) {

		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		document.selectNodes("//module");

		// Each old node's components are removed before its catalog rows, while the node still
		// carries the mid and uuid the cleanup looks up.
		if (oldModuleSubNodes != null && oldModuleSubNodes.size() > 0) {
			Iterator<CatalogInfo> it = oldModuleSubNodes.iterator();
			while (it.hasNext()) {
				CatalogInfo cataNode = it.next();
				// 同步删除组件
				synDeleteComponent(cataNode);
				getModuleDao().deleteModuleAndSubModule(cataNode.getUuid());

			}
		}
		// 保存表单
		Map<String, FormInfo> formInfoMap = saveFormCatalogAndFormInfo(null, document);
		// The map is keyed by the old formInfoId, so only forms that carried that attribute reach
		// formInfoList and the security step.
		if (formInfoMap != null) {
			Iterator it = formInfoMap.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				FormInfo formInfo = formInfoMap.get(key);
				formInfoList.add(formInfo);
			}
		}
		// 保存逻辑
		saveLogicCatalogAndLogicInfo(null, document);
		// 保存实体
		entityInfoList = saveEntityCatalogAndEntityInfo(null, document, propertiesMap);
		// 保存流程
		saveCatalogFlow(null, document);
		// 保存安全
		readSecurity(secMap, formInfoList);

		// 保存表单内容
		saveFormXmlContent(formInfoMap, formContentMap);
		// 保存实体内容
		saveEntityXmlContent(entityInfoList, entityContentMap);
		// 保存流程内容
		saveFlowXmlContent(flowMap, request);
	}

	/**
	 * Appends every form, logic, entity and flow uuid to oldUUidsList, which the caller owns, and
	 * returns the existing catalog nodes with the same mids. Every such element must have uuid and
	 * mid attributes, or attribute() returns null and this throws.
	 */
	private List<CatalogInfo> getAllListNode(Document document, List<String> oldUUidsList) {

		List<Element> formElements = document.selectNodes("//module/forms/form");
		List<Element> logicElements = document.selectNodes("//module/logics/logic");
		List<Element> entityElements = document.selectNodes("//module/entities/entity");
		List<Element> flowElements = document.selectNodes("//module/flows/flow");
		List<String> formMids = new ArrayList<String>();
		List<String> logicMids = new ArrayList<String>();
		List<String> entityMids = new ArrayList<String>();
		List<String> flowMids = new ArrayList<String>();
		for (Element form : formElements) {
			String catalogFormUuid = form.attribute("uuid").getStringValue();
			String catalogFormMid = form.attribute("mid").getStringValue();
			formMids.add(catalogFormMid);
			oldUUidsList.add(catalogFormUuid);
		}
		for (Element logic : logicElements) {

			String catalogLogicUuid = logic.attribute("uuid").getStringValue();
			String catalogLogicMid = logic.attribute("mid").getStringValue();
			logicMids.add(catalogLogicMid);

			oldUUidsList.add(catalogLogicUuid);
		}
		for (Element entity : entityElements) {
			String catalogEntityUuid = entity.attribute("uuid").getStringValue();
			String catalogEntityMid = entity.attribute("mid").getStringValue();
			entityMids.add(catalogEntityMid);

			oldUUidsList.add(catalogEntityUuid);
		}
		for (Element flow : flowElements) {
			String catalogFlowUuid = flow.attribute("uuid").getStringValue();
			String catalogFlowMid = flow.attribute("mid").getStringValue();
			flowMids.add(catalogFlowMid);

			oldUUidsList.add(catalogFlowUuid);
		}
		// 14: form, 15: logic, 16: entity, 17: flow
		List<CatalogInfo> catalogInfoByIds = new ArrayList<CatalogInfo>();
		catalogInfoByIds.addAll(getModuleDao().getCatalogListByMids(formMids, 14));
		catalogInfoByIds.addAll(getModuleDao().getCatalogListByMids(logicMids, 15));
		catalogInfoByIds.addAll(getModuleDao().getCatalogListByMids(entityMids, 16));
		catalogInfoByIds.addAll(getModuleDao().getCatalogListByMids(flowMids, 17));
		return catalogInfoByIds;
	}

	/**
	 * Builds the schema document; the complexType name is the last dotted segment of the entity
	 * path, e.g. "a.b.Person" gives "Person".
	 */
	private Document WriteXsdContentDoc(EntityInfo entityInfo, List<EntityProperty> newProp) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("xsd:schema");

		// 写入标签属性到节点中
		String path = entityInfo.getEntity();
		addAttribute(root, path);

		Element completxType = root.addElement("xsd:complexType");
		String[] strArr = path.split("\\.");
		String name = strArr[strArr.length - 1];
		completxType.addAttribute("name", name);

		Element sequence = completxType.addElement("xsd:sequence");
		// 获取Map，根据每个属性的数据类型设置
		Map<Integer, String> map = getDataTypeMap();
		// 添加每个属性节点
		for (EntityProperty entityProperty : newProp) {
			int type = entityProperty.getType();
			// Type codes outside 1 to 9 give null here, and the attribute becomes "xsd:null".
			String str = map.get(type);
			Element element = sequence.addElement("xsd:element");
			element.addAttribute("name", "xsd:" + str);
		}
		return document;
	}

	private void addAttribute(Element root, String path) {

		String[] strArr = path.split("\\.");
		String url = "http://";
		for (int i = 0; i < strArr.length - 1; i++) {
			url += strArr[i];
			if (i != strArr.length - 2) {
				url += "/";
			}
		}
		root.addNamespace("xsd", url);
		root.addAttribute("xmlns:tns", url);
		root.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		root.addAttribute("targetNamespace", url);// namespace
	}

	/**
	 * Keys are written before the other properties so tuplizer and id come before the property
	 * elements, as in the Hibernate mapping layout.
	 */
	private Document writeEntityContentDoc(EntityInfo entityInfo, List<EntityProperty> newProp) {
		Document document = DocumentHelper.createDocument();
		// 写入标签属性到节点中
		Element root = addRootElement(document);

		// 添加type节点
		Map<Integer, String> dataTypeMap = getDataTypeMap();

		// 创建class标签
		Element cls = addClassElement(root, entityInfo);

		// 写入key字段到cls节点中
		for (EntityProperty entityProperty : newProp) {
			// Each key property adds its own tuplizer, id and targetNamespace, so more than one
			// key gives repeated elements.
			if (entityProperty.getIsKey()) {
				addKeyElement(cls, entityProperty, dataTypeMap, entityInfo);
			}
		}
		// 写入property属性到cls
		addPropertyElement(cls, newProp, dataTypeMap);

		// 添加其他enable标签
		addOtherElement(root);
		return document;
	}

	private void addOtherElement(Element root) {
		Element enableXsdName = root.addElement("enableXsdName");// 先加入节点
		enableXsdName.addText("false");

		Element enableXsdColumnName = root.addElement("enableXsdColumnName");
		enableXsdColumnName.addText("false");

		Element enableXsdDisplayName = root.addElement("enableXsdDisplayName");
		enableXsdDisplayName.addText("false");

		Element enableXsdAllPropertyName = root.addElement("enableXsdAllPropertyName");
		enableXsdAllPropertyName.addText("false");

		Element enableXsdTypeName = root.addElement("enableXsdTypeName");
		enableXsdTypeName.addText("false");
	}

	private void addPropertyElement(Element cls, List<EntityProperty> newProp, Map<Integer, String> dataTypeMap) {
		if (newProp != null && newProp.size() > 0) {
			for (int i = 1; i < newProp.size(); i++) {
				EntityProperty entityPro = newProp.get(i);
				if (!entityPro.getIsKey()) {
					Element property = cls.addElement("property");
					property.addAttribute("name", entityPro.getName());
					property.addAttribute("column", entityPro.getColName());
					property.addAttribute("length", entityPro.getLength() + "");
					property.addAttribute("not-null", "false");
					property.addAttribute("autoIncrement", "false");

					Element proType = property.addElement("type");
					proType.addAttribute("name", dataTypeMap.get(entityPro.getType()));
					Element proSupportSize = proType.addElement("supportSize");
					proSupportSize.addText("false");

					Element typeDesc = proType.addElement("desc");
					typeDesc.addText("");

					Element proDesc = property.addElement("desc");
					proDesc.addText(entityPro.getDesc() == null ? "" : entityPro.getDesc());

					Element isDbColumn = property.addElement("isDbColumn");
					isDbColumn.addText(entityPro.getIsCol() + "");
				}
			}
		}
	}

	private void addKeyElement(Element cls, EntityProperty pro, Map<Integer, String> dataTypeMap, EntityInfo entityInfo) {
		Element tuplizer = cls.addElement("tuplizer");
		tuplizer.addAttribute("entity-mode", "dynamic-map");
		tuplizer.addAttribute("class", "com.gallarel.dataservice.hibernate.DataObjectEntityTuplizer");

		Element id = cls.addElement("id");
		id.addAttribute("column", pro.getColName());
		id.addAttribute("autoIncrement", "false");

		id.addAttribute("length", pro.getLength() + "");
		id.addAttribute("name", pro.getName());

		Element type = id.addElement("type");
		type.addAttribute("name", dataTypeMap.get(pro.getType()));
		Element supportSize = type.addElement("supportSize");
		supportSize.addText("false");
		Element desc = type.addElement("desc");
		desc.addText(pro.getDesc() == null ? "" : pro.getDesc());

		Element generator = id.addElement("generator");
		// The generator class is whatever key strategy the entity stores.
		generator.addAttribute("class", entityInfo.getKeyStrategy());
		Element idDesc = id.addElement("desc");
		idDesc.addText("");

		Element targetNamespace = cls.addElement("targetNamespace");
		String[] path = entityInfo.getEntity().split("\\.");

		String value = "http://" + path[0] + "/" + path[1];
		targetNamespace.addText(value);
	}

	private Element addClassElement(Element root, EntityInfo entityInfo) {
		Element cls = root.addElement("class");
		cls.addAttribute("entity-name", entityInfo.getEntity());
		cls.addAttribute("table", entityInfo.getTableName());
		cls.addAttribute("lazy", "false");
		return cls;
	}

	private Element addRootElement(Document document) {
		document.addDocType("hibernate-mapping1", "-//Hibernate/Hibernate Mapping DTD 3.0//EN",
				"classpath://hibernate-mapping-3.0.dtd");

		Element root = document.addElement("hibernate-mapping1");
		root.addComment("lpz");
		root.addAttribute("auto-import", "false");
		return root;
	}

	/**
	 * Maps the numeric property type codes 1 to 9 to mapping type names; any other code maps to
	 * null.
	 */
	private Map<Integer, String> getDataTypeMap() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, "string");
		map.put(2, "Integer");
		map.put(3, "Long");
		map.put(4, "float");
		map.put(5, "double");
		map.put(6, "boolean");
		map.put(7, "date");
		map.put(8, "binary");
		map.put(9, "number");
		return map;
	}

	/**
	 * Compares only the first module element's path with the stored path for uuid; a null document
	 * gives false, and a document without a module element throws.
	 */
	private boolean isCurPath(Document document, String uuid) {
		if (document != null) {
			List<Element> sElements = document.selectNodes("//module");
			String modulePath = sElements.get(0).attribute("path").getStringValue();
			String curPath = getCurModulePath(uuid);
			if (modulePath.equals(curPath))
				return true;
		}
		return false;
	}

	/**
	 * 删除原模块信息
	 * 
	 * @param moduleDoc
	 * @param oldModuleUuid
	 */
	private List<CatalogInfo> deleteOldModuleInfo(Document moduleDoc, String oldModuleUuid) {
		// Children are read before the delete so their components can be cleaned up and the list
		// returned after the rows are gone.
		moduleDoc.selectNodes("//module");
		List<CatalogInfo> children = getModuleDao().getChildrenByParentUuid(oldModuleUuid);
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				CatalogInfo cataNode = children.get(i);
				// 同步删除组件
				synDeleteComponent(cataNode);

			}
		}
		getModuleDao().deleteModuleAndSubModule(oldModuleUuid);
		return children;
	}

	/**
	 * 同步删除组件
	 */
	private void synDeleteComponent(CatalogInfo component) {
		if (component == null)
			return;
		String tenantId = component.getTenantId();
		String mid = component.getMid();
		int type = component.getType();
		int comType = -1;
		String comTypeStr = component.getComType();
		// A blank comType stays -1; a non-numeric one throws NumberFormatException.
		if (comTypeStr != null && comTypeStr.trim().length() > 0) {
			comType = Integer.parseInt(comTypeStr);
		}
		switch (type) {
		case 14: // Form:14
			String nodeUuid = component.getUuid();
			List<FormInfo> formVersions = getModuleDao().getVersionListByNodeUuid(nodeUuid);
			// Form rows are removed only when the node has at least one version.
			if (formVersions != null && formVersions.size() > 0) {
				getModuleDao().deleteVersionListByNodeUuid(nodeUuid);
				getModuleDao().deleteFormContentsByNodeUuid(nodeUuid);
				getModuleDao().deleteByFormId(mid);
			}

			break;
		case 15: // logic:15
			LogicInfo logicInfo = getModuleDao().getLogicInfoByMid(mid, tenantId);
			if (logicInfo != null) {
				getModuleDao().deleteLogicInfoByMid(mid, tenantId);
				// Logic content is removed only for comType 3, using the uuid read before the
				// logic row was deleted.
				if (comType == 3)
				{
					String logicUuid = logicInfo.getUuid();
					getModuleDao().deleteContentByLogicUuid(logicUuid);
				}
			}

			break;
		case 16: // entity:16
			// For entities the node's subItems holds the full entity name used for the lookup.
			String entityPath = component.getSubItems();
			EntityInfo entityInfo = getModuleDao().getEntityInfoByFullName(entityPath);
			if (entityInfo != null) {
				String entityUuid = entityInfo.getUuid();
				getModuleDao().deleteEntityByUuid(entityUuid);
				getModuleDao().deleteProperties(entityUuid);
				getModuleDao().deleteContentByEntityUuid(entityUuid);

			}

			break;
		case 17: // flow:17
			// Needs an ExecutionService in the session; without it this throws.
			MFExecutionService execution = (MFExecutionService) SessionContextHolder.getSession()
					.getAttribute("ExecutionService");
			execution.getTemplateService().deletePkgTemplatesOfSameDID(mid);
			break;
		default:

			break;
		}

	}

	/**
	 * 保存目录节点信息
	 * 
	 * @param document
	 * @param uuid
	 *            新模块目录 父节点Id
	 * @return
	 */
	private CatalogInfo saveCatalogMod(Document document, String uuid) {
		// Reads only the first module element. name, moduleId, type, subItems, tenantId, isPublic
		// and phase are required; desc and index may be absent.
		List<Element> sElements = document.selectNodes("//module");
		String moduleName = sElements.get(0).attribute("name").getStringValue();
		String moduleId = sElements.get(0).attribute("moduleId").getStringValue();
		String moduleType = sElements.get(0).attribute("type").getStringValue();
		String desc = "";
		if (sElements.get(0).attribute("desc") != null)
			desc = sElements.get(0).attribute("desc").getStringValue();
		String subItems = sElements.get(0).attribute("subItems").getStringValue();

		String tenantId = sElements.get(0).attribute("tenantId").getStringValue();
		String isPublic = sElements.get(0).attribute("isPublic").getStringValue();
		String index = null;
		if (sElements.get(0).attribute("index") != null)
			index = sElements.get(0).attribute("index").getStringValue();
		String phase = sElements.get(0).attribute("phase").getStringValue();
		MFUser curUser = MFormContext.getUser();
		String parentUuid = uuid;
		// A missing or blank index is taken from the module's position in the parent catalog.
		if (index == null || index.trim().length() == 0) {
			index = String.valueOf(getModuleDao().getCurModulePositionInParentCata(uuid));
		}

		CatalogInfo catalog = new CatalogInfo();
		catalog.setName(moduleName);
		catalog.setMid(moduleId);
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

	/**
	 * 添加目录信息
	 * 
	 * @param catalogInfo
	 */
	public void addCatalog(CatalogInfo catalogInfo) {
		String parentUuid = catalogInfo.getParentUuid();
		// load() gives a proxy, so an unknown parent uuid fails only when the proxy is first used.
		CatalogInfo parentCata = (CatalogInfo) getModuleDao().getSession().load(CatalogInfo.class, parentUuid);
		List<CatalogInfo> childList = parentCata.getChildren();
		childList.add(catalogInfo);
		parentCata.setChildren(childList);

		// Both sides of the parent link are set so the in-session tree and the saved row agree.
		catalogInfo.setParent(parentCata);
		getModuleDao().getSession().update(parentCata);
		// The flush writes the change now, before later steps in the same transaction query it.
		getModuleDao().getSession().flush();
	}

	/**
	 * 保存表单目录与表单信息
	 * 
	 * @param catalog
	 * @param moduleDoc
	 */
	private Map<String, FormInfo> saveFormCatalogAndFormInfo(CatalogInfo catalog, Document moduleDoc) {
		Map<String, FormInfo> formInfoMap = new HashMap<String, FormInfo>();

		List<CatalogInfo> catalogFormInfoList = new ArrayList<CatalogInfo>();
		List<Element> formList = moduleDoc.selectNodes("//module/forms/form");
		if (formList != null && formList.size() > 0) {

			// 保存表单目录
			catalogFormInfoList = saveCatalogForm(catalog, formList);
			// 保存表单信息
			formInfoMap = saveFormInfo(formList, catalogFormInfoList);
		}

		return formInfoMap;
	}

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
			String tenantId = formInfo.attribute("tenantId").getStringValue();
			String type = formInfo.attribute("type").getStringValue();
			String isPublic = formInfo.attribute("isPublic").getStringValue();
			String parentId = formInfo.attribute("parentUuid").getStringValue();

			// All attributes are read before this check, so even a skipped duplicate must carry
			// them; the first form per mid wins.
			if (catalogFormMidList.contains(formMid))
				continue;

			catalogFormMidList.add(formMid);

			form.setName(name);
			form.setMid(formMid);
			form.setComType(comType);
			form.setType(Integer.valueOf(type));
			form.setIndex(Integer.valueOf(index));
			form.setParentUuid(catalog == null ? parentId : catalog.getUuid());
			form.setCreatedUser(getCurUser());
			form.setIsPublic(Integer.valueOf(isPublic));
			form.setTenantId(tenantId);
			form.setPhase(Integer.valueOf(phase));
			form.setCreatedDate(new Timestamp(new Date().getTime()));
			addCatalog(form);
			catalogFormInfoList.add(form);
		}

		return catalogFormInfoList;
	}

	private String getCurUser() {
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		return userId;
	}

	private Map<String, FormInfo> saveFormInfo(List<Element> formList, List<CatalogInfo> catalogFormList) {
		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		MFormContext.getUser();
		Map<String, FormInfo> formInfoMap = new HashMap<String, FormInfo>();
		// Every form element is saved, including repeated mids, which all link to the one catalog
		// node kept for that mid.
		for (int i = 0; i < formList.size(); i++) {
			Element form = formList.get(i);
			FormInfo formInfo = new FormInfo();
			String name = form.attribute("name").getStringValue();
			String formMid = form.attribute("mid").getStringValue();
			String ftid = null;
			// ftid, version and state are optional; the others are required and numeric ones must
			// parse.
			if (form.attribute("ftid") != null) {
				ftid = form.attribute("ftid").getStringValue();
				formInfo.setFtid(ftid);
			}

			String version = null;
			if (form.attribute("version") != null) {
				version = form.attribute("version").getStringValue();
				formInfo.setVersion(Integer.valueOf(version));
			}

			String state = null;
			if (form.attribute("state") != null) {
				state = form.attribute("state").getStringValue();
				formInfo.setState(Integer.valueOf(state));
			}

			String phase = form.attribute("phase").getStringValue();
			String tenantId = form.attribute("tenantId").getStringValue();
			String type = form.attribute("type").getStringValue();
			String createdUser = form.attribute("createdUser").getStringValue();
			Timestamp newTimestamp = new Timestamp(new Date().getTime());
			formInfo.setMid(formMid);
			formInfo.setName(name);
			formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			formInfo.setOperator(getCurUser());
			formInfo.setType(Integer.valueOf(type));
			formInfo.setTenantId(tenantId);
			formInfo.setPhase(Integer.valueOf(phase));
			formInfo.setCreatedDate(newTimestamp);
			formInfo.setCreatedUser(createdUser);

			for (CatalogInfo catalogInfo : catalogFormList) {
				String catalogMid = catalogInfo.getMid();
				// Without a matching catalog node, nodeUuid stays unset.
				if (catalogMid != null && catalogMid.equals(formMid)) {
					formInfo.setNodeUuid(catalogInfo.getUuid());
				}
			}
			getModuleDao().getSession().save(formInfo);
			getModuleDao().getSession().flush();
			formInfoList.add(formInfo);
			if (form.attribute("formInfoId") != null) {
				String oldFormInfoId = form.attribute("formInfoId").getStringValue();
				// A repeated formInfoId keeps only the last saved form.
				formInfoMap.put(oldFormInfoId, formInfo);
			}

		}

		return formInfoMap;
	}

}
