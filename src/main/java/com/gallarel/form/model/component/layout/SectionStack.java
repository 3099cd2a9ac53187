/*
 * Keeps the settings of a stack of sections. Apart from style and styleClass, each getter resolves
 * a property in order: first the local field, then a value expression bound under the same name,
 * then a fixed default (false for flags, true for rendered, 0 for the integer sizes, null for
 * text). Setters only write the local field, so after a non-null set the binding is no longer
 * consulted for that property. saveState packs the base state into slot 0 and the fields into
 * later slots of a fresh array. restoreState expects exactly that array back and unpacks the base
 * state before its own fields.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

/**
 * Stack of sections. Most getters prefer the local field, then the bound expression, then a
 * default.
 */
public class SectionStack extends AbstractCssComponent {

	@MatrixUIAttribute
	String style;

	@MatrixUIAttribute
	String styleClass;

	@MatrixUIAttribute
	String sectionHeaderClass;

	/**
	 * Flags stay null until their setter runs or restoreState fills them; that null is what lets
	 * isAnimateMembers fall through to the binding and then to false.
	 */
	@MatrixUIAttribute
	Boolean animateMembers;

	/**
	 * Starts at 0 instead of null, so the getter returns this field and never reaches the binding
	 * unless null is set explicitly.
	 */
	@MatrixUIAttribute
	Integer animateMemberTime = 0;

	@MatrixUIAttribute
	Boolean animateSections;

	@MatrixUIAttribute
	Boolean canTabToHeaders;

	/**
	 * Same as animateMemberTime: the non-null initial value hides any expression bound to
	 * headerHeight.
	 */
	@MatrixUIAttribute
	Integer headerHeight = 0;

	/**
	 * Same as animateMemberTime: the non-null initial value hides any expression bound to
	 * layoutBottomMargin.
	 */
	@MatrixUIAttribute
	Integer layoutBottomMargin = 0;

	@MatrixUIAttribute
	Boolean scrollSectionIntoView;

	@MatrixUIAttribute
	String visibilityMode;

	@MatrixUIAttribute
	String border;

	/**
	 * isRendered and setRendered below use this field instead of the inherited rendered state.
	 */
	@MatrixUIAttribute(elType = "Value")
	Boolean rendered;

	@MatrixUIAttribute
	String extentionAttribute;

	@MatrixUIAttribute
	Boolean mouseOverExpanded;

	/**
	 * Holds the array from the latest saveState or restoreState; each save allocates a new one, so
	 * an array already handed out is not changed by later saves.
	 */
	private Object[] _values;

	public SectionStack() {
		super();
		setRendererType("matrix.faces.SectionStack");
	}

	@Override
	public String getTagName() {
		return "SectionStack";
	}

	/**
	 * For example, with the field null and the binding evaluating to Boolean.TRUE this returns
	 * true; with no binding, or one evaluating to null, it returns false. A non-Boolean result
	 * throws ClassCastException.
	 */
	public boolean isMouseOverExpanded() {
		if (mouseOverExpanded != null) {
			return mouseOverExpanded;
		}
		Object object = getComponentValue("mouseOverExpanded");
		return object != null ? (Boolean) object : false;
	}

	/**
	 * The primitive parameter is boxed, so this can never put the field back to null; once called,
	 * the binding is ignored.
	 */
	public void setMouseOverExpanded(boolean mouseOverExpanded) {
		this.mouseOverExpanded = mouseOverExpanded;
	}

