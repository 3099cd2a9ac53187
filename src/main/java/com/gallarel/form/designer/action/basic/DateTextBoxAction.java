/*
 * Creates a date text box through the base class and fills in a default year, month, day pattern
 * when none is set.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.model.component.basic.DateTextBox;

import javax.matrix.faces.component.MUIComponent;

public class DateTextBoxAction extends AbstractComponentAction {

	@Override
	public MUIComponent create() {
		MUIComponent com = super.create();
		// A pattern of only spaces counts as missing, since it is trimmed before the length test.
		if(((DateTextBox)com).getDatePattern()==null || ((DateTextBox)com).getDatePattern().trim().length()==0){
			((DateTextBox)com).setDatePattern("yyyy年MM月dd日");
		}
		return com;
	}
	
	
}
