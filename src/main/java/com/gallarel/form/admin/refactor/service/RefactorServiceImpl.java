/*
 * Renames or moves forms (catalog type 14) and entities (type 16) in the catalog tree, then
 * rewrites stored form models, reference rows and entity properties that named the old id or
 * dotted entity path. Renaming a form rewrites every version's content and then each referring
 * form. Renaming or moving an entity rewrites the entity row, then calls refactorEntityCommon for
 * referrers and refactorEntityContent to regenerate files. Cached forms and entity data in the
 * FormContainer singleton are evicted or edited so later reads see the new names. With Spring's
 * class-level @Transactional, each public call runs its DAO writes in one transaction.
 */
package com.gallarel.form.admin.refactor.service;

import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.EntityPropertyUtil;
import com.gallarel.form.admin.common.utils.FormModelUtil;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.foundation.FormInfoDao;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.refactor.foundation.FormRefInfoDao;
import com.gallarel.form.admin.refactor.model.FormRefInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.config.FormRefactorHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.servlet.FormPathContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang.xwork.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 提供对表单/实体的Id修改、迁移等操作的重构
 *
 */
@Service
@Transactional
public class RefactorServiceImpl implements RefactorService {
	
	@Resource
	CatalogDao catalogDao;
	@Resource
	EntityInfoDao entityInfoDao;
	@Resource
	EntityPropertyDao entityPropertyDao;
	@Resource
	EntityContentDao entityContentDao;
	@Resource
	FormRefInfoDao formRefInfoDao;
	@Resource
	FormInfoDao formInfoDao;
	@Resource
	FormContentDao formContentDao;

	@Override
	public boolean renameComponentId(CatalogInfo catalogInfo, String srcCompId)
			throws Exception {
		
		// Type 14 takes the form branch and type 16 the entity branch. Any other type changes
		// nothing and still returns true.
		int type = catalogInfo.getType();
		String newCompId = catalogInfo.getMid();
		String subUuid=catalogInfo.getUuid();
		if (14 == type) {
			// 1. 更新FormContent
			List<FormInfo> formInfoList = formInfoDao.getVersionListByNodeUuid(subUuid);
			// Every version stored under this catalog node has its own FormContent. Each one is
			// decoded, given the new id and re-encoded, so all versions carry newCompId.
			if (formInfoList != null && formInfoList.size() > 0) {
				String formUuid = null;
				FormContent formContent = null;
				byte[] formBytes = null;
				FormModel model = null;
				for (FormInfo formInfo : formInfoList) {
					formUuid = formInfo.getUuid();
					formContent = formContentDao.getFormContentByFormUuid(formUuid);
					formBytes = formContent.getContent();
					model = FormModelUtil.byteArrayTOModel(formBytes, formUuid);
					model.setId(newCompId); // 在model中替换oldId
					formBytes=FormModelUtil.modelToByteArray(model);
					formContent.setContent(formBytes);
					formContentDao.updateFormContent(formContent); // 更新重构后的FormContent
				}
			}

			// 2. 更新FormRefInfo及相对重构过的相关的FormContent
			List<FormRefInfo> formRefList = formRefInfoDao.getRefsByValueAndType(srcCompId,FormRefInfo.FORM_REF_TYPE);
			// srcCompId is the old form id. FORM_REF_TYPE rows whose refValue equals it belong to
			// forms that embed the renamed form.
			if (formRefList != null) {
				FormRefactorHelper formRefHelper = new FormRefactorHelper();
				String parentTId = null;
				byte[] byteContent = null;
				FormContent formContent = null;
				FormModel model = null;
				for (FormRefInfo formRef : formRefList) {
					// The referring form's model has srcCompId replaced by newCompId and is saved
					// back. Its ref row is then repointed to newCompId, so a later rename of the
					// same form finds it again.
					parentTId = formRef.getFormUuid(); // 引用了当前修改ID的表单的uuid，即要重构内容的表单
					formContent = formContentDao.getFormContentByFormUuid(parentTId);
					byteContent = formContent.getContent(); // 读取表单数据
					model = FormModelUtil.byteArrayTOModel(byteContent, parentTId ); // 将表单数据转化成formModel
					formRefHelper.refactorFormId(model, srcCompId, newCompId); // 对formModel中引用ID为oldId的内容替换成newId
					byteContent = FormModelUtil.modelToByteArray(model); // 生成byteArray保存到FormContent
					formContent.setContent(byteContent);
					formContentDao.updateFormContent(formContent); // 更新重构后的FormContent
					// 重新设置FormRefInfo
					formRef.setRefValue(newCompId);
					formRefInfoDao.updateRef(formRef); // 更新FormRefInfo
					// Each rewritten referrer is evicted from the cache so its next load reads the
					// new content. The renamed form itself is evicted after the loop.
					FormContainer.getInstance().removeForm(parentTId);
				}
				FormContainer.getInstance().removeForm(subUuid);
			}
			// 3. 更新目录项
			catalogDao.updateCatalogIdCol(newCompId, subUuid);
			// 4. 更新表单Id
			formInfoDao.updateFormInfoIdCol(newCompId, subUuid);
		}
		else if (16 == type) {
			// subItems holds the entity's full dotted path. Example: "a.b.Old" with newCompId
			// "New" gives lastIndex 3, prefix "a.b." and path "a.b.New". A path with no dot gives
			// lastIndex -1, an empty prefix and just "New".
			String srcEntityPath = catalogInfo.getSubItems();
			int lastIndex = srcEntityPath.lastIndexOf(".");
			String newModulePath = srcEntityPath.substring(0, lastIndex + 1);
			String newEntityPath = newModulePath+newCompId;
			catalogDao.updateENodePathAndId(newCompId, newEntityPath, subUuid);
			
			// The entity row is still stored under the old path here, so it is looked up by
			// srcEntityPath. It is then saved with the new mid and path.
			EntityInfo entityInfo = entityInfoDao.getEntityInfoByFullName(srcEntityPath);
			entityInfo.setMid(newCompId);
			entityInfo.setEntity(newEntityPath);
			entityInfo.setEntity(newEntityPath);
			entityInfoDao.updateEntityInfo(entityInfo);
			
			// Forms and properties that name the old path are rewritten first. The old entity
			// files are then deleted and regenerated under the new path.
			refactorEntityCommon(srcEntityPath,newEntityPath);

			refactorEntityContent(entityInfo,newEntityPath,srcEntityPath);
		}
		return true;
	}

	

