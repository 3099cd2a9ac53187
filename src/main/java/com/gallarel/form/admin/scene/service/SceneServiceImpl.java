/*
 * Implements SceneService inside a Spring transaction by delegating to injected DAOs. Catalog
 * lookups use node type 18 for scene nodes and 14 for form nodes. Form versions and form state
 * come from FormInfoDao, and entity data from EntityInfoDao. getFormModelInScene and
 * getProcessTmpl each create a new FormSceneHelper, store it in the formSceneHelper field, and
 * hand it the DAOs it needs, either as arguments or in a name-keyed map.
 */
package com.gallarel.form.admin.scene.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormSceneHelper;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.foundation.FormInfoDao;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.process.foundation.ProcessDao;
import com.gallarel.form.admin.scene.foundation.SceneDao;
import com.gallarel.form.model.form.FormModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SceneServiceImpl implements SceneService {
	
	@Resource CatalogDao catalogDao;
	@Resource FormInfoDao formInfoDao;
	@Resource FormContentDao formContentDao;
	@Resource EntityInfoDao entityInfoDao;
	@Resource SceneDao sceneDao;
	@Resource ProcessDao processDao;
	private FormSceneHelper formSceneHelper = null;
	
	@Override
	public void publicScene(String sceneId) {
		// Takes the first FormInfo for the scene mid, and an empty list throws
		// IndexOutOfBoundsException. A state of 0 is raised to 1 and saved, while any other state
		// is left as is, so a second call makes no further update.
		String tenantId = CommonUtil.getCurTenantId();
		List<FormInfo> fiList = formInfoDao.getFormInfoListByMid(sceneId,tenantId);
		FormInfo formInfo = fiList.get(0);
		if(formInfo.getState().intValue() ==0){
			formInfo.setState(1);
			formInfoDao.updateFormInfoState(formInfo);
		}
	}

	/**
	 * 根据mid获取场景类型(18)的目录节点
	 * @param mid
	 * @param tenantId
	 * @return
	 */
	@Override
	public CatalogInfo getSceneNodeByMid(String mid, String tenantId) {
		CatalogInfo catalogInfo = null;
		catalogInfo = catalogDao.getCompByMidAndType(mid, 18, tenantId);
		return catalogInfo;
	}
	/**
	 * 获取表单版本列表中第一个版本的uuid
	 */
	@Override
	public String getLastFormVersionUuid(String formNodeId, String tenantId) {
		CatalogInfo catalogInfo = null;
		String nodeUuid = null;
		List<FormInfo> formVersions = null;
		FormInfo formInfo = null;
		catalogInfo = catalogDao.getCompByMidAndType(formNodeId, 14, tenantId); // 得到当前表单节点(类型14)
		nodeUuid = catalogInfo.getUuid(); // 得到当前的表单节点的uuid
		formVersions = formInfoDao.getVersionListByNodeUuid(nodeUuid); // 根据节点的uuid，获取表单的版本列表
		// Returns the uuid of element 0, so the version chosen follows the DAO's list order. A
		// missing node or an empty list makes this method throw.
		formInfo = formVersions.get(0);
		return formInfo.getUuid();	
	}

	/**
	 * 获取场景的流程模板的tid
	 */
	@Override
	public String getProcessTmpl(CatalogInfo sceneNode, MFExecutionService service) throws Exception {
		String processTid = null;
		formSceneHelper = new FormSceneHelper();
		// The helper receives these three DAOs in a map keyed by their field names, with null
		// passed as its second argument.
		Map<String, Object> daoMap = new HashMap<String, Object>();
		daoMap.put("catalogDao", catalogDao);
		daoMap.put("sceneDao", sceneDao);
		daoMap.put("processDao", processDao);
		processTid = formSceneHelper.getProcessTmpl(sceneNode, null, service, daoMap);
		return processTid;
	}

	@Override
	public EntityInfo getEntityInfoInScene(String entityFullName) {
		EntityInfo entityInfo = null;	
		entityInfo = entityInfoDao.getEntityInfoByFullName(entityFullName);
		return entityInfo;
	}

	@Override
	public FormModel getFormModelInScene(String formId, String parentId) {
		formSceneHelper = new FormSceneHelper();
		FormModel formModel = null;
		// A transient node is built with formId as both mid and name and parentId as parent uuid.
		// It is not saved; it only serves as lookup input for the helper.
		CatalogInfo catalogInfo = new CatalogInfo();
		catalogInfo.setMid(formId);
		catalogInfo.setName(formId);
		catalogInfo.setParentUuid(parentId);
		formModel = formSceneHelper.getFormModelInScene(catalogInfo, null, null, catalogDao, formInfoDao, formContentDao);
		return formModel;
	}

	/**
	 * @return the catalogDao
	 */
	public CatalogDao getCatalogDao() {
		return catalogDao;
	}

	/**
	 * @param catalogDao the catalogDao to set
	 */
	public void setCatalogDao(CatalogDao catalogDao) {
		this.catalogDao = catalogDao;
	}

	/**
	 * @return the formInfoDao
	 */
	public FormInfoDao getFormInfoDao() {
		return formInfoDao;
	}

	/**
	 * @param formInfoDao the formInfoDao to set
	 */
	public void setFormInfoDao(FormInfoDao formInfoDao) {
		this.formInfoDao = formInfoDao;
	}

	/**
	 * @return the formContentDao
	 */
	public FormContentDao getFormContentDao() {
		return formContentDao;
	}

	/**
	 * @param formContentDao the formContentDao to set
	 */
	public void setFormContentDao(FormContentDao formContentDao) {
		this.formContentDao = formContentDao;
	}

	/**
	 * @return the entityInfoDao
	 */
	public EntityInfoDao getEntityInfoDao() {
		return entityInfoDao;
	}

	/**
	 * @param entityInfoDao the entityInfoDao to set
	 */
	public void setEntityInfoDao(EntityInfoDao entityInfoDao) {
		this.entityInfoDao = entityInfoDao;
	}

	/**
	 * @return the sceneDao
	 */
	public SceneDao getSceneDao() {
		return sceneDao;
	}

	/**
	 * @param sceneDao the sceneDao to set
	 */
	public void setSceneDao(SceneDao sceneDao) {
		this.sceneDao = sceneDao;
	}

	/**
	 * @return the processDao
	 */
	public ProcessDao getProcessDao() {
		return processDao;
	}

	/**
	 * @param processDao the processDao to set
	 */
	public void setProcessDao(ProcessDao processDao) {
		this.processDao = processDao;
	}

}
