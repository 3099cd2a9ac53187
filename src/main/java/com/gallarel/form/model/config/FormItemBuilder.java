/*
 * Turns FormItem configuration into ready-to-render UI components, with one public static factory
 * per kind of field: text, date, number, selection lists, radios and checkboxes, user and
 * department pickers, file uploads and workflow widgets. Each factory creates the component,
 * copies its id and name, usually fixes the width to 100%, and copies kind-specific attributes. It
 * then calls setComponentValue, which binds the "value" expression, applies the default value, and
 * adds event handlers and advanced properties. Selection factories also attach a SelectItems
 * child. Name fallback reads the FormModel stored as a request attribute, so building must happen
 * inside a request that carries it.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.abstracts.AbstractCheckBox;
import com.gallarel.form.model.component.abstracts.AbstractInputText;
import com.gallarel.form.model.component.abstracts.AbstractInputTextArea;
import com.gallarel.form.model.component.abstracts.AbstractRadio;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.util.RenderKitUtils;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

import org.apache.cxf.common.util.StringUtils;

/**
 * Holds no state; every method is static and reads only its FormItem argument and the current
 * request context, so calls do not depend on each other.
 */
public class FormItemBuilder {

	/**
	 * Binds "value" by precedence: inside a DataList it uses "#{rowData.<id>}"; otherwise a
	 * non-blank dataBinding is used as the whole expression; otherwise "#{<variable>.<id>}". For
	 * example, with a blank variable, main variable "order" and id "amount", the result is
	 * "#{order.amount}". After that it applies the default value and delegates the remaining
	 * properties.
	 */
	private static void setComponentValue(MUIComponent comp, FormItem formItem) {
		MFacesContext context = MFacesContext.getCurrentInstance();
		// The FormModel is fetched up front, but it is only dereferenced when the item has no
		// variable of its own, so only that case needs it in the request.
		FormModel formModel = (FormModel) MFormContext.getRequestAttribute(ActionConstants.FORM_MODEL);
		String variable = formItem.getVariable();
		// Blank means null or whitespace only; such a variable falls back to the form's main
		// variable id.
		if (variable == null || variable.trim().length() == 0) {
			variable = formModel.getMainVariableId();
		}
		
		MUIComponent parent = formItem.getParent();
		// Row binding takes priority over both dataBinding and the variable, so a DataList cell
		// always reads from the current row's property named after the item id.
		if (parent instanceof DataList) {
			ValueExpression ve = context.getApplication()
					.getExpressionFactory()
					.createValueExpression(
							context.getELContext(),
							"#{rowData." + formItem.getId() + "}",
							Object.class);
			comp.setValueExpression("value", ve);
		}else{
			String dataBinding = formItem.getDataBinding();
			// dataBinding is passed as-is, so it must be a complete EL expression such as
			// "#{bean.prop}", not just a property path.
			if(dataBinding != null && dataBinding.trim().length() > 0){
				ValueExpression ve = context.getApplication()
						.getExpressionFactory()
						.createValueExpression(
								context.getELContext(),
								dataBinding,
								Object.class);
				comp.setValueExpression("value", ve);
			}else{
				// When both the item's variable and the main variable are blank, no "value"
				// expression is set and the component keeps whatever value it already had.
				if (variable != null && variable.trim().length() > 0) {
					ValueExpression ve = context.getApplication()
							.getExpressionFactory()
							.createValueExpression(
									context.getELContext(),
									"#{" + variable + "." + formItem.getId() + "}",
									Object.class);
					comp.setValueExpression("value", ve);
				}
			}
		}
		
		// A default starting with "#{" is bound as a deferred "defaultValue" expression; anything
		// else is a literal. The prefix check does not trim, so " #{x}" is treated as a literal
		// string.
		String defaultValue = formItem.getDefaultValue();
		if (defaultValue != null && defaultValue.trim().length() > 0) {
			if (defaultValue.startsWith("#{")) {
				ValueExpression ve = context.getApplication()
						.getExpressionFactory()
						.createValueExpression(
								context.getELContext(),
								defaultValue,
								Object.class);
				comp.setValueExpression("defaultValue", ve);
			} else {
				// Literal defaults are applied only to MUIInput components; other component types
				// ignore them.
				if (comp instanceof MUIInput) {
					// Checkbox and radio defaults go through Boolean.parseBoolean, which gives
					// true only for "true" in any letter case, so "1" or "yes" becomes false.
					if(comp instanceof AbstractCheckBox){
						((AbstractCheckBox) comp)
						.setDefaultValue(Boolean.parseBoolean(defaultValue));
					}else if(comp instanceof AbstractRadio){
						((AbstractRadio) comp)
						.setDefaultValue(Boolean.parseBoolean(defaultValue));
					}else{
						((MUIInput) comp)
						.setDefaultValue(defaultValue);
					}
				}
			}
		}
		// setJsEvents casts to MUIInput without checking, so this guard must stay in front of the
		// call.
		if(comp instanceof MUIInput){
			setJsEvents(comp, formItem);
		}
		// Advanced properties are applied last and for every component type. Fields a factory sets
		// after setComponentValue override them, while fields it set before can be overwritten
		// here.
		setAdvancedProps(comp, formItem);
	}
	
