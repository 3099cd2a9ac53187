/*
 * Lets the form designer list, add, edit, delete and reorder the MValidator entries attached to an
 * input component kept in the session. The desktop methods find that component through
 * getMUIComponent. The H5 methods first search the session's FormModel view tree by componentId.
 * Read methods copy one validator's settings into the action's String fields, which result pages
 * read back through the getters, or they render the whole list as a request attribute or as
 * hand-built JSON. The two save methods branch on the actionType and validatorType request
 * parameters, change the component's validator list, and reply with short text, while any
 * exception becomes the "error" result. Update takes its index from the rowNum request parameter,
 * but delete and the moves rely on the rowNum field having been set through setRowNum beforehand.
 */
package com.gallarel.form.admin.designer.action;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.validator.DoubleRangeValidator;
import com.gallarel.form.model.validator.EmailValidator;
import com.gallarel.form.model.validator.IdentityCardValidator;
import com.gallarel.form.model.validator.JSExpressionValidator;
import com.gallarel.form.model.validator.JSFunctionValidator;
import com.gallarel.form.model.validator.LengthValidator;
import com.gallarel.form.model.validator.LongRangeValidator;
import com.gallarel.form.model.validator.MobileTelephoneValidator;
import com.gallarel.form.model.validator.PostCodeValidator;
import com.gallarel.form.model.validator.PrecisionValidator;
import com.gallarel.form.model.validator.RegexpValidator;
import com.opensymphony.xwork2.ActionContext;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.validator.MValidator;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 输入项验证器设计Action
 */
@Controller
@Scope(value = "prototype")
public class FormValidatorDesignAction extends BaseAction {
	
	/** 序列 */
	private static final long serialVersionUID = 8814170483379971759L;
	
	/*****************************************输入验证器******************************************/
	/** 验证类型 */
	private String validatorType;
	/** 错误消息 */
	private String errorMessage;
	/** 精度类型的验证 */
	private String precision;
	/** 范围验证的最小值 */
	private String minValue;
    /** 范围验证的最大值值 */
	private String maxValue;
	/** JS方法名 */
	private String functionName;
	/** js表达式和正则表达式 */
	private String expression;
	/** 验证器行号 */
	private Integer rowNum;
	
	/** 编辑器组件类型  **/
	private String componentType;
	/*****************************************列表输入验证器******************************************/	

	/**
	 * 加载添加自定义验证器页面
	 * 
	 * @return
	 */
	public String loadAddInputValidatorPage() {
		// Does no work beyond naming the view. On a fresh prototype instance every form field is
		// null unless a setter filled it, so the shared add/edit page opens empty.
		return "loadAddInputValidatorPage";
	}
	
