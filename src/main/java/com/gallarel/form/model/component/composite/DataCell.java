/*
 * Defines a grid cell component that holds many display, editing, summary, lookup and upload
 * attributes for one column, each kept in its own local field. Many getters resolve a value in two
 * steps: the locally set field first and, only when it is null, the value expression of the same
 * name evaluated in the component's EL context. Other getters read the field alone, and several
 * substitute a default such as 0, false, true, 12 or "". getValue adds a third step for property
 * cells, reading the current row's property through the record variable. Child SelectItems and
 * PopupSelectDialog components supply option and popup info, and the validation phase is left
 * empty.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.Iterator;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

/**
 * Grid column cell component; most attributes are read from the local field first and then from
 * the bound value expression of the same name.
 */
public class DataCell extends MUIInput {
	/**
	 * The display-type strings that displayType may hold; getDisplayType returns the raw field
	 * with no expression fallback, so a comparison against these sees only a locally set value.
	 */
	public static final String DISPLAY_TYPE_TEXT = "text_type";
	public static final String DISPLAY_TYPE_CUSTOM = "Custom_Type";
	public static final String DISPLAY_TYPE_DIGITAL = "digital_dict";

	/**
	 * Candidate formatStyle values; getFormatStyle has no expression fallback either, so only a
	 * locally set style can match one of these.
	 */
	public static final String DATAGRID_FORMATSTYLE_NORMAL = "normal";// 文本类型
	public static final String DAGAGRID_FORMATSTYLE_NUMBER = "number";// 关联的样式为数字型
	public static final String DAGAGRID_FORMATSTYLE_CURRENCY = "currency";// 关联的样式为货币型
	public static final String DATAGRID_FORMATSTYLE_DATE = "date";// 关联的样式为时间型
	public static final String DATAGRID_FORMATSTYLE_CUSTOMFUNCTION = "custom_function";

	/**
	 * EL variable name under which the current row is expected, used by getValue.
	 */
	public static final String ROW_VAR = "record";

	/**
	 * The family and renderer type must match the "matrix.faces.DataCell" renderer registration.
	 */
	@Override
	public String getFamily() {
		return "DataCell";
	}

	public DataCell() {
		super();
		// Set in the constructor so the renderer type is in place from creation, before any
		// attribute setter runs or any expression is bound.
		setRendererType("matrix.faces.DataCell");
	}

	/**
	 * These relation-type values are public static but not final, so an assignment anywhere
	 * changes them for every DataCell; relationType is stored and returned as given and is not
	 * checked against them.
	 */
	public static String RELATION_TYPE_SIMILAR = "similar";

	public static String RELATION_TYPE_UNSIMILAR = "unsimilar";

	public static String RELATION_TYPE_PROPERTY = "property";

	/**
	 * Attribute fields use null to mean unset; the getters that consult expressions fall through
	 * only on null, so setting a field, even to an empty string, hides any same-named expression.
	 */
	@MatrixUIAttribute
	private String title;

	@MatrixUIAttribute
	private Boolean isProperty;

	@MatrixUIAttribute
	private String propertyName;

	@MatrixUIAttribute
	private String propertyType;

	@MatrixUIAttribute
	private String displayType;

	@MatrixUIAttribute
	private String formatStyle;

	@MatrixUIAttribute
	private String formatPattern;

	@MatrixUIAttribute
	private String defaultValue;

	@MatrixUIAttribute
	private Integer rowspan;

	@MatrixUIAttribute
	private Integer colspan;

	/**
	 * canSort and canFilter are the only fields whose annotation carries elType "Value"; their
	 * getters still read the expression the same way as the other Boolean flags.
	 */
	@MatrixUIAttribute(elType = "Value")
	private Boolean canSort;

	@MatrixUIAttribute
	private String emptyCellValue;

	@MatrixUIAttribute(elType = "Value")
	private Boolean canFilter;
	@MatrixUIAttribute
	private Boolean canEdit;
	@MatrixUIAttribute
	private String prompt;
	@MatrixUIAttribute
	private Boolean showHover;
	@MatrixUIAttribute
	private String hoverHTML;
	@MatrixUIAttribute
	private Boolean frozen;
	@MatrixUIAttribute
	private Boolean autoFitWidth;
	@MatrixUIAttribute
	private Boolean canExport;
	@MatrixUIAttribute
	private Boolean canHide;
	@MatrixUIAttribute
	private Boolean canDragResize;
	@MatrixUIAttribute
	private String editor;
	@MatrixUIAttribute
	private String style;
	@MatrixUIAttribute
	private String formatCellValue;
	@MatrixUIAttribute
	private String extentionAttribute;

	@MatrixUIAttribute
	private String align;
	@MatrixUIAttribute
	private Boolean showGridSummary;
	@MatrixUIAttribute
	private Boolean showGroupSummary;
	@MatrixUIAttribute
	private String getGridSummary;
	@MatrixUIAttribute
	private String getGroupSummary;
	@MatrixUIAttribute
	private String summaryTitle;
	@MatrixUIAttribute
	private String summaryFunction;
	@MatrixUIAttribute
	private String summaryValueTitle;

