package com.gallarel.form.expr;

import com.gallarel.form.expr.function.IFunctionFactory;

/**
 * What an expression runner needs while it runs: the row data, the namespaces, the functions and
 * the executor that started it.
 */
public interface IExpressionRunnerContext {

    Object getEvaluationContext();

    INamespaceContext getNamespaceContext();

    IFunctionFactory getFunctionContext();

    boolean isEmptyQuerySelectionAllowed();

    AbstractExecutor getAbstractExecutor();
}
