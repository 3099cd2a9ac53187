/*
 * Converts form controls between FormItem objects and the JSON used by the front-end form
 * designer, in both directions. On output, convert2Json has convertCommonProps2Json build the
 * top-level keys and a shared options object. A writer picked by the exact type string then adds
 * its keys, followed by the advanced settings, JS callbacks for basic input types, and the
 * validator array; the JSON text is then appended to the caller's buffer. On input, convert2Item
 * has convertCommonProps2Item restore the shared fields, callbacks and validators, then a
 * type-specific reader fills the rest from options. Writers mostly fill unset values with empty
 * strings or false, and readers skip blank text. No state is kept between calls.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.validator.BaseValidator;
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

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.cxf.common.util.StringUtils;

/**
 * <p>
 * Description: 转换器， 将前台表单设计器的Json格式数据与pojo相互转换
 * 
 */
public class FormItemJsonHelper {
	/**
	 * 控件属性
	 * @param formItem 控件信息
	 * @param buffer 输出的Json字符串
	 */
	public void convert2Json(FormItem formItem, StringBuffer buffer) {

		// Front-end types are matched by exact, case-sensitive string; an unknown or null type
		// still gets the common, advanced and validator output, only the type-specific options are
		// skipped.
		String type = formItem.getType();
		// itemInfo is the object whose text is appended to the buffer at the end; every helper
		// below writes either into it or into the options object fetched from it.
		JSONObject itemInfo = new JSONObject();
		// 抽取公用属性
		convertCommonProps2Json(itemInfo, formItem);

		// The type converters below write into this options object, so their keys end up nested
		// under "options" in the output and not at the item's top level.
		JSONObject optionInfo = itemInfo.getJSONObject("options");
		// Only one branch of this chain runs. The time and textarea branches, and the multiselect
		// and listbox branches further down, have empty bodies, so those types carry only the
		// common, advanced and callback options.
		if ("input".equals(type)) {
			// Writes mask plus the lookup keys (dataSourceId, getDataUrl, idField and others) that
			// convert2Input reads back under the same names.
			convertInput2Json(formItem, optionInfo);
		} else if ("number".equals(type)) {
			// Number controls get precision, textPattern, pattern and the two boolean flags, each
			// with a default when unset.
			convertNumber2Json(formItem, optionInfo);
		} else if ("date".equals(type)) {
			// Date controls share the pattern key and getter with number controls.
			convertDate2Json(formItem, optionInfo);
		} else if ("time".equals(type)) {

		} else if ("textarea".equals(type)) {

		} else if ("radio".equals(type)) {
			// Radio writes labelValue, optionValue and groupId, which convert2Radio reads back.
			convertRadio2Json(formItem, optionInfo);
		} else if ("radiogroup".equals(type)) {
			// Radio groups and checkbox groups both write only the columns key.
			convertRadioGroup2Json(formItem, optionInfo);
		} else if ("checkbox".equals(type)) {
			convertCheckBox2Json(formItem, optionInfo);
		} else if ("checkboxgroup".equals(type)) {
			// Uses the same columns rule as radio groups, and convert2CheckBoxGroup parses it back
			// the same way.
			convertCheckBoxGroup2Json(formItem, optionInfo);
		} else if ("select".equals(type)) {
			// Select writes the relation keys, the digit settings and the ajax keys, which
			// convert2Select reads back.
			convertSelect2Json(formItem, optionInfo);
		} else if ("multiselect".equals(type)) {
		} else if ("listbox".equals(type)) {

		} else if ("SingleFileUpload".equals(type)) {
			// The plain single upload has only fileType, while the multi upload adds showPreview
			// and maxFileCount.
			convertFileUpload2Json(formItem, optionInfo);
		} else if ("MultiFileUpload".equals(type)) {
			// Multi upload writes showPreview, fileType and maxFileCount, which
			// convert2MultiFileUpload reads back.
			convertMultiFileUpload2Json(formItem, optionInfo);
		} else if ("SingleUserSelect".equals(type)) {
			// The four user and dept selector writers produce the same three keys: bindId,
			// bindName and isDesign.
			convertSingleUserSelect2Json(formItem, optionInfo);
		} else if ("MultiUserSelect".equals(type)) {
			// Same three keys as the single user selector.
			convertMultiUserSelect2Json(formItem, optionInfo);
		} else if ("SingleDeptSelect".equals(type)) {
			// Same three keys as the user selectors.
			convertSingleDeptSelect2Json(formItem, optionInfo);
		} else if ("MultiDeptSelect".equals(type)) {
			// Same three keys as the other selectors; convert2MultiDeptSelect reads them back.
			convertMultiDeptSelect2Json(formItem, optionInfo);
		} else if ("ProcessOpinion".equals(type)) {
			// The opinion control's two flags are written as showMultiComments and showDep.
			convertProcessOptions2Json(formItem, optionInfo);
		}else if ("popupselect".equals(type)) {
			// Popup select writes src, popupTitle and dialogStyle, which convert2Popupselect reads
			// back.
			convertPopupselect2Json(formItem, optionInfo);
		}else if("DesignSingleFileUpload".equals(type)){
			// The design upload writers emit the largest key sets, with a default for every field.
			convertDesignFileUpload2Json(formItem, optionInfo);
        }else if("DesignMultiFileUpload".equals(type)){
        	// Like the single design upload, plus uploadAgain and annexNum and without isView.
        	convertDesignMultiFileUpload2Json(formItem, optionInfo);
        }

		// Runs after the type converters, so an advanced key with the same name as a type-specific
		// key replaces it.
		convertAdvancedProps(formItem, optionInfo);

		// Only these basic input types carry JS callbacks; upload, user, dept, opinion and popup
		// controls never emit onclick and the other event keys.
		boolean hasEvent = false;
		// Time, textarea, multiselect and listbox have no type-specific options above, yet they
		// are in this list, so they still get their callbacks written.
		if ("input".equals(type) || "number".equals(type) || "date".equals(type) || "time".equals(type)
				|| "textarea".equals(type) || "radio".equals(type) || "radiogroup".equals(type)
				|| "checkbox".equals(type) || "checkboxgroup".equals(type) || "select".equals(type)
				|| "multiselect".equals(type) || "listbox".equals(type)) {
			hasEvent = true;
		}
		if (hasEvent) {
			// 回调函数
			convertJsEvents(formItem, optionInfo);
		}

		// 验证器
		convertValidators(formItem, itemInfo);
		// The result is appended as one JSON object; callers that join several items must add
		// their own separators.
		buffer.append(itemInfo.toString());

	}

	/**
	 * Writes each JS callback only when it has non-blank text, so whitespace-only handlers are
	 * dropped and the key is absent rather than empty.
	 */
	private void convertJsEvents(FormItem item, JSONObject itemInfo) {
		// 回调函数
		String onclick = item.getOnclick();
		// The trim is only used for the test; the stored text keeps its spaces. For example, "
		// doIt() " is written as " doIt() ", while "   " is left out.
		if (onclick != null && onclick.trim().length() > 0) {
			itemInfo.put("onclick", onclick);
		}

		// Each callback is handled alone, so any mix of the six handlers can be present.
		String onblur = item.getOnblur();
		if (onblur != null && onblur.trim().length() > 0) {
			itemInfo.put("onblur", onblur);
		}

		String onchange = item.getOnchange();
		if (onchange != null && onchange.trim().length() > 0) {
			itemInfo.put("onchange", onchange);
		}

		// The key is spelled ondbclick, and convertCommonProps2Item reads that same spelling. Both
		// sides must keep the same name or the handler is lost on the way back.
		String ondbclick = item.getOndbclick();
		if (ondbclick != null && ondbclick.trim().length() > 0) {
			itemInfo.put("ondbclick", ondbclick);
		}

		String onfocus = item.getOnfocus();
		if (onfocus != null && onfocus.trim().length() > 0) {
			itemInfo.put("onfocus", onfocus);
		}

		// The six keys written here are the same six that convertCommonProps2Item looks for inside
		// options.
		String onselect = item.getOnselect();
		if (onselect != null && onselect.trim().length() > 0) {
			itemInfo.put("onselect", onselect);
		}

	}

	/**
	 * <p>
	 * Description: 高级属性，字符长度只适用于input和textarea控件
	 * 
	 * @param item
	 * @param itemInfo
	 */
	private void convertAdvancedProps(FormItem item, JSONObject itemInfo) {
		// Unlike the type converters, these keys are only written when set, so a missing key here
		// means "not configured" rather than an empty default.
		String type = item.getType();

		// Only null is skipped, so an explicit false is still written as "required": false and
		// restored through getBoolean.
		Boolean required = item.getRequired();
		if (required != null) {
			itemInfo.put("required", required);
		}

		String readonlyStr = item.getReadonlyStr();
		// readonlyStr, toTextStr and renderedStr are read back by convertCommonProps2Item from
		// options under these same keys, and only when the text is not empty.
		if (!StringUtils.isEmpty(readonlyStr)) {
			itemInfo.put("readonlyStr", readonlyStr);
		}

		String toTextStr = item.getToTextStr();
		if (!StringUtils.isEmpty(toTextStr)) {
			itemInfo.put("toTextStr", toTextStr);
		}

		String renderedStr = item.getRenderedStr();
		if (!StringUtils.isEmpty(renderedStr)) {
			itemInfo.put("renderedStr", renderedStr);
		}

		// The length limit is written only for input and textarea even when other types hold a
		// length value.
		if ("input".equals(type) || "textarea".equals(type)) {
			// 字符长度
			Integer lengthLimit = item.getLength();
			// For example, an input with length 20 gets "lengthLimit": 20 in options, while a
			// select with length 20 gets nothing here. The common writer still gives the select an
			// empty "length" key.
			if (lengthLimit != null) {
				itemInfo.put("lengthLimit", lengthLimit);
			}
		}

		// The key keeps the spelling extentionAttribute, matching the getter and the reader in
		// convertCommonProps2Item.
		String extentionAttribute = item.getExtentionAttribute();
		if (!StringUtils.isEmpty(extentionAttribute)) {
			itemInfo.put("extentionAttribute", extentionAttribute);
		}

		// Only the A, C, E, F and G properties are copied, both here and in
		// convertCommonProps2Item, each under its own key and only when non-empty.
		String propertyA = item.getPropertyA();
		if (!StringUtils.isEmpty(propertyA)) {
			itemInfo.put("propertyA", propertyA);
		}

		String propertyC = item.getPropertyC();
		if (!StringUtils.isEmpty(propertyC)) {
			itemInfo.put("propertyC", propertyC);
		}

		String propertyF = item.getPropertyF();
		if (!StringUtils.isEmpty(propertyF)) {
			itemInfo.put("propertyF", propertyF);
		}

		String propertyG = item.getPropertyG();
		if (!StringUtils.isEmpty(propertyG)) {
			itemInfo.put("propertyG", propertyG);
		}
		
		String propertyE = item.getPropertyE();
		if (!StringUtils.isEmpty(propertyE)) {
			itemInfo.put("propertyE", propertyE);
		}
	}

