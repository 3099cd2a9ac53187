/*
 * Reads and writes code records of type com.gallarel.form.model.MCode through the DataService
 * looked up from MFormContext on each call. Besides save, update, delete and load by key, it can
 * list the children of a parent sorted by order. Three duplicate checks return the records that
 * clash with a given CodeBean on id or name within one tenant. Each check leaves out the bean's
 * own record when its uuid is not blank, so an edit does not clash with itself.
 */
package com.gallarel.form.admin.code.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.code.action.form.CodeBean;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("codeDao1")
public class CodeDao {
	
	/**
	 * Entity name used only by getCodeById; the queries spell the same name inline.
	 */
	private String entityName = "com.gallarel.form.model.MCode";
	private String childUuid;

	/**
	 * Exceptions from save are printed and rethrown, so the caller does not go on with a record
	 * that was not stored.
	 */
	public void addCode(DataObject dataObject) {
		DataService ds=(DataService)MFormContext.getService("DataService");
		try {
			ds.save(dataObject);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike addCode, failures here reach the caller unchanged and are not printed.
	 */
	public void update(DataObject dataObject) {
		DataService ds=(DataService)MFormContext.getService("DataService");
		ds.update(dataObject);
	}

	public void updateBatch(List list) {
		DataService ds=(DataService)MFormContext.getService("DataService");
		ds.updateBatch(list);
	}

	/**
	 * Deletes only the row whose uuid matches; rows that name it as parentUUID are not removed by
	 * this query.
	 */
	public void deleteCodeById(String uuid) {
		DataService ds=(DataService)MFormContext.getService("DataService");
		String hql = "delete from com.gallarel.form.model.MCode"
				+ " mc where mc.uuid=? ";
		Object[] param = new Object[1];
		param[0] = uuid;
		ds.executeDelete(hql, param);
	}
	
	/**
	 * Returns null when the load throws, after printing the error, so callers must check for null
	 * instead of catching.
	 */
	public DataObject getCodeById(String uuid) {
		DataObject node = null;
		try {
			DataService ds=(DataService)MFormContext.getService("DataService");
			node = ds.load(entityName,uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}

	/**
	 * Returns the direct children of parentId, sorted by their order field.
	 */
	public List getCodesByParentId(String parentId) {
		DataService ds=(DataService)MFormContext.getService("DataService");
		String hql = "from com.gallarel.form.model.MCode where parentUUID=? order by order";
		Object[] param = new Object[1];
		param[0] = parentId;
		return ds.queryList(hql, param);
	}

	/**
	 * Returns the records that have the bean's id in its tenant; an empty list means the id is
	 * free. Example: type 4, uuid 'a', parent 'p' builds the parameters ['p', id, tenant, 'a'] and
	 * searches only the siblings under 'p' other than 'a'; type 1 with a blank uuid builds [id,
	 * tenant] and searches the whole tenant.
	 */
	public List getCodeByIdAndTId(CodeBean codeBean) {
		String id = codeBean.getId();
		String uuid = codeBean.getUuid();
		String tenantId = codeBean.getTenantId();
		int type = codeBean.getType();
		String hql = null;

		DataService ds=(DataService)MFormContext.getService("DataService");
		Object[] params = new Object[2];
		// type 4: uniqueness is checked within the same parent
		if (4 == type) {
			String parentUUID = codeBean.getParentUUID();
			// A uuid of only spaces counts as blank, so the bean is checked as a new record.
			if (uuid != null && uuid.trim().length() > 0) {
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.parentUUID = ? and mc.id=? and mc.tenantId=? and mc.uuid!=? ";
				params = new Object[4];
				params[3] = uuid;
			} else {
				params = new Object[3];
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.parentUUID = ? and mc.id=? and mc.tenantId=? ";
			}
			// Each index must match the placeholder order of the chosen query: parent, id, tenant,
			// then the excluded uuid at index 3.
			params[0] = parentUUID;
			params[1] = id;
			params[2] = tenantId;
		} else {
			if (uuid != null && uuid.trim().length() > 0) {
				params = new Object[3];
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.id=? and mc.tenantId=? and mc.uuid!= ? ";
				params[2] = uuid;
			} else {
				params = new Object[2];
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.id=? and mc.tenantId=?";
			}
			params[0] = id;
			params[1] = tenantId;
		}

		return ds.queryList(hql, params);
	}
	
	/**
	 * Checks the name across the whole tenant whatever the type or parent, unlike
	 * getCodeByIdAnName, which narrows type 4 to siblings.
	 */
	public List getCodeByCheckName(CodeBean codeBean) {
		String name = codeBean.getName();
		String uuid = codeBean.getUuid();
		String tenantId = codeBean.getTenantId();
		String hql = null;

		DataService ds=(DataService)MFormContext.getService("DataService");
		Object[] params = new Object[2];
		
			if (uuid != null && uuid.trim().length() > 0) {
				params = new Object[3];
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.name=? and mc.tenantId=? and mc.uuid!= ? ";
				params[2] = uuid;
			} else {
				params = new Object[2];
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.name=? and mc.tenantId=?";
			}
			params[0] = name;
			params[1] = tenantId;

		return ds.queryList(hql, params);
	}
	
	/**
	 * Same shape as getCodeByIdAndTId but matching on name; parameters follow the placeholder
	 * order parent, name, tenant, uuid for type 4 and name, tenant, uuid for other types.
	 */
	public List getCodeByIdAnName(CodeBean codeBean) {
		String name = codeBean.getName();
		String uuid = codeBean.getUuid();
		String tenantId = codeBean.getTenantId();
		int type = codeBean.getType();
		String hql = null;

		DataService ds=(DataService)MFormContext.getService("DataService");
		Object[] params = new Object[2];
		// type 4: uniqueness is checked within the same parent
		if (4 == type) {
			String parentUUID = codeBean.getParentUUID();
			if (uuid != null && uuid.trim().length() > 0) {
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.parentUUID = ? and mc.name=? and mc.tenantId=? and mc.uuid!=? ";
				params = new Object[4];
				params[3] = uuid;
			} else {
				params = new Object[3];
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.parentUUID = ? and mc.name=? and mc.tenantId=? ";
			}
			params[0] = parentUUID;
			params[1] = name;
			params[2] = tenantId;
		} else {
			if (uuid != null && uuid.trim().length() > 0) {
				params = new Object[3];
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.name=? and mc.tenantId=? and mc.uuid!= ? ";
				params[2] = uuid;
			} else {
				params = new Object[2];
				hql = "from com.gallarel.form.model.MCode"
						+ " mc where mc.name=? and mc.tenantId=?";
			}
			params[0] = name;
			params[1] = tenantId;
		}

		return ds.queryList(hql, params);
	}

}
