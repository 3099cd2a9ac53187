/*
 * Bundles what one expression evaluation needs into an immutable holder that is handed to a
 * runner. It holds the executor that started the evaluation, the object evaluated against, the
 * prefix-to-namespace mapping and the function lookup. All four are fixed in the constructor, and
 * none is checked for null.
 */
package com.gallarel.form.expr;

import com.gallarel.form.expr.function.IFunctionFactory;

/**
 * The runner context an executor builds for one evaluation.
 */
public class ExpressionRunnerContext implements IExpressionRunnerContext {
    private final AbstractExecutor executor;
    private final Object evaluationContext;
    private final INamespaceContext namespaceContext;
    private final IFunctionFactory functionContext;

    public ExpressionRunnerContext(AbstractExecutor executor, Object evaluationContext,
            INamespaceContext namespaceContext, IFunctionFactory functionContext) {
        this.executor = executor;
        this.evaluationContext = evaluationContext;
        this.namespaceContext = namespaceContext;
        this.functionContext = functionContext;
    }

    public Object getEvaluationContext() {
        return evaluationContext;
    }

    public INamespaceContext getNamespaceContext() {
        return namespaceContext;
    }

    public IFunctionFactory getFunctionContext() {
        return functionContext;
    }

    /**
     * Every instance answers false, whatever the evaluation, so empty query selections are never
     * reported as allowed.
     */
    public boolean isEmptyQuerySelectionAllowed() {
        return false;
    }

    public AbstractExecutor getAbstractExecutor() {
        return executor;
    }
}
