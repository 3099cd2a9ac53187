/*
 * Describes a horizontal layout container whose style, overflow, position, alignment, resize bar,
 * margins and extension attribute travel across requests in a 17-slot state array. Some getters
 * (style, styleClass, overflow, position, align, resizeBarTarget) return only the local field.
 * Others (extentionAttribute, the six margins, showResizeBar) fall back to a bound value
 * expression when the field is null. The margin getters yield 0 when nothing is bound, while
 * isShowResizeBar uses getComponentValue and yields true. saveState and restoreState must keep the
 * same index for each field.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

/**
 * Horizontal layout container; overflow, position and align have defaults that a restore replaces
 * with whatever was saved, including null.
 */
public class HorizontalContainer extends AbstractGeneralComponent  {

	/**
	 * Carries no MatrixUIAttribute annotation; it is read through getDispalyId and still saved in
	 * slot 6.
	 */
	String displayId;
	@MatrixUIAttribute
	String style;

	@MatrixUIAttribute
	String styleClass;

	/**
	 * The initialiser applies only to a newly constructed component; getOverflow has no expression
	 * fallback, so after setOverflow(null) it simply returns null.
	 */
	@MatrixUIAttribute
	String overflow = "auto";

	/**
	 * Unlike its neighbours it carries no MatrixUIAttribute annotation, so it changes only through
	 * setPosition or a restored state.
	 */
	String position = "relative";

	@MatrixUIAttribute
	String align = "center";

	/**
	 * Null means not set locally, which lets isShowResizeBar consult the bound expression.
	 */
	@MatrixUIAttribute
	Boolean showResizeBar;

	/**
	 * Each margin stays null until set; the margin getters below turn an unbound null into 0.
	 */
	@MatrixUIAttribute
    Integer layoutBottomMargin;
	@MatrixUIAttribute
	Integer layoutLeftMargin;
	@MatrixUIAttribute
    Integer layoutMargin;
	@MatrixUIAttribute
    Integer layoutRightMargin;
	@MatrixUIAttribute
    Integer layoutTopMargin;
	@MatrixUIAttribute
	 Integer membersMargin;
	/**
	 * Its getter returns only this field, with no expression fallback.
	 */
	@MatrixUIAttribute
	String resizeBarTarget;
	@MatrixUIAttribute
	String extentionAttribute;
	/**
	 * Carries the showResizeBar attribute as a string value alongside the Boolean field of the
	 * same attribute name.
	 */
	@MatrixUIAttribute(attrName="showResizeBar",elType="Value")
	private String showResizeBarStr;

	public String getShowResizeBarStr() {
		return showResizeBarStr;
	}

	public void setShowResizeBarStr(String value) {
		this.showResizeBarStr=value;
	}

