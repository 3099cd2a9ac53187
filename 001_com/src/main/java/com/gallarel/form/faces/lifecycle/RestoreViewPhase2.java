package com.gallarel.form.faces.lifecycle;

import java.util.Map;

import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MPhaseId;

/**
 * Makes sure the context has a view root: the one already set (the runtime servlets set the
 * form's root), else a view saved in the session under the view id, else a new empty root, in
 * which case nothing was posted to it and the lifecycle skips to rendering.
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
        Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
        Object saved = sessionMap == null ? null : sessionMap.get(VIEW_KEY_PREFIX + viewId);
        if (saved instanceof MUIViewRoot) {
            context.setViewRoot((MUIViewRoot) saved);
            return;
        }
        MUIViewRoot root = (MUIViewRoot) context.getApplication().createComponent(MUIViewRoot.COMPONENT_TYPE);
        root.setViewId(viewId);
        context.setViewRoot(root);
        context.renderResponse();
    }
}
