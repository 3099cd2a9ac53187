/*
 * Serves the user-selection screens: it searches users with or without paging, and lists all users
 * or a department's members as single-quoted, JSON-like text arrays. Department-tree,
 * department-member and role-member lookups are passed through to UserSelectDao. Searches build
 * query strings by concatenation, doubling single quotes in the filter text. The text lists are
 * built entry by entry, with a comma after each entry that is not equal to the last list element,
 * and an empty string stands for no results.
 */
package com.gallarel.office.common.service;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.flow.model.Department;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.common.foundation.UserSelectDao;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 选择人员service
 *
 */
@Service
@Transactional
public class UserSelectServiceImpl implements UserSelectService {
	/**
	 * Injected DAO that carries the department and role lookups; it can also be replaced through
	 * the setter.
	 */
	@Resource
	UserSelectDao userSelectDao;
	/**
	 * 查询用户信息 --independent
	 * 按条件查所有人员，不带分页
	 * 
	 * @param filterUser 查询的过滤条件
	 * @return Page
	 */
	@SuppressWarnings("unchecked")
	public Page queryUserInfos(String condition,String filterUser) {
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
	
		StringBuffer sb = new StringBuffer();
		sb.append("from foundation.org.User ");
		//type为0,按编号搜索；type为1,按姓名搜搜
		if(condition !=null && condition.trim().length() > 0 &&
				filterUser!=null && filterUser.trim().length() >0){
			if("0".equals(condition)){
				sb.append(" where userId like" + "'%" + filterUser.replace("'", "''") + "%'" + 
						" and isDeleted = 0");
			}else if("1".equals(condition)){
				sb.append(" where userName like" + "'%" + filterUser.replace("'", "''") + "%'" + 
						" and isDeleted = 0");
			}
		} else {
			sb.append(" where isDeleted = 0");
		}
		List allData = dataService.queryList(sb.toString(), null);
		
		// The whole result is wrapped as one page at offset 0, with its size passed for both
		// remaining arguments.
		Page userServicePage = new PageVO(allData, 0, allData.size(), allData.size());
		if (userServicePage != null) {
			return userServicePage;
		}
		
		return null;
	}

	/**
	 * 查询用户信息 --independent
	 * 按条件查所有人员，带分页
	 * 
	 * @param filterUser 查询的过滤条件
	 * @param start 从那条数据开始
	 * @param pageSize 每页数据
	 * @return Page
	 */
	@SuppressWarnings("unchecked")
	public Page queryUserInfosByPage(String condition,String filterUser, int start, int pageSize) {
		StringBuffer sb = new StringBuffer();
		sb.append("from foundation.org.User ");
		//type为0,按编号搜索；type为1,按姓名搜搜
		if(condition !=null && condition.trim().length() > 0 &&
				filterUser!=null && filterUser.trim().length() >0){
			if("0".equals(condition)){
				sb.append(" where userId like" + "'%" + filterUser.replace("'", "''") + "%'" + 
						" and isDeleted = 0");
			}else if("1".equals(condition)){
				sb.append(" where userName like" + "'%" + filterUser.replace("'", "''") + "%'" + 
						" and isDeleted = 0");
			}
		} else {
			sb.append(" where isDeleted = 0");
		}
		
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// The DataService returns one page starting at start with pageSize rows; neither user
		// search appends an order by, unlike the department searches.
		Page userInfoPage = dataService.queryPage(sb.toString(), null, start, pageSize);
		if (userInfoPage != null) {
			return userInfoPage;
		}
		
		return null;
	}

