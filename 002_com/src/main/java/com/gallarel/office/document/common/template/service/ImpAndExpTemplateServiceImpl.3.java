package com.gallarel.office.document.common.template.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.servlet.FormPathContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Any exception, checked ones included, rolls back the surrounding transaction.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {


	public void exportLastNewForm(Element forms,FormInfo formInfo,CatalogInfo moduleComp){
		Element form = forms.addElement("form");
		form.addAttribute("uuid", isConvertNull(moduleComp.getUuid()));
		form.addAttribute("mid", isConvertNull(moduleComp.getMid()));
		form.addAttribute("name", isConvertNull(moduleComp.getName()));
		// Numeric and date fields are turned into text by appending. A null wrapper would become
		// the text "null".
		form.addAttribute("index", new StringBuilder().append(moduleComp.getIndex()).toString());
		form.addAttribute("comType", isConvertNull(moduleComp.getComType()));
		// A null or blank tenant is exported as "root".
		if(moduleComp.getTenantId()==null||moduleComp.getTenantId().trim().length()==0){
			form.addAttribute("tenantId", "root");
		}else{
			form.addAttribute("tenantId", isConvertNull(moduleComp.getTenantId()));
		}
		form.addAttribute("isPublic", new StringBuilder().append(moduleComp.getIsPublic()).toString());
		form.addAttribute("subItems", isConvertNull(moduleComp.getSubItems()));
		form.addAttribute("type", new StringBuilder().append(moduleComp.getType()).toString());
		form.addAttribute("phase", new StringBuilder().append(moduleComp.getPhase()).toString());
		form.addAttribute("createdUser", isConvertNull(moduleComp.getCreatedUser()));
		form.addAttribute("createdDate", new StringBuilder().append(moduleComp.getCreatedDate()).toString());

		form.addAttribute("parentUuid", isConvertNull(moduleComp.getParentUuid()));
		// Without a FormInfo, only the catalog attributes are written.
		if(formInfo!=null){
			form.addAttribute("formInfoId", isConvertNull(formInfo.getUuid()));
			// A null or empty ftid is written as an empty attribute, so the attribute is always
			// present.
			if(formInfo.getFtid()!=null&&formInfo.getFtid().length()>0){
				form.addAttribute("ftid", isConvertNull(formInfo.getFtid()));
			}else{
				form.addAttribute("ftid", "");
			}
			form.addAttribute("desc", isConvertNull(formInfo.getDesc()));
			form.addAttribute("state", new StringBuilder().append(formInfo.getState()).toString());
			form.addAttribute("version", new StringBuilder().append(formInfo.getVersion()).toString());
		}
	}

	public Map<String, InputStream> getFormContenMap(List<CatalogInfo> catalogFormList,Map<String, List<FormInfo>> formsMap, String exportType){
		/** form.xml 流集合 */
		Map<String,InputStream> formContentMap = new HashMap<String, InputStream>();
		if(catalogFormList!=null&&catalogFormList.size()>0){
			for(CatalogInfo catalogForm:catalogFormList){
				// The key "<uuid>_<mid>" must match the keys in formsMap. Example: uuid "a1" and
				// mid "m2" give "a1_m2".
				String uuid_mid = new StringBuilder().append(catalogForm.getUuid()).append("_").append(catalogForm.getMid()).toString();
				if(formsMap!=null&&formsMap.size()>0){
					List<FormInfo> formsList = formsMap.get(uuid_mid);
					// Only the "new" export type produces entries. Any other value, or null,
					// returns an empty map.
					if(formsList!=null&&formsList.size()>0&&exportType!=null&&"new".equals(exportType)){
						/** new 获取最版本的 formInfo */
						FormInfo lastNewForm = getLastNewFormInfo(formsList);
						if(lastNewForm!=null){
							// Example: form uuid "a1" and mid "m2" give "form/a1_m2.xml".
							String fileName =  new StringBuilder().append("form/").append(lastNewForm.getUuid()).append("_").append(lastNewForm.getMid()).append(".xml").toString();
							InputStream inputStream = null;
							// A store type of 2 reads the form XML from a file at the path
							// resolved for this uuid, with ".xml" appended. Any other value,
							// including null, loads the latest content through the DAO.
							if(Integer.valueOf(2).equals(lastNewForm.getStoreType())){
								String path = FormPathContent.getInstance().getEntityFromPath(lastNewForm.getUuid());
								String entityToUrl = FormPathContent.entityToUrl(path, FormPathContent.FORM);
								
								try {
									inputStream = new FileInputStream(new StringBuilder().append(entityToUrl).append(".xml").toString());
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
					}
				}
			}

		}
		return formContentMap;
	}

	/**
	 * formUuidList grows across catalog entries, so each security lookup covers every form
	 * collected so far. formList is cleared before each new form is added, so it holds one form at
	 * a time.
	 */
	public Map<String, InputStream> getFormAuthMap(List<CatalogInfo> catalogFormList,Map<String, List<FormInfo>> formsMap, String exportType){
		/** formUuid */
		List<String> formUuidList = new ArrayList<String>();
		/** authority.xml 流集合 */
		Map<String,InputStream> formAuthMap = new HashMap<String, InputStream>();
		List<FormInfo> formList = new ArrayList<FormInfo>();
		if(catalogFormList!=null&&catalogFormList.size()>0){
			for(CatalogInfo catalogForm:catalogFormList){
				String uuid_mid = new StringBuilder().append(catalogForm.getUuid()).append("_").append(catalogForm.getMid()).toString();
				if(formsMap!=null&&formsMap.size()>0){
					List<FormInfo> formsList = formsMap.get(uuid_mid);
					
					if(formsList!=null&&formsList.size()>0&&exportType!=null&&"new".equals(exportType)){
						/** new 获取最版本的 formInfo */
						FormInfo lastNewForm = getLastNewFormInfo(formsList);
						if(lastNewForm!=null){
							formUuidList.add(lastNewForm.getUuid());
							formList.clear();
							formList.add(lastNewForm);
						}
					}
					List<FormSecurityScope> scopeItemList = null;
					/** 获取数据相关信息 */
					if(formUuidList!=null&&formUuidList.size()>0){
						/** 获取安全配置范围list */
						scopeItemList = getModuleDao().getSecScopeItemList(formUuidList);
					}
					List<FormSecurityScopeItem> subScopeItemList = null;
					if(scopeItemList!=null&&scopeItemList.size()>0){
						subScopeItemList = getModuleDao().getSecSubScopeItemList(scopeItemList);
					}
					List<FormSecurity> securityList = null;
					if(subScopeItemList!=null&&subScopeItemList.size()>0){
						securityList = getModuleDao().getSecurityList(scopeItemList);
					}
					/** 生成 authority.xml */
					if(formList!=null&&formList.size()>0){
						for(FormInfo formInfo:formList){
							// The file-stored authority is opened at the resolved path as is,
							// without the ".xml" suffix used for form content.
							if(Integer.valueOf(2).equals(formInfo.getStoreType())){
								String entityFromPath = FormPathContent.getInstance().getEntityFromPath(formInfo.getUuid());
								String entityToUrl = FormPathContent.entityToUrl(entityFromPath, FormPathContent.FORM);
								InputStream input = null;
								try {
									input = new FileInputStream(entityToUrl);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								// Example: mid "f01" and state 1 give "auth/f01_1_au.xml". The
								// name depends on mid and state, not uuid, so two forms sharing
								// both overwrite each other in the map.
								String fileName = new StringBuilder().append("auth/").append(formInfo.getMid()).append("_").append(formInfo.getState()).append("_au.xml").toString();
								formAuthMap.put(fileName, input);
							}else{
								Document doc = DocumentHelper.createDocument();
								// 创建并添加根节点
								addRootElement(doc,formInfo);
								String formUuid = formInfo.getUuid();
								/** 安全配置范围list不为空时生成 */
								if(scopeItemList!=null&&scopeItemList.size()>0){
									/** 过滤出来当前模块的安全范围list */
									List<FormSecurityScope> formScopeList = new ArrayList<FormSecurityScope>();
									List<String> scopeUuidList = new ArrayList<String>();
									// Keeps only this form's scopes. Their uuids are collected so
									// the sub-items below can be matched by scope uuid.
									for(FormSecurityScope scope:scopeItemList){
										if(formUuid.equals(scope.getFormUuid())){
											formScopeList.add(scope);
											/** 将安全配置范围uuid存入list集合*/
											scopeUuidList.add(scope.getUuid());
										}
									}


									/** 过滤出来当前模块的安全范围具体list */
									List<FormSecurityScopeItem> formScopeItemList = new ArrayList<FormSecurityScopeItem>();
									if(subScopeItemList!=null&&subScopeItemList.size()>0){
										for(FormSecurityScopeItem scopeItem:subScopeItemList){
											if(scopeUuidList.contains(scopeItem.getScopeUuid())){
												formScopeItemList.add(scopeItem);
											}
										}
									}
									/** 过滤出来当前模块的权限list */
									List<FormSecurity> formSecList = new ArrayList<FormSecurity>();
									if(securityList!=null&&securityList.size()>0){
										for(FormSecurity security:securityList){
											if(formUuid.equals(security.getFormUuid())){
												formSecList.add(security);
											}
										}
									}

									// The document is filled, and later exported, only when this
									// form has at least one security entry. Scopes and sub-items
									// without securities produce no auth file.
									if(formSecList!=null&&formSecList.size()>0){
										//生成多条权限数据 
										for (FormSecurityScope formScope : formScopeList) {
											 // 往authScopeItems元素中添加多个范围节点  
											addSecurityScope(formScope,doc);                   
										}
										
										// 往具体范围下添加多条scopeItem
										addSecScopeSub(formScopeItemList,doc);
										
										// Order matters. The scopeItem nodes are added first
										// because addSecScopeSub finds its parent by uuid through
										// XPath. saveSecMsg then fills the authorize child that
										// each scopeItem already holds.
										for(FormSecurityScope formScope : formScopeList){
										    // 往scopeItem节点下添加authorize节点和多条具体权限
										    saveSecMsg(formSecList,formScope.getUuid(),doc);
										}
									}

									String fileName = new StringBuilder().append("auth/").append(formInfo.getMid()).append("_").append(formInfo.getState()).append("_au.xml").toString();
									InputStream authStream = null;
									if(formSecList!=null&&formSecList.size()>0){
										try {
											// The authority document is serialized as UTF-8 bytes.
											authStream = new ByteArrayInputStream(doc.asXML().getBytes("utf-8"));
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										formAuthMap.put(fileName, authStream);
									}

								}
							}
						}
					}
				}
			}
		}
		
		
		return formAuthMap;
	}

	public Map<String, InputStream> getEntityContentMap(List<EntityInfo> entityInfoList){
		Map<String,EntityContent> contentMap = new HashMap<String,EntityContent>();
		// Contents are keyed "<entityUuid>_<type>", the same form the lookups in the switch below
		// build.
		List<EntityContent> entityContentList = getModuleDao().getEntityContentList(entityInfoList);
		if(entityContentList!=null&&entityContentList.size()>0){
			for(EntityContent entityContent:entityContentList){
				String entityInfoUuid = entityContent.getEntityUuid();
				int type = entityContent.getType();
				contentMap.put(new StringBuilder().append(entityInfoUuid).append("_").append(type).toString(), entityContent);
			}
		}
		
		//support path type
		if(entityInfoList!=null&&entityInfoList.size()>0){
			for(EntityInfo entityInfo:entityInfoList){
				// File-stored entities replace any DAO content under the same key. The ".xml" file
				// maps to type 2, ".ds" to type 1 and "_mybatis.xml" to type 3. Example: uuid "e9"
				// with "e9.ds" present gives key "e9_1".
				if(Integer.valueOf(2).equals(entityInfo.getStoreType())){
					String entityFromPath = FormPathContent.getInstance().getEntityFromPath(entityInfo.getUuid());
					String entityToUrl = FormPathContent.entityToUrl(entityFromPath, FormPathContent.ENTITY);
					File fileXml = new File(new StringBuilder().append(entityToUrl).append(".xml").toString());
					File fileDs = new File(new StringBuilder().append(entityToUrl).append(".ds").toString());
					File fileMybatis = new File(new StringBuilder().append(entityToUrl).append("_mybatis.xml").toString());
					if(fileXml.exists()){
						try {
							// The whole file is read into memory in 4096-byte chunks. Any
							// exception is printed and that content type is left out.
							FileInputStream fileInput = new FileInputStream(fileXml);  
							ByteArrayOutputStream out = new ByteArrayOutputStream();   
							byte [] buffer = new byte[4096];  
							int n = 0;  
							while ((n = fileInput.read(buffer )) != -1) {  
								out.write(buffer,0,n );  
							}  
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(2);
							contentMap.put(new StringBuilder().append(entityInfo.getUuid()).append("_").append(2).toString(), content);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					if(fileDs.exists()){
						try {
							FileInputStream fileInput = new FileInputStream(fileDs);  
							ByteArrayOutputStream out = new ByteArrayOutputStream();   
							byte [] buffer = new byte[4096];  
							int n = 0;  
							while ((n = fileInput.read(buffer )) != -1) {  
								out.write(buffer,0,n );  
							}  
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(1);
							contentMap.put(new StringBuilder().append(entityInfo.getUuid()).append("_").append(1).toString(), content);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					if(fileMybatis.exists()){
						try {
							FileInputStream fileInput = new FileInputStream(fileMybatis);  
							ByteArrayOutputStream out = new ByteArrayOutputStream();   
							byte [] buffer = new byte[4096];  
							int n = 0;  
							while ((n = fileInput.read(buffer )) != -1) {  
								out.write(buffer,0,n );  
							}  
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(3);
							contentMap.put(new StringBuilder().append(entityInfo.getUuid()).append("_").append(3).toString(), content);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					
				}
			}
			
		}
		

		Map<String,EntityInfo> entityInfoMap = new HashMap<String,EntityInfo>();
		Map<String, InputStream> entityContentMap = new HashMap<String, InputStream>();
		if(entityInfoList!=null&&entityInfoList.size()>0){
			for(EntityInfo entityInfo:entityInfoList){
				entityInfoMap.put(entityInfo.getUuid(), entityInfo);
			}
			for(int i=0;i<entityInfoList.size();i++){
				String uuid = entityInfoList.get(i).getUuid();
				String mid = entityInfoList.get(i).getMid();
				int type = entityInfoList.get(i).getType();
				// Entity type 1 exports content types 1 and 2, type 2 exports 3 and 2, and type 3
				// exports only 2. If any required part is missing, nothing is exported for that
				// entity. Other types export nothing.
				switch(type){
				case 1:
					EntityContent content1 = contentMap.get(new StringBuilder().append(uuid).append("_1").toString());
					EntityContent content2 = contentMap.get(new StringBuilder().append(uuid).append("_2").toString());
					if(content1!=null&&content2!=null){
						byte[] cont1 = content1.getContent();
						byte[] cont2 = content2.getContent();
						// Example: uuid "e9", mid "m1", content type 1 gives
						// "entitycontent/e9_m1_1.xml". Every part gets the ".xml" suffix, even the
						// ".ds" one.
						String fileName1 = new StringBuilder().append("entitycontent/").append(uuid).append("_").append(mid).append("_").append(content1.getType()).append(".xml").toString();
						String fileName2 = new StringBuilder().append("entitycontent/").append(uuid).append("_").append(mid).append("_").append(content2.getType()).append(".xml").toString();
						InputStream inputStream1 = new ByteArrayInputStream(cont1);
						entityContentMap.put(fileName1, inputStream1);
						InputStream inputStream2 = new ByteArrayInputStream(cont2);
						entityContentMap.put(fileName2, inputStream2);
					}

					break;
				case 2:
					EntityContent qContent3 = contentMap.get(new StringBuilder().append(uuid).append("_3").toString());
					EntityContent qContent2 = contentMap.get(new StringBuilder().append(uuid).append("_2").toString());
					if(qContent2!=null&&qContent3!=null){
						byte[] qCont3 = qContent3.getContent();
						byte[] qCont2 = qContent2.getContent();
						String qFileName3 = new StringBuilder().append("entitycontent/").append(uuid).append("_").append(mid).append("_").append(qContent3.getType()).append(".xml").toString();
						String qFileName2 = new StringBuilder().append("entitycontent/").append(uuid).append("_").append(mid).append("_").append(qContent2.getType()).append(".xml").toString();
						InputStream qInputStream3 = new ByteArrayInputStream(qCont3);
						entityContentMap.put(qFileName3, qInputStream3);
						InputStream qInputStream2 = new ByteArrayInputStream(qCont2);
						entityContentMap.put(qFileName2, qInputStream2);
					}
					break;
				case 3:
					EntityContent bContent2 = contentMap.get(new StringBuilder().append(uuid).append("_2").toString());
					if(bContent2!=null){
						byte[] bCont2 = bContent2.getContent();
						String bFileName2 = new StringBuilder().append("entitycontent/").append(uuid).append("_").append(mid).append("_").append(bContent2.getType()).append(".xml").toString();
						InputStream bInputStream2 = new ByteArrayInputStream(bCont2);
						entityContentMap.put(bFileName2, bInputStream2);
					}
					break;
				}
			}
			return entityContentMap;
		}else{
			return entityContentMap;

		}


	}
	
	/**
	 * Properties must be non-null. getType, and for "entityObject" also getUiType, are converted
	 * with toString, so they must not be null.
	 */
	public byte[] writePropListToXml(List<EntityProperty> properties,String entityType,String entityUuid) throws IOException{
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("MEntity");
		root.addAttribute("type", isConvertNull(entityType));
		root.addAttribute("entityUuid", isConvertNull(entityUuid));
		Element propElement = null;
		for(EntityProperty prop:properties){
			propElement = root.addElement("property").addAttribute("mid", isConvertNull(prop.getMid()));
			propElement.addElement("name").addText(prop.getName());
			propElement.addElement("colName").addText(prop.getColName()!=null?prop.getColName():"");
			propElement.addElement("type").addText(prop.getType().toString());
			// A missing index is written as "0".
			if(prop.getIndex()!=null)
				propElement.addElement("index").addText(prop.getIndex().toString());
			else
				propElement.addElement("index").addText("0");
			propElement.addElement("relatedObject").addText(prop.getProEntityUuid()!=null?prop.getProEntityUuid():"");
			// Column details are written only for the "entityObject" type. Other types get just
			// the common fields.
			if("entityObject".equals(entityType)){
				propElement.addElement("uiType").addText(prop.getUiType().toString());
				propElement.addElement("length").addText(prop.getLength()!=null?prop.getLength().toString():"");
				propElement.addElement("precision").addText(prop.getPrecision()!=null?prop.getPrecision().toString():"");
				propElement.addElement("defaultValue").addText(prop.getDefaultValue()!=null?prop.getDefaultValue():"");
				propElement.addElement("isRequired").addText(Boolean.valueOf(prop.getIsRequired()).toString());
				propElement.addElement("isKey").addText(Boolean.valueOf(prop.getIsKey()).toString());
				propElement.addElement("isCol").addText(Boolean.valueOf(prop.getIsCol()).toString());
			}
			propElement.addElement("isSystemCol").addText(Boolean.valueOf(prop.getIsSystemCol()).toString());
			propElement.addElement("enabled").addText(Boolean.valueOf(prop.getEnabled()).toString());

		}
		StringWriter out = new StringWriter();
		// Pretty printing adds indentation and line breaks to the returned bytes.
		OutputFormat outputFormat = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(out, outputFormat);
		writer.write(document);//将document中内容写入out中
		writer.close();//这里执行关闭操作
		// The text is encoded as UTF-8.
		return out.toString().getBytes("utf-8");
	}
	
	// 创建并添加根节点
	public Element addRootElement(Document doc,FormInfo formInfo) {
		// 添加根节点
		Element root = doc.addElement("authority");
		// root添加注释
		root.addComment("表单授权配置文件 注释区");
		// The root's fid attribute takes the form's mid.
		root.addAttribute("fid", isConvertNull(formInfo.getMid()));
		// 添加范围节点的容器
		root.addElement("authScopeItems");
		return root;
	}

	/**
	 * 往authScopeItems中添加范围节点
	 * @param secScope
	 * @param document
	 */
	public void addSecurityScope(FormSecurityScope secScope,Document document){
		Element root = document.getRootElement();
		Element authScopeItems = root.element("authScopeItems");
		Element scopeItem = authScopeItems.addElement("scopeItem");
		scopeItem.addAttribute("uuid", isConvertNull(secScope.getUuid()));
		scopeItem.addAttribute("name", isConvertNull(secScope.getName()));
		Element descEle = scopeItem.addElement("desc");
		if(secScope.getDesc()!=null){
			descEle.addText(secScope.getDesc());
		}
		// An empty authorize node, filled later with this scope's permissions.
		scopeItem.addElement("authorize");

	}

	/**
	 * 往对应的scopeItem节点下添加scopeSubItem
	 * @param scopeItemlist
	 * @param document
	 */
	public void addSecScopeSub(List<FormSecurityScopeItem> scopeItemlist,Document document){
		/** 获取安全配置范围子项list */
		for(FormSecurityScopeItem fssi : scopeItemlist){
			int subType = fssi.getType();
			String scopeName = fssi.getScopeUuid();
			// The matching scopeItem must already be in the document. Otherwise the result is null
			// and the next line throws.
			Element scopeItem = (Element)document.selectSingleNode( "//scopeItem[@uuid='"+scopeName+"']" );
			Element scopeSubItem = scopeItem.addElement("scopeSubItem");
			scopeSubItem.addAttribute("type", Integer.toString(subType));
			addScopeSubDetailByType(scopeSubItem,fssi,subType);
		}

	}
}
