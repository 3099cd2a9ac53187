package com.gallarel.form.admin.code.service;

import com.gallarel.form.admin.code.action.form.CodeBean;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * 代码接口服务类
 */

public interface CodeService {
	
	/**
	 * 树节点验证通过Id
	 * @param codeBean
	 * @return boolean 判断true通过false不通过
	 */
	public boolean validateId(CodeBean codeBean);

	/**
	 * 检查节点名称是否重名
	 * @param codeBean
	 * @return boolean 判断true通过false不通过
	 */
	public boolean checkName(CodeBean codeBean);
	
	/**
	 * 树节点验证通过名称
	 * @param codeBean
	 * @return boolean 判断true通过false不通过
	 */
	public boolean validateName(CodeBean codeBean);
	
	/**
	 * 代码更新节点信息
	 * @param node
	 */
	public void updateCode(DataObject node);
	
	/**
	 * 添加节点
	 * @param node
	 */
	public String addCode(DataObject node);
	
	/**
	 * 根据UUID删除节点
	 * @param uuid
	 */
	public void deleteByUuid(String uuid);
	
	/**
	 * 根据父节点的Id取子节点列表集合，并排序
	 * @param parentId
	 * @return List
	 */
	public List getCodesByParentId(String parentId);
	
	/**
	 * 根据节点编号取节点
	 * @param uuid
	 * @return DataObject
	 */
	public DataObject getCodeById(String uuid);
	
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
