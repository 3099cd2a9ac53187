/*
 * Turns DataCell configuration into the input components shown in an editable data list, one
 * component per cell. Each public builder creates a component (or, for the popup dialog, may reuse
 * the cell's first child), copies id, name, style, required, disabled, read-only and event
 * handlers from the cell, then calls setComponentValue to bind the value to
 * #{rowData.<propertyName>} and apply the default value and validators. getCellStyle and
 * getCellStyleClass normalize presentation for every visible builder. Select-style builders add
 * the cell's SelectItems children, and custom components carry EL strings built from rowVar in
 * lettered properties. All binding needs MFacesContext.getCurrentInstance(), so builders must run
 * inside an active faces request.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

/**
 * Stateless holder of static factory methods; nothing is cached between calls, so each call yields
 * a freshly configured component, apart from the reused popup dialog.
 */
public class DataTypeBuilder {
	// 隐藏字段
	public static InputHidden getInputHiddenField(DataCell cell) {
		// Hidden fields take no style or style class, and their title is the property name rather
		// than the cell's display name.
		InputHidden inputHidden = new InputHidden();
		inputHidden.setId(cell.getId());
		inputHidden.setName(cell.getPropertyName());
		inputHidden.setTitle(cell.getPropertyName());
		setComponentValue(inputHidden, cell);
		return inputHidden;
	}

