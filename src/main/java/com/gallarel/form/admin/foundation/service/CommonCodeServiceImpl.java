/*
 * Transactional Spring service that hands both code lookups straight to the injected CodeDao and
 * returns its result unchanged, adding no filtering or null handling of its own.
 */
package com.gallarel.form.admin.foundation.service;

import com.gallarel.form.admin.foundation.foundation.CodeDao;

import commonj.sdo.DataObject;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CommonCodeServiceImpl implements CommonCodeService {
	
	@Resource
	CodeDao codeDao;
	
	public List getCodesByParentId(String parentId){
		List list = null;
		list = codeDao.getCodesByParentId(parentId);
		return list;
	}
	
	public DataObject getCodeById(String uuid){
		DataObject node = null;
		node = codeDao.getCodeById(uuid);
		return node;
	}

	public CodeDao getCodeDao() {
		return codeDao;
	}

	public void setCodeDao(CodeDao codeDao) {
		this.codeDao = codeDao;
	}
	

}
