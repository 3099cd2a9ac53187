/*
 * Hibernate DAO for form versions (FormInfo), with helper lookups on catalog nodes and entities.
 * Versions belong to a node through nodeUuid and are grouped by mid and tenant. Listings come back
 * newest version first, unless getSortVersionList is given a caller-chosen order that has passed
 * checkOrderBy. updateFormInfoState publishes a version by copying state fields onto the
 * persistent row. addComponent uses getCatalogByUuid and getSubMaxIndexByPUuid to attach a new
 * catalog node at the end of its same-type siblings.
 */
package com.gallarel.form.admin.form.foundation;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;

/**
 * form_info表访问类，操作form_info表 包括增删改查、获取集合等
 * 
 * 
 */
@Repository("formInfoDao")
public class FormInfoDao extends BaseDao {

	/**
	 * One sort item: a dotted identifier such as fi.version, optionally followed by asc or desc in
	 * any case, with whitespace allowed around it.
	 */
	private static final String ORDER_ITEM = "\\s*[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*(\\s+(?i:asc|desc))?\\s*";

	/**
	 * One or more sort items separated by commas. For example "fi.version desc, fi.createdDate"
	 * matches, while "version;x" and an empty string do not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(ORDER_ITEM + "(," + ORDER_ITEM + ")*");

	/**
	 * Throws IllegalArgumentException on null or on any text that does not match. Otherwise it
	 * returns the input unchanged so it can be concatenated into the HQL.
	 */
	private static String checkOrderBy(String sortAttr) {
		if (sortAttr == null || !ORDER_BY_PATTERN.matcher(sortAttr).matches()) {
			throw new IllegalArgumentException("Invalid sort attribute: " + sortAttr);
		}
		return sortAttr;
	}

	public void updateFormInfoIdCol(String mid, String nodeUuid){
		// Sets mid on every version of the node, not on a single row.
		String hql = "update FormInfo fi set fi.mid = ? where nodeUuid= ? ";
		List params = new ArrayList();
		params.add(0, mid);
		params.add(1, nodeUuid);
		updateHql(hql, params);
	}
	
	public void updateFormInfoOperator(String operator, String formUuid){
		String hql = "update FormInfo fi set fi.operator = ? where fi.uuid= ? ";
		List params = new ArrayList();
		params.add(0, operator);
		params.add(1, formUuid);
		updateHql(hql, params);
	}
	
	public FormInfo getFormInfoByUuid(String uuid) {
		// A null uuid returns null instead of reaching Session.load, which would reject a null id.
		if (uuid == null)
			return null;
		else
			return (FormInfo) getSession().load(FormInfo.class, uuid);
	}
	
	public void addFormInfo(FormInfo formInfo) {
		getSession().save(formInfo);
	}

	public FormInfo getFormInfoByNodeUuidAndVNum(String nodeUuid, int version) {
		FormInfo formInfo = null;
		String hql = "from FormInfo fi where fi.nodeUuid=? and fi.version=?";
		List params = new ArrayList();
		params.add(0, nodeUuid);
		// version is autoboxed to Integer for the positional parameter.
		params.add(1, version);
		formInfo = (FormInfo) queryHql(hql, params);
		return formInfo;
	}
	
	public List<FormInfo> getFormInfoListByMid(String mid, String tenantId){
		List<FormInfo> fiList = null;
		List params = new ArrayList();
		// Newest version first. An unknown mid or tenant gives whatever queryListHql returns for
		// no rows.
		String hql = "from FormInfo fi where fi.mid=? and fi.tenantId=? order by fi.version desc";
		params.add(0, mid);
		params.add(1, tenantId);
		fiList = queryListHql(hql, params);
		return fiList;
	}

	public void deleteFormInfoByUuid(String uuid) {
		// Deleting through the session applies the entity's mapped delete handling, unlike the
		// bulk HQL deletes in this class.
		FormInfo formInfo = (FormInfo) getSession().load(FormInfo.class, uuid);
		getSession().delete(formInfo);
	}

	public List<FormInfo> getVersionListByNodeUuid(String nodeUuid) {
		List<FormInfo> list = null;
		String hql = "from FormInfo fi where fi.nodeUuid = ? order by fi.version desc";
		List params = new ArrayList();
		params.add(0, nodeUuid);
		list = queryListHql(hql, params);
		return list;
	}

	public List<FormInfo> getSortVersionList(String nodeUuid, String sortAttr) {
		List<FormInfo> sortVersions = null;
		// ORDER BY text cannot be bound as a parameter, so it is checked before it is
		// concatenated.
		String hql = "from FormInfo fi where fi.nodeUuid = ? order by "
				+ checkOrderBy(sortAttr);
		System.out.println(hql);
		List params = new ArrayList();
		params.add(0, nodeUuid);
		sortVersions = queryListHql(hql, params);
		return sortVersions;
	}

	public void saveFormVersionList(List<FormInfo> formVersions) {
		for (FormInfo formInfo : formVersions) {
			// Each item is inserted or updated on its own, depending on whether it already has an
			// identifier.
			getSession().saveOrUpdate(formInfo);
		}
	}

	public void deleteVersionListByNodeUuid(String nodeUuid) {
		String hql = "delete FormInfo fi where fi.nodeUuid = ?";
		List params = new ArrayList();
		params.add(0, nodeUuid);
		updateHql(hql, params);
	}
	/**
	 * 根据表单Uuid,删除表单信息
	 * @param uuid 表单Uuid
	 */
	public void deleteFormInfo(String uuid) {
	    List params = new ArrayList();
	    String hql = "delete FormInfo fi where fi.uuid=?";
	    params.add(0, uuid);
        updateHql(hql, params);
	}

