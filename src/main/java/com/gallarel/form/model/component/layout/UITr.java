/*
 * A table row component that keeps row attributes such as colors, alignment, height and mouse
 * handlers as strings, and reports the tag name "tr", the renderer type "matrix.faces.Tr" and the
 * family "matrix.faces.Layout". Most getters return the field when it is non-null and otherwise
 * fall back to getComponentValue under the attribute name. getAlign and getIsViewEnable return the
 * field alone, while the two mouse-handler getters evaluate a value expression instead. saveState
 * and restoreState carry the twelve fields through a thirteen-slot array, and the two methods must
 * agree on every index.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.context.MFacesContext;

/**
 * <p>UIComponent class for a Matrix table row (<code>tr</code>) component.</p>
 */

public class UITr extends AbstractCssComponent {
    @MatrixUIAttribute
    String bgcolor;
    @MatrixUIAttribute
    String valign;
    @MatrixUIAttribute
    String background;
    @MatrixUIAttribute
    String bordercolor;
    @MatrixUIAttribute
    String ch;
    @MatrixUIAttribute
    String charoff;
    @MatrixUIAttribute
    String onhelp;
    @MatrixUIAttribute
    String height;
    @MatrixUIAttribute
    String align;
    @MatrixUIAttribute
    String onmouseover;
    @MatrixUIAttribute
    String onmouseout;

    @MatrixUIAttribute
    String isViewEnable;

    /**
     * Created on the first save, or replaced by the array handed to restoreState; later saves
     * write into that same array and return it.
     */
    private Object[] values;

    /**
     * <p>Construct an instance of the component.</p>
     */
    public UITr() {
        super();
        // Set in the constructor so each new row starts with the "matrix.faces.Tr" renderer.
        this.setRendererType("matrix.faces.Tr");
    }

    /**
     * <p>Save the state of the component to an object to be held
     * in the session.</p>
     *
     * @param context The MFaces context for this request
     */
    @Override
    public Object saveState(MFacesContext context) {

        // Length 13 is one superclass slot plus twelve fields; a new field needs a larger length
        // and a matching index in restoreState.
        if (this.values == null)
            this.values = new Object[13];

        // Slot 0 holds the superclass state; slots 1-12 must stay in the same order as in
        // restoreState.
        this.values[0] = super.saveState(context);
        this.values[1] = this.bgcolor;
        this.values[2] = this.valign;
        this.values[3] = this.background;
        this.values[4] = this.bordercolor;
        this.values[5] = this.ch;
        this.values[6] = this.charoff;
        this.values[7] = this.onhelp;
        this.values[8] = this.height;
        this.values[9] = this.align;
        this.values[10] = this.onmouseover;
        this.values[11] = this.onmouseout;
        this.values[12] = this.isViewEnable;

        return (this.values);
    }

    /**
     * <p>Restore the state of the component from an object held
     * in the session.</p>
     *
     * @param context The MFaces context for this request
     */
    @Override
    public void restoreState(MFacesContext context, Object state) {
        // The state must be the Object[] that saveState produced: any other type throws
        // ClassCastException, and a shorter array throws ArrayIndexOutOfBoundsException on the
        // reads below.
        this.values = (Object[]) state;
        // The superclass state must be restored from slot 0 before the local fields are read back
        // from their fixed indexes 1-12.
        super.restoreState(context, this.values[0]);
        this.bgcolor = (String) this.values[1];
        this.valign = (String) this.values[2];
        this.background = (String) this.values[3];
        this.bordercolor = (String) this.values[4];
        this.ch = (String) this.values[5];
        this.charoff = (String) this.values[6];
        this.onhelp = (String) this.values[7];
        this.height = (String) this.values[8];
        this.align = (String) this.values[9];
        this.onmouseover = (String) this.values[10];
        this.onmouseout = (String) this.values[11];
        this.isViewEnable = (String) this.values[12];
    }

    public String getHeight() {
        // Only null counts as unset, so an empty string that was set explicitly is returned and
        // blocks the fallback.
        if (this.height != null) {
            return this.height;
        }

        // The looked-up value is cast to String, so a value of any other type under "height"
        // throws ClassCastException; the getters below follow the same pattern.
        return (String) this.getComponentValue("height");
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBgcolor() {
        if (this.bgcolor != null) {
            return this.bgcolor;
        }

        return (String) this.getComponentValue("bgcolor");
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getValign() {
        if (this.valign != null) {
            return this.valign;
        }

        return (String) this.getComponentValue("valign");
    }

    public void setValign(String valign) {
        this.valign = valign;
    }

    public String getBackground() {
        if (this.background != null) {
            return this.background;
        }

        return (String) this.getComponentValue("background");
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBordercolor() {
        if (this.bordercolor != null) {
            return this.bordercolor;
        }

        return (String) this.getComponentValue("bordercolor");
    }

    public void setBordercolor(String bordercolor) {
        this.bordercolor = bordercolor;
    }

    /**
     * <p>Return the family of this component.</p>
     */
    @Override
    public String getFamily() {
        // Returned as a constant, so every instance reports the same family whatever its renderer
        // type.
        return ("matrix.faces.Layout");
    }

    public String getCh() {
        if (this.ch != null) {
            return this.ch;
        }

        return (String) this.getComponentValue("ch");
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public String getCharoff() {
        if (this.charoff != null) {
            return this.charoff;
        }

        return (String) this.getComponentValue("charoff");
    }

    public void setCharoff(String charoff) {
        this.charoff = charoff;
    }

    public String getOnhelp() {
        if (this.onhelp != null) {
            return this.onhelp;
        }

        return (String) this.getComponentValue("onhelp");
    }

    public void setOnhelp(String onhelp) {
        this.onhelp = onhelp;
    }

    public String getAlign() {
        // Has no fallback lookup, so this returns null unless setAlign was called or restoreState
        // read a value back into the field.
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getOnmouseover() {
        if (this.onmouseover != null) {
            return onmouseover;
        }

        // Evaluated against the current EL context on each call, so the result can change between
        // calls; with no bound expression the result is null.
        ValueExpression ve = getValueExpression("onmouseover");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setOnmouseover(String onmouseover) {
        this.onmouseover = onmouseover;
    }

    public String getOnmouseout() {
        if (this.onmouseout != null) {
            return onmouseout;
        }

        // Same as the handler above, but for "onmouseout".
        ValueExpression ve = getValueExpression("onmouseout");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setOnmouseout(String onmouseout) {
        this.onmouseout = onmouseout;
    }

    @Override
    public String getTagName() {
        // Returned as a constant, so every instance reports "tr" as its tag name.
        return "tr";
    }

    public String getIsViewEnable() {
        // Like getAlign, this returns only the stored field and never falls back to a lookup.
        return isViewEnable;
    }

    public void setIsViewEnable(String isViewEnable) {
        this.isViewEnable = isViewEnable;
    }
}
