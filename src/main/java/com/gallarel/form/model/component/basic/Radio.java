package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractRadio;
import com.gallarel.form.util.CommonUtil;

/**
 * 对应表单的单选按钮组件
 * 
 */
public class Radio extends AbstractRadio {
	/**
	 * 类型标识
	 */
	public static final String EDITOR_TYPE = "RadioItem";

	public Radio() {
		setRendererType("matrix.faces.Radio");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.SmartClientInput";
	}
	/**
	 * 获取组件标签名字
	 */
	public String getTagName(){
		if(CommonUtil.isMatrixFormType()){
			return "radio";
		}
		return "Radio";
	}
	
	/**
	 * Turns stored non-breaking-space entities back into plain spaces. The already-escaped
	 * "&amp;nbsp;" form is handled too.
	 */
	public String getNameValue(){
		if(super.getLabelValue() == null)
			return null;
		String value = String.valueOf(super.getLabelValue());
		value = value.replaceAll("&nbsp;"," ");
		value = value.replaceAll("&amp;nbsp;"," ");
		return value;
	}
	/**
	 * Spaces are stored as "&nbsp;" so that getNameValue can restore them. Null is passed through
	 * unchanged.
	 */
	public void setNameValue(String value){
		if(value != null){
			value = value.replaceAll(" ", "&nbsp;");
		}
		super.setLabelValue(value);
	}
}