	/**
	 * Local cell value, not marked as an attribute; once non-null it short-circuits getValue
	 * before any expression or row lookup.
	 */
	private Object value;

	@MatrixUIAttribute
	private String operator;

	@MatrixUIAttribute
	private Boolean allowRowSpanning;

	@MatrixUIAttribute
	private String customComponentFunction;

	@MatrixUIAttribute
	private String relationId;

	@MatrixUIAttribute
	private String relationProperty;

	@MatrixUIAttribute
	private Integer digit;

	@MatrixUIAttribute
	private Integer levelDigit;

	@MatrixUIAttribute
	private String relationType;

	@MatrixUIAttribute
	private String placeHolder;

	@MatrixUIAttribute
	private String relationCondition;

	@MatrixUIAttribute
	private String width;

	@MatrixUIAttribute
	private String height;

	@MatrixUIAttribute
	private String headerStyles;

	@MatrixUIAttribute
	private Boolean noresize;

	@MatrixUIAttribute
	private String sortName;

	@MatrixUIAttribute
	private String constraint = "";

	@MatrixUIAttribute
	private String statisticColumnStyles;

	@MatrixUIAttribute
	private Boolean statistic;

	@MatrixUIAttribute
	private String statisticOperate;

	@MatrixUIAttribute
	private String type;
	@MatrixUIAttribute
	private String recordSummaryFunction;

	@MatrixUIAttribute
	private String editorProperties;

	@MatrixUIAttribute
	private String imageWidth;

	@MatrixUIAttribute
	private String imageHeight;

	@MatrixUIAttribute
	private String imageSize;

	@MatrixUIAttribute
	private String imageURLPrefix;

	@MatrixUIAttribute
	private String imageURLSuffix;

	@MatrixUIAttribute
	private String linkText;

	@MatrixUIAttribute
	private String target;

	@MatrixUIAttribute
	private String exportType;
	@MatrixUIAttribute
	private Integer columns;
	@MatrixUIAttribute
	private Integer colClass;

	@MatrixUIAttribute
	private String placeholder;
	@MatrixUIAttribute
	private String mask;
	@MatrixUIAttribute
	private String pattern;

	@MatrixUIAttribute
	private String textPattern;

	/**
	 * These fields are public, so they can be assigned directly as well as through their setters;
	 * their getters return the field with no expression fallback.
	 */
	@MatrixUIAttribute
	public Boolean isCurrency;
	@MatrixUIAttribute
	public Boolean preDeduction;
	@MatrixUIAttribute
	private String dependencyPro;

	@MatrixUIAttribute
	private String labelValue;

	@MatrixUIAttribute
	private Boolean showPreview;
	@MatrixUIAttribute
	private String fileType;
	@MatrixUIAttribute
	private Integer fileSize;
	@MatrixUIAttribute
	private Integer fileNumber;

	/**
	 * Like isCurrency and preDeduction, these public fields have plain getters, so an unset value
	 * stays null and no expression of the same name is read.
	 */
	@MatrixUIAttribute
	public Boolean isMultiUsers;
	@MatrixUIAttribute
	public Boolean isShowDep;
	@MatrixUIAttribute
	public Boolean showMinimizeButton;
	@MatrixUIAttribute
	public String optionValue;
	@MatrixUIAttribute
	public String groupId;
	@MatrixUIAttribute
	public String idProperty;
	@MatrixUIAttribute
	public String labelStyle;

	public String getIdProperty() {
		return idProperty;
	}

	public void setIdProperty(String binding) {
		this.idProperty = binding;
	}

