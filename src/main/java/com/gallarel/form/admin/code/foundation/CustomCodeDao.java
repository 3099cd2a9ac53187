/*
 * Stores, changes and finds custom code records of type com.gallarel.form.model.MCustomCode
 * through the DataService looked up from MFormContext on each call. A record can be reached by its
 * own uuid or by its codeUUID column, and either key can also be used to delete.
 */
package com.gallarel.form.admin.code.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import org.springframework.stereotype.Repository;

@Repository("customCodeDao")
public class CustomCodeDao {

	private String entityName = "com.gallarel.form.model.MCustomCode";


	/**
	 * Removes only the record with this uuid; deleteByCodeUuid below removes every record whose
	 * codeUUID matches.
	 */
	public void delete(String uuid) {

		DataService ds=(DataService)MFormContext.getService("DataService");
		String hql = "delete from com.gallarel.form.model.MCustomCode"
				+ " mc where mc.uuid=? ";
		Object[] param = new Object[1];
		param[0] = uuid;
		ds.executeDelete(hql, param);
	}
	public void deleteByCodeUuid(String codeUUID) {
		DataService ds=(DataService)MFormContext.getService("DataService");
		String hql = "delete from com.gallarel.form.model.MCustomCode"
				+ " mc where mc.codeUUID=? ";
		Object[] param = new Object[1];
		param[0] = codeUUID;
		ds.executeDelete(hql, param);
		
	}		


	public DataObject getByUuid(String uuid) {
		commonj.sdo.DataObject dataObject = null;
		DataService ds = (DataService) MFormContext
				.getService("DataService");
		dataObject = ds.load(entityName, uuid);
		return dataObject;
	}
	
	/**
	 * The single query result is cast to DataObject; convertDataObject in CustomCodeAction accepts
	 * null here and yields a null bean.
	 */
	public DataObject getByCodeUuid(String codeUuid) {
		commonj.sdo.DataObject dataObject = null;
		DataService ds = (DataService) MFormContext.getService("DataService");
		String hql = "from com.gallarel.form.model.MCustomCode mcc where mcc.codeUUID=?";
		Object[] param = new Object[1];
		param[0]=codeUuid;
		dataObject=(commonj.sdo.DataObject)ds.queryObject(hql,param);
		return dataObject;
	}
	
	public void updateCode(commonj.sdo.DataObject dataObj) {
		DataService ds=(DataService)MFormContext.getService("DataService");
		ds.update(dataObj);
	}
	
	public void saveCode(commonj.sdo.DataObject dataObj) {
		DataService ds=(DataService)MFormContext.getService("DataService");
		ds.save(dataObj);
	}

}
