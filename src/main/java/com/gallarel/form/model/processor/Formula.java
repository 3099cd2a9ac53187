/*
 * Loads one form model by a fixed template id from the service registered as "matrixFormStore",
 * then parses the stored content into a FormModel through FormContentHelper and passes any
 * exception up to the caller.
 */
package com.gallarel.form.model.processor;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

public class Formula {

	public FormModel getFormModel() throws Exception{
		String ftid = "3e887389-dac6-4bd9-aa95-42c554454a51";
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		FormContentHelper helper = new FormContentHelper();
		return helper.parseDocument(formStore.getFormModelByFTID(ftid), true);
	}
	
}
