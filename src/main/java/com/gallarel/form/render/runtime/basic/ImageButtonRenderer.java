/*
 * Turns clicks on an image button into queued action events and renders the button as a
 * client-side isc.ImgButton widget. decode treats a click as present when the request has a
 * parameter for the button's client id, or for its ".x" or ".y" image coordinates, and it never
 * queues an event for a reset type. encodeBegin writes a wrapper div to the response writer. On
 * non-Ajax requests it also writes a creation script to the JS writer, followed by a click
 * function built by writeClickJSEvent. That function shows a mask and runs the user onclick. For
 * submit buttons it then records the button in a hidden command input and posts the form, either
 * by Ajax (partial submit) or as a full submit, optionally behind a confirm dialog. The global
 * "<clientId>_flag" variable declared in encodeBegin is set to true by that click function.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.ImageButton;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Basic renderer implementation for <code>ImageButton</code>.</p>
 *
 *
 */
public class ImageButtonRenderer extends
		BaseRenderer {

	/**
	 * <p>Renderer will handle decode.</p>.
	 *
	 * @param context the <code>MFacesContext</code> for the current request
	 * @param component	{@link MUIComponent} to decode.
	 *
	 * @throws NullPointerException if <code>context</code> or
	 *                              <code>component</code> is <code>null</code>
	 */
	@Override
	@SuppressWarnings({ "unchecked", "unused" })
	public void decode(MFacesContext context, MUIComponent component){

		// suppress decoding if "rendered" property on the component is
		// false.

			if (context == null) {
				// Both null checks run before the rendered check, so a null argument always
				// throws, even for a component that would be skipped.
				throw new NullPointerException(MessageUtils2
						.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
			}
			if (component == null) {
				throw new NullPointerException(MessageUtils2
						.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
			}
			// A component that is not rendered for this request queues no event.
			Boolean rendered = com.gallarel.form.render.util.RenderKitUtils.isRenderCurrentComponent(context, component);
			if(!rendered){
				return;
			}
			// Image inputs submit "<id>.x" and "<id>.y" rather than a value under the id itself.
			// For example, with client id f:b1, a request carrying only f:b1.x=5 still counts as a
			// click, while a request with none of the three keys returns here.
			String clientId = component.getClientId(context);
			Map<String,String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
			String value = requestParameterMap.get(clientId);
			if(value == null){
				if(requestParameterMap.get(clientId + ".x") != null
						|| requestParameterMap.get(clientId + ".y") != null){
					//user click button.
				}else{
					return;
				}
			}
			// The type attribute is read from the attribute map here; a reset button returns
			// before an event is created, even when it was clicked.
			String type = (String)component.getAttributes().get("type");
			if ("reset".equals(type)) {
		        return;
		    }
			MActionEvent actionEvent = new MActionEvent(component);
			component.queueEvent(actionEvent);

	}

	/**
	* <p>this method will write begin tag info.</p>
	*/
	@Override
	@SuppressWarnings({ "unused", "unchecked" })
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		Boolean rendered = com.gallarel.form.render.util.RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered){
			return;
		}

		boolean isView = false;

		// When the matrix_view_flag request parameter is exactly "true", nothing at all is
		// written, not even the wrapper div.
		String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
		if("true".equals(viewFlag)){
			return;
		}

		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		ImageButton button = (ImageButton)component;
		String styleClass = (String)component.getAttributes().get("styleClass");

		String clientId = button.getClientId(context);
		String buttonType = button.getButtonType();
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		RenderKitUtils.getFormProxyId(component, context);
		// The button is disabled if either check fails: the component is not editable now, or it
		// cannot be edited at all.
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        if(!canEdit){
        	disabled = true;
        }

		if("button".equals(buttonType) || "reset".equals(buttonType)){
			button.setType(buttonType);
		}else{
			button.setType(buttonType);
		}

		//partial submit buttons are rendered as plain buttons
		Boolean isPartialSubmit = button.isPartialSubmit();
		// This runs after the type was set from buttonType, so for partial-submit buttons "button"
		// always wins over any configured type.
		if(isPartialSubmit != null && isPartialSubmit.booleanValue()){
			button.setType("button");
		}


		// The wrapper div is opened here and closed at the end of the method, on Ajax and non-Ajax
		// requests alike; only the script between them depends on the request kind.
		StringBuffer divSB = new StringBuffer();
		String startDiv = RenderKitUtils.renderStartDisplayDivForFormItem(context, component,rendered);
		divSB.append(startDiv);
		writer.write(divSB.toString());

		//render Button Script
		if (!AjaxUtils.isAjaxRequest(context)) {
			// Only non-Ajax requests get this script.
			StringBuffer componentJS = new StringBuffer();
			componentJS.append("<script>");
			componentJS.append("isc.ImgButton.create({");
			// The widget's ID is the id derived from the client id. That same value is passed to
			// writeClickJSEvent as buttonId, so the click function is attached to this widget
			// variable.
			componentJS.append("ID:\"" + itemID + "\"");
			componentJS.append(",name:\"" + clientId + "\"");
			componentJS.append(RenderKitUtils.renderPanelIdForComponent(context,component));

			if (!FacesUtils.isEmpty(styleClass))
				componentJS.append(",baseStyle:\"" + styleClass + "\"");

			//render showDisabled
			Boolean showDisabled =  button.getShowDisabled();
			// Each show* flag defaults to off: a null or false getter emits "<flag>:false", and
			// true emits nothing, leaving the widget's own default in effect.
			if(showDisabled == null || !showDisabled){
				componentJS.append(",showDisabled:false");
			}

			//render showDisabledIcon
			Boolean showDisabledIcon =  button.getShowDisabledIcon();
			if(showDisabledIcon == null || !showDisabledIcon){
				componentJS.append(",showDisabledIcon:false");
			}

			//render showDown
			Boolean showDown =  button.getShowDown();
			if(showDown == null || !showDown){
				componentJS.append(",showDown:false");
			}
			//render showDownIcon
			Boolean showDownIcon =  button.getShowDownIcon();
			if(showDownIcon == null || !showDownIcon){
				componentJS.append(",showDownIcon:false");
			}

			componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
			//render showRollOver
			Boolean showRollOver =  button.getShowRollOver();
			if(showRollOver == null || !showRollOver){
				componentJS.append(",showRollOver:false");
			}
			//render showRollOverIcon
			Boolean showRollOverIcon =  button.getShowRollOverIcon();
			if(showRollOverIcon == null || !showRollOverIcon){
				componentJS.append(",showRollOverIcon:false");
			}

			String positionJS = RenderKitUtils.renderComponentPositionProperty(component);
			if(!FacesUtils.isEmpty(positionJS)){
				componentJS.append("," + positionJS);
			}

			// A missing size falls back to 18. For example, a width value of "40" yields
			// ",width:40", and an empty one yields ",width:18"; height follows the same rule.
			String width = RenderKitUtils.getComponentSizeValue(component,"width");
			if(!FacesUtils.isEmpty(width)){
				componentJS.append(",width:" + width);
			}else{
				componentJS.append(",width:18");
			}

			String height = RenderKitUtils.getComponentSizeValue(component,"height");
			if(!FacesUtils.isEmpty(height)){
				componentJS.append(",height:" + height);
			}else{
				componentJS.append(",height:18");
			}

			String customIcon = button.getCustomIcon();
			String iconClass = button.getIconClass();

			//icon must put after width and height,because isc has a high-priority for share image
			if (StringUtils.isNotEmpty(customIcon)) {
				componentJS.append(",src:\""+RenderKitUtils.encodeResourceURL(context,customIcon)+"\"");
			} else {
				if(!FacesUtils.isEmpty(iconClass)){
					componentJS.append(",src:\""+RenderKitUtils.getIconSRCFromClass(context,iconClass)+"\"");
				}
			}

			String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
			if(!FacesUtils.isEmpty(extAttribute)){
				componentJS.append(extAttribute);
			}

			// The pass-through string is prefixed with a comma here, while the extension attribute
			// string above is appended as returned.
			String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(context, writer,component,RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
			if(!FacesUtils.isEmpty(passThruAttr)){
				componentJS.append("," + passThruAttr);
			}

			// The disabled property is emitted only when it is true, so ",disabled:true" is the
			// only form it ever takes.
			if(disabled){
				componentJS.append(",disabled:" + disabled);
			}

			String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context,component, new String[]{"onclick"});
			if(!FacesUtils.isEmpty(jsEvent)){
				componentJS.append("," + jsEvent);
			}

			componentJS.append("});");
			// Declares a page-level "<clientId>_flag" variable initialised to false; the submit
			// path of the click function sets it to true.
			componentJS.append(" var " + component.getClientId(context) + "_flag = false;");

			//render onClick event.
			String clickEventJS = this.writeClickJSEvent(context, button, itemID);
			if(!FacesUtils.isEmpty(clickEventJS)){
				componentJS.append(clickEventJS);
			}

			componentJS.append("</script>");

			jsWriter.write(componentJS.toString());
		}

		StringBuffer endDivSB = new StringBuffer();
		String endDiv = RenderKitUtils.renderEndDisplayDivForFormItem(context, component,rendered);
		endDivSB.append(endDiv);
		writer.write(endDivSB.toString());

	}

	/**
	 * Builds the script for the button's click handler.
	 *
	 * @param context the current faces context
	 * @param button the image button
	 * @param buttonId the script id of the button
	 * @return the click handler script, or an empty string if none is needed
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private String writeClickJSEvent(MFacesContext context,
			ImageButton button, String buttonId){

		// Uses the component id, not the client id; the buttonId parameter is what names the
		// widget in the script.
		String clientId = button.getId();
		RenderKitUtils.getMatrixComponentID(clientId);
        String buttonType = button.getButtonType();
        String formId = RenderKitUtils.getFormId(button, context);
        String onclick = button.getOnclick();
        StringBuffer result = new StringBuffer();

        //add mask
      	result.append(buttonId + ".click=function(){");
      	result.append("Matrix.showMask();");

      	// write onclick message
      	if(StringUtils.isNotEmpty(onclick)) {
      		// The onclick code is run through eval inside a double-quoted string. Its result
      		// decides whether the click goes on: a non-null result that loosely equals false
      		// (false, 0 or "") hides the mask and cancels.
      		String onclickS1="var x = eval(\"";
      		String onclickS2="\");";
      		String onclickS3 ="if(x!=null && x==false){Matrix.hideMask();return false;}";
      		if(!onclick.endsWith(";")){
      			onclick += ";";
      		}

      		result.append(onclickS1);
      		// Backslashes are escaped before quotes so the quote escapes are not doubled. For
      		// example, alert("hi") first gains a ";" and then becomes alert(\"hi\"); inside the
      		// eval literal.
      		result.append(onclick.replace("\\", "\\\\").replace("\"", "\\\""));
      		result.append(onclickS2);
      		result.append(onclickS3);

      	}

      	// A null button type counts as submit, and the comparison ignores case, so "SUBMIT" also
      	// takes this branch.
      	if ((buttonType == null || "submit".equals(buttonType.toLowerCase()))) {

      		// Without a form id the whole script is dropped, including any onclick, so the widget
      		// gets no click function at all.
      		if(formId == null)return "";
	       	  result.append(button.getClientId(context) + "_flag = true; ");

	       	  // The presence of an action is fixed as a literal when the page is rendered. Without
	       	  // an action, the function sets the flag, hides the mask and returns false before any
	       	  // submit code runs.
	       	  String actionFlag = "false";
	       	  if(button.getAction() != null){
	       		  actionFlag = "true";
	       	  }
	       	  result.append("if(!" + actionFlag + "){Matrix.hideMask();return false;}");

	    	String formProxy = RenderKitUtils.getFormProxyId(button, context);
	          boolean immediate = button.isImmediate();
	          // Form validation runs only for non-immediate buttons with validateForm set; a falsy
	          // result from the form proxy's validate() cancels the click.
	          if (!immediate) {
	              boolean validateForm = button.isValidateForm();
	              if (validateForm) {
	                  String _mgrValidate="if(!";
	                  String _mgrValidate2="";
	                  result.append(_mgrValidate + formProxy +".validate()){Matrix.hideMask();return false;}"+_mgrValidate2);
	              }
	          }

	          // Any existing command input is removed before a new one is added, so the form
	          // carries a single MATRIX_COMMAND_ID field whose value is this button's client id.
	          result.append("var vituralbuttonHidden = document.getElementById('" + FormConstants.MATRIX_COMMAND_ID + "');");
	          result.append("if(vituralbuttonHidden)vituralbuttonHidden.parentNode.removeChild(vituralbuttonHidden);");

	          result.append("var currentForm = document.getElementById('"+formId+"');");

	          result.append("var buttonHidden = document.createElement('input');" +
              "buttonHidden.type='hidden';"+
	          "buttonHidden.name='" + FormConstants.MATRIX_COMMAND_ID + "';");
	          result.append("buttonHidden.id='" + FormConstants.MATRIX_COMMAND_ID + "';");
	          result.append("buttonHidden.value='"+ button.getClientId(context) +"';currentForm.appendChild(buttonHidden);");



	          Boolean isPartialSubmit = button.isPartialSubmit();
	          Boolean isConfirm = button.isConfirm();
	          // Partial submit posts the form through Matrix.send with the pair {clientId: value}.
	          // The response goes to Matrix.update, followed by the onpostclick code when it is
	          // not blank.
	          if(isPartialSubmit != null && isPartialSubmit.booleanValue()){
	        	  StringBuffer sb = new StringBuffer();
	        	  sb.append(RenderKitUtils.getClickJSForQueryDataGrid(context, button));
	        	  // A false result from converting data-grid data hides the mask and stops before
	        	  // sending.
	        	  sb.append("var _mgr=Matrix.convertDataGridDataOfForm('"+formId+"');if(_mgr!=null&&_mgr==false){Matrix.hideMask();return false;}");
		          sb.append("Matrix.send(");
		          sb.append("'"+formId+"'");

		          sb.append(",{'");
		          sb.append(button.getClientId(context));
		          sb.append("':'");
		          sb.append(button.getValue());

		          if(button.getOnpostclick()!=null && button.getOnpostclick().trim().length()>0){
		          	sb.append("'},function(data){ Matrix.update(data); "+button.getOnpostclick() +"});");
		          }else{
		          	sb.append("'},function(data){ Matrix.update(data); });");
		          }
		          // With confirm on, the send code runs inside the isc.confirm callback only when
		          // the user accepts; a null message becomes an empty one.
		          if(isConfirm !=null && isConfirm.booleanValue()){
		    		  String confirmMessage = button.getConfirmMessage();
		    		  if(confirmMessage == null){
		    			  confirmMessage = "";
		    		  }
		    		  result.append("isc.confirm(\""+confirmMessage+"\",\"if(value){"+sb.toString()+"}else return false;\");");
		    	  }else{
		    		  result.append(sb.toString());
		    	  }

	          }else{
	        	  // A full submit adds a hidden input named after the button's client id and
	        	  // carrying its value, so the server sees the same name and value pair it checks
	        	  // for in decode.
	        	  StringBuilder submitStr = new StringBuilder();

	              //button value
	              submitStr.append("var buttonIdHidden = document.createElement('input');" +
	                  "buttonIdHidden.type='hidden';"+
	                  "buttonIdHidden.name='"+button.getClientId(context)+"';" +
	                  "buttonIdHidden.value='"+button.getValue()+"';" +
	                  "document.getElementById('"+formId+"').appendChild(buttonIdHidden);");

	    		  //convert data grid data
	    		  submitStr.append("var _mgr=Matrix.convertDataGridDataOfForm('"+formId+"');if(_mgr!=null&&_mgr==false){Matrix.hideMask();return false;}");

	    		  // submit form
	              if(buttonType == null || "submit".equals(buttonType.toLowerCase())){
	           		// Form item values are converted before the native form submit.
	           		submitStr.append("Matrix.convertFormItemValue('" + formId + "');document.getElementById('"+formId+"').submit();");
	              }

	              // Confirm handling matches the partial-submit path: the submit code runs only
	              // inside the accepted branch of isc.confirm.
	              if(isConfirm !=null && isConfirm.booleanValue()){
		    		  String confirmMessage = button.getConfirmMessage();
		    		  if(confirmMessage == null){
		    			  confirmMessage = "";
		    		  }
		    		  result.append("isc.confirm(\""+confirmMessage+"\",\"if(value){"+submitStr+"}else return false;\");");
		    	  }else{
		    		  result.append(submitStr);
		    	  }



	          }
	     } else if("reset".equals(buttonType.toLowerCase())){
	            // buttonType cannot be null here, because null was routed to the submit branch;
	            // reset buttons only call Matrix.resetForm for the form.
	            result.append("Matrix.resetForm(\"").append(formId).append("\");");
	    	}else{  //none submit button
	    		// Any other type with no onclick gets no click function. With an onclick, the
	    		// function holds only the mask and the onclick wrapper.
	    		if(onclick == null || onclick.equals(""))return "";

	    	}

      result.append("};");


      return result.toString();
	}

}