	private static void setComponentValue(MUIComponent comp, DataCell cell) {
		// Resolves the current faces context on each call; outside a request this is expected to
		// be null and the chained calls would fail.
		MFacesContext context = MFacesContext.getCurrentInstance();
		// The value is always bound through the fixed variable rowData, e.g. propertyName "amount"
		// gives "#{rowData.amount}", regardless of any rowVar a caller passes to the custom
		// builders.
		ValueExpression valueExpr = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), "#{rowData." + cell.getPropertyName() + "}",
			Object.class);
		comp.setValueExpression("value", valueExpr);
		// Null or whitespace-only defaults are ignored; the "#{" test is on the untrimmed text, so
		// " #{x}" with a leading space is treated as a literal string.
		if (cell.getDefaultValue() != null && cell.getDefaultValue().trim().length() > 0) {
			if (cell.getDefaultValue().startsWith("#{")) {
				ValueExpression defaultValueExpr = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), cell.getDefaultValue(), Object.class);
				// An EL default is attached as a value expression and so works for any component
				// type, while a literal default below is applied only to MUIInput components.
				comp.setValueExpression("defaultValue", defaultValueExpr);
			} else if (comp instanceof MUIInput) {
				((MUIInput) comp).setDefaultValue(cell.getDefaultValue());
			}
		}
		// Non-editable inputs are switched to text display, but ComboBox is excluded so its
		// getComboBox caller can keep it rendered as a read-only select.
		if (!cell.getCanEdit() && comp instanceof MUIInput && !(comp instanceof ComboBox)) {
			((MUIInput) comp).setToText(true);
		}
		// Validators are copied only when the list is non-empty and the component is an MUIInput;
		// otherwise the component keeps whatever validators it already has.
		List validators = cell.getValidatorList();
		if (validators != null && validators.size() > 0 && comp instanceof MUIInput) {
			((MUIInput) comp).setValidatorList(validators);
		}
	}

	/**
	 * Builds an inline style in which width is always 100%: entries are split on ";", trimmed,
	 * blanks dropped, any entry starting with "width" replaced by "width:100%;", and others kept
	 * with a trailing ";". Example: "color:red; width:200px" gives "color:red;width:100%;".
	 */
	private static String getCellStyle(DataCell cell) {
		String style = "";
		// A null cell leaves style empty, so the method still returns "width:100%;" rather than
		// failing.
		if (cell != null) {
			style = cell.getStyle();
		}
		StringBuffer str = new StringBuffer();
		if (style != null && style.trim().length() > 0) {
			String[] styleArr = style.split(";");
			if (styleArr != null && styleArr.length > 0) {
				String[] ss = styleArr;
				int length = styleArr.length;
				for (int i = 0; i < length; i++) {
					String s = ss[i];
					if (s != null && s.trim().length() > 0) {
						s = s.trim();
						// Only entries beginning with "width" are replaced; "min-width:10px" is
						// kept as is.
						if (s.startsWith("width")) {
							str.append("width:100%;");
						} else {
							str.append(s);
							str.append(";");
						}
					}
				}
			}
		}
		// The fallback is a substring test on the result, so a kept "min-width:10px" already
		// counts as width and no "width:100%;" is appended; an empty or width-free style gets it
		// at the end.
		if (str == null || str.toString().trim().length() == 0 || !str.toString().contains("width")) {
			str.append("width:100%;");
		}
		return str.toString();
	}

	/**
	 * Never returns null: a null cell, a null class or a whitespace-only class all yield "".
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
	 * Text input for a data cell; the title is the cell's display name, and the data-source, key
	 * and id field settings let the input act as a lookup field.
	 */
	public static InputText getInputText(DataCell cell, EntityProperty property) {
		InputText input = new InputText();
		input.setDataCell(true);
		input.setId(cell.getId());
		input.setName(cell.getPropertyName());
		input.setTitle(cell.getName());
		input.setStyle(getCellStyle(cell));
		input.setStyleClass(getCellStyleClass(cell));
		input.setRequired(cell.getRequired());
		input.setHint(cell.getPlaceHolder());
		input.setShowHintInField(false);
		input.setDisabled(cell.getDisabled());
		// Read-only is set here, and setComponentValue later also switches the non-editable input
		// to text display.
		if (!cell.getCanEdit()) {
			input.setReadonly(true);
		}
		// A "decimal" property type makes the input handle its value as BigDecimal; other types
		// leave that setting untouched.
		if (input instanceof InputText && "decimal".equals(cell.getPropertyType())) {
			input.setIsBigDecimal(true);
		}
		if (input instanceof InputText) {
			input.setFormatPattern(cell.getFormatPattern());
		}
		// Data-source and lookup settings are copied unconditionally, so null values on the cell
		// reach the component unchanged.
		input.setDataSourceId(cell.getDataSourceId());
		input.setGetDataMethod(cell.getGetDataMethod());
		input.setShowBtn(cell.getShowBtn());
		input.setShowHeader(cell.getShowHeader());
		input.setAllowNoKeyword(cell.getAllowNoKeyword());
		input.setIsFilterInput(cell.getIsFilterInput());
		input.setKeyField(cell.getKeyField());
		input.setIdField(cell.getIdField());
		input.setInputWarnColor(cell.getInputWarnColor());
		input.setOnblur(cell.getOnblur());
		input.setOnchange(cell.getOnchange());
		input.setOnclick(cell.getOnclick());
		// Binding is applied last, after all display settings, so the component already has its
		// read-only state when the value is attached.
		setComponentValue(input, cell);
		return input;
	}

	// 多行文本框 Textarea 字符串、BLOB;
	public static InputTextArea getInputTextArea(DataCell cell) {
		// Multi-line text input; a "hexBinary" property type marks it as holding BLOB content.
		InputTextArea textArea = new InputTextArea();
		textArea.setDataCell(true);
		textArea.setRequired(cell.getRequired());
		textArea.setId(cell.getId());
		textArea.setName(cell.getPropertyName());
		textArea.setTitle(cell.getName());
		textArea.setStyle(getCellStyle(cell));
		textArea.setStyleClass(getCellStyleClass(cell));
		textArea.setHint(cell.getPlaceHolder());
		textArea.setDisabled(cell.getDisabled());

		if (!cell.getCanEdit()) {
			textArea.setReadonly(true);
		}
		if ("hexBinary".equals(cell.getPropertyType())) {
			textArea.setIsBlob(true);
		}
		textArea.setOnblur(cell.getOnblur());
		textArea.setOnchange(cell.getOnchange());
		textArea.setOnclick(cell.getOnclick());
		// A substring test on the raw cell style, so any entry containing "height" triggers it;
		// the height value read through RenderKitUtils is appended after the normalized style,
		// placing it last in the inline declaration.
		if (cell.getStyle() != null && cell.getStyle().trim().length() > 0 && cell.getStyle().contains("height")) {
			String height = RenderKitUtils.getComponentStyleAttr(cell, "height");
			textArea.setStyle(textArea.getStyle() + ";height:" + height);
		}

		setComponentValue(textArea, cell);
		return textArea;
	}

	// 日期选择框 DataTextBox 日期类型
	public static DateTextBox getDateTextBox(DataCell cell) {
		// Date picker whose display and parse pattern comes from the cell's format pattern.
		DateTextBox dateTextBox = new DateTextBox();
		dateTextBox.setDataCell(true);
		dateTextBox.setRequired(cell.getRequired());
		dateTextBox.setId(cell.getId());
		dateTextBox.setName(cell.getPropertyName());
		dateTextBox.setTitle(cell.getName());
		dateTextBox.setHint(cell.getPlaceHolder());
		// The normalized style already ends in "width:100%;", and the appended ";width:99%" comes
		// later, so in an inline style the 99% width is the one that takes effect.
		dateTextBox.setStyle(getCellStyle(cell) + ";width:99%");
		dateTextBox.setStyleClass(getCellStyleClass(cell));
		dateTextBox.setDatePattern(cell.getFormatPattern());
		dateTextBox.setDisabled(cell.getDisabled());
		if (!cell.getCanEdit()) {
			dateTextBox.setReadonly(true);
		}
		dateTextBox.setOnblur(cell.getOnblur());
		dateTextBox.setOnchange(cell.getOnchange());
		dateTextBox.setOnclick(cell.getOnclick());
		setComponentValue(dateTextBox, cell);
		// Text-field mode is switched off only after setComponentValue, so it holds regardless of
		// what the binding step changed.
		if (dateTextBox instanceof DateTextBox) {
			dateTextBox.setUseTextField(false);
		}
		return dateTextBox;
	}

	// 时间选择器 TimeField 时间类型
	public static TimeField getTimeField(DataCell cell) {
		// Time picker fixed to the "24H" time style whatever the cell configuration says.
		TimeField timeField = new TimeField();
		timeField.setDataCell(true);
		timeField.setRequired(cell.getRequired());
		timeField.setTimeStyle("24H");
		timeField.setId(cell.getId());
		timeField.setName(cell.getPropertyName());
		timeField.setHint(cell.getPlaceHolder());
		timeField.setStyle(getCellStyle(cell));
		timeField.setStyleClass(getCellStyleClass(cell));
		timeField.setTitle(cell.getName());
		timeField.setDisabled(cell.getDisabled());
		if (!cell.getCanEdit()) {
			timeField.setReadonly(true);
		}
		setComponentValue(timeField, cell);
		return timeField;
	}

	// 微调 NumberSpinner 整型、长整型、浮点型、双精度型
	public static NumberSpinner getNumberSpinner(DataCell cell, EntityProperty property) {
		// Numeric spinner; the format pattern comes from the cell and a "decimal" property type
		// switches it to BigDecimal values.
		NumberSpinner spinner = new NumberSpinner();
		spinner.setDataCell(true);
		spinner.setRequired(cell.getRequired());
		spinner.setId(cell.getId());
		spinner.setName(cell.getPropertyName());
		spinner.setTitle(cell.getName());
		spinner.setHint(cell.getPlaceHolder());
		spinner.setStyle(getCellStyle(cell));
		spinner.setFormatPattern(cell.getFormatPattern());
		spinner.setStyleClass(getCellStyleClass(cell));
		spinner.setDisabled(cell.getDisabled());
		if (!cell.getCanEdit()) {
			spinner.setReadonly(true);
		}
		if (spinner instanceof NumberSpinner && "decimal".equals(cell.getPropertyType())) {
			spinner.setIsBigDecimal(true);
		}
		// The format pattern set earlier is set again with the same cell value, so the result
		// matches a single assignment.
		if (spinner instanceof NumberSpinner) {
			spinner.setFormatPattern(cell.getFormatPattern());
		}
		spinner.setOnblur(cell.getOnblur());
		spinner.setOnchange(cell.getOnchange());
		spinner.setOnclick(cell.getOnclick());
		setComponentValue(spinner, cell);
		return spinner;
	}

	// 下拉列表框 ComboBox SelectItems 字符串、int、long
	public static ComboBox getComboBox(DataCell cell) {
		// Drop-down rendered as a plain "select"; digit, level-digit and relation settings are
		// passed through for the component's option handling.
		ComboBox comboBox = new ComboBox();
		comboBox.setDataCell(true);
		comboBox.setRequired(cell.getRequired());
		comboBox.setId(cell.getId());
		comboBox.setName(cell.getPropertyName());
		comboBox.setTitle(cell.getName());
		comboBox.setDisabled(cell.getDisabled());
		comboBox.setHint(cell.getPlaceHolder());
		// Binding happens before read-only is set; setComponentValue skips the text switch for
		// ComboBox, so a non-editable combo stays a read-only select instead of plain text.
		setComponentValue(comboBox, cell);
		comboBox.setStyle(getCellStyle(cell));
		comboBox.setStyleClass(getCellStyleClass(cell));
		comboBox.setRenderType("select");
		comboBox.setDigit(cell.getDigit());
		comboBox.setLevelDigit(cell.getLevelDigit());
		comboBox.setRelationProperty(cell.getRelationProperty());
		comboBox.setRelationId(cell.getRelationId());
		comboBox.setRelationType(cell.getRelationType());
		if (!cell.getCanEdit()) {
			comboBox.setReadonly(true);
		}
		comboBox.setOnblur(cell.getOnblur());
		comboBox.setOnchange(cell.getOnchange());
		comboBox.setOnclick(cell.getOnclick());
		// Only SelectItems children are added, and they are the same objects taken from the cell's
		// child list; any other child type is skipped, and a null or empty list leaves the combo
		// without options.
		List children = cell.getChildren();
		if (children != null && children.size() > 0) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof SelectItems) {
					SelectItems items = (SelectItems) obj;
					comboBox.getChildren().add(items);
				}
			}
			return comboBox;
		} else {
			return comboBox;
		}
	}

	// 过滤列表框 FilteringSelect SelectItems 字符串、int、long
	public static MultiFilteringSelect getMultiFilteringSelect(DataCell cell) {
		// Filtering multi-select built like getComboBox but without render type, relation settings
		// or event handlers.
		MultiFilteringSelect multiFilteringSelect = new MultiFilteringSelect();
		multiFilteringSelect.setDataCell(true);
		multiFilteringSelect.setRequired(cell.getRequired());
		multiFilteringSelect.setId(cell.getId());
		multiFilteringSelect.setName(cell.getPropertyName());
		multiFilteringSelect.setTitle(cell.getName());
		multiFilteringSelect.setHint(cell.getPlaceHolder());
		multiFilteringSelect.setDisabled(cell.getDisabled());
		if (!cell.getCanEdit()) {
			multiFilteringSelect.setReadonly(true);
		}
		multiFilteringSelect.setStyle(getCellStyle(cell));
		multiFilteringSelect.setStyleClass(getCellStyleClass(cell));
		setComponentValue(multiFilteringSelect, cell);
		// Option handling matches getComboBox: only SelectItems children of the cell are added, in
		// list order.
		List children = cell.getChildren();
		if (children != null && children.size() > 0) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof SelectItems) {
					SelectItems items = (SelectItems) obj;
					multiFilteringSelect.getChildren().add(items);
				}
			}
			return multiFilteringSelect;
		} else {
			return multiFilteringSelect;
		}
	}

	/**
	 * If the cell has children, its first child is assumed to be a PopupSelectDialog and is
	 * reconfigured and returned instead of a new one; a different first child type throws
	 * ClassCastException, and a null child list throws NullPointerException.
	 */
	public static PopupSelectDialog getPopupSelectDialog(DataCell cell) {
		PopupSelectDialog popUpSelect = null;
		if (cell.getChildren().size() > 0) {
			popUpSelect = (PopupSelectDialog) cell.getChildren().get(0);
			// Only the reused dialog is marked as a data cell and gets canEdit and textCanEdit
			// from the cell; the newly built dialog below gets neither.
			popUpSelect.setDataCell(true);
			setComponentValue(popUpSelect, cell);
			popUpSelect.setRequired(cell.getRequired());
			popUpSelect.setCanEdit(cell.getCanEdit());
			popUpSelect.setTextCanEdit(cell.getTextCanEdit());
			popUpSelect.setHint(cell.getPlaceHolder());
			popUpSelect.setStyle(getCellStyle(cell));
			popUpSelect.setStyleClass(getCellStyleClass(cell));
			popUpSelect.setId(cell.getId());
			popUpSelect.setName(cell.getPropertyName());
			if (!cell.getCanEdit()) {
				popUpSelect.setReadonly(true);
			}
			popUpSelect.setDataSourceId(cell.getDataSourceId());
			popUpSelect.setGetDataMethod(cell.getGetDataMethod());
			popUpSelect.setShowBtn(cell.getShowBtn());
			popUpSelect.setShowHeader(cell.getShowHeader());
			popUpSelect.setAllowNoKeyword(cell.getAllowNoKeyword());
			popUpSelect.setIsFilterInput(cell.getIsFilterInput());
			popUpSelect.setKeyField(cell.getKeyField());
			popUpSelect.setIdField(cell.getIdField());
			popUpSelect.setInputWarnColor(cell.getInputWarnColor());
			popUpSelect.setOnclick(cell.getOnclick());
			popUpSelect.setOnchange(cell.getOnchange());
			popUpSelect.setOnblur(cell.getOnblur());
			popUpSelect.setTextStyle(cell.getTextStyle());
			return popUpSelect;
		} else {
			// A new dialog is non-modal and cannot be dragged to a new position, while resizing
			// follows the cell's canDragResize setting.
			popUpSelect = new PopupSelectDialog();
			popUpSelect.setShowModalMask(false);
			popUpSelect.setCanDragReposition(false);
			setComponentValue(popUpSelect, cell);
			popUpSelect.setRequired(cell.getRequired());
			popUpSelect.setCanDragResize(cell.getCanDragResize());
			popUpSelect.setHint(cell.getPlaceHolder());
			popUpSelect.setStyle(getCellStyle(cell));
			popUpSelect.setStyleClass(getCellStyleClass(cell));
			popUpSelect.setId(cell.getId());
			popUpSelect.setName(cell.getPropertyName());
			if (!cell.getCanEdit()) {
				popUpSelect.setReadonly(true);
			}
			popUpSelect.setDataSourceId(cell.getDataSourceId());
			popUpSelect.setGetDataMethod(cell.getGetDataMethod());
			popUpSelect.setShowBtn(cell.getShowBtn());
			popUpSelect.setShowHeader(cell.getShowHeader());
			popUpSelect.setAllowNoKeyword(cell.getAllowNoKeyword());
			popUpSelect.setIsFilterInput(cell.getIsFilterInput());
			popUpSelect.setKeyField(cell.getKeyField());
			popUpSelect.setIdField(cell.getIdField());
			popUpSelect.setInputWarnColor(cell.getInputWarnColor());
			popUpSelect.setOnclick(cell.getOnclick());
			popUpSelect.setOnchange(cell.getOnchange());
			popUpSelect.setOnblur(cell.getOnblur());
			popUpSelect.setTextStyle(cell.getTextStyle());
			return popUpSelect;
		}
	}

	// ListBox SelectItems 字符串、int、long
	public static ListBox getListBox(DataCell cell) {
		// List box with no title, no event handlers and no data-cell flag.
		ListBox listBox = new ListBox();
		// Text display is turned off first; setComponentValue may turn it back on when the cell is
		// not editable and the list box is an MUIInput.
		listBox.setToText(false);
		listBox.setRequired(cell.getRequired());
		listBox.setId(cell.getId());
		listBox.setStyle(getCellStyle(cell));
		listBox.setStyleClass(getCellStyleClass(cell));
		listBox.setName(cell.getPropertyName());
		listBox.setDisabled(cell.getDisabled());
		setComponentValue(listBox, cell);
		// Same option handling as getComboBox: only SelectItems children are added.
		List children = cell.getChildren();
		if (children != null && children.size() > 0) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof SelectItems) {
					SelectItems items = (SelectItems) obj;
					listBox.getChildren().add(items);
				}
			}
			return listBox;
		} else {
			return listBox;
		}
	}

	// radio
	public static Radio getRadio(DataCell cell) {
		// Single radio button with no title and no options; the value binding decides whether it
		// is selected.
		Radio radio = new Radio();
		radio.setDataCell(true);
		radio.setRequired(cell.getRequired());
		radio.setId(cell.getId());
		radio.setName(cell.getPropertyName());
		radio.setDisabled(cell.getDisabled());
		if (!cell.getCanEdit()) {
			radio.setReadonly(true);
		}
		radio.setStyle(getCellStyle(cell));
		radio.setStyleClass(getCellStyleClass(cell));

		radio.setOnblur(cell.getOnblur());
		radio.setOnchange(cell.getOnchange());
		radio.setOnclick(cell.getOnclick());
		setComponentValue(radio, cell);
		return radio;
	}

	// RadioGroup SelectItems 字符串、int、long
	public static RadioGroup getRadioGroup(DataCell cell) {
		// Radio group laid out in the cell's column count, with options taken from the cell's
		// SelectItems children.
		RadioGroup radioGroup = new RadioGroup();
		radioGroup.setDataCell(true);
		radioGroup.setRequired(cell.getRequired());
		radioGroup.setId(cell.getId());
		radioGroup.setName(cell.getPropertyName());
		radioGroup.setStyle(getCellStyle(cell));
		radioGroup.setStyleClass(getCellStyleClass(cell));
		radioGroup.setDisabled(cell.getDisabled());
		radioGroup.setColumns(cell.getColumns());
		if (!cell.getCanEdit()) {
			radioGroup.setReadonly(true);
		}
		radioGroup.setOnblur(cell.getOnblur());
		radioGroup.setOnchange(cell.getOnchange());
		radioGroup.setOnclick(cell.getOnclick());
		setComponentValue(radioGroup, cell);
		List children = cell.getChildren();
		if (children != null && children.size() > 0) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof SelectItems) {
					SelectItems items = (SelectItems) obj;
					radioGroup.getChildren().add(items);
				}
			}
			return radioGroup;
		} else {
			return radioGroup;
		}
	}

	// Checkbox
	public static CheckBox getCheckBox(DataCell cell) {
		// Single check box with no title; like getRadio, its state comes only from the value
		// binding.
		CheckBox checkBox = new CheckBox();
		checkBox.setDataCell(true);
		checkBox.setRequired(cell.getRequired());
		checkBox.setId(cell.getId());
		checkBox.setName(cell.getPropertyName());
		checkBox.setStyle(getCellStyle(cell));
		checkBox.setStyleClass(getCellStyleClass(cell));
		checkBox.setDisabled(cell.getDisabled());
		if (!cell.getCanEdit()) {
			checkBox.setReadonly(true);
		}
		checkBox.setOnblur(cell.getOnblur());
		checkBox.setOnchange(cell.getOnchange());
		checkBox.setOnclick(cell.getOnclick());
		setComponentValue(checkBox, cell);
		return checkBox;
	}

	// CheckBoxGroup SelectItems 字符串、int、long
	public static CheckBoxGroup getCheckBoxGroup(DataCell cell) {
		// Check box group laid out in the cell's column count; options come from the cell's
		// SelectItems children.
		CheckBoxGroup checkBoxGroup = new CheckBoxGroup();
		checkBoxGroup.setDataCell(true);
		checkBoxGroup.setRequired(cell.getRequired());
		checkBoxGroup.setId(cell.getId());
		checkBoxGroup.setName(cell.getPropertyName());
		checkBoxGroup.setStyle(getCellStyle(cell));
		checkBoxGroup.setStyleClass(getCellStyleClass(cell));
		checkBoxGroup.setDisabled(cell.getDisabled());
		if (!cell.getCanEdit()) {
			checkBoxGroup.setReadonly(true);
		}
		checkBoxGroup.setColumns(cell.getColumns());
		checkBoxGroup.setOnblur(cell.getOnblur());
		checkBoxGroup.setOnchange(cell.getOnchange());
		checkBoxGroup.setOnclick(cell.getOnclick());
		setComponentValue(checkBoxGroup, cell);
		List children = cell.getChildren();
		if (children != null && children.size() > 0) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof SelectItems) {
					SelectItems items = (SelectItems) obj;
					checkBoxGroup.getChildren().add(items);
				}
			}
			return checkBoxGroup;
		} else {
			return checkBoxGroup;
		}
	}

	/**
	 * Single user picker rendered by "matrix.faces.CustomComponent"; data reaches the renderer
	 * through lettered properties: A holds the value EL, H an optional id EL, B the raw default, C
	 * "true"/"false" for required, F and D the read-only flag, and G the placeholder.
	 */
	public static CustomComponent getSingleUserSelect(DataCell cell, String rowVar) {
		CustomComponent component = new CustomComponent();
		component.setDataCell(true);
		component.setCustomType("userSelect");
		component.setId(cell.getId());
		component.setName(cell.getPropertyName());
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setStyle(getCellStyle(cell));
		component.setStyleClass(getCellStyleClass(cell));
		component.setTransient(false);
		setComponentValue(component, cell);
		// The binding is kept as a string built from rowVar, e.g. rowVar "row" and property
		// "owner" give "#{row.owner}", alongside the rowData binding set by setComponentValue.
		String bindingValue = "#{" + rowVar + "." + cell.getPropertyName() + "}";
		component.setPropertyA(bindingValue);
		String idProperty = cell.getIdProperty();
		// H is set only for a non-blank id property, e.g. "ownerId" gives "#{row.ownerId}";
		// otherwise it is left unset.
		if (idProperty != null && idProperty.trim().length() > 0) {
			idProperty = "#{" + rowVar + "." + idProperty + "}";
			component.setPropertyH(idProperty);
		}
		component.setPropertyB(cell.getDefaultValue());
		// Required is passed as text, so the renderer receives "true" or "false".
		component.setPropertyC(String.valueOf(cell.getRequired()));
		component.setPropertyD(cell.getToTextStr());
		String placeHolder = cell.getPlaceHolder();
		if (placeHolder != null && placeHolder.trim().length() > 0) {
			component.setPropertyG(placeHolder);
		}
		// This overwrites the toTextStr value just stored in D, so D and F both end up "true" for
		// a non-editable cell and "false" otherwise.
		if (!cell.getCanEdit()) {
			component.setPropertyF("true");
			component.setPropertyD("true");
		} else {
			component.setPropertyF("false");
			component.setPropertyD("false");
		}
		return component;
	}

	public static CustomComponent getReleDoc(DataCell cell, String rowVar) {
		// Related-document picker; unlike the user and department pickers it sets no H, F or G,
		// and D keeps the cell's toTextStr value.
		CustomComponent component = new CustomComponent();
		component.setDataCell(true);
		component.setCustomType("relativeArchive");
		component.setId(cell.getId());
		component.setName(cell.getPropertyName());
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setStyle(getCellStyle(cell));
		component.setStyleClass(getCellStyleClass(cell));
		component.setTransient(false);
		setComponentValue(component, cell);
		String bindingValue = "#{" + rowVar + "." + cell.getPropertyName() + "}";
		component.setPropertyA(bindingValue);
		component.setPropertyB(cell.getDefaultValue());
		component.setPropertyC(String.valueOf(cell.getRequired()));
		component.setPropertyD(cell.getToTextStr());

		return component;
	}

	public static CustomComponent getMultiUserSelect(DataCell cell, String rowVar) {
		// Multi-user picker that differs from getSingleUserSelect only in its "usersSelect" custom
		// type; property layout and read-only handling are identical.
		CustomComponent component = new CustomComponent();
		component.setDataCell(true);
		component.setCustomType("usersSelect");
		component.setId(cell.getId());
		component.setName(cell.getPropertyName());
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setStyle(getCellStyle(cell));
		component.setStyleClass(getCellStyleClass(cell));
		component.setTransient(false);
		setComponentValue(component, cell);
		String bindingValue = "#{" + rowVar + "." + cell.getPropertyName() + "}";
		component.setPropertyA(bindingValue);
		String idProperty = cell.getIdProperty();
		if (idProperty != null && idProperty.trim().length() > 0) {
			idProperty = "#{" + rowVar + "." + idProperty + "}";
			component.setPropertyH(idProperty);
		}
		component.setPropertyB(cell.getDefaultValue());
		component.setPropertyC(String.valueOf(cell.getRequired()));
		component.setPropertyD(cell.getToTextStr());
		String placeHolder = cell.getPlaceHolder();
		if (placeHolder != null && placeHolder.trim().length() > 0) {
			component.setPropertyG(placeHolder);
		}
		if (!cell.getCanEdit()) {
			component.setPropertyF("true");
			component.setPropertyD("true");
		} else {
			component.setPropertyF("false");
			component.setPropertyD("false");
		}
		return component;
	}

	public static CustomComponent getSingleDepSelect(DataCell cell, String rowVar) {
		// Single department picker, configured exactly like getSingleUserSelect apart from the
		// "depSelect" custom type.
		CustomComponent component = new CustomComponent();
		component.setDataCell(true);
		component.setCustomType("depSelect");
		component.setId(cell.getId());
		component.setName(cell.getPropertyName());
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setStyle(getCellStyle(cell));
		component.setStyleClass(getCellStyleClass(cell));
		component.setTransient(false);
		setComponentValue(component, cell);
		String bindingValue = "#{" + rowVar + "." + cell.getPropertyName() + "}";
		component.setPropertyA(bindingValue);

		String idProperty = cell.getIdProperty();
		if (idProperty != null && idProperty.trim().length() > 0) {
			idProperty = "#{" + rowVar + "." + idProperty + "}";
			component.setPropertyH(idProperty);
		}
		component.setPropertyB(cell.getDefaultValue());
		component.setPropertyC(String.valueOf(cell.getRequired()));
		component.setPropertyD(cell.getToTextStr());
		String placeHolder = cell.getPlaceHolder();
		if (placeHolder != null && placeHolder.trim().length() > 0) {
			component.setPropertyG(placeHolder);
		}
		if (!cell.getCanEdit()) {
			component.setPropertyF("true");
			component.setPropertyD("true");
		} else {
			component.setPropertyF("false");
			component.setPropertyD("false");
		}
		return component;
	}

	public static CustomComponent getMultiDepSelect(DataCell cell, String rowVar) {
		// Multi-department picker, configured exactly like getSingleUserSelect apart from the
		// "depsSelect" custom type.
		CustomComponent component = new CustomComponent();
		component.setDataCell(true);
		component.setCustomType("depsSelect");
		component.setId(cell.getId());
		component.setName(cell.getPropertyName());
		component.setRendererType("matrix.faces.CustomComponent");
		component.setRendered(true);
		component.setStyle(getCellStyle(cell));
		component.setStyleClass(getCellStyleClass(cell));
		component.setTransient(false);
		setComponentValue(component, cell);
		String bindingValue = "#{" + rowVar + "." + cell.getPropertyName() + "}";
		component.setPropertyA(bindingValue);

		String idProperty = cell.getIdProperty();
		if (idProperty != null && idProperty.trim().length() > 0) {
			idProperty = "#{" + rowVar + "." + idProperty + "}";
			component.setPropertyH(idProperty);
		}
		component.setPropertyB(cell.getDefaultValue());
		component.setPropertyC(String.valueOf(cell.getRequired()));
		component.setPropertyD(cell.getToTextStr());
		String placeHolder = cell.getPlaceHolder();
		if (placeHolder != null && placeHolder.trim().length() > 0) {
			component.setPropertyG(placeHolder);
		}
		if (!cell.getCanEdit()) {
			component.setPropertyF("true");
			component.setPropertyD("true");
		} else {
			component.setPropertyF("false");
			component.setPropertyD("false");
		}
		return component;
	}

	public static InputHidden getHiddenCellUUID(String editListId) {
		// Hidden per-row uuid field whose id, name and title all share editListId + "D_uuid", e.g.
		// "list1" gives "list1D_uuid"; the value binds to #{rowData.uuid} and falls back to
		// #{FormValue.UUID}.
		InputHidden input = new InputHidden();
		input.setTitle(editListId + "D_uuid");
		input.setName(editListId + "D_uuid");
		input.setId(editListId + "D_uuid");
		MFacesContext context = MFacesContext.getCurrentInstance();
		ValueExpression valueExpr = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), "#{rowData.uuid}", Object.class);
		input.setValueExpression("value", valueExpr);
		ValueExpression defaultValueExpr = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), "#{FormValue.UUID}", Object.class);
		input.setValueExpression("defaultValue", defaultValueExpr);
		return input;
	}

	public static CustomComponent getSingleFileUpload(DataCell cell, String dataListId) {
		// File upload cell whose id is the property name rather than the cell id; it differs from
		// getMultiFileUpload only by setting PropertyB to "1".
		CustomComponent multiFile = new CustomComponent();
		multiFile.setDataCell(true);
		multiFile.setCustomType("multiFile");
		multiFile.setName(cell.getPropertyName());
		multiFile.setId(cell.getPropertyName());
		multiFile.setStyle(getCellStyle(cell));
		multiFile.setPropertyB("1");
		multiFile.setRendererType("matrix.faces.CustomComponent");
		multiFile.setStyleClass(getCellStyleClass(cell));
		multiFile.setTransient(false);
		setComponentValue(multiFile, cell);
		return multiFile;
	}

	public static CustomComponent getMultiFileUpload(DataCell cell, String dataListId) {
		// Same "multiFile" component as getSingleFileUpload but with PropertyB left unset.
		CustomComponent multiFile = new CustomComponent();
		multiFile.setDataCell(true);
		multiFile.setCustomType("multiFile");
		multiFile.setName(cell.getPropertyName());
		multiFile.setId(cell.getPropertyName());
		multiFile.setStyle(getCellStyle(cell));
		multiFile.setRendererType("matrix.faces.CustomComponent");
		multiFile.setStyleClass(getCellStyleClass(cell));
		multiFile.setTransient(false);
		setComponentValue(multiFile, cell);
		return multiFile;
	}

}
