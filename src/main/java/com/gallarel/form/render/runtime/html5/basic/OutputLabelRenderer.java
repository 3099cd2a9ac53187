/*
 * Renders a label component as an HTML label element, or as a div string through getOutInfo.
 * encodeBegin first checks an optional visibility expression, then the component's rendered flag
 * and, when the grandparent is a FormItem, that item's flag as well. After that it writes a label
 * with id, name, an optional for target, pass-through attributes, a class list and the localized
 * display value. encodeBegin and getOutInfo resolve the for reference the same way and both set a
 * marker attribute that encodeEnd reads back. getDisplayValue is shared by both output paths.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.render.abstracts.AbstractOutputLabelRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class OutputLabelRenderer extends AbstractOutputLabelRenderer
{

    /**
     * Key of the component attribute set to "yes" just before the label or div is produced;
     * encodeEnd reads it back.
     */
    private  static final String RENDER_END_ELEMENT = "com.gallarel.form.faces.RENDER_END_ELEMENT";

    @Override
    public void encodeBegin (MFacesContext context, MUIComponent component) throws IOException
    {
        if (context == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object []{"context"}));
        }
        if (component == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object []{"component"}));
        }
        // 可见性判断
        String renderStr = ((MUIComponentBase) component).getRenderedStr();
        // The expression is evaluated only when one is set. A false result skips all output, while
        // any exception thrown during evaluation is swallowed and rendering carries on.
        if (renderStr != null)
        {
            ExpressionHelper expressionHelper = (ExpressionHelper) MFormContext.getService("expressionHelper");
            try
            {
                renderStr = expressionHelper.getConditionResult(renderStr);
                Boolean flag = ExpressionHelper.getFlag(renderStr);
                if (!flag)
                {
                    return;
                }
            }
            catch (Exception e)
            {
            }
        }
        boolean isRendered = ((OutputLabel) component).isRendered();
        // The grandparent is inspected, so the component must have a parent; a FormItem there also
        // gates the label and decides the required marker below.
        MUIComponent parent = component.getParent().getParent();
        if (parent instanceof FormItem)
        {
            // Inside a FormItem both flags must be true, and this branch returns without the
            // fine-level log written in the other branch.
            isRendered = isRendered && ((FormItem) parent).isRendered();
            if (!isRendered)
            {
                return;
            }
        }
        else
        {
            if (!isRendered)
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("End encoding component " + component.getId() + " since "
                            + "rendered attribute is set to false ");
                }
                return;
            }
        }

        // nothing is written for ajax requests
        if (AjaxUtils.isAjaxRequest(context))
        {
            return;
        }
        MResponseWriter writer = null;
        writer = context.getResponseWriter();
        assert writer != null;
        String clientId = component.getClientId(context);
        String value = this.getDisplayValue(context, component);
        if (logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Begin decoding component " + component.getId());
        }
        String forValue = null;
        String styleClass = (String) component.getAttributes().get("styleClass");
        Integer col = (Integer) component.getAttributes().get("col");
        String forClientId = null;
        forValue = (String) component.getAttributes().get("for");
        // The reference is augmented and then resolved to a component; when none is found,
        // getForComponentClientId derives the client id from the reference text instead.
        if (forValue != null)
        {
            forValue = this.augmentIdReference(context, forValue, component);
            MUIComponent forComponent = getForComponent(context, forValue, component);
            if (forComponent == null)
            {
                forClientId = getForComponentClientId(component, context, forValue);
            }
            else
            {
                forClientId = forComponent.getClientId(context);
            }
        }
        // The marker is set before any markup is written, so it is present even if writing fails
        // later.
        component.getAttributes().put(RENDER_END_ELEMENT, "yes");
        writer.startElement("label", component);
        writer.writeAttribute("id", clientId, null);
        // The client id serves as both id and name of the label.
        writer.writeAttribute("name", clientId, null);
        if (forClientId != null)
        {
            writer.writeAttribute("for", forClientId, "for");
        }
        RenderKitUtils.renderPassThruAttributes(context, writer, component);
        StringBuffer style_class = new StringBuffer();
        style_class.append("control-label ");
        // Inside a FormItem only that item's required flag counts; outside one, getRequired alone
        // decides. For example, getRequired false inside a required FormItem still yields
        // "control-label is_req ", while getRequired true inside a non-required FormItem yields
        // "control-label ".
        if (((OutputLabel) component).getRequired()||parent instanceof FormItem)//是否必填
        {
            Boolean isRequired = (parent instanceof FormItem) ? ((FormItem)parent).isRequired() : Boolean.TRUE;
            if(isRequired)
            {
                style_class.append("is_req ");
            }
        }
        if (styleClass != null)
        {
            style_class.append(styleClass + " ");
        }
        // Example: a required label outside a FormItem with styleClass "wide" gets class
        // "control-label is_req wide ".
        writer.writeAttribute("class", style_class.toString(), "styleClass");
        writer.writeText("\n", component, null);
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Value to be rendered " + value);
        }
        // getDisplayValue has already resolved the resource once; the result is looked up again
        // here before output.
        value = Messages.getResourceString(value);//国际化处理
        if ((value == null) || (value.length() == 0))
        {
            // Do Nothing
        }
        else
        {
            // write sends the text unescaped, unlike the writeText call above, so the
            // non-breaking-space entities from getDisplayValue reach the page as markup.
            writer.write(value);
        }
        writer.endElement("label");
        writer.flush();
    }

    /**
     * Resolves the current value through Messages and then converts spaces with
     * convertPlaceToNBSP; encodeBegin and getOutInfo both use it.
     */
    public String getDisplayValue (MFacesContext context, MUIComponent component)
    {
        String value = Messages.getResourceString(this.getCurrentValue(context, component));
        value = RenderKitUtils.convertPlaceToNBSP(value);
        return value;
    }

    /**
     * Builds the label as a string instead of writing it, and returns an empty string when the
     * component is not to be rendered.
     */
    public String getOutInfo (MFacesContext context, MUIComponent component)
    {
        StringBuffer writer = new StringBuffer();
        String forValue = null;
        String styleClass = (String) component.getAttributes().get("styleClass");
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        // not render
        if (!rendered)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("End encoding component " + component.getId() + " since "
                        + "rendered attribute is set to false ");
            }
            return writer.toString();
        }

        MUIComponent forComponent = null;
        String forClientId = null;
        forValue = (String) component.getAttributes().get("for");
        if (forValue != null)
        {
            forValue = this.augmentIdReference(context, forValue, component);
            forComponent = getForComponent(context, forValue, component);
            if (forComponent == null)
            {
                forClientId = getForComponentClientId(component, context, forValue);
            }
            else
            {
                forClientId = forComponent.getClientId(context);
            }
        }
        component.getAttributes().put(RENDER_END_ELEMENT, "yes");
        // Only the direct parent is checked here, unlike encodeBegin, which looks at the
        // grandparent.
        if (component.getParent() instanceof ToolBar)
        {
            writer.append("<div style='margin-top:9px;' ");
        }
        else
        {
            writer.append("<div style='margin-top:4px;' ");
        }
        if (styleClass != null)
        {
            writer.append(" class='" + styleClass + "'");
        }
        writer.append(" >");
        writer.append("&nbsp;");
        String value = this.getDisplayValue(context, component);
        if ((value == null) || (value.length() == 0))
        {
            // Do Nothing
        }
        else
        {
            writer.append(value);
        }
        // Example: value "Name" under a ToolBar without styleClass gives "<div
        // style='margin-top:9px;'  >&nbsp;Name </div>".
        writer.append(" </div>");
        return writer.toString();
    }

    @Override
    public void encodeEnd (MFacesContext context, MUIComponent component) throws IOException
    {
        if (context == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object []{"context"}));
        }
        if (component == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object []{"component"}));
        }
        // Ajax requests end here, matching encodeBegin; otherwise the marker is read and a
        // finer-level message logged, and no closing markup is written because encodeBegin already
        // closed the label.
        if (AjaxUtils.isAjaxRequest(context))
        {
            return;
        }
        String render = (String) component.getAttributes().get(RENDER_END_ELEMENT);
        if (logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "End encoding component " + component.getId());
        }
    }

}
