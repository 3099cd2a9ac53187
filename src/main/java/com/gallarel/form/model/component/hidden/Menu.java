/*
 * A menu component whose renderer type and family both come from static strings. It carries
 * autoDraw, showShadow and an extension attribute. saveState packs the parent state and these
 * three fields into a four-slot array, and restoreState reads them back by the same slot
 * positions, so the two methods must change together. The boolean getters read bound value
 * expressions and fall back to fixed defaults.
 */
package com.gallarel.form.model.component.hidden;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

public class Menu extends MUIComponentBase {
    private static String renderType = "matrix.faces.Menu";
    private static String family = "matrix.faces.Menu";

    @MatrixUIAttribute
    private Boolean autoDraw;
    @MatrixUIAttribute
    private Boolean showShadow;

    @MatrixUIAttribute
    private String extentionAttribute;

    private Object[] _values;

    public Menu() {
        super();
        setRendererType(renderType);
    }

    @Override
    public void restoreState(MFacesContext _context, Object _state) {
        // Slot layout: 0 is the parent state, 1 is autoDraw, 2 is showShadow, 3 is
        // extentionAttribute. A state array shorter than four elements throws
        // ArrayIndexOutOfBoundsException.
        _values = ((Object[]) _state);
        super.restoreState(_context, _values[0]);
        this.autoDraw = (Boolean) _values[1];
        this.showShadow = (Boolean) _values[2];
        this.extentionAttribute = (String) _values[3];
    }

    @Override
    public Object saveState(MFacesContext _context) {
        // A new array each save, so the returned state shares no storage with this component.
        _values = new Object[4];
        _values[0] = super.saveState(_context);
        _values[1] = this.autoDraw;
        _values[2] = this.showShadow;
        _values[3] = this.extentionAttribute;
        return _values;
    }

    /**
     * If a bound expression evaluates to null, control falls through and returns the local field,
     * which is null at that point.
     */
    public String getExtentionAttribute() {
        if (extentionAttribute != null) {
            return extentionAttribute;
        }
        ValueExpression ve = getValueExpression("extentionAttribute");
        if (ve != null) {
            Object result = ve.getValue(this.getFacesContext().getELContext());
            if(result != null)
                return (String) result;
        }
        return extentionAttribute;
    }

    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }

    public boolean isAutoDraw() {
        // Reads only the autoDraw value expression, not the field. No expression, or a null
        // result, gives false.
        Object object = getComponentValue("autoDraw");
        return object != null ? ((Boolean) object).booleanValue() : false;
    }

    public void setAutoDraw(boolean value) {
        this.autoDraw = value;
    }

    public boolean isShowShadow() {
        Object object = getComponentValue("showShadow");
        // The default is true when no expression is bound or the expression yields null, the
        // opposite of isAutoDraw.
        return object != null ? ((Boolean) object).booleanValue() : true;
    }

    public void setShowShadow(boolean value) {
        this.showShadow = value;
    }

    /**
     * Returns the raw expression value, or null when nothing is bound under that name. Callers
     * cast it to Boolean, so a value of another type throws ClassCastException.
     */
    protected Object getComponentValue(String propertyName) {
        ValueExpression expression = getValueExpression(propertyName);
        if (expression != null) {
            return expression.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    public String getTagName() {
        return "menu";

    }

    public String getFamily() {
        return Menu.family;
    }

}
