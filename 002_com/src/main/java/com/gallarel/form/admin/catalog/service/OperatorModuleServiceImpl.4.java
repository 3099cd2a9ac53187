package com.gallarel.form.admin.catalog.service;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

@Service
@Transactional
public class OperatorModuleServiceImpl implements OperatorModuleService {

	/**
	 * 导入module
	 * 
	 * @return "success" 或 "path error"
	 */
	@Override
	public String importModule(InputStream input, String uuid, String mid, String name,
	        String importType, HttpServletRequest request) {

		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		Map<String, byte[]> formContentMap = new HashMap<String, byte[]>();
		Map<String, byte[]> entityContentMap = new HashMap<String, byte[]>();
		Map<String, Document> secMap = new HashMap<String, Document>();
		List<EntityProperty> properties = new ArrayList<EntityProperty>();
		Map<String, List<EntityProperty>> propertiesMap = new HashMap<String, List<EntityProperty>>();
		Map<String, Document> flowMap = new HashMap<String, Document>();
		ZipInputStream zipInput = new ZipInputStream(input);
		ZipEntry entry = null;
		try {
			// If the first entry cannot be read, entry stays null, the loop is skipped and
			// moduleDocument stays null.
			entry = zipInput.getNextEntry();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Document moduleDocument = null;
		try {
			while (entry != null) {

				// The first matching branch wins, so order matters. A name ending in module.xml is
				// the module document even under form/, and an _au.xml entry under form/ goes to
				// formContentMap, not secMap. If several module.xml entries exist, the last one
				// read is kept.
				if (entry.getName().endsWith("module.xml")) {
					// Each branch reads from zipInput, which at this point yields only the current
					// entry's bytes. getNextEntry then moves past whatever is left of it.
					XmlInputStream moduleXml = new XmlInputStream(zipInput);
					moduleDocument = this.getDocument(moduleXml);
				} else if (entry.getName().contains("form/")) {
					XmlInputStream formContentXml = new XmlInputStream(zipInput);
					byte[] formContent = getByteArray(formContentXml);
					formContentMap.put(entry.getName(), formContent);
				} else if (entry.getName().contains("entitycontent/")) {
					XmlInputStream entityContnetXml = new XmlInputStream(zipInput);
					byte[] entityContent = getByteArray(entityContnetXml);
					entityContentMap.put(entry.getName(), entityContent);
				} else if (entry.getName().contains("entityproperty/")) {
					String filePath = entry.getName();
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					InputStream propertyContentXml = new XmlInputStream(zipInput);
					Document doc = this.getDocument(propertyContentXml);
					properties = this.parseUploadEntityXml(doc);
					// The key is the text before the first dot, so
					// "module/entityproperty/Order.v2.xml" becomes "Order". A file name with no
					// dot throws here, which ends the scan. A later file with the same key
					// overwrites the earlier one.
					String entityName = fileName.substring(0, fileName.indexOf("."));
					propertiesMap.put(entityName, properties);
				} else if (entry.getName().endsWith("_au.xml")) {
					XmlInputStream secXml = new XmlInputStream(zipInput);
					Document doc = getDocument(secXml);
					secMap.put(entry.getName(), doc);
				} else if (entry.getName().contains("flow/") && entry.getName().endsWith("xml")) {
					// For "module/flow/f1.xml" the id is "f1". A name ending in "xml" with no dot
					// after its last slash throws here and ends the scan.
					String id = entry.getName().substring(entry.getName().lastIndexOf("/") + 1,
					        entry.getName().lastIndexOf("."));
					XmlInputStream secXml = new XmlInputStream(zipInput);
					Document doc = getDocument(secXml);
					flowMap.put(id, doc);
				}

				entry = zipInput.getNextEntry();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any exception ends the scan. The entries read before it stay in the maps, and the
			// import goes on with them.
			e.printStackTrace();
		} finally {
			if (zipInput != null) {
				try {
					// Errors while closing are ignored. Closing the ZipInputStream also closes the
					// caller's input stream.
					zipInput.closeEntry();
				} catch (Exception err) {
				}
				try {
					zipInput.close();
				} catch (Exception err) {
				}
			}
		}
		/**
		 * 校验导入的模块的path 是否在该目录下
		 */
		boolean isCurPath = isCurPath(moduleDocument, uuid);
		if (isCurPath) {
			// A null importType throws here. Any value other than "replace" or "cover" writes
			// nothing and still returns "success".
			if (importType.equals("replace")) {
				// 覆盖导入
				replaceOldModule(moduleDocument, uuid, propertiesMap, secMap, formInfoList,
				        formContentMap, entityContentMap, entityInfoList, flowMap, request);
			}
			if (importType.equals("cover")) {
				// 增量导入
				/**
				 * 查询已有的模块节点
				 */
				CatalogInfo catalogModuleNode = this.getModuleDao()
				        .getModuleNodeByParentUuid(uuid, moduleDocument);
				// If the module has no catalog node yet, a cover import does a full replace.
				if (catalogModuleNode != null) {
					/**
					 * 导入catalogInfo
					 */
					CatalogInfo newCatalogModuleNode = updateCatalogModule(moduleDocument,
					        catalogModuleNode, uuid);
					String parentUuid = newCatalogModuleNode.getUuid();
					/**
					 * 获取模块下面的节点，表单，映射等
					 */
					List<CatalogInfo> oldModuleSubNodes = this.getModuleDao()
					        .getChildrenByParentUuid(parentUuid);
					// If the module node exists but has no children, only the module node is
					// updated. The method then returns "success" below without writing forms,
					// entities or flows.
					if (oldModuleSubNodes != null && oldModuleSubNodes.size() > 0) {
						/**
						 * 表单
						 */
						List<CatalogInfo> newCatalogFormList = updateSubCatalogFormNodes(
						        moduleDocument, oldModuleSubNodes, newCatalogModuleNode);
						/**
						 * 映射
						 */
						updateSubCatalogLogicNodes(moduleDocument, oldModuleSubNodes,
						        newCatalogModuleNode);
						/**
						 * 实体
						 */
						updateSubCatalogEntityNodes(moduleDocument, oldModuleSubNodes,
						        newCatalogModuleNode);
						/**
						 * 流程
						 */
						updateSubCatalogFlowNodes(moduleDocument, oldModuleSubNodes,
						        newCatalogModuleNode);
						/**
						 * form_info
						 */
						List<String> formInfoUuidList = this.getFormInfoUuidListByDoc(moduleDocument);
						// The old form rows are loaded before updateFormInfo so that
						// updateSecurity can compare the old and new lists.
						List<FormInfo> oldFormInfoList = this.getModuleDao().getFormInfoListByUuid(
						        formInfoUuidList);
						List<FormInfo> newFormInfoList = updateFormInfo(moduleDocument,
						        oldFormInfoList, newCatalogFormList, formInfoUuidList);
						/**
						 * security
						 */
						updateSecurity(newFormInfoList, oldFormInfoList, secMap);
						/**
						 * logic_info
						 */
						updateLogicInfoList(moduleDocument);

						/**
						 * entity
						 */
						List<String> entityInfoMidList = this.getEntityInfoUuidListByDoc(moduleDocument);
						// Needs newCatalogFormList from the form step above, so the form step must
						// run first.
						List<EntityInfo> newEntityInfoList = updateEntityInfo(moduleDocument,
						        newCatalogFormList, entityInfoMidList, propertiesMap);
						Map<String, FormInfo> formMap = getFormMap(moduleDocument, newFormInfoList);
						/**
						 * 处理form_content
						 */
						updateFormContent(formContentMap, formInfoUuidList, newFormInfoList, formMap);
						/**
						 * 保存entity_content（内容与xsd）
						 */
						Map<String, Document> map1 = new HashMap<String, Document>();
						Map<String, Document> map2 = new HashMap<String, Document>();
						List<String> newEntityUuidList = new ArrayList<String>();
						Document xsdDoc;
						for (EntityInfo entityInfo : newEntityInfoList) {
							// Properties are read back after updateEntityInfo, so the generated
							// documents reflect what that call stored.
							List<EntityProperty> newProp = this.getModuleDao()
							        .getPropertiesByEntityId(entityInfo.getUuid());

							// Type 1 gets generated content plus an xsd. Type 2 gets only an xsd.
							// Type 3 takes its content from the archive plus an xsd. Other types
							// get nothing. A null type throws here.
							if (entityInfo.getType().intValue() == 1) {

								Document document = writeEntityContentDoc(entityInfo, newProp);
								map1.put(entityInfo.getUuid(), document);
								newEntityUuidList.add(entityInfo.getUuid());

								xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
								map2.put(entityInfo.getUuid(), xsdDoc);
							} else if (entityInfo.getType().intValue() == 2) {
								xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
								map2.put(entityInfo.getUuid(), xsdDoc);
							} else if (entityInfo.getType().intValue() == 3) {
								// 中间数据表
								byte[] queryByte = entityContentMap.get("module/entitycontent/"
								        + entityInfo.getUuid() + "_" + entityInfo.getMid() + ".xml");
								InputStream in;
								Document d = null;
								if (queryByte != null) {
									in = new ByteArrayInputStream(queryByte);
									SAXReader reader = new SAXReader();
									try {
										// Any document with a DOCTYPE declaration fails to parse,
										// and d stays null.
										reader.setFeature(
										        "http://apache.org/xml/features/disallow-doctype-decl", true);
										d = reader.read(in);
									} catch (SAXException | DocumentException e) {
										e.printStackTrace();
									}
								}
								// A missing entry or a parse failure stores null, so the second
								// loop leaves that entity's content row unchanged.
								map1.put(entityInfo.getUuid(), d);
								/**
								 * xsd
								 */
								xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
								map2.put(entityInfo.getUuid(), xsdDoc);
							}
						}

						List<EntityContent> entityContentList = getModuleDao()
						        .getEntityContentListByEntityUuid(newEntityUuidList);
						Map<String, EntityContent> oldEntityContentMap = new HashMap<String, EntityContent>();
						if (entityContentList != null && entityContentList.size() > 0) {
							for (EntityContent entityContent : entityContentList) {
								oldEntityContentMap.put(entityContent.getEntityUuid(), entityContent);
							}
						}
						for (EntityInfo entityInfo : newEntityInfoList) {
							String entityUuid = entityInfo.getUuid();
							int type = entityInfo.getType();
							EntityContent contentObj = null;
							EntityContent xsdContentObj = null;
							// Rows are looked up by entity uuid and type. For types 1 and 3 the
							// xsd lives in a separate row of type 2. For type 2 the content row
							// itself has type 2.
							if (type == 1) {
								contentObj = getModuleDao().getEntityByUuidAndType(entityUuid, type);
								xsdContentObj = getModuleDao().getEntityByUuidAndType(entityUuid, 2);
							} else if (type == 2) {
								contentObj = getModuleDao().getEntityByUuidAndType(entityUuid, type);
							} else if (type == 3) {
								contentObj = getModuleDao().getEntityByUuidAndType(entityUuid, type);
								xsdContentObj = getModuleDao().getEntityByUuidAndType(entityUuid, 2);
							}

							// Type 2 entities have no entry in map1 and are not in the xsd branch,
							// so this loop writes no row for them.
							Document doc = map1.get(entityUuid);
							/**
							 * update entity_content table
							 */
							if (doc != null) {
								byte[] newContent = null;
								try {
									// UTF-8 is always supported, so this catch does not fire in
									// practice.
									newContent = doc.asXML().getBytes("utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// An existing row is updated, otherwise a new one is inserted.
								// Flushing after each write makes a database error appear for that
								// entity, inside the transaction.
								if (contentObj != null) {
									contentObj.setContent(newContent);
									contentObj.setType(type);
									contentObj.setEntityUuid(entityUuid);
									getModuleDao().getSession().update(contentObj);
									getModuleDao().getSession().flush();
								} else {
									EntityContent content = new EntityContent();
									content.setContent(newContent);
									content.setType(type);
									content.setEntityUuid(entityUuid);
									getModuleDao().getSession().save(content);
									getModuleDao().getSession().flush();
								}
							}
							/**
							 * update or insert entity_content table
							 */
							if (type == 1 || type == 3) {
								// map2 holds an entry for every type 1 and type 3 entity from the
								// loop above.
								xsdDoc = map2.get(entityUuid);
								byte[] bytes = null;
								try {
									bytes = xsdDoc.asXML().getBytes("utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								if (xsdContentObj != null) {
									xsdContentObj.setContent(bytes);
									xsdContentObj.setType(2);
									xsdContentObj.setEntityUuid(entityUuid);
									getModuleDao().getSession().update(xsdContentObj);
									getModuleDao().getSession().flush();
								} else {
									EntityContent content = new EntityContent();
									content.setContent(bytes);
									content.setType(2);
									content.setEntityUuid(entityUuid);
									getModuleDao().getSession().save(content);
									getModuleDao().getSession().flush();
								}
							}
						}

						/**
						 * 处理流程文件
						 */
						saveFlowXmlContent(flowMap, request);
						// The cover path returns here. The replace path and the new-module path
						// reach the final return instead.
						return "success";
					}
				} else {
					// 如果module catalog 不存在直接新增
					// 直接覆盖
					replaceOldModule(moduleDocument, uuid, propertiesMap, secMap, formInfoList,
					        formContentMap, entityContentMap, entityInfoList, flowMap, request);
				}

			}
		} else {
			// Returned only when the module path check fails. Nothing has been written at that
			// point.
			return "path error";
		}

		return "success";
	}

	/**
	 * 导入list
	 * 
	 * @return "success"
	 */
	@Override
	public String importList(InputStream input, String name, String importType,
	        HttpServletRequest request) {

		// The archive scan matches importModule's, with the same branch order and the same error
		// rules.
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		Map<String, byte[]> formContentMap = new HashMap<String, byte[]>();
		Map<String, byte[]> entityContentMap = new HashMap<String, byte[]>();
		Map<String, Document> secMap = new HashMap<String, Document>();
		List<EntityProperty> properties = null;
		Map<String, List<EntityProperty>> propertiesMap = new HashMap<String, List<EntityProperty>>();
		Map<String, Document> flowMap = new HashMap<String, Document>();
		ZipInputStream zipInput = new ZipInputStream(input);
		ZipEntry entry = null;
		try {
			entry = zipInput.getNextEntry();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Document moduleDocument = null;
		try {
			while (entry != null) {

				if (entry.getName().endsWith("module.xml")) {
					XmlInputStream moduleXml = new XmlInputStream(zipInput);
					moduleDocument = this.getDocument(moduleXml);
				} else if (entry.getName().contains("form/")) {
					XmlInputStream formContentXml = new XmlInputStream(zipInput);
					byte[] formContent = getByteArray(formContentXml);
					formContentMap.put(entry.getName(), formContent);
				} else if (entry.getName().contains("entitycontent/")) {
					XmlInputStream entityContnetXml = new XmlInputStream(zipInput);
					byte[] entityContent = getByteArray(entityContnetXml);
					entityContentMap.put(entry.getName(), entityContent);
				} else if (entry.getName().contains("entityproperty/")) {
					String filePath = entry.getName();
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					InputStream propertyContentXml = new XmlInputStream(zipInput);
					Document doc = this.getDocument(propertyContentXml);
					properties = this.parseUploadEntityXml(doc);
					String entityName = fileName.substring(0, fileName.indexOf("."));
					propertiesMap.put(entityName, properties);
				} else if (entry.getName().endsWith("_au.xml")) {
					XmlInputStream secXml = new XmlInputStream(zipInput);
					Document doc = getDocument(secXml);
					secMap.put(entry.getName(), doc);
				} else if (entry.getName().contains("flow/") && entry.getName().endsWith("xml")) {
					String id = entry.getName().substring(entry.getName().lastIndexOf("/") + 1,
					        entry.getName().lastIndexOf("."));
					XmlInputStream secXml = new XmlInputStream(zipInput);
					Document doc = getDocument(secXml);
					flowMap.put(id, doc);
				}

				entry = zipInput.getNextEntry();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipInput != null) {
				try {
					zipInput.closeEntry();
				} catch (Exception err) {
				}
				try {
					zipInput.close();
				} catch (Exception err) {
				}
			}
		}

		/**
		 * 获取uuid列表
		 */
		List<String> oldUUidsList = new ArrayList<String>();
		List<CatalogInfo> oldModuleSubNodes = getAllListNode(moduleDocument, oldUUidsList);

		// Unlike importModule there is no path check. The importType rules are the same: null
		// throws, and an unknown value writes nothing.
		if (importType.equals("replace")) {
			// 覆盖导入
			replaceOldList(moduleDocument, propertiesMap, secMap, formContentMap, entityContentMap,
			        entityInfoList, flowMap, request, oldModuleSubNodes);

		}
		if (importType.equals("cover")) {
			// 增量导入
			if (oldModuleSubNodes != null && oldModuleSubNodes.size() > 0) {
				/**
				 * 表单
				 */
				List<CatalogInfo> newCatalogFormList = updateSubCatalogFormNodes(moduleDocument,
				        oldModuleSubNodes, null);
				/**
				 * 映射
				 */
				updateSubCatalogLogicNodes(moduleDocument, oldModuleSubNodes, null);
				/**
				 * 实体
				 */
				updateSubCatalogEntityNodes(moduleDocument, oldModuleSubNodes, null);
				/**
				 * 流程
				 */
				updateSubCatalogFlowNodes(moduleDocument, oldModuleSubNodes, null);
				/**
				 * form_info
				 */
				List<String> formInfoUuidList = this.getFormInfoUuidListByDoc(moduleDocument);
				List<FormInfo> oldFormInfoList = this.getModuleDao().getFormInfoListByUuid(
				        formInfoUuidList);
				List<FormInfo> newFormInfoList = updateFormInfo(moduleDocument, oldFormInfoList,
				        newCatalogFormList, formInfoUuidList);
				/**
				 * security
				 */
				updateSecurity(newFormInfoList, oldFormInfoList, secMap);
				/**
				 * logic_info
				 */
				updateLogicInfoList(moduleDocument);

				/**
				 * entity
				 */
				List<String> entityInfoMidList = this.getEntityInfoUuidListByDoc(moduleDocument);
				// Runs after the form step because it uses newCatalogFormList.
				List<EntityInfo> newEntityInfoList = updateEntityInfo(moduleDocument,
				        newCatalogFormList, entityInfoMidList, propertiesMap);
				Map<String, FormInfo> formMap = getFormMap(moduleDocument, newFormInfoList);
				/**
				 * 处理form_content
				 */
				updateFormContent(formContentMap, formInfoUuidList, newFormInfoList, formMap);
				/**
				 * 保存entity_content（内容与xsd）
				 */
				Map<String, Document> map1 = new HashMap<String, Document>();
				Map<String, Document> map2 = new HashMap<String, Document>();
				List<String> newEntityUuidList = new ArrayList<String>();
				Document xsdDoc;
				for (EntityInfo entityInfo : newEntityInfoList) {
					List<EntityProperty> newProp = this.getModuleDao().getPropertiesByEntityId(
					        entityInfo.getUuid());

					if (entityInfo.getType().intValue() == 1) {

						Document document = writeEntityContentDoc(entityInfo, newProp);
						map1.put(entityInfo.getUuid(), document);
						newEntityUuidList.add(entityInfo.getUuid());

						xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
						map2.put(entityInfo.getUuid(), xsdDoc);
					} else if (entityInfo.getType().intValue() == 2) {
						xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
						map2.put(entityInfo.getUuid(), xsdDoc);
					} else if (entityInfo.getType().intValue() == 3) {
						// 中间数据表
						byte[] queryByte = entityContentMap.get("module/entitycontent/"
						        + entityInfo.getUuid() + "_" + entityInfo.getMid() + ".xml");
						InputStream in;
						Document d = null;
						if (queryByte != null) {
							in = new ByteArrayInputStream(queryByte);
							SAXReader reader = new SAXReader();
							try {
								// A DOCTYPE makes the parse fail, leaving d null, so the content
								// row is left unchanged.
								reader.setFeature(
								        "http://apache.org/xml/features/disallow-doctype-decl", true);
								d = reader.read(in);
							} catch (SAXException | DocumentException e) {
								e.printStackTrace();
							}
						}
						map1.put(entityInfo.getUuid(), d);
						/**
						 * xsd
						 */
						xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
						map2.put(entityInfo.getUuid(), xsdDoc);
					}
				}

				for (EntityInfo entityInfo : newEntityInfoList) {
					String entityUuid = entityInfo.getUuid();
					int type = entityInfo.getType();
					EntityContent contentObj = null;
					EntityContent xsdContentObj = null;
					if (type == 1) {
						contentObj = getModuleDao().getEntityByUuidAndType(entityUuid, type);
						xsdContentObj = getModuleDao().getEntityByUuidAndType(entityUuid, 2);
					} else if (type == 2) {
						contentObj = getModuleDao().getEntityByUuidAndType(entityUuid, type);
					} else if (type == 3) {
						contentObj = getModuleDao().getEntityByUuidAndType(entityUuid, type);
						xsdContentObj = getModuleDao().getEntityByUuidAndType(entityUuid, 2);
					}

					Document doc = map1.get(entityUuid);
					/**
					 * update entity_content table
					 */
					if (doc != null) {
						byte[] newContent = null;
						try {
							newContent = doc.asXML().getBytes("utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Same update-or-insert rule as in importModule, with a flush after each
						// write.
						if (contentObj != null) {
							contentObj.setContent(newContent);
							contentObj.setType(type);
							contentObj.setEntityUuid(entityUuid);
							getModuleDao().getSession().update(contentObj);
							getModuleDao().getSession().flush();
						} else {
							EntityContent content = new EntityContent();
							content.setContent(newContent);
							content.setType(type);
							content.setEntityUuid(entityUuid);
							getModuleDao().getSession().save(content);
							getModuleDao().getSession().flush();
						}
					}
					/**
					 * update or insert entity_content table
					 */
					if (type == 1 || type == 3) {
						xsdDoc = map2.get(entityUuid);
						byte[] bytes = null;
						try {
							// Every type 1 and type 3 entity has an xsd in map2 from the loop
							// above.
							bytes = xsdDoc.asXML().getBytes("utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (xsdContentObj != null) {
							xsdContentObj.setContent(bytes);
							xsdContentObj.setType(2);
							xsdContentObj.setEntityUuid(entityUuid);
							getModuleDao().getSession().update(xsdContentObj);
							getModuleDao().getSession().flush();
						} else {
							EntityContent content = new EntityContent();
							content.setContent(bytes);
							content.setType(2);
							content.setEntityUuid(entityUuid);
							getModuleDao().getSession().save(content);
							getModuleDao().getSession().flush();
						}
					}
				}
				/**
				 * 处理流程文件
				 */
				saveFlowXmlContent(flowMap, request);
				return "success";
			} else {
				// 没有旧节点时直接覆盖
				replaceOldList(moduleDocument, propertiesMap, secMap, formContentMap,
				        entityContentMap, entityInfoList, flowMap, request, oldModuleSubNodes);
			}
		}

		// importList has no failure result. Every path that returns normally reports "success".
		return "success";
	}
}
