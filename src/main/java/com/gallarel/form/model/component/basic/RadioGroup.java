/*
 * A radio-button group component in the select-many family that adds, on top of
 * AbstractRadioGroup, a free-form extension attribute and a flag for defaulting to the first item.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractRadioGroup;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;

/**
 * 对应表单组件的单选按钮组组件
 * 
 */
public class RadioGroup extends AbstractRadioGroup {
	public RadioGroup() {
		setRendererType("matrix.faces.RadioGroup");

	}

	@Override
	public String getFamily() {
		return "matrix.faces.SelectMany";
	}

	/**
	 * 获取组件标签名字
	 */
	public String getTagName() {
		if (CommonUtil.isMatrixFormType()) {
			return "radioGroup";
		}
		return "RadioGroup";
	}

	// 自定义属性
	@MatrixUIAttribute
	private String extentionAttribute;

	/**
	 * Field first, then the extentionAttribute value expression, then null, so a set field hides
	 * any binding.
	 */
	public String getExtentionAttribute() {
		if (extentionAttribute != null) {
			return extentionAttribute;
		}
		ValueExpression ve = getValueExpression("extentionAttribute");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	/**
	 * 设置组件的自定义属性
	 * <p>
	 * 
	 * @param extentionAttribute
	 */
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}
	
	/**
	 * Starts as false, so getDefaultFirstItem gives false rather than null until a value, possibly
	 * null, is set.
	 */
	@MatrixUIAttribute
	Boolean defaultFirstItem = false;
	
	public Boolean getDefaultFirstItem() {
		return defaultFirstItem;
	}
	
	public void setDefaultFirstItem(Boolean value) {
		this.defaultFirstItem = value;
	}
	
}
