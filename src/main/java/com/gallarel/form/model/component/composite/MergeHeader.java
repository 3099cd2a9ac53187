/*
 * Describes one merged header cell by its title, start column and column span. getTitle prefers a
 * bound title expression over the field, the reverse of the order used by the other getters in
 * this package. The two numeric getters read only their fields and return 0 when unset.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

public class MergeHeader extends MUIComponentBase {

    @MatrixUIAttribute
    private String title;

    @MatrixUIAttribute
    private Integer startColNumber;

    @MatrixUIAttribute
    private Integer colSpan;

    public String getFamily() {

        return "matrix.faces.MeargeHeader";

    }

    public String getTitle() {
        ValueExpression ve = this.getValueExpression("title");
        if (ve != null) {
            Object result = ve.getValue(this.getFacesContext().getELContext());
            if (result != null) {
                return (String) result;
            }
        }
        // Reached only when no title expression is bound or it evaluates to null, so a directly
        // set title is just the fallback.
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;

    }

    /**
     * Returns 0 rather than null when unset, so callers can add start and span without a null
     * check.
     */
    public Integer getStartColNumber() {

        if (this.startColNumber != null) {
            return this.startColNumber;
        }
        return 0;
    }

    public void setStartColNumber(Integer value) {

        this.startColNumber = value;

    }

    public Integer getColSpan() {
        if (this.colSpan != null) {
            return this.colSpan;
        }
        return 0;
    }

    public void setColSpan(Integer value) {
        this.colSpan = value;

    }

    @Override
    public String getTagName() {
        return "MergeHeader";
    }

}
