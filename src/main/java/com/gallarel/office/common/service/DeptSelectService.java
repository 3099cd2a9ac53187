package com.gallarel.office.common.service;

import com.gallarel.app.api.Page;

/**
 * 选择机构接口
 *
 */
public interface DeptSelectService {
    /**
     * 查询机构，带分页效果
     * @param condition 查询类型（0按编号，1按名称）
     * @param filterUser 查询过滤条件
     * @param start 从那条数据开始
     * @param pageSize 每页数据
     * @return Page
     */
    public Page queryDeptInfosByPage(String condition, String filterUser,int start,int pageSize);
    
	/**
	 * 查询机构，不带分页效果
	 * @param filterUser 过滤条件
	 * @return Page
	 */
	public Page queryDeptInfos(String condition, String filterUser);

}
