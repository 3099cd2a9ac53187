/*
 * Turns a FormItem into JSON text, and turns a parsed json-lib JSONObject back into a FormItem,
 * key by key. On writing, convert2Json opens the item object and convertCommonProps2Json writes
 * the item-level keys and opens the nested "options" object. At most one type helper, chosen by
 * the type string, then adds comma-led pairs inside it, followed by the advanced properties and,
 * for the plain input types, the event handlers. After "options" is closed, the "dataValidators"
 * array follows at item level. On reading, convert2Item builds a new FormItem,
 * convertCommonProps2Item restores the item-level keys, options, events and validators, and a type
 * reader picks its own keys out of "options". The class has no fields, so each call touches only
 * the buffer or object it is given, and a value comes back only when writer and reader use the
 * same key spelling.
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
 * Converts a FormItem to a hand-built JSON text and back. The writer appends straight into a
 * caller's StringBuffer. The reader uses json-lib objects. The key names on both sides must match
 * for an item to survive a round trip.
 */
public class FormItemJsonHelper2 {

	/**
	 * 将formItem对象转换成json串
	 * 
	 * @param formItem
	 * @param str
	 */
	public void convert2Json(FormItem formItem, StringBuffer str) {
		// The type decides which helpers run. An unknown or missing type still produces the common
		// and advanced properties only.
		String type = formItem.getType();
		// Opens the item object. convertCommonProps2Json starts with "type" and no leading comma,
		// so it must be the first thing appended after this brace. Every later helper relies on a
		// pair already existing in front of its own leading comma.
		str.append("{");

		// 共用属性
		convertCommonProps2Json(str, formItem);

		// 输入框
		if ("input".equals(type)) {
			// Each type helper below appends its pairs with a leading comma, so they can be added
			// or reordered freely, as long as they stay after the common properties.
			convertInput2Json(formItem, str);
		} else if ("number".equals(type)) {
			// Number items write precision, textPattern, pattern, isCurrency and preDeduction.
			// convert2Number reads back only textPattern and the two flags, so precision and
			// pattern do not survive a round trip.
			convertNumber2Json(formItem, str);
		} else if ("date".equals(type)) {
			convertDate2Json(formItem, str);
		}else if ("time".equals(type) || "textarea".equals(type)) {
			// do nothing
		} else if ("radio".equals(type)) {
			// Radio items write labelValue, optionValue and groupId, each as "" when unset.
			// convert2Radio restores each one that is non-empty.
			convertRadio2Json(formItem, str);
		} else if ("radiogroup".equals(type)) {
			// Radio groups write only columns, with the same code shape as checkbox groups, and
			// convert2RadioGroup reads it back.
			convertRadioGroup2Json(formItem, str);
		} else if ("checkbox".equals(type)) {
			// A single checkbox writes only labelValue. Unlike radio, it writes no optionValue or
			// groupId.
			convertCheckBox2Json(formItem, str);
		} else if ("checkboxgroup".equals(type)) {
			convertCheckBoxGroup2Json(formItem, str);
		} else if ("select".equals(type)) {
			// Select items write relation settings, a rule placeholder and two digit counts.
			// Multiselect and listbox, handled just below, write none of these.
			convertSelect2Json(formItem, str);
		} else if ("multiselect".equals(type) || "listbox".equals(type)) {
			// do nothing
		} else if ("SingleFileUpload".equals(type)) {
			// The single upload writes only fileType, while its design variant further down writes
			// the full set of binding, path and annex keys.
			convertFileUpload2Json(formItem, str);
		} else if ("MultiFileUpload".equals(type)) {
			convertMultiFileUpload2Json(formItem, str);
		} else if ("SingleUserSelect".equals(type)) {
			// The four user and department selects have writers with identical bodies, each
			// writing bindId, bindName and isDesign, and they also have identical public readers.
			// Only the type string that chose them differs.
			convertSingleUserSelect2Json(formItem, str);
		} else if ("MultiUserSelect".equals(type)) {
			convertMultiUserSelect2Json(formItem, str);
		} else if ("SingleDeptSelect".equals(type)) {
			convertSingleDeptSelect2Json(formItem, str);
		} else if ("MultiDeptSelect".equals(type)) {
			convertMultiDeptSelect2Json(formItem, str);
		} else if ("ProcessOpinion".equals(type)) {
			// ProcessOpinion writes only its two flags here. It is not in the event list below, so
			// it gets no dataValidators. The common properties also give it no defaultValue and no
			// placeholder.
			convertProcessOptions2Json(formItem, str);
		} else if ("popupselect".equals(type)) {
			// Popup selects are not in the event list below, so they get no handlers and no
			// dataValidators array. Their four keys are written by convertPopupselect2Json.
			convertPopupselect2Json(formItem, str);
		}else if ("DesignSingleFileUpload".equals(type)) {
			// Both design uploads are left out of the item-level "value" key. Because their type
			// ends with FileUpload, they are also left out of defaultValue and placeholder in the
			// common properties.
			convertDesignFileUpload2Json(formItem, str);
		}else if ("DesignMultiFileUpload".equals(type)) {
			convertDesignMultiFileUpload2Json(formItem, str);
		}

		// 高级属性
		convertAdvancedProps(formItem, str);
		// 校验规则
		boolean hasEvent = false;
		// Only these plain input types get events and validators. Upload, user, department,
		// opinion and popup items never carry "dataValidators". On reading, events are restored
		// only when that key is present, so both sides depend on this list.
		if ("input".equals(type) || "number".equals(type) ||"date".equals(type)
				|| "time".equals(type) || "textarea".equals(type)
				|| "radio".equals(type) || "radiogroup".equals(type)
				|| "checkbox".equals(type) || "checkboxgroup".equals(type)
				|| "select".equals(type) || "multiselect".equals(type)
				|| "listbox".equals(type)) {
			hasEvent = true;
		}
		if (hasEvent) {
			// Events are written before the closing brace so they stay inside "options", where the
			// reader looks for them.
			convertJsEvents(formItem, str);
		}
		// Closes the "options" object opened in convertCommonProps2Json.
		str.append("}");


		if (hasEvent) {
			// Written after "options" is closed, because the reader takes "dataValidators" from
			// the item itself, not from "options".
			convertValidators(formItem, str);
		}

		// Closes the item object opened at the start of the method.
		str.append("}");
	}

