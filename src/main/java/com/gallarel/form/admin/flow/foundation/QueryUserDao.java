/*
 * Builds user lists for the user picker from the organisation model via DataService. It covers all
 * users, users of one department through UserInOrg memberships, and users whose name or id
 * contains a fragment. The two string methods render single-quoted arrays such as
 * [{'userId':'u1',...,'type':'1'}] and return "" when nothing is found. The other two return
 * DataObject lists, or null when nothing is found. HQL values are quote-doubled by escapeHql, and
 * user and logon names are escaped by escapeJs.
 */
package com.gallarel.form.admin.flow.foundation;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class QueryUserDao {
	/**
	 * @description 获得所有的人员
	 * @return
	 */
	public String getAllUserDataList(){
		DataService dataService = (DataService)CommonServiceHelper.getService("DataService");
		
		// No isDeleted filter is applied here, so deleted users are listed too.
		List<DataObject> dataList = dataService.queryList("from foundation.org.User",null);
		
		StringBuffer str = new StringBuffer();
		
		// A null or empty result returns "" rather than [].
		if(dataList != null && dataList.size() > 0){
			str.append("[");
			for(DataObject data : dataList){
				// The last user (compared by equals) closes without a trailing comma, e.g. two
				// users give [{...},{...}].
				if(data.equals(dataList.get(dataList.size()-1))){
					str.append("{'userId':'"+data.getString("userId"));
					str.append("',");
					str.append("'userName':'"+escapeJs(data.getString("userName")));
					str.append("',");
					str.append("'logonName':'"+escapeJs(data.getString("logonName")));
					str.append("','type':'"+"1");
					str.append("'}");
				}else{
					str.append("{'userId':'"+data.getString("userId"));
					str.append("',");
					str.append("'userName':'"+escapeJs(data.getString("userName")));
					str.append("',");
					str.append("'logonName':'"+escapeJs(data.getString("logonName")));
					str.append("','type':'"+"1");
					str.append("'},");
				}
			}
			str.append("]");
			return str.toString();
		}
		return "";
	}
	
	/**
	 * @description 根据分支所在部门的UUID获得部门下所有人员的信息
	 * @return
	 */
	public String getUserDataLIstBySeqId(String sequenceId){
		DataService dataService = (DataService)CommonServiceHelper.getService("DataService");
		
		// Memberships are ordered by userIndex, and that order becomes the output order.
		List<DataObject> dataList = dataService.queryList("from foundation.org.UserInOrg where depId='" + escapeHql(sequenceId) + "' order by userIndex",null);
		
		List<DataObject> userList = new ArrayList<DataObject>();
		
		if(dataList != null && dataList.size() > 0){
			
			for(DataObject data : dataList){
				
				// For each membership the full list of non-deleted users is queried again and
				// scanned for a matching userId, so n memberships cost n+1 queries. Users that are
				// deleted or missing are left out, and a user listed twice in the department
				// appears twice.
				List<DataObject> userListOne =  dataService.queryList("from foundation.org.User where isDeleted='0'",null);
				for(DataObject data2 : userListOne){
					if(data.getString("userId").equals(data2.getString("userId"))){
						userList.add(data2);
					}
				}
			}
			
			if(userList != null && userList.size() > 0){
				StringBuffer str = new StringBuffer();
				
				if(userList != null && userList.size() > 0){
					str.append("[");
					for(DataObject data : userList){
						
						if(data.equals(userList.get(userList.size()-1))){
							str.append("{'userId':'"+data.getString("userId"));
							str.append("',");
							str.append("'userName':'"+escapeJs(data.getString("userName")));
							str.append("',");
							str.append("'logonName':'"+escapeJs(data.getString("logonName")));
							// A null or empty userNo is replaced so the literal shows '' rather
							// than the text null.
							String userNo = data.getString("userNo");
							if (userNo == null || userNo.length() == 0) {
								userNo = "";
							}
							str.append("','userNo':'"+userNo);
							str.append("','type':'"+"1");
							str.append("'}");
						}else{
							str.append("{'userId':'"+data.getString("userId"));
							str.append("',");
							str.append("'userName':'"+escapeJs(data.getString("userName")));
							str.append("',");
							str.append("'logonName':'"+escapeJs(data.getString("logonName")));
							String userNo = data.getString("userNo");
							if (userNo == null || userNo.length() == 0) {
								userNo = "";
							}
							str.append("','userNo':'"+userNo);
							str.append("','type':'"+"1");
							str.append("'},");
						}
					}
					str.append("]");
					return str.toString();
				}
			}
			
			// Memberships that match no non-deleted user also give "".
			return "";
		}
		return "";
	}

	/**
	 * @description 根据几个关联节点获得人员信息
	 * @return
	 */
	public List<DataObject> getUserDataListByEntityId(String entityId) {
		// A null or blank entityId returns null without querying.
		if (entityId != null && entityId.trim().length() > 0) {
			DataService dataService = (DataService) CommonServiceHelper
					.getService("DataService");

			List<DataObject> dataList = dataService
					.queryList("from foundation.org.UserInOrg where depId='"+escapeHql(entityId)+"'", null);

			if (dataList != null && dataList.size() > 0) {
				StringBuffer str = new StringBuffer();

				if (dataList != null && dataList.size() > 0) {
					// Builds an IN list and appends the deleted filter after it, giving e.g. from
					// foundation.org.User where userId in ('u1','u2') and isDeleted = 0.
					str.append("(");

					for (DataObject data : dataList) {
						str.append("'");
						str.append(escapeHql(data.getString("userId")));
						str.append("'");
						if (!data.equals(dataList.get(dataList.size() - 1))) {
							str.append(",");
						}
					}
					str.append(")");
					str.append(" and isDeleted = 0");

					List<DataObject> userList = dataService
							.queryList(
									"from foundation.org.User where userId in "
											+ str.toString(), null);

					if (userList != null && userList.size() > 0) {
						return userList;
					}
					// When no non-deleted user matches, the result is null, not an empty list.
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * 根据条件查询用户信息
	 * @return
	 */
	public List<DataObject> getUserInfoByCondition(String conditionType,String condition) {
		String str = "from foundation.org.User";
		DataService dataService = (DataService) CommonServiceHelper.getService("DataService");
		
		// Type 1 searches userName and type 0 searches userId, each as a contains match; any other
		// type lists all users. Only quotes are escaped, so % and _ in the condition still act as
		// LIKE wildcards.
		if ("1".equals(conditionType)) {
			str = str + " where userName like'%" + escapeHql(condition) + "%'";
		} else if ("0".equals(conditionType)) {
			str = str + " where userId like'%" + escapeHql(condition) + "%'";
		}
		List<DataObject> dataList = dataService.queryList(str, null);
		if (dataList != null && dataList.size() > 0) {
			return dataList;
		}
		// No rows gives null, so callers must handle null rather than an empty list.
		return null;
	}

	/**
	 * 转义HQL字符串常量中的单引号
	 */
	private String escapeHql(String value) {
		// For example, O'Neil becomes O''Neil; null returns null.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * 转义单引号字符串常量中的反斜杠和单引号
	 */
	private String escapeJs(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again. For example, it's becomes it\'s and a\b becomes a\\b.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
}
