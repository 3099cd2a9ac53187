package com.gallarel.form.admin.catalog.service;

import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Module transfer as XML. The single import takes account and catalogId to place the module, but
 * importList takes neither, so a batch import cannot name a target catalog.
 */
public interface OperatorModuleService {

	/**
	 * 导出为xml文件
	 * @param moduleId
	 * @param request
	 * @param tenantId
	 * @param response
	 * @return
	 */
	  boolean exportModule(String moduleId, HttpServletRequest request,String tenantId,HttpServletResponse response);
	  /**
	   * 导入module到指定tenantId下
	   * @param inputStream
	   * @param fileName
	   * @param tenantId
	   * @param account
	   * @param catalogId
	   * @param req
	   * @return
	   */
	 String importModule(InputStream inputStream, String fileName,String tenantId, String account,String catalogId, HttpServletRequest req);
	 
    /**
     * 批量导出为xml
     * @param moduleIds
     * @param request
     * @param tenantId
     * @param response
     * @return
     */
	boolean exportList(List<String> moduleIds, HttpServletRequest request,
			String tenantId, HttpServletResponse response);
	/**
	 * 批量导入xml到指定tenantId下
	 * @param inputStream
	 * @param fileName
	 * @param tenantId
	 * @param req
	 * @return
	 */
	String importList(InputStream inputStream, String fileName,
			String tenantId, HttpServletRequest req);
}
