/*
 * Looks up code records: the children of a parent id, or one record by id.
 */
package com.gallarel.form.admin.foundation.service;

import commonj.sdo.DataObject;

import java.util.List;

public interface CommonCodeService {
	public List getCodesByParentId(String parentId);
	public DataObject getCodeById(String uuid);
}
