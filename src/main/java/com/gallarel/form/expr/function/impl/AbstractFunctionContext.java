/*
 * Base for function contexts, supplying the helper that subclasses call to build the not-found
 * message for unknown names.
 */
package com.gallarel.form.expr.function.impl;

import com.gallarel.form.expr.function.IFunctionContext;

/**
 * BPEL抽象函数上下文
 */
public abstract class AbstractFunctionContext implements IFunctionContext {
    protected String formatFunctionNotFoundErrorMsg(String aLocalName){
        return "";
    }
}
