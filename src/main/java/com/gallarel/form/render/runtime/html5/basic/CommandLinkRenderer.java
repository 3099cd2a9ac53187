/*
 * Renders a command link as HTML and turns a matching request back into a queued action event.
 * Encoding stops early when the component is not rendered, its render condition fails, or the
 * request is Ajax. Otherwise renderAsActive writes either a plain span (read-only or not editable)
 * or an anchor. A link without a resolved href calls a per-component click function that
 * writeClick emits in a script block. That function stores the link's client id in a hidden input
 * named by FormConstants.MATRIX_COMMAND_ID and submits the enclosing form, and decode later
 * recognises that value.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.renderkit.html_basic.LinkRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.basic.CommandLink;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.logging.Level;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Renderer for CommandLink components; renderAsActive and writeClick cast the component to
 * CommandLink, so any other component type fails with a ClassCastException there.
 */
public class CommandLinkRenderer extends LinkRenderer2 {

	/** 请求脚本状态常量  */
	private static final String SCRIPT_STATE = "com.gallarel.form.faces.scriptState";
	
	// --------------------Methods from Renderer
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		// Both arguments are checked before any use; the message is resolved through MessageUtils2
		// with the parameter name as its argument.
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component " + component.getId());
		}

		// optimization
		// don't need to do any decoding if the component is disabled
		// or readonly
		MUICommand command = (MUICommand) component;
		if (Util2.componentIsDisabledOrReadonly(component)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("No decoding necessary since the component " + component.getId() + " is disabled");
			}
			return;
		}

		// A submit is recognised in two ways: a request parameter named after the client id, or
		// the hidden MATRIX_COMMAND_ID field carrying this client id. Example: for clientId f:lnk,
		// either f:lnk=anything or MATRIX_COMMAND_ID=f:lnk matches; otherwise decode returns
		// without queuing anything.
		String clientId = command.getClientId(context);

		if (!context.getExternalContext().getRequestParameterMap().containsKey(clientId)
				&& !clientId.equals(context.getExternalContext().getRequestParameterMap().get(FormConstants.MATRIX_COMMAND_ID))) {
			return;
		}

		// Exactly one action event is queued per matching decode call, sourced from this
		// component.
		MActionEvent actionEvent = new MActionEvent(component);

		component.queueEvent(actionEvent);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("This command resulted in form submission  " + "ActionEvent queued " + actionEvent);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component " + component.getId());
		}
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin encoding component " + component.getId());
		}

		MUICommand command = (MUICommand) component;
		
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered){
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId() + " since " + "rendered attribute is set to false ");
			}
			return;
		}

		// 判断是否是可见
		String renderStr = ((MUICommand)component).getRenderedStr();
		// renderedStr is an EL expression evaluated on every encode; its result is cast to String
		// and passed to RenderKitUtils.checkCondition. A null or blank expression skips this check
		// entirely.
		if(renderStr != null && renderStr.trim().length() > 0) {
			ValueExpression valueExpression = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), renderStr, Object.class);
			String condition = (String)valueExpression.getValue(context.getELContext());
			boolean conditionMet = RenderKitUtils.checkCondition(condition);
			if(!conditionMet) {
				return;
			}
        }
		
        //如果为ajax提交类型则直接返回
        if(AjaxUtils.isAjaxRequest(context)){
        	// For Ajax requests this renderer writes nothing at all.
        	return;
        }
        
        //不可编辑时按钮也应该为不可编辑
        boolean componentDisabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        if(!canEdit){componentDisabled = true;}
        if(Boolean.TRUE.equals(componentDisabled)){
        	componentDisabled = true;
        }
        // Here the form id only drives the warning; renderAsActive looks the form up again and
        // writes nothing when it is null.
        String formClientId = RenderKitUtils.getFormId(component,context);
        if(formClientId == null){
        	if (logger.isLoggable(Level.WARNING)) {
				logger.warning("component '" + component.getId() + "' must be enclosed inside a form ");
			}
        }
        // renderAsActive writes the complete element, so encodeEnd has no closing markup to add.
        renderAsActive(context, command);
	}

	/**
	 * Builds the whole element in a StringBuilder and writes it once. isFlowLink stays true only
	 * when href is blank or its expression resolves to null. A flow link submits the form through
	 * the generated click function, while a resolved href becomes a navigation link with its own
	 * target and onclick.
	 */
	protected void renderAsActive(MFacesContext context, MUIComponent component) throws IOException {
		CommandLink commandLink = (CommandLink) component;
		MResponseWriter writer = context.getResponseWriter();
		assert writer != null;

		String formClientId = RenderKitUtils.getFormId(component,context);
		boolean isFlowLink = true;
		if(formClientId == null){
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("component " + component.getId() + " must be enclosed inside a form ");
			}
			return;
        }
		String href = commandLink.getHref();
		if (href == null || href.trim().length() == 0) {
			href = "#";
		} else {
		//支持表达式
    	   ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
    	   // A null expression result falls back to the flow link.
    	   Object hrefValue = converter.getValue(href);
    	   href = hrefValue == null ? "#" : String.valueOf(hrefValue);
    	   if (hrefValue != null && !href.toLowerCase().startsWith("javascript:") && !href.startsWith("http://") && !href.startsWith("https://")) {
				HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
				String url = request.getContextPath() + "/";
				if (!href.startsWith(url)) {
					href = url + href;
				}
			}
			isFlowLink = hrefValue == null;
		}
		String style = commandLink.getStyle();
		String styleClass = commandLink.getStyleClass();
		String target = commandLink.getTarget();
		String displayValue = "";
		Object valueObj = commandLink.getValue();
		String clientId = commandLink.getClientId(context);
		// 是否只读
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		//按钮不可编辑
		boolean disabled =  !RenderKitUtils.isEditableCurrentComponent(context,component) || !RenderKitUtils.canEditableCurrentComponent(context, component);
		// disabled is true when the component is not editable or cannot be edited; together with
		// toText it picks the span over the anchor.
		if (valueObj != null) {
			displayValue = valueObj.toString();
		}

		// 解析国际化资源文件
		displayValue = StringEscapeUtils.escapeHtml(Messages.getResourceString(displayValue));
		href = StringEscapeUtils.escapeHtml(href);
		if (style != null) {
			style = StringEscapeUtils.escapeHtml(style);
		}
		if (styleClass != null) {
			styleClass = StringEscapeUtils.escapeHtml(styleClass);
		}
		if (target != null) {
			target = StringEscapeUtils.escapeHtml(target);
		}
		// 常用字符串
		StringBuilder result = new StringBuilder();

		// 生成文字
		if ((toText != null && toText) || disabled) {
			// The span keeps the client id as id and name but carries no href, target or onclick,
			// so it cannot trigger a submit.
			result.append("<span id=\"" + clientId + "\"");
			result.append(" name=\"" + clientId + "\"");
			if (style != null && style.trim().length() > 0) {
				result.append(" style=\"" + style + "\"");
			}

			if (styleClass != null && styleClass.trim().length() > 0) {
				result.append(" class=\"" + styleClass + "\"");
			}
			result.append(">");
			result.append(displayValue);
			result.append("</span>");
		} else {
			result.append("<a href=\"" + href + "\"");
			result.append(" id=\"" + clientId + "\"");
			result.append(" name=\"" + clientId + "\"");
			if (style != null && style.trim().length() > 0) {
				result.append(" style=\"" + style + "\"");
			}

			if (styleClass != null && styleClass.trim().length() > 0) {
				result.append(" class=\"" + styleClass + "\"");
			}

			// target is written only for non-flow links; a flow link always submits the enclosing
			// form through script.
			if (target != null && target.trim().length() > 0 && !isFlowLink) {
				result.append(" target=\"" + target + "\"");
			}
			
			if (!disabled) {
				if(isFlowLink){
					// The handler name comes from getMatrixComponentID(clientId) and must match
					// the function name that writeClick defines.
					result.append("onclick=\"" + RenderKitUtils.getMatrixComponentID(clientId) + "ClickFunction();\"");
				}else{
					String onclick = commandLink.getOnclick();
					// An empty onclick on a navigation link adds no handler attribute.
					if (FacesUtils.isEmpty(onclick)) {
						
					} else {
						// A semicolon is appended when missing, so doIt() becomes doIt(); before
						// it is placed in the attribute.
						if (!onclick.endsWith(";")) {
							onclick = onclick + ";";
						}
						result.append("onclick=\"" + onclick + "\"");
					}
				}
			}

			result.append(">");
			result.append(displayValue);
			result.append("</a>");
			// 输出点击时提交表单的脚本
			if(!disabled&& isFlowLink){
				// When the request parameter mode equals preview, the script block is not
				// appended.
				String mode = context.getExternalContext().getRequestParameterMap().get("mode");
				if(!"preview".equals(mode)){
					String onclickStr = writeClick(context,component);
					result.append(onclickStr);
				}
			}
		}
		// The markup is written in a single call, after all branches have finished building it.
		writer.write(result.toString());
	}



	/**
	 * Returns a script block that defines the click function, or an empty string when no form
	 * encloses the link. Inside the function the order is: the link's onclick guard, the action
	 * check, validation for non-immediate links, then the hidden field and the form submit.
	 */
	private String writeClick(MFacesContext context, MUIComponent component) throws IOException {
		CommandLink commandLink = (CommandLink)component;
		StringBuilder result = new StringBuilder();
		String formId  = RenderKitUtils.getFormId(commandLink,context);
		if(formId == null){
			return result.toString();
		}
		String clientId = commandLink.getClientId(context);
		String onclick = commandLink.getOnclick();
		result.append("<script>");
		result.append("function "+RenderKitUtils.getMatrixComponentID(clientId)+"ClickFunction(){");
		// When FacesUtils.isEmpty reports the form id empty, the function only runs the link's
		// onclick and submits nothing.
		if (FacesUtils.isEmpty(formId)) {
			if (StringUtils.isNotEmpty(onclick)) {
				if (!onclick.endsWith(";")) {
					onclick = onclick + ";";
				}
				result.append(onclick);
			}
		} else {
			if (StringUtils.isNotEmpty(onclick)) {
				// The link's own onclick runs first; if it yields a falsy value the submit is
				// cancelled. The text is escaped and placed inside a double-quoted eval string.
				String onclickS1 = "var x = eval(\"";
				String onclickS2 = "\");";
				String onclickS3 = "if(!x) return false;";
				if (!onclick.endsWith(";")) {
					onclick = onclick + ";";
				}
				result.append(onclickS1);
				result.append(StringEscapeUtils.escapeJavaScript(onclick));
				result.append(onclickS2);
				result.append(onclickS3);
			}
			// actionFlag is written into the script as a literal. Example: with no action the
			// function begins with if(!false){return false;} and stops before validation and
			// submit; with an action it continues.
			String actionFlag = "false";
			if(commandLink.getAction()!=null){
				actionFlag = "true";
			}
			result.append("if(!"+actionFlag+"){return false;}");
			boolean immediate = commandLink.isImmediate();
			// Immediate links skip the form proxy's validate call; for other links a falsy
			// validate() result ends the function before the submit.
			if (!immediate) {
				//判断是否检验
				boolean validateForm = true;
				if (validateForm) {
					String formProxy = RenderKitUtils.getFormProxyId(commandLink, context);
					result.append("if(!" + formProxy + ".validate()) return;");
				}						
			}										
			result.append("var currentForm = document.getElementById('" + formId + "');");
			result.append("var vituralActionSourceHidden = document.getElementById('" + FormConstants.MATRIX_COMMAND_ID + "');");
			// 由于当前一个页面中可能有多个提交按钮，因此对于每个按钮的提交都会生成一个hidden域，在此处要记得将上一个据
			// 删除掉，否则由于各个hidden的id值相同的原因，导致，无法找到该隐藏域
			result.append("if(vituralActionSourceHidden)vituralActionSourceHidden.parentNode.removeChild(vituralActionSourceHidden);");
			// 动态生成一个隐藏域，来将当前按钮的ID值传递到action处理方法中
			result.append("var buttonHidden = document.createElement('input');buttonHidden.type='hidden';buttonHidden.name='" + FormConstants.MATRIX_COMMAND_ID+ "';");
			result.append("buttonHidden.id='" + FormConstants.MATRIX_COMMAND_ID+ "';");
			// The client id placed here is the value decode compares against the MATRIX_COMMAND_ID
			// request parameter.
			result.append("buttonHidden.value='" + clientId + "';currentForm.appendChild(buttonHidden);");
			result.append("document.getElementById('" + formId + "').submit();" + "return false;");
		}
		result.append("}");
		result.append("</script>");
		return result.toString();
	}

	@Override
	public void encodeChildren(MFacesContext context, MUIComponent component) throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin encoding children " + component.getId());
		}

		// This checks only the component's own rendered flag. It does not apply the RenderKitUtils
		// render check, the render condition or the Ajax check that encodeBegin uses.
		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId() + " since " + "rendered attribute is set to false ");
			}
			return;
		}

		// Each child runs its full begin, children, end cycle; the child's encodeChildren is
		// called only when that child renders its own children.
		for (MUIComponent kid : component.getChildren()) {
			kid.encodeBegin(context);
			if (kid.getRendersChildren()) {
				kid.encodeChildren(context);
			}
			kid.encodeEnd(context);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End encoding children " + component.getId());
		}
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}

		MUICommand command = (MUICommand) component;
		// Only logging remains here, since renderAsActive already wrote the complete element.
		if (!command.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId() + " since " + "rendered attribute is set to false ");
			}
			return;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End encoding component " + component.getId());
		}
	}

	/**
	 * Reports that this renderer encodes the children itself, which encodeChildren does.
	 */
	public boolean getRendersChildren() {
		return true;
	}

	/**
	 * Returns the command's raw value; renderAsActive reads the value from the CommandLink
	 * directly instead of calling this.
	 */
	protected Object getValue(MUIComponent component) {
		return ((MUICommand) component).getValue();
	}

	private static boolean hasScriptBeenRendered(MFacesContext context) {
		if (context.getExternalContext().getRequestMap().get(SCRIPT_STATE) != null) {
			return true;
		}
		return false;
	}

	private static void setScriptAsRendered(MFacesContext context) {
		context.getExternalContext().getRequestMap().put(SCRIPT_STATE, Boolean.TRUE);
	}
}
