/*
 * Drives page-flow navigation for a faces request. It starts from a flow's start node or a page
 * action, picks a transition, runs that transition's assigns, and follows its target. Action nodes
 * invoke method expressions through the ExpressionConverter, write results back through assigns,
 * then choose the next transition by condition, thrown exception, return code or message state.
 * Page and flow targets end the chain: the request is forwarded or redirected, or a URI string is
 * returned to the caller. The per-request MessageContainer is shared state: transit records the
 * action id there and routing reads its error flags and return code, as handleException does
 * later.
 */
package com.gallarel.form.core.pageflow;

import com.gallarel.app.api.AppException;
import com.gallarel.app.api.BizException;
import com.gallarel.form.core.el.ElMethodInvokeException;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.pageflow.exception.AssignException;
import com.gallarel.form.core.pageflow.exception.NoValidTransitionException;
import com.gallarel.form.core.pageflow.exception.PageFlowException;
import com.gallarel.form.core.pageflow.exception.TransitToNullPageFlowException;
import com.gallarel.form.core.pageflow.model.ActionNode;
import com.gallarel.form.core.pageflow.model.Assign;
import com.gallarel.form.core.pageflow.model.AssignOwner;
import com.gallarel.form.core.pageflow.model.Evaluate;
import com.gallarel.form.core.pageflow.model.FlowNode;
import com.gallarel.form.core.pageflow.model.PageFlow;
import com.gallarel.form.core.pageflow.model.PageNode;
import com.gallarel.form.core.pageflow.model.StartNode;
import com.gallarel.form.core.pageflow.model.Transition;
import com.gallarel.form.core.pageflow.model.TransitionOwner;
import com.gallarel.form.core.util.EntityHelper;
import com.gallarel.form.core.util.LogUtils;
import com.gallarel.form.core.util.StrExpressionHelper;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.msg.MessageContainer;
import com.gallarel.msg.MessageHelper;
import com.gallarel.msg.MessageInfo;
import com.gallarel.msg.config.MessageConfigInfo;
import com.gallarel.msg.config.MessageConfigInfoContainer;
import com.gallarel.web.engine.foundation.config.model.AppProperty;
import com.gallarel.web.engine.util.CommonUtil;
import com.gallarel.web.engine.util.TraceHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-request state of its own. Everything request-specific comes from MFacesContext and
 * the MessageContainer, so one instance can serve many requests if its two collaborators can.
 */
public class PageFlowEngineJsfImpl implements PageFlowEngine {

	/**
	 * Writes the lines produced from message configuration in handleMsgInfo. Its debug level also
	 * decides whether caught throwables are printed in transit.
	 */
	private Log log = LogFactory.getLog("MESSAGE");

	/**
	 * Carries routing decisions and errors. Most of its messages are guarded by level checks, so
	 * they cost nothing when the level is off.
	 */
	private Log logger = LogFactory.getLog("PageFlow");

	/**
	 * Carries extra routing detail: each owner's transition list, each condition's result, and the
	 * reason a method expression failed validation.
	 */
	private Log loggerDetail = LogFactory.getLog("PageFlowDetail");

	/**
	 * Looks up PageFlow definitions by flow id and a dev flag. Every routing method except
	 * assignResult and handleMsgInfo depends on it.
	 */
	private PageFlowContainer pageFlowContainer;

	/**
	 * Evaluates when-conditions and method expressions, and writes assigned values through
	 * setValue. The constructor below without arguments leaves it null.
	 */
	private ExpressionConverter expressionConverter;

	public PageFlowEngineJsfImpl(PageFlowContainer pageFlowContainer,
			ExpressionConverter expressionConverter) {
		this.pageFlowContainer = pageFlowContainer;
		this.expressionConverter = expressionConverter;
	}

	/**
	 * Leaves pageFlowContainer and expressionConverter null.
	 */
	public PageFlowEngineJsfImpl() {

	}

	/**
	 * Begins a flow at its start node and dispatches straight to the response, so the returned URI
	 * from transit is dropped. isNew is true, so the message container is not consulted when the
	 * first transition is chosen.
	 */
	public void start(String pageFlowId, boolean dev) {

		if (logger.isDebugEnabled()) {
			logger.debug("begin start pageflow\ufffd\ufffd" + pageFlowId);
		}
		// The dev argument is overwritten here, so the lookup below is always made with false
		// whatever the caller passed.
		dev = false;
		PageFlow pageFlow = pageFlowContainer.get(pageFlowId, dev);
		
		// A missing flow is logged and reported as a PageFlowException.
		if(pageFlow == null){
			if(logger.isErrorEnabled()){
				logger.error("page flow :"+pageFlowId+" is not exists.");
			}
			throw new PageFlowException("page flow :"+pageFlowId+" is not exists.");
		}

		StartNode startNode = pageFlow.getStartNode();

		if (logger.isDebugEnabled()) {
			logger.debug("get a startNode" + startNode);
		}

		// getValidTransition throws NoValidTransitionException when the start node has neither a
		// true conditional transition nor an unconditional one, so no dispatch happens.
		transit(pageFlowId, null, getValidTransition(startNode, true), true);
	}

