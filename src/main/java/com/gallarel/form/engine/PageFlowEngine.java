/*
 * Turns the outcome of a form command into a navigation string. exeTransit asks getValidTransition
 * to pick one of the current command's transitions, trying the return code first, then expression
 * conditions, then the "*" default. transit then turns the chosen transition's evaluated target
 * into a URL: form targets get ".rform" and an HTML5 flag, and buildUri adds a "redirect:" prefix.
 * When messages were raised, handleException turns each into a faces message and a log entry, then
 * routes to a matching exception transition, the configured error page, or back to the form.
 * dispatch builds a page or flow path and forwards or redirects to it, and convertParameters fills
 * request and session placeholders in a URL.
 */
package com.gallarel.form.engine;

import com.gallarel.app.api.BizException;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.form.api.MDebugger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.pageflow.PageFlowContainer;
import com.gallarel.form.core.pageflow.WebComponentType;
import com.gallarel.form.core.pageflow.exception.NoValidTransitionException;
import com.gallarel.form.core.pageflow.exception.PageFlowException;
import com.gallarel.form.core.pageflow.exception.TransitToNullPageFlowException;
import com.gallarel.form.core.pageflow.model.PageFlow;
import com.gallarel.form.core.pageflow.model.PageNode;
import com.gallarel.form.core.util.EntityHelper;
import com.gallarel.form.core.util.StrExpressionHelper;
import com.gallarel.form.model.action.Transition;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormRuntimeHelper;
import com.gallarel.msg.MessageContainer;
import com.gallarel.msg.MessageHelper;
import com.gallarel.msg.MessageInfo;
import com.gallarel.msg.config.MessageConfigInfo;
import com.gallarel.msg.config.MessageConfigInfoContainer;
import com.gallarel.web.engine.foundation.config.model.AppProperty;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Its fields are only loggers and two collaborators; request data comes from MFacesContext and
 * MessageHelper on each call.
 */
public class PageFlowEngine {
	
	/**
	 * Receives the log text of configured messages in handleMsgInfo, at each level the message
	 * configuration enables.
	 */
	private Log log = LogFactory.getLog("MESSAGE");
	
	private Log logger = LogFactory.getLog("PageFlow");
	
	/**
	 * Used for the debug listing of a command's transitions and for condition evaluation failures
	 * in getValidTransition.
	 */
	private Log loggerDetail = LogFactory.getLog("PageFlowDetail");

	/**
	 * Read only by dispatch, to find the page flow for PAGE targets; the no-argument constructor
	 * leaves it null.
	 */
	private PageFlowContainer pageFlowContainer;

	/**
	 * Evaluates transition conditions in getValidTransition; transit evaluates targets with the
	 * registry's converter instead.
	 */
	private ExpressionConverter expressionConverter;
	
	public PageFlowEngine(PageFlowContainer pageFlowContainer,
			                       ExpressionConverter expressionConverter) {
		this.pageFlowContainer = pageFlowContainer;
		this.expressionConverter = expressionConverter;
	}
	
	/**
	 * Takes the converter from HelperBeansRegistry and sets no page flow container.
	 */
	public PageFlowEngine() {
		this.expressionConverter = HelperBeansRegistry.getExpressionConverter();
	}
	
	/**
	 * Returns null when no transition qualifies, which includes the case where getValidTransition
	 * has marked the request for error routing; otherwise it returns the navigation string from
	 * transit.
	 */
	public String exeTransit() {
		if(MDebugger.isLogEnable())
			MDebugger.debug("execute transition");
		Transition tr = this.getValidTransition();
		if(tr == null)
			return null;
		return transit(tr);
	}
	
