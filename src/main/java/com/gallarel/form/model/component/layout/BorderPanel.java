/*
 * Models a bordered layout panel whose attributes are either set directly or bound through EL
 * value expressions, and carries them across requests in a state array. saveState builds an
 * 11-slot array with the parent's state in slot 0 and each attribute in a fixed slot. restoreState
 * reads the same slots back, so any new attribute needs the same index in both methods. Some
 * getters use the field when it is set and otherwise evaluate the bound expression.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

public class BorderPanel extends AbstractGeneralComponent {

	@MatrixUIAttribute
	String style;

	@MatrixUIAttribute
	String overflow;

	@MatrixUIAttribute
	Boolean showResizeBar;

	@MatrixUIAttribute
	String border;

	@MatrixUIAttribute(elType="Value")
	String viewURL;

	@MatrixUIAttribute
	Boolean isURLPanel;

	@MatrixUIAttribute
	String resizeBarTarget;
    @MatrixUIAttribute
	String extentionAttribute;

	public String getFamily() {
		return "matrix.faces.Layout";
	}

	/**
	 * Sets the renderer type when the panel is built, so every instance uses this renderer unless
	 * it is changed later.
	 */
	public BorderPanel() {
		this.setRendererType("matrix.faces.BorderPanel");

	}

	public String getTagName() {
		return "BorderPanel";
	}

	private Boolean autoDraw;

	private Object[] values;

	@Override
	public void restoreState(MFacesContext context, Object state) {
		// Slot 0 goes to the parent unchanged: it holds the array AbstractGeneralComponent built,
		// whose own slot 0 holds the base state.
		values = (Object[]) state;
		super.restoreState(context, values[0]);

		this.style = (String) values[1];

		this.overflow = (String) values[2];

		this.showResizeBar = (Boolean) values[3];

		this.border = (String) values[4];

		this.viewURL = (String) values[5];

		this.isURLPanel = (Boolean) values[6];

		// These two attributes are read from slots 9 and 10, the indices saveState writes them to.
		this.resizeBarTarget=(String)values[9];
		this.extentionAttribute=(String) values[10];

	}

	@Override
	public Object saveState(MFacesContext context) {
		// The size 11 must cover the highest index used, which is 10. Nothing is written to slots
		// 7 and 8, so they stay null.
		values = new Object[11];
		values[0] = super.saveState(context);

		values[1] = (Object) this.style;

		values[2] = (Object) this.overflow;

		values[3] = (Object) this.showResizeBar;

		values[4] = (Object) this.border;

		values[5] = (Object) this.viewURL;

		values[6] = (Object) this.isURLPanel;

		values[9] = (Object) this.resizeBarTarget;

		values[10]=(Object) this.extentionAttribute;

		return (Object) values;

	}
	public String getResizeBarTarget() {
		return resizeBarTarget;
	}

	public void setResizeBarTarget(String resizeBarTarget) {
		this.resizeBarTarget = resizeBarTarget;
	}
	/**
	 * A value set on the field wins. Otherwise the bound expression is evaluated on every call,
	 * and null is returned when neither exists.
	 */
	public String getExtentionAttribute() {
		if (this.extentionAttribute != null) {
			return extentionAttribute;
		} else {
			ValueExpression powerExpression = getValueExpression("extentionAttribute");
			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (String) powerExpression.getValue(el);
			}
		}
		return null;
	}
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute=extentionAttribute;
	}
	/**
	 * Same lookup order as getExtentionAttribute: the field, then the viewURL expression, then
	 * null.
	 */
	public String getViewURL() {
		if (this.viewURL != null) {
			return viewURL;
		} else {
			ValueExpression powerExpression = getValueExpression("viewURL");
			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (String) powerExpression.getValue(el);
			}
		}
		return null;
	}

	public void setViewURL(String viewURL) {
		this.viewURL = viewURL;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String value) {
		this.style = value;
	}

	public String getOverflow() {
		return overflow;
	}

	public void setOverflow(String value) {
		this.overflow = value;
	}

	/**
	 * Never returns null. With no field, no expression, or an expression that yields null, it
	 * answers false.
	 */
	public boolean getIsURLPanel() {
		if (this.isURLPanel != null) {
			return isURLPanel;
		}
		Object object = getComponentValue("isURLPanel");
		return object == null ? false : (Boolean) object;
	}

	public void setIsURLPanel(boolean isURLPanel) {
		this.isURLPanel = isURLPanel;
	}

	/**
	 * Defaults to true rather than false when there is neither a field nor a non-null expression
	 * result, so the resize bar shows unless it is switched off.
	 */
	public boolean isShowResizeBar() {
		if (this.showResizeBar != null) {
			return showResizeBar;
		}
		Object object = getComponentValue("showResizeBar");
		return object == null ? true : (Boolean) object;
	}

	public void setShowResizeBar(boolean showResizeBar) {
		this.showResizeBar = showResizeBar;
	}

	public String getBorder() {
		return border;
	}

	public void setBorder(String value) {
		this.border = value;
	}

	/**
	 * Returns the Boolean as stored, which may be null. autoDraw is not written to the saved state
	 * array.
	 */
	public Boolean isAutoDraw() {
        return autoDraw;
    }

    public void setAutoDraw(Boolean autoDraw) {
        this.autoDraw = autoDraw;
    }
    	/**
    	 * Bound under the attribute name autoDraw as a value expression, separately from the
    	 * Boolean field above. No code here converts between the two.
    	 */
    	@MatrixUIAttribute(attrName="autoDraw",elType="Value")
    	private String autoDrawStr;
    	public String getAutoDrawStr() {
    		return autoDrawStr;
    	}
    	public void setAutoDrawStr(String value) {
    		this.autoDrawStr=value;
    	}
}
