/*
 * Renders a custom component in the form designer by writing JavaScript into the response.
 * encodeBegin normally emits a script that creates an isc.MDCustomComponent placeholder box
 * labelled with the client id, then attaches it to its visible parent at its visible index. When
 * the component's custom type matches a registered user-defined component that names a design-time
 * renderer class, both encode methods instead hand all output to a fresh instance of that class.
 * In the default path encodeEnd writes no markup.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.UserDefinedComponent;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class CustomComponentRenderer extends BaseRenderer
{
    /**
     * 进行设计期渲染之前处理
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException
    {
        MResponseWriter writer = null;
        // validate parameters
        if (context == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }
        writer = context.getResponseWriter();
        assert (writer != null);

        // The cast assumes this renderer is only bound to CustomComponent; any other component
        // type throws ClassCastException here.
        CustomComponent customCom = (CustomComponent) component;

        // 自定义组件指定了渲染类时交给它处理
        BaseRenderer render = this.getRenderClass(customCom);
        if (render != null)
        {
            // Returning right away means none of the default placeholder script is written, so the
            // custom renderer produces the whole output.
            render.encodeBegin(context, component);
            return;
        }

        // 取客户端ID，进而取得对应的Smartclient ID
        String clientId = customCom.getClientId(context);
        // itemID is the script-side identifier: it is quoted as the ID property here but used as a
        // bare variable reference in the addComponent call below.
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);

        StringBuffer componentJS = new StringBuffer();

        componentJS.append("isc.MDCustomComponent.create({");
        // ID
        componentJS.append("ID:\"" + itemID + "\"");

        // id
        componentJS.append(",id:\"" + clientId + "\"");
        // name

        componentJS.append(",name:\"" + clientId + "\"");

        componentJS.append(",componentType:'" + component.getTagName() + "'");

        // isMDComponent
        componentJS.append(",isMDComponent: true");
        // position
        String position = FormDesignerHelper.getFormLayoutType();
        componentJS.append(",position:\"" + position + "\"");

        // width height:
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
                component, "MDCustomComponent", "width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
                component, "MDCustomComponent", "height");

        // Width and height are appended without quotes, so whatever string the helper returns is
        // emitted as a raw script expression.
        componentJS.append(",width:" + width);
        componentJS.append(",height:" + height);
        componentJS.append(",contentsType:null");
        // Single quotes are used inside the markup because the contents value is wrapped in double
        // quotes in the generated script.
        componentJS
                .append(",contents:\"<div style='width:100%;height:100%;text-align:center;vertical-align:middle;' >自定义组件:"
                        + clientId + "</div>\"");
        // The create statement is closed before the relationship statement so both run as separate
        // statements from one write.
        componentJS.append("});");

        // -------------------
        // 设置关系
        // -----------------
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(
                context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context,
                component);
        // parentID is also unquoted, so it must be an identifier defined in the page script; index
        // is the position among visible siblings, as computed by the helper.
        componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID
                + "," + index + ");");

        writer.write(componentJS.toString());

    }

    /**
     * 进行渲染之后的处理
     */
    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component)
            throws IOException
    {
        MResponseWriter writer = null;
        // validate parameters
        if (context == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }
        writer = context.getResponseWriter();
        assert (writer != null);
        CustomComponent customCom = (CustomComponent) component;

        // The lookup runs again and builds another renderer instance, so a delegate cannot carry
        // state from its encodeBegin into this call.
        BaseRenderer render = this.getRenderClass(customCom);
        if (render != null)
        {
            render.encodeEnd(context, component);
            return;
        }

        // 取客户端ID，进而取得对应的Smartclient ID
        String clientId = customCom.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);

        StringBuffer componentJS = new StringBuffer();

        // The buffer is still empty here, so in the default path this write sends no text.
        writer.write(componentJS.toString());

    }

    /**
     * 获得自定义组件指定的设计期渲染处理类，如果没有指定，则使用默认渲染处理
     */
    private BaseRenderer getRenderClass(CustomComponent customCom)
    {
        String customType = customCom.getCustomType();
        // A null or whitespace-only type means default rendering.
        if ((customType == null) || (customType.trim().length() <= 0))
        {
            return null;
        }
        List<UserDefinedComponent> components = MFormContext.getFormProperties().getExComponents();
        if ((components == null) || (components.size() <= 0))
        {
            return null;
        }
        // The search is linear and stops at the first entry whose type equals customType
        // case-sensitively; later entries with the same type are never consulted.
        Iterator<UserDefinedComponent> itor = components.iterator();
        while (itor.hasNext())
        {
            UserDefinedComponent user = itor.next();
            if (customType.equals(user.getType()))
            {
                // found
                String render = user.getDRender();
                // A matching entry without a design renderer ends the search with null rather than
                // looking for another match.
                if ((render == null) || (render.trim().length() <= 0))
                {
                    return null;
                }
                try
                {
                    // Reflection needs a public no-argument constructor; a missing class, a failed
                    // constructor, or a class that is not a BaseRenderer all land in the catch,
                    // giving default rendering.
                    return (BaseRenderer) Class.forName(render).newInstance();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }

            }
        }
        // No registered type matched, so the caller falls back to the default placeholder.
        return null;
    }
}
