/*
 * Moves catalog modules between systems as zip archives. The export methods read a catalog node
 * and its form, logic, entity and flow children through OperatorModuleDao and describe them in a
 * dom4j module.xml. They also gather each component's stored content as named input streams and
 * write every stream as a "module/<name>" entry into the HTTP response. The import methods read
 * such a zip back into maps keyed by entry name, then either replace (delete matching catalog
 * nodes and components and recreate them) or cover (update rows matched by mid or old uuid and
 * insert the rest). Catalog rows are written before form, logic and entity rows, and those before
 * contents and permissions, because the later steps use the uuids the earlier saves assign.
 */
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
import com.gallarel.api.identity.MFUser;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.servlet.FormPathContent;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.XPDLXMLException;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.UUID;
import java.util.zip.ZipInputStream;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.hibernate.Query;
import org.hibernate.Session;
import org.xml.sax.SAXException;

/**
 * Builds dom4j XML for catalog exports and for the form authority file, and parses incoming XML.
 * Every public method runs within a transaction.
 *
 * Spring service; public methods run in one transaction, so a runtime exception in any step rolls
 * back the deletes and inserts done before it.
 *
 * Every public method runs inside a Spring transaction, so the saves, updates and flushes below
 * commit or roll back together with the caller's import.
 */
@Service
@Transactional
@SuppressWarnings("unchecked")
public class OperatorModuleServiceImpl implements OperatorModuleService {
	/**
	 * Not injected: getEntityPropertyMap looks the service up by name and stores it here on every
	 * call. The field is therefore null until that method has run once, and it is shared by all
	 * callers of this singleton Spring service.
	 */
	private EntityPropertyService entityPropertyService;

	/**
	 * Looks the DAO up by the name "OperatorDao" on every call instead of caching it. Every query
	 * and delete in this class, and the Hibernate session used for its saves, updates and flushes,
	 * come from the object returned here.
	 */
	public OperatorModuleDao getModuleDao(){
		return (OperatorModuleDao)MFormContext.getService("OperatorDao");
	}
	/**
	 * @desc 导出功能,目录导出
	 */
	
	@Override
	public boolean exportModule(String uuid,HttpServletRequest request,String exportType,HttpServletResponse response) {
		
		// An unknown uuid is the only case that returns false, and it does so before anything is
		// written to the response.
		CatalogInfo catalogInfo = getModuleDao().getCatalogModuleInfo(uuid);
		Element root=null;
		Document document = null; 
		if(catalogInfo!=null){
			document = DocumentHelper.createDocument();
			// The descriptor root carries the module's own attributes, including the parent path
			// that isCurPath compares against the target folder on import.
			root= this.addRootElement(document, catalogInfo);
		}else{
			return false;
		}
		
		
		// Direct children of the module node. When there are none, the method returns true without
		// opening a zip, so the response body stays empty.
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
				// Each child is sorted by catalog type: 14 form, 15 logic, 16 entity, 17 flow. A
				// child of any other type lands in no list and is left out of the export. The
				// catalog lists keep the DAO's order, which the element builders below rely on
				// when they pair lists by position.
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
			// addLogicElements pairs logicList with catalogLogicList by position, so the DAO must
			// return one LogicInfo per logic node in the same order.
			List<LogicInfo> logicList = getLogicListByMids(logicMidList);
			// Besides loading, this turns phase 1 entities into phase 3 under tenant "root" on the
			// returned objects, and those values end up in the descriptor.
			List<EntityInfo> entityList = getEntityListByMids(entityMidList);
			// The module's path, used as a filter: an entity is kept only when its entity name
			// contains this string. For example, with a path value "a.b", an entity named
			// "a.b.Order" stays and one named "c.d.Item" is dropped even if it sits under the
			// module.
			String subCatalogMid = getModuleDao().getCurCatalogPath(catalogInfo.getParentUuid(), catalogInfo);
			List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
			if(entityList != null && entityList.size() > 0 ){
				for(EntityInfo entityInfo:entityList){
					if(entityInfo.getEntity() != null && entityInfo.getEntity().contains(subCatalogMid)){
						entityInfoList.add(entityInfo);
					}
				}
			}
			
			// Indexes the entity catalog nodes by mid so that each kept entity can be matched back
			// to its node.
			Map<String,CatalogInfo> catalogSubModuleMap = new HashMap<String,CatalogInfo>();
			
			for(CatalogInfo catalog:catalogEntityList){
				catalogSubModuleMap.put(catalog.getMid(), catalog);
			}
			
			List<CatalogInfo> catalogEntityInfoList = new ArrayList<CatalogInfo>();
			
			// Built in the order of entityInfoList, so position i in both lists names the same
			// entity when addEntityElements pairs them. An entity whose mid has no catalog node
			// adds nothing here.
			for(EntityInfo entityInfo:entityInfoList){
				String mid = entityInfo.getMid();
				CatalogInfo entity = catalogSubModuleMap.get(mid);
				if(entity != null){
					catalogEntityInfoList.add(entity);
				}
			}
			
			if(exportType.equals("new")){
				formList = this.getNewFormListByMids(formMidList);
			}else{
				formList = this.getFormListByMids(formMidList);
			}
			
			Map<String,List<FormInfo>> formsMap = new HashMap<String,List<FormInfo>>();
				
			// Keys are "<catalog uuid>_<mid>" and values are every FormInfo row stored for that
			// mid. The result is null rather than empty when no form has rows, and every consumer
			// below checks for that.
			formsMap = getFormsMap(catalogFormList);

			
			// Each builder adds its container element even when its list is empty. The importer
			// reads these sections by XPath, so their order inside the descriptor does not matter.
			this.addNewFormElements(root, catalogFormList,formsMap,exportType);
			
			this.addLogicElements(root, logicList,catalogLogicList);
			
			this.addEntityElements(root, entityInfoList,catalogEntityInfoList);
			
			this.addFlowElements(root, catalogFlowList);
			
			ZipOutputStream zip = null;
			
			Map<String,InputStream> moduleXmlMap = new HashMap<String,InputStream>();
			
			InputStream moduleStream = null;
			try {
				// Serialised only after all four sections have been added, and encoded as UTF-8.
				moduleStream = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			moduleXmlMap.put("module.xml", moduleStream);
			
			Map<String, InputStream> formContentMap = null;
			// Form XML streams keyed "form/<form uuid>_<mid>.xml", one per version or only the
			// latest version, depending on exportType.
			formContentMap=getFormContenMap(catalogFormList,formsMap,exportType);
			Map<String,InputStream> formAuthMap=null;
			// Authority files keyed "auth/<mid>_<state>_au.xml". Forms without stored permissions
			// get no entry.
			formAuthMap=getFormAuthMap(catalogFormList, formsMap, exportType);
			Map<String,InputStream> entityContentMap = null;
			// Content rows for the kept entities, with store-type-2 entities read from files on
			// disk instead.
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
					String fileName = "entitycontent/" +
							entityInfo.getUuid() + "_" +
							entityInfo.getMid() +
							"_2" + ".xml";
					InputStream inputStream = new ByteArrayInputStream(content);
					entityContentMap1.put(fileName, inputStream);
				}
			}
			
			Map<String,InputStream> entityPropertyMap = null;
			// One property description per kept entity, keyed "entityproperty/<mid>.xml".
			entityPropertyMap = getEntityPropertyMap(entityInfoList);
			
			Map<String,InputStream> flowContentMap = null;
			// XPDL documents of the flow templates, fetched through the execution service stored
			// in the request's HTTP session.
			flowContentMap = getFlowEntityMap(catalogFlowList,request,exportType);
			
			// The maps become zip entries in this order, with module.xml first. The importers
			// collect every entry before acting, so they do not depend on this order.
			List<Map<String,InputStream>> contentList = new ArrayList<Map<String,InputStream>>();
			contentList.add(moduleXmlMap);
			contentList.add(formContentMap);
			contentList.add(formAuthMap);
			contentList.add(entityContentMap);
			contentList.add(entityPropertyMap);
			contentList.add(flowContentMap);
			
			InputStream inputStream = null;
			String fileName = null;
			// One 1 KB buffer, reused for copying every entry.
			byte [] content = new byte[1024];
			
