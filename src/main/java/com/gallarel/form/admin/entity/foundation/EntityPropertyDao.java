/*
 * Stores and queries EntityProperty rows, each tied to its owning entity by entityUuid, through
 * the Hibernate session from BaseDao. Callers check a new mid or name against the entity's
 * existing properties, load the list in stored index order or in an order they choose, save a
 * batch, or bulk-delete by entity. They can also find the properties whose proEntityUuid points at
 * a given entity. The caller-chosen order is the one place where text is put into HQL, so each
 * item passes the ORDER_ITEM check first.
 */
package com.gallarel.form.admin.entity.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.entity.model.EntityProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;

/**
 * Title: 属性数据接口 
 */
@Repository("entityPropertyDao")
public class EntityPropertyDao extends BaseDao {

	/**
	 * Accepts one ORDER BY item: an identifier or dotted path such as ep.index, optionally
	 * followed by asc or desc in any case, with blanks around it; "name desc" matches, while
	 * "name; x" or "1" does not.
	 */
	private static final Pattern ORDER_ITEM = Pattern.compile(
			"\\s*[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*(\\s+(?i:asc|desc))?\\s*");

	private static String orderItem(Object item) {
		String value = String.valueOf(item);
		if (!ORDER_ITEM.matcher(value).matches()) {
			throw new IllegalArgumentException("Invalid order item: " + value);
		}
		return value;
	}

	/**
	 * 根据entityUuid删除实体的所有属性集
	 * @param entityUuid
	 */
	public void deletePropertiesByEntityId(String entityUuid){
		Session session = getSession();
		Query query = session.createQuery("delete EntityProperty ep where ep.entityUuid=?");
		query.setString(0, entityUuid);
		query.executeUpdate();
	}
	
	
	/**
	 * 验证MID是否重复
	 * @param mid
	 */
	public boolean validateMIdIsRepeat(String uuid,String mid){
		Session session = getSession();
		Query query = session.createQuery("from EntityProperty where entityUuid=? and mid=?");
		query.setString(0, uuid);
		query.setString(1, mid);

		List list = query.list();
		if(list!=null && list.size()>0){
			return true;
		}
		return false;
	}

	/**
	 * 验证Name是否重复 
	 * @param name
	 */
	public boolean validateNameIsRepeat(String uuid,String name){
		Session session = getSession();
		Query query = session.createQuery("from EntityProperty where entityUuid=? and name=?");
		query.setString(0, uuid);
		query.setString(1, name);

		List list = query.list();
		if(list!=null && list.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 按排序项获取实体的属性
	 * @param uuid
	 * @param list
	 * @return
	 */
	public List<EntityProperty> sortProperties(String uuid,List list){
		List<EntityProperty> listResult = new ArrayList<EntityProperty>();
		Session session = getSession();
		StringBuilder sb = new StringBuilder();
		if(list!=null && list.size()>0){
			// size is the last index, and every item before it gets a trailing comma, so ["index
			// asc", "name"] builds " order by index asc, name".
			int size = list.size()-1;
			sb.append(" order by ");
			for(int i=0;i<list.size();i++){
				if(i<size){
					sb.append(orderItem(list.get(i))+", ");		
				}else if(i==size){
					sb.append(orderItem(list.get(i)));
				}
			}
			
			// Every item is checked before the query is created, so one bad item throws
			// IllegalArgumentException and no query runs.
			Query query = session.createQuery("from EntityProperty where entityUuid = ? "+sb.toString());
			query.setString(0, uuid);
			listResult = query.list();
			
			return listResult;
		}else{
			// A null or empty list returns the same rows in no stated order.
			Query query = session.createQuery("from EntityProperty where entityUuid = ?");
			query.setString(0, uuid);
			listResult = query.list();
			
			return listResult;
		}

	}

	
	/**
	 * 根据实体uuid获取实体的属性List
	 * @param entityUuid
	 * @return
	 */
	public List<EntityProperty> getPropertiesByEntityId(String entityUuid,boolean isSystemCol) {
		List<EntityProperty> entityProps = null;
		// index is the property set by EntityProperty.setIndex, so the list comes back in saved
		// display order.
		String hql = "from EntityProperty ep where ep.entityUuid = ?  order by index asc ";
		
		List params = new ArrayList();
		params.add(0, entityUuid);
		entityProps = queryListHql(hql, params);
		
		return entityProps;
	}

	
	/**
	 * 保存新增或更新的属性列表
	 */
	public void saveProperties(List<EntityProperty> list) {
		// saveOrUpdate decides insert or update for each object from its identifier; a null list
		// throws NullPointerException at the loop.
		for (EntityProperty entityProperty : list) {
			getSession().saveOrUpdate(entityProperty);
		}
	}

	/**
	 * 根据实体uuid，删除实体的属性列表
	 * @param entityUUID
	 */
	public void deleteProperties(String entityUUID) {
		List conditions = new ArrayList();
		conditions.add(0, entityUUID);
		// This has the same effect as deletePropertiesByEntityId. As a bulk HQL delete, it leaves
		// objects already loaded in the session untouched.
		String hql = "delete from EntityProperty where entityUuid = ? ";
		updateHql(hql, conditions);
	}
	
	/**
	 * 获取引用属性
	 * @param entityPath	实体entity
	 */
	public List<EntityProperty> getPropertiesByEntityPath(String entityPath){
		List<EntityProperty> entityProps = null;
		String hql = "from EntityProperty ep where ep.proEntityUuid = ? ";
		List params = new ArrayList();
		params.add(0, entityPath);
		entityProps = queryListHql(hql, params);
		return entityProps;
	}
}