	/**
	 * Copies the six event handler scripts onto the input. Each one is copied only when
	 * StringUtils.isEmpty rejects it, so an unset handler leaves the component's existing one in
	 * place. The caller must pass an MUIInput.
	 */
	private static void setJsEvents(MUIComponent comp, FormItem formItem){
		String onclick = formItem.getOnclick();
		if(!StringUtils.isEmpty(onclick)){
			((MUIInput) comp).setOnclick(onclick);
		}
		String onblur = formItem.getOnblur();
		if(!StringUtils.isEmpty(onblur)){
			((MUIInput) comp).setOnblur(onblur);
		}
		String onchange = formItem.getOnchange();
		if(!StringUtils.isEmpty(onchange)){
			((MUIInput) comp).setOnchange(onchange);
		}
		String ondbclick = formItem.getOndbclick();
		if(!StringUtils.isEmpty(ondbclick)){
			((MUIInput) comp).setOndbclick(ondbclick);
		}
		String onfocus = formItem.getOnfocus();
		if(!StringUtils.isEmpty(onfocus)){
			((MUIInput) comp).setOnfocus(onfocus);
		}
		String onselect = formItem.getOnselect();
		if(!StringUtils.isEmpty(onselect)){
			((MUIInput) comp).setOnselect(onselect);
		}
	}

	/**
	 * readonly and toText are nullable Booleans, so null means the component keeps its own
	 * setting. length and the CustomComponent property letters are copied only when present.
	 */
	private static void setAdvancedProps(MUIComponent comp, FormItem formItem){
		if(comp instanceof MUIInput){
			Boolean readonly = formItem.isReadonly();
			if(readonly != null){
				((MUIInput) comp).setReadonly(readonly);
			}
			Boolean toText = formItem.getToText();
			if(toText != null){
				((MUIInput) comp).setToText(toText);
			}
			String extentionAttribute = formItem.getExtentionAttribute();
			if(!StringUtils.isEmpty(extentionAttribute)){
				((MUIInput) comp).setExtentionAttribute(extentionAttribute);
			}
		}
		// The two checks are independent. A component that is neither a text input nor a text area
		// ignores length.
		Integer length = formItem.getLength();
		if(length!=null){
			if (comp instanceof AbstractInputText)
				((AbstractInputText) comp).setLength(length);
			if (comp instanceof AbstractInputTextArea)
				((AbstractInputTextArea) comp).setLength(length);
		}
		// Letters set here can still be replaced afterwards. For example, the user and department
		// pickers write their binding text into propertyA after setComponentValue returns,
		// replacing any propertyA copied here.
		if(comp instanceof CustomComponent){
			String propertyA = formItem.getPropertyA();
			if(!StringUtils.isEmpty(propertyA)){
				((CustomComponent) comp).setPropertyA(propertyA);
			}
			String propertyC = formItem.getPropertyC();
			if(!StringUtils.isEmpty(propertyC)){
				((CustomComponent) comp).setPropertyC(propertyC);
			}
			String propertyF = formItem.getPropertyF();
			if(!StringUtils.isEmpty(propertyF)){
				((CustomComponent) comp).setPropertyF(propertyF);
			}
			String propertyG = formItem.getPropertyG();
			if(!StringUtils.isEmpty(propertyG)){
				((CustomComponent) comp).setPropertyG(propertyG);
			}
			String propertyE = formItem.getPropertyE();
			if(!StringUtils.isEmpty(propertyE)){
				((CustomComponent) comp).setPropertyE(propertyE);
			}
		}
	}
	
	/**
	 * Returns the main variable id of the FormModel held in the request attribute. It is used by
	 * the picker factories as the fallback variable name.
	 */
	private static String getMainVariableId() {
		MFacesContext.getCurrentInstance();
		FormModel formModel = (FormModel) MFormContext.getRequestAttribute(ActionConstants.FORM_MODEL);
		return formModel.getMainVariableId();
	}

	/**
	 * Normalises a cell style so that the cell fills its width. Every declaration beginning with
	 * "width" is replaced by width:100% and all others are kept. Example: "height:20px;
	 * width:50px" splits into "height:20px" and " width:50px", and becomes
	 * "height:20px;width:100%;". A null cell or blank style gives "width:100%;".
	 */
	private static String getCellStyle(DataCell cell) {
		String style = "";
		if (cell != null) {
			style = cell.getStyle();
		}
		StringBuffer str = new StringBuffer();
		if (style != null && style.trim().length() > 0) {
			String[] styleArr = style.split(";");
			if (styleArr != null && styleArr.length > 0) {
				for (String s : styleArr) {
					if (s != null && s.trim().length() > 0) {
						s = s.trim();
						if (s.startsWith("width")) {
							str.append("width:100%;");
						} else {
							str.append(s).append(";");
						}
					}
				}
			}
		}
		// The width:100% suffix is added only when the built text contains "width" nowhere.
		// Because "min-width" also contains that text, a style holding only min-width gets no
		// width added.
		if(str==null || str.toString().trim().length()==0 || !str.toString().contains("width"))
			str.append("width:100%;");
		return str.toString();
	}