	public String getTitle() {
		if (this.title != null) {
			return this.title;
		}
		// Reached only when no local title is set; the result is cast to String, so an expression
		// that yields another type throws ClassCastException, and a null result is returned as
		// null.
		ValueExpression _ve = getValueExpression("title");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public Boolean getIsProperty() {
		if (this.isProperty != null) {
			return this.isProperty;
		}

		// An expression that yields null returns null here, which isProperty() then treats as
		// false.
		ValueExpression _ve = getValueExpression("isProperty");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setIsProperty(Boolean isProperty) {
		this.isProperty = isProperty;
	}

	/**
	 * Null is treated as false, so only an explicit true makes this a property cell.
	 */
	public boolean isProperty() {
		// Going through getIsProperty rather than the field lets a bound isProperty expression
		// also mark the cell as a property cell.
		Boolean isProperty = getIsProperty();
		// Unboxing happens only after the null check, so a null flag cannot throw here.
		if (isProperty != null && isProperty) {
			return true;
		}
		return false;
	}

	/**
	 * Falls back to the "propertyName" expression only when the field is null; a null result then
	 * returns the still-null field.
	 */
	public String getPropertyName() {
		if (this.propertyName != null) {
			return this.propertyName;
		}

		ValueExpression ve = getValueExpression("propertyName");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * propertyType, displayType, formatStyle and formatPattern read only the local field; an
	 * expression bound under the same name is not consulted.
	 */
	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getFormatStyle() {
		return formatStyle;
	}

	public void setFormatStyle(String formatStyle) {
		this.formatStyle = formatStyle;
	}

	public String getFormatPattern() {
		return formatPattern;
	}

	public void setFormatPattern(String formatPattern) {
		this.formatPattern = formatPattern;
	}

	@Override
	public String getDefaultValue() {
		// Overrides the inherited accessor; the result comes only from this class's field and the
		// "defaultValue" expression, and a null result ends as null.
		if (this.defaultValue != null) {
			return this.defaultValue;
		}

		ValueExpression ve = getValueExpression("defaultValue");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.defaultValue;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Unset rowspan reads as 0, not null; the cast to int throws if the expression yields a
	 * non-Integer.
	 */
	public Integer getRowspan() {
		if (this.rowspan != null) {
			return this.rowspan;
		}

		ValueExpression ve = getValueExpression("rowspan");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				// Example: an expression yielding Integer 3 returns 3; with no expression, or one
				// yielding null, the method returns 0, which callers cannot tell apart from an
				// explicit rowspan of 0.
				return (int) result;
			}
		}

		return 0;
	}

	public void setRowspan(Integer rowspan) {
		this.rowspan = rowspan;
	}

	/**
	 * Unset colspan reads as 0, not null; the cast to int throws if the expression yields a
	 * non-Integer.
	 */
	public Integer getColspan() {
		if (this.colspan != null) {
			return this.colspan;
		}

		ValueExpression ve = getValueExpression("colspan");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				// Same resolution as getRowspan: the field, then an Integer from the expression,
				// otherwise 0.
				return (int) result;
			}
		}

		return 0;
	}

	public void setColspan(Integer colspan) {
		this.colspan = colspan;
	}

