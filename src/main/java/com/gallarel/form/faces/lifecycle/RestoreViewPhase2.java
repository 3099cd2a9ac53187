package com.gallarel.form.faces.lifecycle;

import java.util.Map;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseId;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.page.BasePage;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormAction;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.FormRuntimeHelper;

/**
 * Makes sure the context has a view root: the one already set (the runtime servlets set the
 * form's root), else a view saved in the session under the view id, else, for a page that names
 * no page bean, the view of the published form that it names (<form>.form, as the runtime
 * servlets take <form>.rform), else a new empty root, in which case nothing was posted to it and
 * the lifecycle skips to rendering.
 */
public class RestoreViewPhase2 extends Phase2 {
    public static final String VIEW_KEY_PREFIX = "com.gallarel.form.faces.VIEW:";

    public MPhaseId getId() {
        return MPhaseId.RESTORE_VIEW;
    }

    public void execute(MFacesContext context) {
        if (context.getViewRoot() != null) {
            return;
        }
        String viewId = context.getExternalContext().getRequestPathInfo();
        if (viewId == null) {
            viewId = context.getExternalContext().getRequestServletPath();
        }
        restoreView(context, viewId);
    }

    /**
     * Sets the view of that view id as the context's view root.
     */
    public static void restoreView(MFacesContext context, String viewId) {
        Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
        Object saved = sessionMap == null ? null : sessionMap.get(VIEW_KEY_PREFIX + viewId);
        if (saved instanceof MUIViewRoot) {
            context.setViewRoot((MUIViewRoot) saved);
            return;
        }
        MUIViewRoot root = pageBean(context, viewId) == null ? formView(context, viewId) : null;
        boolean form = root != null;
        if (root == null) {
            root = (MUIViewRoot) context.getApplication().createComponent(MUIViewRoot.COMPONENT_TYPE);
            context.renderResponse();
        }
        root.setViewId(viewId);
        context.setViewRoot(root);
        if (form) {
            initFormVariables(context);
        }
    }

    /**
     * The form's variables, as FormRunTimeServlet sets them: posted back, the page's variables and
     * the submitted form; else the variables' loaded values and the form's init event.
     */
    private static void initFormVariables(MFacesContext context) {
        FormAction action = new FormAction();
        if (FacesUtils.isPostBack(context)) {
            action.initPageVaribles();
            action.initSubmitForm();
            action.reCheckPageMainVar();
        } else {
            action.initData();
            action.initForm();
        }
    }

    /** The page name: "/pages/rtform.form" gives rtform. */
    private static String pageName(String viewId) {
        String name = viewId.substring(viewId.lastIndexOf('/') + 1);
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The page bean that the page names (a page view, <bean>.form), or null. */
    private static BasePage pageBean(MFacesContext context, String viewId) {
        String name = pageName(viewId);
        if (!name.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
            return null;
        }
        Object bean = context.getApplication().evaluateExpressionGet(context, "#{" + name + "}", Object.class);
        return bean instanceof BasePage ? (BasePage) bean : null;
    }

    /**
     * The run-time view of the latest published version of the form whose id the page's name
     * gives ("/rtform.form" gives rtform), built as FormRunTimeServlet builds it; null when no
     * such form is published.
     */
    private static MUIViewRoot formView(MFacesContext context, String viewId) {
        FormModel published;
        try {
            published = MFormContext.getExecutionService().getLatestFormModelByFDID(pageName(viewId));
        } catch (MFormException e) {
            throw new MFacesException(e);
        }
        if (published == null) {
            return null;
        }
        FormContentHelper helper = new FormContentHelper();
        FormModel model = helper.cloneFormModel(published);
        MUIViewRoot root = model.getViewRoot();
        root.setFormTId(model.getFtid());
        FormRuntimeHelper.loadSubFormModels(model, root);
        context.getExternalContext().getRequestMap().put(ActionConstants.FORM_MODEL, model);
        MUIViewRoot copy = helper.convertRoot(root, context, false);
        copy.setDesignTimeFlag(false);
        copy.setFormTId(model.getFtid());
        return copy;
    }
}
