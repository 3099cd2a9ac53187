package com.gallarel.office.common.service;

import com.gallarel.app.api.Page;
import com.gallarel.form.admin.flow.model.Department;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * 选择人员接口
 *
 */
public interface UserSelectService {
	/**
	 * 查询用户信息 --independent
	 * 按条件查所有人员，带分页
	 * 
	 * @param start 从那条数据开始
	 * @param pageSize 每页数据
	 * @return Page
	 */
    public Page queryUserInfosByPage(String condition, String filterUser,int start,int pageSize);
    
	/**
	 * 查询用户信息
	 * @param filterUser 过滤条件
	 * @return Page
	 */
	public Page queryUserInfos(String condition, String filterUser);

    /**
     * 根据机构id查询该机构下的人员信息
     * 
     * @param entityId
     * @return String
     */
	public String getUserDataListBySeqId(String entityId);
	
	/**
	 * 查询所有的人员信息
	 * @return
	 */
	public String getAllUserDataList();
	
	/**
	 * 根据uuid获得目录信息
	 * @param uuid
	 * @return 
	 */
	public Department getCatalogByUuid(String uuid);
	
	/**
	 * 获得子节点目录
	 * @param sequenceId
	 * @param type
	 * @param root_code
	 * @return
	 */
	public List<Department> getSubCatalogByUuid(String sequenceId,int type,  String root_code);

	/**
	 * 获得子节点目录
	 * @param entityId
	 * @return
	 */
	public List<Department> getSubCatalog(String entityId);
	
	/**
	 * 获得某机构中的人员信息
	 * @param entityId
	 * @return
	 */
	public List<DataObject> getUserDataListByEntityId(String entityId);


	//根据角色获取用户列表
	public String getUserInfoByRoleId(String sequenceId);
}
