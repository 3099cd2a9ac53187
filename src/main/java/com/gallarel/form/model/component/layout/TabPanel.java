/*
 * Models a single tab page inside a tab container, holding its title, icon, close and disable
 * flags, selection state and settings for loading content from a URL. Getters prefer a locally set
 * value, then a bound value expression or component value, then a default. isRendered adds a
 * design-time override and a per-form security check ahead of the inherited visibility test.
 * isURLPanel and isFramePanel classify the panel from viewURL together with getLoadingType, while
 * getTitleValue and setTitleValue convert between spaces and &nbsp; in the stored title.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.FormSecurityHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

/** 
 *    界面的容器,适用于将界面按卡片的形式表示,多用于互相关联的多个界面的情况。
 */
public class TabPanel extends AbstractCssComponent {
	
    @MatrixUIAttribute(elType="Value")
	String title;
    
    //当前界面是否能够被关闭
    @MatrixUIAttribute(elType="Value")
    Boolean canClose = false;
    
    //当前界面是否被禁用
    @MatrixUIAttribute(elType="Value")
    Boolean disabled;
    
    /**
    * CSS class name for an icon to use with the iconClass.
    */ 
    @MatrixUIAttribute
    private String iconClass;
    
    /** 
     * 自定义图标路径
     */ 
    @MatrixUIAttribute
    private String customIcon;

    @MatrixUIAttribute
    private String onclick;    
    
    @MatrixUIAttribute
    String prompt;
    
    @MatrixUIAttribute (elType="Value")
    Boolean rendered;
    
    //装载方式 如 URL或则 iframe
    @MatrixUIAttribute
    String loadingType;
    
    //需要加载的网页地址
    @MatrixUIAttribute(elType="Value")
    String viewURL;
    
    //数据正在装载  显示的消息
    @MatrixUIAttribute
    String  loadingMessage;
    
    @MatrixUIAttribute
    String style;
    
    //是否显示滚动条
    @MatrixUIAttribute
    String overflow = "auto";
    
    //是否选中
    @MatrixUIAttribute(elType="Value")
    Boolean selected;

    //容器扩展属性
    @MatrixUIAttribute
    String extentionAttribute;
    
    private Object[] _values;
    
    /**
     * Set only through setAutoDraw; it is kept apart from autoDrawStr, which carries the autoDraw
     * attribute as text.
     */
    private Boolean autoDraw;
    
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
    public TabPanel() {
        setRendererType("matrix.faces.TabPanel");
    }

    public String getTagName() {
        return "TabPanel";
    } 
    
    
    /**
     * Returns the field directly, so the value is "auto" unless setOverflow replaced it; there is
     * no expression lookup.
     */
    public String getOverflow() {
		return overflow;
	}

	public void setOverflow(String overflow) {
		this.overflow = overflow;
	}    
    // style
    public String getStyle() {
        return style;
    }

