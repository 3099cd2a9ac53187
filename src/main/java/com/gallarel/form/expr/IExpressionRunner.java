package com.gallarel.form.expr;

/**
 * Runs scripts and expressions of one expression language.
 */
public interface IExpressionRunner {

    Object executeExpression(String expression, IExpressionRunnerContext context) throws ExprException;

    void doExecuteScript(String script, IExpressionRunnerContext context) throws ExprException;
}
