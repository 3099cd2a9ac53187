package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.engine.foundation.domain.PkgTemplateKeyInfoVO;
import com.gallarel.form.admin.catalog.foundation.OperatorModuleDao;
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
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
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

@Service
@Transactional
public class OperatorModuleServiceImpl implements OperatorModuleService {
	private EntityPropertyService entityPropertyService;

	public OperatorModuleDao getModuleDao(){
		// The DAO is looked up by the name "OperatorDao" on every call rather than held in a
		// field.
		OperatorModuleDao operatorModuleDao=(OperatorModuleDao)MFormContext.getService("OperatorDao");
		return operatorModuleDao;
	}
	/**
	 * @desc 导出功能,目录导出
	 */
	
	@Override
	public boolean exportModule(String uuid,HttpServletRequest request,String exportType,HttpServletResponse response) {
		
		CatalogInfo catalogInfo = getModuleDao().getCatalogModuleInfo(uuid);
		Element root=null;
		Document document = null; 
		if(catalogInfo!=null){
			document = DocumentHelper.createDocument();
			root= this.addRootElement(document, catalogInfo);
		}
		
		
		List<CatalogInfo> subModuleCatalogInfoList = getModuleDao().getSubCatalogInfo(catalogInfo.getUuid());
		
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

			
			//同一目录下的子模块信息的获取
			for(int i=0;i < subModuleCatalogInfoList.size();i++){
				CatalogInfo subModule = subModuleCatalogInfoList.get(i);
				// Types 14, 15, 16 and 17 go to the form, logic, entity and flow buckets. Each
				// entry matches at most one type, and any other type is left out of the export.
				if(subModule.getType()==14){
					formMidList.add(subModule.getMid());
					formUuidList.add(subModule.getUuid());
					catalogFormList.add(subModule);
				}
				if(subModule.getType()==15){
					logicMidList.add(subModule.getMid());
					logicUuidList.add(subModule.getUuid());
					catalogLogicList.add(subModule);

				}
				if(subModule.getType()==16){
					entityMidList.add(subModule.getMid());
					entityUuidList.add(subModule.getUuid());
					catalogEntityList.add(subModule);

				}
				if(subModule.getType()==17){
					flowMidList.add(subModule.getMid());
					flowUuidList.add(subModule.getUuid());
					catalogFlowList.add(subModule);

				}
			}
			
			List<FormInfo> formList = null;
			List<LogicInfo> logicList = getLogicListByMids(logicMidList);
			List<EntityInfo> entityList = getEntityListByMids(entityMidList);
			String subCatalogMid = getModuleDao().getCurCatalogPath(catalogInfo.getParentUuid(), catalogInfo);
			List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
			if(entityList != null && entityList.size() > 0 ){
				for(EntityInfo entityInfo:entityList){
					// Only entities whose getEntity() text contains the current catalog path are
					// exported; this is a substring match, so an entity whose path merely contains
					// this one's is kept too. exportList does no such filtering.
					if(entityInfo.getEntity() != null && entityInfo.getEntity().contains(subCatalogMid)){
						entityInfoList.add(entityInfo);
					}
				}
			}
			
			Map<String,CatalogInfo> catalogSubModuleMap = new HashMap<String,CatalogInfo>();
			
			for(CatalogInfo catalog:catalogEntityList){
				// When two entity entries share a mid, the later one replaces the earlier in this
				// map.
				catalogSubModuleMap.put(catalog.getMid(), catalog);
			}
			
			List<CatalogInfo> catalogEntityInfoList = new ArrayList<CatalogInfo>();
			
			// Filtered entities are matched back to their catalog entries by mid. Entities without
			// a catalog entry are dropped from catalogEntityInfoList but stay in entityInfoList.
			for(EntityInfo entityInfo:entityInfoList){
				String mid = entityInfo.getMid();
				CatalogInfo entity = catalogSubModuleMap.get(mid);
				if(entity != null){
					catalogEntityInfoList.add(entity);
				}
			}
			
			// exportType must not be null here, because equals is called on it. "new" chooses
			// getNewFormListByMids; any other value chooses getFormListByMids.
			if(exportType.equals("new")){
				formList = this.getNewFormListByMids(formMidList);
			}else{
				formList = this.getFormListByMids(formMidList);
			}
			
			Map<String,List<FormInfo>> formsMap = new HashMap<String,List<FormInfo>>();
				
			formsMap = getFormsMap(catalogFormList);

			
			// Elements are appended under root in a fixed order: forms, logic, entities, flows.
			this.addNewFormElements(root, catalogFormList,formsMap,exportType);
			
			this.addLogicElements(root, logicList,catalogLogicList);
			
			this.addEntityElements(root, entityInfoList,catalogEntityInfoList);
			
			this.addFlowElements(root, catalogFlowList);
			
			ZipOutputStream zip = null;
			
			Map<String,InputStream> moduleXmlMap = new HashMap<String,InputStream>();
			
			InputStream moduleStream = null;
			try {
				// The document is turned into bytes here, so all elements must already be added
				// above. Later changes to root would not reach module.xml.
				moduleStream = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			moduleXmlMap.put("module.xml", moduleStream);
			
			Map<String, InputStream> formContentMap = null;
			formContentMap=getFormContenMap(catalogFormList,formsMap,exportType);
			Map<String,InputStream> formAuthMap=null;
			formAuthMap=getFormAuthMap(catalogFormList, formsMap, exportType);
			Map<String,InputStream> entityContentMap = null;
			entityContentMap = getEntityContentMap(entityInfoList);
			
			Map<String,InputStream> entityContentMap1 = new HashMap<String,InputStream>();
			for(EntityInfo entityInfo: entityInfoList){
				if(entityInfo.getType()==1){
					EntityContent xsdContentObj = getEntityByUuidAndType(entityInfo.getUuid(), 2);
					byte[] content = null;
					if(xsdContentObj != null){
						content = xsdContentObj.getContent();
					}
					if(content==null){						
						content = new byte[0];
					}
					String fileName = new StringBuilder("entitycontent/").append(
							entityInfo.getUuid()).append("_").append(
							entityInfo.getMid()).append(
							"_2").append(".xml").toString();
					InputStream inputStream = new ByteArrayInputStream(content);
					entityContentMap1.put(fileName, inputStream);
				}
			}
			
			Map<String,InputStream> entityPropertyMap = null;
			entityPropertyMap = getEntityPropertyMap(entityInfoList);
			
			Map<String,InputStream> flowContentMap = null;
			flowContentMap = getFlowEntityMap(catalogFlowList,request,exportType);
			
			// The order of this list sets the order of groups in the zip, with module.xml always
			// first. Within each HashMap the entry order is unspecified.
			List<Map<String,InputStream>> contentList = new ArrayList<Map<String,InputStream>>();
			contentList.add(moduleXmlMap);
			contentList.add(formContentMap);
			contentList.add(formAuthMap);
			contentList.add(entityContentMap);
			contentList.add(entityPropertyMap);
			contentList.add(flowContentMap);
			
			InputStream inputStream = null;
			String fileName = null;
			// A single 1 KB buffer is reused to copy every entry into the zip.
			byte [] content = new byte[1024];
			
			try {
				// The zip writes directly to the response body, so entries stream to the client as
				// they are copied.
				zip = new ZipOutputStream(response.getOutputStream());	
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			for(Map<String,InputStream> contentMap: contentList){
				Iterator it = contentMap.keySet().iterator();
				while(it.hasNext()) {
					fileName = (String) it.next();					
					try {
						inputStream = contentMap.get(fileName);
						// Every entry is placed under "module/". A form content key "x.xml"
						// becomes "module/x.xml".
						ZipEntry ze = new ZipEntry(new StringBuilder("module/").append(fileName).toString());
						zip.putNextEntry(ze);
						response.setContentType("text/octet-stream;charset=utf-8");
						// The download is named module.zip. URL-encoding this plain ASCII name
						// leaves it unchanged.
						response.setHeader("Content-Disposition","attachment;filename="+URLEncoder.encode("module.zip", "UTF-8"));
						int len;
						while((len=inputStream.read(content))!=-1){
							zip.write(content, 0, len);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			try {
				zip.close();
				// Both the normal path and the close failure return true, so failures appear only
				// as printed stack traces.
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}
	@Override
	public boolean exportList(List<String> uuids,HttpServletRequest request,String exportType,HttpServletResponse response) {
		
		Document document = DocumentHelper.createDocument();
		// A list export always gets a fresh root marked mode="list" and stamped with the current
		// time via Date.toString().
		Element root = document.addElement("module");
		root.addComment("导出内容");
		root.addAttribute("mode", "list");
		root.addAttribute("importDate", new Date().toString());
		
		List<CatalogInfo> subModuleCatalogInfoList = getModuleDao().getCatalogInfoByIds(uuids);
		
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
		
		
		//同一目录下的子模块信息的获取
		for(int i=0;i < subModuleCatalogInfoList.size();i++){
			CatalogInfo subModule = subModuleCatalogInfoList.get(i);
			if(subModule.getType()==14){
				formMidList.add(subModule.getMid());
				formUuidList.add(subModule.getUuid());
				catalogFormList.add(subModule);
			}
			if(subModule.getType()==15){
				logicMidList.add(subModule.getMid());
				logicUuidList.add(subModule.getUuid());
				catalogLogicList.add(subModule);
				
			}
			if(subModule.getType()==16){
				entityMidList.add(subModule.getMid());
				entityUuidList.add(subModule.getUuid());
				catalogEntityList.add(subModule);
				
			}
			if(subModule.getType()==17){
				flowMidList.add(subModule.getMid());
				flowUuidList.add(subModule.getUuid());
				catalogFlowList.add(subModule);
				
			}
		}
		
		List<FormInfo> formList = null;
		List<LogicInfo> logicList = getLogicListByMids(logicMidList);
		List<EntityInfo> entityList = getEntityListByMids(entityMidList);
		if(exportType.equals("new")){
			formList = this.getNewFormListByMids(formMidList);
		}else{
			formList = this.getFormListByMids(formMidList);
		}
		
		Map<String,List<FormInfo>> formsMap = new HashMap<String,List<FormInfo>>();
		
		formsMap = getFormsMap(catalogFormList);
		
		
		this.addNewFormElements(root, catalogFormList,formsMap,exportType);
		
		this.addLogicElements(root, logicList,catalogLogicList);
		
		// Unlike exportModule, all entities found by mid are exported without any catalog-path
		// filter.
		this.addEntityElements(root, entityList,catalogEntityList);
		
		this.addFlowElements(root, catalogFlowList);
		
		
		
		ZipOutputStream zip = null;
		
		Map<String,InputStream> moduleXmlMap = new HashMap<String,InputStream>();
		
		InputStream moduleStream = null;
		try {
			moduleStream = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		moduleXmlMap.put("module.xml", moduleStream);
		
		Map<String, InputStream> formContentMap = null;
		formContentMap=getFormContenMap(catalogFormList,formsMap,exportType);
		Map<String,InputStream> formAuthMap=null;
		formAuthMap=getFormAuthMap(catalogFormList, formsMap, exportType);
		Map<String,InputStream> entityContentMap = null;
		entityContentMap = getEntityContentMap(entityList);
		
		Map<String,InputStream> entityContentMap1 = new HashMap<String,InputStream>();
		if(entityList!=null&&entityList.size()>0){
			for(EntityInfo entityInfo: entityList){
				if(entityInfo.getType()==1){
					EntityContent xsdContentObj = getEntityByUuidAndType(entityInfo.getUuid(), 2);
					byte[] content = null;
					if(xsdContentObj != null){
						content = xsdContentObj.getContent();
					}
					if(content==null){						
						content = new byte[0];
					}
					String fileName = new StringBuilder("entitycontent/").append(
							entityInfo.getUuid()).append("_").append(
							entityInfo.getMid()).append(
							"_2").append(".xml").toString();
					InputStream inputStream = new ByteArrayInputStream(content);
					entityContentMap1.put(fileName, inputStream);
				}
			}
		}
		
		Map<String,InputStream> entityPropertyMap = null;
		entityPropertyMap = getEntityPropertyMap(entityList);
		
		Map<String,InputStream> flowContentMap = null;
		flowContentMap = getFlowEntityMap(catalogFlowList,request,exportType);
		
		List<Map<String,InputStream>> contentList = new ArrayList<Map<String,InputStream>>();
		contentList.add(moduleXmlMap);
		contentList.add(formContentMap);
		contentList.add(formAuthMap);
		contentList.add(entityContentMap);
		contentList.add(entityPropertyMap);
		contentList.add(flowContentMap);
		
		InputStream inputStream = null;
		String fileName = null;
		byte [] content = new byte[1024];
		
		try {
			zip = new ZipOutputStream(response.getOutputStream());	
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for(Map<String,InputStream> contentMap: contentList){
			Iterator it = contentMap.keySet().iterator();
			while(it.hasNext()) {
				fileName = (String) it.next();					
				try {
					inputStream = contentMap.get(fileName);
					ZipEntry ze = new ZipEntry(new StringBuilder("module/").append(fileName).toString());
					zip.putNextEntry(ze);
					response.setContentType("text/octet-stream;charset=utf-8");
					response.setHeader("Content-Disposition","attachment;filename="+URLEncoder.encode("module.zip", "UTF-8"));
					int len;
					while((len=inputStream.read(content))!=-1){
						zip.write(content, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	private Map<String, List<FormInfo>> getFormsMap(
			List<CatalogInfo> catalogFormList) {
		Map<String,List<FormInfo>> formInfoMap = new HashMap<String,List<FormInfo>>();
		if(catalogFormList!=null&&catalogFormList.size()>0){
			for(CatalogInfo catalogForm:catalogFormList){
				String catalogFormMid = catalogForm.getMid();
				String catalogFormUuid = catalogForm.getUuid();
				List<FormInfo> formInfoList = getModuleDao().getFormInfoListByMid(catalogFormMid);
				if(formInfoList!=null&&formInfoList.size()>0){
					// Keys are "<catalogUuid>_<mid>", e.g. "a1_f9". A null uuid becomes the text
					// "null". Catalog entries with no forms get no key.
					formInfoMap.put(new StringBuilder(String.valueOf(catalogFormUuid))
					.append("_").append(catalogFormMid).toString(), formInfoList);
				}
			}
		}
		if(formInfoMap!=null&&formInfoMap.size()>0){
			return formInfoMap;
		}else{			
			// Returns null rather than an empty map when no catalog entry has forms, so callers
			// must accept a null formsMap.
			return null;
		}
	}
	private EntityContent getEntityByUuidAndType(String uuid, int i) {
		EntityContent contentObj = getModuleDao().getEntityByUuidAndType(uuid, i);
		return contentObj;
	}

	
	private Map<String, InputStream> getFlowEntityMap(List<CatalogInfo> catalogFlowList,HttpServletRequest  request,String exportType) {
		List<InputStream> flowEntityList = new ArrayList<InputStream>();
		Map<String,InputStream>  flowContentMap = new HashMap<String,InputStream>();
		// catalogFlowList must not be null. An empty list returns an empty map.
		for(int i=0;i<catalogFlowList.size();i++){
			String pdid = catalogFlowList.get(i).getMid();
			// The execution service comes from the HTTP session attribute "ExecutionService", so
			// the request must belong to a session where it was stored.
			MFExecutionService service = (MFExecutionService)request.getSession().getAttribute("ExecutionService");
			// The filter selects non-template rows whose PACKAGE_DID equals the catalog entry's
			// mid. For mid d2 it reads " (IS_TEMPLATE=0 AND PACKAGE_DID='d2') ".
			String filter = new StringBuilder( " (IS_TEMPLATE=0 AND PACKAGE_DID='")
			.append(pdid).append("') ").toString();
			List<PkgTemplateKeyInfoVO> processTmpls = service.getTemplateService().queryPkgTemplates(filter,null);
			List<PkgTemplateKeyInfoVO> processTmplList = new ArrayList<PkgTemplateKeyInfoVO>();
			if(processTmpls!=null&&processTmpls.size()>0){
				if(exportType!=null&& "new".equals(exportType)){
					processTmplList.clear();
					for(PkgTemplateKeyInfoVO processTmpl:processTmpls){
						PublicationStatus status = processTmpl.getPublicationStatus();
						// For a "new" export only templates whose publication status value is 3
						// are written. Any other exportType, including null, exports every
						// template found.
						if(status.getValue()==3){
							processTmplList.add(processTmpl);
						}
					}
				}else{
					processTmplList.clear();
					processTmplList = processTmpls;
				}
				for(PkgTemplateKeyInfoVO processTmpl:processTmplList){
					String pkgTID = processTmpl.getPkgTid();
					// Templates with a null or blank package id are skipped.
					if(pkgTID!=null&&pkgTID.trim().length()>0){
						WorkflowPackage flowPkg = service.getTemplateService().getPkgTemplate(pkgTID);
						PublicationStatus status = processTmpl.getPublicationStatus();
						if(flowPkg!=null){
							// The template id is set on the loaded package before serialization,
							// so the XPDL written out carries pkgTID.
							flowPkg.setPkgTID(pkgTID);
							BasicXPDLSerializer serializer = new BasicXPDLSerializer();
							// The entry name encodes template id, catalog mid and publication
							// status. For pkgTid p7, mid d2 and status 3 it is "flow/p7_d2_3.xml".
							String fileName =  new StringBuilder("flow/").append(processTmpl.getPkgTid()).append("_")
							.append(catalogFlowList.get(i).getMid()).append("_").append(status.getValue()).append(".xml").toString();
							Document doc  = serializer.getDocument(flowPkg, "", "");
							InputStream inputStream = null;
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
		}
		return flowContentMap;
	}

	private Map<String, InputStream> getEntityPropertyMap(List<EntityInfo> entityInfoList) {
		Map<String,InputStream> entityPropertyMap = new HashMap<String,InputStream>();
		// The property service is fetched by name on each call and stored in the field before use.
		entityPropertyService = (EntityPropertyService)MFormContext.getService("entityPropertyService");
		if(entityInfoList!=null&&entityInfoList.size()>0){
			File fileDir = new File("module/entityproperty");
			fileDir.mkdirs();
			for(EntityInfo entityInfo:entityInfoList){
				String mid = entityInfo.getMid();
				String entityUuid = entityInfo.getUuid();
				String entityType = "";
				// Type 1 maps to "entityObject" and type 3 to "queryObject". Any other type is
				// written with an empty type name.
				if(entityInfo.getType() == 1){
					entityType = "entityObject";
				}
				if(entityInfo.getType() == 3){
					entityType =  "queryObject";
				}
				List<EntityProperty> properties = null;
				byte[] outputBytes = null; 
				if(entityUuid!=null){
					properties = entityPropertyService.getPropertiesByEntityId(entityUuid, false);
				}
				if(properties!=null){
					try {
						outputBytes = writePropListToXml(properties, entityType);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				InputStream inputStream = new ByteArrayInputStream(outputBytes);
				// The serialized properties are parsed back into a dom4j Document and written
				// again as UTF-8, so every property file goes through the same serializer as
				// module.xml.
				Document document = this.getDocument(inputStream);
				InputStream proInput = null;
				try {
					proInput = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Property files are keyed by mid alone. Entities sharing a mid overwrite each
				// other, and only the last one reaches the zip.
				String fileName = new StringBuilder("entityproperty/").append(mid).append(".xml").toString();
				entityPropertyMap.put(fileName, proInput);
			}
			return entityPropertyMap;
		}else{			
			// An empty or null entity list yields an empty map, not null, so the zip loop can
			// iterate it.
			return entityPropertyMap;
		}
	}
	
	
	
}
