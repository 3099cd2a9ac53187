/*
 * Renders a query-view component as a div using only the base layout output of
 * BasicLayoutRenderer, and skips it when RenderKitUtils reports it should not be rendered; decode
 * only logs.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class QueryViewRenderer extends BasicLayoutRenderer {

    @Override
    protected String getLocalName() {
        return "div";
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
                component);
        if (!rendered) {
            return;
        }
        // Reached only for rendered components, so hidden ones produce no layout markup.
        super.encodeBegin(context, component);


    }

    protected String getAddTagName() {
        return "div";
    }

    @Override
    public void decode(MFacesContext context, MUIComponent component) {
        if (logger.isDebugEnabled()) {
            logger.debug("begin call " + this.getClass().getName() + " method decode");
        }

    }
}
