/*
 * Gives layout components a base for saving state and a way to look up attributes bound to
 * expressions. saveState puts the superclass state in slot 0 of a new array, and restoreState
 * reads that slot back. Subclasses that wrap their own array around it must pass this class's
 * array back unchanged. getComponentValue evaluates a bound value expression in the current EL
 * context, or returns null when none is bound.
 */
package com.gallarel.form.model.component.layout;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

public abstract class  AbstractGeneralComponent extends MUIComponentBase{


	private Object[] values;
	@Override
	public Object saveState(MFacesContext context) { values = new Object[2]; values[0] = super.saveState(context);return (Object) values; }
	@Override
	public void restoreState(MFacesContext context, Object state) { values = (Object[]) state; super.restoreState(context, values[0]); }


	protected Object getComponentValue(String propertyName) {
		ValueExpression powerExpression = getValueExpression(propertyName);
		if (powerExpression != null) {
			MFacesContext faces = getFacesContext();
			ELContext el = faces.getELContext();
			return powerExpression.getValue(el);
		}
		return null;
	}

}
