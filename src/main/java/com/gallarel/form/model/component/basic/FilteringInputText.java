/*
 * Models a filtering text input as a bean of configuration values. String fields tagged with
 * MatrixUIAttribute hold attributes such as icon, limits, pattern, button and data source
 * settings, and several untagged Boolean flags sit beside them. Most flag getters turn an unset
 * (null) flag into false, so a fresh instance still gives a definite answer; getShowUnderline is
 * the exception and can return null. The constructor fixes the renderer type, and getTagName picks
 * the tag from CommonUtil.isMatrixFormType(), so one object serves both form types.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractInputText;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

public class FilteringInputText extends AbstractInputText {
    public final static String EDITOR_TYPE = "FilterTextItem";
    /**
     * Kept apart from isSecretStr below: getIsSecret reads only this Boolean, so setting the
     * string form does not change getIsSecret.
     */
    private Boolean isSecret;
    @MatrixUIAttribute(attrName = "isSecret", elType = "Value")
    private String isSecretStr;
    private Boolean showUnderline;
    @MatrixUIAttribute(attrName = "showUnderline", elType = "Value")
    private String showUnderlineStr;


    public FilteringInputText() {
        // The renderer type string differs from the component family returned by getFamily, so the
        // two values are set independently.
        setRendererType("matrix.faces.FilterInputText");
    }

    @Override
    public String getFamily() {
        return "matrix.faces.FilterInput";
    }

    @Override
    public String getTagName() {
        this.getDoubleRangeValidator();
        // The tag name follows the global form type: filterInput when
        // CommonUtil.isMatrixFormType() is true, otherwise FilterInputText.
        if (CommonUtil.isMatrixFormType()) {
            return "filterInput";
        } else {
            return "FilterInputText";
        }
    }

    public Boolean getIsSecret() {
        // Null means the flag was never set, so a new instance reports false rather than null.
        if(isSecret!=null) {
            return isSecret;
        }
        return false;
    }

    public String getIsSecretStr() {
        return isSecretStr;
    }

    public void setIsSecretStr(String value) {
        isSecretStr = value;
    }
    public void setIsSecret(Boolean value) {
        isSecret = value;
    }

    public Boolean getShowUnderline() {
        // Unlike the other flag getters, this one has no default, so callers must handle null when
        // the flag was never set.
        return showUnderline;
    }

    public void setShowUnderline(Boolean showUnderline) {
        this.showUnderline = showUnderline;
    }

    public String getShowUnderlineStr() {
        return showUnderlineStr;
    }

    public void setShowUnderlineStr(String value) {
        showUnderlineStr = value;
    }

    @MatrixUIAttribute(elType = "Value")
    private Boolean isBigDecimal=false;
    @MatrixUIAttribute
    private String type;
    @MatrixUIAttribute
    private String icon;
    @MatrixUIAttribute
    private String position;
    @MatrixUIAttribute
    private String addon;
    /**
     * The bounds and the step are held as raw strings, and no parsing happens in this class, so
     * non-numeric text passes through unchanged.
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
    
    
    @MatrixUIAttribute
    private String btnclick;
    @MatrixUIAttribute
    private String btnText;
    @MatrixUIAttribute
    private String getDataMethod;

    /**
     * showHeader, showBtn and allowNoKeyword carry no MatrixUIAttribute tag and are exposed only
     * through getters that default to false.
     */
    private Boolean showHeader;

    @MatrixUIAttribute
    private String dataSourceId;
    @MatrixUIAttribute
    private String idField;
    @MatrixUIAttribute
    private String keyField;

    private Boolean showBtn;
    
    private Boolean allowNoKeyword;
    
    @MatrixUIAttribute
    private String inputWarnColor;

    
    public boolean getIsBigDecimal() {
        // Delegates so that both accessor names give the same answer.
        return isBigDecimal();
    }

    public boolean isBigDecimal() {
        if(isBigDecimal!=null) {
            return isBigDecimal;
        }
        return false;
    }

    /**
     * The primitive parameter is autoboxed, so this setter never stores null.
     */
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
        return btnclick;
    }

    public void setBtnclick(String btnclick) {
        this.btnclick = btnclick;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getGetDataMethod() {
        return getDataMethod;
    }

    public void setGetDataMethod(String value) {
        getDataMethod = value;
    }
    
    public void setShowHeader(Boolean value) {
        showHeader = value;
    }
    
    public Boolean getShowHeader() {
        // Returns false when the field is null, for example after setShowHeader(null), in the same
        // way as getShowBtn and getAllowNoKeyword.
        if(showHeader!=null) {
            return showHeader;
        }
        return false;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String value) {
        dataSourceId = value;
    }

    public String getIdField() {
        return idField;
    }

    public void setIdField(String value) {
        idField = value;
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String value) {
        keyField = value;
    }

    public void setShowBtn(Boolean value) {
        showBtn = value;
    }
    
    public Boolean getShowBtn() {
        if(showBtn!=null) {
            return showBtn;
        }
        return false;
    }
    
    
    public void setAllowNoKeyword(Boolean value) {
        allowNoKeyword = value;
    }
    
    public Boolean getAllowNoKeyword() {
        if(allowNoKeyword!=null) {
            return allowNoKeyword;
        }
        return false;
    }
    
    public String getInputWarnColor() {
        return inputWarnColor;
    }

    public void setInputWarnColor(String value) {
        inputWarnColor = value;
    }
    
}
