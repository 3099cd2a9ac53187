/*
 * Static helpers: a logger lookup, a null check whose message comes from the FacesMessages2 bundle
 * through MessageUtils2, and tests of the disabled and readonly attributes.
 * verifyFactoriesAndInitDefaultRenderKit is meant to run once per servlet context, then records
 * that it ran.
 */
package com.gallarel.form.faces.util;

import java.util.logging.Logger;

import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.render.MRenderKitFactory;
import javax.servlet.ServletContext;

/**
 * Small helpers of the faces implementation.
 */
public class Util2 {
    /**
     * Servlet-context attribute that verifyFactoriesAndInitDefaultRenderKit sets to Boolean.TRUE
     * once every lookup has returned.
     */
    public static final String ONE_TIME_INITIALIZATION_ATTR = "com.gallarel.form.faces.OneTimeInitialization";

    private Util2() {
    }

    public static Logger getLogger(String loggerName) {
        return Logger.getLogger(loggerName);
    }

    /**
     * The message argument is the literal "param", giving "Argument param is null." whatever the
     * caller's parameter is called.
     */
    public static void parameterNonNull(Object param) {
        if (param == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "param" }));
        }
    }

    public static boolean componentIsDisabled(MUIComponent component) {
        // String.valueOf turns a missing attribute into "null", which is false; Boolean.TRUE or
        // "TRUE" count as true, and "yes" or "1" do not.
        return Boolean.valueOf(String.valueOf(component.getAttributes().get("disabled"))).booleanValue();
    }

    public static boolean componentIsDisabledOrReadonly(MUIComponent component) {
        // True when either attribute passes the same string test.
        return componentIsDisabled(component)
                || Boolean.valueOf(String.valueOf(component.getAttributes().get("readonly"))).booleanValue();
    }

    /**
     * Looks every faces factory up once (so a missing one fails here, at the first request) and
     * makes sure the default render kit exists; then marks the servlet context as initialised.
     */
    public static void verifyFactoriesAndInitDefaultRenderKit(ServletContext context) {
        // The returned factories are not kept; only the lookup matters.
        MFactoryFinder.getFactory(MFactoryFinder.APPLICATION_FACTORY);
        MFactoryFinder.getFactory(MFactoryFinder.LIFECYCLE_FACTORY);
        MFactoryFinder.getFactory(MFactoryFinder.FACES_CONTEXT_FACTORY);
        MRenderKitFactory renderKitFactory = (MRenderKitFactory) MFactoryFinder
                .getFactory(MFactoryFinder.RENDER_KIT_FACTORY);
        // Called with a null faces context; the render kit returned is not kept.
        renderKitFactory.getRenderKit(null, MRenderKitFactory.HTML_BASIC_RENDER_KIT);
        // Set last, so the attribute appears only when none of the lookups above threw.
        context.setAttribute(ONE_TIME_INITIALIZATION_ATTR, Boolean.TRUE);
    }
}
