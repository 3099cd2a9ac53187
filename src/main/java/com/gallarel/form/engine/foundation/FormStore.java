package com.gallarel.form.engine.foundation;

import com.gallarel.form.api.MFormException;
import com.gallarel.form.model.EntityContentBasicInfo;
import com.gallarel.form.model.FormBasicInfo;
import com.gallarel.form.model.LogicBasicInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.model.MSelectItem;

/**
 * Storage access used by the form engine: form templates and form objects, entity models and
 * properties, numbering, and per-user query list settings. Form objects are keyed by FDID and form
 * templates by FTID; the two ID kinds are not interchangeable.
 */
public interface FormStore {
	
    /**
     * 根据表单模板id获取表单模型
     * @param String formTplUUID 
     */
    public InputStream getFormModelByFTID(String formTplUUID);

    /**
     * Returns a raw List, so the element type is not fixed by this signature and callers cast each
     * element.
     */
    public List getFormUUIDs();
    
    /**
     * 获取实体名称列表,key为页面显示名称，value为实体名称：com.mf.xxx.
     * @param sysDsNames	系统使用到的数据源名称
     * @param typeEntityMap	系统自带的有特殊含义的实体名称，Integer表示顺序
     */
    public void getEntityNames(Map<String, String> sysDsNames, Map<String, Integer> typeEntityMap);

    
    /**
     * 根据表单对象ID获取表单基本信息
     */
    public FormBasicInfo getLatestFormBasicInfoByFDID(String formDefUUID);
    
    /**
     * 根据表单对象ID获取该表单对象的最新表单模板ID
     */
    public String getLatestFTIDByFDID(String formUUID);
    
    /**
     * 根据表单对象ID获取该表单对象的最新表单模板所继承表单的表单模板ID
     */
    public String getLatestParentFTIDByFDID(String formUUID);
    
    /**
     * Looks up by template ID (FTID), unlike getLatestFormBasicInfoByFDID, which resolves the
     * latest template of a form object first.
     */
    public FormBasicInfo getFormBasicInfoByFTID(String formTplUUID);
    
    /**
     * 根据UUID获取实体内容基本信息
     * @param formDataUUID
     * @return
     */
    public EntityContentBasicInfo getEntityContentBasicInfoByUUID(String formDataUUID);
    
    /**
     * 根据实体名称获取报表的下拉菜单选项
     * @param entityName 实体名称
     * @return
     */
    public List<MSelectItem> getSelectItems(String entityName) throws MFormException;
    
    /**
     * 根据实体名称获取报表的下拉菜单选项
     * @param entityName 实体名称
     * @return
     */
    public List<MSelectItem> getSelectItems(String entityName, String orderBy) throws MFormException;
    
    /**
     * 根据实体名称及版本号获取实体外部化模型
     * @param entityName
     * @param version
     * @param type 0：原order文件，1：名称映射后文件
     * @return
     */
    public InputStream getEntityModel(String entityName, Integer version, int type);
    
    /**
     * Raw Map keyed by the form template ID passed in; the key and value types are not fixed here.
     */
    public Map getFormAuthorizationInfosByFTID(String formTplUUID);
    
    public Map getFormSecScopeByFTID(String formTplUUID);

    /**
     * 根据实体名称获取实体属性信息
     * @param entityName
     * @return
     */
    public List getEntityPropsByName(String entityName);

    public HashMap getEntityRefsName();
    
    public HashMap loadQueryEntityInfos();

    public HashMap loadLogicBasicInfos();
    
    public LogicBasicInfo getLogicBasicInfoByID(String id);

    public Map getEntityExSourceNames();
    
    public String getReleFormTid(String srcFormId, String srcFormTid);
    
    /**
     * Paired with viewNextNumber for the same numId; both return the number as a String, so
     * callers must not assume a numeric type.
     */
    public String getNextNumber(String numId);

    public String viewNextNumber(String numId);

    /**
     * 根据实体属性名称获取数据库字段名称
     * @param entityName 实体名称
     * @param proName 属性名称
     * @return 数据库字段名称
     */
    public String getColNameByProName(String entityName, String proName);

    /**
     * 取指定的配置文件路径
     * @param type
     * @return
     */
    public String getPath(String type);
    
    /**
     * 保存QueryList个性化设置
     * @param userId
     * @param listId
     * @param customize
     */
    public void saveQueryListCustomize(String userId, String listId, String customize);
    
    /**
     * 取QueryList个性化设置
     * @param userId
     * @param listId
     * @return
     */
    public String getQueryListCustomize(String userId, String listId);
    
    /**
     * 删除QueryList个性化设置
     * @param userId
     * @param listId
     */
    public void deleteQueryListCustomize(String userId, String listId);
    
    /**
     * Raw List, like getFormUUIDs; callers cast the elements.
     */
    public List getBasicFormIds();
        
}