	public String getExtentionAttribute() {
		if (extentionAttribute != null) {
			return extentionAttribute;
		}
		ValueExpression _ve = getValueExpression("extentionAttribute");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	@Override
	public void restoreState(MFacesContext _context, Object _state) {
		// Slots must match saveState index for index. mouseOverExpanded sits at 18, not 14, so
		// both sides must keep that number.
		_values = (Object[]) _state;
		// The superclass gets its own slot back before any field is read, mirroring the order in
		// saveState.
		super.restoreState(_context, _values[0]);
		this.animateMembers = (Boolean) _values[1];
		this.animateMemberTime = (Integer) _values[2];
		this.animateSections = (Boolean) _values[3];
		this.canTabToHeaders = (Boolean) _values[4];
		this.headerHeight = (Integer) _values[5];
		this.layoutBottomMargin = (Integer) _values[6];
		this.scrollSectionIntoView = (Boolean) _values[7];
		this.sectionHeaderClass = (String) _values[8];
		this.style = (String) _values[9];
		this.visibilityMode = (String) _values[10];
		this.border = (String) _values[11];
		this.rendered = (Boolean) _values[12];
		this.extentionAttribute = (String) _values[13];
		this.styleClass = (String) _values[14];
		this.mouseOverExpanded = (Boolean) _values[18];
	}

	@Override
	public Object saveState(MFacesContext _context) {
		// Twenty slots are allocated; slots 15 to 17 and 19 are left unwritten.
		_values = new Object[20];

		_values[0] = super.saveState(_context);
		_values[1] = this.animateMembers;
		_values[2] = this.animateMemberTime;
		_values[3] = this.animateSections;
		_values[4] = this.canTabToHeaders;
		_values[5] = this.headerHeight;
		_values[6] = this.layoutBottomMargin;
		_values[7] = this.scrollSectionIntoView;
		_values[8] = this.sectionHeaderClass;
		_values[9] = this.style;
		_values[10] = this.visibilityMode;
		_values[11] = this.border;
		_values[12] = this.rendered;
		_values[13] = this.extentionAttribute;
		_values[14] = this.styleClass;
		// Must stay at the same index that restoreState reads.
		_values[18] = this.mouseOverExpanded;
		return ((Object) (_values));
	}

	/**
	 * Returns only the local field and ignores any bound expression.
	 */
	@Override
	public String getStyle() {
		return style;
	}

	@Override
	public void setStyle(String value) {
		this.style = value;
	}

	/**
	 * Like getStyle, this returns only the local field.
	 */
	@Override
	public String getStyleClass() {
		return styleClass;
	}

	@Override
	public void setStyleClass(String value) {
		this.styleClass = value;
	}

	/**
	 * Falls back to the binding only while the field is null; a bound value that is not a String
	 * throws ClassCastException.
	 */
	public String getVisibilityMode() {
		if (visibilityMode != null) {
			return visibilityMode;
		}
		ValueExpression _ve = getValueExpression("visibilityMode");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setVisibilityMode(String value) {
		this.visibilityMode = value;
	}

	public boolean isAnimateMembers() {
		if (animateMembers != null) {
			return animateMembers;
		}
		Object object = getComponentValue("animateMembers");
		return object != null ? (Boolean) object : false;
	}

	public void setAnimateMembers(boolean value) {
		this.animateMembers = value;
	}

	public Integer getAnimateMemberTime() {
		if (animateMemberTime != null) {
			return animateMemberTime;
		}
		ValueExpression _ve = getValueExpression("animateMemberTime");
		if (_ve != null) {
			// Reached only after the field has been set to null. A bound value that is not an
			// Integer throws ClassCastException.
			return (Integer) _ve.getValue(getFacesContext().getELContext());
		}
		return 0;
	}

	/**
	 * Passing null is the only way to reach the binding in getAnimateMemberTime; for example,
	 * setAnimateMemberTime(null) with nothing bound makes the getter return 0, and with a binding
	 * evaluating to 250 it returns 250.
	 */
	public void setAnimateMemberTime(Integer value) {
		this.animateMemberTime = value;
	}

	public boolean isAnimateSections() {
		if (animateSections != null) {
			return animateSections;
		}
		Object object = getComponentValue("animateSections");
		return object != null ? (Boolean) object : false;
	}

	public void setAnimateSections(boolean value) {
		this.animateSections = value;
	}

	public boolean isCanTabToHeaders() {
		if (canTabToHeaders != null) {
			return canTabToHeaders;
		}
		Object object = getComponentValue("canTabToHeaders");
		return object != null ? (Boolean) object : false;
	}

	public void setCanTabToHeaders(boolean value) {
		this.canTabToHeaders = value;
	}

	/**
	 * Same order as getAnimateMemberTime: field, then binding, then 0; the binding is reached only
	 * after setHeaderHeight(null).
	 */
	public Integer getHeaderHeight() {
		if (headerHeight != null) {
			return headerHeight;
		}
		ValueExpression _ve = getValueExpression("headerHeight");
		if (_ve != null) {
			return (Integer) _ve.getValue(getFacesContext().getELContext());
		}
		return 0;
	}

	public void setHeaderHeight(Integer value) {
		this.headerHeight = value;
	}

	/**
	 * Likewise, a binding on layoutBottomMargin is evaluated only after
	 * setLayoutBottomMargin(null), and a null it evaluates to is returned as is rather than
	 * replaced by 0.
	 */
	public Integer getLayoutBottomMargin() {
		if (layoutBottomMargin != null) {
			return layoutBottomMargin;
		}
		ValueExpression _ve = getValueExpression("layoutBottomMargin");
		if (_ve != null) {
			return (Integer) _ve.getValue(getFacesContext().getELContext());
		}
		return 0;
	}

	public void setLayoutBottomMargin(Integer value) {
		this.layoutBottomMargin = value;
	}

	public boolean isScrollSectionIntoView() {
		if (scrollSectionIntoView != null) {
			return scrollSectionIntoView;
		}
		Object object = getComponentValue("scrollSectionIntoView");
		return object != null ? (Boolean) object : false;
	}

	public void setScrollSectionIntoView(boolean value) {
		this.scrollSectionIntoView = value;
	}

	public String getSectionHeaderClass() {
		if (sectionHeaderClass != null) {
			return sectionHeaderClass;
		}
		ValueExpression _ve = getValueExpression("sectionHeaderClass");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setSectionHeaderClass(String value) {
		this.sectionHeaderClass = value;
	}

	/**
	 * Returns null when neither the field nor a binding supplies a border.
	 */
	public String getBorder() {
		if (border != null) {
			return border;
		}
		ValueExpression _ve = getValueExpression("border");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setBorder(String value) {
		this.border = value;
	}

	@Override
	public boolean isRendered() {
		// Defaults to true when nothing is set or bound.
		if (rendered != null) {
			return rendered;
		}
		Object object = getComponentValue("rendered");
		return object != null ? (Boolean) object : true;
	}

	/**
	 * Writes a boxed value, so after a call the rendered binding is not evaluated again until
	 * restoreState loads a null into the field.
	 */
	@Override
	public void setRendered(boolean rendered) {
		this.rendered = rendered;
	}

	/**
	 * For example, isRendered with a binding that evaluates to null gets null here and falls back
	 * to true, the same as with no binding.
	 */
	@Override
	protected Object getComponentValue(String propertyName) {
		ValueExpression expression = getValueExpression(propertyName);
		if (expression != null) {
			return expression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

}
