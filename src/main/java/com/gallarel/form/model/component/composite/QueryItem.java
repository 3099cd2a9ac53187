/*
 * Holds one query condition as a key, an operator, a validity string and a value. getValid and
 * getValue prefer a directly set string and otherwise evaluate a bound expression of the same
 * name. Key and operator are plain field reads.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

public class QueryItem extends MUIComponentBase {

    private static String family = "matrix.faces.QueryItem";

    @MatrixUIAttribute
    private String key;

    @MatrixUIAttribute
    private String operator;

    @MatrixUIAttribute
    private String valid;

    @MatrixUIAttribute
    private String value;

    private Object[] values;

    @Override
    public String getFamily() {
        return family;
    }

    public QueryItem() {

        super();
        // Uses the same renderer type string as QueryField rather than its own family.
        setRendererType("matrix.faces.QueryField");

    }

    public String getKey() {

        return key;

    }

    public String getAliasKey() {

        // Prefixes the key with the alias o.; for example, key name gives o.name, and a null key
        // gives o.null.
        return "o." + key;

    }

    public String getOperator() {

        return operator;
    }

    public String getValid() {

        if (valid != null) {
            return valid;
        }

        ValueExpression ve = this.getValueExpression("valid");
        if (ve != null) {

            // String.valueOf turns any expression result into text, so Boolean true becomes true
            // and a null result becomes the string null rather than a null reference.
            return String.valueOf(ve.getValue(this.getFacesContext().getELContext()));

        } else {

            return null;

        }

    }

    public String getValue() {

        if (value != null) {
            return value;

        }
        ValueExpression ve = this.getValueExpression("value");

        if (ve != null) {

            return (String) ve.getValue(this.getFacesContext().getELContext());

        } else {

            return null;

        }

    }

    public void setOperator(String operator) {

        this.operator = operator;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {

        this.value = value;

    }

    @Override
    public String getTagName() {

        return "QueryItem";

    }

}
