package com.gallarel.office.document.common.template.service;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ImpAndExpTemplateService {
	/**
	 * 模板导出
	 * @param request
	 * @param response
	 */
	public String  exportTemplate(HttpServletRequest request, HttpServletResponse response);

	/**
	 * 模板导入
	 * @param type
	 * @param entityName
	 * @param rootEntityName
	 * @param parentId
	 * @param refreshTree
	 * @param codeNodeLevel
	 * @param request
	 * @param response
	 */
	public String importTemplate(String type, String entityName,
			String rootEntityName, String parentId, String refreshTree,
			String codeNodeLevel, HttpServletRequest request,
			HttpServletResponse response);
	
	/**
	 * 解析并返回模板代码
	 * 
	 * @param inputStream
	 *            模板文件输入流
	 * @param sb
	 *            保存模板代码的StringBuffer
	 * @param flag
	 *            模板来源( :客户端　：服务器端路径)
	 * @param request
	 * @param response
	 * @return
	 */
	public String readTemplateCode(InputStream inputStream, StringBuffer sb,
			String flag, HttpServletRequest request, HttpServletResponse response);
}
