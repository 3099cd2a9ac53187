/*
 * Base for field validators: it keeps an optional custom error message, builds the error message
 * that subclasses throw, and saves and restores state as an object array. getFaceMessage prefers
 * the custom message and otherwise formats a keyed message with the component label as the first
 * parameter. saveState stores only the message at index 0; subclasses that override both state
 * methods append their own fields after it.
 */
package com.gallarel.form.model.validator;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.faces.util.MessageFactory2;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.message.Messages;

import java.io.Serializable;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MStateHolder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidator;

public abstract class BaseValidator implements MValidator, ClientValidator, MStateHolder, Serializable {

    public static final String EMAIL_ERROR_KEY = "matrix.faces.validator.EMAIL";
    public static final String POSTCODE_ERROR_KEY = "matrix.faces.validator.POSTCODE";
    public static final String MOBILE_TELEPHONE_ERROR_KEY = "matrix.faces.validator.MOBILE_TELEPHONE";
    public static final String INDENTITY_CARD_ERROR_KEY = "matrix.faces.validator.IDENTITY_CARD";
    public static final String REGEXP_ERROR_KEY = "matrix.faces.validator.REGEXP";
    public static final String PRECISION_ERROR_KEY = "matrix.faces.validator.PRECISION";
    public static final String LENGTH_ERROR_KEY = "matrix.faces.validator.LENGTH";
    public static final String LONGRANGE_ERROR_KEY = "matrix.faces.validator.LONGRANGE";
    public static final String USERDEFINED_ERROR_KEY = "matrix.faces.validator.USERDEFINED";
    public static final String DOUBLERANGE_ERROR_KEY = "matrix.faces.validator.DOUBLERANGE";
    
    public static final String FILE_SIZE_ERROR_KEY = "matrix.faces.validator.file.SIZE";

    
    /**
     * Custom text that replaces the keyed message when non-empty; with multi-language on it is
     * treated as a resource key.
     */
    @MatrixUIAttribute
    private String errorMessage;
    /**
     * Returned by isTransient and not part of the saved state.
     */
    protected boolean transientValue;
    /**
     * The last array produced by saveState or received by restoreState, exposed to subclasses
     * through getValues.
     */
    private Object[] values;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    /**
     * 获取错误消息
     * 消息处理：如果有设置错误内容则使用错误内容。否则缺省的使用国际化信息中的错误异常。
     * @param context
     * @param component
     * @param key
     * @param params
     * @return
     */
    protected MFacesMessage getFaceMessage(MFacesContext context,MUIComponent component, String key,Object... params) {
    	MFacesMessage fmsg = null;
    	
    	String errMsg = getErrorMessage();
    	// Translation only runs for text with non-blank content; a whitespace-only message skips
    	// it yet still counts as set below, since that check compares only with "".
    	if(errMsg != null && errMsg.trim().length() > 0 && MFormContext.getFormProperties().isMultiLanguage()){
    		errMsg = Messages.getResourceString(errMsg);
    	}
		// 1. 优先使用错误提示信息
    	if((errMsg != null && !"".equals(errMsg))){
    		fmsg = new MFacesMessage(errMsg);
    	}else{
    		// 2. 使用提示信息
            Object[] ps = new Object[params.length + 1];
            // The label goes first, then the caller's parameters shifted one place: params ("0.0",
            // "10.0") become [label, "0.0", "10.0"]; with no params the array holds just the
            // label.
            ps[0] = MessageFactory2.getLabel(context, component);
            System.arraycopy(params, 0, ps, 1, params.length);
            fmsg = MessageFactory2.getMessage(context, key, ps);
    	}
        return fmsg;
    }

    public boolean isTransient() {
        return transientValue;
    }

    public void setTransient(boolean transientValue) {
        this.transientValue = transientValue;
    }

    public void restoreState(MFacesContext context, Object state) {
        values = (Object[]) state;
        // Expects at least one element, laid out as saveState writes it.
        setErrorMessage((String) values[0]);
    }

    public Object saveState(MFacesContext context) {
        values = new Object[1];
        values[0] = getErrorMessage();
        return values;
    }

	protected Object[] getValues() {
		return values;
	}

	/**
	 * These defaults, along with those of getName and getDesc, apply to any subclass that does not
	 * override them.
	 */
	public String getValidatorType() {
		return null;
	}

	@Override
	public String getName() {
		return "";
	}
	@Override
	public String getDesc(){
		return "";
	}
}