	/**
	 * Follows one transition and recurses through action nodes until a page or flow node is
	 * reached. Returns a URI only when shouldDispatch is false and the chain ends at a page or
	 * flow node, or when an error page name has no .jsp or .html ending. A null transition, a
	 * dispatched target, or a forwarded error page yields null.
	 */
	public String transit(String flowId
			, String pageId
			, Transition validTransition
			, boolean shouldDispatch) {
		
		String result = null;
		
		if (validTransition != null) {
			// Assigns on the transition run before the target node is examined, so the action's
			// when-conditions and method expressions evaluate after those writes.
			executeAllAssign(validTransition);
			
			if (validTransition.getTo() instanceof ActionNode) {
				Throwable th = null;

				ActionNode actionNode = (ActionNode) validTransition.getTo();
				
				MessageContainer container = MessageHelper.getMessageContainer();

				// Recording the action id lets handleException find this node later from the
				// container alone.
				container.setActionId(actionNode.getId());

				if (logger.isDebugEnabled()) {
					logger.debug("begin trasit to :" + actionNode);
				}

				try {

					for (Evaluate evaluate : actionNode.getEvaluates()) {
						
						// An empty when means the evaluate always runs. Otherwise the condition
						// must evaluate to a Boolean; any failure there is caught by the Throwable
						// handler below and routed like a service exception.
						if(StringUtils.isEmpty(evaluate.getWhen())
								||(Boolean)expressionConverter.getValue(evaluate.getWhen())){
							
							 //服务配置合法性检查
							 if (!evaluate.getExpressionWithConverterParams()
										.startsWith("#{")
										|| !evaluate.getExpressionWithConverterParams()
												.endsWith("}")) {
									if (logger.isErrorEnabled()) {
										logger.error(evaluate
												.getExpressionWithConverterParams()
												+ " is not a method expression.A valid method expression must start with '#{' and end with '}'");
									}
									throw new PageFlowException(
											evaluate
													.getExpressionWithConverterParams()
													+ " is not a method expression.A valid method expression must start with '#{' and end with '}'");
								}

								// #{_com.gallarel.form.util.ping({_DataObject.get("BILL_MGM:VHC_MGM:LICENSENUMBER")},{_DataObject.get("BILL_MGM:VHC_MGM:LICENSENUMBER")},'aaaa','f') }
								String exp = evaluate
										.getExpressionWithConverterParams()
										.substring(
												2,
												evaluate
														.getExpressionWithConverterParams()
														.length() - 1);

								if (!exp.startsWith("_")) {
									if (logger.isErrorEnabled()) {
										logger.error(evaluate
												.getExpressionWithConverterParams()
												+ " is not a method expression.please check the service configuration of the ActionNode.");
										loggerDetail
												.error("A valid method expression must start with '_'");
									}
									throw new PageFlowException(
											evaluate
													.getExpressionWithConverterParams()
													+ " is not a method expression.please check the service configuration of the ActionNode.");
								}

								// The text between the leading underscore and the first dot names
								// the class, with underscores standing for dots.
								// "_com_x_Svc.run()" yields the class name "com.x.Svc".
								int firstDot = exp.indexOf(".");

								if (firstDot < 0) {

									if (logger.isErrorEnabled()) {
										logger.error(evaluate
												.getExpressionWithConverterParams()
												+ " is not a method expression.please check the service configuration of the ActionNode.");
										loggerDetail
												.error("A valid method expression must split object and method by '.'");
									}
									throw new PageFlowException(
											evaluate
													.getExpressionWithConverterParams()
													+ " is not a method expression.please check the service configuration of the ActionNode.");

								}

								// 进行相应的class合法性检查
								String clazzName = exp.substring(1, firstDot)
										.replaceAll("_", ".");
								// Names that are not common-service classes get the configured
								// source prefix, with slashes turned into dots. Prefix "app/src"
								// and "com.x.Svc" give "app.src.com.x.Svc". A blank prefix leaves
								// the name unchanged.
								if (!EntityHelper.isCommonServiceCls(clazzName)) {
									String srcPrefix = AppProperty
											.getInstance().getBasicProperty()
											.getSrcPrefix();
									if (srcPrefix != null
											&& srcPrefix.trim().length() > 0) {
										clazzName = srcPrefix.trim() + "."
												+ clazzName;
										clazzName = clazzName
												.replaceAll("/", ".");
									}
								}
								try {
									// Only proves the class can be loaded, and initializes it as
									// the one-argument forName does. The method itself is resolved
									// later by the converter.
									Class.forName(clazzName);
								} catch (ClassNotFoundException e) {
									if (logger.isErrorEnabled()) {
										logger.error(evaluate
												.getExpressionWithConverterParams()
												+ " is not a method expression,"
												+ clazzName
												+ " not exists.please check the service configuration of the ActionNode.");
									}
									throw new PageFlowException(
											evaluate
													.getExpressionWithConverterParams()
													+ " is not a method expression,"
													+ clazzName
													+ " not exists.please check the service configuration of the ActionNode.",
											e);
								}

								if (logger.isDebugEnabled()) {
									logger
											.debug("begin execute :" + evaluate);
								}

								Object value = null;
								try {
									// The whole expression, including its #{...} wrapper, is
									// handed to the converter, which performs the call.
									value = expressionConverter.getValue(evaluate
											.getExpressionWithConverterParams());
								} catch (Exception e) {
									if (logger.isErrorEnabled()) {
										logger.error("parse el expression "
												+ evaluate
														.getExpressionWithConverterParams()
												+ " occur exception.");
									}
									// Rethrown into the outer Throwable catch, so the
									// exception-transition routing below decides where the flow
									// goes.
									throw e;
								}

								if (logger.isDebugEnabled() && evaluate.getAssigns().size() > 0) {
									logger.debug("handle result info:");
								}

								// Writes the returned value through the evaluate's own assigns
								// before the next evaluate runs.
								assignResult(value, evaluate);
						}
						
					}
				} catch (PageFlowException e) {
					if(log.isDebugEnabled()){
						e.printStackTrace();
					}
					throw e;

				} catch (Throwable e) {
					if(log.isDebugEnabled()){
						e.printStackTrace();
					}
					// For Ajax requests, non-PageFlow failures are rethrown instead of being
					// routed. Checked throwables are wrapped in a PageFlowException.
					if (AjaxUtils.isAjaxRequest(MFacesContext
							.getCurrentInstance())) {
						if (e instanceof RuntimeException) {
							throw (RuntimeException) e;
						}
						if (e instanceof Error) {
							throw (Error) e;
						}
						throw new PageFlowException(e.getMessage(), e);
					}

					// Remembering the throwable lets the routing below match onException
					// transitions against it.
					th = e;
				}

				// Success means no throwable and no fatal or error flag in the container. Service
				// code can therefore fail a step without throwing, just by adding an error
				// message.
				if (th == null
						&& (container == null || (!container.hasFatal() && !container
								.hasError()))) {
					if (container != null) {
						// Messages are converted even on success, so infos and warnings queued by
						// the services still reach the page.
						handleMsgInfos(MessageHelper.getMessageInfos());
					}

					// isNew is false here, so a return code set by a service picks the route
					// first. An error flag instead makes getValidTransition return null, and
					// transit then returns null.
					result =  transit(flowId
							, pageId
							, getValidTransition(actionNode,
								false), shouldDispatch);

					return result;
				} else {
					if (logger.isDebugEnabled()) {
						if (th != null) {
							logger.debug("execute action node :" + actionNode
									+ " occur exception." + th.getMessage());
						} else {
							logger.debug("execute action node :" + actionNode
									+ " been set error message!");
						}
					}

					// Error flags take this branch even when no throwable was caught. In that case
					// getExceptionTransition(actionNode, null) returns null and only the return
					// code can pick a route.
					if (container != null
							&& (container.hasFatal() || container.hasError())) {
						handleMsgInfos(MessageHelper.getMessageInfos());

						Transition tr = getExceptionTransition(actionNode, th);

						if (tr == null && container.hasReturnCode()) {

							tr = getRouteTransition(actionNode, container
									.getReturnCode());
						}

						if (tr != null) {
							result = transit(flowId, pageId, tr, shouldDispatch);
						} else {

							// A non-fatal error with a known current page returns the user to that
							// page. The return path is a synthetic transition to that page, built
							// from the parent of the page's first transition, so the page must
							// have at least one transition.
							boolean isHandled = false;
							if (container != null && !container.hasFatal()
									&& container.hasError()) {
								PageFlow pageFlow = pageFlowContainer.get(
										flowId, false);
								if (pageId != null
										&& pageId.trim().length() > 0) {
									container.setReturnPrePage(true);
									PageNode pageNode = pageFlow
											.getPageNodeByPageId(pageId);

									Transition tmpTr = pageNode
											.getTransitions().get(0);
									Transition transition = new Transition(
											tmpTr.getParent());
									transition.setTo(pageNode);
									// shouldDispatch is false here, so the page's URI is returned
									// instead of being forwarded.
									result = transit(flowId, pageId, transition,
											false);

									isHandled = true;

								}
							}
							// A fatal error, or an error that could not go back to a page, falls
							// through to an error page. The flow's own error page is tried first,
							// then the application-wide one.
							if ((container != null && container.hasFatal())
									|| !isHandled) {
								result = null;
								PageFlow pageFlow = pageFlowContainer.get(
										flowId, false);
								String errPage = pageFlow.getErrorPage();
								if (errPage == null
										|| errPage.trim().length() == 0) {
									errPage = AppProperty.getInstance()
											.getBasicProperty().getErrorPage();
									if (errPage == null
											|| errPage.trim().length() == 0) {
										throw new PageFlowException(
												"there is no valid transition",
												th);
									}
								}

								MFacesContext context = MFacesContext
										.getCurrentInstance();
								HttpServletRequest request = (HttpServletRequest) context
										.getExternalContext().getRequest();
								HttpServletResponse response = (HttpServletResponse) context
										.getExternalContext().getResponse();

								// A relative name such as "err.jsp" becomes "/err.jsp" for the
								// request dispatcher.
								if (errPage != null && !errPage.startsWith("/")) {
									errPage = "/" + errPage;
								}
								
								// Names that end in neither .jsp nor .html are returned for the
								// caller to navigate with. Only the two file types are forwarded
								// directly, which leaves result null.
								if (!errPage.endsWith(".jsp")
										&& !errPage.endsWith(".html")) {
									result = errPage;
								} else {
									try {
										request
												.getRequestDispatcher(errPage)
												.forward(request, response);
									} catch (ServletException e) {
										throw new PageFlowException("forward to " + errPage
												+ " occurs exception.", e);
									} catch (IOException e) {
										throw new PageFlowException("forward to " + errPage
												+ " occurs exception.", e);
									}
								}
							}
						}
					} else {
						// Reached when an exception was caught but the container holds no fatal or
						// error flag.
						if(log.isDebugEnabled()){
							th.printStackTrace();
						}

						// The exception transition is tried first, then the return-code route.
						// Failing both, the action's normal transition is chosen with isNew true,
						// ignoring container state, so the flow continues as if the action had
						// succeeded.
						Transition tr = getExceptionTransition(actionNode, th);
						if (tr == null && container.hasReturnCode()) {
							tr = getRouteTransition(actionNode, container
									.getReturnCode());
						}
						if (tr != null) {
							result = transit(flowId, pageId, tr, shouldDispatch);
						} else {

							result = transit(flowId, pageId,
									getValidTransition(actionNode, true), shouldDispatch);

						}
					}
					return result;
				}

			} else if (validTransition.getTo() instanceof PageNode) {
				//页面上事件触发transition
				PageNode pageNode = (PageNode) validTransition.getTo();

				MFacesContext context = MFacesContext.getCurrentInstance();
				HttpServletRequest request = (HttpServletRequest) context
						.getExternalContext().getRequest();
				// The target page node id is published for this request before the target is
				// resolved.
				request.setAttribute("matrix_current_page_def_id", pageNode
						.getId());

				if (pageNode == null) {
					if (logger.isErrorEnabled()) {
						logger.error("transit[" + validTransition
								+ "] target pagenode id is null");
					}
					throw new TransitToNullPageFlowException("transit["
							+ validTransition + "] target pagenode id is null");
				}

				String type = pageNode.getType();
				
				String targetUrl = "";
				// A dynamic page's URL is first filled from the "mParasMap" request map, then from
				// scoped ${...} references. With url "/r?id=${id}" and mParasMap {id=7}, the first
				// step gives "/r?id=7".
				if ("dynamic".equals(type)) {
					//动态网页
					targetUrl = pageNode.getUrl();
					Map paraMap = (Map)context.getExternalContext()
						.getRequestMap().get("mParasMap");
					if(paraMap != null){
						Iterator iter = paraMap.keySet().iterator();
						while(iter.hasNext()){
							String key = (String)iter.next();
							String value = (String)paraMap.get(key);
							if(targetUrl!= null){
								targetUrl = targetUrl.replace("${"+key+"}", value);
							}
						}
					}
					try {
						// On a BizException the trace is printed and the URL keeps the state left
						// by the map replacement.
						targetUrl = convertParameters(targetUrl);
					} catch (BizException e) {
						e.printStackTrace();
					}
				} else {
					// Non-dynamic pages use the bean name as a path. dispatch and buildUri add the
					// JSP root and the page suffix.
					targetUrl = pageNode.getBean();
				}

				if (shouldDispatch) {
					dispatch(flowId, targetUrl, pageNode.getId(),
							validTransition.isRedirect(), WebComponentType.PAGE);
				} else {
					result = buildUri(flowId, targetUrl, pageNode.getId(),
							validTransition.isRedirect(), WebComponentType.PAGE);
				}
				
			} else if (validTransition.getTo() instanceof FlowNode) {
				//页面上事件触发transition
				FlowNode flowNode = (FlowNode) validTransition.getTo();

				MFacesContext context = MFacesContext.getCurrentInstance();
				HttpServletRequest request = (HttpServletRequest) context
						.getExternalContext().getRequest();
				request.setAttribute("matrix_current_page_def_id", flowNode
						.getId());

				if (flowNode == null) {
					if (logger.isErrorEnabled()) {
						logger.error("transit[" + validTransition
								+ "] target pageflow id is null");
					}
					throw new TransitToNullPageFlowException("transit["
							+ validTransition + "] target pageflow id is null");
				}

				if (shouldDispatch) {
					// Flow targets pass an empty flow id, so neither dispatch nor buildUri uses
					// the current flow for them. The target flow's path is flowNode.getFlow().
					dispatch("", flowNode.getFlow(), flowNode.getId(),
							validTransition.isRedirect(), WebComponentType.FLOW);
				} else {
					result = buildUri("", flowNode.getFlow(), flowNode.getId(),
							validTransition.isRedirect(), WebComponentType.FLOW);
				}
			}
		}
		return result;
	}

