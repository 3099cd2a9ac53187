package com.gallarel.form.core.util;

import java.util.Iterator;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

import com.gallarel.form.faces.util.MessageFactory2;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.form.FormModel;

/**
 * Helpers over component trees and the faces context.
 */
public class FacesUtils {
    /** The hidden field a posted form carries. */
    public static final String VIEW_STATE_PARAM = "javax.faces.ViewState";

    private FacesUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().length() == 0;
    }

    /** The component with that id (or client id) in the tree under base, searched depth first. */
    public static MUIComponent findComponentById(MUIComponent base, String id) {
        if (base == null || id == null) {
            return null;
        }
        if (id.equals(base.getId())) {
            return base;
        }
        MFacesContext context = MFacesContext.getCurrentInstance();
        if (context != null && base.getId() != null && id.equals(base.getClientId(context))) {
            return base;
        }
        for (Iterator<MUIComponent> it = base.getFacetsAndChildren(); it.hasNext();) {
            MUIComponent found = findComponentById(it.next(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Like findComponentById: null for an unknown id, which the designer asks for before it adds one. */
    public static MUIComponent checkComponentById(MUIComponent base, String id) {
        return findComponentById(base, id);
    }

    /**
     * True when the request posts a form back (it carries the view state field, or is a POST), unless
     * navigation has forwarded it to a new view ("isNewRoot", as BasePage.isPostback reads it).
     */
    public static boolean isPostBack(MFacesContext context) {
        if (Boolean.TRUE.equals(context.getExternalContext().getRequestMap().get("isNewRoot"))) {
            return false;
        }
        if (context.getExternalContext().getRequestParameterMap().containsKey(VIEW_STATE_PARAM)) {
            return true;
        }
        Object request = context.getExternalContext().getRequest();
        return request instanceof javax.servlet.http.HttpServletRequest
                && "POST".equalsIgnoreCase(((javax.servlet.http.HttpServletRequest) request).getMethod());
    }

    /** The client id with the naming separator replaced, usable in names of fields and scripts. */
    public static String getEscapedClientId(MUIComponent component, MFacesContext context) {
        return component.getClientId(context).replace(':', '_');
    }

    public static MFacesMessage getMessage(MFacesContext context, String messageId, Object[] params) {
        return MessageFactory2.getMessage(context, messageId, params);
    }

    public static Object getLabel(MFacesContext context, MUIComponent component) {
        return MessageFactory2.getLabel(context, component);
    }

    /** The first data grid of the form, or null. */
    public static DataGrid getFirstDataGrid(FormModel model) {
        return model == null || model.getViewRoot() == null ? null : firstGrid(model.getViewRoot());
    }

    private static DataGrid firstGrid(MUIComponent component) {
        for (MUIComponent child : component.getChildren()) {
            if (child instanceof DataGrid) {
                return (DataGrid) child;
            }
            DataGrid found = firstGrid(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
