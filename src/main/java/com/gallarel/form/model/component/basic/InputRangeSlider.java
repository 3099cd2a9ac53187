/*
 * Describes a range-slider input component. The constructor fixes its renderer type, getFamily and
 * getTagName report fixed identifiers, and the remaining members hold slider settings marked with
 * @MatrixUIAttribute. Most settings are strings passed through unchanged. The three Boolean
 * settings substitute a default when unset, so their getters never return null. The tag name
 * depends on CommonUtil.isMatrixFormType(), so the same component answers with two different
 * names.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractInputText;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

public class InputRangeSlider extends AbstractInputText {

    public InputRangeSlider() {
        // Set in the constructor, so every instance has this renderer type before any attribute
        // setter runs.
        setRendererType("matrix.faces.InputRangeSlider");
    }

    /**
     * Holds the same TextItem value as InputText; this class declares no separate editor type.
     */
    public static final String EDITOR_TYPE = "TextItem";

    @Override
    public String getFamily() {
        return "matrix.faces.SmartClientInput";
    }

    @Override
    public String getTagName() {
        // The inherited getDoubleRangeValidator call runs on every lookup, before the branch. Its
        // return value is not kept, so the tag name never depends on it.
        getDoubleRangeValidator();
        // For example, when isMatrixFormType() is true the tag is rangeSlider; otherwise it is
        // InputRangeSlider.
        if (CommonUtil.isMatrixFormType()) {
            return "rangeSlider";
        } else {
            return "InputRangeSlider";
        }
    }

    /**
     * max, min and step are held as strings, so this class does no numeric parsing and does not
     * check the order of min and max.
     */
    @MatrixUIAttribute
    private String max;

    @MatrixUIAttribute
    private String min;

    @MatrixUIAttribute
    private String step;

    /**
     * onStart, onChange, onFinish and onUpdate are stored as raw strings and only handed back by
     * their getters.
     */
    @MatrixUIAttribute
    private String onStart;

    @MatrixUIAttribute
    private String onChange;

    @MatrixUIAttribute
    private String onFinish;

    @MatrixUIAttribute
    private String onUpdate;

    @MatrixUIAttribute
    private String prefix;

    @MatrixUIAttribute
    private String postfix;

    @MatrixUIAttribute
    private Boolean grid;

    @MatrixUIAttribute
    private Boolean prettifyEnable;

    @MatrixUIAttribute
    private String prettify;

    @MatrixUIAttribute
    private Boolean hideMinMax;

    @MatrixUIAttribute
    private String minPrettify;

    @MatrixUIAttribute
    private String maxPrettify;

    @MatrixUIAttribute
    private String gridValues;

    @MatrixUIAttribute
    private String displaytype;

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

    public String getOnStart() {
        return onStart;
    }

    public void setOnStart(String value) {
        this.onStart = value;
    }

    public String getOnChange() {
        return onChange;
    }

    public void setOnChange(String value) {
        this.onChange = value;
    }

    public String getOnFinish() {
        return onFinish;
    }

    public void setOnFinish(String value) {
        this.onFinish = value;
    }

    public String getOnUpdate() {
        return onUpdate;
    }

    public void setOnUpdate(String value) {
        this.onUpdate = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        this.prefix = value;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String value) {
        this.postfix = value;
    }

    public void setGrid(Boolean value) {
        this.grid = value;
    }

    public Boolean getGrid() {
        // An unset grid reads as true, and setGrid(null) restores that default, so only an
        // explicit false yields false.
        if (this.grid != null) {
            return grid;
        } else {
            return true;
        }
    }

    public void setPrettifyEnable(Boolean value) {
        this.prettifyEnable = value;
    }

    public Boolean getPrettifyEnable() {
        // Unlike grid, an unset or null prettifyEnable reads as false.
        if (this.prettifyEnable != null) {
            return prettifyEnable;
        } else {
            return false;
        }
    }

    public String getPrettify() {
        return prettify;
    }

    public void setPrettify(String value) {
        this.prettify = value;
    }

    public void setHideMinMax(Boolean value) {
        this.hideMinMax = value;
    }

    public Boolean getHideMinMax() {
        // An unset or null hideMinMax reads as false.
        if (this.hideMinMax != null) {
            return hideMinMax;
        } else {
            return false;
        }
    }

    public String getMinPrettify() {
        return minPrettify;
    }

    public void setMinPrettify(String value) {
        this.minPrettify = value;
    }

    public String getMaxPrettify() {
        return maxPrettify;
    }

    public void setMaxPrettify(String value) {
        this.maxPrettify = value;
    }

    public String getGridValues() {
        return gridValues;
    }

    public void setGridValues(String value) {
        this.gridValues = value;
    }

    public String getDisplaytype() {
        return displaytype;
    }

    public void setDisplaytype(String value) {
        this.displaytype = value;
    }
}
