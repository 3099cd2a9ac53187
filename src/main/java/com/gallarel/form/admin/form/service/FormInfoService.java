/*
 * Declares the service for form versions and their links to catalogs and entities. It covers
 * looking up and copying FormInfo versions, the operator and version number of a version, saving,
 * publishing and deleting versions with their FormModel, and reading or synchronising entity
 * definitions and properties. Several methods take an HttpSession or a userId alongside the data
 * they act on.
 */
package com.gallarel.form.admin.form.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.model.form.FormModel;

import java.util.List;

import javax.servlet.http.HttpSession;

public interface FormInfoService {
	public FormInfo getFormInfoByUuid(String uuid);
	
	/**
	 * 根据 表单版本 UUID 修改 操作人
	 * @param formUuid
	 * @param userId
	 */
	public void updateFormOperator(String formUuid,String userId);
	/**
	 * 根据 表单版本 UUID 获取 操作人
	 * @param formUuid
	 * @return
	 */
	public String getFormOperatorByFUuid(String formUuid);
	
	/**
	 * 获得版本号
	 * @param uuid
	 * @return
	 */
	public int getVersionNumber(String uuid);
	
	/**
	 * 复制表单模板1个版本
	 * @return
	 */
	public String copyFormVersion(FormInfo formInfo,String newFormTmplUuid,HttpSession session);

	/**
	 * The node is chosen by id together with an int type code and a formExtensions string, and the
	 * result is a catalog entry, not a FormInfo.
	 */
	public CatalogInfo getFormNodeByIdAndType(String nodeId, int type, String formExtensions);

	public FormInfo getFormByNodeUuidAndVersionNum(String formUuid, int version);

	/**
	 * publishFormVersion and saveFormVersion have the same signature: a FormModel plus the form
	 * given as the String fi.
	 */
	public void publishFormVersion(FormModel fm, String fi);

	public void saveFormVersion(FormModel fm, String fi);
	/**
	 * 添加新的表单版本
	 * @param fi
	 */
	public void addFormVersion(FormInfo fi, HttpSession session,String fattr);

	public void updateFormState(FormInfo fi);
	
	/**
	 * Content is passed here as a String, while FormContentService stores content as a byte array.
	 */
	public void updateFormStateAndFormModel(FormInfo fi, FormModel formModel,String content);

	public List<FormInfo> getSortVersionList(String nodeUuid, String userId);
	
	public List<FormInfo> getVersionListByNodeUuid(String id);
	public void saveFormVersionList(String uuid,List<FormInfo> list) ;

	public void deleteFormVersionByUuid(String uuid);

	public FormModel getFormModelByFormTmplId(String formTmplId,String formUuid);

	public void detach(FormInfo info);

	/**
	 * 通过表单模板节点的UUID获取表单实例的当前版本的UUID
	 * @param uuid
	 * @return
	 */
	String getFormInfoUuidByNodeUuid(String uuid);

	public CatalogInfo getFormCatalogInfoByFdid(String FdId);

	/**
	 * The condition arrives as a StringBuffer, a mutable builder, rather than a fixed String.
	 */
	public List<EntityProperty> getEntityPropertys(StringBuffer conditionHql);

	public List<EntityInfo> getEntityInfos(StringBuffer conditionHql);

	public CatalogInfo getParent(String parentPath);

	public String synAddEntityObject(EntityInfo entityInfo, CatalogInfo ci,String userId);

	public CatalogInfo getCatalog(String entityId, String packagePath);

	public EntityInfo getEntityInfo(String moduleId,String id);
	/**
	 * silentSynch is an int, not a boolean, and is passed with the userId for the properties saved
	 * under moduleId.
	 */
	public void saveProperties(String moduleId,  List<EntityProperty> properties,int silentSynch,String userId);

	public Integer getStoreTypeByUuid(String uuid);
}
