/*
 * Renders the start of an include-form component by asking RenderKitUtils whether it should be
 * rendered and AjaxUtils whether the request is an Ajax one; on each of these paths encodeBegin
 * returns without writing markup, and getEndTextToRender adds no end text.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.composite.IncludeForm;
import com.gallarel.form.render.abstracts.AbstractTimeFieldRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class IncludeFormRenderer extends AbstractTimeFieldRenderer {

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        assert (writer != null);

        // A false result means the component is skipped for this request, so nothing after the
        // check runs.
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
                component);
        if (!rendered) {
            return;
        }

        IncludeForm includeForm = (IncludeForm) component;

        if (AjaxUtils.isAjaxRequest(context)) {
            return;
        }
    }

    @Override
    protected void getEndTextToRender(MFacesContext context,
                                      MUIComponent component, String currentValue) throws IOException {
    }

}
