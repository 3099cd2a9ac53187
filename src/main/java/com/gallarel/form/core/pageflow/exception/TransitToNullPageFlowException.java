/*
 * Unchecked page-flow error for a transition whose target page flow is null, built from a message.
 */
package com.gallarel.form.core.pageflow.exception;

/**
 * 跳转到了空值的PageFlow
 */
public class TransitToNullPageFlowException extends PageFlowException {
    private static final long serialVersionUID = 1L;


    public TransitToNullPageFlowException(String msg) {
        super(msg);
    }

}
