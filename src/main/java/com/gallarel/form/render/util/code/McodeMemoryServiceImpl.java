/*
 * In-memory code service: one static list holds the code rows, loaded through DataService sorted
 * by order, and lookups scan it. getInstance must run before any lookup, since it loads the list
 * and reloads it when the root row's last update time changes; the factory calls it on each
 * request for a memory service. Cache fill and eviction do nothing here because the list is
 * already held.
 */
package com.gallarel.form.render.util.code;

import com.gallarel.app.MAppContext;
import com.gallarel.app.MAppProperties;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class McodeMemoryServiceImpl implements MCodeService{
	
	/**
	 * Root update time seen at the last getInstance call, compared with the database value to
	 * detect a change.
	 */
	private static Long lastUpdateTime ;
	
	private static List mCodes;
	
	private static McodeMemoryServiceImpl instance;
	
	/**
	 * Two passes: find the first row whose id matches to get its uuid, then collect enabled rows
	 * (isEnable 1) whose parentUUID is that uuid, in list order. An unknown id gives an empty
	 * list.
	 */
	public List getCodeItemsById(String id){
		List codes = new ArrayList();
		String parentUUID = null;
		Iterator iter = mCodes.iterator();
		while (iter.hasNext()) {
			DataObject code = (DataObject)iter.next();
			if (id.equals(code.getString("id"))) {
				parentUUID = code.getString("uuid");
				break;
			}
		}
		if (parentUUID == null) {
			return codes;
		}
		Iterator iter1 = mCodes.iterator();
		while (iter1.hasNext()) {
			DataObject code = (DataObject)iter1.next();
			if (parentUUID.equals(code.getString("parentUUID"))) {
				int isEnable = code.getInt("isEnable");
				if (isEnable == 1) {
					codes.add(code);
				}
			}
		}
		return codes;
	}
	
	public DataObject getCodeById(String id){
		// With tenants enabled a row counts only if its tenantId is the current or the default
		// tenant; the first such row in list order is returned, otherwise null.
		if(MAppProperties.getInstance().isTenantEnable()){
			Iterator iter = mCodes.iterator();
			DataObject code;
			while (iter.hasNext()) {
			  code = (DataObject)iter.next();
			  if (id.equals(code.getString("id"))) {
					if(MAppContext.getTenantId().equals(code.getString("tenantId")) || MFormContext.getDefaultTenantId().equals(code.getString("tenantId"))){
				  		return code;
					}
				}
			  
			}
			return null;
		}else{
			Iterator iter = mCodes.iterator();
			while (iter.hasNext()) {
			  DataObject code = (DataObject)iter.next();
			  if (id.equals(code.getString("id"))) {
				  return code;
			  }
			}
			return null;
		}
	}
	/*
	 * 不在redis中存储Code的缓存，直接读取当前存在McodeMemoryServiceImpl的mCodes缓存(存有全部的code)
	 */
	public List setDataCodeCache(String id){
		return null;
	}
	
	public void deleteDataCodeCache(String id){
	}
	
	// Reloads all codes when the root's last update time changed or nothing is cached yet
	public static McodeMemoryServiceImpl getInstance(){
	   Long timeValue = getLastUpdateDate();
	   // Stored 100 against database 120 reloads, as does one side being null; both null with a
	   // list present keeps it. The instance is replaced only on reload, while the stored time is
	   // updated every call.
	   if((timeValue!=null || lastUpdateTime!=null) && (timeValue==null || lastUpdateTime==null || timeValue.longValue()!=lastUpdateTime.longValue()) ||mCodes==null){
		   instance = new McodeMemoryServiceImpl();
		   DataService dataService = (DataService)MFormContext.getService("DataService");
		   mCodes = dataService.queryList(" from com.gallarel.form.model.MCode " + " order by order asc", null);
	   }
	   lastUpdateTime = timeValue;
	   return instance;
	}

	private static Long getLastUpdateDate() {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		Object lastUpdateTimeObj = dataService.querySqlValue("select M_LAST_UPDATE_TIME from m_code where m_uuid='root'", null, null);
		if(lastUpdateTimeObj!=null){
			return Long.valueOf(lastUpdateTimeObj+"");
		}
		return null;
	}

	public List getmCodes() {
		return mCodes;
	}

	public void setmCodes(List mCodes) {
		McodeMemoryServiceImpl.mCodes = mCodes;
	}
	
}
