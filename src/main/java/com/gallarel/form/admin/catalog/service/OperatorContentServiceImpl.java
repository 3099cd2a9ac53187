/*
 * Moves a catalog subtree between the database and a zip archive, in both directions. Export walks
 * the tree below one catalog node and writes catalog.xml for the tree. For each module node it
 * also writes a folder named <module uuid>_<module mid> holding module.xml plus the form, auth,
 * entitycontent, entityproperty and flow files, all under a catalog/ prefix. Import reads such an
 * archive back and groups its documents by that folder name. When the archived root's parentUuid
 * equals the target uuid, it either recreates nodes and records (replace) or updates the rows it
 * finds by uuid or mid (cover). Database work goes through the DAO looked up from the form
 * context, and flow templates go through the execution service kept as a session attribute.
 */
package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.engine.foundation.domain.PkgTemplateKeyInfoVO;
import com.gallarel.form.admin.catalog.foundation.OperatorContentDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityPropertyService;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.storage.xml.BasicXPDLSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import com.gallarel.api.identity.MFUser;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.XPDLXMLException;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipInputStream;
import org.dom4j.DocumentException;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jaxen.SimpleVariableContext;
import org.xml.sax.SAXException;

/**
 * Exports catalog content: builds the catalog XML, collects module, form,
 * logic, entity, property and flow content, and packs it into a zip response.
 *
 * Builds dom4j XML for catalog content (the module or root catalog, sub-catalogs, forms, logic,
 * entities and flows) and for form authorization scopes. Each builder adds only to the document or
 * element it is given.
 *
 * Spring runs each public call in one transaction, so a runtime exception during an import rolls
 * back all rows written by these helpers. Checked exceptions caught and printed here do not
 * trigger that rollback.
 *
 * Imports operator content from XML documents into catalog, form, entity, logic and security
 * records. Every save is flushed at once, so errors surface at that statement and generated uuids
 * can be used right away. The class-level transaction rolls the whole import back if any step
 * fails.
 */
