/*
 * Renders a command link as either a read-only text span or an HTML anchor, and on postback turns
 * a click on it into a queued action event. encodeBegin does the markup work through
 * renderAsActive, which resolves the href expression and decides between a flow link (no usable
 * href) and an ordinary link. For flow links it also writes a script built by writeClick to the
 * separate JS writer. That script adds a hidden input named FormConstants.MATRIX_COMMAND_ID
 * holding the link's client id and submits the enclosing form, and decode looks for that value, or
 * a parameter named after the client id, on the next request.
 */
package com.gallarel.form.render.runtime.basic;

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

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Works only with CommandLink components: renderAsActive and writeClick cast to CommandLink, so
 * any other component type fails with a ClassCastException.
 */
public class CommandLinkRenderer extends LinkRenderer2 {
	/**
	 * Request-map key for a per-request flag; because it lives in the request map, it starts unset
	 * on each new request.
	 */
	private static final String SCRIPT_STATE = "com.gallarel.form.faces.scriptState";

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

        // decode queues an action when a request parameter is named after this link's client id,
        // or when the hidden command-id field set by the generated script holds that id.
        MUICommand command = (MUICommand) component;

        // Disabled or read-only links return here before the submission check, so they never queue
        // an event even if their id was posted.
        if (Util2.componentIsDisabledOrReadonly(component)) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("No decoding necessary since the component " + component.getId() +
                    " is disabled"); // NOI18N
            }

            return;
        }

        // determine if we were the ones submitted
        String clientId = command.getClientId(context);

        // For client id "f:lnk", the link counts as submitted if the parameters contain the key
        // "f:lnk" or if MATRIX_COMMAND_ID equals "f:lnk", the value that writeClick's hidden input
        // carries.
        if (!context.getExternalContext().getRequestParameterMap().containsKey(clientId)
                && !clientId.equals(context.getExternalContext().getRequestParameterMap().get(FormConstants.MATRIX_COMMAND_ID))) {
            // we were not submitted, so do nothing.
            return;
        }

        // create an ActionEvent
        MActionEvent actionEvent = new MActionEvent(component);

        // queue the event on the component
        component.queueEvent(actionEvent);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("This command resulted in form submission " + " ActionEvent queued " +
                actionEvent);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "End decoding component " + component.getId());
        }
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }

        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Begin encoding component " + component.getId());
        }

        MUICommand command = (MUICommand) component;

        // Render nothing if the component is not rendered
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
        // Uses the RenderKitUtils rule rather than component.isRendered(), so the decision can
        // differ from the checks in encodeChildren and encodeEnd.
        if (!rendered) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("End encoding component " + component.getId() + " since " +
                    "rendered attribute is set to false "); // NOI18N
            }

            return;
        }

         // Ajax请求时不输出任何内容
         if(AjaxUtils.isAjaxRequest(context)){
         	return ;
         }
        // 获取当前Commandable是否可编辑
        boolean componentDisabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
        // 判断当前组件是否可编辑
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        if(!canEdit){
            componentDisabled = true;
        }
        if (Boolean.TRUE.equals(componentDisabled)) {
            componentDisabled = true;
        }

        String formClientId = RenderKitUtils.getFormId(component, context);
        // Only logs here; renderAsActive checks the form again and writes nothing when it is
        // missing.
        if (formClientId == null && logger.isLoggable(Level.WARNING)) {
        	logger.warning("component '" + component.getId() + "' must be enclosed inside a form ");
        }

        // All of the link's markup, including the closing tag, is produced in this one call.
        renderAsActive(context, command);
    }

    /**
     * 生成的点击处理函数名的后缀
     */
    private static final String CLICK_FUNCTION = "ClickFunction";
    
/**
 * Builds the whole element in a StringBuilder and writes it in one call at the end; any click
 * script goes to the JS writer rather than to the markup writer.
 */
