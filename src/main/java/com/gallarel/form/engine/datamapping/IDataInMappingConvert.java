package com.gallarel.form.engine.datamapping;

/**
 * @Title: IDataInMappingConvert.java 
 * @Package com.gallarel.form.engine.datamapping 
 * @Description: 值输入映射
 */
public interface IDataInMappingConvert {

	void convertDataInMapping() throws Exception;

	/**
	 * 系统变量输入映射
	 * 
	 * @throws Exception
	 */
	public void exeSysDataInMapping() throws Exception;

}
