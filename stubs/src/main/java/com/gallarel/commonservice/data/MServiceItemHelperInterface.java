// Stand-in for the platform's service item helper API (a catalog of query fields), looked up as
// "MServiceItemHelperInterface".
package com.gallarel.commonservice.data;

import java.util.Map;

import net.sf.json.JSONObject;

public interface MServiceItemHelperInterface {

	Map loadServiceItem(String categoryId, int itemType);

	String getTableName(JSONObject item);

	String getServiceItemField(String categoryId, int itemType, int version, String id);
}
