package com.gallarel.form.expr;

import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.IFunctionFactory;

/**
 * Implementation-specific function execution context class.
 * The implementation wraps the IExpressionRunnerContext,
 * thereby passing even more context data into the function.
 */
public class ExprFunctionExecutionContext implements IFunctionExecutionContext {

  //~ Instance Fields ================================================================================================

  private IExpressionRunnerContext mRunnerContext;

  //~ Constructors ===================================================================================================

  /**
   * Constructor.
   * @param aRunnerContext context data
   */
  public ExprFunctionExecutionContext(IExpressionRunnerContext aRunnerContext) {
    // No null check is done here; a null runner context only fails later, when one of the
    // delegating getters is called.
    setRunnerContext(aRunnerContext);
  }

  //~ Methods ========================================================================================================

  /**
   * Accessor for context data
   *
   * @return context data
   */
  protected IExpressionRunnerContext getRunnerContext() {
    return mRunnerContext;
  }

  /**
   * Changes the context data for the function
   * @param aRunnerContext the new context data
   */
  protected void setRunnerContext(IExpressionRunnerContext aRunnerContext) {
    mRunnerContext = aRunnerContext;
  }

  /**
   * @see com.gallarel.form.expr.function.IFunctionExecutionContext#getEvaluationContext()
   */
  public Object getEvaluationContext() {
    // Every accessor delegates to the runner context on each call, so a call to setRunnerContext
    // changes what these methods return from then on.
    return getRunnerContext().getEvaluationContext();
  }

  /**
   * @see com.gallarel.form.expr.function.IFunctionExecutionContext#getNamespaceContext()
   */
  public INamespaceContext getNamespaceContext() {
    return getRunnerContext().getNamespaceContext();
  }

  /**
   * @see com.gallarel.form.expr.function.IFunctionExecutionContext#isEmptyQuerySelectionAllowed()
   */
  public boolean isEmptyQuerySelectionAllowed() {
    return getRunnerContext().isEmptyQuerySelectionAllowed();
  }

  /**
   * @see com.gallarel.form.expr.function.IFunctionExecutionContext#getFunctionContext()
   */
  public IFunctionFactory getFunctionContext() {
    return getRunnerContext().getFunctionContext();
  }
  
  public AbstractExecutor getAbstractExecutor() {
		// This gives functions access to the executor's process data, instances and session id,
		// beyond what the IFunctionExecutionContext interface exposes.
		return getRunnerContext().getAbstractExecutor();
	}
}
