package com.gallarel.form.api;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Read-only view of the form engine's configuration, plus a few setters and a map of which data
 * source each entity lives in.
 */
public interface MFormProperties {

	/**
	 * 开发模式,默认设计模式(<b>design</b>)，发布模式(<b>publish</b>)
	 * 
	 * @return
	 */
	public String getMode();

	/**
	 * 用户调试是否激活，默认激活true
	 * 
	 * @return
	 */
	public boolean isUserDebugEnable();

	/**
	 * 用户资源管理主要目录
	 * 
	 * @return
	 */
	public String getResourceType();

	/**
	 * 用户资源管理根目录
	 * 
	 * @return
	 */
	public String getResourceRoot();

	/**
	 * 是否支持流程
	 * 
	 * @return
	 */
	public boolean isFlowEnable();

	/**
	 * 是否有需求分析模块
	 * 
	 * @return
	 */
	public String getRequirementSec();

	/**
	 * 是否有开发设计模块
	 * 
	 * @return
	 */
	public String getDevelopmentSec();

	/**
	 * 是否有代码实现模块
	 * 
	 * @return
	 */
	public String getImplementSec();

	/**
	 * 是否有业务分析模块
	 * 
	 * @return
	 */
	public String getBusinessSec();

	/**
	 * 是否有组织管理模块
	 * 
	 * @return
	 */
	public String getAdminSec();

	/**
	 * 预定义表单类型
	 * 
	 * @return
	 */
	public String getType();

	/**
	 * 数据库类型
	 * 
	 * @return
	 */
	public String getDbType();

	/**
	 * 是否延迟加载
	 * 
	 * @return
	 */
	public boolean isEntityLazyInit();

	/**
	 * 是否延迟加载
	 * 
	 * @return
	 */
	public boolean isFormLazyInit();

	/**
	 * 数据库schema
	 * 
	 * @return
	 */
	public String getSchema();

	/**
	 * 系统上下文
	 * 
	 * @return
	 */
	public ServletContext getServletContext();

	/**
	 * 设置上下文
	 * 
	 * @param servletContext
	 */
	public void setServletContext(ServletContext servletContext);

	/**
	 * 扩展校验规则
	 * 
	 * @return
	 */
	public List getExValidators();

	/**
	 * 扩展值
	 * 
	 * @return
	 */
	public String getExValueCls();

	/**
	 * 扩展值
	 * 
	 * @return
	 */
	public List getExValues();

	/**
	 * 扩展组件
	 * 
	 * @return
	 */
	public List getExComponents();

	/**
	 * 事务管理
	 * 
	 * @return true or false
	 */
	public boolean isLocalTX();

	/**
	 * 数据源名称
	 * 
	 * @return
	 */
	public String getDSName();

	/**
	 * 版本
	 * 
	 * @return
	 */
	public String getVersion();

	/**
	 * 动作集合
	 * 
	 * @return
	 */
	public Map getDefinedActions();

	/**
	 * 错误页面
	 * 
	 * @return
	 */
	public String getErrorPage();

	/**
	 * 源码根目录
	 * 
	 * @return
	 */
	public String getRootSrc();

	/**
	 * 源码前缀
	 * 
	 * @return
	 */
	public String getSrcPrefix();

	/**
	 * 扩展数据源名称
	 * 
	 * @return
	 */
	public List getExtDSNames();

	/**
	 * 所有数据源明细列表
	 * 
	 * @return
	 */
	public List getAllDSNames();

	/**
	 * 是否支持扩展数据源
	 * 
	 * @return
	 */
	public boolean hasExtDataSources();

	/**
	 * Records that the named entity is stored in the named data source, for later lookup by
	 * getDSNameByEntity.
	 */
	public void addEntityAndDSMap(String entityName, String dsName);

	/**
	 * 根据实体名称返回数据源名称
	 * 
	 * @param entityName
	 * @return
	 */
	public String getDSNameByEntity(String entityName);

	/**
	 * 设置实体存在的数据源列表
	 * 
	 * @param entityAndDSNameMap
	 */
	public void setEntityAndDSNameMap(Map entityAndDSNameMap);

	/**
	 * 根据数据源名称返回数据库类型
	 * 
	 * @param dbSourceName
	 * @return
	 */
	public String getDBTypeByDsName(String dbSourceName);

	/**
	 * 是否支持本地资源
	 * 
	 * @return
	 */
	public boolean isLocalResourceEnable();

	/**
	 * 是否数据库资源
	 * 
	 * @return
	 */
	public boolean isDBResourceEnable();

	/**
	 * 实体及其映射关系
	 * 
	 * @return
	 */
	public Map getEntityAndDSNameMap();

	/**
	 * Tells whether test data is enabled.
	 */
	public boolean isTestDataEnable();

	/**
	 * Returns the configured form nodes as a raw list.
	 */
	public List getFormNodes();

	/**
	 * Returns the directory that uploaded files are written to.
	 */
	public String getFileUploadPath();

	/**
	 * mysql mssql or postgresql: cn length is 3
	 * 
	 * oracle :cn length is 4
	 * 
	 * db2:cn length is 5
	 * 
	 * @return
	 */
	public int getCnLength();

	/**
	 * 是否多语言
	 * 
	 * @return
	 */
	public boolean isMultiLanguage();

}
