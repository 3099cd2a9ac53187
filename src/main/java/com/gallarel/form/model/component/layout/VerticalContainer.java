/*
 * Holds the attributes of a vertical layout component and carries them between requests. Fields
 * marked with MatrixUIAttribute are the ones the attribute-parsing code maps to XML. The margin
 * and extension getters take a value set directly on the field first, and otherwise evaluate a
 * value expression bound under the same name. saveState and restoreState must agree on a single
 * 17-slot array layout, so a new field needs the same slot in both.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

public class VerticalContainer  extends AbstractGeneralComponent {
	@MatrixUIAttribute
	String overflow="auto";
	@MatrixUIAttribute
	String position="relative";
	@MatrixUIAttribute
	String align="center";
	
	public VerticalContainer() {
		// The renderer type set here and the family returned by getFamily together select the
		// renderer for this component.
		this.setRendererType("matrix.faces.VerticalContainer");
	}
	public String getTagName() {
		return "VerticalContainer";
	}
	/**
	 * parsed attributes
	 */
	@MatrixUIAttribute
	String displayId;
	@MatrixUIAttribute
	String style;
	@MatrixUIAttribute
	String styleClass;
	/**
	 * This field has no MatrixUIAttribute. The parsed showResizeBar attribute lands in
	 * showResizeBarStr, so this Boolean is filled only by setShowResizeBar or restoreState.
	 */
	Boolean showResizeBar;
	
	@MatrixUIAttribute
	String resizeBarTarget;
	public String getShowResizeBarStr() {
		return showResizeBarStr;
	}
	public void setShowResizeBarStr(String showResizeBarStr) {
		this.showResizeBarStr = showResizeBarStr;
	}
	public String getResizeBarTarget() {
		return resizeBarTarget;
	}
	/**
	 * Maps the XML attribute showResizeBar onto this String field, which keeps the raw text apart
	 * from the Boolean field of the same attribute name.
	 */
	@MatrixUIAttribute(attrName="showResizeBar",elType="Value")
	private String showResizeBarStr;
	@MatrixUIAttribute
	String extentionAttribute;
	public String getExtentionAttribute() {
		// A value set directly wins. Otherwise a value expression bound under this name is
		// evaluated in the current EL context. With neither, the result is null, not a default
		// string.
		if(this.extentionAttribute!=null){
		return this.extentionAttribute;
		}else{	
			ValueExpression expr=this.getValueExpression("extentionAttribute");
			if(expr!=null){
				return (String)expr.getValue(this.getFacesContext().getELContext());
			}else{
				return null;
			}
		}
	}
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}
	@MatrixUIAttribute
	Integer layoutBottomMargin;
	public Integer getLayoutBottomMargin() {
		// Lookup order is the field, then a bound expression, then 0, and the other margin getters
		// follow it. The expression must yield an Integer or the cast throws. For example, with no
		// field value and no binding, the result is 0.
		if(layoutBottomMargin!=null){
		return layoutBottomMargin;
		}else{
			ValueExpression expr=this.getValueExpression("layoutBottomMargin");
			if(expr!=null){
				return (Integer)expr.getValue(this.getFacesContext().getELContext());
			}else{
				return 0;
			}
		}
	}
	public void setLayoutBottomMargin(Integer layoutBottomMargin) {
		this.layoutBottomMargin = layoutBottomMargin;
	}
	@MatrixUIAttribute
	Integer layoutLeftMargin;
	public Integer getLayoutLeftMargin() {
		if(layoutLeftMargin!=null){
		return layoutLeftMargin;
		}else{	
			ValueExpression expr=this.getValueExpression("layoutLeftMargin");
			if(expr!=null){
				return (Integer)expr.getValue(this.getFacesContext().getELContext());
			}else{
				return 0;
			}
		}
	}
	public void setLayoutLeftMargin(Integer layoutLeftMargin) {
		this.layoutLeftMargin = layoutLeftMargin;
	}
	@MatrixUIAttribute
	Integer layoutMargin;
	public Integer getLayoutMargin() {
		if(layoutMargin!=null){
		return layoutMargin;
		}else{	
			ValueExpression expr=this.getValueExpression("layoutMargin");
			if(expr!=null){
				return (Integer)expr.getValue(this.getFacesContext().getELContext());
			}else{
				return 0;
			}
		}
	}
	public void setLayoutMargin(Integer layoutMargin) {
		this.layoutMargin = layoutMargin;
	}
	@MatrixUIAttribute
	Integer layoutRightMargin;
	public Integer getLayoutRightMargin() {
		if(layoutRightMargin!=null){
		return layoutRightMargin;
		}else{	
			ValueExpression expr=this.getValueExpression("layoutRightMargin");
			if(expr!=null){
				return (Integer)expr.getValue(this.getFacesContext().getELContext());
			}else{
				return 0;
			}
		}
	}
	public void setLayoutRightMargin(Integer layoutRightMargin) {
		this.layoutRightMargin = layoutRightMargin;
	}
	@MatrixUIAttribute
	Integer layoutTopMargin;
	public Integer getLayoutTopMargin() {
		if(layoutTopMargin!=null){
		return layoutTopMargin;
		}else{	
			ValueExpression expr=this.getValueExpression("layoutTopMargin");
			if(expr!=null){
				return (Integer)expr.getValue(this.getFacesContext().getELContext());
			}else{
				return 0;
			}
		}
	}
	public void setLayoutTopMargin(Integer layoutTopMargin) {
		this.layoutTopMargin = layoutTopMargin;
	}
	@MatrixUIAttribute
	Integer membersMargin;
	public Integer getMembersMargin() {
		if(membersMargin!=null){
		return membersMargin;
		}else{	
			ValueExpression expr=this.getValueExpression("membersMargin");
			if(expr!=null){
				return (Integer)expr.getValue(this.getFacesContext().getELContext());
			}else{
				return 0;
			}
		}
	}
	public void setMembersMargin(Integer membersMargin) {
		this.membersMargin = membersMargin;
	}
	public void setResizeBarTarget(String resizeBarTarget) {
		this.resizeBarTarget = resizeBarTarget;
	}
	
	/**
	 * Refers to the last array built by saveState or received by restoreState; each of those calls
	 * replaces it.
	 */
	private Object[] values;
	public String getFamily() {
		return "matrix.faces.Layout";
	}
	public void restoreState(MFacesContext mfc, Object value) {
		// Slot layout is shared with saveState: 0 holds the superclass state, 1 to 4 style,
		// position, align and overflow, 6 to 14 the remaining fields. Slots 5, 15 and 16 hold
		// styleClass, resizeBarTarget and showResizeBarStr.
		values = (Object[]) value;
		super.restoreState(mfc, values[0]);
		this.style = (String)values[1];
		this.position = (String)values[2];
		this.align = (String)values[3];
		this.overflow = (String)values[4];
		this.displayId = (String)values[6];
		this.showResizeBar = (Boolean)values[7];
		this.layoutBottomMargin = (Integer)values[8];
		this.layoutLeftMargin = (Integer)values[9];
		this.layoutMargin = (Integer)values[10];
		this.layoutRightMargin = (Integer)values[11];
		this.layoutTopMargin = (Integer)values[12];
		this.membersMargin = (Integer)values[13];
		this.extentionAttribute = (String)values[14];
		this.styleClass = (String)values[5];
		this.resizeBarTarget = (String)values[15];
		this.showResizeBarStr = (String)values[16];
	}
	public Object saveState(MFacesContext mfc){
		// A new array each save, so neither an Object[] returned earlier nor one handed to
		// restoreState is written over.
		values = new Object[17];
		values[0] = super.saveState(mfc);
		values[1] = this.style ;
		values[2] = this.position ;
		values[3] = this.align ;
		values[4] = this.overflow ;
		values[6] = this.displayId;
		values[7] = this.showResizeBar;
		values[8] = this.layoutBottomMargin;
		values[9] = this.layoutLeftMargin;
		values[10] = this.layoutMargin;
		values[11] = this.layoutRightMargin;
		values[12] = this.layoutTopMargin;
		values[13] = this.membersMargin;
		values[14] = this.extentionAttribute;
		values[5] = this.styleClass;
		values[15] = this.resizeBarTarget;
		values[16] = this.showResizeBarStr;
		return values;
	}
	/**
	 * Returns displayId; this name is kept alongside getDisplayId, which pairs with setDisplayId.
	 */
	public String getDispalyId() {
		return displayId;
	}
	public String getDisplayId() {
		return displayId;
	}
	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getOverflow() {
		return overflow;
	}
	public void setOverflow(String overflow) {
		this.overflow = overflow;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public boolean isShowResizeBar() {
		// The field is checked first, then getComponentValue. A null from both means true, so the
		// resize bar shows by default. After setShowResizeBar the field is non-null and
		// getComponentValue is no longer consulted, unless restoreState brings back a null.
		if(this.showResizeBar!=null){
			return showResizeBar;
		}else{
			Object obj=getComponentValue("showResizeBar");
			return obj==null?true:(Boolean)obj;
		}	
	}
	public void setShowResizeBar(boolean showResizeBar) {
		this.showResizeBar = showResizeBar;
	}
	public String getStyleClass() {
		return styleClass;
	}
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}
}
