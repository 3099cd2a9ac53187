package com.gallarel.form.expr;

/**
 * Evaluates an expression in the runner's native language and converts the result to a Java
 * value.
 */
public abstract class AbstractExpressionRunner implements IExpressionRunner {

    public Object executeExpression(String expression, IExpressionRunnerContext context) throws ExprException {
        Object nativeResult = doExecuteExpression(expression, context);
        return doConvertToJavaType(nativeResult, expression, context);
    }

    protected abstract Object doExecuteExpression(String expression, IExpressionRunnerContext context)
            throws ExprException;

    protected abstract Object doConvertToJavaType(Object nativeResult, String expression,
            IExpressionRunnerContext context) throws ExprException;
}
