package com.gallarel.form.admin.catalog.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;

import java.util.List;
import java.util.Map;

/**
 * Catalog tree operations; where a tenantId argument is taken, the lookup is scoped to that
 * tenant.
 */
public interface CatalogService {

	public CatalogInfo getEntityNodeByFullPath(String tenantId,String fullPath);

	public CatalogInfo getComponentByDid(String tenantId,int did,String nodeUuid);

	public String getBOFullName(String tenantId,String entityUUID);
	
	/**
	 * Takes catalogInfo, tenantId and accountId like synAddScene, but needs no execution service
	 * and declares no checked exception.
	 */
	public EntityInfo synUpdateScene(com.gallarel.form.admin.catalog.model.CatalogInfo catalogInfo,String tenantId,String accountId);
	
	/**
	 * 通过组件id获取路径默认返回类名
	 * @param tenantId
	 * @param compId
	 * @param type 3 实体，4 逻辑
	 * @return
	 */
	public String getFullPathByCompId(String tenantId,int compId,String type);
	
	public String getNodeFullPath(String tenantId,String catalogUuid);

	/**
	 * Declares throws Exception, so every caller must handle or pass on failure; the update
	 * variant does not.
	 */
	public EntityInfo synAddScene(CatalogInfo node,
			String tenantId,
			String accountId,
			MFExecutionService executionService) throws Exception;

	public void synAddLogicService(LogicInfo logicInfo,
			CatalogInfo catalogNode,
			String tenantId);

	public void synUpdateEntityComponent(CatalogInfo catalogNode,
			EntityInfo entityInfo);

	/**
	 * 通过目录id，判断是否存在相同目录组件id
	 * @param catalogInfo
	 * @return
	 */
	public boolean validateIdIsRepeat(CatalogInfo catalogInfo);

	/**
	 * 通过目录name，判断是否存在相同目录组件name
	 * @param catalogInfo
	 * @return
	 */
	public boolean validateNameIsRepeat(CatalogInfo catalogInfo);
	
	/**
	 * 获取顶层结点信息
	 * @param tenantId
	 * @param type 1 表单 2 工作流 3应用实体
	 * @return
	 */
	public List<CatalogInfo> getModuleNodes(String tenantId,int type);

	/**
	 * 通过目录缓存获取所有目录组件信息
	 * @param tenantId
	 * @param type
	 * @return
	 */
	public List<CatalogInfo> getComponentList(String tenantId,int type);

	/**
	 * 添加组件信息
	 * @param catalogInfo
	 * @param tenantId
	 */
	public void addComponent(CatalogInfo catalogInfo,String tenantId);

	/**
	 * 上移结点
	 * @param tenantId
	 * @param compUuid
	 * @return
	 */
	public Boolean moveUpNodeById(String tenantId,String compUuid);

	/**
	 * 向下移动
	 * @param tenantId
	 * @param compUuid
	 * @return
	 */
	public Boolean moveDownNodeById(String tenantId,String compUuid);


	/**
	 * addCatalog, updateCatalog and deleteCatalog take no tenant id; deletion, like
	 * getCatalogByUuid, identifies the node by its uuid alone.
	 */
	public void addCatalog(CatalogInfo catalog);

	public void updateCatalog(CatalogInfo catalog);

	public void deleteCatalog(String catalogUuid);

	public List<CatalogInfo> getSubCatalogByUuid(String tenantId, int type,
			boolean isDev,String compId);

	/**
	 * Same lookup as the overload above, without the compId argument.
	 */
	public List<CatalogInfo> getSubCatalogByUuid(String tenantId, int type,
			boolean isDev);

	public CatalogInfo getCatalogByUuid(String catalogUuid);

	public void synAddEntityObject(EntityInfo entityObject,
			CatalogInfo catalogNode, String tenantId);
	
	/**
	 * compId is a String here, while other methods take it as an int.
	 */
	public void deleteSynFlow(String compId,String tenantId, MFExecutionService executionService);
	
	/**
	 * Flow versions of the id and name repeat checks; unlike validateIdIsRepeat they also need the
	 * execution service.
	 */
	public boolean validateSynFlowIdIsRepeat(CatalogInfo catalogInfo,MFExecutionService executionService);
	
	public boolean validateSynFlowNameIsRepeat(CatalogInfo catalogInfo,MFExecutionService executionService);
	/**
	 * 更新修改日志
	 * @param tenantId
	 */
	public void recordChanges(String tenantId);

	/**
	 * 删除目录对应的catalogAuth数据
	 * @param catalogUuid
	 */
	public void deleteOldCatalogAuth(String catalogUuid);

	/**
	 * 保存catalogAuth数据
	 * @param authList
	 */
	public void saveCatalogAuth(List<CatalogAuth> authList);
	/**
	 * 通过catalogUuid查询对应的catalogAuth List
	 * @param catalogUuid
	 * @return
	 */
	public List<CatalogAuth> getCatalogAuthListByCataId(String catalogUuid);

	/**
	 * compId is an int here but a String in getSubCatalogByUuid, so it must be converted when
	 * passed between them.
	 */
	public List<CatalogInfo> getSubCatalogListByParentUuid(String tenantId,
			boolean isDev, int compId);
	
	/**
	 * 通过条件获取所有自定义组件信息<br/>
	 * Map<String,Object>包含条件有：<br/>
	 * int type 自定组件类型type<br/>
	 * String name 查询组件名称<br/>
	 * int page 第几页 int rows 每页多少记录
	 *  
	 * @param dataMap  
	 * @return List<CatalogInfo>
	 */
	public List<CatalogInfo> getComponentByCondition(Map<String, Object> dataMap);

	/**
	 * 通过indexOfType和name获取组件的总数
	 * @param dataMap
	 * @return
	 */
	public int getComponentTotalNumber(Map<String, Object> dataMap);

	/**
	 * 获取节点全路径名称
	 * @param tenantId
	 * @param nodeUuid
	 * @return
	 */
	public String getNodeFullPathName(String tenantId,String nodeUuid);
}
