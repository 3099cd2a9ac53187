/*
 * Converts a DataCell form component to a JSON description and back again. On the way out,
 * convert2Json appends text to a buffer the caller passes in. convertCommonProps2Json writes the
 * item's top-level keys and opens an options object, a type-specific method adds keys inside that
 * object, and convert2Json then closes it and adds display types and validators. On the way in,
 * convert2Cell builds a new DataCell through convertCommonProps2Item, then a type-specific
 * convert2 method that reads options, then convert2DisplayType for each displayTypes entry.
 * getTypeFromEditor and getEditorFromType translate between DataCell editor names and JSON type
 * strings, so the writer and reader pair up key by key.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataCellDisplayType;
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
import com.gallarel.form.util.CommonUtil;

import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.cxf.common.util.StringUtils;

/**
 * The class holds no fields, so one instance can serve any number of conversions, and each call
 * works only on its arguments.
 */
public class DataCellJsonHelper {
	/**
	 * Appends one document of the form {"span": 12,"list": [item]}. The item holds type, key,
	 * name, property, isEditListItem, title, an options object, an optional displayTypes array and
	 * a dataValidators array. The buffer is only appended to, never cleared, so two calls in a row
	 * leave two documents side by side.
	 */
	public void convert2Json(DataCell dataCell, StringBuffer jsonStr){
		String type = dataCell.getEditor();
		// Example: an editor of Spinner becomes number and takes the convertNumber2Json branch. An
		// editor with no mapping, such as ProcessOpinion, passes through unchanged and is matched
		// by its own name.
		type = getTypeFromEditor(type);
		jsonStr.append("{\"span\": 12,\"list\": [");
		jsonStr.append("{");
		// Leaves the options object open, so every key the type-specific method below appends
		// lands inside options; the brace after the dispatch ends it.
		convertCommonProps2Json(jsonStr, dataCell);
		// Branches with empty bodies, such as textarea, multiselect or the user and department
		// selects, add no keys beyond the common ones.
		if("input".equals(type)){
			convertInput2Json(dataCell, jsonStr);
		}else if("number".equals(type)){
			convertNumber2Json(dataCell, jsonStr);
		}else if("date".equals(type)){
			convertDate2Json(dataCell, jsonStr);
		}else if("textarea".equals(type)){
			
		}else if("radio".equals(type)){
			convertRadio2Json(dataCell, jsonStr);
		}else if("radiogroup".equals(type)){
			convertRadioGroup2Json(dataCell, jsonStr);
		}else if("checkbox".equals(type)){
			convertCheckBox2Json(dataCell, jsonStr);
		}else if("checkboxgroup".equals(type)){
			convertCheckBoxGroup2Json(dataCell, jsonStr);
		}else if("select".equals(type)){
			convertSelect2Json(dataCell, jsonStr);
		}else if("multiselect".equals(type) || "button".equals(type) || "listBox".equals(type)){
			
		}else if("SingleFileUpload".equals(type)) {
			convertFileUpload2Json(dataCell,jsonStr);
		}else if("MultiFileUpload".equals(type)) {
			convertMultiFileUpload2Json(dataCell,jsonStr);
		}else if("SingleUserSelect".equals(type)||
				"MultiUserSelect".equals(type) || "SingleDepSelect".equals(type) || "MultiDepSelect".equals(type)) {
			
		}else if("ProcessOpinion".equals(type)) {
			convertProcessOptions2Json(dataCell,jsonStr);
		}else if(type != null && type.trim().length() >0){
		}
		// Closes options. It must come after the type-specific keys and before displayTypes and
		// dataValidators, which sit beside options in the item rather than inside it.
		jsonStr.append("}");
		// Display types are written only when CommonUtil reports the mapped type null or empty. A
		// cell with an editor set therefore has its display-type children left out of this output.
		if(CommonUtil.isNullOrEmpty(type)){
			convertDisplayTypes(dataCell, jsonStr);
		}
		// Always written, as an empty array when the cell has no validators.
		convertValidators(dataCell, jsonStr);
		// Closes the item object that was opened before the common properties.
		jsonStr.append("}");
		// Closes the list array and then the outer object that holds span.
		jsonStr.append("]}");
	}
	
