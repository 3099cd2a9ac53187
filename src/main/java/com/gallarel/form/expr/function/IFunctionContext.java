package com.gallarel.form.expr.function;

/**
 * The functions of one namespace, by local name.
 */
public interface IFunctionContext {

    IFunction getFunction(String localName) throws UnresolvableException;
}
