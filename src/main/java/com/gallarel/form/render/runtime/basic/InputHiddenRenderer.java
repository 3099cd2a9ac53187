/*
 * Handles hidden input fields. decode copies the request parameter named by the client id into the
 * component's submitted value, with blank values becoming null. getEndTextToRender renders the
 * field. On a full request it writes an input element of type hidden. On an Ajax request, and only
 * when the component is marked for refresh, it writes a script statement that sets the existing
 * element's value.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.render.abstracts.AbstractInputHiddenRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class InputHiddenRenderer extends AbstractInputHiddenRenderer {

	/**
	 * Precondition: context and component must not be null, or a NullPointerException is thrown.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "unused" })
	public void decode(MFacesContext context, MUIComponent component) {
        if (context == null) {
            throw new NullPointerException(
                    MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }

        if (component == null) {
            throw new NullPointerException(
                    MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Begin decoding component " + component.getId());
        }

        // interface/abstract class type check
        if (!(component instanceof MUIInput)) {
            if (logger.isLoggable(Level.FINE)) {
                logger
                        .fine("No decoding necessary since the component " + component.getId() + " is not an instance "
                                + "or a sub class of UIInput");
            }

            return;
        }

        String clientId = component.getClientId(context);
        assert (clientId != null);

        Map<String, String> requestMap = context.getExternalContext().getRequestParameterMap();
        // With the key absent, the submitted value is left untouched. With it present, an
        // all-whitespace value such as "  " becomes null, while " a " is kept untrimmed.
        if (requestMap.containsKey(clientId)) {

            String newValue = requestMap.get(clientId);

            // blank submitted values are treated as no value
            if (newValue != null && newValue.trim().length() == 0) {
                newValue = null;
            }

            setSubmittedValue(component, newValue);

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("new value after decoding" + newValue);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "End decoding component " + component.getId());
        }
    }


	/**
	 * Writes the hidden field for the current request and nothing for a component that is not
	 * rendered.
	 */
	@SuppressWarnings("unused")
	protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		MResponseWriter jsWriter = context.getJsWriter();
		Boolean rendered = com.gallarel.form.render.util.RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered){
			return;
		}

		InputHidden inputHidden = (InputHidden)component;
		// The currentValue argument is replaced by the component's own current value, so the value
		// passed in has no effect.
		currentValue = getCurrentValue(context,component);
		String clientId = inputHidden.getClientId(context);

		if(AjaxUtils.isAjaxRequest(context)){
			// On Ajax requests, components not marked for refresh write nothing; no input element
			// is written on this path.
			if(!RenderKitUtils.isRefreshCurrentComponent(context, component)){
    			return;
    		}
    		RenderKitUtils.writeAjaxStart(jsWriter);

    		if(currentValue==null)currentValue = "";
    		// A null value becomes "". Special characters are converted before the value is
    		// embedded in a double-quoted script string.
    		currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
    		jsWriter.write("if(document.getElementById('"
    				+ clientId + "'))document.getElementById('" + clientId
    				+ "').value=\"" + currentValue + "\";");

    		RenderKitUtils.writeAjaxEnd(jsWriter);
		}else{
			String defaultValue = (String)component.getAttributes().get("defaultValue");
			writer.startElement("input", component);
			String id = writeIdAttributeIfNecessary(context, writer, component);
			// When writeIdAttributeIfNecessary writes no id, the client id is used, so the Ajax
			// update above can find the element by that id.
			if (id == null || id.trim().length() == 0) {
				writer.writeAttribute("id", clientId,
						"id");
			}
			writer.writeAttribute("type", "hidden", "type");
			writer.writeAttribute("name", clientId,
					"clientId");
			if(currentValue != null){
                   // When a current value exists and the default value is authorised, a set
                   // defaultValue attribute replaces it.
                   if(RenderKitUtils.isAuthedDefaultValue(context,component)
                		   && defaultValue != null && !"null".equals(defaultValue)){
                   	   currentValue = defaultValue;
                   }
                   writer.writeAttribute("value", currentValue,
                   		"value");
           }else{
           		// Without a current value, defaultValue is written whenever it is not null, with
           		// no authorisation check. With neither value, the input has no value attribute.
           		if(defaultValue != null){
           			writer.writeAttribute("value", defaultValue,
           					"value");
           		}
           }


			writer.endElement("input");
		}
	}



}
