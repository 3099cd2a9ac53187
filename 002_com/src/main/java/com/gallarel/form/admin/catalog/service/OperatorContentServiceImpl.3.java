package com.gallarel.form.admin.catalog.service;
import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.api.MFormContext;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService {
	
	public Document getDocument(InputStream input) {
		Document document = null;
		SAXReader reader = new SAXReader();
		//禁止解析外部实体
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			document = reader.read(input);
		} catch (DocumentException e) {
			//后续需要对异常进行处理
			e.printStackTrace();
		}
		return document;
	}
	
	/*
	 * 导入模块
	 */
	@Override
	public String importModule(InputStream input, String uuid,String mid,String name,String importType, HttpServletRequest request) {
		//表单_版本（用于将文件分类）
		List<String> pathList = new ArrayList<String>();
		//map用于存放path和xml
		Map<String, List<Map<String, Document>>> moduleMap = new HashMap<String, List<Map<String,Document>>>();
		ZipInputStream zipInput = new ZipInputStream(input);
		ZipEntry entry=null;
		//catalog.xml单独存放
		Document catalogDocument = null;
		try {
			entry = zipInput.getNextEntry();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			while (entry != null) {
				//判断是否是catalog.xml，存于一个单独对象中
				String pathName = entry.getName();
				if (pathName.equals("catalog/catalog.xml")) {
					XmlInputStream secXml = new XmlInputStream(zipInput);
					catalogDocument = getDocument(secXml);
				//解析所有xml文件
				} else if (pathName.endsWith(".xml")) {
					String str = pathName.substring(pathName.indexOf("/") + 1);
					String rootPath = str.substring(0, str.indexOf("/"));
					XmlInputStream inputStream = new XmlInputStream(zipInput);
					Document document = getDocument(inputStream);
					if (pathList.contains(rootPath)) {
						Map<String, Document> map = new HashMap<String, Document>();
						map.put(pathName, document);
						moduleMap.get(rootPath).add(map);
					} else {
						pathList.add(rootPath);
						Map<String, Document> map = new HashMap<String, Document>();
						map.put(pathName, document);
						List<Map<String, Document>> list = new ArrayList<Map<String, Document>>();
						list.add(map);
						moduleMap.put(rootPath, list);
					}
				}
				try {
					entry = zipInput.getNextEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//关闭输入流
		try {
			zipInput.closeEntry();
			zipInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isCurPath = isCurPath(catalogDocument, uuid);
		if(isCurPath){
			//替换模块
			if(importType.equals("replace")){
				replaceOldModule(catalogDocument, uuid, moduleMap, request);
			}
		
			//覆盖模块
			if(importType.equals("cover")){
				//查询当前路径下有无要覆盖的模块
				CatalogInfo rootCatalogNode = getOperatorDao().getCatalogNodeByUuid(uuid,catalogDocument);
				if(rootCatalogNode!=null){
					//更新主节点信息
					CatalogInfo newCatalogNode = updateCatalogModule(catalogDocument,rootCatalogNode,uuid);
					List<Element> sElements = catalogDocument.selectNodes("//rootCatalog");
					String catalogUuid = sElements.get(0).attribute("uuid").getStringValue();
					//递归遍历当前目录下的catalog子节点和module节点
					List<Element> catalogList = catalogDocument.selectNodes("//catalog[@parentUuid ='"+catalogUuid+"']");
					List<Element> moduleList = catalogDocument.selectNodes("//module[@parentUuid='"+catalogUuid+"']");
					updateAllCataAndMod(newCatalogNode,catalogList,moduleList,catalogDocument,moduleMap,request);
				}else{
					replaceOldModule(catalogDocument, uuid, moduleMap, request);
				}
			}
		return "success";
		}else{
			return "path error";
		}
		
	}

	/**
	 * 递归更新目录及其下的模块
	 */
	private void updateAllCataAndMod(CatalogInfo newCatalogNode,
			List<Element> catalogList, List<Element> moduleList,
			Document catalogDocument,Map<String, List<Map<String, Document>>> moduleMap,
			HttpServletRequest request) {
		if(moduleList!=null&&moduleList.size()>0){
			//遍历module
			for (Element module : moduleList) {
				//解析module节点
				String modUuid = module.attribute("uuid").getStringValue();
				String modMid = module.attribute("mid").getStringValue();
				String key = modUuid + "_" + modMid;
				//获取module模块下所有文件
				Document moduleXmlDoc = null;
				List<Map<String, Document>> mapList = moduleMap.get(key);
				Map<String, Document> formMap = new HashMap<String, Document>();//记录所有表单信息文件
				Map<String, Document> secMap = new HashMap<String, Document>();
				Map<String, Document> contentMap = new HashMap<String, Document>();
				Map<String, List<EntityProperty>> propertyMap = new HashMap<String, List<EntityProperty>>();
				Map<String,Document> flowMap = new HashMap<String,Document>();
				if(mapList!=null&&mapList.size()>0){
					for (Map<String, Document> map : mapList) {
						Iterator it = map.keySet().iterator();
						while (it.hasNext()) {
							String allPathName = (String) it.next();
							String uuid_mid = allPathName.substring(allPathName.lastIndexOf("/")+1);
							if(allPathName.contains("form")&&uuid_mid.contains("_")){
								formMap.put(allPathName, map.get(allPathName));
							//获取安全配置文件
							}else if (allPathName.contains("auth")&&uuid_mid.contains("_")) {
								secMap.put(allPathName, map.get(allPathName));
							//获取实体样式文件（以模块目录开头的相对路径为键）
							}else if (allPathName.contains("entitycontent")&&uuid_mid.contains("_")) {
								String name = allPathName.substring(allPathName.indexOf("/")+1);
								contentMap.put(name, map.get(allPathName));
							//获取实体属性文件
							}else if (allPathName.contains("entityproperty")) {
								List<EntityProperty> properties = null;
								properties = parseUploadEntityXml(map.get(allPathName));
								String name = allPathName.substring(allPathName.lastIndexOf("/")+1);
								//将路径改成实体的uuid
								allPathName = name.substring(name.indexOf("_")+1,name.indexOf("."));
								propertyMap.put(allPathName, properties);
							//获取流程文件
							}else if (allPathName.contains("flow")&&uuid_mid.contains("_")) {
								flowMap.put(allPathName, map.get(allPathName));
							//获取module.xml文件
							}else if (allPathName.contains("module")) {
								moduleXmlDoc = map.get(allPathName);
							}
						}
					}
					updateModule(moduleXmlDoc,modUuid,module,catalogDocument,formMap,secMap,contentMap,propertyMap,flowMap,request,newCatalogNode);
				}
				
			}
		}
		//如果catalogList不为空遍历catalog
		if(catalogList!=null&&catalogList.size()>0){
			for (Element cataElement : catalogList) {
				String oldUuid = cataElement.attribute("uuid").getStringValue();
				String parentUuid = cataElement.attribute("parentUuid").getStringValue();
				//更新多级目录
				CatalogInfo oldCatalog = getOperatorDao().getCatalogByUuid(oldUuid);
				CatalogInfo catalog = updateSubCatalog(oldCatalog,cataElement);
				
				if("root".equals(parentUuid)){
					updateSubCatalogAuth(catalogDocument,catalog);
				}
				List<Element> catalList = catalogDocument.selectNodes("//catalog[@parentUuid='"+oldUuid+"']");
				List<Element> modList = catalogDocument.selectNodes("//module[@parentUuid='"+oldUuid+"']");
				
				updateAllCataAndMod(catalog,catalList,modList,catalogDocument,moduleMap,request);
			}
		}
		
	}

	/**
	 * 更新目录的权限设置
	 */
	private void updateSubCatalogAuth(Document catalogDocument,
			CatalogInfo catalog) {
		//判断是否有权限设置
		List<Element> authList = catalogDocument.selectNodes("//catalog[@uuid='"+catalog.getUuid()+"']/auth");
		if(authList!=null&&authList.size()>0){
			for (Element cataAuth : authList) {
				CatalogAuth catalogAuth = getOperatorDao().getCatalogAuthByCataUuid(catalog.getUuid());
				//修改cataauth表
				String userId = cataAuth.attribute("userId").getStringValue();
				String userName = cataAuth.attribute("userId").getStringValue();
				String depId = cataAuth.attribute("userId").getStringValue();
				String depName = cataAuth.attribute("userId").getStringValue();
				String roleId = cataAuth.attribute("userId").getStringValue();
				String roleName = cataAuth.attribute("userId").getStringValue();
				String type = cataAuth.attribute("userId").getStringValue();
				String index = cataAuth.attribute("userId").getStringValue();
				if(catalogAuth!=null){
					catalogAuth.setCatalogUuid(catalog.getUuid());
					catalogAuth.setUserId(userId);
					catalogAuth.setUserId(userName);
					catalogAuth.setUserId(depId);
					catalogAuth.setUserId(depName);
					catalogAuth.setUserId(roleId);
					catalogAuth.setUserId(roleName);
					catalogAuth.setUserId(type);
					catalogAuth.setUserId(index);
					getOperatorDao().getSession().update(catalogAuth);
					getOperatorDao().getSession().flush();
				}
			}
		}
	}

	/**
	 * 用导入的模块文件更新已有模块及其表单、实体、流程
	 */
	private void updateModule(Document moduleXmlDoc, String modUuid,Element module,Document catalogDocument,
			Map<String, Document> formMap, Map<String, Document> secMap,
			Map<String, Document> contentMap,
			Map<String, List<EntityProperty>> propertyMap,
			Map<String, Document> flowMap, HttpServletRequest request,CatalogInfo newCatalogNode) {
		//获取module节点
		Element moduleEle = (Element) moduleXmlDoc.selectSingleNode("//module");
		
		String modParentId = newCatalogNode.getUuid();

		CatalogInfo catalogModuleNode = getOperatorDao().getModuleNodeByParentUuid(modParentId,moduleXmlDoc);
		if(catalogModuleNode!=null){
			//更新多级目录模块信息
			CatalogInfo newCatalogModuleNode = updateModule(moduleXmlDoc,catalogModuleNode,modParentId);
			String parentUuid = newCatalogModuleNode.getUuid();
			//查询模块下子节点
			List<CatalogInfo> oldModuleSubNodes = getOperatorDao().getChildrenByParentUuid(parentUuid);
			if(oldModuleSubNodes!=null&&oldModuleSubNodes.size()>0){
				//更新子节点
				List<CatalogInfo> newCatalogFormList = updateSubCatalogFormNodes(moduleXmlDoc,oldModuleSubNodes,newCatalogModuleNode);
				updateSubCatalogLogicNodes(moduleXmlDoc,oldModuleSubNodes,newCatalogModuleNode);
				updateSubCatalogEntityNodes(moduleXmlDoc,oldModuleSubNodes,newCatalogModuleNode);
				updateSubCatalogFlowNodes(moduleXmlDoc,oldModuleSubNodes,newCatalogModuleNode);
				
				//获取旧表单的uuid列表
				List<String> formInfoUuidList = getFormInfoUuidListByDoc(moduleXmlDoc);
				//查询旧表单信息
				List<FormInfo> oldFormInfoList = getOperatorDao().getFormInfoListByUuid(formInfoUuidList);
				
				
				//更新表单信息
				List<FormInfo> newFormInfoList = updateFormInfo(moduleXmlDoc,oldFormInfoList,newCatalogFormList,formInfoUuidList);
				//更新主表导入文件的安全配置
				updateSecurity(newFormInfoList, oldFormInfoList, secMap);
				
				
				//更新逻辑表达式部分的功能
				updateLogicInfoList(moduleXmlDoc);
				
				//获取旧实体的uuid列表
				List<String> entityInfoMidList = getEntityInfoUuidListByDoc(moduleXmlDoc);
				//更新实体信息
				List<EntityInfo> newEntityInfoList = updateEntityInfo(moduleXmlDoc,newCatalogFormList,entityInfoMidList,propertyMap);
				//获取表单映射
				Map<String, FormInfo> formsMap = getFormMap(moduleXmlDoc, newFormInfoList);
				//更新表单样式
				updateFormContent(formMap,formInfoUuidList,newFormInfoList,formsMap);
				
				
				Map<String,Document> map1 = new HashMap<String,Document>();
				Map<String,Document> map2 = new HashMap<String,Document>();
				List<String> newEntityUuidList = new ArrayList<String>();
				for (EntityInfo entityInfo : newEntityInfoList) {
					List<EntityProperty> newProp = getOperatorDao().getPropertiesByEntityId(entityInfo.getUuid());
					if(entityInfo.getType().intValue()==1){
						Document document = writeEntityContentDoc(entityInfo, newProp);
						map1.put(entityInfo.getUuid(), document);
						newEntityUuidList.add(entityInfo.getUuid());
						Document xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
						map2.put(entityInfo.getUuid(), xsdDoc);
					}else if(entityInfo.getType().intValue()==2){
						Document xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
						map2.put(entityInfo.getUuid(), xsdDoc);
					}else if(entityInfo.getType().intValue()==3){
						String moduleUuid = moduleEle.attribute("uuid").getStringValue();
						String moduleMid = moduleEle.attribute("mid").getStringValue();
						Document queryByte = contentMap.get(moduleUuid+"_"+moduleMid+"/entitycontent/"+entityInfo.getUuid()+"_"+entityInfo.getMid()+".xml");
						map1.put(entityInfo.getUuid(), queryByte);
						Document xsdDoc = WriteXsdContentDoc(entityInfo, newProp);
						map2.put(entityInfo.getUuid(), xsdDoc);
					}
				}
				//查询已有的实体内容
				List<EntityContent> entityContentList = getOperatorDao().getEntityContentListByEntityUuid(newEntityUuidList);
				Map<String, EntityContent> oldEntityContentMap = new HashMap<String, EntityContent>();
				if(entityContentList!=null&&entityContentList.size()>0){
					for (EntityContent entityContent : entityContentList) {
						oldEntityContentMap.put(entityContent.getEntityUuid(), entityContent);
					}
				}
				for (EntityInfo entityInfo : newEntityInfoList) {
					String entityUuid = entityInfo.getUuid();
					int type = entityInfo.getType();
					EntityContent contentObj = null;
					EntityContent xsdContentObj = null;
					if(type==1){
						contentObj = getOperatorDao().getEntityByUuidAndType(entityUuid,type);
						xsdContentObj = getOperatorDao().getEntityByUuidAndType(entityUuid,2);
					}else if (type==2) {
						contentObj = getOperatorDao().getEntityByUuidAndType(entityUuid,type);
					}else if (type==3) {
						contentObj = getOperatorDao().getEntityByUuidAndType(entityUuid,type);
						xsdContentObj = getOperatorDao().getEntityByUuidAndType(entityUuid,2);
					}
					Document doc = map1.get(entityUuid);
					byte[] newContent = null;
					if(doc!=null){
						try {
							newContent = doc.asXML().getBytes("utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(newContent!=null){
							//已经存在内容则更新
							if(contentObj!=null){
								contentObj.setContent(newContent);
								contentObj.setType(type);
								contentObj.setEntityUuid(entityUuid);
								getOperatorDao().getSession().update(contentObj);
								getOperatorDao().getSession().flush();
							//不存在新增
							}else{
								EntityContent content = new EntityContent();
								content.setContent(newContent);
								content.setType(type);
								content.setEntityUuid(entityUuid);
								getOperatorDao().getSession().save(content);
								getOperatorDao().getSession().flush();
							}
						}
					}
					if(type==1||type==3){
						Document xsdDoc = map2.get(entityUuid);
						byte[] bytes = null;
						if(xsdDoc!=null){
							try {
								bytes = xsdDoc.asXML().getBytes("utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if(xsdContentObj!=null){
								xsdContentObj.setContent(bytes);
								xsdContentObj.setType(2);
								xsdContentObj.setEntityUuid(entityUuid);
								getOperatorDao().getSession().update(xsdContentObj);
								getOperatorDao().getSession().flush();
							//不存在新增
							}else{
								EntityContent content = new EntityContent();
								content.setContent(bytes);
								content.setType(2);
								content.setEntityUuid(entityUuid);
								getOperatorDao().getSession().save(content);
								getOperatorDao().getSession().flush();
							}
						}
						
					}
			}
				
				saveFlowXmlContent(flowMap, request);
			}
		}
	
	}

	


	private CatalogInfo updateMod(String curModuleUuid,
			Element module) {
		//更新模块节点信息
		CatalogInfo cataModule = getOperatorDao().getCatalogModuleInfo(curModuleUuid);
		String name = module.attribute("name").getStringValue();
		String mid = module.attribute("mid").getStringValue();
		String type = module.attribute("type").getStringValue();
		String subItems = module.attribute("subItems").getStringValue();
		String tenantId = "root";
		if(module.attribute("tenantId")!=null){
			tenantId = module.attribute("tenantId").getStringValue();
		}
		String isPublic = module.attribute("isPublic").getStringValue();
		String phase = module.attribute("phase").getStringValue();
		String index = module.attribute("index").getStringValue();
		MFUser curUser = MFormContext.getUser();
		cataModule.setName(name);
		cataModule.setMid(mid);
		cataModule.setTenantId(tenantId);
		cataModule.setType(Integer.valueOf(type));
		cataModule.setIsPublic(Integer.valueOf(isPublic));
		cataModule.setSubItems(subItems);
		cataModule.setPhase(Integer.valueOf(phase));
		cataModule.setCreatedUser(curUser.getUserId());
		cataModule.setIndex(Integer.valueOf(index));
		getOperatorDao().getSession().update(cataModule);
		getOperatorDao().getSession().flush();
		return cataModule;
		
	}

	/**
	 * 递归更新目录节点，返回本级已更新的目录（以旧uuid为键）
	 */
	private Map<String, CatalogInfo> updateAllCatalog(List<Element> elementList, Document catalogDocument) {
		Map<String, CatalogInfo> subCatalogMap = new HashMap<String, CatalogInfo>();
		if(elementList!=null&&elementList.size()>0){
			for (Element catalog : elementList) {
				String oldUuid = catalog.attribute("uuid").getStringValue();
				CatalogInfo catalogInfo = getOperatorDao().getCatalogByUuid(oldUuid);
				CatalogInfo subCatalog = updateSubCatalog(catalogInfo,catalog);
				//存入以更新好的小目录
				subCatalogMap.put(oldUuid, subCatalog);
				List<Element> cataList = catalogDocument.selectNodes("//catalog[@parentUuid='"+oldUuid+"']");
				//遍历下级目录
				if(cataList!=null&&cataList.size()>0){
					updateAllCatalog(cataList,catalogDocument);
				}
				
				}
			}
			return subCatalogMap;
		}

	/**
	 * 用目录节点的属性更新目录信息
	 */
	private CatalogInfo updateSubCatalog(CatalogInfo catalogInfo, Element catalog) {
		String name = catalog.attribute("name").getStringValue();
		String mid = catalog.attribute("mid").getStringValue();
		String type = catalog.attribute("type").getStringValue();
		String tenantId = catalog.attribute("tenantId").getStringValue();
		String isPublic = catalog.attribute("isPublic").getStringValue();
		String phase = catalog.attribute("phase").getStringValue();
		MFUser curUser = MFormContext.getUser();
		catalogInfo.setName(name);
		catalogInfo.setMid(mid);
		catalogInfo.setType(Integer.valueOf(type));
		catalogInfo.setTenantId(tenantId);
		catalogInfo.setIsPublic(Integer.valueOf(isPublic));
		catalogInfo.setPhase(Integer.valueOf(phase));
		catalogInfo.setCreatedUser(curUser.getUserId());
		catalogInfo.setCreatedDate(new Timestamp(new Date().getTime()));
		getOperatorDao().getSession().update(catalogInfo);
		getOperatorDao().getSession().flush();
		return catalogInfo;
		
	}
}
