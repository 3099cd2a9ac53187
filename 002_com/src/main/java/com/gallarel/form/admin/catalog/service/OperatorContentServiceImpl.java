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

/**
 * Exports catalog content: builds the catalog XML, collects module, form,
 * logic, entity, property and flow content, and packs it into a zip response.
 */
@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService{
	private EntityPropertyService entityPropertyService;
	
	/**
	 * The DAO is looked up from MFormContext on every call, not held in a field.
	 */
	public OperatorContentDao getOperatorDao() {
		OperatorContentDao operatorDao=(OperatorContentDao) MFormContext.getService("OperatorContentDao");
		return operatorDao;
	}
	@Override
	public void exportContentModelXml(String exportType,String uuid,HttpServletResponse response,HttpServletRequest request) {
		CatalogInfo rootCatalog = getOperatorDao().getRootCatalogByUuid(uuid);
		Document document = DocumentHelper.createDocument();
		Element root = addRootElement(rootCatalog, document);
		List<CatalogInfo> moduleList = new ArrayList<CatalogInfo>();
		addAllSubChildrenByCatalog(rootCatalog, root, moduleList);
		//保存构建好了的xml目录栏
		byte[] catalogXmlContent = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not reached in
			// practice.
			catalogXmlContent = document.asXML().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		InputStream catalogXml = new ByteArrayInputStream(catalogXmlContent);
		
		Map<String, InputStream> map = new HashMap<String, InputStream>();
		map.put("catalog.xml", catalogXml);
		List<Map<String,InputStream>> catalogList = new ArrayList<Map<String,InputStream>>();
		catalogList.add(map);
		
		List<List<Map<String,InputStream>>> allModuleContentList =new ArrayList<List<Map<String,InputStream>>>();
		//将目录栏xml信息添至集合中:目录栏xml信息对应一个map
		allModuleContentList.add(catalogList);
		
		
		//获取所有的模块内容
		if(moduleList!=null&&moduleList.size()>0){
			for (CatalogInfo moduleCatalog : moduleList) {
				List<Map<String,InputStream>> moudleXmlList= new ArrayList<Map<String,InputStream>>();
				String catalogUuid = moduleCatalog.getUuid();
				moudleXmlList = getModule(catalogUuid,request,exportType,response);
				//将所有模块的信息添至集合中
				allModuleContentList.add(moudleXmlList);
			}
		}
		// One 1024-byte buffer is reused for copying every entry.
		byte[] content=new byte[1024];
		ZipOutputStream zip=null;
		//遍历将所有的模块内容写到zip里去
		if(allModuleContentList!=null&&allModuleContentList.size()>0){
			try {
				zip=new ZipOutputStream(response.getOutputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Every map of every list is flattened into one zip. A null list, which getModule
			// returns for a module with no children, is skipped. Each key becomes one entry under
			// "catalog/".
			for (List<Map<String,InputStream>> moduleContentList : allModuleContentList) {
				if(moduleContentList!=null&&moduleContentList.size()>0){
					for (Map<String,InputStream> contentMap : moduleContentList) {
						Iterator<String> it=contentMap.keySet().iterator();
						while (it.hasNext()) {
							String fileName=it.next();
							try {
								//将模块内信息写入到zip
								InputStream inputStream = contentMap.get(fileName);
								// A duplicate entry name makes putNextEntry throw a ZipException.
								// It is caught below, so that stream's bytes are not written and
								// the loop goes on with the next file.
								ZipEntry ze = new ZipEntry("catalog/"+fileName);
								zip.putNextEntry(ze);
								// The headers are set again for each entry with the same values,
								// so repeated calls only overwrite them.
								response.setContentType("text/octet-stream;charset=utf-8");
								response.setHeader("Content-Disposition","attachment;filename="+URLEncoder.encode("catalog.zip", "UTF-8"));
								int len;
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
				// Closing writes the zip's central directory. Without it the archive cannot be
				// read.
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
			List<FormInfo> formList = null;
			//获取模块下的Logic内容
			List<LogicInfo> logicList = getLogicListByMids(logicMidList);
			//获取模块下的Entity内容,需要过滤掉非所选模块下的Entity数据
			List<EntityInfo> entityList = getEntityListByMids(entityMidList);
			//获取被选中模块的信息所在的位置路径
			String subCatalogMid = getOperatorDao().getCurCatalogPath(catalogInfo.getParentUuid(),catalogInfo);
			
			//存储过滤后的entity信息
			List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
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
			// Entity nodes are keyed by mid. If two nodes share a mid, the later one wins.
			Map<String, CatalogInfo> catalogSubModuleMap = new HashMap<String,CatalogInfo>();
			for (CatalogInfo catalog : catalogEntityList) {
				catalogSubModuleMap.put(catalog.getMid(), catalog);
			}
			//找出过滤后的entity对应的子节点
			List<CatalogInfo> catalogEntityInfoList = new ArrayList<CatalogInfo>();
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
		    // root is null only when the module lookup returned nothing.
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
				moduleStream = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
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
			// Only entities of type 1 get a content lookup of type 2. The result is named
			// "…/entitycontent/uuid_mid_2.xml".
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
			// The order of these maps is the order their entries are written to the zip, so
			// module.xml comes first. Entry order inside each map follows HashMap iteration and is
			// not fixed.
			List<Map<String,InputStream>> contentList = new ArrayList<Map<String,InputStream>>();
			contentList.add(moduleXmlMap);
			contentList.add(formContentMap);
			contentList.add(formAuthMap);
			contentList.add(entityContentMap);
			contentList.add(entityPropertyMap);
			contentList.add(flowContentMap);
			return contentList;
			
		}else{
			return null;
		}
	}
	/**
	 * Type 2 is the only content type requested through this method in this class.
	 */
	private EntityContent getEntityByUuidAndType(String uuid, int i) {
		EntityContent contentObj = getOperatorDao().getEntityByUuidAndType(uuid,i);
		return contentObj;
	}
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
				// The execution service comes from the HTTP session, so the export needs a session
				// in which "ExecutionService" has been set.
				MFExecutionService service =(MFExecutionService) request.getSession().getAttribute("ExecutionService");
				//获得流程所有版本，然后依次将所有版本的流程定义写出生成
				List<PkgTemplateKeyInfoVO> processTmpls = service.getTemplateService().queryPkgTemplates(filter, sortFilter);
				List<PkgTemplateKeyInfoVO> processTmplList = new ArrayList<PkgTemplateKeyInfoVO>();
				// With "new", only templates whose publication status value is 1 are kept.
				// Otherwise every version is kept, newest submission first by the sort filter.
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
					processTmplList.clear();
					processTmplList = processTmpls;
				}
				//获取每个真正流程的所有版本的流程定义信息
				if(processTmplList!=null&&processTmplList.size()>0){
					for (PkgTemplateKeyInfoVO processTmpl : processTmplList) {
						String pkgTID = processTmpl.getPkgTid();
						// Templates without a template id are skipped, because getPkgTemplate
						// needs one.
						if(pkgTID==null||pkgTID.trim().length()<=0){
							continue;
						}
						//获取流程定义并序列化为xml
						WorkflowPackage flowPkg = service.getTemplateService().getPkgTemplate(pkgTID);
						flowPkg.setPkgTID(pkgTID);
						BasicXPDLSerializer serializer = new BasicXPDLSerializer(); 
						String uuid = catalog.getUuid();
						String mid = catalog.getMid();
						// Flow files are named "uuid_mid/flow/tid_did_status.xml". Different
						// versions of one package differ in tid, so they do not overwrite each
						// other in the map.
						String fileName = uuid+"_"+mid+"/"+"flow"+"/"+processTmpl.getPkgTid()+"_"+processTmpl.getPkgDid()+"_"+processTmpl.getStatus()+".xml";
						Document doc = serializer.getDocument(flowPkg, "", "");
						InputStream inputStream = null;
						// When the serializer returns no document, the version gets no entry.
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
			return flowContentMap;
		}
		return flowContentMap;
	}
	/**
	 * Returns true if at least one template exists for the package id. A null or blank id returns
	 * false without a query.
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
	private Map<String, InputStream> getEntityPropertyMap(
			List<EntityInfo> entityInfoList, CatalogInfo catalog) {
		Map<String, InputStream> entityPropertyMap = new HashMap<String, InputStream>();
		// The property service is fetched on each call and stored in the field before the loop
		// uses it.
		entityPropertyService = (EntityPropertyService) MFormContext.getService("entityPropertyService");
		if(entityInfoList!=null&&entityInfoList.size()>0){
			for (EntityInfo entityInfo : entityInfoList) {
				String mid = entityInfo.getMid();
				String entityUuid = entityInfo.getUuid();
				// Only types 1 and 3 get a root name. Any other type is written with an empty one.
				String entityType = "";
				if(entityInfo.getType()==1){
					entityType="entityObject";
				}
				if(entityInfo.getType()==3){
					entityType="queryObject";
				}
				List<EntityProperty> properties = null;
				byte[] outputBytes = null;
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
				// The file name uses only the entity mid, so two entities with the same mid keep
				// only the last one's properties.
				String fileName = uuid+"_"+cataMid+"/"+"entityproperty"+"/"+mid+".xml";
				entityPropertyMap.put(fileName, proInput);
			}
			return entityPropertyMap;
		}else{
			return entityPropertyMap;
		}
	}
	/**
	 * Walks the tree depth first. Type 2 nodes are recorded as modules and not descended into.
	 * Type 1 nodes become sub-catalog elements and are recursed into. Other types are ignored.
	 * moduleList ends up in traversal order.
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
	private Element addModuleElement(CatalogInfo catalogInfo, Element cataElement) {
		Element ele = cataElement.addElement("module");
		ele.addAttribute("uuid", catalogInfo.getUuid());
		ele.addAttribute("mid", catalogInfo.getMid());
		ele.addAttribute("name", catalogInfo.getName());
		// Numeric fields are turned into attribute text by appending an empty string.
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
	
}