	/**
	 * Converts each queued MessageInfo in list order. Duplicates by display text are dropped in
	 * handleMsgInfo.
	 */
	public void handleMsgInfos(List msgInfos) {

		Iterator iter = msgInfos.iterator();
		while (iter.hasNext()) {
			MessageInfo info = (MessageInfo) iter.next();
			handleMsgInfo(info);
		}
	}

	/***
	 * 异常出错校验
	 * @param flowId
	 * @param pageId
	 * @param pageDefId
	 * @return
	 */
	public String handleException(String flowId, String pageId, String pageDefId) {

		// Routes after an action from the container state alone, using the action id that transit
		// recorded. Order: an exception transition by error code, then the return-code route, then
		// an error page for fatal errors, then a return to the current page for plain errors.
		// Returns null when nothing is flagged or nothing applies.
		String result = null;

		MessageContainer container = MessageHelper.getMessageContainer();

		String actionId = container.getActionId();

		String errCode = container.getErrorCode();

		// Neither a return code nor a fatal or error flag means there is nothing to route.
		if (container == null
				|| (!container.hasReturnCode() && !container.hasFatal() && !container
						.hasError())) {
			return result;
		}

		PageFlow pageFlow = pageFlowContainer.get(flowId, false);

		ActionNode actionNode = null;

		Transition tr = null;

		if (actionId != null) {

			// The recorded id must name an ActionNode in this flow, or the cast fails.
			actionNode = (ActionNode) pageFlow.getNodeById(actionId);

			// String-based lookup: an onException equal to the error code, otherwise a "*"
			// transition. A null code can only match "*".
			tr = getExceptionTransition(actionNode, errCode);

			if (tr == null && container.hasReturnCode()) {

				tr = getRouteTransition(actionNode, container.getReturnCode());
			}
		}

		if (tr != null) {

			// Dispatches directly, so result is the URI only when the chain ends in an error page
			// name without a .jsp or .html ending.
			result = transit(flowId, pageId, tr, true);
		} else {

			if ((container != null && container.hasFatal())) {

				String errPage = pageFlow.getErrorPage();

				if (errPage == null || errPage.trim().length() == 0) {
					errPage = AppProperty.getInstance().getBasicProperty()
							.getErrorPage();
					if (errPage == null || errPage.trim().length() == 0) {
						throw new PageFlowException("there is no valid transition");
					}
				}

				MFacesContext context = MFacesContext.getCurrentInstance();

				HttpServletRequest request = (HttpServletRequest) context
						.getExternalContext().getRequest();

				HttpServletResponse response = (HttpServletResponse) context
						.getExternalContext().getResponse();

				try {
					// The error page is forwarded to as given, without the leading-slash fix
					// applied in transit.
					request.getRequestDispatcher(errPage).forward(request,
							response);

				} catch (IllegalStateException e) {

				} catch (ServletException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (container != null && container.hasError()) {
				
				// Clearing the return code stops it from steering later routing in the same
				// request.
				container.setReturnCode(null);
				
				container.setReturnPrePage(true);
				PageNode pageNode = pageFlow.getPageNodeByPageId(pageId);

				// A page without transitions gives no way to build the synthetic return
				// transition, so result stays null.
				if (pageNode.getTransitions().size() > 0) {

					Transition tmpTr = pageNode.getTransitions().get(0);

					Transition transition = new Transition(tmpTr.getParent());

					transition.setTo(pageNode);

					result = transit(flowId, pageId, transition, false);
				}

			}
		}

		return result;

	}

	private void handleMsgInfo(MessageInfo msgInfo) {
		
		// Message codes are looked up as strings. A code with no configuration produces neither a
		// faces message nor a log line.
		MessageConfigInfo msgConfInfo = MessageConfigInfoContainer
				.getInstance().getMessageInfo(msgInfo.getCode() + "");

		if (msgConfInfo == null) {
			return;
		}

		// Both texts default to the configured content. A non-empty display or log text replaces
		// it for that use only.
		String content = msgConfInfo.getContent();
		String displayMsg = content;
		String logMsg = content;
		String msg = msgInfo.getMessage();

		if (!CommonUtil.isNullOrEmpty(msgConfInfo.getDisplayMsg())) {
			displayMsg = msgConfInfo.getDisplayMsg();
		}

		if (!CommonUtil.isNullOrEmpty(msgConfInfo.getLogMsg())) {
			logMsg = msgConfInfo.getLogMsg();
		}

		if (!CommonUtil.isNullOrEmpty(displayMsg)) {
			// The code is prefixed in brackets. Code 1001 with text "Bad {0}" gives "[1001]Bad
			// {0}".
			displayMsg = "[" + msgInfo.getCode() + "]" + displayMsg.trim();
		}

		if (!CommonUtil.isNullOrEmpty(logMsg)) {
			logMsg = "[" + msgInfo.getCode() + "]" + logMsg.trim();
		} else {
			// A log line is written even with no text, as just "[code]".
			logMsg = "[" + msgInfo.getCode() + "]";
		}

		if (CommonUtil.isNullOrEmpty(displayMsg)) {
			// An empty display text falls back to a fixed built-in text.
			displayMsg = "\u03f5\u0373\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdj\u03f5\u03f5\u0373\ufffd\ufffd\ufffd\ufffd\u0531";
		}

		if (msg != null && msg.trim().length() > 0) {

			// Each ';'-separated token fills one slot, and slot i replaces {i}.
			StringTokenizer token = new StringTokenizer(msg, ";");
			// StringTokenizer skips empty tokens, so "a;;b" yields two parameters, {0}=a and
			// {1}=b, and later placeholders shift. With msg "name;5", "[1001]Bad {0} at {1}"
			// becomes "[1001]Bad name at 5".
			int size = token.countTokens();
			String[] params = new String[size];

			for (int i = 0; i < size; i++) {

				params[i] = token.nextToken();
				String param = params[i];

				if (displayMsg != null && displayMsg.trim().length() > 0) {

					if (displayMsg != null && param != null) {

						displayMsg = displayMsg.replace("{" + i + "}",
								param);
					}
				}

				if (logMsg != null && logMsg.trim().length() > 0) {

					if (logMsg != null && param != null) {

						logMsg = logMsg.replace("{" + i + "}", param);
					}
				}
			}
		}

		// Every message is queued under the same client id, so the page sees them as one
		// component's messages.
		String msgId = "pfmsgId";

		MFacesMessage fm = new MFacesMessage();

		// Severity 1 is fatal, 2 and 3 are error, 4 is warn, and 5 and 6 are info. Any other value
		// leaves the severity unset by this code.
		if (msgConfInfo.getSeverity() == 1) {
			fm.setSeverity(MFacesMessage.SEVERITY_FATAL);
		} else if (msgConfInfo.getSeverity() == 2
				|| msgConfInfo.getSeverity() == 3) {
			fm.setSeverity(MFacesMessage.SEVERITY_ERROR);
		} else if (msgConfInfo.getSeverity() == 4) {
			fm.setSeverity(MFacesMessage.SEVERITY_WARN);
		} else if (msgConfInfo.getSeverity() == 5
				|| msgConfInfo.getSeverity() == 6) {
			fm.setSeverity(MFacesMessage.SEVERITY_INFO);
		}

		fm.setSummary(displayMsg);
		fm.setDetail(displayMsg);

		boolean isExist = false;

		// A message whose detail equals an already queued detail is not added again, so repeated
		// routing does not show the same text twice.
		Iterator iter = MFacesContext.getCurrentInstance().getMessages();

		while (iter.hasNext()) {

			MFacesMessage fm2 = (MFacesMessage) iter.next();

			if (fm2.getDetail() != null && fm2.getDetail().equals(fm.getDetail())) {
				isExist = true;
				break;
			}
		}

		if (!isExist) {
			MFacesContext.getCurrentInstance().addMessage(msgId, fm);
		}

		// Each enabled level logs the same line, so a code enabled for error and info appears
		// twice in the log.
		if (msgConfInfo.isLog()) {

			if (msgConfInfo.isFatalEnabled()) {
				log.fatal(logMsg);
			}

			if (msgConfInfo.isErrorEnable()) {
				log.error(logMsg);
			}

			if (msgConfInfo.isInfoEnabled()) {
				log.info(logMsg);
			}

			if (msgConfInfo.isWarnEnabled()) {
				log.warn(logMsg);
			}

			if (msgConfInfo.isDebugEnabled()) {
				log.debug(logMsg);
			}

		}

	}

	/**
	 * Writes an action's result to its assign targets. With exactly one assign, the whole result
	 * goes to that target, and a null result writes nothing. With several assigns, each reads one
	 * property of the result, which must then be an SDO DataObject.
	 */
	private void assignResult(Object result, AssignOwner assignOwner) {

		MFacesContext context = MFacesContext.getCurrentInstance();
		context.getExternalContext().getRequestMap();
		// 赋值
		if (assignOwner.getAssigns() != null
				&& assignOwner.getAssigns().size() == 1) {
			Assign assign = assignOwner.getAssigns().get(0);
			if (result != null) {
				try {

					// Conversion or write failures surface as AssignException, not
					// PageFlowException, so callers can tell assignment errors apart.
					expressionConverter.setValue(result, assign.getTo());

					if (logger.isDebugEnabled()) {
						logger.debug("	 assign return parameter from {"
								+ LogUtils.getStringOfDO(result) + "} to "
								+ assign.getTo());
					}
				} catch (Exception e) {

					if (logger.isErrorEnabled()) {
						logger.error("execute assign :" + assign + " occur error");
					}
					throw new AssignException("execute assign :" + assign
							+ " occur error", e);
				}
			}
		} else {
			for (Assign assign : assignOwner.getAssigns()) {
				if (logger.isDebugEnabled()) {
					logger.debug("	 execute assign operate??" + assign);
				}

				Object value = null;
				String fromValue = assign.getValue();
				try {
					// <assign to="pdf:empId" from="__return.get("empId")" />
					fromValue = fromValue.substring(14, fromValue.trim()
							.length() - 2);// 去除__return.get("empId")的头和尾
					// A result that is not a DataObject fails the cast, which is reported as a
					// PageFlowException naming the key.
					value = ((DataObject) result).get(fromValue);

				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("get the value ' " + fromValue
								+ " ' occur exception.");
					}
					throw new PageFlowException("get the value ' " + fromValue
							+ " ' occur exception.", e);
				}

				try {
					// 把result中的值经过EL表达式赋值
					expressionConverter.setValue(value, assign.getTo());

					if (logger.isDebugEnabled()) {
						logger.debug("	 assign return parameter from {"
								+ LogUtils.getStringOfDO(value) + "} to "
								+ assign.getTo());
					}
				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("execute assign :" + assign + " occur error");
					}
					throw new AssignException("execute assign :" + assign
							+ " occur error", e);
				}
			}
		}

	}

