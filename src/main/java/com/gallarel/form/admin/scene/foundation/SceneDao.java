/*
 * Repository that reads process template ids for a process did through a native SQL query on the
 * Hibernate session.
 */
package com.gallarel.form.admin.scene.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;

import org.hibernate.Query;
import org.springframework.stereotype.Repository;

@Repository("sceneDao")
public class SceneDao extends BaseDao {
	/**
	 * 根据流程did获取最近一次发布的流程模板tid
	 * 
	 * @param did
	 * @return
	 */
	public String getProcessTidByDid(String did) {
		String pTid = null;
		// Selects the non-template row whose publish date equals the latest publish date for that
		// did; both placeholders are bound to the same did.
		String hql = "SELECT PROCESS_TID FROM WF_TMPL_PROCESS WHERE IS_TEMPLATE = 0 AND PROCESS_DID = ? AND PUBLISH_DATE = (SELECT MAX(PUBLISH_DATE) FROM WF_TMPL_PROCESS WHERE IS_TEMPLATE = 0 AND PROCESS_DID = ? )";
		Query query = this.getSession().createSQLQuery(hql);
		query.setParameter(0, did);
		query.setParameter(1, did);
		pTid = (String) query.uniqueResult();
		return pTid;
	}
}