	/**
	 * Repeats getComponentValue's lookup inline and casts the result to String, so a non-String
	 * value throws ClassCastException.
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
	public HorizontalContainer() {
		// The renderer type is fixed at construction; the component family comes from getFamily.
		this.setRendererType("matrix.faces.HorizontalContainer");
	}



	@Override
	public String getTagName() {
		return "HorizontalContainer";
	}

	
    /**
     * Returns 0 when no expression is bound, but null when a bound expression evaluates to null; a
     * non-Integer result throws ClassCastException.
     */
    public Integer getLayoutBottomMargin() {
    	if (this.layoutBottomMargin != null) {
			return this.layoutBottomMargin;
		} else {
			ValueExpression powerExpression = getValueExpression("layoutBottomMargin");
			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				// Cast without conversion: an expression yielding a Long or a String fails here
				// instead of being parsed.
				return (Integer) powerExpression.getValue(el);
			}
			else {
				// Example: field null and no expression gives 0; field null and an expression
				// evaluating to null gives null, so a caller unboxing to int must handle both.
				return 0;
			}
		}
        
    }

    /**
     * Accepts null, which clears the local value so the getter falls back to the expression again.
     */
    public void setLayoutBottomMargin(Integer layoutBottomMargin) {
        this.layoutBottomMargin = layoutBottomMargin;
    }


    /**
     * Same fallback as the bottom margin: 0 without an expression, the raw Integer result
     * otherwise.
     */
    public Integer getLayoutLeftMargin() {
    	if (this.layoutLeftMargin != null) { return this.layoutLeftMargin; }
		else {
			ValueExpression powerExpression = getValueExpression("layoutLeftMargin");
			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (Integer) powerExpression.getValue(el);
			}
			else {
				return 0;
			}
		}
    }


    public void setLayoutLeftMargin(Integer layoutLeftMargin) { this.layoutLeftMargin = layoutLeftMargin; }


    /**
     * Same three outcomes as the other margins: the field, the raw expression result (possibly
     * null), or 0.
     */
    public Integer getLayoutMargin() {
    	if (this.layoutMargin != null) { return this.layoutMargin; }
		else {
			ValueExpression powerExpression = getValueExpression("layoutMargin");
			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (Integer) powerExpression.getValue(el);
			}
			else {
				return 0;
			}
		}
    }


    public void setLayoutMargin(Integer layoutMargin) { this.layoutMargin = layoutMargin; }


    /**
     * Mirrors getLayoutLeftMargin for the right side.
     */
    public Integer getLayoutRightMargin() {
    	if (this.layoutRightMargin != null) {  return this.layoutRightMargin; }
		else {
			ValueExpression powerExpression = getValueExpression("layoutRightMargin");
			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (Integer) powerExpression.getValue(el);
			}
			else {
				return 0;
			}
		}
    }


    public void setLayoutRightMargin(Integer layoutRightMargin) {  this.layoutRightMargin = layoutRightMargin; }


    /**
     * Mirrors getLayoutLeftMargin for the top side.
     */
    public Integer getLayoutTopMargin() { 
    	if (this.layoutTopMargin != null) { return this.layoutTopMargin; }
		else {
			ValueExpression powerExpression = getValueExpression("layoutTopMargin");
			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (Integer) powerExpression.getValue(el);
			}
			else {
				return 0;
			}
		}
    }


    public void setLayoutTopMargin(Integer layoutTopMargin) { this.layoutTopMargin = layoutTopMargin; }


    /**
     * Same fallback rule as the layout margins: 0 only when no expression is bound.
     */
    public Integer getMembersMargin() { 
    	if (this.membersMargin != null) { return this.membersMargin; }
		else {
			ValueExpression powerExpression = getValueExpression("membersMargin");
			if (powerExpression != null) {
				MFacesContext faces = getFacesContext();
				ELContext el = faces.getELContext();
				return (Integer) powerExpression.getValue(el);
			}
			else {
				return 0;
			}
		}
    }


    public void setMembersMargin(Integer membersMargin) { this.membersMargin = membersMargin; }


    @Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	/**
	 * Holds the array last built by saveState or received by restoreState; the getters do not read
	 * it.
	 */
	private Object[] values;

	/**
	 * Slots 5, 15 and 16 hold styleClass, resizeBarTarget and showResizeBarStr; each index must match
	 * saveState.
	 */
	@Override
	public void restoreState(MFacesContext context, Object state) {
		values = (Object[]) state;
		// Slot 0 holds the nested array built by AbstractGeneralComponent.saveState, which keeps
		// the MUIComponentBase state in its own slot 0.
		super.restoreState(context, values[0]);

		this.style = (String) values[1];

		this.position = (String) values[2];

		this.align = (String) values[3];

		this.overflow = (String) values[4];

		this.styleClass = (String) values[5];
		this.displayId = (String) values[6];
		this.showResizeBar = (Boolean) values[7];
		// The Integer casts mirror the field types; a saved null restores as null, so that
		// margin's getter falls back to the expression or 0 again.
		this.layoutBottomMargin=(Integer)values[8];
		this.layoutLeftMargin=(Integer)values[9];
		this.layoutMargin=(Integer)values[10];
		this.layoutRightMargin=(Integer)values[11];
		this.layoutTopMargin=(Integer)values[12];
		this.membersMargin=(Integer)values[13];
		this.extentionAttribute=(String) values[14];
		this.resizeBarTarget = (String) values[15];
		this.showResizeBarStr = (String) values[16];
	}

	/**
	 * Allocated anew with 17 slots on each save; slot 0 always receives the superclass state first.
	 */
	@Override
	public Object saveState(MFacesContext context) {
		values = new Object[17];
		values[0] = super.saveState(context);

		values[1] = (Object) this.style;

		values[2] = (Object) this.position;

		values[3] = (Object) this.align;

		values[4] = (Object) this.overflow;

		values[5] = (Object) this.styleClass;
		values[6] = (Object) this.displayId;
		values[7]=(Object) this.showResizeBar;
		values[8]=(Object) this.layoutBottomMargin;
		values[9]=(Object) this.layoutLeftMargin;
		values[10]=(Object) this.layoutMargin;
		values[11]=(Object) this.layoutRightMargin;
		values[12]=(Object) this.layoutTopMargin;
		values[13]=(Object) this.membersMargin;
		values[14]=(Object)this.extentionAttribute;
		values[15]=(Object) this.resizeBarTarget;
		// showResizeBarStr is saved separately from showResizeBar in slot 7, so each keeps its own
		// value across a round trip.
		values[16]=(Object) this.showResizeBarStr;
		
		return (Object) values;

	}
	
	
	/**
	 * Getter for displayId; the misspelled name is what bean lookups by this name will match.
	 */
	public String getDispalyId() {
		return displayId;
	}

	public void setDisplayId(String value) {
		this.displayId = value;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String value) {
		this.style = value;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String value) {
		this.styleClass = value;
	}

	public String getOverflow() {
		// Returns "auto" on a new component, and afterwards whatever setOverflow or restoreState
		// last stored, including null.
		return overflow;
	}

	public void setOverflow(String value) {
		this.overflow = value;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String value) {
		this.position = value;
	}

	public String getAlign() {
		// Returns "center" on a new component, and afterwards whatever setAlign or restoreState
		// last stored; no expression is consulted.
		return align;
	}

	public void setAlign(String value) {
		this.align = value;
	}

	/**
	 * Defaults to true when neither the field nor a bound expression supplies a value.
	 */
	public boolean isShowResizeBar() {
		if (this.showResizeBar != null) {
			return showResizeBar;
		}
		Object object = getComponentValue("showResizeBar");
		// A Boolean false from the expression returns false; a non-Boolean result throws
		// ClassCastException.
		return object == null ? true : (Boolean) object;
	}

	/**
	 * The primitive parameter means this setter can never clear the field; only a restore from a
	 * null slot makes the getter consult the expression again.
	 */
	public void setShowResizeBar(boolean value) {
		this.showResizeBar = value;
	}
	public String getResizeBarTarget() {
		// Only the local field is returned, so a bound resizeBarTarget expression is never
		// evaluated here.
		return resizeBarTarget;
	}

	public void setResizeBarTarget(String resizeBarTarget) {
		this.resizeBarTarget = resizeBarTarget;

	}
}
