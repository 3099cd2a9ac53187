/*
 * Provides a select-one menu base that carries display, pick-list, relation, hint and formatting
 * settings as fields, and validates a submitted value. Most getters resolve a setting in the same
 * order: the local field when non-null, then an EL binding of the same name evaluated in the
 * current faces context on each call, then a fixed default, usually null. getRenderType feeds
 * getEditorType, and getRelationId reads request attributes to add a row suffix. validateValue
 * applies the required rule first and only then runs the registered validators. Subclasses must
 * supply getFamily.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.html.MHtmlSelectOneMenu;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidator;
import javax.matrix.faces.validator.MValidatorException;

/**
 * Base for select-one components that keep their options as local fields; most getters use the
 * local value first, then an EL binding of the same name, then a default.
 */
public abstract class AbstractComboBox extends MHtmlSelectOneMenu {
	/**
	 * Holds the same text as EDITOR_TYPE_COMBOBOX; getEditorType chooses between the next two
	 * constants, not this one.
	 */
	public static String EDITOR_TYPE ="ComboBoxItem";
	public static String EDITOR_TYPE_SELECT = "SelectItem";
	public static String EDITOR_TYPE_COMBOBOX = "ComboBoxItem";
	
	/**
	 * The default that getRenderType returns and the only value that getEditorType compares
	 * against.
	 */
	private static final String RENDER_TYPE_SELECT = "select";
	private static final String RENDER_TYPE_COMBOBOX = "comboBox";
	
	/**
	 * Names for relation kinds; getRelationType returns whatever is set or bound without comparing
	 * it with these.
	 */
	public static String RELATION_TYPE_SIMILAR = "similar";
	public static String RELATION_TYPE_UNSIMILAR = "unsimilar";
	public static String RELATION_TYPE_PROPERTY = "property";

	/**
	 * Carries no attribute annotation, unlike the fields below; null means unset, which lets
	 * getToText fall through to the binding.
	 */
	private Boolean toText;
	public @MatrixUIAttribute(elType = "Value")
	String defaultValue;

	/**
	 * Starts as true, and its only setter takes a primitive boolean, so code in this class only
	 * ever stores a non-null value here.
	 */
	@MatrixUIAttribute
	private Boolean addEmptyItem = true;
	@MatrixUIAttribute
	private String emptyItemLabel;

	@MatrixUIAttribute
	private String renderType;

	@MatrixUIAttribute
	private String imageURLPrefix;

	@MatrixUIAttribute
	private String imageURLSuffix;

	@MatrixUIAttribute
	private String pickListWidth;

	@MatrixUIAttribute
	private String pickListHeight;

	@MatrixUIAttribute
	private Boolean showFilterEditor;

	@MatrixUIAttribute
	private String pickListProperties;

	@MatrixUIAttribute
	private String extentionAttribute;

	@MatrixUIAttribute
	private Boolean showFirstItem;
	
	@MatrixUIAttribute
	private String optionDataSource;

	@MatrixUIAttribute
	private String pickListFields;

	@MatrixUIAttribute
	private String displayField;

	@MatrixUIAttribute
	private String valueField;

	@MatrixUIAttribute
	private String filterFields;
		
	@MatrixUIAttribute	
	private Boolean showIcon;

	@MatrixUIAttribute
	private String valueIcons;

	@MatrixUIAttribute
	private String prompt;
	
	@MatrixUIAttribute
	private String promptStyleClass;

	@MatrixUIAttribute
	private String hint;

	@MatrixUIAttribute
	private String hintStyleClass;


	@MatrixUIAttribute
	private Boolean showHintInField;
	
	@MatrixUIAttribute
	private String relationId;
	
	@MatrixUIAttribute
	private String relationProperty;
	
	@MatrixUIAttribute
	private Integer digit;
	
	@MatrixUIAttribute
	private Integer levelDigit;
	
	private @MatrixUIAttribute
	String relationType;
		
	private @MatrixUIAttribute
	String placeHolder;
	
	@MatrixUIAttribute
	private String converterId;
	
