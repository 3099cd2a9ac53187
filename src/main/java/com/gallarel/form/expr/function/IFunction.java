package com.gallarel.form.expr.function;

import java.util.List;

/**
 * A function expressions can call, with its argument values.
 */
public interface IFunction {

    Object call(IFunctionExecutionContext context, List args) throws FunctionCallException;
}
