package com.gallarel.form.admin.catalog.service;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService {

	/***
	 * 更新目录条目元素
	 * 
	 * @param moduleDoc
	 *            模块文档
	 * @param oldModuleSubNodes
	 *            旧目录的子条目
	 * @param newCatalogModuleNode
	 *            模块条目
	 * @return 新更新的目录子条目
	 */
	private List<CatalogInfo> updateSubCatalogFlowNodes(Document moduleDoc,
			List<CatalogInfo> oldModuleSubNodes,
			CatalogInfo newCatalogModuleNode) {
		String catalogMid = newCatalogModuleNode.getMid();
		// The mid is placed inside the XPath literal, so a mid containing a single quote breaks
		// the expression.
		List<Element> flowElements = moduleDoc.selectNodes("//module[@mid='"
				+ catalogMid + "']/flows/flow");
		Map<String, CatalogInfo> catalogFlows = new HashMap<String, CatalogInfo>();
		// old catalog Node 讲流程节点存入map
		for (CatalogInfo catalogFlowInfo : oldModuleSubNodes) {
			// Only type 17 entries of the old catalog are matched against document flows. Old
			// flows whose mid no longer appears are neither deleted nor returned.
			if (catalogFlowInfo.getType() == 17)
				catalogFlows.put(catalogFlowInfo.getMid(), catalogFlowInfo);
		}

		Map<String, Element> flowMap = new HashMap<String, Element>();
		// Only the first flow element per mid is kept; later duplicates in the module document are
		// ignored. The result follows HashMap order, not document order.
		for (Element flow : flowElements) {
			String catalogFlowUuid = flow.attribute("mid").getStringValue();
			if (!flowMap.keySet().contains(catalogFlowUuid))
				flowMap.put(catalogFlowUuid, flow);
		}

		List<CatalogInfo> catalogFlowList = new ArrayList<CatalogInfo>();
		Iterator it = flowMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Element flowElement = flowMap.get(key);
			// 取出元素信息
			String name = flowElement.attribute("name").getStringValue();
			String index = flowElement.attribute("index").getStringValue();
			// Flows without a tenantId attribute fall back to "root". Every other attribute is
			// required; a missing one fails with a null pointer, and non-numeric index, type or
			// phase fail in Integer.valueOf.
			String tenantId = "root";
			if (flowElement.attribute("tenantId") != null)
				tenantId = flowElement.attribute("tenantId").getStringValue();
			String type = flowElement.attribute("type").getStringValue();
			String phase = flowElement.attribute("phase").getStringValue();
			String mid = flowElement.attribute("mid").getStringValue();
			// 获取旧流程实例
			CatalogInfo catalogFlow = catalogFlows.get(mid);

			String parentUuid = newCatalogModuleNode.getUuid();

			// 更新旧流程实例
			if (catalogFlow != null) {
				catalogFlow.setName(name);
				catalogFlow.setIndex(Integer.valueOf(index));
				catalogFlow.setTenantId(tenantId);
				catalogFlow.setType(Integer.valueOf(type));
				catalogFlow.setPhase(Integer.valueOf(phase));
				// The created date is reset to now on update as well as on insert.
				catalogFlow.setCreatedDate(new Timestamp(new Date().getTime()));
				catalogFlow.setMid(mid);
				catalogFlow.setParentUuid(parentUuid);
				// Flushing after each row pushes every change to the database inside the
				// surrounding transaction before the next flow is handled.
				getOperatorDao().getSession().update(catalogFlow);
				getOperatorDao().getSession().flush();
				catalogFlowList.add(catalogFlow);
			} else {
				// 新建流程节点并存储
				CatalogInfo catalog = new CatalogInfo();
				catalog.setName(name);
				catalog.setIndex(Integer.valueOf(index));
				catalog.setTenantId(tenantId);
				catalog.setType(Integer.valueOf(type));
				catalog.setPhase(Integer.valueOf(phase));
				catalog.setCreatedDate(new Timestamp(new Date().getTime()));
				catalog.setMid(mid);
				catalog.setParentUuid(parentUuid);
				getOperatorDao().getSession().save(catalog);
				getOperatorDao().getSession().flush();
				catalogFlowList.add(catalog);
			}
		}

		return catalogFlowList;
	}

	/**
	 * 更新授权文件
	 * 
	 * @param newFormInfoList
	 * @param oldFormInfoList
	 * @param secMap
	 */
	private void updateSecurity(List<FormInfo> newFormInfoList,
			List<FormInfo> oldFormInfoList, Map<String, Document> secMap) {
		for (FormInfo formInfo : newFormInfoList) {
			String uuid = formInfo.getUuid();
			String mid = formInfo.getMid();
			// Must match the export archive path, e.g. uuid "u1" and mid "m1" give
			// "u1_m1/auth/m1_au.xml". Forms with no such document keep their existing security.
			String key = uuid + "_" + mid + "/auth/" + mid + "_au.xml";
			Document doc = secMap.get(key);
			if (doc != null) {
				// 旧form安全信息对象
				String formUuid = formInfo.getUuid();

				// 删除旧form授权信息
				getOperatorDao().deleteOldSecurity(formUuid);

				// 存储新的授权信息
				List<FormSecurityScope> saveScopeList = saveSecurity(formUuid,
						doc);

				// Scope items and security rows need the uuid generated when each scope is saved,
				// so they are handled after saveSecurity.
				for (FormSecurityScope scope : saveScopeList) {
					String scopeUuid = scope.getUuid();
					String scopeName = scope.getName();
					handleScopeSubItem(scopeName, scopeUuid, doc);
					handleSecurity(formUuid, scopeUuid, scopeName, doc);
				}
			}
		}
	}

	/**
	 * 更新表单信息
	 * 
	 * @param xmlMap
	 *            表单xml文件map
	 * @param formInfoUuidList
	 *            旧表单uuid集合
	 * @param newFormInfoList
	 *            新表单列表
	 * @param map
	 *            新表单信息map
	 */
	private void updateFormContent(Map<String, Document> xmlMap,
			List<String> formInfoUuidList, List<FormInfo> newFormInfoList,
			Map<String, FormInfo> map) {
		// 获取旧标单信息
		List<FormContent> formContentList = getOperatorDao()
				.getFormContentListByformUuid(formInfoUuidList);
		Map<String, FormContent> contentMap = new HashMap<String, FormContent>();
		if (formContentList != null && formContentList.size() > 0) {
			for (FormContent formContent : formContentList) {
				String formInfoUuid = formContent.getFormUuid();
				// If several content rows share a form uuid, the last one wins.
				contentMap.put(formInfoUuid, formContent);
			}
		}
		List<String> keyList = new ArrayList<String>();// form 主文件名

		// 读取form唯一标示及相对应的新form表单信息
		Map<String, byte[]> newMap = new HashMap<String, byte[]>();
		Iterator it = xmlMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// Any key containing "form" anywhere in its path is treated as a form file.
			if (key.contains("form")) {
				try {
					newMap.put(key, xmlMap.get(key).asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// 读取所有form主文件路径以Uuid
		Iterator newMapIt = newMap.keySet().iterator();
		while (newMapIt.hasNext()) {
			String key = (String) newMapIt.next();
			keyList.add(key);
		}
		for (String key : keyList) {
			// The file name runs from after the last slash to the first dot in the key, e.g.
			// "c1_m1/form/abc_f1.xml" gives "abc_f1" and old uuid "abc".
			String fileName = key.substring(key.lastIndexOf("/") + 1,
					key.indexOf("."));
			String oldUuid = fileName.substring(0, fileName.indexOf("_"));
			FormContent oldFormContent = contentMap.get(oldUuid);
			byte[] content = newMap.get(key);
			FormInfo formInfo = map.get(oldUuid);
			// Files whose uuid has no entry in the new form map are skipped and store nothing.
			if (formInfo != null) {
				if (oldFormContent != null) {
					// 存在旧form表单
					oldFormContent.setContent(content);
					oldFormContent.setFormUuid(formInfo.getUuid());
					oldFormContent.setNodeUuid(formInfo.getNodeUuid());
					getOperatorDao().getSession().update(oldFormContent);
					getOperatorDao().getSession().flush();
				} else {
					// 对于新增表单文件，保存相应的表单文件记录
					FormContent formContent = new FormContent();
					formContent.setContent(content);
					formContent.setFormUuid(formInfo.getUuid());
					formContent.setNodeUuid(formInfo.getNodeUuid());
					getOperatorDao().getSession().save(formContent);
					getOperatorDao().getSession().flush();
				}
			}
		}
	}

	/**
	 * 编写关于实体的配置xml
	 * 
	 * @param entityInfo
	 *            保存的旧的实体对象信息
	 * @param newProp
	 *            新的实体属性列表
	 * @return
	 */
	private Document writeEntityContentDoc(EntityInfo entityInfo,
			List<EntityProperty> newProp) {
		Document document = DocumentHelper.createDocument();
		Element root = addRootElement(document);
		// Codes 1 to 9 map to type names; any other code yields null as the type name.
		Map<Integer, String> dataTypeMap = getDataTypeMap();
		Element cls = addClassElement(root, entityInfo);
		if (newProp != null && newProp.size() > 0) {
			for (EntityProperty entityProperty : newProp) {
				if (entityProperty.getIsKey()) {
					addKeyElement(cls, entityProperty, dataTypeMap, entityInfo);
				}
			}
			addPropertyElement(cls, newProp, dataTypeMap);
			// With no properties, only the class element is written, without key, properties or
			// the trailing flag elements.
			addOtherElement(root);
		}
		return document;
	}

	/**
	 * 添加根节点
	 * 
	 * @param document
	 * @return
	 */
	private Element addRootElement(Document document) {
		// The doctype name and the root element name must stay identical.
		document.addDocType("hibernate-mapping1",
				"-//Hibernate/Hibernate Mapping DTD 3.0//EN",
				"classpath://hibernate-mapping-3.0.dtd");
		Element root = document.addElement("hibernate-mapping1");
		root.addComment("dev");
		root.addAttribute("auto-import", "false");
		return root;
	}

	/**
	 * 获取属性类型Map对照表
	 * 
	 * @return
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
	 * 添加类节点
	 * 
	 * @param root
	 * @param entityInfo
	 * @return
	 */
	private Element addClassElement(Element root, EntityInfo entityInfo) {
		Element cls = root.addElement("class");
		cls.addAttribute("entity-name", entityInfo.getEntity());
		cls.addAttribute("table", entityInfo.getTableName());
		cls.addAttribute("lazy", "false");
		return cls;
	}

	/**
	 * 添加属性列的id节点
	 * 
	 * @param cls
	 * @param pro
	 * @param dataTypeMap
	 * @param entityInfo
	 */
	private void addKeyElement(Element cls, EntityProperty pro,
			Map<Integer, String> dataTypeMap, EntityInfo entityInfo) {
		Element tuplizer = cls.addElement("tuplizer");
		tuplizer.addAttribute("entity-mode", "dynamic-map");
		tuplizer.addAttribute("class",
				"com.gallarel.dataservice.hibernate.DataObjectEntityTuplizer");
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
		generator.addAttribute("class", entityInfo.getKeyStrategy());
		Element idDesc = id.addElement("desc");
		idDesc.addText("");
		Element targetNamespace = cls.addElement("targetNamespace");
		String[] path = entityInfo.getEntity().split("\\.");
		String value = "http://" + path[0] + "/" + path[1];
		targetNamespace.addText(value);

	}

	/**
	 * 添加非主键列property节点
	 * 
	 * @param cls
	 * @param newProp
	 * @param dataTypeMap
	 */
	private void addPropertyElement(Element cls,
			List<EntityProperty> newProp, Map<Integer, String> dataTypeMap) {
		if (newProp != null && newProp.size() > 0) {
			// The loop starts at index 1, so the property at index 0 is never written here,
			// whether or not it is a key; key properties are skipped because addKeyElement already
			// wrote them.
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
					proType.addAttribute("name",
							dataTypeMap.get(entityPro.getType()));
					Element proSupportSize = proType.addElement("supportSize");
					proSupportSize.addText("false");
					Element typeDesc = proType.addElement("desc");
					typeDesc.addText("");
					Element proDesc = property.addElement("desc");
					proDesc.addText(entityPro.getDesc() == null ? ""
							: entityPro.getDesc());
					Element isDbColumn = property.addElement("isDbColumn");
					isDbColumn.addText(entityPro.getIsCol() + "");
				}
			}
		}
	}

	/**
	 * 添加其他节点
	 * 
	 * @param root
	 */
	private void addOtherElement(Element root) {
		Element enableXsdName = root.addElement("enableXsdName");
		enableXsdName.addText("false");
		Element enableXsdColumnName = root.addElement("enableXsdColumnName");
		enableXsdColumnName.addText("false");
		Element enableXsdDisplayName = root.addElement("enableXsdDisplayName");
		enableXsdDisplayName.addText("false");
		Element enableXsdAllPropertyName = root
				.addElement("enableXsdAllPropertyName");
		enableXsdAllPropertyName.addText("false");
		Element enableXsdTypeName = root.addElement("enableXsdTypeName");
		enableXsdTypeName.addText("false");
	}

	/**
	 * 编写关于实体的xsd
	 * 
	 * @param entityInfo
	 *            保存的旧的实体对象信息
	 * @param newProp
	 *            新的实体属性列表
	 * @return
	 */
	private Document WriteXsdContentDoc(EntityInfo entityInfo,
			List<EntityProperty> newProp) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("xsd:schema");
		String path = entityInfo.getEntity();
		// 添加多个属性
		addAttribute(root, path);
		Element completxType = root.addElement("xsd:complexType");
		String strArr[] = path.split("\\.");
		// The complex type is named after the last segment of the entity name, e.g. "a.b.Order"
		// gives "Order".
		String name = strArr[strArr.length - 1];
		completxType.addAttribute("name", name);
		Element sequence = completxType.addElement("xsd:sequence");

		Map<Integer, String> map = getDataTypeMap();
		for (EntityProperty entityProperty : newProp) {
			int type = entityProperty.getType();
			String typeName = map.get(type);
			Element element = sequence.addElement("xsd:element");
			element.addAttribute("name", "xsd:" + typeName);
		}
		return document;
	}

	/**
	 * Root节点添加多个属性
	 * 
	 * @param element
	 * @param path
	 */
	private void addAttribute(Element element, String path) {
		String[] strArr = path.split("\\.");
		String url = "http://";
		for (int i = 0; i < strArr.length - 1; i++) {
			url += strArr[i];
			if (i != strArr.length - 2)
				url += "/";
		}
		element.addNamespace("xsd", url);
		element.addAttribute("xmlns:tns", url);
		element.addAttribute("xmlns:xsd",
				"http://www.w3.org/2001/XMLSchema");
		element.addAttribute("targetNamespace", url);
	}
	
	/***
	 * 导出表单内容文件
	 * 
	 * @param formList
	 *            表单列表
	 * @param catalog
	 *            所属目录
	 * @return 表单XMl,二进制
	 */
	@SuppressWarnings("unchecked")
	private Map<String, InputStream> getFormContenMap(List<FormInfo> formList,
			CatalogInfo catalog) {
		Map<String, InputStream> formContentMap = new HashMap<String, InputStream>();
		if (formList != null && formList.size() > 0) {
			List<FormContent> formContentList = getOperatorDao()
					.getFormContentList(formList);
			if (formContentList != null && formContentList.size() > 0) {
				String catalogUuid = catalog.getUuid();
				String catalogMid = catalog.getMid();
				// Content rows are paired with forms by position, so the DAO must return exactly
				// one content per form, in the same order as formList; otherwise files are named
				// after the wrong form.
				for (int i = 0; i < formContentList.size(); i++) {
					byte[] content = formContentList.get(i).getContent();
					if (content != null) {
						String fileName = catalogUuid + "_" + catalogMid
								+ "/form/" + formList.get(i).getUuid() + "_"
								+ formList.get(i).getMid() + ".xml";
						InputStream $fileInput = new ByteArrayInputStream(
								content);
						formContentMap.put(fileName, $fileInput);
					}
				}
			}
		}
		return formContentMap;
	}
	
	/**
	 * 获取表单授权
	 * @param formList
	 * @param catalog
	 * @return
	 */
	private Map<String, InputStream> getFormAuthMap(List<FormInfo> formList,
			CatalogInfo catalog) {
		List<String> formUuidList = new ArrayList<String>();
		Map<String, InputStream> formAuthMap = new HashMap<String, InputStream>();
		if (formList != null && formList.size() > 0) {
			for (FormInfo formInfo : formList) {
				formUuidList.add(formInfo.getUuid());
			}
		}
		
		// 获取授权范围列表
		List<FormSecurityScope> scopeItemList = null;
		// Each query runs only when the previous one found rows, so security rows are fetched only
		// if at least one scope has sub items.
		if (formUuidList != null && formUuidList.size() > 0) {
			scopeItemList = getOperatorDao().getSecScopeItemList(formUuidList);
		}

		// 遍历授权范围列表，获取授权范围子列表
		List<FormSecurityScopeItem> subScopeItemList = null;
		if (scopeItemList != null && scopeItemList.size() > 0) {
			subScopeItemList = getOperatorDao().getSecSubScopeItemList(
					scopeItemList);
		}

		// 遍历授权范围列表 获取授权列表
		List<FormSecurity> securityList = null;
		if (subScopeItemList != null && subScopeItemList.size() > 0) {
			securityList = getOperatorDao().getSecurityList(scopeItemList);
		}

		if (formList != null && formList.size() > 0) {
			for (FormInfo formInfo : formList) {
				Document doc = DocumentHelper.createDocument();
				addRootElement(doc, formInfo);

				String formUuid = formInfo.getUuid();
				// 获取指定form范围列表
				if (scopeItemList != null && scopeItemList.size() > 0) {
					List<FormSecurityScope> formScopeList = new ArrayList<FormSecurityScope>();
					List<String> scopeUuidList = new ArrayList<String>();// 范围的ID
					// 遍历所有find范围列表，去除对应的范围列表
					for (FormSecurityScope scope : scopeItemList) {
						if (formUuid.equals(scope.getFormUuid())) {
							formScopeList.add(scope);
							scopeUuidList.add(scope.getUuid());
						}
					}
					// 遍历所有form权限列表,查询对应的权限子列表
					List<FormSecurityScopeItem> formScopeItemList = new ArrayList<FormSecurityScopeItem>();
					if (subScopeItemList != null && subScopeItemList.size() > 0) {
						for (FormSecurityScopeItem scopeItem : subScopeItemList) {
							if (scopeUuidList.contains(scopeItem
									.getScopeUuid())) {
								formScopeItemList.add(scopeItem);
							}
						}
					}

					// 获取指定form授权信息
					List<FormSecurity> formSecList = new ArrayList<FormSecurity>();
					if (securityList != null && securityList.size() > 0) {
						for (FormSecurity security : securityList) {
							if (formUuid.equals(security.getFormUuid())) {
								formSecList.add(security);
							}
						}
					}

					// 存储表单所有信息
					if (formSecList != null && formSecList.size() > 0
							&& formScopeList != null && formScopeList.size() > 0) {
						for (FormSecurityScope formScope : formScopeList) {
							addSecurityScope(formScope, doc);
						}
						addSecScopeSub(formScopeItemList, doc);
						for (FormSecurityScope formScope : formScopeList) {
							saveSecMsg(formSecList, formScope.getUuid(), doc);
						}
					}
					// 打印授权信息
					String uuid = catalog.getUuid();
					String mid = catalog.getMid();
					// The export name uses form mid and state, e.g. "u1_m1/auth/m1_2_au.xml" for
					// catalog u1/m1, form mid m1, state 2.
					String fileName = uuid + "_" + mid + "/auth/"
							+ formInfo.getMid() + "_" + formInfo.getState()
							+ "_au.xml";
					InputStream authStream = null;
					// A form gets an auth file only when it has its own security rows.
					if (formSecList != null && formSecList.size() > 0)
					{
						try {
							authStream = new ByteArrayInputStream(doc.asXML().getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						formAuthMap.put(fileName, authStream);
					}
				}
			}
		}
		return formAuthMap;
	}
	
	/**
	 * 导出目录Entity配置项
	 * 
	 * @param entityInfoList
	 * @param catalog
	 */
	@SuppressWarnings("unchecked")
	private Map<String, InputStream> getEntityContentMap(
			List<EntityInfo> entityInfoList, CatalogInfo catalog) {
		List<EntityContent> entityContentList = getOperatorDao()
				.getEntityContentList(entityInfoList);
		Map<String, EntityInfo> map = new HashMap<String, EntityInfo>();
		Map<String, InputStream> entityContentMap = new HashMap<String, InputStream>();
		if (entityInfoList != null && entityInfoList.size() > 0) {
			for (EntityInfo entityInfo : entityInfoList) {
				map.put(entityInfo.getUuid(), entityInfo);
			}
		}
		if (entityContentList != null && entityContentList.size() > 0) {
			for (int i = 0; i < entityContentList.size(); i++) {
				String entityUuid = entityContentList.get(i).getEntityUuid();// 属性对应的对象的uuid
				int entityType = entityContentList.get(i).getType();
				String uuid = catalog.getUuid();
				String mid = catalog.getMid();
				// 属性对应的对象
				EntityInfo entityInfo = map.get(entityUuid);
				// Every content row must have its entity in the list; an unknown entity uuid gives
				// a null entity and a null pointer here.
				if (entityUuid.equals(entityInfo.getUuid())) {
					// entity配置文件的二进制
					byte[] content = entityContentList.get(i).getContent();
					if (content != null) {
						// The content type is part of the name, so one entity can export several
						// files, e.g. "u1_m1/entitycontent/e1_em_2.xml".
						String fileName = uuid + "_" + mid
								+ "/entitycontent/" + entityInfo.getUuid()
								+ "_" + entityInfo.getMid() + "_"
								+ entityType + ".xml";
						InputStream inputStream = new ByteArrayInputStream(
								content);
						entityContentMap.put(fileName, inputStream);
					}
				}
			}

		}
		return entityContentMap;
	}

	/**
	 * 创建根节点
	 * 
	 * @param doc
	 *            文档对象
	 * @param formInfo
	 *            表单条目
	 */
	public Element addRootElement(Document doc, FormInfo formInfo) {
		Element root = null;
		// Returns null and adds nothing when either argument is null.
		if (doc != null && formInfo != null) {
			root = doc.addElement("authority");
			root.addComment("表单授权配置文件 注释区");
			root.addAttribute("fid", formInfo.getMid());
			// The empty authScopeItems container is added first, so scope elements added later
			// follow it.
			root.addElement("authScopeItems");
		}
		return root;
	}

}