	/**
	 * Never returns null: a null cell, or a blank style class, yields an empty string.
	 */
	private static String getCellStyleClass(DataCell cell) {
		if (cell != null) {
			String styleClass = cell.getStyleClass();
			if (styleClass != null && styleClass.trim().length() > 0) {
				return styleClass;
			}
		}
		return "";
	}

	/**
	 * 构建文本框
	 * 
	 * @param formItem
	 * @return
	 */
	public static InputText getInputText(FormItem formItem) {
		InputText input = new InputText();
		input.setId(formItem.getId());
		input.setName(formItem.getName());
		// The width is fixed at 100% no matter what style the item has.
		input.setStyle("width:100%");
		input.setMask(formItem.getMask());
		input.setHint(formItem.getPlaceholder());
		/**
		 * 过滤输入框属性
		 */
		input.setIsFilterInput(formItem.getIsFilterInput());
		// The filter-input settings are copied unconditionally, so null values on the item reach
		// the component as null.
		input.setDataSourceId(formItem.getDataSourceId());
		input.setGetDataMethod(formItem.getGetDataMethod());
		input.setGetDataUrl(formItem.getGetDataUrl());
		input.setProcessData(formItem.getProcessData());
		input.setIdField(formItem.getIdField());
		input.setKeyField(formItem.getKeyField());
		input.setOnSetSelectValue(formItem.getOnSetSelectValue());
		input.setEffectiveFields(formItem.getEffectiveFields());
		input.setFieldAlias(formItem.getFieldAlias());
		input.setIsCrossDomain(formItem.getIsCrossDomain());
		// Binding runs after all attributes are copied, so setAdvancedProps sees the finished
		// component.
		setComponentValue(input, formItem);
		return input;
	}

	/**
	 * 构建多行文本框
	 * 
	 * @param formItem
	 * @return
	 */
	public static InputTextArea getInputTextArea(FormItem formItem) {
		InputTextArea textArea = new InputTextArea();
		textArea.setId(formItem.getId());
		textArea.setName(formItem.getName());
		textArea.setStyle("width:100%");
		textArea.setHint(formItem.getPlaceholder());

		// Only the height is taken from the item's style. Whatever RenderKitUtils returns for
		// "height" is appended after ";height:". For example, a returned "80px" gives
		// "width:100%;height:80px".
		if (formItem.getStyle() != null && formItem.getStyle().trim().length() > 0){
			if(formItem.getStyle().contains("height")){
				String height = RenderKitUtils.getComponentStyleAttr(formItem, "height");
				textArea.setStyle(textArea.getStyle()+";height:"+height);
			}
		}
		setComponentValue(textArea, formItem);
		return textArea;
	}

	/**
	 * 构建日期框
	 * 
	 * @param formItem
	 * @return
	 */
	public static DateTextBox getDateTextBox(FormItem formItem) {
		DateTextBox dateTextBox = new DateTextBox();
		dateTextBox.setId(formItem.getId());
		dateTextBox.setName(formItem.getName());
		dateTextBox.setStyle("width:100%;");
		dateTextBox.setDatePattern(formItem.getPattern());
		dateTextBox.setHint(formItem.getPlaceholder());
		setComponentValue(dateTextBox, formItem);
		return dateTextBox;
	}

	/**
	 * 构建时间框
	 * 
	 * @param formItem
	 * @return
	 */
	public static TimeField getTimeField(FormItem formItem) {
		TimeField timeField = new TimeField();
		// The 24H time style is fixed here and cannot be set from the item.
		timeField.setTimeStyle("24H");
		timeField.setId(formItem.getId());
		timeField.setName(formItem.getName());
		timeField.setStyle("width:100%;");
		timeField.setHint(formItem.getPlaceholder());
		setComponentValue(timeField, formItem);
		return timeField;
	}

	/**
	 * 构建数字框
	 * 
	 * @param formItem
	 * @return
	 */
	public static NumberSpinner getNumberSpinner(FormItem formItem) {
		NumberSpinner spinner = new NumberSpinner();
		spinner.setId(formItem.getId());
		spinner.setName(formItem.getName());
		spinner.setStyle("width:100%;");
		spinner.setHint(formItem.getPlaceholder());
		// isBigDecimal is copied only when the item has one, so the spinner keeps its own default
		// otherwise. The pattern and currency flag are copied even when null.
		if (formItem.getIsBigDecimal() != null)
			spinner.setIsBigDecimal(formItem.getIsBigDecimal());
		spinner.setFormatPattern(formItem.getPattern());
		spinner.setIsCurrency(formItem.getIsCurrency());
		setComponentValue(spinner, formItem);
		return spinner;
	}

