/*
 * Hibernate access for LogicContent rows, keyed by their owning logicUuid. Methods from BaseDao
 * save or update rows, delete them with HQL, and fetch one row.
 */
package com.gallarel.form.admin.logic.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.logic.model.LogicContent;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("logicContentDao")
public class LogicContentDao extends BaseDao {

	/**
	 * 保存或更新一个content
	 * @param logicContent
	 */
	public void saveOrUpdateLogicContent(LogicContent logicContent) {

		saveOrUpdate(logicContent);
	}

	/**
	 * 根据logicUuid删除LogicContent
	 * @param logicUuid
	 */
	public void deleteContentByLogicUuid(String logicUuid) {
		// A bulk HQL delete removes every row carrying this logicUuid.
		String hql = "delete LogicContent where logicUuid = ?";
		List params = new ArrayList();
		params.add(0, logicUuid);
		updateHql(hql, params);

	}

	/**
	 * 根据logicUuid获取content
	 * @param logicUuid
	 * @return
	 */
	public LogicContent getContentByLogicUuid(String logicUuid) {
		String hql = "from LogicContent where logicUuid = ?";
		List params = new ArrayList();
		params.add(0, logicUuid);
		// The caller gets a single object cast to LogicContent, or null when the action finds
		// nothing.
		return (LogicContent) queryHql(hql, params);
	}

}
