package com.gallarel.form.model.validator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * 客户端校验脚本生成接口。
 */
public interface ClientValidator {
	/**
	 * 返回前台控件校验的脚本代码。
	 * @return
	 */
	String renderValidateScript(MFacesContext context, MUIComponent component);
	
	/**
	 * 获取校验器的名称
	 * @return
	 */
	String getName();
	
	/**
	 * 获取校验器详细描述
	 * @return
	 */
	String getDesc();
}