	/**
	 * 构建下拉框
	 * 
	 * @param formItem
	 * @return
	 */
	public static ComboBox getComboBox(FormItem formItem) {
		ComboBox comboBox = new ComboBox();
		comboBox.setId(formItem.getId());
		comboBox.setName(formItem.getName());
		setComponentValue(comboBox, formItem);
		comboBox.setStyle("width:100%");
		comboBox.setHint(formItem.getPlaceholder());
		// Render type is fixed to "select". The linkage and ajax attributes below are passed
		// through from the item unchanged.
		comboBox.setRenderType("select");
		/**
		 * 联动相关属性
		 */
		comboBox.setRelationType(formItem.getRelationType());
		comboBox.setRelationId(formItem.getRelationId());
		comboBox.setRelationProperty(formItem.getRelationProperty());
		comboBox.setPlaceHolder(formItem.getPlaceHolder());
		comboBox.setDigit(formItem.getDigit());
		comboBox.setLevelDigit(formItem.getLevelDigit());
		comboBox.setPlaceHolder(formItem.getPlaceHolder());
		comboBox.setIsAjaxData(formItem.getIsAjaxData());
		comboBox.setDataSourceId(formItem.getDataSourceId());
		comboBox.setIdField(formItem.getIdField());
		comboBox.setKeyField(formItem.getKeyField());
		comboBox.setGetDataUrl(formItem.getGetDataUrl());
		comboBox.setProcessData(formItem.getProcessData());
		comboBox.setIsCrossDomain(formItem.getIsCrossDomain());
		// Options come from SelectItems. When the code type is "pageVar", they are read from the
		// formVar EL expression, using entity, itemLabel and itemValue as field names. Any other
		// code type, including null, loads them by catalog id from codeId. A blank formVar leaves
		// the items without a value expression.
		SelectItems items = new SelectItems();
		String codeType = formItem.getCodeType();
		items.setDataType(codeType);
		if ("pageVar".equals(codeType)) {
			if (formItem.getFormVar() != null
					&& formItem.getFormVar().trim().length() > 0) {
				MFacesContext context = MFacesContext.getCurrentInstance();
				ValueExpression ve = context
						.getApplication()
						.getExpressionFactory()
						.createValueExpression(context.getELContext(),
								formItem.getFormVar(), Object.class);
				items.setValueExpression("value", ve);
			}
			items.setEntity(formItem.getEntity());
			items.setItemLabel(formItem.getItemLabel());
			items.setItemValue(formItem.getItemValue());
		} else {
			items.setCatalogId(formItem.getCodeId());
		}
		comboBox.getChildren().add(items);
		return comboBox;
	}

	/**
	 * 构建多项选择下拉框
	 * 
	 * @param formItem
	 * @return
	 */
	public static MultiFilteringSelect getMultiFilteringSelect(FormItem formItem) {
		MultiFilteringSelect mfs = new MultiFilteringSelect();
		mfs.setId(formItem.getId());
		mfs.setName(formItem.getName());
		mfs.setHint(formItem.getPlaceholder());
		mfs.setStyle("width:100%");
		setComponentValue(mfs, formItem);
		// Options are sourced exactly as in getComboBox: a pageVar expression or a catalog id.
		SelectItems items = new SelectItems();
		String codeType = formItem.getCodeType();
		items.setDataType(codeType);
		if ("pageVar".equals(codeType)) {
			if (formItem.getFormVar() != null
					&& formItem.getFormVar().trim().length() > 0) {
				MFacesContext context = MFacesContext.getCurrentInstance();
				ValueExpression ve = context
						.getApplication()
						.getExpressionFactory()
						.createValueExpression(context.getELContext(),
								formItem.getFormVar(), Object.class);
				items.setValueExpression("value", ve);
			}
			items.setEntity(formItem.getEntity());
			items.setItemLabel(formItem.getItemLabel());
			items.setItemValue(formItem.getItemValue());
		} else {
			items.setCatalogId(formItem.getCodeId());
		}
		mfs.getChildren().add(items);
		return mfs;
	}

	/**
	 * 构建弹出选择框
	 * 
	 * @param formItem
	 * @return
	 */
	public static PopupSelectDialog getPopupSelectDialog(FormItem formItem) {
		PopupSelectDialog popUpSelect = new PopupSelectDialog();
		popUpSelect.setId(formItem.getId());
		popUpSelect.setName(formItem.getName());
		popUpSelect.setStyle("width:100%");
		popUpSelect.setTitle(formItem.getPopupTitle());
		popUpSelect.setTextStyle(formItem.getStyle());
		popUpSelect.setDialogStyle(formItem.getDialogStyle());
		popUpSelect.setHint(formItem.getPlaceholder());
		popUpSelect.setSrc(formItem.getSrc());
		setComponentValue(popUpSelect, formItem);
		return popUpSelect;
	}

