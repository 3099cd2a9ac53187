/*
 * Renders and decodes an action-support component that ties a browser event on its parent element
 * to an AJAX request. On a full page render, encodeEnd writes a script that registers a jQuery
 * handler on the parent's element. The handler calls a generated per-event function. That function
 * either builds a custom data object and calls Matrix.sendRequest, or serializes the enclosing
 * form and posts it with $.ajax. The generated data always carries a key named after the
 * component's client id, holding the event name. decode looks for that key on the next request and
 * queues an action event when it is present. getFormTID finds the form tid that both script
 * variants send.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.action.ActionSupport;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;
import javax.matrix.faces.render.MRenderer;

@SuppressWarnings("deprecation")
public class ActionSupportRenderer extends MRenderer {
	/**
	 * Used only for FINER tracing at the start of decode.
	 */
	protected static final Logger logger = Util2
			.getLogger("javax.enterprise.resource.webcontainer.jsf.renderkit");

	public ActionSupportRenderer() {

	}

	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "component" }));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component "
					+ component.getId());
		}
		// A component that is not an ActionSupport fails here with a ClassCastException. A missing
		// action fails with a NullPointerException even when no event was sent.
		ActionSupport action = (ActionSupport) component;
		if(action.getAction() == null){
			throw new NullPointerException("Invalid action of ActionSupport:" + action.getId());
		}
		String clientId = component.getClientId(context);
		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();
		// Only the presence of the parameter matters, not its value, which the generated script
		// sets to the event name.
		if (requestParameterMap.get(clientId) != null) {
			MActionEvent actionEvent = new MActionEvent(component);
			component.queueEvent(actionEvent);
		}
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent child)
			throws IOException {
		ActionSupport as = (ActionSupport) child;
		FormEvent formEvent = as.getFormEvent(); 
		// Components without a FormEvent render no script at all.
		if (formEvent == null) {
			return;
		}
		Boolean isAjaxRequest = AjaxUtils.isAjaxRequest(context);
		// Script is emitted only on full page renders, so repeated AJAX updates do not register
		// the handler again.
		if (isAjaxRequest) {
			return;
		}
		MResponseWriter jsWriter = context.getJsWriter();
		String parentClientId = as.getParent().getClientId(context);
		// The parent's client id serves both as the jQuery selector and as the name the handler
		// function hangs off. For example, parent "f1" with event "click" gives f1.ajaxFun_click.
		String itemID = parentClientId;
		String formProxyId = RenderKitUtils.getFormProxyId(as, context);
		String formId = RenderKitUtils.getFormId(as, context);
		jsWriter.write("<script>");
		jsWriter.write("$(document).ready(function(){");
		jsWriter.write("$('#" + itemID + "').on(");
		// The event name is translated by RenderKitUtils into the HTML5 event name that jQuery
		// binds to.
		jsWriter.write("'" + RenderKitUtils.getISCAttributeNameForHtml5(as.getEvent()) + "'");
		jsWriter.write(",");
		jsWriter.write("function(){");
		jsWriter.write(itemID + ".ajaxFun_"+as.getEvent()+"();");
		jsWriter.write("});");
		jsWriter.write("});");

		// ajax call function
		jsWriter.write(itemID + ".ajaxFun_"+as.getEvent()+"=function(){");
		String type = formEvent.getType();
		if("custom".equals(type)){
			String dataJS = formEvent.getDataJS();
			String successJS = formEvent.getSuccessJS();
			if (successJS != null && successJS.trim().length() > 0) {
				// Only the function name before "(" is kept, so "onOk(x)" becomes "onOk" and is
				// passed as a callback reference. A blank value becomes the literal null.
				int index = successJS.indexOf("(");
				if (index != -1) {
					successJS = successJS.substring(0, index);
				}
			} else {
				successJS = "null";
			}
			String failJS = formEvent.getFailJS();
			if (failJS != null && failJS.trim().length() > 0) {
				int index = failJS.indexOf("(");
				if (index != -1) {
					failJS = failJS.substring(0, index);
				}
			} else {
				failJS = "null";
			}
			String conditionJS = formEvent.getConditionJS();
			String ftid = getFormTID(child, context);
			if (ftid == null) {
				ftid = "";
			}
			if (conditionJS != null && conditionJS.trim().length() > 0) {
				// "(" at index 0 or absent both get "()" appended. For example, "check" becomes
				// "check()", so the condition is evaluated rather than referenced.
				if (conditionJS.indexOf("(") <= 0) {
					conditionJS = conditionJS + "()";
				}
				jsWriter.write(" var condition = " + conditionJS + ";");
				jsWriter.write("if(condition){");
			}
			jsWriter.write("var data = null;");
			if (dataJS != null && dataJS.trim().length() > 0) {
				if (dataJS.indexOf("(") <= 0) {
					dataJS = dataJS + "()";
				}
				jsWriter.write("data = "+dataJS +";");
			}
			// The returned data may be falsy, so it is replaced by an empty object before the
			// client-id key that decode checks is added.
			jsWriter.write("if(!data)data={};data[\""+as.getClientId(context)+"\"]=\""+as.getEvent()+"\";");
			jsWriter.write("data[\"X-Requested-With\"]=\"XMLHttpRequest\";");
			jsWriter.write("data[\"javax.matrix.faces.ViewState\"]=\"\";");
			jsWriter.write("data[\"" + formId + "\"]=\"" + formId + "\";");
			jsWriter.write("data[\""+ FormConstants.MATRIX_COMMAND_ID +"\"]=\""+as.getId()+"\";");
			jsWriter.write("data[\""+ FormConstants.MATRIX_FORM_TID +"\"]=\""+ftid+"\";");
			jsWriter.write("data[\"isCustomAJAX\"]=\"true\";");
			// Custom requests go to the form proxy's action URL, not the form's own action.
			jsWriter.write("var url = "+formProxyId+".action;");
			jsWriter.write("Matrix.sendRequest(url,data,"+successJS+","+failJS+")");
			// Closes the if block that was opened only when a condition was written.
			if (conditionJS != null && conditionJS.trim().length() > 0) {
				jsWriter.write("}");
			}
			
		}else{
			String ftid = getFormTID(child, context);
			if (ftid == null) {
				ftid = "";
			}
			// post the serialized form fields via ajax
			jsWriter.write("var array = $('#" + formId + "').serializeArray();");
			jsWriter.write("var data={};");
			jsWriter.write("$.each(array, function() {");
			jsWriter.write("if (data[this.name] !== undefined) {");
			jsWriter.write("if (!data[this.name].push) {");
			jsWriter.write("data[this.name] = [data[this.name]];");
			jsWriter.write("}");
			jsWriter.write("data[this.name].push(this.value || '');");
			jsWriter.write("} else {");
			jsWriter.write("data[this.name] = this.value || '';");
			jsWriter.write("}");
			jsWriter.write("});");
			// Adds the same client-id key as the custom branch, so decode queues the action for
			// both variants.
			jsWriter.write("if(!data)data={};data[\""+as.getClientId(context)+"\"]=\""+as.getEvent()+"\";");
			jsWriter.write("data[\"X-Requested-With\"]=\"XMLHttpRequest\";");
			jsWriter.write("data[\"" + FormConstants.MATRIX_COMMAND_ID + "\"]=\"" + as.getId() + "\";");
			jsWriter.write("data[\"" + FormConstants.MATRIX_FORM_TID + "\"]=\"" + ftid + "\";");
			jsWriter.write("var url = document.getElementById('" + formId + "').action;");
			// The response body is wrapped as result.data before being handed to Matrix.update.
			jsWriter.write("$.ajax({" 
				+ "type : 'post'," 
				+ "url : url," 
				+ "data: data,"
				+ "success : function(data) {"
				+ "var result={};"
				+ "result.data=data;"
				+ "Matrix.update(result);" 
				+ "}});");
			
		}
		// Closes the generated ajaxFun function opened above.
		jsWriter.write("}");
		jsWriter.write("</script>");
	}
	
	/**
	 * Climbs parents until it reaches a view root with no parent, then returns that root's form
	 * tid. Callers replace a null result with an empty string.
	 */
	public static String getFormTID(MUIComponent child,MFacesContext context) {
		String formId = null;
		MUIComponent component = child;
		while (component.getParent() != null
				|| !(component instanceof MUIViewRoot)) {
			component = component.getParent();
		}
		if (component instanceof MUIViewRoot) {
			 formId = ((MUIViewRoot)component).getFormTId();
		}
		return formId;
	}

}
