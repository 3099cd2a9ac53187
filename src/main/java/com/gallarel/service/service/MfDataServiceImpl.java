/*
 * Fulfils the session-saving contract by handing each MfSession straight to the dataServiceDao
 * bean, with the class-level Transactional annotation wrapping every call in a Spring transaction.
 */
package com.gallarel.service.service;

import com.gallarel.service.foundation.DataServiceDao;
import com.gallarel.service.model.MfSession;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MfDataServiceImpl implements MfDataService {

	@Resource(name = "dataServiceDao")
	DataServiceDao dataServiceDao;

	@Override
	public void saveMfSession(MfSession mfSession) {
		dataServiceDao.saveMfSession(mfSession);
	}
}