	/**
	 * 构建列表框
	 * 
	 * @param formItem
	 * @return
	 */
	public static ListBox getListBox(FormItem formItem) {
		ListBox listBox = new ListBox();
		// toText is forced off before binding. setAdvancedProps can still switch it back on if the
		// item's toText is non-null.
		listBox.setToText(false);
		listBox.setId(formItem.getId());
		listBox.setStyle("width:100%");
		listBox.setName(formItem.getName());
		setComponentValue(listBox, formItem);
		// Options are sourced from a pageVar expression or a catalog id, as for the combo box.
		SelectItems items = new SelectItems();
		String codeType = formItem.getCodeType();
		items.setDataType(codeType);
		if ("pageVar".equals(codeType)) {
			if (formItem.getFormVar() != null
					&& formItem.getFormVar().trim().length() > 0) {
				MFacesContext context = MFacesContext.getCurrentInstance();
				ValueExpression ve = context
						.getApplication()
						.getExpressionFactory()
						.createValueExpression(context.getELContext(),
								formItem.getFormVar(), Object.class);
				items.setValueExpression("value", ve);
			}
			items.setEntity(formItem.getEntity());
			items.setItemLabel(formItem.getItemLabel());
			items.setItemValue(formItem.getItemValue());
		} else {
			items.setCatalogId(formItem.getCodeId());
		}
		listBox.getChildren().add(items);
		return listBox;
	}

	/**
	 * 构建单个单选框
	 * 
	 * @param formItem
	 * @return
	 */
	public static Radio getRadio(FormItem formItem) {
		Radio radio = new Radio();
		radio.setId(formItem.getId());
		radio.setName(formItem.getName());
		radio.setStyle("width:100%");
		radio.setLabelValue(formItem.getLabelValue());
		// The radio's submitted value comes from optionValue. The groupId is what groups separate
		// Radio components together.
		radio.setItemValue(formItem.getOptionValue());
		radio.setGroupId(formItem.getGroupId());
		setComponentValue(radio, formItem);
		return radio;
	}

	/**
	 * 构建单选框组
	 * 
	 * @param formItem
	 * @return
	 */
	public static RadioGroup getRadioGroup(FormItem formItem) {
		RadioGroup radioGroup = new RadioGroup();
		radioGroup.setId(formItem.getId());
		radioGroup.setName(formItem.getName());
		// Groups are always marked with isDefaultValue true, and the column count comes from
		// getColums.
		radioGroup.setIsDefaultValue(true);
		radioGroup.setColumns(formItem.getColums());
		radioGroup.setStyle("width:100%");
		setComponentValue(radioGroup, formItem);
		// Options are sourced from a pageVar expression or a catalog id, as for the combo box.
		SelectItems items = new SelectItems();
		String codeType = formItem.getCodeType();
		items.setDataType(codeType);
		if ("pageVar".equals(codeType)) {
			if (formItem.getFormVar() != null
					&& formItem.getFormVar().trim().length() > 0) {
				MFacesContext context = MFacesContext.getCurrentInstance();
				ValueExpression ve = context
						.getApplication()
						.getExpressionFactory()
						.createValueExpression(context.getELContext(),
								formItem.getFormVar(), Object.class);
				items.setValueExpression("value", ve);
			}
			items.setEntity(formItem.getEntity());
			items.setItemLabel(formItem.getItemLabel());
			items.setItemValue(formItem.getItemValue());
		} else {
			items.setCatalogId(formItem.getCodeId());
		}
		radioGroup.getChildren().add(items);
		return radioGroup;
	}

	/**
	 * 构建单个复选框
	 * 
	 * @param formItem
	 * @return
	 */
	public static CheckBox getCheckBox(FormItem formItem) {
		// Unlike most factories, no width style is set here.
		CheckBox checkBox = new CheckBox();
		checkBox.setId(formItem.getId());
		checkBox.setName(formItem.getName());
		checkBox.setLabelValue(formItem.getLabelValue());
		setComponentValue(checkBox, formItem);
		return checkBox;
	}

	/**
	 * 构建复选框组
	 * 
	 * @param formItem
	 * @return
	 */
	public static CheckBoxGroup getCheckBoxGroup(FormItem formItem) {
		CheckBoxGroup checkBoxGroup = new CheckBoxGroup();
		checkBoxGroup.setName(formItem.getName());
		checkBoxGroup.setId(formItem.getId());
		checkBoxGroup.setStyle("width:100%");
		checkBoxGroup.setIsDefaultValue(true);
		// Columns come from getColums, and the options are sourced from a pageVar expression or a
		// catalog id.
		checkBoxGroup.setColumns(formItem.getColums());
		setComponentValue(checkBoxGroup, formItem);
		SelectItems items = new SelectItems();
		String codeType = formItem.getCodeType();
		items.setDataType(codeType);
		if ("pageVar".equals(codeType)) {
			if (formItem.getFormVar() != null
					&& formItem.getFormVar().trim().length() > 0) {
				MFacesContext context = MFacesContext.getCurrentInstance();
				ValueExpression ve = context
						.getApplication()
						.getExpressionFactory()
						.createValueExpression(context.getELContext(),
								formItem.getFormVar(), Object.class);
				items.setValueExpression("value", ve);
			}
			items.setEntity(formItem.getEntity());
			items.setItemLabel(formItem.getItemLabel());
			items.setItemValue(formItem.getItemValue());
		} else {
			items.setCatalogId(formItem.getCodeId());
		}
		checkBoxGroup.getChildren().add(items);
		return checkBoxGroup;
	}