	public String updateFormInfoState(FormInfo formInfo) {
		// Loads the persistent row and copies only the state, the publish date, the publish user
		// and the operator onto it. Other fields of the argument are ignored.
		FormInfo preFormInfo = (FormInfo) getSession().load(FormInfo.class,
				formInfo.getUuid());
		preFormInfo.setState(formInfo.getState());
		preFormInfo.setPublishedDate(formInfo.getPublishedDate());
		preFormInfo.setPublishedUser(formInfo.getPublishedUser());
		preFormInfo.setOperator(formInfo.getOperator());

		// 状态为1时同步ftid
		if (1 == formInfo.getState()) {
			preFormInfo.setFtid(formInfo.getFtid());
		}
		getSession().update(preFormInfo);

		return preFormInfo.getFtid();
	}

	public String getFormInfoUuidByNodeUuid(String nodeUuid) {
		// The same nodeUuid is bound twice: once as the catalog uuid used to find the mid, and
		// once to filter on the version's own nodeUuid. Only versions carrying the latest
		// createdDate for that mid qualify.
		String hql = "from FormInfo where createdDate= (select max(fi.createdDate) from FormInfo fi where fi.mid = (select mid from CatalogInfo ci where ci.uuid=?)) and nodeUuid=?";
		List params = new ArrayList();
		params.add(0, nodeUuid);
		params.add(1, nodeUuid);
		List<FormInfo> formInfoList = queryListHql(hql, params);
		// Null when nothing matches. If several versions share the latest date, the first one in
		// the list is used.
		if (formInfoList != null && formInfoList.size() > 0) {
			FormInfo form = formInfoList.get(0);
			if (form != null) {
				return form.getUuid();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public CatalogInfo getFormCatalogInfoByFdid(String fdid) {
		String hql = "from CatalogInfo where mid=? and type=?";
		List params = new ArrayList();
		params.add(0, fdid);
		params.add(1, 14);
		return (CatalogInfo) queryHql(hql, params);
	}
	
	public List<EntityInfo> getEntityInfos(StringBuffer condition) {
		// condition must be a complete parenthesised list such as ('a','b'), since the HQL adds no
		// brackets and binds no parameters.
		String hql = "from EntityInfo ei where ei.entity in "+ condition;
		List params = new ArrayList();
		return queryListHql(hql, params);
	}
	
	public List<EntityProperty> getEntityPropertys(StringBuffer condition) {
		// No space follows "in", so condition has to begin with "(" or with whitespace.
		String hql = "from EntityProperty ep where ep.entityUuid in (select uuid from EntityInfo ei where ei.entity in"+ condition+")";
		List params = new ArrayList();
		return queryListHql(hql, params);
	}
	
	
	public CatalogInfo getparentId(String uuid) {
		String hql = "from CatalogInfo where uuid = ?";
		List params = new ArrayList();
		params.add(uuid);
		CatalogInfo catalog =(CatalogInfo) queryHql(hql, params);
		
		// The same query runs a second time with the node's parentUuid, so the method returns the
		// parent node, not the node found by uuid.
		String parentId = catalog.getParentUuid();
		List params1 = new ArrayList();
		params1.add(parentId);
		CatalogInfo parent =(CatalogInfo) queryHql(hql, params1);
		
		return parent;
	}
	
	public String addEntity(EntityInfo entityInfo) {
		// The uuid is read after saveOrUpdate so that a newly inserted entity returns its assigned
		// id.
		getSession().saveOrUpdate(entityInfo);
		return entityInfo.getUuid();
	}
	
	public CatalogInfo getCatalog(String mid,String entity) {
		String hql = "from CatalogInfo where mid = ? and subItems = ?";
		List params = new ArrayList();
		params.add(0, mid);
		params.add(1, entity);
		return (CatalogInfo) queryHql(hql, params);
		
	}
	
	public EntityInfo getEntityInfo(String mid,String entity) {
		String hql = "from EntityInfo where mid = ? and entity = ?";
		List params = new ArrayList();
		params.add(0, mid);
		params.add(1, entity);
		return (EntityInfo) queryHql(hql, params);
		
	}
	
	public void addComponent(CatalogInfo component, String parentId) {
		Session session = getSession();
		// The parent is loaded as a possible proxy, so a missing parent surfaces only when it is
		// accessed or flushed.
		CatalogInfo parentInfo = getCatalogByUuid(parentId);

		int type = component.getType();
		// The index is taken before the component is linked, so it ranks among existing siblings
		// of the same type only.
		int index = getSubMaxIndexByPUuid(parentId, type);

		component.setIndex(index);
		component.setParent(parentInfo);

		try {
			session.saveOrUpdate(component);
		} catch (Exception e) {
			e.printStackTrace();
			// Runtime exceptions are rethrown as they are, and checked ones are wrapped, so
			// Spring's default rollback on unchecked exceptions applies.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}
	}
	
	// 获取当前节点
	public CatalogInfo getCatalogByUuid(String uuid) {
		CatalogInfo catalogNode = null;
		catalogNode = (CatalogInfo) getSession().load(CatalogInfo.class, uuid);

		return catalogNode;
	}
	
	public int getSubMaxIndexByPUuid(String parentUuid, int compType) {
		Session session = getSession();

		// Only siblings under the same parent and of the same type are counted.
		String hql = "select max(c.index) from CatalogInfo c where c.parentUuid = ? and c.type = ?";

		Query query = session.createQuery(hql);// 创建Query对象
		query.setString(0, parentUuid);
		query.setInteger(1, compType);

		Integer index = (Integer) query.uniqueResult();
		// No siblings gives 0. Otherwise the result is max plus one. For example, existing indexes
		// 0, 1 and 4 give 5, and a single sibling at 0 gives 1.
		if (index == null) {
			index = 0;
		} else {
			index++;
		}

		return index;
	}

	 
	
}
