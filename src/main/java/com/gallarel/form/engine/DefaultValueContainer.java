/*
 * Lazily builds a process-wide singleton holding the system default-value choices offered to
 * forms. Each choice is a com.gallarel.form.model.MCode DataObject whose id is a #{FormValue.…}
 * expression string and whose name is a Chinese display label. init fills two separate lists with
 * the same 17 system entries. It then appends any extra values and reads the extension class name
 * from the form properties. The getters hand out those static lists themselves, so a change made
 * by one caller is seen by every later caller.
 */
package com.gallarel.form.engine;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

public class DefaultValueContainer
{
    /**
     * Each list holds its own system DataObjects, but the extra values appended by init are the
     * same object references in both lists.
     */
    private static List values;
    private static List strValues;
    private static String exValueCls;

    /**
     * Set once by getInstance and returned on every later call.
     */
    private static DefaultValueContainer container;

    /**
     * During the first construction container is still null, because getInstance assigns it only
     * after this constructor returns, so the first instance always runs init.
     */
    private DefaultValueContainer()
    {
        if (container == null)
            init();
    }

    /**
     * Synchronized so that concurrent first calls construct and initialize only once; every later
     * call returns the cached instance.
     */
    public static synchronized DefaultValueContainer getInstance()
    {
        if (container == null) 
            container = new DefaultValueContainer();

        return container;
    }

    /**
     * 初始化容器基本默认值
     */
    private void init()
    {
        // Fresh lists are created before filling, so the order is system entries first, then
        // extras.
        values = new ArrayList();
        strValues = new ArrayList();
        initSysDefaultValues(values);
        initStrSysDefaultValues(strValues);

        exValueCls = MFormContext.getFormProperties().getExValueCls();

        // A null or empty extra list is skipped. Example: 3 extra values make each list 17 + 3 =
        // 20 entries, with the extras at indexes 17 to 19.
        List exValues = MFormContext.getFormProperties().getExValues();
        if (exValues != null && exValues.size() > 0)
        {
            values.addAll(exValues);
            strValues.addAll(exValues);
        }
    }

    /**
     * 初始化系统基本默认值
     * @param values
     * 
     */
    private void initSysDefaultValues(List values)
    {
        // dataObj is reassigned to a new instance before each entry, so no entry's fields
        // overwrite an earlier one.
        String entityName = "com.gallarel.form.model.MCode";
        DataObject dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        // The first pair is the current user's code and name.
        dataObj.setString("id", "#{FormValue.userId}");
        dataObj.setString("name", "当前用户编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.userName}");
        dataObj.setString("name", "当前用户名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        // Code and name pairs follow for the user's department, parent department, first-level
        // department, second-level department and organization.
        dataObj.setString("id", "#{FormValue.depId}");
        dataObj.setString("name", "当前用户部门编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.depName}");
        dataObj.setString("name", "当前用户部门名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.parentDepId}");
        dataObj.setString("name", "当前用户上级部门编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.parentDepName}");
        dataObj.setString("name", "当前用户上级部门名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.topDepId}");
        dataObj.setString("name", "当前用户一级部门编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.topDepName}");
        dataObj.setString("name", "当前用户一级部门名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.secondDepId}");
        dataObj.setString("name", "当前用户二级部门编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.secondDepName}");
        dataObj.setString("name", "当前用户二级部门名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.orgId}");
        dataObj.setString("name", "当前用户机构编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.orgName}");
        dataObj.setString("name", "当前用户机构名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        // The date, time and date-time entries come next.
        dataObj.setString("id", "#{FormValue.date}");
        dataObj.setString("name", "当前日期");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.time}");
        dataObj.setString("name", "当前时间");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.dateTime}");
        dataObj.setString("name", "当前日期时间");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        // The UUID entry uses the same text for its label as for the expression name.
        dataObj.setString("id", "#{FormValue.UUID}");
        dataObj.setString("name", "UUID");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        // The last system entry flags whether the current user is a first-level administrator.
        dataObj.setString("id", "#{FormValue.isSysAdmin}");
        dataObj.setString("name", "当前用户是否为一级管理员");
        values.add(dataObj);
    }
    
    /**
     * 初始化系统基本默认值（字符串列表）
     * @param values
     */
    private void initStrSysDefaultValues(List values)
    {
        // Builds the same 17 entries in the same order as initSysDefaultValues, so an edit to one
        // method's entries needs the same edit here to keep the two lists matching.
        String entityName = "com.gallarel.form.model.MCode"; 
        DataObject dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.userId}");
        dataObj.setString("name", "当前用户编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.userName}");
        dataObj.setString("name", "当前用户名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.depId}");
        dataObj.setString("name", "当前用户部门编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.depName}");
        dataObj.setString("name", "当前用户部门名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.parentDepId}");
        dataObj.setString("name", "当前用户上级部门编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.parentDepName}");
        dataObj.setString("name", "当前用户上级部门名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.topDepId}");
        dataObj.setString("name", "当前用户一级部门编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.topDepName}");
        dataObj.setString("name", "当前用户一级部门名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.secondDepId}");
        dataObj.setString("name", "当前用户二级部门编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.secondDepName}");
        dataObj.setString("name", "当前用户二级部门名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.orgId}");
        dataObj.setString("name", "当前用户机构编码");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.orgName}");
        dataObj.setString("name", "当前用户机构名称");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.date}");
        dataObj.setString("name", "当前日期");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.time}");
        dataObj.setString("name", "当前时间");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.dateTime}");
        dataObj.setString("name", "当前日期时间");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.UUID}");
        dataObj.setString("name", "UUID");
        values.add(dataObj);
        dataObj = DataObjectHelper.getDataObjectOfEntity(entityName);
        dataObj.setString("id", "#{FormValue.isSysAdmin}");
        dataObj.setString("name", "当前用户是否为一级管理员");
        values.add(dataObj);
    }

    /**
     * 获取系统默认值
     * @return List &lt;DataObject&gt;
     */
    public List getDefaultValues() {
        // Returns the live static list, not a copy; adding or removing here changes the defaults
        // for all callers.
        return values;
    }
    
    /**
     * 获取系统默认值
     * @return List &lt;DataObject&gt;
     */
    public List getStrDefaultValues() {
    	// Also the live static list, separate from getDefaultValues but with equal content after
    	// init.
    	return strValues;
    }
    
    /**
     * 获取系统默认值扩展类字符串
     * @return String
     */
    public String getExValueCls() {
    	// Read from the form properties once, when the singleton is initialized.
    	return exValueCls;
    }
}