	/**
	 * Maps each validator object to its front-end descriptor; convertCommonProps2Item reads the
	 * same validatorType strings back, so both sides must change together.
	 */
	@SuppressWarnings("rawtypes")
	private void convertValidators(FormItem item, JSONObject itemInfo) {
		// An empty array is always written, so "dataValidators" is present even when the item has
		// no validators.
		JSONArray listInfo = new JSONArray();
		// The list is raw, so nothing checks element types until the cast in the loop; a null list
		// leaves the array empty.
		List validators = item.getValidatorList();
		boolean isFirst = true;
		if (validators != null) {
			// Validators keep their list order in the array, and convertCommonProps2Item adds them
			// back in array order, so the order survives a round trip.
			for (int i = 0; i < validators.size(); i++) {
				// Every element must be a BaseValidator or the cast throws ClassCastException and
				// the whole conversion fails.
				BaseValidator validator = (BaseValidator) validators.get(i);
				// Regexp, JS function and JS expression validators are tested first; each needs
				// its own extra property.
				if (validator instanceof RegexpValidator) {
					// The regular expression goes out under "expression", the same key the JS
					// expression validator uses; validatorType is what tells the two apart on the
					// way back.
					JSONObject regInfo = new JSONObject();
					regInfo.put("validatorType", "regexp");
					regInfo.put("validatorName", "正则表达式验证器");
					regInfo.put("expression", ((RegexpValidator) validator)
							.getRegexp());
					// Each descriptor carries errorMessage; when it is absent on input, the reader
					// uses an empty string.
					regInfo.put("errorMessage", validator.getErrorMessage());
					listInfo.add(regInfo);
				} else if (validator instanceof JSFunctionValidator) {
					JSONObject regInfo = new JSONObject();
					regInfo.put("validatorType", "jsFunction");
					regInfo.put("validatorName", "JS方法验证器");
					// The function name is stored under functionName, which the jsFunction branch
					// of convertCommonProps2Item reads with getString.
					regInfo.put("functionName",
							((JSFunctionValidator) validator).getFunctionName());
					regInfo.put("errorMessage", validator.getErrorMessage());
					listInfo.add(regInfo);
				} else if (validator instanceof JSExpressionValidator) {
					JSONObject regInfo = new JSONObject();
					regInfo.put("validatorType", "jsExpression");
					regInfo.put("validatorName", "JS表达式验证器");
					// The expression is written under the same key as a regexp, and the
					// jsExpression branch reads it back with getString.
					regInfo.put("expression",
							((JSExpressionValidator) validator).getExpression());
					regInfo.put("errorMessage", validator.getErrorMessage());
					listInfo.add(regInfo);
				} else {
					// A fresh object is created for each validator, so no descriptor shares keys
					// with another.
					JSONObject regInfo = new JSONObject();
					// A validator of a type not listed here is dropped from the output without
					// error.
					if (validator instanceof PostCodeValidator) {
						// Post code, email, mobile telephone and identity card descriptors carry
						// only type, name and error message, because their validators need no
						// settings.
						regInfo.put("validatorType", "postCode");
						regInfo.put("validatorName", "邮编验证器");
						regInfo.put("errorMessage", validator.getErrorMessage());
						listInfo.add(regInfo);
					} else if (validator instanceof PrecisionValidator) {
						regInfo.put("validatorType", "precision");
						regInfo.put("validatorName", "小数精度验证器");
						regInfo.put("errorMessage", validator.getErrorMessage());
						// Only the precision validator carries an extra numeric value besides the
						// error message.
						regInfo.put("precision", ((PrecisionValidator) validator).getPrecision());
						listInfo.add(regInfo);
					} else if (validator instanceof LengthValidator) {
						regInfo.put("validatorType", "length");
						regInfo.put("validatorName", "字符长度验证器");
						regInfo.put("errorMessage", validator.getErrorMessage());
						// Length, long range and double range validators share the minValue and
						// maxValue key names, so the front end tells them apart only by
						// validatorType.
						regInfo.put("minValue", ((LengthValidator) validator).getMinLength());
						// For example, a LengthValidator with lengths 2 and 10 gives
						// {"validatorType":"length",...,"minValue":2,"maxValue":10}, and the
						// reader rebuilds it with the same bounds.
						regInfo.put("maxValue", ((LengthValidator) validator).getMaxLength());
						listInfo.add(regInfo);
					} else if (validator instanceof LongRangeValidator) {
						regInfo.put("validatorType", "longRange");
						regInfo.put("validatorName", "整数范围验证器");
						regInfo.put("errorMessage", validator.getErrorMessage());
						// convertCommonProps2Item reads these bounds with getInt into int
						// variables before passing them to the setters.
						regInfo.put("minValue", ((LongRangeValidator) validator).getMinValue());
						regInfo.put("maxValue", ((LongRangeValidator) validator).getMaxValue());
						listInfo.add(regInfo);
					} else if (validator instanceof DoubleRangeValidator) {
						regInfo.put("validatorType", "doubleRange");
						regInfo.put("validatorName", "小数范围验证器");
						regInfo.put("errorMessage", validator.getErrorMessage());
						// The double range reader uses getDouble instead, so fractional bounds
						// such as 0.5 keep their fraction.
						regInfo.put("minValue", ((DoubleRangeValidator)validator).getMinValue());
						regInfo.put("maxValue", ((DoubleRangeValidator)validator).getMaxValue());
						listInfo.add(regInfo);
					} else if (validator instanceof EmailValidator) {
						// validatorName is written in every descriptor, but the reader only needs
						// validatorType to pick the class.
						regInfo.put("validatorType", "email");
						regInfo.put("validatorName", "Email验证器");
						regInfo.put("errorMessage", validator.getErrorMessage());
						listInfo.add(regInfo);
					} else if (validator instanceof MobileTelephoneValidator) {
						regInfo.put("validatorType", "mobileTelephone");
						regInfo.put("validatorName", "手机验证器");
						regInfo.put("errorMessage", validator.getErrorMessage());
						listInfo.add(regInfo);
					} else if (validator instanceof IdentityCardValidator) {
						regInfo.put("validatorType", "identityCard");
						regInfo.put("validatorName", "身份证验证器");
						regInfo.put("errorMessage", validator.getErrorMessage());
						listInfo.add(regInfo);
					}
				}
				isFirst = false;
			}
		}

		// Stored on the item itself, not inside options, matching where convertCommonProps2Item
		// looks for it.
		itemInfo.put("dataValidators", listInfo);
	}

	/**
	 * Input controls always get a mask key, with an empty string standing in for a missing mask.
	 */
	private void convertInput2Json(FormItem formItem, JSONObject itemInfo) {

		// 掩码
		String mask = formItem.getMask();
		// For example, a mask of "999-999" is written as is, while a null or empty mask becomes
		// "mask": "". convert2Input skips that empty value.
		if (!StringUtils.isEmpty(mask)) {
			itemInfo.put("mask", mask);
		} else {
			itemInfo.put("mask", "");
		}
		
		//联动对象ID
		itemInfo.put("dataSourceId", formItem.getDataSourceId());
		//联动动作
		itemInfo.put("getDataMethod", formItem.getGetDataMethod());
		//开启大写触发查询
		itemInfo.put("isFilterInput", formItem.getIsFilterInput());
		
		//获取数据URL
		itemInfo.put("getDataUrl", formItem.getGetDataUrl());
		//参数处理
		itemInfo.put("processData", formItem.getProcessData());
		//跨域访问
		itemInfo.put("isCrossDomain", formItem.getIsCrossDomain());
		//绑定字段
		itemInfo.put("onSetSelectValue", formItem.getOnSetSelectValue());
		//有效字段
		itemInfo.put("effectiveFields", formItem.getEffectiveFields());
		//字段别名
		itemInfo.put("fieldAlias", formItem.getFieldAlias());
		//选中ID字段
		itemInfo.put("idField", formItem.getIdField());
		//显示字段
		itemInfo.put("keyField", formItem.getKeyField());

	}

	/**
	 * Number controls always get every key, with empty strings and false as defaults, so the front
	 * end never sees them missing.
	 */
	private void convertNumber2Json(FormItem item, JSONObject itemInfo) {
		
		// 小数位数
		itemInfo.put("precision", "");
		// 文本显示模式
		String textPattern = item.getTextPattern();
		// textPattern and pattern are separate keys read from two different getters.
		if (!StringUtils.isEmpty(textPattern)) {
			itemInfo.put("textPattern", textPattern);
		} else {
			itemInfo.put("textPattern", "");
		}
		// 显示数字格式
		String pattern = item.getPattern();
		// The pattern key is shared with date controls, and convert2Number restores it with
		// setPattern.
		if (!StringUtils.isEmpty(pattern)) {
			itemInfo.put("pattern", pattern);
		} else {
			itemInfo.put("pattern", "");
		}
		// 是否显示千位分隔符
		Boolean isCurrency = item.getIsCurrency();
		// A null flag is written as false, so after a round trip an unset value and an explicit
		// false look the same.
		if (isCurrency != null) {
			itemInfo.put("isCurrency", isCurrency);
		} else {
			itemInfo.put("isCurrency", false);
		}
		// 金额预处理
		Boolean preDeduction = item.getPreDeduction();
		// Like isCurrency, a null preDeduction is written as false, so the reader stores false
		// rather than leaving it null.
		if (preDeduction != null) {
			itemInfo.put("preDeduction", preDeduction);
		} else {
			itemInfo.put("preDeduction", false);
		}
	}

	/**
	 * Date controls only carry a display pattern; convert2Date reads nothing back.
	 */
	private void convertDate2Json(FormItem item, JSONObject itemInfo) {
		
		// The same getPattern value is used as for number controls, under the same key.
		String pattern = item.getPattern();
		if (!StringUtils.isEmpty(pattern)) {
			itemInfo.put("pattern", pattern);
		} else {
			itemInfo.put("pattern", "");
		}
	}

	/**
	 * A checkbox carries only its label value, empty when unset.
	 */
	private void convertCheckBox2Json(FormItem item, JSONObject itemInfo) {
		
		// The checkbox uses the same labelValue key and getter as the radio.
		String labelValue = item.getLabelValue();
		if (!StringUtils.isEmpty(labelValue)) {
			itemInfo.put("labelValue", labelValue);
		} else {
			itemInfo.put("labelValue", "");
		}
	}

	/**
	 * Columns is written as a number when set and as an empty string when unset, which
	 * convert2CheckBoxGroup treats as absent.
	 */
	private void convertCheckBoxGroup2Json(FormItem item, JSONObject itemInfo) {
		// 显示列数
		Integer columns = item.getColums();
		// For example, 3 columns give "columns": 3; the reader fetches it as the text "3" and
		// parses it back to 3. A null gives "", which the reader skips.
		if (columns != null) {
			itemInfo.put("columns", columns);
		} else {
			itemInfo.put("columns", "");
		}
	}

