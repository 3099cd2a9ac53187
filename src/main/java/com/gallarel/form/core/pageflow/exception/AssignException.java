/*
 * Checked exception type for page-flow assignment failures, carrying a message and optionally a
 * cause.
 */
package com.gallarel.form.core.pageflow.exception;

public class AssignException extends PageFlowException {

    private static final long serialVersionUID = 1L;


    public AssignException(String msg) {
        super(msg);
    }


    public AssignException(String msg, Throwable th) {
        super(msg, th);
    }
}