	/**
	 * relationCondition and firstValue are plain fields with no annotation and no binding lookup;
	 * their getters return them as stored, null until set.
	 */
	private String relationCondition;
	
	private String firstValue;
	
	private Object[] values;
	
	
	/**
	 * Declared abstract again, so every concrete subclass must name its own component family.
	 */
	@Override
	public abstract String getFamily();

	/**
	 * Falls back to true when the field is null, so an empty item is added unless it is switched
	 * off explicitly.
	 */
	public Boolean isAddEmptyItem() {
		if (this.addEmptyItem != null) {
			return this.addEmptyItem;
		}
		return true;
	}

	/**
	 * Unlike isAddEmptyItem, this getter also checks the component id, so the two can return
	 * different values for the same instance.
	 */
	public Boolean getAddEmptyItem() {
		// The transitions combo box never gets an empty item.
		if("matrix_transitions".equals(this.getId())) {
			return false;
		}
		
		if (addEmptyItem != null) {
			return addEmptyItem;
		}
		return true;
	}

	/**
	 * The primitive argument is boxed on assignment, so passing false stores Boolean.FALSE and
	 * both getters then return false.
	 */
	public void setAddEmptyItem(boolean addEmptyItem) {
		this.addEmptyItem = addEmptyItem;
	}

	/**
	 * Unlike most getters here, no binding is consulted, so an unset label is returned as null.
	 */
	public String getEmptyItemLabel() {
		return emptyItemLabel;
	}

	public void setEmptyItemLabel(String emptyItemLabel) {
		this.emptyItemLabel = emptyItemLabel;

	}

