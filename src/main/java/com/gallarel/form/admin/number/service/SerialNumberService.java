package com.gallarel.form.admin.number.service;

import com.gallarel.form.model.MNumberDef;

import java.util.List;

public interface SerialNumberService {

	/**
	 * 根据编号定义主键获取编号定义对象
	 * @param id
	 */
	public MNumberDef getSNumDefByUuid(String id);
	
	/**
	 * 根据自定义编号定义ID查找
	 * @param sid
	 * @param tenantId
	 */
	public MNumberDef getSNumDefBySid(String sid, String tenantId);
	
	public String addSerialNumDef(MNumberDef numDef);
	
	public void updateSerialNumDef(MNumberDef numDef);
	
	/**
	 * 查询编号定义列表
	 * @param tenantId
	 */
	public List<MNumberDef> getSNumDefList(String tenantId);
	
	public  void deleteSNumDefByUuid(String id);
	
	/**
	 * 验证定义ID是否唯一
	 * @param numDef
	 * @param operation 操作类型
	 */
	public boolean validIdUnique(MNumberDef numDef,String operation);
	
}
