package com.gallarel.form.engine.datamapping;

import java.io.IOException;

/**
 * 数据列表中的一些操作
 * 
 *
 */
public interface IDataListHelper {
	/**
	 * 选择数据映射的操作
	 */
	void selectDataMappingOperate();
	
	
	/**
	 * 删除行
	 */
	void delRowOperate();
	
	
	
	/**
	 * 增加行，根据选择来增加
	 * @throws IOException
	 */
	void addRowsWithDataOperate() throws IOException;
	
	
	/**
	 * 直接增加一行
	 * 
	 * @throws IOException
	 */
	void addRowOperate(String rowKey) throws IOException;

}