	/**
	 * The local value wins over the "toText" binding; with neither set the result is null, not
	 * false.
	 */
	@Override
	public Boolean getToText() {
		if (toText != null) {
			return toText;
		}
				
		// getValueExpression gives null when no binding of this name was registered, and that is
		// what separates the binding step from the null default.
		ValueExpression _ve = getValueExpression("toText");
		if (_ve != null) {
			// The expression is evaluated on every call, not cached; a null result is passed on as
			// null, and a non-Boolean result throws ClassCastException.
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	@Override
	public void setToText(Boolean toText) {
		this.toText = toText;
	}

	/**
	 * Same lookup order as getToText with a null default, so callers that unbox the result to
	 * boolean must check for null first.
	 */
	public Boolean getShowHintInField() {
		if (showHintInField != null) {
			return showHintInField;
		}
		
		ValueExpression ve = getValueExpression("showHintInField");
		if (ve != null) {
			return ((Boolean) ve.getValue(getFacesContext().getELContext()));
		}
		return null;

	}

	public void setShowHintInField(Boolean showHintInField) {
		this.showHintInField = showHintInField;
	}

	/**
	 * The local value wins over the "defaultValue" binding; a bound value must already be a String
	 * or the cast fails.
	 */
	@Override
	public String getDefaultValue() {
		if (defaultValue != null) {
			return defaultValue;
		}
		ValueExpression ve = getValueExpression("defaultValue");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * With no local value and no binding this returns "select", so an unset render type acts as a
	 * plain select.
	 */
	public String getRenderType() {
		if (renderType != null) {
			return this.renderType;
		}		
		ValueExpression ve = getValueExpression("renderType");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		// For example, with no field and no binding, getEditorType receives "select" here and
		// returns "SelectItem".
		return RENDER_TYPE_SELECT;
	}

	public void setRenderType(String renderType) {
		this.renderType = renderType;
	}

	/**
	 * Prefix and suffix follow the same lookup order, and each defaults to null on its own, so one
	 * can be set without the other.
	 */
	public String getImageURLPrefix() {
		if (imageURLPrefix != null) {
			return this.imageURLPrefix;
		}		
		ValueExpression ve = getValueExpression("imageURLPrefix");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setImageURLPrefix(String imageURLPrefix) {
		this.imageURLPrefix = imageURLPrefix;
	}

	public String getImageURLSuffix() {

		if (imageURLSuffix != null) {
			return this.imageURLSuffix;
		}
		
		ValueExpression ve = getValueExpression("imageURLSuffix");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setImageURLSuffix(String imageURLSuffix) {
		this.imageURLSuffix = imageURLSuffix;
	}

	public String getPickListWidth() {
		if (pickListWidth != null) {
			return this.pickListWidth;
		}
		
		ValueExpression ve = getValueExpression("pickListWidth");
		if (ve != null) {
			// Width and height stay as text and are not parsed here, so whatever unit the
			// attribute or binding holds is passed on unchanged.
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setPickListWidth(String pickListWidth) {
		this.pickListWidth = pickListWidth;
	}

	public String getPickListHeight() {
		if (pickListHeight != null) {
			return this.pickListHeight;
		}
		
		ValueExpression ve = getValueExpression("pickListHeight");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setPickListHeight(String pickListHeight) {
		this.pickListHeight = pickListHeight;
	}

	public Boolean getShowFilterEditor() {
		if (showFilterEditor != null) {
			return this.showFilterEditor;
		}
		
		// showFilterEditor, showFirstItem and showIcon all default to null rather than false, so a
		// caller can tell an unset flag from one that is switched off.
		ValueExpression ve = getValueExpression("showFilterEditor");
		if (ve != null) {
			return (Boolean) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setShowFilterEditor(Boolean showFilterEditor) {
		this.showFilterEditor = showFilterEditor;
	}

	public String getPickListProperties() {
		if (pickListProperties != null) {
			return this.pickListProperties;
		}
		
		ValueExpression ve = getValueExpression("pickListProperties");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setPickListProperties(String pickListProperties) {
		this.pickListProperties = pickListProperties;
	}

	/**
	 * The local value is used first, then the "relationId" binding; null or empty results are
	 * returned without a row suffix.
	 */
	public String getRelationId() {
		String idstr = null;
		if (relationId != null) {
			idstr = this.relationId;
		}
		if(idstr == null) {
			ValueExpression ve = getValueExpression("relationId");
			if (ve != null) {
				idstr = (String) ve.getValue(getFacesContext().getELContext());
			}
		}
		// Inside an iterated row, the relation id gets the current row index appended
		if(!FacesUtils.isEmpty(idstr)&& getFacesContext() != null) {
			// The lookups below go to the request attribute map of the current request.
			Map requestMap = getFacesContext().getExternalContext().getRequestMap();
			// A two-step lookup: this key names another request attribute, and that attribute
			// holds the current row index.
			String rowIndexVar = (String) requestMap.get("matrix_rowIndexvar");
			// If either lookup is null, the plain id is returned, so outside a row the id is
			// unchanged.
			if(rowIndexVar != null) {
				Object rowIndexValue = requestMap.get(rowIndexVar);
				if(rowIndexValue != null) {
					// For example, relationId "city", with "matrix_rowIndexvar" mapped to "idx"
					// and "idx" mapped to 3, gives "city_3"; any non-null index object is appended
					// through its string form.
					return (new StringBuilder(idstr)).append("_").append(rowIndexValue).toString();
				}
			}
		}
		
		return idstr;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getConverterId() {
		if (converterId != null) {
			return this.converterId;
		}
		// Only the converter id text is returned; nothing here looks up or applies a converter.
		ValueExpression ve= getValueExpression("converterId");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setConverterId(String value) {
		this.converterId=value;
	}

	
	public String getRelationProperty() {
		// Unlike getRelationId, this getter adds no row suffix, so the relation property reads the
		// same in every row.
		if (relationProperty != null) {
			return this.relationProperty;
		}

		ValueExpression ve = getValueExpression("relationProperty");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setRelationProperty(String relationProperty) {
		this.relationProperty = relationProperty;
	}
	
	public String getExtentionAttribute() {
		if (extentionAttribute != null) {
			return this.extentionAttribute;
		}
		
		ValueExpression ve = getValueExpression("extentionAttribute");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	@Override
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	public Boolean getShowFirstItem() {
		if (showFirstItem != null) {
			return this.showFirstItem;
		}
		
		ValueExpression ve=getValueExpression("showFirstItem");
		if(ve!=null) {
			return (Boolean)ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setShowFirstItem(Boolean showFirstItem) {
		this.showFirstItem = showFirstItem;
	}

	public String getOptionDataSource() {
		if (optionDataSource != null) {
			return this.optionDataSource;
		}
	
		ValueExpression ve=getValueExpression("optionDataSource");
		if(ve!=null) {
			return (String)ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setOptionDataSource(String optionDataSource) {
		this.optionDataSource = optionDataSource;
	}

	/**
	 * pickListFields, displayField, valueField and filterFields are returned as stored text; no
	 * splitting or checking of the field names happens here.
	 */
	public String getPickListFields() {
		if (pickListFields != null) {
			return this.pickListFields;
		}
		
		ValueExpression ve=getValueExpression("pickListFields");
		if(ve!=null) {
			return (String)ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setPickListFields(String pickListFields) {
		this.pickListFields = pickListFields;
	}

	public String getDisplayField() {
		if (displayField != null) {
			return this.displayField;
		}
		
		ValueExpression ve=getValueExpression("displayField");
		if(ve!=null) {
			return (String)ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setDisplayField(String displayField) {
		this.displayField = displayField;
	}

	public String getValueField() {
		if (valueField != null) {
			return this.valueField;
		}
		
		ValueExpression ve = getValueExpression("valueField");
		
		if(ve != null) {
			return (String)ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	public String getFilterFields() {
		if (filterFields != null) {
			return this.filterFields;
		}
		
		ValueExpression ve = getValueExpression("filterFields");
		if(ve != null) {
			return (String)ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setFilterFields(String filterFields) {
		this.filterFields = filterFields;
	}

	public Boolean getShowIcon() {
			if (showIcon != null) {
				return this.showIcon;
			}
		
			ValueExpression ve = getValueExpression("showIcon");
			if(ve != null) {
				return (Boolean) ve.getValue(getFacesContext().getELContext());
			}
			
			return null;
		
	}

	public void setShowIcon(Boolean showIcon) {
		this.showIcon = showIcon;
	}

	public String getValueIcons() {
		if (valueIcons != null) {
			return this.valueIcons;
		}
		
		ValueExpression ve = getValueExpression("valueIcons");
		if(ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setValueIcons(String valueIcons) {
		this.valueIcons = valueIcons;
	}

	public String getPrompt() {
		if (prompt != null) {
			return this.prompt;
		}
		
		ValueExpression ve = getValueExpression("prompt");
		if(ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getPromptStyleClass() {
		if (promptStyleClass != null) {
			return promptStyleClass;
		}
		
		ValueExpression ve = getValueExpression("promptStyleClass");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setPromptStyleClass(String promptStyleClass) {
		this.promptStyleClass = promptStyleClass;
	}

	public String getHint() {
		if (hint != null) {
			return hint;
		}
		
		ValueExpression ve = getValueExpression("hint");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHintStyleClass() {
		if (hintStyleClass != null) {
			return hintStyleClass;
		}
		
		ValueExpression ve = getValueExpression("hintStyleClass");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setHintStyleClass(String hintStyleClass) {
		this.hintStyleClass = hintStyleClass;
	}
	/**
	 * A binding must evaluate to an Integer, or the cast throws ClassCastException.
	 */
	public Integer getDigit() {
		if (digit != null) {
			return digit;
		}
		
		ValueExpression ve = getValueExpression("digit");
		if (ve != null) {
			return (Integer) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setDigit(Integer digit) {
		this.digit = digit;
	}

	/**
	 * With no field and no binding the result is null, so unboxing it to int without a check
	 * throws NullPointerException.
	 */
	public Integer getLevelDigit() {
		if (levelDigit != null) {
			return levelDigit;
		}
		
		ValueExpression ve = getValueExpression("levelDigit");
		if (ve != null) {
			return (Integer) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setLevelDigit(Integer levelDigit) {
		this.levelDigit = levelDigit;
	}

	public String getRelationType() {
		if (relationType != null) {
			return relationType;
		}
		
		ValueExpression ve = getValueExpression("relationType");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getPlaceHolder() {
		if (placeHolder != null) {
			return placeHolder;
		}
		
		ValueExpression ve = getValueExpression("placeHolder");
		if (ve != null) {
			return (String) ve.getValue(getFacesContext().getELContext());
		}

		return null;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	/**
	 * This uses getRenderType(), so a value set through a binding or the "select" default is seen
	 * here. Matching ignores case.
	 */
	public String getEditorType(){
		// For example, "Select" gives "SelectItem", while "comboBox", any other text, or a binding
		// that evaluates to null gives "ComboBoxItem", because equalsIgnoreCase(null) is false.
		if(RENDER_TYPE_SELECT.equalsIgnoreCase(getRenderType()) ){
			return EDITOR_TYPE_SELECT;
		}
		return EDITOR_TYPE_COMBOBOX;
	}

	public String getRelationCondition() {
		return relationCondition;
	}
	public void setRelationCondition(String value) {
		relationCondition = value;
	}

	public String getFirstValue() {
		return firstValue;
	}

	public void setFirstValue(String firstValue) {
		this.firstValue = firstValue;
	}

	/**
	 * The required check runs before the validators; once it fails, isValid() is false and the
	 * validators are skipped.
	 */
	protected void validateValue(MFacesContext context, Object value) {
		// If our value is valid and we are required, then we require a
		// non-null, non-empty value
		if (isValid() && isRequired() && FacesUtils.isEmpty(value)) {
			// We are required, and the value is not valid
			String requiredMessageStr = getRequiredMessage();
			// Assigned in both branches below, so it is non-null by the time it is added to the
			// context.
			MFacesMessage message = null;
			if (requiredMessageStr != null) // Use custom required message if in ctx

			{
				// The custom text serves as both summary and detail of an error-severity message.
				message = new MFacesMessage(
						MFacesMessage.SEVERITY_ERROR,
						requiredMessageStr,
						requiredMessageStr);
			} else {
				// With no custom message, the standard UIInput required message is used, with the
				// component label as its argument.
				message = FacesUtils.getMessage(
						context,
						"javax.faces.component.UIInput.REQUIRED",
						new Object[] { FacesUtils.getLabel(context, this) });
			}
			// Keyed by this component's client id, so the message belongs to this field rather
			// than being added as a global message.
			context.addMessage(getClientId(context), message);
			setValid(false);
		}

		// If our value is valid and not empty, run it through every
		// registered validator
		if (isValid() && !FacesUtils.isEmpty(value) && getValidators() != null) {
			// Validators run in array order; because this block also requires a non-empty value,
			// an empty value on a field that is not required is accepted without running any
			// validator.
			Iterator validators = Arrays.asList(getValidators()).iterator();
			while (validators.hasNext()) {
				MValidator validator = (MValidator) validators.next();
				// Every validator runs even after an earlier one fails, so several messages can be
				// added for one value.
				try {
					// Only MValidatorException is caught; any other exception thrown by a
					// validator leaves this method and is not turned into a message.
					validator.validate(context, this, value);
				} catch (MValidatorException ve) {
					// Validation Error
					setValid(false);
					// Use the custom validator message
					String validatorMessageString = getValidatorMessage();
					MFacesMessage message = null;
					// A custom validator message replaces each failing validator's own text, so
					// two failing validators add the same text twice under this client id.
					if (validatorMessageString != null) {
						message = new MFacesMessage(
								MFacesMessage.SEVERITY_ERROR,
								validatorMessageString,
								validatorMessageString);
						message.setSeverity(MFacesMessage.SEVERITY_ERROR);
					} else {
						// If the exception has no message, none is added, but the component still
						// becomes invalid.
						message = ve.getFacesMessage();
					}
					if (message != null) {
						context.addMessage(getClientId(context), message);
					}
				}
			}
		}
	}
	
}
