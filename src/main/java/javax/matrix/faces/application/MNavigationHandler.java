package javax.matrix.faces.application;

import javax.matrix.faces.context.MFacesContext;

/**
 * Leads the request on from a view after one of its actions, to where the action's outcome names.
 */
public abstract class MNavigationHandler {

    public abstract void handleNavigation(MFacesContext context, String outcome);
}
