/*
 * Defines a toolbar separator component whose display value is fixed and whose attributes (icon
 * class, type, style, resizeable, new-line flag) travel through a six-slot state array. saveState
 * and restoreState share the values field: restoreState adopts the incoming array, and a later
 * saveState writes into that same array when it has at least six slots. The Boolean resizeable
 * attribute falls back to a bound expression through getComponentValue.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

/**
 * 工具栏分隔符组件
 * 
 */
public class ToolBarSeperator extends MUIComponentBase {
	private static String renderType = "matrix.faces.ToolBarSeperator";
	private static String family = "matrix.faces.ToolBar";
	
	private String iconClass;
	
	@MatrixUIAttribute
	private Boolean resizeable;
	@MatrixUIAttribute
	private String type = "ToolBarSeperator";
	
	@MatrixUIAttribute
	private String style;
	
	@MatrixUIAttribute
	private Boolean isNewLine;
	
    public ToolBarSeperator(){
		super();
		this.setRendererType(renderType);
	}
	
	public String getFamily() {
	        return family;
    }
	
	public String getTagName() {
		if(CommonUtil.isMatrixFormType()){
			return "toolBarSeperator";
		}
	    return "ToolBarSeperator";
    }
	/**
	 * 分隔符按钮固定显示名称
	 */
	public String getValue() {
		// The value is fixed regardless of any stored value.
		return "分隔符";
	}
	
	
	public String getIconClass() {
		return iconClass;
	}

	public void setIconClass(String iconClass) {
		this.iconClass = iconClass;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	Object[] values;
	  /**
	   * Slot order matches saveState: iconClass, type, style, resizeable, then isNewLine.
	   */
	  public void restoreState(MFacesContext context, Object state)
	  {
	    values = (Object[]) state;
	    super.restoreState(context, values[0]);
	    this.setIconClass((String)values[1]);
	    this.setType((String)values[2]);
	    this.setStyle((String)values[3]);
	    resizeable = (Boolean)values[4];
	    // A five-slot state still restores, and isNewLine then keeps its current value.
	    if (values.length > 5) {
	      isNewLine = (Boolean)values[5];
	    }
	  }
	  @Override
	  public Object saveState(MFacesContext context){
		  // The array is reused rather than replaced, so repeated calls return the same object,
		  // and an array handed in by restoreState is overwritten in place.
		  if (values == null || values.length < 6) {
		        values = new Object[6];
		      }
		      values[0] = super.saveState(context);
		      values[1] = iconClass;
		      values[2] = type;
		      values[3] = style;
		      values[4] = resizeable;
		      values[5] = isNewLine;
		      
		    return ((Object) (values));
	  }
	  
	  public String getStyle() {
			return style;
		}
		public void setStyle(String style) {
			this.style = style;
		}
		
		/**
		 * The resizeable field set here or restored is used first, then the bound expression,
		 * and the default is false.
		 */
		public boolean isResizeable() {
			if (resizeable != null) {
				return resizeable;
			}
			Object v = getComponentValue("resizeable");
			// An expression yielding a value that is not a Boolean throws ClassCastException here.
			return v !=null ? (Boolean) v : false;
		}

		public void setResizeable(boolean value) {
			resizeable = value;
		}
		
		/**
		 * Returns null both when nothing is bound and when the expression evaluates to null, so
		 * callers cannot tell these cases apart.
		 */
		protected Object getComponentValue(String name) {
			ValueExpression vb = getValueExpression(name);
			if (vb != null) {
				return vb.getValue(getFacesContext().getELContext());
			}
			return null;
		}

	public Boolean getIsNewLine() {
		return isNewLine;
	}

	public void setIsNewLine(Boolean isNewLine) {
		this.isNewLine = isNewLine;
	}
}
