package com.gallarel.office.document.common.template.service;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.foundation.OperatorModuleDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityContentService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.persistent.MyBatisHelper;
import com.gallarel.office.custom.datasource.service.FormVarTreeEditService;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

@Service
@Transactional(rollbackFor=Exception.class)
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {
	
	@Resource
	private CatalogService catalogService;
	@Resource
	private FormInfoService formInfoService;
	@Resource
	FormVarTreeEditService formVarTreeEditService;
	@Resource
	EntityContentService entityContentService;

	@Override
	public void saveFormVars2DB(FormModel model, Map<String, List> map,HttpServletRequest request,HttpServletResponse response) {
		int phase = CommonUtil.getCurPhase();
		String tenantId = CommonUtil.getCurTenantId();
		if (model != null) {
			String fdid = model.getId();
			List<FormVariable> variables = model.getFormVariables();
			FormVariable formVariable = null;
			// A form holding a DataObject bound to the document instance object ends the whole
			// method before anything is saved.
			for (Iterator iterator = variables.iterator(); iterator.hasNext();) {
				formVariable = (FormVariable) iterator.next();
				//动态表单
				if("DataObject".equals(formVariable.getType())) {
					String entity = formVariable.getEntity();
					//含公文实例对象的表单不处理
					if("office.document.common.DocInstanceBO".equals(entity)) {
						return;
					}
				}
			}
			// The map mixes value kinds. "RootTreeNode" holds the catalog node at index 0, the
			// form id holds its FormVariables, and each variable id holds its EntityProperties.
			if(map != null && map.size()>0) {
				CatalogInfo currentNode = null;
		    	if (map.containsKey("RootTreeNode")) {
					currentNode = (CatalogInfo)(map.get("RootTreeNode")).get(0);
					// An existing catalog node is reused. A new one is saved only when the lookup
					// returns null or blank.
					String uuid = formVarTreeEditService.hasCurCatalogNode(currentNode);//uuid 表单对象 uuid或空
					if(uuid == null || uuid.trim().length()==0){
						uuid =  formVarTreeEditService.saveCurCatalogNode(currentNode);
					}
					CatalogInfo parent = formInfoService.getParent(uuid);//表单信息的  inst 目录信息
					String parentId = parent.getUuid();  ///inst 目录信息 id
					
					//查询表单的所有变量
					if(map.containsKey(fdid)){
						List<FormVariable> fVars = map.get(fdid);
						if(fVars != null && fVars.size()>0){
							/*复制直接保存目录和 属性、 对象 
							 */
							formVarTreeEditService.saveFormVars2CataAndEntity4Copy(fVars,parentId,parent,map);
							
							//标记为已发布，并更新 目录 和对象属性
							model.setPublished(true);
							boolean isPush = model.isPublished();
							if (isPush) {
								//区分主表 子表
								FormVariable mainVar = null;
								List<FormVariable> listVars = new ArrayList<FormVariable>();
								List<EntityProperty> mainVarPros = new ArrayList<EntityProperty>();
								Map<String,List<EntityProperty>> proMap = new HashMap<String,List<EntityProperty>>();
								// fVars must hold a DataObject variable, or mainVar stays null and
								// getEntity below throws. With several, the last one wins.
								for (FormVariable formVar : fVars) {
									if("DataObject".equals(formVar.getType())) {
										mainVar = formVar;
										mainVarPros = map.get(formVar.getId());
									}else if("List".equals(formVar.getType())) {
										listVars.add(formVar);
									}
								}
								if(listVars != null && listVars.size()>0) {
									for (FormVariable formVar : listVars) {
										proMap.put(formVar.getId(), map.get(formVar.getId()));
									}
								}
								
								//获取主表名称 MB_ 加实体名大写
								String mainMeEntity = mainVar.getEntity();
								
								// The text after the last dot, upper-cased, becomes the table
								// name, so "x.y.Leave" gives "MB_LEAVE". With no dot, lastIndexOf
								// gives -1 and the whole name is used.
								String mainTMid = mainMeEntity.substring(mainMeEntity.lastIndexOf(".")+1);
								String mainTableNme = new StringBuilder("MB_").append(mainTMid.toUpperCase()).toString();
								if(listVars != null && listVars.size()>0) {
									for (FormVariable formVar : listVars) {
										String meEntity = formVar.getEntity();
										String sMid = meEntity.substring(meEntity.lastIndexOf(".")+1);
										String subFormTableName = new StringBuilder("MB_").append(sMid.toUpperCase()).toString();
										
										//生成目录和实体对象 保存	
										String entity = catalogService.getNodeFullPath(parentId, new StringBuilder("MQ").append(sMid).toString());
										String qMid = new StringBuilder("MQ").append(sMid).toString();
										// An existing catalog or entity with this mid and path is
										// reused so that publishing again updates it. All fields
										// below are overwritten either way.
										CatalogInfo oldCata = formInfoService.getCatalog(qMid,entity);
										EntityInfo oldEntity = formInfoService.getEntityInfo(qMid,entity);
										
										CatalogInfo catalogInfo = null;
										EntityInfo entityObject = null;
										if(oldCata != null) {
											catalogInfo = oldCata;
										}else {
											catalogInfo = new CatalogInfo();
										}
										catalogInfo.setName(formVar.getName()+"查询对象");
										catalogInfo.setMid(new StringBuilder("MQ").append(sMid).toString());
										catalogInfo.setType(16);
										catalogInfo.setCreatedDate(new Timestamp((new java.util.Date()).getTime()));
										catalogInfo.setCreatedUser(CommonUtil.getCurUser());
										catalogInfo.setDesc("");
										catalogInfo.setIsPublic(1);
										catalogInfo.setParentUuid(parentId);
										catalogInfo.setPhase(phase);
										catalogInfo.setComType("2");
										catalogInfo.setSubItems(entity);
										catalogInfo.setTenantId(tenantId);
										if(oldEntity != null) {
											entityObject = oldEntity;
										}else {
											entityObject = new EntityInfo();
										}
										entityObject.setType(Integer.parseInt("2"));
										entityObject.setMid(new StringBuilder("MQ").append(sMid).toString());
										entityObject.setDesc("");
										entityObject.setName(formVar.getName()+"查询对象");
										entityObject.setPhase(phase);
										entityObject.setTenantId("root");
										entityObject.setCreatedDate(new Timestamp((new java.util.Date()).getTime()));
										entityObject.setCreatedUser(CommonUtil.getCurUser());
										entityObject.setState(1);
										//物理路径
										entityObject.setEntity(entity);
										entityObject.setSequenceName(null);
										String keyStrategy = "assigned";
										String cacheType = "none";
										entityObject.setKeyStrategy(keyStrategy);
										entityObject.setTableName(new StringBuilder("MQ").append(sMid.toUpperCase()).toString());
										entityObject.setCacheType(cacheType);
										// The returned uuid is the owner of the properties and the
										// mapper content saved below.
										String pEntityUuid = formInfoService.synAddEntityObject(entityObject,catalogInfo,parentId);
										StringBuffer sbProStr = new StringBuffer();
										List<EntityProperty> pros = map.get(formVar.getId());
										//去掉查询对象属性中的 mBizId，并补充主键属性
										if(formVar.getId().endsWith("AllListVar") && pros != null && pros.size()>0) {
											// The first mBizId is removed from the shared list
											// taken from the map, so the change is visible to
											// later readers of the map. The break right after
											// remove keeps the for-each iterator from throwing
											// ConcurrentModificationException.
											for (EntityProperty entityProperty : pros) {
												if(entityProperty.getMid().equals("mBizId")) {
													pros.remove(entityProperty);
													break;
												}
											}
											// rBizId and uuid are added together, and only when
											// neither mid is already present. If either one
											// exists, nothing is added.
											boolean isHasIdPro = false;
											for (EntityProperty entityProperty : pros) {
												String mid = entityProperty.getMid();
												if(mid.equals("rBizId")||mid.equals("uuid")) {
													isHasIdPro = true;
													break;
												}
											}
											if(!isHasIdPro) {
												EntityProperty entityProperty = new EntityProperty();
												entityProperty.setColName("R_BIZ_ID");
												entityProperty.setMid("rBizId");
												entityProperty.setName("rBizId");
												entityProperty.setPhase(4);
												entityProperty.setCreatedDate(CommonUtil.getCurTimestamp());//创建时间
												entityProperty.setCreatedUser(CommonUtil.getCurUser());//创建人
												entityProperty.setType(1);
												entityProperty.setIndex(0);
												entityProperty.setIsCol(true);
												entityProperty.setIsKey(false);
											    entityProperty.setIsRequired(true);
											    entityProperty.setIsSystemCol(false);
											    entityProperty.setEnabled(true);
											    entityProperty.setEntityUuid(pEntityUuid);
											    entityProperty.setLength(40);
											    entityProperty.setUiType(20);
											    pros.add(entityProperty);
											    
											    EntityProperty entityProperty1 = new EntityProperty();
											    entityProperty1.setColName("M_UUID");
											    entityProperty1.setMid("uuid");
											    entityProperty1.setName("uuid");
											    entityProperty1.setPhase(4);
											    entityProperty1.setCreatedDate(CommonUtil.getCurTimestamp());//创建时间
											    entityProperty1.setCreatedUser(CommonUtil.getCurUser());//创建人
											    entityProperty1.setType(1);
											    entityProperty1.setIndex(0);
											    entityProperty1.setIsCol(true);
											    entityProperty1.setIsKey(true);
											    entityProperty1.setIsRequired(true);
											    entityProperty1.setIsSystemCol(false);
											    entityProperty1.setEnabled(true);
											    entityProperty1.setEntityUuid(pEntityUuid);
											    entityProperty1.setLength(40);
											    entityProperty1.setUiType(20);
											    pros.add(entityProperty1);
											}
										}
										
										//复制子表和主表属性
										List<EntityProperty> properties = getCopyProperties(pros, mainVarPros, pEntityUuid);
										//属性保存
										formInfoService.saveProperties(pEntityUuid, properties,2,entity);
										//document
										Document childDocument = MyBatisHelper.getDocument(new StringBuilder("MQ").append(sMid).toString(), properties);
										try {
											String pXmlParentStr = CommonUtil.xmlFormat(childDocument);//向 XML 文档中输出一个特定格式的字符串
											// The generated mapper is cut at the first and the
											// last "</select>", so the list query goes into the
											// first select and the count query into the last. With
											// only one select, the middle part is empty and both
											// queries land before the same tag. With none,
											// substring throws and the catch below handles it.
											String xmlParentStr1 = pXmlParentStr.substring(0, pXmlParentStr.indexOf("</select>"));
											String xmlParentStr2 = pXmlParentStr.substring(pXmlParentStr.indexOf("</select>"), pXmlParentStr.lastIndexOf("</select>"));
											String xmlParentStr3 = pXmlParentStr.substring(pXmlParentStr.lastIndexOf("</select>"));
											StringBuffer getListStr = new StringBuffer();
											StringBuffer getCountStr = new StringBuffer();
											// Builds "select * from (select a.*,b.* from MB_SUB a
											// left join MB_MAIN b on a.R_BIZ_ID=b.M_BIZ_ID) o
											// ${filter}". The count query below wraps the same
											// join in "select count(*)". ${filter} is MyBatis text
											// substitution, inserted as-is.
											getListStr.append("select * from (select ");
											getCountStr.append("select count(*) from (select ");
											getListStr.append(" a.*,b.* from ");
											getListStr.append(new StringBuilder(subFormTableName).append(" a left join ").toString());
											getListStr.append(new StringBuilder(mainTableNme).append(" b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}").toString());
											getCountStr.append(" a.*,b.* from ");
											getCountStr.append(new StringBuilder(subFormTableName).append(" a left join ").toString());
											getCountStr.append(new StringBuilder(mainTableNme).append(" b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}").toString());
											pXmlParentStr = new StringBuilder(xmlParentStr1).append(getListStr.toString()).append(xmlParentStr2).append(getCountStr.toString()).append(xmlParentStr3).toString();
											EntityContent entityContent = new EntityContent();
											PrintWriter out = null;
											byte[] contentBytes = null;
											out = response.getWriter();
											// A blank mapper string saves null content.
											if (pXmlParentStr != null && pXmlParentStr.trim().length() > 0) {
												contentBytes = pXmlParentStr.getBytes("utf-8");
											}
											entityContent.setContent(contentBytes);
											entityContent.setFileLocation("");
											entityContent.setResourceType(1);
											entityContent.setType(3);
											entityContent.setEntityUuid(pEntityUuid);
											boolean isPublish = model.isPublished();
											entityContentService.saveOrUpdateEntityContent(entityContent, isPublish,entity);
										} catch (Exception e) {
											e.printStackTrace();
											request.setAttribute("exception", e);
										}
									}
								}
							}
						}
					}
					
		    	} 
			}
		}
	}

	/**
	 * Copies both lists into new objects tied to pEntityUuid, sub list first. Items with uiType
	 * 12, 28 or 29 are skipped. isCol is forced true, and the created date, user and phase are set
	 * to now. Null or empty lists add nothing.
	 */
	private List<EntityProperty> getCopyProperties(
			List<EntityProperty> pros, List<EntityProperty> mainVarPros,
			String pEntityUuid) {
		List<EntityProperty> properties = new ArrayList<EntityProperty>();
		if(pros != null && pros.size()>0) {
			for (EntityProperty entityProperty : pros) {
				int uiType = entityProperty.getUiType();
				if((uiType == 12 || uiType == 28 || uiType == 29)) {
					
				}else {
					EntityProperty newDbProperty = new EntityProperty();
					newDbProperty.setMid(entityProperty.getMid());
					newDbProperty.setName(entityProperty.getName());
					newDbProperty.setColName(entityProperty.getColName());
					newDbProperty.setCreatedDate(new Timestamp((new java.util.Date()).getTime()));
					newDbProperty.setCreatedUser(CommonUtil.getCurUser());
					newDbProperty.setUiType(entityProperty.getUiType());
					newDbProperty.setPublishedUser(entityProperty.getPublishedUser());
					newDbProperty.setPublishedDate(entityProperty.getPublishedDate());
					newDbProperty.setIsCol(true);
					newDbProperty.setIsKey(entityProperty.getIsKey());
					newDbProperty.setEntityType(entityProperty.getEntityType());
					newDbProperty.setLength(entityProperty.getLength());
					newDbProperty.setPhase(CommonUtil.getCurPhase());
					newDbProperty.setPrecision(entityProperty.getPrecision());
					newDbProperty.setEnabled(entityProperty.getEnabled());
					newDbProperty.setEntityUuid(pEntityUuid);
					newDbProperty.setCalculate(entityProperty.getCalculate());
					newDbProperty.setIsSystemCol(entityProperty.getIsSystemCol());
					newDbProperty.setType(entityProperty.getType());
					newDbProperty.setUiExtType(entityProperty.getUiExtType());
					newDbProperty.setState(entityProperty.getState());
					newDbProperty.setIsRequired(entityProperty.getIsRequired());
					newDbProperty.setDefaultValue(entityProperty.getDefaultValue());
					properties.add(newDbProperty);
					}
				}
			}
		if(mainVarPros != null && mainVarPros.size()>0) {
			for (EntityProperty entityProperty : mainVarPros) {
				int uiType = entityProperty.getUiType();
				if((uiType == 12 || uiType == 28 || uiType == 29)) {
				}else {
					EntityProperty newDbProperty = new EntityProperty();
					newDbProperty.setMid(entityProperty.getMid());
					newDbProperty.setName(entityProperty.getName());
					newDbProperty.setColName(entityProperty.getColName());
					newDbProperty.setCreatedDate(new Timestamp((new java.util.Date()).getTime()));
					newDbProperty.setCreatedUser(CommonUtil.getCurUser());
					newDbProperty.setUiType(entityProperty.getUiType());
					newDbProperty.setPublishedUser(entityProperty.getPublishedUser());
					newDbProperty.setPublishedDate(entityProperty.getPublishedDate());
					newDbProperty.setIsCol(true);
					newDbProperty.setIsKey(entityProperty.getIsKey());
					newDbProperty.setEntityType(entityProperty.getEntityType());
					newDbProperty.setLength(entityProperty.getLength());
					newDbProperty.setPhase(CommonUtil.getCurPhase());
					newDbProperty.setPrecision(entityProperty.getPrecision());
					newDbProperty.setEnabled(entityProperty.getEnabled());
					newDbProperty.setEntityUuid(pEntityUuid);
					newDbProperty.setCalculate(entityProperty.getCalculate());
					newDbProperty.setIsSystemCol(entityProperty.getIsSystemCol());
					newDbProperty.setType(entityProperty.getType());
					newDbProperty.setUiExtType(entityProperty.getUiExtType());
					newDbProperty.setState(entityProperty.getState());
					newDbProperty.setIsRequired(entityProperty.getIsRequired());
					newDbProperty.setDefaultValue(entityProperty.getDefaultValue());
					properties.add(newDbProperty);
				}
			}
		}
		return properties;
	}

	@Override
	public Document getDocument(InputStream input) {
		Document document = null;
		SAXReader reader = new SAXReader();
		try {
			// External entities and external DTD loading are turned off before parsing. A parse
			// failure is printed and null is returned.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = reader.read(input);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return document;
	}
	@Override
	public byte[] getByteArray (XmlInputStream formXmlContent) {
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
	@Override
	public List<EntityProperty> parseUploadEntityXml(Document document) {
		List<EntityProperty> props = new ArrayList<EntityProperty>();
		Element entityNode = document.getRootElement();
		String entityType = entityNode.attribute("type").getValue();
		String entityUuid = entityNode.attribute("entityUuid").getValue();
		if (!"queryObject".equals(entityType)) {
			List<Element> propertyList = entityNode.elements("property");
			props = getEntityObjectProperties(propertyList, entityType, entityUuid);
		}
		return props;
	}
	@SuppressWarnings("deprecation")
	public static List<EntityProperty> getEntityObjectProperties(List<Element> propertyList, String entityType, String entityUuid){
		List<EntityProperty> entityPropertyList = new ArrayList<EntityProperty>();


		EntityProperty entityProperty = null;
		for(Iterator<Element> iteratorProperty = propertyList.iterator(); iteratorProperty.hasNext(); ){
			entityProperty = new EntityProperty();
			String proEntityUuid = null;
			Element propertyElement = iteratorProperty.next();
			String mid = propertyElement.attributeValue("mid");
			String colName = propertyElement.elementTextTrim("colName");
			// In phase 4, a property is skipped only when both its mid and its colName match.
			if(CommonUtil.getCurPhase() == 4) {
				if("mBizId".equals(mid) &&"M_BIZ_ID".equals(colName)) {
					continue;
				}
			}
			String name = propertyElement.elementTextTrim("name");
			String type = propertyElement.elementTextTrim("type");
			String index = propertyElement.elementTextTrim("index");
			// Only type "13" reads relatedObject.
			if("13".equals(type)){
				proEntityUuid = propertyElement.elementTextTrim("relatedObject");
				entityProperty.setProEntityUuid(proEntityUuid);
			}
			String length = propertyElement.elementTextTrim("length");
			String precision = propertyElement.elementTextTrim("precision");
			String uiType = propertyElement.elementTextTrim("uiType");
			String defaultValue = propertyElement.elementTextTrim("defaultValue");
			String isRequired = propertyElement.elementTextTrim("isRequired");
			String isKey = propertyElement.elementTextTrim("isKey");
			String isCol = propertyElement.elementTextTrim("isCol");
			
			entityProperty.setEntityUuid(entityUuid);
			entityProperty.setMid(mid);
			entityProperty.setName(name);
			entityProperty.setColName(colName);
			// A missing, signed or non-numeric type falls back to 1, and index to 0. A digit
			// string past int range, such as "99999999999", passes isInteger but makes parseInt
			// throw.
			if(isInteger(type)){
				entityProperty.setType(Integer.parseInt(type));
			}else{
				entityProperty.setType(1);
			}
			if(isInteger(index)){
				entityProperty.setIndex(Integer.parseInt(index));
			}else{
				entityProperty.setIndex(0);
			}
			// Length, precision, uiType, default value and flags are filled only for
			// "entityObject". Other types keep the EntityProperty defaults.
			if("entityObject".equals(entityType)){
				if(isInteger(length)){
					entityProperty.setLength(Integer.parseInt(length));
				}
				if(isInteger(precision)){
					entityProperty.setPrecision(Integer.parseInt(precision));
				}
				if(isInteger(uiType)){
					entityProperty.setUiType(Integer.parseInt(uiType));
				}else{
					entityProperty.setUiType(1);
				}
				entityProperty.setDefaultValue(defaultValue != null ? defaultValue : "");
				// parseBoolean is true only for "true" in any case, so "1" or "yes" gives false.
				entityProperty.setIsCol(isCol != null ? Boolean.parseBoolean(isCol) : false);
				entityProperty.setIsKey(isKey != null ? Boolean.parseBoolean(isKey) : false);
				entityProperty.setIsRequired(isRequired != null ? Boolean.parseBoolean(isRequired) : false);
			}
			entityPropertyList.add(entityProperty);
		}
		return entityPropertyList;

	}

	/**
	 * 判断是否为非负整数字符串
	 * @param intStr
	 * @return true or false
	 */
	public static boolean isInteger(String intStr) {
		if(intStr == null || intStr.trim().length() == 0){
			return false;
		}
		return intStr.matches("^[0-9]+$");
	}
	/**
	 * Both null and the literal text "null" become "".
	 */
	public static String isConvertNull(String str) {
		if(str==null || "null".equals(str)){
			str="";
		}
		return str;
	}
	@Override
	public String getCurUser() {
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		return userId;
	}
	@Override
	public OperatorModuleDao getModuleDao() {
		// The DAO is looked up by the service name "OperatorDao".
		OperatorModuleDao operatorModuleDao = (OperatorModuleDao) MFormContext.getService("OperatorDao");
		return operatorModuleDao;
	}

	public static DataService getDataService() {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		return dataService;
	
	}

}
