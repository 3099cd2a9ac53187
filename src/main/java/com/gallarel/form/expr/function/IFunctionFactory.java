package com.gallarel.form.expr.function;

/**
 * Finds a function by namespace URI and name.
 */
public interface IFunctionFactory {

    IFunction getFunction(String namespaceUri, String functionName) throws UnresolvableException;
}
