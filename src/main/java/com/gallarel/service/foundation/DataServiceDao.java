/*
 * Repository bean named dataServiceDao that hands an MfSession to the saveOrUpdate it inherits
 * from BaseDao.
 */
package com.gallarel.service.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.service.model.MfSession;

import org.springframework.stereotype.Repository;

@Repository("dataServiceDao")
public class DataServiceDao extends BaseDao {

	public void saveMfSession(MfSession mfSession) {
		this.saveOrUpdate(mfSession);
	}

	
}
