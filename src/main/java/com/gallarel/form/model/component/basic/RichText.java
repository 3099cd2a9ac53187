/*
 * A rich-text input component in the SmartClientInput family that sets its renderer type and tag
 * name and adds an extension attribute read from its field or, failing that, a value expression.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractRichText;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;

/**
 * 表单组件模型--富文本控件
 * 
 */
public class RichText extends AbstractRichText {
	
	/**
	 * Public type identifier for this rich-text item.
	 */
	public static final String EDITOR_TYPE = "RichTextItem";

	public RichText() {
		setRendererType("matrix.faces.RichText");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.SmartClientInput";
	}

	/**
	 * 获取组件标签名字
	 */
	public String getTagName() {
		if (CommonUtil.isMatrixFormType()) {
			return "richText";
		}
		return "RichText";
	}

	@MatrixUIAttribute
	private String extentionAttribute;

	/**
	 * 获取自定义属性
	 * <p>
	 * 
	 * @return
	 */
	public String getExtentionAttribute() {
		// A set field hides any expression binding; with neither present, null is returned.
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
	 * 设置自定义属性
	 * <p>
	 * 
	 * @param extentionAttribute
	 */
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

}
