/*
 * Pairs a method expression with the grid event type it handles; DataGridEvent invokes the
 * expression only when this type equals the event's and the expression is non-null.
 */
package com.gallarel.form.model.component.event;

import java.io.Serializable;

import javax.el.MethodExpression;
import javax.matrix.faces.event.MFacesListener;

public class DataGridListener implements MFacesListener, Serializable {

    private static final long serialVersionUID = 1L;

    private DataGridEventType type;

    /**
     * May stay null, in which case DataGridEvent skips this listener entirely.
     */
    private MethodExpression methodExpression = null;

    public DataGridListener(MethodExpression methodExpression, DataGridEventType type) {
        this.type = type;
        this.methodExpression = methodExpression;
    }

    /**
     * @return the type
     */
    public DataGridEventType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(DataGridEventType type) {
        this.type = type;
    }

    public MethodExpression getMethodExpression() {
        return methodExpression;
    }

    public void setMethodExpression(MethodExpression methodExpression) {
        this.methodExpression = methodExpression;
    }

}
