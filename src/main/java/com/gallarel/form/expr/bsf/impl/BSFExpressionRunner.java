package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.AbstractExpressionRunner;
import com.gallarel.form.expr.ExprException;
import com.gallarel.form.expr.IExpressionRunnerContext;

import org.apache.bsf.BSFManager;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an expression runner which uses the Bean Scripting Framework (BSF) in
 * order to evaluate the expression.
 * 
 */
public abstract class BSFExpressionRunner extends AbstractExpressionRunner {
	private static final Log log = LogFactory.getLog("PROCESSLOGIC");
	/**
	 * Creates a new BSFExpressionRunner object.
	 */
	public BSFExpressionRunner() {
		super();
	}

	/**
	 * Returns the name of the BSF engine used for evaluation.
	 * 
	 * @return the engine name
	 */
	protected abstract String getEngineType();

	/**
	 * Executes the given expression with the specified context.
	 * 
	 * @param aExpression
	 *            the expression to be executed
	 * @param aContext
	 *            the calling context
	 * @return the result of the expression (which may be null)
	 */
	protected Object doExecuteExpression(String aExpression,
			IExpressionRunnerContext aContext) throws ExprException {
		try {
			BSFManager manager = new BSFManager();

			IBSFTypeConverter converter = createBSFTypeConverter();

			// bpel extensions for bsf
			BSFGenericExtensionFunctionBean bpelFunctionBean = new BSFGenericExtensionFunctionBean(aContext, converter);
			manager.declareBean("bpel", bpelFunctionBean,
					BSFGenericExtensionFunctionBean.class);

			// bpws extensions for bsf
			BSFBpelExtensionFunctionBean bpwsFunctionBean = new BSFBpelExtensionFunctionBean(aContext, converter);
			manager.declareBean("bpws", bpwsFunctionBean,
					BSFBpelExtensionFunctionBean.class);
			
			// workflow extensions for bsf
			BSFWorkflowFunctionBean workflowFunctionBean = new BSFWorkflowFunctionBean(aContext, converter);
			manager.declareBean("workflow", workflowFunctionBean,
					BSFWorkflowFunctionBean.class);
			
			// tools extensions for bsf
			BSFToolsFunctionBean toolFunctionBean = new BSFToolsFunctionBean(aContext, converter);
			manager.declareBean("tools", toolFunctionBean,
					BSFToolsFunctionBean.class);

			//date extensions for bsf
			BSFDateFunctionBean dateFunctionBean = new BSFDateFunctionBean(aContext, converter);
			manager.declareBean("date", dateFunctionBean,
					BSFDateFunctionBean.class);
			
			//org extensions for bsf
			BSFOrgFunctionBean orgFunctionBean = new BSFOrgFunctionBean(aContext, converter);
			manager.declareBean("org", orgFunctionBean,
					BSFOrgFunctionBean.class);			
			
			//db extensions for bsf
			BSFDBFunctionBean dbFunctionBean = new BSFDBFunctionBean(aContext, converter);
			manager.declareBean("db", dbFunctionBean,
					BSFDBFunctionBean.class);				
			BSFManager.registerScriptingEngine("beanshell",
					"bsh.util.BeanShellBSFEngine", new String[] { "bsh" });
			return manager.eval(getEngineType(), "(bpel)", 1, 1, aExpression);
		} catch (Exception ex) {
		  ex.printStackTrace();
	      log.error("execute expression error:" + aExpression,ex);
		  throw new ExprException(ex);
		}
	}
	
	/**
	 * Executes the given Script with the specified context.
	 * 
	 * @param script
	 *            the script to be executed
	 * @param aContext
	 *            the calling context
	 */
	public void doExecuteScript(String script,
			IExpressionRunnerContext aContext) throws ExprException {
		try {
			BSFManager manager = new BSFManager();

			IBSFTypeConverter converter = createBSFTypeConverter();

			// bpel extensions for bsf
			BSFGenericExtensionFunctionBean bpelFunctionBean = new BSFGenericExtensionFunctionBean(aContext, converter);
			manager.declareBean("bpel", bpelFunctionBean,
					BSFGenericExtensionFunctionBean.class);

			// bpws extensions for bsf
			BSFBpelExtensionFunctionBean bpwsFunctionBean = new BSFBpelExtensionFunctionBean(aContext, converter);
			manager.declareBean("bpws", bpwsFunctionBean,
					BSFBpelExtensionFunctionBean.class);
			
			// workflow extensions for bsf
			BSFWorkflowFunctionBean workflowFunctionBean = new BSFWorkflowFunctionBean(aContext, converter);
			manager.declareBean("workflow", workflowFunctionBean,
					BSFWorkflowFunctionBean.class);
			
			// tools extensions for bsf
			BSFToolsFunctionBean toolFunctionBean = new BSFToolsFunctionBean(aContext, converter);
			manager.declareBean("tools", toolFunctionBean,
					BSFToolsFunctionBean.class);

			//date extensions for bsf
			BSFDateFunctionBean dateFunctionBean = new BSFDateFunctionBean(aContext, converter);
			manager.declareBean("date", dateFunctionBean,
					BSFDateFunctionBean.class);
			
			//org extensions for bsf
			BSFOrgFunctionBean orgFunctionBean = new BSFOrgFunctionBean(aContext, converter);
			manager.declareBean("org", orgFunctionBean,
					BSFOrgFunctionBean.class);			
			
			//db extensions for bsf
			BSFDBFunctionBean dbFunctionBean = new BSFDBFunctionBean(aContext, converter);
			manager.declareBean("db", dbFunctionBean,
					BSFDBFunctionBean.class);				
			BSFManager.registerScriptingEngine("beanshell",
					"bsh.util.BeanShellBSFEngine", new String[] { "bsh" });
			manager.exec(getEngineType(), "(bpel)", 1, 1, script);
		} catch (Exception ex) {
	      ex.printStackTrace();
		  log.error("execute expression error:" + script,ex);
		  throw new ExprException(ex);
		}
	}
	
	/**
	 * Converts the result of an expression evaluation into a java type.
	 * 
	 * @param aNativeRval
	 *            the native return value which should be converted into a java
	 *            type
	 * @param aExpression
	 *            the string that was used to evaluate
	 * @param aContext
	 *            the expression context that was used to evaluate
	 * @exception ExprException
	 *                thrown if the conversion fails
	 * @return a java type
	 */
	protected Object doConvertToJavaType(Object aNativeRval,
			String aExpression, IExpressionRunnerContext aContext)
			throws ExprException {
		return createBSFTypeConverter().convertToJavaType(aNativeRval, aContext);
	}

	/**
	 * Creates the type converter used by the function beans.
	 * 
	 * @return a new type converter
	 */
	public IBSFTypeConverter createBSFTypeConverter() {
		return new DefaultBSFTypeConverter();
	}
}
