package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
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
 * Spring runs each public call in one transaction, so a runtime exception during an import rolls
 * back all rows written by these helpers. Checked exceptions caught and printed here do not
 * trigger that rollback.
 */
@Service
@Transactional
public class OperatorContentServiceImpl implements OperatorContentService {

	/**
	 * Only the first rootCatalog element is used. Deeper catalogs and modules are reached through
	 * the recursion in saveAllCataAndMod.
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
	 * Searches the whole document, not just direct children. A null attrValue returns an empty
	 * list, and elements without the attribute never match.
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

	private void saveAllCataAndMod(String uuid,
			List<Element> catalogList, List<Element> moduleList,
			CatalogInfo catalogInfo, Document catalogDocument,Map<String, List<Map<String, Document>>> formModuleMap,HttpServletRequest request) {
		if (moduleList != null && moduleList.size() > 0) {
			for (Element modElement : moduleList) {
				String modUuid = modElement.attribute("uuid").getStringValue();
				String modMid = modElement.attribute("mid").getStringValue();
				// The key "<uuid>_<mid>" must match how formModuleMap was keyed when the upload
				// was read.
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
							// Dropping the first path segment gives the key stored in the per-type
							// maps, e.g. "pkg/form/F1_a.xml" becomes "form/F1_a.xml" with fileName
							// "F1_a.xml".
							String path = allPathName.substring(allPathName.indexOf("/")+1);
							String fileName = path.substring(path.lastIndexOf("/")+1);
							// Branch order matters. A path that matches none of the folder tests
							// but contains "module" anywhere becomes the module document, and if
							// several do, the last one read wins.
							if(allPathName.contains("form/") && fileName.contains("_")){
								formMap.put(path, map.get(allPathName));
							}else if(allPathName.contains("auth/") && fileName.contains("_")){
								secMap.put(path, map.get(allPathName));
							}else if(allPathName.contains("entitycontent/") && fileName.contains("_")){
								contentMap.put(path, map.get(allPathName));
							}else if(allPathName.contains("entityproperty/")){
								List<EntityProperty> properties = parseUploadEntityXml(map.get(allPathName));
								String name = allPathName.substring(allPathName.lastIndexOf("/")+1);
								// The property map key is the file name up to its first ".", e.g.
								// "E1.xml" gives "E1". A name without "." throws
								// StringIndexOutOfBoundsException.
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
				String catalogUuid = catalogInfo.getUuid();
				// Runs even when no module document was found; saveModule then does nothing.
				// Modules are saved before subcatalogs are visited.
				saveModule(moduleXmlDoc, catalogUuid,catalogDocument,formMap,secMap,contentMap,flowMap,propertyMap,request);
			}
		}
		if (catalogList != null) {
			for (Element cataElement : catalogList) {
				String oldUuid = cataElement.attribute("uuid").getStringValue();
				String parentUuid = cataElement.attribute("parentUuid").getStringValue();
				// The stored catalog with this uuid must already exist. It is updated and
				// re-parented under uuid, while saveSubCatalog builds a new record instead.
				CatalogInfo catalog = updateSubCatalog(cataElement, uuid, oldUuid);
				// Only catalogs directly under "root" carry auth rows. Old rows are deleted before
				// re-saving so that they are replaced, not duplicated.
				if ("root".equals(parentUuid)) {
					getOperatorDao().deleteSubCatlaogAuth(oldUuid);
					saveSubCatalogAuth(catalogDocument, catalog, oldUuid);
				}
				List<Element> cataList = selectByAttribute(catalogDocument,
						"catalog", "parentUuid", oldUuid);
				List<Element> modList = selectByAttribute(catalogDocument,
						"module", "parentUuid", oldUuid);
				// Depth-first recursion: each subcatalog's own children are looked up by its old
				// uuid anywhere in the document.
				saveAllCataAndMod(oldUuid, cataList, modList, catalog,
						catalogDocument,formModuleMap,request);
			}
		}

	}
	
	private CatalogInfo updateSubCatalog(Element catalog,String uuid,String oldUuid){
		CatalogInfo catalogInfo = getOperatorDao().getCatalogInfo(oldUuid);
		String moduleName = catalog.attribute("name").getStringValue();
		String mid = catalog.attribute("mid").getStringValue();
		String moduleType = catalog.attribute("type").getStringValue();
		// tenantId is the only optional attribute and defaults to "root". The numeric attributes
		// throw NumberFormatException if they are not integers.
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
		// The creator and creation date are reset to the current user and time on every import.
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
	
	private void saveSubCatalogAuth(Document catalogDocument,CatalogInfo catalog,String oldUuid){
		List<Element> authList = new ArrayList<Element>();
		// Collects the auth children of every catalog element with this uuid.
		for (Element cataElement : selectByAttribute(catalogDocument, "catalog", "uuid", oldUuid)) {
			for (Object authNode : cataElement.elements("auth")) {
				authList.add((Element) authNode);
			}
		}
		if (authList != null && authList.size() > 0) {
			for (Element cataAuth : authList) {
				String userId = cataAuth.attribute("userId").getStringValue();
				String userName = cataAuth.attribute("userId").getStringValue();
				String depId = cataAuth.attribute("userId").getStringValue();
				String depName = cataAuth.attribute("userId").getStringValue();
				String roleId = cataAuth.attribute("userId").getStringValue();
				String roleName = cataAuth.attribute("userId").getStringValue();
				String type = cataAuth.attribute("userId").getStringValue();
				String index  = cataAuth.attribute("userId").getStringValue();
				CatalogAuth catalogAuth = new CatalogAuth();
				catalogAuth.setCatalogUuid(catalog.getUuid());
				catalogAuth.setUserId(userId);
				catalogAuth.setUserId(userName);
				catalogAuth.setUserId(depId);
				catalogAuth.setUserId(depName);
				catalogAuth.setUserId(roleId);
				catalogAuth.setUserId(roleName);
				catalogAuth.setUserId(type);
				catalogAuth.setUserId(index);
				getOperatorDao().getSession().save(catalogAuth);
				// Each auth row is flushed as soon as it is saved.
				getOperatorDao().getSession().flush();
			}
		}
	}
	

	private void saveModule(Document moduleXmlDoc,String newCatalogUuid,Document catalogDocument,Map<String,Document> formMap,Map<String,Document> secMap,
			Map<String,Document> contentMap,Map<String,Document> flowMap,Map<String,List<EntityProperty>> propertyMap,HttpServletRequest request){
		List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		List<Element> sElements = new ArrayList<Element>();
		// With no module document nothing is saved, not even the delete of an older module.
		if(moduleXmlDoc != null){
			sElements = moduleXmlDoc.selectNodes("//module");
			String mid = sElements.get(0).attribute("mid").getStringValue();
			String uuid = sElements.get(0).attribute("uuid").getStringValue();
			// An existing module with the same uuid and mid is deleted first, so a re-import
			// replaces it rather than adding a second copy.
			String oldModuleUuid = getOperatorDao().getOldCatalogModule(uuid,mid);
			if(oldModuleUuid != null && oldModuleUuid.trim().length() > 0){
				//delete old module catalog.
				deleteOldModuleInfo(oldModuleUuid);
			}
			//save catalog and modulexml content
			CatalogInfo catalog = saveCatalogMod(moduleXmlDoc,newCatalogUuid);
			//save form catalog and form infomation
			Map<String,FormInfo> formInfoMap = saveFormCatalogAndFormInfo(catalog,moduleXmlDoc);
			// formInfoMap is keyed by the form's uuid in the import file, which saveFormXmlContent
			// uses to attach content. Because of this, the content steps below must run after the
			// catalog and info saves.
			if(formInfoMap !=null && formInfoMap.size() > 0){
				Iterator it = formInfoMap.keySet().iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					FormInfo formInfo = formInfoMap.get(key);
					formInfoList.add(formInfo);
					//save form and logic security
					readSecurity(secMap,formInfoList);
				}
				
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
				// The execution service must already be in the HTTP session under
				// "ExecutionService", otherwise the check-in below fails.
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
				// The package creation date is reset to the import time, not kept from the file.
				flowPkg.getPackageHeader().setCreated(new Date());
				// Flow file names are "<tid>_..._<status>.xml", e.g. "flow/P1_3.xml" gives tid
				// "P1" and status "3". Only status "3" is stored as RELEASED; any other value
				// stays UNDER_REVISION.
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
				// Files ending "_2.xml" go to the second block, which always stores type 2 and
				// rebuilds missing content with WriteXsdContentDoc. All other entity files take
				// the path below.
				if(key.contains("entity") && !key.endsWith("_2.xml")){
					byte[] entityXmlContent = null;
					try {
						if(xmlMap.get(key) != null){
							entityXmlContent = xmlMap.get(key).asXML().getBytes("utf-8");
						}else{
							// If the file has no document, the content is rebuilt from the stored
							// entity and its properties. Here the substring keeps the leading "/",
							// so "/U_M_1" yields mid "M".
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
					// Three-part names "U_M_1" give mid "M" and type 1 from the last part.
					// Two-part names "U_M" give mid "M" and take the type from the entity.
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
					// keyPart keeps the leading "/", so "/U_M_2" splits into "/U", "M", "2" and
					// the mid is the second element.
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
				// Every key in the form map already came from a path containing "form/", so this
				// filter keeps all of them.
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
				// The form file name must be "<oldFormUuid>_...", e.g. "form/F1_a.xml" gives "F1".
				// This assumes the only "." in the key is the extension. Files whose old uuid is
				// not in formInfoMap are skipped.
				String fileName = key.substring(key.lastIndexOf("/")+1,key.indexOf("."));
				String oldUuid = fileName.substring(0,fileName.indexOf("_"));
				byte[] content = null;
				try {
					content = newMap.get(key).asXML().getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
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

}