	/**
	 * 表单迁移<br>
	 * 1.若迁移的是实体，判断目标文件夹位置同级目录下是否存在同名的实体 <br>
	 * 2.若存在则终止迁移 <br>
	 * 3.修改原文件夹中所表单或实体所在的表单节点及实体属性信息
	 * 
	 * @param compNode
	 * @param targetModuleUuid
	 * @param newCompPath
	 * @param srcName
	 * @return
	 */
	@Override
	public boolean migrateComponent(CatalogInfo compNode,
			String targetModuleUuid, String newCompPath, String srcName) throws Exception {
		String curFormUuid = compNode.getUuid();
		String curParentUuid = compNode.getParentUuid();
		// The node's old position is kept before the move so that later siblings can be shifted
		// down to close the gap.
		int srcFormIndex = compNode.getIndex(); // 当前xml节点在同级目录中的位置序号
		int type = compNode.getType();
		
		String mid = compNode.getMid();
		String name = compNode.getName();

		CatalogInfo targetModule = catalogDao.getCatalogByUuid(targetModuleUuid);
		List<CatalogInfo> targetSubList = targetModule.getChildren();
		// Only entities are checked for clashes. A target child of the same type with the same mid
		// or the same name returns false before anything is changed. Forms are moved without this
		// check.
		if(16 == type && targetSubList != null && targetSubList.size() > 0){
			for(CatalogInfo tempChild :targetSubList){
				if((mid.equals(tempChild.getMid())||name.equals(tempChild.getName()))&&
						type == tempChild.getType() ){
					return false;
				}
			}
		}

		CatalogInfo curModule = catalogDao.getCatalogByUuid(curParentUuid);

		List<CatalogInfo> curSubList = curModule.getChildren();

		CatalogInfo curFormNode = catalogDao.getCatalogByUuid(curFormUuid);
		
		curSubList.remove(curFormNode);
		curFormNode.setParent(null);
		
		
		// The moved node gets the index from getSubMaxIndexByPUuid for its type in the target
		// folder, placing it at the end there.
		int newIndex = catalogDao.getSubMaxIndexByPUuid(targetModuleUuid, type);
		
		curFormNode.setIndex(newIndex);
		curFormNode.setParent(targetModule);
		curFormNode.setParentUuid(targetModuleUuid);
		// A target folder with no children list gets a new list holding only the moved node.
		if (targetSubList != null) {
			targetSubList.add(curFormNode);
		}
		else {
			targetSubList = new ArrayList<CatalogInfo>();
			targetSubList.add(curFormNode);
			targetModule.setChildren(targetSubList);
		}
		String uuid = null;
		// This runs after the node is removed, so only remaining siblings shift. Example: moving
		// index 2 out of 0..4 turns 3 into 2 and 4 into 3, each row saved through
		// updateCatalogIndex.
		for (CatalogInfo catalogInfo : curSubList) {
			int tempIndex = catalogInfo.getIndex();
			uuid = catalogInfo.getUuid();
			if (tempIndex > srcFormIndex) {
				int updateIndex = tempIndex - 1;
				catalogInfo.setIndex(updateIndex); // 更新节点在同级目录中的位置
				catalogDao.updateCatalogIndex(updateIndex, uuid);
			}
		}
		
		
		curModule.setChildren(curSubList);
		
		// For entities subItems stores the full path, so it must be set before catalogDao.update
		// persists the node.
		if (16 == type) {
			curFormNode.setSubItems(newCompPath);
		}
		catalogDao.update(curFormNode);
		
		// 实体/表重构
		if (16 == type) {
			refactorEntityInMigrate(srcName,targetModuleUuid,newCompPath);
		}
		return true;
	}