	/**
	 * 构建单选人员
	 * 
	 * @param formItem
	 * @return
	 */
	public static CustomComponent getSingleUserSelect(FormItem formItem) {
		// propertyB and propertyG are set before setComponentValue, so a non-empty item propertyG
		// replaces the placeholder. In design mode, bindId goes to propertyH and bindName to
		// propertyA. Otherwise propertyA receives the binding as plain text. Example: id
		// "applicant", blank variable, main variable "doc" gives "#{doc.applicant}".
		CustomComponent component = new CustomComponent();
		component.setCustomType("userSelect");
		component.setName(formItem.getName());
		component.setId(formItem.getId());
		component.setStyle("width:100%");
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setTransient(false);
		component.setPropertyB(formItem.getDefaultValue());
		component.setPropertyG(formItem.getPlaceholder());
		setComponentValue(component, formItem);
		// isDesign is a string, and only the exact lowercase value "true" selects design mode.
		if (formItem.getIsDesign() != null
				&& formItem.getIsDesign().equals("true")) {
			component.setPropertyH(formItem.getBindId());
			component.setPropertyA(formItem.getBindName());
		}else{
			String bindingValue = "";
			MUIComponent parent = formItem.getParent();
			if (parent instanceof DataList) {
				bindingValue = "#{rowData."+ formItem.getId()+"}";
				component.setPropertyA(bindingValue);
			} else {
				String variable = formItem.getVariable();
				if (variable == null || variable.trim().length() == 0) {
					// If the fallback is also blank, propertyA is left as setAdvancedProps set it.
					variable = getMainVariableId();
				}
				bindingValue = "#{" + variable + "."+ formItem.getId()+"}";
				if (variable != null && variable.trim().length() > 0)
					component.setPropertyA(bindingValue);
			}
		}
		return component;
	}
	/**
	 * Does not write a runtime binding into propertyA. propertyC is overwritten with textPattern
	 * after setComponentValue, so the item's own propertyC never survives. propertyD and propertyE
	 * are set to "true" only when their flags are true; otherwise they keep earlier values.
	 */
	public static CustomComponent getProcessOpinion(FormItem formItem) {
		CustomComponent component = new CustomComponent();
		component.setCustomType("flowComment");
		component.setName(formItem.getName());
		component.setId(formItem.getId());
		component.setStyle("width:100%");
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setTransient(false);
		setComponentValue(component, formItem);
		if (formItem.getIsDesign() != null
				&& formItem.getIsDesign().equals("true")) {
			component.setPropertyH(formItem.getBindId());
			component.setPropertyA(formItem.getBindName());
		}
		component.setPropertyB(formItem.getPattern());
		component.setPropertyC(formItem.getTextPattern());
		if (formItem.getIsShowDep()){
			component.setPropertyD("true");
		}
		if(formItem.getIsMultiUsers()){
			component.setPropertyE("true");
		}
		return component;
	}

	/**
	 * 构建多选人员
	 * 
	 * @param formItem
	 * @return
	 */
	public static CustomComponent getMultiUserSelect(FormItem formItem) {
		// Same flow as getSingleUserSelect, differing only in the "usersSelect" custom type:
		// design-mode ids, or a binding text in propertyA.
		CustomComponent component = new CustomComponent();
		component.setCustomType("usersSelect");
		component.setName(formItem.getName());
		component.setId(formItem.getId());
		component.setStyle("width:100%");
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setTransient(false);
		component.setPropertyB(formItem.getDefaultValue());
		component.setPropertyG(formItem.getPlaceholder());
		setComponentValue(component, formItem);
		if (formItem.getIsDesign() != null
				&& formItem.getIsDesign().equals("true")) {
			component.setPropertyH(formItem.getBindId());
			component.setPropertyA(formItem.getBindName());
		}else{
			String bindingValue = "";
			MUIComponent parent = formItem.getParent();
			if (parent instanceof DataList) {
				bindingValue = "#{rowData."+ formItem.getId()+"}";
				component.setPropertyA(bindingValue);
			} else {
				String variable = formItem.getVariable();
				if (variable == null || variable.trim().length() == 0) {
					variable = getMainVariableId();
				}
				bindingValue = "#{" + variable + "."+ formItem.getId()+"}";
				if (variable != null && variable.trim().length() > 0)
					component.setPropertyA(bindingValue);
			}
		}
		return component;
	}

	/**
	 * 设计构建单选部门
	 * 
	 * @param formItem
	 * @return
	 */
	public static CustomComponent getSingleDepSelect(FormItem formItem) {
		// Same flow as getSingleUserSelect with the "depSelect" custom type.
		CustomComponent component = new CustomComponent();
		component.setCustomType("depSelect");
		component.setName(formItem.getName());
		component.setId(formItem.getId());
		component.setStyle("width:100%");
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setTransient(false);
		component.setPropertyB(formItem.getDefaultValue());
		component.setPropertyG(formItem.getPlaceholder());
		setComponentValue(component, formItem);
		if (formItem.getIsDesign() != null
				&& formItem.getIsDesign().equals("true")) {
			component.setPropertyH(formItem.getBindId());
			component.setPropertyA(formItem.getBindName());
		}else{
			String bindingValue = "";
			MUIComponent parent = formItem.getParent();
			if (parent instanceof DataList) {
				bindingValue = "#{rowData."+ formItem.getId()+"}";
				component.setPropertyA(bindingValue);
			} else {
				String variable = formItem.getVariable();
				if (variable == null || variable.trim().length() == 0) {
					variable = getMainVariableId();
				}
				bindingValue = "#{" + variable + "."+ formItem.getId()+"}";
				if (variable != null && variable.trim().length() > 0)
					component.setPropertyA(bindingValue);
			}
		}
		return component;
	}

