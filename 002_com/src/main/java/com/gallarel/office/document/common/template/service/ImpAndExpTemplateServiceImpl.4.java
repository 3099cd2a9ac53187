package com.gallarel.office.document.common.template.service;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.engine.container.ResourceContainer;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Imports and exports document templates as zip archives holding template.xml, module.xml, form
 * contents, entity data, security files and flow XML. Everything runs in one transaction that
 * rolls back on any exception thrown out of a method.
 */
@Service
@Transactional(rollbackFor={Exception.class})
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService{

	@Resource
	private CatalogService catalogService;
	
	// Static fields keep one value for the whole service, not per call. importTemplate sets them
	// before addNewCoordination runs, and saveFormTemplate then reads the parent id, form name and
	// form id from them.
	private static String newParentId;
	private static String currentTemplateType;
	private static String inputFormName;
	private static String inputFormId;
	private static String flowNameAndStr;

	@SuppressWarnings("unchecked")
	//add item to authorize element
	public void addScopeSubDetailByType(Element scopeSubItem, FormSecurityScopeItem fssi, int subType) {
		Element scopeSub = null;
		// Types 1 to 3 add one element each. Type 4 adds both dept and role, and type 5 adds
		// process and activity. Any other type adds nothing.
		if (subType == 1) {//1.user
			scopeSub = scopeSubItem.addElement("user");
			scopeSub.addAttribute("id", isConvertNull(fssi.getUserId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getUserName()));
		} else if (subType == 2) {//2.dept
			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id", isConvertNull(fssi.getDepId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getDepName()));
		} else if (subType == 3) {//3.role
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id", isConvertNull(fssi.getRoleId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getRoleName()));
		} else if (subType == 4) {//4.department and role
			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id", isConvertNull(fssi.getDepId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getDepName()));
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id", isConvertNull(fssi.getRoleId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getRoleName()));
		} else if (subType == 5) {//process
			scopeSub = scopeSubItem.addElement("process");
			scopeSub.addAttribute("id", isConvertNull(fssi.getPdId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getPdName()));
			scopeSub = scopeSubItem.addElement("activity");
			scopeSub.addAttribute("id", isConvertNull(fssi.getAdId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getAdName()));
		}
	}

	// write the authorize items of the scope into the document
	public void saveSecMsg(final List<FormSecurity> fsList, final String scopeName, final Document document) {
		// A null list leaves the document unchanged.
		if (fsList == null) {
			return;
		}
		// scopeName is placed in the XPath as the uuid to match, so a scope item with that uuid
		// must exist in the document.
		Element scopeItem = (Element)document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
		Element authorize = scopeItem.element("authorize");
		if (authorize == null) {
			authorize = scopeItem.addElement("authorize");	
		} else {
			// Clearing the old items makes a second save replace the authorize list instead of
			// appending to it.
			deleteSubElement(authorize);
		}
		Element authorizeSub = null;
		for (final FormSecurity fs : fsList) {
			final String scopeUuid = fs.getScopeUuid();
			// Only security rows of this scope are written. The isDefault attribute carries the
			// isBusOper value.
			if (scopeUuid.equals(scopeName)) {
				authorizeSub = authorize.addElement("authorizeItem");
				authorizeSub.addAttribute("comId", isConvertNull(fs.getComponentId()));
				authorizeSub.addAttribute("isDisplay", Integer.toString(fs.getIsDisplay()));
				authorizeSub.addAttribute("isEdit", Integer.toString(fs.getIsEdit()));
				authorizeSub.addAttribute("isRequired", Integer.toString(fs.getIsRequired()));
				authorizeSub.addAttribute("isDefault", Integer.toString(fs.getIsBusOper()));
			}
		}
	}

	// resolve the uploaded template archive for the given file uuid inside the upload folder
	private static File resolveTemplateFile(final File baseDir, final String fileUuid) throws IOException {
		final File file = new File(baseDir, fileUuid + "_template.zip");
		final String basePath = baseDir.getCanonicalPath() + File.separator;
		// The separator appended to the base path stops a sibling folder with the same prefix from
		// passing. For example, base /app/uploadFiles becomes "/app/uploadFiles/", so a uuid of
		// "../x" resolving to /app/x_template.zip is rejected.
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid template file name: " + fileUuid);
		}
		return file;
	}

	//delete all sub element
	public void deleteSubElement(final Element element) {
		// Only direct child elements are removed. Attributes and text of the element stay.
		Iterator<Element> iters = element.elementIterator();
		Element child = null;
		while (iters.hasNext()) {
			child = iters.next();
			element.remove(child);
		}
	}

	/**
	 * reading template code
	 */
	@Override
	public String readTemplateCode(final InputStream input, final StringBuffer codeStr
			, final String fileUuid, final HttpServletRequest request, final HttpServletResponse response) {
	    
		String outPath = "";
		FileOutputStream os = null;
	    try {
	      // The upload folder is created on first use, so the file can be written into it.
	      final String path = request.getSession().getServletContext().getRealPath("/uploadFiles");
	      final File tempFile = new File(path);
	      if (!tempFile.exists()) {
	        tempFile.mkdirs();
	      }
	      outPath = resolveTemplateFile(tempFile, fileUuid).getPath();
	      // The upload is stored as <uploadFiles>/<fileUuid>_template.zip. importTemplate reopens
	      // it later through the same resolveTemplateFile call, so both methods must get the same
	      // fileUuid.
	      os = new FileOutputStream(outPath);
	      byte[] bs = new byte[1024];
	      int len = 0;
	      while ((len = input.read(bs)) != -1) {
	        os.write(bs, 0, len);
	        os.flush();
	      }
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      try {
	        if (os != null) {
	          os.close();
	        }
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	    
	    String messgage = "readSuccess";
	    InputStream inputStream = null;
	    try {
	      inputStream = new FileInputStream(outPath);
	    } catch (FileNotFoundException e2) {
	      e2.printStackTrace();
	    }
	    ZipInputStream zipInput = new ZipInputStream(inputStream);
	    ZipEntry entry = null;
	    Document templateDocument = null;
	    try {
	      entry = zipInput.getNextEntry();
	    } catch (IOException e1) {
	      e1.printStackTrace();
	    }
	    try {
	      while (entry != null) {
	        if (entry.getName().endsWith("template.xml")) {
	          final XmlInputStream templateXml = new XmlInputStream(zipInput);
	          templateDocument = getDocument(templateXml);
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
	        } catch (Exception e) {
	        }
	        try {
	          zipInput.close();
	        } catch (Exception e) {
	        }
	      }
	    }
	    // Only the first formTemplate is read. Without a parsed template.xml the reply is "file is
	    // wrong" and codeStr is left untouched.
	    if (templateDocument != null) {
	    	
	    	List<Element> sElements = templateDocument.selectNodes("//formTemplate");
	    	
	    	String formId = sElements.get(0).attribute("formUuid").getStringValue();
	    	String formName = sElements.get(0).attribute("templateName").getStringValue();
	    	
	    	// This appends a JSON fragment such as
	    	// "formInfo":{"f1":"A"},"flowInfo":{"w1":"Flow1","w2":"Flow2"}, which the caller wraps
	    	// in braces.
	    	codeStr.append("\"formInfo\":{");
	    	codeStr.append("\"" + formId + "\":\"" + formName + "\"");
			codeStr.append("},");
			
			final List<Element> elements = templateDocument.selectNodes("//template/flowTemplates/flowTemplate");
			codeStr.append("\"flowInfo\":{");
			final Map<String,String> idNameMap = new HashMap<String, String>();
			boolean flag = false;
			for (final Element element : elements) {
				final String flowUuid = element.attribute("flowUuid").getStringValue();
				final String flowName = element.attribute("templateName").getStringValue();
				// The flag puts a comma only between flow entries, never before the first one.
				if(flag) {
					codeStr.append(",");
				}
				codeStr.append("\"" + flowUuid + "\":\"" + flowName + "\"");
				flag = true;
			}
			codeStr.append("}");
			
			return messgage;
	    } else {
	      messgage = "file is wrong";
	    }
		return messgage;
	}

	/**
	 * 导入保存
	 */
	@Override
	public String importTemplate(String parentId, String type, String formId, 
			String formName, String idNameStr, String fileUuid, HttpServletRequest request, HttpServletResponse response) {
		
		newParentId = parentId;
		currentTemplateType = type;
		inputFormName = formName;
		inputFormId = formId;
		flowNameAndStr = idNameStr;
		
		//entity property
	    List<EntityProperty> properties = new ArrayList<EntityProperty>();
	    List<EntityProperty> copyProperties = new ArrayList<EntityProperty>();
	    Map<String, List<EntityProperty>> propertiesMap = new HashMap<String, List<EntityProperty>>();
	    Map<String, List<EntityProperty>> copyPropertiesMap = new HashMap<String, List<EntityProperty>>();
		
		final Map<String, byte[]> formContentMap = new HashMap<String, byte[]>();
		final Map<String, byte[]> entityContentMap = new HashMap<String, byte[]>();
		final Map<String, Document> secMap = new HashMap<String, Document>();
		final Map<String, Document> flowMap = new HashMap<String, Document>();
		
		final File uploadDir = new File(request.getSession().getServletContext().getRealPath("/uploadFiles"));
		
		InputStream input = null;
		try {
			input = new FileInputStream(resolveTemplateFile(uploadDir, fileUuid));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		ZipInputStream zipInput = new ZipInputStream(input);
		ZipEntry entry = null;
		try {
			entry = zipInput.getNextEntry();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Document templateDocument = null;
		Document moduleDocument = null;
		try {
			while (entry != null) {
				// The branches are first-match. An entry whose name contains "form/" is kept as
				// raw form content and never reaches the "_au.xml" or "flow/" branches below.
				if (entry.getName().endsWith("module.xml")) {
					final XmlInputStream moduleXml = new XmlInputStream(zipInput);
					moduleDocument = getDocument(moduleXml);
				} else if (entry.getName().endsWith("template.xml")) {
					final XmlInputStream templateXml = new XmlInputStream(zipInput);
					templateDocument = getDocument(templateXml);
				} else if (entry.getName().contains("form/")) {
					final XmlInputStream formContentXml = new XmlInputStream(zipInput);
					final byte[] formContent = getByteArray(formContentXml);
					formContentMap.put(entry.getName(), formContent);
				} else if (entry.getName().contains("entitycontent/")) {
					final XmlInputStream entityContnetXml = new XmlInputStream(zipInput);
					final byte[] entityContent = getByteArray(entityContnetXml);
					entityContentMap.put(entry.getName(), entityContent);
				} else if (entry.getName().contains("entityproperty/")) {
				    
				  //EntityProperty
			      String filePath = entry.getName();
			      String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
				      
			      XmlInputStream propertyContentXml = new XmlInputStream(zipInput);
			      Document doc = getDocument(propertyContentXml);
			      properties = parseUploadEntityXml(doc);
			      // The entity name is the file name up to its first dot, so
			      // "entityproperty/Order.xml" gives "Order". Null or empty property lists are not
			      // stored.
			      String entityName = fileName.substring(0,fileName.indexOf("."));
			      if(properties!= null && properties.size()>0){
			          propertiesMap.put(entityName, properties);
			      }
			      
                  // The same document is parsed a second time for the map that the mobile form
                  // pass in addNewCoordination uses.
                  copyProperties = parseUploadEntityXml(doc);
                  if(copyProperties!= null&&copyProperties.size()>0){
                      copyPropertiesMap.put(entityName, copyProperties);
                  }
					
				} else if(entry.getName().endsWith("_au.xml")) {
					final XmlInputStream secXml = new XmlInputStream(zipInput);
					final Document doc = getDocument(secXml);
					secMap.put(entry.getName(), doc);
				} else if (entry.getName().contains("flow/") && entry.getName().endsWith("xml")) {
					// The flow id is the text between the last "/" and the last ".", so
					// "flow/abc.xml" gives "abc".
					final String id = entry.getName().substring(entry.getName().
							lastIndexOf("/") + 1, entry.getName().lastIndexOf("."));
					final XmlInputStream secXml = new XmlInputStream(zipInput);
					final Document doc = getDocument(secXml);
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
				try{ zipInput.closeEntry(); } catch(Exception e) {}
                try { zipInput.close();} catch (Exception e) {}
			}
		}
		
		if (templateDocument != null) {
			final List<Element> elements = templateDocument.selectNodes("//template/formTemplate");
			final String templateType = elements.get(0).attribute("templateType").getStringValue();
			// A template whose type differs from the requested type is refused before anything is
			// saved. When the archive has no template.xml, this check is skipped.
			if (!currentTemplateType.equals(templateType)) {
				return "error in type";
			}
		}
		
		
		String message = "";
		try {
			message = addNewCoordination(templateDocument, moduleDocument, propertiesMap, 
					copyPropertiesMap, secMap, formContentMap, entityContentMap, flowMap, request, response);
		} catch (Exception e) {
			e.printStackTrace();
			message = "import failed";
		}
		return message;
	}

	public String addNewCoordination(Document templateDocument,
			Document moduleDocument, Map<String, List<EntityProperty>> propertiesMap, 
			Map<String, List<EntityProperty>> copyPropertiesMap, 
			Map<String, Document> secMap, Map<String, byte[]> formContentMap,
			Map<String, byte[]> entityContentMap, Map<String, Document> flowMap,
			HttpServletRequest request, HttpServletResponse response) {
		
		String message = "import successful";
		
		final List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		
		String mBizId = saveFormTemplate(templateDocument);
		
		final CatalogInfo catalog = catalogService.getCatalogByUuid(newParentId);
		final Map<String, FormInfo> uuidFormInfoMap = new HashMap<String, FormInfo>();
		final Map<String, FormInfo> midFormInfoMap = new HashMap<String, FormInfo>();
		saveFormCatalogAndFormInfo(catalog, moduleDocument, uuidFormInfoMap, midFormInfoMap);
		
		String formInfoUuid = "";
		String formInfoMid = "";
		String mobileFormInfoUuid = "";
		String mobileFormInfoMid = "";
		
		for (Iterator it = uuidFormInfoMap.keySet().iterator(); it.hasNext();) {
			final String key = (String)it.next();
			final FormInfo formInfo = uuidFormInfoMap.get(key);
			formInfoList.add(formInfo);
			
			// Forms whose mid ends in "_mobile" count as the mobile form and every other form as
			// the computer form. If there are several of one kind, the last key iterated wins.
			if (!formInfo.getMid().endsWith("_mobile")) {
				formInfoUuid = key;
			} else {
				mobileFormInfoUuid = key;
			}
			
		}
		
		for (Iterator it = midFormInfoMap.keySet().iterator(); it.hasNext();) {
			final String key = (String)it.next();
			final FormInfo formInfo = midFormInfoMap.get(key);
			if (!formInfo.getMid().endsWith("_mobile")) {
				formInfoMid = key;
			} else {
				mobileFormInfoMid = key;
			}
		}
		
		entityInfoList = getEntityInfos(moduleDocument);
		// parse and import the form contents
		if (formContentMap != null && formContentMap.size() > 0) {

			for (Iterator it = formContentMap.keySet().iterator(); it.hasNext();) {
				final String key = (String)it.next();
				if (key.contains("form/")) {
					// The file name runs from the last "/" to the first "." of the key, and the
					// old uuid is the part before the first "_". For example, "form/ab12_main.xml"
					// gives "ab12_main" and then "ab12".
					final String fileName = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
					final String oldUuid = fileName.substring(0, fileName.indexOf("_"));
					String formType = "";
					if (formInfoUuid.equals(oldUuid)) {
						formType = "computer";
						final FormInfo formInfo = uuidFormInfoMap.get(oldUuid);
						final byte[] content = formContentMap.get(key);
						
						try {
							final InputStream inputStream = new ByteArrayInputStream(content);
							final FormContentHelper helper = new FormContentHelper();
							final FormModel oldModel = helper.parseDocument(inputStream, true);
							final FormModel newModel = importFormModel(oldModel, entityInfoList,
									propertiesMap, formInfo, formType, request, response);
							// Flow templates, flow catalog, flow contents, data security,
							// utilization and queries are saved only here, once for each content
							// entry of the computer form.
							saveFlowTemplate(templateDocument, mBizId);
							saveFlowCatalog(catalog, moduleDocument);
							saveFlowXmlContent(flowMap, request, oldModel, newModel);
							saveDataSecurity(secMap, formInfo, formInfoMid, oldModel, newModel);
							saveUtilization(templateDocument, mBizId);
							saveQuery(templateDocument, mBizId);
						} catch(Exception e) {
							e.printStackTrace();
							message = "import failed";
						}
					}
					
					if (mobileFormInfoUuid.equals(oldUuid)) {
						formType = "mobile";
						final FormInfo formInfo = uuidFormInfoMap.get(oldUuid);
						final byte[] content = formContentMap.get(key);
						
						try {
							final InputStream inputStream = new ByteArrayInputStream(content);
							final FormContentHelper helper = new FormContentHelper();
							final FormModel oldModel = helper.parseDocument(inputStream, true);
							// The mobile form is imported with the second property map, and its
							// returned model is not used.
							importFormModel(oldModel, entityInfoList,
									copyPropertiesMap, formInfo, formType, request, response);
						} catch(Exception e) {
							e.printStackTrace();
							message = "import failed";
						}
					}
				}
			}
		} 
		
		
		
		return message;
	}

	public String saveFormTemplate(Document templateDoc) {
		String mBizId = "";
		final DataObject docTemplateBO = DataObjectHelper.getDataObjectOfEntity("office.document.common.DocTemplateBO");
		if (templateDoc != null) {
			final List<Element> elements = templateDoc.selectNodes("//template/formTemplate");
			// The name, parent and form id come from the import request, not from template.xml.
			// The other attributes come from the first formTemplate element.
			final String templateName = inputFormName;
			final String templateDesc = elements.get(0).attribute("templateDesc").getStringValue();
			final String templateType = elements.get(0).attribute("templateType").getStringValue();
			final String templateClass = elements.get(0).attribute("templateClass").getStringValue();
			final String isFormTemplate = elements.get(0).attribute("isFormTemplate").getStringValue();
			final String templateStatus = elements.get(0).attribute("templateStatus").getStringValue();
			final String type = elements.get(0).attribute("type").getStringValue();
			final String parentId = newParentId;
			final String formUuid = inputFormId;
			final String isContainForm = elements.get(0).attribute("isContainForm").getStringValue();
			final String mobileform = elements.get(0).attribute("mobileform").getStringValue();
			final FormValue formValue = new FormValue();
			// The fresh mBizId ties the flows, utilization and queries saved later to this
			// template. An empty string is returned, and nothing is saved, when there is no
			// template document.
			mBizId = formValue.getUUID();
			docTemplateBO.set("mBizId", mBizId);
			docTemplateBO.set("templateName", templateName);
			docTemplateBO.set("templateDesc", templateDesc);
			// Numeric attributes are set only when they parse as integers. Otherwise the field is
			// left unset.
			if (isInteger(templateType)) {
				docTemplateBO.set("templateType", Integer.parseInt(templateType));
			}
			if (isInteger(templateClass)) {
				docTemplateBO.set("templateClass", Integer.parseInt(templateClass));
			}
			
			if (isInteger(isFormTemplate)) {
				docTemplateBO.set("isFormTemplate", Integer.parseInt(isFormTemplate));
			}
			if (isInteger(templateStatus)) {
				docTemplateBO.set("templateStatus", Integer.parseInt(templateStatus));
			}
			if (isInteger(type)) {
				docTemplateBO.setInt("type", Integer.parseInt(type));
			}
			docTemplateBO.set("parentId", parentId);
			docTemplateBO.set("formUuid", formUuid);
			if (isInteger(isContainForm)) {
				docTemplateBO.set("isContainForm", Integer.parseInt(isContainForm));
			}
			
			if (isInteger(mobileform)) {
				docTemplateBO.set("mobileform", Integer.parseInt(mobileform));
			}
			
			// set cOrder; quotes in the parent id are doubled to keep the literal intact
			final String hql = "select max(cOrder) from office.document.common.DocTemplateBO where parentId='" + 
					String.valueOf(parentId).replace("'", "''") + "'";
			Object maxIndexObj = getDataService().queryValue(hql, null);
			if (maxIndexObj != null) {
				Integer maxIndex = Integer.parseInt(maxIndexObj.toString());
				docTemplateBO.set("cOrder", maxIndex + 1);
			} else {
				docTemplateBO.set("cOrder", 0);
			}
			
			final List basicFormIds = ResourceContainer.getBasicFormIds();
			// Only templates of type "3" add their form uuid to the shared basic form id list.
			if ("3".equals(templateType)) {
				basicFormIds.add(formUuid);
				ResourceContainer.setBasicFormIds(basicFormIds);
			}
			
			getDataService().save(docTemplateBO);
		}
		return mBizId;
	}


}
