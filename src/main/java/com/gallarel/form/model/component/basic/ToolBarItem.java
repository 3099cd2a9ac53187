/*
 * Defines a toolbar button, a command button with its own renderer type and the ToolBar family.
 * Plain string and number properties are held in fields with simple accessors. Most boolean
 * display flags read a bound expression through getComponentValue first and fall back to their
 * field defaults. confirm and validateForm have their own precedence and null handling. The button
 * caption passes through setNameValue and getNameValue, which convert spaces to and from &nbsp;.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlCommandButton;

/**
 * 工具栏按钮组件
 * 
 */
public class ToolBarItem extends MHtmlCommandButton {
	/**
	 * Both values are static and shared by every instance; the constructor and getFamily read
	 * them.
	 */
	private static String renderType = "matrix.faces.ToolBarItem";
	private static String family = "matrix.faces.ToolBar";
	
	@MatrixUIAttribute
	private String actionType;
	
	@MatrixUIAttribute
	private String iconAlign;
	
	@MatrixUIAttribute
	private Integer iconSpacing;
	
	@MatrixUIAttribute
	private Integer iconSize;
	
	@MatrixUIAttribute
	private String iconOrientation;
	
	/**
	 * Field defaults apply only when no expression is bound under the same name. autoFit,
	 * showDisabled, showDown and showTitle start true, and the other display flags start false.
	 */
	@MatrixUIAttribute
	private boolean autoFit = true;
	
	@MatrixUIAttribute
	private boolean showDisabled = true;
	
	@MatrixUIAttribute
	private boolean showDisabledIcon;
	
	@MatrixUIAttribute
	private boolean showDown = true;
	
	@MatrixUIAttribute
	private boolean showDownIcon;
	
	@MatrixUIAttribute
	private boolean selected;
	
	@MatrixUIAttribute
	private boolean showSelectedIcon;
	
	@MatrixUIAttribute
	private boolean showTitle = true;
	
	@MatrixUIAttribute
	private String titleStyle;
	
	@MatrixUIAttribute
	private String state;

	@MatrixUIAttribute
	private String prompt;
	
	/**
	 * Starts true and is only assigned from a primitive in setValidateForm, so it is never null
	 * when isValidateForm unboxes it.
	 */
	@MatrixUIAttribute
	private Boolean validateForm = true;
	
	@MatrixUIAttribute
	private Boolean confirm;
	
	@MatrixUIAttribute
	private String confirmMessage;
	
	@MatrixUIAttribute
	private String confirmTitle;
	
	@MatrixUIAttribute
	private Boolean rendered;
	
	@MatrixUIAttribute
	private String radioGroup;
	
	@MatrixUIAttribute
	private String promptStyleClass;
	
	/**
	 * The view and print flags are plain fields with no binding lookup, and both default to false.
	 */
	@MatrixUIAttribute
    private boolean isViewEnable;
    @MatrixUIAttribute
    private boolean isPrintEnable;
    
    @MatrixUIAttribute
	private String extentionAttribute;
    
    public ToolBarItem(){
		super();
		
		this.setRendererType(renderType);
	}
	
	public String getFamily() {
	        return family;
    }
	
	public String getTagName() {
		if(CommonUtil.isMatrixFormType()){
			return "toolBarItem";
		}
	    return "ToolBarItem";
    }
	
	/**
	 * Delegates so that getValidateForm and isValidateForm always agree.
	 */
	public boolean getValidateForm() {
		return isValidateForm();
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String value) {
		actionType = value;
	}

