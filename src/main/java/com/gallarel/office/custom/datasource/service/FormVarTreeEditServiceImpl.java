/*
 * Turns a form's variables into catalog nodes and, for variables that carry data, into entity
 * definitions with properties, generated XSD and ds content, and a rebuilt physical table.
 * saveFormVars2CataAndEntity and its copy variant first clear old entity data through the DAO. For
 * each variable they then save a catalog node and an EntityInfo, append any missing key, audit and
 * order properties, and pass the list to saveProperties, which replaces the stored properties and
 * regenerates the content records. synPropsContent then reads those records back to sync the
 * database table and hb mapping and to register the XSD type, so it must run after saveProperties.
 * Most other public methods delegate directly to FormVarTreeEditDao.
 */
package com.gallarel.office.custom.datasource.service;

import com.gallarel.dasservice.DASAgent;
import com.gallarel.dasservice.DASService;
import com.gallarel.dasservice.db.Synchronize2DBHelper;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.EntityPropertyUtil;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.entity.EntityHelper;
import com.gallarel.form.entity.ModelHelper;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.entity.models.XsdClassRootModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.form.util.RefreshEntityHelper;
import com.gallarel.office.custom.datasource.foundation.FormVarTreeEditDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FormVarTreeEditServiceImpl implements FormVarTreeEditService {
	@Resource
	private FormInfoService formInfoService;
	@Resource
	FormVarTreeEditDao formVarTreeDao;
	@Resource
	EntityInfoDao entityInfoDao;
	@Resource
	EntityContentDao entityContentDao;
	@Resource
	EntityPropertyDao entityPropertyDao;
	private static final EntityPropertyUtil epUtil = new EntityPropertyUtil();
	
	@Override
	public CatalogInfo getFormCatalogInfoByFdid(String fdid) {
		// Direct lookup of a form's catalog node by its fdid; no processing happens here.
		return formVarTreeDao.getFormCatalogInfoByFdid(fdid);
	}
	//为子表创建默认的属性字段
	private List<EntityProperty> addEntityPropKeyAndForeignKey(String entityUuid,int index){
		List<EntityProperty> list=new ArrayList<>();
		//外键
		EntityProperty foreignKey=new EntityProperty();
		foreignKey.setColName("R_BIZ_ID");
		foreignKey.setMid("rBizId");
		foreignKey.setName("rBizId");
		foreignKey.setPhase(4);
		foreignKey.setCreatedDate(CommonUtil.getCurTimestamp());
		foreignKey.setCreatedUser(CommonUtil.getCurUser());
		foreignKey.setType(1);
		foreignKey.setIndex(index);
		foreignKey.setIsCol(true);
		foreignKey.setIsKey(false);
		foreignKey.setIsRequired(true);
		foreignKey.setIsSystemCol(false);
		foreignKey.setEnabled(true);
		foreignKey.setEntityUuid(entityUuid);
		foreignKey.setLength(40);
		foreignKey.setUiType(20);
		list.add(foreignKey);
		
		//主键
		EntityProperty mainKey=new EntityProperty();
		mainKey.setColName("M_UUID");
		mainKey.setMid("uuid");
		mainKey.setName("uuid");
		mainKey.setPhase(4);
		mainKey.setCreatedDate(CommonUtil.getCurTimestamp());
		mainKey.setCreatedUser(CommonUtil.getCurUser());
		mainKey.setType(1);
		mainKey.setIndex(index);
		mainKey.setIsCol(true);
		mainKey.setIsKey(true);
		mainKey.setIsRequired(true);
		mainKey.setIsSystemCol(false);
		mainKey.setEnabled(true);
		mainKey.setEntityUuid(entityUuid);
		mainKey.setLength(40);
		mainKey.setUiType(20);
		list.add(mainKey);
		
		//排序列
		EntityProperty orderPro=new EntityProperty();
		orderPro.setColName("CORDER");
		orderPro.setMid("cOrder");
		orderPro.setName("cOrder");
		orderPro.setPhase(4);
		orderPro.setCreatedDate(CommonUtil.getCurTimestamp());
		orderPro.setCreatedUser(CommonUtil.getCurUser());
		orderPro.setType(2);
		orderPro.setIndex(index);
		orderPro.setIsCol(true);
		orderPro.setIsKey(false);
		orderPro.setIsRequired(false);
		orderPro.setIsSystemCol(false);
		orderPro.setEnabled(true);
		orderPro.setEntityUuid(entityUuid);
		orderPro.setLength(11);
		orderPro.setUiType(20);
		list.add(orderPro);
		return list;
	}
	/**
	 * Returns only the M_UUID key column, wrapped in a one-element list so callers can append it
	 * with the same renumbering loop used for the other default columns.
	 */
	private List<EntityProperty> addPKProp(String entityUuid,int index){
		List<EntityProperty> list=new ArrayList<>();
		
		//主键
		EntityProperty mainKey=new EntityProperty();
		mainKey.setColName("M_UUID");
		mainKey.setMid("uuid");
		mainKey.setName("uuid");
		mainKey.setPhase(4);
		mainKey.setCreatedDate(CommonUtil.getCurTimestamp());
		mainKey.setCreatedUser(CommonUtil.getCurUser());
		mainKey.setType(1);
		mainKey.setIndex(index);
		mainKey.setIsCol(true);
		mainKey.setIsKey(true);
		mainKey.setIsRequired(true);
		mainKey.setIsSystemCol(false);
		mainKey.setEnabled(true);
		mainKey.setEntityUuid(entityUuid);
		mainKey.setLength(40);
		mainKey.setUiType(20);
		list.add(mainKey);
		return list;
	}
	/**
	 * Returns only the R_BIZ_ID column (required, length 40, not a key) as a one-element list; the
	 * save methods add it to List-type variables that lack an rBizId property.
	 */
	private List<EntityProperty> addRKProp(String entityUuid,int index){
		List<EntityProperty> list=new ArrayList<>();
		//外键
		EntityProperty foreignKey=new EntityProperty();
		foreignKey.setColName("R_BIZ_ID");
		foreignKey.setMid("rBizId");
		foreignKey.setName("rBizId");
		foreignKey.setPhase(4);
		foreignKey.setCreatedDate(CommonUtil.getCurTimestamp());
		foreignKey.setCreatedUser(CommonUtil.getCurUser());
		foreignKey.setType(1);
		foreignKey.setIndex(index);
		foreignKey.setIsCol(true);
		foreignKey.setIsKey(false);
		foreignKey.setIsRequired(true);
		foreignKey.setIsSystemCol(false);
		foreignKey.setEnabled(true);
		foreignKey.setEntityUuid(entityUuid);
		foreignKey.setLength(40);
		foreignKey.setUiType(20);
		list.add(foreignKey);
		
		
		return list;
	}
	/**
	 * Returns only the CORDER ordering column (type 2, length 11, not required) as a one-element
	 * list, added to List-type variables that lack a cOrder property.
	 */
	private List<EntityProperty> addOrderProp(String entityUuid,int index){
		List<EntityProperty> list=new ArrayList<>();
		//排序列
		EntityProperty orderPro=new EntityProperty();
		orderPro.setColName("CORDER");
		orderPro.setMid("cOrder");
		orderPro.setName("cOrder");
		orderPro.setPhase(4);
		orderPro.setCreatedDate(CommonUtil.getCurTimestamp());
		orderPro.setCreatedUser(CommonUtil.getCurUser());
		orderPro.setType(2);
		orderPro.setIndex(index);
		orderPro.setIsCol(true);
		orderPro.setIsKey(false);
		orderPro.setIsRequired(false);
		orderPro.setIsSystemCol(false);
		orderPro.setEnabled(true);
		orderPro.setEntityUuid(entityUuid);
		orderPro.setLength(11);
		orderPro.setUiType(20);
		list.add(orderPro);
		return list;
	}

	// 为主表创建默认的属性字段
	private EntityProperty addEPropKeyColInCustPhase(String entityUuid, int index) {
		// 主键
		EntityProperty ep = new EntityProperty();
		// The main-table business key M_BIZ_ID: isKey and isRequired are true, unlike R_BIZ_ID,
		// which has the same length and type but isKey false. saveProperties appends it when no
		// key exists, and the DataObject branch appends it when no mBizId exists.
		ep.setColName("M_BIZ_ID");
		ep.setMid("mBizId");
		ep.setName("mBizId");
		ep.setPhase(4);
		ep.setCreatedDate(CommonUtil.getCurTimestamp());
		ep.setCreatedUser(CommonUtil.getCurUser());
		ep.setType(1);
		ep.setIndex(index);
		ep.setIsCol(true);
		ep.setIsKey(true);
		ep.setIsRequired(true);
		ep.setIsSystemCol(false);
		ep.setEnabled(true);
		ep.setEntityUuid(entityUuid);
		ep.setLength(40);
		ep.setUiType(20);
		return ep;
	}
	@Override
	public CatalogInfo getCatalogInfoByEntityPath(String entity) {
		// Resolves a catalog node from an entity path; used to find where an entity sits in the
		// tree.
		return formVarTreeDao.getCatalogInfoByEntityPath(entity);
	}
	@Override
	public List<CatalogInfo> getFormVars(CatalogInfo formCata) {
		return formVarTreeDao.queryFormVarsFromCatalog(formCata);
	}
	@Override
	public List<CatalogInfo> getSubCatalogsByUUID(String entityId, String ftid) {
		return formVarTreeDao.getSubCatalogsByUUID(entityId, ftid);
	}
	@Override
	public EntityInfo getEntityInfoByCatalogUuid(String entityId) {
		return formVarTreeDao.getEntityInfoByCatalogUuid(entityId);
	}
	@Override
	public Boolean deleteFormVar(EntityInfo entityInfo, String entityId) {
		// Removal is done entirely by the DAO; the Boolean is passed back unchanged.
		return formVarTreeDao.deleteFormVar(entityInfo, entityId);
	}
	
	@Override
	public List<CatalogInfo> getSubCatalogByUuid(CatalogInfo catalogInfo, boolean isNeedCommon) {
		return formVarTreeDao.getSubCatalog(catalogInfo, isNeedCommon);
	}

	@Override
	public CatalogInfo getCatalogByUuid(String parentNodeId) {
		return formVarTreeDao.getCatalogInfo(parentNodeId);
	}
	
	//保存某个业务对象定义的所有信息，包括实体属性，xsd,ds
	private void saveProperties(String entityInfoUuid,List<EntityProperty> entityProperties,int entityType) {
		// Convenience overload that supplies this bean's injected DAOs to the public
		// saveProperties.
		saveProperties(entityInfoUuid,entityProperties,entityType,entityInfoDao,entityContentDao,entityPropertyDao);
	}

	/**
	 * Pushes stored entity content into the runtime: the ds record (content type 1) drives the
	 * table and hb sync, and the XSD record (content type 2) is registered as a data-object type.
	 * Both records must already exist, as saveProperties creates them for entity type 1, because
	 * getContent is called on each result. Returns false only when the table sync is requested and
	 * fails; failures while defining the XSD type are printed and the method still returns true.
	 */
	public boolean synPropsContent(String entityUuid,EntityContentDao entityContentDao,boolean isSynTable){
		/** 获取实体对应的ds内容 */
		EntityContent entityC = entityContentDao.getContentByEntityUuid(entityUuid, 1);
		byte[] b = entityC.getContent();
		if(isSynTable){
			// Runs only when isSynTable is true; a failed table sync stops the method before the
			// hb mapping and XSD steps, and the caller treats it as a failed save.
			boolean syn2db   = Synchronize2DBHelper.synchronize2db(b);	//同步ds的定义到数据库表
			if(!syn2db) return false;
		}
		// The hb mapping is synced whether or not the table sync was requested.
		Synchronize2DBHelper.synchronize2hb(b);
		
		/**获取实体对应的XSD文件内容*/
		EntityContent xsdconent =	entityContentDao.getContentByEntityUuid(entityUuid, 2);
		byte[] xb = xsdconent.getContent();
		ByteArrayInputStream xsdIn  =  new ByteArrayInputStream(xb);
		if(xsdIn!=null){
			/**保存XSD到Cache*/
			try {
				// Registers the entity's XSD from the in-memory stream; any exception is printed
				// here rather than passed to the caller.
				DataObjectHelper.defineType(xsdIn);
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Closes the stream in finally so it is closed whether defineType succeeds or
				// throws.
				try {
					xsdIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
		
	/**
	 * Replaces all stored properties of an entity and regenerates its content. When the current
	 * phase is 4 (the customization phase in the comment above) and entityType is 1 (main table),
	 * a non-empty list with no isKey property gets an M_BIZ_ID key appended; an empty or null list
	 * skips that check. Type 1 then regenerates both XSD and ds, types 2 and 3 regenerate XSD
	 * only, and any other type saves properties only. With a null or empty list the old properties
	 * are still deleted, nothing new is saved, and existing content records are left unchanged.
	 */
	public void saveProperties(String entityUuid,List<EntityProperty> props,int entityType,EntityInfoDao entityInfoDao,EntityContentDao entityContentDao,EntityPropertyDao entityPropertyDao) {
		/**
		 * 定制阶段且为主表名时，必须有一个主键
		 */
		int curPhase = CommonUtil.getCurPhase();
		// The key rule applies only to main tables in phase 4; other phases or entity types keep
		// the caller's list as given.
		if(4 == curPhase && 1==entityType){
			boolean hasKey = false;
			if(props!=null&&props.size()>0){
				for(EntityProperty p:props){
					if(p.getIsKey()){
						hasKey = true;
						break;
					}
				}
				if(!hasKey){
					// The appended key takes the list size as its index. For example, five
					// properties indexed 0 to 4 with none marked as key get M_BIZ_ID at index 5.
					// The caller's list is modified in place.
					EntityProperty bizKeyProp = addEPropKeyColInCustPhase(entityUuid,props.size());
					props.add(bizKeyProp);
				}
			}
		}
		
		// All old properties are deleted before the new list is saved, so the result is a full
		// replacement rather than a merge; properties missing from the new list are dropped.
		entityPropertyDao.deleteProperties(entityUuid); // 删除旧的实体属性
		if(props!=null&&props.size()>0){
			// The DAO receives the entity uuid with the list; the XSD and ds generators below read
			// the same list, so any key appended above also appears in the generated content.
			formVarTreeDao.saveProperties(props, entityUuid);
			if(1 == entityType){
				/**
				 * 主表。同时维护xsd和ds的内容 
				 */
				saveByteArrayContentToXsd(entityUuid,props,entityInfoDao,entityContentDao);
				// Only main tables get a ds record, which is what synPropsContent later reads for
				// the table and hb sync.
				saveByteArrayContentToDS(entityUuid,props,entityInfoDao,entityContentDao);
			}else if(2 == entityType || 3  == entityType){
				/**
				 * 子表。只维护xsd的内容
				 */
				saveByteArrayContentToXsd(entityUuid,props,entityInfoDao,entityContentDao);
			}
		}
	}

	/**
	 * Reloads one entity by its full path. Exceptions are printed and swallowed, so a failed
	 * refresh does not stop the per-variable loop that calls it.
	 */
	public void refreshEntity(String entity) {
		RefreshEntityHelper helper = new RefreshEntityHelper(); 
		try {
			helper.refresh(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Builds the entity's XSD from its EntityInfo and property list (convertXsdClass with flag
	 * false), serializes it to bytes, and upserts it as content type 2. It loads the existing type
	 * 2 record, or creates one bound to the entity, sets the new bytes, and hands it to
	 * saveOrUpdateEntityContent. Exceptions are printed; the output stream is closed in finally.
	 */
	private boolean saveByteArrayContentToXsd(String entityUuid,List props,EntityInfoDao entityInfoDao,EntityContentDao entityContentDao) {
		ByteArrayOutputStream bos = null;
		try{
			EntityInfo entityInfo = entityInfoDao.getEntityByUuid(entityUuid);
			byte[] contentBytes = null;
			EntityContent entityContent = null;
			
			//构建xsd的内容保存为byte[]
			EntityHelper ehelper = new EntityHelper();
			// The same converter is called with true in the ds path; here false produces the class
			// written as the XSD.
			XsdClass xsdCls = ehelper.convertXsdClass(entityInfo,props,false);
			bos = new ByteArrayOutputStream();
			ModelHelper.saveXsdFile(bos,xsdCls);
			contentBytes = bos.toByteArray();
			
			//新增或更新数据库中的EntityContent
			entityContent = entityContentDao.getContentByEntityUuid(entityUuid, 2);
			if(entityContent==null){
				entityContent = new EntityContent();
				// A fresh record has no uuid, is bound to the entity, and is typed as XSD (2)
				// before the bytes are set.
				entityContent.setUuid(null);
				entityContent.setEntityUuid(entityUuid);
				entityContent.setType(2);
			}
			entityContent.setContent(contentBytes);
			contentBytes = null;
			formVarTreeDao.saveOrUpdateEntityContent(entityContent);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closes the buffer only if it was created, since an exception can occur before the
			// stream is assigned.
			try {
				if(bos!=null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}

	/**
	 * Builds the ds content: converts the entity to an XsdClass with flag true, wraps it as the
	 * only child of a root model, serializes that model into memory, and upserts it as content
	 * type 1. Returns true after the upsert and false if any step throws, with the exception
	 * printed.
	 */
	private boolean saveByteArrayContentToDS(String entityUuid,List props,EntityInfoDao entityInfoDao,EntityContentDao entityContentDao) {
		ByteArrayOutputStream bos = null;
		try{
			EntityInfo entityInfo = entityInfoDao.getEntityByUuid(entityUuid);
			byte[] contentBytes = null;
			EntityContent entityContent = null;
			
			//构建ds的内容保存为byte[]
			EntityHelper ehelper = new EntityHelper();
			XsdClass ds = ehelper.convertXsdClass(entityInfo,props,true);
			XsdClassRootModel model = new XsdClassRootModel();
			// A fixed file location is set on the model; serialization below writes to the
			// in-memory stream passed to serializeDsFileRootModel.
			model.setFileLocation("D:/test2.ds");
			model.addChild(ds);
			
			ByteArrayOutputStream dsBos = new ByteArrayOutputStream();
			ModelHelper.serializeDsFileRootModel(model,dsBos);
			contentBytes = dsBos.toByteArray();
			
			//新增或更新数据库中的EntityContent
			entityContent = entityContentDao.getContentByEntityUuid(entityUuid, 1);
			if(entityContent==null){
				entityContent = new EntityContent();
				entityContent.setUuid(null);
				entityContent.setEntityUuid(entityUuid);
				entityContent.setType(1);
			}
			entityContent.setContent(contentBytes);
			formVarTreeDao.saveOrUpdateEntityContent(entityContent);
			// Success is reported only after the DAO save returns without throwing.
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public List<EntityProperty> getPropertiesByEntityId(String entityUuid, boolean isFull) {
		// isFull is passed to the DAO unchanged; this layer adds no filtering.
		return formVarTreeDao.getPropertiesByEntityId(entityUuid, isFull);
	}
	
	
	@Override
	public List<EntityProperty> getEntityPropListByFullName(String entityPath) {
		return formVarTreeDao.getEntityPropListByFullName(entityPath);
	}
	@Override
	public String hasCurCatalogNode(CatalogInfo root) {
		return formVarTreeDao.hasCurCatalogNode(root);
	}
	@Override
	public String saveCurCatalogNode(CatalogInfo root) {
		// Persists a single catalog node through the DAO; the save loops below use the same DAO
		// call for each variable's node.
		return formVarTreeDao.saveCurCatalogNode(root);
	}
	/**
	 * Saves each form variable as a catalog node under uuid and, for data-bearing variables, as an
	 * entity with a rebuilt table. Old entity data is deleted first. Variables with the id
	 * editEntityVar, ids ending in REFEntityVar, or the DocTemplateBO entity get only a catalog
	 * node and a refresh. Other variables also get an EntityInfo, and when map has properties for
	 * their id, those properties are completed, saved, turned into content, and synced to a
	 * freshly dropped table. Returns false at the first variable whose entity uuid cannot be found
	 * or whose table sync fails; variables already processed remain saved.
	 */
	@Override
	public boolean saveFormVars2CataAndEntity(
			List<FormVariable> formVars,String uuid,final CatalogInfo root,Map<String,List> map) {
		int phase = CommonUtil.getCurPhase();
		String userId = CommonUtil.getCurUser();
		String parentUuid = uuid;
		/**
		 * 先删除原有的与业务对象相关的信息
		 */
		formVarTreeDao.deleteOldEntity(formVars,uuid,root,map);
		for(int i = 0; i < formVars.size(); i ++){
			FormVariable formVar = formVars.get(i);
			CatalogInfo catalog = null;
			EntityInfo entityObject = null;
			String entityInfoUuid  =   null ;
			
			String type = formVar.getType();
			String mid = formVar.getId();
			String name = formVar.getName();
			String entity = formVar.getEntity();
			// Strips a trailing variable suffix from the entity path. For example,
			// office.x.FooEntityVar becomes office.x.Foo. String.replace removes every occurrence,
			// not only the trailing one.
			if(entity.endsWith("EntityVar")){
				entity = entity.replace("EntityVar", "");
			}else if(entity.endsWith("AllListVar")){
				entity = entity.replace("AllListVar", "");
			}
			// The short name is the last dot-separated segment, for example Foo from office.x.Foo;
			// a path with no dot is used whole because lastIndexOf returns -1.
			mid = entity.substring(entity.lastIndexOf(".")+1);
			catalog = new CatalogInfo();
			// Asks the DAO for the current index of type 16 children under the parent uuid, which
			// orders the new node among its siblings.
			int index = formVarTreeDao.getCurIndex(uuid, 16);
			catalog.setIndex(index);
			catalog.setComType("1");
			catalog.setCreatedDate(new Timestamp(new Date().getTime()));
			catalog.setIsPublic(1);
			//当获取的mid为bsinessObject时，转化为EntityInfo的mid
			String realMid = mid;
			// Strips the suffix again when it appears inside the last segment rather than at the
			// end of the path. For example, office.x.AEntityVarB keeps its full path but gets
			// realMid AB.
			if(mid.contains("EntityVar")){
				realMid = mid.replace("EntityVar", "");
			}else if(mid.contains("AllListVar")){
				realMid = mid.replace("AllListVar", "");
			}
			catalog.setMid(realMid);
			catalog.setName(name);
			catalog.setTenantId("root");
			catalog.setSubItems(entity);
			catalog.setType(16);
			catalog.setPhase(phase);
			catalog.setParentUuid(parentUuid);
			catalog.setCreatedUser(userId);
			catalog.setParent(root);
			// The catalog node is saved before any skip checks, so every variable, including the
			// skipped kinds, appears in the tree.
			formVarTreeDao.saveCurCatalogNode(catalog);
			String formVarId = formVar.getId();
			// These variable ids produce no entity, properties or table; the entity is only
			// refreshed before moving to the next variable.
			if("editEntityVar".equals(formVarId)|| formVarId.endsWith("REFEntityVar")){
				//editEntityVar及REF实体变量不生成业务对象
				refreshEntity(entity);
				continue;
			}//office.document.common.DocTemplateBO文档内容
			if("office.document.common.DocTemplateBO".equals(entity)){
				refreshEntity(entity);
				continue;
			}
			if(mid.contains("EntityVar")){
				realMid = mid.replace("EntityVar", "");
			}else if(mid.contains("AllListVar")){
				realMid = mid.replace("AllListVar", "");
			}
			mid = entity.substring(entity.lastIndexOf(".")+1);
			//定制固定参数
			String dsName = "workflowDS";
			int storeType = 1;
			String keyStrategy = "assigned";
			// The table name is derived from the short name: Foo gives MB_FOO. This same name is
			// dropped and rebuilt below.
			String tableName = "MB_"+mid.toUpperCase();
			String cacheType = "none";
			entityObject = new EntityInfo();
			entityObject.setType(Integer.parseInt("1"));
			entityObject.setMid(realMid);
			entityObject.setDesc("");
			entityObject.setName(name);
			entityObject.setPhase(4);
			entityObject.setTenantId("root");
			entityObject.setCreatedDate(new Timestamp(new Date().getTime()));
			entityObject.setCreatedUser(userId);
			entityObject.setState(1);
			entityObject.setEntity(entity);
			entityObject.setDsName(dsName);
			entityObject.setStoreType(storeType);
			entityObject.setKeyStrategy(keyStrategy);
			entityObject.setTableName(tableName);
			entityObject.setCacheType(cacheType);
			// The EntityInfo is saved with fixed values: data source workflowDS, store type 1,
			// assigned key strategy, no cache, and phase 4.
			entityInfoUuid = formVarTreeDao.saveOrUpdateEntityInfo(entityObject);
			String curFormVarId = formVar.getId();
			// Only variables that have a property list in map get properties, content and a table;
			// the rest stop after the EntityInfo save and refresh.
			if(map.containsKey(curFormVarId)){
				List<EntityProperty> properties = map.get(formVar.getId());
				// The uuid used for the properties is read back by entity path rather than taken
				// from the save call; an empty result aborts the whole method with false.
				entityInfoUuid = formVarTreeDao.getEntityInfoUuid(entity);
				if(entityInfoUuid==null || entityInfoUuid.trim().length()==0)
					return false;
				/**
				 * 设置一下每个实体的属性关联的entityUuid
				 */
				if(properties!=null&&properties.size()>0){
					for(EntityProperty pro:properties){
						pro.setEntityUuid(entityInfoUuid);
						pro.setPhase(phase);
						pro.setPublishedDate(new Timestamp(new Date().getTime()));
						pro.setPublishedUser(CommonUtil.getCurUser());
						
						/**
						 * 将uiType为12、27、28、29的属性设为非物理表列
						 */
						String proName = pro.getMid();
						// Properties with these system mids keep the column settings they arrived
						// with. Every other property gets an upper-cased column name, for example
						// title becomes TITLE, and is marked as a physical column unless its
						// uiType is 12, 27, 28 or 29.
						if("mBizId".equals(proName) || "uuid".equals(proName) || "rBizId".equals(proName) || "createUser".equals(proName) || "createDate".equals(proName) 
								|| "lockUser".equals(proName)|| "lastModifyUser".equals(proName) || "lastModifyDate".equals(proName)
								|| "mStatus".equals(proName)|| "cOrder".equals(proName)
								){
							continue;
						}else{
							pro.setColName(proName.toUpperCase());
							pro.setIsCol(true);
							if(pro.getUiType()==12 || pro.getUiType() == 27
									||pro.getUiType() == 28 
									||pro.getUiType() == 29){
								pro.setIsCol(false);
							}
						}
					}
				}
				// For DataObject variables, three groups are added when missing: the mBizId key,
				// the five audit and status columns from addExtHiddenCols, and lockUser. The
				// presence of createUser alone is taken to mean the whole audit group exists. For
				// example, with properties indexed 0 to 4 and none present, mBizId gets 5, the
				// audit group gets 6 to 10, and lockUser gets 11.
				if("DataObject".equals(type)){
					EntityProperty lockUser = addLockUserProperty(entityInfoUuid,0);
					EntityProperty entityPro = addEPropKeyColInCustPhase(entityInfoUuid,0);
					List<EntityProperty> proList = addExtHiddenCols(entityInfoUuid);
					boolean isContainPrimaryKey = false;
					boolean isContainExtHiddenCol = false;
					boolean isContaisnLockUser = false;
					if(properties!=null&&properties.size()>0){
						for(EntityProperty entityProperty:properties){
							// The scan stops early once all three markers have been found.
							if(isContainPrimaryKey&&isContainExtHiddenCol&&isContaisnLockUser) break;
							if("mBizId".equals(entityProperty.getMid())){
								isContainPrimaryKey = true;
								continue;
							}
							if("createUser".equals(entityProperty.getMid())){
								isContainExtHiddenCol = true;
								continue;
							}
							if("lockUser".equals(entityProperty.getMid())){
								isContaisnLockUser = true;
							}
						}
					}
					if(!isContainPrimaryKey){
						// Each appended property takes the current maximum index plus one, so
						// additions follow the caller's properties in order.
						Integer order = getNextIndex(properties);
						entityPro.setIndex(order);
						properties.add(entityPro);
					}
					if(!isContainExtHiddenCol){
						for(EntityProperty pro:proList){
							Integer order = getNextIndex(properties);
							pro.setIndex(order);
							properties.add(pro);
						}
					}
					if(!isContaisnLockUser){
						Integer order = getNextIndex(properties);
						lockUser.setIndex(order);
						properties.add(lockUser);
					}
				}else if("List".equals(type)){
					boolean isContainPrimaryKey = false;
					boolean isContainMBizId = false;
					boolean isContainRBizId = false;
					boolean isContainOrder = false;
					if(properties!=null&&properties.size()>0){
						for(EntityProperty entityProperty:properties){
							if("uuid".equals(entityProperty.getMid())){
								isContainPrimaryKey = true;
								continue;
							}
							if("rBizId".equals(entityProperty.getMid())){
								isContainRBizId = true;
								continue;
							}
							if("cOrder".equals(entityProperty.getMid())){
								isContainOrder = true;
							}
						}
					}
					if(!isContainPrimaryKey){
						List<EntityProperty> entityPros = addPKProp(entityInfoUuid,0);
						for(EntityProperty pro:entityPros){
							Integer order = getNextIndex(properties);
							pro.setIndex(order);
							properties.add(pro);
						}
					}
					if(!isContainRBizId){
						List<EntityProperty> entityPros = addRKProp(entityInfoUuid,0);
						for(EntityProperty pro:entityPros){
							Integer order = getNextIndex(properties);
							pro.setIndex(order);
							properties.add(pro);
						}
					}
					if(!isContainOrder){
						List<EntityProperty> entityPros = addOrderProp(entityInfoUuid,0);
						for(EntityProperty pro:entityPros){
							Integer order = getNextIndex(properties);
							pro.setIndex(order);
							properties.add(pro);
						}
					}
				}
				/**------------------update实体表字段--------------------*/
					Synchronize2DBHelper helper = new Synchronize2DBHelper();
					helper.dropTable(tableName);
					List updateProps = new ArrayList();
					updateProps.addAll(properties);
					this.saveProperties(entityInfoUuid, properties,1);
					// A failed table sync aborts the remaining variables with false; updateColType
					// runs only after a successful sync.
					if(!this.synPropsContent(entityInfoUuid, entityContentDao,true))
						return false;
					helper.updateColType(tableName, updateProps);
				/**-----------------------------------------------------*/
			}
			// The refresh runs for every variable that reaches here, whether or not map had
			// properties for it.
			refreshEntity(entity);
		}
		return true;
	}
	/**
	 * Same flow as saveFormVars2CataAndEntity for copied forms, with these differences: each
	 * incoming property is detached through the form DAS service and its uuid cleared before being
	 * reassigned to the new entity; skipped variables are not refreshed; properties are also saved
	 * through entityPropertyDao before saveProperties; and there is no column-type update or final
	 * refresh.
	 */
	@Override
	public boolean saveFormVars2CataAndEntity4Copy(List<FormVariable> formVars,
			String uuid, CatalogInfo root, Map<String, List> map) {
		int phase = CommonUtil.getCurPhase();
		String userId = CommonUtil.getCurUser();
		String parentUuid = uuid;
		//获取当前系统默认的DAS服务
		DASService dasService =  DASAgent.getFormDASService();
		/**
		 * 先删除原有的与业务对象相关的信息
		 */
		formVarTreeDao.deleteOldEntity(formVars,uuid,root,map);
		for(int i = 0; i < formVars.size(); i ++){
			FormVariable formVar = formVars.get(i);
			CatalogInfo catalog = null;
			EntityInfo entityObject = null;
			String entityInfoUuid  =   null ;
			
			String type = formVar.getType();
			String mid = formVar.getId();
			String name = formVar.getName();
			String entity = formVar.getEntity();
			if(entity.endsWith("EntityVar")){
				entity = entity.replace("EntityVar", "");
			}else if(entity.endsWith("AllListVar")){
				entity = entity.replace("AllListVar", "");
			}
			mid = entity.substring(entity.lastIndexOf(".")+1);
			catalog = new CatalogInfo();
			int index = formVarTreeDao.getCurIndex(uuid, 16);
			catalog.setIndex(index);
			catalog.setComType("1");
			catalog.setCreatedDate(new Timestamp(new Date().getTime()));
			catalog.setIsPublic(1);
			//当获取的mid为bsinessObject时，转化为EntityInfo的mid
			String realMid = mid;
			if(mid.contains("EntityVar")){
				realMid = mid.replace("EntityVar", "");
			}else if(mid.contains("AllListVar")){
				realMid = mid.replace("AllListVar", "");
			}
			catalog.setMid(realMid);
			catalog.setName(name);
			catalog.setTenantId("root");
			catalog.setSubItems(entity);
			catalog.setType(16);
			catalog.setPhase(phase);
			catalog.setParentUuid(parentUuid);
			catalog.setCreatedUser(userId);
			catalog.setParent(root);
			formVarTreeDao.saveCurCatalogNode(catalog);
			String formVarId = formVar.getId();
			if("editEntityVar".equals(formVarId)|| formVarId.endsWith("REFEntityVar")){
				//editEntityVar及REF实体变量不生成业务对象
				continue;
			}//office.document.common.DocTemplateBO文档内容
			if("office.document.common.DocTemplateBO".equals(entity)){
				continue;
			}
			if(mid.contains("EntityVar")){
				realMid = mid.replace("EntityVar", "");
			}else if(mid.contains("AllListVar")){
				realMid = mid.replace("AllListVar", "");
			}
			mid = entity.substring(entity.lastIndexOf(".")+1);
			//定制固定参数
			String dsName = "workflowDS";
			int storeType = 1;
			String keyStrategy = "assigned";
			String tableName = "MB_"+mid.toUpperCase();
			String cacheType = "none";
			entityObject = new EntityInfo();
			entityObject.setType(Integer.parseInt("1"));
			entityObject.setMid(realMid);
			entityObject.setDesc("");
			entityObject.setName(name);
			entityObject.setPhase(4);
			entityObject.setTenantId("root");
			entityObject.setCreatedDate(new Timestamp(new Date().getTime()));
			entityObject.setCreatedUser(userId);
			entityObject.setState(1);
			entityObject.setEntity(entity);
			entityObject.setDsName(dsName);
			entityObject.setStoreType(storeType);
			entityObject.setKeyStrategy(keyStrategy);
			entityObject.setTableName(tableName);
			entityObject.setCacheType(cacheType);
			entityInfoUuid = formVarTreeDao.saveOrUpdateEntityInfo(entityObject);
			String curFormVarId = formVar.getId();
			if(map.containsKey(curFormVarId)){
				List<EntityProperty> properties = map.get(formVar.getId());
				entityInfoUuid = formVarTreeDao.getEntityInfoUuid(entity);
				if(entityInfoUuid==null || entityInfoUuid.trim().length()==0)
					return false;
				/**
				 * 设置一下每个实体的属性关联的entityUuid
				 */
				if(properties!=null&&properties.size()>0){
					for(EntityProperty pro:properties){
						// Detaching and clearing the uuid leaves each copied property with no
						// identity from the source form before its entity uuid is set to the new
						// entity.
						dasService.detach(pro);
						pro.setUuid(null);
						pro.setEntityUuid(entityInfoUuid);
						pro.setPhase(phase);
						pro.setPublishedDate(new Timestamp(new Date().getTime()));
						pro.setPublishedUser(CommonUtil.getCurUser());
						
						/**
						 * 将uiType为12、27、28、29的属性设为非物理表列
						 */
						String proName = pro.getMid();
						if("mBizId".equals(proName) || "uuid".equals(proName) || "rBizId".equals(proName) || "createUser".equals(proName) || "createDate".equals(proName) 
								|| "lockUser".equals(proName)|| "lastModifyUser".equals(proName) || "lastModifyDate".equals(proName)
								|| "mStatus".equals(proName)|| "cOrder".equals(proName)
								){
							continue;
						}else{
							pro.setColName(proName.toUpperCase());
							pro.setIsCol(true);
							if(pro.getUiType()==12 || pro.getUiType() == 27
									||pro.getUiType() == 28 
									||pro.getUiType() == 29){
								pro.setIsCol(false);
							}
						}
					}
				}
				if("DataObject".equals(type)){
					EntityProperty lockUser = addLockUserProperty(entityInfoUuid,0);
					EntityProperty entityPro = addEPropKeyColInCustPhase(entityInfoUuid,0);
					List<EntityProperty> proList = addExtHiddenCols(entityInfoUuid);
					boolean isContainPrimaryKey = false;
					boolean isContainExtHiddenCol = false;
					boolean isContaisnLockUser = false;
					if(properties!=null&&properties.size()>0){
						for(EntityProperty entityProperty:properties){
							if(isContainPrimaryKey&&isContainExtHiddenCol&&isContaisnLockUser) break;
							if("mBizId".equals(entityProperty.getMid())){
								isContainPrimaryKey = true;
								continue;
							}
							if("createUser".equals(entityProperty.getMid())){
								isContainExtHiddenCol = true;
								continue;
							}
							if("lockUser".equals(entityProperty.getMid())){
								isContaisnLockUser = true;
							}
						}
					}
					if(!isContainPrimaryKey){
						Integer order = getNextIndex(properties);
						entityPro.setIndex(order);
						properties.add(entityPro);
					}
					if(!isContainExtHiddenCol){
						for(EntityProperty pro:proList){
							Integer order = getNextIndex(properties);
							pro.setIndex(order);
							properties.add(pro);
						}
					}
					if(!isContaisnLockUser){
						Integer order = getNextIndex(properties);
						lockUser.setIndex(order);
						properties.add(lockUser);
					}
				}else if("List".equals(type)){
					boolean isContainPrimaryKey = false;
					boolean isContainMBizId = false;
					boolean isContainRBizId = false;
					boolean isContainOrder = false;
					if(properties!=null&&properties.size()>0){
						for(EntityProperty entityProperty:properties){
							if("uuid".equals(entityProperty.getMid())){
								isContainPrimaryKey = true;
								continue;
							}
							if("rBizId".equals(entityProperty.getMid())){
								isContainRBizId = true;
								continue;
							}
							if("cOrder".equals(entityProperty.getMid())){
								isContainOrder = true;
							}
						}
					}
					if(!isContainPrimaryKey){
						List<EntityProperty> entityPros = addPKProp(entityInfoUuid,0);
						for(EntityProperty pro:entityPros){
							Integer order = getNextIndex(properties);
							pro.setIndex(order);
							properties.add(pro);
						}
					}
					if(!isContainRBizId){
						List<EntityProperty> entityPros = addRKProp(entityInfoUuid,0);
						for(EntityProperty pro:entityPros){
							Integer order = getNextIndex(properties);
							pro.setIndex(order);
							properties.add(pro);
						}
					}
					if(!isContainOrder){
						List<EntityProperty> entityPros = addOrderProp(entityInfoUuid,0);
						for(EntityProperty pro:entityPros){
							Integer order = getNextIndex(properties);
							pro.setIndex(order);
							properties.add(pro);
						}
					}
				}
				/**------------------update实体表字段--------------------*/
					Synchronize2DBHelper helper = new Synchronize2DBHelper();
					// The table is dropped before the properties are saved and content is
					// regenerated; the following sync then recreates it, and a failed sync returns
					// false.
					helper.dropTable(tableName);
					//保存实体属性到数据库
					entityPropertyDao.saveProperties(properties);
					//保存实体属性及xsd和ds内容
					this.saveProperties(entityInfoUuid, properties,1);
					
					//同步物理表
					if(!this.synPropsContent(entityInfoUuid, entityContentDao,true))
						return false;
				/**-----------------------------------------------------*/
			}
		}
		// Reached only when every variable's entity uuid was found and every requested table sync
		// succeeded.
		return true;
	}

	/**
	 * The lockUser column: LOCK_USER, type 1, length 100, required. The index argument is a
	 * placeholder that the callers overwrite with getNextIndex.
	 */
	private EntityProperty addLockUserProperty(String entityInfoUuid,int index) {
		EntityProperty ep = new EntityProperty();
		ep.setColName("LOCK_USER");
		ep.setMid("lockUser");
		ep.setName("lockUser");
		ep.setPhase(4);
		ep.setCreatedDate(CommonUtil.getCurTimestamp());
		ep.setCreatedUser(CommonUtil.getCurUser());
		ep.setType(1);
		ep.setIndex(index);
		ep.setIsCol(true);
		ep.setIsKey(false);
		ep.setIsRequired(true);
		ep.setIsSystemCol(false);
		ep.setEnabled(true);
		ep.setEntityUuid(entityInfoUuid);
		ep.setLength(100);
		ep.setUiType(20);
		return ep;
	}

	/**
	 * Builds five hidden columns, each with index 0 that the caller renumbers. The column name is
	 * M_ followed by the upper-cased mid, for example createUser becomes M_CREATEUSER. The two
	 * user columns are type 1 with length 50, the two date columns are type 7 with no length, and
	 * M_STATUS is type 2 with length 1.
	 */
	private List<EntityProperty> addExtHiddenCols(String entityInfoUuid) {
		List<EntityProperty> properties = new ArrayList<EntityProperty>();
		String[] userMids ={"createUser","lastModifyUser"};
        String[] dateMids ={"createDate","lastModifyDate"};
		for(String mid:userMids){
			EntityProperty ep = new EntityProperty();
			ep.setColName("M_"+mid.toUpperCase());
			ep.setMid(mid);
			ep.setName(mid);
			ep.setPhase(4);
			ep.setCreatedDate(CommonUtil.getCurTimestamp());
			ep.setCreatedUser(CommonUtil.getCurUser());
			ep.setType(1);
			ep.setIndex(0);
			ep.setIsCol(true);
			ep.setIsKey(false);
			ep.setIsRequired(false);
			ep.setIsSystemCol(false);
			ep.setEnabled(true);
			ep.setEntityUuid(entityInfoUuid);
			ep.setLength(50);
			ep.setUiType(20);
			properties.add(ep);
		}
		
		for(String mid:dateMids){
			EntityProperty ep = new EntityProperty();
			ep.setColName("M_"+mid.toUpperCase());
			ep.setMid(mid);
			ep.setName(mid);
			ep.setPhase(4);
			ep.setCreatedDate(CommonUtil.getCurTimestamp());
			ep.setCreatedUser(CommonUtil.getCurUser());
			ep.setType(7);
			ep.setIndex(0);
			ep.setIsCol(true);
			ep.setIsKey(false);
			ep.setIsRequired(false);
			ep.setIsSystemCol(false);
			ep.setEnabled(true);
			ep.setEntityUuid(entityInfoUuid);
			ep.setLength(null);
			ep.setUiType(20);
			properties.add(ep);
		}
		
		EntityProperty ep = new EntityProperty();
		ep.setColName("M_STATUS");
		ep.setMid("mStatus");
		ep.setName("mStatus");
		ep.setPhase(4);
		ep.setCreatedDate(CommonUtil.getCurTimestamp());
		ep.setCreatedUser(CommonUtil.getCurUser());
		ep.setType(2);
		ep.setIndex(0);
		ep.setIsCol(true);
		ep.setIsKey(false);
		ep.setIsRequired(false);
		ep.setIsSystemCol(false);
		ep.setEnabled(true);
		ep.setEntityUuid(entityInfoUuid);
		ep.setLength(1);
		ep.setUiType(20);
		properties.add(ep);
		return properties;
	}
	
	// 返回当前属性中最大序号加一，无属性时返回0
	private Integer getNextIndex(List<EntityProperty> properties) {
		// Scans every property for the largest index. For example, indices 3, 0 and 7 give 8.
		// Because callers add each property before asking again, a run of additions gets
		// consecutive numbers such as 8, 9 and 10.
		if(properties!=null&&properties.size()>0){
			int maxIndex = properties.get(0).getIndex();
			for(int x = 1; x < properties.size(); x++){
				EntityProperty pro = properties.get(x);
				Integer curIndex = pro.getIndex();
				if(maxIndex<curIndex){
					maxIndex = curIndex;
				}
			}
			return (maxIndex+1);
		}
		return 0;
	}
	@Override
	public List<EntityProperty> getEntityProperties(String mid, String entity) {
		// Both the mid and the entity path are passed to the DAO, which does the matching.
		return formVarTreeDao.getEntityProperties(mid, entity);
	}
	@Override
	public CatalogInfo getParentCatalogInfo(String parentUuid) {
		return formVarTreeDao.getParentCatalogInfo(parentUuid);
	}
	@Override
	public List<CatalogInfo> getSubEntityInfo(CatalogInfo formCataInfo) {
		// Returns the entity catalog entries under a form's catalog node as the DAO resolves them.
		return formVarTreeDao.getSubEntityInfo(formCataInfo);
	}

	@Override
	public CatalogInfo getSubCatalogInfo(String entityId) {
		// Single catalog lookup by entity id, with no processing in this layer.
		return formVarTreeDao.getSubCatalogInfo(entityId);
	}

}
