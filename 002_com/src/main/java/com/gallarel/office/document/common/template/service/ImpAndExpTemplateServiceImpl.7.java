package com.gallarel.office.document.common.template.service;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.util.FormModelUtils;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.custom.datasource.foundation.FormVarTreeEditDao;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runtime exceptions and checked exceptions both roll back all catalog, form and content rows
 * written in a call.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {
	
	@Resource
	private CatalogService catalogService;
	
	@Resource(name = "formContentDao")
	FormContentDao formContentDao;
	
	//注入FormVarTreeEditDao的实现类对象，目的是获取目录Index,添加菜单的时候获取index用的
	@Resource
	FormVarTreeEditDao formVarTreeDao;
	
	/**
	 * These are static, so their values are shared by every call on this service. They must be set
	 * before saveCatalogForm and saveFormInfo run.
	 */
	private static String newParentId;
	
	private static String inputFormName;
	private static String inputFormId;

	//保存表单目录结构和表单的基本信息
	public void saveFormCatalogAndFormInfo(CatalogInfo catalog, Document moduleDoc,Map<String, FormInfo> uuidFormInfoMap,
			Map<String, FormInfo> midFormInfoMap){
		
		List<Element> formList = moduleDoc.selectNodes("//module/forms/form");
		
		if(formList != null && formList.size() > 0){
			List<CatalogInfo> catalogFormList = saveCatalogForm(catalog,formList);
			
			saveFormInfo(formList, catalogFormList,uuidFormInfoMap,midFormInfoMap);
		}
	}
	
	//生成表单目录结构信息
	public List<CatalogInfo> saveCatalogForm(CatalogInfo catalog,List<Element> formList){
		List<String> catalogFormMidList = new ArrayList<String>();
		
		List<CatalogInfo> catalogFormInfoList = new ArrayList<CatalogInfo>();
		for(Element formInfo:formList){
			CatalogInfo formCatalog = new CatalogInfo();
			//表单名称
			String name = formInfo.attribute("name").getStringValue();
			//表单mid 即表ID
			String formMid = formInfo.attribute("mid").getStringValue();
			// Every form takes its name and mid from inputFormName/inputFormId, not from the XML.
			// So all desktop forms share one mid (for example "F9") and all mobile forms share
			// another ("F9_mobile").
			if(formMid.endsWith("_mobile")){
				name = inputFormName+"(移动表单)";
				formMid = inputFormId+"_mobile";
			}else{
				name = inputFormName;
				formMid = inputFormId;
			}
			//表单类型
			String comType = formInfo.attribute("comType").getStringValue();
			//表单阶段
			String phase = formInfo.attribute("phase").getStringValue();
			//租户ID
			String tenantId = formInfo.attribute("tenantId").getStringValue();
			//表单种类
			String type = formInfo.attribute("type").getStringValue();
			
			String isPublic = formInfo.attribute("isPublic").getStringValue();
			String parentId = formInfo.attribute("parentUuid").getStringValue();
			// The parentUuid attribute must still be present, since getStringValue on a missing
			// attribute throws NullPointerException. Its value is replaced by newParentId.
			parentId = newParentId;
			
			// Because of that rewrite, at most two catalog entries are created: one desktop and
			// one mobile. Later forms with the same rewritten mid are skipped.
			if (catalogFormMidList.contains(formMid)) {
				continue;
			}
			catalogFormMidList.add(formMid);
			//存入数据
			formCatalog.setName(name);
			formCatalog.setMid(formMid);
			formCatalog.setComType(comType);
			// Values that are not integers leave the field unset.
			if(isInteger(type)){
				formCatalog.setType(Integer.valueOf(type));
			}
			//Index
			int index = formVarTreeDao.getCurIndex(catalog.getUuid(), 14);
			formCatalog.setIndex(index);
			formCatalog.setParentUuid(catalog==null?parentId:catalog.getUuid());
			formCatalog.setCreatedUser(getCurUser());
			if(isInteger(isPublic)){
				formCatalog.setIsPublic(Integer.valueOf(isPublic));
			}
			formCatalog.setTenantId(tenantId);
			if(isInteger(phase)){
				formCatalog.setPhase(Integer.valueOf(phase));
			}
			formCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
			catalogService.addComponent(formCatalog, parentId);
			
			catalogFormInfoList.add(formCatalog);
		}
		return catalogFormInfoList;
		
	}
	
	//生成表单相关信息，并记录原表单ID、原mid与新表单记录的映射关系
	public void saveFormInfo(List<Element> formList,List<CatalogInfo> catalogFormList,Map<String, FormInfo> uuidFormInfoMap,
			Map<String, FormInfo> midFormInfoMap){
		// Unlike saveCatalogForm, this does not skip duplicates. Every form element gets its own
		// FormInfo row.
		for(int i=0; i< formList.size(); i++){
			Element form = formList.get(i);
			FormInfo formInfo = new FormInfo();
			
			String name = form.attribute("name").getStringValue();
			String formMid = form.attribute("mid").getStringValue();
			if(formMid.endsWith("_mobile")){
				name = inputFormName+"(移动表单)";
				formMid = inputFormId+"_mobile";
			}else{
				name = inputFormName;
				formMid = inputFormId;
			}
			
			String ftid = null;
			if(form.attribute("ftid") != null){
				ftid = form.attribute("ftid").getStringValue();
				formInfo.setFtid(ftid == null && !"".equals(ftid) ? "" : UUID.randomUUID().toString());
			}
			//版本号
			String version = null;
			if(form.attribute("version") != null){
				version = form.attribute("version").getStringValue();
				if(isInteger(version)){
					formInfo.setVersion(Integer.valueOf(version));
				}
			}
			
			//状态
			String state = null;
			if(form.attribute("state") != null){
				state = form.attribute("state").getStringValue();
				if(isInteger(state)){
					formInfo.setState(Integer.valueOf(state));
				}
			}
			String phase = form.attribute("phase").getStringValue();
			String tenantId = form.attribute("tenantId").getStringValue();
			String type = form.attribute("type").getStringValue();
			
			String createdUser = form.attribute("createdUser").getStringValue();
			createdUser = MFormContext.getUser().getUserId();
			
			Timestamp newTimestamp = new Timestamp(new Date().getTime());
			
			formInfo.setMid(formMid);
			formInfo.setName(name);
			formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			formInfo.setOperator(getCurUser());
			if(isInteger(type)){
				formInfo.setType(Integer.valueOf(type));
			}
			formInfo.setTenantId(tenantId);
			if(isInteger(phase)){
				formInfo.setPhase(Integer.valueOf(phase));
			}
			formInfo.setCreatedDate(newTimestamp);
			formInfo.setCreatedUser(createdUser);
			//更新nodeUuid
			for(CatalogInfo catalogInfo:catalogFormList){
				String catalogMid = catalogInfo.getMid();
				if(catalogMid != null && catalogMid.equals(formMid)){
					formInfo.setNodeUuid(catalogInfo.getUuid());
				}
			}
			// Flushing writes the row now, so later queries in this transaction can see it.
			getModuleDao().getSession().save(formInfo);
			getModuleDao().getSession().flush();
			
			if(form.attribute("formInfoId") != null){
				String oldFormInfoId = form.attribute("formInfoId").getStringValue();
				uuidFormInfoMap.put(oldFormInfoId, formInfo);
			}
			// Both maps are keyed by the original XML values, not the rewritten mid. This lets
			// callers find the new FormInfo from old references.
			if(form.attribute("mid") != null){
				String oldFormInfoMid = form.attribute("mid").getStringValue();
				midFormInfoMap.put(oldFormInfoMid, formInfo);
			}
		}
	}

	//重新定义 formContent formVarList和formEvenList中的id,表单主表和明细表要重新定义个名称
	private FormModel importFormModel(FormModel oldModel, List<EntityInfo> entityInfoList,
			Map<String, List<EntityProperty>> propertiesMap,
			FormInfo newFormInfo, String formType, HttpServletRequest request, HttpServletResponse response) throws Exception {
		//表单Id
		String oldMid = oldModel.getId();
		//判断表ID是否是移动表单
		if(oldMid.endsWith("_mobile")){
			// replace removes every "_mobile", not only a trailing one. Both mids are reduced to
			// the desktop base so desktop and mobile models map their fields the same way.
			oldMid = oldMid.replace("_mobile", "");
		}
		//根据导入表单信息确定新的mid
		String newMid = newFormInfo.getMid();
		if(newMid.endsWith("_mobile")){
			newMid = newMid.replace("_mobile", "");
		}
		FormContentHelper helper = new FormContentHelper(); 
		//通过FormContentHelper生成新表单模型
		FormModel newModel = helper.cloneFormModel(oldModel);
		newModel.setFtid(newFormInfo.getUuid());
		newModel.setFormTId(newFormInfo.getUuid());
		newModel.setId(newMid);
		newModel.setName(newFormInfo.getName());	
		
		// Datasources are built on the base mid. The "_mobile" suffix is added to the model id
		// only afterwards.
		Map newDatasources = convertDataSourceMap2Latest(oldModel, newModel, entityInfoList, propertiesMap,oldMid,newMid);
		
		//移动表单的id追加_mobile后缀
		if("mobile".equals(formType)){
			if(!newModel.getId().endsWith("_mobile")){
				newModel.setId(newModel.getId()+"_mobile");
			}
		}
		
		//保存新表单模型的XML内容
		saveFormXmlContent(newFormInfo,newModel);
		// Only "computer" forms write FormVars. Any other formType saves just the XML content.
		if("computer".equals(formType)){
		// 生成各个表单对应的FormVar
			saveFormVars2DB(newModel, newDatasources, request, response);
		}
		return newModel;
	}
	
	//构建新表单的数据源映射，并将旧表单模型转换为新表单模型
	private static Map convertDataSourceMap2Latest(FormModel oldModel,
			FormModel newModel,List<EntityInfo> entityInfoList,Map<String, List<EntityProperty>> propertiesMap,
			String oldMid,String newMid) {
		
		//表单Id
		String fdid = newModel.getId();
		
		Map<String, List> newDatasources = new HashMap<String, List>();
		
		FormInfoService formInfoService = (FormInfoService)MFormContext.getService("formInfoService");
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		// "RootTreeNode" is always present, even when the model has no form variables.
		newDatasources.put("RootTreeNode", rootList);
		
		if( newModel != null && newDatasources != null){
			List<FormVariable> formVariables = newModel.getFormVariables();
			
			if( formVariables != null && formVariables.size() > 0 && newDatasources != null){
				List<EntityInfo> entityInfos = entityInfoList;
				List<EntityProperty> entityProperties = new ArrayList<EntityProperty>();
			
				//汇总所有EntityProperty
				Iterator it = propertiesMap.keySet().iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					List<EntityProperty> properties = propertiesMap.get(key);
					for(EntityProperty entityProperty:properties){
						entityProperties.add(entityProperty);
					}
				}
				
				//选取旧表单相关的字段
				Map<String, List<EntityProperty>> entityProMap = new HashMap<String, List<EntityProperty>>();
				for(FormVariable formVar : formVariables){
					//FormVar 的EntityName属性例如：EntityName="DataTest.REFChildBDEntityAllListVar"
					String entity = formVar.getEntity();
					//在EntityInfo列表中查找与之对应的记录
					EntityInfo curEntityInfo = null;
					if(entityInfos != null && entityInfos.size() > 0){
						for(EntityInfo entityInfo : entityInfos){
							if(entity.equals(entityInfo.getEntity())){
								curEntityInfo = entityInfo;
								break;
							}
						}
					}
					List<EntityProperty> pros = new ArrayList<EntityProperty>(); 
					if(curEntityInfo != null){
						
						String uuid = curEntityInfo.getUuid();
						if(entityProperties != null && entityProperties.size() > 0){
							for( EntityProperty pro : entityProperties){
								if(uuid.equals(pro.getEntityUuid())){
									// This edits the EntityProperty objects held in propertiesMap
									// in place, replacing every occurrence of oldMid. For example,
									// with oldMid "F1" and newMid "F9", "F1_name" becomes
									// "F9_name".
									pro.setMid(pro.getMid().replace(oldMid, newMid));
									pros.add(pro);
								}
							}
						}
						
						// Variables whose entity is not in entityInfoList get no entry.
						entityProMap.put(entity, pros);
					}
				}
				
				List isReferList = new ArrayList();
				//根据新表单重新创建FormVariable
				List<FormVariable> curFormVariables = constructNewFormVars(formVariables,oldMid,newMid,newModel);
				if(curFormVariables != null && curFormVariables.size() > 0){
					newDatasources.put(newMid, curFormVariables);
					for(FormVariable  curFormVar : curFormVariables){
						// This lookup must run before updateEntityInFormVars rewrites Entity at
						// 334, because entityProMap is keyed by the entity values read from the
						// old model.
						if(entityProMap != null && entityProMap.containsKey(curFormVar.getEntity())){
							newDatasources.put(curFormVar.getId(), entityProMap.get(curFormVar.getEntity()));
						}
						isReferList.add(curFormVar.getId());
					}
				}
				
				updateEntityInFormVars(curFormVariables,oldMid,newMid);
				newModel.getFormVariables().clear();
				newModel.setFormVariables(curFormVariables);
				
				if(isReferList != null && isReferList.size() > 0){
					newDatasources.put("isRefer", isReferList);
				}
				
			}
			
		}
		String curFormParentUuid = getCurFormParentUuid(newMid);
		
		StringBuffer pathStr = new StringBuffer();
		String path = getEntityPath(pathStr,curFormParentUuid);
		
		//获得原表单对应的数据源集合
		Map<String, List> oldDatasources = CommonHelper.getFormDataSource(oldModel);
		FormModelUtils util = new FormModelUtils();
		//将旧表单模型按新mid转换到新表单模型
		util.convertFormModel(oldModel, newModel, oldDatasources, newDatasources,path,oldMid,newMid);
		
		return newDatasources;
	}
	

	//重新定义formVariables中的菜单路径
	private static void updateEntityInFormVars(List<FormVariable> curFormVariables,String oldFormDid,
			String formDid) {
		for(FormVariable formVar : curFormVariables){
			
			String type = formVar.getType();
			
			String entity = formVar.getEntity();
			
			String curFormParentUuid = getCurFormParentUuid(formDid);
			
			String path = "";
			
			StringBuffer pathStr = new StringBuffer();
			
			path = getEntityPath(pathStr,curFormParentUuid);
			
			// The dot is added only when a parent path exists, so "A.B" and "F9" give "A.B.F9".
			if(!"".equals(path)){
				path += ".";
			}
			String newEntityPath = "";
			if("DataObject".equals(type)){		
				
				newEntityPath = path+formDid;
			}else if("List".equals(type)){
				
				String formVarId = formVar.getId();
				
				// "REF" is removed wherever it appears in the id. For example, with path "A.B",
				// "F9REFChildRAllListVar" gives the entity "A.B.F9Child".
				if(formVarId.contains("REF")){
					
					formVarId = formVarId.replace("REF", "");
				}
				
				// "RAllListVar" is checked first because it also ends with "AllListVar". A List id
				// with neither suffix, or any other variable type, gets an empty entity.
				if(formVarId.endsWith("RAllListVar")){
					newEntityPath = path+formVarId.replace("RAllListVar", "");
				}else if(!formVarId.endsWith("RAllListVar") && formVarId.endsWith("AllListVar")){
					newEntityPath = path+formVarId.replace("AllListVar", "");
				}
				
			}
			formVar.setEntity(newEntityPath);
		}
	}
	
     //根据表单mid获取目录
	 private static String getCurFormParentUuid(String formDid){	 
		 
		//单引号转义，防止拼接HQL时被注入
		String hql="from CatalogInfo ci where ci.mid='"+String.valueOf(formDid).replace("'", "''")+"' and ci.type=14";
		
		CatalogInfo catalogInfo = (CatalogInfo)getDataService().queryObject(hql, null);
		
		if(catalogInfo != null){
			return catalogInfo.getParentUuid();
		}
		return null;
	}

	 //递归拼接上级目录的mid路径
	private static String getEntityPath(StringBuffer str, String id) {
		String temp = str.toString();
		if(!"root".equals(id)){
			str.delete(0, str.toString().length());
			//单引号转义，防止拼接HQL时被注入
			String hql = "from CatalogInfo ci where ci.uuid='"+String.valueOf(id).replace("'", "''")+"'";
			CatalogInfo catalogInfo = (CatalogInfo)getDataService().queryObject(hql, null);
			str.append(catalogInfo.getMid());
			if(temp != null && temp.trim().length() > 0){
				str.append(".");
				str.append(temp);
			}
			getEntityPath(str,catalogInfo.getParentUuid());
		}
		return str.toString();
	}

	
	//将生成的新的表单变模型数据记录到数据库FormContent中
	private void saveFormXmlContent(FormInfo formInfo,FormModel model){
		
		FormContentHelper helper = new FormContentHelper(); 
		FormContent formContent = new FormContent();
		formContent.setFormUuid(formInfo.getUuid());
		formContent.setNodeUuid(formInfo.getNodeUuid());
		ByteArrayOutputStream formBos = null;
		formBos =  new ByteArrayOutputStream();
		Document document = helper.genDocument(model,true);
		try {
			XMLWriter output = new XMLWriter(formBos);
			output.write(document);
			output.close();
			byte[]  bytesContent = formBos.toByteArray();
			formContent.setContent(bytesContent);
			formContentDao.addFormContent(formContent);
		} catch (IOException e) {
			
			e.printStackTrace();
		}finally{
			try {
				if(formBos!=null) formBos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//解析moduleDoc，生成EntityInfo模型实体
	private static List<EntityInfo> getEntityInfos(Document moduleDoc) {
		List<Element> entityList = moduleDoc.selectNodes("//module/entities/entity");
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		if(entityList != null && entityList.size() > 0){
			for(Element entity:entityList){
				EntityInfo entityInfo = new EntityInfo();
				//表ID
				String mid = entity.attribute("mid").getStringValue();
				//表描述名称
				String name = entity.attribute("name").getStringValue();
				//状态
				String state = entity.attribute("state").getStringValue();
				//类型
				String type = entity.attribute("type").getValue();
				
				//类型为2的实体不导入
				if("2".equals(type)){
					continue;
				}
				
				//这些属性 只有当导入为表时才进行读取
				String tableName = "";
				String cacheType = "";
				String keyStrategy = "";
				String entityLocation = entity.attribute("entity").getStringValue();
				String phase = entity.attribute("phase").getStringValue();
				
				if("1".equals(type)){
					tableName = entity.attribute("tableName").getStringValue();
					cacheType = entity.attribute("cacheType").getStringValue();
					keyStrategy = entity.attribute("keyStrategy").getStringValue();
					phase = "3";
				}
				
				// Used when the entity has no dsName attribute.
				String dsName = "workflowDS";				
				if(entity.attribute("dsName") != null){
					dsName = entity.attribute("dsName").getStringValue();
				}
				
				String tenantId = null;
				if(entity.attribute("tenantId") != null ){
					tenantId = entity.attribute("tenantId").getValue();
				}else{
					//未提供租户ID时默认为"root"
					tenantId = "root";
				}
				//原样保留 EntityInfo 对应的 UUID
				String entityUuid = entity.attribute("entityUuid").getStringValue();
				entityInfo.setUuid(entityUuid);
				entityInfo.setMid(mid);
				entityInfo.setName(name);
				if(isInteger(state)){
					entityInfo.setState(Integer.valueOf(state));
				}
				entityInfo.setTableName(tableName);
				entityInfo.setCacheType(cacheType);
				entityInfo.setKeyStrategy(keyStrategy);
				entityInfo.setEntity(entityLocation);
				entityInfo.setDsName(dsName);
				if(isInteger(type)){
					entityInfo.setType(Integer.valueOf(type));
				}
				entityInfo.setTenantId(tenantId);
				if(isInteger(phase)){
					entityInfo.setPhase(Integer.valueOf(phase));
				}
				entityInfoList.add(entityInfo);
			}
			
			return entityInfoList;
		}
		
		return entityInfoList;
	}
	
	//为了使生成的模型EntityName对应的变量名称一致，需要根据新数据库实际情况生成EntityName字段
	private static List<FormVariable> constructNewFormVars(List<FormVariable> formVariables,String oldFormDid, String formDid,FormModel model) {
		List<FormVariable> curFormVariables = new ArrayList<FormVariable>();
		for(FormVariable formVar : formVariables){
			FormVariable var = new FormVariable();
			
			String formVarId = formVar.getId();
			
			if(formVarId != null && formVarId.trim().length()>0){
				
				// Every occurrence of the old mid in the id is replaced.
				formVarId = formVarId.replace(oldFormDid, formDid );
			}
			
			String type = formVar.getType();
			
			String entity = formVar.getEntity();
			//获取点加1位置  substring 这个方法，第二个参数就是结尾，结尾是不包含在其中的，所以+1
			int doti= entity.lastIndexOf(".")+1;
			String newEntityPath = "";
			
			if("DataObject".equals(type)){
				
				// A DataObject id is always rebuilt as the new mid plus "EntityVar", for example
				// "F9EntityVar", whatever the old id was.
				formVarId = formDid+"EntityVar";
			}else if("List".equals(type)){
				
				// For example, with old mid "F1" and new mid "F9", "F1REFChild" becomes "F9Child"
				// and then "F9ChildAllListVar".
				if(formVarId.contains("REF")){
					formVarId = formVarId.replace("REF", "");
				}
				
				if(!formVarId.endsWith("AllListVar")){
					formVarId += "AllListVar";
				}
			}
			var.setDesc(formVar.getDesc());
			// The entity is copied unchanged here and rewritten later by updateEntityInFormVars.
			var.setEntity(formVar.getEntity());
			var.setId(formVarId);
			var.setInitType(formVar.getInitType());
			var.setInitValue(formVar.getInitValue());
			// 主表变量以表单名称命名，其余变量保持原名称
			if(formVarId.endsWith("EntityVar") && "DataObject".equals(type)){
				var.setName(model.getName()+"主表");
			}else{
				var.setName(formVar.getName());
			}
			var.setType(formVar.getType());
			curFormVariables.add(var);
		}
		
		return curFormVariables;
	}
	

}
