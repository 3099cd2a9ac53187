/*
 * Hibernate data access for a tree of CatalogInfo nodes and the CatalogAuth permission rows
 * attached to them. Each node points to its parent through parentUuid and keeps an index that
 * orders it among its siblings. addComponent gives a new node the next free index, and
 * deleteCatalog closes the gap it leaves behind. Most reads match either the given or current
 * tenant or the default tenant from MFormContext. The paged component search shares one positional
 * parameter list between getHql and the count and list queries, so the values are bound in the
 * order the conditions were appended.
 */
package com.gallarel.form.admin.catalog.foundation;

import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.catalog.model.CatalogAuth;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("catalogDao")
public class CatalogDao extends BaseDao {
	/**
	 * Orders nodes by ascending index, for example indexes 3 and 1 compare as 1, so index 1 sorts
	 * first; if either node is null the pair counts as equal.
	 */
	class ASCComparator implements Comparator<CatalogInfo> {
		public int compare(CatalogInfo cata1, CatalogInfo cata2) {
			if (null != cata1 && null != cata2) {
				int index1 = cata1.getIndex();
				int index2 = cata2.getIndex();
				if (index1 > index2) {
					return 1;
				}
				if (index1 < index2) {
					return -1;
				}
			}
			return 0;
		}
	}

	/**
	 * The parameters are added at fixed positions so they line up with the two ? placeholders in
	 * order; only the row whose uuid matches gets the new mid.
	 */
	public void updateCatalogIdCol(String mid, String uuid) {
		List params = new ArrayList();
		params.add(0, mid);
		params.add(1, uuid);
		String hql = "update CatalogInfo c set c.mid=? where c.uuid = ? ";
		updateHql(hql, params);
	}
	
	

	/**
	 * Writes entityPath into subItems, the same column that getEntityNodeBySubItem later searches
	 * on.
	 */
	public void updateENodePathAndId(String mid, String entityPath,
			String uuid) {
		List params = new ArrayList();
		params.add(0, mid);
		params.add(1, entityPath);
		params.add(2, uuid);
		String hql = "update CatalogInfo c set c.mid=? , c.subItems = ? where c.uuid = ? ";
		updateHql(hql, params);
	}

	

	/**
	 * Sets a single node's index; sibling indexes are not shifted here, so the caller keeps
	 * sibling order consistent.
	 */
	public void updateCatalogIndex(int newIndex, String uuid) {
		List params = new ArrayList();
		params.add(0, Integer.valueOf(newIndex));
		params.add(1, uuid);
		String hql = "update CatalogInfo c set c.index=? where c.uuid = ? ";
		updateHql(hql, params);
	}
	
	
	
	/**根据父节点UUID获取子节点**/
	public List<CatalogInfo> getChildrenByParentUuid(String parentUuid) {
		
		// Unlike most lookups, this one matches only the current tenant and leaves out the default
		// tenant; the result is unsorted.
		Query query = getSession().createQuery("from CatalogInfo where parentUuid = ? and tenantId=? ");
		query.setString(0, parentUuid);
		query.setString(1, MFormContext.getTenantId());
		return query.list();
	}

	/**
	 * Matches rows in the given tenant or the default tenant, and the single result of queryHql is
	 * cast to CatalogInfo.
	 */
	public CatalogInfo getCompByMidAndType(String mid, int type, String tenantId) {
		CatalogInfo catalogInfo = null;
		String hql = "from CatalogInfo where mid=? and type=? and (tenantId=? or tenantId=?)";
		List params = new ArrayList();
		params.add(0, mid);
		params.add(1, type);
		params.add(2, tenantId);
		params.add(3, MFormContext.getDefaultTenantId());

		catalogInfo = (CatalogInfo) queryHql(hql, params);
		return catalogInfo;
	}

