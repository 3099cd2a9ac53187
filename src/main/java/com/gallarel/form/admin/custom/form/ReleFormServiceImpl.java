/*
 * Delegates to ReleFormDao.SaveRele inside one transaction, so the DAO's delete and inserts commit
 * or roll back together.
 */
package com.gallarel.form.admin.custom.form;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ReleFormServiceImpl implements ReleFormService {

	@Resource
	ReleFormDao rfDao;
	
	@Override
	public void saveRele() {
		rfDao.SaveRele();
	
	}

}
