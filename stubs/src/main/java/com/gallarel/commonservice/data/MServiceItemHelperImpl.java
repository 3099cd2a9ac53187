// Stand-in for the platform's service item helper, registered in Spring as
// "MServiceItemHelperInterface": the fields of service items (by category, item type and version)
// kept in table MF_SERVICE_ITEM_FIELD, each with the table and column that hold its values.
package com.gallarel.commonservice.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service("MServiceItemHelperInterface")
public class MServiceItemHelperImpl implements MServiceItemHelperInterface {

	private final DataService ds = new DataServiceImpl();

	/** The fields of a category's items of one type: field id to field name. */
	public Map loadServiceItem(String categoryId, int itemType) {
		List rows = ds.querySqlList("SELECT FIELD_ID, FIELD_NAME FROM MF_SERVICE_ITEM_FIELD WHERE CATEGORY_ID = ? AND ITEM_TYPE = ? ORDER BY FIELD_ID",
				new Object[] { categoryId, Integer.valueOf(itemType) }, null);
		Map map = new LinkedHashMap();
		for (Object o : rows) {
			Object[] row = (Object[]) o;
			map.put(row[0], row[1]);
		}
		return map;
	}

	/** The table of the item a query criterion names (categoryId, itemType, version). */
	public String getTableName(JSONObject item) {
		if (!item.has("categoryId") || !item.has("itemType")) {
			return null;
		}
		return (String) ds.querySqlValue("SELECT TABLE_NAME FROM MF_SERVICE_ITEM_FIELD WHERE CATEGORY_ID = ? AND ITEM_TYPE = ? AND VERSION = ?",
				new Object[] { item.getString("categoryId"), Integer.valueOf(item.getInt("itemType")), Integer.valueOf(item.optInt("version")) }, null);
	}

	/** The column of one field of an item. */
	public String getServiceItemField(String categoryId, int itemType, int version, String id) {
		return (String) ds.querySqlValue("SELECT COLUMN_NAME FROM MF_SERVICE_ITEM_FIELD WHERE CATEGORY_ID = ? AND ITEM_TYPE = ? AND VERSION = ? AND FIELD_ID = ?",
				new Object[] { categoryId, Integer.valueOf(itemType), Integer.valueOf(version), id }, null);
	}
}
