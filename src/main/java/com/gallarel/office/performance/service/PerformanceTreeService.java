package com.gallarel.office.performance.service;

import commonj.sdo.DataObject;

import java.util.List;

public interface PerformanceTreeService {

    public DataObject getListById(String uuid);

	public List<DataObject> getAllList();

	public void update(DataObject object);

	public void delete(String uuid);

	public List<DataObject> getAuthCodesByParentId(String parentId);

	/**
	 * 验证ID 是否唯一
	 * @param codeBean
	 * @return
	 */
	public boolean validateId(DataObject codeBean);
	/**
	 * 修改名称和备注
	 * @param codeBean
	 */
	public void updateCode(DataObject codeBean);
	/**
	 * 保存
	 * @param codeBean
	 * @return
	 */
	public String addCode(DataObject codeBean);
	/**
	 * 删除
	 * @param uuid
	 */
	public void deleteByUuid(String uuid);
	/**
	 * 根据parentId 得到下属列表
	 * @param parentId
	 * @return
	 */
	public List<DataObject> getCodesByParentId(String parentId);
	/**
	 * 获取节点信息
	 * @param uuid
	 * @return
	 */
	public  DataObject getCodeById(String uuid);
	/**
	 * 上移节点
	 * @param entityId
	 * @param preEntityId
	 * @return
	 */
	public boolean moveUpNodeById(String entityId, String preEntityId);
	/**
	 * 下移节点
	 * @param entityId
	 * @param afterEntityId 
	 * @return
	 */
	public boolean moveDownNodeById(String entityId, String afterEntityId);

}