	/**
	 * Escapes double quotes and backslashes with a backslash, and turns newline, carriage return
	 * and tab into the two-character escapes \n, \r and \t. Every other character is copied
	 * unchanged, so the handler text say("hi") becomes say(\"hi\"). Its only caller is
	 * convertJsEvents, which has already excluded null, so the call to text.length() never sees
	 * null.
	 */
	private static String escapeJson(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The backslash itself must be escaped. Otherwise the four characters a, \, n, b would
			// be read back as a, newline, b. With the escape they are written as a\\nb and parse
			// back to the same four characters.
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Appends each event handler that has non-blank text. Whitespace-only handlers are dropped
	 * here, while the reader only skips empty ones. Handler text is escaped for use inside a JSON
	 * string.
	 */
	private void convertJsEvents(FormItem item, StringBuffer jsonStr) {
		// The six handlers are checked independently and are always appended in the order onclick,
		// onblur, onchange, ondbclick, onfocus, onselect. Each pair starts with a comma because
		// "options" already holds at least the id pair.
		String onclick = item.getOnclick();
		if (onclick != null && onclick.trim().length() > 0) {
			jsonStr.append(",\"onclick\":");
			jsonStr.append("\"");
			// Only the handler value is escaped, because the key is a fixed literal. A handler
			// such as check("a") is written as "onclick":"check(\"a\")", and a JSON parser returns
			// the original text.
			jsonStr.append(escapeJson(onclick));
			jsonStr.append("\"");
		} 
		String onblur = item.getOnblur();
		if (onblur != null && onblur.trim().length() > 0) {
			jsonStr.append(",\"onblur\":");
			jsonStr.append("\"");
			jsonStr.append(escapeJson(onblur));
			jsonStr.append("\"");
		} 
		String onchange = item.getOnchange();
		if (onchange != null && onchange.trim().length() > 0) {
			jsonStr.append(",\"onchange\":");
			jsonStr.append("\"");
			jsonStr.append(escapeJson(onchange));
			jsonStr.append("\"");
		} 
		String ondbclick = item.getOndbclick();
		if (ondbclick != null && ondbclick.trim().length() > 0) {
			jsonStr.append(",\"ondbclick\":");
			jsonStr.append("\"");
			jsonStr.append(escapeJson(ondbclick));
			jsonStr.append("\"");
		} 
		String onfocus = item.getOnfocus();
		if (onfocus != null && onfocus.trim().length() > 0) {
			jsonStr.append(",\"onfocus\":");
			jsonStr.append("\"");
			jsonStr.append(escapeJson(onfocus));
			jsonStr.append("\"");
		} 
		String onselect = item.getOnselect();
		if (onselect != null && onselect.trim().length() > 0) {
			jsonStr.append(",\"onselect\":");
			jsonStr.append("\"");
			jsonStr.append(escapeJson(onselect));
			jsonStr.append("\"");
		} 
	}

	/**
	 * Appends optional flags and extension properties. A key is left out entirely when the value
	 * is null or empty, so the reader keeps the FormItem default for it.
	 */
	private void convertAdvancedProps(FormItem item, StringBuffer jsonStr) {
		// The type is needed here only to decide whether lengthLimit applies. The other keys in
		// this method are considered for every type.
		String type = item.getType();

		Boolean required = item.getRequired();
		// Null means unset and leaves the key out. A stored false is still written, so after
		// reading, false and unset stay distinct.
		if (required != null) {
			// Written as a bare JSON boolean, so the reader's getBoolean gets true or false.
			jsonStr.append(",\"required\":");
			jsonStr.append(required);
		} 
		String readonlyStr = item.getReadonlyStr();
		if (!StringUtils.isEmpty(readonlyStr)) {
			jsonStr.append(",\"readonlyStr\":");
			jsonStr.append("\"");
			jsonStr.append(readonlyStr);
			jsonStr.append("\"");
		} 
		
		String toTextStr = item.getToTextStr();
		if (!StringUtils.isEmpty(toTextStr)) {
			jsonStr.append(",\"toTextStr\":");
			jsonStr.append("\"");
			jsonStr.append(toTextStr);
			jsonStr.append("\"");
		} 

		String renderedStr = item.getRenderedStr();
		if (!StringUtils.isEmpty(renderedStr)) {
			jsonStr.append(",\"renderedStr\":");
			jsonStr.append("\"");
			jsonStr.append(renderedStr);
			jsonStr.append("\"");
		} 

		// Only input and textarea items carry a length limit. The reader accepts "lengthLimit" for
		// any type that supplies it.
		if ("input".equals(type) || "textarea".equals(type)) {
			Integer lengthLimit = item.getLength();
			if (lengthLimit != null) {
				jsonStr.append(",\"lengthLimit\":");
				// A limit of 50 is written as "lengthLimit":50, a bare number, which the reader's
				// getInt returns as 50.
				jsonStr.append(lengthLimit);
			} 
		}
		// The key keeps the spelling extentionAttribute. The reader looks up the same spelling, so
		// both sides must change together.
		String extentionAttribute = item.getExtentionAttribute();
		if (!StringUtils.isEmpty(extentionAttribute)) {
			jsonStr.append(",\"extentionAttribute\":");
			jsonStr.append("\"");
			jsonStr.append(extentionAttribute);
			jsonStr.append("\"");
		} 

		// Five lettered properties are written: A, C, F, G and E, in that order. The reader looks
		// up exactly those five keys. Only propertyC is written without quotes.
		String propertyA = item.getPropertyA();
		if (!StringUtils.isEmpty(propertyA)) {
			jsonStr.append(",\"propertyA\":");
			jsonStr.append("\"");
			jsonStr.append(propertyA);
			jsonStr.append("\"");
		} 
		// Appended without quotes, so propertyC must already hold valid JSON value text, such as a
		// number, true/false, an array or an object. Any other text makes the whole document
		// unparsable.
		String propertyC = item.getPropertyC();
		if (!StringUtils.isEmpty(propertyC)) {
			jsonStr.append(",\"propertyC\":");
			jsonStr.append(propertyC);
		} 
		String propertyF = item.getPropertyF();
		if (!StringUtils.isEmpty(propertyF)) {
			jsonStr.append(",\"propertyF\":");
			jsonStr.append("\"");
			jsonStr.append(propertyF);
			jsonStr.append("\"");
		}
		String propertyG = item.getPropertyG();
		if (!StringUtils.isEmpty(propertyG)) {
			jsonStr.append(",\"propertyG\":");
			jsonStr.append("\"");
			jsonStr.append(propertyG);
			jsonStr.append("\"");
		}
		String propertyE = item.getPropertyE();
		if (!StringUtils.isEmpty(propertyE)) {
			jsonStr.append(",\"propertyE\":");
			jsonStr.append("\"");
			jsonStr.append(propertyE);
			jsonStr.append("\"");
		}
	}

	/**
	 * Writes the "dataValidators" array. It is always present for event-bearing types, even as []
	 * when the list is null or empty. The reader therefore also restores events for those types.
	 */
	private void convertValidators(FormItem item, StringBuffer jsonStr) {
		// The leading comma separates the array from the already closed "options" object. This
		// places "dataValidators" at item level, next to type, key and options.
		jsonStr.append(",\"dataValidators\":[");

		List validators = item.getValidatorList();
		// Tracks whether a comma is needed. It is set after each element, including validators of
		// an unlisted class, which still write an empty object {}.
		boolean isFirst = true;
		if (validators != null) {
			for (int i = 0; i < validators.size(); i++) {
				// Each element is cast to BaseValidator. An element of any other class stops the
				// method with ClassCastException and leaves the caller's buffer partly written.
				BaseValidator validator = (BaseValidator) validators.get(i);
				// For three validators the output is {..},{..},{..}. The first pass adds no comma,
				// and every later pass adds one before its element.
				if (!isFirst) {
					jsonStr.append(",");
				}

				// These three are built with JSONObject, which escapes the expression and message
				// text. The remaining validators below are built by hand with no escaping.
				if (validator instanceof RegexpValidator) {
					// A new JSONObject is built for each validator, so keys from one element never
					// carry over to the next.
					JSONObject regInfo = new JSONObject();
					regInfo.put("validatorType", "regexp");
					regInfo.put("validatorName", "正则表达式验证器");
					// The key is "expression" for both the regexp and the JS-expression
					// validators. On reading, validatorType alone tells them apart.
					regInfo.put("expression", ((RegexpValidator)validator).getRegexp());
					regInfo.put("errorMessage", validator.getErrorMessage());
					jsonStr.append(regInfo.toString());
				} else if (validator instanceof JSFunctionValidator) {
					JSONObject regInfo = new JSONObject();
					regInfo.put("validatorType", "jsFunction");
					regInfo.put("validatorName", "JS方法验证器");
					// The jsFunction element carries the function name instead of an expression.
					// The reader's jsFunction branch reads "functionName" with getString, so the
					// key has to be present.
					regInfo.put("functionName", ((JSFunctionValidator)validator).getFunctionName());
					regInfo.put("errorMessage", validator.getErrorMessage());
					jsonStr.append(regInfo.toString());
				} else if (validator instanceof JSExpressionValidator) {
					JSONObject regInfo = new JSONObject();
					regInfo.put("validatorType", "jsExpression");
					regInfo.put("validatorName", "JS表达式验证器");
					regInfo.put("expression", ((JSExpressionValidator)validator).getExpression());
					regInfo.put("errorMessage", validator.getErrorMessage());
					jsonStr.append(regInfo.toString());
				} else {
					// Opened before the type checks and closed after them. A validator class not
					// listed here therefore yields {} rather than breaking the comma sequence. On
					// reading it is skipped, because it has no validatorType.
					jsonStr.append("{");

					// Each branch below writes validatorType first with no leading comma, since it
					// is the first pair inside the brace opened above. The remaining pairs follow
					// with leading commas.
					if (validator instanceof PostCodeValidator) {
						// 邮编验证器
						jsonStr.append("\"validatorType\":");
						// postCode, email, mobileTelephone and identityCard carry only a type, a
						// name and a message. The reader rebuilds them from the message alone.
						jsonStr.append("\"postCode\"");
						jsonStr.append(",\"validatorName\":\"邮编验证器\"");
						jsonStr.append(",\"errorMessage\":");
						jsonStr.append("\"");
						// The message is appended as is. A null message is written as the word
						// null inside quotes.
						jsonStr.append(validator.getErrorMessage());
						jsonStr.append("\"");
					} else if (validator instanceof PrecisionValidator) {
						// 精度验证器
						jsonStr.append("\"validatorType\":");
						jsonStr.append("\"precision\"");
						jsonStr.append(",\"validatorName\":\"小数精度验证器\"");
						jsonStr.append(",\"errorMessage\":");
						jsonStr.append("\"");
						jsonStr.append(validator.getErrorMessage());
						jsonStr.append("\"");
						// Precision and the min/max bounds below are written as quoted strings.
						// The reader converts them back with getInt.
						jsonStr.append(",\"precision\":");
						jsonStr.append("\"");
						jsonStr.append(((PrecisionValidator) validator)
								.getPrecision());
						jsonStr.append("\"");
					} else if (validator instanceof LengthValidator) {
						// 长度验证器
						jsonStr.append("\"validatorType\":");
						jsonStr.append("\"length\"");
						jsonStr.append(",\"validatorName\":\"字符长度验证器\"");
						jsonStr.append(",\"errorMessage\":");
						jsonStr.append("\"");
						jsonStr.append(validator.getErrorMessage());
						jsonStr.append("\"");
						// Length uses the same "minValue" and "maxValue" keys as the numeric range
						// validators. Their meaning depends only on validatorType.
						jsonStr.append(",\"minValue\":");
						jsonStr.append("\"");
						// For a LengthValidator with minimum 1 and maximum 20, this writes
						// "minValue":"1","maxValue":"20". The reader's length branch then calls
						// setMinLength(1) and setMaxLength(20).
						jsonStr.append(((LengthValidator) validator)
								.getMinLength());
						jsonStr.append("\"");
						jsonStr.append(",\"maxValue\":");
						jsonStr.append("\"");
						jsonStr.append(((LengthValidator) validator)
								.getMaxLength());
						jsonStr.append("\"");
					} else if (validator instanceof LongRangeValidator) {
						// 数值范围验证器
						jsonStr.append("\"validatorType\":");
						jsonStr.append("\"longRange\"");
						jsonStr.append(",\"validatorName\":\"整数范围验证器\"");
						jsonStr.append(",\"errorMessage\":");
						jsonStr.append("\"");
						jsonStr.append(validator.getErrorMessage());
						jsonStr.append("\"");
						jsonStr.append(",\"minValue\":");
						jsonStr.append("\"");
						// The reader takes these long-range bounds with getInt into int variables,
						// so a bound survives the round trip only when it fits in an int.
						jsonStr.append(((LongRangeValidator) validator)
								.getMinValue());
						jsonStr.append("\"");
						jsonStr.append(",\"maxValue\":");
						jsonStr.append("\"");
						jsonStr.append(((LongRangeValidator) validator)
								.getMaxValue());
						jsonStr.append("\"");
					} else if (validator instanceof DoubleRangeValidator) {
						// 小数范围验证器
						jsonStr.append("\"validatorType\":");
						jsonStr.append("\"doubleRange\"");
						jsonStr.append(",\"validatorName\":\"小数范围验证器\"");
						jsonStr.append(",\"errorMessage\":");
						jsonStr.append("\"");
						jsonStr.append(validator.getErrorMessage());
						jsonStr.append("\"");
						jsonStr.append(",\"minValue\":");
						jsonStr.append("\"");
						// The double bounds are appended in Java's string form of the getter's
						// value. The reader's doubleRange branch parses them back with getDouble.
						jsonStr.append(((DoubleRangeValidator) validator)
								.getMinValue());
						jsonStr.append("\"");
						jsonStr.append(",\"maxValue\":");
						jsonStr.append("\"");
						jsonStr.append(((DoubleRangeValidator) validator)
								.getMaxValue());
						jsonStr.append("\"");
					} else if (validator instanceof EmailValidator) {
						// 邮箱验证器
						jsonStr.append("\"validatorType\":");
						jsonStr.append("\"email\"");
						jsonStr.append(",\"validatorName\":\"Email验证器\"");
						jsonStr.append(",\"errorMessage\":");
						jsonStr.append("\"");
						jsonStr.append(validator.getErrorMessage());
						jsonStr.append("\"");
					} else if (validator instanceof MobileTelephoneValidator) {
						// 手机验证器
						jsonStr.append("\"validatorType\":");
						jsonStr.append("\"mobileTelephone\"");
						jsonStr.append(",\"validatorName\":\"手机验证器\"");
						jsonStr.append(",\"errorMessage\":");
						jsonStr.append("\"");
						jsonStr.append(validator.getErrorMessage());
						jsonStr.append("\"");
					} else if (validator instanceof IdentityCardValidator) {
						// 身份证验证器
						jsonStr.append("\"validatorType\":");
						jsonStr.append("\"identityCard\"");
						jsonStr.append(",\"validatorName\":\"身份证验证器\"");
						jsonStr.append(",\"errorMessage\":");
						jsonStr.append("\"");
						jsonStr.append(validator.getErrorMessage());
						jsonStr.append("\"");
					}

					jsonStr.append("}");
				}

				isFirst = false;
			}
		}

		jsonStr.append("]");
	}

	/**
	 * A missing mask is written as "" rather than omitted. The reader then ignores the empty
	 * value, so the mask stays unset.
	 */
	private void convertInput2Json(FormItem formItem, StringBuffer jsonStr) {
		String mask = formItem.getMask();
		if (!StringUtils.isEmpty(mask)) {
			jsonStr.append(",\"mask\":");
			jsonStr.append("\"");
			jsonStr.append(mask);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"mask\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	/**
	 * Every key here is always written. The three text keys use "" when unset, and the two flags
	 * fall back to false, so a number item always produces output of the same shape whatever it
	 * holds.
	 */
	private void convertNumber2Json(FormItem item, StringBuffer jsonStr) {
		
		// Precision is always written as an empty string. The reader does not read it back for
		// number items.
		jsonStr.append(",\"precision\":");
		jsonStr.append("\"");
		jsonStr.append("\"");
		
		String textPattern = item.getTextPattern();
		if (!StringUtils.isEmpty(textPattern)) {
			jsonStr.append(",\"textPattern\":");
			jsonStr.append("\"");
			jsonStr.append(textPattern);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"textPattern\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		
		
		
		String pattern = item.getPattern();
		if (!StringUtils.isEmpty(pattern)) {
			jsonStr.append(",\"pattern\":");
			jsonStr.append("\"");
			jsonStr.append(pattern);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"pattern\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		// Null becomes false on output, so the reader always sets the flag, and a later write
		// shows false rather than omitting it.
		Boolean isCurrency = item.getIsCurrency();
		if (isCurrency != null) {
			jsonStr.append(",\"isCurrency\":");
			jsonStr.append(isCurrency);
		} else {
			jsonStr.append(",\"isCurrency\":false");
		}

		Boolean preDeduction = item.getPreDeduction();
		if (preDeduction != null) {
			jsonStr.append(",\"preDeduction\":");
			jsonStr.append(preDeduction);
		} else {
			jsonStr.append(",\"preDeduction\":false");
		}
	}

	/**
	 * Only the pattern is written. convert2Date reads nothing back, so the date pattern does not
	 * survive a round trip through this class.
	 */
	private void convertDate2Json(FormItem item, StringBuffer jsonStr) {

		String pattern = item.getPattern();
		if (!StringUtils.isEmpty(pattern)) {
			jsonStr.append(",\"pattern\":");
			jsonStr.append("\"");
			jsonStr.append(pattern);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"pattern\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	/**
	 * Writes labelValue only, as "" when unset. convert2CheckBox ignores the "", so an unset label
	 * stays unset after a round trip.
	 */
	private void convertCheckBox2Json(FormItem item, StringBuffer jsonStr) {
		String labelValue = item.getLabelValue();
		if (!StringUtils.isEmpty(labelValue)) {
			jsonStr.append(",\"labelValue\":");
			jsonStr.append("\"");
			jsonStr.append(labelValue);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"labelValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	/**
	 * Writes the single columns pair. convertRadioGroup2Json has the same body, so a change to
	 * this format has to be made in both.
	 */
	private void convertCheckBoxGroup2Json(FormItem item, StringBuffer jsonStr) {
		// Columns is written as a quoted number, or "" when unset. The reader parses it back with
		// Integer.valueOf and skips the empty string.
		Integer columns = item.getColums();
		if (columns != null) {
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			// A value of 3 is appended as "columns":"3", a string rather than a number, which is
			// the form the group readers take with getString.
			jsonStr.append(columns);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	/**
	 * Every radio key is always present, with "" meaning unset.
	 */
	private void convertRadio2Json(FormItem item, StringBuffer jsonStr) {
		String labelValue = item.getLabelValue();
		if (!StringUtils.isEmpty(labelValue)) {
			jsonStr.append(",\"labelValue\":");
			jsonStr.append("\"");
			jsonStr.append(labelValue);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"labelValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String optionValue = item.getOptionValue();
		if (!StringUtils.isEmpty(optionValue)) {
			jsonStr.append(",\"optionValue\":");
			jsonStr.append("\"");
			jsonStr.append(optionValue);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"optionValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String groupId = item.getGroupId();
		if (!StringUtils.isEmpty(groupId)) {
			jsonStr.append(",\"groupId\":");
			jsonStr.append("\"");
			jsonStr.append(groupId);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"groupId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	/**
	 * Produces the same output as convertCheckBoxGroup2Json, and convert2RadioGroup parses it back
	 * in the same way.
	 */
	private void convertRadioGroup2Json(FormItem item, StringBuffer jsonStr) {
		Integer columns = item.getColums();
		if (columns != null) {
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			jsonStr.append(columns);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	/**
	 * Every select key is always present, with "" as the empty marker, so the client can rely on
	 * each key existing.
	 */
	private void convertSelect2Json(FormItem item, StringBuffer jsonStr) {
		// relationType, relationId and relationProperty are written under their own names.
		// convert2Select restores each one when it is non-empty.
		String relationType = item.getRelationType();
		if (!StringUtils.isEmpty(relationType)) {
			jsonStr.append(",\"relationType\":");
			jsonStr.append("\"");
			jsonStr.append(relationType);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"relationType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String relationId = item.getRelationId();
		if (!StringUtils.isEmpty(relationId)) {
			jsonStr.append(",\"relationId\":");
			jsonStr.append("\"");
			jsonStr.append(relationId);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"relationId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String relationProperty = item.getRelationProperty();
		if (!StringUtils.isEmpty(relationProperty)) {
			jsonStr.append(",\"relationProperty\":");
			jsonStr.append("\"");
			jsonStr.append(relationProperty);
			jsonStr.append("\"");
		}  else {
			jsonStr.append(",\"relationProperty\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		// Written under the key "rulePlaceHolder", which is kept apart from the common
		// "placeholder" key. The reader maps it back to setPlaceHolder.
		String rulePlaceHolder = item.getPlaceHolder();
		if (!StringUtils.isEmpty(rulePlaceHolder)) {
			jsonStr.append(",\"rulePlaceHolder\":");
			jsonStr.append("\"");
			jsonStr.append(rulePlaceHolder);
			jsonStr.append("\"");
		}  else {
			jsonStr.append(",\"rulePlaceHolder\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		// Digit and levelDigit are quoted numbers. The reader parses them with Integer.valueOf, so
		// any non-numeric text other than "" throws NumberFormatException.
		Integer digit = item.getDigit();
		// A digit of 8 is written as "digit":"8" and comes back as the Integer 8. When unset, ""
		// is written and skipped on reading, so the digit stays unset.
		if (digit != null) {
			jsonStr.append(",\"digit\":");
			jsonStr.append("\"");
			jsonStr.append(digit);
			jsonStr.append("\"");
		}  else {
			jsonStr.append(",\"digit\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		Integer levelDigit = item.getLevelDigit();
		if (levelDigit != null) {
			jsonStr.append(",\"levelDigit\":");
			jsonStr.append("\"");
			jsonStr.append(levelDigit);
			jsonStr.append("\"");
		}  else {
			jsonStr.append(",\"levelDigit\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
	}

	/**
	 * Writes only fileType, as "" when unset. convert2FileUpload restores it when it is non-empty.
	 */
	private void convertFileUpload2Json(FormItem item, StringBuffer jsonStr) {
		
		String fileType = item.getFileType();
		if (!StringUtils.isEmpty(fileType)) {
			jsonStr.append(",\"fileType\":");
			jsonStr.append("\"");
			jsonStr.append(fileType);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	/**
	 * The design single upload writes every key, with "" or false as the empty marker. annexSize
	 * is the exception: it is a bare number when set and "" when not.
	 */
	private void convertDesignFileUpload2Json(FormItem item,
			StringBuffer jsonStr) {
		// The common "value" key is not written for design uploads. Their string settings start
		// here, each written as "" when unset.
		String bindDataValue = item.getBindDataValue();
		if (!StringUtils.isEmpty(bindDataValue)) {
			jsonStr.append(",\"bindDataValue\":");
			jsonStr.append("\"");
			jsonStr.append(bindDataValue);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"bindDataValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String dataObject = item.getDataObject();
		if (!StringUtils.isEmpty(dataObject)) {
			jsonStr.append(",\"dataObject\":");
			jsonStr.append("\"");
			jsonStr.append(dataObject);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"dataObject\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String relationPro = item.getRelationPro();
		if (!StringUtils.isEmpty(relationPro)) {
			jsonStr.append(",\"relationPro\":");
			jsonStr.append("\"");
			jsonStr.append(relationPro);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"relationPro\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String relationProValue = item.getRelationProValue();
		if (!StringUtils.isEmpty(relationProValue)) {
			jsonStr.append(",\"relationProValue\":");
			jsonStr.append("\"");
			jsonStr.append(relationProValue);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"relationProValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String fileId = item.getFileId();
		if (!StringUtils.isEmpty(fileId)) {
			jsonStr.append(",\"fileId\":");
			jsonStr.append("\"");
			jsonStr.append(fileId);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String fileName = item.getFileName();
		if (!StringUtils.isEmpty(fileName)) {
			jsonStr.append(",\"fileName\":");
			jsonStr.append("\"");
			jsonStr.append(fileName);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileName\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		// fileSizes is always a string. annexSize below is a bare number when set.
		String fileSizes = item.getFileSizes();
		if (!StringUtils.isEmpty(fileSizes)) {
			jsonStr.append(",\"fileSizes\":");
			jsonStr.append("\"");
			jsonStr.append(fileSizes);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileSizes\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String designFileType = item.getDesignFileType();
		if (!StringUtils.isEmpty(designFileType)) {
			jsonStr.append(",\"designFileType\":");
			jsonStr.append("\"");
			jsonStr.append(designFileType);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"designFileType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String contents = item.getContents();
		if (!StringUtils.isEmpty(contents)) {
			jsonStr.append(",\"contents\":");
			jsonStr.append("\"");
			jsonStr.append(contents);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"contents\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String saveType = item.getSaveType();
		if (!StringUtils.isEmpty(saveType)) {
			jsonStr.append(",\"saveType\":");
			jsonStr.append("\"");
			jsonStr.append(saveType);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"saveType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String queryCondition = item.getQueryCondition();
		if (!StringUtils.isEmpty(queryCondition)) {
			jsonStr.append(",\"queryCondition\":");
			jsonStr.append("\"");
			jsonStr.append(queryCondition);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"queryCondition\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String fileRootPath = item.getFileRootPath();
		if (!StringUtils.isEmpty(fileRootPath)) {
			jsonStr.append(",\"fileRootPath\":");
			jsonStr.append("\"");
			jsonStr.append(fileRootPath);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileRootPath\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String fileSubPath = item.getFileSubPath();
		if (!StringUtils.isEmpty(fileSubPath)) {
			jsonStr.append(",\"fileSubPath\":");
			jsonStr.append("\"");
			jsonStr.append(fileSubPath);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileSubPath\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		// The key is spelled "isDowload" here and in the reader. Both sides must change together.
		Boolean isDowload = item.getIsDowload();
		if (isDowload != null) {
			jsonStr.append(",\"isDowload\":");
			jsonStr.append(isDowload);
		}else {
			jsonStr.append(",\"isDowload\":false");
		}
		
		Boolean isView = item.getIsView();
		if (isView != null) {
			jsonStr.append(",\"isView\":");
			jsonStr.append(isView);
		}else {
			jsonStr.append(",\"isView\":false");
		}
		
		Boolean isDeleted = item.getIsDeleted();
		if (isDeleted != null) {
			jsonStr.append(",\"isDeleted\":");
			jsonStr.append(isDeleted);
		}else {
			jsonStr.append(",\"isDeleted\":false");
		}
		

		// When set, the value is an unquoted long. When unset, it is written as "" instead, so the
		// value type of this key varies.
		Long annexSize = item.getAnnexSize();
		if (annexSize != null) {
			jsonStr.append(",\"annexSize\":");
			// A size of 10240 is written as "annexSize":10240. When unset, "annexSize":"" is
			// written instead, which the reader skips, so the size stays unset.
			jsonStr.append(annexSize);
		}else {
			jsonStr.append(",\"annexSize\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String annexType = item.getAnnexType();
		if (!StringUtils.isEmpty(annexType)) {
			jsonStr.append(",\"annexType\":");
			jsonStr.append("\"");
			jsonStr.append(annexType);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"annexType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	/**
	 * maxFileCount is stored on the item as fileNumber and written under the client's key
	 * "maxFileCount".
	 */
	private void convertMultiFileUpload2Json(FormItem item, StringBuffer jsonStr) {
		// showPreview falls back to false when unset, so the reader always sets it for items
		// written here.
		Boolean showPreview = item.getShowPreview();
		if (showPreview != null) {
			jsonStr.append(",\"showPreview\":");
			jsonStr.append(showPreview);
		} else {
			jsonStr.append(",\"showPreview\":false");
		}

		String fileType = item.getFileType();
		if (!StringUtils.isEmpty(fileType)) {
			jsonStr.append(",\"fileType\":");
			jsonStr.append("\"");
			jsonStr.append(fileType);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"fileType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		// A count of 5 is written as "maxFileCount":"5", and convert2MultiFileUpload turns it back
		// into fileNumber 5 with Integer.valueOf.
		Integer maxFileCount = item.getFileNumber();
		if (maxFileCount != null) {
			jsonStr.append(",\"maxFileCount\":");
			jsonStr.append("\"");
			jsonStr.append(maxFileCount);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"maxFileCount\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	/**
	 * Mirrors convertDesignFileUpload2Json with two differences: "isView" is replaced by
	 * "uploadAgain", and "annexNum" is added.
	 */
	private void convertDesignMultiFileUpload2Json(FormItem item, StringBuffer jsonStr) {
		String bindDataValue = item.getBindDataValue();
		if (!StringUtils.isEmpty(bindDataValue)) {
			jsonStr.append(",\"bindDataValue\":");
			jsonStr.append("\"");
			jsonStr.append(bindDataValue);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"bindDataValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String dataObject = item.getDataObject();
		if (!StringUtils.isEmpty(dataObject)) {
			jsonStr.append(",\"dataObject\":");
			jsonStr.append("\"");
			jsonStr.append(dataObject);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"dataObject\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String relationPro = item.getRelationPro();
		if (!StringUtils.isEmpty(relationPro)) {
			jsonStr.append(",\"relationPro\":");
			jsonStr.append("\"");
			jsonStr.append(relationPro);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"relationPro\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String relationProValue = item.getRelationProValue();
		if (!StringUtils.isEmpty(relationProValue)) {
			jsonStr.append(",\"relationProValue\":");
			jsonStr.append("\"");
			jsonStr.append(relationProValue);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"relationProValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String fileId = item.getFileId();
		if (!StringUtils.isEmpty(fileId)) {
			jsonStr.append(",\"fileId\":");
			jsonStr.append("\"");
			jsonStr.append(fileId);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String fileName = item.getFileName();
		if (!StringUtils.isEmpty(fileName)) {
			jsonStr.append(",\"fileName\":");
			jsonStr.append("\"");
			jsonStr.append(fileName);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileName\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String fileSizes = item.getFileSizes();
		if (!StringUtils.isEmpty(fileSizes)) {
			jsonStr.append(",\"fileSizes\":");
			jsonStr.append("\"");
			jsonStr.append(fileSizes);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileSizes\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String designFileType = item.getDesignFileType();
		if (!StringUtils.isEmpty(designFileType)) {
			jsonStr.append(",\"designFileType\":");
			jsonStr.append("\"");
			jsonStr.append(designFileType);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"designFileType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String contents = item.getContents();
		if (!StringUtils.isEmpty(contents)) {
			jsonStr.append(",\"contents\":");
			jsonStr.append("\"");
			jsonStr.append(contents);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"contents\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String saveType = item.getSaveType();
		if (!StringUtils.isEmpty(saveType)) {
			jsonStr.append(",\"saveType\":");
			jsonStr.append("\"");
			jsonStr.append(saveType);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"saveType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String queryCondition = item.getQueryCondition();
		if (!StringUtils.isEmpty(queryCondition)) {
			jsonStr.append(",\"queryCondition\":");
			jsonStr.append("\"");
			jsonStr.append(queryCondition);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"queryCondition\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String fileRootPath = item.getFileRootPath();
		if (!StringUtils.isEmpty(fileRootPath)) {
			jsonStr.append(",\"fileRootPath\":");
			jsonStr.append("\"");
			jsonStr.append(fileRootPath);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileRootPath\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String fileSubPath = item.getFileSubPath();
		if (!StringUtils.isEmpty(fileSubPath)) {
			jsonStr.append(",\"fileSubPath\":");
			jsonStr.append("\"");
			jsonStr.append(fileSubPath);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"fileSubPath\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		Boolean isDowload = item.getIsDowload();
		if (isDowload != null) {
			jsonStr.append(",\"isDowload\":");
			jsonStr.append(isDowload);
		}else {
			jsonStr.append(",\"isDowload\":false");
		}
		
		// Defaults to true when unset, unlike the other flags here, which default to false.
		Boolean uploadAgain = item.getUploadAgain();
		if (uploadAgain != null) {
			jsonStr.append(",\"uploadAgain\":");
			jsonStr.append(uploadAgain);
		}else {
			jsonStr.append(",\"uploadAgain\":true");
		}
		
		Boolean isDeleted = item.getIsDeleted();
		if (isDeleted != null) {
			jsonStr.append(",\"isDeleted\":");
			jsonStr.append(isDeleted);
		}else {
			jsonStr.append(",\"isDeleted\":false");
		}
		
		Long annexSize = item.getAnnexSize();
		if (annexSize != null) {
			jsonStr.append(",\"annexSize\":");
			jsonStr.append(annexSize);
		}else {
			jsonStr.append(",\"annexSize\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String annexType = item.getAnnexType();
		if (!StringUtils.isEmpty(annexType)) {
			jsonStr.append(",\"annexType\":");
			jsonStr.append("\"");
			jsonStr.append(annexType);
			jsonStr.append("\"");
		}else {
			jsonStr.append(",\"annexType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		// annexNum follows the annexSize pattern: a bare long such as 3 when set, and "" when
		// unset. Only convert2DesignMultiFileUpload reads it.
		Long annexNum = item.getAnnexNum();
		if (annexNum != null) {
			jsonStr.append(",\"annexNum\":");
			jsonStr.append(annexNum);
		}else {
			jsonStr.append(",\"annexNum\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		
	}

	/**
	 * The item's isMultiUsers flag is published as "showMultiComments", and isShowDep as
	 * "showDep". The reader maps them back the same way.
	 */
	private void convertProcessOptions2Json(FormItem item, StringBuffer jsonStr) {
		Boolean showMultiComments = item.getIsMultiUsers();
		if (showMultiComments != null) {
			jsonStr.append(",\"showMultiComments\":");
			jsonStr.append(showMultiComments);
		} else {
			jsonStr.append(",\"showMultiComments\":false");
		}
		Boolean showDep = item.getIsShowDep();
		if (showDep != null) {
			jsonStr.append(",\"showDep\":");
			jsonStr.append(showDep);
		} else {
			jsonStr.append(",\"showDep\":false");
		}
	}

	/**
	 * 将表单项的共用属性转换成Json属性对
	 * 
	 * @param jsonStr
	 * @param item
	 */
	private void convertCommonProps2Json(StringBuffer jsonStr, FormItem item) {
		// The type is read once here for the branch tests below. The same value is also written
		// under "type" just after.
		String type = item.getType();

		// type is the first pair of the item and carries no leading comma, because convert2Json
		// has just opened the object.
		jsonStr.append("\"type\":");
		jsonStr.append("\"");
		// getType is appended as is. A null type is written as the word null inside quotes. The
		// later endsWith checks would also throw NullPointerException for a null type.
		jsonStr.append(item.getType());
		jsonStr.append("\"");

		jsonStr.append(",\"key\":");
		jsonStr.append("\"");
		// The item id is written both as the top-level "key" and as options.id. The reader takes
		// only "key".
		jsonStr.append(item.getId());
		jsonStr.append("\"");

		// name and title are always written, as "" when unset. Most options keys further down are
		// left out when empty instead.
		String name = item.getName();
		if (!StringUtils.isEmpty(name)) {
			jsonStr.append(",\"name\":");
			jsonStr.append("\"");
			jsonStr.append(name);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"name\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		String title = item.getTitle();
		if (!StringUtils.isEmpty(title)) {
			jsonStr.append(",\"title\":");
			jsonStr.append("\"");
			jsonStr.append(title);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"title\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		// Design uploads and user or department selects carry their binding in bindId/bindName
		// instead, so they get no "value" pair.
		if (!"DesignMultiFileUpload".equals(type)&&!"DesignSingleFileUpload".equals(type)&&
			!"MultiUserSelect".equals(type)&&!"SingleUserSelect".equals(type)&&
			!"MultiDeptSelect".equals(type)&&!"SingleDeptSelect".equals(type))
		{
			// dataBinding goes out under "value" at item level, not inside "options".
			// convertCommonProps2Item reads it from the item level too.
			String value = item.getDataBinding();
			if (!StringUtils.isEmpty(value)) {
				jsonStr.append(",\"value\":");
				jsonStr.append("\"");
				jsonStr.append(value);
				jsonStr.append("\"");
			} else {
				jsonStr.append(",\"value\":");
				jsonStr.append("\"");
				jsonStr.append("\"");
			}
		}

		// Opens the object closed in convert2Json. Every pair after this line belongs to
		// "options".
		jsonStr.append(",\"options\":{");

		// id
		jsonStr.append("\"id\":");
		jsonStr.append("\"");
		// A null id is appended as the text null, both here and under the item-level key.
		jsonStr.append(item.getId());
		jsonStr.append("\"");

		// style
		String style = item.getStyle();
		if (!StringUtils.isEmpty(style)) {
			// Three style properties travel under different names: style as styleItem, labelStyle
			// as styleLabel and valueStyle as styleText. The reader maps each one back to its own
			// setter.
			jsonStr.append(",\"styleItem\":");
			jsonStr.append("\"");
			jsonStr.append(style);
			jsonStr.append("\"");
		} 

		// label style
		String labelStyle = item.getLabelStyle();
		if (!StringUtils.isEmpty(labelStyle)) {
			jsonStr.append(",\"styleLabel\":");
			jsonStr.append("\"");
			jsonStr.append(labelStyle);
			jsonStr.append("\"");
		} 

		// value style
		String valueStyle = item.getValueStyle();
		// styleText is always written, while the other style keys are omitted when empty.
		if (!StringUtils.isEmpty(valueStyle)) {
			jsonStr.append(",\"styleText\":");
			jsonStr.append("\"");
			jsonStr.append(valueStyle);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"styleText\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		// variable
		String variable = item.getVariable();
		// variable is left out when empty, so on reading the item keeps its default.
		if (!StringUtils.isEmpty(variable)) {
			jsonStr.append(",\"variable\":");
			jsonStr.append("\"");
			jsonStr.append(variable);
			jsonStr.append("\"");
		}

		// length
		if ("input".equals(type) || "textarea".equals(type)
				|| "number".equals(type) || "select".equals(type)
				|| "multiselect".equals(type) || "listbox".equals(type)
				|| "checkboxgroup".equals(type) || "radiogroup".equals(type)
				||"MultiUserSelect".equals(type)||"MultiDeptSelect".equals(type)) {
			// Always written as an empty string for these types. The numeric limit travels
			// separately as "lengthLimit".
			jsonStr.append(",\"length\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		// 默认值
		if (!(type.endsWith("FileUpload") || "ProcessOpinion".equals(type))) {
			// The endsWith test excludes all four upload types (SingleFileUpload, MultiFileUpload,
			// DesignSingleFileUpload and DesignMultiFileUpload), and ProcessOpinion is excluded by
			// name. convert2Item has no matching read, so defaultValue is output only.
			String defaultValue = item.getDefaultValue();
			if (!StringUtils.isEmpty(defaultValue)) {
				jsonStr.append(",\"defaultValue\":");
				jsonStr.append("\"");
				jsonStr.append(defaultValue);
				jsonStr.append("\"");
			} else {
				jsonStr.append(",\"defaultValue\":");
				jsonStr.append("\"");
				jsonStr.append("\"");
			}
		}

		// colClass
		int colClass = item.getColClass();
		// Always written as a bare int, so the reader's Integer.valueOf on its string form
		// succeeds.
		jsonStr.append(",\"colClass\":");
		jsonStr.append(colClass);

		// placeholder
		if (!(type.endsWith("FileUpload") || "listbox".equals(type)
				|| "radio".equals(type) || "radiogroup".equals(type)
				|| "checkbox".equals(type) || "checkboxgroup".equals(type) || "ProcessOpinion"
				.equals(type))) {
			// getPlaceholder is a different getter from the getPlaceHolder used for
			// rulePlaceHolder in convertSelect2Json. A select can therefore carry both keys, each
			// with its own value.
			String placeholder = item.getPlaceholder();
			if (!StringUtils.isEmpty(placeholder)) {
				jsonStr.append(",\"placeholder\":");
				jsonStr.append("\"");
				jsonStr.append(placeholder);
				jsonStr.append("\"");
			}else {
				jsonStr.append(",\"placeholder\":");
				jsonStr.append("\"");
				jsonStr.append("\"");
			}
		}

		// code
		boolean isPageVar = false;
		// Code-list types always get catalogId and catalogType. The page-variable keys follow only
		// when the code type is "pageVar".
		if ("radiogroup".equals(type) || "checkboxgroup".equals(type)
				|| "select".equals(type) || "multiselect".equals(type)
				|| "listbox".equals(type)) {
			// codeType decides below whether the page-variable keys follow. The same getter is
			// called again for catalogType.
			String codeType = item.getCodeType();
				String catalogId = item.getCodeId();
				if (!StringUtils.isEmpty(catalogId)) {
					jsonStr.append(",\"catalogId\":");
					jsonStr.append("\"");
					jsonStr.append(catalogId);
					jsonStr.append("\"");
				}else {
					jsonStr.append(",\"catalogId\":");
					jsonStr.append("\"");
					jsonStr.append("\"");
				}

				// catalogType holds the same code type value, written as "" when unset. For the
				// code type pageVar, this pair is written as "catalogType":"pageVar" before the
				// isPageVar flag.
				String catalogType = item.getCodeType();
				if (!StringUtils.isEmpty(catalogType)) {
					jsonStr.append(",\"catalogType\":");
					jsonStr.append("\"");
					jsonStr.append(catalogType);
					jsonStr.append("\"");
				}else {
					jsonStr.append(",\"catalogType\":");
					jsonStr.append("\"");
					jsonStr.append("\"");
				}
			// The reader restores the "pageVar" code type only from the isPageVar flag, and only
			// when the item also has "dataValidators". The five types listed above do.
			if ("pageVar".equals(codeType)) {
				// isPageVar is only ever written as true. For any other code type the key is
				// absent, and the reader leaves the code type unset.
				isPageVar = true;
				jsonStr.append(",\"isPageVar\":");
				jsonStr.append(isPageVar);

				// formVar, entity, itemLabel and itemValue are written only together with
				// isPageVar, each as "" when unset. The reader restores them only when isPageVar
				// is true.
				String formVar = item.getFormVar();
				if (!StringUtils.isEmpty(formVar)) {
					jsonStr.append(",\"formVar\":");
					jsonStr.append("\"");
					jsonStr.append(formVar);
					jsonStr.append("\"");
				}else {
					jsonStr.append(",\"formVar\":");
					jsonStr.append("\"");
					jsonStr.append("\"");
				}

				String entity = item.getEntity();
				if (!StringUtils.isEmpty(entity)) {
					jsonStr.append(",\"entity\":");
					jsonStr.append("\"");
					jsonStr.append(entity);
					jsonStr.append("\"");
				}else {
					jsonStr.append(",\"entity\":");
					jsonStr.append("\"");
					jsonStr.append("\"");
				}
				String itemLabel = item.getItemLabel();
				if (!StringUtils.isEmpty(itemLabel)) {
					jsonStr.append(",\"itemLabel\":");
					jsonStr.append("\"");
					jsonStr.append(itemLabel);
					jsonStr.append("\"");
				}else {
					jsonStr.append(",\"itemLabel\":");
					jsonStr.append("\"");
					jsonStr.append("\"");
				}
				String itemValue = item.getItemValue();
				if (!StringUtils.isEmpty(itemValue)) {
					jsonStr.append(",\"itemValue\":");
					jsonStr.append("\"");
					jsonStr.append(itemValue);
					jsonStr.append("\"");
				}else {
					jsonStr.append(",\"itemValue\":");
					jsonStr.append("\"");
					jsonStr.append("\"");
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////json转换成formItem对象///////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////
	public FormItem convert2Item(JSONObject jsonObj) {
		// A new FormItem is created on each call, so any key missing from the JSON leaves that
		// property at the FormItem default.
		FormItem formItem = new FormItem();

		// 共用属性
		convertCommonProps2Item(formItem, jsonObj);

		// The type is looked up again here after convertCommonProps2Item has already read it.
		// json-lib's getString throws JSONException when a key is missing, so an object without
		// "type" fails in the common reader first.
		String type = jsonObj.getString("type");
		// This chain differs from the one in convert2Json: "button" appears only here and "time"
		// only there. Both still end up with just the common properties, because neither side has
		// a type helper for them.
		if ("input".equals(type)) {
			convert2Input(formItem, jsonObj);
		} else if ("number".equals(type)) {
			convert2Number(formItem, jsonObj);
		} else if ("date".equals(type)) {
			convert2Date(formItem, jsonObj);
		} else if ("textarea".equals(type)) {
			// do nothing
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
		} else if ("multiselect".equals(type) || "button".equals(type)
				|| "listbox".equals(type)) {
			// do nothing
		} else if ("SingleFileUpload".equals(type)) {
			convert2FileUpload(formItem, jsonObj);
		} else if ("MultiFileUpload".equals(type)) {
			convert2MultiFileUpload(formItem, jsonObj);
		} else if ("SingleUserSelect".equals(type)) {
			// The four select readers are public, unlike the other type readers, so they can also
			// be called directly on an existing FormItem.
			convert2SingleUserSelect(formItem, jsonObj);
		} else if ("MultiUserSelect".equals(type)) {
			convert2MultiUserSelect(formItem, jsonObj);
		} else if ("SingleDeptSelect".equals(type)) {
			convert2SingleDeptSelect(formItem, jsonObj);
		} else if ("MultiDeptSelect".equals(type)) {
			convert2MultiDeptSelect(formItem, jsonObj);
		} else if ("ProcessOpinion".equals(type)) {
			convert2ProcessOptions(formItem, jsonObj);
		}else if ("popupselect".equals(type)) {
			convert2Popupselect(formItem, jsonObj);
		}else if ("DesignSingleFileUpload".equals(type)) {
			convert2DesignFileUpload(formItem, jsonObj);
		}else if ("DesignMultiFileUpload".equals(type)) {
			convert2DesignMultiFileUpload(formItem, jsonObj);
		}
		return formItem;
	}

	private void convert2Input(FormItem item, JSONObject jsonObj) {
		// The type readers expect "options" to be present. The common reader checks for it, but
		// these readers do not.
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("mask")){
			String mask = props.getString("mask");
			if (!StringUtils.isEmpty(mask)) {
				item.setMask(mask);
			}
		}
	}

	private void convert2Number(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("textPattern")){
			String textPattern = props.getString("textPattern");
			if (!StringUtils.isEmpty(textPattern)) {
				item.setTextPattern(textPattern);
			}
		}
		
		// The writer always emits this flag as true or false, so any item it wrote sets it here.
		if(props.containsKey("isCurrency")){
			Boolean isCurrency = props.getBoolean("isCurrency");
			if (isCurrency != null) {
				item.setIsCurrency(isCurrency);
			}
		}
		
		if(props.containsKey("preDeduction")){
			Boolean preDeduction = props.getBoolean("preDeduction");
			if (preDeduction != null) {
				item.setPreDeduction(preDeduction);
			}
		}

	}

	/**
	 * The date pattern is written but not read back, so a reloaded date item keeps the FormItem
	 * default pattern.
	 */
	private void convert2Date(FormItem item, JSONObject jsonObj) {
	}

	private void convert2Radio(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("labelValue")){
			String labelValue = props.getString("labelValue");
			if (!StringUtils.isEmpty(labelValue)) {
				item.setLabelValue(labelValue);
			}
		}
		if(props.containsKey("optionValue")){
			String optionValue = props.getString("optionValue");
			if (!StringUtils.isEmpty(optionValue)) {
				item.setOptionValue(optionValue);
			}
		}
		if(props.containsKey("groupId")){
			String groupId = props.getString("groupId");
			if (!StringUtils.isEmpty(groupId)) {
				item.setGroupId(groupId);
			}
		}
	}

	private void convert2RadioGroup(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("columns")){
			String columns = props.getString("columns");
			if (!StringUtils.isEmpty(columns)) {
				// Values such as "3" become 3. An empty string is skipped. Any other non-numeric
				// text throws NumberFormatException.
				item.setColums(Integer.valueOf(columns));
			}
		}
	}

	private void convert2CheckBox(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("labelValue")){
			String labelValue = props.getString("labelValue");
			if (!StringUtils.isEmpty(labelValue)) {
				item.setLabelValue(labelValue);
			}
		}
	}

	private void convert2CheckBoxGroup(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("columns")){
			String columns = props.getString("columns");
			if (!StringUtils.isEmpty(columns)) {
				item.setColums(Integer.valueOf(columns));
			}
		}
	}

	private void convert2Select(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("relationType")){
			String relationType = props.getString("relationType");
			if (!StringUtils.isEmpty(relationType)) {
				item.setRelationType(relationType);
			}
		}
		if(props.containsKey("relationId")){
			String relationId = props.getString("relationId");
			if (!StringUtils.isEmpty(relationId)) {
				item.setRelationId(relationId);
			}
		}
		if(props.containsKey("relationProperty")){
			String relationProperty = props.getString("relationProperty");
			if (!StringUtils.isEmpty(relationProperty)) {
				item.setRelationProperty(relationProperty);
			}
		}
		
		
		if(props.containsKey("relationProperty")){
			String relationProperty = props.getString("relationProperty");
			if (!StringUtils.isEmpty(relationProperty)) {
				item.setRelationProperty(relationProperty);
			}
		}
		
		if(props.containsKey("digit")){
			String digit = props.getString("digit");
			if (!StringUtils.isEmpty(digit)) {
				item.setDigit(Integer.valueOf(digit));
			}
		}
		
		if(props.containsKey("levelDigit")){
			String levelDigit = props.getString("levelDigit");
			if (!StringUtils.isEmpty(levelDigit)) {
				item.setLevelDigit(Integer.valueOf(levelDigit));
			}
		}
		
		if(props.containsKey("rulePlaceHolder")){
			String rulePlaceHolder = props.getString("rulePlaceHolder");
			if (!StringUtils.isEmpty(rulePlaceHolder)) {
				item.setPlaceHolder(rulePlaceHolder);
			}
		}
	}

	/**
	 * Counterpart of convertFileUpload2Json. An empty fileType leaves the item's file type unset.
	 */
	private void convert2FileUpload(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("fileType")){
			String fileType = props.getString("fileType");
			if (!StringUtils.isEmpty(fileType)) {
				item.setFileType(fileType);
			}
		}
		
	}
	
	/**
	 * Whitespace-only strings are treated as absent here, while the common reader only skips empty
	 * strings. "isView" is read here, and "annexNum" only in the multi variant.
	 */
	private void convert2DesignFileUpload(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("bindDataValue")){
			String bindDataValue = props.getString("bindDataValue");
			if (bindDataValue!=null&&bindDataValue.trim().length()>0) {
				item.setBindDataValue(bindDataValue);
			}
		}
		
		if(props.containsKey("dataObject")){
			String dataObject = props.getString("dataObject");
			if (dataObject!=null&&dataObject.trim().length()>0) {
				item.setDataObject(dataObject);
			}
		}
		
		if(props.containsKey("relationPro")){
			String relationPro = props.getString("relationPro");
			if (relationPro!=null&&relationPro.trim().length()>0) {
				item.setRelationPro(relationPro);
			}
		}
		
		if(props.containsKey("relationProValue")){
			String relationProValue = props.getString("relationProValue");
			if (relationProValue!=null&&relationProValue.trim().length()>0) {
				item.setRelationProValue(relationProValue);
			}
		}
		
		if(props.containsKey("fileId")){
			String fileId = props.getString("fileId");
			if (fileId!=null&&fileId.trim().length()>0) {
				item.setFileId(fileId);
			}
		}
		if(props.containsKey("fileName")){
			String fileName = props.getString("fileName");
			if (fileName!=null&&fileName.trim().length()>0) {
				item.setFileName(fileName);
			}
		}
		if(props.containsKey("fileSizes")){
			String fileSizes = props.getString("fileSizes");
			if (fileSizes!=null&&fileSizes.trim().length()>0) {
				item.setFileSizes(fileSizes);
			}
		}
		
		if(props.containsKey("contents")){
			String contents = props.getString("contents");
			if (contents!=null&&contents.trim().length()>0) {
				item.setContents(contents);
			}
		}
		
		if(props.containsKey("queryCondition")){
			String queryCondition = props.getString("queryCondition");
			if (queryCondition!=null&&queryCondition.trim().length()>0) {
				item.setQueryCondition(queryCondition);
			}
		}
		
		if(props.containsKey("designFileType")){
			String designFileType = props.getString("designFileType");
			if (designFileType!=null&&designFileType.trim().length()>0) {
				item.setDesignFileType(designFileType);
			}
		}
		
		if(props.containsKey("saveType")){
			String saveType = props.getString("saveType");
			if (saveType!=null&&saveType.trim().length()>0) {
				item.setSaveType(saveType);
			}
		}
		
		if(props.containsKey("fileRootPath")){
			String fileRootPath = props.getString("fileRootPath");
			if (fileRootPath!=null&&fileRootPath.trim().length()>0) {
				item.setFileRootPath(fileRootPath);
			}
		}
		
		if(props.containsKey("fileSubPath")){
			String fileSubPath = props.getString("fileSubPath");
			if (fileSubPath!=null&&fileSubPath.trim().length()>0) {
				item.setFileSubPath(fileSubPath);
			}
		}
		
		if(props.containsKey("annexSize")){
			// The writer emits "" when the size is unset, so an empty value is skipped.
			String annexSize = props.getString("annexSize");
			if (annexSize!=null&&annexSize.trim().length()>0) {
				// The value is fetched twice: getString only for the emptiness test, then getLong
				// for the stored number. A written 10240 is therefore restored as 10240.
				item.setAnnexSize(props.getLong("annexSize"));
			}
		}
		
		if(props.containsKey("annexType")){
			String annexType = props.getString("annexType");
			if (annexType!=null&&annexType.trim().length()>0) {
				item.setAnnexType(annexType);
			}
		}
		
		if(props.containsKey("isDowload")){
			// The design writer always emits isDowload, isView and isDeleted as bare booleans,
			// false when unset. An item written by this class therefore has all three set after
			// reading.
			Boolean isDowload = props.getBoolean("isDowload");
			if (isDowload!=null) {
				item.setIsDowload(isDowload);
			}
		}
		if(props.containsKey("isView")){
			Boolean isView = props.getBoolean("isView");
			if (isView!=null) {
				item.setIsView(isView);
			}
		}
		if(props.containsKey("isDeleted")){
			Boolean isDeleted = props.getBoolean("isDeleted");
			if (isDeleted!=null) {
				item.setIsDeleted(isDeleted);
			}
		}
		
		
	}

	/**
	 * Reads showPreview, fileType and maxFileCount. The writer always emits all three, with false
	 * or "" as the empty marker.
	 */
	private void convert2MultiFileUpload(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("showPreview")){
			Boolean showPreview = props.getBoolean("showPreview");
			if (showPreview != null) {
				item.setShowPreview(showPreview);
			}
		}
		
		if(props.containsKey("fileType")){
			String fileType = props.getString("fileType");
			if (fileType != null && fileType.trim().length() > 0) {
				item.setFileType(fileType);
			}
		}
		if(props.containsKey("maxFileCount")){
			String maxFileCount = props.getString("maxFileCount");
			if (maxFileCount != null && maxFileCount.trim().length() > 0) {
				// The client's "maxFileCount" is stored as fileNumber and must be numeric text
				// once trimmed is non-empty.
				item.setFileNumber(Integer.valueOf(maxFileCount));
			}
		}
		
	}
	/**
	 * The writer emits uploadAgain as true when it is unset. An item written without an
	 * uploadAgain value therefore comes back with uploadAgain set to true.
	 */
	private void convert2DesignMultiFileUpload(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		
		if(props.containsKey("bindDataValue")){
			String bindDataValue = props.getString("bindDataValue");
			if (bindDataValue!=null&&bindDataValue.trim().length()>0) {
				item.setBindDataValue(bindDataValue);
			}
		}
		
		if(props.containsKey("dataObject")){
			String dataObject = props.getString("dataObject");
			if (dataObject!=null&&dataObject.trim().length()>0) {
				item.setDataObject(dataObject);
			}
		}
		
		if(props.containsKey("relationPro")){
			String relationPro = props.getString("relationPro");
			if (relationPro!=null&&relationPro.trim().length()>0) {
				item.setRelationPro(relationPro);
			}
		}
		
		if(props.containsKey("relationProValue")){
			String relationProValue = props.getString("relationProValue");
			if (relationProValue!=null&&relationProValue.trim().length()>0) {
				item.setRelationProValue(relationProValue);
			}
		}
		
		if(props.containsKey("fileId")){
			String fileId = props.getString("fileId");
			if (fileId!=null&&fileId.trim().length()>0) {
				item.setFileId(fileId);
			}
		}
		if(props.containsKey("fileName")){
			String fileName = props.getString("fileName");
			if (fileName!=null&&fileName.trim().length()>0) {
				item.setFileName(fileName);
			}
		}
		if(props.containsKey("fileSizes")){
			String fileSizes = props.getString("fileSizes");
			if (fileSizes!=null&&fileSizes.trim().length()>0) {
				item.setFileSizes(fileSizes);
			}
		}
		
		if(props.containsKey("designFileType")){
			String designFileType = props.getString("designFileType");
			if (designFileType!=null&&designFileType.trim().length()>0) {
				item.setDesignFileType(designFileType);
			}
		}
		if(props.containsKey("contents")){
			String contents = props.getString("contents");
			if (contents!=null&&contents.trim().length()>0) {
				item.setContents(contents);
			}
		}
		
		if(props.containsKey("queryCondition")){
			String queryCondition = props.getString("queryCondition");
			if (queryCondition!=null&&queryCondition.trim().length()>0) {
				item.setQueryCondition(queryCondition);
			}
		}
		
		if(props.containsKey("saveType")){
			String saveType = props.getString("saveType");
			if (saveType!=null&&saveType.trim().length()>0) {
				item.setSaveType(saveType);
			}
		}
		
		if(props.containsKey("fileRootPath")){
			String fileRootPath = props.getString("fileRootPath");
			if (fileRootPath!=null&&fileRootPath.trim().length()>0) {
				item.setFileRootPath(fileRootPath);
			}
		}
		
		if(props.containsKey("fileSubPath")){
			String fileSubPath = props.getString("fileSubPath");
			if (fileSubPath!=null&&fileSubPath.trim().length()>0) {
				item.setFileSubPath(fileSubPath);
			}
		}
		
		
		if(props.containsKey("annexSize")){
			String annexSize = props.getString("annexSize");
			if (annexSize!=null&&annexSize.trim().length()>0) {
				item.setAnnexSize(props.getLong("annexSize"));
			}
		}
		
		if(props.containsKey("annexType")){
			String annexType = props.getString("annexType");
			if (annexType!=null&&annexType.trim().length()>0) {
				item.setAnnexType(annexType);
			}
		}
		if(props.containsKey("annexNum")){
			String annexNum = props.getString("annexNum");
			if (annexNum!=null&&annexNum.trim().length()>0) {
				// annexNum is restored like annexSize: an emptiness test on the string form, then
				// getLong for the value, so a written 3 becomes 3.
				item.setAnnexNum(props.getLong("annexNum"));
			}
		}
		
		if(props.containsKey("isDowload")){
			Boolean isDowload = props.getBoolean("isDowload");
			if (isDowload!=null) {
				item.setIsDowload(isDowload);
			}
		}
		if(props.containsKey("uploadAgain")){
			Boolean uploadAgain = props.getBoolean("uploadAgain");
			if (uploadAgain!=null) {
				item.setUploadAgain(uploadAgain);
			}
		}
		
		if(props.containsKey("isDeleted")){
			Boolean isDeleted = props.getBoolean("isDeleted");
			if (isDeleted!=null) {
				item.setIsDeleted(isDeleted);
			}
		}
		
		
	}

	/**
	 * The writer always emits both flags, false when unset, so both are set on every item read
	 * from its output.
	 */
	private void convert2ProcessOptions(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("showMultiComments")){
			Boolean showMultiComments = props.getBoolean("showMultiComments");
			if (showMultiComments != null) {
				item.setIsMultiUsers(showMultiComments);
			}
		}
		
		if(props.containsKey("showDep")){
			Boolean showDep = props.getBoolean("showDep");
			if (showDep != null) {
				item.setIsShowDep(showDep);
			}
		}
		
	}

	/**
	 * Reads the item-level keys and the options common to all types. Events and page-variable
	 * settings are read only when the item has "dataValidators", which matches the types
	 * convert2Json writes them for.
	 */
	private void convertCommonProps2Item(FormItem formItem, JSONObject jsonObj) {
		// The type is set first and without any condition. Every other item-level key is optional.
		String type = jsonObj.getString("type");
		formItem.setType(type);

		// name, key and title are copied without an emptiness test, unlike the options keys, so a
		// "" value is kept as an empty string.
		if(jsonObj.containsKey("name")){
			formItem.setName(jsonObj.getString("name"));
		}
		if(jsonObj.containsKey("key")){
			formItem.setId(jsonObj.getString("key"));
		}
		if(jsonObj.containsKey("title")){
			formItem.setTitle(jsonObj.getString("title"));
		}
		
		// options
		if (jsonObj.containsKey("options")) {
			// From here on, every key is looked up inside options. An item without options skips
			// all of them, including the events and page-variable settings, while "value" and
			// "dataValidators" further down are still read.
			JSONObject props = jsonObj.getJSONObject("options");

			// properties
			if(props.containsKey("styleItem")){
				String styleItem = props.getString("styleItem");
				if (styleItem!=null&&styleItem.trim().length()>0) {
					formItem.setStyle(props.getString("styleItem"));
				}
			}
			
			if(props.containsKey("styleLabel")){
				String styleLabel = props.getString("styleLabel");
				if (styleLabel!=null&&styleLabel.trim().length()>0) {
					formItem.setLabelStyle(props.getString("styleLabel"));
				}
				
			}
			if(props.containsKey("styleText")){
				String styleText = props.getString("styleText");
				if (styleText != null && styleText.trim().length() > 0) {
					formItem.setValueStyle(props.getString("styleText"));
				}
			}
			if(props.containsKey("placeholder")){
				// placeholder is read only from options. Select items also carry rulePlaceHolder,
				// which convert2Select reads into a separate property.
				String placeholder = props.getString("placeholder");
				if (placeholder!= null && placeholder.trim().length() > 0)
				{
					formItem.setPlaceholder(props.getString("placeholder"));
				}
			}
			if(props.containsKey("colClass")){
				String colClass = props.getString("colClass");
				if (colClass!=null&&colClass.trim().length()>0) {
					// The writer emits colClass as a bare int. Its string form is parsed back with
					// Integer.valueOf.
					formItem.setColClass(Integer.valueOf(colClass));
				}
			}
			if(props.containsKey("variable")){
				String variable = props.getString("variable");
				if (!StringUtils.isEmpty(variable)) {
					formItem.setVariable(variable);
				}
			}
			if(props.containsKey("required")){
				// Only the presence of the key matters here. The writer leaves it out when the
				// item's flag is null, so in that case the FormItem default stays.
				Boolean required = props.getBoolean("required");
				if (required != null) {
					formItem.setRequired(required);
				}
			}
			if(props.containsKey("readonlyStr")){
				String readonlyStr = props.getString("readonlyStr");
				if (!StringUtils.isEmpty(readonlyStr)) {
					formItem.setReadonlyStr(readonlyStr);
				}
			}
			if(props.containsKey("toTextStr")){
				String toTextStr = props.getString("toTextStr");
				if (!StringUtils.isEmpty(toTextStr)) {
					formItem.setToTextStr(toTextStr);
				}
			}
			if(props.containsKey("renderedStr")){
				String renderedStr = props.getString("renderedStr");
				if (!StringUtils.isEmpty(renderedStr)) {
					formItem.setRenderedStr(renderedStr);
				}
			}
			if(props.containsKey("lengthLimit")){
				// getInt returns a primitive that is boxed here, so the null check never skips it.
				Integer lengthLimit = props.getInt("lengthLimit");
				if (lengthLimit != null) {
					formItem.setLength(lengthLimit);
				}
			}
			if(props.containsKey("extentionAttribute")){
				String extentionAttribute = props.getString("extentionAttribute");
				if (!StringUtils.isEmpty(extentionAttribute)) {
					formItem.setExtentionAttribute(extentionAttribute);
				}
			}

			if(props.containsKey("propertyA")){
				String propertyA = props.getString("propertyA");
				if (!StringUtils.isEmpty(propertyA)) {
					formItem.setPropertyA(propertyA);
				}
			}
			if(props.containsKey("propertyC")){
				String propertyC = props.getString("propertyC");
				if (!StringUtils.isEmpty(propertyC)) {
					formItem.setPropertyC(propertyC);
				}
			}
			if(props.containsKey("propertyF")){
				String propertyF = props.getString("propertyF");
				if (!StringUtils.isEmpty(propertyF)) {
					formItem.setPropertyF(propertyF);
				}
			}
			if(props.containsKey("propertyG")){
				String propertyG = props.getString("propertyG");
				if (!StringUtils.isEmpty(propertyG)) {
					formItem.setPropertyG(propertyG);
				}
			}
			if(props.containsKey("propertyE")){
				String propertyE = props.getString("propertyE");
				if (!StringUtils.isEmpty(propertyE)) {
					formItem.setPropertyE(propertyE);
				}
			}
			// The presence of "dataValidators" at the item level marks the types whose events were
			// written. It is tested before the array itself is read further down.
			if(jsonObj.containsKey("dataValidators")){

				// Handlers are restored only when non-empty. The writer never emits blank ones.
				if(props.containsKey("onclick")){
					String onclick = props.getString("onclick");
					if (!StringUtils.isEmpty(onclick)) {
						formItem.setOnclick(onclick);
					}
				}
				if(props.containsKey("onblur")){
					String onblur = props.getString("onblur");
					if (!StringUtils.isEmpty(onblur)) {
						formItem.setOnblur(onblur);
					}
				}
				if(props.containsKey("onchange")){
					String onchange = props.getString("onchange");
					if (!StringUtils.isEmpty(onchange)) {
						formItem.setOnchange(onchange);
					}
				}
				if(props.containsKey("ondbclick")){
					String ondbclick = props.getString("ondbclick");
					if (!StringUtils.isEmpty(ondbclick)) {
						formItem.setOndbclick(ondbclick);
					}
				}
				if(props.containsKey("onfocus")){
					String onfocus = props.getString("onfocus");
					if (!StringUtils.isEmpty(onfocus)) {
						formItem.setOnfocus(onfocus);
					}
				}
				if(props.containsKey("onselect")){
					String onselect = props.getString("onselect");
					if (!StringUtils.isEmpty(onselect)) {
						formItem.setOnselect(onselect);
					}
				}
				if (props.containsKey("isPageVar")) {
					// Only true restores the "pageVar" code type. catalogId and catalogType are
					// not read back here.
					boolean isPageVar = props.getBoolean("isPageVar");
					// A false or absent flag leaves the code type and the four page-variable
					// properties unset.
					if (isPageVar) {
						formItem.setCodeType("pageVar");
						if (props.containsKey("formVar"))
						{
							String formVar = props.getString("formVar");
							if (!StringUtils.isEmpty(formVar)) {
								formItem.setFormVar(formVar);
							}
						}
						if (props.containsKey("entity"))
						{
							String entity = props.getString("entity");
							if (!StringUtils.isEmpty(entity)) {
								formItem.setEntity(entity);
							}
						}
						if (props.containsKey("itemLabel"))
						{
							String itemLabel = props.getString("itemLabel");
							if (!StringUtils.isEmpty(itemLabel)) {
								formItem.setItemLabel(itemLabel);
							}
						}
						if (props.containsKey("itemValue"))
						{
							String itemValue = props.getString("itemValue");
							if (!StringUtils.isEmpty(itemValue)) {
								formItem.setItemValue(itemValue);
							}
						}

					}
				}
				
			}
		}

		// "value" is read regardless of type. The writer omits it for design uploads and for user
		// and department selects.
		if(jsonObj.containsKey("value")){
			String value = jsonObj.getString("value");
			// The writer emits "" for an unset binding, which is skipped here, so dataBinding
			// stays unset.
			if (!StringUtils.isEmpty(value)) {
				formItem.setDataBinding(value);
			}
		}

		if(jsonObj.containsKey("dataValidators")){
			// Validators are handed to addValidator in array order, which is the order
			// convertValidators wrote them.
			JSONArray rules = jsonObj.getJSONArray("dataValidators");
			for (int i = 0; i < rules.size(); i++) {
				// Each element is cast to JSONObject. An element of any other kind stops reading
				// with ClassCastException.
				JSONObject ruleObj = (JSONObject) rules.get(i);

				// Every array element must have "validatorType". The {} written for an unlisted
				// validator class makes getString throw JSONException.
				String validatorType = ruleObj.getString("validatorType");
				String validatorName;
				if(ruleObj.containsKey("validatorName")){
					validatorName  = ruleObj.getString("validatorName");
				}
				// A missing message becomes "" rather than null.
				String errorMsg = "";
				if(ruleObj.containsKey("errorMessage")){
					errorMsg = ruleObj.getString("errorMessage");
				}
				// A validatorType matching none of the branches below is passed over without
				// adding a validator.
				if ("postCode".equals(validatorType)) {
					PostCodeValidator validator = new PostCodeValidator();
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				} else if ("precision".equals(validatorType)) {
					// The writer quotes precision and the bounds, so these getInt calls receive
					// numeric strings.
					int precision = ruleObj.getInt("precision");
					PrecisionValidator validator = new PrecisionValidator();
					validator.setErrorMessage(errorMsg);
					validator.setPrecision(precision);
					formItem.addValidator(validator);
				} else if ("length".equals(validatorType)) {
					int minLengtn = ruleObj.getInt("minValue");
					int maxLength = ruleObj.getInt("maxValue");
					LengthValidator validator = new LengthValidator();
					validator.setErrorMessage(errorMsg);
					validator.setMaxLength(maxLength);
					validator.setMinLength(minLengtn);
					formItem.addValidator(validator);
				} else if ("longRange".equals(validatorType)) {
					LongRangeValidator validator = new LongRangeValidator();
					int minLengtn = ruleObj.getInt("minValue");
					int maxLength = ruleObj.getInt("maxValue");
					validator.setErrorMessage(errorMsg);
					validator.setMaxValue(maxLength);
					validator.setMinValue(minLengtn);
					formItem.addValidator(validator);
				} else if ("doubleRange".equals(validatorType)) {
					DoubleRangeValidator validator = new DoubleRangeValidator();
					// The double range bounds are read as doubles, so a fractional bound such as
					// "0.5" is kept at its full value.
					double minLengtn = ruleObj.getDouble("minValue");
					double maxLength = ruleObj.getDouble("maxValue");
					validator.setErrorMessage(errorMsg);
					validator.setMaxValue(maxLength);
					validator.setMinValue(minLengtn);
					formItem.addValidator(validator);
				} else if ("email".equals(validatorType)) {
					// The three validators without parameters need only the message. Any other
					// keys in their element are ignored.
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
				}else if ("regexp".equals(validatorType)) {
					// Regexp and JS-expression both store their text under "expression".
					RegexpValidator validator = new RegexpValidator();
					// Both expression-based branches read "expression" with getString, so an
					// element without that key fails. convertValidators always writes it for these
					// two types.
					String expression = ruleObj.getString("expression");
					validator.setRegexp(expression);
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				}else if ("jsFunction".equals(validatorType)) {
					JSFunctionValidator validator = new JSFunctionValidator();
					String functionName = ruleObj.getString("functionName");
					validator.setFunctionName(functionName);
					validator.setErrorMessage(errorMsg);
					formItem.addValidator(validator);
				}else if ("jsExpression".equals(validatorType)) {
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
	 * Reads the four popup keys that convertPopupselect2Json writes. Whitespace-only values are
	 * treated as absent.
	 */
	private void convert2Popupselect(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("src")){
			String src = props.getString("src");
			if (src!=null&&src.trim().length()>0) {
				item.setSrc(src);
			}
		}
		if(props.containsKey("popupTitle")){
			String popupTitle = props.getString("popupTitle");
			if (popupTitle!=null&&popupTitle.trim().length()>0) {
				item.setPopupTitle(popupTitle);
			}
		}
		if(props.containsKey("targetDialogId")){
			String targetDialogId = props.getString("targetDialogId");
			if (targetDialogId!=null&&targetDialogId.trim().length()>0) {
				item.setTargetDialogId(targetDialogId);
			}
		}
		if(props.containsKey("dialogStyle")){
			String dialogStyle = props.getString("dialogStyle");
			if (dialogStyle!=null&&dialogStyle.trim().length()>0) {
				item.setDialogStyle(dialogStyle);
			}
		}
		
		
	}
	
	/**
	 * All four keys are always written, as "" when unset, and convert2Popupselect reads them back
	 * under the same names.
	 */
	private void convertPopupselect2Json(FormItem item, StringBuffer jsonStr) {
		String src = item.getSrc();
		if (!StringUtils.isEmpty(src)) {
			jsonStr.append(",\"src\":");
			jsonStr.append("\"");
			jsonStr.append(src);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"src\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String targetDialogId = item.getTargetDialogId();
		if (!StringUtils.isEmpty(targetDialogId)) {
			jsonStr.append(",\"targetDialogId\":");
			jsonStr.append("\"");
			jsonStr.append(targetDialogId);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"targetDialogId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String popupTitle = item.getPopupTitle();
		if (!StringUtils.isEmpty(popupTitle)) {
			jsonStr.append(",\"popupTitle\":");
			jsonStr.append("\"");
			jsonStr.append(popupTitle);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"popupTitle\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String dialogStyle = item.getDialogStyle();
		if (!StringUtils.isEmpty(dialogStyle)) {
			jsonStr.append(",\"dialogStyle\":");
			jsonStr.append("\"");
			jsonStr.append(dialogStyle);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"dialogStyle\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	
	
	/**
	 * Reads bindId, bindName and isDesign, the three keys the select writers emit. isDesign is
	 * handled as a string, not a boolean.
	 */
	public void convert2SingleUserSelect(FormItem item, JSONObject jsonObj) {
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("bindId")){
			String bindId = props.getString("bindId");
			if (bindId!=null&&bindId.trim().length()>0) {
				item.setBindId(bindId);
			}
		}
		if(props.containsKey("bindName")){
			String bindName = props.getString("bindName");
			if (bindName!=null&&bindName.trim().length()>0) {
				item.setBindName(bindName);
			}
		}
		if(props.containsKey("isDesign")){
			String isDesign = props.getString("isDesign");
			if (isDesign!=null&&isDesign.trim().length()>0) {
				item.setIsDesign(isDesign);
			}
		}
	}
	
	
/**
 * Same body as convert2SingleUserSelect. Only the type string decides which of them convert2Item
 * calls.
 */
public void convert2MultiUserSelect(FormItem item, JSONObject jsonObj) {
		
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("bindId")){
			String bindId = props.getString("bindId");
			if (bindId!=null&&bindId.trim().length()>0) {
				item.setBindId(bindId);
			}
		}
		if(props.containsKey("bindName")){
			String bindName = props.getString("bindName");
			if (bindName!=null&&bindName.trim().length()>0) {
				item.setBindName(bindName);
			}
		}
		
		if(props.containsKey("isDesign")){
			String isDesign = props.getString("isDesign");
			if (isDesign!=null&&isDesign.trim().length()>0) {
				item.setIsDesign(isDesign);
			}
		}
	}


public void convert2SingleDeptSelect(FormItem item, JSONObject jsonObj) {
	
	JSONObject props = jsonObj.getJSONObject("options");
	if(props.containsKey("bindId")){
		String bindId = props.getString("bindId");
		if (bindId!=null&&bindId.trim().length()>0) {
			item.setBindId(bindId);
		}
	}
	
	if(props.containsKey("bindName")){
		String bindName = props.getString("bindName");
		if (bindName!=null&&bindName.trim().length()>0) {
			item.setBindName(bindName);
		}
	}
	
	if(props.containsKey("isDesign")){
		String isDesign = props.getString("isDesign");
		if (isDesign!=null&&isDesign.trim().length()>0) {
			item.setIsDesign(isDesign);
		}
	}
}


	public void convert2MultiDeptSelect(FormItem item, JSONObject jsonObj) {

		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("bindId")){
			String bindId = props.getString("bindId");
			if (bindId!=null&&bindId.trim().length()>0) {
				item.setBindId(bindId);
			}
		}
		if(props.containsKey("bindName")){
			String bindName = props.getString("bindName");
			if (bindName!=null&&bindName.trim().length()>0) {
				item.setBindName(bindName);
			}
		}
		if(props.containsKey("isDesign")){
			String isDesign = props.getString("isDesign");
			if (isDesign!=null&&isDesign.trim().length()>0) {
				item.setIsDesign(isDesign);
			}
		}
	}
	
	/**
	 * Always writes the three binding keys, as "" when unset. The item-level "value" key is left
	 * out for user and department selects.
	 */
	private void convertSingleUserSelect2Json(FormItem item, StringBuffer jsonStr) {
		String bindId = item.getBindId();
		if (!StringUtils.isEmpty(bindId)) {
			jsonStr.append(",\"bindId\":");
			jsonStr.append("\"");
			jsonStr.append(bindId);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"bindId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String bindName = item.getBindName();
		if (!StringUtils.isEmpty(bindName)) {
			jsonStr.append(",\"bindName\":");
			jsonStr.append("\"");
			jsonStr.append(bindName);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"bindName\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String isDesign = item.getIsDesign();
		if (!StringUtils.isEmpty(isDesign)) {
			jsonStr.append(",\"isDesign\":");
			jsonStr.append("\"");
			jsonStr.append(isDesign);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"isDesign\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
    /**
     * Same output as convertSingleUserSelect2Json. Multi user selects also get the empty "length"
     * key in the common properties, which the single variant does not.
     */
    private void convertMultiUserSelect2Json(FormItem item, StringBuffer jsonStr) {
    	String bindId = item.getBindId();
		if (!StringUtils.isEmpty(bindId)) {
			jsonStr.append(",\"bindId\":");
			jsonStr.append("\"");
			jsonStr.append(bindId);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"bindId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String bindName = item.getBindName();
		if (!StringUtils.isEmpty(bindName)) {
			jsonStr.append(",\"bindName\":");
			jsonStr.append("\"");
			jsonStr.append(bindName);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"bindName\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String isDesign = item.getIsDesign();
		if (!StringUtils.isEmpty(isDesign)) {
			jsonStr.append(",\"isDesign\":");
			jsonStr.append("\"");
			jsonStr.append(isDesign);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"isDesign\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
    	
	}
    /**
     * Writes the same three keys as the user selects. The single department select gets no
     * "length" key, while its multi variant does.
     */
    private void convertSingleDeptSelect2Json(FormItem item, StringBuffer jsonStr) {
    	String bindId = item.getBindId();
		if (!StringUtils.isEmpty(bindId)) {
			jsonStr.append(",\"bindId\":");
			jsonStr.append("\"");
			jsonStr.append(bindId);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"bindId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String bindName = item.getBindName();
		if (!StringUtils.isEmpty(bindName)) {
			jsonStr.append(",\"bindName\":");
			jsonStr.append("\"");
			jsonStr.append(bindName);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"bindName\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String isDesign = item.getIsDesign();
		if (!StringUtils.isEmpty(isDesign)) {
			jsonStr.append(",\"isDesign\":");
			jsonStr.append("\"");
			jsonStr.append(isDesign);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"isDesign\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
	}
    /**
     * Last of the four identical select writers. A change to the bind keys has to be repeated in
     * all four writers and all four readers.
     */
    private void convertMultiDeptSelect2Json(FormItem item, StringBuffer jsonStr) {
    	String bindId = item.getBindId();
		if (!StringUtils.isEmpty(bindId)) {
			jsonStr.append(",\"bindId\":");
			jsonStr.append("\"");
			jsonStr.append(bindId);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"bindId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String bindName = item.getBindName();
		if (!StringUtils.isEmpty(bindName)) {
			jsonStr.append(",\"bindName\":");
			jsonStr.append("\"");
			jsonStr.append(bindName);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"bindName\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String isDesign = item.getIsDesign();
		if (!StringUtils.isEmpty(isDesign)) {
			jsonStr.append(",\"isDesign\":");
			jsonStr.append("\"");
			jsonStr.append(isDesign);
			jsonStr.append("\"");
		} else {
			jsonStr.append(",\"isDesign\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
	}
    

}
