package com.gallarel.form.core.pageflow.exception;

/**
 * 页面流程异常
 */
public class PageFlowException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 创建实例.
     * 
     * @param msg 消息
     */
    public PageFlowException(String msg) {
        super(msg);
    }

    /**
     * 创建实例.
     * 
     * @param msg 消息
     * @param th 异常
     */
    public PageFlowException(String msg, Throwable th) {
        super(msg, th);
    }

}
