/*
 * Describes one option nested in a selection component: a value, label, description and disabled
 * flag. getItemValue falls back to getComponentValue("itemValue") when no local value is set, and
 * the string getters hand both the field and its attribute name to stringValue. toSelectItem
 * gathers the four resolved values into an MSelectItem.
 */
package javax.matrix.faces.component;

import javax.matrix.faces.model.MSelectItem;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * One choice nested in a select component.
 */
public class MUISelectItem extends MUIComponentBase {
    public static final String COMPONENT_TYPE = "javax.faces.SelectItem";
    public static final String COMPONENT_FAMILY = "javax.faces.SelectItem";

    @MatrixUIAttribute
    private Object itemValue;
    @MatrixUIAttribute
    private String itemLabel;
    @MatrixUIAttribute
    private String itemDescription;
    /**
     * A primitive that defaults to false, and unlike the other attributes its getter has no
     * fallback.
     */
    @MatrixUIAttribute
    private boolean itemDisabled;

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    /** The tag that a form file holds it under, as UIComponentFactory reads it back. */
    public String getTagName() {
        return "selectItem";
    }

    public Object getItemValue() {
        // Only null means unset here, so a non-null local value, even an empty string, wins over
        // the named attribute.
        return itemValue != null ? itemValue : getComponentValue("itemValue");
    }

    public void setItemValue(Object itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemLabel() {
        return stringValue(itemLabel, "itemLabel");
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public String getItemDescription() {
        return stringValue(itemDescription, "itemDescription");
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public boolean isItemDisabled() {
        return itemDisabled;
    }

    public void setItemDisabled(boolean itemDisabled) {
        this.itemDisabled = itemDisabled;
    }

    public MSelectItem toSelectItem() {
        // Built from the getters rather than the fields, so the fallbacks above apply to the new
        // item.
        return new MSelectItem(getItemValue(), getItemLabel(), getItemDescription(), isItemDisabled());
    }
}
