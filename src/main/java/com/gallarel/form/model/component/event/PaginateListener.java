/*
 * Holds the method expression that PaginateEvent invokes with the requested page number as an
 * Integer argument.
 */
package com.gallarel.form.model.component.event;

import java.io.Serializable;

import javax.el.MethodExpression;
import javax.matrix.faces.event.MFacesListener;

/**
 * 绑定实际Event的方法，在Listener中调用Controller方法实现分页逻辑。
 */
public class PaginateListener implements MFacesListener, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * PaginateEvent calls this without a null check, so it must be set before a page event
     * arrives.
     */
    private MethodExpression methodExpression = null;

    public PaginateListener(MethodExpression methodExpression) {
         this.methodExpression = methodExpression;
    }

    public MethodExpression getMethodExpression() {
        return methodExpression;
    }

    public void setMethodExpression(MethodExpression methodExpression) {
        this.methodExpression = methodExpression;
    }
}
