/*
 * Passes each utilization service call straight to one injected UtilizationDao and returns its
 * result unchanged, with no logic of its own. The class-level @Transactional makes each public
 * call through the Spring proxy run in a transaction, so a runtime exception from the DAO rolls
 * back that call's writes.
 */
package com.gallarel.form.admin.custom.utilization.service;

import com.gallarel.form.admin.custom.utilization.foundation.UtilizationDao;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.admin.custom.utilization.model.Utilization;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @descrition 实用功能Service接口的实现
 */
@Service("utilizationService")
@Transactional
public class UtilizationServiceImpl implements UtilizationService {

	/**
	 * Resolved by the exact bean name "UtilizationDao", so renaming that bean breaks injection at
	 * startup.
	 */
	@Resource(name = "UtilizationDao")
	UtilizationDao utilizationDao;

	@Override
	public void copyOption(String mBizId, String uuid) {
		utilizationDao.copyOption(mBizId, uuid);

	}

	@Override
	public String getUUID() {
		return utilizationDao.getUUID();
	}

	@Override
	public void deleteOp(String mBizId, int type) {
		utilizationDao.deleteOp(mBizId, type);

	}

	@Override
	public List<UtiliOptions> getOptionById(String mBizId, int type) {
		return utilizationDao.getOptionById(mBizId, type);
	}

	@Override
	public void addOption(UtiliOptions op) {
		// The DAO method is named addOptions, but it is given a single option object.
		utilizationDao.addOptions(op);
	}

	@Override
	public void updateCode(Utilization dataObject) {
		// Goes to the same DAO update as update(), so updateCode and update behave the same here.
		utilizationDao.update(dataObject);
	}

	@Override
	public void addCode(Utilization dataObject) {
		utilizationDao.addCode(dataObject);
	}

	@Override
	public void addQuery(Utilization ut) {
		utilizationDao.addQuery(ut);
	}

	@Override
	public List<Utilization> getAllList(String formId) {
		return utilizationDao.getAllList(formId);
	}

	@Override
	public void update(Utilization queryObject) {
		utilizationDao.update(queryObject);
	}

	@Override
	public void delete(String uuid) {
		utilizationDao.delete(uuid);
	}

	@Override
	public Utilization getUtiliById(String uuid) {
		return utilizationDao.getUtiliById(uuid);
	}

	@Override
	public String getFtId(String formId) {
		return utilizationDao.getFtId(formId);
	}

	@Override
	public Utilization getCodeById(String id) {
		Utilization node = null;
		// The null set on the line above is always overwritten here, so a missing row reaches the
		// caller as whatever the DAO returns.
		node = utilizationDao.getCodeById(id);
		return node;
	}

	@Override
	public String getFormName(String formId) {
		return utilizationDao.getFormName(formId);
	}
	// 获得最大索引
	@Override
	public Integer getIndex(String catalogId) {
		// Passed through as an Integer. A null from the DAO reaches the caller, and unboxing it
		// there throws.
		return utilizationDao.getIndex(catalogId);
	}

	@Override
	public boolean moveUp(String preuuid, String uuid, String catalogId) {
		// The DAO's boolean is returned as is. If the DAO throws instead, the transaction on this
		// call rolls back any partial reorder.
		return utilizationDao.moveUp(preuuid,uuid,catalogId);
	}

	@Override
	public boolean moveDown(String uuid, String nextuuid, String catalogId) {
		return utilizationDao.moveDown(uuid,nextuuid,catalogId);
	}
	// 校验新增的功能名称唯一性
	@Override
	public boolean validateName(String catalogId, String name) {
		// The uniqueness check is done entirely in the DAO. Which boolean means "name free" is
		// decided there, not here.
		return utilizationDao.validateName(catalogId, name);
	}

}
