/*
 * Implements a one-argument emptiness test that returns Boolean true when the argument is null or
 * its toString text is empty after trimming.
 */
package com.gallarel.form.expr.function.impl.string;

import java.util.List;

import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

/**
 * tools.isEmpty(value): true when the value is null or its text is empty or blank.
 */
public class IsEmptyFunction extends AbstractBpelFunction implements IFunction {
    private final static String INVALID_ARGS = "BpelObject.ERROR_27";

    public Object call(IFunctionExecutionContext context, List args) throws FunctionCallException {
        // Anything other than exactly one argument, including a null list, fails with the error
        // key as its message. For example, [" "] gives true and [0] gives false.
        if (args == null || args.size() != 1) {
            throw new FunctionCallException(INVALID_ARGS);
        }
        Object value = args.get(0);
        return Boolean.valueOf(value == null || value.toString().trim().length() == 0);
    }
}
