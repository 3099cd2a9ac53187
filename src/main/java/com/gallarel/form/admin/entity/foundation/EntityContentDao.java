package com.gallarel.form.admin.entity.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.entity.model.EntityContent;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Title: 实体数据接口 
 */
@Repository("entityContentDao")
public class EntityContentDao extends BaseDao {

	/**
	 * 根据entityUuid，删除实体内容
	 */
	
	public void deleteContentByEntityUuid(String entityUuid) {
		List conditions = new ArrayList();
		String hql = "delete EntityContent ec where ec.entityUuid = ?";
		conditions.add(0, entityUuid);
		this.updateHql(hql, conditions);
	}
	
	/**
	 * 根据实体uuid 和 type，获得实体内容
	 */
	
	public EntityContent getContentByEntityUuid(String entityUuid, int type) {
		List conditions = new ArrayList();
		String hql = "from EntityContent ec where ec.entityUuid = ? and type = ?";
		// Indexes 0 and 1 must follow the order of the ? placeholders in the HQL.
		conditions.add(0, entityUuid);
		conditions.add(1, type);
		
		EntityContent entityContent = (EntityContent)this.queryHql(hql, conditions);
		
		return entityContent;
	}
	
	/**
	 * 保存/更新 实体内容
	 * @param entityContent 
	 */
	
	public void saveOrUpdateEntityContent(EntityContent entityContent) {
			// saveOrUpdate inserts a transient object and updates a detached one.
			this.getSession().saveOrUpdate(entityContent);
	}
	
	/**
	 * 根据实体Uuid获取实体存储类型
	 * @param uuid
	 * @return
	 */
	public Integer getStoreTypeByUuid(String uuid){
		Integer storeType = null;
		List list = getSession().createSQLQuery(" select M_STORE_TYPE from MF_TMPL_ENTITY where M_UUID=?").setString(0, uuid).list();
    	// Returns null when no entity row exists or its M_STORE_TYPE is null.
    	if(!list.isEmpty()&&list.get(0)!=null){
    		// The value is read as text (the column holds a number) and parsed, so a non-numeric value throws
    		// NumberFormatException.
    		storeType = Integer.parseInt(list.get(0).toString());
    	}	
    	return storeType;
	}
}