	public String transit(Transition tr) {
		String result = null;
		if(tr != null) {
			String targetUrlValue = tr.getTarget();
	    	// This local converter comes from the registry and hides the field set by the
	    	// constructor.
	    	ExpressionConverter expressionConverter = HelperBeansRegistry.getExpressionConverter(); 
	    	// Concatenating with an empty string turns whatever the expression yields, including
	    	// non-string results, into a String. A null result stays null.
	    	Object targetUrlObj = expressionConverter.getValue(targetUrlValue);
	    	targetUrlValue = targetUrlObj == null ? null : targetUrlObj + "";
	    	MFacesContext fc = MFacesContext.getCurrentInstance();
	    	HttpServletRequest request = (HttpServletRequest)fc.getExternalContext().getRequest();
	    	// A blank or null target counts as a configuration error: it ends with
	    	// TransitToNullPageFlowException rather than a null result.
	    	if(targetUrlValue == null 
	    			|| targetUrlValue.trim().length() == 0) {
	    		if(this.logger.isErrorEnabled())
	    			this.logger.error("transit[" + tr + "] " + "target url is null");
	    		if(MDebugger.isLogEnable())
	    			MDebugger.debug("transit[" + tr + "] " + "target url is null");
	    		throw new TransitToNullPageFlowException("transit[" + tr + "] " + "target url is null");
	    	}
			String targetType = tr.getTargetType();
			String targetUrlFinalValue = targetUrlValue;
			if(MDebugger.isLogEnable())
				MDebugger.debug("transit to target type#" + tr.getTargetType() + ",value#" + targetUrlFinalValue);
			// For "url" targets, each "#{name}" is replaced by the entry of that name in the
			// request map's "mParasMap", e.g. "/shop?id=#{id}" with id "7" becomes "/shop?id=7";
			// placeholders whose names are not in the map stay as written.
			if("url".equals(targetType)) {
				Map map = (Map)fc.getExternalContext().getRequestMap().get("mParasMap");
				if(map != null) {
					Iterator iter = map.keySet().iterator();
					while(iter.hasNext()) {
						String paraName = (String)iter.next();
						String paraValue = (String)map.get(paraName);
						if(targetUrlFinalValue != null)
							targetUrlFinalValue = targetUrlFinalValue.replace("#{" +paraName + "}", paraValue);
					}
				}
			}else {
				// Other target types are form names. ".rform" is appended unless it occurs
				// anywhere in the string, and HTML5 rendering adds mHtml5Flag=true after "?" or
				// "&", depending on whether a query is already present; e.g. "order" becomes
				// "order.rform?mHtml5Flag=true".
				if(RenderKitUtils.isHtml5(fc))
				{
					if(targetUrlFinalValue.indexOf(".rform") < 0)
						targetUrlFinalValue = targetUrlFinalValue + ".rform";
					if(targetUrlFinalValue.indexOf("?")<0)
						targetUrlFinalValue = targetUrlFinalValue +"?mHtml5Flag=true";
					else
						targetUrlFinalValue = targetUrlFinalValue+ "&mHtml5Flag=true";
					
				}
				else
				{
					if(targetUrlFinalValue.indexOf(".rform") < 0)
						targetUrlFinalValue = targetUrlFinalValue + ".rform";
				}
			}
			// Only the transition type "redirect" redirects; any other type, or null, forwards.
			boolean redirect = "redirect".equals(tr.getType()) ? true : false;
			result = buildUri(targetUrlFinalValue, redirect, WebComponentType.PAGE);
		}
		return result ;
	}

	/**
	 * Processes messages in list order; handleMsgInfo adds at most one faces message for each
	 * distinct detail text.
	 */
	public void handleMsgInfos(List msgInfos) {
		Iterator iter = msgInfos.iterator();
		while(iter.hasNext()) {
			MessageInfo msgInfo = (MessageInfo)iter.next();
			this.handleMsgInfo(msgInfo);
		}
	}
	