			try {
				zip = new ZipOutputStream(response.getOutputStream());	
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// HashMap iteration makes the entry order within each map unspecified.
			for(Map<String,InputStream> contentMap: contentList){
				Iterator it = contentMap.keySet().iterator();
				while(it.hasNext()) {
					fileName = (String) it.next();					
					try {
						inputStream = contentMap.get(fileName);
						// Every entry name gets the "module/" prefix. That is why import-side keys
						// look like "module/form/..." and why updateSecurity builds
						// "module/auth/..." keys.
						ZipEntry ze = new ZipEntry("module/" + fileName);
						zip.putNextEntry(ze);
						// These headers are set again for every entry. Under the servlet API, only
						// calls made before the response is committed take effect.
						response.setContentType("text/octet-stream;charset=utf-8");
						response.setHeader("Content-Disposition","attachment;filename="+URLEncoder.encode("module.zip", "UTF-8"));
						int len;
						// Copies until read returns -1, writing only the len bytes actually read
						// into the shared buffer.
						while((len=inputStream.read(content))!=-1){
							zip.write(content, 0, len);
						}
						// Each stream is closed as soon as it is copied, which also releases the
						// file handles of entries read from disk.
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			try {
				// Closing the zip writes its central directory and closes the response stream. The
				// method reports true whether or not this succeeds.
				zip.close();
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
		
		// List exports carry only mode and importDate on the root, with no moduleId, path or other
		// module attributes. importList never reads root attributes, so it accepts this layout.
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("module");
		root.addComment("导出内容");
		root.addAttribute("mode", "list");
		root.addAttribute("importDate", new Date().toString());
		
		// Loads exactly the chosen catalog nodes rather than one module's children, so nodes from
		// different folders can be exported together.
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
			// Same bucketing as exportModule: 14 form, 15 logic, 16 entity, 17 flow, and other
			// types are dropped.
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
		// Unlike exportModule there is no path filter here, so every selected entity is exported.
		List<EntityInfo> entityList = getEntityListByMids(entityMidList);
		if(exportType.equals("new")){
			formList = this.getNewFormListByMids(formMidList);
		}else{
			formList = this.getFormListByMids(formMidList);
		}
		
		Map<String,List<FormInfo>> formsMap = new HashMap<String,List<FormInfo>>();
		
		// Same "<uuid>_<mid>" keyed map as in exportModule, or null when no selected form has
		// stored rows.
		formsMap = getFormsMap(catalogFormList);
		
		
		this.addNewFormElements(root, catalogFormList,formsMap,exportType);
		
		this.addLogicElements(root, logicList,catalogLogicList);
		
		// Pairs entityList with catalogEntityList by position, so the DAO must return entities in
		// the same order as the selected entity nodes.
		this.addEntityElements(root, entityList,catalogEntityList);
		
		this.addFlowElements(root, catalogFlowList);
		
		
		
		ZipOutputStream zip = null;
		
		Map<String,InputStream> moduleXmlMap = new HashMap<String,InputStream>();
		
		InputStream moduleStream = null;
		try {
			// Serialised after all sections have been added, as UTF-8.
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
		// Content is collected for every selected entity, including files on disk for store type
		// 2.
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
					String fileName = "entitycontent/" +
							entityInfo.getUuid() + "_" +
							entityInfo.getMid() +
							"_2" + ".xml";
					InputStream inputStream = new ByteArrayInputStream(content);
					entityContentMap1.put(fileName, inputStream);
				}
			}
		}
		
		Map<String,InputStream> entityPropertyMap = null;
		entityPropertyMap = getEntityPropertyMap(entityList);
		
		Map<String,InputStream> flowContentMap = null;
		flowContentMap = getFlowEntityMap(catalogFlowList,request,exportType);
		
		// Same entry order as exportModule, with module.xml first.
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
			// Entries are streamed straight into the servlet response as they are copied; nothing
			// is buffered as a whole archive.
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
					// Same "module/" prefix as exportModule, so both export kinds share one entry
					// layout that importModule and importList parse alike.
					ZipEntry ze = new ZipEntry("module/" + fileName);
					zip.putNextEntry(ze);
					response.setContentType("text/octet-stream;charset=utf-8");
					response.setHeader("Content-Disposition","attachment;filename="+URLEncoder.encode("module.zip", "UTF-8"));
					int len;
					while((len=inputStream.read(content))!=-1){
						zip.write(content, 0, len);
					}
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			// Closing finishes the archive. The result is true in every case.
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	/**
	 * Groups the stored versions of each form node. For example, node uuid "u1" with mid "f1" and
	 * two FormInfo rows gives the entry "u1_f1" holding both rows. Nodes without rows get no key,
	 * and an all-empty result is returned as null.
	 */
	private Map<String, List<FormInfo>> getFormsMap(
			List<CatalogInfo> catalogFormList) {
		Map<String,List<FormInfo>> formInfoMap = new HashMap<String,List<FormInfo>>();
		if(catalogFormList!=null&&catalogFormList.size()>0){
			for(CatalogInfo catalogForm:catalogFormList){
				String catalogFormMid = catalogForm.getMid();
				String catalogFormUuid = catalogForm.getUuid();
				List<FormInfo> formInfoList = getModuleDao().getFormInfoListByMid(catalogFormMid);
				if(formInfoList!=null&&formInfoList.size()>0){
					formInfoMap.put(catalogFormUuid + "_" + catalogFormMid, formInfoList);
				}
			}
		}
		if(formInfoMap!=null&&formInfoMap.size()>0){
			return formInfoMap;
		}else{			
			return null;
		}
	}
	/**
	 * The int is the content type passed to the DAO, for example 2 for the XSD row exportModule
	 * looks up.
	 */
	private EntityContent getEntityByUuidAndType(String uuid, int i) {
		return getModuleDao().getEntityByUuidAndType(uuid, i);
	}

	
	/**
	 * For each flow node, its mid is used as the package DID to query templates. Each chosen
	 * template is serialised to XPDL and stored as "flow/<pkgTid>_<mid>_<status>.xml".
	 * saveFlowXmlContent later splits the name on "_", so "T1_P1_3" gives template id, DID and
	 * status.
	 */
	private Map<String, InputStream> getFlowEntityMap(List<CatalogInfo> catalogFlowList,HttpServletRequest  request,String exportType) {
		List<InputStream> flowEntityList = new ArrayList<InputStream>();
		Map<String,InputStream>  flowContentMap = new HashMap<String,InputStream>();
		for(int i=0;i<catalogFlowList.size();i++){
			String pdid = catalogFlowList.get(i).getMid();
			// Read from the HTTP session on every pass. The service must have been stored there
			// under "ExecutionService" before export.
			MFExecutionService service = (MFExecutionService)request.getSession().getAttribute("ExecutionService");
			// Selects rows that are not templates and belong to this DID; the DID is inserted into
			// the filter text as given.
			String filter = " (IS_TEMPLATE=0 AND PACKAGE_DID='"
			+ pdid + "') ";
			List<PkgTemplateKeyInfoVO> processTmpls = service.getTemplateService().queryPkgTemplates(filter,null);
			List<PkgTemplateKeyInfoVO> processTmplList = new ArrayList<PkgTemplateKeyInfoVO>();
			if(processTmpls!=null&&processTmpls.size()>0){
				// A "new" export keeps only templates whose publication status value is 3, the
				// value saveFlowXmlContent maps back to "RELEASED". Any other exportType exports
				// every template returned.
				if(exportType!=null&& "new".equals(exportType)){
					processTmplList.clear();
					for(PkgTemplateKeyInfoVO processTmpl:processTmpls){
						PublicationStatus status = processTmpl.getPublicationStatus();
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
					// Templates with a blank pkgTid are skipped, and so are those the template
					// service cannot load.
					if(pkgTID!=null&&pkgTID.trim().length()>0){
						WorkflowPackage flowPkg = service.getTemplateService().getPkgTemplate(pkgTID);
						PublicationStatus status = processTmpl.getPublicationStatus();
						if(flowPkg!=null){
							// The id is set on the loaded package before it is serialised.
							flowPkg.setPkgTID(pkgTID);
							BasicXPDLSerializer serializer = new BasicXPDLSerializer();
							// The status value goes into the name so that import can restore the
							// publication status.
							String fileName =  "flow/" + processTmpl.getPkgTid() + "_"
							+ catalogFlowList.get(i).getMid() + "_" + status.getValue() + ".xml";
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

	/**
	 * Builds one property XML per entity. The properties are written by writePropListToXml, parsed
	 * back with getDocument and serialised again with asXML. Entity type 1 is written as
	 * "entityObject", type 3 as "queryObject", and any other type with an empty type, which
	 * parseUploadEntityXml treats as neither.
	 */
	private Map<String, InputStream> getEntityPropertyMap(List<EntityInfo> entityInfoList) {
		Map<String,InputStream> entityPropertyMap = new HashMap<String,InputStream>();
		// Stored in the shared field, so the latest lookup is what every caller sees.
		entityPropertyService = (EntityPropertyService)MFormContext.getService("entityPropertyService");
		if(entityInfoList!=null&&entityInfoList.size()>0){
			File fileDir = new File("module/entityproperty");
			fileDir.mkdirs();
			for(EntityInfo entityInfo:entityInfoList){
				String mid = entityInfo.getMid();
				String entityUuid = entityInfo.getUuid();
				String entityType = "";
				if(entityInfo.getType() == 1){
					entityType = "entityObject";
				}
				if(entityInfo.getType() == 3){
					entityType =  "queryObject";
				}
				List<EntityProperty> properties = null;
				byte[] outputBytes = null; 
				if(entityUuid!=null){
					// The false flag is passed to the property service unchanged.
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
				// A round trip through the parser, so the stream handed to the zip is the dom4j
				// serialisation of the pretty-printed bytes.
				Document document = this.getDocument(inputStream);
				InputStream proInput = null;
				try {
					proInput = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Keyed by mid only. The importers cut the file name at its first "." to get the
				// mid back as the propertiesMap key.
				String fileName = "entityproperty/" + mid + ".xml";
				entityPropertyMap.put(fileName, proInput);
			}
			return entityPropertyMap;
		}else{			
			return entityPropertyMap;
		}
	}


	// 收集实体内容, 按导出文件名存放对应的输入流
	private Map<String, InputStream> getEntityContentMap(List<EntityInfo> entityInfoList) {

		// Keyed "<entity uuid>_<content type>", so a later row or file with the same pair replaces
		// an earlier one.
		Map<String, EntityContent> contentMap = new HashMap<String, EntityContent>();
		List<EntityContent> entityContentList = getModuleDao().getEntityContentList(entityInfoList);
		if (entityContentList != null && entityContentList.size() > 0) {

			for (EntityContent entityContent : entityContentList) {
				String entityInfoUuid = entityContent.getEntityUuid();
				int type = entityContent.getType();
				contentMap.put(entityInfoUuid + "_" + type, entityContent);
			}
		}
		if (null != entityInfoList && entityInfoList.size() > 0) {
			for (EntityInfo entityInfo : entityInfoList) {
				// Store type 2 entities keep their content on disk. "<path>.ds" becomes content
				// type 1, "<path>.xml" type 2 and "<path>_mybatis.xml" type 3, each replacing any
				// database row under the same key.
				if (Integer.valueOf(2).equals(entityInfo.getStoreType())) {
					// The base path is resolved from the entity uuid and converted to a file
					// location for the ENTITY kind; the three suffixes are then appended to it.
					String entityFromPath = FormPathContent.getInstance().getEntityFromPath(entityInfo.getUuid());
					String entityToUrl = FormPathContent.entityToUrl(entityFromPath, FormPathContent.ENTITY);
					File fileXml = new File(entityToUrl + ".xml");
					File fileDs = new File(entityToUrl + ".ds");
					File fileMybatis = new File(entityToUrl + "_mybatis.xml");
					if (fileXml.exists()) {
						// try-with-resources closes the file. Any failure is printed, and that
						// content type keeps whatever the database gave it.
						try (FileInputStream fileInput = new FileInputStream(fileXml)) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte buffer[] = new byte[4096];  
							int n = 0;
							while ((n = fileInput.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(2);
							contentMap.put(entityInfo.getUuid() + "_" + 2, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (fileDs.exists()) {
						try (FileInputStream fileInput = new FileInputStream(fileDs)) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte buffer[] = new byte[4096];  
							int n = 0;
							while ((n = fileInput.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(1);
							contentMap.put(entityInfo.getUuid() + "_" + 1, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (fileMybatis.exists()) {
						try (FileInputStream fileInput = new FileInputStream(fileMybatis)) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte buffer[] = new byte[4096];  
							int n = 0;
							while ((n = fileInput.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(3);
							contentMap.put(entityInfo.getUuid() + "_" + 3, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		Map<String,EntityInfo> entityInfoMap=new HashMap<String, EntityInfo>();
		Map<String, InputStream> entityContentMap = new HashMap<String, InputStream>();
		if (entityInfoList != null && entityInfoList.size() > 0) {
			for(EntityInfo entityInfo : entityInfoList){
				entityInfoMap.put(entityInfo.getUuid(), entityInfo);
			}
			// Chooses the content types written for each entity type. Type 1 exports content types
			// 1 and 2, and type 2 exports 3 and 2, each pair only when both exist. Type 3 exports
			// type 2 alone. For uuid "e1", mid "Order" and entity type 1, the names are
			// entitycontent/e1_Order_1.xml and e1_Order_2.xml.
			for (int i = 0; i < entityInfoList.size(); i++) {
				String uuid=entityInfoList.get(i).getUuid();
				String mid=entityInfoList.get(i).getMid();
				int type=entityInfoList.get(i).getType();
				// Any other entity type produces no content entry.
				switch (type) {
					case 1:
						EntityContent content1 = contentMap.get(uuid + "_" + 1);
						EntityContent content2 = contentMap.get(uuid + "_" + 2);
						if (content1 != null && content2 != null) {
							byte[] cont1 = content1.getContent();
							byte[] cont2 = content2.getContent();
							String fileName1 = "entitycontent/" + uuid + "_" + mid + "_" + content1.getType() + ".xml";
							String fileName2 = "entitycontent/" + uuid + "_" + mid + "_" + content2.getType() + ".xml";
							InputStream inputStream1 = new ByteArrayInputStream(cont1);
							entityContentMap.put(fileName1, inputStream1);
							InputStream inputStream2 = new ByteArrayInputStream(cont2);
							entityContentMap.put(fileName2, inputStream2);
						}
						break;
					case 2:
						EntityContent qContent3 = contentMap.get(uuid + "_" + 3);
						EntityContent qContent2 = contentMap.get(uuid + "_" + 2);
						if (qContent2 != null && qContent3 != null) {
							byte[] qCont3 = qContent3.getContent();
							byte[] qCont2 = qContent2.getContent();
							String qFileName3 = "entitycontent/" + uuid + "_" + mid + "_" + qContent3.getType() + ".xml";
							String qFileName2 = "entitycontent/" + uuid + "_" + mid + "_" + qContent2.getType() + ".xml";
							InputStream qInputStream3 = new ByteArrayInputStream(qCont3);
							entityContentMap.put(qFileName3, qInputStream3);
							InputStream qInputStream2 = new ByteArrayInputStream(qCont2);
							entityContentMap.put(qFileName2, qInputStream2);
						}
						break;
					case 3:
						EntityContent bContent2 = contentMap.get(uuid + "_" + 2);
						if (bContent2 != null) {
							byte[] bCont2 = bContent2.getContent();
							String bFileName2 = "entitycontent/" + uuid + "_" + mid + "_" + bContent2.getType() + ".xml";
							InputStream bInputStream2 = new ByteArrayInputStream(bCont2);
							entityContentMap.put(bFileName2, bInputStream2);
						}
						break;
				}
			}
		}

		return entityContentMap;
	}

	/**
	 * 描述权限配置xml文件的内容
	 * @param catalogFormList
	 * @param formsMap
	 * @return
	 */
	private Map<String, InputStream> getFormAuthMap(List<CatalogInfo> catalogFormList, Map<String, List<FormInfo>> formsMap, String exportType) {
		//存放所有表单的uuid 
		List<String> formUuidList=new ArrayList<String>();
		// For each form node, picks the versions to export and loads their permission scopes,
		// scope items and security rows through the DAO. It then writes one authority XML per
		// version that has security rows. Store-type-2 forms copy their authority file from disk
		// instead.
		Map<String, InputStream> formAuthMap = new HashMap<String, InputStream>();
		List<FormInfo> formList =new ArrayList<FormInfo>();
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				// Same "<uuid>_<mid>" key that getFormsMap used to group the versions.
				String uuid_mid=catalogForm.getUuid()+"_"+catalogForm.getMid();
				List<FormInfo> formsList=null;
				if (formsMap != null && formsMap.size() > 0) {
					formsList = formsMap.get(uuid_mid);
					if(formsList!=null && formsList.size()>0){
						// Anything but "new" exports every version. "new" exports only the version
						// getLastNewFormInfo picks, and a node with no such version contributes no
						// uuid.
						if (exportType == null || !"new".equals(exportType)) {
							for(FormInfo formInfo : formsList){
								// formUuidList is declared outside the node loop and keeps
								// growing, so each pass queries scopes for the forms of every node
								// handled so far.
								formUuidList.add(formInfo.getUuid());
							}
							formList.clear();
							formList = formsList;
						}else{
							FormInfo lastNewForm = getLastNewFormInfo(formsList);
							if(lastNewForm!=null){
								formUuidList.add(lastNewForm.getUuid());
								formList.clear();
								formList.add(lastNewForm);
							}
						}
					}
					
					// 这个list 是FormSecurityScope
					List<FormSecurityScope> scopeItemList=null;
					// 根据表单uuid去配置权限表中找到的所有配置过权限的数据
					if (formUuidList != null && formUuidList.size() > 0) {
						// The three queries form a chain: scopes for the form uuids, items for
						// those scopes, then security rows. Each runs only when the step before it
						// found something.
						scopeItemList = getModuleDao().getSecScopeItemList(formUuidList);
					}
					// 这个是范围明细表
					List<FormSecurityScopeItem> subScopeItemList=null;
					if (scopeItemList != null && scopeItemList.size() > 0) {
						subScopeItemList = getModuleDao().getSecSubScopeItemList(scopeItemList);
					}

					// 这个是权限消息表
					List<FormSecurity> securityList=null;
					if(subScopeItemList!=null && subScopeItemList.size()>0){
						// The security query is keyed by the scopes, even though it runs only when
						// scope items exist.
						securityList= getModuleDao().getSecurityList(scopeItemList);
					}
										//构造 xml字典 正式开始构造
					if (formList != null && formList.size() > 0) {
						for (FormInfo formInfo : formList) {
							// Forms with store type 2 take their auth file straight from disk. If
							// the file is missing, no entry is added.
							if(Integer.valueOf(2).equals(formInfo.getStoreType())){
								// Here the resolved form path is opened as it is, without the
								// ".xml" suffix that getFormContenMap appends for the content
								// file.
								String entityFromPath = FormPathContent.getInstance().getEntityFromPath(formInfo.getUuid());
								String entityToUrl = FormPathContent.entityToUrl(entityFromPath, FormPathContent.FORM);
								InputStream input=null;
								try {
									input = new FileInputStream(entityToUrl);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								// Same name as for database-stored forms; for mid "f1" in state 1
								// it is "auth/f1_1_au.xml". The importer recognises the file by
								// its "_au.xml" suffix and takes the mid from the text before the
								// first "_".
								String fileName = "auth/"+ formInfo.getMid() + "_" + formInfo.getState() + "_au.xml";
								if(input!=null){
									formAuthMap.put(fileName, input);
								}
							}else{
								// A fresh document per version, rooted at "authority" and holding
								// an empty authScopeItems container.
								Document doc = DocumentHelper.createDocument();
								addRootElement(doc, formInfo);
								String formUuid = formInfo.getUuid();
								// Without any scopes the whole block is skipped, so the version
								// gets no authority entry.
								if(scopeItemList!=null && scopeItemList.size()>0){
									List<FormSecurityScope> formScopeList = new ArrayList<FormSecurityScope>();
									List<String> scopeUuidList = new ArrayList<String>();
									// Keeps the scopes that belong to this version and remembers
									// their uuids, which filter the items below.
									for(FormSecurityScope scope : scopeItemList){
										if (formUuid.equals(scope.getFormUuid())) {
											formScopeList.add(scope);
											scopeUuidList.add(scope.getUuid());
										}
									}
								List<FormSecurityScopeItem> formScopeItemList = new ArrayList<FormSecurityScopeItem>();
								if(subScopeItemList!=null && subScopeItemList.size()>0){
									for(FormSecurityScopeItem scopeItem : subScopeItemList){
										if(scopeUuidList.contains(scopeItem.getScopeUuid())){
											formScopeItemList.add(scopeItem);
										}
									}
								}
									// Security rows are filtered by form uuid, not by scope;
									// saveSecMsg sorts them into scopes afterwards.
									List<FormSecurity> formSecList = new ArrayList<FormSecurity>();
									if(securityList!=null && securityList.size()>0){
										for(FormSecurity security : securityList){
											if(formUuid.equals(security.getFormUuid())){
												formSecList.add(security);
											}
										}
									}
									// Scopes go in before items and authorisations because
									// addSecScopeSub and saveSecMsg find each scopeItem element by
									// its uuid attribute.
									if (formSecList != null && formSecList.size() > 0) {
										for(FormSecurityScope formScope : formScopeList){
											addSecurityScope(formScope, doc);
										}
										addSecScopeSub(formScopeItemList, doc);
										for(FormSecurityScope formScope : formScopeList){
											saveSecMsg(formSecList, formScope.getUuid(), doc);
										}
									}
									String fileName = "auth/"+ formInfo.getMid() + "_" + formInfo.getState() + "_au.xml";
									InputStream authStream=null;
									// Only versions that have security rows get an entry;
									// otherwise the document built above is discarded.
									if(formSecList!=null && formSecList.size()>0){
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
					}				}
			}
		}
		return formAuthMap;
	}


	/**
	 * 描述各个表单内容的xml文件的内容
	 * @param catalogFormList
	 * @param formsMap
	 * @return
	 */
	private Map<String, InputStream> getFormContenMap(List<CatalogInfo> catalogFormList, Map<String, List<FormInfo>> formsMap, String exportType) {
		// Produces form content entries named "form/<form uuid>_<mid>.xml". saveFormXmlContent and
		// updateFormContent read the text before the first "_" back as the old form uuid, so
		// "form/u9_f1.xml" maps to "u9" and through it to the imported FormInfo.
		Map<String, InputStream> formContentMap = new HashMap<String, InputStream>();
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				String uuid_mid=catalogForm.getUuid()+"_"+catalogForm.getMid();
				List<FormInfo> formsList=null;
				if (formsMap != null && formsMap.size() > 0) {
					formsList = formsMap.get(uuid_mid);
					if(formsList!=null && formsList.size()>0){
						// A "new" export writes one file per node, for the version that
						// getLastNewFormInfo picks.
						if (exportType != null && "new".equals(exportType)) {
							FormInfo lastNewForm = getLastNewFormInfo(formsList);
							if(lastNewForm!=null){

								String fileName =   "form/" + lastNewForm.getUuid() + "_" + lastNewForm.getMid() + ".xml";
								InputStream inputStream=null;
								// Store type 2 reads "<resolved path>.xml" from disk. Other forms
								// take the latest content the DAO returns for that version.
								if(Integer.valueOf(2).equals(lastNewForm.getStoreType())){
									String path = FormPathContent.getInstance().getEntityFromPath(lastNewForm.getUuid());
									String entityToUrl = FormPathContent.entityToUrl(path, FormPathContent.FORM);
									try {
										inputStream = new FileInputStream(entityToUrl + ".xml");
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								}else{
									FormContent formContent = getModuleDao().getLastNewContent(lastNewForm);
									byte[] content = formContent.getContent();
									inputStream = new ByteArrayInputStream(content);
								}

								formContentMap.put(fileName, inputStream);
							}
						}else{
								// All versions: contents are paired with formsList by position,
								// and the loop runs over the content list, so the DAO must return
								// one content per FormInfo in the same order.
								List<FormContent> formContentList = getModuleDao().getFormContentList(formsList);
						        for (int i = 0; i < formContentList.size(); i++) {
							           String fileName = "form/" + formsList.get(i).getUuid() + "_" + formsList.get(i).getMid() + ".xml";
							           InputStream inputStream=null;
							           if(Integer.valueOf(2).equals(formsList.get(i).getStoreType())){
							        	   String path = FormPathContent.getInstance().getEntityFromPath(formsList.get(i).getUuid());
											String entityToUrl = FormPathContent.entityToUrl(path, FormPathContent.FORM);
											try {
												inputStream = new FileInputStream(entityToUrl + ".xml");
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
							           }else{
							        	   byte[] content = formContentList.get(i).getContent();
								           inputStream = new ByteArrayInputStream(content);
							           }

							           formContentMap.put(fileName, inputStream);

						        }
					        }
				        }
				}
			}
		}
		return formContentMap;
	}


	// 通过formMidList 查询获取formInfoList
		private List<FormInfo> getNewFormListByMids(List<String> formMidList) {
			// Delegates to the DAO query used for "new" exports; exportModule and exportList
			// choose this or getFormListByMids by exportType.
			List<FormInfo> formInfoList = getModuleDao().getNewFormListByMids(formMidList);

			return formInfoList;
		}


	// 根据logicMidList 获取logicInfoList
	private List<LogicInfo> getLogicListByMids(List<String> logicMidList) {
		List<LogicInfo> logicInfoList = getModuleDao().getLogicListByMids(
				logicMidList);
		return logicInfoList;
	}


	// 根据entityMidList 获取entityInfoList
	private List<EntityInfo> getEntityListByMids(List<String> entityMidList) {
		// Loads entities by mid, then rewrites phase 1 to phase 3 with tenant "root" on each
		// returned object, so the descriptor and property files carry those values. Other phases,
		// and a null phase, are left alone.
		List<EntityInfo> entityInfoList = getModuleDao().getEntityListByMids(
				entityMidList);
		
		if (null != entityInfoList) {
			for (EntityInfo entityInfo : entityInfoList) {
				Integer phase = entityInfo.getPhase();
				if (phase != null && phase == 1) {
					entityInfo.setPhase(3);
					entityInfo.setTenantId("root");
				}
			}
		}
		return entityInfoList;
	}

	
	// 根据formMidList 获取formInfoList
	private List<FormInfo> getFormListByMids(List<String> formMidList) {
		return getModuleDao().getFormListByMids(formMidList);
	}


	// 描述和当前模块相关的信息
	public Element addRootElement(Document doc, CatalogInfo catalogInfo) {
		// Writes the module root of module.xml. A blank or null tenant is written as "root", and
		// index, type, phase and isPublic are turned into text by concatenation.
		String mid = catalogInfo.getMid();
		String moduleName = catalogInfo.getName();
		String moduleDesc = catalogInfo.getDesc();
		int type = catalogInfo.getType();

		Element root = doc.addElement("module");
		root.addComment("模块内容");
		root.addAttribute("moduleId", mid);
		root.addAttribute("name", moduleName);
		root.addAttribute("type", type + "");
		root.addAttribute("desc", moduleDesc);
		root.addAttribute("index", catalogInfo.getIndex()+"");
		root.addAttribute("uuid",catalogInfo.getUuid());
		// Path of the parent folder, not of the module itself. isCurPath requires the import
		// target to produce the same path.
		String modulePath = getCurModulePath(catalogInfo.getParentUuid());
		root.addAttribute("path", modulePath);
		root.addAttribute("subItems", catalogInfo.getSubItems());
		if(catalogInfo.getTenantId() != null && catalogInfo.getTenantId().trim().length()>0){
	    		root.addAttribute("tenantId", catalogInfo.getTenantId());    		
	    	}else{
	    		root.addAttribute("tenantId", "root");    		
	    	}      
	    	root.addAttribute("phase", catalogInfo.getPhase()+"");
        root.addAttribute("isPublic", catalogInfo.getIsPublic()+"");

		return root;
	}


	// 根据parentUuid 查询当前模块的路径
	private String getCurModulePath(String parentUuid) {
		return getModuleDao().getCurModulePath(parentUuid);
	}


	// 添加标签forms子标签form
	private void addNewFormElements(Element root, List<CatalogInfo> catalogFormList,Map<String, List<FormInfo>> formsMap, String exportType) {
		// Adds the forms section. "new" exports write one element per node for its latest
		// non-zero-state version. Any other non-blank exportType writes one element per version. A
		// blank or null exportType, or a node without versions, writes nothing under forms.
		Element forms = root.addElement("forms");
		
		Map<String,CatalogInfo> catalogFormMap=new HashMap<String,CatalogInfo>();
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				catalogFormMap.put(catalogForm.getUuid()+"_"+catalogForm.getMid(), catalogForm);
			}
		}
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				String uuid_mid=catalogForm.getUuid()+"_"+catalogForm.getMid();
				List<FormInfo> formsList=null;
				if (formsMap != null && formsMap.size() > 0) {
					formsList = formsMap.get(uuid_mid);
				}
				
				if(exportType!=null && exportType.trim().length()>0&&formsList!=null&&formsList.size()>0){
				if ("new".equals(exportType)) {
					// exportType=new的情况下 导出表单信息 只导出最新版本
					FormInfo formInfo = getLastNewFormInfo(formsList);
					// a form with no published version has none to export
					if (formInfo != null) {
						// Catalog attributes come from the node and version attributes from
						// formInfo.
						exportLastNewForm(forms, formInfo, catalogForm);
					}
				} else {
					// 导出所有表单
					exportAllForm(forms, formsList,catalogForm);
				}
			  }
		    }
	     }
	}


    private void exportCatalog(Element element, CatalogInfo catalogInfo) {
        Element catalog = element.addElement("catalog");
        catalog.addAttribute("catalogUuid", catalogInfo.getUuid());
        catalog.addAttribute("mid", catalogInfo.getMid());
        catalog.addAttribute("name", catalogInfo.getName());
        catalog.addAttribute("type", catalogInfo.getType() + "");
        catalog.addAttribute("parentUuid", catalogInfo.getParentUuid());
        catalog.addAttribute("isPublic", catalogInfo.getIsPublic() + "");
        catalog.addAttribute("phase", catalogInfo.getPhase() + "");
        catalog.addAttribute("comType", catalogInfo.getComType() + "");
        catalog.addAttribute("subItems", catalogInfo.getSubItems());
    }


    // Returns the form with the highest version among those whose state is not 0
    private FormInfo getLastNewFormInfo(List<FormInfo> formsList) {
        // Finds the first version with a non-zero state, then scans the rest, taking any later
        // non-zero-state version with a strictly higher version number. Ties keep the earlier one,
        // and an empty list or all states 0 give null. Example: states 0,1,1 with versions 1,2,3
        // select version 3.
        FormInfo lastForm = null;
        for (int i = 0; i < formsList.size(); i++) {
            FormInfo formInfo = formsList.get(i);
            if (formInfo.getState().intValue() != 0) {
                lastForm = formInfo;
                for (int j = i + 1; j < formsList.size(); j++) {
                    FormInfo networkForm = formsList.get(j);
                    if (networkForm.getState().intValue() != 0) {
                        if (lastForm.getVersion().intValue() < networkForm.getVersion().intValue()) {
                            lastForm = networkForm;
                        }
                    }
                    // Returning at the last index ends the search after one pass from the first
                    // candidate. A candidate found only at the last position is returned by the
                    // final return instead.
                    if (j == formsList.size() - 1) {
                        return lastForm;
                    }
                }

            }
        }
        return lastForm;
    }


    /**
     * Writes one form element per version and repeats the node's catalog attributes on each.
     * formInfoId carries the version's uuid, which import uses to match content and authority
     * files to the new rows.
     */
    private void exportAllForm(Element element, List<FormInfo> formsList, CatalogInfo catalogInfo) {
        for (FormInfo formInfo : formsList) {
            Element form = element.addElement("form");
            form.addAttribute("uuid", catalogInfo.getUuid());
            form.addAttribute("mid", catalogInfo.getMid());
            form.addAttribute("name", catalogInfo.getName());
            form.addAttribute("index", catalogInfo.getIndex() + "");
            form.addAttribute("comType", catalogInfo.getComType());
            if (catalogInfo.getTenantId() == null || catalogInfo.getTenantId().trim().length() <= 0) {
                form.addAttribute("tenantId", "root");
            } else {
                form.addAttribute("tenantId", catalogInfo.getTenantId());
            }
            form.addAttribute("isPublic", catalogInfo.getIsPublic() + "");
            form.addAttribute("subItems", catalogInfo.getSubItems());
            form.addAttribute("type", catalogInfo.getType() + "");
            form.addAttribute("phase", catalogInfo.getPhase() + "");
            form.addAttribute("createdUser", catalogInfo.getCreatedUser());
            // Concatenating a Timestamp yields the "yyyy-mm-dd hh:mm:ss.f" text that
            // updateFormInfo parses back with Timestamp.valueOf; a null date is written as "null".
            form.addAttribute("createdDate", catalogInfo.getCreatedDate() + "");
            form.addAttribute("parentUuid", catalogInfo.getParentUuid());

            form.addAttribute("formInfoId", formInfo.getUuid());
            // A null or empty ftid is written as an empty string, which updateFormInfo treats as
            // having no ftid.
            if (formInfo.getFtid() != null && formInfo.getFtid().length() > 0) {
                form.addAttribute("ftid", formInfo.getFtid());
            } else {
                form.addAttribute("ftid", "");
            }
            form.addAttribute("desc", formInfo.getDesc());
            form.addAttribute("state", formInfo.getState() + "");
            form.addAttribute("version", formInfo.getVersion() + "");
        }
    }


    /**
     * Single-version counterpart of exportAllForm, with the same attributes. When formInfo is
     * null, only the node attributes are written.
     */
    private void exportLastNewForm(Element element, FormInfo formInfo, CatalogInfo catalogInfo) {
        Element form = element.addElement("form");
        form.addAttribute("uuid", catalogInfo.getUuid());
        form.addAttribute("mid", catalogInfo.getMid());
        form.addAttribute("name", catalogInfo.getName());
        form.addAttribute("index", catalogInfo.getIndex() + "");
        form.addAttribute("comType", catalogInfo.getComType());
        if (catalogInfo.getTenantId() != null && catalogInfo.getTenantId().trim().length() != 0) {
            form.addAttribute("tenantId", catalogInfo.getTenantId());
        } else {
            form.addAttribute("tenantId", "root");
        }
        form.addAttribute("isPublic", catalogInfo.getIsPublic() + "");
        form.addAttribute("subItems", catalogInfo.getSubItems());
        form.addAttribute("type", catalogInfo.getType() + "");
        form.addAttribute("phase", catalogInfo.getPhase() + "");
        form.addAttribute("createdUser", catalogInfo.getCreatedUser());
        form.addAttribute("createdDate", catalogInfo.getCreatedDate() + "");
        form.addAttribute("parentUuid", catalogInfo.getParentUuid());

        if (formInfo != null) {
            form.addAttribute("formInfoId", formInfo.getUuid());
            if (formInfo.getFtid() != null && formInfo.getFtid().length() > 0) {
                form.addAttribute("ftid", formInfo.getFtid());
            } else {
                form.addAttribute("ftid", "");
            }
            form.addAttribute("desc", formInfo.getDesc());
            form.addAttribute("state", formInfo.getState() + "");
            form.addAttribute("version", formInfo.getVersion() + "");
        }
    }


    /**
     * Writes one logic element per logic node and takes location from the LogicInfo at the same
     * index. A null location becomes "" and a blank tenant becomes "root".
     */
    private void addLogicElements(Element module, List<LogicInfo> logics, List<CatalogInfo> logicModules) {
        Element logicsElement = module.addElement("logics");
        if (logicModules.size() > 0) {
            for (int i = 0; i < logicModules.size(); i++) {
                Element logicElement = logicsElement.addElement("logic");
                CatalogInfo moduleComp = logicModules.get(i);
                logicElement.addAttribute("uuid", moduleComp.getUuid());
                logicElement.addAttribute("mid", moduleComp.getMid());
                logicElement.addAttribute("name", moduleComp.getName());
                logicElement.addAttribute("index", moduleComp.getIndex() + "");
                logicElement.addAttribute("comType", moduleComp.getComType());
                LogicInfo logicInfo = logics.get(i);
                logicElement.addAttribute("location", logicInfo.getLocation() == null ? "" : logicInfo.getLocation());
                if (moduleComp.getTenantId() != null && moduleComp.getTenantId().trim().length() > 0) {
                    logicElement.addAttribute("tenantId", moduleComp.getTenantId());
                } else {
                    logicElement.addAttribute("tenantId", "root");
                }

                logicElement.addAttribute("isPublic", moduleComp.getIsPublic() + "");
                logicElement.addAttribute("subItems", moduleComp.getSubItems());
                logicElement.addAttribute("type", moduleComp.getType() + "");
                logicElement.addAttribute("phase", moduleComp.getPhase() + "");
                logicElement.addAttribute("createdUser", moduleComp.getCreatedUser());
                logicElement.addAttribute("parentUuid", moduleComp.getParentUuid());
            }
        }
    }


    /**
     * Writes one entity element per entity node, pairing node i with entityInfos i. nodeType holds
     * the catalog type and type holds the entity's own type; the importers read them for the
     * catalog row and the EntityInfo row respectively.
     */
    private void addEntityElements(Element module, List<EntityInfo> entityInfos, List<CatalogInfo> entityModules) {
        Element entitiesElement = module.addElement("entities");
        if (entityModules.size() > 0) {
            for (int i = 0; i < entityModules.size(); i++) {
                Element entityElement = entitiesElement.addElement("entity");
                CatalogInfo moduleComp = entityModules.get(i);
                entityElement.addAttribute("uuid", moduleComp.getUuid());
                entityElement.addAttribute("mid", moduleComp.getMid());
                entityElement.addAttribute("name", moduleComp.getName());
                entityElement.addAttribute("index", moduleComp.getIndex() + "");
                entityElement.addAttribute("comType", moduleComp.getComType());
                if (moduleComp.getTenantId() != null && moduleComp.getTenantId().trim().length() > 0) {
                    entityElement.addAttribute("tenantId", moduleComp.getTenantId());
                } else {
                    entityElement.addAttribute("tenantId", "root");
                }
                entityElement.addAttribute("isPublic", moduleComp.getIsPublic() + "");
                entityElement.addAttribute("subItems", moduleComp.getSubItems());
                entityElement.addAttribute("phase", moduleComp.getPhase() + "");
                entityElement.addAttribute("createdUser", moduleComp.getCreatedUser());
                entityElement.addAttribute("nodeType", moduleComp.getType() + "");
                entityElement.addAttribute("parentUuid", moduleComp.getParentUuid());

                EntityInfo entityInfo = entityInfos.get(i);
                // getState and getType are dereferenced, so both must be non-null on every
                // exported entity.
                entityElement.addAttribute("state", entityInfo.getState().toString());
                entityElement.addAttribute("type", entityInfo.getType().toString());
                entityElement.addAttribute("tableName", entityInfo.getTableName());
                entityElement.addAttribute("cacheType", entityInfo.getCacheType());
                entityElement.addAttribute("keyStrategy", entityInfo.getKeyStrategy());
                entityElement.addAttribute("entity", entityInfo.getEntity());
                entityElement.addAttribute("sequenceName", entityInfo.getSequenceName());
                entityElement.addAttribute("dsName", entityInfo.getDsName());// 数据源
                // The entity's current uuid. saveEntityInfo uses it to delete the old properties,
                // and updateEntityInfo uses it to look up properties of an entity it creates.
                entityElement.addAttribute("entityUuid", entityInfo.getUuid());
            }
        }
    }


    /**
     * Writes one flow element per flow node. Unlike the other sections it has no isPublic or
     * subItems, and saveFlow sets isPublic to 1 on import.
     */
    private void addFlowElements(Element module, List<CatalogInfo> flowModules) {
        Element flowsElement = module.addElement("flows");
        if (flowModules.size() > 0) {
            for (final CatalogInfo moduleComp : flowModules) {
                Element flowElement = flowsElement.addElement("flow");
                flowElement.addAttribute("uuid", moduleComp.getUuid());
                flowElement.addAttribute("mid", moduleComp.getMid());
                flowElement.addAttribute("name", moduleComp.getName());
                flowElement.addAttribute("index", moduleComp.getIndex() + "");
                flowElement.addAttribute("comType", moduleComp.getComType());
                flowElement.addAttribute("type", moduleComp.getType() + "");
                flowElement.addAttribute("createdDate", moduleComp.getCreatedDate() + "");
                if (moduleComp.getTenantId() != null && moduleComp.getTenantId().trim().length() > 0) {
                    flowElement.addAttribute("tenantId", moduleComp.getTenantId());
                } else {
                    flowElement.addAttribute("tenantId", "root");
                }
                flowElement.addAttribute("phase", moduleComp.getPhase() + "");
                flowElement.addAttribute("createdUser", moduleComp.getCreatedUser());
                flowElement.addAttribute("desc", moduleComp.getDesc());
                flowElement.addAttribute("parentUuid", moduleComp.getParentUuid());
            }
        }
    }


    /**
     * 增加权限控制文件的根节点
     * @param document
     * @param formInfo
     * @return
     */
    public Element addRootElement(Document document, FormInfo formInfo) {
        // The authScopeItems child must exist before addSecurityScope runs, since that method adds
        // its scopes under it.
        Element root = document.addElement("authority");
        root.addComment("表单授权配置文件 注释区");
        root.addAttribute("fid", formInfo.getMid());
        root.addElement("authScopeItems");
        return root;
    }


    /**
     * 增加权限范围
     * @param secScope
     * @param document
     */
    public void addSecurityScope(FormSecurityScope secScope, Document document) {
        // Adds one scopeItem under authScopeItems. Its desc text is set only when present, and it
        // gets an empty authorize child that saveSecMsg fills later.
        Element rootElement = document.getRootElement();
        Element authScopeItemsElement = rootElement.element("authScopeItems");
        Element scopeItemElement = authScopeItemsElement.addElement("scopeItem");
        scopeItemElement.addAttribute("uuid", secScope.getUuid());
        scopeItemElement.addAttribute("name", secScope.getName());
        Element scopeDescElement = scopeItemElement.addElement("desc");
        if (secScope.getDesc() != null)
            scopeDescElement.addText(secScope.getDesc());
        scopeItemElement.addElement("authorize"); // 权限配置节点
    }


    /**
     * 向权限xml文档添加权限范围的细项目 如：添加所属用户 所属角色 所属部门 等
     * @param scopeItemlist
     * @param document
     */
    public void addSecScopeSub(List<FormSecurityScopeItem> scopeItemlist, Document document) {
        // Adds a scopeSubItem to the scopeItem whose uuid attribute equals the item's scope uuid.
        // addSecurityScope must already have added that scopeItem, because a missing one makes
        // selectSingleNode return null.
        for (FormSecurityScopeItem fssi : scopeItemlist) {
            int subType = fssi.getType();
            String scopeName = fssi.getScopeUuid();
            // XPath match on the uuid attribute, built by string concatenation from the scope
            // uuid.
            Element scopeItemElement = (Element) document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
            Element scopeSubItemElement = scopeItemElement.addElement("scopeSubItem");
            scopeSubItemElement.addAttribute("type", Integer.toString(subType));
            addScopeSubDetailByType(scopeSubItemElement, fssi, subType);
        }
    }


    /**
     * 增加授权范围细项目xml细节
     * @param scopeSubItemElement
     * @param fssi
     * @param subType
     */
    private void addScopeSubDetailByType(Element scopeSubItemElement, FormSecurityScopeItem fssi, int subType) {
        // Sub-types map to child elements: 1 user, 2 dept, 3 role, 4 dept and role, 5 process and
        // activity. Any other type leaves the scopeSubItem with only its type attribute.
        // convertSubElement2Obj reads the same layout back.
        Element detailElement = null;
        if (subType == 1) {
            detailElement = scopeSubItemElement.addElement("user");
            detailElement.addAttribute("id", fssi.getUserId());
            detailElement.addAttribute("name", fssi.getUserName());
        } else if (subType == 2) {
            detailElement = scopeSubItemElement.addElement("dept");
            detailElement.addAttribute("id", fssi.getDepId());
            detailElement.addAttribute("name", fssi.getDepName());
        } else if (subType == 3) {
            detailElement = scopeSubItemElement.addElement("role");
            detailElement.addAttribute("id", fssi.getRoleId());
            detailElement.addAttribute("name", fssi.getRoleName());
        } else if (subType == 4) {
            detailElement = scopeSubItemElement.addElement("dept");
            detailElement.addAttribute("id", fssi.getDepId());
            detailElement.addAttribute("name", fssi.getDepName());
            detailElement = scopeSubItemElement.addElement("role");
            detailElement.addAttribute("id", fssi.getRoleId());
            detailElement.addAttribute("name", fssi.getRoleName());
        } else if (subType == 5) {
            detailElement = scopeSubItemElement.addElement("process");
            detailElement.addAttribute("id", fssi.getPdId());
            detailElement.addAttribute("name", fssi.getPdName());
            detailElement = scopeSubItemElement.addElement("activity");
            detailElement.addAttribute("id", fssi.getAdId());
            detailElement.addAttribute("name", fssi.getAdName());
        }
    }


    /**
     * 将权限配置信息保存到XML文档中
     * @param fsList
     * @param scopeName
     * @param document
     */
    public void saveSecMsg(List<FormSecurity> fsList, String scopeName, Document document) {
        // A null list adds nothing. Otherwise the matching scopeItem's authorize element is
        // created or emptied, and one authorizeItem is written per security row whose scope uuid
        // equals scopeName. Calling it twice for one scope therefore does not double the items.
        if (fsList == null)
            return;
        Element scopeItemElement = (Element) document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
        Element authorizeElement = scopeItemElement.element("authorize");
        if (authorizeElement == null) {
            authorizeElement = scopeItemElement.addElement("authorize");
        } else {
            deleteSubElement(authorizeElement);
        }
        Element authorizeSubElement = null;
        for (FormSecurity fs : fsList) {
            String scopeUuid = fs.getScopeUuid();
            if (scopeUuid.equals(scopeName)) {
                authorizeSubElement = authorizeElement.addElement("authorizeItem");
                authorizeSubElement.addAttribute("comId", fs.getComponentId());
                authorizeSubElement.addAttribute("isDisplay", Integer.toString(fs.getIsDisplay()));
                authorizeSubElement.addAttribute("isEdit", Integer.toString(fs.getIsEdit()));
                authorizeSubElement.addAttribute("isRequired", Integer.toString(fs.getIsRequired()));
                // isBusOper is written under the name isDefault, and getSecurityList reads
                // isDefault back into setIsBusOper.
                authorizeSubElement.addAttribute("isDefault", Integer.toString(fs.getIsBusOper()));
            }
        }
    }


    /**
     * Empties the given element of its child elements so saveSecMsg can rewrite the authorisations
     * from scratch.
     */
    private void deleteSubElement(Element targerElement) {
        Iterator<Element> iters = targerElement.elementIterator();
        Element deleteElement = null;
        while (iters.hasNext()) {
            deleteElement = iters.next();
            targerElement.remove(deleteElement);
        }
    }



    /**
     * 传入实体属性对象列表，返回该列表的xml文件的byte数组
     * @param properties
     * @param entityType
     * @return
     * @throws IOException
     */
    private byte[] writePropListToXml(List<EntityProperty> properties, String entityType) throws IOException {
        // Writes the MEntity layout that parseUploadEntityXml reads: name, colName, type and
        // relatedObject for each property, the column settings only for "entityObject", and
        // isSystemCol and enabled for every type. Nulls in optional fields become empty text, but
        // getUiType must be non-null for entity objects.
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("MEntity");
        root.addAttribute("type", entityType);
        Element propElement = null;
        for (EntityProperty prop : properties) {
            propElement = root.addElement("property").addAttribute("mid", prop.getMid());
            propElement.addElement("name").addText(prop.getName());
            propElement.addElement("colName").addText(prop.getColName() != null ? prop.getColName() : "");
            propElement.addElement("type").addText(prop.getType().toString());
            //关联实体uuid
            propElement.addElement("relatedObject").addText(prop.getProEntityUuid() != null ? prop.getProEntityUuid() : "");
            if ("entityObject".equals(entityType)) {
                propElement.addElement("uiType").addText(prop.getUiType().toString());
                propElement.addElement("length").addText(prop.getLength() != null ? prop.getLength().toString() : "");
                propElement.addElement("precision").addText(prop.getPrecision() != null ? prop.getPrecision().toString() : "");
                propElement.addElement("defaultValue").addText(prop.getDefaultValue() != null ? prop.getDefaultValue() : "");
                propElement.addElement("isRequired").addText(Boolean.valueOf(prop.getIsRequired()).toString());
                propElement.addElement("isKey").addText(Boolean.valueOf(prop.getIsKey()).toString());
                propElement.addElement("isCol").addText(Boolean.valueOf(prop.getIsCol()).toString());
            }
            propElement.addElement("isSystemCol").addText(Boolean.valueOf(prop.getIsSystemCol()).toString());
            propElement.addElement("enabled").addText(Boolean.valueOf(prop.getEnabled()).toString());
        }
        StringWriter out = new StringWriter();
        // Pretty-printed, then encoded as UTF-8 bytes.
        OutputFormat outputFormat = OutputFormat.createPrettyPrint();
        XMLWriter writer = new XMLWriter(out, outputFormat);
        writer.write(document);
        writer.close();
        return out.toString().getBytes("utf-8");
    }


    /**
     * 通过输入流获取Dom4j的Document对象
     * @param input
     * @return
     */
    public Document getDocument(InputStream input) {
        // Parses with external general and parameter entities and external DTD loading switched
        // off. If the parser does not support one of these features, the error is printed and
        // parsing goes on. A parse failure is also printed, and null is returned, so callers must
        // handle a null document.
        Document document = null;
        SAXReader reader = new SAXReader();
        try {
            // keep external entities and DTDs from being resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        try {
            document = reader.read(input);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return document;
    }


	/**
	 * 导入module
	 * 
	 * @return "success" 或 "path error"
	 */
	@Override
	public String importModule(InputStream input, String uuid, String mid, String name,
	        String importType, HttpServletRequest request) {

		// Collects the whole archive into memory first. Form and entity contents are kept as bytes
		// and authority, property and flow files as parsed documents, all keyed by entry name or
		// derived id, before anything is written.
		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		Map<String, byte[]> formContentMap = new HashMap<String, byte[]>();
		Map<String, byte[]> entityContentMap = new HashMap<String, byte[]>();
		Map<String, Document> secMap = new HashMap<String, Document>();
		List<EntityProperty> properties = new ArrayList<EntityProperty>();
		Map<String, List<EntityProperty>> propertiesMap = new HashMap<String, List<EntityProperty>>();
		Map<String, Document> flowMap = new HashMap<String, Document>();
		// Entries are read one after another from this stream; each branch wraps it in an
		// XmlInputStream to read the current entry.
		ZipInputStream zipInput = new ZipInputStream(input);
		ZipEntry entry = null;
		try {
			entry = zipInput.getNextEntry();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Document moduleDocument = null;
		try {
			// The tests are tried in order and the first match wins. The export's folders form/,
			// entitycontent/, entityproperty/, auth/ and flow/ each meet exactly one test, and
			// unknown entries are skipped.
			while (entry != null) {

				if (entry.getName().endsWith("module.xml")) {
					XmlInputStream moduleXml = new XmlInputStream(zipInput);
					moduleDocument = this.getDocument(moduleXml);
				} else if (entry.getName().contains("form/")) {
					XmlInputStream formContentXml = new XmlInputStream(zipInput);
					byte[] formContent = getByteArray(formContentXml);
					// Keys keep the full entry name, such as "module/form/u9_f1.xml", which the
					// content savers parse again later.
					formContentMap.put(entry.getName(), formContent);
				} else if (entry.getName().contains("entitycontent/")) {
					XmlInputStream entityContnetXml = new XmlInputStream(zipInput);
					byte[] entityContent = getByteArray(entityContnetXml);
					entityContentMap.put(entry.getName(), entityContent);
				} else if (entry.getName().contains("entityproperty/")) {
					String filePath = entry.getName();
					// For "module/entityproperty/Order.xml" the file name is "Order.xml" and the
					// key is "Order", the mid that saveEntityInfo and updateEntityInfo look up.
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
					// The id is the file name between the last "/" and the last ".", so
					// "module/flow/T1_P1_3.xml" gives "T1_P1_3" for saveFlowXmlContent to split.
					String id = entry.getName().substring(entry.getName().lastIndexOf("/") + 1,
					        entry.getName().lastIndexOf("."));
					XmlInputStream secXml = new XmlInputStream(zipInput);
					Document doc = getDocument(secXml);
					flowMap.put(id, doc);
				}

				// Moving to the next entry also closes the current one in ZipInputStream.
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
		 * 校验导入的模块的path 是否在该目录下
		 */
		boolean isCurPath = isCurPath(moduleDocument, uuid);
		// A missing or unparsable module.xml leaves moduleDocument null, which isCurPath reports
		// as a wrong path.
		if (isCurPath) {
			// "replace" and "cover" are tested separately. Any other importType changes nothing
			// and still returns "success".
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
				// catalogModuleNode is the module node the DAO finds under the target folder for
				// this descriptor; without one, cover falls back to a full replace.
				if (catalogModuleNode != null) {
					/**
					 * 导入catalogInfo
					 */
					CatalogInfo newCatalogModuleNode = updateCatalogModule(moduleDocument,
					        catalogModuleNode, uuid);
					// updateCatalogModule rewrote that node in place, so its uuid is unchanged and
					// the existing children stay attached to it.
					String parentUuid = newCatalogModuleNode.getUuid();
					/**
					 * 获取模块下面的节点，表单，映射等
					 */
					List<CatalogInfo> oldModuleSubNodes = this.getModuleDao()
					        .getChildrenByParentUuid(parentUuid);
					// When the existing module has no children, only its catalog row is updated
					// and the final "success" is returned.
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
						// The catalog nodes were updated first because updateFormInfo needs
						// newCatalogFormList to give each new version its node uuid. The
						// formInfoId values are the exporting system's uuids; rows found under
						// them are updated and the rest inserted.
						List<FormInfo> oldFormInfoList = this.getModuleDao().getFormInfoListByUuid(
						        formInfoUuidList);
						// Returns one row per form element in document order, which getFormMap
						// depends on.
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
						// Entities are matched by mid. Existing ones get only their missing
						// properties, while new ones get all of them.
						List<EntityInfo> newEntityInfoList = updateEntityInfo(moduleDocument,
						        newCatalogFormList, entityInfoMidList, propertiesMap);
						// Maps each formInfoId to the FormInfo built for the element at the same
						// position.
						Map<String, FormInfo> formMap = getFormMap(moduleDocument, newFormInfoList);
						/**
						 * 处理form_content
						 */
						updateFormContent(formContentMap, formInfoUuidList, newFormInfoList, formMap);
						/**
						 * 保存entity_content（内容与xsd）
						 */
						Map<String, Document> map1 = new HashMap<String, Document>();
						// map1 holds the content document and map2 the XSD document for each
						// entity uuid.
						Map<String, Document> map2 = new HashMap<String, Document>();
						List<String> newEntityUuidList = new ArrayList<String>();
						Document xsdDoc;
						for (EntityInfo entityInfo : newEntityInfoList) {
							// Properties are read from the DAO after updateEntityInfo has saved
							// the imported ones, not taken from the archive.
							List<EntityProperty> newProp = this.getModuleDao()
							        .getPropertiesByEntityId(entityInfo.getUuid());

							// Entity type 1 gets a generated mapping document plus an XSD, type 2
							// only an XSD, and type 3 the uploaded content plus an XSD. Types are
							// compared with intValue, so a null type throws.
							if (entityInfo.getType().intValue() == 1) {

								// The mapping document is generated from the stored properties
								// rather than copied from the archive.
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
								// queryByte was looked up under
								// "module/entitycontent/<uuid>_<mid>.xml", built from the imported
								// entity's uuid and mid. When no entry has that name, nothing is
								// parsed and d stays null.
								if (queryByte != null) {
									in = new ByteArrayInputStream(queryByte);
									SAXReader reader = new SAXReader();
									try {
										// For this read, any DOCTYPE declaration makes parsing
										// fail; the failure is printed and d stays null.
										reader.setFeature(
										        "http://apache.org/xml/features/disallow-doctype-decl", true);
										d = reader.read(in);
									} catch (SAXException | DocumentException e) {
										e.printStackTrace();
									}
								}
								// A null document is stored too; the write loop below skips it.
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
							// Existing rows are fetched per content type: the entity's own type
							// for the content, and 2 for the XSD of types 1 and 3.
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
					}
				} else {
					// 如果module catalog 不存在直接新增
					// 直接覆盖
					replaceOldModule(moduleDocument, uuid, propertiesMap, secMap, formInfoList,
					        formContentMap, entityContentMap, entityInfoList, flowMap, request);
				}

			}
		} else {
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

		// Imports a list-mode archive. Entries are collected exactly as in importModule, but there
		// is no path check, and existing catalog nodes are found by each component's mid and type
		// rather than by module.
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		Map<String, byte[]> formContentMap = new HashMap<String, byte[]>();
		Map<String, byte[]> entityContentMap = new HashMap<String, byte[]>();
		Map<String, Document> secMap = new HashMap<String, Document>();
		List<EntityProperty> properties = null;
		Map<String, List<EntityProperty>> propertiesMap = new HashMap<String, List<EntityProperty>>();
		Map<String, Document> flowMap = new HashMap<String, Document>();
		// Read the same way as in importModule; every entry is kept in memory until the zip is
		// exhausted.
		ZipInputStream zipInput = new ZipInputStream(input);
		ZipEntry entry = null;
		try {
			entry = zipInput.getNextEntry();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Document moduleDocument = null;
		try {
			// Same classification as importModule, where the first matching test wins.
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
					// The file name up to its first "." becomes the propertiesMap key, so
					// "Order.xml" gives "Order".
					String entityName = fileName.substring(0, fileName.indexOf("."));
					propertiesMap.put(entityName, properties);
				} else if (entry.getName().endsWith("_au.xml")) {
					XmlInputStream secXml = new XmlInputStream(zipInput);
					Document doc = getDocument(secXml);
					secMap.put(entry.getName(), doc);
				} else if (entry.getName().contains("flow/") && entry.getName().endsWith("xml")) {
					// The flow id is the file name without its extension, which saveFlowXmlContent
					// splits on "_".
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
			// Read errors were printed, and the import continues with what was collected. Closing
			// the zip also closes the caller's stream.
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
		// Existing catalog nodes whose mid and type match an element in the file; replace deletes
		// these and cover updates them.
		List<CatalogInfo> oldModuleSubNodes = getAllListNode(moduleDocument, oldUUidsList);

		// As in importModule, "replace" and "cover" are separate tests, and any other value only
		// returns "success".
		if (importType.equals("replace")) {
			// 覆盖导入
			replaceOldList(moduleDocument, propertiesMap, secMap, formContentMap, entityContentMap,
			        entityInfoList, flowMap, request, oldModuleSubNodes);

		}
		// Cover updates the nodes getAllListNode found and passes no module node, so each
		// element's parentUuid is kept. When no nodes were found, it falls back to a full replace.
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
				// Loaded by the old formInfoId values, so only versions that already exist under
				// those uuids are updated.
				List<FormInfo> oldFormInfoList = this.getModuleDao().getFormInfoListByUuid(
				        formInfoUuidList);
				// Versions found by their old uuid are updated; the rest are inserted with the
				// next version number for their mid.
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
				// Entities are matched by mid. Existing ones get new properties only, new ones get
				// all of them.
				List<EntityInfo> newEntityInfoList = updateEntityInfo(moduleDocument,
				        newCatalogFormList, entityInfoMidList, propertiesMap);
				// Pairs formInfoIds with the FormInfo list by position.
				Map<String, FormInfo> formMap = getFormMap(moduleDocument, newFormInfoList);
				/**
				 * 处理form_content
				 */
				updateFormContent(formContentMap, formInfoUuidList, newFormInfoList, formMap);
				/**
				 * 保存entity_content（内容与xsd）
				 */
				Map<String, Document> map1 = new HashMap<String, Document>();
				// Same split as importModule: content documents in map1, XSD documents in map2,
				// both keyed by entity uuid.
				Map<String, Document> map2 = new HashMap<String, Document>();
				List<String> newEntityUuidList = new ArrayList<String>();
				Document xsdDoc;
				// Same per-type handling as importModule: mapping plus XSD for type 1, XSD for
				// type 2, uploaded content plus XSD for type 3.
				for (EntityInfo entityInfo : newEntityInfoList) {
					// Properties are read back from the DAO after updateEntityInfo has saved the
					// imported ones.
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
								// DOCTYPE declarations are refused for this parse.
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

				// Updates or inserts the content and XSD rows exactly as importModule does.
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
				// Reached only after every row and flow has been written.
				return "success";
			} else {
				// 没有旧节点时直接覆盖
				replaceOldList(moduleDocument, propertiesMap, secMap, formContentMap,
				        entityContentMap, entityInfoList, flowMap, request, oldModuleSubNodes);
			}
		}

		return "success";
	}


	/**
	 * Deletes each matching catalog node with its component data, then recreates forms, logic,
	 * entities and flows from the document under the parents named in the file. Permissions and
	 * contents follow, because they need the new FormInfo uuids. Reassigning entityInfoList only
	 * changes the local variable, not the caller's list.
	 */
	private void replaceOldList(Document document, Map<String, List<EntityProperty>> propertiesMap,
			Map<String, Document> secMap, Map<String, byte[]> formContentMap, Map<String, byte[]> entityContentMap,
			List<EntityInfo> entityInfoList, Map<String, Document> flowMap, HttpServletRequest request,
			List<CatalogInfo> oldModuleSubNodes) {

		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		document.selectNodes("//module");

		if (oldModuleSubNodes != null && oldModuleSubNodes.size() > 0) {
			Iterator<CatalogInfo> it = oldModuleSubNodes.iterator();
			while (it.hasNext()) {
				CatalogInfo cataNode = it.next();
				// 同步删除组件
				synDeleteComponent(cataNode);
				// The component data is removed first, then the catalog node and its sub-nodes.
				getModuleDao().deleteModuleAndSubModule(cataNode.getUuid());

			}
		}
		// 保存表单
		Map<String, FormInfo> formInfoMap = saveFormCatalogAndFormInfo(null, document);
		// Keyed by the old formInfoId, the key saveFormXmlContent resolves content files with. The
		// values are copied into formInfoList for readSecurity, which matches by mid, so a mid
		// with several versions gives each of them the same permissions.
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
	 * Reads uuid and mid from every form, logic, entity and flow element and adds the uuids to the
	 * caller's oldUUidsList. It then looks up the existing catalog nodes by mid for each section's
	 * type. Both attributes are required on every element.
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
		// One DAO query per type, concatenated in form, logic, entity, flow order.
		catalogInfoByIds.addAll(getModuleDao().getCatalogListByMids(formMids, 14));
		catalogInfoByIds.addAll(getModuleDao().getCatalogListByMids(logicMids, 15));
		catalogInfoByIds.addAll(getModuleDao().getCatalogListByMids(entityMids, 16));
		catalogInfoByIds.addAll(getModuleDao().getCatalogListByMids(flowMids, 17));
		return catalogInfoByIds;
	}


	/**
	 * Builds an XSD whose complexType is named after the last dot-separated segment of the entity
	 * name and holds one xsd:element per property. For entity "a.b.Order" the type is "Order", and
	 * a property of type 1 gives an element named "xsd:string". A type code missing from
	 * getDataTypeMap yields "xsd:null".
	 */
	private Document WriteXsdContentDoc(EntityInfo entityInfo, List<EntityProperty> newProp) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("xsd:schema");

		// 写入标签属性到节点中
		String path = entityInfo.getEntity();
		addAttribute(root, path);

		Element completxType = root.addElement("xsd:complexType");
		// The entity name must be non-null; split on "." so the last part names the type.
		String[] strArr = path.split("\\.");
		String name = strArr[strArr.length - 1];
		completxType.addAttribute("name", name);

		Element sequence = completxType.addElement("xsd:sequence");
		// 获取Map，根据每个属性的数据类型设置
		Map<Integer, String> map = getDataTypeMap();
		// 添加每个属性节点
		for (EntityProperty entityProperty : newProp) {
			int type = entityProperty.getType();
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
	 * Builds the mapping document for an entity object: the doctype and root, a class element
	 * named after the entity and table, key elements for key properties, property elements for the
	 * rest, and the five enable flags.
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
			// Each key property adds its own tuplizer and id element, so an entity with two keys
			// gets two of each. getIsKey must not be null.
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


	/**
	 * Appends the five enableXsd flags to the root, each with the text "false".
	 */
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


	/**
	 * Writes each non-key property with its column, length, type name and description. A null
	 * length concatenates to the text "null", and a null description becomes "".
	 */
	private void addPropertyElement(Element cls, List<EntityProperty> newProp, Map<Integer, String> dataTypeMap) {
		if (newProp != null && newProp.size() > 0) {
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


	/**
	 * Writes the id element for a key property, with its generator class taken from the entity's
	 * key strategy.
	 */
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
		generator.addAttribute("class", entityInfo.getKeyStrategy());
		Element idDesc = id.addElement("desc");
		idDesc.addText("");

		Element targetNamespace = cls.addElement("targetNamespace");
		String[] path = entityInfo.getEntity().split("\\.");

		String value = "http://" + path[0] + "/" + path[1];
		targetNamespace.addText(value);
	}


	/**
	 * The class element is keyed by the full entity name and table, with lazy loading off.
	 */
	private Element addClassElement(Element root, EntityInfo entityInfo) {
		Element cls = root.addElement("class");
		cls.addAttribute("entity-name", entityInfo.getEntity());
		cls.addAttribute("table", entityInfo.getTableName());
		cls.addAttribute("lazy", "false");
		return cls;
	}


	/**
	 * Adds the doctype and the "hibernate-mapping1" root with auto-import off; both names are
	 * written exactly as given.
	 */
	private Element addRootElement(Document document) {
		document.addDocType("hibernate-mapping1", "-//Hibernate/Hibernate Mapping DTD 3.0//EN",
				"classpath://hibernate-mapping-3.0.dtd");

		Element root = document.addElement("hibernate-mapping1");
		root.addComment("lpz");
		root.addAttribute("auto-import", "false");
		return root;
	}


	/**
	 * Maps property type codes 1 to 9 to the type names used in the mapping and XSD documents. A
	 * new map is built on every call. Any other code is absent, for example 13, which
	 * parseUploadEntityXml treats as a related-object property.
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
	 * True only when the descriptor's path attribute equals the path the DAO computes for the
	 * target folder, so a module can be imported only under a folder at the same path it was
	 * exported from. A null document gives false, while a descriptor without a path attribute
	 * throws.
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
		moduleDoc.selectNodes("//module");
		// The component data of each child is removed before the DAO deletes the module and its
		// sub-modules. replaceOldModule ignores the returned children.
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
		// A null component is ignored; otherwise the type decides which component tables are
		// cleared.
		if (component == null)
			return;
		String tenantId = component.getTenantId();
		String mid = component.getMid();
		int type = component.getType();
		int comType = -1;
		// A non-blank comType must be numeric. A blank one leaves -1, which does not match the
		// logic content case.
		String comTypeStr = component.getComType();
		if (comTypeStr != null && comTypeStr.trim().length() > 0) {
			comType = Integer.parseInt(comTypeStr);
		}
		switch (type) {
		case 14: // Form:14
			String nodeUuid = component.getUuid();
			// Versions, their contents and the rows keyed by the form mid are removed only when
			// the node has versions.
			List<FormInfo> formVersions = getModuleDao().getVersionListByNodeUuid(nodeUuid);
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
				// Logic content rows are removed only for comType 3.
				if (comType == 3)
				{
					String logicUuid = logicInfo.getUuid();
					getModuleDao().deleteContentByLogicUuid(logicUuid);
				}
			}

			break;
		case 16: // entity:16
			// For entity nodes, subItems holds the entity's full name, which saveCatalogEntity and
			// updateSubCatalogEntityNodes copy from the descriptor.
			String entityPath = component.getSubItems();
			EntityInfo entityInfo = getModuleDao().getEntityInfoByFullName(entityPath);
			if (entityInfo != null) {
				String entityUuid = entityInfo.getUuid();
				// Entity, properties and content rows are deleted by the entity uuid.
				getModuleDao().deleteEntityByUuid(entityUuid);
				getModuleDao().deleteProperties(entityUuid);
				getModuleDao().deleteContentByEntityUuid(entityUuid);

			}

			break;
		case 17: // flow:17
			// The execution service is read from the session through SessionContextHolder rather
			// than from a request. It deletes every template sharing this DID.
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
		// Only the first module element is read. name, moduleId, type, subItems, tenantId,
		// isPublic and phase are required, and type, isPublic and phase must be integers.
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
		// A missing or blank index is replaced by the position the DAO computes in the parent
		// folder.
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
		// Saved through addCatalog under the target folder uuid; the children created afterwards
		// use this node's uuid as parent.
		addCatalog(catalog);
		return catalog;
	}


	/**
	 * 添加目录信息
	 * 
	 * @param catalogInfo
	 */
	public void addCatalog(CatalogInfo catalogInfo) {
		// Attaches the node to its parent: it loads the parent by uuid, appends the node to its
		// children, links the node back, then updates and flushes the parent. The node itself is
		// never passed to save here. Session.load returns a proxy, so an unknown parent uuid
		// surfaces as an exception when the proxy is first used.
		String parentUuid = catalogInfo.getParentUuid();
		CatalogInfo parentCata = (CatalogInfo) getModuleDao().getSession().load(CatalogInfo.class, parentUuid);
		List<CatalogInfo> childList = parentCata.getChildren();
		childList.add(catalogInfo);
		parentCata.setChildren(childList);

		catalogInfo.setParent(parentCata);
		getModuleDao().getSession().update(parentCata);
		getModuleDao().getSession().flush();
	}


	/**
	 * 保存表单目录与表单信息
	 * 
	 * @param catalog
	 * @param moduleDoc
	 */
	private Map<String, FormInfo> saveFormCatalogAndFormInfo(CatalogInfo catalog, Document moduleDoc) {
		// Returns an empty map when the descriptor has no form elements.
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


	/**
	 * Creates one catalog node per distinct mid. exportAllForm writes an element per version with
	 * the same mid, so later elements for a mid already seen are skipped after their attributes
	 * are read. The parent is the new module node, or the element's parentUuid when catalog is
	 * null.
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
			String tenantId = formInfo.attribute("tenantId").getStringValue();
			String type = formInfo.attribute("type").getStringValue();
			String isPublic = formInfo.attribute("isPublic").getStringValue();
			String parentId = formInfo.attribute("parentUuid").getStringValue();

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
		return curUser.getUserId();
	}


	/**
	 * Saves one FormInfo per form element, that is, per exported version, and links it to the
	 * catalog node with the same mid. ftid, version and state are optional, while name, mid,
	 * phase, tenantId, type and createdUser are required. The returned map goes from each old
	 * formInfoId to the new row; elements without formInfoId are saved but not mapped.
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
			String ftid = null;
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
				// When several nodes share the mid the last one wins, but saveCatalogForm creates
				// only one node per mid.
				if (catalogMid != null && catalogMid.equals(formMid)) {
					formInfo.setNodeUuid(catalogInfo.getUuid());
				}
			}
			// save assigns the new uuid that saveFormXmlContent and readSecurity later use, and
			// the flush writes the row at once.
			getModuleDao().getSession().save(formInfo);
			getModuleDao().getSession().flush();
			formInfoList.add(formInfo);
			if (form.attribute("formInfoId") != null) {
				String oldFormInfoId = form.attribute("formInfoId").getStringValue();
				formInfoMap.put(oldFormInfoId, formInfo);
			}

		}

		return formInfoMap;
	}


    
    /**
     * Creates the logic catalog nodes and then the LogicInfo rows, one per logic element. Nothing
     * happens when there are none.
     */
    @SuppressWarnings({ "unchecked", "unused" })
    private void saveLogicCatalogAndLogicInfo (CatalogInfo catalog, Document moduleDoc) {

        //logic 业务代码逻辑catalog
        List<String> logicMidList = new ArrayList<String>();
        List<Element> logicList = (List<Element>)moduleDoc.selectNodes("//module/logics/logic");
        if(logicList != null && logicList.size() > 0) {
            for(Element logicInfo : logicList) {
                logicMidList.add(logicInfo.attribute("mid").getValue());
            }
            
            //Save logic to catalog 
            saveCatalogLogic(catalog, logicList);
            //Save logic to logic table
            saveLogicInfo(logicList);
        }
    }

    
    
    /**
     * Each logic node is public, of type 15, and placed under the new module node, or under the
     * element's parentUuid when catalog is null.
     */
    private void saveCatalogLogic(CatalogInfo catalog, List<Element> logicList) {
        for(Element logicInfo : logicList) {
            CatalogInfo logic = new CatalogInfo();
            String name = logicInfo.attribute("name").getStringValue();
            String logicMid = logicInfo.attribute("mid").getStringValue();
            String comType = logicInfo.attribute("comType").getStringValue();
            String index = logicInfo.attribute("index").getStringValue();
            String parentId = logicInfo.attribute("parentUuid").getStringValue();
            logic.setName(name);
            logic.setMid(logicMid);
            logic.setComType(comType);
            logic.setIndex(Integer.valueOf(index));
            logic.setIsPublic(1);
            logic.setCreatedDate(new Timestamp(new Date().getTime()));
            logic.setCreatedUser(this.getCurUser());
            logic.setParentUuid(catalog == null ? parentId : catalog.getUuid());
            logic.setType(15);  //类型为逻辑类型
            // its tenant, by which a later import finds and replaces the logic service
            logic.setTenantId(logicInfo.attributeValue("tenantId"));
            addCatalog(logic);
        }
    }

    
    /**
     * The LogicInfo type comes from the element's comType, which must be an integer. tenantId is
     * optional and phase is required. Rows are saved without a flush of their own.
     */
    private void saveLogicInfo(List<Element> logicList) {
        for(Element logic : logicList) {
            LogicInfo logicInfo = new LogicInfo();
            String name = logic.attribute("name").getStringValue();
            String logicMid = logic.attribute("mid").getStringValue();
            String location = logic.attribute("location").getStringValue();
            String tenantId = null;
            // A missing tenantId stays null here, unlike the "root" default used for entities.
            if(logic.attribute("tenantId") != null) {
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
            this.getModuleDao().getSession().save(logicInfo);
        }
    }

    
    /**
     * Creates the entity catalog nodes, then the EntityInfo rows with their properties, and
     * returns the new rows. The list is empty when the descriptor has no entities.
     */
    @SuppressWarnings("unchecked")
    private List<EntityInfo> saveEntityCatalogAndEntityInfo(CatalogInfo catalog, Document moduleDoc, Map<String,List<EntityProperty>> propertiesMap) {
        //entity 实体Catalog
        List<String> entityMidList = new ArrayList<String>();
        List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
        List<Element> entityList = (List<Element>)moduleDoc.selectNodes("//module/entities/entity");
        for(Element entityInfo : entityList) {
            entityMidList.add(entityInfo.attribute("mid").getValue());
        }
        if(entityList != null && entityList.size() > 0) {
            //保存实体catalog
            this.saveCatalogEntity(catalog, entityList);
            //保存实体
            entityInfoList = this.saveEntityInfo(entityList, propertiesMap);
        }
        return entityInfoList;
    }

    
    /**
     * Entity nodes are public and of type 16. They keep subItems, the full entity name that
     * synDeleteComponent later deletes by, and phase must be an integer.
     */
    private void saveCatalogEntity(CatalogInfo catalog, List<Element> entityList) {
        for(Element entityInfo : entityList) {
            CatalogInfo entity = new CatalogInfo();
            String name = entityInfo.attribute("name").getStringValue();
            String logicMid = entityInfo.attribute("mid").getStringValue();
            String comType = entityInfo.attribute("comType").getStringValue();
            String index = entityInfo.attribute("index").getStringValue();
            String parentId = entityInfo.attribute("parentUuid").getStringValue();
            entity.setName(name);
            entity.setMid(logicMid);
            entity.setComType(comType);
            entity.setIndex(Integer.valueOf(index));
            entity.setIsPublic(1);
            entity.setType(16); //类型为实体类型
            entity.setCreatedDate(new Timestamp(new Date().getTime()));
            entity.setCreatedUser(this.getCurUser());
            entity.setParentUuid(catalog == null ? parentId : catalog.getUuid());
            entity.setTenantId(entityInfo.attributeValue("tenantId"));
            entity.setPhase(Integer.valueOf(entityInfo.attributeValue("phase")));
            entity.setSubItems(entityInfo.attributeValue("subItems"));
            addCatalog(entity);
        }
    }

    /**
     * Saves an EntityInfo and its properties for each element. Type "1" reads table name, cache
     * type and key strategy and forces phase 3. dsName defaults to "workflowDS" and tenantId to
     * "root".
     */
    private List<EntityInfo> saveEntityInfo(List<Element> entityList, Map<String,List<EntityProperty>> propertiesMap) {
        List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
        for(Element entity : entityList) {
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
            // The type is compared as text, so only the exact string "1" takes this branch.
            if("1".equals(type)) {
                tableName = entity.attribute("tableName").getStringValue();
                cacheType = entity.attribute("cacheType").getStringValue();
                keyStrategy = entity.attribute("keyStrategy").getStringValue();
                phase = "3";
            }
            String dsName = "workflowDS";
            if(entity.attribute("dsName") != null) {
                dsName = entity.attribute("dsName").getStringValue();
            }
            String tenantId = null;
            if(entity.attribute("tenantId") != null) {
                tenantId = entity.attribute("tenantId").getValue();
            }else {
                tenantId = "root";
            }
            // The exporting system's entity uuid, used only to delete properties stored under it.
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
            // save assigns the new uuid, which the properties below are attached to.
            this.getModuleDao().getSession().save(entityInfo);
            entityInfoList.add(entityInfo);
            
            //删除原有的实体属性
            getModuleDao().deleteOldEntityProperty(oldEntityInfoUuid);
            //保存新的实体属性
            List<EntityProperty> properties = propertiesMap.get(mid);
            // Properties parsed from "entityproperty/<mid>.xml" are saved in file order, with
            // index set to their position 0, 1, 2 and so on.
            if(properties != null && properties.size() > 0) {
                for(int i = 0; i < properties.size(); i++) {
                    EntityProperty property = properties.get(i);
                    property.setEntityUuid(entityInfo.getUuid());
                    property.setCreatedDate(new Timestamp(new Date().getTime()));
                    property.setCreatedUser(getCurUser());
                    property.setIndex(i);
                    this.getModuleDao().getSession().save(property);
                }
            }
        }
        return entityInfoList;
    }

    
    /**
     * Reads the flow elements and creates their catalog nodes through saveFlow.
     */
    @SuppressWarnings("unchecked")
    private List<CatalogInfo> saveCatalogFlow(CatalogInfo catalog, Document moduleDoc) {
        //Flow 流程Catalog
        List<Element> flowList = (List<Element>)moduleDoc.selectNodes("//module/flows/flow");
        List<String> flowMidList = new ArrayList<String>();
        
        if (flowList != null || flowList.size() > 0) {
            for (Element flowInfo : flowList) {
                flowMidList.add(flowInfo.attribute("mid").getValue());
            }
        }
        //保存流程catalog
        List<CatalogInfo> flowInfoList = saveFlow(catalog, flowList);
        
        return flowInfoList;
    }

    
    /**
     * Flow nodes are of type 17 and public. parentUuid is optional and defaults to "" when there
     * is no module node.
     */
    private List<CatalogInfo> saveFlow(CatalogInfo catalog, List<Element> flowList) {
        List<CatalogInfo> flowInfoList = new ArrayList<CatalogInfo>();
        for (Element flowInfo : flowList) {
            CatalogInfo flow = new CatalogInfo();
            int i = 0;
            String name = flowInfo.attribute("name").getStringValue();
            String logicMid = flowInfo.attribute("mid").getStringValue();
            String index = flowInfo.attribute("index").getStringValue();
            String parentId = "";
            if(flowInfo.attribute("parentUuid") != null) {
                parentId =  flowInfo.attribute("parentUuid").getStringValue();
            }
            flow.setName(name);
            flow.setMid(logicMid);
            flow.setType(17);
            flow.setIndex(Integer.valueOf(index) + (i++));
            flow.setIsPublic(1);
            flow.setCreatedDate(new Timestamp(new Date().getTime()));
            flow.setCreatedUser(this.getCurUser());
            flow.setParentUuid(catalog == null ? parentId : catalog.getUuid());
            addCatalog(flow);
            flowInfoList.add(flow);
        }
        return flowInfoList;
    }

    
    /**
     * Applies each authority file to the saved forms. Every saved FormInfo whose mid matches gets
     * new scopes, scope items and security rows from the file.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void readSecurity(Map<String, Document> secMap, List<FormInfo> formInfoList) {
        List<String> formMidList = new ArrayList<String>();
        if(formInfoList.size() > 0) {
            for(FormInfo formInfo : formInfoList) {
                formMidList.add(formInfo.getMid());
            }
        }
        if(secMap.size() > 0) {
            Iterator it = secMap.keySet().iterator();
            while(it.hasNext()) {
                String xmlName = (String) it.next();
                // The mid is the text between the last "/" and the first "_", so
                // "module/auth/f1_1_au.xml" gives "f1".
                String mid = xmlName.substring(xmlName.lastIndexOf("/") + 1, xmlName.indexOf("_"));
                Document secDocument = secMap.get(xmlName);
                for(FormInfo formInfo : formInfoList) {
                    if(formInfo.getMid().equals(mid)) {
                        String formUuid = formInfo.getUuid();
                        // Scopes are saved first because the items and security rows need the new
                        // scope uuids.
                        List<FormSecurityScope> saveScopeList = saveSecurity(formUuid, secDocument);
                        for(FormSecurityScope scope : saveScopeList) {
                            String scopeUuid = scope.getUuid();
                            String scopeName = scope.getName();
                            this.handleScopeSubItem(scopeName, scopeUuid, secDocument);
                            this.handleSecurity(formUuid, scopeUuid, scopeName, secDocument);
                        }
                    }
                }
            }
        }
    }

    
    /**
     * Saves a new scope for each scopeItem, with only the form uuid and name. The uuid attribute
     * in the file is not reused; later steps find the scope's children again by name.
     */
    @SuppressWarnings("unchecked")
    private List<FormSecurityScope> saveSecurity(String formUuid, Document secDocument) {
        List<FormSecurityScope> saveScopeList = new ArrayList<FormSecurityScope>();
        List<Element> scopeList = secDocument.selectNodes("//authority/authScopeItems/scopeItem");
        if(scopeList.size() > 0) {
            for(Element formSecScope : scopeList) {
                FormSecurityScope scope = new FormSecurityScope();
                scope.setFormUuid(formUuid);
                scope.setName(formSecScope.attribute("name").getStringValue());
                getModuleDao().getSession().save(scope);
                saveScopeList.add(scope);
            }
        }
        return saveScopeList;
    }

    
    /**
     * Removes the scope's existing items before saving the parsed ones under its uuid.
     */
    private void handleScopeSubItem(String scopeName, String scopeUuid, Document document) {
        List<FormSecurityScopeItem> scopeSubList = getScopeSubList(scopeName, document);
        getModuleDao().deleteSubScopeItem(scopeUuid);
        for(FormSecurityScopeItem scopeSub : scopeSubList) {
            scopeSub.setScopeUuid(scopeUuid);
            getModuleDao().getSession().saveOrUpdate(scopeSub);
        }
    }

    
    /**
     * Parses the scopeSubItem children of every scopeItem with this name and tags each result with
     * that name.
     */
    @SuppressWarnings("unchecked")
    private List<FormSecurityScopeItem> getScopeSubList(String scopeName, Document document) {
        List<FormSecurityScopeItem> formSecItemList = new ArrayList<FormSecurityScopeItem>();
        FormSecurityScopeItem fssi = null;
        List<Element> subScopeList = selectScopeNodes(document, scopeName, "scopeSubItem");
            for (Element subElement : subScopeList) {
                fssi = convertSubElement2Obj(subElement);
                fssi.setScopeName(scopeName);
                formSecItemList.add(fssi);
            }
        return formSecItemList;
    }

    /**
     * Matches scopeItem elements by name anywhere in the document, then applies the relative path
     * under each. Scopes sharing a name have their children merged.
     */
    private List<Element> selectScopeNodes(Document document, String scopeName, String path) {
        List<Element> result = new ArrayList<Element>();
        List<Element> scopeItems = document.selectNodes("//scopeItem");
        for (Element scopeItem : scopeItems) {
            if (scopeName.equals(scopeItem.attributeValue("name"))) {
                result.addAll(scopeItem.selectNodes(path));
            }
        }
        return result;
    }

    
    /**
     * Runs an HQL update or delete with positional parameters bound from index 0, in list order.
     */
    protected void updateHql(final String hql, List params) {
        Session session = getModuleDao().getSession();
        Query query = session.createQuery(hql);
        for (int i = 0; i < params.size(); i++) {
            query.setParameter(i, params.get(i));
        }
        query.executeUpdate();
    }

    
    /**
     * The type attribute must be an integer. A missing child element leaves those fields unset,
     * and a type outside 1 to 5 leaves the item without a type.
     */
    private FormSecurityScopeItem convertSubElement2Obj(Element subScopeElement) {
        FormSecurityScopeItem fssi = new FormSecurityScopeItem();
        String type = subScopeElement.attributeValue("type");
        int subType = Integer.parseInt(type);
        if (subType == 1){
            fssi.setType(1);
            Element userElement = subScopeElement.element("user");
            if(userElement != null){
                fssi.setUserId(userElement.attributeValue("id"));
                fssi.setUserName(userElement.attributeValue("name"));
            }
        }else if (subType == 2){
            fssi.setType(2);
            Element deptElement = subScopeElement.element("dept");
            if(deptElement != null){
                fssi.setDepId(deptElement.attributeValue("id"));
                fssi.setDepName(deptElement.attributeValue("name"));
            }
        }else if (subType == 3){
            fssi.setType(3);
            Element roleElement = subScopeElement.element("role");
            if(roleElement != null){
                fssi.setRoleId(roleElement.attributeValue("id"));
                fssi.setRoleName(roleElement.attributeValue("name"));
            }
        }else if (subType == 4){
            fssi.setType(4);
            Element deptElement = subScopeElement.element("dept");
            if(deptElement != null){
                fssi.setDepId(deptElement.attributeValue("id"));
                fssi.setDepName(deptElement.attributeValue("name"));
            }
            Element roleElement = subScopeElement.element("role");
            if(roleElement != null){
                fssi.setRoleId(roleElement.attributeValue("id"));
                fssi.setRoleName(roleElement.attributeValue("name"));
            }
        }else if (subType == 5){
            fssi.setType(5);
            Element processElement = subScopeElement.element("process");
            if(processElement != null){
                fssi.setPdId(processElement.attributeValue("id"));
                fssi.setPdName(processElement.attributeValue("name"));
            }
            Element activityElement = subScopeElement.element("activity");
            if(activityElement != null){
                fssi.setAdId(activityElement.attributeValue("id"));
                fssi.setAdName(activityElement.attributeValue("name"));
            }
        }
        return fssi;
    }

    
    /**
     * Deletes the form's security rows for this scope, then saves the parsed authorizeItems linked
     * to the form and scope uuids.
     */
    private void handleSecurity(String formUuid, String scopeUuid, String scopeName, Document document) {
        getModuleDao().deleteFormSec(formUuid, scopeUuid);
        List<FormSecurity> securityList = getSecurityList(scopeName, document);
        for(FormSecurity security : securityList) {
            security.setFormUuid(formUuid);
            security.setScopeUuid(scopeUuid);
            getModuleDao().getSession().saveOrUpdate(security);
        }
    }

    
    /**
     * isDisplay, isEdit and isRequired must be integers. A blank or missing isDefault leaves
     * isBusOper at its default.
     */
    @SuppressWarnings("unchecked")
    private List<FormSecurity> getSecurityList(String scopeName, Document document) {
        List<FormSecurity> fsList = new ArrayList<FormSecurity>();
        List<Element> securityList = selectScopeNodes(document, scopeName, "authorize/authorizeItem");
        FormSecurity fs = null;
        if(securityList != null) {
            for (Element fsItem : securityList) {
                fs = new FormSecurity();
                fs.setComponentId(fsItem.attributeValue("comId"));
                fs.setIsDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay")));
                fs.setIsEdit(Integer.parseInt(fsItem.attributeValue("isEdit")));
                fs.setIsRequired(Integer.parseInt(fsItem.attributeValue("isRequired")));
                String isDefault = fsItem.attributeValue("isDefault");
                if(isDefault != null && isDefault.trim().length() > 0) {
                    fs.setIsBusOper(Integer.parseInt(isDefault));
                }
                fsList.add(fs);
            }
        }
        return fsList;
    }

    
    /**
     * Saves one FormContent per "form/" entry. The old uuid is the file name up to its first "_",
     * so "module/form/u9_f1.xml" gives "u9". formInfoMap turns it into the new FormInfo, whose
     * uuid and node uuid the content is linked to.
     */
    @SuppressWarnings({ "unused", "rawtypes" })
    private void saveFormXmlContent(Map<String, FormInfo> formInfoMap, Map<String, byte[]> xmlMap) {
        List<String> formMidList = new ArrayList<String>();
        if(xmlMap != null || xmlMap.size() > 0) {
            Iterator it = xmlMap.keySet().iterator();
            while(it.hasNext()) {
                String key = (String) it.next();
                String mid = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
                formMidList.add(mid);
            }
            List<String> keyList = new ArrayList<String>();
            Map<String, byte[]> newMap = new HashMap<String, byte[]>();
            Iterator it1 = xmlMap.keySet().iterator();
            //Get Map<key, byte[]> newMap of the form files
            while(it1.hasNext()) {
                String key = (String) it1.next();
                // Only keys containing "form/" are kept.
                if(key.contains("form/")) {
                    newMap.put(key, xmlMap.get(key));
                }
            }
            Iterator it2 = newMap.keySet().iterator();
            while(it2.hasNext()) {
                String key = (String) it2.next();
                keyList.add(key);
            }
            for(String key : keyList) {
                // file name is "<oldUuid>_..."; the old uuid keys formInfoMap
                String fileName = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
                String oldUuid = fileName.substring(0,fileName.indexOf("_"));
                byte[] content = newMap.get(key);
                FormInfo formInfo = formInfoMap.get(oldUuid);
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
     * Saves one EntityContent per entry for every new entity whose mid matches. For
     * "module/entitycontent/e1_Order_2.xml", the text between the last "/" and the last "_" is
     * "e1_Order", the mid is its second "_" part "Order", and the content type is 2.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void saveEntityXmlContent(List<EntityInfo> entityInfoList,Map<String, byte[]> xmlMap) {
        Map<String, String> mid_uuidMap = new HashMap<String, String>();
        if(xmlMap != null || xmlMap.size() > 0) {
            Iterator it = xmlMap.keySet().iterator();
            while(it.hasNext()) {
                String key = (String) it.next();
                String mid = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
                if(entityInfoList != null && entityInfoList.size() > 0) {
                    for(EntityInfo entityInfo : entityInfoList) {
                        if(mid.equals(entityInfo.getMid())) {
                            mid_uuidMap.put(mid, entityInfo.getUuid());
                        }
                    }
                }
            }
            Iterator it1 = xmlMap.keySet().iterator();
            while(it1.hasNext()) {
                String key = (String) it1.next();
                // Any key containing "entity" is taken.
                if(key.contains("entity")) {
                    byte[] entityXmlContent = xmlMap.get(key);
                    // file name is "<uuid>_<mid>_<contentType>.<ext>"
                    String uuid_mid = key.substring(key.lastIndexOf("/") + 1, key.lastIndexOf("_"));
                    String mid = uuid_mid.split("_")[1];
                    String type = key.substring(key.lastIndexOf("_") + 1, key.lastIndexOf("."));
                    int contentType = Integer.valueOf(type);

                    for(EntityInfo entityInfo : entityInfoList) {
                        String entityMid = entityInfo.getMid();
                        if(entityMid.equals(mid)) {
                            byte[] content = null;
                            content = entityXmlContent;
                            EntityContent entityContent = new EntityContent();
                            entityContent.setContent(content);
                            entityContent.setEntityUuid(entityInfo.getUuid());
                            entityContent.setType(contentType);
                            this.getModuleDao().getSession().save(entityContent);
                        }
                    }
                    
                }
            }
        }
    }

    
    
    
    /**
     * Reads the first module element. Every attribute listed but desc is required, and type, isPublic
     * and phase must be integers.
     */
    @SuppressWarnings("unchecked")
    private CatalogInfo updateCatalogModule(Document document, CatalogInfo catalogModule,String uuid){
        List<Element> sElements = document.selectNodes("//module");
        String moduleName = sElements.get(0).attribute("name").getStringValue();
        String moduleId = sElements.get(0).attribute("moduleId").getStringValue();
        String moduleType = sElements.get(0).attribute("type").getStringValue();
        String desc = sElements.get(0).attributeValue("desc", "");
        String subItems = sElements.get(0).attribute("subItems").getStringValue();
        String tenantId = sElements.get(0).attribute("tenantId").getStringValue();
        String isPublic = sElements.get(0).attribute("isPublic").getStringValue();
        String phase = sElements.get(0).attribute("phase").getStringValue();
        catalogModule.setName(moduleName);
        catalogModule.setMid(moduleId);
        catalogModule.setType(Integer.valueOf(moduleType));
        catalogModule.setDesc(desc);
        // The existing node keeps its uuid but is moved under the target folder and stamped with
        // the current user and time.
        catalogModule.setParentUuid(uuid);
        catalogModule.setCreatedUser(this.getCurUser());
        catalogModule.setSubItems(subItems);
        catalogModule.setTenantId(tenantId);
        catalogModule.setIsPublic(Integer.valueOf(isPublic));
        catalogModule.setPhase(Integer.valueOf(phase));
        catalogModule.setCreatedDate(new Timestamp(new Date().getTime()));
        this.getModuleDao().getSession().update(catalogModule);
        this.getModuleDao().getSession().flush();
        return catalogModule;
    }


    /**
     * Existing form nodes are indexed by mid and the elements by their catalog uuid, keeping the
     * first element per uuid because exportAllForm repeats the node attributes for each version. A
     * mid match is updated and re-parented; anything else is inserted. The result follows HashMap
     * order, not document order.
     */
    private List<CatalogInfo> updateSubCatalogFormNodes(Document document,
            List<CatalogInfo> oldCatalogSubNodes, CatalogInfo newCatalogModuleNode) {
        List<Element> formElements = document.selectNodes("//module/forms/form");
        Map<String, CatalogInfo> catalogForms = new HashMap<String, CatalogInfo>();
        for (CatalogInfo catalogFormInfo : oldCatalogSubNodes) {
            if (catalogFormInfo.getType() == 14) {
                catalogForms.put(catalogFormInfo.getMid(), catalogFormInfo);
            }
        }
        Map<String, Element> formMap = new HashMap<String, Element>();
        for (Element form : formElements) {
            String catalogFormUuid = form.attribute("uuid").getStringValue();
            if (!formMap.keySet().contains(catalogFormUuid)) {
                formMap.put(catalogFormUuid, form);
            }
        }
        List<CatalogInfo> catalogFormList = new ArrayList<CatalogInfo>();
        Iterator it = formMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Element formElement = formMap.get(key);
            String name = formElement.attribute("name").getStringValue();
            String index = formElement.attribute("index").getStringValue();
            String comType = formElement.attribute("comType").getStringValue();
            String tenantId = formElement.attribute("tenantId").getStringValue();
            String isPublic = formElement.attribute("isPublic").getStringValue();
            String type = formElement.attribute("type").getStringValue();
            String phase = formElement.attribute("phase").getStringValue();
            String createdUser = formElement.attribute("createdUser").getStringValue();
            String mid = formElement.attribute("mid").getStringValue();
            String parentUuid = formElement.attribute("parentUuid").getStringValue();
            CatalogInfo catalogFormInfo = catalogForms.get(mid);
            // A given module node overrides the parentUuid from the file.
            if (newCatalogModuleNode != null) {
                parentUuid = newCatalogModuleNode.getUuid();
            }

            if (catalogFormInfo != null) {
                catalogFormInfo.setName(name);
                catalogFormInfo.setIndex(Integer.valueOf(index));
                catalogFormInfo.setComType(comType);
                catalogFormInfo.setTenantId(tenantId);
                catalogFormInfo.setIsPublic(Integer.valueOf(isPublic));
                catalogFormInfo.setType(Integer.valueOf(type));
                catalogFormInfo.setPhase(Integer.valueOf(phase));
                catalogFormInfo.setCreatedDate(new Timestamp(new Date().getTime()));
                catalogFormInfo.setCreatedUser(createdUser);

                catalogFormInfo.setMid(mid);
                catalogFormInfo.setParentUuid(parentUuid);
                getModuleDao().getSession().update(catalogFormInfo);
                getModuleDao().getSession().flush();
                catalogFormList.add(catalogFormInfo);
            } else {
                CatalogInfo catalog = new CatalogInfo();
                catalog.setName(name);
                catalog.setIndex(Integer.valueOf(index));
                catalog.setComType(comType);
                catalog.setTenantId(tenantId);
                catalog.setIsPublic(Integer.valueOf(isPublic));
                catalog.setType(Integer.valueOf(type));
                catalog.setPhase(Integer.valueOf(phase));
                catalog.setCreatedDate(new Timestamp(new Date().getTime()));
                catalog.setCreatedUser(createdUser);
                catalog.setMid(mid);
                catalog.setParentUuid(parentUuid);
                getModuleDao().getSession().save(catalog);
                catalogFormList.add(catalog);
            }
        }
        return catalogFormList;
    }


    /**
     * Same update-or-insert as for forms, keyed by mid, with a missing tenantId taken as "root".
     * Callers ignore the returned list.
     */
    private List<CatalogInfo>
            updateSubCatalogLogicNodes(Document moduleDoc, List<CatalogInfo> oldModuleSubNodes,
                    CatalogInfo newCatalogModuleNode) {
        List<Element> logicElements = moduleDoc.selectNodes("//module/logics/logic");
        Map<String, CatalogInfo> catalogLogics = new HashMap<String, CatalogInfo>();
        for (CatalogInfo catalogLogicInfo : oldModuleSubNodes) {
            if (catalogLogicInfo.getType() == 15) {
                catalogLogics.put(catalogLogicInfo.getMid(), catalogLogicInfo);
            }
        }
        Map<String, Element> logicMap = new HashMap<String, Element>();
        for (Element form : logicElements) {
            String catalogLogicUuid = form.attribute("uuid").getStringValue();
            if (!logicMap.keySet().contains(catalogLogicUuid)) {
                logicMap.put(catalogLogicUuid, form);
            }
        }
        List<CatalogInfo> catalogLogicList = new ArrayList<CatalogInfo>();
        Iterator it = logicMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Element formElement = logicMap.get(key);
            String name = formElement.attribute("name").getStringValue();
            String index = formElement.attribute("index").getStringValue();
            String comType = formElement.attribute("comType").getStringValue();
            String tenantId = null;
            if (formElement.attribute("tenantId") != null) {
                tenantId = formElement.attribute("tenantId").getStringValue();
            } else {
                tenantId = "root";
            }
            String isPublic = formElement.attribute("isPublic").getStringValue();
            String type = formElement.attribute("type").getStringValue();
            String phase = formElement.attribute("phase").getStringValue();
            String createdUser = formElement.attribute("createdUser").getStringValue();
            String mid = formElement.attribute("mid").getStringValue();
            String parentUuid = formElement.attribute("parentUuid").getStringValue();
            CatalogInfo catalogLogic = catalogLogics.get(mid);
            if (newCatalogModuleNode != null) {
                parentUuid = newCatalogModuleNode.getUuid();
            }
            if (catalogLogic != null) {
                catalogLogic.setName(name);
                catalogLogic.setIndex(Integer.valueOf(index));
                catalogLogic.setComType(comType);
                catalogLogic.setTenantId(tenantId);
                catalogLogic.setIsPublic(Integer.valueOf(isPublic));
                catalogLogic.setType(Integer.valueOf(type));
                catalogLogic.setPhase(Integer.valueOf(phase));
                catalogLogic.setCreatedDate(new Timestamp(new Date().getTime()));
                catalogLogic.setCreatedUser(createdUser);
                catalogLogic.setMid(mid);
                catalogLogic.setParentUuid(parentUuid);
                getModuleDao().getSession().update(catalogLogic);
                getModuleDao().getSession().flush();
                catalogLogicList.add(catalogLogic);
            } else {
                CatalogInfo catalog = new CatalogInfo();
                catalog.setName(name);
                catalog.setIndex(Integer.valueOf(index));
                catalog.setComType(comType);
                catalog.setTenantId(tenantId);
                catalog.setIsPublic(Integer.valueOf(isPublic));
                catalog.setType(Integer.valueOf(type));
                catalog.setPhase(Integer.valueOf(phase));
                catalog.setCreatedDate(new Timestamp(new Date().getTime()));
                catalog.setCreatedUser(createdUser);
                catalog.setMid(mid);
                catalog.setParentUuid(parentUuid);
                getModuleDao().getSession().save(catalog);
                catalogLogicList.add(catalog);
            }
        }
        return catalogLogicList;
    }


    /**
     * Same pattern for entities. The catalog type comes from nodeType, and subItems is copied only
     * when a new node is inserted, so existing nodes keep theirs.
     */
    private List<CatalogInfo> updateSubCatalogEntityNodes(Document moduleDoc,
            List<CatalogInfo> oldModuleSubNodes, CatalogInfo newCatalogModuleNode) {
        List<Element> entityElements = moduleDoc.selectNodes("//module/entities/entity");
        Map<String, CatalogInfo> catalogEntities = new HashMap<String, CatalogInfo>();
        for (CatalogInfo catalogEntityInfo : oldModuleSubNodes) {
            if (catalogEntityInfo.getType() == 16) {
                catalogEntities.put(catalogEntityInfo.getMid(), catalogEntityInfo);
            }
        }
        Map<String, Element> entityMap = new HashMap<String, Element>();
        for (Element entity : entityElements) {
            String catalogEntityUuid = entity.attribute("uuid").getStringValue();
            if (!entityMap.keySet().contains(catalogEntityUuid)) {
                entityMap.put(catalogEntityUuid, entity);
            }
        }
        List<CatalogInfo> catalogEntityList = new ArrayList<CatalogInfo>();
        Iterator it = entityMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Element entityElement = entityMap.get(key);
            String name = entityElement.attribute("name").getStringValue();
            String index = entityElement.attribute("index").getStringValue();
            String comType = entityElement.attribute("comType").getStringValue();
            String tenantId = "root";
            if (entityElement.attribute("tenantId") != null) {
                tenantId = entityElement.attribute("tenantId").getStringValue();
            }
            String isPublic = entityElement.attribute("isPublic").getStringValue();
            entityElement.attribute("type").getStringValue();
            String nodeType = entityElement.attribute("nodeType").getStringValue();
            String phase = entityElement.attribute("phase").getStringValue();
            String createdUser = entityElement.attribute("createdUser").getStringValue();
            String mid = entityElement.attribute("mid").getStringValue();
            String parentUuid = entityElement.attribute("parentUuid").getStringValue();
            if (newCatalogModuleNode != null) {
                parentUuid = newCatalogModuleNode.getUuid();
            }
            CatalogInfo catalogEntity = catalogEntities.get(mid);
            if (catalogEntity != null) {
                catalogEntity.setName(name);
                catalogEntity.setIndex(Integer.valueOf(index));
                catalogEntity.setComType(comType);
                catalogEntity.setTenantId(tenantId);
                catalogEntity.setIsPublic(Integer.valueOf(isPublic));
                catalogEntity.setType(Integer.valueOf(nodeType));
                catalogEntity.setPhase(Integer.valueOf(phase));
                catalogEntity.setCreatedDate(new Timestamp(new Date().getTime()));
                catalogEntity.setCreatedUser(createdUser);
                catalogEntity.setMid(mid);
                catalogEntity.setParentUuid(parentUuid);
                getModuleDao().getSession().update(catalogEntity);
                getModuleDao().getSession().flush();
                catalogEntityList.add(catalogEntity);
            } else {
                CatalogInfo catalog = new CatalogInfo();
                catalog.setName(name);
                catalog.setIndex(Integer.valueOf(index));
                catalog.setComType(comType);
                catalog.setTenantId(tenantId);
                catalog.setIsPublic(Integer.valueOf(isPublic));
                catalog.setType(Integer.valueOf(nodeType));
                catalog.setPhase(Integer.valueOf(phase));
                catalog.setCreatedDate(new Timestamp(new Date().getTime()));
                catalog.setCreatedUser(createdUser);
                catalog.setMid(mid);
                catalog.setParentUuid(parentUuid);
                catalog.setSubItems(entityElement.attributeValue("subItems"));
                getModuleDao().getSession().save(catalog);
                catalogEntityList.add(catalog);
            }
        }
        return catalogEntityList;
    }


    /**
     * Flow elements are deduplicated by mid rather than by uuid. tenantId is required here, and
     * createdUser is not copied.
     */
    private List<CatalogInfo> updateSubCatalogFlowNodes(Document moduleDoc,
            List<CatalogInfo> oldModuleSubNodes, CatalogInfo newCatalogModuleNode) {
        List<Element> flowElements = moduleDoc.selectNodes("//module/flows/flow");
        Map<String, CatalogInfo> catalogFlows = new HashMap<String, CatalogInfo>();
        for (CatalogInfo catalogFlowInfo : oldModuleSubNodes) {
            if (catalogFlowInfo.getType() == 17) {
                catalogFlows.put(catalogFlowInfo.getMid(), catalogFlowInfo);
            }
        }
        Map<String, Element> flowMap = new HashMap<String, Element>();
        for (Element flow : flowElements) {
            String catalogFlowUuid = flow.attribute("mid").getStringValue();
            if (!flowMap.keySet().contains(catalogFlowUuid)) {
                flowMap.put(catalogFlowUuid, flow);
            }
        }
        List<CatalogInfo> catalogFlowList = new ArrayList<CatalogInfo>();
        Iterator it = flowMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Element flowElement = flowMap.get(key);
            String name = flowElement.attribute("name").getStringValue();
            String index = flowElement.attribute("index").getStringValue();
            String tenantId = flowElement.attribute("tenantId").getStringValue();
            String type = flowElement.attribute("type").getStringValue();
            String phase = flowElement.attribute("phase").getStringValue();
            String mid = flowElement.attribute("mid").getStringValue();
            String parentUuid = flowElement.attribute("parentUuid").getStringValue();
            CatalogInfo catalogFlow = catalogFlows.get(mid);
            if (newCatalogModuleNode != null) {
                parentUuid = newCatalogModuleNode.getUuid();
            }
            if (catalogFlow != null) {
                catalogFlow.setName(name);
                catalogFlow.setIndex(Integer.valueOf(index));
                catalogFlow.setTenantId(tenantId);
                catalogFlow.setType(Integer.valueOf(type));
                catalogFlow.setPhase(Integer.valueOf(phase));
                catalogFlow.setCreatedDate(new Timestamp(new Date().getTime()));
                catalogFlow.setMid(mid);
                catalogFlow.setParentUuid(parentUuid);
                getModuleDao().getSession().update(catalogFlow);
                getModuleDao().getSession().flush();
                catalogFlowList.add(catalogFlow);
            } else {
                CatalogInfo catalog = new CatalogInfo();
                catalog.setName(name);
                catalog.setIndex(Integer.valueOf(index));
                catalog.setTenantId(tenantId);
                catalog.setType(Integer.valueOf(type));
                catalog.setPhase(Integer.valueOf(phase));
                catalog.setCreatedDate(new Timestamp(new Date().getTime()));
                catalog.setMid(mid);
                catalog.setParentUuid(parentUuid);
                getModuleDao().getSession().save(catalog);
                catalogFlowList.add(catalog);
            }
        }
        return catalogFlowList;
    }


    /**
     * Collects every element's formInfoId, which must be present, in document order.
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
     * Matches each form element to an existing FormInfo by its old formInfoId and updates it, or
     * inserts a new version. createdDate is parsed with Timestamp.valueOf, which accepts the
     * Timestamp text the export writes but throws for "null".
     */
    private List<FormInfo> updateFormInfo(Document moduleDoc, List<FormInfo> oldFormInfoList,
            List<CatalogInfo> newCatalogFormList, List<String> formInfoUuidList) {

        List<FormInfo> formInfoList = new ArrayList<FormInfo>();
        MFormContext.getUser();
        List<Element> formElements = moduleDoc.selectNodes("//module/forms/form");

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
            // ftid, version and state are required here, unlike in saveFormInfo.
            String ftid = form.attribute("ftid").getStringValue();
            String type = form.attribute("type").getStringValue();
            String tenantId = form.attribute("tenantId").getStringValue();
            String phase = form.attribute("phase").getStringValue();
            String version = form.attribute("version").getStringValue();
            String state = form.attribute("state").getStringValue();
            form.attribute("uuid").getStringValue();
            String forminfoId = form.attribute("formInfoId").getStringValue();
            String createdUser = form.attribute("createdUser").getStringValue();
            String createdDate = form.attribute("createdDate").getStringValue();

            FormInfo formInfo = map.get(forminfoId);
            // Parsed before the branch, so a bad createdDate fails for inserted forms as well as
            // updated ones.
            Timestamp thisDate = Timestamp.valueOf(createdDate);

            if (formInfo != null) {
                // 改文件中
                formInfo.setName(name);
                formInfo.setMid(formMid);
                formInfo.setFtid(ftid);
                formInfo.setTenantId(tenantId);
                formInfo.setType(Integer.valueOf(type));
                formInfo.setPhase(Integer.valueOf(phase));
                formInfo.setVersion(Integer.valueOf(version));
                formInfo.setState(Integer.valueOf(state));
                formInfo.setCreatedDate(thisDate);
                formInfo.setCreatedUser(createdUser);
                formInfo.setLastModifiedDate(thisDate);

                getModuleDao().getSession().update(formInfo);
                getModuleDao().getSession().flush();
                formInfoList.add(formInfo);
            } else {
                // 直接新增
                FormInfo newForm = new FormInfo();
                newForm.setName(name);
                newForm.setMid(formMid);
                // A new version gets a fresh random ftid unless the exported ftid was blank.
                newForm.setFtid(ftid == null || "".equals(ftid) ? "" : UUID.randomUUID().toString());
                newForm.setTenantId(tenantId);
                newForm.setType(Integer.valueOf(type));
                newForm.setPhase(Integer.valueOf(phase));
                // Numbered after the highest stored version of this mid: a stored maximum of "4"
                // makes the new row version 5.
                version = getModuleDao().getMaxVersion(formMid);
                newForm.setVersion(Integer.valueOf(version).intValue() + 1);
                newForm.setState(Integer.valueOf(state));
                newForm.setCreatedDate(Timestamp.valueOf(createdDate));
                newForm.setCreatedUser(createdUser);
                newForm.setLastModifiedDate(thisDate);
                // Linked to the catalog node with the same mid, with the last match winning.
                for (CatalogInfo catalog : newCatalogFormList) {
                    if (catalog.getMid().equals(formMid)) {
                        newForm.setNodeUuid(catalog.getUuid());
                    }
                }
                getModuleDao().getSession().save(newForm);
                getModuleDao().getSession().flush();
                formInfoList.add(newForm);
            }
        }
        return formInfoList;

    }


    /**
     * Replaces the permission data of each form that has an entry "module/auth/<mid>_<state>_au.xml" in
     * secMap. Forms with no entry keep their current permissions.
     */
    private void updateSecurity(List<FormInfo> newFormInfoList, List<FormInfo> oldFormInfoList,
            Map<String, Document> secMap) {
        for (FormInfo formInfo : newFormInfoList) {
            String mid = formInfo.getMid();
            // 找到文件
            String key = "module/auth/" + mid + "_" + formInfo.getState() + "_au.xml";
            // The key uses the name the export wrote, plus the "module/" prefix the zip entries
            // carry; for mid "f1" in state 1 it is "module/auth/f1_1_au.xml".
            Document doc = secMap.get(key);
            // Old permissions are removed only when a file exists, so each form's permissions are
            // either fully replaced or left alone.
            if (doc != null) {
                String formUuid = formInfo.getUuid();

                // 删除旧版权限
                getModuleDao().deleteOldSecurity(formUuid);

                // 添加新版文件记录
                List<FormSecurityScope> saveScopeList = saveSecurity(formUuid, doc);

                // 新增文件对应权限
                for (FormSecurityScope scope : saveScopeList) {
                    String scopeUuid = scope.getUuid();
                    String scopeName = scope.getName();

                    // 新增 scopsubitem
                    handleScopeSubItem(scopeName, scopeUuid, doc);

                    // 新增 根据不同目标节点（scopsubitem）生成相应数据
                    handleSecurity(formUuid, scopeUuid, scopeName, doc);
                }
            }
        }
    }


    /**
     * Updates LogicInfo rows found by mid and inserts the others. Both paths set type 2 and the
     * current user as last modifier, and location, tenantId and phase are required.
     */
    private void updateLogicInfoList(Document moduleDoc) {
        List<Element> logicElementList = moduleDoc.selectNodes("//module/logics/logic");

        List<String> midList = new ArrayList<String>();
        if (logicElementList != null) {
            for (Element logicElement : logicElementList) {
                String mid = logicElement.attribute("mid").getStringValue();
                midList.add(mid);
            }
        }
        Map<String, LogicInfo> map = new HashMap<String, LogicInfo>();
        List<LogicInfo> logicInfoList = getModuleDao().getLogicListByMids(midList);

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
            String location = logicElement.attribute("location").getStringValue();
            String tenantId = logicElement.attribute("tenantId").getStringValue();
            String phase = logicElement.attribute("phase").getStringValue();
            LogicInfo logicInfo = map.get(mid);
            if (logicInfo != null) {
                // 更新
                logicInfo.setMid(mid);
                logicInfo.setName(name);
                logicInfo.setLocation(location);
                logicInfo.setTenantId(tenantId);
                logicInfo.setPhase(Integer.valueOf(phase));
                logicInfo.setCreatedDate(new Timestamp(new Date().getTime()));
                logicInfo.setLastModifiedUser(getCurUser());
                logicInfo.setType(2);
                getModuleDao().getSession().update(logicInfo);
                getModuleDao().getSession().flush();
            } else {
                // 增加
                LogicInfo logic = new LogicInfo();
                logic.setMid(mid);
                logic.setName(name);
                logic.setLocation(location);
                logic.setTenantId(tenantId);
                logic.setPhase(Integer.valueOf(phase));
                logic.setCreatedDate(new Timestamp(new Date().getTime()));
                logic.setLastModifiedUser(getCurUser());
                logic.setType(2);
                getModuleDao().getSession().save(logic);
            }
        }
    }


	/**
	 * 
	* @description: 获得模块中实体的mid列表
	* @param moduleDoc
	* @return
	* @returnType List<String>
	 */
	private List<String> getEntityInfoUuidListByDoc(Document moduleDoc) {
		List<Element> entityElements = moduleDoc.selectNodes("//module/entities/entity");
		// The mid attribute is required on every entity element.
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
		// Existing entities are matched by mid, and their property mids decide which imported
		// properties are new.
		List<EntityInfo> oldEntityInfoList = getModuleDao().getEntityInfoListByMid(entityInfoMidList);
		List<Element> entityElements = moduleDoc.selectNodes("//module/entities/entity");
		List<EntityInfo> entityInfoList = new ArrayList<>();
		Map<String, EntityInfo> map = new HashMap<>();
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
			if ("1".equals(type)) {
				tableName = entity.attribute("tableName").getStringValue();
				keyStrategy = entity.attribute("keyStrategy").getStringValue();
				cacheType = entity.attribute("cacheType").getStringValue();

			}
			// For an entity that does not exist yet, properties are looked up under the exporting
			// system's entityUuid instead.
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
				entityInfo.setType(Integer.valueOf(type));
				entityInfo.setPhase(Integer.valueOf(phase));
				entityInfo.setState(Integer.valueOf(state));
				entityInfo.setCreatedUser(createdUser);
				entityInfo.setDsName(dsName);
				entityInfo.setTableName(tableName);
				entityInfo.setKeyStrategy(keyStrategy);
				entityInfo.setCacheType(cacheType);
				entityInfo.setCreatedDate(new Timestamp(new Date().getTime()));
				getModuleDao().getSession().update(entityInfo);
				getModuleDao().getSession().flush();
				entityInfoList.add(entityInfo);
				// 获得对应的属性list
				List<EntityProperty> properties = propertiesMap.get(formMid);
				// Properties already present by mid are left untouched and none are deleted. Only
				// unknown mids are inserted, with index set to their position in the file.
				if (properties != null && properties.size() > 0) {
					// 属性如果存在不进行操作，不存在新建
					for (int i = 0; i < properties.size(); i++) {
						EntityProperty property = properties.get(i);
						String mid = property.getMid();
						EntityProperty pro = oldEntityPropMap.get(mid);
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
				// The full entity name is set only on new entities; existing ones keep theirs.
				newEntity.setEntity(entity.attributeValue("entity"));
				newEntity.setCreatedDate(new Timestamp(new Date().getTime()));
				getModuleDao().getSession().save(newEntity);
				entityInfoList.add(newEntity);
				List<EntityProperty> properties = propertiesMap.get(formMid);
				// Every property of a new entity is inserted and linked to the uuid that save just
				// assigned.
				if (properties != null && properties.size() > 0) {
					for (int i = 0; i < properties.size(); i++) {
						EntityProperty property = properties.get(i);
						String mid = property.getMid();
						EntityProperty pro = oldEntityPropMap.get(mid);
						EntityProperty newPro = new EntityProperty();
						newPro.setEntityUuid(newEntity.getUuid());
						newPro.setMid(mid);
						newPro.setName(property.getName());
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


	/**
	 * Pairs the i-th form element with the i-th FormInfo. This holds because updateFormInfo adds
	 * exactly one row per element, in document order.
	 */
	private Map<String, FormInfo> getFormMap(Document moduleDoc, List<FormInfo> newFormInfoList) {
		Map<String, FormInfo> map = new HashMap<>();
		List<Element> formElementList = moduleDoc.selectNodes("//module/forms/form");
		if (formElementList != null) {
			for (int i = 0; i < formElementList.size(); i++) {
				Element element = formElementList.get(i);
				String formInfoId = element.attribute("formInfoId").getStringValue();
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
		// One content row per form uuid (none for a module without forms). A later duplicate
		// replaces an earlier one in the map.
		for (FormContent formContent : formContentList != null ? formContentList : new ArrayList<FormContent>()) {
			String formInfoUuid = formContent.getFormUuid();
			contentMap.put(formInfoUuid, formContent);
		}
		List<String> keyList = new ArrayList<>();
		Map<String, byte[]> newMap = new HashMap<>();
		// Any key containing "form" is kept, a looser test than the "form/" that
		// saveFormXmlContent uses.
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
		for (String key : keyList) {
			// For "module/form/u9_f1.xml" the old uuid is "u9". It selects both the existing
			// content row and, through map, the imported FormInfo.
			String fileName = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
			String oldUuid = fileName.substring(0, fileName.indexOf("_"));
			FormContent oldFormContent = contentMap.get(oldUuid);
			byte[] content = newMap.get(key);
			FormInfo formInfo = map.get(oldUuid);
			// An existing row is re-pointed to the imported form's uuid and node; otherwise a new
			// row is inserted.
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
		for (String key : keyList) {
			String fileName = key.substring(key.lastIndexOf("_") + 1, key.indexOf("."));
			String oldUuid = key.substring(key.lastIndexOf("/") + 1, key.lastIndexOf("_"));
			EntityContent oldEntityContent = contentMap.get(oldUuid);
			byte[] content = newMap.get(key);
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
				EntityInfo entityInfo = newEntityInfoList.get(i);
				map.put(mid, entityInfo);
			}
		} else {
			return map;
		}

		return map;
	}


	/**
	 * Reads the entry to its end in 1 KB chunks. On an IOException, the bytes read so far are
	 * returned.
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
	 * The root's type attribute is required and decides which fields getEntityObjectProperties
	 * reads for each property child.
	 */
	public List<EntityProperty> parseUploadEntityXml(Document document) {
		List<EntityProperty> props = new ArrayList<EntityProperty>();

		Element root = document.getRootElement();
		String entityType = root.attribute("type").getValue();
		List<Element> properties = root.elements("property");

		props = getEntityObjectProperties(properties, entityType);
		return props;
	}


	/**
	 * Turns each property element into an EntityProperty. A non-numeric type becomes 1, and only
	 * type 13 reads relatedObject.
	 */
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
			// Only type 13 carries a related entity uuid.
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
			/* 业务对象 */
			if ("entityObject".equals(entityType)) {

				// Column settings are read only for entity objects. Missing numbers stay unset, a
				// non-numeric uiType becomes 1, and missing booleans become false.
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
				entityProperty.setIsCol(isCol != null ? Boolean.parseBoolean(isCol) : false);
				entityProperty.setIsKey(isKey != null ? Boolean.parseBoolean(isKey) : false);
				entityProperty.setIsRequired(isRequired != null ? Boolean.parseBoolean(isRequired) : false);
			}
			entityPropertyList.add(entityProperty);
		}
		return entityPropertyList;
	}


	/**
	 * Accepts only unsigned decimal digits: "007" passes, while "-1" and " 12" fail. A long digit
	 * string such as "99999999999" passes but then overflows Integer.parseInt, which throws.
	 */
	private static boolean isInteger(String intStr) {
		if (intStr == null || intStr.trim().length() == 0) {
			return false;
		}
		return intStr.matches("^[0-9]+$");
	}


	/**
	 * Deletes the module with the same moduleId under the target folder, if there is one, then
	 * recreates it and all its components. The caller's formInfoList receives the new forms, while
	 * entityInfoList is only reassigned locally.
	 */
	private void replaceOldModule(Document document, String uuid, Map<String, List<EntityProperty>> propertiesMap,
			Map<String, Document> secMap, List<FormInfo> formInfoList, Map<String, byte[]> formContentMap,
			Map<String, byte[]> entityContentMap, List<EntityInfo> entityInfoList, Map<String, Document> flowMap,
			HttpServletRequest request) {
		List<Element> sElements = document.selectNodes("//module");
		String moduleId = sElements.get(0).attribute("moduleId").getStringValue();
		String oldModuleUuid = getModuleDao().getOldCatalogModule(uuid, moduleId);
		if (oldModuleUuid != null && oldModuleUuid.trim().length() > 0) {
			// 清理旧模块的数据
			deleteOldModuleInfo(document, oldModuleUuid);
		}
		// The new module node is created before its children, which take its uuid as their parent.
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


	/**
	 * Checks each flow document into the template service. The id splits on "_" into template id,
	 * DID and status, so "T1_P1_3" becomes template "T1" with status "RELEASED"; any status other
	 * than "3" becomes "UNDER_REVISION".
	 */
	private void saveFlowXmlContent(Map<String, Document> flowMap, HttpServletRequest request) {
		MFUser curUser = MFormContext.getUser();
		if (flowMap != null && flowMap.size() > 0) {
			Iterator flowIter = flowMap.keySet().iterator();
			while (flowIter.hasNext()) {
				String id = (String) flowIter.next();
				// The id is split three times; an id with fewer than three parts throws.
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

					// A document the XPDL parser rejects is skipped.
					if (flowPkg == null) {
						continue;
					}
					// The package is stamped as created now and submitted by the current user
					// before check-in.
					flowPkg.getPackageHeader().setCreated(new Date());
					flowPkg.setPkgTID(ptid);
					flowPkg.setSubmitUserId(curUser.getUserId());
					flowPkg.setSubmitUserName(curUser.getUserName());
					String pubStatus = "UNDER_REVISION";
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
