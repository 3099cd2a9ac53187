/*
 * Implements the serial number definition service by passing each call straight to the injected
 * DAO with the same arguments and returning its result unchanged. The class-level transactional
 * annotation wraps every public method in a transaction, so each save, update or delete done by
 * the DAO commits or rolls back as one unit.
 */
package com.gallarel.form.admin.number.service;

import com.gallarel.form.admin.number.foundation.SerialNumberDao;
import com.gallarel.form.model.MNumberDef;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("serialNumberService")
@Transactional
public class SerialNumberServiceImpl implements SerialNumberService{

	/**
	 * The field has the same name as its type; inside the methods a simple name resolves to the
	 * variable before the type, so each call below goes through this injected instance.
	 */
	@Resource
	SerialNumberDao SerialNumberDao;   

	
	public String addSerialNumDef(MNumberDef numDef) {
		return SerialNumberDao.saveSNumber(numDef);
	}
	public void deleteSNumDefByUuid(String uuid) {
		SerialNumberDao.deleteSNumberByUuid(uuid);	
	}

	public MNumberDef getSNumDefBySid(String sid, String tenantId) {
		return SerialNumberDao.getSNumberById(sid,tenantId);
	}

	public MNumberDef getSNumDefByUuid(String uuid) {
		return SerialNumberDao.getSNumberByUuid(uuid);
	}
	public List<MNumberDef> getSNumDefList(String tenantId) {
		return SerialNumberDao.getSNumberList(tenantId);
	}

	public void updateSerialNumDef(MNumberDef numDef) {
		SerialNumberDao.updateSNumber(numDef);
	}
	/**
	 * The operation type is handed on unchanged; how it alters the uniqueness check is decided by
	 * the DAO.
	 */
	public boolean validIdUnique(MNumberDef numDef,String opType)
	{
		return SerialNumberDao.validIdUnique(numDef, opType);
	}
}
