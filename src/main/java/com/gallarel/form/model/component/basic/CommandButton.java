/*
 * Defines a command button component on top of MHtmlCommandButton. It holds extra display
 * attributes marked with MatrixUIAttribute and exposes them through getters and setters. Most
 * getters return the field when it has been set, otherwise evaluate a value expression bound under
 * the same attribute name in the current faces context, otherwise fall back to a default. The
 * round, btnType, btnSize and fontIcon getters and the view and print flags skip the expression
 * step and return only the field. The button's value is stored with spaces encoded as &nbsp; and
 * decoded again by getNameValue, so the two name-value methods work as a pair.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlCommandButton;

public class CommandButton extends MHtmlCommandButton{  
    	
				/**
				 * The allowed button type strings; BUTTON_TYPES gathers them in the order submit,
				 * button, reset.
				 */
				public static final String BUTTON_TYPE_SUBMIT = "submit";
				public static final String BUTTON_TYPE_BUTTON = "button";
				public static final String BUTTON_TYPE_RESET = "reset";
				public static final String[] BUTTON_TYPES = new String[]{BUTTON_TYPE_SUBMIT,BUTTON_TYPE_BUTTON,BUTTON_TYPE_RESET};
				@MatrixUIAttribute
				private Boolean partialSubmit;
				@MatrixUIAttribute 
				private Boolean confirm;
				
				/**
				 * Returns the same family string as CommandLink, so both components report one
				 * family.
				 */
				public String getFamily() {  
						return "matrix.faces.Command";  
			    }
			    public  CommandButton(){
			    	super();
			    	// Set after the parent constructor runs, so it replaces any renderer type
			    	// chosen there. Rendering is done by whatever renderer is registered under
			    	// this id.
			    	this.setRendererType("matrix.faces.CommandButton"); 
			    }
				@Override
				public String getTagName() {
					// The tag name depends on a form-type check in CommonUtil: "button" when the
					// check holds, "CommandButton" otherwise.
					if(CommonUtil.isMatrixFormType()){
						return "button";
					}
					return "CommandButton";
				}
			    
				@MatrixUIAttribute 
				private Boolean validateForm;
				@MatrixUIAttribute 
				private String confirmMessage;
				@MatrixUIAttribute 
				private Boolean customIconInline = true;
				@MatrixUIAttribute 
				private Integer iconSpacing;
				@MatrixUIAttribute 
				private String prompt;
				@MatrixUIAttribute 
				private String promptStyleClass;
				@MatrixUIAttribute 
				private Boolean autoFit;
				@MatrixUIAttribute 
				private String titleAlign;
				@MatrixUIAttribute 
				private String titleVAlign;
				@MatrixUIAttribute 
				private String iconAlign;
				@MatrixUIAttribute 
				private String iconOrientation;
				@MatrixUIAttribute 
				private String iconWidth;
				@MatrixUIAttribute 
				private String iconHeight;
				@MatrixUIAttribute 
				private String iconSize;
				@MatrixUIAttribute 
				private Boolean showDisabled;
				@MatrixUIAttribute 
				private Boolean showDisabledIcon;
				@MatrixUIAttribute 
				private Boolean showDown;
				@MatrixUIAttribute 
				private Boolean showDownIcon;
				@MatrixUIAttribute 
				private Boolean showRollOver;
				@MatrixUIAttribute 
				private Boolean showRollOverIcon;
				@MatrixUIAttribute 
				private String extentionAttribute;
				@MatrixUIAttribute
				private Boolean round;
				@MatrixUIAttribute
				private String btnType;
				@MatrixUIAttribute
				private String btnSize;
				
				@MatrixUIAttribute
				private String fontIcon;
				/**
				 * A primitive flag, so it starts false and is never null; its accessors read no
				 * value expression.
				 */
				@MatrixUIAttribute
				private boolean isViewEnable;
				@MatrixUIAttribute
				private boolean isPrintEnable;
				
				/**
				 * A stored true lets a bound expression decide. With no expression, the stored
				 * true is returned. For example, after setCustomIconInline(false) the result is
				 * false even when the expression evaluates to true.
				 */
				public boolean isCustomIconInline() {
				    // an explicit false wins over any value expression
				    if(!this.customIconInline) return this.customIconInline;
				    ValueExpression ve = getValueExpression("customIconInline");
				    if (ve != null) {
				      // The cast and unboxing assume the expression yields a Boolean.
				      return ((Boolean)ve.getValue(getFacesContext().getELContext())).booleanValue();
				    }
				    return this.customIconInline;
				}
				public void setCustomIconInline(boolean customIconInline) {
				    this.customIconInline = customIconInline;
				}
			
				/**
				 * Looks at the stored value first, then a bound expression, where a null result
				 * counts as false. When neither is present the result is true, unlike isConfirm,
				 * which defaults to false. Because the setter takes a primitive, once it is called
				 * the expression is never read again.
				 */
				public boolean isValidateForm() {
				    if(this.validateForm != null) return this.validateForm;
				    ValueExpression ve = getValueExpression("validateForm");
				    if (ve != null) {
				      Object obj = ve.getValue(getFacesContext().getELContext());
				      if(obj == null)return false;
				      return ((Boolean)obj).booleanValue();
				    }
				    return true;
				}
				public void setValidateForm(boolean validateForm) {
				    this.validateForm = validateForm;
				}
				/**
				 * Get-style alias returning the same result as isValidateForm, so either accessor
				 * name reads one value.
				 */
				public boolean getValidateForm() {
				    return isValidateForm();
				}
				/**
				 * Same lookup order as isValidateForm, but the result is false when nothing is
				 * stored or bound, and also when the expression yields null.
				 */
				public boolean isConfirm() {
				    if(this.confirm != null) return this.confirm;
				    ValueExpression ve = getValueExpression("confirm");
				    if (ve != null) {
				    	Object obj = ve.getValue(getFacesContext().getELContext());
				    	if(obj == null)return false;
				      return ((Boolean)obj).booleanValue();
				    }
				    return false;
				}
				public void setConfirm(boolean confirm) {
				    this.confirm = confirm;
				}
				
				public boolean getConfirm() {
				    return isConfirm();
				}
				/**
				 * Object-typed attribute getters from here on share one order: stored field, then
				 * bound expression, then null. Storing null through the setter brings the
				 * expression lookup back. An expression that evaluates to null also yields null.
				 */
				public String getConfirmMessage() {
				    if(this.confirmMessage != null) return this.confirmMessage;
				    ValueExpression ve = getValueExpression("confirmMessage");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setConfirmMessage(String confirmMessage) {
				    this.confirmMessage = confirmMessage;
				}
				public Integer getIconSpacing() {
				    if(this.iconSpacing != null) return this.iconSpacing;
				    ValueExpression ve = getValueExpression("iconSpacing");
				    if (ve != null) {
				      // The expression must evaluate to an Integer or null for this cast to
				      // succeed.
				      return (Integer)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setIconSpacing(Integer iconSpacing) {
				    this.iconSpacing = iconSpacing;
				}
				public String getPrompt() {
				    if(this.prompt != null) return this.prompt;
				    ValueExpression ve = getValueExpression("prompt");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setPrompt(String prompt) {
				    this.prompt = prompt;
				}
				public String getPromptStyleClass() {
				    if(this.promptStyleClass != null) return this.promptStyleClass;
				    ValueExpression ve = getValueExpression("promptStyleClass");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setPromptStyleClass(String promptStyleClass) {
				    this.promptStyleClass = promptStyleClass;
				}
				/**
				 * The Boolean getters return null rather than false when nothing is stored or
				 * bound, so callers must handle three states.
				 */
				public Boolean getAutoFit() {
				    if(this.autoFit != null) return this.autoFit;
				    ValueExpression ve = getValueExpression("autoFit");
				    if (ve != null) {
				      return (Boolean)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setAutoFit(Boolean autoFit) {
				    this.autoFit = autoFit;
				}
				
				public String getTitleAlign() {
				    if(this.titleAlign != null) return this.titleAlign;
				    ValueExpression ve = getValueExpression("titleAlign");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setTitleAlign(String titleAlign) {
				    this.titleAlign = titleAlign;
				}
				public String getTitleVAlign() {
				    if(this.titleVAlign != null) return this.titleVAlign;
				    ValueExpression ve = getValueExpression("titleVAlign");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setTitleVAlign(String titleVAlign) {
				    this.titleVAlign = titleVAlign;
				}
				public String getIconAlign() {
				    if(this.iconAlign != null) return this.iconAlign;
				    ValueExpression ve = getValueExpression("iconAlign");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setIconAlign(String iconAlign) {
				    this.iconAlign = iconAlign;
				}
				public String getIconOrientation() {
				    if(this.iconOrientation != null) return this.iconOrientation;
				    ValueExpression ve = getValueExpression("iconOrientation");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setIconOrientation(String iconOrientation) {
				    this.iconOrientation = iconOrientation;
				}
				public String getIconWidth() {
				    if(this.iconWidth != null) return this.iconWidth;
				    ValueExpression ve = getValueExpression("iconWidth");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setIconWidth(String iconWidth) {
				    this.iconWidth = iconWidth;
				}
				public String getIconHeight() {
				    if(this.iconHeight != null) return this.iconHeight;
				    ValueExpression ve = getValueExpression("iconHeight");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setIconHeight(String iconHeight) {
				    this.iconHeight = iconHeight;
				}
				public String getIconSize() {
				    if(this.iconSize != null) return this.iconSize;
				    ValueExpression ve = getValueExpression("iconSize");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setIconSize(String iconSize) {
				    this.iconSize = iconSize;
				}
				public Boolean getShowDisabled() {
				    if(this.showDisabled != null) return this.showDisabled;
				    ValueExpression ve = getValueExpression("showDisabled");
				    if (ve != null) {
				      return (Boolean)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setShowDisabled(Boolean showDisabled) {
				    this.showDisabled = showDisabled;
				}
				public Boolean getShowDisabledIcon() {
				    if(this.showDisabledIcon != null) return this.showDisabledIcon;
				    ValueExpression ve = getValueExpression("showDisabledIcon");
				    if (ve != null) {
				      return (Boolean)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setShowDisabledIcon(Boolean showDisabledIcon) {
				    this.showDisabledIcon = showDisabledIcon;
				}
				public Boolean getShowDown() {
				    if(this.showDown != null) return this.showDown;
				    ValueExpression ve = getValueExpression("showDown");
				    if (ve != null) {
				      return (Boolean)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				/**
				 * Writes the same field as setShowDown, so a value set under either name is what
				 * getShowDown returns.
				 */
				public void setShowDisabledDown(Boolean showDown) {
				    this.showDown = showDown;
				}
				public void setShowDown(Boolean showDown) {
				    this.showDown = showDown;
				}
				public Boolean getShowDownIcon() {
				    if(this.showDownIcon != null) return this.showDownIcon;
				    ValueExpression ve = getValueExpression("showDownIcon");
				    if (ve != null) {
				      return (Boolean)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				/**
				 * Writes the same field as setShowDownIcon, so getShowDownIcon returns the value
				 * from either setter.
				 */
				public void setShowDisabledDownIcon(Boolean showDownIcon) {
				    this.showDownIcon = showDownIcon;
				}
				public void setShowDownIcon(Boolean showDownIcon) {
				    this.showDownIcon = showDownIcon;
				}
				public Boolean getShowRollOver() {
				    if(this.showRollOver != null) return this.showRollOver;
				    ValueExpression ve = getValueExpression("showRollOver");
				    if (ve != null) {
				      return (Boolean)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setShowRollOver(Boolean showRollOver) {
				    this.showRollOver = showRollOver;
				}
				public Boolean getShowRollOverIcon() {
				    if(this.showRollOverIcon != null) return this.showRollOverIcon;
				    ValueExpression ve = getValueExpression("showRollOverIcon");
				    if (ve != null) {
				      return (Boolean)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setShowRollOverIcon(Boolean showRollOverIcon) {
				    this.showRollOverIcon = showRollOverIcon;
				}
				public String getExtentionAttribute() {
				    if(this.extentionAttribute != null) return this.extentionAttribute;
				    ValueExpression ve = getValueExpression("extentionAttribute");
				    if (ve != null) {
				      return (String)ve.getValue(getFacesContext().getELContext());
				    }
				    return null;
				}
				public void setExtentionAttribute(String extentionAttribute) {
				    this.extentionAttribute = extentionAttribute;
				}
				// value with &nbsp; entities turned back into plain spaces
				public String getNameValue(){
					// A null value gives null. Any other value is turned into text by string
					// concatenation before decoding. For example, a stored "Save&nbsp;All" is
					// returned as "Save All".
					if(super.getValue() == null)return null;
					String $value = super.getValue() + "";
					// replaceAll takes a regular expression, but this pattern has no special
					// characters, so it matches literally.
					$value = $value.replaceAll("&nbsp;", " ");
					// Also covers a value whose ampersand was escaped once more, so
					// "Save&amp;nbsp;All" also gives "Save All".
					$value = $value.replaceAll("&amp;nbsp;", " ");
					return $value;
				}
			
				// stores the value with spaces encoded as &nbsp;
				public void setNameValue(String value){
					if(value!=null){
						// Every space becomes &nbsp;, including leading, trailing and repeated
						// ones. A null value is passed to the parent unchanged. For example, "Save
						// All" is stored as "Save&nbsp;All", which getNameValue turns back into
						// "Save All".
						value = value.replaceAll(" ", "&nbsp;");
					}
					super.setValue(value);
				}
				
				/**
				 * Unlike the attribute getters above, these return only the field and never read a
				 * value expression bound under the same name.
				 */
				public Boolean getRound() {
					return round;
				}
				public void setRound(Boolean round) {
					this.round = round;
				}
				public String getBtnType() {
					return btnType;
				}
				public void setBtnType(String btnType) {
					this.btnType = btnType;
				}
				public String getBtnSize() {
					return btnSize;
				}
				public void setBtnSize(String btnSize) {
					this.btnSize = btnSize;
				}
				public String getFontIcon() {
					return fontIcon;
				}
				public void setFontIcon(String fontIcon) {
					this.fontIcon = fontIcon;
				}
				
				
				public void setRenderedStr(String renderedStr){
					
					// Only forwards to the parent implementation, adding no behaviour of its own.
					super.setRenderedStr(renderedStr);
				}
				/**
				 * isViewEnable and getIsViewEnable read the same field, and setViewEnable and
				 * setIsViewEnable both write it, so either naming style reaches one value.
				 */
				public boolean isViewEnable() {
				    return isViewEnable;
				}
				public boolean getIsViewEnable() {
					return isViewEnable;
				}
				public void setViewEnable(boolean isViewEnable) {
					this.isViewEnable = isViewEnable;
				}
				public void setIsViewEnable(boolean isViewEnable) {
					this.isViewEnable = isViewEnable;
				}
				/**
				 * Read through isPrintEnable or getIsPrintEnable; setIsPrintEnable is the only
				 * setter for this flag.
				 */
				public boolean isPrintEnable() {
				    return isPrintEnable;
				}
				public boolean getIsPrintEnable() {
					return isPrintEnable;
				}
				public void setIsPrintEnable(boolean isPrintEnable) {
					this.isPrintEnable = isPrintEnable;
				}
}
