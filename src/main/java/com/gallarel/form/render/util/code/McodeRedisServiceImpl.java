/*
 * Code service backed by a Redis hash with DataService as the source. Item lookups read the hash
 * field for the code id and, on a miss, setDataCodeCache queries the code row and its items,
 * stores them as one JSON string and returns the fresh rows. A code's type chooses the item kind:
 * type 2 takes enabled child code rows of the same tenant by parentUUID, any other type takes
 * custom code rows by codeUUID. deleteDataCodeCache removes the field so the next lookup reloads
 * it.
 */
package com.gallarel.form.render.util.code;

import com.gallarel.app.MAppContext;
import com.gallarel.app.MAppProperties;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.util.MJedisUtil;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class McodeRedisServiceImpl implements MCodeService {

	/**
	 * Name of the Redis hash shared by every code entry; each field holds one code.
	 */
	private static String MATRIX_CODE = "Matrix:Code";
	private static String CODE_TYPE = "type";
	private static int TYPE_VALUE_1 = 1;
	private static int TYPE_VALUE_2 = 2;
	private static String BASIC_CODE_ENTITY_NAME = "com.gallarel.form.model.MCode";
	private static String CUSTOM_CODE_ENTITY_NAME = "com.gallarel.form.model.MCustomCode";
	
	
	
	/**
	 * Looked up once per instance at construction; the factory creates a new instance on each
	 * call.
	 */
	DataService dataService = (DataService) MFormContext
			.getService("DataService");
	
	public List getCodeItemsById(String id) {
		StringBuffer codeIdBuffer = new StringBuffer(id);
		List codeItems = new ArrayList();
		// With groups enabled the org id is appended to the field name, so "sex" under org "7"
		// reads field "sex7".
		if(MAppProperties.getInstance().isGroupEnable()){
			codeIdBuffer.append(MAppContext.getOrgId());
		}
		String codeStr = MJedisUtil.getInstance().hget(MATRIX_CODE,codeIdBuffer.toString());
		if (CommonUtil.isNullOrEmpty(codeStr)) {
			return this.setDataCodeCache(id);
		}
		return this.convert2CodeList(codeItems, codeStr);
	}
	
	public DataObject getCodeById(String id){
		// Only an enabled row of the current tenant matches; none gives null.
		DataObject code = (DataObject) this.dataService.queryObject("from "+BASIC_CODE_ENTITY_NAME+" where id=? and isEnable=1 and tenantId=?", new Object[] {
		      id,MFormContext.getTenantId()});
		return code;
	}

	/**
	 * 从数据库查出来放到redis缓存中并且返回值
	 */
	public List setDataCodeCache(String id) {
		// A code id with no enabled row gives an empty list, as in the memory service, and nothing is cached.
		DataObject code = this.getCodeById(id);
		if (code == null) {
			return new ArrayList();
		}
		List list = this.getList(code);
		// The field holds the code uuid, its type and the serialized items, the shape
		// convert2CodeList reads back.
		MJedisUtil.getInstance().hset(MATRIX_CODE, id,this.convert2Str(code, list));
		return list;
	}

	private List getList(DataObject code) {
		List list = null;
		if (code.getInt(CODE_TYPE) == TYPE_VALUE_2) {
			Object[] params = { code.getString("uuid"),MFormContext.getTenantId()};
			StringBuffer hql = new StringBuffer();
			hql.append("from "+BASIC_CODE_ENTITY_NAME+" where parentUUID=? and isEnable=1 and tenantId=? ");
			hql.append(" order by order asc ");
			list = this.dataService.queryList(hql.toString(),
					params);
		} else {
			 list = this.dataService.queryList("from "+CUSTOM_CODE_ENTITY_NAME+" where codeUUID=?", new Object[] {
			      code.getString("uuid") });
		}
		return list;
	}
	/**
	 * 从redis缓存中清除掉数据
	 */
	public void deleteDataCodeCache(String id) {
		MJedisUtil.getInstance().hdel(MATRIX_CODE,id);
	}
	
	public List getmCodes(){
		return null;
	}
	
	public void setmCodes(List mCodes){
		
	}
	
	/**
	 * Rebuilds new data objects from the stored JSON, choosing the item kind from the top-level
	 * type as it was written; rebuilt items carry only the fields the matching *2Json method
	 * stored, not whole rows.
	 */
	private List convert2CodeList(List list,String codeStr) {
		JSONObject cacheObj = JSONObject.fromObject(codeStr);
		JSONArray jsonArray = cacheObj.getJSONArray("codeItems");
		for(int i=0;i<jsonArray.size();i++){
			JSONObject obj = jsonArray.getJSONObject(i);
			if (cacheObj.getInt(CODE_TYPE) == TYPE_VALUE_2) {
				list.add(this.convert2BaseCode(obj));
			} else {
				list.add(this.convert2CustomCode(obj));
			}
		}
		return list;
	}
	
	/**
	 * Produces {"id": uuid, "type": t, "codeItems": [...]}; a type 2 code with two children gives
	 * two objects holding id, name, type, order and tenantId. A null list still writes an empty
	 * item array.
	 */
	private String convert2Str(DataObject code, List list) {
		JSONObject cacheObj = new JSONObject();
		cacheObj.put("id", code.getString("uuid"));
		cacheObj.put("type", code.getInt("type"));
		JSONArray jsonArray = new JSONArray();
		if(list!=null){
			Iterator it = list.iterator();
			while(it.hasNext()){
				DataObject obj = (DataObject)it.next();
				if (cacheObj.getInt(CODE_TYPE) == TYPE_VALUE_2) {
					jsonArray.add(this.baseCode2Json(obj));
				} else {
					jsonArray.add(this.customCode2Json(obj));
				}
			}
		}
		cacheObj.put("codeItems", jsonArray);
		return cacheObj.toString();
	}
	
	/**
	 * Fills a fresh base code entity with exactly the five fields baseCode2Json writes; the key
	 * names on both sides must stay in step.
	 */
	private DataObject convert2BaseCode(JSONObject jsonObj){
		DataObject obj = DataObjectHelper.getDataObjectOfEntity(BASIC_CODE_ENTITY_NAME);
		obj.setString("id", jsonObj.getString("id"));
		obj.setString("name", jsonObj.getString("name"));
		obj.setInt("type", jsonObj.getInt("type"));
		obj.setInt("order", jsonObj.getInt("order"));
		obj.setString("tenantId", jsonObj.getString("tenantId"));
		return obj;
	}
	
	/**
	 * Counterpart of customCode2Json; itemLable must keep the same spelling on both sides.
	 */
	private DataObject convert2CustomCode(JSONObject jsonObj){
		DataObject obj = DataObjectHelper.getDataObjectOfEntity(CUSTOM_CODE_ENTITY_NAME);
		obj.setString("itemValue", jsonObj.getString("itemValue"));
		obj.setString("itemLable", jsonObj.getString("itemLable"));
		obj.setString("entity", jsonObj.getString("entity"));
		obj.setString("filter", jsonObj.getString("filter"));
		return obj;
	}
	
	private JSONObject baseCode2Json(DataObject obj){
		JSONObject jsonObj = new JSONObject();
		jsonObj.accumulate("id", obj.getString("id"));
		jsonObj.accumulate("name", obj.getString("name"));
		jsonObj.accumulate("type", obj.getInt("type"));
		jsonObj.accumulate("order", obj.getInt("order"));
		jsonObj.accumulate("tenantId", obj.getString("tenantId"));
		return jsonObj;
	}
	
	private JSONObject customCode2Json(DataObject obj){
		JSONObject jsonObj = new JSONObject();
		jsonObj.accumulate("itemValue", obj.getString("itemValue"));
		jsonObj.accumulate("itemLable", obj.getString("itemLable"));
		jsonObj.accumulate("entity", obj.getString("entity"));
		jsonObj.accumulate("filter", obj.getString("filter"));
		return jsonObj;
	}
	
}
