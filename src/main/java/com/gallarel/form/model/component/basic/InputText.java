/*
 * Describes a single-line text input component with many optional settings. The constructor fixes
 * the renderer type, getFamily and getTagName give fixed identifiers, and private fields marked
 * with @MatrixUIAttribute hold configuration exposed through bean getters and setters. Two flags,
 * isSecret and showUnderline, exist twice: as a Boolean field without the annotation and as a
 * String field whose annotation carries the Boolean's name as attrName, with elType Value. Most
 * Boolean getters turn null into false, so callers get a plain default; getShowUnderline is the
 * exception. The fields from getDataMethod onward follow the same pattern, and getDataMethod is
 * preset to url.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractInputText;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

public class InputText extends AbstractInputText {
    /**
     * A constant; InputRangeSlider declares the same TextItem value.
     */
    public static final String EDITOR_TYPE = "TextItem";

    public InputText() {
        setRendererType("matrix.faces.InputText");
    }

    @Override
    public String getFamily() {
        return "matrix.faces.SmartClientInput";
    }

    @Override
    public String getTagName() {
        // As in the slider, getDoubleRangeValidator runs before the branch and its result is
        // discarded. The tag is input when isMatrixFormType() is true, otherwise InputText.
        getDoubleRangeValidator();
        if (CommonUtil.isMatrixFormType()) {
            return "input";
        } else {
            return "InputText";
        }
    }

    /**
     * This field is not annotated; only isSecretStr carries the isSecret attribute name. Nothing
     * in this class converts between the two fields.
     */
    private Boolean isSecret;

    @MatrixUIAttribute(attrName = "isSecret", elType = "Value")
    private String isSecretStr;

    /**
     * Same pairing as isSecret: the Boolean is plain, and showUnderlineStr carries the annotation.
     */
    private Boolean showUnderline;

    @MatrixUIAttribute(attrName = "showUnderline", elType = "Value")
    private String showUnderlineStr;

    public Boolean getIsSecret() {
        // Returns false when isSecret was never set or was set to null.
        if (isSecret != null)
            return isSecret;
        return false;
    }

    public String getIsSecretStr() {
        return isSecretStr;
    }

    public void setIsSecretStr(String value) {
        this.isSecretStr = value;
    }

    public void setIsSecret(Boolean value) {
        this.isSecret = value;
    }

    public Boolean getShowUnderline() {
        // Returns the raw field, so an unset showUnderline yields null here, unlike getIsSecret.
        return showUnderline;
    }

    public void setShowUnderline(Boolean showUnderline) {
        this.showUnderline = showUnderline;
    }

    public String getShowUnderlineStr() {
        return showUnderlineStr;
    }

    public void setShowUnderlineStr(String value) {
        this.showUnderlineStr = value;
    }

    /**
     * Starts at false, and the setter takes a primitive boolean, so through this class the field
     * stays non-null. isBigDecimal() still guards against null.
     */
    @MatrixUIAttribute(elType = "Value")
    private Boolean isBigDecimal = false;

    @MatrixUIAttribute
    private String type;

    @MatrixUIAttribute
    private String icon;

    @MatrixUIAttribute
    private String position;

    @MatrixUIAttribute
    private String addon;

    /**
     * max, min and step are kept as strings, with no parsing or range check here.
     */
    @MatrixUIAttribute
    private String max;

    @MatrixUIAttribute
    private String min;

    @MatrixUIAttribute
    private String step;

    @MatrixUIAttribute
    private String pattern;

    @MatrixUIAttribute
    private String help;

    @MatrixUIAttribute
    private String iconclick;

    @MatrixUIAttribute
    private String seqDefId;

    /* 按钮点击事件 */
    @MatrixUIAttribute
    private String btnclick;

    /**
     * btnText and btnclick are stored as given. The class does not require one to be set when the
     * other is.
     */
    @MatrixUIAttribute
    private String btnText;

    /**
     * Bean-style alias that delegates to isBigDecimal(), so both accessor names give the same
     * value.
     */
    public boolean getIsBigDecimal() {
        return isBigDecimal();
    }

    public boolean isBigDecimal() {
        if (isBigDecimal != null)
            return isBigDecimal;
        return false;
    }

    public void setIsBigDecimal(boolean isBigDecimal) {
        this.isBigDecimal = isBigDecimal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAddon() {
        return addon;
    }

    public void setAddon(String addon) {
        this.addon = addon;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getIconclick() {
        return iconclick;
    }

    public void setIconclick(String iconclick) {
        this.iconclick = iconclick;
    }

    public String getSeqDefId() {
        return seqDefId;
    }

    public void setSeqDefId(String seqDefId) {
        this.seqDefId = seqDefId;
    }

    public String getBtnclick() {
        return this.btnclick;
    }

    public void setBtnclick(String btnclick) {
        this.btnclick = btnclick;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String value) {
        this.btnText = value;
    }

    /**
     * Preset to url, so getGetDataMethod returns url until a setter replaces it, and setting null
     * makes it return null. Because the field name begins with get, its accessors have the doubled
     * names getGetDataMethod and setGetDataMethod.
     */
    @MatrixUIAttribute
    private String getDataMethod = "url";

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
    private String getDataUrl;

    @MatrixUIAttribute
    private String processData;

    @MatrixUIAttribute
    private Boolean isCrossDomain;

    /* 列表选中选项后钩子方法，可用于完成表单间数据流动的自定义操作 */
    @MatrixUIAttribute
    private String onSetSelectValue;

    /*
     * 有效字段，点击控件小灰旗弹出下拉值列表框时，只显示该配置项列出的字段，如:"1,2" 按照配置的顺序显示，不显示未列出的字段
     */
    @MatrixUIAttribute
    private String effectiveFields;

    /* 绑定字段别名：如绑定字段名：FR_NAME 别名：团队名称(带*号必输不可省略，并能自成体系) */
    @MatrixUIAttribute
    private String fieldAlias;

    public String getGetDataMethod() {
        return getDataMethod;
    }

    public void setGetDataMethod(String value) {
        this.getDataMethod = value;
    }

    public void setShowHeader(Boolean value) {
        this.showHeader = value;
    }

    public Boolean getShowHeader() {
        // A null or unset showHeader reads as false. getShowBtn, getIsFilterInput,
        // getAllowNoKeyword and getIsCrossDomain follow the same rule.
        if (this.showHeader != null) {
            return showHeader;
        }
        return false;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String value) {
        this.dataSourceId = value;
    }

    public String getIdField() {
        return idField;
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
            return showBtn;
        }
        return false;
    }

    public void setIsFilterInput(Boolean value) {
        this.isFilterInput = value;
    }

    public Boolean getIsFilterInput() {
        if (this.isFilterInput != null) {
            return isFilterInput;
        }
        return false;
    }

    public void setAllowNoKeyword(Boolean value) {
        this.allowNoKeyword = value;
    }

    public Boolean getAllowNoKeyword() {
        if (this.allowNoKeyword != null) {
            return allowNoKeyword;
        }
        return false;
    }

    public String getInputWarnColor() {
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

    public String getGetDataUrl() {
        return getDataUrl;
    }

    public void setGetDataUrl(String getDataUrl) {
        this.getDataUrl = getDataUrl;
    }

    public String getProcessData() {
        return processData;
    }

    public void setProcessData(String processData) {
        this.processData = processData;
    }

    public Boolean getIsCrossDomain() {
        if (isCrossDomain != null) {
            return isCrossDomain;
        }
        return false;
    }

    public void setIsCrossDomain(Boolean crossDomain) {
        isCrossDomain = crossDomain;
    }

    public String getOnSetSelectValue() {
        return onSetSelectValue;
    }

    public void setOnSetSelectValue(String onSetSelectValue) {
        this.onSetSelectValue = onSetSelectValue;
    }

    public String getEffectiveFields() {
        return effectiveFields;
    }

    public void setEffectiveFields(String effectiveFields) {
        this.effectiveFields = effectiveFields;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
