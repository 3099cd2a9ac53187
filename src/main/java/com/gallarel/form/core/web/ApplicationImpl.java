/*
 * Creates components through the inherited application, except that the standard view root type
 * gets a fresh MUIViewRoot without delegating to the superclass.
 */
package com.gallarel.form.core.web;

import com.gallarel.form.faces.application.ApplicationImpl2;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;

@SuppressWarnings("all")
public class ApplicationImpl extends ApplicationImpl2 {

	@Override
	public MUIComponent createComponent(String componentType) throws MFacesException {
		// Exact string match; a null componentType fails it and falls through to the superclass.
		if ("javax.faces.ViewRoot".equals(componentType)) {
			return new MUIViewRoot();
		}

		return super.createComponent(componentType);
	}

}
