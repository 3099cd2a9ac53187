package com.gallarel.form.render;

import static org.junit.Assert.assertTrue;

import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.layout.UIRelativeLayout;


import org.junit.Test;

/** The components find their renderers by renderer type, at design time and at run time. */
public class RenderFactoryTest {

	@Test
	public void runtimeRenderersByType() {
		assertTrue(RunTimeRenderFactory.getRender(new InputText()) instanceof com.gallarel.form.render.runtime.basic.InputTextRenderer);
		assertTrue(RunTimeRenderFactory.getRender(new UIRelativeLayout()) instanceof com.gallarel.form.render.runtime.layout.UIRelativeLayoutRenderer);
		assertTrue(RunTimeRenderFactory.getRender(new FormItem()) instanceof com.gallarel.form.render.runtime.html5.composite.FormItemRenderer);
	}

	@Test
	public void designtimeRenderersByType() {
		assertTrue(DesignTimeRenderFactory.getRender(new InputText()) instanceof com.gallarel.form.render.designtime.basic.InputTextRenderer);
		assertTrue(DesignTimeRenderFactory.getRender(new UIRelativeLayout()) instanceof com.gallarel.form.render.designtime.layout.UIRelativeLayoutRenderer);
	}
}
