package com.gallarel.form.faces.application;

import java.io.IOException;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.application.MNavigationHandler;
import javax.matrix.faces.context.MExternalContext;
import javax.matrix.faces.context.MFacesContext;

/**
 * Leads on to the page that an action's outcome names, as the form engine's transitions give it
 * ("<form>.rform?..." or a URL, with "redirect:" in front where the transition redirects): a
 * redirect, or a URL of another site, is sent to the browser; any other page is forwarded to in this
 * request as a new view ("isNewRoot": the page is opened, not posted back to, so its buttons do not
 * run again). The request is then marked "isNavigated", after which the run-time servlets write
 * nothing more. An action without an outcome (no transition taken) stays on its view.
 */
public class NavigationHandlerImpl2 extends MNavigationHandler {
    private static final String REDIRECT = "redirect:";

    public void handleNavigation(MFacesContext context, String outcome) {
        if (outcome == null || outcome.trim().length() == 0) {
            return;
        }
        MExternalContext external = context.getExternalContext();
        boolean redirect = outcome.startsWith(REDIRECT);
        String target = redirect ? outcome.substring(REDIRECT.length()) : outcome;
        String path = target.startsWith("/") ? target : "/" + target;
        try {
            if (target.indexOf("://") > 0) {
                external.redirect(target);
            } else if (redirect) {
                external.redirect(external.getRequestContextPath() + path);
            } else {
                external.getRequestMap().put("isNewRoot", Boolean.TRUE);
                external.dispatch(path);
            }
        } catch (IOException e) {
            throw new MFacesException(e);
        }
        external.getRequestMap().put("isNavigated", Boolean.TRUE);
        context.responseComplete();
    }
}