	/**
	 * Unlike a rename, the entity keeps its mid and only its dotted path changes. The old path is
	 * read from the row before it is replaced, and the query-entity cache entry under that old
	 * path is removed at the end.
	 */
	private void refactorEntityInMigrate(String srcFullName,String targetModuleUuid,String newEntityPath) throws Exception {

		EntityInfo entityInfo = entityInfoDao.getEntityInfoByFullName(srcFullName);
	    String oldEntityPath=entityInfo.getEntity();
		entityInfo.setEntity(newEntityPath);
		refactorEntityCommon(oldEntityPath, newEntityPath);
		entityInfoDao.updateEntityInfo(entityInfo);
		refactorEntityContent(entityInfo,newEntityPath,oldEntityPath);
		FormContainer.getInstance().removeQueryEntity(oldEntityPath);
	}

	private void refactorEntityCommon(String oldEntityPath,String newEntityPath){
		// ENTITY_REF_TYPE rows whose refValue is the old path identify every form bound to this
		// entity.
		List<FormRefInfo> eformRefs = formRefInfoDao.getRefsByValueAndType(oldEntityPath, FormRefInfo.ENTITY_REF_TYPE);
		if (eformRefs != null) {
			FormRefInfo tempFormRef = null;
			FormContent formContent = null;
			String formUuid = null;
			byte[] contentBytes = null;
			FormModel formModel = null;
			FormRefactorHelper formRefHelper = new FormRefactorHelper();
			for (int i = 0; i < eformRefs.size(); i++) {
				tempFormRef = eformRefs.get(i);
				formUuid = tempFormRef.getFormUuid();
				// Store type 2 reads the model from an XML file derived from the old entity path,
				// not from database content. A missing file or a read or parse error fails the refactor.
				if(Integer.valueOf(2).equals(formContentDao.getStoreTypeByUuid(formUuid))){
					InputStream in=null;
					String entityToUrl = FormPathContent.entityToUrl(oldEntityPath, 1);
					File thefile=new File(entityToUrl+".xml");
					if (thefile.exists()) {
						try {
							in = new FileInputStream(thefile);
							FormContentHelper helper = new FormContentHelper();
							formModel = helper.parseDocument(in,true);
						} catch (Exception e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException ignore) {
								}
							}
						}
					} else {
						throw new IllegalStateException("Form file not found: " + thefile.getPath());
					}
				}else{
					formContent = formContentDao.getFormContentByFormUuid(formUuid);
					contentBytes = formContent.getContent();
					formModel = FormModelUtil.byteArrayTOModel(contentBytes, formUuid);
				}
				// Every ref row of the referring form, of any type, is deleted. The rewritten
				// model is then saved through saveFormVersion, which is handed formRefInfoDao and
				// the new path.
				formRefInfoDao.deleteByFormUuid(formUuid);
				formRefHelper.refactorFormEntity(formModel, oldEntityPath, newEntityPath);

				FormModelUtil formModelUtil = new FormModelUtil();
				formModelUtil.saveFormVersion(formModel, formContentDao, formRefInfoDao, newEntityPath);
				FormContainer.getInstance().removeForm(formUuid);
			}
			
			
		}
		// These are properties, possibly of other entities, that point at the old path. Each gets
		// proEntityUuid set to the new path and the list is saved in one batch.
		List<EntityProperty> reProperties = entityPropertyDao.getPropertiesByEntityPath(oldEntityPath);
		Map<String, EntityInfo> refEntityMap = null;
		if (reProperties != null && reProperties.size() > 0) {
			refEntityMap = new HashMap<String, EntityInfo>();
			EntityProperty tempEntityProp = null;
			EntityInfo tempEntityInfo = null;
			String entityUuid = null;
			for (int i = 0; i < reProperties.size(); i++) {
				tempEntityProp = reProperties.get(i);
				entityUuid = tempEntityProp.getEntityUuid();
				// The map keeps one EntityInfo per distinct owning entity uuid, so each owner is
				// loaded only once however many of its properties match.
				if (!refEntityMap.containsKey(entityUuid)) {
					tempEntityInfo = entityInfoDao.getEntityByUuid(entityUuid);
					refEntityMap.put(entityUuid, tempEntityInfo);
				}
				//更新字段信息的UUID
				tempEntityProp.setProEntityUuid(newEntityPath);
			}
			
			entityPropertyDao.saveProperties(reProperties);
			// The global entity-to-datasource map is re-keyed from the old path to the new one,
			// keeping the datasource name. This happens only when at least one property matched.
			Map entityAndDsNameMap = MFormContext.getFormProperties().getEntityAndDSNameMap();

			if (entityAndDsNameMap.containsKey(oldEntityPath)) {
				String dsName = (String) entityAndDsNameMap.get(oldEntityPath);
				entityAndDsNameMap.remove(oldEntityPath); // 先删除旧id对应的值
				entityAndDsNameMap.put(newEntityPath, dsName); //添加新id对应的值
			}

			// 实体变量版本需要从FormContainer中重构
			Map map;
			if(refEntityMap != null){
				EntityInfo reEntityInfo = null;
            	Set<String> entityUuids = refEntityMap.keySet();
            	String entityKey = null;
            	List<EntityProperty> epList = null;
            	String entityName = null;
            	String entityNameValue = null;
            	// The cached entity references are keyed by each owning entity's mid. Every
            	// occurrence of the old path in that string is replaced, e.g. "a.b.Old" becomes
            	// "c.Old" when moving to "c.Old".
            	map = FormContainer.getInstance().getEntityRefs();	    		
            	Iterator<String> it = entityUuids.iterator();
	    		while(it.hasNext()){
	    			entityKey = it.next();
	    			reEntityInfo = refEntityMap.get(entityKey);
	    			entityName = reEntityInfo.getMid();
	    			
	    			entityNameValue = (String) map.get(entityName);
	    			entityNameValue=StringUtils.replace(entityNameValue, oldEntityPath, newEntityPath);
	    			map.put(entityName, entityNameValue);
	    		}
			}
		}
		
	}

	/**
	 * 1.删除实体文件夹下旧的entity_xsd和entity_ds文件具与数据库存储相关的文件
	 * 2.保存新的entity_xsd和entity_ds文件及与数据库存储相关的文件
	 * @param entityInfo
	 * @param newEntityPath
	 * @param srcEntityPath
	 */
	private void refactorEntityContent(EntityInfo entityInfo,
			String newEntityPath, String srcEntityPath)  {
		// Properties are read by the entity's uuid before any file work. The old files under
		// srcEntityPath are deleted, and the DS and XSD content is then rebuilt under
		// newEntityPath. Only entities of type 1 also get their property content synced.
		EntityPropertyUtil epUtil = new EntityPropertyUtil();
		List<EntityProperty> props = entityPropertyDao.getPropertiesByEntityId(entityInfo.getUuid(), false);

        epUtil.deleteEntityFile(srcEntityPath, entityInfo.getType());
	    epUtil.refreshDSAndXsdOfEntity(entityInfo.getUuid(),props,entityInfo.getType(),entityInfoDao, entityContentDao,newEntityPath);

		if (entityInfo.getType() == 1)
            epUtil.synPropsContent(entityInfo.getUuid(), entityContentDao, false, newEntityPath);
	}
}
