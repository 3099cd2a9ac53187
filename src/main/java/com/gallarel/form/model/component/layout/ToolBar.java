/*
 * Models a toolbar component with style, overflow, alignment and orientation settings. saveState
 * writes those settings into a seven-slot array and restoreState reads them back slot by slot, so
 * the two must agree on the layout. Only extentionAttribute falls back to a value expression; the
 * other getters return their fields, with isVertical mapping an unset flag to false.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

public class ToolBar extends MUIComponentBase {
	
	/**
	 * Renderer type and family share one string; the constructor passes the renderer type so that
	 * renderer draws this component.
	 */
	private static String renderType = "matrix.faces.ToolBar";
	private static String family = "matrix.faces.ToolBar";
	public final static String TOOLBAR_ITEM_CSS_PREFIX = "toolBarItem";
	
    @MatrixUIAttribute
    private String style;
    @MatrixUIAttribute
    private String styleClass;  
    @MatrixUIAttribute
    String overflow;
    
    @MatrixUIAttribute
	String align;
	
	/** 是否垂直方向排列 */
	@MatrixUIAttribute
	Boolean vertical;
	
    @MatrixUIAttribute
    private String extentionAttribute;
    private Object[] _values;
    
    public ToolBar() {
		
		super();
		
		//  将 此Component交给指定Renderer渲染
		setRendererType(ToolBar.renderType);
	}
    
    public String getFamily() {
		
    	return family;
	}

    /**
     * Slot order here must match restoreState exactly; slot 0 holds the superclass state.
     * styleClass is saved in the last slot.
     */
    public Object saveState(MFacesContext _context)
    {
        // A new array each save, so each call returns its own instance.
        _values = new Object[7];
        _values[0] = super.saveState(_context);

        _values[1] = style;
        _values[2] = overflow;
        _values[3] = align;
        _values[4] = extentionAttribute;
        _values[5] = vertical;
        _values[6] = styleClass;

        
        return _values;
    }
    
    @Override
    public void restoreState(MFacesContext _context, Object _state) {

        // The state must be an array written by saveState; slot 0 goes back to the superclass
        // before the fields, and each cast must match the type saveState stored in that slot.
        _values = (Object[])_state;
        super.restoreState(_context, _values[0]);   
        
        style = (String)_values[1];
        overflow = (String)_values[2];
        align = (String)_values[3];
        extentionAttribute = (String)_values[4];  
        vertical = (Boolean)_values[5];
        styleClass = (String)_values[6];
    }
    
    public String getExtentionAttribute() {
    	//如果有自己则获取自己，没有则尝试获取el表达式
    	if(extentionAttribute != null) {
    		return extentionAttribute;
    	}
		ValueExpression _ve = getValueExpression("extentionAttribute");
		if (_ve != null) {
			return (String)_ve.getValue(getFacesContext().getELContext());
		}	
		return null;
	}

	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}
	
	public String getStyle() {
		return style;
	}
	
	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getOverflow() {
		return overflow;
	}

	public void setOverflow(String overflow) {
		this.overflow = overflow;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public boolean isVertical() {
		// No expression fallback here: an unset flag means horizontal layout.
		if (vertical != null) {
			return vertical;
		}
		return false;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	/**
	 * Evaluates the bound expression for the given property, or returns null when none is bound.
	 */
	protected Object getComponentValue(String propertyName) {
		ValueExpression expression = getValueExpression(propertyName);
		if (expression != null) {
			return expression.getValue(getFacesContext().getELContext());
		}
		return null;
	}	
	
	public String getTagName() {
		return "toolBar";
	}    
    
}
