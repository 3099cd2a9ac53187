/*
 * Renders one radio button and reads it back from the request, working in two modes chosen by the
 * "groupId" attribute. Without a group, the radio acts as a boolean: its input is named by the
 * client id, its value is "true", and decode turns the submitted text into "true" or "false". With
 * a group, every radio shares the group id as its input name and carries its own item value, so
 * decode stores whichever item value the browser sent and getConvertedValue keeps it as a String.
 * encodeBegin writes the full markup on a normal request, or on an ajax refresh writes only script
 * that updates the checked, disabled and readonly state of the element already on the page.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.render.abstracts.AbstractRadioRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RadioRenderer extends AbstractRadioRenderer {
		
	/**
	 * Separate "PageView" log, used only to record the missing item value error in encodeBegin.
	 */
	private static Log loggerM = LogFactory.getLog("PageView");
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"})); //$NON-NLS-1$
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"})); //$NON-NLS-1$
		}

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "Begin decoding component " + component.getId()); //$NON-NLS-1$
		
		
		String clientId = component.getClientId(context);
		assert (clientId != null);
		Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		// A standalone radio is named by its client id and has the value "true", so this parameter
		// is "true" when checked and absent (null) otherwise.
		String newValue = requestParameterMap.get(clientId);
		String groupId = (String)component.getAttributes().get("groupId");
		// In a group the browser sends the checked radio's item value under the group id, so each
		// radio in the group decodes the same value, or null when none is checked.
		if (StringUtils.isNotEmpty(groupId)) {
			 newValue = requestParameterMap.get(groupId);
		}else if ("on".equalsIgnoreCase(newValue) || "yes".equalsIgnoreCase(newValue)
				|| "true".equalsIgnoreCase(newValue)) {
			// Accepts the common checkbox spellings in any case, e.g. "on" or "YES" becomes
			// "true"; null or any other text falls to "false".
			newValue = "true";
		}else {
			newValue = "false";
		}
		

		// The submitted value is always a String here; getConvertedValue applies the same groupId
		// test to decide its final type.
		setSubmittedValue(component, newValue);
		if (logger.isLoggable(Level.FINE))
			logger.fine("new value after decoding" + newValue); //$NON-NLS-1$

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "End decoding component " + component.getId()); //$NON-NLS-1$
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		MResponseWriter jsWriter = context.getJsWriter();
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		Radio radio = (Radio)component;
		String styleClass = (String)component.getAttributes().get("styleClass");
		String itemValue = radio.getItemValue();
		String groupId = (String)component.getAttributes().get("groupId");
		// A grouped radio needs an item value because it is both the value the browser submits and
		// the value compared against the current value to set the checked state.
		if (StringUtils.isNotEmpty(groupId) && StringUtils.isEmpty(itemValue)) {
			loggerM.error("itemValue is must input when groupId is not empty!");
			throw new RuntimeException("itemValue is must input when groupId is not empty!");
		}
        Boolean isDefaultValue = RenderKitUtils.isDefaultValue(context, component);
        Boolean defaultValue = null;
        // The default value is read only when the helper reports a default applies, and is used
        // below only when there is no current value.
        if (isDefaultValue) {
        	defaultValue = (Boolean)component.getAttributes().get("defaultValue");
        }
        String currentValue = this.getCurrentValue(context, component);
		String clientId = radio.getClientId(context);
		String itemClientId = RenderKitUtils.getMatrixComponentID(clientId);
		itemClientId = clientId;
		String proxyId = RenderKitUtils.getFormProxyId(component, context);
		String radioName = clientId;
		// Standalone radios get the fixed item value "true", matching what decode produces, so the
		// checked comparison below works for both modes.
		if (!FacesUtils.isEmpty(groupId)) {
			radioName = groupId;			
		}else {
			itemValue = "true";
		}
		// Disabled is simply the inverse of the editable check.
		boolean disabled = RenderKitUtils.isEditableCurrentComponent(context, component)?false:true;	
		if (AjaxUtils.isAjaxRequest(context)) {
			// Components not marked for refresh produce no script on an ajax request.
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);
			RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
			
			// Only a grouped radio that is not the current one is left alone, because checking its
			// sibling in the same name group unchecks it in the browser; a standalone radio has no
			// sibling, so it is unchecked explicitly.
			if (!FacesUtils.isEmpty(currentValue) && itemValue.equals(currentValue)) {
				jsWriter.write("document.getElementById(\"" + itemClientId + "\").checked=true;");	
			} else if (FacesUtils.isEmpty(groupId)) {
				jsWriter.write("document.getElementById(\"" + itemClientId + "\").checked=false;");
			}
			if (!disabled) {
				jsWriter.write("document.getElementById(\"" + itemClientId + "\").disabled=false;");
				// An editable radio that cannot be edited is flagged readonly on its wrapper div,
				// the element with the "_div" suffix written on the full render.
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
				if (!canEdit) {
		            	jsWriter.write("document.getElementById(\"" + itemClientId + "_div\").setAttribute('readonly', 'true');");
		        }
			}else {
				jsWriter.write("document.getElementById(\"" + itemClientId + "\").disabled=true;");
			}
			
			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {
			
			String name = radio.getName();
			StringBuffer checkBoxHtml5Str = new StringBuffer();
			String style = radio.getStyle();
			if (style == null || style.trim().length() <= 0) {
				style = "";
			}
            		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
			// The wrapper div's "_div" id is the one the ajax branch targets for the readonly
			// flag.
			checkBoxHtml5Str.append("<div class=\"form-group;\" id=\"" + itemClientId + "_div\" name=\"" + radioName + "\" style='" + style + ";display: inline-table;min-height:33px; ");
			// A radio that is not rendered is still written but hidden, so a later ajax refresh
			// can find its elements.
			if (!rendered) {
	            checkBoxHtml5Str.append(" display: none; ");
	        }
			checkBoxHtml5Str.append(" ' ");
	    	if (!canEdit) {
				checkBoxHtml5Str.append(" readonly=\"true ");
				checkBoxHtml5Str.append("\" ");
			}
	    	checkBoxHtml5Str.append(">");
			checkBoxHtml5Str.append("<input type=\"radio\" class=\"box\" ");
			checkBoxHtml5Str.append("id=\"" + itemClientId + "\" name=\"" + radioName + "\" ");
			// The native input is kept invisible and absolutely placed; its state change is seen
			// through the "ifChanged" event bound below rather than the native change event.
			checkBoxHtml5Str.append("style=\"position: absolute; opacity: 0;\" ");
			checkBoxHtml5Str.append("value=\"" + itemValue + "\" ");
			if (!FacesUtils.isEmpty(currentValue)) {
				// The current value may hold several comma separated values; e.g. current value
				// "a,b" with item value "b" marks this radio checked.
				String[] cValues = currentValue.split(",");
				 for (String s: cValues) {
					 if (itemValue.equals(s)) {
						 checkBoxHtml5Str.append("checked");
						 break;
					 }
				 }
			}else if (Boolean.TRUE.equals(defaultValue)) {
				checkBoxHtml5Str.append("checked");
	        }
			String onchangeFunc = radio.getOnchange();
			if (!canEdit) {
				checkBoxHtml5Str.append(" readonly=\"readonly ");
				checkBoxHtml5Str.append("\" ");
			}
			
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
	        if (isRequired) {
	        		checkBoxHtml5Str.append(" required=\"" + isRequired + "\"");
	        }			
	        checkBoxHtml5Str.append(ComponentValidatorHelper.getComponentValidatorsHtml(radio));
			checkBoxHtml5Str.append("/>");
			
			String labelValue = radio.getLabelValue();
			if (labelValue == null || labelValue.trim().length() == 0) {
			labelValue = "";
			}
			checkBoxHtml5Str.append("&nbsp;" + labelValue);
			
			checkBoxHtml5Str.append("</div>");
			// The whole element is built in the buffer and written in one call.
			writer.write(checkBoxHtml5Str.toString());

			if (onchangeFunc != null && onchangeFunc.trim().length() > 0) {
				// The onchange code goes to the script writer inside its own script tag, bound to
				// "ifChanged" on the input's id.
				jsWriter.write("<script>$('#" + itemClientId + "').on('ifChanged', function (event) {" + onchangeFunc + "});</script>");
			}
		}
	}
	
	/**
	 * A grouped radio keeps the submitted item value as a String (null when nothing was checked);
	 * a standalone one becomes a Boolean, where "true" gives TRUE and "false" or null gives FALSE.
	 */
	public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue) throws MConverterException {
		Object value = null;
		String groupId = (String)component.getAttributes().get("groupId");
		String newValue = (String)submittedValue;		
		if (StringUtils.isNotEmpty(groupId)) {
			value = newValue;
		}else {
			value = Boolean.valueOf(newValue);
		}
    	return value;
    }

	/**
	 * Nothing is written after the radio element.
	 */
	@Override
	public void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue) throws IOException {
	}
}
