/*
 * Spring service that passes each call unchanged to the injected DataInMappingDao and returns its
 * result. The class-level @Transactional runs every call inside a transaction.
 */
package com.gallarel.form.admin.custom.datainmapping.service;

import com.gallarel.form.admin.custom.datainmapping.foundation.DataInMappingDao;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DataInMappingServiceImpl implements DataInMappingService {

	@Resource
	DataInMappingDao dimDao;

	@Override
	public String getFtId(String formId) {
		return this.dimDao.getFtId(formId);
	}
	@Override
	public void delete(String formId) {
		this.dimDao.delete(formId);
	}

	@Override
	public String getFormName(String targetfmId) {
		return this.dimDao.getFormName(targetfmId);
	}
}