	/**
	 * A radio carries its label, option value and group id; all three default to empty strings.
	 */
	private void convertRadio2Json(FormItem item, JSONObject itemInfo) {
		
		// labelValue is the same key checkboxes use, and convert2Radio reads it back the same way.
		String labelValue = item.getLabelValue();
		if (!StringUtils.isEmpty(labelValue)) {
			itemInfo.put("labelValue", labelValue);
		} else {
			itemInfo.put("labelValue", "");
		}

		String optionValue = item.getOptionValue();
		if (!StringUtils.isEmpty(optionValue)) {
			itemInfo.put("optionValue", optionValue);
		} else {
			itemInfo.put("optionValue", "");
		}

		// groupId is kept as plain text; nothing here checks that other radios share it.
		String groupId = item.getGroupId();
		if (!StringUtils.isEmpty(groupId)) {
			itemInfo.put("groupId", groupId);
		} else {
			itemInfo.put("groupId", "");
		}
	}

	/**
	 * Same column rule as checkbox groups: number when set, empty string otherwise.
	 */
	private void convertRadioGroup2Json(FormItem item, JSONObject itemInfo) {
		
		// 显示列数
		Integer columns = item.getColums();
		// The method matches convertCheckBoxGroup2Json key for key; getColums is the getter both
		// use.
		if (columns != null) {
			itemInfo.put("columns", columns);
		} else {
			itemInfo.put("columns", "");
		}
	}

	/**
	 * Select options combine relation, code digit settings and ajax data source keys.
	 */
	private void convertSelect2Json(FormItem item, JSONObject itemInfo) {
		// 自动完成关联类型
		String relationType = item.getRelationType();
		// relationType, relationId and relationProperty are read back by convert2Select only when
		// non-empty.
		if (!StringUtils.isEmpty(relationType)) {
			itemInfo.put("relationType", relationType);
		} else {
			itemInfo.put("relationType", "");
		}
		// 自动完成关联ID
		String relationId = item.getRelationId();
		if (!StringUtils.isEmpty(relationId)) {
			itemInfo.put("relationId", relationId);
		} else {
			itemInfo.put("relationId", "");
		}
		// 关联的属性
		String relationProperty = item.getRelationProperty();
		if (!StringUtils.isEmpty(relationProperty)) {
			itemInfo.put("relationProperty", relationProperty);
		} else {
			itemInfo.put("relationProperty", "");
		}
		// 逻辑规则选择
		String rulePlaceHolder = item.getPlaceHolder();
		// The value comes from getPlaceHolder, with a capital H, and goes out as rulePlaceHolder.
		// This is separate from the placeholder key, which convertCommonProps2Json fills from
		// getPlaceholder.
		if (!StringUtils.isEmpty(rulePlaceHolder)) {
			itemInfo.put("rulePlaceHolder", rulePlaceHolder);
		} else {
			itemInfo.put("rulePlaceHolder", "");
		}
		// 显示数字编码
		Integer digit = item.getDigit();
		// Digit and levelDigit go out as numbers or empty strings; convert2Select parses them back
		// with Integer.valueOf.
		if (digit != null) {
			// For example, a digit of 4 is written as 4; convert2Select fetches it as text "4" and
			// parses it with Integer.valueOf.
			itemInfo.put("digit", digit);
		} else {
			itemInfo.put("digit", "");
		}
		// 层级数字编码
		Integer levelDigit = item.getLevelDigit();
		if (levelDigit != null) {
			itemInfo.put("levelDigit", levelDigit);
		} else {
			itemInfo.put("levelDigit", "");
		}
		// These ajax keys are written as returned by the getters with no empty-string default.
		itemInfo.put("isAjaxData",item.getIsAjaxData());
		// These keys share names with the ones convertInput2Json writes, so both readers use the
		// same key strings.
		itemInfo.put("dataSourceId",item.getDataSourceId());
		itemInfo.put("idField",item.getIdField());
		itemInfo.put("keyField",item.getKeyField());
		itemInfo.put("getDataUrl",item.getGetDataUrl());
		itemInfo.put("processData",item.getProcessData());
		itemInfo.put("isCrossDomain",item.getIsCrossDomain());
		
	}

	/**
	 * Single file upload only carries the allowed file type.
	 */
	private void convertFileUpload2Json(FormItem item, JSONObject itemInfo) {
		
		// fileType is the only key this writer adds for plain single uploads; convert2FileUpload
		// reads it back when non-empty.
		String fileType = item.getFileType();
		if (!StringUtils.isEmpty(fileType)) {
			itemInfo.put("fileType", fileType);
		} else {
			itemInfo.put("fileType", "");
		}
	}
	
	/**
	 * Design single upload writes every key with a default, so the designer always receives the
	 * full set.
	 */
	private void convertDesignFileUpload2Json(FormItem item, JSONObject itemInfo){
		// Every string field here follows one pattern: the value when non-empty, else an empty
		// string. convert2DesignFileUpload keeps only non-blank text, so the empty defaults are
		// dropped on the way back.
		String bindDataValue = item.getBindDataValue();
		if (!StringUtils.isEmpty(bindDataValue)) {
			itemInfo.put("bindDataValue", bindDataValue);
		} else {
			itemInfo.put("bindDataValue", "");
		}
		
		String dataObject = item.getDataObject();
		if (!StringUtils.isEmpty(dataObject)) {
			itemInfo.put("dataObject", dataObject);
		} else {
			itemInfo.put("dataObject", "");
		}
		
		String relationPro = item.getRelationPro();
		if (!StringUtils.isEmpty(relationPro)) {
			itemInfo.put("relationPro", relationPro);
		} else {
			itemInfo.put("relationPro", "");
		}
		
		String relationProValue = item.getRelationProValue();
		if (!StringUtils.isEmpty(relationProValue)) {
			itemInfo.put("relationProValue", relationProValue);
		} else {
			itemInfo.put("relationProValue", "");
		}
		
		String fileId = item.getFileId();
		if (!StringUtils.isEmpty(fileId)) {
			itemInfo.put("fileId", fileId);
		} else {
			itemInfo.put("fileId", "");
		}
		
		String fileName = item.getFileName();
		if (!StringUtils.isEmpty(fileName)) {
			itemInfo.put("fileName", fileName);
		} else {
			itemInfo.put("fileName", "");
		}
		
		String fileSizes = item.getFileSizes();
		if (!StringUtils.isEmpty(fileSizes)) {
			itemInfo.put("fileSizes", fileSizes);
		} else {
			itemInfo.put("fileSizes", "");
		}
		
		// designFileType is a separate key and getter from the fileType used by the plain upload
		// controls.
		String designFileType = item.getDesignFileType();
		if (!StringUtils.isEmpty(designFileType)) {
			itemInfo.put("designFileType", designFileType);
		} else {
			itemInfo.put("designFileType", "");
		}
		
		String contents = item.getContents();
		if (!StringUtils.isEmpty(contents)) {
			itemInfo.put("contents", contents);
		} else {
			itemInfo.put("contents", "");
		}
		
		// saveType, queryCondition and the two path fields are all plain text, with no checks on
		// their content.
		String saveType = item.getSaveType();
		if (!StringUtils.isEmpty(saveType)) {
			itemInfo.put("saveType", saveType);
		} else {
			itemInfo.put("saveType", "");
		}
		
		String queryCondition = item.getQueryCondition();
		if (!StringUtils.isEmpty(queryCondition)) {
			itemInfo.put("queryCondition", queryCondition);
		} else {
			itemInfo.put("queryCondition", "");
		}
		
		// The root and sub paths are written as two separate keys and read back into two separate
		// setters.
		String fileRootPath = item.getFileRootPath();
		if (!StringUtils.isEmpty(fileRootPath)) {
			itemInfo.put("fileRootPath", fileRootPath);
		} else {
			itemInfo.put("fileRootPath", "");
		}
		
		String fileSubPath = item.getFileSubPath();
		if (!StringUtils.isEmpty(fileSubPath)) {
			itemInfo.put("fileSubPath", fileSubPath);
		} else {
			itemInfo.put("fileSubPath", "");
		}
		
		// Download, view and delete flags default to false when unset.
		Boolean isDowload = item.getIsDowload();
		if (isDowload != null) {
			itemInfo.put("isDowload", isDowload);
		} else {
			itemInfo.put("isDowload", false);
		}
		
		// isView appears only in the single design upload, and convert2DesignFileUpload is the
		// only reader that restores it.
		Boolean isView = item.getIsView();
		if(isView != null){
			itemInfo.put("isView", isView);
		}else{
			itemInfo.put("isView",false);
		}
		
		Boolean isDeleted = item.getIsDeleted();
		if(isDeleted != null){
			itemInfo.put("isDeleted", isDeleted);
		}else{
			itemInfo.put("isDeleted", false);
		}
		
		// A missing annex size is written as a JSON null rather than an empty string.
		Long annexSize = item.getAnnexSize();
		if(annexSize != null){
			itemInfo.put("annexSize", annexSize);
		}else{
			itemInfo.put("annexSize", null);
		}
		
		// annexType uses the usual empty-string default, unlike annexSize just above.
		String annexType = item.getAnnexType();
		if(!StringUtils.isEmpty(annexType)){
			itemInfo.put("annexType", annexType);
		}else{
			itemInfo.put("annexType", "");
		}
	}

	/**
	 * Multi file upload carries preview flag, file type and the maximum number of files.
	 */
	private void convertMultiFileUpload2Json(FormItem item, JSONObject itemInfo) {
		
		// 显示预览
		Boolean showPreview = item.getShowPreview();
		// For example, a null showPreview is written as false; convert2MultiFileUpload then stores
		// false, so the item no longer holds null.
		if (showPreview != null) {
			itemInfo.put("showPreview", showPreview);
		} else {
			itemInfo.put("showPreview", false);
		}

		// 文件类型
		String fileType = item.getFileType();
		if (!StringUtils.isEmpty(fileType)) {
			itemInfo.put("fileType", fileType);
		} else {
			itemInfo.put("fileType", "");
		}
		// 最多文件数
		Integer maxFileCount = item.getFileNumber();
		// The count comes from getFileNumber but goes out as maxFileCount. For example, 5 files
		// give "maxFileCount": 5, and the reader restores it through setFileNumber.
		if (maxFileCount != null) {
			itemInfo.put("maxFileCount", maxFileCount);
		} else {
			itemInfo.put("maxFileCount", "");
		}

	}