	/**
	 * 设计构建多选部门
	 * 
	 * @param formItem
	 * @return
	 */
	public static CustomComponent getMultiDepSelect(FormItem formItem) {
		// Unlike the other pickers, it has no design-mode branch. The binding text is always
		// computed and written to propertyA, so setAdvancedProps' propertyA is replaced whenever a
		// variable resolves.
		CustomComponent component = new CustomComponent();
		component.setCustomType("depsSelect");
		component.setName(formItem.getName());
		component.setId(formItem.getId());
		component.setStyle("width:100%");
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setTransient(false);
		component.setPropertyB(formItem.getDefaultValue());
		component.setPropertyG(formItem.getPlaceholder());
		setComponentValue(component, formItem);
		String bindingValue = "";
		MUIComponent parent = formItem.getParent();
		if (parent instanceof DataList) {
			bindingValue = "#{rowData."+ formItem.getId()+"}";
			component.setPropertyA(bindingValue);
		} else {
			String variable = formItem.getVariable();
			if (variable == null || variable.trim().length() == 0) {
				variable = getMainVariableId();
			}
			bindingValue = "#{" + variable + "."+ formItem.getId()+"}";
			if (variable != null && variable.trim().length() > 0)
				component.setPropertyA(bindingValue);
		}
		component.setPropertyB(formItem.getDefaultValue());
		return component;
	}

	/**
	 * 构建单文件上传
	 * 
	 * @param formItem
	 * @return
	 */
	public static CustomComponent getSingleFileUpload(FormItem formItem) {
		// propertyC is set from fileType after setComponentValue, so it overrides the item's own
		// propertyC.
		CustomComponent multiFile = new CustomComponent();
		multiFile.setCustomType("singleFile");
		multiFile.setName(formItem.getName());
		multiFile.setId(formItem.getId());
		multiFile.setStyle("width:100%");
		multiFile.setRendererType("matrix.faces.CustomComponent");
		multiFile.setTransient(false);
		setComponentValue(multiFile, formItem);
		multiFile.setPropertyC(formItem.getFileType());
		return multiFile;
	}

	/**
	 * 设计文件上传
	 * 
	 * @param formItem
	 * @return
	 */
	public static FileUpload getDesignSingleFileUpload(FormItem formItem) {

		// File metadata, permissions, annex limits and storage settings are copied from the item
		// as they are. The value binding is handled afterwards.
		FileUpload fileUpload = new FileUpload();
		fileUpload.setName(formItem.getName());
		fileUpload.setId(formItem.getId());
		fileUpload.setLength(formItem.getFileSizes());
		fileUpload.setStyle("width:100%");
		fileUpload.setType(formItem.getDesignFileType());
		fileUpload.setRelationId(formItem.getRelationPro());
		fileUpload.setRelationValue(formItem.getRelationProValue());

		fileUpload.setFileId(formItem.getFileId());
		fileUpload.setFileName(formItem.getFileName());
		fileUpload.setFileRootPath(formItem.getFileRootPath());
		fileUpload.setFileSubPath(formItem.getFileSubPath());
		fileUpload.setDownload(formItem.getIsDowload());
		fileUpload.setDelete(formItem.getIsDeleted());
		fileUpload.setShowView(formItem.getIsView());
		fileUpload.setAnnexSize(formItem.getAnnexSize());
		fileUpload.setAnnexType(formItem.getAnnexType());

		fileUpload.setQueryCondition(formItem.getQueryCondition());
		fileUpload.setStoreType(formItem.getSaveType());
		fileUpload.setContents(formItem.getContents());
		fileUpload.setEntity(formItem.getDataObject());

		// setComponentValue must run first so that a non-blank bindDataValue can replace the
		// "value" expression it set. Swapping the two would let the default binding win.
		setComponentValue(fileUpload, formItem);
		/**
		 * 绑定数据表达式覆盖 value 绑定
		 */
		if (formItem.getBindDataValue() != null
				&& formItem.getBindDataValue().trim().length() > 0) {
			MFacesContext context = MFacesContext.getCurrentInstance();
			ValueExpression ve = context
					.getApplication()
					.getExpressionFactory()
					.createValueExpression(context.getELContext(),
							formItem.getBindDataValue(), Object.class);
			fileUpload.setValueExpression("value", ve);
		}
		return fileUpload;
	}

