/*
 * Keeps document template records in order and status through the DataService looked up from
 * MFormContext. Saving updates an existing record and clears its permission rows. The two move
 * methods load the siblings under one parent sorted by cOrder and swap cOrder values with the
 * neighbouring record. execute sets templateStatus through HQL. Every string placed inside an HQL
 * literal goes through quoteLiteral first.
 */
package com.gallarel.office.document.common.template.service;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.List;

public class DocTemplService {
	
	/**
	 * 得到DataService
	 * @return
	 */
	private DataService getDataService(){
		return (DataService)MFormContext.getService("DataService");
	}
	
	/**
	 * 转义HQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String quoteLiteral(String value){
		// Doubling each single quote keeps the value inside the quoted literal, so "a'b" becomes
		// "a''b".
		return value.replace("'", "''");
	}
	
	/**
	 * 更新模版
	 * @param parentId
	 * @param dataObj
	 * @param entityName
	 */
	public void saveOrUpdateDocTempl(String parentId,DataObject dataObj, String entityName){
		String uuid = dataObj.getString("mBizId");
		DataService dataService = getDataService();
		// Only a record with a non-empty mBizId is updated and has its permission rows deleted; a
		// record without one is not saved here.
		if(uuid!= null&&!"".equals(uuid)){
			dataService.update(dataObj);
			String hql = "delete from 模板权限信息表 where docTemplUuid = '"+quoteLiteral(uuid)+"'";
			dataService.executeUpdate(hql, null);
		}
		String securityInfo = dataObj.getString("securityInfo");
		if(securityInfo != null){
			securityInfo.split(",");
		}
	}

	/**
	 * 实现节点的往上移动操作
	 * @param uuid
	 * @param entityName
	 * @param parentId
	 */
	public void moveUpDocTempl(String uuid, String entityName, String parentId) {
		DataService dataService = getDataService();
		String hql = null;
		if(entityName!=null&&parentId!=null){
			// Ascending cOrder makes list position match display order, so index i-1 is the record
			// shown just above.
			hql = "from "+entityName+" where parentId = '"+quoteLiteral(parentId)+"' order by cOrder asc";
			List<DataObject> dataList = dataService.queryList(hql, null);
			DataObject curObj = null;
			DataObject preObj = null;
			if(dataList!=null&&dataList.size()>0){
				if(uuid!=null){
					for(int i=0;i<dataList.size();i++){
						DataObject data = dataList.get(i);
						String mBizId = data.getString("mBizId");
						if(uuid.equals(mBizId)){
							curObj = data;
							// The first record has nothing above it, so the order is left
							// unchanged.
							if(i==0){
								return;
							}
							preObj = dataList.get(i-1);
							break;
						}
					}
				}
				// Swapping the two cOrder values, for example 3 and 5, moves the record one place,
				// and both records are then saved.
				int curIndex = curObj.getInt("cOrder");
				int preIndex = preObj.getInt("cOrder");
				curObj.set("cOrder", preIndex);
				preObj.set("cOrder", curIndex);
				
				dataService.update(curObj);
				dataService.update(preObj);
			}
		}
	}
	
	/**
	 * 实现节点的往下移动操作
	 * @param uuid
	 * @param entityName
	 * @param parentId
	 */
	public void moveDownDocTempl(String uuid, String entityName, String parentId) {
		DataService dataService = getDataService();
		String hql = null;
		if(entityName!=null&&parentId!=null){
			hql = "from "+entityName+" where parentId = '"+quoteLiteral(parentId)+"' order by cOrder asc";
			List<DataObject> dataList = dataService.queryList(hql, null);
			DataObject curObj = null;
			DataObject nextObj= null;
			if(dataList!=null&&dataList.size()>0){
				if(uuid!=null){
					for(int i=0;i<dataList.size();i++){
						DataObject data = dataList.get(i);
						String mBizId = data.getString("mBizId");
						if(uuid.equals(mBizId)){
							curObj = data;
							// The last record has nothing below it, so the order is left
							// unchanged.
							if(i==dataList.size()-1){
								return;
							}
							nextObj = dataList.get(i+1);
							break;
						}
					}
				}
				int curIndex = curObj.getInt("cOrder");
				int nextIndex = nextObj.getInt("cOrder");
				curObj.set("cOrder", nextIndex);
				nextObj.set("cOrder", curIndex);
				
				dataService.update(curObj);
				dataService.update(nextObj);
			}
		}		
	}

	public void execute(String uuid, String flag) {
		if(flag!=null&&uuid!=null){
			// flag must be integer text, with surrounding spaces allowed, or parseInt throws; the
			// parsed number then goes into the HQL unquoted.
			int status = Integer.parseInt(flag.trim());
			String hql = "update office.document.common.DocTemplateBO set templateStatus = "+status+" where mBizId = '"+quoteLiteral(uuid)+"'";
			DataService dataService = this.getDataService();
			dataService.executeUpdate(hql, null);
		}
		
	}
}
