/*
 * Defines a layout component with no attributes of its own: the constructor picks its renderer
 * type and getFamily reports the layout family. Its saved state is a one-slot array that wraps the
 * superclass state.
 */
package com.gallarel.form.model.component.layout;

import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

public class PanelContent extends MUIComponentBase {
  
  private Object[] _values;

  public PanelContent() {
    super();
    setRendererType("matrix.faces.PanelContent");
  }

  public String getTagName() {
    return "PanelContent";
  }

  public String getFamily() {
    return "matrix.faces.Layout";
   }
  
  public void restoreState(MFacesContext _context, Object _state) {
    _values = (Object[])_state;
    // Slot 0 must hold what saveState stored there, because it goes straight back to the
    // superclass.
    super.restoreState(_context, _values[0]);
  }

  public Object saveState(MFacesContext _context) {
      // A new array each save, so later saves do not overwrite an earlier state.
      _values = new Object[1];
        
        _values[0] = super.saveState(_context);
      return ((Object) (_values));
  }
  

}
