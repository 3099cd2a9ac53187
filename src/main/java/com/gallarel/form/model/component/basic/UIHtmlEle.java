/*
 * Represents an arbitrary HTML element whose tag name is set per instance rather than fixed. Extra
 * attributes are kept in a map keyed by attribute name.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractInputText;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * HTML 中的元素
 * 
 */
public class UIHtmlEle extends AbstractInputText {
	/**
	 * The standard component type for this component.
	 */
	public static final String EDITOR_TYPE = "UIHtmlEle";
	
	@MatrixUIAttribute
	private String tagName;
	
	public UIHtmlEle() {
		super();
		this.setRendererType("matrix.faces.HtmlEle");
	}

	public String getFamily() {
		return "matrix.faces.HtmlEle";
	}
	public String getTagName() {
		return this.tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	/**
	 * Values are only ever put as Strings, which is what getEleAttribute casts them back to.
	 */
	private Map attributes = new HashMap();
	/**
	 * 获取其它属性
	 * 
	 * @param attributeName
	 */
	public String getEleAttribute(String attributeName) {
		return (String) attributes.get(attributeName);
	}
	/**
	 * 获取所有属性
	 */
	public Map getEleAttributes() {
		// Returns the map itself, so changes made through it affect this component.
		return attributes;
	}
	/**
	 * 其它属性
	 * 
	 * @param attributeName
	 */
	public void setEleAttribute(String attributeName, String value) {
		// A null value is ignored, which leaves any earlier value for that name in place.
		if (value != null) {
			attributes.put(attributeName, value);
		}
	}
}
