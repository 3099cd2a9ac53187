/*
 * Runs BPMLogonAction.logon against a request and a session built as dynamic proxies, after
 * loading schema.sql into the MariaDB test database. The proxies keep attributes in two maps of
 * the test instance, so each test reads back what the action set. The request answers getParameter
 * from the given name and password, and getSession with the session proxy.
 */
package com.gallarel.form.admin.logon.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarel.api.MFExecutionService;
import com.gallarel.form.api.MFormContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The console's log-on: a user's session gets its execution service from the workflow engine.
 * Runs the program's schema (with its administrator) on the MariaDB test database first.
 */
public class BPMLogonActionTest {
	/**
	 * JUnit makes a new instance for each test, so these maps start empty in every test.
	 */
	private final Map<String, Object> requestAttrs = new HashMap<String, Object>();
	private final Map<String, Object> sessionAttrs = new HashMap<String, Object>();

	@BeforeClass
	public static void schema() {
		// Connects to the local test database and runs schema.sql, read as UTF-8, once before the
		// tests.
		DriverManagerDataSource ds = new DriverManagerDataSource("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
		ds.setDriverClassName("org.mariadb.jdbc.Driver");
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("schema.sql"));
		populator.setSqlScriptEncoding("UTF-8");
		DatabasePopulatorUtils.execute(populator, ds);
	}

	private String logon(final String name, final String password) {
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpSession.class }, new InvocationHandler() {
					// Every session method goes to attrs, so only setAttribute and getAttribute
					// have an effect.
					public Object invoke(Object p, Method m, Object[] a) {
						return attrs(sessionAttrs, m, a);
					}
				});
		final Map<String, String> params = new HashMap<String, String>();
		params.put("logonName", name);
		params.put("password", password);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						// getParameter reads the two log-on fields, and getSession, with or
						// without an argument, returns the same session.
						if (m.getName().equals("getParameter")) {
							return params.get(a[0]);
						}
						if (m.getName().equals("getSession")) {
							return session;
						}
						return attrs(requestAttrs, m, a);
					}
				});
		BPMLogonAction action = new BPMLogonAction();
		action.setServletRequest(request);
		return action.logon();
	}

	/**
	 * setAttribute stores a value and getAttribute reads one; every other method returns null.
	 */
	private static Object attrs(Map<String, Object> map, Method m, Object[] a) {
		if (m.getName().equals("setAttribute")) {
			map.put((String) a[0], a[1]);
		} else if (m.getName().equals("getAttribute")) {
			return map.get(a[0]);
		}
		return null;
	}

	@Test
	public void administratorGetsTheConsoleAndAnExecutionService() {
		// config is the action's result for the administrator. Afterwards the session holds an
		// execution service for admin, and MFormContext's current user is admin too.
		assertEquals("config", logon("admin", "admin"));
		MFExecutionService service = (MFExecutionService) sessionAttrs.get("ExecutionService");
		assertEquals("admin", service.getMFUser().getUserId());
		assertEquals("admin", MFormContext.getUser().getUserId());
	}

	@Test
	public void wrongPasswordIsRefusedWithoutAService() {
		// A wrong password gives a result ending in _error and sets the request's InvalidPsd
		// attribute to "true", with no service in the session.
		assertTrue(logon("admin", "wrong").endsWith("_error"));
		assertEquals("true", requestAttrs.get("InvalidPsd"));
		assertNull(sessionAttrs.get("ExecutionService"));
	}
}
