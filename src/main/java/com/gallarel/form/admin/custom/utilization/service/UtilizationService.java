/*
 * Declares the operations on configuration records and their options: create, read, update and
 * delete by uuid or form id, option lists keyed by a business id plus an integer type, ordering
 * within a catalog, and a check that a function name is unique.
 */
package com.gallarel.form.admin.custom.utilization.service;

import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.admin.custom.utilization.model.Utilization;

import java.util.List;

/**
 * @descrition 实用功能的Service接口
 */
public interface UtilizationService {

	public void addQuery(Utilization ut);

	public void addOption(UtiliOptions op);

	public Utilization getUtiliById(String uuid);

	public List<Utilization> getAllList(String formId);

	public void update(Utilization queryObject);

	public void delete(String uuid);

	/**
	 * Options are looked up by the pair of business id and integer type, the same key that
	 * deleteOp removes by.
	 */
	public List<UtiliOptions> getOptionById(String mBizId, int type);

	public void deleteOp(String mBizId, int type);

	public String getUUID();

	public String getFtId(String formId);

	public void copyOption(String mBizId, String uuid);
	
	public Utilization getCodeById(String id);
	
	public void addCode(Utilization dataObject);

	public void updateCode(Utilization dataObject);
	
	/**
	 * Takes a form id rather than a record uuid, unlike most lookups here.
	 */
	public String getFormName(String formId);// 通过formId获得表单名称
	
	// 获得最大索引
	public Integer getIndex(String catalogId);
	
	// 实用功能点击模块内码表向上移动功能
	public boolean moveUp(String preuuid, String uuid, String catalogId);
	
	// 实用功能点击模块内码表向下移动功能
	public boolean moveDown(String uuid, String nextuuid, String catalogId);
	// 校验新增的功能名称唯一性
	public boolean validateName(String catalogId,String functionName);

}
