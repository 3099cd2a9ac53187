package com.gallarel.servlet;

import com.gallarel.form.core.HelperBeansRegistry;

import java.io.IOException;
import java.sql.Timestamp;

import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Implements Servlet directly, so init must keep the ServletConfig itself for getServletConfig and
 * service.
 */
public final class ExpressionServlet implements Servlet {

	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";

	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";

	/**
	 * <p>
	 * The (@link MFacesContextFactory) we will use to create (with no help from
	 * us) FacesContext instances.
	 * </p>
	 */
	private MFacesContextFactory facesContextFactory = null;

	/**
	 * <p>
	 * The {@link MLifecycle} instance we will use to process each request.
	 * </p>
	 */
	private MLifecycle lifecycle = null;

	/**
	 * <p>
	 * Commons Logging instance.
	 * </p>
	 */
	private Log logger;

	/**
	 * <p>
	 * The {@link ServletConfig} instance for this servlet.
	 * </p>
	 */
	private ServletConfig servletConfig = null;

	// ------------------------------------------------------------ Constructors

	/**
	 * <p>
	 * Construct an uninitialized instance of this servlet.
	 * </p>
	 */
	public ExpressionServlet() {
		super();
		logger = LogFactory.getLog(this.getClass());
	}

	// ---------------------------------------------------------- Public Methods

	/**
	 * Gracefully shut down this servlet.
	 */
	public void destroy() {
		this.facesContextFactory = null;
		this.lifecycle = null;
		this.servletConfig = null;
	}

	/**
	 * @return The <code>ServletConfig</code> instance for this servlet.
	 */
	public ServletConfig getServletConfig() {
		return this.servletConfig;
	}

	/**
	 * @return Information about this servlet.
	 */
	public String getServletInfo() {
		// getClass is final, so super.getClass() still gives the runtime class name.
		return (super.getClass().getName());
	}

	/**
	 * <p>
	 * Initialize this servlet instance by initializing the <code>MFacesContextFactory</code>
	 * instance used for this application, and acquiring the {@link MLifecycle}
	 * instance to use.
	 * </p>
	 */
	public void init(ServletConfig servletConfig) throws ServletException {

		// Save our servlet configuration information
		this.servletConfig = servletConfig;

		// Acquire the {@link MFacesContextFactory} instance to be used
		try {
			// If the MFacesException has no cause it propagates unchanged. Otherwise its root
			// cause is rewrapped in a ServletException for the container.
			facesContextFactory = (MFacesContextFactory) MFactoryFinder.getFactory("javax.matrix.faces.context.MFacesContextFactory");
		} catch (MFacesException e) {
			Throwable rootCause = e.getCause();
			if (rootCause == null) {
				throw e;
			} else {
				throw new ServletException(e.getMessage(), rootCause);
			}
		}

		// Acquire the {@link MLifecycle} instance to be used
		try {
			MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
			// The lifecycle id comes first from the servlet init parameter, then from the context
			// init parameter, and finally falls back to "DEFAULT".
			String lifecycleId = servletConfig.getInitParameter(LIFECYCLE_ID_ATTR);
			if (lifecycleId == null) {
				lifecycleId = servletConfig.getServletContext().getInitParameter(LIFECYCLE_ID_ATTR);
			}
			if (lifecycleId == null) {
				lifecycleId = "DEFAULT";
			}
			lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
		} catch (MFacesException e) {
			Throwable rootCause = e.getCause();
			if (rootCause == null) {
				throw e;
			} else {
				throw new ServletException(e.getMessage(), rootCause);
			}
		}

	}

	/**
	 * <p>
	 * Evaluates a sample expression both with the EL expression factory and with
	 * a Python interpreter, and prints the results.
	 * </p>
	 */
	public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException {

		// context stays null if creation throws, so the finally block releases only a context that
		// was actually made.
		MFacesContext context = null;

		try {

			// Create a context instance for this request
			context = facesContextFactory.getFacesContext(servletConfig.getServletContext(), request, response, lifecycle);

			HelperBeansRegistry.getExpressionConverter();
			// 初始化值
			context.getExternalContext().getRequestMap().put("test", "value");
			context.getExternalContext().getRequestMap().put("firstDate", new Timestamp(System.currentTimeMillis()));
			context.getExternalContext().getRequestMap().put("secondDate", new Timestamp(System.currentTimeMillis()));
			
			String expression = "#{test} aaaaa test() getCurUserId() getDateDifference(#{firstDate}, #{secondDate} )  sum([testList.number])  == '{adsf' ";
			String value="2016 >= 2016";
			
			// value has no #{...} delimiters, so EL treats it as literal text and coerces it with
			// Boolean.valueOf. "2016 >= 2016" therefore gives false here, while Jython below
			// evaluates it as a comparison and gives True.
			ValueExpression ve = context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), value, java.lang.Boolean.class);
			Boolean result = (Boolean)ve.getValue(context.getELContext());
			System.out.println("============ the result is:" + result);

			// A new interpreter is created on every request, so no Python state carries over
			// between requests.
			PythonInterpreter interpreter = new PythonInterpreter();
			PyObject pyResult = interpreter.eval(value);
			// If the Python result cannot convert to Boolean, __tojava__ returns Py.NoConversion
			// and the cast throws ClassCastException, which the catch below handles.
			Boolean reBoolean = (Boolean)pyResult.__tojava__(java.lang.Boolean.class);
			System.out.println("====222222222======== the result is:" + reBoolean);

		} catch (Exception e) {
			// Every exception is printed and rethrown as a ServletException, so the container sees
			// the failure.
			e.printStackTrace();
			throw new ServletException(e);
		} finally {
			if (context != null) {
				// The context is released even after a failure, ending its per-request state.
				context.release();
			}
		}
	}

	private String convertBasicFun(String str, String funName, String value) {
		return str.replaceAll(funName + "()", value);
	}

	private String convertOneParamFun(String str, String funName) {
		int index = str.indexOf(funName + "(");
		while (index >= 0) {
			// 查找参数的结束位置
			int endIndex = str.substring(index + funName.length() + 1).indexOf(")");

			String paramStr = str.substring(index + funName.length() + 1);
			paramStr = paramStr.substring(0, endIndex);

			if ("getCurUserId".equals(funName)) {
				String value = "00001";
				str = str.substring(0, index) + value + str.substring(index + endIndex);
			}

			index = str.indexOf(funName + "(");
		}

		return str;
	}

	private String convertTwoParamFun(String str, String funName) {
		int index = str.indexOf(funName + "(");
		while (index >= 0) {
			// 查找参数的结束位置
			int endIndex = str.substring(index).indexOf(")");

			String paramStr = str.substring(index).substring(0, endIndex);
			int commaIndex = paramStr.indexOf(",");
			String firstParam = paramStr.substring(0, commaIndex).trim();
			String secondParam = paramStr.substring(commaIndex + 1);

			if ("getDateDifference".equals(funName)) {
				String value = getDateDifference(firstParam, secondParam);
				str = str.substring(0, index) + value + str.substring(index + endIndex);
			}

			index = str.indexOf(funName + "(");
		}

		return str;
	}

	/**
	 * 计算两个日期的差值，目前固定返回“2”
	 */
	private String getDateDifference(String firstParam, String secondParam) {

		return "2";
	}

}
