/*
 * Wraps a method expression so that callers pass a faces context instead of an EL context, and
 * turns EL failures into faces exceptions. The expression is fixed at construction, and getWrapped
 * hands back that same object.
 */
package com.gallarel.form.faces.application;

import java.io.Serializable;

import javax.el.ELException;
import javax.el.MethodExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;

/**
 * Calls a method expression with the faces context's EL context.
 */
public class MethodBindingMethodExpressionAdapter2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private final MethodExpression methodExpression;

    public MethodBindingMethodExpressionAdapter2(MethodExpression methodExpression) {
        this.methodExpression = methodExpression;
    }

    /**
     * A null context is refused with a NullPointerException before any EL work is done. An
     * ELException is rethrown as MFacesException around its cause if it has one, and otherwise
     * around the ELException itself.
     */
    public Object invoke(MFacesContext context, Object[] params) throws MFacesException {
        if (context == null) {
            throw new NullPointerException();
        }
        try {
            return methodExpression.invoke(context.getELContext(), params);
        } catch (ELException e) {
            throw new MFacesException(e.getCause() != null ? e.getCause() : e);
        }
    }

    public String getExpressionString() {
        return methodExpression.getExpressionString();
    }

    public MethodExpression getWrapped() {
        return methodExpression;
    }
}
