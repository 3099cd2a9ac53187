/*
 * Saves a record together with its visibility rules. First the record is inserted or updated,
 * which gives a new record the next cOrder. Next, the documentDetail rows that point at it are
 * deleted. Last, new rows are rebuilt from the allIds request parameter by getSecInfoList. saveAll
 * and saveNotice key the rules by mBizId and use saveOrUpdateIndex, which also sets parent to
 * root. save keys them by uuid and uses saveOrUpdateIndex1. saveAll also clears DocPower rows and
 * saves the given list of child objects.
 */
package com.gallarel.office;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限设置组件后台service
 */
public class PowerGroupService {
	
	
	/**
	 * 功能说明：权限组件保存方法-------------文档归档
	 */
    @SuppressWarnings("unchecked")
	public void saveAll(String entityName,List<DataObject> list,DataObject objs){
		DataService dataService=(DataService) MFormContext.getService("DataService");	
		// The record is saved first, so the mBizId read next is the key the old rule rows are
		// deleted under.
		saveOrUpdateIndex(objs,entityName);
		String id = objs.getString("mBizId");
		if(id!=null){
			// Existing DocPower and documentDetail rows for this id are deleted before new ones
			// are saved, so saving twice does not double the rules.
			String deleteHqls="delete from office.archive.document.DocPower where mBizId="+"'"+escapeQuotes(id)+"'";
			dataService.executeDelete(deleteHqls, null);
			String deletehql="delete from office.archive.document.documentDetail where mBizId="+"'"+escapeQuotes(id)+"'";
			dataService.executeDelete(deletehql, null);
			if(list!=null&&list.size()>0){
				for(DataObject obj:list){
					obj.set("mBizId", id);
					String uuid=obj.getString("uuid");
					// allIds is read and parsed again for each list item. Each pass saves a
					// separate set of documentDetail rows whose uId is that item's uuid.
					String allIds=MFormContext.getParameter("allIds");
					List<DataObject> secDataList = getSecInfoList(id,uuid,allIds);
					dataService.saveBatch(secDataList);
				}
				dataService.saveOrUpdateBatch(list);
			}}}
    
    /**
	 * 功能说明：权限组件保存方法
	 */
	public void save(String entityName,DataObject objs){
		DataService dataService=(DataService) MFormContext.getService("DataService");
		saveOrUpdateIndex1(objs,entityName);
		String uuid = objs.getString("uuid");
					// Old rules keyed by the record's uuid are removed first; the new rows get an
					// empty uId.
					String deletehql="delete from office.archive.document.documentDetail where mBizId="+"'"+escapeQuotes(uuid)+"'";
					dataService.executeDelete(deletehql, null);
					String allIds=MFormContext.getParameter("allIds");
			        List<DataObject> secDataList = getSecInfoList(uuid,"",allIds);
					dataService.saveBatch(secDataList);
			
		}
    
    
 //&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& 新闻中心权限设置 &&&&&&&&&&&&&&&&&&&&&&&&&&
	/**
	 * @param :allIds,mBizId
	 * @功能说明：新闻发布权限设置组件保存方法
	 */
	public void saveNotice(String entityName,DataObject objs){
		DataService dataService=(DataService) MFormContext.getService("DataService");
		saveOrUpdateIndex(objs,entityName);
		String uuid = objs.getString("mBizId");
        String deletehql="delete from office.archive.document.documentDetail where mBizId="+"'"+escapeQuotes(uuid)+"'";
        dataService.executeDelete(deletehql, null);
        String allIds=MFormContext.getParameter("allIds");
        List<DataObject> secDataList = getSecInfoList(uuid,"",allIds);
		dataService.saveBatch(secDataList);	
	}
	//&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& 新闻中心权限设置 &&&&&&&&&&&&&&&&&&&&&&&&&&

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 功能说明：权限组件保存动作 的工具类
	 */
	private List<DataObject> getSecInfoList(String id,String uuid,String allIds) {
		String[] secInfoIds = allIds == null ? new String[0] : allIds.split(";");

		List<DataObject> dataList = new ArrayList<DataObject>();
		if ((secInfoIds != null) && (secInfoIds.length > 0)) {
			for (int i=0;i<secInfoIds.length;i++) {
				if (secInfoIds[i].trim().length() == 0) {
					continue;
				}
				DataObject newObject = CommonServiceHelper
						.createDataObject("office.archive.document.documentDetail");
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids = "";
				if (secInfos.contains(":")) {
					// The part after the first colon must be an integer, or valueOf throws; the
					// part before it is the id.
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				} else {
					ids = secInfos;
				}
				newObject.set("type", secType);
				// A type outside 1 to 4 produces a row that has only its type, mBizId and uId set.
				switch (secType) {
					case 1: {
						newObject.set("userId", ids);
						break;}
					case 2: {						
						newObject.set("depId", ids);
						break;
					}
					case 3: {
						newObject.set("roleId", ids);
						break;
					}
					case 4: {
						// For type 4 the id part must hold a comma; the text before it is the
						// department and the text after it is the role.
						newObject.set("depId", ids.split(",")[0]);
						newObject.set("roleId", ids.split(",")[1]);
						break;
					}
				}
				newObject.set("mBizId", id);
				newObject.set("uId", uuid);
				
				dataList.add(newObject);
			}
			return dataList;
		}
		return dataList;
	} 
	
    /**
     * A record with an empty or null mBizId is treated as new. It gets cOrder 0 when the entity
     * has no rows, otherwise one more than the current maximum; for example, a maximum of 5 gives
     * 6. An existing record is only updated.
     */
    public void saveOrUpdateIndex(DataObject objs,String entityName){
		DataService dataService=(DataService) MFormContext.getService("DataService");
		String uuid = objs.getString("mBizId");
		if(uuid==null||"".equals(uuid)){
			String minObjHql="from "+entityName+" where cOrder="+"(select min(cOrder) from "+entityName+")";
			DataObject minObj=(DataObject) dataService.queryObject(minObjHql, null);
			int index;
			// The minimum query only tests whether any rows exist; the maximum is looked up only
			// when one does.
			if(minObj==null){
				index=0;
			}else{
				String MaxObjHql="from "+entityName+" where cOrder="+"(select max(cOrder) from "+entityName+")";
				DataObject maxObj=(DataObject) dataService.queryObject(MaxObjHql, null);
				int maxIndex=maxObj.getInt("cOrder");
				index=maxIndex+1;	
			}
			objs.set("cOrder", index);
			objs.set("parent", "root");
			objs.set("parent", "root");
			dataService.save(objs);
		}else{
			dataService.update(objs);
		}
	}
    
    /**
     * Same ordering logic as saveOrUpdateIndex, but it tests uuid to decide between insert and
     * update and does not set parent.
     */
    public void saveOrUpdateIndex1(DataObject objs,String entityName){
		DataService dataService=(DataService) MFormContext.getService("DataService");
		String uuid = objs.getString("uuid");
		if(uuid==null||"".equals(uuid)){
			String minObjHql="from "+entityName+" where cOrder="+"(select min(cOrder) from "+entityName+")";
			DataObject minObj=(DataObject) dataService.queryObject(minObjHql, null);
			int index;
			if(minObj==null){
				index=0;
			}else{
				String MaxObjHql="from "+entityName+" where cOrder="+"(select max(cOrder) from "+entityName+")";
				DataObject maxObj=(DataObject) dataService.queryObject(MaxObjHql, null);
				int maxIndex=maxObj.getInt("cOrder");
				index=maxIndex+1;	
			}
			objs.set("cOrder", index);
			dataService.save(objs);
		}else{
			dataService.update(objs);
		}
	}

}
