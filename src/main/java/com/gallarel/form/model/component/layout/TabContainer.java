/*
 * Describes a tab container layout component whose properties a renderer reads while drawing the
 * tabs. Each property getter follows one precedence: a value set directly on the field wins,
 * otherwise a bound value expression or component value is evaluated, otherwise a fixed default
 * applies. encodeAll first checks visibility, then calls encodeBegin, the children step and
 * encodeEnd in that order. The children step is either handed to the renderer through
 * encodeChildren or done by having each child encode itself.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.render.MRenderer;

public class TabContainer extends AbstractCssComponent {
    @MatrixUIAttribute
    String style;
    
    @MatrixUIAttribute
    String styleClass;

    
    /**
     * Boxed so that null can mean not set locally; once setCanCloseTabs stores a value,
     * isCanCloseTabs stops consulting any binding.
     */
    @MatrixUIAttribute(elType="Value")
    Boolean canCloseTabs; 
    
    
    /**
     * 指定默认显示tab。
     */
    Integer selectedTab;
    
    
    @MatrixUIAttribute
    String tabBarPosition;    
    
    /** left、right，位于tabBarPosition的两侧位置  */
    @MatrixUIAttribute
    String tabBarAlign;          
    
    @MatrixUIAttribute
    Boolean showPaneContainerEdges;    
    
    /** 是否显示所有tab的图标以从其中选择容器 */
    @MatrixUIAttribute
    Boolean showTabPicker;
    
    /** 是否显示图标向左和向右滚动的tabs */
    @MatrixUIAttribute
    Boolean showTabScroller;
    
    /**
     * Null means isRendered falls back to the component value, and there the default is true
     * rather than false.
     */
    @MatrixUIAttribute(elType="Value")
    Boolean rendered;
    
    @MatrixUIAttribute
    Integer paneMargin;
    
    @MatrixUIAttribute
    String extentionAttribute;
    
    private Object[] _values;
    
    /**
     * Returns the local value if set, else the evaluated extentionAttribute expression, else null;
     * the cast assumes the expression yields a String.
     */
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
    
    public String getFamily() {
        return "matrix.faces.Layout";
    }
    
    /* renderer type */
    public TabContainer() {
        // The renderer type chosen here is what getRenderer resolves when encodeChildren delegates
        // to the renderer.
        setRendererType("matrix.faces.TabContainer");
    }

    public String getTagName() {
        return "TabContainer";
    }
    
    // style
    public String getStyle() {
        return style;
    }

    public void setStyle(String value) {
        style = value;
    }
    
    // styleClass
    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String value) {
        styleClass = value;
    }    

    @MatrixUIAttribute
    String height;
    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }    
    
    
    /**
	 * 指定默认显示tab。
	 * 
	 * @return
	 */
	public Integer getSelectedTab() {
		// Index of the tab shown first: a local value wins, then the selectedTab expression, then
		// 0, so with nothing configured the first tab is selected; an expression that evaluates to
		// null is returned as null rather than 0.
		if(selectedTab != null) {return selectedTab; }
		ValueExpression _ve = getValueExpression("selectedTab");
		if (_ve != null) {
			return (Integer)_ve.getValue(getFacesContext().getELContext());
		}
		return 0;
	}

	public void setSelectedTab(Integer selectedTab) {
		this.selectedTab = selectedTab;
	}
	
	
	
	/**
	 * Same precedence as getSelectedTab, ending in a margin of 0 when nothing is configured.
	 */
	public Integer getPaneMargin() {
		//如果有自己则获取自己，没有则尝试获取el表达式
		if(paneMargin != null) {
			return paneMargin;
		}
		ValueExpression _ve = getValueExpression("paneMargin");
		if (_ve != null) {
			return (Integer)_ve.getValue(getFacesContext().getELContext());
		}
		return 0;
	}

	public void setPaneMargin(Integer paneMargin) {
		this.paneMargin = paneMargin;
	}


	/**
	 * Defaults to "top" when neither a local value nor an expression is present.
	 */
	public String getTabBarPosition() {
		//如果有自己则获取自己，没有则尝试获取el表达式
		if(tabBarPosition != null) {
			return tabBarPosition;
		}
		ValueExpression _ve = getValueExpression("tabBarPosition");
		if (_ve != null) {
			return (String)_ve.getValue(getFacesContext().getELContext());
		}
		return "top";
	}

	public void setTabBarPosition(String tabBarPosition) {
		this.tabBarPosition = tabBarPosition;
	}
	 /**
	  * Falls back to "left", one of the two values the field comment allows.
	  */
	 public String getTabBarAlign()
	 {
		 //如果有自己则获取自己，没有则尝试获取el表达式
			if(tabBarAlign != null) {
				return tabBarAlign;
			}
			ValueExpression _ve = getValueExpression("tabBarAlign");
			if (_ve != null) {
				return (String)_ve.getValue(getFacesContext().getELContext());
			}
	        return "left";
	    }

	    public void setTabBarAlign(String val)
	    {
	        tabBarAlign = val;
	    }
	    
	    /**
	     * A local value wins; otherwise the result of getComponentValue is cast to Boolean, and a
	     * null result means false.
	     */
	    public boolean isCanCloseTabs() {
	    	if (canCloseTabs != null) {
	        	return canCloseTabs;
	        } else {
	             Object object = getComponentValue("canCloseTabs");
	             return (object != null) ? ((Boolean)object).booleanValue() : false;
	        }
	    }

	    public void setCanCloseTabs(boolean canCloseTabs) {
	        this.canCloseTabs = canCloseTabs;
	    }    
	    
	    
	    public boolean isShowPaneContainerEdges() {
	    	if (showPaneContainerEdges != null) {
	        	return showPaneContainerEdges;
	        } else {
	             Object object = getComponentValue("showPaneContainerEdges");
	             return (object != null) ? ((Boolean)object).booleanValue() : false;
	        }
	    }

	    public void setShowPaneContainerEdges(boolean showPaneContainerEdges) {
	        this.showPaneContainerEdges = showPaneContainerEdges;
	    }    	    

	    public boolean isShowTabPicker() {
	    	if (showTabPicker != null) {
	        	return showTabPicker;
	        } else {
	             Object object = getComponentValue("showTabPicker");
	             return (object != null) ? ((Boolean)object).booleanValue() : false;
	        }
	    }

	    public void setShowTabPicker(boolean showTabPicker) {
	        this.showTabPicker = showTabPicker;
	    }    	    
	    
	    public boolean isShowTabScroller() {
	    	if (showTabScroller != null) {
	        	return showTabScroller;
	        } else {
	             Object object = getComponentValue("showTabScroller");
	             return (object != null) ? ((Boolean)object).booleanValue() : false;
	        }
	    }

	    public void setShowTabScroller(boolean showTabScroller) {
	        this.showTabScroller = showTabScroller;
	    }    	    	    

	    @Override
	    public boolean isRendered()
	    {
	        // Unlike the other flags, a missing component value means true, so a container with no
	        // rendered setting at all is drawn.
	        if (rendered != null) {
	        	return rendered;
	        } else {
	             Object object = getComponentValue("rendered");
	             return (object != null) ? ((Boolean)object).booleanValue() : true;
	        }
	    }

	    @Override
	    public void setRendered(boolean val)
	    {
	        rendered = val;
	    }    	    
	    
	    
	    @Override
	    public void encodeChildren(MFacesContext context) throws IOException {
	        // A null context is rejected before any renderer lookup.
	        if (context == null) {
	            throw new NullPointerException();
	        }

	        String rendererType = getRendererType();
	        // Without a renderer type or a matching renderer nothing is written for the children,
	        // and no child is encoded directly from here.
	        if (rendererType != null)
	        {
	            MRenderer renderer = getRenderer(context);
	            if (renderer != null)
	            {
	                renderer.encodeChildren(context, this);
	            }
	        }
	    }

	    /**
	     * ！重写encodeAll
	     */
	    public void encodeAll(MFacesContext context) throws IOException {
	        // The helper's answer is unboxed and alone decides whether anything, including the
	        // children, is encoded.
	        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, this);
	        if (!rendered) {
	            return;
	        }         
	        
	        // 默认实现交给renderer
	        encodeBegin(context);
	        // When the component renders its own children the renderer controls how the tab panes
	        // are laid out; otherwise each child encodes itself in list order.
	        if (getRendersChildren()) {
	            encodeChildren(context);
	        } else {
	            if (getChildCount() > 0) {
	                Iterator kids = getChildren().iterator();
	                while (kids.hasNext()) {
	                	MUIComponent kid = (MUIComponent) kids.next();
	                    kid.encodeAll(context);
	                }
	            }
	        }
	        // encodeEnd runs after the children so the closing output follows theirs.
	        encodeEnd(context);
	    }

	    
	    
}
