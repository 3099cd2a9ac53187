package com.gallarel.form.admin.scene.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.model.form.FormModel;

public interface SceneService {
	/**
	 * The implementation moves the first form info of the scene from state 0 to 1. Any other state
	 * is left as it is.
	 */
	public void publicScene(String mid);

	/**
	 * 获取流程模板的id
	 * sceneNode为场景的节点
	 * @param sceneNode
	 * @param service
	 * @return
	 * @throws Exception
	 */
	public String getProcessTmpl(CatalogInfo sceneNode, MFExecutionService service) throws Exception;

	/**
	 * 根据mid获取场景节点
	 * 
	 * @param mid
	 * @return
	 */
	public CatalogInfo getSceneNodeByMid(String mid, String tenantId);

	/**
	 * 根据实体全名获取场景中的实体信息
	 * @return
	 */
	public EntityInfo getEntityInfoInScene(String entityFullName);

	/**
	 * 获取表单节点版本列表中的第一个版本的uuid
	 * @param formNodeId
	 * @return
	 */
	public String getLastFormVersionUuid(String formNodeId, String tenantId);

	/**
	 * formId is the form node mid and parentId is the parent catalog uuid. Both are copied into a
	 * transient catalog node.
	 */
	public FormModel getFormModelInScene(String formId, String parentId);
}
