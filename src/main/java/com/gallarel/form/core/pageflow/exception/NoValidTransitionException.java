/*
 * Unchecked page-flow error for when no valid transition is found, built from a message only.
 */
package com.gallarel.form.core.pageflow.exception;

/**
 * 没有有效的transaction
 */
public class NoValidTransitionException extends PageFlowException {
    private static final long serialVersionUID = 1L;


    public NoValidTransitionException(String msg) {
        super(msg);
    }

}
