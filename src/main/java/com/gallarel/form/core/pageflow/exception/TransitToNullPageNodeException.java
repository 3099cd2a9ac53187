/*
 * Unchecked page-flow error for a transition whose target page node is null, built from a message.
 */
package com.gallarel.form.core.pageflow.exception;

/**
 * 跳转到了空值的PageNode
 */
public class TransitToNullPageNodeException extends PageFlowException {
    private static final long serialVersionUID = 1L;


    public TransitToNullPageNodeException(String msg) {
        super(msg);
    }

}