	/**
	 * Builds a navigation string instead of dispatching. For a non-dynamic page with jspRoot
	 * "pages", to "emp/list", flow "f1" and page def "p1", the result is
	 * "pages/emp/list.<suffix>?&matrix_current_page_flow_id=f1&matrix_current_page_def_id=p1",
	 * prefixed with "redirect:" when redirect is set.
	 */
	protected String buildUri(String flowId, String to, String pageDefId,
			boolean redirect, WebComponentType type) {

		MFacesContext context = MFacesContext.getCurrentInstance();

		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();

		StringBuffer uri = new StringBuffer();

		switch (type) {

		case PAGE:
			// Without a page definition id, the JSP root and suffix are not added, and to is used
			// as given.
			if (pageDefId != null && pageDefId.trim().length() > 0) {
				PageFlow pageFlow = pageFlowContainer.get(flowId, false);
				PageNode pageNode = pageFlow.getPageNodeByPageDefId(pageDefId);
				String pageType = pageNode.getType();
				if (!"dynamic".equals(pageType)) {
					String jspRoot = AppProperty.getInstance()
							.getBasicProperty().getJspRoot();
					if (jspRoot != null && jspRoot.trim().length() > 0) {
						// Common-service paths skip the JSP root so they resolve from the
						// application root.
						if (EntityHelper.isCommonServicePath(to)) {
							// Do nothing
						} else {
							uri.append(jspRoot);
							uri.append("/");
						}
					}
				}
			}
			break;
		}

		uri.append(to);

		switch (type) {

		case PAGE:
			if (pageDefId != null && pageDefId.trim().length() > 0) {
				PageFlow pageFlow = pageFlowContainer.get(flowId, false);
				PageNode pageNode = pageFlow.getPageNodeByPageDefId(pageDefId);
				String pageType = pageNode.getType();
				if (!"dynamic".equals(pageType)) {
					uri.append(".");
					uri.append(WebComponentType.PAGE.getSuffix());
				}
			}
			break;
		}

		// A "?" is ensured before parameters are appended, so the first one follows as
		// "?&name=value".
		if (uri.toString().indexOf("?") < 0) {
			uri.append("?");
		}

		if (redirect && uri.toString().indexOf("?") < 0) {
			uri.append("&continueflow=" + "true");

			Enumeration paraNames = request.getParameterNames();
			String name = null;
			String value = null;

			while (paraNames.hasMoreElements()) {
				name = (String) paraNames.nextElement();
				value = request.getParameter(name);

				if (name.indexOf(":") < 0 && !name.contains("_selections")
						&& !name.equals("matrix_current_page_id")
						&& !name.equals("javax.faces.ViewState")
						&& !name.equals("matrix_current_action_source_id")
						&& value != null && value.trim().length() > 0) {
					// &id=variable
					uri.append("&");
					uri.append(name);
					uri.append("=");
					uri.append(value);
				}
			}
		}

		// Blank flow ids are skipped. This is why flow targets, passed an empty id from transit,
		// carry only the page definition id.
		if (flowId != null && flowId.trim().length() > 0) {
			uri.append("&");
			uri.append("matrix_current_page_flow_id");
			uri.append("=");
			uri.append(flowId);
		}

		if (pageDefId != null && pageDefId.trim().length() > 0) {
			uri.append("&");
			uri.append("matrix_current_page_def_id");
			uri.append("=");
			uri.append(pageDefId);
		}

		if (redirect) {
			return "redirect:" + uri.toString();
		} else {
			return uri.toString();
		}
	}

