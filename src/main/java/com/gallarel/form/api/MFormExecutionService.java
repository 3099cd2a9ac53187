package com.gallarel.form.api;

import com.gallarel.form.model.form.FormModel;

import commonj.sdo.DataObject;

/**
 * <p>
 * 表单服务接口
 * </p>
 */
public interface MFormExecutionService {
	
	/**
	 * 根据变量名获取表单变量值
	 * @param name 
	 */
	public Object getFormVariable(String name) throws MFormException;
	
	/**
	 * 根据变量名更新表单变量值
	 * @param name 
	 * @param value
	 * @throws MFormException
	 */
	public void updateFormVariable(String name, Object value) throws MFormException;
	
	/**
	 * 根据fdid重新加载表单定义
	 * @param fdid
	 * @throws MFormException 
	 */
	public void reLoadFormDef(String fdid) throws MFormException;
	
	/**
	 * 获取NextSeqId
	 * @param sequenceName
	 */
	public String getNextSeqId(String sequenceName);
	
    /**
     * 查看NextSeqId,但不更新NextSeqId
     * @param seqName
     */
    String viewNextSeqId(String seqName);

    /**
     * 由fdid获取实例化好了的formModel
     * @param fdid
     * @throws MFormException 
     */
    public FormModel getLatestFormModelByFDID(String fdid) throws MFormException;
    
    /**
     * 由form Type Id获取实例化好了的formModel
     * @param ftid
     * @throws MFormException 
     */
    public FormModel getFormModelByFTID(String ftid) throws MFormException;


    /**
     * 由实体bizObj获取一个DataObject
     * @param bizObjName
     */
    public DataObject getNewDataObjectOfEntity(String bizObjName);
    
    /**
     * 由piid和fdid获取关联ftid
     * @param piid
     * @param fdid
     * @throws MFormException
     */
    public String getReleFtidByPiidAndFdid(String piid, String fdid) throws MFormException;
}
