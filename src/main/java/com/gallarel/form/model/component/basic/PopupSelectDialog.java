/*
 * A form input component that opens a popup dialog for picking a value. It holds the dialog's
 * settings (source address, title, modality, drag behaviour, style) and its search and data
 * options as annotated attributes behind getters and setters. Many getters use one lookup order: a
 * value set directly wins, otherwise the value expression of the same name is evaluated, otherwise
 * a fixed default or null applies. The callback method and target grid id are kept on a
 * CallbackDialog child found among the children, not on this object. saveState and restoreState
 * carry the parent state plus three string attributes in a four-slot array.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import java.util.Iterator;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

@SuppressWarnings("deprecation")

public class PopupSelectDialog extends MUIInput {
	/**
	 * Returned by getFamily; the constructor uses the same string as the renderer type.
	 */
	private static String family = "matrix.faces.PopupSelectDialog";
		@MatrixUIAttribute
	private String iconClass;
	@MatrixUIAttribute
	private String customIcon;
	@MatrixUIAttribute
	private String extentionAttribute;
	
	@MatrixUIAttribute
	String src;
	@MatrixUIAttribute
	String title;

	@MatrixUIAttribute
	Boolean canDragReposition;

	@MatrixUIAttribute
	Boolean canDragResize;

	@MatrixUIAttribute
	Boolean isModal;
	@MatrixUIAttribute
	Boolean showModalMask;
	@MatrixUIAttribute
	String overflow;

	@MatrixUIAttribute
	Boolean canEdit;
	@MatrixUIAttribute
	Boolean textCanEdit;
	@MatrixUIAttribute
	private String onPreOpen;
	@MatrixUIAttribute
	private String onPostClose;
	/**
	 * Slot array shared by saveState and restoreState: index 0 holds the parent's state, and 1 to
	 * 3 hold iconClass, customIcon and extentionAttribute in that order, which both methods must
	 * keep.
	 */
	private Object[] values;
	
	@MatrixUIAttribute
	private String dialogStyle;
	
	@MatrixUIAttribute
	String targetDialog;
	
	/**
	 * Public and marked with elType Value, unlike the other attributes; getDefaultValue still
	 * prefers this field over an expression.
	 */
	@MatrixUIAttribute(elType = "Value")
	public String defaultValue;

	public PopupSelectDialog() {
		this.setRendererType("matrix.faces.PopupSelectDialog");
	}

	@Override
	public String getFamily() {
		return family;
	}
	/**
	 * 获取组件标签名字
	 */
	public String getTagName(){
		// Gives the lower-camel-case tag name when CommonUtil.isMatrixFormType() is true,
		// otherwise the capitalised one.
		if(CommonUtil.isMatrixFormType()){
			return "popupSelectDialog";
		}
		return "PopupSelectDialog";
	}
	
	/**
	 * Field first, then the onPreOpen value expression evaluated in the current EL context, then
	 * null, so a value set through setOnPreOpen hides any expression binding.
	 */
	public String getOnPreOpen() {
		if (onPreOpen != null) {
			return onPreOpen;
		}
		ValueExpression ve = getValueExpression("onPreOpen");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	/**
	 * 组件加载前事件
	 * 
	 * @param onopen
	 */
	public void setOnPreOpen(String onopen) {
		onPreOpen = onopen;
	}
	
	/**
	 * Same lookup as getOnPreOpen, reading the onPostClose field and expression.
	 */
	public String getOnPostClose() {
		if (onPostClose != null) {
			return onPostClose;
		}
		ValueExpression ve = getValueExpression("onPostClose");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	/**
	 * 组件卸载后事件
	 * 
	 * @param onClose
	 */
	public void setOnPostClose(String onClose) {
		onPostClose = onClose;
	}

	/**
	 * 获取组件的分类样式
	 * 
	 * @return
	 */
	public String getIconClass() {
		return iconClass;
	}

	/**
	 * 设置组件的分类样式
	 * 
	 * @param iconClass
	 */
	public void setIconClass(String iconClass) {
		this.iconClass = iconClass;
	}

	/**
	 * 获取组件的自定义图标
	 * 
	 * @return
	 */
	public String getCustomIcon() {
		return customIcon;
	}

	/**
	 * 设置组件的自定义图片
	 * 
	 * @param customIcon
	 */
	public void setCustomIcon(String customIcon) {
		this.customIcon = customIcon;
	}

	/**
	 * 获取组件的自定义属性
	 * 
	 * @return
	 */
	public String getExtentionAttribute() {
		return extentionAttribute;
	}

	/**
	 * 设置组件的自定义属性
	 * 
	 * @param extentionAttribute
	 */
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}
	
	/**
	 * A set src wins over the src expression, and null comes back when neither exists; the
	 * expression result is cast to String, so a non-String result throws ClassCastException.
	 */
	public String getSrc() {
		if (src != null) {
			return src;
		}
		ValueExpression ve = getValueExpression("src");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	/**
	 * 设置src的值
	 * 
	 * @param value
	 */
	public void setSrc(String value) {
		src = value;
	}

	/**
	 * Same field-then-expression lookup for the title.
	 */
	public String getTitle() {
		if (title != null) {
			return title;
		}
		ValueExpression ve = getValueExpression("title");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	/**
	 * 设置Title的值
	 * 
	 * @param value
	 */
	public void setTitle(String value) {
		title = value;
	}
	
	public Object saveState(MFacesContext context) {
		// A new array each call, so the returned object is not overwritten by the next save.
		values=new Object[4];
		// The parent's state must sit at index 0 because restoreState hands values[0] back to
		// super.restoreState.
		values[0]=super.saveState(context);
		values[1]=iconClass;
		values[2]=customIcon;
		values[3]=extentionAttribute;
		return values;
	}
	public void restoreState(MFacesContext context, Object _state) {
		// Keeps the restored array as the instance's own buffer; a later saveState makes a new one,
		// so the array that was passed in stays as it was.
		values=(Object[])_state;
		// Parent first, then the three fields, matching the slot order saveState writes; an array
		// with fewer than four slots fails with ArrayIndexOutOfBoundsException.
		super.restoreState(context, values[0]);
		iconClass=(String) values[1];
		customIcon=(String) values[2];
		extentionAttribute=(String) values[3];
	}

	/**
	 * Bean-style alias, so property access through getIsModal reaches the same lookup as isModal.
	 */
	public Boolean getIsModal() {
		return isModal();
	}

	/**
	 * Field, then the isModal expression, then true, so a dialog that is neither set nor bound is
	 * modal; a non-Boolean expression result fails the cast.
	 */
	public Boolean isModal() {
		if(isModal != null){
			return  isModal;
		}		
		Object object = this.getComponentValue("isModal");
		return object!=null? (Boolean)object:true;			
	}

	public void setIsModal(Boolean value) {
		isModal = value;
	}
	
	public Boolean getShowModalMask() {
		return showModalMask();
	}

	/**
	 * Same order as isModal but defaulting to false, so the mask stays off unless set or bound.
	 */
	public Boolean showModalMask() {
		if(showModalMask != null){
			return  showModalMask;
		}		
		Object object = this.getComponentValue("showModalMask");
		return object!=null? (Boolean)object:false;	
	}

	public void setShowModalMask(Boolean value) {
		showModalMask = value;
	}
	
	
	/**
	 * Used by the Boolean getters: evaluates the named value expression, or gives null when none
	 * is bound, which those getters take as the cue to use their default.
	 */
	protected Object getComponentValue(String propertyName){
		ValueExpression ve = getValueExpression(propertyName);
		if (ve != null) {
			return ve.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public Boolean getCanDragReposition() {
		return isCanDragReposition();
	}

	/**
	 * False when neither the field nor the expression is set; getCanDragReposition delegates here.
	 */
	public Boolean isCanDragReposition() {
		if(canDragReposition != null){
			return  canDragReposition;
		}		
		Object object = this.getComponentValue("canDragReposition");
		return object!=null? (Boolean)object:false;	
		
	}

	public void setCanDragReposition(Boolean value) {
		canDragReposition = value;
	}

	public Boolean getCanDragResize() {
		return isCanDragResize();
	}

	/**
	 * Same rule as isCanDragReposition for resizing, also defaulting to false.
	 */
	public Boolean isCanDragResize() {
		if(canDragResize != null){
			return  canDragResize;
		}		
		Object object = this.getComponentValue("canDragResize");
		return object!=null? (Boolean)object:false;	
		
	}

	public void setCanDragResize(Boolean value) {
		canDragResize = value;
	}

	/**
	 * Reads only the field; no value expression is consulted for overflow, unlike src or title.
	 */
	public String getOverflow() {
		return overflow;
	}

	public void setOverflow(String value) {
		overflow = value;
	}

	/**
	 * Field, then the dialogStyle expression, then null.
	 */
	public String getDialogStyle() {
		if (dialogStyle != null) {
			return dialogStyle;
		}
		ValueExpression ve = getValueExpression("dialogStyle");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	/**
	 * 窗体样式
	 * 
	 * @param value
	 */
	public void setDialogStyle(String value) {
		dialogStyle = value;
	}
	
	public String getTargetDialog() {
		return targetDialog;
	}

	public void setTargetDialog(String targetDialog) {
		this.targetDialog = targetDialog;
	}

	/**
	 * Defaults to true, like isModal: editing stays allowed unless the field or the canEdit
	 * expression turns it off.
	 */
	public Boolean getCanEdit() {
		if(canEdit != null){
			return  canEdit;
		}		
		Object object = this.getComponentValue("canEdit");
		return object!=null? (Boolean)object:true;	
	}

	public void setCanEdit(Boolean value) {
		canEdit = value;
	}
	
	/**
	 * Same rule as getCanEdit with its own textCanEdit field and expression, also defaulting to
	 * true.
	 */
	public Boolean getTextCanEdit() {
		if(textCanEdit != null){
			return  textCanEdit;
		}		
		Object object = this.getComponentValue("textCanEdit");
		return object!=null? (Boolean)object:true;		
	}

	public void setTextCanEdit(Boolean value) {
		textCanEdit = value;
	}
	
	/**
	 * Fixed label followed by getSrc(), with an empty string in place of null; for src "a.jsp" the
	 * result is "地址:a.jsp".
	 */
	public String getInfo() {
		return "地址:" + (getSrc()==null?"" : getSrc());
	}
	/**
	 * Reads from the first CallbackDialog child; null when there is none.
	 */
	public String getMethod(){
		CallbackDialog obj = getCallbackDialog();
		if(obj != null)
			return obj.getMethod();
		return null;
	}
	/**
	 * Sets the method on the first CallbackDialog child, or creates one, sets its method and
	 * appends it, so afterwards getCallbackDialog finds a child.
	 */
	public void setMethod(String value){
		CallbackDialog obj = getCallbackDialog();
		if(obj != null)
			obj.setMethod(value);
		else{
			CallbackDialog callBack = new CallbackDialog();
			callBack.setMethod(value);
			this.getChildren().add(callBack);
		}
	}
	/**
	 * Scans the children in order and returns the first CallbackDialog, so any later
	 * CallbackDialog children are not reached by these accessors.
	 */
	private CallbackDialog getCallbackDialog(){
		CallbackDialog callbackDialog = null;
		for(Iterator iter = this.getChildren().iterator(); iter.hasNext();){
			Object obj = iter.next();
			if(obj instanceof CallbackDialog){
				callbackDialog = (CallbackDialog)obj;
				return callbackDialog;
			}
		}
		return null;
	}
	public String getTargetGridId(){
		CallbackDialog obj = getCallbackDialog();
		if(obj != null)
			return obj.getTargetGridId();
		return null;
	}
	/**
	 * Unlike setMethod this creates no child: with no CallbackDialog present the value is dropped,
	 * so setMethod has to run first for the grid id to be kept.
	 */
	public void setTargetGridId(String value){
		CallbackDialog obj = getCallbackDialog();
		if(obj != null)
			obj.setTargetGridId(value);
	}
	
	/**
	 * Field, then the defaultValue expression, then null.
	 */
	public String getDefaultValue() {
		if (defaultValue != null) {
			return defaultValue;
		}
		ValueExpression ve = getValueExpression("defaultValue");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setDefaultValue(String defaultValue) {
		
		this.defaultValue = defaultValue;

	}
	
	/**
	 * Starts as "url" rather than null, so getGetDataMethod returns that until it is changed.
	 */
	@MatrixUIAttribute
    private String getDataMethod="url";
    @MatrixUIAttribute
    private Boolean showHeader;
    @MatrixUIAttribute
    private String dataSourceId;
    @MatrixUIAttribute
    private String idField;
    @MatrixUIAttribute
    private String keyField;
    @MatrixUIAttribute
    private Boolean showBtn;
    @MatrixUIAttribute
    private Boolean isFilterInput;
    @MatrixUIAttribute
    private Boolean allowNoKeyword;

    @MatrixUIAttribute
    private String inputWarnColor;

    @MatrixUIAttribute
    private String searchFields;
    
    //单击事件
    @MatrixUIAttribute
    private String onclick;
    
    //点击改变状态发生改变
    @MatrixUIAttribute
    private String onchange;
    
    //失焦事件
    @MatrixUIAttribute
    private String onblur;
    
    @MatrixUIAttribute
    private String textStyle;

    @MatrixUIAttribute
    private String hint;

    @MatrixUIAttribute
    private Boolean mCurrentDialog;
    
    /**
     * Not annotated as a MatrixUIAttribute, unlike the fields around it.
     */
    private String edListDialogId;
    
    
    public String getGetDataMethod() {
        return getDataMethod;
    }

    public void setGetDataMethod(String value) {
        getDataMethod=value;
    }

    public void setShowHeader(Boolean value) {
    	showHeader = value;
    }

    /**
     * A null field gives false; no value expression is consulted here, nor in getShowBtn,
     * getIsFilterInput or getAllowNoKeyword.
     */
    public Boolean getShowHeader() {
    	if (showHeader != null) {
			return showHeader;
		}
        	
        return false;
    }
    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String value) {
        dataSourceId=value;
    }

    public String getIdField() {
        return idField;
    }

    public void setIdField(String value) {
        idField=value;
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String value) {
        keyField=value;
    }

    public void setShowBtn(Boolean value) {
    	showBtn = value;
    }
    
    public Boolean getShowBtn() {
    	if (showBtn != null) {
			return showBtn;
		}
        	
        return false;
    }

    public void setIsFilterInput(Boolean value) {
    	isFilterInput = value;
    }

    public Boolean getIsFilterInput() {
    	if (isFilterInput != null) {
			return isFilterInput;
		}

    	return false;
    }

    public void setAllowNoKeyword(Boolean value) {
        allowNoKeyword = value;
    }

    public Boolean getAllowNoKeyword() {
    	if (allowNoKeyword != null) {
			return allowNoKeyword;
		}
    	
    	return false;
    }

    public String getInputWarnColor() {
        return inputWarnColor;
    }

    public void setInputWarnColor(String value) {
        inputWarnColor=value;
    }

    public String getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(String value) {
        searchFields=value;
    }

    /**
     * Overrides the parent's onclick getter and returns only this class's field.
     */
    @Override
    public String getOnclick() {    	
    	return onclick;
    }

    public void setOnclick(String value) {
    	onclick = value;
    }
    
    public String getOnchange() {
    	return onchange;
    }
    
    public void setOnchange(String value) {
    	onchange = value;
    }
    
    public String getOnblur() {
    	return onblur;
    }
    
    public void setOnblur(String value) {
    	onblur = value;
    }

	public String getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(String textStyle) {
		this.textStyle = textStyle;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * Returns null until set; no default or expression lookup applies.
	 */
	public Boolean getmCurrentDialog() {
		return mCurrentDialog;
	}

	public void setmCurrentDialog(Boolean mCurrentDialog) {
		this.mCurrentDialog = mCurrentDialog;
	}

	public String getEdListDialogId() {
		return edListDialogId;
	}

	public void setEdListDialogId(String edListDialogId) {
		this.edListDialogId = edListDialogId;
	}
}