	/**
	 * 查询所有的人员信息
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String getAllUserDataList() {
		DataService dataService = CommonServiceHelper
				.getService("DataService");
		// Loads every user row, with no isDeleted filter.
		List<DataObject> dataList = dataService.queryList(
				"from foundation.org.User", null);
		
		StringBuffer sb = new StringBuffer();
		if (dataList != null && dataList.size() > 0) {
			sb.append("[");
			for (DataObject data : dataList) {
				// Both branches write the same fields and differ only in the trailing comma,
				// giving for example [{'userId':'u1','userName':'A','logonName':'a','type':'1'}];
				// type is always the text 1.
				if (!data.equals(dataList.get(dataList.size() - 1)))// 不为最后一条，多一个","
				{
					sb.append("{\'userId\':\'" + data.getString("userId"));
					sb.append("\',");
					sb.append("\'userName\':\'" + data.getString("userName"));
					sb.append("\',");
					sb.append("\'logonName\':\'" + data.getString("logonName"));
					sb.append("\',");
					sb.append("\'type\':\'" + "1");
					sb.append("\'},");
				} else {
					sb.append("{\'userId\':\'" + data.getString("userId"));
					sb.append("\',");
					sb.append("\'userName\':\'" + data.getString("userName"));
					sb.append("\',");
					sb.append("\'logonName\':\'" + data.getString("logonName"));
					sb.append("\',");
					sb.append("\'type\':\'" + "1");
					sb.append("\'}");
				}
			}
			sb.append("]");
			return sb.toString();
		}
		return "";
	}
	
	@SuppressWarnings("unchecked")
	public String getUserDataListBySeqId(String sequenceId) {
		DataService dataService = CommonServiceHelper
				.getService("DataService");
		String safeSequenceId = sequenceId == null ? null : sequenceId.replace("'", "''");
		// Membership rows of the department are read in userIndex order; a null id is concatenated
		// as the text null inside the quotes.
		List<DataObject> dataList = dataService.queryList(
				"from foundation.org.UserInOrg where depId='" + safeSequenceId
						+ "' order by userIndex", null);
		
		List<DataObject> userList = new ArrayList<DataObject>();
		if (dataList != null && dataList.size() > 0) {
			for (DataObject data : dataList) {
				// For each membership row the full list of non-deleted users is queried again and
				// the matching user is added. The output therefore follows userIndex order, and a
				// user listed twice in the department appears twice.
				List<DataObject> userListOne = dataService.queryList("from foundation.org.User"+" where isDeleted=\'0\'", null);
				for(DataObject user : userListOne){
					if(data.getString("userId").equals(user.getString("userId"))){
						userList.add(user);
					}
				}
			}
			
			if(userList !=null && userList.size()>0){
				StringBuffer sb1 = new StringBuffer();
			
				if(userList != null && userList.size() > 0){
					sb1.append("[");
					for(DataObject data : userList){
						if(!data.equals(userList.get(userList.size() - 1)))// 不为最后一条，多一个","
						{
							sb1.append("{\'userId\':\'" + data.getString("userId"));
							sb1.append("\',");
							sb1.append("\'userName\':\'" + data.getString("userName"));
							sb1.append("\',");
							sb1.append("\'logonName\':\'" + data.getString("logonName"));
							sb1.append("\',");
							
							// A null userNo would otherwise print as the text null; null and empty
							// both become ''.
							String userNo = data.getString("userNo");
							if(userNo == null || userNo.length()==0)
							{
								userNo = "";
							}
							
							sb1.append("\'userNo\':\'" + userNo);
							sb1.append("\',");
							sb1.append("\'type\':\'" + "1");
							sb1.append("\'},");
						} else {
							// The last entry has the same fields but no trailing comma, e.g.
							// {'userId':'u1','userName':'A','logonName':'a','userNo':'','type':'1'}.
							sb1.append("{\'userId\':\'" + data.getString("userId"));
							sb1.append("\',");
							sb1.append("\'userName\':\'" + data.getString("userName"));
							sb1.append("\',");
							sb1.append("\'logonName\':\'" + data.getString("logonName"));
							sb1.append("\',");
							
							String userNo = data.getString("userNo");
							if(userNo == null || userNo.length()==0)
							{
								userNo = "";
							}
							
							sb1.append("\'userNo\':\'" + userNo);
							sb1.append("\',");
							sb1.append("\'type\':\'" + "1");
							sb1.append("\'}");
						}
					}
					sb1.append("]");
					return sb1.toString();
				}
			}
			
		} 
		// A department with no membership rows, or whose members are all deleted, yields an empty
		// string.
		return "";
	}

	@Override
	public Department getCatalogByUuid(String uuid) {
		return userSelectDao.getCatalogByUuid(uuid);
	}

	@Override
	public List<Department> getSubCatalog(String entityId) {
		
		List<Department> depList = userSelectDao.getSubCatalog(entityId);
		// An empty child list is returned as null, so callers must check for null rather than for
		// emptiness.
		if(depList != null && depList.size()>0)
			return depList;
		else
			return null;
		
	}

	@Override
	public List<Department> getSubCatalogByUuid(String sequenceId,int type, String root_code) {
		
		// Only sequenceId is used, and it is passed to the DAO as the uuid of the parent
		// department; type and root_code have no effect.
		return userSelectDao.getSubCatalog(sequenceId);
	}

	/**
	 * 根据角色获取用户列表
	 * @param sequenceId
	 * @return
	 */
	@Override
	public String getUserInfoByRoleId(String sequenceId) {
		return userSelectDao.getUserInfoByRoleId(sequenceId);
	}
	
	/**
	 * 查询某机构下的所有人员
	 * @param entityId
	 * @return
	 */
	@Override
	public List<DataObject> getUserDataListByEntityId(String entityId){
		return userSelectDao.getUserDataListByEntityId(entityId);
	}


	public UserSelectDao getUserSelectDao() {
		return userSelectDao;
	}

	public void setUserSelectDao(UserSelectDao userSelectDao) {
		this.userSelectDao = userSelectDao;
	}

	
}
