// Stand-in for the platform client's service helper: Spring beans by name and new DataObjects of
// named entities (of their XSD type, else of the type made from their mapping).
package com.gallarel.client.foundation.common.helper;

import com.gallarel.app.api.helper.DataObjectHelper;
import com.gallarel.extention.SpringContextHolder;

import commonj.sdo.DataObject;

public class CommonServiceHelper {

	@SuppressWarnings("unchecked")
	public static <T> T getService(String name) {
		return (T) SpringContextHolder.getBean(name);
	}

	public static DataObject createDataObject(String entityName) {
		return DataObjectHelper.getDataObjectOfEntity(entityName);
	}
}
