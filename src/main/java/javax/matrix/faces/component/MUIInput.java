/*
 * Carries an input component's value through the request passes: the raw submitted value, the
 * converted local value, and the valid and localValueSet flags that link the passes.
 * processValidators calls validate, which converts the submitted value, checks "required", runs
 * every validator on non-empty values and, on success, turns the result into the local value and
 * clears the submitted one. processUpdates then calls updateModel, which writes that local value
 * into the bound "value" expression and clears it. Each failure adds a message under the client
 * id, marks the component invalid and asks the context to render the response. Most remaining
 * members are markup attributes whose getters pass their field and attribute name to stringValue
 * or booleanValue.
 */
package javax.matrix.faces.component;

import java.util.ArrayList;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverterException;
import javax.matrix.faces.render.MRenderer;
import javax.matrix.faces.validator.MValidator;
import javax.matrix.faces.validator.MValidatorException;

import com.gallarel.form.faces.util.MessageFactory2;
import com.gallarel.form.model.validator.DoubleRangeValidator;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * A component whose value the user edits. Decoding stores the submitted value; validation
 * converts it, checks "required" and runs the validators; the update pass writes the local value
 * into the "value" expression.
 */
public class MUIInput extends MUIOutput implements MEditableValueHolder {
    public static final String COMPONENT_TYPE = "javax.faces.Input";
    public static final String COMPONENT_FAMILY = "javax.faces.Input";
    public static final String REQUIRED_MESSAGE_ID = "javax.faces.component.UIInput.REQUIRED";

    /**
     * Raw decoded value; null tells validate there is nothing to process, and validate sets it
     * back to null after a valid result.
     */
    private Object submittedValue;
    /**
     * Starts true; conversion, required, validator and model-update failures set it false, and in
     * this class only setValid or restoreState sets it back.
     */
    private boolean valid = true;
    /**
     * Set by setValue; updateModel writes to the model only while it is true and clears it after a
     * successful write.
     */
    private boolean localValueSet;
    /**
     * A Boolean so null can mean "not set", leaving isRequired to look up the "required" attribute
     * with default false.
     */
    @MatrixUIAttribute
    private Boolean required;
    @MatrixUIAttribute
    private Boolean readonly;
    @MatrixUIAttribute
    private Boolean disabled;
    @MatrixUIAttribute
    private Boolean toText;
    @MatrixUIAttribute
    private String toTextStr;
    @MatrixUIAttribute
    private String defaultValue;
    @MatrixUIAttribute
    private String isDefaultValueStr;
    @MatrixUIAttribute
    private String style;
    @MatrixUIAttribute
    private String styleClass;
    @MatrixUIAttribute
    private String onblur;
    @MatrixUIAttribute
    private String onchange;
    @MatrixUIAttribute
    private String onclick;
    @MatrixUIAttribute
    private String ondblclick;
    @MatrixUIAttribute
    private String onfocus;
    @MatrixUIAttribute
    private String onkeypress;
    @MatrixUIAttribute
    private String onselect;
    /**
     * Validators run in list order; setValidatorList stores the given list itself, or a new empty
     * list for null.
     */
    private List<MValidator> validatorList = new ArrayList<MValidator>();

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public Object getSubmittedValue() {
        return submittedValue;
    }

    public void setSubmittedValue(Object submittedValue) {
        this.submittedValue = submittedValue;
    }

    public void setValue(Object value) {
        super.setValue(value);
        // updateModel clears the local value through super.setValue(null) so this flag is not
        // raised again.
        localValueSet = true;
    }

