/*
 * Reads the department tree and the users attached to a department or a role through the shared
 * DataService. Query strings are built by concatenation, with single quotes doubled so each value
 * stays inside its literal. Child departments are found by loading one department by uuid and
 * matching other rows' parentId against its sequenceId. User lookups read membership rows first
 * (UserInOrg or UserHasRole) and then the User table; the role lookup returns a single-quoted,
 * JSON-like text array.
 */
package com.gallarel.office.common.foundation;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.flow.model.Department;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 选择人员对应的dao
 *
 */
@Repository
public class  UserSelectDao extends BaseDao {

	// 按 depIndex 升序比较的比较器  
    class ASCComparator implements Comparator<Department> {  

        /**
         * Orders departments by depIndex ascending; for example indexes 3 and 5 give -1, so the
         * department with 3 comes first.
         */
        @Override  
        public int compare(Department cata1, Department cata2) {  

            // 返回值为int类型，大于0表示正序，小于0表示逆序  
        	int index1=cata1.getDepIndex();
        	int index2=cata2.getDepIndex();
            if (index1>index2) {  
                return 1;  
            }  
            if (index1<index2) {  
                return -1;  
            }  

            return 0;  
        }  
    }
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted query literal, for example
	 * O'Neil becomes O''Neil; null stays null.
	 */
	private static String escapeLiteral(Object value) {
		return value == null ? null : String.valueOf(value).replace("'", "''");
	}

	public Department getCatalogByUuid(String uuid){
		Department catalogNode = null;
		catalogNode = (Department) getSession().load(Department.class,uuid); 
		return catalogNode;
	}
	/**
	 * 获得子目录树
	 * @param uuid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Department> getSubCatalog(String uuid) {
		DataService dataService = CommonServiceHelper.getService("DataService");
		Department catalogInfo = getCatalogByUuid(uuid);
		// Children are rows whose parentId equals the parent's sequenceId, not its uuid, and
		// deleted rows are left out.
		StringBuilder hql = new StringBuilder("FROM Department WHERE isDeleted=0 ")
				.append("AND parentId='").append(escapeLiteral(catalogInfo.getSequenceId())).append("' ")
				.append("ORDER BY depIndex");
		
		List<Department> rawList=dataService.queryList(hql.toString(), null);
		List<Department> catalogList = new ArrayList<Department>();
		Iterator iter = rawList.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			// Null rows from the query are dropped before the cast.
			if(obj!=null)
				catalogList.add((Department)obj);
		}
		 if(catalogList!=null&&catalogList.size()>1){
		    	 
		    	 // Sorts again in memory by depIndex; lists of zero or one element are left as
		    	 // they are.
		    	 Collections.sort(catalogList, new ASCComparator());
		     }  
		return catalogList;
	}
	
	/**
	 * 根据机构Id获取该机构下的人员信息
	 * 
	 * @param entityId
	 * @return List<DataObject>
	 */
	@SuppressWarnings("unchecked")
	public List<DataObject> getUserDataListByEntityId(String entityId) {

		if (entityId != null && entityId.trim().length() > 0) {
			DataService dataService = CommonServiceHelper
					.getService("DataService");
			// First step: the membership rows tying users to this department; only their userId is
			// used.
			List<DataObject> dataList = dataService.queryList(
					"from foundation.org.UserInOrg where depId='" + entityId.replace("'", "''")
							+ "'", null);
			if (dataList != null && dataList.size() > 0) {
				StringBuffer sb = new StringBuffer();

				if (dataList != null && dataList.size() > 0) {
					// Builds an IN list such as ('u1','u2') from the membership userIds, adding a
					// comma after every entry that is not equal to the last row.
					sb.append("(");
					for (DataObject data : dataList) {
						sb.append("'");
						sb.append(escapeLiteral(data.getString("userId")));
						sb.append("'");
						if (!data.equals(dataList.get(dataList.size() - 1)))// 不为最后一条，多一个","
						{
							sb.append(",");
						}
					}
					sb.append(")");

					List<DataObject> userList = dataService.queryList("from foundation.org.User where userId in "
							+ sb.toString(), null);
					// An empty user result becomes null, the same value returned for a blank id or
					// a department with no members.
					if(userList!=null&&userList.size()>0)
						return userList;
					else
						return null;
				}
			}
		}

		return null;
	}


	/**
	 * 根据角色获取用户列表
	 * @param sequenceId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String getUserInfoByRoleId(String sequenceId) {
		DataService dataService = CommonServiceHelper.getService("DataService");
		if (sequenceId != null && sequenceId.trim().length() > 0) {
			String hql = "from foundation.org.User where userId in (select userId from foundation.org.UserHasRole where roleId='"
					+ sequenceId.replace("'", "''") + "')";
			List<DataObject> userList = dataService.queryList(hql, null);
			StringBuffer sb = new StringBuffer();
			if (userList != null && userList.size() > 0) {
				sb.append("[");
				for (DataObject user : userList) {
					// Each user becomes {'userName':'…','userId':'…'}, so two users read
					// [{'userName':'A','userId':'a'},{'userName':'B','userId':'b'}].
					sb.append("{'userName':'" + user.getString("userName"));
					sb.append("','userId':'" + user.getString("userId"));
					sb.append("'}");
					// The separator is skipped for any entry whose userId matches the last user's
					// userId.
					if (!user.getString("userId").equals(
							userList.get(userList.size() - 1).getString(
									"userId")))//不为最后一条，多一个","
					{
						sb.append(",");
					}
				}
				sb.append("]");
				return sb.toString();
			}
		}
		// Blank role ids and roles with no users both yield an empty string, not an empty array.
		return "";
	}
}
