/*
 * Hibernate access for LogicInfo rows. Every query except save and update is scoped by tenantId.
 * Lookups use mid, serviceName or location with positional "?" parameters, added in placeholder
 * order. Save and update go straight to the session, while the delete is a physical HQL delete.
 */
package com.gallarel.form.admin.logic.foundation;

import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.logic.model.LogicInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("logicInfoDao")
public class LogicInfoDao extends BaseDao {

	/**
	 * 根据mid获取logicInfo
	 * @param mid
	 * @return logicInfo
	 */
	public LogicInfo getLogicInfoByMid(String mid, String tenantId) {
		//此处不加is_del；

		String hql = "from LogicInfo where mid=? and tenantId=?";
		List list = new ArrayList();
		list.add(0, mid);
		list.add(1, tenantId);

		// The positional parameters fill the placeholders in order: index 0 is mid, index 1 is
		// tenantId.
		LogicInfo logicInfo = (LogicInfo) queryHql(hql, list);

		return logicInfo;
	}

	/**
	 * 根据service名获取service的逻辑列表
	 * @param serviceName
	 * @return
	 */
	public List<LogicInfo> getLogicInfoListByServiceName(String serviceName, String tenantId) {
		List<LogicInfo> resultList = null;
		String hql = "from LogicInfo where serviceName = ? and tenantId = ? ";

		List params = new ArrayList();
		params.add(0, serviceName);
		params.add(1, tenantId);

		// Returns every LogicInfo for this service in the tenant.
		resultList = queryListHql(hql, params);

		return resultList;
	}

	/**
	 * 根据location或serviceName获取logic。
	 * @param serviceName
	 * @return
	 */
	public LogicInfo getLogicInfoByServiceName(String serviceName, String tenantId) {
		LogicInfo logicInfo = null;
		// The same value is bound twice, so a row matches when either its location or its
		// serviceName equals the argument.
		String hql = "from LogicInfo where (location = ? or serviceName = ? ) and tenantId = ? ";

		List params = new ArrayList();
		params.add(0, serviceName);
		params.add(1, serviceName);
		params.add(2, tenantId);

		logicInfo = (LogicInfo) queryHql(hql, params);

		return logicInfo;
	}

	/**
	 * 更新
	 * @param logicInfo
	 */
	public void updateLogicInfo(LogicInfo logicInfo) {
		// 此处直接用update；

		this.getSession().update(logicInfo);

	}

	/**
	 * 保存。
	 * 此处直接用save
	 * @param logicInfo
	 */
	public void saveLogicInfo(LogicInfo logicInfo) {
		// Plain save inserts a new row; updateLogicInfo above uses update, which expects an
		// existing row.
		this.getSession().save(logicInfo);
	}

	/**
	 * 此处不做逻辑删除。
	 * @param mid
	 */
	public void deleteLogicInfoByMid(String mid, String tenantId) {
		List params = new ArrayList();
		params.add(0, mid);
		params.add(1, tenantId);

		// Rows are removed outright rather than flagged as deleted.
		String hql = "delete LogicInfo where mid=? and tenantId=?";
		updateHql(hql, params);
	}

}
