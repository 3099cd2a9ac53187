/*
 * Renders the design-time preview of an opinion-list component. It builds a fixed sample HTML
 * table and embeds it as the contents of a client-side isc.MDCustomComponent. That component gets
 * the client id, tag name, layout position and designer size. The same script then registers it
 * with its visible parent at its visible index. The whole result is written to the response as one
 * script string.
 */
package com.gallarel.office;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ProcessOpinionListDRender extends BaseRenderer {

    /**
     * 重写编码开始方法，在此动态生成组件将要所呈现的内容
     * 
     * @param context
     *            当前MFacesContext
     * @param component
     *            当前组件
     * @throws IOException
     *             如果呈现组件内容时发生问题
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {
        // Both arguments are checked before the cast and writer lookup, so a null fails with a
        // localized NullPointerException that names the missing parameter instead of a bare one.
        if (context == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString(
                            "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString(
                            "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }
        MResponseWriter writer = null;
        writer = context.getResponseWriter();
        assert (writer != null);
        // The cast requires the component to be a CustomComponent; any other type raises
        // ClassCastException here.
        CustomComponent customCom = (CustomComponent) component;

        StringBuffer componentRender = new StringBuffer();

        // The preview content is static: a two-column heading row and one row with placeholder
        // name and date text, not read from any data.
        componentRender.append("<table  >");
        componentRender.append("<tr><td colspan='2'>" + "意见");
        componentRender.append("</td></tr>");
        componentRender.append("<tr><td>" + "xx");
        componentRender.append("</td>" + "<td>" + "2010-09-09");
        componentRender.append("</td></tr>");

        componentRender.append("</table>");

        String clientId = customCom.getClientId(context);
        // itemID, derived from the client id, becomes the script-side ID of the created component
        // and is reused unquoted in addComponent below, so both must match.
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);

        StringBuffer componentJS = new StringBuffer();
        componentJS.append("isc.MDCustomComponent.create({");
        componentJS
                .append("ID:'" + itemID + "'");
        componentJS.append(",id:'" + clientId
                + "'");
        componentJS.append(",name:'" + clientId
                + "'");
        componentJS.append(",componentType:'"
                + component.getTagName() + "'");
        componentJS.append(",isMDComponent: true");
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:'" + position
                + "'");

        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
                component, "MDCustomComponent", "width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
                component, "MDCustomComponent", "height");
        // The width falls back to 150 when the designer has no default width configured.
        if (width != null) {
            componentJS.append(",width:" + width);
        } else {
            componentJS.append(",width:150");
        }
        if (height != null) {
            componentJS.append(",height:60");
        } else {
            componentJS.append(",height:60");
        }
        componentJS.append(",contentsType:null");
        // The markup is embedded inside a double-quoted script string, so it must keep using
        // single-quoted attributes or the generated script breaks.
        componentJS.append(",contents:\""
                + componentRender.toString() + "\"");

        componentJS.append("});");

        // parentID and index locate the component among visible siblings; parentID and itemID are
        // concatenated without quotes, so the script treats them as identifiers.
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(
                context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context,
                component);

        componentJS.append("isc.MH.addComponent("
                + parentID + "," + itemID + ","
                + index + ");");

        // Nothing is written until the full script is built, so an exception above leaves the
        // response untouched.
        writer.write(componentJS.toString());

    }

}
