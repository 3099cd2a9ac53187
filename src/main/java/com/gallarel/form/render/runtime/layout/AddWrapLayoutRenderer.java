/*
 * Layout renderer base that adds a wrapper around a component's output: encodeBeginWrap and
 * encodeEndWrap each call the matching RendererHelper method with the flag true, and all other
 * rendering is left to BasicLayoutRenderer and its subclasses.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.render.RendererHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public abstract class AddWrapLayoutRenderer extends BasicLayoutRenderer{
    @Override
    public void encodeBeginWrap(MFacesContext context, MUIComponent component)
        throws IOException {
        RendererHelper.encodeBeginWrap(context, component, true);
    }

    @Override
    public void encodeEndWrap(MFacesContext context, MUIComponent component)
        throws IOException {
        RendererHelper.encodeEndWrap(context, component, true);
    }
}
