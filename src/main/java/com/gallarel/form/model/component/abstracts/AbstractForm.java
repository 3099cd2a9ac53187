/*
 * Extends an HTML form with editing and display settings: an editability flag, a multi flag, a
 * display type, an image flag, a CSS position string and a timeout. Most settings are plain fields
 * with defaults. Only canEdit falls back to an EL binding and then to true. Only canEdit is kept
 * in the component's saved state, next to the parent's state.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlForm;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractForm extends MHtmlForm {

	/**
	 * Null until set, so the "canEdit" binding is read while no value has been set.
	 */
	private @MatrixUIAttribute
	Boolean canEdit;

	@MatrixUIAttribute
	private Boolean isMulti = false;
	@MatrixUIAttribute
	private String displayType;
	@MatrixUIAttribute
	private String position = "float:right;bottom:35px;";
	@MatrixUIAttribute
	private int timeoutValue = 1000;
	@MatrixUIAttribute
	private Boolean displayImage = false;
							
	
	@Override
	public abstract String getFamily();

	public Boolean getCanEdit() {

		if (canEdit != null) {
			return canEdit;
		}
		
		// Without a set value or a binding, the form counts as editable.
		ValueExpression _ve = getValueExpression("canEdit");
		if (_ve != null) {
			return (Boolean) _ve.getValue(getFacesContext().getELContext());
		}

		return true;
	}

	public void setCanEdit(Boolean canEdit) {
		this.canEdit = canEdit;
	}


	private Object[] values;
	@Override
	public Object saveState(MFacesContext context) {
		// Slot 0 holds the parent state and slot 1 holds canEdit; restoreState reads the same
		// slots, so both methods must change together.
		values = new Object[2];
		values[0] = super.saveState(context);
		values[1] = canEdit;
		return values;

	}

	@Override
	public void restoreState(MFacesContext context, Object state) {
		values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.canEdit = (Boolean) values[1];
	}

	public Boolean getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(Boolean isMulti) {
		this.isMulti = isMulti;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}
	
	public Boolean getDisplayImage(){
		return displayImage;
	}
	
	public void setDisplayImage(Boolean  displayImage){
		this.displayImage = displayImage;
	}
	
	public String getPosition(){
		return this.position;
	}
	
	public void setPosition(String position){
		this.position=position;
	}

	public int getTimeoutValue() {
		return timeoutValue;
	}

	public void setTimeoutValue(int timeoutValue) {
		this.timeoutValue = timeoutValue;
	}
	
	

}
