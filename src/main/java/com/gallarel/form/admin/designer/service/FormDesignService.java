package com.gallarel.form.admin.designer.service;

import com.gallarel.form.model.form.FormModel;

import java.util.List;

/**
 * Design-time lookups for the form designer: the methods of a logic service class, and a form
 * model rendered as XML.
 */
public interface FormDesignService {
	


	/**
	 * 获取服务类的方法列表
	 * 
	 * @param servicePath
	 * @param tenentId
	 * @param type
	 * @return
	 * @throws ClassNotFoundException 
	 */
	public List getServiceMethods(String servicePath, String tenentId, String type) throws ClassNotFoundException;
	
	
	/**
	 * Returns the model as formatted XML text, or null when formatting fails.
	 */
	public String getModelXmlFormat(FormModel model);


 

}
