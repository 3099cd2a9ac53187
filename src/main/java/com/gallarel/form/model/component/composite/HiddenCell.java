/*
 * A hidden-cell component holding a property name, a default value and a value. Each getter
 * prefers the locally set field and otherwise evaluates the value expression registered under the
 * attribute's name. getValue has a third step that reads the named property from the current
 * record. saveState and restoreState keep the three fields in a fixed array slot order.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

/**
 * 此类对应HiddenCell标签类.
 */
public class HiddenCell extends MUIComponentBase {

  @MatrixUIAttribute
  private String propertyName;

  @MatrixUIAttribute(elType = "Value")
  private String defaultValue;

  /**
   * Set directly through setValue or restored from state. When null, getValue goes on to the value
   * expression and then to the record.
   */
  private Object value;

  /**
   * Holds the array last given to restoreState or built by saveState. No other method in this
   * class reads it.
   */
  private Object[] values;

  @Override
  public String getFamily() {
    return "matrix.faces.HiddenCell";
  }

  public HiddenCell() {
  }

  @Override
  public String getTagName() {
    return "HiddenCell";
  }

  /**
   * When the local field is null and the value expression is missing or yields null, the null
   * field is returned. In that case the result is null.
   */
  public String getPropertyName() {
    if (propertyName != null) {
      return propertyName;
    } else {
      ValueExpression ve = this.getValueExpression("propertyName");
      if (ve != null) {
        // The cast assumes the expression yields a String. Any other type throws
        // ClassCastException.
        Object result = ve.getValue(this.getFacesContext().getELContext());
        if (result != null) {
          return (String) result;
        } else {
          return this.propertyName;
        }
      } else {
        return this.propertyName;
      }
    }
  }

  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName;
  }

  /**
   * A local value is returned as is. Otherwise the result of the value expression is turned into a
   * String, and a missing expression gives null.
   */
  public String getDefaultValue() {
    if (defaultValue != null) {
      return defaultValue;
    } else {
      ValueExpression ve = this.getValueExpression("defaultValue");
      if (ve != null) {
        Object obj = ve.getValue(this.getFacesContext().getELContext());
        if (obj instanceof Date) {
          String datePattern = "yyyy-MM-dd HH:mm:ss";
          // Dates are formatted with this pattern in the default time zone. A new formatter is
          // made on each call.
          SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
          return dateFormat.format((Date) obj);
        }
        // For a non-String, non-Date value, string concatenation applies toString, so Integer 42
        // becomes "42". A String or null is returned unchanged.
        return obj != null && !(obj instanceof String) ? obj + "" : (String) obj;
      } else {
        return null;
      }
    }
  }

  /**
   * Same lookup order as getDefaultValue but without the Date formatting or String conversion, so
   * the raw expression result is returned.
   */
  public Object getDefaultValue2() {
    if (defaultValue != null) {
      return defaultValue;
    } else {
      ValueExpression ve = this.getValueExpression("defaultValue");
      if (ve != null) {
        return ve.getValue(this.getFacesContext().getELContext());
      } else {
        return null;
      }
    }
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public Object getValue() {
    if (value != null) {
      return value;
    } else {
      // A value expression that yields null returns the null field right away. The record lookup
      // in the else branch is not tried.
      ValueExpression ve = this.getValueExpression("value");
      if (ve != null) {
        Object result = ve.getValue(this.getFacesContext().getELContext());
        if (result != null) {
          return result;
        } else {
          return this.value;
        }
      } else {
        // no binding: read the property from the current row record
        Object obj = this.getFacesContext().getApplication()
            .evaluateExpressionGet(this.getFacesContext(),
                "#{record." + this.propertyName + "}", Object.class);
        // The expression is built from the propertyName field, not from getPropertyName(), so a
        // property name given only as a value expression does not reach it.
        return obj;
      }
    }
  }

  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * The slot order must match saveState: 0 is the superclass state, 1 is propertyName, 2 is
   * defaultValue and 3 is value. The incoming array is kept in values; the next saveState makes a
   * new one.
   */
  @Override
  public void restoreState(MFacesContext context, Object state) {
    values = (Object[]) state;
    super.restoreState(context, values[0]);
    this.propertyName = (String) values[1];
    this.defaultValue = (String) values[2];
    this.value = values[3];
  }

  /**
   * A new array is allocated on every save, so neither the restored array nor one returned
   * earlier is overwritten.
   */
  @Override
  public Object saveState(MFacesContext context) {
    values = new Object[4];
    values[0] = super.saveState(context);
    values[1] = this.propertyName;
    values[2] = this.defaultValue;
    values[3] = this.value;
    return values;
  }

}