	/**
	 * Design multi upload writes the same keys as the single version plus uploadAgain and
	 * annexNum, but no isView.
	 */
	private void convertDesignMultiFileUpload2Json(FormItem item, JSONObject itemInfo){
		// The thirteen string keys written from here to fileSubPath match
		// convertDesignFileUpload2Json in name, order and empty-string default.
		String bindDataValue = item.getBindDataValue();
		if (!StringUtils.isEmpty(bindDataValue)) {
			itemInfo.put("bindDataValue", bindDataValue);
		} else {
			itemInfo.put("bindDataValue", "");
		}
		
		String dataObject = item.getDataObject();
		if (!StringUtils.isEmpty(dataObject)) {
			itemInfo.put("dataObject", dataObject);
		} else {
			itemInfo.put("dataObject", "");
		}
		
		String relationPro = item.getRelationPro();
		if (!StringUtils.isEmpty(relationPro)) {
			itemInfo.put("relationPro", relationPro);
		} else {
			itemInfo.put("relationPro", "");
		}
		
		String relationProValue = item.getRelationProValue();
		if (!StringUtils.isEmpty(relationProValue)) {
			itemInfo.put("relationProValue", relationProValue);
		} else {
			itemInfo.put("relationProValue", "");
		}
		
		String fileId = item.getFileId();
		if (!StringUtils.isEmpty(fileId)) {
			itemInfo.put("fileId", fileId);
		} else {
			itemInfo.put("fileId", "");
		}
		
		String fileName = item.getFileName();
		if (!StringUtils.isEmpty(fileName)) {
			itemInfo.put("fileName", fileName);
		} else {
			itemInfo.put("fileName", "");
		}
		
		String fileSizes = item.getFileSizes();
		if (!StringUtils.isEmpty(fileSizes)) {
			itemInfo.put("fileSizes", fileSizes);
		} else {
			itemInfo.put("fileSizes", "");
		}
		
		String designFileType = item.getDesignFileType();
		if (!StringUtils.isEmpty(designFileType)) {
			itemInfo.put("designFileType", designFileType);
		} else {
			itemInfo.put("designFileType", "");
		}
		
		String contents = item.getContents();
		if (!StringUtils.isEmpty(contents)) {
			itemInfo.put("contents", contents);
		} else {
			itemInfo.put("contents", "");
		}
		
		String saveType = item.getSaveType();
		if (!StringUtils.isEmpty(saveType)) {
			itemInfo.put("saveType", saveType);
		} else {
			itemInfo.put("saveType", "");
		}
		
		String queryCondition = item.getQueryCondition();
		if (!StringUtils.isEmpty(queryCondition)) {
			itemInfo.put("queryCondition", queryCondition);
		} else {
			itemInfo.put("queryCondition", "");
		}
		
		String fileRootPath = item.getFileRootPath();
		if (!StringUtils.isEmpty(fileRootPath)) {
			itemInfo.put("fileRootPath", fileRootPath);
		} else {
			itemInfo.put("fileRootPath", "");
		}
		
		String fileSubPath = item.getFileSubPath();
		if (!StringUtils.isEmpty(fileSubPath)) {
			itemInfo.put("fileSubPath", fileSubPath);
		} else {
			itemInfo.put("fileSubPath", "");
		}
		
		// isDowload defaults to false, just as in the single design upload.
		Boolean isDowload = item.getIsDowload();
		if (isDowload != null) {
			itemInfo.put("isDowload", isDowload);
		} else {
			itemInfo.put("isDowload", false);
		}
		
		// Unlike the other flags, uploadAgain defaults to true when unset.
		Boolean uploadAgain = item.getUploadAgain();
		if(uploadAgain != null){
			itemInfo.put("uploadAgain", uploadAgain);
		}else{
			itemInfo.put("uploadAgain", true);
		}
		
		Boolean isDeleted = item.getIsDeleted();
		if(isDeleted != null){
			itemInfo.put("isDeleted", isDeleted);
		}else{
			itemInfo.put("isDeleted", false);
		}
		
		// As in the single design upload, a null size is written as JSON null and not as an empty
		// string.
		Long annexSize = item.getAnnexSize();
		if(annexSize != null){
			itemInfo.put("annexSize", annexSize);
		}else{
			itemInfo.put("annexSize", null);
		}
		
		String annexType = item.getAnnexType();
		if(!StringUtils.isEmpty(annexType)){
			itemInfo.put("annexType", annexType);
		}else{
			itemInfo.put("annexType", "");
		}
		
		// A missing annex count is written as JSON null, like annexSize.
		Long annexNum = item.getAnnexNum();
		// For example, an annexNum of 3 is written as 3, and convert2DesignMultiFileUpload
		// restores it through setAnnexNum.
		if(annexNum != null){
			itemInfo.put("annexNum", annexNum);
		}else{
			itemInfo.put("annexNum", null);
		}
	}

	/**
	 * The item's multi-user flag is published as showMultiComments.
	 */
	private void convertProcessOptions2Json(FormItem item, JSONObject itemInfo) {
		
		// 多人处理
		Boolean showMultiComments = item.getIsMultiUsers();
		// The flag comes from getIsMultiUsers but is published as showMultiComments;
		// convert2ProcessOptions maps it back to setIsMultiUsers.
		if (showMultiComments != null) {
			itemInfo.put("showMultiComments", showMultiComments);
		} else {
			itemInfo.put("showMultiComments", false);
		}
		
		// 显示部门
		Boolean showDep = item.getIsShowDep();
		// showDep defaults to false when unset, like showMultiComments.
		if (showDep != null) {
			itemInfo.put("showDep", showDep);
		} else {
			itemInfo.put("showDep", false);
		}
		
	}

	/**
	 * Builds the top-level keys and the shared options object; the options are stored as their
	 * JSON text at the end.
	 */
	private void convertCommonProps2Json(JSONObject itemInfo, FormItem item) {
		// type is used below in endsWith calls, so a null type throws a NullPointerException
		// there; callers must set a type before converting.
		String type = item.getType();
		// 类型
		itemInfo.put("type", item.getType());

		// 标识
		itemInfo.put("key", item.getId());

		// 控件的name属性
		String name = item.getName();
		// name and title default to empty strings; the reader copies them back even when empty.
		if (!StringUtils.isEmpty(name)) {
			itemInfo.put("name", name);
		} else {
			itemInfo.put("name", "");
		}

		// 控件标题
		String title = item.getTitle();
		if (!StringUtils.isEmpty(title)) {
			itemInfo.put("title", title);
		} else {
			itemInfo.put("title", "");
		}
		
		// 数据绑定
        if(!"DesignMultiFileUpload".equals(type) && !"DesignSingleFileUpload".equals(type) && !"MultiUserSelect".equals(type) && 
        	!"SingleUserSelect".equals(type) && !"MultiDeptSelect".equals(type) && !"SingleDeptSelect".equals(type)){
        	// getDataBinding is published as value, and convertCommonProps2Item restores it with
        	// setDataBinding when non-empty.
        	String value = item.getDataBinding();
    		if (!StringUtils.isEmpty(value)) {
    			itemInfo.put("value", value);
    		} else {
    			itemInfo.put("value", "");
    		}
        }

		// Everything put into this object ends up under the options key of itemInfo.
		JSONObject optionInfo = new JSONObject();

		// 标识
		optionInfo.put("id", item.getId());
		// 控件样式
		String style = item.getStyle();
		// The three style getters map to styleItem, styleLabel and styleText, and the reader maps
		// each back to setStyle, setLabelStyle and setValueStyle.
		if (!StringUtils.isEmpty(style)) {
			optionInfo.put("styleItem", style);
		} else {
			optionInfo.put("styleItem", "");
		}

		// Label样式
		String labelStyle = item.getLabelStyle();
		if (!StringUtils.isEmpty(labelStyle)) {
			optionInfo.put("styleLabel", labelStyle);
		} else {
			optionInfo.put("styleLabel", "");
		}

		// 内容样式
		String valueStyle = item.getValueStyle();
		if (!StringUtils.isEmpty(valueStyle)) {
			optionInfo.put("styleText", valueStyle);
		} else {
			optionInfo.put("styleText", "");
		}

		// 样式类
		String styleClass = item.getStyleClass();
		// styleClass keeps the same name on both sides.
		if (!StringUtils.isEmpty(styleClass)) {
			optionInfo.put("styleClass", styleClass);
		} else {
			optionInfo.put("styleClass", "");
		}
   
		// 占位表个
		String variable = item.getVariable();
		// The variable key is only written when set.
		if (!StringUtils.isEmpty(variable)) {
			optionInfo.put("variable", variable);
		}
		
		// 字符长度
        if("input".equals(type) || "textarea".equals(type) || "number".equals(type) || "select".equals(type) || "multiselect".equals(type) 
        	|| "listbox".equals(type) || "checkboxgroup".equals(type) || "radiogroup".equals(type) || "MultiUserSelect".equals(type) || "MultiDeptSelect".equals(type)){
        	// This length key is always an empty placeholder; the configured limit travels as
        	// lengthLimit, written by convertAdvancedProps for input and textarea only.
        	optionInfo.put("length", "");
        }

        //默认值
        if(!type.endsWith("FileUpload") && !"ProcessOpinion".equals(type)){
        	String defaultValue = item.getDefaultValue();
    		if (!StringUtils.isEmpty(defaultValue)) {
    			optionInfo.put("defaultValue", defaultValue);
    		} else {
    			optionInfo.put("defaultValue", "");
    		}
        }
        
		// 控件所占有的列
		int colClass = item.getColClass();
		// Column span is a primitive int, so it is always written, zero included.
		optionInfo.put("colClass", colClass);

		// 提示语
		if (!type.endsWith("FileUpload") && !"listbox".equals(type) && !"radio".equals(type) && !"radiogroup".equals(type)
				 && !"checkbox".equals(type) && !"checkboxgroup".equals(type) && !"ProcessOpinion".equals(type)) {
			// This placeholder comes from getPlaceholder with a lower-case h and is restored by
			// setPlaceholder. The select control's rulePlaceHolder is a separate field.
			String placeholder = item.getPlaceholder();
			if (!StringUtils.isEmpty(placeholder)) {
				optionInfo.put("placeholder", placeholder);
			} else {
				optionInfo.put("placeholder", "");
			}
		}

		//列表选项和代码
		if ("radiogroup".equals(type) || "checkboxgroup".equals(type) || "select".equals(type) || "multiselect".equals(type) || "listbox".equals(type)) {
			
			// 目录ID
			String codeType=item.getCodeType();
			// The code id is published as catalogId and the code type as catalogType, both with
			// empty-string defaults.
			String catalogId = item.getCodeId();
			if (!StringUtils.isEmpty(catalogId)) {
				optionInfo.put("catalogId", catalogId);
			} else {
				optionInfo.put("catalogId", "");
			}

			// 目录类型
			String catalogType = item.getCodeType();
			if (!StringUtils.isEmpty(catalogType)) {
				optionInfo.put("catalogType", catalogType);
			} else {
				optionInfo.put("catalogType", "");
			}
			
			//页面表单变量
			if("pageVar".equals(codeType)){
				optionInfo.put("isPageVar", true);
				// 表单变量
				String formVar = item.getFormVar();
				// formVar, entity, itemLabel and itemValue are read back by
				// convertCommonProps2Item only when isPageVar is true.
				if (!StringUtils.isEmpty(formVar)) {
					optionInfo.put("formVar", formVar);
				} else {
					optionInfo.put("formVar", "");
				}

				// 实体对象
				String entity = item.getEntity();
				if (!StringUtils.isEmpty(entity)) {
					optionInfo.put("entity", entity);
				} else {
					optionInfo.put("entity", "");
				}

				// 字段标签
				String itemLabel = item.getItemLabel();
				if (!StringUtils.isEmpty(itemLabel)) {
					optionInfo.put("itemLabel", itemLabel);
				} else {
					optionInfo.put("itemLabel", "");
				}

				// 字段值
				String itemValue = item.getItemValue();
				if (!StringUtils.isEmpty(itemValue)) {
					optionInfo.put("itemValue", itemValue);
				} else {
					optionInfo.put("itemValue", "");
				}
			}
			

		}

		// Stored as JSON text; convert2Json reads it back as an object under the same key before
		// adding type-specific options.
		itemInfo.put("options", optionInfo.toString());
	}

