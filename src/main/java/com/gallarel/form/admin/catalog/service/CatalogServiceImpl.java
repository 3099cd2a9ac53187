/*
 * Keeps a catalog tree of components in step with the records each node stands for: entities and
 * their properties, logic services, forms with their security settings, and workflow processes.
 * Reads mostly pass straight to CatalogDao. Writes change the catalog node through catalogDao and
 * then the matching rows through the other DAOs, in the order the dependent records need. Dotted
 * full names are built by getAllPath, which walks parent uuids upward, and are then trimmed by
 * getNodeFullPath. Entity creation, scene sync, entity updates and path lookups all rely on these
 * names, and entity nodes store theirs in subItems. Listing filters nodes by the public flag and
 * CatalogAuth rows unless the user is an administrator, and deletion recurses through directories
 * and dispatches on type codes 14 to 17.
 */
package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormSceneHelper;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.foundation.FormInfoDao;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.foundation.LogicContentDao;
import com.gallarel.form.admin.logic.foundation.LogicInfoDao;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.process.foundation.ProcessDao;
import com.gallarel.form.admin.refactor.foundation.FormRefInfoDao;
import com.gallarel.form.admin.scene.foundation.SceneDao;
import com.gallarel.form.admin.security.foundation.FormSecScopeDao;
import com.gallarel.form.admin.security.foundation.FormSecScopeItemDao;
import com.gallarel.form.admin.security.foundation.FormSecurityDao;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.servlet.FormPathContent;
import com.gallarel.template.object.WorkflowPackage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CatalogServiceImpl implements CatalogService {
	
	/**
	 * catalogDao holds the tree nodes, their auth rows, the duplicate checks and change records
	 * used throughout this class.
	 */
	@Resource(name = "catalogDao")
	CatalogDao catalogDao;
	
	@Resource(name = "entityInfoDao")
	EntityInfoDao entityInfoDao;
	
	@Resource(name = "entityPropertyDao")
	EntityPropertyDao entityPropertyDao;
	
	@Resource(name = "entityContentDao")
	EntityContentDao entityContentDao;
	
	@Resource(name = "formInfoDao")
	FormInfoDao formInfoDao;
	
	@Resource(name = "logicInfoDao")
	LogicInfoDao logicInfoDao;
	
	@Resource(name = "logicContentDao")
	LogicContentDao logicContentDao;
	
	@Resource(name = "formContentDao")
	FormContentDao formContentDao;
	
	@Resource(name = "processDao")
	ProcessDao processDao;
	
	@Resource(name="sceneDao")
	SceneDao sceneDao;
	
	@Resource(name = "formRefInfoDao")
	FormRefInfoDao formRefInfoDao;
	
	/**
	 * The three security DAOs are bound to the beans with the DB suffix. synAddScene uses them to
	 * copy scopes, scope items and form security rows from a template form to a new one.
	 */
	@Resource(name = "formSecScopeDaoDB")
	FormSecScopeDao formSecScopeDaoDB;
	
	@Resource(name = "formSecScopeItemDaoDB")
	FormSecScopeItemDao formSecScopeItemDaoDB;
	
	@Resource(name = "formSecurityDaoDB")
	FormSecurityDao formSecurityDaoDB;

	/**
	 * Entity catalog nodes keep the entity's dotted full name in subItems (see
	 * createEntityInScene), so the full name is looked up against that column.
	 */
	@Override
	public CatalogInfo getEntityNodeByFullPath(String entity,String tenantId) {
		return catalogDao.getEntityNodeBySubItem(entity,tenantId);
	}

	/**
	 * Finds a node by its mid and numeric type code within one tenant. The same mid can exist
	 * under different types.
	 */
	@Override
	public CatalogInfo getComponentByDid(String mid, int type,String tenantId) {
		return catalogDao.getCompByMidAndType(mid,type,tenantId);
	}
	/**
	 * Returns the dotted full name stored on the entity row for this mid and tenant.
	 */
	@Override
	public String getBOFullName(String mid, String tenantId) {
		EntityInfo entityInfo = entityInfoDao.getEntityByMid2(mid, tenantId);
		return entityInfo.getEntity();
	}
	/**
	 * Resolves the node, then builds the dotted path from its parent. For example, a component
	 * "order" under project "proj", under application "app", under a root node "root" of type 0
	 * gives "root.app.proj.order", and getNodeFullPath trims it to "app.proj.order".
	 */
	@Override
	public String getFullPathByCompId(String mid, int type, String tenantId) {
		String parentId = null;
		String compFullPath = null;
		CatalogInfo catalogInfo = catalogDao.getCompByMidAndType(mid,type,tenantId);
		parentId = catalogInfo.getParentUuid();
		compFullPath = this.getNodeFullPath(parentId, mid);
		return compFullPath;
	}
	/**
	 * Looks up the scene's entity by its full path and creates one only when none exists, then
	 * saves the scene node. The result is the existing entity or the new one.
	 */
	@Override
	public EntityInfo synUpdateScene(CatalogInfo sceneNode, String sceneFullPath, String tenantId) {
		EntityInfo entityInfo = null;
	
		String sceneId = sceneNode.getMid();
		String entityMid = sceneId ;
		
		entityInfo = entityInfoDao.getEntityInfoByFullName(sceneFullPath);
		if (entityInfo == null) {
			entityInfo = createEntityInScene(sceneNode);
		} 
		
		catalogDao.updateCatalog(sceneNode);
		
		return entityInfo;
	}
	/**
	 * Adds a scene node, then its entity, form, form security and process. When tmplSceneUuid
	 * names an existing catalog node, each of these is copied from that template scene. The
	 * catalog node is written first, so createEntityInScene can place the entity beside it under
	 * the same parent.
	 */
	@Override
	public EntityInfo synAddScene(CatalogInfo sceneNode,String parentId,String entityFullName,MFExecutionService service) throws Exception {
		String tenantId = sceneNode.getTenantId();
		String tmplScenUIId = sceneNode.getTmplSceneUuid();
		CatalogInfo tmplCataInfo = null;
		EntityInfo tmplEntityInfo = null;
		String tmplScenId = null;
		// A null, empty or all-space template uuid leaves tmplCataInfo null, and every later
		// template branch is skipped.
		if (tmplScenUIId != null && tmplScenUIId.trim().length() > 0) {
			tmplCataInfo = catalogDao.getCatalogByUuid(tmplScenUIId);
			if (tmplCataInfo != null) {
				tmplScenId = tmplCataInfo.getMid();
			}
		}
		String sceneId = sceneNode.getMid();
		String entityMid = sceneId ;
		
		EntityInfo entityInfo = null;
		//创建场景对应控件对象
		catalogDao.addComponent(sceneNode,parentId);
		//创建场景对应实体对象
		entityInfo = entityInfoDao.getEntityInfoByFullName(entityFullName);
		// Properties are copied only when the entity is created here. An entity that already
		// exists under entityFullName keeps its own properties.
		if (entityInfo == null) {
			entityInfo = createEntityInScene(sceneNode);
			//复制实体属性
			if(tmplCataInfo != null){
				// 16 is the entity node type that createEntityInScene uses. The template's entity
				// shares the template scene's mid, so its full path is found by that mid and type
				// 16.
				String etmplId = getFullPathByCompId(tmplScenId, 16,tenantId);
				tmplEntityInfo = entityInfoDao.getEntityInfoByFullName(etmplId);
				List props = entityPropertyDao.getPropertiesByEntityId(tmplEntityInfo.getUuid(), false);
				List newProps = new ArrayList();
				Iterator iter=props.iterator();
				while(iter.hasNext()){
					EntityProperty property = (EntityProperty) iter.next();
					// Each copy keeps the template's column definition, but takes the current
					// time, the current user, the current phase and the new entity's uuid. Its
					// uuid is null rather than the template's.
					EntityProperty newPro = new EntityProperty();
					newPro.setCalculate(property.getCalculate());
					newPro.setColName(property.getColName());
					newPro.setCreatedDate(new Timestamp(System.currentTimeMillis()));
					newPro.setCreatedUser(MFormContext.getUser().getUserId());
					newPro.setDefaultValue(property.getDefaultValue());
					newPro.setDesc(property.getDesc());
					newPro.setEnabled(property.getEnabled());
					newPro.setEntityType(property.getEntityType());
					newPro.setIsCol(property.getIsCol());
					newPro.setIndex(property.getIndex());
					newPro.setIsKey(property.getIsKey());
					newPro.setIsRequired(property.getIsRequired());
					newPro.setIsSystemCol(property.getIsSystemCol());
					newPro.setLength(property.getLength());
					newPro.setMid(property.getMid());
					newPro.setName(property.getName());
					newPro.setPhase(CommonUtil.getCurPhase());
					newPro.setPrecision(property.getPrecision());
					newPro.setProEntityName(property.getProEntityName());
					newPro.setProEntityUuid(property.getProEntityUuid());
					newPro.setState(property.getState());
					newPro.setType(property.getType());
					newPro.setUiExtType(property.getUiExtType());
					newPro.setUiType(property.getUiType());
					newPro.setEntityUuid(entityInfo.getUuid());
					newPro.setUuid(null);
					newProps.add(newPro);
				}
				// All copied properties are saved in one call after the loop.
				entityPropertyDao.saveProperties(newProps);
			}
		} 
		// FormSceneHelper's process methods receive these three DAOs by name through this map.
		Map<String,Object> daoMap = new HashMap<String,Object>();
		daoMap.put("catalogDao", catalogDao);
		daoMap.put("processDao", processDao);
		daoMap.put("sceneDao", sceneDao);
		FormSceneHelper formSceneHelper = new FormSceneHelper();
		if(tmplCataInfo != null){
			// The template form model is read from the template scene, and a new form model is
			// built in the scene and bound to the new entity's full name. The two FormTId values
			// then key the security copy.
			FormModel model = formSceneHelper.getFormModelTmplInScene(tmplCataInfo, catalogDao, formInfoDao, formContentDao);
			String formTid = model.getFormTId();
			FormModel newModel = formSceneHelper.getFormModelInScene(sceneNode, model, entityInfo.getEntity(),catalogDao,formInfoDao,formContentDao);
			
			// oldSecInfo works as the lookup key into the template form's security data, and
			// newSecInfo as the save target for the new form. Both use an empty module path.
			SecFileInfo oldSecInfo = new SecFileInfo();
			oldSecInfo.setModulePath("");
			oldSecInfo.setFormId(formTid);
			
			SecFileInfo newSecInfo = new SecFileInfo();
			newSecInfo.setModulePath("");
			newSecInfo.setFormId(newModel.getFormTId());
			
			
			List scops = formSecScopeDaoDB.getSecScopeListByFid(oldSecInfo);
			Iterator iter=scops.iterator();
			while(iter.hasNext()){
				FormSecurityScope scope = (FormSecurityScope) iter.next();
				// The scope name on oldSecInfo must be reset before the item and security queries
				// below, so they return only rows of the current template scope.
				oldSecInfo.setScopeName(scope.getUuid());
				FormSecurityScope newScope = new FormSecurityScope();
				newScope.setDesc(scope.getDesc());
				newScope.setFormUuid(newModel.getFormTId());
				newScope.setName(scope.getName());
				formSecScopeDaoDB.save(newScope, newSecInfo);
				// The scope uuid is read from newScope after save. The copied items and security
				// rows below are linked to that uuid.
				newSecInfo.setScopeName(newScope.getUuid());
				
				List<FormSecurityScopeItem> scopeItems = formSecScopeItemDaoDB.getScopeItemsBySUuid(oldSecInfo);
				for(FormSecurityScopeItem item:scopeItems){
					FormSecurityScopeItem newItem = new FormSecurityScopeItem();
					newItem.setAdId(item.getAdId());
					newItem.setAdName(item.getAdName());
					newItem.setDepId(item.getDepId());
					newItem.setDepName(item.getDepName());
					newItem.setDesc(item.getDesc());
					// A template item with a non-blank pdId is pointed at the new scene, taking
					// the scene's mid and name. An item with a null or blank pdId keeps pdId and
					// pdName unset.
					if(item.getPdId() != null && item.getPdId().trim().length() > 0){
						newItem.setPdId(sceneNode.getMid());
						newItem.setPdName(sceneNode.getName());
					}
					newItem.setRoleId(item.getRoleId());
					newItem.setRoleName(item.getRoleName());
					newItem.setScopeUuid(newScope.getUuid());
					newItem.setType(item.getType());
					newItem.setUserId(item.getUserId());
					newItem.setUserName(item.getUserName());
					formSecScopeItemDaoDB.add(newItem, newSecInfo);
				}
				
				List<FormSecurity> formSecItems = new ArrayList<FormSecurity>();
				formSecItems = formSecurityDaoDB.getFormSecurityByScopeUuid(oldSecInfo);
				// Copies the per-component display, edit and business-operation flags of the
				// template scope onto the new form and scope.
				for(FormSecurity item:formSecItems){
					FormSecurity newItem = new FormSecurity();
					newItem.setComponentId(item.getComponentId());
					newItem.setFormUuid(newModel.getFormTId());
					newItem.setIsBusOper(item.getIsBusOper());
					newItem.setIsDisplay(item.getIsDisplay());
					newItem.setIsEdit(item.getIsEdit());
					newItem.setScopeUuid(newScope.getUuid());
					formSecurityDaoDB.save(newItem);
				}
			}
			
			
		} else {
			// Without a template, a fresh form model is built in the scene; the returned model is
			// not used here.
			formSceneHelper.getFormModelInScene(sceneNode, null, entityInfo.getEntity(),catalogDao,formInfoDao,formContentDao);
		}
		// A template's workflow package is read first and handed to getProcessTmpl. Without a
		// template, getProcessTmpl gets a null package.
		if(null != tmplCataInfo){
			WorkflowPackage pkg = formSceneHelper.getFlowPkgTmpl(tmplCataInfo, service,daoMap);
			formSceneHelper.getProcessTmpl(sceneNode, pkg, service,daoMap);
		}else{
			formSceneHelper.getProcessTmpl(sceneNode, null, service,daoMap);
		}
		
		return entityInfo;
	}
	
	/**
	 * Builds an entity node of type 16 with comType "1", using the scene's mid and name under the
	 * scene's parent. The catalog node takes the current tenant, while the entity takes the
	 * scene's tenant. If the mid or name is already taken, it throws a RuntimeException, which
	 * leaves the calling public method; Spring's default rules roll back on runtime exceptions.
	 */
	private EntityInfo createEntityInScene(CatalogInfo sceneNode) {
		EntityInfo entityObject = null;
		String entityMid = sceneNode.getMid();
		String name = sceneNode.getName();
		String parentId = sceneNode.getParentUuid();
		String tenantId = sceneNode.getTenantId();
		CatalogInfo entityNode = new CatalogInfo();
		int entityType = 1;
		String descMsg = "场景下创建";
		int curPhase = CommonUtil.getCurPhase();
		Timestamp curTime = new Timestamp(new java.util.Date().getTime());
		entityNode.setMid(entityMid);
		entityNode.setName(name);
		entityNode.setType(16);
		entityNode.setComType(Integer.toString(entityType));
		entityNode.setParentUuid(parentId);
		entityNode.setCreatedDate(curTime);
		entityNode.setCreatedUser(CommonUtil.getCurUser());
		entityNode.setTenantId(CommonUtil.getCurTenantId());
		entityNode.setDesc(descMsg);
		entityNode.setIsPublic(1);
		entityNode.setPhase(curPhase);
		// Both duplicate checks run on the node before subItems is set, and both must be false
		// before anything is written.
		boolean idIsRepeat = this.validateIdIsRepeat(entityNode);
		boolean nameIsRepeat = this.validateNameIsRepeat(entityNode);
		if (!idIsRepeat&&!nameIsRepeat) {
			// The same dotted path goes into the node's subItems and the entity's entity field.
			// Lookups by full name and deletion of type 16 nodes both rely on the two matching.
			String entityPath = this.getNodeFullPath(parentId, entityMid);
			entityNode.setSubItems(entityPath);
			entityObject = new EntityInfo();
			entityObject.setType(entityType);
			entityObject.setMid(entityMid);
			entityObject.setDesc(descMsg);
			entityObject.setName(entityMid);
			entityObject.setKeyStrategy("uuid.hex");
			entityObject.setPhase(curPhase);
			entityObject.setTenantId(tenantId);
			// The table name is "M_" followed by the scene mid, so mid "leave" gives "M_leave".
			entityObject.setTableName("M_" + entityMid);
			entityObject.setCreatedDate(curTime);
			entityObject.setCreatedUser(CommonUtil.getCurUser());
			entityObject.setCacheType("none");
			entityObject.setState(1);
			entityObject.setEntity(entityPath);
			synAddEntityObject(entityObject,entityNode,parentId);
		} else {
			throw new RuntimeException("场景对应实体编码或名称已被非实体组件占用！");
		}
		
		return entityObject;
	}

	/**
	 * The order matters. The node is written first, then the entity row, and then the entity's
	 * uuid is registered against its full name in the FormPathContent singleton. The uuid is read
	 * only after addEntity.
	 */
	@Override
	public void synAddEntityObject(EntityInfo entityInfo,CatalogInfo catalogInfo,String parentId) {
		// 创建实体对象
		catalogDao.addComponent(catalogInfo, parentId);
		// 保存实体属性与值
		entityInfoDao.addEntity(entityInfo);
		//保存实体名字与Uuid
		FormPathContent.getInstance().addFormPath(entityInfo.getUuid(), entityInfo.getEntity());
	}

	/**
	 * Writes the catalog node, then the logic record. Unlike entities, nothing is registered in
	 * FormPathContent.
	 */
	@Override
	public void synAddLogicService(LogicInfo logicInfo, CatalogInfo catalogInfo, String parentId) {
		// 创建逻辑对象
		catalogDao.addComponent(catalogInfo, parentId);
		// 保存逻辑属性与值
		logicInfoDao.saveLogicInfo(logicInfo);
	}

	/**
	 * The stored entity is found by the full path rebuilt from the component's parent and mid. The
	 * type of the incoming entityInfo decides what may change: type 1 allows name, table, key
	 * strategy, cache type and description, and type 2 allows only name and description. Any other
	 * type changes only the catalog node. The entity row is written only when one of the allowed
	 * fields differs, and the node is always updated.
	 */
	@Override
	public void synUpdateEntityComponent(CatalogInfo component, EntityInfo entityInfo) {
		String tenantId = component.getTenantId();
		String mid = component.getMid();
		int type = entityInfo.getType();
		String parentUuid = component.getParentUuid();
		String entityPath = this.getNodeFullPath(parentUuid, mid);
		//获取原实体中数据
		EntityInfo entityObject = entityInfoDao.getEntityInfoByFullName(entityPath);
		String name = entityObject.getName();
		String tableName = entityObject.getTableName();
		String keyStrategy = entityObject.getKeyStrategy();
		String cacheType = entityObject.getCacheType();
		String desc = entityObject.getDesc();
		//设置新实体数据
		String nameNew = entityInfo.getName();
		String tableNameNew = entityInfo.getTableName();
		String keyStraNew = entityInfo.getKeyStrategy();
		String cacheTypeNew = entityInfo.getCacheType();
		String descNew = entityInfo.getDesc();
		if (type == 1) {
			//在编辑不真实的实体时，可能修改缓存配置、名称、key生成策略、业务对象描述
			if (!name.equals(nameNew) || !tableName.equals(tableNameNew) || !keyStrategy.equals(keyStraNew) || !cacheType.equals(cacheTypeNew) 
					|| !desc.equals(descNew)) {
				entityObject.setCacheType(entityInfo.getCacheType());
				entityObject.setName(entityInfo.getName());
				entityObject.setDesc(entityInfo.getDesc());
				entityObject.setKeyStrategy(entityInfo.getKeyStrategy());
				entityObject.setTableName(entityInfo.getTableName());
				entityInfoDao.updateEntityInfo(entityObject);
			}
		} else if (type == 2) {
			//在编辑真实的逻辑对象时，可能修改名称、业务对象描述，不可修改表名
			if (!name.equals(nameNew)|| !desc.equals(descNew)) {
				entityObject.setName(entityInfo.getName());
				entityObject.setDesc(entityInfo.getDesc());
				entityInfoDao.updateEntityInfo(entityObject);
			}
		}
		catalogDao.updateCatalog(component);
	}

	/**
	 * Type 17 is the process node type that synDeleteComponent handles. A BPM tree process is
	 * created for it only when CommonUtil.getFormUser() returns "zr".
	 */
	@Override
	public void addComponent(CatalogInfo catalogInfo, String parentId) {
		catalogDao.addComponent(catalogInfo, parentId);
		//在部署时候创建流程
		if(catalogInfo.getType() == 17&&"zr".equals(CommonUtil.getFormUser())){
			processDao.createProcessInBPMTree(catalogInfo);
		}
	}

	/**
	 * 根据当前实体id和后一个实体id 交换两个实体位置
	 */
	@Override
	public Boolean moveDownNodeById(String curEntityId, String afterEntityId) {
		CatalogInfo currentEntity = catalogDao.getCatalogByUuid(curEntityId);
		CatalogInfo afterEntity = catalogDao.getCatalogByUuid(afterEntityId);
		if (currentEntity != null && afterEntity != null) {
			int afterIndexTemp = currentEntity.getIndex();
			currentEntity.setIndex(afterEntity.getIndex());
			afterEntity.setIndex(afterIndexTemp);
			catalogDao.update(currentEntity);
			catalogDao.update(afterEntity);
			return true;
		}
		return false;
	}

	/**
	 * 根据当前实体id和前一个实体id 交换两个实体位置
	 */
	@Override
	public Boolean moveUpNodeById(String curEntityId, String preEntityId) {
		CatalogInfo currentEntity = catalogDao.getCatalogByUuid(curEntityId);
		CatalogInfo preEntity = catalogDao.getCatalogByUuid(preEntityId);
		if (currentEntity != null && preEntity != null) {
			int preIndexTemp = currentEntity.getIndex();
			currentEntity.setIndex(preEntity.getIndex());
			preEntity.setIndex(preIndexTemp);
			catalogDao.update(currentEntity);
			catalogDao.update(preEntity);
			return true;
		}
		return false;
	}

	/**
	 * 添加节点信息
	 */
	@Override
	public void addCatalog(CatalogInfo catalogInfo) {
		String parentUuid = catalogInfo.getParentUuid();
		CatalogInfo parentCata = catalogDao.getCatalogByUuid(parentUuid);
		List<CatalogInfo> childList = parentCata.getChildren();
		childList.add(catalogInfo);
		parentCata.setChildren(childList);
		catalogInfo.setParent(parentCata);
		catalogDao.update(parentCata);
	}

	/**
	 * 根据UUID删除其节点
	 */
	@Override
	public void deleteCatalog(String uuid) {
		CatalogInfo catalogInfo = catalogDao.getCatalogByUuid(uuid);
		int type = catalogInfo.getType();
		if(1 == type){//目录
			List<CatalogInfo> children = catalogDao.getChildrenByParentUuid(uuid);
			if(children!=null && children.size()>0){
				for (int i = 0; i < children.size(); i++) {
					CatalogInfo catalogNode = children.get(i);
					this.deleteCatalog(catalogNode.getUuid());
				}
				
			}
		} else if(2 == type) {
			List<CatalogInfo> children = catalogDao.getChildrenByParentUuid(uuid);
			if(children!=null && children.size()>0){
				for (int i = 0; i < children.size(); i++) {
					CatalogInfo catalogNode = children.get(i);
					this.synDeleteComponent(catalogNode);
				}
				
			}
		} else if(10 < type) {
			this.synDeleteComponent(catalogInfo);
		}
		//删除目录
		catalogDao.deleteCatalog(uuid);
	}

	/**
	 * 获取当前用户id
	 * @return 当前用户id
	 */
	private String getCurUser() {
		MFUser curUser = MFormContext.getUser();
        return curUser.getUserId();
	}

	/**
	 * 根据uuid查询目录下的子目录信息
	 */
	@Transactional(propagation=Propagation.NOT_SUPPORTED)
	@Override
	public List<CatalogInfo> getSubCatalogByUuid(String uuid, int type,boolean isNeedCommon,String rootCode) {
		List<CatalogInfo> list = catalogDao.getSubCatalog(uuid);
		
		this.getCurUser();
		List<String> roleList = MFormContext.getUser().getRoleIds();
		boolean isSysAdmin = false;
		if(roleList != null && roleList.size() > 0 && roleList.contains("SysAdmin")) {
			isSysAdmin = true;
		}
		
		//控制管理员都能访问所有的节点菜单
		if(!isSysAdmin) {
			List<CatalogInfo> commonCatalogList = new ArrayList<>();
			List<CatalogInfo> hasAuthCatalogList = new ArrayList<>();
			
			Map<String, CatalogInfo> catalogMap = new HashMap<>(); 
			if(list != null && list.size() > 0) {
				for(CatalogInfo catalog : list) {
					if(catalog != null) {
						if(catalog.getIsPublic() == 1) {
							commonCatalogList.add(catalog);
						} else {
							catalogMap.put(catalog.getUuid(), catalog);
						}
					}
				}
			}
			
			List<CatalogAuth> catalogAuthList = catalogDao.getCatalogAuthList();
			if(catalogAuthList != null && catalogAuthList.size() > 0) {
				for(CatalogAuth catalogAuth : catalogAuthList) {
					CatalogInfo hasAuthCatalog = catalogMap.get(catalogAuth.getCatalogUuid());
					if(hasAuthCatalog != null) {
						hasAuthCatalogList.add(hasAuthCatalog);
					}
				}
			}
			
			List<CatalogInfo> showCatalogList = new ArrayList<>();
			
			if(hasAuthCatalogList != null && hasAuthCatalogList.size() > 0) {
				for(CatalogInfo catalog : hasAuthCatalogList) {
					showCatalogList.add(catalog);
				}
			}
			if(commonCatalogList != null && commonCatalogList.size() > 0) {
				for(CatalogInfo catalog : commonCatalogList) {
					showCatalogList.add(catalog);
				}
			}
			
			//增加通用服务节点
			if(isNeedCommon && type == 0 && ("root".equals(rootCode) || "null".equals(rootCode) || "".equals(rootCode))) {
				CatalogInfo commonService = catalogDao.getCompByMidAndType("commonservice", 
								1, CommonUtil.getCurTenantId());
				showCatalogList.add(commonService);
			}
			
			return showCatalogList;
		}else {
			//增加通用服务节点
			if(isNeedCommon && type == 0) {
				CatalogInfo commonService = catalogDao.getCompByMidAndType("commonservice", 
								1, CommonUtil.getCurTenantId());
				// The admin path appends directly to the list returned by the DAO.
				list.add(commonService);
			}
			return list;
		}
	}
	
	
	
	/**
	 * 根据uuid查询目录下的子目录信息
	 */
	@Transactional(propagation=Propagation.NOT_SUPPORTED)
	@Override
	public List<CatalogInfo> getSubCatalogByUuid(String uuid, int type,boolean isNeedCommon) {
		List<CatalogInfo> list = catalogDao.getSubCatalog(uuid);
		String userId = this.getCurUser();
		//控制管理员都能访问所有的节点菜单
		if(!"admin".equals(userId)) {
			List<CatalogInfo> commonCatalogList = new ArrayList<CatalogInfo>();
			List<CatalogInfo> hasAuthCatalogList = new ArrayList<CatalogInfo>();
			
			Map<String, CatalogInfo> catalogMap = new HashMap<String, CatalogInfo>(); 
			if(list != null && list.size() > 0) {
				for(CatalogInfo catalog : list) {
					if(catalog != null) {
						if(catalog.getIsPublic() == 1) {
							commonCatalogList.add(catalog);
						} else {
							catalogMap.put(catalog.getUuid(), catalog);
						}
					}
				}
			}
			
			List<CatalogAuth> catalogAuthList = catalogDao.getCatalogAuthList();
			if(catalogAuthList != null && catalogAuthList.size() > 0) {
				for(CatalogAuth catalogAuth : catalogAuthList) {
					CatalogInfo hasAuthCatalog = catalogMap.get(catalogAuth.getCatalogUuid());
					if(hasAuthCatalog != null) {
						hasAuthCatalogList.add(hasAuthCatalog);
					}
				}
			}
			
			List<CatalogInfo> showCatalogList = new ArrayList<CatalogInfo>();
			
			if(hasAuthCatalogList != null && hasAuthCatalogList.size() > 0) {
				for(CatalogInfo catalog : hasAuthCatalogList) {
					showCatalogList.add(catalog);
				}
			}
			if(commonCatalogList != null && commonCatalogList.size() > 0) {
				for(CatalogInfo catalog : commonCatalogList) {
					showCatalogList.add(catalog);
				}
			}
			//增加通用服务节点
			if(isNeedCommon && type == 0) {
				CatalogInfo commonService = catalogDao.getCompByMidAndType("commonservice", 
								1, CommonUtil.getCurTenantId());
				showCatalogList.add(commonService);
			}
			return showCatalogList;
		}else {
			//增加通用服务节点
			if(isNeedCommon && type == 0) {
				CatalogInfo commonService = catalogDao.getCompByMidAndType("commonservice", 
								1, CommonUtil.getCurTenantId());
				list.add(commonService);
			}
			return list;
		}
	}
	
	
	/**
	 * 根据uuid更新信息
	 */
	@Override
	public void updateCatalog(CatalogInfo catalogInfo) {
		int type = catalogInfo.getType();
		if (type == 15) {
			String mid = catalogInfo.getMid();
			String tenantId = catalogInfo.getTenantId();
			String name = catalogInfo.getName();
			String desc = catalogInfo.getDesc();
			LogicInfo logicInfo = logicInfoDao.getLogicInfoByMid(mid, tenantId);
			String oldName = logicInfo.getName();
			String oldDesc = logicInfo.getDesc();
			if (!name.equals(oldName) || !desc.equals(oldDesc)) {
				logicInfo.setName(name);
				logicInfo.setDesc(desc);
				logicInfoDao.updateLogicInfo(logicInfo);
			}
		}
		catalogDao.updateCatalog(catalogInfo);
	}

	/**
	 * 根据uuid获取信息
	 */
	@Override
	public CatalogInfo getCatalogByUuid(String uuid) {
		return catalogDao.getCatalogByUuid(uuid);
	}

	/**
	 * 根据父id获取信息
	 */
	@Override
	public List<CatalogInfo> getComponentList(String parentId, int type) {
		return catalogDao.getComponentList(parentId, type);
	}

	/**
	 * 根据模块uuid获取其下的组件目录节点
	 */
	@Override
	public List<CatalogInfo> getModuleNodes(String entityId, int phase) {
		List<CatalogInfo> list = new ArrayList<CatalogInfo>();
		CatalogInfo module = catalogDao.getCatalogByUuid(entityId);
		String items = module.getSubItems();
		if (items != null && items.trim().length() > 0) {
			// Items are parsed with Integer.parseInt and no trimming. Text such as "1, 2" throws
			// NumberFormatException on " 2", and codes outside 1 to 4 match no case and are
			// ignored.
			String[] itemsValues = items.split(",");
			CatalogInfo component = null;
			List<Integer> itemTypes = new ArrayList<Integer>();
			for (String item : itemsValues) {
				int itemType = Integer.parseInt(item);
				itemTypes.add(itemType);
			}
			if (itemTypes.size() > 1) {
				Collections.sort(itemTypes);
			}
			boolean compDirIsShow = true;
			String curTenantId = CommonUtil.getCurTenantId();
			String tenantId = null;
			for (int i = 0; i < itemTypes.size(); i++) {
				switch (itemTypes.get(i)) {
				case 1:
					// Each folder is added only if CommonUtil.compDirIsShow accepts the caller's
					// phase for that folder's type.
					compDirIsShow = CommonUtil.compDirIsShow(phase, 4);
					if (!compDirIsShow) {
						break;
					}
					component = new CatalogInfo();
					component.setUuid(module.getUuid() + "_form");
					component.setMid(module.getMid() + "_form");
					component.setName("表单");
					component.setType(4);
					component.setParent(module);
					tenantId = curTenantId;
					component.setTenantId(tenantId);
					list.add(component);
					break;
				case 2:
					compDirIsShow = CommonUtil.compDirIsShow(phase, 5);
					if (!compDirIsShow) {
						break;
					}
					component = new CatalogInfo();
					component.setUuid(module.getUuid() + "_logic");
					component.setMid(module.getMid() + "_logic");
					component.setName("逻辑服务");
					component.setType(5);
					component.setParent(module);
					tenantId = curTenantId;
					component.setTenantId(tenantId);
					list.add(component);
					break;
				case 3:
					compDirIsShow = CommonUtil.compDirIsShow(phase, 6);
					if (!compDirIsShow) {
						break;
					}
					component = new CatalogInfo();
					component.setUuid(module.getUuid() + "_serviceObj");
					component.setMid(module.getMid() + "_serviceObj");
					component.setName("业务对象");
					component.setType(6);
					component.setParent(module);
					tenantId = curTenantId;
					component.setTenantId(tenantId);
					list.add(component);
					break;
				case 4:
					compDirIsShow = CommonUtil.compDirIsShow(phase, 7);
					if (!compDirIsShow) {
						break;
					}
					component = new CatalogInfo();
					component.setUuid(module.getUuid() + "_synflow");
					component.setMid(module.getMid() + "_synflow");
					component.setName("协同流程");
					component.setType(7);
					component.setParent(module);
					tenantId = curTenantId;
					component.setTenantId(tenantId);
					list.add(component);
					break;
				}
			}
			return list;
		} else {
			return list;
		}

	}

	/**
	 * 根据节点删除组件对应数据表单、逻辑服务、实体、流程等
	 * 
	 * @param component
	 *            要删除的CatalogInfo节点
	 */
	private void synDeleteComponent(CatalogInfo component) {
		if (component == null) {
			return;
		}
		String tenantId = component.getTenantId();
		String mid = component.getMid();
		//获取节点对应实例类型
		int type = component.getType();
		int comType = -1;
		String comTypeStr = component.getComType();
		if (comTypeStr != null && comTypeStr.trim().length() > 0) {
			comType = Integer.parseInt(comTypeStr);
		}
		//判断节点类型
		switch (type) {
		//删除表单
		case 14:{
			String nodeUuid = component.getUuid();
			//查询时候存在表单版本描述
			List<FormInfo> formVersions = formInfoDao.getVersionListByNodeUuid(nodeUuid);
			//存在则删除表单版本描述、表单定义、表单引用信息
			if(formVersions!=null && formVersions.size()>0){
				// Form versions, form contents and reference rows are deleted only when at least
				// one version exists for the node. The reference rows are keyed by the node's mid,
				// not its uuid.
				formInfoDao.deleteVersionListByNodeUuid(nodeUuid);
				formContentDao.deleteFormContentsByNodeUuid(nodeUuid);
				formRefInfoDao.deleteByFormId(mid);
			}
			break;}
		//删除逻辑服务
		case 15:{
			LogicInfo logicInfo = logicInfoDao.getLogicInfoByMid(mid, tenantId);
			if(logicInfo!=null){
				//根据逻辑服务Mid，删除逻辑服务本身信息
				logicInfoDao.deleteLogicInfoByMid(mid, tenantId);
				//业务织入逻辑特殊处理
				if(comType==3){
					// A logic service with comType 3 also has its script content deleted, keyed by
					// the logic uuid read before the delete above.
					String logicUuid = logicInfo.getUuid();
					//根据逻辑服务UUID删除对应脚本信息
					logicContentDao.deleteContentByLogicUuid(logicUuid);
				}
			}	
			break;}
		//删除实体
		case 16:{
			//组件为实体节点，subItems存储实体名称
			String entityPath = component.getSubItems();
			// Entity nodes are matched through subItems, so an entity whose full name no longer
			// equals subItems is left in place.
			EntityInfo entityInfo = entityInfoDao.getEntityInfoByFullName(entityPath);
			if(entityInfo!=null){
				String entityUuid = entityInfo.getUuid();
				//删除实体信息
				entityInfoDao.deleteEntityByUuid(entityUuid);
				//删除实体属性
				entityPropertyDao.deleteProperties(entityUuid);
				//删除实体内容语句
				entityContentDao.deleteContentByEntityUuid(entityUuid);
			}
			break;}
		//删除流程
		case 17:{
			ToolMgr toolMgr = (ToolMgr) MFormContext.getService("ToolMgr");
			// The execution service is taken from the current session attribute
			// "ExecutionService", and every package template whose did equals the node mid is
			// removed.
			MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
			//根据did删除同一did下的全部流程模板
			service.getTemplateService().deletePkgTemplatesOfSameDID(mid);
			break;}
		}
		
	}

	/**
	 * 根据did删除全部流程模板并删除对应节点
	 * 
	 * @param catalogId 节点id
	 * @param processDid 流程did
	 * @param service 流程服务对象
	 */
	@Override
	public void deleteSynFlow(String catalogId,String processDid,MFExecutionService service){
		service.getTemplateService().deletePkgTemplatesOfSameDID(processDid);
		catalogDao.deleteCatalog(catalogId);
	}
	
	/**
	 * 根据节点和服务验证协同流程编号是否重复
	 * @param catalogInfo 流程节点信息
	 * @param service 流程服务对象
	 * @return 编号重复返回true,不重复返回false
	 */
	@Override
	public boolean validateSynFlowIdIsRepeat(CatalogInfo catalogInfo,MFExecutionService service){
		return validateIdIsRepeat(catalogInfo);
	}
	
	/**
	 * 根据节点验证协同流程名称是否重复
	 * @param catalogInfo 流程节点信息
	 * @param service 流程服务对象
	 * @return 名字重复返回true,不重复返回false
	 */
	@Override
	public boolean validateSynFlowNameIsRepeat(CatalogInfo catalogInfo,MFExecutionService service){
		return validateNameIsRepeat(catalogInfo);
	}

	/**
	 * 根据节点信息验证其组件编号是否重复
	 * @param catalogInfo 节点信息
	 * @return 编号重复返回true，不重复返回false
	 */
	@Override
	public boolean validateIdIsRepeat(CatalogInfo catalogInfo) {
		return catalogDao.validateIdIsRepeat(catalogInfo);
	}

	/**
	 * 根据节点信息验证其组件名称是否重复
	 * @param catalogInfo 节点信息
	 * @return 名称重复返回true，不重复返回false
	 */
	@Override
	public boolean validateNameIsRepeat(CatalogInfo catalogInfo) {
		return catalogDao.validateNameIsRepeat(catalogInfo);
	}

	/**
	 * 根据节点Id和组件ID获取组件业务全名称
	 * @param parentId 节点id
	 * @param mid 组件id
	 * @return 组件业务全名称
	 */
	@Override
	public String getNodeFullPath(String parentId, String mid) {
		String pathName = getAllPath(parentId, mid);
		//包含commonservice时不去掉首段，直接输出
		if(pathName.contains("commonservice")){
			return pathName;
		}else{
			int fpIndex = pathName.indexOf(".");
			return pathName.substring(fpIndex + 1);
		}
	}
	
	
	/**
	 * 根据节点Id和组件name获取组件业务全名称
	 * @param parentId 节点id
	 * @param name 组件name
	 * @return 组件业务全名称
	 */
	@Override
	public String getNodeFullPathName(String parentId, String name) {
		String pathName = getAllPathName(parentId, name);
		//包含“通用服务”时直接输出
		if(pathName.contains("通用服务")){
			return pathName;
		}else{
			//去掉首段与末尾的组件名，例如“开发库/测试项目/组件名”，只保留“测试项目/”
			int fpIndex = pathName.indexOf("/");
			int entityIndex = pathName.lastIndexOf("/");
			return pathName.substring(fpIndex + 1,entityIndex+1);
		}
	}
	
	/**
	 * 根据实体名称查询实体全路径名称
	 * 
	 * @param parentId 父节点id
	 * @param entityName 实体名称
	 * @return 实体名称全路径(eg:应用名.项目名.组件名)
	 */
	private String getAllPath(String parentId,String entityName) {
		CatalogInfo catalogNode = getCatalogByUuid(parentId);
		//节点id
		String nodeId = catalogNode.getMid();
		entityName = nodeId + "." + entityName;
		//节点类型
		int type = catalogNode.getType();
		//类型大于0且mid不为commonservice时继续向上查找
		if (type > 0 && !"commonservice".equals(nodeId)) {
			String pid = catalogNode.getParentUuid();
			entityName = getAllPath(pid,entityName);
		}
		return entityName.trim();
	}
	
	/**
	 * 根据名称查询全路径名称
	 * 
	 * @param parentId 父节点id
	 * @param name 组件名称
	 * @return 名称全路径(eg:应用名/项目名/组件名)
	 */
	private String getAllPathName(String parentId,String name) {
		CatalogInfo catalogNode = getCatalogByUuid(parentId);
		//节点id
		String nodeId = catalogNode.getMid();
		//节点name
		String nodeName = catalogNode.getName();
		name = nodeName + "/" + name;
		//节点类型
		int type = catalogNode.getType();
		//类型大于0且mid不为commonservice时继续向上查找
		if (type > 0 && !"commonservice".equals(nodeId)) {
			String pid = catalogNode.getParentUuid();
			name = getAllPathName(pid,name);
		}
		return name.trim();
	}

	/**
	 * 根据条件查询其组件信息
	 * @param map 查询条件
	 * @return 组件集合
	 */
	@Override
	public List<CatalogInfo> getComponentByCondition(Map<String, Object> map) {
		return catalogDao.getComponentByCondition(map);
	}

	/**
	 * 根据条件查询其组件总个数
	 * @param map 查询条件
	 * @return 总个数
	 */
	@Override
	public int getComponentTotalNumber(Map<String, Object> map) {
		// A null count from the DAO is returned as 0.
		Integer number = catalogDao.getComponentTotalNumber(map);
		if(number == null){
			number = 0;
		}
		return number;
	}

	/**
	 * 根据uuid删除其权限信息
	 * @param uuid 节点id
	 */
	@Override
	public void deleteOldCatalogAuth(String uuid) {
		catalogDao.deleteCatalogAuth(uuid);
	}

	/**
	 * 保存选择目录信息集合
	 * @param list 目录信息集合
	 */
	@Override
	public void saveCatalogAuth(List<CatalogAuth> list) {
		catalogDao.saveCatalogAuth(list);
	}

	/**
	 * 根据id查找其目录权限信息
	 * @param uuid 父节点id
	 * @return 目录信息集合
	 */
	@Override
	public List<CatalogAuth> getCatalogAuthListByCataId(String uuid) {
		return catalogDao.getCatalogAuthList(uuid);
	}

	/**
	 * 根据父目录id查找子目录集合
	 * @param uuid 父目录id
	 * @param isNeedCommon 是否增加通用服务节点
	 * @param type 类型，为0时才增加通用服务节点
	 * @return 子目录集合
	 */
	@Override
	public List<CatalogInfo> getSubCatalogListByParentUuid(String uuid,boolean isNeedCommon, int type) {
		List<CatalogInfo> subCatalogList = catalogDao.getSubCatalogListByParentUuid(uuid);
		//增加通用服务节点
		if(isNeedCommon && type == 0) {
			CatalogInfo commonService = catalogDao.getCompByMidAndType("commonservice", 
							1, CommonUtil.getCurTenantId());
			subCatalogList.add(commonService);
		}
		
		return subCatalogList;
	}
	/**
	 * 记录数据更改标记
	 * @param mid 组件id
	 */
	@Override
	public void recordChanges(String mid) {
		// The change record for the mid carries the current time and the id from
		// CommonUtil.getCurUser.
		Date date = new Date();
		String user = CommonUtil.getCurUser();
		catalogDao.recordChanges(mid, date, user);
	}
	/**
	 * Nine of the DAOs have accessors. sceneDao, formRefInfoDao and the three security DAOs are
	 * set only by injection.
	 */
	public EntityInfoDao getEntityInfoDao() {
		return entityInfoDao;
	}
	public void setEntityInfoDao(EntityInfoDao entityInfoDao) {
		this.entityInfoDao = entityInfoDao;
	}
	public CatalogDao getCatalogDao() {
		return catalogDao;
	}
	public void setCatalogDao(CatalogDao catalogDao) {
		this.catalogDao = catalogDao;
	}
	public EntityPropertyDao getEntityPropertyDao() {
		return entityPropertyDao;
	}
	public void setEntityPropertyDao(EntityPropertyDao entityPropertyDao) {
		this.entityPropertyDao = entityPropertyDao;
	}
	public EntityContentDao getEntityContentDao() {
		return entityContentDao;
	}
	public void setEntityContentDao(EntityContentDao entityContentDao) {
		this.entityContentDao = entityContentDao;
	}
	public FormInfoDao getFormInfoDao() {
		return formInfoDao;
	}
	public void setFormInfoDao(FormInfoDao formInfoDao) {
		this.formInfoDao = formInfoDao;
	}
	public LogicInfoDao getLogicInfoDao() {
		return logicInfoDao;
	}
	public void setLogicInfoDao(LogicInfoDao logicInfoDao) {
		this.logicInfoDao = logicInfoDao;
	}
	public LogicContentDao getLogicContentDao() {
		return logicContentDao;
	}
	public void setLogicContentDao(LogicContentDao logicContentDao) {
		this.logicContentDao = logicContentDao;
	}
	public FormContentDao getFormContentDao() {
		return formContentDao;
	}
	public void setFormContentDao(FormContentDao formContentDao) {
		this.formContentDao = formContentDao;
	}
	public ProcessDao getProcessDao() {
		return processDao;
	}
	public void setProcessDao(ProcessDao processDao) {
		this.processDao = processDao;
	}

}
