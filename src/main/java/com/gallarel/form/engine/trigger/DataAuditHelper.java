/*
 * Collects audit entries during a request and writes them out as one operation-log record.
 * auditLog wraps a data object and its operation in a DataAuditInfo, and addAuditInfo appends that
 * entry to a list kept as a request attribute under AUDIT_DATAS_KEY. executeAudit reads that list
 * back, turns every entry into one text line, and saves it as a single
 * office.common.oplog.DataAuditInfo object through DataService. Entries must therefore be added
 * before executeAudit runs in the same request, and executeAudit does nothing when no entry was
 * added.
 */
package com.gallarel.form.engine.trigger;

import com.gallarel.app.MAppContext;
import com.gallarel.app.MAppProperties;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据审计
 */
public class DataAuditHelper {
	/**
	 * Request-attribute key shared by addAuditInfo, which writes the list of DataAuditInfo
	 * entries, and executeAudit, which reads it.
	 */
	static String AUDIT_DATAS_KEY = "auditDatasKey";

	/**
	 * 执行审计
	 */
	public static void executeAudit() {
		List list = (List) MFormContext.getRequestAttribute(AUDIT_DATAS_KEY);
		if (list != null && list.size() > 0) {
			StringBuffer logInfo = new StringBuffer();
			// Only the first entry's title heads the log, and the titles of later entries are
			// never written.
			String title = ((DataAuditInfo) list.get(0)).getTitle();
			logInfo.append("事项'" + title + "'");
			boolean isFirst = false;
			for (Iterator iter2 = list.iterator(); iter2.hasNext();) {
				DataAuditInfo auditInfo = (DataAuditInfo) iter2.next();
				String operate = auditInfo.getOperate();
				String entity = auditInfo.getEntity();
				DataObject dataObj = auditInfo.getDataObj();
				FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
				List properties = formStore.getEntityPropsByName(entity);
				// 加表名
				if (auditInfo.getTableName() != null) {
					logInfo.append(" " + auditInfo.getTableName() + " ");
				}
				// 加操作
				if ("update".equals(operate)) {
					logInfo.append(" 修改数据, ");
				} else if ("add".equals(operate)) {
					logInfo.append(" 添加数据, ");
				} else if ("save".equals(operate)) {
					logInfo.append(" 保存数据, ");
				} else if ("delete".equals(operate)) {
					logInfo.append(" 删除数据, ");
				}
				// 加属性值
				logInfo.append(" [");
				// Each kept property is rendered as "(name:value)": a property 金额 with value 100
				// gives "(金额:100)", a null value gives "(金额:)", and with no data object only
				// "(金额:" and ")" are written.
				for (Iterator iter = properties.iterator(); iter.hasNext();) {
					PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
					// Properties with these UI types are left out of the log.
					if ("20".equals(basicInfo.getUiType()) || "27".equals(basicInfo.getUiType()) || "28".equals(basicInfo.getUiType())
							|| "29".equals(basicInfo.getUiType()) || "30".equals(basicInfo.getUiType())) {
						continue;
					}
					String propertyId = basicInfo.getMid();
					// These fixed property ids are skipped, and so is every id ending in "Id", so
					// for example "deptId" is never logged.
					if ("uuid".equals(propertyId) || "rBizId".equals(propertyId) || "lastModifyDate".equals(propertyId)
							|| "lastModifyUser".equals(propertyId) || "lockUser".equals(propertyId) || propertyId.endsWith("Id")
							|| "mStatus".equals(propertyId) || "cOrder".equals(propertyId) || "createUser".equals(propertyId)
							|| "orgId".equals(propertyId) || "mBizId".equals(propertyId) || "createDate".equals(propertyId)) {
						continue;
					}
					String propertyName = basicInfo.getName();
					logInfo.append("(");
					logInfo.append(propertyName);
					logInfo.append(":");
					if (dataObj != null) {
						Object value = dataObj.get(propertyId);
						if (value == null) {
							value = "";
						}
						logInfo.append(value);
					}
					logInfo.append(")");
				}
				logInfo.append("]");
			}
			// 保存日志记录
			try {
				// The fields set below must exist on this log entity.
				DataObject newAuditInfo = DataObjectHelper.getDataObjectOfEntity("office.common.oplog.DataAuditInfo");
				newAuditInfo.set("userId", MFormContext.getUser().getUserId());
				newAuditInfo.set("userName", MFormContext.getUser().getUserName());
				newAuditInfo.set("createdDate", new java.sql.Timestamp(System.currentTimeMillis()));
				// The built text is stored as UTF-8 bytes, not as a string.
				newAuditInfo.set("content", logInfo.toString().getBytes("utf-8"));
				// The mBizId request parameter is preferred, and a null or blank value falls back
				// to mFlowBizId.
				String mBizId = MFormContext.getParameter("mBizId");
				if (mBizId == null || mBizId.trim().length() == 0) {
					mBizId = MFormContext.getParameter("mFlowBizId");
				}
				newAuditInfo.set("mBizId", mBizId);
				// 租户设置
				if (MAppProperties.getInstance().isTenantEnable()) {
					newAuditInfo.setString("tenantId", MAppContext.getTenantId());
				}
				// 单位设置
				if (MAppProperties.getInstance().isGroupEnable()) {
					newAuditInfo.setString("orgId", MAppContext.getOrgId());
				}
				DataService dataService = (DataService) MFormContext.getService("DataService");
				dataService.saveOrUpdate(newAuditInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加审计记录
	 * @param operate
	 * @param tableName
	 * @param title
	 * @param entity
	 * @param dataObj
	 */
	public static void auditLog(String operate, String tableName, String title, String entity, DataObject dataObj) {
		DataAuditInfo info = new DataAuditInfo();
		info.setOperate(operate);
		info.setTitle(title);
		if (tableName != null) {
			info.setTableName(tableName);
		}
		info.setEntity(entity);
		info.setDataObj(dataObj);
		// 加流程的uuid
		if (dataObj.getType().getProperty("mBizId") != null) {
			info.setUuid(dataObj.getString("mBizId"));
		} else if (dataObj.getType().getProperty("uuid") != null) {
			info.setUuid(dataObj.getString("uuid"));
		}
		// 加入单据信息
		addAuditInfo(info);
	}

	/**
	 * 添加审计信息
	 * @param auditInfo
	 */
	public static void addAuditInfo(DataAuditInfo auditInfo) {
		// The first call in a request finds no list and starts a new one.
		List list = (List) MFormContext.getRequestAttribute(AUDIT_DATAS_KEY);
		if (list == null) {
			list = new ArrayList();
		} 
		list.add(auditInfo);
		// Re-setting the attribute stores the newly created list; for an existing list it stores
		// the same reference again.
		MFormContext.setRequestAttribute(AUDIT_DATAS_KEY, list);
	}
}