	/**
	 * Inverse of convert2Json: builds a FormItem from the designer's JSON; a missing "type" key
	 * makes getString throw.
	 */
	public FormItem convert2Item(JSONObject jsonObj) {

		// A new item is built for each call, so nothing carries over from earlier conversions.
		FormItem formItem = new FormItem();
		convertCommonProps2Item(formItem, jsonObj);
		// The common properties are applied first, so type-specific setters may override them.
		String type = jsonObj.getString("type");

		// A button branch is listed here with an empty body, while convert2Json has no branch for
		// it; a button keeps only its common properties either way.
		if ("input".equals(type)) {
			convert2Input(formItem, jsonObj);
		} else if ("number".equals(type)) {
			convert2Number(formItem, jsonObj);
		} else if ("date".equals(type)) {
			convert2Date(formItem, jsonObj);
		} else if ("time".equals(type)) {

		} else if ("textarea".equals(type)) {

		} else if ("radio".equals(type)) {
			convert2Radio(formItem, jsonObj);
		} else if ("radiogroup".equals(type)) {
			convert2RadioGroup(formItem, jsonObj);
		} else if ("checkbox".equals(type)) {
			convert2CheckBox(formItem, jsonObj);
		} else if ("checkboxgroup".equals(type)) {
			convert2CheckBoxGroup(formItem, jsonObj);
		} else if ("select".equals(type)) {
			convert2Select(formItem, jsonObj);
		} else if ("multiselect".equals(type)) {

		} else if ("button".equals(type)) {
		} else if ("listbox".equals(type)) {

		} else if ("SingleFileUpload".equals(type)) {
			// Each reader below fetches options again itself and restores the keys its matching
			// writer produced.
			convert2FileUpload(formItem, jsonObj);
		} else if ("MultiFileUpload".equals(type)) {
			convert2MultiFileUpload(formItem, jsonObj);
		} else if ("SingleUserSelect".equals(type)) {
			// The four selector readers are public and identical in body; each restores bindId,
			// bindName and isDesign.
			convert2SingleUserSelect(formItem, jsonObj);
		} else if ("MultiUserSelect".equals(type)) {
			convert2MultiUserSelect(formItem, jsonObj);
		} else if ("SingleDeptSelect".equals(type)) {
			convert2SingleDeptSelect(formItem, jsonObj);
		} else if ("MultiDeptSelect".equals(type)) {
			convert2MultiDeptSelect(formItem, jsonObj);
		} else if ("ProcessOpinion".equals(type)) {
			convert2ProcessOptions(formItem, jsonObj);
		}else if("popupselect".equals(type)){
			convert2Popupselect(formItem,jsonObj);
		}else if("DesignSingleFileUpload".equals(type)){
			convert2DesignFileUpload(formItem,jsonObj);
        }else if("DesignMultiFileUpload".equals(type)){
        	convert2DesignMultiFileUpload(formItem,jsonObj);
        }

		// Types with no matching branch still return an item carrying the common properties and
		// validators.
		return formItem;
	}

	/**
	 * Reads back the keys convertInput2Json writes. String values are kept only when non-empty,
	 * and the two boolean flags are applied whenever their key exists.
	 */
	private void convert2Input(FormItem item, JSONObject jsonObj) {

		// Every type converter assumes an "options" object exists; without it getJSONObject
		// throws.
		JSONObject props = jsonObj.getJSONObject("options");
		// The empty strings written by convertInput2Json are skipped here, so an unset value stays
		// unset after a round trip.
		if (props.containsKey("mask")) {
			String mask = props.getString("mask");
			if (!StringUtils.isEmpty(mask)) {
				item.setMask(mask);
			}
		}
		
		if(props.containsKey("dataSourceId")){
			String dataSourceId = props.getString("dataSourceId");
			if (!StringUtils.isEmpty(dataSourceId)) {
				item.setDataSourceId(dataSourceId);
			}
		}
		
		if(props.containsKey("getDataMethod")){
			String getDataMethod = props.getString("getDataMethod");
			if (!StringUtils.isEmpty(getDataMethod)) {
				item.setGetDataMethod(getDataMethod);
			}
		}
		
		// Boolean flags are read without an emptiness check; json-lib's getBoolean throws if the
		// value is not a boolean or a true/false string.
		if(props.containsKey("isFilterInput")){
			boolean isFilterInput = props.getBoolean("isFilterInput");
			item.setIsFilterInput(isFilterInput);
		}
		
		if(props.containsKey("getDataUrl")){
			String getDataUrl = props.getString("getDataUrl");
			if (!StringUtils.isEmpty(getDataUrl)) {
				item.setGetDataUrl(getDataUrl);
			}
		}
		
		if(props.containsKey("processData")){
			String processData = props.getString("processData");
			if (!StringUtils.isEmpty(processData)) {
				item.setProcessData(processData);
			}
		}
		
		if(props.containsKey("isCrossDomain")){
			boolean isCrossDomain = props.getBoolean("isCrossDomain");
			item.setIsCrossDomain(isCrossDomain);
		}
		
		if(props.containsKey("onSetSelectValue")){
			String onSetSelectValue = props.getString("onSetSelectValue");
			if (!StringUtils.isEmpty(onSetSelectValue)) {
				item.setOnSetSelectValue(onSetSelectValue);
			}
		}
		
		if(props.containsKey("effectiveFields")){
			String effectiveFields = props.getString("effectiveFields");
			if (!StringUtils.isEmpty(effectiveFields)) {
				item.setEffectiveFields(effectiveFields);
			}
		}
				
		if(props.containsKey("fieldAlias")){
			String fieldAlias = props.getString("fieldAlias");
			if (!StringUtils.isEmpty(fieldAlias)) {
				item.setFieldAlias(fieldAlias);
			}
		}
		
		if(props.containsKey("idField")){
			String idField = props.getString("idField");
			if (!StringUtils.isEmpty(idField)) {
				item.setIdField(idField);
			}
		}
		
		if(props.containsKey("keyField")){
			String keyField = props.getString("keyField");
			if (!StringUtils.isEmpty(keyField)) {
				item.setKeyField(keyField);
			}			
		}
	}

