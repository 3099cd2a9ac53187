/*
 * Renders an absolute layout through BasicLayoutRenderer after making sure the component's style
 * carries a position, and reports no fixed attributes by returning null.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class UIAbsoluteLayoutRenderer extends BasicLayoutRenderer {

	@Override
	protected String getLocalName() {
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		
		// without an explicit position, prepend absolute positioning to the style attribute
		String position = RenderKitUtils.getComponentStyleAttr(component, "position");
		if (FacesUtils.isEmpty(position)) {
			Map<String, Object> attrs = component.getAttributes();
			if (attrs != null) {
				Object existingStyle = attrs.get("style");
				String style = "position:absolute;";
				if (existingStyle != null) {
					// The new rule goes first, so an existing style width:200px becomes
					// position:absolute;width:200px, and with no style the value is just
					// position:absolute;.
					style += existingStyle.toString();
				}
				attrs.put("style", style);
			}
		}
		super.encodeBegin(context, component);
	}

	@Override
	protected Map<String, String> getFixAttributes(MUIComponent component) {
		return null;
	}

}
