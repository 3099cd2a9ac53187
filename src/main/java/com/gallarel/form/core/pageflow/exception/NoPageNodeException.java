/*
 * Unchecked page-flow error for when no matching page node is found, built from a message.
 */
package com.gallarel.form.core.pageflow.exception;

/**
 * 没有找到PageNode
 */
public class NoPageNodeException extends PageFlowException {
    private static final long serialVersionUID = 1L;


    public NoPageNodeException(String msg) {
        super(msg);
    }

}
