/*
 * Defines a toolbar menu button, a command button with its own renderer type that shares the
 * ToolBar family with ToolBarItem. saveState and restoreState carry the fields through a
 * twelve-slot array at fixed indices. itemClick and extentionAttribute prefer a binding over the
 * field. disabled and isMenuButton prefer the field, then a binding, then false. The caption uses
 * the same &nbsp; conversion as ToolBarItem.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlCommandButton;
import javax.matrix.faces.context.MFacesContext;

/**
 * 工具栏按钮组件
 * 
 */
public class ToolBarMenu extends MHtmlCommandButton {
	private static String renderType = "matrix.faces.ToolBarMenu";
	private static String family = "matrix.faces.ToolBar";
	
	@MatrixUIAttribute
	private Boolean disabled;
	
	@MatrixUIAttribute
	private String titleStyle;
	
	@MatrixUIAttribute
	private String state;

	@MatrixUIAttribute
	private String prompt;
	
	@MatrixUIAttribute
	private String menu;
	
	@MatrixUIAttribute
	private Boolean isMenuButton;
	@MatrixUIAttribute
	private String extentionAttribute;
	@MatrixUIAttribute
	private String itemClick;
	
    public ToolBarMenu(){
		super();
		
		this.setRendererType(renderType);
	}
	
	public String getFamily() {
	        return family;
    }
	
	public String getTagName() {
		if(CommonUtil.isMatrixFormType()){
			return "toolBarMenu";
		}
	    return "ToolBarMenu";
    }

	Object[] values;
	  public Object saveState(MFacesContext context)
	  {
	    // Superclass state sits in slot 0, and each field sits at the index restoreState reads it
	    // from. A new property needs a free index used identically in both methods.
	    values = new Object[12];
	    values[0] = super.saveState(context);
	    values[1] = disabled;
	    values[2] = titleStyle;
	    values[3] = state;
	    values[4] = prompt;
	    values[5] = menu;
	    values[6] = extentionAttribute;
	    values[9] = isMenuButton;
	    values[11] = itemClick;
	    return ((Object) (values));
	  }

	  public void restoreState(MFacesContext context, Object state)
	  {
	    values = (Object[]) state;
	    super.restoreState(context, values[0]);
	    disabled = (Boolean) values[1];
	    titleStyle = (String) values[2];
	    // this. is required because the parameter named state shadows the field. Without it the
	    // parameter would be reassigned and the field left unchanged.
	    this.state = (String)values[3];
	    prompt = (String)values[4];
	    menu = (String)values[5];
	    extentionAttribute = (String)values[6];
	    isMenuButton = (Boolean)values[9];
	    itemClick = (String)values[11];
	  }
	  
	  /*********************get set 方法区********************************/
	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	/**
	 * A bound expression is read first. Otherwise the value given through setItemClick is
	 * returned.
	 */
	public String getItemClick() {
		ValueExpression vb = this.getValueExpression("itemClick");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return itemClick;
	}

	public void setItemClick(String itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * As with itemClick, the field set through the setter is used when no expression is bound.
	 */
	public String getExtentionAttribute() {
		ValueExpression vb = this.getValueExpression("extentionAttribute");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return extentionAttribute;
	}

	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	public boolean isDisabled() {
		// A value stored by setDisabled wins. Otherwise a bound expression is read, which must
		// yield a Boolean; with neither, or with a null result, the method returns false.
		if(disabled != null){
			return disabled;
		}
		Object v = getComponentValue("disabled");
		return v !=null ? (Boolean) v : false;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean getIsMenuButton() {
		// Same precedence as isDisabled: the stored value, then the binding, then false.
		if(isMenuButton!=null){
			return isMenuButton;
		}
		Object v = getComponentValue("isMenuButton");
		return v !=null ? (Boolean) v : false;
	}
	
	public void setIsMenuButton(boolean isMenuButton) {
		this.isMenuButton = isMenuButton;
	}
	public String getTitleStyle() {
		return titleStyle;
	}

	public void setTitleStyle(String value) {
		titleStyle = value;
	}

	public String getState() {
		return state;
	}

	public void setState(String value) {
		state = value;
	}
	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String value) {
		prompt = value;
	}
	
	/**
	 * Returns null both when nothing is bound and when the binding yields null, so callers cannot
	 * tell the two cases apart.
	 */
	protected Object getComponentValue(String name) {
		ValueExpression vb = getValueExpression(name);
		if (vb != null) {
			return vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	/**
	 * 读取值
	 * @return String
	 */
	public String getNameValue() {
		Object value = super.getValue();
		if(value == null)
			return null;
		String str = value.toString();
		
		// Reverses setNameValue, so Open&nbsp;Menu and Open&amp;nbsp;Menu both read back as Open
		// Menu.
		str = str.replaceAll("&nbsp;"," ");
		str = str.replaceAll("&amp;nbsp;"," ");
		
		return  str;
	}

	/**
	 * 设置值
	 * @param nameValue String
	 */
	public void setNameValue(String nameValue) {
		// Each space becomes &nbsp; before storage, so Open Menu is stored as Open&nbsp;Menu.
		nameValue = nameValue.replaceAll(" ","&nbsp;");
		super.setValue(nameValue);
	}
}
