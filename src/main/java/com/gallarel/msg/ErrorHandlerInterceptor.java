/*
 * Runs a join point as around-advice and turns its failures, and any rollback already pending,
 * into entries in the request's MessageContainer before rethrowing. handleError unwraps an
 * InvocationTargetException and then branches by type: an AppException takes its severity from
 * MessageConfigInfoContainer, a DASException counts as severity 1 with a rollback, and anything
 * else becomes a generic internal error. addMsgInfo hands each code, text and severity to
 * MessageHelper, and getOrder returns 3 for Spring ordering.
 */
package com.gallarel.msg;

import com.gallarel.app.api.AppException;
import com.gallarel.app.api.SysException;
import com.gallarel.dasservice.DASException;
import com.gallarel.msg.config.MessageConfigInfo;
import com.gallarel.msg.config.MessageConfigInfoContainer;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.core.Ordered;

public class ErrorHandlerInterceptor implements Ordered {

	private static final long serialVersionUID = -4905681051672702868L;
	private final static Log logger = LogFactory.getLog("EXCEPTION");
	

	public Object handleError(ProceedingJoinPoint joinPoint) throws Throwable
	{
		try {
			Object error = null, result = null;

			try {
				// The throwable is held rather than thrown here, so the message and rollback
				// bookkeeping below runs before it is thrown at the end.
				result = joinPoint.proceed();
			} catch (Throwable th) {
				error = th;
			}

			if (error != null) {
				if (error instanceof InvocationTargetException) {
					error = ((InvocationTargetException) error)
							.getTargetException();
				}
				if (error instanceof AppException) {
					AppException appException = (AppException) error;
					// Severity stays 3 when MessageConfigInfoContainer has no entry for the code.
					// With a configured severity of 2, the container gets an application rollback
					// and the error code, and a SysException replaces the AppException. With
					// severity 4, only the message is added and the AppException is rethrown
					// unchanged.
					int security = 3;
					int code = appException.getErrorCode();
					
					MessageConfigInfo msgConfInfo = MessageConfigInfoContainer
							.getInstance().getMessageInfo(code + "");
					if (msgConfInfo != null) {
						security = msgConfInfo.getSeverity();
					} 
					
					MessageContainer container = MessageHelper
							.getMessageContainer();
					
					if (security <= 2) {
						SysException sysException = new SysException(
								appException);
						container.setAppRollback(true);
						error = sysException;
					}
					if (security <= 3) {
						container.setErrorCode(code + "");
					}
					addMsgInfo(code, appException.getMessage(), security);
				} else if (error instanceof DASException) {
					DASException appException = (DASException) error;
					int security = 1;
					int code = appException.getErrorCode();
					
					MessageContainer container = MessageHelper
							.getMessageContainer();
					// A data-access failure always flags an application rollback and records the
					// fixed "_internalError" code, while the added message keeps the exception's
					// own code and text.
					container.setAppRollback(true);
					container.setErrorCode("_internalError");

					addMsgInfo(code, appException.getMessage(), security);
				} else {
					MessageContainer container = MessageHelper
							.getMessageContainer();

					// A SysException that arrives after a rollback is already flagged passes
					// through with no second message. Other errors get the "_internalError" code
					// and a code-0 message with null text.
					if (!container.hasRollback()
							|| !(error instanceof SysException)) {
						
						// A NoValidTransitionException (compared by its simple class name) gets no
						// message here; the page that called the page flow adds it.
						if (!error.getClass().getSimpleName()
								.equals("NoValidTransitionException"))
						{
							container.setErrorCode("_internalError");
							addMsgInfo(0, null, 1);
						}
					}
				}
			} else {
				MessageContainer container = MessageHelper.getMessageContainer();
				
				// A rollback flagged without an application-level cause makes even a successful
				// call fail: setRollback is called and a new SysException is thrown instead of the
				// result.
				if (container.hasRollback() && !container.isAppRollback()) {
					SysException sysException = new SysException();
					container.setRollback();
					error = sysException;
				}
				
				// On rollback, PageFlowService results are stored as a string in the container;
				// the target name is compared as a simple class name.
				if(container.hasRollback()&& result != null  && joinPoint.getTarget().getClass().getSimpleName().equals("PageFlowService")){
					container.setResult(result + "");
				}
			}

			if (error != null) {
				throw (Throwable) error;
			}

			return result;
		} catch (Throwable th) {
			throw th;
		}
	}

	private void addMsgInfo(int code, String msg, int security) {
		MessageInfo msgInfo = new MessageInfo();
		msgInfo.setCode(code);
		msgInfo.setMessage(msg);
		msgInfo.setSeverity(security);

		MessageHelper.addMsg(msgInfo);
	}


	@Override
	public int getOrder() {
		return 3;
	}
}