	/**
	 * Runs a transition's assigns in list order, before the transition's target is handled. Each
	 * converted value is evaluated first, then written to its target. An assign without a target
	 * is still evaluated, so its expression takes effect without a write.
	 */
	private void executeAllAssign(AssignOwner assignOwner) {
		Object value = null;

		for (Assign assign : assignOwner.getAssigns()) {
			if (logger.isDebugEnabled()) {
				logger.debug("\t execute assign operate\ufffd\ufffd"
						+ assign);
			}

			// 计算value
			try {
				// Evaluation failures become PageFlowException, and write failures below become
				// AssignException.
				value = expressionConverter.getValue(assign.getConvertedValue());
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("get the value ' "
							+ assign.getConvertedValue() + " ' occur exception.");
				}
				throw new PageFlowException("get the value ' "
						+ assign.getConvertedValue() + " ' occur exception.", e);
			}

			// 对to属性赋值
			try {
				if(assign == null || assign.getTo()==null){
					
				}else{
					// 把value经过EL表达式赋值
					expressionConverter.setValue(value, assign.getTo());
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("	 assign return parameter[name="
							+ assign.getConvertedValue() + ";value="
							+ LogUtils.getStringOfDO(value) + "] to "
							+ assign.getTo());
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("execute assign :" + assign + " occur error");
				}
				throw new AssignException("execute assign :" + assign
						+ " occur error", e);
			}
		}
	}

	/**
	 * Picks the next transition from a node. When isNew is false, the container wins first: a
	 * return code selects the matching route, which may be null, and an error or fatal flag marks
	 * the result "_matrix_error_route" and returns null. Otherwise the first onException-free
	 * transition with a true when is chosen, then the first with neither when nor onException.
	 */
	private Transition getValidTransition(TransitionOwner transitionOwner,
			boolean isNew) {
		if (loggerDetail.isDebugEnabled()) {
			loggerDetail.debug(transitionOwner + "has these transitions:");
			for (Transition tr : transitionOwner.getTransitions()) {
				loggerDetail.debug("	 " + tr);
			}
		}

		if (!isNew) {
			MessageContainer container = MessageHelper.getMessageContainer();

			if (container.hasReturnCode()) {
				return getRouteTransition(transitionOwner, container
						.getReturnCode());
			}
			if (container.hasError() || container.hasFatal()) {
				container.setResult("_matrix_error_route");
				return null;
			}
		}

		Transition validTransition = null;

		for (Transition transition : transitionOwner.getTransitions()) {
			// Exception and return-code transitions share the onException attribute, so both are
			// excluded from normal routing.
			if (StringUtils.isNotEmpty(transition.getOnException())) {
				continue;
			}
			if (StringUtils.isEmpty(transition.getWhen())) {
				continue;
			}
			// The when expression must evaluate to a Boolean; the first true one wins, so list
			// order sets priority.
			Boolean value = (Boolean) expressionConverter.getValue(transition
					.getWhen());

			if (loggerDetail.isDebugEnabled()) {
				loggerDetail
						.debug(transitionOwner + " condition is :" + value);
			}
			if (value) {
				validTransition = transition;

				if (logger.isDebugEnabled()) {
					logger.debug("get a valid transition :" + validTransition);
				}

				break;
			}
		}

		if (validTransition != null) {
			return validTransition;
		}

		for (Transition transition : transitionOwner.getTransitions()) {
			if (StringUtils.isNotEmpty(transition.getOnException())) {
				continue;
			}
			if (StringUtils.isNotEmpty(transition.getWhen())) {
				continue;
			}
			validTransition = transition;

			if (logger.isDebugEnabled()) {
				logger.debug("get a valid transition :" + validTransition);
			}
			break;
		}

		if (validTransition == null) {
			if (logger.isErrorEnabled()) {
				logger.error(transitionOwner + " no valid to transition.");
			}

			// Reached only when no conditional transition is true and no unconditional one exists.
			throw new NoValidTransitionException(transitionOwner
					+ " no valid to transition.");
		}

		return validTransition;
	}

	/***
	 * <p>
	 * 先去Exceptioncode,再找classpath,最后找"*"
	 * <p>
	 */
	private Transition getExceptionTransition(
			TransitionOwner transitionOwner, Throwable th) {

		// No throwable means no exception route. This is how the error-flag-only path in transit
		// falls through to return codes.
		if (th == null) {
			return null;
		}

		Throwable throwable = th;

		// Exceptions thrown inside an invoked service method arrive wrapped, and are unwrapped so
		// that codes and class names refer to the service's own exception.
		if (th instanceof ElMethodInvokeException
				&& th.getCause() instanceof InvocationTargetException) {

			throwable = ((InvocationTargetException) th.getCause())
					.getTargetException();
		}

		if (logger.isErrorEnabled()) {

			// BizException code 601 is not logged with a stack trace here, and below it is never
			// matched by code.
			if (!(throwable instanceof BizException)
					|| ((BizException) throwable).getErrorCode() != 601) {

				TraceHelper.logErrorWithStackTrace(logger, throwable);
			}
		}

		if (logger.isDebugEnabled()) {
			logger
					.debug("occur exception:" + throwable
							+ ",begin get valid exception transition.");
		}

		MessageContainer container = MessageHelper.getMessageContainer();
		String errorCode = container.getErrorCode();

		// An AppException's own code replaces the container's error code. A code of 42 becomes the
		// string "42" for the match.
		if (throwable instanceof AppException) {

			errorCode = ((AppException) throwable).getErrorCode() + "";
		}

		if (errorCode != null && errorCode.trim().length() > 0) {

			if (logger.isDebugEnabled()) {
				logger
						.debug("the exception is a MatrixException[code:"
								+ errorCode + ",message:" + throwable.getMessage()
								+ "],search trasition by code or message.");
			}

			// First pass matches the error code against onException exactly, without trimming, as
			// the class-name and "*" passes do.
			for (Transition tr : transitionOwner.getTransitions()) {
				if (tr.getOnException() == null) {
					continue;
				}

				if (logger.isDebugEnabled()) {
					logger.debug("check transition :" + tr
							+ ", on exception is :" + tr.getOnException());
				}

				if (errorCode.equals("601")) {
					continue;
				}
				if (errorCode.equals(tr.getOnException())) {

					if (logger.isDebugEnabled()) {
						logger.debug("get a valid exception transition:" + tr);
					}

					return tr;
				}
			}
		}

		for (Transition tr : transitionOwner.getTransitions()) {
			if (tr.getOnException() == null) {
				continue;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("check transition :" + tr + ", on exception is :"
						+ tr.getOnException());
			}

			if (logger.isDebugEnabled()) {
				logger
						.debug("get valid exception transition by exception's type(class)");

			}

			// Second pass needs the exact class name, so a transition naming a superclass does not
			// match a subclass.
			if (tr.getOnException().trim().equals(throwable.getClass().getName())) {
				if (logger.isDebugEnabled()) {
					logger.debug("get valid exception transition:" + tr);
				}
				return tr;
			}
		}

		for (Transition tr : transitionOwner.getTransitions()) {

			if (tr.getOnException() == null) {
				continue;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("check transition :" + tr + ", on exception is :"
						+ tr.getOnException());
			}

			if (logger.isDebugEnabled()) {
				logger.debug("get valid exception by '*'");
			}

			// A "*" transition is the catch-all, tried only after code and class matching fail.
			if (tr.getOnException().trim().equals("*")) {
				if (logger.isDebugEnabled()) {
					logger.debug("get a valid exception transition:" + tr);
				}
				return tr;
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("no valid exception transition found!");
		}

		return null;

	}

	/**
	 * Matches an error code taken from the message container, trimming each onException value, and
	 * falls back to "*" in a second pass. Returns null when neither is present.
	 */
	private Transition getExceptionTransition(TransitionOwner transitionOwner,
			String code) {

		for (Transition tr : transitionOwner.getTransitions()) {
			if (tr.getOnException() == null) {
				continue;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("check transition :" + tr + ", on exception is :"
						+ tr.getOnException());
			}

			if (logger.isDebugEnabled()) {
				logger
						.debug("get valid exception transition by exception's type(class)");

			}

			if (tr.getOnException().trim().equals(code)) {
				if (logger.isDebugEnabled()) {
					logger.debug("get valid exception transition:" + tr);
				}
				return tr;
			}
		}

		for (Transition tr : transitionOwner.getTransitions()) {

			if (tr.getOnException() == null) {
				continue;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("check transition :" + tr + ", on exception is :"
						+ tr.getOnException());
			}

			if (logger.isDebugEnabled()) {
				logger.debug("get valid exception by '*'");
			}

			if (tr.getOnException().trim().equals("*")) {
				if (logger.isDebugEnabled()) {
					logger.debug("get a valid exception transition:" + tr);
				}
				return tr;
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("no valid exception transition found!");
		}

		return null;

	}

	public Transition getValidTransition(String flowId, String pageBeanId,
			String pageDefId, String action, boolean dev) {

		if (logger.isDebugEnabled()) {
			logger.debug("begin to get valid transition:pageflow["
					+ flowId + "],page[" + pageDefId + "],action["
					+ action + "]");
		}

		// The page is found by its page definition id. A missing flow fails before the null check
		// below can report it.
		TransitionOwner transitionOwner = (TransitionOwner) pageFlowContainer
				.get(flowId, dev).getPageNodeByPageDefId(pageDefId);

		if (transitionOwner == null) {

			logger
					.error("can't get the page node with page definition Id:"
							+ pageDefId);

			throw new NoValidTransitionException(
					"can't get the page node with page definition Id:"
							+ pageDefId);
		}

		Transition validTransition = null;

		// Mirrors the node-based lookup but filters on actionSourceId: a true conditional
		// transition for this action first, then an unconditional one. Unlike that lookup,
		// onException transitions are not excluded here.
		for (Transition transition : transitionOwner.getTransitions()) {

			if (!action.equals(transition.getActionSourceId())) {
				continue;
			}

			if (StringUtils.isEmpty(transition.getWhen())) {
				continue;
			}

			Boolean value = (Boolean) expressionConverter.getValue(transition
					.getWhen());

			if (value) {
				validTransition = transition;

				if (logger.isDebugEnabled()) {
					logger.debug("get valid transition:" + validTransition);
				}
				break;
			}
		}

		if (validTransition != null) {
			return validTransition;
		}

		for (Transition transition : transitionOwner.getTransitions()) {

			if (StringUtils.isNotEmpty(transition.getWhen())) {
				continue;
			}

			if (!action.equals(transition.getActionSourceId())) {
				continue;
			}

			validTransition = transition;

			if (logger.isDebugEnabled()) {
				logger.debug("get valid transition:" + validTransition);
			}

			break;
		}

		if (validTransition == null) {

			if (logger.isErrorEnabled()) {
				logger.error(transitionOwner + " no valid to transition.");
			}

			// The message names the action id so configuration errors point at the missing or
			// false transition.
			throw new NoValidTransitionException(transitionOwner
					+ " no valid to transition. please check whether has a "
					+ " transition whose actionSourceId is '" + action
					+ "',and condition is true.");
		}

		return validTransition;
	}

	/***
	 * <p>
	 * 取正常跳转路线
	 * <p>
	 */
	private Transition getRouteTransition(TransitionOwner transitionOwner,
			String returnCode) {
		// Returns the first transition whose onException equals the return code exactly, or null
		// when none does. A null returnCode cannot be used here.
		Transition validTransition = null;

		for (Transition transition : transitionOwner.getTransitions()) {

			if (!returnCode.equals(transition.getOnException())) {

				continue;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("get valid transition:" + validTransition);
			}

			validTransition = transition;

			break;
		}

		return validTransition;
	}

	/***
	 * 判断是否存在可执行控点
	 */
	public boolean isExistValidTransition(String flowId, String pageBeanId,
			String pageDefId, String action, boolean dev) {

		// Applies the same two passes as getValidTransition, returning true or false instead of
		// the transition or an exception. Its when expressions are evaluated the same way. A
		// missing page node gives false.
		TransitionOwner transitionOwner = (TransitionOwner) pageFlowContainer
				.get(flowId, dev).getPageNodeByPageDefId(pageDefId);

		if (transitionOwner == null) {
			return false;
		}

		Transition validTransition = null;

		for (Transition transition : transitionOwner.getTransitions()) {

			if (!action.equals(transition.getActionSourceId())) {
				continue;
			}

			if (StringUtils.isEmpty(transition.getWhen())) {
				continue;
			}

			Boolean value = (Boolean) expressionConverter.getValue(transition
					.getWhen());

			if (value) {
				validTransition = transition;

				return true;
			}
		}

		for (Transition transition : transitionOwner.getTransitions()) {

			if (StringUtils.isNotEmpty(transition.getWhen())) {
				continue;
			}

			if (!action.equals(transition.getActionSourceId())) {
				continue;
			}

			validTransition = transition;

			return true;
		}

		return false;

	}

	public String doAction(String flowId, String pageBeanId, String actionSourceId,
			String pageDefId, boolean dev) {
		
		// The transition is resolved before transit runs, so a missing one throws
		// NoValidTransitionException. shouldDispatch is false, so a page or flow target comes back
		// as a URI for the caller to navigate to.
		String result = transit(
				flowId, pageBeanId,
				getValidTransition(flowId, pageBeanId,
						pageDefId, actionSourceId, dev), false);

		if (logger.isDebugEnabled() && StringUtils.isNotEmpty(result)) {
			logger.debug("dispatch to target url:" + result);
		}
		
		return result;
	}

	/**
	 * <p>
	 *  网页跳转或者重定向
	 * @param flowId
	 * @param pageBeanId
	 * @param pageDefId
	 * @param redirect
	 * @param type
	 */
	protected void dispatch(String flowId, String pageBeanId,
			String pageDefId, boolean redirect, WebComponentType type) {

		/*-
		* 对pageDefId带有EL表达式的进行替换
		*/
		pageDefId = StrExpressionHelper.convertELExpression(pageDefId);
		// Together with the EL conversion above, replaces expression forms in the page definition
		// id. The converted id is the one published and used below.
		pageDefId = StrExpressionHelper.convertParaExpression(pageDefId);
		
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse) context
				.getExternalContext().getResponse();
		request.setAttribute("matrix_current_page_def_id",
				pageDefId);

		StringBuffer uri = new StringBuffer();

		boolean isDynamic = false; //是否是动态网页
		
		// A non-dynamic page becomes "/" + jspRoot + "/" + bean + "." + suffix, so "pages" and
		// "emp/list" give "/pages/emp/list.<suffix>". A common-service path or blank root leaves
		// just "/" + bean. Dynamic URLs are used verbatim, and flows become "/" + flow.
		switch (type) {
		case PAGE:
			
			PageFlow pageFlow = pageFlowContainer.get(flowId, false);
			// A blank page definition id skips the node lookup, and the page is treated as
			// non-dynamic.
			if (pageDefId != null && pageDefId.trim().length() > 0) {
				
				PageNode pageNode = pageFlow
						.getPageNodeByPageDefId(pageDefId);
				
				String pageType = pageNode.getType();
				
				if("dynamic".equals(pageType)){
					isDynamic = true;
				}
			}
			if(!isDynamic) {
				String jspRoot = AppProperty.getInstance()
						.getBasicProperty().getJspRoot();
				if (jspRoot != null && jspRoot.trim().length() > 0) {
	
					if (EntityHelper.isCommonServicePath(pageBeanId)) {
						// Do nothing
					} else {
						uri.append("/");
						uri.append(jspRoot);
					}
				}
				uri.append("/");
			}
			uri.append(pageBeanId);
			
			if(!isDynamic){
				uri.append(".");
				uri.append(WebComponentType.PAGE.getSuffix());
			}
			break;
		case FLOW:
			uri.append("/");
			uri.append(pageBeanId);
			break;
		}

		if (redirect) {
			try {
				
				if (uri.toString().indexOf("?") < 0) {
					uri.append("?");
				}

				Enumeration paraNames = request.getParameterNames();
				String name = null;
				String value = null;

				while (paraNames.hasMoreElements()) {
					name = (String) paraNames.nextElement();
					value = request.getParameter(name);
					// Only the three flow-tracking parameters are carried over from the current
					// request. The new flow and page ids are appended after them, so a name may
					// appear twice, first with the old value.
					if ("matrix_current_page_flow_id"
							.equals(name)
							|| "matrix_current_page_def_id"
									.equals(name)
							|| PageFlowContainer.CURRENT_ACTION_SOURCE_ID_KEY
									.equals(name)) {
						if (value != null && value.trim().length() > 0) {
							uri.append("&");
							uri.append(name);
							uri.append("=");
							uri.append(value);
						}
					}

				}
				if (flowId != null && flowId.trim().length() > 0) {
					uri.append("&");
					uri
							.append("matrix_current_page_flow_id");
					uri.append("=");
					uri.append(flowId);
				}
				if (pageDefId != null && pageDefId.trim().length() > 0) {
					uri.append("&");
					uri
							.append("matrix_current_page_def_id");
					uri.append("=");
					uri.append(pageDefId);
				}

				if (logger.isDebugEnabled()) {
					logger.debug("redirect to " + uri.toString());
				}
				
				String path = "";
				// The context path is added only for non-dynamic targets. A dynamic URL goes to
				// sendRedirect as configured, so it may be absolute or external.
				if(!isDynamic){
					path = request.getContextPath() + uri.toString();
				}else{
					path = uri.toString();
				}
				
				response.sendRedirect(path);

				// Returning right after sendRedirect keeps the forward branch from touching the
				// committed response.
				return;
			} catch (IOException e) {
				throw new PageFlowException(
						"redirect to " + uri.toString()
								+ " occurs exception.", e);
			}

		} else {
			try {

				if (logger.isDebugEnabled()) {
					logger.debug("forward to " + uri.toString());
				}

				// Forward paths are resolved within the web application, so the context path is
				// not added here.
				request.getRequestDispatcher(uri.toString()).forward(request,
						response);
			} catch (ServletException e) {
				throw new PageFlowException(
						"forward to " + uri.toString()
								+ " occurs exception.", e);
			} catch (IOException e) {
				throw new PageFlowException(
						"forward to " + uri.toString()
								+ " occurs exception.", e);
			}
		}

	}
	
	/**
	 *<p>
	 *动态链接的参数解析
	 *<p> 
	 * @param url 链接参数带有${param.abc} or ${requestScope.abc} or ${sessionScope.abc}
	 * @return
	 * @throws BizException 
	 */
	private String convertParameters(String url) throws BizException {
        // Expands ${...} placeholders one at a time, rescanning from the start after each
        // replacement. The key is the text after the prefix, so "param.abc" looks up "abc".
        int startIndex = url.indexOf("${");
        if (startIndex < 0) {
            return url;
        }
        MFacesContext context = MFacesContext.getCurrentInstance();
        
        // The index of the closing brace is found relative to the placeholder and then made
        // absolute. For "/r?u=${param.user}", startIndex is 5 and endIndex becomes 17, giving the
        // text "param.user".
        int endIndex = url.substring(startIndex).indexOf("}");

        if (endIndex > 0) {
            endIndex = endIndex + startIndex;
        }

        if ((startIndex < 0) || (endIndex < 0)) {
            return url;
        }
        while ((startIndex >= 0) && (endIndex >= 0)) {
            String function = url.substring(startIndex + 2, endIndex);
            String expression = function.trim();

            if (expression.startsWith("param.")) {
            	String key = expression.substring(6);
                String value = context.getExternalContext()
						.getRequestParameterMap().get(key);
                // String.replace removes every occurrence of this exact placeholder. A missing
                // parameter becomes an empty string, so "/r?u=${param.user}" with no user gives
                // "/r?u=".
                url = url.replace("${"+expression+"}", value == null ? "" : value);
            } else if(expression.startsWith("requestScope.")){
            	String key = expression.substring(13);
                // Request-scope values are cast to String, so a non-String attribute raises
                // ClassCastException.
                String value = (String) context.getExternalContext()
					.getRequestMap().get(key);
                url = url.replace("${"+expression+"}", value == null ? "" : value);
            } else if(expression.startsWith("sessionScope.")){
            	// sessionScope keys are read from the session map.
            	String key = expression.substring(13);
                String value = (String) context.getExternalContext()
					.getSessionMap().get(key);
                url = url.replace("${"+expression+"}", value == null ? "" : value);
            } else {
                // A placeholder whose prefix matches none of the three branches ends the
                // expansion, and the URL is returned with it left in place.
                return url;
            }
            // Each rescan starts from the beginning of the updated URL, so a replacement value
            // that itself contains "${" is expanded in turn.
            startIndex = url.indexOf("${");

            if (startIndex < 0) {
                return url;
            }

            endIndex = url.substring(startIndex).indexOf("}");

            if (endIndex > 0) {
                endIndex = endIndex + startIndex;
            }
        }

        return url;
    }

}
