package com.gallarel.form.expr.function;

/**
 * Loads a function context class, optionally from an extra class path location.
 */
public interface IFunctionContextLocator {

    IFunctionContext locate(String location, String className) throws UnresolvableException;
}
