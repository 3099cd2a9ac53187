/*
 * Each method hands its call straight to the injected CustomCodeDao, adding no logic of its own,
 * and Spring wraps each call in a transaction. The records are the ones CodeServiceImpl creates
 * for code nodes of type 3.
 */
package com.gallarel.form.admin.code.service;

import com.gallarel.form.admin.code.foundation.CustomCodeDao;

import commonj.sdo.DataObject;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 自定义代码服务接口实现类
 */
@Service
@Transactional
public class CustomCodeServiceImpl implements CustomCodeService {
	
	/** 自定义代码Dao */
	@Resource
	CustomCodeDao customCodeDao;

	@Override
	public DataObject getByUUID(String uuid) {
		DataObject dataObj = null;
		dataObj = customCodeDao.getByUuid(uuid);		
		return dataObj;
	}

	/**
	 * codeuuid is the uuid of the owning code node, which addCode stores in the record's codeUUID
	 * field.
	 */
	public DataObject getByCodeUuid(String codeuuid) {

		return customCodeDao.getByCodeUuid(codeuuid);
	}
	
	/**
	 * 更新自定义代码信息
	 * @param dataObj
	 */
	public void updateCode(DataObject dataObj)	{

		customCodeDao.updateCode(dataObj);
	}

	public CustomCodeDao getCustomCodeDao() {
		return customCodeDao;
	}

	public void setCustomCodeDao(CustomCodeDao customCodeDao) {
		this.customCodeDao = customCodeDao;
	}
	

}
