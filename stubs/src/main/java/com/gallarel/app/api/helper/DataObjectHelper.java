// Stand-in for the platform's app API DataObject helper: the same thing as the program's
// com.gallarel.form.core.util.DataObjectHelper, whose static methods it shares, with DataObjects that take
// text and dates as the platform's do (TextDataObject); an entity that has no XSD file gets a DataObject of
// the type the data service makes from its mapping.
package com.gallarel.app.api.helper;

import com.gallarel.commonservice.data.DataServiceImpl;
import com.gallarel.commonservice.data.TextDataObject;

import commonj.sdo.DataObject;

public class DataObjectHelper extends com.gallarel.form.core.util.DataObjectHelper {

	public static DataObject getDataObjectOfEntity(String entityName) {
		try {
			DataObject data = com.gallarel.form.core.util.DataObjectHelper.getDataObjectOfEntity(entityName);
			return data == null ? null : TextDataObject.create(data.getType());
		} catch (RuntimeException noXsd) {
			return DataServiceImpl.create(entityName);
		}
	}
}
