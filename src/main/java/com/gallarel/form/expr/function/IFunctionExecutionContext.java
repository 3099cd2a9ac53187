/*
 * Gives a running function the same five values the expression runner context holds: evaluation
 * object, namespaces, empty-selection flag, function lookup and executor.
 */
package com.gallarel.form.expr.function;

import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.INamespaceContext;

/**
 * What a function sees while it runs.
 */
public interface IFunctionExecutionContext {

    Object getEvaluationContext();

    INamespaceContext getNamespaceContext();

    boolean isEmptyQuerySelectionAllowed();

    IFunctionFactory getFunctionContext();

    AbstractExecutor getAbstractExecutor();
}