	/**
	 * Looks a node up by the subItems value written by updateENodePathAndId, in the given tenant
	 * or the default tenant.
	 */
	public CatalogInfo getEntityNodeBySubItem(String entity, String tenantId) {
		CatalogInfo catalogInfo = null;
		String hql = "from CatalogInfo where subItems=? and (tenantId=? or tenantId=?)";
		List params = new ArrayList();
		params.add(0, entity);
		params.add(1, tenantId);
		params.add(2, MFormContext.getDefaultTenantId());

		catalogInfo = (CatalogInfo) queryHql(hql, params);
		return catalogInfo;
	}

	
	/**验证节点名称是否重复**/
	public boolean validateNameIsRepeat(CatalogInfo catalogInfo) {
		// Returns true when another node under the same parent, in the node's tenant or the
		// default tenant, already has this name. Types 0, 1 and 2 clash with a name of any type,
		// while other types clash only with the same type. A blank uuid means the node is new;
		// otherwise the node's own row is excluded, so renaming A to X clashes only if some other
		// sibling is already X.
		Session session = getSession();
		String uuid = catalogInfo.getUuid();
		String tenantId = catalogInfo.getTenantId();
		String parentId = catalogInfo.getParentUuid();
		String name = catalogInfo.getName();
		int type = catalogInfo.getType();
		// Trimming means a uuid of only spaces is also handled as a new node.
		if (uuid == null || uuid.trim().length() <= 0) {
			if (type != 0
					&& type != 1
					&& type != 2) {
				String hql = "from CatalogInfo c where c.parentUuid = ? and c.name = ? and c.type = ? and ( c.tenantId = ? or c.tenantId = ? ) ";
				Query query = session.createQuery(hql);
				query.setString(0, parentId);
				query.setString(1, name);
				query.setInteger(2, type);
				query.setString(3, tenantId);
				query.setString(4, MFormContext.getDefaultTenantId());
				List<CatalogInfo> list = query.list();
				if (list != null && list.size() > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				String hql = "from CatalogInfo c where c.parentUuid = ? and c.name = ? and (c.tenantId = ? or c.tenantId = ?) ";
				Query query = session.createQuery(hql);
				query.setString(0, parentId);
				query.setString(1, name);
				query.setString(2, tenantId);
				query.setString(3, MFormContext.getDefaultTenantId());
				List<CatalogInfo> list = query.list();
				if (list != null && list.size() > 0) {
					return true;
				} else {
					return false;
				}

			}
		}else {
			if (type != 0
					&& type != 1
					&& type != 2) {
				// For an existing node, the uuid != ? condition stops the node from matching its
				// own stored name.
				String hql = "from CatalogInfo c where c.parentUuid = ? and c.name = ? and c.type = ? and ( c.tenantId = ? or c.tenantId = ?) and c.uuid !=?";
				Query query = session.createQuery(hql);
				query.setString(0, parentId);
				query.setString(1, name);
				query.setInteger(2, type);
				query.setString(3, tenantId);
				query.setString(4, MFormContext.getDefaultTenantId());
				query.setString(5, uuid);
				List<CatalogInfo> list = query.list();
				if (list != null && list.size() > 0) {
					return true;
				} else {
					return false;
				}
			}else {
				String hql = "from CatalogInfo c where c.parentUuid = ? and c.name = ? and ( c.tenantId = ? or c.tenantId = ?)  and c.uuid != ?";
				Query query = session.createQuery(hql);
				query.setString(0, parentId);
				query.setString(1, name);
				query.setString(2, tenantId);
				query.setString(3, MFormContext.getDefaultTenantId());
				query.setString(4, uuid);
				List<CatalogInfo> list = query.list();
				if (list != null && list.size() > 0) {
					return true;
				} else {
					return false;
				}


			}

		}

	}

	/**
	 * Checks whether mid is already taken. For new nodes no tenant filter is applied. Types 0 to 2
	 * and type 16 must be unique among their siblings, and type 16 only against other type 16
	 * nodes. Type 18 clashes with types 18, 14, 16 or 17 anywhere. Any other type clashes with the
	 * same type anywhere.
	 */
	public boolean validateIdIsRepeat(CatalogInfo catalogInfo) {
		String uuid = catalogInfo.getUuid();
		String tenantId = catalogInfo.getTenantId();
		String parentId = catalogInfo.getParentUuid();
		String id = catalogInfo.getMid();
		int type = catalogInfo.getType();
		
		if (uuid == null || uuid.trim().length() == 0) {
			Session session = getSession();
			if (type == 0
					|| type == 1
					|| type == 2) {
				String hql = "from CatalogInfo c where c.parentUuid = ? and c.mid = ? ";
				Query query = session.createQuery(hql);
				query.setString(0, parentId);
				query.setString(1, id);
				List<CatalogInfo> list = query.list();
				if (list != null && list.size() > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				if(type==16){
					String hql = "from CatalogInfo c where c.parentUuid = ? and c.mid = ? and c.type=?";
					Query query = session.createQuery(hql);
					query.setString(0, parentId);
					query.setString(1, id);
					query.setInteger(2, 16);
					List<CatalogInfo> list = query.list();
					if (list != null && list.size() > 0) {
						return true;
					} else {
						return false;
					}
				}else if(type==18){
					String hql1 = "from CatalogInfo c where c.mid = ? and (c.type= ? "
									 +" or c.type=? or c.type=? or c.type=?) ";
					Query query = session.createQuery(hql1);
					query.setString(0, id);
					query.setInteger(1,18);
					query.setInteger(2,14);
					query.setInteger(3,16);
					query.setInteger(4,17);
					List<CatalogInfo> list = query.list();
					if (list != null && list.size() > 0) {
						return true;
					} else {
						return false;
					}
				}else{
					String hql = "from CatalogInfo c where c.mid = ? and c.type= ? ";
					Query query = session.createQuery(hql);
					query.setString(0, id);
					query.setInteger(1, type);
					List<CatalogInfo> list = query.list();
					if (list != null && list.size() > 0) {
						return true;
					} else {
						return false;
					}
				}
				
			}
		} else {
			// For existing nodes only types above 10 are checked: type 16 among siblings, others
			// within the node's own tenant. Types 10 and below always return false.
			if(type > 10){
				if(type==16){
					String hql = "from CatalogInfo c where c.mid = ? and c.type= ?  and c.uuid != ? and c.parentUuid = ? ";
					List params = new ArrayList();
					params.add(0, id);
					params.add(1, type);
					params.add(2, uuid);
					params.add(3, parentId);
					List list = queryListHql(hql, params);
					if (list != null && list.size() > 0)
						return true;
				}else{
					String hql = "from CatalogInfo c where c.mid = ? and c.type= ? and c.tenantId = ? and c.uuid != ?";
					List params = new ArrayList();
					params.add(0, id);
					params.add(1, type);
					params.add(2, tenantId);
					params.add(3, uuid);
					List list = queryListHql(hql, params);
					if (list != null && list.size() > 0)
						return true;
				}
			}
			return false;
		}
	}

	/**
	 * The index is chosen before the save, as the next free index for this type under the parent.
	 * The parent comes from session.load, which returns a proxy, so a missing parent is not
	 * detected by this lookup itself.
	 */
	public void addComponent(CatalogInfo component, String parentId) {
		Session session = this.getSession();
		CatalogInfo parentInfo = this.getCatalogByUuid(parentId);
		int type = component.getType();
		int index = this.getSubMaxIndexByPUuid(parentId, type);
		component.setIndex(index);
		component.setParent(parentInfo);
		try {
			// A save failure is printed and rethrown unchecked, so the caller's transaction sees
			// the error.
			session.save(component);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Indexes are counted separately per parent and type. For example, a max of 4 gives 5, and a
	 * parent with no children of that type gives 0.
	 */
	public int getSubMaxIndexByPUuid(String parentUuid, int compType) {
		Session session = this.getSession();
		String hql = "select max(c.index) from CatalogInfo c where c.parentUuid = ? and c.type = ?";
		Query query = session.createQuery(hql);
		query.setString(0, parentUuid);
		query.setInteger(1, compType);
		// max() returns null when no rows match, which is the empty-parent case.
		Integer index = (Integer) query.uniqueResult();
		if (index == null){
			index = 0;
		} else{
			index += 1;
		}
		return index;
	}

	/**
	 * Returns one parent's children of one type in the current or default tenant, sorted by index
	 * in memory; sorting is skipped when there are fewer than two children.
	 */
	public List<CatalogInfo> getComponentList(String parentId, int type) {
		Session session = this.getSession();
		List params = new ArrayList();
		List<CatalogInfo> list =null;
		params.add(0, parentId);
		params.add(1, type);
		params.add(2, MFormContext.getDefaultTenantId());
		params.add(3, MFormContext.getTenantId());
		String hql = "from CatalogInfo c where c.parentUuid = ? and c.type = ? and (c.tenantId=? or c.tenantId=?) )";
		list = queryListHql(hql, params);
		if (null != list && list.size() > 1) {
			Collections.sort(list, new ASCComparator());
		}
		return list;
	}

	/**
	 * Hibernate's load returns a proxy without checking the row exists; a missing uuid surfaces as
	 * an exception when the proxy is first read.
	 */
	public CatalogInfo getCatalogByUuid(String uuid) {
		CatalogInfo catalogNode = null;
		catalogNode = 
			(CatalogInfo) this.getSession().load(CatalogInfo.class, uuid);

		return catalogNode;
	}

	
	
	/**
	 * Types 1 and 2 first delete their children recursively, depth first and without a tenant
	 * filter. The remaining siblings are then renumbered, and the node itself is deleted last.
	 */
	public void deleteCatalog(String uuid) {
		List<CatalogInfo> childList = null;

		Session session = this.getSession();
		CatalogInfo catalogInfo = getCatalogByUuid(uuid);
		int type = catalogInfo.getType();
		
		if ( 1 == type || 2 == type) {
			Query query = session.createQuery("from CatalogInfo where parentUuid = ?");
			query.setString(0, uuid);
			List<CatalogInfo> children = query.list();
			if (children != null && children.size() > 0) {
				for (int i = 0; i < children.size(); i++) {
					CatalogInfo catalogNode = children.get(i);
					String cuuid = catalogNode.getUuid();
			
					deleteCatalog(cuuid);
				}
			}
		}
		
		CatalogInfo parentEntity = catalogInfo.getParent();
		int curIndex = catalogInfo.getIndex();
		String hql = "update CatalogInfo c set c.index=? where c.uuid = ? ";
		List params = null;
		if (parentEntity != null) {
			childList = parentEntity.getChildren();
			// Drops the node from the parent's loaded children collection so it no longer lists a
			// node that is about to be deleted.
			childList.remove(catalogInfo);

			// Every remaining sibling above the removed index moves down one, whatever its type.
			// For example, deleting index 1 from 0, 1, 2, 3 turns 2 into 1 and 3 into 2.
			for (CatalogInfo cataNode : childList) {
				if (cataNode != null) {
					params = new ArrayList();
					int childIndex = cataNode.getIndex();
					if (childIndex > curIndex) {
						int newIndex = childIndex - 1;
						params.add(0, Integer.valueOf(newIndex));
						params.add(1, cataNode.getUuid());
						this.updateHql(hql, params);
					}

				}
			}
		}
		
		// For type 17 nodes, and only when CommonUtil.getFormUser() returns the literal "zr",
		// native SQL also removes the WF_TMPL_PROCESS_TREE rows whose M_ID equals this node's
		// uuid.
		if(type == 17&&"zr".equals(CommonUtil.getFormUser())){
			
			StringBuffer sql =new StringBuffer();
			sql.append(" DELETE FROM WF_TMPL_PROCESS_TREE WHERE M_ID=?");
			params = new ArrayList();
			params.add(0, uuid);
			this.updateSql(sql.toString(), params);
		}
		
		session.delete(catalogInfo);
	}

	/**
	 * Any node whose type is not 0 gets its parent reattached from parentUuid through a proxy
	 * before the update; type 0 nodes are updated as given.
	 */
	public void updateCatalog(CatalogInfo catalogInfo) {
		Session session = this.getSession();

		int nodeType = catalogInfo.getType();
		if (nodeType != 0
				) {
			String parentId = catalogInfo.getParentUuid();
			CatalogInfo parentEntity = 
				(CatalogInfo) session.load(CatalogInfo.class, parentId);

			catalogInfo.setParent(parentEntity);

		}

		session.update(catalogInfo);

	}

	/**
	 * Updates the node without touching its parent link, unlike updateCatalog.
	 */
	public void update(CatalogInfo catalogInfo) {
		this.getSession().update(catalogInfo);

	}
	

	/**根据父节点获取子节点**/
	public List<CatalogInfo> getSubCatalog(String uuid) {
		
		CatalogInfo parentCatalog = this.getCatalogByUuid(uuid);
		
		// Children come from the current tenant only and are sorted by index in memory when there
		// are two or more.
		List<CatalogInfo> catalogList = this.getChildrenByParentUuid(uuid);
		
		if (null != catalogList && catalogList.size() > 1) {
			Collections.sort(catalogList, new ASCComparator());
		}
		return catalogList;
	}
	/**获取当前系统使用者**/
	private MFUser getMFUSer() {
		return MFormContext.getUser();
	}
	/**根据节点UUID删除该节点对应的权限设置**/
	public void deleteCatalogAuth(String uuid) {
		// Bulk-deletes every permission row tied to one node uuid.
		String hql = "delete from CatalogAuth ca where ca.catalogUuid=?";
		List params = new ArrayList();
		params.add(uuid);
		this.updateHql(hql, params);
	}
	/**
	 * Saves each row in list order within the current session; an empty list saves nothing.
	 */
	public void saveCatalogAuth(List<CatalogAuth> list){
		for (CatalogAuth catalogAuth : list) {
			this.getSession().save(catalogAuth);
		}
	}

	/**
	 * Returns the permission rows that match the current user's id, any of the user's department
	 * ids or any of the user's role ids. An IN clause is added and bound only when its list is
	 * non-empty. For example, a user with roles but no departments gets "userId=:userId or roleId
	 * in (:roleIds)".
	 */
	public List<CatalogAuth> getCatalogAuthList() {
		
		String curUserId = this.getMFUSer().getUserId();
		List<String> curUserDepIds = this.getMFUSer().getDepIds();
		List<String> curUserRoleIds =  this.getMFUSer().getRoleIds();
		boolean hasDepIds = curUserDepIds != null && curUserDepIds.size() > 0;
		boolean hasRoleIds = curUserRoleIds != null && curUserRoleIds.size() > 0;
		StringBuffer sql = new StringBuffer();
		sql.append("from CatalogAuth where ")
			.append("userId=:userId ");
		//拼接部门ID
		if(hasDepIds){
			sql.append(" or depId in (:depIds)");
		}
		//拼接角色ID
		if(hasRoleIds){
			sql.append(" or roleId in (:roleIds)");
		}
		
		Query query = this.getSession().createQuery(sql.toString());
		query.setParameter("userId", String.valueOf(curUserId));
		if(hasDepIds){
			query.setParameterList("depIds", curUserDepIds);
		}
		if(hasRoleIds){
			query.setParameterList("roleIds", curUserRoleIds);
		}
		return query.list();
	}

	/**
	 * Returns every permission row for one node, in any tenant.
	 */
	public List<CatalogAuth> getCatalogAuthList(String uuid) {
		String hql = "from CatalogAuth where catalogUuid = ?";
		List params = new ArrayList();
		params.add(0, uuid);
		return queryListHql(hql, params);
	}
	/**通过父节点UUID获取子节点**/
	public List<CatalogInfo> getSubCatalogListByParentUuid(String uuid) {
		// Unlike getSubCatalog, the ordering by index is done by the query itself, for the current
		// tenant only.
		String hql = "from CatalogInfo where parentUuid = ? and tenantId=? order by index";
		List params = new ArrayList();
		params.add(0, uuid);
		params.add(1, MFormContext.getTenantId());
		return queryListHql(hql, params);
	}
	
	
	/**统计符合条件的组件数量**/
	public Integer getComponentTotalNumber(Map<String, Object> map) {
		// The flag "count" keeps getHql from appending an order by. The count comes back as a Long
		// and is narrowed to int.
		String flag = "count";
		List params = new ArrayList();
		String hql = "select count(mid) from CatalogInfo where type between '13' and '18' ";
		hql = hql + getHql(map, params,flag); 
		List queryList = queryListHql(hql, params);
		return ((Long) queryList.get(0)).intValue();
	}


	/**
	 * pageNumber is passed straight to setFirstResult, so it acts as a zero-based row offset, and
	 * pageSize caps the number of rows. Both keys must hold Integer values.
	 */
	public List<CatalogInfo> getComponentByCondition(Map<String, Object> map) {
		String flag = "list";
		List params = new ArrayList();
		String hql = "from CatalogInfo where type between '13' and '18' ";
		hql = hql + getHql(map, params,flag); 
		Session session = this.getSession();
		final Query query = session.createQuery(hql);
		query.setFirstResult(Integer.valueOf((Integer) map.get("pageNumber")));
		query.setMaxResults(Integer.valueOf((Integer) map.get("pageSize")));
		// Parameters are bound by position in the same order that getHql appended their
		// conditions.
		if(params != null && params.size()>0){
			for(int i=0;i<params.size();i++){
				query.setParameter(i, params.get(i));
			}
		}
		List<CatalogInfo> queryList = new ArrayList<CatalogInfo>();
		try{
			queryList = query.list();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return queryList;
	}
	
	/**
	 * Builds the condition tail, appending each value to params at consecutive positions starting
	 * from 0, so params should arrive empty. Text filters are wrapped in % to give contains
	 * matches. Each date pair gives between when both ends are set, >= or <= when only one is, and
	 * nothing when neither is. The four date keys must be present, even if empty.
	 */
	private String getHql(final Map<String, Object> map,  List params,String flag) {
		String hql = " ";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		int i=0;
		try {
			if (map.get("id") != null&&map.get("id").toString().length()>0) {
				hql += " and mid like ? ";
				params.add(i++, "%" + map.get("id") + "%");
			}
			if (map.get("name") != null&&map.get("name").toString().length()>0) {
				hql += " and name like ? ";
				params.add(i++, "%" + map.get("name") + "%");
			}
			if (map.get("type") != null&&map.get("type").toString().length()>0) {
				hql += " and type = ? ";
				// type is parsed as an Integer, so a non-numeric value throws
				// NumberFormatException.
				params.add(i++, Integer.valueOf(map.get("type").toString()));
			}
			if(map.get("createDateFirst").toString().length() > 0 && map.get("createDateSecond").toString().length() > 0) {
				hql += " and createdDate between ? and ? ";
				// Dates are parsed as yyyy-MM-dd; a bad date becomes an IllegalArgumentException
				// through the catch below.
				params.add(i++, dateFormat.parse(map.get("createDateFirst").toString())); 
				params.add(i++, dateFormat.parse(map.get("createDateSecond").toString()));
			}else if(map.get("createDateFirst").toString().length() > 0 && map.get("createDateSecond").toString().length() <= 0) {
				hql +="and createdDate >= ?";
				params.add(i++, dateFormat.parse(map.get("createDateFirst").toString()));
			}else if(map.get("createDateFirst").toString().length() <= 0 && map.get("createDateSecond").toString().length() > 0) {
				hql +="and createdDate <= ?";
				params.add(i++, dateFormat.parse(map.get("createDateSecond").toString()));
			}
			if(map.get("modifyDateFirst").toString().length() > 0 && map.get("modifyDateSecond").toString().length() > 0) {
				hql += " and lastModifyDate between ? and ? ";
				params.add(i++, dateFormat.parse(map.get("modifyDateFirst").toString())); 
				params.add(i++, dateFormat.parse(map.get("modifyDateSecond").toString()));
			}else if(map.get("modifyDateFirst").toString().length() > 0 && map.get("modifyDateSecond").toString().length() <= 0) {
				hql +="and lastModifyDate >= ?";
				params.add(i++, dateFormat.parse(map.get("modifyDateFirst").toString()));
			}else if(map.get("modifyDateFirst").toString().length() <= 0 && map.get("modifyDateSecond").toString().length() > 0) {
				hql +="and lastModifyDate <= ?";
				params.add(i++, dateFormat.parse(map.get("modifyDateSecond").toString()));
			}
			if (map.get("CreateUser") != null&&map.get("CreateUser").toString().length()>0) {
				hql += " and createdUser like ? ";
				params.add(i++, "%" + map.get("CreateUser") + "%");
			}
			if (map.get("modifyUser") != null&&map.get("modifyUser").toString().length()>0) {
				hql += " and lastModifyUser like ? ";
				params.add(i++, "%" + map.get("modifyUser") + "%");
			}
			// Sorting is applied only to list queries, and only when sort passes isPropertyName.
			// order is kept only if it is asc or desc in any case, otherwise it is dropped. For
			// example, sort createdDate with order DESC gives " order by createdDate  DESC".
			if (map.get("sort") != null&&map.get("sort").toString().length()>0&&"list".equals(flag)
					&& isPropertyName(map.get("sort").toString())) {
				String order = map.get("order") == null ? "" : map.get("order").toString().trim();
				if (!"asc".equalsIgnoreCase(order) && !"desc".equalsIgnoreCase(order)) {
					order = "";
				}
				hql = hql + " order by " + map.get("sort").toString() + "  "
			+ order;
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		return hql;
 	}

	/**
	 * Accepts only dot-separated Java identifiers. The -1 limit keeps empty segments, so "a..b"
	 * and "a." fail. Each segment must start with an identifier start and contain no ignorable
	 * characters. "parent.name" passes, while "name desc" fails on the space.
	 */
	private boolean isPropertyName(String name) {
		for (String part : name.split("\\.", -1)) {
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int k = 0; k < part.length(); k++) {
				char c = part.charAt(k);
				if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Stamps every row with this mid, across all tenants and types, with the given date and user.
	 */
	public void recordChanges(String mid, Date date, String user) {
		String hql = "update CatalogInfo c set c.lastModifyDate=? , c.lastModifyUser=? where c.mid = ? ";
		List params = new ArrayList();
		params.add(0, date);
		params.add(1, user);
		params.add(2, mid);
		updateHql(hql, params);
	}
}
