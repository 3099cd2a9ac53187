/*
 * Renders nothing for a form at design time: both encodeBegin and encodeEnd are overridden with
 * empty bodies, so the form writes no markup or script of its own.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.render.abstracts.AbstractFormRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class FormRenderer extends AbstractFormRenderer {

		/**
		 * 不被书写组件JS的 属性数组
		 */
		static String[] excludeAtrrs;

		@Override
		public void encodeBegin(MFacesContext context, MUIComponent component)
				throws IOException {
		
		}
		@Override
		public void encodeEnd(MFacesContext context, MUIComponent component)
				throws IOException {
			
		}
}
