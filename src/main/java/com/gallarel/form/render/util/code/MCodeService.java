/*
 * Contract for code lookup: a code's items by its id, the code row itself, cache fill and
 * eviction, and access to a held code list.
 */
package com.gallarel.form.render.util.code;

import commonj.sdo.DataObject;

import java.util.List;

public interface MCodeService {

	/**
	 * 获取code值
	 */
	public List getCodeItemsById(String id);
	
	/**
	 * 获取DataObject
	 */
	public DataObject getCodeById(String id);
	
	/**
	 * 设置内存缓存
	 */
	public List setDataCodeCache(String id);
	
	/**
	 * 刷新内存缓存的code
	 */
	public void deleteDataCodeCache(String id);
	
	
	public List getmCodes();
	
	public void setmCodes(List mCodes);
}
