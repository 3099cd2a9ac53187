/*
 * Decodes and renders an ActionSupport component, which ties a client-side event on its parent
 * component to a server request. On decode, a request parameter named by the component's client id
 * queues an MActionEvent on the component. On encodeEnd, outside Ajax requests, it writes a script
 * that observes the event on the parent's client object. That script also defines the function
 * that gathers data and posts it to the form proxy's action URL. The posted data maps the
 * component's client id to the event name, which is how decode later recognizes the call.
 * getFormTID supplies the form TID sent with each request.
 */
package com.gallarel.form.render.runtime.basic;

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

public class ActionSupportRenderer extends MRenderer{
	protected static final Logger logger = Util2.getLogger("javax.enterprise.resource." +
	        "webcontainer.jsf.renderkit");
	
	public ActionSupportRenderer(){}

	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
			        "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
			        "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component " + component.getId());
		}
		
		ActionSupport action = (ActionSupport)component;
		// An ActionSupport with no action fails decoding with a NullPointerException that names
		// its id.
		if(action.getAction() == null){
			throw new NullPointerException("Invalid action of ActionSupport:"
			        + action.getId());
		}
		
		String clientId = component.getClientId(context);
		Map<String, String> requestParameterMap = context.getExternalContext()
		        .getRequestParameterMap();
		// Only presence matters: any non-null value queues the event. The generated script sends
		// the event name as that value.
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
	public void encodeEnd(MFacesContext context, MUIComponent component)
	        throws IOException {
		ActionSupport as = (ActionSupport) component;
		FormEvent formEvent = as.getFormEvent();
		// With no FormEvent, or during an Ajax request, no script is written, so the handler is
		// registered only on full renders.
		if (formEvent == null) {
			return;
		}
		if(AjaxUtils.isAjaxRequest(context)){
			return;
		}

		MResponseWriter jsWriter = context.getJsWriter();

		String parentClientId = as.getParent().getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(parentClientId);
		String formProxyId = RenderKitUtils.getFormProxyId(as, context);
		String formId = RenderKitUtils.getFormId(as, context);

		jsWriter.write("<script>");
		// For item x and event click this writes x.observe(x,'<attribute>','x.ajaxFun_click()');
		// x.ajaxFun_click=function(){, where the attribute is the name RenderKitUtils maps the
		// event to.
		jsWriter.write(itemID + ".observe(");
		jsWriter.write(itemID);
		jsWriter.write(",");
		jsWriter.write("'" + RenderKitUtils.getISCAttributeName(as.getEvent())
		        + "'");
		jsWriter.write(",");
		jsWriter.write("'" + itemID + ".ajaxFun_" + as.getEvent() + "()');");
		jsWriter.write(itemID + ".ajaxFun_" + as.getEvent() + "=function(){");
		String type = formEvent.getType();
		if ("custom".equals(type)) {
			String dataJS = formEvent.getDataJS();
			String successJS = formEvent.getSuccessJS();
			if (successJS != null && successJS.trim().length() > 0) {
				// Only the function name is kept, so it is passed as a callback reference:
				// onSaved(r) becomes onSaved. A blank value becomes the JavaScript literal null.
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
			
			// A missing form TID is sent as an empty string in this branch.
			String ftid = getFormTID(component,context);
			if(ftid == null){
				ftid = "";
			}

			if (conditionJS != null && conditionJS.trim().length() > 0) {
				// A name with no parenthesis after its first character gets () appended so that it
				// is called: check becomes check(), while check(1) is kept.
				if (conditionJS.indexOf("(") <= 0) {
					conditionJS += "()";
				}
				// The condition wraps the whole request, and its closing brace is written after
				// sendRequest.
				jsWriter.write(" var condition = " + conditionJS + ";");
				jsWriter.write("if(condition){");
			}
			
			jsWriter.write("var data = null;");
			
			if (dataJS != null && dataJS.trim().length() > 0) {
				if (dataJS.indexOf("(") <= 0) {
					dataJS += "()";
				}
				
				jsWriter.write("data = " + dataJS + ";");
			} 
	
			// A falsy result from dataJS is replaced by an empty object. The fixed entries written
			// next overwrite any entries of the same name.
			jsWriter.write("if(!data)data={};data[\""
			        + as.getClientId(context) + "\"]=\"" + as.getEvent()
			        + "\";");
			jsWriter.write("data[\"X-Requested-With\"]=\"XMLHttpRequest\";");
			jsWriter.write("data[\"javax.matrix.faces.ViewState\"]=\"\";");
			jsWriter.write("data[\"" + formId + "\"]=\"" + formId + "\";");
			jsWriter.write("data[\"" + FormConstants.MATRIX_COMMAND_ID + "\"]=\""
			        + as.getId() + "\";");
			jsWriter.write("data[\"" + FormConstants.MATRIX_FORM_TID + "\"]=\""
			        + ftid + "\";");
			jsWriter.write("data[\"isCustomAJAX\"]=\"true\";");
			
			jsWriter.write("var url = " + formProxyId + ".action;");
			jsWriter.write("Matrix.sendRequest(url,data,"+successJS+","+failJS+")");

			if (conditionJS != null && conditionJS.trim().length() > 0) {
				jsWriter.write("}");
			}

		} else {	
			// Other event types post every field of the form via Matrix.formToObject. The response
			// goes to Matrix.update through RPCManager.
			String ftid = getFormTID(component,context);
			jsWriter.write("var data = Matrix.formToObject(\"" + formId
			        + "\");");
			jsWriter.write("if(!data)data={};data[\""
			        + as.getClientId(context) + "\"]=\"" + as.getEvent()
			        + "\";");
			jsWriter.write("data[\"X-Requested-With\"]=\"XMLHttpRequest\";");
			jsWriter.write("data[\"" + FormConstants.MATRIX_COMMAND_ID + "\"]=\""
			        + as.getId() + "\";");
			jsWriter.write("data[\"" + FormConstants.MATRIX_FORM_TID + "\"]=\""
	        + ftid + "\";");
			jsWriter.write("var url = " + formProxyId + ".action;");
			jsWriter.write("RPCManager.sendRequest({params:data,callback:Matrix.update,httpMethod:\"POST\",actionURL:url});");
		}

		// Closes the ajaxFun function and the script element that were opened above.
		jsWriter.write("}");
		jsWriter.write("</script>");

	}

	/**
	 * Climbs the parent chain to a root view that has no parent, then returns that view's form
	 * TID.
	 */
	public static String getFormTID(MUIComponent child, MFacesContext context) {
		String formId = null;
		MUIComponent component = child;
		do{
			if (component.getParent() == null
					&& component instanceof MUIViewRoot) {
				break;
			}
			component = component.getParent();
		} while (true);
		if (component instanceof MUIViewRoot) {
			formId = ((MUIViewRoot) component).getFormTId();
		} 
		return formId;
	}

}