	/**
	 * Unlike getPromptStyleClass, prompt, iconSize, actionType and the other plain accessors read
	 * only their field and ignore any binding.
	 */
	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String value) {
		prompt = value;
	}
	public Integer getIconSize() {
		return iconSize;
	}

	public void setIconSize(Integer value) {
		iconSize = value;
	}
	
	public String getPromptStyleClass() {
		if(promptStyleClass!=null){
			return promptStyleClass;
		}
		ValueExpression vb = this.getValueExpression("promptStyleClass");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	
	public void setPromptStyleClass(String promptStyleClass) {
		this.promptStyleClass = promptStyleClass;
	}
	
	
	public Integer getIconSpacing() {
		return iconSpacing;
	}

	public void setIconSpacing(Integer value) {
		iconSpacing = value;
	}

	/**
	 * A bound expression takes precedence; otherwise the showTitle field, which defaults to true,
	 * is returned.
	 */
	public boolean isShowTitle() {
		Object v = getComponentValue("showTitle");
		// The cast expects the binding to yield a Boolean, and any other type raises
		// ClassCastException. A binding that yields null is treated as no binding.
		return v !=null ? (Boolean) v : showTitle;
	}

	public void setShowTitle(boolean value) {
		showTitle = value;
	}

	public String getTitleStyle() {
		return titleStyle;
	}

	public void setTitleStyle(String value) {
		titleStyle = value;
	}
	
	public String getRadioGroup() {
		return radioGroup;
	}

	public void setRadioGroup(String value) {
		radioGroup = value;
	}

	public String getIconAlign() {
		return iconAlign;
	}

	public void setIconAlign(String value) {
		iconAlign = value;
	}

	public String getIconOrientation() {
		return iconOrientation;
	}

	public void setIconOrientation(String value) {
		iconOrientation = value;
	}

	/**
	 * As with showTitle, a binding takes precedence over the field. The field defaults to true.
	 */
	public boolean isAutoFit() {
		Object v = getComponentValue("autoFit");
		return v !=null ? (Boolean) v : autoFit;
	}

	public void setAutoFit(boolean value) {
		autoFit = value;
	}

	public boolean isShowDisabled() {
		Object v = getComponentValue("showDisabled");
		// The binding is read first, then the field, which defaults to true. For example, with
		// nothing bound the result stays true until setShowDisabled(false) is called.
		return v !=null ? (Boolean) v : showDisabled;
	}

	public void setShowDisabled(boolean value) {
		showDisabled = value;
	}

	/**
	 * An unbound value, or an expression yielding null, gives the field, which defaults to false.
	 */
	public boolean isShowDisabledIcon() {
		Object v = getComponentValue("showDisabledIcon");
		return v !=null ? (Boolean) v : showDisabledIcon;
	}

	public void setShowDisabledIcon(boolean value) {
		showDisabledIcon = value;
	}

	/**
	 * An unbound value gives the field, which defaults to true.
	 */
	public boolean isShowDown() {
		Object v = getComponentValue("showDown");
		return v !=null ? (Boolean) v : showDown;
	}

	public void setShowDown(boolean value) {
		showDown = value;
	}

	public boolean isShowDownIcon() {
		Object v = getComponentValue("showDownIcon");
		return v !=null ? (Boolean) v : showDownIcon;
	}

	public void setShowDownIcon(boolean value) {
		showDownIcon = value;
	}

	/**
	 * The bound expression takes precedence; otherwise the selected field, default false, counts.
	 */
	public boolean isSelected() {
		Object v = getComponentValue("selected");
		return v !=null ? (Boolean) v : selected;
	}

	public void setSelected(boolean value) {
		selected = value;
	}

	public boolean isShowSelectedIcon() {
		Object v = getComponentValue("showSelectedIcon");
		return v !=null ? (Boolean) v : showSelectedIcon;
	}

	public void setShowSelectedIcon(boolean value) {
		showSelectedIcon = value;
	}

	public String getState() {
		return state;
	}

	public void setState(String value) {
		state = value;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public String getConfirmTitle() {
		return confirmTitle;
	}

	public void setConfirmTitle(String confirmTitle) {
		this.confirmTitle = confirmTitle;
	}

	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}
	
	public boolean getConfirm() {
		return isConfirm();
	}

	/**
	 * This is the opposite precedence to the display flags: once setConfirm has stored a value, it
	 * wins over any binding. With neither, or with a binding that yields null, the result is
	 * false.
	 */
	public boolean isConfirm() {
		if (confirm != null) {
			return confirm;
		}
		ValueExpression vb = getValueExpression("confirm");
		if (vb != null) {
			Object result = vb.getValue(getFacesContext().getELContext());

			if (result == null) {
				return false;
			} else {
				return((java.lang.Boolean) result).booleanValue();
			}
		}
		return false;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
	
	/**
	 * Returns the raw evaluated value, or null when nothing is bound under the name. Callers read
	 * null as a signal to fall back to the field, so a binding that yields null cannot force a
	 * false.
	 */
	protected Object getComponentValue(String name) {
		ValueExpression vb = getValueExpression(name);
		if (vb != null) {
			return vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	/**
	 * Here the binding wins over the field, and a binding that yields null gives false rather than
	 * the field default of true.
	 */
	public boolean isValidateForm() {
		ValueExpression vb = getValueExpression("validateForm");
		if (vb != null) {
			Object result = vb.getValue(getFacesContext().getELContext());

			if (result == null) {
				return false;
			} else {
				return((java.lang.Boolean) result).booleanValue();
			}
		}
		return this.validateForm;
	}

	public void setValidateForm(boolean validateForm) {
		this.validateForm = validateForm;
	}
	
	public String getExtentionAttribute() {
		if(extentionAttribute!=null){
			return extentionAttribute;
		}
		ValueExpression vb = this.getValueExpression("extentionAttribute");
		if(vb != null){
			return (String)vb.getValue(getFacesContext().getELContext());
		}
		return null;
	}
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	/**
	 * Undoes setNameValue: both &nbsp; and the escaped form &amp;nbsp; become spaces, so
	 * Save&nbsp;All reads back as Save All. Neither pattern contains the other, so the two
	 * replacements can run in either order.
	 */
	public String getNameValue() {
		Object value = super.getValue();
		if(value == null)
			return null;
		String str = value.toString();
		
		str = str.replaceAll("&nbsp;"," ");
		str = str.replaceAll("&amp;nbsp;"," ");
		
		return  str;
	}

	/**
	 * Each space is stored as "&nbsp;". A null value is passed through unchanged.
	 */
	public void setNameValue(String nameValue) {
		if(nameValue!=null){
			// replaceAll takes a regular expression, but a single space has no special meaning
			// there, so every space is replaced. For example, Print Form becomes Print&nbsp;Form.
			nameValue = nameValue.replaceAll(" ","&nbsp;");
		}
		super.setValue(nameValue);
	}
	
	Object[] values;
	  public boolean isViewEnable() {
	      return isViewEnable;
          }
	  /**
	   * Returns the same field as isViewEnable. getIsPrintEnable below pairs with isPrintEnable in
	   * the same way.
	   */
	  public boolean getIsViewEnable() {
	      return isViewEnable;
          }
          public void setViewEnable(boolean isViewEnable) {
	      this.isViewEnable = isViewEnable;
          }
	  public boolean isPrintEnable() {
	      return isPrintEnable;
          }
	  public boolean getIsPrintEnable() {
	      return isPrintEnable;
          }
	  public void setPrintEnable(boolean isPrintEnable) {
	      this.isPrintEnable = isPrintEnable;
          }
}
