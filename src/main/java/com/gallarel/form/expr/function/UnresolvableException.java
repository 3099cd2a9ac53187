package com.gallarel.form.expr.function;

/**
 * A function name that no function context knows.
 */
public class UnresolvableException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnresolvableException(String message) {
        super(message);
    }

    public UnresolvableException(String message, Throwable cause) {
        super(message, cause);
    }
}
