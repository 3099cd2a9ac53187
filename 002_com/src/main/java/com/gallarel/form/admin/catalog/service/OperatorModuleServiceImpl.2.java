package com.gallarel.form.admin.catalog.service;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.servlet.FormPathContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OperatorModuleServiceImpl implements OperatorModuleService {

	// 收集实体内容, 按导出文件名存放对应的输入流
	private Map<String, InputStream> getEntityContentMap(List<EntityInfo> entityInfoList) {

		// Keyed by "<entityUuid>_<contentType>". For example, uuid "e1" with content type 2
		// becomes "e1_2", so each entity holds at most one content per type.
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
				// Entities with store type 2 read their content from disk. Because these puts come
				// after the database loop, a file replaces any database content under the same
				// key.
				if (Integer.valueOf(2).equals(entityInfo.getStoreType())) {
					String entityFromPath = FormPathContent.getInstance().getEntityFromPath(entityInfo.getUuid());
					String entityToUrl = FormPathContent.entityToUrl(entityFromPath, FormPathContent.ENTITY);
					File fileXml = new File(entityToUrl + ".xml");
					File fileDs = new File(entityToUrl + ".ds");
					File fileMybatis = new File(entityToUrl + "_mybatis.xml");
					// Each file maps to a fixed content type: ".xml" is 2, ".ds" is 1 and
					// "_mybatis.xml" is 3. A missing or unreadable file leaves whatever the
					// database supplied for that type.
					if (fileXml.exists()) {
						try {
							FileInputStream fileInput = new FileInputStream(fileXml);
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
						try {
							FileInputStream fileInput = new FileInputStream(fileDs);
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
						try {
							FileInputStream fileInput = new FileInputStream(fileMybatis);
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
			// The entity type decides which contents are exported. Type 1 needs contents 1 and 2,
			// type 2 needs contents 3 and 2, and type 3 needs only content 2. If any required
			// content is absent, nothing is exported for that entity. Other types export nothing.
			for (int i = 0; i < entityInfoList.size(); i++) {
				String uuid=entityInfoList.get(i).getUuid();
				String mid=entityInfoList.get(i).getMid();
				int type=entityInfoList.get(i).getType();
				switch (type) {
					case 1:
						EntityContent content1 = contentMap.get(uuid + "_" + 1);
						EntityContent content2 = contentMap.get(uuid + "_" + 2);
						if (content1 != null && content2 != null) {
							byte[] cont1 = content1.getContent();
							byte[] cont2 = content2.getContent();
							// Every content type gets a ".xml" name, including content type 1. For
							// example, uuid "u", mid "m" and type 1 give
							// "entitycontent/u_m_1.xml".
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
		Map<String, InputStream> formAuthMap = new HashMap<String, InputStream>();
		List<FormInfo> formList =new ArrayList<FormInfo>();
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				// Forms are looked up by "<catalogUuid>_<catalogMid>", the same key the other
				// builders use for formsMap.
				String uuid_mid=catalogForm.getUuid()+"_"+catalogForm.getMid();
				List<FormInfo> formsList=null;
				if (formsMap != null && formsMap.size() > 0) {
					formsList = formsMap.get(uuid_mid);
					if(formsList!=null && formsList.size()>0){
						// A null type or any value other than "new" exports every form. "new"
						// exports only the form chosen by getLastNewFormInfo.
						if (exportType == null || !"new".equals(exportType)) {
							for(FormInfo formInfo : formsList){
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
						// formUuidList is declared outside the catalog loop, so this query also
						// covers forms collected for earlier catalog entries.
						scopeItemList = getModuleDao().getSecScopeItemList(formUuidList);
					}
					// 这个是范围明细表
					List<FormSecurityScopeItem> subScopeItemList=null;
					// Each query runs only when the previous one returned rows. No scopes means no
					// items and no security messages.
					if (scopeItemList != null && scopeItemList.size() > 0) {
						subScopeItemList = getModuleDao().getSecSubScopeItemList(scopeItemList);
					}

					// 这个是权限消息表
					List<FormSecurity> securityList=null;
					if(subScopeItemList!=null && subScopeItemList.size()>0){
						securityList= getModuleDao().getSecurityList(scopeItemList);
					}
										//构造 xml字典 正式开始构造
					if (formList != null && formList.size() > 0) {
						for (FormInfo formInfo : formList) {
							// Forms with store type 2 take their auth file straight from disk. If
							// the file is missing, the name is still added, mapped to a null
							// stream.
							if(Integer.valueOf(2).equals(formInfo.getStoreType())){
								String entityFromPath = FormPathContent.getInstance().getEntityFromPath(formInfo.getUuid());
								String entityToUrl = FormPathContent.entityToUrl(entityFromPath, FormPathContent.FORM);
								InputStream input=null;
								try {
									input = new FileInputStream(entityToUrl);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								// The name depends only on mid and state. For example, mid "m" and
								// state 1 give "auth/m_1_au.xml". Two forms with the same mid and
								// state overwrite each other's entry.
								String fileName = "auth/"+ formInfo.getMid() + "_" + formInfo.getState() + "_au.xml";
								formAuthMap.put(fileName, input);
							}else{
								Document doc = DocumentHelper.createDocument();
								addRootElement(doc, formInfo);
								String formUuid = formInfo.getUuid();
								if(scopeItemList!=null && scopeItemList.size()>0){
									List<FormSecurityScope> formScopeList = new ArrayList<FormSecurityScope>();
									List<String> scopeUuidList = new ArrayList<String>();
									for(FormSecurityScope scope : scopeItemList){
										// This narrows the shared scope list to the current form.
										// The collected scope uuids then select its scope items
										// below.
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
									List<FormSecurity> formSecList = new ArrayList<FormSecurity>();
									if(securityList!=null && securityList.size()>0){
										for(FormSecurity security : securityList){
											if(formUuid.equals(security.getFormUuid())){
												formSecList.add(security);
											}
										}
									}
									// Elements are written in a fixed order: all scopes first,
									// then the scope items, then the security messages of each
									// scope. None are written when the form has no security
									// messages.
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
									// Database-stored forms without security messages get no auth
									// file at all.
									if(formSecList!=null && formSecList.size()>0){
										try {
											// The XML text is encoded as UTF-8 bytes.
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
		Map<String, InputStream> formContentMap = new HashMap<String, InputStream>();
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				String uuid_mid=catalogForm.getUuid()+"_"+catalogForm.getMid();
				List<FormInfo> formsList=null;
				if (formsMap != null && formsMap.size() > 0) {
					formsList = formsMap.get(uuid_mid);
					if(formsList!=null && formsList.size()>0){
						// "new" exports only the latest form. Any other value, including null,
						// exports every form of the catalog entry.
						if (exportType != null && "new".equals(exportType)) {
							FormInfo lastNewForm = getLastNewFormInfo(formsList);
							if(lastNewForm!=null){

								// The name is "form/<formUuid>_<formMid>.xml". It differs from the
								// auth naming, which uses mid and state.
								String fileName =   "form/" + lastNewForm.getUuid() + "_" + lastNewForm.getMid() + ".xml";
								InputStream inputStream=null;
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
								// Index i of formContentList is paired with index i of formsList.
								// The loop length comes from the content list.
								List<FormContent> formContentList = getModuleDao().getFormContentList(formsList);
						        for (int i = 0; i < formContentList.size(); i++) {
							           String fileName = "form/" + formsList.get(i).getUuid() + "_" + formsList.get(i).getMid() + ".xml";
							           InputStream inputStream=null;
							           // For store type 2, the file on disk is used and the
							           // database content at the same index is ignored.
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
		List<EntityInfo> entityInfoList = getModuleDao().getEntityListByMids(
				entityMidList);
		
		if (null != entityInfoList) {
			for (EntityInfo entityInfo : entityInfoList) {
				Integer phase = entityInfo.getPhase();
				// Phase 1 entities are rewritten to phase 3 with tenant "root". The change is made
				// on the objects returned to the caller.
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
		List<FormInfo> formInfoList = getModuleDao().getFormListByMids(formMidList);
		return formInfoList;
	}

	// 描述和当前模块相关的信息
	public Element addRootElement(Document doc, CatalogInfo catalogInfo) {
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
		String modulePath = getCurModulePath(catalogInfo.getParentUuid());
		root.addAttribute("path", modulePath);
		root.addAttribute("subItems", catalogInfo.getSubItems());
		// A null or blank tenant is exported as "root".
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
		String path = getModuleDao().getCurModulePath(parentUuid);
		return path;
	}

	// 添加标签forms子标签form
	private void addNewFormElements(Element root, List<CatalogInfo> catalogFormList,Map<String, List<FormInfo>> formsMap, String exportType) {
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
				
				// Unlike the auth and content builders, a null or blank export type exports no
				// form elements here. An entry with no forms in formsMap also adds nothing.
				if(exportType!=null && exportType.trim().length()>0&&formsList!=null&&formsList.size()>0){
				// Only the exact value "new" limits the export to the latest form. Any other
				// non-blank value exports all forms.
				if ("new".equals(exportType)) {
					// exportType=new的情况下 导出表单信息 只导出最新版本
					FormInfo formInfo = getLastNewFormInfo(formsList);
					exportLastNewForm(forms, formInfo, catalogForm);
				} else {
					// 导出所有表单
					exportAllForm(forms, formsList,catalogForm);
				}
			  }
		    }
	     }
	}
}