	/**
	 * json-lib's getBoolean returns a primitive boolean, so the null checks below never skip a
	 * value, and a written false is stored as false.
	 */
	private void convert2Number(FormItem item, JSONObject jsonObj) {

		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("textPattern")) {
			String textPattern = props.getString("textPattern");
			if (!StringUtils.isEmpty(textPattern)) {
				item.setTextPattern(textPattern);
			}
		}
		if (props.containsKey("pattern")) {
			String pattern = props.getString("pattern");
			if (!StringUtils.isEmpty(pattern)) {
				item.setPattern(pattern);
			}
		}
		if (props.containsKey("isCurrency")) {
			Boolean isCurrency = props.getBoolean("isCurrency");
			if (isCurrency != null) {
				item.setIsCurrency(isCurrency);
			}
		}
		if (props.containsKey("preDeduction")) {
			Boolean preDeduction = props.getBoolean("preDeduction");
			if (preDeduction != null) {
				item.setPreDeduction(preDeduction);
			}
		}
	}

	/**
	 * Date options are written out but none are read back.
	 */
	private void convert2Date(FormItem item, JSONObject jsonObj) {

	}

	/**
	 * Restores the three radio keys; an empty labelValue, optionValue or groupId leaves the
	 * matching field unset.
	 */
	private void convert2Radio(FormItem item, JSONObject jsonObj) {

		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("labelValue")) {
			String labelValue = props.getString("labelValue");
			if (!StringUtils.isEmpty(labelValue)) {
				item.setLabelValue(labelValue);
			}
		}

		if (props.containsKey("optionValue")) {
			String optionValue = props.getString("optionValue");
			if (!StringUtils.isEmpty(optionValue)) {
				item.setOptionValue(optionValue);
			}
		}

		if (props.containsKey("groupId")) {
			String groupId = props.getString("groupId");
			if (!StringUtils.isEmpty(groupId)) {
				item.setGroupId(groupId);
			}
		}

	}

	/**
	 * The option is fetched with getString whether it was written as a number or as text. For
	 * example, 2 and "2" both become 2.
	 */
	private void convert2RadioGroup(FormItem item, JSONObject jsonObj) {

		JSONObject props = jsonObj.getJSONObject("options");
		// Columns come back as text; Integer.valueOf throws NumberFormatException for anything
		// non-numeric, such as "2.5".
		if (props.containsKey("columns")) {
			String columns = props.getString("columns");
			if (!StringUtils.isEmpty(columns)) {
				item.setColums(Integer.valueOf(columns));
			}
		}
	}

	/**
	 * Only labelValue is read, mirroring convertCheckBox2Json.
	 */
	private void convert2CheckBox(FormItem item, JSONObject jsonObj) {

		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("labelValue")) {
			String labelValue = props.getString("labelValue");
			if (!StringUtils.isEmpty(labelValue)) {
				item.setLabelValue(labelValue);
			}
		}

	}

	/**
	 * Parses columns with the same rule as convert2RadioGroup.
	 */
	private void convert2CheckBoxGroup(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("columns")) {
			String columns = props.getString("columns");
			if (!StringUtils.isEmpty(columns)) {
				item.setColums(Integer.valueOf(columns));
			}
		}
	}

	/**
	 * Reads the select keys written by convertSelect2Json; text keys are skipped when empty, and
	 * the two digit keys are parsed as integers.
	 */
	private void convert2Select(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("relationType")) {
			String relationType = props.getString("relationType");
			if (!StringUtils.isEmpty(relationType)) {
				item.setRelationType(relationType);
			}
		}

		if (props.containsKey("relationId")) {
			String relationId = props.getString("relationId");
			if (!StringUtils.isEmpty(relationId)) {
				item.setRelationId(relationId);
			}
		}

		if (props.containsKey("relationProperty")) {
			String relationProperty = props.getString("relationProperty");
			if (!StringUtils.isEmpty(relationProperty)) {
				item.setRelationProperty(relationProperty);
			}
		}

		if (props.containsKey("relationProperty")) {
			String relationProperty = props.getString("relationProperty");
			if (!StringUtils.isEmpty(relationProperty)) {
				item.setRelationProperty(relationProperty);
			}
		}
		// Digit values are parsed as text, so both the number and the empty string written on
		// output are accepted.
		if (props.containsKey("digit")) {
			String digit = props.getString("digit");
			if (!StringUtils.isEmpty(digit)) {
				item.setDigit(Integer.valueOf(digit));
			}
		}
		if (props.containsKey("levelDigit")) {
			String levelDigit = props.getString("levelDigit");
			if (!StringUtils.isEmpty(levelDigit)) {
				item.setLevelDigit(Integer.valueOf(levelDigit));
			}
		}
		// rulePlaceHolder is restored with setPlaceHolder, the capital-H field, not the
		// placeholder set in convertCommonProps2Item.
		if (props.containsKey("rulePlaceHolder")) {
			String rulePlaceHolder = props.getString("rulePlaceHolder");
			if (!StringUtils.isEmpty(rulePlaceHolder)) {
				item.setPlaceHolder(rulePlaceHolder);
			}
		}
		// isAjaxData is set directly from the boolean, with no null default.
		if (props.containsKey("isAjaxData")) {
			boolean isAjaxData = props.getBoolean("isAjaxData");
			item.setIsAjaxData(isAjaxData);
		}
		if (props.containsKey("dataSourceId")) {
			String dataSourceId = props.getString("dataSourceId");
			if (!StringUtils.isEmpty(dataSourceId)) {
				item.setDataSourceId(dataSourceId);
			}
		}
		if (props.containsKey("idField")) {
			String idField = props.getString("idField");
			if (!StringUtils.isEmpty(idField)) {
				item.setIdField(idField);
			}
		}
		if (props.containsKey("keyField")) {
			String keyField = props.getString("keyField");
			if (!StringUtils.isEmpty(keyField)) {
				item.setKeyField(keyField);
			}
		}
		if (props.containsKey("getDataUrl")) {
			String getDataUrl = props.getString("getDataUrl");
			if (!StringUtils.isEmpty(getDataUrl)) {
				item.setGetDataUrl(getDataUrl);
			}
		}
		if (props.containsKey("processData")) {
			String processData = props.getString("processData");
			if (!StringUtils.isEmpty(processData)) {
				item.setProcessData(processData);
			}
		}
		if (props.containsKey("isCrossDomain")) {
			// isCrossDomain, like isAjaxData, is applied whenever the key exists, so a written
			// false is stored as false.
			boolean isCrossDomain = props.getBoolean("isCrossDomain");
			item.setIsCrossDomain(isCrossDomain);
		}
	}

	/**
	 * Restores only fileType, the one key convertFileUpload2Json writes.
	 */
	private void convert2FileUpload(FormItem item, JSONObject jsonObj) {
		
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("fileType")) {
			String fileType = props.getString("fileType");
			if (!StringUtils.isEmpty(fileType)) {
				item.setFileType(fileType);
			}
		}

	}
	
	/**
	 * Design file upload fields are kept only when non-blank after trimming, matching the defaults
	 * written on output.
	 */
	private void convert2DesignFileUpload(FormItem item, JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("bindDataValue")) {
			String bindDataValue = props.getString("bindDataValue");
			// The trim test means a value such as "  " is dropped, while " a " is kept with its
			// spaces.
			if (bindDataValue != null && bindDataValue.trim().length()>0) {
				item.setBindDataValue(bindDataValue);
			}
		}
		if (props.containsKey("dataObject")) {
			String dataObject = props.getString("dataObject");
			if (dataObject != null && dataObject.trim().length()>0) {
				item.setDataObject(dataObject);
			}
		}
		if (props.containsKey("relationPro")) {
			String relationPro = props.getString("relationPro");
			if (relationPro != null && relationPro.trim().length()>0) {
				item.setRelationPro(relationPro);
			}
		}
		if (props.containsKey("relationProValue")) {
			String relationProValue = props.getString("relationProValue");
			if (relationProValue != null && relationProValue.trim().length()>0) {
				item.setRelationProValue(relationProValue);
			}
		}
		if (props.containsKey("fileId")) {
			String fileId = props.getString("fileId");
			if (fileId != null && fileId.trim().length()>0) {
				item.setFileId(fileId);
			}
		}
		if (props.containsKey("fileName")) {
			String fileName = props.getString("fileName");
			if (fileName != null && fileName.trim().length()>0) {
				item.setFileName(fileName);
			}
		}
		if (props.containsKey("fileSizes")) {
			String fileSizes = props.getString("fileSizes");
			if (fileSizes != null && fileSizes.trim().length()>0) {
				item.setFileSizes(fileSizes);
			}
		}
		if (props.containsKey("contents")) {
			String contents = props.getString("contents");
			if (contents != null && contents.trim().length()>0) {
				item.setContents(contents);
			}
		}
		if (props.containsKey("queryCondition")) {
			String queryCondition = props.getString("queryCondition");
			if (queryCondition != null && queryCondition.trim().length()>0) {
				item.setQueryCondition(queryCondition);
			}
		}
		if (props.containsKey("designFileType")) {
			String designFileType = props.getString("designFileType");
			if (designFileType != null && designFileType.trim().length()>0) {
				item.setDesignFileType(designFileType);
			}
		}
		if (props.containsKey("saveType")) {
			String saveType = props.getString("saveType");
			if (saveType != null && saveType.trim().length()>0) {
				item.setSaveType(saveType);
			}
		}
		if (props.containsKey("fileRootPath")) {
			String fileRootPath = props.getString("fileRootPath");
			if (fileRootPath != null && fileRootPath.trim().length()>0) {
				item.setFileRootPath(fileRootPath);
			}
		}
		if (props.containsKey("fileSubPath")) {
			String fileSubPath = props.getString("fileSubPath");
			if (fileSubPath != null && fileSubPath.trim().length()>0) {
				item.setFileSubPath(fileSubPath);
			}
		}
		// annexSize goes through getLong, so the JSON null written for an unset size must not
		// reach here as a non-number.
		if (props.containsKey("annexSize")) {
			// getLong returns a primitive long, so once a value is read the null check always
			// passes.
			Long annexSize = props.getLong("annexSize");
			if (annexSize != null) {
				item.setAnnexSize(annexSize);
			}
		}
		if (props.containsKey("annexType")) {
			String annexType = props.getString("annexType");
			if (annexType != null && annexType.trim().length()>0) {
				item.setAnnexType(annexType);
			}
		}
		if (props.containsKey("isDowload")) {
			Boolean isDowload = props.getBoolean("isDowload");
			if (isDowload != null) {
				item.setIsDowload(isDowload);
			}
		}
		// isView is read only for the single design upload, matching the writer that emits it.
		if (props.containsKey("isView")) {
			Boolean isView = props.getBoolean("isView");
			if (isView != null) {
				item.setIsView(isView);
			}
		}
		if (props.containsKey("isDeleted")) {
			Boolean isDeleted = props.getBoolean("isDeleted");
			if (isDeleted != null) {
				item.setIsDeleted(isDeleted);
			}
		}
	}

	/**
	 * Reads back the three keys of convertMultiFileUpload2Json; a blank maxFileCount leaves the
	 * file number unset.
	 */
	private void convert2MultiFileUpload(FormItem item, JSONObject jsonObj) {
		
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("showPreview")) {
			Boolean showPreview = props.getBoolean("showPreview");
			if (showPreview != null) {
				item.setShowPreview(showPreview);
			}
		}

		if (props.containsKey("fileType")) {
			String fileType = props.getString("fileType");
			if (fileType != null && fileType.trim().length() > 0) {
				item.setFileType(fileType);
			}
		}
		// maxFileCount may be a number or the empty string written on output; only non-blank text
		// is parsed.
		if (props.containsKey("maxFileCount")) {
			String maxFileCount = props.getString("maxFileCount");
			if (maxFileCount != null && maxFileCount.trim().length() > 0) {
				item.setFileNumber(Integer.valueOf(maxFileCount));
			}
		}
 
	}
	
	/**
	 * Mirrors convert2DesignFileUpload for the shared keys, and adds annexNum and uploadAgain.
	 */
	private void convert2DesignMultiFileUpload(FormItem item, JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		
		if (props.containsKey("bindDataValue")) {
			String bindDataValue = props.getString("bindDataValue");
			if (bindDataValue != null && bindDataValue.trim().length()>0) {
				item.setBindDataValue(bindDataValue);
			}
		}
		if (props.containsKey("dataObject")) {
			String dataObject = props.getString("dataObject");
			if (dataObject != null && dataObject.trim().length()>0) {
				item.setDataObject(dataObject);
			}
		}
		if (props.containsKey("relationPro")) {
			String relationPro = props.getString("relationPro");
			if (relationPro != null && relationPro.trim().length()>0) {
				item.setRelationPro(relationPro);
			}
		}
		if (props.containsKey("relationProValue")) {
			String relationProValue = props.getString("relationProValue");
			if (relationProValue != null && relationProValue.trim().length()>0) {
				item.setRelationProValue(relationProValue);
			}
		}
		if (props.containsKey("fileId")) {
			String fileId = props.getString("fileId");
			if (fileId != null && fileId.trim().length()>0) {
				item.setFileId(fileId);
			}
		}
		if (props.containsKey("fileName")) {
			String fileName = props.getString("fileName");
			if (fileName != null && fileName.trim().length()>0) {
				item.setFileName(fileName);
			}
		}
		if (props.containsKey("fileSizes")) {
			String fileSizes = props.getString("fileSizes");
			if (fileSizes != null && fileSizes.trim().length()>0) {
				item.setFileSizes(fileSizes);
			}
		}
		if (props.containsKey("designFileType")) {
			String designFileType = props.getString("designFileType");
			if (designFileType != null && designFileType.trim().length()>0) {
				item.setDesignFileType(designFileType);
			}
		}
		if (props.containsKey("contents")) {
			String contents = props.getString("contents");
			if (contents != null && contents.trim().length()>0) {
				item.setContents(contents);
			}
		}
		if (props.containsKey("queryCondition")) {
			String queryCondition = props.getString("queryCondition");
			if (queryCondition != null && queryCondition.trim().length()>0) {
				item.setQueryCondition(queryCondition);
			}
		}
		if (props.containsKey("saveType")) {
			String saveType = props.getString("saveType");
			if (saveType != null && saveType.trim().length()>0) {
				item.setSaveType(saveType);
			}
		}
		if (props.containsKey("fileRootPath")) {
			String fileRootPath = props.getString("fileRootPath");
			if (fileRootPath != null && fileRootPath.trim().length()>0) {
				item.setFileRootPath(fileRootPath);
			}
		}
		if (props.containsKey("fileSubPath")) {
			String fileSubPath = props.getString("fileSubPath");
			if (fileSubPath != null && fileSubPath.trim().length()>0) {
				item.setFileSubPath(fileSubPath);
			}
		}
		if (props.containsKey("annexSize")) {
			Long annexSize = props.getLong("annexSize");
			if (annexSize != null) {
				item.setAnnexSize(annexSize);
			}
		}
		if (props.containsKey("annexType")) {
			String annexType = props.getString("annexType");
			if (annexType != null && annexType.trim().length()>0) {
				item.setAnnexType(annexType);
			}
		}
		if (props.containsKey("annexNum")) {
			// annexNum goes through getLong like annexSize, so it must be numeric when present.
			Long annexNum = props.getLong("annexNum");
			if (annexNum != null) {
				item.setAnnexNum(annexNum);
			}
		}
		if (props.containsKey("isDowload")) {
			Boolean isDowload = props.getBoolean("isDowload");
			if (isDowload != null) {
				item.setIsDowload(isDowload);
			}
		}
		if (props.containsKey("uploadAgain")) {
			// A stored uploadAgain of false is restored as false; only when the key is absent does
			// the item keep its own value.
			Boolean uploadAgain = props.getBoolean("uploadAgain");
			if (uploadAgain != null) {
				item.setUploadAgain(uploadAgain);
			}
		}
		if (props.containsKey("isDeleted")) {
			Boolean isDeleted = props.getBoolean("isDeleted");
			if (isDeleted != null) {
				item.setIsDeleted(isDeleted);
			}
		}
	}
	
	
	/**
	 * Maps showMultiComments back to setIsMultiUsers and showDep to setIsShowDep, reversing
	 * convertProcessOptions2Json.
	 */
	private void convert2ProcessOptions(FormItem item, JSONObject jsonObj) {

		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("showMultiComments")) {
			Boolean showMultiComments = props.getBoolean("showMultiComments");
			if (showMultiComments != null) {
				item.setIsMultiUsers(showMultiComments);
			}
		}
		if (props.containsKey("showDep")) {
			Boolean showDep = props.getBoolean("showDep");
			if (showDep != null) {
				item.setIsShowDep(showDep);
			}
		}
	}

	/**
	 * Reads the shared keys; callbacks and page-variable settings are only read when the item also
	 * carries a "dataValidators" key.
	 */
	private void convertCommonProps2Item(FormItem formItem, JSONObject jsonObj) {

		// getString throws when the key is missing, so every input object must carry a type.
		String type = jsonObj.getString("type");

		formItem.setType(type);

		// 名称
		if (jsonObj.containsKey("name")) {
			// name, key and title are copied whenever the key is present, even as empty strings.
			// For example, "name": "" comes back as "" rather than null.
			formItem.setName(jsonObj.getString("name"));
		}
		// 标识
		if (jsonObj.containsKey("key")) {
			formItem.setId(jsonObj.getString("key"));
		}
		// 标题
		if (jsonObj.containsKey("title")) {
			formItem.setTitle(jsonObj.getString("title"));
		}
		// 控件属性
		if (jsonObj.containsKey("options")) {
			// options is checked here, but the type readers called later fetch it without a check.
			JSONObject props = jsonObj.getJSONObject("options");
			// 样式
			if (props.containsKey("styleItem")) {
				// Each style value is set only when non-blank after trimming.
				String styleItem = props.getString("styleItem");
				if (styleItem != null && styleItem.trim().length() > 0) {
					// The option is read a second time for the setter; it yields the same value as
					// the checked one.
					formItem.setStyle(props.getString("styleItem"));
				}
			}
			// Label样式
			if (props.containsKey("styleLabel")) {
				String styleLabel = props.getString("styleLabel");
				if (styleLabel != null && styleLabel.trim().length() > 0) {
					formItem.setLabelStyle(props.getString("styleLabel"));
				}
			}

			// 内容样式
			if (props.containsKey("styleText")) {
				String styleText = props.getString("styleText");
				if (styleText != null && styleText.trim().length() > 0) {
					formItem.setValueStyle(props.getString("styleText"));
				}
			}
			// 样式类
			if (props.containsKey("styleClass")) {
				String styleClass = props.getString("styleClass");
				if (styleClass != null && styleClass.trim().length() > 0) {
					formItem.setStyleClass(props.getString("styleClass"));
				}
			}

			// 提示语
			if (props.containsKey("placeholder")) {
				// Restores the lower-case placeholder field written by convertCommonProps2Json.
				String placeholder = props.getString("placeholder");
				if (placeholder != null && placeholder.trim().length() > 0) {
					formItem.setPlaceholder(props.getString("placeholder"));
				}
			}

			// 控件所占有的列
			if (props.containsKey("colClass")) {
				// colClass is read as text and parsed, so a numeric or string value both work;
				// non-integers throw.
				String colClass = props.getString("colClass");
				if (colClass != null && colClass.trim().length() > 0) {
					formItem.setColClass(Integer.valueOf(colClass));
				}
			}

			// 占位表个
			if (props.containsKey("variable")) {
				// variable is optional on output, so it is set only when present and non-empty.
				String variable = props.getString("variable");
				if (!StringUtils.isEmpty(variable)) {
					formItem.setVariable(variable);
				}
			}

			// 高级设置使用
			if (props.containsKey("required")) {
				// getBoolean returns a primitive, so once the key exists the flag is always set.
				Boolean required = props.getBoolean("required");
				if (required != null) {
					formItem.setRequired(required);

				}
			}

			if (props.containsKey("readonlyStr")) {
				String readonlyStr = props.getString("readonlyStr");
				if (!StringUtils.isEmpty(readonlyStr)) {
					formItem.setReadonlyStr(readonlyStr);
				}
			}

			if (props.containsKey("toTextStr")) {
				String toTextStr = props.getString("toTextStr");
				if (!StringUtils.isEmpty(toTextStr)) {
					formItem.setToTextStr(toTextStr);
				}
			}

			if (props.containsKey("renderedStr")) {
				String renderedStr = props.getString("renderedStr");
				if (!StringUtils.isEmpty(renderedStr)) {
					formItem.setRenderedStr(renderedStr);
				}
			}

			// lengthLimit is read with getInt, which throws when the value cannot be converted to
			// a number.
			if (props.containsKey("lengthLimit")) {
				// getInt returns a primitive int, so the null check never skips a value. For
				// example, "lengthLimit": 20 sets length 20.
				Integer lengthLimit = props.getInt("lengthLimit");
				if (lengthLimit != null) {
					formItem.setLength(lengthLimit);
				}
			}
			if (props.containsKey("extentionAttribute")) {
				String extentionAttribute = props.getString("extentionAttribute");
				if (!StringUtils.isEmpty(extentionAttribute)) {
					formItem.setExtentionAttribute(extentionAttribute);
				}
			}
			// The property fields are read from options, where convertAdvancedProps put them.
			if (props.containsKey("propertyA")) {
				String propertyA = props.getString("propertyA");
				if (!StringUtils.isEmpty(propertyA)) {
					formItem.setPropertyA(propertyA);
				}
			}
			if (props.containsKey("propertyC")) {
				String propertyC = props.getString("propertyC");
				if (!StringUtils.isEmpty(propertyC)) {
					formItem.setPropertyC(propertyC);
				}
			}
			if (props.containsKey("propertyF")) {
				String propertyF = props.getString("propertyF");
				if (!StringUtils.isEmpty(propertyF)) {
					formItem.setPropertyF(propertyF);
				}
			}
			if (props.containsKey("propertyG")) {
				String propertyG = props.getString("propertyG");
				if (!StringUtils.isEmpty(propertyG)) {
					formItem.setPropertyG(propertyG);
				}
			}
			
			if (props.containsKey("propertyE")) {
				String propertyE = props.getString("propertyE");
				if (!StringUtils.isEmpty(propertyE)) {
					formItem.setPropertyE(propertyE);
				}
			}
			
			// convert2Json always writes dataValidators, so items it produced pass this check.
			if (jsonObj.containsKey("dataValidators")) {
				// 回调
				if (props.containsKey("onclick")) {
					// Callbacks are looked for inside options, where convertJsEvents put them, not
					// at the top level.
					String onclick = props.getString("onclick");
					if (!StringUtils.isEmpty(onclick)) {
						formItem.setOnclick(onclick);
					}
				}

				if (props.containsKey("onblur")) {
					String onblur = props.getString("onblur");
					if (!StringUtils.isEmpty(onblur)) {
						formItem.setOnblur(onblur);
					}
				}

				if (props.containsKey("onchange")) {
					String onchange = props.getString("onchange");
					if (!StringUtils.isEmpty(onchange)) {
						formItem.setOnchange(onchange);
					}
				}

				if (props.containsKey("ondbclick")) {
					String ondbclick = props.getString("ondbclick");
					if (!StringUtils.isEmpty(ondbclick)) {
						formItem.setOndbclick(ondbclick);
					}
				}

				if (props.containsKey("onfocus")) {
					String onfocus = props.getString("onfocus");
					if (!StringUtils.isEmpty(onfocus)) {
						formItem.setOnfocus(onfocus);
					}
				}

				if (props.containsKey("onselect")) {
					String onselect = props.getString("onselect");
					if (!StringUtils.isEmpty(onselect)) {
						formItem.setOnselect(onselect);
					}
				}
					
				
				//是否是页面变量
				if(props.containsKey("isPageVar")){
					// Only a true flag restores the pageVar code type and its four keys; false
					// leaves the code type unset.
					boolean isPageVar = props.getBoolean("isPageVar");
					// For example, "isPageVar": true with "formVar": "v1" sets code type "pageVar"
					// and formVar "v1"; an empty formVar is skipped.
					if(isPageVar){
						formItem.setCodeType("pageVar");
						// 表单变量
						if (props.containsKey("formVar")) {
							String formVar = props.getString("formVar");
							if (!StringUtils.isEmpty(formVar)) {
								formItem.setFormVar(formVar);
							}
						}

						// 实体对象
						if (props.containsKey("entity")) {
							String entity = props.getString("entity");
							if (!StringUtils.isEmpty(entity)) {
								formItem.setEntity(entity);
							}
						}

						// 字段标签
						if (props.containsKey("itemLabel")) {
							String itemLabel = props.getString("itemLabel");
							if (!StringUtils.isEmpty(itemLabel)) {
								formItem.setItemLabel(itemLabel);
							}
						}

						// 字段值
						if (props.containsKey("itemValue")) {
							String itemValue = props.getString("itemValue");
							if (!StringUtils.isEmpty(itemValue)) {
								formItem.setItemValue(itemValue);
							}
						}
					}
				}
				
			}
		}

		// 数据绑定
		if (jsonObj.containsKey("value")) {
			// The top-level value restores the data binding; design uploads and selectors are
			// written without this key, so theirs stays unset.
			String value = jsonObj.getString("value");
			if (!StringUtils.isEmpty(value)) {
				formItem.setDataBinding(value);
			}
		}

		if (jsonObj.containsKey("dataValidators")) {
			// The array is read from the top level, where convertValidators placed it.
			JSONArray rules = jsonObj.getJSONArray("dataValidators");
			// Each rule is rebuilt by its validatorType; an unknown type is skipped without error.
			for (int i = 0; i < rules.size(); i++) {
				// Every element must be a JSON object or the cast fails.
				JSONObject ruleObj = (JSONObject) rules.get(i);
				// validatorType is fetched with getString, which throws when the key is missing,
				// so each rule must name its type.
				String validatorType = ruleObj.getString("validatorType");
				String validatorName = "";
				if (ruleObj.containsKey("validatorName")) {
					validatorName = ruleObj.getString("validatorName");
				}
				// A missing error message becomes an empty string, never null.
				String errorMsg = "";
				if (ruleObj.containsKey("errorMessage")) {
					errorMsg = ruleObj.getString("errorMessage");
				}
				if ("postCode".equals(validatorType)) {
					PostCodeValidator validator = new PostCodeValidator();
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				}else if ("precision".equals(validatorType)) {
					// precision, minValue and maxValue are read with getInt, so a missing key
					// throws.
					int precision = ruleObj.getInt("precision");
					PrecisionValidator validator = new PrecisionValidator();
                    validator.setErrorMessage(errorMsg);
                    validator.setPrecision(precision);
                    formItem.addValidator(validator);
				} else if ("length".equals(validatorType)) {
					// minValue and maxValue are the shared key names; this branch sends them to
					// setMinLength and setMaxLength. For example, 2 and 10 give lengths 2 to 10.
					int minLengtn = ruleObj.getInt("minValue");
					int maxLength = ruleObj.getInt("maxValue");
					LengthValidator validator = new LengthValidator();
					validator.setErrorMessage(errorMsg);
					validator.setMaxLength(maxLength);
					validator.setMinLength(minLengtn);
					formItem.addValidator(validator);
				} else if ("longRange".equals(validatorType)) {
					LongRangeValidator validator = new LongRangeValidator();
					// The long range bounds go through int locals, as getInt returns them, before
					// reaching the setters.
					int minLengtn = ruleObj.getInt("minValue");
					int maxLength = ruleObj.getInt("maxValue");
					validator.setErrorMessage(errorMsg);
					validator.setMaxValue(maxLength);
					validator.setMinValue(minLengtn);
					formItem.addValidator(validator);
				}else if ("doubleRange".equals(validatorType)) {
					DoubleRangeValidator validator = new DoubleRangeValidator();
					// Double range bounds are read as decimals here; for example a stored 2.5
					// stays 2.5.
					double minLengtn = ruleObj.getDouble("minValue");
					double maxLength = ruleObj.getDouble("maxValue");
					validator.setErrorMessage(errorMsg);
					validator.setMaxValue(maxLength);
					validator.setMinValue(minLengtn);
					formItem.addValidator(validator);
				}  else if ("email".equals(validatorType)) {
					EmailValidator validator = new EmailValidator();
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				} else if ("mobileTelephone".equals(validatorType)) {
					MobileTelephoneValidator validator = new MobileTelephoneValidator();
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				} else if ("identityCard".equals(validatorType)) {
					IdentityCardValidator validator = new IdentityCardValidator();
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				} else if ("regexp".equals(validatorType)) {
					RegexpValidator validator = new RegexpValidator();
					// regexp and jsExpression both read the expression key; validatorType decides
					// which class receives it.
					String expression = ruleObj.getString("expression");
					validator.setRegexp(expression);
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				} else if ("jsFunction".equals(validatorType)) {
					JSFunctionValidator validator = new JSFunctionValidator();
					// functionName is required here because getString throws when it is missing.
					String functionName = ruleObj.getString("functionName");
					validator.setFunctionName(functionName);
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				} else if ("jsExpression".equals(validatorType)) {
					JSExpressionValidator validator = new JSExpressionValidator();
					String expression = ruleObj.getString("expression");
					validator.setExpression(expression);
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				}
			}
		}
	}
	
	/**
	 * Popup select keeps src, title and dialog style only when non-blank.
	 */
	private void convert2Popupselect(FormItem item, JSONObject jsonObj) {
		
		// Reads the three keys written by convertPopupselect2Json; the empty defaults are dropped
		// by the trim test.
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("src")) {
			String src = props.getString("src");
			if (src != null && src.trim().length() > 0) {
				item.setSrc(src);
			}
		}
		if (props.containsKey("popupTitle")) {
			String popupTitle = props.getString("popupTitle");
			if (popupTitle != null && popupTitle.trim().length() > 0) {
				item.setPopupTitle(popupTitle);
			}
		}
		if (props.containsKey("dialogStyle")) {
			String dialogStyle = props.getString("dialogStyle");
			if (dialogStyle != null && dialogStyle.trim().length() > 0) {
				item.setDialogStyle(dialogStyle);
			}
		}
		
	}
	
	/**
	 * Popup select always writes its three keys, with empty strings as defaults.
	 */
	private void convertPopupselect2Json(FormItem item, JSONObject itemInfo) {
		// src属性
		String src = item.getSrc();
		// For example, a null src is written as "src": "", which convert2Popupselect then skips.
		if (!StringUtils.isEmpty(src)) {
			itemInfo.put("src", src);
		} else {
			itemInfo.put("src", "");
		}

		// 弹窗标题
		String popupTitle = item.getPopupTitle();
		if (!StringUtils.isEmpty(popupTitle)) {
			itemInfo.put("popupTitle", popupTitle);
		} else {
			itemInfo.put("popupTitle", "");
		}
		
		// 弹窗样式
		String dialogStyle = item.getDialogStyle();
		if (!StringUtils.isEmpty(dialogStyle)) {
			itemInfo.put("dialogStyle", dialogStyle);
		} else {
			itemInfo.put("dialogStyle", "");
		}
	}

	/**
	 * User and dept selectors share the bindId, bindName and isDesign keys; isDesign is kept as
	 * text.
	 */
	public void convert2SingleUserSelect(FormItem item, JSONObject jsonObj) {
		// isDesign is kept as text, not parsed as a boolean, so any non-blank string written by
		// the front end is stored.
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("bindId")) {
			String bindId = props.getString("bindId");
			if (bindId != null && bindId.trim().length() > 0) {
				item.setBindId(bindId);
			}
		}
		if (props.containsKey("bindName")) {
			String bindName = props.getString("bindName");
			if (bindName != null && bindName.trim().length() > 0) {
				item.setBindName(bindName);
			}
		}
		if (props.containsKey("isDesign")) {
			String isDesign = props.getString("isDesign");
			if (isDesign != null && isDesign.trim().length() > 0) {
				item.setIsDesign(isDesign);
			}
		}
	}

	/**
	 * Same three keys and blank checks as convert2SingleUserSelect.
	 */
	public void convert2MultiUserSelect(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("bindId")) {
			String bindId = props.getString("bindId");
			if (bindId != null && bindId.trim().length() > 0) {
				item.setBindId(bindId);
			}
		}
		if (props.containsKey("bindName")) {
			String bindName = props.getString("bindName");
			if (bindName != null && bindName.trim().length() > 0) {
				item.setBindName(bindName);
			}
		}
		if (props.containsKey("isDesign")) {
			String isDesign = props.getString("isDesign");
			if (isDesign != null && isDesign.trim().length() > 0) {
				item.setIsDesign(isDesign);
			}
		}
	}

	/**
	 * Same three keys and blank checks as the user selector readers.
	 */
	public void convert2SingleDeptSelect(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("bindId")) {
			String bindId = props.getString("bindId");
			if (bindId != null && bindId.trim().length() > 0) {
				item.setBindId(bindId);
			}
		}
		if (props.containsKey("bindName")) {
			String bindName = props.getString("bindName");
			if (bindName != null && bindName.trim().length() > 0) {
				item.setBindName(bindName);
			}
		}
		if (props.containsKey("isDesign")) {
			String isDesign = props.getString("isDesign");
			if (isDesign != null && isDesign.trim().length() > 0) {
				item.setIsDesign(isDesign);
			}
		}
	}

	/**
	 * Same three keys and blank checks as the other selector readers.
	 */
	public void convert2MultiDeptSelect(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if (props.containsKey("bindId")) {
			String bindId = props.getString("bindId");
			if (bindId != null && bindId.trim().length() > 0) {
				item.setBindId(bindId);
			}
		}
		if (props.containsKey("bindName")) {
			String bindName = props.getString("bindName");
			if (bindName != null && bindName.trim().length() > 0) {
				item.setBindName(bindName);
			}
		}
		if (props.containsKey("isDesign")) {
			String isDesign = props.getString("isDesign");
			if (isDesign != null && isDesign.trim().length() > 0) {
				item.setIsDesign(isDesign);
			}
		}
	}

	/**
	 * Written with empty-string defaults, which the readers above skip as blank.
	 */
	private void convertSingleUserSelect2Json(FormItem item, JSONObject itemInfo) {
		// 绑定的ID
		String bindId = item.getBindId();
		// For example, a null bindId becomes "bindId": "", and the matching reader leaves it
		// unset.
		if (!StringUtils.isEmpty(bindId)) {
			itemInfo.put("bindId", bindId);
		} else {
			itemInfo.put("bindId", "");
		}

		// 绑定的名称
		String bindName = item.getBindName();
		if (!StringUtils.isEmpty(bindName)) {
			itemInfo.put("bindName", bindName);
		} else {
			itemInfo.put("bindName", "");
		}
		
		String isDesign = item.getIsDesign();
		if (!StringUtils.isEmpty(isDesign)) {
			itemInfo.put("isDesign", isDesign);
		} else {
			itemInfo.put("isDesign", "");
		}
	}

	/**
	 * Writes the same three keys with the same defaults as convertSingleUserSelect2Json.
	 */
	private void convertMultiUserSelect2Json(FormItem item, JSONObject itemInfo) {
		// 绑定的ID
		String bindId = item.getBindId();
		if (!StringUtils.isEmpty(bindId)) {
			itemInfo.put("bindId", bindId);
		} else {
			itemInfo.put("bindId", "");
		}

		// 绑定的名称
		String bindName = item.getBindName();
		if (!StringUtils.isEmpty(bindName)) {
			itemInfo.put("bindName", bindName);
		} else {
			itemInfo.put("bindName", "");
		}

		String isDesign = item.getIsDesign();
		if (!StringUtils.isEmpty(isDesign)) {
			itemInfo.put("isDesign", isDesign);
		} else {
			itemInfo.put("isDesign", "");
		}
	}

	/**
	 * Same keys and defaults as the user selector writers.
	 */
	private void convertSingleDeptSelect2Json(FormItem item, JSONObject itemInfo) {
		// 绑定的ID
		String bindId = item.getBindId();
		if (!StringUtils.isEmpty(bindId)) {
			itemInfo.put("bindId", bindId);
		} else {
			itemInfo.put("bindId", "");
		}

		// 绑定的名称
		String bindName = item.getBindName();
		if (!StringUtils.isEmpty(bindName)) {
			itemInfo.put("bindName", bindName);
		} else {
			itemInfo.put("bindName", "");
		}
		
		String isDesign = item.getIsDesign();
		if (!StringUtils.isEmpty(isDesign)) {
			itemInfo.put("isDesign", isDesign);
		} else {
			itemInfo.put("isDesign", "");
		}

	}

	/**
	 * Same keys and defaults as the other selector writers; convert2MultiDeptSelect reads them
	 * back.
	 */
	private void convertMultiDeptSelect2Json(FormItem item, JSONObject itemInfo) {
		// 绑定的ID
		String bindId = item.getBindId();
		if (!StringUtils.isEmpty(bindId)) {
			itemInfo.put("bindId", bindId);
		} else {
			itemInfo.put("bindId", "");
		}

		// 绑定的名称
		String bindName = item.getBindName();
		if (!StringUtils.isEmpty(bindName)) {
			itemInfo.put("bindName", bindName);
		} else {
			itemInfo.put("bindName", "");
		}
		
		String isDesign = item.getIsDesign();
		if (!StringUtils.isEmpty(isDesign)) {
			itemInfo.put("isDesign", isDesign);
		} else {
			itemInfo.put("isDesign", "");
		}

	}

}