	/**
	 * 获取输入项验证器列表
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String getInputValidators() {
		// Lookup order starts with the sub-component map under SUBCOMPONENT_MODEL. It is keyed by
		// getKey() whenever componentType is non-null, even when empty, and otherwise by the
		// DataCell key.
		String componentType = request.getParameter("componentType");
		// The raw parameter is echoed for the page, null included.
		request.setAttribute("subComponentType", componentType);
		
		// This method reads the sub-component map from the HttpSession and the fallback
		// COMPONENT_MODEL from the ActionContext session map, which is the reverse of
		// getMUIComponent's sources.
		Map<String,Object> curSession = ActionContext.getContext().getSession();
		// Stays null until a map entry or the fallback supplies a component.
		MUIInput muiInput = null;
		
		HttpSession session = getRequest().getSession();
		// When the HttpSession has no sub-component map, the method goes straight to the
		// COMPONENT_MODEL fallback.
		Object obj = session.getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if(obj != null){
			// This is a raw Map cast, covered by the method's unchecked suppression; entries are
			// cast to MUIInput only when read.
			Map subComMap = (Map)obj;
			if(componentType != null){
				String key = getKey();
				// A stored value that is not an MUIInput throws ClassCastException here, which
				// this method does not catch.
				muiInput = (MUIInput)subComMap.get(key);
				// editType is set only on this branch, so the page receives it only when a
				// componentType parameter was sent.
				getRequest().setAttribute("editType", componentType);
			}else{
				// This is the same key as the blank-componentType branch of getMUIComponent, so
				// both methods read the same DataCell sub-component.
				String key = "DataCell" + ActionConstants.SUBCOMPONETN_SUFFIX;
				muiInput = (MUIInput)subComMap.get(key);
			}
		}
		// Unlike getMUIComponent, a missing keyed entry also falls back to COMPONENT_MODEL. If
		// that is null too, getValidatorList below throws NullPointerException.
		if(muiInput == null){
			muiInput = (MUIInput) curSession.get(ActionConstants.COMPONENT_MODEL);
		}
		//获取该组件的验证器列表
		List<MValidator> list = muiInput.getValidatorList();
		
		// The validator list goes to the page under "data"; the subComponentType and editType
		// attributes set above travel with it.
		request.setAttribute("data", list);
		
		// A null component never gets this far, because getValidatorList throws first.
		return "getInputValidators";
	}
	
	
	/**
	 * 获取要更新的验证器
	 * 
	 * @return
	 */
	public String getUpdateValidator() {
		// rowNum must parse as an int. A missing or non-numeric value throws NumberFormatException
		// and a bad index throws IndexOutOfBoundsException; neither is caught here.
		String rowNum = request.getParameter("rowNum");
		// The text is parsed before the component is looked up, so a bad rowNum fails without
		// touching the session.
		int index = Integer.parseInt(rowNum);
		
		// getMUIComponent may return null, for example for a non-blank componentType whose key has
		// no entry, and the next line then throws NullPointerException.
		MUIInput muiInput = (MUIInput) getMUIComponent();
		List<MValidator> list = muiInput.getValidatorList();
		// Reads by position in the component's current order, which the up and down actions
		// change, so the index a page sends must match that order.
		MValidator validator = list.get(index);
		if (validator == null) {
			// A null entry yields no result view.
			return null;
		} else {
			// Fills the fields that the page reads through the getters. The bean is
			// prototype-scoped, so these fields belong to this instance only. Fields a type does
			// not use keep their earlier values.
			if (validator instanceof EmailValidator) {
				// The instanceof tests run in order and the first match wins. A validator of none
				// of these types sets no field and still returns the edit page.
				EmailValidator emailValidator = (EmailValidator) validator;
				validatorType = "email";
				errorMessage = emailValidator.getErrorMessage();
			} else if (validator instanceof PostCodeValidator) {
				PostCodeValidator postCodeValidator = (PostCodeValidator) validator;
				validatorType = "postCode";
				errorMessage = postCodeValidator.getErrorMessage();
			} else if (validator instanceof MobileTelephoneValidator) {
				MobileTelephoneValidator mobilePhoneValidator = (MobileTelephoneValidator) validator;
				validatorType = "mobileTelephone";
				errorMessage = mobilePhoneValidator.getErrorMessage();
			} else if (validator instanceof IdentityCardValidator) {
				IdentityCardValidator identityCardValidator = (IdentityCardValidator) validator;
				validatorType = "identityCard";
				errorMessage = identityCardValidator.getErrorMessage();
			} else if (validator instanceof PrecisionValidator) {
				PrecisionValidator precisionValidator = (PrecisionValidator) validator;
				validatorType = "precision";
				errorMessage = precisionValidator.getErrorMessage();
				// Numbers are turned back into text for the page's String fields, so a precision
				// of 2 becomes "2".
				precision = Integer.toString(precisionValidator.getPrecision());
			} else if (validator instanceof RegexpValidator) {
				RegexpValidator regexpValidator = (RegexpValidator) validator;
				validatorType = "regexp";
				errorMessage = regexpValidator.getErrorMessage();
				expression = regexpValidator.getRegexp();
			} else if (validator instanceof LengthValidator) {
				LengthValidator lengthValidator = (LengthValidator) validator;
				validatorType = "length";
				errorMessage = lengthValidator.getErrorMessage();
				// After an update with blank bounds these read "0" and "2147483647", the values
				// the update branch writes.
				minValue = Integer.toString(lengthValidator.getMinLength());
				maxValue = Integer.toString(lengthValidator.getMaxLength());
			} else if (validator instanceof LongRangeValidator) {
				LongRangeValidator longRangeValidator = (LongRangeValidator) validator;
				validatorType = "longRange";
				errorMessage = longRangeValidator.getErrorMessage();
				// After a blank-bound update these print "-9223372036854775808" and
				// "9223372036854775807".
				minValue = Long.toString(longRangeValidator.getMinValue());
				maxValue = Long.toString(longRangeValidator.getMaxValue());
			} else if (validator instanceof DoubleRangeValidator) {
				DoubleRangeValidator doubleRangeValidator = (DoubleRangeValidator) validator;
				validatorType = "doubleRange";
				errorMessage = doubleRangeValidator.getErrorMessage();
				// No exponent expansion happens here, so a reset bound prints as
				// "-1.7976931348623157E308". getH5UpdateValidator expands such text into plain
				// digits, but this method does not.
				minValue = Double.toString(doubleRangeValidator.getMinValue());
				maxValue = Double.toString(doubleRangeValidator.getMaxValue());
			} else if (validator instanceof JSFunctionValidator) {
				JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) validator;
				validatorType = "jsFunction";
				errorMessage = jsFunctionValidator.getErrorMessage();
				// The function name is copied as text; nothing here checks that such a function
				// exists.
				functionName = jsFunctionValidator.getFunctionName();
			} else if (validator instanceof JSExpressionValidator) {
				JSExpressionValidator jsExpressionValidator = (JSExpressionValidator) validator;
				validatorType = "jsExpression";
				errorMessage = jsExpressionValidator.getErrorMessage();
				expression = jsExpressionValidator.getExpression();
			} 
			
			// Add and edit share one page; the fields set above tell it which validator is being
			// edited.
			return "loadAddInputValidatorPage";
		}
	}
	
	
	
	/**
	 * Resolves the component that the non-H5 methods work on. The H5 methods also call it when no
	 * componentId is sent.
	 */
	@Override
	public MUIComponent getMUIComponent(){
		// getMUIComponent reads the sub-component map from the ActionContext session and the
		// component model from the HttpSession.
		MUIComponent component = null;
		// Reads the request parameter, not the componentType field.
		String componentType = request.getParameter("componentType");
		// This ActionContext session map is used here only to fetch the sub-component map.
		Map<String,Object> curSession = ActionContext.getContext().getSession();
		Object obj = curSession.get(ActionConstants.SUBCOMPONENT_MODEL);
		if(obj != null){
			@SuppressWarnings("unchecked")
			Map<String,Object> subComMap = (Map<String,Object>)obj;
			/**
			 * 如果不为空，说明有子组件
			 */
			if(componentType != null && componentType.trim().length() > 0){
				// A non-blank componentType returns whatever the key maps to, null included, with
				// no fallback to COMPONENT_MODEL.
				String key = this.getKey();
				// The entry is cast to MUIInput even though the method returns MUIComponent, so a
				// non-input entry throws ClassCastException.
				MUIInput subItemObj = (MUIInput)subComMap.get(key);
				// Records the sub-editor type for the page; it is set only when this branch is
				// taken.
				getRequest().setAttribute("editType", componentType);
				return subItemObj;
			}else{
				// A blank or missing componentType tries the DataCell entry first and falls
				// through to COMPONENT_MODEL when it is absent.
				String subItemKey = "DataCell" + ActionConstants.SUBCOMPONETN_SUFFIX;
				Object subItemObj = subComMap.get(subItemKey);
				if(subItemObj != null){
					// Here the entry is cast only to MUIComponent, so any component type comes
					// back, and callers cast it to MUIInput themselves.
					return (MUIComponent)subItemObj;
				}
			}
		}
		// component is never assigned before this test, so every path that reaches it returns the
		// HttpSession's COMPONENT_MODEL attribute, which is null when unset.
		if( component == null){
			component = (MUIComponent)getRequest().getSession().getAttribute(ActionConstants.COMPONENT_MODEL);
		}
		return component;
	}
	
	/**
	 * 保存输入项验证器列表
	 * 
	 * @return
	 */
	public String saveInputValidators() {
		// Everything, including getWriter, runs inside this try. Any failure, from JSON parsing to
		// a bad cast or index, ends as the "error" result with the exception stored in the
		// request.
		try {
			// Replies are plain text: one single-quoted row after add or update, or deleteSuccess,
			// upSuccess or downSuccess. A request that matches none of the branches writes
			// nothing.
			PrintWriter out = response.getWriter();
			String actionType = request.getParameter("actionType");
			// This local shadows the validatorType field, so saving never changes that field.
			// errorMessage, by contrast, is stored in its field, and add also stores minValue and
			// maxValue in theirs.
			String validatorType = request.getParameter("validatorType");
			String data = request.getParameter("data");			
			// A null result here makes the first muiInput call throw, and the catch reports it as
			// "error".
			MUIInput muiInput = (MUIInput) getMUIComponent();
			
			// Add and update run only when data is present. Delete, up and down below are checked
			// whether or not data was sent.
			if(data != null){
				// Malformed data makes fromObject throw, which the catch turns into "error" before
				// any validator is changed.
				JSONObject jsonObj = null;
				String gridListData = null;
				jsonObj = JSONObject.fromObject(data);
				// json-lib's getString throws when the key is absent, so data must carry
				// errorMessage for every validator type. The branches below also require their own
				// keys: precision, expression, minValue/maxValue or functionName.
				errorMessage = jsonObj.getString("errorMessage");
				
				// A null or unknown actionType skips every branch. If add meets a validatorType
				// that matches no branch, nothing is added and gridListData stays null;
				// PrintWriter.write then throws NullPointerException, which is caught as "error".
				if("add".equals(actionType)){
					// validatorType must be present, since trim() on null throws
					// NullPointerException, which ends in the catch below.
					if("email".equals(validatorType.trim())) {
						// Each add branch builds a new validator, copies errorMessage and the
						// type's own fields into it, and hands it to addValidator. The reply row
						// comes from that validator's getName and getDesc.
						EmailValidator emailValidator = new EmailValidator();
						emailValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(emailValidator);
						gridListData = convertValidatorJsonData(emailValidator.getName(), emailValidator.getDesc());
						
					}else if("postCode".equals(validatorType.trim())){
						PostCodeValidator postCodeValidator = new PostCodeValidator();
						postCodeValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(postCodeValidator);
						gridListData = convertValidatorJsonData(postCodeValidator.getName(), postCodeValidator.getDesc());
						
					}else if("mobileTelephone".equals(validatorType.trim())){
						MobileTelephoneValidator mobilephoneValidator = new MobileTelephoneValidator();
						mobilephoneValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(mobilephoneValidator);
						gridListData = convertValidatorJsonData(mobilephoneValidator.getName(), mobilephoneValidator.getDesc());
						
					}else if("identityCard".equals(validatorType.trim())){
						IdentityCardValidator identityCardValid = new IdentityCardValidator();
						identityCardValid.setErrorMessage(errorMessage);
						muiInput.addValidator(identityCardValid);
						gridListData = convertValidatorJsonData(identityCardValid.getName(), identityCardValid.getDesc());
						
					}else if("precision".equals(validatorType.trim())){
						PrecisionValidator precisionValidator = new PrecisionValidator();
						// A blank precision leaves the new validator's own default in place.
						String precision = jsonObj.getString("precision");
						if(precision != null && precision.trim().length() > 0){
							// Non-numeric text throws NumberFormatException, which is caught below
							// like every other failure in this method.
							precisionValidator.setPrecision(Integer.parseInt(precision));
						}
						precisionValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(precisionValidator);
						gridListData = convertValidatorJsonData(precisionValidator.getName(), precisionValidator.getDesc());
						
					}else if("regexp".equals(validatorType.trim())){
						// The pattern is stored as sent; this code does not compile or check it.
						String expression = jsonObj.getString("expression");
						RegexpValidator regexpValidator = new RegexpValidator();
						regexpValidator.setRegexp(expression);
						regexpValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(regexpValidator);
						gridListData = convertValidatorJsonData(regexpValidator.getName(), regexpValidator.getDesc());
						
					}else if("length".equals(validatorType.trim())){
						LengthValidator lengthValidator = new LengthValidator();
						// On add the parsed strings are also left in the minValue and maxValue
						// fields. Update uses locals and leaves the fields as they were.
						minValue = jsonObj.getString("minValue");
						maxValue = jsonObj.getString("maxValue");
						// The blank test trims the text but parseInt gets the untrimmed value, so
						// " 5" passes the test and then throws NumberFormatException, which is
						// caught as "error".
						if(minValue != null && minValue.trim().length() > 0) {
							lengthValidator.setMinLength(Integer.parseInt(minValue));
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							lengthValidator.setMaxLength(Integer.parseInt(maxValue));
						}
						lengthValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(lengthValidator);
						gridListData = convertValidatorJsonData(lengthValidator.getName(), lengthValidator.getDesc());
						
					}else if("longRange".equals(validatorType.trim())){
						LongRangeValidator longRangevalidator = new LongRangeValidator();
						minValue = jsonObj.getString("minValue");
						maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length() > 0) {
							// Only whole numbers parse here. "12.5", or a value beyond the long
							// range, throws NumberFormatException and is caught as "error".
							longRangevalidator.setMinValue(Long.parseLong(minValue));
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							longRangevalidator.setMaxValue(Long.parseLong(maxValue));
						}
						longRangevalidator.setErrorMessage(errorMessage);
						muiInput.addValidator(longRangevalidator);
						gridListData = convertValidatorJsonData(longRangevalidator.getName(), longRangevalidator.getDesc());
						
					}else if("doubleRange".equals(validatorType.trim())){
						DoubleRangeValidator doubleRangeValidator = new DoubleRangeValidator();
						minValue = jsonObj.getString("minValue");
						maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length() > 0) {
							// parseDouble ignores surrounding whitespace and accepts forms such as
							// "1e3", which gives 1000.0.
							doubleRangeValidator.setMinValue(Double.parseDouble(minValue));
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							doubleRangeValidator.setMaxValue(Double.parseDouble(maxValue));
						}
						doubleRangeValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(doubleRangeValidator);
						gridListData = convertValidatorJsonData(doubleRangeValidator.getName(), doubleRangeValidator.getDesc());
						
					}else if("jsFunction".equals(validatorType.trim())){
						// The name is stored as sent; nothing here checks that such a function
						// exists.
						String functionName = jsonObj.getString("functionName");
						JSFunctionValidator jsFunctionValidator = new JSFunctionValidator();
						jsFunctionValidator.setErrorMessage(errorMessage);
						jsFunctionValidator.setFunctionName(functionName);
						muiInput.addValidator(jsFunctionValidator);
						gridListData = convertValidatorJsonData(jsFunctionValidator.getName(), jsFunctionValidator.getDesc());
						
					}else if("jsExpression".equals(validatorType.trim())){
						String expression = jsonObj.getString("expression");
						JSExpressionValidator jsExpressionValidator = new JSExpressionValidator();
						jsExpressionValidator.setErrorMessage(errorMessage);
						jsExpressionValidator.setExpression(expression);
						muiInput.addValidator(jsExpressionValidator);
						gridListData = convertValidatorJsonData(jsExpressionValidator.getName(), jsExpressionValidator.getDesc());
						
					}
					
					// gridListData is the single-quoted row built by convertValidatorJsonData for
					// the new validator.
					out.write(gridListData);
					
				}else if("update".equals(actionType)){
					// Unlike delete and the moves, update takes its index from this parameter and
					// ignores the rowNum field.
					String rowNum = request.getParameter("rowNum");
					// rowNum comes from the request here. A missing or non-numeric value throws
					// NumberFormatException, which is caught below.
					int index = Integer.parseInt(rowNum);
					// Each branch edits the object that list.get returns. The change shows in the
					// component's list through that reference, so nothing is written back.
					List<MValidator> list = muiInput.getValidatorList();
					if("email".equals(validatorType.trim())) {
						// The entry at index must be the type named by validatorType. A mismatch
						// throws ClassCastException and a bad index throws
						// IndexOutOfBoundsException; both end in the catch that returns "error".
						EmailValidator emailValidator = (EmailValidator) list.get(index);
						// For email, postCode, mobileTelephone and identityCard, only errorMessage
						// changes. Their reply row is rebuilt from the validator's own name and
						// desc.
						emailValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(emailValidator.getName(), emailValidator.getDesc());
						
					}else if("postCode".equals(validatorType.trim())){
						PostCodeValidator postCodeValidator = (PostCodeValidator) list.get(index);
						postCodeValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(postCodeValidator.getName(), postCodeValidator.getDesc());
						
					}else if("mobileTelephone".equals(validatorType.trim())){
						MobileTelephoneValidator mobilephoneValidator = (MobileTelephoneValidator) list.get(index);
						mobilephoneValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(mobilephoneValidator.getName(), mobilephoneValidator.getDesc());
						
					}else if("identityCard".equals(validatorType.trim())){
						IdentityCardValidator identityCardValid = (IdentityCardValidator) list.get(index);
						identityCardValid.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(identityCardValid.getName(), identityCardValid.getDesc());
						
					}else if("precision".equals(validatorType.trim())){
						// The cast runs before the precision key is read, so a type mismatch fails
						// before the JSON is checked.
						PrecisionValidator precisionValidator = (PrecisionValidator) list.get(index);
						// On update, a blank precision resets to 0. On add, a blank precision
						// keeps the validator's default.
						String precision = jsonObj.getString("precision");
						if(precision != null && precision.trim().length() > 0){
							precisionValidator.setPrecision(Integer.parseInt(precision));
						} else {
							precisionValidator.setPrecision(0);
						}
						precisionValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(precisionValidator.getName(), precisionValidator.getDesc());
						
					}else if("regexp".equals(validatorType.trim())){
						// Here the JSON key is read before the cast, so a missing expression key
						// fails before the entry is even fetched.
						String expression = jsonObj.getString("expression");
						RegexpValidator regexpValidator = (RegexpValidator) list.get(index);
						regexpValidator.setRegexp(expression);
						regexpValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(regexpValidator.getName(), regexpValidator.getDesc());
						
					}else if("length".equals(validatorType.trim())){
						LengthValidator lengthValidator = (LengthValidator) list.get(index);
						// On update, a blank bound is reset to its widest value: 0 and
						// Integer.MAX_VALUE for length, Long.MIN_VALUE and Long.MAX_VALUE for
						// longRange, and -Double.MAX_VALUE and Double.MAX_VALUE for doubleRange.
						// On add, a blank bound leaves the new validator's own default untouched.
						String minValue = jsonObj.getString("minValue");
						String maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length() > 0) {
							lengthValidator.setMinLength(Integer.parseInt(minValue));
						} else {
							lengthValidator.setMinLength(0);
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							lengthValidator.setMaxLength(Integer.parseInt(maxValue));
						} else {
							lengthValidator.setMaxLength(Integer.MAX_VALUE);
						}
						lengthValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(lengthValidator.getName(), lengthValidator.getDesc());
						
					}else if("longRange".equals(validatorType.trim())){
						LongRangeValidator longRangevalidator = (LongRangeValidator) list.get(index);
						String minValue = jsonObj.getString("minValue");
						String maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length()>0){
							longRangevalidator.setMinValue(Long.parseLong(minValue));
						} else {
							longRangevalidator.setMinValue(Long.MIN_VALUE);
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							longRangevalidator.setMaxValue(Long.parseLong(maxValue));
						} else {
							longRangevalidator.setMaxValue(Long.MAX_VALUE);
						}
						longRangevalidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(longRangevalidator.getName(), longRangevalidator.getDesc());
						
					}else if("doubleRange".equals(validatorType.trim())){
						DoubleRangeValidator doubleRangeValidator = (DoubleRangeValidator) list.get(index);
						String minValue = jsonObj.getString("minValue");
						String maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length()>0){
							doubleRangeValidator.setMinValue(Double.parseDouble(minValue));
						} else {
							// -Double.MAX_VALUE is the most negative finite double.
							// Double.MIN_VALUE would be the smallest positive double, which is not
							// a lower bound.
							doubleRangeValidator.setMinValue(-Double.MAX_VALUE);
						}
						if(maxValue != null && maxValue.trim().length()>0){
							doubleRangeValidator.setMaxValue(Double.parseDouble(maxValue));
						} else {
							doubleRangeValidator.setMaxValue(Double.MAX_VALUE);
						}
						doubleRangeValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(doubleRangeValidator.getName(), doubleRangeValidator.getDesc());
						
					}else if("jsFunction".equals(validatorType.trim())){
						String functionName = jsonObj.getString("functionName");
						JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) list.get(index);
						jsFunctionValidator.setErrorMessage(errorMessage);
						jsFunctionValidator.setFunctionName(functionName);
						gridListData = convertValidatorJsonData(jsFunctionValidator.getName(), jsFunctionValidator.getDesc());
						
					}else if("jsExpression".equals(validatorType.trim())){
						String expression = jsonObj.getString("expression");
						JSExpressionValidator jsExpressionValidator = (JSExpressionValidator) list.get(index);
						jsExpressionValidator.setErrorMessage(errorMessage);
						jsExpressionValidator.setExpression(expression);
						gridListData = convertValidatorJsonData(jsExpressionValidator.getName(), jsExpressionValidator.getDesc());
						
					} 
					
					// An update whose validatorType matches no branch changes nothing and writes
					// null, which throws into the catch just as it does for add.
					out.write(gridListData);
				}
			}
			// Delete, up and down are separate if tests after the data block. If data is sent
			// along with them, it is still parsed and must carry errorMessage, or the catch
			// returns "error" before the list changes.
			if("delete".equals(actionType)){
				// Delete, up and down read the rowNum field rather than the parameter used by
				// update. When the field is null, nothing is written back.
				if(rowNum != null){
					List<MValidator> list = muiInput.getValidatorList();
					
					// newList is built by position, so only index rowNum is dropped and equal
					// validators elsewhere are kept. A rowNum past the end, or a negative one,
					// drops nothing.
					List<MValidator> newList = new ArrayList<MValidator>();
					MValidator tempMv = null;
					for(int i=0;i<list.size();i++){
						// i != rowNum unboxes the field. newList keeps every entry except index
						// rowNum, in order; with three validators and rowNum 1, entries 0 and 2
						// remain.
						if(i!=rowNum){
							tempMv = list.get(i);
							newList.add(tempMv);
						}
					}
					
					list.remove(rowNum);
					// The component's list is replaced by newList, which lacks the entry at
					// rowNum.
					muiInput.setValidatorList(newList);
					// deleteSuccess is written whenever the field is set, even when it matched no
					// index.
					out.write("deleteSuccess");
				}
			}
			if("up".equals(actionType)){
				// With a null muiInput this throws before rowNum is checked, so even a move that
				// would do nothing reports "error".
				List<MValidator> list = muiInput.getValidatorList();
				// Up needs rowNum > 0. With three entries, rowNum 1 swaps entries 0 and 1, while
				// rowNum 0 does nothing and writes no reply.
				if(rowNum != null && rowNum > 0){
					// Collections.swap works on the component's own list, so the new order holds
					// for later calls in the same session.
					Collections.swap(list, rowNum, rowNum-1);
					out.write("upSuccess");
				}
			}
			if("down".equals(actionType)){
				List<MValidator> list = muiInput.getValidatorList();
				// Down needs rowNum < size - 1. With three entries, rowNum 2 does nothing, and
				// rowNum 0 swaps entries 0 and 1.
				if(rowNum != null && rowNum < list.size() - 1){
					// A negative rowNum passes this test, and swap then throws
					// IndexOutOfBoundsException, caught as "error". On an empty list size - 1 is
					// -1, so no rowNum passes.
					Collections.swap(list, rowNum, rowNum+1);
					out.write("downSuccess");
				}
			}
			
			// A null result makes Struts render no view, so the text written above is the whole
			// reply.
			return null;
		} catch (Exception e) {
			// The stack trace goes to standard error and the exception is left in the request for
			// the error view. Text already written to the writer is not taken back.
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}		
	}
	
	/**
	 * Builds one grid row with single-quoted keys and values. For example, name A and desc b'c
	 * give {'name':'A','desc':'b' + backslash-u0027 + 'c'}, because escapeJsonText turns the
	 * apostrophe into a Unicode escape.
	 */
	private String convertValidatorJsonData(String name,String desc){
		return "{'name':'"+escapeJsonText(name)+"','desc':'"+escapeJsonText(desc)+"'}";
	}
	
	/**
	 * Escapes a value so that it can sit inside either the single-quoted rows of
	 * convertValidatorJsonData or the double-quoted strings of getH5DataValidators.
	 */
	private static String escapeJsonText(String value){
		// String.valueOf turns null into the text "null", so a missing name or desc is written as
		// null instead of throwing.
		String text = String.valueOf(value);
		// The extra 16 chars leave room for a few escapes before the builder grows; the output can
		// still be longer.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		// Walks the text one char at a time. Surrogate pairs pass through as two unchanged chars,
		// since neither half falls in the escaped set.
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				// Short escapes cover the double quote, the backslash and three common whitespace
				// controls. The backslash is doubled so that it cannot start an escape in the
				// output.
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					// Remaining controls below 0x20, the apostrophe, <, >, & and the two Unicode
					// line and paragraph separators, which older JavaScript parsers reject inside
					// string literals, get four-digit escapes.
					if(c < 0x20 || c == '\'' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029'){
						// The format pads to four lowercase hex digits: '<', which is 0x3c,
						// becomes a backslash, u and 003c, and char 1 becomes a backslash, u and
						// 0001.
						sb.append(String.format("\\u%04x", (int) c));
					}else{
						sb.append(c);
					}
			}
		}
		// Plain characters are appended unchanged, so text with nothing to escape comes back equal
		// to the input.
		return sb.toString();
	}
	
	
	/********************************************以下为H5端组件验证器***************************************/
	
	/**
	 * 获取单表数据源中的列组件的验证器列表
	 * 
	 * @return
	 */
	public String getH5DataValidators() {
		// With a componentId, the component is searched in the form model's view tree. When none
		// is found or it is not an MUIInput, the reply has empty rows. Without a componentId,
		// getMUIComponent decides.
		String componentId = request.getParameter("componentId");
		
		// Stays null when a componentId is sent but no input with that id is found, and the reply
		// then has no rows.
		MUIInput muiInput = null;
		if(componentId != null && componentId.trim().length() > 0 ){
			// The FormModel comes from the session of the request that SessionContextHolder
			// exposes, not from this action's request field.
			FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
			if(formModel != null){
				// Searches the model's view tree from its root. A match that is not an MUIInput is
				// ignored.
				MUIComponent component = ComponentUtil.findComponentById(formModel.getViewRoot(),componentId);
				if( component != null && (component instanceof MUIInput) ){
					muiInput = (MUIInput)component;
				}
			}
		}else{
			// Without a componentId the designer's current component is used; the cast throws
			// ClassCastException for a non-input, and that is not caught here.
			muiInput = (MUIInput)getMUIComponent();
		}
		
		//获取该组件的验证器列表
		List<MValidator> lists = new ArrayList<MValidator>();
		if(muiInput != null){
			// The component's list may be null, which the size check below handles.
			lists = muiInput.getValidatorList();
		}
		
		// This is hand-built JSON with double-quoted keys. Every value goes through
		// escapeJsonText, so quotes or backslashes in messages stay inside their strings.
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		// "total" is written as an empty string, not a count.
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		// A null or empty list gives {"total":"","rows":[]}.
		if( lists != null && lists.size() >0 ){
			for(MValidator validator : lists){
				// A null entry adds no row.
				if(validator != null){
					// A validator of none of the listed types is written with empty name and desc.
					String validatorName = "";
					String desc = "";
					if (validator instanceof EmailValidator) {
						EmailValidator emailValidator = (EmailValidator) validator;
						// The display names here are fixed per type, while the save replies use
						// the validator's own getName.
						validatorName="Email验证器";
						desc =emailValidator.getDesc();
						// Each pass overwrites the action's fields, so after the loop they hold
						// the last matched validator's values.
						validatorType = "email";
						errorMessage = emailValidator.getErrorMessage();
					} else if (validator instanceof PostCodeValidator) {
						PostCodeValidator postCodeValidator = (PostCodeValidator) validator;
						validatorName="邮编验证器";
						desc =postCodeValidator.getDesc();
						validatorType = "postCode";
						errorMessage = postCodeValidator.getErrorMessage();
					} else if (validator instanceof MobileTelephoneValidator) {
						MobileTelephoneValidator mobilePhoneValidator = (MobileTelephoneValidator) validator;
						validatorName="手机验证器";
						desc =mobilePhoneValidator.getDesc();
						validatorType = "mobileTelephone";
						errorMessage = mobilePhoneValidator.getErrorMessage();
					} else if (validator instanceof IdentityCardValidator) {
						IdentityCardValidator identityCardValidator = (IdentityCardValidator) validator;
						validatorName="身份证验证器";
						desc =identityCardValidator.getDesc();
						validatorType = "identityCard";
						errorMessage = identityCardValidator.getErrorMessage();
					} else if (validator instanceof PrecisionValidator) {
						PrecisionValidator precisionValidator = (PrecisionValidator) validator;
						validatorName="小数精度验证器";
						desc =precisionValidator.getDesc();
						validatorType = "precision";
						errorMessage = precisionValidator.getErrorMessage();
						precision = Integer.toString(precisionValidator.getPrecision());
					} else if (validator instanceof RegexpValidator) {
						RegexpValidator regexpValidator = (RegexpValidator) validator;
						validatorName="正则表达式验证器";
						desc =regexpValidator.getDesc();
						validatorType = "regexp";
						errorMessage = regexpValidator.getErrorMessage();
						expression = regexpValidator.getRegexp();
					} else if (validator instanceof LengthValidator) {
						LengthValidator lengthValidator = (LengthValidator) validator;
						validatorName="字符长度验证器";
						desc =lengthValidator.getDesc();
						validatorType = "length";
						errorMessage = lengthValidator.getErrorMessage();
						minValue = Integer.toString(lengthValidator.getMinLength());
						maxValue = Integer.toString(lengthValidator.getMaxLength());
					} else if (validator instanceof LongRangeValidator) {
						LongRangeValidator longRangeValidator = (LongRangeValidator) validator;
						validatorName="整数范围验证器";
						desc =longRangeValidator.getDesc();
						validatorType = "longRange";
						errorMessage = longRangeValidator.getErrorMessage();
						minValue = Long.toString(longRangeValidator.getMinValue());
						maxValue = Long.toString(longRangeValidator.getMaxValue());
					} else if (validator instanceof DoubleRangeValidator) {
						DoubleRangeValidator doubleRangeValidator = (DoubleRangeValidator) validator;
						validatorName="小数范围验证器";
						desc =doubleRangeValidator.getDesc();
						validatorType = "doubleRange";
						errorMessage = doubleRangeValidator.getErrorMessage();
						minValue = Double.toString(doubleRangeValidator.getMinValue());
						maxValue = Double.toString(doubleRangeValidator.getMaxValue());
					} else if (validator instanceof JSFunctionValidator) {
						JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) validator;
						validatorName="JS方法验证器";
						desc =jsFunctionValidator.getDesc();
						validatorType = "jsFunction";
						errorMessage = jsFunctionValidator.getErrorMessage();
						functionName = jsFunctionValidator.getFunctionName();
					} else if (validator instanceof JSExpressionValidator) {
						JSExpressionValidator jsExpressionValidator = (JSExpressionValidator) validator;
						validatorName="JS表达式验证器";
						desc =jsExpressionValidator.getDesc();
						validatorType = "jsExpression";
						errorMessage = jsExpressionValidator.getErrorMessage();
						expression = jsExpressionValidator.getExpression();
					} 
					// The entry equal to the list's last element gets no trailing comma, so three
					// validators give [{..},{..},{..}].
					if(validator.equals(lists.get(lists.size()-1))) {
						// errorMessage and validatorType are read from the fields. For a validator
						// that matched no branch they still hold the previous row's values, or
						// print as null on the first row.
						str.append("{\"validatorName\":\"" + escapeJsonText(validatorName));
						str.append("\",");
						str.append("\"desc\":\"" + escapeJsonText(desc));
						str.append("\",");
						str.append("\"errorMessage\":\"" + escapeJsonText(errorMessage));
						str.append("\",");
						str.append("\"validatorType\":\"" + escapeJsonText(validatorType));
						str.append("\"}");
					}else{
						str.append("{\"validatorName\":\"" + escapeJsonText(validatorName));
						str.append("\",");
						str.append("\"desc\":\"" + escapeJsonText(desc));
						str.append("\",");
						str.append("\"errorMessage\":\"" + escapeJsonText(errorMessage));
						str.append("\",");
						str.append("\"validatorType\":\"" + escapeJsonText(validatorType));
						str.append("\"},");
					}
				}
			}
			
		}

		// Closes the rows array and the object; this method never changes the validator list.
		str.append("]}");
		
		PrintWriter out = null; 
		try{
			// Write failures are only printed. The method returns null either way, so no result
			// view follows.
			out = response.getWriter();
			// The object is written in one call after it is fully built, so an exception while
			// building leaves the response empty.
			out.write(str.toString()); 
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 保存输入项验证器列表
	 * 
	 * @return
	 */
	public String saveH5DataValidators() {
		try {
			// As in saveInputValidators, all the work runs in one try and failures become the
			// "error" result.
			PrintWriter out = response.getWriter();
			String actionType = request.getParameter("actionType");
			String validatorType = request.getParameter("validatorType");
			String data = request.getParameter("data");	
			// componentId selects the component from the FormModel. When it is blank,
			// getMUIComponent's session lookup is used instead.
			String componentId = request.getParameter("componentId");
			MUIInput muiInput = null;
			// Same lookup as getH5DataValidators. When nothing matches, muiInput stays null and
			// any action below throws into the catch, returning "error".
			if(componentId !=null && componentId.trim().length() > 0){
				FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
				if(formModel != null){
					MUIComponent component = ComponentUtil.findComponentById(formModel.getViewRoot(),componentId);
					if(component != null && component instanceof MUIInput){
						muiInput = (MUIInput) component;
					}
				}
			}else{
				// A non-input component throws ClassCastException on this cast, which the catch
				// below handles.
				muiInput = (MUIInput) getMUIComponent();
			}
			// From here on the logic matches saveInputValidators: add keeps defaults for blank
			// fields, and update resets them to their widest values.
			if(data != null){
				JSONObject jsonObj = null;
				String gridListData = null;
				jsonObj = JSONObject.fromObject(data);
				// errorMessage must be present in data for every action that sends data, just as
				// in saveInputValidators.
				errorMessage = jsonObj.getString("errorMessage");
				
				if("add".equals(actionType)){
					if("email".equals(validatorType.trim())) {
						EmailValidator emailValidator = new EmailValidator();
						emailValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(emailValidator);
						gridListData = convertValidatorJsonData(emailValidator.getName(), emailValidator.getDesc());
						
					}else if("postCode".equals(validatorType.trim())){
						PostCodeValidator postCodeValidator = new PostCodeValidator();
						postCodeValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(postCodeValidator);
						gridListData = convertValidatorJsonData(postCodeValidator.getName(), postCodeValidator.getDesc());
						
					}else if("mobileTelephone".equals(validatorType.trim())){
						MobileTelephoneValidator mobilephoneValidator = new MobileTelephoneValidator();
						mobilephoneValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(mobilephoneValidator);
						gridListData = convertValidatorJsonData(mobilephoneValidator.getName(), mobilephoneValidator.getDesc());
						
					}else if("identityCard".equals(validatorType.trim())){
						IdentityCardValidator identityCardValid = new IdentityCardValidator();
						identityCardValid.setErrorMessage(errorMessage);
						muiInput.addValidator(identityCardValid);
						gridListData = convertValidatorJsonData(identityCardValid.getName(), identityCardValid.getDesc());
						
					}else if("precision".equals(validatorType.trim())){
						PrecisionValidator precisionValidator = new PrecisionValidator();
						String precision = jsonObj.getString("precision");
						if(precision != null && precision.trim().length() > 0){
							// A non-numeric precision throws NumberFormatException, caught as
							// "error", and nothing is added.
							precisionValidator.setPrecision(Integer.parseInt(precision));
						}
						precisionValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(precisionValidator);
						gridListData = convertValidatorJsonData(precisionValidator.getName(), precisionValidator.getDesc());
						
					}else if("regexp".equals(validatorType.trim())){
						String expression = jsonObj.getString("expression");
						RegexpValidator regexpValidator = new RegexpValidator();
						regexpValidator.setRegexp(expression);
						regexpValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(regexpValidator);
						gridListData = convertValidatorJsonData(regexpValidator.getName(), regexpValidator.getDesc());
						
					}else if("length".equals(validatorType.trim())){
						LengthValidator lengthValidator = new LengthValidator();
						// As in the desktop add, these bounds are also left in the minValue and
						// maxValue fields.
						minValue = jsonObj.getString("minValue");
						maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length() > 0) {
							lengthValidator.setMinLength(Integer.parseInt(minValue));
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							lengthValidator.setMaxLength(Integer.parseInt(maxValue));
						}
						lengthValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(lengthValidator);
						gridListData = convertValidatorJsonData(lengthValidator.getName(), lengthValidator.getDesc());
						
					}else if("longRange".equals(validatorType.trim())){
						LongRangeValidator longRangevalidator = new LongRangeValidator();
						minValue = jsonObj.getString("minValue");
						maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length() > 0) {
							longRangevalidator.setMinValue(Long.parseLong(minValue));
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							longRangevalidator.setMaxValue(Long.parseLong(maxValue));
						}
						longRangevalidator.setErrorMessage(errorMessage);
						muiInput.addValidator(longRangevalidator);
						gridListData = convertValidatorJsonData(longRangevalidator.getName(), longRangevalidator.getDesc());
						
					}else if("doubleRange".equals(validatorType.trim())){
						DoubleRangeValidator doubleRangeValidator = new DoubleRangeValidator();
						minValue = jsonObj.getString("minValue");
						maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length() > 0) {
							doubleRangeValidator.setMinValue(Double.parseDouble(minValue));
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							doubleRangeValidator.setMaxValue(Double.parseDouble(maxValue));
						}
						doubleRangeValidator.setErrorMessage(errorMessage);
						muiInput.addValidator(doubleRangeValidator);
						gridListData = convertValidatorJsonData(doubleRangeValidator.getName(), doubleRangeValidator.getDesc());
						
					}else if("jsFunction".equals(validatorType.trim())){
						String functionName = jsonObj.getString("functionName");
						JSFunctionValidator jsFunctionValidator = new JSFunctionValidator();
						jsFunctionValidator.setErrorMessage(errorMessage);
						jsFunctionValidator.setFunctionName(functionName);
						muiInput.addValidator(jsFunctionValidator);
						gridListData = convertValidatorJsonData(jsFunctionValidator.getName(), jsFunctionValidator.getDesc());
						
					}else if("jsExpression".equals(validatorType.trim())){
						String expression = jsonObj.getString("expression");
						JSExpressionValidator jsExpressionValidator = new JSExpressionValidator();
						jsExpressionValidator.setErrorMessage(errorMessage);
						jsExpressionValidator.setExpression(expression);
						muiInput.addValidator(jsExpressionValidator);
						gridListData = convertValidatorJsonData(jsExpressionValidator.getName(), jsExpressionValidator.getDesc());
						
					}
					
					// Writes the new row. A validatorType with no branch leaves the row null,
					// which ends in the catch.
					out.write(gridListData);
					
				}else if("update".equals(actionType)){
					// The index comes from this parameter, while delete and the moves use the
					// rowNum field.
					String rowNum = request.getParameter("rowNum");
					// A missing or non-numeric rowNum throws NumberFormatException, which the
					// catch reports as "error".
					int index = Integer.parseInt(rowNum);
					List<MValidator> list = muiInput.getValidatorList();
					if("email".equals(validatorType.trim())){
						// The cast checks that the entry at index is the type the page names;
						// otherwise ClassCastException ends as "error".
						EmailValidator emailValidator = (EmailValidator) list.get(index);
						emailValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(emailValidator.getName(), emailValidator.getDesc());
						
					}else if("postCode".equals(validatorType.trim())){
						PostCodeValidator postCodeValidator = (PostCodeValidator) list.get(index);
						postCodeValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(postCodeValidator.getName(), postCodeValidator.getDesc());
						
					}else if("mobileTelephone".equals(validatorType.trim())){
						MobileTelephoneValidator mobilephoneValidator = (MobileTelephoneValidator) list.get(index);
						mobilephoneValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(mobilephoneValidator.getName(), mobilephoneValidator.getDesc());
						
					}else if("identityCard".equals(validatorType.trim())){
						IdentityCardValidator identityCardValid = (IdentityCardValidator) list.get(index);
						identityCardValid.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(identityCardValid.getName(), identityCardValid.getDesc());
						
					}else if("precision".equals(validatorType.trim())){
						PrecisionValidator precisionValidator = (PrecisionValidator) list.get(index);
						String precision = jsonObj.getString("precision");
						if(precision != null && precision.trim().length() > 0){
							precisionValidator.setPrecision(Integer.parseInt(precision));
						} else {
							// A blank precision resets to 0 on update, while add keeps the
							// validator's default.
							precisionValidator.setPrecision(0);
						}
						precisionValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(precisionValidator.getName(), precisionValidator.getDesc());
						
					}else if("regexp".equals(validatorType.trim())){
						String expression = jsonObj.getString("expression");
						RegexpValidator regexpValidator = (RegexpValidator) list.get(index);
						regexpValidator.setRegexp(expression);
						regexpValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(regexpValidator.getName(), regexpValidator.getDesc());
						
					}else if("length".equals(validatorType.trim())){
						LengthValidator lengthValidator = (LengthValidator) list.get(index);
						String minValue = jsonObj.getString("minValue");
						String maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length() > 0) {
							lengthValidator.setMinLength(Integer.parseInt(minValue));
						} else {
							lengthValidator.setMinLength(0);
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							lengthValidator.setMaxLength(Integer.parseInt(maxValue));
						} else {
							lengthValidator.setMaxLength(Integer.MAX_VALUE);
						}
						lengthValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(lengthValidator.getName(), lengthValidator.getDesc());
						
					}else if("longRange".equals(validatorType.trim())){
						LongRangeValidator longRangevalidator = (LongRangeValidator) list.get(index);
						String minValue = jsonObj.getString("minValue");
						String maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length()>0){
							longRangevalidator.setMinValue(Long.parseLong(minValue));
						} else {
							longRangevalidator.setMinValue(Long.MIN_VALUE);
						}
						if(maxValue != null && maxValue.trim().length() > 0) {
							longRangevalidator.setMaxValue(Long.parseLong(maxValue));
						} else {
							longRangevalidator.setMaxValue(Long.MAX_VALUE);
						}
						longRangevalidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(longRangevalidator.getName(), longRangevalidator.getDesc());
						
					}else if("doubleRange".equals(validatorType.trim())){
						DoubleRangeValidator doubleRangeValidator = (DoubleRangeValidator) list.get(index);
						String minValue = jsonObj.getString("minValue");
						String maxValue = jsonObj.getString("maxValue");
						if(minValue != null && minValue.trim().length()>0){
							doubleRangeValidator.setMinValue(Double.parseDouble(minValue));
						} else {
							doubleRangeValidator.setMinValue(-Double.MAX_VALUE);
						}
						if(maxValue != null && maxValue.trim().length()>0){
							doubleRangeValidator.setMaxValue(Double.parseDouble(maxValue));
						} else {
							doubleRangeValidator.setMaxValue(Double.MAX_VALUE);
						}
						doubleRangeValidator.setErrorMessage(errorMessage);
						gridListData = convertValidatorJsonData(doubleRangeValidator.getName(), doubleRangeValidator.getDesc());
						
					}else if("jsFunction".equals(validatorType.trim())){
						String functionName = jsonObj.getString("functionName");
						JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) list.get(index);
						jsFunctionValidator.setErrorMessage(errorMessage);
						jsFunctionValidator.setFunctionName(functionName);
						gridListData = convertValidatorJsonData(jsFunctionValidator.getName(), jsFunctionValidator.getDesc());
						
					}else if("jsExpression".equals(validatorType.trim())){
						String expression = jsonObj.getString("expression");
						JSExpressionValidator jsExpressionValidator = (JSExpressionValidator) list.get(index);
						jsExpressionValidator.setErrorMessage(errorMessage);
						jsExpressionValidator.setExpression(expression);
						gridListData = convertValidatorJsonData(jsExpressionValidator.getName(), jsExpressionValidator.getDesc());
						
					}
					
					out.write(gridListData);
				}
			}
			if("delete".equals(actionType)){
				// As in saveInputValidators, the rowNum field is used and newList replaces the
				// list without index rowNum.
				if(rowNum != null){
					// A muiInput left null by an unmatched componentId throws NullPointerException
					// here, and the catch returns "error".
					List<MValidator> list = muiInput.getValidatorList();					
					List<MValidator> newList = new ArrayList<MValidator>();
					MValidator tempMv = null;
					for(int i=0;i<list.size();i++){
						if(i!=rowNum){
							tempMv = list.get(i);
							newList.add(tempMv);
						}
					}
					list.remove(rowNum);
					muiInput.setValidatorList(newList);
					out.write("deleteSuccess");
				}
			}
			if("up".equals(actionType)){
				List<MValidator> list = muiInput.getValidatorList();
				// Moves apply only when the neighbour exists. Otherwise nothing is written back.
				if(rowNum != null && rowNum > 0){
					// With four entries, rowNum 2 swaps entries 1 and 2, moving that validator one
					// place earlier.
					Collections.swap(list, rowNum, rowNum-1);
					out.write("upSuccess");
				}
			}
			if("down".equals(actionType)){
				List<MValidator> list = muiInput.getValidatorList();
				if(rowNum != null && rowNum < list.size() - 1){
					Collections.swap(list, rowNum, rowNum+1);
					// With four entries, rowNum 2 swaps entries 2 and 3, while rowNum 3 is already
					// last and is left alone.
					out.write("downSuccess");
				}
			}
			
			// Returns a null result again, so the written text is the whole reply.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}		
	}
	
	
	/**
	 * 获取要更新的验证器
	 * 
	 * @return
	 */
	public String getH5UpdateValidator() {
		// rowNum must parse as an int. Failures here and at list.get below are not caught.
		String rowNum = request.getParameter("rowNum");
		// The index is checked only by list.get below: -1, or a value at or past the size, throws
		// IndexOutOfBoundsException.
		int index = Integer.parseInt(rowNum);
		
		// The component is looked up by componentId the same way as in getH5DataValidators and
		// saveH5DataValidators.
		String componentId = request.getParameter("componentId");
		MUIInput muiInput = null;
		if(componentId != null && componentId.trim().length() > 0 ){
			FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
			if(formModel != null){
				MUIComponent component = ComponentUtil.findComponentById(formModel.getViewRoot(),componentId);
				if( component != null && (component instanceof MUIInput) ){
					muiInput = (MUIInput)component;
				}
			}
		}else{
			muiInput = (MUIInput)getMUIComponent();
		}
		// A componentId that matches no input leaves muiInput null, and this call throws
		// NullPointerException.
		List<MValidator> list = muiInput.getValidatorList();
		MValidator validator = list.get(index);
		if (validator != null) {
			// Uses the same type dispatch as getUpdateValidator, except that the range bounds are
			// converted to plain digits below.
			if (validator instanceof EmailValidator) {
				EmailValidator emailValidator = (EmailValidator) validator;
				validatorType = "email";
				errorMessage = emailValidator.getErrorMessage();
			} else if (validator instanceof PostCodeValidator) {
				PostCodeValidator postCodeValidator = (PostCodeValidator) validator;
				validatorType = "postCode";
				errorMessage = postCodeValidator.getErrorMessage();
			} else if (validator instanceof MobileTelephoneValidator) {
				MobileTelephoneValidator mobilePhoneValidator = (MobileTelephoneValidator) validator;
				validatorType = "mobileTelephone";
				errorMessage = mobilePhoneValidator.getErrorMessage();
			} else if (validator instanceof IdentityCardValidator) {
				IdentityCardValidator identityCardValidator = (IdentityCardValidator) validator;
				validatorType = "identityCard";
				errorMessage = identityCardValidator.getErrorMessage();
			} else if (validator instanceof PrecisionValidator) {
				PrecisionValidator precisionValidator = (PrecisionValidator) validator;
				validatorType = "precision";
				errorMessage = precisionValidator.getErrorMessage();
				// The precision is stored as text, for example 2 becomes "2".
				precision = Integer.toString(precisionValidator.getPrecision());
			} else if (validator instanceof RegexpValidator) {
				RegexpValidator regexpValidator = (RegexpValidator) validator;
				validatorType = "regexp";
				errorMessage = regexpValidator.getErrorMessage();
				expression = regexpValidator.getRegexp();
			} else if (validator instanceof LengthValidator) {
				LengthValidator lengthValidator = (LengthValidator) validator;
				validatorType = "length";
				errorMessage = lengthValidator.getErrorMessage();
				minValue = Integer.toString(lengthValidator.getMinLength());
				maxValue = Integer.toString(lengthValidator.getMaxLength());
				
				// BigDecimal.toPlainString rewrites exponent text as plain digits. For example,
				// "1.0E7" becomes "10000000" and "1.0E-4" becomes "0.00010".
				if(minValue.indexOf("E") > 0){
					BigDecimal bd= new BigDecimal(minValue);
					minValue=bd.toPlainString();
				}
				if(maxValue.indexOf("E") > 0){
					BigDecimal bd= new BigDecimal(maxValue);
					maxValue=bd.toPlainString();
				}
				
			} else if (validator instanceof LongRangeValidator) {
				LongRangeValidator longRangeValidator = (LongRangeValidator) validator;
				validatorType = "longRange";
				errorMessage = longRangeValidator.getErrorMessage();
				minValue = Long.toString(longRangeValidator.getMinValue());
				maxValue = Long.toString(longRangeValidator.getMaxValue());
				
				if(minValue.indexOf("E") > 0){
					BigDecimal bd= new BigDecimal(minValue);
					minValue=bd.toPlainString();
				}
				if(maxValue.indexOf("E") > 0){
					BigDecimal bd= new BigDecimal(maxValue);
					maxValue=bd.toPlainString();
				}
				
			} else if (validator instanceof DoubleRangeValidator) {
				DoubleRangeValidator doubleRangeValidator = (DoubleRangeValidator) validator;
				validatorType = "doubleRange";
				errorMessage = doubleRangeValidator.getErrorMessage();
				// For example, 0.5 prints as "0.5" and needs no change, while 12345678.0 prints as
				// "1.2345678E7" and is expanded to "12345678" below.
				minValue = Double.toString(doubleRangeValidator.getMinValue());
				maxValue = Double.toString(doubleRangeValidator.getMaxValue());
				
				// Double.toString switches to exponent form at ten million and above. The update
				// default Double.MAX_VALUE prints as "1.7976931348623157E308", and toPlainString
				// expands it to a 309-digit integer string so the form shows plain digits. The
				// index test is "> 0" because an exponent marker never starts the text. The same
				// holds for "-1.7976931348623157E308", whose E sits at index 19.
				if(minValue.indexOf("E") > 0){
					BigDecimal bd= new BigDecimal(minValue);
					minValue=bd.toPlainString();
				}
				if(maxValue.indexOf("E") > 0){
					BigDecimal bd= new BigDecimal(maxValue);
					maxValue=bd.toPlainString();
				}
				
			} else if (validator instanceof JSFunctionValidator) {
				JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) validator;
				validatorType = "jsFunction";
				errorMessage = jsFunctionValidator.getErrorMessage();
				// The function name is copied unchanged for the page.
				functionName = jsFunctionValidator.getFunctionName();
			} else if (validator instanceof JSExpressionValidator) {
				JSExpressionValidator jsExpressionValidator = (JSExpressionValidator) validator;
				validatorType = "jsExpression";
				errorMessage = jsExpressionValidator.getErrorMessage();
				// The expression shares the field that regexp uses for its pattern.
				expression = jsExpressionValidator.getExpression();
			} 
			
			// The H5 page reads the same fields through the getters. A null entry yields no result
			// view.
			return "loadH5DataValidatorPage";
		} else {
			// A null entry gives no view and leaves every field as it was.
			return null;
		}
	}
	
	/*****************************************getters and setters***********************************************/
	
	public String getValidatorType() {
		// Holds one of the type keys written by the read methods, such as email or doubleRange.
		// After getH5DataValidators it is the last matched row's type.
		return validatorType;
	}

	public void setValidatorType(String validatorType) {
		// The save methods never read a value set here; they use the request parameter in a local
		// of the same name.
		this.validatorType = validatorType;
	}

	public String getErrorMessage() {
		// Read by the pages after a read method has run. Both save methods also overwrite it with
		// the message from data.
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getPrecision() {
		// Holds the precision as text and is filled only for a PrecisionValidator.
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getMinValue() {
		// Shared by length, longRange and doubleRange. After getUpdateValidator a reset double
		// bound is in exponent form, while after getH5UpdateValidator it is plain digits.
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		// Shares its formatting and its owners with minValue.
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getFunctionName() {
		// Filled only for a JSFunctionValidator, and by add through the JSON key rather than this
		// field.
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getExpression() {
		// Shared by regexp and jsExpression, so it holds the pattern for one and the expression
		// for the other.
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public Integer getRowNum() {
		// Null unless setRowNum was called; update does not use this field.
		return rowNum;
	}

	/**
	 * This field, not the rowNum request parameter, drives delete, up and down in both save
	 * methods. The update branches parse the parameter instead.
	 */
	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}

	public String getComponentType() {
		// None of the action methods here reads this field. getInputValidators and getMUIComponent
		// use the componentType request parameter instead.
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}
	
	
}