	/**
	 * 构建多文件上传
	 * 
	 * @param formItem
	 * @return
	 */
	public static CustomComponent getMultiFileUpload(FormItem formItem) {
		CustomComponent multiFile = new CustomComponent();
		multiFile.setCustomType("multiFile");
		multiFile.setName(formItem.getName());
		multiFile.setId(formItem.getId());
		multiFile.setStyle("width:100%");
		multiFile.setRendererType("matrix.faces.CustomComponent");
		multiFile.setTransient(false);
		// These letters are set before setComponentValue, so a non-empty item propertyC or
		// propertyE replaces them. Numbers become text, for example a fileNumber of 5 becomes "5".
		// Null counts and sizes leave the letters unset.
		multiFile.setPropertyC(formItem.getFileType());
		if (formItem.getShowPreview() != null)
			multiFile.setPropertyE(formItem.getShowPreview() + "");
		if (formItem.getFileNumber() != null)
			multiFile.setPropertyB(formItem.getFileNumber() + "");
		if (formItem.getFileSize() != null)
			multiFile.setPropertyD(formItem.getFileSize() + "");
		setComponentValue(multiFile, formItem);
		return multiFile;
	}

	/**
	 * 设计多文件上传
	 * 
	 * @param formItem
	 * @return
	 */
	public static MultiFileUpload getDesignMultiFileUpload(FormItem formItem) {
		MultiFileUpload multiFile = new MultiFileUpload();
		multiFile.setName(formItem.getName());
		multiFile.setId(formItem.getId());
		multiFile.setStyle("width:100%");
		multiFile.setType(formItem.getDesignFileType());
		// Settings are copied as in getDesignSingleFileUpload, with uploadAgain and annexNum added
		// for multiple files.
		multiFile.setLength(formItem.getFileSizes());
		multiFile.setRelationId(formItem.getRelationPro());
		multiFile.setRelationValue(formItem.getRelationProValue());
		multiFile.setFileId(formItem.getFileId());
		multiFile.setFileName(formItem.getFileName());
		multiFile.setFileRootPath(formItem.getFileRootPath());
		multiFile.setFileSubPath(formItem.getFileSubPath());
		multiFile.setDownload(formItem.getIsDowload());
		multiFile.setDelete(formItem.getIsDeleted());
		multiFile.setUploadAgain(formItem.getUploadAgain());
		multiFile.setAnnexSize(formItem.getAnnexSize());
		multiFile.setAnnexType(formItem.getAnnexType());
		multiFile.setAnnexNum(formItem.getAnnexNum());

		multiFile.setQueryCondition(formItem.getQueryCondition());
		multiFile.setStoreType(formItem.getSaveType());
		multiFile.setContents(formItem.getContents());
		multiFile.setEntity(formItem.getDataObject());

		// The "value" binding is set first and then replaced below when bindDataValue is
		// non-blank.
		setComponentValue(multiFile, formItem);
		/**
		 * 绑定数据表达式覆盖 value 绑定
		 */
		if (formItem.getBindDataValue() != null
				&& formItem.getBindDataValue().trim().length() > 0) {
			MFacesContext context = MFacesContext.getCurrentInstance();
			ValueExpression ve = context
					.getApplication()
					.getExpressionFactory()
					.createValueExpression(context.getELContext(),
							formItem.getBindDataValue(), Object.class);
			multiFile.setValueExpression("value", ve);
		}
		return multiFile;
	}

	/**
	 * Returns the id of the FormModel held in the request attribute.
	 */
	private static String getFormId() {
		FormModel formModel = (FormModel) MFormContext.getRequestAttribute(ActionConstants.FORM_MODEL);
		return formModel.getId();
	}


	/**
	 * 构建表单自定义下一环节
	 * 
	 * @param formItem
	 * @return
	 */
	public static CustomComponent getSelectTurn2Transition(FormItem formItem) {
		// Follows the picker pattern, but outside design mode it writes no binding text. propertyA
		// then keeps only what setAdvancedProps copied.
		CustomComponent component = new CustomComponent();
		component.setCustomType("selectTurn2Transition");
		component.setName(formItem.getName());
		component.setId(formItem.getId());
		component.setStyle("width:100%");
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setTransient(false);
		component.setPropertyB(formItem.getDefaultValue());
		component.setPropertyG(formItem.getPlaceholder());
		setComponentValue(component, formItem);
		if (formItem.getIsDesign() != null
				&& formItem.getIsDesign().equals("true")) {
			component.setPropertyH(formItem.getBindId());
			component.setPropertyA(formItem.getBindName());
		}
		return component;
	}

	/**
	 * 构建表单自定义下一环节参与者显示设置
	 * 
	 * @param formItem
	 * @return
	 */
	public static CustomComponent getSelectPotentialOwners(FormItem formItem) {
		// Same flow as getSelectTurn2Transition with the "selectPotentialOwners" custom type.
		CustomComponent component = new CustomComponent();
		component.setCustomType("selectPotentialOwners");
		component.setName(formItem.getName());
		component.setId(formItem.getId());
		component.setStyle("width:100%");
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setTransient(false);
		component.setPropertyB(formItem.getDefaultValue());
		component.setPropertyG(formItem.getPlaceholder());
		setComponentValue(component, formItem);
		if (formItem.getIsDesign() != null
				&& formItem.getIsDesign().equals("true")) {
			component.setPropertyH(formItem.getBindId());
			component.setPropertyA(formItem.getBindName());
		}
		return component;
	}	

}
