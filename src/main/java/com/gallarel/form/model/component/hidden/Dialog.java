/*
 * A dialog component built on a title panel and rendered with the matrix.faces.Dialog renderer
 * type, which the constructor sets. It keeps a target dialog name and a pre-open hook. Reads and
 * writes of the method and target grid id are forwarded to the first CallbackDialog child, if one
 * exists; they are not stored on the dialog itself.
 */
package com.gallarel.form.model.component.hidden;

import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Iterator;

import javax.el.ValueExpression;

/**
 * Dialog
 */
public class Dialog extends UITitlePanel {

    @MatrixUIAttribute
    String targetDialog;

    @MatrixUIAttribute
    private String onPreOpen;

    public Dialog() {
        super();
        setRendererType("matrix.faces.Dialog");
    }

    @Override
    public String getTagName() {
        return "dialog";
    }

    /**
     * Lookup order: the local field, then the bound onPreOpen expression, then null.
     */
    public String getOnPreOpen() {
        if (onPreOpen != null)
            return onPreOpen;
        ValueExpression _ve = getValueExpression("onPreOpen");
        if (_ve != null) {
            return (String) _ve.getValue(this.getFacesContext()
                    .getELContext());
        }
        return null;
    }

    public void setOnPreOpen(String onopen) {
        this.onPreOpen = onopen;
    }

    /**
     * A plain field read with no expression fallback, unlike getOnPreOpen.
     */
    public String getTargetDialog() {
        return targetDialog;
    }

    public void setTargetDialog(String targetDialog) {
        this.targetDialog = targetDialog;
    }


    /**
     * Scans the children linearly and returns the first CallbackDialog, or null when there is
     * none. It never creates a child, so the forwarding methods below do nothing useful until one
     * is added.
     */
    private CallbackDialog getCallbackDialog() {
        CallbackDialog callbackDialog = null;
        Iterator _iter = this.getChildren().iterator();
        Object obj;
        while (_iter.hasNext()) {
            obj = _iter.next();
            if (obj instanceof CallbackDialog) {
                callbackDialog = (CallbackDialog) obj;
                break;
            }
        }
        return callbackDialog;
    }

    public String getMethod() {
        CallbackDialog obj = getCallbackDialog();
        if (obj != null) {
            return obj.getMethod();
        }
        // Returns an empty string here, whereas getTargetGridId returns null in the same no-child
        // case.
        return "";
    }

    /**
     * Without a CallbackDialog child the value is discarded, and a later getMethod returns "".
     */
    public void setMethod(String value) {
        CallbackDialog obj = getCallbackDialog();
        if (obj != null) {
            obj.setMethod(value);
        }
    }

    public String getTargetGridId() {
        CallbackDialog obj = getCallbackDialog();
        if (obj != null) {
            return obj.getTargetGridId();
        }
        return null;
    }

    public void setTargetGridId(String value) {
        CallbackDialog obj = getCallbackDialog();
        if (obj != null) {
            obj.setTargetGridId(value);
        }
    }
}