	public Boolean getCanSort() {
		// canSort is three-state: the local field, then the raw expression result, then null when
		// nothing is bound, so callers must null-check before unboxing.
		if (this.canSort != null) {
			return this.canSort;
		}
		ValueExpression _ve = getValueExpression("canSort");
		if (_ve != null) {
			// A non-null result that is not a Boolean throws ClassCastException at this cast.
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setCanSort(Boolean canSort) {
		this.canSort = canSort;
	}

	public String getEmptyCellValue() {
		if (this.emptyCellValue != null) {
			return this.emptyCellValue;
		}

		ValueExpression ve = getValueExpression("emptyCellValue");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			// Unlike getHoverHTML, an unset empty-cell text reads as null rather than "".
			if (result != null) {
				return (String) result;
			}
		}

		return null;
	}

	public void setEmptyCellValue(String emptyCellValue) {
		this.emptyCellValue = emptyCellValue;
	}

	public Boolean getCanFilter() {
		if (this.canFilter != null) {
			return this.canFilter;
		}
		ValueExpression _ve = getValueExpression("canFilter");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setCanFilter(Boolean canFilter) {
		this.canFilter = canFilter;
	}

	/**
	 * Unlike the other flags, a missing canEdit expression yields false, but an expression
	 * evaluating to null still returns null.
	 */
	public Boolean getCanEdit() {
		if (this.canEdit != null) {
			return this.canEdit;
		}

		ValueExpression _ve = getValueExpression("canEdit");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return false;
	}

	public void setCanEdit(Boolean canEdit) {
		this.canEdit = canEdit;
	}

	/**
	 * Package-private, so classes in the same package can read or assign it directly without going
	 * through getTextCanEdit's false fallback.
	 */
	@MatrixUIAttribute
	Boolean textCanEdit;

	/**
	 * Both a missing expression and a null result give false.
	 */
	public Boolean getTextCanEdit() {
		if (this.textCanEdit != null) {
			return this.textCanEdit;
		}
		ValueExpression _ve = getValueExpression("textCanEdit");
		// The expression is evaluated at most once; when none is bound the ternary yields null, so
		// both the missing and the null case reach the next line as null.
		Object object = _ve != null ? _ve.getValue(getFacesContext().getELContext()) : null;
		// The cast unboxes through Boolean, so a result of another type, such as the String
		// "true", throws ClassCastException instead of reading as true.
		return object != null ? (boolean) object : false;

	}

	public void setTextCanEdit(Boolean value) {
		this.textCanEdit = value;
	}

	/**
	 * Editability is decided by RenderKitUtils for the current context, not by canEdit or
	 * textCanEdit.
	 */
	public boolean isEditable() {
		// Takes the context from MFacesContext.getCurrentInstance, as getValue does for row
		// lookups, rather than from getFacesContext.
		MFacesContext context = MFacesContext.getCurrentInstance();
		return RenderKitUtils.isEditableCurrentComponent(context, this);
	}

	public String getPrompt() {
		if (this.prompt != null) {
			return this.prompt;
		}
		ValueExpression _ve = getValueExpression("prompt");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public Boolean getShowHover() {
		if (this.showHover != null) {
			return this.showHover;
		}
		ValueExpression _ve = getValueExpression("showHover");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setShowHover(Boolean showHover) {
		this.showHover = showHover;
	}

	/**
	 * Returns an empty string rather than null when unset.
	 */
	public String getHoverHTML() {
		if (this.hoverHTML != null) {
			return this.hoverHTML;
		}
		ValueExpression _ve = getValueExpression("hoverHTML");
		if (_ve != null) {
			return (String) _ve.getValue(getFacesContext().getELContext());
		}
		// A bound expression that evaluates to null still returns null, so the empty-string
		// default applies only when no expression is bound at all.
		return "";
	}

	public void setHoverHTML(String hoverHTML) {
		this.hoverHTML = hoverHTML;
	}

	/**
	 * frozen, autoFitWidth, canExport, canHide and canDragResize use the same three-state read as
	 * canSort: local field, then raw expression result, else null.
	 */
	public Boolean getFrozen() {
		if (this.frozen != null) {
			return this.frozen;
		}
		ValueExpression _ve = getValueExpression("frozen");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setFrozen(Boolean frozen) {
		this.frozen = frozen;
	}

	public Boolean getAutoFitWidth() {
		if (this.autoFitWidth != null) {
			return this.autoFitWidth;
		}
		ValueExpression _ve = getValueExpression("autoFitWidth");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setAutoFitWidth(Boolean autoFitWidth) {
		this.autoFitWidth = autoFitWidth;
	}

	public Boolean getCanExport() {
		if (this.canExport != null) {
			return this.canExport;
		}
		ValueExpression _ve = getValueExpression("canExport");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setCanExport(Boolean canExport) {
		this.canExport = canExport;
	}

	public Boolean getCanHide() {
		if (this.canHide != null) {
			return this.canHide;
		}
		ValueExpression _ve = getValueExpression("canHide");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setCanHide(Boolean canHide) {
		this.canHide = canHide;
	}

	public Boolean getCanDragResize() {
		if (this.canDragResize != null) {
			return this.canDragResize;
		}
		ValueExpression _ve = getValueExpression("canDragResize");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setCanDragResize(Boolean canDragResize) {
		this.canDragResize = canDragResize;
	}

	/**
	 * editor is read from the local field only; an "editor" expression is not consulted.
	 */
	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	/**
	 * Overrides the inherited accessor; the result comes only from this class's field and the
	 * "style" expression.
	 */
	@Override
	public String getStyle() {
		if (this.style != null) {
			return this.style;
		}

		ValueExpression ve = getValueExpression("style");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.style;
	}

	@Override
	public void setStyle(String style) {
		this.style = style;
	}

	public String getFormatCellValue() {
		if (this.formatCellValue != null) {
			return this.formatCellValue;
		}

		// From formatCellValue through summaryValueTitle the String getters share one shape: a
		// null expression result falls back to the field, which is itself null at that point, so
		// the outcome is still null.
		ValueExpression ve = getValueExpression("formatCellValue");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.formatCellValue;
	}

	public void setFormatCellValue(String formatCellValue) {
		this.formatCellValue = formatCellValue;
	}

	public String getExtentionAttribute() {
		if (this.extentionAttribute != null) {
			return this.extentionAttribute;
		}

		ValueExpression ve = getValueExpression("extentionAttribute");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.extentionAttribute;
	}

	@Override
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	public String getAlign() {
		if (this.align != null) {
			return this.align;
		}

		// No default alignment is supplied, so an unset align with no expression, or one yielding
		// null, reads as null.
		ValueExpression ve = getValueExpression("align");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public Boolean getShowGridSummary() {
		// showGridSummary and showGroupSummary return null, not false, when neither the field nor
		// an expression gives a value.
		if (this.showGridSummary != null) {
			return this.showGridSummary;
		}
		ValueExpression _ve = getValueExpression("showGridSummary");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setShowGridSummary(Boolean showGridSummary) {
		this.showGridSummary = showGridSummary;
	}

	public Boolean getShowGroupSummary() {
		if (this.showGroupSummary != null) {
			return this.showGroupSummary;
		}
		ValueExpression _ve = getValueExpression("showGroupSummary");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setShowGroupSummary(Boolean showGroupSummary) {
		this.showGroupSummary = showGroupSummary;
	}

	public String getGetGridSummary() {
		if (this.getGridSummary != null) {
			return this.getGridSummary;
		}

		// The expression is looked up under the attribute name "getGridSummary", matching the
		// field name.
		ValueExpression ve = getValueExpression("getGridSummary");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.getGridSummary;
	}

	public void setGetGridSummary(String getGridSummary) {
		this.getGridSummary = getGridSummary;
	}

	public String getGetGroupSummary() {
		if (this.getGroupSummary != null) {
			return this.getGroupSummary;
		}

		ValueExpression ve = getValueExpression("getGroupSummary");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.getGroupSummary;
	}

	public void setGetGroupSummary(String getGroupSummary) {
		this.getGroupSummary = getGroupSummary;
	}

	public String getSummaryTitle() {
		if (this.summaryTitle != null) {
			return this.summaryTitle;
		}

		ValueExpression ve = getValueExpression("summaryTitle");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.summaryTitle;
	}

	public void setSummaryTitle(String summaryTitle) {
		this.summaryTitle = summaryTitle;
	}

	public String getSummaryFunction() {
		if (this.summaryFunction != null) {
			return this.summaryFunction;
		}

		ValueExpression ve = getValueExpression("summaryFunction");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.summaryFunction;
	}

	public void setSummaryFunction(String summaryFunction) {
		this.summaryFunction = summaryFunction;
	}

	public String getSummaryValueTitle() {
		if (this.summaryValueTitle != null) {
			return this.summaryValueTitle;
		}

		ValueExpression ve = getValueExpression("summaryValueTitle");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.summaryValueTitle;
	}

	public void setSummaryValueTitle(String summaryValueTitle) {
		this.summaryValueTitle = summaryValueTitle;
	}

	/**
	 * Resolution order is local value, then the "value" expression, then, only for property cells,
	 * the current row's property; a cell that is neither yields null.
	 */
	@Override
	public Object getValue() {
		Object result = null;
		if (this.value != null) {
			return this.value;
		}

		// A bound value expression wins even when it evaluates to null; the row lookup is reached
		// only when no expression is bound at all.
		ValueExpression ve = getValueExpression("value");
		if (ve != null) {
			result = ve.getValue(getFacesContext().getELContext());
		} else if (this.isProperty()) {
			// Example: with propertyName "amount" the lookup below evaluates "#{record.amount}" as
			// an Object; the name is concatenated unescaped, so it must form a valid EL property
			// path, and a null name produces "#{record.null}".
			MFacesContext context = MFacesContext.getCurrentInstance();
			// Without a current faces context there is no row to read, so null is returned instead
			// of evaluating.
			if (context == null) {
				return null;
			}

			// read the property from the current row record
			result = context.getApplication().evaluateExpressionGet(context,
					"#{" + ROW_VAR + "." + getPropertyName() + "}", Object.class);
		}

		// Still null here when no expression is bound and the cell is not a property cell.
		return result;
	}

	@Override
	public void setValue(Object value) {
		// Storing a non-null value pins getValue to it for every row, because the local field is
		// checked before the expression and the row lookup.
		this.value = value;
	}

	/**
	 * Accepts any expression result via its string form, so "true" in any case means true and
	 * every other value means false.
	 */
	public boolean getAllowRowSpanning() {
		if (this.allowRowSpanning != null) {
			return this.allowRowSpanning;
		}

		// Example: Boolean TRUE or the String "TRUE" gives true; the String "yes" or the number 1
		// gives false, since only the string form is parsed.
		ValueExpression _ve = getValueExpression("allowRowSpanning");
		if (_ve != null) {
			Object obj = _ve.getValue(getFacesContext().getELContext());
			return obj == null ? false : Boolean.parseBoolean(obj.toString());
		}

		return false;
	}

	public void setAllowRowSpanning(boolean allowRowSpanning) {
		// Takes a primitive, so after any call the field is non-null and the "allowRowSpanning"
		// expression is no longer read.
		this.allowRowSpanning = allowRowSpanning;
	}

	public String getOperator() {
		if (this.operator != null) {
			return this.operator;
		}

		ValueExpression ve = getValueExpression("operator");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getCustomComponentFunction() {
		if (this.customComponentFunction != null) {
			return this.customComponentFunction;
		}

		ValueExpression ve = getValueExpression("customComponentFunction");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.customComponentFunction;
	}

	public void setCustomComponentFunction(String customComponentFunction) {
		this.customComponentFunction = customComponentFunction;
	}

	/**
	 * The local field takes precedence; the "relationId" expression is evaluated only when the
	 * field is null.
	 */
	public String getRelationId() {
		String idstr = null;
		if (this.relationId != null) {
			idstr = this.relationId;
		}
		if (idstr == null) {
			ValueExpression _ve = getValueExpression("relationId");
			if (_ve != null) {
				// The expression must yield a String or null; any other type fails this cast.
				idstr = (String) _ve.getValue(getFacesContext().getELContext());
			}
		}
		return idstr;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getRelationProperty() {
		if (this.relationProperty != null) {
			return this.relationProperty;
		}

		ValueExpression _ve = getValueExpression("relationProperty");
		if (_ve != null) {
			// relationProperty has no fallback to the field once an expression is bound; its null
			// result is returned directly.
			return (String) _ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setRelationProperty(String relationProperty) {
		this.relationProperty = relationProperty;
	}

	public Integer getDigit() {
		if (this.digit != null) {
			return this.digit;
		}

		ValueExpression _ve = getValueExpression("digit");
		if (_ve != null) {
			// The expression must yield an Integer or null; any other type fails this cast with
			// ClassCastException.
			return (Integer) _ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setDigit(Integer digit) {
		this.digit = digit;
	}

	public Integer getLevelDigit() {
		if (this.levelDigit != null) {
			return this.levelDigit;
		}

		ValueExpression _ve = getValueExpression("levelDigit");
		if (_ve != null) {
			return (Integer) _ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setLevelDigit(Integer levelDigit) {
		this.levelDigit = levelDigit;
	}

	public String getRelationType() {
		if (this.relationType != null) {
			return this.relationType;
		}

		ValueExpression _ve = getValueExpression("relationType");
		if (_ve != null) {
			// The result is returned as evaluated; it is not compared with the RELATION_TYPE
			// values.
			return (String) _ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getPlaceHolder() {
		if (this.placeHolder != null) {
			return this.placeHolder;
		}

		ValueExpression _ve = getValueExpression("placeHolder");
		if (_ve != null) {
			// Distinct from the lower-case placeholder field further down; only this placeHolder
			// falls back to an expression.
			return (String) _ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	public String getRelationCondition() {
		// relationCondition reads only its local field, unlike relationId and relationType.
		return relationCondition;
	}

	public void setRelationCondition(String relationCondition) {
		this.relationCondition = relationCondition;
	}

	/**
	 * Repeats placeHolder digit times, e.g. ("0", 3) gives "000"; a digit of zero or less gives
	 * "", and an empty or null placeHolder gives null.
	 */
	public String generatePlaceHolder(String placeHolder, int digit) {
		// Works only on its arguments; the placeHolder and digit attributes are not read, and
		// passing a null Integer for digit throws on unboxing before the method body runs.
		String value = null;
		if (!FacesUtils.isEmpty(placeHolder)) {
			value = "";
			// Example: ("#", 2) runs two rounds, "" to "#" to "##"; each round builds a new
			// string, so the cost grows with digit.
			for (int i = 0; i < digit; i++) {
				value += placeHolder;
			}
			return value;
		}
		return value;
	}

	public String getWidth() {
		if (this.width != null) {
			return this.width;
		}

		// width, height and headerStyles are kept as strings and passed on unparsed; no size
		// default is supplied when both sources are empty.
		ValueExpression ve = getValueExpression("width");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		if (this.height != null) {
			return this.height;
		}

		ValueExpression ve = getValueExpression("height");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeaderStyles() {
		if (this.headerStyles != null) {
			return this.headerStyles;
		}

		ValueExpression ve = getValueExpression("headerStyles");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.headerStyles;
	}

	public void setHeaderStyles(String headerStyles) {
		this.headerStyles = headerStyles;
	}

	/**
	 * Defaults to true when neither the field nor the expression gives a value.
	 */
	public boolean isNoresize() {
		if (this.noresize != null) {
			return this.noresize;
		}

		ValueExpression ve = getValueExpression("noresize");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				// The expression must yield a Boolean; a non-null result of another type throws
				// here before the true default is reached.
				return (boolean) result;
			}
		}

		return true;
	}

	/**
	 * The argument is stored as-is, so passing true makes isNoresize return true.
	 */
	public void setNoresize(boolean resizable) {
		this.noresize = resizable;
	}

	public String getStatisticColumnStyles() {
		if (this.statisticColumnStyles != null) {
			return this.statisticColumnStyles;
		}

		// Uses the shared String shape: field, then non-null expression result, else the
		// still-null field.
		ValueExpression ve = getValueExpression("statisticColumnStyles");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return statisticColumnStyles;
	}

	public void setStatisticColumnStyles(String statisticColumnStyle) {
		this.statisticColumnStyles = statisticColumnStyle;
	}

	/**
	 * Tracks whether setStatistic was called, because the primitive-style read of the Boolean
	 * field cannot tell "set to false" from "never set"; isStatistic consults the value expression
	 * only while this flag is false.
	 */
	private boolean statistic_set;

	/**
	 * Until setStatistic runs, a non-null "statistic" expression wins; otherwise the field is
	 * returned, and a field that was never assigned reads as false.
	 */
	public boolean isStatistic() {
		if (this.statistic_set) {
			// statistic is non-null here because setStatistic assigns it before raising the flag.
			return this.statistic;
		}

		ValueExpression ve = getValueExpression("statistic");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (boolean) result;
			}
		}

		// Reached while setStatistic has not run; the null check keeps an unassigned field from
		// throwing on unboxing.
		return statistic != null && statistic;
	}

	public void setStatistic(boolean statistic) {
		this.statistic = statistic;
		// Raised after the assignment and not cleared anywhere in this class, so from then on the
		// "statistic" expression is ignored.
		this.statistic_set = true;
	}

	public String getStatisticOperate() {
		// statisticOperate reads only its local field.
		return statisticOperate;
	}

	public void setStatisticOperate(String statisticOperate) {
		this.statisticOperate = statisticOperate;
	}

	@Deprecated
	public String getSortName() {
		// Marked deprecated but still resolved like the other String attributes: field, then
		// non-null expression result.
		if (this.sortName != null) {
			return this.sortName;
		}

		ValueExpression ve = getValueExpression("sortName");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	/**
	 * The field starts as an empty string, so this returns it and never reaches the "constraint"
	 * expression unless setConstraint(null) was called first.
	 */
	public String getConstraint() {
		if (this.constraint != null) {
			return this.constraint;
		}

		ValueExpression ve = getValueExpression("constraint");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.constraint;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	/**
	 * Not marked as an attribute, unlike the fields around it, and it starts as "" rather than
	 * null.
	 */
	private String dialogId = "";

	/**
	 * The same applies here: dialogId starts as an empty string, so the "dialogId" expression is
	 * consulted only after setDialogId(null).
	 */
	public String getDialogId() {
		if (this.dialogId != null) {
			return this.dialogId;
		}

		ValueExpression ve = getValueExpression("dialogId");
		if (ve != null) {
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return (String) result;
			}
		}

		return this.dialogId;
	}

	public void setDialogId(String id) {
		this.dialogId = id;
	}

	@Override
	public String getTagName() {
		// Returns the same string as getFamily.
		return "DataCell";
	}

	/**
	 * Takes the last SelectItems child when several exist, and returns "" if there is none.
	 */
	public String getSelectItems() {
		SelectItems selectItems = null;
		// Every child is scanned even after a match, and children of other types are skipped.
		for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof SelectItems) {
				selectItems = (SelectItems) obj;
			}
		}
		if (selectItems != null) {
			// The option info is whatever SelectItems.getCodeInfo returns, passed through
			// unchanged.
			return selectItems.getCodeInfo();
		}
		return "";
	}

	/**
	 * Takes the last PopupSelectDialog child when several exist, and returns "" if there is none.
	 */
	public String getPopupInfo() {
		PopupSelectDialog popupDialog = null;
		// Same last-match scan as getSelectItems, here over PopupSelectDialog children.
		for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof PopupSelectDialog) {
				popupDialog = (PopupSelectDialog) obj;
			}
		}
		if (popupDialog != null) {
			return popupDialog.getInfo();
		}
		return "";
	}

	/**
	 * Left empty on purpose so that cell values skip validation during the validation phase.
	 */
	@Override
	public void processValidators(MFacesContext context) {
	}

	/**
	 * Reads only the local title field, never the "title" expression, and turns both "&nbsp;" and
	 * an escaped "&amp;nbsp;" back into spaces.
	 */
	public String getTitleValue() {
		if (this.title == null) {
			return null;
		}
		String value = this.title;
		// Example: "A&amp;nbsp;B" is left unchanged by this first pass and becomes "A B" in the
		// second; "A&nbsp;B" becomes "A B" here.
		value = value.replaceAll("&nbsp;", " ");
		value = value.replaceAll("&amp;nbsp;", " ");
		return value;
	}

	/**
	 * Inverse of getTitleValue: every space is stored as "&nbsp;", so "Unit Price" becomes
	 * "Unit&nbsp;Price" and round-trips back to "Unit Price".
	 */
	public void setTitleValue(String value) {
		if (value != null) {
			// replaceAll takes a regular expression, but a single space has no special meaning, so
			// each space is replaced; tabs and other whitespace are kept as they are.
			value = value.replaceAll(" ", "&nbsp;");
		}
		// Stored in the same title field that getTitle returns, so getTitle yields the encoded
		// form, e.g. "Unit&nbsp;Price", while getTitleValue decodes it.
		this.title = value;
	}

	public String getType() {
		// type and recordSummaryFunction read only their local fields.
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRecordSummaryFunction() {
		return recordSummaryFunction;
	}

	public void setRecordSummaryFunction(String recordSummaryFunction) {
		this.recordSummaryFunction = recordSummaryFunction;
	}

	/**
	 * Defaults to true, so the empty item is added unless it is switched off.
	 */
	@MatrixUIAttribute
	private Boolean addEmptyItem = true;

	@MatrixUIAttribute
	private String emptyItemLabel;

	@MatrixUIAttribute
	private String getDataMethod;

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

	@MatrixUIAttribute
	private String onclick;

	@MatrixUIAttribute
	private String onchange;

	@MatrixUIAttribute
	private String onblur;

	@MatrixUIAttribute
	private String textStyle;

	/**
	 * The field starts true and setAddEmptyItem takes a primitive, so the false fallback covers
	 * only a null assigned by other means.
	 */
	public Boolean isAddEmptyItem() {
		if (this.addEmptyItem != null) {
			return addEmptyItem;
		}

		return false;
	}

	/**
	 * Gives the same result as isAddEmptyItem.
	 */
	public Boolean getAddEmptyItem() {
		if (this.addEmptyItem != null) {
			return addEmptyItem;
		}

		return false;
	}

	/**
	 * Takes a primitive, so the field can switch between true and false but cannot be set back to
	 * null here.
	 */
	public void setAddEmptyItem(boolean addEmptyItem) {
		this.addEmptyItem = addEmptyItem;
	}

	public String getEmptyItemLabel() {
		// emptyItemLabel, getDataMethod, dataSourceId, idField and keyField read only their local
		// fields and may return null.
		return this.emptyItemLabel;
	}

	public void setEmptyItemLabel(String emptyItemLabel) {
		this.emptyItemLabel = emptyItemLabel;
	}

	public Integer getColumns() {
		if (columns != null) {
			return columns;
		}
		// Unlike colClass, columns has an expression fallback but no default, so it can return
		// null; the result must be an Integer or null.
		ValueExpression _ve = getValueExpression("columns");
		if (_ve != null) {
			return (Integer) _ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setColumns(Integer columns) {
		this.columns = columns;
	}

	public String getGetDataMethod() {
		return this.getDataMethod;
	}

	public void setGetDataMethod(String value) {
		this.getDataMethod = value;
	}

	public void setShowHeader(Boolean value) {
		this.showHeader = value;
	}

	/**
	 * showHeader, showBtn, isFilterInput and allowNoKeyword read only the local field and turn
	 * null into false, so none of them returns null.
	 */
	public Boolean getShowHeader() {
		if (this.showHeader != null) {
			return this.showHeader;
		}

		return false;
	}

	public String getDataSourceId() {
		return this.dataSourceId;
	}

	public void setDataSourceId(String value) {
		this.dataSourceId = value;
	}

	public String getIdField() {
		return this.idField;
	}

	public void setIdField(String value) {
		this.idField = value;
	}

	public String getKeyField() {
		return keyField;
	}

	public void setKeyField(String value) {
		this.keyField = value;
	}

	public void setShowBtn(Boolean value) {
		this.showBtn = value;
	}

	public Boolean getShowBtn() {
		if (this.showBtn != null) {
			return this.showBtn;
		}

		return false;
	}

	public void setIsFilterInput(Boolean value) {
		this.isFilterInput = value;
	}

	public Boolean getIsFilterInput() {
		if (this.isFilterInput != null) {
			return this.isFilterInput;
		}

		return false;
	}

	public void setAllowNoKeyword(Boolean value) {
		this.allowNoKeyword = value;
	}

	public Boolean getAllowNoKeyword() {
		if (this.allowNoKeyword != null) {
			return this.allowNoKeyword;
		}

		return false;
	}

	public String getInputWarnColor() {
		// inputWarnColor and searchFields read only their local fields.
		return inputWarnColor;
	}

	public void setInputWarnColor(String value) {
		this.inputWarnColor = value;
	}

	public String getSearchFields() {
		return searchFields;
	}

	public void setSearchFields(String value) {
		this.searchFields = value;
	}

	/**
	 * The event handler accessors override the inherited ones and keep the script text in this
	 * class's fields, without an expression fallback.
	 */
	@Override
	public String getOnclick() {
		return onclick;
	}

	@Override
	public void setOnclick(String value) {
		this.onclick = value;
	}

	@Override
	public String getOnchange() {
		return onchange;
	}

	@Override
	public void setOnchange(String value) {
		this.onchange = value;
	}

	@Override
	public String getOnblur() {
		return onblur;
	}

	@Override
	public void setOnblur(String value) {
		this.onblur = value;
	}

	public String getTextStyle() {
		// textStyle, pattern, textPattern and mask have plain accessors; an expression bound under
		// these names is not read.
		return textStyle;
	}

	public void setTextStyle(String value) {
		this.textStyle = value;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getTextPattern() {
		return textPattern;
	}

	public void setTextPattern(String textPattern) {
		this.textPattern = textPattern;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public Boolean getIsCurrency() {
		// Returns the public field as is, so a direct assignment to isCurrency shows up here too.
		return isCurrency;
	}

	public void setIsCurrency(Boolean isCurrency) {
		this.isCurrency = isCurrency;
	}

	public Boolean getPreDeduction() {
		return preDeduction;
	}

	public void setPreDeduction(Boolean preDeduction) {
		this.preDeduction = preDeduction;
	}

	public String getDependencyPro() {
		return dependencyPro;
	}

	public void setDependencyPro(String dependencyPro) {
		this.dependencyPro = dependencyPro;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public Boolean getShowPreview() {
		return showPreview;
	}

	public void setShowPreview(Boolean showPreview) {
		this.showPreview = showPreview;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}

	public Integer getFileNumber() {
		return fileNumber;
	}

	public void setFileNumber(Integer fileNumber) {
		this.fileNumber = fileNumber;
	}

	public Boolean getIsMultiUsers() {
		return isMultiUsers;
	}

	public void setIsMultiUsers(Boolean isMultiUsers) {
		this.isMultiUsers = isMultiUsers;
	}

	public Boolean getIsShowDep() {
		return isShowDep;
	}

	public void setIsShowDep(Boolean isShowDep) {
		this.isShowDep = isShowDep;
	}

	public Boolean getShowMinimizeButton() {
		return showMinimizeButton;
	}

	public void setShowMinimizeButton(Boolean showMinimizeButton) {
		this.showMinimizeButton = showMinimizeButton;
	}

	public String getPlaceholder() {
		// Distinct from placeHolder above: this field has its own storage and no expression
		// fallback, so setting one does not change the other.
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * A missing colClass reads as 12.
	 */
	public Integer getColClass() {
		if (colClass != null) {
			return colClass;
		}
		return 12;
	}

	public void setColClass(Integer colClass) {
		// Setting null restores the 12 default on the next read of getColClass.
		this.colClass = colClass;
	}

	private Object[] values;

	public String getLabelStyle() {
		return labelStyle;
	}

	public void setLabelStyle(String labelStyle) {
		this.labelStyle = labelStyle;
	}
}
