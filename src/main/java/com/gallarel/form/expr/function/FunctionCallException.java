package com.gallarel.form.expr.function;

/**
 * A function was called with wrong arguments or failed.
 */
public class FunctionCallException extends Exception {
    private static final long serialVersionUID = 1L;

    public FunctionCallException(String message) {
        super(message);
    }

    public FunctionCallException(Throwable cause) {
        super(cause);
    }

    public FunctionCallException(String message, Throwable cause) {
        super(message, cause);
    }
}
