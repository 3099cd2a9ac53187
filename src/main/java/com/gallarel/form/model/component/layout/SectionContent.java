/*
 * Holds the URL settings of a section body. Each getter returns the local value first, then a
 * bound value expression, then a default. Both values are saved after the superclass state, in
 * slots 1 and 2.
 */
package com.gallarel.form.model.component.layout;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.matrix.faces.context.MFacesContext;

public class SectionContent extends AbstractCssComponent {
  
  @MatrixUIAttribute(elType="Value")
  String viewURL;
  
  @MatrixUIAttribute(elType="Value")
  Boolean isURLPanel;
  
  private Object[] _values;

  public SectionContent() {
    super();
    setRendererType("matrix.faces.SectionContent");
  }

  /**
   * A bound value is converted with toString, so a non-String value still comes back as text.
   */
  public String getViewURL() {
    if(viewURL != null) {
      return viewURL;
    }
    Object object = getComponentValue("viewURL");
    return object != null ? object.toString() : null;
  }

  public void setViewURL(String viewURL) {
    this.viewURL = viewURL;
  }

  /**
   * With no local value and no expression, this gives false.
   */
  public boolean getIsURLPanel() {
    if(isURLPanel != null) {
      return isURLPanel;
    }
    Object object = getComponentValue("isURLPanel");
    return object != null ? (Boolean) object : false;
  }

  public void setIsURLPanel(boolean isURLPanel) {
    this.isURLPanel = isURLPanel;
  }
  
  /**
   * This reports whether a local value has been set, not what the value is: after
   * setIsURLPanel(false) it returns true.
   */
  public boolean isURLPanel() {
    return this.isURLPanel != null;
  }

  public String getFamily() {
    return "matrix.faces.Layout";
   }
  
  /**
   * Slots 1 and 2 must match the order written in saveState.
   */
  public void restoreState(MFacesContext _context, Object _state) {
    _values = (Object[])_state;
    super.restoreState(_context, _values[0]);
    this.viewURL = (String)_values[1];
    this.isURLPanel = (Boolean)_values[2];
  }

  public Object saveState(MFacesContext _context) {
      // A new array each save; only slots 0 to 2 are written.
      _values = new Object[4];
        
        _values[0] = super.saveState(_context);
        _values[1] = this.viewURL;
        _values[2] = this.isURLPanel;
      return ((Object) (_values));
  }

  public String getTagName() {
    return "SectionContent";
  }
  

}