@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService{
	/**
	 * Carries no injection annotation. getEntityPropertyMap assigns it from the form context
	 * lookup each time before reading properties, and no other code reads it.
	 */
	private EntityPropertyService entityPropertyService;
	
	/**
	 * Resolves the DAO by name from the form context on every call instead of caching it. Every
	 * read, delete, save, update and flush in this class goes through the object returned here and
	 * its session.
	 */
	public OperatorContentDao getOperatorDao() {
		return (OperatorContentDao) MFormContext.getService("OperatorContentDao");
	}
	/**
	 * Streams everything below the catalog node with the given uuid to the response as
	 * catalog.zip. It first builds catalog.xml while collecting module nodes, then gathers each
	 * module's files through getModule, and finally copies every stream into a zip entry.
	 * exportType is only passed on: "new" narrows forms to their newest version and flows to
	 * templates with publication status value 1, and any other value exports all of them.
	 */
	@Override
	public void exportContentModelXml(String exportType,String uuid,HttpServletResponse response,HttpServletRequest request) {
		// Root of the export. The argument order (CatalogInfo, Document) selects the private
		// overload, which writes a rootCatalog element rather than the public module one.
		CatalogInfo rootCatalog = getOperatorDao().getRootCatalogByUuid(uuid);
		Document document = DocumentHelper.createDocument();
		Element root = addRootElement(rootCatalog, document);
		List<CatalogInfo> moduleList = new ArrayList<CatalogInfo>();
		// Fills root with nested catalog and module elements and collects the type 2 nodes in
		// depth-first order. Only these collected modules have their contents exported below.
		addAllSubChildrenByCatalog(rootCatalog, root, moduleList);
		//保存构建好了的xml目录栏
		byte[] catalogXmlContent = null;
		try {
			// Every Java platform must support UTF-8, so the catch is not reached and the bytes
			// are always set.
			catalogXmlContent = document.asXML().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// catalog.xml sits at index 0 of the outer list, so it is the first entry in the archive
		// and importModule meets it before any module file.
		InputStream catalogXml = new ByteArrayInputStream(catalogXmlContent);
		
		Map<String, InputStream> map = new HashMap<String, InputStream>();
		map.put("catalog.xml", catalogXml);
		List<Map<String,InputStream>> catalogList = new ArrayList<Map<String,InputStream>>();
		catalogList.add(map);
		
		// The outer list has one element per archive section. Each inner list holds the maps of
		// one module, and each map goes from path to stream.
		List<List<Map<String,InputStream>>> allModuleContentList =new ArrayList<List<Map<String,InputStream>>>();
		//将目录栏xml信息添至集合中:目录栏xml信息对应一个map
		allModuleContentList.add(catalogList);
		
		
		//获取所有的模块内容
		if(moduleList!=null&&moduleList.size()>0){
			// getModule returns null for a module without children. That null is added as is and
			// skipped by the null check in the writing loop, so such a module contributes no
			// files, not even module.xml.
			for (CatalogInfo moduleCatalog : moduleList) {
				List<Map<String,InputStream>> moudleXmlList= new ArrayList<Map<String,InputStream>>();
				String catalogUuid = moduleCatalog.getUuid();
				moudleXmlList = getModule(catalogUuid,request,exportType,response);
				//将所有模块的信息添至集合中
				allModuleContentList.add(moudleXmlList);
			}
		}
		// One 1 KB buffer is shared by all entries. Each read overwrites it, and only the first
		// len bytes are written out.
		byte[] content=new byte[1024];
		ZipOutputStream zip=null;
		//遍历将所有的模块内容写到zip里去
		if(allModuleContentList!=null&&allModuleContentList.size()>0){
			try {
				// The zip writes straight into the response body, so the archive is never held in
				// memory as a whole.
				zip=new ZipOutputStream(response.getOutputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			for (List<Map<String,InputStream>> moduleContentList : allModuleContentList) {
				if(moduleContentList!=null&&moduleContentList.size()>0){
					for (Map<String,InputStream> contentMap : moduleContentList) {
						// Keys are paths relative to the archive's catalog/ folder, such as
						// catalog.xml or a1_m1/module.xml. Adding the catalog/ prefix below gives
						// exactly the names importModule tests for: catalog/catalog.xml and
						// catalog/<folder>/....
						Iterator<String> it=contentMap.keySet().iterator();
						while (it.hasNext()) {
							String fileName=it.next();
							try {
								//将模块内信息写入到zip
								InputStream inputStream = contentMap.get(fileName);
								ZipEntry ze = new ZipEntry("catalog/"+fileName);
								zip.putNextEntry(ze);
								// The headers are set again for every entry with identical values;
								// the download is named catalog.zip after URL encoding.
								response.setContentType("text/octet-stream;charset=utf-8");
								response.setHeader("Content-Disposition","attachment;filename="+URLEncoder.encode("catalog.zip", "UTF-8"));
								int len;
								// Copies in 1 KB chunks until read returns -1. An IOException ends
								// only the current entry, and the loop goes on with the next file
								// name.
								while ((len = inputStream.read(content)) != -1) {
									zip.write(content, 0, len);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			try {
				// Closing writes the zip's central directory and closes the response stream;
				// without the central directory readers cannot list the archive.
				zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	 * 获取module结构的xml及所有内容部分保存在一个map中
	 * @param catalogUuid 模块的uuid值
	 * @param request 请求
	 * @param exportType 导出类型：new导出最新版本，其他导出所有版本
	 * @param response 响应
	 * @return 返回以模块为单位的内容（包含module.xml、form、Entity、流程模板定义等），模块下没有子节点时返回null
	 */
	private List<Map<String,InputStream>> getModule(String catalogUuid,HttpServletRequest request,String exportType,HttpServletResponse response) {
		//通过模块的uuid，获取该模块的base信息
		CatalogInfo catalogInfo = getOperatorDao().getCatalogModuleInfo(catalogUuid);
		// Both stay null when the DAO finds no module for the uuid, and the root null check below
		// then skips the element builders.
		Element root = null;
		Document document = null;
		if(catalogInfo!=null){
			document = DocumentHelper.createDocument();
			//把模块及其base信息添加到document中
			root = addRootElement(document, catalogInfo);
		}
		//获取该模块下的所有子节点
		List<CatalogInfo> subModuleCatalogInfoList = getOperatorDao().getSubCatalogInfo(catalogInfo.getUuid());
		//遍历出所有的Form,logic,Entity，流程，及所有相应的mid,uuid
		if(subModuleCatalogInfoList!=null&&subModuleCatalogInfoList.size()>0){
			// Children are split into four groups by type. In each group the mid list and the node
			// list grow in the same iteration, so position i refers to the same child in both. The
			// mids drive the content queries and the nodes supply the module.xml attributes.
			List<String> formMidList = new ArrayList<String>();
			List<String> logicMidList = new ArrayList<String>();
			List<String> entityMidList = new ArrayList<String>();
			List<String> flowMidList = new ArrayList<String>();
			List<String> formUuidList = new ArrayList<String>();
			List<String> logicUuidList = new ArrayList<String>();
			List<String> entityUuidList = new ArrayList<String>();
			List<String> flowUuidList = new ArrayList<String>();
			
			List<CatalogInfo> catalogFormList = new ArrayList<CatalogInfo>();
			List<CatalogInfo> catalogLogicList = new ArrayList<CatalogInfo>();
			List<CatalogInfo> catalogEntityList = new ArrayList<CatalogInfo>();
			List<CatalogInfo> catalogFlowList = new ArrayList<CatalogInfo>();
			
			// A child whose type is none of 14, 15, 16 or 17 joins no group and is not exported.
			for (int i = 0; i < subModuleCatalogInfoList.size(); i++) {
				CatalogInfo subModule = subModuleCatalogInfoList.get(i);
				//子节点类型：14 Form，15 Logic，16 Entity，17 流程
				if (subModule.getType() == 14) {
					formMidList.add(subModule.getMid());
					formUuidList.add(subModule.getUuid());
					catalogFormList.add(subModule);
				}
				if (subModule.getType() == 15) {
					logicMidList.add(subModule.getMid());
					logicUuidList.add(subModule.getUuid());
					catalogLogicList.add(subModule);
				}
				if(subModule.getType() == 16){
					entityMidList.add(subModule.getMid());
					entityUuidList.add(subModule.getUuid());
					catalogEntityList.add(subModule);
				}
				if(subModule.getType() == 17){
					flowMidList.add(subModule.getMid());
					flowUuidList.add(subModule.getUuid());
					catalogFlowList.add(subModule);
				}
			}
			// Filled below, after the entity filtering, from either the newest or all versions
			// depending on exportType.
			List<FormInfo> formList = null;
			//获取模块下的Logic内容
			List<LogicInfo> logicList = getLogicListByMids(logicMidList);
			//获取模块下的Entity内容,需要过滤掉非所选模块下的Entity数据
			List<EntityInfo> entityList = getEntityListByMids(entityMidList);
			//获取被选中模块的信息所在的位置路径
			String subCatalogMid = getOperatorDao().getCurCatalogPath(catalogInfo.getParentUuid(),catalogInfo);
			
			//存储过滤后的entity信息
			List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
			// The test is a substring match on the entity's entity field. An entity whose field is
			// null or blank is always dropped, even if its catalog node sits in this module.
			if(entityList!=null&&entityList.size()>0){
				for (EntityInfo entityInfo : entityList) {
					String entity = entityInfo.getEntity();
					if(entity!=null&&entity.trim().length()>0){
						//过滤绑定的实体和关联其它模块，只导出绑定在该模块的实体
						if(entity.contains(subCatalogMid)){
							entityInfoList.add(entityInfo);
						}
					}
				}
			}
			// Indexes entity nodes by mid so each kept entity can find its node. When two nodes
			// share a mid, the later one replaces the earlier.
			Map<String, CatalogInfo> catalogSubModuleMap = new HashMap<String,CatalogInfo>();
			for (CatalogInfo catalog : catalogEntityList) {
				catalogSubModuleMap.put(catalog.getMid(), catalog);
			}
			//找出过滤后的entity对应的子节点
			List<CatalogInfo> catalogEntityInfoList = new ArrayList<CatalogInfo>();
			// Walks the kept entities in order so that node i belongs to entity i. An entity with
			// no node under its mid adds nothing here.
			for (EntityInfo entityInfo : entityInfoList) {
				String mid = entityInfo.getMid();
				CatalogInfo entity = catalogSubModuleMap.get(mid);
				if(entity!=null){
					catalogEntityInfoList.add(entity);
				}
			}
			//获取模块下的Form内容,导出最新版本则获取最新的Form，其他则获取所有版本内容
			if(exportType.equals("new")){
				formList = getNewFormListByMids(formMidList);
			}else{
				formList = getFormListByMids(formMidList);
			}
		    // The sections are always added in the order forms, logics, entities, flows. Each
		    // container element is written even when its list is empty, so import always finds the
		    // four parents.
		    if(root!=null){
		    	//依次将模块下的内容添加到module.xml中
				addNewFormElements(root, catalogFormList, formList);
				addLogicElements(root, logicList,catalogLogicList);
				addEntityElements(root, entityInfoList,catalogEntityInfoList);
				addFlowElements(root, catalogFlowList);
			}
			ZipOutputStream zip=null;
			
			Map<String, InputStream> moduleXmlMap = new HashMap<String,InputStream>();
			InputStream moduleStream = null;
			try {
				// Serialised only after the four sections are added; moving this above the add
				// calls would export a module.xml holding just the root element.
				moduleStream = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Every file of this module is keyed under one folder built from its uuid and mid; for
			// example uuid a1 and mid m1 give a1_m1/module.xml. importModule groups documents by
			// this folder name, and catalog.xml's module elements rebuild the name from their uuid
			// and mid attributes.
			String catalogId = catalogInfo.getUuid();
			String catalogMid = catalogInfo.getMid();
			//获取module的内容
			moduleXmlMap.put(catalogId+"_"+catalogMid+"/"+"module.xml", moduleStream);
			
			//获取form的内容
			Map<String,InputStream> formContentMap = getFormContenMap(formList,catalogInfo);
			//获取form关联的form_auth和form_pcg内容
			Map<String,InputStream> formAuthMap = getFormAuthMap(formList,catalogInfo);
			//获得所有的entity内容
			Map<String,InputStream> entityContentMap = getEntityContentMap(entityInfoList,catalogInfo);
			
			//获得类型为1的entity对应的EntityContent内容（类型2），不加入返回结果
			Map<String,InputStream> entityContentMap1 = new HashMap<String,InputStream>();
			for (EntityInfo entityInfo : entityInfoList) {
				if(entityInfo.getType()==1){
					EntityContent xsdContentObj = getEntityByUuidAndType(entityInfo.getUuid(),2);
					byte[] content = null;
					if(xsdContentObj!=null){
						content = xsdContentObj.getContent();
						if(content!=null){
							String fileName = catalogId+"_"+catalogMid+"/"+"entitycontent/"+entityInfo.getUuid()+"_"+entityInfo.getMid()+"_"+2+".xml";
							InputStream inputStream = new ByteArrayInputStream(content);
							entityContentMap1.put(fileName, inputStream);
						}
					}
				}
			}
			//获取所有的entity对应的Entityproperty内容
			Map<String,InputStream> entityPropertyMap = getEntityPropertyMap(entityInfoList,catalogInfo);
			
			//获取流程的内容
			Map<String, InputStream> flowContentMap = getFlowEntityMap(catalogFlowList,request,catalogInfo,exportType);
			// Six maps in a fixed order: module.xml, form content, form auth, entity content,
			// entity properties and flows. An empty map adds no entries.
			List<Map<String,InputStream>> contentList = new ArrayList<Map<String,InputStream>>();
			contentList.add(moduleXmlMap);
			contentList.add(formContentMap);
			contentList.add(formAuthMap);
			contentList.add(entityContentMap);
			contentList.add(entityPropertyMap);
			contentList.add(flowContentMap);
			return contentList;
			
		}else{
			// Reached when the module has no child nodes; the caller tolerates the null.
			return null;
		}
	}
	/**
	 * Delegates to the DAO; the int selects which content type row of the entity is returned.
	 */
	private EntityContent getEntityByUuidAndType(String uuid, int i) {
		return getOperatorDao().getEntityByUuidAndType(uuid,i);
	}
	/**
	 * Uses each flow node's mid as package DID and queries all template versions, newest submit
	 * time first. Each one is serialised as XPDL to <folder>/flow/<template id>_<package
	 * did>_<status>.xml. With exportType "new" only templates whose publication status value is 1
	 * are kept. Returns an empty map when there are no flow nodes.
	 */
	private Map<String, InputStream> getFlowEntityMap(List<CatalogInfo> catalogFlowList,HttpServletRequest request,CatalogInfo catalog,String exportType) {
		new ArrayList<>();
		Map<String, InputStream> flowContentMap = new HashMap<String, InputStream>();
		//循环遍历出模块下所有流程真正的PKGID
		if(catalogFlowList!=null&&catalogFlowList.size()>0){
			for (int i = 0; i < catalogFlowList.size(); i++) {
				String pdid=catalogFlowList.get(i).getMid();
				//单引号转义，防止拼接进过滤条件时被注入
				String filter=" (PACKAGE_DID='" + String.valueOf(pdid).replace("'", "''") + "') ";
				String sortFilter = " ORDER BY PKG_SUBMIT_TIME DESC ";
				// The execution service must already be stored in the HTTP session under
				// ExecutionService. It is fetched again for each flow node.
				MFExecutionService service =(MFExecutionService) request.getSession().getAttribute("ExecutionService");
				//获得流程所有版本，然后依次将所有版本的流程定义写出生成
				List<PkgTemplateKeyInfoVO> processTmpls = service.getTemplateService().queryPkgTemplates(filter, sortFilter);
				List<PkgTemplateKeyInfoVO> processTmplList = new ArrayList<PkgTemplateKeyInfoVO>();
				// Keeps templates with publication status value 1. Any other exportType, including
				// null, keeps the whole query result.
				if(exportType!=null&&"new".equals(exportType)){
					processTmplList.clear();
					//获取发布版的流程
					if(processTmpls!=null&&processTmpls.size()>0){
						for (PkgTemplateKeyInfoVO processTmpl : processTmpls) {
							if((processTmpl.getPublicationStatus().getValue())==1){
								processTmplList.add(processTmpl);
							}
						}
					}
				}else{
					// The query result is taken as is and may be null; the check below covers
					// that.
					processTmplList.clear();
					processTmplList = processTmpls;
				}
				//获取每个真正流程的所有版本的流程定义信息
				if(processTmplList!=null&&processTmplList.size()>0){
					for (PkgTemplateKeyInfoVO processTmpl : processTmplList) {
						String pkgTID = processTmpl.getPkgTid();
						// A template without a template id cannot be loaded, so it is skipped and
						// gets no file.
						if(pkgTID==null||pkgTID.trim().length()<=0){
							continue;
						}
						//获取流程定义并序列化为xml
						WorkflowPackage flowPkg = service.getTemplateService().getPkgTemplate(pkgTID);
						flowPkg.setPkgTID(pkgTID);
						BasicXPDLSerializer serializer = new BasicXPDLSerializer(); 
						String uuid = catalog.getUuid();
						String mid = catalog.getMid();
						// Example: template id t1, package did d1 and status 2 give
						// <folder>/flow/t1_d1_2.xml. saveFlowXmlContent reads the template id back
						// as the text before the first underscore and the status as the text after
						// the last one.
						String fileName = uuid+"_"+mid+"/"+"flow"+"/"+processTmpl.getPkgTid()+"_"+processTmpl.getPkgDid()+"_"+processTmpl.getStatus()+".xml";
						Document doc = serializer.getDocument(flowPkg, "", "");
						InputStream inputStream = null;
						// A template that serialises to no document gets no file.
						if(doc!=null){
							try {
								inputStream = new ByteArrayInputStream(doc.asXML().getBytes("utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							flowContentMap.put(fileName, inputStream);
						}
					}
				}
			}
			// Both returns give the same map, which is empty when the module has no flow nodes.
			return flowContentMap;
		}
		return flowContentMap;
	}
	/**
	 * Returns true when at least one template exists for the package DID, using the same quoted
	 * filter and ordering as getFlowEntityMap. A null or blank id returns false without querying.
	 */
	private boolean hasFlowTempl(String pdid, HttpServletRequest request,MFExecutionService service) {
		if(pdid!=null&&pdid.trim().length()>0){
			String filter=" (PACKAGE_DID='"+pdid.replace("'", "''")+"') ";
			String sortFilter=" ORDER BY PKG_SUBMIT_TIME DESC ";
			List<PkgTemplateKeyInfoVO> processTmplList = service.getTemplateService().queryPkgTemplates(filter, sortFilter);
			if(processTmplList!=null&&processTmplList.size()>0){
				return true;
			}
		}
		return false;
	}
	/**
	 * Builds one property document per kept entity. Its property rows are written by
	 * writePropListToXml, parsed back with getDocument, serialised again and stored as
	 * <folder>/entityproperty/<entity mid>.xml. Entity type 1 is tagged entityObject and type 3
	 * queryObject. Any other type gets a tag that matches neither, so only the fields common to
	 * all types are written.
	 */
	private Map<String, InputStream> getEntityPropertyMap(
			List<EntityInfo> entityInfoList, CatalogInfo catalog) {
		Map<String, InputStream> entityPropertyMap = new HashMap<String, InputStream>();
		// Looked up again on every call and stored in the field.
		entityPropertyService = (EntityPropertyService) MFormContext.getService("entityPropertyService");
		if(entityInfoList!=null&&entityInfoList.size()>0){
			for (EntityInfo entityInfo : entityInfoList) {
				String mid = entityInfo.getMid();
				String entityUuid = entityInfo.getUuid();
				String entityType = "";
				if(entityInfo.getType()==1){
					entityType="entityObject";
				}
				if(entityInfo.getType()==3){
					entityType="queryObject";
				}
				List<EntityProperty> properties = null;
				byte[] outputBytes = null;
				// Properties are loaded only when the entity has a uuid. Without one, properties
				// stays null and no XML bytes are built.
				if(entityUuid!=null){
					properties = entityPropertyService.getPropertiesByEntityId(entityUuid, false);
				}
				if(properties!=null){
					try {
						//将实体属性信息构建为xml-bytes数组
						outputBytes = this.writePropListToXml(properties,entityType);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The bytes are parsed with external entities and external DTD loading switched
				// off, then written out again. A parse failure leaves document, and so proInput,
				// null.
				InputStream inputStream = new ByteArrayInputStream(outputBytes);
				//将实体属性信息转为Document
				Document document = getDocument(inputStream);
				//以xml形式导出实体属性
				InputStream proInput = null;
				try {
					if(document!=null){
						proInput = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String uuid = catalog.getUuid();
				String cataMid = catalog.getMid();
				// Keyed by entity mid; for example folder a1_m1 and mid e1 give
				// a1_m1/entityproperty/e1.xml. Both import paths take the name before the dot as
				// the mid that finds the entity's property list.
				String fileName = uuid+"_"+cataMid+"/"+"entityproperty"+"/"+mid+".xml";
				entityPropertyMap.put(fileName, proInput);
			}
			return entityPropertyMap;
		}else{
			return entityPropertyMap;
		}
	}
	/**
	 * Type 2 children become module elements and are collected. Type 1 children become catalog
	 * elements and are walked recursively with their own element as parent. Module nodes are not
	 * descended into, children of any other type are left out, and recursion ends at nodes without
	 * children.
	 */
	private void addAllSubChildrenByCatalog(CatalogInfo catalog, Element curNode, List<CatalogInfo> moduleList) {
		List<CatalogInfo> subCatalogList = getOperatorDao().getSubCatalogList(catalog);
		if(subCatalogList!=null&&subCatalogList.size()>0){
			for (CatalogInfo catalogInfo : subCatalogList) {
				if(catalogInfo.getType()==2){
					addModuleElement(catalogInfo, curNode);
					moduleList.add(catalogInfo);
				}else if(catalogInfo.getType()==1){
					Element subCata = addSubCatalog(catalogInfo, curNode);
					addAllSubChildrenByCatalog(catalogInfo, subCata, moduleList);
				}
			}
			
		}else{
			return;
		}
	}
	/**
	 * Writes a catalog row's fields onto a module element of catalog.xml. importModule reads uuid
	 * and mid from it to find the module's folder, and reads parentUuid to place it in the tree.
	 */
	private Element addModuleElement(CatalogInfo catalogInfo, Element cataElement) {
		Element ele = cataElement.addElement("module");
		ele.addAttribute("uuid", catalogInfo.getUuid());
		ele.addAttribute("mid", catalogInfo.getMid());
		ele.addAttribute("name", catalogInfo.getName());
		ele.addAttribute("type", catalogInfo.getType()+"");
		ele.addAttribute("parentUuid", catalogInfo.getParentUuid());
		ele.addAttribute("phase", catalogInfo.getPhase()+"");
		ele.addAttribute("isPublic", catalogInfo.getIsPublic()+"");
		ele.addAttribute("tenantId", catalogInfo.getTenantId());
		ele.addAttribute("comType", catalogInfo.getComType());
		ele.addAttribute("subItems", catalogInfo.getSubItems());
		ele.addAttribute("index", catalogInfo.getIndex()+"");
		ele.addAttribute("createdUser", catalogInfo.getCreatedUser());
		ele.addAttribute("createdDate", catalogInfo.getCreatedDate()+"");
		return ele;
	}


	/**
	 * Writes a catalog row's fields onto a catalog element of catalog.xml. The import paths read
	 * name, mid, type, tenantId, isPublic, phase and index back from it and find its children by
	 * its uuid.
	 */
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
		if("root".equals(parentMid)){// top-level catalogs also carry their authorization
			CatalogAuth catalogAuth = this.getOperatorDao().getCatalogAuthByCataUuid(catalog.getUuid());
			if(catalogAuth!=null){
				Element auth = element.addElement("auth");
				auth.addAttribute("catalogUuid", catalog.getUuid());
				// Null auth fields are written as empty strings because addAttribute with a null
				// value adds nothing, and both import paths read every auth attribute without a
				// null check.
				auth.addAttribute("userId",catalogAuth.getUserId()==null?"":catalogAuth.getUserId());
				auth.addAttribute("depId",catalogAuth.getDepId()==null?"":catalogAuth.getDepId());
				auth.addAttribute("roleId",catalogAuth.getRoleId()==null?"":catalogAuth.getRoleId());
				auth.addAttribute("userName",catalogAuth.getUserName()==null?"":catalogAuth.getUserName());
				auth.addAttribute("depName",catalogAuth.getDepName()==null?"":catalogAuth.getDepName());
				auth.addAttribute("roleName",catalogAuth.getRoleName()==null?"":catalogAuth.getRoleName());
				// type and index are numbers turned into text; the import paths parse them back
				// with Integer.valueOf.
				auth.addAttribute("type", catalogAuth.getType()+"");
				auth.addAttribute("index", catalogAuth.getIndex()+"");
			}
		}
		return element;
	}


	/**
	 * Creates the module element that is module.xml's root, with a fixed comment child. It carries
	 * desc, which catalog.xml elements lack, but not comType, createdUser or createdDate.
	 * saveCatalogMod reads name, mid, type, desc, subItems, tenantId, isPublic, phase and index
	 * back from it.
	 */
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


	/**
	 * Used for export type "new"; the DAO decides which version counts as newest.
	 */
	private List<FormInfo> getNewFormListByMids(List<String> formMidList) {
		return this.getOperatorDao().getNewFormListByMids(formMidList);
	}


	/**
	 * Delegates to the DAO. addLogicElements pairs the result with the logic nodes by position.
	 */
	private List<LogicInfo> getLogicListByMids(List<String> logicMidList) {
		List<LogicInfo> logicInfoList = this.getOperatorDao()
				.getLogicListByMids(logicMidList);
		return logicInfoList;
	}


	/**
	 * Delegates to the DAO. getModule filters the result by module path before using it.
	 */
	private List<EntityInfo> getEntityListByMids(List<String>  entityMidList) {
		List<EntityInfo> entityInfoList = this.getOperatorDao()
				.getEntityListByMids(entityMidList);
		return entityInfoList;
	}


	/**
	 * Delegates to the DAO for every version of the given form mids.
	 */
	private List<FormInfo> getFormListByMids(List<String> formMidList) {
		List<FormInfo> formInfoList = this.getOperatorDao().getFormListByMids(
				formMidList);
		return formInfoList;
	}


	/**
	 * Writes one form element per form node that has a FormInfo, matching FormInfo.nodeUuid to the
	 * node uuid. When several versions share a node, the map keeps the last one in formList, so a
	 * node yields at most one form element under either export type.
	 */
	private void addNewFormElements(Element root, List<CatalogInfo> catalogFormList,
			List<FormInfo> formList) {
		Map<String, FormInfo> formMap = new HashMap<String, FormInfo>();
		if(formList != null && formList.size() > 0){
			for (FormInfo form : formList) {
				formMap.put(form.getNodeUuid(), form);
			}
		}
		
		Element forms = root.addElement("forms");
		List<String> catalogFormUuidList = new ArrayList<String>();
		
		if(catalogFormList.size() > 0){
			for (CatalogInfo catalogInfo : catalogFormList) {
				catalogFormUuidList.add(catalogInfo.getUuid());
			}

			// 获取所有新建的form
			
			for (int i = 0; i < catalogFormList.size(); i++) {
				String uuid = catalogFormList.get(i).getUuid();
				
				// The empty-map check skips every node when no FormInfo was found. A node without
				// its own FormInfo gets no element either, so module.xml can list fewer forms than
				// the module has form nodes.
				if(formMap != null && formMap.keySet().size() > 0){
					FormInfo formInfo = formMap.get(uuid);
					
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
						
						
						
						// formInfoId is the FormInfo row uuid, not the node uuid written above.
						// Form content files are named after the same uuid, and import uses it to
						// pair content files with forms and, on cover, to find existing form rows.
						form.addAttribute("formInfoId",formInfo.getUuid());
						// An empty ftid attribute is written rather than none, because
						// saveFormInfo and updateFormInfo read ftid without a null check.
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


	/**
	 * Writes one logic element per logic node and takes location from logicList at the same index.
	 * logicList must therefore hold one entry per node, in node order. A null location is written
	 * as empty text.
	 */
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
				LogicInfo logicInfo = logicList.get(i);
				logic.addAttribute("location", logicInfo.getLocation() == null ? "" : logicInfo.getLocation());
				logic.addAttribute("tenantId", moduleComp.getTenantId());
				logic.addAttribute("isPublic", moduleComp.getIsPublic()+"");
				logic.addAttribute("subItems", moduleComp.getSubItems());
				logic.addAttribute("type", moduleComp.getType()+"");
				logic.addAttribute("phase", moduleComp.getPhase()+"");
				logic.addAttribute("createdUser", moduleComp.getCreatedUser());
			}
		}
	
	}


	/**
	 * Pairs node i with entityList entry i, so entityList needs at least as many entries as the
	 * node list, in matching order. nodeType carries the catalog node type and type carries the
	 * EntityInfo type. entityUuid records the EntityInfo uuid whose properties the import looks up
	 * or deletes.
	 */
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


	/**
	 * Writes the catalog fields of each flow node; the definitions themselves go into the flow
	 * files. Flow elements carry no uuid, so updateSubCatalogFlowNodes deduplicates and matches
	 * them by mid.
	 */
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
	 * Writes catalog.xml's rootCatalog element. isCurPath compares its parentUuid with the import
	 * target, and both import paths start from the elements whose parentUuid is its uuid, so both
	 * attributes are required.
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

	
	/**
	 * Starts a form authorization document: an authority root carrying the form mid as fid, plus
	 * an empty authScopeItems element for addSecurityScope to append to. The public
	 * addRootElement(Document, FormInfo) writes the same layout after checking its arguments for
	 * null.
	 */
	@Override
	public Element addAuthRootElement(Document doc,FormInfo formInfo) {
		Element root = doc.addElement("authority");
		root.addComment("表单授权配置文件 注释区");
		
		root.addAttribute("fid", formInfo.getMid());
		root.addElement("authScopeItems");
		return root;
	}


	/**
	 * Replaces the authorize items of one scope. It finds the scopeItem whose uuid is scopeName,
	 * clears or creates its authorize child, and adds one authorizeItem per FormSecurity with the
	 * same scope uuid. addSecurityScope must already have created that scopeItem, because the
	 * lookup result is used unchecked. A null list leaves the document untouched.
	 */
	@Override
	public void saveSecMsg(List<FormSecurity> fsList, String scopeName,
			Document document) {
		if(fsList == null){
			return;
		}
		// scopeName goes between single quotes in the XPath, so it must not contain a single
		// quote.
		Element scopeItem = (Element)document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
		Element authorize = scopeItem.element("authorize");
		if(authorize == null){
			authorize = scopeItem.addElement("authorize");
		}else{//如果存在 删除原权限控制项
			// Clearing first makes a second call for the same scope replace its items instead of
			// doubling them.
			deleteSubElement(authorize);
		}
		Element authorizeSub = null;
		for (FormSecurity fs : fsList) {
			String scopeUuid = fs.getScopeUuid();
			// Every FormSecurity must have a scope uuid, since equals is called on it. Rows of
			// other scopes are skipped.
			if(scopeUuid.equals(scopeName)){
				authorizeSub = authorize.addElement("authorizeItem");
				authorizeSub.addAttribute("comId",fs.getComponentId());
				authorizeSub.addAttribute("isDisplay",Integer.toString(fs.getIsDisplay()));
				authorizeSub.addAttribute("isEdit",Integer.toString(fs.getIsEdit()));
				authorizeSub.addAttribute("isRequired",Integer.toString(fs.getIsRequired()));
				// The FormSecurity IsBusOper value is written under the name isDefault, and
				// getSecurityList reads it back from that name.
				authorizeSub.addAttribute("isDefault",Integer.toString(fs.getIsBusOper()));
			}
		}

	}

	/**
	 * 删除某一元素下所有的子元素
	 * @param element
	 */
	private void deleteSubElement(Element element){
		// Removes every child element. Text and comment nodes under the element are not touched,
		// because the iterator covers elements only.
		Iterator<Element> iters = element.elementIterator();
		Element child = null;
		while(iters.hasNext()){
			child = iters.next();
			element.remove(child);
		}
	}


	
	/**
	 * Appends a scopeItem with the scope's uuid and name, a desc child and an empty authorize
	 * child for saveSecMsg to fill. The root must already hold authScopeItems, as both authority
	 * root builders create.
	 */
	@Override
	public void addSecurityScope(FormSecurityScope secScope,Document document) {
		Element root = document.getRootElement();
		Element authScopeItems = root.element("authScopeItems");
		Element scopeItem = authScopeItems.addElement("scopeItem");
		scopeItem.addAttribute("uuid", secScope.getUuid());
		scopeItem.addAttribute("name", secScope.getName());
		Element descEle = scopeItem.addElement("desc");
		// A null description leaves desc empty rather than omitting the element.
		if(secScope.getDesc() != null){
			descEle.addText(secScope.getDesc());
		}
		scopeItem.addElement("authorize");
		
	}

	
	/**
	 * For each sub item, finds the scopeItem element by the item's scope uuid and appends a
	 * scopeSubItem with the type and detail children. Each referenced scopeItem must already exist
	 * from addSecurityScope. Items are appended in list order.
	 */
	@Override
	public void addSecScopeSub(List<FormSecurityScopeItem> scopeItemlist,
			Document document) {
		for (FormSecurityScopeItem fssi : scopeItemlist) {
			int subType = fssi.getType();
			String scopeName = fssi.getScopeUuid();
			Element scopeItem = (Element)document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
			Element scopeSubItem = scopeItem.addElement("scopeSubItem");
			scopeSubItem.addAttribute("type", Integer.toString(subType));
			addScopeSubDetailByType(scopeSubItem,fssi,subType);
		}
	}

	
	/**
	 * Type 1 writes a user child, 2 a dept child, 3 a role child, 4 dept and role, and 5 process
	 * and activity, each with id and name. Any other type leaves the scopeSubItem with only its
	 * type attribute. convertSubElement2Obj reads exactly this layout back.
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
	 * Renders properties into an MEntity document whose type attribute is the entity tag. Every
	 * property gets mid, name, colName, type, relatedObject, isSystemCol and enabled. entityObject
	 * properties also get uiType, length, precision, defaultValue, isRequired, isKey and isCol.
	 * Null texts become empty, and getEntityObjectProperties parses this layout on import.
	 */
	private byte[] writePropListToXml(List<EntityProperty> properties,String entityType) throws IOException{
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("MEntity");
		
		root.addAttribute("type", entityType);
		
		Element propElement = null;
		for(EntityProperty prop: properties){
			propElement = root.addElement("property").addAttribute("mid", prop.getMid());
			propElement.addElement("name").addText(prop.getName());
			propElement.addElement("colName").addText(prop.getColName()!=null?prop.getColName():"");
			propElement.addElement("type").addText(prop.getType().toString());
			propElement.addElement("relatedObject").addText(prop.getProEntityUuid()!=null?prop.getProEntityUuid():"");
			if("entityObject".equals(entityType)){
				propElement.addElement("uiType").addText(prop.getUiType().toString());
				propElement.addElement("length").addText(prop.getLength()!=null?prop.getLength().toString():"");
				propElement.addElement("precision").addText(prop.getPrecision()!=null?prop.getPrecision().toString():"");
				propElement.addElement("defaultValue").addText(prop.getDefaultValue()!=null?prop.getDefaultValue():"");
				// Boolean.valueOf(...).toString() yields true or false, which Boolean.parseBoolean
				// turns back into the same value.
				propElement.addElement("isRequired").addText(Boolean.valueOf(prop.getIsRequired()).toString());
				propElement.addElement("isKey").addText(Boolean.valueOf(prop.getIsKey()).toString());
				propElement.addElement("isCol").addText(Boolean.valueOf(prop.getIsCol()).toString());
			}
			propElement.addElement("isSystemCol").addText(Boolean.valueOf(prop.getIsSystemCol()).toString());
			propElement.addElement("enabled").addText(Boolean.valueOf(prop.getEnabled()).toString());
		}
		StringWriter out = new StringWriter() ;
		// Pretty printing adds indentation and line breaks; import reads values with
		// elementTextTrim, which strips them again.
		OutputFormat outputFormat = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(out, outputFormat); 	
		
		writer.write(document);
		writer.close();        
		// The bytes are UTF-8, matching the encoding declared by the default pretty-print format.
		return out.toString().getBytes("utf-8");
	}

	
	/**
	 * Parses a stream into a dom4j document with external general entities, external parameter
	 * entities and external DTD loading switched off. A feature the parser rejects is printed and
	 * parsing goes on. A parse failure is printed and null is returned, so every caller can
	 * receive null.
	 */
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
		// The upload is read in one pass. catalog/catalog.xml goes to catalogDocument, every other
		// .xml entry is parsed and grouped by its folder, and entries of any other kind are
		// skipped. Nothing is written to the database before reading is complete.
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
					// Example: catalog/a1_m1/form/f1_m2.xml gives str a1_m1/form/f1_m2.xml and
					// rootPath a1_m1, the folder getModule wrote. An .xml entry with no folder
					// below its first segment throws here and ends the import through the catch
					// below.
					String str = pathName.substring(pathName.indexOf("/") + 1);
					String rootPath = str.substring(0, str.indexOf("/"));
					XmlInputStream inputStream = new XmlInputStream(zipInput);
					Document document = getDocument(inputStream);
					// pathList mirrors moduleMap's keys. Each document sits in its own
					// single-entry map keyed by the full entry path, so later code sees names that
					// still carry the catalog/ prefix.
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
			// Any failure while reading is rethrown unchecked, so the import stops before the
			// first database write.
			throw new RuntimeException(e);
		}
		//关闭输入流
		try {
			zipInput.closeEntry();
			zipInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Proceeds only when catalog.xml exists and its rootCatalog parentUuid equals uuid.
		// Otherwise nothing is written and "path error" is returned.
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
				// Cover needs an existing node for the archived root, which the DAO finds from the
				// target uuid and catalog.xml. Without one, it falls back to the replace path.
				if(rootCatalogNode!=null){
					//更新主节点信息
					CatalogInfo newCatalogNode = updateCatalogModule(catalogDocument,rootCatalogNode,uuid);
					// The existing node has now taken the archived root's attributes and the
					// target as parent; its children are updated against it next.
					List<Element> sElements = catalogDocument.selectNodes("//rootCatalog");
					// The top-level elements are selected by the archived root uuid, because
					// catalog.xml keeps the uuids from export, not those of the rows being
					// updated. The uuid is placed between quotes in the XPath.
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
		// Modules of a level are updated before its sub-catalogs. Each module element's files are
		// found in moduleMap under uuid_mid and sorted into form, auth, entity content, entity
		// property and flow maps plus module.xml. A module whose folder has no files is skipped
		// entirely.
		if(moduleList!=null&&moduleList.size()>0){
			//遍历module
			for (Element module : moduleList) {
				//解析module节点
				String modUuid = module.attribute("uuid").getStringValue();
				String modMid = module.attribute("mid").getStringValue();
				String key = modUuid + "_" + modMid;
				//获取module模块下所有文件
				Document moduleXmlDoc = null;
				// Null when the archive holds no files for this module.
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
							// The tests run in this order and the first match wins. Each is a
							// substring check on the full path, so form, auth, entity content and
							// flow files also require an underscore in the file name, which keeps
							// module.xml out of those branches.
							if(allPathName.contains("form")&&uuid_mid.contains("_")){
								formMap.put(allPathName, map.get(allPathName));
							//获取安全配置文件
							}else if (allPathName.contains("auth")&&uuid_mid.contains("_")) {
								secMap.put(allPathName, map.get(allPathName));
							//获取实体样式文件（以模块目录开头的相对路径为键）
							}else if (allPathName.contains("entitycontent")&&uuid_mid.contains("_")) {
								// Entity content is keyed by the path after catalog/, for example
								// a1_m1/entitycontent/u1_e1_3.xml, the same shape updateModule
								// rebuilds to fetch type 3 content.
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
					// Runs once per module after all its files are sorted, with the already
					// updated catalog as parent.
					updateModule(moduleXmlDoc,modUuid,module,catalogDocument,formMap,secMap,contentMap,propertyMap,flowMap,request,newCatalogNode);
				}
				
			}
		}
		//如果catalogList不为空遍历catalog
		if(catalogList!=null&&catalogList.size()>0){
			// Each catalog element's row is found by its exported uuid and updated in place. Its
			// children are then found in catalog.xml by that same uuid and processed recursively
			// with the updated row as parent.
			for (Element cataElement : catalogList) {
				String oldUuid = cataElement.attribute("uuid").getStringValue();
				String parentUuid = cataElement.attribute("parentUuid").getStringValue();
				//更新多级目录
				CatalogInfo oldCatalog = getOperatorDao().getCatalogByUuid(oldUuid);
				CatalogInfo catalog = updateSubCatalog(oldCatalog,cataElement);
				
				// Only catalogs directly below root carry auth elements, matching what
				// addSubCatalog writes.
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
		// Auth elements are looked up under the catalog element whose uuid equals the updated
		// row's uuid; cover keeps row uuids, so this is the exported uuid. An existing
		// authorization record is overwritten with the archived values, and when none exists none
		// is created. type and index must be integer text.
		if(authList!=null&&authList.size()>0){
			for (Element cataAuth : authList) {
				CatalogAuth catalogAuth = getOperatorDao().getCatalogAuthByCataUuid(catalog.getUuid());
				//修改cataauth表
				String userId = cataAuth.attribute("userId").getStringValue();
				String userName = cataAuth.attribute("userName").getStringValue();
				String depId = cataAuth.attribute("depId").getStringValue();
				String depName = cataAuth.attribute("depName").getStringValue();
				String roleId = cataAuth.attribute("roleId").getStringValue();
				String roleName = cataAuth.attribute("roleName").getStringValue();
				String type = cataAuth.attribute("type").getStringValue();
				String index = cataAuth.attribute("index").getStringValue();
				if(catalogAuth!=null){
					catalogAuth.setCatalogUuid(catalog.getUuid());
					catalogAuth.setUserId(userId);
					catalogAuth.setUserName(userName);
					catalogAuth.setDepId(depId);
					catalogAuth.setDepName(depName);
					catalogAuth.setRoleId(roleId);
					catalogAuth.setRoleName(roleName);
					catalogAuth.setType(Integer.valueOf(type));
					catalogAuth.setIndex(Integer.valueOf(index));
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
		
		// The DAO looks the module up below the updated parent using module.xml. When none is
		// found, the module's whole content is skipped and nothing new is created.
		String modParentId = newCatalogNode.getUuid();

		CatalogInfo catalogModuleNode = getOperatorDao().getModuleNodeByParentUuid(modParentId,moduleXmlDoc);
		// The module row is updated through the three-argument updateModule overload, which copies
		// module.xml's module attributes onto it.
		if(catalogModuleNode!=null){
			//更新多级目录模块信息
			CatalogInfo newCatalogModuleNode = updateModule(moduleXmlDoc,catalogModuleNode,modParentId);
			String parentUuid = newCatalogModuleNode.getUuid();
			//查询模块下子节点
			List<CatalogInfo> oldModuleSubNodes = getOperatorDao().getChildrenByParentUuid(parentUuid);
			// Nothing below the module row is touched when the existing module has no children.
			// Otherwise the order is nodes, form rows, security, logic rows, entity rows with new
			// properties, form content, entity content and flow templates. Form rows need the new
			// form nodes, security needs the form rows, and content rows need the form and entity
			// rows they point to.
			if(oldModuleSubNodes!=null&&oldModuleSubNodes.size()>0){
				//更新子节点
				List<CatalogInfo> newCatalogFormList = updateSubCatalogFormNodes(moduleXmlDoc,oldModuleSubNodes,newCatalogModuleNode);
				// Logic, entity and flow nodes are matched to existing children by mid and
				// updated, or created under the module. Only the form node list is kept, for
				// linking form rows.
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
				
				
				// map1 holds the primary content document per entity uuid and map2 the schema
				// document. Type 1 entities get a generated mapping document and type 3 entities
				// the archived query content, each alongside a generated schema document.
				Map<String,Document> map1 = new HashMap<String,Document>();
				Map<String,Document> map2 = new HashMap<String,Document>();
				List<String> newEntityUuidList = new ArrayList<String>();
				for (EntityInfo entityInfo : newEntityInfoList) {
					// Properties are read back from the database after updateEntityInfo, so the
					// generated documents use the stored property set, including properties just
					// added.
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
						// The key is rebuilt from module.xml's module uuid and mid plus the
						// entity's uuid and mid with suffix _3. When no such file exists the
						// document is null and the entity's type 3 content stays as it was.
						String moduleUuid = moduleEle.attribute("uuid").getStringValue();
						String moduleMid = moduleEle.attribute("mid").getStringValue();
						Document queryByte = contentMap.get(moduleUuid+"_"+moduleMid+"/entitycontent/"+entityInfo.getUuid()+"_"+entityInfo.getMid()+"_3.xml");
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
				// For each entity, the content row of its own type is fetched, plus the type 2
				// schema row for types 1 and 3. Each present document then updates its row or
				// creates a new one.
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
					// Schema content is stored as type 2 for entity types 1 and 3 only.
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
				
				// Flow templates are checked in once per module, after all of that module's
				// database changes.
				saveFlowXmlContent(flowMap, request);
			}
		}
	
	}


	


	/**
	 * Copies a catalog.xml module element's attributes onto the module row with the given uuid and
	 * saves it. tenantId defaults to root and createdUser becomes the importing user. The row must
	 * exist, since it is dereferenced.
	 */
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
		// Updates each catalog element's row and walks its sub-catalogs recursively. The returned
		// map holds only this level's rows keyed by old uuid, because the recursive results are
		// not merged in.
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
		// Every attribute read here must be present, since attribute returns null for a missing
		// one and getStringValue is then called on it; addSubCatalog writes all of them.
		// parentUuid, index and subItems keep their stored values.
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
		// createdUser and createdDate are replaced by the importing user and the current time, not
		// taken from the archive.
		catalogInfo.setCreatedUser(curUser.getUserId());
		catalogInfo.setCreatedDate(new Timestamp(new Date().getTime()));
		getOperatorDao().getSession().update(catalogInfo);
		getOperatorDao().getSession().flush();
		return catalogInfo;
		
	}


	/**
	 * Replace path; the second argument is the target uuid. The root catalog is updated or created
	 * below it, then its sub-catalogs and modules are rebuilt, starting from the elements whose
	 * parentUuid is the archived root uuid.
	 */
	private void replaceOldModule(Document value, String type,Map<String, List<Map<String, Document>>> formModuleMap,HttpServletRequest request) {
		String uuid = null;
		List<Element> sElements = value.selectNodes("//rootCatalog");
		uuid = sElements.get(0).attribute("uuid").getStringValue();
		CatalogInfo ci = updateRootCatalog(value, type);
		List<Element> cataList = selectByAttribute(value, "catalog", "parentUuid", uuid);
		List<Element> modList = selectByAttribute(value, "module", "parentUuid", uuid);
		saveAllCataAndMod(uuid, cataList, modList, ci, value, formModuleMap,request);
	}


	/**
	 * Filters every element named elementName in Java, so attrValue is compared as plain text
	 * instead of becoming part of an XPath expression. A null attrValue matches nothing.
	 */
	private List<Element> selectByAttribute(Document doc, String elementName, String attrName, String attrValue) {
		List<Element> result = new ArrayList<Element>();
		for (Object node : doc.selectNodes("//" + elementName)) {
			Element element = (Element) node;
			if (attrValue != null && attrValue.equals(element.attributeValue(attrName))) {
				result.add(element);
			}
		}
		return result;
	}


	/**
	 * Replace-path walk of one catalog level. Each module element's files are sorted and the
	 * module is saved fresh under catalogInfo. Each sub-catalog row is then reattached under uuid
	 * and processed recursively by its exported uuid. Files are classed by folder tests with a
	 * trailing slash, such as form/ or flow/.
	 */
	private void saveAllCataAndMod(String uuid,
			List<Element> catalogList, List<Element> moduleList,
			CatalogInfo catalogInfo, Document catalogDocument,Map<String, List<Map<String, Document>>> formModuleMap,HttpServletRequest request) {
		if (moduleList != null && moduleList.size() > 0) {
			for (Element modElement : moduleList) {
				String modUuid = modElement.attribute("uuid").getStringValue();
				String modMid = modElement.attribute("mid").getStringValue();
				// Example: uuid a1 and mid m1 give a1_m1, the folder name the module's files were
				// grouped under.
				String key = modUuid + "_" + modMid;
				List<Map<String, Document>> mapList = formModuleMap.get(key);
				Map<String,Document> formMap = new HashMap<String,Document>();
				Map<String,Document> secMap = new HashMap<String,Document>();
				Map<String,Document> contentMap = new HashMap<String,Document>();
				Map<String,List<EntityProperty>> propertyMap = new HashMap<String,List<EntityProperty>>();
				Map<String,Document> flowMap = new HashMap<String,Document>();
				Document moduleXmlDoc = null;
				if(mapList != null && mapList.size() > 0){
					for(Map<String, Document> map : mapList){
						Iterator it = map.keySet().iterator();
						while(it.hasNext()){
							String allPathName = (String)it.next();
							// Example: catalog/a1_m1/form/f1_m2.xml gives path
							// a1_m1/form/f1_m2.xml and fileName f1_m2.xml. The maps are keyed by
							// path, which keeps the module folder.
							String path = allPathName.substring(allPathName.indexOf("/")+1);
							String fileName = path.substring(path.lastIndexOf("/")+1);
							if(allPathName.contains("form/") && fileName.contains("_")){
								formMap.put(path, map.get(allPathName));
							}else if(allPathName.contains("auth/") && fileName.contains("_")){
								secMap.put(path, map.get(allPathName));
							}else if(allPathName.contains("entitycontent/") && fileName.contains("_")){
								contentMap.put(path, map.get(allPathName));
							}else if(allPathName.contains("entityproperty/")){
								List<EntityProperty> properties = parseUploadEntityXml(map.get(allPathName));
								String name = allPathName.substring(allPathName.lastIndexOf("/")+1);
								// The name before the dot is the entity mid written by
								// getEntityPropertyMap; saveEntityInfo looks the properties up by
								// it.
								String id = name.substring(0,name.indexOf("."));
								propertyMap.put(id, properties);
							}else if(allPathName.contains("flow/") && fileName.contains("_")){
								flowMap.put(path, map.get(allPathName));
							}else if(allPathName.contains("module")){
								moduleXmlDoc = map.get(allPathName);
							}
						}
					}
				}
				// saveModule is called even when the module has no files; it does nothing when
				// moduleXmlDoc is null.
				String catalogUuid = catalogInfo.getUuid();
				saveModule(moduleXmlDoc, catalogUuid,catalogDocument,formMap,secMap,contentMap,flowMap,propertyMap,request);
			}
		}
		if (catalogList != null) {
			for (Element cataElement : catalogList) {
				String oldUuid = cataElement.attribute("uuid").getStringValue();
				String parentUuid = cataElement.attribute("parentUuid").getStringValue();
				// The existing row with the exported uuid takes the archived attributes, is
				// reattached under uuid and is saved through addCatalog.
				CatalogInfo catalog = updateSubCatalog(cataElement, uuid, oldUuid);
				if ("root".equals(parentUuid)) {
					// A top-level catalog's old authorization rows are deleted before the archived
					// ones are saved, so a repeated import does not add duplicates.
					getOperatorDao().deleteSubCatlaogAuth(oldUuid);
					saveSubCatalogAuth(catalogDocument, catalog, oldUuid);
				}
				List<Element> cataList = selectByAttribute(catalogDocument,
						"catalog", "parentUuid", oldUuid);
				List<Element> modList = selectByAttribute(catalogDocument,
						"module", "parentUuid", oldUuid);
				saveAllCataAndMod(oldUuid, cataList, modList, catalog,
						catalogDocument,formModuleMap,request);
			}
		}

	}

	
	/**
	 * Updates the existing row loaded by oldUuid with the archived attributes and reattaches it
	 * under uuid; the row must exist. tenantId defaults to root, and createdUser and createdDate
	 * become the importing user and the current time.
	 */
	private CatalogInfo updateSubCatalog(Element catalog,String uuid,String oldUuid){
		CatalogInfo catalogInfo = getOperatorDao().getCatalogInfo(oldUuid);
		String moduleName = catalog.attribute("name").getStringValue();
		String mid = catalog.attribute("mid").getStringValue();
		String moduleType = catalog.attribute("type").getStringValue();
		String tenantId = "root";
		if(catalog.attribute("tenantId")!=null){
			tenantId = catalog.attribute("tenantId").getStringValue();
		}
		String isPublic = catalog.attribute("isPublic").getStringValue();
		String phase = catalog.attribute("phase").getStringValue();
		String index = catalog.attribute("index").getStringValue();
		MFUser curUser = MFormContext.getUser();

		String parentUuid = uuid;
		catalogInfo.setName(moduleName);
		catalogInfo.setMid(mid);
		catalogInfo.setType(Integer.valueOf(moduleType));
		catalogInfo.setParentUuid(parentUuid);
		catalogInfo.setCreatedUser(curUser.getUserId());
		catalogInfo.setIndex(Integer.valueOf(index));
		catalogInfo.setTenantId(tenantId);
		catalogInfo.setIsPublic(Integer.valueOf(isPublic));
		catalogInfo.setPhase(Integer.valueOf(phase));
		catalogInfo.setCreatedDate(new Timestamp((new Date()).getTime()));
		//添加记录
		addCatalog(catalogInfo);
		return catalogInfo;
	}

	
	/**
	 * Collects the auth children of catalog elements with the exported uuid and saves each as a
	 * new authorization row for the catalog. type and index must be integer text.
	 */
	private void saveSubCatalogAuth(Document catalogDocument,CatalogInfo catalog,String oldUuid){
		List<Element> authList = new ArrayList<Element>();
		for (Element cataElement : selectByAttribute(catalogDocument, "catalog", "uuid", oldUuid)) {
			for (Object authNode : cataElement.elements("auth")) {
				authList.add((Element) authNode);
			}
		}
		if (authList != null && authList.size() > 0) {
			for (Element cataAuth : authList) {
				String userId = cataAuth.attribute("userId").getStringValue();
				String userName = cataAuth.attribute("userName").getStringValue();
				String depId = cataAuth.attribute("depId").getStringValue();
				String depName = cataAuth.attribute("depName").getStringValue();
				String roleId = cataAuth.attribute("roleId").getStringValue();
				String roleName = cataAuth.attribute("roleName").getStringValue();
				String type = cataAuth.attribute("type").getStringValue();
				String index  = cataAuth.attribute("index").getStringValue();
				CatalogAuth catalogAuth = new CatalogAuth();
				catalogAuth.setCatalogUuid(catalog.getUuid());
				catalogAuth.setUserId(userId);
				catalogAuth.setUserName(userName);
				catalogAuth.setDepId(depId);
				catalogAuth.setDepName(depName);
				catalogAuth.setRoleId(roleId);
				catalogAuth.setRoleName(roleName);
				catalogAuth.setType(Integer.valueOf(type));
				catalogAuth.setIndex(Integer.valueOf(index));
				getOperatorDao().getSession().save(catalogAuth);
				getOperatorDao().getSession().flush();
			}
		}
	}

	

	/**
	 * Saves one module fresh under newCatalogUuid in a fixed order: module row, form nodes and
	 * rows, form security, logic nodes and rows, entity nodes, rows and properties, flow nodes,
	 * form content, entity content and flow templates. Later steps use uuids and maps produced by
	 * earlier ones; for example, form content is linked through formInfoMap. Does nothing when
	 * moduleXmlDoc is null.
	 */
	private void saveModule(Document moduleXmlDoc,String newCatalogUuid,Document catalogDocument,Map<String,Document> formMap,Map<String,Document> secMap,
			Map<String,Document> contentMap,Map<String,Document> flowMap,Map<String,List<EntityProperty>> propertyMap,HttpServletRequest request){
		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		List<Element> sElements = new ArrayList<Element>();
		if(moduleXmlDoc != null){
			sElements = moduleXmlDoc.selectNodes("//module");
			// The first module element of module.xml describes the module itself.
			String mid = sElements.get(0).attribute("mid").getStringValue();
			// An existing module with the same mid in the same catalog is deleted first, so a
			// re-import replaces it rather than adding a second copy (the module saved below takes a
			// new uuid, so the file's uuid would find it no more).
			String oldModuleUuid = getOperatorDao().getOldCatalogModule(newCatalogUuid,mid);
			if(oldModuleUuid != null && oldModuleUuid.trim().length() > 0){
				//delete old module catalog.
				deleteOldModuleInfo(oldModuleUuid);
			}
			//save catalog and modulexml content
			CatalogInfo catalog = saveCatalogMod(moduleXmlDoc,newCatalogUuid);
			//save form catalog and form infomation
			Map<String,FormInfo> formInfoMap = saveFormCatalogAndFormInfo(catalog,moduleXmlDoc);
			// formInfoMap is keyed by the exported formInfoId. readSecurity matches auth files by
			// form mid and needs only the saved rows.
			if(formInfoMap !=null && formInfoMap.size() > 0){
				Iterator it = formInfoMap.keySet().iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					FormInfo formInfo = formInfoMap.get(key);
					formInfoList.add(formInfo);
				}
				//save form and logic security
				readSecurity(secMap,formInfoList);
				
			}
			
			//save logic catalog and logic information.
			saveLogicCatalogAndLogicInfo(catalog,moduleXmlDoc);
			//save entity catalog and entity information.
			entityInfoList = saveEntityCatalogAndEntityInfo(catalog,moduleXmlDoc,propertyMap);
			//save flow catalog and flow information.
			saveCatalogFlow(catalog,moduleXmlDoc);
			//form content
			saveFormXmlContent(formInfoMap,formMap);
			//entity content
			saveEntityXmlContent(entityInfoList,contentMap);
			//save flow xml content
			saveFlowXmlContent(flowMap,request);
			
		}
	}

	
	/**
	 * Creates a new catalog row under uuid from a catalog element. tenantId defaults to root, and
	 * type, index, isPublic and phase must be integer text.
	 */
	private CatalogInfo saveSubCatalog(Element catalog,String uuid){
		String moduleName = catalog.attribute("name").getStringValue();
		String mid = catalog.attribute("mid").getStringValue();
		String moduleType = catalog.attribute("type").getStringValue();
		String tenantId = "root";
		if(catalog.attribute("tenantId")!=null){
			tenantId = catalog.attribute("tenantId").getStringValue();
		}
		String isPublic = catalog.attribute("isPublic").getStringValue();
		String phase = catalog.attribute("phase").getStringValue();
		String index = catalog.attribute("index").getStringValue();
		MFUser curUser = MFormContext.getUser();

		String parentUuid = uuid;
		CatalogInfo catalogInfo = new CatalogInfo();
		catalogInfo.setName(moduleName);
		catalogInfo.setMid(mid);
		catalogInfo.setType(Integer.valueOf(moduleType));
		catalogInfo.setParentUuid(parentUuid);
		catalogInfo.setCreatedUser(curUser.getUserId());
		catalogInfo.setIndex(Integer.valueOf(index));
		catalogInfo.setTenantId(tenantId);
		catalogInfo.setIsPublic(Integer.valueOf(isPublic));
		catalogInfo.setPhase(Integer.valueOf(phase));
		catalogInfo.setCreatedDate(new Timestamp((new Date()).getTime()));
		//add catalog
		addCatalog(catalogInfo);
		return catalogInfo;
	}

	
	/**
	 * Checks each archived flow document in as a package template, taking the template id and
	 * status from the file name. Status 3 is checked in as RELEASED and any other as
	 * UNDER_REVISION, with the importing user as submitter and the current time as creation date.
	 * A document that does not parse is skipped.
	 */
	private void saveFlowXmlContent(Map<String,Document> flowMap,HttpServletRequest request){
		MFUser curUser = MFormContext.getUser();
		if(flowMap != null && flowMap.size() > 0){
			Iterator it = flowMap.keySet().iterator();
			while(it.hasNext()){
				String id = (String)it.next();
				Document secXml = flowMap.get(id);
				InputStream in = null;
				try {
					in = new ByteArrayInputStream(secXml.asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Fetched from the request session for each file; it must be present there.
				MFExecutionService service = (MFExecutionService)request.getSession().getAttribute("ExecutionService");
				
				BasicXPDLParser parser = new BasicXPDLParser();
				WorkflowPackage flowPkg = null;
				try {
					flowPkg = parser.parse(in);
				} catch (XPDLXMLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (flowPkg == null) {
					continue;
				}
				flowPkg.getPackageHeader().setCreated(new Date());
				// Example: a1_m1/flow/t1_d1_3.xml gives name t1_d1_3.xml, tid t1 and status 3, so
				// the template is checked in as RELEASED under id t1.
				String name = id.substring(id.lastIndexOf("/")+1);
				String tid =  name.substring(0,name.indexOf("_"));
				String status =  name.substring(name.lastIndexOf("_")+1,name.indexOf("."));
				flowPkg.setPkgTID(tid);
				String statusText = "UNDER_REVISION";
				if("3".equals(status)){
					statusText = "RELEASED";
				}
				flowPkg.setPublicationStatus(statusText);
				flowPkg.setSubmitUserId(curUser.getUserId());
				flowPkg.setSubmitUserName(curUser.getUserName());
				service.getTemplateService().checkInPkgTemplate(flowPkg);
					
			}
		}
	}

	
	/**
	 * Saves archived entity content files as new rows linked to the entities just saved, matched
	 * by mid. Keys look like <folder>/entitycontent/<uuid>_<mid>_<type>.xml. Files ending _2.xml
	 * are saved as type 2; others take their type from the name or, when the name has only two
	 * parts, from the entity. A null document is regenerated from the stored entity and its
	 * properties.
	 */
	private void saveEntityXmlContent(List<EntityInfo> entityInfoList,Map<String,Document> xmlMap){
		Map<String,String> mid_uuidMap = new HashMap<String,String>();
		if(xmlMap != null && xmlMap.size() > 0){
			Iterator it = xmlMap.keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				String mid = key.substring(key.lastIndexOf("/")+1,key.indexOf("."));
				String [] idArr = mid.split("_");
				mid = idArr[1];
				for(EntityInfo ei:entityInfoList){
					if(mid.equals(ei.getMid())){
						mid_uuidMap.put(mid, ei.getUuid());
					}
				}
				
			}
			
			Iterator it1 = xmlMap.keySet().iterator();
			while(it1.hasNext()){
				String key = (String)it1.next();
				// Handles the non-schema files.
				if(key.contains("entity") && !key.endsWith("_2.xml")){
					byte[] entityXmlContent = null;
					try {
						if(xmlMap.get(key) != null){
							entityXmlContent = xmlMap.get(key).asXML().getBytes("utf-8");
						}else{
							// uuid_mid here keeps the leading slash, for example /u1_e1_1, so the
							// mid between the first and last underscore is e1.
							String uuid_mid = key.substring(key.lastIndexOf("/"),key.lastIndexOf("."));
							String mid = uuid_mid.substring(uuid_mid.indexOf("_")+1,uuid_mid.lastIndexOf("_"));
							EntityInfo entityInfo = getOperatorDao().getEntityByMid(mid);
							List<EntityProperty> newProp = getOperatorDao().getPropertiesByEntityId(entityInfo.getUuid());
							Document doc = writeEntityContentDoc(entityInfo,newProp);
							entityXmlContent = doc.asXML().getBytes("utf-8");
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Three parts (uuid, mid, type) give the mid between the first and last
					// underscore; two parts give everything after the first one. Example: u1_e1_3
					// gives mid e1 and type 3.
					String uuid_mid = key.substring(key.lastIndexOf("/")+1,key.indexOf("."));
					String [] arr = uuid_mid.split("_");
					String mid = null;
					if(arr.length == 3){
						mid = uuid_mid.substring(uuid_mid.indexOf("_")+1,uuid_mid.lastIndexOf("_"));
					}else{
						mid = uuid_mid.substring(uuid_mid.indexOf("_")+1);
					}
					for(EntityInfo entityInfo:entityInfoList){
						String entityMid = entityInfo.getMid();
						if(entityMid.equals(mid)){
							byte[] content = null;
							content = entityXmlContent;
							EntityContent entityContent = new EntityContent();
							entityContent.setContent(content);
							entityContent.setEntityUuid(entityInfo.getUuid());
							// A two-part name carries no type, so the entity's own type is used; a
							// three-part name takes the last part.
							if(arr.length == 2){
								entityContent.setType(entityInfo.getType());
							}else if(arr.length == 3){
								entityContent.setType(Integer.valueOf(arr[arr.length-1]));
							}
							//add EntityContent
							getOperatorDao().getSession().save(entityContent);
							getOperatorDao().getSession().flush();
						}
					}
				}
				if(key.contains("entity") && key.endsWith("_2.xml")){
					byte[] entityXmlContent = null;
					try {
						if(xmlMap.get(key) != null){
								entityXmlContent = xmlMap.get(key).asXML().getBytes("utf-8");
						}else{
							String uuid_mid = key.substring(key.lastIndexOf("/"),key.lastIndexOf("."));
							String mid = uuid_mid.substring(uuid_mid.indexOf("_")+1,uuid_mid.lastIndexOf("_"));
							EntityInfo entityInfo = getOperatorDao().getEntityByMid(mid);
							List<EntityProperty> newProp = getOperatorDao().getPropertiesByEntityId(entityInfo.getUuid());
							Document doc = WriteXsdContentDoc(entityInfo,newProp);
							entityXmlContent = doc.asXML().getBytes("utf-8");
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// keyPart keeps the leading slash, for example /u1_e1_2, so strArr[1] is the
					// mid e1 when the uuid has no underscore.
					String keyPart = key.substring(key.lastIndexOf("/"),key.indexOf("."));
					String[] strArr = keyPart.split("_");
					String mid = strArr[1];
					
					for(EntityInfo entityInfo:entityInfoList){
						String entityMid = entityInfo.getMid();
						if(entityMid.equals(mid)){
							byte[] content = null;
							content = entityXmlContent;
							EntityContent entityContent = new EntityContent();
							entityContent.setContent(content);
							entityContent.setEntityUuid(entityInfo.getUuid());
							entityContent.setType(2);
							//添加记录
							getOperatorDao().getSession().clear();
							getOperatorDao().getSession().save(entityContent);
							getOperatorDao().getSession().flush();
						}
					}
				}
				
			}
		}
	}

	
	/**
	 * Saves each archived form document as a new content row for the form whose exported uuid
	 * starts the file name; files of forms missing from formInfoMap are ignored. Example:
	 * a1_m1/form/f1_m2.xml gives old uuid f1, which is looked up in formInfoMap.
	 */
	private void saveFormXmlContent(Map<String,FormInfo> formInfoMap,Map<String,Document> xmlMap){
		List<String> formMidList = new ArrayList<String>();
		if(xmlMap != null && xmlMap.size() > 0){
			Iterator it = xmlMap.keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				String mid = key.substring(key.lastIndexOf("/")+1,key.indexOf("."));
				formMidList.add(mid);
				
			}
			List<String> keyList = new ArrayList<String>();
			Map<String,Document> newMap = new HashMap<String,Document>();
			Iterator it1 = xmlMap.keySet().iterator();
			while(it1.hasNext()){
				String key = (String)it1.next();
				// Keeps only keys containing form; saveModule passes only form files, so all of
				// them are kept.
				if(key.contains("form")){
					newMap.put(key, xmlMap.get(key));
				}
			}
			Iterator it2 = newMap.keySet().iterator();
			while(it2.hasNext()){
				String key = (String)it2.next();
				keyList.add(key);
			}
			for(String key:keyList){
				// indexOf(".") finds the first dot of the whole key, so the module folder must not
				// contain a dot.
				String fileName = key.substring(key.lastIndexOf("/")+1,key.indexOf("."));
				String oldUuid = fileName.substring(0,fileName.indexOf("_"));
				byte[] content = null;
				try {
					content = newMap.get(key).asXML().getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// With no saved forms every file is skipped.
				if(formInfoMap != null && formInfoMap.size() > 0){
					FormInfo formInfo = formInfoMap.get(oldUuid);
					if(formInfo != null){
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
	}


	/**
	 * For each auth file, the form mid is taken from the name; for example .../auth/m1_2_au.xml
	 * gives m1_2 and mid m1. Every saved form with that mid gets new scopes from the file, and
	 * each scope's sub items and security rows are rebuilt. Saved versions of one form share a
	 * mid, so one file applies to all of them.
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
				String mid_state = xmlName.substring(xmlName.lastIndexOf("/") + 1, xmlName.lastIndexOf("_"));
				String mid = mid_state.split("_")[0];
				Document secDocument = secMap.get(xmlName);
				for (FormInfo formInfo : formInfoList) {
					if (formInfo.getMid().equals(mid)) {
						String formUuid = formInfo.getUuid();
						List<FormSecurityScope> saveScopeList = saveSecurity(formUuid, secDocument);
						for (FormSecurityScope scope : saveScopeList) {
							String scopeUuid = scope.getUuid();
							String scopeName = scope.getName();
							handleScopeSubItem(scopeName, scopeUuid, secDocument);
							handleSecurity(formUuid, scopeUuid, scopeName, secDocument);
						}
					}
				}
			}
		}
	}


	/**
	 * Deletes the form's security rows for this scope, then saves one row per authorizeItem of the
	 * scopeItem with this name. Scopes are matched by name, so two scopes sharing a name in one
	 * file read the same items.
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
				fs.setIsDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay")));
				fs.setIsEdit(Integer.parseInt(fsItem.attributeValue("isEdit")));
				fs.setIsRequired(Integer.parseInt(fsItem.attributeValue("isRequired")));
				// isDefault is optional; when it is missing or blank, IsBusOper keeps its default.
				// The other three values must be integer text.
				String isDefault = fsItem.attributeValue("isDefault");
				if (null != isDefault && isDefault.trim().length() > 0)
					fs.setIsBusOper(Integer.parseInt(isDefault));

				fsList.add(fs);
			}
		else
			return fsList;
		return fsList;
	}


	/**
	 * Creates one scope row per scopeItem with the form uuid and the item's name. The archived
	 * uuid and desc are not copied, so the uuid read later is the one assigned on save.
	 */
	private List<FormSecurityScope> saveSecurity(String formUuid, Document secDocument) {
		List<FormSecurityScope> saveScopeList = new ArrayList<FormSecurityScope>();
		List<Element> scopeList = secDocument.selectNodes("//authority/authScopeItems/scopeItem");
		if (scopeList.size() > 0)
			for (Element formSecScope : scopeList) {
				FormSecurityScope scope = new FormSecurityScope();
				scope.setFormUuid(formUuid);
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
	 * Sub items are parsed before the old ones are deleted, then saved under the scope uuid.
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


	/**
	 * Each scopeSubItem under the scopeItem with this name becomes one item, tagged with the scope
	 * name.
	 */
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


	/**
	 * Reads the layout written by addScopeSubDetailByType. A missing child leaves its fields
	 * unset, and an unknown type leaves the item's type unset. The type attribute must be integer
	 * text.
	 */
	private FormSecurityScopeItem convertSubElement2Obj(Element subScopeElement) {
		FormSecurityScopeItem fssi = new FormSecurityScopeItem();
		String type = subScopeElement.attributeValue("type");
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
				fssi.setDepId(deptElement.attributeValue("id"));
				fssi.setDepName(deptElement.attributeValue("name"));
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
	 * Creates one public entity node, type 16, per entity element under the module; name, mid,
	 * comType and index come from the element.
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
			// the entity's full name and tenant, by which a later import of its module finds and replaces it
			entity.setSubItems(entityInfo.attributeValue("subItems"));
			entity.setTenantId(entityInfo.attributeValue("tenantId"));
			this.addCatalog(entity);
		}
	}


	/**
	 * Saves a new entity row per element, then its properties from propertiesMap by mid. Only type
	 * 1 reads tableName, cacheType and keyStrategy; dsName is always workflowDS and tenantId
	 * defaults to root. Each element needs a property list in the map, since it is read without a
	 * null check.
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
			if ("1".equals(type)) {
				tableName = entity.attribute("tableName").getStringValue();
				cacheType = entity.attribute("cacheType").getStringValue();
				keyStrategy = entity.attribute("keyStrategy").getStringValue();
			}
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
			// Properties stored under the exported entityUuid are deleted before the archived ones
			// are saved under the new entity uuid.
			getOperatorDao().deleteOldEntityProperty(oldEntityInfoUuid);
			List<EntityProperty> properties = propertiesMap.get(mid);
			for (int i = 0; i < properties.size(); i++) {
				EntityProperty property = properties.get(i);
				property.setEntityUuid(entityInfo.getUuid());
				property.setCreatedDate(new Timestamp(new Date().getTime()));
				property.setCreatedUser(this.getCurUser());
				property.setPhase(entityInfo.getPhase());
				// The index is the position in the property file, starting at 0.
				property.setIndex(i);
				getOperatorDao().getSession().save(property);
				getOperatorDao().getSession().flush();
			}
		}
		return entityInfoList;
	}


	/**
	 * Creates one public logic node, type 15, per logic element under the module.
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
			// its tenant, by which a later import finds and replaces the logic service
			logic.setTenantId(logicInfo.attributeValue("tenantId"));
			this.addCatalog(logic);
		}
	}


	/**
	 * Saves a logic row per element. Its type is the element's comType parsed as an integer, and
	 * tenantId stays null when the attribute is missing. Logic rows are not linked to their nodes
	 * by uuid.
	 */
	private void saveLogicInfo(List<Element> logicList) {
		for (Element logic : logicList) {
			LogicInfo logicInfo = new LogicInfo();
			String name = logic.attribute("name").getStringValue();
			String logicMid = logic.attribute("mid").getStringValue();
			String location = logic.attribute("location").getStringValue();
			String tenantId = null;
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
	 * There must be a current user in the form context, since it is dereferenced.
	 */
	private String getCurUser() {
		MFUser curUser = MFormContext.getUser();
		return curUser.getUserId();
	}


	/**
	 * Saves a new form row per form element, linked to the node with the same mid from
	 * saveCatalogForm. The result is keyed by formInfoId, the exported form uuid that form content
	 * file names start with. createdUser comes from the archive, while operator is the importing
	 * user.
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
			formInfo.setCreatedDate(newTimestamp);
			formInfo.setCreatedUser(createdUser);
			// If several nodes shared the mid the last one would win, but saveCatalogForm creates
			// only one node per mid.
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
	 * Creates one form node per distinct mid. When several elements share a mid, as the versions
	 * of one form do, only the first creates a node, and saveFormInfo links every version to it.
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
	 * The DAO looks the catalog up by the archived root mid and the target uuid; the catalog is
	 * updated when found and created otherwise. Both go through addCatalog under the archived
	 * parentUuid, which isCurPath has matched to the target. The index comes from the DAO's
	 * position in the parent, not from the file.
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
	 * Persists a node by attaching it to its parent. The parent is loaded by uuid, the node is
	 * added to its children and given it as parent, and the parent is updated and flushed. Callers
	 * read the node's uuid right after; for example, saveCatalogMod's result becomes the parent of
	 * the form nodes. parentUuid must name an existing node.
	 */
	public void addCatalog(CatalogInfo catalogInfo) {
		String parentUuid = catalogInfo.getParentUuid();
		CatalogInfo parentCata = (CatalogInfo) getOperatorDao().getSession().load(CatalogInfo.class, parentUuid);
		List<CatalogInfo> childList = parentCata.getChildren();
		childList.add(catalogInfo);
		parentCata.setChildren(childList);
		catalogInfo.setParent(parentCata);
		getOperatorDao().getSession().update(parentCata);
		getOperatorDao().getSession().flush();
	}


	/**
	 * Removes each child's records through synDeleteComponent first, then the module and its sub
	 * nodes in the DAO. Returns the child list as loaded before deletion.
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


	/**
	 * Deletes the records behind a node by type. 14 removes the form versions, contents and the
	 * form by mid. 15 removes the logic by mid and tenant, with its content when comType is 3. 16
	 * removes the entity found by full name in subItems, or else by mid, with its properties and
	 * content. 17 removes every template with the mid as package DID. comType must be integer text
	 * when present.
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
		if (comTypeStr!=null){
			comType= Integer.parseInt(comTypeStr);
		}
		switch(type){
		case 14:
			String nodeUuid = component.getUuid();//获取表单节点uuid
			
			// Form data is deleted only when the node has at least one version.
			List<FormInfo> formVersions = this.getOperatorDao().getVersionListByNodeUuid(nodeUuid);
			if(formVersions!=null && formVersions.size()>0){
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
				// Falls back to the mid when no entity matches the full name; a miss on both
				// leaves nothing to delete.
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
			// No request is passed here, so the execution service is taken from the session held
			// by the session context holder.
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			service.getTemplateService().deletePkgTemplatesOfSameDID(mid);
			break;
		default:
			break;
		}
		

	}


	/**
	 * True only when catalog.xml exists and its first rootCatalog's parentUuid equals uuid.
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
	 * Drains the stream in 1 KB reads. On an IOException the bytes read so far are returned.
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


	/**
	 * Reads a document written by writePropListToXml. The root's type attribute, entityObject or
	 * queryObject, decides which fields are filled, and the root must carry that attribute.
	 */
	@SuppressWarnings("unchecked")
	public List<EntityProperty> parseUploadEntityXml(Document document) {
		List<EntityProperty> props=new ArrayList<EntityProperty>();
		Element root = document.getRootElement();
		String entityType=root.attribute("type").getValue();

		List<Element> properties = root.elements("property");
		props=getEntityObjectProperties(properties,entityType);

		return props;
	}


	private static List<EntityProperty> getEntityObjectProperties(List<Element> properties,String entityType) {
		List<EntityProperty> entityPropertyList = new ArrayList<EntityProperty>();
		EntityProperty entityProperty = null;
		for (Element prop : properties) {
			entityProperty = new EntityProperty();
			String proEntityUuid=null;
			String mid = prop.attributeValue("mid");
			String colName = prop.elementTextTrim("colName");
			// The check runs before any field is set, so such a property never reaches the result.
			if(CommonUtil.getCurPhase() == 4 && "mBizId".equals(mid) && "M_BIZ_ID".equals(colName)){
				continue;
			}
			String name = prop.elementTextTrim("name");
			String type = prop.elementTextTrim("type");
			if("13".equals(type)){//关联实体的关联实体UUID
				// Only type 13 properties keep relatedObject; for every other type it is ignored.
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
			// A missing or non-numeric type becomes 1.
			if (isInteger(type)) {
				entityProperty.setType(Integer.parseInt(type));
			} else {
				entityProperty.setType(1);
			}
			// isSystemCol and enabled are written for every type; a missing one keeps its default.
			String isSystemCol = prop.elementTextTrim("isSystemCol");
			String enabled = prop.elementTextTrim("enabled");
			if (isSystemCol != null) {
				entityProperty.setIsSystemCol(Boolean.parseBoolean(isSystemCol));
			}
			if (enabled != null) {
				entityProperty.setEnabled(Boolean.parseBoolean(enabled));
			}
			// Length, precision, uiType, the default value and the other flags are filled only for
			// entityObject.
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
			    entityProperty.setIsCol(isCol!=null ? Boolean.parseBoolean(isCol) : false);
			    entityProperty.setIsKey(isKey!=null ? Boolean.parseBoolean(isKey) : false);
			    entityProperty.setIsRequired(isRequired!=null ? Boolean.parseBoolean(isRequired) : false);
			}		    
			entityPropertyList.add(entityProperty);
		}
		return entityPropertyList;
	}


	/**
	 * Accepts only unsigned digit strings: 12 passes, while -3, 1.5 and blank fail. Digit strings
	 * beyond the int range pass here but make Integer.parseInt throw.
	 */
	private static boolean isInteger(String intStr) {
		if (intStr == null || intStr.trim().length() == 0)
			return false;
		else
			return intStr.matches("^[0-9]+$");
	}


	/**
	 * Copies rootCatalog's attributes onto the existing node and reattaches it under uuid.
	 * tenantId defaults to root, while index, subItems and comType keep their stored values.
	 */
	@SuppressWarnings("unchecked")
	private CatalogInfo updateCatalogModule(Document document,CatalogInfo catalogModule,String uuid){

		List<Element> sElements = document.selectNodes("//rootCatalog");

		String moduleName = sElements.get(0).attribute("name").getStringValue();
		String mid = sElements.get(0).attribute("mid").getStringValue();
		String moduleType = sElements.get(0).attribute("type").getStringValue();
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
		catalogModule.setCreatedUser(this.getCurUser());
		catalogModule.setTenantId(tenantId);
		catalogModule.setIsPublic(Integer.valueOf(isPublic));
		catalogModule.setPhase(Integer.valueOf(phase));
		catalogModule.setCreatedDate(new java.sql.Timestamp(new Date().getTime()));
		this.getOperatorDao().getSession().update(catalogModule);
		this.getOperatorDao().getSession().flush();
		return catalogModule;
	}


	/**
	 * Copies module.xml's first module element onto the existing module row under the given
	 * parent. Unlike updateCatalogModule, tenantId has no default here and must be present; index
	 * keeps its stored value.
	 */
	@SuppressWarnings("unchecked")
	private CatalogInfo updateModule(Document document,CatalogInfo catalogModule,String uuid){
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


	/**
	 * Matches this module's form elements to existing form nodes by mid; matched nodes are updated
	 * and the rest are created under the module. Elements are first deduplicated by node uuid, so
	 * the versions of one form yield one node.
	 */
	@SuppressWarnings("unchecked")
	private List<CatalogInfo> updateSubCatalogFormNodes(Document document,List<CatalogInfo> oldCatalogSubNodes,CatalogInfo cataModule){
		String catalogMid = cataModule.getMid();
		String uuid = cataModule.getUuid();
		// The module mid goes between single quotes in the XPath, so it must not contain one.
		List<Element> formElements = document.selectNodes("//module[@mid='"+catalogMid+"']/forms/form");
		Map<String,CatalogInfo> catalogForms = new HashMap<String,CatalogInfo>();
		for(CatalogInfo catalogFormInfo : oldCatalogSubNodes){
			if(catalogFormInfo.getType()==14){
				catalogForms.put(catalogFormInfo.getMid(), catalogFormInfo);
			}
		}
		Map<String,Element> formMap = new HashMap<String,Element>();

		for(Element form : formElements){
			String catalogFormUuid = form.attribute("uuid").getStringValue();
			if(!formMap.keySet().contains(catalogFormUuid)){
				formMap.put(catalogFormUuid, form);
			}
		}

		List<CatalogInfo> catalogFormList = new ArrayList<CatalogInfo>();
		// HashMap iteration order is unspecified, so the returned list need not follow module.xml;
		// callers match by mid, not by position.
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


	/**
	 * Same matching as for forms, applied to logic nodes (type 15): deduplicated by node uuid,
	 * matched by mid, then updated or created under the module.
	 */
	@SuppressWarnings("unchecked")
	private List<CatalogInfo> updateSubCatalogLogicNodes(Document moduleDoc,List<CatalogInfo> oldModuleSubNodes, CatalogInfo newCatalogModuleNode) {

		String uuid = newCatalogModuleNode.getUuid();

		String catalogMid = newCatalogModuleNode.getMid();
		List<Element> logicElements = moduleDoc.selectNodes("//module[@mid='"+catalogMid+"']/logics/logic");

		Map<String,CatalogInfo> catalogLogics = new HashMap<String,CatalogInfo>();
		for(CatalogInfo catalogLogicInfo : oldModuleSubNodes){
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


	/**
	 * Same matching, applied to entity nodes (type 16). The node type comes from nodeType, because
	 * an entity element's type attribute holds the entity row's type.
	 */
	@SuppressWarnings("unchecked")
	private List<CatalogInfo> updateSubCatalogEntityNodes(Document moduleDoc,List<CatalogInfo> oldModuleSubNodes, CatalogInfo newCatalogModuleNode) {
		String catalogMid = newCatalogModuleNode.getMid();
		List<Element> entityElements = moduleDoc.selectNodes("//module[@mid='"+catalogMid+"']/entities/entity");

		Map<String,CatalogInfo> catalogEntities = new HashMap<String,CatalogInfo>();
		for(CatalogInfo catalogEntityInfo : oldModuleSubNodes){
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
				// Only new nodes take subItems from the archive; existing nodes keep theirs.
				catalog.setSubItems(entityElement.attributeValue("subItems"));
				this.getOperatorDao().getSession().save(catalog);
				this.getOperatorDao().getSession().flush();
				catalogEntityList.add(catalog);
			}
		}
		return catalogEntityList;
	}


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
		// Flow elements carry no uuid, so they are deduplicated and matched by mid. comType,
		// isPublic and createdUser are not set on flow nodes.
		String catalogMid = newCatalogModuleNode.getMid();
		List<Element> flowElements = moduleDoc.selectNodes("//module[@mid='"
				+ catalogMid + "']/flows/flow");
		Map<String, CatalogInfo> catalogFlows = new HashMap<String, CatalogInfo>();
		// old catalog Node 讲流程节点存入map
		for (CatalogInfo catalogFlowInfo : oldModuleSubNodes) {
			if (catalogFlowInfo.getType() == 17)
				catalogFlows.put(catalogFlowInfo.getMid(), catalogFlowInfo);
		}

		Map<String, Element> flowMap = new HashMap<String, Element>();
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
				catalogFlow.setCreatedDate(new Timestamp(new Date().getTime()));
				catalogFlow.setMid(mid);
				catalogFlow.setParentUuid(parentUuid);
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
		// For each imported form row, replaces its security with the auth file for the same mid
		// and state. Old rows are removed, new scopes are saved, and each scope's sub items and
		// security rows are rebuilt. When several keys end with the same suffix, the last one
		// iterated wins.
		for (FormInfo formInfo : newFormInfoList) {
			String uuid = formInfo.getUuid();
			String mid = formInfo.getMid();
			// Must match the end of the export archive path, e.g. mid "m1" and state 2 give
			// ".../auth/m1_2_au.xml". Forms with no such document keep their existing security.
			String key = "/auth/" + mid + "_" + formInfo.getState() + "_au.xml";
			Document doc = null;
			for (Map.Entry<String, Document> secEntry : secMap.entrySet()) {
				if (secEntry.getKey().endsWith(key)) {
					doc = secEntry.getValue();
				}
			}
			if (doc != null) {
				// 旧form安全信息对象
				String formUuid = formInfo.getUuid();

				// 删除旧form授权信息
				getOperatorDao().deleteOldSecurity(formUuid);

				// 存储新的授权信息
				List<FormSecurityScope> saveScopeList = saveSecurity(formUuid,
						doc);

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
		// Existing content rows are indexed by form uuid; with several rows for one form, the last
		// one wins.
		Map<String, FormContent> contentMap = new HashMap<String, FormContent>();
		if (formContentList != null && formContentList.size() > 0) {
			for (FormContent formContent : formContentList) {
				String formInfoUuid = formContent.getFormUuid();
				contentMap.put(formInfoUuid, formContent);
			}
		}
		List<String> keyList = new ArrayList<String>();// form 主文件名

		// 读取form唯一标示及相对应的新form表单信息
		Map<String, byte[]> newMap = new HashMap<String, byte[]>();
		Iterator it = xmlMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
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
		// Example: a1_m1/form/f1_m2.xml gives file name f1_m2 and old uuid f1. The content goes
		// into the row stored for f1 if there is one, otherwise into a new row for the form mapped
		// from f1. Files whose uuid maps to no form are ignored.
		for (String key : keyList) {
			String fileName = key.substring(key.lastIndexOf("/") + 1,
					key.indexOf("."));
			String oldUuid = fileName.substring(0, fileName.indexOf("_"));
			FormContent oldFormContent = contentMap.get(oldUuid);
			byte[] content = newMap.get(key);
			FormInfo formInfo = map.get(oldUuid);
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
		// Builds the mapping document stored as an entity's own content: a hibernate-mapping1
		// root, a class element naming entity and table, an id block per key property, property
		// elements for the rest, then the enableXsd flags. With no properties, only the root and
		// class are written.
		Document document = DocumentHelper.createDocument();
		Element root = addRootElement(document);
		Map<Integer, String> dataTypeMap = getDataTypeMap();
		Element cls = addClassElement(root, entityInfo);
		if (newProp != null && newProp.size() > 0) {
			for (EntityProperty entityProperty : newProp) {
				if (entityProperty.getIsKey()) {
					addKeyElement(cls, entityProperty, dataTypeMap, entityInfo);
				}
			}
			addPropertyElement(cls, newProp, dataTypeMap);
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
		// Maps property type codes 1 to 9 to type names; any other code maps to null.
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
		// Writes non-key properties with name, column, length, type name and isDbColumn; a null
		// length prints as the text null.
		if (newProp != null && newProp.size() > 0) {
			// Key properties are skipped because addKeyElement already wrote them.
			for (int i = 0; i < newProp.size(); i++) {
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
		// Appends five enableXsd flags, all false, after the class element.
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
		// Pairs content i with form i, so the DAO must return one content per form, in formList
		// order. Names look like <folder>/form/<form uuid>_<form mid>.xml, and null contents are
		// skipped.
		Map<String, InputStream> formContentMap = new HashMap<String, InputStream>();
		if (formList != null && formList.size() > 0) {
			List<FormContent> formContentList = getOperatorDao()
					.getFormContentList(formList);
			if (formContentList != null && formContentList.size() > 0) {
				String catalogUuid = catalog.getUuid();
				String catalogMid = catalog.getMid();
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
		// Loads scopes, sub items and security rows for all forms in three queries, each run only
		// when the previous one found something. It then builds one authority document per form
		// from that form's share. A file is produced only for forms with security rows.
		List<String> formUuidList = new ArrayList<String>();
		Map<String, InputStream> formAuthMap = new HashMap<String, InputStream>();
		if (formList != null && formList.size() > 0) {
			for (FormInfo formInfo : formList) {
				formUuidList.add(formInfo.getUuid());
			}
		}
		
		// 获取授权范围列表
		List<FormSecurityScope> scopeItemList = null;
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
			// Security rows are queried for all scopes at once and split per form by form uuid
			// below.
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
						// Scopes are added first because addSecScopeSub and saveSecMsg look up the
						// scopeItem elements that addSecurityScope creates.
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
					// Example: folder a1_m1, form mid f9 and state 1 give a1_m1/auth/f9_1_au.xml,
					// the name updateSecurity and readSecurity parse.
					String fileName = uuid + "_" + mid + "/auth/"
							+ formInfo.getMid() + "_" + formInfo.getState()
							+ "_au.xml";
					InputStream authStream = null;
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
		// Names each content row after its entity and content type, for example
		// a1_m1/entitycontent/u1_e1_1.xml. Every returned row must belong to an entity in
		// entityInfoList, since the lookup result is dereferenced.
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
				if (entityUuid.equals(entityInfo.getUuid())) {
					// entity配置文件的二进制
					byte[] content = entityContentList.get(i).getContent();
					if (content != null) {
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
		// Writes nothing and returns null when either argument is null; otherwise writes the same
		// layout as addAuthRootElement.
		Element root = null;
		if (doc != null && formInfo != null) {
			root = doc.addElement("authority");
			root.addComment("表单授权配置文件 注释区");
			root.addAttribute("fid", formInfo.getMid());
			root.addElement("authScopeItems");
		}
		return root;
	}

	/**
	 * Creates the module node under uuid from module.xml's first module element and persists it
	 * through addCatalog. desc defaults to empty, tenantId defaults to root, and createdUser is
	 * the importing user.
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
	 * Nodes are created before rows so saveFormInfo can link each row to its node. Without form
	 * elements an empty map is returned.
	 */
	private Map<String, FormInfo>  saveFormCatalogAndFormInfo(CatalogInfo catalog,Document moduleDoc){
		Map<String, FormInfo> formInfoMap = new HashMap<String, FormInfo>();
		List<String> formMidList = new ArrayList<String>();
		List<Element> formList = moduleDoc.selectNodes("//module/forms/form");
		if(formList !=null && formList.size()>0){
			List<CatalogInfo> catalogFormList = saveCatalogForm(catalog,formList);
		    formInfoMap = saveFormInfo(formList,catalogFormList);
		}
		return formInfoMap;
	}

	
	/**
	 * Saves the logic nodes, then the logic rows, for every logic element.
	 */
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

	
	/**
	 * Saves entity nodes, then entity rows with their properties; an empty entities section
	 * returns an empty list.
	 */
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
 
	
	/**
	 * Saves one flow node per flow element; saveFlowXmlContent checks the definitions in later.
	 */
	private List<CatalogInfo> saveCatalogFlow(CatalogInfo catalog,Document moduleDoc){
		List<Element> flowList = moduleDoc.selectNodes("//module/flows/flow");
		List<String> flowMidList = new ArrayList<String>();
		if(flowList !=null || flowList.size()>0){
			for(Element flowInfo:flowList){
				flowMidList.add(flowInfo.attribute("mid").getValue());
			}
		}
        return saveFlow(catalog,flowList);
	}

	/**
	 * Creates one public flow node, type 17, per element under the module.
	 */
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
			flow.setType(17);
			// i is 0 when added, so the node index equals the archived index.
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
	 * Collects formInfoId from every form element in document order, duplicates included.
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
	 * Rows found by formInfoId are updated with the archived fields. Other forms get a new row
	 * with a random ftid, a version one above the DAO's maximum for the mid, and the node of the
	 * same mid. The result follows module.xml's form order, which getFormMap relies on.
	 */
	private List<FormInfo> updateFormInfo(Document moduleDoc,
			List<FormInfo> oldFormInfoList,
			List<CatalogInfo> newCatalogFormList, List<String> formInfoUuidList) {
		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		List<Element> formElements = moduleDoc
				.selectNodes("//module/forms/form");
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
				getOperatorDao().getSession().flush();

				formInfoList.add(formInfo);
			} else {
				//save
				FormInfo newForm = new FormInfo();

				newForm.setName(name);
				newForm.setMid(formMid);
				newForm.setFtid(UUID.randomUUID().toString());
				newForm.setTenantId(tenantId);
				newForm.setType(Integer.valueOf(type));
				newForm.setPhase(Integer.valueOf(phase));

				String maxVersion = getOperatorDao().getMaxVersion(
						formMid);
				// Example: a stored maximum of 3 gives version 4; the maximum must be integer
				// text.
				newForm.setVersion(Integer.valueOf(maxVersion) + 1);
				newForm.setState(Integer.valueOf(state));
				newForm.setCreatedUser(createdUser);

				for (CatalogInfo catalog : newCatalogFormList) {
					if (catalog.getMid().equals(formMid)) {
						newForm.setNodeUuid(catalog.getUuid());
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
	 * Pairs form element i with new row i; updateFormInfo returns exactly one row per element, in
	 * the same order.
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
		List<LogicInfo> logicInfoList = getOperatorDao().getLogicListByMids(
				midList);
		if (logicInfoList != null) {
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
	 * Collects each entity element's mid in document order.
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
	 * Entities found by mid are updated. For these, only properties whose mid is not stored yet
	 * are added; existing properties stay unchanged and none are deleted. New entities are saved
	 * with every archived property, indexed by position. Each new entity needs a property list in
	 * propertiesMap, since it is read without a check.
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
			String dsName = "workflowDS";
			String tableName="";
			String keyStrategy="";
			String cacheType="";
			if("1".equals(type)){
				tableName=entity.attribute("tableName").getStringValue();
				keyStrategy=entity.attribute("keyStrategy").getStringValue();
				cacheType=entity.attribute("cacheType").getStringValue();
			}
			
			EntityInfo entityInfo = map.get(formMid);
			//得到数据库中属性的列表，然后进行汇总，如果对表进行了变更
			List<EntityProperty> oldEntityPropertyList = this.getOperatorDao().getPropertiesByEntityId(entityInfo==null?entityUuid:entityInfo.getUuid()); 
			
			// Stored properties, found by the existing row's uuid or else by the archived
			// entityUuid, are indexed by property mid.
			Map<String,EntityProperty> oldEntityPropMap = new HashMap<String,EntityProperty>();
			if(oldEntityPropertyList != null && oldEntityPropertyList.size() >0){
				for(EntityProperty entityProperty:oldEntityPropertyList){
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
				entityInfo.setCreatedDate(new Timestamp(new Date().getTime()));
				// update
				getOperatorDao().getSession().update(entityInfo);
				getOperatorDao().getSession().flush();
				entityInfoList.add(entityInfo);
				//在更新实体信息的同时 更加实体信息对属性表进行更新
			    List<EntityProperty> properties = propertiesMap.get(formMid);
			    if(properties!=null && properties.size()>0){
				  for(int i=0 ;i<properties.size() ;i++){
					  EntityProperty property = properties.get(i);
					  String mid = property.getMid();
					  EntityProperty pro = oldEntityPropMap.get(mid);
					  // Only properties whose mid is not stored yet are added.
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
				newEntity.setEntity(entity.attributeValue("entity"));
				// save
				getOperatorDao().getSession().save(newEntity);
				getOperatorDao().getSession().flush();
				entityInfoList.add(newEntity);
				
				//在更新实体信息的同时 更加实体信息对属性表进行更新
				List<EntityProperty> properties = propertiesMap.get(formMid);
			    for(int i=0 ;i<properties.size() ;i++){
					  EntityProperty property = properties.get(i);				  
					  String mid = property.getMid();
					  EntityProperty pro = oldEntityPropMap.get(mid);
					   
						EntityProperty newPro=new EntityProperty();
						newPro.setEntityUuid(newEntity.getUuid());
						newPro.setMid(mid);
						newPro.setName(property.getName());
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
					    // A new entity numbers its properties from 0 in file order.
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