    public void setStyle(String value) {
        style = value;
    }    
	public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String value)
    {
        onclick = value;
    }    
    

    /**
     * Only the local field is consulted; without it the panel loads as "iframe", which
     * isFramePanel relies on.
     */
    public String getLoadingType() {
    	if(loadingType!=null){
			return loadingType;
		}
	    return "iframe";
	}

	public void setLoadingType(String loadingType) {
		this.loadingType = loadingType;
	}


	/**
	 * A local title wins over the title expression; getTitleValue, by contrast, reads only the
	 * field.
	 */
	public String getTitle() {
    	//如果有自己则获取自己，没有则尝试获取el表达式
    	if(title != null) {
    		return title;
    	}
		ValueExpression _ve = getValueExpression("title");
		if (_ve != null) {
			return (String)_ve.getValue(getFacesContext().getELContext());
		}	
		return null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconClass() {
    	//如果有自己则获取自己，没有则尝试获取el表达式
    	if(iconClass != null) {
    		return iconClass;
    	}
		ValueExpression _ve = getValueExpression("iconClass");
		if (_ve != null) {
			return (String)_ve.getValue(getFacesContext().getELContext());
		}	
		return null;
	}

	public void setIconClass(String iconClass) {
		this.iconClass = iconClass;
	}

	public String getCustomIcon() {
    	//如果有自己则获取自己，没有则尝试获取el表达式
    	if(customIcon != null) {
    		return customIcon;
    	}
		ValueExpression _ve = getValueExpression("customIcon");
		if (_ve != null) {
			return (String)_ve.getValue(getFacesContext().getELContext());
		}	
		return null;
	}

	public void setCustomIcon(String customIcon) {
		this.customIcon = customIcon;
	}

	public String getPrompt() {
    	//如果有自己则获取自己，没有则尝试获取el表达式
    	if(prompt != null) {
    		return prompt;
    	}
		ValueExpression _ve = getValueExpression("prompt");
		if (_ve != null) {
			return (String)_ve.getValue(getFacesContext().getELContext());
		}	
		return null;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getViewURL() {
    	//如果有自己则获取自己，没有则尝试获取el表达式
    	if(viewURL != null) {
    		return viewURL;
    	}
		ValueExpression _ve = getValueExpression("viewURL");
		if (_ve != null) {
			return (String)_ve.getValue(getFacesContext().getELContext());
		}	
		return null;
	}

	public void setViewURL(String viewURL) {
		this.viewURL = viewURL;
	}

	public String getLoadingMessage() {
		return loadingMessage;
	}

	public void setLoadingMessage(String loadingMessage) {
		this.loadingMessage = loadingMessage;
	}

	/**
	 * A local value wins; otherwise the component value named disabled is cast to Boolean, with
	 * null meaning enabled.
	 */
	public boolean isDisabled() {
        
		if (disabled != null) {
        	return disabled;
        } else {
             Object object = getComponentValue("disabled");
             return (object != null) ? ((Boolean)object).booleanValue() : false;
        }		
	}
	
	/**
	 * Bean-style alias so getDisabled and isDisabled always give the same answer.
	 */
	public boolean getDisabled() {
		return isDisabled();
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean getCanClose(){
		return isCanClose();
	}
	public boolean isCanClose() {
		
		if (canClose != null) {
        	return canClose;
        } else {
             Object object = getComponentValue("canClose");
             return (object != null) ? ((Boolean)object).booleanValue() : false;
        }		
	}

	public void setCanClose(boolean canClose) {
		this.canClose = canClose;
	}
	@Override
    public boolean isRendered()
    {
    	//设计时保证内容能够显示
    	if(MFacesContext.getCurrentInstance().getViewRoot().isDesignTime()) {
    		// In design time the panel is shown before any security or expression check is made.
    		return true;
    	}
    	
    	//先取得安全配置判断当前组件是否可渲染，如果不是，则不必再判断el表达式
    	MFacesContext context = MFacesContext.getCurrentInstance();
    	
    	// The security lookup is keyed by the current form id together with this component's id.
    	String viewId = RenderKitUtils.getCurFormTid(MFacesContext.getCurrentInstance());
    	String componentId = this.getId();
    	
    	// 判断安全配置		
		if (FormSecurityHelper.isSetSecurity(viewId, componentId)) {
			
			// A security setting for this pair can only hide the panel; a permitted panel still
			// goes through the inherited check below.
			boolean isRendered = FormSecurityHelper.isRenderedComponent(context, viewId,
					componentId);
			if (!isRendered) {
				return false;
			}
		}    	
    	
        // The inherited test decides the remaining cases; the local rendered field is not read
        // here directly.
        return super.isRendered();
    }

    public boolean getRendered(){
		return isRendered();
	}
    @Override
    public void setRendered(boolean val)
    {
        // Stored both locally and in the superclass, since isRendered ends with super.isRendered
        // rather than reading the field.
        rendered = val;
        super.setRendered(val);
    }    

	public Boolean isAutoDraw() {
		return autoDraw;
	}

	public void setAutoDraw(Boolean autoDraw) {
		this.autoDraw = autoDraw;
	}
	
	/**
	 * Declared with attrName autoDraw, so this String carries the autoDraw attribute as text
	 * alongside the Boolean autoDraw field.
	 */
	@MatrixUIAttribute(attrName="autoDraw",elType="Value")
	private String autoDrawStr;
	public String getAutoDrawStr() {
		return autoDrawStr;
	}

	public void setAutoDrawStr(String autoDrawStr) {
		this.autoDrawStr=autoDrawStr;
	}

	public boolean isURLPanel(){
		// A blank or whitespace-only viewURL makes a panel neither a URL panel nor a frame panel;
		// with viewURL "a.jsp" and loadingType "url" this returns true, while leaving loadingType
		// unset yields the default "iframe" and false.
		if(getViewURL()!=null&&getViewURL().trim().length()>0){
			if(!"iframe".equals(getLoadingType())){
				return true;
			}
		}
		return false;
	}
	
	public boolean isFramePanel(){
		// Mirror of isURLPanel: a non-blank viewURL with loadingType unset or "iframe" is a frame
		// panel, so for a given non-blank URL and loading type exactly one of the two is true.
		if(getViewURL()!=null&&getViewURL().trim().length()>0){
			if("iframe".equals(getLoadingType())){
				return true;
			}
		}
		return false;
	}

	public boolean isSelected() {
        
		// Same precedence as isDisabled, so a panel with no selection setting counts as
		// unselected.
		if (selected != null) {
        	return selected;
        } else {
             Object object = getComponentValue("selected");
             return (object != null) ? ((Boolean)object).booleanValue() : false;
        }		
	}

	public boolean getSelected() {
		return isSelected();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSelectedStr() {
		return selectedStr;
	}

	public void setSelectedStr(String selectedStr) {
		this.selectedStr = selectedStr;
	}
    /**
     * Carries the selected attribute as text, separate from the Boolean selected field that
     * isSelected reads.
     */
    @MatrixUIAttribute(attrName="selected",elType="Value")
	private String selectedStr;


	/**
	 * 获得的值将&nbsp;还原为空格
	 * @return
	 */
	public String getTitleValue(){
		// Reads the field only, so a title supplied solely by an expression yields null here.
		if(title==null){
			return null;
		}
		String value=title;
		value=value.replaceAll("&nbsp;", " ");
		// Also undoes a doubly escaped form, so "a&amp;nbsp;b" becomes "a b".
		value=value.replaceAll("&amp;nbsp;", " ");
		return value;
	}
	/**
	 * 设置的值将空格替换为&nbsp;
	 */
	public void setTitleValue(String val){
		if(val!=null){
			// Every space becomes &nbsp;, so "My Tab" is stored as "My&nbsp;Tab" and getTitleValue
			// reverses it.
			val=val.replaceAll(" ", "&nbsp;");
		}
		this.title=val;
	}
}
