/*
 * Button component built on MUICommand, with icon, partial-submit and button-type attributes; the
 * constructor selects renderer type "javax.faces.Button". The iconClass, customIcon and
 * partialSubmit getters return a locally set value first. Otherwise they evaluate the value
 * expression bound under the same property name, using the current faces context's EL context.
 * buttonType and type are plain fields that default to "submit" and have no expression fallback.
 */
package javax.matrix.faces.component.html;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUICommand;

public class MHtmlCommandButton extends MUICommand {
    public final static String COMPONENT_TYPE = "javax.faces.HtmlCommandButton";

    public MHtmlCommandButton() {
        setRendererType("javax.faces.Button");
    }

    @MatrixUIAttribute
    private String iconClass;

    public String getIconClass() {
        if (this.iconClass != null) {
            return iconClass;
        } else {
            // Reached only when no local value is set, so a setter call shadows any bound
            // expression; with neither present, the result is null.
            ValueExpression _ve = getValueExpression("iconClass");
            if (_ve != null) {
                return (String) _ve.getValue(getFacesContext().getELContext());
            }
        }
        return null;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    @MatrixUIAttribute
    private String customIcon;

    public String getCustomIcon() {
        if (null != this.customIcon) {
            return this.customIcon;
        } else {
            ValueExpression _ve = getValueExpression("customIcon");
            if (_ve != null) {
                return (String) _ve.getValue(getFacesContext().getELContext());
            }
        }
        return null;
    }

    public void setCustomIcon(String customIcon) {
        this.customIcon = customIcon;
    }

    @MatrixUIAttribute
    private Boolean partialSubmit;

    public Boolean getPartialSubmit() {
        // Both accessor names share one lookup, so they always agree.
        return isPartialSubmit();
    }

    /**
     * Returns the local value if set, otherwise the value of the
     * "partialSubmit" expression, defaulting to false.
     * 
     * @return boolean value
     */
    public Boolean isPartialSubmit() {
        if (partialSubmit != null) {
            return partialSubmit;
        } else {
            Object o = getComponentValue("partialSubmit");
            // An unbound or null-valued expression yields false, so this never returns null; a
            // non-Boolean result fails the cast.
            return o != null ? (Boolean) o : false;
        }
    }

    protected Object getComponentValue(final String __propName) {
        final ValueExpression _ve = getValueExpression(__propName);
        if (_ve != null) {
            return _ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setPartialSubmit(Boolean value) {
        this.partialSubmit = value;
    }

    @MatrixUIAttribute
    private String buttonType = "submit";

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    /**
     * Separate from buttonType: setting one leaves the other at its own value.
     */
    private String type = "submit";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
