/*
 * Contract for rebuilding the current form's references to fields of other forms.
 */
package com.gallarel.form.admin.custom.form;

public interface ReleFormService {

	public void saveRele();
}
