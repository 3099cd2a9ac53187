package com.gallarel.form.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.UnresolvableException;

import org.junit.Test;

/**
 * Functions found the way the script beans find them: prefix to namespace, namespace to function
 * context, name to function.
 */
public class FunctionContextContainerTest {

    private static class Executor extends AbstractExecutor {
    }

    @Test
    public void toolsIsEmptyIsFoundAndCalled() throws Exception {
        Executor executor = new Executor();
        IExpressionRunnerContext runner = executor.createExpressionRunnerContext(null);
        String ns = runner.getNamespaceContext().resolvePrefixToNamespace("tools");
        IFunction isEmpty = runner.getFunctionContext().getFunction(ns, "isEmpty");
        ExprFunctionExecutionContext call = new ExprFunctionExecutionContext(runner);
        assertEquals(Boolean.TRUE, isEmpty.call(call, Arrays.asList(" ")));
        assertEquals(Boolean.FALSE, isEmpty.call(call, Arrays.asList("x")));
    }

    @Test
    public void unknownNamespaceGivesNoFunction() throws Exception {
        assertNull(new Executor().getFunction("urn:none", "isEmpty"));
    }

    @Test(expected = UnresolvableException.class)
    public void unknownFunctionNameFails() throws Exception {
        Executor executor = new Executor();
        executor.createExpressionRunnerContext(null);
        executor.getFunction(BPELConstants.TOOLS_NAMESPACE_URI, "noSuchFunction");
    }
}