protected void renderAsActive(MFacesContext context, MUIComponent component)
            throws IOException {
        CommandLink commandLink = (CommandLink) component;
        MResponseWriter writer = context.getResponseWriter();
        assert (writer != null);
        MResponseWriter jsWriter = context.getJsWriter();
        // Stays true when href is blank or its expression evaluates to null; only such links get
        // the generated submit script, and only non-flow links get a target attribute.
        boolean isFlowLink = true;// 是否以流程链接
        
        String formClientId = RenderKitUtils.getFormId(component, context);
        if (formClientId == null) {
        	if (logger.isLoggable(Level.WARNING)) {
                logger.warning("component " + component.getId() +
                        " must be enclosed inside a form ");
            }
            return;
        }
        
        String style = commandLink.getStyle();
        String styleClass = commandLink.getStyleClass();
        String target = commandLink.getTarget();
        String displayValue = "";
        String href = commandLink.getHref();
        Object valueObj = commandLink.getValue();
        String clientId = commandLink.getClientId(context);
        Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,component);
        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
        
        // A blank or whitespace-only href becomes "#" and keeps the link a flow link.
        if(href!=null && href.trim().length()!=0){
        	ExpressionConverter exConverter = HelperBeansRegistry.getExpressionConverter();
        	// A null expression result falls back to the flow link; absolute http and https
        	// addresses are kept as they are.
        	Object hrefValue = exConverter.getValue(href);
        	href = hrefValue == null ? "#" : String.valueOf(hrefValue);
        	if(hrefValue != null && !href.startsWith("http://") && !href.startsWith("https://")){
	        	HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
	
	        	String startIdex = request.getContextPath()+"/";
	        	if(!href.startsWith(startIdex)){
	        		href = startIdex+href;
	        	}
        	}
        	isFlowLink = hrefValue == null;
        	
        }else{
        	href = "#";
        }
        
        // A null value is passed on as an empty string, and the text shown is whatever
        // Messages.getResourceString returns for the raw value.
        if (valueObj != null) {
        	displayValue = valueObj.toString();
        }
        displayValue = Messages.getResourceString(displayValue);
        
        StringBuilder result = new StringBuilder();
        // A null toText counts as false, so the span is used only when toText is true or the
        // component is not editable.
        if ((toText!=null && toText) || disabled) {//不可编辑状态需要显示文字而非超链接
        	result.append("<span id=\"" + StringEscapeUtils.escapeHtml(clientId) + "\"");
            result.append(" name=\"" + StringEscapeUtils.escapeHtml(clientId) + "\"");
            if (style != null && style.trim().length() > 0) {
                result.append(" style=\"" + StringEscapeUtils.escapeHtml(style) + "\"");
            }
            if (styleClass != null && styleClass.trim().length() > 0) {
                result.append(" class=\"" + StringEscapeUtils.escapeHtml(styleClass) + "\"");
            }
            result.append(">");
        	result.append(StringEscapeUtils.escapeHtml(displayValue));
        	result.append("</span>");
        }else {
        	// Every attribute value is HTML-escaped, including the context-prefixed href and the
        	// client id.
        	result.append("<a href=\"" + StringEscapeUtils.escapeHtml(href) + "\""); 
        	result.append(" id=\"" + StringEscapeUtils.escapeHtml(clientId) + "\"");
            result.append(" name=\"" + StringEscapeUtils.escapeHtml(clientId) + "\"");
			
			if (style != null && style.trim().length() > 0) {
                result.append(" style=\"" + StringEscapeUtils.escapeHtml(style) + "\"");
            }
            if (styleClass != null && styleClass.trim().length() > 0) {
                result.append(" class=\"" + StringEscapeUtils.escapeHtml(styleClass) + "\"");
            }
            if (target != null && target.trim().length() > 0 && !isFlowLink) {
                result.append(" target=\"" + StringEscapeUtils.escapeHtml(target) + "\"");
            }
//          不可编辑状态不能点击跳转
            if(!disabled) {
            	// A flow link's onclick only calls the function generated by writeClick. Its name
            	// is the client id, with characters not allowed in a script name replaced by
            	// underscores, plus CLICK_FUNCTION, so the two must stay in step: id "f:lnk"
            	// calls "f_lnkClickFunction();".
            	if (isFlowLink) {
//            		点击时触发的行为
                    result.append(" onclick=\"" + StringEscapeUtils.escapeHtml(RenderKitUtils.getMatrixComponentID(clientId)+CLICK_FUNCTION+"();") + "\"");
            	} else {
            		// An ordinary link carries the author's onclick as given, with a trailing
            		// semicolon added: "doIt()" becomes "doIt();".
            		String onclick = commandLink.getOnclick();
            		if(!FacesUtils.isEmpty(onclick)){
                        if (!onclick.endsWith(";")) {
                            onclick = onclick + ";"; 
                        }
                        result.append(" onclick=\"" + StringEscapeUtils.escapeHtml(onclick) + "\"");
                    }
            	}
            }
            result.append(">");
            result.append(StringEscapeUtils.escapeHtml(displayValue));
            result.append("</a>");
            // The script goes to the JS writer only for editable flow links. When the request
            // parameter mode is "preview", the anchor still carries its onclick, but no function
            // is written.
            if (!disabled && isFlowLink) {
        		String mode = context.getExternalContext().getRequestParameterMap().get("mode");
        		if (!"preview".equals(mode)) {
            		String onclickStr = writeClick(context, component);
                	jsWriter.append(onclickStr);
        		}
        	}
            
        }
        writer.write(result.toString());
    }
    /**
     * Returns the complete script element as text for the JS writer. The function name must match
     * the onclick written by renderAsActive.
     */
    private String writeClick(MFacesContext context, MUIComponent component) throws IOException {
    	CommandLink  commandLink = (CommandLink) component;   
        StringBuilder result = new StringBuilder();
        // 如果不能获取到formId不输出脚本
		String formId = RenderKitUtils.getFormId(commandLink, context);

		// With no form found, an empty string is returned, so nothing is appended to the JS
		// writer.
		if(formId==null){
			return result.toString();
		}
        
        String clientId = commandLink.getClientId(context);
        String onclick = commandLink.getOnclick();
        
        result.append("<script>");
        result.append("function " + RenderKitUtils.getMatrixComponentID(clientId)+CLICK_FUNCTION+"(){");
        
        // An empty (non-null) form id yields a function that only runs the author's onclick and
        // never submits.
        if(FacesUtils.isEmpty(formId)) {//没有formId，直接输出onclick方法。
	        if(StringUtils.isNotEmpty(onclick)) {
	        	if (!onclick.endsWith(";")) {
		            onclick = onclick + ";"; 
		        }
	        	result.append(onclick);
	        }
        } else {
        	//输出作者自定义的onclick方法
        	if(StringUtils.isNotEmpty(onclick)) {
	            // The author's onclick is evaluated first, and a falsy result cancels the click.
	            // The code is escaped before it is placed inside a double-quoted JS string.
	            final String onclickS1 =  "var x = eval(\"";
	            final String onclickS2 =  "\");";
	        	final String onclickS3 =  "if(!x) return false;";
	        	if (!onclick.endsWith(";")) {
		            onclick = onclick + ";"; 
		        }
	        	result.append(onclickS1);
	        	// For onclick "check()" the output is var x = eval("check();");if(!x) return
	        	// false;, so a false, null or undefined result stops the click before any submit.
	        	result.append(StringEscapeUtils.escapeJavaScript(onclick));
	        	result.append(onclickS2);
	        	result.append(onclickS3);
        	}
        	//如果没有action则直接返回，否则继续执行
            String actionFlag = "false";
            // Without an action the function body contains "if(!false){return false;}", which
            // returns before validation and submission.
            if(commandLink.getAction()!=null) actionFlag = "true";
            result.append("if(!"+actionFlag+"){return false;}");

        	boolean immediate = commandLink.isImmediate();
        	// Immediate links skip client-side validation. Every other link calls validate() on
        	// the form proxy object named by getFormProxyId and stops if it fails.
        	if(!immediate) {
        		boolean validateForm = true;
        		if(validateForm) {
					String formProxy = RenderKitUtils.getFormProxyId(commandLink,context);
	        		result.append("if(!" + formProxy + ".validate()) return;"); // 校验formItem数据合法性
        		}
        	}
            
            result.append("var currentForm = document.getElementById('"+formId+"');");
            
            //删除转回表单时候赋予的隐藏域标识，再次点击不删除的话会导致回发的按钮不正确。
            result.append("var vituralActionSourceHidden = document.getElementById('"+FormConstants.MATRIX_COMMAND_ID+"');");
            result.append("if(vituralActionSourceHidden)vituralActionSourceHidden.parentNode.removeChild(vituralActionSourceHidden);");
            
            //赋予当前回发按钮ID
            result.append("var buttonHidden = document.createElement('input');");
            result.append("buttonHidden.type='hidden';");
            result.append("buttonHidden.name='"+FormConstants.MATRIX_COMMAND_ID+"';");
            result.append("buttonHidden.id='"+FormConstants.MATRIX_COMMAND_ID+"';");
            // The client id is placed inside single quotes unchanged, so it must not contain a
            // quote.
            result.append("buttonHidden.value='"+clientId+"';");
            result.append("currentForm.appendChild(buttonHidden);");
            
            result.append("var _mgr=Matrix.convertDataGridDataOfForm('"+formId+"');");
            // Only an explicit false from the data-grid conversion hides the mask and cancels the
            // submit; null or any other result continues.
            result.append("if(_mgr!=null&&_mgr==false){Matrix.hideMask();return false;}");
            
            result.append("Matrix.convertFormItemValue('"+formId+"');");
            // Form item values are converted before the native submit, so the server receives the
            // converted values.
            result.append("document.getElementById('"+formId+"').submit();return false;");
        }
        
        result.append("}");
        result.append("</script>");
        return result.toString();
	}
	/**
	 * Children are encoded after the link's closing tag has already been written, so their output
	 * follows the link rather than sitting inside it.
	 */
	@Override
    public void encodeChildren(MFacesContext context, MUIComponent component)
            throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }

        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Begin encoding children " + component.getId());
        }

        // Render nothing if the component is not rendered
        if (!component.isRendered()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("End encoding component " + component.getId() + " since " +
                    "rendered attribute is set to false "); // NOI18N
            }

            return;
        }

        // we are rendering children possibly.
        for (MUIComponent kid : component.getChildren()) {
            // Each child is driven through begin, children (only when it renders its own children)
            // and end, in that order.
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
	/**
	 * Writes no markup, since renderAsActive already closed the element. It only performs the null
	 * checks and logging.
	 */
	@Override
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }

        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }

        MUICommand command = (MUICommand) component;

        // Render nothing if the command is not rendered
        if (!command.isRendered()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("End encoding component " + component.getId() + " since " +
                    "rendered attribute is set to false "); // NOI18N
            }

            return;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "End encoding component " + component.getId());
        }
    }
    /**
     * Returning true tells the caller to let encodeChildren handle this component's children.
     */
    public boolean getRendersChildren() {
        return true;
    }

	/**
	 * Casts to MUICommand, so any other component type fails with a ClassCastException.
	 */
	protected Object getValue(MUIComponent component) {
        return ((MUICommand) component).getValue();
    }
	@SuppressWarnings("unchecked")
    private static boolean hasScriptBeenRendered(MFacesContext context) {
        // Any non-null value stored under SCRIPT_STATE counts as rendered, whatever its type.
        if (context.getExternalContext().getRequestMap().get(SCRIPT_STATE) != null) {
            return true;
        } else {
            return false;
        }
    }
	@SuppressWarnings("unchecked")
    private static void setScriptAsRendered(MFacesContext context) {
        // Stores Boolean.TRUE under SCRIPT_STATE in the request map, so hasScriptBeenRendered
        // reports true for the rest of this request only.
        context.getExternalContext().getRequestMap().put(SCRIPT_STATE, Boolean.TRUE);

    }
}
