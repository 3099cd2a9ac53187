/*
 * Saves, loads, lists and deletes serial-number definitions through the platform DataService,
 * which each method fetches from MFormContext under the name "DataService". Two private converters
 * map MNumberDef to and from an SDO DataObject of the MNumberDef entity field by field, so both
 * must change together when a field is added. Lookup by id and listing are limited to one tenant
 * with parameterized HQL, while load and delete go by uuid alone.
 */
package com.gallarel.form.admin.number.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.MNumberDef;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("servialNumberDao")
public class SerialNumberDao extends BaseDao {
	
	/**
	 * Entity name used both for loading by uuid and for building blank DataObjects.
	 */
	private static final String entityName="com.gallarel.form.model.MNumberDef";
	
	public String saveSNumber(MNumberDef numDef) {
		
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		DataObject sNumObj = this.convertJavaBean2Do(numDef);
		
		ds.save(sNumObj);
		// The uuid is read back from the DataObject after save, not from the bean passed in.
		String uuid=sNumObj.getString("uuid");
		System.out.println(uuid);
		
		
		return uuid;
	}
	
	public void updateSNumber(MNumberDef numDef) {
		
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		// Every bean field, including its uuid, is copied into the DataObject before update.
		DataObject sNumObj = this.convertJavaBean2Do(numDef);
		
		ds.update(sNumObj);
		return;
	}
	
	public MNumberDef getSNumberById(String id, String tenantId){
		
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		MNumberDef numDef = null;
		String hql="from com.gallarel.form.model.MNumberDef mnd where mnd.id = ? and mnd.tenantId = ? ";
		Object[] params=new Object[2];
		params[0]=id;
		params[1]=tenantId;
		
		// The query result may be null when no row matches; the converter then returns null, and
		// validIdUnique treats that id as unused.
		DataObject sNumObj=(DataObject) ds.queryObject(hql, params);
		
		numDef=this.convertDo2JavaBean(sNumObj);
		return numDef;
	}
	
	public MNumberDef getSNumberByUuid(String uuid){
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		MNumberDef numDef = null;

		// Loads by entity name and uuid with no tenant condition.
		DataObject dObj=ds.load(entityName, uuid);
		numDef = this.convertDo2JavaBean(dObj);
		
		return numDef;
	}

	public List<MNumberDef> getSNumberList(String tenantId){
		
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		List<MNumberDef> sNumBeanList = new ArrayList<MNumberDef>();
		String hql="from com.gallarel.form.model.MNumberDef mnd where mnd.tenantId = ? ";
		Object[] params=new Object[1];
		params[0]=tenantId;
		
		List numList=ds.queryList(hql, params);
		DataObject sNumObj=null;
		MNumberDef numBean=null;
		// Returns an empty list, never null, when the query gives null or no rows.
		if(numList!=null&& numList.size()>0){
			for(int i=0;i<numList.size();i++){
				sNumObj=(DataObject)numList.get(i);
				numBean=this.convertDo2JavaBean(sNumObj);
				sNumBeanList.add(numBean);
			}	
			return sNumBeanList;
		}else{
			return sNumBeanList;
		}
	}
	
	
	public void deleteSNumberByUuid(String uuid){
		DataService ds = (DataService) MFormContext.getService("DataService");
		
		// Deletes by uuid only, without a tenant condition.
		String hql="delete from com.gallarel.form.model.MNumberDef mnd where mnd.uuid=? ";
		Object[] param=new Object[1];
		param[0]=uuid;
		ds.executeDelete(hql, param);
		return;
	}
	
	public boolean validIdUnique(MNumberDef numDef, String opType) {

		String id = numDef.getId();
		String tenantId = numDef.getTenantId();
		MNumberDef queryDef = null;
		// Only "add" checks the database: it returns true when no definition with this id exists
		// in the same tenant. Any other opType returns false, and a null opType throws
		// NullPointerException.
		if (opType.equals("add")) {
			queryDef = getSNumberById(id, tenantId);
			if (queryDef != null)
				return false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null input gives null. isStaticLength is stored as an int, where 1 means true and any other
	 * value false, and it is passed to both flag setters of the bean.
	 */
	private MNumberDef convertDo2JavaBean(DataObject dObj){
		if(null == dObj){
			return null;
		}
		MNumberDef numDef = new MNumberDef();
		numDef.setUuid(dObj.getString("uuid"));
		numDef.setId(dObj.getString("id"));
		numDef.setName(dObj.getString("name"));
		numDef.setDesc(dObj.getString("desc"));
		numDef.setPrefix(dObj.getString("prefix"));
		numDef.setPostfix(dObj.getString("postfix"));
		numDef.setRule(dObj.getString("rule"));
		numDef.setSeperator(dObj.getString("seperator"));
		numDef.setTenantId(dObj.getString("tenantId"));
		numDef.setResetRule(dObj.getInt("resetRule"));
		numDef.setStartNum(dObj.getInt("startNum"));
		numDef.setStep(dObj.getInt("step"));
		numDef.setLength(dObj.getInt("length"));
		numDef.setState(dObj.getInt("state"));
		numDef.setType(dObj.getInt("type"));
		numDef.setIsStaticLengthFlag(dObj.getInt("isStaticLength") == 1 ? true : false);
		numDef.setStaticLengthFlag(dObj.getInt("isStaticLength") == 1 ? true : false);
		return numDef;
	}

	/**
	 * Null input gives null; otherwise every bean field is copied into a fresh entity DataObject,
	 * and the static-length flag is stored as 1 or 0.
	 */
	private DataObject convertJavaBean2Do(MNumberDef numDef){
		if(null == numDef){
			return null;
		}
		DataObject dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
		dataObj.setString("uuid", numDef.getUuid());
		dataObj.setString("id", numDef.getId());
		dataObj.setString("name", numDef.getName());
		dataObj.setString("desc", numDef.getDesc());
		dataObj.setString("prefix", numDef.getPrefix());
		dataObj.setString("postfix", numDef.getPostfix());
		dataObj.setString("rule", numDef.getRule());
		dataObj.setString("seperator", numDef.getSeperator());
		dataObj.setInt("resetRule", numDef.getResetRule());
		dataObj.setInt("startNum", numDef.getStartNum());
		dataObj.setInt("step", numDef.getStep());
		dataObj.setInt("length", numDef.getLength());
		dataObj.setInt("state", numDef.getState());
		dataObj.setInt("type", numDef.getType());
		dataObj.setInt("isStaticLength", numDef.getIsStaticLength() ? 1 : 0);
		dataObj.setString("tenantId", numDef.getTenantId());
		dataObj.setInt("isStaticLength", numDef.getIsStaticLength() ? 1 : 0);
		return dataObj;
	}
	
}
