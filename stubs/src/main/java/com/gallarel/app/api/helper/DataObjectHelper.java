// Stand-in for the platform's app API DataObject helper: the same thing as the program's
// com.gallarel.form.core.util.DataObjectHelper, whose static methods it shares; an entity that has no
// XSD file gets a DataObject of the type the data service makes from its mapping.
package com.gallarel.app.api.helper;

import com.gallarel.commonservice.data.DataServiceImpl;

import commonj.sdo.DataObject;

public class DataObjectHelper extends com.gallarel.form.core.util.DataObjectHelper {

	public static DataObject getDataObjectOfEntity(String entityName) {
		try {
			return com.gallarel.form.core.util.DataObjectHelper.getDataObjectOfEntity(entityName);
		} catch (RuntimeException noXsd) {
			return DataServiceImpl.create(entityName);
		}
	}
}
