/*
 * Stores UtilizationTree nodes through BaseDao's Hibernate helpers: creating, updating and
 * deleting them, listing children by parentId ordered by index, and checking for duplicate ids.
 * getAuthCodesByParentId narrows the children to those whose uuid appears as queryId in Auth rows
 * matching a condition. That condition comes from generateCriteria2, fed with the current
 * MFormContext user's ids. Most writes rethrow failures wrapped in RuntimeException, while
 * getCodeById prints the trace and still returns. saveSecInfoList and generateCriteria2 repeat the
 * code of the same methods in UtilizationDao.
 */
package com.gallarel.form.admin.custom.utilization.foundation;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.custom.utilization.model.UtiliAuth;
import com.gallarel.form.admin.custom.utilization.model.UtilizationTree;
import com.gallarel.form.api.MFormContext;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("UtilizationTreeDao")
public class UtilizationTreeDao extends BaseDao {
	/**
	 * Clears the Auth rows whose queryId is the node's uuid, then updates the node. No auth rows
	 * are rebuilt here. A null session raises IllegalStateException, which the catch wraps in
	 * RuntimeException.
	 */
	public void update(UtilizationTree utilizationTree) {
		Session session = getSession();
		String uuid = utilizationTree.getUuid();
		String deletehql = "delete from Auth where queryId=?";
		try {
			if (session == null) {
				throw new IllegalStateException("session为空");
			} else {
				List params = new ArrayList();
				params.add(uuid);
				updateHql(deletehql, params);
				session.update(utilizationTree);				
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes only the node itself. Its Auth rows and child nodes stay, unlike with
	 * deleteCodeById, which also clears Auth.
	 */
	public void delete(String uuid) {
		String hql = "delete from UtilizationTree where uuid=?";
		List params = new ArrayList();
		params.add(uuid);
		updateHql(hql, params);
	}

	/**
	 * session.load returns a proxy. A missing row fails on first property access, not here.
	 */
	public UtilizationTree getListById(String uuid) {
		UtilizationTree node = null;
		node = (UtilizationTree) getSession().load(UtilizationTree.class, uuid);
		return node;
	}

	@SuppressWarnings("unchecked")
	public List<UtilizationTree> getAllList() {
		String hql = "from UtilizationTree";
		return queryListHql(hql, null);
	}
	
	@SuppressWarnings("unchecked")
	public List<UtilizationTree> getSubCatalogListByParentUuid(String uuid) {
		String hql = "from UtilizationTree where parentId = ? order by index";
		List params = new ArrayList();
		params.add(0, uuid);
		return queryListHql(hql, params);
	}
	
	/**
	 * Failures reach the caller as RuntimeException.
	 */
	public void addCode(UtilizationTree dataObject) {
		Session session = this.getSession();
		try {
			session.save(dataObject);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public void updateBatch(UtilizationTree list) {
		Session session = this.getSession();
		try {
			session.update(list);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Auth rows go first, then the node. Both statements share the single uuid parameter.
	 */
	public void deleteCodeById(String uuid) {
		String hql = "delete from UtilizationTree where uuid=?";
		String deletehql = "delete from Auth where queryId=?";
		List params = new ArrayList();
		params.add(uuid);
		updateHql(deletehql, params);
		updateHql(hql, params);
	}
	
	/**
	 * Loads the node and sets formValue to the name of the type-14 CatalogInfo whose mid is the
	 * node's formId. Exceptions are printed, and the node is returned as far as it was filled.
	 */
	public UtilizationTree getCodeById(String uuid) {
		getSession();
		UtilizationTree node = null;
		try {
			node = (UtilizationTree) getSession().load(UtilizationTree.class, uuid);
			String hql = "from CatalogInfo where mid=? and type=?";
			List params=new ArrayList();
			params.add(0,node.getFormId());
			params.add(1, 14);
			CatalogInfo cata =  (CatalogInfo) queryHql(hql,params);
			if(cata != null){
				node.setFormValue(cata.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	
	/**
	 * Same query as getSubCatalogListByParentUuid.
	 */
	public List<UtilizationTree> getCodesByParentId(String parentId) {
		String hql = "from UtilizationTree where parentId=? order by index";
		List param = new ArrayList();
		param.add(0, parentId);
		return queryListHql(hql, param);
	}

	/**
	 * The generated condition is pasted into the subquery text; only parentId is bound. Example:
	 * user u1 with no departments, roles or positions yields "... uuid in (select queryId from
	 * Auth where  ( ( userId ='u1' AND type =1 )  ) ) order by index".
	 */
	public List<UtilizationTree> getAuthCodesByParentId(String parentId) {
		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> depId = curUser.getDepIds();
		List<String> roleId = curUser.getRoleIds();
		List<String> position = curUser.getPositions();
		String sql = generateCriteria2(userId, depId, roleId, position);
		String hql = "from UtilizationTree where parentId=? and uuid in (select queryId from Auth where "+ sql + ") order by index";
		List param = new ArrayList();
		param.add(0, parentId);
		return queryListHql(hql, param);
	}
	
	@SuppressWarnings("unchecked")
	public List getCodeByIdAndTId(UtilizationTree utilizationTree) {
		String id = utilizationTree.getId();
		String uuid = utilizationTree.getUuid();
		String tenantId = utilizationTree.getTenantId();
		int type = utilizationTree.getType();
		String hql = null;
		DataService ds = CommonServiceHelper.getService("DataService");
		Object[] params = new Object[2];
		if (4 == type) {
			String parentUUID = utilizationTree.getParentId();
			if (uuid != null && uuid.trim().length() > 0) {
				hql = "from UtilizationTree where parentId = ? and id=? and tenantId=? and uuid!=? ";
				params = new Object[4];
				params[3] = uuid;
			} else {
				params = new Object[3];
				hql = "from UtilizationTree where parentId = ? and id=? and tenantId=? ";
			}
			params[0] = parentUUID;
			params[1] = id;
			params[2] = tenantId;
		} else {
			if (uuid != null && uuid.trim().length() > 0) {
				params = new Object[3];
				hql = "from UtilizationTree mc where id=? and tenantId=? and uuid!= ? ";
				params[2] = uuid;
			} else {
				params = new Object[2];
				hql = "from UtilizationTree where id=? and tenantId=?";
			}
			params[0] = id;
			params[1] = tenantId;
		}
		return ds.queryList(hql, params);
	}
	
	/**
	 * Parses the same "ids:type;..." format as UtilizationDao. Each entry becomes one UtiliAuth
	 * whose utiliId is id. Type 4 expects "dep,role".
	 */
	private void saveSecInfoList(String id, String allIds) {
		Session session = this.getSession();
		String[] secInfoIds = allIds.split(";");
		List<String> modelIdUUIDList = new ArrayList<String>();
		if (secInfoIds != null && secInfoIds.length > 0) {
			for (int i = 0; i < secInfoIds.length; i++) {
				UtiliAuth auth = new UtiliAuth();
				// entry format: ids:type (type defaults to 1)
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids = "";
				if (secInfos.contains(":")) {
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				} else {
					ids = secInfos;
				}
				auth.setType(secType);
				switch (secType) {
				case 1:
					auth.setUserId(ids);
					break;
				case 2:
					auth.setDepId(ids);
					break;
				case 3:
					auth.setRoleId(ids);
					break;
				case 4:
					auth.setDepId(ids.split(",")[0]);
					auth.setRoleId(ids.split(",")[1]);
					break;
				default:
					break;
				}
				auth.setUtiliId(id);
				session.save(auth);
			}
		} 
	}
	
	/**
	 * Produces the same condition as UtilizationDao's version. Its column names userId, depId,
	 * roleId and type are those queried on Auth in getAuthCodesByParentId. Type-4 clauses need the
	 * depId and the roleId to match together.
	 */
	public static String generateCriteria2(String userId, List depId, List roleId, List position) throws MFFoundationException {
		List<String> totalRoleIds = new ArrayList<String>();
		totalRoleIds.addAll(roleId);
		StringBuffer sql = new StringBuffer();
		// 添加人员
		sql.append(" ( ( userId ='" + userId + "' AND type =1");
		sql.append(" ) ");
		// 管理的部门
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depId.size(); i++) {
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='" + depId.get(i) + "' AND type =2");
			groupCriteria.append(" ) ");
		}
		// 管理的角色
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='" + totalRoleIds.get(i) + "' AND type=3");
			titleCriteria.append(" ) ");
		}
		// 管理的位子
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < position.size(); i++) {
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			MFRole mfRole = (MFRole) position.get(i);
			positionCriteria.append(" ( depId ='" + mfRole.getLimitDepId() + "' AND roleId='"+ mfRole.getRoleId()+"' AND type =4 ");
			positionCriteria.append(" ) ");
		}
		// 添加有权限本部门的人员
		if (depId.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}
		// 添加有权限角色的人员
		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}
		// 添加有权限岗位的人员
		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}			
		sql.append(" ) ");
		return sql.toString();
	}
}
