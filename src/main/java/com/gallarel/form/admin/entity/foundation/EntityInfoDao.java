/*
 * Reads and writes EntityInfo rows through the Hibernate session from BaseDao. It creates and
 * updates them, deletes them by primary key, and looks them up by uuid, by name or by mid. The
 * name lookup takes the tenant from CommonUtil, while the mid lookup takes it from the caller.
 */
package com.gallarel.form.admin.entity.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityInfo;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;

/**
 * Title: entity数据接口 
 */
@Repository("entityInfoDao")
public class EntityInfoDao extends BaseDao {

	/**
	 * 添加Entity
	 * @param entityInfo
	 */
    public void addEntity(EntityInfo entityInfo) {
    	this.getSession().save(entityInfo);
    }
    
	/**
	 * 根据name获取entityInfo
	 *         注意：此方法只限于当前租户下，entity是根据租户隔离的
	 * @param name
	 * @return
	 */
	public EntityInfo getEntityInfoByFullName(String name) {
		// The tenant comes from the current context, so only rows of the current tenant can match.
		String tenantId = CommonUtil.getCurTenantId();
		EntityInfo entityInfo = null;
		String hql = "from EntityInfo ei where ei.entity=? and ei.tenantId=?";
		List conditions = new ArrayList();

		conditions.add(0, name);
		conditions.add(1, tenantId);
		entityInfo = (EntityInfo) this.queryHql(hql, conditions);
		return entityInfo;
	}
    
    /**
	 * 根据uuid，删除Entity
	 * @param uuid
	 */
    public void deleteEntityByUuid(String uuid) {
    	Session session = super.getSession();
    	// load returns a proxy without first reading the row, so Hibernate reports a missing uuid
    	// as an exception rather than as null.
    	EntityInfo entityObj = (EntityInfo) session.load(EntityInfo.class, uuid);
    	session.delete(entityObj);
    }
    
    /**
	 * 更新EntityInfo
	 * @param entityInfo
	 */
    public void updateEntityInfo(EntityInfo entityInfo) {
    	Session session = super.getSession();
    	session.saveOrUpdate(entityInfo);
    }
    
    /**
	 * 根据mid，获取Entity对象  
	 * @param mid
	 * @return
	 */
	public EntityInfo getEntityByMid2(String mid,String tenantId){
		Session session = super.getSession();
		EntityInfo ent = null;

		Query query = session.createQuery("from EntityInfo where mid=? and tenantId=?");
		query.setString(0, mid);
		query.setString(1, tenantId);

		// Only the first match is returned; if nothing matches, get(0) throws
		// IndexOutOfBoundsException instead of returning null.
		ent = (EntityInfo) query.list().get(0);

		return ent;
	}
	
	/**
	 * 根据uuid获取实体对象
	 * @param uuid
	 * @return
	 */
	public EntityInfo getEntityByUuid(String uuid) {
    	Session session = super.getSession();
    	// Like the delete above, this returns a lazy proxy, so a missing uuid shows up as an
    	// exception when a field is first read.
    	return (EntityInfo) session.load(EntityInfo.class, uuid);
    }
}
