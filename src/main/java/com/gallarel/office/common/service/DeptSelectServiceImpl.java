/*
 * Looks up non-deleted departments by exact depId (condition "0") or by a depName substring
 * (condition "1"), ordered by depIndex, and returns them as a Page. One method loads every match
 * and wraps the whole list as a single page. The other asks the DataService for one page from
 * start with pageSize rows.
 */
package com.gallarel.office.common.service;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 选择机构service
 *
 */
@Service
@Transactional
public class DeptSelectServiceImpl implements DeptSelectService {
	/**
	 * 查询机构信息
	 * 按条件查所有机构，不带分页
	 * 
	 * @param filterStr 查询的过滤条件
	 * @return Page
	 */
	@SuppressWarnings("unchecked")
	public Page queryDeptInfos(String condition,String filterStr) {
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
	
		StringBuffer sb = new StringBuffer();
		sb.append("from foundation.org.Department ");
		//condition为0,按编号搜索；condition为1,按名称搜索
		if(condition !=null && condition.trim().length() > 0 &&
				filterStr!=null && filterStr.trim().length() >0){
			if("0".equals(condition)){
				sb.append(" where depId =" + "'" + filterStr.replace("'", "''") + "'" + 
						" and isDeleted = 0");
			}else if("1".equals(condition)){
				sb.append(" where depName like" + "'%" + filterStr.replace("'", "''") + "%'" + 
						" and isDeleted = 0");
			}
		} else {
			sb.append(" where isDeleted = 0");
		}
		
		sb.append(" order by depIndex asc");
		List allData = dataService.queryList(sb.toString(), null);
		
		// The full result is wrapped as one page at offset 0, with the list size passed for both
		// remaining arguments.
		Page deptPage = new PageVO(allData, 0, allData.size(), allData.size());
		if (deptPage != null) {
			return deptPage;
		}
		
		return null;
	}

	/**
	 * 查询机构信息
	 * 按条件查所有机构，带分页
	 * 
	 * @param filterStr 查询的过滤条件
	 * @param start 从那条数据开始
	 * @param pageSize 每页数据
	 * @return Page
	 */
	@SuppressWarnings("unchecked")
	public Page queryDeptInfosByPage(String condition,String filterStr, int start, int pageSize) {
		StringBuffer sb = new StringBuffer();
		sb.append("from foundation.org.Department ");
		//condition为0,按编号搜索；condition为1,按名称搜索
		if(condition !=null && condition.trim().length() > 0 &&
				filterStr!=null && filterStr.trim().length() >0){
			if("0".equals(condition)){
				sb.append(" where depId =" + "'" + filterStr.replace("'", "''") + "'" + 
						" and isDeleted = 0");
			}else if("1".equals(condition)){
				sb.append(" where depName like" + "'%" + filterStr.replace("'", "''") + "%'" + 
						" and isDeleted = 0");
			}
		} else {
			sb.append(" where isDeleted = 0");
		}
		
		sb.append(" order by depIndex asc");
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// Paging is done by the DataService from start and pageSize; the query string is built the
		// same way as in queryDeptInfos.
		Page userInfoPage = dataService.queryPage(sb.toString(), null, start, pageSize);
		if (userInfoPage != null) {
			return userInfoPage;
		}
		
		return null;
	}
}
