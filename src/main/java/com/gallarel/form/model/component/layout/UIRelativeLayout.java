/*
 * Relative layout component that selects the matrix.faces.RelativeLayout renderer and reports the
 * shared layout family and the tag name RelativeLayout.
 */
package com.gallarel.form.model.component.layout;

public class UIRelativeLayout extends AbstractCssComponent {

	public UIRelativeLayout() {	
		setRendererType("matrix.faces.RelativeLayout");
	}
	
	public String getFamily(){
		return "matrix.faces.Layout";
	}
	

	@Override
	public String getTagName() {
		return "RelativeLayout";
	}
}
