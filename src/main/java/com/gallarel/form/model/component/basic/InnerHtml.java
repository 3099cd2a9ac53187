/*
 * Models a block of inner content with style, style class and column width settings. getContents
 * uses an explicitly set value first, then a bound contents value expression, then null, and the
 * column width falls back to 12.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

public class InnerHtml extends MUIComponentBase{
	public static String EDITOR_TYPE="MDInnerHtml";
	
	@MatrixUIAttribute
	private String style;
    @MatrixUIAttribute
    private String styleClass;
    @MatrixUIAttribute
	private Integer colClass;

	private static String family="matrix.faces.InnerHtml";
	
	private String contents;
	
	public InnerHtml(){
		// replaceAll treats Faces. as a case-sensitive regex; matrix.faces.InnerHtml has no
		// capital-F Faces, so the renderer type equals the family.
		setRendererType(getFamily().replaceAll("Faces.", ".faces"));
	}
	
	@Override
	public String getFamily() {
		return family;
	}

	@Override
	public String getTagName() {
		if (CommonUtil.isMatrixFormType()) {
			return "innerHtml";
		} else {
			return "InnerHtml";
		}
	}			
		
	public String getContents(){
		if (contents!=null){
			return contents;
		}
		ValueExpression valueExpression = getValueExpression("contents");
		if (valueExpression != null) {
			// Evaluated against the current faces context on each call; a result that is not a
			// String throws ClassCastException.
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}
		
	public void setContents(String contents){
		this.contents = contents;
	}

    public void setStyle(String value) {
		this.style = value;
	}
	
	public String getStyle() {
		return style;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}
	
	public Integer getColClass() {
		if (colClass != null) {
			return colClass;
		}
		// Returned whenever colClass was never set or was set to null.
		return 12;
	}

	public void setColClass(Integer colClass) {
		this.colClass = colClass;
	}

	private Object[] values;
}