    public boolean isLocalValueSet() {
        return localValueSet;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isRequired() {
        return booleanValue(required, "required", false);
    }

    public Boolean getRequired() {
        // Boxes the resolved value, so it is never null even when the field is.
        return Boolean.valueOf(isRequired());
    }

    public void setRequired(boolean required) {
        this.required = Boolean.valueOf(required);
    }

    public boolean isReadonly() {
        return booleanValue(readonly, "readonly", false);
    }

    public void setReadonly(boolean readonly) {
        this.readonly = Boolean.valueOf(readonly);
    }

    public Boolean isDisabled() {
        // Unlike isReadonly this returns a Boolean; it is built from the same field-or-attribute
        // lookup with default false.
        return Boolean.valueOf(booleanValue(disabled, "disabled", false));
    }

    public Boolean getDisabled() {
        return isDisabled();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = Boolean.valueOf(disabled);
    }

    public Boolean getToText() {
        return Boolean.valueOf(booleanValue(toText, "toText", false));
    }

    public void setToText(Boolean toText) {
        this.toText = toText;
    }

    public String getToTextStr() {
        return stringValue(toTextStr, "toTextStr");
    }

    public void setToTextStr(String toTextStr) {
        this.toTextStr = toTextStr;
    }

    public String getDefaultValue() {
        return stringValue(defaultValue, "defaultValue");
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getIsDefaultValueStr() {
        return stringValue(isDefaultValueStr, "isDefaultValueStr");
    }

    public void setIsDefaultValueStr(String isDefaultValueStr) {
        this.isDefaultValueStr = isDefaultValueStr;
    }

    /** Whether the default value applies; kept as the text "true"/"false" in isDefaultValueStr. */
    public boolean getIsDefaultValue() {
        // The comparison ignores case, so "TRUE" counts; null or any other text gives false.
        return "true".equalsIgnoreCase(getIsDefaultValueStr());
    }

    public void setIsDefaultValue(boolean isDefaultValue) {
        // Stores "true" or "false", which getIsDefaultValue reads back.
        this.isDefaultValueStr = String.valueOf(isDefaultValue);
    }

    public String getStyle() {
        return stringValue(style, "style");
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyleClass() {
        return stringValue(styleClass, "styleClass");
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getOnblur() {
        return stringValue(onblur, "onblur");
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    public String getOnchange() {
        return stringValue(onchange, "onchange");
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public String getOnclick() {
        return stringValue(onclick, "onclick");
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOndblclick() {
        return stringValue(ondblclick, "ondblclick");
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public String getOnfocus() {
        return stringValue(onfocus, "onfocus");
    }

    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
    }

    public String getOnkeypress() {
        return stringValue(onkeypress, "onkeypress");
    }

    public void setOnkeypress(String onkeypress) {
        this.onkeypress = onkeypress;
    }

    public String getOnselect() {
        return stringValue(onselect, "onselect");
    }

    public void setOnselect(String onselect) {
        this.onselect = onselect;
    }

    @SuppressWarnings("rawtypes")
    public List getValidatorList() {
        return validatorList;
    }

    @SuppressWarnings("unchecked")
    public void setValidatorList(List validatorList) {
        this.validatorList = validatorList == null ? new ArrayList<MValidator>() : validatorList;
    }

    public void addValidator(MValidator validator) {
        // A null validator is rejected at once rather than failing later inside validate.
        if (validator == null) {
            throw new NullPointerException();
        }
        validatorList.add(validator);
    }

    public MValidator[] getValidators() {
        // Returns a new array, so validate's loop does not see validators added or removed while
        // it runs.
        return validatorList.toArray(new MValidator[validatorList.size()]);
    }

    public void removeValidator(MValidator validator) {
        // Removal uses equals; a validator not in the list leaves it unchanged.
        validatorList.remove(validator);
    }

    public void processValidators(MFacesContext context) {
        // A component that is not rendered skips validation for itself and its whole subtree.
        if (!isRendered()) {
            return;
        }
        // Children are validated before this component.
        super.processValidators(context);
        try {
            validate(context);
        } catch (RuntimeException e) {
            // The response is marked for rendering before the exception is passed on to the
            // caller.
            context.renderResponse();
            throw e;
        }
        if (!isValid()) {
            context.renderResponse();
        }
    }

    public void processUpdates(MFacesContext context) {
        if (!isRendered()) {
            return;
        }
        // Children update their models before this component does.
        super.processUpdates(context);
        updateModel(context);
        if (!isValid()) {
            context.renderResponse();
        }
    }

    /** Converts the submitted value, checks it and keeps it as the local value. */
    public void validate(MFacesContext context) {
        if (context == null) {
            throw new NullPointerException();
        }
        Object submitted = getSubmittedValue();
        // Nothing was submitted, so any existing local value is left untouched.
        if (submitted == null) {
            return;
        }
        Object newValue = submitted;
        try {
            newValue = getConvertedValue(context, submitted);
        } catch (MConverterException e) {
            MFacesMessage message = e.getFacesMessage();
            // Without a message from the converter, the exception text serves as both summary and
            // detail.
            if (message == null) {
                message = new MFacesMessage(MFacesMessage.SEVERITY_ERROR, e.getMessage(), e.getMessage());
            }
            context.addMessage(getClientId(context), message);
            setValid(false);
        }
        // A conversion failure ends validation here; "required" and the validators are not
        // reached.
        if (!isValid()) {
            return;
        }
        // With required set, a converted value of "" or an empty list fails here; a
        // requiredMessage text replaces the factory message built from REQUIRED_MESSAGE_ID and the
        // label.
        if (isRequired() && isEmpty(newValue)) {
            String requiredText = getRequiredMessage();
            MFacesMessage message = requiredText != null
                    ? new MFacesMessage(MFacesMessage.SEVERITY_ERROR, requiredText, requiredText)
                    : MessageFactory2.getMessage(context, REQUIRED_MESSAGE_ID, MessageFactory2.getLabel(context, this));
            context.addMessage(getClientId(context), message);
            setValid(false);
            return;
        }
        // Empty values skip the validators. Every validator runs even after one fails, so the
        // messages add up, and a failure whose exception carries no message still marks the
        // component invalid.
        if (!isEmpty(newValue)) {
            for (MValidator validator : getValidators()) {
                try {
                    validator.validate(context, this, newValue);
                } catch (MValidatorException e) {
                    setValid(false);
                    MFacesMessage message = e.getFacesMessage();
                    if (message != null) {
                        context.addMessage(getClientId(context), message);
                    }
                }
            }
        }
        // E.g. submitted "12" converted to 12.0 becomes the local value and the submitted value
        // becomes null, so a second validate call returns early at the null check.
        if (isValid()) {
            setValue(newValue);
            setSubmittedValue(null);
        }
    }

    protected Object getConvertedValue(MFacesContext context, Object submitted) throws MConverterException {
        // A renderer decides conversion when there is one; the converter is used only without a
        // renderer and only for String input, otherwise the value passes through unchanged.
        MRenderer renderer = getRenderer(context);
        if (renderer != null) {
            return renderer.getConvertedValue(context, this, submitted);
        }
        if (getConverter() != null && submitted instanceof String) {
            return getConverter().getAsObject(context, this, (String) submitted);
        }
        return submitted;
    }

    /** Writes the local value into the "value" expression, when one is bound. */
    public void updateModel(MFacesContext context) {
        // Invalid components and components with no new local value leave the model as it is.
        if (!isValid() || !isLocalValueSet()) {
            return;
        }
        ValueExpression ve = getValueExpression("value");
        // Without a bound expression the local value and its flag stay as they are.
        if (ve == null) {
            return;
        }
        try {
            ve.setValue(context.getELContext(), getLocalValue());
            // Clears the local value through the parent setter, which keeps localValueSet from
            // turning true again before it is reset.
            super.setValue(null);
            localValueSet = false;
        } catch (RuntimeException e) {
            // A failed write keeps the local value, records the exception text as the message and
            // marks the component invalid.
            context.addMessage(getClientId(context), new MFacesMessage(MFacesMessage.SEVERITY_ERROR,
                    e.getMessage(), e.getMessage()));
            setValid(false);
        }
    }

    /**
     * Empty means null, "", a zero-length array or an empty collection; " " or the number 0 count
     * as filled.
     */
    private static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).length() == 0;
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        if (value instanceof java.util.Collection) {
            return ((java.util.Collection<?>) value).isEmpty();
        }
        return false;
    }

    public Object saveState(MFacesContext context) {
        // Order is super state, submittedValue, valid, localValueSet, required, defaultValue;
        // restoreState reads the same indexes, and the validator list and other attributes are not
        // in the array.
        return new Object[] { super.saveState(context), submittedValue, Boolean.valueOf(valid),
                Boolean.valueOf(localValueSet), required, defaultValue };
    }

    public void restoreState(MFacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // The parent restores its own state from the first slot before the fields of this class
        // are read.
        super.restoreState(context, values[0]);
        submittedValue = values[1];
        valid = ((Boolean) values[2]).booleanValue();
        localValueSet = ((Boolean) values[3]).booleanValue();
        required = (Boolean) values[4];
        defaultValue = (String) values[5];
    }

    /**
     * A field of its own, separate from ondblclick; each getter reads only its own field and
     * attribute name.
     */
    @MatrixUIAttribute
    private String ondbclick;

    public String getOndbclick() {
        return stringValue(ondbclick, "ondbclick");
    }

    public void setOndbclick(String ondbclick) {
        this.ondbclick = ondbclick;
    }

    @MatrixUIAttribute
    private String onkeydown;

    public String getOnkeydown() {
        return stringValue(onkeydown, "onkeydown");
    }

    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    @MatrixUIAttribute
    private String onkeyup;

    public String getOnkeyup() {
        return stringValue(onkeyup, "onkeyup");
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }

    @MatrixUIAttribute
    private String onmousedown;

    public String getOnmousedown() {
        return stringValue(onmousedown, "onmousedown");
    }

    public void setOnmousedown(String onmousedown) {
        this.onmousedown = onmousedown;
    }

    @MatrixUIAttribute
    private String onmousemove;

    public String getOnmousemove() {
        return stringValue(onmousemove, "onmousemove");
    }

    public void setOnmousemove(String onmousemove) {
        this.onmousemove = onmousemove;
    }

    @MatrixUIAttribute
    private String onmouseout;

    public String getOnmouseout() {
        return stringValue(onmouseout, "onmouseout");
    }

    public void setOnmouseout(String onmouseout) {
        this.onmouseout = onmouseout;
    }

    @MatrixUIAttribute
    private String onmouseover;

    public String getOnmouseover() {
        return stringValue(onmouseover, "onmouseover");
    }

    public void setOnmouseover(String onmouseover) {
        this.onmouseover = onmouseover;
    }

    @MatrixUIAttribute
    private String onmouseup;

    public String getOnmouseup() {
        return stringValue(onmouseup, "onmouseup");
    }

    public void setOnmouseup(String onmouseup) {
        this.onmouseup = onmouseup;
    }

    /**
     * Kept as text apart from the Boolean readonly field; nothing in this class links the two.
     */
    @MatrixUIAttribute
    private String readonlyStr;

    public String getReadonlyStr() {
        return stringValue(readonlyStr, "readonlyStr");
    }

    public void setReadonlyStr(String readonlyStr) {
        this.readonlyStr = readonlyStr;
    }

    @MatrixUIAttribute
    private String title;

    public String getTitle() {
        return stringValue(title, "title");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @MatrixUIAttribute
    private String label;

    public String getLabel() {
        return stringValue(label, "label");
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * When its getter returns text, validate uses it for the "required" failure in place of the
     * factory message.
     */
    @MatrixUIAttribute
    private String requiredMessage;

    public String getRequiredMessage() {
        return stringValue(requiredMessage, "requiredMessage");
    }

    public void setRequiredMessage(String requiredMessage) {
        this.requiredMessage = requiredMessage;
    }

    @MatrixUIAttribute
    private String validatorMessage;

    public String getValidatorMessage() {
        return stringValue(validatorMessage, "validatorMessage");
    }

    public void setValidatorMessage(String validatorMessage) {
        this.validatorMessage = validatorMessage;
    }

    /** The double range validator among the validators, or null. */
    public DoubleRangeValidator getDoubleRangeValidator() {
        // Returns the first match in list order, even when several are present.
        for (MValidator validator : validatorList) {
            if (validator instanceof DoubleRangeValidator) {
                return (DoubleRangeValidator) validator;
            }
        }
        return null;
    }
}
