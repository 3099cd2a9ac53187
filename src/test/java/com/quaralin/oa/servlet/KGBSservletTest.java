/*
 * Calls KGBSservlet.service with JDK dynamic proxies that implement the request, the response and
 * the session. The session proxy writes to a map field that lives as long as the test instance, so
 * a value stored in one call to send is returned by the next call in the same test. A call with
 * type 1 and jsonStr1 stores the value and answers "ok", and a later call with no parameters
 * returns the stored value with its CR and LF written as backslash escapes.
 */
package com.quaralin.oa.servlet;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class KGBSservletTest {

	/**
	 * JUnit 4 creates a new instance per test method, so aReadBeforeAnyStoreAnswersEmpty starts
	 * with an empty map.
	 */
	private final Map<String, Object> sessionAttributes = new HashMap<String, Object>();

	private <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, handler));
	}

	private String send(final Map<String, String> params) throws Exception {
		final HttpSession session = proxy(HttpSession.class, new InvocationHandler() {
			// Only setAttribute and getAttribute are answered; any other session method returns
			// null, which would throw a NullPointerException if that method returned a primitive.
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("setAttribute")) {
					sessionAttributes.put((String) a[0], a[1]);
				}
				return m.getName().equals("getAttribute") ? sessionAttributes.get(a[0]) : null;
			}
		});
		HttpServletRequest request = proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("getParameter")) {
					return params.get(a[0]);
				}
				// Every request method other than getParameter and getSession returns null, so a
				// missing parameter reads as null.
				return m.getName().equals("getSession") ? session : null;
			}
		});
		final StringWriter body = new StringWriter();
		HttpServletResponse response = proxy(HttpServletResponse.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				return m.getName().equals("getWriter") ? new PrintWriter(body) : null;
			}
		});
		new KGBSservlet().service(request, response);
		return body.toString();
	}

	@Test
	public void parametersKeptInTheSessionComeBackWithLineBreaksEscaped() throws Exception {
		Map<String, String> put = new HashMap<String, String>();
		put.put("type", "1");
		put.put("jsonStr1", "{\"a\":\"x\r\ny\"}");
		assertEquals("ok", send(put));
		// In Java source, "\\r\\n" is the four characters backslash r backslash n, not a line
		// break.
		assertEquals("{\"a\":\"x\\r\\ny\"}", send(new HashMap<String, String>()));
	}

	@Test
	public void aReadBeforeAnyStoreAnswersEmpty() throws Exception {
		assertEquals("", send(new HashMap<String, String>()));
	}
}