	/**
	 * Appends a dataValidators array with one object per validator, in list order. Values are
	 * placed between quotes, with quotes and backslashes escaped.
	 */
	private void convertValidators(DataCell item, StringBuffer jsonStr){
		// The leading comma relies on the item already holding keys, which the common properties
		// and the closed options object guarantee.
		jsonStr.append(",\"dataValidators\":[");
		// A raw list: each entry is cast to BaseValidator below, so an element of any other class
		// throws ClassCastException.
		List validators = item.getValidatorList();

		// isFirst puts a comma before every object but the first, giving [{...},{...}] with no
		// trailing comma.
		boolean isFirst = true;
		if(validators!= null){
			for(int i=0;i<validators.size();i++){
				BaseValidator validator = (BaseValidator)validators.get(i);
				if(!isFirst){
					jsonStr.append(",");
				}
				
				jsonStr.append("{");
				// Each branch writes the validatorType string that convertCommonProps2Item matches
				// to rebuild the same class, then a fixed display name, then the fields that class
				// needs. A validator of a class not listed here still produces an empty object {}.
				if(validator instanceof PostCodeValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"postCode\"");
					jsonStr.append(",\"validatorName\":\"邮编验证器\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					// escapeJson returns null for a null message, and StringBuffer.append of a
					// null String writes the four characters null, so the value then reads as the
					// text null.
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
				}else if(validator instanceof PrecisionValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"precision\"");
					jsonStr.append(",\"validatorName\":\"小数精度验证器\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
					jsonStr.append(",\"precision\":");
					jsonStr.append("\"");
					// The precision number is written inside quotes; convertCommonProps2Item reads
					// it back with getInt from the same key.
					jsonStr.append(((PrecisionValidator)validator).getPrecision());
					jsonStr.append("\"");
				}
				else if(validator instanceof LengthValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"length\"");
					jsonStr.append(",\"validatorName\":\"字符长度验证器\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
					jsonStr.append(",\"minValue\":");
					jsonStr.append("\"");
					// minLength and maxLength go out as minValue and maxValue, the same key names
					// the range validators use. The reader tells them apart by validatorType
					// alone.
					jsonStr.append(((LengthValidator)validator).getMinLength());
					jsonStr.append("\"");
					jsonStr.append(",\"maxValue\":");
					jsonStr.append("\"");
					jsonStr.append(((LengthValidator)validator).getMaxLength());
					jsonStr.append("\"");
				}
				else if(validator instanceof LongRangeValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"longRange\"");
					jsonStr.append(",\"validatorName\":\"整数范围验证器\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
					jsonStr.append(",\"minValue\":");
					jsonStr.append("\"");
					// Range bounds are quoted text. The longRange reader parses them with getInt,
					// so their text must be numeric.
					jsonStr.append(((LongRangeValidator)validator).getMinValue());
					jsonStr.append("\"");
					jsonStr.append(",\"maxValue\":");
					jsonStr.append("\"");
					jsonStr.append(((LongRangeValidator)validator).getMaxValue());
					jsonStr.append("\"");
				}
				else if(validator instanceof DoubleRangeValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"doubleRange\"");
					jsonStr.append(",\"validatorName\":\"小数范围验证器\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
					jsonStr.append(",\"minValue\":");
					jsonStr.append("\"");
					// These bounds are read back with getDouble, so their text must parse as a
					// number.
					jsonStr.append(((DoubleRangeValidator)validator).getMinValue());
					jsonStr.append("\"");
					jsonStr.append(",\"maxValue\":");
					jsonStr.append("\"");
					jsonStr.append(((DoubleRangeValidator)validator).getMaxValue());
					jsonStr.append("\"");
				}
				else if(validator instanceof EmailValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"email\"");
					jsonStr.append(",\"validatorName\":\"Email验证器\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
				}
				else if(validator instanceof MobileTelephoneValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"mobileTelephone\"");
					jsonStr.append(",\"validatorName\":\"手机验证器\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
				}
				else if(validator instanceof IdentityCardValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"identityCard\"");
					jsonStr.append(",\"validatorName\":\"身份证验证器\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
				}
				else if(validator instanceof RegexpValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"regexp\"");
					jsonStr.append(",\"validatorName\":\"正则表达式验证器\"");
					// The pattern goes out under the key expression, the same key the JS
					// expression validator uses; validatorType decides which setter receives it on
					// reading.
					jsonStr.append(",\"expression\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(((RegexpValidator)validator).getRegexp()));
					jsonStr.append("\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
				}				
				else if(validator instanceof JSFunctionValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"jsFunction\"");
					jsonStr.append(",\"validatorName\":\"JS方法验证器\"");
					jsonStr.append(",\"functionName\":");
					jsonStr.append("\"");
					// functionName is escaped like the message, so quotes or backslashes in the
					// name survive inside the quoted value.
					jsonStr.append(escapeJson(((JSFunctionValidator)validator).getFunctionName()));
					jsonStr.append("\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
				}
				else if(validator instanceof JSExpressionValidator){
					jsonStr.append("\"validatorType\":");
					jsonStr.append("\"jsExpression\"");
					jsonStr.append(",\"validatorName\":\"JS表达式验证器\"");
					jsonStr.append(",\"expression\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(((JSExpressionValidator)validator).getExpression()));
					jsonStr.append("\"");
					jsonStr.append(",\"errorMessage\":");
					jsonStr.append("\"");
					jsonStr.append(escapeJson(validator.getErrorMessage()));
					jsonStr.append("\"");
				}				
				// Closed for every validator, matched or not, so the array stays well formed.
				jsonStr.append("}");
				isFirst = false;
			}
			
		}
		
		jsonStr.append("]");
	}

	/**
	 * Escapes only backslashes and double quotes, in that order. Doing backslashes first stops the
	 * backslash added before each quote from being doubled. Example: a"b\c becomes a\"b\\c. Other
	 * characters, newlines included, pass through unchanged, and null stays null.
	 */
	private static String escapeJson(String s){
		if(s == null) return null;
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Writes a displayTypes array with one JSON object per DataCellDisplayType child, in child
	 * order. When no such child exists it writes nothing, so the key is either absent or holds at
	 * least one entry. Other children, such as SelectItems, are skipped.
	 */
	private void convertDisplayTypes(DataCell item,StringBuffer formStr){
		List childs = item.getChildren();
		boolean hasDisplayTypes = false;
		if(childs != null){
			for(int i=0;i<childs.size();i++){
				// Every child is cast to MUIComponent, so all children must be components.
				MUIComponent component = (MUIComponent)childs.get(i);
				if(component instanceof DataCellDisplayType){
					hasDisplayTypes = true;
					break;
				}
			}
		}
		// The first pass only decides whether the key is needed; the second pass below writes the
		// entries.
		if(!hasDisplayTypes) return;
		
		boolean isFirst = true;
		// Reached only after the first pass found a display type, so the array is never empty.
		formStr.append(",\"displayTypes\":[");

		if(childs != null){
			for(int i=0;i<childs.size();i++){
				MUIComponent component = (MUIComponent)childs.get(i);
				if(component instanceof DataCellDisplayType){
					if(!isFirst)formStr.append(",");
					isFirst = false;
					DataCellDisplayType displayType = (DataCellDisplayType)component;
					// These entries are built as json-lib objects, whose toString quotes and
					// escapes the values, unlike the hand-appended text elsewhere in this writer.
					JSONObject itemObj = new JSONObject();
				
					String id = displayType.getId();
					String name = displayType.getName();
					String link = displayType.getLink();
					String type = displayType.getType();
					String alt = displayType.getAlt();
					String value = displayType.getValue();
					String condition = displayType.getCondition();
					// Only non-blank fields are put, so a display type with every field blank
					// serializes as {}.
					if(id != null && id.trim().length() >0){
						itemObj.put("id", id);
					}
					if(name != null && name.trim().length() >0){
						itemObj.put("name", name);
					}			
					if(link != null && link.trim().length() >0){
						// backslashes are swapped for a marker; convert2DisplayType swaps them back
						link = link.replaceAll("\\\\", "<->");
						// Example: a\b is stored as a<->b.
						itemObj.put("link", link);
					}
					if(alt != null && alt.trim().length() >0){
						itemObj.put("alt", alt);
					}
					if(type != null && type.trim().length() >0){
						itemObj.put("type", type);
					}
					if(value != null && value.trim().length() >0){
						itemObj.put("value", value);
					}
					if(condition != null && condition.trim().length() >0){
						itemObj.put("condition", condition);
					}
					formStr.append(itemObj.toString());
				}
			}
		}
		
		formStr.append("]");
	}
	
	/**
	 * Writes mask inside options, or an empty string when the cell has none. convert2Input ignores
	 * a blank mask, so null and empty both come back as unset.
	 */
	private void convertInput2Json(DataCell item,StringBuffer jsonStr){
		String value = item.getMask();
		if(value != null){
			jsonStr.append(",\"mask\":");
			jsonStr.append("\"");
			jsonStr.append(item.getMask());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"mask\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	
	/**
	 * precision is always written as an empty string, and no cell property feeds it. textPattern
	 * and pattern default to empty strings. isCurrency and preDeduction are bare booleans
	 * defaulting to false. convert2Number reads back textPattern, isCurrency and preDeduction.
	 */
	private void convertNumber2Json(DataCell item,StringBuffer jsonStr){
		jsonStr.append(",\"precision\":");
		jsonStr.append("\"");
		jsonStr.append("\"");
		if(item.getTextPattern() != null){
			jsonStr.append(",\"textPattern\":");
			jsonStr.append("\"");
			jsonStr.append(item.getTextPattern());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"textPattern\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

		if(item.getPattern() != null){
			jsonStr.append(",\"pattern\":");
			jsonStr.append("\"");
			jsonStr.append(item.getPattern());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"pattern\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		if(item.getIsCurrency() != null){
			jsonStr.append(",\"isCurrency\":");
			// Written without quotes so it parses as a JSON boolean, which getBoolean in
			// convert2Number reads.
			jsonStr.append(item.getIsCurrency());
		}else{
			jsonStr.append(",\"isCurrency\":");
			jsonStr.append("false");
		}	
		if(item.getPreDeduction() != null){
			jsonStr.append(",\"preDeduction\":");
			jsonStr.append(item.getPreDeduction());
		}else{
			jsonStr.append(",\"preDeduction\":");
			jsonStr.append("false");
		}
	}
	
	/**
	 * Writes the date pattern, or an empty string when none is set.
	 */
	private void convertDate2Json(DataCell item,StringBuffer jsonStr){
		if(item.getPattern() != null){
			jsonStr.append(",\"pattern\":");
			jsonStr.append("\"");
			jsonStr.append(item.getPattern());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"pattern\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	
	/**
	 * Writes labelValue inside options, empty when unset. convert2CheckBox restores it only when
	 * the value is not blank.
	 */
	private void convertCheckBox2Json(DataCell item,StringBuffer jsonStr){
		if(item.getLabelValue() != null){
			jsonStr.append(",\"labelValue\":");
			jsonStr.append("\"");
			jsonStr.append(item.getLabelValue());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"labelValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	
	/**
	 * columns is written as a quoted string and parsed back with Integer.valueOf by
	 * convert2CheckBoxGroup. An unset count becomes the empty string, which the reader skips.
	 */
	private void convertCheckBoxGroup2Json(DataCell item,StringBuffer jsonStr){
		if(item.getColumns() != null){
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			jsonStr.append(item.getColumns());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	
	/**
	 * Writes labelValue, optionValue and groupId, each as an empty string when CXF
	 * StringUtils.isEmpty reports it empty. All three keys are therefore present for
	 * convert2Radio.
	 */
	private void convertRadio2Json(DataCell item,StringBuffer jsonStr){
		String labelValue = item.getLabelValue();
		if(!StringUtils.isEmpty(labelValue)){
			jsonStr.append(",\"labelValue\":");
			jsonStr.append("\"");
			jsonStr.append(labelValue);
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"labelValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String optionValue = item.getOptionValue();
		if(!StringUtils.isEmpty(optionValue)){
			jsonStr.append(",\"optionValue\":");
			jsonStr.append("\"");
			jsonStr.append(optionValue);
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"optionValue\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String groupId = item.getGroupId();
		if(!StringUtils.isEmpty(groupId)){
			jsonStr.append(",\"groupId\":");
			jsonStr.append("\"");
			jsonStr.append(groupId);
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"groupId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	
	/**
	 * Same layout as the checkbox group: a quoted column count, or an empty string that
	 * convert2RadioGroup skips.
	 */
	private void convertRadioGroup2Json(DataCell item,StringBuffer jsonStr){
		if(item.getColumns() != null){
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			jsonStr.append(item.getColumns());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}

	}
	
	/**
	 * Writes relationType, relationId, relationProperty, digit and levelDigit, each as an empty
	 * string when unset. relationProperty takes its text from getRelationId, and convert2Select
	 * sets both relation id and relation property from relationId. digit and levelDigit come back
	 * through Integer.valueOf.
	 */
	private void convertSelect2Json(DataCell item,StringBuffer jsonStr){
		if(item.getRelationType() != null){
			jsonStr.append(",\"relationType\":");
			jsonStr.append("\"");
			jsonStr.append(item.getRelationType());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"relationType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
    	if(item.getRelationId() != null){
    		jsonStr.append(",\"relationId\":");
			jsonStr.append("\"");
			jsonStr.append(item.getRelationId());
			jsonStr.append("\"");
    	}else{
    		jsonStr.append(",\"relationId\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
    	}
    	if(item.getRelationId() != null){
    		jsonStr.append(",\"relationProperty\":");
			jsonStr.append("\"");
			jsonStr.append(item.getRelationId());
			jsonStr.append("\"");
    	}else{
    		jsonStr.append(",\"relationProperty\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
    	}
		if(item.getDigit() != null){
			jsonStr.append(",\"digit\":");
			jsonStr.append("\"");
			jsonStr.append(item.getDigit());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"digit\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		if(item.getLevelDigit() != null){
			jsonStr.append(",\"levelDigit\":");
			jsonStr.append("\"");
			jsonStr.append(item.getLevelDigit());
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"levelDigit\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	
	/**
	 * Writes fileType or an empty string; convert2FileUpload keeps only a value that is not blank.
	 */
	private void convertFileUpload2Json(DataCell item,StringBuffer jsonStr){
		if (item.getFileType() != null) {
			jsonStr.append(",\"fileType\":");
			jsonStr.append("\"");
			jsonStr.append(item.getFileType());
			jsonStr.append("\"");
		} else{
			jsonStr.append(",\"fileType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}
	
	/**
	 * showPreview is a bare boolean defaulting to false. fileType is quoted or empty. The file
	 * count goes out under the key maxFileCount as a quoted string, which convert2MultiFileUpload
	 * parses back with Integer.valueOf.
	 */
	private void convertMultiFileUpload2Json(DataCell item,StringBuffer jsonStr){
		if (item.getShowPreview() != null) {
			jsonStr.append(",\"showPreview\":");
			jsonStr.append(item.getShowPreview());
		}
		else{
			jsonStr.append(",\"showPreview\":");
			jsonStr.append("false");
		}
		
		if (item.getFileType() != null) {
			jsonStr.append(",\"fileType\":");
			jsonStr.append("\"");
			jsonStr.append(item.getFileType());
			jsonStr.append("\"");
		}
		else{
			jsonStr.append(",\"fileType\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		if (item.getFileNumber() != null) {
			jsonStr.append(",\"maxFileCount\":");
			jsonStr.append("\"");
			jsonStr.append(item.getFileNumber());
			jsonStr.append("\"");
		}
		else{
			jsonStr.append(",\"maxFileCount\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
	}

	
	/**
	 * showMultiComments carries isMultiUsers and showDep carries isShowDep. The names differ from
	 * the DataCell properties, and convert2ProcessOptions uses the same mapping.
	 */
	private void convertProcessOptions2Json(DataCell item,StringBuffer jsonStr){
		// Both flags are bare booleans and default to false when unset.
		if(item.getIsMultiUsers() != null){
			jsonStr.append(",\"showMultiComments\":");
			jsonStr.append(item.getIsMultiUsers());
		}else{
			jsonStr.append(",\"showMultiComments\":");
			jsonStr.append("false");
		}
		
		if(item.getIsShowDep() != null){
			jsonStr.append(",\"showDep\":");
			jsonStr.append(item.getIsShowDep());
		}else{
			jsonStr.append(",\"showDep\":");
			jsonStr.append("false");
		}
	}
	
	/**
	 * Writes the item's top-level keys type, key, name, property, isEditListItem and title, then
	 * opens options and writes the shared properties into it. It never closes options;
	 * convert2Json does that after the type-specific keys. Most string keys appear only when not
	 * blank. styleItem, styleLabel, styleText and colClass are always written, and length,
	 * defaultValue and placeholder are written by type, with empty strings as defaults.
	 */
	private void convertCommonProps2Json(StringBuffer jsonStr,DataCell item){
		String type = getTypeFromEditor(item.getEditor());
		jsonStr.append("\"type\":");
		jsonStr.append("\"");
		// A null or empty type still gives "type":"" rather than leaving the key out.
		if(!CommonUtil.isNullOrEmpty(type)){
			jsonStr.append(type);
		}
		jsonStr.append("\""); 
		jsonStr.append(",\"key\":");
		jsonStr.append("\"");
		// The id appears twice, here as key and again as options.id below. convertCommonProps2Item
		// restores the cell id from key only.
		jsonStr.append(item.getId());
		jsonStr.append("\"");
		
		String name = item.getName();
		// Blank or null names are written as an empty string, so name is always present; the same
		// applies to property and title below.
		if(name == null || name.trim().length() == 0) name = "";
		
		jsonStr.append(",\"name\":");
		jsonStr.append("\"");
		jsonStr.append(name);
		jsonStr.append("\"");
		
		String property  = item.getPropertyName();
		if(property == null || property.trim().length() == 0) property = "";
		jsonStr.append(",\"property\":");
		jsonStr.append("\"");
		jsonStr.append(property);
		jsonStr.append("\"");
		
		
		// A constant true; convertCommonProps2Item does not read it.
		jsonStr.append(",\"isEditListItem\":");
		jsonStr.append("true");
		
		String title = item.getTitle();
		if(title == null || title.trim().length() == 0) title = "";
		jsonStr.append(",\"title\":");
		jsonStr.append("\"");
		jsonStr.append(title);
		jsonStr.append("\"");
		
		jsonStr.append(",\"options\":{");

		jsonStr.append("\"id\":");
		jsonStr.append("\"");
		jsonStr.append(item.getId());
		jsonStr.append("\"");
		
		String displayType = item.getDisplayType();
		if(displayType != null && displayType.trim().length() >0){
			// The cell's displayType is written under the key displayType2, the key
			// convertCommonProps2Item reads back.
			jsonStr.append(",\"displayType2\":");
			jsonStr.append("\"");
			jsonStr.append(displayType);
			jsonStr.append("\"");
		}
		
		String formatStyle =item.getFormatStyle();
		if(formatStyle != null && formatStyle.trim().length() >0){
			jsonStr.append(",\"formatStyle\":");
			jsonStr.append("\"");
			jsonStr.append(formatStyle);
			jsonStr.append("\"");
		}
		
		String propertyName = item.getPropertyName(); 
		if(propertyName != null && propertyName.trim().length() >0){
			//propName
			jsonStr.append(",\"propName\":");
			jsonStr.append("\"");
			jsonStr.append(propertyName);
			jsonStr.append("\"");
		}

		
		// Boolean flags are written bare and only when set, so a null flag leaves its key out. On
		// reading, a missing canEdit or isProperty then becomes true, while the other flags stay
		// unset.
		Boolean canSort = item.getCanSort(); 
		if(canSort != null){
			jsonStr.append(",\"canSort\":");
			jsonStr.append(canSort);
		}
		
		Boolean isProperty = item.isProperty();
		if(isProperty != null){
			jsonStr.append(",\"isProperty\":");
			jsonStr.append(isProperty);
		}
		
		Boolean isRequired = item.isRequired(); 
		if(isRequired != null){
			jsonStr.append(",\"isRequired\":");
			jsonStr.append(isRequired);
		}
		
		String formatPattern = 	item.getFormatPattern();
		if(formatPattern != null && formatPattern.trim().length() > 0){
			jsonStr.append(",\"formatPattern\":");
			jsonStr.append("\"");
			jsonStr.append(formatPattern);
			jsonStr.append("\"");
		}
		String propertyType = item.getPropertyType();
		if(propertyType != null && propertyType.trim().length() > 0){
			jsonStr.append(",\"propertyType\":");
			jsonStr.append("\"");
			jsonStr.append(propertyType);
			jsonStr.append("\"");
		}
		
		String align = item.getAlign();
		if(align != null && align.trim().length() > 0){
			jsonStr.append(",\"align\":");
			jsonStr.append("\"");
			jsonStr.append(align);
			jsonStr.append("\"");
		}
		
		Boolean addEmptyItem = item.getAddEmptyItem();
		if(addEmptyItem != null){
			jsonStr.append(",\"addEmptyItem\":");
			jsonStr.append(addEmptyItem);
		}
		
		String emptyItemLabel = item.getEmptyItemLabel();
		if(emptyItemLabel != null && emptyItemLabel.trim().length() > 0){
			jsonStr.append(",\"emptyItemLabel\":");
			jsonStr.append("\"");
			jsonStr.append(emptyItemLabel);
			jsonStr.append("\"");
		}
		
		String onblur = item.getOnblur();
		if(onblur != null && onblur.trim().length() > 0){
			jsonStr.append(",\"onblur\":");
			jsonStr.append("\"");
			jsonStr.append(onblur);
			jsonStr.append("\"");
		}
		
		String onchange = item.getOnchange();
		if(onchange != null && onchange.trim().length() > 0){
			jsonStr.append(",\"onchange\":");
			jsonStr.append("\"");
			jsonStr.append(onchange);
			jsonStr.append("\"");
		}
		
		String onclick = item.getOnclick();
		if(onclick != null && onclick.trim().length() > 0){
			jsonStr.append(",\"onclick\":");
			jsonStr.append("\"");
			jsonStr.append(onclick);
			jsonStr.append("\"");
		}
		String prompt = item.getPrompt();
		if(prompt != null && prompt.trim().length() > 0){
			jsonStr.append(",\"prompt\":");
			jsonStr.append("\"");
			jsonStr.append(prompt);
			jsonStr.append("\"");
		}
		String onselect = item.getOnselect();
		if(onselect != null && onselect.trim().length() > 0){
			jsonStr.append(",\"onselect\":");
			jsonStr.append("\"");
			jsonStr.append(onselect);
			jsonStr.append("\"");
		}
		String exportType = item.getExportType();
		if(exportType != null && exportType.trim().length() > 0){
			jsonStr.append(",\"exportType\":");
			jsonStr.append("\"");
			jsonStr.append(exportType);
			jsonStr.append("\"");
		}
		
		String extentionAttribute = item.getExtentionAttribute();
		if(extentionAttribute != null && extentionAttribute.trim().length() > 0){
			jsonStr.append(",\"extentionAttribute\":");
			jsonStr.append("\"");
			jsonStr.append(extentionAttribute);
			jsonStr.append("\"");
		}
		String formatCellValue = item.getFormatCellValue();
		if(formatCellValue != null && formatCellValue.trim().length() > 0){
			jsonStr.append(",\"formatCellValue\":");
			jsonStr.append("\"");
			jsonStr.append(formatCellValue);
			jsonStr.append("\"");
		}
		
		String placeholder = item.getPlaceHolder();
		if(placeholder != null && placeholder.trim().length() > 0){
			jsonStr.append(",\"placeholder\":");
			jsonStr.append("\"");
			jsonStr.append(placeholder);
			jsonStr.append("\"");
		}
		
		Boolean showHover = item.getShowHover();
		if(showHover != null){
			jsonStr.append(",\"showHover\":");
			jsonStr.append(showHover);
		}
		String rendered = item.getRenderedStr();
		// rendered is written from the string form of the cell's rendered setting and restored
		// through setRenderedStr.
		if(rendered != null && rendered.trim().length() > 0){
			jsonStr.append(",\"rendered\":");
			jsonStr.append("\"");
			jsonStr.append(rendered);
			jsonStr.append("\"");
		}
		
		
		Boolean canEdit = item.getCanEdit();
		if(canEdit != null){
			jsonStr.append(",\"canEdit\":");
			jsonStr.append(canEdit);
		}
		
		String  style= item.getStyle();
		// styleItem and styleLabel are always present, empty when unset; the reader restores them
		// only when not blank.
		if(!org.apache.cxf.common.util.StringUtils.isEmpty(style)){
			jsonStr.append(",\"styleItem\":");
			jsonStr.append("\"");
			jsonStr.append(style);
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"styleItem\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		String labelStyle = item.getLabelStyle();
		if(!org.apache.cxf.common.util.StringUtils.isEmpty(labelStyle)){
			jsonStr.append(",\"styleLabel\":");
			jsonStr.append("\"");
			jsonStr.append(labelStyle);
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"styleLabel\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		// Always an empty string; no cell property feeds styleText.
		jsonStr.append(",\"styleText\":");
		jsonStr.append("\"");
		jsonStr.append("\"");

		// Adds an empty length key for these list and text types only.
		if("input".equals(type)||"textarea".equals(type)||"number".equals(type)||
				"select".equals(type)||"multiselect".equals(type)||"listbox".equals(type)||
				"checkboxgroup".equals(type)||"radiogroup".equals(type) || "MultiUserSelect".equals(type) || "MultiDeptSelect".equals(type)){
			jsonStr.append(",\"length\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		
		}if(type != null && (type.endsWith("FileUpload")|| "ProcessOpinion".equals(type))){

		}else{
			// This else covers every type except file uploads and ProcessOpinion, a null type
			// included. A blank default, or one that trims to the text null, is written as an
			// empty string. Example: " null " gives "defaultValue":"".
			String defaultValue = item.getDefaultValue();
			if(defaultValue != null && defaultValue.trim().length() > 0 && !"null".equals(defaultValue.trim())){
				jsonStr.append(",\"defaultValue\":");
				jsonStr.append("\"");
				jsonStr.append(item.getDefaultValue());
				jsonStr.append("\"");
			}else{
				jsonStr.append(",\"defaultValue\":");
				jsonStr.append("\"");
				jsonStr.append("\"");
			}
		}
		
		// colClass is a primitive int, so it is always written, bare; the reader takes its text
		// with getString and parses it with Integer.valueOf.
		int colClass = item.getColClass();
		jsonStr.append(",\"colClass\":");
		jsonStr.append(colClass);

		
		// Written only for types ending in UserSelect or DeptSelect, such as MultiDeptSelect, and
		// only when the id property is not blank.
		if(type != null && (type.endsWith("UserSelect")||type.endsWith("DeptSelect")) && item.getIdProperty() != null && item.getIdProperty().trim().length() > 0){
			jsonStr.append(",\"idProperty\":");
			jsonStr.append("\"");
			jsonStr.append(item.getIdProperty());
			jsonStr.append("\"");
		}
		
		
		if(type != null && (type.endsWith("FileUpload")||"listbox".equals(type) || "radio".equals(type) ||
				"radiogroup".equals(type) || "checkbox".equals(type) || "checkboxgroup".equals(type) || "ProcessOpinion".equals(type))){
			
		}else if(placeholder == null || placeholder.trim().length() == 0){
			// Reached only when the earlier placeholder block wrote nothing. If the getter returns
			// the same blank value again, this writes an empty placeholder, so types outside the
			// excluded list still end up with one placeholder key.
			if(item.getPlaceHolder() != null && item.getPlaceHolder().trim().length() > 0){
				jsonStr.append(",\"placeholder\":");
				jsonStr.append("\"");
				jsonStr.append(item.getPlaceHolder());
				jsonStr.append("\"");
			}else{
				jsonStr.append(",\"placeholder\":");
				jsonStr.append("\"");
				jsonStr.append("\"");
			}
		}

		if("textPattern".equals(type)){
			if(item.getTextPattern() != null && item.getTextPattern().trim().trim().length() > 0){
				jsonStr.append(",\"textPattern\":");
				jsonStr.append("\"");
				jsonStr.append(item.getTextPattern());
				jsonStr.append("\"");
			}else{
				jsonStr.append(",\"textPattern\":");
				jsonStr.append("\"");
				jsonStr.append("\"");
			}
		}
		
		if("radioGroup".equals(type) || "checkBoxGroup".equals(type)){
			jsonStr.append(",\"columns\":");
			jsonStr.append("\"");
			jsonStr.append(item.getColumns());
			jsonStr.append("\"");
		}
		
		List children = item.getChildren();
		// With no children the method returns here. options stays open either way, so the early
		// return does not upset the closing braces convert2Json appends.
		if(children == null || children.size() <= 0)return;
		Iterator it = children.iterator();
		while(it.hasNext()){
			Object obj = it.next();
			// Each SelectItems child adds its keys straight into options, not into a nested
			// object. Children of other kinds, such as display types, are skipped.
			if(obj instanceof SelectItems){
				SelectItems sitem = (SelectItems)obj;
				String catalogId = sitem.getCatalogId();
				String catalogName = sitem.getCatalogName();
				String dataType = sitem.getDataType();
				// A null value stays null, so no variable key is written for it.
				String variable=sitem.getValue() != null ? sitem.getValue()+"" : null;
				String sEntity = sitem.getEntity();
				String itemLabel = sitem.getItemLabel();
				String itemValue = sitem.getItemValue();
				// dataType decides which keys follow. pageVar writes the value expression and the
				// item mapping keys, code and custom write the catalog keys, and any other value
				// writes dataType alone.
				if(dataType != null){
					jsonStr.append(",\"dataType\":");
					jsonStr.append("\"");
					jsonStr.append(dataType);
					jsonStr.append("\"");
				}
				if("pageVar".equals(dataType)){
					// codeValue is the EL source text of the value binding, for example
					// #{bean.items}, not its evaluated result.
					ValueExpression ve = sitem.getValueExpression("value");
					if(ve != null){
						jsonStr.append(",\"codeValue\":");
						jsonStr.append("\"");
						jsonStr.append(ve.getExpressionString());
						jsonStr.append("\"");
					}

					if(variable != null && variable.trim().trim().length() > 0){
						jsonStr.append(",\"variable\":");
						jsonStr.append("\"");
						jsonStr.append(variable);
						jsonStr.append("\"");
					}	
					if(sEntity != null && sEntity.trim().trim().length() > 0){
						jsonStr.append(",\"itemEntity\":");
						jsonStr.append("\"");
						jsonStr.append(sEntity);
						jsonStr.append("\"");
					}
					if(itemLabel != null && itemLabel.trim().trim().length() > 0){
						jsonStr.append(",\"itemLabel\":");
						jsonStr.append("\"");
						jsonStr.append(itemLabel);
						jsonStr.append("\"");
					}
					if(itemValue != null && itemValue.trim().trim().length() > 0){
						jsonStr.append(",\"itemValue\":");
						jsonStr.append("\"");
						jsonStr.append(itemValue);
						jsonStr.append("\"");
					}	
					
				}else if("code".equals(dataType) || "custom".equals(dataType)){
					// Catalog keys are written only when not blank, so a code list with no catalog
					// set contributes just its dataType.
					if(catalogId != null && catalogId.trim().trim().length() > 0){
						jsonStr.append(",\"catalogId\":");
						jsonStr.append("\"");
						jsonStr.append(catalogId);
						jsonStr.append("\"");
					}
					if(catalogName != null && catalogName.trim().trim().length() > 0){
						jsonStr.append(",\"catalogName\":");
						jsonStr.append("\"");
						jsonStr.append(catalogName);
						jsonStr.append("\"");
					}
				}
			}
		}
		
	}
	
	/**
	 * Maps a DataCell editor name to its JSON type string, for example ComboBox to select and
	 * multiFile to MultiFileUpload. An editor with no entry, null included, is returned unchanged,
	 * so names such as ProcessOpinion or SingleUserSelect serve as both editor and type.
	 */
	private String getTypeFromEditor(String editor){
		if("Checkbox".equals(editor)){
			return "checkbox";
		}else 	if("ComboBox".equals(editor)){
			return "select";
		}else if("Text".equals(editor)){
			return "input";
		}else if("DateItem".equals(editor)){
			return "date";
		}else if("TimeItem".equals(editor)){
			return "time";
		}else if("Spinner".equals(editor)){
			return "number";
		}else if("MultiFilteringSelect".equals(editor)){
			return "multiselect";
		}else if("ListBox".equals(editor)){
			return "listbox";
		}else if("Checkbox".equals(editor)){
			return "checkbox";
		}else if("CheckboxGroup".equals(editor)){
			return "checkboxgroup";
		}else if("Radio".equals(editor)){
			return "radio";
		}else if("RadioGroup".equals(editor)){
			return "radiogroup";
		}else if("TextArea".equals(editor)){
			return "textarea";
		}else if("SingleDepSelect".equals(editor)){
			// Dep becomes Dept in the type name; getEditorFromType turns it back.
			return "SingleDeptSelect";
		}else if("MultiDepSelect".equals(editor)){
			return "MultiDeptSelect";
		}else if("multiFile".equals(editor)){
			return "MultiFileUpload";
		}else if("singleFile".equals(editor)){
			return "SingleFileUpload";
		}else if("PopupSelect".equals(editor)){
			return "popupselect";
		}
		return editor;
	}
	
	/**
	 * The reverse of getTypeFromEditor, used when reading JSON. Each type it knows maps back to
	 * the editor that produces it, for example number to Spinner and MultiDeptSelect to
	 * MultiDepSelect. Any other string, null included, passes through unchanged.
	 */
	private String getEditorFromType(String type){
		if("checkbox".equals(type)){
			return "Checkbox";
		}else 	if("select".equals(type)){
			return "ComboBox";
		}else if("input".equals(type)){
			return "Text";
		}else if("date".equals(type)){
			return "DateItem";
		}else if("time".equals(type)){
			return "TimeItem";
		}else if("number".equals(type)){
			return "Spinner";
		}else if("multiselect".equals(type)){
			return "MultiFilteringSelect";
		}else if("listbox".equals(type)){
			return "ListBox";
		}else if("checkbox".equals(type)){
			return "Checkbox";
		}else if("checkboxgroup".equals(type)){
			return "CheckboxGroup";
		}else if("radio".equals(type)){
			return "Radio";
		}else if("radiogroup".equals(type)){
			return "RadioGroup";
		}else if("textarea".equals(type)){
			return "TextArea";
		}else if("SingleDeptSelect".equals(type)){
			return "SingleDepSelect";
		}else if("MultiDeptSelect".equals(type)){
			return "MultiDepSelect";
		}else if("MultiFileUpload".equals(type)){
			return "multiFile";
		}else if("SingleFileUpload".equals(type)){
			return "singleFile";
		}else if("popupselect".equals(type)){
			return "PopupSelect";
		}

		return type;
	}
	
	
	//from json
	public DataCell convert2Cell(JSONObject jsonObj){
		// Builds a fresh cell from one list item as convert2Json writes it, meaning the object
		// inside list and not the outer span and list wrapper. Common properties, validators and
		// any SelectItems child are set first. The type-specific reader then fills the options
		// keys, and display types are added as children last.
		DataCell dataCell = new DataCell();
		convertCommonProps2Item(dataCell, jsonObj);
		
		// Compared here in its type form, such as number, even though convertCommonProps2Item has
		// already stored the editor form on the cell. json-lib's getString throws a JSONException
		// when the type key is missing.
		String type = jsonObj.getString("type");
		if("input".equals(type)){
			convert2Input(dataCell, jsonObj);
		}else if("number".equals(type)){
			convert2Number(dataCell, jsonObj);
		}else if("date".equals(type)){
			convert2Date(dataCell, jsonObj);
		}else if("textarea".equals(type)){
			
		}else if("radio".equals(type)){
			convert2Radio(dataCell, jsonObj);
		}else if("radiogroup".equals(type)){
			convert2RadioGroup(dataCell, jsonObj);
		}else if("checkbox".equals(type)){
			convert2CheckBox(dataCell, jsonObj);
		}else if("checkboxgroup".equals(type)){
			convert2CheckBoxGroup(dataCell, jsonObj);
		}else if("select".equals(type)){
			convert2Select(dataCell, jsonObj);
		}else if("multiselect".equals(type) || "button".equals(type) || "listbox".equals(type)){
			
		}else if("SingleFileUpload".equals(type)) {
			convert2FileUpload(dataCell,jsonObj);
		}else if("MultiFileUpload".equals(type)) {
			convert2MultiFileUpload(dataCell,jsonObj);
		}else if("SingleUserSelect".equals(type)||
				"MultiUserSelect".equals(type) || "SingleDeptSelect".equals(type) || "MultiDeptSelect".equals(type)) {
			
		}else if("ProcessOpinion".equals(type)) {
			convert2ProcessOptions(dataCell,jsonObj);
		}
		// Optional. Each entry becomes a new DataCellDisplayType child, appended in array order.
		if(jsonObj.containsKey("displayTypes")){
			JSONArray displayTypes = jsonObj.getJSONArray("displayTypes");
			for(int i=0;i<displayTypes.size();i++){
				convert2DisplayType(dataCell, displayTypes.getJSONObject(i));
			}
		}
		return dataCell;
	}
	
	/**
	 * Each type-specific reader calls getJSONObject on options without a containsKey check, so
	 * options must be present, which convert2Json always ensures. mask is read the same way and is
	 * always written by convertInput2Json.
	 */
	private void convert2Input(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		String mask = props.getString("mask");
		if(mask != null && mask.trim().length() > 0 ){
			item.setMask(mask);
		}
	}
	
	/**
	 * Reads textPattern, isCurrency and preDeduction, all of which convertNumber2Json always
	 * writes. The two flags are set even when false, while a blank textPattern leaves the cell's
	 * value alone.
	 */
	private void convert2Number(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		String textPattern = props.getString("textPattern");
		if(textPattern != null && textPattern.trim().length() > 0 ){
			item.setTextPattern(textPattern);
		}
		
		boolean isCurrency = props.getBoolean("isCurrency");
		item.setIsCurrency(isCurrency);
		boolean preDeduction = props.getBoolean("preDeduction");
		item.setPreDeduction(preDeduction);
		
	}
	
	private void convert2Date(DataCell item,JSONObject jsonObj){
	}
	
	/**
	 * Only a labelValue that is not blank is applied, so an empty one leaves the new cell's
	 * default.
	 */
	private void convert2CheckBox(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		String labelValue = props.getString("labelValue");
		if(labelValue != null && labelValue.trim().length() > 0 ){
			item.setLabelValue(labelValue);
		}
		
	}
	
	private void convert2CheckBoxGroup(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		String columns = props.getString("columns");
		if(columns != null && columns.trim().length() > 0 ){
			// Text such as "3" becomes Integer 3; non-numeric text makes Integer.valueOf throw
			// NumberFormatException.
			item.setColumns(Integer.valueOf(columns));
		}
	}
	
	/**
	 * Each key is optional here and is checked with containsKey before reading; an empty value
	 * leaves the field unset.
	 */
	private void convert2Radio(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("labelValue")){
			String labelValue = props.getString("labelValue");
			if(!StringUtils.isEmpty(labelValue)){
				item.setLabelValue(labelValue);
			}
			
		}
		if(props.containsKey("optionValue")){
			String optionValue = props.getString("optionValue");
			if(!StringUtils.isEmpty(optionValue)){
				item.setOptionValue(optionValue);
			}
		}
		
		if(props.containsKey("groupId")){
			String groupId = props.getString("groupId");
			if(!StringUtils.isEmpty(groupId)){
				item.setGroupId(groupId);
			}
		}
	}
	
	private void convert2RadioGroup(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		String columns = props.getString("columns");
		if(columns != null && columns.trim().length() > 0 ){
			// Parsed like the checkbox group: "4" gives 4, and blank text is skipped.
			item.setColumns(Integer.valueOf(columns));
		}
	}
	
	/**
	 * All four keys are read without containsKey, relying on convertSelect2Json writing each one.
	 * Numeric keys go through Integer.valueOf and throw on non-numeric text.
	 */
	private void convert2Select(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		String relationType = props.getString("relationType");
		if(relationType != null && relationType.trim().length() > 0 ){
			item.setRelationType(relationType);
		}

		String relationId = props.getString("relationId");
		if(relationId != null && relationId.trim().length() > 0 ){
			item.setRelationId(relationId);
			// The relation property receives the same value as the relation id.
			item.setRelationProperty(relationId);
		}
		
		String digit = props.getString("digit");
		if(digit != null && digit.trim().length() > 0 ){
			item.setDigit(Integer.valueOf(digit));
		}
		
		String levelDigit = props.getString("levelDigit");
		if(levelDigit != null && levelDigit.trim().length() > 0 ){
			item.setLevelDigit(Integer.valueOf(levelDigit));
		}
	}

	
	/**
	 * fileType is optional and applied only when not blank.
	 */
	private void convert2FileUpload(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("fileType")){
			String fileType = props.getString("fileType");
			if(fileType != null && fileType.trim().length() > 0 ){
				item.setFileType(fileType);
			}
		}

	}
	
	private void convert2MultiFileUpload(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("showPreview")){
			Boolean showPreview = props.getBoolean("showPreview");
			if(showPreview != null){
				item.setShowPreview(showPreview);
			}
		}
		if(props.containsKey("fileType")){
			String fileType = props.getString("fileType");
			if(fileType != null && fileType.trim().length() > 0 ){
				item.setFileType(fileType);
			}
		}
		if(props.containsKey("maxFileCount")){
			String maxFileCount = props.getString("maxFileCount");
			if(maxFileCount != null && maxFileCount.trim().length() > 0 ){
				// maxFileCount is written quoted and parses back to the file count; "5" gives 5.
				item.setFileNumber(Integer.valueOf(maxFileCount));
			}
		}
	}
	
	/**
	 * Reverses the key mapping that convertProcessOptions2Json applies, setting each flag only
	 * when its key is present.
	 */
	private void convert2ProcessOptions(DataCell item,JSONObject jsonObj){
		JSONObject props = jsonObj.getJSONObject("options");
		if(props.containsKey("showMultiComments")){
			Boolean showMultiComments = props.getBoolean("showMultiComments");
			if(showMultiComments != null){
				item.setIsMultiUsers(showMultiComments);
			}
		}

		if(props.containsKey("showDep")){
			Boolean showDep = props.getBoolean("showDep");
			if(showDep != null){
				item.setIsShowDep(showDep);
			}
		}

	}
	
	
	/**
	 * Restores what convertCommonProps2Json writes outside the type-specific keys: the editor from
	 * type, the top-level name, key, property and title, the shared options keys, the validator
	 * list, and one SelectItems child when options holds dataType. Most string keys apply only
	 * when not blank, so empty strings in the JSON leave the new cell's defaults.
	 */
	private void convertCommonProps2Item(DataCell dataCell,JSONObject jsonObj){
		
		String type = jsonObj.getString("type");
		// Example: type select becomes editor ComboBox; an unmapped type such as ProcessOpinion is
		// stored unchanged.
		type = getEditorFromType(type);
		dataCell.setEditor(type);
		
		if(jsonObj.containsKey("name")){
			dataCell.setName(jsonObj.getString("name"));
		}
		
		if(jsonObj.containsKey("key")){
			String key = jsonObj.getString("key");
			// The key written from the cell id becomes the id again.
			dataCell.setId(key);
		}
		
		if(jsonObj.containsKey("property")){
			String property = jsonObj.getString("property");
			dataCell.setPropertyName(property);
		}
		
		if(jsonObj.containsKey("title")){
			dataCell.setTitle(jsonObj.getString("title"));
		}
		
		if(jsonObj.containsKey("options")){
			JSONObject props = jsonObj.getJSONObject("options");
			if(props.containsKey("styleItem")){
				String styleItem = props.getString("styleItem");
				if(styleItem != null && styleItem.trim().length() >0 ){
					// styleItem and styleLabel come back as the cell's style and label style, the
					// reverse of the renaming in convertCommonProps2Json.
					dataCell.setStyle(props.getString("styleItem"));
				}
			}
			
			if(props.containsKey("styleLabel")){
				String styleLabel = props.getString("styleLabel");
				if(styleLabel != null && styleLabel.trim().length() >0 ){
					dataCell.setLabelStyle(props.getString("styleLabel"));
				}
			}
			
			
			if(jsonObj.containsKey("propName")){
				String propertyName = props.getString("propName");
				dataCell.setPropertyName(propertyName);
			}
			

			
			if(props.containsKey("displayType2")){
				String displayType = props.getString("displayType2");
				if(displayType != null && displayType.trim().length() >0 ){
					dataCell.setDisplayType(displayType);
				}
			}
			
			if(props.containsKey("formatStyle")){
				String formatStyle = props.getString("formatStyle");
				if(formatStyle != null && formatStyle.trim().length() > 0){
					dataCell.setFormatStyle(formatStyle);
				}
			}
			
			if(props.containsKey("formatPattern")){
				String formatPattern = props.getString("formatPattern");
				if(formatPattern != null && formatPattern.trim().length() > 0){
					dataCell.setFormatPattern(formatPattern);
				}
			}
			
			if(props.containsKey("propertyType")){
				String propertyType = props.getString("propertyType");
				if(propertyType != null && propertyType.trim().length() > 0){
					dataCell.setPropertyType(propertyType);
				}
			}
			if(props.containsKey("align")){
				String align = props.getString("align");
				if(align != null && align.trim().length() > 0){
					dataCell.setAlign(align);
				}
			}
			
			if(props.containsKey("exportType")){
				String exportType = props.getString("exportType");
				if(exportType != null && exportType.trim().length() > 0){
					dataCell.setExportType(exportType);
				}
			}
			
			if(props.containsKey("extentionAttribute")){
				String extentionAttribute = props.getString("extentionAttribute");
				if(extentionAttribute != null && extentionAttribute.trim().length() > 0){
					dataCell.setExtentionAttribute(extentionAttribute);
				}
			}
			
			if(props.containsKey("formatCellValue")){
				String formatCellValue = props.getString("formatCellValue");
				if(formatCellValue != null && formatCellValue.trim().length() > 0){
					dataCell.setFormatCellValue(formatCellValue);
				}
			}
			
			if(props.containsKey("placeholder")){
				String placeholder  = props.getString("placeholder");
				if(placeholder != null && placeholder.trim().length() > 0){
					dataCell.setPlaceHolder(placeholder);
				}
			}
			
			if(props.containsKey("showHover")){
				Boolean showHover = props.getBoolean("showHover");
				if(showHover != null){
					dataCell.setShowHover(showHover);
				}
			}
			
			if(props.containsKey("rendered")){
				String rendered = props.getString("rendered");
				if(rendered != null && rendered.trim().length() > 0){
					dataCell.setRenderedStr(rendered);
				}
			}
			
			
			if(props.containsKey("canEdit")){
				Boolean canEdit = props.getBoolean("canEdit");
				if(canEdit != null){
					dataCell.setCanEdit(canEdit);
				}
			}else{
				// A missing canEdit defaults to true, and isProperty below does the same. Neither
				// default applies when the item has no options object at all.
				dataCell.setCanEdit(true);
			}
			
			if(props.containsKey("isProperty")){
				Boolean isProperty = props.getBoolean("isProperty");
				if(isProperty != null){
					dataCell.setIsProperty(isProperty);
				}
			}else{
				dataCell.setIsProperty(true);
			}
			
			if(props.containsKey("addEmptyItem")){
				Boolean addEmptyItem = props.getBoolean("addEmptyItem");
				if(addEmptyItem != null){
					dataCell.setAddEmptyItem(addEmptyItem);
				}
			}
			
			if(props.containsKey("emptyItemLabel")){
				String emptyItemLabel = props.getString("emptyItemLabel");
				if(emptyItemLabel != null && emptyItemLabel.trim().length() > 0){
					dataCell.setEmptyItemLabel(emptyItemLabel);
				}
			}
			
			if(props.containsKey("onblur")){
				String onblur = props.getString("onblur");
				if(onblur != null && onblur.trim().length() > 0){
					dataCell.setOnblur(onblur);
				}
			}
			if(props.containsKey("onchange")){
				String onchange = props.getString("onchange");
				if(onchange != null && onchange.trim().length() > 0){
					dataCell.setOnchange(onchange);
				}
			}
			
			if(props.containsKey("onclick")){
				String onclick = props.getString("onclick");
				if(onclick != null && onclick.trim().length() > 0){
					dataCell.setOnclick(onclick);
				}
			}
			
			if(props.containsKey("onselect")){
				String onselect = props.getString("onselect");
				if(onselect != null && onselect.trim().length() > 0){
					dataCell.setOnselect(onselect);
				}
			}
			
			if(props.containsKey("prompt")){
				String prompt = props.getString("prompt");
				if(prompt != null && prompt.trim().length() > 0){
					dataCell.setPrompt(prompt);
				}
			}
			
			if(props.containsKey("canSort")){
				Boolean canSort  = props.getBoolean("canSort");
				if(canSort != null){
					dataCell.setCanSort(canSort);
				}
			}
			
			if(props.containsKey("isProperty")){
				Boolean isProperty = props.getBoolean("isProperty");
				if(isProperty != null){
					dataCell.setIsProperty(isProperty);
				}
			}
			
			if(props.containsKey("isRequired")){
				Boolean isRequired = props.getBoolean("isRequired");
				if(isRequired != null){
					dataCell.setRequired((isRequired));
				}
			}
			
			
			if(props.containsKey("colClass")){
				String colClass = props.getString("colClass");
				if(colClass != null && colClass.trim().length() > 0){
					// colClass is written as a bare number; getString gives its text, which is
					// then parsed.
					dataCell.setColClass(Integer.valueOf(colClass));
				}
			}
			
			if(props.containsKey("defaultValue")){
				String defaultValue = props.getString("defaultValue");
				if(defaultValue != null && defaultValue.trim().length() > 0){
					// A blank defaultValue is dropped, so the empty string written for a blank or
					// null-text default leaves the cell unset.
					dataCell.setDefaultValue(defaultValue);
				}
			}
			
			if(props.containsKey("idProperty")){
				String idProperty = props.getString("idProperty");
				if(idProperty != null && idProperty.trim().length() > 0){
					dataCell.setIdProperty(idProperty);
				}
			}
			
		}
		
		
		// dataValidators sits beside options, not inside it. Each entry becomes a new validator
		// added in array order, and an entry whose validatorType matches no branch is skipped.
		if(jsonObj.containsKey("dataValidators")){
			JSONArray rules = jsonObj.getJSONArray("dataValidators");
			for(int i=0;i<rules.size();i++){
				JSONObject ruleObj = (JSONObject)rules.get(i);
				
				String validatorType = ruleObj.getString("validatorType");
				String validatorName = "";
				if(jsonObj.containsKey("validatorName")){
					validatorName = ruleObj.getString("validatorName");
				}
				// errorMessage defaults to the empty string when the entry has none.
				String errorMsg = "";
				if(ruleObj.containsKey("errorMessage")){
					errorMsg = ruleObj.getString("errorMessage");
				}

				if("postCode".equals(validatorType)){
					PostCodeValidator validator = new PostCodeValidator();
					validator.setErrorMessage(errorMsg);
					dataCell.addValidator(validator);
				}
				else if("precision".equals(validatorType)){
					int precision = ruleObj.getInt("precision");
					PrecisionValidator validator = new PrecisionValidator();
					validator.setErrorMessage(errorMsg);
					validator.setPrecision(precision);
					dataCell.addValidator(validator);
				}
				else if("length".equals(validatorType)){
					// minValue and maxValue are the key names convertValidators uses for length
					// bounds.
					int minLengtn = ruleObj.getInt("minValue");
					int maxLength = ruleObj.getInt("maxValue");
					LengthValidator validator = new LengthValidator();
					validator.setErrorMessage(errorMsg);
					validator.setMaxLength(maxLength);
					validator.setMinLength(minLengtn);
					dataCell.addValidator(validator);
				}
				
				else if("longRange".equals(validatorType)){
					LongRangeValidator validator = new LongRangeValidator();
					int minLengtn = ruleObj.getInt("minValue");
					int maxLength = ruleObj.getInt("maxValue");
					validator.setErrorMessage(errorMsg);
					validator.setMaxValue(maxLength);
					validator.setMinValue(minLengtn);
					dataCell.addValidator(validator);
				}
				else if("doubleRange".equals(validatorType)){
					DoubleRangeValidator validator = new DoubleRangeValidator();
					// The double range bounds are read as doubles here.
					double minLengtn = ruleObj.getDouble("minValue");
					double maxLength = ruleObj.getDouble("maxValue");
					validator.setErrorMessage(errorMsg);
					validator.setMaxValue(maxLength);
					validator.setMinValue(minLengtn);
					dataCell.addValidator(validator);
				}
				else if("email".equals(validatorType)){
					EmailValidator validator = new EmailValidator();
					validator.setErrorMessage(errorMsg);
					dataCell.addValidator(validator);
				}
				else if("mobileTelephone".equals(validatorType)){
					MobileTelephoneValidator validator = new MobileTelephoneValidator();
					validator.setErrorMessage(errorMsg);
					dataCell.addValidator(validator);
				}
				else if("identityCard".equals(validatorType)){
					IdentityCardValidator validator = new IdentityCardValidator();
					validator.setErrorMessage(errorMsg);
					dataCell.addValidator(validator);
				}
				else if("regexp".equals(validatorType)){
					RegexpValidator validator = new RegexpValidator();
					// expression is read without a containsKey check; regexp entries written by
					// convertValidators always carry it.
					String expression = ruleObj.getString("expression");
					validator.setRegexp(expression);
					validator.setErrorMessage(errorMsg);
					dataCell.addValidator(validator);
				}				
				else if("jsFunction".equals(validatorType)){
					JSFunctionValidator validator = new JSFunctionValidator();
					String functionName = ruleObj.getString("functionName");
					validator.setFunctionName(functionName);
					validator.setErrorMessage(errorMsg);
					dataCell.addValidator(validator);
				}
				else if("jsExpression".equals(validatorType)){
					JSExpressionValidator validator = new JSExpressionValidator();
					String expression = ruleObj.getString("expression");
					validator.setExpression(expression);
					validator.setErrorMessage(errorMsg);
					dataCell.addValidator(validator);
				}				
			}
		}
		
		// When options carries dataType, one SelectItems child is built from the pageVar or
		// catalog keys written by convertCommonProps2Json and added to the cell's children. It
		// goes in before any display types, since convert2Cell adds those afterwards.
		if(jsonObj.containsKey("options")){
			JSONObject props = jsonObj.getJSONObject("options");
			if(props.containsKey("dataType")){
				String dataType = props.getString("dataType");

				SelectItems selectItems = new SelectItems();
				selectItems.setDataType(dataType);
				if(props.containsKey("codeValue")){
					props.getString("codeValue");
					selectItems.setDataType(dataType);
				}			
				if(props.containsKey("variable")){
					String variable = props.getString("variable");
					// The value comes back as a String, whatever its type was before it was
					// written.
					selectItems.setValue(variable);
				}	
				if(props.containsKey("itemEntity")){
					String itemEntity = props.getString("itemEntity");
					selectItems.setEntity(itemEntity);
				}
				if(props.containsKey("itemLabel")){
					String itemLabel = props.getString("itemLabel");
					selectItems.setItemLabel(itemLabel);
				}
				if(props.containsKey("itemValue")){
					String itemValue = props.getString("itemValue");
					selectItems.setItemValue(itemValue);
				}		
				if(props.containsKey("catalogId")){
					String catalogId = props.getString("catalogId");
					selectItems.setCatalogId(catalogId);
				}
				if(props.containsKey("catalogName")){
					String catalogName = props.getString("catalogName");
					selectItems.setCatalogName(catalogName);
				}
				dataCell.getChildren().add(selectItems);
				
			}
		}
		
	}
	
	/**
	 * Rebuilds one display type from an object written by convertDisplayTypes. Absent keys leave
	 * their fields unset, matching the writer, which leaves out blank fields.
	 */
	private void convert2DisplayType(DataCell item,JSONObject jsonObj){
		DataCellDisplayType displayType = new DataCellDisplayType();
		if(jsonObj.containsKey("id")){
			displayType.setId(jsonObj.getString("id")) ;
		}
		if(jsonObj.containsKey("name")){
			displayType.setName(jsonObj.getString("name")) ;
		}
		if(jsonObj.containsKey("link")){
			String link = jsonObj.getString("link");
			// Example: a<->b becomes a\b. In replaceAll the replacement \\\\ is one literal
			// backslash, because a backslash is an escape in replacement text.
			link = link.replaceAll("<->", "\\\\");
			displayType.setLink(link) ;
		}
		if(jsonObj.containsKey("alt")){
			displayType.setAlt(jsonObj.getString("alt")) ;
		}
		if(jsonObj.containsKey("type")){
			displayType.setType(jsonObj.getString("type")) ;
		}
		if(jsonObj.containsKey("value")){
			displayType.setValue(jsonObj.getString("value")) ;
		}
		if(jsonObj.containsKey("condition")){
			displayType.setCondition(jsonObj.getString("condition")) ;
		}
		// Appended after any SelectItems child already added by convertCommonProps2Item.
		item.getChildren().add(displayType);
	}
}
