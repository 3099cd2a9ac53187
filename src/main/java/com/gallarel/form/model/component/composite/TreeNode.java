/*
 * Holds the attributes of one tree node component: display values such as icon, text, checked
 * state and link, plus select and drop handlers kept both as strings and as method expressions.
 * Most value getters return the field when a setter has stored one and otherwise ask TreeUtil to
 * resolve the attribute by name on this component, so an explicitly set value wins. The style,
 * onSelectAction and onDropAction getters and the two method-expression getters return their
 * fields with no fallback.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.TreeUtil;

import javax.el.MethodExpression;
import javax.matrix.faces.component.MUIComponentBase;

import org.htmlparser.util.Translate;

public class TreeNode extends MUIComponentBase {
	/**
	 * Component family returned by getFamily; it is static, so every node instance shares it.
	 */
	private static String family = "matrix.faces.TreeNode";
	@MatrixUIAttribute
	protected String style;
	@MatrixUIAttribute(elType = "Value")
	protected String icon;
	@MatrixUIAttribute(elType = "Value")
	protected String expandable;
	@MatrixUIAttribute(elType = "Value")
	protected String text;
	@MatrixUIAttribute(elType = "Value")
	protected String checked;
	
	@MatrixUIAttribute(elType = "Value")
	protected String cascade;
	@MatrixUIAttribute(elType = "Value")
	protected String href;
	
	@MatrixUIAttribute(elType = "Value")
	protected String hrefTarget;

	@MatrixUIAttribute(elType = "Value")
	protected String menuId;
	
	@MatrixUIAttribute(elType = "Value")
	protected String onSelect;
	/**
	 * Method-expression form of the select handler; unlike onSelect it has no annotation and no
	 * fallback lookup, so it stays null until setOnSelectAction2 is called.
	 */
	protected MethodExpression onSelectAction2;
	
	@MatrixUIAttribute
	protected String onSelectAction ;
	
	@MatrixUIAttribute(elType = "Value")
	protected String onDrop;

	protected MethodExpression onDropAction2;
	
	/**
	 * Unlike onSelectAction this field carries no MatrixUIAttribute annotation; its getter returns
	 * it exactly as stored.
	 */
	protected String onDropAction ;
	
	@Override
	public String getFamily() {
		return family;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * The name passed to TreeUtil must match the property name; only a null field triggers the
	 * lookup, so storing an empty string suppresses the fallback.
	 */
	public String getIcon() {
		if(this.icon!=null) return this.icon;
		return TreeUtil.getValueStringByExpression("icon", this);
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getText() {
		if(this.text!=null) return this.text;
		return TreeUtil.getValueStringByExpression("text", this);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getExpandable() {
		if(this.expandable!=null) return this.expandable;
		return TreeUtil.getValueStringByExpression("expandable", this);
	}

	public void setExpandable(String expandable) {
		this.expandable = expandable;
	}

	public String getChecked() {
		if(this.checked!=null) return this.checked;
		return TreeUtil.getValueStringByExpression("checked", this);
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getCascade() {
		if(this.cascade!=null) return this.cascade;
		return TreeUtil.getValueStringByExpression("cascade", this);
	}

	public void setCascade(String cascade) {
		this.cascade = cascade;
	}

	/**
	 * A stored href is run through HTML entity decoding twice, so a doubly escaped value such as
	 * &amp;amp; ends up as &; a value resolved through TreeUtil is returned without decoding.
	 */
	public String getHref() {
		if(this.href!=null) {
			String decoded = Translate.decode(this.href);
			return Translate.decode(decoded);
			}
		return TreeUtil.getValueStringByExpression("href", this);
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getHrefTarget() {
		if(this.hrefTarget!=null) return this.hrefTarget;
		return TreeUtil.getValueStringByExpression("hrefTarget", this);
	}

	public void setHrefTarget(String hrefTarget) {
		this.hrefTarget = hrefTarget;
	}

	public String getMenuId() {
		if(this.menuId!=null) return this.menuId;
		return TreeUtil.getValueStringByExpression("menuId", this);
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getOnSelect() {
		if(this.onSelect!=null) return this.onSelect;
		return TreeUtil.getValueStringByExpression("onSelect", this);
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public MethodExpression getOnSelectAction2() {
		return onSelectAction2;
	}

	public void setOnSelectAction2(MethodExpression onSelectAction) {
		this.onSelectAction2 = onSelectAction;
	}

	public String getOnDrop() {
		if(this.onDrop!=null) return this.onDrop;
		return TreeUtil.getValueStringByExpression("onDrop", this);
	}

	public void setOnDrop(String onDrop) {
		this.onDrop = onDrop;
	}

	public MethodExpression getOnDropAction2() {
		return onDropAction2;
	}

	public void setOnDropAction2(MethodExpression onDropAction) {
		this.onDropAction2 = onDropAction;
	}

	public String getOnSelectAction() {
		return onSelectAction;
	}

	public void setOnSelectAction(String onSelectAction) {
		this.onSelectAction = onSelectAction;
	}
	
	public String getOnDropAction() {
		return onDropAction;
	}

	public void setOnDropAction(String onDropAction) {
		this.onDropAction = onDropAction;
	}
	
	
}
