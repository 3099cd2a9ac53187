/*
 * Declares how custom-code records are read, by their own uuid or their owning node's uuid, and
 * updated.
 */
package com.gallarel.form.admin.code.service;

import commonj.sdo.DataObject;

/**
 * 自定义代码接口服务类
 */

public interface CustomCodeService {
	
	/**
	 * 代码更新节点信息
	 * @param dataObject
	 */
	public void updateCode(DataObject dataObject);
	
	public DataObject getByCodeUuid(String codeuuid);
	
	public DataObject getByUUID(String uuid);
}