	/**
	 * 返回的是跳转的url
	 */
	public String handleException() {
		// All pending messages become faces messages before any routing. The order of routes is: a
		// matching non-expression transition of the current command, then the fatal error page,
		// then a return to the form on plain errors. With no fatal or error message and no match,
		// the result is null.
		List msgInfos = MessageHelper.getMessageInfos();
		this.handleMsgInfos(msgInfos);
		String result = null;
		MessageContainer msgContainer = MessageHelper.getMessageContainer();
		msgContainer.getActionId(); //获取该异常对应的动作
		String errCode = msgContainer.getErrorCode();
		String errPage = null;
		
		MUICommand cmd = FormRuntimeHelper.getCurCommand();
		if(cmd != null)
		{
			List<Transition> trs = cmd.getFormEvent().getTransitions();
			Transition tr = null;
			// A non-expression transition matches when its condition is "*", "exception" or the
			// container's error code; the first match in list order is transited to at once.
			for(Transition trTemp : trs)
			{
				if(!"expression".equals(trTemp.getConditionType()) && 
					("*".equals(trTemp.getCondition()) || "exception".equals(trTemp.getCondition())
						|| (errCode != null && errCode.equals(trTemp.getCondition()))))
				{
					tr = trTemp;
					return this.transit(tr);
				}

			}
		}
		
		// A fatal message forwards straight to the error page from the form properties and returns
		// null. A missing error page raises PageFlowException, and any forward failure is wrapped
		// in one too.
		if(msgContainer != null && msgContainer.hasFatal()) {
			if(errPage == null || errPage.trim().length() == 0) {
				errPage = MFormContext.getFormProperties().getErrorPage();
				if (errPage == null || errPage.trim().length() == 0)
                    throw new PageFlowException("there is no error page defined");
			}
			
			if(MDebugger.isLogEnable())
				MDebugger.debug("fatal error, route to error form");
			
			//forward to the error page.
			MFacesContext fc = MFacesContext.getCurrentInstance();
			HttpServletRequest request = (HttpServletRequest)fc.getExternalContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)fc.getExternalContext().getResponse();
			try {
				request.getRequestDispatcher(errPage)
				.forward(request, response);
			}
			catch(Exception e) {
				if(MDebugger.isLogEnable())
					MDebugger.logException(e);
				throw new PageFlowException("forward to " + errPage + " occurs exception.", e);
			}
		}
		else if(msgContainer != null && msgContainer.hasError()){
			if(MDebugger.isLogEnable())
				MDebugger.debug("normal error, return original form");
			
			msgContainer.setReturnCode(null);
			msgContainer.setReturnPrePage(true);
			Transition transition = new Transition();
			// Only the condition type is set, so transit sees a null target type and type and
			// treats this as a forward to a form target. Because ".rform" is already present,
			// HTML5 rendering only appends "&mHtml5Flag=true" or "?mHtml5Flag=true".
			transition.setConditionType("expression");
			
			MFacesContext fc = MFacesContext.getCurrentInstance();
			HttpServletRequest request = (HttpServletRequest)fc.getExternalContext().getRequest();
			String formTid = request.getParameter(FormConstants.MATRIX_FORM_TID);
			if(!CommonUtil.isNullOrEmpty(formTid))
			{
				try {
					transition.setTarget("matrix.rform" + "?" + FormConstants.MATRIX_FORM_TID +"="+ URLEncoder.encode(formTid, "UTF-8"));
				}
				catch(IOException io) {
					throw new PageFlowException("encode form tid occurs exception.", io);
				}
			}
			else
			{
				transition.setTarget("matrix.rform");
			}
			result = this.transit(transition);
		}
		return result;
	}

	/**
	 * Looks up the message configuration by the code's string form and produces no output when
	 * none exists. The display text is the config content or its display override, and the log
	 * text is the content or its log override; both get a "[code]" prefix when non-empty.
	 */
	private void handleMsgInfo(MessageInfo msgInfo) {
		MessageConfigInfo msgConfInfo = MessageConfigInfoContainer.getInstance().getMessageInfo(msgInfo.getCode() + "");
		if(msgConfInfo == null) {
			return;
		}
		String displayMsg = msgConfInfo.getContent();
		String logMsg = displayMsg;
		//先取出异常信息
		String msg = msgInfo.getMessage();
		//取出相关显示信息
		if(!CommonUtil.isNullOrEmpty(msgConfInfo.getDisplayMsg()))
			displayMsg = msgConfInfo.getDisplayMsg();
		//取出日志信息
		if(!CommonUtil.isNullOrEmpty(msgConfInfo.getLogMsg()))
			logMsg = msgConfInfo.getLogMsg();
		
		//加上消息编码前缀
		if(!CommonUtil.isNullOrEmpty(displayMsg)) {
			displayMsg = "[" + msgInfo.getCode() + "]" + displayMsg.trim();
		}
		if(!CommonUtil.isNullOrEmpty(logMsg)) {
			logMsg = "[" + msgInfo.getCode() + "]" + logMsg.trim();
		}
		else {
			logMsg = "[" + msgInfo.getCode() + "]";
		}
		// An empty display text falls back to a fixed generic system-error text, which carries no
		// code prefix.
		if(CommonUtil.isNullOrEmpty(displayMsg))
			displayMsg = "系统错误，请联系系统管理员";
		// The raw message is split on ";" and part i fills the placeholder "{i}" in both texts;
		// e.g. "[E01]{0} must be below {1}" with the message "age;120" gives "[E01]age must be
		// below 120".
		if(msg != null && msg.trim().length() > 0) {
			String[] msgAry = msg.split(";");
			int serialNum = 0;
			for(int idx = 0,len = msgAry.length;idx < len;idx ++) {
				msg = msgAry[idx];
				int num = serialNum + idx;//0,1,2...
				if(displayMsg != null && displayMsg.trim().length()> 0 && displayMsg != null && msg != null) {
					displayMsg = displayMsg.replace("{" + num + "}",msg);
				}
				if(logMsg != null && logMsg.trim().length() >0 && logMsg != null && msg != null) {
					logMsg = logMsg.replace("{" + num + "}",msg);
				}
			}
		}
		
		String msgId = "pfmsgId";
		MFacesMessage fm = new MFacesMessage();
		// Severity codes map as 1 to fatal, 2–3 to error, 4 to warn and 5–6 to info; any other
		// code leaves the severity unset here.
		if(msgConfInfo.getSeverity() == 1) {
			fm.setSeverity(MFacesMessage.SEVERITY_FATAL);
		}
		else if(msgConfInfo.getSeverity() == 2
				|| msgConfInfo.getSeverity() == 3) {
			fm.setSeverity(MFacesMessage.SEVERITY_ERROR);
		}
		else if(msgConfInfo.getSeverity() == 4) {
			fm.setSeverity(MFacesMessage.SEVERITY_WARN);
		}
		else if(msgConfInfo.getSeverity() == 5
				|| msgConfInfo.getSeverity() == 6) {
			fm.setSeverity(MFacesMessage.SEVERITY_INFO);
		}
		fm.setSummary(displayMsg);
		fm.setDetail(displayMsg);
		boolean isExist = false;
		// A message whose detail text equals one already queued is not added again, so a repeated
		// message shows once.
		for(Iterator iter = MFacesContext.getCurrentInstance().getMessages();iter.hasNext();) {
			MFacesMessage fm2 = (MFacesMessage)iter.next();
			if(fm2.getDetail() != null && fm2.getDetail().equals(fm.getDetail())) {
				isExist = true;
				break;
			}
		}
		if(!isExist)
			MFacesContext.getCurrentInstance().addMessage(msgId, fm); 
		// The full message list is stored under "matrix_messages" in the request map, even when
		// nothing new was added.
		if(MFacesContext.getCurrentInstance().getMessages() != null) {
            MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("matrix_messages", MFacesContext.getCurrentInstance().getMessages());            
        }
		// Each enabled level writes the same text, so one message can be logged several times at
		// different levels.
		if(msgConfInfo.isLog()) {
			if(msgConfInfo.isFatalEnabled())
				this.log.fatal(logMsg);
			if(msgConfInfo.isErrorEnable())
				this.log.error(logMsg);
			if(msgConfInfo.isInfoEnabled())
				this.log.info(logMsg);
			if(msgConfInfo.isWarnEnabled())
				this.log.warn(logMsg);
			if(msgConfInfo.isDebugEnabled())
				this.log.debug(logMsg);
		}
	}
	
	/**
	 * Ignores the component type and the request it fetches; returns targetUrl unchanged, prefixed
	 * with "redirect:" when redirect is set.
	 */
	protected String buildUri(String targetUrl, boolean redirect, WebComponentType type) {
		MFacesContext fc = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)fc.getExternalContext().getRequest();
		StringBuffer sb = new StringBuffer();
		sb.append(targetUrl);
		if(redirect)
			return "redirect:" + sb.toString();
		return sb.toString();
	}
	
	/**
	 * Returns null when there is no current command or form event. Otherwise the priority is a
	 * return code, then a true expression transition, then the "*" default.
	 */
	private Transition getValidTransition() {
		MUICommand cmd = FormRuntimeHelper.getCurCommand();
		if(cmd == null)
			return null;
		if(cmd.getFormEvent() == null)
			return null;
		List<Transition> trs = cmd.getFormEvent().getTransitions();
		
	    if(loggerDetail.isDebugEnabled()) {
	        loggerDetail.debug("transitions:");
	        if(MDebugger.isLogEnable())
	        	MDebugger.debug("transitions:");
	        for(Transition tr : trs) {
	        	 loggerDetail.debug("\t " + tr);
	        	 if(MDebugger.isLogEnable())
	        		 MDebugger.debug(tr.toString());
	        }            
	    }
	    MessageContainer container = MessageHelper.getMessageContainer();
	    // A return code overrides all conditions: only a "code" transition whose condition equals
	    // it is chosen, or null if there is none.
	    if(container.hasReturnCode()) {
	    	return this.getRouteTransition(container.getReturnCode());
	    }
	    if(!container.hasError() && !container.hasFatal())
	    {
		    Transition validTransition = null;
		    // Picks the first expression transition whose condition is blank, or evaluates to
		    // Boolean true or to a value that prints as "true" in any case. An exception during
		    // evaluation counts as false.
		    for(Transition transition: trs) {
		    	if(!"expression".equals(transition.getConditionType()))
		    		continue;
		    	Boolean value = false;
		    	if(transition.getCondition() != null
		    			&& transition.getCondition().trim().length() > 0) {
		    	    if(loggerDetail.isDebugEnabled()) {
		    	        loggerDetail.debug(" condition is :" + value);
		    	        if(MDebugger.isLogEnable())
		    	        	MDebugger.debug(" condition is :" + value);
		    	    }
		    	    try {
			    		Object valueObj = expressionConverter.getValue(transition.getCondition());
			    		if(valueObj instanceof Boolean) {
			    			value =(Boolean)valueObj;
			    		}
			    		else {
			    			if("true".equalsIgnoreCase(valueObj + "")) {
			        			value = true;
			        		}		    			
			    		}
		    	    }
		    	    catch(Exception e) {
		    	        if(loggerDetail.isDebugEnabled())
		    	            e.printStackTrace();
		    	        if(MDebugger.isLogEnable())
		    	        	MDebugger.logException(e);
		    	    }
		    	}
		    	else {
		    		value = true;
		    	}
		    	if (!value)
		    		continue;
		    	validTransition = transition;
		        if(logger.isDebugEnabled())
		            logger.debug("get a valid transition :" + validTransition);
		        if(MDebugger.isLogEnable())
		        	MDebugger.debug("get a valid transition :" + validTransition);
		    	break;
		    }
		    if(validTransition != null)
		    	return validTransition;
		    
		    //处理默认转移
		    boolean nonExpression = false;
		    // Fallback: the first non-expression transition whose condition is "*".
		    for(Transition transition: trs) {
		    	if("expression".equals(transition.getConditionType())) {
		    		continue;
		    	}
		    	nonExpression = true;
		    	if(!"*".equals(transition.getCondition())) {
		    		continue;
		    	}
		    	validTransition = transition;
		    	if(logger.isDebugEnabled())
		            logger.debug("get a valid transition :" + validTransition);
		        if(MDebugger.isLogEnable())
		        	MDebugger.debug("get a valid transition :" + validTransition);
		    	return validTransition;
		    }
		    // Reached when no non-expression transition is "*": with none at all this is an error,
		    // other non-expression transitions (code, exception) give no transition.
		    if(!nonExpression) {
		        if(logger.isErrorEnabled()) {
		        	logger.error(" no valid to transition." );
		        }
		        if(MDebugger.isLogEnable())
		        	MDebugger.debug(" no valid to transition.");
		        throw new NoValidTransitionException(" no valid to transition.");
		    }
		    return validTransition;
	    }
	    else
	    {
	    	// Error or fatal messages suppress normal routing: the container result is set to
	    	// "_matrix_error_route" and null is returned, so exeTransit returns null as well.
	    	container.setResult("_matrix_error_route");
	    }
	    return null;
	}
    
    /**
     * Relies on getValidTransition having already checked the command and its form event; the
     * first "code" transition in list order that matches wins.
     */
    private Transition getRouteTransition(String returnCode) {
    	MUICommand cmd = FormRuntimeHelper.getCurCommand();
		List<Transition> trs = cmd.getFormEvent().getTransitions();
    	Transition validTransition = null;
   	 	for(Transition transition : trs) {
   	 		if("code".equals(transition.getConditionType()) 
   	 				&& returnCode.equals(transition.getCondition())) {
   	 			validTransition = transition;
   	 			if(logger.isDebugEnabled())
   	 				logger.debug("get valid transition:" + validTransition);
   	 			if(MDebugger.isLogEnable())
   	 				MDebugger.debug("get valid transition:" + validTransition);
   	 			break;
   	 		}
   	 	}
	    return validTransition;
    }
    
	/**
	 * Returns true for any arguments without consulting the page flow.
	 */
	public boolean isExistValidTransition(String flowId, String pageBeanId, String pageDefId, String action, boolean dev) {
		return true;
	}

	/**
	 * The source goes through EL and parameter conversion first, and the converted value is stored
	 * as the request attribute "matrix_current_page_def_id" before the path is built.
	 */
	protected void dispatch(String flowId, String current, String source, boolean redirect, WebComponentType type) {
		source = StrExpressionHelper.convertELExpression(source);		
		source=StrExpressionHelper.convertParaExpression(source);
		MFacesContext fc = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest)fc.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)fc.getExternalContext().getResponse();
		request.setAttribute("matrix_current_page_def_id", source);
		StringBuffer sb = new StringBuffer();
		boolean isDynamic = false;
		switch(type) {
		case PAGE:
			// A PAGE path for a static page is "/" plus jspRoot, unless current is a common
			// service path, then "/current." plus the PAGE suffix; e.g. jspRoot "jsp" and current
			// "order/edit" give "/jsp/order/edit." plus the suffix. A page node of type "dynamic"
			// uses current exactly as written.
			PageFlow pagFlow = pageFlowContainer.get(flowId,false);
			String pageContent =null;
			if (source!=null&&source.trim().length()>0)
			{
				PageNode pageNode = pagFlow.getPageNodeByPageDefId(source);
		        pageContent = pageNode.getType();    	
		        if("dynamic".equals(pageContent))
		        	isDynamic = true;
			}
	        if(!isDynamic)	//不是动态页面，因为动态页面一般servletPath在/，不在jspbase
	        {
	        	String jspRoot = AppProperty.getInstance().getBasicProperty().getJspRoot();
				if(jspRoot != null && jspRoot.trim().length() > 0 && !EntityHelper.isCommonServicePath(current))
				{
					sb.append("/");
					sb.append(jspRoot);
				}
				sb.append("/");
	        }
			sb.append(current);
			if(!isDynamic)
			{
				sb.append(".");
				sb.append(WebComponentType.PAGE.getSuffix());
			}
			break;  
		case FLOW:
			sb.append("/");  
			sb.append(current);
			break;
		}
		// A redirect adds "?" when none is present, then appends the request's flow id, page def
		// id and action source id parameters when they are non-empty, then flowId and source, all
		// URL-encoded. Each one is preceded by "&", so a new query starts with "?&".
		if(redirect) {
			try {
				if(sb.toString().indexOf("?") < 0)
					sb.append("?");
				//带上请求中已有的页面流参数
				Enumeration paraNames = request.getParameterNames();
				while(paraNames.hasMoreElements()) {
					String name = (String)paraNames.nextElement();
					String value = request.getParameter(name);
					if("matrix_current_page_flow_id".equals(name)
							|| "matrix_current_page_def_id".equals(name)
							|| PageFlowContainer.CURRENT_ACTION_SOURCE_ID_KEY.equals(name)) {
						if(value != null 
								&& value.trim().length() > 0) {
							sb.append("&");
							sb.append(name);
							sb.append("=");
							sb.append(URLEncoder.encode(value, "UTF-8"));
						}
					}							
				}
				if(flowId != null 
						&& flowId.trim().length() > 0) {
					sb.append("&");
					sb.append("matrix_current_page_flow_id");
					sb.append("=");
					sb.append(URLEncoder.encode(flowId, "UTF-8"));
				}
				if(source != null 
						&& source.trim().length() > 0) {
					sb.append("&");
					sb.append("matrix_current_page_def_id");
					sb.append("=");
					sb.append(URLEncoder.encode(source, "UTF-8"));					
				}				
				if(logger.isDebugEnabled())
		            logger.debug("redirect to " + sb.toString());
				String path="";
				// Only non-dynamic paths get the context path, because sendRedirect takes an
				// absolute path while the built path is relative to the context.
				if(!isDynamic)
					path = request.getContextPath() + sb.toString();
				else
					path = sb.toString() ;
				response.sendRedirect(path);
			}
			catch(IOException io) {
				throw new PageFlowException("redirect to " + sb.toString() + " occurs exception.",io);
			}
		}else {
			// A forward uses the path without the context path, since RequestDispatcher paths are
			// relative to the web application.
			try {
				if(logger.isDebugEnabled())
		            logger.debug("forward to " + sb.toString());
				request.getRequestDispatcher(sb.toString())
				.forward(request, response);
			}
			catch(ServletException se) {
				se.printStackTrace();
				throw new PageFlowException("forward to " + sb.toString() + " occurs exception.", se);
			}
			catch(IOException io) {
				io.printStackTrace();
				throw new PageFlowException("forward to " + sb.toString() + " occurs exception.", io);
			}
		}
	}

	/**
	 * Replaces "#{param.x}", "#{requestScope.x}" and "#{sessionScope.x}" with values read from the
	 * faces external context. For example, "a?id=#{param.id}" with id=5 gives "a?id=5". After each
	 * placeholder the loop scans on for the next "#{"; an absent value gives "".
	 */
	public String convertParameters(String url) throws BizException
	{	
		// Returns url unchanged when it has no "#{". The index of "}" is found relative to "#{"
		// and then made absolute; a missing "}" leaves -1, which ends the loop with the rest of
		// the text untouched.
		int startIndex = url.indexOf("#{");
		if(startIndex < 0)
			return url;
		MFacesContext fc = MFacesContext.getCurrentInstance();
		int endIndex = url.substring(startIndex).indexOf("}");
		if(endIndex > 0)
			endIndex += startIndex;
		while(startIndex >= 0 && endIndex >= 0)
		{
			String expression = url.substring(startIndex + 2, endIndex).trim();
			String value = null;
			boolean known = true;
			if(expression.startsWith("param."))
			{
				// The offsets 6 and 13 are the lengths of the prefixes "param." and
				// "requestScope." / "sessionScope.".
				String key = expression.substring(6, expression.length());
				value = fc.getExternalContext().getRequestParameterMap().get(key);
			}
			else if(expression.startsWith("requestScope."))
			{
				String key = expression.substring(13, expression.length());
				value = (String) fc.getExternalContext().getRequestMap().get(key);
			}
			else if(expression.startsWith("sessionScope."))
			{
				String key = expression.substring(13, expression.length());
				value = (String) fc.getExternalContext().getSessionMap().get(key);
			}
			else
			{
				known = false;
			}
			// An unknown expression stays in place and the scan resumes at its closing brace.
			// After a replacement the scan resumes after the inserted value, so a value that
			// contains "#{" is not expanded again.
			int fromIndex = endIndex;
			if(known)
			{
				value = value == null ? "" : value;
				url = url.substring(0, startIndex) + value + url.substring(endIndex + 1);
				fromIndex = startIndex + value.length();
			}
			startIndex = url.indexOf("#{", fromIndex);
			if(startIndex < 0)
				return url;
			endIndex = url.substring(startIndex).indexOf("}");
			if(endIndex > 0)
				endIndex += startIndex;
		}
		return url;
	}

}
