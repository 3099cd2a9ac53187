/*
 * Reads and writes catalogue tree nodes (UtilizationTree and PerformanceQueryBo) through HQL and
 * the Hibernate session from BaseDao, and filters child nodes by the current user's access. update
 * and deleteCodeById remove a node's Auth rows, keyed by queryId, before touching the node. Both
 * child-listing methods keep every node whose type is not 2, and they pass a type-2 node only when
 * getAuth finds the user in a scope string. getAuth matches user, department, role and position
 * tokens through hasToken, which requires each token to stand alone between non-id characters.
 */
package com.gallarel.office.performance.foundation;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("PerformanceTreeDao")
public class PerformanceTreeDao extends BaseDao {

	/**
	 * The Auth rows keyed by the object's uuid are deleted before the object itself is updated.
	 * With no session, nothing is deleted or updated. Exceptions are printed and rethrown.
	 */
	public void update(DataObject obj) {
		Session session = getSession();
		String uuid = obj.getString("uuid");
		String deletehql = "delete from Auth where queryId=?";
		try {
			if (session == null) {
				System.out.println("session为空");
			} else {
				List params = new ArrayList();
				params.add(uuid);
				// The Auth delete runs inside the same try as the update, so a failure there stops
				// the node update and is rethrown.
				updateHql(deletehql, params);
				session.update(obj);
			}
		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Only the tree row is removed here. Unlike deleteCodeById, this leaves any Auth rows whose
	 * queryId is this uuid.
	 */
	public void delete(String uuid) {
		String hql = "delete from UtilizationTree where uuid=?";
		List params = new ArrayList();
		params.add(uuid);
		updateHql(hql, params);
	}

	/**
	 * Loads the same PerformanceQueryBo as getCodeById, but any exception from the load propagates
	 * instead of becoming null.
	 */
	public DataObject getListById(String uuid) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject node = null;
		node = dataService.load("comprehensive.performance.PerformanceQueryBo", uuid);
		return node;
	}

	public List<DataObject> getAllList() {
		String hql = "from UtilizationTree";
		return queryListHql(hql, null);
	}

	public List<DataObject> getSubCatalogListByParentUuid(String uuid) {
		String hql = "from UtilizationTree where parentId = ? order by index";
		List params = new ArrayList();
		params.add(0, uuid);
		return queryListHql(hql, params);
	}

	public void addCode(DataObject dataObject) {
		Session session = getSession();
		try {
			// A failed save is printed and not rethrown, so the caller gets no sign of it.
			session.save(dataObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateBatch(DataObject list) {
		Session session = getSession();
		try {
			session.update(list);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteCodeById(String uuid) {
		String hql = "delete from UtilizationTree where uuid=?";
		String deletehql = "delete from Auth where queryId=?";
		List params = new ArrayList();
		params.add(uuid);
		// The one-element params list is used by both statements, and the Auth rows go before the
		// tree row.
		updateHql(deletehql, params);
		updateHql(hql, params);
	}

	public DataObject getCodeById(String uuid) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject node = null;
		try {
			node = dataService.load("comprehensive.performance.PerformanceQueryBo", uuid);
		} catch (Exception e) {
			// Any load failure is printed and null is returned, so callers must check for null.
			e.printStackTrace();
		}
		return node;
	}

	public List<DataObject> getCodesByParentId(String parentId) {
		MFUser curUser = MFormContext.getUser(); 
		List<DataObject> dataList = new ArrayList<DataObject>();
		String hql = "from comprehensive.performance.PerformanceQueryBo where parentId=? "
				+ " order by index";
		String data_hql = "from comprehensive.performance.PerformanceBO where type='1'";
		List<DataObject> perList = queryListHql(data_hql.toString(), null);
		List param = new ArrayList();
		param.add(0, parentId);
		List<DataObject> codes = queryListHql(hql.toString(), param);
		// All type-'1' PerformanceBO rows are loaded once and scanned for each type-2 child. The
		// child is kept when any row with catalogueId equal to the child's uuid has a scopeVal
		// that getAuth accepts, so one granting row is enough even if others deny.
		for (Iterator iterator = codes.iterator(); iterator.hasNext();) {
			DataObject obj = (DataObject) iterator.next();
			if(2==obj.getInt("type")){
				//查询权限
				boolean sign = false;
				for (Iterator iterator2 = perList.iterator(); iterator2.hasNext();) {
					DataObject obj_per = (DataObject) iterator2.next();
					if(obj.getString("uuid").equals(obj_per.getString("catalogueId"))){
						//校验权限
						boolean auth = getAuth(curUser, obj_per.getString("scopeVal"));
						if(auth){
							sign = true;
						}
					}
				}
				if(sign){
					dataList.add(obj);
				}
			}else{
				dataList.add(obj);
			}
		}
		
		return dataList;
	}
	
	public List<DataObject> getAuthCodesByParentId(String parentId) {
		MFUser curUser = MFormContext.getUser(); 
		List<DataObject> dataList = new ArrayList<DataObject>();
		String hql = "from comprehensive.performance.PerformanceQueryBo where parentId=? "
				+ " order by index";
		List param = new ArrayList();
		param.add(0, parentId);
		List<DataObject> codes = queryListHql(hql.toString(), param);
		for (Iterator iterator = codes.iterator(); iterator.hasNext();) {
			DataObject obj = (DataObject) iterator.next();
			if(2==obj.getInt("type")){
				//查询权限
				boolean sign = false;
				//校验权限
				boolean auth = getAuth(curUser, obj.getString("scopeVal"));
				if(auth){
					sign = true;
				}
				if(sign){
					dataList.add(obj);
				}
			}else{
				dataList.add(obj);
			}
		}
		
		return dataList;
	}

	/**
	 * Finds other PerformanceQueryBo rows whose name equals this object's "id" value. Type 4
	 * limits the search to the same parentId, and a non-blank uuid leaves the object itself out
	 * through uuid!=?, so an empty list means the name is free in that scope.
	 */
	public List getCodeByIdAndTId(DataObject utilizationTree) {
		String id = utilizationTree.getString("id");
		String uuid = utilizationTree.getString("uuid");
		int type = utilizationTree.getInt("type");
		String hql = null;
		DataService ds = CommonServiceHelper.getService("DataService");
		Object[] params = new Object[2];
		if (4 == type) {
			String parentUUID = utilizationTree.getString("parentId");
			if (uuid == null || uuid.trim().length() <= 0) {
				params = new Object[] { parentUUID, id, null };
				hql = "from comprehensive.performance.PerformanceQueryBo where parentId = ? and name=? "
						;
			} else {
				params = new Object[] { parentUUID, id, uuid, null };
				hql = "from comprehensive.performance.PerformanceQueryBo where parentId = ? and name=?  and uuid!=? "
						;
			}
		} else {
			if (uuid == null || uuid.trim().length() <= 0) {
				params = new Object[] { id, null };
				hql = "from comprehensive.performance.PerformanceQueryBo where name=?";
			} else {
				params = new Object[] { id, uuid, null };
				hql = "from comprehensive.performance.PerformanceQueryBo mc where name=?  and uuid!= ? ";

			}
		}
		return ds.queryList(hql, params);
	}
	
	/**
	 * A null or blank scope string grants nothing. Otherwise the checks run in the order user,
	 * each department, each role, each position, and the first matching token returns true. Tokens
	 * take the form id:kind, where kind 1 is a user, 2 a department, 3 a role and 4 a position
	 * written as limitDepId,roleId. Example: the scope "d5:2;u9:1" admits user u9 at the first
	 * step, and any user whose departments include d5.
	 */
	public boolean getAuth(MFUser curUser, String str) throws MFFoundationException {
		if (str != null && str.trim().length()>0) {
			// 判断权限
			String userId = curUser.getUserId();
			List<String> depId = curUser.getTotalDepIds();
			List<String> roleId = curUser.getTotalRoleIds();
			List position = curUser.getPositions();
			
			List totalRoleIds = new ArrayList();
			boolean sign = false;
			String parentId = curUser.getOrgId();
			totalRoleIds.addAll(roleId);
			//person
			if (hasToken(str, userId + ":1")) {
				sign = true;
				return sign;
			}
			//dep true
			for (int i = 0; i < depId.size(); i++) {
				String depid = depId.get(i);
				if (hasToken(str, depid + ":2")) {
					sign = true;
					break;
				}
			}
			if (sign) {
				return true;
			}
			
			sign = false;
			//role true
			for (int i = 0; i < totalRoleIds.size(); i++) {
				String roleId1 = (String) totalRoleIds.get(i);
				if (hasToken(str, roleId1 + ":3")) {
					sign = true;
					break;
				}
			}
			
			if (sign) {
				return true;
			}
			
			sign = false;
			//position 组合 true
			StringBuffer positionCriteria = new StringBuffer();
			for (int i = 0; i < position.size(); i++) {
				MFRole postion1 = (MFRole)position.get(i);
				positionCriteria.setLength(0);
				// Each position gives a token such as D1,R2:4, and setLength(0) keeps the previous
				// position's text out of the next token.
				positionCriteria.append(postion1.getLimitDepId() + "," + postion1.getRoleId() + ":4");
				if (positionCriteria.length() > 0) {
					if (hasToken(str, positionCriteria.toString())) {
						sign = true;
						break;
					}
				}
			}
			
			if (sign) {
				return true;
			}
			
			return false;
		}
		return false;
	}
	
	/**
	 * Returns true at the first occurrence of token that is bounded on both sides by a string edge
	 * or a non-id character. Example: token 12:1 in "312:1" is found at index 1 but follows '3',
	 * so the search resumes at 2 and ends false. In "3,12:1" it is true, and in "12:10" it fails
	 * because '0' follows.
	 */
	private static boolean hasToken(String str, String token) {
		int from = 0;
		int at;
		while ((at = str.indexOf(token, from)) >= 0) {
			int end = at + token.length();
			if ((at == 0 || !isIdChar(str.charAt(at - 1)))
					&& (end == str.length() || !isIdChar(str.charAt(end)))) {
				return true;
			}
			// Resuming one past the hit rather than past its end lets overlapping occurrences
			// still be tried.
			from = at + 1;
		}
		return false;
	}

	private static boolean isIdChar(char c) {
		// Character.isLetterOrDigit also counts non-ASCII letters and digits as id characters.
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

	/**
	 * Finds the department whose sequenceId is orgId and, if one exists, appends an OR (depId=...)
	 * clause for it. It then recurses with that department's parentId as the next sequenceId,
	 * stopping when the parent is null or "org" or no department is found. Example: A under B
	 * under org appends clauses for A and then B, and each level returns the whole shared buffer.
	 */
	private static String getAllParentOrgId(String orgId, StringBuffer str) {
		String hql = "from foundation.org.Department where sequenceId='" + orgId + "'";
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject department = (DataObject) dataService.queryObject(hql, null);
		if (department != null) {
			str.append(" OR (depId='" + orgId + "') ");
			String parentId = department.getString("parentId");
			if (parentId != null && !parentId.equals("org")) {
				getAllParentOrgId(parentId, str);
			}
		}
		return str.toString();
	}
}
