package com.gallarel.office.document.common.template.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface TemplService {
    /**
	 * 功能：拷贝节点
	 */
	public void copyNode(HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * @param request
	 * @param response
	 * 功能：拷贝，移动模板,移动表单模板，拷贝表单模板
	 */
	public void copyTemplate(HttpServletRequest request, HttpServletResponse response);

	/**
	 * @param request
	 * @param response
	 * 在界面上新建模板
	 */
	public void addTemplateData(HttpServletRequest request,HttpServletResponse response);
	
	/**
	 * 删除节点功能，删除档案门类,合并门类，文件夹等
	 * @param request
	 * @param response
	 */
	public void deleteNode(HttpServletRequest request,HttpServletResponse response);
	
	/**
	 * @param request
	 * @param response
	 * @return
	 * 进入移动端模板设计器界面，返回移动端模板设计器界面的URL
	 */
	public Map<String, String> designMobileForm(HttpServletRequest request,HttpServletResponse response);
	
	/**
	 * @param request
	 * @param response
	 * @return
	 * 新增移动端表单界面，返回转向的URL路径
	 */
	public String newDesignMobileForm(HttpServletRequest request,HttpServletResponse response);
}
